/*
 * Sets up the tournament variant of the ship game plugin: shared tables of drone, anti-drone and
 * plasma weapon choices, plus a load of impulse lists and option files that happens once per
 * process when the first plugin is built. Ship selection runs through a per-instance table of
 * selection texts keyed by player. The local choice comes in through selectShip and the other
 * player's through processMessage. Once two entries exist, postShipSelection places the chosen
 * piece, echoes every selection text and, for a repeated message, resyncs the board.
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.net.GUBNetMessage;
import gub.net.server.Result;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ActivityDecisionDlg;
import gub.plugins.game.sfb.ActivityDecisionShortDlg;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SFBGamePieceSelectorDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.OptionSelection;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * SFBTourn plugin implementation.
 */
public class SFBTournPlugin extends SFBPlugin {

    public static final String PLUGIN_ID = "SFBTourn";

    /* style for text when selecting ship. */
    public static final String SHIP_SELECTION_STYLE = "Ship Selection";

    /* message type for selecting your ship */
    public static final String SELECT_SHIP = "SELECT_SHIP";

    /* Impulse segment list names */
    public static final String TOURNAMENT_ACT_DECISION_ABBREV_LIST
                                            = "Tournament Activity Decision Abbrev. List";

    public static final String TOURNAMENT_ACT_DECISION_LIST
                                            = "Tournament Activity Decision List";

    public static final String TOURNAMENT_IMP_ACT_LIST
                                            = "Tournament Impulse Activity List";

    public static final String TOURNAMENT_RANDOM_SHIP
                                            = "Random Ship Selection";

    /**
     * Shared by every plugin instance; filled once by the static block below and handed out
     * directly by the getters.
     */
    static Vector tournamentAntiDrones = new Vector();
    static Vector tournamentDrones = new Vector();
    /**
     * Maps a plasma letter from plasmas to the option list that createPlasmaTypeDefs builds for
     * it.
     */
    static Hashtable tournamentPlasma = new Hashtable();

    public static String[] plasmaTypes = { "Standard" , "Enveloper" , "Pseudo" };
    public static String[] plasmas = { "R" , "S" , "G" , "F" };

    /**
     * Wraps one option string in a new vector, as the option argument that the default factories
     * below pass to ExpendableTypeDef.
     */
    private static Vector singleElement( String element )
    {
        Vector vector = new Vector();
        vector.add( element );
        return vector;
    }

    /**
     * Runs after plasmaTypes and plasmas are assigned, since static initializers run in textual
     * order; createPlasmaTypeDefs depends on both arrays.
     */
    static
    {
        tournamentDrones.addElement(new ExpendableTypeDef("Type-I", "M", null));
        tournamentDrones.addElement(new ExpendableTypeDef("Type-IV", "M", null));
        tournamentDrones.addElement(new ExpendableTypeDef("Type-I", "F", null));
        tournamentDrones.addElement(new ExpendableTypeDef("Type-IV", "F", null));
        tournamentAntiDrones.addElement(new ExpendableTypeDef("Type-VI", "M", null));
        tournamentAntiDrones.addElement(new ExpendableTypeDef("Type-VI", "F", null));

        for ( int i = 0 ; i < plasmas.length ; ++i )
        {
            tournamentPlasma.put(plasmas[i], createPlasmaTypeDefs(plasmas[i]) );
        }
    }

    /**
     * Each default factory returns a new ExpendableTypeDef on every call, so callers never share
     * an instance.
     */
    public static ExpendableTypeDef createDefaultMassDriver()
    {
        return new ExpendableTypeDef( "ASM" , " " , null );
    }

    public static ExpendableTypeDef createDefaultTEM()
    {
        return new ExpendableTypeDef( "TEM" , " " , null );
    }

    public static ExpendableTypeDef createDefaultTachyonMissile()
    {
        return new ExpendableTypeDef( "Standard" , "S" , singleElement( "4" ) );
    }

    public static ExpendableTypeDef createDefaultDeathBolt()
    {
        return new ExpendableTypeDef( "Standard" , " " , singleElement( "d" ) );
    }

    public static ExpendableTypeDef createDefaultDrone()
    {
        return new ExpendableTypeDef( "Type-I" , "M" , singleElement( "x" ) );
    }

