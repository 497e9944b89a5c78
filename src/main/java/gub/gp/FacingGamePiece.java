/*
 * Gives a board piece a facing and moves it one cell at a time along that facing. All facing state
 * lives in the FacingGamePieceAttributes held in attribs. Menu commands reach actionPerformed,
 * which calls moveStraight, turnLeft/turnRight or slipLeft/slipRight. Each of these checks local
 * ownership, finds the target cell with calcMoveOne, tests it with isLegalMove, saves location
 * info and then steps with moveOne. Full location strings carry a trailing facing letter. The
 * popup menu adds a facing submenu, and the drag listener can turn dropped pieces toward the
 * direction they were dragged.
 */
package gub.gp;

import gub.board.GameBoard;
import gub.event.PieceEvent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.GeometryUtil;

/**
 * A GamePiece that can move in one of 6 directions on the board
 */
public class FacingGamePiece extends GamePiece {
	/**
	 * Every movement command shares the FACING_ACTION prefix, which actionPerformed uses to skip
	 * commands meant only for the base class; the later constants spell the prefix out but carry
	 * the same text.
	 */
	public static final String FACING_ACTION = "FACING_ACTION_";
	public static final String GO_FORWARD = FACING_ACTION + "GO_FORWARD";
	public static final String TURN_LEFT = FACING_ACTION + "TURN_LEFT";
	public static final String TURN_RIGHT = FACING_ACTION + "TURN_RIGHT";
	public static final String SLIP_LEFT = "FACING_ACTION_SLIP_LEFT";
	public static final String SLIP_RIGHT = "FACING_ACTION_SLIP_RIGHT";
	public static final String ABOUT_FACE = "FACING_ACTION_ABOUT_FACE";
	public static final String QUICK_LEFT = "FACING_ACTION_QUICK_LEFT";
	public static final String QUICK_RIGHT = "FACING_ACTION_QUICK_RIGHT";

	/**
	 * Create a game piece with a name, type and facing
	 * 
	 * @param name the name
	 * @param type the type
	 * @param facing the facing
	 */
	public FacingGamePiece(String name, String type, int facing) {
		// The cast on the next line, like every cast of attribs in this class, expects the
		// FacingGamePieceAttributes type that createAttributes returns.
		super(name, type);

		((FacingGamePieceAttributes) attribs).setFacing(facing);
	}

	/**
	 * Create a game piece with a name and type
	 * 
	 * @param name the name
	 * @param type the type
	 */
	public FacingGamePiece(String name, String type) {
		super(name, type);
	}

	/**
	 * Create the game piece with the given attributes
	 * 
	 * @param attrs the attributes
	 */
	public FacingGamePiece(GamePieceAttributes attrs) {
		super(attrs);

	}

	/**
	 * Create the game piece with the facing
	 * 
	 * @param facing the facing
	 */
	public FacingGamePiece(int facing) {

		((FacingGamePieceAttributes) attribs).setFacing(facing);
	}

	/**
	 * Create the game piece
	 */
	public FacingGamePiece() {
	}

	/**
	 * Is this piece moving in reverse
	 * 
	 * @return true if moving in reverse
	 */
	public boolean isMovingInReverse() {
		return ((FacingGamePieceAttributes) attribs).isMovingInReverse();
	}

	/**
	 * Is this piece sitting still
	 * 
	 * @return true if it is sitting still
	 */
	public boolean isSittingStill() {
		return ((FacingGamePieceAttributes) attribs).isSittingStill();
	}

	/**
	 * @see FacingGamePieceAttributes#getNumberOfFacings()
	 */
	public int getNumberOfFacings() {
		return ((FacingGamePieceAttributes) attribs).getNumberOfFacings();
	}

	/**
	 * @see gub.gp.GamePiece#createDragPieceListener
	 */
	protected DragPiece createDragPieceListener() {
		// Key events are switched on for this component each time the drag listener is created.
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		return new FacingDragPiece(this);
	}

	/**
	 * @see gub.gp.GamePiece#createAttributes
	 */
	protected GamePieceAttributes createAttributes() {
		return new FacingGamePieceAttributes(this);
	}

