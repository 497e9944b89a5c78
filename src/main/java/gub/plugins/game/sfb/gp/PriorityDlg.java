/*
 * Modal dialog for putting a list of game pieces into a new order, used for the damage priority
 * list. The caller passes a Vector of piece IDs. The constructor builds the UI and shows the
 * dialog, and since the dialog is modal it returns only after OK or Cancel has disposed it. The
 * caller then reads wasCancelled() and getPriority(), which returns the IDs in the order the user
 * left them. Move Up and Move Down change the list model in place, and nothing is written back
 * until the caller asks.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class PriorityDlg extends JDialog implements ActionListener {
	
	/**
	 * Action commands for the two move buttons, which actionPerformed compares against alongside
	 * the "OK" and "CANCEL" commands.
	 */
	static final String ACTION_UP = "ACTION_UP";
	static final String ACTION_DOWN = "ACTION_DOWN";
	
	GameController gc;
	/**
	 * Starts true and is cleared only by OK, so closing the dialog any other way counts as a
	 * cancel.
	 */
	boolean wasCancelled = true;
	JList priorityList;
	
	/**
	 * The priority Vector must hold String piece IDs; gc is stored before init because filling the
	 * list needs it to resolve those IDs.
	 */
	public PriorityDlg(Frame frame, String title, GameController gc, Vector priority) {
		super(frame, title, true);
		this.gc = gc;
		init(priority);
	}
	
	protected void init(Vector priority) {
		getContentPane().setLayout(new BorderLayout());
		// The same object acts as parent and listener, so the OK and Cancel buttons send their
		// commands to actionPerformed below.
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		JPanel sidePanel = new JPanel(new BorderLayout());
		JPanel buttonGrid = new JPanel(new GridLayout(2,1));
		JButton button;
		JPanel priorityPanel = new JPanel(new BorderLayout());
		priorityPanel.add(new JLabel("Damage Priority List:"), BorderLayout.NORTH);

		button = new JButton("Move Up");
		button.setMnemonic('U');
		button.setActionCommand(ACTION_UP);
		button.addActionListener(this);
		// Move Up is added to the two-row grid before Move Down, which puts it on top; the order
		// of the add calls sets the layout.
		buttonGrid.add(button);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		priorityList = new JList(new DefaultListModel());
		fillPriorityList(priorityList, priority);
		priorityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		priorityPanel.add(new JScrollPane(priorityList), BorderLayout.CENTER);

		sidePanel.add(buttonGrid, BorderLayout.NORTH);
		mainPanel.add(priorityPanel);
		mainPanel.add(sidePanel);
		
		button = new JButton("Move Down");
		button.setMnemonic('D');
		button.setActionCommand(ACTION_DOWN);
		button.addActionListener(this);
		buttonGrid.add(button);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		UIUtils.centerDialog(this);
		// The dialog is modal, so this call blocks until dispose and the constructor does not
		// return before the user is done.
		show();
	}
	
	/**
	 * Turns each ID into a GamePieceSelectInfo built from the piece's ID and label. IDs the
	 * controller cannot resolve are dropped, so the list and getPriority() can hold fewer entries
	 * than the input. A null Vector leaves the list empty.
	 */
	protected void fillPriorityList(JList priorityList, Vector priority) {
		DefaultListModel model = (DefaultListModel) priorityList.getModel();
		 
		if (priority!=null) {
			for (int i=0; i < priority.size(); i++) {
				GamePiece gp = gc.getGamePiece((String)priority.elementAt(i));
				if(gp!=null) {
					model.addElement(new GamePieceSelectInfo(gp.getID(), gp.getLabel()));
				}
			}	
		} // if 
	} // prepare priority list
	
	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	/**
	 * Rebuilds a fresh Vector of IDs from the model in display order. For example, entries shown
	 * as B, A, C return their three IDs in that order.
	 */
	public Vector getPriority() {
		DefaultListModel model = (DefaultListModel) priorityList.getModel();
		Vector v = new Vector();
		
		for (int i=0; i< model.size(); i++) {
			GamePieceSelectInfo gid = (GamePieceSelectInfo) model.elementAt(i);
			v.addElement(gid.getId());
		} // loop

		return v;
	}
	
	public void actionPerformed(ActionEvent ae) {
		Object obj;
		int i;
		DefaultListModel model;
		
		if (ae.getActionCommand().equals(ACTION_UP)) {
			obj = priorityList.getSelectedValue();
			i = priorityList.getSelectedIndex();
			model = (DefaultListModel) priorityList.getModel();

			// Does nothing when nothing is selected or the top row is selected. Otherwise, with
			// [A,B,C] and C selected (i=2), C is removed and put back at 1, giving [A,C,B], and
			// the selection follows it to row 1.
			if (obj == null || i <= 0)
				return;

			model.removeElement(obj);
			model.insertElementAt(obj, i-1);
			priorityList.setSelectedIndex(i-1);
		}
		else if(ae.getActionCommand().equals(ACTION_DOWN)) {
			obj = priorityList.getSelectedValue();
			i = priorityList.getSelectedIndex();
			model = (DefaultListModel) priorityList.getModel();
			
			// Does nothing when nothing is selected or the last row is selected, so i+1 is always
			// a valid slot after the removal.
			if (obj == null || i < 0 ||(i+1) >= model.size())
				return;
			
			model.removeElement(obj);
			model.insertElementAt(obj, i+1);
			priorityList.setSelectedIndex(i+1);
		}		
		else if (ae.getActionCommand().equals("OK")) {
			wasCancelled = false;
			dispose();
		}
		else if(ae.getActionCommand().equals("CANCEL")) {
			dispose();
		}

	}
	
	
}
