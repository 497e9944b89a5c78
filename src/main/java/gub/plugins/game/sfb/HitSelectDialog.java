/*
 * Asks the player which system box takes a hit. showHitSelection turns the candidate boxes into
 * unique display labels, prefixed with the ship name when theSSDs maps the box's SSD to one.
 * Alongside, it builds a list of MatchResult entries that tie each label to a box index and
 * designation offset. It then opens the modal dialog, which blocks in its constructor until OK or
 * cancel disposes it, reads the chosen label and looks it back up in that list. Every path that
 * yields no choice returns HitResult(-1, -1), which isCancelled reports as cancelled.
 */
package gub.plugins.game.sfb;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class HitSelectDialog extends JDialog implements ActionListener {
  /**
   * Filled by init with the labels and read by getSelection after the dialog has closed.
   */
  JComboBox selection;
  /**
   * Returns the index into the caller's hitBoxes and, for multi-designation boxes, the designation
   * index; an offset of -1 means the box as a whole. The home SSD is whichever key the Hashtable
   * iterator yields first, so an empty map throws before any other check.
   */
  public static HitResult showHitSelection(Frame parent, SSD.Box[] hitBoxes, Hashtable theSSDs, int directionOfHit, int internalNumber) {
    /* hitBoxes are those that COULD possibly be hits */
    /* theSSDs maps the SSDs to the names of the ships */
    /* the first key is used as the home SSD */

    SSD theSSD = (SSD) theSSDs.keySet().iterator().next();
    // Entries are added in the same order and with the same label as boxNames, so each label maps
    // to exactly one result.
    List matches = new ArrayList();

    if (hitBoxes == null || hitBoxes.length == 0)
      return new HitResult(-1, -1);

    /* sort a copy of the boxes so the originals keep their indices */
    SSD.Box[] sortedBoxes = new SSD.Box[hitBoxes.length];
    System.arraycopy(hitBoxes, 0, sortedBoxes, 0, hitBoxes.length);
    int i;
    SortUtil.bubbleSort(sortedBoxes, SSD.getWeaponComparator());

    Vector boxNames = new Vector();
    int which;
    int hitBox;
    String boxName;
    String shipName;
    // Walks in comparator order so the combo list comes out sorted, but every result must still
    // carry the box's position in the caller's array.
    for (hitBox = 0; hitBox < sortedBoxes.length; hitBox++) {
      /* what is the number in hitBoxes? */
      for (which = 0; which < hitBoxes.length; which++)
        if (hitBoxes[which] == sortedBoxes[hitBox])
          break;
      // The lookup above compares by identity, so equal but distinct boxes are not confused; for
      // example hitBoxes [A, B] sorted to [B, A] gives B the index 1.
      if (which >= hitBoxes.length) continue;

      SSD boxSSD = sortedBoxes[hitBox].getSSD();
      /* if not set, then use the home SSD */
      if (boxSSD == null)
        boxSSD = theSSD;

      // Three labelling cases: no designations uses the box's own label, a single designation
      // spanning several boxes gets one label for all of them, otherwise each designation gets its
      // own entry.
      if (AbbrevSSD.isEmptyDesignationList(sortedBoxes[hitBox].getDesignations())) {
        if (theSSDs.get(boxSSD) != null)
          boxName = (String) theSSDs.get(boxSSD) + " - " + sortedBoxes[hitBox].getLabel();
        else
          boxName = sortedBoxes[hitBox].getLabel();
        // A repeated label, such as two boxes with the same label on one ship, keeps only the
        // first box in sort order.
        if (!boxNames.contains(boxName)) {
          boxNames.addElement(new String(boxName));
          matches.add(new MatchResult(boxName, which, -1));
        }
      } else  if (sortedBoxes[hitBox].getDesignations().size() == 1 && sortedBoxes[hitBox].getMaxNumOfBoxes() > 1) {
        /* a single box may have one name for several boxes */
        boxName = SSD.getLabel(sortedBoxes[hitBox].getKind(),
                               sortedBoxes[hitBox].getDesignations().get(0),
                               sortedBoxes[hitBox].getFiringArc());
        if (theSSDs.get(boxSSD) != null)
          shipName = (String) theSSDs.get(boxSSD) + " - " + boxName;
        else
          shipName = boxName;
        if (!boxNames.contains(shipName)) {
          boxNames.addElement(new String(shipName));
          matches.add(new MatchResult(shipName, which, -1));
        }
      }
      else {
        // Each designation becomes a separate choice, carrying i as the hit offset.
        for (i = 0; i < sortedBoxes[hitBox].getDesignations().size(); i++) {
          /* skip boxes in state 2 */
          if (sortedBoxes[hitBox].getState(i) == 2)
            continue;
          boxName = SSD.getLabel(sortedBoxes[hitBox].getKind(),
                                 sortedBoxes[hitBox].getDesignations().get(i),
                                 sortedBoxes[hitBox].getFiringArc());
          if (theSSDs.get(boxSSD) != null)
            shipName = (String) theSSDs.get(boxSSD) + " - " + boxName;
          else
            shipName = boxName;
          if (!boxNames.contains(shipName)) {
            boxNames.addElement(new String(shipName));
            matches.add(new MatchResult(shipName, which, i));
          }
        }
      }
    }
    // Reached when every designation was in state 2 or no box produced a label.
    if (boxNames.size() == 0) /* nothing picked */
      return new HitResult(-1, -1);

    String listNames[] = new String[boxNames.size()];
    boxNames.copyInto(listNames);
    // Blocks here until the modal dialog is disposed.
    HitSelectDialog hsd = new HitSelectDialog(parent, listNames, SSD.getHitTypeName(directionOfHit), internalNumber);
    String sel = hsd.getSelection();
    if (sel == null)
      return new HitResult(-1, -1);
    // Labels are unique, so the first equal entry is the only one.
    Iterator iter = matches.iterator();
    while (iter.hasNext()) {
      MatchResult mr = (MatchResult) iter.next();
      if (sel.equals(mr.getMatch()))
        return mr.getResult();
    }

    /* we didn't find anything */
    return new HitResult(-1, -1);
  }

  /**
   * Pairs a display label with the result to return when that label is picked.
   */
  public static class MatchResult {
    private HitResult result;
    private String match;

    public MatchResult(String match, int hitBox, int hitOffset) {
      setMatch(match);
      setResult(new HitResult(hitBox, hitOffset));
    }
    public HitResult getResult() {
      return result;
    }
    public void setResult(HitResult result) {
      this.result = result;
    }
    public String getMatch() {
      return match;
    }
    public void setMatch(String match) {
      this.match = match;
    }
  }

  /**
   * -1 in both fields is the cancelled marker; any other pair is a real pick.
   */
  public static class HitResult {
    private int hitBox;
    private int hitOffset;

    public HitResult() {
      hitBox = -1;
      hitOffset = -1;
    }

    public HitResult(int hitBox, int hitOffset) {
      setHitBox(hitBox);
      setHitOffset(hitOffset);
    }

    /**
     * A pick with hitOffset -1 but a valid hitBox is not cancelled.
     */
    public boolean isCancelled() {
      return getHitBox() == -1 && getHitOffset() == -1;
    }

    public int getHitBox() {
      return hitBox;
    }

    public void setHitBox(int hitBox) {
      this.hitBox = hitBox;
    }

    public int getHitOffset() {
      return hitOffset;
    }

    public void setHitOffset(int hitOffset) {
      this.hitOffset = hitOffset;
    }

  }

  /**
   * Only an OK action clears this, so closing the window or pressing cancel leaves getSelection
   * returning null.
   */
  boolean wasCancelled = true;

  /**
   * Modal: show() does not return until actionPerformed disposes the dialog, so constructing it
   * runs the whole user interaction.
   */
  protected HitSelectDialog(Frame parent, String[] boxNames, String hitDirection, int internalNumber) {
    super(parent, "Choose System Box", true);
    init(boxNames, hitDirection, internalNumber);
    pack();
    UIUtils.centerDialog(this);
    show();
  }

  protected void init(String[] boxNames, String hitDirection, int internalNumber) {
    JPanel all = new JPanel();
    selection = new JComboBox(boxNames);

    all.setLayout(new FlowLayout(FlowLayout.CENTER));
    JPanel headerPanel = new JPanel();
    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
    headerPanel.add(new JLabel("Hit Type: " + hitDirection));
    headerPanel.add(new JLabel("Internal Number: " + internalNumber));
    all.add(headerPanel);

    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(all);
    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttons.add(new JLabel("System To Hit: "));

    buttons.add(selection);
    getContentPane().add(buttons);
    // The cancel button's text tells the player that no further hit of this direction can be
    // applied; pressing it yields a cancelled result.
    getContentPane().add(UIUtil.getOkCancelButtons(this, this, "OK", "No more " + hitDirection + " hit available"));
  }

  public String getSelection() {
    if (wasCancelled) return null;
    return (String) selection.getSelectedItem();
  }

  /**
   * Dispatches on the action command strings OK and CANCEL; any other command leaves the dialog
   * open.
   */
  public void actionPerformed(ActionEvent evnt) {
    if (evnt.getActionCommand().equals("OK")) {
      wasCancelled = false;
      dispose();
    } else if (evnt.getActionCommand().equals("CANCEL")) {
      dispose();
    }
  }

}
