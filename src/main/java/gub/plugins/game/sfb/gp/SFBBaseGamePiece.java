/*
 * Base game piece for this game plugin. It keeps race, bpv, unit type, and EW and loaned EW status
 * in its attributes object, and most accessors here pass the call on to
 * SFBBaseGamePieceAttributes. The popup menu adds two items for editing EW status, each open only
 * to the piece's local owner, and drops the inherited size and colour items. The
 * findRelatedCounter methods look up a named counter in three steps: the plugin's definitions by
 * bare name, then by "prefix name", then the plugin's library by prefix. The one-argument form
 * tries the piece's race first and then "General", and createRelatedCounter builds a piece from
 * whatever is found.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class SFBBaseGamePiece extends CalcFacingGamePiece {

	public SFBBaseGamePiece(String faction, String image) {
		// Passes 0 as the third argument to the superclass constructor; the no-argument
		// constructor below does the same.
		super(faction, image, 0);
	}
	
	public SFBBaseGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBBaseGamePiece() {
		super(0);
	}


	protected GamePiecePopupMenu createPopupMenu() {
		return new SFBBaseGamePieceMenu(attribs);
	}

	/**
	 * Makes every attribs of this piece an SFBBaseGamePieceAttributes, which the casts in the EW
	 * and unit-type accessors depend on.
	 */
	protected GamePieceAttributes createAttributes() {
		return new SFBBaseGamePieceAttributes(this);
	}

	/**
	 * Returns an empty string rather than null when no race is set. The attributes class's own
	 * getRace has no such guard.
	 */
	public String getRace() {
		if (attribs.getAttribute("race") == null)
			return "";
		
		return (String)attribs.getAttribute("race");
	}
	
	public void setRace(String race) {
		attribs.setAttribute("race", race);
	}
	
	public void setUnitType(String unitType) {
		((SFBBaseGamePieceAttributes) attribs).setUnitType(unitType);
	}

	public String getUnitType() {
		return ((SFBBaseGamePieceAttributes) attribs).getUnitType();
	}

	/**
	 * A missing "bpv" gives 0. A value that is present must be an Integer, as setBPV and decode
	 * store it.
	 */
	public int getBPV() {
		if (attribs.getAttribute("bpv") == null)
			return 0;
		
		return ((Integer)attribs.getAttribute("bpv")).intValue();
	}
	
	public void setBPV(int bpv) {
		attribs.setAttribute("bpv", new Integer(bpv));
	}

	public String getEWStatus() {
		return ((SFBBaseGamePieceAttributes)attribs).getEWStatus();
	}
	
	public void setEWStatus(String ew) {
		((SFBBaseGamePieceAttributes)attribs).setEWStatus(ew);
	}

	public void hideEWStatus() {
		((SFBBaseGamePieceAttributes)attribs).hideEWStatus();
	}
	
	public void showEWStatus() {
		((SFBBaseGamePieceAttributes)attribs).showEWStatus();
	}

	
	/**
	 * "0/0" is the ecm/eccm form that EWStatus parses, so a reset adds nothing to the "total_ew"
	 * sum.
	 */
	public void resetLoanedEW() {
		setLoanedEWStatus("0/0");
	}
	
	public String getLoanedEWStatus() {
		return ((SFBBaseGamePieceAttributes)attribs).getLoanedEWStatus();
	}
	
	public void setLoanedEWStatus(String ew) {
		((SFBBaseGamePieceAttributes)attribs).setLoanedEWStatus(ew);
	}
	
	/**
	 * Non-static inner class, so the listeners and the show override can reach the enclosing
	 * piece's ownership checks and attributes.
	 */
	public class SFBBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu {
		
		JMenuItem changeEW;
		JMenuItem changeLoanedEW;
		
		public SFBBaseGamePieceMenu(GamePieceAttributes attribs) {
			super(attribs);
				
			JMenuItem menuItem = new JMenuItem("Change EW Status...");
			menuItem.addActionListener(new ChangeEWStatus());
			infoMenu.add(menuItem);
			this.changeEW = menuItem;

			menuItem = new JMenuItem("Change Loaned EW Status...");
			menuItem.addActionListener(new ChangeLoanedEWStatus());
			changeLoanedEW = menuItem;
			infoMenu.add(menuItem);

			// Takes the inherited size and colour items off the menu and nulls the fields, so code
			// in this class must not touch them afterwards.
			this.remove(menuSize);
			this.remove(menuBGColor);
			this.remove(menuBorderColor);
			menuBGColor=null;
			menuBorderColor=null;
			menuSize=null;
			
		}
		
		
		public void show(Component comp, int x, int y) {
			super.show(comp, x, y);
			
			// Checked again on every show, after the superclass has built the menu, because
			// ownership can change between popups.
			changeEW.setEnabled(getGamePiece().isLocalOwner());
			changeLoanedEW.setEnabled(getGamePiece().isLocalOwner());
		}
	}
	
	class ChangeEWStatus implements ActionListener {
		public void actionPerformed(ActionEvent trigger) {
			// Ownership is checked again here, not just through the greyed-out menu item.
			if (!isLocalOwner()) {
				JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the EW Status of this piece");
				return;
			}
			getGameFrame();
			String newStatus = (String)JOptionPane.showInputDialog(
				notifyParentComponent(),
				"Enter new ECM/ECCM status:",
				"EW Status",
				JOptionPane.WARNING_MESSAGE, null, null,
				"" + getEWStatus());
			// A null result means the user cancelled, and the status stays as it was. Any other
			// text, even empty text, is stored as given.
			if (newStatus != null) {
				setEWStatus(newStatus);
			}
		}
	}
	
	class ChangeLoanedEWStatus implements ActionListener {
		public void actionPerformed(ActionEvent trigger) {
			if (!isLocalOwner()) {
				JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the loaned EW Status of this piece");
				return;
			}
			getGameFrame();
			String newStatus = (String)JOptionPane.showInputDialog(
				notifyParentComponent(),
				"Enter new Loaned ECM/ECCM status:",
				"Loaned EW Status",
				JOptionPane.WARNING_MESSAGE, null, null,
				"" + getLoanedEWStatus());
			if (newStatus != null) {
				setLoanedEWStatus(newStatus);
			}
		}
	}

	/**
	 * Trims the name before the lookup and returns null when nothing is found. Library entries and
	 * plugin definitions build pieces through different types, and isLibraryPiece chooses which
	 * cast to use.
	 */
	public GamePiece createRelatedCounter(String name) {
		GamePieceInfo entry = findRelatedCounter(name.trim());
		
		if (entry == null)
			return null;
		
		if (entry.isLibraryPiece())
			return ((SFBPlugin.LibraryGamePiece) entry).createGamePiece();
		else
			return ((GamePlugin.GamePieceDefinition) entry).createGamePiece();
		
	}
	
	/**
	 * Looks the counter up under this piece's race first, then under "General".
	 */
	public GamePieceInfo findRelatedCounter(String name) {
		GamePieceInfo entry = findRelatedCounter(((SFBBaseGamePieceAttributes)attribs).getRace(), name);
		
		if (entry == null)
			entry = findRelatedCounter("General", name);
		
		return entry;
	}
	
	/**
	 * Lookup order: the bare name in the plugin's definitions, then "prefix name" (for example
	 * "General Drone"), then the SFBPlugin library searched by prefix and trimmed name. The first
	 * hit wins. The System.out lines only trace which step found the entry.
	 */
	public GamePieceInfo findRelatedCounter(String prefix, String name) {
		SFBBaseGamePieceAttributes newAttribs = (SFBBaseGamePieceAttributes) attribs;
		
		System.out.print("findRelatedCounter: prefix = " + prefix + " name = " + name);
		GamePlugin.GamePieceDefinition entry = getGamePlugin().getGamePieceDef(name);
		
		if (entry != null) {
			System.out.println(" Found internally!!");
			return entry;
		}
		
		System.out.print(" with <" + newAttribs.getLabel() + "> prefix = <" + prefix + ">");
		entry = getGamePlugin().getGamePieceDef(prefix + " " + name);
		
		if (entry == null) {
			System.out.print(" checking library");
			SFBPlugin.LibraryGamePiece entry2 = ((SFBPlugin)getGamePlugin()).findLibraryGamePiece(prefix, name.trim());
			if (entry2 != null)
				System.out.println(" FOUND!!");
			else
				System.out.println(" NOT FOUND!!");
			return entry2;
		}
		
		System.out.println(" Found internally!!");
		return entry;
	}

}
