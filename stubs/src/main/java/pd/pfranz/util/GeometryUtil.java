/*
 * Stand-in for an outside library (pd.pfranz.util), written from its callers in this program.
 */
package pd.pfranz.util;

import java.awt.Point;

/**
 * Plane geometry in degrees. Screen angles grow clockwise from east, because screen y grows
 * downwards: 0 is east, 90 south, 270 north (the angle of facing A).
 */
public class GeometryUtil {

	/**
	 * The point at the given distance from start along the given screen angle. With a horizontal
	 * offset (cells whose rows, not columns, are shifted) the angle is turned 30 degrees, since
	 * the neighbours then lie at multiples of 60 degrees instead of 30 plus multiples of 60.
	 */
	public static Point getNewPoint(Point start, double angle, double distance, boolean horizontalOffset) {
		if (horizontalOffset) {
			angle += 30;
		}
		double rad = Math.toRadians(angle);
		return new Point((int) Math.round(start.x + distance * Math.cos(rad)),
				(int) Math.round(start.y + distance * Math.sin(rad)));
	}

	/**
	 * The direction from one point to another, from 0 up to but not including 360 degrees. As a
	 * screen angle (clockwise from east) unless yAxisUp, which measures counter-clockwise from
	 * east as on paper, so "straight up" is 90.
	 */
	public static double getAngle(Point from, Point to, boolean yAxisUp) {
		return getAngle(to.x - from.x, to.y - from.y, yAxisUp);
	}

	/**
	 * getAngle for a screen offset (dx, dy).
	 */
	public static double getAngle(double dx, double dy, boolean yAxisUp) {
		double deg = Math.toDegrees(Math.atan2(yAxisUp ? -dy : dy, dx));
		if (deg < 0) {
			deg += 360;
		}
		if (deg >= 360) {
			deg -= 360;
		}
		return deg;
	}
}
