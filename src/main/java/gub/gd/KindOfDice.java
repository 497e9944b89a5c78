/*
 * Immutable pair describing a roll: how many dice, and how many sides each die has.
 */
package gub.gd;

public class KindOfDice {
  private int numOfDice;
  private int numOfSides;

  public KindOfDice (int dice, int sides) {
    numOfDice = dice;
    numOfSides = sides;
  }

  public int getNumOfDice () {
    return numOfDice;
  }

  public int getNumOfSides() {
    return numOfSides;
  }


}
