/*
 * The root of every piece: a Swing component that shows one GamePieceAttributes object on the
 * board, in tables and in dialogs. All state a piece shares with the other players lives in
 * attribs; the component keeps only its pixel location and size. The piece draws itself from its
 * attributes, turns its board location into a pixel position through the board, handles its own
 * mouse clicks (select, popup menu, double click) and drags, and carries the commands the popup
 * menus call: remove, discard, take back, groups, stacks, reveal and the text/JSON export.
 */
package gub.gp;

import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.GamePlugin;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.cedarsoftware.util.io.JsonWriter;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.IllegalLocationException;
import pd.pfranz.map.Map;
import pd.pfranz.util.Queue;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;

/**
 * A piece on the game board.
 */
public class GamePiece extends JComponent {
	static final long serialVersionUID = -2870136593154431562L;

	/**
	 * Images shared by every piece that has no controller yet; each controller's holder falls back
	 * to it.
	 */
	protected static ImageHolder staticImages = new ImageHolder(true);

	/**
	 * Shared editor for piece notes.
	 */
	protected static GamePieceEditorDialog noteEditor;

	/**
	 * The attributes of this piece.
	 */
	protected GamePieceAttributes attribs;

	protected transient GamePiecePopupMenu popup;

	protected transient DragPiece dragListener;

	/**
	 * Create a piece with default attributes
	 */
	public GamePiece() {
		attribs = createAttributes();
		initPiece();
	}

	/**
	 * Create a piece with a name and a type (kept as the piece name and the label)
	 *
	 * @param name the name
	 * @param type the type
	 */
	public GamePiece(String name, String type) {
		this();
		attribs.setPieceName(name);
		attribs.setLabel(type);
	}

	/**
	 * Create a piece around existing attributes
	 *
	 * @param attrs the attributes
	 */
	public GamePiece(GamePieceAttributes attrs) {
		attribs = attrs;
		attribs.setGamePiece(this);
		initPiece();
	}

	private void initPiece() {
		setOpaque(false);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		reAddListeners();
	}

	/**
	 * Creates the attribute object of a new piece; subclasses return their own kind.
	 */
	protected GamePieceAttributes createAttributes() {
		return new GamePieceAttributes(this);
	}

	/**
	 * Creates the listener that drags this piece on the board.
	 */
	protected DragPiece createDragPieceListener() {
		return new DragPiece(this, false);
	}

	/**
	 * Creates the popup menu of this piece.
	 */
	protected GamePiecePopupMenu createPopupMenu() {
		return new StandardGamePiecePopupMenu();
	}

	/**
	 * Attaches a fresh drag listener (a piece made by clone or decode has none).
	 */
	public void reAddListeners() {
		if (dragListener != null) {
			removeMouseListener(dragListener);
			removeMouseMotionListener(dragListener);
		}
		dragListener = createDragPieceListener();
		addMouseListener(dragListener);
		addMouseMotionListener(dragListener);
	}

	//
	// attributes
	//

	public GamePiece getGamePiece() {
		return this;
	}

	public GamePieceAttributes getAttributeObject() {
		return attribs;
	}

	public void setAttributeObject(GamePieceAttributes attrs) {
		if (attrs == null)
			return;
		attribs = attrs;
		attribs.setGamePiece(this);
		repaint();
	}

	public Object getAttribute(String name) {
		return attribs.getAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		attribs.setAttribute(name, value);
	}

	public void setField(String name, String value) {
		attribs.setField(name, value);
	}

	public void firePieceChangeEvent(String name) {
		attribs.firePieceChangeEvent(name);
	}

	/**
	 * Listens to the changes of this piece only.
	 */
	public void addPieceListener(PieceListener pl) {
		GameController gc = getGameController();
		if (gc != null)
			gc.addPieceListener(getID(), pl);
	}

	public boolean isFrozen() {
		return attribs.isFrozen();
	}

	public void setIsFrozen(boolean frozen) {
		attribs.setIsFrozen(frozen);
	}

