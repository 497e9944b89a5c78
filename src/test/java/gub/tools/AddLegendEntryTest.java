/*
 * Drives the modal AddLegendEntry dialog without a user. answer starts a 200 ms Swing timer on the
 * event thread and then constructs the dialog, whose constructor does not return while the dialog
 * is open. While the dialog shows, the timer fills in the description, picks "Red" and clicks the
 * button carrying the given action command. The test then reads the results from the closed
 * dialog.
 */
package gub.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import pd.pfranz.map.MapOverlay;

/** The legend entry dialog: a colour picked by name and the OK / Cancel buttons of its button row. */
public class AddLegendEntryTest {

	/**
	 * Searches depth-first in component order and returns the first match, or null. When a command
	 * is given, the match is cast to AbstractButton, so a command may only be passed when cls is a
	 * button type.
	 */
	static <T> T find(Container c, Class<T> cls, String command) {
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k) && (command == null || command.equals(((AbstractButton) k).getActionCommand())))
				return cls.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, cls, command);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Opens the modal dialog and, once it shows, fills it in and presses the button with the command. */
	static AddLegendEntry answer(String command) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		AddLegendEntry[] dlg = new AddLegendEntry[1];
		SwingUtilities.invokeAndWait(() -> {
			// The timer must be started before the constructor runs. The modal dialog keeps
			// pumping events, so the timer still fires while the constructor blocks.
			Timer t = new Timer(200, null);
			t.addActionListener(e -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof AddLegendEntry && w.isShowing()) {
						// Stopping first keeps the next tick from pressing a button on the same
						// dialog again.
						t.stop();
						find((Container) w, JTextField.class, null).setText("Mine field");
						JComboBox colors = find((Container) w, pd.sgbeal.ui.ColorChoiceBox.class, null);
						colors.setSelectedItem("Red");
						find((Container) w, AbstractButton.class, command).doClick();
					}
				}
			});
			t.start();
			dlg[0] = new AddLegendEntry((Frame) null, "Legend", new MapOverlay());
		});
		return dlg[0];
	}

	@Test
	void okKeepsTheEntryAndCancelDropsIt() throws Exception {
		AddLegendEntry ok = answer("OK");
		assertFalse(ok.wasCancelled());
		assertEquals(Color.red, ok.getColor());
		assertEquals("Mine field", ok.getDescription());
		assertEquals(-1, ok.getImageIndex(), "the blank first image means no image");
		// The same flow pressing CANCEL must mark the dialog as cancelled.
		assertTrue(answer("CANCEL").wasCancelled());
	}
}
