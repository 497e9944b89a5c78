/*
 * Lets the user edit a unit piece's race, refit, starting facing, BPV and EPV alongside the fields
 * of the generic piece prompt dialog. Because useAttributeTable returns true, these values appear
 * as rows of the parent's attribute table. getTableAttributes names the rows, initTable fills them
 * from the piece, and handleOk writes them back before letting the parent finish.
 * getAdditionalFields builds matching text fields and a facing combo box, which handleOk reads
 * when the table is not in use.
 */
package gub.plugins.game.sfb_campaign.gp;

import gub.GameController;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UnitGamePiecePromptDlg extends GamePiecePromptDlg
{
	protected JTextField race, refit, bpv, epv;
	JComboBox facing;
	
	public UnitGamePiecePromptDlg( Frame parent, String title, GameController gc, GamePiece gp )
	{
		super(parent, title, gc, gp);
	}

	protected JComponent getAdditionalFields()
	{
		UnitGamePiece r_gp = (UnitGamePiece)gp;
		JPanel panel = new JPanel();
		race = new JTextField(10);
		race.setText(r_gp.getRace());
		refit = new JTextField(10);
		refit.setText(r_gp.getRefit());
		// The combo index is the facing number, 0 for "A" through 5 for "F", so the piece's facing
		// must lie between 0 and 5 for the setSelectedIndex call below.
		facing = new JComboBox( new String[] {"A", "B", "C", "D", "E", "F"} );
		bpv = new JTextField(4);
		bpv.setText("" + r_gp.getBPV());
		epv = new JTextField(4);
		epv.setText("" + r_gp.getEPV());
		
		panel.setLayout(new BorderLayout());
		facing.setSelectedIndex(r_gp.getFacing());
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(addField("Set initial facing: ", facing));
		panel.add(addField("Enter refit(s): ", refit));
		panel.add(addField("Enter race: ", race));
		panel.add(addField("Enter BPV: ", bpv));
		panel.add(addField("Enter EPV: ", epv));
		// The new panel is combined with the parent's extra fields through addSuperComponent.
		return addSuperComponent(super.getAdditionalFields(), panel);
	}
	//	+----------------------------------------------------------------------+
	//	|                              initTable                               |
	//	+----------------------------------------------------------------------+
	protected void initTable()
	{
		super.initTable();
		UnitGamePiece r_gp = (UnitGamePiece) gp;
		setAttributeValue("race", r_gp.getRace());
		setAttributeValue("refit", r_gp.getRefit());
		// Facing is shown as its letter string, and handleOk converts it back with
		// getFacingFromString.
		setAttributeValue("facing", FacingGamePieceAttributes.getFacingString(r_gp.getFacing()));
		setAttributeValue("bpv", new Integer(r_gp.getBPV()));
		setAttributeValue("epv", new Integer(r_gp.getEPV()));
	}
	//	+----------------------------------------------------------------------+
	//	|                           getTableAttributes                         |
	//	+----------------------------------------------------------------------+
	protected List getTableAttributes()
	{
		List rc = super.getTableAttributes();
		// These row names must match the keys that initTable fills and handleOk reads.
		addTableAttribute(rc, "facing");
		addTableAttribute(rc, "refit");
		addTableAttribute(rc, "race");
		addTableAttribute(rc, "bpv");
		addTableAttribute(rc, "epv");
		return rc;
	}
	//	+----------------------------------------------------------------------+
	//	|                            useAttributeTable                         |
	//	+----------------------------------------------------------------------+
	protected boolean useAttributeTable()
	{
		return true;
	}
	//	+----------------------------------------------------------------------+
	//	|                               handleOk                               |
	//	+----------------------------------------------------------------------+
	public void handleOk(ActionEvent evt)
	{
		UnitGamePiece r_gp = (UnitGamePiece)gp;

		if (useAttributeTable())
		{
			// Table values are written to the piece before super.handleOk runs, and the return
			// keeps the text-field branch from running as well.
			r_gp.setBPV(getIntAttributeValue("bpv"));
			r_gp.setEPV(getIntAttributeValue("epv"));
			r_gp.setRace(getStringAttributeValue("race"));
			r_gp.setRefit(getStringAttributeValue("refit"));
			r_gp.setFacing(FacingGamePieceAttributes.getFacingFromString(getStringAttributeValue("facing")));
			super.handleOk(evt);
			return;
		}
		try
		{
			// Each number is checked separately. A bad EPV shows its message after BPV has already
			// been set, and the return skips super.handleOk, leaving race, refit and facing
			// unchanged.
			r_gp.setBPV(Integer.valueOf(bpv.getText()));
		} catch (Throwable t)
		{
			JOptionPane.showMessageDialog(this, "Please enter a number for the BPV");
			return;
		}
		try
		{
			r_gp.setEPV(Integer.valueOf(epv.getText()));
		} catch (Throwable t)
		{
			JOptionPane.showMessageDialog(this, "Please enter a number for the EPV");
			return;
		}
		r_gp.setRace(race.getText());
		r_gp.setRefit(refit.getText());
		r_gp.setFacing(facing.getSelectedIndex());
		super.handleOk(evt);
	}
}
