/*
 * Stand-in for an outside library (pd.pfranz.util), written from its callers in this program.
 */
package pd.pfranz.util;

/**
 * Converts bytes to and from text of two hexadecimal digits per byte.
 */
public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String convertByteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(DIGITS[(bytes[i] >> 4) & 0xf]);
			sb.append(DIGITS[bytes[i] & 0xf]);
		}
		return sb.toString();
	}

	/**
	 * Reads two digits per byte, either case; an odd length or a character that is no
	 * hexadecimal digit throws IllegalArgumentException.
	 */
	public static byte[] convertHexStringToByteArray(String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits");
		}
		byte[] result = new byte[s.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex digit at " + (2 * i));
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}
