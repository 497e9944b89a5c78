package gub;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;

import pd.sgbeal.ui.UIUtils;

/**
 * A message box that cannot be closed by the user
 */

public class DownloadMsgDlg extends JDialog {

  public DownloadMsgDlg(Frame p, String title, String msg) {
    super(p, title, false);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JLabel(msg), BorderLayout.CENTER);
    pack();

    // center the dialog
    UIUtils.centerDialog(this);
    show();
    invalidate();
    repaint();
  }
}
