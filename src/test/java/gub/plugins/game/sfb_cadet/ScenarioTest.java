/*
 * Loads the cadet scenario list and checks one scenario's turn length and energy allocation flag.
 * It then reads that scenario's unit file grouped by side and checks the first Federation unit's
 * name, position and starting speed.
 */
package gub.plugins.game.sfb_cadet;

import static org.junit.jupiter.api.Assertions.*;

import gub.plugins.game.sfb_cadet.data.Scenario;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Cadet scenarios: the list gives turn length and energy allocation, its unit file the ships of each side. */
public class ScenarioTest {

	@Test
	void scenarioListAndUnitsBySide() {
		Scenario.loadScenarioList("data/sfb_cadet/scenarios.txt");
		Scenario convoy = Scenario.getList().get("Cadet Convoy Raid");
		assertEquals(16, convoy.getNumOfImpulses());
		assertTrue(convoy.isUsesEa());
		assertFalse(Scenario.getList().get("Cadet Duel").isUsesEa());
		// Unit files are resolved against the directory passed here, and the result is keyed by
		// side name.
		Map<String, List<Scenario.Entry>> sides = convoy.getEntries("data/sfb_cadet");
		assertEquals(2, sides.size());
		Scenario.Entry freighter = sides.get("Federation").get(0);
		assertEquals("Freighter Alpha", freighter.getUnitName());
		// The position is a four-digit hex name kept as a string.
		assertEquals("1510", freighter.getPosition());
		assertEquals(4, freighter.getStartingSpeed());
	}
}
