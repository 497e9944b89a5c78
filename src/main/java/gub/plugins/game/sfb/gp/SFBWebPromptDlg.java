/*
 * Settings dialog for a web piece. getAdditionalFields builds a strength field and a cast
 * checkbox, both prefilled from the piece. handleOk checks the strength, then writes strength,
 * type and the current impulse back before the base dialog finishes.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class SFBWebPromptDlg extends GamePiecePromptDlg
{
    JTextField strength;
    JCheckBox castWeb;

    public SFBWebPromptDlg( Frame f, String title, GameController gc, GamePiece gp )
    {
	super( f, title, gc, gp);
    }

    protected JComponent getAdditionalFields()
    {
	JPanel jp = new JPanel();
	JPanel mainPanel = new JPanel();
	JPanel subPanel = new JPanel();

	SFBWebGamePiece wgp = (SFBWebGamePiece)gp;

	strength = new JTextField(4);
	// The initial true is replaced below by the piece's type, so the box is checked only when the
	// type is exactly "cast".
	castWeb = new JCheckBox((String)null, true);

	strength.setText("" + wgp.getStrength());

	JToggleButton.ToggleButtonModel tbm = (JToggleButton.ToggleButtonModel)castWeb.getModel();

	tbm.setSelected("cast".equals(wgp.getType()));

	jp.setLayout( new BorderLayout() );
	mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.X_AXIS) );
	mainPanel.add(new JLabel("Enter strength of web : "));
	mainPanel.add(strength);
	jp.add( mainPanel, BorderLayout.NORTH);

	subPanel.setLayout(new BorderLayout());
	subPanel.add(new JLabel("Cast ? "), BorderLayout.WEST);
	subPanel.add( castWeb, BorderLayout.CENTER);

	mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(subPanel, BorderLayout.NORTH);
	jp.add( mainPanel, BorderLayout.CENTER);

	// These fields are appended to whatever the base dialog contributes.
	return addSuperComponent( super.getAdditionalFields(), jp);  
    }
    
    public void handleOk(ActionEvent ae)
    {
	SFBWebGamePiece wgp = (SFBWebGamePiece)gp;
	SFBPlugin p = (SFBPlugin)game.getGamePlugin();
	int num;

	// If the text is not an integer, the dialog stays open, nothing is written and super.handleOk
	// is not reached.
	try {
	    num = Integer.valueOf( strength.getText() ).intValue();
	    wgp.setStrength(num);
	} catch (Throwable t) {
	    JOptionPane.showMessageDialog(this, "Please enter a number for the stregnth");
	    return;
	}

	JToggleButton.ToggleButtonModel tbm = (JToggleButton.ToggleButtonModel)castWeb.getModel();
	// An unchecked box yields the other type string. The impulse is overwritten with the current
	// turn impulse every time OK is pressed, not only when the web is first cast.
	wgp.setType(tbm.isSelected() ? "cast" : "laided");
	wgp.setImpulseCast( p.getCurrentTurnImpulse().toUserString());
	super.handleOk( ae );
    }
}
