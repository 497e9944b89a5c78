/*
 * Keeps running combat totals for a set of unit pieces so summaries can be read without
 * rescanning. addShip and removeShip adjust the totals as pieces join or leave the pieces vector.
 * refresh rebuilds them from the current values of every held piece. Resupply counts are not
 * cached: their getters walk the pieces each time. getSummaryText and getShipEquivalents combine
 * the totals into a compact strength string and a ship-equivalent count.
 */
package gub.plugins.game.fne.gp;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Accumulates summary information for multiple pieces.
 */
public class FNEPiecesSummary {
  /**
   * Holds every piece added and not yet removed; removeShip, refresh, recalcCommandRating and the
   * resupply getters all read from it.
   */
  Vector pieces;
  /**
   * The short totals wrap past 32767, because compound assignment narrows each sum to short
   * without a check.
   */
  short totAttack = 0;
  short totDefense = 0;
  double totFighters = 0.0;
  /**
   * removeShip never deletes entries, so a type can stay here with a count of zero. Readers must
   * skip counts that are not positive.
   */
  HashMap heavyFighterMap = new HashMap(); // Key=type as char, value = Integer
  short totPFs = 0;
  /**
   * Adding a piece can only raise this value, so after a removal the remaining pieces have to be
   * rescanned.
   */
  short maxCommandRating = 0;
  short numFastShips = 0;
  short numNormalXShips = 0;
  short numCrippledXShips = 0;
  short numNormalSEs = 0;
  short numCrippledSEs = 0;
  short numScouts = 0;
  short totEW = 0;
  short totDrones = 0;

  public FNEPiecesSummary() {
    pieces = new Vector();
  }

  public FNEPiecesSummary(UnitGamePiece uShip) {
    pieces = new Vector();
    addShip(uShip);
  }

  /**
   * Every element must be a UnitGamePiece; any other element causes a ClassCastException.
   */
  public FNEPiecesSummary(Vector ships) {
    pieces = new Vector();
    Enumeration se = ships.elements();
    while (se.hasMoreElements()) {
      addShip((UnitGamePiece) se.nextElement());
    }
  }

  public void addShips(Vector ships) {
    Enumeration se = ships.elements();
    while (se.hasMoreElements()) {
      addShip((UnitGamePiece) se.nextElement());
    }
  }

  /**
   * Duplicates are not rejected: adding the same piece twice counts it twice, and each removeShip
   * call undoes one copy.
   */
  public void addShip(UnitGamePiece u) {
    pieces.addElement(u);
    incrementShipTotals(u);
  }

  public void removeShips(Vector ships) {
    Enumeration se = ships.elements();
    while (se.hasMoreElements()) {
      removeShip((UnitGamePiece) se.nextElement());
    }
  }

  public void removeShip(UnitGamePiece u) {
    // A piece that is not held is ignored, so totals never drop for something that was never
    // counted. Vector.removeElement removes only the first matching entry.
    if (!pieces.removeElement(u)) {
      return;
    }
    totAttack -= u.getAttack();
    totDefense -= u.getDefense();
    totFighters -= u.getFighters();
    // The heavy-fighter count is reduced only if the type already has an entry, and the entry is
    // kept even when it reaches zero.
    if (u.getHeavyFighters() > 0) {
      Character fighterType = new Character(((UnitGamePieceAttributes) u.getAttributeObject()).getHeavyFighterType());
      if (heavyFighterMap.containsKey(fighterType)) {
        int heavyFighters = ((Integer) heavyFighterMap.get(fighterType)).intValue();
        heavyFighterMap.put(fighterType, heavyFighters - u.getHeavyFighters());
      }
    }
    totPFs -= u.getNumOfPFs();
    numFastShips -= u.isFast() ? 1 : 0;
    numScouts -= u.isScout() ? 1 : 0;
    totEW -= u.getEWFactors();
    totDrones -= u.getDroneFactors();
    numNormalXShips -= (u.isXShip() && u.getStatus().equals("Normal")) ? 1 : 0;
    numCrippledXShips -= (u.isXShip() && u.getStatus().equals("Crippled")) ? 1 : 0;
    // The removed piece may have set the maximum, and subtraction cannot undo a maximum, so the
    // remaining pieces are rescanned. A removed piece with a lower rating leaves the maximum
    // untouched.
    if (u.getCommandRating() >= maxCommandRating) {
      recalcCommandRating();
    }
    // Values are read from the piece as it is now. If a held piece changed after it was added,
    // refresh is the way to rebuild the totals from scratch.
    if (u.getStatus().equals("Normal")) {
      System.out.println("STBTMP:Decrementing shipEquivalents:" + u.getDesignator() + "," + u.getNormalShipEquivalents());
      numNormalSEs -= u.getNormalShipEquivalents();
    }
    if (u.getStatus().equals("Crippled")) {
      numCrippledSEs -= u.getNormalShipEquivalents();
    }
  }

