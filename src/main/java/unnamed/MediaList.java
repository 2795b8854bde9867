/*
 * Reads a media element into pairs of a URI child's text and a kind code. The code is
 * Settings.AUDIO when the type starts with "audio", Settings.VIDEO when it starts with "video",
 * and 0 otherwise, including when the type attribute is missing.
 */
package unnamed;

public final class MediaList {
  private Object[] mediaItems;
  
  public MediaList(XmlElement data) {
    XmlElement[] children = data.getChildren(null, XmppSession.URI);
    mediaItems = new Object[children.length];
    
    String width = data.getAttribute("width");
    String height = data.getAttribute("height");
    if(width != null && height != null) {
      try {
        Integer.parseInt(width);
        Integer.parseInt(height);
      } catch(NumberFormatException e) {
      }
    }
    
    int i = 0;
    while(i < children.length) {
      XmlElement element;
      element = children[i];
      String type = element.getAttribute("type");
      if(type == null) {
        type = "";
      }
      String uri = element.getText();
      int id = 0;
      // indexOf(...) == 0 is a prefix test, so "audio/x-wav" maps to AUDIO but "x-audio" does not.
      if(type.indexOf("audio") == 0) {
        id = Settings.AUDIO;
      } else if(type.indexOf("video") == 0) {
        id = Settings.VIDEO;
      } else {
    	  type.indexOf("image");
    	  id = 0;
      }
      mediaItems[i] = new Object[] { uri, new Integer(id) };
      i++;
    }
  }
}
