/*
 * Lets a player choose a ship, name it and pick one of two starting hexes, then hands the created
 * piece to the plugin; the player can instead load or restore a saved game. When not working
 * offline, Start Game stays disabled while a one-second timer requests the user list.
 * InitGameRunnable enables the button once two or more users are present and, on its first run
 * only, moves this player to the second hex if exactly two are present. Choosing a hex by hand is
 * announced in chat; ignoreSelection keeps the automatic move silent. exitPrompt re-enables the
 * tabs, removes this tab, stops the timer and marks the board initialized.
 */
package gub.plugins.game.sfb_cadet;

import gub.ChatPanel;
import gub.GUB;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import pd.pfranz.map.BoardLocation;

/**
 * This is a class that is a separate panel used by the SFB Plugin
 * for starting a single ship game.
 */
public class SFBCadetShipSelectionPanel extends JPanel
  implements ActionListener, ItemListener {

  public static String ACTION_START_GAME="ACTION_START_GAME";
  public static String ACTION_LOAD_GAME="ACTION_LOAD_GAME";
  public static String ACTION_RESTORE_GAME="ACTION_RESTORE_GAME";
  
  /**
   * Tab title that exitPrompt searches for when removing this tab.
   */
  public static String SELECT_SHIP_TITLE = "Select Ship";
  /**
   * Ship name that gets a mount value of 22 instead of -1 when option mounts are set in
   * actionPerformed.
   */
  public static String WYN_AUX_BOX = "Wyn TAxBC";

  /**
   * Piece names collected by getListOfShips; this vector backs the ship combo box.
   */
  Vector ships = new Vector();
  JComboBox shipSelection;
  protected JComboBox position;
  JTextField name;
  // Ship plugin.
  protected SFBCadetPlugin plugin;
  /**
   * Shows the options for the chosen ship and builds the option string appended to the selection
   * message.
   */
  OptionSelectionPanel option;
  JPanel panel;
  JButton startGame;
  /**
   * Created only when online; set back to null once the game starts or the tab is left, so every
   * use checks for null.
   */
  Timer startGameTimer;
  /**
   * True only while InitGameRunnable changes the position box, telling the position listener to
   * skip its chat message.
   */
  boolean ignoreSelection;

  /**
   * Constructor.
   * @param _plugin Starfleet Battles Plugin
   */
  public SFBCadetShipSelectionPanel (SFBCadetPlugin _plugin) {
    super();
    plugin = _plugin;
    // Registers this panel with the plugin before init builds the widgets.
    _plugin.setSelectionPanel(this);
    init (_plugin);
  }

  /**
   * Used to init the panel
   * @param _plugin SFB Plugin
   */
  protected void init(SFBCadetPlugin _plugin) {
    // Panel.
    panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    // Combo Box.
    getListOfShips(_plugin);
    shipSelection = new JComboBox(ships);
    shipSelection.addItemListener(this);
    // Position
    position = new JComboBox (new Object [] {"1701D",
					     "2530A"});
    name = new JTextField(10);
    // Contruct and add the button.
    JButton select = new JButton("Start Game");
    select.setActionCommand (ACTION_START_GAME);
    select.addActionListener(this);
    startGame = select;
    // Offline play needs no second player, so the button stays enabled and no timer is created.
    if (!GUB.getGUB().isWorkOffline()) {
	startGame.setEnabled (false);
	// Repeats every 1000 ms until stopped. Only the first tick passes the position box, so only
	// that reply may move the player's hex; later ticks just update the button's enabled state.
	startGameTimer = new Timer (1000, new ActionListener () {
		boolean first = true;
		public void actionPerformed (ActionEvent e) {
		    plugin.getGamePanel ().requestUserList (new InitGameRunnable (first? position : null, startGame));
		    first = false;
		}
	    });
    }
    position.addItemListener (new ItemListener () {
      public void itemStateChanged (ItemEvent e) {
        // Skips deselection events so each change sends a single message.
        if (e.getStateChange () != ItemEvent.SELECTED) return;
	if(ignoreSelection) return;
	plugin.sendMessage (GUB.getGUB().getUserName() + " has chosen hex " + (String) position.getSelectedItem (), "Ship Selection", false);
      }
    });
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    option = new OptionSelectionPanel ();
    add(panel);
    add(option);
    panel.add(new JLabel("Ship : ", SwingConstants.TRAILING));
    panel.add(shipSelection);
    panel.add(new JLabel("Name : ", SwingConstants.TRAILING));
    panel.add(name);
    panel.add(new JLabel("Position : ", SwingConstants.TRAILING));
    panel.add(position);
    panel.add(select);
    JButton loadButton = new JButton("Load Game");
    loadButton.setActionCommand (ACTION_LOAD_GAME);
    loadButton.addActionListener(this);
    panel.add(loadButton);
    JButton restoreButton = new JButton("Restore Game");
    restoreButton.setActionCommand (ACTION_RESTORE_GAME);
    restoreButton.addActionListener(this);
    panel.add(restoreButton);
    if (startGameTimer != null)
      startGameTimer.start ();
  }
  /**
   * Enables the start button once at least two users are present and,
   * with exactly two, moves this player to the second position.
   */
  class InitGameRunnable extends ChatPanel.UserListRunnable {
    JComboBox position;
    JButton startGame;
    public InitGameRunnable (JComboBox pos, JButton start) {
	position = pos;
	startGame = start;
    }
    /**
     * Example: with two users on the first tick, index 1 ("2530A") is selected and the button is
     * enabled; three users enable it without moving; one user disables it.
     */
    public void run (List list) {
	try {
	    ignoreSelection = true;
	    if (list.size () == 2 && position != null)
		position.setSelectedIndex (1);
	} finally {
	    // Runs in finally so the flag is cleared even if setSelectedIndex throws; otherwise later
	    // manual choices would never be announced.
	    ignoreSelection = false;
	}
	if (list.size () >= 2) startGame.setEnabled (true);
	else startGame.setEnabled (false);
    }
  }
  /**
   * Creates a list of ships to use with this plugin
   * @param _plugin SFBPlugin: the game plugin
   */
  protected void getListOfShips(SFBCadetPlugin _plugin) {
    // In demo mode only definitions whose first breakdown is "Fed", "Federation" or "Klingon" are
    // kept; in every mode only definitions naming SFBCadetShipGamePiece are listed, by piece name.
    boolean demo = _plugin.isDemoMode();
    GamePlugin.GamePieceDefinition[] defs = _plugin.getGamePieceDefs();
    for (int i = 0; i < defs.length; i++) {
      if (demo && !defs[i].getFirstBreakdown().equals("Fed") && !defs[i].getFirstBreakdown().equals("Federation") &&
	  !defs[i].getFirstBreakdown().equals("Klingon")) {
	continue;
      }
      // Matches the exact class name string, so a definition naming a subclass is not listed.
      if (defs[i].getClassName().equals("gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece")) {
        ships.addElement(defs[i].getPieceName());
      }
    }
  }

  /**
   * Marks the board initialized, sets up the floating windows and
   * leaves the ship selection tab.
   */
  public void shutDown() {
    ((SFBCadetGameBoard) plugin.getGameBoard()).markInitialized();
    ((SFBCadetGamePanel) plugin.getGamePanel()).setupFloatingWindows ();
    exitPrompt();
  }

  /**
   * Re-enables the main tabs, removes the ship selection tab and stops
   * the start game timer.
   */
  protected void exitPrompt() {
    JTabbedPane gamePanelTabs = plugin.getGamePanel().getTabsMain();
    for (int i = 0; i < gamePanelTabs.getTabCount() - 1; i++) {
      gamePanelTabs.setEnabledAt(i, true);
    }
    for (int i = 0; i < gamePanelTabs.getTabCount(); i++) {
      if (SELECT_SHIP_TITLE.equals(gamePanelTabs.getTitleAt(i))) {
        gamePanelTabs.removeTabAt(i);
        break;
      }
    }
    gamePanelTabs.setSelectedIndex(0);
    // Stopped here as well because the tab can be left by load or restore without Start Game
    // having run.
    if (startGameTimer != null) {
      startGameTimer.stop ();
      startGameTimer = null;
    }
    ((SFBCadetGameBoard) plugin.getGameBoard()).markInitialized();
  }

  /**
   * Implementation of the Item Change Listener
   * @param e ItemEvent
   */
  public void itemStateChanged(ItemEvent e) {
    // Show the options for the selected ship
    option.setSelectionName ((String)shipSelection.getSelectedItem());
  }

  /**
   * This method calls the appropriate method on the game board for the
   * initial deployment of the ships to the map.
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand ().equals (ACTION_START_GAME)) {
      // A blank or whitespace-only name is rejected before any piece is created.
      if (name.getText() == null || name.getText().trim().length () == 0) {
        JOptionPane.showMessageDialog(this, "No name has been specified. Please enter a name for your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE);
        return;
      }
      String ship = (String)shipSelection.getSelectedItem();
      GamePlugin.GamePieceDefinition def = plugin.getGamePieceDef(ship);
      // Null when the selected name has no matching piece definition.
      if (def == null) {
        JOptionPane.showMessageDialog(this, "Problem with creating your ship", "Name for Ship", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Create the ship piece.
      GamePiece piece = def.createGamePiece();
      String pos = (String) position.getSelectedItem ();
      // Give the ship/gp a name.
      piece.setLabel (name.getText() .trim());
      // "1701D" places the piece at board location (17, 1) facing 3; any other choice, which here
      // is "2530A", uses (25, 30) facing 0. The location is set on the board for the next added
      // piece, not on the piece itself.
      if (pos.equals ("1701D")) {
        plugin.getGameBoard ().setAddPieceLocation (new BoardLocation (17, 1));
        ((FacingGamePiece) piece).setFacing (3);
      } else {
        plugin.getGameBoard ().setAddPieceLocation (new BoardLocation (25, 30));
        ((FacingGamePiece) piece).setFacing (0);
      }
      // Mounts are set from this piece's SSD before the option string is read, and that same
      // string is then stored on the piece.
      option.setOptionMounts (((SFBShipGamePiece) piece).getSSD (), ship.equals (WYN_AUX_BOX) ? 22 : -1);
      String opts = option.getOptionString();
      String message = GUB.getGUB().getUserName() + " has selected " + ship;
      // With options the message reads "<user> has selected <ship> (<options>)"; with none the
      // parentheses are left out.
      if (opts.length() > 0) {
        message += " (" + opts + ")";
      }
      ((SFBShipGamePiece) piece).setOptionMounts(opts);
      ((SFBCadetShipGamePiece) piece).setupDroneRackLoads ();
      plugin.selectShip (piece, message);
      // Disables every widget in the row, including Load and Restore, so a ship can be chosen only
      // once.
      Component[] compArray = panel.getComponents ();
      for (int i = 0; i < compArray.length; i++) {
        compArray[i].setEnabled (false);
      }
      option.setEnabled(false);
      if (startGameTimer != null)
	  startGameTimer.stop ();  // The timer must not fire again
      startGameTimer = null;
    }
    else if (e.getActionCommand ().equals (ACTION_LOAD_GAME)) {
      // loadGame receives a runnable that marks the board initialized and sets up the floating
      // windows; only a true result leaves the tab and drops the plugin reference.
      if(GUB.getGUB().getUI().loadGame(plugin.getGameController(), new Runnable() {
	public void run() {
	  ((SFBCadetGameBoard) plugin.getGameBoard()).markInitialized();
	  ((SFBCadetGamePanel) plugin.getGamePanel()).setupFloatingWindows ();
	}
      }, false)) {
	exitPrompt();
	plugin = null;
      }
    } else if (e.getActionCommand ().equals (ACTION_RESTORE_GAME)) {
	((SFBCadetGameBoard) plugin.getGameBoard()).markInitialized();
	((SFBCadetGamePanel) plugin.getGamePanel()).setupFloatingWindows ();
	// Unlike loading, board initialization and the floating windows are set up before the restore
	// attempt, whether or not it succeeds.
	if(plugin.getGameController().restoreGame()) {
	    exitPrompt();
	    plugin = null;
	}
    }
  }

}
