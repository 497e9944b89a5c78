// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.util;

import java.util.StringTokenizer;

/** Lenient conversions of stored text values. */
public class ValueUtil {

	/** "1", "true", "yes" and "on" (any case) are true; everything else, null included, is false. */
	public static boolean getBooleanValue(String value) {
		if (value == null) {
			return false;
		}
		String v = value.trim();
		return v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on");
	}

	/** @return the integer, or 0 if value is not one */
	public static int getIntValue(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return (int) getDoubleValue(value);
		}
	}

	/** @return the number, or 0 if value is not one */
	public static double getDoubleValue(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return the first (optionally signed) run of digits in the text, e.g. "-3x" gives -3; 0 if none */
	public static int getDirtyIntValue(String value) {
		if (value == null) {
			return 0;
		}
		int len = value.length();
		for (int i = 0; i < len; i++) {
			if (Character.isDigit(value.charAt(i))) {
				int end = i;
				while (end < len && Character.isDigit(value.charAt(end))) {
					end++;
				}
				boolean negative = i > 0 && value.charAt(i - 1) == '-';
				try {
					int v = Integer.parseInt(value.substring(i, end));
					return negative ? -v : v;
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}
		return 0;
	}

	public static boolean isNumber(String value) {
		if (value == null) {
			return false;
		}
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** @return the comma separated integers, or null if the text is empty or holds a non-integer */
	public static int[] getIntArrayValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(value, ",");
		int[] ret = new int[st.countTokens()];
		try {
			for (int i = 0; i < ret.length; i++) {
				ret[i] = Integer.parseInt(st.nextToken().trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return ret;
	}

	/** @return the values comma separated, the form getIntArrayValue reads */
	public static String getString(int[] values) {
		if (values == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				buf.append(',');
			}
			buf.append(values[i]);
		}
		return buf.toString();
	}
}
