/*
 * Modal dialog for editing a list of range ring values, laid out from a form resource whose
 * components are looked up by name. Its list model starts as a copy of the given list. Add parses
 * typed text as an Integer, and Remove deletes the selected rows. Button events go to
 * DlgUtils.invokeHandler, and the public onbtn methods, named after the buttons, hold each
 * button's action. After the dialog closes, callers check wasCancelled and read getRangeRingList.
 */
package gub.gp;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.foam.FoamLoader;

public class DlgManageRangeList extends JDialog implements ActionListener {
  private JButton btnOk;
  private JButton btnCancel;
  private JButton btnAdd;
  private JButton btnRemove;
  private JList rangeList;
  /**
   * Starts true, so closing the window or pressing Cancel counts as cancelled. Only onbtnOk clears
   * it.
   */
  private boolean wasCancelled = true;

  public DlgManageRangeList  (Frame frame, List rangeRings) {
    super (frame, "Manage Range Rings", true);
    JPanel panel = FoamLoader.loadResource("forms/base/ManageRangeList.gui_xml");
    setContentPane(panel);
    btnOk = (JButton)DialogResource.getComponentByName(panel, "btnOk");
    btnCancel = (JButton)DialogResource.getComponentByName(panel, "btnCancel");
    btnAdd = (JButton)DialogResource.getComponentByName(panel, "btnAdd");
    btnRemove = (JButton)DialogResource.getComponentByName(panel, "btnRemove");
    rangeList = (JList)DialogResource.getComponentByName(panel, "rangeList");

    btnOk.addActionListener(this);
    btnCancel.addActionListener(this);
    btnAdd.addActionListener(this);
    btnRemove.addActionListener(this);

    rangeList.setModel(new DefaultListModel());
    // Copies the elements into the dialog's own model, so edits leave the caller's list unchanged.
    for (int i = 0; i < rangeRings.size(); i++) {
      ((DefaultListModel)rangeList.getModel()).addElement(rangeRings.get(i));
    }

    pack();

    setLocationRelativeTo(frame);
    getRootPane().setDefaultButton(btnOk);
    DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

  }

  public void actionPerformed(ActionEvent e) {
    DlgUtils.invokeHandler(this, e);
  }

  public boolean wasCancelled () {
    return this.wasCancelled;
  }

  public void onbtnOk () {
    wasCancelled = false;
    dispose();
  }

  public void onbtnCancel () {
    dispose();
  }

  public void onbtnAdd () {
    String range = JOptionPane.showInputDialog(rangeList, "Enter Range:");

    if (range == null) {
      return;
    }
    Integer rangeRing = null;

    try {
      // Input that is not a number, such as "ten", makes valueOf throw. Nothing is added and the
      // stack trace is printed.
      rangeRing = Integer.valueOf(range);
      ((DefaultListModel)rangeList.getModel()).addElement(rangeRing);
    } catch (Throwable t) {
      t.printStackTrace();
    }

  }

  public void onbtnRemove () {
    int[] selection = rangeList.getSelectedIndices();
    if (selection == null) {
      return;
    }

    // Removes from the highest index down, so earlier removals do not shift rows still to go. For
    // selected rows 1 and 3, row 3 goes first.
    for (int i = selection.length -1; i >= 0; i--) {
      ((DefaultListModel)rangeList.getModel()).removeElementAt(selection[i]);
    }

  }

  /**
   * Builds a new list of the model's current items in display order. Entries added through Add are
   * Integers.
   */
  public List getRangeRingList() {
     List list = new ArrayList();
     for (int i = 0; i < rangeList.getModel().getSize(); i++) {
       list.add(rangeList.getModel().getElementAt(i));
     }

     return list;
  }

}
