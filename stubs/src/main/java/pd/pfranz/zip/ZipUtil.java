// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds zip archives. */
public class ZipUtil {

	/**
	 * Writes the files that exist into a new zip, each under its alias (or its
	 * own name when no alias is given); files that do not exist are left out.
	 */
	public static void zipFiles(String zipFilename, String[] files, String[] aliases) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFilename));
		try {
			byte[] buf = new byte[8192];
			for (int i = 0; i < files.length; i++) {
				File f = new File(files[i]);
				if (!f.isFile()) {
					continue;
				}
				String entryName = (aliases != null && i < aliases.length && aliases[i] != null) ? aliases[i] : f.getName();
				zip.putNextEntry(new ZipEntry(entryName));
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						zip.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
	}
}
