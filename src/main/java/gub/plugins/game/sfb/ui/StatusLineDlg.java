/*
 * A modal dialog lists every slot of one SSD box with its label and current state and lets the
 * user cycle those states. On OK it writes each slot's state back to the box, unless the dialog is
 * read-only; on Cancel it closes without writing anything.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class StatusLineDlg extends JDialog implements ActionListener {
	SSD.Box box;
	StatusList list;
	boolean readOnly;
	
	/**
	 * constructor for multiple box dialog
	 */
	public StatusLineDlg(Frame frame, SSD.Box box, boolean readOnly) {
		super(frame, "Change Status for "+box.getLabel(), true);
		this.box = box;
		this.readOnly = readOnly;
		init();
	}
	
	/**
	 * Builds one StatusText per slot, labelled from the box kind, that slot's designation and the
	 * firing arc, so list index i stays matched to box slot i.
	 */
	protected void init() {
		StatusText[] st = new StatusText[box.getMaxNumOfBoxes()];
		for (int i=0; i<box.getMaxNumOfBoxes(); i++) {
			st[i] = new StatusText(SSD.getLabel(box.getKind(), box.getDesignation(i), box.getFiringArc()),
								   box.getState(i));
		}
		list = new StatusList(st,readOnly);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER); 
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
	}

	/**
	 * Expects the OK and CANCEL action commands from the shared button bar. Edits made in the list
	 * stay local until OK copies every slot back to the box in order.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("CANCEL")) {
			dispose();
		} else if (e.getActionCommand().equals("OK")) {
			if (!readOnly) {
				for (int i=0; i<box.getMaxNumOfBoxes(); i++) 
					box.changeState(i, list.getStatusLineModel().getState(i));
			}
			dispose();
		}
	}
}
