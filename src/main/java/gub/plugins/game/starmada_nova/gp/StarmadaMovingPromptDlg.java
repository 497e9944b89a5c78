/*
 * Prompt dialog that asks for a moving piece's initial speed and facing, prefilled from its
 * attributes. It adds these fields to whatever the base prompt supplies. On OK it validates the
 * speed, stores both values, and only then passes control to the base handler.
 */
package gub.plugins.game.starmada_nova.gp;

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
			GameController c, GamePiece gp) {
		super(parent, title, c, gp);
	}

	protected JComponent getAdditionalFields() {
		StarmadaMovingGamePieceAttributes atts = (StarmadaMovingGamePieceAttributes) gp
				.getAttributeObject();

		JPanel jp = new JPanel();

		speed = new JTextField(4);
		speed.setText("" + (atts.getCurrentSpeed()));
		// The six letters map to facing indexes 0–5; the selected index is stored as the facing.
		// JComboBox rejects a stored facing outside -1..5 with IllegalArgumentException.
		facing = new JComboBox(new String[] { "A", "B", "C", "D", "E", "F" });

		jp.setLayout(new BorderLayout());
		facing.setSelectedIndex(atts.getFacing());

		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		jp.add(addField("Enter initial speed: ", speed));
		jp.add(addField("Set initial facing: ", facing));

		return addSuperComponent(super.getAdditionalFields(), jp);
	}

	public void handleOk(ActionEvent ev) {
		StarmadaMovingGamePieceAttributes atts = (StarmadaMovingGamePieceAttributes) gp
				.getAttributeObject();
		// Integer.valueOf refuses text such as "3.5", "" or " 3". In that case a message is shown
		// and the method returns before the facing is stored or the base handler runs.
		try {
			atts.setCurrentSpeed(Integer.valueOf(speed.getText()).intValue());
		} catch (Throwable th) {
			JOptionPane.showMessageDialog(this,
					"Please enter a number for the initial speed");
			return;
		}
		atts.setFacing(facing.getSelectedIndex());
		super.handleOk(ev);
	}

}
