/*
 * Attributes for PDU pieces. A num_of_pdus attribute, starting at 1, multiplies most per-PDU
 * values inherited from the unit attributes and chooses the counter image suffix.
 */
package gub.plugins.game.fne.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class PDUGamePieceAttributes extends UnitGamePieceAttributes {

  static final long serialVersionUID = 3651250571398947530L;

  public PDUGamePieceAttributes(GamePiece gp) {
    super(gp);
  }

  protected void initAttributes() {
    super.initAttributes();
    setAttribute("num_of_pdus", new Integer(1));
  }

  public Vector getInfoColumns() {
    Vector vect = super.getInfoColumns();
    // Adds the PDU count as a column after the inherited ones.
    vect.addElement("num_of_pdus"); // number of PDUs
    return vect;
  }

  /**
   * Example: 3 PDUs give "3front" and one gives "front". A destroyed piece gives "dest" whatever
   * its count.
   */
  protected String getPatternReplacementString() {
    if ("Destroyed".equals(getStatus())) {
      return "dest";
    } else if (getNumberOfPDUs() == 1) {
      return "front";
    } else {
      return "" + getNumberOfPDUs() + "front";
    }
  }

  // Per-PDU values scaled by the number of PDUs

  public short getAttack() {
    // The short cast truncates products beyond the short range.
    return (short) (getNumberOfPDUs() * super.getAttack());
  }

  public short getDefense() {
    return (short) (getNumberOfPDUs() * super.getDefense());
  }

  public int getDamageResolvePossibility(String damageType) {
    return getNumberOfPDUs() * super.getDamageResolvePossibility(damageType);
  }
  
  public int getPFCapacity() {
    return getNumberOfPDUs() * super.getPFCapacity();
  }
    
  /**
   * Scaling stops at four PDUs. With 2 EW per PDU, 3 PDUs give 6, and 6 PDUs give 8.
   */
  public short getEWFactors() {
    short ewFactors = super.getEWFactors();
    if (getNumberOfPDUs() < 4) {
      return (short) (getNumberOfPDUs() * ewFactors);
    } else {
      return (short) (4 * ewFactors);
    }
  }
    
  public short getDroneFactors() {
    return (short) (getNumberOfPDUs() * super.getDroneFactors());
  }

  public float getFighterCapacity() {
    return getNumberOfPDUs() * super.getFighterCapacity();
  }

  public int getHeavyFighterCapacity() {
    return getNumberOfPDUs() * super.getHeavyFighterCapacity();
  }

  public int getResupplyFighterCapacity() {
    return getNumberOfPDUs() * super.getResupplyFighterCapacity();
  }

  public short getResupplyHeavyFighterCapacity() {
    return (short) (getNumberOfPDUs() * super.getResupplyHeavyFighterCapacity());
  }

  public int getNormalShipEquivalents() {
    return getNumberOfPDUs() * super.getNormalShipEquivalents();
  }

}
