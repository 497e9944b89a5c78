/*
 * Shows one labelled combo box per SSD box so the user can pick the option mount for each slot,
 * then copies the picks onto an SSD. optionMounts is filled in the same order as boxes, so index i
 * of each always refers to the same slot. Any selection change reruns processEnables, and
 * setOptionMounts and getOptionString read only the rows it left enabled.
 */
package gub.plugins.game.fc;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OptionSelectionPanel extends JPanel implements ItemListener {

  /**
   * The current set of boxes used to ask.
   */	
  SSD.Box[] boxes;	
  ArrayList optionMounts;
  OptionSelection selection;
  /**
   * Set while processEnables runs from itemStateChanged, so the setSelectedItem calls it makes on
   * other boxes do not start a nested pass.
   */
  boolean processing;
	
  public OptionSelectionPanel(int optionType, SSD.Box[] list) {
    init(optionType, list);
  }

  protected void init(int optionType, SSD.Box[] list) {
    optionMounts = new ArrayList();	
    boxes = list;	
    selection = OptionSelection.getSelection(optionType);
    setLayout(new GridLayout(list.length, 1));
    if (selection == null) {
      return;
    }

    for (int i = 0; i < list.length; i++) {
      JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
      add(p);
      p.add(new JLabel(list[i].getLabel() + " : ", SwingConstants.RIGHT));

      JComboBox b;
      // Row i is offered options for size length - i, the number of rows from here to the end;
      // with four boxes, row 0 gets size 4 and the last row size 1.
      Vector boxes = selection.getOptionBoxesForSize(list.length - i);
      p.add(b = new JComboBox(boxes));
      b.addItem("");
      optionMounts.add(b);
			
      b.addItemListener(this);	
    }
  }
	
  public void setEnabled(boolean enabled){
    super.setEnabled(enabled);
    if (!enabled) {
      for (int j = 0; j < optionMounts.size(); j++) {
        JComboBox jc = (JComboBox)optionMounts.get(j);
        jc.setEnabled(enabled);
      }
    }	else {
      processEnables();
    }
  }
	
  protected void processEnables() {
    int i;
    int index;
    for (i = 0; i < optionMounts.size(); i++) {
      JComboBox jc = (JComboBox)optionMounts.get(i);
      Object item = jc.getSelectedItem();
      if (!(item instanceof OptionSelection.OptionBox)) {
        jc.setSelectedIndex(0);
        item = jc.getSelectedItem();
      }
      // A selected option of size n covers its own row and the n - 1 rows below; those rows are
      // disabled and cleared to the empty item, and i is advanced past them. Example: size 2 at
      // row 0 disables row 1 and the loop resumes at row 2.
      int size = (item instanceof OptionSelection.OptionBox) ? ((OptionSelection.OptionBox)item).getSize() : 1;
      int max = size+i;
      jc.setEnabled(true);
      index = i+1;
      while (index < max) {
        jc = (JComboBox)optionMounts.get(index);
        jc.setEnabled(false);	
        jc.setSelectedItem("");
        index++;
        i++;
      }
    }
  }
		
  public String getAttribute() {
    return selection.getAttribute();
  }
	
  public void setOptionMounts(SSD base, int hit) {
    java.util.Vector v = null;
    SSD.Box bx;
    if (base == null) {
      return;
    }
		
    // With a hit given, every non-phaser mount gets the same one-element possible-hits list.
    if (hit != -1) {
      v = new java.util.Vector();
      v.addElement(new Integer(hit));
    }
		
    //copy the selected options onto the SSD boxes; unused mounts are marked destroyed
    for (int i = 0; i < optionMounts.size(); i++) { 
      JComboBox jc = (JComboBox)optionMounts.get(i);
      if (jc.isEnabled()) {
        OptionSelection.OptionBox ob = (OptionSelection.OptionBox)jc.getSelectedItem();
        bx = base.findBoxByExactLocation(boxes[i].getX(), boxes[i].getY());
        ob.copyMount(bx);
        if (hit != -1) {
          SSD.BoxDefinition bd = SSD.getBoxDefinition(ob.getKind());
          if (bd != null && !bd.isPhaser()) {
            bx.setPossibleHits(v);
          }
        }
        bx = null;
      } else {
        // Rows taken by a larger option mark the matching box looked up in base destroyed.
        base.findBoxByExactLocation(boxes[i].getX(), boxes[i].getY()).markDestroyed();
      }
    }
  }
		
  public void setOptionMounts(SSD base) {
    setOptionMounts(base, -1);
  }
	
  public String getOptionString() {
    String str;
    StringBuffer buf = new StringBuffer();
		
    for (int i = 0; i < optionMounts.size(); i++) { 
      JComboBox jc = (JComboBox)optionMounts.get(i);
      if (jc.isEnabled()) {
        OptionSelection.OptionBox ob = (OptionSelection.OptionBox)jc.getSelectedItem();
        str = OptionSelection.getAbbreviation(ob.getKind());
        if (str != null) {
          buf.append(str);
        } else {
          buf.append("?");
        }
      }
    }
    return buf.toString();
  }
	
  public void itemStateChanged(ItemEvent ie) {
    if (processing) {
      return;
    }
    processing = true;
    try {
      processEnables();	
    } finally {
      processing = false;
    }
  }
}
