/*
 * An expendable box whose list of loadable types is built lazily on first use from its box
 * definition. buildAmmoList crosses every container that fits the box with every package type and
 * every speed.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import java.util.Vector;

public class OtherExpendable extends ExpendableBox {

  static final long serialVersionUID = 2840111211420634038L;

  public OtherExpendable(int boxType, String designator) {
    super(boxType, designator);
  }

  public String getDesignator() {
    return designator;
  }

  public Vector getAmmo() {
    // Called for its side effect: it builds the ammo list when empty before the superclass returns
    // it.
    getNumOfExpendables();
    return super.getAmmo();
  }

  public int getNumOfExpendables() {
    // The list is built only while empty; if the definition or type is missing it stays empty, and
    // the build is tried again on each call.
    if (super.getNumOfExpendables() > 0) {
      return super.getNumOfExpendables();
    }
    buildAmmoList();
    return super.getNumOfExpendables();
  }

  protected void buildAmmoList() {
    ExpendableType t;
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());

    if (def == null) {
      System.err.println("Other: def = null, boxType = " + getBoxType());
      return;
    }

    t = ExpendableType.getType(def.getExpendableType());
    if (t == null) {
      System.err.println("Other: type = null, expType = " + def.getExpendableType());
      return; // expendable type not found.
    }

    Vector speed = t.getSpeeds();
    Vector cont = t.getContainerTypes();
    Vector packages = t.getPackageTypes();
    Vector v;

    for (int i = 0; i < cont.size(); i++) {
      ContainerType c = (ContainerType)cont.elementAt(i);
      // Containers larger than the box are skipped; for example a box of size 2 skips a container
      // of size 3.
      if (c.getSize() > def.getSize()) {
        continue;
      }
      for (int i2 = 0; i2 < packages.size(); i2++) {
        PackageType p = (PackageType)packages.elementAt(i2);
        // Each package gets a one-element name vector that is shared by the definitions for all
        // its speeds.
        v = new Vector();
        v.addElement(p.getName());
        for (int i3 = 0; i3 < speed.size(); i3++) {
          SpeedType s = (SpeedType)speed.elementAt(i3);
          addExpendable(new ExpendableTypeDef(c.getName(), s.getName(), v));
        }
      }
    }
  }
}
