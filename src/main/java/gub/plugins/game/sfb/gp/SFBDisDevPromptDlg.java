/*
 * Prompt dialog for the displacement counter. It adds one text field, filled with the piece's
 * current displacement hex, to the superclass's fields. On OK the text is saved to the piece
 * before the superclass's own OK handling runs.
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
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFBDisDevPromptDlg extends GamePiecePromptDlg {

	JTextField hex;

	public SFBDisDevPromptDlg(Frame parent, String title, GameController gc, GamePiece gp) {
		super(parent, title, gc, gp);
	}
	
	/**
	 * Creates the hex field that handleOk reads, so this must run before OK is handled. The field
	 * sits above the superclass's extra fields.
	 */
	protected JComponent getAdditionalFields() {
		JPanel main = new JPanel();
		JPanel panel = new JPanel();
		
		SFBDisDevGamePiece g = (SFBDisDevGamePiece)this.gp;

		this.hex = new JTextField(4);
		hex.setText(g.getDisplacementHex());
		
		main.setLayout(new BorderLayout());

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Enter location to displace to : "));
		panel.add(hex);

		main.add(panel, BorderLayout.NORTH);

		
		return addSuperComponent(super.getAdditionalFields(), main);
	}
	
	public void handleOk(ActionEvent ae) {
		SFBDisDevGamePiece g = (SFBDisDevGamePiece)this.gp;
			
		// The text is stored unchecked; an empty field clears the hex.
		g.setDisplacementHex(hex.getText());

		super.handleOk(ae);
	}


}
