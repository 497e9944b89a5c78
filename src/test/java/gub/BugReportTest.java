package gub;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import gub.exceptions.ExceptionDlg;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The bug report zip holds the report and the logs; with no feedback server the upload error is shown. */
public class BugReportTest {

	@BeforeAll
	static void startClient() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
	}

	@Test
	void reportIsZippedWithTheLogs() throws Exception {
		Files.writeString(new File(GUB.getDebugFileDir() + "debug.out.1").toPath(), "old log");
		// a saved proxy password stays out of the uploaded user options
		GUB.setProxyPassword("proxy-secret");
		GUB.saveDefaultUserInfo();
		PrintStream out = System.out;
		PrintStream err = System.err;
		Thread t = new Thread(() -> GUB.sendBugReport("Summary", "Details"));
		t.start();
		// the upload fails here, so the error dialog appears once the zip is written
		JDialog dlg = null;
		for (int i = 0; i < 300 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof ExceptionDlg && w.isShowing()) {
					dlg = (JDialog) w;
				}
			}
		}
		assertNotNull(dlg, "no error dialog");
		final JDialog shown = dlg;
		SwingUtilities.invokeAndWait(() -> shown.dispose());
		t.join(10000);
		System.setOut(out);
		System.setErr(err);

		Set<String> names = new HashSet<>();
		try (ZipFile zip = new ZipFile(GUB.getDebugFileDir() + "bug_report.zip")) {
			zip.stream().forEach(e -> names.add(e.getName()));
			assertTrue(new String(zip.getInputStream(zip.getEntry("bug_report.txt")).readAllBytes()).contains("Summary: Summary"));
			assertFalse(new String(zip.getInputStream(zip.getEntry("userinfo.properties")).readAllBytes()).contains("proxy-secret"));
		}
		assertTrue(names.contains("debug.out.1"));
		assertFalse(names.contains("debug.err.1"));
	}
}
