/*
 * Modal dialog that collects a race, fleet name and comment for creating or splitting a fleet. Its
 * layout comes from a form resource and its widgets are found by name. Both buttons route through
 * DlgUtils.invokeHandler to onok or oncancel. Callers show the dialog, check wasCancelled, and
 * then read the getters, which return the widgets' current values.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class CreateFleet extends JDialog implements ActionListener {
	private JButton ok;
	private JButton cancel;
	private JComboBox race;
	private JTextField name;
	private JTextField comment;

	/**
	 * Starts true so that every way of closing except OK reports cancellation; only onok clears
	 * it.
	 */
	boolean cancelled = true;

	public CreateFleet(Frame frame, String[] races) {
		super(frame, "Create/Split Fleet", true);

		JPanel panel = FoamLoader.loadResource("forms/fne/CreateFleet.gui_xml");
		setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");

		race = (JComboBox) DialogResource.getComponentByName(panel, "race");
		name = (JTextField) DialogResource.getComponentByName(panel,
				"name");
		comment = (JTextField) DialogResource.getComponentByName(panel, "comment");

		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		race.setModel(new DefaultComboBoxModel<String>(races));

		this.pack();
		this.setLocationRelativeTo(frame);
		getRootPane().setDefaultButton(ok);

		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Handle actionPerformed events that result from components in this dlg.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	/**
	 * Handler method for the ok button, when clicked.
	 */
	public void onok() {
		dispose();
		cancelled = false;
	}

	/**
	 * Handler method for the cancel button, when clicked.
	 */
	public void oncancel() {
		dispose();
	}

	// Getters

	public boolean wasCancelled() {
		return cancelled;
	}

	public String getRace() {
		// A DefaultComboBoxModel built from a non-empty array preselects the first race, so this
		// returns null only when the races array was empty.
		return (String) race.getSelectedItem();
	}

	public String getFleetName() {
		return name.getText();
	}

	public String getComment() {
		return comment.getText();
	}
}
