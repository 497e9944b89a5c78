/*
 * Base for dialogs that show a table model in a scrolling table with a centred button row beneath
 * it. Subclasses call init with their model after construction. init builds the layout and then
 * calls addButtons, which subclasses may override to add more buttons. The default button sends
 * ACTION_CLOSE, and actionPerformed disposes the dialog on that command.
 */
package gub.gp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class AttributeDlg extends JDialog implements ActionListener {
  public static String ACTION_CLOSE = "ACTION_CLOSE";
  protected JTable table;

  public AttributeDlg (Frame parent, String title, boolean modal) {
    super (parent, title, modal);
  }

  protected void init(final TableModel model) {
    JPanel tablePanel = new JPanel ();
    tablePanel.setLayout (new BorderLayout ());
    table = new JTable (model);
    tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add (tablePanel, BorderLayout.CENTER);

    JPanel buttonBox = new JPanel ();
    buttonBox.setLayout(new FlowLayout(FlowLayout.CENTER));

    // Runs after the JTable exists, so the viewport opens at the table's full preferred size
    // instead of the default viewport size.
    table.setPreferredScrollableViewportSize(
          table.getPreferredSize());

    addButtons (buttonBox);
    getContentPane().add (buttonBox, BorderLayout.SOUTH);
  }

  protected void addButtons (JPanel buttonBox) {
    JButton button;
    button = new JButton ("Cancel");
    button.setDefaultCapable(true);
    button.addActionListener(this);
    button.setActionCommand(ACTION_CLOSE);
    buttonBox.add(button);
  }

  public JTable getTable () {
    return table;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(ACTION_CLOSE)) {
      dispose ();
    }
  }
}
