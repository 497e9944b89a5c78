/*
 * Window for super users that follows the program's debug output. After GUB.setupLogging, stdout
 * goes to debug.out in the debug folder; a repeating one-second timer appends whatever the file has
 * gained since the last tick. If the file shrinks (logs rotated) the view starts over. Closing
 * stops the timer, saves the window bounds and disposes.
 */
package gub.debug;

import gub.GUB;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class DebugConsole extends JFrame implements ActionListener {
  Timer timer;
  JTextArea text;
  File file;
  long read = 0;

  public DebugConsole(File file) {
    super("Debug Console");
    this.file = file;
    text = new JTextArea(30, 100);
    text.setEditable(false);
    text.setFont(new Font("Monospaced", Font.PLAIN, 12));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    update();
    timer = new Timer(1000, this);
    timer.setRepeats(true);
    timer.start();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        timer.stop();
        Util.saveWindowBounds(DebugConsole.this, "DebugConsoleWindow");
        dispose();
      }
    });
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    pack();
    Util.restoreWindowBounds(this, "DebugConsoleWindow");
    setVisible(true);
  }

  public void actionPerformed(ActionEvent evt) {
    System.out.flush();
    update();
  }

  /**
   * Appends the bytes written to the file since the last call.
   */
  protected void update() {
    long len = file.length();
    if (len < read) {
      read = 0;
      text.setText("");
    }
    if (len == read) {
      return;
    }
    try {
      RandomAccessFile in = new RandomAccessFile(file, "r");
      try {
        byte[] buf = new byte[(int) (len - read)];
        in.seek(read);
        in.readFully(buf);
        read = len;
        text.append(new String(buf));
        text.setCaretPosition(text.getDocument().getLength());
      } finally {
        in.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void startTool() {
    new DebugConsole(new File(GUB.getDebugFileDir() + "debug.out"));
  }
}
