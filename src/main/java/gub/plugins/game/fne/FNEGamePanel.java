/*
 * Extends the generic game panel for FNE games: it registers itself as piece, board and terrain
 * listener on an FNEGameBoardController, turns those events into chat lines, and forwards moves,
 * status and system changes plus typed text to the FNE server while the plugin reports a
 * connection. It also owns one tab window per battle, stored in battlePanels under a key built
 * from the formatted location plus an optional "/system" suffix. Creation and removal find a tab
 * by that key, and every later board, ship and state operation finds it by key or by scanning all
 * tabs. initGameBoardController must run before any events can arrive. createBattleView must run
 * for a hex before boards or ships are added to it, or those methods throw. An inner runnable
 * counts the room's users to decide whether this client creates or joins the room.
 */
package gub.plugins.game.fne;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fne.dlg.AllSelectedInfoPanels;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;
import gub.tp.TerrainPiece;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.util.HexMapUtil;

/**
 * A top level panel component for FNE Games.
 */

public class FNEGamePanel extends GamePanel implements PieceListener, BoardListener, TerrainListener{
   /**
    * Battle panel tabs, keyed by their window tab key.
    */
  Hashtable battlePanels = new Hashtable();

   /**
    * Since, only one econForm will be used in the whole game, we can
    * just keep the reference right here.
    */
  EconomicsFormPanel econForm;

   /**
    * Panel holding the selected information.
    */
   protected JPanel infoPanel;

   /**
    * This is the Econ Form tab window
    */
   protected TabWindow econFormContainer;

   /**
    * This is the info Panel tab window
    */
   protected TabWindow infoPanelContainer;

   public FNEGamePanel(ChatFrame theFrame, GamePanel.Configuration theConfiguration) {
      super(theFrame, theConfiguration);
   }

   public void initGameBoardController(GamePlugin thePlugin) {
      // The controller is built with a null first argument and the application's shared
      // properties. This panel is then attached as listener, so it receives every piece, board and
      // terrain event the controller fires.
      controller = new FNEGameBoardController(null, GUB.getGUB().getProperties(), thePlugin);
      controller.addPieceListener(this);
      controller.addBoardListener(this);
      controller.addTerrainListener(this);
   }

   @Override
   protected void initFloatingWindows() {
      // The superclass runs first, then the info panel is rebuilt and every existing battle tab is
      // converted to match the board's battle-floating setting, so tabs created earlier end up
      // docked or floating consistently.
      super.initFloatingWindows();
      createInfoPanel();
      FNEGameBoard theBoard = (FNEGameBoard) getGameBoard();
      // The null check matters if this method runs from the GamePanel constructor, because field
      // initializers such as the one for battlePanels only run after the superclass constructor
      // returns.
      if (battlePanels != null) {
         Enumeration e = battlePanels.keys();
         while (e.hasMoreElements()) {
            BattlePanelWindowTab tab = (BattlePanelWindowTab)
                    battlePanels.get(e.nextElement());
            // convertTabWindow returns the container to keep, so the tab's stored reference must
            // be replaced each time or it would point at the old window.
            tab.setContainer(convertTabWindow(tab.getContainer(), theBoard.isBattleBoardFloating()));
         }
      }
   }

   /**
    * Refreshes the main title through the superclass and then the window title of each battle tab.
    */
   public void updateTitle() {
      super.updateTitle();
      if (battlePanels == null)
         return;
      Enumeration e = battlePanels.keys();
      while (e.hasMoreElements()) {
         BattlePanelWindowTab tab = (BattlePanelWindowTab)
                 battlePanels.get(e.nextElement());
         updateTitle(tab.getContainer());
      }
   }

   /**
    * Applies a changed battle-board floating setting by swapping each tab's container for the one
    * convertTabWindow returns.
    */
   public void convertBattleBoardsToFloating(boolean isFloating) {
      if (battlePanels == null)
         return;
      Enumeration e = battlePanels.keys();
      while (e.hasMoreElements()) {
         BattlePanelWindowTab tab = (BattlePanelWindowTab)
                 battlePanels.get(e.nextElement());
         tab.setContainer(convertTabWindow(tab.getContainer(), isFloating));
      }
   }

