/*
 * Records what occupies one shuttle bay box: its bay number and box type, the kind of unit, its
 * mission, the unit id and whether it is dead. The first constructor derives kind from the box
 * type. The second sets kind and mission and leaves bay at 0 and box type null.
 */
package gub.plugins.game.fc.expendable;

import java.io.Serializable;

public class ShuttleBoxAssignment implements Serializable {
  static final long serialVersionUID = 4184934217769221775L;

  int bay;
  String boxType;

  /** The kind of unit that is contained in the box.<p>
    * "Fighter" for a fighter box, otherwise "Admin" unless set.
    */
  String kind = "Admin";
  /**
   * reset puts mission back to this default.
   */
  String mission = "Manned";
  String unitId;
  boolean dead;

  public ShuttleBoxAssignment(int bay, String boxType) {
    this.bay = bay;
    this.boxType = boxType;
    // Only the exact box type "Fighter" changes the kind. Other types keep "Admin".
    if("Fighter".equals(boxType)) {
      kind = "Fighter";
    }
  }
  public ShuttleBoxAssignment(String kind, String mission) {
    this.kind = kind;
    this.mission = mission;
  }

  /**
   * Clears the per-use state but keeps bay, box type and kind.
   */
  public void reset() {
    this.mission = "Manned";
    unitId = null;
    dead = false;
  }

  public int getBay() {
    return bay;
  }
  public String getBoxType() {
    return boxType;
  }

  public String getKind() {
    return kind;
  }
  public void setKind(String kind) {
    this.kind = kind;
  }

  public String getMission() {
    return mission;
  }
  public void setMission(String mission) {
    this.mission = mission;
  }
  public boolean isDead() {
    return dead;
  }
  public void setDeadFlag(boolean state) {
    this.dead = state;
  }
  public String getUnitId() {
    return unitId;
  }
  public void setUnitId(String unitId) {
    this.unitId = unitId;
  }
}
