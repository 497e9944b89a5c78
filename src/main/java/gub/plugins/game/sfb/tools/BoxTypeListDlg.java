/*
 * Shows a non-modal window for picking a box type, a weapon number from 0 to 20 and a firing arc;
 * the caller keeps working and reads the getters while the window stays open. init builds the
 * controls, restores the saved window bounds and shows the window. savePosition stores the bounds
 * under the same key, so the two key strings must stay equal.
 */
package gub.plugins.game.sfb.tools;

import gub.Util;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BoxTypeListDlg extends JDialog
{
  JComboBox boxType;
  JComboBox weaponNum;
  JTextField firingArc;

  static String[] numbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20"};

  public BoxTypeListDlg(Frame frame, String[] names)
  {
    super (frame, "Type Of Box", false);
    init (names);
  }

  public BoxTypeListDlg(Frame frame, ArrayList names)
  {
    super (frame, "Type Of Box", false);
    String[] n = new String [names.size()];
    // The list is copied into a String array, so every element must be a String, or toArray throws
    // ArrayStoreException.
    names.toArray (n);
    init (n);
  }

  protected void init (String[] names)
  {
    JPanel P;
    JLabel L;

    weaponNum = new JComboBox (numbers);
    firingArc = new JTextField();
    getContentPane().setLayout (new BorderLayout());
    boxType = new JComboBox (names);
    getContentPane().add (boxType, BorderLayout.NORTH);
    P = new JPanel (new FlowLayout (FlowLayout.LEFT));
    L = new JLabel ("Weapon Number: ");
    L.setLabelFor (weaponNum);
    L.setDisplayedMnemonic ('W');
    P.add (L);
    P.add (weaponNum);
    getContentPane().add (P, BorderLayout.SOUTH);
    P = new JPanel (new BorderLayout());
    L = new JLabel ("Fiting Arc:");
    L.setLabelFor (firingArc);
    L.setDisplayedMnemonic ('F');
    P.add (L, BorderLayout.WEST);
    P.add (firingArc, BorderLayout.CENTER);
    getContentPane().add (P, BorderLayout.CENTER);
    pack();
    // Runs after pack, so packing cannot override what restoreWindowBounds applies.
    Util.restoreWindowBounds (this, "FighterDefinitionToolWin.BoxTypeList");
    show();
  }

  public void savePosition()
  {
    Util.saveWindowBounds (this, "FighterDefinitionToolWin.BoxTypeList");
  }

  public String getCurrentBoxType()
  {
    return ((String)boxType.getSelectedItem());
  }

  public int getFiringArc()
  {
    // The raw text is passed on without trimming or changing case.
    return (SSD.convertStringToFiringArc (firingArc.getText()));
  }

  public short getWeaponNum()
  {
    // numbers[i] is the text of i, so the selected index equals the weapon number shown.
    return ((short)weaponNum.getSelectedIndex());
  }
}
