/*
 * Loads each menu XML file through Util.loadMenuBar, loadMenu or loadPopupMenu, with one listener
 * that records action commands. Items are then found by name with MenuUtil.findActionItem, and
 * their Swing type is checked: a JMenu for a submenu, a JCheckBoxMenuItem for a toggle. Some
 * checks also click an item and compare the recorded command, which proves the item is wired to
 * the listener given at load time. The parameterized tests run the same checks over several files,
 * and the popup test takes its extra expected names from CSV columns.
 */
package gub;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import pd.pfranz.ui.MenuUtil;

/** Each menu file, loaded the way Util loads it, holds what its listener's code looks up by name. */
class MenuFilesTest {

	/**
	 * JUnit makes a new instance for each test and each parameter by default, so this list starts
	 * empty every time.
	 */
	final List<String> fired = new ArrayList<>();
	/**
	 * doClick fires listeners synchronously, so right after a click the last entry is the clicked
	 * item's action command.
	 */
	final ActionListener listener = e -> fired.add(e.getActionCommand());

	@ParameterizedTest
	@ValueSource(strings = { "menu/menu.xml", "menu/global_menu.xml" })
	void mainMenuBarHasTheMenusGUBMenuBarNeeds(String file) {
		JMenuBar bar = new JMenuBar();
		Util.loadMenuBar(file, bar, listener);
		for (String top : new String[] { "Game", "Tools", "Help", "Windows" })
			assertTrue(MenuUtil.findActionItem(bar, top) instanceof JMenu, top);
		// Only the global variant of the menu bar must also have Options.
		if (file.contains("global"))
			assertTrue(MenuUtil.findActionItem(bar, "Options") instanceof JMenu);
		JMenu game = (JMenu) MenuUtil.findActionItem(bar, "Game");
		JMenu help = (JMenu) MenuUtil.findActionItem(bar, "Help");
		assertNotNull(MenuUtil.findActionItem(game, "ACTION_EXIT_APP"));
		// New game is searched on the whole bar, so it may sit in any menu; the exit and help
		// items must be inside their own menus.
		assertNotNull(MenuUtil.findActionItem(bar, "ACTION_NEW_GAME"));
		assertNotNull(MenuUtil.findActionItem(help, "ACTION_ABOUT"));
		assertNotNull(MenuUtil.findActionItem(help, "ACTION_CHECK_FOR_UPDATE"));
	}

	@Test
	void gameFrameMenuHoldsWhatSetStateDemoUsesUnchecked() {
		JMenu m = Util.loadMenu("menu/file.xml", listener);
		for (String key : new String[] { "ACTION_END_GAME", "Record", "ACTION_SAVE_FILE", "ACTION_LOAD_FILE", "ACTION_RESTORE_FILE" })
			assertNotNull(MenuUtil.findActionItem(m, key), key);
		assertTrue(MenuUtil.findActionItem(m, "Map Overlay") instanceof JMenu);
		assertTrue(MenuUtil.findActionItem(m, "My Online Games") instanceof JMenu);
		// GameJFrame removes "Json" from the menu itself, so it must be a direct item
		assertTrue(m.getPopupMenu().getComponentIndex(MenuUtil.findActionItem(m, "Json")) >= 0);
		MenuUtil.findActionItem(m, "ACTION_SAVE_FILE").doClick();
		// List equality shows exactly one command fired, and that it is the item's own key.
		assertEquals(List.of("ACTION_SAVE_FILE"), fired);
	}

