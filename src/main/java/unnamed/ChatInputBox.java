/*
 * Composes a chat message in a text box seeded with the owning screen's draft, and sends it over
 * the XMPP session. A timer task started in the constructor adds the character count to the title
 * every second. commandAction cancels that task first. It then either sends and stores the message
 * and clears the draft, or saves the text back as the draft.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class ChatInputBox extends TextBox implements CommandListener {
  
  private static TextResources strings = TextResources.getInstance();
  private Contact contact;
  private Command sendCommand;
  private Command cancelCommand;
  private String from = null;
  private ConversationScreen owner;
  private String titleText = "";
  private TitleUpdateTask titleTimer = new TitleUpdateTask( this );
  
  public ChatInputBox( final ConversationScreen screen, final Contact target, final String recipient ) {
    // At most 2000 characters; constraint 0 is TextField.ANY.
    super("", screen.draft, 2000, 0);
    owner = screen;
    contact = target;
    titleText = this.contact.getDisplayName();
    setTitle(titleText);
    String sendLabel = strings.getString(11);
    String cancelLabel = strings.getString(1);
    Settings.getInstance();
    if ( Settings.isEnabled() ) {
      sendLabel = HebrewReverser.reverseText( sendLabel );
      cancelLabel = HebrewReverser.reverseText( cancelLabel );
    }
    sendCommand = new Command( sendLabel, Command.OK, 1 );
    cancelCommand = new Command( cancelLabel, Command.CANCEL, 1 );
    addCommand( sendCommand );
    addCommand( cancelCommand );
    setCommandListener( this );
    from = recipient;
    // Without a recipient, the address is the "from" attribute of the contact's resource for null,
    // or stays null if there is none.
    if ( recipient == null ) {
      final XmlElement resource = target.getResource( null );
      if ( resource != null ) {
        from = resource.getAttribute( "from" );
      }
    }
    Display.getTimer().scheduleAtFixedRate( titleTimer, 1000, 1000 );
  }
  
  public final void commandAction(final Command command, final Displayable displayable ) {
    titleTimer.cancel();
    if ( command == sendCommand ) {
      // Room contacts get group chat messages, all others one-to-one.
      final String type = contact instanceof RoomContact ? "groupchat" : "chat";
      // Send is removed before sending so a second press cannot send the text again.
      removeCommand(sendCommand);
      final String body = getString();
      final MessageBuilder message = new MessageBuilder(from, type);
      message.setBody(body);
      XmppSession.getInstance().sendPacket(message);
      owner.draft = "";
      contact.storeMessage( from, message );
      owner.loadPendingMessages();
      try {
        Display.lock();
        Display.setCurrent(null);
      } finally {
        Display.unlock();
      }
    } else if ( command == cancelCommand ) {
      owner.draft = getString();
      Display.setCurrent( null );
    }
  }
  
  static String getTitleText(ChatInputBox box) { return box.titleText; }
}
