/*
 * Defines three drag-and-drop data flavors for game pieces, each built from a class name loaded
 * through Util.loadClass.
 */
package gub;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;

/**
 * Any flavors we may have
 */

public class GUBFlavors implements Serializable {

  static final long serialVersionUID = -6215135064867205618L;

  public static final DataFlavor gamePieceFlavor = createFlavor("gub.gp.GamePiece", "Game Piece for GUB");
  public static final DataFlavor gamePieceStringFlavor = createFlavor("java.lang.String",
      "Game Piece for GUB in String format");
  public static final DataFlavor gamePieceIntegerFlavor = createFlavor("java.lang.Integer",
      "Game Piece for GUB in Integer ID format");

  /**
   * If loading fails, the error is printed and the flavor is built with a null class.
   */
  private static DataFlavor createFlavor(String classRep, String humanName) {

    Class cls;
    try {
      cls = Util.loadClass(classRep);
    } catch (Exception e) {
      System.err.println(e);
      cls = null;
    }
    return new DataFlavor(cls, humanName);

  } // createFlavor()

} // class GUBFlavors
