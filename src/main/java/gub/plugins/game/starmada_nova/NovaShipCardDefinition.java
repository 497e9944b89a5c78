/*
 * Parses a plain-text ship definition into a NovaShipCardDefinition: name, class designation,
 * race, unit type and point value, plus integer arrays for armor, hull, thrust, weapons, ECM and
 * shields. Both public loadDefinition overloads wrap their input in a BufferedReader and pass it
 * to the private overload. That overload reads a header (an optional NAME: line, then a class line
 * in one of two layouts) and then scans the remaining lines by their leading keyword. A state
 * variable lets a following line that starts with "[" extend the previous ARMOR or HULL row.
 * processSections counts "[_]" boxes per space-separated group, while processBoxes turns each
 * bracketed box into a number. The nested BatteryWeapon and BatteryWeaponMode classes parse a
 * weapon line into up to two modes split at "//"; traits and arcs are added by later calls on the
 * same object.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;

/**
 * This class will contain the fields necessary to create a Starmada Nova Ship Card.
 */
public class NovaShipCardDefinition {

	public static final int NUM_DAMAGE_SECTIONS = 0;
	/**
	 * Set to -1 when the class line has no parenthesised value; left at 0 when the parenthesised
	 * text is not a number.
	 */
	private int pointValue;
	private String name;
	private String classDesignation;
	private String unitType;
	private String race;
	/**
	 * One entry per armor group, each holding that group's count of "[_]" boxes, as produced by
	 * processSections.
	 */
	private int[] armor;
	private int[] hull;
	/**
	 * One entry per bracketed box, holding 0 for "_" or the box's number, as produced by
	 * processBoxes.
	 */
	private int[] thrust;
	private int[] weapons;
	private int[] ecm;
	private int[] shields;
	private SpecialTrait[] specialTraits;

	// queue states for armor and hull and weapons
	static final int ARMOR_SECTION = 1;
	static final int HULL_SECTION = 2;
	static final int WEAPON_SECTION = 3;

	/**
	 * This will take the string of numbers that are defining the size of each
	 * armor/hull section and make an int array. The number of sections should
	 * be the number of elements in this array.
	 */
	public static int[] convertToIntArray(String[] strings) {
		// Null in gives null out; each string is trimmed before parsing, so {" 3", "4 "} gives [3,
		// 4], and a non-numeric entry throws NumberFormatException.
		if (strings == null) return null;
		int[] nums = new int[strings.length];

		for (int i = 0; i < strings.length; i++)
			nums[i] = Integer.valueOf(strings[i].trim());

		return nums;
	}

	/**
	 * This will take a set of "[_]" strings separated by spaces and convert them to 
	 * an array of integers based upon the number of boxes found in each section or
	 * group of boxes.
	 */
	public static int[] processSections(String sections) {
		// A null or empty input yields an empty array, never null, so callers can take its length
		// safely.
		if (sections == null) return new int[0];
		if (sections.isEmpty()) return new int[0];

		List<Integer> sectionIds = new ArrayList<Integer>();

		int sectionSize;
		int indexS = 0, index;
		// A group is only counted when a space follows it, so "[_][_] [_] " yields [2, 1] and the
		// text after the last space forms no group.
		while (sections.indexOf(" ", indexS) >= 0) {
			sectionSize = 0;
			index = sections.indexOf(" ", indexS);
			String sectionToAnalyze = sections.substring(indexS, index);

			// find all [_]
			for (int boxIndex = 0; sectionToAnalyze.indexOf("[_]", boxIndex) >= 0; boxIndex = sectionToAnalyze.indexOf("[_]", boxIndex) + 1) {
				sectionSize++;
			}

			sectionIds.add(sectionSize);
			indexS = index + 1;
		}

		int[] sizes = new int[sectionIds.size()];
		for (int i = 0; i < sizes.length; i++)
			sizes[i] = sectionIds.get(i);

		return sizes;
	}

