/*
 * Builds plugin definitions from a comma-separated games-file line through decode and from a jar
 * Manifest through the constructor. The tests check the class name, room prefix and tool list that
 * each source yields.
 */
package gub.plugins.game;

import static org.junit.jupiter.api.Assertions.*;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/** How a plugin is declared: a games-file line (decode) or a plugin jar's manifest. */
class GamePluginDefinitionTest {

	@Test
	void gamesFileLineNeedsTheDelimiter() {
		GamePluginDefinition def = new GamePluginDefinition();
		assertFalse(def.decode("no delimiter here"));
		// Six comma fields: the third is read back as the class name and the fifth as the room
		// prefix, and a line like this gives no tools.
		assertTrue(def.decode("FC,FC,gub.plugins.game.fc.FCPlugin,data/fc,FC,gub.plugins.game.fc.FCSettings"));
		assertEquals("gub.plugins.game.fc.FCPlugin", def.getClassName());
		assertEquals("FC", def.getRoomPrefix());
		assertEquals(0, def.getTools().length);
	}

	@Test
	void manifestGivesToolsAndRejectsAMissingKey() {
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		String[][] keys = { { "Id", "FC" }, { "Name", "FC" }, { "Class", "gub.plugins.game.fc.FCPlugin" },
				{ "Resource-Dir", "data/fc" }, { "Room-Prefix", "FC" }, { "Num-Of-Tools", "1" },
				{ "Tool-0", "SSD Tool,gub.plugins.game.fc.tools.SSDDefinitionTool" } };
		for (String[] k : keys)
			a.putValue("SFBOL-Plugin-" + k[0], k[1]);
		// Every key except the settings class is present here, so the constructor throws; adding
		// that key on the next line makes the same manifest valid.
		assertThrows(IllegalArgumentException.class, () -> new GamePluginDefinition(mf));
		a.putValue("SFBOL-Plugin-Settings-Class", "gub.plugins.game.fc.FCSettings");
		assertArrayEquals(new String[] { "SSD Tool,gub.plugins.game.fc.tools.SSDDefinitionTool" },
				new GamePluginDefinition(mf).getTools());
	}
}
