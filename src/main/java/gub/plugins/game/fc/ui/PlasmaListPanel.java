/*
 * List panel of seeking weapons cut down to plasma. matchesListFilter keeps only
 * FCSeekingWeaponGamePiece instances whose seeking weapon type is Plasma. getTopImage supplies the
 * plasma icon; if loading fails, it prints the stack trace and returns null.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;

import javax.swing.ImageIcon;

public class PlasmaListPanel extends SeekingWeaponsPanel {
  public PlasmaListPanel(GameController controller) {
    super(controller);
  }
  protected boolean matchesListFilter(GamePiece gamePiece) {
    if (!(gamePiece instanceof FCSeekingWeaponGamePiece)) return false;
    FCSeekingWeaponGamePiece gp = (FCSeekingWeaponGamePiece) gamePiece;
    String swType = gp.getSeekingWeaponType();
    if ("Plasma".equals(swType)) return true;
    return false;
  }
  protected ImageIcon getTopImage() {
    try {
      return Util.loadImage("data/fc/Plasma.gif", true);          
    } catch (Throwable e1) {
      e1.printStackTrace();
    }
    return null;		
  }  
}
