/*
 * Exercises the Eaf form engine on a form given as text or read from files. Set macros and
 * included files place rows, calculated lines sum ranges and read the previous turn, and the table
 * model locks cells by line type once the turn is submitted.
 */
package gub.plugins.game.sfb;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EafTest {
	/**
	 * The !set line continues past the backslash, so $weapons$ puts Weapon1 and Weapon2 between
	 * Warp and Movement. TPU sums those three rows, so with 2, 2 and 4 it is 8, Left is 10 − 8 =
	 * 2, and in the next turn Carry is 2 + 5 = 7.
	 */
	static final String FORM = "EAF=!set weapons=Weapon1,Phaser A,E\\\nEAF=Weapon2,Photon A,E\n"
		+ "EAF=Warp,Warp,E\nEAF=$weapons$\nEAF=Movement,Movement,E\nEAF=Plot,Plot,L\nEAF=RPU,Reserve Used,M\n"
		+ "EAF=TPU,Used,C,sum(Weapon1:Movement)\nEAF=Left,Left,C,Warp-TPU\nEAF=Carry,Carry,C,prev_Left+Warp\n";

	static Eaf eaf() {
		Eaf eaf = new Eaf();
		eaf.setEngine(FORM.getBytes());
		return eaf;
	}

	@Test
	void formulasSumRangesAndReadThePreviousTurn() {
		Eaf eaf = eaf();
		// With offset 3 the first turn started is turn 3, so turn 2 holds no values.
		eaf.setTurnOffset(3);
		eaf.startTurn();
		eaf.setValue("Warp", "10");
		eaf.setValue("Weapon1", "2");
		eaf.setValue("Weapon2", "2");
		eaf.setValue("Movement", "4");
		assertEquals(8.0, Double.parseDouble(eaf.getValue("TPU")));
		assertEquals(2.0, Double.parseDouble(eaf.getValue("Left")));
		eaf.startTurn();
		eaf.setValue("Warp", "5");
		assertEquals(4, eaf.getCurrentTurn());
		assertEquals(1, eaf.getTurnIndex());
		assertEquals(7.0, Double.parseDouble(eaf.getValue("Carry")));
		assertEquals("10", eaf.getValue("Warp", 3));
		assertNull(eaf.getValue("Warp", 2));
		assertEquals(-1, eaf.getLineNo("Nothing"));
	}

	@Test
	void includedRowsFollowTheRowsBeforeThem(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception {
		java.nio.file.Files.writeString(new java.io.File(dir, "weapons.eaf").toPath(), "EAF=Weapon1,Phaser A,E\nEAF=Weapon2,Photon A,E\n");
		java.nio.file.Files.writeString(new java.io.File(dir, "ship.eaf").toPath(),
			"EAF=Warp,Warp,E\nEAF=!include_file weapons.eaf\nEAF=TPU,Used,C,sum(Weapon1:Weapon2)\n");
		Eaf eaf = new Eaf();
		eaf.setEngine("ship.eaf", dir.getPath(), false);
		eaf.startTurn();
		eaf.setValue("Warp", "10");
		eaf.setValue("Weapon1", "2");
		eaf.setValue("Weapon2", "3");
		assertEquals(1, eaf.getLineNo("Weapon1"));
		assertEquals(5.0, Double.parseDouble(eaf.getValue("TPU")));
	}

	@Test
	void submittedFormLocksAllButTurnLines() {
		Eaf eaf = eaf();
		EafTableModel model = new EafTableModel(eaf);
		model.startTurn();
		int warp = eaf.getLineNo("Warp"), plot = eaf.getLineNo("Plot"), rpu = eaf.getLineNo("RPU");
		model.setValueAt("12", warp, 1);
		model.setValueAt("4", plot, 1);
		assertTrue(model.isCellEditable(warp, 1));
		assertFalse(model.isCellEditable(eaf.getLineNo("TPU"), 1));
		// During the turn, of the lines tried only the M line stays editable; the next startTurn
		// clears that state and opens the next column.
		model.setDuringTurn(true);
		assertFalse(model.isCellEditable(warp, 1));
		assertFalse(model.isCellEditable(plot, 1));
		assertTrue(model.isCellEditable(rpu, 1));
		assertEquals("12", model.getValueAt(warp, 1));
		model.startTurn();
		assertFalse(eaf.getDuringTurn());
		assertTrue(model.isCellEditable(plot, 2));
	}
}
