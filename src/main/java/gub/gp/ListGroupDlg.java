/*
 * Dialog that lists the groups a piece belongs to, with a single OK button that closes it.
 */
package gub.gp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

public class ListGroupDlg extends JDialog implements ActionListener {

	public ListGroupDlg (Frame f, final String GPLabel, Vector groups, boolean modal) {
		// The title includes the piece's label, and the caller decides whether the dialog is
		// modal.
		super(f, "List of Groups Piece " + GPLabel + " Belongs To", modal);		
		
		init(groups);
	}
	
	protected void init(Vector groups) {
		//make the okButton
		JPanel cancelOkPanel = new JPanel();
		JButton okButton = new JButton("OK");
		
		JList grouplist = new JList(groups);
		okButton.setActionCommand("OK");                        
		okButton.addActionListener(this); 
		cancelOkPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		cancelOkPanel.add(okButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(grouplist, BorderLayout.CENTER);
		getContentPane().add(cancelOkPanel, BorderLayout.SOUTH);		
		pack();
		// The dialog is shown from inside the constructor, so for a modal dialog the constructor
		// does not return until OK closes it.
		show();
	}
	
	
	/**
	 * Only the OK command disposes of the dialog; any other action command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
            dispose();        
		} 
    }
}
