// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sburleson.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers.
 */
public class Util {
	/**
	 * The text an element holds (its text and CDATA children joined, trimmed); a text node gives its
	 * own value.
	 */
	public static String getTextNode(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
			return node.getNodeValue().trim();
		}
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
