/*
 * Parses a plain-text ship card into ShipCardDefinition, BatteryWeapon, BatteryWeaponMode and
 * ShieldFacet objects, and writes it back as text. Both public loadDefinition overloads wrap their
 * source in a BufferedReader and pass it to the private parser. That parser reads the header line
 * first, then dispatches each later line by its prefix. Battery parsing is stateful: a header line
 * opens a pending battery, later lines feed its traits, and the first line containing '[' supplies
 * its arcs and commits it. toString and the nested toString methods rebuild the text section by
 * section, skipping any null section.
 */
package gub.plugins.game.starmada;

import gub.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.Writer;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import pd.pfranz.util.ReaderUtil;

public class ShipCardDefinition implements Serializable {

	static final long serialVersionUID = 8146493632022543L;

	/**
	 * Holds -1 when the header used the "-class" layout, and toString relies on a negative value
	 * to choose that layout again. The bracket layout leaves it at 0 if the number in parentheses
	 * cannot be parsed.
	 */
	private int pointValue;
	private String classDesignation; 
	private String unitType;
	private String race;
	/**
	 * The tracks stay null until their line is read, and toString omits any section whose array is
	 * null.
	 */
	private int[] hullTrack;
	private int[] engineTrack;
	private int[] shieldTrack;
	/**
	 * Holds up to six facets from the Faceted Shielding line; a bracket group past the sixth fills
	 * shieldTrack instead.
	 */
	private ShieldFacet[] shields;
	private SpecialTrait[] specialTraits;
	private BatteryWeapon[] batteries;
	/**
	 * One string per bracket group of the Weapons line, with the text before each '[' dropped,
	 * e.g. "1[4 3] 2[2]" gives {"4 3", "2"}.
	 */
	private String[] damageTrack;
	
	/**
	 * Returns null for null input, so absent tracks stay absent, and an empty array yields an
	 * empty result. Each entry is trimmed and parsed, so a non-numeric token throws
	 * NumberFormatException.
	 */
	public static int[] convertToIntArray(String[] values) {
		
		if (values == null) {
			return null;
		}

		int[] data = new int[values.length];
		
		for (int index = 0; index < values.length; index++) {
			
			data[index] = Integer.valueOf(values[index].trim()).intValue();
			
		}

		return data;
	}

