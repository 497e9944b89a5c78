/*
 * Counter for an ESG with integer radius and energy, a string impulse-activated value, and a
 * strength-left count held by SFBEsgGamePieceAttributes. Its popup menu adds a strength editor
 * open only to the local owner. Like the displacement counter, it skips drawing while the board
 * hides miscellaneous counters.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class SFBEsgGamePiece extends SFBBaseGamePiece {
	
	public SFBEsgGamePiece(String faction, String image) {
		super(faction, image);
	}
	
	public SFBEsgGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBEsgGamePiece() {
	}

	protected GamePieceAttributes createAttributes() {
		return new SFBEsgGamePieceAttributes(this);
	}

	public String getImpulseActivated() {
		return (String)attribs.getAttribute("impulse_activated");
	}
	
	public void setImpulseActivated(String impulse) {
		attribs.setAttribute("impulse_activated", impulse);
	}
	
	/**
	 * A missing value reads as 0, and one that is present must be an Integer; getEnergy follows
	 * the same rule.
	 */
	public int getRadius() {
		if (attribs.getAttribute("radius") == null)
			return 0;
		
		return ((Integer)attribs.getAttribute("radius")).intValue();
	}
	
	public void setRadius(int radius) {
		attribs.setAttribute("radius", new Integer(radius));
	}

	public int getEnergy() {
		if (attribs.getAttribute("energy") == null)
			return 0;
		
		return ((Integer)attribs.getAttribute("energy")).intValue();
	}
	
	public void setEnergy(int energy) {
		attribs.setAttribute("energy", new Integer(energy));
	}
	
	public int getStrengthLeft() {
		return ((SFBEsgGamePieceAttributes)attribs).getStrengthLeft();
	}
	
	public void setStrengthLeft(int left) {
		((SFBEsgGamePieceAttributes)attribs).setStrengthLeft(left);
	}
	
	/**
	 * Builds on the base menu, so the EW items and the removal of size and colour items still
	 * apply.
	 */
	protected GamePiecePopupMenu createPopupMenu() {
		return new SFBEsgWeaponGamePieceMenu(attribs);
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame,
			GameController gc) {
		
		return new SFBEsgPromptDlg(frame, "ESG Settings", gc, this);
	}

	public void renderComponent(Graphics g, int x, int y) {
		if (g == null) {
			return;
		}
		
		GameBoard board = getGameBoard();
		if (board != null && ((SFBGameBoard)board).isHideMiscCounters()) {
			return;
		}
		super.renderComponent(g, x, y);
	}

	public class SFBEsgWeaponGamePieceMenu extends SFBBaseGamePieceMenu {
		
		public SFBEsgWeaponGamePieceMenu(GamePieceAttributes attribs) {
			super(attribs);
				
			JMenuItem menuItem = new JMenuItem("Change Strength Left...");
			menuItem.addActionListener(new ChangeStrengthLeft());
			// Added to the top level of the popup, not to infoMenu like the EW items, and it stays
			// enabled for everyone; the listener does the ownership check.
			add(menuItem);
	}
	}
	
	class ChangeStrengthLeft implements ActionListener {
		public void actionPerformed(ActionEvent trigger) {
			if (!isLocalOwner()) {
				JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the strength to this piece");
				return;
			}

			String left = (String)JOptionPane.showInputDialog(notifyParentComponent(), 
					"Enter the total strength left: ",
					"Strength Left",
					JOptionPane.PLAIN_MESSAGE, null, null,
					"" + getStrengthLeft());
			
			// Cancel returns null and changes nothing.
			if (left == null)
				return;
			
			int leftValue = 0;
			
			// Input that is not an integer is dropped without notice: "12" sets 12, while "abc" or
			// "" leaves the old value.
			try {
				leftValue = Integer.valueOf(left).intValue();
			} catch (Throwable t) {
				return;
			}
			
			setStrengthLeft(leftValue);
		}
	}

}
