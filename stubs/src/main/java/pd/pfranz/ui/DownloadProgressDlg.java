// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pd.pfranz.util.StreamUtil;

/**
 * Downloads a URL while showing a progress bar with a Cancel button. The bytes go to a file, or
 * are kept (getBytes) when no file is given; StreamUtil does the download. Building a modal
 * dialog returns when the download has ended; getStatus then tells how: DONE, CANCELLED (1) or
 * ERROR (2, with getMessage).
 */
public class DownloadProgressDlg extends JDialog implements StreamUtil.ProgressNotifier {
	public static final int RUNNING = -1, DONE = 0, CANCELLED = 1, ERROR = 2;
	protected volatile int status = RUNNING;
	protected volatile boolean cancelled;
	protected String message;
	protected byte[] bytes;
	protected JProgressBar bar = new JProgressBar();
	protected boolean ended;
	protected StreamUtil.ProgressNotifier notifier;

	public DownloadProgressDlg(Frame owner, String title, boolean modal, final String url, final String file,
			final boolean compressed, final long size, final StreamUtil.ProgressNotifier notifier) {
		super(owner, title, modal);
		bar.setMaximum((int) Math.max(1, size));
		bar.setStringPainted(true);
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> cancel());
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.add(new JLabel(title), BorderLayout.NORTH);
		p.add(bar, BorderLayout.CENTER);
		p.add(cancel, BorderLayout.EAST);
		getContentPane().add(p);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		Thread t = new Thread(() -> {
			download(url, file, compressed, notifier);
			SwingUtilities.invokeLater(() -> {
				ended = true;
				dispose();
			});
		}, "DownloadProgressDlg");
		t.setDaemon(true);
		t.start();
		if (!ended)
			setVisible(true);
	}

	protected void download(String url, String file, boolean compressed, StreamUtil.ProgressNotifier notifier) {
		this.notifier = notifier;
		try {
			if (file == null)
				bytes = StreamUtil.downloadUrl(url, compressed, this, null);
			else
				StreamUtil.downloadUrl(url, file, compressed, this);
			status = cancelled ? CANCELLED : DONE;
		} catch (Exception e) {
			message = e.toString();
			status = cancelled ? CANCELLED : ERROR;
			progress(-1, message);
		}
	}

	public void progress(final long pos, String msg) {
		if (pos >= 0)
			SwingUtilities.invokeLater(() -> bar.setValue((int) pos));
		if (notifier != null)
			notifier.progress(pos, msg);
	}

	public boolean isCancelled() {
		return cancelled || (notifier != null && notifier.isCancelled());
	}

	public void cancel() {
		cancelled = true;
	}

	public int getStatus() {
		return status;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getMessage() {
		return message;
	}
}
