/*
 * Settings dialog for an ESG piece. getAdditionalFields builds radius, energy and strength-left
 * fields prefilled from the piece. handleOk checks that all three are whole numbers, then writes
 * them and the current impulse as the activation impulse before the base dialog finishes.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFBEsgPromptDlg extends GamePiecePromptDlg
{
    JTextField radius;
    JTextField energy;
    JTextField strengthLeft;

    public SFBEsgPromptDlg( Frame f, String title, GameController gc, GamePiece gp )
    {
	super( f, title, gc, gp);
    }

    protected JComponent getAdditionalFields()
    {
	SFBEsgGamePiece egp = (SFBEsgGamePiece)gp;
	JPanel jp = new JPanel(new GridLayout(3, 2));

	radius = new JTextField("" + egp.getRadius(), 4);
	energy = new JTextField("" + egp.getEnergy(), 4);
	strengthLeft = new JTextField("" + egp.getStrengthLeft(), 4);

	jp.add(new JLabel("Enter radius of ESG : "));
	jp.add(radius);
	jp.add(new JLabel("Enter energy of ESG : "));
	jp.add(energy);
	jp.add(new JLabel("Enter strength left : "));
	jp.add(strengthLeft);

	return addSuperComponent( super.getAdditionalFields(), jp);
    }

    public void handleOk(ActionEvent ae)
    {
	SFBEsgGamePiece egp = (SFBEsgGamePiece)gp;
	SFBPlugin p = (SFBPlugin)game.getGamePlugin();
	int r, e, s;

	// If any text is not an integer, the dialog stays open and nothing is written.
	try {
	    r = Integer.valueOf( radius.getText().trim() ).intValue();
	    e = Integer.valueOf( energy.getText().trim() ).intValue();
	    s = Integer.valueOf( strengthLeft.getText().trim() ).intValue();
	} catch (Throwable t) {
	    JOptionPane.showMessageDialog(this, "Please enter numbers for the radius, energy and strength");
	    return;
	}

	egp.setRadius(r);
	egp.setEnergy(e);
	egp.setStrengthLeft(s);
	egp.setImpulseActivated( p.getCurrentTurnImpulse().toUserString());
	super.handleOk( ae );
    }
}
