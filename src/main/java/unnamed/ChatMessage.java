/*
 * Holds one chat line: its text, direction byte, type string and optional time.
 */
package unnamed;

final class ChatMessage {
   public String type;
   public byte direction;
   public String text;
   public String time = "";

   public ChatMessage(String text, byte direction) {
      this.direction = direction;
      this.text = text;
   }
}
