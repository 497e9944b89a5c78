/*
 * A two-column table showing the labels of the from and to pieces of each link. A missing end
 * shows as an empty cell, and a null list shows no rows.
 */
package gub.plugins.game.sfb.ui;

import gub.gp.GamePieceLink;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TractorLinkTableModel extends AbstractTableModel {
	
	private List<GamePieceLink> list;	

	/**
	 * Does not fire an event; use setList to swap the list after the table is showing.
	 */
	public TractorLinkTableModel(List<GamePieceLink> list) {
		this.list =list;
	}
	
	public int getRowCount() {
		return (getList() ==null ? 0 : getList().size());
	}
		
	public int getColumnCount() {
		return 2;
	}
	  
	public String getColumnName(int column) { 
		switch (column) {
			case 0:
				return ("From");
			case 1:
				return ("To");
			default:
				return ("");
		}
	}	
	
	public Object getValueAt(int row, int column) {
		switch (column) {
			case 0:
				return (getList().get(row).getFrom() ==null ? "" : getList().get(row).getFrom().getLabel());
			case 1:
				return (getList().get(row).getTo() ==null ? "" : getList().get(row).getTo().getLabel());
			default:
				return ("");
		}
	}

	public List<GamePieceLink> getList() {
		return list;
	}

	/**
	 * Replaces the list and fires a full data change, so every row is read again.
	 */
	public void setList(List<GamePieceLink> list) {
		this.list = list;
		fireTableDataChanged();
	}

}
