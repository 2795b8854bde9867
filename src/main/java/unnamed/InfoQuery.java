/*
 * Creates jabber:client stanza elements whose to, type and id attributes are set only when the
 * arguments are non-null.
 */
package unnamed;

public class InfoQuery extends XmlElement {
	  protected InfoQuery(String element, String to, String type, String id) {
	    super("jabber:client", element);
	    if(to != null) {
	      setAttribute(null, "to", to);
	    }
	    if(type != null) {
	      setAttribute(null, "type", type);
	    }
	    if(id != null) {
	      setAttribute(null, "id", id);
	    }
	  }
	  
	  public InfoQuery(XmlElement from) {
	    super(from);
	  }
	  
	  /**
	   * Only "get" and "set" queries take an id, from the shared counter incremented before use. A
	   * null type throws NullPointerException.
	   */
	  public InfoQuery(String to, String type) {
	    this(
	        "iq", to, type, 
	        type.equals("set") || type.equals("get") ? 
	            String.valueOf(++XmlElement.idCounter) : null);
	  }
}
