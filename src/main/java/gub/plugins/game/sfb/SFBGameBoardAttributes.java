/*
 * Holds the per-game state this plugin keeps on the board: the current turn and impulse with a
 * first-impulse flag, window-popup and dialog preferences, opponent name numbering, a set of
 * submitted entries and display-hiding flags. Turn, impulse, first-impulse flag and last segment
 * are read and written through the superclass's shared attributes, with the local fields passed
 * only as fallbacks, so callers must use the getters rather than the fields. Impulse navigation
 * walks a 32-impulse cycle per turn. TurnImpulse carries the zero-based pair, its padded event-log
 * key and its ordering. readDefaults and saveDefaults move the preferences to and from user info
 * properties keyed by plugin id.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.board.GameBoardAttributes;
import gub.board.eventlog.EventLog;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;
import pd.sgbeal.util.ColorHandler;

public class SFBGameBoardAttributes extends GameBoardAttributes
{
   static final long serialVersionUID = 8499299989152526946L;

   public static final int NORMAL = 0;
   public static final int CALL_FOR_FIRE = 1;
   public static final int PURE_IMPULSE = 2;

   /**
    * Used only as the fallback turn when no shared current_turn_impulse exists;
    * getCurrentTurnImpulse builds a TurnImpulse from this pair, and setCurrentTurnImpulse never
    * updates it.
    */
   protected int currentTurn;
   protected int currentImpulse;
   /**
    * Fallback for the shared first_impulse attribute; it starts true, so a new board begins on its
    * first impulse until nextImpulse, or a move to an impulse above zero, clears the shared flag.
    */
   protected boolean firstImpulse = true;

   protected boolean isSsdWindowPopup;
   protected boolean isEafWindowPopup;
   protected boolean isImpChartWindowPopup;
   protected boolean isWeaponStatusWindowPopup;
   protected boolean isOppWeaponStatusWindowPopup;
   protected boolean isExpendableWindowPopup;
   protected boolean isSquadronWindowPopup;
   protected boolean isSuppressWaiting;
   protected boolean isSuppressMovementEcho;
   protected boolean autoLogActivityFire;
   /**
    * Fallback for getLastSegment only; setLastSegment writes the shared attribute and leaves this
    * field unchanged.
    */
   protected String lastSegment;
   protected HashMap<SsdDocumentHolder.PseudoName,Object> myWeaponOrders;

   /**
    * Both bounds are saved and restored under pluginId plus a suffix and may be null when nothing
    * was stored.
    */
   protected Rectangle fireDlgBounds;
   protected Rectangle activityDlgBounds;
   
   /**
    * Each list maps an opponent name to its position, which getNameNumber hands out as that name's
    * number; each list is created on first lookup.
    */
   protected Vector<String> ssdNames;
   protected Vector<String> eafNames;
   protected Vector<String> expNames;
   protected Vector<String> squadronNames;

   protected ImpulseAction myAction;
   protected HashSet<String> eaSubmitted; // eas that have already been submitted
   protected ImpulseAction.TextOrder myTextOrder;
   protected boolean noFire;

   /**
    * Transient, so none of the hide flags is serialized and all come back false after
    * deserialization; saveDefaults does not store them either.
    */
   private transient boolean hidePointCounters; // hide the point movement ids
   private transient boolean hideMiscCounters; // hide the misc counters
   private transient boolean hideSeekingWeapons; // hide the seeking weapon ids
   private transient boolean hideShuttles; // hide the dropped shuttle counters
   private transient boolean hideShips; // hide the ship counters
   private transient boolean hideMines; // hide hidden mines
   private transient boolean hideWeb; // hide web counter and movement impulses

   public SFBGameBoardAttributes()
   {
   }

   public SFBGameBoardAttributes(String pluginId)
   {
      super(pluginId);
   }

   /**
    * Brings shared attributes and event-log keys into the current form; the first-impulse flag is
    * read, with the field as fallback, and written back as a shared attribute.
    */
   public void convertSharedAttributes()
   {
      getCurrentTurnImpulse();
      setFirstImpulse(isFirstImpulse());

      convertEventLog();
   }

   /**
    * Rewrites each event-log key whose first two dot-separated parts are integers so that both
    * parts are zero-padded to two digits, keeping any tail: "3.5" becomes "03.05" and "3.5.2"
    * becomes "03.05.2". The new key goes into both the key and lock_key attributes.
    */
   protected void convertEventLog()
   {
      EventLog eventLog = getEventLog();
      for (int i = 0; i < eventLog.numOfEntries(); i++)
      {
         EventLog.Entry entry = eventLog.getEntry(i);
         String key = entry.getKey();
         int dindex = key.indexOf(".");
         // Keys with no dot are left untouched.
         if (dindex < 0)
            continue;

         String sturn = key.substring(0, dindex);
         // A key whose parts are not integers throws inside this block and is skipped by the empty
         // catch, so the loop goes on with the next entry.
         try
         {
            int turn = Integer.valueOf(sturn);
            // With no second dot, the impulse runs to the end of the key and the kept tail is
            // empty.
            int dindex2 = key.indexOf(".", dindex + 1);
            if (dindex2 < 0)
               dindex2 = key.length();
            int impulse = Integer.valueOf(key.substring(dindex + 1, dindex2));
            
            NumberFormat turnF = TurnImpulse.getTurnFormat();
            NumberFormat impulseF = TurnImpulse.getImpulseFormat();

            String newKey = turnF.format(turn) + "." + impulseF.format(impulse)
                     + key.substring(dindex2);
            entry.setAttribute("key", newKey);
            entry.setAttribute("lock_key", newKey);
         }
         catch (Throwable e)
         {
         }
      }
      // Sorting runs once, after every key has been rewritten.
      eventLog.sortEntries();
   }

   /**
    * Snapshot of the current turn, impulse and first-impulse flag; later moves do not change the
    * returned object.
    */
   public ImpulseStatus getImpulseStatus()
   {
      TurnImpulse currentTurnImpulse = getCurrentTurnImpulse();
      return new ImpulseStatus(currentTurnImpulse.getTurn(), currentTurnImpulse.getImpulse(),
                  isFirstImpulse());
   }

   public int getCurrentImpulse()
   {
      return getCurrentTurnImpulse().impulse;
   }

   public int getCurrentTurn()
   {
      return getCurrentTurnImpulse().turn;
   }

   public boolean isSsdWindowPopup()
   {
      return isSsdWindowPopup;
   }

   public boolean isEafWindowPopup()
   {
      return isEafWindowPopup;
   }

   public boolean isImpChartWindowPopup()
   {
      return isImpChartWindowPopup;
   }

   public boolean isWeaponStatusWindowPopup()
   {
      return isWeaponStatusWindowPopup;
   }

   public boolean isOppWeaponStatusWindowPopup()
   {
      return isOppWeaponStatusWindowPopup;
   }

   public boolean isExpendableWindowPopup()
   {
      return isExpendableWindowPopup;
   }

   public boolean isSquadronWindowPopup()
   {
      return isSquadronWindowPopup;
   }

   public boolean isSuppressWaiting()
   {
      return isSuppressWaiting;
   }

   public boolean isSuppressMovementEcho()
   {
      return isSuppressMovementEcho;
   }

   public boolean autoLogActivityFire()
   {
      return autoLogActivityFire;
   }

   public void setSsdWindowPopup(boolean isSsdWindowPopup)
   {
      this.isSsdWindowPopup = isSsdWindowPopup;
   }

   public void setEafWindowPopup(boolean isEafWindowPopup)
   {
      this.isEafWindowPopup = isEafWindowPopup;
   }

   public void setImpChartWindowPopup(boolean isImpChartWindowPopup)
   {
      this.isImpChartWindowPopup = isImpChartWindowPopup;
   }

   public void setWeaponStatusWindowPopup(boolean isWeaponStatusWindowPopup)
   {
      this.isWeaponStatusWindowPopup = isWeaponStatusWindowPopup;
   }

   public void setOppWeaponStatusWindowPopup(boolean isOppWeaponStatusWindowPopup)
   {
      this.isOppWeaponStatusWindowPopup = isOppWeaponStatusWindowPopup;
   }

   public void setExpendableWindowPopup(boolean isExpendableWindowPopup)
   {
      this.isExpendableWindowPopup = isExpendableWindowPopup;
   }

   public void setSquadronWindowPopup(boolean isSquadronWindowPopup)
   {
      this.isSquadronWindowPopup = isSquadronWindowPopup;
   }

   public void setSuppressWaiting(boolean isSuppressWaiting)
   {
      this.isSuppressWaiting = isSuppressWaiting;
   }

   public void setSuppressMovementEcho(boolean isSuppressMovementEcho)
   {
      this.isSuppressMovementEcho = isSuppressMovementEcho;
   }

   public void setAutoLogActivityFire(boolean autoLogActivityFire)
   {
      this.autoLogActivityFire = autoLogActivityFire;
   }

   public Rectangle getActivityDlgBounds()
   {
      return activityDlgBounds;
   }

   public void setActivityDlgBounds(Rectangle activityDlgBounds)
   {
      this.activityDlgBounds = activityDlgBounds;
   }

   public Rectangle getFireDlgBounds()
   {
      return fireDlgBounds;
   }

   public void setFireDlgBounds(Rectangle fireDlgBounds)
   {
      this.fireDlgBounds = fireDlgBounds;
   }

   public String getLastSegment()
   {
      return getStringAttribute("last_segment", lastSegment);
   }

   public void setLastSegment(String segment)
   {
      setSharedAttribute("last_segment", segment);
   }

   public boolean isNoFire()
   {
      return noFire;
   }

   public void setNoFire(boolean noFire)
   {
      this.noFire = noFire;
   }

   public ImpulseAction getMyImpulseAction()
   {
      return myAction;
   }

   public void setMyImpulseAction(ImpulseAction myAction)
   {
      this.myAction = myAction;
   }

   public ImpulseAction.TextOrder getMyImpulseTextOrder()
   {
      return myTextOrder;
   }

   public void setMyImpulseTextOrder(ImpulseAction.TextOrder tOrder)
   {
      this.myTextOrder = tOrder;
   }
   
   public boolean isHidePointCounters()
   {
	   return hidePointCounters;
   }
   
   public void setHidePointCounters(boolean hide)
   {
	   this.hidePointCounters = hide;
   }
   
   public boolean isHideMiscCounters()
   {
     return hideMiscCounters;
   }
   
   public void setHideMiscCounters(boolean hide)
   {
     this.hideMiscCounters = hide;
   }
   
   public boolean isHideSeekingWeapons()
   {
	   return hideSeekingWeapons;
   }
   
   public void setHideSeekingWeapons(boolean hide)
   {
	   this.hideSeekingWeapons = hide;
   }
   
   public boolean isHideShips()
   {
     return hideShips;
   }
   
   public void setHideShips(boolean hide)
   {
     this.hideShips = hide;
   }
   
   public boolean isHideMines()
   {
	   return hideMines;
   }
   
   public void setHideMines(boolean hide)
   {
	   this.hideMines = hide;
   }
   
   public boolean isHideWeb()
   {
	   return this.hideWeb;
   }
   
   public void setHideWeb(boolean hide)
   {
	   this.hideWeb = hide;
   }
   
   public boolean isHideShuttles()
   {
	   return this.hideShuttles;
   }
   
   public void setHideShuttles(boolean hide)
   {
	   this.hideShuttles = hide;
   }

   /**
    * Returns a stable number for a name: its existing index, or the next index after appending it.
    * With an empty list, "A" gives 0, "B" gives 1 and "A" again gives 0. A null name gives -1 and
    * is not added. The list only grows, so numbers already handed out never shift.
    */
   private int getNameNumber(Vector<String> names, String name)
   {
      if (name == null)
         return -1;
      int nameIndex = names.indexOf(name);
      if (nameIndex >= 0)
         return nameIndex;
      int nameSize = names.size();
      names.addElement(name);
      return nameSize;
   }

   /**
    * All four lookups create their list on first use, so each kind of name is numbered separately
    * from 0.
    */
   public int getOpponentEafNumber(String name)
   {
      if (eafNames == null)
         eafNames = new Vector<String>();
      return getNameNumber(eafNames, name);
   }

   public int getOpponentSsdNumber(String name)
   {
      if (ssdNames == null)
         ssdNames = new Vector<String>();
      return getNameNumber(ssdNames, name);
   }

   public int getOpponentExpNumber(String name)
   {
      if (expNames == null)
         expNames = new Vector<String>();
      return getNameNumber(expNames, name);
   }

   public int getOpponentSquadronNumber(String name)
   {
      if (squadronNames == null)
         squadronNames = new Vector<String>();
      return getNameNumber(squadronNames, name);
   }

   /**
    * The set is created on first use; adding a number that is already present has no effect.
    */
   public void eaSubmitted(String eaNumber)
   {
      if (eaSubmitted == null)
         eaSubmitted = new HashSet<String>();
      eaSubmitted.add(eaNumber);
   }

   /**
    * Before any submit, or after clearEaSubmits, the set is null and every number reports false.
    */
   public boolean isEaSubmitted(String eaNumber)
   {
      if (eaSubmitted == null)
         return false;
      return eaSubmitted.contains(eaNumber);
   }

   /**
    * Drops the whole set rather than emptying it; the next eaSubmitted call creates a new one.
    */
   public void clearEaSubmits ()
   {
      eaSubmitted = null;
   } 	
   
   /**
    * Loads dialog bounds, popup flags and arrow color from user info properties named pluginId
    * plus a suffix; flags default to "0" and the arrow color to red. The suffixes must match those
    * in saveDefaults exactly, including suppressWaiting, suppressMovementEcho and
    * autoLogActivityFire, which lack the "is" prefix their fields carry.
    */
   public void readDefaults()
   {
      super.readDefaults();
      activityDlgBounds = GUB.getUserInfoPropRectangle(this.pluginId + ".activityDlgBounds", null);
      fireDlgBounds = GUB.getUserInfoPropRectangle(this.pluginId + ".fireDlgBounds", null);
      isSsdWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isSsdWindowPopup", "0"));
      isEafWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isEafWindowPopup", "0"));
      isExpendableWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isExpendableWindowPopup", "0"));
      isSquadronWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isSquadronWindowPopup", "0"));
      isImpChartWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isImpChartWindowPopup", "0"));
      isWeaponStatusWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isWeaponStatusWindowPopup", "0"));
      isOppWeaponStatusWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".isOppWeaponStatusWindowPopup", "0"));
      isSuppressWaiting = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".suppressWaiting", "0"));
      isSuppressMovementEcho = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".suppressMovementEcho", "0"));
      autoLogActivityFire = ValueUtil.getBooleanValue(GUB.getUserInfoProp(this.pluginId
               + ".autoLogActivityFire", "0"));
      arrowColor = ColorHandler.getColorFromString(GUB.getUserInfoProp(pluginId + ".arrowColor",
               ColorHandler.getStringFromColor(Color.red)));
   }

   /**
    * Writes booleans as "1" or "0" so readDefaults can read them back through
    * ValueUtil.getBooleanValue; the hide flags and the turn state are not written here.
    */
   public void saveDefaults()
   {
      super.saveDefaults();
      GUB.setUserInfoProp(pluginId + ".fireDlgBounds", fireDlgBounds);
      GUB.setUserInfoProp(pluginId + ".activityDlgBounds", activityDlgBounds);
      GUB.setUserInfoProp(pluginId + ".isSsdWindowPopup", isSsdWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isEafWindowPopup", isEafWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isExpendableWindowPopup", isExpendableWindowPopup ? "1"
               : "0");
      GUB.setUserInfoProp(pluginId + ".isSquadronWindowPopup", isSquadronWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isImpChartWindowPopup", isImpChartWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isWeaponStatusWindowPopup", isWeaponStatusWindowPopup ? "1"
               : "0");
      GUB.setUserInfoProp(pluginId + ".isOppWeaponStatusWindowPopup",
               isOppWeaponStatusWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".suppressWaiting", isSuppressWaiting ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".suppressMovementEcho", isSuppressMovementEcho ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".autoLogActivityFire", autoLogActivityFire ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".arrowColor", ColorHandler.getStringFromColor(arrowColor));
   }

   /**
    * Reads the shared current_turn_impulse, passing a TurnImpulse built from the local fields as
    * the fallback; the cast requires that whatever is stored under that name is a TurnImpulse.
    */
   public TurnImpulse getCurrentTurnImpulse()
   {
      return (TurnImpulse) getSharedAttribute("current_turn_impulse", new TurnImpulse(currentTurn,
               currentImpulse));
   }

   /**
    * Null is ignored. Moving to an impulse above 0 clears the first-impulse flag; moving to
    * impulse 0 leaves the flag as it was.
    */
   public void setCurrentTurnImpulse(TurnImpulse turnImpulse)
   {
      if (turnImpulse == null)
         return;

      setSharedAttribute("current_turn_impulse", turnImpulse);

      if (getCurrentImpulse() > 0)
         setFirstImpulse(false);
   }

   public boolean isFirstImpulse()
   {
      return getBooleanAttribute("first_impulse", firstImpulse);
   }

   public void setFirstImpulse(boolean f)
   {
      setSharedAttribute("first_impulse", f);
   }

   /**
    * Impulses run from 0 to 31 in each turn. Turn 2 impulse 31 gives turn 3 impulse 0, and turn 2
    * impulse 5 gives turn 2 impulse 6. While the first-impulse flag is set, the current position
    * is returned unchanged.
    */
   public TurnImpulse getNextImpulse()
   {
      if (isFirstImpulse() == true)
         return getCurrentTurnImpulse();

      int currentImpulse = getCurrentImpulse();
      int currentTurn = getCurrentTurn();

      // The turn is advanced before the impulse wraps, because this test needs the old impulse
      // value.
      if (currentImpulse == 31)
         currentTurn++;
      currentImpulse++;
      currentImpulse = currentImpulse % 32;

      return new TurnImpulse(currentTurn, currentImpulse);
   }

   public void nextImpulse()
   {
      if (isFirstImpulse() == true)
      {
         // while firstImpulse is set, the first call only clears the flag and
         // stays on the current turn/impulse
         setFirstImpulse(false);
         return;
      }

      // After the first call, setCurrentTurnImpulse stores the next position and clears the flag
      // for any impulse above 0.
      setCurrentTurnImpulse(getNextImpulse());
   }

   /**
    * Turn 2 impulse 0 steps back to turn 1 impulse 31. There is no lower bound: turn 0 impulse 0
    * gives turn -1 impulse 31. While the first-impulse flag is set, the current position is
    * returned.
    */
   public TurnImpulse getPreviousImpulse()
   {
      if (isFirstImpulse() == true)
         return getCurrentTurnImpulse();

      int currentImpulse = getCurrentImpulse();
      int currentTurn = getCurrentTurn();

      currentImpulse--;
      if (currentImpulse < 0)
      {
         currentTurn--;
         currentImpulse = 31;
      }

      return new TurnImpulse(currentTurn, currentImpulse);
   }

   /**
    * While the first-impulse flag is set, this stores the current position again, which clears the
    * flag if that impulse is above 0.
    */
   public void previousImpulse()
   {
      setCurrentTurnImpulse(getPreviousImpulse());
   }

   /**
    * Kept only in memory; readDefaults and saveDefaults do not touch it.
    */
   public int getImpulseUI()
   {
      return impulseUI;
   }

   public void setImpulseUI(int impulseUI)
   {
      this.impulseUI = impulseUI;
   }

   public Color getArrowColor()
   {
      return arrowColor;
   }

   /**
    * @param arrowColor The arrowColor to set.
    */
   public void setArrowColor(Color arrowColor)
   {
      this.arrowColor = arrowColor;
   }

   /**
    * Declared after their accessors; arrowColor starts as red and readDefaults overwrites it from
    * user info.
    */
   private int impulseUI;
   private Color arrowColor = Color.red;

   /**
    * Adds the first-impulse flag to a turn/impulse pair; the flag is copied at construction and
    * never updated.
    */
   public static class ImpulseStatus extends TurnImpulse
   {
      boolean firstImpulse;

      public ImpulseStatus(int turn, int impulse, boolean firstImpulse)
      {
         super(turn, impulse);
         this.firstImpulse = firstImpulse;
      }

      public boolean isFirstImpulse()
      {
         return firstImpulse;
      }
   }

   /**
    * Turn and impulse are zero-based inside; the user methods and toEventKey add 1, while toString
    * shows the raw values.
    */
   public static class TurnImpulse implements Serializable
   {
      static final long serialVersionUID = -1573448693377278723L;

      public TurnImpulse(int turn, int impulse)
      {
         this.turn = turn;
         this.impulse = impulse;
      }

      public int getTurn()
      {
         return turn;
      }

      public int getImpulse()
      {
         return impulse;
      }

      public int getUserTurn()
      {
         return turn + 1;
      }

      public int getUserImpulse()
      {
         return impulse + 1;
      }

      /**
       * Builds a new formatter on every call with at least two integer digits, so 5 prints as "05"
       * and 12 as "12".
       */
      public static NumberFormat getImpulseFormat()
      {
         NumberFormat impulseF = NumberFormat.getIntegerInstance();
         impulseF.setMinimumIntegerDigits(2);

         return impulseF;
      }

      /**
       * Same padding as getImpulseFormat. convertEventLog applies both to numbers already in user
       * form, while toEventKey applies them to zero-based values after adding 1.
       */
      public static NumberFormat getTurnFormat()
      {
         NumberFormat turnF = NumberFormat.getIntegerInstance();
         turnF.setMinimumIntegerDigits(2);

         return turnF;
      }

      /**
       * Turn 0 impulse 4 gives "01.05", the same padded form that convertEventLog produces from
       * the key "1.5".
       */
      public String toEventKey()
      {
         NumberFormat turnF = getTurnFormat();
         NumberFormat impulseF = getImpulseFormat();
         return turnF.format(turn + 1) + "." + impulseF.format(impulse + 1);
      }

      public String toUserString()
      {
         return (turn + 1) + "." + (impulse + 1);
      }

      public String toString()
      {
         return turn + "." + impulse;
      }

      /**
       * Equal when compare returns 0, that is, when turn and impulse both match; an ImpulseStatus
       * compares equal to a plain pair whatever its flag.
       */
      public boolean equals(Object o)
      {
         if (o == null)
            return false;
         if ((o instanceof TurnImpulse) == false)
            return false;

         TurnImpulse ti = (TurnImpulse) o;
         return compare(ti) == 0;
      }

      public int compare(TurnImpulse ti)
      {
         return compare(ti.turn, ti.impulse);
      }

      /**
       * The sign is reversed from the usual convention: a positive result means the argument is
       * later. Turn 1 impulse 5 against turn 2 impulse 0 gives 1, and against turn 1 impulse 3
       * gives -1. Turn is compared first, and impulse only on a tie.
       */
      public int compare(int turn, int impulse)
      {
         if (this.turn > turn)
            return -1;
         if (this.turn < turn)
            return 1;
         if (this.impulse > impulse)
            return -1;
         if (this.impulse < impulse)
            return 1;
         return 0;
      }

      /**
       * Public and mutable; getCurrentTurn, getCurrentImpulse and the controller read these fields
       * directly.
       */
      public int turn;
      public int impulse;
   }
}
