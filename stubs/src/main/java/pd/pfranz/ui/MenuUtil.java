// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds menu bars, menus and popup menus from XML definitions and finds their items again.
 * The root is menubar, popup or menu; its children are menu (a submenu, command defaults to the
 * text), item, check (a check box item, selected="true" ticks it) and separator. An item's key
 * attribute is a KeyStroke string used as its accelerator. Every item gets the listener and its
 * command as action command.
 */
public class MenuUtil {

	/** Adds the top menus of the definition to bar and returns it. */
	public static JMenuBar createMenuBar(InputStream in, JMenuBar bar, ActionListener listener) {
		addChildren(bar, parse(in, "menubar"), listener);
		return bar;
	}

	/** Fills popup with the items of the definition and returns it. */
	public static JPopupMenu createPopupMenu(InputStream in, JPopupMenu popup, ActionListener listener) {
		addChildren(popup, parse(in, "popup"), listener);
		return popup;
	}

	/** A new menu with the root's text and command, holding the items of the definition. */
	public static JMenu createMenu(InputStream in, ActionListener listener) {
		Element root = parse(in, "menu");
		JMenu menu = new JMenu(root.getAttribute("text"));
		menu.setActionCommand(command(root));
		addChildren(menu, root, listener);
		return menu;
	}

	/**
	 * Depth first, the first item or menu under container whose action command or text equals
	 * key; the items of a menu are searched, not its popup. Null when none does.
	 */
	public static JMenuItem findActionItem(Container container, String key) {
		Component[] comps = (container instanceof JMenu) ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) comps[i];
				if (key.equals(item.getActionCommand()) || key.equals(item.getText()))
					return item;
			}
			if (comps[i] instanceof JMenu) {
				JMenuItem found = findActionItem((JMenu) comps[i], key);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Element parse(InputStream in, String rootName) {
		if (in == null)
			throw new IllegalArgumentException("no menu definition");
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			if (!rootName.equals(root.getTagName()))
				throw new IllegalArgumentException("menu definition root is " + root.getTagName() + ", not " + rootName);
			return root;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("bad menu definition: " + e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}

	static String command(Element e) {
		return e.hasAttribute("command") ? e.getAttribute("command") : e.getAttribute("text");
	}

	static void addChildren(JComponent parent, Element e, ActionListener listener) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element child = (Element) n;
			String tag = child.getTagName();
			if (tag.equals("separator")) {
				if (parent instanceof JMenu)
					((JMenu) parent).addSeparator();
				else if (parent instanceof JPopupMenu)
					((JPopupMenu) parent).addSeparator();
				continue;
			}
			JMenuItem item;
			if (tag.equals("menu")) {
				item = new JMenu(child.getAttribute("text"));
				addChildren(item, child, listener);
			} else if (tag.equals("check")) {
				item = new JCheckBoxMenuItem(child.getAttribute("text"), "true".equals(child.getAttribute("selected")));
				item.addActionListener(listener);
			} else if (tag.equals("item")) {
				item = new JMenuItem(child.getAttribute("text"));
				item.addActionListener(listener);
			} else {
				throw new IllegalArgumentException("unknown menu element " + tag);
			}
			item.setActionCommand(command(child));
			if (child.hasAttribute("key"))
				item.setAccelerator(KeyStroke.getKeyStroke(child.getAttribute("key")));
			if (parent instanceof JMenu)
				((JMenu) parent).add(item);
			else
				parent.add(item);
		}
	}
}
