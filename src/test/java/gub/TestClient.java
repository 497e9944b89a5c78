package gub;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** The program's own offline start-up for the tests that open games, and a way to run code on the event thread. */
public final class TestClient {
	private TestClient() {
	}

	/** Starts the client once in this JVM, then puts it offline with its main window and a registered plugin. */
	public static void startOffline() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
			Util.loadDieRolls();
		}
		GUB.setMode(GUB.MODE_OFFLINE);
		// Test code alone sets up a registered plugin (all races etc.); the Offline login plays as demo.
		GUB.getGUB().setDemoUser(false);
		GUB.getGUB().getProperties().setProperty("username", GUB.getGUB().getUserName());
		if (GUB.getGUB().getUI() == null)
			GUB.getGUB().CreateUI();
	}

	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Exception> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception ex) { e.set(ex); }
		});
		if (e.get() != null) throw e.get();
		return r.get();
	}
}
