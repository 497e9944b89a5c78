/*
 * A JTree of impulse segments that highlights the segment whose key was last passed to
 * setLastSegment. It replaces the look-and-feel cell renderer with a wrapper that draws each cell
 * normally and then, for the matching node, substitutes its own opaque label drawn in red.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;

public class ImpulseSegmentTree extends JTree {
  String highlightedSegment;
  SegHighlightCellRenderrer highlighter;
  public ImpulseSegmentTree(TreeNode root, boolean asksAllowsChildren) {
    super(root, asksAllowsChildren);
  }

  public void setLastSegment(String lastSegment) {
    // Only stores the key; the highlight appears on the next repaint of the rows.
    this.highlightedSegment = lastSegment;
  }

  public TreeCellRenderer getCellRenderer() {
    TreeCellRenderer superRenderer = super.getCellRenderer();
    if (superRenderer == null) return null;
    // Created once and reused, wrapping whichever renderer was in place at the first call.
    if (highlighter == null) highlighter =  new SegHighlightCellRenderrer(superRenderer);
    return highlighter;
  }

  public class SegHighlightCellRenderrer extends JLabel implements TreeCellRenderer {
    TreeCellRenderer wrapped;
    public SegHighlightCellRenderrer(TreeCellRenderer toBeWrapped) {
      wrapped = toBeWrapped;
      setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus) {
      Component returnvalue = wrapped.getTreeCellRendererComponent(tree, value, selected,
          expanded, leaf, row, hasFocus);
      // Expects every node to be a DefaultMutableTreeNode holding an ImpulseSegment, as built by
      // ImpulseSegment.createTreeNode.
      ImpulseSegment seg = (ImpulseSegment) ((DefaultMutableTreeNode)value).getUserObject();
      if (highlightedSegment != null &&
          highlightedSegment.equals(seg.getKey())) {
        // Copies the icon from the wrapped result, cast to JLabel, and the node's text, so the
        // highlighted cell differs only in its colors.
        setIcon(((JLabel) returnvalue).getIcon());
        setText(value.toString());
        returnvalue = this;
        returnvalue.setFont(tree.getFont());
        // An unfocused highlight is a red fill with text in the tree's background color; a focused
        // one reverses this to red text on the tree background.
        if (!hasFocus) {
          returnvalue.setForeground(tree.getBackground());
          returnvalue.setBackground(Color.RED);
        }
        else {
          returnvalue.setForeground(Color.RED);
          returnvalue.setBackground(tree.getBackground());
        }
      }
      return returnvalue;
    }

  }
}
