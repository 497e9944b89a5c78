package gub.board;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

/** A panel floated out of the main tabs into a named window and docked back, as the game panels do. */
public class NamedTabFrameTest {

	@Test
	void panelFloatsIntoNamedWindowAndDocksBack() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Board", new JLabel("board"));
			JPanel panel = new JPanel();
			TabWindow tab = new WindowTab(tabs, "Units", panel);
			assertEquals(1, tabs.indexOfComponent(panel.getParent()));

			NamedTabFrame frame = new NamedTabFrame("Units - room", tab.getComponent(), "UnitsPanel");
			tab.remove();
			frame.makeVisible();
			assertEquals(1, tabs.getTabCount(), "the tab leaves when its panel floats");
			assertSame(frame.getContentPane(), panel.getParent());
			assertEquals("UnitsPanel", frame.getWindowName());
			assertTrue(frame.isShowing());

			TabWindow back = new WindowTab(tabs, "Units", frame.getComponent());
			frame.remove();
			assertFalse(frame.isDisplayable(), "the window is disposed");
			assertSame(tabs, panel.getParent().getParent(), "the panel is docked again");
			back.makeInvisible();
			assertEquals(1, tabs.getTabCount());
			back.bringToFront();
			assertSame(panel.getParent(), tabs.getSelectedComponent());
		});
	}
}
