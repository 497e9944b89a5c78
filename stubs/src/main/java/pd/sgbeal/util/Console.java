// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.util;

/** Something that shows console text to the user. */
public interface Console {
	public void console(String text);
}
