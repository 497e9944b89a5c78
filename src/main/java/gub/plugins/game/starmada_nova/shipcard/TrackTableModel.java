/*
 * Table model that shows a flat int track as a maxRow by maxCol grid, read row by row. Both
 * setters fire a data-change event so that attached tables redraw.
 */
package gub.plugins.game.starmada_nova.shipcard;

import javax.swing.table.AbstractTableModel;

public class TrackTableModel extends AbstractTableModel{
	int track[];
	/**
	 * Highest index still shown as a number; it starts at 0, so only the first cell shows a value
	 * until it is set.
	 */
	int damageIndex;
	int maxRow;
	int maxCol;
	
	public TrackTableModel(int[] track,int maxRow,int maxCol){
		this.track = track;
		this.maxCol= maxCol;
		this.maxRow= maxRow;
	}

	public void setTrack(int[] track){
		this.track = track;
		this.fireTableDataChanged();
	}

	public void setDamageIndex(int arcs){
		this.damageIndex = arcs;
		this.fireTableDataChanged();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return maxRow;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return maxCol;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(track == null){
			return "-";
		}
		// The cell index is row*maxCol+column. Cells past the array show "-", cells past
		// damageIndex show "X", and the rest show the value. With 6 columns and damageIndex 5, row
		// 1 column 2 is index 8 and shows X.
		if(rowIndex*maxCol+columnIndex>=track.length){
			return "-";
		}
		if(rowIndex*maxCol+columnIndex>damageIndex){
			return "X";
		}
		else {
			return ""+track[rowIndex*maxCol+columnIndex];
		}
		
	}

}
