/*
 * Plays a clip recorded by CaptureAudio (raw 44.1 kHz, 16-bit, mono, signed, big-endian bytes, as
 * sent in a "SOUND" message) on the system output line. playAudio opens the line at once, so an
 * unavailable line is reported to the caller, and writes the bytes on a background thread.
 */
package gub.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class PlaybackAudio {

	public static void playAudio(final byte[] audio) throws LineUnavailableException {
		final AudioFormat format = getFormat();
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
		final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
		line.open(format);
		line.start();

		Runnable runner = new Runnable() {
			public void run() {
				// Only whole frames can be written to the line.
				int length = audio.length - (audio.length % format.getFrameSize());
				line.write(audio, 0, length);
				// drain blocks until the queued audio has played, so closing afterwards does not
				// cut off the tail.
				line.drain();
				line.close();
			}
		};
		Thread playThread = new Thread(runner);
		playThread.start();
	}

	/**
	 * Must match CaptureAudio's format, or the bytes would be played back with the wrong layout.
	 */
	private static AudioFormat getFormat() {
		float sampleRate = 44100;
		int sampleSizeInBits = 16;
		int channels = 1;
		boolean signed = true;
		boolean bigEndian = true;
		return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
	}
}
