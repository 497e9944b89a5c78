// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Writes an image as JPEG, handed on to ImageIO's JPEG writer. */
public class JPEGEncoder {
	private final BufferedImage image;

	public JPEGEncoder(BufferedImage image) {
		this.image = image;
	}

	/** @param quality from 0.0 (smallest) to 1.0 (best) */
	public void writeFile(OutputStream out, double quality) throws IOException {
		BufferedImage rgb = image;
		if (image.getType() != BufferedImage.TYPE_INT_RGB) {
			rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality((float) quality);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} finally {
			writer.dispose();
			ios.flush();
			ios.close();
		}
	}
}
