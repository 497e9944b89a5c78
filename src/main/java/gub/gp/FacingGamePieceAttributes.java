/*
 * Keeps a piece's facing state as named attributes: the current facing index, a saved facing for
 * undo, flags for moving in reverse, sitting still and a frozen facing, and an image name pattern.
 * Facings are indices from 0 below getNumberOfFacings; they are written as letters in location
 * strings and image names, and converted to screen angles in degrees and back. Setting the facing
 * turns stacked pieces by the same amount. The save and restore overrides carry the facing
 * alongside the board location through FacingSavePositionInfo.
 */
package gub.gp;

import gub.Util;

import pd.pfranz.map.BoardLocation;

/**
 * Attributes for a game piece that has a facing
 */
public class FacingGamePieceAttributes extends GamePieceAttributes {
	public static final String FACING_ATTRIBUTE = "facing";

	/**
	 * A letter's position in this string is its facing index, so a or A is 0 and c is 2.
	 */
	public static final String FACINGS = "abcdefghijklmnopqrstuvwxyz";
	static final long serialVersionUID = 409990776473421338L;

	/**
	 * Create the FacingGamePieceAttributes instance
	 */
	public FacingGamePieceAttributes() {
		super();
	}

	/**
	 * Create a FacingGamePieceAttributes with the given game piece
	 * 
	 * @param gp the game piece
	 */
	public FacingGamePieceAttributes(GamePiece gp) {
		super(gp);
	}

	/**
	 * @see GamePieceAttributes#initAttributes()
	 */
	protected void initAttributes() {
		super.initAttributes();

		// Defaults are facing 0, saved facing 0, not in reverse, not sitting still, facing not
		// frozen and an empty image pattern.
		setAttribute(FACING_ATTRIBUTE, new Integer(0));

		setAttribute("saved_" + FACING_ATTRIBUTE, new Integer(0));

		// helps us to adjust the angle correctly so each piece still points to
		// the direction it will move
		setAttribute("MovingInReverse", Boolean.valueOf(false));
		setAttribute("SittingStill", Boolean.valueOf(false));
		setAttribute("is_" + FACING_ATTRIBUTE + "_frozen", Boolean.valueOf(false));

		setAttribute("ImagePatternName", "");
	}

	/**
	 * Return the number of facings for this piece. This is the only method that should change for a game piece with
	 * different numbers of facings.
	 * 
	 * @return the number of facings
	 */
	public int getNumberOfFacings() {
		return 6;
	}

	/**
	 * Case-insensitive test used to decide whether a location string ends in a facing letter.
	 */
	public static boolean isFacing(String s) {
		return (FACINGS.indexOf(s.toLowerCase()) >= 0);
	}

	/**
	 * Unknown letters map to facing 0 instead of failing.
	 */
	public static int getFacingFromString(String s) {
		int index = FACINGS.indexOf(s.toLowerCase());

		if (index < 0) {
			index = 0;
		}
		return index;
	}

	public static String getFacingString(int num) {
		// Gives the upper-case letter for an index, so 2 gives "C", which getFacingFromString
		// reads back as 2.
		return new String(new char[] { (char) ((int) 'A' + num) });
	}

	public int getFacing() {
		return getIntAttribute(FACING_ATTRIBUTE);
	}

	public int getSavedFacing() {
		// The top saved move wins; with no saved move the saved_facing attribute is used, with 0
		// as the default.
		FacingSavePositionInfo info = (FacingSavePositionInfo) getTopSavedMove();

		if (info == null) {
			return getIntAttribute("saved_" + FACING_ATTRIBUTE, 0);
		}

		return info.getFacing();
	}

	public void setFacing(int num) {
		// processStackAttribute runs when stackedPieces is null, before the loop below reads it.
		if (stackedPieces == null) {
			processStackAttribute();
		}

		// Stacked pieces turn by the difference between new and old facing, wrapped into their own
		// range: going from 1 to 4 gives 3, so a stacked piece at 5 reaches 8 and wraps to 2. When
		// the facing is frozen it stays put, but stacked pieces still turn.
		int diff = num - getFacing();

		if (!isFacingFrozen()) {
			setAttribute(FACING_ATTRIBUTE, new Integer(num));
		}

		// turn every stacked piece by the same amount
		for (int i = 0; i < stackedPieces.size(); ++i) {
			GamePiece gp = getGameController().getGamePiece((String) stackedPieces.elementAt(i));
			if (gp instanceof FacingGamePiece) {
				int f = ((FacingGamePiece) gp).getFacing();
				f += diff;
				while (f < 0)
					f += ((FacingGamePiece) gp).getNumberOfFacings();
				while (f >= ((FacingGamePiece) gp).getNumberOfFacings())
					f -= ((FacingGamePiece) gp).getNumberOfFacings();
				((FacingGamePiece) gp).setFacing(f);
			}
		}
	}

