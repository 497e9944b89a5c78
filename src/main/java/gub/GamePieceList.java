/*
 * Shows game piece types as a list of names inside a panel that getUserInterface returns, with an
 * optional checkbox turning icon previews on or off. The array-backed GPListModel holds the
 * entries, and GPListRenderer reads the checkbox and the size field each time a cell is painted.
 * Toggling the checkbox installs a fresh renderer and repaints, so the change shows at once.
 */
package gub;

import gub.gp.GamePieceInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class GamePieceList extends JList
  implements ItemListener {
  GPListModel model;
  GPListRenderer renderer;
  JPanel pnl;
  JCheckBox preview;
  
  /**
   * Icon edge in pixels; 0 or less, such as the default -1, shows icons at their own size, while
   * 32 scales each icon to 32 by 32.
   */
  int size = -1; // use default...

  public GamePieceList() { this(false); }
  public GamePieceList(int d) { this(d, false); }
  public GamePieceList(int d, boolean noPreview) { 
    this(noPreview); this.size = d; 
  }
  public GamePieceList(boolean noPreview) {
    super();
    
    model = new GPListModel();
    renderer = new GPListRenderer();
    setCellRenderer(new GPListRenderer());
    super.setModel(model);
    pnl = new JPanel(new BorderLayout());
    // With noPreview the checkbox is never created, so preview stays null, isPreviewing returns
    // false and no icons are drawn.
    if (!noPreview) {
      preview = new JCheckBox("Show icons in List?", false);
      preview.setToolTipText("Turn this off on slower systems");
      preview.addItemListener(this);
      pnl.add("North",preview);
    }
    pnl.add("Center",new JScrollPane(this));
  }
  
  public JPanel getUserInterface() { 
    return pnl; 
  }
  
  public void addPiece(GamePieceInfo gpi) { model.addElement(gpi); }
  
  public void setModel(ListModel lm) {
    if(lm == null) { return; }
    if(!(lm instanceof GPListModel)) { return; }
    model = (GPListModel)lm;
    super.setModel(model);
  }
  
  public void clear() { synchronized(model) { model.clear(); } }
  
  public void setListData(Object[] o) { 
    if(o == null) { return; }
    model.setList(o); 
  }
  public void setListData(Vector o) {
    if(o == null) { return; }
    // The vector's elements are copied into a new array, which then becomes the model's backing
    // array.
    Object[] objs = new Object[o.size()];
    o.copyInto(objs);
    model.setList(objs);
  }

  public void itemStateChanged(ItemEvent e) {
    synchronized(renderer) {
      renderer = null;
      renderer = new GPListRenderer();
      setCellRenderer(renderer);
    }
    repaint();
  }
  
  class GPListRenderer extends DefaultListCellRenderer {
    
    public GPListRenderer() {
      super();
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      JLabel c = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Values that are not pieces keep the default text rendering.
      if(!(value instanceof GamePieceInfo)) { return c; }
      GamePieceInfo ipi = (GamePieceInfo)value;
      c.setText(ipi.getPieceName());
      if(preview != null && preview.isSelected()) {
        if(size > 0) {
          Image img = ipi.getImageIcon().getImage().getScaledInstance(size, size, Image.SCALE_DEFAULT);
          ImageIcon imgIcon = new ImageIcon();
          imgIcon.setImage(img);
          c.setIcon(imgIcon);
        }
        else {
          c.setIcon(ipi.getImageIcon());
        }
      }
      return c;
    }
    
  }
  
  static class GPListModel extends AbstractListModel {
    Object[] objs;
    
    public GPListModel() {
      super();
    }
    
    /**
     * A cleared model has a null array, which getSize reports as 0 entries.
     */
    public void clear() { objs = null; fireContentsChanged(this, 0, 0); }
    public void addElement(Object o) {
      if(objs == null) { objs = new Object[1]; }
      else {
        // Each add grows the array by one: with 3 entries a 4-slot array is made, the new entry
        // lands at index 3 and an interval of 3 to 3 is reported.
        Object[] temp = new Object[objs.length + 1];
        System.arraycopy(objs, 0, temp, 0, objs.length);
        objs = temp;
      }
      objs[objs.length-1] = o;
      fireIntervalAdded(this, getSize() - 1, getSize() - 1);
    }
    public void setList(Object[] o) {
      // The caller's array is used directly, not copied.
      objs = o;
      fireContentsChanged(this, 0, getSize());
    }
    public int getSize() { 
      if(objs == null) { return 0; }
      else { return objs.length; }
    }
    public Object getElementAt(int i) { return objs[i]; }
  }

  public boolean isPreviewing() {
    if (preview == null) {
      return false;
    }
    return preview.isSelected();
  }
  /**
   * Does nothing when the list was built without a preview checkbox.
   */
  public void setPreview(boolean b) {
    if (preview != null) {
      preview.setSelected(b);
    }
  }
}