   public void convertInfoPanelToFloating(boolean isFloating) {
      // The field must take the returned window, since the next conversion starts from whatever
      // container it holds.
      infoPanelContainer = convertTabWindow(infoPanelContainer, isFloating);
   }

   /**
    * Dispatches on the name of the changed attribute and ignores any attribute other than these
    * five. Only boardLocation, status and system changes reach the FNE server; fighter and PDU
    * changes only produce chat lines.
    */
   public void pieceEvent(PieceEvent e) {
      System.out.println("STBTMP - pieceEvent - I have received a PieceEvent.");
      System.out.println("STBTMP - pieceEvent - Type is /" + e.getType() + "/");
      System.out.println("STBTMP - pieveEvent - Attribute is /" + e.getAttribute() + "/");
      if ("boardLocation".equals(e.getAttribute())) {
         processBoardLocationPieceEvent(e);
      } else if ("status".equals(e.getAttribute())) {
         processStatusPieceEvent(e);
      } else if ("system".equals(e.getAttribute())) {
         processSystemPieceEvent(e);
      } else if ("fighters".equals(e.getAttribute())) {
         processFighterPieceEvent(e);
      } else if ("num_of_pdus".equals(e.getAttribute())) {
         processNumberOfPDUPieceEvent(e);
      }
   }

   public void terrainEvent(TerrainEvent e) {
      System.out.println("STBTMP:FNEGamePanel.terrainEvent:" + e.getId() + ":" + e.getType());
      // The piece is looked up by event id. A missing piece or missing attributes are reported on
      // both standard output and standard error, and the event is dropped.
      TerrainPiece p = getGameController().getTerrainPiece(e.getId());
      if (p == null) {
         String msg = "On a terrain event, somehow the piece is null. " +
                 e.getType() + ":" + e.getSentBy() + ":" + e.getId();
         System.out.println(msg);
         System.err.println(msg);
         return;
      }
      if (p.getAttributes() == null) {
         String msg = "On a terrain event, somehow the attributes are null. " +
                 e.getType() + ":" + e.getSentBy() + ":" + e.getId();
         System.out.println(msg);
         System.err.println(msg);
         return;
      }
      // Only ADD and UPDATE events produce a chat line; other types pass the checks above and are
      // then ignored.
      if (e.getType().equals(TerrainEvent.ADD)) {
         message(1, e.getSentBy() + " has added " + p.getAttributes().getChatLineID() +
                 " at " + p.getAttributes().getChatLineLocation() + ".", "Game Piece Style");
      }
      if (e.getType().equals(TerrainEvent.UPDATE)) {
         System.out.println("STBTMP:terrainEventChange:" + p.getAttributes().getChatLineID());
         message(1, e.getSentBy() + " has changed " + p.getAttributes().getChatLineID() +
                 " at " + p.getAttributes().getChatLineLocation() + ".", "Game Piece Style");
      }
   }

   private void processNumberOfPDUPieceEvent(PieceEvent e) {
      // Old and new values are cast to Integer here, while fighter counts are cast to Double, so
      // the event values must carry those types or the cast throws ClassCastException.
      UnitGamePiece ugp = (UnitGamePiece) getGameController().getGamePiece(e.getId());
      message(1, e.getSentBy() + " has changed the number of PDUs on " +
              ugp.getChatLineID() + " from " + (Integer) e.getOldValue() +
              " to " + (Integer) e.getNewValue(), "Game Piece Style");
   }

   private void processFighterPieceEvent(PieceEvent e) {
      UnitGamePiece ugp = (UnitGamePiece) getGameController().getGamePiece(e.getId());
      message(1, e.getSentBy() + " has changed the number of fighters on " +
              ugp.getChatLineID() + " from " + (Double) e.getOldValue() +
              " to " + (Double) e.getNewValue(), "Game Piece Style");
   }

