package gub.net;

import static org.junit.jupiter.api.Assertions.*;
import static gub.TestClient.*;

import gub.GUB;
import gub.TestClient;
import gub.plugins.game.GamePluginLauncher;
import gub.plugins.game.LoginDialog;

import java.awt.Component;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A wrong password typed in the launcher's login dialog, against the HTTP game server and the
 * web services stand-ins started here: the launcher is back at a usable Login button.
 */
public class RefusedLoginTest {
	static StandIn web;
	static StandIn http;

	@BeforeAll
	static void start() throws Exception {
		web = new StandIn("WebServices", "0", "0", Files.createTempDirectory("web").toString(), "stubs/servers/accounts.txt");
		web.reachWebHosts();
		http = new StandIn("HttpGameServer", "0", "stubs/servers/accounts.txt");
		onEdt(() -> {
			TestClient.startOffline();
			// gub.ini's "Local Game Server" entry, at the port of the stand-in started here
			GUB.getGUB().getProperties().setProperty("server2", "http,Local Game Server,http://127.0.0.1:" + http.port(0));
			GUB.getGUB().setProperties(GUB.getGUB().getProperties());
			return null;
		});
	}

	@AfterAll
	static void stop() {
		web.close();
		http.close();
	}

	/**
	 * Presses the launcher's Login and logs in as alice with a wrong password over the connection:
	 * the launcher is logged out, with an enabled Login button.
	 */
	static void refusedLoginLeavesLogin(String connection) throws Exception {
		GamePluginLauncher launcher = GUB.getGUB().getUI().getLauncher();
		SwingUtilities.invokeLater(((AbstractButton) find(launcher, "Login"))::doClick);
		LoginDialog login = waitFor(LoginDialog.class);
		onEdt(() -> {
			String[] values = { "alice", "wrong-pw", "Alice" };
			int i = 0;
			for (Component c : all(login))
				if (c instanceof JTextField && i < values.length) ((JTextField) c).setText(values[i++]);
				else if (c instanceof JComboBox) ((JComboBox<?>) c).setSelectedItem(connection);
			return null;
		});
		click(login, "Login");
		// the launcher finishes the login, and hears the server's answer, after the dialog closes
		AbstractButton button = onEdt(() -> (AbstractButton) find(launcher, "Login"));
		assertNotNull(button, "the launcher shows Login");
		assertTrue(button.isEnabled());
		assertFalse(launcher.isLoggedIn());
	}

	@Test
	void refusedHttpLoginLeavesLogin() throws Exception {
		refusedLoginLeavesLogin("Online - Local Game Server");
	}

	@Test
	void refusedSinglePlayerLoginLeavesLogin() throws Exception {
		refusedLoginLeavesLogin("Single Player Mode");
	}
}
