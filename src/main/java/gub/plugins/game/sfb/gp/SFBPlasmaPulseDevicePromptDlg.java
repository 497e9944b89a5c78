/*
 * Adds a pulse-count text field to the generic piece prompt dialog, prefilled from the plasma
 * pulse device's current count. When OK is pressed the text is parsed and written to the piece
 * before the parent's OK handling runs. Text that is not a whole number shows a message and
 * returns, leaving the parent handler uncalled and the count unchanged. The piece in gp must be an
 * SFBPlasmaPulseDeviceGamePiece, as both methods cast it.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFBPlasmaPulseDevicePromptDlg extends GamePiecePromptDlg
{
	 /**
	  * Created in getAdditionalFields and read in handleOk.
	  */
	 JTextField pulses;

    public SFBPlasmaPulseDevicePromptDlg (Frame parentFrame, String parentTitle,
                               GameController gController, GamePiece gpiece)
    {
        super(parentFrame,parentTitle,gController,gpiece);
    }

    /**
     * Allow the inherited part to create its UI components, then append our
     * own additional components.
     * @return JComponent - a panel containing GUI elements we want to add.
     */
    @Override
    protected JComponent getAdditionalFields()
    {
        JPanel             side = new JPanel();
        JPanel				rows = new JPanel();
        SFBPlasmaPulseDeviceGamePiece pdgp = (SFBPlasmaPulseDeviceGamePiece)gp;
        pulses = new JTextField(4);
        pulses.setText(""+pdgp.getPulses());

        side.setLayout(new BorderLayout());
        // The label and field sit side by side in one row.
        rows.setLayout(new BoxLayout(rows, BoxLayout.X_AXIS));
        rows.add(new JLabel("Enter number of pulses : "));
        rows.add(pulses);

        // Placed at the top of the border layout so the row keeps its preferred height instead of
        // stretching.
        side.add(rows, BorderLayout.NORTH);

        return (addSuperComponent(super.getAdditionalFields(),side));
    }

    /**
     * Allow the inherited part to handle its input, then append our
     * own additional handlers.
     * @param ae - <b>ActionEvent</b> for the event that called us.
     */
    @Override
    public void handleOk(ActionEvent ae)
    {
    	SFBPlasmaPulseDeviceGamePiece sgp = (SFBPlasmaPulseDeviceGamePiece) gp;
        
        int	p = 0;
        try
        {
            // "3" gives 3, while "3.0", a blank field or surrounding spaces throw and fall into
            // the catch. Negative values such as "-2" parse and are stored as typed.
            p = Integer.valueOf(pulses.getText()).intValue();
            sgp.setPulses(p);
        }
        catch (Throwable e)
        {
            JOptionPane.showMessageDialog(this,
                                "Please enter a number for the number of pulses");
            return;
        }
        super.handleOk(ae);
    }

}
