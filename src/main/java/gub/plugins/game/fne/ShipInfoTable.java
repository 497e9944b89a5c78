/*
 * Loads a ship information table from either a comma-delimited file or an XML file, and serves
 * lookups of ship entries by race and designator. Every Entry lives in one flat entries Vector in
 * which each race's entries are contiguous, and each RaceEntry records the inclusive start and end
 * index of its race's run; lookups, insertions and server updates all depend on those ranges
 * staying accurate. A single shared instance is built by whichever static load method runs first,
 * and later load calls return at once. Entry parses one table row, Factor parses full and crippled
 * factor strings and produces counter text, and Cost parses build and conversion cost terms with
 * '?' wildcard matching.
 */
package gub.plugins.game.fne;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fne.gp.FNECounterCreator;
import gub.plugins.game.fne.server.FNEServer;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.sburleson.xml.XMLBuilder;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Loads in the ship info table.
 */
public class ShipInfoTable implements Serializable {
	/**
	 * Every loaded Entry, with the entries of one race next to each other; the RaceEntry ranges
	 * index into this Vector, so any insertion must also shift those ranges.
	 */
	Vector	entries;
	/**
	 * RaceEntry objects in header order for the delimited loader, or in Hashtable key order for
	 * the XML loader; getRaces returns their names in this same order, so positions in both lists
	 * line up.
	 */
	Vector raceEntries;
	/**
	 * Shared table returned by getShipInfoTable; the load methods assign it before reading, so any
	 * later load call returns early, and only loadMasterShipChart resets it to null when its load
	 * fails.
	 */
	static ShipInfoTable	sit;
	
	/**
	 * Formats the values for building costs when there is more than one value.
	 */
	public static String getFormattedCost(float cost, float fighters, float heavyFighters) {
		// Each value is truncated toward zero by the short cast, so 3.7 becomes 3 and fractional
		// parts never reach the text.
		short	c = (short) cost;
		short	f = (short) fighters;
		short	h = (short) heavyFighters;
		
		// The heavy value is placed second and fighters third: (5,0,0) gives "5", (5,0,2) gives
		// "5+2", and (5,3,2) gives "5+2+3".
		if(h == 0 && f == 0) {
			return "" + c;
		}
		if(f == 0) {
			return c + "+" + h;
		} 
		return c + "+" + h + "+" + f;
	}
	
	/**
	 * Splits on "+" and fills a Cost whose cost and fighter cost start at -1: "4" sets only cost
	 * 4, "4+2" sets cost 4 and fighter cost 2, and "4+1+2" sets cost 4, fighter cost 1 and heavy
	 * fighter cost 2. Parts after the first must be integers, otherwise NumberFormatException
	 * reaches the caller; a null string returns null.
	 */
	public static Cost	processFormattedCost(String str) {
		if(str == null) {
			return null;
		}
		
		Cost	toRet = new Cost();
		Vector v = StringSplitter.splitString(str.trim(), "+");
		if(v.size() == 1) {
			toRet.setCost(Float.valueOf(((String) v.elementAt(0)).trim()));
		} else if(v.size() == 2) {
			String	s2 = (String) v.elementAt(0);
			String	s3 = (String) v.elementAt(1);
			toRet.setCost(Float.valueOf(s2.trim()));
			toRet.setFighterCost(Integer.valueOf(s3.trim()).shortValue());
		} else {
			String	s1 = (String) v.elementAt(0);
			String	s2 = (String) v.elementAt(1);
			String	s3 = (String) v.elementAt(2);
			toRet.setCost(Float.valueOf(s1.trim()));
			toRet.setHeavyFighterCost(Integer.valueOf(s3.trim()).shortValue());
			toRet.setFighterCost(Integer.valueOf(s2.trim()).shortValue());
		}
		
		return toRet;
	}
	
