package unnamed;

import java.util.Vector;

/**
 * XML element: the DOM node and the base of every stanza. Holds a namespace,
 * a name, attributes and mixed children (text as String, elements as XmlElement).
 */
public class XmlElement {

	/** Namespace of the XML attribute xml:lang and friends. */
	private static final String NS_XML = "http://www.w3.org/XML/1998/namespace";

	/** Counter for stanza ids. */
	public static int idCounter = 0;

	/** Namespace (null = inherit the parent's). */
	public String uri;

	/** Element name. */
	public String name;

	/** Attribute rows {namespace, name, value}; only the first attributeCount are used. */
	public String[][] attributes;

	public int attributeCount;

	/** Text (String) and element (XmlElement) children in document order. */
	private Vector children = new Vector();

	public XmlElement(String ns, String name) {
		this.uri = ns;
		this.name = name;
	}

	/**
	 * Copies namespace, name, attributes and (shallowly) the children.
	 */
	public XmlElement(XmlElement copy) {
		// Each attribute row gets a new array, so changing a value on the copy leaves the source
		// intact. Child elements are shared.
		this(copy.uri, copy.name);
		attributeCount = copy.attributeCount;
		if (copy.attributes != null) {
			// Keeps the source's capacity.
			attributes = new String[copy.attributes.length][];
			for (int i = 0; i < attributeCount; i++) {
				String[] row = copy.attributes[i];
				attributes[i] = new String[] { row[0], row[1], row[2] };
			}
		}
		for (int i = 0; i < copy.children.size(); i++) {
			children.addElement(copy.children.elementAt(i));
		}
	}

	/* ============================ attributes ================================== */

	private static boolean sameNs(String a, String b) {
		// Null and "" count as the same, empty namespace.
		if (a == null || a.length() == 0) {
			return b == null || b.length() == 0;
		}
		return a.equals(b);
	}

	/**
	 * @return the value of the first attribute with this local name, or null.
	 */
	public String getAttribute(String name) {
		for (int i = 0; i < attributeCount; i++) {
			// The namespace is ignored and the first match wins.
			if (attributes[i][1].equals(name)) {
				return attributes[i][2];
			}
		}
		return null;
	}

	/**
	 * Sets an attribute without namespace; a null value removes it.
	 */
	public void setAttribute(String name, String value) {
		setAttribute(null, name, value);
	}

	/**
	 * Sets a namespaced attribute; a null value removes it.
	 */
	public void setAttribute(String ns, String name, String value) {
		for (int i = 0; i < attributeCount; i++) {
			// Matches on both name and namespace, so the same name in two namespaces makes two
			// rows.
			if (attributes[i][1].equals(name) && sameNs(attributes[i][0], ns)) {
				if (value != null) {
					attributes[i][2] = value;
				} else {
					attributeCount--;
					// Later rows shift left, keeping their order; the freed last slot is nulled.
					System.arraycopy(attributes, i + 1, attributes, i, attributeCount - i);
					attributes[attributeCount] = null;
				}
				return;
			}
		}
		// Removing an absent attribute does nothing.
		if (value == null) {
			return;
		}
		if (attributes == null || attributeCount == attributes.length) {
			// Grows by 4 rows: a full array of 4 becomes 8.
			String[][] grown = new String[attributeCount + 4][];
			if (attributes != null) {
				System.arraycopy(attributes, 0, grown, 0, attributeCount);
			}
			attributes = grown;
		}
		attributes[attributeCount++] = new String[] { ns, name, value };
	}

	/**
	 * Sets several attributes without namespace.
	 */
	public void setAttributes(String[] names, String[] values) {
		// values must be at least as long as names. A null value removes that attribute.
		for (int i = 0; i < names.length; i++) {
			setAttribute(null, names[i], values[i]);
		}
	}

	/* ============================ children ================================== */

	private boolean matches(String ns, String name) {
		// A null ns matches any namespace.
		return this.name.equals(name) && (ns == null || ns.equals(uri));
	}

