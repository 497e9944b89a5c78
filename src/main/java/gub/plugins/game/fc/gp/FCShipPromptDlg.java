/*
 * Prompt for a ship piece that adds a track-movement checkbox and, when the ship has an SSD, one
 * OptionSelectionPanel for each option box kind present on it. createOptionListPanel records each
 * panel in options, and handleOk walks that list to write option mounts into the SSD and store
 * each panel's option string as an attribute before handing on to the superclass.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.OptionSelection;
import gub.plugins.game.fc.OptionSelectionPanel;
import gub.plugins.game.fc.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FCShipPromptDlg extends FCMovingPromptDlg {

	protected JCheckBox trackMovement;
	protected ArrayList options;

	public FCShipPromptDlg(Frame owner, String title, GameController gameController, GamePiece gamePiece) {
		super(owner, title, gameController, gamePiece);
	}

	protected JComponent getAdditionalFields() {
		JPanel fields = new JPanel();
		trackMovement = new JCheckBox(" Track Movement? ", true);

		fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
		fields.add(trackMovement);

		initOptionMounts(fields);

		return addSuperComponent(super.getAdditionalFields(), fields);
	}

	protected void initOptionMounts(JPanel fields) {
		FCShipGamePiece shipPiece = (FCShipGamePiece) gp;

		// Add a selection panel for each option box kind found on the ship's SSD.
		SSD ssd = shipPiece.getSSD();

		if (ssd != null) {
			JPanel optionsPanel = createOptionListPanel(ssd);
			fields.add(optionsPanel);
		}
	}

	protected JPanel createOptionListPanel(SSD ssd) {
		int[] boxTypes = OptionSelection.getListOfBoxTypes();
		JPanel boxPanel = new JPanel();
		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));

		// Clearing on a rebuild drops panels for an earlier SSD, so handleOk only sees the panels
		// on screen.
		if (options == null)
			options = new ArrayList();
		else
			options.clear();

		for (int i = 0; i < boxTypes.length; i++) {
			SSD.Box[] boxs = ssd.findBoxByKind(boxTypes[i]);
			// A box kind the SSD has no boxes for gets no panel.
			if (boxs != null && boxs.length > 0) {
				OptionSelectionPanel panel = new OptionSelectionPanel(boxTypes[i], boxs);
				options.add(panel);
				boxPanel.add(panel);
			}
		}
		return boxPanel;
	}

	public void handleOk(ActionEvent e) {
		FCShipGamePiece ssgp = (FCShipGamePiece) gp;
		ssgp.setTrackLocation(trackMovement.getModel().isSelected());

		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				OptionSelectionPanel panel = (OptionSelectionPanel) options.get(i);
				panel.setOptionMounts(ssgp.getSSD());
				ssgp.setAttribute(panel.getAttribute(), panel.getOptionString());
			}
			// The SSD is reprocessed only when at least one option panel applied mounts.
			if (options.size() > 0)
				ssgp.processSSD();
		}
		super.handleOk(e);
	}
}
