/*
 * Models a ship counter that keeps its game data in an SFBShipGamePieceAttributes object, and most
 * accessors here only cast attribs to that type and forward the call. On top of the movement
 * behaviour it inherits, it looks up SSD system boxes and their status records, and places the
 * slip and turn marker counters that follow the ship's location. It also builds and launches
 * shuttles, fighters and seeking weapons from library or game-defined pieces, replays stored
 * damage in reverse, and computes panel energy. The nested popup menu turns its menu items into
 * calls on the ship, and it greys out owner-only submenus for players who do not own the piece.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.PanelManagementDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGamePanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.ui.DlgPanelCalculator;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.ui.JFileSaver;

public class SFBShipGamePiece extends SFBMovingGamePiece {

  /**
   * Label suffixes for the slip and turn marker counters; the leading space separates the suffix
   * from the ship label in createCounter.
   */
  static public final String SS_NAME = " POS";
  static public final String POT_NAME = " POT";
  /**
   * Related-counter type names passed to createRelatedCounter and findRelatedCounter;
   * findRelatedCounter trims them before joining them to a prefix.
   */
  static public final String SS_TYPE_NAME = " Point of Slip";
  static public final String POT_TYPE_NAME = " Point of Turn";

  /**
   * Action commands that the nested menu sets on its items and compares in actionPerformed.
   */
  static public final String PANEL_CALC = "PANEL_CALC";
  static public final String MANAGE_PANELS = "MANAGE_PANELS";
  static public final String PANELS_TO_REINFORCED = "PANELS_TO_REINFORCED";
  static public final String ATTACH_TRACTOR = "ATTACH_TRACTOR";
  static public final String RELEASE_TRACTOR = "RELEASE_TRACTOR";
  static public final String RESET_TRACTOR = "RESET_TRACTOR";

  /**
   * Counter type names accepted as launch hotkeys and tried as fallback counter names in
   * launchShuttles and findShuttlePiece.
   */
  static public final String SHUTTLE = "Shuttle";
  static public final String FIGHTER = "Fighter";


  /**
   * The superclass constructor must leave attribs as an SFBShipGamePieceAttributes
   * (createAttributes returns one) before the ship definition file name is stored on it.
   */
  public SFBShipGamePiece(String id, String piece, String shipDefFile) {
    super(id, piece);
    ((SFBShipGamePieceAttributes) attribs).setShipDefFilename(shipDefFile);
  }

  /**
   * The attributes passed in must be an SFBShipGamePieceAttributes, because every delegating
   * method casts attribs to that type.
   */
  public SFBShipGamePiece(GamePieceAttributes attribs) {
    super(attribs);
  }

  public SFBShipGamePiece() {
  }

  /* GamePiece methods */
  public void doubleClickAction() {  // when double clicked, show the SSD
    SFBGamePanel gp = ((SFBGamePanel) getGameFrame().getGamePanel());
    gp.showSsd(getAttributeObject());
    gp.showExpendable(getAttributeObject(), true, false);
    gp.showEaf(getAttributeObject(), true, false);
  }

  /**
   * Builds the ship's expendable records from its attributes.
   */
  public void setupExpendables() {
    ((SFBShipGamePieceAttributes) attribs).setupExpendables();
  }

  /**
   * Return a message that is used in tooltips when exactly one piece is used when
   * multiple pieces are moved.
   * @return null means no text displayed.  Can be <html> if desired.
   */
  public String getSinglePieceToolTipText() {
    // Produces an HTML block with the label and current speed, for example "<b>Unit Name:
    // </b>Alpha<br><b>Speed: </b>12" inside html and body tags.
    StringBuffer txt = new StringBuffer();
    txt.append("<html><body><b>Unit Name: </b>");
    txt.append(getLabel());
    txt.append("<br><b>Speed: </b>" + getCurrentSpeed());
    txt.append("</body></html>");
    return txt.toString();

  }


  /**
   * Return a message that is used in tooltips when multiple pieces are used.
   * This is one line of the text that is put in the tooltip when multiple pieces
   * are moved.  Therefore, this text should not have any HTML stuff in it because
   * it will be combined with other text for other game pieces.  The top-level
   * generator of the tooltip actually supplies the top-level html tags.
   *
   * @return null means no text displayed.  Use of newlines <br> is strongly discouraged.
   */
  public String getMultiPieceToolTipTextLine() {
    // Produces one fragment with label, facing and speed that the caller joins with other pieces'
    // fragments; the bold tags are inline only.
    StringBuffer txt = new StringBuffer();
    txt.append("<b>Unit Name: </b>");
    txt.append(getLabel());
    txt.append(" <b>Facing: </b>");
    txt.append(getCurrentFacingString());
    txt.append(" <b>Speed: </b>");
    txt.append(getCurrentSpeed());

    return txt.toString();
  }

  /**
   * Also remove the counters related to the piece too.
   */
  public boolean removePiece(Component source) {
    // Whether the ship was already discarded is read before super.removePiece changes its state.
    // That flag then decides how the marker counters go: a discarded ship's markers leave the
    // board, and otherwise they go to the discard pile with it.
    boolean discarded = false;
    if (getGameController() != null) {
      discarded = getGameController().isDiscarded(getID());
    }
    boolean remove = super.removePiece(source);
    if (remove) {
      // The POT and SS markers are handled only when the superclass actually removed the ship, and
      // only when their ids still resolve to pieces.
      GamePiece pot = null;
      if (getPotId() != null) {
        pot = getGameController().getGamePiece(getPotId());
      }
      if (pot != null) {
        if (discarded) {
          attribs.getGameController().removePieceFromBoard(pot);
        } else {
          attribs.getGameController().movePieceToDiscardPile(pot);
        }
      }
      GamePiece ss = null;
      if (getSsId() != null) {
        ss = getGameController().getGamePiece(getSsId());
      }
      if (ss != null) {
        if (discarded) {
          attribs.getGameController().removePieceFromBoard(ss);
        } else {
          attribs.getGameController().movePieceToDiscardPile(ss);
        }
      }
    }
    return remove;
  }

  /**
   * The accessors from here to the tractor reset forward directly to the ship attributes, which
   * hold the actual state and raise any change events.
   */
  public String getDoublingStatus() {
    return ((SFBShipGamePieceAttributes) attribs).getDoublingStatus();
  }

  public void setDoublingStatus(String doubling) {
    ((SFBShipGamePieceAttributes) attribs).setDoublingStatus(doubling);
  }

  public void hideDoublingStatus() {
    ((SFBShipGamePieceAttributes) attribs).hideDoublingStatus();
  }

  public void showDoublingStatus() {
    ((SFBShipGamePieceAttributes) attribs).showDoublingStatus();
  }

  public boolean isGuarded(SSD.GuardPosition pos) {
    return ((SFBShipGamePieceAttributes) attribs).isGuarded(pos);
  }

  public int getTurnStatus() {
    return ((SFBShipGamePieceAttributes) attribs).getTurnStatus();
  }

  public SSD getSSD() {
    return ((SFBShipGamePieceAttributes) attribs).getSSD();
  }

  public Eaf getEaf() {
    return ((SFBShipGamePieceAttributes) attribs).getEaf();
  }

  public double getScaling() {
    return ((SFBShipGamePieceAttributes) attribs).getScaling();
  }

  public String getPotSsPrefix() {
    return ((SFBShipGamePieceAttributes) attribs).getPotSsPrefix();
  }

  /* Prefix used for the related counters; falls back to the race when no
   * POT/SS prefix has been set.
   */
  public String getRelatedCounterPrefix() {
    // An empty POT/SS prefix means the race name is used. Both findRelatedCounter and this method
    // treat the empty string as the "unset" value.
    if ("".equals(getPotSsPrefix())) return getRace();
    return getPotSsPrefix();
  }

  /** Return the label names for the boxes of interest.
   *  @param counterType  what type of counter we're looking for.
   *  @return null means no counters of that type are available.
   */
  public Vector getDesignators(int counterType) {
    // Returns the distinct, non-null designations of every SSD box of the given type, keeping
    // first-seen order. Example: boxes with designations {A,B} and {B,C} give [A,B,C]. Counter
    // types 2 and 16 are the only ones that pass false as the second search flag.
    if (getSSD() == null) return null;
    SSD.Box [] boxes = getSSD().findBoxByType(counterType, (counterType != 2) && (counterType != 16));
    if (boxes == null || boxes.length == 0) return null;
    Vector result = new Vector();
    for (int i=0; i<boxes.length; i++) {
      for (int k=0; k<boxes[i].getNumOfDesignations(); k++) {
        if (boxes[i].getDesignation(k) != null && !result.contains(boxes[i].getDesignation(k))) {
          result.addElement(boxes[i].getDesignation(k));
        }
      }
    }
    return result;
  }

  /**
   * This overriden version of the parent class handles fire directions.
   */
  public void fireAdd(int spaces, int direction, String designator) {
    // Fires only when a box sits at exactly this (spaces, direction) SSD location; otherwise the
    // call does nothing.
    if (getSSD().findBoxByExactLocation(spaces, direction) != null) {
      fireAdd(designator);
    }
  }

  /**
   * This overridden version of the parent class handles direction-specific
   * plasma launches.
   */
  public void boltPlasma(int points, int direction, String designator) {
    // The plasma launch goes ahead only when a box exists at exactly this (points, direction)
    // location, and is then handed to the designator-only version.
    if (getSSD().findBoxByExactLocation(points, direction) != null) {
      boltPlasma(designator);
    }
  }
  /**
   * Given a system box status, retrieve the SSD box for it.
   * @param system defines which system box to look for.  If the designator is
   *  empty, then any old designator is acceptable.  Empty is defined by the
   *  rules defined in the SSD.isEmptyString field.
   * @return null means not found.
   */
  public SSD.Box getSSDBox(ExpendableBox system) {
    // Takes the first box of the system's kind with a designation that matches. An empty box
    // designation matches only an empty requested designator, and a non-empty one must satisfy
    // SSD.sameDesignator. Example: requested "A" against designations {"", "A"} skips the empty
    // one and picks the box on "A". When no designation matches, hasDesignation is tried as a
    // fallback on the same box.
    SSD.Box [] variations = getSSD().findBoxByKind(system.getBoxType(), false);
    SSD.Box result = null;
    if (variations == null) return null;

    for (int i=0; i<variations.length; i++) {
      for (String tdesig: variations[i].getDesignations()) {
        if (SSD.isEmptyString(tdesig)) {
          if (!SSD.isEmptyString(system.getDesignator())) continue;  // keep going
          result = variations[i];
        } else {
          if (!SSD.sameDesignator(tdesig, system.getDesignator())) continue;  // keep going
          result = variations[i];
        }
        break;
      }
      // The outer loop stops at the first box found, so with duplicate matches the earliest
      // variation in SSD order wins.
      if (result == null) {  // no variations possible
        if (variations[i].hasDesignation(system.getDesignator())) {
          result = variations[i];
          break;
        }
      } else break;
    }

    return result;
  }


  /**
   * Given a system box status, retrieve the status for that box.
   * @param system defines which system box to look for.  If the designator is
   *  empty, then any old designator is acceptable.  Empty is defined by the
   *  rules defined in the SSD.isEmptyString field.
   * @return null means not found.
   */
  public SystemBoxStatus getSystemBox(ExpendableBox system) {
    // Finds the box with the same search as getSSDBox and then returns the status record at that
    // box's x/y with a matching designator. The match string is set only when the designation loop
    // finds the box; when the box comes from hasDesignation it stays null.
    SSD.Box [] variations = getSSD().findBoxByKind(system.getBoxType(), false);
    SSD.Box result = null;
    String match = null;
    if (variations == null) return null;

    for (int i=0; i<variations.length; i++) {
      for (String tdesig: variations[i].getDesignations()) {
        if (SSD.isEmptyString(tdesig)) {
          if (!SSD.isEmptyString(system.getDesignator())) continue;  // keep going
          result = variations[i];
          match = system.getDesignator();
        } else {
          if (!SSD.sameDesignator(tdesig, system.getDesignator())) continue;  // keep going
          result = variations[i];
          match = system.getDesignator();
        }
        break;
      }
      if (result == null) {  // no variations possible
        if (variations[i].hasDesignation(system.getDesignator())) {
          result = variations[i];
          break;
        }
      } else break;
    }

    // The status array is scanned only after a box is found, so a ship with no matching box never
    // touches its status records.
    if (result == null) return null;
    SystemBoxStatus [] status = getSystemBoxStatus();
    if (status == null) return null;

    int index = 0;
    for (int i=0; i<status.length; i++) {
      // we also have to match the designators, too.
      if (status[i].getX() == result.getX() &&
          status[i].getY() == result.getY() &&
          SSD.sameDesignator(status[i].getDesignation(), match)) {
        return status[i];
      }
    }

    return null;
  }

  /**
   * Both the status record and the SSD box must be found, or nothing is recorded. The status then
   * gets the current turn and impulse, the box kind, a mode text of "Launch " plus the launch
   * type, and one more use, and listeners are told about the change.
   */
  protected void markFired(ExpendableBox system, ExpendableTypeDef launch) {
    SystemBoxStatus status = getSystemBox(system);
    if (status == null) return;
    SSD.Box box = getSSDBox(system);
    if (box == null) return;
    SFBGameBoardAttributes.TurnImpulse turnImpulse = ((SFBPlugin) getGamePlugin()).getCurrentTurnImpulse();
    // note that I can assume status is not null, since it was previously checked.
    status.setLastUsedImpulse(turnImpulse.impulse);
    status.setLastUsedTurn(turnImpulse.turn);
    status.setUsedAs(box.getKind());
    status.setLastUsedMode("Launch " + launch);
    status.incrementUse();
    fireSystemBoxStatusChange();
  }

  /**
   * @return the expendable type of the box of boxType and designator.
   *   null means no such box
   */
  public String getExpendableType(int boxType, String designator) {
    // Matching here uses plain String.equals on the designator, unlike the sameDesignator rules in
    // getSSDBox. The first box of the type whose designation matches supplies its box definition's
    // expendable type.
    if ((getSSD() == null) || (designator == null)) return null;
    SSD.Box [] boxes = getSSD().findBoxByType(boxType, false);
    if (boxes == null || boxes.length == 0) return null;
    for (int i=0; i<boxes.length; i++) {
      for (int k=0; k<boxes[i].getNumOfDesignations(); k++) {
        if (designator.equals(boxes[i].getDesignation(k))) {
          SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
          if (def == null) return null;
          return def.getExpendableType();
        }
      }
    }
    return null;
  }

  public Vector getShuttleBoxAssignments() {
    return ((SFBShipGamePieceAttributes) attribs).getShuttleBoxAssignments();
  }

  public void setShuttleBoxAssignments(Vector shuttleBoxAssignments) {
    ((SFBShipGamePieceAttributes) attribs).setShuttleBoxAssignments(shuttleBoxAssignments);
  }

  public void fireShuttleBoxAssignmentChange() {
    ((SFBShipGamePieceAttributes) attribs).fireShuttleBoxAssignmentChange();
  }

  public Vector getDroneStorage() {
    return ((SFBShipGamePieceAttributes) attribs).getDroneStorage();
  }

  public void setDroneStorage(Vector droneStorage) {
    ((SFBShipGamePieceAttributes) attribs).setDroneStorage(droneStorage);
  }

  public boolean isAssignGuardLocked() {
    return ((SFBShipGamePieceAttributes) attribs).isAssignGuardLocked();
  }

  public void setAssignGuardLocked(boolean assignGuardLocked) {
    ((SFBShipGamePieceAttributes) attribs).setAssignGuardLocked(assignGuardLocked);
  }

  /**
   * Returns null if there should be no menu items that are specific to this game.
   */
  protected GamePiecePopupMenu createPopupMenu() {
    // Each popup menu is tied to this piece's attributes, so its menu actions act on this ship.
    return new SFBShipGamePieceMenu(attribs);
  }

  /**
   * Must return something, never null.
   */
  protected GamePieceAttributes createAttributes() {
    // The returned type is what every cast of attribs in this class depends on.
    return new SFBShipGamePieceAttributes(this);
  }

  /**
   * must return something, never null
   */
  protected GamePiecePromptDlg getPromptDlg(Frame owner, GameController control) {
    return new SFBShipPromptDlg(owner, "Ship", control, this);
  }

  public String getShipDefFilename() {
    return ((SFBShipGamePieceAttributes) attribs).getShipDefFilename();
  }

  public void setShipDefFilename(String name) {
    ((SFBShipGamePieceAttributes) attribs).setShipDefFilename(name);
  }

  public void setShipDefFilename(String file, String designator, boolean addOption) {
    ((SFBShipGamePieceAttributes) attribs).setShipDefFilename(file, designator, addOption);
  }

  public void setRefits(int [] i) {
    ((SFBShipGamePieceAttributes) attribs).setRefits(i);
  }

  public int [] getRefits() {
    return ((SFBShipGamePieceAttributes) attribs).getRefits();
  }

  public void processSSD() {
    ((SFBShipGamePieceAttributes) attribs).processSSD();
  }


  public void setTrackLocation(boolean loc) {
    ((SFBShipGamePieceAttributes) attribs).setTrackLocation(loc);
  }

  public boolean getTrackLocation() {
    return ((SFBShipGamePieceAttributes) attribs).getTrackLocation();
  }

  public String getOptionMounts() {
    return ((SFBShipGamePieceAttributes) attribs).getOptionMounts();
  }

  public void setOptionMounts(String mounts) {
    ((SFBShipGamePieceAttributes) attribs).setOptionMounts(mounts);
  }

  public Vector getAttachedPriority() {
    return ((SFBShipGamePieceAttributes) attribs).getAttachedPriority();
  }

  public Vector getAttached() {
    return ((SFBShipGamePieceAttributes) attribs).getAttached();
  }

  public void setAttached(Vector v) {
    ((SFBShipGamePieceAttributes) attribs).setAttached(v);
  }

  public int  getUndoDamageCount() {
    return ((SFBShipGamePieceAttributes) attribs).getUndoDamageCount();
  }

  public StringBuffer getUndoDamage() {
    return ((SFBShipGamePieceAttributes) attribs).getUndoDamage();
  }

  public void setUndoDamage(StringBuffer v) {
    ((SFBShipGamePieceAttributes) attribs).setUndoDamage(v);
  }

  public int getBaseBPV() {
    return ((SFBShipGamePieceAttributes) attribs).getBaseBPV();
  }

  public int getBPV() {
    return ((SFBShipGamePieceAttributes) attribs).getBPV();
  }

  public void setBPV(int bpv) {
    ((SFBShipGamePieceAttributes) attribs).setBPV(bpv);
  }

  public int getBaseEPV() {
    return ((SFBShipGamePieceAttributes) attribs).getBaseEPV();
  }

  public int getEPV() {
    return ((SFBShipGamePieceAttributes) attribs).getEPV();
  }

  public void setEPV(int epv) {
    ((SFBShipGamePieceAttributes) attribs).setEPV(epv);
  }

  public String getBaseShipType() {
    return ((SFBShipGamePieceAttributes) attribs).getBaseShipType();
  }

  public String getShipType() {
    return ((SFBShipGamePieceAttributes) attribs).getShipType();
  }
  public void setShipType(String shipType) {
    ((SFBShipGamePieceAttributes) attribs).setShipType(shipType);
  }

  public void setPotId(String id) {
    ((SFBShipGamePieceAttributes) attribs).setPotId(id);
  }

  public String getPotId() {
    return ((SFBShipGamePieceAttributes) attribs).getPotId();
  }
  public void setSsId(String id) {
    ((SFBShipGamePieceAttributes) attribs).setSsId(id);
  }

  public String getSsId() {
    return ((SFBShipGamePieceAttributes) attribs).getSsId();
  }

  public void slipLeft(int facing) {
    getBoardLocation();
    super.slipLeft(facing);
  }

  public void slipRight(int facing) {
    getBoardLocation();
    super.slipRight(facing);
  }

  public void turnRight(int facing) {
    getBoardLocation();
    super.turnRight(facing);
  }

  public void turnLeft(int facing) {
    getBoardLocation();
    super.turnLeft(facing);
  }
  /**
   * @param loc Null means use current location.
   */
  public void notifySlip(BoardLocation loc) {
    moveSlipCounter(loc);
  }
  public void notifyTurn(BoardLocation loc) {
    moveTurnCounter(loc);
  }
  /**
   * @param loc Null means use current location.
   */
  protected void moveSlipCounter(BoardLocation loc) {
    // Does nothing unless location tracking is on. Otherwise it reuses or creates the slip counter
    // and stores its id. An empty id means no counter could be created.
    if (!((SFBShipGamePieceAttributes) attribs).getTrackLocation()) return;

    String counterId = createCounter(getSsId(), SS_TYPE_NAME, SS_NAME);
    setSsId(counterId);
    if (counterId.equals("")) return;
    GamePiece pos = getGameController().getGamePiece(counterId);
    // A counter that exists but is off the board is first moved onto it with movePieceTo(pos, 2)
    // before it is placed.
    if (!getGameController().isOnBoard(counterId)) {
      getGameController().movePieceTo(pos, 2);
    }
    // With no location given, the marker is placed at the ship's current board location. The pixel
    // position is then recomputed from that location.
    if (loc == null) loc = getBoardLocation();
    pos.setBoardLocation(loc.x, loc.y);
    pos.calcPositionFromBoardLocation();

  }
  /**
   * @param loc Null means use current location.
   */
  protected void moveTurnCounter(BoardLocation loc) {
    // The local variable hides the field so the attributes can be used without repeated casts.
    SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) this.attribs;
    if (!attribs.getTrackLocation()) return;
    // A ship that is sitting still and has no turn counter yet does not get one created. A turn
    // counter that already exists is still moved.
    if (getGameController().getGamePiece(attribs.getPotId()) == null && isSittingStill()) return;

    String counterId = createCounter(getPotId(), POT_TYPE_NAME, POT_NAME);
    setPotId(counterId);
    if (counterId.equals("")) return;
    GamePiece pot = getGameController().getGamePiece(counterId);
    if (!getGameController().isOnBoard(counterId)) {
      getGameController().movePieceTo(pot, 2);
    }
    if (loc == null) loc = getBoardLocation();
    pot.setBoardLocation(loc.x, loc.y);
    pot.calcPositionFromBoardLocation();

  }

  public void resetTractorLinks() {
    ((SFBShipGamePieceAttributes) attribs).resetTractorLinks();
  }

  /**
   * If needed, create the related counter.  This name MUST match whatever was in the
   * relatedPieces value for creating a counter.
   * @param counterId the current counterId.
   * @param counterType the type of related counter that should be created.
   * @param counterSuffix the suffix that should be appended to the parent ship name
   *    to make a label for the related counter.
   */
  public String createCounter(String counterId, String counterType, String counterSuffix) {
    // Reuses the counter only when the id is non-empty and the controller still knows the piece.
    // Otherwise a fresh counter is made and its new id returned. Callers store the result, and an
    // empty string means creation failed.
    SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) this.attribs;
    if (!(counterId.equals("")) && getGameController().getGamePiece(counterId) != null) {
      // already exists - don't have to create it
      return counterId;
    }
    GamePiece related = createRelatedCounter(counterType);
    if (related == null) return "";


    // The new counter copies the ship's stripe colour and takes the ship label plus the suffix.
    // For example, label "Alpha" with suffix " POS" gives "Alpha POS". It starts at the ship's
    // board location before being added.
    related.setStripeColor(getStripeColor());

    related.setLabel(getLabel() + counterSuffix);
    related.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
    getGameController().addPieceToBoard(related);
    return related.getID();
  }

  /**
   * With a prefix set, the definition key is the trimmed prefix, a space and the trimmed type. For
   * example, prefix "X" and type " Point of Turn" give "X Point of Turn". With no prefix, the
   * superclass lookup is used.
   */
  public GamePieceInfo findRelatedCounter(String type) {
    String potSsPrefix = ((SFBShipGamePieceAttributes) attribs).getPotSsPrefix();

    if (potSsPrefix.equals("")) {
      return super.findRelatedCounter(type);
    }

    GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(potSsPrefix.trim() + " " + type.trim());
    if (def == null) return null;
    return (GamePieceInfo) def;
  }

  /**
   * Only these three race names count; the comparison is case-sensitive.
   */
  public boolean isPirate() {
    return "Orion".equals(getRace()) || "WYN".equals(getRace()) || "General".equals(getRace());

  }

  /**
   * Lists the shuttle and fighter names a launch dialog can offer. It draws on library pieces of
   * every shuttle type plus "Fighter Definition", "Shuttle" and "Fighter", and then on
   * game-defined SFBShuttleGamePiece definitions.
   */
  public List getFighterTypes() {
    String race = getRace();
    ArrayList fighterTypes = new ArrayList();
    // A null race makes the library search cover every race. The lists then hold full piece names
    // instead of short type names, and findLibraryFighter matches piece names in the same case.
    if (isPirate()) {
      race = null;
    }


    List<String> libTypes = new ArrayList<String>();
    for(String type: (Set<String>) SFBPlugin.getShuttleTypes()) libTypes.add(type);
    libTypes.add("Fighter Definition");
    libTypes.add(SFBShipGamePiece.SHUTTLE);
    libTypes.add(SFBShipGamePiece.FIGHTER);

    for(String searchType: libTypes) {
      // a null race searches the pieces of every race (used for pirates)
      List libraryPieces = ((SFBPlugin) getGamePlugin()).findKindOfLibraryGamePieces(race, searchType);
      if (libraryPieces != null) {
        for (int i=0; i<libraryPieces.size(); i++) {
          SFBPlugin.LibraryGamePiece tpiece = (SFBPlugin.LibraryGamePiece) libraryPieces.get(i);
          // A library piece is added only once; the check compares against the stored entry.
          String entry = (race == null) ? tpiece.getPieceName() : tpiece.getType();
          if (!fighterTypes.contains(entry)) {
            fighterTypes.add(entry);
          }
        }
      }
    }

    // also add the shuttle counters defined by the game
    GamePlugin.GamePieceDefinition [] defs = getGameController().getGamePieceDefs();
    if (defs != null) {
      for (int i=0; i<defs.length; i++) {
        // Game-defined pieces must belong to the ship's race (by first breakdown) unless the race
        // is null, and must be shuttle pieces.
        if (race != null && !defs[i].getFirstBreakdown().equals(race)) continue;
        if (!defs[i].getClassName().equals("gub.plugins.game.sfb.gp.SFBShuttleGamePiece")) continue;
        String name = defs[i].getPieceName();
        Vector parts = StringSplitter.splitString(name, " ");
        if (race == null) fighterTypes.add(name);
        else if (parts.size() > 2 &&  "Drogue".equals(parts.get(parts.size() - 1))) {
          StringBuffer buff = new StringBuffer();
          for (int index = 1; index < parts.size(); index++) {
            if (index != 1) buff.append(" ");
            buff.append(parts.get(index));
          }
          fighterTypes.add(buff.toString());
        }
        else if (parts.size() > 2) fighterTypes.add(parts.elementAt(parts.size() - 2));
        else if (parts.size() == 2){
          // Two-word names give their last word, and "Shuttle" becomes "Admin", so "R Shuttle"
          // gives "Admin". One-word names are skipped, and game-defined entries are not checked
          // for duplicates.
          String type = (String) parts.elementAt(parts.size() - 1);
          if (SHUTTLE.equals(type)) type = "Admin";
          fighterTypes.add(type);
        }
      }
    }

    return fighterTypes;
  }

  /**
   * @param type is the type of shuttle to create.
   * @return null means couldn't create.
   */
  protected SFBShuttleGamePiece createLibraryFighter(String type) {
    // Returns null when no library fighter definition matches, so callers can fall back to related
    // counters.
    GamePieceInfo fighter = findLibraryFighter(type);

    if (fighter == null) return null;

    return (SFBShuttleGamePiece) ((SFBPlugin.LibraryGamePiece) fighter).createGamePiece();
  }

  /**
   * Searches only "Fighter Definition" library pieces and returns the first match. Pirates (null
   * race) match on piece name or type; other races match on type only.
   */
  public GamePieceInfo findLibraryFighter(String type) {
    String race = getRace();
    if (isPirate()) race = null;
    List libraryPieces = ((SFBPlugin) getGamePlugin()).findKindOfLibraryGamePieces(race, "Fighter Definition");
    if (libraryPieces == null) {
      return null;
    }
    for (int i=0; i<libraryPieces.size(); i++) {
      SFBPlugin.LibraryGamePiece tpiece = (SFBPlugin.LibraryGamePiece) libraryPieces.get(i);
      if (race == null && type.equals(tpiece.getPieceName())) return tpiece;
      if (type.equals(tpiece.getType())) return tpiece;
    }
    return null;
  }

  /**
   * The order tried by findShuttlePiece: "Shuttle" comes before "Fighter".
   */
  static public String [] shuttleCounterTypes = {SHUTTLE, FIGHTER};


  /**
   * A library fighter is used first. Otherwise, for each counter type in order, it tries "type
   * counterType", then the bare counter type, then the bare type. The first definition found wins.
   */
  public GamePieceInfo findShuttlePiece(String type) {
    GamePieceInfo fighter = findLibraryFighter(type);
    if (fighter != null) return fighter;
    for (int i=0; i<shuttleCounterTypes.length; i++) {
      fighter = findRelatedCounter(type + " " + shuttleCounterTypes[i]);
      if (fighter == null) {
        fighter = findRelatedCounter(shuttleCounterTypes[i]);
      }
      if (fighter == null) {
        fighter = findRelatedCounter(type);
      }
      if (fighter != null) return fighter;
    }
    return null;
  }

  /**
   * @param info is the description of the shuttles to launch.
   */
  public void launchShuttles(ShuttleTargetSelection [] info, String counterType) {
    // A null selection or a missing controller launches nothing.
    if (info == null || getGameController() == null) return;  // nothing to do

    // The alternate counter name is the other member of the Shuttle/Fighter pair, so each
    // selection gets a second round of lookups.
    String altCounterName;
    if (FIGHTER.equals(counterType)) altCounterName = SHUTTLE;
    else altCounterName = FIGHTER;
    for (int i=0; i<info.length; i++) {
      System.out.println("launchShuttle: type = " + info[i].getType());
      SFBShuttleGamePiece gp = createLibraryFighter(info[i].getType());

      // Pass 0 uses the requested counter type and pass 1 the alternate. For type "A" and counter
      // type "Fighter", the order is the library piece, " A Fighter", " A", " Fighter", then " A
      // Shuttle", " A", " Shuttle".
      for (int k=0; k<2; k++) {
        String name;
        if (k == 0)
          name = counterType;
        else name = altCounterName;

        if (gp == null)
          /// try specific counter type name plus counter type
          gp = (SFBShuttleGamePiece) createRelatedCounter(" " + info[i].getType() + " " + name);
        /// try the bare type
        if (gp == null) gp = (SFBShuttleGamePiece) createRelatedCounter(" " + info[i].getType());

        //// If available, fighter defaults.
        if (gp == null) gp = (SFBShuttleGamePiece) createRelatedCounter(" " + name);

        // Whichever source produced the piece, a library one included, it gets the ship's stripe
        // colour and the search stops.
        if (gp != null) {
          gp.setStripeColor(getStripeColor());
          break;
        }
      }
      // Any selection that finds no counter throws at once, and pieces already launched from
      // earlier selections stay on the board.
      if (gp == null)
        throw new IllegalArgumentException("Unable to find type = <" + info[i].getType() + "> counterType = " + counterType);
      // Copies the dialog's per-shuttle choices onto the new piece and records this ship's id as
      // its launching unit.
      gp.setLabel(info[i].getName());
      gp.setFacing(info[i].getNumFacing());
      if (info[i].getTarget() != null)
        gp.setTarget(info[i].getTarget().toString());
      gp.setLaunchUnitId(getID());
      gp.setMission(info[i].getMission());
      gp.setShuttleBay(info[i].getBayNum());
      gp.setSpecialOrders(info[i].getSpecialInstructions());
      gp.setUnitType(counterType);
      gp.setShuttleType(info[i].getType());
      // The launched piece starts on the ship's board location, and the impulse it was launched on
      // is taken from the board's current turn and impulse.
      gp.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
      gp.setActualSpeed(info[i].getSpeed());
      gp.setImpulseLaunched(((SFBGameBoard) getGameBoard()).getCurrentTurnImpulse().toUserString());
      // support for warning about hitting problems with drones
      // and plasma reloading limitations.
      gp.setDroneRacks(info[i].getDroneRacks());
      gp.setPlasmaRacks(info[i].getPlasmaRacks());
      gp.setPlasmaLaunchers(info[i].getPlasma());

      // Each launched piece is added to the board, brought to the front and selected, so several
      // launches leave all of them selected.
      getGameController().addPieceToBoard(gp);
      gp.moveToFront();
      getGameBoard().addSelectedGamePiece(gp);
    }
  }

  /**
   * A ship with no SSD reports no box type as available.
   */
  public boolean isBoxTypeAvailable(int type) {
    SSD ssd = getSSD();
    if (ssd == null) return false;
    else return ssd.isBoxTypeAvailable(type);
  }

  /**
   * A non-negative count undoes that many entries on this ship only, and zero does nothing. A
   * negative count undoes all damage on every ship in the attached-priority list; pieces in that
   * list that are not ships are skipped.
   */
  public void undoDamage(int mTurn) {
    if (mTurn >= 0) internalUndoDamage(mTurn);
    else {  // this is for all of the associated pieces
      Vector v = getAttachedPriority();
      for (int i=0; i<v.size(); i++) {
        GamePiece piece = getGameController().getGamePiece((String) v.elementAt(i));
        if (piece instanceof SFBShipGamePiece) {
          ((SFBShipGamePiece) piece).internalUndoDamage(mTurn);
        }
      }
    }
  }

  public String [] getMscNotes() {
    return ((SFBShipGamePieceAttributes) attribs).getMscNotes();
  }
  /**
   * Undo the last 'mTurn' turns of script.  If mTurn is less than 0, undo ALL damage.
   */
  private void internalUndoDamage(int mTurn) {
    StringBuffer undoDamage = getUndoDamage();
    // An empty or missing undo buffer, a zero count or a missing SSD leaves everything unchanged.
    if (undoDamage == null || undoDamage.length() == 0 || mTurn == 0) return;

    SSD ssd = getSSD();
    if (ssd == null) return;
    StringBuffer newUndo;
    // Undo-all replays the whole buffer at once and then clears it.
    if (mTurn < 0) {
      // perform ALL of the undo at once
      ssd.restoreDamage(undoDamage.toString());
      newUndo = new StringBuffer();
    } else {
      // The buffer holds '|'-separated entries with a trailing '|'. Empty segments are removed so
      // that only real entries are counted.
      Vector parts = StringSplitter.splitString(undoDamage.toString(), "|");
      StringBuffer restoreText = new StringBuffer();
      // clean up the last '||' weirdness for when the last '|' is index.size() - 2
      for (int k=parts.size() - 1; k>=0; k--) {
        if (((String) parts.elementAt(k)).length() == 0) {
          parts.removeElementAt(k);
        }
      }
      // The last mTurn entries are replayed, and the count must not exceed the number of stored
      // entries. Example: "a|b|c|" with mTurn 1 restores "c|" and keeps "a|b|" as the new buffer.
      for (int i=parts.size() - mTurn; i<parts.size(); i++) {
        restoreText.append((String) parts.elementAt(i));
        restoreText.append("|");
      }

      ssd.restoreDamage(restoreText.toString());


      newUndo = new StringBuffer();
      for (int i=0; i<parts.size() - mTurn; i++) {
        newUndo.append((String) parts.elementAt(i));
        newUndo.append("|");
      }
    }

    // Listeners get the SSD change event before the shortened undo buffer is stored.
    attribs.firePieceChangeEvent("SSD");
    setUndoDamage(newUndo);
  }

  /**
   * Lists the launchable expendable kinds in fixed order from the SSD box types present. "Plasma"
   * is listed when either box type 2 or 16 exists.
   */
  public String [] getKindOfExpendables() {
    ArrayList names = new ArrayList();
    if (isBoxTypeAvailable(10)) names.add("Shuttle");
    if (isBoxTypeAvailable(11)) names.add("Fighter");
    if (isBoxTypeAvailable(3)) names.add("Drone");
    if (isBoxTypeAvailable(2) || isBoxTypeAvailable(16)) names.add("Plasma");
    if (isBoxTypeAvailable(13)) names.add("Plasma Rack");
    if (isBoxTypeAvailable(4)) names.add("Missile");
    if (isBoxTypeAvailable(15)) names.add("Mass Driver");

    String [] result = new String[names.size()];
    names.toArray(result);
    return result;
  }

  /**
   * @return true if the launch was performed, false if cancelled or the hotkey is unknown.
   */
  public boolean promptForLaunchExpendables(String hotkey) {
    // Drone, Missile and Mass Driver all use the drone rack data; Plasma uses the launchers and
    // Plasma Rack uses the plasma racks. The box type chosen here is passed to the dialog and on
    // to the launch.
    Vector rackData = null;
    int type = -1;
    if (hotkey.equals("Drone")) {
      rackData = getDroneRacks();
      type = 3;
    } else if (hotkey.equals("Missile")) {
      rackData = getDroneRacks();
      type = 4;
    } else if (hotkey.equals("Mass Driver")) {
      rackData = getDroneRacks();
      type = 15;
    } else if (hotkey.equals("Plasma")) {
      rackData = getPlasmaLaunchers();
      type = 2;
    } else if (hotkey.equals("Plasma Rack")) {
      rackData = getPlasmaRacks();
      type = 13;
    }
    // Hotkeys are the names the launch menu builds, so they must match these strings exactly; an
    // unknown hotkey returns false without opening a dialog.
    if (type != -1) {
      LaunchSeekingWeaponDlg tdlg = new LaunchSeekingWeaponDlg(notifyFrame(), "Launch " + hotkey + "(s) - " + getLabel(), SFBShipGamePiece.this, rackData, type);
      if (tdlg.wasCancelled()) return false;
      // The expendable name used for the launch folds Plasma Rack into Plasma and Mass Driver into
      // Drone, while Missile stays as it is.
      String exName = hotkey;
      if ("Plasma Rack".equals(exName)) exName = "Plasma";
      else if ("Mass Driver".equals(exName)) exName = "Drone";
      launchExpendables(tdlg.getTargetSelection(), exName, type);
      return true;
    } else if (hotkey.equals(SHUTTLE) || hotkey.equals(FIGHTER)) {
      // Shuttles and fighters use their own dialog, seeded with the ship's bay assignments, and
      // are then launched through launchShuttles.
      ShuttleLaunchDlg tdlg = new ShuttleLaunchDlg(this, notifyFrame(), "Launch " + hotkey + "(s) - " + getLabel(), getGameController(), getShuttleBoxAssignments(), hotkey, getLabel());
      if (tdlg.wasCancelled()) return false;
      launchShuttles(tdlg.getTargetSelection(), hotkey);
      return true;
    }
    return false;  // notification for invalid hotkey
  }

  /*
   * Ships are not drawn when the board hides them.
   */
  public void renderComponent(Graphics g, int routeIndex, int impulse) {
    // Skips drawing when there is no graphics context, or when the board hides ships.
    if (g == null) return;
    GameBoard board = getGameBoard();
    if (board != null && ((SFBGameBoard) board).isHideShips()) return;
    super.renderComponent(g, routeIndex, impulse);
  }


  /**
   * Popup menu for a ship. The owner-only submenus and items are kept in fields so that show can
   * enable or disable them.
   */
  public class SFBShipGamePieceMenu extends SFBMovingGamePieceMenu {
    JMenu launch;
    JMenu tractor;
    JMenu panel;
    JMenuItem attachTo;

    /**
     * Items added after the base menu are attach, rotation and the info sheet submenu. When the
     * ship has an SSD, tractor and launch submenus follow, and Andromedan ships also get a PA
     * panel submenu.
     */
    public SFBShipGamePieceMenu(GamePieceAttributes attribs) {
      super(attribs);

      JMenuItem ati = new JMenuItem("Attach Pod/Pallet...");
      ati.addActionListener(new AttachTo());
      ati.setActionCommand("ATTACH_TO");
      attachTo = ati;
      add(ati);

      JMenuItem rotation = new JMenuItem("Set Base Rotation Rate...");
      rotation.addActionListener(new ChangeBaseRotation());
      add(rotation);

      JMenu menu = new JMenu("Ship Info Sheets");

      JMenuItem tj = new JMenuItem("SSD...");
      tj.addActionListener(new SSDSelected());
      menu.add(tj);

      tj = new JMenuItem("EAF...");
      tj.addActionListener(new EafSelected());
      menu.add(tj);

      add(menu);

      // With no SSD, the tractor, launch and panel fields stay null, and the enabling code checks
      // for null before using them.
      SSD ssd = SFBShipGamePiece.this.getSSD();
      if (ssd != null) {
        if ("Andromedan".equals(SFBShipGamePiece.this.getRace())) {
          panel = new JMenu("PA Panel");
          panel.setActionCommand("PANEL");
          tj = new JMenuItem("Panel Management");
          tj.setActionCommand(MANAGE_PANELS);
          tj.addActionListener(this);
          panel.add(tj);
          tj = new JMenuItem("Panel Calculator");
          tj.setActionCommand(PANEL_CALC);
          tj.addActionListener(this);
          panel.add(tj);
          tj = new JMenuItem("Switch to Reinforced");
          tj.setActionCommand(PANELS_TO_REINFORCED);
          tj.addActionListener(this);
          panel.add(tj);

          if (panel.getItemCount() > 0) add(panel);
          else panel = null;
        }

        tractor = new JMenu("Tractor");
        tractor.setActionCommand("TRACTOR");
        tj = new JMenuItem("Attach Tractor");
        tj.setActionCommand(ATTACH_TRACTOR);
        tj.addActionListener(this);
        tractor.add(tj);
        tj = new JMenuItem("Release Tractor");
        tj.setActionCommand(RELEASE_TRACTOR);
        tj.addActionListener(this);
        tractor.add(tj);
        tj = new JMenuItem("Reset Tractor Links");
        tj.setActionCommand(RESET_TRACTOR);
        tj.addActionListener(this);
        tractor.add(tj);

        add(tractor);

        // Launch entries appear only for box types present on the SSD. Their action commands
        // become "SFB_LAUNCH_" plus the name, which actionPerformed turns back into a hotkey.
        launch = new JMenu("Launch");
        launch.setActionCommand("LAUNCH");
        if (ssd.isBoxTypeAvailable(10)) launch.add(createLaunch("Shuttle", "(s)"));
        if (ssd.isBoxTypeAvailable(11)) launch.add(createLaunch("Fighter", "(s)"));
        if (ssd.isBoxTypeAvailable(3)) launch.add(createLaunch("Drone", "(s)"));
        if (ssd.isBoxTypeAvailable(2) || ssd.isBoxTypeAvailable(16)) launch.add(createLaunch("Plasma", "(s)"));
        if (ssd.isBoxTypeAvailable(13)) launch.add(createLaunch("Plasma Rack", "(s)"));
        if (ssd.isBoxTypeAvailable(4)) launch.add(createLaunch("Missile", "(s)"));
        if (ssd.isBoxTypeAvailable(15)) launch.add(createLaunch("Mass Driver", "(s)"));
        // An empty launch submenu is left out and its field nulled, so show and SetState skip it.
        if (launch.getItemCount() > 0) add(launch);
        else launch = null;
        tj = null;
      }

      // The Expendables item goes into the info sheet submenu, not the top-level menu.
      tj = new JMenuItem("Expendables...");
      tj.addActionListener(new ExpendableSelected());
      menu.add(tj);

    }

    /**
     * The JMenu variant of this menu uses SetState so it gets the same ownership checks as the
     * popup.
     */
    public MenuListener createMenuListener(JMenu menu) {
      return new SetState(menu, getGamePiece());
    }

    /**
     * The action command leaves out the suffix, so "Drone(s)..." still maps to the hotkey "Drone".
     */
    JMenuItem createLaunch(String name, String suffix) {
      JMenuItem tje = new JMenuItem(name + suffix + "...");
      tje.addActionListener(this);
      tje.setActionCommand("SFB_LAUNCH_" + name);
      return tje;
    }

    JMenuItem createLaunch(String name) {
      JMenuItem tje = new JMenuItem(name + "...");
      tje.addActionListener(this);
      tje.setActionCommand("SFB_LAUNCH_" + name);
      return tje;
    }

    JMenuItem createLaunchMultiple(String name) {
      JMenuItem tje = new JMenuItem(name + "...");
      tje.addActionListener(this);
      tje.setActionCommand("SFB_LAUNCH_MULTI" + name);
      return tje;
    }

    /**
     * Import is handled entirely here and returns before the superclass sees the command. Every
     * other command goes to the superclass first and then through the ship-specific dispatch
     * below.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().equals("ACTION_IMPORT")) {
        JFileSaver saver = new JFileSaver(".");
        saver.setFileFilter(new ExtensionFilter(gpSelected.getGamePlugin().getPluginId() + "_piece", gpSelected.getGamePlugin().getPluginName() + " Piece"));
        // Any dialog result other than 1 imports the chosen text into the selected piece.
        if (saver.showOpenDialog(Util.getFirstFrame(gpSelected)) != 1) {
          try {
            GamePiece.importString(gpSelected, saver.getTextToSave());
            // After a successful import the user may reset the energy allocation; the selected
            // piece is cast to a ship for this.
            if (JOptionPane.showConfirmDialog(gpSelected, "Do you want to reset the EA?", "Reset Energy Allocation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              ((SFBShipGamePiece) gpSelected).getEaf().reset();
            }
          } catch (LoadFailedException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(gpSelected, ex.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
          }
        }
        return;
      }
      super.actionPerformed(e);
      // The text after "SFB_LAUNCH_" is the hotkey, so "SFB_LAUNCH_Plasma Rack" prompts a plasma
      // rack launch.
      if (e.getActionCommand().startsWith("SFB_LAUNCH_")) {
        String hotkey = e.getActionCommand().substring("SFB_LAUNCH_".length());
        SFBShipGamePiece.this.promptForLaunchExpendables(hotkey);
      } else if (e.getActionCommand().equals(PANEL_CALC)) {
        new DlgPanelCalculator((SFBShipGamePieceAttributes) SFBShipGamePiece.this.attribs).setVisible(true);
      } else if (e.getActionCommand().equals(MANAGE_PANELS)) {
        new PanelManagementDlg(SFBShipGamePiece.this.notifyFrame(), SFBShipGamePiece.this.attribs, (SFBPlugin) SFBShipGamePiece.this.getGameController().getGamePlugin()).setVisible(true);
      } else if (e.getActionCommand().equals(PANELS_TO_REINFORCED)) {
        // Sets the panel_level attribute to 2 directly, without a dialog or confirmation.
        SFBShipGamePiece.this.attribs.setAttribute("panel_level", new Integer(PaPanelUtil.PANEL_REINFORCED_LEVEL));
      } else if (e.getActionCommand().equals(ATTACH_TRACTOR)) {
        ((SFBPlugin) SFBShipGamePiece.this.getGameController().getGamePlugin()).tractor(SFBShipGamePiece.this.notifyFrame(), SFBShipGamePiece.this);
      } else if (e.getActionCommand().equals(RELEASE_TRACTOR)) {
        ((SFBPlugin) SFBShipGamePiece.this.getGameController().getGamePlugin()).releaseTractor(SFBShipGamePiece.this.notifyFrame(), SFBShipGamePiece.this);
      } else if (e.getActionCommand().equals(RESET_TRACTOR)) {
        // Tractor links are reset only after the user confirms with OK.
        if (JOptionPane.showConfirmDialog(this, "Are you sure that you want to reset all tractor info?", "Reset Tractor Confirmation", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
          SFBShipGamePiece.this.resetTractorLinks();
        }
      }
    }

    /**
     * Enables launch, tractor, attach and panel entries only for the local owner, and does so
     * again each time the popup is shown, because ownership can change.
     */
    public void show(Component c, int x, int y) {
      super.show(c, x, y);
      boolean isOwned = getGamePiece().isLocalOwner();
      if (launch != null) launch.setEnabled(isOwned);
      if (tractor != null) tractor.setEnabled(isOwned);
      if (attachTo != null) attachTo.setEnabled(isOwned);
      if (panel != null) panel.setEnabled(isOwned);
    }



    /**
     * Gives the JMenu form of the menu the same ownership checks. It finds the entries by the
     * action commands the popup constructor set on them.
     */
    public class SetState extends SFBMovingGamePieceMenu.SetState {
      JMenu launch;
      JMenu tractor;
      JMenu panel;
      JMenuItem attachTo;

      /**
       * Any entry not present in the source menu is left null and skipped in menuSelected.
       */
      public SetState(JMenu source, GamePiece gp) {
        super(source, gp);
        launch = (JMenu) UIUtil.findActionItem(source.getMenuComponents(), "LAUNCH");
        tractor = (JMenu) UIUtil.findActionItem(source.getMenuComponents(), "TRACTOR");
        panel = (JMenu) UIUtil.findActionItem(source.getMenuComponents(), "PANEL");
        attachTo = (JMenuItem) UIUtil.findActionItem(source.getMenuComponents(), "ATTACH_TO");
      }

      /**
       * Ownership is checked each time the menu is opened, after the superclass updates its own
       * entries.
       */
      public void menuSelected(MenuEvent evt) {
        super.menuSelected(evt);
        boolean isOwned = SFBShipGamePieceMenu.this.getGamePiece().isLocalOwner();
        if (launch != null) launch.setEnabled(isOwned);
        if (tractor != null) tractor.setEnabled(isOwned);
        if (panel != null) panel.setEnabled(isOwned);
        if (attachTo != null) attachTo.setEnabled(isOwned);
      }
    }


  }


  /*
   Energy released by panels whose degradation plus energy exceeds 6.
   */
  public int energyReleased() {
    // Only panels whose degradation plus energy exceeds 6 release energy. With degradation 6 or
    // more all of the panel's energy counts; otherwise only the excess over 6 does. Example:
    // degradation 4 and energy 5 release 3, while degradation 7 and energy 2 release 2.
    PaPanelUtil.Panel [] panels = PaPanelUtil.getPanels(getSSD(), 1, -1);
    int penalty = 0;

    for (int i=0; i<panels.length; i++) {
      if (panels[i].getDegradation() + panels[i].getEnergy() > 6) {
        if (panels[i].getDegradation() >= 6) penalty += panels[i].getEnergy();
        else penalty += panels[i].getDegradation() + panels[i].getEnergy() - 6;
      }
    }

    return penalty;
  }


  /**
   * Opens the attach dialog with the ship's current attachment list and replaces that list unless
   * the dialog is cancelled.
   */
  class AttachTo implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      AttachToDlg tdlg = new AttachToDlg(notifyFrame(), "Attach to " + getLabel(), getGameController(), ((SFBShipGamePieceAttributes) attribs).getAttached(), SFBShipGamePiece.this);
      if (!tdlg.wasCancelled()) {
        setAttached(tdlg.getAttached());
      }
    }
  }


  /**
   * Shows only the SSD, unlike a double click, which also opens the expendables and EAF displays.
   */
  class SSDSelected implements ActionListener {
    public void actionPerformed(ActionEvent ev) {
      ((SFBGamePanel) getGameFrame().getGamePanel()).showSsd(getAttributeObject());
    }
  }

  class EafSelected implements ActionListener {
    public void actionPerformed(ActionEvent ev) {
      ((SFBGamePanel) getGameFrame().getGamePanel()).showEaf(getAttributeObject());
    }
  }

  class ExpendableSelected implements ActionListener {
    public void actionPerformed(ActionEvent ev) {
      ((SFBGamePanel) getGameFrame().getGamePanel()).showExpendable(getAttributeObject());
    }
  }


  /**
   * Only the local owner may change the base rotation rate; other players get a message and
   * nothing changes.
   */
  class ChangeBaseRotation implements ActionListener {
    public void actionPerformed(ActionEvent ev) {
      if (!isLocalOwner()) {
        JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
        return;
      }

      // The input dialog starts with the current rate. Cancelling returns null and changes
      // nothing.
      String val = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter the base rotation rate: ", "Rotation Rate", JOptionPane.PLAIN_MESSAGE, null, null, "" + getBaseRotationRate());
      if (val == null) return;
      int num;
      // Text that does not parse as an integer is ignored silently, leaving the rate unchanged.
      try {
        num = Integer.valueOf(val);
      } catch (Throwable th) {
        return;
      }
      setBaseRotationRate(num);
    }
  }


}
