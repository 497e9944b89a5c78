/*
 * Modal dialog that edits a fleet's name and comment, built from a form resource whose components
 * are looked up by name. The caller constructs it with the current values and shows it. After it
 * closes, the caller reads wasCancelled, getName and getComment.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

public class RenameFleet extends JDialog implements ActionListener {

	private JButton ok;
	private JButton cancel;
	private JTextField name;
	private JTextField comment;
	
	/**
	 * Starts true and only onok clears it, so closing the window or taking the cancel path leaves
	 * the edit cancelled.
	 */
	boolean cancelled = true;
	
	public RenameFleet(Frame parent, String name, String comment) {
	
		super(parent, "Rename Fleet", true);
		JPanel panel = FoamLoader.loadResource("forms/fne/RenameFleet.gui_xml");
		setContentPane(panel);
		
		this.ok = (JButton)DialogResource.getComponentByName(panel, "ok");
		this.cancel = (JButton)DialogResource.getComponentByName(panel, "cancel");
		this.name = (JTextField)DialogResource.getComponentByName(panel, "name");
		this.comment = (JTextField)DialogResource.getComponentByName(panel, "comment");
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		this.name.setText(name);
		this.comment.setText(comment);
		
		pack();
		setLocationRelativeTo(parent);
		
		getRootPane().setDefaultButton(this.ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
	}
	
	public boolean wasCancelled() {
		return this.cancelled;
	}
	
	/**
	 * Overrides Component.getName to return the text in the name field rather than the dialog's
	 * component name.
	 */
	public String getName() {
		return name.getText();
	}
	
	public String getComment() {
		return comment.getText();
	}

	/**
	 * Both buttons send their events here, and every event is passed to DlgUtils.invokeHandler.
	 */
	public void actionPerformed(ActionEvent event) {
		DlgUtils.invokeHandler(this, event);	
	}
	
	public void onok() {
		cancelled = false;
		this.dispose();		
	}
	
	public void oncancel() {
		this.dispose();		
	}

}
