// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import pd.sgbeal.ui.JMenuPlus;

/**
 * A list of named colours: converts between names and colours, and builds menus
 * whose items show each colour as their background. A picked item sends the
 * menu's command; the listener reads the colour from the item's background.
 * Colours without a name are written as six hex digits "rrggbb".
 */
public class ColorHandler {
	private static ColorHandler sharedInstance;

	private final OrderedHash colors = new OrderedHash();

	/** The standard colours. */
	public ColorHandler() {
		colors.put("White", Color.white);
		colors.put("Light Gray", Color.lightGray);
		colors.put("Gray", Color.gray);
		colors.put("Dark Gray", Color.darkGray);
		colors.put("Black", Color.black);
		colors.put("Red", Color.red);
		colors.put("Pink", Color.pink);
		colors.put("Orange", Color.orange);
		colors.put("Yellow", Color.yellow);
		colors.put("Green", Color.green);
		colors.put("Magenta", Color.magenta);
		colors.put("Cyan", Color.cyan);
		colors.put("Blue", Color.blue);
	}

	/** @param propertyString colours as getPropertyString writes them: "name=rrggbb;name=rrggbb" */
	public ColorHandler(String propertyString) {
		StringToker st = new StringToker(propertyString, ";");
		String entry;
		while ((entry = (String) st.nextElement()) != null) {
			int idx = entry.indexOf('=');
			if (idx > 0) {
				Color c = getColorFromString(entry.substring(idx + 1));
				if (c != null) {
					colors.put(entry.substring(0, idx), c);
				}
			}
		}
	}

	/** @param namedColors names mapped to Colors, in menu order */
	public ColorHandler(OrderedHash namedColors) {
		for (int i = 0; i < namedColors.size(); i++) {
			colors.put(namedColors.getKey(i), namedColors.get(i));
		}
	}

	public static synchronized ColorHandler getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ColorHandler();
		}
		return sharedInstance;
	}

	/** @return the colours as "name=rrggbb;name=rrggbb", the form the String constructor reads */
	public String getPropertyString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < colors.size(); i++) {
			if (i > 0) {
				buf.append(';');
			}
			buf.append(colors.getKey(i)).append('=').append(getStringFromColor((Color) colors.get(i)));
		}
		return buf.toString();
	}

	/** @return "rrggbb", or null for null */
	public static String getStringFromColor(Color color) {
		if (color == null) {
			return null;
		}
		String hex = Integer.toHexString(color.getRGB() & 0xffffff);
		while (hex.length() < 6) {
			hex = "0" + hex;
		}
		return hex;
	}

	/** @return the colour of "rrggbb" (a leading '#' is allowed), or null if it is not one */
	public static Color getColorFromString(String str) {
		if (str == null) {
			return null;
		}
		String s = str.trim();
		if (s.startsWith("#")) {
			s = s.substring(1);
		}
		try {
			return new Color(Integer.parseInt(s, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** @return the colour's name, or its "rrggbb" form if it has none */
	public String getNameForColor(Color color) {
		if (color == null) {
			return null;
		}
		for (int i = 0; i < colors.size(); i++) {
			if (((Color) colors.get(i)).getRGB() == color.getRGB()) {
				return (String) colors.getKey(i);
			}
		}
		return getStringFromColor(color);
	}

	/** @return the named colour (any case), else the colour of an "rrggbb" text, else null */
	public Color getColorForName(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < colors.size(); i++) {
			if (((String) colors.getKey(i)).equalsIgnoreCase(name.trim())) {
				return (Color) colors.get(i);
			}
		}
		return getColorFromString(name);
	}

	public JMenuPlus getJMenu(String title, ActionListener listener, String command) {
		JMenuPlus menu = new JMenuPlus(title);
		addMenu(menu, listener, command);
		return menu;
	}

	public JPopupMenu getJPopupMenu(String title, ActionListener listener, String command) {
		JPopupMenu popup = new JPopupMenu(title);
		for (int i = 0; i < colors.size(); i++) {
			popup.add(createItem(i, listener, command));
		}
		return popup;
	}

	/** Adds one item per colour to the menu. */
	public void addMenu(JMenu menu, ActionListener listener, String command) {
		for (int i = 0; i < colors.size(); i++) {
			menu.add(createItem(i, listener, command));
		}
	}

	private JMenuItem createItem(int i, ActionListener listener, String command) {
		JMenuItem item = new JMenuItem((String) colors.getKey(i));
		Color c = (Color) colors.get(i);
		item.setBackground(c);
		item.setForeground((c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000 < 128 ? Color.white : Color.black);
		item.setOpaque(true);
		item.setActionCommand(command);
		item.addActionListener(listener);
		return item;
	}
}
