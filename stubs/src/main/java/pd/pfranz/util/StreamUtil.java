// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stream helpers: downloads, resources, Java serialization to and from Base64
 * text (optionally GZIP compressed), checksums and file copies.
 */
public class StreamUtil {

	/** Told about the progress of a download. */
	public interface ProgressNotifier {
		/** @param pos bytes read so far, 0 once the whole stream is read, or -1 on error with the message */
		public void progress(long pos, String msg);

		public boolean isCancelled();
	}

	// ------------------------------------------------------------------
	// Downloads
	// ------------------------------------------------------------------

	public static byte[] downloadUrl(String url) throws MalformedURLException, IOException {
		return downloadUrl(url, false, null, null);
	}

	public static byte[] downloadUrl(String url, boolean compressed, ProgressNotifier notifier, HashMap headers)
			throws MalformedURLException, IOException {
		return downloadUrl(openUrl(url, headers), compressed, notifier);
	}

	public static void downloadUrl(String url, String destFilename, boolean compressed)
			throws MalformedURLException, IOException {
		downloadUrl(url, destFilename, compressed, null, null);
	}

	public static void downloadUrl(String url, String destFilename, boolean compressed, ProgressNotifier notifier)
			throws MalformedURLException, IOException {
		downloadUrl(url, destFilename, compressed, notifier, null);
	}

	public static void downloadUrl(String url, String destFilename, boolean compressed, ProgressNotifier notifier,
			HashMap headers) throws MalformedURLException, IOException {
		downloadUrl(openUrl(url, headers), destFilename, compressed, notifier);
	}

