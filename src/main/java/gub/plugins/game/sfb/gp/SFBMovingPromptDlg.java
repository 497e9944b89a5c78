/*
 * Adds a speed field and a six-way facing choice to the generic piece prompt dialog, both seeded
 * from the moving piece's current values when the parent dialog asks for its extra fields. On OK
 * the typed speed is parsed and stored, then the facing index, and only after both does the
 * inherited OK handling run. A speed that is not a whole number shows a message and returns early,
 * so the parent never sees the click. The piece in gp must be an SFBMovingGamePiece, since both
 * methods cast it.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Prompt dialog for units that need to set an initial speed and facing.
 */
public class SFBMovingPromptDlg extends GamePiecePromptDlg
{
    /**
     * Built in getAdditionalFields and read in handleOk, so the fields must exist before OK can be
     * handled.
     */
    protected JTextField speed;
    JComboBox            facing;

    public SFBMovingPromptDlg (Frame parentFrame, String parentTitle,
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
        SFBMovingGamePiece sgp  = (SFBMovingGamePiece)gp;
        JPanel             side = new JPanel();
      
        speed = new JTextField(4);
        speed.setText(""+sgp.getCurrentSpeed());

        // The list position is the facing value: index 0 is "A" and index 5 is "F", so getFacing
        // must return 0 to 5 or setSelectedIndex rejects it.
        facing = new JComboBox(new String[] {"A", "B", "C", "D", "E", "F"});

        side.setLayout(new BorderLayout());
        facing.setSelectedIndex(sgp.getFacing());
        
        side.setLayout(new BoxLayout(side,BoxLayout.Y_AXIS));
        side.add(addField("Enter initial speed: ",speed));
        side.add(addField("Set initial facing: ",facing));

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
        SFBMovingGamePiece sgp = (SFBMovingGamePiece)gp;
        int    sp = 0;
        try
        {
            // Integer.valueOf accepts only an optional sign and digits, so "7" gives 7 while
            // "7.5", " 7" or an empty field throws. The catch also covers anything setActualSpeed
            // throws.
            sp = Integer.valueOf(speed.getText()).intValue();
            sgp.setActualSpeed(sp);
        }
        catch (Throwable e)
        {
            JOptionPane.showMessageDialog(this,
                                "Please enter a number for the initial speed");
            return;
        }
        // Stored as the list index, so choosing "C" sets facing 2.
        sgp.setFacing(facing.getSelectedIndex());
        super.handleOk(ae);
    }

}
