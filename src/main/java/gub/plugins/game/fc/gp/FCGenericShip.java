/*
 * A ship piece whose counter image comes from a library file named by the "counter_file"
 * attribute, or else from an image stored in its attributes, with the plugin's default ship
 * counter as the last resort. getCurrentImage first calls loadBaseImage, which fills the transient
 * baseImage cache from the shared image holder or the library. It then registers that image under
 * the name built from the pattern name with '#' replaced by 'a', and hands off to the superclass.
 * setCounterFile keeps the attribute and the image pattern name in step.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCPlugin;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class FCGenericShip extends FCShipGamePiece implements FCGenericUnit {
  /**
   * Transient, so it is not serialized and is rebuilt by loadBaseImage on first use. Once it is
   * non-null, loadBaseImage returns early.
   */
  transient Image baseImage;

  public FCGenericShip(String type, String race, String classType) {
    super(type, race, classType);
  }

  public FCGenericShip(GamePieceAttributes attributes) {
    super(attributes);
  }

  public FCGenericShip() {
    super();
  }

  @Override
  protected GamePieceAttributes createAttributes() {
    return new FCGenericShipAttributes(this);
  }

  @Override
  protected GamePiecePromptDlg getPromptDlg(Frame f, GameController gc) {
    return new FCGenericShipPromptDlg(f, "Generic Ship", gc, this);
  }

  /**
   * Returns null when no "generic_image" attribute is stored.
   */
  public Image getGenericImage() {
    SerializableImage si = ((FCGenericShipAttributes) attribs).getGenericImage();
    if (si == null) return null;
    else return si.getImage();
  }

  /**
   * The pattern name is the file plus '#'. For example, "~x.gif" gives "~x.gif#", and
   * getCurrentImage later turns that into "~x.gif a" by swapping '#' for 'a'.
   */
  public void setCounterFile(String fileName) {
    attribs.setAttribute("counter_file", fileName);
    baseImage = null;
    setImagePatternName(fileName + "#");
  }

  public String getCounterFile() {
    return (String) attribs.getAttribute("counter_file");
  }

  /**
   * Appends the current facing to the stored counter file name.
   */
  public String getImageFilename() {
    return getCounterFile() + getFacing();
  }

  public Image getGenericSSDImage() {
    SerializableImage si = ((FCGenericShipAttributes) attribs).getGenericSSDImage();
    if (si == null) return null;
    else return si.getImage();
  }

  /**
   * Wraps the image in a SerializableImage so it can be kept among the attributes.
   */
  public void setGenericSSDImage(Image img) {
    ((FCGenericShipAttributes) attribs).setGenericSSDImage(new SerializableImage(img, this));
  }

  protected void loadBaseImage() {
    if (getCounterFile() == null)
      return;

    // The cached image wins, so later calls skip the library lookup.
    if (baseImage != null) return;
    String file = getCounterFile();

    // Drops everything from '#' on to form the image-holder key, so "x.gif#" becomes "x.gif".
    if (file.indexOf("#") >= 0) {
      file = file.substring(0, file.indexOf("#"));
    }
    
    String plugin;
    if (getGamePlugin() == null)
      plugin = "FC";
    else
      plugin = getGamePlugin().getPluginId();
    
    // The library check and load use the full counter name, while the holder cache uses the
    // stripped key.
    if (Util.existsInLibrary(plugin, getCounterFile())) {
      try {
        baseImage = getImageHolder().getImage(file);
        // On a cache miss the image is loaded from the library and added to the holder, so other
        // pieces using the same file reuse it.
        if (baseImage == null) {
          baseImage = Util.loadLibraryImage(plugin, getCounterFile()).getImage();
          getImageHolder().addImage(baseImage, file);
        }
      }
      catch (Throwable e) {
        // Any load failure is only printed; baseImage stays null and the default below takes over.
        e.printStackTrace();
      }
    }

    // if image can't be found either location, load generic image
    if (baseImage == null) {
      // With a counter file set, baseImage ends non-null unless the default image itself is null.
      baseImage = FCPlugin.getDefaultShipCounterImage();
    }
  }

  protected Image getCurrentImage() {
    loadBaseImage();

    if (baseImage != null) {
      // Registers the base image under the facing-'a' name if the holder lacks it, so the
      // superclass lookup can find it.
      String filename = getImageFilename(
          getImagePatternName().replace('#', 'a'));
      // just fudge the facing
      if (getImageHolder().isImageAvailable(filename) == false) {
        getImageHolder().addImage(baseImage, filename);
      }
    } else {  // load default counter
      // Without a counter file, the stored generic image is registered under the generated name
      // plus 'a' instead.
      if (getCounterFile() == null) {
        String name = ((FCGenericShipAttributes) attribs).getGenerateImageName();
        if (name != null) {
          
          if (getGenericImage() != null) {
            String filename = getImageFilename(name + 'a');
            if (getImageHolder().isImageAvailable(filename) == false) {
              getImageHolder().addImage(getGenericImage(), filename);
            }
          }

        }
      }
    }
    // The superclass picks the actual image out of the holder.
    return super.getCurrentImage();
  }
}
