/*
 * Window that tallies die results from an internal and an external roller, one table each, with a
 * final totals row showing the mean roll. A repeating one-second timer tells both table models to
 * refresh, and Reset clears the counts through Util. Both actions share one listener and are told
 * apart by event source. Closing saves the window bounds before disposing, and the bounds are
 * restored on open.
 */
package gub.tools;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

public class D6Monitor extends JFrame implements ActionListener, WindowListener {
  Timer timer;

  /**
   * Each model keeps the array it was given at construction, with index 0 holding the count for
   * face 1.
   */
  DiceTableModel internalDiceModel, externalDiceModel;

  public D6Monitor() {
    super("Dice Monitor");
    init();
  }

  protected void init() {
    JPanel main,south;
    JTable table;
    JLabel label;
    JButton btn;

    main = new JPanel();
    main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

    label = new JLabel("Internal Die Roller:", SwingConstants.LEFT);
    main.add(label);
    internalDiceModel = new DiceTableModel(Util.getInternalDieRolls());
    table = new JTable(internalDiceModel);
    main.add(new JScrollPane(table));
    table.setPreferredScrollableViewportSize(table.getPreferredSize());
    label.setLabelFor(table);

    label = new JLabel("External Die Roller:", SwingConstants.LEFT);
    main.add(label);
    externalDiceModel = new DiceTableModel(Util.getExternalDieRolls());
    table = new JTable(externalDiceModel);
    main.add(new JScrollPane(table));
    table.setPreferredScrollableViewportSize(table.getPreferredSize());
    label.setLabelFor(table);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(main, BorderLayout.CENTER);

    south = new JPanel(new FlowLayout(FlowLayout.CENTER));
    btn = new JButton("Reset");
    btn.setActionCommand("Reset");
    btn.addActionListener(this);
    // refreshes both tables every second
    timer = new Timer(1000,this);
    timer.setRepeats(true);
    timer.start();
    south.add(btn);

    getContentPane().add(south, BorderLayout.SOUTH);
    pack();
    Util.restoreWindowBounds(this,"D6MonitorWindow");
    show();
    addWindowListener(this);
    // The title-bar close does nothing by itself, so windowClosing is the only path that saves the
    // bounds and disposes.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  public void actionPerformed(ActionEvent evt) {
    // Timer ticks only redraw the tables; any other event comes from the Reset button.
    if(evt.getSource() == timer) {
      internalDiceModel.fireTableDataChanged();
      externalDiceModel.fireTableDataChanged();
    } else {
      Util.resetDieRolls();
    }
  }

  public void windowOpened(WindowEvent evt) { }
  public void windowClosing(WindowEvent evt) {
    Util.saveWindowBounds(this,"D6MonitorWindow");
    timer.stop();
    dispose();
  }
  public void windowClosed(WindowEvent evt) { }
  public void windowIconified(WindowEvent evt) { }
  public void windowDeiconified(WindowEvent evt) { }
  public void windowActivated(WindowEvent evt) { }
  public void windowDeactivated(WindowEvent evt) { }

  class DiceTableModel extends AbstractTableModel {
    int[] dieRolls;

    public DiceTableModel(int[] dieRolls) {
      this.dieRolls = dieRolls;
    }

    /**
     * One row per face plus a final totals row; a null array gives an empty table.
     */
    public int getRowCount() { if(dieRolls == null) return 0; return dieRolls.length+1; }
    public int getColumnCount() { return 2; }
    public String getColumnName(int col) { if(col == 0) return "#"; else return "# of Rolls"; }
    public Object getValueAt(int row, int col) {
      if(row == dieRolls.length) {
        if(col == 0) return "Total (Avg Roll)"; // totals row
        int total=0, numRolls=0;
        // Sums face times count for the total of pips, and count alone for the number of rolls.
        // With counts {2,0,1,0,0,1} that is 11 pips over 4 rolls, shown as "4 (2.75)".
        for(int i = 0; i < dieRolls.length; i++) { total += (i+1)*dieRolls[i]; numRolls += dieRolls[i];  }
        // With no rolls the average is shown as NaN instead of being computed.
        if(numRolls == 0) return numRolls+" (NaN)"; // totals row
        return numRolls+" ("+((double)total)/(numRolls)+")"; // totals row
      }
      // Faces are numbered from 1, so row 0 is face 1.
      if(col == 0) return ""+(row+1); // just first col but not totals row
      return ""+dieRolls[row]; // second col but not totals row
    }
  }
  public static void startTool() {
    new D6Monitor();
  }

}
