/*
 * Builds a white panel with a FighterSSD's UI component in the centre and, when any expendables
 * are given, an editable table below it inside a scroll pane. Drone racks, plasma racks and plasma
 * launchers are merged into one list and sorted with ExpendableBox's comparator before the table
 * is built.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.util.SortUtil;

/**
 * This class serves as the primary JPanel-based UI from which fighter load configurations are manipulated. The
 * primary elements include the display for the fighter's SSD, and expendable loads.
 *
 * <!-- Supported HTML -->
 * <!-- Keywords: Fighter, Load, JPanel, UI -->
 */
public class FighterLoadPanel extends JPanel
{
  /**
   * These hold the caller's Vectors by reference; init reads them but never modifies them.
   */
  Vector droneRacks;
  Vector plasmaRacks;
  Vector plasmaLaunchers;
  
/**
 * Constructor accepts the SSD, and expendable vector references
 */
  public FighterLoadPanel(SFBPlugin sfbPlugin, String selectedProductLine, boolean viewMode, FighterSSD ssd, Vector droneRacks, Vector plasmaRacks, Vector launchers)
  {
    super(new BorderLayout());

    this.droneRacks = droneRacks;
    this.plasmaRacks = plasmaRacks;
    this.plasmaLaunchers = launchers;
    // The fields must be assigned before this call, because init reads them.
    init(sfbPlugin, selectedProductLine, viewMode, ssd);
  }

/**
 * Initializes the UI
 */
  protected void init(SFBPlugin sfbPlugin, String selectedProductLine, boolean viewMode, FighterSSD ssd)
  {
    // createUI receives the inverse of viewMode, and its result is cast on the assumption that it
    // is a FighterSSDComponent.
    FighterSSDComponent ssdComp = (FighterSSDComponent)ssd.createUI(sfbPlugin.getPluginId(), selectedProductLine, !viewMode);
    
    if (ssdComp == null)
    {
      // When there is no component the panel stays empty, with no table and the default
      // background.
      return;
    }
    
    // Merging into a new Vector means the sort reorders only this list, not the caller's Vectors.
    Vector expendables = new Vector();
    
    if (droneRacks != null)
    {
      expendables.addAll(droneRacks);
    }

    if (plasmaRacks != null)
    {
      expendables.addAll(plasmaRacks);
    }

    if (plasmaLaunchers != null)
    {
      expendables.addAll(plasmaLaunchers);
    }
    
    SortUtil.bubbleSort(expendables, ExpendableBox.getComparator());

    ExpendableTable table = null;
    
    // With all three sources null or empty, only the SSD component is shown.
    if (expendables.size() > 0)
    {
      table = new ExpendableTable(sfbPlugin, expendables);
      table.setEditable(true);
    }
    
    add(ssdComp, BorderLayout.CENTER);
    
    if (table != null)
    {
      add(new JScrollPane(table), BorderLayout.SOUTH);
      // The viewport takes the table's full preferred size, so every row shows without scrolling.
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
      table.setMinimumSize(table.getPreferredSize());
    }  
    
    setBackground(Color.white);
  }
}
