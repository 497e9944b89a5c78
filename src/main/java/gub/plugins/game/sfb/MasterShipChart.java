/*
 * Loads a comma-delimited chart file into a list of ship entries grouped by race, and answers
 * lookups by race or by race plus ship type. A row with exactly three fields opens a race section.
 * Longer rows become Entry objects tagged with the current race. Each RaceEntry records the first
 * and last index of its ships in the shared entries vector, so getEntriesForRace can copy one
 * contiguous slice. One static instance is built by loadMasterShipChart and handed out by
 * getMasterShipChart, which returns null until a load has succeeded.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class MasterShipChart {
	/**
	 * Entry objects in file order; the entries of one race sit next to each other, which the index
	 * ranges kept in raceEntries rely on.
	 */
	Vector entries;
	Vector raceEntries;
	// ------------------------------------------------------------------------------------------
	// Sortings
	static final pd.pfranz.util.SortUtil.Compare byRaceAndShipType = new SortByRaceAndShipType();

	/**
	 * Orders non-null before null and treats two nulls as equal through the identity check;
	 * otherwise sorts by race name, then by ship type, both as plain string comparisons.
	 */
	static class SortByRaceAndShipType implements SortUtil.Compare {
		public int compare(Object o1, Object o2) {
			MasterShipChart.Entry e1 = (MasterShipChart.Entry)o1;
			MasterShipChart.Entry e2 = (MasterShipChart.Entry)o2;
			if (o1 != null && o2 == null) return -1;
			if (o1 == null && o2 != null) return 1;
			if (o1 == o2) return 0;
			
			int cmp = e1.getRace().compareTo(e2.getRace());
			if (cmp != 0) return cmp;
			return e1.getShipType().compareTo(e2.getShipType());
		}
	}
	public static SortUtil.Compare getSorting() { return byRaceAndShipType; }
	
	
	
	
	static MasterShipChart msc;
	/**
	 * Loads at most once, so later calls return at once even with a different directory or file.
	 */
	public static void loadMasterShipChart(String dir, String file, boolean jar) throws LoadFailedException {
		if (msc != null) return;
		
		msc = new MasterShipChart();
		try {
			msc.load(dir, file, jar);
		} catch(LoadFailedException lfe) {
			// Cleared so getMasterShipChart keeps returning null and a later call can try the load
			// again.
			msc = null;
			throw lfe;
		}
	}
	public static MasterShipChart getMasterShipChart() { return msc; }
	/**
	 * Only a FileNotFoundException becomes a LoadFailedException; any other failure is printed and
	 * load returns normally with whatever rows were read. Example: rows "A,1,Alpha", two ship
	 * rows, then "B,2,Beta" give A the range 0..1 and start B at index 2.
	 */
	public void load(String directory, String file, boolean jar) throws LoadFailedException {
		try {
			String curRace = null;
			Vector v = new Vector();
			RaceEntry re = null;
			DelimitedFile df = new pd.sgbeal.file.DelimitedFile(Util.getFullPath(file, directory, jar), ",", false, jar);
			df.readFile();
			entries = new Vector();
			raceEntries = new Vector();
			for (int ii = 0; ii < df.getRowCount(); ii++) {
				DelimitedLine dl = df.getRow(ii);
				// Rows with fewer than three fields, such as blank lines, are skipped.
				if (dl.size() < 3) continue;
				// a three-column row starts a new race section
				if (dl.size() == 3) {
					// Closes the previous race at the last entry added so far; a race with no ship
					// rows gets an end of start minus one, an empty range.
					if (re != null) re.setEndIndex(entries.size()-1);
					re = new RaceEntry(dl.elementAt(0), dl.elementAt(1), dl.elementAt(2));
					re.setStartIndex(entries.size());
					raceEntries.addElement(re);
					curRace = dl.elementAt(0);
				} else {
					// Ship rows that come before any race row are reported and skipped.
					try {
						MasterShipChart.Entry me = new MasterShipChart.Entry(curRace);
						me.processLine(dl.getVector());
						if (me.getShipType() != null) entries.addElement(me);
					} catch (Throwable t) {
						System.err.println("Problem processing line <" + dl.toString() + ">");
						t.printStackTrace();
					}
				}
			}
			// Closes the last race's range, which no later header row would otherwise close.
			if (re != null) re.setEndIndex(entries.size()-1);
		} catch (FileNotFoundException fnfe) {
			throw new LoadFailedException("Problem loading Master Ship Chart" + directory);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public Vector getAllEntries() {
		return entries;
	}
	/**
	 * Returns a new vector holding a copy of the race's slice; an unknown race gives an empty
	 * vector and a null race gives every entry. Needs a completed load, since raceEntries is null
	 * before one.
	 */
	public Vector getEntriesForRace(String raceName) {
		Vector toReturn = new Vector();
		int startIndex = 0;
		int endIndex = -1;
		if (raceName != null) {
			int jj = 0;
			for (; jj < raceEntries.size(); jj++) {
				RaceEntry re = (RaceEntry)raceEntries.elementAt(jj);
				if (raceName.equals(re.getName())) {
					startIndex = re.getStartIndex();
					endIndex = re.getEndIndex();
					break;
				}
			}
			// The loop ran to the end without a match.
			if (jj == raceEntries.size()) return toReturn;
		} else {
			startIndex = 0;
			endIndex = entries.size()-1;
		}
		for (int ii = startIndex; ii <= endIndex; ii++) {
			toReturn.addElement(entries.elementAt(ii));
		}
		return toReturn;
	}
	/**
	 * Linear search in file order; the first match wins, and null is returned when nothing
	 * matches.
	 */
	public Entry getEntry(String race, String shipType) {
		for (int ii = 0; ii < entries.size(); ii++) {
			Entry e = (Entry)entries.get(ii);
			if (e.getRace().equals(race) && e.getShipType().equals(shipType)) {
				return e;
			}
		}
		return null;
	}
	
	public Vector getRaces() {
		// Null before a load has created the race list.
		if (raceEntries == null) return null;
		Vector toReturn = new Vector();
		for (int ii = 0; ii < raceEntries.size(); ii++) {
			toReturn.addElement(((RaceEntry)raceEntries.elementAt(ii)).getName());
		}
		return toReturn;
	}
	/**
	 * startIndex and endIndex are inclusive positions in the outer entries vector.
	 */
	public class RaceEntry {
		String name;
		String number;
		String fullName;
		int startIndex;
		int endIndex;
		public RaceEntry(String name, String number, String fullName) {
			this.name = name;
			this.number = number;
			this.fullName = fullName;
		}
		public String getName() { return name; }
		public String getFullName() { return fullName; }
		public String getNumber() { return number; }
		public void setStartIndex(int i) { startIndex = i; }
		public int getStartIndex() { return startIndex; }
		public void setEndIndex(int i) { endIndex = i; }
		public int getEndIndex() { return endIndex; }
	}
	/**
	 * Exact thirds for getMovementCost, which the decimal text in the file cannot hold.
	 */
	public final static Double oneThird = new Double(1.0/3.0);
	public final static Double twoThird = new Double(2.0/3.0);
	public class Entry {
		Hashtable props = new Hashtable();
		String[] mscNotes;
		public Entry(String race) {
			props.put("race", race);
		}
		public String getRace() { return (String)props.get("race"); }
		public String getShipType() { return (String)props.get("ship_type"); }
		/**
		 * Any text starting with "0.3" maps to one third and "0.6" to two thirds, so "0.33" and
		 * "0.67" both become exact fractions. Other text is parsed as a double, and unparseable
		 * text gives 0.0. A missing field throws at startsWith, outside the try.
		 */
		public double getMovementCost() {
			String val = (String)props.get("movement_cost");
			if (val.startsWith("0.3")) {
				return oneThird.doubleValue();
			}
			if (val.startsWith("0.6")) {
				return twoThird.doubleValue();
			}
			try {
				return Double.valueOf(val).doubleValue();
			} catch (Throwable t) {
				return 0.0;
			}
		}
		/**
		 * Splits the notes on first use and caches the array. A leading quote is dropped, the text
		 * is split with a comma delimiter, and each piece is trimmed.
		 */
		public String[] getMscNotes() {
			if (mscNotes != null) return mscNotes;
			String notes = (String)props.get("msc_notes");
			if (notes == null) return (mscNotes = new String[0]);
			
			if (notes.startsWith("\"")) notes = notes.substring(1);
			Vector v = StringSplitter.splitString(notes, ",");
			mscNotes = new String[v.size()];
			v.copyInto(mscNotes);
			for (int ii = 0; ii < mscNotes.length; ii++) {
				mscNotes[ii] = mscNotes[ii].trim();
			}
			
			return mscNotes;
		}

		public String getValue(String field) { return (String)props.get(field); }
		/**
		 * Returns the live table, which the chart windows hand to the table model as row data.
		 */
		public Hashtable getProperties() { return props; }
		/**
		 * Stores fields by position under fixed keys, the same keys the chart windows use as
		 * column names. Rows shorter than 14 fields leave only the race set.
		 */
		public void processLine(Vector v) {
			int index = 0;
			if (v.size() < 14) return;
			props.put("ship_type", v.elementAt(index++));
			props.put("crew_units", v.elementAt(index++));
			props.put("boarding_parties", v.elementAt(index++));
			props.put("bpv", v.elementAt(index++));
			props.put("breakdown", v.elementAt(index++));
			props.put("movement_cost", v.elementAt(index++));
			props.put("spare_shuttles", v.elementAt(index++));
			props.put("size_class", v.elementAt(index++));
			props.put("turn_mode", v.elementAt(index++));
			props.put("reference_number", v.elementAt(index++));
			props.put("year_in_service", v.elementAt(index++));
			props.put("docking_points", v.elementAt(index++));
			props.put("explosion_strength", v.elementAt(index++));
			props.put("f&e_command_rating", v.elementAt(index++));
			if (index < v.size()) props.put("msc_notes", v.elementAt(index++));
		}
	}
}
