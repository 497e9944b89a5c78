/*
 * Seeking-weapon list panels show these piece attributes as columns; every subclass returns them
 * from getAttributesList.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;

public abstract class SeekingWeaponsPanel extends UnitTypePanel {
  public static String[] columns = {"Label", "full_location", "target", "impulse_launched", "damage_taken"};    
  public SeekingWeaponsPanel(GameController controller) {
    super(controller);
  }
  protected String[] getAttributesList() {
    return columns;
  }
}
