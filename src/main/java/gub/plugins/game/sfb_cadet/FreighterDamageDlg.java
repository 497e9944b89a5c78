/*
 * Takes an amount of damage typed by the user and applies it to the shield boxes of the ships held
 * by the DamageDlg base, then reports the result and stores undo data. init builds a row with the
 * amount field and a row with OK and Cancel; OK runs allocateShieldDamage and disposes, while
 * Cancel only disposes. allocateShieldDamage gives every SSD a fresh change buffer, marks shield
 * boxes destroyed until the damage is used up, and hands each buffer to that ship's attributes as
 * undo data. It then writes the leftover damage back into the field. createDACAllocator supplies a
 * FreighterDacAllocator over the same SSDs.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.eventlog.EventLog;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.DACAllocator;
import gub.plugins.game.sfb.DamageDlg;
import gub.plugins.game.sfb.MultiSSD;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FreighterDamageDlg extends DamageDlg implements ActionListener {

	public FreighterDamageDlg(Frame parent, GamePieceAttributes attribs, SFBPlugin plugin){
		super(parent, attribs, plugin);
		init();
	}
	
	protected void init(){
		JPanel panel = new JPanel();
		panel.setLayout( new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		JPanel panel1 = new JPanel();
		JLabel label = new JLabel( "Amount of Damage:");
		label.setLabelFor(totalInternals);
		panel1.setLayout( new BoxLayout(panel1, BoxLayout.X_AXIS));
		panel1.add( label);
		panel1.add( totalInternals);		
		panel1.add( Box.createHorizontalGlue()); 
				
		panel.add( panel1);
		
		JPanel panel3 = new JPanel();
		
		JButton button = new JButton("OK");
		button.setActionCommand("OK");
		button.addActionListener(this);
		button.setDefaultCapable(true);
		// Makes Enter anywhere in the dialog trigger OK.
		getRootPane().setDefaultButton(button);
		
		panel3.setLayout(new BoxLayout( panel3, BoxLayout.X_AXIS));
		panel3.add( Box.createHorizontalGlue());
		panel3.add(button);
		panel3.add( Box.createHorizontalGlue());
		button = new JButton("Cancel");
		button.setActionCommand("CANCEL");
		button.addActionListener(this);
		panel3.add(button);
		panel3.add( Box.createHorizontalGlue());
						
		panel.add( panel3);
		
		getContentPane().setLayout( new BorderLayout());
			
		// Only the south region is used, so pack sizes the dialog to these two rows.
		getContentPane().add(panel, BorderLayout.SOUTH);
		
		pack();
	}
	

	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().equals("OK")){
			// Only OK clears cancelled; the Cancel path leaves it at whatever value it already
			// had.
			cancelled = false;
			allocateShieldDamage();
			dispose();
		} else {
			dispose();
		}
	}

	protected void allocateShieldDamage(){
		int damage;	
		try {
			// Non-numeric text prints the stack trace and returns before any change buffer is
			// installed, so nothing is marked, stored or logged.
			damage = Integer.valueOf( totalInternals.getText().trim()).intValue();
		} catch (Throwable e) {			
			e.printStackTrace();
			cancelled = true;
			return;
		}
		
		Hashtable ssdhash = getSSDHash();
		// Each SSD gets an empty buffer so the markings below are recorded into it. Afterwards the
		// buffers become undo data on the matching attributes and are reset to null.
		Enumeration enums = ssdhash.keys();
		while( enums.hasMoreElements()){
			SSD ssd = (SSD)enums.nextElement();
			ssd.setChangeBuffer(new StringBuffer());
		}
		
		// Shield boxes are searched across all SSDs. If none are found, the still-empty buffers
		// are stored as undo data and the field keeps its value.
		SSD.Box[] boxes = MultiSSD.findBoxByHit( getSSDs(), 29/*shield*/, true, true);
		if( boxes == null || boxes.length == 0 ){
			enums = ssdhash.keys();
			while( enums.hasMoreElements()){
				SSD ssd = (SSD)enums.nextElement();
				SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes)ssdhash.get(ssd);
				attribs.setUndoDamage( ssd.getChangeBuffer());
				ssd.setChangeBuffer(null);				
			}
			return;
		}
		StringBuffer sbDamage = new StringBuffer();
		StringBuffer sbRemaining = new StringBuffer();
		int remainingShield = 0;
		int usedShield = 0;
		sbDamage.append( "Damage: ");
		sbRemaining.append( "Remaining Shield: ");	
		// Damage is spent in the order the boxes come back. For each designation of a box, up to
		// getNumOfBoxes() slots are destroyed, and both loops stop as soon as usedShield equals
		// damage. Example: damage 7 and a first getNumOfBoxes() of 4 gives n = 4 and usedShield =
		// 4, so the next step starts from n = 3. A damage of 0 stops at the first step without
		// marking anything.
		for( int k = 0; k < boxes.length; k++){			
			boolean allocated = false;
			for( Iterator dit = boxes[k].getDesignations().iterator(); dit.hasNext();){
				String designation = (String)dit.next();
				int n = damage - usedShield;
				if( n > boxes[k].getNumOfBoxes()){
					n = boxes[k].getNumOfBoxes();
				}
				usedShield += n;
				if( n > 0 ){
					sbDamage.append( designation).append( "(").append( n).append( ") ");
				}
				for( ; n > 0; n-- ){
					boxes[k].markDestroyed();
				}
				
				if( usedShield == damage ){
					allocated = true;					
					break;
				}
			}
			if( allocated){
				break;
			}
			
		}		
		enums = ssdhash.keys();
		while( enums.hasMoreElements()){
			SSD ssd = (SSD)enums.nextElement();
			SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes)ssdhash.get(ssd);
			attribs.setUndoDamage( ssd.getChangeBuffer());
			ssd.setChangeBuffer(null);				
		}		
		
		for( int k = 0; k < boxes.length; k++){
			remainingShield += boxes[k].getNumOfBoxes();
		}
		sbRemaining.append( remainingShield);
		
		// Damage the shields did not absorb stays in the field; for example, 10 damage against 6
		// destroyed shield slots leaves 4.
		totalInternals.setText("" + (damage - usedShield));
		
		// attribs here is the dialog's own field, because the loop locals of the same name are out
		// of scope, so the label names the dialog's piece.
		plugin.sendMessage(
			"Allocation of damage for: " + attribs.getLabel(),
			"Damage Allocation");
		plugin.sendMessage(
			sbDamage.toString() + " (Total: " + damage + ")",
			"Damage Allocation");
		plugin.sendMessage( sbRemaining.toString(), "Damage Allocation");
		
		String str = "Allocation of damage for: " + attribs.getLabel() + "\n";
		str += sbDamage.toString() + " (Total: " + damage + ")\n";
		str += sbRemaining.toString();
		// The entry is keyed by the plugin's lock key and by the shown key for the current
		// segment. Any failure to add it is printed and ignored.
		try {
			EventLog.Entry entry = new EventLog.Entry(
														plugin.getLockEventKey(), 
														plugin.getShownEventKey(plugin.getCurrentSegment()), 
														str,
														true);					
			plugin.getGameController().addLogEntry( entry, true, true);
		} catch (Throwable e) {			
			e.printStackTrace();
		}
	}
	/**
	 * Builds the allocator over the same SSD list and ship-name table this dialog holds.
	 */
	public DACAllocator createDACAllocator(){		
		return new FreighterDacAllocator( getSSDs(), getSSDShipNames());
	}

}
