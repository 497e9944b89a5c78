/*
 * Builds a form from a scenario's entries grouped by side: selectable entries get a ship combo
 * box, and fixed entries show their unit as a label. getResult turns the form back into new
 * entries carrying the chosen ships. Combo boxes are stored per side in entry order, and getResult
 * depends on that order to match them to entries. Ship lists are cached in static fields shared by
 * every panel.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_cadet.data.Scenario;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SFBCadetScenarioPanel extends javax.swing.JPanel {

  /**
   * Static caches filled on first use and shared by all panels and plugin instances.
   */
  static Vector<String> ships = null;
  
  static Vector<String> shipsPlusNone = null;
  
	/**
	 * Per side, the combo boxes for that side's selectable entries, in entry order.
	 */
	Map<String, List<JComboBox>> selectedUnits;
	Map<String, List<Scenario.Entry>> entries;
	SFBCadetPlugin plugin;
 
	private int numberOfImpulses;
  
  private boolean usesEas;

	/** Creates a new instance of SFBCadetScenarioPanel */
	public SFBCadetScenarioPanel(SFBCadetPlugin plugin, Scenario scenario) {
		super();
		this.plugin = plugin;
		selectedUnits = new HashMap<String, List<JComboBox>>();
		numberOfImpulses = scenario.getNumOfImpulses();
    usesEas = scenario.isUsesEa();
		init(scenario);
	}
	
  protected void init(Scenario scenario) {
    entries = scenario.getEntries(plugin.getPluginDir());

    // Each side adds a header row and then a grid with one row of three cells (name, ship or unit,
    // position) per entry.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    Iterator<String> it1 = entries.keySet().iterator();
    while (it1.hasNext()) {
      String side = it1.next();
      List<Scenario.Entry> sideEntries = entries.get(side);
      List<JComboBox> selectedShips = new ArrayList<JComboBox>();
      JPanel sidePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        
      sidePanel.setLayout (new BorderLayout());
      JLabel tempLabel = new JLabel(side + " Side:", JLabel.LEFT);
       
      sidePanel.add(tempLabel, BorderLayout.WEST);
      add(sidePanel);
      selectedUnits.put(side, selectedShips);
        
      JPanel secondPanel = new JPanel();

      JPanel labelPanel = new JPanel();
      int count = 0;
      labelPanel.setLayout(new GridLayout(sideEntries.size(), 3, 0 , 0));
      Iterator<Scenario.Entry> it2 = sideEntries.iterator();
      while (it2.hasNext()) {
        Scenario.Entry se = it2.next();
        JPanel rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        count++;
        tempLabel = new JLabel("Name:", JLabel.RIGHT);
        rowPanel.add(tempLabel);

        tempLabel = new JLabel(se.getUnitName(), JLabel.RIGHT);
        rowPanel.add(tempLabel);
        labelPanel.add(rowPanel);
          
        rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        if (se.isSelectable()) {
          tempLabel = new JLabel("Ship : ", JLabel.RIGHT);
          rowPanel.add(tempLabel);

          JComboBox shipsComboBox;
          // Only the "Your" side must field a ship. Other sides get a list starting with "None",
          // which lets the entry be dropped in getResult.
          if (se.getSide().equals("Your")) {
            shipsComboBox = new JComboBox(getListOfShips(plugin));
          } else {
            shipsComboBox = new JComboBox(getListOfShipsPlusNone(plugin));
          }
          shipsComboBox.setToolTipText("Ship #" + count + " for " + se.getSide() + " Side");
          rowPanel.add(shipsComboBox);
          // Preselects the scenario's default kind. For a non-editable combo box, a kind missing
          // from the list leaves the first item selected.
          shipsComboBox.setSelectedItem(se.getKind());
          selectedShips.add(shipsComboBox);
            
        } else {
          tempLabel = new JLabel("Unit : ", JLabel.RIGHT);
          rowPanel.add(tempLabel);

          tempLabel = new JLabel(se.getKind(), JLabel.RIGHT);
          rowPanel.add(tempLabel);
        }
        labelPanel.add(rowPanel);
          
        rowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempLabel = new JLabel("Position:", JLabel.RIGHT);
        rowPanel.add(tempLabel);
        tempLabel = new JLabel(se.getPosition(), JLabel.RIGHT);
        rowPanel.add(tempLabel);
        labelPanel.add(rowPanel);
        
      }
      
      secondPanel.setLayout(new BorderLayout());
      secondPanel.add(labelPanel, BorderLayout.WEST);
      
      add(secondPanel);
    }

    add(Box.createVerticalGlue());
    
  }

	/**
	 * Walks each side's entries in the same order init did. count indexes the side's combo boxes
	 * and advances only on selectable entries. With entries [A selectable, B fixed, C selectable],
	 * A reads box 0, B keeps its kind, and C reads box 1. If box 1 shows "None", C is left out.
	 * Every new entry is created with the final flag true.
	 */
	public Map<String, List<Scenario.Entry>> getResult() {
		Map<String, List<Scenario.Entry>> entries2 = new HashMap<String, List<Scenario.Entry>>();
		Iterator<String> it1 = entries.keySet().iterator();
		while (it1.hasNext()) {
			String side = it1.next();
			List<Scenario.Entry> sideEntries = entries.get(side);
			List<JComboBox> selectedShips = selectedUnits.get(side);
			List<Scenario.Entry> newEntries = new ArrayList<Scenario.Entry>();
			int count = 0;
			
      List<JComboBox> selectedShipList = selectedUnits.get(side);
			
      entries2.put(side, newEntries);
      
			Iterator it2 = sideEntries.iterator();
			while (it2.hasNext()) {
				Scenario.Entry se = (Scenario.Entry) it2.next();
				Scenario.Entry newEntry;
				if (se.isSelectable()) {
					if ("None".equals(selectedShipList.get(count).getSelectedItem())) {
					  count++;
					  continue;
					}
					newEntry = new Scenario.Entry(se.getUnitName(), (String) (selectedShipList.get(count++).getSelectedItem()),
							se.getPosition(), se.getStartingSpeed(), se.getSide(), true);
				} else {
					newEntry = new Scenario.Entry(se.getUnitName(), se.getKind(), se.getPosition(), se.getStartingSpeed(), se.getSide(), true);
				} 
				newEntries.add(newEntry);
			}
		}
		return entries2;
	}

   /**
    * Cached after the first call, with "None" first and then the ship list.
    */
   static Vector<String> getListOfShipsPlusNone(SFBCadetPlugin plugin) {
     if (shipsPlusNone != null) {
       return shipsPlusNone;
     }
    shipsPlusNone = new Vector<String>();
    shipsPlusNone.add("None");
    shipsPlusNone.addAll(getListOfShips(plugin));
    return shipsPlusNone;  
   }
  /** Get a list of ship piece names
   *  @return a Vector of String objects, where each object is a ship name
   */
  static Vector<String> getListOfShips(SFBCadetPlugin plugin) {
    // The ship list is cached on the first call, so that call's demo mode decides the list for all
    // later calls. In demo mode only pieces whose first breakdown is Fed, Federation or Klingon
    // are kept. In all modes only pieces of the cadet ship class are listed.
    boolean demoMode = plugin.isDemoMode();
    GamePlugin.GamePieceDefinition[] shipNameList = plugin.getGamePieceDefs();
    
    if (ships != null) {
      return ships;
    }
    ships = new Vector<String>();
    for(int i=0;i<shipNameList.length;i++){
      if (!demoMode || (demoMode && 
          (shipNameList[i].getFirstBreakdown().equals("Fed") ||
           shipNameList[i].getFirstBreakdown().equals("Federation") ||
           shipNameList[i].getFirstBreakdown().equals("Klingon") ))) {
        if (shipNameList[i].getClassName().equals("gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece")) {
          ships.add(shipNameList[i].getPieceName());
        }
      }
    }
    return ships;
  }

  public int getNumberOfImpulses() {
    return numberOfImpulses;
  }
  
	public boolean usesEas() {
		return usesEas;
	}

}
