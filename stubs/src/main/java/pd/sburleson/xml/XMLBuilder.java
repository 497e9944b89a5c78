// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sburleson.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a DOM document section by section: startSection opens an element under
 * the current one, addSection adds a text element, endSection closes a section.
 */
public class XMLBuilder {
	private Document document;
	private Node current;

	public void createDocument() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		current = document;
	}

	/** @return the new section, to be handed to endSection */
	public Object startSection(String name) {
		Element e = document.createElement(name);
		current.appendChild(e);
		current = e;
		return e;
	}

	/** Closes the section (and any still open inside it). */
	public void endSection(Object section) {
		current = ((Node) section).getParentNode();
	}

	public void addSection(String name, String text) {
		Element e = document.createElement(name);
		if (text != null) {
			e.appendChild(document.createTextNode(text));
		}
		current.appendChild(e);
	}

	public Document getDocument() {
		return document;
	}
}
