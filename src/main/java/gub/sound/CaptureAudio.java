/*
 * Records 44.1 kHz, 16-bit, mono, signed, big-endian audio from the system capture line into
 * memory on a background thread, then hands the bytes back when recording stops. startCapturing
 * opens the line and starts a worker that keeps reading while the capturing flag is set.
 * stopCapturing clears that flag, waits on the shared lock until the worker has stored the result
 * and cleared out, and then returns the bytes, optionally passed through
 * StreamUtil.compressByteArray.
 */
package gub.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import pd.pfranz.util.StreamUtil;

public class CaptureAudio {
	/**
	 * Checked by the worker on each pass of its read loop; stopCapturing clears it to end the
	 * recording.
	 */
	volatile boolean capturing;

	/**
	 * Non-null while the worker is recording; stopCapturing waits until it is null again.
	 */
	ByteArrayOutputStream out;

	/**
	 * Holds the most recent finished recording, replaced by each capture.
	 */
	byte[] bytes;

	/**
	 * Monitor shared by the worker and stopCapturing for the wait/notify handshake.
	 */
	String lock = new String("lock");

	/**
	 * Opens the capture line and records into memory on a new thread until {@link #stopCapturing(boolean)} is called.
	 * 
	 * @throws LineUnavailableException
	 */
	public void startCapturing() throws LineUnavailableException {
		// A second call during a recording does nothing, so only one worker writes into out.
		if (capturing)
			return;

		final AudioFormat format = getFormat();

		DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
		final TargetDataLine line = (TargetDataLine) AudioSystem.getLine(info);
		line.open(format);
		line.start();
		out = new ByteArrayOutputStream();
		capturing = true;

		Runnable runner = new Runnable() {
			// One second of audio: 44100 frames × 2 bytes per frame = 88200 bytes.
			int bufferSize = (int) format.getSampleRate() * format.getFrameSize();

			byte buffer[] = new byte[bufferSize];

			public void run() {
				int numOfBytes = 0;
				long startTime = System.currentTimeMillis();
				synchronized (lock) {
					try {

						while (capturing) {
							// The read blocks until the buffer is full, so the flag is checked
							// roughly once per second of audio.
							int count = line.read(buffer, 0, buffer.length);
							if (count > 0) {
								numOfBytes += count;
								out.write(buffer, 0, count);
							}
						}
						long endTime = System.currentTimeMillis();
						double seconds = ((endTime - startTime) / 1000.0);
						// For example, 176400 bytes over 2000 ms gives 88200 bytes/sec.
						double bps = numOfBytes / seconds;

						System.out.println("CaptureAudio: numOfBytes = " + numOfBytes + " time = "
								+ (endTime - startTime));
						System.out.println("CaptureAudio: bytes/sec = " + bps);

						out.close();
						bytes = out.toByteArray();
						// out is cleared only after bytes is stored, because a null out is what
						// ends stopCapturing's wait.
						out = null;

					} catch (IOException e) {
						System.err.println("I/O problems: " + e);
						capturing = false;
					} finally {
						// On an I/O failure out is still set here, so closing and clearing it lets
						// stopCapturing stop waiting.
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								// ignore
							}
							out = null;
						}
						if (line != null) {
							line.close();
						}
					}
					// Wakes a stopCapturing call that is waiting on the lock.
					lock.notifyAll();
				}
			}
		};
		Thread captureThread = new Thread(runner);
		captureThread.start();
	}

	/**
	 * Stops capturing and waits for the capture thread to finish.
	 * 
	 * @return the captured bytes, compressed if requested
	 */
	public byte[] stopCapturing(boolean compress) {
		capturing = false;
		// The worker holds the lock for its whole recording, so this block is entered only once
		// the worker has left its synchronized block.
		synchronized (lock) {
			try {
				while (out != null)
					lock.wait();
			} catch (InterruptedException e) {
				// An interrupted wait returns null and no bytes.
				return null;
			}
		}
		if (compress) {
			long startTime = System.currentTimeMillis();
			byte[] bytes = StreamUtil.compressByteArray(this.bytes);
			long endTime = System.currentTimeMillis();
			// A null result from compression is passed on as null.
			if (bytes == null)
				return null;

			double seconds = ((endTime - startTime) / 1000.0);
			double bps = bytes.length / seconds;

			System.out.println("CaptureAudio: compressed numOfBytes = " + bytes.length + " compression time = "
					+ (endTime - startTime));
			System.out.println("CaptureAudio: compressed bytes/sec = " + bps);
			return bytes;
		} else {
			if (this.bytes != null)
				System.out.println("CaptureAudio: bytes.length = " + this.bytes.length);
			else
				System.out.println("CaptureAudio: bytes = null ");
			return this.bytes;
		}
	}

	public static AudioFormat getFormat() {
		return new AudioFormat(44100, 16, 1, true, true);
	}

}
