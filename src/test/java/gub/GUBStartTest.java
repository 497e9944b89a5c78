/*
 * Starts the whole program through GUB.main with the debug argument in a temporary working folder,
 * then drives the main window the way a user would, in the fixed order set by @Order. All tests
 * share one GUBUI and its state: the start-up login is cancelled, Options flips the time-stamp
 * setting, an offline login opens a game, and Exit runs last. Dialogs are found and pressed
 * through TestClient's waitFor, find and click helpers. When an action blocks the event thread on
 * a question, the question is answered from another thread. Exit is caught by a SecurityManager
 * that turns the exit into a SecurityException, so the test JVM keeps running.
 */
package gub;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.*;

import gub.net.server.pbem.PBEMServer;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLauncher;
import gub.plugins.game.LoginDialog;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's start (GUB.main with the argument debug, in a scratch working folder) and the
 * jobs a new user runs from the main window: Options, Help > About, the Tools menu, Exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GUBStartTest {
	/**
	 * The scratch folder set as curDir; exitSavesUserInfo reads userinfo.properties back from it.
	 */
	static File dir;
	static GUBUI ui;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("gubstart").toFile();
		System.setProperty("curDir", dir.getPath());
		// main runs on the event thread and is waited for, so the window exists before getUI is
		// read.
		SwingUtilities.invokeAndWait(() -> GUB.main(new String[] { "debug" }));
		ui = GUB.getGUB().getUI();
		// gub.ini names no user, so the launcher asks for a login at once: cancel it.
		click(waitFor(LoginDialog.class), "Cancel");
	}

	@AfterAll
	static void restore() {
		// Removes the SecurityManager that exitSavesUserInfo installs, so later exits are no
		// longer turned into exceptions.
		System.setSecurityManager(null);
	}

	@Test
	@Order(1)
	void startShowsMainWindowWithMenusLauncherAndPlugins() throws Exception {
		assertTrue(ui.isShowing());
		JMenuBar bar = ui.getJMenuBar();
		TreeSet<String> menus = new TreeSet<>();
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus.add(bar.getMenu(i).getText());
		assertTrue(menus.containsAll(Arrays.asList("Game", "Tools", "Help", "Windows")), menus.toString());
		GamePluginLauncher launcher = ui.getLauncher();
		assertTrue(launcher.isShowing());
		assertNotNull(find(launcher, "Login"));
		// The debug start reads the games file named by gub.ini.
		TreeSet<String> ids = new TreeSet<>();
		for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray())
			ids.add(def.getId());
		assertEquals(new TreeSet<>(Arrays.asList("SFB", "SFBTourn", "SFBCadet", "FC", "StarmadaNova",
				"StarFleetMarines", "SFBCampaign", "FNE")), ids);
		assertEquals("data/fc", GUB.getGamePluginDefUsingId("FC").getRelativeDir());
	}

	@Test
	@Order(2)
	void toolsMenuListsTheToolsOfGubIni() {
		JMenu tools = (JMenu) find(ui.getJMenuBar(), "Tools");
		TreeSet<String> names = new TreeSet<>();
		for (int i = 0; i < tools.getItemCount(); i++)
			if (tools.getItem(i) != null)
				names.add(tools.getItem(i).getText());
		assertTrue(names.containsAll(Arrays.asList("Counter Cutter", "D6 Monitor", "Map Overlay Tool")), names.toString());
	}

	@Test
	@Order(3)
	void optionsOpensAndSaves() throws Exception {
		boolean shown = ui.isTimestampShown();
		// preferencesApp is queued and not waited for, which leaves this thread free to find and
		// answer the dialog while it is open.
		SwingUtilities.invokeLater(() -> ui.preferencesApp());
		JDialog dlg = waitFor(OptionsDlg.class);
		SwingUtilities.invokeAndWait(() -> ((JCheckBox) find(dlg, "Show time stamps")).doClick());
		click(dlg, "OK");
		assertEquals(!shown, ui.isTimestampShown());
		// The new value is also read back from the user info, with the old value as the default,
		// so it must have been stored.
		assertEquals(!shown, GUB.getUserInfoPropBoolean("showTimestamp", shown));
		assertFalse(dlg.isShowing());
	}

	@Test
	@Order(4)
	void proxySettingsSaveAndApplyTheChosenProxy() {
		OptionsDlg.ProxySettings proxy = new OptionsDlg.ProxySettings();
		proxy.loadSettings();
		// A fresh profile starts with no proxy selected.
		assertTrue(proxy.none.isSelected());
		proxy.http.setSelected(true);
		proxy.server.setText("proxy.local");
		proxy.port.setText("3128");
		proxy.saveSettings();
		// The HTTP choice is stored as proxy setting 2 and applied to the http.proxyHost system
		// property. Choosing none then clears the host and sets proxySet to false.
		assertEquals(2, GUB.getProxySetting());
		assertEquals("proxy.local", System.getProperty("http.proxyHost"));
		proxy.none.setSelected(true);
		proxy.saveSettings();
		assertNull(System.getProperty("http.proxyHost"));
		assertEquals("false", System.getProperty("proxySet"));
	}

	@Test
	@Order(5)
	void helpAboutOpens() throws Exception {
		JMenu help = (JMenu) find(ui.getJMenuBar(), "Help");
		// The About item is found by its action command and not by its label.
		AbstractButton about = (AbstractButton) find(help.getPopupMenu(), GUBUI.ACTION_ABOUT);
		SwingUtilities.invokeAndWait(about::doClick);
		Window w = waitFor(AboutDlg.class);
		assertTrue(w.isShowing());
		SwingUtilities.invokeAndWait(w::dispose);
	}

	@Test
	@Order(6)
	void closingTheLoginWindowLogsNobodyIn() throws Exception {
		SwingUtilities.invokeLater(ui.getLauncher()::showLogin);
		LoginDialog login = waitFor(LoginDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : all(login))
				if (c instanceof JComboBox)
					((JComboBox) c).setSelectedItem("Offline");
		});
		SwingUtilities.invokeLater(() -> login.dispatchEvent(new WindowEvent(login, WindowEvent.WINDOW_CLOSING)));
		// Waits at most 100 times 50 ms, five seconds, for the dialog to go away. The empty
		// invokeAndWait then lets the event thread finish the work it already has queued.
		for (int i = 0; i < 100 && login.isShowing(); i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(login.isShowing());
		assertFalse(ui.getLauncher().isLoggedIn());
		assertFalse(GUB.getGUB().isWorkOffline());
	}

	@Test
	@Order(7)
	void offlineLoginThenNewGameOpensAGame() throws Exception {
		SwingUtilities.invokeLater(ui.getLauncher()::showLogin);
		LoginDialog login = waitFor(LoginDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Text fields get user, password and player name in the order the component tree lists
			// them; any further fields are left untouched.
			String[] values = { "tester", "secret", "Test Player" };
			int i = 0;
			for (Component c : all(login))
				if (c instanceof JTextField && i < values.length)
					((JTextField) c).setText(values[i++]);
				else if (c instanceof JComboBox)
					((JComboBox) c).setSelectedItem("Offline");
		});
		click(login, "Login");
		SwingUtilities.invokeAndWait(() -> {}); // the launcher finishes its login after the dialog closes
		assertTrue(GUB.getGUB().isWorkOffline());
		assertTrue(GUB.getGUB().getServer() instanceof PBEMServer);
		// One Runnable answers a single dialog with OK. A new Thread wraps it for each plugin
		// tried, because a Thread can be started only once.
		Thread ok = new Thread(() -> {
			try {
				click(waitFor(JDialog.class), "OK");
			} catch (Throwable e) {
			}
		});
		// Plugins are tried in order until one leaves a current game frame. A plugin that throws
		// is printed and skipped instead of failing the test.
		for (GamePluginDefinition def : GUB.getGamePluginDefinitionArray()) {
			if (ui.getCurrentGameFrame() != null)
				break;
			new Thread(ok).start();
			SwingUtilities.invokeAndWait(() -> {
				try {
					ui.getLauncher().createGameRoom(ui, def);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			});
		}
		GameFrame game = ui.getCurrentGameFrame();
		assertNotNull(game);
		assertNotNull(GUB.getGUB().getServer().findRoom(game.getGamePanel().getChannelName()));
		// Offline asks no account, so its games play as a demo account.
		assertTrue(game.getGamePanel().getGameController().getGamePlugin().isDemoMode());
	}

	@Test
	@Order(8)
	void exitSavesUserInfo() throws Exception {
		// Permits every permission but turns exit into a SecurityException, so exitApp returns by
		// throwing and the JVM running the tests is not ended.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// Answers the exit question with Yes from another thread, because exitApp runs on the
		// event thread through invokeAndWait.
		Thread yes = new Thread(() -> {
			try {
				click(waitFor(JDialog.class), "Yes");
			} catch (Throwable e) {
			}
		});
		yes.start();
		SwingUtilities.invokeAndWait(() -> assertThrows(SecurityException.class, ui::exitApp));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "userinfo.properties"))) {
			saved.load(in);
		}
		// The saved width must equal the window's current width, which shows that the user info
		// was written on the way out.
		assertEquals(String.valueOf(ui.getBounds().width), saved.getProperty("WindowWidth"));
		assertEquals("1", saved.getProperty("PreSetupDone"));
	}
}
