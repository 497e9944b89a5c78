/*
 * The settings dialog of an FNE unit: besides the label it edits the unit's race, designator,
 * status and supply state as rows of the parent's attribute table, and writes them back on OK.
 */
package gub.plugins.game.fne.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Shows the unit's settings as rows of the attribute table: getTableAttributes appends the four
 * unit rows, initTable fills them from the unit, and handleOk writes them back to the unit before
 * passing on to the superclass.
 */
public class UnitGamePiecePromptDlg extends GamePiecePromptDlg
{
	public UnitGamePiecePromptDlg(Frame parent, String title, GameController gc, GamePiece gp)
	{
		super(parent, title, gc, gp);
	}

	protected boolean useAttributeTable()
	{
		return true;
	}

	protected List getTableAttributes()
	{
		List rc = super.getTableAttributes();
		addTableAttribute(rc, UnitGamePieceAttributes.RACE_ATTRIBUTE);
		addTableAttribute(rc, UnitGamePieceAttributes.DESIGNATOR_ATTRIBUTE);
		addTableAttribute(rc, UnitGamePieceAttributes.STATUS_ATTRIBUTE);
		// The supply row's key has no constant, so the literal "insupply" must be spelled the same
		// here, in initTable and in handleOk.
		addTableAttribute(rc, "insupply");
		return rc;
	}

	protected void initTable()
	{
		// The superclass fills its rows first, so the Label value set below replaces whatever it
		// put there.
		super.initTable();
		UnitGamePiece unit = (UnitGamePiece) gp;
		setAttributeValue("Label", unit.getLabel());
		setAttributeValue(UnitGamePieceAttributes.RACE_ATTRIBUTE, unit.getRace());
		setAttributeValue(UnitGamePieceAttributes.DESIGNATOR_ATTRIBUTE, unit.getDesignator());
		setAttributeValue(UnitGamePieceAttributes.STATUS_ATTRIBUTE, unit.getStatus());
		setAttributeValue("insupply", Boolean.valueOf(unit.getInSupply()));
	}

	public void handleOk(ActionEvent evt)
	{
		UnitGamePiece unit = (UnitGamePiece) gp;
		unit.setRace(getStringAttributeValue(UnitGamePieceAttributes.RACE_ATTRIBUTE));
		unit.setDesignator(getStringAttributeValue(UnitGamePieceAttributes.DESIGNATOR_ATTRIBUTE));
		unit.setStatus(getStringAttributeValue(UnitGamePieceAttributes.STATUS_ATTRIBUTE));
		// A null or non-Boolean cell value counts as not in supply.
		unit.setInSupply(Boolean.TRUE.equals(getAttributeValue("insupply")));
		super.handleOk(evt);
	}
}
