// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A file chooser that carries a text: an approved save dialog writes the text to the chosen file
 * (adding the extension when the name lacks it), an approved open dialog reads the file's text,
 * which getTextToSave then gives.
 */
public class JFileSaver extends JFileChooser {
	protected String text;
	protected String extension;

	public JFileSaver() {
		super();
	}

	public JFileSaver(String path) {
		super(path);
	}

	public void setTextToSave(String text) {
		this.text = text;
	}

	public String getTextToSave() {
		return text;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int showSaveDialog(Component parent) {
		int ret = super.showSaveDialog(parent);
		if (ret == APPROVE_OPTION) {
			File f = getSelectedFile();
			if (extension != null && !f.getName().toLowerCase().endsWith("." + extension.toLowerCase()))
				f = new File(f.getPath() + "." + extension);
			try {
				Files.write(f.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
				setSelectedFile(f);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, "Could not save " + f + ": " + e.getMessage());
				return ERROR_OPTION;
			}
		}
		return ret;
	}

	public int showOpenDialog(Component parent) {
		int ret = super.showOpenDialog(parent);
		if (ret == APPROVE_OPTION) {
			try {
				text = new String(Files.readAllBytes(getSelectedFile().toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, "Could not read " + getSelectedFile() + ": " + e.getMessage());
				return ERROR_OPTION;
			}
		}
		return ret;
	}
}
