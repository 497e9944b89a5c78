/*
 * Tests the ship system display (SSD) model: box kinds, hit types and box definitions are loaded
 * once from the data files, then boxes are built, damaged, undone, exported and saved. Most
 * graphic-SSD tests start from bridgeShip, a three-box sheet whose boxes can be found by location
 * or kind. Damage is logged to a change buffer that must be set before the changes it records, and
 * restoreDamage replays that log. Definition tests write to a temporary directory and read the
 * file back through ShipDefinition.
 */
package gub.plugins.game.sfb;

import static org.junit.jupiter.api.Assertions.*;

import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SSDTest {
	/**
	 * Runs once before every test in the class; later calls such as getDefaultHits and the DAC
	 * lookups depend on these tables being loaded.
	 */
	@BeforeAll
	static void tables() {
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadHitTypeNames("data/sfbol/hittypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
	}

	/** A graphic SSD with two bridge boxes and one flag box. */
	static SSD bridgeShip() {
		SSD ssd = new SSD(new byte[0]);
		for (int i = 0; i < 3; i++) {
			SSD.Box b = ssd.createBox();
			// Builds lines such as "10,10,1, ,0", "20,10,1, ,0" and "30,10,2, ,0": three boxes in
			// a row at y 10, the first two of kind 1 and the third of kind 2.
			b.processLine((10 + i * 10) + ",10," + (i < 2 ? 1 : 2) + ", ,0");
			ssd.addBaseBox(b);
		}
		return ssd;
	}

	@Test
	void dacAllocatesAlongTheRowAndUndoRestores() {
		SSD ssd = bridgeShip();
		// Without a change buffer set here, the hits below would leave no log for restoreDamage to
		// replay.
		ssd.setChangeBuffer(new StringBuffer());
		DACAllocator dac = new DACAllocator("data/sfbol/ship_dac.table", ssd, "CA");
		List<DamageEvent> hits = new ArrayList<DamageEvent>();
		dac.addDamageListener(new DamageListener() {
			public void startDamage() {}
			public void hitAllocated(DamageEvent e) { hits.add(e); }
			public void endDamage() {}
		});
		dac.startDamage();
		assertTrue(dac.allocateHit(2));
		assertTrue(dac.allocateHit(2));
		dac.endDamage();
		// the bridge cell of roll 2 takes one hit, the second goes on to the flag cell
		assertEquals(1, hits.get(0).getBox().getKind());
		assertEquals(2, hits.get(1).getBox().getKind());
		// With true, only boxes that can still be hit are counted, so one bridge remains; when
		// none match, the result is null rather than an empty array.
		assertEquals(1, ssd.findBoxByKind(1, true).length);
		assertNull(ssd.findBoxByKind(2, true));

		// Replaying the log puts every hit box back: two bridges and the flag again.
		ssd.restoreDamage(ssd.getChangeBuffer().toString());
		assertEquals(2, ssd.findBoxByKind(1, true).length);
		assertEquals(1, ssd.findBoxByKind(2, true).length);
	}

	@Test
	void boxStatesCycleAndLogOnlyRealChanges() {
		SSD ssd = bridgeShip();
		SSD.Box b = ssd.getBox(0);
		ssd.setChangeBuffer(new StringBuffer());
		// Setting a box to the state it already has writes nothing to the log.
		b.changeState(SSD.SSDBox_Undamaged);
		assertEquals("", ssd.getChangeBuffer().toString());
		b.incrementState();
		assertEquals(SSD.SSDBox_Destroyed, b.getState());
		assertFalse(b.canBeDestroyed());
		b.incrementState();
		assertEquals(SSD.SSDBox_RepairedAs, b.getState());
		assertTrue(b.canBeDestroyed());
		b.incrementState();
		assertEquals(SSD.SSDBox_Undamaged, b.getState());
		// Each entry holds the box's location and its state before that change. The restore at 80
		// shows that 2 is Destroyed, since the first entry for 10,10 is the one applied.
		assertEquals("10,10,1|10,10,2|10,10,3|", ssd.getChangeBuffer().toString());
		// a bad segment is skipped, the first line for a location wins
		ssd.restoreDamage("x|10,10,2|10,10,3|");
		assertEquals(SSD.SSDBox_Destroyed, b.getState());
	}

	@Test
	void abbreviatedBoxCountsFollowSubBoxStates() {
		AbbrevSSD ssd = new AbbrevSSD(true);
		AbbrevSSD.Box b = ssd.addBox(0, 0, 40, 20, 3, "A/B/C", 1, 7, null, -1, null);
		// Index 1 is designation "B", so the live count drops from 3 to 2.
		b.markDestroyed(1);
		assertEquals(2, b.getNumOfBoxes());
		assertEquals(SSD.SSDBox_Destroyed, b.getState("B"));
		assertArrayEquals(SSD.getDefaultHits(7), b.getPossibleHits());
		// 14 must be among the default hits of type 7, because the box's possible hits equal that
		// list.
		assertTrue(b.isPossibleHit(14));
	}

	@Test
	void abbreviatedBoxIgnoresAStateChangeForADesignationItLacks() {
		AbbrevSSD ssd = new AbbrevSSD(true);
		AbbrevSSD.Box b = ssd.addBox(0, 0, 40, 20, 3, "A/B/C", 1, 7, null, -1, null);
		// The list has no "D", so nothing changes and the count stays at 3.
		b.changeState("D", SSD.SSDBox_Destroyed);
		assertEquals(3, b.getNumOfBoxes());
		b.changeState("B", SSD.SSDBox_Destroyed);
		assertEquals(SSD.SSDBox_Destroyed, b.getState("B"));
		assertEquals(2, b.getNumOfBoxes());
	}

	@Test
	void exportedStateImportsIntoAnotherCopy() throws Exception {
		SSD ssd = bridgeShip();
		ssd.getBox(1).markDestroyed();
		SSD copy = bridgeShip();
		// The exported string matches boxes by location, so the copy takes box 1's destroyed state
		// and box 0 stays undamaged.
		SSD.importString(copy, gub.Util.exportString(ssd));
		assertEquals(SSD.SSDBox_Destroyed, copy.getBox(1).getState());
		assertEquals(SSD.SSDBox_Undamaged, copy.getBox(0).getState());

		SSD other = new SSD(new byte[0]);
		SSD.Box b = other.createBox();
		b.processLine("99,99,1, ,0");
		other.addBaseBox(b);
		// The target has only a box at 99,99, which cannot take the exported state, so the import
		// fails with LoadFailedException.
		assertThrows(gub.exceptions.LoadFailedException.class, () -> SSD.importString(other, gub.Util.exportString(ssd)));
	}

	@Test
	void abbreviatedDefinitionSavesAndLoadsBack() throws Exception {
		ShipDefinition def = new ShipDefinition(true, ShipDefinition.NEW_SSD);
		AbbrevSSD ssd = (AbbrevSSD) def.getSSD();
		ssd.addBox(20, 40, 80, 20, 4, "1/2/3/4", 1, 4, new int[] { 14 }, 2, null);
		ssd.setTitle("Test Cruiser");
		ssd.addRefit("Plus");
		// Once refit 1 is selected, the next addBox goes into the "Plus" refit rather than the
		// base sheet; the check at 144 confirms it through kind 3.
		ssd.setSelectedRefit((short) 1);
		ssd.addBox(120, 40, 80, 20, 1, "A", 0, 3, null, -1, null);
		def.getEafDefinition().addWeaponLine("Phaser-1 #1-4");
		File dir = Files.createTempDirectory("def").toFile();
		def.saveDefinition("test.def", dir.getPath());

		// Passing false reads the file from the temporary directory given, not from the shipped
		// data.
		ShipDefinition back = new ShipDefinition("test.def", dir.getPath(), false);
		assertEquals(ShipDefinition.NEW_SSD, back.getSSDType());
		SSD.Box b = back.getSSD().getBox(0);
		assertEquals(4, b.getMaxNumOfBoxes());
		assertEquals("1/2/3/4", b.getDesignationList());
		assertEquals(1, b.getFiringArc());
		assertEquals(2, b.getSection());
		assertArrayEquals(new int[] { 14 }, b.getPossibleHits());
		assertEquals("Test Cruiser", back.getSSD().getTitle());
		assertEquals(3, back.getSSD().getRefit("Plus").getBoxes()[0].getKind());
		// The weapon line added before saving comes back as EAF line "Weapon1".
		assertTrue(back.getEaf().getLineNo("Weapon1") >= 0);
	}

	@Test
	void opaqueColoursSaveAndLoadBack() throws Exception {
		ShipDefinition def = new ShipDefinition(true, ShipDefinition.NEW_SSD);
		AbbrevSSD ssd = (AbbrevSSD) def.getSSD();
		ssd.addBox(20, 40, 80, 20, 1, "A", 0, 3, null, -1, null);
		ssd.setTitleColor(java.awt.Color.blue);
		ssd.setDamageColor(new java.awt.Color(200, 0, 0));
		File dir = Files.createTempDirectory("def").toFile();
		def.saveDefinition("colour.def", dir.getPath());

		ShipDefinition back = new ShipDefinition("colour.def", dir.getPath(), false);
		assertEquals(java.awt.Color.blue, back.getSSD().getTitleColor());
		assertEquals(new java.awt.Color(200, 0, 0), back.getSSD().getDamageColor());
	}

	@Test
	void textDefinitionSavesAndLoadsBack() throws Exception {
		ShipDefinition def = new ShipDefinition(true, ShipDefinition.TEXT_SSD);
		TextSSD ssd = (TextSSD) def.getSSD();
		ssd.addSummaryBox(26, "1", 0, 30, null, -1);
		// Although default hits are given here, the box reads back with no possible hits listed,
		// as the check at 176 shows.
		ssd.addSummaryBox(4, "1", 1, 1, SSD.getDefaultHits(4), 0);
		File dir = Files.createTempDirectory("def").toFile();
		def.saveDefinition("text.def", dir.getPath());

		ShipDefinition back = new ShipDefinition("text.def", dir.getPath(), false);
		assertTrue(back.getSSD() instanceof TextSSD);
		assertEquals(30, back.getSSD().findBoxByKind(26, true)[0].getNumOfBoxes());
		assertEquals(0, back.getSSD().findBoxByKind(4)[0].getSection());
		assertFalse(back.getSSD().findBoxByKind(4)[0].getPossibleHitsEnum().hasMoreElements());
	}

	@Test
	void shippedShipsLoad() {
		// There is one shipped ship for each SSD type: new, text and old.
		ShipDefinition ca = new ShipDefinition("ships/fed_ca.def", "data/sfbol", true);
		assertEquals(ShipDefinition.NEW_SSD, ca.getSSDType());
		assertEquals(6, ca.getSSD().findBoxByHit(29, false).length);
		ShipDefinition d7 = new ShipDefinition("ships/kli_d7.def", "data/sfbol", true);
		assertEquals(ShipDefinition.TEXT_SSD, d7.getSSDType());
		assertNotNull(d7.getSSD().findBoxByDesignation(27, "B"));
		ShipDefinition ff = new ShipDefinition("ships/fed_ff.def", "data/sfbol", true);
		assertEquals(ShipDefinition.OLD_SSD, ff.getSSDType());
		assertEquals(6, ff.getSSD().findBoxByHit(29, true).length);
	}
}
