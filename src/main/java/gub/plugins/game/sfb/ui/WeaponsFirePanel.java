/*
 * Holds a fire table under a bar with Fire Alpha and Clear buttons. Fire Alpha asks for firing
 * pieces and a target, then assigns each piece's eligible weapons to that target. Clear removes
 * all assigned fire after the user confirms.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.WeaponsFireTable;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class WeaponsFirePanel extends JPanel implements  ActionListener {
	
	static final String FIRE_ALPHA ="FIRE_ALPHA";
	static final String CLEAR_FIRE ="CLEAR_FIRE";
	SFBPlugin plugin;
	WeaponsFireTable table;

	public WeaponsFirePanel(SFBPlugin game) {
		this(game, null);
	}
		
	/**
	 * init must come first because it creates the table that is then given the earlier shots;
	 * shotsFired is null when the one-argument constructor is used.
	 */
	public WeaponsFirePanel(SFBPlugin game, HashMap shotsFired) {
		this.plugin =game;
		init();
		table.setWeaponsFire(shotsFired);
	}
	
	protected void init() {
		JButton b = new JButton("Fire Alpha");
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		b.setActionCommand(FIRE_ALPHA);
		b.addActionListener(this);
		p.add(b);
		b = new JButton("Clear");
		b.setActionCommand(CLEAR_FIRE);
		b.addActionListener(this);
		p.add(b);
		setLayout(new BorderLayout());
		table = new WeaponsFireTable(plugin);
		add(p, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * The dialog's choices are read after show returns. For each firing piece, weapons are found
	 * for the current turn and impulse at the target's location. Passing -1 instead of the turn
	 * turns off the fired-this-turn filter. Pieces with no weapons are skipped. When the dialog
	 * asks to keep existing choices, weapons that are already firing are left unchanged; otherwise
	 * they are pointed at the new target.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(FIRE_ALPHA)) {
			AlphaTargetSelectionDlg d = new AlphaTargetSelectionDlg
					(Util.getFirstFrame(this), plugin, table.getPieceList(), table.getWeaponList());
			d.show();
			if (!d.wasCancelled()) {
				String[] firingIds = d.getFireFromIds();
				SFBGameBoardAttributes.TurnImpulse ti = plugin.getCurrentTurnImpulse();
				GamePiece target = d.getTarget();
				for (int i=0; i<firingIds.length; i++) {
					SFBMovingGamePiece firingPiece = (SFBMovingGamePiece)plugin.getGameController().getGamePiece(firingIds[i]);
					SystemBoxStatus w[] = firingPiece.findWeapons(ti.getUserTurn(),
																  ti.getUserImpulse(),
																  target.getBoardLocation(),
																  d.excludedFiredThisTurn()? ti.getUserTurn() : -1,
																  d.excludedFireInLastImpulse(),
																  d.getExcludedWeapons()); 
					if ((w==null) || (w.length ==0))
						continue;
					for (int j=0; j<w.length; j++) {
						if (!d.excludedAlreadySelection() || !table.isWeaponFiring(firingPiece.getID(), w[j]))
							table.setWeaponFire(firingPiece.getID(), w[j], target);
					}
				}
			}
		} else if (e.getActionCommand().equals(CLEAR_FIRE)) {
			if (JOptionPane.showConfirmDialog(this, 
												  "Are you sure you want to clear all fire?", 
												  "Clear All Fire",
												  JOptionPane.YES_NO_OPTION,
												  JOptionPane.QUESTION_MESSAGE,
												  null) == JOptionPane.YES_OPTION) {
				table.clearFire();
			}
		}
	}
	
	public WeaponsFireTable getTable() {
		return table;
	}
}
