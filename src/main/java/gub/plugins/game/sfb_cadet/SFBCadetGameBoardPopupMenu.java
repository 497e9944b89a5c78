/*
 * Popup menu for the cadet board that starts from the base toolbar items and removes the
 * board-size, centering and floating-window actions along with one separator.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBGameBoardPopupMenu;

import java.util.Vector;

public class SFBCadetGameBoardPopupMenu extends SFBGameBoardPopupMenu
{
  public SFBCadetGameBoardPopupMenu(GameBoard gameBoard)
  {
    super(gameBoard);
  }

  /**
   * Define items for the detachable toolbar
   */
  protected Vector getToolbarItems()
  {
      Vector listItems = super.getToolbarItems();
      // Any failure during removal is printed and the partly trimmed list is still returned, so
      // the toolbar is built anyway.
      try {
        removeToolbarItem(listItems, "ACTION_CHANGE_BOARD_SIZE");
        removeToolbarItemSeparator(listItems, 1);
        removeToolbarItem(listItems, "ACTION_CENTER_BOARD");
        removeToolbarItem(listItems, "ACTION_CENTER_BOARD_ON_DOT");
        removeToolbarItem(listItems, "FLOATING_WINDOWS");
      } catch (Throwable e) {
        e.printStackTrace();
      }
      return listItems;
  } 
}
