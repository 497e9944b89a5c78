// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.random;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Base for the generators that fetch true random numbers from a web service.
 * Numbers are fetched in batches and handed out one by one; any failure to
 * reach the service or to read its answer is a ServerConnectionException.
 */
public abstract class WebRandom extends Random {
	protected static final int BATCH = 20;
	private final LinkedList<Integer> buffer = new LinkedList<Integer>();

	public WebRandom(int min, int max) {
		super(min, max);
	}

	/** @return the URL that asks the service for count numbers in [min, max] */
	protected abstract String getRequestUrl(int count);

	/** Reads the numbers out of the service's answer. */
	protected abstract int[] parse(String reply) throws ServerConnectionException;

	public synchronized int next() throws ServerConnectionException {
		if (buffer.isEmpty()) {
			int[] values = parse(fetch(getRequestUrl(BATCH)));
			for (int i = 0; i < values.length; i++) {
				if (values[i] < min || values[i] > max) {
					throw new ServerConnectionException("Value out of range: " + values[i]);
				}
				buffer.add(values[i]);
			}
			if (buffer.isEmpty()) {
				throw new ServerConnectionException("No numbers in reply");
			}
		}
		return buffer.removeFirst();
	}

	protected String fetch(String url) throws ServerConnectionException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new ServerConnectionException("HTTP " + con.getResponseCode() + " from " + url);
			}
			InputStream in = con.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ServerConnectionException("Cannot reach " + url, e);
		} catch (RuntimeException e) {
			throw new ServerConnectionException("Cannot reach " + url, e);
		}
	}
}
