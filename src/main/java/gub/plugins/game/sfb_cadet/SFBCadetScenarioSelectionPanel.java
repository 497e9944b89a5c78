/*
 * Lets the player pick a named scenario before play starts, then places that scenario's pieces on
 * the board. The combo box lists the sorted keys of Scenario.getList() behind a leading "None".
 * Each selection swaps a fresh panel into scenarioContainer: an empty JPanel for "None", or an
 * SFBCadetScenarioPanel built from the chosen Scenario. Pressing Start copies the impulse count
 * and EAS flag from that panel to the plugin and adds every entry's piece. shutDown then marks the
 * plugin initialized, sets up the floating windows and removes this tab from the main tabs.
 */
package gub.plugins.game.sfb_cadet;

import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb_cadet.data.Scenario;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import pd.pfranz.map.IllegalLocationException;

/**
 * This is a class that is a separate panel used by the SFB Cadet Plugin
 * for selecting a scenario.
 */
public class SFBCadetScenarioSelectionPanel extends JPanel
  implements ActionListener, ItemListener {

  /**
   * Tab title that exitPrompt searches for when removing this panel's tab; it is not final, so
   * changing it at runtime changes which tab is removed.
   */
  public static String SELECT_SCENARIO_TITLE = "Select Scenario";
  public static final String ACTION_START_GAME = "Start Game";
  
  /**
   * Holds "None" at index 0 followed by the scenario names in sorted order.
   */
  JComboBox scenariosBox;
  /**
   * The panel currently shown in scenarioContainer; it is an SFBCadetScenarioPanel only while a
   * real scenario is selected, which actionPerformed checks before reading from it.
   */
  JPanel scenarioPanel;
  /**
   * Fixed holder whose only child is scenarioPanel, so switching scenarios replaces one child
   * without rebuilding the outer layout.
   */
  JPanel scenarioContainer;

  SFBCadetPlugin plugin;

  /**
   * The constructor for the scenario selection panel
   * @param _plugin the controlling Cadet Plugin for the game
   */
  public SFBCadetScenarioSelectionPanel(SFBCadetPlugin _plugin) {
    super();
    plugin = _plugin;
    init();
  }

  /**
   * This method is used to setup the panel in the tab.
   */
  protected void init() {

    Map list = Scenario.getList();
    Vector vector = new Vector();
    vector.addAll(list.keySet());
    // Sorting happens before "None" is inserted, so "None" stays first wherever it would sort.
    Collections.sort(vector);
    vector.insertElementAt("None", 0);
    scenariosBox = new JComboBox(vector);
    scenariosBox.addItemListener(this);

    // Build GUI
    JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JLabel label = new JLabel("Scenario : ", SwingConstants.TRAILING);
    label.setDisplayedMnemonic('S');
    label.setLabelFor(scenariosBox);
    selectPanel.add(label);
    selectPanel.add(scenariosBox);
    JButton startButton = new JButton("Start");
    startButton.setActionCommand(ACTION_START_GAME);
    startButton.addActionListener(this);
    selectPanel.add(startButton);
    // Vertical box: selector row on top, scenario details below, and glue taking up any remaining
    // height.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(selectPanel);
    scenarioContainer = new JPanel();
    add(scenarioContainer);
    add(Box.createVerticalGlue());
    // Starts as an empty panel to match the initial "None" selection, so itemStateChanged always
    // has a child to remove.
    scenarioPanel = new JPanel();
    scenarioContainer.add(scenarioPanel);
  }

  /**
   * Called from the selection of a starting scenario
   */
  public void shutDown() {
    plugin.markInitialized();
    ((SFBCadetGamePanel) plugin.getGamePanel()).setupFloatingWindows ();
    exitPrompt();
  }

  /**
   * Re-enables the main tabs and removes the scenario selection tab.
   */
  protected void exitPrompt() {
    JTabbedPane gamePanelTabs = plugin.getGamePanel().getTabsMain();
    // The last tab keeps its current enabled state; only the tabs before it are enabled.
    for (int i = 0; i < gamePanelTabs.getTabCount() - 1; i++) {
      gamePanelTabs.setEnabledAt(i, true);
    }
    for (int i = 0; i < gamePanelTabs.getTabCount(); i++) {
      if (SELECT_SCENARIO_TITLE.equals(gamePanelTabs.getTitleAt(i))) {
        gamePanelTabs.removeTabAt(i);
        // Stops at the first match because removing a tab shifts the indices of the later tabs.
        break;
      }
    }
    gamePanelTabs.setSelectedIndex(0);
    plugin.markInitialized ();
  }

  /**
   * This method will be responsible for adding the various pieces of
   * the scenario into the map.
   */
  void addScenarioPieces() {
    // The result maps each group name to a list of Scenario.Entry; an entry whose kind has no
    // piece definition is skipped without notice.
    Map map = ((SFBCadetScenarioPanel) scenarioPanel).getResult();
    Iterator iter = map.keySet().iterator();
    while (iter.hasNext()) {
      String group = (String)iter.next();
      List toAdd = (List)map.get(group);
      Iterator iter2 = toAdd.iterator();
      while (iter2.hasNext()) {
        Scenario.Entry entry = (Scenario.Entry)iter2.next();
        GamePlugin.GamePieceDefinition def = plugin.getGamePieceDef(entry.getKind());
        if (def != null) {
            // Create the piece; ships get their drone rack loads set up.
          GamePiece ship = def.createGamePiece();
          if (ship instanceof SFBCadetShipGamePiece)
            ((SFBCadetShipGamePiece) ship).setupDroneRackLoads ();
          // Give the ship/gp a name.
          try {
            // The casts below require every created piece to be both a FacingGamePiece and an
            // SFBMovingGamePiece.
            ship.setLabel(entry.getUnitName());
            ((FacingGamePiece) ship).setFullLocationString(plugin.getGameBoard().getMap(), entry.getPosition(), false);
            ((SFBMovingGamePiece) ship).setCurrentSpeed(entry.getStartingSpeed());
            plugin.getGameController().addPieceToBoard(ship);
          }
          catch (IllegalLocationException ex) {
            // A rejected position string lands here: the stack trace is printed, this piece is not
            // added, and the remaining entries are still processed.
            ex.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * This method calls the appropriate method on the game board for the
   * initial deployment of the ships to the map.
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand ().equals (ACTION_START_GAME)) {
      // With "None" selected the panel is a plain JPanel, so no settings are copied and no pieces
      // are added, but shutDown still runs.
      if (scenarioPanel instanceof SFBCadetScenarioPanel) {
        plugin.setNumberOfImpulses(((SFBCadetScenarioPanel) scenarioPanel).getNumberOfImpulses());
        plugin.setUsesEas(((SFBCadetScenarioPanel) scenarioPanel).usesEas());
        addScenarioPieces();
      }
      shutDown();
    }
  }

  /**
   * This handles when the selection of the scenario has been made and what to do when it occurs
   * @param e ItemEvent
   */
  public void itemStateChanged(ItemEvent e) {
    Map list = Scenario.getList();
    String scenario = (String)scenariosBox.getSelectedItem();

    // Deselection events also arrive; only the SELECTED one swaps the panel, so each change
    // rebuilds it once.
    if (e.getStateChange() != ItemEvent.SELECTED) return;

    JPanel newPanel;
    if (scenario.equals("None")) {
      newPanel = new JPanel();
    }
    else {
      // A new panel is built on every selection, so switching away and back discards whatever was
      // set in the earlier one.
      newPanel = new SFBCadetScenarioPanel(plugin, (Scenario)list.get(scenario));
    }
    scenarioContainer.remove(scenarioPanel);
    scenarioContainer.add(newPanel);
    scenarioPanel = newPanel;
    // The swapped child needs a fresh layout and paint, so both are asked for at once.
    revalidate();
    repaint();
  }
}