  /**
   * Clears the totals that incrementShipTotals feeds, then adds each held piece back in order.
   */
  public void refresh() {
    maxCommandRating = 0;
    totAttack = 0;
    totDefense = 0;
    totFighters = 0.0;
    heavyFighterMap.clear();
    totPFs = 0;
    numFastShips = 0;
    numScouts = 0;
    totEW = 0;
    totDrones = 0;
    numNormalSEs = 0;
    numCrippledSEs = 0;
    numNormalXShips = 0;
    numCrippledXShips = 0;
    Enumeration se = pieces.elements();
    while (se.hasMoreElements()) {
      incrementShipTotals((UnitGamePiece) se.nextElement());
    }
  }

  /**
   * The format is ship equivalents, a colon, attack, then heavy fighters and fighters in
   * parentheses, then optional resupply in brackets and PFs in braces. Example: 6 ship
   * equivalents, attack 20, four type-H heavy fighters, 12.0 fighters, no resupply and 5 PFs give
   * "6:20(4H12.0){PF=5}".
   */
  public String getSummaryText() {
    StringBuffer summaryText = new StringBuffer();
    summaryText.append(getShipEquivalents() + ":" + getAttack() + "(");
    Iterator hfIter = getHeavyFighterTypes();
    while (hfIter.hasNext()) {
      char fighterType = ((Character) hfIter.next()).charValue();
      int fighters = getHeavyFighters(fighterType);
      if (fighters > 0) {
        summaryText.append("" + fighters + fighterType);
      }
    }
    summaryText.append(getFighters() + ")");
    short resupplyFighters = getResupplyFighters();
    // The bracket appears when either kind of resupply exists. Inside it, only heavy-fighter types
    // already present in heavyFighterMap are listed.
    if (resupplyFighters > 0 || getResupplyHeavyFighters() > 0) {
      summaryText.append("[");
      hfIter = getHeavyFighterTypes();
      while (hfIter.hasNext()) {
        char fighterType = ((Character) hfIter.next()).charValue();
        short fighters = getResupplyHeavyFighters(fighterType);
        if (fighters > 0) {
          summaryText.append("" + fighters + fighterType);
        }
      }
      if (resupplyFighters > 0) {
        summaryText.append("" + resupplyFighters);
      }
      summaryText.append("]");
    }
    short numPFs = getPFs();
    if (numPFs > 0) {
      summaryText.append("{PF=" + numPFs + "}");
    }
    return summaryText.toString();
  }

  public short getAttack() {
    return totAttack;
  }

  public short getDefense() {
    return totDefense;
  }

  public short getMaxCommandRating() {
    return maxCommandRating;
  }

  public double getFighters() {
    return totFighters;
  }

  /**
   * Zero entries left behind by removeShip add nothing to the sum.
   */
  public int getTotalHeavyFighters() {
    int totalHeavyFighters = 0;
    Iterator fighterTypes = getHeavyFighterTypes();
    while (fighterTypes.hasNext()) {
      char fighterTypeChar = ((Character) fighterTypes.next()).charValue();
      totalHeavyFighters += getHeavyFighters(fighterTypeChar);
    }
    return totalHeavyFighters;
  }

  public int getHeavyFighters(char c) {
    if (heavyFighterMap.containsKey(new Character(c))) {
      return ((Integer) heavyFighterMap.get(new Character(c))).intValue();
    }
    return 0;
  }

  public Iterator getHeavyFighterTypes() {
    return heavyFighterMap.keySet().iterator();
  }

