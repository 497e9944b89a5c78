package gub.gp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.util.GeometryUtil;
import pd.pfranz.util.HexMapUtil;

/**
 * A facing piece steps by the angle of its facing for twice the cell size from its hex center
 * (FacingGamePiece.moveOne), and a shift-drag turns it by the angle between two centers.
 */
class FacingStepTest {

	@Test
	void stepAlongEachFacingLandsOnTheNeighbourAndDragAngleGivesTheFacingBack() {
		FacingGamePieceAttributes attrs = new FacingGamePieceAttributes();
		HexMap map = new HexMap(15);
		map.setMapSize(new BoardLocation(42, 30));
		// "1701D" starts at the top edge facing D, so a column of each parity
		for (BoardLocation from : new BoardLocation[] { new BoardLocation(17, 5), new BoardLocation(18, 5) }) {
			Point center = map.getCenter(from);
			for (int f = 0; f < 6; f++) {
				Point p = GeometryUtil.getNewPoint(center, attrs.getAngleBasedOnFacing(f), map.getCellSize() * 2.0, false);
				BoardLocation to = map.getLocation(p);
				assertEquals(HexMapUtil.moveOne(from, f), to, "facing " + f + " from " + from);
				assertEquals(1, map.range(from, to));
				double drag = GeometryUtil.getAngle(center, map.getCenter(to), false);
				assertEquals(f, attrs.getFacingBasedOnAngle(drag));
			}
		}
		// A is up the column, D down it; B from an odd column goes up a row
		assertEquals(new BoardLocation(17, 4), HexMapUtil.moveOne(new BoardLocation(17, 5), 0));
		assertEquals(new BoardLocation(18, 4), HexMapUtil.moveOne(new BoardLocation(17, 5), 1));
		assertEquals(new BoardLocation(19, 5), HexMapUtil.moveOne(new BoardLocation(18, 5), 1));
		assertEquals(new BoardLocation(17, 6), HexMapUtil.moveOne(new BoardLocation(17, 5), 3));
	}

	@Test
	void pieceMadeWithAFacingStartsTurnedToIt() {
		CalcFacingGamePiece gp = new CalcFacingGamePiece("Cruiser", "cruiser", 2);
		assertEquals(2, gp.getFacing());
		assertEquals(120.0, gp.getRotation());
	}
}
