/*
 * Non-modal dialog listing a map overlay's legend entries in a table, with Add and Remove buttons.
 * Add opens the modal AddLegendEntry form and, unless it was cancelled, hands its description,
 * color and image index to the table model. Remove asks for confirmation and then drops the
 * selected row. The window is sized and placed from stored user properties, with half its packed
 * size as the fallback size. saveLocation writes the position and size back under the same keys.
 */
package gub.tools;

import gub.GUB;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.map.LegendEntryTable;
import pd.pfranz.map.LegendEntryTableModel;
import pd.pfranz.map.MapOverlay;

public class MapOverlayToolLegend extends JDialog implements ActionListener {
  static final String ACTION_ADD="ACTION_ADD", ACTION_REMOVE="ACTION_REMOVE";

  LegendEntryTable table;
  MapOverlay overlay;

  public MapOverlayToolLegend(Frame owner, String title, MapOverlay overlay) {
    super(owner, title, false);
    this.overlay = overlay;
    init();
  }

  protected void init() {
    JScrollPane pane;
    JPanel south;
    JButton btn;
    Dimension size;

    getContentPane().setLayout(new BorderLayout());
    table = new LegendEntryTable(new LegendEntryTableModel(overlay));
    pane = new JScrollPane(table);
    getContentPane().add(pane, BorderLayout.CENTER);

    south = new JPanel();
    // The title-bar close does nothing in this class.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    south.setLayout(new BoxLayout(south, BoxLayout.X_AXIS));
    btn = new JButton("Add");
    btn.setMnemonic('A');
    btn.setActionCommand(ACTION_ADD);
    btn.addActionListener(this);
    south.add(Box.createHorizontalGlue());
    south.add(btn);
    btn = new JButton("Remove");
    btn.setMnemonic('R');
    btn.setActionCommand(ACTION_REMOVE);
    btn.addActionListener(this);
    south.add(Box.createHorizontalGlue());
    south.add(btn);
    south.add(Box.createHorizontalGlue());

    getContentPane().add(south, BorderLayout.SOUTH);

    pack();
    size = getSize();
    // Halves the packed size, so 400x300 becomes 200x150 and the table scrolls within it.
    setSize(size.width/2, size.height/2);

    size = getSize();
    // The current location is the fallback when no position was stored.
    int x = GUB.getUserInfoPropInt("MapOverlayToolLegendWindowX", getLocation().x);
    int y = GUB.getUserInfoPropInt("MapOverlayToolLegendWindowY", getLocation().y);
    int w = GUB.getUserInfoPropInt("MapOverlayToolLegendWindowWidth", size.width);
    int h = GUB.getUserInfoPropInt("MapOverlayToolLegendWindowHeight", size.height);

    setSize(w,h);
    setLocation(x,y);
    show();
  }

  public void saveLocation() {
    Dimension size = getSize();
    GUB.setUserInfoProp("MapOverlayToolLegendWindowX", getLocation().x);
    GUB.setUserInfoProp("MapOverlayToolLegendWindowY", getLocation().y);
    GUB.setUserInfoProp("MapOverlayToolLegendWindowWidth", size.width);
    GUB.setUserInfoProp("MapOverlayToolLegendWindowHeight", size.height);
  }

  public void setMapOverlay(MapOverlay overlay) {
    this.overlay = overlay;
    // Both the field and the table switch, so the next Add lists the new overlay's images.
    table.setMapOverlay(overlay);
  }

  public void actionPerformed(ActionEvent evt) {
    AddLegendEntry dlg;

    if(evt.getActionCommand().equals(ACTION_ADD)) {
      // The modal dialog's constructor returns only after the dialog closes, so its values are
      // ready on the next line.
      dlg = new AddLegendEntry(Util.getFirstFrame(this), "Add Entry", overlay);
      if(!dlg.wasCancelled()) {
        ((LegendEntryTableModel) table.getModel()).addLegendEntry(
          dlg.getDescription(), dlg.getColor(), dlg.getImageIndex());
      }
    } else if(evt.getActionCommand().equals(ACTION_REMOVE)) {
      // Returns quietly when no row is selected; the selection is read again after the user
      // confirms.
      if(table.getSelectedRow() < 0) return;  // nothing selected
      int opt = JOptionPane.showConfirmDialog(table,
        "Are you sure you want to delete the selected entry?",
        "Entry Removal Confirmation", JOptionPane.YES_NO_OPTION);
      if(opt == JOptionPane.YES_OPTION) {
        ((LegendEntryTableModel) table.getModel()).removeLegendEntry(
          table.getSelectedRow());
      }
    }
  }

}
