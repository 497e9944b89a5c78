// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.nio.charset.StandardCharsets;

/** Base64 text of strings (UTF-8), handed on to java.util.Base64. */
public class Base64 {
	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** @return the decoded text, or null if str is not Base64 */
	public static String decodeString(String str) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(str), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
