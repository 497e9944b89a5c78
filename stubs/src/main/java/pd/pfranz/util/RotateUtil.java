// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.io.File;
import java.io.IOException;

/** Keeps numbered old copies of log and backup files: name.1 is the newest, name.N the oldest. */
public class RotateUtil {

	/** Moves name.(i) to name.(i+1) for the old copies and name itself to name.1, keeping at most max copies. */
	public static void rotateLogs(String name, int max) {
		shift(name, max);
		File f = new File(name);
		if (max > 0 && f.exists()) {
			f.renameTo(new File(name + ".1"));
		}
	}

	/**
	 * Shifts the copies of name as rotateLogs does, then copies the given files (if
	 * any) one after the other into name.1, the newest copy.
	 */
	public static void pushRotateLogs(String name, int max, String[] files) {
		if (max <= 0) {
			return;
		}
		shift(name, max);
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i] != null && new File(files[i]).exists()) {
				try {
					StreamUtil.copyFile(files[i], name + ".1");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void shift(String name, int max) {
		if (max <= 0) {
			return;
		}
		File oldest = new File(name + "." + max);
		if (oldest.exists()) {
			oldest.delete();
		}
		for (int i = max - 1; i >= 1; i--) {
			File f = new File(name + "." + i);
			if (f.exists()) {
				f.renameTo(new File(name + "." + (i + 1)));
			}
		}
	}
}
