/*
 * Non-modal window hosting an EnterMovesPanel. The panel is registered as the window listener
 * while the default close action does nothing, so the close box goes through the panel's
 * onbtnClose, which resets positions before disposing the window.
 */
package gub.plugins.game.sfb_campaign.ui;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;

import pd.sgbeal.ui.UIUtils;

public class EnterMovesDlg extends JDialog {
	public EnterMovesDlg(Frame owner, Vector pieceMoves, int numOfPulses) {
		super(owner, "Enter Moves", false);
		
		init(pieceMoves, numOfPulses);
	}
	
	protected void init(Vector pieceMoves, int numOfPulses) {
		EnterMovesPanel emp=new EnterMovesPanel(pieceMoves,numOfPulses);	
		setContentPane(emp);
		pack();
		addWindowListener(emp);
		setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
		
		UIUtils.centerDialog(this);
        show();
	}
}
