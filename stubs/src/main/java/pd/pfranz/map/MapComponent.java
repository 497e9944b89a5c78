/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A component that shows a map at its own size: the grid, its labels and the map's overlay.
 */
public class MapComponent extends JComponent {
	private static final long serialVersionUID = 1L;

	protected Map map;
	protected transient Dimension laidOutSize;

	public MapComponent(Map map) {
		this.map = map;
		setOpaque(true);
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || map == null) {
			return super.getPreferredSize();
		}
		return map.getSize();
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	protected void paintComponent(Graphics g) {
		checkMapSize();
		Rectangle clip = g.getClipBounds();
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		if (map != null) {
			map.draw(g, clip, this);
		}
	}

	/**
	 * When the map has changed its cell or map size since the last layout, lays the component
	 * out again, so a surrounding scroll pane follows the new size.
	 */
	protected void checkMapSize() {
		if (map == null) {
			return;
		}
		Dimension d = map.getSize();
		if (!d.equals(laidOutSize)) {
			laidOutSize = d;
			revalidate();
		}
	}
}