	/**
	 * @see gub.gp.GamePiece#getBoardLocationFromFullLocation
	 */
	public BoardLocation getBoardLocationFromFullLocation(String fullLoc) {
		// A full location is a map location string followed by one facing letter; null or empty
		// input yields no location.
		if (fullLoc == null || fullLoc.length() == 0)
			return null;

		// For a string ending in C, strFacing is "C" and strLoc is everything before it; only the
		// location part is returned.
		String strFacing = fullLoc.substring(fullLoc.length() - 1);
		String strLoc = fullLoc.substring(0, fullLoc.length() - 1);

		System.out.println("facing = " + strFacing + " strLoc = " + strLoc);

		// Any trailing letter a to z, in either case, counts as a facing; if the last character is
		// anything else, such as a digit, the whole string is taken as the location.
		if (!FacingGamePieceAttributes.isFacing(strFacing)) {
			strFacing = "";
			strLoc = fullLoc;
		}

		// The piece must already have a game board, since the map comes from it.
		return attribs.getGameBoard().getMap().convertStringToBoardLocation(strLoc);
	}

	/**
	 * @see gub.gp.GamePiece#setFullLocationString
	 */
	public void setFullLocationString(Map map, String fullLoc, boolean saveLoc)
			throws IllegalLocationException {
		// Null or empty input leaves the piece unchanged without raising an error.
		if (fullLoc == null || fullLoc.length() == 0)
			return;

		String strFacing = fullLoc.substring(fullLoc.length() - 1);
		String strLoc = fullLoc.substring(0, fullLoc.length() - 1);

		if (!FacingGamePieceAttributes.isFacing(strFacing)) {
			strFacing = "";
			strLoc = fullLoc;
		}

		BoardLocation loc = map.convertStringToBoardLocation(strLoc);

		// An unparseable location raises IllegalLocationException before anything is saved or
		// changed.
		if (loc == null)
			throw new IllegalLocationException("Bad location specified.");
		if (loc != null) {
			// When asked, location and facing are saved first so the move can be restored; the
			// facing changes only if the string carried a facing letter, otherwise the current
			// facing is kept.
			if (saveLoc) {
				saveBoardLocationInfo();
			}
			if (!("".equals(strFacing))) {
				setFacing(FacingGamePieceAttributes.getFacingFromString(strFacing));
			}

			setBoardLocation(loc);
		}
	}

	/**
	 * @see gub.gp.GamePiece#getImageWidth
	 */
	public int getImageWidth() {
		// The drawn image is two thirds of the component's size with integer division, so a 100
		// pixel wide piece draws a 66 pixel image.
		return super.getWidth() * 2 / 3;
	}

	/**
	 * @see gub.gp.GamePiece#getImageHeight
	 */
	public int getImageHeight() {
		return super.getHeight() * 2 / 3;
	}

	/**
	 * Return the saved facing
	 * 
	 * @return the saved facing
	 */
	public int getSavedFacing() {
		return ((FacingGamePieceAttributes) attribs).getSavedFacing();
	}

	/**
	 * Return the facing as a string
	 * 
	 * @return the facing
	 */
	public String getCurrentFacingString() {
		// The facing index becomes its upper-case letter, so facing 2 gives "C".
		return FacingGamePieceAttributes.getFacingString(((FacingGamePieceAttributes) attribs)
				.getFacing());
	}

	/**
	 * Return the facing
	 * 
	 * @return the facing
	 */
	public int getFacing() {
		return ((FacingGamePieceAttributes) attribs).getFacing();
	}

	/**
	 * Set the facing of the game piece
	 * 
	 * @param facing the new facing
	 */
	public void setFacing(int facing) {
		((FacingGamePieceAttributes) attribs).setFacing(facing);
	}

	/**
	 * @see gub.gp.GamePiece#changePiece
	 */
	public void changePiece(PieceEvent change) {
		super.changePiece(change);

		// Only a facing change forces a repaint here; other attributes are left to the base class.
		if (FacingGamePieceAttributes.FACING_ATTRIBUTE.equals(change.getAttribute())) {
			repaint();
		}
	}

