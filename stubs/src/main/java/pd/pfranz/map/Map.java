/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.ImageObserver;
import java.io.Serializable;

/**
 * A grid of cells numbered column then row from 1. It turns screen points into cells and cells
 * into screen areas, names cells ("0101"), measures ranges, and draws the grid, its labels and
 * the overlay it carries. Subclasses give the shape of the cells.
 */
public abstract class Map implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/** The smallest cell sizes that get grid lines and names drawn. */
	static final int MIN_LINE_CELL = 4, MIN_LABEL_CELL = 10;

	protected int cellSize;
	/** Columns and rows; null until set, and then any cell from 0101 on counts as on the map. */
	protected BoardLocation mapSize;
	protected MapOverlay mapOverlay;
	protected boolean drawLabels;
	protected boolean drawLines = true;
	protected Color lineColor = Color.black;
	protected Color textColor = Color.black;

	public Map() {
		this(20);
	}

	public Map(int cellSize) {
		this.cellSize = cellSize;
	}

	// ---- shape of the cells, given by the subclasses

	/**
	 * The cell under a screen point, or null when the point is on no cell of the map.
	 */
	public abstract BoardLocation getLocation(Point p);

	/**
	 * The outline of a cell. Side i of the cell runs from vertex getFirstVertexOfSide(i) to the
	 * next vertex.
	 */
	public abstract Polygon getCellPolygon(BoardLocation loc);

	/**
	 * The screen position of a cell's center.
	 */
	public abstract Point getCenter(BoardLocation loc);

	/**
	 * The number of sides of a cell, which is also the number of directions to a neighbour.
	 */
	public abstract int getNumOfSides();

	/**
	 * The neighbour across side i of a cell.
	 */
	public abstract BoardLocation getNeighbour(BoardLocation loc, int side);

	protected abstract int getFirstVertexOfSide(int side);

	/**
	 * The number of steps between two cells.
	 */
	public abstract int range(BoardLocation a, BoardLocation b);

	/**
	 * The screen size of the whole map.
	 */
	public abstract Dimension getSize();

	// ---- sizes

	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int size) {
		cellSize = size;
	}

	/**
	 * The number of columns (x) and rows (y).
	 */
	public BoardLocation getMapSize() {
		return mapSize;
	}

	public void setMapSize(BoardLocation size) {
		mapSize = (size == null) ? null : new BoardLocation(size.x, size.y);
	}

	/**
	 * Whether the cell lies on the map.
	 */
	public boolean isOnMap(BoardLocation loc) {
		if (loc == null || loc.x < 1 || loc.y < 1) {
			return false;
		}
		return mapSize == null || (loc.x <= mapSize.x && loc.y <= mapSize.y);
	}

	/**
	 * On hex maps, whether the odd columns sit half a cell higher than the even ones; the maps
	 * here always put them higher.
	 */
	public boolean getOddTop() {
		return true;
	}

	// ---- overlay and looks

	public MapOverlay getMapOverlay() {
		return mapOverlay;
	}

	public void setMapOverlay(MapOverlay overlay) {
		mapOverlay = overlay;
	}

	public void setDrawLabels(boolean draw) {
		drawLabels = draw;
	}

	public void setDrawLines(boolean draw) {
		drawLines = draw;
	}

	public void setLineColor(Color c) {
		lineColor = c;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color c) {
		textColor = c;
	}

	/**
	 * A copy with its own size settings; the overlay is shared until the copy is given another.
	 */
	public Map cloneMap() {
		try {
			Map m = (Map) clone();
			m.setMapSize(mapSize);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	// ---- cell geometry built on the shape

	/**
	 * The smallest rectangle holding the cell; a new rectangle on each call.
	 */
	public Rectangle getBoundedRect(BoardLocation loc) {
		return getCellPolygon(loc).getBounds();
	}

	/**
	 * The rectangle an image scaled radius times the cell covers, centered on the cell. A radius
	 * below 2 gives the cell's own rectangle.
	 */
	public Rectangle getBoundedRect(BoardLocation loc, int radius) {
		Rectangle r = getBoundedRect(loc);
		if (radius < 2) {
			return r;
		}
		Point c = getCenter(loc);
		int w = r.width * radius;
		int h = r.height * radius;
		return new Rectangle(c.x - w / 2, c.y - h / 2, w, h);
	}

	/**
	 * Where an image of the cell's size is placed: the top left corner of its rectangle.
	 */
	public Point getImagePosition(BoardLocation loc) {
		return getBoundedRect(loc).getLocation();
	}

	// ---- names of cells

	/**
	 * The column and row as two digits each, so column 17, row 1 is "1701".
	 */
	public String formatBoardLocation(BoardLocation loc) {
		if (loc == null) {
			return "";
		}
		return pad(loc.x) + pad(loc.y);
	}

	private static String pad(int n) {
		return (n >= 0 && n < 10) ? "0" + n : "" + n;
	}

	/**
	 * Reads a name as formatBoardLocation writes it; null when the text names no cell of the map.
	 */
	public BoardLocation convertStringToBoardLocation(String s) {
		BoardLocation loc = BoardLocation.decode(s);
		if (loc == null || !isOnMap(loc)) {
			return null;
		}
		return loc;
	}

	// ---- drawing

	public void fillCell(Graphics g, BoardLocation loc, Color color) {
		if (loc == null || color == null) {
			return;
		}
		g.setColor(color);
		g.fillPolygon(getCellPolygon(loc));
	}

	/**
	 * Outlines a group of cells: only the sides between a cell of the group and a cell outside
	 * it are drawn, width pixels wide.
	 */
	public void drawCellGroup(Graphics g, BoardLocation[] locs, Color color, int width) {
		if (locs == null) {
			return;
		}
		BoardLocationGroup group = new BoardLocationGroup(locs);
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setColor(color);
		for (int i = 0; i < locs.length; i++) {
			if (locs[i] == null) {
				continue;
			}
			for (int side = 0; side < getNumOfSides(); side++) {
				if (!group.contains(getNeighbour(locs[i], side))) {
					drawSide(g2, locs[i], side);
				}
			}
		}
		g2.setStroke(old);
	}

	protected void drawSide(Graphics g, BoardLocation loc, int side) {
		Polygon p = getCellPolygon(loc);
		int a = getFirstVertexOfSide(side);
		int b = (a + 1) % p.npoints;
		g.drawLine(p.xpoints[a], p.ypoints[a], p.xpoints[b], p.ypoints[b]);
	}

	/**
	 * Writes the cell's name near the top of the cell in the text colour.
	 */
	public void drawCellLabel(Graphics g, BoardLocation loc) {
		Rectangle r = getBoundedRect(loc);
		int size = Math.max(7, Math.min(12, cellSize * 2 / 5));
		g.setFont(new Font("SansSerif", Font.PLAIN, size));
		g.setColor(textColor);
		String label = formatBoardLocation(loc);
		FontMetrics fm = g.getFontMetrics();
		g.drawString(label, r.x + (r.width - fm.stringWidth(label)) / 2, r.y + r.height / 8 + fm.getAscent());
	}

	/**
	 * Draws the part of the map inside bounds (all of it for null bounds): the overlay's
	 * background and cells, then the grid lines and the labels when they are on and the cells
	 * are big enough for them.
	 */
	public void draw(Graphics g, Rectangle bounds, ImageObserver observer) {
		if (mapSize == null) {
			return;
		}
		if (bounds == null) {
			Dimension d = getSize();
			bounds = new Rectangle(0, 0, d.width, d.height);
		}
		if (mapOverlay != null) {
			drawBackground(g, observer);
			mapOverlay.draw(g, this, bounds, observer);
		}
		// cells too small to show a grid or a name, as on a mini map, show only the overlay
		boolean lines = drawLines && cellSize >= MIN_LINE_CELL;
		boolean labels = drawLabels && cellSize >= MIN_LABEL_CELL;
		if (drawLines && !lines) {
			Dimension d = getSize();
			g.setColor(lineColor);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
		if (lines || labels) {
			for (int x = 1; x <= mapSize.x; x++) {
				for (int y = 1; y <= mapSize.y; y++) {
					BoardLocation loc = new BoardLocation(x, y);
					if (!getBoundedRect(loc).intersects(bounds)) {
						continue;
					}
					if (lines) {
						g.setColor(lineColor);
						g.drawPolygon(getCellPolygon(loc));
					}
					if (labels) {
						drawCellLabel(g, loc);
					}
				}
			}
		}
	}

	/**
	 * Draws the overlay's background image: type 1 at its offset (and size, when set), 2 tiled
	 * from the offset, 3 centered on the map, 4 stretched over the map. Type 0 draws nothing.
	 */
	protected void drawBackground(Graphics g, ImageObserver observer) {
		Image img = mapOverlay.getBackgroundImageAsImage();
		int type = mapOverlay.getBackgroundType();
		if (img == null || type == MapOverlay.BACKGROUND_NONE) {
			return;
		}
		Point off = mapOverlay.getBackgroundOffset();
		if (off == null) {
			off = new Point(0, 0);
		}
		Dimension isize = mapOverlay.getBackgroundSize();
		int w = (isize != null && isize.width > 0) ? isize.width : img.getWidth(observer);
		int h = (isize != null && isize.height > 0) ? isize.height : img.getHeight(observer);
		Dimension msize = getSize();
		switch (type) {
		case MapOverlay.BACKGROUND_TILED:
			if (w <= 0 || h <= 0) {
				return;
			}
			for (int x = off.x; x < msize.width; x += w) {
				for (int y = off.y; y < msize.height; y += h) {
					g.drawImage(img, x, y, w, h, observer);
				}
			}
			break;
		case MapOverlay.BACKGROUND_CENTERED:
			g.drawImage(img, (msize.width - w) / 2, (msize.height - h) / 2, w, h, observer);
			break;
		case MapOverlay.BACKGROUND_SCALED:
			g.drawImage(img, 0, 0, msize.width, msize.height, observer);
			break;
		default:
			g.drawImage(img, off.x, off.y, w, h, observer);
		}
	}
}
