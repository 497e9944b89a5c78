/*
 * Shows a modal dialog around MultiShipLaunchSeekingWeaponPanel, with vertical OK and Cancel
 * buttons on the right. init shows the dialog, so the constructor returns only after it closes;
 * the caller then reads wasCancelled and getTargetSelection.
 */
package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiUnitLaunchSeekingWeaponDlg extends JDialog implements ActionListener {
	MultiShipLaunchSeekingWeaponPanel launchPanel;
	/**
	 * Stays true on Cancel or on closing the window; only an OK that passes validation clears it.
	 */
	boolean wasCancelled = true;
	
	public MultiUnitLaunchSeekingWeaponDlg(Frame frame, String title, SFBPlugin plugin, int type) {
		super(frame, title, true);
		init(plugin,type);
	}
	
	protected void init(SFBPlugin plugin, int type) {
		launchPanel = new MultiShipLaunchSeekingWeaponPanel(plugin, type);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(launchPanel, BorderLayout.CENTER);
		JPanel tmp = new JPanel(new BorderLayout());
		tmp.add(UIUtil.getVerticalOkCancelButtons(this,this), BorderLayout.NORTH);
		getContentPane().add(tmp, BorderLayout.EAST);
		pack();
		UIUtils.centerDialog(this);
		// On a modal dialog this call blocks, so all setup must come before it.
		setVisible(true);
	}
	
	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	public Map getTargetSelection() {
		return launchPanel.getTargetSelection();
	}

	public String getCounterType(int type) {
		return MultiShipLaunchSeekingWeaponPanel.getCounterType(type);
	}

	public void launchExpendables(Map launched) {
		launchPanel.launchExpendables(launched);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("OK")) {
			// OK does nothing while targeting fails validation, leaving the dialog open for
			// corrections.
			if (launchPanel.validateTargeting() == false)
				return;
			wasCancelled = false;
			dispose();
		} else if (ae.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}

}
