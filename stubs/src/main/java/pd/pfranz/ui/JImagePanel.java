// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel that paints an image behind its children. Styles: CENTER draws it at its size in the
 * middle, SCALED fits it into the panel keeping its proportions, ACTUAL draws it at the top left
 * and makes the image size the panel's preferred size.
 */
public class JImagePanel extends JPanel {
	public static final int CENTER = 1, SCALED = 2, ACTUAL = 3;
	protected Image image;
	protected int style = CENTER;

	public void setStyle(int style) {
		this.style = style;
		revalidate();
		repaint();
	}

	public void setImage(Image image) {
		this.image = image;
		if (image != null)
			UIUtil.waitToBeLoaded(image);
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		if (style == ACTUAL && image != null && !isPreferredSizeSet())
			return new Dimension(image.getWidth(this), image.getHeight(this));
		return super.getPreferredSize();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null)
			return;
		int iw = image.getWidth(this), ih = image.getHeight(this);
		if (iw <= 0 || ih <= 0)
			return;
		if (style == SCALED) {
			double s = Math.min(getWidth() / (double) iw, getHeight() / (double) ih);
			int w = (int) (iw * s), h = (int) (ih * s);
			g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
		} else if (style == ACTUAL)
			g.drawImage(image, 0, 0, this);
		else
			g.drawImage(image, (getWidth() - iw) / 2, (getHeight() - ih) / 2, this);
	}
}
