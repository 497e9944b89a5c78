/*
 * Drawing base of the game board. It owns the map (a pd.pfranz.map.Map with its overlay), the
 * map colours and cell labels, and paints the map, the overlay and the terrain pieces into a cached
 * image that is thrown away whenever one of them changes; line of sight strings go over it. Pieces
 * are child components that place themselves on their board locations (spread out by depth in an
 * expanded cell); the board keeps their stacking order. It also keeps the rubber-band
 * selection rectangle, captures the whole board as an image and prints it as a Printable.
 * GameBoard extends it and mirrors every setting into its attributes.
 */
package gub.board;

import gub.gp.GamePiece;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;

public class BaseGameBoard extends JComponent implements Printable
{
	/**
	 * Margin repainted around a piece, so its selection border is redrawn as well.
	 */
	public static final int REPAINT_MARGIN = 3;
	/**
	 * Space left around the last cells when the board is sized from the map.
	 */
	public static final int BOARD_MARGIN = 10;

	Map map;
	Color mapLineColor = Color.black;
	Color mapTextColor = Color.black;
	Color boardColor = Color.white;
	boolean showMapLabels = true;

	/**
	 * Map, overlay and terrain drawn once; null until the next paint after resetMapImage.
	 */
	transient Image mapImage;
	Vector terrainPieces = new Vector();
	Set expandedHexes = new HashSet();
	List stringEndPairs = new ArrayList();
	Rectangle selectionRect;
	boolean printing;

	public BaseGameBoard()
	{
		setOpaque(true);
		setLayout(null);
	}

	////////////////////////////////////////
	// Map
	////////////////////////////////////////

	public void setMap(Map map)
	{
		this.map = map;
		repaintBoard(true);
	}

	public Map getMap()
	{
		return map;
	}

	public void setMapOverlay(MapOverlay overlay)
	{
		if(map != null)
			map.setMapOverlay(overlay);
		repaintBoard(true);
	}

	public MapOverlay getMapOverlay()
	{
		if(map == null) return null;
		return map.getMapOverlay();
	}

	/**
	 * x is the number of columns and y the number of rows.
	 */
	public void setBoardSize(BoardLocation size)
	{
		if(map == null || size == null) return;
		map.setMapSize(size);
		setSizeBasedOnBoard();
		repaintBoard(true);
	}

	public void setCellSize(int size)
	{
		if(map == null) return;
		map.setCellSize(size);
		setSizeBasedOnBoard();
		repaintBoard(true);
	}

	public int getCellSize()
	{
		if(map == null) return 0;
		return map.getCellSize();
	}

	public void setMapTextColor(Color color)
	{
		if(color == null) return;
		mapTextColor = color;
		repaintBoard(true);
	}

	public Color getMapTextColor()
	{
		return mapTextColor;
	}

	public void setMapLineColor(Color color)
	{
		if(color == null) return;
		mapLineColor = color;
		repaintBoard(true);
	}

	public Color getMapLineColor()
	{
		return mapLineColor;
	}

	public void setBoardColor(Color color)
	{
		if(color == null) return;
		boardColor = color;
		setBackground(color);
		repaintBoard(true);
	}

	public Color getBoardColor()
	{
		return boardColor;
	}

	public void setShowMapLabels(boolean flag)
	{
		showMapLabels = flag;
		if(map != null)
			map.setDrawLabels(flag);
		repaintBoard(true);
	}

	public boolean getShowMapLabels()
	{
		return showMapLabels;
	}

	/**
	 * Bottom-right corner of the map in pixels.
	 */
	public Point calcBoardSize()
	{
		if(map == null || map.getMapSize() == null) return new Point(0, 0);
		Dimension d = map.getSize();
		return new Point(d.width, d.height);
	}

	public void setSizeBasedOnBoard()
	{
		Point p = calcBoardSize();
		Dimension d = new Dimension(p.x + BOARD_MARGIN, p.y + BOARD_MARGIN);
		setPreferredSize(d);
		setSize(d);
		revalidate();
	}

	////////////////////////////////////////
	// Geometry
	////////////////////////////////////////

	/**
	 * Board location under a pixel point, or null when the point is off the board.
	 */
	public BoardLocation calcBoardLocation(int x, int y)
	{
		if(map == null) return null;
		return map.getLocation(new Point(x, y));
	}

	public Point getCenterOfBoardLocation(int x, int y)
	{
		return getCenterOfBoardLocation(new BoardLocation(x, y));
	}

	public Point getCenterOfBoardLocation(BoardLocation loc)
	{
		if(map == null || loc == null) return null;
		return map.getCenter(loc);
	}

	/**
	 * Size of a piece image at the current cell size; plugins with larger counters scale it.
	 */
	public Point getImageSize()
	{
		int size = getCellSize()*2/3;
		return new Point(size, size);
	}

