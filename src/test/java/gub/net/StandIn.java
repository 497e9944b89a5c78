/*
 * Starts a stub server as a child JVM, reads its first output line to learn the ports it listens
 * on, then keeps reading its output in the background. reachWebHosts replaces two JVM-wide
 * defaults, the HTTPS socket factory and the proxy selector, and remembers the previous ones.
 * close puts them back and stops the process, so each test class should close what it starts.
 */
package gub.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in server of stubs/servers run as a subprocess (java stubs/servers/NAME.java ARGS),
 * with the ports it reports on its first line. For WebServices, reachWebHosts sends the client's
 * https requests for the placeholder hosts through its tunnel and trusts its certificate, which a
 * run does with -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
 */
public class StandIn implements AutoCloseable {
	final Process process;
	/**
	 * Ports in the order the first line reports them, e.g. "port 4000 … port 4001" gives [4000,
	 * 4001].
	 */
	final List<Integer> ports = new ArrayList<>();
	final String firstLine;
	/**
	 * Stays null unless reachWebHosts ran; close uses that to decide whether to restore anything.
	 */
	ProxySelector oldSelector;
	SSLSocketFactory oldFactory;

	public StandIn(String name, String... args) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("stubs/servers/" + name + ".java");
		Collections.addAll(cmd, args);
		// Merging stderr into stdout lets one reader consume everything the child prints.
		process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the child prints its first line; null means it exited first.
		firstLine = in.readLine();
		if (firstLine == null) {
			throw new IOException(name + " did not start");
		}
		Matcher m = Pattern.compile("port (\\d+)").matcher(firstLine);
		while (m.find()) {
			ports.add(Integer.valueOf(m.group(1)));
		}
		// Keeps emptying the pipe, so the child never stalls writing once the pipe buffer fills.
		Thread drain = new Thread(() -> {
			try {
				while (in.readLine() != null) {
				}
			} catch (IOException e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	/**
	 * Throws IndexOutOfBoundsException if the first line reported fewer ports.
	 */
	public int port(int i) {
		return ports.get(i);
	}

	/** Reaches *.example through this WebServices' tunnel and trusts the trust store it made. */
	public void reachWebHosts() throws Exception {
		String store = firstLine.substring(firstLine.indexOf("trust store ") + 12).trim();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// No key managers, so the client presents no certificate and trusts only the loaded store.
		ctx.init(null, tmf.getTrustManagers(), null);
		oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		oldSelector = ProxySelector.getDefault();
		// The second reported port is the tunnel.
		final Proxy tunnel = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port(1)));
		final ProxySelector old = oldSelector;
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
					return Collections.singletonList(tunnel);
				}
				// Other hosts keep the previous routing, or a direct connection when there was
				// none.
				return old != null ? old.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	public void close() {
		if (oldSelector != null) {
			ProxySelector.setDefault(oldSelector);
			HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
		}
		process.destroy();
	}
}
