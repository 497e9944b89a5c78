/*
 * A floating window whose bounds GamePanel saves and restores under the name it reports.
 */
package gub.board;

public interface RestoreSavePosition
{
	public String getWindowName();
}
