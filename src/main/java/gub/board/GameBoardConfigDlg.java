/*
 * Dialog that fetches the game board from the controller, keeps it and hands it to an init step
 * that adds nothing.
 */
package gub.board;

import gub.GameController;

import java.awt.Frame;

import javax.swing.JDialog;

public class GameBoardConfigDlg extends JDialog
{
  GameBoard board;

  public GameBoardConfigDlg(Frame parent, GameController gc, String title)
  {
    super(parent, title);
    board = gc.getGameBoard();
    init(board);
  }


  private void init(GameBoard board)
  {
  }

} // class GameBoardConfigDlg
