/*
 * Uses the link table unchanged and only renames its two column headers.
 */
package gub.plugins.game.sfb.ui;

import gub.gp.GamePieceLink;

import java.util.List;

public class SeekingWeaponTargetTableModel extends TractorLinkTableModel {
	
	public SeekingWeaponTargetTableModel(List<GamePieceLink> list) {
		super(list);
	}
		
	public String getColumnName(int column) { 
		switch (column) {
			case 0:
				return ("Seeking Weapon");
			case 1:
				return ("Target");
			default:
				return ("");
		}
	}

}
