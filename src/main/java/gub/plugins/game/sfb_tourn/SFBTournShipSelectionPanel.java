/*
 * Builds the pre-game tab where a player picks a ship, names it, chooses one of two starting hexes
 * and option mounts, and then starts, loads or restores a game. Online, a one-second Swing timer
 * keeps asking the game panel for the user list, and InitGameRunnable enables Start Game while at
 * least two users are present. Start Game builds the piece from a game piece definition or a
 * library piece, places it, applies options and drone loads, and hands it to the plugin.
 * exitPrompt re-enables the other tabs, removes this tab and stops the timer.
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatPanel;
import gub.GUB;
import gub.Util;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.OptionSelectionPanel;
import gub.plugins.game.sfb_tourn.gp.TournamentShipSetup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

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

public class SFBTournShipSelectionPanel
    extends JPanel
    implements ActionListener, ItemListener
{
    static public String ACTION_RANDOM = "ACTION_RANDOM";
    static public String ACTION_START_GAME = "ACTION_START_GAME";
    static public String ACTION_LOAD_GAME = "ACTION_LOAD_GAME";
    static public String ACTION_RESTORE_GAME = "ACTION_RESTORE_GAME";
    static public String SELECT_SHIP_TITLE = "Select Ship";
    static public String WYN_AUX_BOX = "Wyn TAxBC";

    /**
     * Filled by getListOfShips before the ship combo is built, because the combo is constructed
     * directly over this Vector.
     */
    Vector ships = new Vector();
    JComboBox shipSelection;

    protected JComboBox position;
    JTextField name;
    protected SFBTournPlugin plugin;
    OptionSelectionPanel option;
    JPanel panel;
    JButton startGame;
    Timer startGameTimer;

    /**
     * Index picked by the last Random press, or -1 if Random was never pressed. Start Game adds
     * "randomly" to its message when the current index still equals it.
     */
    int randomSelection = -1;

    /**
     * The plugin is given this panel before init builds any widgets.
     */
    public SFBTournShipSelectionPanel(SFBTournPlugin plugin)
    {
	this.plugin = plugin;
        plugin.setSelectionPanel(this);
	init(plugin);
    }

    protected void init(SFBTournPlugin plugin)
    {
      this.panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	
      getListOfShips(plugin);	
      shipSelection = new JComboBox(ships);
      shipSelection.addItemListener(this);
      
      position = new JComboBox(new Object[] {"1701D","2530A"});

      name = new JTextField(10);
      JButton start = new JButton("Start Game");
      start.setActionCommand(ACTION_START_GAME);
      start.addActionListener(this);
      
      startGame = start;
      // Offline, Start Game stays enabled and no timer is created, so the user list is never
      // polled.
      if (!GUB.getGUB().isWorkOffline())
      {
        startGame.setEnabled(false);
        // The position combo is passed only on the first tick. Later ticks pass null, so the hex
        // is switched automatically at most once and a later manual choice is not overridden.
        startGameTimer = new Timer(1000, new ActionListener() {
          boolean first = true;
          public void actionPerformed(ActionEvent e)
          {
            SFBTournShipSelectionPanel.this.plugin.getGamePanel().requestUserList(
                new InitGameRunnable(first ? position : null, startGame));
            first = false;
          }
        });
      }
      
      // Announces the chosen hex in chat. DESELECTED events are skipped so one change sends one
      // message, and changes made while ignoreSelection is set are not broadcast.
      position.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e)
	  {
	      if (e.getStateChange() != ItemEvent.SELECTED)
		  return;
              if (ignoreSelection)
                return;
	      SFBTournShipSelectionPanel.this.plugin.sendMessage(
		  GUB.getGUB().getUserName() + " has chosen hex " + (String)position.getSelectedItem(),
		  "Ship Selection", false);
	  }
      });

      setLayout (new BorderLayout());
      option = new OptionSelectionPanel();
      JPanel topPanels = new JPanel();
      topPanels.setLayout(new GridLayout(0,1));
      topPanels.add(panel);
      add(topPanels, BorderLayout.NORTH);
      JButton random = new JButton("Random");
      random.setActionCommand(ACTION_RANDOM);
      random.addActionListener(this);
      panel.add(random);
      panel.add(new JLabel("Ship : ", SwingConstants.RIGHT));
      panel.add(shipSelection);
      panel.add(new JLabel("Name : ", SwingConstants.RIGHT));
      panel.add(name);
      panel.add(new JLabel("Position : ", SwingConstants.RIGHT));
      panel.add(position);

      // Add buttons for game loading and restoring
      final JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      actionPanel.add(start);

      JButton load = new JButton("Load Game");
      load.setActionCommand(ACTION_LOAD_GAME);
      load.addActionListener(this);
      actionPanel.add(load);

      JButton restore = new JButton("Restore Game");
      restore.setActionCommand(ACTION_RESTORE_GAME);
      restore.addActionListener(this);
      actionPanel.add(restore);

      topPanels.add(actionPanel);
      add(option, BorderLayout.CENTER);

      // Started only after every component exists, since each tick touches position and startGame.
      if (startGameTimer != null)
        startGameTimer.start();
    }
    
    /**
     * Callback for the user list. It flips the hex once for the second of two players and keeps
     * Start Game's enabled state in step with the number of users.
     */
    class InitGameRunnable extends ChatPanel.UserListRunnable
    {
      JComboBox position;
      JButton startGame;

      public InitGameRunnable(JComboBox position, JButton startGame)
      {
        this.position = position;
        this.startGame = startGame;
      }

      public void run(final List list)
      {
        try
        {
          // Suppresses the chat message for the automatic hex change. The finally clears the flag
          // even if setSelectedIndex throws.
          ignoreSelection = true;
          if (list.size() == 2 && position != null)
            position.setSelectedIndex(1);
        }
        finally
        {
          ignoreSelection = false;
        }
        // Re-evaluated on every tick, so Start Game is disabled again if the list drops below two
        // users.
        if (list.size() >= 2)
          startGame.setEnabled(true);
        else
          startGame.setEnabled(false);
      }
    }
    /**
     * Shared between InitGameRunnable and the position listener, and only set around the
     * programmatic selection.
     */
    boolean ignoreSelection = false;

    /**
     * Lists definitions first and library pieces after them. Only definitions whose class name is
     * the tournament ship piece are kept, and in demo mode only those whose first breakdown is
     * Fed, Federation or Klingon.
     */
    protected void getListOfShips(SFBTournPlugin plugin)
    {
    	boolean demoMode = plugin.isDemoMode();
        GamePlugin.GamePieceDefinition[] gamePieceDefs = plugin.getGamePieceDefs();
        for (int i = 0; i < gamePieceDefs.length; i++)
        {
            if (demoMode && (!gamePieceDefs[i].getFirstBreakdown().equals("Fed") &&
                             !gamePieceDefs[i].getFirstBreakdown().equals("Federation") &&
                             !gamePieceDefs[i].getFirstBreakdown().equals("Klingon"))
                )
                continue;
            if (!gamePieceDefs[i].getClassName().equals("gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece"))
                continue;
            ships.addElement(gamePieceDefs[i].getPieceName());
        }
        
        SFBPlugin.LibraryGamePiece[] libraryGamePieces = plugin.getLibraryGamePieces();

        // Demo mode never offers library pieces. A null library array just leaves the definition
        // list.
        if (libraryGamePieces == null || demoMode)
          return;
        
        // Library pieces without a ship definition file, and those of kind "Fighter Definition",
        // are not offered.
        for (int i = 0; i < libraryGamePieces.length; i++)
        {
          if (libraryGamePieces[i].getShipDefFile() == null || 
                libraryGamePieces[i].getKindOfPiece().equals("Fighter Definition"))
            continue;
          ships.addElement(libraryGamePieces[i].getPieceName());
        }
    }
	

    /**
     * Marks the board initialized and sets up floating windows before leaving the tab. exitPrompt
     * marks the board initialized a second time.
     */
    public void shutDown()
    {
	((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
        ((SFBTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();
	exitPrompt();
    }

    protected void exitPrompt()
    {
      JTabbedPane tabsMain = plugin.getGamePanel().getTabsMain();
      // Stops at getTabCount() - 1, so the last tab keeps its current enabled state.
      for (int i = 0; i < tabsMain.getTabCount() - 1; i++)
        tabsMain.setEnabledAt(i, true);
      // Removes only the first tab titled SELECT_SHIP_TITLE, then shows tab 0 if any tab remains.
      for (int i = 0; i < tabsMain.getTabCount(); i++)
      {
        if (SELECT_SHIP_TITLE.equals(tabsMain.getTitleAt(i)))
        {
          tabsMain.removeTabAt(i);
          break;
        }
      }
      if (tabsMain.getTabCount() > 0)
      	tabsMain.setSelectedIndex(0);

      // Stopping the timer here ends the user-list requests once the tab is gone.
      if (startGameTimer != null)
      {
        startGameTimer.stop();
        startGameTimer = null;
      }
      ((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
    }

    /**
     * Keeps the option panel in step with the ship combo. Both the deselect and select events pass
     * the currently selected item.
     */
    public void itemStateChanged(ItemEvent evt)
    {
	option.setSelectionName((String)shipSelection.getSelectedItem());
    }
    
    public void actionPerformed(ActionEvent evt)
    {
	if (evt.getActionCommand().equals(ACTION_START_GAME))
	{
	    // A name of only spaces counts as empty, because the text is trimmed before the length
	    // check.
	    if (name.getText() == null || name.getText().trim().length() == 0)
	    {
		JOptionPane.showMessageDialog(this,
					      "No name has been specified. Please enter a name for your ship",
					      "Name for Ship", 
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    String shipName = (String)shipSelection.getSelectedItem();


	    // The definition lookup wins. The library is searched by name only when no definition
	    // matches.
	    GamePlugin.GamePieceDefinition def = 
		plugin.getGamePieceDef(shipName);
	    String extra = "";
	    if (shipSelection.getSelectedIndex() == randomSelection)
	      extra = " randomly";
            
            GamePiece piece = null;
	    if (def == null)
	    {
              SFBPlugin.LibraryGamePiece libraryGamePiece = plugin.findKindOfLibraryGamePieceByName(shipName);
              if (libraryGamePiece == null)
              {
                JOptionPane.showMessageDialog(this,
														                        "Problem with creating your ship",
														                        "Name for Ship", 
														                        JOptionPane.ERROR_MESSAGE);
														
                return;
              }
              // For Klingon ships, both launcher properties are set to "0" on the board before the
              // piece is created. The definition path applies the same rule using its first
              // breakdown.
              if (libraryGamePiece.getRace().equals("Klingon"))
              {
                plugin.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.includeLauncher", "0");
                plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher", "0");
              }
              piece = libraryGamePiece.createGamePiece();
	    }
            else
            {
              if (def.getFirstBreakdown().equals("Klingon"))
              {
								plugin.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.includeLauncher", "0");
								plugin.getGameBoard().setProperty("SFB.MultiLaunchSeekingWeapon.includeLauncher", "0");
              }
            	piece = def.createGamePiece();
            }
	    
	    String startLoc = (String)position.getSelectedItem();

	    piece.setLabel(name.getText().trim());
	    // "1701D" places the piece at (17, 1) facing 3. Any other value, in practice "2530A",
	    // places it at (25, 30) facing 0. The casts assume every offered piece is both a
	    // FacingGamePiece and an SFBShipGamePiece.
	    if (startLoc.equals("1701D"))
            {
		plugin.getGameBoard().setAddPieceLocation(new BoardLocation(17, 1));
		((FacingGamePiece)piece).setFacing(3);
            }
	    else
            {
		plugin.getGameBoard().setAddPieceLocation(new BoardLocation(25, 30));
		((FacingGamePiece)piece).setFacing(0);
            }

	    // Option mounts come from the piece's SSD. The second argument is 22 only for WYN_AUX_BOX
	    // and -1 for every other ship.
	    option.setOptionMounts(((SFBShipGamePiece)piece).getSSD(), 
				   shipName.equals(WYN_AUX_BOX)? 22 : -1);
	    String selection = option.getOptionString();
		

	    // A user who rolled then started without changing the pick produces "<user> randomly has
	    // selected <ship>", with the option string added in parentheses when it is not empty.
	    String msg = GUB.getGUB().getUserName() + extra + " has selected "
		+ shipName;
        
	    if (selection.length() > 0) msg = msg + " (" + selection + ")";
            
            
	    ((SFBShipGamePiece)piece).setOptionMounts(selection);
            ((SFBShipGamePiece)piece).processSSD();
            // Mounts are set on the piece before processSSD and drone rack setup run, and all of
            // this happens before selectShip announces the ship.
            TournamentShipSetup.setupDroneRackLoads((SFBShipGamePiece)piece);
	    plugin.selectShip(piece, msg);

	    // Disables every component in the selection row: Random, ship, name, position and their
	    // labels.
	    Component[] buttons = panel.getComponents();
	    for (int i = 0; i < buttons.length; i++)
	      buttons[i].setEnabled(false);

	    option.setEnabled(false);
	    if (startGameTimer != null)
	      startGameTimer.stop();
	    startGameTimer = null;
	    startGame.setEnabled(false);
	}
        else if (evt.getActionCommand().equals(ACTION_LOAD_GAME))
        {
          // The callback given to loadGame marks the board initialized and sets up floating
          // windows. The tab is closed, and the plugin reference dropped, only when loadGame
          // returns true.
          if (GUB.getGUB().getUI().loadGame(plugin.getGameController(),
              new Runnable() {
        		public void run()
        		{
		          ((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
		          ((SFBTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();
        		}
        	    }, false))
          {
            exitPrompt();
            plugin = null;
          }
        }
        else if (evt.getActionCommand().equals(ACTION_RESTORE_GAME))
        {
          ((SFBTournGameBoard)plugin.getGameBoard()).markInitialized();
          ((SFBTournGamePanel)plugin.getGamePanel()).setupFloatingWindows();
          if (plugin.getGameController().restoreGame())
          {
            exitPrompt();
            plugin = null;
          }
        }
	else if (evt.getActionCommand().equals(ACTION_RANDOM))
	{
	    String old = (String)shipSelection.getSelectedItem();
	    // The roll's first value is used as a 1-based index into the combo. For example, with 12
	    // ships a roll of 5 selects index 4.
	    int[] value = Util.rollDice(1, shipSelection.getItemCount());
	    shipSelection.setSelectedIndex(value[0]-1);
	    // A repeated press announces the ship that was showing before this roll, which may have
	    // been changed by hand since the last roll.
	    if (randomSelection != -1) 
		plugin.sendMessage(GUB.getGUB().getUserName() + " has pressed Random button pressed again. Previous Random selection was " + old,
				   "Random Ship Selection.");
	    randomSelection = value[0]-1;
	}
    }
}
