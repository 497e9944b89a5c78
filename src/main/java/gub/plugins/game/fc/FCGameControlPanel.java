/*
 * Adds fleet-game controls to the generic control panel: buttons that add plotted moves, cancel
 * moves, toggle evasive manoeuvres and apply emergency deceleration to the selected pieces, plus a
 * dice row. createSideButtonPanel builds these buttons, and it must run before
 * setEnabledActionButtons, which dereferences them. actionPerformed first lets the superclass
 * handle the event, then dispatches on the action command to the selected pieces or to the game
 * plugin. After any piece changes, it calls updateSpeeds on the board.
 */
package gub.plugins.game.fc;

import gub.ChatFrame;
import gub.GameController;
import gub.Util;
import gub.board.GameControlPanel;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;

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

public class FCGameControlPanel extends GameControlPanel {

	/**
	 * Prefix rather than a full command: the delta is appended, so "ACTION_INCREASE_SPEED_1" is
	 * parsed back to 1 in actionPerformed.
	 */
	static final String ACTION_INCREASE_SPEED="ACTION_INCREASE_SPEED_";
	static final String ACTION_EM="ACTION_EM";
	static final String ACTION_ED="ACTION_ED";
	static final String ACTION_CANCEL_MOVE="ACTION_CANCEL_MOVE";
	
	public static final String ROLL_1DICE="ROLL_1DICE";
	public static final String ROLL_2DICE="ROLL_2DICE";
	
	/**
	 * Holds the strings "1" to "10"; the selected one is parsed and passed as rollDice's first
	 * argument.
	 */
	JComboBox numOfDice;
	
	JButton cancelSpeed;
	JButton erraticMovement;
	JButton emergencyDecel;
	JButton increaseSpeed;
	
	JButton dice1;
	JButton dice2;
	
	
	public FCGameControlPanel(GameController gc, ChatFrame cf) {
		super(gc, cf);
	}

	@Override
	public void setEnabledActionButtons(boolean enabled) {
		super.setEnabledActionButtons(enabled);
		cancelSpeed.setEnabled(enabled);
		erraticMovement.setEnabled(enabled);
		emergencyDecel.setEnabled(enabled);
		increaseSpeed.setEnabled(enabled);
		
		dice1.setEnabled(enabled);
		dice2.setEnabled(enabled);

	}

	
	
