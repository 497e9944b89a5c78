/*
 * Modal confirmation dialog loaded from a form resource. It shows a message with OK, Cancel and a
 * do-not-show-again check box. Events from all three go to DlgUtils.invokeHandler, and only
 * onokBtn clears the cancelled flag. The constructor neither shows the dialog nor sets a close
 * operation. The caller shows it, then reads wasCancelled and isDoNotShowInFuture.
 */
package gub;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pd.foam.FoamLoader;

public class DlgMessageConfirmation extends JDialog implements ActionListener {

	private JButton okBtn;
	private JButton cancelBtn;
	private JCheckBox doNotShowInFuture;
	private JTextArea msgPanel;
	/**
	 * Starts true, so both Cancel and closing the window read as cancelled.
	 */
	private boolean cancelled = true;

	public DlgMessageConfirmation(Frame fr, String title, String msg) {
		super(fr, title, true);
		JPanel panel = FoamLoader.loadResource("forms/base/MessageConfirmation.gui_xml");
		setContentPane(panel);

		okBtn = (JButton)DialogResource.getComponentByName(panel, "okBtn");
		cancelBtn = (JButton)DialogResource.getComponentByName(panel, "cancelBtn");
		doNotShowInFuture = (JCheckBox)DialogResource.getComponentByName(panel, "doNotShowInFuture");
		msgPanel = (JTextArea)DialogResource.getComponentByName(panel, "msgPanel"); 
		msgPanel.setText(msg);
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		doNotShowInFuture.addActionListener(this);
		pack();
		setLocationRelativeTo(fr);
		getRootPane().setDefaultButton(okBtn);
		DlgKeyHandler.addDefaultKeysHandler(this, okBtn, cancelBtn);
	}

	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);		
	}
	
	public void onokBtn() {
		cancelled = false;
		dispose();
	}
	public void oncancelBtn() {
		dispose();
	}
	public void ondoNotShowInFuture() {
		
	}
	public boolean wasCancelled() {
		return cancelled;
	}
	public boolean isDoNotShowInFuture() {
		// Read straight from the check box, whether OK or Cancel was chosen.
		return doNotShowInFuture.isSelected();
	}
}
