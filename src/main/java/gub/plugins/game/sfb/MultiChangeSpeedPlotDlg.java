/*
 * Edits the speed plots of several moving pieces at once, with one tab per attributes object. Each
 * tab is a ChangeSpeedPlotPanel seeded with that piece's plot, movement cost and impulse flag,
 * plus the shared lock impulse. The constructor builds and shows the dialog. On OK, each tab's
 * plot is written back to the attribute at the same index. OK and Cancel both store the window
 * bounds on the board under a fixed key, which init reads to restore the position next time, and
 * then notify changeListener after dispose when one is set.
 */
package gub.plugins.game.sfb;

import gub.board.GameBoard;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiChangeSpeedPlotDlg extends JDialog implements ActionListener {
	static final String ACTION_SELECT_CELL = "SELECT_CELL";
	
	// ---------------------------------------------------------------------------------------------
	// Main Section
	// ---------------------------------------------------------------------------------------------
	SpeedPlot sp = new SpeedPlot();
	JTabbedPane tab;
	Vector attribs;
	GameBoard board;
	int lockImpulse;
	boolean wasCancelled = true;
	NotifyChange changeListener;
	public MultiChangeSpeedPlotDlg( Frame owner, String title, boolean modal, int lockImpulse, GameBoard board, Vector attribs, String selectedLabel
	) {
		super( owner, title, modal );
		this.attribs = attribs;
		this.lockImpulse = lockImpulse;
		this.board = board;
		init(selectedLabel);
	}
	protected void init(String selectedLabel) {
		tab = new JTabbedPane();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tab, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons( this, this ), BorderLayout.SOUTH);
		
		// preselection
		int sel = 0;
		
		for (int ii = 0; ii < attribs.size(); ii++) {
			SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes)attribs.elementAt(ii);
			tab.addTab(attr.getLabel(), new ChangeSpeedPlotPanel(attr.getSpeedPlot(), lockImpulse, attr.getMovementCost(), attr.getUseImpulse()));
			if (selectedLabel!=null){
				if (selectedLabel.equals(attr.getLabel())){
					sel=ii;
				}
			}
		}
		if (sel>=0) tab.setSelectedIndex(sel); 
		
		pack();
		// set location, size
		Rectangle r = board.getWindowPosition("SFB:MultiChangeSpeedPlotDlg");
		// With no stored bounds, the packed width is widened by half and the dialog centred; for
		// example, 400 pixels become 600.
		if (r == null) {
			Dimension d = getSize();
			setSize((int) (d.width * 1.5), d.height);
			UIUtils.centerDialog(this);
		} else {
			setBounds(r);
		}
		show();
	// END OF INIT () ----------------------------------------------------------------	
	}
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("OK")) {
			for (int ii = 0; ii < attribs.size(); ii++) {
				// Tab i belongs to attribs element i, because init adds exactly one tab per
				// attribute in order.
				ChangeSpeedPlotPanel p = (ChangeSpeedPlotPanel)tab.getComponentAt(ii);
				SFBMovingGamePieceAttributes attr = (SFBMovingGamePieceAttributes)attribs.elementAt(ii);
				System.out.println("Speed Plot = " + p.getSpeedPlot());
				attr.setSpeedPlot(p.getSpeedPlot());
			}
			board.setWindowPosition("SFB:MultiChangeSpeedPlotDlg", this.getBounds());
			wasCancelled = false;
			dispose();
			// Called after the plots are written back and the dialog disposed, so the listener
			// sees the new values.
			if (changeListener!=null) {
				changeListener.okPressed();
			}
			
		} else if (ae.getActionCommand().equals("CANCEL")) {
			board.setWindowPosition("SFB:MultiChangeSpeedPlotDlg", this.getBounds());
			dispose();
			if (changeListener!=null) {
				changeListener.cancelPressed();
			}
		} 
	}
	/**
	 * Stays true unless OK was pressed; closing through the window control also leaves it true.
	 */
	public boolean wasCancelled() { 
		return wasCancelled; 
	}
	
	/**Notified when the dialog is closed with OK or Cancel.
	 */
	public interface NotifyChange{
		public abstract void okPressed();
		public abstract void cancelPressed();
	}

}
