/*
 * Keeps the Star Fleet Battles side windows in step with the game: per-owner SSD, EAF, expendables
 * and fighter squadron panels, two weapon status lists and an impulse chart. Piece and board
 * events from the controller arrive in pieceEvent and boardEvent. These dispatch on the event type
 * or on the changed attribute name and call the show, remove and rename methods for each panel
 * kind. Those methods all end in showPanel, removeTab and renameTab, which keep one container per
 * owner in the four HashMaps. Board attributes decide whether each container is a tab in the main
 * tab window or a floating frame, and floating ones are registered with addFloatingWindow.
 * initGameBoardController must run before events are expected, and postInit must build the chart
 * and weapon status panels before any event handler touches them.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.Util;
import gub.board.NamedTabFrame;
import gub.board.eventlog.EventLog;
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
import gub.plugins.game.sfb.expendable.MultishipExpendPanel;
import gub.plugins.game.sfb.gp.SFBBaseGamePiece;
import gub.plugins.game.sfb.gp.SFBMiscGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

public class SFBGamePanel extends GamePanel
  implements PieceListener, BoardListener {
  /**
   * Key is the owner name, with the empty string for pieces without an owner. Value is a TabWindow
   * that is also a MultiPiecePanel: a MultiPieceJPanel when shown as a tab, a MultiPiecePanelFrame
   * when shown as a popup. showPanel creates an entry for the first piece of an owner, and
   * removeTab deletes it when that owner's last piece leaves.
   */
  protected HashMap eafs = new HashMap();  // hold eaf's key = owner, value = tab frame...if needed
  /**
   * Same layout as eafs, but only ship attributes reach it, through showSsd.
   */
  protected HashMap ssds = new HashMap();  // holds ssd's key = owner, value = tab frame...if needed
  /**
   * Same layout, but showExpendable admits only locally owned ships. The plasma_launchers update
   * in pieceEvent also reads it, and it never creates an entry.
   */
  HashMap expendables = new HashMap();   // holds expendables, key = owner, value = container
  /**
   * Same layout, filled by showSquadron with shuttle pieces that carry a fighter SSD.
   */
  HashMap squadrons = new HashMap();   // holds squadrons, key = owner, value = container
  /**
   * Created in postInit. updateImpulseTurn pushes the board's impulse and speeds into it.
   */
  SFBImpulseChart impChart;
  /**
   * convertImpChart may replace this container, so code reads the field each time rather than
   * keeping its own reference.
   */
  TabWindow impChartContainer;
  /**
   * Lists the moving pieces whose attributes report isLocal; oppWeaponStatusPanel lists the rest.
   * The event handlers remove a piece from both lists before adding it to one, so a piece sits in
   * only one list.
   */
  SystemBoxStatusPanel weaponStatusPanel;
  SystemBoxStatusPanel oppWeaponStatusPanel;
  /**
   * Both weapon status containers can be swapped by the convert methods, just like
   * impChartContainer.
   */
  TabWindow weaponStatusContainer;
  TabWindow oppWeaponStatusContainer;
  /**
   * Static, so the icons are loaded once per class and shared by every panel's popup frames.
   */
  static protected Image eafImage;
  static protected Image swImage;
  static protected Image shipImage;
  static protected Image squadImage;

  static {
    // Any load failure is swallowed. The images that were not loaded stay null, and the later
    // setIconImage calls then receive null.
    try {
      eafImage = Util.loadImage("data/sfbol/icons/eaicon.gif", true).getImage();
      swImage = Util.loadImage("data/sfbol/icons/swicon.gif", true).getImage();
      shipImage = Util.loadImage("data/sfbol/icons/shipicon.gif", true).getImage();
      squadImage = Util.loadImage("data/sfbol/icons/squadicon.gif", true).getImage();
    }catch (Throwable t) {}
  }

  /**
   * Only delegates. Panels are built later in postInit, once the game board and its attributes
   * exist.
   */
  public SFBGamePanel(ChatFrame chat, Configuration configuration) {
    super(chat, configuration);
  }

  /**
   * Builds the SFB controller and registers this panel as both piece listener and board listener.
   * Without these registrations pieceEvent and boardEvent would never run. The first constructor
   * argument is passed as null.
   */
  public void initGameBoardController(GamePlugin gamePlugin) {
	    controller = new SFBGameBoardController(null, GUB.getGUB().getProperties(), gamePlugin);
	    controller.addPieceListener(this);
	    controller.addBoardListener(this);
  }
  
  /**
   * Builds the impulse chart, then my weapon status, then opponent weapon status. Each follows the
   * same steps: pick a popup NamedTabFrame or a WindowTab in the main tabs according to the board
   * attribute, make it visible, and register it as a floating window if it is a Window.
   */
  @Override
  protected void postInit() {
    // The base initialization runs first so getTabsMain, getGamePlugin and the game board are
    // available for the steps below.
    super.postInit();
      impChart = new SFBImpulseChart((SFBPlugin)getGamePlugin());
      impChart.setupHotKey();
      if (getSFBGameAttributes().isImpChartWindowPopup()) {
        // The third argument is the same window name that convertImpChart later passes to
        // convertPopup, so the popup keeps one name across conversions.
        impChartContainer = new NamedTabFrame("Impulse Chart", impChart, "ImpulseChart");
      }
      else {
        impChartContainer = new WindowTab(getTabsMain(), "Impulse Chart", impChart);
      }
      impChartContainer.makeVisible();
      // Only containers that are Windows are registered. Tab containers live inside the main tab
      // window and are not tracked here.
      if (impChartContainer instanceof Window) {
        addFloatingWindow((Window)impChartContainer);
      }
      // The single-argument constructor is used for the local list; the opponent list below passes
      // an extra false.
      weaponStatusPanel = new SystemBoxStatusPanel(getGameController());
      weaponStatusPanel.setupHotKey(false);
      // The opponent panel below chooses its first placement from its own opponent weapon status
      // flag. MsgBoardLoaded applies both flags again through the convert methods.
      if (getSFBGameAttributes().isWeaponStatusWindowPopup()) {
        weaponStatusContainer = new NamedTabFrame("My Weapon Status", weaponStatusPanel, "WeaponStatus");
      }
      else {
        weaponStatusContainer = new WindowTab(getTabsMain(), "My Weapon Status", weaponStatusPanel);
      }
      weaponStatusContainer.makeVisible();
      if (weaponStatusContainer instanceof Window) {
        addFloatingWindow((Window)weaponStatusContainer);
      }
      // add opponent weapon status
      oppWeaponStatusPanel = new SystemBoxStatusPanel(getGameController(), false);
      oppWeaponStatusPanel.setupHotKey(false);
      // Placement here follows isOppWeaponStatusWindowPopup.
      if (getSFBGameAttributes().isOppWeaponStatusWindowPopup()) {
        oppWeaponStatusContainer = new NamedTabFrame("Opponent Weapon Status", oppWeaponStatusPanel, "OppWeaponStatus");
      }
      else {
        oppWeaponStatusContainer = new WindowTab(getTabsMain(), "Opponent Weapon Status", oppWeaponStatusPanel);
      }
      oppWeaponStatusContainer.makeVisible();
      if (oppWeaponStatusContainer instanceof Window) {
        addFloatingWindow((Window)oppWeaponStatusContainer);
      }
  }
	  
  /** Called when a user leaves the channel */
  public void removeUser(String sender) {
    // Runs the base cleanup first. If the departing user still owns any piece, the SFB plugin's
    // action in progress is then cancelled.
    super.removeUser(sender);
    // clean up
    if (getGameController().doesUserHaveAnyGamePieces(sender)) {
      ((SFBPlugin)getGamePlugin()).cancelAction();
    }
  }

  /**
   * Returns null until postInit has run.
   */
  public SFBImpulseChart getImpulseChart() { return impChart; }

  /**
   * Ignores events for ids the controller no longer knows. PIECE_UPDATE_ALL is handled as a
   * whole-piece refresh; PIECE_UPDATE and PIECE_CHANGE branch on the name of the changed
   * attribute.
   */
  public void pieceEvent(PieceEvent ev) {
    // For this type the old value is the complete previous attributes object, so the previous
    // owner is read from it rather than from a string.
    if (PieceEvent.PIECE_UPDATE_ALL.equals(ev.getType())) {
      GamePiece gp = getGameController().getGamePiece(ev.getId());
      if (gp == null) return;

      GamePieceAttributes attr = gp.getAttributeObject();
      String oldOwner = null;
      // if added or removed then update
      oldOwner = ((GamePieceAttributes)ev.getOldValue()).getOwner();
      // clean up old panels and add to new
      removeSsd(attr, oldOwner);
      removeEaf(attr, oldOwner);
      removeExpendable(attr, oldOwner);
      removeSquadron(attr, oldOwner);
      showSsd(attr, false, false);
      showEaf(attr, false, false);
      showExpendable(attr, false, false);
      showSquadron(attr, false, false);

      // Only moving pieces appear in the weapon status lists. Removing from both and adding by
      // isLocal moves a piece between lists when it changes hands.
      if (attr instanceof SFBMovingGamePieceAttributes) {
        // update weapon status
        weaponStatusPanel.removePiece(gp.getID());
        oppWeaponStatusPanel.removePiece(gp.getID());
        if (attr.isLocal()) {
          weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)attr);
        }
        else {
          oppWeaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)attr);
        }
      }
      oldOwner = null;
      attr = null;	    
    }
    else if (PieceEvent.PIECE_UPDATE.equals(ev.getType()) ||
             PieceEvent.PIECE_CHANGE.equals(ev.getType())) {
      GamePiece gp = getGameController().getGamePiece(ev.getId());
      if (gp == null) return;
      // Here the old value is the previous owner name as a String. The panels filed under that
      // name lose the piece, and it is then shown under its new owner, mirroring the update-all
      // branch.
      if ("owner".equals(ev.getAttribute())) {
        GamePieceAttributes attr = gp.getAttributeObject();
        // clean up old panels and add to new; no previous owner means the unowned panels, ""
        String oldOwner = ev.getOldValue() == null ? "" : (String)ev.getOldValue();
        removeSsd(attr, oldOwner);
        removeEaf(attr, oldOwner);
        removeExpendable(attr, oldOwner);
        removeSquadron(attr, oldOwner);
        showSsd(attr, false, false);
        showEaf(attr, false, false);
        showExpendable(attr, false, false);
        showSquadron(attr, false, false);
        if (attr instanceof SFBMovingGamePieceAttributes) {
          // update weapon status
          weaponStatusPanel.removePiece(gp.getID());
          oppWeaponStatusPanel.removePiece(gp.getID());
          if (attr.isLocal()) {
            weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)attr);
          }
          else {
            oppWeaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)attr);
          }
        }
        attr = null;
      }
      else if ("Label".equals(ev.getAttribute())) {
        // check for change label for SSD opponent label
        GamePieceAttributes attr = gp.getAttributeObject();
        // update tab names
        renameSsd(attr, (String)ev.getOldValue(), (String)ev.getNewValue());
        renameEaf(attr, (String)ev.getOldValue(), (String)ev.getNewValue());
        renameExpendable(attr, (String)ev.getOldValue(), (String)ev.getNewValue());
        renameSquadron(attr, (String)ev.getOldValue(), (String)ev.getNewValue());
        // update weapon status
        if (gp.isLocalOwner()) {
        	// The list is chosen by isLocalOwner on the piece itself, not by the attributes'
        	// isLocal.
        	weaponStatusPanel.updatePiece(gp.getID());
        }
        else {
          oppWeaponStatusPanel.updatePiece(gp.getID());
        }
        ((SFBGameBoard)getGameBoard()).updateFleetInfoDlg();
      }
      else if ("hidden".equals(ev.getAttribute())) {
        try {
          if (((String)ev.getOldValue()).indexOf("Eaf") >= 0 &&
              ((String)ev.getNewValue()).indexOf("Eaf") < 0) {
            showEaf(gp.getAttributeObject(), true, false);
          }
          if (((String)ev.getOldValue()).indexOf("target_id") >= 0 &&
              ((String)ev.getNewValue()).indexOf("target_id") < 0) {
            ((SFBGameBoard)getGameBoard()).updateFleetInfoDlg();
          }
        }catch (Throwable t) {t.printStackTrace();}
      }
      else if ("hidden_user_exemptions".equals(ev.getAttribute())) {
        try {
          // Used only as the probe for indexOf, so finding an entry depends on
          // HiddenExemptions.equals.
          GamePieceAttributes.HiddenExemptions eaf = new GamePieceAttributes.HiddenExemptions("Eaf");
          // Printed to standard output on every change of this attribute.
          System.out.println("Hidden Exemptions old = <"+ev.getOldValue()+"> new = <"+ev.getNewValue()+">");
          Vector he = GamePieceAttributes.createHiddenExemptionsFromString((String)ev.getOldValue());
          Vector we = GamePieceAttributes.createHiddenExemptionsFromString((String)ev.getNewValue());
          int idx = we.indexOf(eaf);
          GamePieceAttributes.HiddenExemptions nex = null;
          GamePieceAttributes.HiddenExemptions oex = null;
          if (idx >= 0) {
            nex = (GamePieceAttributes.HiddenExemptions)we.get(idx);
            if (!nex.isHidden(GUB.getGUB().getUserName()))
              nex = null;
          }
          else nex = eaf;
          // now do old
          idx = he.indexOf(eaf);
          if (idx >= 0) {
            oex = (GamePieceAttributes.HiddenExemptions)he.get(idx);
            if (!oex.isHidden(GUB.getGUB().getUserName()))
              oex = null;
          }
          else oex = eaf;
          // Any other combination, such as visible to visible or visible to hidden, leaves the EAF
          // panel as it is.
          if (oex != null && nex == null) {
            // got to remove attribute/force it to be displayed
            showEaf(gp.getAttributeObject(), true, false);
          }
        }catch (Throwable t) {}
      }
      else if ("SSD".equals(ev.getAttribute())) showSsd(gp.getAttributeObject(), false, false);
      else if ("fighter_ssd".equals(ev.getAttribute())) showSquadron(gp.getAttributeObject(), false, false);
      else if ("squadron_name".equals(ev.getAttribute())) showSquadron(gp.getAttributeObject(), false, false);
      else if ("system_box_status".equals(ev.getAttribute())) {
        // update weapon status
        if (gp.isLocalOwner()) {
          weaponStatusPanel.updatePiece(gp.getID());
        }
        else {
          oppWeaponStatusPanel.updatePiece(gp.getID());
        }
      }
      else if ("plasma_launchers".equals(ev.getAttribute())) {
        // Updates only an expendables panel that already exists for the owner; no panel is created
        // from this event.
        MultiPiecePanel ex = (MultiPiecePanel)expendables.get(gp.getOwner());
        if (ex != null) {
          ex.updatePiece(gp.getAttributeObject());
        }
      }
      else if ("Eaf".equals(ev.getAttribute())) showEaf(gp.getAttributeObject(), false, false);
      else if ("current_speed".equals(ev.getAttribute())) {
        String message = gp.getLabel()+" changed speed to "+((SFBMovingGamePiece)gp).getCurrentSpeed();
        message(1, message, "Speed Announcements");
        if (GUB.getGUB().getUserName().equals(gp.getOwner())) {
          EventLog.Entry newEntry = new EventLog.Entry(getGamePlugin().getLockEventKey(),
                                                       getGamePlugin().getLockEventKey(),
                                                       message, true);
          getGameController().addLogEntry(newEntry, true, true);
        }
      }
      else if ("facing".equals(ev.getAttribute())) {
       // the turning of a ship, if it is turning reset the weapon status
       if (gp instanceof SFBShipGamePiece) {
         if (gp.isLocalOwner() && ((SFBShipGamePiece)gp).isSittingStill()) {
           ((SFBShipGamePiece)gp).notifyTurn(null);
         }
         // update the movement count
         if (gp instanceof SFBMovingGamePiece && !ev.isUndo() &&
             gp.isLocalOwner() && !getGameBoard().getGameController().isPlayingBack()) {
           getGamePlugin().sendMessage(gp.getLabel()+" has changed to facing "+gp.getAttributeObject().getFormattedAttribute("facing")+
                             " after "+((SFBMovingGamePiece)gp).getNumOfMoves()+" move(s)",
                             "Movement Count Announcements");
           ((SFBMovingGamePiece)gp).setNumOfMoves(0);
         }

       }
      }
      else if ("boardLocation".equals(ev.getAttribute())) {
       // the motion of a piece, announce the move in the chat
        boolean sideslipped = false;
        // True unless the board's movement echo suppression is on.
        boolean isMsgAllowed = ((SFBGameBoard)getGameBoard()).isSuppressMovementEcho() ? false : true;
        if (gp.isShown()) {
          // check for sideslip to other hex
          if (gp instanceof FacingGamePiece) {
            if (SFBPlugin.isSideSlip((BoardLocation)ev.getOldValue(),
                                    (BoardLocation)ev.getNewValue(),
                                    ((FacingGamePiece)gp).getFacing()))
              sideslipped = true;
          }
          // write stuff to the chat
          if (isMsgAllowed) {
            // is it a point of turn/sideslip counter?
            if (gp instanceof SFBMiscGamePiece) {
              // Point of Slip and Point of Turn markers return without any message.
              SFBMiscGamePiece mgp = (SFBMiscGamePiece)gp;
              if ("Point of Slip".equals(mgp.getType())) return;
              if ("Point of Turn".equals(mgp.getType())) return;
            }
            // Message priority is undo, then side-slip, then turn, then plain move. All four forms
            // append the formatted location and facing.
            if (ev.isUndo())
              message(1, gp.getLabel()+" has taken back move to "+gp.getAttributeObject().getFormattedAttribute("boardLocation")+gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
            else {
              if (sideslipped) {
                message(1, gp.getLabel()+" has side-slipped to "+gp.getAttributeObject().getFormattedAttribute("boardLocation")+gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
              }
              else {
                // A turn is detected by comparing the saved facing with the current one. The cast
                // assumes every shown piece that reaches here is an SFBBaseGamePiece.
                if (((SFBBaseGamePiece)gp).getSavedFacing() != ((SFBBaseGamePiece)gp).getFacing())
                  message(1, gp.getLabel()+" has turned to "+gp.getAttributeObject().getFormattedAttribute("boardLocation")+gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
                else message(1, gp.getLabel()+" has moved to "+gp.getAttributeObject().getFormattedAttribute("boardLocation")+gp.getAttributeObject().getFormattedAttribute("facing"), "Movement Announcements");
                gp = null;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Dispatches on the board event type string. Reloaded boards take the last branch, which
   * rebuilds every panel from the controller.
   */
  public void boardEvent(BoardEvent ev) {
    // Hovering over a stack shows and selects the ship's SSD, EAF and expendables entries.
    // setButtons stays false, so an existing hidden panel is not raised, while a newly created one
    // still becomes visible in showPanel.
    if ("MsgBoardAuxilaryPieceSelect".equals(ev.getType())) {
      // mouse over stack event
      String id = (String)ev.getObject();
      GamePiece gp = getGameController().getGamePiece(id);
      if (gp == null) return;
      GamePieceAttributes attr = gp.getAttributeObject();
      if (attr instanceof SFBShipGamePieceAttributes) {
        showSsd(attr, true, false);
        showEaf(attr, true, false);
        showExpendable(attr, true, false);
      }
    }
    else if ("MsgBoardPcAdded".equals(ev.getType())) {
      GamePieceAttributes gpa = (GamePieceAttributes)ev.getObject();
      showSsd(gpa, false, false);
      showEaf(gpa, false, false);
      showExpendable(gpa, false, false);
      showSquadron(gpa, false, false);
      if (gpa instanceof SFBMovingGamePieceAttributes) {
        // update weapon status
        if (gpa.isLocal()) {
          weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)gpa);
        }
        else {
          oppWeaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)gpa);
        }
      }
      // The null check comes after the show calls, which each return early on null.
      if (gpa != null && gpa.isShown()) {
        ((SFBGameBoard)getGameBoard()).updateFleetInfoDlg();
        // if on board then send a message
        if (gpa instanceof SFBMovingGamePieceAttributes) {
          // Example: label "Shuttle1", type "Admin", speed 6, launched by "Cruiser" gives
          // "Shuttle1 (Type:Admin) has been added at <location>, direction <facing>, speed 6 was
          // launched by Cruiser".
          StringBuffer msg = new StringBuffer(gpa.getLabel());
          msg.append(" (Type:");
          msg.append(gpa.getPieceName());
          msg.append(") has been added at ");
          msg.append(gpa.getFormattedAttribute("boardLocation"));
          msg.append(", direction ");
          msg.append(FacingGamePieceAttributes.getFacingString(((SFBMovingGamePieceAttributes)gpa).getFacing()));
          msg.append(", speed ");
          msg.append(((SFBMovingGamePieceAttributes)gpa).getCurrentSpeed());
          // The launcher's label is appended only while the launching piece is still known to the
          // controller. Shuttles and seeking weapons are handled the same way.
          if (gpa instanceof SFBShuttleGamePieceAttributes) {
            GamePiece launchUnit = getGameController().getGamePiece(((SFBShuttleGamePieceAttributes)gpa).getLaunchUnitId());
            if (launchUnit != null) {
              msg.append(" was launched by ");
              msg.append(launchUnit.getLabel());
            }
          }
          if (gpa instanceof SFBSeekingWeaponGamePieceAttributes) {
            GamePiece launchUnit = getGameController().getGamePiece(((SFBSeekingWeaponGamePieceAttributes)gpa).getLaunchUnitId());
            if (launchUnit != null) {
              msg.append(" was launched by ");
              msg.append(launchUnit.getLabel());
            }
          }
          message(1, msg.toString(), "Game Piece Announcements");
          msg = null;
        }
        else {
          message(1, gpa.getLabel()+" (Type:"+gpa.getPieceName()+") has been added at "+gpa.getFormattedAttribute("boardLocation"), "Game Piece Announcements");
        }
      }
      else gpa = null;
    }
    else if ("MsgBoardPcReAdded".equals(ev.getType()) && !ev.isLocal()) {
      GamePieceAttributes gpa = (GamePieceAttributes)ev.getObject();
      showSsd(gpa, false, false);
      showEaf(gpa, false, false);
      showExpendable(gpa, false, false);
      showSquadron(gpa, false, false);
      if (gpa instanceof SFBMovingGamePieceAttributes) {
        // update weapon status
        if (!weaponStatusPanel.isPieceListed(gpa.getID()) && gpa.isLocal()) {
          weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)gpa);
        }
        if (!oppWeaponStatusPanel.isPieceListed(gpa.getID()) && !gpa.isLocal()) {
          oppWeaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)gpa);
        }
      }
      ((SFBGameBoard)getGameBoard()).updateFleetInfoDlg();
      gpa = null;
    }
    else if ("MsgBoardPcRemoved".equals(ev.getType())) {
      GamePieceAttributes gpa = (GamePieceAttributes)ev.getObject();
      removeSsd(gpa);
      removeEaf(gpa);
      removeExpendable(gpa);
      removeSquadron(gpa);
      if (gpa != null) {
        weaponStatusPanel.removePiece(gpa.getID());
        oppWeaponStatusPanel.removePiece(gpa.getID());
      }
      if (gpa != null && gpa.isShown() ) {
        if (ev.getOldValue() != null && ((Boolean)ev.getOldValue()).booleanValue()) {
          message(1, gpa.getLabel()+" has been discarded", "Game Piece Announcements");
        }
        else {
          message(1, gpa.getLabel()+" has been removed", "Game Piece Announcements");
        }
      }
      // The fleet info dialog is refreshed even when the attributes were null.
      gpa = null;
      ((SFBGameBoard)getGameBoard()).updateFleetInfoDlg();
    }
    else if ("MsgBoardLoaded".equals(ev.getType()) && ev.isLocal()) { 
      // add all the game pieces to the boards
      Vector pieces = controller.getGamePieces(true);
      if (pieces != null) {
        for (int ii=0;ii<pieces.size();ii++) {
          GamePiece profile = (GamePiece)pieces.elementAt(ii);
          GamePieceAttributes pieceAttr = profile.getAttributeObject();
          showSsd(profile.getAttributeObject(), false, false);
          showEaf(profile.getAttributeObject(), false, false);
          showExpendable(profile.getAttributeObject(), false, false);
          showSquadron(profile.getAttributeObject(), false, false);
          if (pieceAttr instanceof SFBMovingGamePieceAttributes) {
            // update weapon status
            if (pieceAttr.isLocal()) {
              weaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)pieceAttr);
            }
            else {
              oppWeaponStatusPanel.addPiece((SFBMovingGamePieceAttributes)pieceAttr);
            }
          }
        }
      }
      // make all the tabs for those not being displayed (everything is recreated with datafrom gamecontroller)
      Vector others = controller.getOffBoardGamePieces(true);
      if (others != null) {
        for (int jj=0;jj<others.size();jj++) {
          GamePiece profile = (GamePiece)others.elementAt(jj);
          showSsd(profile.getAttributeObject(), false, false);
          showEaf(profile.getAttributeObject(), false, false);
          showExpendable(profile.getAttributeObject(), false, false);
          showSquadron(profile.getAttributeObject(), false, false);
        }
      }
      // ImpulseChart & weapon status
      convertImpChart(getSFBGameAttributes().isImpChartWindowPopup());
      // Each container follows its own flag, including the separate opponent flag.
      convertWeaponStatus(getSFBGameAttributes().isWeaponStatusWindowPopup());
      convertOpponentWeaponStatus(getSFBGameAttributes().isOppWeaponStatusWindowPopup());
      ((SFBGameBoard)getGameBoard()).updateFleetInfoDlg();
    }
  }

  /**
   * Builds the popup window name for an owner. 1 is SSD, 2 EAF, 3 expendables and 4 squadrons,
   * matching the numbers passed by the convert methods. The name is the prefix plus the board's
   * opponent number for that owner. Any other value gives "OopMisc" followed by the owner name.
   */
  class SFBWindowNameResolver implements WindowNameResolver {
    int which;
    public SFBWindowNameResolver(int which) { this.which = which; }
    public String getName(String owner) { 
      switch (which) {
        case 1: return "OppSsd"+((SFBGameBoard)getGameBoard()).getOpponentSsdNumber(owner);
        case 2: return "OppEaf"+((SFBGameBoard)getGameBoard()).getOpponentEafNumber(owner);
        case 3: return "OppExp"+((SFBGameBoard)getGameBoard()).getOpponentExpNumber(owner);
        case 4: return "OppSquad"+((SFBGameBoard)getGameBoard()).getOpponentSquadronNumber(owner);
        default: return "OopMisc"+owner;
      }
    }
  }
  
  /**
   * Convert to popup or tab panel
   */
  public void convertOpponentWeaponStatus(boolean popup) {
    if (oppWeaponStatusContainer instanceof Window) {
      removeFloatingWindow((Window)oppWeaponStatusContainer);
    }
    oppWeaponStatusContainer = convertPopup(popup, oppWeaponStatusContainer, new ConvertPanel() {
      public String convertTitle(String title, boolean popup) { return title;}
    }, "OppWeaponStatus");
    if (oppWeaponStatusContainer instanceof Window) {
      addFloatingWindow((Window)oppWeaponStatusContainer);
    }
  }
  
  /**
   * makeVisible alone may leave a popup behind other windows, so bringToFront follows it.
   */
  public void showImpChart() {
    impChartContainer.makeVisible();
    impChartContainer.bringToFront();
  }
  
  public void showWeaponStatus() {
    weaponStatusContainer.makeVisible();
    weaponStatusContainer.bringToFront();
  }
  
  public void showOppWeaponStatus() {
    oppWeaponStatusContainer.makeVisible();
    oppWeaponStatusContainer.bringToFront();
  }
  
  /**
   * These only hide the container; nothing is disposed, and the show methods bring the same
   * container back.
   */
  public void hideImpChart() { impChartContainer.makeInvisible(); }
  public void hideMyWeaponStatus() { weaponStatusContainer.makeInvisible(); }
  public void hideOppWeaponStatus() { oppWeaponStatusContainer.makeInvisible(); }

  /**
   * Convert to popup or tab panel
   */
  public void convertWeaponStatus(boolean popup) {
    if (weaponStatusContainer instanceof Window) {
      removeFloatingWindow((Window)weaponStatusContainer);
    }
    weaponStatusContainer = convertPopup(popup, weaponStatusContainer, new ConvertPanel() {
      public String convertTitle(String title, boolean popup) { return title;}
    }, "WeaponStatus");
    if (weaponStatusContainer instanceof Window) {
      addFloatingWindow((Window)weaponStatusContainer);
    }
  }

  /**
   * Convert to popup or tab panel
   */
  public void convertImpChart(boolean popup) {
    if (impChartContainer instanceof Window) {
      removeFloatingWindow((Window)impChartContainer);
    }
    impChartContainer = convertPopup(popup,
                             impChartContainer, new ConvertPanel() {
      public String convertTitle(String title, boolean popup) { return title;}
    }, "ImpulseChart");
    if (impChartContainer instanceof Window) {
      addFloatingWindow((Window)impChartContainer);
    }
  }

  /**
   * Convert to popup or tab panel
   */
  public void convertSsd(boolean popup) {
    convertPopup(popup,
                 ssds,
                 new ConvertMultiPiecePanel() {
                   public String convertTitle(String title, boolean popup) {
                     if (popup) {
                       return title+" - "+getChannelName();
                     }
                     else {
                       int idx = title.lastIndexOf(" - ");
                       if (idx < 0) return title;
                       return title.substring(0,idx);
                     }
                   }
                   public Image getIconImage() { return shipImage; }
                 }, new SFBWindowNameResolver(1));
  }

  /**
   * Convert to popup or tab panel
   */
  public void convertSquadrons(boolean popup) {
    convertPopup(popup,
                 squadrons,
                 new ConvertMultiPiecePanel() {
                   public String convertTitle(String title, boolean popup) {
                     if (popup) {
                       return title+" - "+getChannelName();
                     }
                     else {
                       int idx = title.lastIndexOf(" - ");
                       if (idx < 0) return title;
                       return title.substring(0,idx);
                     }
                   }
                   public Image getIconImage() { return squadImage; }
                 }, new SFBWindowNameResolver(4));
  }

  /**
   * Convert to popup or tab panel
   */
  public void convertEaf(boolean popup) {
    convertPopup(popup,
                 eafs,
                 new ConvertMultiPiecePanel() {
                   public String convertTitle(String title, boolean popup) {
                     if (popup) {
                       return title+" - "+getChannelName();
                     }
                     else {
                       int idx = title.lastIndexOf(" - ");
                       if (idx < 0) return title;
                       return title.substring(0,idx);
                     }
                   }
                   public Image getIconImage() { return eafImage; }
                 }, new SFBWindowNameResolver(2));
  }

  /**
   * Convert to popup or tab panel
   */
  public void convertExpendables(boolean popup) {
    convertPopup(popup,
                 expendables,
                 new ConvertMultiPiecePanel() {
                   public String convertTitle(String title, boolean popup) {
                     if (popup) {
                       return title+" - "+getChannelName();
                     }
                     else {
                       int idx = title.lastIndexOf(" - ");
                       if (idx < 0) return title;
                       return title.substring(0,idx);
                     }
                   }
                   public Image getIconImage() { return swImage; }
                 }, new SFBWindowNameResolver(3));
  }
  //--------------------------------------------------------------------
  // Impulse Chart and Weapon Status Dialog controls

  public SFBGameBoardAttributes getSFBGameAttributes() {
    // Every popup preference flag comes from here, so callers need a game board whose attribute
    // object is an SFBGameBoardAttributes.
    return (SFBGameBoardAttributes)((SFBGameBoard)getGameBoard()).getBoardAttributeObject();
  }

  /**
   * Does nothing without a game board. The chart receives the board impulse plus one, so a board
   * impulse of 0 is shown as 1.
   */
  public void updateImpulseTurn() {
    SFBGameBoard gameBoard = (SFBGameBoard)getGameBoard();
    if (gameBoard != null) {
      impChart.setImpulse(gameBoard.getCurrentImpulse()+1);
      impChart.setSpeeds(gameBoard.getCurrentSpeeds());
    }
  }

  //--------------------------------------------------------------------
  // EAF Dialog controls

  public void saveEaColumnWidths() {
    // Works only when every value is a MultiPieceJPanel or a MultiPiecePanelFrame whose inner
    // panel is a MultishipEafPanel.
    for (Object owner : eafs.keySet()) {
      MultishipEafPanel eaf = null;
      if (eafs.get(owner) instanceof MultiPieceJPanel) {
        eaf = (MultishipEafPanel)((MultiPieceJPanel)eafs.get(owner)).getPanel();
      }
      else {
        eaf = (MultishipEafPanel)((MultiPiecePanelFrame)eafs.get(owner)).getPanel();
      }
      eaf.saveColumnsWidths();
    }
  }

  /**
   * Both helpers key on the local user name and expect an EAF container to exist for that user.
   */
  public void hideMyEaf() { hidePanel(GUB.getGUB().getUserName(), eafs); }
  public void showMyEaf() { bringPaneltoFront(GUB.getGUB().getUserName(), eafs);}

  /**
   * With setButtons true, showPanel makes the panel visible, selects the piece and raises the
   * container.
   */
  public void showEaf(GamePieceAttributes attr) { showEaf(attr, false, true); }
  /**
   * Needs a non-null Eaf attribute and a shown piece. There is no ship type check here, so any
   * piece carrying Eaf gets a panel.
   */
  public void showEaf(GamePieceAttributes attr, boolean select, boolean setButtons) {
    // display the eaf
    if (attr == null ||
        attr.getAttribute("Eaf") == null) return;
    if (!attr.isShown()) return;
    if (getSFBGameAttributes().isEafWindowPopup()) {
      showEafDialog(attr, select, setButtons);
    }
    else {
      showEafTab(attr, select, setButtons);
    }
  }

  /**
   * A null name is passed because tab containers do not need a window name.
   */
  protected void showEafTab(GamePieceAttributes attr, boolean select, boolean setButtons) {
    showPanel(attr, select, setButtons,
              new PanelAction(null) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My EAFs ("+owner+")";
                  }
                  return "Opponent EAFs ("+owner+")";
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultishipEafPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  return SFBGamePanel.this.new MultiPieceJPanel(getTabsMain(), title, comp);
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultishipEafPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return eafs; }
              });
  }

  /**
   * Local pieces use "MyEaf"; remote ones use "OppEaf" plus the board's opponent number for the
   * owner. createContainer reads this name back as this.name for the popup frame.
   */
  protected void showEafDialog(GamePieceAttributes attr, boolean select, boolean setButtons) {
    String eafKey = null;
    if (attr.isLocal()) {
      eafKey = "MyEaf";
    }
    else {
      eafKey = "OppEaf"+ ((SFBGameBoard)getGameBoard()).getOpponentEafNumber(attr.getOwner());
    }
    showPanel(attr, select, setButtons,
              new PanelAction(eafKey) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My EAFs ("+owner+") - "+getChannelName();
                  }
                  return "Opponent EAFs ("+owner+") - "+getChannelName();
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultishipEafPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  MultiPiecePanelFrame frame =
                    SFBGamePanel.this.new MultiPiecePanelFrame(title, comp, this.name);
                  frame.setIconImage(eafImage);
                  return frame;
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultishipEafPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return eafs; }
              });
  }

  /**
   * Used when ownership changes, so the container filed under the previous owner loses the piece.
   */
  public void removeEaf(GamePieceAttributes eaf, String oldOwner) {
    removeTab(eaf, eafs, oldOwner);
  }

  /**
   * Uses the piece's current owner.
   */
  public void removeEaf(GamePieceAttributes eaf) {
    removeTab(eaf, eafs);
  }

  public void renameEaf(GamePieceAttributes eaf, String oldLabel, String newLabel, String oldOwner) {
    renameTab(eaf, eafs, oldLabel, newLabel, oldOwner);
  }

  public void renameEaf(GamePieceAttributes eaf, String oldLabel, String newLabel) {
    renameTab(eaf, eafs, oldLabel, newLabel);
  }

  //--------------------------------------------------------------------
  // SSD Dialog controls

  public void hideMySsd() { hidePanel(GUB.getGUB().getUserName(), ssds); }
  public void showMySsd() { bringPaneltoFront(GUB.getGUB().getUserName(), ssds);}

  /**
   * Same visible, select and raise behaviour as the one-argument showEaf.
   */
  public void showSsd(GamePieceAttributes attr) { showSsd(attr, false, true); }

  /**
   * Skips unlabelled or hidden pieces and anything that is not a ship. Off-board pieces are shown
   * only when local. A null controller skips the off-board test entirely.
   */
  public void showSsd(GamePieceAttributes attr, boolean select, boolean setButtons) {
    // display the ssd
    GameController controller = getGameController();
    if (attr == null ||
        attr.getLabel() == null ||
        !attr.isShown()) return;
    if (controller != null && controller.isOffBoard(attr.getID()) && !attr.isLocal())
      return;
    if (!(attr instanceof SFBShipGamePieceAttributes)) return;
    if (getSFBGameAttributes().isSsdWindowPopup()) {
      showSsdDialog(attr, select, setButtons);
    }
    else {
      showSsdTab(attr, select, setButtons);
    }
  }

  /**
   * Tab form of the SSD panel, with no window name.
   */
  protected void showSsdTab(GamePieceAttributes attr, boolean select, boolean setButtons) {
    showPanel(attr, select, setButtons,
              new PanelAction(null) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My SSDs ("+owner+")";
                  }
                  return "Opponent SSDs ("+owner+")";
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultishipSSDPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  return SFBGamePanel.this.new MultiPieceJPanel(getTabsMain(), title, comp);
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultishipSSDPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return ssds; }
              });
  }

  /**
   * Local pieces use "MySsd"; remote ones use "OppSsd" plus the owner's opponent number. This is
   * the popup frame's window name.
   */
  protected void showSsdDialog(GamePieceAttributes attr, boolean select, boolean setButtons) {
    String eafKey = null;
    if (attr.isLocal()) {
      eafKey = "MySsd";
    }
    else {
      eafKey = "OppSsd"+ ((SFBGameBoard)getGameBoard()).getOpponentSsdNumber(attr.getOwner());
    }
    showPanel(attr, select, setButtons,
              new PanelAction(eafKey) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My SSDs ("+owner+") - "+getChannelName();
                  }
                  return "Opponent SSDs ("+owner+") - "+getChannelName();
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultishipSSDPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  MultiPiecePanelFrame frame =
                    SFBGamePanel.this.new MultiPiecePanelFrame(title, comp, this.name);
                  frame.setIconImage(shipImage);
                  return frame;
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultishipSSDPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return ssds; }
              });
  }

  /**
   * Removes the piece from the SSD container filed under the previous owner.
   */
  public void removeSsd(GamePieceAttributes eaf, String oldOwner) {
    removeTab(eaf, ssds, oldOwner);
  }

  public void removeSsd(GamePieceAttributes eaf) {
    removeTab(eaf, ssds);
  }

  /**
   * Renames within the container of the given old owner rather than the current one.
   */
  public void renameSsd(GamePieceAttributes eaf, String oldLabel, String newLabel, String oldOwner) {
    renameTab(eaf, ssds, oldLabel, newLabel, oldOwner);
  }

  public void renameSsd(GamePieceAttributes eaf, String oldLabel, String newLabel) {
    renameTab(eaf, ssds, oldLabel, newLabel);
  }

  //--------------------------------------------------------------------
  // Fighter Control Dialog
  public void showSquadron(GamePieceAttributes attr) { showSquadron(attr, false, true); }

  /**
   * Only shuttle attributes that carry a fighter SSD get a squadron panel. Unlabelled or hidden
   * pieces are skipped.
   */
  public void showSquadron(GamePieceAttributes attr, boolean select, boolean setButtons) {
    // display the squadron
    if (attr == null ||
        attr.getLabel() == null ||
        !attr.isShown()) return;
    if (!(attr instanceof SFBShuttleGamePieceAttributes)) return;
    if (((SFBShuttleGamePieceAttributes)attr).getFighterSSD() == null) return;
    if (getSFBGameAttributes().isSquadronWindowPopup()) {
      showSquadronDialog(attr, select, setButtons);
    }
    else {
      showSquadronTab(attr, select, setButtons);
    }
  }

  /**
   * Tab form of the squadron panel, filed in squadrons.
   */
  protected void showSquadronTab(GamePieceAttributes attr, boolean select, boolean setButtons) {
    showPanel(attr, select, setButtons,
              new PanelAction(null) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Fighter Squadrons ("+owner+")";
                  }
                  return "Opponent Fighter Squadrons ("+owner+")";
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultiSquadronPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  return SFBGamePanel.this.new MultiPieceJPanel(getTabsMain(), title, comp);
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultiSquadronPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return squadrons; }
              });
  }

  /**
   * Local pieces use "MySquadrons"; remote ones use "OppSquadrons" plus the owner's opponent
   * squadron number.
   */
  protected void showSquadronDialog(GamePieceAttributes attr, boolean select, boolean setButtons) {
    String eafKey = null;
    if (attr.isLocal()) {
      eafKey = "MySquadrons";
    }
    else {
      eafKey = "OppSquadrons"+ ((SFBGameBoard)getGameBoard()).getOpponentSquadronNumber(attr.getOwner());
    }
    showPanel(attr, select, setButtons,
              new PanelAction(eafKey) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Fighter Squadrons ("+owner+") - "+getChannelName();
                  }
                  return "Opponent Fighter Squadrons ("+owner+") - "+getChannelName();
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultiSquadronPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  MultiPiecePanelFrame frame =
                    SFBGamePanel.this.new MultiPiecePanelFrame(title, comp, this.name);
                  frame.setIconImage(squadImage);
                  return frame;
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultiSquadronPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return squadrons; }
              });
  }

  /**
   * Removes the piece from the squadron container filed under the previous owner.
   */
  public void removeSquadron(GamePieceAttributes eaf, String oldOwner) {
    removeTab(eaf, squadrons, oldOwner);
  }

  public void removeSquadron(GamePieceAttributes eaf) {
    removeTab(eaf, squadrons);
  }

  public void renameSquadron(GamePieceAttributes eaf, String oldLabel, String newLabel, String oldOwner) {
    renameTab(eaf, squadrons, oldLabel, newLabel, oldOwner);
  }

  public void renameSquadron(GamePieceAttributes eaf, String oldLabel, String newLabel) {
    renameTab(eaf, squadrons, oldLabel, newLabel);
  }

  //--------------------------------------------------------------------
  // Expendables Controls
  public void hideMyExpendables() { hidePanel(GUB.getGUB().getUserName(), expendables); }
  public void showMyExpendables() { bringPaneltoFront(GUB.getGUB().getUserName(), expendables);}

  public void showExpendable(GamePieceAttributes attr) { showExpendable(attr, false, true); }
  /**
   * Only locally owned ships qualify, so an opponent expendables container is never created
   * through this method. Unlike showSsd, it does not check isShown.
   */
  public void showExpendable(GamePieceAttributes attr, boolean select, boolean setButtons) {
    // display the expendables
    if (attr == null ||
        attr.getLabel() == null ||
        !attr.isLocal()) return;
    if (!(attr instanceof SFBShipGamePieceAttributes)) return;
    if (getSFBGameAttributes().isExpendableWindowPopup()) {
      showExpendableDialog(attr, select, setButtons);
    }
    else {
      showExpendableTab(attr, select, setButtons);
    }
  }

  /**
   * Tab form of the expendables panel, filed in expendables.
   */
  protected void showExpendableTab(GamePieceAttributes attr, boolean select, boolean setButtons) {
    showPanel(attr, select, setButtons,
              new PanelAction(null) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Expendables ("+owner+")";
                  }
                  return "Opponent Expendables ("+owner+")";
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultishipExpendPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  return SFBGamePanel.this.new MultiPieceJPanel(getTabsMain(), title, comp);
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultishipExpendPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return expendables; }
              });
  }

  /**
   * Local pieces use "MyExp"; remote ones use "OppExp" plus the owner's opponent expendables
   * number.
   */
  protected void showExpendableDialog(GamePieceAttributes attr, boolean select, boolean setButtons) {
    String eafKey = null;
    if (attr.isLocal()) {
      eafKey = "MyExp";
    }
    else {
      eafKey = "OppExp"+ ((SFBGameBoard)getGameBoard()).getOpponentExpNumber(attr.getOwner());
    }
    showPanel(attr, select, setButtons,
              new PanelAction(eafKey) {
                public String getTitle(String owner) {
                  if (owner.equals(GUB.getGUB().getUserName())) {
                    return "My Expendables ("+owner+") - "+getChannelName();
                  }
                  return "Opponent Expendables ("+owner+") - "+getChannelName();
                }
                public JComponent createComponent(GamePlugin plugin, boolean myPanel) {
                  return new MultishipExpendPanel((SFBPlugin)plugin, myPanel);
                }
                public TabWindow createContainer(String title, JComponent comp) {
                  MultiPiecePanelFrame frame =
                    SFBGamePanel.this.new MultiPiecePanelFrame(title, comp, this.name);
                  frame.setIconImage(swImage);
                  return frame;
                }
                public void setupHotKey(String owner, JComponent comp) {
                  ((MultishipExpendPanel)comp).setupHotKey(owner);
                }
                public HashMap getHash() { return expendables; }
              });
  }

  /**
   * Renames within the container of the given old owner.
   */
  public void renameExpendable(GamePieceAttributes exp, String oldLabel, String newLabel, String oldOwner) {
    renameTab(exp, expendables, oldLabel, newLabel, oldOwner);
  }

  public void renameExpendable(GamePieceAttributes exp, String oldLabel, String newLabel) {
    renameTab(exp, expendables, oldLabel, newLabel);
  }

  /**
   * Removes the piece from the expendables container filed under the previous owner.
   */
  public void removeExpendable(GamePieceAttributes expendable, String oldOwner) {
    removeTab(expendable, expendables, oldOwner);
  }

  public void removeExpendable(GamePieceAttributes expendable) {
    removeTab(expendable, expendables);
  }

  //--------------------------------------------------------------------
  // Generic MultiPiecePanel controls

  protected void bringPaneltoFront(String owner, Map paneList) {
    // A null map is ignored, but the owner must have an entry, since the looked-up tab is used
    // without a null check.
    if (paneList == null) return;
    TabWindow tab = (TabWindow)paneList.get(owner);
    tab.makeVisible();
    tab.bringToFront();
  }

  /**
   * Same precondition as bringPaneltoFront: an entry must exist for the owner.
   */
  protected void hidePanel(String owner, Map paneList) {
    if (paneList == null) return;
    TabWindow tab = (TabWindow)paneList.get(owner);
    tab.makeInvisible();
  }

  /**
   * Shared by every panel kind; the PanelAction supplies the title, component, container, hot key
   * and target map. Pieces without attributes or a label are ignored, and a null owner is filed
   * under the empty string. A missing container is built, registered if floating, and stored
   * before the piece is updated.
   */
  protected void showPanel(GamePieceAttributes attr, boolean select, boolean setButtons, PanelAction pa) {
    boolean added = false;
    if (attr == null) return;
    String owner = attr.getOwner();
    if (attr.getLabel() == null) return;
    if (owner == null) owner = "";
    TabWindow tab = null;
    MultiPiecePanel component = null;
    // If looking up the container throws, the error is printed and nothing is shown.
    try {
      tab = (TabWindow)pa.getHash().get(owner);
    }catch (Throwable t) { t.printStackTrace(); return; }
    if (tab == null) {
      String title = pa.getTitle(owner);
      // Decides whether the new component is built as the local user's own panel.
      boolean mine = owner.equals(GUB.getGUB().getUserName());
      JComponent comp = pa.createComponent((SFBPlugin)getGamePlugin(), mine);
      tab = pa.createContainer(title, comp);
      pa.setupHotKey(owner,comp);
      if (tab instanceof Window) {
        addFloatingWindow((Window)tab);
      }
      pa.getHash().put(owner, tab);
      added = true;
    }
    if (tab == null) return;
    // A new container is always made visible. An existing one is shown again only with setButtons,
    // so passive updates leave a hidden panel hidden.
    if (added || setButtons) tab.makeVisible();
    ((MultiPiecePanel)tab).updatePiece(attr);
    // setButtons selects and raises; select alone only selects, without raising.
    if (setButtons) {
      ((MultiPiecePanel)tab).selectPiece(attr);
      tab.bringToFront();
    }
    else if (select) {
      ((MultiPiecePanel)tab).selectPiece(attr);
    }
    // Forces a relayout and repaint after the piece list has changed.
    tab.getComponent().invalidate();
    tab.getComponent().repaint();
  }

  /**
   * Uses the piece's current owner to find the container.
   */
  public void removeTab(GamePieceAttributes attr, HashMap map) {
    removeTab(attr, map, null);
  }

  /**
   * A non-null old owner takes precedence over the current one. When the container's piece count
   * reaches zero it is disposed and its map entry removed, so the next showPanel for that owner
   * builds a new container.
   */
  public void removeTab(GamePieceAttributes attr, HashMap map, String oldOwner) {
    if (attr == null) return;
    // try to remove it
    String owner = null;
    if (oldOwner == null) owner = attr.getOwner();
    else owner = oldOwner;
    if (attr.getLabel() == null) return;
    if (owner == null) owner = "";
    // A null result means the owner has no container of this kind, and nothing happens.
    MultiPiecePanel component = (MultiPiecePanel)map.get(owner);
    if (component != null) {
      component.removePiece(attr);
      if (component.getNumOfPieces() == 0) {
        if (component instanceof MultiPiecePanelFrame) {
          ((MultiPiecePanelFrame)component).remove();
        }
        if (component instanceof MultiPieceJPanel) {
          ((MultiPieceJPanel)component).remove();
        }
        map.remove(owner);
      }
    }
  }

  /**
   * Uses the piece's current owner to find the container.
   */
  public void renameTab(GamePieceAttributes attr, HashMap map, String oldLabel, String newLabel) {
    renameTab(attr, map, oldLabel, newLabel, null);
  }

  /**
   * Looks up the owner the same way removeTab does, then renames by label inside that container.
   * No container is created, and nothing happens when the owner has none.
   */
  public void renameTab(GamePieceAttributes attr, HashMap map, String oldLabel, String newLabel, String oldOwner) {
    if (attr == null) return;
    // find the owner's panel and rename the piece in it
    String owner = null;
    if (oldOwner == null) owner = attr.getOwner();
    else owner = oldOwner;
    if (attr.getLabel() == null) return;
    if (owner == null) owner = "";
    MultiPiecePanel component = (MultiPiecePanel)map.get(owner);
    if (component != null) {
      component.renamePiece(oldLabel, newLabel);
    }
  }
}
