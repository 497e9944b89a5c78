/*
 * Holds the rules-side state of a Star Fleet Marines board: a fixed cycle of eight phases, the
 * turn counter, the current player and the player order, plus static terrain tables used to price
 * movement and judge cover. nextPhase and previousPhase read and write turn, phase and player
 * through the typed accessors. Each accessor fires a board attribute event and then stores the
 * value in the StarFleetMarinesGameBoardAttributes object. The terrain helpers map an overlay
 * cell's color to internal terrain names and translate those through chartTerrainType to the long
 * names that label rows in the plugin's terrain chart. They then read cover, blocking and movement
 * cost from that chart's matrix.
 */
package gub.plugins.game.sfm;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.gp.GamePiece;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.matrix.Matrix;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.util.OrderedHash;

public class StarFleetMarinesGameBoard extends GameBoard
{
   /**
    * Phase names in play order; the phase stepping methods move through this array by index, and a
    * stored current phase is only found when it equals one of these strings exactly.
    */
   public static final String [] phases;
   public static final Map <String, Color> cellTypes;
   /**
    * Every terrain in declaration order; the colors must stay distinct because
    * getTerrainType(CellOverlay) matches a cell to a terrain by exact color equality.
    */
   public static final List <TerrainType> terrainTypes;
   /**
    * Shared set holding only "open"; it is returned as-is for cells without an overlay, so
    * anything a caller adds to that returned set changes this one for every later call.
    */
   public static final Set <String> openTerrain;
   public static final Map <String, String> chartTerrainType;
   
   /**
    * Builds long name to color pairs for every terrain that has a color, in terrainTypes order;
    * cliffSide has a null color and is left out.
    */
   public static OrderedHash getTerrainColors()
   {
      OrderedHash result = new OrderedHash();
      for (TerrainType terrainType : terrainTypes)
      {
         if (terrainType.getColor() != null)
         {
            result.put(terrainType.getLongName(), terrainType.getColor());
         }
      }
      return result;
   }
   
   /**
    * Runs once when the class loads, so every static table is filled before any board or terrain
    * helper uses it.
    */
   static
   {
      phases = new String [] { "Starting", "Beam Out", "Fire", "Close Assault", "Opportunity", "Movement", "Transporter Artillery", "Recovery" };
      
      cellTypes = new HashMap<String,Color>();
      terrainTypes = new ArrayList <TerrainType> ();
      
      openTerrain = new HashSet <String> ();
      openTerrain.add("open");
      
      terrainTypes.add(new TerrainType("open", "Open", new Color(0, 128, 0)));
      terrainTypes.add(new TerrainType("forest", "Forest", new Color(0, 255, 0)));
      terrainTypes.add(new TerrainType("water", "Lake/River", new Color(0, 0, 128)));
      terrainTypes.add(new TerrainType("rough", "Rough", new Color(0, 192, 0)));
      terrainTypes.add(new TerrainType("lightForest", "Light Forest", new Color(0, 77, 0)));
      terrainTypes.add(new TerrainType("heavyForest", "Heavy Forest", new Color(77, 77, 0)));
      terrainTypes.add(new TerrainType("tallCrop", "Tall Crops", new Color(255, 255, 0)));
      terrainTypes.add(new TerrainType("marsh", "Marsh", new Color(0, 153, 0)));
      terrainTypes.add(new TerrainType("road", "Road", new Color(0, 0, 0)));
      terrainTypes.add(new TerrainType("town", "Town", new Color(153, 77, 0)));
      terrainTypes.add(new TerrainType("sand", "Sand", new Color(255, 153, 0)));
      terrainTypes.add(new TerrainType("lava", "Lava", new Color(255, 0, 0)));
      terrainTypes.add(new TerrainType("cliffSide", "Cliff Side", null));
      
      // maps internal terrain names to the row names used in the terrain chart
      chartTerrainType = new HashMap <String, String> ();
      for (TerrainType terrainType : terrainTypes)
      {
         chartTerrainType.put(terrainType.getName(), terrainType.getLongName());
      }
   }
   
   public StarFleetMarinesGameBoard(GameController source)
   {
      super(source);
   }
   
   public GameBoardAttributes createAttributes()
   {
      // The attributes are keyed by the game plugin's definition id, so the plugin and its
      // definition must be available when this is called.
      return new StarFleetMarinesGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
   }