	public boolean isFacingFrozen() {
		return getBooleanAttribute("is_" + FACING_ATTRIBUTE + "_frozen", false);
	}

	public void setFacingFrozen(boolean state) {
		setAttribute("is_" + FACING_ATTRIBUTE + "_frozen", Boolean.valueOf(state));
	}

	public boolean isMovingInReverse() {
		return getBooleanAttribute("MovingInReverse");
	}

	public void setMovingInReverse(boolean newSetting) {
		setAttribute("MovingInReverse", Boolean.valueOf(newSetting));
	}

	public boolean isSittingStill() {
		return getBooleanAttribute("SittingStill");
	}

	public void setSittingStill(boolean newSetting) {
		setAttribute("SittingStill", Boolean.valueOf(newSetting));
	}

	/**
	 * A single step with wraparound, so turning left from 0 gives 5 with six facings; the result
	 * goes through setFacing.
	 */
	public int turnLeft() {
		int f = getFacing();
		f--;

		if (f < 0)
			f += getNumberOfFacings();

		setFacing(f);
		return f;
	}

	public int turnRight() {
		int f = getFacing();
		f++;

		if (f >= getNumberOfFacings())
			f -= getNumberOfFacings();

		setFacing(f);
		return f;
	}

	/**
	 * Only computes and changes nothing: facing 1 with 3 steps gives -2, which wraps to 4.
	 */
	public int getLeftFacing(int steps) {
		int f = getFacing();

		f -= steps;
		while (f < 0)
			f += getNumberOfFacings();

		return f;
	}

	/**
	 * Facing 4 with 3 steps gives 7, which wraps to 1.
	 */
	public int getRightFacing(int steps) {
		int f = getFacing();

		f += steps;
		while (f >= getNumberOfFacings())
			f -= getNumberOfFacings();

		return f;
	}

	public String getImagePatternName() {
		return (String) getAttribute("ImagePatternName");
	}

	public void setImagePatternName(String newSetting) {
		setAttribute("ImagePatternName", newSetting);
	}

	/**
	 * @see GamePieceAttributes#setImageName(String)
	 */
	public void setImageName(String imgName) {
		// A name given through setImageName becomes the pattern, not the resolved name.
		setAttribute("ImagePatternName", imgName);
	}

	/**
	 * Replaces # with the lower-case letter from getFacingChar, while getImageName() below inserts
	 * the upper-case letter.
	 */
	public String getImageName(int facing) {
		String value = getImagePatternName();

		value = value.replace('#', getFacingChar(facing));

		return value;
	}

	protected String getPatternReplacementString() {
		return getFacingString(getFacing());
	}

	/**
	 * @see GamePieceAttributes#getImageName()
	 */
	public String getImageName() {
		String src = getImagePatternName();
		// The resolved name is stored as ImageName every time it is computed.
		src = Util.replaceString(src, "#", getPatternReplacementString());
		setAttribute("ImageName", src);
		return src;
	}

	public char getFacingChar() {
		return getFacingChar(getFacing());
	}

	/**
	 * Facings 0 to 5 map to a to f; any other value falls back to a.
	 */
	public char getFacingChar(int facing) {
		switch (facing) {
			case 0:
				return 'a';
			case 1:
				return 'b';
			case 2:
				return 'c';
			case 3:
				return 'd';
			case 4:
				return 'e';
			case 5:
				return 'f';
		}

		return 'a';
	}

	/**
	 * @see GamePieceAttributes#getFullLocation()
	 */
	public String getFullLocation() {
		// Location text followed by the facing letter, the form that FacingGamePiece splits apart
		// when parsing a full location.
		return getFormattedAttribute("boardLocation") + getFacingString(getFacing());
	}

	public String getFullSavedLocation() {
		return getFormattedAttribute("saved_boardLocation")
				+ getFacingString(getSavedFacing());
	}

	/**
	 * @see GamePieceAttributes#getFormattedAttribute(String)
	 */
	public String getFormattedAttribute(String attribute) {

		// A missing attribute formats as an empty string, and the facing formats as its letter.
		if (getAttribute(attribute) == null)
			return "";

		if (attribute.equals(FACING_ATTRIBUTE))
			return getFacingString(getFacing());

		return super.getFormattedAttribute(attribute);
	}

	/**
	 * @see GamePieceAttributes#parseField(String, String)
	 */
	public Object parseField(String attrib, String value) {
		if (!attrib.equals(FACING_ATTRIBUTE))
			return super.parseField(attrib, value);

		// The facing is parsed from its letter, not from a number.
		return getFacingFromString(value);
	}

	/**
	 * @see GamePieceAttributes#getAttribute(String)
	 */
	public synchronized Object getAttribute(String attrib) {
		if (attrib == null)
			return null;

		// full_location and saved_location are computed on each read instead of being stored.
		if (attrib.equals("full_location")) {
			return getFullLocation();
		}

		if (attrib.equals("saved_location")) {
			return getFullSavedLocation();
		}

		return super.getAttribute(attrib);
	}

