/*
 * Holds the FC counter attributes. initAttributes runs the superclass defaults, then seeds EW,
 * loaned EW, race and unit type with "" and BPV with 0, so the getters start out non-null. Race
 * and unit type are appended to the info columns. decode peels race and BPV off the end of a
 * '|'-separated string before the superclass parses the rest.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.awt.Color;
import java.util.Vector;

public class FCBaseGamePieceAttributes extends CalcFacingGamePieceAttributes 
{
	static final long serialVersionUID=4737124289659158200L;
	
	public FCBaseGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	protected void initAttributes() {
		super.initAttributes();
		setAttribute("ew_status","");
		setAttribute("loaned_ew","");
		setAttribute("race","");
		setAttribute("unit_type","");
		setAttribute("bpv", new Integer(0));
	}
	
	public Vector getInfoColumns() {
		Vector v = super.getInfoColumns();
		v.addElement("race");
		v.addElement("unit_type");
		return v;
	}

	// Look up the game piece by id through the game controller, then check for its label
	public String getUnitLabel(String id) {
		// With no controller it returns the id itself; a known piece gives its label, or "" when
		// the label is null; an unknown id gives the id back.
		GameController gc = getGameController();
		if (gc == null) {
			return id;
		}
		GamePiece p= gc.getGamePiece(id);
		if (p != null) {
			if (p.getLabel() != null) {
				return p.getLabel();
			} else {
				return "";
			}
		}
		return id;
	}
	
	public Color getRotateBackground() {
		return new Color(252,252,252);
	}
		
	public void setUnitType(String type) {
		setAttribute("unit_type",type);
	}
	
	public String getUnitType() {
		return (String)getAttribute("unit_type");
	}
	
	public String getRace() {
		return (String)getAttribute("race");
	}

    /**
     * Returns electronic warfare status of counter, an abbrevition string describing the current ECM, ECCM status i.e. E0C1
     */
	public String getEWStatus() {
		return (String)getAttribute("ew_status");
	}

    /**
     * Changes electronic warfare status of counter
     * @param status an abbrevition string describing the current ECM, ECCM status i.e. E0C1
     */
	public void setEWStatus(String status) {
		setAttribute("ew_status",status);
	}

	public void hideEWStatus() {
		addHiddenAttribute("ew_status");
	}

	public void showEWStatus() {
		removeHiddenAttribute("ew_status");
	}

	public String getLoanedEWStatus() {
		return (String)getAttribute("loaned_ew");
	}

    /**
     * Changes loaned electronic warfare status of counter
     * @param status an abbrevition string describing the current ECM, ECCM status i.e. E0C1
     */
	public void setLoanedEWStatus(String status) {
		setAttribute("loaned_ew",status);
	}

	/**
	 *  Load game piece information from the specified string.
	 */
   	public boolean decode (String str, String cname) {
		int loc=str.indexOf("|");
		if (loc < 0) {
			return false;
		}
		String bpvStr = str.substring(str.lastIndexOf("|")+1);
		String str2 = str.substring(0,str.lastIndexOf("|"));
		String race = str2.substring(str2.lastIndexOf("|")+1);
		str = str2.substring(0,str2.lastIndexOf("|"));
		boolean validDecode = super.decode(str,cname);
		// Race and BPV are stored whatever the superclass decode returned.
		setAttribute("race",race);
		setAttribute("bpv", Integer.valueOf(bpvStr));
		return validDecode;
	}

}
