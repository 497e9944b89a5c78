/*
 * A Swing test frame that records audio into memory and plays it back. Capture opens an input line
 * and starts a thread that reads into out while running is true. Stop clears running. Play wraps
 * out's bytes in an AudioInputStream and writes them to an output line on another thread. The
 * compressed copy is built only for timing output, and playback uses the uncompressed bytes.
 */
package gub.sound;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;

import pd.pfranz.util.StreamUtil;

/**
 * Demonstrates capturing audio data from an input line into memory on a separate thread,
 * and playing the captured audio data back on another thread.
 */
public class CaptureTest extends JFrame {

	/**
	 * Set when a capture starts and cleared by the Stop button on the event thread, which ends the
	 * read loop.
	 */
	protected volatile boolean running;

	/**
	 * Holds the latest recording; each capture replaces it, and playAudio reads from it.
	 */
	volatile ByteArrayOutputStream out;

	public CaptureTest() {
		super("Capture Sound Demo");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		Container contentPane = getContentPane();

		// Set up the buttons
		final JButton capture = new JButton("Capture");
		final JButton stop = new JButton("Stop");
		final JButton play = new JButton("Play");

		// Only Capture starts enabled; Play is enabled only by Stop, after a capture has been
		// started.
		capture.setEnabled(true);
		stop.setEnabled(false);
		play.setEnabled(false);

		capture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				capture.setEnabled(false);
				stop.setEnabled(true);
				play.setEnabled(false);
				captureAudio();
			}
		});
		contentPane.add(capture, BorderLayout.NORTH);

		// Set up the stop button
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				capture.setEnabled(true);
				stop.setEnabled(false);
				play.setEnabled(true);
				// The capture loop ends once its current read returns, up to about one second
				// later.
				running = false;
			}
		});
		contentPane.add(stop, BorderLayout.CENTER);

		// Set up the play button
		play.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				playAudio();
			}
		});

		contentPane.add(play, BorderLayout.SOUTH);

	}

	/**
	 * Captures the sound and record into a ByteArrayOutputStream
	 */
	private void captureAudio() {
		try {
			final AudioFormat format = getFormat();
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
			final TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
			line.open(format);
			line.start();

			final ByteArrayOutputStream session = new ByteArrayOutputStream();
			out = session;
			running = true;
		    Runnable runner = new Runnable() {
		        // One second of audio: 44100 × 2 = 88200 bytes.
		        int bufferSize = (int)format.getSampleRate()
		        * format.getFrameSize();
		        byte buffer[] = new byte[bufferSize];

				public void run() {
					int numOfBytes = 0;
					long startTime = System.currentTimeMillis();
					try {

						while (running && out == session) {
							int count = line.read(buffer, 0, buffer.length);
							if (count > 0) {
								numOfBytes += count;
								session.write(buffer, 0, count);
							}
						}
						line.stop();
						line.close();
						long endTime = System.currentTimeMillis();
						long elapsed = endTime - startTime;
						double seconds = (elapsed / 1000.0);
						double bps = numOfBytes / seconds;

						System.out.println("numOfBytes = " + numOfBytes + " time = " + (endTime - startTime));
						System.out.println("bytes/sec = " + bps);

						// Closing a ByteArrayOutputStream has no effect, so toByteArray still
						// returns the data.
						session.close();

						startTime = System.currentTimeMillis();
						byte[] bytes = StreamUtil.compressByteArray(session.toByteArray());
						endTime = System.currentTimeMillis();
						if (bytes != null) {
							// The rate here adds compression time to recording time; for example,
							// 2000 ms plus 100 ms gives 2.1 seconds.
							seconds = ((elapsed + (endTime - startTime)) / 1000.0);
							bps = bytes.length / seconds;

							System.out.println("compressed numOfBytes = " + bytes.length + " time = "
									+ (endTime - startTime));
							System.out.println("bytes/sec = " + bps);
						}

					} catch (IOException e) {
						System.err.println("I/O problems: " + e);
						// Each failure path exits with its own code, from -1 to -4, so the cause
						// can be told from the exit status.
						System.exit(-1);
					}
				}
			};
			Thread captureThread = new Thread(runner);
			captureThread.start();
		} catch (LineUnavailableException e) {
			System.err.println("Line unavailable: " + e);
			System.exit(-2);
		}

	}

	/**
	 * Plays the sound from a ByteArrayOutputStream
	 */
	private void playAudio() {
		try {
			byte audio[] = out.toByteArray();
			InputStream input = new ByteArrayInputStream(audio);
			final AudioFormat format = getFormat();
			final AudioInputStream ais = new AudioInputStream(input, format,
					audio.length / format.getFrameSize());
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
			final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			line.open(format);
			line.start();

			Runnable runner = new Runnable() {
				int bufferSize = (int) format.getSampleRate() * format.getFrameSize();
				byte buffer[] = new byte[bufferSize];
 
				public void run() {
					try {
						int count;
						// read returns -1 at the end of the stream, and every chunk read before
						// that is written to the line.
						while ((count = ais.read(buffer, 0, buffer.length)) != -1) {
							if (count > 0) {
								line.write(buffer, 0, count);
							}
						}
						// drain blocks until the queued audio has played, so closing afterwards
						// does not cut off the tail.
						line.drain();
						line.close();
					} catch (IOException e) {
						System.err.println("I/O problems: " + e);
						System.exit(-3);
					}
				}
			};
			Thread playThread = new Thread(runner);
			playThread.start();
		} catch (LineUnavailableException e) {
			System.err.println("Line unavailable: " + e);
			System.exit(-4);
		}
	}

	/**
	 * Must match the capture format, or the bytes would be played back with the wrong layout.
	 */
	private AudioFormat getFormat() {
		float sampleRate = 44100;
		int sampleSizeInBits = 16;
		int channels = 1;
		boolean signed = true;
		boolean bigEndian = true;
		return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
	}

	public static void main(String args[]) {
		JFrame guiFrame = new CaptureTest();
		guiFrame.pack();
		guiFrame.show();
	}

}
