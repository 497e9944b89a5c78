/*
 * Modal editor for one or more SSD boxes that take the settings of the first box: designator,
 * firing arc, kind, section and the hit types the box is hit on. The constructor reads the first
 * box, builds the form and blocks in show until a button disposes the dialog. On OK the form is
 * validated, the same values are written into every box in the array, and callers then check
 * wasCancelled. Changing the kind resets the hit types to that kind's defaults, and the Hit On
 * button opens a sub-dialog to edit them by hand.
 */
package gub.plugins.game.fc.tools;

import gub.plugins.game.fc.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class SSDBoxEditDlg extends JDialog implements ActionListener, ItemListener {
  final static String ACTION_HIT_ON = "ACTION_HIT_ON";
  final static String ACTION_DELETE = "ACTION_DELETE";
  final static String ACTION_CANCEL = "ACTION_CANCEL";
  final static String ACTION_OK = "ACTION_OK";
  /**
   * Index 0 is the no-section choice, so the combo index is the section number plus one: section
   * -1 shows blank and section 0 shows Core.
   */
  final static String sections[] = { "", "Core", "1", "2", "3", "4", "5", "6" };

  JTextField desig, firingArc;
  JComboBox kind, section;
  /**
   * wasCancelled starts true, so closing the window without a button also counts as a cancel.
   */
  boolean wasCancelled = true, wasDeleted;
  SSD.Box box;
  SSD.Box[] boxes;
  int[] hitOn;

  /**
   * b must hold at least one box; b[0] supplies every initial field value and its hit types.
   */
  public SSDBoxEditDlg(JFrame frame, SSD.Box[] b) {
    super(frame, "Edit Box", true);
    boxes = b;
    box = b[0];
    hitOn = box.getPossibleHits();
    init();
    pack();
    UIUtils.centerDialog(this);
    show();
  }

  /**
   * With a null prompt the component sits alone on the left; otherwise the label and the component
   * share one horizontal row.
   */
  protected JPanel addField(String prompt, JComponent comp) {
    JPanel p = new JPanel();

    if (prompt == null) {
      p.setLayout(new BorderLayout());
      p.add(comp, BorderLayout.WEST);
    } else {
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      p.add(new JLabel(prompt));
      p.add(comp);
    }

    return p;
  }

  // the first combo entry is the empty "no section" choice
  public int getSection() {
    return section.getSelectedIndex() - 1;
  }

  public String getDesignator() {
    return desig.getText();
  }

  public int getFiringArc() {
    // Trimming and upper-casing make input like "fa+r " convert the same as "FA+R".
    String s = firingArc.getText().trim().toUpperCase();

    return SSD.convertStringToFiringArc(s);
  }

  public int getBoxType() {
    Integer i = SSD.getKindInt((String) kind.getSelectedItem());

    // A kind name SSD does not know yields 0.
    if (i != null)
      return i.intValue();

    return 0;
  }

  public int[] getHitTypes() {
    return hitOn;
  }

  public boolean wasCancelled() {
    return wasCancelled;
  }

  public boolean wasDeleted() {
    return wasDeleted;
  }

  protected boolean validated() {
    int type = getBoxType();

    // these box kinds need a numeric designator
    if (type == 25 || type == 24 || type == 16 || type == 17) {
      // An empty designator, or one Integer.valueOf rejects such as "A", shows a message and keeps
      // the dialog open.
      if (getDesignator().length() == 0) {
        JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + (String) kind.getSelectedItem() + " hit");
        return false;
      } else {
        try {
          Integer.valueOf(getDesignator()).intValue();
        } catch (Throwable t) {
          JOptionPane.showMessageDialog(this, "Please specify a numeric designator for the " + (String) kind.getSelectedItem() + " hit");
          return false;
        }

      }
    }

    return true;
  }

  protected void init() {
    JPanel contentPanel = new JPanel();
    JPanel infoPanel = new JPanel();
    JPanel buttonPanel = new JPanel();
    JButton button;

    contentPanel.setLayout(new BorderLayout());

    desig = new JTextField(box.getDesignation());
    firingArc = new JTextField(SSD.getFiringArcString(box.getFiringArc()));
    kind = new JComboBox();
    section = new JComboBox(sections);

    // Starts on the blank entry, then selects the box's own section when it is -1 or higher.
    section.setSelectedIndex(0);
    if (box.getSection() >= -1)
      section.setSelectedIndex(box.getSection() + 1);
    firingArc.selectAll();

    fillKind(kind);

    infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
    infoPanel.add(addField("Designator (A,B,C or 1,2,3) : ", desig));
    infoPanel.add(addField("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
    infoPanel.add(addField("Kind Of Box: ", kind));
    infoPanel.add(addField("Section: ", section));

    contentPanel.add(infoPanel, BorderLayout.CENTER);

    // Selecting the box's kind before the listener is added keeps the box's current hit types from
    // being replaced by defaults.
    kind.setSelectedItem(box.getKindName());
    kind.addItemListener(this);

    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

    buttonPanel.add(Box.createHorizontalGlue());

    button = new JButton("Ok");
    button.setActionCommand(ACTION_OK);
    button.addActionListener(this);
    // Pressing Enter triggers OK.
    getRootPane().setDefaultButton(button);
    buttonPanel.add(button);

    buttonPanel.add(Box.createHorizontalGlue());

    button = new JButton("Cancel");
    button.setActionCommand(ACTION_CANCEL);
    button.addActionListener(this);
    button.setMnemonic('C');
    buttonPanel.add(button);

    buttonPanel.add(Box.createHorizontalGlue());

    button = new JButton("Hit On");
    button.setActionCommand(ACTION_HIT_ON);
    button.addActionListener(this);
    button.setMnemonic('H');
    buttonPanel.add(button);

    buttonPanel.add(Box.createHorizontalGlue());

    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
  }

  /**
   * Adds kind names to the combo box in sorted order. When SSD returns a name list for the
   * filter's category, only names in it are kept; otherwise all names are used.
   */
  protected void fillKind(JComboBox cb) {
    Vector names = SSD.getKindNames((short) 1);
    if (names == null || names.size() == 0) {
      return;
    }
    int i = 0;
    List<String> specificNames = null;

    if (specificNames != null) {
      // Finds and adds the first allowed name as the seed entry; the i++ before break moves past
      // it so it is not added twice. If none match, i ends at the size and nothing more is added.
      for (; i < names.size(); i++) {
        if (specificNames.contains(names.get(i))) {
          cb.addItem(names.elementAt(i));
          i++;
          break;
        }
      }
    } else {
      // Without a filter, the first name always seeds the list.
      cb.addItem(names.elementAt(i));
      i++;
    }

    // insert the remaining names so the combo box stays sorted
    for (; i < names.size(); i++) {
      if (specificNames == null || specificNames.contains(names.get(i))) {
        String s = (String) names.elementAt(i);

        int j = 0;
        // Inserts s before the first existing item that sorts after it: with items B and D, C goes
        // in at index 1. If no item sorts after s, j reaches the count and s is appended.
        for (; j < cb.getItemCount(); j++) {
          if (s.compareTo((String) cb.getItemAt(j)) < 0) {
            cb.insertItemAt(s, j);
            break;
          }
        }

        if (j >= cb.getItemCount()) {
          cb.addItem(s);
        }
      }
    }
  }

  public int[] getDefaultHitTypes() {
    return SSD.getDefaultHits(getBoxType());
  }

  public void itemStateChanged(ItemEvent ie) {
    // Only the SELECTED half of a change counts, so one kind change resets the hits once.
    if (ie.getStateChange() == ItemEvent.SELECTED) {
      hitOn = getDefaultHitTypes();
    }
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getActionCommand().equals(ACTION_DELETE)) {
      wasDeleted = true;
      wasCancelled = false;
      dispose();
    } else if (ae.getActionCommand().equals(ACTION_HIT_ON)) {
      // The sub-dialog starts from the current hits, and they change only if it is not cancelled.
      SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg(this, hitOn, false);

      if (!dlg.wasCancelled()) {
        hitOn = dlg.getHitTypes();
      }
    } else if (ae.getActionCommand().equals(ACTION_CANCEL)) {
      wasCancelled = true;
      dispose();
    } else if (ae.getActionCommand().equals(ACTION_OK)) {
      // A failed check returns without dispose, leaving the dialog open for correction.
      if (!validated())
        return;

      // Every box receives the same values, including the section read back from the combo.
      for (int i = 0; i < boxes.length; i++) {
        boxes[i].setKind(getBoxType());
        boxes[i].setFiringArc(getFiringArc());
        boxes[i].setDesignation(getDesignator());
        boxes[i].setPossibleHits(hitOn);
        boxes[i].setSection(getSection());
      }

      wasCancelled = false;
      dispose();
    }
  }
}