	/**
	 * @see gub.gp.GamePiece#getImageName
	 */
	public String getImageName() {
		// Each call resolves the name from the pattern, which the attributes also store as
		// ImageName, and registers it through addImage.
		String imgName = ((FacingGamePieceAttributes) attribs).getImageName();
		addImage(imgName);

		return imgName;
	}

	/**
	 * @see FacingGamePieceAttributes#getImagePatternName()
	 */
	public String getImagePatternName() {
		return ((FacingGamePieceAttributes) attribs).getImagePatternName();
	}

	/**
	 * @see FacingGamePieceAttributes#setImagePatternName(String)
	 */
	public void setImagePatternName(String name) {
		((FacingGamePieceAttributes) attribs).setImagePatternName(name);
	}

	/**
	 * Calculate the facing for a given angle
	 * 
	 * @param angle the angle
	 * @return the facing
	 */
	public int getFacingBasedOnAngle(double angle) {
		return ((FacingGamePieceAttributes) attribs).getFacingBasedOnAngle(angle);
	}

	/**
	 * Calculate a point given a start, angle and a flag that controls if there is an offset
	 * 
	 * @param startPoint the start point
	 * @param angle the angle
	 * @param horizontalOffset if the game board has a horizontal offset
	 * @return the new point
	 */
	public Point getNewPoint(Point startPoint, double angle, boolean horizontalOffset) {
		// The distance passed is twice the board's cell size, 40 pixels for a 20 pixel cell,
		// measured from startPoint along the angle.
		return GeometryUtil.getNewPoint(startPoint, angle, getGameBoard().getCellSize() * 2.0,
				horizontalOffset);
	}

	/**
	 * Return the angle for a facing
	 * 
	 * @param facing the facing
	 * @return the angle
	 */
	public double getAngleBasedOnFacing(int facing) {
		return getAngleBasedOnFacing(facing, false);
	}

	/**
	 * Calculate the angle based on a facing and an offset flag
	 * 
	 * @param facing the facing
	 * @param reverseIfNeeded if this pieces needs reversing
	 * @return the angle
	 */
	public double getAngleBasedOnFacing(int facing, boolean reverseIfNeeded) {
		return ((FacingGamePieceAttributes) attribs).getAngleBasedOnFacing(facing, reverseIfNeeded);
	}

	/**
	 * Slip this piece left
	 * 
	 * @param angle the number of facings to the left to slip towards
	 */
	public void slipLeft(int angle) {
		// Calls from anyone but the local owner are ignored without a message.
		if (!isLocalOwner()) {
			return;
		}

		// A piece sitting still does not slip. Otherwise the location is saved before the legality
		// check, and the piece steps one cell along the facing angle steps to its left while
		// keeping its own facing.
		if (!isSittingStill()) {
			FacingGamePieceAttributes attrs = (FacingGamePieceAttributes) attribs;
			attrs.saveBoardLocationInfo();

			// With facing 0 and angle 1 the target cell lies along facing 5.
			BoardLocation newLoc = calcMoveOne(attrs.getLeftFacing(angle));
			if (!isLegalMove(getBoardLocation(), newLoc))
				return;

			moveOne(attrs.getLeftFacing(angle), false);
		}
	}

	/**
	 * Slip this piece right
	 * 
	 * @param angle the number of facings to the right to slip towards
	 */
	public void slipRight(int angle) {
		if (!isLocalOwner()) {
			return;
		}

		// Here the target is checked first, and the save and the step happen only for a piece that
		// is not sitting still; the facing is left unchanged.
		FacingGamePieceAttributes attrs = (FacingGamePieceAttributes) attribs;

		BoardLocation newLoc = calcMoveOne(attrs.getRightFacing(angle));
		if (!isLegalMove(getBoardLocation(), newLoc))
			return;

		if (!isSittingStill()) {
			attrs.saveBoardLocationInfo();
			moveOne(attrs.getRightFacing(angle), false);
		}
	}

