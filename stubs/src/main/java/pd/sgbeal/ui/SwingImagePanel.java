// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel showing an image at its size, which is also the panel's preferred size.
 */
public class SwingImagePanel extends JPanel {
	protected Image image;

	public void setImage(Image image) {
		this.image = image;
		if (image != null) {
			ImageIcon loaded = new ImageIcon(image);
			setPreferredSize(new Dimension(loaded.getIconWidth(), loaded.getIconHeight()));
		}
		revalidate();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}
}
