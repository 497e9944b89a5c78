/*
 * Displays and edits the main board for the "fne" plugin, keeping its game state in an
 * FNEGameBoardAttributes object and mirroring that state into the Swing panels and the map
 * overlay. Turn-phase changes, whether made locally through setCurrentTurnPhase, nextPhase and
 * previousPhase or arriving through updateSharedAttribute, all end in updateTurnPhase, which
 * pushes the phase to the board's action bar and to the piece dialog's action bar. Hex and planet
 * ownership is stored in the attributes first and then drawn, either by patching one overlay cell
 * or by rebuilding the whole overlay from the hex list.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.fne.dlg.NewManageFleet;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

/**
 * The class for the main game board of the "fne" plugin
 *
 */
public class FNEGameBoard extends GameBoard {
	
	/**
	 * Create the main game board for the "fne" plugin
	 * 
	 * @param controller game controller
	 */
	public FNEGameBoard(GameController controller) {
		super(controller);
	}
	
	/**
	 * Create attributes for the main game board of the "fne" plugin
	 *
	 * @return attributes for the game board
	 */
	public GameBoardAttributes createAttributes() {
		// The attributes are keyed by the id from the plugin's definition, which readDefaults and
		// saveDefaults in the attributes class use as the prefix for user properties.
		return new FNEGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
	}

	/**
	 * Use the passed in game board properties as the new game board properties.
	 * This is used during synchronization of the game board.
	 * 
	 * @param attribs the game board properties to set
	 */
	public void setBoardAttributeObject(GameBoardAttributes attribs) {
		super.setBoardAttributeObject(attribs);
		
		// The field is read after the super call, so it holds whatever the superclass stored, and
		// the floating flags applied below come from the synchronized attributes.
		FNEGameBoardAttributes attributes = (FNEGameBoardAttributes)this.attribs;
		
		// Refreshes both action bars so the synchronized phase shows at once.
		updateTurnPhase();
		
		setInfoPanelFloating(attributes.isInfoPanelFloating());
		setBattleBoardFloating(attributes.isBattleBoardFloating());
	}

	public GameBoardPopupMenu createPopupMenu() {
		return new FNEGameBoardPopupMenu(this);
	}
	
	/**
	 * Create the action bar
	 * 
	 * @param isManager <i>true</i> if the current user is the manager
	 * @return panel for the action bar
	 */
	public JComponent createActionBar(boolean isManager) {
		// The third argument is the negation of isManager; the new panel is seeded with the
		// current phase so it shows the right phase before any change event arrives.
		FNEInfoPanel actionBar = new FNEInfoPanel((FNEGamePlugin)getGamePlugin(), this, !isManager);
		actionBar.setCurrentTurnPhase(getCurrentTurnPhase());
		return actionBar;
	}
	
	/**
	 * Determine if the InfoPanel is floating
	 * 
	 * @return <i>true</i> if the InfoPanel is floating; false otherwise
	 */
	public boolean isInfoPanelFloating() {
		return ((FNEGameBoardAttributes)attribs).isInfoPanelFloating();
	}
	
	/**
	 * Set the floating state of the InfoPanel
	 * 
	 * @param isFloating <i>true</i> if the InfoPanel should be floating; false if the InfoPanel should be docked
	 */
	public void setInfoPanelFloating(boolean isFloating) {
		((FNEGameBoardAttributes)attribs).setIsInfoPanelFloating(isFloating);
		((FNEGamePanel)getGamePanel()).convertInfoPanelToFloating(isFloating);
	}
	
	/**
	 * Determine if the BattleBoard is floating
	 * 
	 * @return <i>true</i> if the BattleBoard is floating; false otherwise
	 */
	public boolean isBattleBoardFloating() {
		return ((FNEGameBoardAttributes)attribs).isBattleBoardFloating();
	}
	
	/**
	 * Set the floating state of the BattleBoard
	 * 
	 * @param isFloating <i>true</i> if the BattleBoard should be floating; false if the BattleBoard should be docked
	 */
	public void setBattleBoardFloating(boolean isFloating) {
		((FNEGameBoardAttributes)attribs).setIsBattleBoardFloating(isFloating);
		((FNEGamePanel)getGamePanel()).convertBattleBoardsToFloating(isFloating);
	}
	
	/**
	 * The null checks guard calls made before the plugin or game panel exists; an economics form
	 * is built only when the new mode is a player mode.
	 */
	public void setCurrentMode(String mode) {
		super.setCurrentMode(mode);
		
		if(getGamePlugin() != null && getGamePanel() != null && getGamePlugin().isPlayerMode(mode)) {
			((FNEGamePanel)getGamePanel()).createEconomicsForm();
		}
	}
	
