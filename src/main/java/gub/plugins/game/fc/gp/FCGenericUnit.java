/*
 * A generic fc unit (ship, shuttle, seeking weapon or marker) whose counter image is a library
 * file chosen when the unit is added.
 */
package gub.plugins.game.fc.gp;

public interface FCGenericUnit {
  public void setCounterFile(String fileName);
}
