/*
 * Builds and edits the Swing tree that ManageStacks shows. It has a root labelled with the stack
 * type, then stack pieces and loose pieces sorted by label, each stack filled recursively with its
 * members. Every node carries a TreePieceInfo holding the piece id, its label, whether it may hold
 * children, and the id of the parent it had when the tree was built. A PieceInfoCreator decides
 * how a GamePiece becomes an info and whether it is a leaf. The getStackNode helpers find the
 * nearest node whose info is a stack.
 */
package gub.gp.stack;

import gub.gp.GamePiece;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.pfranz.util.SortUtil;

public class StackTreeModel extends DefaultTreeModel {
	/**
	 * Info for a stack not yet in the game. Its null id makes isNew true, and ManageStacks hands
	 * the breakdown string to the plugin when creating or splitting the stack.
	 */
	public static StackTreeModel.TreePieceInfo createStackTreePieceInfo(
			String label, String creationBreakDown) {
		StackTreeModel.TreePieceInfo pieceInfo = new StackTreeModel.TreePieceInfo(
				null, label);
		pieceInfo.setStackPiece(true);
		pieceInfo.setCreationBreakDown(creationBreakDown);
		return pieceInfo;
	}

	public StackTreeModel(TreeNode root) {
		// Passing true makes the tree judge leaves by getAllowsChildren, so an empty stack node is
		// not drawn as a leaf.
		super(root, true);
	}

	public void fireTextChange(DefaultMutableTreeNode node) {
		// Notifies listeners that this node changed, so a renamed label is shown.
		fireTreeNodesChanged(node, node.getPath(), null, null);
	}

	public static class TreePieceInfo {
		String id;

		String label;

		/**
		 * Id of the enclosing stack when the tree was built, or the string root for top-level
		 * entries. ManageStacks groups pieces by it to decide moves.
		 */
		String initialParent;

		String creationBreakDown;

		boolean stackPiece;

		public TreePieceInfo(String id, String label) {
			this.id = id;
			this.label = label;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}

		public void setStackPiece(boolean stackPiece) {
			this.stackPiece = stackPiece;
		}

		public boolean isStackPiece() {
			return stackPiece;
		}

		/**
		 * Null or empty ids mark a stack that the plugin has not created yet.
		 */
		public boolean isNew() {
			if (id == null || id.length() == 0)
				return true;
			return false;
		}

		public String getInitialParent() {
			return initialParent;
		}

		public void setInitialParent(String initialParent) {
			this.initialParent = initialParent;
		}

		public String getCreationBreakDown() {
			return creationBreakDown;
		}

		public void setCreationBreakDown(String creationBreakDown) {
			this.creationBreakDown = creationBreakDown;
		}
	}