   private void processSystemPieceEvent(PieceEvent e) {
      // A system change writes no chat line; it only goes to the FNE server, and only while
      // connected.
      if (((FNEGamePlugin) getGamePlugin()).isConnectedToFNEServer()) {
         UnitGamePiece pce = (UnitGamePiece) getGameController().getGamePiece(e.getId());
         ((FNEGamePlugin) getGamePlugin()).sendSystemChangeToFNEServer(pce,
                 (String) e.getOldValue(), (String) e.getNewValue());
      }
   }

   private void processStatusPieceEvent(PieceEvent e) {
      // The server is notified before the chat line is written, and the chat line is written
      // whether or not a connection exists.
      UnitGamePiece pce = (UnitGamePiece) getGameController().getGamePiece(e.getId());
      if (((FNEGamePlugin) getGamePlugin()).isConnectedToFNEServer()) {
         ((FNEGamePlugin) getGamePlugin()).sendStatusChangeToFNEServer(pce,
                 (String) e.getOldValue(), (String) e.getNewValue());
      }
      message(1, e.getSentBy() + " has changed the status of " +
              pce.getChatLineID() + " from " +
              (String) e.getOldValue() + " to " +
              (String) e.getNewValue(), "Game Piece Style");
   }

   private void processBoardLocationPieceEvent(PieceEvent e) {
      UnitGamePiece pce = (UnitGamePiece) getGameController().getGamePiece(e.getId());

      // The move is sent to the server even for stacked pieces, which get no chat line below.
      if (((FNEGamePlugin) getGamePlugin()).isConnectedToFNEServer()) {
         ((FNEGamePlugin) getGamePlugin()).sendMoveToFNEServer(pce, (BoardLocation) e.getOldValue(),
                 (BoardLocation) e.getNewValue());
      }

      // Only pieces whose stack piece is null or empty are announced. An undo is reported first.
      // Otherwise HexMapUtil.range between the old and new location, using the map's odd-top
      // setting, chooses the wording: a range of 2 gives the strategic message, and a range of 0
      // or 1 gives the ordinary one.
      if (pce.getStackPiece() == null || pce.getStackPiece().equals("")) {
         if (e.isUndo()) {
            message(1, e.getSentBy() + " has taken back move of " +
                    pce.getChatLineID() + " to " +
                    pce.getAttributeObject().getFormattedAttribute("boardLocation"),
                    "Game Piece Style");
         } else if (HexMapUtil.range((BoardLocation) e.getOldValue(), (BoardLocation) e.getNewValue(),
                 getGameBoard().getMap().getOddTop()) > 1) {
            message(1, e.getSentBy() + " has moved " +
                    pce.getChatLineID() + " strategically to " +
                    pce.getAttributeObject().getFormattedAttribute("boardLocation"),
                    "Game Piece Style");
         } else {
            message(1, e.getSentBy() + " has moved " +
                    pce.getChatLineID() + " to " +
                    pce.getAttributeObject().getFormattedAttribute("boardLocation"),
                    "Game Piece Style");
         }
      }
   }

   public void setChannelName(String s) {
     super.setChannelName(s);
     setupRoom(s);
   }

   /**
    * Builds the battlePanels key from the formatted board location, adding "/" and the system name
    * when the hex has a non-empty system, so battles in different systems at one location get
    * separate tabs. BattlePanelWindowTab.getBattlePanelPrefix uses the same format, so a tab's key
    * equals its title.
    */
   public String getWindowTabKey(BattleHex hex) {
      String key = getGameBoard().formatBoardLocation(hex.getLoc());
      if (hex.getSystem() != null && hex.getSystem().length() > 0)
         key = key + "/" + hex.getSystem();
      return key;
   }