	/** Reads the whole stream (a GZIP stream when compressed) and closes it. */
	public static byte[] downloadUrl(InputStream in, boolean compressed, ProgressNotifier notifier) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, compressed, notifier);
		return out.toByteArray();
	}

	/** Reads the whole stream (a GZIP stream when compressed) into destFilename and closes it. */
	public static void downloadUrl(InputStream in, String destFilename, boolean compressed, ProgressNotifier notifier)
			throws IOException {
		File dest = new File(destFilename);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
		try {
			copy(in, out, compressed, notifier);
		} finally {
			out.close();
		}
	}

	private static InputStream openUrl(String url, Map headers) throws MalformedURLException, IOException {
		URLConnection con = new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		if (headers != null) {
			for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				con.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		if (con instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) con).getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned HTTP " + code + " for " + url);
			}
		}
		return con.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out, boolean compressed, ProgressNotifier notifier)
			throws IOException {
		InputStream src = new BufferedInputStream(in);
		try {
			if (compressed) {
				src = new GZIPInputStream(src);
			}
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = src.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
				if (notifier != null) {
					if (notifier.isCancelled()) {
						throw new IOException("Download cancelled");
					}
					notifier.progress(total, null);
				}
			}
			out.flush();
			if (notifier != null) {
				notifier.progress(0, null);
			}
		} finally {
			src.close();
		}
	}

	public static byte[] grabBytes(InputStream in) throws IOException {
		return downloadUrl(in, false, null);
	}

	// ------------------------------------------------------------------
	// Resources and files
	// ------------------------------------------------------------------

	/** @return the resource as a stream, looked up through the plugin class loader first, or null */
	public static InputStream getResourceStream(String name) {
		URL url = ReaderUtil.getResourceURL(name);
		if (url == null) {
			return null;
		}
		try {
			return url.openStream();
		} catch (IOException e) {
			return null;
		}
	}

	public static void copyFile(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** @return the CRC-32 of the file, or -1 if it cannot be read */
	public static long getCheckSum(String filename) {
		CRC32 crc = new CRC32();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(filename));
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					crc.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		return crc.getValue();
	}

	// ------------------------------------------------------------------
	// Serialization
	// ------------------------------------------------------------------

	/** An object stream that finds classes through the plugin class loader as well. */
	public static ObjectInputStream createObjInpStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				ClassLoader cl = (ClassLoader) System.getProperties().get("CustomClassLoader");
				if (cl == null) {
					cl = Thread.currentThread().getContextClassLoader();
				}
				if (cl != null) {
					try {
						return Class.forName(desc.getName(), false, cl);
					} catch (ClassNotFoundException e) {
						// fall back to the default lookup
					}
				}
				return super.resolveClass(desc);
			}
		};
	}

	public static byte[] streamObjectToByteArray(Object obj) {
		return streamObjectToByteArray(obj, false);
	}

	private static byte[] streamObjectToByteArray(Object obj, boolean compress) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			OutputStream out = compress ? new GZIPOutputStream(bytes) : bytes;
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(obj);
			oos.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + obj, e);
		}
	}

	/** @return the object read back from its serialized bytes, or null if they are not one */
	public static Object streamByteArrayToObject(byte[] bytes) {
		return streamByteArrayToObject(bytes, false);
	}

	public static Object streamByteArrayToObject(byte[] bytes, boolean compressed) {
		return streamByteArrayToObject(bytes, compressed, null);
	}

	/** @param filter the classes the bytes may hold, or null for any */
	private static Object streamByteArrayToObject(byte[] bytes, boolean compressed, ObjectInputFilter filter) {
		if (bytes == null) {
			return null;
		}
		try {
			return readObject(new ByteArrayInputStream(bytes), compressed, filter);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object readObject(InputStream in, boolean compressed, ObjectInputFilter filter) throws IOException {
		if (compressed) {
			in = new GZIPInputStream(in);
		}
		ObjectInputStream ois = createObjInpStream(in);
		if (filter != null) {
			ois.setObjectInputFilter(filter);
		}
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Class not found: " + e.getMessage(), e);
		} finally {
			ois.close();
		}
	}

	/** @return the serialized object as one line of Base64 text */
	public static String streamObjectToString(Object obj) {
		return streamObjectToString(obj, false);
	}

	public static String streamObjectToString(Object obj, boolean compress) {
		return java.util.Base64.getEncoder().encodeToString(streamObjectToByteArray(obj, compress));
	}

	/** @return the object read back from streamObjectToString's text (whitespace ignored), or null if it is not one */
	public static Object streamStringToObject(String str) {
		return streamStringToObject(str, false, null);
	}

	/** @param filter the classes the text may hold, or null for any */
	public static Object streamStringToObject(String str, boolean compressed, ObjectInputFilter filter) {
		if (str == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = java.util.Base64.getMimeDecoder().decode(str);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		return streamByteArrayToObject(bytes, compressed, filter);
	}

	public static Object streamStringBufferToObject(StringBuffer buffer) {
		return streamStringToObject(buffer == null ? null : buffer.toString(), false, null);
	}

	public static Object streamStringBufferToObject(StringBuffer buffer, boolean compressed) {
		return streamStringToObject(buffer == null ? null : buffer.toString(), compressed, null);
	}

	/** As streamStringBufferToObject, but a class that the filter refuses fails the read (null) before it is built */
	public static Object streamStringBufferToObject(StringBuffer buffer, boolean compressed, ObjectInputFilter filter) {
		return streamStringToObject(buffer == null ? null : buffer.toString(), compressed, filter);
	}

	public static void streamObjectToFile(Object obj, String filename, boolean compress) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
		try {
			out.write(streamObjectToByteArray(obj, compress));
		} finally {
			out.close();
		}
	}

	public static Object streamFileToObject(String filename, boolean compressed) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(filename));
		try {
			return readObject(in, compressed, null);
		} finally {
			in.close();
		}
	}

	/** @return a deep copy made by serializing and reading back the object */
	public static Object cloneViaSerialization(Object obj) {
		return streamByteArrayToObject(streamObjectToByteArray(obj));
	}

	// ------------------------------------------------------------------
	// Compression of text and bytes
	// ------------------------------------------------------------------

	/** @return the GZIP compressed bytes, or null on failure */
	public static byte[] compressByteArray(byte[] bytes) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(bytes);
			gz.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** @return the text GZIP compressed as one line of Base64 */
	public static String compressString(String text) {
		return java.util.Base64.getEncoder().encodeToString(compressByteArray(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** @return the text that compressString was given, or null if str is not such text */
	public static String uncompressString(String str) {
		try {
			byte[] bytes = java.util.Base64.getMimeDecoder().decode(str);
			return new String(downloadUrl(new ByteArrayInputStream(bytes), true, null), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/** @return the text cut into pieces of at most size characters */
	public static String[] splitString(String str, int size) {
		int count = Math.max(1, (str.length() + size - 1) / size);
		String[] ret = new String[count];
		for (int i = 0; i < count; i++) {
			ret[i] = str.substring(Math.min(str.length(), i * size), Math.min(str.length(), (i + 1) * size));
		}
		return ret;
	}
}
