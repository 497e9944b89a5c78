/*
 * Serves as the base model for launch tables whose rows are ShipTargetSelection objects. It keeps
 * the row list, the launch-order indexes and the last naming scheme for its subclasses. Subclasses
 * provide the renaming and their own column numbers. The base class provides the checks run before
 * launching: names not already used, a type chosen and a target set for every launched row. It
 * also returns the launched rows in launch order.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public abstract class TargetSelectionTableModel extends AbstractTableModel {
	/**
	 * Shared placeholder for a row with no expendable type chosen.
	 */
	public static final ExpendableTypeDef empty = new ExpendableTypeDef();

	protected Vector targetSelections = new Vector();
	/**
	 * Highest launch index assigned, or -1 when no row is launched. Subclasses are expected to
	 * keep launched rows numbered 0 to maxIndex.
	 */
	int maxIndex = -1;
	String prevPrefix;
	int prevStartingWith;
	String prevPostfix;
	boolean prevIncludeDesignator;
	boolean prevIncludeShipName;
	SFBMovingGamePiece ship;
	
	public TargetSelectionTableModel(SFBMovingGamePiece ship) {
		super();
		this.ship = ship;
	}
	
	public abstract void rename(String prefix, int startingWith, String postfix, boolean includeDesignator, boolean includeShipNames);

	public abstract int getTypeColumnNo();
	
	public abstract int getFacingColumnNo();
	
	public abstract int getTargetColumnNo();
	
	public abstract int getInstructionsColumnNo();
	
  /**
   * Returns false on the first launched row whose name already labels a game piece. Unlaunched
   * rows are ignored.
   */
  public boolean checkDupNames(GameController gc) {
    for(int i = 0; i < targetSelections.size(); i++) {
      ShipTargetSelection selection = (ShipTargetSelection)targetSelections.elementAt(i);
      
      if(selection.isLaunch()) {
        if(gc.gamePieceExistsByAttribute("label", selection.getName())) {
          return false;
        }
      }
    }
    return true;
  }

	/**
	 * Returns false if any launched row still has no expendable type. Rows not launched may leave
	 * it empty.
	 */
	public boolean checkNotTypeSelected() {
		for(int i = 0; i < targetSelections.size(); i++) {
			ShipTargetSelection selection = (ShipTargetSelection)targetSelections.elementAt(i);
			
			if(selection.isLaunch()) {
				if(selection.getExpendableTypeDef() == null) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns false if any launched row has no target. Rows not launched are not checked.
	 */
	public boolean checkNotTargeted() {
		for(int i = 0; i < targetSelections.size(); i++) {
			ShipTargetSelection selection = (ShipTargetSelection)targetSelections.elementAt(i);
			
			if(selection.isLaunch()) {
				if(selection.getTarget() == null) {
					return false;
				}
			}
		}
		return true;
	}

  public int getLaunchCount() {
    int count = 0;
		
		for(int i = 0; i < targetSelections.size(); i++) {
			if(((ShipTargetSelection)targetSelections.elementAt(i)).isLaunch()) {
				count++;
			}
		}
    
    return count;
  }

	public ShipTargetSelection getTargetSelection(int row) {
		return (ShipTargetSelection)targetSelections.elementAt(row);
	}

	/**
	 * Only launched rows are returned, sorted by launch index, so the result follows launch order
	 * rather than table order.
	 */
	public ShipTargetSelection[] getTargetSelection() {
		Vector launched = new Vector();
		
		for(int i = 0; i < targetSelections.size(); i++) {
			ShipTargetSelection selection = (ShipTargetSelection)targetSelections.elementAt(i);
			
			if(selection.isLaunch()) {
				launched.addElement(selection);
			}
		}
		SortUtil.bubbleSort(launched, ShipTargetSelection.getSortCompare());
		
		ShipTargetSelection[] selections = new ShipTargetSelection[launched.size()];

		launched.copyInto(selections);
		return selections;
	}
	
	/**
	 * Shifts each launch index at or above the removed one down by one and lowers maxIndex. The
	 * caller must reset the removed row's own index afterwards. Rows at -1 stay unchanged.
	 */
	protected void removeIndexFromList(int index) {
		for(int i = 0; i < targetSelections.size(); i++) {
			ShipTargetSelection selection = (ShipTargetSelection)targetSelections.elementAt(i);
			
			if(selection.getIndex() >= index) {
				selection.setIndex(selection.getIndex()-1);
			}
		}
		maxIndex--;
	}
  
  /**
   * Only the type cell is repainted, at the column number the subclass reports.
   */
  public void setExpendableTypeDef(int row, ExpendableTypeDef type) {
    ((ShipTargetSelection)targetSelections.elementAt(row)).setExpendableTypeDef(type);
    fireTableCellUpdated(row, getTypeColumnNo());
  }

		public int getRowCount() {
		if(targetSelections == null) {
			return 0;
		}
		return targetSelections.size();
	}
}
