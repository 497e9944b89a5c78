// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;

import pd.sgbeal.util.ColorHandler;

/**
 * A combo box of the colour names of a ColorHandler (the shared one when none is given), drawn
 * with a colour dot beside each name when showDots is set.
 */
public class ColorChoiceBox extends JComboBox {
	protected ColorHandler handler;

	public ColorChoiceBox(boolean showDots, ColorHandler handler) {
		this.handler = handler == null ? ColorHandler.getSharedInstance() : handler;
		// The handler's colour menu lists its names in its order.
		JMenu menu = this.handler.getJMenu("", null, null);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null)
				addItem(menu.getItem(i).getText());
		if (showDots)
			setRenderer(new DotRenderer());
	}

	public Color getSelectedColor() {
		Object name = getSelectedItem();
		return name == null ? null : this.handler.getColorForName(name.toString());
	}

	/**
	 * Adds a named colour to the choices and chooses it; the handler is replaced by one that also
	 * holds the colour.
	 */
	public void addColor(String name, Color color) {
		handler = new ColorHandler(handler.getPropertyString() + ";" + name + "=" + ColorHandler.getStringFromColor(color));
		addItem(name);
		setSelectedItem(name);
	}

	class DotRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JLabel l = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			final Color c = value == null ? null : handler.getColorForName(value.toString());
			l.setIcon(c == null ? null : new Icon() {
				public void paintIcon(Component comp, Graphics g, int x, int y) {
					g.setColor(c);
					g.fillOval(x, y, 11, 11);
					g.setColor(Color.black);
					g.drawOval(x, y, 11, 11);
				}

				public int getIconWidth() {
					return 12;
				}

				public int getIconHeight() {
					return 12;
				}
			});
			return l;
		}
	}
}