   public JComponent createActionBar(boolean bBoardForClients)
   {
      // The panel receives the inverse of bBoardForClients and has updatePhase called once before
      // it is handed back.
      StarFleetMarinesPhasePanel panel = new StarFleetMarinesPhasePanel((StarFleetMarinesGamePlugin)getGamePlugin(), this, !bBoardForClients);
      panel.updatePhase();
      return panel;
   }

   public StarFleetMarinesGameBoardAttributes getMarineBoardAttributeObject()
   {
      // The cast relies on the attribute object being the StarFleetMarinesGameBoardAttributes
      // built by createAttributes.
      return (StarFleetMarinesGameBoardAttributes) getBoardAttributeObject();
   }
   
   /**
    * Advances one phase, wrapping past the last phase to the first phase of the next player, and
    * past the last player to the first player of the next turn. With order [A, B], turn 1 and B in
    * "Recovery" (index 7), index 8 wraps to 0, player index 2 wraps to 0, and the board ends at
    * turn 2, player A, phase "Starting".
    */
   public void nextPhase()
   {
      // Turn 0 is the pre-game state; the first call starts turn 1 at the first phase with the
      // first listed player. Without an order yet, the owners of the units on the board, or else
      // the local user, become the order.
      if (getTurnNumber() == 0)
      {
         setTurnNumber(1);
         setCurrentPhase(phases[0]);
         List playerOrder = getPlayerOrder();
         if (playerOrder == null || playerOrder.size() == 0)
         {
            List <String> owners = new ArrayList <String> ();
            for (Object gp : getGamePieces(true))
            {
               String owner = ((GamePiece)gp).getOwner();
               if (owner != null && !owners.contains(owner)) owners.add(owner);
            }
            if (owners.size() == 0) owners.add(GUB.getGUB().getUserName());
            setPlayerOrder(owners);
            playerOrder = owners;
         }
         String currentPlayer = null;
         if (playerOrder != null && playerOrder.size() > 0)
         {
            currentPlayer = (String)playerOrder.get(0);
         }
         if (currentPlayer != null)
         {
            setCurrentPlayer(currentPlayer);
         }
         return;
      }

      // An unrecognized phase gives -1, which the increment turns into 0, so the board moves to
      // "Starting" without changing the player.
      int currentPhaseIndex = findPhaseIndex(getCurrentPhase());
      currentPhaseIndex++;
      if (currentPhaseIndex >= phases.length)
      {
         currentPhaseIndex = 0;
         // A current player missing from the order gives -1, so the increment below selects the
         // first player.
         int currentPlayerIndex = findPlayerOrderIndex(getCurrentPlayer());
         List playerOrder = getPlayerOrder();
         // With no player order the method returns before setting the phase, leaving phase, player
         // and turn unchanged.
         if (playerOrder == null || playerOrder.size() == 0)
         {
            return;
         }

         currentPlayerIndex++;
         if (currentPlayerIndex >= playerOrder.size())
         {
            currentPlayerIndex = 0;
            setTurnNumber(getTurnNumber() + 1);
         }
         setCurrentPlayer((String)playerOrder.get(currentPlayerIndex));
      }

      setCurrentPhase(phases[currentPhaseIndex]);
   }

   /**
    * Steps back one phase, crossing to the last phase of the previous player, and to the previous
    * turn when moving back past the first player. It never goes before turn 1: from the first
    * player's first phase in turn 1 nothing changes, and in pre-game it does nothing.
    */
   public void previousPhase()
   {
      if (getTurnNumber() == 0)
      {
         return;
      }

      int currentPhaseIndex = findPhaseIndex(getCurrentPhase());
      if (currentPhaseIndex < 0)
      {
         return;
      }
      if (currentPhaseIndex == 0)
      {
         currentPhaseIndex = phases.length - 1;
         int currentPlayerIndex = findPlayerOrderIndex(getCurrentPlayer());
         List playerOrder = getPlayerOrder();
         if (playerOrder == null || playerOrder.size() == 0)
         {
            return;
         }

         currentPlayerIndex--;
         if (currentPlayerIndex < 0)
         {
            currentPlayerIndex = playerOrder.size() - 1;
            if (getTurnNumber() == 1)
            {
               return;
            }
            setTurnNumber(getTurnNumber() - 1);
         }
         setCurrentPlayer((String)playerOrder.get(currentPlayerIndex));
      }
      else
      {
         currentPhaseIndex--;
      }
      setCurrentPhase(phases[currentPhaseIndex]);
   }

