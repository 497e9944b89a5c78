/*
 * Builds the prompt for placing a seeking weapon: the user picks a launching unit they own, a
 * launcher designator on that ship, a weapon type, a pseudo flag and a target, and handleOk writes
 * these onto the FCSeekingWeaponGamePiece. getAdditionalFields creates the widgets and fills the
 * unit and target lists, then postInit derives boxType from the piece's weapon type and fills
 * designators and types again. Item listeners chain the combos: choosing a unit refills
 * designators, choosing a designator refills types, and choosing a type updates speed and the
 * pseudo box. Every launcher lookup keys on boxType plus the designator text currently shown.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableType;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.JTextComboPanel;

public class FCSeekingWeaponPromptDlg extends FCMovingPromptDlg implements ItemListener {
	/**
	 * Holds a GamePieceListInfo wrapper for each unit the user owns; the wrapped gp of the
	 * selected entry is the launcher that every designator and type lookup reads.
	 */
	protected JComboBox GamePieceListInfo;
	protected JCheckBox ballistic;
	protected JCheckBox pseudo;
	protected JTextComboPanel typeUsed;
	protected JTextComboPanel launchingFrom;
	protected JTextArea special_orders;
	protected JTextComboPanel targetPanel;
	/**
	 * SSD box kind passed with a designator to every launcher query; postInit replaces it with the
	 * kind derived from the weapon's type string.
	 */
	protected int boxType = 3;

	public FCSeekingWeaponPromptDlg(Frame owner, String title, GameController gameController, GamePiece gamePiece) {
		super(owner, title, gameController, gamePiece);
		// postInit reads GamePieceListInfo, launchingFrom and typeUsed, so the widgets created in
		// getAdditionalFields must exist before it runs.
		postInit();
	}

	protected JComponent getAdditionalFields() {
		JComponent gameSpecificFields = new JPanel();
		JPanel bottomFields = new JPanel();
		JPanel topFields = new JPanel();

		FCSeekingWeaponGamePiece swgp = (FCSeekingWeaponGamePiece) gp;

		GamePieceListInfo = new JComboBox();
		ballistic = new JCheckBox("Ballistic ?", false);
		pseudo = new JCheckBox("Pseudo ?", false);
		special_orders = new JTextArea();
		typeUsed = new JTextComboPanel();
		launchingFrom = new JTextComboPanel();
		targetPanel = new JTextComboPanel();

		// Registered before the list is filled: adding the first item to an empty JComboBox
		// selects it and fires SELECTED, so itemStateChanged already fills launchingFrom for that
		// unit.
		GamePieceListInfo.addItemListener(this);
		// Starts from the value stored on the piece; selectPseudo may overwrite it once a type is
		// matched.
		pseudo.getModel().setSelected(swgp.getPseudo());

		fillGamePieceListInfo(GamePieceListInfo);
		fillTargetUnit();
		ballistic.addItemListener(new ToggleBallistic());

		gameSpecificFields.setLayout(new BorderLayout());
		topFields.setLayout(new BoxLayout(topFields, BoxLayout.Y_AXIS));
		topFields.add(addField("Select Launching Unit :", GamePieceListInfo));
		topFields.add(addField("Type :", typeUsed));
		topFields.add(addField(null, pseudo));
		topFields.add(addField("Launching From? :", launchingFrom));
		topFields.add(addField(null, ballistic));
		topFields.add(addField("Target :", targetPanel));
		gameSpecificFields.add(topFields, BorderLayout.NORTH);
		gameSpecificFields.add(special_orders, BorderLayout.CENTER);

		return addSuperComponent(super.getAdditionalFields(), gameSpecificFields);
	}

	protected void postInit() {
		FCSeekingWeaponGamePiece swgp = (FCSeekingWeaponGamePiece) gp;
		// Recomputes the box kind from the weapon's type string, then refills designators and
		// types, because the lists built in getAdditionalFields were keyed on the earlier boxType.
		boxType = SSD.getBoxTypeFromString(swgp.getSeekingWeaponType());
		fillFromSelectedUnit();
		fillTypes();
		// Listeners are added only after the initial fill, so the fills above do not trigger them.
		launchingFrom.addItemListener(new SelectLauncher());
		typeUsed.addItemListener(new SelectType());
	}

	/**
	 * Offers every piece except turn and slip markers as a target and preselects the first ship
	 * the local user does not own; with no pieces the target list stays unfilled. Example: pieces
	 * [own ship A, marker "Point of Turn", ship B not locally owned, other piece C] give labels
	 * [A, B, C] with B selected.
	 */
	void fillTargetUnit() {
		Vector gps = game.getGamePieces(true);
		Vector labels = new Vector();
		String targetName = null;

		if (gps == null)
			return;

		for (int i = 0; i < gps.size(); i++) {
			GamePiece gp = (GamePiece) gps.elementAt(i);

			if (gps.elementAt(i) instanceof FCMiscGamePiece) {
				String type = ((FCMiscGamePiece) gps.elementAt(i)).getType();
				if ("Point of Turn".equals(type) || "Point of Slip".equals(type))
					continue;
			}
			labels.addElement(gp.getLabel());
			if (targetName == null && gp instanceof FCShipGamePiece && !gp.isLocalOwner()) {
				targetName = gp.getLabel();
			}
		}

		targetPanel.setData(labels);
		if (targetName != null) {
			targetPanel.setSelectedItem(targetName);
		}
	}

	/**
	 * Lists the pieces whose owner attribute equals the current user name and finds the launcher
	 * by matching the piece's launch unit id against each piece's ID; the last match wins, and with no
	 * match index 0 is used. Designators are filled from that unit directly because the combo
	 * itself still shows its first entry at this point.
	 */
	void fillGamePieceListInfo(JComboBox comboBox) {
		Vector gps = game.findGamePieceExistsByAttribute("owner", GUB.getGUB().getUserName(), 2);
		FCSeekingWeaponGamePiece swgp = (FCSeekingWeaponGamePiece) gp;
		int selected = 0;

		if (gps == null) {
			launchingFrom.setText("");
			return;
		}

		for (int i = 0; i < gps.size(); i++) {
			if (swgp.getLaunchUnitId() != null && swgp.getLaunchUnitId().equals(((GamePiece) gps.elementAt(i)).getID())) {
				selected = i;
			}
			comboBox.addItem(new GamePieceListInfo((GamePiece) gps.elementAt(i)));
		}

		// Fill the Launch from with the selected unit, the first one in the list by default.
		if (gps.size() > 0 && gps.elementAt(selected) instanceof FCShipGamePiece) {
			fillLaunchingFrom((FCShipGamePiece) gps.elementAt(selected));
		} else {
			launchingFrom.setText("");
		}

		// Ok now if there was a launch unit id, then this gp was created as a result of the launching of a seeking weapon from that unit.
		if (swgp.getLaunchUnitId() != null && swgp.getLaunchUnitId().length() > 0) {
			// A weapon that already has a launcher keeps it; selecting a different index fires
			// itemStateChanged, which refills designators for that unit.
			comboBox.setEnabled(false);
			if (selected < gps.size())
				comboBox.setSelectedIndex(selected);
		}
		gps = null;
	}

	void fillLaunchingFrom(FCShipGamePiece sgp) {
		launchingFrom.setData(sgp.getDesignators(boxType));
	}

	/**
	 * Fills the type combo with the names of the defs the ship lists for this box kind and
	 * designator, then matches speed and pseudo to whatever name the combo now shows. A null or
	 * empty def list is handed to setData as is and skips the speed and pseudo updates.
	 */
	void fillTypes(FCShipGamePiece sgp, String designator) {
		Vector tdefs = sgp.getExpendableTypeDef(boxType, designator);
		if (tdefs == null || tdefs.size() == 0) {
			typeUsed.setData(tdefs);
			return;
		}
		Vector types = new Vector();
		for (int i = 0; i < tdefs.size(); i++) {
			types.addElement(tdefs.elementAt(i).toString());
		}
		typeUsed.setData(types);
		selectSpeed(sgp, designator);
		selectPseudo(sgp, designator);
	}

	/**
	 * Copies the speed of the def whose name equals the type text into the inherited speed field;
	 * nothing changes when no def matches or the launcher has no type for the designator.
	 */
	void selectSpeed(FCShipGamePiece sgp, String designator) {
		Vector tdefs = sgp.getExpendableTypeDef(boxType, designator);
		String etype = sgp.getExpendableType(boxType, designator);
		if (etype == null || tdefs == null || tdefs.size() <= 0) {
			return;
		}
		String selType = typeUsed.getText();
		if (selType == null)
			return;
		// If we don't select a type yet this returns null.

		ExpendableType.getType(etype);
		for (int i = 0; i < tdefs.size(); i++) {
			if (selType.equals(tdefs.elementAt(i).toString())) {
				speed.setText("" + ((ExpendableTypeDef) tdefs.elementAt(i)).getSpeed());
				return;
			}
		}
	}

	// Just to make sure this stays on in a single place for now.
	void setPseudo(boolean set) {
		pseudo.getModel().setSelected(set);
	}

	/**
	 * A matched Plasma def sets the pseudo box from its own isPseudo flag and any other matched
	 * def clears it, so the flag never carries over to a non-plasma type; no match leaves the box
	 * as it is.
	 */
	void selectPseudo(FCShipGamePiece sgp, String designator) {
		Vector tdefs = sgp.getExpendableTypeDef(boxType, designator);
		String etype = sgp.getExpendableType(boxType, designator);
		if (etype == null || tdefs == null || tdefs.size() <= 0) {
			return;
		}
		String selType = typeUsed.getText();
		if (selType == null)
			return;
		// If we don't select a type yet this returns null.

		ExpendableType.getType(etype);
		for (int i = 0; i < tdefs.size(); i++) {
			if (selType.equals(tdefs.elementAt(i).toString())) {
				ExpendableTypeDef tdef = (ExpendableTypeDef) tdefs.elementAt(i);
				if (tdef instanceof Plasma) {
					setPseudo(((Plasma) tdef).isPseudo());
					return;
				} else {
					setPseudo(false);
					return;
				}
			}
		}
	}

	/**
	 * Gives the type name to store on the piece: a matched plasma def is first passed through
	 * Plasma.convertToReal, other matched defs keep their own name, and with no defs or no match
	 * the raw combo text is returned. The pseudo choice is saved separately from the checkbox in
	 * handleOk.
	 */
	protected String trimPseudo(FCShipGamePiece sgp, String designator) {
		Vector tdefs = sgp.getExpendableTypeDef(boxType, designator);
		String etype = sgp.getExpendableType(boxType, designator);
		if (etype == null || tdefs == null || tdefs.size() <= 0) {
			return typeUsed.getText();
		}
		String selType = typeUsed.getText();
		if (selType == null)
			return selType;
		// If we don't select a type yet this returns null.

		ExpendableType.getType(etype);
		for (int i = 0; i < tdefs.size(); i++) {
			if (selType.equals(tdefs.elementAt(i).toString())) {
				ExpendableTypeDef tdef = (ExpendableTypeDef) tdefs.elementAt(i);
				if (tdef instanceof Plasma)
					tdef = Plasma.convertToReal((Plasma) tdef); // pseudos -> reals

				return tdef.toString();
			}
		}
		return typeUsed.getText();
	}

	/**
	 * Returns null when the launcher reports no type for this box kind and designator.
	 */
	ExpendableType getExpendableType(FCShipGamePiece sgp, String designator) {
		String etype = sgp.getExpendableType(boxType, designator);
		if (etype != null) {
			return ExpendableType.getType(etype);
		}
		return null;
	}

	public void initSize() {
		setSize(200, 300);
	}

	/**
	 * For a ship launcher the stored type is the trimmed name, while the def line and base speed
	 * come from the def whose name equals the untrimmed selection, skipping null entries; without
	 * a match only the type is set. Any other launcher, or none, stores the selection text as is,
	 * and a null selection leaves the piece untouched.
	 */
	protected void setTypeForPiece(FCSeekingWeaponGamePiece ssgp, String selType) {
		if (selType == null) {
			return;
		}
		if (GamePieceListInfo.getSelectedItem() != null
				&& ((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
			FCShipGamePiece shipLauncher = (FCShipGamePiece) ((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp;
			ssgp.setType(trimPseudo(shipLauncher, launchingFrom.getText()));
			// Adjust speed for the selected type to the launcher.
			getExpendableType(shipLauncher, launchingFrom.getText());
			Vector tdefs = shipLauncher.getExpendableTypeDef(boxType, launchingFrom.getText());
			if (tdefs != null) {
				for (int i = 0; i < tdefs.size(); i++) {
					if (tdefs.elementAt(i) == null)
						continue;
					if (selType.equals(tdefs.elementAt(i).toString())) {
						ssgp.setTypeDefLine(((ExpendableTypeDef) tdefs.elementAt(i)).createLine());
						ssgp.setBaseSpeed(((ExpendableTypeDef) tdefs.elementAt(i)).getSpeed());
						break;
					}
				}
			}
		} else {
			ssgp.setType(selType);
		}
	}

	public void handleOk(ActionEvent e) {
		FCSeekingWeaponGamePiece swgp = (FCSeekingWeaponGamePiece) gp;
		FCPlugin gamePlugin = (FCPlugin) game.getGamePlugin();

		swgp.setTarget(targetPanel.getText());

		String stemp;
		// A BadLocationException leaves the piece's earlier special orders in place.
		try {
			Document doc = special_orders.getDocument();
			stemp = doc.getText(0, doc.getLength());
			swgp.setSpecialOrders(stemp);
		} catch (BadLocationException ble) {
		}

		// The launch unit is stored by piece ID, taken from the selected combo entry.
		if (GamePieceListInfo.getSelectedItem() != null)
			swgp.setLaunchUnitId(((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp.getID());

		setTypeForPiece(swgp, typeUsed.getText());

		// This is the checkbox state at OK time, which selectPseudo may have set from the chosen
		// plasma def.
		swgp.setPseudo(pseudo.getModel().isSelected());

		// Record the current impulse as the launch impulse.
		swgp.setImpulseLaunched(gamePlugin.getCurrentTurnImpulse().toUserString());
		swgp.setLaunchedFrom(launchingFrom.getText());

		// Delegates last, after every seeking-weapon field has been written to the piece.
		super.handleOk(e);
	}

	/**
	 * With no unit selected the type text is cleared; a non-ship launcher leaves the type list
	 * unchanged.
	 */
	protected void fillTypes() {
		if (GamePieceListInfo.getSelectedItem() == null) {
			typeUsed.setText("");
			return;
		}
		if (((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
			fillTypes((FCShipGamePiece) ((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp, launchingFrom.getText());
		}
	}

	protected void fillFromSelectedUnit() {
		if (GamePieceListInfo.getSelectedItem() == null) {
			return;
		}
		if (((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
			fillLaunchingFrom((FCShipGamePiece) ((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// The combo also fires DESELECTED for the previous unit; reacting only to SELECTED refills
		// once per change.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			fillFromSelectedUnit();
		}
	}

	/**
	 * Flips its own flag on every event instead of reading the checkbox; a checkbox fires one
	 * event per click, so the flag follows the box from its unchecked start, and true switches the
	 * target panel to its text field.
	 */
	class ToggleBallistic implements ItemListener {
		boolean useField = false;

		public void itemStateChanged(ItemEvent e) {
			useField = !useField;
			targetPanel.setUseTextField(useField);
		}
	}

	class SelectLauncher implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				fillTypes();
			}
		}
	}

	/**
	 * Updates speed and pseudo for the newly chosen type from the selected unit and the designator
	 * now shown; only ship launchers are handled.
	 */
	class SelectType implements ItemListener {

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
					selectSpeed((FCShipGamePiece) ((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp,
							launchingFrom.getText());
					selectPseudo((FCShipGamePiece) ((GamePieceListInfo) GamePieceListInfo.getSelectedItem()).gp,
							launchingFrom.getText());
				}
			}
		}
	}
}
