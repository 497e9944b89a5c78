/*
 * Dialog for editing an impulse alarm's message and the turn and impulse it waits for. init loads
 * a form resource, looks up its named controls, and fills the turn choices with 1 to 100 and the
 * impulse choices with 1 to 32. It then preloads any existing message and criteria. The ok and
 * cancel buttons are routed through DlgUtils.invokeHandler. onok writes a new ImpulseAlarmCriteria
 * and the message back into the alarm.
 */
package gub.plugins.game.sfb.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.board.alarm.Alarm;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmEditDlg;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

public class DlgImpAlarm extends AlarmEditDlg implements ActionListener {
  private JButton ok;
  private JButton cancel;
  private JComboBox turn;
  private JComboBox impulse;
  private JTextField msg;



  public DlgImpAlarm(Frame parent, String title, Alarm al, AlarmController ac) {
    super(parent, title, al, ac);
  }


  protected void init(Alarm al)
  {
    try {
      // The component names looked up below must match the names in this form. A missing or
      // differently typed control throws, which the catch reports, and setup stops at that point.
      JPanel panel = FoamLoader.loadResource("forms/sfb/alarm/ImpAlarm.gui_xml");
      setContentPane(panel);
      ok = (JButton)DialogResource.getComponentByName(panel,"ok");
      cancel = (JButton)DialogResource.getComponentByName(panel,"cancel");
      turn = (JComboBox)DialogResource.getComponentByName(panel,"turn");
      impulse = (JComboBox)DialogResource.getComponentByName(panel,"impulse");
      msg = (JTextField)DialogResource.getComponentByName(panel,"msg");
      
      Vector v = new Vector();
      for (int ii=0; ii<100; ii++)
        v.addElement(new Integer(ii+1));
      turn.setModel(new DefaultComboBoxModel(v));
      
      v = new Vector();
      for (int ii=0; ii<SFBPlugin.NUM_OF_IMPULSES; ii++)
        v.addElement(new Integer(ii+1));
      impulse.setModel(new DefaultComboBoxModel(v));
      
      if (al.getMessage()!=null)
        msg.setText(al.getMessage());
      if (al.getCriteria()!=null) {
        ImpulseAlarmCriteria iac = (ImpulseAlarmCriteria)al.getCriteria();
        if (iac.getTurnImpulse()!=null) {
          // Selection is restored by index, the same values onok stores, so an edited alarm
          // reopens on the turn and impulse it was saved with.
          turn.setSelectedIndex(iac.getTurnImpulse().turn);
          impulse.setSelectedIndex(iac.getTurnImpulse().impulse);
        }
      }

      ok.addActionListener(this);
      cancel.addActionListener(this);
     
      pack();
      setLocationRelativeTo(getOwner());
      getRootPane().setDefaultButton(ok);
      DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void actionPerformed(ActionEvent e) 
  { 
    DlgUtils.invokeHandler(this, e);
  } 

  public void onok() 
  { 
    try {
      // An empty message shows a warning and returns without disposing, so the dialog stays open
      // for correction.
      if (msg.getText()==null || msg.getText().length()==0) {
        JOptionPane.showMessageDialog(msg, "You must specify a notification message.");
        return;
      }

      alarm.setMessage(msg.getText());
      // Stores the zero-based selected indexes, which are one less than the numbers shown. For
      // example, turn 3 and impulse 5 become TurnImpulse(2, 4).
      alarm.setCriteria(new ImpulseAlarmCriteria(new SFBGameBoardAttributes.TurnImpulse(turn.getSelectedIndex(), 
                                             impulse.getSelectedIndex())));
      alarm.setRepeating(false);
      // Cleared only on this successful path. oncancel and closing the window leave wasCancelled
      // as it was.
      wasCancelled = false;
      dispose();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void oncancel() 
  { 
    dispose();
  }


}
