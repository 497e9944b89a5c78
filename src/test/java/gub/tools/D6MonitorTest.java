/*
 * Resets the die-roll counts, rolls eight six-sided dice through the internal roller and checks
 * that the monitor's internal table shows "count (mean)" at row 6, column 1. After another reset
 * the same cell reads "0 (NaN)", because 0/0.0 is NaN, which shows the table reads the live
 * counts.
 */
package gub.tools;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.Util;

import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The dice monitor counts internal rolls per face and shows their mean in the totals row. */
public class D6MonitorTest {

	@Test
	void totalsRowShowsCountAndMeanOfInternalRolls() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		Util.loadDieRolls();
		GUB.setDieRoller(0);
		Util.resetDieRolls();
		int[] rolls = Util.rollDice(8, 6);
		int sum = 0;
		for (int r : rolls)
			sum += r;
		D6Monitor monitor = new D6Monitor();
		try {
			// The table is the view of the viewport of the scroll pane that is the second child of
			// the content pane's first panel.
			JTable internal = (JTable) ((javax.swing.JViewport) ((javax.swing.JScrollPane) ((javax.swing.JPanel) monitor.getContentPane().getComponent(0)).getComponent(1)).getComponent(0)).getView();
			// For example, rolls summing to 28 give "8 (3.5)".
			assertEquals("8 (" + (sum / 8.0) + ")", internal.getValueAt(6, 1));
			Util.resetDieRolls();
			assertEquals("0 (NaN)", internal.getValueAt(6, 1));
		} finally {
			monitor.dispose();
		}
	}
}
