/*
 * Ship piece whose counter image comes from a library file, or else from an embedded generated
 * image, with the plugin's default ship counter as a fallback. setCounterFile stores the path and
 * sets the image pattern name to that path plus "#". getCurrentImage calls loadBaseImage, which
 * loads the library file once and caches it in the shared image holder. When no counter file is
 * set, baseImage stays null and the generic image or the parent's image is used instead.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericShip extends SFBShipGamePiece
    implements SFBGenericUnit
{
    /**
     * Not serialized; loadBaseImage reloads it lazily after deserialization.
     */
    transient Image baseImage;

    public SFBGenericShip(String image, String name, String gamePlugin)
    {
	super(image, name, gamePlugin);
    }

    public SFBGenericShip(GamePieceAttributes att)
    {
	super(att);
    }

    public SFBGenericShip()
    {
	super();
    }

    protected GamePieceAttributes createAttributes()
    {
	return new SFBGenericShipAttributes(this);
    }

    protected GamePiecePromptDlg getPromptDlg(Frame f, GameController c)
    {
	return new SFBGenericShipPromptDlg(f, "Generic Ship", c, this);
    }

    public Image getGenericImage()
    {
	SerializableImage si;
	si = ((SFBGenericShipAttributes)attribs).getGenericImage();
	if (si == null) {
	    return null;
	}
	return si.getImage();
    }

    public void setCounterFile(String path)
    {
	attribs.setAttribute("counter_file", path);
	baseImage = null;
	// The "#" is replaced by 'a' in getCurrentImage, e.g. "~ships/x.gif#" becomes "~ships/x.gifa"
	// before getImageFilename.
	setImagePatternName(path+"#");
    }

    public String getCounterFile()
    {
	return (String)attribs.getAttribute("counter_file");
    }

    public Image getGenericSSDImage()
    {
	SerializableImage si;
	si = ((SFBGenericShipAttributes)attribs).getGenericSSDImage();
	if (si == null) {
	    return null;
	}
	return si.getImage();
    }

    public void setGenericSSDImage(Image i)
    {
	((SFBGenericShipAttributes)attribs).setGenericSSDImage
	    (new SerializableImage(i, this));
    }

    protected void loadBaseImage()
    {
	String file = getCounterFile();

	if (file == null) {
	    return;
	}
	// Loaded at most once per instance; later calls reuse the cached image.
	if (baseImage != null) {
	    return;
	}
	// The cache key drops everything from "#" onward, but the existence check and the load use the
	// full counter file.
	if (file.indexOf("#") >= 0) {
	    file = file.substring(0, file.indexOf("#"));
	}
	String gamePlugin;
	if (getGamePlugin() == null) {
	    gamePlugin = "SFB";
	}
	else {
	    gamePlugin = getGamePlugin().getPluginId();
	}
	if (Util.existsInLibrary(gamePlugin, getCounterFile())) {
	    try {
		// The shared holder is checked first, so pieces using the same file share a single loaded
		// image.
		baseImage = getImageHolder().getImage(file);
		if (baseImage == null) {
		    baseImage = Util.loadLibraryImage
			(gamePlugin, getCounterFile()).getImage();
		    getImageHolder().addImage(baseImage, file);
		}
	    }
	    catch(Throwable t) {
		t.printStackTrace();
	    }
	}

	// A counter file that is set but cannot be loaded always ends up with the default ship
	// counter.
	if (baseImage == null) {
	    baseImage = SFBPlugin.getDefaultShipCounterImage();
	}
    }

    protected Image getCurrentImage()
    {
	loadBaseImage();
	if (baseImage != null) {
	    // Also registers the base image under the pattern-derived name if the holder lacks it.
	    String imgName = getImageFilename(getImagePatternName().replace('#', 'a'));
	    if (!getImageHolder().isImageAvailable(imgName)) {
		getImageHolder().addImage(baseImage, imgName);
	    }
	    return baseImage;
	}

	// Reached only when no counter file is set, since loadBaseImage then leaves baseImage null.
	if (getCounterFile() == null) {
	    String imgName = ((SFBGenericShipAttributes)attribs).getGenerateImageName();
	    if (imgName != null && getGenericImage() != null) {
		imgName = getImageFilename(imgName);
		if (!getImageHolder().isImageAvailable(imgName)) {
		    getImageHolder().addImage(getGenericImage(), imgName);
		}
		return getGenericImage();
	    }
	}
	return super.getCurrentImage();
    }
}