   public void boardEvent(BoardEvent e) {
      System.out.println("STB - Received board event of type " + e.getType());
      // Only piece-added board events are handled, and only for attributes marked as shown; unit
      // types other than 1 and 3 produce no chat line.
      if ("MsgBoardPcAdded".equals(e.getType())) {
         UnitGamePieceAttributes addedPiece = (UnitGamePieceAttributes)e.getObject();
         if (addedPiece != null && addedPiece.isShown()) {
            // unit type 1: fleet
            if (addedPiece.getUnitType() == 1) {
               StringBuffer buf = new StringBuffer("Fleet ");
               buf.append(addedPiece.getLabel());
               buf.append(" has been added at ");
               buf.append(addedPiece.getFormattedAttribute("boardLocation"));
               message(1, buf.toString(), "Game Piece Style");
            }
            // unit type 3: ship
            if (addedPiece.getUnitType() == 3) {
               StringBuffer buf = new StringBuffer(addedPiece.getRace());
               buf.append(" ");
               buf.append(addedPiece.getDesignator());
               buf.append(" has been added ");
               String fleet = addedPiece.getFleetName();
               if (!"".equals(fleet)) {
                  buf.append("to fleet ");
                  buf.append(fleet);
                  buf.append(" ");
               }
               buf.append("at ");
               buf.append(addedPiece.getFormattedAttribute("boardLocation"));
               message(1, buf.toString(), "Game Piece Style");
            }
         }
      }
   }

   public void processText(String inpCmd) {
     // Text is processed locally first and then relayed unchanged to the FNE server when
     // connected.
     super.processText(inpCmd);
     if (((FNEGamePlugin) getGamePlugin()).isConnectedToFNEServer()) {
        ((FNEGamePlugin) getGamePlugin()).sendMessageToFNEServer(inpCmd);
     }
   }

   /**
    * Creates the Economics Form once and puts it in a tab window.
    */
   public void createEconomicsForm() {
      // The container doubles as the created flag, so repeated calls keep the first form, and
      // econForm is assigned only on the first call.
      if (econFormContainer != null)
         return;

      econForm = new EconomicsFormPanel((FNEGamePlugin) getGamePlugin());

      econFormContainer = createTabWindow("Economics Form", econForm, false);
   }

   public void createInfoPanel() {
      // Each call builds a new panel and tab window and replaces both fields. The
      // AllSelectedInfoPanels it holds starts from a new empty list.
      infoPanel = new JPanel();
      infoPanelContainer = createTabWindow("Selected Information", infoPanel, false);
      ArrayList all = new ArrayList();
      AllSelectedInfoPanels main = new AllSelectedInfoPanels(all, getGameController());
      infoPanel.add(main);
   }

   public void createBattleView(BattleHex hex, boolean setAsSelected) {
      String key = getWindowTabKey(hex);
      // For an existing key the tab is left as it is, and setAsSelected is not applied to it.
      if (battlePanels.containsKey(key)) {
         // Do nothing, because it all ready is there.
      } else {
         FNEGameBoard gameBoard = (FNEGameBoard) getGameBoard();
         BattlePanelWindowTab tab = new BattlePanelWindowTab(getGameController(), hex);
         // The tab window is always created docked first. Selection uses the parent of the docked
         // component in the main tabs, and only after that is the window floated if the board
         // setting asks for it.
         tab.setContainer(createTabWindow(tab.getBattlePanelTitle(), tab.getBattlePanel(), false));
         if (setAsSelected) {
            this.getTabsMain().setSelectedComponent(tab.getContainer().getComponent().getParent());
         }
         if (gameBoard.isBattleBoardFloating()) {
            tab.setContainer(convertTabWindow(tab.getContainer(), true));
         }
         // The tab is registered last, once its container is final.
         battlePanels.put(key, tab);
      }
   }

   public void removeBattleView(BattleHex hex) {
      String key = getWindowTabKey(hex);
      // Unknown keys are ignored here, whereas the board and ship methods below throw
      // RuntimeException for them.
      if (battlePanels.containsKey(key)) {
         FNEGameBoard gameBoard = (FNEGameBoard) getGameBoard();
         ((BattlePanelWindowTab) battlePanels.get(key)).getContainer().remove();
         battlePanels.remove(key);
      }
   }

   public void removeBattleBoard(BattleHex battleHex, String boardID) {
      String key = getWindowTabKey(battleHex);
      // Requires that createBattleView has already run for this hex; otherwise a RuntimeException
      // is thrown.
      if (!battlePanels.containsKey(key))
         throw new RuntimeException("Somehow a board was attempted to be removed from a non-existent hex.");

      BattlePanelWindowTab tab = (BattlePanelWindowTab)battlePanels.get(key);
      BattlePanel panel = tab.getBattlePanel();
      panel.removeBattleBoard(boardID);
   }

