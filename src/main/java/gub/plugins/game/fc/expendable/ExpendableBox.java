/*
 * Serializable holder for one box, identified by an int box type and a designator, that keeps an
 * ordered Vector of ExpendableTypeDef entries. Capacity figures come from the ExpendableBoxDef
 * registered for the box type, and the display label also draws on SSD's box definition. Entries
 * are matched by ExpendableTypeDef.equals, so launch and getAvailableToLaunch treat content-equal
 * definitions as the same item.
 */
package gub.plugins.game.fc.expendable;

import gub.plugins.game.fc.SSD;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class ExpendableBox implements Serializable {
	static final long serialVersionUID = -7824992012003594890L;
	int boxType;
	String designator;
	Vector ammo = new Vector();
	/**
	 * Transient, so it is null after deserialization and is rebuilt on the next getLabel call.
	 */
	transient String label;  
	static Compare comparator = new Compare();
	
	public static Compare getComparator() { return comparator; }
	
	public ExpendableBox(int boxType,String des) {
		this.boxType = boxType;
		designator = des;
	}
	public int getBoxType() {
		return boxType;
	}
	public String getDesignator() {
		return designator;
	}
	public String getLabel() {
		// The label is built once and cached; with designator "A" and a box-definition designator
		// "B" it becomes "A (B)", otherwise just "A". A null designator leaves it null, so the
		// lookup is retried on every call.
		if (label == null) {
			if (designator == null) {
				// leave null
			} else {
			  SSD.BoxDefinition bd = SSD.getBoxDefinition(boxType);
			  if (bd == null || bd.getExpendableDesignator() == null) {
			  	label = designator;
			  } else {
			  	label = designator + " (" + bd.getExpendableDesignator() + ")";
			  }
		  }
		}
		return label;
	}
	public void addExpendable(ExpendableTypeDef exp) {
		ammo.addElement(exp);
	}
	
	public ExpendableTypeDef getExpendable(int x) {
		return (ExpendableTypeDef) ammo.elementAt(x);
	}
	
	public void setExpendable(int x,ExpendableTypeDef exp) {
		ammo.setElementAt(exp,x);
	}
	
	public float getSize() {
  	ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
  	// Fails when loadExpendable has not registered this box type, unlike getTotalSizeUsed, which
  	// returns 0 in that case.
  	if (def == null) throw new IllegalStateException("Expendable Box Definition not defined");
  	return def.getSize();
	}
	
	public float getTotalSizeUsed() {
		float total = 0f;
  	ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
  	if (def == null) return 0f;
  	ExpendableType type = ExpendableType.getType(def.getExpendableType());
  	for (int x = 0; x < getNumOfExpendables(); x++) {
  		ExpendableTypeDef container = getExpendable(x);
  		// Null slots add nothing; the sum is the sizes of the stored definitions, for example 1 +
  		// 0.5 = 1.5.
  		if (container != null) {
  			total += container.getSize();
  		}
  	}
  	return total;
	}
	
	public void launch(ExpendableTypeDef def) {
		if (def == null) return;
		for (int i = 0; i < ammo.size(); i++) {
			// Removes only the first content-equal entry per call; if none matches, the box is
			// unchanged.
			if (def.equals(ammo.elementAt(i))) {
				removeExpendable(i);
				break;
			}
		}
	}
	
	public Vector getAvailableToLaunch() {
		// With 0 or 1 entries this returns the box's own vector, not a copy; otherwise it returns
		// a new vector of distinct entries in first-seen order, for example [A, B, A] gives [A,
		// B].
		if (ammo.size() <= 1) return ammo; // size 0 or 1
		Vector v = new Vector();
		v.addElement(ammo.elementAt(0)); // at least 1 item
		for (int i = 1; i < ammo.size(); i++) {
			int j = 0;
			for (j = 0; j < v.size(); j++) {
				if (v.elementAt(j).equals(ammo.elementAt(i))) {
					// found it!
					break;
				}
			}
			// j equals v.size() only when the inner loop ran to the end without a match.
			if (j >= v.size()) {
			  // not found, add it
			  v.addElement(ammo.elementAt(i));
			}
		}
		return v;
	}
	
	public Vector getAmmo() {
		return ammo;
	}

	public int getNumOfExpendables() {
	  return ammo.size();
	}
		
	public void removeExpendable(int row) {
		System.out.println("removeExpendable");
		ammo.removeElementAt(row);
	}

	public static class Compare implements SortUtil.Compare {
		public int compare(Object arg0, Object arg1) {
			ExpendableBox box1 = null;
			ExpendableBox box2 = null;
			
			if (arg0 == arg1) return 0;
			// Null boxes order after non-null ones; two non-null boxes order by designator.
			if (arg0 == null && arg1 != null) return 1;
			if (arg0 != null && arg1 == null) return -1;
			box1 = (ExpendableBox) arg0;
			box2 = (ExpendableBox) arg1;
			return box1.getDesignator().compareTo(box2.getDesignator());
		}
		
	}
}
