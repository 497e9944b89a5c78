/*
 * Holds the board setup a game supplies: board size, whether the map is fixed, the map itself and
 * the kinds of dice used. Subclasses fill these through the protected setters, and other code
 * reads them through the public getters.
 */
package gub.gd;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

public abstract class GameDefinition {
  private BoardLocation boardSize;
  private boolean fixedMap;
  private Map boardMap;
  private KindOfDice[] dice;


  public GameDefinition() {
  }

  public boolean isFixedMap () {
    return fixedMap;
  }

  protected void setFixedMap (boolean fixed) {
    fixedMap = fixed;
  }

  protected void setMap (Map m) {
     boardMap = m;
  }

  public Map getMap () {
    return boardMap;
  }

  protected void setBoardSize (BoardLocation size) {
    boardSize = size;
  }

  public BoardLocation getBoardSize () {
    return boardSize;
  }

  public KindOfDice[] getDiceList () {
    return dice;
  }

  protected void setDiceList (KindOfDice[] dieList) {
     dice = dieList;
  }

}