	/**
	 * Upper left corner of a piece image centred on the cell at column x, row y.
	 */
	public Point getImageLocationFromBoardLocation(int x, int y)
	{
		Point center = getCenterOfBoardLocation(x, y);
		if(center == null) return new Point(0, 0);
		Point size = getImageSize();
		return new Point(center.x - size.x/2, center.y - size.y/2);
	}

	public String formatBoardLocation(BoardLocation loc)
	{
		if(map == null || loc == null) return "";
		return map.formatBoardLocation(loc);
	}

	////////////////////////////////////////
	// Pieces
	////////////////////////////////////////

	/**
	 * Pieces added later go below those already on the board; moveToFront brings one up.
	 */
	public void addPiece(GamePiece piece)
	{
		if(piece == null) return;
		if(piece.getParent() != this)
			add(piece);
		repaintPiece(piece);
	}

	public void removePiece(GamePiece piece)
	{
		if(piece == null) return;
		Rectangle r = piece.getBounds();
		if(piece.getParent() == this)
			remove(piece);
		repaint(r);
	}

	/**
	 * Removes every piece; the placement dot and the string ends stay.
	 */
	public void removeAllPieces()
	{
		Component comps[] = getComponents();
		for(int i = 0; i < comps.length; i++) {
			if(comps[i] instanceof GamePiece)
				remove(comps[i]);
		}
		repaint();
	}

	public void moveToFront(GamePiece piece)
	{
		if(piece == null || piece.getParent() != this) return;
		setComponentZOrder(piece, 0);
		repaintPiece(piece);
	}

	public void repaintPiece(GamePiece piece)
	{
		if(piece == null) return;
		Rectangle r = piece.getBounds();
		repaint(r.x - REPAINT_MARGIN, r.y - REPAINT_MARGIN, r.width + 2*REPAINT_MARGIN, r.height + 2*REPAINT_MARGIN);
	}

	/**
	 * Places a piece after its depth changed; the piece works out its own position in the cell
	 * (spread out by depth in an expanded cell).
	 */
	public void setPiecePosition(GamePiece piece, int depth)
	{
		Rectangle old = piece.getBounds();
		piece.calcPositionFromBoardLocation();
		repaint(old);
		repaintPiece(piece);
	}

	////////////////////////////////////////
	// Terrain
	////////////////////////////////////////

	public void addTerrain(TerrainPiece terrain)
	{
		if(terrain == null || terrainPieces.contains(terrain)) return;
		terrainPieces.addElement(terrain);
		repaintBoard(true);
	}

	public void removeTerrain(TerrainPiece terrain)
	{
		terrainPieces.removeElement(terrain);
		repaintBoard(true);
	}

	/**
	 * The terrain piece holding the old attributes is replaced by one built from the new ones.
	 */
	public void replaceTerrainAttribute(TerrainPieceAttributes origAtt, TerrainPieceAttributes newAtt)
	{
		for(int i = 0; i < terrainPieces.size(); i++) {
			TerrainPiece tp = (TerrainPiece)terrainPieces.elementAt(i);
			if(tp.getAttributes() == origAtt) {
				TerrainPiece ntp = GameBoard.createTerrainPiece(newAtt);
				if(ntp != null)
					terrainPieces.setElementAt(ntp, i);
				break;
			}
		}
		repaintBoard(true);
	}

	public List getTerrainPieces()
	{
		return terrainPieces;
	}

	////////////////////////////////////////
	// Expanded hexes
	////////////////////////////////////////

	public boolean isExpandedHex(BoardLocation loc)
	{
		return loc != null && expandedHexes.contains(loc);
	}

	public void addExpandedHex(BoardLocation loc)
	{
		if(loc != null)
			expandedHexes.add(new BoardLocation(loc.x, loc.y));
	}

	public void removeExpandedHex(BoardLocation loc)
	{
		expandedHexes.remove(loc);
	}

	////////////////////////////////////////
	// Line of sight strings
	////////////////////////////////////////

	public void addStringEndPair(StringEndPair pair, int x, int y)
	{
		int offset = getCellSize()*2;
		addStringEndPair(pair, x, y, x + offset, y + offset);
	}

	public void addStringEndPair(StringEndPair pair, int x0, int y0, int x1, int y1)
	{
		if(pair == null) return;
		StringEnd ends[] = pair.getStringEnds();
		add(ends[0], 0);
		add(ends[1], 0);
		pair.setLocation(x0, y0, x1, y1);
		stringEndPairs.add(pair);
		repaint();
	}

	public List getStringEndPairs()
	{
		return stringEndPairs;
	}

	public void saveLocationStringEndPairs()
	{
		for(int i = 0; i < stringEndPairs.size(); i++)
			((StringEndPair)stringEndPairs.get(i)).saveBoardLocation();
	}

	public void moveToSaveLocationStringEndPairs()
	{
		for(int i = 0; i < stringEndPairs.size(); i++)
			((StringEndPair)stringEndPairs.get(i)).moveToSavedLocation();
	}

	public void resizeStringEndPairs(int size)
	{
		for(int i = 0; i < stringEndPairs.size(); i++)
			((StringEndPair)stringEndPairs.get(i)).setDotSize(size);
	}