	/**
	 * Decodes the bytes with the platform default charset through InputStreamReader.
	 */
	public static ShipCardDefinition loadDefinition(byte[] definition) throws IOException {
		
		return loadDefinition(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(definition))));
		
	}
	
	/**
	 * Path building and opening are left to Util.getFullPath and ReaderUtil.getReader, and both
	 * are given the same loadFromResource flag.
	 */
	public static ShipCardDefinition loadDefinition(String dir, String fileName, boolean loadFromResource) throws IOException {
		
		BufferedReader reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(dir, fileName, loadFromResource), loadFromResource));
		
		try {
			return loadDefinition(reader);
		}
		finally {
			reader.close();
		}
		
	}
	
	/**
	 * The first line must be the header, and an empty stream throws EOFException before anything
	 * else is parsed.
	 */
	private static ShipCardDefinition loadDefinition(BufferedReader dataStream) throws IOException {
		
		ShipCardDefinition result = new ShipCardDefinition();
		
		int index;
		
		StringTokenizer line1;
		
		String dataLine = dataStream.readLine();
		
		if (dataLine == null) {
			throw new EOFException("The definition file is an empty file.");
		}
		
		dataLine = dataLine.trim();
		
		// A '[' or '(' anywhere on the line selects the bracket layout, e.g. "(45) Cruiser Star
		// Hawk [Terran]"; otherwise the "-class" layout is expected.
		if (dataLine.indexOf("[") >= 0 || dataLine.indexOf("(") >= 0) {
			
			line1 = new StringTokenizer(dataLine, " ");

			if (line1.hasMoreTokens()) {
			
				// Only the first space-separated token is searched, so both parentheses must sit
				// in one token, as in "(45)".
				String pv = line1.nextToken();
				
				int ps = pv.indexOf("(");
				
				if (ps < 0) {
					
					throw new InvalidParameterException("Missing the starting paranthese from first line");
					
				}
				
				int pe = pv.indexOf(")");
				
				if (pe < 0 || ps > pe) {
					
					throw new InvalidParameterException("Missing the ending paranthese from first line");
					
				}
				pv = pv.substring(ps + 1, pe).trim();
				// Non-numeric content leaves pointValue at its default of 0 rather than failing
				// the load.
				try {
					result.setPointValue(Integer.valueOf(pv).intValue());
				}
				catch (Exception ex) {
					// Point Value continues to be optional
				}
				
			}
		
			if (line1.hasMoreTokens()) {
				result.setUnitType(line1.nextToken());
			}
			
			// Every token but the last is joined into the class designation, and previous lags one
			// token behind so the last token can be examined below. For "(45) Cruiser Star Hawk
			// [Terran]", value becomes "Star Hawk" and previous ends as "[Terran]".
			StringBuilder value = new StringBuilder();
			String previous = null;
			
			while (line1.hasMoreTokens()) {
				if (previous != null) {
					if (value.length() > 0) {
						value.append(' ');
					}
					value.append(previous);
				}
				previous = line1.nextToken();
			}
			result.setClassDesignation(value.toString());
		
			
			// A bracketed last token becomes the race; otherwise it belongs to the class
			// designation, which is set again with that token appended.
			if (previous != null && previous.indexOf('[') >= 0) {
				
				int loc = previous.indexOf('[');
				
				int loc1 = previous.indexOf(']');
				
				if (loc > loc1 || loc < 0 || loc1 < 0) {
	
					throw new InvalidParameterException("Missing the empire/race parameter (looking for brackets) from first line");
					
				}
				
				result.setRace(previous.substring(loc + 1, loc1));
			}
			else if (previous != null) {
				if (value.length() > 0) {
					value.append(' ');
				}
				value.append(previous);
				result.setClassDesignation(value.toString());
			}
			
		}
		else {
			
			// Example: "Star Hawk-class Terran Empire Cruiser" gives the class "Star Hawk"; the
			// last token "Cruiser" becomes the unit type and the joined middle "Terran Empire"
			// becomes the race.
			index = dataLine.indexOf("-class");
			
			if (index < 0) {
				
				throw new InvalidParameterException("Missing the -class from first line");
				
			}
			
			result.setClassDesignation(dataLine.substring(0, index).trim());
			
			line1 = new StringTokenizer(dataLine.substring(index + "-class".length()).trim(), " ");
			
			StringBuilder value = new StringBuilder();
			
			String previous = null;
			
			while (line1.hasMoreTokens()) {
				
				if (previous != null) {
					if (value.length() > 0) {
						value.append(' ');
					}
					value.append(previous);
				}
				
				previous = line1.nextToken();
			}
			
			if (previous != null) {
				result.setUnitType(previous);
			}
			
			result.setRace(value.toString());
			// The -1 marks this layout so that toString writes the "-class" form back.
			result.setPointValue(-1);
			
		}
		
		// lastBattery is non-null between a battery header and its arc line. While it is set,
		// every line goes to that battery, so a header must be followed by its trait and arc lines
		// before any other section.
		BatteryWeapon lastBattery = null;

		List batteries = new ArrayList();
		
		while ((dataLine = dataStream.readLine()) != null) {
			
			dataLine = dataLine.trim();
			
			index = dataLine.indexOf(":");
			
			if (lastBattery != null) {
				
				// The first line containing '[' is the arc line, and only then is the battery
				// added, so a header with no arc line before end of input is not kept.
				if (dataLine.indexOf("[") >= 0) {
					lastBattery.processArcs(dataLine);
					batteries.add(lastBattery);
					lastBattery = null;
					continue;
				}

				// Each trait line replaces the traits that the previous line gave to the modes it
				// covers.
				lastBattery.processTraits(dataLine);
				
			}
			else if (index == 1) {
				
				String batDes = dataLine.substring(0,1);
				
				lastBattery = BatteryWeapon.createBatteryWeapon(dataLine.substring(2).trim());
				
				lastBattery.setBattery(batDes);

			}
			else if (dataLine.startsWith("Battery ")) {
							
				if (index < 0) {
					
					throw new InvalidParameterException("Missing the colon to end the Battery header. (e.g. Battery X:)");
					
				}
				
				// Takes the single character before the colon, so "Battery A: Laser..." gives "A";
				// a space in that position means no designator was given.
				String batDes = dataLine.substring(index - 1, index);
				
				if (batDes.equals(" ")) {
					
					throw new InvalidParameterException("No battery designator has been specified.");
					
				}
				
				lastBattery = BatteryWeapon.createBatteryWeapon(dataLine.substring(index + 1).trim());
				
				lastBattery.setBattery(batDes);
				
			}
			else if (dataLine.startsWith("[")) {
				
				// For "[A] Laser, ..." the designator is "A"; without a ']' the substring call
				// throws StringIndexOutOfBoundsException.
				index = dataLine.indexOf("]");
			
				String batDes = dataLine.substring(1, index).trim();
				
				if (batDes.length() > 1) {
					throw new InvalidParameterException("Multi-letter are not supported");
				}
				
				lastBattery = BatteryWeapon.createBatteryWeapon(dataLine.substring(index + 1).trim());
				
				lastBattery.setBattery(batDes);
				
			}
			else if (dataLine.startsWith("Tech Levels")) {
				
				// No action needed
				
			}
			else if (dataLine.startsWith("Hull:")) {
				
				// Example: "Hull: 4 3 2 1" gives {4, 3, 2, 1}.
				line1 = new StringTokenizer(dataLine.substring("Hull:".length()).trim(), " ");
				
				List values = new ArrayList();
				
				while (line1.hasMoreTokens()) {
					
					values.add(line1.nextToken());
					
				}
				
				result.setHullTrack(convertToIntArray((String[]) values.toArray(new String[0])));
			
			}
			else if (dataLine.startsWith("Engines:")) {
				
				line1 = new StringTokenizer(dataLine.substring("Engines:".length()).trim(), " ");
				
				List values = new ArrayList();
				
				while (line1.hasMoreTokens()) {
					
					values.add(line1.nextToken());
					
				}
				
				result.setEngineTrack(convertToIntArray((String[]) values.toArray(new String[0])));
			
			}
			else if (dataLine.startsWith("Specials:")) {
				
				// Specials are separated by ';', and each untrimmed piece goes to
				// SpecialTrait.createSpecialTrait.
				line1 = new StringTokenizer(dataLine.substring("Specials:".length()).trim(), ";");
				
				List values = new ArrayList();
				
				while (line1.hasMoreTokens()) {
					
					values.add(SpecialTrait.createSpecialTrait(line1.nextToken()));
					
				}
				
				result.setSpecialTraits((SpecialTrait[]) values.toArray(new SpecialTrait[0]));
				
			}
			else if (dataLine.startsWith("Weapons:")) {
				
				StringBuilder entries = new StringBuilder(dataLine.substring("Weapons:".length()).trim());
				StringBuilder tmp = new StringBuilder();
				List values = new ArrayList();
				
				// Characters accumulate in tmp until a ']' closes a group. The group's bracket
				// content becomes one damage-track entry and tmp restarts, so text after the last
				// ']' is dropped.
				for (int charPos = 0; charPos < entries.length(); charPos++) {
					char chr = entries.charAt(charPos);
					
					tmp.append(chr);
					
					if (chr == ']') {
						// Damage Track Entry Detected
						String wpDam = tmp.toString().trim();
						
						index = wpDam.indexOf("[");
						
						int index1 = wpDam.indexOf("]");
						
						if (index1 < 0 || index < 0 || index > index1) {
							throw new InvalidParameterException("Weapon Damage Track Entry Brackets are missing or in the wrong order.");
						}
				
						values.add(wpDam.substring(index + 1, index1).trim());
						
						tmp = new StringBuilder();
					}
					
					result.setDamageTrack((String[]) values.toArray(new String[0]));
					
				}
				
			}
			else if (dataLine.startsWith("Faceted Shielding:")) {
				
				StringBuilder entries = new StringBuilder(dataLine.substring("Faceted Shielding:".length()).trim());
				StringBuilder tmp = new StringBuilder();
				List values = new ArrayList();
				
				for (int charPos = 0; charPos < entries.length(); charPos++) {
					char chr = entries.charAt(charPos);
					
					tmp.append(chr);
					
					// The first six bracket groups become facets, and any later group is read as
					// the shield track of space-separated integers. For six facets followed by "[3
					// 2 1]", shieldTrack becomes {3, 2, 1}.
					if (chr == ']') {
						
						// Shield Facet Detected
						if (values.size() < 6) {
							values.add(ShieldFacet.createFacet(tmp.toString()));
							tmp = new StringBuilder();
						}
						else {
							
							// we are in the shield track section
							String shLine = tmp.toString();
							
							index = shLine.indexOf("[");
							
							int index1 = shLine.indexOf("]");
							
							if (index1 < 0 || index < 0 || index > index1) {
								throw new InvalidParameterException("Shield Track Brackets are missing or in the wrong order.");
							}
					
							line1 = new StringTokenizer(shLine.substring(index + 1, index1).trim(), " ");
							
							List sValues = new ArrayList();
							
							while (line1.hasMoreTokens()) {
								
								sValues.add(line1.nextToken());
								
							}
							
							result.setShieldTrack(convertToIntArray((String[]) sValues.toArray(new String[0])));
						}
						
					}
					
				}
				
				// shields is set whenever this line is present, even to an empty array if no group
				// was closed.
				result.setShields((ShieldFacet[]) values.toArray(new ShieldFacet[0]));
			}
		}
		
		// Always set, possibly to an empty array, for which toString writes nothing.
		result.setBatteries((BatteryWeapon[]) batteries.toArray(new BatteryWeapon[0]));
		
		return result;
	}
	
	/**
	 * Writes toString's text plus a newline with the platform default charset, replacing any
	 * existing file. The finally block closes the writer even when a write throws.
	 */
	public void saveDefinition(String fileName) throws IOException {
		
		Writer outStream = new FileWriter(fileName);
		
		try {
			
			outStream.write(this.toString());
			outStream.write("\n");
			
		}
		finally {
			
			outStream.close();
			
		}
		
	}
	
	/**
	 * Builds the card in the section order header, Hull, Engines, Faceted Shielding, Weapons,
	 * batteries, Specials. Each section starts on a new line and is skipped when its array is
	 * null.
	 */
	@Override
	public String toString() {
		
		StringBuilder result = new StringBuilder();
		
		// A negative pointValue selects the "-class" header; otherwise a point value of 45 gives
		// "(45) Cruiser Star Hawk [Terran]".
		if (getPointValue() < 0) {
			result.append(getClassDesignation());
			result.append("-class ");
			result.append(getRace());
			result.append(" ");
			result.append(getUnitType());
		}
		else {
			result.append("(");
			result.append(getPointValue());
			result.append(") ");
			result.append(getUnitType());
			result.append(" ");
			result.append(getClassDesignation());
			result.append(" [");
			result.append(getRace());
			result.append("]");
		}
		
		if (getHullTrack() != null) {
			result.append("\nHull: ");
			for (int cnt = 0; cnt < getHullTrack().length; cnt++) {
				if (cnt > 0) {
					result.append(" ");
				}
				result.append(getHullTrack()[cnt]);
			}
		}
		
		if (getEngineTrack() != null) {
			result.append("\nEngines: ");
			for (int cnt = 0; cnt < getEngineTrack().length; cnt++) {
				if (cnt > 0) {
					result.append(" ");
				}
				result.append(getEngineTrack()[cnt]);
			}
		}
		
		if (getShields() != null) {
			result.append("\nFaceted Shielding: ");
			for (int cnt = 0; cnt < getShields().length; cnt++) {
				if (cnt > 0) {
					result.append(" ");
				}
				result.append(getShields()[cnt].toString());
			}
			
			// The shield track follows the facets on the same line as one more bracket group,
			// mirroring the parser's six-facets-then-track layout.
			if (getShieldTrack() != null) {
				result.append(" [");
				for (int cnt = 0; cnt < getShieldTrack().length; cnt++) {
					if (cnt > 0) {
						result.append(" ");
					}
					result.append(getShieldTrack()[cnt]);
				}
				result.append("]");
			}
		}
		
		if (getDamageTrack() != null) {
			result.append("\nWeapons: ");
			for (int cnt = 0; cnt < getDamageTrack().length; cnt++) {
				if (cnt > 0) {
					result.append(" ");
				}
				// Entries are renumbered from 1, because the parser discards the text before each
				// '['.
				result.append(cnt + 1);
				result.append("[");
				result.append(getDamageTrack()[cnt]);
				result.append("]");
			}
		}
		
		if (getBatteries() != null) {
			for (int cnt = 0; cnt < getBatteries().length; cnt++) {
				// Each battery is preceded by a blank line, and its own toString spans several
				// lines.
				result.append("\n\n");
				result.append(getBatteries()[cnt].toString());
			}
		}
		
		if (getSpecialTraits() != null) {
			result.append("\nSpecials: ");
			for (int cnt = 0; cnt < getSpecialTraits().length; cnt++) {
				if (cnt > 0) {
					result.append("; ");
				}
				result.append(getSpecialTraits()[cnt].toString());
			}
		}
		
		return result.toString();
	}
	
	public int getPointValue() {
		return pointValue;
	}

	public void setPointValue(int pointValue) {
		this.pointValue = pointValue;
	}

	public String getClassDesignation() {
		return classDesignation;
	}

	public void setClassDesignation(String classDesignation) {
		this.classDesignation = classDesignation;
	}
	
	public String getUnitType() {
		return unitType;
	}
	
	public void setUnitType(String unitTypes) {
		this.unitType = unitTypes;
	}

	public String getRace() {
		return race;
	}
	public void setRace(String race) {
		this.race = race;
	}
	public int[] getHullTrack() {
		return hullTrack;
	}
	public void setHullTrack(int[] hullTrack) {
		this.hullTrack = hullTrack;
	}
	public int[] getEngineTrack() {
		return engineTrack;
	}
	public void setEngineTrack(int[] engineTrack) {
		this.engineTrack = engineTrack;
	}
	public int[] getShieldTrack() {
		return shieldTrack;
	}
	public void setShieldTrack(int[] shieldTrack) {
		this.shieldTrack = shieldTrack;
	}
	public ShieldFacet[] getShields() {
		return shields;
	}
	public void setShields(ShieldFacet[] shields) {
		this.shields = shields;
	}
	
	public String[] getDamageTrack() {
		return damageTrack;
	}

	public void setDamageTrack(String[] damageTrack) {
		this.damageTrack = damageTrack;
	}

	public SpecialTrait[] getSpecialTraits() {
		return specialTraits;
	}
	public void setSpecialTraits(SpecialTrait[] specialTraits) {
		this.specialTraits = specialTraits;
	}
	public BatteryWeapon[] getBatteries() {
		return batteries;
	}
	public void setBatteries(BatteryWeapon[] batteries) {
		this.batteries = batteries;
	}


	/**
	 * One facet of faceted shielding: a label and a list of integer strengths, parsed from and
	 * written as "[label:n n ...]".
	 */
	public static class ShieldFacet implements Serializable {

		static final long serialVersionUID = 8166493632022543L;
		
		private String shield;
		private int[] shieldStrength;
		
		/**
		 * Only the first bracket pair is read, and the text before the colon becomes the label.
		 * Example: "[F: 3 2 1]" gives shield "F" and strengths {3, 2, 1}; a missing colon or
		 * bracket throws InvalidParameterException.
		 */
		static ShieldFacet createFacet(String fInfo) {
			ShieldFacet result = new ShieldFacet();
			
			int index = fInfo.indexOf("[");
			int index1 = fInfo.indexOf("]");
			
			if (index1 < 0 || index < 0 || index > index1) {
				throw new InvalidParameterException("Shield Facet Brackets are missing or in the wrong order.");
			}
			
			String line = fInfo.substring(index + 1, index1).trim();
			
			int colonPos = line.indexOf(":");
			
			if (colonPos < 0) {
				throw new InvalidParameterException("Shield Facet separator (the colon) is missing from the facet definition.");
			}
		
			result.setShield(line.substring(0, colonPos).trim());
			
			StringTokenizer line1 = new StringTokenizer(line.substring(colonPos + 1).trim(), " ");
			
			List values = new ArrayList();
			
			while (line1.hasMoreTokens()) {
				
				values.add(line1.nextToken());
				
			}
			
			result.setShieldStrength(convertToIntArray((String[]) values.toArray(new String[0])));
			
			return result;			
		}
		
		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();
			
			// No space follows the colon, e.g. "[F:3 2 1]"; createFacet trims, so it reads this
			// form back the same way.
			result.append("[");
			result.append(getShield());
			result.append(":");
			
			if (getShieldStrength() != null) {
				for (int cnt = 0; cnt < shieldStrength.length; cnt++) {
					if (cnt > 0) {
						result.append(" ");
					}
					result.append(shieldStrength[cnt]);
				}
			}
			result.append("]");
			
			return result.toString();		
		}
		
		public String getShield() {
			return shield;
		}
		public void setShield(String shield) {
			this.shield = shield;
		}
		public int[] getShieldStrength() {
			return shieldStrength;
		}
		public void setShieldStrength(int[] shieldStrength) {
			this.shieldStrength = shieldStrength;
		}
		
	}
	
	/**
	 * A lettered battery holding one or two firing modes, the second split off by "//" on the
	 * header line, plus its list of arcs.
	 */
	public static class BatteryWeapon implements Serializable {

		static final long serialVersionUID = 8166493632042543L;
		
		private String battery;
		private String[] arcsOfWeapon;
		private BatteryWeaponMode[] modes;

		/**
		 * Only the first mode gets a range. Example: "Laser TL2, 3/6/9, 2/4+/1/1 // Torpedo,
		 * 1/5+/2/2" yields a Laser mode with range {3, 6, 9} and a Torpedo mode whose second field
		 * is read as rate of fire, accuracy, impact and damage.
		 */
		public static BatteryWeapon createBatteryWeapon(String batLine) {
			BatteryWeapon result = new BatteryWeapon();
		
			int loc = batLine.indexOf("//");
			
			BatteryWeaponMode bwm;
			BatteryWeaponMode bwm1 = null;
			
			String tmpM1;
			String tmpM2 = null;
					
			BatteryWeaponMode[] bwms;
			
			if (loc >= 0) {
				tmpM1 = batLine.substring(0, loc);
				tmpM2 = batLine.substring(loc + 2).trim();
				bwms = new BatteryWeaponMode[2];
			}
			else {
				tmpM1 = batLine.trim();
				bwms = new BatteryWeaponMode[1];				
			}
			
			bwm = BatteryWeaponMode.createBatteryWeaponMode(tmpM1, true);
			
			bwms[0] = bwm;
			
			if (tmpM2 != null) {
				bwm1 = BatteryWeaponMode.createBatteryWeaponMode(tmpM2, false);
				bwms[1] = bwm1;
			}
			
			result.setModes(bwms);
			
			return result;			
		}
		
		/**
		 * A line with "//" needs the battery to have been created with two modes, because bwms[1]
		 * is used. The second part loses everything up to its first colon, so "Piercing // D.Mode:
		 * Repeating" gives mode two the trait "Repeating".
		 */
		public void processTraits(String batLine) {
			
			BatteryWeaponMode bwm;

			String tmpM1;
			String tmpM2 = null;

			BatteryWeaponMode[] bwms = getModes();

			int loc = batLine.indexOf("//");
			
			if (loc >= 0) {
				tmpM1 = batLine.substring(0, loc);
				
				tmpM2 = batLine.substring(loc + 2).trim();
				
				loc = tmpM2.indexOf(":");
				
				if (loc >= 0) {
					tmpM2 = tmpM2.substring(loc + 1).trim();
				}				

				bwm = bwms[1];
				bwm.processTraits(tmpM2);

			}
			else {
				tmpM1 = batLine.trim();
			}

			bwm = bwms[0];
			
			bwm.processTraits(tmpM1);
		}
				
		/**
		 * Each bracket group becomes one arc string, e.g. "[F][F][P]" gives {"F", "F", "P"}; text
		 * between groups and after the last ']' is discarded.
		 */
		public void processArcs(String arcsLine) {
			
			StringBuilder arcs = new StringBuilder(arcsLine.trim());
			StringBuilder tmp = new StringBuilder();
			
			List values = new ArrayList();
			
			for (int charPos = 0; charPos < arcs.length(); charPos++) {
				char chr = arcs.charAt(charPos);
				
				tmp.append(chr);
				
				if (chr == ']') {
					// Arc Entry Detected
					String arcEntry = tmp.toString().trim();
					
					int index = arcEntry.indexOf("[");
					
					int index1 = arcEntry.indexOf("]");
					
					if (index1 < 0 || index < 0 || index > index1) {
						throw new InvalidParameterException("Weapon Arcs Entry Brackets are missing or in the wrong order.");
					}
			
					values.add(arcEntry.substring(index + 1, index1).trim());
					
				}

				setArcsOfWeapon((String[]) values.toArray(new String[0]));

			}
		}
		
		/**
		 * Needs arcs to have been set, because a null array makes the loop throw. Sorts a copy of
		 * the arcs and counts runs of equal entries, so {"P", "F", "F"} becomes "2[F] 1[P]"; an
		 * empty array gives an empty string.
		 */
		public String createArcSummary() {
			
			List arcEntries = new ArrayList();
			
			StringBuilder result = new StringBuilder();
			
			for (String entry : getArcsOfWeapon()) {
				arcEntries.add(entry);
			}
			
			Collections.sort(arcEntries);
			
			String last = null;
			int cnt = 0;
			
			// A group is written when the entry changes, so at that point cnt holds the run length
			// of last.
			for (String entry : (List<String>) arcEntries) {
				if (last != null && !last.equals(entry)) {
					result.append(cnt);
					result.append("[");
					result.append(last);
					result.append("] ");
					cnt = 0;
				}
				
				last = entry;
				cnt++;
				
			}
			
			// the final group is not closed by a differing entry
			if (last != null) {
				result.append(cnt);
				result.append("[");
				result.append(last);
				result.append("]");
			}
			
			return result.toString().trim();
		}
		
		/**
		 * Writes "A:", then the modes' battery lines joined by " // ", then a second line of trait
		 * lists joined by " // D.Mode: ", then the arcs as adjacent bracket groups. This matches
		 * the "A:" header form and the trait split that the parser reads.
		 */
		@Override
		public String toString() {
			
			StringBuilder result = new StringBuilder();
			
			result.append(getBattery());
			
			result.append(":");
			
			if (modes != null) {
				
				StringBuilder traits = new StringBuilder();
				for (int cnt = 0; cnt < modes.length; cnt++) {
					if (cnt > 0) {
						result.append(" // ");
						traits.append(" // D.Mode: ");
					}
				
					result.append(modes[cnt].getBatteryLine());
					traits.append(modes[cnt].getWeaponTraitsLine());
					
				}
				result.append("\n");
				result.append(traits.toString());

			}
			
			if (arcsOfWeapon != null) {
				result.append("\n");
				for (int cnt = 0; cnt < arcsOfWeapon.length; cnt++) {
					result.append("[");
					result.append(arcsOfWeapon[cnt]);
					result.append("]");
				}
			}
			
			return result.toString();
		}
		
		public String getBattery() {
			return battery;
		}
		public void setBattery(String battery) {
			this.battery = battery;
		}
		public String[] getArcsOfWeapon() {
			return arcsOfWeapon;
		}
		public void setArcsOfWeapon(String[] arcsOfWeapon) {
			this.arcsOfWeapon = arcsOfWeapon;
		}

		public BatteryWeaponMode[] getModes() {
			return modes;
		}

		public void setModes(BatteryWeaponMode[] modes) {
			this.modes = modes;
		}
		
	}
	
	/**
	 * One firing profile: a weapon type, up to three range bands, rate of fire, accuracy, impact,
	 * damage and a list of trait strings.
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
		 * For a band written as "a-b", keeps only the number after the first '-', so "4-6" gives
		 * 6; a plain number is parsed as it is.
		 */
		static int getRange(String data) {
			int loc = data.indexOf("-");
			
			if (loc < 0) {
				return Integer.valueOf(data.trim()).intValue();
			}
			
			return Integer.valueOf(data.substring(loc + 1).trim()).intValue();
		}
		
		/**
		 * Splits on commas. The first field is the type with the text from its first " TL" onward
		 * removed; the next field is the range when includeRange is true, and the one after holds
		 * rate/accuracy/impact/damage separated by '/'. Further fields are ignored, and missing
		 * values keep 0.
		 */
		static BatteryWeaponMode createBatteryWeaponMode(String batLine, boolean includeRange) {
			BatteryWeaponMode result = new BatteryWeaponMode();
			
			StringTokenizer line1 = new StringTokenizer(batLine, ",");

			if (line1.hasMoreTokens()) {
				
				String tmp1 = line1.nextToken().trim();
				
				int loc = tmp1.indexOf(" TL");
				
				if (loc >= 0) {
					tmp1 = tmp1.substring(0, loc).trim();
				}
				
				result.setWeaponType(tmp1);
			}
			
			if (includeRange && line1.hasMoreTokens()) {
								
				String tmp1 = line1.nextToken().trim();
				StringTokenizer line2 = new StringTokenizer(tmp1, "/");
				
				// Always has three slots, so fewer bands leave trailing zeros and bands beyond
				// three are ignored; "3/6/9" gives {3, 6, 9}.
				int[] tmpInt = new int[3];
				int cnt = 0;
				while (line2.hasMoreTokens() && cnt < 3) {
					tmpInt[cnt++] = getRange(line2.nextToken());
				}
				
				result.setRange(tmpInt);
			}
			
			if (line1.hasMoreTokens()) {
				
				String tmp1 = line1.nextToken().trim();
				StringTokenizer line2 = new StringTokenizer(tmp1, "/");
				

				if (line2.hasMoreTokens()) {
					result.setRateOfFire(Integer.valueOf(line2.nextToken().trim()).intValue());
				}
				if (line2.hasMoreTokens()) {
					String acc = line2.nextToken().trim();
					// A trailing '+' is stripped, so "4+" stores 4, and getBatteryLine adds the
					// '+' back.
					if (acc.endsWith("+")) {
						result.setAccuracy(Integer.valueOf(acc.substring(0, acc.length() - 1).trim()).intValue());
					}
					else {
						result.setAccuracy(Integer.valueOf(acc).intValue());
					}
				}
				if (line2.hasMoreTokens()) {
					result.setImpact(Integer.valueOf(line2.nextToken().trim()).intValue());
				}
				if (line2.hasMoreTokens()) {
					result.setDamage(Integer.valueOf(line2.nextToken().trim()).intValue());				
				}
			}
			
			return result;
		}

		/**
		 * Rebuilds the comma form without any " TL" text, e.g. "Laser,3/6/9,2/4+/1/1". The range
		 * part appears only when range is non-null, which the parser makes true only for a first
		 * mode.
		 */
		public String getBatteryLine() {
			
			StringBuilder result = new StringBuilder();
			
			result.append(getWeaponType());
			
			if (range != null) {
				result.append(",");
				for (int cnt = 0; cnt < range.length; cnt++) {
					if (cnt > 0) {
						result.append("/");
					}
					result.append(range[cnt]);
				}
			}
			
			result.append(",");
			result.append(getRateOfFire());
			result.append("/");
			result.append(getAccuracy());
			result.append("+/");
			result.append(getImpact());
			result.append("/");
			result.append(getDamage());
			
			return result.toString();
		
		}
		
		/**
		 * Joins the traits with commas and no spaces, giving an empty string when none were set.
		 */
		public String getWeaponTraitsLine() {
			
			StringBuilder traits = new StringBuilder();
			
			if (weaponTraits != null) {
				for (int cnt = 0; cnt < weaponTraits.length; cnt++) {
					if (cnt > 0) {
						traits.append(",");
					}
					traits.append(weaponTraits[cnt]);
				}
			}
			
			return traits.toString();
			
		}		
		
		@Override
		public String toString() {
			StringBuilder result = new StringBuilder();

			result.append(getBatteryLine());
			
			String traits = getWeaponTraitsLine();
			
			if (traits.length() > 0) {
				result.append("\n");
				result.append(traits);
			}

			return result.toString();
		}

		/**
		 * Splits on ';' if the line contains one, otherwise on ','; e.g. "Piercing, Repeating"
		 * stores {"Piercing", "Repeating"}. A null line leaves the traits unchanged.
		 */
		public void processTraits(String batLine) {
			
			if (batLine == null)
				return;
			
			String sep = ",";
			
			if (batLine.indexOf(";") >= 0) {
				sep = ";";
			}
			
			StringTokenizer line1 = new StringTokenizer(batLine.trim(), sep);
			
			List values = new ArrayList();
			
			while (line1.hasMoreTokens()) {
				
				values.add(line1.nextToken().trim());
				
			}
			
			setWeaponTraits((String[]) values.toArray(new String[0]));
			
		}
		
		public String getWeaponType() {
			return weaponType;
		}
		public void setWeaponType(String weaponType) {
			this.weaponType = weaponType;
		}
		public String[] getWeaponTraits() {
			return weaponTraits;
		}
		public void setWeaponTraits(String[] weaponTraits) {
			this.weaponTraits = weaponTraits;
		}

		public int[] getRange() {
			return range;
		}
		public void setRange(int[] range) {
			this.range = range;
		}
		public int getRateOfFire() {
			return rateOfFire;
		}
		public void setRateOfFire(int rateOfFire) {
			this.rateOfFire = rateOfFire;
		}
		public int getImpact() {
			return impact;
		}
		public void setImpact(int impact) {
			this.impact = impact;
		}
		public int getAccuracy() {
			return accuracy;
		}
		public void setAccuracy(int accuracy) {
			this.accuracy = accuracy;
		}
		public int getDamage() {
			return damage;
		}
		public void setDamage(int damage) {
			this.damage = damage;
		}
		
	}
	
	/**
	 * Loads args[1] from directory args[0] with loadFromResource false and prints the rebuilt
	 * card. Any failure, including missing arguments, is caught and its stack trace is printed.
	 */
	public static void main(String[] args) {
		
		try {
			ShipCardDefinition testObj = loadDefinition(args[0], args[1], false);
			
			System.out.println("Ship Loaded Successfully!!");
			
			System.out.println(testObj.toString());
			
		} 
		catch (Exception ioex) {
			ioex.printStackTrace();
		}
		
	}

}
