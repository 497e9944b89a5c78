package gub;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Util.rollDice with each dieRoller setting (no network here: the web rollers must fall back). */
public class DiceRollTest {

	@BeforeAll
	static void startClient() throws Exception {
		// the web rollers go through a proxy on this machine that is not there, so no request leaves it
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		// main loads the d6 statistics at start-up, before any roll
		Util.loadDieRolls();
	}

	@Test
	void everyRollerStaysInRangeAndWebRollersFallBack() {
		for (int roller = 0; roller <= 6; roller++) {
			GUB.setDieRoller(roller);
			int internalBefore = Util.getInternalTotalRolls();
			int externalBefore = Util.getExternalTotalRolls();
			int[] rolls = Util.rollDice(30, 6);
			assertEquals(30, rolls.length);
			int[] faces = new int[6];
			for (int r : rolls) {
				assertTrue(r >= 1 && r <= 6, "roller " + roller + " gave " + r);
				faces[r - 1]++;
			}
			if (roller >= 2 && roller <= 5) {
				// the local generators are used, not the fallback
				assertEquals(externalBefore + 30, Util.getExternalTotalRolls(), "roller " + roller);
			} else {
				assertEquals(internalBefore + 30, Util.getInternalTotalRolls(), "roller " + roller);
			}
			int distinct = 0;
			for (int f : faces) {
				distinct += f > 0 ? 1 : 0;
			}
			assertTrue(distinct >= 3, "roller " + roller + " is not random");
		}
		int[] d20 = Util.rollDice(50, 20);
		for (int r : d20) {
			assertTrue(r >= 1 && r <= 20);
		}
	}

	@Test
	void noDiceOrSingleFaceGivesNull() {
		assertNull(Util.rollDice(0, 6));
		assertNull(Util.rollDice(3, 1));
	}
}