	////////////////////////////////////////
	// Selection rectangle
	////////////////////////////////////////

	public Rectangle getSelectionRect()
	{
		return selectionRect;
	}

	public void setSelectionRect(Rectangle rect)
	{
		Rectangle old = selectionRect;
		selectionRect = rect;
		repaintRect(old);
		repaintRect(rect);
	}

	public void updateSelectionRect(int x, int y, int w, int h)
	{
		setSelectionRect(new Rectangle(x, y, w, h));
	}

	private void repaintRect(Rectangle r)
	{
		if(r != null)
			repaint(r.x - 1, r.y - 1, r.width + 3, r.height + 3);
	}

	////////////////////////////////////////
	// Drawing
	////////////////////////////////////////

	/**
	 * Throws the cached map image away, so the map and terrain are drawn again on the next paint.
	 */
	public void resetMapImage()
	{
		mapImage = null;
	}

	/**
	 * With flag set the map image is rebuilt; in either case the board is repainted.
	 */
	protected void repaintBoard(boolean flag)
	{
		if(flag)
			resetMapImage();
		repaint();
	}

	protected Image getMapImage()
	{
		Point p = calcBoardSize();
		int w = Math.max(1, p.x + BOARD_MARGIN);
		int h = Math.max(1, p.y + BOARD_MARGIN);
		if(mapImage == null || mapImage.getWidth(null) != w || mapImage.getHeight(null) != h) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			drawMap(g, w, h);
			g.dispose();
			mapImage = img;
		}
		return mapImage;
	}

	/**
	 * Board colour, then the map with its overlay, grid and labels, then the terrain pieces in the
	 * order they were added.
	 */
	protected void drawMap(Graphics g, int w, int h)
	{
		g.setColor(boardColor);
		g.fillRect(0, 0, w, h);
		if(map == null) return;
		map.setLineColor(mapLineColor);
		map.setTextColor(mapTextColor);
		map.setDrawLabels(showMapLabels);
		map.draw(g, null, this);
		for(int i = 0; i < terrainPieces.size(); i++) {
			try {
				((TerrainPiece)terrainPieces.elementAt(i)).draw(g, map);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * The board colour fills what lies beyond the map when the board is larger than the map.
	 */
	public void paintComponent(Graphics g)
	{
		g.setColor(boardColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(getMapImage(), 0, 0, null);
		drawStrings(g);
	}

	/**
	 * The rubber band is drawn over the pieces.
	 */
	protected void paintChildren(Graphics g)
	{
		super.paintChildren(g);
		if(selectionRect != null && !printing) {
			g.setColor(Color.black);
			g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
		}
	}

	/**
	 * Lines between the ends of each string, centre to centre, in the string's colour and width.
	 */
	protected void drawStrings(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g.create();
		for(int i = 0; i < stringEndPairs.size(); i++) {
			StringEndPair pair = (StringEndPair)stringEndPairs.get(i);
			if(!pair.isPainting()) continue;
			int line[] = pair.getLine();
			g2.setColor(pair.getStringColor());
			// In XOR mode (the ends' default) the line inverts what it crosses, so the default
			// white string shows on a white map; the width has no effect then.
			if(pair.isXOR()) {
				g2.setXORMode(Color.black);
				g2.setStroke(new BasicStroke(1));
			} else {
				g2.setPaintMode();
				g2.setStroke(new BasicStroke(pair.getStringWidth()));
			}
			g2.drawLine(line[0], line[1], line[2], line[3]);
		}
		g2.dispose();
	}

	/**
	 * The whole board, pieces and strings included, painted into a new image.
	 */
	public Image captureBoard()
	{
		Dimension d = getSize();
		if(d.width <= 0 || d.height <= 0) {
			Point p = calcBoardSize();
			d = new Dimension(p.x + BOARD_MARGIN, p.y + BOARD_MARGIN);
		}
		BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		boolean old = printing;
		try {
			printing = true;
			setSize(d);
			doLayout();
			printAll(g);
		} finally {
			printing = old;
			g.dispose();
		}
		return img;
	}

	public void startPrint()
	{
		printing = true;
	}

	public void endPrint()
	{
		printing = false;
		repaint();
	}

	/**
	 * One page: the board scaled down, never up, to the printable area of the page.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		if(pageIndex > 0)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		Dimension d = getSize();
		double scale = 1.0;
		if(d.width > 0 && d.height > 0)
			scale = Math.min(1.0, Math.min(pf.getImageableWidth()/d.width, pf.getImageableHeight()/d.height));
		g2.scale(scale, scale);
		printAll(g2);
		return PAGE_EXISTS;
	}

	/**
	 * Drops the pieces, terrain, strings and the cached image when the game closes.
	 */
	public void cleanUp()
	{
		removeAll();
		terrainPieces.removeAllElements();
		stringEndPairs.clear();
		expandedHexes.clear();
		mapImage = null;
	}
}
