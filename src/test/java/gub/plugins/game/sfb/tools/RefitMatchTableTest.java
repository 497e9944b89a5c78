/*
 * Checks that the variant column of RefitMatchTable is edited with a combo box listing the delete
 * marker first and then the variant refits. It also checks that choosing an item ends the edit and
 * stores the choice in that row's match.
 */
package gub.plugins.game.sfb.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The variant column is edited with a list of the delete marker and the variant refits. */
public class RefitMatchTableTest {

	@Test
	void variantColumnOffersDeleteThenVariantsAndStoresTheChoice() throws Exception {
		// Swing components are built and edited on the event thread, and invokeAndWait makes the
		// test wait until they are done.
		SwingUtilities.invokeAndWait(() -> {
			RefitMatchTable table = new RefitMatchTable(Arrays.asList("Y175", "Y180"), Arrays.asList("Y181", "Y185"));
			assertTrue(table.editCellAt(1, RefitMatchTableModel.VARIANT_REFIT_COL));
			JComboBox combo = (JComboBox) table.getEditorComponent();
			// Three items: the delete marker and the two variant refits.
			assertEquals(3, combo.getItemCount());
			assertEquals(RefitMatchTableModel.DELETE_REFIT, combo.getItemAt(0));
			combo.setSelectedItem("Y185");
			assertFalse(table.isEditing(), "picking a choice ends the edit");
			assertEquals("Y185", table.getRefitMatches().get(1).getVariantRefit());
			// Row 0 was never edited, so it keeps the delete marker.
			assertEquals(RefitMatchTableModel.DELETE_REFIT, table.getRefitMatches().get(0).getVariantRefit());
		});
	}
}
