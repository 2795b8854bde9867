/*
 * Each run sets the box title to its base title plus the current text length in parentheses, so 12
 * characters give name(12).
 */
package unnamed;

import java.util.TimerTask;

final class TitleUpdateTask extends TimerTask {
  private final ChatInputBox box;
  
  TitleUpdateTask(ChatInputBox inputBox) {
    box = inputBox;
  }
  
  public final void run() {
    int length = box.getString().length();
    box.setTitle( ChatInputBox.getTitleText( box ) + "(" + length + ")");
  }
}
