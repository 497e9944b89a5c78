package gub.net;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.GUBUI;
import gub.TestClient;
import gub.plugins.game.GamePluginLibrary;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pd.pfranz.ui.MenuUtil;

/** The client's calls to the web services, against the stand-in started here. */
public class WebServicesTest {
	static StandIn web;
	static Path data;

	@BeforeAll
	static void start() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		data = Files.createTempDirectory("web");
		Files.createDirectories(data.resolve("versions/lib"));
		Files.writeString(data.resolve("versions/versions.txt"), "lib/extra.jar,4.9.1,Fixes\n");
		Files.writeString(data.resolve("versions/lib/extra.jar"), "new jar");
		Files.writeString(data.resolve("scores.txt"), "alice=1720\n");
		web = new StandIn("WebServices", "0", "0", data.toString(), "stubs/servers/accounts.txt");
		web.reachWebHosts();
	}

	@AfterAll
	static void stop() {
		web.close();
	}

	@Test
	void registrationAnswersDemoForKnownUsersOnly() {
		assertTrue(GUB.getGUB().isDemoLogin("alice", "alice-pw"));
		assertFalse(GUB.getGUB().isDemoLogin("alice", "wrong"));
	}

	@Test
	void netKillRankingOfJoiningUser() {
		int mode = GUB.getMode();
		GUB.setMode(1);
		try {
			assertEquals(1720, GUB.getNetKillRanking("alice"));
			assertEquals(1500, GUB.getNetKillRanking("bob"));
		} finally {
			GUB.setMode(mode);
		}
	}

	@Test
	void checkForUpdateDownloadsIntoUpdateDir() throws Exception {
		GUB.VersionInfo[] info = GUB.getLatestVersionInfo();
		assertEquals(1, info.length);
		CRC32 crc = new CRC32();
		crc.update("new jar".getBytes());
		assertEquals(crc.getValue(), info[0].getChecksum());
		assertTrue(GUB.grabLatestVersion(Arrays.asList(info)));
		assertEquals("new jar", Files.readString(new File(GUB.getUpdateDir(), "lib/extra.jar").toPath()));
	}

	/** Help > Check for Update: OK on the offered list downloads it and the update window ends with "Update Complete". */
	@Test
	void helpCheckForUpdateCompletes() throws Exception {
		TestClient.onEdt(() -> { TestClient.startOffline(); return null; });
		java.util.List<Object> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
		javax.swing.Timer okay = new javax.swing.Timer(200, e -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof javax.swing.JDialog && w.isShowing() && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
					javax.swing.JOptionPane pane = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
					shown.add(pane.getMessage());
					pane.setValue(javax.swing.JOptionPane.OK_OPTION);
				}
		});
		okay.start();
		javax.swing.SwingUtilities.invokeLater(MenuUtil.findActionItem(GUB.getGUB().getUI().getJMenuBar(), GUBUI.ACTION_CHECK_FOR_UPDATE)::doClick);
		for (int i = 0; i < 100 && !shown.toString().contains("Update Complete"); i++)
			Thread.sleep(100);
		okay.stop();
		assertTrue(shown.toString().contains("Update Complete"), shown.toString());
		assertEquals("new jar", Files.readString(new File(GUB.getUpdateDir(), "lib/extra.jar").toPath()));
	}

	@Test
	void libraryUploadListAndDownload() throws Exception {
		Path file = Files.createTempFile("ships", ".txt");
		Files.writeString(file, "Ship data");
		String downloads = GUB.getDownloadServer() + "/cgi-bin/";
		GamePluginLibrary lib = new GamePluginLibrary("sfb", downloads + "download.cgi", downloads + "upload.cgi", downloads + "getlist.cgi");
		lib.uploadFile("bob", "bob-pw", file.toString(), "Bob's ships");
		lib.updateList("bob", "bob-pw");
		String name = file.getFileName().toString();
		assertEquals("Bob's ships", lib.getLibraryEntries()[0].getValue("Description"));
		lib.downloadFile("bob", "bob-pw", name);
		assertEquals("Ship data", Files.readString(new File(lib.getLibraryEntryFilename(name)).toPath()));
		assertTrue(lib.fileExist(name));
	}

	@Test
	void libraryWindowDownloadsTheSelectedFile() throws Exception {
		Path file = Files.createTempFile("fleet", ".txt");
		Files.writeString(file, "Fleet data");
		GamePluginLibrary lib = ((gub.plugins.game.GamePluginDefinition) GUB.getGamePlugins().get("SFB")).getPluginLibrary();
		lib.uploadFile("bob", "bob-pw", file.toString(), "Bob's fleet");
		lib.updateList("bob", "bob-pw");
		String name = file.getFileName().toString();
		gub.LibraryDlg dlg = TestClient.onEdt(() -> new gub.LibraryDlg("Library"));
		try {
			javax.swing.AbstractButton download = TestClient.onEdt(() -> {
				javax.swing.JTabbedPane tabs = dlg.getTabbedPane();
				tabs.setSelectedIndex(tabs.indexOfTab("SFB"));
				javax.swing.JTable table = (javax.swing.JTable) TestClient.all((java.awt.Container) tabs.getSelectedComponent()).stream()
						.filter(c -> c instanceof javax.swing.JTable).findFirst().get();
				for (int row = 0; row < table.getRowCount(); row++)
					if (name.equals(((java.util.Hashtable) ((pd.pfranz.ui.HashVectorTableModel) table.getModel()).getVector().get(row)).get("path")))
						table.setRowSelectionInterval(row, row);
				return (javax.swing.AbstractButton) TestClient.find(dlg, "Download Selected File(s)");
			});
			assertNotNull(download, "no download button");
			TestClient.onEdt(() -> { download.doClick(); return null; });
			// the worker tells the user when it is done
			TestClient.waitFor(javax.swing.JDialog.class);
			assertEquals("Fleet data", Files.readString(new File(lib.getLibraryEntryFilename(name)).toPath()));
		} finally {
			TestClient.onEdt(() -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof javax.swing.JDialog || w == dlg)
						w.dispose();
				return null;
			});
		}
	}

	@Test
	void libraryRefusesUploadFromUnknownUser() throws Exception {
		Path file = Files.createTempFile("x", ".txt");
		String downloads = GUB.getDownloadServer() + "/cgi-bin/";
		GamePluginLibrary lib = new GamePluginLibrary("fc", downloads + "download.cgi", downloads + "upload.cgi", downloads + "getlist.cgi");
		assertThrows(java.io.IOException.class, () -> lib.uploadFile("nobody", "", file.toString(), "x"));
	}

	@Test
	void bugReportPostsTheZip() throws Exception {
		Path zip = Files.createTempFile("bug_report", ".zip");
		Files.write(zip, new byte[] {'P', 'K', 3, 4});
		GUB.uploadFeedback("alice", zip.toString(), "It broke", "Details");
		File[] stored = data.resolve("feedback").toFile().listFiles((d, n) -> n.endsWith(".zip"));
		assertEquals(1, stored.length);
		assertArrayEquals(Files.readAllBytes(zip), Files.readAllBytes(stored[0].toPath()));
	}

	@Test
	void fixGameFileWritesTheRepairedGame() throws Exception {
		Path broken = Files.createTempFile("game", ".sfb");
		Files.writeString(broken, "line1\r\nline\u00002\r\ncut");
		Path fixed = Files.createTempFile("game", ".sfb");
		GUB.fixGameFile("alice", broken.toString(), fixed.toString());
		assertEquals("line1\nline2\n", Files.readString(fixed));
	}
}
