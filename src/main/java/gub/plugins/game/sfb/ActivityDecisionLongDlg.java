/*
 * A tree variant of the activity dialog. Its segment selector is an ImpulseSegmentTree built from
 * listName's nodes and given lastSegment. Tree selection and setActivitySegment drive each other
 * through valueChanged. show sizes the dialog like the list variant. When no segment is set, it
 * opens the tree at lastSegment instead.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.sgbeal.ui.UIUtils;

public class ActivityDecisionLongDlg extends ActivityDecisionDlg implements TreeSelectionListener {

	protected ImpulseSegmentTree segmentTree;
	protected TreeNode segmentNode;

	public ActivityDecisionLongDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction action, String segment) {
		super(plugin, listName, lastSegment, action, segment);
	}

	@Override
	protected JComponent createSegmentSelector() {
		segmentNode = ImpulseSegment.createTreeNodes(listName);
		segmentTree = new ImpulseSegmentTree(segmentNode, true);
		JScrollPane scroll = new JScrollPane(segmentTree);
		segmentTree.addTreeSelectionListener(this);
		segmentTree.setLastSegment(lastSegment);
		return scroll;
	}

	@Override
	public void show() {

		SFBGameBoardAttributes b = (SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		if (b.getActivityDlgBounds() == null) {

			final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();

			pack();
			// Height comes from the packed layout, and width is two thirds of the screen width.
			size.height = getBounds().height;
			size.width *= 2;
			size.width /= 3;

			setSize(size);
			UIUtils.centerFrame(this);
		} else {
			setBounds(b.getActivityDlgBounds());
		}

		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				TreePath p = null;
				// With no segment chosen yet, the tree opens at lastSegment; otherwise at the
				// chosen segment.
				if (getActivitySegment() == null || getActivitySegment().length() == 0) {
					p = ImpulseSegment.selectTreeNode(segmentNode, lastSegment);
				} else {
					p = ImpulseSegment.selectTreeNode(segmentNode, getActivitySegment());
				}

				if (p != null) {
					segmentTree.expandPath(p);
					segmentTree.setSelectionPath(p);
				}

				// The action is applied after the segment selection, which rebuilds the action
				// list.
				if (initialAction != null) {
					setCurrentAction(initialAction);
				}

				activityOrders.requestFocus();
				activityOrders.selectAll();
			}
		});

		super.show();
	}

	@Override
	protected void setActivitySegment(String segment) {
		super.setActivitySegment(segment);

		TreePath p = null;
		p = ImpulseSegment.selectTreeNode(segmentNode, segment);
		// Selecting the path fires valueChanged, which calls back into this method with the
		// segment's key.
		if (p != null && p != segmentTree.getSelectionPath()) {
			segmentTree.expandPath(p);
			segmentTree.setSelectionPath(p);
			segmentTree.scrollPathToVisible(p);
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Every tree node's user object is an ImpulseSegment, and its key becomes the activity
		// segment.
		String segment = ((ImpulseSegment) ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject()).getKey();
		setActivitySegment(segment);
	}
}
