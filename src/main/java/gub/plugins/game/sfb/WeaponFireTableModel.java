/*
 * Builds a Swing table model with one row per direct-fire weapon box on each moving ship in the
 * supplied piece list. Each row pairs the ship's attributes with a WeaponsFire record and, once a
 * target is chosen, the target's attributes. The JTable reads and edits rows through getValueAt
 * and setValueAt. Other callers mark a weapon as firing (setWeaponFire), restore saved orders
 * (setWeaponsFire) and collect finished orders (getWeaponsFire), all keyed by ship ID. The set of
 * rows is fixed in init, only row contents change, and every change fires a cell or row update so
 * the view repaints.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.HexMapUtil;

public class WeaponFireTableModel extends AbstractTableModel
{
    /**
     * Column indices must stay in step with the order of colNames and with the count of 8 returned
     * by getColumnCount.
     */
    public final static int SELECTED_COLUMN = 0;
    public final static int SHIPNAME_COLUMN = 1;
    public final static int WEAPON_COLUMN   = 2;
    public final static int LASTFIRED_COLUMN= 3;
    public final static int FIREDAS_COLUMN  = 4;
    public final static int MODE_COLUMN     = 5;
    public final static int TARGET_COLUMN   = 6;
    
    public final static int RANGE_COLUMN   = 7;
    
    /**
     * Shared Boolean instances returned for the checkbox column, so getValueAt never has to box a
     * new value.
     */
    static Boolean TRUE = true;
    static Boolean FALSE = false;

    static String [] colNames = new String[] { 
            "Fire",
            "Ship Name",
            "Weapon",
            "Last Fired",
            "Fired As",
            "Mode",
            "Target",
            "Range"
        };

	/**
	 * init adds all weapon rows of one ship consecutively, so rows of the same ship are
	 * contiguous; getPieceList depends on that grouping.
	 */
	ShipFireRowInfo [] rows;
	GameController gc;
	
    public WeaponFireTableModel(GameController gc,Vector gamePieces)
    {
    	this.gc = gc;
    	init(gamePieces);
    }
    
    /**
     * Elements that are not SFBMovingGamePiece are skipped, and so are ships whose system box
     * status is null. Boxes whose kind has no definition or is not direct fire are skipped too.
     * For example, a ship with three boxes of which two are direct-fire weapons yields two rows.
     */
    protected void init(Vector gamePieces)
    {
    	ArrayList si = new ArrayList();
    	for(int i=0;i < gamePieces.size();i++) {
    		if(gamePieces.elementAt(i) instanceof SFBMovingGamePiece) {
    			SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes)(((GamePiece)gamePieces.elementAt(i)).getAttributeObject());
    			SystemBoxStatus [] boxes = attr.getSystemBoxStatus();
    			if(boxes!=null) {
    				ShipFireRowInfo ti = new ShipFireRowInfo();
    				for(int j=0;j < boxes.length;j++) {
    					SSD.BoxDefinition bd = SSD.getBoxDefinition(boxes[j].getKind());
    					if(bd!=null && bd.isDirectFire()) {
    						ShipFireRowInfo row = new ShipFireRowInfo();
    						row.attr = attr;
    						row.fire = new WeaponsFire(boxes[j]);
    						// Fired-as starts as the weapon's own kind; the player may change it
    						// later through the fired-as column.
    						row.fire.setFiredAs(boxes[j].getKind());
    						si.add(row);
    					}
    				}
    			}
    		}
    	}
    	// init always assigns an array, which is empty when no weapons qualify, so the rows!=null
    	// checks elsewhere succeed after construction.
    	rows = new ShipFireRowInfo[si.size()];
   		si.toArray(rows);
    }
    	
    /**
     * Gives one entry per ship by comparing each row's ID only with the previous row. It relies on
     * rows being grouped by ship, so rows for ships A, A, B give [A, B].
     */
    public GamePieceSelectInfo[] getPieceList()
    {
    	ArrayList v = new ArrayList();
    	if(rows!=null) {
    		String lastId = null;
    		for(int i=0;i < rows.length;i++) {
    			if(lastId==null || !lastId.equals(rows[i].attr.getID())) {
    				v.add(new GamePieceSelectInfo(rows[i].attr.getID(),rows[i].attr.getLabel()));
    				lastId = rows[i].attr.getID();
    			}
    		}
    	}
    	GamePieceSelectInfo [] rc = new GamePieceSelectInfo[v.size()];
    	v.toArray(rc);
    	return rc;
    }
    
    /**
     * Returns true as soon as any row is marked firing; rows with no fire record are ignored.
     */
    public boolean isWeaponFireSelected()
    {
    	if(rows!=null) {
    		for(int i=0;i < rows.length;i++) {
    			if(rows[i].fire != null && rows[i].fire.isFiring()) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Collects the distinct box kinds in first-seen order; rows with kinds 5, 5, 7 give [5, 7].
     * The kind is the box's own kind, not the fired-as kind.
     */
    public int [] getWeaponList()
    {
    	ArrayList v = new ArrayList();
    	if(rows!=null) {
    		for(int i=0;i < rows.length;i++) {
    			Integer wt = new Integer(rows[i].fire.getBox().getKind());
    			if(!v.contains(wt)) {
    				v.add(wt);
    			}
    		}
    	}
    	int [] a = new int[v.size()];
    	for(int i=0;i < a.length;i++) a[i] = ((Integer)v.get(i)).intValue();
    	return a;
    }
    
    /**
     * Returns the firing flag of the first row whose ship ID matches and whose box is equal to the
     * given box, or false if no row matches.
     */
    public boolean isWeaponFiring(String id,SystemBoxStatus box)
    {
    	if(rows!=null) {
    		WeaponsFire wf = null;
    		for(int i=0;i < rows.length;i++) {
    			if(rows[i].attr.getID().equals(id) && rows[i].fire.getBox().equals(box)) {
    				return rows[i].fire.isFiring();
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Marks the matching weapon as firing and points it at gp. The checkbox cell is refreshed only
     * when the flag actually changes. Target and range cells are always refreshed, because range
     * depends on the new target's location. If no row matches, nothing happens.
     */
    public void setWeaponFire(String id,SystemBoxStatus box,GamePiece gp)
    {
    	if(rows!=null) {
    		WeaponsFire wf = null;
    		for(int i=0;i < rows.length;i++) {
    			if(rows[i].attr.getID().equals(id) && rows[i].fire.getBox().equals(box)) {
    				if(!rows[i].fire.isFiring()) {
    					rows[i].fire.setFiring(true);
    					fireTableCellUpdated(i,SELECTED_COLUMN);
    				}
    				rows[i].fire.setTargetId(gp.getID());
    				rows[i].targetAttr = gp.getAttributeObject();
    				fireTableCellUpdated(i,TARGET_COLUMN);
    				fireTableCellUpdated(i,RANGE_COLUMN);
    				return;
    			}
    		}
    	}
    }
    
    /**
     * The row index is not range-checked, so it must be a valid row.
     */
    public void setInitialWeaponMode(int row,String mode)
    {
    	if(rows[row].fire==null) return;
    	rows[row].fire.setMode(mode);
    	fireTableCellUpdated(row,MODE_COLUMN);
    }
    
    public void setInitialWeaponFiredAs(int row,int firedAs)
    {
    	if(rows[row].fire==null) return;
    	rows[row].fire.setFiredAs(firedAs);
    	fireTableCellUpdated(row,FIREDAS_COLUMN);
    }
    
    /**
     * Only the firing flags are cleared; targets, modes and fired-as kinds stay on each row.
     */
    public void clearFire()
    {
    	if(rows==null) return;
    	for(int i=0;i < rows.length;i++) {
    		if(rows[i].fire!=null && rows[i].fire.isFiring()) {
     			rows[i].fire.setFiring(false);
   				fireTableCellUpdated(i,SELECTED_COLUMN);
    		}
    	}
    }

    public int getRowCount()
    {
    	if(rows==null) return 0;
      return rows.length;
    }

    public int getColumnCount()
    {
      return 8;
    }

    public String getColumnName(int column)
    {
        return colNames[column];
    }

    /**
     * Reporting Boolean for the first column makes JTable use its checkbox renderer and editor
     * there.
     */
    public Class getColumnClass(int column)
    {
    	if(column==SELECTED_COLUMN) return Boolean.class;
      return Object.class;
    }
    
    /**
     * Only the fire, fired-as, mode and target columns accept edits; ship, weapon, last-fired and
     * range are read-only.
     */
    public boolean isCellEditable(int row,int column)
    {
    	if(rows[row].fire==null) 
    		return false;
    	if(column != TARGET_COLUMN && column != SELECTED_COLUMN && column != MODE_COLUMN && column != FIREDAS_COLUMN) 
    		return false;
    	return true;
    }

    public void setValueAt(Object aValue,int row,int column)
    {
    	int i;
        switch (column) {
	        case SELECTED_COLUMN:
	        	if(rows[row].fire==null) break;	// shouldn't happen
	            Boolean selected = (Boolean)aValue;
	            rows[row].fire.setFiring(selected.booleanValue());
	        	fireTableCellUpdated(row,column);
	        	break;
	        case FIREDAS_COLUMN:
	        	if(rows[row].fire==null) break;	// shouldn't happen
	        	// The editor supplies a kind name; if SSD.getKindInt does not recognise it, the
	        	// row keeps its previous fired-as kind.
	        	Integer iVal = SSD.getKindInt((String)aValue);
	        	if(iVal!=null) {
	        		rows[row].fire.setFiredAs(iVal.intValue());
	        		fireTableCellUpdated(row,column);
	        	}
	        	break;
	        case MODE_COLUMN:
	        	if(rows[row].fire==null) break;	// shouldn't happen
	        	rows[row].fire.setMode((String)aValue);
	        	break;
	        case TARGET_COLUMN:
	        	GamePieceListInfo piece = (GamePieceListInfo)aValue;
	        	// Clearing the target also empties the range cell, because getValueAt shows range
	        	// only when targetAttr is set.
	        	if(piece==null||piece.isEmpty()) {
	        		rows[row].targetAttr = null;
	    			rows[row].fire.setTargetId(null);
	        		fireTableCellUpdated(row,column);
	        	} else {
	        		// Choosing a target on row 0 copies it to every other row, but only when none
	        		// of them has a target yet. With three untargeted rows, setting row 0 to T
	        		// sets rows 1 and 2 to T as well. If row 2 already pointed at another piece,
	        		// only row 0 changes.
	        		if(row==0) {  // if first row and no targets set by hand yet set target of all rows.
	        			boolean newTarget = true;
	        			for(i=1;i < rows.length;i++) {
	        				if(rows[i].fire.getTargetId()!=null) {
	        					newTarget = false;
	        					break;
	        				}
	        			}
	        			if(newTarget) {	// all other rows don't have a target, so set them all
	        				for(i=1;i < rows.length;i++) {
	        					rows[i].targetAttr = piece.getGamePiece().getAttributeObject();
	        	    			rows[i].fire.setTargetId(piece.getID());
	        				}
		        			if(rows.length > 1) fireTableRowsUpdated(1,rows.length-1);
	        			}
	        		}
		      		rows[row].targetAttr = piece.getGamePiece().getAttributeObject();
	    			rows[row].fire.setTargetId(piece.getID());
	        		fireTableCellUpdated(row,column);
	        	}
	        	break;
        }
        return;
    }
    
    /**
     * Every column of a row without a fire record reads as an empty string, except the checkbox
     * column, which reads FALSE.
     */
    public Object getValueAt(int row,int column)
    {
        switch (column) {
	        case SELECTED_COLUMN:
	        	if(rows[row].fire==null) return FALSE;	// shouldn't happen
	        	if(rows[row].fire.isFiring()) return TRUE;
	        	return FALSE;
	        case SHIPNAME_COLUMN:
	        	return rows[row].attr.getLabel();
	        case WEAPON_COLUMN:
	        	if(rows[row].fire==null) return ""; 
	        	return rows[row].fire.getLabel();
	        case LASTFIRED_COLUMN:
	        	if(rows[row].fire==null) return ""; 
	        	return rows[row].fire.getLastFired();
	        case FIREDAS_COLUMN:
	        	if(rows[row].fire==null) return ""; 
	        	return SSD.getKindName(rows[row].fire.getFiredAs());
	        case MODE_COLUMN:
	        	if(rows[row].fire==null) return ""; 
	        	return rows[row].fire.getMode();
	        case TARGET_COLUMN:
	        	if(rows[row].fire==null) return "";
	        	// An untargeted weapon returns GamePieceListInfo.EMPTY so the list editor shows
	        	// its empty choice rather than a blank string.
	        	if(rows[row].fire.getTargetId()==null) return GamePieceListInfo.EMPTY ;
	        	return new GamePieceListInfo(rows[row].targetAttr.getGamePiece());
	        case RANGE_COLUMN:
	        	if(rows[row].fire==null || rows[row].targetAttr==null) return "";
	        	// Range is recomputed on every read from the current board locations of the ship
	        	// and its target, so moves are reflected without any stored value.
	        	return ""+HexMapUtil.range(rows[row].attr.getBoardLocation(),rows[row].targetAttr.getBoardLocation());
        }
        return "";
    }
	
	/**
	 * The map goes from ship ID to an ArrayList of WeaponsFire records, the same shape
	 * getWeaponsFire produces. Each saved record replaces the matching row's record after being
	 * rebound to that row's own box, so later equality and status checks use the live box. A
	 * target that the controller can no longer find is cleared. Saved records matching no row are
	 * ignored.
	 */
	public void setWeaponsFire(HashMap weapons)
	{
		if(weapons==null) return;
		for(Iterator i = weapons.keySet().iterator();i.hasNext();) {
			String id = (String)i.next();
			ArrayList weaponList = (ArrayList)weapons.get(id);
			for(int j = 0;j < weaponList.size();j++) {
				WeaponsFire fi = (WeaponsFire)weaponList.get(j);
				for(int k=0;k < rows.length;k++) {
					if(rows[k].fire!=null && id.equals(rows[k].attr.getID()) && rows[k].fire.box.equals(fi.box)) {
						fi.setSystemBox(rows[k].fire.box);
						rows[k].fire = fi;
						if(fi.getTargetId()!=null) {
							GamePiece target = gc.getGamePiece(fi.getTargetId());
							if(target==null) {
								fi.setTargetId(null);
							} else {
								rows[k].targetAttr = target.getAttributeObject();	
							}
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Only weapons that are both firing and targeted are returned, grouped by ship ID. A weapon
	 * that is firing without a target is left out; hasFiringButNoTarget lets callers detect that
	 * case first.
	 */
	public HashMap getWeaponsFire()
	{
		HashMap m = new HashMap();
		ArrayList a;
		for(int i=0;i < rows.length;i++) {
			if(rows[i].fire!=null && rows[i].fire.isFiring() && rows[i].fire.getTargetId()!=null) {
				a = (ArrayList)m.get(rows[i].attr.getID());
				if(a==null) {
					m.put(rows[i].attr.getID(),(a = new ArrayList()));
				}
				a.add(rows[i].fire);
			}
		}
		return m;
	}
	
	public boolean hasFiringButNoTarget()
	{
		for(int i=0;i < rows.length;i++) {
			if(rows[i].fire!=null && rows[i].fire.isFiring() && rows[i].fire.getTargetId()==null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the weapon box's own kind, which the mode and fired-as editors use to look up the
	 * box definition.
	 */
	public int getKind(int row)
	{
		return rows[row].fire.getBox().getKind();
	}
	
	/**
	 * Per-row state; targetAttr stays null until a target is chosen and is reset to null when the
	 * target is cleared.
	 */
	static class ShipFireRowInfo 
	{
		public SFBMovingGamePieceAttributes attr;
		public GamePieceAttributes targetAttr;
		public WeaponsFire fire;
	}
	
    /**
     * A negative box status counts as destroyed; the table's renderer uses this to draw the row in
     * red.
     */
    public boolean isBoxDestroyed(int row)
    {
    	if(rows[row].fire != null && rows[row].fire.getBox() != null) {
    		return rows[row].fire.getBox().getStatus() < 0;
    	}
   		return false;
    }
     
}
