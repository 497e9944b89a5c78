// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.foam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pd.pfranz.util.ReaderUtil;

/**
 * Builds a panel from a form resource (*.gui_xml). Each XML element is a component: a Swing
 * simple class name (JButton, JTable, ...) or a fully qualified class name, made with its
 * no-argument constructor. Attributes: name, text (setText, or a titled border on a component
 * without one), layout (border, flow, grid with rows and cols, boxx, boxy), at (the BorderLayout
 * place in the parent), columns and rows (text components), scroll="true" (wrapped in a
 * JScrollPane). A child of a JTabbedPane becomes a tab titled by its text.
 */
public class FoamLoader {

	public static JPanel loadResource(String path) {
		URL url = ReaderUtil.getResourceURL(path);
		if (url == null)
			throw new IllegalArgumentException("form not found: " + path);
		try (InputStream in = url.openStream()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			Component c = build(root);
			if (!(c instanceof JPanel))
				throw new IllegalArgumentException("form root is not a JPanel: " + path);
			return (JPanel) c;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad form " + path + ": " + e.getMessage(), e);
		}
	}

	static Component build(Element e) throws Exception {
		String tag = e.getTagName();
		String className = tag.indexOf('.') < 0 ? "javax.swing." + tag : tag;
		Component c = (Component) Class.forName(className, true, FoamLoader.class.getClassLoader())
				.getDeclaredConstructor().newInstance();
		if (e.hasAttribute("name"))
			c.setName(e.getAttribute("name"));
		String layout = e.getAttribute("layout");
		if (e.hasAttribute("text")) {
			Method m = setter(c, "setText", String.class);
			if (m != null)
				m.invoke(c, e.getAttribute("text"));
			else if (c instanceof JComponent && !(c instanceof JTabbedPane))
				((JComponent) c).setBorder(new TitledBorder(e.getAttribute("text")));
		}
		if (e.hasAttribute("columns") && setter(c, "setColumns", int.class) != null)
			setter(c, "setColumns", int.class).invoke(c, Integer.parseInt(e.getAttribute("columns")));
		if (e.hasAttribute("rows") && !layout.equals("grid") && setter(c, "setRows", int.class) != null)
			setter(c, "setRows", int.class).invoke(c, Integer.parseInt(e.getAttribute("rows")));
		if (c instanceof Container && !(c instanceof JTabbedPane) && layout.length() > 0) {
			Container ct = (Container) c;
			if (layout.equals("border"))
				ct.setLayout(new BorderLayout());
			else if (layout.equals("flow"))
				ct.setLayout(new FlowLayout());
			else if (layout.equals("grid"))
				ct.setLayout(new GridLayout(intAttr(e, "rows"), intAttr(e, "cols")));
			else if (layout.equals("boxx"))
				ct.setLayout(new BoxLayout(ct, BoxLayout.X_AXIS));
			else if (layout.equals("boxy"))
				ct.setLayout(new BoxLayout(ct, BoxLayout.Y_AXIS));
			else
				throw new IllegalArgumentException("unknown layout " + layout);
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element ce = (Element) n;
			Component child = build(ce);
			if ("true".equals(ce.getAttribute("scroll")))
				child = new JScrollPane(child);
			if (c instanceof JTabbedPane)
				((JTabbedPane) c).addTab(ce.getAttribute("text"), child);
			else if (c instanceof JScrollPane)
				((JScrollPane) c).setViewportView(child);
			else if (ce.hasAttribute("at"))
				((Container) c).add(child, ce.getAttribute("at"));
			else
				((Container) c).add(child);
		}
		return c;
	}

	static int intAttr(Element e, String name) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name)) : 0;
	}

	static Method setter(Component c, String name, Class<?> type) {
		try {
			return c.getClass().getMethod(name, type);
		} catch (NoSuchMethodException ex) {
			return null;
		}
	}
}
