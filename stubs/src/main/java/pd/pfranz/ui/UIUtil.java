// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Swing helpers: menu and toolbar items found by action command, toolbars built from
 * definitions, OK/Cancel button rows sending "OK" and "CANCEL", and window look-ups.
 */
public class UIUtil {
	static final MediaTracker tracker = new MediaTracker(new JPanel());

	/**
	 * Depth first through the components and the items of their menus, the first button or menu
	 * whose action command or text equals key; null when none does.
	 */
	public static JComponent findActionItem(Component[] comps, String key) {
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) comps[i];
				if (key.equals(b.getActionCommand()) || key.equals(b.getText()))
					return b;
			}
			if (comps[i] instanceof JMenu) {
				JComponent c = findActionItem(((JMenu) comps[i]).getMenuComponents(), key);
				if (c != null)
					return c;
			}
		}
		return null;
	}

	/**
	 * Enables every button and menu item, except those whose action command is in disabled,
	 * which are disabled; menus are walked into. A null list enables everything.
	 */
	public static void disableActionItems(Component[] comps, Vector disabled) {
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JMenu)
				disableActionItems(((JMenu) comps[i]).getMenuComponents(), disabled);
			else if (comps[i] instanceof AbstractButton) {
				String cmd = ((AbstractButton) comps[i]).getActionCommand();
				comps[i].setEnabled(disabled == null || !disabled.contains(cmd));
			}
		}
	}

	/**
	 * A menu holding copies of the popup's items, in order and with their text, command, state
	 * and listeners, so the popup keeps its own items; submenus are copied too.
	 */
	public static JMenu createMenuFromPopup(JPopupMenu popup) {
		JMenu menu = new JMenu(popup.getLabel());
		copyItems(popup.getComponents(), menu);
		return menu;
	}

	static void copyItems(Component[] comps, JMenu to) {
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JSeparator)
				to.addSeparator();
			else if (comps[i] instanceof JMenuItem)
				to.add(copyItem((JMenuItem) comps[i]));
		}
	}

	static JMenuItem copyItem(JMenuItem item) {
		JMenuItem copy;
		if (item instanceof JMenu) {
			copy = new JMenu(item.getText());
			copyItems(((JMenu) item).getMenuComponents(), (JMenu) copy);
		} else if (item instanceof JCheckBoxMenuItem)
			copy = new JCheckBoxMenuItem(item.getText(), item.isSelected());
		else if (item instanceof JRadioButtonMenuItem)
			copy = new JRadioButtonMenuItem(item.getText(), item.isSelected());
		else {
			copy = new JMenuItem(item.getText());
			copy.setAccelerator(item.getAccelerator());
		}
		copy.setIcon(item.getIcon());
		copy.setActionCommand(item.getActionCommand());
		copy.setMnemonic(item.getMnemonic());
		copy.setToolTipText(item.getToolTipText());
		copy.setEnabled(item.isEnabled());
		copy.setName(item.getName());
		ActionListener[] al = item.getActionListeners();
		for (int i = 0; i < al.length; i++)
			copy.addActionListener(al[i]);
		ItemListener[] il = item.getItemListeners();
		for (int i = 0; i < il.length; i++)
			copy.addItemListener(il[i]);
		return copy;
	}

	/**
	 * A toolbar from definitions: separators, components placed as they are, and buttons with
	 * the definition's image, tooltip and action command that report to listener.
	 */
	public static JToolBar createToolBarFromDefinitions(Vector defs, ActionListener listener) {
		JToolBar bar = new JToolBar();
		for (int i = 0; i < defs.size(); i++) {
			ToolBarDefinition d = (ToolBarDefinition) defs.elementAt(i);
			if (d.isSeparator())
				bar.addSeparator();
			else if (d.getComponent() != null && !(d.getComponent() instanceof JMenuItem))
				bar.add(d.getComponent());
			else {
				JButton b = new JButton();
				if (d.getImage() != null)
					b.setIcon(d.getImage());
				else
					b.setText(d.getText());
				b.setToolTipText(d.getToolTipText());
				b.setActionCommand(d.getActionCommand());
				b.addActionListener(listener);
				bar.add(b);
			}
		}
		return bar;
	}

	/** Copies of the definitions whose images are scaled to width by height. */
	public static Vector scaledToolBarImages(Vector defs, int width, int height) {
		Vector v = new Vector();
		for (int i = 0; i < defs.size(); i++) {
			ToolBarDefinition d = (ToolBarDefinition) defs.elementAt(i);
			ToolBarDefinition n = d.copy();
			if (d.getImage() != null)
				n.setImage(new ImageIcon(d.getImage().getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
			v.addElement(n);
		}
		return v;
	}

	/** The BorderLayout edge the toolbar is docked on in its parent; North when it is not docked. */
	public static String getToolBarOrientation(JToolBar bar) {
		Container p = bar.getParent();
		if (p != null && p.getLayout() instanceof BorderLayout) {
			Object c = ((BorderLayout) p.getLayout()).getConstraints(bar);
			if (c != null)
				return c.toString();
		}
		return BorderLayout.NORTH;
	}

	/** A row holding a label and the field, the field taking the spare width. */
	public static JPanel addField(String labelText, JComponent field) {
		JPanel p = new JPanel(new BorderLayout(5, 0));
		JLabel l = new JLabel(labelText);
		l.setLabelFor(field);
		p.add(l, BorderLayout.WEST);
		p.add(field, BorderLayout.CENTER);
		return p;
	}

	public static JPanel getOkCancelButtons(Component owner, ActionListener l) {
		return getOkCancelButtons(owner, l, "OK", "Cancel");
	}

	public static JPanel getOkCancelButtons(Component owner, ActionListener l, String okText) {
		return getOkCancelButtons(owner, l, okText, "Cancel");
	}

	/**
	 * A row of an OK button (command "OK", the default button of the owner's root pane) and a
	 * cancel button (command "CANCEL").
	 */
	public static JPanel getOkCancelButtons(Component owner, ActionListener l, String okText, String cancelText) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addOkCancel(p, owner, l, okText, cancelText);
		return p;
	}

	/** The same buttons stacked, for the right-hand side of a dialog. */
	public static JPanel getVerticalOkCancelButtons(Component owner, ActionListener l) {
		JPanel p = new JPanel(new GridLayout(0, 1, 0, 5));
		addOkCancel(p, owner, l, "OK", "Cancel");
		return p;
	}

	static void addOkCancel(JPanel p, Component owner, ActionListener l, String okText, String cancelText) {
		JButton ok = new JButton(okText);
		ok.setActionCommand("OK");
		ok.addActionListener(l);
		JButton cancel = new JButton(cancelText);
		cancel.setActionCommand("CANCEL");
		cancel.addActionListener(l);
		p.add(ok);
		p.add(cancel);
		if (owner instanceof RootPaneContainer) {
			JRootPane root = ((RootPaneContainer) owner).getRootPane();
			if (root != null)
				root.setDefaultButton(ok);
		}
	}

	/** The nearest enclosing container of the given class, the component itself included. */
	public static Container findParent(Class cls, Component c) {
		for (; c != null; c = c.getParent())
			if (cls.isInstance(c))
				return (Container) c;
		return null;
	}

	/** The frame the component lies in, through dialogs to their owners. */
	public static Frame getFirstFrame(Component c) {
		for (; c != null; c = (c instanceof Window) ? ((Window) c).getOwner() : c.getParent())
			if (c instanceof Frame)
				return (Frame) c;
		return null;
	}

	public static Window getFirstWindow(Component c) {
		for (; c != null; c = c.getParent())
			if (c instanceof Window)
				return (Window) c;
		return null;
	}

	/** True when a modal dialog owned by the window, at any depth, is showing. */
	public static boolean isModalDialogOpen(Window w) {
		if (w == null)
			return false;
		Window[] owned = w.getOwnedWindows();
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] instanceof Dialog && owned[i].isShowing() && ((Dialog) owned[i]).isModal())
				return true;
			if (isModalDialogOpen(owned[i]))
				return true;
		}
		return false;
	}

	/** Blocks until the image is loaded (or failed). */
	public static void waitToBeLoaded(Image image) {
		synchronized (tracker) {
			tracker.addImage(image, 0);
			try {
				tracker.waitForID(0);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			tracker.removeImage(image, 0);
		}
	}

	/** Sets each column's preferred width to the widest of its header and cells. */
	public static void optimizeTable(JTable table) {
		for (int col = 0; col < table.getColumnCount(); col++) {
			TableColumn column = table.getColumnModel().getColumn(col);
			TableCellRenderer hr = column.getHeaderRenderer() != null ? column.getHeaderRenderer()
					: table.getTableHeader().getDefaultRenderer();
			int width = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
					.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
				width = Math.max(width, c.getPreferredSize().width);
			}
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}

	/** A line from x1,y1 to x2,y2 with a head at x2,y2 whose sides are a quarter of size long. */
	public static void drawArrow(Graphics g, int x1, int y1, int x2, int y2, int size, Color color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
		double angle = Math.atan2(y2 - y1, x2 - x1);
		int len = Math.max(4, size / 4);
		for (int s = -1; s <= 1; s += 2) {
			double a = angle + Math.PI + s * Math.PI / 6;
			g.drawLine(x2, y2, x2 + (int) Math.round(len * Math.cos(a)), y2 + (int) Math.round(len * Math.sin(a)));
		}
	}

	/**
	 * One toolbar entry: a separator, a component placed as it is, or a button with an image,
	 * tooltip and action command. Built from a menu item, the button takes the item's command,
	 * text and tooltip.
	 */
	public static class ToolBarDefinition {
		boolean separator;
		JComponent component;
		ImageIcon image;
		String toolTipText;
		String actionCommand;
		String text;

		public ToolBarDefinition() {
		}

		public ToolBarDefinition(boolean separator) {
			this.separator = separator;
		}

		public ToolBarDefinition(JComponent component) {
			this.component = component;
			if (component instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) component;
				actionCommand = b.getActionCommand();
				text = b.getText();
				toolTipText = b.getToolTipText() != null ? b.getToolTipText() : b.getText();
			}
		}

		ToolBarDefinition copy() {
			ToolBarDefinition d = new ToolBarDefinition(separator);
			d.component = component;
			d.image = image;
			d.toolTipText = toolTipText;
			d.actionCommand = actionCommand;
			d.text = text;
			return d;
		}

		public boolean isSeparator() {
			return separator;
		}

		public JComponent getComponent() {
			return component;
		}

		public ImageIcon getImage() {
			return image;
		}

		public void setImage(ImageIcon image) {
			this.image = image;
		}

		public String getToolTipText() {
			return toolTipText;
		}

		public void setToolTipText(String toolTipText) {
			this.toolTipText = toolTipText;
		}

		public String getActionCommand() {
			return actionCommand;
		}

		public void setActionCommand(String actionCommand) {
			this.actionCommand = actionCommand;
		}

		String getText() {
			return text;
		}
	}
}
