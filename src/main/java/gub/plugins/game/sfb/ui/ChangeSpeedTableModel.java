/*
 * Read-only table model over a list of SFBMovingGamePiece units. Its three columns show the unit
 * label, the current speed, and the speed the unit's plot gives for the impulse after the stored
 * one. It also gives ChangeSpeedPanel the list, single units and the units' attribute objects. A
 * null list yields zero rows and an empty attribute vector.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ChangeSpeedTableModel extends AbstractTableModel {
	static final String[] colNames = { "Unit", "Current Speed", "New Speed" };
	List units;
	int impulse;

	public ChangeSpeedTableModel(List units, int impulse) {
		this.units = units;
		this.impulse = impulse;
	}

	public String getColumnName(int col) {
		return colNames[col];
	}

	public int getColumnCount() {
		return colNames.length;
	}

	public int getRowCount() {
		if (units == null) {
			return 0;
		}

		return units.size();
	}

	public Object getValueAt(int row, int col) {
		SFBMovingGamePiece spa = (SFBMovingGamePiece) units.get(row);

		switch (col) {
		case 0:
			return spa.getLabel();
		case 1:
			return "" + spa.getCurrentSpeed();
		case 2:
			SpeedPlot sp = new SpeedPlot(spa.getSpeedPlot());
			// New Speed looks one impulse ahead: with impulse 5, the plot is asked for impulse 6.
			int speed = sp.getSpeed(impulse + 1);

			// no plotted speed for the next impulse: keep the current one
			if (speed == Integer.MIN_VALUE) {
				speed = spa.getCurrentSpeed();
			}

			return "" + speed;
		}

		return "";
	}

	public SFBMovingGamePiece getUnitAt(int index) {
		return (SFBMovingGamePiece) units.get(index);
	}

	public List getUnits() {
		return units;
	}

	/**
	 * Builds a new Vector on each call in list order, so element 0 belongs to the unit in row 0.
	 */
	public Vector getUnitAttributes() {
		Vector ret = new Vector();

		if (units != null) {
			for (int i = 0; i < units.size(); i++) {
				ret.add(((SFBMovingGamePiece) units.get(i)).getAttributeObject());
			}
		}

		return ret;
	}

	public int getImpulse() {
		return impulse;
	}
}
