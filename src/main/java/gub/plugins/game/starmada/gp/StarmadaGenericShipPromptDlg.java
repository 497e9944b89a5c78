/*
 * Lets the user pick a ship definition file and a counter image for a generic Starmada ship, on
 * top of the speed and facing fields of the parent dialog. getAdditionalFields fills both path
 * selectors from the piece's attributes. If both were already set, it hides the selectors and
 * returns only the parent's fields. pathSelectorUpdated shows a preview of the chosen counter
 * image. handleOk requires both files to lie under the Starmada library directory, stores their
 * paths relative to it, and then lets the parent store speed and facing. The hiddenFileField flag
 * links getAdditionalFields to handleOk, so the fields must be built before OK is handled.
 */
package gub.plugins.game.starmada.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.starmada.StarmadaGamePlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class StarmadaGenericShipPromptDlg extends StarmadaMovingPromptDlg
		implements PathSelectorListener {

	/**
	 * Selector for the ship definition file. Only imageFile gets this dialog as its listener, so
	 * only the counter image has a live preview.
	 */
	PathSelector shipDef;

	PathSelector imageFile;
	ImageIcon icon;
	/**
	 * Set when the definition and the counter were both already known. handleOk then skips every
	 * file check and only runs the parent's logic.
	 */
	boolean hiddenFileField;

	String raceSelected;

	public StarmadaGenericShipPromptDlg(Frame frame, String title,
			GameController controller, GamePiece gp) {
		super(frame, title, controller, gp);
	}

	protected JComponent getAdditionalFields() {
		int cnt = 0;
		JPanel embedded = new JPanel();

		shipDef = new PathSelector("Enter ship definition filename: ", 0);
		shipDef.setColumns(20);
		imageFile = new PathSelector("Enter ship counter-image filename: ", 0);
		imageFile.setColumns(20);
		icon = new ImageIcon();

		imageFile.setPathSelectorListener(this);
		// Both selectors start in the Starmada library directory when one is configured; saved
		// attribute paths below may replace this.
		if (GUB.getLibraryDir("Starmada") != null) {
			shipDef.setPath(GUB.getLibraryDir("Starmada"));
			imageFile.setPath(GUB.getLibraryDir("Starmada"));
		}

		StarmadaGenericShipGamePieceAttributes attrib = (StarmadaGenericShipGamePieceAttributes) gp
				.getAttributeObject();
		String shipDefFile = attrib.getShipDefFilename();
		// A definition name that does not contain "generic.def" counts as already chosen, so its
		// full library path is shown in the selector.
		if (shipDefFile.indexOf("generic.def") < 0) {
			shipDef.setPath(Util.getFullPath(GUB.getLibraryDir("Starmada"),
					shipDefFile, false));
			new SSD(shipDefFile, GUB.getLibraryDir("Starmada"), false);
			cnt++;
		}

		if (attrib.getCounterFile() != null) {
			imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("Starmada"),
					attrib.getCounterFile(), false));
			cnt++;
		}

		// A count of 2 means both files are known. The file selectors and preview are left out,
		// leaving only the speed and facing fields.
		if (cnt == 2) {
			hiddenFileField = true;
			return super.getAdditionalFields();
		}
		embedded.setLayout(new BoxLayout(embedded, BoxLayout.Y_AXIS));
		embedded.add(shipDef);
		embedded.add(imageFile);
		embedded.add(new JLabel(icon));
		return addSuperComponent(super.getAdditionalFields(), embedded);
	}

	public void pathSelectorUpdated(PathSelector sel) {
		// A missing file, such as a half-typed path, shows the default counter image instead of a
		// stale preview.
		if (!new File(sel.getPath()).exists()) {
			icon.setImage(StarmadaGamePlugin.getDefaultShipCounterImage());
			repaint();
			return;
		}
		ImageIcon img = null;
		try {
			img = Util.loadImage(sel.getPath(), false);
		} catch (Throwable t) {
			icon.setImage(StarmadaGamePlugin.getDefaultShipCounterImage());
			repaint();
			return;
		}
		icon.setImage(img.getImage());
		repaint();

	}

	public void handleOk(ActionEvent evt) {
		if (hiddenFileField) {
			super.handleOk(evt);
			return;
		}
		StarmadaGenericShipGamePieceAttributes attrib = (StarmadaGenericShipGamePieceAttributes) gp
				.getAttributeObject();

		String newCounterFile = null;
		// A counter path that is not an existing regular file is ignored, and the stored counter
		// stays as it was.
		if (new File(imageFile.getPath()).isFile()) {
			String imgFileName = imageFile.getPath();
			if (!Util.inLibrary(imgFileName, "Starmada")) {
				JOptionPane
						.showMessageDialog(
								this,
								"Sorry all counters need to be located under the "
										+ GUB.getLibraryDir("Starmada")
										+ " directory.");
				return;
			}
			// Strips the library prefix by length. For example, with library dir "/lib/sm" and
			// path "/lib/sm/a.png", the stored name is "/a.png".
			imgFileName = imgFileName.substring(GUB
					.getLibraryDir("Starmada").length());
			if (icon.getImage() != null) {
				newCounterFile = imgFileName;
			}
		}

		if (shipDef.getPath() == null || shipDef.getPath().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please specify a ship definition.");
			return;
		} else {
			String shipDefFileName = shipDef.getPath();
			if (!Util.inLibrary(shipDefFileName, "Starmada")) {
				JOptionPane
						.showMessageDialog(
								this,
								"Sorry all ship definitions need to be located under the "
										+ GUB.getLibraryDir("Starmada")
										+ " directory.");
				return;
			}
			shipDefFileName = shipDefFileName.substring(GUB.getLibraryDir(
					"Starmada").length());

			// An empty remainder means the selector points at the library directory itself, which
			// is not a definition file.
			if (shipDefFileName.length() == 0) {
				JOptionPane.showMessageDialog(this,
						"Please specify a ship definition.");
				return;
			}
			if (newCounterFile != null) {
				attrib.setCounterFile(newCounterFile);
			}
			// set it with this base library directory
			attrib.setShipDefFilename(shipDefFileName, GUB
					.getLibraryDir("Starmada"), false);

			// The parent stores speed and facing only after both files have passed the checks.
			super.handleOk(evt);
		}
	}

}
