/*
 * Checks how FormField reads the field elements of a jabber:x:data form parsed by XmlParser:
 * variable, label, type, description, required flag, repeated values and options. The last step
 * only needs the constructor to finish on a field whose media element has a URI and no type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The fields of a data form as FormField reads them.
 */
public class FormFieldTest {

	@Test
	public void readsTypeValuesAndOptions() throws Exception {
		XmlElement x = XmlParser.parse(("<x xmlns='jabber:x:data' type='form'>"
				+ "<field var='a' label='A'><desc>Say</desc><required/><value>1</value><value>2</value></field>"
				+ "<field var='b' type='bogus'/><field var='c' type='list-multi'><option label='One'><value>1</value>"
				+ "</option><option><value>2</value></option></field></x>").getBytes("UTF-8"));
		FormField[] fields = new FormField[3];
		for (int i = 0; i < fields.length; i++) {
			// x.getChildren()[i] takes the three fields in document order; only field elements sit
			// under x here.
			fields[i] = new FormField(x.getChildren()[i]);
		}
		// The first field has no type attribute and comes out as text-single. Its two value
		// elements are joined with a newline into one string.
		assertEquals("a A text-single Say 1\n2", fields[0].variable + " " + fields[0].label + " " + fields[0].fieldType
				+ " " + fields[0].description + " " + fields[0].value);
		assertTrue(fields[0].required && !fields[1].required);
		// An unknown type also falls back to text-single.
		assertEquals("text-single", fields[1].fieldType);
		assertEquals("list-multi", fields[2].fieldType);
		// Each option is a String[] of value, then label. The second option has no label and shows
		// its value in the label slot, giving "2 2".
		assertEquals("1 One 2 2", ((String[]) fields[2].options.elementAt(0))[0] + " "
				+ ((String[]) fields[2].options.elementAt(0))[1] + " " + ((String[]) fields[2].options.elementAt(1))[0]
				+ " " + ((String[]) fields[2].options.elementAt(1))[1]);
		// a media URI without its type
		new FormField(XmlParser.parse(("<field xmlns='jabber:x:data' var='d'><media xmlns='urn:xmpp:media-element'>"
				+ "<uri>http://example.com/d.png</uri></media></field>").getBytes("UTF-8")));
	}
}