	/**
	 * Turns the piece angle facings to the right and, unless it is sitting still, moves it one
	 * cell along the new facing. The target cell is checked before anything changes, even for a
	 * piece that only turns, so a turn toward a blocked cell is refused. Location and facing are
	 * saved before the facing changes.
	 */
	public void turnRight(int angle) {
		if (!isLocalOwner()) {
			return;
		}

		FacingGamePieceAttributes attrs = (FacingGamePieceAttributes) attribs;

		BoardLocation newLoc = calcMoveOne(attrs.getRightFacing(angle));
		if (!isLegalMove(getBoardLocation(), newLoc))
			return;

		attrs.saveBoardLocationInfo();
		attrs.setFacing(attrs.getRightFacing(angle));
		// goStraight(false) skips a second legality check, since the same target along the new
		// facing was checked above.
		if (goStraightOnTurn(angle)) {
			goStraight(false);
		}
	}

	/**
	 * Mirror of turnRight: with facing 1 and angle 2 the new facing is 5.
	 */
	public void turnLeft(int angle) {
		if (!isLocalOwner()) {
			return;
		}

		FacingGamePieceAttributes attrs = (FacingGamePieceAttributes) attribs;

		BoardLocation newLoc = calcMoveOne(attrs.getLeftFacing(angle));
		if (!isLegalMove(getBoardLocation(), newLoc))
			return;

		attrs.saveBoardLocationInfo();
		attrs.setFacing(attrs.getLeftFacing(angle));
		if (goStraightOnTurn(angle))
			goStraight(false);
	}

	/**
	 * Saves the current location and facing, then steps one cell along the current facing after a
	 * legality check.
	 */
	public void moveStraight() {
		if (!isLocalOwner()) {
			return;
		}

		FacingGamePieceAttributes attrs = (FacingGamePieceAttributes) attribs;
		attrs.saveBoardLocationInfo();
		goStraight(true);
	}

	/**
	 * saveInfo only decides whether the target cell is checked for legality; this method saves
	 * nothing.
	 */
	protected void goStraight(boolean saveInfo) {

		if (saveInfo) {
			BoardLocation newLoc = calcMoveOne(((FacingGamePieceAttributes) attribs).getFacing());
			if (!isLegalMove(getBoardLocation(), newLoc))
				return;
		}

		moveOne(((FacingGamePieceAttributes) attribs).getFacing(), false);
	}

	/**
	 * Steps from the centre of the current cell. The angle includes the reverse shift, so a piece
	 * marked as moving in reverse steps opposite to the way it faces.
	 */
	protected void moveOne(int facing, boolean saveInfo) {
		BoardLocation oldBL = getBoardLocation();
		Point pointOfBoardLoc = getGameBoard().getCenterOfBoardLocation(oldBL.x, oldBL.y);
		Point newPoint = getNewPoint(pointOfBoardLoc, getAngleBasedOnFacing(facing, true), false);
		BoardLocation newLoc = getGameBoard().calcBoardLocation(newPoint.x, newPoint.y);

		// With saveInfo false the caller must already have checked the move.
		if (saveInfo) {
			if (!isLegalMove(getBoardLocation(), newLoc)) {
				return;
			}
		}

		// A piece sitting still keeps its cell. Otherwise the location and position are updated,
		// and grouped pieces move by the offset between the old and new centre points.
		if (!isSittingStill()) {
			setBoardLocation(newLoc);
			calcPositionFromBoardLocation();
			moveGroupedPieces(pointOfBoardLoc, newPoint);
		}
	}

