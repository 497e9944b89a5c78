/*
 * Modal editor that lets the user regroup the game pieces at one board location into stacks before
 * the game plugin is told anything. The constructor builds a StackTreeModel from the pieces and
 * wires the form's buttons. The button handlers only edit that tree, using a clipboard list for
 * cut and paste and a list of deleted stack ids. Only onok turns the edited tree into plugin
 * calls, through processFleetChanges, by comparing where each piece now sits with the initial
 * parent recorded when the tree was built. Subclasses supply the info object for each new stack.
 */
package gub.gp.stack;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.UIUtils;

public abstract class ManageStacks extends JDialog implements ActionListener {

	private JButton createFleet, splitFleet, deleteFleet, vutShips, pasteShips,
			rename, ok, cancel;

	private JTree fleetTree;

	protected StackTreeModel model;

	/**
	 * Holds nodes cut by onvutShips until onpasteShips inserts them and clears the list. Nodes
	 * still here at OK are not in the tree, so processFleetChanges never sees them.
	 */
	ArrayList clipboard = new ArrayList();

	/**
	 * Ids of stacks confirmed for deletion. removePiece is called for each only after all
	 * surviving stacks and loose pieces have been processed.
	 */
	ArrayList deletedFleets = new ArrayList();

	protected GameController gc;

	/**
	 * Location of the first piece passed in, or null when the array is null or empty. A new stack
	 * with no members is created here.
	 */
	BoardLocation loc;

	String stackType;

	public ManageStacks(Frame parent, String title, String type,
			GamePiece[] pieces, GameController gc) {
		super(parent, title, true);
		this.gc = gc;
		if (pieces != null && pieces.length > 0)
			loc = pieces[0].getBoardLocation();
		JPanel panel = FoamLoader
				.loadResource("forms/base/ManageFleet.gui_xml");
		setContentPane(panel);
		createFleet = (JButton) DialogResource.getComponentByName(panel,
				"createFleet");
		splitFleet = (JButton) DialogResource.getComponentByName(panel,
				"splitFleet");
		deleteFleet = (JButton) DialogResource.getComponentByName(panel,
				"deleteFleet");
		vutShips = (JButton) DialogResource
				.getComponentByName(panel, "vutShips");
		pasteShips = (JButton) DialogResource.getComponentByName(panel,
				"pasteShips");
		rename = (JButton) DialogResource.getComponentByName(panel, "rename");
		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
		fleetTree = (JTree) DialogResource.getComponentByName(panel,
				"fleetTree");
		createFleet.addActionListener(this);
		splitFleet.addActionListener(this);
		deleteFleet.addActionListener(this);
		vutShips.addActionListener(this);
		pasteShips.addActionListener(this);
		rename.addActionListener(this);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		this.stackType = type;
		// The type doubles as the root label. Prefixed with ManageStack., it is also the key under
		// which window bounds are restored here and saved on OK, cancel or close.
		model = StackTreeModel.createModel(type, pieces);
		fleetTree.setModel(model);
		pack();
		UIUtils.centerDialog(this);
		// Restoring after pack and centering lets saved bounds replace the computed ones.
		Util.restoreWindowBounds(this, "ManageStack." + type);
		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		addWindowListener(new SaveBounds());
		// Closing the window does nothing by itself. SaveBounds saves the bounds and disposes
		// instead, so closing acts like cancel.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	public void actionPerformed(ActionEvent evt) {
		// All eight buttons register this dialog as their listener, so every click arrives here
		// and is passed on to DlgUtils.invokeHandler.
		DlgUtils.invokeHandler(this, evt);
	}

	/**
	 * Returns the info for a new stack node. processNode treats an info with a null or empty id as
	 * new and asks the plugin to create it.
	 */
	public abstract StackTreeModel.TreePieceInfo createStackPiece();

	/**
	 * Appends the stack at the end of the root's children, not in label order. Nothing reaches the
	 * plugin until OK.
	 */
	public void oncreateFleet() {
		StackTreeModel.TreePieceInfo newFleetPiece = createStackPiece();
		DefaultMutableTreeNode stackNode = new DefaultMutableTreeNode(
				newFleetPiece, true);
		MutableTreeNode root = (MutableTreeNode) model.getRoot();
		model.insertNodeInto(stackNode, root, root.getChildCount());
	}

