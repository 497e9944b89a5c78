/*
 * Records the visibility ranges of one game piece, keyed internally by piece ID and in CSV files
 * by the piece's label. getShipList takes a snapshot of every game piece, sized to the board's
 * number of ranges. Integer.MIN_VALUE marks an undefined range: it is written as an empty CSV
 * field, and empty fields are skipped when read. processCSVString resolves a label back to a piece
 * ID through the game controller, and createCSVString refreshes the label first. Equality, and
 * therefore the matching in updateShipList, uses the name only.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;

/**
 * This class is used to read and write the visibility ranges of ships as CSV lines.
 * The class has the id used for internal lookups, name used to locate the piece
 * and the ranges used to know the visibility of the ship during the campaign game.
 * 
 */
public class ShipVisibility implements Serializable {
	/**
	 * The ID of the piece and the "id" field in GamePiece
	 * @see GamePiece
	 */
	private String id;
	
	/**
	 * The name of the piece, matched against the piece's "Label" attribute.
	 */
	private String name;
	
	/**
	 * The ranges to be displayed and it is dependent upon the number of ranges that the CampaignGameBoard knows
	 */
	private int[] ranges;

	static class SortByName implements SortUtil.Compare {
		public int compare(Object o1, Object o2) {
			ShipVisibility sv1 = (ShipVisibility)o1;
			ShipVisibility sv2 = (ShipVisibility)o2;
			if(o1 != null && o2 == null) {
				return -1;
			} else if(o1 == null && o2 != null) {
				return 1;
			} else if(o1 == o2) {
				return 0;
			}
			
			// Sorts by name, the piece label.
			return sv1.getName().compareTo(sv2.getName());
		}
	}
	
	final static SortUtil.Compare byShipName = new SortByName();
	
	public static SortUtil.Compare getCompare() { return byShipName; }
	
	public static List getShipList(GameController gameController) {
		ArrayList shipList = new ArrayList();
		
		Vector v = gameController.getGamePieces(false);
		
		SFBCampaignGameBoard gameBoard = (SFBCampaignGameBoard)gameController.getGameBoard();
		
		for(int i = 0; i < v.size(); i++) {
			// Every piece from the controller is cast to UnitGamePiece.
			UnitGamePiece ugp = (UnitGamePiece)v.get(i);
			
			int[] ranges = ugp.getVisibility();
			
			String id = ugp.getID();
	
			// The piece's array is stored as is; setNumOfRanges replaces it only when the board's
			// count differs from its length.
			ShipVisibility sv = new ShipVisibility(id,ugp.getLabel(),ranges);
			sv.setNumOfRanges(gameBoard.getNumOfRanges());
			
			shipList.add(sv);
			
		}
		
		return shipList;
	}
	
	public static void updateShipList(List oldList,List newList) {
		if(oldList == null || newList == null) return;
		for(int i = 0; i < newList.size(); i++) {
			// Matches on name through equals; the old entry then holds the new entry's array
			// itself.
			int pos = oldList.indexOf(newList.get(i));
			if(pos >= 0)
				((ShipVisibility)oldList.get(pos)).setRanges(((ShipVisibility)newList.get(i)).getRanges());
		}
	}
	
	/**
	 * Called to allow the SV to know the number of ranges in the storage.
	 * @param numOfRanges
	 */
	public ShipVisibility(int numOfRanges) {
		setNumOfRanges(numOfRanges);
	}
	
	/**
	 * Create an SV with set initial values
	 * @param id String
	 * @param name String
	 * @param numOfRanges int
	 */
	public ShipVisibility(String id,String name,int numOfRanges) {
		this.id = id;
		this.name = name;
		setNumOfRanges(numOfRanges);
	}

	/**
	 * Create an SV with set initial values
	 * @param id String
	 * @param name String
	 * @param ranges int[]
	 */
	public ShipVisibility(String id,String name,int[] ranges) {
		this.id = id;
		this.name = name;
		this.ranges = ranges;
	}
	
