/*
 * Downloads each entry of a version list from a server into the update directory, while a small
 * frame shows progress and offers Cancel. The constructor builds the frame and starts DownloadFile
 * on its own thread. That thread makes each entry current on the event thread, streams the file,
 * and reports through progress(), which queues an UpdateProgress on the event thread.
 * UpdateProgress treats a zero position as the end of the current entry and a negative one as an
 * error. Completion, error and cancel all end in kill(), which reports the result, deletes partial
 * files and disposes the frame.
 */
package gub;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pd.pfranz.util.StreamUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * This is class downlads a file from the gubserver to use with the automatic
 * update feature.
 * 
 */

public class DownloadLatestVersionFrame extends JFrame implements StreamUtil.ProgressNotifier, ActionListener {

  // /////////////////////////////////////////////////////////////////////////
  // INTERFACES
  // /////////////////////////////////////////////////////////////////////////
  public interface DoneNotifier {

    /**
     * Called on the event thread with DONE_COMPLETED or DONE_ERROR and the last progress message;
     * a cancel does not call it.
     */
    public void completed(int status, String message);
  } // interface DoneNotifier

  // /////////////////////////////////////////////////////////////////////////
  // CONSTANTS
  // /////////////////////////////////////////////////////////////////////////
  public static final int DONE_COMPLETED = 0;
  public static final int DONE_CANCELLED = 1;
  public static final int DONE_ERROR = 2;

  // /////////////////////////////////////////////////////////////////////////
  // ATTRIBUTES
  // /////////////////////////////////////////////////////////////////////////
  DoneNotifier notifier;
  JProgressBar progress;
  JButton btn;
  JLabel downloadFile;
  boolean cancelled;
  /**
   * Starts at 0, which equals DONE_COMPLETED, so getStatus() reports completion until an outcome
   * sets it.
   */
  int status;
  String msg;
  List versionDownloadList;
  /**
   * Index of the entry being downloaded; it is written on the event thread before each download so
   * that UpdateProgress and cleanUp() read it there.
   */
  int currentItem;

  /**
   * The notifier and list are stored before init(), because init() starts the download thread
   * whose callbacks read both.
   */
  public DownloadLatestVersionFrame(String title, String server, List versionDownloadList, boolean compress,
      DoneNotifier note) {
    super(title);
    notifier = note;
    this.versionDownloadList = versionDownloadList;

    init(server, versionDownloadList, compress);
  }

  protected void init(String server, List versionDownloadList, boolean compress) {
    // create the components
    progress = new JProgressBar(0, 1000);
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    downloadFile = new JLabel("Downloading File ...");
    getContentPane().add(downloadFile);

    // the progress bar
    getContentPane().add(progress);

    // the buttons
    btn = new JButton("Cancel");
    btn.addActionListener(this);
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout(FlowLayout.CENTER));
    p.add(btn);
    getContentPane().add(p);

    // center us
    pack();
    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = getSize();
    // The width becomes a third of the screen, e.g. 640 pixels on a 1920-pixel screen; the packed
    // height is kept.
    size.width = scrSize.width / 3;
    setSize(size);
    UIUtils.centerFrame(this);