   public void addBattleBoard(BattleHex battleHex, String boardLabel, boolean isDefaultBoard) {
      String key = getWindowTabKey(battleHex);
      if (!battlePanels.containsKey(key))
         throw new RuntimeException("Somehow a board was attempted to be added to a non-existent hex.");

      BattleBoardPanel newPanel;
      // The new board panel starts with an empty piece vector, and its third argument is the
      // negation of isDefaultBoard.
      newPanel = new BattleBoardPanel(new Vector(), getGameController(), !isDefaultBoard, battleHex, boardLabel);

      BattlePanelWindowTab tab = (BattlePanelWindowTab)battlePanels.get(key);
      BattlePanel panel = tab.getBattlePanel();
      panel.addBattleBoard(boardLabel, newPanel, isDefaultBoard);
   }

   public void addShipsToBattle(BattleHex battleHex, String boardID, UnitGamePiece pces[]) {
      String key = getWindowTabKey(battleHex);
      if (!battlePanels.containsKey(key))
         throw new RuntimeException("Somehow ships were attempted to be added to a non-existent battle hex.");
      BattlePanelWindowTab tab = (BattlePanelWindowTab)battlePanels.get(key);
      BattlePanel battlePanel = tab.getBattlePanel();
      battlePanel.addShipsToBoard(boardID, pces);
   }

   public void removeShipsFromBattle(BattleHex battleHex, String boardLabel, UnitGamePiece ugp[]) {
      String key = getWindowTabKey(battleHex);
      if (!battlePanels.containsKey(key))
         throw new RuntimeException("Somehow ships were attempted to be removed from a non-existent battle hex.");
      BattlePanelWindowTab tab = (BattlePanelWindowTab)battlePanels.get(key);

      // The chat line counts the array length, so an empty array reports 0 ships, and it is
      // written before the ships are removed from the board.
      message(1, ugp.length + " ships have been removed from the battle board at " +
              getGameBoard().formatBoardLocation(battleHex.getLoc()), "Game Piece Style");
      tab.getBattlePanel().removeShipsFromBoard(boardLabel, ugp);
   }

   public void assignBattleOrders(BattleHex battleHex, String boardID) {
      // Unlike the keyed methods, this method and the three below scan every tab and act on each
      // one whose location and system both equal the given ones. A hex with no matching tab does
      // nothing. A null system matches an empty one, as in BattleHex.getKey.
      Enumeration enumeration = battlePanels.elements();
      while (enumeration.hasMoreElements()) {
         BattlePanelWindowTab tab = (BattlePanelWindowTab)enumeration.nextElement();
         if (tab == null)
            continue;
         if (!tab.getLoc().equals(battleHex.getLoc())) {
            continue;
         } else if (!sameSystem(tab.getSystem(), battleHex.getSystem())) {
            continue;
         }
         BattlePanel battlePanel = tab.getBattlePanel();
         battlePanel.assignBattleOrders(boardID);
      }
   }

   /**
    * Uses the same matching as assignBattleOrders; each matching panel refreshes its state
    * information.
    */
   public void changeVBIR(BattleHex battleHex) {
      Enumeration enumeration = battlePanels.elements();
      while (enumeration.hasMoreElements()) {
         BattlePanelWindowTab tab = (BattlePanelWindowTab)enumeration.nextElement();
         if (tab == null)
            continue;
         if (!tab.getLoc().equals(battleHex.getLoc()))
               continue;
         else if (!sameSystem(tab.getSystem(), battleHex.getSystem()))
             continue;
         BattlePanel battlePanel = tab.getBattlePanel();
         battlePanel.refreshStateInformation();
      }
   }

