/*
 * Stand-in for an outside library (pd.pfranz.util), written from its callers in this program.
 */
package pd.pfranz.util;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import pd.pfranz.map.BoardLocation;

/**
 * Rules of a hex grid whose columns run straight up and down (flat-topped hexes) and whose
 * cells are numbered column then row from 1, as "0101". Every other column is shifted half a
 * hex down: with "odd top" (the default, as on the boards of this program) the odd columns sit
 * higher, so 0201 lies below and to the right of 0101.
 *
 * Directions and facings are numbered 0 to 5 clockwise from straight up: 0 (A) up, 1 (B) up
 * right, 2 (C) down right, 3 (D) down, 4 (E) down left, 5 (F) up left.
 */
public class HexMapUtil {
	private static final double SQRT3 = Math.sqrt(3);

	/**
	 * The number of hexes between two cells (0 for the same cell, 1 for neighbours), odd columns
	 * on top.
	 */
	public static int range(BoardLocation a, BoardLocation b) {
		return range(a, b, true);
	}

	/**
	 * The number of hexes between two cells; oddTop tells which columns sit higher.
	 */
	public static int range(BoardLocation a, BoardLocation b, boolean oddTop) {
		int dq = b.x - a.x;
		int dr = axialRow(b, oddTop) - axialRow(a, oddTop);
		return (Math.abs(dq) + Math.abs(dr) + Math.abs(dq + dr)) / 2;
	}

	/**
	 * The row along the grid's second axis, which rises one step each column to the right.
	 */
	private static int axialRow(BoardLocation loc, boolean oddTop) {
		return loc.y - Math.floorDiv(oddTop ? loc.x - 1 : loc.x, 2);
	}

	/**
	 * The neighbour of a cell in the given direction (0 to 5, as facings), odd columns on top.
	 */
	public static BoardLocation moveOne(BoardLocation loc, int facing) {
		return moveOne(loc, facing, true);
	}

	/**
	 * The neighbour of a cell in the given direction; any direction is first reduced to 0 to 5.
	 */
	public static BoardLocation moveOne(BoardLocation loc, int facing, boolean oddTop) {
		int f = Math.floorMod(facing, 6);
		// a column that sits higher has its side neighbours up a row, a lower one down a row
		boolean high = (Math.floorMod(loc.x, 2) == 1) == oddTop;
		switch (f) {
		case 0:
			return new BoardLocation(loc.x, loc.y - 1);
		case 1:
			return new BoardLocation(loc.x + 1, high ? loc.y - 1 : loc.y);
		case 2:
			return new BoardLocation(loc.x + 1, high ? loc.y : loc.y + 1);
		case 3:
			return new BoardLocation(loc.x, loc.y + 1);
		case 4:
			return new BoardLocation(loc.x - 1, high ? loc.y : loc.y + 1);
		default:
			return new BoardLocation(loc.x - 1, high ? loc.y - 1 : loc.y);
		}
	}

	/**
	 * The ring of hexes exactly radius away from center (odd columns on top), going clockwise
	 * from the hex straight above; radius 0 gives the center itself. Cells beyond the edge of a
	 * board (column or row below 1) are included, as the ring is pure geometry.
	 */
	public static List getHexesAtRange(BoardLocation center, int radius) {
		List result = new ArrayList();
		if (radius <= 0) {
			result.add(new BoardLocation(center.x, center.y));
			return result;
		}
		BoardLocation loc = new BoardLocation(center.x, center.y);
		for (int i = 0; i < radius; i++) {
			loc = moveOne(loc, 0);
		}
		// walk the six sides: the side after the top corner runs down-right, and so on
		for (int side = 0; side < 6; side++) {
			for (int i = 0; i < radius; i++) {
				result.add(loc);
				loc = moveOne(loc, side + 2);
			}
		}
		return result;
	}

	/**
	 * The bearing from one hex to another in whole degrees, counter-clockwise from east as on
	 * paper (straight up is 90), 0 up to but not including 360, odd columns on top. Bearings
	 * along a hex spine come out exact: a target two hexes away along the spine between
	 * directions A and B lies at 60.
	 */
	public static int getAngle(BoardLocation from, BoardLocation to) {
		Point2D a = getCenter(from, true);
		Point2D b = getCenter(to, true);
		int angle = (int) Math.round(GeometryUtil.getAngle(b.getX() - a.getX(), b.getY() - a.getY(), true));
		return angle == 360 ? 0 : angle;
	}

	/**
	 * The screen position of a hex center on a grid of hexes with side 1.
	 */
	static Point2D getCenter(BoardLocation loc, boolean oddTop) {
		boolean low = (Math.floorMod(loc.x, 2) == 1) != oddTop;
		return new Point2D.Double(1.5 * loc.x, SQRT3 * (loc.y + (low ? 0.5 : 0)));
	}
}
