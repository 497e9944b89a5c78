/*
 * Attribute set behind SFBBaseGamePiece. It seeds the race, bpv, unit type and two EW keys, lists
 * them as info columns, and works out a derived "total_ew" value. EWStatus parses an "ecm/eccm"
 * string into two ints, and getFormattedAttribute adds the own and loaned pairs together. decode
 * reads race and bpv from the end of a '|'-separated definition string and passes the rest to the
 * superclass.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.awt.Color;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;

public class SFBBaseGamePieceAttributes extends CalcFacingGamePieceAttributes {

	static final long serialVersionUID = 4737124289659158250L;

	public SFBBaseGamePieceAttributes() {
	}

	public SFBBaseGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	/**
	 * Seeds every key this class reads, so the casting getters see "" or Integer 0 instead of null
	 * on a fresh piece.
	 */
	protected void initAttributes() {
		super.initAttributes();
		
		setAttribute("ew_status", "");
		setAttribute("loaned_ew", "");
		setAttribute("race", "");
		setAttribute("unit_type", "");
		setAttribute("bpv", new Integer(0));
	}

	/**
	 * Adds the game-specific keys after the superclass's columns, and subclasses add theirs after
	 * these.
	 */
	public Vector getInfoColumns() {
		Vector v =  super.getInfoColumns();
		
		v.addElement("race");
		v.addElement("unit_type");
		v.addElement("ew_status");
		v.addElement("loaned_ew");
		
		return v;
	}
	
	/**
	 * Returns the label of the piece with this ID, or "" when it has no label. When there is no
	 * controller, or the piece is unknown, it returns the ID itself.
	 */
	public String getUnitLabel(String id){
		GameController gc = getGameController();
		if (gc == null)
			return id;

		GamePiece gp = gc.getGamePiece(id);
		if (gp != null)
			if (gp.getLabel() != null)
				return gp.getLabel();
			else
				return "";
		
		return id;
	}

	public Color getRotateBackground() {
		return new Color(252, 252, 252);
	}
	
	public void setUnitType(String unitType) {
		setAttribute("unit_type", unitType);
	}
	
	public String getUnitType() {
		return (String)getAttribute("unit_type");
	}

	public String getRace() {
		return (String)getAttribute("race");
	}

	public String getEWStatus() {
		return (String)getAttribute("ew_status");
	}
	
	public void setEWStatus(String ew) {
		setAttribute("ew_status", ew);
	}

	/**
	 * Marks ew_status as hidden in the superclass's hidden-attribute set; showEWStatus takes it
	 * out again.
	 */
	public void hideEWStatus() {
		addHiddenAttribute("ew_status");
	}
	
	public void showEWStatus() {
		removeHiddenAttribute("ew_status");
	}

	public String getLoanedEWStatus() {
		return (String)getAttribute("loaned_ew");
	}
	
	public void setLoanedEWStatus(String loaned) {
		setAttribute("loaned_ew", loaned);
	}

	/**
	 * ECM/ECCM pair parsed from a "ecm/eccm" string.
	 */
	public static class EWStatus {
		private int ecm;
		private int eccm;
		
		public EWStatus() {
		}
		
		/**
		 * Null or empty input leaves both values at 0. "3" sets only ecm (3/0), and "3/2" splits
		 * at the first slash into ecm 3 and eccm 2.
		 */
		public EWStatus(String ew) {
			if (ew == null)
				return;
			
			if ("".equals(ew))
				return;
				
			int slash = ew.indexOf('/');
			if (slash < 0) {
				ecm = ValueUtil.getIntValue(ew);
			} else {
				ecm = ValueUtil.getIntValue(ew.substring(0, slash));
				eccm = ValueUtil.getIntValue(ew.substring(slash+1));
			}
			
		}

		public int getEcm() {
			return ecm;
		}

		public void setEcm(int i) {
			ecm = i;
		}

		public int getEccm() {
			return eccm;
		}

		public void setEccm(int i) {
			eccm = i;
		}
		
		public String toString() {
			return ecm +"/" + eccm;
		}
		
	}
	
	/**
	 * "total_ew" is derived, not stored: own "3/2" plus loaned "1/0" gives "4/2". All other keys
	 * go to the superclass.
	 */
	public String getFormattedAttribute(String key) {
		if ("total_ew".equals(key)) {
			EWStatus ew = new EWStatus(getEWStatus());
			EWStatus loaned = new EWStatus(getLoanedEWStatus());
			
			return (ew.getEcm() + loaned.getEcm()) + "/" + (ew.getEccm() + loaned.getEccm());
		}
		return super.getFormattedAttribute(key);
	}
	
	/**
	 * Strips the trailing "|race|bpv" fields and passes the rest to the superclass.
	 */
	public boolean decode(String nameDesc, String behavior) {
		// Needs at least two '|' separators at the end. "abc|R|120" gives race "R" and bpv 120,
		// and only "abc" goes to super.decode. The bpv field must be an integer string for
		// Integer.valueOf.
		if (nameDesc.indexOf("|") < 0)
			return false;
		
		String bpv = nameDesc.substring(nameDesc.lastIndexOf("|") + 1);
		nameDesc = nameDesc.substring(0, nameDesc.lastIndexOf("|"));

		String race = nameDesc.substring(nameDesc.lastIndexOf("|") + 1);
		nameDesc = nameDesc.substring(0, nameDesc.lastIndexOf("|"));

		boolean ok = super.decode(nameDesc, behavior);
		System.out.println("SFBBaseGamePieceAttributes.decode: race = " + race);
		// Set after super.decode, so these values override whatever the superclass set for the
		// same keys.
		setAttribute("race", race);
		setAttribute("bpv", Integer.valueOf(bpv));
		
		return ok;
	}


}
