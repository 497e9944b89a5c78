/*
 * Loads named trees of impulse segments from comma-delimited files into a static map under
 * caller-chosen keys, and exposes them as lookups, leaf lists and Swing tree nodes.
 * loadImpulseSegments must run for a key before the other static methods find anything; until then
 * they return null or an empty list. Segments compare equal by key, even against a plain String.
 * That lets the loader find a parent with indexOf and lets add skip duplicate children. The tree
 * nodes carry the segments as user objects and display their names through toString.
 */
package gub.plugins.game.sfb;

import gub.GUB;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ImpulseSegment {
  /**
   * Maps a load key to its root segment; shared by all callers, with the entry replaced when the
   * same key is loaded again.
   */
  private static Hashtable segmentLists = new Hashtable();

  /**
   * Each full line is key, parent key, name. A parent must appear earlier in the file than its
   * children, or the child is dropped; with several root lines the last one becomes the stored
   * root. Any exception is printed and leaves the key's entry unchanged.
   */
  public static void loadImpulseSegments(String key, String filename) {
    try {
      Object parent = null;
      Vector allSegments = new Vector();
      ImpulseSegment currentSegment = null,
          rootSegment = null;
      DelimitedFile file = new DelimitedFile(filename, ",", false, GUB.loadFilesAsResource());
      file.readFile();
      List lines = file.getLines();
      if (lines == null) return;
      for (int i = 0; i < lines.size(); i++) {
        DelimitedLine dline = (DelimitedLine) lines.get(i);
        /* short lines continue the name of the previous segment */
        if (dline.size() < 3) {
          // Example: a line 'extra text' after segment 'a' makes its name the old name, a newline,
          // then 'extra text'. Short lines before the first segment are ignored.
          if (currentSegment != null)
            currentSegment.setName(currentSegment.getName() + "\n" + dline.getLine());
          continue;
        }
        String segKey = dline.getElementAt(0);
        String segParent = dline.getElementAt(1);
        String segName = dline.getElementAt(2);
        currentSegment = new ImpulseSegment(segKey, segName);
        if ("root".equals(segParent)) {
          rootSegment = currentSegment;
          allSegments.addElement(currentSegment);
        }
        else {
          // A throwaway segment holding only the key is enough, because equals compares keys.
          int parentSeg = allSegments.indexOf(new ImpulseSegment(segParent, null));
          if (parentSeg >= 0) {
            ( (ImpulseSegment) allSegments.elementAt(parentSeg)).add(currentSegment);
            allSegments.addElement(currentSegment);
          }
        }
      }
      // Stores null when no root line was read.
      segmentLists.put(key, rootSegment);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Leaves come in depth-first, left-to-right order; the list is empty if the key was never
   * loaded.
   */
  public static Vector getImpulseSegmentLeafs(String segmentKey) {
    ImpulseSegment segment = getImpulseSegments(segmentKey);
    Vector leafs = new Vector();
    getImpulseSegmentLeafs(segment, leafs);
    return leafs;
  }

  protected static void getImpulseSegmentLeafs(ImpulseSegment segment, Vector leafs) {
    if (segment == null) return;
    // A childless root counts as a leaf itself.
    if (segment.getNumOfChildren() == 0) {
      leafs.addElement(segment);
      return;
    }
    Vector children = segment.getChildren();
    for (int i = 0; i < children.size(); i++) {
      getImpulseSegmentLeafs( (ImpulseSegment) children.elementAt(i), leafs);
    }
  }

  public static ImpulseSegment getImpulseSegments(String key) {
    return (ImpulseSegment) segmentLists.get(key);
  }

  public static ImpulseSegment findImpulseSegment(String key, String segmentKey) {
    ImpulseSegment list = getImpulseSegments(key);
    if (list == null) return null;
    return list.findKey(segmentKey);
  }

  public static TreeNode createTreeNodes(String key) {
    ImpulseSegment root = getImpulseSegments(key);
    if (root == null) return null;
    return root.createTreeNode();
  }

  public static TreePath selectTreeNode(TreeNode root, String key) {
    if (key == null || key.length() == 0) return null;
    TreeNode foundNode = findTreeNode(root, key);
    if (foundNode == null) return null;
    // Only valid for trees from createTreeNode, since the found node is cast to
    // DefaultMutableTreeNode.
    return new TreePath( ( (DefaultMutableTreeNode) foundNode).getPath());
  }

  protected static TreeNode findTreeNode(TreeNode root, String key) {
    ImpulseSegment segment;
    if (root == null) return null;
    // Pre-order search returning the first node whose segment key matches.
    segment = (ImpulseSegment) ( (DefaultMutableTreeNode) root).getUserObject();
    if (segment != null && key.equals(segment.getKey())) return root;
    for (int i = 0; i < root.getChildCount(); i++) {
      TreeNode foundnode = findTreeNode(root.getChildAt(i), key);
      if (foundnode != null) return foundnode;
    }
    return null;
  }

  protected Vector children = new Vector();
  protected String key;
  protected String name;

  public ImpulseSegment(String key, String name) {
    this.key = key;
    this.name = name;
  }

  public String getKey() {
    return key;
  }

  public String getName() {
    return name;
  }

  public void setName(String newname) {
    name = newname;
  }

  public Vector getChildren() {
    return children;
  }

  public int getNumOfChildren() {
    if (children == null) return 0;
    else return children.size();
  }

  public void add(ImpulseSegment segment) {
    // A child already present by key is not added twice.
    if (children.contains(segment)) return;
    children.addElement(segment);
  }

  public ImpulseSegment findKey(String key2) {
    // The identity check also matches when both keys are null, which the equals call below cannot.
    if (key == key2) return this;
    if (key2 != null && key2.equals(key)) return this;
    for (int i = 0; i < children.size(); i++) {
      ImpulseSegment foundseg = ( (ImpulseSegment) children.elementAt(i)).findKey(key2);
      if (foundseg != null) return foundseg;
    }
    return null;
  }

  public DefaultMutableTreeNode createTreeNode() {
    DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(this);
    // Marking leaves this way lets a JTree built with asksAllowsChildren true show them as leaves.
    if (children.size() == 0) theNode.setAllowsChildren(false);
    else {
      for (int i = 0; i < children.size(); i++) {
        DefaultMutableTreeNode child = ( (ImpulseSegment) children.elementAt(i)).
            createTreeNode();
        if (child != null) theNode.add(child);
      }
    }
    return theNode;
  }

  public boolean equals(Object obj) {
    String key2 = null;
    if (obj == null) return false;
    // Accepts a String as a key so lookups need no full segment; the comparison is one-sided,
    // since String.equals rejects a segment.
    if (! ( (obj instanceof ImpulseSegment) || (obj instanceof String))) return false;
    if (obj instanceof String) key2 = (String) obj;
    else key2 = ( (ImpulseSegment) obj).key;
    if (key2 == null && key == null) return true;
    if (key == null) return false;
    return key.equals(key2);
  }

  public void printTree() {
    printTree(0);
  }

  public void printTree(int indentNum) {
    System.out.println("Level " + indentNum + ": Key = " + key + ", Name = " + name);
    for (int i = 0; i < children.size(); i++) {
      ( (ImpulseSegment) children.elementAt(i)).printTree(indentNum + 1);
    }
  }

  /**
   * The name, which may contain newlines from continuation lines, is what tree cells display.
   */
  public String toString() {
    return name;
  }

  public static void main(String[] args) {
    ImpulseSegment.loadImpulseSegments("Test", "imp.act");
    ImpulseSegment root = ImpulseSegment.getImpulseSegments("Test");
    root.printTree();
  }
}
