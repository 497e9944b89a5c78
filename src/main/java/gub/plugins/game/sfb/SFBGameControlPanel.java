/*
 * Extends the board's control panel with SFB buttons for changing speed, launching, tractoring and
 * EW, plus dice-rolling controls, and dispatches their action commands. createSideButtonPanel
 * stores the new buttons in fields that setEnabledActionButtons later toggles, so it must run
 * before buttons are enabled or disabled. actionPerformed first passes every event to the
 * superclass, then works on the currently selected piece attributes. Each SFB action checks that
 * the selected pieces are owned locally, asks for a value in a dialog, and applies that value to
 * every selected piece.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameChatPanel;
import gub.GameController;
import gub.Util;
import gub.board.GameControlPanel;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBBaseGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;
import gub.plugins.game.sfb.ui.ChangeSpeedImpulseTablePanel;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SFBGameControlPanel extends GameControlPanel {
	/**
	 * Action command strings shared between the buttons built in createSideButtonPanel and the
	 * branches of actionPerformed.
	 */
	public static final String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
	public static final String ACTION_LAUNCH = "ACTION_LAUNCH";
	public static final String ACTION_TRACTOR = "ACTION_TRACTOR";
	public static final String ACTION_EW = "ACTION_EW";

	public static final String ROLL_1DICE = "ROLL_1DICE";
	public static final String ROLL_2DICE = "ROLL_2DICE";

	/**
	 * Holds the strings "1" to "10"; the selected one is parsed into the count passed to rollDice.
	 */
	JComboBox numOfDice;
	JButton changeSpeed, tractor, ew, launch;
	JButton dice1, dice2;

	public SFBGameControlPanel(GameController gc, ChatFrame f) {
	    super (gc,f);    
	}


	protected GameChatPanel createChatPanel(ChatFrame f) {
		return new SFBGameChatPanel(f,
				new ChatPanel.Configuration(true, false, true));
	}

	/**
	 * Extends the base toggle to the SFB and dice buttons, which therefore must already exist.
	 */
	public void setEnabledActionButtons(boolean v) {
		super.setEnabledActionButtons(v);
		changeSpeed.setEnabled(v);
		tractor.setEnabled(v);
		ew.setEnabled(v);
		launch.setEnabled(v);
		dice1.setEnabled(v);
		dice2.setEnabled(v);
	}

	/**
	 * Adds the SFB action buttons and the dice controls to the side button panel.
	 * @return the side button panel
	 */
	protected JPanel createSideButtonPanel() {
		JPanel p = super.createSideButtonPanel();
		
		// Change Speed - Set
		changeSpeed = insertButton(p, 3,"Chg Speed", 	'S', ACTION_CHANGE_SPEED);
		// Launch
		launch = insertButton(p, 4, "Launch", 		'L', ACTION_LAUNCH);
		// Tractor
		tractor = insertButton(p, 5,"Tractor", 		'T', ACTION_TRACTOR);
		// EW
		ew = insertButton(p, 6, "EW", 			'E', ACTION_EW);
		

		JPanel dicePanel = new JPanel();
		dicePanel.setLayout(new BoxLayout(dicePanel, BoxLayout.X_AXIS));
		// Load image for one die
		ImageIcon img, imgScale;
		// The dice buttons and combo box are only created, and the dice panel only added, when
		// both images load; a FileNotFoundException is printed and the panel is returned without
		// them.
		try {
			img = Util.loadImage("toolbar/Dice1.jpg", true);
			// Both icons are scaled to 20 by 12 pixels so the small buttons fit the side panel.
			imgScale = new ImageIcon(img.getImage().getScaledInstance(20, 12,
					Image.SCALE_SMOOTH));
			JButton button = new JButton(imgScale);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setActionCommand(ROLL_1DICE);
			// The panel itself is the listener, so a click reaches actionPerformed carrying the
			// ROLL_ command.
			button.addActionListener(this);
			button.setFocusable(false);
			dicePanel.add(button);
			dice1 = button;

			// Load image for two dice
			img = Util.loadImage("toolbar/Dice.jpg", true);
			imgScale = new ImageIcon(img.getImage().getScaledInstance(20, 12,
					Image.SCALE_SMOOTH));
			JButton button2 = new JButton(imgScale);
			button2.setMargin(new Insets(0, 0, 0, 0));
			button2.setActionCommand(ROLL_2DICE);
			button2.addActionListener(this);
			button2.setFocusable(false);
			dicePanel.add(button2);
			dice2 = button2;

			// Load combo Box fill in list of 1-10
			Vector list = new Vector();
			int i;
			// For i from 0 to 9 the entries are "1" through "10".
			for (i = 0; i < 10; i++) {
				list.addElement("" + (i + 1));
			}
			dicePanel.add(numOfDice = new JComboBox(list));

			numOfDice.setFocusable(false);
			p.add(dicePanel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return p;
	} 

	/**
	 * Handles the dice rolls and the SFB actions on the selected pieces.
	 * @param event
	 */
	public void actionPerformed(ActionEvent event) {
		// The superclass handles its own commands first; commands matching none of the branches
		// below fall through and do nothing more here.
		super.actionPerformed(event);

		if (event.getActionCommand().equals(ROLL_1DICE)
				|| event.getActionCommand().equals(ROLL_2DICE)) {
			// For example, choosing "3" and pressing the two-dice button calls rollDice(3, 2, 6).
			int num = 1;
			if (event.getActionCommand().equals(ROLL_2DICE))
				num = 2;

			// numOfDice stays null when the dice images failed to load.
			if (numOfDice != null) {
				int n = new Integer(((String) numOfDice.getSelectedItem()))
						.intValue();
				gc.getGamePlugin().rollDice(n, num, 6);
			}
		} else if (event.getActionCommand().equals(ACTION_CHANGE_SPEED)) {
			List gps = getSelectedPieces();
			if (gps == null || gps.size() == 0)
				return;
			// Every piece is checked before anything changes, so one foreign or speedless piece
			// cancels the whole change.
			for (int i = 0; i < gps.size(); i++) {
				GamePieceAttributes attributes = (GamePieceAttributes) gps
						.get(i);
				if (!attributes.isLocal()) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but only the owner of \""
											+ attributes.getLabel()
											+ "\" can change the speed of this piece. Change Speed cancelled.");
					return;
				}
				if (!(attributes instanceof SFBMovingGamePieceAttributes)) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but you can not set the speed for piece \""
											+ attributes.getLabel()
											+ "\" since it has no speed. Change Speed cancelled.");
					return;
				}
			}

			int speed = 0;

			// The dialog starts at the piece's current speed only for a single selection; with
			// several pieces it starts at 0.
			if (gps.size() == 1) {
				SFBMovingGamePieceAttributes ma = (SFBMovingGamePieceAttributes) gps
						.get(0);
				speed = ma.getActualSpeed();
			}

			ChangeSpeedImpulseTablePanel p = new ChangeSpeedImpulseTablePanel(
					(SFBPlugin) gc.getGamePlugin(), speed);
			int option = JOptionPane.showConfirmDialog(this, p, "New Speed",
					JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION) {
				speed = p.getSpeed();
				// The one chosen speed is written to every selected piece.
				for (int i = 0; i < gps.size(); i++) {
					SFBMovingGamePieceAttributes ma = (SFBMovingGamePieceAttributes) gps
							.get(i);
					ma.setActualSpeed(speed);
				}
			}
		} else if (event.getActionCommand().equals(ACTION_EW)) {
			List gps = getSelectedPieces();
			if (gps == null || gps.size() == 0)
				return;

			for (int i = 0; i < gps.size(); i++) {
				GamePieceAttributes attributes = (GamePieceAttributes) gps
						.get(i);
				if (!attributes.isLocal()) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but only the owner of \""
											+ attributes.getLabel()
											+ "\" can change the EW of this piece. EW cancelled.");
					return;
				}
			}
			Object[] options = { "ECM/ECCM", "Loaned ECM/ECCM" };
			int n = JOptionPane.showOptionDialog(tab, "Change: ",
					"EW Status/Loaned EW Status", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			// A negative result means the dialog was closed without picking an option.
			if (n < 0)
				return;

			// As with speed, the input is prefilled with the current status only when exactly one
			// piece is selected.
			String ew = "";
			if (gps.size() == 1) {
				SFBBaseGamePieceAttributes ga = (SFBBaseGamePieceAttributes) gps
						.get(0);
				if (n == 0) {
					ew = ga.getEWStatus();
				} else {
					ew = ga.getLoanedEWStatus();
				}
			}
			ew = (String) JOptionPane.showInputDialog(this, "ECM/ECCM",
					(n == 0) ? "Change the EW Status"
							: "Change the Loaned EW Status",
					JOptionPane.PLAIN_MESSAGE, null, null, ew);

			// showInputDialog returns null when the user cancels, which leaves every piece
			// unchanged.
			if (ew == null)
				return;

			for (int i = 0; i < gps.size(); i++) {
				SFBBaseGamePieceAttributes ga = (SFBBaseGamePieceAttributes) gps
						.get(i);
				if (n == 0) {
					ga.setEWStatus(ew);
				} else {
					ga.setLoanedEWStatus(ew);
				}
			}

		} else if (event.getActionCommand().equals(ACTION_TRACTOR)) {
			List gps = getSelectedPieces();
			if (gps == null || gps.size() == 0)
				return;

			Object[] options = { "Attach Tractor", "Release Tractor" };
			int n = JOptionPane.showOptionDialog(tab, "Select Action: ",
					"Tractor/Release Selection", JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			if (n < 0)
				return;

			// Here checks and actions share one loop, so pieces earlier in the selection may
			// already be tractored or released when a later piece stops the loop.
			for (int i = 0; i < gps.size(); i++) {
				GamePieceAttributes attributes = (GamePieceAttributes) gps
						.get(i);
				if (!attributes.isLocal()) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but only the owner of \""
											+ attributes.getLabel()
											+ "\" can change the speed of this piece. Change Speed cancelled.");
					return;
				}
				if (!(attributes instanceof SFBShipGamePieceAttributes)) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but you can not tractor from a piece \""
											+ attributes.getLabel()
											+ "\" that has no tractor. Tractor cancelled.");
					return;
				}
				// The live piece is looked up by ID from the controller; null means it was removed
				// after being selected.
				SFBShipGamePiece gp = (SFBShipGamePiece) gc
						.getGamePiece(attributes.getID());
				if (gp == null) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but the piece \""
											+ attributes.getLabel()
											+ "\" no longer exists. Tractor cancelled.");
					return;
				}

				if (n == 0) {
					((SFBPlugin) gc.getGamePlugin()).tractor(
							Util.getFirstFrame(this), gp);
				} else {
					((SFBPlugin) gc.getGamePlugin()).releaseTractor(
							Util.getFirstFrame(this), gp);
				}
			}
		} else if (event.getActionCommand().equals(ACTION_LAUNCH)) {
			List gps = getSelectedPieces();
			if (gps == null || gps.size() == 0)
				return;

			// The board's parent component stays locked while launching; the finally block unlocks
			// it on every early return.
			try {
				gc.getGameBoard().lockParentComp();

				// shipCount counts the leading scatter packs, shuttleCount all other launchers
				int shipCount = 0, shuttleCount = 0;
				for (int i = 0; i < gps.size(); i++) {
					GamePieceAttributes attributes = (GamePieceAttributes) gps
							.get(i);
					if (!attributes.isLocal()) {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but only the owner of \""
												+ attributes.getLabel()
												+ "\" can launch from this piece. Launch cancelled.");
						return;
					}
					if (attributes instanceof SFBShuttleGamePieceAttributes) {
						// A scatter pack counts toward shipCount only while every earlier piece
						// also did. For example, [SP, SP, ship] gives shipCount 2 and shuttleCount
						// 1, which is rejected as mixed, while [ship, SP] gives shuttleCount 2.
						if (shipCount == i
								&& "Scatter Pack"
										.equals(((SFBShuttleGamePieceAttributes) attributes)
												.getMission())) {
							shipCount++;
						} else {
							shuttleCount++;
						}
					} else if (attributes instanceof SFBShipGamePieceAttributes) {
						shuttleCount++;
					} else {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but you can not launch from \""
												+ attributes.getLabel()
												+ "\" since it is not a ship. Launch cancelled.");
						return;
					}
				}
				// A selection is either all scatter packs, which blossom, or all other launchers,
				// which launch expendables.
				if (shipCount > 0 && shuttleCount > 0) {
					JOptionPane
							.showMessageDialog(
									tab,
									"Sorry but not all pieces are of the same type. Some are ships and some are shuttles. Launch cancelled.");
					return;
				} else if (shipCount > 0) {
					// Each scatter pack is blossomed in turn; a false result stops the remaining
					// ones.
					for (int i = 0; i < gps.size(); i++) {
						SFBShuttleGamePieceAttributes attributes = (SFBShuttleGamePieceAttributes) gps
								.get(i);
						SFBShuttleGamePiece gp = (SFBShuttleGamePiece) gc
								.getGamePiece(attributes.getID());
						if (gp == null) {
							JOptionPane
									.showMessageDialog(
											tab,
											"Sorry but the piece \""
													+ attributes.getLabel()
													+ "\" no longer exists. Launch cancelled.");
							return;
						}

						if (!gp.blossomSP())
							return;
					}
				} else {
					// Collect the expendable types common to all selected pieces
					Vector v = new Vector();
					// v becomes the intersection of expendable kinds: the first piece seeds it,
					// and each later piece removes kinds it lacks. For example, {drone, shuttle}
					// followed by {shuttle} leaves {shuttle}.
					boolean first = true;
					for (int i = 0; i < gps.size(); i++) {
						SFBMovingGamePieceAttributes ga = (SFBMovingGamePieceAttributes) gps
								.get(i);
						SFBMovingGamePiece gp = (SFBMovingGamePiece) gc
								.getGamePiece(ga.getID());
						if (gp == null) {
							JOptionPane
									.showMessageDialog(
											tab,
											"Sorry but the piece no longer exists. Launch cancelled.");
							return;
						}
						String[] exps = gp.getKindOfExpendables();
						if (exps.length == 0) {
							JOptionPane
									.showMessageDialog(
											tab,
											"Sorry but the piece \""
													+ gp.getLabel()
													+ "\" has nothing to launch piece will be skipped.");
						}
						if (first) {
							first = false;
							for (int j = 0; j < exps.length; j++) {
								v.addElement(exps[j]);
							}
						} else {
							for (int j = 0; j < v.size(); j++) {
								int k;
								for (k = 0; k < exps.length; k++) {
									if (exps[k].equals(v.elementAt(j))) {
										break;
									}
								}
								// k reaching exps.length means no match; j is decremented so the
								// element shifted into slot j is checked next.
								if (k >= exps.length) {
									v.removeElementAt(j);
									j--;
								}
							}
						}
					}

					String sv = null;
					if (v.size() == 0) {
						JOptionPane
								.showMessageDialog(
										tab,
										"Sorry but there are no common expendable types between the selected pieces. Launch cancelled.");
						return;
					} else if (v.size() == 1) {
						sv = (String) v.elementAt(0);
					} else {
						sv = null;
						String[] values = new String[v.size()];
						v.copyInto(values);

						Object[] options = values;
						int n = JOptionPane.showOptionDialog(tab,
								"Select Type to Launch: ", "Type Selection",
								JOptionPane.DEFAULT_OPTION,
								JOptionPane.WARNING_MESSAGE, null, options,
								options[0]);
						if (n < 0)
							return;

						// The option dialog returns the index of the chosen option, and options is
						// values itself.
						sv = values[n];
					}

					// Pieces are looked up again because the earlier dialogs may have taken time;
					// each is prompted with the chosen kind, and a false result stops the rest.
					for (int i = 0; i < gps.size(); i++) {
						SFBMovingGamePieceAttributes ga = (SFBMovingGamePieceAttributes) gps
								.get(i);
						SFBMovingGamePiece gp = (SFBMovingGamePiece) gc
								.getGamePiece(ga.getID());
						if (gp == null) {
							JOptionPane
									.showMessageDialog(
											tab,
											"Sorry but the piece no longer exists. Launch cancelled.");
							return;
						}

						if (!gp.promptForLaunchExpendables(sv))
							return;
					}
				}
			} finally {
				// Runs on every exit from the launch branch, including each early return.
				gc.getGameBoard().unlockParentComp();
			}
		}
	}
}