	/**
	 * Scans from the last node back toward the root and returns the deepest stack node. The root's
	 * info is marked as a stack, so any path from this model's root returns at least the root, and
	 * only a null path gives null.
	 */
	public static DefaultMutableTreeNode getStackNode(TreePath path) {
		if (path == null)
			return null;
		MutableTreeNode pieceNode = (MutableTreeNode) path
				.getLastPathComponent();
		DefaultMutableTreeNode fleetNode = null;
		for (int i = path.getPathCount() - 1; i >= 0; --i) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) path
					.getPathComponent(i);
			if (childNode.getUserObject() instanceof StackTreeModel.TreePieceInfo
					&& ((StackTreeModel.TreePieceInfo) childNode
							.getUserObject()).isStackPiece()) {
				fleetNode = childNode;
				break;
			}
		}
		return fleetNode;
	}

	/**
	 * Walks up through parents and returns null when no ancestor is a stack.
	 */
	public static DefaultMutableTreeNode getStackNode(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode stackNode = node;
		for (; stackNode != null; stackNode = (DefaultMutableTreeNode) stackNode
				.getParent()) {
			if (stackNode.getUserObject() instanceof StackTreeModel.TreePieceInfo
					&& ((StackTreeModel.TreePieceInfo) stackNode.getUserObject())
							.isStackPiece()) {
				break;
			}
		}
		return stackNode;
	}

	static class TreePieceInfoCompare implements SortUtil.Compare {
		/**
		 * Nulls sort first. Labels compare with String.compareTo, so the order is case-sensitive:
		 * B comes before a.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return -1;
			TreePieceInfo tpi1 = (TreePieceInfo) o1;
			TreePieceInfo tpi2 = (TreePieceInfo) o2;
			return tpi1.getLabel().compareTo(tpi2.getLabel());
		}
	}

	public static interface PieceInfoCreator {
		public TreePieceInfo createPieceInfo(GamePiece piece);

		public boolean isLeaf(GamePiece piece);
	}

	static SortUtil.Compare treePieceCompare = new TreePieceInfoCompare();

	/**
	 * A piece is a leaf exactly when it is not a stack piece, and its info copies the piece's ID
	 * and label.
	 */
	static class DefaultCreator implements PieceInfoCreator {

		public TreePieceInfo createPieceInfo(GamePiece piece) {
			TreePieceInfo treePieceInfo = new TreePieceInfo(
					piece.getID(), piece.getLabel());
			return treePieceInfo;
		}

		public boolean isLeaf(GamePiece piece) {
			return !piece.isStackPiece();
		}
	}

	static PieceInfoCreator defaultCreator = new DefaultCreator();

	public static StackTreeModel createModel(String rootLabel,
			GamePiece[] pieceList) {
		return createModel(rootLabel, pieceList, defaultCreator);
	}

	public static StackTreeModel createModel(String rootLabel,
			GamePiece[] pieceList, PieceInfoCreator creator) {
		TreeNode rootNode = createTree(rootLabel, pieceList, creator);
		return new StackTreeModel(rootNode);
	}

	/**
	 * Only stack pieces and pieces outside any stack become top-level entries. Pieces inside a
	 * stack appear only under it, through fillTreeNode.
	 */
	public static TreeNode createTree(String rootLabel, GamePiece[] pieceList,
			PieceInfoCreator creator) {
		TreePieceInfo rootInfo = new TreePieceInfo("root", rootLabel);
		rootInfo.setStackPiece(true);
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootInfo,
				true);
		// copy out goodies and sort
		Vector tpis = new Vector();
		// Keyed by the info object itself. TreePieceInfo overrides neither equals nor hashCode, so
		// lookups go by identity.
		Hashtable leafs = new Hashtable();
		for (int i = 0; i < pieceList.length; ++i) {
			if ((pieceList[i].isStackPiece() && !isListedMember(pieceList,
					pieceList[i].getID())) || !pieceList[i].inStack()) {
				TreePieceInfo pieceInfo = creator
						.createPieceInfo(pieceList[i]);
				boolean isLeaf = creator.isLeaf(pieceList[i]);
				// The leaf test overrides any stack flag the creator set.
				pieceInfo.setStackPiece(!isLeaf);
				pieceInfo.setInitialParent("root");
				leafs.put(pieceInfo, isLeaf);
				tpis.addElement(pieceInfo);
			}
		}
		SortUtil.bubbleSort(tpis, treePieceCompare);
		for (int i = 0; i < tpis.size(); ++i) {
			TreePieceInfo pieceInfo = (TreePieceInfo) tpis.elementAt(i);
			Boolean isLeaf = (Boolean) leafs.get(pieceInfo);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
					pieceInfo, !isLeaf.booleanValue());
			rootNode.insert(childNode, rootNode.getChildCount());
			fillTreeNode(childNode, pieceList, creator);
		}
		return rootNode;
	}

	/**
	 * Member ids missing from pieceList are skipped, so only pieces passed in appear. Recursion
	 * nests stacks inside stacks.
	 */
	protected static void fillTreeNode(DefaultMutableTreeNode node,
			GamePiece[] pieceList, PieceInfoCreator creator) {
		String id = ((TreePieceInfo) node.getUserObject()).getId();
		Vector pieceIds = getGamePiece(pieceList, id)
				.getStackPieceIds();
		Vector tpis = new Vector();
		Hashtable leafs = new Hashtable();
		for (int i = 0; i < pieceIds.size(); ++i) {
			// check that the piece is still there
			GamePiece gp = getGamePiece(pieceList,
					(String) pieceIds.elementAt(i));
			if (gp != null) {
				TreePieceInfo pieceInfo = creator.createPieceInfo(gp);
				boolean isLeaf = creator.isLeaf(gp);
				pieceInfo.setInitialParent(id);
				pieceInfo.setStackPiece(!isLeaf);
				leafs.put(pieceInfo, isLeaf);
				tpis.addElement(pieceInfo);
			}
		}
		SortUtil.bubbleSort(tpis, treePieceCompare);
		for (int i = 0; i < tpis.size(); ++i) {
			TreePieceInfo pieceInfo = (TreePieceInfo) tpis.elementAt(i);
			Boolean isLeaf = (Boolean) leafs.get(pieceInfo);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(
					pieceInfo, !isLeaf.booleanValue());
			node.insert(childNode, node.getChildCount());
			fillTreeNode(childNode, pieceList, creator);
		}
	}

	private static boolean isListedMember(GamePiece[] pieceList, String id) {
		for (int i = 0; i < pieceList.length; ++i) {
			if (pieceList[i].isStackPiece()) {
				Vector ids = pieceList[i].getStackPieceIds();
				if (ids != null && ids.contains(id))
					return true;
			}
		}
		return false;
	}

	/**
	 * Linear search by ID that returns null when no piece matches. The id must not be null.
	 */
	protected static GamePiece getGamePiece(GamePiece[] pieceList, String id) {
		for (int i = 0; i < pieceList.length; ++i) {
			if (id.equals(pieceList[i].getID())) {
				return pieceList[i];
			}
		}
		return null;
	}

}