   /**
    * Linear search by exact string match; null or an unknown name gives -1.
    */
   public int findPhaseIndex(String phase)
   {
      if (phase == null) return -1;
      for (int i = 0; i < phases.length; i++)
      {
         if (phase.equals(phases[i]))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Returns the player's position in the stored order, or -1 for a null player, a null or empty
    * order, or an absent name; the empty-string default for an unset current player also gives -1
    * unless the order contains an empty string.
    */
   public int findPlayerOrderIndex(String player)
   {
      if (player == null) return -1;
      List playerOrder = getPlayerOrder();
      if (playerOrder == null || playerOrder.size() == 0)
      {
         return -1;
      }
      for (int i = 0; i < playerOrder.size(); i++)
      {
         if (player.equals(playerOrder.get(i)))
         {
            return i;
         }
      }
      return -1;
   }
   
   public boolean isPreGame()
   {
      return getTurnNumber() == 0;
   }
   
   public int getTurnNumber()
   {
      return ((StarFleetMarinesGameBoardAttributes)getBoardAttributeObject()).getTurnNumber();
   }
   
   public void setTurnNumber(int value)
   {
      // The event carries the old value, so it is read and the event fired before the new value is
      // stored; swapping the two lines would report the new value as both old and new.
      fireBoardSetAttributeEvent("turn_number", new Integer(getMarineBoardAttributeObject().getTurnNumber()), new Integer(value));
      getMarineBoardAttributeObject().setTurnNumber(value);
   }

   public String getCurrentPlayer()
   {
      return ((StarFleetMarinesGameBoardAttributes)getBoardAttributeObject()).getCurrentPlayer();
   }
   
   public void setCurrentPlayer(String value)
   {
      fireBoardSetAttributeEvent("current_player", getMarineBoardAttributeObject().getCurrentPlayer(), value);
      getMarineBoardAttributeObject().setCurrentPlayer(value);
   }

   public String getCurrentPhase()
   {
      return ((StarFleetMarinesGameBoardAttributes)getBoardAttributeObject()).getCurrentPhase();
   }
   
   public void setCurrentPhase(String value)
   {
      fireBoardSetAttributeEvent("current_phase", getMarineBoardAttributeObject().getCurrentPhase(), value);
      getMarineBoardAttributeObject().setCurrentPhase(value);
   }

   public List <String> getPlayerOrder()
   {
      return ((StarFleetMarinesGameBoardAttributes)getBoardAttributeObject()).getPlayerOrder();
   }
   
   public void setPlayerOrder(List <String> value)
   {
      fireBoardSetAttributeEvent("player_order", getMarineBoardAttributeObject().getPlayerOrder(), value);
      getMarineBoardAttributeObject().setPlayerOrder(value);
   }

   public List <String> getCompletedTurns()
   {
      return ((StarFleetMarinesGameBoardAttributes)getBoardAttributeObject()).getCompletedTurns();
   }
   
   public void setCompletedTurns(List <String> value)
   {
      fireBoardSetAttributeEvent("completed_turns", getMarineBoardAttributeObject().getCompletedTurns(), value);
      getMarineBoardAttributeObject().setCompletedTurns(value);
   }
   
   /**
    * Finds the terrain's row by its long name in column 0, skipping header row 0. "Infantry Only"
    * gives cover only when unitType is exactly "Infantry"; otherwise only "Yes" counts. A terrain
    * not in chartTerrainType, or without a row, gives false.
    */
   public static boolean isCoveringTerrain(String unitType, String terrain)
   {
      Matrix matrix = StarFleetMarinesGamePlugin.getTerrainChart().getMatrix();
      String terrainType = chartTerrainType.get(terrain);

      // column 5 of the terrain chart holds the cover value
      for (int row = 1; row < matrix.getHeight(); ++row)
      {
         if (matrix.get(0, row).equals(terrainType))
         {
            if ("Infantry Only".equals(matrix.get(5, row)))
            {
               return "Infantry".equals(unitType);
            }
            return "Yes".equals(matrix.get(5, row));
         }
      }
      return false;
   }
   
   /**
    * Uses the same row lookup as isCoveringTerrain; unitType has no effect on the result.
    */
   public static boolean isBlockingTerrain(String unitType, String terrain)
   {
      Matrix matrix = StarFleetMarinesGamePlugin.getTerrainChart().getMatrix();
      String terrainType = chartTerrainType.get(terrain);

      // column 6 of the terrain chart holds the blocking value
      for (int row = 1; row < matrix.getHeight(); ++row)
      {
         if (matrix.get(0, row).equals(terrainType))
         {
            return "Yes".equals(matrix.get(6, row));
         }
      }
      return false;
   }
   
   /**
    * Finds the terrain's row by column 0 and the unit's column by row 0 of the chart, then parses
    * that cell with ValueUtil. If either lookup fails the cost is 1.0.
    */
   public static double getMovementCost(String unitType, String terrain)
   {
      Matrix matrix = StarFleetMarinesGamePlugin.getTerrainChart().getMatrix();
      String movementCost = null;
      int row = -1;
      String terrainType = chartTerrainType.get(terrain);
      
      for (int y = 1; y < matrix.getHeight(); ++y)
      {
         if (matrix.get(0, y).equals(terrainType))
         {
            row = y;
            break;
         }
      }
      if (row < 0) return 1.0;

      for (int x = 1; x < matrix.getWidth(); ++x)
      {
         if (matrix.get(x, 0).equals(unitType))
         {
            movementCost = (String)matrix.get(x, row);
            break;
         }
      }
      if (movementCost != null)
      {
         return ValueUtil.getDoubleValue(movementCost);
      }
      return 1.0;
   }
   
   /**
    * Prices entering newLocation by summing the chart cost of each terrain found at that cell. No
    * map or no overlay counts as open and costs exactly 1 without consulting the chart. A color
    * that matches no terrain gives an empty set and a cost of 0.0.
    */
   public static double calculateMovementCost(MapOverlay mapOverlay, String unitType, BoardLocation oldLocation, BoardLocation newLocation)
   {      
      MapOverlay.CellOverlay cellOverlay = null;
      if (mapOverlay != null)
      {
         cellOverlay = mapOverlay.findCellOverlay(newLocation);
      }
      Set terrainTypes = getTerrainType(cellOverlay);
      // Plain open ground short-circuits to 1 whatever the unit type.
      if (terrainTypes.contains("open") && terrainTypes.size() == 1)
      {
         return 1;
      }
      double result = 0.0;
      for (String terrain : (Set<String>)terrainTypes)
      {
         result += StarFleetMarinesGameBoard.getMovementCost(unitType, terrain);
      }
      return result;
   }
   
   /**
    * Maps a cell to terrain names by exact color match; since all colors are distinct the result
    * holds at most one name, and cliffSide, having no color, is never returned.
    */
   public static Set<String> getTerrainType(MapOverlay.CellOverlay cellOverlay)
   {
      Set<String> result = new HashSet <String> ();
      // a cell without an overlay counts as open terrain
      if (cellOverlay == null)
      {
         return openTerrain;
      }
      Color color = cellOverlay.getColor();
      for (TerrainType terrainType : terrainTypes)
      {
         if (terrainType.getColor() != null && terrainType.getColor().equals(color))
         {
            result.add(terrainType.getName());
         }
      }
      return result;
   }
   
   /**
    * Returns the terrain with this internal name, treating null as "open"; an unknown name gives
    * null.
    */
   public static TerrainType getTerrainType(String name)
   {
      if (name == null) name = "open";
      for (TerrainType terrainType : terrainTypes)
      {
         if (terrainType.getName().equals(name)) return terrainType; 
      }
      return null;
   }
   
   /**
    * Pairs an internal terrain name with the long name used as its chart row label and its map
    * color, which may be null.
    */
   public static class TerrainType
   {
      private String name;
      private String longName;
      private Color clr;
      
      public TerrainType(String name, String longName, Color clr)
      {
         this.name = name;
         this.longName = longName;
         this.clr = clr;
      }
      
      public String getName() { return name; }
      public void setName(String name) { this.name = name; } 
      
      public String getLongName() { return longName; }
      public void setLongName(String name) { this.longName = name; } 
      
      public Color getColor() { return clr; }
      public void setColor(Color clr) { this.clr = clr; } 
   }
}
