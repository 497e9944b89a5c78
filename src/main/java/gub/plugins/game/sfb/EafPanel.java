/*
 * Lays out an EafTable over an EafTableModel in a scroll pane, with a Start Turn button on the
 * left and a Submit EAF button on the right. Both buttons act only on the shared model: Start Turn
 * calls startTurn, and Submit switches the model to during-turn.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class EafPanel extends JPanel {
  
  public EafPanel (Eaf eaf, int[] scanWidths) {
    JPanel southPanel = new JPanel();
    
		eafModel = new EafTableModel (eaf);
		eafTable = new EafTable (eafModel, scanWidths);
		scroller = new JScrollPane (eafTable);
    
		southPanel.setLayout (new BorderLayout ());

		// button and submit are field initializers, which Java runs before the constructor body,
		// so they already exist when the listeners are attached here.
		button.addActionListener (new StartTurn ());
		southPanel.add (button, BorderLayout.WEST);
    
		submit.addActionListener (new Submit ());
		southPanel.add (submit, BorderLayout.EAST);
		
    eafTable.setLocation (10, 10);
    // With auto-resize off, columns keep their set widths and the scroll pane provides horizontal
    // scrolling.
    eafTable.setAutoResizeMode (EafTable.AUTO_RESIZE_OFF);
    
		this.setSize (200, 400);
		this.setLayout (new BorderLayout ());
		this.add (scroller, BorderLayout.NORTH);
		this.add (southPanel, BorderLayout.SOUTH);
  } // EafPanel
	
  JButton button = new JButton ("Start Turn");
  
	class StartTurn implements ActionListener {
		public StartTurn () {}
    
		public void actionPerformed (ActionEvent e) {
			eafModel.startTurn ();
		}
	} // StartTurn
	
  JButton submit = new JButton ("Submit EAF");
  
	class Submit implements ActionListener {
		public Submit  () {}
    
		public void actionPerformed (ActionEvent e) {
			// This only ever sets the flag to true, and setDuringTurn fires a structure change
			// only when the flag actually flips.
			eafModel.setDuringTurn (true);
		}
	} // Submit
//---------------------------------------------------
	
  EafTableModel eafModel;
  JTable eafTable;
  JScrollPane scroller;
  
} // EafPanel