	/**
	 * Builds the shared table from XML once; the resolved path is read as a plain file when isar
	 * is false and as a resource stream otherwise. Any failure is printed and the shared table
	 * stays assigned, holding whatever loadSitXml managed to fill.
	 */
	public static void	loadMasterShipChartXml(String name, String path, boolean isar) {
		if(sit != null) {
			return;
		}
		sit	 = new ShipInfoTable();
		String	actPath = Util.getFullPath(path, name, isar);
		InputStream is = null;
		try {
			if(!isar) {
				is = new FileInputStream(actPath);
			} else {
				is = ReaderUtil.getResourceStream(actPath);
			}
			sit.loadSitXml(is);
			is.close();
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Builds the shared table from the delimited format once. Only a LoadFailedException from load
	 * propagates; other load errors are printed inside load and the partly filled table is kept.
	 */
	public static void	loadMasterShipChart(String name, String path, boolean isar) throws LoadFailedException {
		if(sit != null) {
			return;
		}
		sit = new ShipInfoTable();
		try {
			sit.load(name, path, isar);
		} catch (LoadFailedException e) {
			// Clearing the shared table lets a later call try again instead of returning early
			// with an unusable table.
			sit = null;
			throw e;
		}
	}
	
	/**
	 * @param fname	Filename to save the ship table.
	 */
	public static void	dumpSitXml(String fname) {
		// Requires a loaded shared table, since it reads its entries directly. Writes one SIT root
		// with an Entry section per entry in table order, then serialises the DOM with indentation
		// through a Transformer into the named file.
		XMLBuilder	xml = new XMLBuilder();
		xml.createDocument();
		Object n = xml.startSection("SIT");
		for(int i=0; i<sit.entries.size(); i++) {
			Entry	e = (Entry) sit.entries.get(i);
			e.dumpEntryXml(xml);
		}
		xml.endSection(n);
		try {
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			FileWriter	out = new FileWriter(fname);
			StreamResult result = new StreamResult(out);
			trans.transform(new DOMSource(xml.getDocument()), result);
		} catch(Exception e) {
			
		}
	}
	
	public static void createCounters(String path, int size) {
		// Does nothing until a table is loaded; otherwise each entry writes its own counter images
		// under path.
		if(sit == null) {
			return;
		}
		for(int i=0; i<sit.entries.size(); i++) {
			Entry entry = (Entry) sit.entries.get(i);
			entry.createCounters(path, size);
		}
	}
	
	public static ShipInfoTable getShipInfoTable() {
		return sit;
	}
	
	public Vector getEntries() {
		return entries;
	}
	
	public void setEntries(Vector v) {
		entries = v;
	}

	/**
	 * Builds one Entry per Entry element and groups them by race, so that the rebuilt entries
	 * Vector keeps each race contiguous with its range recorded in a new RaceEntry.
	 */
	public void	loadSitXml(InputStream is) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//	Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(is);
			doc.getDocumentElement().normalize();
			NodeList nl = doc.getElementsByTagName("Entry");
			Hashtable	table = new Hashtable();
			for (int i = 0; i < nl.getLength(); i++) {
				Node	e = nl.item(i);
				Entry	entry = new Entry();
				// An entry whose fields fail to parse is reported but still grouped and kept,
				// holding the fields read before the failure.
				try {
					entry.loadEntryXml(e);
				} catch(Throwable t) {
					t.printStackTrace();
				}
				
				ArrayList	races;
				// Hashtable rejects a null key, so an Entry element without a Race child ends the
				// whole load through the outer catch, leaving entries and raceEntries as they
				// were.
				if(table.containsKey(entry.getRace())) {
					races = (ArrayList) table.get(entry.getRace());
				} else {
					races = new ArrayList();
					table.put(entry.getRace(), races);
				}
				
				races.add(entry);
			}
			// The ranges are rebuilt only after grouping finishes; race order follows the
			// Hashtable enumeration, not file order, while entries within a race keep file order.
			raceEntries = new Vector();
			entries = new Vector();
			Enumeration rkeys = table.keys();
			while(rkeys.hasMoreElements()) {
				String rname = (String) rkeys.nextElement();
				// The race name doubles as full name and the number is empty because the XML
				// carries no header rows.
				RaceEntry entry = new RaceEntry(rname, "", rname);
				// Example: a first race with 3 entries gets range 0..2 and a second with 2 entries
				// gets 3..4; every list holds at least one entry because it is only created on an
				// add.
				entry.startIndex = entries.size();
				ArrayList races = (ArrayList) table.get(rname);
				entry.endIndex = entry.startIndex + races.size() - 1;
				entries.addAll(races);
				raceEntries.add(entry);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Loads the data from the files specified
	 * @param name	Filename
	 * @param path	Directory
	 * @param isar	Is the filename in a JAR file?
	 * @throws LoadFailedException
	 */
	public void	load(String name, String path, boolean isar) throws LoadFailedException {
		// Rows with fewer than three fields are skipped, rows whose first field starts with ";"
		// are comments, rows of exactly three fields are race headers (name, number, full name),
		// and every longer row is a ship of the latest header's race.
		String	commentIdentifier = ";";
		
		try {
			String	rname = null;
			Vector	currRace = new Vector();
			RaceEntry	currRaceEntry = null;
			DelimitedFile	file = new DelimitedFile(Util.getFullPath(path, name, isar), ",", false, isar);
			file.readFile();
			entries = new Vector();
			raceEntries = new Vector();
			for(int i=0; i<file.getRowCount(); i++) {
				DelimitedLine	line = file.getRow(i);
				if(line.size() < 3) {
					continue;
				}
				
				if(line.getElementAt(0).startsWith(commentIdentifier)) {
					continue;
				}
				
				
				// Closing the previous race here sets its end to the last index added so far.
				// Example: header A, two ships, header B, one ship gives A 0..1 and B starting at
				// 2, closed to 2..2 after the loop; a header with no ships gets an end one below
				// its start.
				if(line.size() == 3) {
					if(currRaceEntry != null) {
						currRaceEntry.setEndIndex(entries.size()-1);
					}
					
					currRaceEntry = new RaceEntry(line.elementAt(0), line.elementAt(1), line.elementAt(2));
					currRaceEntry.setStartIndex(entries.size());
					raceEntries.addElement(currRaceEntry);
					rname = line.elementAt(0);
					continue;
				}
				
				// Ship rows that come before any header get a null race and are covered by no
				// RaceEntry range.
				Entry	e = new Entry(rname);
				try {
					e.processLine(line.getVector());
					// Only rows that parse fully are added, so a failed row leaves no gap and the
					// ranges computed from entries.size() stay correct.
					entries.addElement(e);
				} catch(Exception ioe) {
					System.err.println("Failed to load " + e.getRace() + "/" + e.getDesignator());
					ioe.printStackTrace();
				}
				
			}
			if(currRaceEntry != null) {
				currRaceEntry.setEndIndex(entries.size()-1);
			}
		} catch(FileNotFoundException fnfe) {
			throw new LoadFailedException("Problem loading Ship Information Table " + name);
		} catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Inserts an Entry just after the last entry for the specified race.
	 * 
	 * @param	race The race to insert this into
	 * @param	entry	The ShipInfoTable.Entry to add.
	 */
	protected void	insertEntry(String race, Entry entry) {
		
		// The race must already exist: getRaces lists names in raceEntries order, so its index
		// picks the matching RaceEntry, and an unknown race gives index -1, which makes get throw.
		RaceEntry re = (RaceEntry) raceEntries.get(getRaces().indexOf(race));
		
		// Inserting right after the race's last entry keeps the race contiguous.
		int	insertPoint = re.getEndIndex()+1;
		
		//	Adjust all the races indexes
		for(int i=0; i<raceEntries.size(); i++) {
			RaceEntry	re2 = (RaceEntry) raceEntries.get(i);
			// Every race starting at or past the insertion point moves down one slot. Example: A
			// 0..2 and B 3..4; inserting into A uses point 3, B becomes 4..5 and A ends at 3.
			if(re2.getStartIndex() >= insertPoint) {
				re2.setStartIndex(re2.getStartIndex() + 1);
				re2.setEndIndex(re2.getEndIndex() + 1);
			}
		}
		// The end is set after the shift loop so the target race's range grows by exactly one.
		re.setEndIndex(insertPoint);
		entries.insertElementAt(entry, insertPoint);
	}
	
	/**
	 * Merges server rows into the table: a row whose race and designation already exist updates
	 * that Entry, otherwise a new Entry is placed at the end of its race's run or, for an unknown
	 * race, appended with a new one-entry RaceEntry whose number is "x". The designator of a new
	 * Entry is filled in by updateFromFNEServer, which runs for every row.
	 */
	public void loadFromFNEServer(FNEServer.SITEntry[] entrys) throws LoadFailedException {
		for (int i = 0; i < entrys.length; i++) {
			Entry	e = getEntry(entrys[i].getRace(), entrys[i].getDesignation());
			if(e == null) {
				e = new Entry(entrys[i].getRace());
				if(getRaces().contains(entrys[i].getRace())) {
					insertEntry(entrys[i].getRace(), e);
				} else {
					RaceEntry re = new RaceEntry(entrys[i].getRace(), "x", entrys[i].getRace());
					// A new race is appended at the end, so its range is the single index
					// entries.size() held before the add.
					re.setStartIndex(entries.size());
					re.setEndIndex(entries.size());
					raceEntries.add(re);
					entries.add(e);
				}
			}
			e.updateFromFNEServer(entrys[i]);
		}
	}

	public Vector getAllEntries() {
		return entries;
	}

	/**
	 * Returns the 'Entry' for the specified race/designator.
	 * @param race Race to search for. If null all races will be searched.
	 * @param designator	Designator to search for.
	 */
	public Entry getEntry(String race, String designator) {
		// Scans the race's range in order and returns the first entry whose designator equals the
		// given one, or null; the designator must not be null, and an unknown race yields no
		// candidates.
		Vector v = getEntriesForRace(race);
		for(int i=0; i<v.size(); i++) {
			Entry	e = (Entry) v.elementAt(i);
			if(designator.equals(e.getDesignator())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns the Vector of conversion Costs of the race's entries that can be converted from the designator.
	 * @param race Race to search for.
	 * @param to Designator to match against.
	 */
	public Vector getEntriesForConversion(String race, String to) {
		// For each entry of the race, every conversion cost whose from pattern matches to adds a
		// new Cost whose from is that entry's designator. Example: entry "B" with cost "A?:3" and
		// to "A1" adds Cost("B", 3, 0). Heavy fighter costs are not carried over.
		Vector	v = getEntriesForRace(race);
		Vector	toRet = new Vector();
		for(int i=0; i<v.size(); i++) {
			Entry	e = (Entry) v.elementAt(i);
			Cost[]	costs = e.getConversionCosts();
			if(costs == null) {
				continue;	
			}
			for(int z=0; z<costs.length; z++) {
				if(costs[z].match(to)) {
					toRet.addElement(new Cost(e.getDesignator(), costs[z].getCost(), costs[z].getFighterCost()));
				}
			}
		}
		return toRet;
	}

	/**
	 * Returns the Vector of Entry for the specified race.
	 * @param race Race to search for.
	 */
	public Vector getEntriesForRace(String race) {
		// Returns a new Vector holding the inclusive range, so adding or removing items in it does
		// not change the table. A null race returns all entries; an unknown race returns an empty
		// Vector, detected by the loop running off the end.
		Vector	v = new Vector();
		int	start = 0;
		int	end = -1;
		if(race != null) {
			int	x;
			for(x=0; x<raceEntries.size(); x++) {
				RaceEntry re = (RaceEntry) raceEntries.elementAt(x);
				if(race.equals(re.getName())) {
					start = re.getStartIndex();
					end = re.getEndIndex();
					break;
				}
			}
			if(x == raceEntries.size()) {
				return v;
			}
		} else {
			start = 0;
			end = entries.size()-1;
		}
		for(int i=start; i<=end; i++) {
			v.addElement(entries.elementAt(i));
		}
		return v;
	}
	
	public Entry getFtrHolderForRace(String race) {
		// Returns the first entry of the race flagged as a fighter holder, or null.
		Vector v = getEntriesForRace(race);
		for(int i=0; i<v.size(); i++) {
			Entry entry = (Entry) v.elementAt(i);
			if(entry.isFtrHolder()) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * @return	Vector of names (String),
	 */
	public Vector getRaces() {
		// Returns null before any load. The names are in raceEntries order, so a name's index here
		// is the index of its RaceEntry, which insertEntry relies on.
		if(raceEntries == null) {
			return null;
		}
		Vector	v = new Vector();
		for(int i=0; i<raceEntries.size(); i++) {
			v.addElement(((RaceEntry)raceEntries.elementAt(i)).getName());
		}
		return v;
	}

	/**
	 * Adds an entry with only race and designator set, placed the same way loadFromFNEServer
	 * places new entries, and prints a warning on every call.
	 */
	public Entry createEntry(String race, String designator) {
		System.err.println("Creating SIT Entry for " + race + "/" + designator + ".\nTHIS OPERATION IS AN ERROR THAT NEEDS FIXING");

		Entry	e = new Entry(race);
		if(getRaces().contains(race)) {
			insertEntry(race, e);
		} else {
			RaceEntry re = new RaceEntry(race, "x", race);
			re.setStartIndex(entries.size());
			re.setEndIndex(entries.size());
			raceEntries.add(re);
			entries.add(e);
		}
		e.setDesignator(designator);
		return e;
	}

	/**
	 * One race's header data plus the inclusive startIndex to endIndex range of its entries in the
	 * table's entries Vector; a header read with no ships has endIndex one below startIndex.
	 */
	public static class	RaceEntry {
		String	name;
		String number;
		String fullName;
		int startIndex;
		int endIndex;
		
		public RaceEntry(String name, String number, String fullName) {
			this.name = name;
			this.number = number;
			this.fullName =  fullName;
		}

		public String getName() {
			return name;
		}

		public String getFullName() {
			return fullName;
		}

		public String getNumber() {
			return number;
		}

		public void setStartIndex(int si) {
			startIndex = si;
		}

		public int getStartIndex() {
			return startIndex;
		}
		public void setEndIndex(int ei) {
			endIndex = ei;
		}

		public int getEndIndex() {
			return endIndex;
		}
	}
	
	/**
	 * One cost term: from is a designator pattern for the source unit, cost and the fighter costs
	 * are the amounts, and costRule holds rule text when the term has only a parenthesised rule.
	 */
	public static class	Cost {
		String		from;
		String		costRule;
		float			cost;
		float			fighterCost;
		float			heavyFighterCost;
		/**
		 * Copy of from built on the first match call and reused afterwards; setFrom does not
		 * rebuild it.
		 */
		transient	StringBuffer fromBuf;
		
		/**
		 * Used by getEntriesForConversion; the heavy fighter cost stays 0.
		 */
		public	Cost(String from, float cost, float fighters) {
			this.from = from;
			this.cost = cost;
			this.fighterCost = fighters;
		}
		
		/**
		 * -1 marks cost and fighter cost as not given; convertCosts uses this for plain terms
		 * without a colon.
		 */
		public	Cost() {
			cost = -1;
			fighterCost = -1;
		}
		
		/**
		 * Parses "from:cost", "from:cost+a" or "from:cost+a+b", optionally followed by "(rule".
		 * Example: "D7:8+2" gives from D7, cost 8, fighter cost 2; "X:8+1+2" gives cost 8, heavy
		 * fighter cost 1, fighter cost 2. Without a colon every field keeps its default of 0 or
		 * null, since this constructor does not use the -1 markers.
		 */
		public Cost(String str) {
			if(str.startsWith("Schedule:")) {
				// Drops the prefix plus the one character after it, such as a separating space.
				str = str.substring("Schedule:".length() + 1);
			}
			int	index = str.indexOf(":");
			if(index >= 0) {
				String	costs = str.substring(index + 1).trim();
				// When a cost precedes the "(", the rule text is dropped and only the cost is
				// parsed; when nothing precedes it, only costRule is set and from stays null. The
				// rule keeps everything after "(", including any closing ")".
				if(costs.indexOf("(") >= 0) {
					String	actCosts = costs.substring(0, costs.indexOf("(")).trim();
					String	rule = costs.substring(costs.indexOf("(")+1);
					if(actCosts.length() == 0) {
						costRule = rule;
						return;
					}
					costs = actCosts;
				}
				from = str.substring(0, index).trim();
				Vector v = StringSplitter.splitString(costs, "+");
				// A number that fails to parse is reported and leaves that amount at 0.
				if(v.size() == 1) {
					String	s1 = (String) v.elementAt(0);
					try {
						cost = Float.valueOf(s1.trim());
					} catch(Throwable t) {
						System.err.println("Error processing str = <" + str + "> cost = <" + costs+">");
						t.printStackTrace();
					}
				} else if(v.size() == 2) {
					String	s2 = (String) v.elementAt(0);
					String	s3 = (String) v.elementAt(1);
					try {
						cost = Float.valueOf(s2.trim());
						fighterCost = Integer.valueOf(s3.trim()).shortValue();
					} catch(Throwable t) {
						System.err.println("Error processing str = <" + str + "> cost = <" + costs+">");
						t.printStackTrace();
					}
				} else {
					String	s1 = (String) v.elementAt(0);
					String	s2 = (String) v.elementAt(1);
					String	s3 = (String) v.elementAt(2);
					try {
						cost = Float.valueOf(s1.trim());
						heavyFighterCost = Integer.valueOf(s2.trim()).shortValue();
						fighterCost = Integer.valueOf(s3.trim()).shortValue();
					} catch(Throwable t) {
						System.err.println("Error processing str = <" + str + "> cost = <" + costs+">");
						t.printStackTrace();
					}
				}
			}
			

		}

		/**
		 * For non-null from and toCheck the lengths must be equal, and each character of from must
		 * be '?' or equal the character at the same place. Example: "D?" matches "D5" but not
		 * "D5A" or "F5". A null toCheck with a non-null from gives false.
		 */
		public boolean	match(String toCheck) {
			if(from == null && toCheck.equals(from)) {
				return true;
			} else if(from != null && toCheck != null) {
				if(toCheck.length() != from.length()) {
					return false;
				}
				StringBuffer	buf = new StringBuffer(toCheck);
				if(fromBuf == null) {
					fromBuf = new StringBuffer(from);
				}
				for(int i=0; i<fromBuf.length(); i++) {
					char	c = fromBuf.charAt(i);
					boolean	match = false;
					if(c == '?') {
						match = true;
					}
					if(c == buf.charAt(i)) {
						match = true;
					}
					if(match == false) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Requires a non-null from; true when the pattern text starts with "(".
		 */
		public boolean isRuleBased() {
			return from.startsWith("(");
		}
		
		public String getFrom() {
			return from;
		}
		
		public float getCost() {
			return cost;
		}
		
		public float getFighterCost() {
			return fighterCost;
		}
		
		public float getHeavyFighterCost() {
			return heavyFighterCost;
		}
		public void setFrom(String from) {
			this.from = from;
		}
		public void setCost(float cost) {
			this.cost = cost;
		}
		public void setFighterCost(float fighterCost) {
			this.fighterCost = fighterCost;
		}
		public void setHeavyFighterCost(float heavyFighterCost) {
			this.heavyFighterCost = heavyFighterCost;
		}
	}
	
	/**
	 * The different figures listed in the table.
	 */
	public static class Factor implements Serializable {
		/**
		 * Potentials parsed from the numbers before and after "-", or one number used for both.
		 */
		short		offensivePotential;
		short		defensivePotential;

		short		marineAttacks;
		short		fighterFactors;
		short		resupplyFighters;
		short		resupplyHeavyFighters;
		short		droneBombardmentFactor;
		short		heavyFighterFactor;
		/**
		 * ' ' means no heavy fighter type; 'H' or 'V' come from the marker letter inside the
		 * parentheses or brackets.
		 */
		char		heavyFighterType = ' ';
		
		short		ewFactors;

		boolean		mauler;
		boolean		carrierEscort;
		/**
		 * processString sets 6 when a 'P' appears, and getCounterLine2 prints one 'P' per 6.
		 */
		int			pfCapacity;
		boolean		tug;
		/**
		 * True for the no-argument constructor and for "None"; dumpEntryXml skips empty factors.
		 */
		boolean		empty;
		/**
		 * Adds half a fighter factor to fighterFactors; processString never sets it, only the
		 * server update and XML load do.
		 */
		boolean		extraHalfFighter;
		boolean		fast;
		/**
		 * A count; processString sets at most 1, while the server update may set more.
		 */
		int			sfgGenerators;
		boolean		cloakShip;
		/**
		 * A count like sfgGenerators; getCounterLine2 prints one 'W' per unit.
		 */
		int			webCaster;
		boolean		penal;
		boolean		modular;
		boolean		shock;
		
		/**
		 * A blank factor, marked empty.
		 */
		public Factor() {
			empty = true;
		}
		
		public Factor(String str) {

			processString(str);
		}

		/**
		 * Letter flags are detected anywhere in the trimmed text, so their order does not matter;
		 * numbers come from ValueUtil.getDirtyIntValue applied to the relevant slice. "None" marks
		 * the factor empty and leaves every value at its default.
		 */
		protected void processString(String str) {

			str = str.trim();
			if(str.equals("None")) {
				empty = true;
				return;
			}

			// Each flag is a plain contains test, so one occurrence is enough and extra ones add
			// nothing.
			mauler = str.indexOf('+') >= 0;
			carrierEscort = str.indexOf('#') >= 0;
			pfCapacity = str.indexOf('P') >= 0 ? 6 : 0;
			tug = str.indexOf('T') >= 0;
			fast = str.indexOf('F') >= 0;
			sfgGenerators = str.indexOf('A') >= 0 ? 1 : 0;
			cloakShip = str.indexOf('C') >= 0;
			webCaster = str.indexOf('W') >= 0 ? 1 : 0;

			// Without a "-" one value serves as both potentials; with one the left part is
			// offensive and the right defensive.
			int	dashIndex = str.indexOf('-');
			if(dashIndex < 0) {
				offensivePotential = (short) ValueUtil.getDirtyIntValue(str);
				defensivePotential = offensivePotential;
			} else {
				offensivePotential = (short) ValueUtil.getDirtyIntValue(str.substring(0, dashIndex));
				defensivePotential = (short) ValueUtil.getDirtyIntValue(str.substring(dashIndex+1));
			}
			
			// Counts each 'G' as one marine attack and each '*' as one EW factor, so "GG**" gives
			// 2 of each.
			StringBuffer	b = new StringBuffer(str);
			for(int i=0; i<b.length(); i++) {
				if(b.charAt(i) == 'G') {
					marineAttacks++;
				}
				if(b.charAt(i) == '*') {
					ewFactors++;
				}
			}

			// Drone bombardment is read only when a '>' follows the '<'.
			int lt = str.indexOf('<');
			if(lt >= 0) {
				int gt = str.indexOf('>', lt);
				if(gt > 0){
					droneBombardmentFactor = (short) ValueUtil.getDirtyIntValue(str.substring(lt+1, gt));
				}
			}

			// Parenthesised text holds fighter factors. With an 'H' or 'V' inside, the heavy
			// factor is read from the whole inner text, the regular factor from the part after the
			// letter, and the letter becomes the heavy fighter type.
			int ob = str.indexOf('(');
			if(ob >= 0) {
				int	cb = str.indexOf(')', ob);
				if(cb > 0) {
					String	str2 = str.substring(ob+1, cb);
					int	heavyIndex = str2.indexOf('H');
					int	valueIndex = str2.indexOf('V');
					if(heavyIndex >= 0) {
						heavyFighterFactor = (short) ValueUtil.getDirtyIntValue(str2);
						fighterFactors = (short) ValueUtil.getDirtyIntValue(str2.substring(heavyIndex+1));
						heavyFighterType = 'H';
					} else if(valueIndex >= 0) {
						heavyFighterFactor = (short) ValueUtil.getDirtyIntValue(str2);
						fighterFactors = (short) ValueUtil.getDirtyIntValue(str2.substring(valueIndex+1));
						heavyFighterType = 'V';
					} else {
						fighterFactors = (short) ValueUtil.getDirtyIntValue(str2);
					}
				}
			}

			// Bracketed text holds resupply factors, parsed the same way; a marker letter here
			// overrides the type set from the parentheses.
			ob = str.indexOf('[');
			if(ob >= 0) {
				int	cb = str.indexOf(']', ob);
				if(cb > 0) {
					String	str2 = str.substring(ob+1, cb);
					int	heavyIndex = str2.indexOf('H');
					int	valueIndex = str2.indexOf('V');
					if(heavyIndex >= 0) {
						resupplyHeavyFighters = (short) ValueUtil.getDirtyIntValue(str2);
						resupplyFighters = (short) ValueUtil.getDirtyIntValue(str2.substring(heavyIndex+1));
						heavyFighterType = 'H';
					} else if(valueIndex >= 0) {
						resupplyHeavyFighters = (short) ValueUtil.getDirtyIntValue(str2);
						resupplyFighters = (short) ValueUtil.getDirtyIntValue(str2.substring(valueIndex+1));
						heavyFighterType = 'V';
					} else {
						resupplyFighters = (short) ValueUtil.getDirtyIntValue(str2);
					}
				}
			}
		}

		/**
		 * Copies only positive numbers and true flags from the server factor, so zero or false
		 * leaves the current value and no flag is ever cleared here.
		 */
		protected void	updateFromFNEServer(FNEServer.SITFactor factor) {
			if(factor.getAttack() > 0) {
				offensivePotential = factor.getAttack();
			}
			if(factor.getDefense() > 0) {
				defensivePotential = factor.getDefense();
			}
			// The whole part goes to fighterFactors and a remainder of at least .5 sets the half
			// flag. Example: 2.5 gives 2 plus a half; 2.4 gives 2 and leaves the flag as it was.
			if(factor.getFighters() > 0) {
				float	f = factor.getFighters();
				fighterFactors = (short) Math.floor(f);
				if(f-fighterFactors >= .5) {
					extraHalfFighter = true;
				}
			}
			if(factor.getEwPoints() > 0) {
				ewFactors = factor.getEwPoints();
			}
			if(factor.isMauler()) {
				mauler = true;
			}
			if(factor.getStasis() > 0) {
				sfgGenerators = factor.getStasis();
			}
			if(factor.isCloak()) {
				cloakShip = true;
			}
			if(factor.escortType() > 0) {
				carrierEscort = true;
			}
			if(factor.isFast()) {
				fast = true;
			}
			if(factor.getGCFactor() > 0) {
				marineAttacks = factor.getGCFactor();
			}
			if(factor.heavyFighterType() != ' ') {
				heavyFighterType = factor.heavyFighterType();
			}
			if(factor.isPenal()) {
				penal = true;
			}
			if(factor.getDrones() > 0) {
				droneBombardmentFactor = factor.getDrones();
			}
			if(factor.isModular()) {
				modular = true;
			}
			if(factor.getWebCaster() > 0) {
				webCaster = factor.getWebCaster();
			}
			if(factor.getPFCapacity() > 0) {
				pfCapacity = factor.getPFCapacity();
			}
			if(factor.isShock()) {
				shock = true;
			}
			if(factor.getTug() > 0) {
				tug = true;
			}
		}

		/**
		 * Writes one element per value under the names loadFactorXml reads back; fighters are
		 * written as a float including the half, so 2 with the half flag becomes "2.5".
		 */
		protected void	dumpFactorXml(XMLBuilder xml) {
			xml.addSection("CarrierEscort", carrierEscort ? "1" : "0");
			xml.addSection("CloakShip", cloakShip ? "1" : "0");
			xml.addSection("DefensivePotential", Short.toString(defensivePotential));
			xml.addSection("OffensivePotential", Short.toString(offensivePotential));
			xml.addSection("DroneBombardmentFactor", Short.toString(droneBombardmentFactor));
			xml.addSection("EWFactors", Short.toString(ewFactors));
			xml.addSection("Fast", fast ? "1" : "0");
			float	f = fighterFactors;
			if(extraHalfFighter) {
				f = f + (float) 0.5;
			}
			xml.addSection("Fighters", Float.toString(f));
			xml.addSection("HeavyFighters", Short.toString(heavyFighterFactor));
			xml.addSection("HeavyFighterType", String.valueOf(heavyFighterType));
			xml.addSection("ResupplyHeavyFighters", Short.toString(resupplyHeavyFighters));
			xml.addSection("MarineAttacks", Short.toString(marineAttacks));
			xml.addSection("Mauler", mauler ? "1" : "0");
			xml.addSection("Modular", modular ? "1" : "0");
			xml.addSection("Penal", penal  ? "1" : "0");
			xml.addSection("PFCapacity", Integer.toString(pfCapacity));
			xml.addSection("ResupplyFighters", Short.toString(resupplyFighters));
			xml.addSection("SFGGenerators", Integer.toString(sfgGenerators));
			xml.addSection("Shock", shock ? "1" : "0");
			xml.addSection("Tug", tug ? "1" : "0");
			xml.addSection("WebCaster", Integer.toString(webCaster));
		}

		/**
		 * Matches child element names case-insensitively, ignoring any it does not know, such as
		 * Race, Designator and FactorType. A value that does not parse throws
		 * NumberFormatException to the caller.
		 */
		protected void loadFactorXml(Node node) {
			for (int i = 0; i < node.getChildNodes().getLength(); i++) {
				Node	child = node.getChildNodes().item(i);
				String	name = child.getNodeName();
				String	value = pd.sburleson.xml.Util.getTextNode(child);
				if(name.equalsIgnoreCase("OffensivePotential")) {
					offensivePotential = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("DefensivePotential")) {
					defensivePotential = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("Fighters")) {
					float	f = Float.parseFloat(value);
					fighterFactors = (short) Math.floor(f);
					extraHalfFighter = false;
					// Doubling and rounding finds the half: 2.5 gives 5, odd, so the half flag is
					// set; 3.0 gives 6, even, so it is not.
					if(Math.round(f*2) % 2 == 1) {
						extraHalfFighter = true;
					}
				}
				if(name.equalsIgnoreCase("HeavyFighters")) {
					heavyFighterFactor = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("CarrierEscort")) {
					carrierEscort = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("EWFactors")) {
					ewFactors = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("DroneBombardmentFactor")) {
					droneBombardmentFactor = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("MarineAttacks")) {
					marineAttacks = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("Mauler")) {
					mauler = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("ResupplyFighters")) {
					resupplyFighters = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("ResupplyHeavyFighters")) {
					resupplyHeavyFighters = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("Tug")) {
					tug = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Fast")) {
					fast = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("PFCapacity")) {
					pfCapacity = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("CloakShip")) {
					cloakShip = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Modular")) {
					modular = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Penal")) {
					penal = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("SFGGenerators")) {
					sfgGenerators = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("Shock")) {
					shock = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("WebCaster")) {
					webCaster = Integer.parseInt(value);
				}
			}
		}

		/**
		 * @return the offensivePotential
		 */
		public short getOffensivePotential() {
			return offensivePotential;
		}
		
		/**
		 * @param offensivePotential the offensivePotential to set
		 */
		public void setOffensivePotential(short offensivePotential) {
			this.offensivePotential = offensivePotential;
		}
		
		/**
		 * @return the defensivePotential
		 */
		public short getDefensivePotential() {
			return defensivePotential;
		}
		
		/**
		 * @param defensivePotential the defensivePotential to set
		 */
		public void setDefensivePotential(short defensivePotential) {
			this.defensivePotential = defensivePotential;
		}
		
		/**
		 * @return the marineAttacks
		 */
		public short getMarineAttacks() {
			return marineAttacks;
		}
		
		/**
		 * @param marineAttacks the marineAttacks to set
		 */
		public void setMarineAttacks(short marineAttacks) {
			this.marineAttacks = marineAttacks;
		}
		
		/**
		 * @return the eWFactors
		 */
		public short getEWFactors() {
			return ewFactors;
		}
		
		/**
		 * @param factors the eWFactors to set
		 */
		public void setEWFactors(short factors) {
			ewFactors = factors;
		}
		
		/**
		 * @return the fighterFactors
		 */
		public short getFighterFactors() {
			return fighterFactors;
		}
		
		/**
		 * @return the total fighter capacity, using Extra 1/2 Fighter
		 */
		public float getFighterCapacity() {
			return fighterFactors + (extraHalfFighter ? 0.5f : 0);
		}
		
		/**
		 * @return the resupplyFighters
		 */
		public short getResupplyFighterCapacity() {
			return resupplyFighters;
		}
		
		/**
		 * @return the heavyFighterFactors
		 */
		public short getHeavyFighterCapacity() {
			return heavyFighterFactor;
		}
		
		public char getHeavyFighterType() {
			return heavyFighterType;
		}
		
		/**
		 * @return the resupplyHeavyFighters
		 */
		public short getResupplyHeavyFighterCapacity() {
			return resupplyHeavyFighters;
		}
		
		/**
		 * @return the droneBombardmentFactor
		 */
		public short getDroneBombardmentFactor() {
			return droneBombardmentFactor;
		}
		
		/**
		 * @return the heavyFighterFactors
		 */
		public short getHeavyFighterFactor() {
			return heavyFighterFactor;
		}
		
		/**
		 * @return the pFCapacity
		 */
		public int getPFCapacity() {
			return pfCapacity;
		}

		/**
		 * @return the mauler
		 */
		public boolean isMauler() {
			return mauler;
		}

		/**
		 * Any EW factor counts as scout.
		 */
		public boolean isScout() {
			return ewFactors > 0;
		}

		public boolean isCarrierEscort() {
			return carrierEscort;
		}

		/**
		 * Any PF capacity counts as tender.
		 */
		public boolean isTender() {
			return pfCapacity > 0;
		}

		public boolean isTug() {
			return tug;
		}

		public boolean isEmpty() {
			return empty;
		}

		public boolean isExtraHalfFighter() {
			return extraHalfFighter;
		}

		public boolean isFast() {
			return fast;
		}

		public boolean isPenal() {
			return penal;
		}

		public boolean isSfgShip() {
			return sfgGenerators > 0;
		}

		public int getSfgGenerators() {
			return sfgGenerators;
		}

		public boolean isCloakShip() {
			return cloakShip;
		}

		public boolean isWebCaster() {
			return webCaster > 0;
		}

		/**
		 * Builds the second counter line: heavy fighters with their type letter, regular fighters,
		 * "/" for the half, then symbols for the other values in a fixed order. Example: heavy 2
		 * of type 'H', fighters 4 and the half flag give "2H4/". Resupply values are assigned
		 * rather than appended, so when present the line restarts from the bracketed value.
		 */
		public String getCounterLine2() {
			String	retVal = "";
			if(heavyFighterFactor > 0) {
				retVal = retVal + heavyFighterFactor + heavyFighterType;
			}
			if(fighterFactors > 0) {
				retVal += fighterFactors;
			}
			if(extraHalfFighter) {
				retVal += "/";
			}
			if(resupplyFighters > 0) {
				retVal = "[" + resupplyFighters + "]";
			}
			if(resupplyHeavyFighters > 0) {
				retVal = "[" + resupplyHeavyFighters + heavyFighterType + "]";
			}
			// One letter per unit of a count, so two marine attacks give "GG".
			for(int i=0; i<marineAttacks; i++) {
				retVal += 'G';
			}
			if(droneBombardmentFactor > 0) {
				retVal += "<" + droneBombardmentFactor + ">";
			}
			if(ewFactors > 0) {
				retVal += (char) 0x2666;
			}
			if(mauler) {
				retVal += '+';
			}
			if(carrierEscort) {
				retVal += '#';
			}
			// Integer division: capacity 12 gives "PP", capacity 5 gives none.
			for(int i=0; i<pfCapacity/6; i++) {
				retVal += 'P';
			}
			if(tug) {
				retVal += 'T';
			}
			if(fast) {
				retVal += 'F';
			}
			for(int i=0; i<sfgGenerators; i++) {
				retVal += 'A';
			}
			if(cloakShip) {
				retVal += 'C';
			}
			for(int i=0; i<webCaster; i++) {
				retVal += 'W';
			}
			if(penal) {
				retVal += 'J';
			}
			if(modular) {
				retVal += 'M';
			}
			if(shock) {
				retVal += 'S';
			}
			return retVal;
		}

		/**
		 * Third counter line: "6" when both potentials are 6, "6-4" when they differ, the same
		 * form processString reads.
		 */
		public String getCounterLine3() {
			String	toRet = "" + offensivePotential;
			if(offensivePotential != defensivePotential) {
				toRet += "-" + defensivePotential;
			}
			return toRet;
		}

	}
	
	/**
	 * One unit's row: designator, full and crippled factors, costs, flags and counter output. It
	 * is filled by processLine from a delimited row, by loadEntryXml from XML, or by
	 * updateFromFNEServer from a server record.
	 */
	public static class	Entry implements Serializable {
		/** The race name of the Race that owns this. */
		String	race;
		/** The Game Piece designator. */
		String	designator;
		/** The full factor. */
		Factor	full = new Factor();
		/** The crippled factor. */
		Factor	crippled = new Factor();
		boolean	mauler;
		boolean	droneBombardmentShip;
		String	factors;
		short	commandRating;
		String	dateAvail;
		/**
		 * Read from the number in parentheses after the base hull, or from XML.
		 */
		short	sizeClass;
		/**
		 * Stays one ship equivalent when the row has no column for it.
		 */
		short 	shipEquivalents = 1;
		String	baseHull;
		/**
		 * Build and conversion costs come from convertCosts; they stay null for rows whose base
		 * hull is "Group".
		 */
		Cost[]	buildCosts;
		String	notes;
		double	salvage;
		boolean	xship = false;
		boolean	ship = true;
		boolean	pod = false;
		/**
		 * Kept as an integer; the server update sets 1.
		 */
		int	auxilliary = 0;
		boolean	pf;
		boolean	base = false;
		boolean	pdu = false;
		boolean	ftrholder = false;
		/**
		 * Set only from XML; otherwise empty.
		 */
		String	product = "";
		Cost[]	conversionCosts;
		
		public Entry() {
			
		}
		
		/**
		 * Race is given up front because processLine does not read it from the row.
		 */
		public Entry(String rname) {
			this.race = rname;
		}

		
		public String getRace() {
			return race;
		}

		public void setRace(String race) {
			this.race = race;
		}

		public String getDesignator() {
			return designator;
		}

		public void setDesignator(String designator) {
			this.designator = designator;
		}

		public Factor getNormalFactor() {
			return full;
		}

		public void setNormalFactor(Factor normalFactor) {
			full = normalFactor;
		}

		public Factor getCrippledFactor() {
			return crippled;
		}

		public void setCrippledFactor(Factor crippledFactor) {
			crippled = crippledFactor;
		}

		/**
		 * Maps columns by position: 0 designator, 1 factors, 2 command rating, 3 availability
		 * date, 4 base hull, 5 conversion cost, 6 build cost, 7 salvage, 8 auxiliary, 9 ship
		 * equivalents, 10 to 13 base, pod, xship and ship, 14 notes, and every later column is a
		 * flag. Columns are handled in order, so base hull is known before the cost columns that
		 * check it. Any failure prints all parts and rethrows, and load then skips the row.
		 */
		public void processLine(Vector parts) throws Exception, LoadFailedException {
			
			//	!Name,Factors,CR,DateAvail,Baseclass,
			//	Conversion,Build Cost, Salvage
			if(parts.size() < 8) {
				// Fewer than eight columns cannot reach salvage, so the row is dumped and
				// rejected.
				for(int i=0; i<parts.size(); i++) {
					System.err.println("Part number" + i + "=" + (String) parts.elementAt(i));
				}
				throw new LoadFailedException("SIT Load Failure");
			}
			
			try {
				for(int i=0; i<parts.size(); i++) {
					switch(i) {
					case 0:
						designator = (String) parts.elementAt(i);
						break;
						
					case 1:
						processFactors((String) parts.elementAt(i));
						break;
						
					case 2:
						// Parsed as int and cast, so values outside short range wrap.
						commandRating = (short) Integer.valueOf((String) parts.elementAt(i)).intValue();
						break;
						
					case 3:
						dateAvail = (String) parts.elementAt(i);
						break;
						
					case 4:
						convertBaseHull((String) parts.elementAt(i));
						break;
		
					case 5:	//	Conversion Cost
						// Group rows leave conversion cost, build cost and salvage unset.
						if("Group".equals(baseHull)) {
							break;
						}
						conversionCosts = convertCosts((String) parts.elementAt(i));
						break;
						
					case 6:	//	Build Cost
						if("Group".equals(baseHull)) {
							break;
						}
						buildCosts = convertCosts((String) parts.elementAt(i));
						break;
						
					case 7:	//	Salvage
						if("Group".equals(baseHull)) {
							break;
						}
						salvage = Double.parseDouble((String) parts.elementAt(i));
						break;
						
					case 8:	//	Auxilliary
						auxilliary = Integer.parseInt((String) parts.elementAt(i));
						break;
						
					case 9:	//	Shipequivalents
						shipEquivalents = (short) Integer.parseInt((String) parts.elementAt(i));
						break;
						
					case 10:	//	Base
						// Base, pod and xship are true only for exactly 1, while the ship column
						// is true for any non-zero value.
						base = Integer.parseInt((String) parts.elementAt(i)) == 1;
						break;
						
					case 11:	//	Pod
						pod = Integer.parseInt((String) parts.elementAt(i)) == 1;
						break;
						
					case 12:	//	XShip
						xship = Integer.parseInt((String) parts.elementAt(i)) == 1;
						break;
		
					case 13:	//	Ship
						ship = Integer.parseInt((String) parts.elementAt(i)) == 0 ? false : true;
						break;
						
					case 14:	//	Notes
						notes = (String) parts.elementAt(i);
						break;

					default:	//	FLAGS
						// Columns past 14 are free-form flags.
						processFlag((String) parts.elementAt(i));
						break;
					}
				
				}
			} catch(Exception e) {
				for(int i=0; i<parts.size(); i++) {
					System.err.println("Part number" + i + "=" + (String) parts.elementAt(i));
				}
				throw e;
			}
		}

		protected void	processFlag(String str) {
			// Recognises "PDU" and "FTRHOLDER" in any letter case and ignores other text.
			if(str.toUpperCase().equals("PDU")) {
				pdu = true;
			}
			if(str.toUpperCase().equals("FTRHOLDER")) {
				ftrholder = true;
			}
		}

		protected void	updateFromFNEServer(FNEServer.SITEntry entry) {
			// The designation always overwrites; every other field changes only for positive or
			// true server values, so flags are never cleared.
			designator = entry.getDesignation();
			if(entry.getCommand() > 0) {
				commandRating = entry.getCommand();
			}
			if(entry.isBase()) {
				base = true;
			}
			if(entry.isPod()) {
				pod = true;
			}
			if(entry.isAuxilliary()) {
				auxilliary = 1;
			}
			if(!entry.isShip()) {
				ship = false;
			}
			if(entry.isPF()) {
				pf = true;
			}
			// The factors are recreated when null, because setNormalFactor and setCrippledFactor
			// accept null.
			if(full == null) {
				full = new Factor();
			}
			full.updateFromFNEServer(entry.getFullFactor());
			if(crippled == null) {
				crippled = new Factor();
			}
			crippled.updateFromFNEServer(entry.getCrippledFactor());
		}

		protected void processFactors(String str) {
			// Splits "full/crippled" at the first slash: "6-4/3" gives full "6-4" and crippled
			// "3"; with no slash the crippled factor is an empty Factor.
			int index = str.indexOf("/");
			if(index < 0) {
				full = new Factor(str);
				crippled = new Factor();
			} else {
				full = new Factor(str.substring(0, index));
				crippled = new Factor(str.substring(index+1));
			}
		}

		protected void	dumpEntryXml(XMLBuilder xml) {
			// Writes entry fields as child elements and each non-empty factor as a nested Factor
			// section tagged full or crippled; the race and designator repeated inside a Factor
			// are not read back by Factor.loadFactorXml.
			Object n = xml.startSection("Entry");
			xml.addSection("Race", race);
			xml.addSection("Designator", designator);
			xml.addSection("Auxilliary", Integer.toString(auxilliary));
			xml.addSection("Base", base ? "1" : "0");
			xml.addSection("BaseHull", baseHull);
			xml.addSection("CommandRating", Short.toString(commandRating));
			xml.addSection("DateAvail", dateAvail);
			xml.addSection("FighterHolder", ftrholder ? "1" : "0");
			xml.addSection("Notes", notes);
			xml.addSection("PDU", pdu ? "1" : "0");
			xml.addSection("Pod", pod ? "1" : "0");
			xml.addSection("Salvage", "" + salvage);
			xml.addSection("Ship", ship ? "1" : "0");
			xml.addSection("ShipEquivalents", Short.toString(shipEquivalents));
			xml.addSection("SizeClass", Short.toString(sizeClass));
			xml.addSection("XShip", xship ? "1" : "0");
			xml.addSection("Product", product);
			
			if(full != null && !full.isEmpty()) {
				Object fn = xml.startSection("Factor");
				xml.addSection("Race", race);
				xml.addSection("Designator", designator);
				xml.addSection("FactorType", "full");
				full.dumpFactorXml(xml);
				xml.endSection(fn);
			}
			if(crippled != null && !crippled.isEmpty()) {
				Object fn = xml.startSection("Factor");
				xml.addSection("Race", race);
				xml.addSection("Designator", designator);
				xml.addSection("FactorType", "crippled");
				crippled.dumpFactorXml(xml);
				xml.endSection(fn);
			}
			xml.endSection(n);
		}

		protected void	loadEntryXml(Node node) {
			// Matches child element names case-insensitively; numeric flags are true for any
			// non-zero value, and each Factor child is passed to loadFactorXml.
			for (int i = 0; i < node.getChildNodes().getLength(); i++) {
				Node	child = node.getChildNodes().item(i);
				String	name = child.getNodeName();
				String	value = pd.sburleson.xml.Util.getTextNode(child);
				if(name.equalsIgnoreCase("Race")) {
					race = value;
				}
				if(name.equalsIgnoreCase("Designator")) {
					designator = value;
				}
				if(name.equalsIgnoreCase("Auxilliary")) {
					auxilliary = Integer.parseInt(value);
				}
				if(name.equalsIgnoreCase("Base")) {
					base = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("BaseHull")) {
					baseHull = value;
				}
				if(name.equalsIgnoreCase("CommandRating")) {
					commandRating = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("DateAvail")) {
					dateAvail = value;
				}
				if(name.equalsIgnoreCase("FighterHolder")) {
					ftrholder = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Notes")) {
					notes = value;
				}
				if(name.equalsIgnoreCase("PDU")) {
					pdu = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Pod")) {
					pod = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Salvage")) {
					salvage = Double.parseDouble(value);
				}
				if(name.equalsIgnoreCase("Ship")) {
					ship = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("ShipEquivalents")) {
					shipEquivalents = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("SizeClass")) {
					sizeClass = Short.parseShort(value);
				}
				if(name.equalsIgnoreCase("XShip")) {
					xship = Short.parseShort(value) == 0 ? false : true;
				}
				if(name.equalsIgnoreCase("Product")) {
					product = value;
				}
				
				if(name.equalsIgnoreCase("Factor")) {
					loadFactorXml(child);
				}
			}
		}

		/**
		 * Finds the FactorType child, then builds a new full or crippled Factor and loads it from
		 * this same node, so the Factor reads the sibling elements next to FactorType. A factor
		 * missing from the XML keeps its field initializer value.
		 */
		protected void	loadFactorXml(Node node) {
			for (int i = 0; i < node.getChildNodes().getLength(); i++) {
				Node	child = node.getChildNodes().item(i);
				String	name = child.getNodeName();
				String	value = pd.sburleson.xml.Util.getTextNode(child);
				if(name.equalsIgnoreCase("FactorType")) {
					if(value.equalsIgnoreCase("full")) {
						full = new Factor();
						full.loadFactorXml(node);
					}
					if(value.equalsIgnoreCase("crippled")) {
						crippled = new Factor();
						crippled.loadFactorXml(node);
					}
				}
			}
		}

		public String getGoodCounterLine2() {
			// Counter lines come from the full factor for the front and the crippled factor for
			// the back.
			return full.getCounterLine2();
		}

		public String getGoodCounterLine3() {
			return full.getCounterLine3();
		}

		public String getCrippledCounterLine2() {
			return crippled.getCounterLine2();
		}

		public String getCrippledCounterLine3() {
			return crippled.getCounterLine3();
		}

		public String getClassName() {
			// The game piece class name depends only on the PDU flag.
			if(isPDU()) {
				return "gub.plugins.game.fne.gp.PDUGamePiece";
			}
			return "gub.plugins.game.fne.gp.UnitGamePiece";
		}

		public Cost findConversionCost(String designator) {
			// Returns the first conversion cost whose pattern matches the designator, or null when
			// there are none or none match.
			if(conversionCosts == null) {
				return null;
			}
			for(int i=0; i<conversionCosts.length; i++) {
				if(conversionCosts[i].match(designator)) {
					return conversionCosts[i];
				}
			}
			return null;
		}

		protected void convertBaseHull(String str) {
			
			int	index = str.indexOf("(");
			if(index < 0) {
				baseHull = str;
			} else {
				int lastIndex = str.indexOf(")");
				baseHull = str.substring(0, index);
				if(lastIndex < 0) {
					try {
						sizeClass = (short) Integer.valueOf(str.substring(index+1)).intValue();
					} catch(Throwable t) {
					}
				} else {
					try {
						sizeClass = (short) Integer.valueOf(str.substring(index+1, lastIndex)).intValue();
					} catch(Throwable t) {
					}
				}
			}
		}

		protected Cost[] convertCosts(String str) {
			// Text without ":" becomes one Cost whose from is the whole text and whose amounts
			// stay -1. Otherwise the text is split on "|" into terms, and a term containing "/"
			// expands each slash-separated name before its colon into its own Cost sharing the
			// cost text. Example: "D7/D6:8+2|F5:3" gives D7:8+2, D6:8+2 and F5:3.
			Cost[]	toRet;
			if(str.indexOf(":") < 0) {
				toRet = new Cost[1];
				toRet[0] = new Cost();
				toRet[0].setFrom(str);
			} else {
				StringTokenizer	tok = new StringTokenizer(str, "|");
				
				Vector	temp = new Vector();
				while(tok.hasMoreTokens()) {
					String next = tok.nextToken();
					
					if(next.indexOf("/") < 0) {
						temp.addElement(new Cost(next));
					} else {
						// A term with "/" but no ":" adds nothing.
						int	index = next.indexOf(":");
						if(index >= 0) {
							StringTokenizer	tok2 = new StringTokenizer(next.substring(0, index), "/");
							String	cost = next.substring(index + 1);
							while(tok2.hasMoreElements()) {
								String next2 = tok2.nextToken();
								temp.addElement(new Cost( next2 + ":" + cost));
							}
						}
					}
				}
				toRet = new Cost[temp.size()];
				temp.copyInto(toRet);
			}
			
			return toRet;
		}
		
		public String getFactors() {
			return factors;
		}
		
		public short getCommandRating() {
			return commandRating;
		}
		
		
		public String getDateAvail() {
			return dateAvail;
		}
		
		public String	getBaseHull() {
			return baseHull;
		}
		
		public short getSizeClass() {
			return sizeClass;
		}
		
		public Cost[] getConversionCosts() {
			return conversionCosts;
		}
		
		public Cost[] getBuildCosts() {
			return buildCosts;
		}

		
		public String getNotes() {
			return notes;
		}

		public short getOffensivePotential() {
			return full.getOffensivePotential();
		}

		
		public short getDefensivePotential() {
			return full.getDefensivePotential();
		}

		public short getMarineAttacks() {
			return full.getMarineAttacks();
		}
		
		public boolean isXShip() {
			return xship;
		}
		
		public boolean	isBase() {
			return base;
		}
		
		public boolean	isPDU() {
			return pdu;
		}
		
		public boolean	isFtrHolder() {
			return ftrholder;
		}

		public String getProduct() {
			return product;
		}
		
		public boolean	isFast() {
			return full.isFast();
		}
		
		public boolean	isScout() {
			return full.isScout();
		}
		
		public short getEWFactors() {
			return full.getEWFactors();
		}

		public double getFighterFactors() {
			// Adds half a factor when the half flag is set, so 3 with the flag gives 3.5; returns
			// 0 when there is no full factor.
			if(full == null) {
				return 0;
			}
			return full.getFighterFactors() + (full.extraHalfFighter ? 0.5 : 0);
		}

		public short getHeavyFighterFactors() {
			if(full == null) {
				return 0;
			}
			return full.getHeavyFighterFactor();
		}
		
		public short getCrippledOffensivePotential() {
			return crippled.getOffensivePotential();
		}
		
		public short getCrippledDefensivePotential() {
			return crippled.getDefensivePotential();
		}
		
		public short getCrippledMarineAttacks() {
			return crippled.getMarineAttacks();
		}
		
		public short	getCrippledEWFactors() {
			return crippled.getEWFactors();
		}

		public double getCrippledFighterFactors() {
			return crippled.getFighterFactors() + (crippled.extraHalfFighter ? 0.5 : 0);
		}

		public short getCrippledHeavyFighterFactors() {
			return crippled.getHeavyFighterFactor();
		}
		
		public boolean	isFastCrippled() {
			return crippled.isFast();
		}
		
		public boolean	isScoutCrippled() {
			return crippled.isScout();
		}

		/**
		 * @return the mauler
		 */
		public boolean isMauler() {
			return mauler;
		}

		/**
		 * @return the droneBombardmentShip
		 */
		public boolean isDroneBombardmentShip() {
			return droneBombardmentShip;
		}
		
		/**
		 * @return the ship
		 */
		public boolean isShip() {
			return ship;
		}

		/**
		 * @return the pod
		 */
		public boolean isPod() {
			return pod;
		}
		public int getShipEquivalents() {
			return shipEquivalents;
		}

		public void createCounters(String path, int imageSize) {
			// A '+' in the designator becomes "plus" in file names. One directory per race is made
			// under path with a single-level mkdir, so path itself must exist; front, back and
			// destroyed images are named after the designator.
			String	race = getRace();
			String	designator = getDesignator();
			designator = designator.replace("+", "plus");
			
			String	outpath = path + "/" + race;
			File	f = new File(outpath);
			if(!f.exists()) {
				f.mkdir();
			}
			try {
				if(full != null) {
					createShipCounter(outpath + "/" + designator + "front.gif", imageSize, full);
				}
				if(crippled != null) {
					createCrippledCounter(outpath + "/" + designator + "back.gif", imageSize, crippled);
				}
				createDestroyedCounter(outpath + "/" + designator + "dest.gif", imageSize);
			} catch(Exception e) {
			}
		}

		public void createShipCounter(String outfile, int imageSize, Factor pic) {
			// Passes race colours, designator and the factor's two counter lines to
			// FNECounterCreator.
			new FNECounterCreator().saveShipCounter(outfile, imageSize, getCounterForeColor(), getCounterBackColor(), getDesignator(),
					pic.getCounterLine2(), pic.getCounterLine3());
		}

		public void createCrippledCounter(String outfile, int imageSize, Factor pic) {
		
			new FNECounterCreator().saveCrippledCounter(outfile, imageSize, getCounterForeColor(), getCounterBackColor(), getDesignator(),
					pic.getCounterLine2(), pic.getCounterLine3());
		}
		
		public void createDestroyedCounter(String outfile, int imageSize) {
		
			// The destroyed counter shows salvage as text, so 1.5 appears as "1.5".
			new FNECounterCreator().saveDestroyedCounter(outfile, imageSize, getCounterForeColor(), getCounterBackColor(), getDesignator(),
					salvage + "");
		}
		

		public Color getCounterForeColor() {
			return getColorRace(getRace(), true);
		}

		public Color getCounterBackColor() {
			return getColorRace(getRace(), false);
		}

		/**
		 * Returns the counter color of the race, the foreground one if fg is set, else the background one.
		 */
		public static Color	getColorRace(String race, boolean fg) {
			// Starts from blue on white and overrides both colours for each race name it
			// recognises, compared without regard to case; a null race throws.
			Color foreColor = Color.BLUE;
			Color backColor = Color.WHITE;
			
			if (race.equalsIgnoreCase("FEDERATION")) {
				foreColor = Color.BLACK;
				backColor = new Color(0, 128, 255);
			} 
			
			if (race.equalsIgnoreCase("KLINGON")) {
				foreColor = Color.WHITE;
				backColor = Color.BLACK;
			}
	
			if (race.equalsIgnoreCase("ROMULAN")) {
				foreColor = Color.BLACK;
				backColor = Color.RED;
			}
	
			if (race.equalsIgnoreCase("KZINTI")) {
				foreColor = Color.BLACK;
				backColor = Color.WHITE;
			}
	
			if (race.equalsIgnoreCase("GORN")) {
				foreColor = Color.RED;
				backColor = Color.WHITE;
			}
	
			if (race.equalsIgnoreCase("ORION")) {
				foreColor = Color.WHITE;
				backColor = Color.BLUE;
			}
			
			if (race.equalsIgnoreCase("THOLIAN")) {
				foreColor = Color.WHITE;
				backColor = Color.RED;
			}
			
			if (race.equalsIgnoreCase("HYDRAN")) {
				foreColor = Color.WHITE;
				backColor = new Color(0, 160, 64);
			}
			if (race.equalsIgnoreCase("LYRAN")) {
				foreColor = new Color(0, 128, 0);
				backColor = Color.YELLOW;
			}
			if (race.equalsIgnoreCase("ISC")) {
				foreColor = Color.BLACK;
				backColor = Color.YELLOW;
			}
			if(fg) {
				return foreColor;
			}
			return backColor;
		}
		
	}
	
	public static void main(String[] args) {
		// Dispatches on the first argument: "-dumpxml in out" loads the delimited file, prints
		// race and designator of every entry whose full factor is fast, then writes XML; "-load
		// file" loads and prints every entry; anything else treats args[0] as a source delimited
		// file and args[1] as the output, rewriting each row into the layout load reads.
		String arg = args[0];
		if("-dumpxml".equals(arg)) {
			try {
				File	file = new File(args[1]);
				String out = args[2];
				loadMasterShipChart(file.getName(), file.getParent(), false);
				for(int i=0; i<sit.getEntries().size(); i++) {
					Entry	e = (Entry) sit.getEntries().get(i);
					if(e.full.fast) {
						System.out.println(e.race + "," + e.designator);
					}
					
				}
				dumpSitXml(out);
			} catch(Exception e) {
				
			}
			
		} else {
			if("-load".equals(arg)) {
				File	file = new File(args[1]);
				try {
					loadMasterShipChart(file.getName(), file.getParent(), false);
					getShipInfoTable().getEntry("Klingon", "D5");
					Vector v = getShipInfoTable().getAllEntries();
					for(int i=0; i<v.size(); i++) {
						Entry	e1 = (Entry) v.elementAt(i);
						System.out.println("Race = " + e1.getRace() + " Designator = [" + e1.getDesignator() + "]");
					}
					
				} catch(Throwable t) {
					t.printStackTrace();
				}
			} else {
				try {
					DelimitedFile	file1 = new DelimitedFile(args[0], ",", false, false);
					PrintWriter	out = new PrintWriter(new FileOutputStream(args[1]));
					file1.readFile();
					for(int i=0; i<file1.getRowCount(); i++) {
						// Each output row takes source columns 0, 2, 4, 5, 6, 7, 8, 9 and 10 in
						// that order, cleaning factors, date and costs on the way and quoting the
						// last column.
						DelimitedLine	line = file1.getRow(i);
						
						
						// Designator,Factors   ,CR,DateAvail,Baseclass,Conversion Cost,
						//Build Cost,SalvageValue
						out.print(line.elementAt(0));
						out.print(',');
						out.print(processFactors(line.elementAt(2)));
						out.print(',');
						out.print(line.elementAt(4));
						out.print(',');
						out.print(processDateAvail(line.elementAt(5)));
						out.print(',');
						out.print(line.elementAt(6));
						out.print(',');
						out.print(processConversionCost(line.elementAt(7)));
						out.print(',');
						out.print(processBuildCost(line.elementAt(8)));
						out.print(',');
						out.print(line.elementAt(9));
						out.print(',');
						out.print('"');
						out.print(line.elementAt(10));
						out.print('"');
						out.println();
					}
					out.flush();
					out.close();
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	protected static String processFactors(String elementAt) {
		// Rewrites letter markers into symbols Factor.processString reads, such as "u" to "*" and
		// "n" to "#", and "; " to "+". Forms with a trailing space go first so the space
		// disappears with the letter: "6u n" becomes "6*n", then "6*#".
		elementAt = Util.replaceString(elementAt, "u ", "*");
		elementAt = Util.replaceString(elementAt, "u", "*");
		elementAt = Util.replaceString(elementAt, "s ", "^");
		elementAt = Util.replaceString(elementAt, "s", "^");
		// "None" is parked as "NA" while 'n' is replaced, then restored, so its own 'n' survives.
		elementAt = Util.replaceString(elementAt, "None", "NA");
		elementAt = Util.replaceString(elementAt, "n ", "#");
		elementAt = Util.replaceString(elementAt, "n", "#");
		elementAt = Util.replaceString(elementAt, "NA", "None");
		elementAt = Util.replaceString(elementAt, "; ", "+");
		
		return elementAt;
	}

	protected static String processDateAvail(String elementAt) {
		// A leading "-" wraps the rest in parentheses and returns at once, so "-5" gives "(5)"; a
		// leading "Y" is dropped, so "Y170" gives "170" before a fixed suffix is removed.
		if(elementAt.startsWith("-")) {
			return "(" + elementAt.substring(1) + ")";
		} else if(elementAt.startsWith("Y")) {
			elementAt = elementAt.substring(1);
		}
		elementAt = Util.replaceString(elementAt, " orSee(502.73)", "");
		return elementAt; 
	}

	protected static	String	processConversionCost(String elementAt) {
		// Turns prose into the syntax convertCosts splits: "From " becomes the "|" term separator
		// and " or " becomes "/", so "From A or B: 3" becomes "A/B: 3" after the leading "|" is
		// cut. Every uppercase 'W' is removed, and commas become ";" so the value stays one column
		// of the comma-delimited output.
		elementAt = Util.replaceString(elementAt, "From ", "|");
		elementAt = Util.replaceString(elementAt, "W", "");
		elementAt = Util.replaceString(elementAt, "(Save Fighters)", "");
		elementAt = Util.replaceString(elementAt, "in AO.", "");
		elementAt = Util.replaceString(elementAt, "inAO.", "");
		elementAt = Util.replaceString(elementAt, "See ", "");
		elementAt = Util.replaceString(elementAt, " or ", "/");
		if(elementAt.startsWith("|")) {
			elementAt = elementAt.substring(1);
		}
		elementAt = elementAt.replace(',', ';');
		return elementAt; 
	}

	protected static	String	processBuildCost(String elementAt) {
		// Same cleanup for build costs, with the "Sub " forms as term separators and "Cost = "
		// turned into "Cost:" so Cost(String) finds its colon.
		elementAt = Util.replaceString(elementAt, "For ", "");
		elementAt = Util.replaceString(elementAt, "Sub for ", "|");
		elementAt = Util.replaceString(elementAt, "Sub ", "|");
		elementAt = Util.replaceString(elementAt, "W", "");
		elementAt = Util.replaceString(elementAt, "in AO.", "");
		elementAt = Util.replaceString(elementAt, "inAO.", "");
		// The reference is put in parentheses so Cost(String) stores it as costRule when nothing
		// comes before it.
		elementAt = Util.replaceString(elementAt, "See 318.31", "(318.31)");
		elementAt = Util.replaceString(elementAt, "See ", "");
		elementAt = Util.replaceString(elementAt, "Cost = ", "Cost:");
		elementAt = Util.replaceString(elementAt, "D6/7", "D6/D7");
		elementAt = Util.replaceString(elementAt, " or ", "/");
		if(elementAt.startsWith("|")) {
			elementAt = elementAt.substring(1);
		}
		elementAt = elementAt.replace(',', ';');
		return elementAt; 
	}
}