	/**
	 * @return the first child element with this name (and namespace, unless
	 *         ns is null), or null.
	 */
	public XmlElement getChild(String ns, String name) {
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof XmlElement && ((XmlElement) o).matches(ns, name)) {
				return (XmlElement) o;
			}
		}
		return null;
	}

	/**
	 * Follows a path of children, one (namespace, name) pair per step.
	 * 
	 * @return the element at the end of the path, or null.
	 */
	public XmlElement getChildPath(String[] nss, String[] names) {
		XmlElement m = this;
		// Stops at the first missing step. nss must be as long as names.
		for (int i = 0; m != null && i < names.length; i++) {
			m = m.getChild(nss[i], names[i]);
		}
		return m;
	}

	/**
	 * @return all child elements.
	 */
	public XmlElement[] getChildren() {
		return getChildren(null, null, null, null);
	}

	/**
	 * @return the child elements with this name (and namespace, unless null).
	 */
	public XmlElement[] getChildren(String ns, String name) {
		return getChildren(ns, name, null, null);
	}

	/**
	 * @return the child elements with this name (any name if null) and
	 *         namespace (any if null) whose listed attributes all have the
	 *         given values.
	 */
	public XmlElement[] getChildren(String ns, String name, String[] attrNames, String[] attrValues) {
		Vector found = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (!(o instanceof XmlElement)) {
				continue;
			}
			XmlElement m = (XmlElement) o;
			// With a null name, ns is ignored too, and every element passes.
			if (name != null && !m.matches(ns, name)) {
				continue;
			}
			boolean ok = true;
			for (int j = 0; ok && attrNames != null && j < attrNames.length; j++) {
				String v = m.getAttribute(attrNames[j]);
				// Attributes are compared by local name only, through getAttribute.
				ok = v != null && v.equals(attrValues[j]);
			}
			if (ok) {
				found.addElement(m);
			}
		}
		XmlElement[] result = new XmlElement[found.size()];
		found.copyInto(result);
		return result;
	}

	/**
	 * Appends a new child element; a null namespace inherits this one's.
	 * 
	 * @return the new child.
	 */
	public XmlElement addChild(String ns, String name) {
		// The inherited namespace is stored on the child itself.
		XmlElement child = new XmlElement(ns != null ? ns : uri, name);
		children.addElement(child);
		return child;
	}

	/**
	 * Appends a child element; null is ignored.
	 */
	public void addChild(XmlElement child) {
		if (child != null) {
			children.addElement(child);
		}
	}

	/**
	 * Appends a new child element holding text.
	 */
	public void addChildWithText(String ns, String name, String text) {
		addChild(ns, name).setText(text);
	}

	/**
	 * Replaces the text of the first matching child, or adds a new one.
	 */
	public void setChild(String ns, String name, String text) {
		getOrAddChild(ns, name).setText(text);
	}

	/**
	 * Removes every matching child element.
	 */
	public void removeChild(String ns, String name) {
		// Walks backwards so removals do not skip the next child.
		for (int i = children.size() - 1; i >= 0; i--) {
			Object o = children.elementAt(i);
			if (o instanceof XmlElement && ((XmlElement) o).matches(ns, name)) {
				children.removeElementAt(i);
			}
		}
	}

	/**
	 * @return the first matching child, added when missing.
	 */
	public XmlElement getOrAddChild(String ns, String name) {
		XmlElement child = getChild(ns, name);
		return child != null ? child : addChild(ns, name);
	}

	/* ============================ text ================================== */

	/**
	 * @return the concatenated text children ("" when there are none).
	 */
	public String getText() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof String) {
				sb.append((String) o);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces all text children by this text (null removes the text).
	 */
	public void setText(String text) {
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.elementAt(i) instanceof String) {
				children.removeElementAt(i);
			}
		}
		addText(text);
	}

	/**
	 * Appends a text child.
	 */
	public void addText(String text) {
		// Null and "" are never stored, so an element with only empty text serializes as
		// self-closing.
		if (text != null && text.length() > 0) {
			children.addElement(text);
		}
	}

	/* ============================ serialization ================================== */

	/**
	 * @return the element as UTF-8 encoded XML.
	 */
	public byte[] build() {
		try {
			return toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return toString().getBytes();
		}
	}

	/**
	 * @return the element as XML.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		write(sb, null);
		return sb.toString();
	}

	private void write(StringBuffer sb, String parentNs) {
		// A null uri takes the parent's namespace.
		String ns = uri != null ? uri : parentNs;
		sb.append('<').append(name);
		// xmlns is written only where the namespace changes. A root with a namespace always gets
		// it, since parentNs is null.
		if (ns != null && !sameNs(ns, parentNs)) {
			sb.append(" xmlns=\"");
			escape(sb, ns);
			sb.append('"');
		}
		for (int i = 0; i < attributeCount; i++) {
			String[] row = attributes[i];
			sb.append(' ');
			if (NS_XML.equals(row[0])) {
				sb.append("xml:");
			} else if (!sameNs(row[0], null)) {
				// foreign attribute namespace: declare a local prefix
				sb.append("xmlns:a").append(i).append("=\"");
				escape(sb, row[0]);
				sb.append("\" a").append(i).append(':');
			}
			sb.append(row[1]).append("=\"");
			escape(sb, row[2]);
			sb.append('"');
		}
		// No children, not even text, gives a self-closing tag.
		if (children.size() == 0) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (int i = 0; i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof XmlElement) {
				((XmlElement) o).write(sb, ns);
			} else {
				escape(sb, (String) o);
			}
		}
		sb.append("</").append(name).append('>');
	}

	private static void escape(StringBuffer sb, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			// Both quote kinds are escaped, so the output fits in text and in attribute values.
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
