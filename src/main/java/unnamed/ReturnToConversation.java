package unnamed;

final class ReturnToConversation extends MenuScreen {
   private final ConversationScreen screen;

   ReturnToConversation(ConversationScreen screen) {
      this.screen = screen;
   }

   public final void onItemSelected(Widget item) {
      if (item == this.screen.closeCommand) {
         Display.getInstance().removeScreen(this);
         Display.getInstance().setScreen(this.screen);
      }

   }
}
