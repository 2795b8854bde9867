package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ContactItem extends UserItem {
  public static Image messageIcon = Display.loadImage("/message.png");
  
  public static Label sendMessageItem = new Label(UserItem.strings.getString(701));
  
  public Contact contact;
   
  public static int instanceCount;
  private boolean requested = false;
  private int retries = 0;
   
 private ContactItem(final Contact con, final byte b) {
  super((byte)0);
  contact = con;
  refresh();
 }
 
 public ContactItem( Contact contact ) {
   this( contact, (byte)0 );
 }
 
 protected final void paintContent(Graphics g, int x, int y) {
  super.paintContent(g, x, y);
  final SettingsStore settings = SettingsStore.getInstance();
  // request the contact's vCard once
  if (settings.vibrate) {
   if (!this.requested) {
     final InfoQuery infoQuery = new InfoQuery( this.contact.jid, "get");
     infoQuery.addChild(XmppSession.NS_VCARD, XmppSession.ELEMENT_VCARD);
     this.requested = true;
     XmppSession.getInstance().sendIq(infoQuery, new ImageLoadTask( this ));
   } 
  } 
 }
 
 public final boolean refresh() {
  boolean changed = false;
  final String name = contact.getDisplayName();
  Image image;
  // Fallback icon with priority 5 when the contact has none.
  if ((image = this.getIcon()) == null)
   image = UserItem.app.getPresenceIcon(null, null, 5);
  if (!this.nameItem.text.equals(name)) {
   changed = true;
   this.nameItem.setText(name);
  } 
  // An active contact shows the message icon in place of its presence icon.
  if (contact.isActive())
   image = messageIcon;
  // Compared by reference: only a different Image object is set, and the width becomes the layout
  // size.
  if (super.presenceIconItem.icon != image) {
   changed = true;
   super.presenceIconItem.setIcon(image);
   super.presenceIconItem.layoutSize = image.getWidth();
  } 
  this.setDirty(changed);
  return changed;
 }
 
 protected Image getIcon() {
  return UserItem.app.getPresenceIcon(this.contact, null, this.contact.getPriority());
 }
 
 public final void executeAction() {
  final Navigator navigator = Navigator.getInstance();
  final Contact target = this.contact;
  // Pushed onto the back stack only when this is not already the current contact.
  if (navigator.getCurrentContact() != target)
   navigator.backStack.push(this);
  new StringBuffer().append("executeAction ").append(target.nick).toString();
  if (target != null) {
   if (target.isActive()) {
    // open the first conversation that still has unread messages
    final Enumeration conversations = target.getConversations().elements();
    while (conversations.hasMoreElements()) {
     // Each entry is {sender String, Vector of messages}; the first one in enumeration order with
     // messages is opened.
     final Object[] conversation = (Object[]) conversations.nextElement();
     final String from = (String)conversation[0];
     if (((Vector)conversation[1]).size() > 0) {
      navigator.openChat( from );
      return;
     } 
    } 
   }
   // A room with no resources, when rooms can be joined, is joined instead of opening a chat.
   if (target instanceof RoomContact && (target.getResources() == null || target.getResources().length == 0) && Navigator.canJoinRooms()) {
    Navigator.joinFocusedRoom();
    return ; 
   } 
   final XmlElement resource;
   // Otherwise the first resource's full address, or the bare jid when there is no resource.
   navigator.openChat((resource = target.getResource(null)) != null ? resource.getAttribute("from") : target.jid);
  }
 }
 
 public void open() {
  final Contact contact = this.contact;
  final Navigator navigator = Navigator.getInstance();
  if (contact != null) {
   final boolean isRoom = contact instanceof RoomContact;
   UserItem.currentView = UiUtil.createItemList( contact.getDisplayName(), 10, this.getPopup().posY, Display.getInstance().getWidth() - 20, null);
   UserItem.currentList = null;
   // Shared static label, so its text is set again on each open.
   sendMessageItem.setText(UserItem.strings.getString(701));
   final Presence[] resources;
   // The expandable list is used only for more than one resource and never for a room.
   if ((resources = contact.getResources()) != null && resources.length > 1 && !isRoom) {
    // several resources: show them as an expandable list
    (UserItem.currentList = new ExpandableList()).setFocusable(true);
    UserItem.currentList.setFixedHeight(0);
    UserItem.currentList.setBackground(Theme.listBackground);
    for (int i = 0; i < resources.length; ++i) {
     // A fresh Vector per resource, so the children lists are not shared.
     UserItem.pendingItems = new Vector();
     String s;
     if ((s = Contact.getResourcePart(resources[i].getAttribute("from"))) == null)
      s = resources[i].getAttribute("from");
     final Image icon = UserItem.app.getPresenceIcon(contact, resources[i].getAttribute("from"), contact.getPriority());
     (UserItem.selectedItem = new Label(icon, s)).setWrap(true, Display.getInstance().getWidth() - 30);
     UserItem.selectedItem.userData = resources[i].getAttribute("from");
     UserItem.pendingItems.addElement(sendMessageItem);
     UserItem.currentList.addItemWithChildren( UserItem.selectedItem, UserItem.pendingItems );
    } 
    UserItem.currentView.addMenuItem( UserItem.currentList );
    UserItem.currentList.setSelectedIndex(0);
   }
   else {
    // userData holds the address a message from this popup goes to.
    String s = resources != null && resources.length > 0 ? resources[0].getAttribute("from") : contact.jid;
    UserItem.currentView.userData = s;
    UserItem.currentView.addMenuItem(sendMessageItem);
    UserItem.currentView.setFocusChild(sendMessageItem);
    UserItem.currentView.leftText = UserItem.strings.getString(38);
    UserItem.currentView.rightText = UserItem.strings.getString(18);
   } 
   navigator.showPopup( UserItem.currentView );
  } 
 }
 
 static int incrementRetries(ContactItem item) {
   // Returns the count before the increment.
   return item.retries++;
 }
 
 static int getRetries(ContactItem item) {
   return item.retries;
 }
 
 static boolean setRequested(ContactItem item, boolean b) {
   return (item.requested = b);
 }
}
