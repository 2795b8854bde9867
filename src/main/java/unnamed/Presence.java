/*
 * Presence stanza with accessors for the show, status and priority children, each setter removing
 * the old child first. The priority and deviceType fields are plain Java fields, separate from the
 * XML children. getExtensions returns the first child that is none of the standard ones.
 */
package unnamed;

public final class Presence extends InfoQuery {
	  public int priority = 0;
	  
	  /**
	   * Device type: 0 normal, 1 phone.
	   */
	  public int deviceType = 0;
	  
	  public Presence() {
	    super("presence", null, null, null);
	  }
	  
	  private Presence(String type, String to, String id, int priority) {
	    super("presence", null, type, null);
	  }
	  
	  public Presence(String type) {
	    this(type, null, null, -1);
	  }
	  
	  public Presence(XmlElement from) {
		    super(from);
	  }
	  
	  public final void setShow(String s) {
	    removeChild(null, "show");
	    setChild("jabber:client", "show", s);
	  }
	  
	  public final String getShow() {
	    XmlElement show;
	    if((show = getChild("jabber:client", "show")) != null) {
	      return show.getText();
	    }
	    return null;
	  }
	  
	  public final void setPriority(int pri) {
	    removeChild(null, "priority");
	    setChild("jabber:client", "priority", String.valueOf(pri));
	  }
	  
	  public final int getPriority() {
	    XmlElement priority;
	    if((priority = getChild("jabber:client", "priority")) != null) {
	      try {
	        // Missing or non-numeric priority text, such as "abc", reads as 0.
	        return Integer.parseInt(priority.getText());
	      } catch(NumberFormatException e) {
	      }
	    }
	    return 0;
	  }
	  
	  public final void setStatus(String status) {
	    removeChild(null, "status");
	    // Passing null only removes the existing status.
	    if (status != null) {
	      setChild("jabber:client", "status", status);
	    }
	  }
	  
	  public final String getStatus() {
	    XmlElement status;
	    if((status = getChild("jabber:client", "status")) != null) {
	      return status.getText();
	    }
	    return null;
	  }
	  
	  /**
	   * Make this an available presence (no type attribute).
	   */
	  public final void markAvailable() {
	    setAttribute("type", null);
	  }
	  
	  /**
	   * @return the first extension child (not show, status, priority or c), or null.
	   */
	  public final XmlElement getExtensions() {
	    XmlElement[] children = getChildren();
	    // Children are checked in document order, so the earliest extension is returned.
	    for(int i = 0; i < children.length; i++) {
	      String n = children[i].name;
	      if(!"show".equals(n) && !"status".equals(n) && !"priority".equals(n) && !"c".equals(n)) {
	        return children[i];
	      }
	    }
	    return null;
	  }
	}
