/*
 * Fleet counter pieces choose their counter image from a file-name pattern and describe themselves
 * in chat using totals for their whole stack. getBaseFileNameFromPattern tries a piece-specific
 * name, then a generic name, then the plugin's default counter, and stores the result in
 * baseImage. loadFleetImage looks up each name in the image holder first, then in the plugin
 * library, then in the plugin's images directory. getChatLineID builds an FNEPiecesSummary from
 * every piece in the stack.
 */
package gub.plugins.game.fne.gp;

import gub.GUB;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fne.FNEGamePlugin;

import java.awt.Image;
import java.io.File;
import java.util.Vector;

public class FleetGamePiece extends UnitGamePiece {
  public FleetGamePiece(String race, String label) {
    super(race, label);
  }

  public FleetGamePiece(GamePieceAttributes gpa) {
    super(gpa);
  }  

  public FleetGamePiece() {
    super();
  }

  /**
   * Returns a file name based on the pattern given by fileNamePattern. First,
   * the gp attributes are queried for a pattern replacement String. Then if no
   * image is found for the result, an image based on the pattern with the
   * pattern token replaced with the empty string is tried. If that fails too,
   * the default counter image is used.
   *
   * @param fileNamePattern
   * @return The name of the file last tried.
   */
  protected String getBaseFileNameFromPattern(String fileNamePattern) {
    String infoPrefix = "STB:IMAGE:getBaseFileNameFromPattern:Counter " + getRace() + "/" + getDesignator() + ":";
    Image partialImage = null;
    String fileToTry = null;
    // Example: with the replacement string "front", the pattern "fleet#.gif" and the pattern
    // "fleet.gif" both become "fleetfront.gif". replaceFirst takes a regular expression, so the
    // dot in ".gif" matches any character.
    // Try to find the file that uses any front pattern that might have been specified.
    if (fileNamePattern.indexOf("#") < 0) {
      // If given path did not contain a "#" char, insert the pattern replacement string before the ".gif" extension.
      fileToTry = fileNamePattern.replaceFirst(".gif", ((UnitGamePieceAttributes) attribs).getPatternReplacementString() + ".gif");
    } else {
      fileToTry = fileNamePattern.replaceFirst("#", ((UnitGamePieceAttributes) attribs).getPatternReplacementString());
    }
    
    // Any failure while loading, not only a missing file, falls through to the next candidate.
    try {
      System.out.println(infoPrefix + " trying specific piece, fileToTry=" + fileToTry);
      partialImage = loadFleetImage(fileToTry);
    } catch (Throwable t) {
      partialImage = null;
    }
    if (partialImage == null) {
      // If no specific image was found, try one with only the token char in it, replacing it with the empty string.
      fileToTry = fileNamePattern.replaceFirst("#", "");
      // When the pattern has no "#", this generic name is the pattern itself, for example
      // "fleet.gif".
      try {
        System.out.println(infoPrefix + " trying generic piece, fileToTry=" + fileToTry);
        partialImage = loadFleetImage(fileToTry);
      } catch (Throwable t) {
        partialImage = null;
      }
    }
    if (partialImage == null) {
      partialImage = FNEGamePlugin.getDefaultCounterImage();
    }
    // Set on every path, so the piece always has an image after this call. The returned name is
    // the last one tried, even when the default image was used.
    baseImage = partialImage;
    return fileToTry;
  }

  /**
   * Returns null rather than throwing when no source yields an image. The cache lookup uses the
   * bare file name, and f is only used for logging. The images directory is tried only when
   * Util.existsInLibrary reports the file absent from the library.
   */
  private Image loadFleetImage(String fileName) {
    String infoPrefix = "STB:IMAGE:loadFleetImage:Counter " + getRace() + "/" + getDesignator() + ":";
    File f = null;
    Image callerImage = null;
    String resPath = null;
    resPath = Util.getFullPath(GUB.getLibraryDir(getGamePlugin().getPluginId()), fileName, false);
    f = new File(resPath);
    callerImage = getImageHolder().getImage(fileName);
    
    if (callerImage == null) {
      System.out.println(infoPrefix + "File = " + f.getPath());
      if (Util.existsInLibrary(getGamePlugin().getPluginId(), fileName)) {
        try {
          callerImage = Util.loadLibraryImage(getGamePlugin().getPluginId(), fileName).getImage();
        } catch (Throwable t) {
          t.printStackTrace();
          callerImage = null;
        }
      } else {
        try {
          resPath = Util.getFullPath(getGamePlugin().getPluginDir() + "/images", fileName, true);
          System.out.println(infoPrefix + "resPath=" + resPath);
          callerImage = Util.loadImage(resPath, true).getImage();
        } catch (Throwable t) {
          callerImage = null;
        }
      }
    }
    return callerImage;
  }

  /**
   * Covers the ids from getAllStackPieceIds(false); each is looked up through the game controller
   * and must be a UnitGamePiece. Example output: "<race> <label> consisting of 6 Ships, 20 AF,12.0
   * ftrs". Fighters are a double, so they print with a decimal.
   */
  public String getChatLineID() {
    Vector stackPieceIds = getAllStackPieceIds(false);
    FNEPiecesSummary summaryOfAllFleetPcs = new FNEPiecesSummary();
    for (int i=0; i<stackPieceIds.size(); i++) {
      summaryOfAllFleetPcs.addShip((UnitGamePiece) (getGameController().getGamePiece((String) stackPieceIds.elementAt(i))));
    }

    StringBuffer chatBuffer = new StringBuffer();
    
    chatBuffer.append(getRace() + " " + getLabel());
    
    // Show values from summary to wit:
    // number of ships
    // total AF
    // total Fighters
    chatBuffer.append(" consisting of ");
    chatBuffer.append(summaryOfAllFleetPcs.getShipEquivalents() + " Ships, ");
    chatBuffer.append(summaryOfAllFleetPcs.getAttack() + " AF,");
    chatBuffer.append(summaryOfAllFleetPcs.getFighters() + " ftrs");
    return chatBuffer.toString();
  }


}
