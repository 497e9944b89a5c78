/*
 * Dialog for editing an impulse alarm. It loads its layout from a form resource and offers turn
 * choices 1 to 100 and impulse choices 1 to 8. It fills in any existing message and criteria, and
 * on OK stores a non-repeating ImpulseAlarmCriteria. Button clicks are routed through
 * DlgUtils.invokeHandler to onok and oncancel.
 */
package gub.plugins.game.fc.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.plugins.game.fc.FCGameBoardAttributes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class DlgImpAlarm extends AlarmEditDlg implements ActionListener {

  private JButton ok;

  private JButton cancel;

  private JComboBox turn;

  private JComboBox impulse;

  private JTextField msg;

  public DlgImpAlarm(Frame owner, String name, Alarm alarm, AlarmController ctlr) {
    super(owner, name, alarm, ctlr);
  }

  protected void init(Alarm alarm) {
    try {
      JPanel p = FoamLoader.loadResource("forms/fc/alarm/ImpAlarm.gui_xml");
      setContentPane(p);
      ok = (JButton) DialogResource.getComponentByName(p, "ok");
      cancel = (JButton) DialogResource.getComponentByName(p, "cancel");
      turn = (JComboBox) DialogResource.getComponentByName(p, "turn");
      impulse = (JComboBox) DialogResource.getComponentByName(p, "impulse");
      msg = (JTextField) DialogResource.getComponentByName(p, "msg");

      // Combo index i shows i + 1, so the stored turn is zero-based: index 0 is turn 1.
      Vector list = new Vector();
      for (int i = 0; i < 100; ++i)
        list.addElement(new Integer(i + 1));
      turn.setModel(new DefaultComboBoxModel(list));
      list = new Vector();
      for (int i = 0; i < 8; ++i)
        list.addElement(new Integer(i + 1));
      impulse.setModel(new DefaultComboBoxModel(list));
      if (alarm.getMessage() != null)
        msg.setText(alarm.getMessage());
      if (alarm.getCriteria() != null) {
        ImpulseAlarmCriteria criteria = (ImpulseAlarmCriteria) alarm.getCriteria();
        if (criteria.getTurnImpulse() != null) {
          // The stored turn is used directly as the combo index, which matches how onok saves it.
          turn.setSelectedIndex(criteria.getTurnImpulse().turn);
          // each impulse entry stands for four stored impulse steps
          impulse.setSelectedIndex(criteria.getTurnImpulse().impulse / 4);
        }
      }

      ok.addActionListener(this);
      cancel.addActionListener(this);
      pack();
      setLocationRelativeTo(getOwner());
      getRootPane().setDefaultButton(ok);
      DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public void actionPerformed(ActionEvent e) {
    DlgUtils.invokeHandler(this, e);
  }

  public void onok() {
    try {
      // An empty message keeps the dialog open and leaves the alarm unchanged.
      if (msg.getText() == null || msg.getText().length() == 0) {
        JOptionPane.showMessageDialog(msg, "You must specify a notification message.");
        return;
      }
      alarm.setMessage(msg.getText());
      // Example: turn shown as 5 and impulse shown as 3 store turn 4 and impulse 8. Reopening
      // gives 8 / 4 = 2, which selects impulse 3 again.
      alarm.setCriteria(new ImpulseAlarmCriteria(new FCGameBoardAttributes.TurnImpulse(turn.getSelectedIndex(), impulse.getSelectedIndex() * 4)));
      alarm.setRepeating(false);
      // Only a valid OK clears wasCancelled. Cancel or closing the window leaves it as it was.
      wasCancelled = false;
      dispose();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }

  public void oncancel() {
    dispose();
  }
}