	@Override
	protected JPanel createSideButtonPanel() {
		JPanel pane = super.createSideButtonPanel();
		// The command carries a delta of 1 as its suffix, so this button adds one move per press.
		increaseSpeed=insertButton(pane, 3, "+1", ' ', ACTION_INCREASE_SPEED+1);
		cancelSpeed=insertButton(pane, 4, "Cancel Move", 'C', ACTION_CANCEL_MOVE);

		erraticMovement=insertButton(pane, 3, "EM", 'M', ACTION_EM);
		emergencyDecel=insertButton(pane, 3, "ED", 'D', ACTION_ED);
		
		
		JPanel pane2=new JPanel();
		pane2.setLayout(new BoxLayout(pane2, BoxLayout.X_AXIS));
		// Both dice images load inside one try, so if either file is missing, the rest of the dice
		// row is never added to the panel and the exception is only printed.
		try {
			ImageIcon icon=Util.loadImage("toolbar/Dice1.jpg", true);
			ImageIcon newIcon = new ImageIcon( icon.getImage().getScaledInstance(20, 12, java.awt.Image.SCALE_SMOOTH));
			JButton b=new JButton(newIcon);
			b.setMargin(new Insets(0,0,0,0));
			b.setActionCommand(ROLL_1DICE);
			b.addActionListener(this);
			b.setFocusable(false);
			
			pane2.add(b);
			this.dice1=b;
			
			icon=Util.loadImage("toolbar/Dice.jpg", true);
			newIcon = new ImageIcon( icon.getImage().getScaledInstance(20, 12, java.awt.Image.SCALE_SMOOTH));
			b=new JButton(newIcon);
			b.setMargin(new Insets(0,0,0,0));
			b.setActionCommand(ROLL_2DICE);
			b.addActionListener(this);
			b.setFocusable(false);
			
			pane2.add(b);	
			this.dice2=b;
			// Items are strings so that actionPerformed can recover the count with
			// Integer.valueOf.
			Vector vec=new Vector();
			for(int i=0; i< 10; i++)
				vec.addElement((i+1)+"");
			
			numOfDice=new JComboBox(vec);
			numOfDice.setFocusable(false);
		
			pane2.add(numOfDice);	
		
			pane.add(pane2);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return pane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass sees every command first; the branches below only react to the
		// FC-specific commands.
		super.actionPerformed(e);
		
		if(e.getActionCommand().equals(ROLL_1DICE)|| e.getActionCommand().equals(ROLL_2DICE)){
			// The 1-die button passes 1 and the 2-dice button passes 2 as rollDice's second
			// argument, with the constant 6 as the third.
			int numDice=1;
			if(e.getActionCommand().equals(ROLL_2DICE))
				numDice=2;
			if(numOfDice != null){
				int num=Integer.valueOf((String) numOfDice.getSelectedItem());
				
				gc.getGamePlugin().rollDice(num, numDice, 6);
			}
		}
		else if(e.getActionCommand().startsWith(ACTION_INCREASE_SPEED)){
			List gameP=this.getSelectedGamePieces();
			FCPlugin plugin=(FCPlugin) gc.getGamePlugin();
			
			// Takes the text after the prefix, e.g. "ACTION_INCREASE_SPEED_1" gives 1.
			int delta=Integer.valueOf(e.getActionCommand().substring(ACTION_INCREASE_SPEED.length()));
			boolean updated=false;
			
    		if(gameP==null)
    			return;
    		for (int i=0;i < gameP.size(); i++) {
    			try {
	    			// Pieces that are not moving pieces are skipped; a rejected piece shows a
	    			// dialog, and the loop goes on with the rest.
	    			if (gameP.get(i) instanceof FCMovingGamePiece){
	    				((FCMovingGamePiece) gameP.get(i)).addMoves(plugin.getCurrentImpulse(), delta);
	    				updated=true;
	    			}
    			} catch (IllegalArgumentException ee) {
    				JOptionPane.showMessageDialog(this, "Problem with adding moves :"+ee.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    			}
    		}
    		// The board refreshes only if at least one piece accepted the change.
    		if(updated)
    			((FCGameBoard) gc.getGameBoard()).updateSpeeds();
		}
		else if(e.getActionCommand().equals(ACTION_CANCEL_MOVE)){
			List gameP=this.getSelectedGamePieces();
			FCPlugin plugin=(FCPlugin) gc.getGamePlugin();
			
			boolean updated=false;
			
    		if(gameP==null)
    			return;
    		
    		for (int i=0;i < gameP.size(); i++) {
    			if (gameP.get(i) instanceof FCMovingGamePiece){
    				
    				try {
    					((FCMovingGamePiece) gameP.get(i)).cancelMove(plugin.getCurrentImpulse());
	    				updated=true;
    				} catch (IllegalArgumentException ee) {
	    				JOptionPane.showMessageDialog(this, "Problem with cancelling move :"+ee.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    				}
    			}
    		}
    		if(updated)
    			((FCGameBoard) gc.getGameBoard()).updateSpeeds();
		}
		
        else if(e.getActionCommand().equals(ACTION_EM)){
        	
        	List gameP=this.getSelectedGamePieces();
			FCPlugin plugin=(FCPlugin) gc.getGamePlugin();
			boolean updated=false;
			
    		if(gameP==null)
    			return;
    		
    		for (int i=0;i < gameP.size(); i++) {
    			// toggle evasive manoeuvres on selected ships
    			if (gameP.get(i) instanceof FCShipGamePiece ){
    				
    				((FCMovingGamePiece) gameP.get(i)).setEvasiveManuevers(!((FCMovingGamePiece) gameP.get(i)).isEvasiveManuevers());
    				updated=true;
    			}
    		}
    		if(updated)
    			((FCGameBoard) gc.getGameBoard()).updateSpeeds();
		}
        
		else if(e.getActionCommand().equals(ACTION_ED)){
        	
        	List gameP=this.getSelectedGamePieces();
			FCPlugin plugin=(FCPlugin) gc.getGamePlugin();
			boolean updated=false;
			
    		if(gameP==null)
    			return;
    		// Any answer other than Yes, including closing the dialog, leaves every piece
    		// unchanged.
    		if(JOptionPane.showConfirmDialog(null, "Are you sure you want to ED?", "Emergency Decleration", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
    			return;
    		// fraction of the turn still remaining
    		double pct=(32-plugin.getCurrentTurnImpulse().getViewImpulse())/(double)32;
    		for (int i=0;i < gameP.size(); i++) {
    			if (gameP.get(i) instanceof FCShipGamePiece ){
    				FCShipGamePiece p=(FCShipGamePiece)gameP.get(i);
    				// Example: movement cost 1, base speed 20, pct 0.75 gives 7.5. This value is
    				// capped at the number of kind-18 boxes found, and is 0 when the search
    				// returns null. The announcement floors it, giving 7.0.
    				double res=p.getMovementCost() *p.getBaseSpeed()*pct/2;
    				SSD.Box[] b=p.getSSD().findBoxByKind(18, true);
    				if(b != null)
    					res=Math.min(res,b.length);
    				else
    					res=0;
    				plugin.sendMessage(p.getLabel()+" has "+Math.floor(res)+" Shield Reinforcement available from Emergency Deceleration", "Speed Announcements", true);
    				// Speed is zeroed after the reinforcement is computed, because the computation
    				// reads the old base speed.
    				p.setBaseSpeed(0);
    				
    				updated=true;
    			}
    		}
    		if(updated)
    			((FCGameBoard) gc.getGameBoard()).updateSpeeds();
		}
		
	}

}
