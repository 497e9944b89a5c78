/*
 * Modal dialog that asks for a name and a piece definition. Because the dialog is modal, the
 * constructor does not return from show() until OK or Cancel disposes it. The caller then reads
 * wasCancelled, getPieceName and getDefinition. The combo box lists the definitions it is given,
 * shown by their own string form.
 */
package gub.gp.stack;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class CreateStackPieceDlg extends JDialog implements ActionListener {

	JTextField name;

	JComboBox defs;

	/**
	 * Starts true and is cleared only by the OK command, so Cancel or closing the window leaves it
	 * true.
	 */
	boolean wasCancelled = true;

	public CreateStackPieceDlg(Frame parent, String title, List defList) {
		super(parent, title, true);
		init(defList);
	}

	protected void init(List defList) {
		GamePlugin.GamePieceDefinition[] gpdefs = (GamePlugin.GamePieceDefinition[]) defList
				.toArray(new GamePlugin.GamePieceDefinition[0]);
		defs = new JComboBox(gpdefs);
		name = new JTextField(50);
		BoxLayout layout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
		getContentPane().setLayout(layout);
		getContentPane().add(createLabelPanel('N', "Name:", name));
		getContentPane().add(createLabelPanel('T', "Type:", defs));
		getContentPane().add(UIUtil.getOkCancelButtons(this, this));
		pack();
		UIUtils.centerDialog(this);
		// Blocks here until actionPerformed disposes the dialog.
		show();

	}

	/*******************************************************************************
	 * Interface ActionListener
	 ******************************************************************************/
	public void actionPerformed(ActionEvent evt) {
		// Any command other than OK counts as a cancel, but every command closes the dialog.
		if (evt.getActionCommand().equals("OK"))
			wasCancelled = false;
		dispose();
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	public String getPieceName() {
		return name.getText();
	}

	public GamePlugin.GamePieceDefinition getDefinition() {
		return (GamePlugin.GamePieceDefinition) defs.getSelectedItem();
	}

	/**
	 * Puts the label on the left and the field filling the rest. setLabelFor makes the mnemonic
	 * key move focus to the field.
	 */
	protected JPanel createLabelPanel(char mne, String title, JComponent dataEntry) {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setLabelFor(dataEntry);
		label.setDisplayedMnemonic(mne);
		panel.add(label, BorderLayout.WEST);
		panel.add(dataEntry, BorderLayout.CENTER);
		return panel;
	}
}
