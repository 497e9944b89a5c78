/*
 * A shuttle or fighter piece whose counter comes from a library file, from a stored generic image,
 * or from the default shuttle counter, resolved in that order. loadBaseImage caches the library
 * image both in the instance and in the shared image holder. getCurrentImage registers it under
 * the facing-'a' name before the superclass picks the image. The shuttle settings dialog is
 * supplied through getPromptDlg.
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

public class FCGenericShuttle extends FCShuttleGamePiece implements FCGenericUnit {
  /**
   * Not serialized, and filled lazily; a non-null value stops any further loading.
   */
  transient Image baseImage;

  public FCGenericShuttle(String type, String race) {
    super(type, race);
  }

  public FCGenericShuttle(GamePieceAttributes attributes) {
    super(attributes);
  }

  public FCGenericShuttle() {
    super();
  }

  protected GamePieceAttributes createAttributes() {
    return new FCGenericShuttleAttributes(this);
  }

  public Image getGenericImage() {
    SerializableImage si = ((FCGenericShuttleAttributes) attribs).getGenericImage();
    if (si == null) return null;
    else return si.getImage();
  }

  public void setCounterFile(String fileName) {
    attribs.setAttribute("counter_file", fileName);
    baseImage = null;
    
    // For example, "~f.gif" gives the pattern "~f.gif#", and getCurrentImage swaps the '#' for
    // 'a'.
    setImagePatternName(fileName + "#");
  }

  public String getCounterFile() {
    return (String) attribs.getAttribute("counter_file");
  }

  /**
   * The counter name followed by the current facing.
   */
  public String getImageFilename() {
    return getCounterFile() + getFacing();
  }

  /**
   * Does nothing without a counter file.
   */
  protected void loadBaseImage() {
    if (getCounterFile() == null)
      return;
    
    if (baseImage != null) return;
    String file = getCounterFile();

    // The holder key is the name up to '#', for example "f.gif#" becomes "f.gif".
    if (file.indexOf("#") >= 0) {
      file = file.substring(0, file.indexOf("#"));
    }

    String plugin;
    // A piece not attached to a plugin uses the "FC" library.
    if (getGamePlugin() == null)
      plugin = "FC";
    else
      plugin = getGamePlugin().getPluginId();
    
    if (Util.existsInLibrary(plugin, getCounterFile())) {
      try {
        baseImage = getImageHolder().getImage(file);
        if (baseImage == null) {
          // Loaded once and added to the holder so later lookups of the same key hit the cache.
          baseImage = Util.loadLibraryImage(plugin, getCounterFile()).getImage();
          getImageHolder().addImage(baseImage, file);
        }
      }
      catch (Throwable e) {
        // Failures are printed only, leaving the default counter to fill in below.
        e.printStackTrace();
      }
    }

    // if image can't be found either location, load generic image
    if (baseImage == null) {
      // Guarantees an image whenever a counter file is set, unless the default image is null.
      baseImage = FCPlugin.getDefaultShuttleCounterImage();
    }
  }

  protected Image getCurrentImage() {
    loadBaseImage();
    // The holder entry is added only once, on the first call that finds it missing.
    if (baseImage != null) {
     String filename = getImageFilename(
          getImagePatternName().replace('#', 'a'));  // just fudge the facing
      if (!getImageHolder().isImageAvailable(filename))  {
        getImageHolder().addImage(baseImage, filename);
      }
    } else { // load default counter
      // With no counter file, the generic image from the attributes is registered under the
      // generated name plus 'a'.
      if (getCounterFile() == null) {
        String fileName = ((FCGenericShuttleAttributes) attribs).getGenerateImageName();
        if (fileName != null) {
          if (getGenericImage() != null) {
            String filename = getImageFilename(fileName + 'a');
            if (!getImageHolder().isImageAvailable(filename)) {
              getImageHolder().addImage(getGenericImage(), filename);
            }
          }
        }
      }
    }
    // The superclass resolves the image from the holder entries prepared above.
    return super.getCurrentImage();
  }

  protected GamePiecePromptDlg getPromptDlg(Frame f, GameController gc) {
    return new FCGenericShuttlePromptDlg(f, "Shuttle/Fighter Settings", gc, this);
  }
}
