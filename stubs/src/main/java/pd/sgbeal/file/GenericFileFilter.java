// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.file;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter accepting directories and files with one of the given extensions (any case). */
public class GenericFileFilter extends FileFilter {
	private final String[] extensions;
	private final String description;

	public GenericFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (name.endsWith("." + extensions[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
