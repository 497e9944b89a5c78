/*
 * Modal dialog that places a MultiShipShuttleLaunchPanel beside a column of OK and Cancel buttons.
 * The constructor shows it and blocks until it is disposed. The caller then checks wasCancelled
 * and, if it is false, reads getTargetSelection and passes the result to launchExpendables.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiShipShuttleLaunchDlg extends JDialog implements ActionListener 
{
 MultiShipShuttleLaunchPanel launchPanel;
 /**
  * Starts true, so closing the window or pressing Cancel both count as cancelled; only an OK that
  * passes validation clears it.
  */
 boolean wasCancelled=true;

 public MultiShipShuttleLaunchDlg(Frame owner, String title, GameController gc, String counterType) {
  super(owner,title,true);
  init(gc,counterType);
 }
 protected void init(GameController gc, String counterType) {
  this.launchPanel=new MultiShipShuttleLaunchPanel(gc,counterType);
  this.getContentPane().setLayout(new BorderLayout());
  this.getContentPane().add(launchPanel,BorderLayout.CENTER);
  JPanel buttonPanel=new JPanel(new BorderLayout());
  buttonPanel.add(UIUtil.getVerticalOkCancelButtons(this,this),BorderLayout.NORTH);
  this.getContentPane().add(buttonPanel,BorderLayout.EAST);
  this.pack();
  UIUtils.centerDialog(this);
  // Because the dialog is modal, showing it here blocks the constructor until dispose is called.
  this.setVisible(true);
 }
 public boolean wasCancelled() { return wasCancelled; }
 public Map getTargetSelection() {
  return launchPanel.getTargetSelection();
 }
 public void launchExpendables(Map list) {
  launchPanel.launchExpendables(list);
 }
 public void actionPerformed(ActionEvent e) {
  if(e.getActionCommand().equals("OK")) {
   // Failed validation leaves the dialog open for correction; the panel has already shown the
   // error.
   if(launchPanel.validateTargeting()==false) {
    return;
   }
   wasCancelled=false;
   this.dispose();
  } else if(e.getActionCommand().equals("CANCEL")) {
   this.dispose();
  }
 }
}
