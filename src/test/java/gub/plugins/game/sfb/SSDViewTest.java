package gub.plugins.game.sfb;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SSDViewTest {
	@Test
	void viewShowsTheShipAndOnlyEditModeChangesBoxes() throws Exception {
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD ssd = new ShipDefinition("ships/fed_ff.def", "data/sfbol", true).getSSD();
		SSDComponent c = (SSDComponent) ssd.createUI("SFB", "data/sfbol", true);
		assertSame(ssd, c.getSsdUserInterface());
		assertNotNull(c.capture());
		SSD.Box b = ssd.getBox(0);
		c.setMode(4);
		assertNull(c.editMouseClick(b.getX() + 2, b.getY() + 2));
		assertEquals(SSD.SSDBox_Undamaged, b.getState());
		c.setMode(1);
		assertNotNull(c.editMouseClick(b.getX() + 2, b.getY() + 2));
		assertEquals(SSD.SSDBox_Destroyed, b.getState());
		c.setMode(4);
		assertFalse(ssd.getDefinitionMode());
	}
}