	/**
	 * @see GamePieceAttributes#saveBoardLocationInfo()
	 */
	public void saveBoardLocationInfo() {
		super.saveBoardLocationInfo();

		// save the facing
		setAttribute("saved_" + FACING_ATTRIBUTE, getAttribute(FACING_ATTRIBUTE));
	}

	/**
	 * @see GamePieceAttributes#restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo)
	 */
	protected void restoreBoardLocationInfo(SavePositionInfo info) {
		// The info must be a FacingSavePositionInfo, which is the type getBoardLocationInfo
		// creates.
		super.restoreBoardLocationInfo(info);

		// restore the facing
		undoAttribute(FACING_ATTRIBUTE, new Integer(((FacingSavePositionInfo) info).getFacing()));
	}

	/**
	 * @see GamePieceAttributes#saveBoardLocationInfo(SavePositionInfo)
	 */
	public void saveBoardLocationInfo(SavePositionInfo info) {
		super.saveBoardLocationInfo(info);

		// update the facing
		setAttribute("saved_" + FACING_ATTRIBUTE, new Integer(
				((FacingSavePositionInfo) info).getFacing()));
	}

	/**
	 * @see GamePieceAttributes#getBoardLocationInfo()
	 */
	public SavePositionInfo getBoardLocationInfo() {
		return new FacingSavePositionInfo(getBoardLocation(), getFacing());
	}

	/**
	 * Adds 90 degrees so that facing 0 lines up with 270 degrees, then looks for the band
	 * 360/facings wide around each facing; band 0 wraps past 360. For 330 degrees, 420 reduces to
	 * 60, which lies in band 1 (30 to 90), so facing 1 is returned.
	 */
	public int getFacingBasedOnAngle(double degrees) {

		int facings = getNumberOfFacings();

		int devider = 360 / facings;
		while (degrees >= 360)
			degrees -= 360;

		degrees += 90;
		if (degrees >= 360)
			degrees -= 360;

		int i = 0;
		for (i = 0; i < facings; ++i) {
			int low = i * devider - devider / 2;
			int high = i * devider + devider / 2;

			if (low < 0) {
				low += 360;
				if (degrees >= low || degrees < high) {
					break;
				}
			} else if (degrees >= low && degrees < high) {
				break;
			}
		}

		return i;
	}

	/**
	 * @see gub.gp.FacingGamePiece#getAngleBasedOnFacing(int, boolean)
	 */
	public double getAngleBasedOnFacing(int facing) {
		return getAngleBasedOnFacing(facing, false);
	}

	/**
	 * Return the angle for a given facing
	 * 
	 * @param facing the facing
	 * @param addReverseShift if the reverse shoud be added in
	 * @return the angle
	 */
	public double getAngleBasedOnFacing(int facing, boolean addReverseShift) {
		// Inverse of getFacingBasedOnAngle: facing 1 gives 60 - 90 = -30, which wraps to 330. With
		// the reverse shift, a reversing piece's facing is advanced by half the facings, so facing
		// 4 becomes 7, reduces to 1 and yields 330.
		int facings = getNumberOfFacings();
		int devider = 360 / facings;
		if (addReverseShift) {
			if (isMovingInReverse())
				facing += getNumberOfFacings() / 2;
		}

		while (facing >= facings)
			facing -= facings;

		double degrees = devider * facing - 90;
		if (degrees < 0)
			degrees += 360;

		return degrees;
	}

	public boolean decode(String s, String originalString) {
		// Expects the facing as a decimal number after the last bar: for X|Y|3 the facing becomes
		// 3, and the base class decodes X|Y| with its trailing bar. Without a bar nothing is
		// decoded and false is returned; a non-numeric tail throws NumberFormatException.
		if (s.indexOf("|") < 0)
			return false;

		setFacing(new Integer(s.substring(s.lastIndexOf("|") + 1)));

		return super.decode(s.substring(0, s.lastIndexOf("|") + 1), originalString);
	}

	/**
	 * A save position information that also keeps the facing
	 */
	public static class FacingSavePositionInfo extends SavePositionInfo {
		static final long serialVersionUID = 5811443619868703390L;

		/**
		 * Facing index recorded with the location, read back by getSavedFacing and
		 * restoreBoardLocationInfo.
		 */
		int facing;

		/**
		 * Create the info
		 * 
		 * @param loc the board location
		 * @param facing the facing
		 */
		public FacingSavePositionInfo(BoardLocation loc, int facing) {
			super(loc);

			this.facing = facing;
		}

		/**
		 * Return the facing
		 * 
		 * @return the facing
		 */
		public int getFacing() {
			return facing;
		}
	}

}
