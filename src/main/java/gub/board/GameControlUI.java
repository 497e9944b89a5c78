/*
 * The window that hosts the plugin's game control panel (piece lists, action bar and chat), as a
 * dialog or a frame; the board and game panel reach it through this interface.
 */
package gub.board;

import javax.swing.JComponent;

public interface GameControlUI
{
	public void show();
	public void moveToFront();
	public void setTitle(String title);
	public JComponent getActionBar();
	public void setEnabledActionButtons(boolean flag);
	public void gameRestored();
	public void initChatBuffer();
	public void prependChatLog(String log);
	public void updateChatStyles();
}
