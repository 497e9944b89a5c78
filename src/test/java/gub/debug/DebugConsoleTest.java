/*
 * Writes a temporary log, opens a DebugConsole on it and reaches the text area through the first
 * component of the content pane, a scroll pane. After each rewrite of the file, update() must
 * reflect it: growth shows the longer text, and a shorter file replaces the text. The console is
 * disposed in finally so a failed assertion leaves no window behind.
 */
package gub.debug;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** The debug console follows the debug output file, and starts over when the file is rotated. */
public class DebugConsoleTest {

	@Test
	void followsGrowthAndRotationOfTheLog() throws Exception {
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
		File log = File.createTempFile("debug", ".out");
		Files.writeString(log.toPath(), "one\n");
		DebugConsole console = new DebugConsole(log);
		try {
			JTextArea text = (JTextArea) ((JScrollPane) console.getContentPane().getComponent(0)).getViewport().getView();
			assertEquals("one\n", text.getText());
			Files.writeString(log.toPath(), "one\ntwo\n");
			console.update();
			assertEquals("one\ntwo\n", text.getText());
			// The file shrinks from eight characters to two, so the console must start over rather
			// than append.
			Files.writeString(log.toPath(), "x\n");
			console.update();
			assertEquals("x\n", text.getText());
		} finally {
			console.dispose();
		}
	}
}