	/**
	 * Set the current turn phase for this board given the passed in attribute name
	 * 
	 * @param attributeName attribute name
	 * @param value attribute value
	 */
	protected void updateSharedAttribute(String attributeName, Object value) {
		super.updateSharedAttribute(attributeName, value);
		
		// Only the shared "current_turn_phase" attribute triggers the echo and the refresh of both
		// action bars; every other attribute is handled by the superclass alone.
		if("current_turn_phase".equals(attributeName)) {
			((FNEGamePlugin)getGamePlugin()).echoPhase();
			updateTurnPhase();
		}
	}
	
	/**
	 * Get the current turn phase for this board
	 * 
	 * @return current turn phase
	 */
	public TurnPhase getCurrentTurnPhase() {
		return ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase();
	}
	
	/**
	 * Get the StarSystems at the given location
	 * 
	 * @param location board location
	 * @return StarSystems or null if none found
	 */
	public String[] getSystems(BoardLocation location) {
		return ((FNEGameBoardAttributes)attribs).getSystems(location);
	}
	
	/**
	 * Player mode enables the next and previous buttons and observer mode disables them, on the
	 * board's action bar and on the piece dialog's action bar if there is a dialog; in any other
	 * mode the buttons are left as they are.
	 */
	public void updateActionBar() {
		FNEInfoPanel actionPanel;
		
		if(getGamePlugin().isPlayerMode(getCurrentMode())) {	
			actionPanel = (FNEInfoPanel)getActionBar();
			if(actionPanel != null) {
				actionPanel.enableNextPrevButtons();
			}
			if(getPieceDlg() != null) {
				actionPanel = (FNEInfoPanel)getPieceDlg().getActionBar();
			} else {
				actionPanel = null;
			}
			if(actionPanel != null) {
				actionPanel.enableNextPrevButtons();
			}
		} else if(getGamePlugin().isObserverMode(getCurrentMode())) {	
			actionPanel = (FNEInfoPanel)getActionBar();
			if(actionPanel != null) {
				actionPanel.disableNextPrevButtons();
			}
			if(getPieceDlg() != null) {
				actionPanel = (FNEInfoPanel)getPieceDlg().getActionBar();
			} else {
				actionPanel = null;
			}
			if(actionPanel != null) {
				actionPanel.disableNextPrevButtons();
			}
		}
	}
	
	/**
	 * Set the current turn phase for this board
	 * 
	 * @param turnPhase current turn phase
	 */
	public void setCurrentTurnPhase(TurnPhase turnPhase) {
		// A null phase is ignored, so no event is fired and the stored phase stays as it is.
		if(turnPhase == null) {
			return;
		}
		
		// The stored phase object is taken before the change and passed as the old value of the
		// event fired below.
		TurnPhase oldTurnPhase = ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase();

		((FNEGameBoardAttributes)attribs).setCurrentTurnPhase(getGameController(), turnPhase);
		// The event is fired after the attributes hold the new phase, and the panels are refreshed
		// last.
		fireBoardSetAttributeEvent("current_turn_phase", oldTurnPhase, turnPhase);
		updateTurnPhase();
	}
	
	/**
	 * Get the current turn phase for this board
	 * 
	 * @return current turn phase
	 */
	public TurnPhase getCurrentTurnPhase(TurnPhase turnPhase) {
		return ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase();
	}	
	
	/**
	 * Disable the next and previous buttons on the action bar
	 */
	public void disableNextPrevButtons() {
		((FNEInfoPanel)getActionBar()).disableNextPrevButtons();
		
		if(getPieceDlg() != null) {
			((FNEInfoPanel)getPieceDlg().getActionBar()).disableNextPrevButtons();
		}
	}
	
	/**
	 * Enable the next and previous buttons on the action bar
	 */
	public void enableNextPrevButtons() {
		((FNEInfoPanel)getActionBar()).enableNextPrevButtons();
		
		if(getPieceDlg() != null) {
			((FNEInfoPanel)getPieceDlg().getActionBar()).enableNextPrevButtons();
		}
	}
	
	/**
	 * Update the current turn phase
	 */
	protected void updateTurnPhase() {
		// The piece dialog is optional, so its action bar is updated only when a dialog exists.
		updateTurnPhase((FNEInfoPanel)getActionBar());
		
		if(getPieceDlg() != null) {
			updateTurnPhase((FNEInfoPanel)getPieceDlg().getActionBar());
		}
	}

