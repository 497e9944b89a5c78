package gub;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/** The program's own offline start-up for the tests that open games, a way to run code on the event thread, and clicks on shown windows. */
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

	/** The first showing window of the type, waited for up to ten seconds. */
	public static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Clicks the button later, as a user does, and waits for c to close. */
	public static void click(Container c, String text) throws Exception {
		AbstractButton b = (AbstractButton) find(c, text);
		assertNotNull(b, text);
		SwingUtilities.invokeLater(b::doClick);
		for (int i = 0; i < 100 && c.isShowing(); i++)
			Thread.sleep(50);
	}

	/** Every component inside c, depth first. */
	public static java.util.List<Component> all(Container c) {
		java.util.List<Component> list = new java.util.ArrayList<>();
		for (Component k : c.getComponents()) {
			list.add(k);
			if (k instanceof Container)
				list.addAll(all((Container) k));
		}
		return list;
	}

	/** Depth first, the first button or menu whose text or action command is text. */
	public static Component find(Container c, String text) {
		for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (k instanceof AbstractButton && (text.equals(((AbstractButton) k).getText())
					|| text.equals(((AbstractButton) k).getActionCommand())))
				return k;
			if (k instanceof Container) {
				Component f = find((Container) k, text);
				if (f != null)
					return f;
			}
		}
		return null;
	}
}
