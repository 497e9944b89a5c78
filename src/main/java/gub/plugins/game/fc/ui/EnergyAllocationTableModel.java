/*
 * Backs the energy-allocation table, with one row per ship taken from the controller and each row
 * held as an EnergyAllocationLine. Columns 0 to 4 are fixed. processShips then lays out a run of
 * columns for each energy-dependent box kind listed by WeaponStateDiagram, with one column per
 * designation in the span found across all ships' SSDs, and ends with a single Repair column. Cell
 * reads, writes and editability map a column back to its BoxTypeColumn and designation, then
 * delegate to the row's line. startEa and endEa bracket an allocation, and endEa refuses to finish
 * unless every line is valid.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EnergyAllocationTableModel extends AbstractTableModel {
	
	/** The index of the column that displays all of the ship names. */
	public final static int SHIPNAME_COLUMN = 0;
	
	/** The index of the column for the current battery level. */
	public final static int BTTY_COLUMN = 1;
	
	/** The index of the column for the current option to double energy input. */
	public final static int DOUBLE_ENERGY = 2;
	
	/** The index of the column for the total amount of energy available. */
	public final static int AVAIL_ENERGY_COLUMN = 3;
	
	/** The index of the column for the proposed base speed setting. */
	public final static int BASE_SPEED_COLUMN = 4;
	
	/** 
	 * The names of the first five columns, which always are the same. Any
	 * columns to this array's right in the table is dynamic.
	 */
	final static String[] colNames = { "Ship Name", "Btty", "Double?", 
			"Avail.", "Speed" };
	
	/** List of ships (as {@link EnergyAllocationLine} instances) that receive energy. */
	ArrayList ships;

	/**
	 * Column count reported to the table; processShips sets it to one past the Repair column.
	 */
	int maxColumn;
	
	/*
	 * Keep a map of the columns that this model needs to display. An
	 * integral column in the table may produce multiple columns to 
	 * display so complete accounting of the table columns is needed 
	 * here.
	 */
	
	/** 
	 * A list of the different types of columns that this model 
	 * needs to display. 
	 */
	private List boxTypeColumns;
	
	/** The index of the first column that displays a type of energy-dependent
	 * box (such as weapons or shields) being tracked by the game. */
	private int startBoxTypeColumn;
	
	/** See {@link #startBoxTypeColumn} */
	private int endBoxTypeColumn;
	
	/** See {@link #startBoxTypeColumn} */
	private int repairColumn;
	
    /**
     * Builds the rows and the column layout at once, so a new model is usable without a separate
     * load call.
     */
    public EnergyAllocationTableModel( GameController controller ) {
		this.addAllShips(controller);
	}
    
    /**
     * Replaces the row list outright, keeping only pieces that are FCShipGamePiece, then rebuilds
     * the columns; lines from before are dropped together with any values set on them.
     */
    protected void addAllShips(GameController controller) {
        Vector myShips = controller.getMyGamePieces(false);
        ships = new ArrayList();
        for (int i = 0; i < myShips.size(); i++) {
            if (myShips.get(i) instanceof FCShipGamePiece) {
                FCShipGamePiece gp = (FCShipGamePiece) myShips.get(i);
                EnergyAllocationLine ea = new EnergyAllocationLine(gp);
                ships.add(ea);
            }
        }
        processShips();
    }
    
    /**
     * Go through all the ships in the game and determine which energy-dependent
     * systems exist on them, and handle columns accordingly. Also called when 
     * adding ships to the EA.
     * 
     * @return <code>true</code> if the table's columns have been changed.
     */
    protected boolean processShips() {
		/* Because of the "fill-in-the-alphabet" nature of the D6 columns,
		 * one type of a box may require more than one column, and the gap
		 * designations must be accounted for. */

		/* All of the boxs used in EA are in the WeaponStateDiagram's arrays */
         boxTypeColumns = new ArrayList();
		// The kind list is rebuilt from scratch on every call, one entry per kind in the order
		// getWeaponListForEA returns, and that order fixes the left-to-right order of the dynamic
		// columns.
		int[] boxTypes = WeaponStateDiagram.getWeaponListForEA();
		for ( int i = 0; i < boxTypes.length; i++ ) {
			BoxTypeColumn type = new BoxTypeColumn(boxTypes[i]);
			this.getBoxTypeColumns().add(type);
		}
		
		// Each kind's designation span is widened over every ship's boxes of that kind. Boxes with
		// a null or empty designation are skipped, so a kind whose boxes are all undesignated
		// keeps a null start and is dropped below.
		for ( int i = 0; i < ships.size(); i++ ) {
			EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
			SSD ssd = ea.getGamePiece().getSSD();
			
			for ( int j = 0; j < this.getBoxTypeColumns().size(); j++ ) {
				BoxTypeColumn col = (BoxTypeColumn) this.getBoxTypeColumns().get(j);
				System.out.println("col.boxType = " + col.getBoxType());
				SSD.Box[] boxes = ssd.findBoxByKind(col.getBoxType(), false);
				if ( boxes != null ) {
					System.out.println("  num of boxes = " + boxes.length);
					for ( int k = 0; k < boxes.length; k++ ) {
						System.out.println("    boxes[j].desig = <" + boxes[k].getDesignation() + ">");
						if ( boxes[k].getDesignation() != null && boxes[k].getDesignation().length() > 0 ) {
							col.setDesignator(boxes[k].getDesignation());
						}
					}
				}
			}
		}
		
		/* The first five columns are always there. */
		startBoxTypeColumn = 5;
		// Indices 0 to 4 belong to colNames, so the dynamic columns always begin at 5.
		int startCol = this.getStartBoxTypeColumn();
		
		// Kinds that no ship carries report -1 columns and are removed, with i stepped back so the
		// entry shifted into slot i is still visited. Each remaining kind gets a contiguous run: a
		// kind spanning A..C that starts at column 5 takes 5 to 7, and the next kind starts at 8.
		for ( int i = 0; i < this.getBoxTypeColumns().size(); i++ ) {
			BoxTypeColumn col = (BoxTypeColumn) this.getBoxTypeColumns().get(i);
			if ( col.getNumOfColumns() < 0 ) {
				this.getBoxTypeColumns().remove(i);
				i--;
			}
			else {
				col.setStartColumn(startCol);				
				startCol += col.getNumOfColumns();					
				col.setEndColumn(startCol - 1);
			}
		}
		// If no kind survives, this becomes 4, one below the start, so every box-range test fails.
		endBoxTypeColumn = startCol - 1;
		
		System.out.println("startBoxTypeColumn =" + startBoxTypeColumn);
		System.out.println("endBoxTypeColumn =" + endBoxTypeColumn);
		
        // Only the Repair column's position is compared to detect a layout change, and callers use
        // the result to choose between a structure change and a row insert. On the first call
        // repairColumn is still 0, so the result is true.
        boolean changed = this.getRepairColumn() != startCol;
		repairColumn = startCol;
		// Repair is always the last column.
		maxColumn = repairColumn + 1;

		System.out.println("changed =" + changed);
		return changed;
        
    }
    
    /**
     * Return the index of the first column of the table that can be used 
     * to navigate through the various battery-dependent boxs.
     */
    public int getStartBoxTypeColumn() {
    	return this.startBoxTypeColumn;
    }
    
    /**
     * @return the index of the "Repair" column.
     */
    public int getRepairColumn() {
    	return this.repairColumn;
    }
    
    /**
     * Reloads all ships and picks the event by size: if the row and column counts both stay the
     * same, a data change is fired and the table keeps its columns; otherwise a full structure
     * change is fired.
     */
    public void loadShips( GameController controller ) {
    	int numRows = this.getRowCount();
    	int numCols = this.getColumnCount();
		this.addAllShips(controller);
    	
    	if ( numRows == this.getRowCount() && numCols == this.getColumnCount() ) {
    		this.fireTableDataChanged();
    	}
    	else {
    		this.fireTableStructureChanged();
    	}
    }
    
    /**
     * A ship whose ID matches an existing row is ignored. Otherwise the new row is appended and
     * the columns are recomputed, firing a structure change if the Repair column moved, or else an
     * insert of just the new last row.
     */
    public void addShip( FCShipGamePiece fcGp ) {
    	/* Make sure the ship doesn't already exist. */
    	for ( int i = 0; i < ships.size(); i++ ) {
    		if ( ((EnergyAllocationLine)ships.get(i)).getGamePiece().getID().equals(fcGp.getID()) ) {
    			return;
    		}
    	}
    	
    	EnergyAllocationLine ea = new EnergyAllocationLine(fcGp);
    	ships.add(ea);
    	if (this.processShips()) {
    	    fireTableStructureChanged();
    	} else {
	    	fireTableRowsInserted(ships.size()-1, ships.size()-1);
    	}
    }
    
    /**
     * Deletes the row whose piece ID equals id and reports the deletion at that row's index; a
     * null id does nothing.
     */
    public void removeShip( String id ) {
    	if (id == null) {
    		return;
    	}
    	
    	for ( int i = 0; i < ships.size(); i++ ) {
    		if ( id.equals( ((EnergyAllocationLine)ships.get(i)).getGamePiece().getID()) ) {
    			ships.remove(i);
    			fireTableRowsDeleted(i, i);
    		}
    	}
    }
    
    /**
     * Only rows whose line has ESGs are preloaded, and each is repainted on its own.
     */
    public void preloadESGs() {
    	for ( int i = 0; i < ships.size(); i++ ) {
    		EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
    		if ( ea.hasESGs() ) {
    			ea.preLoadESGs();
    			this.fireTableRowsUpdated(i, i);
    		}
    	}
    }
    
    
    /**
     * True at the first row with ESGs; false when there are no rows.
     */
    public boolean shipHasESGs() {
        for ( int i = 0; i < ships.size(); i++ ) {
            EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
            if ( ea.hasESGs() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same per-row preload and repaint as preloadESGs, for photons.
     */
    public void preloadPhotons() {
    	for ( int i = 0; i < ships.size(); i++ ) {
    		EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
    		if ( ea.hasPhotons() ) {
    			ea.preLoadPhotons();
    			this.fireTableRowsUpdated(i, i);
    		}
    	}
    }
    
    
    /**
     * True at the first row with photons; false when the list is empty.
     */
    public boolean shipHasPhotons() {
        for ( int i = 0; i < ships.size(); i++ ) {
            EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
            if ( ea.hasPhotons() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same pattern for hellbores.
     */
    public void preloadHellbores() {
    	for ( int i = 0; i < ships.size(); i++ ) {
    		EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
    		if ( ea.hasHellbores() ) {
    			ea.preLoadHellbores();
    			this.fireTableRowsUpdated(i, i);
    		}
    	}
    }
    
    
    public boolean shipHasHellbores() {
        for ( int i = 0; i < ships.size(); i++ ) {
            EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
            if ( ea.hasHellbores() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same pattern for plasma.
     */
    public void preloadPlasma() {
    	for ( int i = 0; i < ships.size(); i++ ) {
    		EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
    		if ( ea.hasPlasma() ) {
    			ea.preLoadPlasma();
    			this.fireTableRowsUpdated(i, i);
    		}
    	}
    }
    
    
    public boolean shipHasPlasma() {
        for ( int i = 0; i < ships.size(); i++ ) {
            EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(i);
            if ( ea.hasPlasma() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Start the EA but do not complete it - setting of values can still occur
     */
    public void startEa() {
    	// Starts every line; values stay settable until endEa.
    	for ( int i = 0; i < ships.size(); i++ ) {
    		((EnergyAllocationLine)ships.get(i)).start();
    	}
    }
    
    /**
     * All lines are validated before any is ended, so an invalid line throws IllegalStateException
     * while no line has been ended yet. Merging the two loops would lose that all-or-nothing
     * behaviour.
     */
    public void endEa( int turn ) {
    	/* Before ending, make sure the EA is valid */
    	for ( int i = 0; i < ships.size(); i++ ) {
    		if ( !((EnergyAllocationLine) ships.get(i)).isValid() ) {
    			throw new IllegalStateException("Energy Allocation was Invalid");
    		}
    	}
    	
    	for ( int i = 0; i < ships.size(); i++ ) {
    		((EnergyAllocationLine)ships.get(i)).end(turn);
    	}
    }
    
    public int getColumnCount() {
    	return maxColumn; 
    }
    
    public int getRowCount() {
    	// ships has no value until addAllShips runs, so a null list counts as zero rows.
    	if ( ships == null ) {
    		return 0;
    	}
    	return ships.size(); 
    }
    
	/**
	 * Linear search over the kinds' inclusive column ranges; returns null for any column outside
	 * them, such as the fixed columns or Repair.
	 */
	BoxTypeColumn findColumnType(int column) {
		for ( int i = 0; i < this.getBoxTypeColumns().size(); i++ ) {
			BoxTypeColumn boxType = (BoxTypeColumn) this.getBoxTypeColumns().get(i);
			if ( column >= boxType.getStartColumn() && column <= boxType.getEndColumn() ) {
				return boxType;
			}
		}
		return null;
	}
    
    static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Designations in column order: digits 1 to 9, then A to Z. A kind covers every entry between
	 * its lowest and highest designation, so a span A..D gives four columns even when only A and D
	 * occur on the ships.
	 */
	final static String ORDER = "123456789"+letters;
	
    /**
     * Box columns are named by the kind name plus that column's designation; for a kind starting
     * at A, its second column ends in B. Columns past Repair get an empty name.
     */
    public String getColumnName(int column) {
    	if ( column < getStartBoxTypeColumn() ) {
            return colNames[column];
        } 
    	else if ( column == this.getRepairColumn() ) {
           return "Repair";
        }
    	else if ( column >= getStartBoxTypeColumn() && column <= this.getEndBoxTypeColumn() ) {
    		BoxTypeColumn type = this.findColumnType(column);
    		return SSD.getKindName(type.getBoxType()) + " " + type.getDesignation(column);
    	}
    	return "";
    }
    
    public Object getValueAt( int rowIndex, int columnIndex ) {
        EnergyAllocationLine ea = (EnergyAllocationLine)this.ships.get(rowIndex);
        
        switch (columnIndex) {
        case AVAIL_ENERGY_COLUMN:
            return "" + ea.getAvailableEnergy();
        case BASE_SPEED_COLUMN:
            // -1 is shown as Stopped; setValueAt turns the text Stopped back into -1, so both
            // places must use the same marker.
            if (ea.getBaseSpeed() == -1) {
                return "Stopped";
            } else {
                return "" + ea.getBaseSpeed();
            }
        case SHIPNAME_COLUMN:
            return ea.getGamePiece().getLabel();
        case BTTY_COLUMN:
            return ea.getBttyEnergy();
        case DOUBLE_ENERGY:
            return ea.isDoubleEnergy();
        default: 
        	// Box cells return the line's status for the column's kind and designation.
        	if ( columnIndex >= getStartBoxTypeColumn() && columnIndex <= this.getEndBoxTypeColumn() ) {
        		BoxTypeColumn boxType = this.findColumnType(columnIndex);
        		return ea.getStatus(boxType.getBoxType(), boxType.getDesignation(columnIndex));
        	}
        	else if (columnIndex == this.getRepairColumn()) {
        		return "" + ea.getShieldRepair();
        	}
        }
        return "";
    }
    
    /**
     * Gives the line's linked states for the cell's box kind and designation; returns null for any
     * column outside the box range.
     */
    public List getStates(int row, int column) {
       EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(row);
       
       if ( column >= getStartBoxTypeColumn() && column <= this.getEndBoxTypeColumn() ) {
           BoxTypeColumn boxType = this.findColumnType(column);
           return ea.getLinkedStates(boxType.getBoxType(), boxType.getDesignation(column));
       }
       return null; 
    }
    
    /**
     * Builds the battery choices as strings in half-unit steps, from the starting battery energy
     * up to the available amount; 1.0 to 2.0 gives 1.0, 1.5 and 2.0.
     */
    public List getBttyLevel( int rowIndex, int colIndex ) {
        EnergyAllocationLine ea = (EnergyAllocationLine) ships.get(rowIndex);
        List result = new ArrayList();
        for (double i = ea.getStartingBttyEnergy(); 
        		i <= ea.getBttyAvailable(); i+= 0.5) {
            result.add("" + i);
        }
        if (result.isEmpty() && ea.getStartingBttyEnergy() == ea.getBttyAvailable()) {
        	result.add("" + ea.getStartingBttyEnergy());
        }
        return result;
        
    }
    
    /**
     * Only the double-energy column reports Boolean, which makes a JTable render and edit it as a
     * check box.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == DOUBLE_ENERGY) {
            return Boolean.class;
        }
        return Object.class;
    }
    
    public void setValueAt( Object aValue, int rowIndex, int columnIndex ) {
        EnergyAllocationLine ea = (EnergyAllocationLine) this.ships.get(rowIndex);
        switch (columnIndex) {
        case BTTY_COLUMN :
        	if ( aValue != null ) {
	            // The text is parsed back to a number, matching the strings getBttyLevel offers.
	            ea.setBttyEnergy(Double.valueOf((String)aValue));
	            this.fireTableRowsUpdated(rowIndex, rowIndex);
        	}
            break;
        case DOUBLE_ENERGY :
            // This column expects a Boolean rather than text, as declared by getColumnClass.
            ea.setDoubleEnergy(((Boolean) aValue).booleanValue());
            this.fireTableRowsUpdated(rowIndex, rowIndex);
            break;
        case BASE_SPEED_COLUMN :
        	if ( aValue != null ) {
	            if ("Stopped".equals(aValue)) {
	                ea.setBaseSpeed(-1);
	            } else {
	                ea.setBaseSpeed(Integer.valueOf((String)aValue));
	            }
	            this.fireTableRowsUpdated(rowIndex, rowIndex);
        	}
        	break;
        
        // The available-energy and ship-name columns are display-only, so writes to them are
        // ignored, matching isCellEditable.
        case AVAIL_ENERGY_COLUMN :
            break;
        case SHIPNAME_COLUMN :
            break;
        default: 
        	if ( aValue != null ) {
	            if (columnIndex >= getStartBoxTypeColumn() && columnIndex <= this.getEndBoxTypeColumn() ) {
	                BoxTypeColumn boxType = this.findColumnType(columnIndex);
	                // Box-cell edits reach the line as status text, together with the column's
	                // kind and designation.
	                ea.setStatus(boxType.getBoxType(), boxType.getDesignation(columnIndex), (String) aValue);
	            }
	            else if (columnIndex == this.getRepairColumn()) {
	            	// A repair value that is not an integer is discarded, and the line's repair
	            	// setting stays as it was.
	            	try {
	                    ea.setShieldRepair(Integer.valueOf((String) aValue));
	            	}
	            	catch ( Throwable t ) {
	            	}
	            }
        	}
        }
    }
    
    public boolean isCellEditable( int rowIndex, int columnIndex ) {
        EnergyAllocationLine ea = (EnergyAllocationLine)this.ships.get(rowIndex);
        // Speed, battery and repair cells are always editable. The double-energy cell is editable
        // only when the ship allows energy doubling, and a box cell locks once the line reports
        // that box destroyed.
        if ( columnIndex == AVAIL_ENERGY_COLUMN || columnIndex == SHIPNAME_COLUMN ) {
            return false;
        }
        else if ( columnIndex == BASE_SPEED_COLUMN ) {
            return true;
        }
        else if ( columnIndex == BTTY_COLUMN ) {
            return true;
        }
        else if ( columnIndex == DOUBLE_ENERGY ) {
            return ea.gp.isEnergyDoublingAvailable();
        }
        else if ( columnIndex > BASE_SPEED_COLUMN ) {
        	if ( columnIndex >= getStartBoxTypeColumn() && columnIndex <= this.getEndBoxTypeColumn() ) {
        		BoxTypeColumn boxType = this.findColumnType(columnIndex);
        		return !ea.isDestroyed(boxType.getBoxType(), boxType.getDesignation(columnIndex));
        	}
        	else if ( columnIndex == this.getRepairColumn() ) {
        		return true;
        	}
        }
        return false;
    }
    
    /**
     * One box kind's designation span and the contiguous table columns it occupies. setDesignator
     * fills the span first; processShips then assigns the start and end columns using
     * getNumOfColumns.
     */
    public static class BoxTypeColumn {
    	private int boxType;
    	private int startColumn;
    	private int endColumn;
    	private String startDesig;
    	private String endDesig;
    	
    	public BoxTypeColumn( int boxType ) {
    		this.setBoxType(boxType);
    	}

    	public int getBoxType() {
			return boxType;
		}
		public void setBoxType(int boxType) {
			this.boxType = boxType;
		}
		public int getStartColumn() {
			return startColumn;
		}
		public void setStartColumn(int startColumn) {
			this.startColumn = startColumn;
		}
		
		/**
		 * Widen the range of designations covered by this column type so
		 * that it includes the given designation. The designations can be
		 * gathered in any order, so the given one may extend either the
		 * start or the end of the range.
		 * @param desig the designation of a box of this type
		 */
		public void setDesignator( String desig ) {
			// Designations are compared as strings, so single characters sort with digits before
			// letters, just as in ORDER; seeing C, then A, then D leaves the start at A and the
			// end at D.
			if ( this.getStartDesig() == null ) {
				this.setStartDesig(desig);
				this.setEndDesig(desig);
			}
			else {
				if ( this.getStartDesig().compareTo(desig) > 0 ) {
					this.setStartDesig(desig);
				}
				if ( this.getEndDesig().compareTo(desig) < 0 ) {
					this.setEndDesig(desig);
				}
			}
		}
		public String getStartDesig() {
			return startDesig;
		}
		public void setStartDesig(String startDesig) {
			this.startDesig = startDesig;
		}
		public String getEndDesig() {
			return endDesig;
		}
		public void setEndDesig(String endDesig) {
			this.endDesig = endDesig;
		}
		
		/**
		 * -1 means no designated box of this kind was found, and processShips drops the kind.
		 * Otherwise it counts ORDER positions inclusively: a start of 3 and an end of 5 give 3
		 * columns.
		 */
		public int getNumOfColumns() {
			if ( this.getStartDesig() == null ) {
				return -1;
			}
			int startIdx = ORDER.indexOf(this.getStartDesig());
			int endIdx = ORDER.indexOf(this.getEndDesig());
			
			return endIdx - startIdx + 1;
		}
		
		/**
		 * Maps a column to the ORDER entry at the same offset from the start designation. For a
		 * kind starting at B in column 7, column 9 yields D. An empty or unknown start designation
		 * gives an empty string.
		 */
		public String getDesignation( int column ) {
			if ( "".equals(this.getStartDesig()) ) {
				return "";
			}
			
			int startIdx = ORDER.indexOf(this.getStartDesig());
			if ( startIdx < 0 ) {
				return "";
			}
			int idx = startIdx + (column - this.getStartColumn());
			return ORDER.substring(idx,idx+1);
		}

		public int getEndColumn() {
			return endColumn;
		}

		public void setEndColumn(int endColumn) {
			this.endColumn = endColumn;
		}
    }

	/**
	 * Returns the list itself, so anything added or removed through it changes the layout.
	 */
	public List getBoxTypeColumns() {
		return boxTypeColumns;
	}
	
	public int getEndBoxTypeColumn() {
		return this.endBoxTypeColumn;
	}
}