	/**
	 * Update the given InfoPanel with the current turn phase
	 * 
	 * @param infoPanel the FNEInfoPanel to be updated
	 */
	protected void updateTurnPhase(FNEInfoPanel infoPanel) {
		infoPanel.setCurrentTurnPhase(getCurrentTurnPhase());
		// Each refresh also resets the personal log's lock key to the plugin's lock event key.
		getGameController().getPersonalLog().setLockKey(getGamePlugin().getLockEventKey());
	}
	
	/**
	 * Go to the next turn phase
	 */
	public void nextPhase() {
		// Same pattern as setCurrentTurnPhase: keep the stored phase object, let the attributes
		// advance the phase using the alliance names, fire the change event, then refresh the
		// panels.
		TurnPhase oldTurnPhase = ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase();
		
		((FNEGameBoardAttributes)attribs).nextPhase(getGameController());
		fireBoardSetAttributeEvent("current_turn_phase", oldTurnPhase, ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase());
		updateTurnPhase();
	}

	/**
	 * Go back to the previous turn phase
	 */
	public void previousPhase() {
		// Mirrors nextPhase, stepping the phase back instead of forward.
		TurnPhase oldTurnPhase = ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase();
		
		((FNEGameBoardAttributes)attribs).previousPhase(getGameController());
		fireBoardSetAttributeEvent("current_turn_phase", oldTurnPhase, ((FNEGameBoardAttributes)attribs).getCurrentTurnPhase());
		updateTurnPhase();
	}

	/**
	 * Build the list of race/faction colors to use when displaying nations
	 * on the main game board. These are taken from the faction information.
	 * 
	 * @return Map of Color objects indexed by faction name
	 */
	public Map<String, Color> getRaceHexColors() {
		// Keys are faction names from the attributes' faction list and values are each faction's
		// hex owner color, so a hex owned by a name with no faction gets no color from this map.
		Map<String, Color> factionColors = new HashMap<String,Color>();
		
		FNEGameBoardAttributes attributes = (FNEGameBoardAttributes)attribs;
		for(String factionName: attributes.getFactionList()) {
			FactionInfo faction = attributes.getFaction(factionName);
			factionColors.put(factionName, faction.getHexOwnerColor());
		}
		
		return factionColors;
	}
	
	/**
	 * Build the list of race colors to use when displaying planets
	 * on the main game board. This is hard-coded.
	 *
	 * @return Map of Color objects indexed by race name
	 */
	public Map<String, Color> getRacePlanetColors() {
		// Unlike getRaceHexColors, this map is fixed and keyed by planet owner race; any owner not
		// listed here maps to null.
		Map<String, Color> raceColors = new HashMap<String,Color>();
		
		raceColors.put("Klingon", new Color(128,128,128));
		raceColors.put("Romulan", new Color(255,98,98));
		raceColors.put("Federation", new Color(0,0,255));
		raceColors.put("Kzinti", new Color(228,228,228));
		raceColors.put("Lyran", new Color(255,255,128));
		raceColors.put("ISC", new Color(255,0,255));
		raceColors.put("Hydran", new Color(0,255,0));
		raceColors.put("Orion", new Color(255,198,225));
		raceColors.put("Tholian", new Color(255,128,64));
		raceColors.put("Gorn", new Color(128,255,255));
		raceColors.put("WYN", new Color(255,164,209));
		raceColors.put("LDR", new Color(253,255,151));
		raceColors.put("Seltorian", new Color(10,10,10));
		raceColors.put("Andromedan", new Color(180,180,180));
		
		return raceColors;
	}

