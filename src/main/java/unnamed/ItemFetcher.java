/*
 * Runs two-stage XMPP service discovery. In mode 0 it takes a disco items reply and sends a disco
 * info query for each item, answered by a new mode 1 fetcher sharing the same counter array. In
 * mode 1 it reads one item's identity and features and records what it finds on the Navigator: a
 * text conference service opens the room screen, and a file store with Jingle support sets the
 * upload address, url and suffix. A gateway with the roster exchange feature is added to the
 * gateway list. The counter holds the number of info replies still expected.
 */
package unnamed;

import java.util.Enumeration;

public final class ItemFetcher extends PacketCallback {

  private int mode = 0;
  private String from = null;
  /**
   * Shared by the mode 0 fetcher and every mode 1 fetcher it creates, so all of them update one
   * count.
   */
  private int[] counter = null;
  private final Navigator owner;
  
  public ItemFetcher(final Navigator app, final int mode,
          final String from, final int[] counter) {
    owner = app;
    this.mode = mode;
    this.from = from;
    this.counter = counter;
  }
  
  public final void handleError(final XmlElement reply) {
    // A failed info query still counts as answered, so the count reaches zero once every item has
    // replied either way.
    switch (mode) {
      case 1:
        counter[0]--;
        break;
    }
  }
  
  public final void handleResult(final XmlElement reply) {
    switch (mode) {
      // mode 0: list of disco items, each item is then queried for its info
      case 0: {
        final XmlElement query;
        if ((query = reply.getChild(XmppSession.NS_DISCO_ITEMS,
                "query")) != null) {
          final XmlElement[] items = query.getChildren(
                  XmppSession.NS_DISCO_ITEMS, "item");
          // The count is set, not added to: three items give 3, and each mode 1 reply or error
          // lowers it by one. With no query child the count is left unchanged.
          counter[0] = items.length;
          for (int i = 0; i < items.length; ++i) {
            final XmlElement item = items[i];
            final String jid = item.getAttribute("jid");
            final PacketCallback callback
                    = new ItemFetcher(owner, 1, from, counter );
            final InfoQuery iq = new InfoQuery(jid, "get");
            iq.addChild(XmppSession.NS_DISCO_INFO, "query");
            Navigator.getSession(owner).sendIqAndRegister(iq, callback, 240000);
          }
        }
      }
      break;
      // mode 1: disco info of a single item
      case 1: {
        String type = null;
        String name;
        final String jid = reply.getAttribute("from");
        final XmlElement query = reply.getChild(XmppSession.NS_DISCO_INFO,
                "query");
        final XmlElement identity = reply.getChildPath(
                new String[] { XmppSession.NS_DISCO_INFO, XmppSession.NS_DISCO_INFO },
                new String[] { "query", "identity" });
        XmlElement[] conferences = null;
        if (query != null) {
          conferences = query.getChildren(null, XmppSession.FEATURE,
                  new String[] { "var" },
                  new String[] { XmppSession.NS_MUC });
        }
        if (identity != null) {
          type = identity.getAttribute("type");
          String category = identity.getAttribute("category");
          if (category.compareTo(XmppSession.CONFERENCE) == 0) {
            if (type.compareTo(XmppSession.TEXT) == 0) {
              // identity lies under query, so query and conferences are not null here; the room
              // screen opens only if the MUC feature is listed.
              if (conferences.length > 0) {
                owner.pendingJid = jid;
                Display.lock();
                try {
                  Navigator.showRoomScreen( owner );
                } finally {
                  Display.unlock();
                }
              } 
            }
          }
          
          if (category.compareTo("store") == 0) {
            if (type.compareTo("file") == 0) {
              if (JingleSession.isJingleSupported( query )) {
                owner.uploadJid = jid;
                final XmlElement xdata;
                if ((xdata = query.getChild(XmppSession.NS_DATA_FORMS,
                        "x")) != null) {
                  final XmlElement[] upload
                          = xdata.getChildren(null,
                          "field",
                          new String[] { "var" },
                          new String[] { "url" });
                  if (upload.length > 0) {
                    // Only the first url field is used, and likewise only the first suffix field
                    // below.
                    owner.uploadUrl = upload[0].getChild(null, "value").getText();
                  }
                  final XmlElement[] suffix = xdata.getChildren(null,
                          "field",
                          new String[] { "var" },
                          new String[] { "suffix" });
                  if (suffix.length > 0) {
                    owner.uploadSuffix = suffix[0].getChild(null,
                            "value").getText();
                  }
                }
              }
            }
          }
          name = identity.getAttribute("name");
        } else {
          // Without an identity the jid serves as the name and type stays null.
          name = jid;
        }
        
        XmlElement[] gateways = null;
        if (query != null) {
          gateways = query.getChildren(XmppSession.NS_DISCO_INFO,
                  XmppSession.FEATURE,
                  new String[] { "var" },
                  new String[] { XmppSession.NS_ROSTERX });
        }
        String category = "";
        if (identity != null) {
          category = identity.getAttribute("category");
        }
        // A gateway is added only if its category is gateway and it lists the roster exchange
        // feature.
        if (gateways != null && gateways.length > 0 && "gateway".equals(category)) {
          Navigator.addGateway(owner.gateways, name, jid, type, from );
          final Enumeration contacts
                  = XmppSession.getInstance().getRoster().contacts.elements();
          Display.lock();
          try {
            // Every roster contact is passed to removeContact with 2 and the list is refreshed
            // once, all inside one display lock.
            while ( contacts.hasMoreElements() ) {
              final  Contact contact = (Contact) contacts.nextElement();
              owner.removeContact( contact, 2);
            }
            owner.refreshList();
          } catch ( Exception e ) {
          } finally {
            Display.unlock();
          }
        }
        // Lowered after all handling, so the count drops only once this item is fully processed.
        --counter[0];
      }
      break;
    }
  }
}
