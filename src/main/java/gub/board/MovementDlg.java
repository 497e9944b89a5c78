/*
 * A non-modal dialog that holds a full-size MovementButtonPanel and acts as its listener. Each
 * press becomes a move code, 0 to 8 for grid moves or -1 for take-back, which GameBoard.movePieces
 * applies to the board's currently selected pieces. Window bounds are restored under the key
 * "MovementDlg" when the dialog is built and saved under the same key when it closes.
 */
package gub.board;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.sgbeal.ui.UIUtils;

public class MovementDlg 
	extends JDialog
	implements ActionListener {
	
	GameController 
		game;
	public MovementDlg(Frame parent, GameController g) {
		super(parent,"Movement",false);
		game = g;
		init();
	}
	
	protected void init() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		MovementButtonPanel moveBtnsPanel
			= new MovementButtonPanel(false,this);
		mainPanel.add(moveBtnsPanel,BorderLayout.CENTER);
			
		getContentPane().add(mainPanel);
		pack();
		// The dialog is centered first, so any saved bounds applied next take precedence over the
		// centered default.
		UIUtils.centerDialog(this);
		Util.restoreWindowBounds(this,"MovementDlg");
		this.addWindowListener(
			new WindowAdapter() {
				public void windowClosed(WindowEvent evt) {
					savePosition();
				}
				public void windowClosing(WindowEvent evt) {
					savePosition();
				}
			});
	} 

	protected void savePosition() {
			Util.saveWindowBounds(this,"MovementDlg");
	}
	
	public void actionPerformed(ActionEvent e) {
		if (		// check move command
				e.getActionCommand().startsWith(MovementButtonPanel.ACTION_MOVE) 
				||			
				e.getActionCommand().startsWith(MovementButtonPanel.ACTION_TAKE_BACK_MOVE)) {
			
			int moveCmd; // TAKE_BACK == -1,
			if (e.getActionCommand().startsWith(MovementButtonPanel.ACTION_TAKE_BACK_MOVE)) {
				moveCmd = -1;
			} else {
				// The index is the text after the ACTION_MOVE prefix; for example, "ACTION_MOVE_5"
				// gives 5, Slip Right.
				moveCmd=Integer.valueOf(e.getActionCommand().substring(MovementButtonPanel.ACTION_MOVE.length())).intValue();
			}
			// get the selected pieces 
			List pieces = game.getGameBoard().getSelected();
			// If no pieces are selected, the press is ignored.
			if (pieces == null || pieces.isEmpty()) 
				return;
			GameBoard.movePieces(game,moveCmd,pieces);
			
		}
			
		
	}
}
