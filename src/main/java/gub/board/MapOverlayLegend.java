/*
 * Non-modal dialog listing a map overlay's legend entries in a scrolling table. It shows itself
 * from the constructor and only hides when closed, so the same instance can be pointed at another
 * overlay through setMapOverlay.
 */
package gub.board;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import pd.pfranz.map.LegendEntryTable;
import pd.pfranz.map.LegendEntryTableModel;
import pd.pfranz.map.MapOverlay;

public class MapOverlayLegend extends JDialog
{
  LegendEntryTable table;
  MapOverlay overlay;
  
  public MapOverlayLegend(Frame parent, String title, MapOverlay overlay)
  {
    super(parent, title, false);
    this.overlay = overlay;
    init();
  }
  
  protected void init()
  {
    getContentPane().setLayout(new BorderLayout());
    table = new LegendEntryTable(new LegendEntryTableModel(overlay));
    getContentPane().add(new JScrollPane(table), "Center");
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    pack();
    Dimension size = getSize();
    // Opens at half its packed size; for example, 400x300 becomes 200x150.
    setSize(size.width/2, size.height/2);
    show();
  } // init()
  
  public void setMapOverlay(MapOverlay overlay)
  {
    this.overlay = overlay;
    table.setMapOverlay(overlay);
  } // setMapOverlay(MapOverlay)
} // class MapOverlayLegend
