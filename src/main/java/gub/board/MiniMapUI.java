/*
 * A view holding a small copy of the board map, refreshed by GameBoard.updateMiniMapUI.
 */
package gub.board;

import pd.pfranz.map.Map;

public interface MiniMapUI
{
	public Map getMap();
	public void setBoardAsImage(boolean imageMode);
	public void invalidate();
	public void repaint();
}
