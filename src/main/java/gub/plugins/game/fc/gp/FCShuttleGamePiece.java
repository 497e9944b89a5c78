/*
 * Models a shuttle or fighter counter whose state lives in a FCShuttleGamePieceAttributes object
 * that every accessor reads through a cast of attribs. The piece is tied to its launching ship by
 * launch unit id and a 1-based shuttle bay: setID claims that bay's box on the ship, and land
 * frees a box on the chosen ship and moves the piece off. A popup menu and its SetState listener
 * enable owner-only actions. Land and damage edits reach land and changeDamageTaken through the
 * menu's actionPerformed, while speed changes go straight to the ChangeSpeed listener.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCGameBoard;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ShuttleBoxAssignment;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

/**
 * Every getter and setter below casts attribs to FCShuttleGamePieceAttributes, which holds only
 * because createAttributes builds that type.
 */
public class FCShuttleGamePiece extends FCMovingGamePiece {
   /**
    * These strings double as Swing action commands, so the menu items, SetState lookups and
    * actionPerformed must all use the same constants.
    */
   static final String BLOSSOM_SP = "BLOSSOM_SP";
   static final String LAND = "LAND_SHUTTLE";
   static final String CHANGE_DAMAGE_TAKEN = "CHANGE_DAMAGE_TAKEN";

   public FCShuttleGamePiece(String id, String name) {
      super(id, name);
   }

   public FCShuttleGamePiece(GamePieceAttributes att) {
      super(att);
   }

   public FCShuttleGamePiece() {
   }

   /**
    * Supplies the attributes subclass that all casts in this class rely on; returning any other
    * type would make every accessor throw ClassCastException.
    */
   protected GamePieceAttributes createAttributes() {
      return new FCShuttleGamePieceAttributes(this);
   }

