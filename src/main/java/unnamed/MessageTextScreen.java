/*
 * Full-text view pushed by ConversationScreen; selecting its closeCommand removes this screen and
 * shows the conversation again.
 */
package unnamed;

final class MessageTextScreen extends MenuScreen {
   private final ConversationScreen screen;

   MessageTextScreen(ConversationScreen screen) {
      this.screen = screen;
   }

   public final void onItemSelected(Widget item) {
      if (item == this.screen.closeCommand) {
         Display.getInstance().removeScreen(this);
         Display.getInstance().setScreen(this.screen);
      }

   }
}
