// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.adoppelt;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Writes an image as GIF, handed on to ImageIO's GIF writer. */
public class GIFEncoder {
	private final BufferedImage image;

	/** Grabs the image's pixels; throws AWTException if they cannot be had. */
	public GIFEncoder(Image img) throws AWTException {
		int width = img.getWidth(null);
		int height = img.getHeight(null);
		if (width <= 0 || height <= 0) {
			throw new AWTException("Image has no size");
		}
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
		try {
			if (!grabber.grabPixels()) {
				throw new AWTException("Grabber returned false: " + grabber.status());
			}
		} catch (InterruptedException e) {
			throw new AWTException("Interrupted while grabbing pixels");
		}
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
	}

	public void Write(OutputStream out) throws IOException {
		if (!ImageIO.write(image, "gif", out)) {
			throw new IOException("No GIF writer");
		}
	}
}