   /**
    * After the id is stored, the launching ship's box list may be updated to name this piece. That
    * happens only when the launch unit is a ship known to the controller, a mission is set and the
    * bay is positive.
    */
   public void setID(String id) {
      super.setID(id);

      FCShuttleGamePieceAttributes att = (FCShuttleGamePieceAttributes) attribs;
      if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null 
            && getGameController().getGamePiece(getLaunchUnitId()) instanceof FCShipGamePiece) {
         FCShipGamePiece shipGP = (FCShipGamePiece) getGameController().getGamePiece(getLaunchUnitId());
         Vector unitBoxes = shipGP.getShuttleBoxAssignments();

         String mission = getMission();
         if (unitBoxes != null && mission != null && getShuttleBay() > 0) {
            // The bay is 1-based, so bay 3 reads element 2; a bay larger than the list size makes
            // elementAt throw.
            ShuttleBoxAssignment unitAss = ((ShuttleBoxAssignment) unitBoxes.elementAt(getShuttleBay()
                  - 1));
            // Only an unclaimed box is taken, so a box already naming another unit is left alone;
            // clearing kind and mission marks it as held by this launched unit rather than stowed.
            if (unitAss.getUnitId() == null) {
               unitAss.setUnitId(id);
               unitAss.setKind("");
               unitAss.setMission("");
               // Listeners on the ship are told only when a box actually changed.
               shipGP.fireShuttleBoxAssignmentChange();
            }
         }
      }
   }

   /**
    * Always throws, so no caller can add moves to this piece through this method.
    */
   public void addMoves(int num, int sp) {
      throw new IllegalArgumentException("Seeking Weapons can not accelerate.");
   }

   public String getShuttleType() {
      return ((FCShuttleGamePieceAttributes) attribs).getShuttleType();
   }

   public void setShuttleType(String shuttleType) {
      ((FCShuttleGamePieceAttributes) attribs).setShuttleType(shuttleType);
   }

   public String getMission() {
      return ((FCShuttleGamePieceAttributes) attribs).getMission();
   }

   public void setMission(String mission) {
      ((FCShuttleGamePieceAttributes) attribs).setMission(mission);
   }

   public String getImpulseLaunched() {
      return ((FCShuttleGamePieceAttributes) attribs).getImpulseLaunched();
   }

   public void setImpulseLaunched(String impulseLaunched) {
      ((FCShuttleGamePieceAttributes) attribs).setImpulseLaunched(impulseLaunched);
   }

   public String getSpecialOrders() {
      return ((FCShuttleGamePieceAttributes) attribs).getSpecialOrders();
   }

   public void setSpecialOrders(String specialOrders) {
      ((FCShuttleGamePieceAttributes) attribs).setSpecialOrders(specialOrders);
   }

   public String getTarget() {
      return ((FCShuttleGamePieceAttributes) attribs).getTarget();
   }

   public void setTarget(String t) {
      ((FCShuttleGamePieceAttributes) attribs).setTarget(t);
   }

   public String getLaunchUnitId() {
      return ((FCShuttleGamePieceAttributes) attribs).getLaunchUnitId();
   }

   public void setLaunchUnitId(String uid) {
      ((FCShuttleGamePieceAttributes) attribs).setLaunchUnitId(uid);
   }

   public int getDamageTaken() {
      return ((FCShuttleGamePieceAttributes) attribs).getDamageTaken();
   }

   public void setDamageTaken(int dmg) {
      ((FCShuttleGamePieceAttributes) attribs).setDamageTaken(dmg);
   }

   public int getMaxSpeed() {
      return ((FCShuttleGamePieceAttributes) attribs).getMaxSpeed();
   }

   public int getWarheadStrength() {
      return ((FCShuttleGamePieceAttributes) attribs).getWarheadStrength();
   }

   public void setWarheadStrength(int s) {
      ((FCShuttleGamePieceAttributes) attribs).setWarheadStrength(s);
   }

   public void setShuttleBay(int bay) {
      ((FCShuttleGamePieceAttributes) attribs).setShuttleBay(bay);
   }

   public int getShuttleBay() {
      return ((FCShuttleGamePieceAttributes) attribs).getShuttleBay();
   }

   public void setFighterDefFilename(String ffn) {
      ((FCShuttleGamePieceAttributes) attribs).setFighterDefFilename(ffn);
   }

   public void setFighterDefFilename(String ffn, String url, boolean loadBoxes) {
      ((FCShuttleGamePieceAttributes) attribs).setFighterDefFilename(ffn, url, loadBoxes);
   }

   public String getFighterDefFilename() {
      return ((FCShuttleGamePieceAttributes) attribs).getFighterDefFilename();
   }

   public void setSquadronName(String sn) {
      ((FCShuttleGamePieceAttributes) attribs).setSquadronName(sn);
   }

   public String getSquadronName() {
      return ((FCShuttleGamePieceAttributes) attribs).getSquadronName();
   }

   public FighterSSD getFighterSSD() {
      return ((FCShuttleGamePieceAttributes) attribs).getFighterSSD();
   }

   public boolean getLaunchedDrones() {
      return ((FCShuttleGamePieceAttributes) attribs).getLaunchedDrones();
   }

   public void setLaunchedDrones(boolean b) {
      ((FCShuttleGamePieceAttributes) attribs).setLaunchedDrones(b);
   }

   protected GamePiecePromptDlg getPromptDlg(Frame owner, GameController gameController) {
      return new FCShuttlePromptDlg(owner, "Shuttle/Fighter Settings", gameController, this);
   }

   protected GamePiecePopupMenu createPopupMenu() {
      return new FCShuttleGamePieceMenu(attribs);
   }

   /**
    * A tractor-attached piece never goes straight on a turn; otherwise the parent decides.
    */
   protected boolean goStraightOnTurn(int sp) {
      if (isTractorAttached())
         return false;
      else
         return super.goStraightOnTurn(sp);
   }

   /**
    * When the launching ship is known, related counters are created by that ship so they follow
    * its rules; otherwise the parent's behaviour applies.
    */
   public GamePiece createRelatedCounter(String id) {
      if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null 
            && getGameController().getGamePiece(getLaunchUnitId()) instanceof FCShipGamePiece) {
         FCShipGamePiece shipGP = (FCShipGamePiece) getGameController().getGamePiece(getLaunchUnitId());
         return shipGP.createRelatedCounter(id);
      }
      return super.createRelatedCounter(id);
   }

   /**
    * Finds boxes of the given kind on the fighter sheet and returns the expendable type of the
    * first whose weapon number equals weaponNum. For example, "2" matches a box with weapon number
    * 2. A non-numeric weaponNum throws NumberFormatException here, since it is not caught.
    */
   public String getExpendableType(int kind, String weaponNum) {
      if (getFighterSSD() == null || weaponNum == null)
         return null;

      FighterSSD.Box[] boxList = getFighterSSD().findBoxByType((short) kind, true);
      if (boxList == null || boxList.length == 0)
         return null;

      int num = Integer.valueOf(weaponNum).intValue();
      int i;
      for (i = 0; i < boxList.length; i++) {
         if (num == boxList[i].getWeaponNum()) {
            // The definition is looked up by the matched box's own kind, not by the kind argument.
            SSD.BoxDefinition def = SSD.getBoxDefinition(boxList[i].getKind());
            if (def == null)
               return null;

            return def.getExpendableType();
         }
      }

      return null;
   }

   /**
    * Owner-only. The player picks a ship whose unit_type is Ship, a box on it is marked as holding
    * this shuttle type, and the piece is then moved away.
    */
   public boolean land() {
      if (! isLocalOwner()) {
         JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can land the shuttle.");
         return false;
      }

      Vector counters = getGameController().findGamePieceExistsByAttribute("unit_type", "Ship", 2);
      Vector info = GamePieceListInfo.createGamePieceListInfo(counters);
      GamePieceListInfo[] ginfo = new GamePieceListInfo[info.size()];
      info.copyInto(ginfo);
      if (ginfo.length == 0)
         return false;
      GamePieceListInfo choice = (GamePieceListInfo) JOptionPane.showInputDialog(notifyParentComponent(),
            "Select Ship", "Land On...", JOptionPane.QUESTION_MESSAGE, null, ginfo, ginfo[0]);
      if (choice == null)
         return false;

      // The chosen entry is assumed to be a ship piece; any other piece type makes this cast
      // throw.
      FCShipGamePiece shipGP = (FCShipGamePiece) choice.getGamePiece();
      Vector unitBoxes = shipGP.getShuttleBoxAssignments();

      // A ship without a box list changes nothing, yet the method still returns true without
      // moving the piece.
      if (unitBoxes != null) {
         int boxNum = 0;
         int emptyBoxNum = -1;
         ShuttleBoxAssignment unitAss = null;
         
         // Landing on the launching ship: try the bay the shuttle was launched from first
         if (shipGP.getID().equals(getLaunchUnitId()) && getShuttleBay() > 0) {
            unitAss = ((ShuttleBoxAssignment) unitBoxes.elementAt(getShuttleBay() - 1));
            if (! getID().equals(unitAss.getUnitId()))
               unitAss = null;
            else
               boxNum = getShuttleBay() - 1;
         }
         
         // Otherwise all boxes are scanned, stopping at one that names this id. emptyBoxNum keeps
         // the last box whose unit id is unset and whose kind is empty. For example, with boxes
         // [claimed by X, kind "", kind Admin] and no match, the scan ends at 3 and box 1 is used.
         if (unitAss == null) {
            for (boxNum = 0; boxNum < unitBoxes.size(); boxNum++) {
               unitAss = (ShuttleBoxAssignment) unitBoxes.elementAt(boxNum);
               if (unitAss.getUnitId() == null && "".equals(unitAss.getKind()))
                  emptyBoxNum = boxNum;
               if (getID().equals(unitAss.getUnitId()))
                  break;
            }
         }
   
         // boxNum is below the size only when the preferred bay or a box naming this id was found;
         // reset and the new kind turn that box back into a stowed shuttle of this type.
         if (boxNum < unitBoxes.size()) {
            unitAss.reset();
            unitAss.setKind(getShuttleType());
            shipGP.fireShuttleBoxAssignmentChange();
         } else if (emptyBoxNum >= 0) {
            unitAss = (ShuttleBoxAssignment) unitBoxes.elementAt(emptyBoxNum);
            unitAss.reset();
            unitAss.setKind(getShuttleType());
            shipGP.fireShuttleBoxAssignmentChange();
         } else {
            JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry no room to land the shuttle.");
            return false;
         }
         
         // Reached only after some box was updated, so a failed landing leaves the piece where it
         // is.
         getGameController().movePieceTo(this, 1);
      }
      
      return true;
   }

   /**
    * Owner-only edit of the running damage total, prefilled with the current value. Cancel or a
    * non-integer entry leaves damage unchanged, and any integer, negative included, is accepted.
    */
   public void changeDamageTaken() {
      if (! isLocalOwner()) {
         JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
         return;
      }

      String newSp = (String) JOptionPane.showInputDialog(notifyParentComponent(),
            "Enter the total damage taken: ", "Damage Taken", JOptionPane.PLAIN_MESSAGE, null,
            null, "" + getDamageTaken());
      if (newSp == null)
         return;
      
      int dmg = 0;
      try {
         dmg = Integer.valueOf(newSp).intValue();
      } catch (Throwable e) {
         return;
      }
      
      setDamageTaken(dmg);
   }

   /**
    * Drawing is skipped for a null graphics context or when the board hides shuttles; the cast
    * assumes the board is an FCGameBoard.
    */
   public void renderComponent(Graphics g, int pWidth, int pHeight) {
      if (g == null)
         return;

      GameBoard gb = getGameBoard();
      if (gb != null && ((FCGameBoard) gb).isHideShuttles())
         return;

      super.renderComponent(g, pWidth, pHeight);
   }

   /**
    * Owner-only change of base speed through a dialog prefilled with the current speed. Only 0, 8,
    * 16, 24 or 32 are accepted: 12 shows an error, while text such as "abc" is silently ignored.
    */
   class ChangeSpeed implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         if (! isLocalOwner()) {
            JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the speed of this piece");
            return;
         }

         String newSp = (String) JOptionPane.showInputDialog(notifyParentComponent(),
               "Enter the new speed: ", "Change Speed", JOptionPane.PLAIN_MESSAGE, null,
               null, "" + getBaseSpeed());
         if (newSp == null)
            return;

         // oldS is read before the change but never consulted afterwards.
         int oldS = getBaseSpeed();
         int newSpd = 0;
         try {
            newSpd = Integer.valueOf(newSp).intValue();
         } catch (Throwable ex) {
            return;
         }
         if (newSpd != 0 && newSpd != 8 && newSpd != 16 && newSpd != 24 && newSpd != 32) {
            JOptionPane.showMessageDialog(notifyParentComponent(), "Speed " + newSpd + " is not a valid speed",
                  "Invalid Base Speed", JOptionPane.ERROR_MESSAGE);
            return;
         }
         setBaseSpeed(newSpd);
      }
   }

   /**
    * Adds speed, damage and land items to the moving-piece menu and keeps references so show can
    * toggle them by ownership.
    */
   public class FCShuttleGamePieceMenu extends FCMovingGamePieceMenu {
      JMenuItem changeSpeed;
      JMenuItem changeDamage;
      JMenuItem land;
      JMenuItem launch;

      public FCShuttleGamePieceMenu(GamePieceAttributes attr) {
         super(attr);

         JMenuItem changeSpeed = new JMenuItem("Change Speed...");
         // Speed uses its own listener, so CHANGE_SPEED never needs handling in actionPerformed
         // below.
         changeSpeed.addActionListener(new ChangeSpeed());
         changeSpeed.setActionCommand("CHANGE_SPEED");
         this.changeSpeed = changeSpeed;
         add(changeSpeed);
         
         JMenuItem changeDamage = new JMenuItem("Change Damage Taken...");
         changeDamage.addActionListener(this);
         changeDamage.setActionCommand(FCShuttleGamePiece.CHANGE_DAMAGE_TAKEN);
         this.add(changeDamage);
         this.changeDamage = changeDamage;
         
         JMenuItem land = new JMenuItem("Land");
         land.addActionListener(this);
         land.setActionCommand(FCShuttleGamePiece.LAND);
         this.add(new JSeparator());
         this.land = land;
         add(land);
         add(land);

      }

      /**
       * The label is name plus e plus an ellipsis, while the command uses only the name; for
       * example, "Drone" and " (2)" give the label "Drone (2)..." and the command
       * "FC_LAUNCH_Drone".
       */
      JMenuItem createLaunch(String name, String e) {
         JMenuItem j = new JMenuItem(name + e + "...");
         j.addActionListener(this);
         j.setActionCommand("FC_LAUNCH_" + name);
         return j;
      }

      JMenuItem createLaunch(String name) {
         JMenuItem j = new JMenuItem(name + "...");
         j.addActionListener(this);
         j.setActionCommand("FC_LAUNCH_" + name);
         return j;
      }

      /**
       * The MULTI command still begins with FC_LAUNCH_, so this class's actionPerformed skips it
       * just like single launches.
       */
      JMenuItem createLaunchMultiple(String name) {
         JMenuItem j = new JMenuItem(name + "...");
         j.addActionListener(this);
         j.setActionCommand("FC_LAUNCH_MULTI" + name);
         return j;
      }

      /**
       * Submenus get a SetState listener so their items are re-enabled each time they open.
       */
      public MenuListener createMenuListener(JMenu menu) {
         return new SetState(menu, getGamePiece());
      }

      /**
       * Enabling runs after the parent has shown the menu, so non-owners see these items disabled;
       * the handlers still check ownership on their own.
       */
      public void show(Component invoker, int x, int y) {

         super.show(invoker, x, y);
         
         boolean owner = getGamePiece().isLocalOwner();
         changeDamage.setEnabled(owner);
         changeSpeed.setEnabled(owner);
         land.setEnabled(owner);
      }


      /**
       * Finds its items by action command among the menu's components, so it works on any JMenu
       * built with the same commands.
       */
      public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState {
         JMenuItem  changeDamage;
         JMenuItem blossom;
         JMenuItem land;

         public SetState(JMenu menu, GamePiece gp) {
            super(menu, gp);
            changeDamage = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), FCShuttleGamePiece.CHANGE_DAMAGE_TAKEN);   
            land = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), FCShuttleGamePiece.LAND);
         }

         /**
          * Ownership is read on every open, so a change of owner is reflected the next time the
          * menu is shown.
          */
         public void menuSelected(MenuEvent e) {
            super.menuSelected(e);

            boolean owner = FCShuttleGamePieceMenu.this.getGamePiece().isLocalOwner();
            if (changeDamage != null)
               changeDamage.setEnabled(owner);            
            if (land != null)
               land.setEnabled(owner);
         }

      }

      /**
       * The parent handles its own commands first; launch commands are left to other handlers, and
       * only LAND and CHANGE_DAMAGE_TAKEN are dispatched to the piece here.
       */
      public void actionPerformed(ActionEvent e) {
         super.actionPerformed(e);
         FCShuttleGamePiece piece = FCShuttleGamePiece.this;
         if (! e.getActionCommand().startsWith("FC_LAUNCH_")) {
            if (e.getActionCommand().equals(FCShuttleGamePiece.LAND)) {
               piece.land();
            } else if (e.getActionCommand().equals(FCShuttleGamePiece.CHANGE_DAMAGE_TAKEN)) {
               piece.changeDamageTaken();
            }
         }
      }
   }

}
