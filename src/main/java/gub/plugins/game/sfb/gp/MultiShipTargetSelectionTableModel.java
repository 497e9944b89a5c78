/*
 * Provides the shared base of the Swing table models for launching from expendable boxes on
 * several ships, with rows kept in an ArrayList. Subclasses supply the columns, the allowed type
 * lists and the naming. addGamePiece turns each box into a MultiShipTargetSelection carrying its
 * damage and last-use state. autoSelect fills rows that have only one possible type, and the check
 * methods validate the ticked rows. getTargetSelection groups those rows by piece ID.
 * setTargetSelection writes such a grouping back by matching designators, and pieces are found
 * through the stored GameController.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public abstract class MultiShipTargetSelectionTableModel extends AbstractTableModel {
	
	public static final ExpendableTypeDef empty = new ExpendableTypeDef();
	
	ArrayList targetSelections = new ArrayList();
	int maxIndex = -1;
	String prevPrefix;
	int prevStartingWith;
	String prevPostfix;
	boolean prevIncludeDesignator;
	boolean prevIncludeShipName;
	GameController gc;

	public MultiShipTargetSelectionTableModel(GameController gc) {
		this.gc = gc;
	}
	
	public abstract void addGamePiece(SFBMovingGamePiece sfbmgp);
	public abstract int getTypeColumnNo();
	public abstract int getFacingColumnNo();
	public abstract int getTargetColumnNo();
	public abstract int getInstructionsColumnNo();
	public abstract Vector getExpendableTypeDefs(int row);
	public abstract void rename(String prefix, int startingWith, String postfix, boolean s1, boolean s2);
	
	/**
	 * Adds one row per expendable box, copying damage and last use from the piece's system box
	 * status when it has one; a null vector adds nothing.
	 */
	public void addGamePiece(Vector sbs, SFBMovingGamePiece sfbmgp) {
		if (sbs == null) 
			return;
		for (int i=0;i<sbs.size();i++) {
			ExpendableBox eb = (ExpendableBox)sbs.elementAt(i);
			MultiShipTargetSelection sts = new MultiShipTargetSelection(sfbmgp,eb.getDesignator());
			SystemBoxStatus sbst = sfbmgp.getSystemBox(eb);
			if (sbst != null) {
				// Any nonzero status marks the row as destroyed.
				sts.setDestroyed(sbst.getStatus() != 0);
				sts.setLastUsed(sbst.getLastUsedTurnImpulse());
			}
			targetSelections.add(sts);
		}
	}

	/**
	 * Rows with exactly one allowed type get it set; rows with none or several are left for the
	 * user to choose.
	 */
	public void autoSelect() {
		for (int i=0;i<targetSelections.size();i++) {
			Vector v = getExpendableTypeDefs(i);
			if (v != null && v.size() == 1) {
				setExpendableTypeDef(i,(ExpendableTypeDef)v.elementAt(0));
			}
		}
	}

	public boolean checkDupNames(GameController gc) {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection sts = (MultiShipTargetSelection)targetSelections.get(i);
			if (sts.isLaunch()) {
				if (gc.gamePieceExistsByAttribute("label",sts.getName()))
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns false if any ticked row still has no expendable type.
	 */
	public boolean checkNotTypeSelected() {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection sts = (MultiShipTargetSelection)targetSelections.get(i);
			if (sts.isLaunch())
				if (sts.getExpendableTypeDef() == null)
					return false;
		}
		return true;
	}

	public boolean checkFacing() {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection sts = (MultiShipTargetSelection)targetSelections.get(i);
			if (sts.isLaunch())
				if (" ".equals(sts.getFacing()))
					return false;
		}
		return true;
	}

	/**
	 * Returns false if any ticked row has no target.
	 */
	public boolean checkNotTargeted() {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection sts = (MultiShipTargetSelection)targetSelections.get(i);
			if (sts.isLaunch())
				if (sts.getTarget() == null)
					return false;
		}
		return true;
	}

	public void setExpendableTypeDef(int row, ExpendableTypeDef etd) {
		MultiShipTargetSelection sts = (MultiShipTargetSelection)targetSelections.get(row);
		sts.setExpendableTypeDef(etd);
		fireTableCellUpdated(row,getTypeColumnNo());
	}

	public int getLaunchCount() {
		int count = 0;
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection mts = (MultiShipTargetSelection) targetSelections.get(i);
			if (mts.isLaunch())
				count++;
		}
		return count;
	}

	/**
	 * Groups the ticked rows by owning piece ID into arrays sorted with MultiShipTargetSelection's
	 * comparator. Unlike the shuttle model, the arrays hold the row objects themselves, not
	 * copies.
	 */
	public Map getTargetSelection() {
		HashMap whologist = new HashMap();
		int count = 0;
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection msts = (MultiShipTargetSelection)targetSelections.get(i);
			if (msts.isLaunch()) {
System.out.println("sel.isLaunch");
				count++;
				ArrayList al = (ArrayList)whologist.get(msts.getGamePiece(gc).getID());
				if (al == null) {
					al = new ArrayList();
					whologist.put(msts.getGamePiece(gc).getID(),al);
				}
				al.add(msts);
			}
		}
		System.out.println("getTargetSelection: count = " + count);
		HashMap rv = new HashMap();
		for (Iterator i = whologist.keySet().iterator(); i.hasNext();) {
			String who = (String)i.next();
			ArrayList al = (ArrayList) whologist.get(who);
			SortUtil.bubbleSort(al,MultiShipTargetSelection.getSortCompare());
			MultiShipTargetSelection[] ma = new MultiShipTargetSelection[al.size()];
			al.toArray(ma);
			rv.put(who,ma);
		}
		return rv;
	}

	/**
	 * Any row whose piece ID is a key in the map is replaced by the map entry with the same
	 * designator. Rows of other pieces and unmatched designators keep their objects; if several
	 * entries match, the last one wins.
	 */
	public void setTargetSelection(Map launched) {
		HashMap whologist = new HashMap();
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection msts = (MultiShipTargetSelection)targetSelections.get(i);
			
			if (launched.containsKey(msts.getGamePiece(gc).getID())) {
				MultiShipTargetSelection[] sts = (MultiShipTargetSelection[])launched.get(msts.getGamePiece(gc).getID());
				for (int j=0;j<sts.length;j++) {
					if (sts[j].getDesignator().equals(msts.getDesignator())) {
						targetSelections.set(i,sts[j]);
					}
				}
			}
		}
		fireTableDataChanged();
	}

	/**
	 * Shifts every index at or above the removed one down by one. For example, 0, 1, 2 with 1
	 * removed becomes 0, 0, 1, and maxIndex drops by one.
	 */
	protected void removeIndexFromList(int indexRemoved) {
		for (int i=0;i<targetSelections.size();i++) {
			MultiShipTargetSelection ssts = 
				(MultiShipTargetSelection)targetSelections.get(i);
			if (ssts.getIndex() >= indexRemoved)
				ssts.setIndex(ssts.getIndex()-1);
		}
		maxIndex--;
	}

	public int getRowCount() {
		if (targetSelections == null) {
			return 0;
		} else {
			return targetSelections.size();
		}
	}

	public MultiShipTargetSelection getTargetSelection(int row) {
		return (MultiShipTargetSelection)targetSelections.get(row);
	}

}
