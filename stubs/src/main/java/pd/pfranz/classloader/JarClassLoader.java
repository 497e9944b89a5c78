// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.classloader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/** Loads classes and resources from a set of jar files and gives each jar's manifest. */
public class JarClassLoader {
	private final String[] jarFiles;
	private final URLClassLoader loader;

	public JarClassLoader(String[] jarFiles) {
		this.jarFiles = jarFiles == null ? new String[0] : jarFiles;
		List<URL> urls = new ArrayList<URL>();
		for (int i = 0; i < this.jarFiles.length; i++) {
			try {
				urls.add(new File(this.jarFiles[i]).toURI().toURL());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), JarClassLoader.class.getClassLoader());
	}

	/** @return the loader over all the jars, whose parent is the program's own loader */
	public ClassLoader getLoader() {
		return loader;
	}

	public int getJarFileCount() {
		return jarFiles.length;
	}

	public String getJarFile(int i) {
		return jarFiles[i];
	}

	/** @return the jar's manifest; an empty one if the jar has none or cannot be read */
	public Manifest getManifest(int i) {
		try {
			JarFile jar = new JarFile(jarFiles[i]);
			try {
				Manifest man = jar.getManifest();
				return man == null ? new Manifest() : man;
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new Manifest();
		}
	}
}
