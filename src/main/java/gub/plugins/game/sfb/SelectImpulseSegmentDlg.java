/*
 * Modal dialog that lets the user pick an impulse segment from a tree built by
 * ImpulseSegment.createTreeNodes for the given list name. Because init shows the modal dialog, the
 * constructor returns only after OK or Cancel disposes it. The caller then reads
 * getActivitySegment, which yields the chosen segment key or null.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

class SelectImpulseSegmentDlg extends JDialog implements ActionListener, TreeSelectionListener
{
	protected String segment="";
	protected boolean wasCancelled = true;
	protected String listName;

	public SelectImpulseSegmentDlg(Frame f, String title, String listName)
	{
		super(f, title, true);
		this.listName = listName;
		init();
	}

	protected void init()
	{
		JPanel buttons = new JPanel();
		JTree impulseTree = new JTree(ImpulseSegment.createTreeNodes(listName), true);
		JScrollPane pane = new JScrollPane(impulseTree);
		impulseTree.addTreeSelectionListener(this);

		buttons.setLayout(new FlowLayout(FlowLayout.CENTER ));
		buttons.add(UIUtil.getOkCancelButtons(this, this));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add( new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
		getContentPane().add( pane ,  BorderLayout.CENTER);
		getContentPane().add( buttons, BorderLayout.SOUTH);
		pack();
		UIUtils.centerDialog(this);
		// On a modal dialog this blocks until actionPerformed calls dispose.
		show();
	}

	public void actionPerformed(ActionEvent e)
	{
		if( e.getActionCommand().equals("CANCEL"))
			dispose();
		else if( e.getActionCommand().equals("OK"))
		{
			// OK with nothing picked shows an error and keeps the dialog open, and wasCancelled
			// stays true.
			if( "".equals(segment))
			{
				JOptionPane.showMessageDialog(this, "You need to select the segment where your orders will take place.", "User Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			wasCancelled = false;
			dispose();
		}
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
		// Every tree node's user object must be an ImpulseSegment, or this cast throws.
		ImpulseSegment impulse = (ImpulseSegment) node.getUserObject();
		// remember the key of the selected impulse segment.
		segment = impulse.getKey();
	}

	/**
	 * Returns null after Cancel or a window close, since only a valid OK clears wasCancelled.
	 */
	public String getActivitySegment()
	{
		return( wasCancelled ? null : segment);

	}
}
