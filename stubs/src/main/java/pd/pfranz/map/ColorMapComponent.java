/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A map component that paints the map's overlay colours and images. While "board as image" and
 * "use overlay image" are both on, the whole map is drawn once into an image that later paints
 * copy; otherwise every paint draws the map afresh, which is what editing needs while cells
 * change under the mouse.
 */
public class ColorMapComponent extends MapComponent {
	private static final long serialVersionUID = 1L;

	protected boolean boardAsImage = true;
	protected boolean useOverlayImage = true;
	protected transient Image image;
	/** The overlay the saved image shows; another overlay on the map means a new image. */
	protected transient MapOverlay imageOverlay;

	public ColorMapComponent(Map map) {
		super(map);
	}

	public void setMap(Map map) {
		resetImage();
		super.setMap(map);
	}

	/**
	 * Turning it back on drops the saved image, so the next paint shows the cells changed
	 * meanwhile.
	 */
	public void setUseOverlayImage(boolean use) {
		if (use && !useOverlayImage) {
			resetImage();
		}
		useOverlayImage = use;
	}

	public void setBoardAsImage(boolean asImage) {
		if (asImage != boardAsImage) {
			resetImage();
		}
		boardAsImage = asImage;
	}

	/**
	 * Drops the saved image of the map.
	 */
	public void resetImage() {
		image = null;
	}

	public void invalidate() {
		resetImage();
		super.invalidate();
	}

	protected void paintComponent(Graphics g) {
		checkMapSize();
		if (map == null || !(boardAsImage && useOverlayImage)) {
			super.paintComponent(g);
			return;
		}
		Dimension d = map.getSize();
		if (d.width <= 0 || d.height <= 0) {
			super.paintComponent(g);
			return;
		}
		if (image == null || imageOverlay != map.getMapOverlay() || image.getWidth(null) != d.width
				|| image.getHeight(null) != d.height) {
			BufferedImage bi = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
			Graphics ig = bi.createGraphics();
			ig.setColor(getBackground());
			ig.fillRect(0, 0, d.width, d.height);
			map.draw(ig, new Rectangle(0, 0, d.width, d.height), this);
			ig.dispose();
			image = bi;
			imageOverlay = map.getMapOverlay();
		}
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(image, 0, 0, this);
	}
}
