/*
 * Non-modal dialog titled "Capture" that shows the board's captured image in a scroll pane at
 * 200x200 pixels and displays itself as soon as it is constructed.
 */
package gub.board;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class ImageDlg extends JDialog
{
  GameBoard board;
  JLabel label;

  public ImageDlg(Frame parent, GameBoard board)
  {
    super(parent, "Capture", false);
    this.board = board;
    init();
  }
  
  protected void init()
  {
    Image image = board.captureBoard();
    label = new JLabel(new ImageIcon(image));
    getContentPane().add(new JScrollPane(label));
    setSize(200, 200);
    show();
  }

}
