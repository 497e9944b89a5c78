// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import pd.sgbeal.util.ColorHandler;

/**
 * A filled oval of a colour, with a black rim when asked for. Its popup menu (the platform's
 * popup click) holds at index 0 a colour menu that recolours the dot.
 */
public class ColorDot extends JComponent implements ActionListener {
	public static final String ACTION_COLOR = "ColorDot_ACTION_COLOR";
	protected Color color;
	protected boolean showBorder;
	protected JPopupMenu popup = new JPopupMenu();

	public ColorDot(Color color, int width, int height, boolean showBorder) {
		this.color = color;
		this.showBorder = showBorder;
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		popup.add(ColorHandler.getSharedInstance().getJMenu("Color", this, ACTION_COLOR));
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	public Color getDotColor() {
		return color;
	}

	public void setDotColor(Color color) {
		this.color = color;
		repaint();
	}

	public void setDotSize(int size) {
		setSize(size, size);
		setPreferredSize(new Dimension(size, size));
		repaint();
	}

	/** A colour item gives the dot the item's background colour. */
	public void actionPerformed(ActionEvent e) {
		if (ACTION_COLOR.equals(e.getActionCommand()) && e.getSource() instanceof JMenuItem)
			setDotColor(((JMenuItem) e.getSource()).getBackground());
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.isPopupTrigger())
			popup.show(this, e.getX(), e.getY());
		super.processMouseEvent(e);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(color);
		g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
		if (showBorder) {
			g.setColor(Color.black);
			g.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}
}
