/*
 * Non-modal dialog around an ExpendableEntryPanel. On OK it commits any cell still being edited,
 * stores the edited entry list on the piece and fires the piece's expendables change. Cancel just
 * closes it.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class ExpendableEntryDlg extends JDialog implements ActionListener
{
	ExpendableEntryPanel expPanel;
	
	public ExpendableEntryDlg(Frame f, String title, UnitGamePiece ugp)
	{
		// Unlike ChangeStatusDlg this dialog is not modal, so show() returns at once.
		super(f, title);
		init(ugp);
	}
	
	protected void init(UnitGamePiece ugp)
	{
		expPanel = new ExpendableEntryPanel(ugp);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(expPanel, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		
		this.pack();
		UIUtils.centerDialog(this);
		this.show();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals("OK"))
		{
			// The pending cell edit must be committed first, or the text still in the editor would
			// be missing from the entries saved next.
			expPanel.saveCurrentEdit();
			expPanel.getGamePiece().setExpendables(expPanel.getEntries());
			expPanel.getGamePiece().fireExpendablesChange();
			dispose();
		}
		else if (evt.getActionCommand().equals("CANCEL"))
		{
			dispose();
		}
	}
}
