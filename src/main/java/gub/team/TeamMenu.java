/*
 * Team menu for the local user. updateFromBoard enables each item from the board's team data and
 * runs each time the menu opens, because the handlers rely on those guards. actionPerformed
 * sends each item's command to a handler that asks the user through JOptionPane and then calls
 * GameController.
 */
package gub.team;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoardAttributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TeamMenu extends JMenu implements ActionListener {
	/**
	 * Each command string ties one menu item to its branch in actionPerformed.
	 */
	static final String //
			ACTION_CREATE_A_TEAM = "ACTION_CREATE_A_TEAM",
			ACTION_JOIN_A_TEAM = "ACTION_JOIN_A_TEAM",
			ACTION_LEAVE_A_TEAM = "ACTION_LEAVE_A_TEAM",
			ACTION_KICK_OFF_A_TEAM = "ACTION_KICK_OFF_A_TEAM";

	JMenuItem miCreate, miJoin, miLeave, miKick;
	private final GameController gc;

	public TeamMenu(final String s, final GameController gc) {
		super(s);
		this.gc = gc;
		init();
	}

	private void init() {
		miCreate = new JMenuItem("Create a Team");
		miCreate.setActionCommand(ACTION_CREATE_A_TEAM);
		miCreate.addActionListener(this);
		add(miCreate);

		miJoin = new JMenuItem("Join a Team");
		miJoin.setActionCommand(ACTION_JOIN_A_TEAM);
		miJoin.addActionListener(this);
		add(miJoin);

		miLeave = new JMenuItem("Leave a Team");
		miLeave.setActionCommand(ACTION_LEAVE_A_TEAM);
		miLeave.addActionListener(this);
		add(miLeave);

		miKick = new JMenuItem("Kick from Team");
		miKick.setActionCommand(ACTION_KICK_OFF_A_TEAM);
		miKick.addActionListener(this);
		add(miKick);

		// Opening the menu reads the board's team data first, so the items follow every team change.
		addMenuListener(new MenuListener() {
			public void menuSelected(final MenuEvent e) {
				updateFromBoard();
			}
			public void menuDeselected(final MenuEvent e) {
			}
			public void menuCanceled(final MenuEvent e) {
			}
		});
	}

	public void updateFromBoard() {
		GameBoardAttributes boardAttributeObject = gc.getGameBoard().getBoardAttributeObject();
		String teamFrom = boardAttributeObject.getTeamFrom(GUB.getGUB().getUserName());

		// Create is enabled only for a user on no team; Join also needs at least one existing
		// team, which keeps get(0) in performJoinATeam valid.
		miCreate.setEnabled(teamFrom == null);
		miJoin.setEnabled(false);
		if (teamFrom == null && boardAttributeObject.getTeamList() != null
				&& boardAttributeObject.getTeamList().size() > 0) {
			miJoin.setEnabled(true);
		}
		miLeave.setEnabled(teamFrom != null);
		if (teamFrom != null) {
			// For example, a user on team "Red" sees "Leave Team Red".
			miLeave.setText("Leave Team " + teamFrom);
		} else {
			miLeave.setText("Leave a Team");
		}

		miKick.setEnabled(false);
		if (teamFrom != null) {
			// Kick needs at least one other member: a team of two gives size 2, which is greater
			// than 1.
			if (boardAttributeObject.getPlayerList(teamFrom).size() > 1) {
				miKick.setEnabled(true);
			}
		}
	}

	public void actionPerformed(final ActionEvent e) {
		// Each command matches at most one constant, so only one handler runs.
		if (e.getActionCommand().equals(ACTION_CREATE_A_TEAM)) {
			performCreateATeam(e);
		}
		if (e.getActionCommand().equals(ACTION_JOIN_A_TEAM)) {
			performJoinATeam(e);
		}
		if (e.getActionCommand().equals(ACTION_LEAVE_A_TEAM)) {
			performLeaveATeam(e);
		}
		if (e.getActionCommand().equals(ACTION_KICK_OFF_A_TEAM)) {
			performKickOffATeam(e);
		}
	}

	private void performCreateATeam(final ActionEvent e) {
		String teamName = JOptionPane.showInputDialog("What would you like the team name to be?");
		// Null means the dialog was cancelled.
		if (teamName == null) {
			return;
		}
		// Check for it being a team already.
		if (gc.getGameBoard().getBoardAttributeObject().isATeam(teamName)) {
			JOptionPane.showConfirmDialog(this.getRootPane(), "Sorry, this team is taken.");
		} else {
			gc.createTeam(teamName);
			// The creator joins straight away, so a new team is never left empty.
			gc.addToTeam(teamName, GUB.getGUB().getUserName());
		}
	}

	private void performJoinATeam(final ActionEvent e) {
		GameBoardAttributes boardAttributeObject = gc.getGameBoard().getBoardAttributeObject();
		// Returns the index of the chosen option, or -1 if the dialog is closed; that index is
		// used against the same team list.
		int i = JOptionPane.showOptionDialog(this.getRootPane(), "Which team would you like to join?", "Join a team", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, boardAttributeObject.getTeamList().toArray(), boardAttributeObject.getTeamList().get(0));
		if (i == -1) {
			return;
		}
		String selectedValue = boardAttributeObject.getTeamList().get(i);
		gc.addToTeam(selectedValue, GUB.getGUB().getUserName());
	}

	private void performLeaveATeam(final ActionEvent e) {
		GameBoardAttributes boardAttributeObject = gc.getGameBoard().getBoardAttributeObject();
		String teamFrom = boardAttributeObject.getTeamFrom(GUB.getGUB().getUserName());
		gc.removeFromTeam(teamFrom, GUB.getGUB().getUserName());
		// The list is read again after the removal, so it no longer includes the user who left.
		List playerList = boardAttributeObject.getPlayerList(teamFrom);
		if (playerList == null || playerList.isEmpty()) {
			// The last one left the team, so remove it.
			gc.removeTeam(teamFrom);
		}
	}

	private void performKickOffATeam(final ActionEvent e) {
		GameBoardAttributes boardAttributeObject = gc.getGameBoard().getBoardAttributeObject();
		String userName = GUB.getGUB().getUserName();
		String teamFrom = boardAttributeObject.getTeamFrom(userName);
		List playerList = boardAttributeObject.getPlayerList(teamFrom);
		// A copy is used so that removing the user does not change the board's list; this also
		// keeps the user out of the choices.
		List l = new ArrayList();
		l.addAll(playerList);
		l.remove(userName);
		if (l.isEmpty()) {
			JOptionPane.showMessageDialog(this.getRootPane(), "No players to kick off");
			return;
		}
		int i = JOptionPane.showOptionDialog(this.getRootPane(), "Which player would you like to kick off?", "Kick a player Off a Team",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, l.toArray(), l.get(0));

		if (i == -1) {
			return;
		}
		// The index from the dialog maps into the copied list l.
		gc.removeFromTeam(teamFrom, (String) l.get(i));
	}

}
