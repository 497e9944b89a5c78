/*
 * Dialog for setting up a moving piece: getAdditionalFields adds a facing chooser to the base
 * dialog's fields, with letters A–F whose list index is the facing value, and handleOk applies the
 * chosen index to the piece.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FCMovingPromptDlg extends GamePiecePromptDlg {
    protected JTextField speed;
    JComboBox facing;

    public FCMovingPromptDlg(Frame frame, String name, GameController controller, GamePiece piece) {
        super(frame, name, controller, piece);
    }

    protected JComponent getAdditionalFields() {
        FCMovingGamePiece gph = (FCMovingGamePiece) gp;
        JPanel panel = new JPanel();

        speed = new JTextField(4);
        speed.setText("" + gph.getCurrentSpeed());
        facing = new JComboBox(new String[] {
                "A", "B", "C", "D", "E", "F"});

        panel.setLayout(new BorderLayout());
        facing.setSelectedIndex(gph.getFacing());

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(addField("Set initial facing: ", facing));
        return addSuperComponent(super.getAdditionalFields(), panel);
    }

    /**
     * The facing is set before the base OK handling runs, so the new facing is already applied
     * when the base handler finishes.
     */
    public void handleOk(ActionEvent e) {
        FCMovingGamePiece gph = (FCMovingGamePiece) gp;
        gph.setFacing(facing.getSelectedIndex());
        super.handleOk(e);
    }
}
