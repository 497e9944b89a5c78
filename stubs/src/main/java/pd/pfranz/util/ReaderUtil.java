// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Opens text either from the file system or as a class path resource. */
public class ReaderUtil {

	/**
	 * @param asResource true if name is a class path resource, false for a file path
	 */
	public static Reader getReader(String name, boolean asResource) throws FileNotFoundException {
		if (name == null) {
			throw new FileNotFoundException("null");
		}
		if (asResource) {
			InputStream in = getResourceStream(name);
			if (in == null) {
				throw new FileNotFoundException(name);
			}
			return new InputStreamReader(in, StandardCharsets.UTF_8);
		}
		return new FileReader(name);
	}

	/** @return the resource's stream, or null if there is no such resource */
	public static InputStream getResourceStream(String name) {
		return StreamUtil.getResourceStream(name);
	}

	/**
	 * Looks the resource up through the plugin class loader (system property
	 * CustomClassLoader) and then the loader of this library.
	 * @return the URL, or null if there is no such resource
	 */
	public static URL getResourceURL(String name) {
		if (name == null) {
			return null;
		}
		String path = name.replace('\\', '/');
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		URL url = null;
		Object custom = System.getProperties().get("CustomClassLoader");
		if (custom instanceof ClassLoader) {
			url = ((ClassLoader) custom).getResource(path);
		}
		if (url == null) {
			url = ReaderUtil.class.getClassLoader().getResource(path);
		}
		if (url == null && Thread.currentThread().getContextClassLoader() != null) {
			url = Thread.currentThread().getContextClassLoader().getResource(path);
		}
		return url;
	}

	/** @return the whole file, lines ended by newlines */
	public static StringBuffer readFileIntoBuffer(String filename) throws FileNotFoundException, IOException {
		StringBuffer buf = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				buf.append(line).append('\n');
			}
		} finally {
			reader.close();
		}
		return buf;
	}
}
