/*
 * Table model for the shield facets grid, one column per facet and one row per strength box, with
 * damaged boxes shown as "X".
 */
package gub.plugins.game.starmada.shipcard;

import gub.plugins.game.starmada.ShipCardDefinition;

import javax.swing.table.AbstractTableModel;

public class ShieldFacetsTableModel extends AbstractTableModel {

	ShipCardDefinition.ShieldFacet[] facets;
	/**
	 * Per facet, how many leading boxes are damaged; null means nothing is marked.
	 */
	int[] damageShieldIndex;
	
	public ShieldFacetsTableModel(ShipCardDefinition.ShieldFacet[] inFacets) {
		facets = inFacets;
	}

	public void setFacets(ShipCardDefinition.ShieldFacet[] facets) {
		this.facets = facets;
		this.fireTableDataChanged();
	}
	
	/**
	 * Set the status of the shield so that an "X" can be displayed in
	 * the appropriate boxes.
	 * @param allocatedTo per facet, the number of boxes marked as damaged
	 */
	public void setFacetDamageIndex(int[] allocatedTo) {
		damageShieldIndex = allocatedTo;
		this.fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {
		// Fixed at 5 rows and 6 columns whatever the facets hold.
		return 5;
	}

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public Object getValueAt(int zrow, int zcol) {
		if (facets == null) {
			return "-";
		}
		ShipCardDefinition.ShieldFacet aFacet = facets[zcol];
		int[] strength = aFacet.getShieldStrength();
		// Out-of-range rows give "-" before damage is checked, so damage counts past a facet's
		// length still show "-".
		if (zrow >= strength.length) {
			return "-";
		}
		// With damageShieldIndex[2] = 2, rows 0 and 1 of column 2 show "X" and row 2 shows its
		// strength.
		if ((damageShieldIndex != null) && (damageShieldIndex[zcol] > zrow)) {
			return "X";
		}
		return ""+strength[zrow];
	}

}