	/**
	 * Returns a new piece of the same class with a copy of the attributes.
	 */
	public GamePiece getClone() {
		GamePiece gp = null;
		try {
			gp = GamePlugin.createGamePiece(attribs.getClone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (gp != null)
			gp.setSize(getSize());
		return gp;
	}

	public boolean decode(String s) {
		return attribs.decode(s);
	}

	public boolean decode(String s, String pluginId) {
		return attribs.decode(s, pluginId);
	}

	public void resetId() {
		attribs.resetId();
	}

	public void cleanUp() {
		if (popup != null)
			popup.cleanUp();
		popup = null;
		attribs.cleanUp();
	}

	public String getID() { return attribs.getID(); }
	public void setID(String id) { attribs.setID(id); }
	public String getBoardId() { return attribs.getBoardId(); }
	public void setBoardId(String id) { attribs.setBoardId(id); }
	public void setBoardPile(int pile) { attribs.setBoardPile(pile); }
	public String getLabel() { return attribs.getLabel(); }
	public void setLabel(String label) { attribs.setLabel(label); }
	public String getPieceName() { return attribs.getPieceName(); }
	public void setPieceName(String name) { attribs.setPieceName(name); }
	public String getNote() { return attribs.getNote(); }
	public void setNote(String note) { attribs.setNote(note); }
	public boolean isRemovable() { return attribs.isRemovable(); }
	public void setRemovable(boolean b) { attribs.setRemovable(b); }
	public int getDepth() { return attribs.getDepth(); }
	public void setDepth(int depth) { attribs.setDepth(depth); }
	public boolean isShown() { return attribs.isShown(); }
	public boolean isShownOnBoard() { return attribs.isShownOnBoard(); }
	public List getRangeRadiusList() { return attribs.getRangeRadiusList(); }
	public void setRangeRadiusList(List list) { attribs.setRangeRadiusList(list); }
	public void setMovementPath(List path) { attribs.setMovementPath(path); }
	public List getVisibleTo() { return attribs.getVisibleTo(); }
	public void setVisibleTo(List list) { attribs.setVisibleTo(list); }
	public void addToVisibleTo(String name, int action) { attribs.addToVisibleTo(name, action); }
	public void clearVisibleTo() { attribs.clearVisibleTo(); }

	/**
	 * The text naming this piece in chat lines.
	 */
	public String getChatLineID() {
		return getLabel();
	}

	public String toString() {
		return getLabel() + " (" + getID() + ")";
	}

	public boolean equals(GamePiece other) {
		if (other == null)
			return false;
		return getID() != null && getID().equals(other.getID());
	}

	//
	// context
	//

	public GameBoard getGameBoard() {
		return attribs.getGameBoard();
	}

	public GameController getGameController() {
		return attribs.getGameController();
	}

	public GamePlugin getGamePlugin() {
		GameController gc = getGameController();
		if (gc == null)
			return null;
		return gc.getGamePlugin();
	}

	public GamePanel getGamePanel() {
		GameController gc = getGameController();
		if (gc == null)
			return null;
		return gc.getGamePanel();
	}

	public GameFrame getGameFrame() {
		GameController gc = getGameController();
		if (gc == null)
			return null;
		return gc.getGameFrame();
	}

	/**
	 * The images of this piece's game, or the shared holder before the piece is in a game.
	 */
	public ImageHolder getImageHolder() {
		GameController gc = getGameController();
		if (gc == null || gc.getImageHolder() == null)
			return staticImages;
		return gc.getImageHolder();
	}

	public static ImageHolder getStaticImageHolder() {
		return staticImages;
	}

	/**
	 * The component to use as the parent of messages about this piece.
	 */
	public Component notifyParentComponent() {
		GameBoard board = getGameBoard();
		if (board == null)
			return this;
		return board.getParentForMsgs(this);
	}

	public Frame notifyFrame() {
		return Util.getFirstFrame(notifyParentComponent());
	}

	public void lockParentComp() {
		if (getGameBoard() != null)
			getGameBoard().lockParentComp();
	}

	public void unlockParentComp() {
		if (getGameBoard() != null)
			getGameBoard().unlockParentComp();
	}

	//
	// owner
	//

	public String getOwner() { return attribs.getOwner(); }
	public void setOwner(String owner) { attribs.setOwner(owner); }

	public boolean isOwner(String name) {
		return name != null && name.equals(getOwner());
	}

	/**
	 * True if the current user may act on this piece (owner, team mate, game owner, "nobody").
	 */
	public boolean isLocal() {
		return attribs.isLocal();
	}

	public boolean isLocalOwner() {
		return attribs.isLocal();
	}

	/**
	 * Owner filter of the controller's searches: 0 takes every piece, 8 the pieces of the current
	 * user and 16 the pieces of others (reverse applies to the value the caller compares).
	 */
	public boolean compareFlags(int flags, boolean reverse) {
		if (flags == 0)
			return true;
		boolean local = isLocalOwner();
		if ((flags & 8) != 0 && local)
			return true;
		return (flags & 16) != 0 && !local;
	}

	//
	// looks
	//

	public boolean isCovered() { return attribs.isCovered(); }
	public void setCovered(boolean b) { attribs.setCovered(b); }
	public boolean isHidden() { return attribs.isHidden(); }
	public void setHidden(boolean b) { attribs.setHidden(b); }
	public boolean isMarked() { return attribs.isMarked(); }
	public void setMarked(boolean b) { attribs.setMarked(b); }
	public boolean isTransparent() { return attribs.isTransparent(); }
	public void setTransparent(boolean b) { attribs.setTransparent(b); }
	public boolean getShowLabel() { return attribs.getShowLabel(); }
	public void setShowLabel(boolean b) { attribs.setShowLabel(b); }
	public boolean getShowBorder() { return attribs.getShowBorder(); }
	public void setShowBorder(boolean b) { attribs.setShowBorder(b); }
	public boolean getScaleImage() { return attribs.getScaleImage(); }
	public void setScaleImage(boolean b) { attribs.setScaleImage(b); }
	public Color getTextColor() { return attribs.getTextColor(); }
	public void setTextColor(Color c) { attribs.setTextColor(c); }
	public Color getBorderColor() { return attribs.getBorderColor(); }
	public void setBorderColor(Color c) { attribs.setBorderColor(c); }
	public Color getCoverColor() { return attribs.getCoverColor(); }
	public void setCoverColor(Color c) { attribs.setCoverColor(c); }
	public Color getStripeColor() { return attribs.getStripeColor(); }
	public void setStripeColor(Color c) { attribs.setStripeColor(c); }

	/**
	 * The background is an attribute, so every player sees the same colour.
	 */
	public Color getBackground() {
		if (attribs == null)
			return super.getBackground();
		return attribs.getBackgroundColor();
	}

	public void setBackground(Color c) {
		if (attribs == null) {
			super.setBackground(c);
			return;
		}
		attribs.setBackgroundColor(c);
	}

	/**
	 * Resizes the piece and keeps it centred on its board location.
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		if (getParent() instanceof GameBoard)
			calcPositionFromBoardLocation();
		repaint();
	}

	/**
	 * The piece sizes offered by the size menus.
	 */
	public static String[] getSizes() {
		return new String[] { "10", "20", "30", "40", "50", "60", "80", "100" };
	}

	public String getImageName() {
		return attribs.getImageName();
	}

	public String getImageFilename() {
		return getImageFilename(getImageName());
	}

	public String getImageFilename(String name) {
		return attribs.getImageFilename(name);
	}

	/**
	 * Loads the named image of this piece into the image holder.
	 */
	public void addImage(String name) {
		if (name == null || name.length() == 0 || "-".equals(name))
			return;
		getImageHolder().addImage(getImageFilename(name));
	}

	/**
	 * The image to draw, or null when the piece has none.
	 */
	protected Image getCurrentImage() {
		String name = getImageName();
		if (name == null || name.length() == 0 || "-".equals(name))
			return null;
		return getImageHolder().getImage(getImageFilename(name), true);
	}

	public void preLoadImage() {
		getCurrentImage();
	}

	public ImageIcon getImageIcon() {
		Image img = getCurrentImage();
		if (img == null)
			return null;
		return new ImageIcon(img);
	}

	public ImageIcon getScaledImageIcon() {
		Image img = getCurrentImage();
		if (img == null)
			return null;
		return new ImageIcon(img.getScaledInstance(16, 16, Image.SCALE_SMOOTH));
	}

	public int getImageWidth() {
		return getWidth();
	}

	public int getImageHeight() {
		return getHeight();
	}

	/**
	 * Angle in degrees the image is turned by; facing pieces turn it with their facing.
	 */
	public double getRotation() {
		return 0;
	}

	protected void paintComponent(Graphics g) {
		renderComponent(g, 0, 0);
	}

	/**
	 * Draws the piece with its upper left corner at x,y.
	 */
	public void renderComponent(Graphics g, int x, int y) {
		if (g == null)
			return;
		int w = getWidth();
		int h = getHeight();

		if (!isTransparent()) {
			g.setColor(getBackground());
			g.fillRect(x, y, w, h);
		}

		if (isCovered()) {
			g.setColor(getCoverColor());
			g.fillRect(x, y, w, h);
		} else {
			Image img = getCurrentImage();
			if (img != null && attribs.getShowImage()) {
				int iw = getImageWidth();
				int ih = getImageHeight();
				if (!getScaleImage() && img.getWidth(null) > 0) {
					iw = img.getWidth(null);
					ih = img.getHeight(null);
				}
				Graphics2D g2 = (Graphics2D) g.create();
				g2.rotate(Math.toRadians(getRotation()), x + w / 2.0, y + h / 2.0);
				g2.drawImage(img, x + (w - iw) / 2, y + (h - ih) / 2, iw, ih, this);
				g2.dispose();
			}
			if (getStripeColor() != null) {
				g.setColor(getStripeColor());
				g.fillRect(x, y, w, Math.max(2, h / 8));
			}
		}

		if (getShowLabel() && getLabel() != null && !isCovered()) {
			g.setColor(getTextColor());
			g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, h / 4)));
			FontMetrics fm = g.getFontMetrics();
			g.drawString(getLabel(), x + (w - fm.stringWidth(getLabel())) / 2, y + h - fm.getDescent());
		}

