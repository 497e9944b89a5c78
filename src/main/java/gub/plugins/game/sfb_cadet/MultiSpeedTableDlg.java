/*
 * Lists several moving pieces in a MultiSpeedTableModel so the user can set speed and impulse use
 * for the selected rows, then commit them with OK. init builds the table from each attribute's
 * game piece and sizes the window, restoring a position saved on the board when there is one. It
 * then preselects a row and shows the dialog. Edits stay in the model until OK, which copies each
 * row's speed and impulse flag back to the attribute at the same index, saves the window bounds
 * and notifies the change listener. Cancel saves the bounds and notifies the listener without
 * copying anything.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.GameBoard;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.ui.MultiSpeedPlotTableDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiSpeedTableDlg extends JDialog implements ActionListener {
	
	/**
	 * Row i of the model is built from element i here, and OK relies on that order to write the
	 * values back.
	 */
	Vector attribs;
	GameBoard board;
	boolean readonly;
	MultiSpeedPlotTableDlg.NotifyChange changeListener;
	JTable shipTable;
	
	public MultiSpeedTableDlg(	Frame parent, String title, boolean modal,
                                GameBoard board,
                                Vector attribs,
                                MultiSpeedPlotTableDlg.NotifyChange changeListener,
                                String catchThisShip,
                                boolean readonly){
		super(parent, title, modal);
		this.attribs = attribs;
		this.readonly = readonly;
		this.board = board;
		this.changeListener = changeListener;
		init( catchThisShip);
	}
	/**
	 * The constructor ends by calling this method, which calls setVisible(true). For a modal
	 * dialog the constructor therefore does not return until the dialog closes.
	 */
	protected void init( String catchThisShip){
		ArrayList list = new ArrayList();
		int catchThis = 0;
		for( int i = 0; i < attribs.size(); i++){			
			SFBMovingGamePieceAttributes attrib = 
				(SFBMovingGamePieceAttributes)attribs.elementAt(i);
			// If several labels match, the last one wins; if none match, row 0 stays chosen.
			if( catchThisShip != null &&
				catchThisShip.equals(attrib.getLabel())){
				catchThis = i;
			}
			list.add( attrib.getGamePiece());
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		JPanel panel = new JPanel( new BorderLayout());
		shipTable = new JTable( new MultiSpeedTableModel(list));
		
		JScrollPane  scroll = new JScrollPane( shipTable);
		// The scroll height allows for the header plus rows: 6 row heights, or size + 1 when there
		// are fewer than 5 ships, plus 10 pixels. For example, 3 ships with 16-pixel rows give 4 ×
		// 16 + 10 = 74.
		int rows = 6;
		if( list.size() < 5){
			rows = list.size()+1;
		}
		rows *= shipTable.getRowHeight();
		rows += 10;
		
		Dimension dim = new Dimension();
		dim.height = rows;
		dim.width = (int)screenSize.getWidth()/2;
		scroll.setMaximumSize( dim);
		scroll.setPreferredSize( dim);
		panel.add(scroll, BorderLayout.CENTER);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout( new GridLayout(2, 1));
		
		JButton button =  new JButton("Set Speed");
		button.setActionCommand("SET_SPEED");
		button.addActionListener((ActionListener)this);		
		panel2.add( button);
		
		button =  new JButton("Toggle Impuse");
		button.setActionCommand("TOGGLE_IMPULSE");
		button.addActionListener((ActionListener)this);		
		panel2.add( button);
		
		panel.add(panel2, BorderLayout.EAST);
		
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add(panel, BorderLayout.NORTH);
			
		getContentPane().add(
								UIUtil.getOkCancelButtons(this, this),
								BorderLayout.SOUTH);
		
		pack();
		// A position stored under this key takes priority. Otherwise the packed width is increased
		// by half, capped at two thirds of the screen width and at the full screen height, and the
		// dialog is centered.
		Rectangle r = board.getWindowPosition( "SFB:MultiSpeedDlg");
		if( r == null ){
			Dimension dim2 = getSize();
			int width = dim2.width*3/2;
			int height = dim2.height;
			int maxWidth = screenSize.width*2/3;
			if( width > maxWidth){
				width = maxWidth;
			}
			int maxHt = screenSize.height;
			if( height > maxHt){
				height = maxHt;
			}
			setSize( width, height);			
			UIUtils.centerDialog( this);
		} else {
			setBounds(r);
		}
		if( catchThis >= 0 ){
			shipTable.setRowSelectionInterval(catchThis, catchThis);
		}
		setVisible( true);
	}

	@Override
	public void actionPerformed( ActionEvent evt){
		if(evt.getActionCommand().equals("OK")){			
			MultiSpeedTableModel model = (MultiSpeedTableModel)shipTable.getModel();
			// The model rows and attribs share the same order, so index i pairs each edited ship
			// with its attribute.
			java.util.List data = model.getShips();
			for( int i = 0; i < data.size(); i++){
				MultiSpeedTableModel.Ship ship = (MultiSpeedTableModel.Ship)data.get(i);
				SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes)attribs.elementAt(i);
				attrib.setActualSpeed( ship.getSpeed());
				attrib.setUseImpulse( ship.isUsingImpulse());				
			}	
			board.setWindowPosition(
			        	"SFB:MultiSpeedDlg",
			        	getBounds());
			// The dialog is disposed before the callback, and the attributes are already updated
			// when okPressed runs.
			dispose();
			if( changeListener != null ){
				changeListener.okPressed();
			}
		} else if( evt.getActionCommand().equals("TOGGLE_IMPULSE")){
			MultiSpeedTableModel model = (MultiSpeedTableModel)shipTable.getModel();
			int[] sel = shipTable.getSelectedRows();
			if( sel == null || sel.length == 0 ){
				return;
			}
			for( int i = 0; i < sel.length; i++){				
				// The model forces the flag to false for rows with speed 0 instead of flipping it.
				model.toggleUsingImpulse( sel[i]);
			}
		} else if( evt.getActionCommand().equals("SET_SPEED")){
			// This branch needs the board to be an SFBCadetGameBoard; the local variable hides the
			// field.
			SFBCadetGameBoard board = (SFBCadetGameBoard)this.board;
			MultiSpeedTableModel model = (MultiSpeedTableModel)shipTable.getModel();
			int[] sel = shipTable.getSelectedRows();
			if( sel == null || sel.length == 0 ){
				return;
			}
			// The input box starts with the speed of the first selected row. Closing it returns
			// null, which ends the handler.
			String s = (String)JOptionPane.showInputDialog(
				    this,
				    "Enter Speed:",
				    "Speed",
				    JOptionPane.WARNING_MESSAGE,
				    null, // no custom icon
				    null, // no chooseable values 
				    "" + model.getSpeed( sel[0]));			
			if (s == null) {
				return;
			}
			// Non-numeric input throws NumberFormatException here, out of the handler.
			int speed = Integer.valueOf(s.trim()).intValue();
			if( speed > board.getNumberOfImpulses() ){
				JOptionPane.showMessageDialog(
					    this,
					    "Speed is greater than the number of impulses.",
					    "Invalid Speed",
					    JOptionPane.ERROR_MESSAGE);
				return;
			}			
			// The same speed goes to every selected row, and the model refreshes the speed and
			// power cells of each.
			for( int i = 0; i < sel.length; i++){				
				model.setSpeed( sel[i], speed);
			}
		} else if(evt.getActionCommand().equals("CANCEL")){
			// Cancel also saves the window bounds but leaves the attributes untouched.
			board.setWindowPosition(
			        	"SFB:MultiSpeedDlg",
			        	getBounds());
			dispose();
			if( changeListener != null ){
				changeListener.cancelPressed();
			}
		}
	}
}
