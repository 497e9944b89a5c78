/*
 * Holds the expendables loaded in one box as a list of definitions in slot order, together with
 * its box type and designator. The box type selects the box definition that supplies the label
 * suffix and, through its expendable type, the container sizes that getTotalSizeUsed adds up.
 * launch and removeExpendable take entries out, and Compare sorts boxes by designator.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import gub.plugins.game.sfb.SSD;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class ExpendableBox implements Serializable {
    /**
     * Kept fixed so that boxes already serialized stay readable.
     */
    static final long serialVersionUID= -7824992012003594898L;
    int boxType;
    String designator;
    Vector ammo = new Vector();
    /**
     * Not serialized, so getLabel rebuilds it after a box is read back.
     */
    transient String label;
    static Compare comparator= new Compare();

    public static Compare getComparator() {
	return comparator;
    }
    public ExpendableBox(int boxType, String designator) {
	this.boxType = boxType;
	this.designator = designator;
    }
    public int getBoxType() {
	return boxType;
    }
    public String getDesignator() {
	return designator;
    }
    public String getLabel() {
	// Built once and cached; a null designator gives null on every call.
	if (label == null && designator != null) {
	    SSD.BoxDefinition bd = SSD.getBoxDefinition(boxType);
	    if (bd != null && bd.getExpendableDesignator() != null) {
		 label = designator + " ("+bd.getExpendableDesignator() + ")";
	    }else label = designator;
	}
	return label;
    }
    /**
     * Add ammo to this box
     */
    public void addExpendable(ExpendableTypeDef dute) {
	ammo.addElement(dute);
    }
    /**
     * Get ammo
     */
    public ExpendableTypeDef getExpendable(int nSlot) {
	return (ExpendableTypeDef)ammo.elementAt(nSlot);
    }   
    /**
     * Set ammo
     */
    public void setExpendable(int nSlot, ExpendableTypeDef dute) {
	ammo.setElementAt(dute, nSlot);
    }    
    /**
     * Returns the total size used by this box
     */
    public float getTotalSizeUsed() {
	float f = 0;
	ExpendableBoxDef bdef = ExpendableBoxDef.getDefinition(getBoxType());
	// A box type with no definition counts as 0. Null slots and unknown container types add
	// nothing, so sizes 1, 1 and 0.5 give 2.5.
	if (bdef == null) return 0;
	ExpendableType dt = ExpendableType.getType(bdef.getExpendableType());
	for(int i = 0; i < getNumOfExpendables(); i++) {
	    ExpendableTypeDef dute = getExpendable(i);
	    if (dute == null) continue;
	    ContainerType ct = dt.getContainerType(dute.getContainerType());
	    if (ct != null) f += ct.getSize();
	}
	return f;
    }
    /**
     * Removes one matching ammo from this box.
     */
    public void launch(ExpendableTypeDef dute) {
	// Removes only the first entry equal to the given definition; with no match the box is
	// unchanged.
	if (dute == null) return;
	for(int i= 0; i < ammo.size(); i++) {
	    if (dute.equals(ammo.elementAt(i))) {
		removeExpendable(i);
		break;
	    }
	}
    }
    public Vector getAvailableToLaunch() {
	// With zero or one entry the internal vector itself is returned. Otherwise a new vector holds
	// the distinct entries in first-appearance order, so [A, B, A, C] gives [A, B, C].
	if (ammo.size() <= 1) return ammo;
	Vector v = new Vector();
	v.addElement(ammo.elementAt(0));
	for(int i= 1; i < ammo.size(); i++) {
	    int j = 0;
	    for(j = 0; j < v.size(); j++) {
		if (v.elementAt(j).equals(ammo.elementAt(i))) break;
	    }
	    if (j >= v.size()) {
		//unique, add element
		v.addElement(ammo.elementAt(i));
	    }
	}
	return v;
    }
    /**
     * Get all ammo
     */
    public Vector getAmmo() {
	return ammo;
    }
    /**
     * Number of Ammo
     */
    public int getNumOfExpendables() {
	return ammo.size();
    }
    /**
     * removes Ammo
     */
    public void removeExpendable(int i) {
	ammo.removeElementAt(i);
    }
    /**
     * comparator
     */
     public static class Compare implements SortUtil.Compare {
	 public int compare(Object o1, Object o2) {
	     // Null boxes sort after all others, and designators are compared with String.compareTo.
	     if (o1 == o2) return 0;
	     if (o1 == null && o2 != null) return 1;
	     if (o1 != null && o2 == null) return -1;
	     ExpendableBox b1 = (ExpendableBox)o1;
	     ExpendableBox b2 = (ExpendableBox)o2;
	     return b1.getDesignator().compareTo(b2.getDesignator());
	 }
     }
}
