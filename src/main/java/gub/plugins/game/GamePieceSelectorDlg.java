package gub.plugins.game;

import gub.GUB;
import gub.GameController;
import gub.GamePieceSelector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;

/**
 * Holds a gui that allows the user to select and add game pieces.
*/
public class GamePieceSelectorDlg extends SelectorDlg implements ActionListener
{
	static final String ACTION_CANCEL = "ACTION_CANCEL";
	static final String ACTION_OK = "ACTION_OK";
	private GameController gc;
	private GamePieceSelector pieceSelector;

	/**
	 * Creates a <code>GamePieceSelectorDlg</code> object.
	 *
	*/
	public GamePieceSelectorDlg(Frame f, GameController gc, boolean modal)
	{
		this(f, gc, modal, false);
	}


	public GamePieceSelectorDlg(Frame f, GameController gc, boolean modal, boolean multiselect)
	{
		super(f, "Add Piece", modal);
		this.gc = gc;
		this.init(multiselect);
	}


	public GamePieceSelectorDlg(Frame f, GameController gc)
	{
		this(f, gc, true);
	}


	/**
	 * Uses the controller of the game current in the main window.
	 */
	public GamePieceSelectorDlg(Frame f)
	{
		this(f, GUB.getGUB().getUI().getCurrentGameController(), true);
	}


	protected void init(boolean multiselect)
	{
		this.pieceSelector = new GamePieceSelector(this.gc, multiselect);
		JPanel pnlSouth = new JPanel();
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.pieceSelector, BorderLayout.CENTER);
		this.getContentPane().add(pnlSouth, BorderLayout.SOUTH);
		pnlSouth.setLayout(new BoxLayout(pnlSouth, BoxLayout.X_AXIS));

		// create and add the 'good' button
		pnlSouth.add(Box.createHorizontalGlue());
		JButton okButton = new JButton("Add");
		okButton.setActionCommand(ACTION_OK);
		okButton.addActionListener(this);
		pnlSouth.add(okButton);
		pnlSouth.add(Box.createHorizontalGlue());

		// create and add the 'cancel' button
		JButton cancelButton = new JButton("Close");
		cancelButton.setActionCommand(ACTION_CANCEL);
		cancelButton.addActionListener(this);
		pnlSouth.add(cancelButton);
		pnlSouth.add(Box.createHorizontalGlue());

		this.setSize(300,500);
		this.setVisible(true);
	} // end of init

	public void selectAddPosition(BoardLocation bp)
	{
		this.pieceSelector.getBoardHex().setText(
				this.gc.getGameBoard().formatBoardLocation(bp));
	}


	protected void addAction()
	{
		this.pieceSelector.addSelectedPiece();
	}


	public void actionPerformed (ActionEvent ae)
	{
		if (ae.getActionCommand().equals(ACTION_OK))
		{
			this.addAction();
		} // end of if ()
		else if (ae.getActionCommand().equals(ACTION_CANCEL))
			this.setVisible(false);
	} // end of actionPerformed

} // end of class GamePieceSelectorDlg
