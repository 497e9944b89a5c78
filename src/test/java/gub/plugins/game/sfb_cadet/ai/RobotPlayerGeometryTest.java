package gub.plugins.game.sfb_cadet.ai;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * Hex bearings and ranges against the hand-computed cases of the first commit's TestRobotPlayer
 * (ship in hex 2115).
 */
class RobotPlayerGeometryTest {

	@Test
	void everyShieldAndArcCaseOfTheFirstCommitPasses() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TestRobotPlayer t = new TestRobotPlayer();
			t.testBaseShields();
			t.testFacingShields();
			t.testArcs();
		} finally {
			System.setOut(old);
		}
		assertFalse(out.toString().contains("Failed"), out.toString());
	}

	/** State set through the setters: an armed P1 in arc at range 3 fires; the strongest shield is wanted. */
	@Test
	void decidesFromTheStateItsSettersFill() {
		RobotPlayer robot = new RobotPlayer();
		robot.setOrigionalNumberOfWeapons(1);
		robot.setWeaponType("P1", 0);
		robot.setArmed(true, 0);
		robot.setInArc(true, 0);
		robot.setCurrentImpRange(3);
		assertTrue(robot.shouldFirePhasers(0));
		for (int s = 0; s < 6; s++) {
			robot.setShieldStrength(s == 1 ? 30 : 10, s);
		}
		assertEquals(1, robot.desiredShieldFacing());
	}

	/** TestRobotPlayer lists the hexes at range 2 and 3 of 2115; they are exactly the rings. */
	@Test
	void ringsAreTheHexesTheFirstCommitListsByRange() {
		int[][][] listed = {
			{ {21,13},{22,13},{23,14},{23,15},{23,16},{22,16},{21,17},{20,16},{19,16},{19,15},{19,14},{20,13} },
			{ {20,12},{21,12},{22,12},{23,13},{24,13},{24,14},{24,15},{24,16},{23,17},{22,17},{21,18},{20,17},
			  {19,17},{18,16},{18,15},{18,14},{18,13},{19,13} } };
		BoardLocation ship = new BoardLocation(21, 15);
		for (int r = 2; r <= 3; r++) {
			Set<BoardLocation> expected = new HashSet<BoardLocation>();
			for (int[] p : listed[r - 2]) {
				expected.add(new BoardLocation(p[0], p[1]));
			}
			List ring = HexMapUtil.getHexesAtRange(ship, r);
			assertEquals(expected, new HashSet<Object>(ring));
			assertEquals(6 * r, ring.size());
			for (Object loc : ring) {
				assertEquals(r, HexMapUtil.range(ship, (BoardLocation) loc));
				assertEquals(r, HexMapUtil.range((BoardLocation) loc, ship));
			}
		}
		assertEquals(16, HexMapUtil.range(ship, new BoardLocation(29, 3)));
		assertEquals(0, HexMapUtil.range(ship, ship));
	}
}
