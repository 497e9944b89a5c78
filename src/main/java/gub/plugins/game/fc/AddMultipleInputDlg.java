/*
 * Shows a modal dialog that asks for a prefix, a starting number and a count of pieces. The
 * constructor builds the three input rows, shows the dialog and blocks until a button closes it.
 * The caller then reads the values through the getters. Text that does not parse gives 0, and
 * wasCanceled stays true unless OK was pressed.
 */
package gub.plugins.game.fc;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Ask the user for the following info to add multiple pieces. - Starting Number
 * - Number of units - Prefix
 */
public class AddMultipleInputDlg extends JDialog implements ActionListener {
   JTextField prefixField;

   JTextField startingField;

   JTextField numOfUnitsField;

   /**
    * Starts true, so any way of closing other than the OK command counts as a cancel.
    */
   boolean cancelled = true;

   public AddMultipleInputDlg(Frame parent, String title) {
      // The true flag makes the dialog modal, so show() at the end of init blocks this constructor
      // until dispose is called.
      super(parent, title, true);
      init();
   }

   protected void init() {
      JPanel firstLine = new JPanel();

      JPanel center = new JPanel();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(center, BorderLayout.NORTH);
      getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

      /** Stack the input lines vertically. */
      center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
      firstLine.setLayout(new BoxLayout(firstLine, BoxLayout.X_AXIS));

      // First line contains the prefix input
      JLabel nameLabel = new JLabel("Enter Prefix:");
      prefixField = new JTextField(10);

      firstLine.add(nameLabel);
      firstLine.add(prefixField);
      center.add(firstLine);

      center.add(Box.createVerticalGlue());

      JPanel secondLine = new JPanel();
      secondLine.setLayout(new BoxLayout(secondLine, BoxLayout.X_AXIS));
      JLabel startingLabel = new JLabel("Enter Starting Number :");
      startingField = new JTextField(3);

      secondLine.add(startingLabel);
      secondLine.add(startingField);
      center.add(secondLine);

      center.add(Box.createVerticalGlue());

      JPanel thirdLine = new JPanel();
      thirdLine.setLayout(new BoxLayout(thirdLine, BoxLayout.X_AXIS));
      JLabel numUnitsLabel = new JLabel("Enter Number of Pieces:");
      numOfUnitsField = new JTextField(3);

      thirdLine.add(numUnitsLabel);
      thirdLine.add(numOfUnitsField);
      center.add(thirdLine);

      pack();
      UIUtils.centerDialog(this);
      // Because the dialog is modal, this returns only after actionPerformed disposes it, so the
      // fields already hold the user's input when the constructor returns.
      show();
   }

   public void actionPerformed(ActionEvent e) {
      // Any command other than "OK" leaves cancelled true, and every command closes the dialog.
      if (e.getActionCommand().equals("OK")) {
         cancelled = false;
         dispose();
      }
      dispose();
   }

   /**
    * Get the prefix value.
    * 
    * @return Prefix.
    */
   public String getPrefix() {
      return prefixField.getText();
   }

   public int numOfUnits() {
      int retVal = 0;
      try {
         // Integer.valueOf throws on empty, non-numeric, padded or out-of-range text; the catch
         // turns "abc", "" or " 5" into 0.
         retVal = Integer.valueOf(numOfUnitsField.getText());
      } catch (Throwable err) {
         retVal = 0;
      }
      return retVal;
   }

   public int startingNumber() {
      int retVal = 0;
      try {
         // Parses the same way as numOfUnits, so a blank or invalid starting number also becomes
         // 0.
         retVal = Integer.valueOf(startingField.getText());
      } catch (Throwable err) {
         retVal = 0;
      }
      return retVal;
   }

   public boolean wasCanceled() {
      return cancelled;
   }
}
