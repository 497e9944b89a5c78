// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A file chooser accessory showing a thumbnail of the image file selected in the chooser.
 */
public class ImageFilePreviewer extends JComponent {
	protected ImageIcon thumbnail;

	public ImageFilePreviewer(JFileChooser chooser) {
		setPreferredSize(new Dimension(100, 100));
		chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, e -> {
			File f = (File) e.getNewValue();
			thumbnail = null;
			if (f != null && f.isFile()) {
				ImageIcon icon = new ImageIcon(f.getPath());
				if (icon.getIconWidth() > 90)
					icon = new ImageIcon(icon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
				thumbnail = icon.getIconWidth() > 0 ? icon : null;
			}
			repaint();
		});
	}

	protected void paintComponent(Graphics g) {
		if (thumbnail == null)
			return;
		int x = Math.max(0, (getWidth() - thumbnail.getIconWidth()) / 2);
		int y = Math.max(0, (getHeight() - thumbnail.getIconHeight()) / 2);
		thumbnail.paintIcon(this, g, x, y);
	}
}