	/**
	 * This will take a set of boxes such as "[_][_][3]" and convert the content of
	 * each box to an integer: 0 for an empty "_" box, the number for a numbered box.
	 * Boxes holding anything else are skipped.
	 */
	public static int[] processBoxes(String sectionsString) {
		if (sectionsString == null) return new int[0];
		if (sectionsString.isEmpty()) return new int[0];

		// True only between '[' and ']', so dots, spaces and other characters outside brackets
		// never reach the token.
		boolean processing = false;
		List<Integer> integers = new ArrayList<Integer>();
		StringBuilder token = new StringBuilder();
		
		for (int i=0; i<sectionsString.length(); i++) {
			char ch = sectionsString.charAt(i);
			
			switch (ch) {
			  case '[':
			     processing = true;
			     break;
			
			  case ']':
				// The untrimmed token must be exactly "_" to count as an empty box, so "[_][_][3]"
				// yields [0, 0, 3], while "[x]" fails to parse and is dropped.
				if (token.toString().equals("_"))
					integers.add(0);
				else {
					try {
						integers.add(Integer.valueOf(token.toString().trim()));
					}
					catch (NumberFormatException nfe) {
						// ignore, the box content is not a number.
					}
				}
				    
				// Clearing the token at every ']' keeps one box's content from leaking into the
				// next.
				token.setLength(0);
				processing = false;
				break;
				
			  default:
				if (processing) token.append(ch); 
			}
		}
		
		int[] boxValues = new int[integers.size()];
		
		for (int i=0; i<boxValues.length; i++) {
			boxValues[i] = integers.get(i);
		}
		
		return boxValues;
	}

