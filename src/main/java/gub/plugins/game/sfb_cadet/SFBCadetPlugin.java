/*
 * Loads the cadet tournament rule data (impulse and activity lists, option selections,
 * abbreviations, scenarios) once per process and supplies fixed drone, anti-drone and plasma
 * catalogues built in the static initializer. It layers freighter handling onto the base plugin:
 * freighter speed is capped at the first and last impulse, and extra boxes are destroyed after
 * damage allocation. Ship selection runs as a two-party handshake. selectShip records and
 * broadcasts the local choice, processMessage records remote SELECT_SHIP messages in msgs, and
 * postShipSelection places the chosen piece only once at least two authors are present. Many board
 * calls cast getGameBoard() to SFBCadetGameBoard, so the board must be of that type.
 */
package gub.plugins.game.sfb_cadet;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.net.server.Result;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ActivityDecisionDlg;
import gub.plugins.game.sfb.ActivityDecisionShortDlg;
import gub.plugins.game.sfb.DACAllocator;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGamePieceSelectorDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.data.Scenario;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SFBCadetPlugin extends SFBPlugin {
  
  public static final String PLUGIN_ID                 = "SFBCadet";

  public static final String SHIP_SELECTION_STYLE      = "Ship Selection";
  
  public static final String SELECT_SHIP               = "SELECT_SHIP";
  
  // names of the tournament activity lists
  public static final String TOURNAMENT_ACT_DECISION_ABBREV_LIST = "Tournament Activity Decision Abbrev. List";
  public static final String TOURNAMENT_ACT_DECISION_LIST = "Tournament Activity Decision List";
  public static final String TOURNAMENT_IMP_ACT_LIST = "Tournament Impulse Activity List";
  
  /**
   * Filled once by the static initializer and returned as-is by the getters, so callers share the
   * same instances.
   */
  static Vector tournamentAntiDrones = new Vector();

  static Vector tournamentDrones = new Vector();
  
  /**
   * Maps each plasma size letter to the Vector built by createPlasmaTypeDefs for that size.
   */
  static Hashtable tournamentPlasma = new Hashtable();

	public static String[] plasmaTypes = { "Standard", "Enveloper", "Pseudo" };
	public static String[] plasmas = { "R", "S", "G", "F" };

  static {
	  tournamentDrones.addElement(new ExpendableTypeDef ("Type-I","M",null));
	  tournamentDrones.addElement(new ExpendableTypeDef ("Type-IV","M",null));
	  tournamentDrones.addElement(new ExpendableTypeDef ("Type-I","F",null));
	  tournamentDrones.addElement(new ExpendableTypeDef ("Type-IV","F",null));
	  tournamentAntiDrones.addElement(new ExpendableTypeDef ("Type-VI","M",null));
	  tournamentAntiDrones.addElement(new ExpendableTypeDef ("Type-VI","F",null));
  
	  // Runs after the plasma arrays above are initialized, because static initializers run in
	  // textual order.
	  for (int i = 0; i < plasmas.length; i++) {
		  tournamentPlasma.put(plasmas[i], createPlasmaTypeDefs(plasmas[i]));
	  }
	  
	  
  }

  /**
   * Unlike the tournament catalogue entries, which pass null, the default drone carries a
   * one-element option vector.
   */
  public static ExpendableTypeDef createDefaultDrone() {
	  Vector v = new Vector();
	  v.addElement("x");
	  return new ExpendableTypeDef ("Type-I","M",v);
  };
  
  public static ExpendableTypeDef createDefaultDogfightDrone() {
	  Vector v = new Vector();
	  v.addElement("e");
	  return new ExpendableTypeDef ("Type-VI","M",v);
  };
  
  public static ExpendableTypeDef createDefaultAntiDrone()
  {
    return new ExpendableTypeDef ("ADD"," ",null);
  }
  
  /**
   * Starts at the requested size and adds definitions for that size and every smaller one after it
   * in plasmas. Enveloper is skipped for F, and Pseudo is added only for the first size reached.
   * For "S" this gives S Standard, S Enveloper, S Pseudo, G Standard, G Enveloper and F Standard.
   * For "F" it gives F Standard and F Pseudo. An unknown size gives an empty Vector.
   */
  public static Vector createPlasmaTypeDefs(String size) 
  {
	  Vector v = new Vector();
	  boolean addPlasmas = false;
	  boolean hasPseudo  = true;
	  for (int i = 0; i < plasmas.length; i++) {
		  if (size.equals(plasmas[i])) {
			  addPlasmas = true;
		  }
		  if (addPlasmas){
			  for (int j = 0; j < plasmaTypes.length; j++) {
				  Vector v2 = null;
				  if ((plasmas[i].equals("F")) && (plasmaTypes[j].equals("Enveloper"))) {
					  continue;
				  }
				  if (plasmaTypes[j].equals("Pseudo")) {
					  if (hasPseudo) {
						  hasPseudo = false;
					  } else {
						  continue;
					  }
				  }
				  v2 = new Vector();
				  v2.addElement(plasmaTypes[j]);
				  v.addElement(new ExpendableTypeDef("Plasma-" + plasmas[i], " ",v2));  		
			  }
		  }
	  }
	  return v;
  }
  private static boolean loaded = false;

  private static synchronized  boolean isLoaded() { return loaded; }
  
  /**
   * Synchronized with isLoaded, so concurrent plugin construction loads the files only once. The
   * files load in sequence, and the first failure skips the rest.
   */
  private static synchronized void load(String dirname) {
    if (isLoaded()) {
      return;
    }
    try {
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_IMP_ACT_LIST,              
                                       Util.getFullPath(dirname, "tourn_imp.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_LIST,          
                                       Util.getFullPath(dirname, "tourn_decision.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_ABBREV_LIST,          
                                       Util.getFullPath(dirname, "tourn_dec_abbrev.act", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Orion TCA (Playtest)", 
                                          Util.getFullPath(dirname, "orion_tca.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Orion TBR", 
                                          Util.getFullPath(dirname, "orion.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn TAxBC", 
                                          Util.getFullPath(dirname, "wynaux.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn GBS", 
                                          Util.getFullPath(dirname, "wyngbs.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionAbbreviations(Util.getFullPath(dirname, "option.letters", GUB.loadFilesAsResource()));
      Scenario.loadScenarioList(Util.getFullPath(dirname, "scenarios.txt", GUB.loadFilesAsResource()));
    } catch (Throwable t) {
      t.printStackTrace();
    }
    // Set even when loading threw, so a failed load is never retried and later instances keep
    // whatever data was loaded before the failure.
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
  
  /**
   * Returns null for a size letter that is not in plasmas.
   */
  public static Vector getTournamentPlasma(String size)
  {
	  return (Vector) tournamentPlasma.get(size);
  }

	public SFBCadetPlugin() {
		load(getPluginDir());
	}
	
	/**
	 * Builds the short dialog variant, seeded with the board's last segment and the local player's
	 * impulse action.
	 */
	public ActivityDecisionDlg createActivityDlg(String title, String buttons) {
		return new ActivityDecisionShortDlg(this, title, ((SFBCadetGameBoard)getGameBoard()).getLastSegment(), 
				((SFBCadetGameBoard)getGameBoard()).getMyImpulseAction(),
				buttons);
	}
	
	/**
	 * Until this is called, getNumberOfImpulses answers 16 without touching the board.
	 */
	public void markInitialized()
	{
		initialized = true;
		((SFBCadetGameBoard)getGameBoard()).markInitialized();
	}
	
	boolean initialized = false;
	public int getNumberOfImpulses()
	{
		if (!initialized) {
			return 16;
		} else {
			return ((SFBCadetGameBoard)getGameBoard()).getNumberOfImpulses();
	  }
	}
	
	public void setNumberOfImpulses(int numOfImpulses)
	{
		((SFBCadetGameBoard)getGameBoard()).setNumberOfImpulses(numOfImpulses);
	}
	
	public void setUsesEas(boolean flag)
	{
		((SFBCadetGameBoard)getGameBoard()).setUsesEas(flag);
	}

  /**
   * Only at the first impulse or the last impulse, meaning the user impulse equals
   * getNumberOfImpulses, every piece whose label starts with "Freighter " has its speed capped by
   * its damage count. A count of 15 or more gives speed 2, 10 to 14 gives speed 3, and below 10
   * the speed is left alone. The cast assumes such pieces are SFBCadetShipGamePiece.
   */
  protected boolean checkForUnSubmittedEas(String nextImpulse) {
      // set freighter speeds
	  SFBCadetGameBoard board = (SFBCadetGameBoard)getGameBoard();
	  SFBGameBoardAttributes.TurnImpulse currentImpulse = board.getCurrentTurnImpulse();
	  
	  if ((board.isFirstImpulse()) || 
		  (currentImpulse.getUserImpulse() == getNumberOfImpulses())) {
		  Vector v = board.getGameController().getGamePieces(false);
		  for (Enumeration e = v.elements(); e.hasMoreElements();) {
			  GamePiece gp = (GamePiece)e.nextElement();
			  // is a freighter?
			  if (gp.getLabel().indexOf("Freighter ") == 0) {
				  int damage = calculateFreighterDamage(gp.getAttributeObject());
				  if (damage >= 15) {
					  ((SFBCadetShipGamePiece) gp).setCurrentSpeed(2);
				  } else if (damage >= 10) {
					  ((SFBCadetShipGamePiece) gp).setCurrentSpeed(3);
				  }
			  }
		  }
	  }

	  // When the board does not use EAs, the base submission check is bypassed and true is
	  // returned.
	  if (((SFBCadetGameBoard)getGameBoard()).usesEas()) {
		    return super.checkForUnSubmittedEas(nextImpulse);
	  } else {
		  return true;
	  }
  }

  /**
   * Counts the boxes that findBoxByHit returns for 34 and that are neither possible hits for 23
   * nor destroyable.
   */
  protected int calculateFreighterDamage(GamePieceAttributes gpa) {
	  SSD ssd = (SSD) gpa.getAttribute("SSD");

	  SSD.Box[] boxes = ssd.findBoxByHit(34, false);

	  int damage = 0;
	  for (int i = 0; i < boxes.length; i++) {
		  if (!boxes[i].isPossibleHit(23) &&
				  (!boxes[i].canBeDestroyed())) {
			  damage++;
		  }
	  }
	  return damage;
 }
  
  /**
   * After the base allocation, a freighter whose damage count exceeds 5 gets every box found for
   * 23 marked destroyed. A count of 6 triggers this, 5 does not. The base result is returned
   * unchanged.
   */
  public boolean allocateDamage(DACAllocator dacAllocator, GamePieceAttributes 
		  gpa, int rollValue, boolean canPowerHit) {

	  boolean result = super.allocateDamage(dacAllocator, gpa, rollValue, canPowerHit);
	  
	  if (gpa.getLabel().indexOf("Freighter ") == 0) {
		  int damage = calculateFreighterDamage(gpa);
		  if (damage > 5) {
			  SSD ssd = (SSD) gpa.getAttribute("SSD");
			  SSD.Box[] boxes = ssd.findBoxByHit(23, true);
			  if (boxes != null) {
				  for (int i = 0; i < boxes.length; i++) {
					  boxes[i].markDestroyed();
				  }
			  }

		  }
	  }
    return result;
  }

	public String getActivityDecisionAbbrevList() {
		return TOURNAMENT_ACT_DECISION_ABBREV_LIST;
	}

	public String getActivityDecisionList() {
		return TOURNAMENT_ACT_DECISION_ABBREV_LIST;
	}

	public String getSelectImpSegmentList() {
		return TOURNAMENT_IMP_ACT_LIST;
	}

	/**
	 * Returns null when the plugin has no definition, otherwise cadet.pieces inside the plugin
	 * directory.
	 */
	protected String getPiecesFilename() {
      GamePluginDefinition gpd = getGamePluginDefinition();
      if (gpd == null) {
        return null;
      }
      return gpd.getDir() + "/cadet.pieces";
	}

	/**
	 * The file name is built from the nationality, so "Fed" reads TournFed.lib. It is always
	 * loaded with the resource flag true. Returns null when the plugin has no definition.
	 */
	public DroneDefLibrary loadDroneLibrary (String nationality) throws  FileNotFoundException, IOException {
      DroneDefLibrary newLib = new DroneDefLibrary();      
      GamePluginDefinition gpd = getGamePluginDefinition();
      if (gpd == null) {
        return null;
      }
      newLib.load(Util.getFullPath(gpd.getDir(), "Tourn" + nationality + ".lib", true), 
                  true);
      return newLib;
	}
	
	/**
	 * Tournament drone libraries are read-only for every side.
	 */
	public boolean isDroneLibraryEditable(String side)
	{
		return false;
	}
	
	public GamePanel createGamePanel(ChatFrame chatFrame, GamePanel.Configuration cfg) {
		return new SFBCadetGamePanel(chatFrame, cfg);
	}
	
	/**
	 * Reuses an existing selector dialog, showing it and moving it to the pending add location.
	 * Otherwise it creates one filtered by "SFB:filterPieceList", which putShipOnBoard sets to the
	 * chosen ship's counter prefix. Without a game frame it returns without creating anything.
	 */
	public void selectPiece(Frame frame) {
        GameFrame     gameFrame = GUB.getGUB().getUI().getGameFrame(this);
		if (selectorDlg != null) 
		{
			selectorDlg.setVisible(true);
			if (getGameBoard().getAddPieceLocation() != null) 
         	{
         		selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
         	}
		} else {
		   if (gameFrame == null) {
		      return;
		   }
		   GamePanel     gamePanel = gameFrame.getGamePanel();
		   GameController gc = gamePanel.getGameController();
		   
		   selectorDlg = new SFBGamePieceSelectorDlg(frame, gc, (String)getGameBoard().getProperty("SFB:filterPieceList"), false, false);
		}
	}

	/**
	 * Maps each author name to that author's ship-selection message text. postShipSelection echoes
	 * these values as Strings.
	 */
	protected Hashtable msgs = new Hashtable(10);
	
	/**
	 * syncIt becomes true when this author has already submitted a selection. In that case a
	 * resent selection also resyncs the board.
	 */
	public boolean processMessage(GUBNetMessage msg) {
		if (super.processMessage(msg)){
			return true;
		}			
		if (msg.getType().equals(SELECT_SHIP)) {
			boolean syncIt = msgs.containsKey(msg.getAuthor());
			msgs.put(msg.getAuthor(), msg.getObject());
			if (!msg.getAuthor().equals(GUB.getGUB().getUserName())) {
				// A remote selector is asked for user mode, and the callback may make them a room
				// operator.
				getGamePanel().requestUserMode(new SetOperationCallback(), msg.getAuthor()); 
			}
			// Deferred to the Swing event thread because the follow-up changes the board and
			// panels.
			SwingUtilities.invokeLater(new PostShipSelection(syncIt));
			return true;
		}
		return false;
	}

	class SetOperationCallback extends ChatPanel.ModeCallback {
		public SetOperationCallback()  {
			super();
		}
		
		/**
		 * Adds the user as room operator unless the resulting mode is 2.
		 */
		public void call(Result result) {
			super.call(result);
			if (getMode() != 2) {
				GUB.getGUB().addRoomOperator(getRoomName(), getUsername());
			}
		}
	}

	public Vector getTextStyles() {
		Vector styles = super.getTextStyles();
		styles.addElement(SHIP_SELECTION_STYLE);
		return styles;
	}
	
	class PostShipSelection implements Runnable {
		boolean sync = false;
		public PostShipSelection(boolean syncIt) {
			sync = syncIt;
		}

		public void run() {
			postShipSelection(sync);
		}
		
	}

	/**
	 * Waits until selections from at least two authors are recorded. It then places the local
	 * ship, echoes every recorded selection in the ship-selection style, and syncs the board if
	 * this was a repeat submission.
	 */
	protected void postShipSelection(boolean syncIt) {
		if (msgs.size() >= 2) {
			putShipOnBoard();
			Enumeration e = msgs.elements();
			while (e.hasMoreElements()) {
				echoMessage((String) e.nextElement(), SHIP_SELECTION_STYLE);
			}
			if (syncIt) {
				getGameBoard().syncBoard();
			}
		}
	}

	/**
	 * Does nothing unless a ship is pending. When one is, selectionPanel must have been set by
	 * setSelectionPanel, because it is shut down and cleared here. Clearing selectedShip at the
	 * end makes repeated calls harmless.
	 */
	protected void putShipOnBoard() {
		if (selectedShip != null) {
			GameController gc = getGameController();
			gc.addPieceToBoard(selectedShip);
			selectionPanel.shutDown();
			selectionPanel = null;
			getGameBoard().setCurrentGamePiece(selectedShip, true);
			// Restricts later piece-selector dialogs to counters related to the chosen ship.
			getGameBoard().setProperty("SFB:filterPieceList", ((SFBShipGamePiece)selectedShip).getRelatedCounterPrefix());
			if (!getGameBoard().isChatAreaShown()) {
				getGamePanel().removeMessagePanel();
			}
			selectedShip = null;
		}
	}
	
	protected SFBCadetShipSelectionPanel selectionPanel;
	protected GamePiece selectedShip;
	
	public void setSelectionPanel(SFBCadetShipSelectionPanel panel) {
		selectionPanel = panel;
	}
	
	/**
	 * Offline, the ship goes straight onto the board. Online, the local choice is recorded before
	 * broadcasting. Calling postShipSelection places the ship at once if the opponent's selection
	 * has already arrived, and otherwise processMessage completes it later.
	 */
	public void selectShip(GamePiece gp, String msg){
		selectedShip = gp;
		if (GUB.getGUB().isWorkOffline()) {
			putShipOnBoard();
		} else {
			msgs.put(GUB.getGUB().getUserName(), msg);
			sendMessageObject(SELECT_SHIP, msg);
			postShipSelection(false);
		}
	}

	public String getVersion() {
		return "4.1.4";
	}

	/**
	 * Names the piece class used when pieces are added in bulk, the same class the scenario panel
	 * filters ship lists by.
	 */
	public String getMassiveAddClass() {
		return "gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece"; 
	}
}
