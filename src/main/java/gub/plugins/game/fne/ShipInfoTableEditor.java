/*
 * A small standalone window loads the master ship chart. It shows one combo box of races and a
 * second combo box that lists the ship designators for the selected race.
 */
package gub.plugins.game.fne;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ShipInfoTableEditor {
  protected JFrame frame;
  protected JComboBox raceBox;
  protected JComboBox shipBox;

  /**
   * user can specify the path.  It must point to a
   * file with the format read by loadMasterShipChart().
   */ 
  public static void main(String[] argv) {
    // The first argument, if given, replaces the default chart path. The path is split into file
    // name and parent directory for loadMasterShipChart. Any failure is rethrown unchecked.
    try {
      String path = "D:/sfuol/res/data/fne/sit.chart";
      if (argv.length>0) path = argv[0];
      File f = new File(path);
      // The chart must load before createComponents, because the combo boxes read races and
      // entries from the shared ShipInfoTable.
      ShipInfoTable.loadMasterShipChart(f.getName(), f.getParent(), false);

      JFrame frame = new JFrame("Ship Info Table Editor");
      ShipInfoTableEditor ed = new ShipInfoTableEditor(frame);
      Container contentPane = frame.getContentPane();
      contentPane.add(ed.createComponents());
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing the window ends the whole JVM.
          System.exit(0);
        }
      });
      frame.setSize(800, 600);
      frame.setVisible(true);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  JPanel createComponents() {
    JPanel ret = new JPanel(new BorderLayout());
    ret.add(createButtonPanel(), BorderLayout.PAGE_START);
    return ret;
  }
  JPanel createButtonPanel() {
    JPanel ret = new JPanel(new FlowLayout());
    raceBox = new JComboBox(ShipInfoTable.getShipInfoTable().getRaces());
    raceBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        JComboBox box = (JComboBox)ev.getSource();
        String race = (String) box.getSelectedItem();
        setShipComboBox(race);
      }
    });
    ret.add(raceBox);
    // shipBox is created before the selection below, because that selection fires the race
    // listener, which fills shipBox.
    shipBox = new JComboBox();
    ret.add(shipBox);
    // Selecting the first race fires the listener, so the ship box starts out filled rather than
    // empty.
    raceBox.setSelectedIndex(0);
    return ret;
  }
  /**
   * Clears the ship box and refills it with the designators of every entry for the race, then
   * selects the first one.
   */
  void setShipComboBox(String race) {
    shipBox.removeAllItems();
    Vector entries = ShipInfoTable.getShipInfoTable().getEntriesForRace(race);
    for (int i=0; i < entries.size(); ++i) {
      ShipInfoTable.Entry entry = (ShipInfoTable.Entry)entries.get(i); 
      shipBox.addItem(entry.designator);
    }
    shipBox.setSelectedIndex(0);
  }
  public ShipInfoTableEditor(JFrame frame) {
    this.frame = frame;
  }
}
