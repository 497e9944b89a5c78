/*
 * Non-modal dialog shown while a simultaneous decision round waits for the other players. It lists
 * every expected user, marking those whose orders have arrived, and offers a Cancel button that
 * sends an ActionEvent with the command "Cancel" to every registered listener.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WaitingDlg extends JDialog implements ActionListener {
	public static final String CANCEL = "Cancel";

	DefaultListModel listModel = new DefaultListModel();
	JList ownerList = new JList(listModel);
	JButton cancelBtn = new JButton(CANCEL);
	Vector listeners = new Vector();

	public WaitingDlg(Frame parent) {
		super(parent, "Waiting for other players", false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel("Waiting for orders from:"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(ownerList), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		cancelBtn.setActionCommand(CANCEL);
		cancelBtn.addActionListener(this);
		buttons.add(cancelBtn);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(250, 200);
		setLocationRelativeTo(parent);
	}

	/** Adds the listener once; repeated calls for the same listener are ignored. */
	public synchronized void addListener(ActionListener l) {
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public synchronized void removeListener(ActionListener l) {
		listeners.removeElement(l);
	}

	public void setCancelEnabled(boolean enabled) {
		cancelBtn.setEnabled(enabled);
	}

	/**
	 * Lists each expected owner, with "(done)" after those found among the users whose orders
	 * arrived.
	 */
	public void setOrdersOwners(Vector owners, Vector ordersOwners) {
		listModel.clear();
		for (int i = 0; owners != null && i < owners.size(); i++) {
			Object owner = owners.elementAt(i);
			if (ordersOwners != null && ordersOwners.contains(owner)) {
				listModel.addElement(owner + " (done)");
			} else {
				listModel.addElement(owner + " (waiting)");
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Vector copy;
		synchronized (this) {
			copy = (Vector) listeners.clone();
		}
		ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, CANCEL);
		for (int i = 0; i < copy.size(); i++) {
			((ActionListener) copy.elementAt(i)).actionPerformed(ev);
		}
	}
}
