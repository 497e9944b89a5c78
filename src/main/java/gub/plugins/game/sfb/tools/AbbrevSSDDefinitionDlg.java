/*
 * Collects the settings for new AbbrevSSD boxes in a modal dialog and remembers them for the next
 * time it opens. Static previous* fields seed the firing arc, section, arc position, background,
 * kind index and hits. init builds the form and fillKind fills the kind list from the filter;
 * show() then blocks until a button disposes the dialog. Changing the kind resets hitOn, Hit On
 * edits it, and Show Box Label previews the label. Ok validates and then stores the current
 * choices back into the static fields for the next dialog.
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
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.UIUtils;

public class AbbrevSSDDefinitionDlg extends JDialog implements ActionListener, ItemListener
{
  static final String ACTION_HIT_ON = "ACTION_HIT_ON";
  static final String ACTION_SHOW_STRING = "ACTION_SHOW_STRING";
  static final String ACTION_CANCEL = "ACTION_CANCEL";
  static final String ACTION_OK = "ACTION_OK";

  static final String[] sections = {"", "Core", "1", "2", "3", "4", "5", "6"};
  static final String[] arcPosition = {"", "Right", "Left", "Bottom", "Top"};

  /**
   * The characters allowed in the designator of kind code 26.
   */
  static final String validNumChars = "0123456789,";

  /**
   * The previous* fields are shared by all instances and written only on Ok, so a cancelled dialog
   * leaves the next one seeded as before. Their zero defaults select the first kind and the blank
   * section and arc position.
   */
  static int previousSection;
  static int previousSelection;
  static String previousArc;
  static int previousArcPosition;
  /**
   * null means no hits have been chosen yet, and init falls back to the defaults of the selected
   * kind.
   */
  static int[] previousHitOn = null;
  static boolean previousWhiteBackground = false;

  JPanel wrapper;
  JPanel P;
  JTextField numOfBoxes;
  JTextField desig;
  JTextField firingArc;
  JComboBox kind;
  JComboBox section;
  JComboBox position;
  JCheckBox whiteBackground;

  boolean wasCancelled = true;
  int[] hitOn;

  public AbbrevSSDDefinitionDlg (JFrame frame, AbbrevSSDDefinitionTool.BoxFilter filter)
  {
    super (frame, "Search Parameters", true);
    init (filter);
    pack();
    UIUtils.centerDialog (this);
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

  public int getNumOfBoxes()
  {
    return (Integer.valueOf (numOfBoxes.getText()).intValue());
  }

  /**
   * Commas are turned into slashes, so "1,2,3" is returned as "1/2/3".
   */
  public String getDesignator()
  {
    String des = desig.getText();
    return (des.replace (',', '/'));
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

  public int getSection()
  {
    return (section.getSelectedIndex() -1);
  }

  public int getArcPosition()
  {
    return (position.getSelectedIndex());
  }

  public int[] getHitTypes()
  {
    return (hitOn);
  }

  public int[] getDefaultHitTypes()
  {
    return (AbbrevSSD.getDefaultHits (getBoxType()));
  }

  public Color getTextBackground()
  {
    return (whiteBackground.isSelected() ? Color.white : null);
  }

  public boolean wasCancelled()
  {
    return (wasCancelled);
  }

  /**
   * A number of boxes that is not an integer, or for kind code 26 an empty designator or any
   * character not found in validNumChars, shows a message and returns false, so Ok leaves the
   * dialog open.
   */
  protected boolean validated()
  {
    try
    {
      getNumOfBoxes();
    }
    catch (NumberFormatException ex)
    {
      JOptionPane.showMessageDialog (this, "Please specify a number of boxes");
      return (false);
    }
    // this kind of box needs a numeric designator
    if (getBoxType() == 26)
    {
      if (getDesignator().trim().length() == 0)
      {
        JOptionPane.showMessageDialog (this, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
        return (false);
      }
      StringBuffer sb = new StringBuffer (getDesignator().trim());
      for (int i=0; i<sb.length(); i++)
      {
        if (validNumChars.indexOf (sb.charAt (i)) < 0)
        {
          JOptionPane.showMessageDialog (this, "Please specify a numeric designator for the " + kind.getSelectedItem() + " hit");
          return (false);
        }
      }
    }
    return (true);
  }

  protected void init (AbbrevSSDDefinitionTool.BoxFilter filter)
  {
    JPanel P = new JPanel();
    JPanel P2 = new JPanel();
    JPanel P3 = new JPanel();
    wrapper = new JPanel();
    P2.setLayout (new BorderLayout());
    // The number of boxes and the designator always start fresh as "1" and empty; the other fields
    // come from the last Ok.
    numOfBoxes = new JTextField ("1");
    desig = new JTextField ("");

    // Before any Ok, previousArc is null and the field starts empty.
    firingArc = new JTextField (previousArc);

    section = new JComboBox (sections);
    whiteBackground = new JCheckBox();
    whiteBackground.setSelected (previousWhiteBackground);
    section.setSelectedIndex (previousSection);
    position = new JComboBox (arcPosition);
    position.setSelectedIndex (previousArcPosition);
    kind = new JComboBox();

    numOfBoxes.selectAll();
    firingArc.selectAll();
    // fillKind also restores previousSelection. It runs before the listener is attached, so
    // neither the filling nor the restored selection fires a hit reset.
    fillKind (kind, filter);
    kind.addItemListener (this);
    P.setLayout (new BoxLayout (P, BoxLayout.Y_AXIS));
    wrapper.setLayout (new BoxLayout (wrapper, BoxLayout.Y_AXIS));
    // The number-of-boxes row sits in its own panel inside wrapper, so hideSearch and showSearch
    // can remove and re-add it as a unit.
    this.P = new JPanel();
    this.P.setLayout (new BoxLayout (this.P, BoxLayout.Y_AXIS));
    this.P.add (addField ("# of boxes : ", numOfBoxes));
    wrapper.add (this.P);
    P.add (wrapper);
    P.add (addField ("Designator (A,B,C or 1,2,3) : ", desig));
    P.add (addField ("Firing Arc (FA+R, FX, RX, etc.) : ", firingArc));

    P.add (addField ("Kind Of Box: ", kind));
    P.add (addField ("Arc Position: ", position));
    P.add (addField ("Section: ", section));

    P.add (addField ("Text Background: ", whiteBackground));

    P2.add (P, BorderLayout.CENTER);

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
    P3.add (B);
    P3.add (Box.createHorizontalGlue());

    B = new JButton ("Hit On");
    B.setActionCommand (ACTION_HIT_ON);
    B.addActionListener (this);
    P3.add (B);
    P3.add (Box.createHorizontalGlue());

    B = new JButton ("Show Box Label");
    B.setActionCommand (ACTION_SHOW_STRING);
    B.addActionListener (this);
    P3.add (B);
    P3.add (Box.createHorizontalGlue());

    P2.add (P3, BorderLayout.SOUTH);
    getContentPane().setLayout (new BorderLayout());
    getContentPane().add (P2, BorderLayout.CENTER);

    // Hits carry over from the last Ok. Only on first use, while previousHitOn is null, are the
    // selected kind's defaults used.
    hitOn = previousHitOn;
    if (hitOn == null)
      hitOn = getDefaultHitTypes();

    // Queued on the event thread so it runs once the modal show() is pumping events and the field
    // is displayed. A focus request made during construction would have no effect.
    SwingUtilities.invokeLater (new Runnable()
    {
      public void run()
      {
        numOfBoxes.requestFocus();
      }
    });
  }

  /**
   * The first allowed kind name is added, and each later allowed name is inserted before the first
   * item that compares greater. The index from the last Ok is then selected again if the list is
   * long enough; otherwise the automatically selected first item stays selected.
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
          // Steps past the name just added, because break bypasses the loop increment.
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
        if (j < kind.getItemCount())
          continue;
        kind.addItem (name);
      }
    }
    // Guards against a shorter list this time, for example from a narrower filter, where the old
    // index would be out of range.
    if (kind.getItemCount() > previousSelection)
      kind.setSelectedIndex (previousSelection);
  }

  /**
   * A SELECTED event from kind resets hitOn to that kind's defaults and discards any Hit On edits.
   */
  public void itemStateChanged (ItemEvent e)
  {
    if (e.getStateChange() == ItemEvent.SELECTED)
    {
      if (e.getSource() == kind)
        hitOn = getDefaultHitTypes();
      else
        hideSearch();
    }
    else if (e.getStateChange() == ItemEvent.DESELECTED)
    {
      if (e.getSource() != kind)
        showSearch();
    }
  }

  /**
   * Removes the number-of-boxes row, moves focus to the designator and packs again so the dialog
   * shrinks.
   */
  protected void hideSearch()
  {
    this.wrapper.remove (P);
    wrapper.invalidate();
    desig.requestFocus();
    pack();
  }

  protected void showSearch()
  {
    wrapper.add (P);
    wrapper.invalidate();
    numOfBoxes.requestFocus();
    pack();
  }

  public void actionPerformed (ActionEvent e)
  {
    if (e.getActionCommand().equals (ACTION_CANCEL))
    {
      wasCancelled = true;
      dispose();
    }
    else if (e.getActionCommand().equals (ACTION_HIT_ON))
    {
      SSDBoxHitOnDlg dlg = new SSDBoxHitOnDlg (this, hitOn, false);
      if (!dlg.wasCancelled())
        hitOn = dlg.getHitTypes();
    }
    else if (e.getActionCommand().equals (ACTION_SHOW_STRING))
    {
      // Previews the label from the current kind, the slash-form designator and the parsed arc,
      // without validating or closing the dialog.
      JOptionPane.showMessageDialog (null, "The label will be \"" + AbbrevSSD.getLabel (getBoxType(), getDesignator(), getFiringArc()) + "\"");
    }
    else if (e.getActionCommand().equals (ACTION_OK))
    {
      // The choices are saved as the next dialog's defaults only after validation passes. The arc
      // is stored as raw text, so the next dialog shows exactly what was typed.
      if (!validated())
        return;
      previousSelection = kind.getSelectedIndex();
      previousArc = firingArc.getText();
      previousHitOn = hitOn;
      previousSection = section.getSelectedIndex();
      previousArcPosition = position.getSelectedIndex();
      previousWhiteBackground = whiteBackground.isSelected();
      wasCancelled = false;
      dispose();
    }
  }

}
