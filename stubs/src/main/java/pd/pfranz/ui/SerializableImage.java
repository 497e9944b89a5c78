// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An image that can be serialized with the piece attributes holding it: its pixels are written
 * out and the image is rebuilt from them when read back.
 */
public class SerializableImage implements Serializable {
	protected transient Image image;

	public SerializableImage(Image image, Component observer) {
		this.image = image;
		if (image != null)
			UIUtil.waitToBeLoaded(image);
	}

	public Image getImage() {
		return image;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (image == null || this instanceof Base64SerializableImage) {
			out.writeInt(-1);
			return;
		}
		int w = image.getWidth(null), h = image.getHeight(null);
		int[] pixels = new int[Math.max(0, w * h)];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		out.writeInt(w);
		out.writeInt(h);
		out.writeObject(pixels);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int w = in.readInt();
		if (w < 0)
			return;
		int h = in.readInt();
		int[] pixels = (int[]) in.readObject();
		image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pixels, 0, w));
		UIUtil.waitToBeLoaded(image);
	}
}
