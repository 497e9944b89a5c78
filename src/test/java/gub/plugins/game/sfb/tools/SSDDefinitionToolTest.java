package gub.plugins.game.sfb.tools;

import static org.junit.jupiter.api.Assertions.*;

import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SSDDefinitionToolTest {
	@Test
	void definesGraphicShipWithRefitAndSavesIt() throws Exception {
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		SSDDefinitionTool tool = new SSDDefinitionTool(false);
		tool.getShipDefinition().getSSD().setImageFilename("ships/fed_ff.gif");
		tool.addBoxes(10, 10, 3, 2, 2, 4, "1", 1, 4, null, -1);
		tool.addRefit("Plus");
		tool.setSelectedRefit(1);
		tool.addBoxes(100, 10, 1, 1, 0, 0, "A", 0, 3, null, -1);
		File dir = Files.createTempDirectory("tool").toFile();
		tool.getShipDefinition().saveDefinition("ff.def", dir.getPath());
		tool.dispose();

		SSD ssd = new ShipDefinition("ff.def", dir.getPath(), false).getSSD();
		assertEquals(6, ssd.getBoxCount());
		assertEquals("6", ssd.findBoxByExactLocation(34, 24).getDesignation());
		assertEquals(1, ssd.getRefit("Plus").getBoxes().length);
		assertEquals("ships/fed_ff.gif", ssd.getImageFilename());
	}
}
