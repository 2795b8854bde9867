package unnamed;

/**
 * A dialog with a list of items that can include a free form input field.
 * User text input is added as new items to the list.
 * 
 * @see InputPanel
 */
public final class InputDialog extends ChoiceItem {

	private String caption;	/* Label of the input field */
	
	public InputDialog(String name, boolean multiple, String caption) {
		super(name, multiple);
		this.caption = caption;
		// The list model is replaced by an InputPanel, which adds the text field above the items.
		model = new InputPanel(this, name); /* cover model with helper class */
	}
	
	/**
	 * Gives InputPanel the caption while its constructor runs.
	 */
	static String getCaption(InputDialog p) {
		return p.caption;
	}

}