	@ParameterizedTest
	@ValueSource(strings = { "menu/board_options.xml", "menu/global_board_options.xml" })
	void boardOptionsAreCheckBoxesTheHandlerCasts(String file) {
		JMenu m = Util.loadMenu(file, listener);
		for (String key : new String[] { "ACTION_SHOW_OFFBOARD", "ACTION_SHOW_ACTION_BAR", "ACTION_SHOW_TOOL_BAR", "ACTION_SHOW_CHAT_AREA",
				"ACTION_TOGGLE_DOCK_LOCATION", "ACTION_TOGGLE_SPLIT", "ACTION_TOGGLE_OPEN_GC", "ACTION_TOGGLE_ALWAYS_ON_TOP_GC", "ACTION_TOGGLE_SHOW_DOT" })
			assertTrue(MenuUtil.findActionItem(m, key) instanceof JCheckBoxMenuItem, key);
		// Save-as-default only has to exist; its type is not checked.
		assertNotNull(MenuUtil.findActionItem(m, "ACTION_BOARD_SAVE_AS_DEFAULT"));
	}

	/** file; submenus; check boxes; plain items (the toolbar mirrors some of these) */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
		"menu/board_popup.xml;;;",
		"data/sfbol/menu/sfb_board_popup.xml;ACTION_ARROW_COLOR_POPUP;TOGGLE_POPUP_IMP_CHART TOGGLE_POPUP_SSD TOGGLE_POPUP_EAF TOGGLE_POPUP_EXPENDABLE TOGGLE_POPUP_SQUADRONS TOGGLE_POPUP_SYSTEM_STATUS ACTION_SUPPRESS_WAITING ACTION_SUPPRESS_MOVEMENT_ECHO;ACTION_WEAPON_CHART_POPUP ACTION_START_TURN",
		"data/fc/menu/fc_board_popup.xml;;TOGGLE_POPUP_UNITS TOGGLE_POPUP_ACTION;ACTION_WEAPON_CHART_POPUP",
		"data/fne/menus/fne_board_popup.xml;;TOGGLE_SHOW_BASES TOGGLE_SHOW_PLANETS TOGGLE_SHOW_HEX_OWNERSHIP TOGGLE_SHOW_QUERY;",
		"data/sfb_campaign/menu/campaign_board_popup.xml;;;ACTION_MODIFIERS ACTION_VISIBILITY ACTION_RULES ACTION_CHANGE_GAME_MASTER" })
	void boardPopupHoldsWhatItsMenuClassLooksUp(String file, String menus, String checks, String items) {
		JPopupMenu p = new JPopupMenu();
		Util.loadPopupMenu(file, p, listener);
		// Submenu names are comma-separated because some, such as "Board Settings", contain
		// spaces.
		String base = "Floating Windows,Board Settings,Charts/Tables,Utilities,MENU_TERRAIN_FUNCTIONS,ACTION_BOARD_COLOR_POPUP,ACTION_LINE_COLOR_POPUP,ACTION_TEXT_COLOR_POPUP";
		// JUnit passes an empty CSV cell as null, which adds nothing; for the sfb row the list
		// becomes the base plus ",ACTION_ARROW_COLOR_POPUP".
		for (String key : (base + (menus == null ? "" : "," + menus)).split(","))
			assertTrue(MenuUtil.findActionItem(p, key) instanceof JMenu, key);
		// With a null cell the string ends in a space, and String.split drops the trailing empty
		// string, so no empty key is looked up.
		for (String key : ("ACTION_SHOW_LABELS TOGGLE_PIECE_TRAILS TOGGLE_BOARD_FLOATING TOGGLE_HIDE_AUX_WINDOWS " + (checks == null ? "" : checks)).split(" "))
			assertTrue(MenuUtil.findActionItem(p, key) instanceof JCheckBoxMenuItem, key);
		for (String key : ("ACTION_CHANGE_BOARD_SIZE ACTION_ZOOM_IN ACTION_ZOOM_OUT ACTION_LIST_OF_PIECES ACTION_SYNC_BOARD ACTION_VERSION_CHECK " + (items == null ? "" : items)).split(" ")) {
			JMenuItem item = MenuUtil.findActionItem(p, key);
			assertNotNull(item, key);
			// The loop passes only if each item's action command equals the name it was found by.
			item.doClick();
			assertEquals(key, fired.get(fired.size() - 1));
		}
	}
}
