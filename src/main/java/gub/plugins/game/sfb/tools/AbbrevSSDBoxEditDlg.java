/*
 * Edits one or more AbbrevSSD boxes at once in a modal dialog. The constructor fills the fields
 * from the first box and builds the form in init. It then blocks in show() until a button disposes
 * the dialog. fillKind limits the kind list to what the BoxFilter allows, and choosing a new kind
 * resets hitOn to that kind's defaults through itemStateChanged. On Ok, validated parses every
 * numeric field, and only then is the same set of values written into every box in the array;
 * callers read wasCancelled and wasDeleted after the constructor returns.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.AbbrevSSD;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.sgbeal.ui.UIUtils;

public class AbbrevSSDBoxEditDlg extends JDialog implements ActionListener, ItemListener
{
  static final String ACTION_HIT_ON = "ACTION_HIT_ON";
  static final String ACTION_DELETE = "ACTION_DELETE";
  static final String ACTION_CANCEL = "ACTION_CANCEL";
  static final String ACTION_OK = "ACTION_OK";

  /**
   * Index 0 is the blank entry, so a combo index is one more than the section number: getSection
   * subtracts 1, giving -1 for blank, 0 for Core and 1 to 6 for the numbered entries.
   */
  static final String[] sections = {"", "Core", "1", "2", "3", "4", "5", "6"};
  static final String[] arcPosition = {"", "Right", "Left", "Bottom", "Top"};

  JTextField numOfBoxes;
  JTextField desig;
  JTextField firingArc;
  JTextField boxWidth;
  JTextField boxHeight;
  JComboBox kind;
  JComboBox section;
  JComboBox position;

  JCheckBox whiteBackground;

  /**
   * Starts true, so closing the dialog by any path other than Ok or the delete command is reported
   * as a cancel.
   */
  boolean wasCancelled = true;
  boolean wasDeleted;
  /**
   * box is boxes[0] and only supplies the starting field values; Ok applies the edits to every
   * element of boxes.
   */
  AbbrevSSD.Box box;
  AbbrevSSD.Box[] boxes;
  int[] hitOn;

  public AbbrevSSDBoxEditDlg (JFrame frame, AbbrevSSD.Box[] boxes, AbbrevSSDDefinitionTool.BoxFilter filter)
  {
    super (frame, "Edit Box", true);
    this.boxes = boxes;
    box = boxes[0];
    hitOn = box.getPossibleHits();
    init (filter);
    pack();
    UIUtils.centerDialog (this);
    // The dialog is modal, so show() blocks until dispose() is called in actionPerformed, and the
    // results are ready once the constructor returns.
    show();
  }

  protected JPanel addField (String name, JComponent field)
  {
    JPanel P = new JPanel();
    if (name==null)
    {
      P.setLayout (new BorderLayout());
      P.add (field, BorderLayout.WEST);
    }
    else
    {
      P.setLayout (new BoxLayout (P, BoxLayout.X_AXIS));
      P.add (new JLabel (name));
      P.add (field);
    }
    return (P);
  }

  public int getSection()
  {
    return (section.getSelectedIndex()-1);
  }

  public int getArcPosition()
  {
    return (position.getSelectedIndex());
  }

  public String getDesignator()
  {
    return (desig.getText());
  }

  public String getBoxWidth()
  {
    return (boxWidth.getText().trim());
  }

  public String getBoxHeight()
  {
    return (boxHeight.getText().trim());
  }

  public int getFiringArc()
  {
    return (AbbrevSSD.convertStringToFiringArc (firingArc.getText().trim().toUpperCase()));
  }

  public int getBoxType()
  {
    Integer I = AbbrevSSD.getKindInt ((String)kind.getSelectedItem());
    if (I != null)
      return (I.intValue());
    return (0);
  }

  public int[] getHitTypes()
  {
    return (hitOn);
  }

  public boolean wasCancelled()
  {
    return (wasCancelled);
  }

  public boolean wasDeleted()
  {
    return (wasDeleted);
  }

  /**
   * Checks the fields in a fixed order and stops at the first failure, showing one message and
   * returning false. Any exception from Integer.valueOf counts as a failure, so blank text, "3a"
   * or a value beyond int range are all rejected. The parsed values are thrown away here and
   * parsed again in the Ok branch.
   */
  protected boolean validated()
  {
    int i;

    try
    {
      i = Integer.valueOf (numOfBoxes.getText().trim()).intValue();
    }
    catch (Throwable tr)
    {
      JOptionPane.showMessageDialog (this, "Please specify a numeric value for the number of boxes.");
      return (false);
    }

    // this kind of box needs a numeric designator
    if (getBoxType() == 26)
    {
      if (getDesignator().length() == 0)
      {
        JOptionPane.showMessageDialog (this, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
        return (false);
      }
      try
      {
        i = Integer.valueOf (getDesignator()).intValue();
      }
      catch (Throwable tr)
      {
        JOptionPane.showMessageDialog (this, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
        return (false);
      }
    }

    try
    {
      i = Integer.valueOf (getBoxHeight()).intValue();
    }
    catch (Throwable tr)
    {
      JOptionPane.showMessageDialog (this, "Height is not a numeric value.");
      return (false);
    }

    try
    {
      i = Integer.valueOf (getBoxWidth()).intValue();
    }
    catch (Throwable tr)
    {
      JOptionPane.showMessageDialog (this, "Width is not a numeric value.");
      return (false);
    }

    return (true);
  }

  protected void init (AbbrevSSDDefinitionTool.BoxFilter filter)
  {
    JPanel P = new JPanel();
    JPanel P2 = new JPanel();
    JPanel P3 = new JPanel();
    P2.setLayout (new BorderLayout());
    numOfBoxes = new JTextField ("" + box.getNumOfBoxes());
    desig = new JTextField (box.getDesignationList());
    firingArc = new JTextField (AbbrevSSD.getFiringArcString (box.getFiringArc()));
    boxHeight = new JTextField ("" + box.getHeight());
    boxWidth = new JTextField ("" + box.getWidth());

    whiteBackground = new JCheckBox();
    whiteBackground.setSelected (box.getTextBackground() != null);

    kind = new JComboBox();
    section = new JComboBox (sections);
    section.setSelectedIndex (0);
    // A section of -1 or more maps to index section+1, so -1 selects the blank entry and 0 selects
    // Core; lower values leave the blank entry selected.
    if (box.getSection() >= -1)
      section.setSelectedIndex (box.getSection()+1);

    position = new JComboBox (arcPosition);
    position.setSelectedIndex (box.getArcPosition());

    firingArc.selectAll();
    fillKind (kind, filter);
    P.setLayout (new BoxLayout (P, BoxLayout.Y_AXIS));
    P.add (addField ("Number Of Boxes : ", numOfBoxes));
    P.add (addField ("Designator (A,B,C or 1,2,3) : ", desig));
    P.add (addField ("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));
    P.add (addField ("Width: ", boxWidth));
    P.add (addField ("Height: ", boxHeight));

    P.add (addField ("Kind Of Box: ", kind));
    P.add (addField ("Arc Position: ", position));
    P.add (addField ("Section: ", section));

    P.add (addField ("Text Background: ", whiteBackground));

    P2.add (P, BorderLayout.CENTER);
    // The box's own kind is selected before the item listener is registered. Registering first
    // would fire SELECTED and replace the box's stored hits with the kind's defaults.
    kind.setSelectedItem (box.getKindName());
    kind.addItemListener (this);

    P3.setLayout (new BoxLayout (P3, BoxLayout.X_AXIS));

    P3.add (Box.createHorizontalGlue());
    JButton B = new JButton ("Ok");
    B.setActionCommand (ACTION_OK);
    B.addActionListener (this);
    getRootPane().setDefaultButton (B);
    P3.add (B);
    P3.add (Box.createHorizontalGlue());

    B = new JButton ("Cancel");
    B.setActionCommand (ACTION_CANCEL);
    B.addActionListener (this);
    B.setMnemonic ('C');
    P3.add (B);
    P3.add (Box.createHorizontalGlue());

    B = new JButton ("Hit On");
    B.setActionCommand (ACTION_HIT_ON);
    B.addActionListener (this);
    B.setMnemonic ('H');
    P3.add (B);
    P3.add (Box.createHorizontalGlue());

    P2.add (P3, BorderLayout.SOUTH);
    getContentPane().setLayout (new BorderLayout());
    getContentPane().add (P2, BorderLayout.CENTER);
  }

  /**
   * Builds a sorted kind list from AbbrevSSD's box kind names, keeping only names in the filter's
   * category when that list is non-null. The first allowed name is added as is, and each later
   * allowed name is inserted before the first item that compares greater, or appended. For allowed
   * names "M", "C", "T": [M], then [C, M], then [C, M, T]. If no name is allowed, the first loop
   * uses up every index and the combo stays empty.
   */
  protected void fillKind (JComboBox kind, AbbrevSSDDefinitionTool.BoxFilter filter)
  {
    int i;
    Vector kindNames = AbbrevSSD.getKindNames((short) 1); // get box names
    String name;

    if (kindNames == null || kindNames.size() == 0)
      return;

    List boxNames = AbbrevSSD.getBoxNamesInCategory (filter.getBoxes());

    i = 0;
    if (boxNames != null)
    {
      for (; i<kindNames.size(); i++)
      {
        if (boxNames.contains (kindNames.get (i)))
        {
          kind.addItem (kindNames.elementAt (i));
          // Steps past the name just added, because break skips the loop's own increment and the
          // sorted pass would otherwise add that name again.
          i++;
          break;
        }
      }
    }
    else
      kind.addItem (kindNames.elementAt (i++));
    // insert the remaining names in sorted order
    for (; i<kindNames.size(); i++)
    {
      if (boxNames == null || boxNames.contains ((String)kindNames.get (i)))
      {
        name = (String)kindNames.elementAt (i);
        int j;
        for (j=0; j<kind.getItemCount(); j++)
          if (name.compareTo ((String)kind.getItemAt (j)) < 0)
          {
            kind.insertItemAt (name, j);
            break;
          }
        // j ends below the item count only when the inner loop inserted the name, so appending is
        // skipped. A name no smaller than any item leaves j equal to the count and is appended.
        if (j < kind.getItemCount())
          continue;
        kind.addItem (name);
      }
    }
  }

  public int[] getDefaultHitTypes()
  {
    return (AbbrevSSD.getDefaultHits (getBoxType()));
  }

  public void itemStateChanged (ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED)
      hitOn = getDefaultHitTypes();
  }

  public void actionPerformed (ActionEvent e)
  {
    int i;

    if (e.getActionCommand().equals (ACTION_DELETE))
    {
      wasDeleted = true;
      wasCancelled = false;
      dispose();
    }
    else if (e.getActionCommand().equals (ACTION_HIT_ON))
    {
      // The hit dialog is built with this dialog as owner, and its result is read right after
      // construction; hitOn stays unchanged when it reports a cancel.
      SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg (this, hitOn, false);
      if (!dlg.wasCancelled())
        hitOn = dlg.getHitTypes();
    }
    else if (e.getActionCommand().equals (ACTION_CANCEL))
    {
      wasCancelled = true;
      dispose();
    }
    else if (e.getActionCommand().equals (ACTION_OK))
    {
      if (!validated())
        return;

      for (i=0; i<boxes.length; i++)
      {
        // Every box gets the same kind, arc, designator, hits, section and position. Width, height
        // and count are then parsed again from the already validated text, and the count is used
        // as both the current and the maximum number of boxes.
        boxes [i].setKind (getBoxType());
        boxes [i].setFiringArc (getFiringArc());
        boxes [i].setDesignationList (getDesignator());
        boxes [i].setPossibleHits (hitOn);
        boxes [i].setSection (getSection());
        boxes [i].setArcPosition (getArcPosition());
        int j = Integer.valueOf (getBoxWidth()).intValue();
        boxes [i].setWidth (j);
        j = Integer.valueOf (getBoxHeight()).intValue();
        boxes [i].setHeight (j);
        j = Integer.valueOf (numOfBoxes.getText().trim()).intValue();
        boxes [i].setNumOfBoxes (j);
        boxes [i].setMaxNumOfBoxes (j);
        boxes [i].setTextBackground (whiteBackground.isSelected() ? Color.white : null);
      }
      // Cleared only after every box is updated, so a false wasCancelled() means all boxes hold
      // the dialog's values.
      wasCancelled = false;
      dispose();
    }
  }

}