	public void setNumOfRanges(int numOfRanges) {
		// A fresh array is filled with Integer.MIN_VALUE, e.g. 3 gives [MIN,MIN,MIN]. Growing pads
		// with MIN_VALUE as well, unlike ShipTypeVisibility, which pads with 0.
		if (ranges == null) {
			ranges = new int[numOfRanges];
			for(int i = 0; i < numOfRanges; i++)
				ranges[i] = Integer.MIN_VALUE;
			return;
		}
		if(numOfRanges > ranges.length) {
			int[] temp = new int[numOfRanges];
			System.arraycopy(ranges,0,temp,0,ranges.length);
			for(int i = ranges.length; i < temp.length; i++) 
				temp[i] = Integer.MIN_VALUE;
			ranges = temp;
		} else if(numOfRanges < ranges.length) {
			int[] temp = new int[numOfRanges];
			System.arraycopy(ranges,0,temp,0,temp.length);
			ranges = temp;
		}
	}
	
	/**
	 * @return String
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id String
	 */
	public void setId(String id) {
		this.id = id;
	}
	

	/**
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name String
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @param range int
	 * @return int
	 */
	public int getRange(int range) {
		// A null array or an index past the end reads as undefined.
		if(ranges == null || range >= ranges.length) return Integer.MIN_VALUE;
		return ranges[range];
	}
	
	/**
	 * @param range int
	 * @param value int
	 */
	public void setRange(int range,int value) {
		ranges[range] = value;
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
	 * @param range int
	 * @return boolean
	 */
	public boolean isRangeDefined(int range) {
		return getRange(range) != Integer.MIN_VALUE;
	}
	
	/**
	 * Reads a csv line and processes it
	 * @see ShipVisibility#getCSVString()
	 * @param csvLine String
	 * @param gameController GameController
	 */
	public void processCSVString(String csvLine,GameController gameController) {
		Vector items = StringSplitter.processCSVLine(csvLine);
		// E.g. "S,,4" sets name "S", leaves ranges[0] unchanged and sets ranges[1]=4; values are
		// trimmed, and an unparsable value is ignored.
		name = (String)items.get(0);
		if(items.size() > 1) {
			for(int i = 0; i < ranges.length && i+1 < items.size(); i++) {
				String range = (String)items.get(i+1);
				if("".equals(range)) continue;
				try {
					ranges[i] = Integer.valueOf(range.trim()).intValue();
				} catch(Throwable t) {
				}
			}
		}
		// The first piece whose label matches supplies the ID. When there is none the call throws,
		// after name and ranges have already been overwritten.
		Vector pieces = gameController.findGamePieceExistsByAttribute("Label",name,255);
		if(pieces.size() == 0) throw new IllegalArgumentException("No Piece with the name of \""+name+"\""); 
		id = ((GamePiece)pieces.get(0)).getID(); 
	}
	
	/**
	 * Creates a csv line to be saved in a file.
	 * @see ShipVisibility#processCSVString(String,GameController)
	 * @return String
	 */
	public String getCSVString() {
		// E.g. name "S" with ranges [2,MIN,5] gives "S,2,,5"; null ranges give "S,".
		StringBuffer csv = new StringBuffer();
		csv.append(name);
		if(ranges != null) {
			for(int i = 0; i < ranges.length; i++) {
				csv.append(',');
				if(ranges[i] != Integer.MIN_VALUE)
					csv.append(ranges[i]);
			}
		} else {
			csv.append(",");
		}
		return csv.toString();
	}
	
	public void updateName(GameController gameController) {
		// If the piece no longer exists, the old name is kept.
		GamePiece piece = gameController.getGamePiece(id);
		if(piece != null)
			name = piece.getLabel(); 
	}
	
	public boolean equals(Object o) {
		if(o == null || !(o instanceof ShipVisibility)) return false;
		
		ShipVisibility sv = (ShipVisibility)o;
		
		return 	this.name.equals(sv.name);
	}
	
	public String createCSVString(GameController gameController) {
		// Refreshes the label first, so a renamed piece is written under its current label and can
		// be found again by processCSVString.
		updateName(gameController);
		
		return getCSVString();
	}
}
