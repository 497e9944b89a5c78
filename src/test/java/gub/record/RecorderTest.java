/*
 * Exercises the Recorder's event list: marks are recorded, saved to a file, loaded into a fresh
 * recorder and played back to a named mark. An older file holding a plain serialized Vector of
 * records is read by loadOld, and a missing file makes both loaders throw LoadFailedException. The
 * GUB client is started once per JVM, before any test, with curDir pointing at a new temporary
 * directory.
 */
package gub.record;

import static org.junit.jupiter.api.Assertions.*;

import gub.GUB;
import gub.exceptions.LoadFailedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The recorder's event file: marks, save and load, the old format, and playback to a mark. */
public class RecorderTest {

	@BeforeAll
	static void startClient() throws Exception {
		// The null check lets test classes that share a JVM reuse a client that another class has
		// already started.
		if (GUB.getGUB() == null) {
			System.setProperty("curDir", Files.createTempDirectory("gubtest").toString());
			GUB.initializeClient();
		}
	}

	@Test
	void savedRecordingLoadsAndPlaysBackToMark() throws Exception {
		Recorder rec = new Recorder();
		rec.addMark("turn1");
		rec.addMark("turn2");
		rec.addMark("turn3");
		assertEquals(3, rec.numOfRecords());
		File file = File.createTempFile("game", ".sfb_record");
		rec.save(file.getPath());
		// Added after the save, so the reloaded count of 3 shows that the file holds only the
		// records present at save time.
		rec.addMark("after save");

		Recorder loaded = new Recorder();
		loaded.load(file.getPath());
		assertEquals(3, loaded.numOfRecords());
		// Playback to "turn2", the second of three marks, is expected to return false and leave
		// the position at 2. An unknown mark plays through all 3 records.
		assertFalse(loaded.playback("turn2"));
		assertEquals(2, loaded.currentPosition());
		loaded.playback("missing");
		assertEquals(3, loaded.currentPosition());
		assertTrue(loaded.step());
		// With recording off, addMark must leave the count at 3.
		loaded.setRecording(false);
		loaded.addMark("not recorded");
		assertEquals(3, loaded.numOfRecords());
	}

	@Test
	void oldFormatRecordingIsConverted() throws Exception {
		// A raw Vector of Record objects written by a plain ObjectOutputStream is the layout
		// loadOld is expected to read and convert.
		Vector events = new Vector();
		events.add(new Recorder.Record(Recorder.Record.MARK, "a"));
		events.add(new Recorder.Record(Recorder.Record.MARK, "b"));
		File file = File.createTempFile("old", ".sfb_record");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(events);
		out.close();

		Recorder rec = new Recorder();
		rec.loadOld(file.getPath());
		assertEquals(2, rec.numOfRecords());
		assertFalse(rec.playback("b"));
		assertEquals(2, rec.currentPosition());
	}

	@Test
	void missingRecordingFailsToLoad() {
		Recorder rec = new Recorder();
		assertThrows(LoadFailedException.class, () -> rec.load(new File("no/such/file").getPath()));
		assertThrows(LoadFailedException.class, () -> rec.loadOld("no/such/file"));
	}
}
