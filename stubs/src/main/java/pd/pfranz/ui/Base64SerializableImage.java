// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.Image;

/**
 * A serializable image that travels as its encoded file bytes rather than as pixels.
 */
public class Base64SerializableImage extends SerializableImage {
	protected Base64EncodedImage encoded;

	public Base64SerializableImage(Base64EncodedImage encoded, Component observer) {
		super(encoded.getImage(), observer);
		this.encoded = encoded;
	}

	public Image getImage() {
		if (image == null)
			image = encoded.getImage();
		return image;
	}
}
