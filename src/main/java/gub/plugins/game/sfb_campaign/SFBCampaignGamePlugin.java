/*
 * Registers the campaign game plugin and builds its list of game piece definitions. Static
 * initializers load the master ship chart and a default counter image once, when the class loads;
 * a failure is printed and loading carries on. loadGamePieces can take pieces from the sorted
 * chart entries, depending on the limitToLibrary user preference. It always merges plugin library
 * entries into the list by sorted insertion. A final pass gives every race a fleet definition
 * placed ahead of its first piece. Each definition's default value is a pipe-separated string
 * holding the image path, a fixed display block, race, type, bpv and epv. The remaining methods
 * add columns, breakdown levels and mass-add options, and selectPiece reuses a single selector
 * dialog.
 */
package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.MasterShipChart;

import java.awt.Frame;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * This class represents the plugin that will be used for Star Fleet Battles Campaign Games.
 * @see GUB
 * 
 */
public class SFBCampaignGamePlugin extends GamePlugin {
	/**
	 * Also serves as the prefix of the user property key ".limitToLibrary" read and written by
	 * isLimitedToLibrary and setLimitedToLibrary.
	 */
	public final static String PLUGIN_ID = "SFBCampaign";
	
    static {
        try {
        	// Runs once per class load, so the chart is in place before loadGamePieces or
        	// ShipTypeVisibility read it; any Throwable is printed and swallowed.
        	MasterShipChart.loadMasterShipChart("master_ship.chart","data/sfbol",true);
        } catch(Throwable t) {
            t.printStackTrace();
        }
        
    }
    static Image defaultImage;
    static {
    	try {
    		// If loading throws, defaultImage stays null and getDefaultCounterImage returns null.
    		defaultImage = Util.loadImage("data/sfb_campaign/default.gif",true).getImage();
    	} catch(Throwable t) {
    		t.printStackTrace();
    	}
    }
    
    public static Image getDefaultCounterImage() {
		return defaultImage;
	}
    
    /**
     * Create an instance of the plugin.
     * Set the GameDefinition to SFBCampaignGameDefinition.
     */
    public SFBCampaignGamePlugin() {
		setGameDefinition(new SFBCampaignGameDefinition());
    }
    
    public GamePanel createGamePanel(ChatFrame chatFrame,GamePanel.Configuration config) {
    	return new SFBCampaignGamePanel(chatFrame,config);
    }
    public String getShownEventKey() { return "1"; }
    public String getLockEventKey() { return ""; }
    
	public String getVersion() {
		return "4.0.24";
	}
	public void plugin() {}
	
	/**
	 * No pieces file; the pieces come from the master ship chart and the plugin library.
	 */
	protected String getPiecesFilename() { return null; }
	