	/**
	 * This will take the text definition as a byte array and return the fully
	 * populated NovaShipCardDefinition.
	 * 
	 * @param shipDefinition
	 *            Bytes of the definition text.
	 * @return A new NovaShipCardDefinition instance.
	 * @throws IOException
	 */
	public static NovaShipCardDefinition loadDefinition(byte[] shipDefinition) throws IOException {
		// InputStreamReader is built without a charset, so the bytes are decoded with the platform
		// default charset.
		return loadDefinition(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(shipDefinition))));
	}

	/**
	 * This will read the filename from the provided directory or archive and
	 * load it into a NovaShipCardDefinition.
	 * 
	 * @param directoryOrArchive
	 * @param filename
	 * @param isArchive
	 * @return A new NovaShipCardDefinition instance.
	 * @throws IOException
	 */
	public static NovaShipCardDefinition loadDefinition(String directoryOrArchive, String filename, boolean isArchive) throws IOException {
		// The path is built by Util.getFullPath and opened by ReaderUtil.getReader; isArchive goes
		// to both so they agree on how to read the source.
		BufferedReader br = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(directoryOrArchive, filename, isArchive), isArchive));
		try {
			return loadDefinition(br);
		} finally {
			br.close();
		}
	}

	/**
	 * This will take a buffered reader and load in the contents and create a
	 * fully populated NovaShipCardDefinition
	 * 
	 * @param br
	 *            BufferedReader
	 * @return A new NovaShipCardDefinition instance.
	 * @throws IOException
	 */
	private static NovaShipCardDefinition loadDefinition(BufferedReader br) throws IOException {

		NovaShipCardDefinition shipDefinition = new NovaShipCardDefinition();

		String line = br.readLine();

		// An input with no lines at all fails immediately rather than returning an empty
		// definition.
		if (line == null) throw new EOFException("The definition file is an empty file.");

		line = line.trim();

		// name is stored in the definition in a line beginning with NAME: --Name of Ship--
		if (line.startsWith("NAME:")) {
			// skips the "NAME:" prefix; any following space is trimmed below
			String name = line.substring("NAME:".length());
			// The text after the prefix is trimmed again, so extra spaces after "NAME:" do not end
			// up in the name.
			shipDefinition.setName(name.trim());
			line = br.readLine();
		}

		// Blank lines between the name line and the class line are skipped, so the class line is
		// the first non-blank line.
		while (line.trim().isEmpty()) {
			line = br.readLine();
		}

		// Read class-designation-class race unit-type
		//  class-designation comes before -class
		//  the last token is the unit type, the tokens in between are the race
		if (line.indexOf("(") < 0) {
			// The layout without "(" expects "Hammer-class Terran Alliance Cruiser", giving class
			// "Hammer", race "Terran Alliance" and unit type "Cruiser".
			int clsDesig = line.indexOf("-class");
			if (clsDesig < 0)
				throw new InvalidParameterException("Missing the -class from first line");
			
			shipDefinition.setClassDesignation(line.substring(0, clsDesig).trim());

			StringTokenizer st = new StringTokenizer(line.substring(clsDesig + "-class".length()).trim(), " ");
			StringBuilder race = new StringBuilder();
			String tok = null;
			// Each token is appended only once the next one is read, so the final token stays in
			// tok and becomes the unit type instead of part of the race.
			while (st.hasMoreTokens()) {
				if (tok != null) {
					if (race.length() > 0) race.append(' ');
					race.append(tok);
				}
					
				tok = st.nextToken();
			}
			
			if (tok != null)
				shipDefinition.setUnitType(tok);

			shipDefinition.setRace(race.toString());
			
			// -1 marks that this layout carries no point value, unlike 0, which the other layout
			// leaves when the value fails to parse.
			shipDefinition.setPointValue(-1);
		} else {
			// Read (pointvalue) unit-type class-designation [empire/race]
			StringTokenizer st = new StringTokenizer(line, " ");
			if (st.hasMoreTokens()) {
				String tok = st.nextToken();
	
				int startInd = tok.indexOf("(");
				int endInd = tok.indexOf(")");
	
				if (startInd < 0)
					throw new InvalidParameterException("Missing the starting paranthese from first line");
	
				if (endInd < 0 || startInd > endInd)
					throw new InvalidParameterException("Missing the ending paranthese from first line");
	
				// The value is read from inside the parentheses of the first token only, so
				// "(120)" gives "120".
				String pointValue = tok.substring(startInd + 1, endInd).trim();
				try {
					shipDefinition.setPointValue(Integer.valueOf(pointValue));
				} catch (Exception e1) {
					// not a number, the point value stays unset
				}
			}
	
			if (st.hasMoreTokens()) {
				String unitType = st.nextToken();
				shipDefinition.setUnitType(unitType);
			}
	
			StringBuilder classDesig = new StringBuilder();
			String tok = null;
			// As in the other layout, the last token is held back in tok so it can be tested for a
			// bracketed race.
			while (st.hasMoreTokens()) {
				if (tok != null) {
					if (classDesig.length() > 0) classDesig.append(' ');
					classDesig.append(tok);
				}
						
				tok = st.nextToken();
			}
			
			shipDefinition.setClassDesignation(classDesig.toString());
	
			if (tok != null && tok.indexOf('[') >= 0) {
				int idx = tok.indexOf('[');
				int idx2 = tok.indexOf(']');
				if (idx > idx2 || idx <  0 || idx2 < 0)
					throw new InvalidParameterException("Missing the empire/race parameter (looking for brackets) from first line");
	
				// Only the text between the first '[' and first ']' of the last token becomes the
				// race.
				shipDefinition.setRace(tok.substring(idx + 1, idx2));
			}
			else if (tok != null) {
				// When the last token has no brackets it belongs to the class name, so "(120)
				// Cruiser Iron Hammer" gives class "Iron Hammer" and leaves race null.
				if (classDesig.length() > 0) classDesig.append(' ');
				classDesig.append(tok);
				shipDefinition.setClassDesignation(classDesig.toString());
			}
		}
	
		line = null;
		List<SpecialTrait> traits = new ArrayList<SpecialTrait>();
		// 0 means no multi-line block is open; ARMOR_SECTION or HULL_SECTION means a following
		// line starting with "[" continues that row, and any other line closes it.
		int currentState = 0;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			
			// do this to get the added row.
			if (line.startsWith("ARMOR")) {
				// A new ARMOR line replaces the whole armor array with the box counts of its
				// groups.
				shipDefinition.setArmor(processSections(line.substring("ARMOR".length()).trim() + " "));
				currentState = ARMOR_SECTION;
			} else if (currentState == ARMOR_SECTION) {
				if (line.startsWith("[")) {
					// Continuation values overwrite the existing armor array from index 0 and keep
					// its length, so a continuation row must not have more groups than the first
					// ARMOR row.
					int[] moreArmor = processSections(line + " ");
					int[] armor = shipDefinition.getArmor();
					for (int i=0; i<moreArmor.length; i++)
						armor[i] = moreArmor[i];
					shipDefinition.setArmor(armor);
				}
				else
					currentState = 0;
			}
			
			if (line.startsWith("HULL")) {
				// substring(5) skips "HULL" and the one character after it before the groups are
				// counted.
				shipDefinition.setHull(processSections(line.substring(5).trim() + " "));
				currentState = HULL_SECTION;
			} else if (currentState == HULL_SECTION) {
				if (line.startsWith("[")) {
					int[] moreHull = processSections(line + " ");
					int[] hull = shipDefinition.getHull();
					for (int i=0; i<moreHull.length; i++)
						hull[i] = moreHull[i];
					shipDefinition.setHull(hull);
				}
				else
					currentState = 0;
			}

			// thrust is on the thrust weapons line. The "WEAPONS" keyword separates the two.
			// Each section is .[  ]. with internal []'s being boxes and .'s being section breaks.
			if (line.startsWith("THRUST")) {
				// The THRUST line must also contain "WEAPONS": "THRUST .[_][_]. WEAPONS .[_][3]."
				// gives thrust [0, 0] and weapons [0, 3].
				int wIdx = line.indexOf("WEAPONS");
				shipDefinition.setThrust(processBoxes(line.substring("THRUST".length(), wIdx).trim()));
				shipDefinition.setWeapons(processBoxes(line.substring(wIdx+"WEAPONS".length()).trim()));
			}
			
			// ECM is on ECM/Shields line. The "SHIELDS" keyword separates the two.
			// Each section is .[  ]. with internal []'s being boxes and .'s being section breaks.
			if (line.startsWith("ECM")) {
				// The ECM line must also contain "SHIELDS"; text before that keyword becomes ECM
				// boxes and text after it becomes shield boxes.
				int wIdx = line.indexOf("SHIELDS");
				shipDefinition.setEcm(processBoxes(line.substring("ECM".length(), wIdx).trim()));
				shipDefinition.setShields(processBoxes(line.substring(wIdx+"SHIELDS".length()).trim()));
			}

			if (line.startsWith("WEAPONS")) {
				currentState = WEAPON_SECTION;
			}
		}

		return shipDefinition;
	}

	/**
	 * @return the pointValue
	 */
	public int getPointValue() {
		return pointValue;
	}

	/**
	 * @param pointValue
	 *            the pointValue to set
	 */
	public void setPointValue(int pointValue) {
		this.pointValue = pointValue;
	}

	/**
	 * @return the classDesignation
	 */
	public String getClassDesignation() {
		return classDesignation;
	}

	/**
	 * @param classDesignation
	 *            the design name of the class
	 */
	public void setClassDesignation(String classDesignation) {
		this.classDesignation = classDesignation;
	}

	/**
	 * @return the unitType
	 */
	public String getUnitType() {
		return unitType;
	}

	/**
	 * @param unitType
	 *            the unitType to set
	 */
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	/**
	 * @return the empireOrRace
	 */
	public String getRace() {
		return race;
	}

	/**
	 * @param empireOrRace
	 *            the empireOrRace to set
	 */
	public void setRace(String empireOrRace) {
		this.race = empireOrRace;
	}

	/**
	 * @return the armor
	 */
	public int[] getArmor() {
		return armor;
	}

	/**
	 * @param armor
	 *            the armor to set
	 */
	public void setArmor(int[] armor) {
		this.armor = armor;
	}

	/**
	 * @return the hull
	 */
	public int[] getHull() {
		return hull;
	}

	/**
	 * @param hull
	 *            the hull to set
	 */
	public void setHull(int[] hull) {
		this.hull = hull;
	}

	/**
	 * @return the specialTraits
	 */
	public SpecialTrait[] getSpecialTraits() {
		return specialTraits;
	}

	/**
	 * @param specialTraits
	 *            the specialTraits to set
	 */
	public void setSpecialTraits(SpecialTrait[] specialTraits) {
		this.specialTraits = specialTraits;
	}

	/**
	 * @return the thrust
	 */
	public int[] getThrust() {
		return thrust;
	}

	/**
	 * @param thrust the thrust to set
	 */
	public void setThrust(int[] thrust) {
		this.thrust = thrust;
	}

	/**
	 * @return the weapons
	 */
	public int[] getWeapons() {
		return weapons;
	}

	/**
	 * @param weapons the weapons to set
	 */
	public void setWeapons(int[] weapons) {
		this.weapons = weapons;
	}

	/**
	 * @return the ecm
	 */
	public int[] getEcm() {
		return ecm;
	}

	/**
	 * @param ecm the ecm to set
	 */
	public void setEcm(int[] ecm) {
		this.ecm = ecm;
	}

	/**
	 * @return the shields
	 */
	public int[] getShields() {
		return shields;
	}

	/**
	 * @param shields the shields to set
	 */
	public void setShields(int[] shields) {
		this.shields = shields;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Groups a battery label, the firing arcs and one or two modes; createBatteryWeapon builds the
	 * modes, and processTraits and processArcs fill in the rest afterwards.
	 */
	public static class BatteryWeapon implements Serializable {
		static final long serialVersionUID = 8166493632042543L;

		private String battery;
		private String[] arcsOfWeapon;
		private BatteryWeaponMode[] modes;

		/**
		 * Only the first mode gets a range, because the line after "//" is parsed with isFirstMode
		 * false: "Laser, 6/12/18, 2/4+/1/1 // Laser, 3/5+/2/1" gives two modes, and only the first
		 * has ranges.
		 */
		public static BatteryWeapon createBatteryWeapon(String line) {
			BatteryWeapon bw = new BatteryWeapon();
			BatteryWeaponMode[] bwm = null;

			// attempt to handle dual mode weapons
			int dualMode = line.indexOf("//");
			String mode1 = null, mode2 = null;
			// Only the first "//" splits the line, so a line has at most two modes.
			if (dualMode >= 0) {
				mode1 = line.substring(0, dualMode);
				mode2 = line.substring(dualMode + 2).trim();
				bwm = new BatteryWeaponMode[2];
			} else {
				mode1 = line.trim();
				bwm = new BatteryWeaponMode[1];
			}

			bwm[0] = BatteryWeaponMode.createBatteryWeaponMode(mode1, true);
			if (mode2 != null)
				bwm[1] = BatteryWeaponMode.createBatteryWeaponMode(mode2, false);

			// The battery label is not set here, so toString prints "null" before the colon until
			// setBattery is called.
			bw.setModes(bwm);

			return bw;
		}

		/**
		 * createBatteryWeapon must have run first, and a line containing "//" needs the two modes
		 * that a dual-mode weapon line produces.
		 */
		public void processTraits(String line) {
			BatteryWeaponMode[] bwm = null;
			int dualMode = line.indexOf("//");
			String mode1 = null, mode2 = null;
			if (dualMode >= 0) {
				mode1 = line.substring(0, dualMode);
				mode2 = line.substring(dualMode + 2).trim();

				// drop a prefix ending in ":" such as the d-mode: prefix
				int idx = mode2.indexOf(":");
				// Everything up to the first colon of the second part is dropped, so "// D.Mode:
				// Piercing" passes just "Piercing" on, matching the prefix that toString writes.
				if (idx >= 0) mode2 = mode2.substring(idx + 1).trim();

			} else
				mode1 = line.trim();

			bwm = this.getModes();
			if (dualMode >= 0) {
				bwm[1].processTraits(mode2);
			}
			bwm[0].processTraits(mode1);
		}

		/**
		 * Each bracketed group becomes one trimmed arc string, so "[F] [F] [P]" yields {"F", "F",
		 * "P"}; an empty line leaves the previous arcs untouched.
		 */
		public void processArcs(String line) {
			StringBuilder content = new StringBuilder(line.trim());
			StringBuilder arc = new StringBuilder();
			List<String> arcs = new ArrayList<String>();

			for (int i = 0; i < content.length(); i++) {
				char ch = content.charAt(i);
				arc.append(ch);

				// closing bracket -- add the section to array list of sections.
				if (ch == ']') {
					String token = arc.toString();

					token = token.trim();
					int idx = token.indexOf("[");
					int idx2 = token.indexOf("]");
					// Text between groups, such as the space before "[F]", is carried into the
					// next token and then cut away by taking only what lies inside its brackets.
					if (idx2 < 0 || idx < 0 || idx > idx2)
						throw new InvalidParameterException("Weapon Arcs Entry Brackets are missing or in the wrong order.");

					// place to add token
					arcs.add(token.substring(idx + 1, idx2).trim());
					arc.setLength(0);
				}
				// The arcs array is replaced after every character, so after the last character it
				// holds every group found.
				this.setArcsOfWeapon(arcs.toArray(new String[0]));
			}
		}
		
		/**
		 * Arcs must already be set, for example by processArcs; sorting brings equal arcs together
		 * so each run can be counted once.
		 */
		public String createArcSummary() {
			List<String> arcs = new ArrayList<String>();
			StringBuilder arcSummary = new StringBuilder();
			
			// build a sorted list
			for (String arc : this.getArcsOfWeapon()) {
				arcs.add(arc);
			}
			
			Collections.sort(arcs);
			
			String currentArc = null;
			int count = 0;
			
			for (String arc : arcs) {
				// A change of arc closes the previous run: {"P", "F", "F"} sorts to F, F, P and
				// yields "2[F] 1[P]", and no arcs yields "".
				if (currentArc != null && !currentArc.equals(arc)) {
					arcSummary.append(count);
					arcSummary.append("[");
					arcSummary.append(currentArc);
					arcSummary.append("] ");
					count = 0;
				}
				
				currentArc = arc;
				count++;
			}
			
			// the last group of arcs
			if (currentArc != null) {
				arcSummary.append(count);
				arcSummary.append("[");
				arcSummary.append(currentArc);
				arcSummary.append("]");
			}
			
			return arcSummary.toString().trim();
		}

		/**
		 * Produces up to three lines: the battery and mode stat lines, then the traits, then the
		 * arcs. Modes are joined by " // " and traits by " // D.Mode: ", the prefix that
		 * processTraits strips when reading a second mode.
		 */
		@Override
		public String toString() {
			StringBuilder bw = new StringBuilder();
			bw.append(this.getBattery());
			bw.append(":");

			if (this.modes != null) {
				StringBuilder traits = new StringBuilder();
				for (int i = 0; i < this.modes.length; i++) {
					if (i > 0) {
						bw.append(" // ");
						traits.append(" // D.Mode: ");
					}
					bw.append(this.modes[i].getBatteryLine());
					traits.append(this.modes[i].getWeaponTraitsLine());
				}
				bw.append("\n");
				bw.append(traits.toString());
			}

			if (this.arcsOfWeapon != null) {
				bw.append("\n");
				for (int i = 0; i < this.arcsOfWeapon.length; i++) {
					bw.append("[");
					bw.append(this.arcsOfWeapon[i]);
					bw.append("]");
				}
			}
			return bw.toString();
		}

		/**
		 * @return the battery
		 */
		public String getBattery() {
			return battery;
		}

		/**
		 * @param battery
		 *            the battery to set
		 */
		public void setBattery(String battery) {
			this.battery = battery;
		}

		/**
		 * @return the arcsOfWeapon
		 */
		public String[] getArcsOfWeapon() {
			return arcsOfWeapon;
		}

		/**
		 * @param arcsOfWeapon
		 *            the arcsOfWeapon to set
		 */
		public void setArcsOfWeapon(String[] arcsOfWeapon) {
			this.arcsOfWeapon = arcsOfWeapon;
		}

		/**
		 * @return the modes
		 */
		public BatteryWeaponMode[] getModes() {
			return modes;
		}

		/**
		 * @param modes
		 *            the modes to set
		 */
		public void setModes(BatteryWeaponMode[] modes) {
			this.modes = modes;
		}

	}

	/**
	 * Holds one firing mode. The range is filled only for a first mode, and any stat missing from
	 * the line stays at 0.
	 */
	public static class BatteryWeaponMode implements Serializable {
		static final long serialVersionUID = 8166493632027543L;

		private String weaponType;
		private String[] weaponTraits;
		private int[] range;
		private int rateOfFire;
		private int impact;
		private int accuracy;
		private int damage;

		/**
		 * Takes the number after the first hyphen, so "4-8" gives 8 and "6" gives 6; non-numeric
		 * text throws NumberFormatException.
		 */
		static int getRange(String rangeToken) {
			int idx = rangeToken.indexOf("-");
			if (idx < 0) {
				return Integer.valueOf(rangeToken.trim());
			} else {
				return Integer.valueOf(rangeToken.substring(idx + 1).trim());
			}
		}

		static BatteryWeaponMode createBatteryWeaponMode(String line, boolean isFirstMode) {
			BatteryWeaponMode bwm = new BatteryWeaponMode();
			StringTokenizer st2 = new StringTokenizer(line, ",");
			if (st2.hasMoreTokens()) {
				String w = st2.nextToken().trim();
				// Everything from " TL" onward is dropped from the type, so "Laser TL2" is stored
				// as "Laser".
				int idx = w.indexOf(" TL");
				if (idx >= 0) w = w.substring(0, idx).trim();

				bwm.setWeaponType(w);
			}

			if (isFirstMode && st2.hasMoreTokens()) {
				StringTokenizer st3 = new StringTokenizer(st2.nextToken().trim(), "/");
				// Up to three slash-separated ranges are read and unused slots stay 0, so "6/12"
				// gives [6, 12, 0].
				int[] range = new int[3];
				int count = 0;
				while (st3.hasMoreTokens() && count < 3)
					range[count++] = getRange(st3.nextToken());

				bwm.setRange(range);
			}

			// Stats are read in the order rate of fire, accuracy, impact, damage; "2/4+/1/1" sets
			// them to 2, 4, 1 and 1, with the trailing "+" stripped from accuracy.
			if (st2.hasMoreTokens()) {
				st2 = new StringTokenizer(st2.nextToken().trim(), "/");
				if (st2.hasMoreTokens()) bwm.setRateOfFire(Integer.valueOf(st2.nextToken().trim()));
				if (st2.hasMoreTokens()) {
					String token = st2.nextToken().trim();
					if (token.endsWith("+"))
						bwm.setAccuracy(Integer.valueOf(token.substring(0, token.length()-1).trim()));
					else
						bwm.setAccuracy(Integer.valueOf(token));
				}
				if (st2.hasMoreTokens()) bwm.setImpact(Integer.valueOf(st2.nextToken().trim()));
				if (st2.hasMoreTokens()) bwm.setDamage(Integer.valueOf(st2.nextToken().trim()));
			}

			return bwm;
		}

		/**
		 * Load the WeaponType, range, and firepower stats into a String that looks almost exactly like the input line for a weapon.
		 */
		public String getBatteryLine() {
			// Rebuilds the stat line, leaving out the range when it is null as in a second mode
			// and always writing "+" after accuracy, for example "Laser,6/12/18,2/4+/1/1".
			StringBuilder batLine = new StringBuilder();
			
			batLine.append(this.getWeaponType());
			
			if (this.range != null) {
				batLine.append(",");
				
				for (int i=0; i<this.range.length; i++) {
					if (i>0)
						batLine.append("/");
					batLine.append(this.range[i]);
				}
			}
			
			batLine.append(",");
			batLine.append(this.getRateOfFire());
			batLine.append("/");
			batLine.append(this.getAccuracy());
			batLine.append("+/");
			batLine.append(this.getImpact());
			batLine.append("/");
			batLine.append(this.getDamage());
			
			return batLine.toString();
		}
		
		/**
		 * Load the weapon traits into a line of text separated by commas.
		 */
		public String getWeaponTraitsLine() {
			// Returns an empty string rather than null when no traits have been set, which
			// toString relies on to skip the traits line.
			StringBuilder weaponTraitsLine = new StringBuilder();
			
			if (this.weaponTraits != null) {
				for (int i=0; i<this.weaponTraits.length; i++) {
					if (i>0)
						weaponTraitsLine.append(",");
					weaponTraitsLine.append(this.weaponTraits[i]);
				}
			}
			
			return weaponTraitsLine.toString();		
		}
		
		/**
		 * Replacement for the toString that generates a reasonable result for readability. 
		 */
		@Override
		public String toString() {
			StringBuilder batLine = new StringBuilder();
			batLine.append(this.getBatteryLine());
			
			String weaponTraitsLine = this.getWeaponTraitsLine();
			if (weaponTraitsLine.length() > 0) {
				batLine.append("\n");
				batLine.append(weaponTraitsLine);
			}
			
			return batLine.toString();
		}
		
		/**
		 * Replaces any earlier traits; a null line leaves them as they were.
		 */
		public void processTraits(String traitLine) {
			if (traitLine == null)
				return;

			// could be comma or semicolon delimited. Semicolon if we could
			// not use commas because they were used between the trait name and description.
			String delim = ",";
			// A semicolon anywhere switches the delimiter for the whole line, so "Repeating:
			// reroll, once; Slow" yields {"Repeating: reroll, once", "Slow"}, while "Piercing,
			// Slow" splits on commas.
			if (traitLine.indexOf(";") >= 0) {
				delim = ";";
			}

			StringTokenizer st = new StringTokenizer(traitLine.trim(), delim);
			List<String> traits = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				traits.add(st.nextToken().trim());
			}

			this.setWeaponTraits(traits.toArray(new String[0]));
		}

		/**
		 * @return the weaponType
		 */
		public String getWeaponType() {
			return weaponType;
		}

		/**
		 * @param weaponType
		 *            the weaponType to set
		 */
		public void setWeaponType(String weaponType) {
			this.weaponType = weaponType;
		}

		/**
		 * @return the weaponTraits
		 */
		public String[] getWeaponTraits() {
			return weaponTraits;
		}

		/**
		 * @param weaponTraits
		 *            the weaponTraits to set
		 */
		public void setWeaponTraits(String[] weaponTraits) {
			this.weaponTraits = weaponTraits;
		}

		/**
		 * @return the range
		 */
		public int[] getRange() {
			return range;
		}

		/**
		 * @param range
		 *            the range to set
		 */
		public void setRange(int[] range) {
			this.range = range;
		}

		/**
		 * @return the rateOfFire
		 */
		public int getRateOfFire() {
			return rateOfFire;
		}

		/**
		 * @param rateOfFire
		 *            the rateOfFire to set
		 */
		public void setRateOfFire(int rateOfFire) {
			this.rateOfFire = rateOfFire;
		}

		/**
		 * @return the impact
		 */
		public int getImpact() {
			return impact;
		}

		/**
		 * @param impact
		 *            the impact to set
		 */
		public void setImpact(int impact) {
			this.impact = impact;
		}

		/**
		 * @return the accuracy
		 */
		public int getAccuracy() {
			return accuracy;
		}

		/**
		 * @param accuracy
		 *            the accuracy to set
		 */
		public void setAccuracy(int accuracy) {
			this.accuracy = accuracy;
		}

		/**
		 * @return the damage
		 */
		public int getDamage() {
			return damage;
		}

		/**
		 * @param damage
		 *            the damage to set
		 */
		public void setDamage(int damage) {
			this.damage = damage;
		}

	}

}
