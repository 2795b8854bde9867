package unnamed;

final class ChatMessage {
   public String type;
   public byte level;
   public String text;
   public String sender = "";

   public ChatMessage(String text, byte level) {
      this.level = level;
      this.text = text;
   }
}