	/**
	 * Builds the game piece definitions from the master ship chart and the plugin library.
	 * @return GamePieceDefinition[]
	 */
	protected GamePieceDefinition[] loadGamePieces() {
		List entries = MasterShipChart.getMasterShipChart().getAllEntries();
		// Sorting first means the chart pieces, and the fleet added before each race's first ship,
		// come out in the chart's own order.
		SortUtil.bubbleSort(entries,MasterShipChart.getSorting());
		
		List gamePieceDefs = new ArrayList(entries.size());
		ArrayList races = new ArrayList();
		
		// Chart entries are added only when the limitToLibrary preference is on (default true);
		// the library merge below runs either way.
		if (isLimitedToLibrary()) {
			for(int i = 0; i < entries.size(); i++) {
				MasterShipChart.Entry entry = (MasterShipChart.Entry)entries.get(i);
		
				if (entry.getValue("ship_type") != null) {
					String bpv = entry.getValue("bpv");
					String race = entry.getRace().trim();
					String shipType = entry.getValue("ship_type").trim();
					
					// races records which races already have a fleet definition, so each race gets
					// exactly one, placed just before its first ship in sorted order.
					if (!races.contains(race)) {
						GamePieceDefinition gpd = new GamePieceDefinition(this,entry.getRace()+" Fleet","gub.plugins.game.sfb_campaign.gp.UnitGamePiece",race+"/Fleet",race+"/Fleet.gif",getFleetString(race));
						gamePieceDefs.add(gpd);
						races.add(race);
					}		
					
					StringBuffer defValue = new StringBuffer("||");
					String epv;
					// The chart's bpv value may hold two numbers, e.g. "125/100" gives bpv "125"
					// and epv "100", while "125" gives both "125".
					if(bpv.indexOf('/') >= 0) {
						epv = bpv.substring(bpv.indexOf('/')+1);
						bpv = bpv.substring(0,bpv.indexOf('/'));
					} else {
						epv = bpv;
					}

					// The parse only validates; a value that is not an integer, e.g. "n/a",
					// becomes "-1".
					try {
						Integer.valueOf(epv).intValue();
					} catch(Throwable t) {
						epv = "-1";
					}
					
					try {
						Integer.valueOf(bpv).intValue();
					} catch(Throwable t) {
						bpv = "-1";
					}

					// The image file name is rewritten: "+" becomes "plus", "(" becomes "_" and
					// ")" is dropped, so "CA+(Y)" gives "CAplus_Y"; the breakdown keeps the
					// unchanged type.
					String fileShipType = Util.replaceString(shipType,"+","plus");
					if (fileShipType.contains("(")) {
						fileShipType = Util.replaceString(Util.replaceString(fileShipType,"(","_"),")","");
					}
					
					// Same layout as getFleetString: "||", image path, fixed display block, race,
					// type, bpv, epv.
					defValue.append(race); 
					defValue.append('/');
					defValue.append(fileShipType);
					defValue.append(".gif"); 
					
					defValue.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
					defValue.append('|'); 
					defValue.append(race);
					defValue.append('|');
					defValue.append(shipType);
					defValue.append('|'); 
					defValue.append(bpv);
					defValue.append('|');
					defValue.append(epv);
					
					GamePieceDefinition gpd = new GamePieceDefinition(this,entry.getRace()+" - "+shipType,"gub.plugins.game.sfb_campaign.gp.UnitGamePiece",race+"/"+shipType, race+"/"+fileShipType+".gif",defValue.toString());
					gamePieceDefs.add(gpd);
				}
			}
		}
		
			// Library entries are read whatever the preference says; only entries with a "Kind Of
			// File" value are used.
			GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
			if (lib != null) {
				GamePluginLibrary.LibraryEntry[] libEntries = lib.getLibraryEntries();
				if (libEntries != null) {
					for(int i = 0; i < libEntries.length; i++) {
						try {
							if (libEntries[i].getValue("Kind Of File") != null) {
								// Library pieces always start at "0", so the split and checks
								// below leave both bpv and epv as "0".
								String bpv = "0";
								String race = libEntries[i].getValue("Race");
								libEntries[i].getValue("Description");
								String type = libEntries[i].getValue("Ship Type");
								
								GamePieceDefinition gpd;								
								String filename = libEntries[i].getValue("path");
								// A library entry of type "Fleet" becomes that race's fleet
								// definition and marks the race, so the final pass adds no second
								// one.
								if (type.equals("Fleet")) {
									gpd = new GamePieceDefinition(this,race+" Fleet","gub.plugins.game.sfb_campaign.gp.UnitGamePiece",race+"/Fleet",race+"/Fleet.gif",getFleetString(race));
									races.add(race);
								} else {

									StringBuffer defValue = new StringBuffer("||");
									String epv;
									if(bpv.indexOf('/') >= 0) {
										epv = bpv.substring(bpv.indexOf('/')+1);
										bpv = bpv.substring(0,bpv.indexOf('/'));
									} else {
										epv = bpv;
									}

									try {
										Integer.valueOf(epv).intValue();
									} catch(Throwable t) {
										epv = "-1";
									}
									
									try {
										Integer.valueOf(bpv).intValue();
									} catch(Throwable t) {
										bpv = "-1";
									}
									
									// Reverses the file-style name for display, e.g. "CA_Y175"
									// becomes "CA(Y175" and then "CA(Y175)".
									if (type.contains("_Y")) {
										type = Util.replaceString(type,"_Y","(Y")+")";
									}
									
									// The image is the library entry's own path rather than a path
									// derived from race and type.
									defValue.append(filename); 
									
									defValue.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
									defValue.append('|'); 
									defValue.append(race);
									defValue.append('|');
									defValue.append(type);
									defValue.append('|'); 
									defValue.append(bpv);
									defValue.append('|');
									defValue.append(epv);
							
									gpd = new GamePieceDefinition(this,race+" - "+type,"gub.plugins.game.sfb_campaign.gp.UnitGamePiece",race+"/"+type, filename,defValue.toString());
								}
								
								// insert at the sorted position; fleets are compared by their race only
								if (!gamePieceDefs.contains(gpd)) {
									// Finds the first existing definition that sorts after the new
									// one. A new fleet compares existing breakdowns with its race
									// alone, so race "R" sorts before "R/D7" and lands ahead of
									// that race's ships; an existing fleet is likewise compared by
									// its race.
									int j;
									for(j = 0; j < gamePieceDefs.size(); j++) {
										int compare = ((GamePieceDefinition)gamePieceDefs.get(j)).getTotalBreakdown().compareTo(gpd.getTotalBreakdown());
										if (gpd.getBreakdownPart(1).equals("Fleet")) {
											compare = ((GamePieceDefinition)gamePieceDefs.get(j)).getTotalBreakdown().compareTo(gpd.getBreakdownPart(0));
										} else  {
											if (((GamePieceDefinition)gamePieceDefs.get(j)).getBreakdownPart(1).equals("Fleet")) {
												compare = ((GamePieceDefinition)gamePieceDefs.get(j)).getBreakdownPart(0).compareTo(gpd.getTotalBreakdown());
											} 
										}
										
										if (compare > 0) {
											gamePieceDefs.add(j,gpd);
											break;
										}
									}
									
									// When nothing sorts after the new definition, it goes at the
									// end.
									if (j >= gamePieceDefs.size())
										gamePieceDefs.add(gpd);
								}

							}
						} catch(Throwable t) {
							// A bad library entry is printed and skipped, and the remaining
							// entries are still processed.
							t.printStackTrace();
						}
					}
				}
			}
		
		// For the first piece of a race without a fleet, a fleet is inserted at index i, which
		// shifts that piece to i+1. The loop then reaches the piece again, but its race is already
		// recorded, so nothing is added twice.
		for (int i = 0; i < gamePieceDefs.size(); i++) {
			String race = ((GamePieceDefinition)gamePieceDefs.get(i)).getBreakdownPart(0);
			if (!races.contains(race)) {
				GamePieceDefinition gpd = new GamePieceDefinition(this,race+" Fleet","gub.plugins.game.sfb_campaign.gp.UnitGamePiece",race+"/Fleet",race+"/Fleet.gif",getFleetString(race));
				races.add(race);
				gamePieceDefs.add(i,gpd);
			}		
		}
		
		return (GamePieceDefinition[])gamePieceDefs.toArray(new GamePieceDefinition[gamePieceDefs.size()]);

	}
	