    public static ExpendableTypeDef createDefaultDogfightDrone()
    {
        return new ExpendableTypeDef( "Type-VI" , "M" , singleElement( "e" ) );
    }

    public static ExpendableTypeDef createDefaultAntiDrone()
    {
        return new ExpendableTypeDef( "ADD" , " " , null );
    }

    /**
     * Lists the chosen plasma letter and every letter after it in plasmas, with one entry per
     * allowed type. F never gets Enveloper, and only the first Pseudo met is kept. Trace for "S":
     * S gives Standard, Enveloper and Pseudo; G gives Standard and Enveloper; F gives Standard, so
     * six entries result. For "F" the result is F Standard and F Pseudo. A letter not in plasmas
     * leaves add false and returns an empty vector.
     */
    public static Vector createPlasmaTypeDefs( String plasma )
    {
        boolean add = false ;
        boolean available_pseudo = true ;
        Vector<ExpendableTypeDef> vector = new Vector<ExpendableTypeDef>();
        for ( int i = 0 ; i < plasmas.length ; ++i )
        {
            if ( plasma.equals( plasmas[i] ) )
            {
                add = true;
            }
            if ( add )
            {
                for ( int j = 0 ; j < plasmaTypes.length ; ++j )
                {
                    // A fresh option vector per entry, so no two defs share one list.
                    Vector option = new Vector();
                    // Empty branch: F plus Enveloper is dropped, and the flag for the single
                    // Pseudo is left untouched.
                    if ( plasmas[i].equals( "F" ) && plasmaTypes[j].equals( "Enveloper" ) )
                    {
                    }
                    else
                    {
                        // only one pseudo plasma is offered
                        if ( plasmaTypes[j].equals( "Pseudo" ) )
                        {
                            if ( ! available_pseudo )
                            {
                                continue;
                            }
                            else
                            {
                                available_pseudo = false;
                            }
                        }
                        option.addElement ( plasmaTypes[j] );
                        vector.addElement(new ExpendableTypeDef( "Plasma-" + plasmas[i] , " " , option ));
                    }
                }
            }
        }
        return vector;
    }

    private static boolean loaded = false;

    private static synchronized boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Synchronized together with isLoaded, so only the first caller reads the files. The files
     * load in sequence, and any exception stops the remaining ones and is only printed. loaded is
     * set true even after a failure, so a failed load is never retried.
     */
    private static synchronized void load( String base_dir )
    {
        if (isLoaded())
        {
            return ;
        }
        try
        {
            ImpulseSegment.loadImpulseSegments(TOURNAMENT_IMP_ACT_LIST,
                Util.getFullPath(base_dir, "tourn_imp.act" , GUB.loadFilesAsResource()));
            ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_LIST,
                Util.getFullPath(base_dir, "tourn_decision.act" , GUB.loadFilesAsResource()));
            ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_ABBREV_LIST,
                Util.getFullPath(base_dir, "tourn_dec_abbrev.act" , GUB.loadFilesAsResource()));
            OptionSelection.loadOptionSelection("Orion TCA (Playtest)",
                Util.getFullPath(base_dir, "orion_tca.options" , GUB.loadFilesAsResource()));
            OptionSelection.loadOptionSelection("Orion TBR",
                Util.getFullPath(base_dir, "orion.options" , GUB.loadFilesAsResource()));
            OptionSelection.loadOptionSelection("Wyn TAxBC",
                Util.getFullPath(base_dir, "wynaux.options" , GUB.loadFilesAsResource()));
            OptionSelection.loadOptionSelection("Maghadim TCC - Maghadim (Playtest)",
                Util.getFullPath(base_dir, "maghadim.options" , GUB.loadFilesAsResource()));
            OptionSelection.loadOptionSelection("Wyn GBS",
                Util.getFullPath(base_dir, "wyngbs.options" , GUB.loadFilesAsResource()));
            OptionSelection.loadOptionAbbreviations(Util.getFullPath(base_dir, "option.letters" , GUB.loadFilesAsResource()));
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }
        loaded = true;
    }

    public static Vector getTournamentDrones()
    {
        return tournamentDrones;
    }

    public static Vector getTournamentAntiDrones()
    {
        return tournamentAntiDrones;
    }
