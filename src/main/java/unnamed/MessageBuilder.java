/*
 * Message stanza with no id. setBody removes an existing jabber:client body before adding the new
 * one, and getBody returns null when there is no body.
 */
package unnamed;

public final class MessageBuilder extends InfoQuery {
	  public MessageBuilder(String recipient, String type) {
	    super("message", recipient, type, null);
	  }
	  
	  public final void setBody(String mbdy) {
	    removeChild("jabber:client", "body");
	    setChild("jabber:client", "body", mbdy);
	  }
	  
	  public final String getBody() {
	    XmlElement body;
	    if((body = getChild("jabber:client", "body")) != null) {
	      return body.getText();
	    }
	    return null;
	  }
	  
	  public MessageBuilder(XmlElement md) {
		    super(md);
	  }
	}