	/**
	 * The argument is not used; the result depends only on whether the piece is sitting still.
	 */
	protected boolean goStraightOnTurn(int newFacing) {
		if (!isSittingStill()) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the same arithmetic as moveOne but only returns the target location, so callers can
	 * test it before moving.
	 */
	protected BoardLocation calcMoveOne(int facing) {
		BoardLocation oldBL = getBoardLocation();
		Point pointOfBoardLoc = getGameBoard().getCenterOfBoardLocation(oldBL.x, oldBL.y);
		Point newPoint = getNewPoint(pointOfBoardLoc, getAngleBasedOnFacing(facing, true), false);
		return getGameBoard().calcBoardLocation(newPoint.x, newPoint.y);
	}

	/**
	 * The base class always sees the event first; commands without the facing prefix stop here.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		if (!e.getActionCommand().startsWith(FACING_ACTION)) {
			return;
		}

		FacingGamePieceAttributes attrs = (FacingGamePieceAttributes) attribs;

		if (e.getActionCommand().equals(GO_FORWARD)) {
			moveStraight();
		} else if (e.getActionCommand().equals(TURN_LEFT)) {
			turnLeft(1);
		} else if (e.getActionCommand().equals(TURN_RIGHT)) {
			turnRight(1);
		} else if (e.getActionCommand().equals(SLIP_LEFT)) {
			slipLeft(1);
		} else if (e.getActionCommand().equals(SLIP_RIGHT)) {
			slipRight(1);
		} else if (e.getActionCommand().equals(ABOUT_FACE)) {
			// With 6 facings, about face turns 3 to the left and a quick turn turns 2. Each turn
			// also steps forward unless the piece is sitting still.
			turnLeft(attrs.getNumberOfFacings() / 2);
		} else if (e.getActionCommand().equals(QUICK_LEFT)) {
			turnLeft(attrs.getNumberOfFacings() / 2 - 1);
		} else if (e.getActionCommand().equals(QUICK_RIGHT)) {
			turnRight(attrs.getNumberOfFacings() / 2 - 1);
		} else {
			return;
		}
	}

	/**
	 * @see gub.gp.GamePiece#createPopupMenu
	 */
	protected GamePiecePopupMenu createPopupMenu() {
		// The menu reads this piece's attributes to decide how many facing items to list.
		return new FacingGamePieceMenu(this.attribs);
	}

	/**
	 * The popup menu for facing game pieces
	 */
	public static class FacingGamePieceMenu extends StandardGamePiecePopupMenu {
		/**
		 * The submenu's own command, CHANGE_FACING, is how SetState finds it again among the menu
		 * components.
		 */
		protected JMenu menuFacing = new JMenu("Change Facing");

		public FacingGamePieceMenu(GamePieceAttributes attribs) {
			super();

			menuFacing.setActionCommand("CHANGE_FACING");
			// Adds one item per facing, labelled A, B, C and so on, with commands CHANGE_FACING_0,
			// CHANGE_FACING_1 and onward, all handled by this menu's actionPerformed.
			for (int i = 0; i < ((FacingGamePieceAttributes) attribs).getNumberOfFacings(); ++i) {
				JMenuItem item = new JMenuItem(FacingGamePieceAttributes.getFacingString(i));
				menuFacing.add(item);
				item.setActionCommand("CHANGE_FACING_" + i);
				item.addActionListener(this);
			}
			moveMenu.add(menuFacing);
		}

		public void actionPerformed(ActionEvent e) {

			// The submenu's own command lacks the trailing underscore, so it falls through to the
			// base class.
			if (e.getActionCommand().startsWith("CHANGE_FACING_")) {
				// The suffix is the facing index, so CHANGE_FACING_4 sets facing 4; non-owners get
				// a message and the facing does not change.
				String facingStr = e.getActionCommand().substring("CHANGE_FACING_".length());

				if (!getGamePiece().isLocalOwner()) {
					JOptionPane.showMessageDialog(getGamePiece().notifyParentComponent(),
							"Sorry only the owner can change the facing this piece");
					return;
				}

				((FacingGamePiece) getGamePiece()).setFacing(Integer.valueOf(facingStr));
			} else {
				super.actionPerformed(e);
			}
		}

		public void show(Component invoker, int x, int y) {
			super.show(invoker, x, y);

			// Only the local owner can open the facing submenu.
			menuFacing.setEnabled(gpSelected.isLocalOwner());
		}

		/**
		 * @see StandardGamePiecePopupMenu#createMenuListener(JMenu)
		 */
		public MenuListener createMenuListener(JMenu menu) {
			return new SetState(menu, gpSelected);
		}

		/**
		 * Re-evaluates whether the facing submenu is enabled each time the menu is selected, on
		 * top of the base class's updates.
		 */
		public class SetState extends StandardGamePiecePopupMenu.SetState {
			protected JMenu menuFacing;

			public SetState(JMenu menu, GamePiece gp) {
				super(menu, gp);
				// Looks up the submenu by its CHANGE_FACING command among the given menu's
				// components.
				menuFacing = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "CHANGE_FACING");
			}

			public void menuSelected(MenuEvent e) {
				super.menuSelected(e);

				menuFacing.setEnabled(gpSelected.isLocalOwner());
			}
		}

	}

