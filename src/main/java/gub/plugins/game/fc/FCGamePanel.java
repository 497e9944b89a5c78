/*
 * Keeps the FC game's side windows in step with the board: system-box status panels for own and
 * opponent units, a units panel, an energy-allocation panel, and per-owner SSD and
 * fighter-squadron windows. Each panel lives either in a floating NamedTabFrame or in a WindowTab
 * on the main tab area, picked from board attribute flags, and only frames are registered as
 * floating windows. Piece and board events from the controller drive adds, removes, renames and
 * moves between the own and opponent panels, and also post chat announcements about movement,
 * speed and new pieces. The per-owner SSD and squadron containers are created lazily by showPanel
 * and kept in maps keyed by owner name. initGameBoardController must register the listeners, and
 * the panels must already exist when events arrive, since the handlers use weaponStatusPanel and
 * oppWeaponStatusPanel without null checks.
 */
package gub.plugins.game.fc;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.Util;
import gub.board.NamedTabFrame;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePiece;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.gp.FCBaseGamePiece;
import gub.plugins.game.fc.gp.FCMiscGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePieceAttributes;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;
import gub.plugins.game.fc.ui.EnergyAllocationPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

/**************************************************************************
 * Game panel for FC games: hosts the weapon status, units and EA panels
 * as well as the SSD and fighter squadron windows.
 * This is derived from {@link GamePanel}.
 */
