/*
 * Opens an SFB game offline on the event thread and finds the TOGGLE_POPUP_IMP_CHART check box in
 * the board popup. The test clicks it twice, each time reading which window now holds the impulse
 * chart. After the first click the chart must sit in a showing NamedTabFrame named ImpulseChart.
 * After the second it must be back in the game frame, and the floating window must be disposed.
 */
package gub.board;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.onEdt;

import gub.GUB;
import gub.GameFrame;
import gub.TestClient;
import gub.plugins.game.sfb.SFBGamePanel;

import java.awt.Window;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pd.pfranz.ui.MenuUtil;

/** Pop Up Impulse Chart in the sfb board popup floats the chart out of the main tabs into its named window and docks it back. */
public class NamedTabFrameTest {

	@Test
	void popUpImpulseChartFloatsIntoNamedWindowAndDocksBack() throws Exception {
		GameFrame frame = onEdt(() -> {
			TestClient.startOffline();
			return GUB.getGUB().getUI().startGame(GUB.getGamePluginDefUsingId("SFB").createPlugin(), "PopUpTest", true);
		});
		SFBGamePanel panel = (SFBGamePanel) frame.getGamePanel();
		JCheckBoxMenuItem popUp = (JCheckBoxMenuItem) MenuUtil.findActionItem(panel.getGameBoard().getPopupMenu(), "TOGGLE_POPUP_IMP_CHART");
		// The click and the ancestor lookup share one event-thread call, so the window read is the
		// one that results directly from the toggle.
		Window floating = onEdt(() -> { popUp.doClick(); return SwingUtilities.getWindowAncestor(panel.getImpulseChart()); });
		assertEquals("ImpulseChart", ((NamedTabFrame) floating).getWindowName());
		assertTrue(floating.isShowing());
		Window docked = onEdt(() -> { popUp.doClick(); return SwingUtilities.getWindowAncestor(panel.getImpulseChart()); });
		assertSame(frame, docked);
		// isDisplayable turns false once a window is disposed, while the floating reference from
		// the first click is still held.
		assertFalse(floating.isDisplayable(), "the window is disposed");
	}
}