   /**
    * Matches on a location and system name passed in directly; GMname and boardLabel play no part
    * in the match.
    */
   public void markBattleStateRequest(BoardLocation boardLocation, String systemName, String GMname, String boardLabel) {
      Enumeration enumeration = battlePanels.elements();
      while (enumeration.hasMoreElements()) {
         BattlePanelWindowTab tab = (BattlePanelWindowTab)enumeration.nextElement();
         if (tab == null)
            continue;
         if (!tab.getLoc().equals(boardLocation)) {
            continue;
         } else if (!sameSystem(tab.getSystem(), systemName)) {
            continue;
         }
         BattlePanel battlePanel = tab.getBattlePanel();
         battlePanel.markBattleStateRequest();
      }
   }

   /**
    * Uses the same matching as assignBattleOrders and calls changeBattleState on each matching
    * panel.
    */
   public void changeBattleState(BattleHex battleHex) {
      Enumeration enumeration = battlePanels.elements();
      while (enumeration.hasMoreElements()) {
         BattlePanelWindowTab tab = (BattlePanelWindowTab)enumeration.nextElement();
         if (tab == null)
            continue;
         if (!tab.getLoc().equals(battleHex.getLoc())) {
            continue;
         } else if (!sameSystem(tab.getSystem(), battleHex.getSystem())) {
            continue;
         }
         BattlePanel battlePanel = tab.getBattlePanel();
         battlePanel.changeBattleState();
      }
   }

   private static boolean sameSystem(String a, String b) {
      return (a == null ? "" : a).equals(b == null ? "" : b);
   }

   protected void setupRoom(String name) {
      FNEGameBoard gameBoard = (FNEGameBoard) getGameBoard();
   }

   class SetupGameRunnable extends ChatPanel.UserListRunnable {
      /**
       * Counts the users in the room. The count is the list size, or the array length plus one
       * when the current user is not among the canonicalized names, whichever is larger. Two other
       * users give 3, and an empty list gives 1, so this client creates the room; any larger count
       * means it joins.
       */
      public void run(List userList) {
         int num = userList.size();
         String users[] = (String[]) userList.toArray(new String[0]);
         if (users != null) {
            int total = users.length;
            GUB gub = GUB.getGUB();
            boolean isCurrentUserInList = false;
            for (int i = 0; i < users.length; i++) {
               if (gub.canonicalizeUserName(users[i]).equals(gub.getUserName())) {
                  isCurrentUserInList = true;
                  break;
               }
            }
            if (!isCurrentUserInList)
               total++;
            num = Math.max(num, total);
         }

         // A count of zero leads to Observer mode only when not working offline.
         if (num == 0 && !GUB.getGUB().isWorkOffline()) {
            getGameBoard().setCurrentMode("Observer");
            return;  /* No point in trying to move on, because I am out of here! */
         }

         if (num == 1) {
           firstUserCreatesRoom();
         } else {
           nextUserJoinsRoom();
         }
      }

      void firstUserCreatesRoom() {

      }

      void nextUserJoinsRoom() {

      }
   }

   /**
    * Pairs a battle hex with its BattlePanel and the tab window that shows it. The container stays
    * null until createBattleView sets it, and it is replaced whenever the window is floated or
    * docked.
    */
   class BattlePanelWindowTab {
      BattlePanel panel = null;
      TabWindow container = null;
      GameController gc = null;
      private BattleHex hex = null;
      public BattleHex getHex() { return hex; }
      public BoardLocation getLoc() { return hex.getLoc(); }
      public String getSystem() { return hex.getSystem(); }

      /**
       * Uses the same format as getWindowTabKey, but reads the board from the controller rather
       * than from the panel.
       */
      public String getBattlePanelPrefix() {
         String prefix = gc.getGameBoard().formatBoardLocation(hex.getLoc());
         if (hex.getSystem() != null && hex.getSystem().length() > 0)
            prefix = prefix + "/" + hex.getSystem();
         return prefix;
      }

      public String getBattlePanelTitle() {
         return getBattlePanelPrefix();
      }

      public BattlePanelWindowTab(GameController control, BattleHex hex) {
         gc = control;
         this.hex = hex;
         panel = new BattlePanel(hex, control);
      }

      public TabWindow getContainer() { return container; }
      public void setContainer(TabWindow theContainer) { container = theContainer; }
      public BattlePanel getBattlePanel() { return panel; }
   }

}