		if (getShowBorder()) {
			g.setColor(getBorderColor());
			g.drawRect(x, y, w - 1, h - 1);
		}

		if (isMarked()) {
			g.setColor(Color.red);
			g.drawLine(x, y, x + w - 1, y + h - 1);
			g.drawLine(x + w - 1, y, x, y + h - 1);
		}

		GameBoard board = getGameBoard();
		if (board != null && board.isSelectedGamePiece(this)) {
			g.setColor(Color.yellow);
			g.drawRect(x + 1, y + 1, w - 3, h - 3);
		}
	}

	//
	// position
	//

	public BoardLocation getBoardLocation() {
		return attribs.getBoardLocation();
	}

	public void setBoardLocation(BoardLocation loc) {
		attribs.setBoardLocation(loc);
	}

	public void setBoardLocation(int x, int y) {
		setBoardLocation(new BoardLocation(x, y));
	}

	public String getBoardLocationString() {
		return attribs.getBoardLocationString();
	}

	/**
	 * Moves the piece to a location typed by the user, e.g. "0304".
	 */
	public void setBoardLocationString(String loc, boolean saveLoc) throws IllegalLocationException {
		GameBoard board = getGameBoard();
		if (board == null)
			throw new IllegalLocationException("Piece is not on a board");
		setFullLocationString(board.getMap(), loc, saveLoc);
	}

	/**
	 * The location including what subclasses add (such as the facing).
	 */
	public String getFullLocation() {
		return attribs.getFullLocation();
	}

	public BoardLocation getBoardLocationFromFullLocation(String fullLoc) {
		if (fullLoc == null || fullLoc.length() == 0)
			return null;
		return getGameBoard().getMap().convertStringToBoardLocation(fullLoc);
	}

	public void setFullLocationString(String fullLoc, boolean saveLoc) throws IllegalLocationException {
		setFullLocationString(getGameBoard().getMap(), fullLoc, saveLoc);
	}

	public void setFullLocationString(Map map, String fullLoc, boolean saveLoc) throws IllegalLocationException {
		if (fullLoc == null || fullLoc.length() == 0)
			return;
		BoardLocation loc = map.convertStringToBoardLocation(fullLoc);
		if (loc == null)
			throw new IllegalLocationException("Bad location specified.");
		if (saveLoc)
			saveBoardLocationInfo();
		setBoardLocation(loc);
	}

	/**
	 * The board location under the centre of the piece when its upper left corner is at x,y.
	 */
	public BoardLocation calcBoardLocation(int x, int y) {
		GameBoard board = getGameBoard();
		if (board == null)
			return null;
		return board.calcBoardLocation(x + getWidth() / 2, y + getHeight() / 2);
	}

	/**
	 * Places the component on the centre of its board location. In an expanded hex the pieces are
	 * spread out by their depth.
	 */
	public void calcPositionFromBoardLocation() {
		GameBoard board = getGameBoard();
		BoardLocation loc = getBoardLocation();
		if (board == null || loc == null || loc.x < 0 || loc.y < 0)
			return;
		if (getWidth() <= 0 || getHeight() <= 0) {
			Point size = board.getImageSize();
			super.setSize(size.x, size.y);
		}
		Point center = board.getCenterOfBoardLocation(loc);
		if (center == null)
			return;
		int offset = 0;
		if (board.isExpandedHex(loc))
			offset = getDepth() * board.getCellSize() / 3;
		setLocation(center.x - getWidth() / 2 + offset, center.y - getHeight() / 2 + offset);
	}

	/**
	 * Takes the board location under the piece's current pixel position and centres it there.
	 */
	public void snapToBoardLocation() {
		BoardLocation loc = calcBoardLocation(getX(), getY());
		if (loc != null && !loc.equals(getBoardLocation()))
			setBoardLocation(loc);
		calcPositionFromBoardLocation();
	}

	/**
	 * True if the board point x,y is on this piece.
	 */
	public boolean hit(int x, int y) {
		return isShownOnBoard() && getBounds().contains(x, y);
	}

	public void moveToFront() {
		GameBoard board = getGameBoard();
		if (board != null)
			board.moveToFront(this);
	}

	/**
	 * A move is legal if it ends on the map.
	 */
	public boolean isLegalMove(BoardLocation from, BoardLocation to) {
		if (to == null || to.x < 0 || to.y < 0)
			return false;
		GameBoard board = getGameBoard();
		if (board == null || board.getMap() == null || board.getMap().getMapSize() == null)
			return true;
		BoardLocation size = board.getMap().getMapSize();
		return to.x < size.x && to.y < size.y;
	}

	public void saveBoardLocationInfo() {
		attribs.saveBoardLocationInfo();
	}

	public Queue getSavedMoves() {
		return attribs.getSavedMoves(true);
	}

	/**
	 * Returns the piece to where it was before its last saved move.
	 */
	public void takeBackMove() {
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can take back a move");
			return;
		}
		attribs.restoreBoardLocationInfo();
		calcPositionFromBoardLocation();
	}

	/**
	 * Moves the pieces of this piece's moving groups ("+" groups) by the same pixel offset.
	 */
	public void moveGroupedPieces(Point from, Point to) {
		GameController gc = getGameController();
		GameBoard board = getGameBoard();
		if (gc == null || board == null)
			return;
		Vector groups = getGroups();
		Vector moved = new Vector();
		moved.add(this);
		for (int i = 0; i < groups.size(); i++) {
			String group = (String) groups.elementAt(i);
			if (!group.startsWith(GamePieceAttributes.MOVING_MEMBER_PREFIX))
				continue;
			Vector members = gc.findGamePieceExistsByGroup(group.substring(1), 2);
			for (int j = 0; j < members.size(); j++) {
				GamePiece gp = (GamePiece) members.elementAt(j);
				if (moved.contains(gp))
					continue;
				moved.add(gp);
				Point c = board.getCenterOfBoardLocation(gp.getBoardLocation());
				if (c == null)
					continue;
				BoardLocation loc = board.calcBoardLocation(c.x + to.x - from.x, c.y + to.y - from.y);
				if (loc == null || !gp.isLegalMove(gp.getBoardLocation(), loc))
					continue;
				gp.saveBoardLocationInfo();
				gp.setBoardLocation(loc);
				gp.calcPositionFromBoardLocation();
			}
		}
	}

	//
	// groups
	//

	public Vector getGroups() { return attribs.getGroups(); }
	public boolean isPartOfGroup(String group) { return attribs.isPartOfGroup(group); }
	public void addGroup(String group, int type) { attribs.addGroupAttribute(group, type); }

	/**
	 * Joins a group as a plain member (the way FC links a tractor); fireEvent tells the others.
	 */
	public void addGroup(String group, boolean fireEvent) {
		attribs.addGroupAttribute(group, GamePieceAttributes.INDEPENDENT_MEMBER, fireEvent);
	}

	public void removeGroup(String group) { attribs.removeGroupAttribute(group); }

	//
	// stacks
	//

	public boolean isStackPiece() { return attribs.isStackPiece(); }
	public void setStackPiece(boolean b) { attribs.setStackPiece(b); }
	public String getStackPiece() { return attribs.getStackPiece(); }
	public void setStackPiece(String id) { attribs.setStackPiece(id); }
	public boolean inStack() { return attribs.inStack(); }
	public Vector getStackPieceIds() { return attribs.getStackPieceIds(); }
	public void setStackPieceIds(Vector ids) { attribs.setStackPieceIds(ids); }
	public void addPieceToStack(String id) { attribs.addPieceToStack(id); }
	public void removeFromStack(String id) { attribs.removeFromStack(id); }
	public String getTopOfStack() { return attribs.getTopOfStack(); }

	public Vector getAllStackPieceIds() {
		return getAllStackPieceIds(true);
	}

	/**
	 * The ids of the pieces in this stack and in the stacks inside it; the inner stack pieces
	 * themselves are listed only if includeStacks is set.
	 */
	public Vector getAllStackPieceIds(boolean includeStacks) {
		Vector ids = new Vector();
		GameController gc = getGameController();
		Vector stacked = getStackPieceIds();
		for (int i = 0; i < stacked.size(); i++) {
			String id = (String) stacked.elementAt(i);
			GamePiece gp = gc == null ? null : gc.getGamePiece(id);
			if (gp == null || !gp.isStackPiece() || includeStacks)
				if (!ids.contains(id))
					ids.add(id);
			if (gp != null && gp.isStackPiece()) {
				Vector inner = gp.getAllStackPieceIds(includeStacks);
				for (int j = 0; j < inner.size(); j++)
					if (!ids.contains(inner.elementAt(j)))
						ids.add(inner.elementAt(j));
			}
		}
		return ids;
	}

	/**
	 * Brings the next piece at this location to the front.
	 */
	public void rotateStack() {
		GameBoard board = getGameBoard();
		if (board != null)
			board.rotateStack(getBoardLocation());
	}

	//
	// actions
	//

	public boolean removePiece() {
		return removePiece(notifyParentComponent(), true);
	}

	public boolean removePiece(boolean confirm) {
		return removePiece(notifyParentComponent(), confirm);
	}

	public boolean removePiece(Component parent) {
		return removePiece(parent, true);
	}

	/**
	 * Removes the piece from the game after asking, if confirm is set.
	 *
	 * @return true if the piece was removed
	 */
	public boolean removePiece(Component parent, boolean confirm) {
		if (!isLocalOwner() || !isRemovable()) {
			JOptionPane.showMessageDialog(parent, "Sorry, you can not remove " + getLabel());
			return false;
		}
		if (confirm && JOptionPane.showConfirmDialog(parent, "Are you sure you want to remove " + getLabel() + "?",
				"Confirm Remove", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		GameController gc = getGameController();
		if (gc == null)
			return false;
		gc.removePieceFromBoard(this);
		return true;
	}

	/**
	 * Moves the piece to the discard pile.
	 */
	public boolean discardPiece() {
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can discard " + getLabel());
			return false;
		}
		GameController gc = getGameController();
		if (gc == null)
			return false;
		gc.movePieceToDiscardPile(this);
		return true;
	}

	/**
	 * Shows the public information of the piece.
	 */
	public void viewInfo() {
		GamePlugin plugin = getGamePlugin();
		new SinglePieceAttributeDlg(notifyFrame(), plugin == null ? null : plugin.getColumnsList(), attribs,
				attribs.getInfoColumnsArray(), getPieceName() + " Info", false);
	}

	/**
	 * Asks which hidden attributes to reveal, and to whom.
	 */
	public void revealInfo() {
		GameController gc = getGameController();
		Vector hidden = attribs.getHiddenAttributes();
		if (hidden.size() == 0) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Nothing of " + getLabel() + " is hidden");
			return;
		}
		Vector owners = gc == null ? new Vector() : gc.getGamePieceOwners();
		GamePlugin plugin = getGamePlugin();
		RevealDlg dlg = new RevealDlg(notifyFrame(), "Reveal " + getLabel(), plugin == null ? null : plugin.getColumnsList(),
				hidden, new Vector(), Util.convertToStringArray(owners));
		String[] names = dlg.getAttributes();
		if (names == null)
			return;
		String to = dlg.getRevealTo();
		attribs.revealInfo(names, "All".equals(to) ? null : to);
	}

	public void revealAllInfo() {
		attribs.revealInfo(true);
	}

	/**
	 * Lists the pieces at this piece's location.
	 */
	public void listSamePosPieces() {
		GameController gc = getGameController();
		if (gc == null)
			return;
		Vector pieces = gc.findGamePieceExistsByAttribute("boardLocation", getBoardLocation(), 2);
		Vector v = getGamePieceAttributes(pieces);
		new SamePositionListDlg(notifyFrame(), gc,
				(GamePieceAttributes[]) v.toArray(new GamePieceAttributes[0]),
				attribs.getInfoColumnsArray(), "Pieces at " + getBoardLocationString(), false);
	}

	/**
	 * Hook for a double click on the piece.
	 */
	public void doubleClickAction() {
	}

	/**
	 * Called for every change of the piece's attributes, local or from the network.
	 */
	public void changePiece(PieceEvent change) {
		String attr = change.getAttribute();
		if (attr == null || GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE.equals(attr))
			calcPositionFromBoardLocation();
		repaint();
	}

	/**
	 * Board commands for the selected pieces come here; the base piece has none of its own.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	//
	// prompt
	//

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController controller) {
		return new GamePiecePromptDlg(frame, "Piece Settings", controller, this);
	}

	/**
	 * Asks the user for the settings of a new piece.
	 *
	 * @return false if cancelled
	 */
	public boolean prompt(Component parent, GameController controller) {
		GamePiecePromptDlg dlg = getPromptDlg(Util.getFirstFrame(parent), controller);
		dlg.setVisible(true);
		return !dlg.wasCancelled();
	}

	/**
	 * A new piece needs a label no other piece has.
	 */
	public boolean validatePrompt(Component parent, GameController controller) {
		if (controller.gamePieceExistsByAttribute("Label", getLabel())) {
			JOptionPane.showMessageDialog(parent, "Sorry but the name " + getLabel() + " is already used.");
			return false;
		}
		return true;
	}

	//
	// menus
	//

	public JPopupMenu getPopupMenu() {
		if (popup == null)
			popup = createPopupMenu();
		popup.setGamePiece(this);
		return popup;
	}

	/**
	 * The popup as a menu for the board's menu bar.
	 */
	public JMenu getMenu() {
		JMenu menu = ((GamePiecePopupMenu) getPopupMenu()).createMenu();
		menu.setText(getLabel());
		return menu;
	}

	/**
	 * Shows the popup menu at x,y of the component c.
	 */
	public void popupMenu(Component c, int x, int y) {
		GameBoard board = getGameBoard();
		if (board != null)
			board.setParentForMsgs(c);
		getPopupMenu().show(c, x, y);
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupMenu(this, e.getX(), e.getY());
			return;
		}
		if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e)) {
			GameController gc = getGameController();
			if (gc != null)
				gc.firePieceEvent(new PieceEvent(attribs, "MsgPcClicked", Boolean.valueOf(e.isShiftDown()),
						Boolean.valueOf(e.isControlDown())));
			requestFocus();
		}
		if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2)
			doubleClickAction();
		super.processMouseEvent(e);
	}

	//
	// statics
	//

	public static void editNote(GamePiece gp) {
		if (noteEditor == null)
			noteEditor = new GamePieceEditorDialog(gp.notifyFrame());
		noteEditor.setGamePiece(gp);
	}

	/**
	 * The attribute objects of a list of pieces.
	 */
	public static Vector getGamePieceAttributes(Vector pieces) {
		Vector v = new Vector();
		if (pieces == null)
			return v;
		for (int i = 0; i < pieces.size(); i++)
			v.add(((GamePiece) pieces.elementAt(i)).getAttributeObject());
		return v;
	}

	/**
	 * The piece's attributes serialized into a string.
	 */
	public static String exportString(GamePiece gp) {
		return StreamUtil.streamObjectToString(gp.getAttributeObject());
	}

	public static String exportJson(GamePiece gp) {
		return JsonWriter.objectToJson(gp.getAttributeObject());
	}

	public static void importString(GamePiece gp, String s) throws LoadFailedException {
		importString(gp, s, true);
	}

	/**
	 * Copies exported attributes onto a piece of the same class. The piece keeps its id, board,
	 * stack links and, if asked, its location.
	 */
	public static void importString(GamePiece gp, String s, boolean keepLocation) throws LoadFailedException {
		Object o = null;
		try {
			o = s == null ? null : StreamUtil.streamStringToObject(s);
		} catch (Exception e) {
			throw new LoadFailedException("Problem with reading String", e);
		}
		if (!(o instanceof GamePieceAttributes))
			throw new LoadFailedException("Problem with reading String");
		GamePieceAttributes in = (GamePieceAttributes) o;
		if (!gp.getClass().getName().equals(in.getPieceClassName()))
			throw new LoadFailedException("Sorry, the piece is a " + in.getPieceClassName());
		Vector keep = new Vector();
		keep.add("ID");
		keep.add("boardID");
		keep.add("boardPile");
		keep.add("savedMoves");
		keep.add(GamePieceAttributes.STACKPIECE_ATTRIBUTE);
		keep.add("PiecesInStack");
		if (keepLocation)
			keep.add(GamePieceAttributes.BOARD_LOCATION_ATTRIBUTE);
		else
			gp.saveBoardLocationInfo();
		Hashtable values = in.getAttributes();
		Enumeration keys = values.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (!keep.contains(key))
				gp.getAttributeObject().setAttribute(key, values.get(key));
		}
	}

	/**
	 * One piece as a line of fields separated by "|", in the order of the format letters: L label,
	 * N name, I image, F flags, i id, O owner, S size.
	 */
	public static String getFormatLine(GamePiece gp, String format) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < format.length(); i++) {
			if (i > 0)
				sb.append("|");
			switch (format.charAt(i)) {
			case 'L': sb.append(gp.getLabel()); break;
			case 'N': sb.append(gp.getPieceName()); break;
			case 'I': sb.append(gp.getImageName()); break;
			case 'F': sb.append(gp.getAttributeObject().getFlags()); break;
			case 'i': sb.append(gp.getID()); break;
			case 'O': sb.append(gp.getOwner()); break;
			case 'S': sb.append(gp.getWidth() + "x" + gp.getHeight()); break;
			default: break;
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a piece from a line written by getFormatLine with the same format.
	 */
	public static GamePiece getGamePiece(String line, String format) {
		GamePiece gp = new GamePiece();
		gp.setIsFrozen(true);
		String[] fields = line.split("\\|", -1);
		if (fields.length < format.length())
			return null;
		for (int i = 0; i < format.length(); i++) {
			String f = fields[i];
			switch (format.charAt(i)) {
			case 'L': gp.setLabel(f); break;
			case 'N': gp.setPieceName(f); break;
			case 'I': gp.getAttributeObject().setImageName(f); break;
			case 'F': gp.getAttributeObject().setFlags(f); break;
			case 'i': gp.setID(f); break;
			case 'O': gp.setOwner(f); break;
			case 'S':
				StringTokenizer st = new StringTokenizer(f, "x");
				try {
					gp.setSize(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
				} catch (Exception ex) {
					return null;
				}
				break;
			default: break;
			}
		}
		gp.setIsFrozen(false);
		return gp;
	}

	public static String toSaveLine(GamePiece gp) {
		return "PIECE=" + gp.getAttributeObject().encode();
	}

	/**
	 * Orders pieces by label.
	 */
	public static class LabelCompartor implements SortUtil.Compare {
		public int compare(Object o1, Object o2) {
			String l1 = ((GamePiece) o1).getLabel();
			String l2 = ((GamePiece) o2).getLabel();
			if (l1 == null)
				return l2 == null ? 0 : -1;
			if (l2 == null)
				return 1;
			return l1.compareTo(l2);
		}
	}

	/**
	 * What each dragged piece needs: the piece, where its upper left corner was when the drag
	 * started and its board location then.
	 */
	public static class DragPieceInfo {
		public GamePiece gamePiece;
		public Point startPoint;
		public BoardLocation initialLocation;

		public DragPieceInfo(GamePiece gp) {
			gamePiece = gp;
			startPoint = gp.getLocation();
			initialLocation = gp.getBoardLocation();
		}
	}

	/**
	 * Drags a piece, and the other selected pieces with it, and drops them on the board location
	 * under each piece's centre.
	 */
	public static class DragPiece extends MouseAdapter {
		protected GamePiece gamePiece;
		protected List pieces;
		protected boolean freeMove;
		protected Point pressPoint;

		/**
		 * @param gp the piece the listener belongs to
		 * @param freeMove true to drop pieces where they are without snapping to a location
		 */
		public DragPiece(GamePiece gp, boolean freeMove) {
			gamePiece = gp;
			this.freeMove = freeMove;
		}

		/**
		 * The board point of x,y of the pressed piece.
		 */
		protected Point toBoard(int x, int y) {
			return new Point(gamePiece.getX() + x, gamePiece.getY() + y);
		}

		public void mousePressed(MouseEvent e) {
			pieces = null;
			GameBoard board = gamePiece.getGameBoard();
			if (board == null || !SwingUtilities.isLeftMouseButton(e) || e.isPopupTrigger()
					|| gamePiece.getParent() != board)
				return;
			pressPoint = toBoard(e.getX(), e.getY());
			pieces = new ArrayList();
			pieces.add(new DragPieceInfo(gamePiece));
			if (board.isSelectedGamePiece(gamePiece)) {
				List selected = board.getSelectedGamePieces();
				for (int i = 0; i < selected.size(); i++) {
					GamePiece gp = (GamePiece) selected.get(i);
					if (gp != gamePiece && gp.getParent() == board)
						pieces.add(new DragPieceInfo(gp));
				}
			}
		}

		/**
		 * Where the upper left corner of a dragged piece goes for the pointer at x,y of the pressed
		 * piece.
		 */
		public Point getAdjustedPosition(DragPieceInfo info, int x, int y) {
			Point p = toBoard(x, y);
			return new Point(info.startPoint.x + p.x - pressPoint.x, info.startPoint.y + p.y - pressPoint.y);
		}

		public void mouseDragged(MouseEvent e) {
			if (pieces == null)
				return;
			Point[] to = new Point[pieces.size()];
			for (int i = 0; i < pieces.size(); i++)
				to[i] = getAdjustedPosition((DragPieceInfo) pieces.get(i), e.getX(), e.getY());
			for (int i = 0; i < pieces.size(); i++)
				((DragPieceInfo) pieces.get(i)).gamePiece.setLocation(to[i]);
		}

		/**
		 * Puts every dragged piece back where it was.
		 */
		public void cancelMove() {
			if (pieces != null) {
				for (int i = 0; i < pieces.size(); i++) {
					DragPieceInfo info = (DragPieceInfo) pieces.get(i);
					info.gamePiece.setLocation(info.startPoint);
					info.gamePiece.calcPositionFromBoardLocation();
				}
			}
			pieces = null;
		}

		/**
		 * Drops the pieces; a piece that is not the user's or may not go there goes back.
		 */
		public void mouseReleased(MouseEvent e) {
			if (pieces == null)
				return;
			List dropped = pieces;
			Point[] to = new Point[dropped.size()];
			for (int i = 0; i < dropped.size(); i++)
				to[i] = getAdjustedPosition((DragPieceInfo) dropped.get(i), e.getX(), e.getY());
			pieces = null;
			for (int i = 0; i < dropped.size(); i++) {
				DragPieceInfo info = (DragPieceInfo) dropped.get(i);
				GamePiece gp = info.gamePiece;
				BoardLocation from = gp.getBoardLocation();
				BoardLocation loc = gp.calcBoardLocation(to[i].x, to[i].y);
				if (loc == null || loc.equals(from)) {
					gp.calcPositionFromBoardLocation();
					continue;
				}
				if (!gp.isLocalOwner()) {
					JOptionPane.showMessageDialog(gp.notifyParentComponent(), "Sorry only the owner can move this piece");
					gp.calcPositionFromBoardLocation();
					continue;
				}
				if (!gp.isLegalMove(from, loc)) {
					gp.calcPositionFromBoardLocation();
					continue;
				}
				GameBoard board = gp.getGameBoard();
				Point oldCenter = board.getCenterOfBoardLocation(from);
				gp.saveBoardLocationInfo();
				gp.setBoardLocation(loc);
				if (freeMove)
					gp.setLocation(to[i]);
				else
					gp.calcPositionFromBoardLocation();
				gp.moveGroupedPieces(oldCenter, board.getCenterOfBoardLocation(loc));
			}
		}
	}
}
