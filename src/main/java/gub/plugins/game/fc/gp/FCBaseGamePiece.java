/*
 * Represents an FC counter whose race, unit type, BPV and EW values live in the shared attribute
 * object. Its createAttributes supplies an FCBaseGamePieceAttributes, which is what the casts in
 * the accessors depend on, and the getters turn a missing race or BPV into "" or 0.
 * createRelatedCounter finds another counter by the joined race and name: it looks first in the
 * plugin's definitions, then in the FC library, and then tries again with the "General" race. The
 * popup menu keeps the facing entries but drops the size and colour items, and the inner listeners
 * let only the local owner change EW values through an input dialog.
 */
package gub.plugins.game.fc.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class FCBaseGamePiece extends CalcFacingGamePiece
{
	public FCBaseGamePiece(String name, String prefix) {
		super(name, prefix, 0);
	}
	
	public FCBaseGamePiece(GamePieceAttributes attrs) {
		super(attrs);
	}
	
	public FCBaseGamePiece() {
		super(0);
	}
	
	protected GamePiecePopupMenu createPopupMenu() {
		return new FCBaseGamePieceMenu(attribs);
	}
	
	/**
	 * Every cast to FCBaseGamePieceAttributes below depends on this factory, so a subclass that
	 * overrides it must still return that type or a subclass of it, or the accessors throw
	 * ClassCastException.
	 */
	protected GamePieceAttributes createAttributes() {
		return new FCBaseGamePieceAttributes(this);
	}
	
    public String getRace() {
    		// A missing race reads as "" rather than null.
    		if (attribs.getAttribute("race") == null) {
    			return "";
    		}
        return (String)attribs.getAttribute("race");
    }
    
    public void setRace(String r) {
        attribs.setAttribute("race",r);
    }

    public void setUnitType(String type) {
        ((FCBaseGamePieceAttributes)attribs).setUnitType(type);
    }
    
    public String getUnitType() {
        return ((FCBaseGamePieceAttributes)attribs).getUnitType();
    }
    
	public int getBPV() {
	    	// A missing BPV reads as 0, and a stored value that is not an Integer fails the cast
	    	// on the return.
	    	if (attribs.getAttribute("bpv") == null) {
	    	    	return 0;
	    	}
	    	return (Integer)attribs.getAttribute("bpv");
	}
	
	public void setBPV(int v) {
		attribs.setAttribute("bpv", new Integer(v));
	}

    public String getEWStatus() {
        return ((FCBaseGamePieceAttributes)attribs).getEWStatus();
    }

    public void setEWStatus(String ewStatus) {
        ((FCBaseGamePieceAttributes)attribs).setEWStatus(ewStatus);
    }

    public void hideEWStatus() {
        ((FCBaseGamePieceAttributes)attribs).hideEWStatus();
    }

    public void showEWStatus() {
        ((FCBaseGamePieceAttributes)attribs).showEWStatus();
    }

    public String getLoanedEWStatus() {
        return ((FCBaseGamePieceAttributes)attribs).getLoanedEWStatus();
    }

    public void setLoanedEWStatus(String ewStatus) {
        ((FCBaseGamePieceAttributes)attribs).setLoanedEWStatus(ewStatus);
    }

    /**
     * Tries the piece's own race first and then "General": with race "Alpha" and name "Drone" it
     * asks for "AlphaDrone", then "GeneralDrone", and returns null if both lookups fail.
     */
    public GamePiece createRelatedCounter(String gpName) {
    		GamePiece gp = createRelatedCounter(((FCBaseGamePieceAttributes)attribs).getRace(), gpName);
    		if (gp == null) { // Try again assuming General!
    			gp = createRelatedCounter("General", gpName);
    		}
    		return gp;
    }
    
    
    /**
     * The definition key is the race and name joined with no separator. The library fallback trims
     * the name but the definition lookup does not, and the fallback needs the plugin to be an
     * FCPlugin for its cast.
     */
    public GamePiece createRelatedCounter(String race, String gpName) {
        FCBaseGamePieceAttributes attribs = (FCBaseGamePieceAttributes)this.attribs;
        System.out.println("FCBaseGamePiece.createRelatedCounter: Game Piece Def : " + race + gpName);
        GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(race + gpName);
        if (def == null) {
            FCPlugin.LibraryGamePiece libDef =  ((FCPlugin)getGamePlugin()).findLibraryGamePiece(race, gpName.trim());
            System.out.println("FCBaseGamePiece.createRelatedCounter: def == null");
            if (libDef == null) {
                return null;
            }
            return libDef.createGamePiece();
        } else {
            return def.createGamePiece();
        }
    }
    
	public class FCBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
	{
		JMenuItem changeEW;
		JMenuItem changeLoanedEW;

		/**
		 * The superclass builds the full facing menu, the two EW items are added to the info
		 * menu, and then the size and colour items are detached and their fields cleared.
		 */
		public FCBaseGamePieceMenu(GamePieceAttributes attrs) {
			super(attrs);
			changeEW = new JMenuItem("Change EW Status...");
			changeEW.addActionListener(new ChangeEWStatus());
			infoMenu.add(changeEW);
			changeLoanedEW = new JMenuItem("Change Loaned EW Status...");
			changeLoanedEW.addActionListener(new ChangeLoanedEWStatus());
			infoMenu.add(changeLoanedEW);
			//removed Border, BG and size menu options
			this.remove(menuSize);
			this.remove(menuBGColor);
			this.remove(menuBorderColor);
			menuBGColor = null;
			menuBorderColor = null;
			menuSize = null;
		}

		public void show(Component invoker, int x, int y) {
			super.show(invoker, x, y);			
		}
	}

	class ChangeEWStatus implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			// Only the local owner may edit; anyone else gets a message and the value stays
			// unchanged.
			if (!isLocalOwner()) {
				JOptionPane.showMessageDialog(notifyParentComponent(),
					"Sorry but only the owner can change the EW Status of this piece");
				return;
			}
			getGameFrame();
    		String newEWStatus= (String)JOptionPane.showInputDialog(
				notifyParentComponent(),
   				"Enter new ECM/ECCM status:", 
				"EW Status", 
				JOptionPane.WARNING_MESSAGE, 
				null, 
				null,
				""+getEWStatus());
			// A null result means the dialog was cancelled, so the status keeps its old value; an
			// empty entry is still stored.
			if (newEWStatus != null) {
				setEWStatus(newEWStatus);
			}
		}
	}
	
	class ChangeLoanedEWStatus implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			if (!isLocalOwner()) {
				JOptionPane.showMessageDialog(notifyParentComponent(),
					"Sorry but only the owner can change the loaned EW Status of this piece");
				return;
			}
			getGameFrame();
    		String ewStatus= (String)JOptionPane.showInputDialog(
				notifyParentComponent(),
   				"Enter new Loaned ECM/ECCM status:", 
				"Loaned EW Status", 
				JOptionPane.WARNING_MESSAGE, 
				null, 
				null,
				""+getLoanedEWStatus());
			if (ewStatus != null) {
				setLoanedEWStatus(ewStatus);
			}
		}
	}
	
}
