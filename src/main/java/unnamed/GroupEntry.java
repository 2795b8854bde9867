/*
 * Holds the panel and children vector of one group in an expandable list. It also carries static
 * helpers that turn the current pull-parser position into XmlElement objects: readFlat copies only
 * the start tag's name and attributes, and readTree reads the whole element, recursing into nested
 * start tags.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GroupEntry {
    RowContainer panel;
    Vector children;

    public GroupEntry(RowContainer panel) {
        this.panel = panel;
    }

    public final Label getHeader() {
        // Relies on the panel layout from the list: row 0 is a RowLayout whose first cell is the
        // icon label.
        return (Label) ((RowLayout) this.panel.children[0]).children[0];
    }

    public GroupEntry() {
    }

    public static XmlElement readTree(XmlParser parser) throws IOException, XmlPullParserException {
        return readTreeNode(parser);
    }

    /**
     * Each attribute row holds namespace, name and value. The parser is not advanced.
     */
    public static XmlElement readFlat(XmlParser parser) {
        XmlElement message = new XmlElement(parser.getNamespace(),
                parser.getName());
        message.attributes = new String[parser.getAttributeCount()][3];
        message.attributeCount = message.attributes.length;

        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            message.attributes[i][0] = parser.getAttributeNamespace(i);
            message.attributes[i][1] = parser.getAttributeName(i);
            message.attributes[i][2] = parser.getAttributeValue(i);
        }

        return message;
    }

    /**
     * Must be called with the parser on a START_TAG, and returns with it on the matching END_TAG.
     */
    private static XmlElement readTreeNode(XmlParser parser) throws IOException, XmlPullParserException {
        XmlElement message = new XmlElement(parser.getNamespace(),
                parser.getName());
        message.attributes = new String[parser.getAttributeCount()][3];
        message.attributeCount = message.attributes.length;

        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            message.attributes[i][0] = parser.getAttributeNamespace(i);
            message.attributes[i][1] = parser.getAttributeName(i);
            message.attributes[i][2] = parser.getAttributeValue(i);
        }

        boolean done = false;

        // read nested elements and text until this element ends
        do {
            // END_TAG falls through to the COMMENT break and ends the loop, and comments are
            // skipped. Any other event that has text, such as character data, is appended, and the
            // method throws if the document ends first.
            switch (parser.next()) {
            case XmlPullParser.START_TAG:
                message.addChild(readTreeNode(parser));
                break;
            case XmlPullParser.END_DOCUMENT:
                throw new IOException("Unexpected end of document");
            case XmlPullParser.END_TAG:
                done = true;
            case XmlPullParser.COMMENT:
                break;
            default:
                if (parser.getText() != null) {
                    message.addText(parser.getText());
                }
            }
        } while (!done);

        return message;
    }
}