  public short getPFs() {
    return totPFs;
  }

  public short getEW() {
    return totEW;
  }

  public short getDrones() {
    return totDrones;
  }

  /**
   * Crippled ship equivalents count half, and every six fighters or six PFs count as one ship;
   * each part is truncated before adding. Example: 3 normal, 3 crippled, 13.0 fighters and 5 PFs
   * give 3 + 1 + 2 + 0 = 6.
   */
  public short getShipEquivalents() {
    return (short)(numNormalSEs + (short)(numCrippledSEs / 2) + (short)(totFighters / 6.0) + (short)(totPFs / 6));
  }

  public short getResupplyFighters() {
    short resupplyFighters = 0;
    Enumeration pe = pieces.elements();
    while (pe.hasMoreElements()) {
      UnitGamePiece u = (UnitGamePiece) pe.nextElement();
      resupplyFighters += u.getResupplyFighters();
    }
    return resupplyFighters;
  }

  public short getResupplyHeavyFighters() {
    short resupplyHeavyFighters = 0;
    Enumeration pe = pieces.elements();
    while (pe.hasMoreElements()) {
      UnitGamePiece u = (UnitGamePiece) pe.nextElement();
      resupplyHeavyFighters += u.getResupplyHeavyFighters();
    }
    return resupplyHeavyFighters;
  }

  /**
   * Matches each piece's heavy-fighter type from its attributes, so a type that no piece carries
   * yields 0.
   */
  public short getResupplyHeavyFighters(char type) {
    short resupplyHeavyFighters = 0;
    Enumeration pe = pieces.elements();
    while (pe.hasMoreElements()) {
      UnitGamePiece u = (UnitGamePiece) pe.nextElement();
      if (((UnitGamePieceAttributes) u.getAttributeObject()).getHeavyFighterType() == type) {
        resupplyHeavyFighters += u.getResupplyHeavyFighters();
      }
    }
    return resupplyHeavyFighters;
  }

  public short getNumScouts() {
    return numScouts;
  }

  /**
   * Shared by addShip and refresh. It only adds, so the caller decides whether the totals start
   * from zero.
   */
  protected void incrementShipTotals(UnitGamePiece u) {
    totAttack += u.getAttack();
    totDefense += u.getDefense();
    totFighters += u.getFighters();
    if (u.getHeavyFighters() > 0) {
      Character fighterType = new Character(((UnitGamePieceAttributes) u.getAttributeObject()).getHeavyFighterType());
      if (heavyFighterMap.containsKey(fighterType)) {
        int heavyFighters = ((Integer) heavyFighterMap.get(fighterType)).intValue();
        heavyFighterMap.put(fighterType, heavyFighters + u.getHeavyFighters());
      } else {
        heavyFighterMap.put(fighterType, u.getHeavyFighters());
      }
    }
    totPFs += u.getNumOfPFs();
    numFastShips += u.isFast() ? 1 : 0;
    numScouts += u.isScout() ? 1 : 0;
    totEW += u.getEWFactors();
    totDrones += u.getDroneFactors();
    numNormalXShips += (u.isXShip() && u.getStatus().equals("Normal")) ? 1 : 0;
    numCrippledXShips += (u.isXShip() && u.getStatus().equals("Crippled")) ? 1 : 0;
    if (u.getCommandRating() > maxCommandRating) {
      maxCommandRating = u.getCommandRating();
    }
    if (u.getStatus().equals("Normal")) {
      System.out.println("STBTMP:Accumulating shipEquivalents:" + u.getDesignator() + "," + u.getNormalShipEquivalents());
      numNormalSEs += u.getNormalShipEquivalents();
    }
    if (u.getStatus().equals("Crippled")) {
      numCrippledSEs += u.getNormalShipEquivalents();
    }
  }

  /**
   * Starts from 0, so an empty summary reports a maximum of 0.
   */
  private void recalcCommandRating() {
    maxCommandRating = 0;
    Enumeration pe = pieces.elements();
    while (pe.hasMoreElements()) {
      UnitGamePiece u = (UnitGamePiece) pe.nextElement();
      if (u.getCommandRating() >= maxCommandRating) {
        maxCommandRating = u.getCommandRating();
      }
    }
  }

}
