package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Helper (and custom) subclass of ChoiceScreen that adds the necessary Input box.
 * 
 * @see InputDialog
 */
public final class InputPanel extends ChoiceScreen {
	private final InputDialog owner;
	private TextInputField input;
	
	public InputPanel(InputDialog t, String name) {
		super(t, name);
		this.owner = t;
		/* Add an Input row before the checkboxes */
		input = new TextInputField(InputDialog.getCaption(owner), "@", 255, 1);
		super.list.setFocusable(false);
		insertMenuItem(0, input);
	}
	
	public final boolean handleKey(int keyCode) {
		/* Active Input box if popping has not started */
		if (popupList.size() > 0 || (activePopup != null && activePopup.showing) ) return super.handleKey(keyCode);
		// FIRE on the input field goes only to the field.
		if (Display.getInstance().getGameAction(keyCode) == Canvas.FIRE && getFocusedLeaf() == input) {
			return input.handleKey(keyCode);
		}
	
		/* "@" is the field's empty state */
		if( keyCode == -7 && StringUtil.isNotEmpty(input.getText()) && !"@".equals(input.getText())){
			// On key -7 the typed text becomes a new item and is selected and checked at index 0.
			// The key is then still passed on to super.
			owner.insertItem(input.getText());
			owner.setSelectedIndex(0); /* Select the newly-created item */

			/* Check the first item */
			((CheckItem)super.list.getChildren().elementAt(0)).setChecked(true);

			/* Clear currently typed text */
			input.setText("@");
		}
		
		return super.handleKey(keyCode);
	}
	
	
	/* When the input field is left with text in it on a
	 * single-selection list, add the text as a new item
	 * and close the form.
	 */
	public final void onChildLeave(Widget child) {
		if(	child == input && 
			owner.multiSelect == false &&
			StringUtil.isNotEmpty(input.getText()) && !"@".equals(input.getText()))
		{
			owner.insertItem(input.getText());
			owner.setSelectedIndex(0); /* Select the newly-created item */
			// The screen is removed before the field is cleared, so the next opening starts with
			// an empty field.
			Display.getInstance().removeScreen(this);
			input.setText("@");
		}
	}
}
