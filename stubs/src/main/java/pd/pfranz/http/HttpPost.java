// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Posts a form to a URL. Values that are Files are sent as file uploads in a
 * multipart/form-data request; otherwise the form is url-encoded. Other values
 * are sent as their text.
 */
public class HttpPost {

	/** @return the server's reply; reading it is up to the caller */
	public static InputStream post(String url, Hashtable parts) throws MalformedURLException, IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(60000);
		con.setDoOutput(true);
		con.setRequestMethod("POST");

		boolean multipart = false;
		for (Enumeration e = parts.elements(); e.hasMoreElements();) {
			if (e.nextElement() instanceof File) {
				multipart = true;
			}
		}

		if (multipart) {
			String boundary = "----HttpPost" + Long.toHexString(System.nanoTime());
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = new BufferedOutputStream(con.getOutputStream());
			for (Enumeration e = parts.keys(); e.hasMoreElements();) {
				String name = String.valueOf(e.nextElement());
				Object value = parts.get(name);
				write(out, "--" + boundary + "\r\n");
				if (value instanceof File) {
					File f = (File) value;
					write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + f.getName() + "\"\r\n");
					write(out, "Content-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(f);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					write(out, "\r\n");
				} else {
					write(out, "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
					write(out, String.valueOf(value) + "\r\n");
				}
			}
			write(out, "--" + boundary + "--\r\n");
			out.close();
		} else {
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuffer body = new StringBuffer();
			for (Enumeration e = parts.keys(); e.hasMoreElements();) {
				String name = String.valueOf(e.nextElement());
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(name, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(parts.get(name)), "UTF-8"));
			}
			OutputStream out = con.getOutputStream();
			write(out, body.toString());
			out.close();
		}

		int code = con.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned HTTP " + code + " for " + url);
		}
		return con.getInputStream();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
