/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map.square;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * A map of square cells cellSize pixels wide, column then row from 1, cell (1,1) at the top
 * left corner. Sides are numbered 0 top, 1 right, 2 bottom, 3 left; the range between two cells
 * counts a diagonal step as one.
 */
public class SquareMap extends Map {
	private static final long serialVersionUID = 1L;

	public SquareMap() {
		super();
	}

	public SquareMap(int cellSize) {
		super(cellSize);
	}

	public BoardLocation getLocation(Point p) {
		if (p == null || cellSize <= 0 || p.x < 0 || p.y < 0) {
			return null;
		}
		BoardLocation loc = new BoardLocation(p.x / cellSize + 1, p.y / cellSize + 1);
		return isOnMap(loc) ? loc : null;
	}

	public Point getCenter(BoardLocation loc) {
		return new Point((loc.x - 1) * cellSize + cellSize / 2, (loc.y - 1) * cellSize + cellSize / 2);
	}

	/**
	 * Vertices clockwise from the top left corner.
	 */
	public Polygon getCellPolygon(BoardLocation loc) {
		int x = (loc.x - 1) * cellSize;
		int y = (loc.y - 1) * cellSize;
		return new Polygon(new int[] { x, x + cellSize, x + cellSize, x },
				new int[] { y, y, y + cellSize, y + cellSize }, 4);
	}

	public int getNumOfSides() {
		return 4;
	}

	public BoardLocation getNeighbour(BoardLocation loc, int side) {
		switch (Math.floorMod(side, 4)) {
		case 0:
			return new BoardLocation(loc.x, loc.y - 1);
		case 1:
			return new BoardLocation(loc.x + 1, loc.y);
		case 2:
			return new BoardLocation(loc.x, loc.y + 1);
		default:
			return new BoardLocation(loc.x - 1, loc.y);
		}
	}

	protected int getFirstVertexOfSide(int side) {
		return side % 4;
	}

	public int range(BoardLocation a, BoardLocation b) {
		return Math.max(Math.abs(a.x - b.x), Math.abs(a.y - b.y));
	}

	public Dimension getSize() {
		if (mapSize == null) {
			return new Dimension(0, 0);
		}
		return new Dimension(mapSize.x * cellSize, mapSize.y * cellSize);
	}
}