public class FCGamePanel extends GamePanel implements PieceListener, BoardListener
  {
    //
    // fields
    //
    HashMap ssds = new HashMap();
    /**
     * Like ssds, maps an owner name (an empty string when the owner is null) to that owner's
     * container, which showPanel and removeTab treat both as a TabWindow and as a MultiPiecePanel.
     */
    HashMap squadrons = new HashMap();
    
    /**
     * Lists moving pieces whose attributes report isLocal(); the event handlers remove a piece
     * from both panels before adding it to one, so each piece sits in exactly one of them.
     */
    SystemBoxStatusPanel weaponStatusPanel;
    /**
     * Counterpart of weaponStatusPanel for pieces that are not local.
     */
    SystemBoxStatusPanel oppWeaponStatusPanel;
    /**
     * Each container below is either a NamedTabFrame, which is a Window, or a WindowTab; the
     * instanceof Window checks decide floating-window registration.
     */
    TabWindow weaponStatusContainer;
    TabWindow oppWeaponStatusContainer;
    TabWindow mainContainer;
    UnitsTabPanel unitsPanel;
    TabWindow unitsContainer;
    EnergyAllocationPanel eaPanel;
    TabWindow actionContainer;
 
    /**
     * Icons shared by all instances; shipImage decorates SSD frames and squadImage decorates
     * squadron frames.
     */
    static Image swImage;
    static Image shipImage;
    static Image squadImage;
    /**
     * Any failure is swallowed, so the image that failed and every image loaded after it stay
     * null.
     */
    static
    {
      try {
	swImage = (Util.loadImage("data/sfbol/icons/swicon.gif",true)).getImage();
	shipImage = (Util.loadImage("data/sfbol/icons/shipicon.gif",true)).getImage();
	squadImage = (Util.loadImage("data/sfbol/icons/squadicon.gif",true)).getImage();
      } catch (Throwable t) {
      }
    }
    //
    // constructor
    //
    public FCGamePanel (ChatFrame owner, Configuration config)
      {
	super(owner,config);
      }

    //
    // Creates the board controller and registers this panel as its listener.
    //
    public void initGameBoardController (GamePlugin plugin)
      {
	// Registering for both piece and board events is the only route by which the panels in this
	// class learn about pieces.
	controller = new FCGameBoardController(null, GUB.getGUB().getProperties(),plugin);
	controller.addPieceListener(this);
	controller.addBoardListener(this);
      }
    /**
     * Runs the superclass setup first, then builds the three panel containers, so getTabsMain() is
     * presumably ready for the tab variants.
     */
    protected void initFloatingWindows()
      {
	super.initFloatingWindows();
	initWeaponStatusContainer();
	initUnitsPanelContainer();
	initEaPanelContainer();
      }
    /**
     * The null guards in initWeaponStatusContainer make this repeat call a no-op when
     * initFloatingWindows already built the panels, and build them otherwise.
     */
    protected void postInit()
      {
	super.postInit();
	initWeaponStatusContainer();
      }
    protected void initWeaponStatusContainer()
      {
	// Guard against a second call creating a duplicate panel and window.
	if (weaponStatusPanel == null) {
	  weaponStatusPanel = new SystemBoxStatusPanel(getGameController());
	  // The popup flag is read only at creation; later switches go through convertWeaponStatus.
	  if (getFCGameAttributes().isWeaponStatusWindowPopup())
	    weaponStatusContainer = new NamedTabFrame("Weapon Status", weaponStatusPanel, "WeaponStatus");
	  else
	    weaponStatusContainer = new WindowTab(getTabsMain(),"Weapon Status",weaponStatusPanel);
	  weaponStatusContainer.makeVisible();
	  // Only frames are tracked as floating windows; a tab lives inside the main tab area.
	  if (weaponStatusContainer instanceof Window) 
	    addFloatingWindow((Window) weaponStatusContainer);
	}
	if (oppWeaponStatusPanel == null) {
	  oppWeaponStatusPanel = new SystemBoxStatusPanel(getGameController(),false);
	  if (getFCGameAttributes().isWeaponStatusWindowPopup())
	    oppWeaponStatusContainer = new NamedTabFrame("Opponent Weapon Status", oppWeaponStatusPanel, "OppWeaponStatus");
	  else
	    oppWeaponStatusContainer = new WindowTab(getTabsMain(),
						     "Opponent Weapon Status", 
						     oppWeaponStatusPanel);
	  oppWeaponStatusContainer.makeVisible();
	  if (oppWeaponStatusContainer instanceof Window) 
	    addFloatingWindow((Window) oppWeaponStatusContainer);
	}
      }
    /**
     * Unlike the weapon status setup there is no null guard, so each call builds a fresh panel and
     * container.
     */
    protected void initUnitsPanelContainer()
      {
	unitsPanel = new UnitsTabPanel(getGameController());
	if (getFCGameAttributes().isUnitsPanelWindowPopup()) {
	  unitsContainer = new NamedTabFrame("Units", unitsPanel, "UnitsPanel");
	  Util.adjustWindow((Window)unitsContainer);
	} else
	  unitsContainer = new WindowTab(getTabsMain(),"Units",unitsPanel);
	unitsContainer.makeVisible();
	if (unitsContainer instanceof Window) 
	  addFloatingWindow((Window) unitsContainer);
      }
    protected void initEaPanelContainer()
      {
	eaPanel = new EnergyAllocationPanel(getGameController());
	if (getFCGameAttributes().isEaPanelWindowPopup()) {
	  // Window.pack sizes the new frame to the EA panel's preferred size.
	  actionContainer = new NamedTabFrame("EA", eaPanel, "EAPanel");
	  ((Window)actionContainer).pack();
	} else
	  actionContainer = new WindowTab(getTabsMain(),"EA",eaPanel);
	actionContainer.makeVisible();
	if (actionContainer instanceof Window) 
	  addFloatingWindow((Window) actionContainer);
      }
    //
    // PieceListener Methods
    //
    public void pieceEvent(PieceEvent pev)
      {
	// For PIECE_UPDATE_ALL the old value is the whole previous attribute object, so the previous
	// owner is read from it.
	if (PieceEvent.PIECE_UPDATE_ALL.equals(pev.getType()))
	  {
	    GamePiece gp = getGameController().getGamePiece(pev.getId());
	    // The piece may already be gone from the controller; then there is nothing to refresh.
	    if (gp == null) return;
	    GamePieceAttributes am = gp.getAttributeObject();
	    String owner = ((GamePieceAttributes)pev.getOldValue()).getOwner();
	    // Removal uses the previous owner, because am already carries the new one; showing
	    // afterwards places the piece under its current owner.
	    removeSsd(am,owner);
	    removeSquadron(am,owner);
	    // remove from old owner level, and create new one at current owner level.
	    showSsd(am,true,false);
	    showSquadron(am,true,false);
	    // Re-sorting into the status panels moves a piece between the own and opponent lists when
	    // its owner changed. The units panel is not touched on this path.
	    if (am instanceof FCMovingGamePieceAttributes)
	      {
		// Move the piece to the matching weapon status panel
		weaponStatusPanel.removePiece(gp.getID());
		oppWeaponStatusPanel.removePiece(gp.getID());
		if (am.isLocal()) weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)am);
		else oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)am);
	      }
	    owner = null;
	    am = null;
	  }
	else if (PieceEvent.PIECE_UPDATE.equals(pev.getType())||
		 PieceEvent.PIECE_CHANGE.equals(pev.getType()))
	  {
	    GamePiece gp = getGameController().getGamePiece(pev.getId());
	    if (gp == null) return;
	    // Here the old value is the previous owner name. For example, a piece passed from P1 to P2
	    // is removed from the container stored under P1, and showSsd and showSquadron then add it
	    // under P2, creating P2's container if needed.
	    if ("owner".equals(pev.getAttribute()))
	      {
		GamePieceAttributes am = gp.getAttributeObject();
		String oldOwner = (pev.getOldValue() == null) ? "" : (String)pev.getOldValue();
		removeSsd(am,oldOwner);
		removeSquadron(am,oldOwner);
		// The units panel is refreshed by removing and re-adding, so it reflects the new owner.
		if (unitsPanel != null) unitsPanel.removePiece(am);
		showSsd(am,true,false);
		showSquadron(am,true,false);
		if (unitsPanel != null) unitsPanel.addPiece(am);
		if (am instanceof FCMovingGamePieceAttributes)
		  {
		    // Move the piece to the matching weapon status panel
		    weaponStatusPanel.removePiece(gp.getID());
		    oppWeaponStatusPanel.removePiece(gp.getID());
		    if (am.isLocal()) weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)am);
		    else oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)am);
		  }
		am = null;
	      }
	    else if ("Label".equals(pev.getAttribute()))
	      {
		GamePieceAttributes am = gp.getAttributeObject();
		// Old and new labels are passed to the current owner's multi-piece containers, which
		// rename the entry in place.
		renameSsd(am,(String)pev.getOldValue(),(String)pev.getNewValue());
		renameSquadron(am,(String)pev.getOldValue(),(String)pev.getNewValue());
		// The units panel gets no rename call, so the piece is removed and re-added under its new
		// label.
		if (unitsPanel != null) {
		  unitsPanel.removePiece(am);
		  unitsPanel.addPiece(am);
		}
		// The status panel is picked by isLocalOwner() and refreshed in place rather than rebuilt.
		if (gp.isLocalOwner()) weaponStatusPanel.updatePiece(gp.getID());
		else oppWeaponStatusPanel.updatePiece(gp.getID());
		am = null;
	      }
	    else if ("hidden_user_exemptions".equals(pev.getAttribute()))
	      {
		// Handle specific updates to the EAF users:
		try {
		  GamePieceAttributes.HiddenExemptions tval = new GamePieceAttributes.HiddenExemptions("Eaf");
		  System.out.println("Hidden Exemptions old = <"+pev.getOldValue()+"> new = <"+pev.getNewValue()+">");
		  Vector oldus = GamePieceAttributes.createHiddenExemptionsFromString((String)pev.getOldValue());
		  Vector newus = GamePieceAttributes.createHiddenExemptionsFromString((String)pev.getNewValue());
		  int ind = newus.indexOf(tval);
		  Object nv=null,ov=null;
		  if (ind >= 0) { if (!((GamePieceAttributes.HiddenExemptions)newus.get(ind)).isHidden(GUB.getGUB().getUserName())) ov = null; }
		  else nv = tval;
		  ind = oldus.indexOf(tval);
		  if (ind >= 0) { if (!((GamePieceAttributes.HiddenExemptions)oldus.get(ind)).isHidden(GUB.getGUB().getUserName())) nv = null; }
		  else ov = tval;
		} catch (Throwable t) {
		}
	      }
	    else if ("SSD".equals(pev.getAttribute()))
	      {
		// A newly set SSD opens or refreshes the piece's SSD view and lists it in the units panel.
		showSsd(gp.getAttributeObject(),true,false);
		if (unitsPanel != null) unitsPanel.addPiece(gp.getAttributeObject());
	      }
	    else if ("fighter_ssd".equals(pev.getAttribute()))
	      {
		showSquadron(gp.getAttributeObject(),true,false);
	      }
	    else if ("squadron_name".equals(pev.getAttribute()))
	      {
		showSquadron(gp.getAttributeObject(),true,false);
	      }
	    else if ("system_box_status".equals(pev.getAttribute()))
	      {
		// Refresh the piece in its weapon status panel
		if (gp.isLocalOwner()) weaponStatusPanel.updatePiece(gp.getID());
		else oppWeaponStatusPanel.updatePiece(gp.getID());
	      }
	    else if ("current_speed".equals(pev.getAttribute()))
	      {
		// The cast assumes every piece reporting current_speed is an FCMovingGamePiece; any other
		// piece would raise ClassCastException.
		message(1,gp.getLabel()+" changed speed to "+
			((FCMovingGamePiece)gp).getCurrentSpeed(),"Speed Announcements");
	      }
	    else if ("evasive_manuevers".equals(pev.getAttribute()))
	      {
		// The new value must be a Boolean; true and false produce the start and stop
		// announcements.
		if (((Boolean) pev.getNewValue()).booleanValue())
		  message(1,gp.getLabel()+" is now using Evasive Manuevers","Speed Announcements");
		else
		  message(1,gp.getLabel()+" has stopped sing Evasive Manuevers","Speed Announcements");
	      }
	    else if ("facing".equals(pev.getAttribute()))
	      {
		if (gp instanceof FCShipGamePiece)
		  {
		    // A local ship that is sitting still is told about the turn with a null argument.
		    if (gp.isLocalOwner() && ((FCShipGamePiece)gp).isSittingStill())
		        ((FCShipGamePiece)gp).notifyTurn(null);
		    // The facing announcement goes to other players through the plugin. It is skipped on
		    // undo, for pieces owned by others and during playback. Afterwards the move counter is
		    // reset, so after three moves and a turn the text reads "after 3 move(s)" and counting
		    // starts again at 0.
		    if ((gp instanceof FCMovingGamePiece) && // only moving things have this
			!pev.isUndo() &&
			gp.isLocalOwner() && !getGameBoard().getGameController().isPlayingBack()) // dont send msgs for opp's  or if replaying
		      {
			getGamePlugin().sendMessage(gp.getLabel()+" has changed to facing "+
						    gp.getAttributeObject().getFormattedAttribute("facing")+
						    " after "+((FCMovingGamePiece)gp).getNumOfMoves()+
						    " move(s)","Movement Count Announcements");
			((FCMovingGamePiece)gp).setNumOfMoves(0);
		      }
		  }
	      }
	    else if ("boardLocation".equals(pev.getAttribute()))
	      {
		// A side-slip can only be detected for a FacingGamePiece, using the old location, the new
		// location and the current facing.
		boolean sideslip = false;
		// Generate messages about position changes
		boolean showit = (!((FCGameBoard)getGameBoard()).isSuppressMovementEcho());
		if (gp.isShown())
		  {
		    if (gp instanceof FacingGamePiece) 
		      if (SFBPlugin.isSideSlip((BoardLocation)pev.getOldValue(),
					       (BoardLocation)pev.getNewValue(),
					       ((FacingGamePiece)gp).getFacing())) sideslip = true;
		    if (showit)
		      {
			// Do not spam about points of turn
			if (gp instanceof FCMiscGamePiece)
			  {
			    // Point of Slip and Point of Turn markers return early so their placement raises
			    // no movement message.
			    if ("Point of Slip".equals(((FCMiscGamePiece)gp).getType()))
			      return;
			    if ("Point of Turn".equals(((FCMiscGamePiece)gp).getType()))
			      return;
			  }
			// Precedence is undo first, then side-slip, then turn, then plain move; each produces
			// one "Movement Announcements" message.
			if (pev.isUndo())
			  message(1,gp.getLabel()+" has taken back move to "+
				  gp.getAttributeObject().getFormattedAttribute("boardLocation")+
				  gp.getAttributeObject().getFormattedAttribute("facing"),
				  "Movement Announcements");
			else if (sideslip)
			  message(1,gp.getLabel()+" has side-slipped to "+
				  gp.getAttributeObject().getFormattedAttribute("boardLocation")+
				  gp.getAttributeObject().getFormattedAttribute("facing"),
				  "Movement Announcements");
			else { // report either a turn or a plain move
			  // A turn is recognised when the saved facing differs from the current facing; the
			  // cast assumes every shown piece reaching this point is an FCBaseGamePiece.
			  if (((FCBaseGamePiece)gp).getSavedFacing() != ((FCBaseGamePiece)gp).getFacing())
			    message(1,gp.getLabel()+" has turned to "+
				    gp.getAttributeObject().getFormattedAttribute("boardLocation")+
				    gp.getAttributeObject().getFormattedAttribute("facing"),
				    "Movement Announcements");
			  else 
			    message(1,gp.getLabel()+" has moved to "+
				    gp.getAttributeObject().getFormattedAttribute("boardLocation")+
				    gp.getAttributeObject().getFormattedAttribute("facing"),
				    "Movement Announcements");
			}
		      }
		  }
	      }
	  }
      }
    //
    // BoardListener Methods
    //
    public void boardEvent (BoardEvent bev)
      {
	// For a new piece: open its SSD or squadron view, list it in the units panel and the matching
	// status panel, then announce it if it is shown.
	if ("MsgBoardPcAdded".equals(bev.getType()))
	  {
	    GamePieceAttributes ams = (GamePieceAttributes)bev.getObject();
	    showSsd(ams,true,false);
	    showSquadron(ams,true,false);
	    if (unitsPanel != null) unitsPanel.addPiece(ams);
	    if (ams instanceof FCMovingGamePieceAttributes)
	      {
		// Add the piece to the matching weapon status panel
		if (ams.isLocal()) weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)ams);
		else oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)ams);
	      }
	    if (ams != null && ams.isShown()) {
	      if (ams instanceof FCMovingGamePieceAttributes)
		{
		  // If moving piece add current speed information
		  FCMovingGamePieceAttributes am = (FCMovingGamePieceAttributes)ams;
		  // Produces, for example, "L (Type:N) has been added at X, direction D, speed S",
		  // followed by " targeted on T" for seeking weapons.
		  StringBuffer sb = new StringBuffer(ams.getLabel());
		  sb.append(" (Type:");
		  sb.append(ams.getPieceName());
		  sb.append(") has been added at ");
		  sb.append(ams.getFormattedAttribute("boardLocation"));
		  sb.append(", direction ");
		  sb.append(FacingGamePieceAttributes.getFacingString(am.getFacing()));
		  sb.append(", speed ");
		  sb.append(am.getBaseSpeed());
		  if (ams instanceof FCSeekingWeaponGamePieceAttributes)
		    {
		      sb.append(" targeted on ");
		      sb.append(((FCSeekingWeaponGamePieceAttributes)ams).getTarget());
		    }
		  message(1,sb.toString(),
			  "Game Piece Announcements");
		  am  = null;
		}
	      else
		message(1,ams.getLabel()+" (Type:"+ams.getPieceName()+
			") has been added at "+
			ams.getFormattedAttribute("boardLocation"),
			"Game Piece Announcements");
	    }
	  }
	else if ("MsgBoardPcReAdded".equals(bev.getType())){
	  // Re-adds that originate locally are ignored here; remote ones refresh the views.
	  if (!bev.isLocal())
	    {
	      GamePieceAttributes ams = (GamePieceAttributes)bev.getObject();
	      showSsd(ams,true,false);
	      showSquadron(ams,true,false);
	      if (unitsPanel != null) unitsPanel.addPiece(ams);
	      // isPieceListed keeps a re-added piece from being listed twice in either status panel.
	      if ((ams instanceof FCMovingGamePieceAttributes) &&   // Only do this if not already listed
		  !weaponStatusPanel.isPieceListed(ams.getID()) && ams.isLocal())
		weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)ams);
	      if ((ams instanceof FCMovingGamePieceAttributes) &&   // Only do this if not already listed
		  !oppWeaponStatusPanel.isPieceListed(ams.getID()) && !ams.isLocal())
		oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)ams);
	    }
	}
	else if ("MsgBoardPcRemoved".equals(bev.getType())){
	  // Removal uses the piece's current owner to find its SSD and squadron containers.
	  GamePieceAttributes ams = (GamePieceAttributes)bev.getObject();
	  removeSsd(ams);
	  removeSquadron(ams);
	  if (ams != null){
	    // Remove from both weapon status panels and the units panel
	    weaponStatusPanel.removePiece(ams.getID());
	    oppWeaponStatusPanel.removePiece(ams.getID());
	    if (unitsPanel != null) unitsPanel.removePiece(ams);
	  }
	  if (ams != null && ams.isShown()) {
	    // An old value of Boolean true marks a discard; anything else, including null, is reported
	    // as a removal.
	    if ((bev.getOldValue()) != null &&
		((Boolean) bev.getOldValue()).booleanValue() == true)
	      message(1,ams.getLabel()+" has been discarded", "Game Piece Announcements");
	    else
	      message(1,ams.getLabel()+" has been removed", "Game Piece Announcements");
	  }
	  
	}
	else if ("MsgBoardLoaded".equals(bev.getType()) && bev.isLocal())
	  {
	    GamePiece gp;
	    GamePieceAttributes am;
	    // On-board pieces are added to all views, including the status panel that matches
	    // isLocal().
	    Vector pcs = controller.getGamePieces(true);
	    if (pcs != null) {
	      for (int i=0;i<pcs.size();i++) {
		gp = (GamePiece)pcs.elementAt(i);
		am = gp.getAttributeObject();
		showSsd(gp.getAttributeObject(),true,false);
		showSquadron(gp.getAttributeObject(),true,false);
		if (unitsPanel != null) unitsPanel.addPiece(am);
		if (am instanceof FCMovingGamePieceAttributes)
		  {
		    // Add the piece to the matching weapon status panel
		    if (am.isLocal()) weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)am);
		    else oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)am);
		  }
	      }
	    }
	    // Off-board pieces get SSD, squadron and units entries, but are never put in a status
	    // panel.
	    pcs = controller.getOffBoardGamePieces(true);
	    if (pcs != null) {
	      for (int i=0;i<pcs.size();i++) {
		gp = (GamePiece)pcs.elementAt(i);
		showSsd(gp.getAttributeObject(),true,false);
		showSquadron(gp.getAttributeObject(),true,false);
		if (unitsPanel != null) unitsPanel.addPiece(gp.getAttributeObject());
	      }
	    }
	    // The containers are then converted to the popup flags of the loaded board, which can
	    // differ from the flags read when the containers were built.
	    convertWeaponStatus(getFCGameAttributes().isWeaponStatusWindowPopup());
	    convertOpponentWeaponStatus(getFCGameAttributes().isWeaponStatusWindowPopup());
	    convertUnitsPanel(getFCGameAttributes().isUnitsPanelWindowPopup());
	    convertActionPanel(getFCGameAttributes().isEaPanelWindowPopup());
	  }
      }

    public void updateImpulseTurn (){
    }

    /**
     * Builds window names for opponent containers: 1 gives "OppSsd", 2 gives "OppEaf", 3 gives
     * "OppExp" and 4 gives "OppSquad", each followed by the number the board assigns to that
     * owner. Any other value gives a prefix followed by the owner name itself. This class uses 1
     * and 4.
     */
    class FCWindowNameResolver implements WindowNameResolver
    {
	int which;
	public FCWindowNameResolver(int which)
	{
	    this.which = which;
	}
	public String getName(String owner)
	{
	    switch (which)
	    {
	    case 1:
		return "OppSsd"+((FCGameBoard)getGameBoard()).getOpponentSsdNumber(owner);
	    case 2:
		return "OppEaf"+((FCGameBoard)getGameBoard()).getOpponentEafNumber(owner);
	    case 3:
		return "OppExp"+((FCGameBoard)getGameBoard()).getOpponentExpNumber(owner);
	    case 4:
		return "OppSquad"+((FCGameBoard)getGameBoard()).getOpponentSquadronNumber(owner);
	    default:
		return "OopMisc"+owner;
	    }
	}
    }

    //
    // Switch panels between popup windows and tabs
    //
    public void convertOpponentWeaponStatus(boolean popup)
    {
      // convertPopup returns a new container, so the old frame is unregistered first and the
      // result is registered again only if it is a window.
      if (oppWeaponStatusContainer instanceof Window) removeFloatingWindow((Window)oppWeaponStatusContainer);
      oppWeaponStatusContainer = convertPopup(popup,
					      oppWeaponStatusContainer,
					      new ConvertPanel()
	{ public String convertTitle(String title,boolean popup) {
	  // Weapon status titles stay the same whether docked or popped out.
	  return title; }
	},
					      "OppWeaponStatus");
      if (oppWeaponStatusContainer instanceof Window) addFloatingWindow((Window)oppWeaponStatusContainer);
    }
    public void convertWeaponStatus(boolean popup)
    {
	if (weaponStatusContainer instanceof Window)
	    removeFloatingWindow((Window)weaponStatusContainer);
	weaponStatusContainer = convertPopup(popup,
					     weaponStatusContainer,
					     new ConvertPanel()
	    { public String convertTitle(String title,boolean popup) {
		return title; }
	    },
					     "WeaponStatus");
	if (weaponStatusContainer instanceof Window) addFloatingWindow((Window) weaponStatusContainer);
    }
    public void convertUnitsPanel(boolean popup)
    {
	if (unitsContainer instanceof Window)
	    removeFloatingWindow((Window) unitsContainer);
	unitsContainer = convertPopup(popup,
				      unitsContainer,
				      new ConvertPanel()
	    { public String convertTitle(String title,boolean popup) {
		return title; }
	    },
				      "UnitsPanel");
	if (unitsContainer instanceof Window) addFloatingWindow((Window) unitsContainer);
    }
    public void convertActionPanel(boolean popup)
    {
	if (actionContainer instanceof Window) removeFloatingWindow((Window) actionContainer);
	actionContainer = convertPopup(popup,
				       actionContainer,
				       new ConvertPanel()
	    { public String convertTitle(String title,boolean popup) {
		return title; }
	    },
				       "ActionPanel");
	if (actionContainer instanceof Window) addFloatingWindow((Window) actionContainer);
    }
    public void convertSsd(boolean popup)
    {
	convertPopup( popup, ssds,new ConvertMultiPiecePanel()
	    { public String convertTitle(String title,boolean popup) {
		// A popped-out title gains " - " plus the channel name. Docking cuts that suffix off
		// again, so "My SSDs (P1) - ch" becomes "My SSDs (P1)".
		if (popup) return title+ " - "+FCGamePanel.this.getChannelName();
		else {
		    int ind = title.lastIndexOf(" - "+FCGamePanel.this.getChannelName());
		    if (ind < 0) return title;
		    return title.substring(0,ind);
		}
	    }
	    public Image getIconImage(){
		return shipImage; } },
		      new FCWindowNameResolver(1));
    }
    public void convertSquadrons(boolean popup)
    {
	// Applies the same conversion to every per-owner squadron container, with squadron icons and
	// "OppSquad" window names.
	convertPopup( popup, squadrons,new ConvertMultiPiecePanel()
	    { public String convertTitle(String title,boolean popup) {
		if (popup) return title+ " - "+FCGamePanel.this.getChannelName();
		else {
		    int ind = title.lastIndexOf(" - "+FCGamePanel.this.getChannelName());
		    if (ind < 0) return title;
		    return title.substring(0,ind);
		}
	    }
	    public Image getIconImage(){
		return squadImage; } },
		      new FCWindowNameResolver(4));
    }
    public UnitsTabPanel getUnitsTabPanel()
    {
      return unitsPanel;
    }
    public EnergyAllocationPanel getEnergyAllocationPanel()
    {
      return eaPanel;
    }
    public FCGameBoardAttributes getFCGameAttributes()
    {
      // The board attribute object is assumed to be FCGameBoardAttributes; every popup flag in
      // this class is read through here.
      return (FCGameBoardAttributes)((FCGameBoard)getGameBoard()).getBoardAttributeObject();
    }
    public void showUnit(GamePieceAttributes am)
    {
      // Defaults to no scrolling and selecting the unit.
      showUnit(am,false,true);
    }
    public void showUnit(GamePieceAttributes am,boolean scroll, boolean select)
    {
      // Only shown, labelled ship pieces appear in the units panel; anything else returns
      // silently.
      if ((am == null) || (am.getLabel() == null) || (!am.isShown())) return;
      if (!(am instanceof FCShipGamePieceAttributes)) return;
      if (getFCGameAttributes().isUnitsPanelWindowPopup()) showUnitDialog(am,scroll, select);
      else showUnitTab(am,scroll,select);
    }
    /**
     * When select is true, the container is made visible, the piece is refreshed, selected and
     * brought to the front. Otherwise the piece is only refreshed.
     */
    protected void showUnitTab(final GamePieceAttributes am,final boolean scroll, final boolean select)
    {
      if (select) unitsContainer.makeVisible();
      ((MultiPiecePanel)unitsContainer.getComponent()).updatePiece(am);
      if (select)
	{
	  ((MultiPiecePanel)unitsContainer.getComponent()).selectPiece(am);
	  unitsContainer.bringToFront();
	}
    }
    protected void showUnitDialog(GamePieceAttributes am,boolean scroll, boolean select)
    {
      if (select) unitsContainer.makeVisible();
      ((MultiPiecePanel)unitsContainer.getComponent()).updatePiece(am);
      if (select)
	{
	  ((MultiPiecePanel)unitsContainer.getComponent()).selectPiece(am);
	  unitsContainer.bringToFront();
	}
    }
    //
    // Method to show SFB SSDs
    //
    public void showSsd(GamePieceAttributes am)
      {
	// Defaults to no scrolling and selecting the piece.
	showSsd(am,false,true);
      }
    public void showSsd(GamePieceAttributes am,boolean scroll, boolean select)
      {
	if ((am == null) || (am.getLabel() == null) || (!am.isShown())) return;
	if (!(am instanceof FCShipGamePieceAttributes)) return;
	if (getFCGameAttributes().isSsdWindowPopup()) showSsdDialog(am,scroll, select);
	else showSsdTab(am,scroll,select);
      }
    protected void showSsdTab(GamePieceAttributes am,boolean scroll, boolean select)
      {
	// The tab variant uses titles without a channel suffix and passes a null window key.
	showPanel(am,scroll,select,new PanelAction(null)
	  {
	    public String getTitle(String owner)
	      { if (owner.equals(GUB.getGUB().getUserName())) return "My SSDs ("+owner+")";
	      else return "Opponent SSDs ("+owner+")"; }
	    public JComponent createComponent(GamePlugin pgn,boolean active)
	    { return new MultishipSSDPanel((FCPlugin)pgn,active); }          
	    public TabWindow createContainer(String id,JComponent container)
	    { return new MultiPieceJPanel(
					  FCGamePanel.this.getTabsMain(),id,container); }
	    public void setupHotKey(String owner,JComponent container)
	    { }
	    public HashMap getHash() { return ssds; }
	  });
      }
    protected void showSsdDialog(GamePieceAttributes am,boolean scroll, boolean select)
      {
	final String wkey;
	// The key is "MySsd" for local pieces and "OppSsd" plus the board's number for that owner
	// otherwise, matching what FCWindowNameResolver(1) produces.
	if (am.isLocal()) wkey = "MySsd";
	else wkey = "OppSsd"+((FCGameBoard)getGameBoard()).getOpponentSsdNumber(am.getOwner());
	showPanel(am,scroll,select,new PanelAction(wkey)
	  {
	    public String getTitle(String owner)
	      { if (owner.equals(GUB.getGUB().getUserName())) return "My SSDs ("+owner+") - "+FCGamePanel.this.getChannelName();
	      else return "Opponent SSDs ("+owner+") - "+FCGamePanel.this.getChannelName(); }
	    public JComponent createComponent(GamePlugin pgn,boolean active)
	    { return new MultishipSSDPanel((FCPlugin)pgn,active); }          
	    public TabWindow createContainer(String id,JComponent container)
	    { MultiPiecePanelFrame dlg = new MultiPiecePanelFrame(id,container,name);
	      dlg.setIconImage(shipImage);
	      return dlg;
	    }
	    public void setupHotKey(String owner,JComponent container)
	    { }
	    public HashMap getHash() { return ssds; }
	  });
      }
    public void removeSsd(GamePieceAttributes am,String old)
      {
	removeTab(am,ssds,old);
      }
    public void removeSsd (GamePieceAttributes am)
      {
	removeTab(am,ssds);
      }
    /**
     * Passing an explicit owner lets the rename reach a container stored under an owner other than
     * the piece's current one.
     */
    public void renameSsd (GamePieceAttributes am, String oldName, String newName, String old)
      {
	renameTab(am,ssds,oldName,newName,old);
      }
    public void renameSsd (GamePieceAttributes am, String oldName, String newName)
      { 
	renameTab(am,ssds,oldName,newName);
      }
    //
    // Method to show Fighter SSDs
    //
    public void showSquadron(GamePieceAttributes am)
      {
	showSquadron(am,false,true);
      }
    /**
     * Event handlers call this for every piece, so these guards let through only shown, labelled
     * shuttle pieces that have a fighter SSD.
     */
    public void showSquadron(GamePieceAttributes am,boolean scroll, boolean select)
      {
	if ((am == null) || (am.getLabel() == null) || (!am.isShown())) return;
	if (!(am instanceof FCShuttleGamePieceAttributes)) return;
	if (((FCShuttleGamePieceAttributes)am).getFighterSSD() == null) return;
	if (getFCGameAttributes().isSquadronWindowPopup()) showSquadronDialog(am,scroll, select);
	else showSquadronTab(am,scroll,select);
      }
    protected void showSquadronTab(GamePieceAttributes am, boolean scroll, boolean select)
      {
	showPanel(am,scroll,select,new PanelAction(null)
	  {
	    public String getTitle(String owner)
	      { if (owner.equals(GUB.getGUB().getUserName())) return "My Fighter Squadrons ("+owner+")";
	      else return "Opponent Fighter Squadrons ("+owner+")"; }
	    public JComponent createComponent(GamePlugin pgn,boolean active)
	    { return new MultiSquadronPanel((FCPlugin)pgn,active); }
	    public TabWindow createContainer(String id,JComponent container)
	    { return new MultiPieceJPanel(
					  FCGamePanel.this.getTabsMain(),id,container); }
	    public void setupHotKey(String owner,JComponent container)
	    { }
	    public HashMap getHash() { return squadrons; }
	  });
      }
    protected void showSquadronDialog(GamePieceAttributes am,boolean scroll, boolean select)
      {
	final String wkey;
	// The key is "MySquadrons" for local pieces, otherwise "OppSquadrons" plus the board's
	// squadron number for that owner.
	if (am.isLocal()) wkey = "MySquadrons";
	else wkey = "OppSquadrons"+((FCGameBoard)getGameBoard()).getOpponentSquadronNumber(am.getOwner());
	showPanel(am,scroll,select,new PanelAction(wkey)
	  {
	    public String getTitle(String owner)
	      { if (owner.equals(GUB.getGUB().getUserName())) return "My Fighter Squadrons ("+owner+") - "+FCGamePanel.this.getChannelName();
	      else return "Opponent Fighter Squadrons ("+owner+") - "+FCGamePanel.this.getChannelName(); }
	    public JComponent createComponent(GamePlugin pgn,boolean active)
	    { return new MultiSquadronPanel((FCPlugin)pgn,active); }          
	    public TabWindow createContainer(String id,JComponent container)
	    { MultiPiecePanelFrame dlg = new MultiPiecePanelFrame(id,container,name);
	      dlg.setIconImage(squadImage);
	      return dlg;
	    }
	    public void setupHotKey(String owner,JComponent container)
	    { }
	    public HashMap getHash() { return squadrons; }
	  });
      }
    /**
     * The old owner locates the container the piece was listed in before an owner change.
     */
    public void removeSquadron(GamePieceAttributes am,String oldowner)
      {
	removeTab(am,squadrons,oldowner);
      }
    public void removeSquadron(GamePieceAttributes am)
      {
	removeTab(am,squadrons);
      }
    public void renameSquadron (GamePieceAttributes am, String oldName, String newName, String old)
      {
	renameTab(am,squadrons,oldName,newName,old);
      }
    public void renameSquadron (GamePieceAttributes am, String oldName, String newName)
      { 
	renameTab(am,squadrons,oldName,newName);
      }

    //
    // Common codes
    //
    protected void showPanel(GamePieceAttributes am, boolean scroll, boolean select, PanelAction action)
      {
	String owner;
	TabWindow rt = null;
	// newtab starts as select, and becomes true when a container is created, so a new container is
	// always made visible.
	boolean newtab = select;
	if (am == null) return;
	owner = am.getOwner();
	if (am.getLabel() == null) { return; }
	if (owner == null) owner = "";
	// A failure while reading the map is printed and the piece is left unshown.
	try{
	  rt = (TabWindow) action.getHash().get(owner);
	}catch(Throwable t){
	  t.printStackTrace();
	  return;
	}
	if (rt == null)
	  {
	    String title = action.getTitle(owner);
	    boolean me;
	    // The component is built active only for the current user's own pieces.
	    if (owner.equals(GUB.getGUB().getUserName())) me = true;
	    else me = false;
	    rt = action.createContainer(title,action.createComponent((FCPlugin)getGamePlugin(),me));
	    if (rt instanceof Window)
		addFloatingWindow((Window)rt);
	    // The container is stored before it is shown, so later calls for the same owner reuse it.
	    // For example, a second piece from P2 with select false finds P2's container and leaves
	    // its visibility unchanged.
	    action.getHash().put(owner,rt);
	    newtab = true;
	  }
	if (newtab) { rt.makeVisible(); }
	((MultiPiecePanel)rt).updatePiece(am);
	if (select)
	  {
	    ((MultiPiecePanel)rt).selectPiece(am);
	    rt.bringToFront();
	  }
	// Invalidation followed by repaint lays out and redraws the container after the piece update.
	rt.getComponent().invalidate();
	rt.getComponent().repaint();
      }
    public void removeTab(GamePieceAttributes am,HashMap hash)
      {
	removeTab(am,hash,null);
      }
    /**
     * A non-null owner overrides am.getOwner(), for lookups made just after the owner changed; a
     * null owner falls back to the empty-string key, as in showPanel.
     */
    public void removeTab(GamePieceAttributes am,HashMap hash,String owner)
      {
	if (am == null) return;
	String ouser;
	if (owner == null) ouser = am.getOwner();
	else ouser = owner;
	if (am.getLabel() == null) { return; }
	if (ouser == null) ouser = "";
	MultiPiecePanel mpp = (MultiPiecePanel)hash.get(ouser);
	// An owner with no container has nothing to remove, so the call does nothing.
	if (mpp != null) mpp.removePiece(am);
      }
    public void renameTab(GamePieceAttributes am,HashMap hash,String oldName, String newName)
      {
	renameTab(am,hash,oldName,newName,null);
      }
    /**
     * Uses the same owner lookup as removeTab; only an existing container is told to rename.
     */
    public void renameTab(GamePieceAttributes am,HashMap hash,String oldName, String newName,String owner)
      {
	if (am == null) return;
	String ouser;
	if (owner == null) ouser = am.getOwner();
	else ouser = owner;
	if (am.getLabel() == null) { return; }
	if (ouser == null) ouser = "";
	MultiPiecePanel mpp = (MultiPiecePanel)hash.get(ouser);
	if (mpp != null) mpp.renamePiece(oldName,newName);
      }
}