	/**
	 * The new stack is added even when nothing suitable is selected, so in that case this behaves
	 * like oncreateFleet.
	 */
	public void onsplitFleet() {
		StackTreeModel.TreePieceInfo newFleetPiece = createStackPiece();
		DefaultMutableTreeNode stackNode = new DefaultMutableTreeNode(
				newFleetPiece, true);
		MutableTreeNode root = (MutableTreeNode) model.getRoot();
		model.insertNodeInto(stackNode, root, root.getChildCount());

		ArrayList pieces = getSelectedNodeList();
		if (pieces == null || pieces.size() == 0)
			return;
		// remove pieces
		removeList(pieces);
		// add pieces
		addListToFleet(stackNode, pieces);
	}

	/**
	 * Acts on the nearest stack enclosing the selection, found by getStackNode. For a loose piece
	 * that is the root. The stack node and everything under it leave the tree.
	 */
	public void ondeleteFleet() {
		try {
			TreePath currentSelection = fleetTree.getSelectionPath();
			DefaultMutableTreeNode fleetNode = StackTreeModel
					.getStackNode(currentSelection);
			if (fleetNode == null || fleetNode == model.getRoot())
				return;
			StackTreeModel.TreePieceInfo info = (StackTreeModel.TreePieceInfo) fleetNode
					.getUserObject();
			// check if delete should proceed
			if (JOptionPane.showConfirmDialog(fleetTree,
					"Do you want to delete fleet " + info.getLabel() + " ?",
					"Confirm Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The id is recorded only on a Yes answer, before the node is detached.
				deletedFleets.add(info.getId());
				model.removeNodeFromParent(fleetNode);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns null with no selection, and otherwise the distinct selected nodes that are neither
	 * the root nor a stack node. Selected stacks are left out, so a selection of only stacks gives
	 * an empty list.
	 */
	protected ArrayList getSelectedNodeList() {
		TreePath[] pathArray = fleetTree.getSelectionPaths();
		if (pathArray == null)
			return null;
		ArrayList pieces = new ArrayList();
		// get the selected units
		for (int i = 0; i < pathArray.length; ++i) {
			DefaultMutableTreeNode pieceNode = (DefaultMutableTreeNode) pathArray[i]
					.getLastPathComponent();
			// check that this is a unit in a ship and not the root or a ship
			if (pieceNode != model.getRoot()
					&& (!(pieceNode.getUserObject() instanceof StackTreeModel.TreePieceInfo)
					|| !((StackTreeModel.TreePieceInfo) pieceNode
							.getUserObject()).isStackPiece())) {
				// check it's not already in the list
				if (!pieces.contains(pieceNode))
					pieces.add(pieceNode);
			}
		}
		return pieces;
	}

	/**
	 * Inserts each node before the first child whose label is not smaller. For example, with
	 * children A and C, B goes in at index 1 and D at index 2.
	 */
	public void addListToFleet(DefaultMutableTreeNode fleetNode, ArrayList list) {
		// add the pieces to the fleet, inserting in order
		for (int i = 0; i < list.size(); ++i) {
			DefaultMutableTreeNode pieceNode = (DefaultMutableTreeNode) list
					.get(i);
			StackTreeModel.TreePieceInfo piece = (StackTreeModel.TreePieceInfo) pieceNode
					.getUserObject();
			// insert in order
			for (int j = 0; j < fleetNode.getChildCount(); ++j) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) fleetNode
						.getChildAt(j);
				if (child.getUserObject() instanceof StackTreeModel.TreePieceInfo) {
					StackTreeModel.TreePieceInfo childPiece = (StackTreeModel.TreePieceInfo) child
							.getUserObject();
					// sort by label
					int sort = childPiece.getLabel().compareTo(
							piece.getLabel());
					// Insert at j when the child's label is equal or larger; at the last child
					// with a smaller label, j is bumped so the node goes after it.
					if (sort >= 0 || j + 1 == fleetNode.getChildCount()) {
						if (sort < 0)
							++j;// place after current piece
						model.insertNodeInto(pieceNode, fleetNode, j);
						break;
					}
				} else {// not a piece node, add at end after the last child
					// A non-info child triggers insertion only when it is the last child, which
					// places the node at the end.
					if (j + 1 == fleetNode.getChildCount()) {
						model.insertNodeInto(pieceNode, fleetNode, j + 1);
						break;
					}
				}
			}
			// Reached only when the stack was empty, since then the inner loop never runs.
			if (fleetNode.getChildCount() == 0) {
				model.insertNodeInto(pieceNode, fleetNode, 0);
			}
		}
	}

	protected void removeList(ArrayList pieces) {
		for (int i = 0; i < pieces.size(); ++i) {
			MutableTreeNode pieceNode = (MutableTreeNode) pieces.get(i);
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) pieceNode
					.getParent();
			model.removeNodeFromParent(pieceNode);
		}
	}

	/**
	 * Cut: the selected pieces leave the tree and are added to the clipboard. Repeated cuts
	 * accumulate until a paste.
	 */
	public void onvutShips() {
		// get the selected units
		ArrayList pieces = getSelectedNodeList();
		if (pieces == null)
			return;
		// delete from ship
		removeList(pieces);
		// add the pieces to the clipboard
		clipboard.addAll(pieces);

	}

	/**
	 * Pastes into the nearest stack enclosing the selection, which is the root when a loose piece
	 * or the root is selected, keeping label order. With no selection the clipboard is kept.
	 */
	public void onpasteShips() {
		TreePath currentSelection = fleetTree.getSelectionPath();
		if (currentSelection == null) {
			return;
		}
		MutableTreeNode currentNode = (MutableTreeNode) currentSelection
				.getLastPathComponent();
		DefaultMutableTreeNode fleetNode = StackTreeModel
				.getStackNode(currentSelection);
		// paste only into an enclosing stack node
		if (fleetNode == null) {
			return;
		}
		addListToFleet(fleetNode, clipboard);
		// empty clipboard
		clipboard.clear();
	}

	/**
	 * Renames the enclosing stack only in the tree. updatePieceLabel is called for stacks that
	 * already exist when OK is pressed. A cancelled input dialog returns null and leaves the label
	 * unchanged.
	 */
	public void onrename() {
		TreePath currentSelection = fleetTree.getSelectionPath();
		DefaultMutableTreeNode fleetNode = StackTreeModel
				.getStackNode(currentSelection);
		if (fleetNode == null) {
			System.out.println("Fleet Node == null");
			return;
		}
		try {
			StackTreeModel.TreePieceInfo info = (StackTreeModel.TreePieceInfo) fleetNode
					.getUserObject();
			String name = JOptionPane.showInputDialog(fleetTree,
					"Enter Name of Stack Piece", info.getLabel());
			if (name == null)
				return;
			info.setLabel(name);
			model.fireTextChange(fleetNode);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void onok() {
		// Anything thrown while processing is printed and the dialog still closes. Plugin calls
		// made before the throw are not undone here.
		try {
			processFleetChanges();
		} catch (Throwable t2) {
			t2.printStackTrace();
		}
		Util.saveWindowBounds(this, "ManageStack." + stackType);
		dispose();
	}

	public void oncancel() {
		Util.saveWindowBounds(this, "ManageStack." + stackType);
		dispose();
	}

	/**
	 * The order matters: first each stack directly under the root together with all its
	 * descendants, then the loose pieces directly under the root, and last the deletions.
	 */
	protected void processFleetChanges() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		GamePlugin plugin = gc.getGamePlugin();

		// first process all the stacks
		for (int i = 0; i < root.getChildCount(); ++i) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root
					.getChildAt(i);
			if (childNode.getUserObject() instanceof StackTreeModel.TreePieceInfo
					&& ((StackTreeModel.TreePieceInfo) childNode
							.getUserObject()).isStackPiece()) {
				processNode(childNode, true, false);
			}
		}
		// now root only is processed
		processNode(root, false, true);

		for (int i = 0; i < deletedFleets.size(); ++i) {
			String deletedId = (String) deletedFleets.get(i);
			if (deletedId != null && deletedId.length() > 0)
				plugin.removePiece(deletedId);
		}
	}

	/**
	 * Groups the node's pieces by the stack they started in. Each group from elsewhere is moved
	 * in, and groups that started in this stack are skipped. For example, stack S1 holding pieces
	 * from S1 and from root leads to a single moveUnitsToStack(null, "S1", ids) call. With bottom
	 * true, every descendant is included.
	 */
	protected void processNode(DefaultMutableTreeNode node, boolean bottom,
			boolean nostack) {
		GamePlugin plugin = gc.getGamePlugin();
		StackTreeModel.TreePieceInfo info = (StackTreeModel.TreePieceInfo) node
				.getUserObject();
		ArrayList list = getChildPieceInfo(node, bottom);
		boolean first = true;
		HashMap map = getFleetHash(list, nostack);
		// HashMap iteration order is unspecified, so the source group that a new stack is split
		// from is not fixed.
		Iterator itr = map.keySet().iterator();
		String fleetId = info.getId();
		// units moved into the root go to a null stack id
		String targetId = fleetId;
		if ("root".equals(targetId))
			targetId = null;
		while (itr.hasNext()) {
			String stackid = (String) itr.next();
			ArrayList pieces = (ArrayList) map.get(stackid);
			// For a new stack, the first group creates it by splitting. The returned id replaces
			// fleetId, so later groups matching it are treated as already in place.
			if (first && info.isNew()) {
				if ("root".equals(stackid))
					stackid = null;
				fleetId = plugin.splitStack(info.getCreationBreakDown(),
						stackid, info.getLabel(), pieces);
				targetId = fleetId;
				first = false;
			} else {
				if (!fleetId.equals(stackid)) {
					if ("root".equals(stackid))
						stackid = null;
					plugin.moveUnitsToStack(stackid, targetId, pieces);
					first = false;
				}
			}
		}
		// A new stack with no pieces at all is created empty at loc.
		if (list.size() == 0 && info.isNew()) {
			plugin.createStack(info.getCreationBreakDown(), info.getLabel(), loc);
		}
		// need to rename?
		if (!info.isNew()) {
			plugin.updatePieceLabel(info.getId(), info.getLabel());
		}
	}

	/**
	 * Maps each initial parent to the ids of pieces that came from it. For example, a(root), b(S1)
	 * and c(root) give {root:[a,c], S1:[b]}. With nostack, stack pieces are left out.
	 */
	protected HashMap getFleetHash(ArrayList list, boolean nostack) {
		HashMap hash = new HashMap();
		for (int i = 0; i < list.size(); ++i) {
			StackTreeModel.TreePieceInfo piece = (StackTreeModel.TreePieceInfo) list
					.get(i);
			if (piece.isStackPiece() && nostack)
				continue;
			ArrayList pieceIds = (ArrayList) hash.get(piece.getInitialParent());
			if (pieceIds == null) {
				pieceIds = new ArrayList();
				hash.put(piece.getInitialParent(), pieceIds);
			}
			pieceIds.add(piece.getId());
		}
		return hash;
	}

	protected ArrayList getChildPieceInfo(DefaultMutableTreeNode node) {
		return getChildPieceInfo(node, true);
	}

	/**
	 * Collects child infos depth first, each node before its own children. Children whose user
	 * object is not an info are skipped, but with recurse they are still descended into.
	 */
	protected ArrayList getChildPieceInfo(DefaultMutableTreeNode node,
			boolean recurse) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < node.getChildCount(); ++i) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node
					.getChildAt(i);
			if (child.getUserObject() instanceof StackTreeModel.TreePieceInfo)
				list.add(child.getUserObject());
			if (recurse)
				list.addAll(getChildPieceInfo(child, recurse));
		}
		return list;
	}

	class SaveBounds extends WindowAdapter {
		/**
		 * Runs because close does nothing by default, and it mirrors oncancel.
		 */
		public void windowClosing(WindowEvent evt) {
			Util.saveWindowBounds(ManageStacks.this, "ManageStack."
					+ stackType);
			dispose();
		}
	}

}
