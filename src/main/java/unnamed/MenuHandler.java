package unnamed;

/**
 * Receives the incoming stanzas that match the pattern it was registered
 * with (Parser.addHandler).
 */
public interface MenuHandler {

	/**
	 * Handle a matching stanza; runs on the stream's reader thread.
	 */
	public void handle(Message packet);
}
