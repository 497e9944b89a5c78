package gub.plugins;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameUI;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Side panels are plugged into a game by class name, in a tab named by the request; the calculator chains operations. */
public class SidePanelsTest {

	@Test
	void panelsArePluggedInByClassName() throws Exception {
		List<GUBPlugin> shown = new ArrayList<>();
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		// a controller without a board: plugging in panels needs none
		GameBoardController gc = new GameBoardController(null, GUB.getGUB().getProperties(), null) {
			public gub.board.GameBoard createGameBoard() { return null; }
		};
		gc.setGameUI(new GameUI() {
			public void plugin(GUBPlugin p) { shown.add(p); }
			public void unplug(GUBPlugin p) { shown.remove(p); }
		});
		// the launcher panel asks the game to plug in the others
		PluginLauncher launcher = new PluginLauncher(null);
		gc.plugin(launcher);
		String[] names = { "gub.plugins.DieRoller", "gub.plugins.Calculator", "gub.plugins.ActivePiecesList", "gub.plugins.TestPlugin" };
		for (String name : names)
			launcher.requestForm("Tab " + name, name);
		assertEquals(names.length + 1, shown.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], shown.get(i + 1).getClass().getName());
			assertEquals("Tab " + names[i], shown.get(i + 1).getTabName());
		}
	}

	@Test
	void calculatorChainsOperations() {
		Calculator c = new Calculator();
		c.append(1);
		c.append(2);
		c.doOp(c.OP_ADD);
		c.append(3);
		c.append(0);
		c.doOp(c.OP_MUL);   // 12 + 30 is worked out first
		c.append(2);
		c.doOp(c.OP_EQ);
		assertEquals(84.0, Double.parseDouble(c.txtDisp.getText()));
	}
}
