/*
 * Modal dialog that shows the drone library of one expendable type and lets the user pick a
 * definition from it. getDefinition returns the selected definition after OK, or null when the
 * dialog was cancelled or no row was selected.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class DroneDefLibraryDlg extends JDialog implements ActionListener {
    DroneDefLibraryPanel libPanel;
    ExpendableTypeDef definition;

    public DroneDefLibraryDlg(Frame parent, String title, String type, SFBPlugin plugin) {
	super(parent, title, true);
	libPanel = new DroneDefLibraryPanel(type, plugin);
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(libPanel, BorderLayout.CENTER);
	getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
	pack();
	UIUtils.centerDialog(this);
	// Modal: show blocks until OK or Cancel disposes the dialog.
	show();
    }

    public ExpendableTypeDef getDefinition() {
	return definition;
    }

    public void actionPerformed(ActionEvent e) {
	if ("OK".equals(e.getActionCommand())) {
	    if (libPanel.getLibraryTable().getSelectedRow() >= 0) {
		definition = libPanel.getDefinition();
	    }
	    dispose();
	} else if ("CANCEL".equals(e.getActionCommand())) {
	    dispose();
	}
    }
}
