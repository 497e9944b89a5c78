/*
 * Ship piece whose picture comes from a library counter image, or otherwise from a generated image
 * held in its attributes. getCurrentImage loads a base image once and registers it in the shared
 * image holder under the name built from the image pattern with '#' replaced by 'a'. The
 * superclass then picks the image to show. baseImage is transient, so it is rebuilt after
 * deserialization.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.starmada_nova.StarmadaGamePlugin;
import gub.plugins.game.fc.gp.FCGenericShipAttributes;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class StarmadaGenericShip extends StarmadaShipGamePiece
{
  transient Image baseImage;

  public StarmadaGenericShip(String type, String name, String race)
  {
    super(type, name, race);
  }

  public StarmadaGenericShip(GamePieceAttributes attribs)
  {
    super(attribs);
  }

  public StarmadaGenericShip()
  { super(); }

  protected GamePieceAttributes createAttributes()
  {
    return new StarmadaGenericShipGamePieceAttributes(this);
  }

  protected GamePiecePromptDlg getPromptDlg(Frame parent, GameController ctrl)
  {
    return new StarmadaGenericShipPromptDlg(parent, "Generic Ship", ctrl, this);
  }

  public Image getGenericImage()
  {
    SerializableImage img=((FCGenericShipAttributes)(Object)attribs).getGenericImage();
    if (img==null) return null;
    return img.getImage();
  }

  /**
   * Appends the current facing to the counter file name.
   */
  public String getImageFilename()
  { return getCounterFile()+getFacing(); }

  protected void loadBaseImage()
  {
    String fileName=getCounterFile();
    String imagePattern=null;
    if (fileName==null) return;

    // The base image is cached per piece, so the library and holder are consulted only once.
    if (baseImage!=null) return;
    // Cuts the name at '#', so "x.gif#2" becomes "x.gif". The cut name is the holder key, while
    // the full counter file is what is checked and loaded from the library.
    if (fileName.indexOf("#")>=0)
      fileName=fileName.substring(0, fileName.indexOf("#"));
    String gameId=null;
    // With no plugin attached, the library lookup uses the "FC" id.
    if (getGamePlugin()==null) gameId="FC";
    else gameId=getGamePlugin().getPluginId();

    if (Util.existsInLibrary(gameId, getCounterFile())) {
      try {
        baseImage=getImageHolder().getImage(fileName);
        // The holder is checked first, and a freshly loaded image is added to it so that other
        // pieces with the same file share it.
        if (baseImage==null) {
          baseImage=Util.loadLibraryImage(gameId, getCounterFile()).getImage();
          getImageHolder().addImage(baseImage, fileName);
        }
      }
      catch (Throwable e) { e.printStackTrace(); }
    }
    // If the library load fails, FCPlugin's default counter is used, so a set counter file
    // normally ends with a base image.
    if (baseImage==null) baseImage=StarmadaGamePlugin.getDefaultShipCounterImage();
  }

  protected Image getCurrentImage()
  {
    loadBaseImage();
    if (baseImage!=null) {
      // For pattern "x.gif#" the registered name is built from "x.gifa"; the image is added only
      // if that name is not yet present.
      String imageFilename=getImageFilename(getImagePatternName().replace('#', 'a'));
      if (!getImageHolder().isImageAvailable(imageFilename))
        getImageHolder().addImage(baseImage, imageFilename);
    } else if (getCounterFile()==null && attribs instanceof FCGenericShipAttributes) {
      String pattern=((FCGenericShipAttributes)(Object)attribs).getGenerateImageName();
      if (pattern!=null && getGenericImage()!=null) {
        String ifn=getImageFilename(pattern+'a');
        if (!getImageHolder().isImageAvailable(ifn))
          getImageHolder().addImage(getGenericImage(), ifn);
      }
    }
    return super.getCurrentImage();
  }
}
