/*
 * Shows a chat with one jid of a contact as a scrolling list of message items under a header row
 * that holds a title and a presence icon. History lives in a static table keyed by jid, so a new
 * screen for the same jid picks up earlier messages. loadConversation replays that history,
 * registers a handler for message packets with a body, and pulls in messages the contact has
 * stored. handle loads newly stored messages when the packet is from this jid and the screen is
 * current; for packets from other jids it shows a message icon in the header, which onShow later
 * replaces with the presence icon. The soft-key popup is rebuilt on every onShow from fixed items
 * plus one label per URL found in messages, and the close item removes the screen and cancels the
 * handler.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import msonar.SMidlet;

public final class ConversationScreen extends MenuScreen implements PacketListener, CommandListener {
   /**
    * Shared text table; MessageItem also reads it for its overflow tag.
    */
   static TextResources strings = TextResources.getInstance();
   /**
    * Last headline text stored by refreshHeader; if the new text is the same, nothing is stored.
    */
   private String lastHeadline = "";
   /**
    * Set at the end of loadConversation; onShow pulls stored messages only after that.
    */
   private boolean loaded = false;
   /**
    * Pixel height that a message item's wrapped text may reach before MessageItem cuts it off; set
    * at the end of the constructor.
    */
   protected int bodyLimit = -1;
   private RowLayout headerRow;
   private Contact contact;
   private Label closeItem;
   private Label writeItem;
   private Label clearHistoryItem;
   private Label participantsItem;
   private Label contactsItem;
   /**
    * Popup given to every message item; it holds only closeCommand.
    */
   private ItemList messageList;
   /**
    * Also checked by MessageTextScreen, so selecting it there returns to this screen.
    */
   Label closeCommand;
   /**
    * Maps each URL string found in messages to the Label shown for it in the soft-key popup.
    */
   private Hashtable links;
   private static Image messageIcon;
   private MenuContainer messageView;
   /**
    * Packet handler registration; non-null while registered, and cancelled and cleared when the
    * screen closes.
    */
   private Registration pendingRequest = null;
   /**
    * Message history per jid that outlives screens; each value is a Vector of ChatMessage.
    */
   private static Hashtable conversationsByContact = new Hashtable();
   /**
    * This jid's Vector from conversationsByContact, so all screens for the same jid share one
    * history.
    */
   private Vector pendingMessages = null;
   /**
    * Caps the number of rows in messageView, not the number of messages.
    */
   private int maxMessages;
   /**
    * Popup given to message items that overflow; it holds moreItem.
    */
   ItemList contentBox;
   private Label moreItem;
   protected String jid;
   Label avatarItem = null;
   Label titleItem = null;
   String draft = "";
   private HeaderItem dimensions;

   /**
    * Nothing is released here; the packet handler is cancelled only by the close item.
    */
   public final void onDismiss() {
   }

   /**
    * Widgets are built and added here, but history is not shown until loadConversation runs.
    */
   public ConversationScreen(Contact contact, String jid) {
      new TextInputField(strings.getString(249), "", 50, 0);
      new FramedItem(strings.getString(17));
      this.closeItem = new Label(strings.getString(1));
      this.writeItem = new Label(strings.getString(100));
      this.clearHistoryItem = new Label(strings.getString(102));
      this.participantsItem = new Label(strings.getString(212));
      this.contactsItem = new Label(strings.getString(232));
      this.links = new Hashtable();
      this.pendingRequest = null;
      this.pendingMessages = null;
      // Each message uses two rows, text and separator, so the default history size of 30 allows
      // 60 rows. A non-numeric setting makes parseShort throw, and the constructor fails.
      this.maxMessages = 2 * Short.parseShort(Settings.getInstance().getSetting(Settings.HISTORY_SIZE, "30"));
      this.contentBox = new ItemList("");
      this.moreItem = new Label(strings.getString(106).toUpperCase());
      this.avatarItem = null;
      this.titleItem = null;
      this.draft = "";
      this.dimensions = HeaderItem.getInstance(Display.getInstance().getWidth() - 7);
      new TextInputField((String)null);
      this.messageList = new ItemList("");
      this.closeCommand = new Label(strings.getString(1));
      this.messageList.addMenuItem(this.closeCommand);
      this.contact = contact;
      this.jid = jid;
      // Soft-key popup, refilled on each onShow.
      this.setActivePopup(new ItemList(""));
      this.setTitle(strings.getString(101) + " " + this.contact.getDisplayName());
      // Reuses the history of an earlier screen for this jid; the first screen for a jid creates
      // the Vector and registers it.
      this.pendingMessages = (Vector)conversationsByContact.get(jid);
      if (this.pendingMessages == null) {
         this.pendingMessages = new Vector();
         conversationsByContact.put(jid, this.pendingMessages);
      }

      XmppSession config = XmppSession.getInstance();
      this.messageView = new MenuContainer();
      this.messageView.setFixedHeight(-1);
      this.messageView.setFocusable(true);
      this.messageView.setPopup(this.messageList);
      this.messageView.setWrap(true);
      Image userIcon = config.getPresenceIcon(this.contact, jid, this.contact.getResourcePriority(jid));
      this.headerRow = new RowLayout(2);
      this.headerRow.selectable = false;
      this.titleItem = new Label(this.getContactTitle());
      // Title goes in column 0 and the icon in column 1, sized to the icon width plus 2; onShow
      // and handle later reach the icon as getChild(1).
      this.headerRow.setElement(this.titleItem, 0, 50, Widget.FILL);
      this.avatarItem = new Label(userIcon);
      this.avatarItem.setBackground(Theme.headerBackground);
      this.avatarItem.setForeground(Theme.headerForeground);
      this.titleItem.setBackground(Theme.headerBackground);
      this.titleItem.setForeground(Theme.headerForeground);
      this.headerRow.setElement(this.avatarItem, 1, userIcon.getWidth() + 2, Widget.WRAP);
      this.headerRow.setFocusable(false);
      // Children go in at index 0 header, 1 separator and 2 message view, which is why focus index
      // 2 selects the messages.
      this.addMenuItem(this.headerRow);
      ColorBar lineSeparator = new ColorBar(2);
      lineSeparator.setForeground(13421772);
      this.addMenuItem(lineSeparator);
      this.addMenuItem(this.messageView);
      this.setFocusIndex(2);
      // The Graphics is used only to measure the bars: a preferredHeight of 320 with header, title
      // and soft-key bars of 20 each gives 320 - 10 - 60 = 250.
      Graphics g = Display.getInstance().getCurrentScreen().graphics;
      // space left for a message body below the header, title bar and soft keys
      this.bodyLimit = this.preferredHeight - 10 - this.headerRow.getPreferredHeight(g) - this.titleBar.getPreferredHeight(g) - this.softKeyBar.getPreferredHeight(g);
   }

   /**
    * When the changed item's popup starts with a URL label or moreItem, that entry is selected at
    * once; items using messageList start with closeCommand and are left alone.
    */
   public final void onItemChanged(Widget item) {
      ItemList parent;
      if ((parent = item.getPopup()) != null && parent.getItems().size() > 0) {
         Label firstItem = (Label)parent.getItems().elementAt(0);
         if (this.links.contains(firstItem) || firstItem == this.moreItem) {
            this.onItemSelected(firstItem);
         }

      } else {
         HeaderItem dimensions = this.dimensions;
      }
   }

   /**
    * A command on a displayable that uses this screen as its listener clears the current
    * displayable and flags a repaint; finally releases the lock even if either call throws.
    */
   public final void commandAction(Command cmd, Displayable disp) {
      try {
         Display.lock();
         Display.setCurrent(null);
         this.dirty = true;
      } finally {
         Display.unlock();
      }

   }

   /**
    * Must run after construction: it replays the shared history into the view, registers the
    * message handler unless one is already held, then appends the contact's stored messages and
    * sets loaded.
    */
   public final void loadConversation() {
      for(int i = 0; i < this.pendingMessages.size(); ++i) {
         this.addMessage((ChatMessage)this.pendingMessages.elementAt(i));
      }

      if (this.messageView.getItems().size() > 0) {
         // The last row is always a separator, so size - 2 is the newest message text; three
         // messages make six rows and select index 4.
         this.messageView.setSelectedIndex(this.messageView.getItems().size() - 2);
         this.messageView.setDirty(true);
      }

      // contentBox is laid out as a popup 10 pixels in from the corner and 30 pixels narrower than
      // the screen.
      this.contentBox.addMenuItem(this.moreItem);
      this.moreItem.alignment = Graphics.HCENTER;
      this.contentBox.posY = 10;
      this.contentBox.posX = 10;
      this.contentBox.preferredWidth = this.preferredWidth - 30;
      // Filter for message elements with a body child; handle receives the packets it matches.
      PacketFilter filter = new PacketFilter("message", (String[])null, (String[])null);
      filter.child = new PacketFilter("body", (String[])null, (String[])null);
      if (this.pendingRequest == null) {
         this.pendingRequest = XmppStream.addHandler(filter, this);
      }

      this.loadPendingMessages();
      Navigator.getInstance().updateContact(this.contact, 1);
      this.loaded = true;
      this.refreshLayout();
   }

   /**
    * Prefers the status text of this jid's resource. When that is null or empty, it uses the
    * display name if the contact has a nick or the resource is missing, and otherwise the
    * resource's from attribute. With no resources at all, the status step is skipped.
    */
   private String getContactTitle() {
      String name = "";
      Presence[] resources;
      Presence resource;
      if ((resources = this.contact.getResources()) != null && (resource = this.contact.getResource(this.jid)) != null) {
         name = resource.getStatus();
      }

      if (name == null || name.length() == 0) {
         XmlElement presence;
         if (this.contact.nick.length() > 0 || (presence = this.contact.getResource(this.jid)) == null) {
            name = this.contact.getDisplayName();
         } else {
            name = presence.getAttribute("from");
         }
      }

      return name;
   }

   /**
    * Acts only when jid is set. The headline reads the name, string 744, then either string 746
    * when the resource priority is 5, or string 745 with the status (empty when null). It is
    * stored in the contact only when it differs from the last headline, so repeated presence
    * updates with the same text add no message.
    */
   final void refreshHeader() {
      if (this.jid != null) {
         Image userIcon = XmppSession.getInstance().getPresenceIcon(this.contact, this.jid, this.contact.getResourcePriority(this.jid));
         this.avatarItem.setIcon(userIcon);
         this.titleItem.setText(this.getContactTitle());
         String contactInfo;
         if (this.contact.getResourcePriority(this.jid) == 5) {
            contactInfo = strings.getString(746);
         } else {
            String resourceStatus;
            if ((resourceStatus = this.contact.getResource(this.jid).getStatus()) == null) {
               resourceStatus = "";
            }

            contactInfo = strings.getString(745) + ": " + resourceStatus;
         }

         String headlineText = this.contact.getDisplayName() + " " + strings.getString(744) + " " + contactInfo;
         if (!headlineText.equals(this.lastHeadline)) {
            this.lastHeadline = headlineText;
            MessageBuilder headlineMessage;
            (headlineMessage = new MessageBuilder(this.jid, "headline")).setAttribute("from", this.jid);
            headlineMessage.setBody(headlineText);
            this.contact.storeMessage(this.jid, headlineMessage);
         }

      }
   }

   protected final void paintContent(Graphics graphics, int clipWidth, int clipHeight) {
      super.paintContent(graphics, clipWidth, clipHeight);
   }

   /**
    * Moves the contact's stored entries for this jid into both the view and the shared history.
    * Each entry is a String array holding a jid, then text, time and type. Returns false only when
    * nothing is stored; otherwise the loop runs at least once and the result is true.
    */
   final boolean loadPendingMessages() {
      ConversationScreen conversationScreen = this;
      String jid = this.jid;
      Vector convData;
      if ((convData = conversationScreen.contact.getConversation(jid)) == null || convData.size() == 0) {
         return false;
      }

      boolean success = false;

      String[] msg;
      for(Enumeration iter = convData.elements(); iter.hasMoreElements(); success = true) {
         msg = (String[])iter.nextElement();
         String from = Contact.getBareJid(XmppSession.getInstance().jid);
         String to = Contact.getBareJid(msg[0]);
         // Direction is 0 when the first field's bare jid equals this account's own bare jid, and
         // 1 otherwise; addMessage right-aligns direction 1.
         int level = to.equals(from) ? 0 : 1;
         ChatMessage message = new ChatMessage(msg[1], (byte)level);
         message.time = msg[2];
         message.type = msg[3];
         conversationScreen.addMessage(message);
         conversationScreen.pendingMessages.addElement(message);
      }

      // Clearing the contact's copy keeps the next call from adding the same entries again.
      conversationScreen.contact.clearConversation(jid);
      // Selects the newest message text, one row above its separator.
      conversationScreen.messageView.setSelectedIndex(conversationScreen.messageView.getItems().size() - 2);
      conversationScreen.messageView.setDirty(true);
      return success;
   }

   /**
    * Builds "[time] text" when a time is set, so time 10:15 and text hi give "[10:15] hi";
    * otherwise the line is just the text. URLs in the line are registered first, then the item and
    * a 1-pixel separator are appended and the oldest pairs trimmed.
    */
   private void addMessage(ChatMessage message) {
      String bodyText = message.text;
      String severity = "";
      if (message.time.length() > 0) {
         severity = "[" + message.time + "] ";
      }

      String messageLine = severity + bodyText;
      addLink(this.links, messageLine, super.activePopup);
      int bodyLimit = this.bodyLimit;
      MessageItem messageItem;
      (messageItem = new MessageItem(this, messageLine)).setWrap(true, this.preferredWidth - 10);
      messageItem.setFocusable(true);
      // Direction 1 goes right on the default background; any other value goes left on a
      // background shifted by -10.
      if (message.direction == 1) {
         messageItem.alignment = Graphics.RIGHT;
      } else {
         messageItem.alignment = Graphics.LEFT;
         messageItem.setBackground(UiUtil.shift(Theme.background, -10));
      }

      messageItem.userData = message;
      // type must be set before this call, because equals is called on it and ChatMessage leaves
      // it null.
      if (message.type.equals("error")) {
         messageItem.setForeground(13369344);
      } else if (message.type.equals("headline")) {
         messageItem.setForeground(52224);
      }

      this.messageView.addItem(messageItem);
      messageItem.setPopup(this.messageList);
      ColorBar lineSeparator = new ColorBar(1);
      lineSeparator.setForeground(13421772);
      this.messageView.addItem(lineSeparator);

      // each message takes two rows: the text and its separator
      while(this.messageView.getItems().size() > this.maxMessages) {
         // Two removals at index 0 drop the oldest text and its separator together; with a cap of
         // 60, the 31st message makes 62 rows and one pass removes two.
         this.messageView.removeItemAt(0);
         this.messageView.removeItemAt(0);
      }

   }

   /**
    * Rebuilds the soft-key popup from scratch. While online it adds write, plus participants when
    * a conference service exists and the resource is a multi-user chat. It then adds clear, close,
    * contacts and one label per stored URL, in hashtable order.
    */
   public final void onShow() {
      ConversationScreen screen = this;
      ItemList softKeyList;
      (softKeyList = super.activePopup).removeAll();
      if (Navigator.isOnline()) {
         softKeyList.addMenuItem(screen.writeItem);
         if (Navigator.getInstance().conferenceService != null && screen.contact.isMultiUserChat(screen.contact.getResource(screen.jid))) {
            softKeyList.addMenuItem(screen.participantsItem);
         }
      }

      softKeyList.addMenuItem(screen.clearHistoryItem);
      softKeyList.addMenuItem(screen.closeItem);
      softKeyList.addMenuItem(screen.contactsItem);
      Enumeration linkList = screen.links.elements();

      while(linkList.hasMoreElements()) {
         softKeyList.addMenuItem((Label)linkList.nextElement());
      }

      Image presenceIcon;
      // Icons are compared by reference; this restores the presence icon, using the contact's
      // overall priority, after handle has swapped in messageIcon.
      if ((presenceIcon = XmppSession.getInstance().getPresenceIcon(this.contact, this.jid, this.contact.getPriority())) != ((Label)this.headerRow.getChild(1)).icon) {
         ((Label)this.headerRow.getChild(1)).setIcon(presenceIcon);
         this.refreshLayout();
      }

      // Nothing is pulled here before loadConversation has run.
      if (this.loaded && this.loadPendingMessages()) {
         this.refreshLayout();
      }

   }

   /**
    * Each URL gets one Label, shared by the map and the popup; a URL already in the map from an
    * earlier message is skipped.
    */
   private static void addLink(Hashtable hashtable, String messageLine, ItemList linkList) {
      Enumeration linkIter = StringUtil.extractUrls(messageLine).elements();

      while(linkIter.hasMoreElements()) {
         String link = (String)linkIter.nextElement();
         if (!hashtable.containsKey(link)) {
            Label newItem = new Label(link);
            hashtable.put(link, newItem);
            linkList.addMenuItem(newItem);
         }
      }

   }

   /**
    * Dispatches by identity against this screen's own Labels; a Label that matches none of them
    * and is not a stored URL label does nothing.
    */
   public final void onItemSelected(Widget item) {
      if (item == this.closeItem || item == this.closeCommand) {
         ConversationScreen conversationScreen = this;
         Hashtable openScreens;
         // Removes every open-screen entry mapped to this screen, whatever its key. The shared
         // history stays in the static table for the next screen with this jid.
         Enumeration keys = (openScreens = Navigator.getOpenScreens()).keys();

         while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (openScreens.get(key) == conversationScreen) {
               openScreens.remove(key);
            }
         }

         Navigator navigator = Navigator.getInstance();
         MenuScreen screen = navigator;
         navigator.updateContact(conversationScreen.contact, 1);
         Navigator.leaveRoom(conversationScreen.contact);
         // Cancelling the registration stops handle from being called for a screen that is gone.
         if (conversationScreen.pendingRequest != null) {
            conversationScreen.pendingRequest.cancel();
            conversationScreen.pendingRequest = null;
         }

         screen.setDirty(true);
         Display.getInstance().removeScreen(conversationScreen);
      } else {
         if (item == this.writeItem) {
            this.openInputBox();
         } else if (item == this.contactsItem) {
            Navigator.getInstance().updateContact(this.contact, 1);
            Navigator.showRoster();
         } else if (item == this.clearHistoryItem) {
            // Empties the shared history so a later screen for this jid starts blank, then removes
            // each URL label from the popup before clearing the map that tracks them.
            this.pendingMessages.removeAllElements();
            Enumeration urlIter = this.links.elements();
            ItemList linkList = super.activePopup;

            while(urlIter.hasMoreElements()) {
               linkList.removeMenuItem((Label)urlIter.nextElement());
            }

            super.updating = true;
            this.messageView.clear();
            super.updating = false;
            this.links.clear();
            this.setDirty(true);
         } else {
            // Participants has no action on this screen.
            if (item == this.participantsItem) {
               return;
            }

            if (item == this.moreItem) {
               // The focused leaf must be a MessageItem; its text is shown in a read-only field
               // whose length limit equals the text length.
               String fullText = ((MessageItem)this.messageView.getFocusedLeaf()).text;
               TextInputField editor;
               (editor = new TextInputField("", fullText, fullText.length(), TextField.UNEDITABLE)).computeRealHeight();
               editor.disableBack();
               // Editor height is the display area less 10 and less the title and soft-key bars,
               // as in bodyLimit.
               int screenHeight = Display.getInstance().getAreaHeight() - 10;
               Graphics graphics = super.graphics;
               editor.setHeight(screenHeight - super.titleBar.getPreferredHeight(graphics) - super.softKeyBar.getPreferredHeight(graphics));
               ItemList menu;
               (menu = new ItemList("")).addMenuItem(this.closeCommand);
               MessageTextScreen returnScreen = new MessageTextScreen(this);
               MenuContainer container = new MenuContainer(false, false);
               returnScreen.addMenuItem(container);
               container.addItem(editor);
               editor.setPopup(menu);
               returnScreen.setFocusChild(container);
               container.selectItem(editor);
               Display.getInstance().pushScreen(returnScreen, true);
               editor.setFocused(true);
               editor.openEditor();
            } else if (this.links.contains(item)) {
               String url = ((Label)item).text;

               try {
                  SMidlet.instance.platformRequest(url);
               } catch (ConnectionNotFoundException e) {
                  Display.showAlert(AlertType.ERROR, "URL Error", "Can't open URL:" + e.getMessage());
               }
            }
         }
      }

   }

   /**
    * The key is handled here only when no popup is open; otherwise the base class gets it.
    */
   public final boolean handleKey(int keyCode) {
      if (super.popupList.size() == 0 && !super.activePopup.showing) {
         int asGameAction = Display.getInstance().getGameAction(keyCode);
         int digitKey = -1;
         // The digit cases have no break: they record the key and fall into default.
         switch(keyCode) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
               digitKey = keyCode;
            default:
               boolean isTextInput = false;
               if (digitKey != -1 || Display.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
                  isTextInput = true;
               }

               // digit keys and FIRE open the input box unless a choice item is selected
               if (isTextInput || asGameAction == Canvas.FIRE) {
                  // Because digits are checked first, keys 4 and 6 open the input box rather than
                  // reaching LEFT or RIGHT on devices that map them so, unless a ChoiceItem row is
                  // selected.
                  boolean isChoiceItem = false;
                  if (this.messageView.getSelectedIndex() >= 0) {
                     Object selected = this.messageView.getItems().elementAt(this.messageView.getSelectedIndex());
                     isChoiceItem = selected instanceof ChoiceItem;
                  }

                  if (!isChoiceItem) {
                     if (Navigator.isOnline()) {
                        this.openInputBox();
                     }

                     // The key is consumed even when offline and no input box opens.
                     return true;
                  }
               }

               // LEFT and RIGHT move to the previous or next conversation, after the same contact
               // update that the close path makes.
               switch(asGameAction) {
                  case Canvas.LEFT:
                     Navigator.getInstance().updateContact(this.contact, 1);
                     Navigator.showPrevious(this);
                     return true;
                  case Canvas.RIGHT:
                     Navigator.getInstance().updateContact(this.contact, 1);
                     Navigator.showNext(this);
                     return true;
                  default:
                     return super.handleKey(keyCode);
               }
         }
      } else {
         return super.handleKey(keyCode);
      }
   }

   /**
    * Shows a ChatInputBox for this contact and jid through Display.setCurrent.
    */
   protected final void openInputBox() {
      Display.setCurrent(new ChatInputBox(this, this.contact, this.jid));
   }

   /**
    * Called for each packet matching the filter set up in loadConversation. updating is raised at
    * the start, and each normal path clears it before returning.
    */
   public final void handle(XmlElement packet) {
      super.updating = true;
      // a room's messages come from its participants
      boolean fromContact = (this.contact instanceof RoomContact ? Contact.getBareJid(packet.getAttribute("from"))
         : packet.getAttribute("from")).equals(this.jid);
      boolean changed = false;
      // There are three cases. From this jid, with stored messages and this screen current, the
      // messages are loaded. From any other jid, the header icon becomes messageIcon. From this
      // jid otherwise, nothing changes and only updating is cleared.
      if (fromContact
         && this.contact.getMessageCount(this.jid) > 0
         && this == Display.getInstance().getCurrentScreen()) {
         try {
            Display.lock();
            changed = this.loadPendingMessages();
            Navigator.getInstance().updateContact(this.contact, 1);
            // The early return below skips the block that clears updating, so it is cleared here.
            if (!changed) {
               super.updating = false;
            }
         } finally {
            Display.unlock();
         }

         if (!changed) {
            return;
         }
      } else if (!fromContact) {
         ((Label)this.headerRow.getChild(1)).setIcon(messageIcon);
         changed = true;
      }

      // Refresh runs under the lock; an exception from it is dropped and the lock is still
      // released.
      try {
         Display.lock();
         super.updating = false;
         if (changed) {
            this.refreshLayout();
         }
      } catch (Exception e) {
         return;
      } finally {
         Display.unlock();
      }

   }

   /**
    * Returns the shared Vector itself; changes made through it reach the static table and every
    * screen for this jid.
    */
   public final Vector getMessages() {
      return this.pendingMessages;
   }

   static {
      // messageIcon is never null: without /message.png, a blank 16x16 image is used instead.
      if ((messageIcon = Display.loadImage("/message.png")) == null) {
         messageIcon = Image.createImage(16, 16);
      }

   }
}
