/*
 * Handles the reply to a query made for an XmppSession, and the mode set at construction picks how
 * the reply is read. In mode 0 it takes the value of the first field whose var equals
 * XmppSession.UUID under the command's x child, then stores it in the session settings. In mode 1
 * it finds the FIM_CONFIG items in a pubsub reply, takes the item with id "gateways", and puts its
 * parsed "gateways" map in the session cache.
 */
package unnamed;

import java.util.Hashtable;

final class GatewayHandler extends PacketCallback {
  private int mode;
  private final XmppSession owner;
  
  public GatewayHandler(XmppSession conn, int mode) {
    super();
    owner = conn;
    this.mode = mode;
  }
  
  /**
   * A missing value is stored as "-1", so mode 0 always writes the key once a reply or error
   * arrives. The connection check runs only while the session is reconnecting.
   */
  private void saveValue(String value) {
    if(value == null) {
    	value = "-1";
    }
    XmppSession.settingsOf(owner).set(Settings.UUID_KEY, value);
    
    if(XmppSession.isReconnecting(owner)) {
    	owner.checkConnection();
    }
    return;
  }
  
  public final void handleError(XmlElement response) {
    // Only mode 0 reacts to an error reply; in mode 1 the cache is left as it was.
    switch(mode) {
    case 0:
      // No value available, store the default
      saveValue(null);
      return;
    }
  }
  
  public final void handleResult(XmlElement response) {
    switch(mode) {
    case 0:
      String gMode = null;
      XmlElement form;
      // Read the value of the first matching form field
      if((form = response.getChildPath(
          new String[] { null, null }, 
          new String[] { XmppSession.COMMAND, "x" })) != null) {
        XmlElement [] fields = form.getChildren(
            null, "field", 
            new String[] { "var" }, 
            new String[] { XmppSession.UUID });
        
        // The value child is checked before it is read, so a field without a value stores "-1".
        if(fields.length > 0 && fields[0].getChild(null, "value") != null) {
          gMode = fields[0].getChild(null, "value").getText();
        }
      }
      saveValue(gMode);
      return;
      
    case 1:
    	XmlElement pubsub;
    	if((pubsub = response.getChild(XmppSession.NS_PUBSUB, XmppSession.ELEMENT_PUBSUB)) != null) {
            XmlElement [] fim = pubsub.getChildren(
                XmppSession.NS_PUBSUB, 
                XmppSession.ITEMS, 
                new String[] { XmppSession.NODE }, 
                new String[] { XmppSession.FIM_CONFIG });
            
            if(fim.length > 0) {
            	XmlElement [] gateways = fim[0].getChildren(
            			null, 
            			XmppSession.ITEM, new String[] { "id" }, new String [] { "gateways" });
            	if(gateways.length > 0) {
            		// If readMap returns null the cache is set to null; otherwise it is narrowed
            		// to the map stored under "gateways".
            		owner.cache = Subscription.readMap(gateways[0], XmppSession.SECTION, false);
            		if(owner.cache != null) {
            			owner.cache = (Hashtable) owner.cache.get("gateways");
            		}
            	}
            }
    	}
    }
  }
}
