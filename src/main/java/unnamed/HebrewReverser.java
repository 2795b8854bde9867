package unnamed;

import java.util.Vector;

/**
 * Handles hebrew texts 
 */
public final class HebrewReverser {
  static {
    char[] letters = {
	'\u05d0' , '\u05d1' , '\u05d2' , '\u05d3' , '\u05d4' , '\u05d5' , '\u05d6' , '\u05d7' , '\u05d8' , '\u05d9' , '\u05da' , '\u05db' , '\u05dc' , '\u05dd' , '\u05de' , '\u05df' , '\u05e0' , '\u05e1' , '\u05e2' , '\u05e3' , '\u05e4' , '\u05e5' , '\u05e6' , '\u05e7' , '\u05e8' , '\u05e9' , '\u05ea' };
  }

  /** Returns a character-by-character copy of the buffer.
   * @param text The buffer to copy.
   * @return The copy.
   */
  private static StringBuffer copyBuffer(final StringBuffer text) {
	
	StringBuffer copy = new StringBuffer("");
	
	final char[] chars = text.toString().toCharArray(); 
	  
	for (int i=0; i<chars.length; i++) {
	  copy.append(chars[i]);
	}
	return copy;
  }
  
  /** Reorders a block of text containing Hebrew words for right to left display.
   * @param text The block of text to reverse.
   * @return The reversed text.
   */
  public static String reverseText (final String text) {
    StringBuffer buffer = new StringBuffer(text);
	StringBuffer reversed = HebrewReverser.reverseBuffer(buffer); 
	return reversed.toString();
  }
  
  /** Splits the text into words and fills the result from its end: Hebrew words are
   * written as they are, runs of other words are written in reverse order, separated
   * by single spaces.
   * @param text The text to reorder; it is consumed.
   * @return The reordered text.
   */
  private static StringBuffer reverseBuffer (final StringBuffer text) {
	// The result has the input's length and is filled from the last position backwards.
	char[] r = new char[text.length()];  
    Vector words = new Vector();    
    StringBuffer word = null;
    String nextWord = null;    
    int reverseIndex = r.length - 1; 	
    if (text != null){
      StringBuffer sb = text;
      // Example: "ab cd XY", with XY Hebrew, becomes "YX ab cd": Hebrew characters end up
      // reversed, while each run of other words keeps its reading order.
      while ((word = HebrewReverser.nextWord(sb)) != null) {
    	boolean containsHeb = HebrewReverser.containsHebrew(word);
        if (containsHeb){
          int counter;
          while (words.size() > 0) {
        	String lastWord = (String) words.lastElement();
            for (counter = lastWord.length() - 1; counter >= 0; counter--){
              // Spaces inside stored words are skipped; one space is written after each word
              // instead.
              if (lastWord.charAt(counter) != ' '){
                r[reverseIndex] = lastWord.charAt(counter);
                reverseIndex--;
              }
            }
            if (reverseIndex >= 0){
              r[reverseIndex] = ' ';
              reverseIndex--;
            }
            words.removeElement(words.lastElement());
          }
          word = copyBuffer(word);
          for (int i=0; i<word.length(); i++) {
            r[reverseIndex] = word.charAt(i);
            reverseIndex--;
          }
        } else {
	      words.addElement(word.toString());
        }
        // Removes the consumed word, so the buffer passed in ends up empty; reverseText passes a
        // fresh copy.
        sb.delete(0, word.length());
      }      
      while (words.size() > 0){ // write the remaining words
    	String lastWord = (String) words.lastElement();
        for (int i = lastWord.length() - 1; i >=  0; i--){
          if (lastWord.charAt(i) != ' '){
            r[reverseIndex] = lastWord.charAt(i);
            reverseIndex--;
          }
        }
        // No space after the final word; unused positions become leading spaces below.
        if (reverseIndex >= 0 && words.size() > 1) {
          r[reverseIndex] = ' ';
          reverseIndex--;
        }
        words.removeElement(words.lastElement());
      }
      while (reverseIndex >= 0) { // spaces dropped above keep their place
        r[reverseIndex] = ' ';
        reverseIndex--;
      }
	}
	return new StringBuffer(new String(r));
  }
  
  private static boolean containsHebrew (final StringBuffer text) {
	for (int i = 0; i < text.length(); i++) {
	  // Range U+05D0 to U+05EA, the Hebrew letters alef to tav.
	  if ((text.charAt(i) >= '\u05d0') && 
		(text.charAt(i) <= '\u05ea')) {	  		  
	    return true;
	  }
	}
	return false;
  }
  
  /** 
   * Extract the next word, including the space that ends it, from a block of text. 
   * @param text The block of text from which to extract the next word.
   * @return The next extracted word, or null when none is left.
   */
  private static StringBuffer nextWord (final StringBuffer text) {
	int i = 0;
	int j = text.length();
    while (i < j) {  
      // A run of leading spaces before a word comes back as a word of its own; trailing spaces end
      // the scan with null.
      if (text.charAt(i) == ' ') {
        if ((i > 0) && (text.charAt(i-1) != ' ')) {
          return new StringBuffer(text.toString().substring(0, i + 1));
        } else if (i + 1 < j && text.charAt(i+1) != ' ') {
          return new StringBuffer(text.toString().substring(0, i + 1));
        } else if (i+1 == j){
          return null;
        }
      }
      i += 1; 
    }
    if (i == j){ 
      if (! text.toString().equals("")){
        // The last word is the buffer itself, not a copy.
        return text;
      }
    }
    return null;
  }
}