    // start the download thread
    new Thread(new DownloadFile(server, versionDownloadList, compress), "DownloadLatestVersion").start();
    // show ourself
    show();
  } // init()

  public void updateFilename(String filename) {
    downloadFile.setText("Downloading File " + filename + " ...");
  }

  // /////////////////////////////////////////////////////////////////////////
  // GETTER METHODS
  // /////////////////////////////////////////////////////////////////////////
  public int getStatus() {
    return status;
  } // getStatus();

  public String getMessage() {
    return msg;
  } // getMessage();

  public boolean isCancelled() {
    return cancelled;
  } // isCancelled()

  /**
   * Called from the download thread; the position is cast to int and handed to the event thread
   * through invokeLater, so all Swing work and outcome handling happen there.
   */
  public void progress(long pos, String msg) {
    if (progress != null) {
      SwingUtilities.invokeLater(new UpdateProgress((int) pos, msg));
    } // if
  } // progress()

  // /////////////////////////////////////////////////////////////////////////
  // METHODS: ActionListener
  // /////////////////////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent e) {
    cancel();
  } // actionPerformed

  // /////////////////////////////////////////////////////////////////////////
  // HELPER METHODS
  // /////////////////////////////////////////////////////////////////////////
  protected void kill() {
    // The dialog depends on the status the caller set just before; a cancel shows none.
    if (getStatus() == DONE_COMPLETED)
      JOptionPane.showMessageDialog(this,
          "Update Complete. To have it take effect you need to restart the client.");
    else if (getStatus() == DONE_ERROR)
      JOptionPane.showMessageDialog(this, "Error occurred while downloading. " + getMessage());

    if (btn != null)
      btn.removeActionListener(this);
    btn = null;

    cleanUp();
    dispose();
  } // kill()

  // /////////////////////////////////////////////////////////////////////////
  // EXTENDED METHODS
  // /////////////////////////////////////////////////////////////////////////
  public void cancel() {
    // Both fields are set before kill() so that its dialog choice and cleanUp() see
    // DONE_CANCELLED.
    cancelled = true;
    status = DONE_CANCELLED;
    kill();
  }// cancel()

  /**
   * clean up any files the were copied up to this point.
   * 
   */
  public void cleanUp() {
    // Deletes every entry from index 0 through currentItem, including entries that already
    // finished. Paths refused by resolveUpdateFile() are skipped silently, and failed deletes are
    // ignored.
    if (getStatus() == DONE_CANCELLED) {
      // remove the partial files.
      for (int idx = 0; idx <= currentItem; idx++) {
        GUB.VersionInfo info = (GUB.VersionInfo) versionDownloadList.get(idx);
        try {
          File f = resolveUpdateFile(info.getPath());
          f.delete();
        } catch (IOException e) {
        }
      }
    }

    if (getStatus() == DONE_ERROR) {
      // remove the partial files.
      for (int idx = 0; idx <= currentItem; idx++) {
        GUB.VersionInfo info = (GUB.VersionInfo) versionDownloadList.get(idx);
        try {
          File f = resolveUpdateFile(info.getPath());
          f.delete();
        } catch (IOException e) {
        }
      }
    }

  }

  /**
   * Resolves a path from the version list below the update directory.
   */
  private static File resolveUpdateFile(String path) throws IOException {
    // Comparing canonical paths resolves "..", so a list path such as "../x" ends outside the base
    // and is refused with an IOException. The appended separator keeps a base of /u/upd from
    // accepting /u/update2/x by plain prefix.
    File base = new File(GUB.getUpdateDir() + "/").getCanonicalFile();
    File f = new File(GUB.getUpdateDir() + "/" + path);
    String basePath = base.getPath();
    if (!basePath.endsWith(File.separator))
      basePath += File.separator;
    if (!f.getCanonicalFile().getPath().startsWith(basePath))
      throw new IOException("File is outside the update directory: " + path);
    return f;
  }

  // /////////////////////////////////////////////////////////////////////////
  // INNER CLASS: DownloadFile
  // /////////////////////////////////////////////////////////////////////////
  public class DownloadFile implements Runnable {

    String server;
    List versionDownloadList;
    boolean compress;

    public DownloadFile(String server, List versionDownloadList, boolean compress) {
      super();
      this.server = server;
      this.versionDownloadList = versionDownloadList;
      this.compress = compress;
    } // constructor

    /**
     * Downloads the entries one at a time in list order. Any Throwable, including a refused path,
     * stops the loop and is reported as position -1, which UpdateProgress treats as an error.
     */
    public void run() {
      try {
        for (int idx = 0; idx < versionDownloadList.size(); idx++) {
          GUB.VersionInfo info = (GUB.VersionInfo) versionDownloadList.get(idx);
          System.out.println("Download file = " + GUB.getUpdateDir() + "/" + info.getPath());
          // Called only for its check, so a path outside the update directory fails before
          // anything is fetched.
          resolveUpdateFile(info.getPath());

          final GUB.VersionInfo item = info;
          final int itemIdx = idx;
          // invokeAndWait makes the label, currentItem and bar range current before this entry's
          // first progress report can be queued; the bar's maximum becomes the entry size, cast to
          // int.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              updateFilename(item.getPath());
              currentItem = itemIdx;
              progress.setValue(0);
              progress.setMaximum((int) item.getSize());
            }
          });

          // download the file
          StreamUtil.downloadUrl(server + "/cgi-bin/latestversion.cgi?file=" + info.getPath(), GUB.getUpdateDir()
              + "/" + info.getPath(), compress, DownloadLatestVersionFrame.this);
        }

      } catch (Throwable e) {
        e.printStackTrace();
        progress(-1, e.toString());
      }
    } // run()

  } // class DownloadFile

  // /////////////////////////////////////////////////////////////////////////
  // INNER CLASS: UpdateProgress
  // /////////////////////////////////////////////////////////////////////////
  public class UpdateProgress implements Runnable {

    int size;
    String msg;

    public UpdateProgress(int size, String msg) {
      this.size = size;
      this.msg = msg;
    } // constructor

    /**
     * With three entries, a zero while currentItem is 1 returns because 2 < 3, and a zero while
     * currentItem is 2 finishes the download. A negative value ends with an error at once, and a
     * positive value only moves the bar.
     */
    public void run() {
      if (size == 0) {
        if (currentItem + 1 < versionDownloadList.size())
          return;
        // we are done
        if (notifier != null)
          notifier.completed(DONE_COMPLETED, msg);
        status = DONE_COMPLETED;
        kill();
      } else if (size < 0) {
        if (notifier != null)
          notifier.completed(DONE_ERROR, msg);
        status = DONE_ERROR;
        kill();
      } else {
        progress.setValue(size);
      } // if

    } // run()

  } // class UpdateProgress

}
