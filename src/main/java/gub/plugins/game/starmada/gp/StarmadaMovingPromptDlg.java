/*
 * Dialog that adds an initial-speed text field and a facing choice to the generic piece prompt,
 * both filled from the piece's moving attributes. Facings A to F map to indexes 0 to 5. On OK it
 * stores them and then hands over to the parent. A speed that is not a number keeps the dialog
 * open and stores nothing.
 */
package gub.plugins.game.starmada.gp;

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

public class StarmadaMovingPromptDlg extends GamePiecePromptDlg {

	protected JTextField speed;
	JComboBox facing;

	public StarmadaMovingPromptDlg(Frame parent, String title,
			GameController aController, GamePiece aGP) {
		super(parent, title, aController, aGP);
	}

	protected JComponent getAdditionalFields() {
		StarmadaMovingGamePieceAttributes attrib = (StarmadaMovingGamePieceAttributes) gp
				.getAttributeObject();

		JPanel embedded = new JPanel();

		speed = new JTextField(4);
		speed.setText("" + attrib.getCurrentSpeed());
		// List position is the stored facing value, so A is 0 and F is 5.
		facing = new JComboBox(new String[] { "A", "B", "C", "D", "E", "F" });

		embedded.setLayout(new BorderLayout());
		// The stored facing must be between 0 and 5, or JComboBox rejects the index.
		facing.setSelectedIndex(attrib.getFacing());
		embedded.setLayout(new BoxLayout(embedded, BoxLayout.Y_AXIS));
		embedded.add(addField("Enter initial speed: ", speed));
		embedded.add(addField("Set initial facing: ", facing));

		// Puts these fields together with those of the parent dialog, so subclasses can stack
		// their own fields on top.
		return addSuperComponent(super.getAdditionalFields(), embedded);
	}

	public void handleOk(ActionEvent evt) {
		StarmadaMovingGamePieceAttributes attrib = (StarmadaMovingGamePieceAttributes) gp
				.getAttributeObject();

		try {
			// Integer.valueOf rejects "", "3.5" and untrimmed text such as " 4". The message then
			// shows and the method returns before the facing or the parent's OK step runs.
			attrib.setCurrentSpeed(Integer.valueOf(speed.getText())
					.intValue());
		} catch (Throwable ignore) {
			JOptionPane.showMessageDialog(this,
					"Please enter a number for the initial speed");
			return;
		}
		attrib.setFacing(facing.getSelectedIndex());
		super.handleOk(evt);
	}
}
