/*
 * A piece whose counter image may come from a file in the plugin library, named relative to it
 * ("~" prefix), or from an image generated and stored with its attributes.
 */
package gub.plugins.game.sfb.gp;

import java.awt.Image;

public interface SFBGenericUnit {
	public void setCounterFile(String counterFile);

	public String getCounterFile();

	public Image getGenericImage();
}
