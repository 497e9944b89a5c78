/*
 * Modal dialog in which the player chooses whether to observe a battle or play one side, and
 * whether it is fought in open space or in one of the listed star systems. Each radio button
 * carries an action command made of a prefix and a name, and actionPerformed turns the chosen
 * command back into the plain name. After the dialog closes, the caller reads dialogOK, getSide
 * and getSystem. An empty string means observe or open space.
 */
package gub.plugins.game.fne.dlg;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class ResolveBattleDialog extends JDialog implements ActionListener {

	// Observe or play on a specific team
	JRadioButton[] playSideButtons = null;
	JRadioButton observerButton = null;

	// Which star system battle is fought in
	JRadioButton[] systemButtons = null;
	JRadioButton openSpaceButton = null;

	/**
	 * Action commands; actionPerformed strips the two prefixes to recover the side or system name.
	 */
	static String PLAY_OBSERVE = "PLAY_OBSERVER";
	static String PLAY_SIDE_PREFIX = "PLAY_SIDE_";
	static String SYSTEM_OPENSPACE = "SYSTEM_OPENSPACE";
	static String SYSTEM_PREFIX = "SYSTEM_CHOOSE_";
	static String OK_BUTTON = "OK_BUTTON";
	static String CANCEL_BUTTON = "CANCEL_BUTTON";
	
	// Output system
	public String getSystem() {
		return system;
	}
	/**
	 * Empty means open space, which matches the preselected Open Space button, so the default
	 * needs no event.
	 */
	private String system = "";
	
	// Output play side
	public String getSide() {
		return playSide;
	}
	/**
	 * Empty means observe, which matches the preselected observer button.
	 */
	private String playSide = "";
	
	public boolean dialogOK() {
		return dialogOK;
	}
	/**
	 * Only the OK button sets this true; Cancel or closing the window leaves it false.
	 */
	private boolean dialogOK = false;
	
	public ResolveBattleDialog(Frame parent, String hex, String[] playSideNames, String[] systemNames) {
		super(parent, "Resolve Battle in Hex " + hex, true);

		// Three rows: side choice, system choice, and the OK and Cancel buttons.
		setLayout(new GridLayout(3, 1));

		// Who to play as
		JPanel peoplePanel = new JPanel(new GridLayout(1, 0));
		// With no sides given, only a label is shown and getSide stays empty.
		if (playSideNames == null || playSideNames.length == 0) {
			peoplePanel.add(new JLabel("You may only observe this battle."));
		} else {
			ButtonGroup group = new ButtonGroup();
			observerButton = new JRadioButton("Observe Battle");
			observerButton.setActionCommand(PLAY_OBSERVE);
			observerButton.setSelected(true);
			observerButton.addActionListener(this);
			group.add(observerButton);
			peoplePanel.add(observerButton);

			playSideButtons = new JRadioButton[playSideNames.length];
			for (int i = 0; i < playSideNames.length; ++i) {
				playSideButtons[i] = new JRadioButton("Play " + playSideNames[i]);
				playSideButtons[i].setActionCommand(PLAY_SIDE_PREFIX + playSideNames[i]);
				playSideButtons[i].setSelected(false);
				playSideButtons[i].addActionListener(this);
				group.add(playSideButtons[i]);
				peoplePanel.add(playSideButtons[i]);
			}
		}
		add(peoplePanel);

		// Which system this battle takes place in
		JPanel systemPanel = new JPanel(new GridLayout(1, 0));
		// With no systems given, only a label is shown and getSystem stays empty.
		if (systemNames == null || systemNames.length == 0) {
			systemPanel.add(new JLabel("This battle will take place in open space."));
		} else {
			ButtonGroup group = new ButtonGroup();
			openSpaceButton = new JRadioButton("Open Space");
			openSpaceButton.setActionCommand(SYSTEM_OPENSPACE);
			openSpaceButton.setSelected(true);
			openSpaceButton.addActionListener(this);
			group.add(openSpaceButton);
			systemPanel.add(openSpaceButton);

			systemButtons = new JRadioButton[systemNames.length];
			for (int i = 0; i < systemNames.length; ++i) {
				systemButtons[i] = new JRadioButton(systemNames[i] + " System");
				systemButtons[i].setActionCommand(SYSTEM_PREFIX + systemNames[i]);
				systemButtons[i].setSelected(false);
				systemButtons[i].addActionListener(this);
				group.add(systemButtons[i]);
				systemPanel.add(systemButtons[i]);
			}			
		}
		add(systemPanel);

		// Buttons
		JPanel decisionPanel = new JPanel(new FlowLayout());
		JButton okButton = new JButton("OK");
		okButton.setActionCommand(OK_BUTTON);
		okButton.addActionListener(this);
		decisionPanel.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand(CANCEL_BUTTON);
		cancelButton.addActionListener(this);
		decisionPanel.add(cancelButton);		
		add(decisionPanel);

		
		pack();
		
		getRootPane().setDefaultButton(okButton);

		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Every check runs for every command. A side button named "Red" sends PLAY_SIDE_Red and sets
	 * playSide to Red, while OK or Cancel only set dialogOK and close the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(PLAY_OBSERVE)) {
			playSide = "";
		}
		if (e.getActionCommand().startsWith(PLAY_SIDE_PREFIX)) {
			playSide = e.getActionCommand().substring(PLAY_SIDE_PREFIX.length());
		}
		if (e.getActionCommand().equals(SYSTEM_OPENSPACE)) {
			system = "";
		}
		if (e.getActionCommand().startsWith(SYSTEM_PREFIX)) {
			system = e.getActionCommand().substring(SYSTEM_PREFIX.length());
		}
		if (e.getActionCommand().equals(OK_BUTTON)) {
			dialogOK = true;
			this.dispose();
		}
		if (e.getActionCommand().equals(CANCEL_BUTTON)) {
			dialogOK = false;
			this.dispose();
		}
	}
}
