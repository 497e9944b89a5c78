/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map.hex;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.util.HexMapUtil;

/**
 * A map of flat-topped hexes in upright columns, the cell size being the length of a hex side
 * (so a hex is twice the cell size wide). Odd columns sit half a hex higher than even ones, and
 * cells are numbered column then row from 1 as in pd.pfranz.util.HexMapUtil, whose directions
 * 0 (up) to 5 (up left) are also the sides of a hex.
 */
public class HexMap extends Map {
	private static final long serialVersionUID = 1L;
	private static final double SQRT3 = Math.sqrt(3);

	public HexMap(int cellSize) {
		super(cellSize);
	}

	/**
	 * Height of a hex, from flat side to flat side.
	 */
	protected double getHexHeight() {
		return SQRT3 * cellSize;
	}

	/**
	 * Whether the column is the lower one of its pair.
	 */
	protected boolean isLowColumn(int x) {
		return (Math.floorMod(x, 2) == 1) != getOddTop();
	}

	protected double centerX(int x) {
		return cellSize + (x - 1) * 1.5 * cellSize;
	}

	protected double centerY(int x, int y) {
		double h = getHexHeight();
		return h / 2 + (y - 1) * h + (isLowColumn(x) ? h / 2 : 0);
	}

	public Point getCenter(BoardLocation loc) {
		return new Point((int) Math.round(centerX(loc.x)), (int) Math.round(centerY(loc.x, loc.y)));
	}

	/**
	 * The hex whose center is nearest the point, which is the hex the point lies in.
	 */
	public BoardLocation getLocation(Point p) {
		if (p == null || cellSize <= 0) {
			return null;
		}
		double h = getHexHeight();
		int guess = (int) Math.floor((p.x - cellSize) / (1.5 * cellSize)) + 1;
		BoardLocation best = null;
		double bestDist = Double.MAX_VALUE;
		for (int x = guess - 1; x <= guess + 2; x++) {
			double top = h / 2 + (isLowColumn(x) ? h / 2 : 0);
			int y = (int) Math.round((p.y - top) / h) + 1;
			double dx = p.x - centerX(x);
			double dy = p.y - centerY(x, y);
			double dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = new BoardLocation(x, y);
			}
		}
		return isOnMap(best) ? best : null;
	}

	/**
	 * Vertices clockwise from the right corner: right, lower right, lower left, left, upper left,
	 * upper right.
	 */
	public Polygon getCellPolygon(BoardLocation loc) {
		double cx = centerX(loc.x);
		double cy = centerY(loc.x, loc.y);
		Polygon p = new Polygon();
		for (int i = 0; i < 6; i++) {
			double a = Math.toRadians(60 * i);
			p.addPoint((int) Math.round(cx + cellSize * Math.cos(a)), (int) Math.round(cy + cellSize * Math.sin(a)));
		}
		return p;
	}

	public int getNumOfSides() {
		return 6;
	}

	public BoardLocation getNeighbour(BoardLocation loc, int side) {
		return HexMapUtil.moveOne(loc, side, getOddTop());
	}

	/**
	 * Side 0 (top) runs from the upper left to the upper right corner, and so on clockwise.
	 */
	protected int getFirstVertexOfSide(int side) {
		return (side + 4) % 6;
	}

	public int range(BoardLocation a, BoardLocation b) {
		return HexMapUtil.range(a, b, getOddTop());
	}

	public Dimension getSize() {
		if (mapSize == null) {
			return new Dimension(0, 0);
		}
		double h = getHexHeight();
		int w = (int) Math.ceil((1.5 * mapSize.x + 0.5) * cellSize) + 1;
		int ht = (int) Math.ceil(mapSize.y * h + (mapSize.x > 1 ? h / 2 : 0)) + 1;
		return new Dimension(w, ht);
	}
}
