/*
 * Parses one data-form field element into public fields. The type starts as "text-single" and
 * changes only on an exact match in FieldType.TYPES, so a missing or unknown type keeps the
 * default. Child elements are read in document order. desc sets the description, required sets the
 * flag, and value children accumulate into value. Each option child adds a value and label pair.
 */
package unnamed;

import java.util.Vector;

/**
 * Wrapper for a form field
 */
public final class FormField {
  public String variable;
  public String label;
  public String fieldType;
  /**
   * Each element is a String[2] of {value, label}. The value is null when the option has no value
   * child in the data-forms namespace.
   */
  public Vector options;
  /* Values, joined by newlines */
  public String value;
  public String description;
  public boolean required;
  
  public FormField(XmlElement field) {
    XmlElement media;
    
    media = field.getChild(XmppSession.NS_MEDIA_ELEMENT, XmppSession.MEDIA);
    if(media != null) {
      new MediaList(media);
    }
    
    options = new Vector();
    fieldType = "text-single";
    variable = field.getAttribute("var");
    String type = field.getAttribute("type");
    label = field.getAttribute("label");
    int i = 0;
    while(i < FieldType.TYPES.length) {
      if(FieldType.TYPES[i].equals(type)) {
        fieldType = FieldType.TYPES[i];
        break;
      }
      i++;
    }
    
    XmlElement[] children = field.getChildren();
    
    for(i = 0; i < children.length; i++) {
      XmlElement element;
      element = children[i];
      if("desc".equals(element.name)) {
        description = element.getText();
      } else if("required".equals(element.name)) {
        required = true;
      } else if("value".equals(element.name)) {
        if(value == null) {
          value = element.getText();
        } else {
          // Repeated values are joined by newlines, so value children "a" then "b" give "a\nb".
          value = new StringBuffer().append(value).append("\n").append(element.getText()).toString();
        }
      } else if("option".equals(element.name)) {
        Vector optionList = options;
        String [] option = new String[2];
        // Get the value tag
        XmlElement _value;
        if((_value = element.getChild(XmppSession.NS_DATA_FORMS, "value")) != null) {
          option[0] = _value.getText();
        }
        String tmpLabel;
        if((tmpLabel = element.getAttribute("label")) != null) {
          option[1] = tmpLabel;
        } else {
          // An option without a label attribute shows its value as the label.
          option[1] = option[0];
        }
        optionList.addElement(option);
      }
    }
  }
}
