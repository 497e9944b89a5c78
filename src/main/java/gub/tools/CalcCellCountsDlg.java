/*
 * Modal dialog that shows per-color cell usage of a map overlay in a table, with each row as tall
 * as the graphic size passed in. The constructor builds, centers and shows it, and returns only
 * once Close disposes it.
 */
package gub.tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.UsageSummaryByColorTableModel;
import pd.pfranz.map.UsageSummaryTable;
import pd.pfranz.map.UsageSummaryTableModel;
import pd.sgbeal.ui.UIUtils;

public class CalcCellCountsDlg extends JDialog implements ActionListener {
  public CalcCellCountsDlg(JFrame parent, MapOverlay overlay, int graphicSize) {
    super(parent, "Calculate Cell Counts", true);
    init(overlay, graphicSize);
  }

  protected void init(MapOverlay overlay, int graphicSize) {
    UsageSummaryTableModel model;
    JTable table;
    JPanel buttons;
    JButton btn;

    getContentPane().setLayout(new BorderLayout());

    model = new UsageSummaryByColorTableModel(overlay);
    model.setGraphicSize(graphicSize);

    table = new UsageSummaryTable(model);
    // Row height matches the graphic size given to the model, so each drawn graphic fits its row.
    table.setRowHeight(graphicSize);

    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    // Set after the model is filled, so the viewport first shows the whole table.
    table.setPreferredScrollableViewportSize(table.getPreferredSize());

    buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
    btn = new JButton("Close");
    btn.setMnemonic('C');
    btn.addActionListener(this);
    buttons.add(btn);

    getContentPane().add(buttons, BorderLayout.SOUTH);

    pack();
    UIUtils.centerDialog(this);
    show();
  }

  public void actionPerformed(ActionEvent evt) {
    // Close is the only registered source, so every event simply closes the dialog.
    dispose();
  }
}