	/**
	 * Builds a fleet's default value in the ship layout with type "Fleet" and bpv and epv 0, e.g.
	 * race "R" gives "||R/Fleet.gif|...|R|Fleet|0|0".
	 */
	protected static String getFleetString(String race) {
		StringBuffer defValue = new StringBuffer("||");
		defValue.append(race);
		
		defValue.append('/');
		defValue.append("Fleet");
		defValue.append(".gif"); 
		
		defValue.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
		defValue.append('|'); 
		defValue.append(race);
		defValue.append('|');
		defValue.append("Fleet");
		defValue.append('|'); 
		defValue.append(0);
		defValue.append('|');
		defValue.append(0);

		return defValue.toString();
	}
	
	protected void getInternalColumns(ColumnDescriptionList cdv) {
		// Keeps the base columns and appends the campaign unit fields after them.
		super.getInternalColumns(cdv);

		cdv.addColumn(new ColumnDescription("bpv","BPV",Integer.class));
		cdv.addColumn(new ColumnDescription("epv","EPV",Integer.class));
		cdv.addColumn(new ColumnDescription("unit_type","Unit Type",String.class,true));
		cdv.addColumn(new ColumnDescription("race","Race",String.class,true));
		cdv.addColumn(new ColumnDescription("condition","Condition",Integer.class,true,true));
		cdv.addColumn(new ColumnDescription("status","Status",String.class,true,true));
		cdv.addColumn(new ColumnDescription("crew","Crew",String.class,true,true));
		cdv.addColumn(new ColumnDescription("refit","Refit",String.class,false,true));
		cdv.addColumn(new ColumnDescription("fighters_pfs","Fighters/PFs",String.class,false,true));
		cdv.addColumn(new ColumnDescription("max_speed","Max Speed",Integer.class,false,true));
		cdv.addColumn(new ColumnDescription("player","Player",String.class,true));
		cdv.addColumn(new ColumnDescription("visible_to","Visible To",String.class));

	}
	
