package unnamed;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Pull parser (kxml2) plus a one-shot document reader.
 */
public class XmlParser extends KXmlParser {

	public XmlParser() {
		super();
	}

	/**
	 * Parse a UTF-8 XML document.
	 * 
	 * @return the root element, or null if the data is not well-formed.
	 */
	public static XmlElement parse(byte[] data) {
		try {
			XmlParser parser = new XmlParser();
			// Namespaces are processed so that elements carry their URIs.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			// Skips the declaration and whitespace to the root tag.
			parser.nextTag();
			return GroupEntry.readTree(parser);
		} catch (Exception e) {
			// Any failure, null data included, gives null.
			return null;
		}
	}
}
