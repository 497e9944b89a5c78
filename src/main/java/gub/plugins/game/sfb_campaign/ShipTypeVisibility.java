/*
 * Holds visibility range values for one race and ship type. getShipTypeList builds one entry for
 * every master ship chart entry, with all ranges set to 0. Entries round-trip through CSV lines,
 * and they compare equal by their "race,type" key, which updateShipTypeList uses to copy ranges
 * from a new list into the matching old entries. The comparator orders entries by race, then by
 * type.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb.MasterShipChart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

public class ShipTypeVisibility implements Serializable {
	static final long serialVersionUID = -3919414846580040430L;
	
	private String race;
	private String type;
	private int[] ranges;
	
	/**
	 * Transient, so it is not serialized; getCompareString rebuilds it when it is null, and the
	 * race and type setters refresh it.
	 */
	transient String compareStr;
	
	static class SortByRaceAndShipType implements SortUtil.Compare {
		public int compare(Object o1, Object o2) {
			ShipTypeVisibility stv1 = (ShipTypeVisibility)o1;
			ShipTypeVisibility stv2 = (ShipTypeVisibility)o2;
			// Nulls sort last, and the identity check returns 0 both for the same object and for
			// two nulls.
			if(o1 != null && o2 == null) {
				return -1;
			} else if(o1 == null && o2 != null) {
				return 1;
			} else if(o1 == o2) {
				return 0;
			}
			int retVal = stv1.getRace().compareTo(stv2.getRace());
			if(retVal != 0) return retVal;
			return stv1.getType().compareTo(stv2.getType());
		}
	}
	
	final static SortUtil.Compare byRaceAndShipType = new SortByRaceAndShipType();
	
	public static SortUtil.Compare getCompare() { return byRaceAndShipType; }
	
	public static List getShipTypeList(int numOfRanges) {
		ArrayList shipList = new ArrayList();
		
		Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
		for(int i = 0; i < entries.size(); i++) {
			MasterShipChart.Entry entry = (MasterShipChart.Entry)entries.elementAt(i);
			shipList.add(new ShipTypeVisibility(entry.getRace(),entry.getShipType(),numOfRanges));			
		}
		
		return shipList;
	}
	
	public static void updateShipTypeList(List oldList,List newList) {
		if(oldList == null || newList == null) return;
		for(int i = 0; i < newList.size(); i++) {
			// indexOf uses equals, so entries match on race and type; new entries with no match
			// are ignored. The old entry ends up holding the new entry's array itself.
			int pos = oldList.indexOf(newList.get(i));
			if(pos >= 0)
				((ShipTypeVisibility)oldList.get(pos)).setRanges(((ShipTypeVisibility)newList.get(i)).getRanges());
		}
	}
	
	/**
	 * Called to allow the ST to know the number of ranges in the storage.
	 * @param numOfRanges int
	 */
	public ShipTypeVisibility(int numOfRanges) {
		ranges = new int[numOfRanges];
		updateCompareString();
	}
	
	/**
	 * Create an ST with set initial values
	 * @param race String
	 * @param type String
	 * @param numOfRanges int
	 */
	public ShipTypeVisibility(String race, String type,int numOfRanges) {
		this.race = race;
		this.type = type;
		ranges = new int[numOfRanges];
		updateCompareString();
	}
	
	protected void updateCompareString() {
		compareStr = this.race+","+this.type;
	}
	
	public String getCompareString() {
		if (compareStr == null) {
			updateCompareString();
		}
		return compareStr;
	}
	
	/**
	 * @return String
	 */
	public String getRace() {
		return race;
	}

	/**
	 * @param race String
	 */
	public void setRace(String race) {
		this.race = race;
		updateCompareString();
	}

	/**
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type String
	 */
	public void setType(String type) {
		this.type = type;
		updateCompareString();
	}

	/**
	 * @return int[]
	 */
	public int[] getRanges() {
		return ranges;
	}

	/**
	 * @param ranges int[]
	 */
	public void setRanges(int[] ranges) {
		this.ranges = ranges;
	}
	
	/**
	 * Gets the range as an int
	 * @param range int
	 * @return int
	 */
	public int getRange(int range) {
		// An index past the end returns Integer.MIN_VALUE instead of throwing.
		if(range >= ranges.length) return Integer.MIN_VALUE;
		return ranges[range];
	}
	
	/**
	 * Sets the range
	 * @param range int
	 * @param value int
	 */
	public void setRange(int range,int value) {
		ranges[range] = value;
	}
	
	/**
	 * Called when the number of ranges is known (like when read in)
	 * @param numberOfRanges int
	 */
	public void setNumOfRanges(int numberOfRanges) {
		// Growing keeps the existing values and leaves the new slots at 0; shrinking truncates,
		// e.g. [3,5,7] resized to 2 gives [3,5].
		if(numberOfRanges > ranges.length) {
			int[] temp = new int[numberOfRanges];
			System.arraycopy(ranges,0,temp,0,ranges.length);
			ranges = temp;
		} else if(numberOfRanges < ranges.length) {
			int[] temp = new int[numberOfRanges];
			System.arraycopy(ranges,0,temp,0,temp.length);
			ranges = temp;
		}
	}
	
	/**
	 * Reads a csv line and processes it
	 * @param csvLine String
	 */
	public void processCSVString(String csvLine) {
		// E.g. "R,CA,2,4" sets race "R", type "CA", ranges[0]=2 and ranges[1]=4. Columns beyond
		// ranges.length are ignored, and an unparsable value keeps its previous number.
		Vector items = StringSplitter.processCSVLine(csvLine);
		this.race = (String)items.get(0);
		this.type = (String)items.get(1);
		for(int i = 0; i < ranges.length && i+2 < items.size(); i++) {
			try {
				ranges[i] = Integer.valueOf((String)items.get(i+2)).intValue();
			} catch(Throwable t) {
			}
		}
		updateCompareString();
	}
	
	/**
	 * Creates a csv line to be saved in a file.
	 * @return String
	 */
	public String getCSVString() {
		// Writes the inverse of processCSVString: race, type, then every range.
		StringBuffer csv = new StringBuffer(this.race+","+this.type);
		for(int i = 0; i < ranges.length; i++) {
			csv.append(",");
			csv.append(ranges[i]);
		}
		return csv.toString();
	}
	
	public boolean equals(Object o) {
		if(o == null || !(o instanceof ShipTypeVisibility)) return false;
		
		ShipTypeVisibility sv = (ShipTypeVisibility)o;
		
		return this.getCompareString().equals(sv.getCompareString());
	}
}