	public Vector getGamePieceDefBreakdown() {
			// The two levels match the "race/type" breakdown strings built in loadGamePieces: part
			// 0 is the race and part 1 is the ship type or "Fleet".
			Vector v = super.getGamePieceDefBreakdown();
			v.addElement("Race");
			v.addElement("Ship Type");
			return v;
	}
	public Vector getMassiveAddFields() {
		Vector v = super.getMassiveAddFields();
		
		v.addElement("refit");
		v.addElement("bpv");
		v.addElement("player");
		
		return v;
	}

	public List getMassiveAddStackTypes() {
		List v = super.getMassiveAddStackTypes();
		
		GamePieceDefinition[] components = getGamePieceDefs();
		String segIdentifier;
		
		// Fleet definitions are recognised only by the "/Fleet" suffix of their breakdown, so they
		// serve as the mass-add stack types.
		segIdentifier = "/Fleet";
		for(int i = 0; i < components.length; i++) {
			if(components[i].getTotalBreakdown().endsWith(segIdentifier)) {
				v.add(components[i]);
			}
		}
		return v;
	}
	public String getMassiveAddStackTypeName() { return "Fleet"; }
	public String getMassiveAddClass() {
		return "gub.plugins.game.sfb_campaign.gp.UnitGamePiece";
	}
	
	public void selectPiece(Frame frame) {
		GameFrame gameFrame = GUB.getGUB().getUI().getGameFrame(this);
		// After the first call the dialog is reused: it is shown again, and if the board holds a
		// pending add location that position is preselected.
		if (selectorDlg != null) {
			selectorDlg.setVisible(true);
			if (getGameBoard().getAddPieceLocation() != null)
				selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
			return;
		}
		// Without a game frame for this plugin, no dialog is created.
		if (gameFrame == null) return;
		GameController gameController = gameFrame.getGamePanel().getGameController();
			selectorDlg = new GamePieceSelectorDlg(frame,gameController,false,true);
	}
	
	public static boolean isLimitedToLibrary() {
		// Defaults to true when the property has never been set.
		return GUB.getUserInfoPropBoolean(PLUGIN_ID+".limitToLibrary",true);
	}
	
	public static void setLimitedToLibrary(boolean limited) {
		GUB.setUserInfoProp(PLUGIN_ID+".limitToLibrary",limited);
	}
	
}
