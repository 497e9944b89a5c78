/*
 * Prompt dialog for placing a generic ship piece. It adds a ship-definition path selector, a
 * counter-image path selector and an image preview to the speed and facing fields of
 * StarmadaMovingPromptDlg. On OK it turns the chosen paths into paths relative to the Starmada
 * library directory, stores them in the piece's attributes, and then hands off to the parent's OK
 * handling. getAdditionalFields must run before handleOk, because it creates both selectors and
 * decides hiddenFileField.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.starmada_nova.StarmadaGamePlugin;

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

public class StarmadaGenericShipPromptDlg extends StarmadaMovingPromptDlg implements
		PathSelectorListener {
	PathSelector shipDef;
	PathSelector imageFile;
	ImageIcon icon;
	/**
	 * Set when the piece already has both a ship definition and a counter file; handleOk then
	 * skips all file handling.
	 */
	boolean hiddenFileField;
	String raceSelected;

	public StarmadaGenericShipPromptDlg(Frame parent, String title,
			GameController c, GamePiece gp) {
		super(parent, title, c, gp);
	}

	protected JComponent getAdditionalFields() {
		int cnt = 0;
		JPanel jp = new JPanel();
		shipDef = new PathSelector("Enter ship definition filename: ", 0);
		shipDef.setColumns(20);
		imageFile = new PathSelector("Enter ship counter-image filename: ", 0);
		imageFile.setColumns(20);
		icon = new ImageIcon();
		imageFile.setPathSelectorListener(this);
		// Both selectors start in the library directory when one is configured, so a fresh piece
		// opens browsing there.
		if (GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID) != null) {
			shipDef.setPath(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID));
			imageFile.setPath(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID));
		}

		StarmadaGenericShipGamePieceAttributes atts = (StarmadaGenericShipGamePieceAttributes) gp
				.getAttributeObject();
		String def = atts.getShipDefFilename();
		// A definition name containing "generic.def" counts as not yet chosen. Any other name is
		// shown as its full library path and counts toward the two known files.
		if (def.indexOf("generic.def") < 0) {
			shipDef
					.setPath(Util.getFullPath(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID),
							def, false));
			new SSD(def, GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID), false);
			cnt++;
		}
		if (atts.getCounterFile() != null) {
			imageFile.setPath(Util.getFullPath(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID),
					atts.getCounterFile(), false));
			cnt++;
		}

		// both files already known: no file fields needed
		if (cnt == 2) {
			hiddenFileField = true;
			// Only the parent's speed and facing fields are returned, so the selectors and the
			// preview are never displayed.
			return super.getAdditionalFields();
		}

		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		jp.add(shipDef);
		jp.add(imageFile);
		jp.add(new JLabel(icon));

		return addSuperComponent(super.getAdditionalFields(), jp);
	}

	/**
	 * Only imageFile registers this listener. A path that does not exist, or an image that fails
	 * to load, shows the default ship counter image instead. Each branch repaints so the label
	 * picks up the changed icon.
	 */
	public void pathSelectorUpdated(PathSelector selector) {
		if (!new File(selector.getPath()).exists()) {
			icon.setImage(StarmadaGamePlugin.getDefaultShipCounterImage());
			repaint();
			return;
		}
		ImageIcon icon_;
		try {
			icon_ = Util.loadImage(selector.getPath(), false);
		} catch (Throwable th) {
			icon.setImage(StarmadaGamePlugin.getDefaultShipCounterImage());
			repaint();
			return;
		}
		icon.setImage(icon_.getImage());
		repaint();
	}

	/**
	 * Ok was pressed on the dialog,
	 */
	public void handleOk(ActionEvent ev) {
		if (hiddenFileField) {
			super.handleOk(ev);
			return;
		}
		StarmadaGenericShipGamePieceAttributes atts = (StarmadaGenericShipGamePieceAttributes) gp
				.getAttributeObject();
		String counterName = null;
		// The counter image is optional. Its attribute changes only when the path names an
		// existing file; otherwise the stored counter is left as it was.
		File f = new File(imageFile.getPath());
		if (f.isFile()) {
			// convert to relative path
			String fullName = imageFile.getPath();
			if (!Util.inLibrary(fullName, StarmadaGamePlugin.PLUGIN_ID)) {
				JOptionPane
						.showMessageDialog(
								this,
								"Sorry all counters need to be located under the "
										+ GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID) + " directory.");
				return;
			}
			// Removes as many leading characters as the library path has. With library
			// "/lib/Starmada/" and file "/lib/Starmada/ships/a.png", the stored name is
			// "ships/a.png".
			String newName = fullName.substring(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID)
					.length());
			if (icon.getImage() != null)
				counterName = newName;
		}

		if (shipDef.getPath() == null || shipDef.getPath().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please specify a ship definition.");
			return;
		}

		String fullName = shipDef.getPath();
		if (!Util.inLibrary(fullName, StarmadaGamePlugin.PLUGIN_ID)) {
			JOptionPane
					.showMessageDialog(
							this,
							"Sorry all ship definitions need to be located under the "
									+ GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID) + " directory.");
			return;
		}
		String newName = fullName.substring(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID).length());
		// Choosing the library directory itself leaves nothing after the prefix is removed, so it
		// is treated as no definition.
		if (newName.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Please specify a ship definition.");
			return;
		}
		if (counterName != null)
			atts.setCounterFile(counterName);
		atts.setShipDefFilename(GUB.getLibraryDir(StarmadaGamePlugin.PLUGIN_ID), newName, false);

		// Runs last. If the parent rejects the speed, the counter file and ship definition above
		// have already been written to the attributes.
		super.handleOk(ev);

	}
}
