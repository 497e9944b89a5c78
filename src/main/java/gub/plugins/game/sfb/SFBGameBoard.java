/*
 * Extends the generic board for the SFB plugin. All game state lives in an SFBGameBoardAttributes
 * object, reached through the inherited attribs field, and most methods here cast that field and
 * delegate to it. Turn, impulse, first-impulse and last-segment changes are made locally and then
 * broadcast with fireBoardSetAttributeEvent, comparing the old and new values.
 * updateSharedAttribute reacts to the turn/impulse names by clearing plugin orders and refreshing
 * the impulse panels, popup menu and game panel. On top of that, the board draws target arrows for
 * selected seeking weapons, tracks which moving units still owe a move this impulse, and saves
 * board snapshots as numbered GIF files.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.event.BoardEvent;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.iaction.ImpulseAction;
import gub.plugins.game.sfb.ui.FleetInfoDlg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import pd.adoppelt.GIFEncoder;
import pd.pfranz.ui.UIUtil;

public class SFBGameBoard extends GameBoard {

	/**
	 * Board event types. SUBMIT_EA records the sender as having submitted, and CLEAR_SUBMIT_EA
	 * wipes every record (see boardEvent).
	 */
	public static final String SUBMIT_EA = "SUBMIT_EA";
	public static final String CLEAR_SUBMIT_EA = "CLEAR_SUBMIT_EA";

	/**
	 * Action strings bound to Ctrl+Shift number keys in addKeyStrokeBindings and dispatched in
	 * actionPerformed; each one toggles one counter-visibility flag.
	 */
	public static final String ACTION_HIDE_POINT = "ACTION_HIDE_POINT";
	public static final String ACTION_HIDE_MISC = "ACTION_HIDE_MISC";
	public static final String ACTION_HIDE_SW = "ACTION_HIDE_SW";
	public static final String ACTION_HIDE_SHUTTLE = "ACTION_HIDE_SHUTTLE";
	public static final String ACTION_HIDE_SHIP = "ACTION_HIDE_SHIP";
	public static final String ACTION_HIDE_MINES = "ACTION_HIDE_MINES";
	public static final String ACTION_HIDE_WEB = "ACTION_HIDE_WEB";

	/** Line width of arrows. */
	final static float ARROW_LINE_WIDTH = 1f;

	/**
	 * Holds FloatingArrow objects, one per selected seeking weapon that has a target id; paint
	 * draws them and the selection overrides keep the list in step with the selection.
	 */
	List floatingArrows = new ArrayList();

	/**
	 * Created lazily by getFleetInfoDlg and null until then, so updateFleetInfoDlg does nothing
	 * before the dialog first exists.
	 */
	FleetInfoDlg fleetInfoDlg;
	/**
	 * Values for the nimbleFilter argument of getCurrentSpeeds. The X-ship constants below reuse
	 * the same numbers 1 to 3 but are passed as a separate argument, so the two families never
	 * collide.
	 */
	public static final int NIMBLE_ONLY = 1;
	public static final int NON_NIMBLE_ONLY = 2;
	public static final int IGNORE_NIMBLE_ONLY = 3;
	public static final int X_SHIP_ONLY = 1;
	public static final int NON_X_SHIP_ONLY = 2;
	public static final int IGNORE_X_SHIP_ONLY = 3;

	/**
	 * File path prefix without the ".gif" extension, chosen once by the first takeSnapshot call
	 * and reused for every later snapshot from this board.
	 */
	String snapshotFilename;

	public SFBGameBoard(GameController gcp) {
		super(gcp);
	}

	public GameBoardAttributes createAttributes() {
		return new SFBGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
	}

	@Override
	public void setBoardAttributeObject(GameBoardAttributes atts) {
		super.setBoardAttributeObject(atts);
		// The new attributes may hold a different turn and impulse, so the action bars and popup
		// menu are refreshed at once.
		updateTurnImpulse();
	}

	public GameBoardPopupMenu createPopupMenu() {
		return new SFBGameBoardPopupMenu(this);
	}

	public JComponent createActionBar(boolean readonly) {
		// The panel takes an "editable" flag, so the readonly argument is inverted. Turn and
		// impulse are stored zero-based and shown one-based: stored turn 0, impulse 3 displays as
		// turn 1, impulse 4.
		SFBImpulsePanel tp = new SFBImpulsePanel((SFBPlugin) getGamePlugin(),
				this, !readonly);
		tp.setCurrentTurn(getCurrentTurn() + 1);
		tp.setCurrentImpulse(getCurrentImpulse() + 1);
		return tp;
	}

	public FleetInfoDlg createFleetInfoDlg() {
		return new FleetInfoDlg(getGameBoardFrame(), "Fleet Info - "
				+ getGamePanel().getChannelName(), getGameController());
	}

	public FleetInfoDlg getFleetInfoDlg() {
		// Lazy creation; later calls return the same dialog instance.
		if (fleetInfoDlg == null) {
			fleetInfoDlg = createFleetInfoDlg();
		}
		return fleetInfoDlg;
	}

	public void showFleetInfoDlg() {
		if (getFleetInfoDlg() != null) {
			// The dialog is registered as a floating window and shown on every call, including
			// repeat calls.
			getGamePanel().addFloatingWindow(getFleetInfoDlg());
			getFleetInfoDlg().setVisible(true);
		}
	}

	public void updateFleetInfoDlg() {
		// Reads the field directly rather than through getFleetInfoDlg, so an update never creates
		// the dialog.
		if (fleetInfoDlg != null) {
			fleetInfoDlg.updateInfo(getGameController());
		}
	}

	@Override
	public Point getImageSize() {
		Point imgPoint = super.getImageSize();
		// Scales the base image size by 3/2 using integer division, so 40x30 becomes 60x45 and an
		// odd 41 becomes 61.
		return new Point((3 * imgPoint.x / 2), (3 * imgPoint.y / 2));
	}

	/**
	 * Returns the x, y position to place the image's upper left hand corner
	 * such that the center of the image is (x,y).
	 */
	@Override
	public Point getImageLocationFromBoardLocation(int x, int y) {
		// Shifts the base location up and left by half the growth so the enlarged image keeps the
		// same centre. With a base width of 40 and an enlarged width of 60, x moves left by 10.
		Point loc = super.getImageLocationFromBoardLocation(x, y);
		Point imgPoint = super.getImageSize();
		Point newImgPoint = getImageSize();
		return new Point(loc.x - (newImgPoint.x - imgPoint.x) / 2,
				loc.y - (newImgPoint.y - imgPoint.y) / 2);
	}

	public boolean isEaSubmitted(String controller) {
		// Reports the flag held by the attributes, which boardEvent sets when a SUBMIT_EA event
		// arrives.
		return ((SFBGameBoardAttributes) getBoardAttributeObject())
				.isEaSubmitted(controller);
	}

	public void clearEaSubmits() {
		((SFBGameBoardAttributes) getBoardAttributeObject()).clearEaSubmits();
		fireBoardEvent(CLEAR_SUBMIT_EA, null);
	}

	public void submitEa() {
		// Nothing is recorded here; the controller is marked as submitted only when boardEvent
		// handles the SUBMIT_EA event, using the event's sender.
		fireBoardEvent(SUBMIT_EA, null);
	}

	@Override
	public void boardEvent(BoardEvent ev) {
		// The base handling runs first; the EA submit types are then handled on top of it.
		super.boardEvent(ev);
		if (ev.getType().equals(SUBMIT_EA)) {
			((SFBGameBoardAttributes) getBoardAttributeObject())
					.eaSubmitted(ev.getSentBy());
		} else if (ev.getType().equals(CLEAR_SUBMIT_EA)) {
			((SFBGameBoardAttributes) getBoardAttributeObject())
					.clearEaSubmits();
		}
	}

	@Override
	protected void updateSharedAttribute(String n, Object vl) {
		super.updateSharedAttribute(n, vl);

		// These are the names fired by fireImpulseStatusChange and setFirstImpulse. On either one,
		// the plugin's pending orders and current segment are discarded, the impulse is echoed,
		// and every turn/impulse display is refreshed.
		if ("current_turn_impulse".equals(n)
				|| "first_impulse".equals(n)) {
			System.err.println("updateSharedAttribute: name = " + n);
			((SFBPlugin) getGamePlugin()).clearOrders();
			((SFBPlugin) getGamePlugin()).clearCurrentSegment();
			((SFBPlugin) getGamePlugin()).echoImpulse();
			updateTurnImpulse();
		}
	}

	@Override
	public void paint(Graphics g) {
		// The base board and pieces are painted first, so the arrows drawn afterwards sit on top
		// of the counter stacks.
		super.paint(g);
		// Paint arrows on top of the stack.
		if (floatingArrows != null && floatingArrows.size() > 0) {
			((Graphics2D) g).setStroke(new BasicStroke(ARROW_LINE_WIDTH));
			// Each arrow looks up its two pieces by id during drawing, so it follows the pieces
			// when they move without being rebuilt.
			for (int x = 0; x < floatingArrows.size(); x++) {
				((FloatingArrow) floatingArrows.get(x)).drawArrow(g,
						getCellSize(), getArrowColor());
			}
		}
	}

	protected void addArrow(GamePiece gp) {
		// Only seeking weapons get arrows. A weapon without a target id adds nothing and only logs
		// its label.
		if (gp instanceof SFBSeekingWeaponGamePiece) {
			SFBSeekingWeaponGamePiece sw = (SFBSeekingWeaponGamePiece) gp;
			String tid = sw.getTargetId();
			if (tid != null) {
				// The kind argument is always 0 here; the arrow is keyed by the weapon's id so
				// removeSelectedGamePiece can find it again.
				FloatingArrow fa = new FloatingArrow(gp.getID(), tid, 0);
				floatingArrows.add(fa);
				repaint();
			} else {
				System.out.println("Missing Target Id for " + gp.getLabel());
			}
		}
	}

	@Override
	public void addSelectedGamePiece(GamePiece gp) {
		// The arrow is added before the base selection changes.
		addArrow(gp);
		super.addSelectedGamePiece(gp);
	}

	@Override
	public void removeSelectedGamePiece(GamePiece gp) {
		if (floatingArrows != null) {
			String id = gp.getID();
			// Removes only the first arrow whose source is the deselected piece, then stops
			// scanning.
			for (int x = 0; x < floatingArrows.size(); x++) {
				if (id.equals(((FloatingArrow) floatingArrows.get(x))
						.getFromUnit())) {
					floatingArrows.remove(x);
					break;
				}
			}
		}
		super.removeSelectedGamePiece(gp);
	}

	@Override
	public void clearSelectedGamePiece() {
		if (floatingArrows != null) {
			// Deselecting everything drops all arrows before the base clears the selection.
			floatingArrows.clear();
		}
		super.clearSelectedGamePiece();
	}

	@Override
	public void setCurrentGamePiece(GamePiece gp, boolean toggle) {
		if (floatingArrows != null) {
			// Repaints only when arrows were showing, so the old arrows disappear. The new piece's
			// arrow is then added before the base makes it current.
			if (floatingArrows.size() > 0)
				repaint();
			floatingArrows.clear();
		}
		addArrow(gp);
		super.setCurrentGamePiece(gp, toggle);
	}

	@Override
	public void setSelectedGamePiece(List gps) {
		// A null list is ignored completely; the selection and the arrows are both left as they
		// were.
		if (gps == null)
			return;
		if (floatingArrows != null) {
			if (floatingArrows.size() > 0)
				repaint();
			floatingArrows.clear();
		}
		// The base selection is replaced first, then an arrow is built for every seeking weapon in
		// the new list.
		super.setSelectedGamePiece(gps);
		for (int x = 0; x < gps.size(); x++) {
			addArrow((GamePiece) gps.get(x));
		}
	}

	public int getOpponentEafNumber(String opponentName) {
		// The per-opponent number lookups below read straight from the attributes; the name is
		// passed through unchanged.
		return ((SFBGameBoardAttributes) attribs)
				.getOpponentEafNumber(opponentName);
	}

	public int getOpponentSsdNumber(String opponentName) {
		return ((SFBGameBoardAttributes) attribs)
				.getOpponentSsdNumber(opponentName);
	}

	public int getOpponentExpNumber(String opponentName) {
		return ((SFBGameBoardAttributes) attribs)
				.getOpponentExpNumber(opponentName);
	}

	public int getOpponentSquadronNumber(String opponentName) {
		return ((SFBGameBoardAttributes) attribs)
				.getOpponentSquadronNumber(opponentName);
	}

	public int getCurrentImpulse() {
		return ((SFBGameBoardAttributes) attribs).getCurrentImpulse();
	}

	public int getCurrentTurn() {
		return ((SFBGameBoardAttributes) attribs).getCurrentTurn();
	}

	public SFBGameBoardAttributes.TurnImpulse getCurrentTurnImpulse() {
		return ((SFBGameBoardAttributes) attribs).getCurrentTurnImpulse();
	}

	public String getLastSegment() {
		return ((SFBGameBoardAttributes) attribs).getLastSegment();
	}

	public void setLastSegment(String nwv) {
		String last = getLastSegment();
		((SFBGameBoardAttributes) attribs).setLastSegment(nwv);
		// Fires with the previous and the new value so listeners see the change; null is a valid
		// new value and is what impulse changes pass to reset the segment.
		fireBoardSetAttributeEvent("last_segment",
				last, nwv);
	}

	public ImpulseAction getMyImpulseAction() {
		return ((SFBGameBoardAttributes) attribs).getMyImpulseAction();
	}

	public void setMyImpulseAction(ImpulseAction act) {
		((SFBGameBoardAttributes) attribs).setMyImpulseAction(act);
	}

	public ImpulseAction.TextOrder getMyImpulseTextOrder() {
		return ((SFBGameBoardAttributes) attribs).getMyImpulseTextOrder();
	}

	public void setMyImpulseTextOrder(ImpulseAction.TextOrder nwv) {
		((SFBGameBoardAttributes) attribs).setMyImpulseTextOrder(nwv);
	}

	@Override
	public void addPiece() {
		super.addPiece();
		// When the plugin option is set, adding a piece moves keyboard focus back to the command
		// line.
		if (((SFBPlugin) getGamePlugin()).isAutoFocusCommandLine()) {
			getGameFrame().getContainer().requestFocus();
			getGameFrame().getGamePanel().requestFocusForCommandLine();
		}
	}

	public boolean isNoFire() {
		return ((SFBGameBoardAttributes) attribs).isNoFire();
	}

	public void setNoFire(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setNoFire(nwv);
	}

	public int getImpulseUI() {
		return ((SFBGameBoardAttributes) attribs).getImpulseUI();
	}

	public void setImpulseUI(int nwv) {
		((SFBGameBoardAttributes) attribs).setImpulseUI(nwv);
	}

	public Color getArrowColor() {
		return ((SFBGameBoardAttributes) attribs).getArrowColor();
	}

	public void setArrowColor(Color nwv) {
		((SFBGameBoardAttributes) attribs).setArrowColor(nwv);
		// The arrow colour is read on every paint, so a repaint applies the new colour straight
		// away.
		repaint();
	}

	/**
	 * Updates the action bar based on whether the current mode is a player or
	 * observe mode.
	 */
	public void updateActionBar() {
		// Player modes enable the activity and fire buttons and observer modes disable them, on
		// both the main bar and the piece dialog's bar. Any other mode leaves the buttons
		// unchanged.
		if (getGamePlugin().isPlayerMode(getCurrentMode())) {
			SFBImpulsePanel tp = (SFBImpulsePanel) getActionBar();
			if (tp != null) {
				tp.enableActivityFireButtons();
			}
			// The piece dialog may not exist, and its bar may be null, so both are checked before
			// use.
			SFBImpulsePanel tpd = ((getPieceDlg() == null) ? null
					: (SFBImpulsePanel) getPieceDlg().getActionBar());
			if (tpd != null) {
				tpd.enableActivityFireButtons();
			}
		} else if (getGamePlugin().isObserverMode(getCurrentMode())) {
			SFBImpulsePanel tp = (SFBImpulsePanel) getActionBar();
			if (tp != null) {
				tp.disableActivityFireButtons();
			}
			SFBImpulsePanel tpd = ((getPieceDlg() == null) ? null
					: (SFBImpulsePanel) getPieceDlg().getActionBar());
			if (tpd != null) {
				tpd.disableActivityFireButtons();
			}
		}
	}

	public void setCurrentTurnImpulse(SFBGameBoardAttributes.TurnImpulse nwv) {
		// The default form always resets the last segment.
		setCurrentTurnImpulse(nwv, false);
	}

	public void setCurrentTurnImpulse(SFBGameBoardAttributes.TurnImpulse nwv,
			boolean keepSegment) {
		// A null turn/impulse is ignored.
		if (nwv == null)
			return;
		// The old status must be read before the change so fireImpulseStatusChange can compare
		// before and after.
		SFBGameBoardAttributes.ImpulseStatus oldStatus = ((SFBGameBoardAttributes) attribs)
				.getImpulseStatus();
		((SFBGameBoardAttributes) attribs).setCurrentTurnImpulse(nwv);
		// keepSegment true keeps the recorded last segment across the jump; otherwise the segment
		// is cleared and broadcast as null.
		if (!keepSegment) {
			setLastSegment(null);
		}
		fireImpulseStatusChange(oldStatus,
				((SFBGameBoardAttributes) attribs).getImpulseStatus());
		updateTurnImpulse();
	}

	private void fireImpulseStatusChange(SFBGameBoardAttributes.ImpulseStatus o1,
			SFBGameBoardAttributes.ImpulseStatus o2) {
		// Broadcasts only the parts that changed. first_impulse is sent as the old and new
		// booleans, and a change of turn or impulse is sent as two TurnImpulse values. If nothing
		// changed, no event is fired.
		if (o1.isFirstImpulse() != o2.isFirstImpulse()) {
			fireBoardSetAttributeEvent(
					"first_impulse",
					o1.isFirstImpulse(), o2.isFirstImpulse());
		}
		if (o1.getTurn() != o2.getTurn() || o1.getImpulse() != o2.getImpulse()) {
			fireBoardSetAttributeEvent(
					"current_turn_impulse",
					new SFBGameBoardAttributes.TurnImpulse(o1.getTurn(), o1
							.getImpulse()),
					new SFBGameBoardAttributes.TurnImpulse(o2.getTurn(), o2
							.getImpulse()));
		}
	}

	public void setFirstImpulse(boolean nwv) {
		boolean last = isFirstImpulse();
		((SFBGameBoardAttributes) attribs).setFirstImpulse(nwv);
		// Fires only on a real change, so setting the same value again is silent.
		if (last != nwv) {
			fireBoardSetAttributeEvent(
					"first_impulse", last, nwv);
		}
	}

	public List<Integer> getCurrentSpeeds() {
		return getCurrentSpeeds(false);
	}

	public List<Integer> getCurrentSpeeds(boolean thisImpOnly) {
		// Passes no filters: every unit type, nimble or not, X-ship or not.
		return getCurrentSpeeds(thisImpOnly, null, IGNORE_NIMBLE_ONLY,IGNORE_X_SHIP_ONLY);
	}

	public List<Integer> getCurrentSpeeds(boolean thisImpOnly,
			String unitTypeFilter, int nimbleFilter, int xShipFilter) {
		ArrayList<Integer> res = new ArrayList<Integer>();
		// Returns null, not an empty list, when the board has no piece collection; callers must
		// handle both.
		Vector gps = getGamePieces(true);
		if (gps == null)
			return null;
		for (int x = 0; x < gps.size(); x++) {
			if (gps.elementAt(x) instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece mgp = (SFBMovingGamePiece) gps.elementAt(x);

				// Stationary units never contribute a speed.
				if (mgp.getCurrentSpeed() == 0)
					continue;

				if (unitTypeFilter != null) {
					boolean matched = false;
					// "Seeking Weapon" and "Shuttle" are group filters, matching Drone or Plasma
					// and Shuttle or Fighter. Any other filter value must equal the unit type
					// exactly.
					if ("Seeking Weapon".equals(unitTypeFilter)) {
						if ("Drone".equals(mgp.getUnitType())
								|| "Plasma".equals(mgp.getUnitType())) {
							matched = true;
						}
					} else if ("Shuttle".equals(unitTypeFilter)) {
						if ("Shuttle".equals(mgp.getUnitType())
								|| "Fighter".equals(mgp.getUnitType())) {
							matched = true;
						}
					} else if (unitTypeFilter.equals(mgp.getUnitType())) {
						matched = true;
					}
					if (!matched)
						continue;
				}

				// IGNORE_NIMBLE_ONLY and IGNORE_X_SHIP_ONLY match none of these tests, so no unit
				// is skipped for those properties.
				if (nimbleFilter == NIMBLE_ONLY && !mgp.isNimble())
					continue;
				else if (nimbleFilter == NON_NIMBLE_ONLY && mgp.isNimble())
					continue;

				if (xShipFilter == X_SHIP_ONLY && !mgp.isXShip())
					continue;
				else if (xShipFilter == NON_X_SHIP_ONLY && mgp.isXShip())
					continue;

				// The impulse passed is one-based, matching the +1 display convention, together
				// with the plugin's impulse count.
				if (thisImpOnly
						&& !SFBPlugin.doesSpeedMoveThisImpulse(
								mgp.getCurrentSpeed(),
								getCurrentImpulse() + 1,
								((SFBPlugin) getGamePlugin())
										.getNumberOfImpulses()))
					continue;

				Integer sp = mgp.getCurrentSpeed();
				// Duplicates are dropped, so speeds 12, 4, 12, 8 collect as [12, 4, 8].
				if (res.indexOf(sp) < 0) {
					res.add(sp);
				}
			}
		}
		if (res.size() > 0) {
			// Insertion sort into ascending order.
			ArrayList<Integer> res2 = new ArrayList<Integer>();
			res2.add(res.get(0));
			for (int x = 1; x < res.size(); x++) {
				Integer n = res.get(x);
				int y;
				for (y = 0; y < res2.size(); y++) {
					Integer n2 = res2.get(y);
					// Inserts each value before the first larger one, so [12, 4, 8] becomes [4, 8,
					// 12]. A value larger than everything so far is appended.
					if (n < n2)
						break;
				}
				if (y >= res2.size())
					res2.add(n);
				else
					res2.add(y, n);
			}
			res = res2;
		}
		return res;
	}

	/**
	 * Disables the activity and fire buttons on Action Bar.
	 */
	public void disableActivityFireButtons() {
		((SFBImpulsePanel) getActionBar()).disableActivityFireButtons();
		// The main action bar is used without a null check, so it must exist; only the piece
		// dialog is optional. The three methods below follow the same rule.
		if (getPieceDlg() != null) {
			((SFBImpulsePanel) getPieceDlg().getActionBar())
					.disableActivityFireButtons();
		}
	}

	/**
	 * Enables the activity and fire buttons on the Action Bar.
	 */
	public void enableActivityFireButtons() {
		((SFBImpulsePanel) getActionBar()).enableActivityFireButtons();
		if (getPieceDlg() != null) {
			((SFBImpulsePanel) getPieceDlg().getActionBar())
					.enableActivityFireButtons();
		}
	}

	/**
	 * Enables the cancel button on the Action Bar.
	 */
	public void enableCancelButton() {
		((SFBImpulsePanel) getActionBar()).enableCancelButton();
		if (getPieceDlg() != null) {
			((SFBImpulsePanel) getPieceDlg().getActionBar())
					.enableCancelButton();
		}
	}

	/**
	 * Disables the cancel button on the Action Bar.
	 */
	public void disableCancelButton() {
		((SFBImpulsePanel) getActionBar()).disableCancelButton();
		if (getPieceDlg() != null) {
			((SFBImpulsePanel) getPieceDlg().getActionBar())
					.disableCancelButton();

		}
	}

	public boolean isSuppressMovementEcho() {
		return ((SFBGameBoardAttributes) attribs).isSuppressMovementEcho();
	}

	public boolean isSuppressWaiting() {
		return ((SFBGameBoardAttributes) attribs).isSuppressWaiting();
	}

	public boolean isSsdWindowPopup() {
		return ((SFBGameBoardAttributes) attribs).isSsdWindowPopup();
	}

	public boolean isEafWindowPopup() {
		return ((SFBGameBoardAttributes) attribs).isEafWindowPopup();
	}

	public boolean isExpendableWindowPopup() {
		return ((SFBGameBoardAttributes) attribs).isExpendableWindowPopup();
	}

	public boolean isSquadronWindowPopup() {
		return ((SFBGameBoardAttributes) attribs).isSquadronWindowPopup();
	}

	public boolean isImpChartWindowPopup() {
		return ((SFBGameBoardAttributes) attribs).isImpChartWindowPopup();
	}

	public boolean isWeaponStatusWindowPopup() {
		return ((SFBGameBoardAttributes) attribs).isWeaponStatusWindowPopup();
	}

	public void setSuppressWaiting(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setSuppressWaiting(nwv);
	}

	public void setSuppressMovementEcho(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setSuppressMovementEcho(nwv);
	}

	public void setSsdWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setSsdWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertSsd(nwv);
	}

	public void setEafWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setEafWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertEaf(nwv);
	}

	public void setExpendableWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setExpendableWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertExpendables(nwv);
	}

	public void setSquadronWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setSquadronWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertSquadrons(nwv);
	}

	public void setImpChartWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setImpChartWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertImpChart(nwv);
	}

	public void setWeaponStatusWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setWeaponStatusWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertWeaponStatus(nwv);
	}

	public void setOppWeaponStatusWindowPopup(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setOppWeaponStatusWindowPopup(nwv);
		((SFBGamePanel) getGamePanel()).convertOpponentWeaponStatus(nwv);
	}

	public void hideMySsd() {
		((SFBGamePanel) getGamePanel()).hideMySsd();
	}

	public void hideMyEaf() {
		((SFBGamePanel) getGamePanel()).hideMyEaf();
	}

	public void hideImpChart() {
		((SFBGamePanel) getGamePanel()).hideImpChart();
	}

	public void hideMyWeaponStatus() {
		((SFBGamePanel) getGamePanel()).hideMyWeaponStatus();
	}

	public void hideOppWeaponStatus() {
		((SFBGamePanel) getGamePanel()).hideOppWeaponStatus();
	}

	public void hideMyExpendables() {
		((SFBGamePanel) getGamePanel()).hideMyExpendables();
	}

	public void showMySsd() {
		((SFBGamePanel) getGamePanel()).showMySsd();
	}

	public void showMyEaf() {
		((SFBGamePanel) getGamePanel()).showMyEaf();
	}

	public void showImpChart() {
		((SFBGamePanel) getGamePanel()).showImpChart();
	}

	public void showWeaponStatus() {
		((SFBGamePanel) getGamePanel()).showWeaponStatus();
	}

	public void showOppWeaponStatus() {
		((SFBGamePanel) getGamePanel()).showOppWeaponStatus();
	}

	public void showMyExpendables() {
		((SFBGamePanel) getGamePanel()).showMyExpendables();
	}

	public void savePieceInfo() {
		((SFBGamePanel) getGamePanel()).saveEaColumnWidths();
	}

	protected void updateTurnImpulse() {
		// Refreshes the main bar, the piece dialog's bar when the dialog exists, and finally the
		// game panel.
		updateTurnImpulse((SFBImpulsePanel) getActionBar());
		if (getPieceDlg() != null)
			updateTurnImpulse((SFBImpulsePanel) getPieceDlg().getActionBar());
		((SFBGamePanel) getGamePanel()).updateImpulseTurn();
	}

	protected void updateTurnImpulse(SFBImpulsePanel tp) {
		// tp must not be null. Besides the panel, this also updates the board's popup menu and
		// sets the personal log's lock key from the plugin.
		tp.setCurrentTurn(getCurrentTurn() + 1);
		tp.setCurrentImpulse(getCurrentImpulse() + 1);
		// The speed list is recomputed from the pieces each time, so it reflects speed changes
		// made since the last refresh.
		tp.setCurrentSpeeds(getCurrentSpeeds());
		SFBGameBoardPopupMenu pum = (SFBGameBoardPopupMenu) getPopupMenu();
		pum.setCurrentTurn(getCurrentTurn() + 1);
		pum.setCurrentImpulse(getCurrentImpulse() + 1);
		getGameController().getPersonalLog()
				.setLockKey(getGamePlugin().getLockEventKey());
	}

	// snapShot
	public void takeSnapshot() {
		// The first call asks for a file; later calls reuse the remembered prefix without showing
		// a dialog.
		String filename = snapshotFilename;
		if (filename == null) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setDialogTitle("Select Directory/File Prefix");
			// Cancelling the chooser aborts the snapshot and leaves the prefix unset, so the next
			// call asks again.
			if (fileChooser.showSaveDialog(getFrame()) != JFileChooser.APPROVE_OPTION)
				return;
			File selectedFile = fileChooser.getSelectedFile();
			filename = Util.enforceExtension(selectedFile, ".gif").getPath();

			// After the ".gif" extension is enforced, a path of four characters or fewer has no
			// prefix left, so the snapshot is abandoned.
			if (filename.length() <= 4)
				return;

			snapshotFilename = filename.substring(0, filename.length() - 4);
		}

		if (snapshotFilename != null) {
			int turn = ((SFBGameBoardAttributes) attribs)
					.getCurrentTurnImpulse().turn + 1;
			int imp = ((SFBGameBoardAttributes) attribs)
					.getCurrentTurnImpulse().impulse + 1;
			// Uses the one-based turn and impulse, so a prefix of "board" at stored turn 2,
			// impulse 6 gives "board_3_7.gif". Existing files get a counter: "board_3_7_1.gif",
			// then "_2", and so on.
			filename = snapshotFilename + "_" + turn + "_" + imp + ".gif";
			int inc = 0;
			File newfile = new File(filename);
			while (newfile.exists()) {
				inc++;
				filename = snapshotFilename + "_" + turn + "_" + imp + "_"
						+ inc + ".gif";
				newfile = new File(filename);
			}

			BufferedOutputStream out = null;
			try {
				Image i = captureBoard();

				GIFEncoder encoder = new GIFEncoder(i);
				out = new BufferedOutputStream(new FileOutputStream(newfile));
				encoder.Write(out);
			} catch (Throwable t) {
				t.printStackTrace();
				JOptionPane.showMessageDialog(this, "Problem saving the image ("
						+ t + ")", "Save Error", JOptionPane.ERROR_MESSAGE);

			} finally {
				// The stream is closed whether or not writing succeeded, and errors on close are
				// reported the same way.
				try {
					if (out != null)
						out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, "Problem saving the image ("
							+ ex + ")", "Save Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	public boolean haveAllUnitsMoved() {

		// With no piece collection, every unit counts as moved.
		Vector gamePieces = getGamePieces(true);
		if (gamePieces == null) {
			return true;
		}

		for (int i = 0; i < gamePieces.size(); i++) {
			if (!(gamePieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece piece = (SFBMovingGamePiece) gamePieces
					.elementAt(i);
			// A unit still owes a move only if its speed moves this one-based impulse, it has not
			// moved this turn, and it either has a movement cost above zero or is not held by a
			// tractor. A tractored unit with no movement cost is treated as having moved.
			if (SFBPlugin.doesSpeedMoveThisImpulse(piece.getCurrentSpeed(),
					getCurrentImpulse() + 1, ((SFBPlugin) getGamePlugin())
							.getNumberOfImpulses())) {
				if (!piece.getMovedThisTurn()
						&& (piece.getMovementCost() > 0 || !piece
								.isTractorAttached())) {
					return false;
				}
			}
		}
		return true;
	}

	public Vector getUnmovedUnits() {
		List unmoved = new ArrayList();

		// Uses the same test as haveAllUnitsMoved, so this returns an empty Vector exactly when
		// that method returns true.
		Vector gamePieces = getGamePieces(true);
		if (gamePieces == null) {
			return new Vector();
		}

		for (int i = 0; i < gamePieces.size(); i++) {
			if (!(gamePieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece piece = (SFBMovingGamePiece) gamePieces
					.elementAt(i);
			if (SFBPlugin.doesSpeedMoveThisImpulse(piece.getCurrentSpeed(),
					getCurrentImpulse() + 1, ((SFBPlugin) getGamePlugin())
							.getNumberOfImpulses())) {
				if (!piece.getMovedThisTurn()
						&& (piece.getMovementCost() > 0 || !piece
								.isTractorAttached())) {
					unmoved.add(piece);
				}
			}
		}
		Vector un = new Vector();
		un.addAll(unmoved);
		return un;
	}

	public void clearMovedFlag() {
		Vector unmoved = new Vector();

		Vector gamePieces = getGamePieces(true);
		if (gamePieces == null) {
			return;
		}

		for (int i = 0; i < gamePieces.size(); i++) {
			if (!(gamePieces.elementAt(i) instanceof SFBMovingGamePiece))
				continue;
			SFBMovingGamePiece piece = (SFBMovingGamePiece) gamePieces
					.elementAt(i);
			// Every moving unit has its moved flag and impulse move count reset, whether or not it
			// moves this impulse.
			piece.setMovedThisTurn(false);
			piece.setNumOfImpulseMoves(0);

			if (SFBPlugin.doesSpeedMoveThisImpulse(piece.getCurrentSpeed(),
					getCurrentImpulse() + 1, ((SFBPlugin) getGamePlugin())
							.getNumberOfImpulses())) {
				// Units that owe a move this impulse, by the test used in haveAllUnitsMoved, get
				// status "N"; every other unit's status is cleared.
				if (piece.getMovementCost() > 0 || !piece.isTractorAttached()) {
					piece.setMovementStatus("N");
				} else {
					piece.setMovementStatus("");
				}
			} else {
				piece.setMovementStatus("");
			}
		}
	}

	public void nextImpulse() {
		// Same order as setCurrentTurnImpulse: capture the old status, change it in the
		// attributes, broadcast the differences, reset the last segment, then refresh the
		// displays.
		SFBGameBoardAttributes.ImpulseStatus oldStatus = ((SFBGameBoardAttributes) attribs)
				.getImpulseStatus();
		((SFBGameBoardAttributes) attribs).nextImpulse();
		fireImpulseStatusChange(oldStatus,
				((SFBGameBoardAttributes) attribs).getImpulseStatus());
		setLastSegment(null);
		updateTurnImpulse();
	}

	public void previousImpulse() {
		// Mirror of nextImpulse, stepping back one impulse in the attributes.
		SFBGameBoardAttributes.ImpulseStatus oldStatus = ((SFBGameBoardAttributes) attribs)
				.getImpulseStatus();
		((SFBGameBoardAttributes) attribs).previousImpulse();
		fireImpulseStatusChange(oldStatus,
				((SFBGameBoardAttributes) attribs).getImpulseStatus());
		setLastSegment(null);
		updateTurnImpulse();
	}

	public SFBGameBoardAttributes.TurnImpulse getNextImpulse() {
		return ((SFBGameBoardAttributes) attribs).getNextImpulse();
	}

	public SFBGameBoardAttributes.TurnImpulse getPreviousImpulse() {
		return ((SFBGameBoardAttributes) attribs).getPreviousImpulse();
	}

	public boolean isFirstImpulse() {
		return ((SFBGameBoardAttributes) attribs).isFirstImpulse();
	}

	@Override
	protected void addKeyStrokeBindings() {
		super.addKeyStrokeBindings();
		// Ctrl+Shift+1 to 6 and Ctrl+Shift+0 toggle the counter classes; the true argument makes
		// each binding fire on key release.
		addKeyStrokeBinding(ACTION_HIDE_POINT, KeyStroke.getKeyStroke(
				KeyEvent.VK_1, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		addKeyStrokeBinding(ACTION_HIDE_SW, KeyStroke.getKeyStroke(
				KeyEvent.VK_2, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		addKeyStrokeBinding(ACTION_HIDE_SHUTTLE, KeyStroke.getKeyStroke(
				KeyEvent.VK_3, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		addKeyStrokeBinding(ACTION_HIDE_SHIP, KeyStroke.getKeyStroke(
				KeyEvent.VK_4, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		addKeyStrokeBinding(ACTION_HIDE_WEB, KeyStroke.getKeyStroke(
				KeyEvent.VK_5, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		addKeyStrokeBinding(ACTION_HIDE_MINES, KeyStroke.getKeyStroke(
				KeyEvent.VK_6, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
		addKeyStrokeBinding(ACTION_HIDE_MISC, KeyStroke.getKeyStroke(
				KeyEvent.VK_0, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, true));
	}

	@Override
	public void actionPerformed(ActionEvent ev, String actionString) {
		// A null action string is ignored, and strings not listed here go to the base board.
		if (actionString == null) {
			return;
		}
		if (actionString.equals(ACTION_HIDE_POINT)) {
			// Each branch flips the stored flag and repaints so the change shows at once.
			setHidePointCounters(!isHidePointCounters());
			repaint();
		} else if (actionString.equals(ACTION_HIDE_SW)) {
			setHideSeekingWeapons(!isHideSeekingWeapons());
			repaint();
		} else if (actionString.equals(ACTION_HIDE_SHUTTLE)) {
			setHideShuttles(!isHideShuttles());
			repaint();
		} else if (actionString.equals(ACTION_HIDE_SHIP)) {
			setHideShips(!isHideShips());
			repaint();
		} else if (actionString.equals(ACTION_HIDE_MINES)) {
			setHideMines(!isHideMines());
			repaint();
		} else if (actionString.equals(ACTION_HIDE_WEB)) {
			setHideWeb(!isHideWeb());
			repaint();
		} else if (actionString.equals(ACTION_HIDE_MISC)) {
			setHideMiscCounters(!isHideMiscCounters());
			repaint();
		} else {
			super.actionPerformed(ev, actionString);
		}
	}

	public boolean isHidePointCounters() {
		return ((SFBGameBoardAttributes) attribs).isHidePointCounters();
	}

	public void setHidePointCounters(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHidePointCounters(nwv);
	}

	public boolean isHideMiscCounters() {
		return ((SFBGameBoardAttributes) attribs).isHideMiscCounters();
	}

	public void setHideMiscCounters(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHideMiscCounters(nwv);
	}

	public boolean isHideSeekingWeapons() {
		return ((SFBGameBoardAttributes) attribs).isHideSeekingWeapons();
	}

	public void setHideSeekingWeapons(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHideSeekingWeapons(nwv);
	}

	public boolean isHideShips() {
		return ((SFBGameBoardAttributes) attribs).isHideShips();
	}

	public void setHideShips(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHideShips(nwv);
	}

	public boolean isHideMines() {
		return ((SFBGameBoardAttributes) attribs).isHideMines();
	}

	public void setHideMines(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHideMines(nwv);
	}

	public boolean isHideWeb() {
		return ((SFBGameBoardAttributes) attribs).isHideWeb();
	}

	public void setHideWeb(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHideWeb(nwv);
	}

	public boolean isHideShuttles() {
		return ((SFBGameBoardAttributes) attribs).isHideShuttles();
	}

	public void setHideShuttles(boolean nwv) {
		((SFBGameBoardAttributes) attribs).setHideShuttles(nwv);
	}

	/**
	 * The Arrow floating above the stack.
	 */
	class FloatingArrow {

		/**
		 * Ids of the source weapon and its target, resolved to pieces through the controller each
		 * time the arrow is drawn.
		 */
		private String fromUnit, toUnit;
		private int kind;

		public FloatingArrow(String fromUnit, String point, int kind) {
			this.fromUnit = fromUnit;
			this.toUnit = point;
		}

		public String getFromUnit() {
			return fromUnit;
		}

		public String getToUnit() {
			return toUnit;
		}

		public int getKind() {
			return kind;
		}

		/*
		 * Draws the arrow between the centers of the two units' board
		 * locations; nothing is drawn if either unit is unknown.
		 */
		public void drawArrow(Graphics g, int cellSize, Color color) {
			Graphics2D g2d = (Graphics2D) g;

			GamePiece gp1 = getGameController().getGamePiece(getFromUnit());
			GamePiece gp2 = getGameController().getGamePiece(getToUnit());

			// If either id no longer resolves to a piece, the arrow is skipped for this paint but
			// stays in the list.
			if (gp1 != null && gp2 != null) {
				Point el = getCenterOfBoardLocation(gp1.getBoardLocation());
				Point fr = getCenterOfBoardLocation(gp2.getBoardLocation());

				// The target's centre is passed first and the weapon's centre second, along with
				// the cell size and the board's arrow colour.
				UIUtil.drawArrow(g, fr.x, fr.y, el.x, el.y, cellSize, color);
			}
		}
	}
}
