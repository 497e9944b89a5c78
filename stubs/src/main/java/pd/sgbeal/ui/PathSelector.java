// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A labelled path field with a "..." button that opens a file chooser (open or save dialog, as
 * JFileChooser.OPEN_DIALOG / SAVE_DIALOG). A chosen file, a typed path (Enter or leaving the
 * field) and setPath tell the listener.
 */
public class PathSelector extends JPanel {
	protected JTextField text = new JTextField(15);
	protected JFileChooser chooser = new JFileChooser();
	protected int dialogType;
	protected PathSelectorListener listener;
	protected boolean resizeText = true;

	public PathSelector(String label, int dialogType) {
		super(new BorderLayout(3, 0));
		this.dialogType = dialogType;
		add(new JLabel(label), BorderLayout.WEST);
		add(text, BorderLayout.CENTER);
		JButton browse = new JButton("...");
		browse.setToolTipText("Browse");
		browse.addActionListener(e -> browse());
		add(browse, BorderLayout.EAST);
		text.addActionListener(e -> fireUpdated());
		text.addFocusListener(new FocusAdapter() {
			String before;

			public void focusGained(FocusEvent e) {
				before = text.getText();
			}

			public void focusLost(FocusEvent e) {
				if (!text.getText().equals(before))
					fireUpdated();
			}
		});
	}

	protected void browse() {
		File f = new File(getPath());
		chooser.setCurrentDirectory(f.isDirectory() ? f : f.getParentFile());
		if (!f.isDirectory())
			chooser.setSelectedFile(f);
		int ret = dialogType == JFileChooser.SAVE_DIALOG ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION)
			setPath(chooser.getSelectedFile().getPath());
	}

	protected void fireUpdated() {
		if (listener != null)
			listener.pathSelectorUpdated(this);
	}

	public String getPath() {
		return text.getText();
	}

	public void setPath(String path) {
		setPath(path, true);
	}

	/** Sets the path; notify says whether the listener hears of it. */
	public void setPath(String path, boolean notify) {
		text.setText(path);
		if (notify)
			fireUpdated();
	}

	public void setPathSelectorListener(PathSelectorListener l) {
		listener = l;
	}

	public void setColumns(int columns) {
		text.setColumns(columns);
		revalidate();
	}

	/** With false the field keeps its preferred width instead of stretching in a wide layout. */
	public void setResizeText(boolean resize) {
		resizeText = resize;
		revalidate();
	}

	public java.awt.Dimension getMaximumSize() {
		return resizeText ? super.getMaximumSize() : getPreferredSize();
	}

	public JFileChooser getJFileChooser() {
		return chooser;
	}

	public void setAccessory(JComponent c) {
		chooser.setAccessory(c);
	}

	public void setFileFilter(FileFilter filter) {
		chooser.setFileFilter(filter);
	}
}
