/*
 * Drives the calculator side panel through append and doOp and reads its display text. It also
 * starts the whole client offline, opens a plugin by class name through the plugin launcher, and
 * adds a piece to the board. The all helper finds the launcher, the piece list and the piece
 * selector by type. Swing work runs inside onEdt calls, while a daemon thread answers piece
 * prompts from outside the event thread.
 */
package gub.plugins;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.GUB;
import gub.GameBoardController;
import gub.GameFrame;
import gub.TestClient;
import gub.board.GameBoardPopupMenu;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.GamePlugin;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The calculator side panel chains operations; the Active Pieces List names the pieces added to the board. */
public class SidePanelsTest {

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
		// The addition gives 42, and 42 times 2 gives 84.
		assertEquals(84.0, Double.parseDouble(c.txtDisp.getText()));
	}

	/** A zero, a sign change and a square root are operands like typed digits: 5 * 0 + 1 = is 1, 5 +/- 3 is -53, 2 + 9 Sqrt * 2 = is 10. */
	@Test
	void calculatorTakesZeroSignChangeAndRootAsOperands() {
		Calculator c = new Calculator();
		c.append(5);
		c.doOp(c.OP_MUL);
		c.append(0);
		c.doOp(c.OP_ADD);
		c.append(1);
		c.doOp(c.OP_EQ);
		assertEquals(1.0, Double.parseDouble(c.txtDisp.getText()));

		c.doOp(c.OP_AC);
		c.append(5);
		c.doOp(c.OP_NEG);
		c.append(3);
		assertEquals(-53.0, Double.parseDouble(c.txtDisp.getText()));

		c.doOp(c.OP_AC);
		c.append(2);
		c.doOp(c.OP_ADD);
		c.append(9);
		c.doOp(c.OP_SQRT);
		c.doOp(c.OP_MUL);
		c.append(2);
		c.doOp(c.OP_EQ);
		assertEquals(10.0, Double.parseDouble(c.txtDisp.getText()));
	}

	/** The components of the type inside c, or inside every showing window when c is null. */
	static <T> List<T> all(java.awt.Container c, Class<T> type) {
		List<T> l = new ArrayList<>();
		for (java.awt.Component k : c == null ? Window.getWindows() : c.getComponents()) {
			// Only top-level windows are filtered by isShowing; components inside them are taken
			// whether visible or not.
			if (c == null && !k.isShowing()) continue;
			// A matching component is added without searching inside it, so matches nested within
			// a match are not collected.
			if (type.isInstance(k)) l.add(type.cast(k));
			else if (k instanceof java.awt.Container) l.addAll(all((java.awt.Container) k, type));
		}
		return l;
	}

	/** Tools > Side Panels... opens the Active Pieces List by class name; a ship added with Add Piece Here is listed by name and id. */
	@Test
	void activePiecesListNamesAnAddedPiece() throws Exception {
		GameFrame frame = onEdt(() -> {
			TestClient.startOffline();
			return GUB.getGUB().getUI().startGame(GUB.getGamePluginDefUsingId("FC").createPlugin(), "SidePanelsTest", true);
		});
		GameBoardController gc = (GameBoardController) frame.getGamePanel().getGameController();
		ActivePiecesList list = onEdt(() -> {
			GUB.getGUB().getUI().setCurrentFrame((java.awt.Component) frame);
			GUB.getGUB().getUI().getGUBMenuBar().actionPerformed(new ActionEvent(new JMenuItem(), 0, "ACTION_PLUGIN_LAUNCHER"));
			PluginLauncher launcher = all(null, PluginLauncher.class).get(0);
			launcher.jtfTitle.setText("Pieces");
			launcher.jtfClassName.setText("gub.plugins.ActivePiecesList");
			// postActionEvent fires the field's action listeners as pressing Enter would, so the
			// class typed above is launched here.
			launcher.jtfClassName.postActionEvent();
			gc.getGameBoard().setCurrentMode(GamePlugin.PLUGIN_PLAYER_MODE);
			return all(null, ActivePiecesList.class).get(0);
		});
		// The add step below runs on the event thread and may wait on a piece prompt dialog. This
		// thread clicks OK on each such dialog every 100 ms until the controller holds a piece.
		Thread ok = new Thread(() -> {
			while (gc.getGamePieces(true).isEmpty()) {
				for (GamePiecePromptDlg d : all(null, GamePiecePromptDlg.class))
					SwingUtilities.invokeLater(() -> d.actionPerformed(new ActionEvent(d, 0, "OK")));
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		// Daemon, so a loop that never sees a piece does not keep the JVM running.
		ok.setDaemon(true);
		ok.start();
		onEdt(() -> {
			gc.getGameBoard().getPopupMenu().actionPerformed(new ActionEvent(new JMenuItem(), 0, GameBoardPopupMenu.ACTION_ADD_PIECE_HERE));
			Window dlg = (Window) gc.getGamePlugin().getSelectorDlg();
			JList<?> ships = all(dlg, JList.class).get(0);
			for (int i = 0; i < ships.getModel().getSize(); i++)
				if (String.valueOf(ships.getModel().getElementAt(i)).startsWith("Federation CA")) ships.setSelectedIndex(i);
			for (javax.swing.JButton b : all(dlg, javax.swing.JButton.class)) if ("Add".equals(b.getText())) b.doClick();
			dlg.setVisible(false);
			return null;
		});
		GamePiece ca = (GamePiece) gc.getGamePieces(true).get(0);
		assertTrue(ca.getPieceName().startsWith("Federation CA"));
		// The entry is the piece name followed by its id in parentheses; a piece with id 3 shows
		// as its name plus " (id 3)".
		assertEquals(ca.getPieceName() + " (id " + ca.getID() + ")", list.dlmList.get(0));
	}
}
