/*
 * All expendables of one ship in a tabbed view: general expendables, crew and shuttle bays; the
 * seeking weapon racks and launchers; and the drone and plasma storage.
 */
package gub.plugins.game.sfb.expendable;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ExpendablePanel extends JPanel {
  GamePieceAttributes attribs;
  SFBPlugin plugin;
  JTabbedPane tabs;

  public ExpendablePanel(GamePieceAttributes attribs, SFBPlugin plugin) {
    this.attribs = attribs;
    this.plugin = plugin;
    init();
  }

  protected void init() {
    tabs = new JTabbedPane();
    tabs.addTab("General", new GeneralExpendPanel(attribs, plugin));
    tabs.addTab("Seeking Weapons", new SeekingWeaponExpendPanel(attribs));
    tabs.addTab("Storage", new StoragePanel(attribs));
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
  }
}
