package gub.plugins.game.sfb.tools;

import static org.junit.jupiter.api.Assertions.*;

import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class SSDDefinitionToolTest {
	/** Boxes and a refit placed over the sheet from Load Image, written by Save Ship and read back. */
	@Test
	void definesGraphicShipWithRefitAndSavesIt() throws Exception {
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
		File dir = Files.createTempDirectory("tool").toFile();
		File sheet = new File(getClass().getResource("/data/sfbol/ships/fed_ff.gif").toURI());
		SwingUtilities.invokeAndWait(() -> {
			SSDDefinitionTool tool = new SSDDefinitionTool(false);
			fileCommand(tool, "Load Image...", sheet);
			tool.addBoxes(10, 10, 3, 2, 2, 4, "1", 1, 4, null, -1);
			tool.addRefit("Plus");
			tool.setSelectedRefit(1);
			tool.addBoxes(100, 10, 1, 1, 0, 0, "A", 0, 3, null, -1);
			fileCommand(tool, "Save Ship...", new File(dir, "ff.def"));
			tool.dispose();
		});

		ShipDefinition def = new ShipDefinition("ff.def", dir.getPath(), false);
		SSD ssd = def.getSSD();
		assertEquals(6, ssd.getBoxCount());
		assertEquals("6", ssd.findBoxByExactLocation(34, 24).getDesignation());
		assertEquals(1, ssd.getRefit("Plus").getBoxes().length);
		assertNotNull(def.getEncodedImage());
		assertEquals(200, ssd.getImageSizeX());
	}

	/** Grid settings without the offset fields: grid X and Y typed in are valid on their own. */
	@Test
	void gridSizesAloneAreValid() {
		GridSettingsPanel panel = new GridSettingsPanel(false);
		panel.setGridX(12);
		panel.setGridY(14);
		assertTrue(panel.isValidated());
	}

	/** Picks an item of the tool's File menu and answers the file chooser it opens with the file. */
	static void fileCommand(SSDDefinitionTool tool, String text, File file) {
		Timer t = new Timer(100, null);
		t.addActionListener(e -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
					t.stop();
					JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					fc.setSelectedFile(file);
					fc.approveSelection();
				}
		});
		t.start();
		JMenu menu = tool.getJMenuBar().getMenu(0);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (text.equals(menu.getItem(i).getText())) menu.getItem(i).doClick();
	}
}