	/**
	 * Create the overlay from the hex information defined in the game board attributes.
	 * 
	 * @return MapOverlay object to replace the game board's map overlay
	 */
	public MapOverlay createOverlayFromHexInfo() {
		// Each hex in the attributes becomes one cell overlay: its fill comes from the owner's
		// faction color, and hexes with planets also get a shape and a planet color.
		MapOverlay newOverlay = new MapOverlay();
		
		List<HexInfo> hexInfo = ((FNEGameBoardAttributes)attribs).getHexInfo();
		// The result is null only when the attributes return no hex list at all.
		if(hexInfo == null) {
			return null;
		}
		
		Map<String, Color> raceColors = getRaceHexColors();
		Map<String, Color> racePlanetColors = getRacePlanetColors();
		
		for(HexInfo info: hexInfo) {
			PlanetInfo[] planets = info.getPlanets();
			Color color = raceColors.get(info.getOwnerRace());
			
			if(planets != null) {
				short shape = 0;
				short type;
				int number = 0;
				type = -1;
				// Type starts at -1, so the first planet with a type of 0 or more is picked; only
				// a strictly higher type replaces it, so ties keep the earliest index. Example:
				// types [0, 2, 1] give type 2 and number 1.
				for(int i = 0; i < planets.length; i++){
					if(planets[i].getType() > type){
						type = planets[i].getType();
						number = i;
					}
				}
				//number represents index of the planet with the highest type
				
				shape = 0;
				// Types 2, 1 and 0 map to shapes 6, 2 and 1; any other type keeps shape 0. With
				// type 2 from the example above the shape is 6.
				if (type == PlanetInfo.CAPITOL) {
					shape = 6;
				} else if (type == PlanetInfo.MAJOR) {
					shape = 2;
				}else if (type == PlanetInfo.MINOR) {
					shape = 1;
				}
				// the planet shape follows from the highest planet type
				
				Color planetColor = racePlanetColors.get(planets[number].getOwnerRace());
				System.out.println("Planet Color = " + planetColor + "race =" + planets[number].getOwnerRace());
				newOverlay.addCellOverlay(info.getLocation(), color, shape, planetColor);
				
			}
			
			else {
				// Hexes with no planet array get shape 0 and no planet color, only the owner fill.
				newOverlay.addCellOverlay(info.getLocation(), color, (short)0, null);
			}
		}
		
		return newOverlay;
	}
	
	/**
	 * Update the color in the cell overlay for the hex at the given board location
	 * 
	 * @param location configured board location
	 * @param owner configured faction name
	 */
	public void changeHexOwner(BoardLocation location, String owner) {
		((FNEGameBoardAttributes)attribs).changeHexOwner(location, owner);
		// The attributes are updated first, so the full rebuild in the else branch already sees
		// the new owner.
		if(getMapOverlay() != null) {
			MapOverlay.CellOverlay cellOverlay = getMapOverlay().findCellOverlay(location);
			Map<String, Color> raceColors = getRaceHexColors();
			// An owner with no faction color leaves the existing cell as it was, but the map image
			// is still reset and repainted.
			if(raceColors.get(owner) != null) {
				if(cellOverlay == null) {
					// A hex with no cell yet gets a new cell with shape 0 and no planet color,
					// matching how createOverlayFromHexInfo draws hexes without planets.
					getMapOverlay().addCellOverlay(location, raceColors.get(owner), (short)0, (Color)null);
				} else {
					cellOverlay.setColor(raceColors.get(owner));
				}
			}
			// The cached map image has to be reset before the repaint, or the old color would be
			// drawn again.
			resetMapImage();
			repaint();
		} else {
			setMapOverlay(createOverlayFromHexInfo());
		}
	}
	
	/**
	 * Get the owner of this hex
	 * 
	 * @param location configured board location
	 * @return name of the hex owner
	 */
	public String getHexOwner(BoardLocation location) {
		// A location with no hex entry has no owner, so null is returned.
		HexInfo info = ((FNEGameBoardAttributes)attribs).getHexInfo(location);
		if(info == null) {
			return null;
		} else {
			return info.getOwnerRace();
		}
	}
	
	/**
	 * Change the owner of the given planet at the given board location
	 * 
	 * @param location configured board location
	 * @param planetName configured planet name
	 * @param owner configured planet owner
	 */
	public void changePlanetOwner(BoardLocation location, String planetName, String owner) {
		((FNEGameBoardAttributes)attribs).changePlanetOwner(location, planetName, owner);
	}
	
	/**
	 * Update the planet information for the given HexInfo object
	 * 
	 * @param location configured board location
	 * @param planet configured planet object
	 */
	public void updatePlanetInfo(BoardLocation location, PlanetInfo planet) {
		((FNEGameBoardAttributes)attribs).updatePlanetInfo(location, planet);
	}
	
	
	/**
	 * Opens one NewManageFleet dialog per distinct board location among the selected pieces. Every
	 * selected piece is cast to UnitGamePiece. Example: three selected pieces, two at one location
	 * and one at another, open two dialogs.
	 */
	public void newManageFleet(){
		List selectedPieces = getSelectedGamePieces();
		List<BoardLocation> processedLocations = new ArrayList();
		
		for(int i = 0; i < selectedPieces.size(); i++) {
			UnitGamePiece selectedPiece = (UnitGamePiece)selectedPieces.get(i);
			// The contains check relies on BoardLocation equality, so later pieces at a location
			// already handled are skipped.
			if(!processedLocations.contains((selectedPiece).getBoardLocation())){
				processedLocations.add(selectedPiece.getBoardLocation());
			
				NewManageFleet dlg = new NewManageFleet(selectedPiece.notifyFrame(), selectedPiece.getBoardLocation(), getGameController());
				dlg.setVisible(true);
			}
		}
	}
	
}
