/*
 * Something that draws ship display boxes over an image: BaseSSDComponent paints the image and
 * then asks its user interface to paint the boxes inside the clip at the component's scale.
 */
package gub.plugins.game.sfb;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface SSDUserInterface {
	public void paintBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY);
}
