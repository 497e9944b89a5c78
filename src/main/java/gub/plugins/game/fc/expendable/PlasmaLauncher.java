/*
 * Holds one plasma launcher's state: its box type and designator from ExpendableBox, the torpedo
 * it is loaded with, and a total and remaining count of ppts. The choices it can be loaded with
 * are built lazily from the box definition. The definition's size picks which real plasma
 * constants are added. launch spends a ppt for pseudo plasmas and clears the load when it matches
 * the launched type.
 */
package gub.plugins.game.fc.expendable;

import java.util.Vector;

/**
 * We store all of the info about a single plasma launcher here.
 */
public class PlasmaLauncher extends ExpendableBox {


  static final long serialVersionUID = 2840111211420634026L;

  /** "Standard". */
  public static final String STANDARD = "Standard";
  /** "Pseudo".<p>
    * Marks pseudo plasmas.
    */
  public static final String PSEUDO = "Pseudo";
  /** "Envelope". */
  public static final String ENVELOPED = "Envelope";
  public static final String PLASMA_F = "Plasma-F";
  public static final String ROLLING_DELAY = "Rolling Delay";
  public static final int PLASMA_G_SIZE = 20;
  public static final int PLASMA_F_CONTAINER_SIZE = 20;
  public static final int PLASMA_G_CONTAINER_SIZE = 25;
  public static final int ROLLING_DELAY_CONTAINER_SIZE = 1;

  /** The thing that this box launches. */
  ExpendableTypeDef loaded;


  /**
   * total and numLeft count ppts. The launcher table model shows total minus numLeft as used.
   */
  int total;
  int numLeft;

  /**
   * Create a plasma launcher.
   */
  public PlasmaLauncher(int launcherId, String boxType, int total, int numLeft) {
    super(launcherId, boxType);
    this.total = total;
    this.numLeft = numLeft;
  }

  public String getDesignator() {
    return designator;
  }
  public int getTotalPpts() {
    return total;
  }
  public int getNumPptsLeft() {
    return numLeft;
  }
  public void setNumPptsLeft(int left) {
    numLeft = left;
  }

  /** Launch the weapon.<p>
    * A pseudo plasma uses up one ppt, and the launcher is
    * unloaded if it was loaded with the launched type.
    */
  public void launch(ExpendableTypeDef type) {
    if(type == null) {
      return;
    }
    // A type counts as pseudo when its getType() string contains "Pseudo". A pseudo launch never
    // takes numLeft below zero.
    if(type.getType().indexOf(PSEUDO) >= 0) {
       if(numLeft > 0) {
         numLeft--;
       }
    }
    if(loaded != null) {
      // Comparison goes through ExpendableTypeDef.equals, so an equal but distinct object also
      // unloads the launcher.
      if(loaded.equals(type)) {
        loaded = null;
      }
    }
  }


  /** What this launcher is loaded with.<p>
    * Might return null.
    * @see #getLoadedWithExpendable
    */
  public ExpendableTypeDef getLoadedWith() {
    return loaded;
  }
  /** What this launcher has been loaded with.<p>
    * Might return null.
    */
  public ExpendableTypeDef getLoadedWithExpendable() {
    return loaded;
  }
  public void setLoadedWith(ExpendableTypeDef amd) {
    loaded = amd;
  }

  /** Holds the loaded plasma, if any. If not loaded, or the
    * box definition is unknown, then this vector will be empty.
    */
  public Vector getAvailableToLaunch() {
    Vector available = new Vector();
    // Returns an empty vector unless the box definition and its expendable type both resolve. Only
    // then is the current load, if any, added.
    ExpendableBoxDef box = ExpendableBoxDef.getDefinition(getBoxType());
    if(box == null) {
      return available;
    }
    if(ExpendableType.getType(box.getExpendableType()) == null) {
      return available;
    }
    if(loaded != null) {
      available.addElement(loaded);
    }
    return available;
  }


  public Vector getAmmo() {
    // Called for its side effect: the ammo list is built before the inherited list is returned.
    getNumOfExpendables();
    return super.getAmmo();
  }
  public int getNumOfExpendables() {
    // The list is built only when the inherited count is zero. If buildAmmoList adds nothing, that
    // check repeats on every call.
    if(super.getNumOfExpendables() > 0) {
      return super.getNumOfExpendables();
    }
    buildAmmoList();
    return super.getNumOfExpendables();
  }

  public int getLauncherSize() {
    ExpendableBoxDef box = ExpendableBoxDef.getDefinition(getBoxType());
    if(box == null) {
      return -1;
    }
    // Returns -1 when the box type has no definition. Otherwise the float size is cast to int,
    // which drops any fraction.
    return (int)box.getSize();
  }
  protected void buildAmmoList() {
    ExpendableBoxDef box = ExpendableBoxDef.getDefinition(getBoxType());
    if(box == null) {
      System.err.println("Plasma: def = null, boxType = " + getBoxType());
      return;
    }
    ExpendableType type = ExpendableType.getType(box.getExpendableType());
    if(type == null) {
      System.err.println("Plasma: type = null, expType = " + box.getExpendableType());
      return;
    }

    // Each size threshold admits that torpedo and every smaller standard one. A box at least the R
    // size gets R, S and F. One at least the S size but below R gets S and F. The D torpedo is
    // added only to boxes too small for F. A box below D gets nothing.
    if(box.getSize() >= Plasma.rTorp.getSize())  {
      addExpendable(Plasma.rTorp);
      addExpendable(Plasma.sTorp);
      addExpendable(Plasma.fTorp);
    }
    else if(box.getSize() >= Plasma.sTorp.getSize())  {
      addExpendable(Plasma.sTorp);
      addExpendable(Plasma.fTorp);
    }
    else if(box.getSize() >= Plasma.fTorp.getSize())  {
      addExpendable(Plasma.fTorp);
    }
    else if(box.getSize() >= Plasma.dTorp.getSize())  {
      addExpendable(Plasma.dTorp);
    }
  }
}
