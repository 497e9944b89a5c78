// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * The bytes of an image file (GIF, JPEG, PNG) kept as a Base64 text, so an image can sit in a
 * property of a definition file. With compressed encoding the bytes are gzipped before Base64.
 */
public class Base64EncodedImage implements Serializable {
	protected byte[] bytes;
	protected boolean compressed;
	protected transient Image image;

	/** Reads the image file at path; compress chooses the encoding encode() writes. */
	public Base64EncodedImage(String path, boolean compress) throws IOException {
		bytes = Files.readAllBytes(Paths.get(path));
		compressed = compress;
	}

	/** Decodes text written by encode() without compression. */
	public Base64EncodedImage(String encoded) {
		this(false, encoded);
	}

	/**
	 * Decodes text written by encode(); compressed says whether it was gzipped. Callers do not
	 * catch IOException here: bad text fails with an unchecked exception.
	 */
	public Base64EncodedImage(boolean compressed, String encoded) {
		this.compressed = compressed;
		byte[] data = Base64.getMimeDecoder().decode(encoded.trim());
		if (compressed) {
			try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
				data = in.readAllBytes();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		bytes = data;
	}

	public String encode() {
		byte[] data = bytes;
		if (compressed) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(bout)) {
				out.write(bytes);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			data = bout.toByteArray();
		}
		return Base64.getEncoder().encodeToString(data);
	}

	public void setCompressedEncoding(boolean compressed) {
		this.compressed = compressed;
	}

	/** The bytes of the image file. */
	public byte[] getBytes() {
		return bytes;
	}

	/** The image, fully loaded; null once nullified. */
	public Image getImage() {
		if (image == null && bytes != null) {
			image = Toolkit.getDefaultToolkit().createImage(bytes);
			UIUtil.waitToBeLoaded(image);
		}
		return image;
	}

	/**
	 * Replaces the image: it is drawn with the rendering hints of g (when given) and kept as PNG
	 * bytes.
	 */
	public void setImage(Image img, Graphics2D g) {
		UIUtil.waitToBeLoaded(img);
		BufferedImage bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D bg = bi.createGraphics();
		if (g != null)
			bg.setRenderingHints(g.getRenderingHints());
		bg.drawImage(img, 0, 0, null);
		bg.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(bi, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		bytes = out.toByteArray();
		image = null;
	}

	/** Lets go of the bytes and the image. */
	public void nullify() {
		if (image != null)
			image.flush();
		image = null;
		bytes = null;
	}
}
