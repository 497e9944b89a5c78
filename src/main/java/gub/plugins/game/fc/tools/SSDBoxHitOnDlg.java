/*
 * Modal dialog listing every hit type of hittypes.names as a check box, with the types the box is
 * hit on already checked. The constructor blocks until OK or Cancel; getHitTypes then gives the
 * checked types in code order. With readOnly set the boxes only show the choice.
 */
package gub.plugins.game.fc.tools;

import gub.plugins.game.fc.SSD;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SSDBoxHitOnDlg extends JDialog implements ActionListener {
  final static String ACTION_CANCEL = "ACTION_CANCEL";
  final static String ACTION_OK = "ACTION_OK";

  /**
   * Closing the window without a button counts as a cancel.
   */
  boolean wasCancelled = true;
  int[] hitTypes;
  List<JCheckBox> checks = new ArrayList<JCheckBox>();
  List<Integer> codes = new ArrayList<Integer>();

  public SSDBoxHitOnDlg(JDialog parent, int[] hits, boolean readOnly) {
    super(parent, "Hit On", true);
    hitTypes = hits;

    JPanel boxes = new JPanel(new GridLayout(0, 2));
    for (int i = 0; i <= SSD.getMaxNumOfHits(); i++) {
      String name = SSD.getHitTypeName(i);
      if (name == null) continue;
      JCheckBox cb = new JCheckBox(name);
      if (hits != null) {
        for (int h : hits) if (h == i) cb.setSelected(true);
      }
      cb.setEnabled(!readOnly);
      checks.add(cb);
      codes.add(Integer.valueOf(i));
      boxes.add(cb);
    }

    JPanel buttons = new JPanel();
    JButton ok = new JButton("OK");
    ok.setActionCommand(ACTION_OK);
    ok.addActionListener(this);
    JButton cancel = new JButton("Cancel");
    cancel.setActionCommand(ACTION_CANCEL);
    cancel.addActionListener(this);
    buttons.add(ok);
    buttons.add(cancel);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(boxes), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
    setVisible(true);
  }

  public boolean wasCancelled() {
    return wasCancelled;
  }

  public int[] getHitTypes() {
    return hitTypes;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(ACTION_OK)) {
      List<Integer> chosen = new ArrayList<Integer>();
      for (int i = 0; i < checks.size(); i++) {
        if (checks.get(i).isSelected()) chosen.add(codes.get(i));
      }
      hitTypes = new int[chosen.size()];
      for (int i = 0; i < hitTypes.length; i++) hitTypes[i] = chosen.get(i).intValue();
      wasCancelled = false;
    }
    dispose();
  }
}
