package gub.plugins.game.sfb_tourn;

import static org.junit.jupiter.api.Assertions.*;

import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The plasma torpedoes a tournament ship may carry, from its launcher size down. */
public class SFBTournPlasmaTest {

	@Test
	void plasmaChoicesRunFromTheChosenSizeDown() {
		Vector s = SFBTournPlugin.createPlasmaTypeDefs("S");
		assertEquals(6, s.size()); // S std/env/pseudo, G std/env, F std
		Vector f = SFBTournPlugin.createPlasmaTypeDefs("F");
		assertEquals(2, f.size()); // F has no enveloper
		assertEquals("Plasma-F", ((ExpendableTypeDef) f.get(1)).getContainerType());
		assertTrue(SFBTournPlugin.createPlasmaTypeDefs("X").isEmpty());
	}
}