/////////////////////////////////////////////////////////////////////////////

    public static Vector getTournamentPlasma( String type )
    {
        return (Vector) tournamentPlasma.get( type );
    }

    /////////////////////////////////////////////////////////////////////////////

    protected SFBTournShipSelectionPanel selectionPanel;
    protected GamePiece selectedShip;

    protected Hashtable msgs = new Hashtable(10);

    ///////////////////////////////////////////////////////////////////////////

    public SFBTournPlugin()
    {
        // Every instance calls this, but the static guard makes only the first call do any work.
        load (getPluginDir());
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Override to provide a plugin specific dialog.
     *
     * @param phase       activity phase.
     * @param component   component.
     *
     * @return ActivityDecisionDlg.
     */
    public ActivityDecisionDlg createActivityDlg( String phase , String component )
    {
        // Requires the game board to be an SFBTournGameBoard; any other board type throws
        // ClassCastException here.
        return new ActivityDecisionShortDlg( this , phase ,
               ((SFBTournGameBoard) getGameBoard()).getLastSegment() ,
               ((SFBTournGameBoard) getGameBoard()).getMyImpulseAction() ,
               component );
    }

    public String getActivityDecisionAbbrevList()
    {
       return TOURNAMENT_ACT_DECISION_ABBREV_LIST;
    }

    public String getActivityDecisionList()
    {
       return TOURNAMENT_ACT_DECISION_ABBREV_LIST;
    }

    public String getSelectImpSegmentList()
    {
       return TOURNAMENT_IMP_ACT_LIST;
    }

    //---------------------------------------------------------------------------

    /**
     *
     * @return - path of the tournament pieces file.
     */
    protected String getPiecesFilename()
    {
        // Returns null when no plugin definition exists; otherwise the result is the definition's
        // directory followed by "/tournament.pieces".
        GamePluginDefinition gpd = getGamePluginDefinition();

        if ( gpd == null )
        {
            return null ;
        }

        return gpd.getDir() + "/tournament.pieces" ;
    }

    //-------------------------------------------------------------------------

    public DroneDefLibrary loadDroneLibrary(String short_name)
    throws FileNotFoundException, IOException
    {
        DroneDefLibrary library = new DroneDefLibrary();

        GamePluginDefinition gpd = getGamePluginDefinition();

        if ( gpd == null )
        {
            return null ;
        }

        // Builds the library file name from the short name, for example "X" gives "TournX.lib" in
        // the plugin directory.
        String file_name = Util.getFullPath(gpd.getDir(), "Tourn" + short_name + ".lib" , true);

        library.load(file_name, true);

        return library;
    }

    /**
     * Always false, whatever file is named.
     */
    public boolean isDroneLibraryEditable(String file_name)
    {
        return false ;
    }

    public GamePanel createGamePanel(ChatFrame frame, GamePanel.Configuration config)
    {
        return new SFBTournGamePanel(frame, config);
    }

    public void selectPiece(Frame owner)
    {
        GameFrame gameFrame = GUB.getGUB ().getUI ().getGameFrame (this);
        // Reuses the existing selector and moves it to a pending add location if there is one. A
        // new selector is only built while a game frame exists for this plugin.
        if (selectorDlg != null)
        {
            selectorDlg.setVisible(true);
            if (getGameBoard().getAddPieceLocation() != null)
            {
                selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
            }
        }
        else if (gameFrame != null)
        {
            GamePanel panel = gameFrame.getGamePanel ();
            GameController gc = panel.getGameController ();
            // The piece filter comes from the board property that putShipOnBoard sets from the
            // chosen ship's counter prefix.
            selectorDlg = new SFBGamePieceSelectorDlg(owner, gc,
                    (String) getGameBoard().getProperty("SFB:filterPieceList"),
                    true, false);
        }
    }

    //---------------------------------------------------------------------------

    /**
     * Process messages
     *
     * @param message  message.
     *
     */
    public boolean processMessage(GUBNetMessage message)
    {
        // The parent plugin handles a message first; only messages it declines are checked for
        // SELECT_SHIP.
        if (super.processMessage(message))
        {
            return true;
        }
        else if (message.getType().equals(SELECT_SHIP))
        {
            // True when this author already has an entry, meaning a repeated selection, which
            // later triggers a board sync.
            boolean sync = msgs.containsKey(message.getAuthor());
            msgs.put(message.getAuthor(), message.getObject());
            // Only other players' selections request a user mode, and the callback below may make
            // that player a room operator.
            if (!message.getAuthor().equals(GUB.getGUB().getUserName()))
            {
                getGamePanel().requestUserMode(new SetOperationCallback(),
                                                message.getAuthor());
            }
            // Deferred to the Swing event thread because postShipSelection changes the board and
            // UI.
            SwingUtilities.invokeLater(new PostShipSelection(sync));
            return true;
        }
        return false;
    }

    class SetOperationCallback extends ChatPanel.ModeCallback
    {
        public void call( Result result )
        {
            super.call(result);
            // Any mode result other than 2 adds the user to the room's operators.
            if (getMode() != 2)
            {
                GUB.getGUB().addRoomOperator(getRoomName(), getUsername());
            }
        }
    }

    //---------------------------------------------------------------------------

    /**
     * Get the text styles. This is overridden to add the style
     * used for ship selection text.
     *
     */
    public java.util.Vector getTextStyles()
    {
        java.util.Vector styles = super.getTextStyles();
        styles.addElement(SHIP_SELECTION_STYLE);
        return styles;
    }

    //-------------------------------------------------------------------------

    class PostShipSelection implements Runnable
    {
        boolean sync;
        public PostShipSelection(boolean sync)
        {
            this.sync = sync;
        }
        public void run()
        {
            postShipSelection(sync);
        }
    }

    protected void postShipSelection(boolean sync)
    {
        // Two distinct authors in msgs means both players have chosen. Until then nothing happens,
        // so whichever side sees the second entry places the ship.
        if (msgs.size() >= 2)
        {
            // all ships selected.
            putShipOnBoard();
            Enumeration en = msgs.elements();
            while (en.hasMoreElements())
            {
                // Entries are cast to String, so message objects stored by processMessage must be
                // strings. Hashtable enumeration order is not fixed, so echo order can vary.
                String msg = (String) en.nextElement();
                echoMessage(msg, SHIP_SELECTION_STYLE);
            }
            if (sync)
            {
                getGameBoard().syncBoard();
            }
        }
    }

    /**
     * Does nothing unless selectShip has stored a ship. It clears selectedShip at the end, so a
     * later call cannot place the ship twice. setSelectionPanel must have been called first, and
     * the piece must be an SFBShipGamePiece.
     */
    protected void putShipOnBoard()
    {
        if (selectedShip != null)
        {
            getGameController().addPieceToBoard(selectedShip);
            selectionPanel.shutDown();
            selectionPanel = null;
            getGameBoard().setCurrentGamePiece(selectedShip, true);
            // Sets the filter that selectPiece later uses to restrict the piece list to counters
            // related to this ship.
            getGameBoard().setProperty("SFB:filterPieceList",
                    ((SFBShipGamePiece) selectedShip).getRelatedCounterPrefix());
            if (!getGameBoard().isChatAreaShown())
            {
                getGamePanel().removeMessagePanel();
            }
            selectedShip = null;
        }
    }

    public void setSelectionPanel(SFBTournShipSelectionPanel panel)
    {
        selectionPanel = panel;
    }

    public void selectShip(GamePiece ship, String msg)
    {
        selectedShip = ship;
        // Offline play has no opponent to wait for, so the ship goes straight onto the board.
        if (GUB.getGUB().isWorkOffline())
        {
            putShipOnBoard();
        }
        else
        {
            // Records the local choice before sending it. The following check then covers the case
            // where the opponent's selection has already arrived.
            msgs.put(GUB.getGUB().getUserName(), msg);
            sendMessageObject(SELECT_SHIP, msg);
            postShipSelection(false);
        }
    }

    //---------------------------------------------------------------------------

    public String getVersion()
    {
        return "4.0.35";
    }

    public String getMassiveAddClass() {
        return "gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece";
    }

    /**
     * Always treats two movement costs as equal, whatever values are passed.
     */
    public boolean isSameMovementCost(double thisSelected, double lastSelected) {
        return true;
    }
}