	/**
	 * Drag handler that can also turn pieces on drop to face the direction they were dragged.
	 */
	static class FacingDragPiece extends DragPiece {
		public FacingDragPiece(GamePiece gp) {
			super(gp, false);
		}

		/**
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);

			// remember where each piece started so that a shift-drag can turn
			// it to face the direction it was moved in
			if (pieces != null) {
				Iterator iter = pieces.iterator();
				while (iter.hasNext()) {
					DragPieceInfo dragInfo = (DragPieceInfo) iter.next();
					// The start of the direction line used on release is the location at press
					// time.
					dragInfo.initialLocation = dragInfo.gamePiece.getBoardLocation();
				}
			}
		}

		/**
		 * Checks each dragged piece in turn. The first piece that lands on its own cell, belongs
		 * to someone else or makes an illegal move cancels the drag and returns without calling
		 * the base release handler.
		 */
		public void mouseReleased(MouseEvent e) {
			if (pieces == null) {
				return;
			}

			Iterator iter = pieces.iterator();
			while (iter.hasNext()) {
				DragPieceInfo dragInfo = (DragPieceInfo) iter.next();
				Point newUpperLeftPoint = getAdjustedPosition(dragInfo, e.getX(), e.getY());

				BoardLocation newBoardLocation = dragInfo.gamePiece.calcBoardLocation(
						newUpperLeftPoint.x, newUpperLeftPoint.y);

				if (newBoardLocation != null
						&& newBoardLocation.equals(dragInfo.gamePiece.getBoardLocation())) {
					cancelMove();
					return;
				}

				if (!dragInfo.gamePiece.isLocalOwner()) {
					JOptionPane.showMessageDialog(this.gamePiece.notifyParentComponent(),
							"Sorry only the owner can move this piece");
					cancelMove();
					return;
				}

				if (!dragInfo.gamePiece
						.isLegalMove(dragInfo.gamePiece.getBoardLocation(), newBoardLocation)) {
					cancelMove();
					return;
				}

			}

			iter = pieces.iterator();
			while (iter.hasNext()) {
				DragPieceInfo dragInfo = (DragPieceInfo) iter.next();
				Point newUpperLeftPoint = getAdjustedPosition(dragInfo, e.getX(), e.getY());

				BoardLocation newBoardLocation = dragInfo.gamePiece.calcBoardLocation(
						newUpperLeftPoint.x, newUpperLeftPoint.y);

				// Holding shift turns the piece to face from the centre of its starting cell
				// toward the centre of its drop cell.
				if (e.isShiftDown() && dragInfo.initialLocation != null
						&& dragInfo.gamePiece.isLocalOwner()) {
					GameBoard board = gamePiece.getGameBoard();

					// figure out the angle
					Point bl = board.getCenterOfBoardLocation(newBoardLocation.x,
							newBoardLocation.y);
					Point oldBl = board.getCenterOfBoardLocation(dragInfo.initialLocation.x,
							dragInfo.initialLocation.y);

					double angle = GeometryUtil.getAngle(oldBl, bl, false);
					int numberOfSteps = ((FacingGamePieceAttributes) dragInfo.gamePiece.attribs)
							.getNumberOfFacings();

					int facing = ((FacingGamePiece) dragInfo.gamePiece).getFacingBasedOnAngle(angle);
					// A piece moving in reverse gets the opposite facing so its rear points the
					// way it moved: with 6 facings, an angle that maps to facing 1 sets facing 4.
					if (((FacingGamePieceAttributes) dragInfo.gamePiece.attribs).isMovingInReverse()) {
						((FacingGamePieceAttributes) dragInfo.gamePiece.attribs)
								.setFacing((facing + numberOfSteps / 2) % numberOfSteps);
					} else {
						((FacingGamePieceAttributes) dragInfo.gamePiece.attribs).setFacing(facing);
					}
				}
			}

			// The base handler runs only after every piece has passed the checks above.
			super.mouseReleased(e);
		}
	}

}
