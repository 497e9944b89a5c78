/*
 * Holds the attribute map of a starship game piece: defaults, costs derived from size class and
 * race, and everything loaded from a ship definition file. Loading runs setShipDefFilename or
 * decode, then processShipDefinition, then processSSD, then setupExpendables. These steps copy in
 * the SSD and Eaf, pass the definition's properties through ShipAttrConvertor, and apply refits to
 * the base BPV, EPV, movement cost and turn mode. They then build the weapon status, drone, plasma
 * and shuttle lists from the SSD boxes. The transient caches for guard positions and misc notes
 * are rebuilt lazily and cleared whenever their source attributes change. Point-of-slip and
 * point-of-turn counters are saved and restored through SFBSaveShipPositionInfo.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceSelectInfo;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.sfb.DamageDlg;
import gub.plugins.game.sfb.DeckCrewAction;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.ReinforcementDlg;
import gub.plugins.game.sfb.ReservePowerRecord;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;

/*
  Notes on starship attributes:
  hidden - list of hidden attributes Eaf, speed_plot
*/

public class SFBShipGamePieceAttributes extends SFBMovingGamePieceAttributes
{
   /**
    * Java serialization compares this value when reading stored objects, so changing it makes
    * previously serialized attributes unreadable.
    */
   static final long serialVersionUID = 3336762856189864397L;

   /**
    * Race names are compared with getRace(). For this race, setupExpendables gives plasma
    * launchers zero PPT counts.
    */
   public static final String ENEEN_RACE = "Eneen";

   /**
    * Andromedan ships take a separate branch in processSSD (panel groups instead of shield/armor
    * analysis), use PanelReinforcementDlg, show panel_level and get 5 battery capacity per box.
    */
   public static final String ANDRO_RACE = "Andromedan";

   /**
    * Alunda ships share the Andromedan battery capacity of 5 per box in getBatteryCapacityPer.
    */
   public static final String ALUNDA_RACE = "Alunda";

   /**
    * processSSD points dac_file at the dragon table for this race.
    */
   public static final String DRAGON_RACE = "Dragon";

   /**
    * An X ship of this race gets 3 HET bonuses in processSSD even when it is not nimble.
    */
   public static final String ORION_RACE = "Orion";

   /**
    * Ordered turn mode letters. processSSD finds the base mode here and moves right by the summed
    * refit offsets, so base "B" (index 2) with offset 1 becomes "C".
    */
   static final String[] TURN_MODES = new String[] { "AA", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};

   /**
    * Codes returned by getTurnStatus. Each one is picked from the Eaf's turn count and its
    * during-turn flag.
    */
   public static final int START_OF_GAME = 1;

   public static final int DURING_EA = 2;

   public static final int DURING_TURN = 3;

   public static final int FIRST_EA = 4;

   /**
    * Returned by getTurnStatus when the piece has no Eaf attribute.
    */
   public static final int UNDEFINED = -1;

   /**
    * Cache of guard positions parsed from the guard_assignments buffer by processGuards. It is
    * transient, so after deserialization it is rebuilt on the first isGuarded call.
    */
   transient List<SSD.GuardPosition> guardPositions;

   /**
    * False means guardPositions is stale. It starts false, setGuardAssignments resets it, and
    * processGuards sets it to true.
    */
   transient boolean guardPositioned;

   /**
    * Plain flag, only stored and read through isAssignGuardLocked and setAssignGuardLocked.
    */
   transient boolean lockAssignGuard;

   /**
    * Lazily parsed copy of the msc_notes attribute. processShipDefinition sets it to null so that
    * isNimble and isXShip reread the notes of a newly loaded definition.
    */
   transient String[] mscNotes;

   /**
    * Passed to ShipDefinition.getImageFileDefinition when an encoded image is present. Unlike the
    * guard cache it is not transient and survives serialization.
    */
   boolean libraryBased = false;

   /**
    * Builds attributes with no game piece. changePiece and the tracking-counter code check
    * getGamePiece() for null before using it.
    */
   public SFBShipGamePieceAttributes()
   {
   }

   /**
    * Binds these attributes to the given piece. Slip and turn notifications and counter creation
    * cast that piece to SFBShipGamePiece.
    */
   public SFBShipGamePieceAttributes(GamePiece gp)
   {
      super(gp);
   }

   /**
    * Sets the ship defaults on top of the moving-piece defaults. Size class 3 makes the derived
    * costs 1 for life support, 2 for full shields and 1 for minimum shields. Breakdown "5-6" makes
    * getBreakdown return 5. The empty SSD and Eaf objects let processShipDefinition read the
    * tournament flag before a definition is loaded.
    */
   protected void initAttributes()
   {
      super.initAttributes();
      setAttribute("track_location", true);
      setAttribute("drone_storage", new Vector());
      setAttribute("shuttle_assignments", new Vector());
      setAttribute("num_of_probes", new Integer(5));
      setAttribute("num_of_hets", new Integer(1));
      setAttribute("num_of_hets_left", new Integer(1));
      setAttribute("breakdown", "5-6");
      setAttribute("num_of_tbombs", new Integer(0));
      setAttribute("num_of_fake_tbombs", new Integer(0));
      setAttribute("num_of_nsms", new Integer(0));
      setAttribute("boarding_parties", new Integer(12));
      setAttribute("commandos", new Integer(0));
      setAttribute("heavy_weapons_squads", new Integer(0));
      setAttribute("crew_units", new Integer(0));
      setAttribute("replacement_crew_units", new Integer(0));
      setAttribute("deck_crews", new Integer(0));
      setAttribute("size_class", new Integer(3));
      setAttribute("panel_level", new Integer(1)); // standard
      setAttribute("option_mounts", "");
      setAttribute("doubling_status", "");
      setAttribute("nwos", "");
      setAttribute("apr*", "");
      setAttribute("pot_id", "");
      setAttribute("ss_id", "");
      setAttribute("pot_ss_prefix", "");
      setAttribute("shipDefFile", "");
      setAttribute("guard_assignments", new StringBuffer());
      setAttribute("undo_damage", new StringBuffer());
      // Default dialog class name. processShipDefinition and processSSD may overwrite it, and
      // getDamageDlg instantiates whatever name is stored here.
      setAttribute("DamageDlg", "gub.plugins.game.sfb.ReinforcementDlg");
      setAttribute("imageDefFile", new ImageFileDefinition(null));
      setAttribute("Eaf", new Eaf());
      setAttribute("SSD", new SSD());
      // Comma-separated names of attributes kept hidden. hideDoublingStatus and showDoublingStatus
      // edit this list through addHiddenAttribute and removeHiddenAttribute.
      setAttribute("hidden", "Eaf,speed_plot");
      setAttribute("attached_to", "");
      setAttribute("attached_priority", "");
      setAttribute("unit_type", "Ship");
      setAttribute("movement_cost", new Double(1.0));
      setAttribute("scaling", new Double(1.0));
   }

   /**
    * Extends the parent's info columns with the ship fields. panel_level is listed only for
    * Andromedan ships, because only their panel groups use it.
    */
   public Vector getInfoColumns()
   {
      Vector v = super.getInfoColumns();
      v.addElement("speed_plot");
      v.addElement("ship_type");
      v.addElement("explosion_strength");
      v.addElement("option_mounts");
      v.addElement("doubling_status");
      v.addElement("nwos");
      v.addElement("apr*");
      v.addElement("SSD");
      v.addElement("attached_to");
      if ((getRace() != null) && (ANDRO_RACE.equals(getRace())))
      {
         v.addElement("panel_level");
      }
      v.addElement("msc_notes");
      return v;
   }

   /**
    * Adds the Eaf to the columns the parent reveals.
    */
   public Vector getRevealColumns()
   {
      Vector v = super.getRevealColumns();
      v.addElement("Eaf");
      return v;
   }

   /**
    * Turns stored values into display text. attached_to is kept as comma-separated "id|label"
    * pairs, and only the labels are shown, so "p2|Shuttle A,p3|Drone" displays as "Shuttle
    * A,Drone". Entries without '|' are dropped.
    */
   public String getFormattedAttribute(String attr)
   {
      if ("attached_to".equals(attr))
      {
         Vector multiWeaponTypes = StringSplitter.splitString((String) getAttribute("attached_to"), ",");
         StringBuffer sb = new StringBuffer();
         if (multiWeaponTypes == null) return "";
         for (int i = 0; i < multiWeaponTypes.size(); i++)
         {
            String id = (String) multiWeaponTypes.elementAt(i);
            if (id != null)
            {
               int j = id.indexOf('|');
               if (j >= 0)
               {
                  String label = id.substring(j + 1);
                  if (i != 0) sb.append(',');
                  sb.append(label);
               }
            }
         }
         return sb.toString();
      }
      else if ("panel_level".equals(attr))
      {
         // A panel level of 1 shows "Standard" and 2 shows "Reinforced". Any other number,
         // including the 0 that getPanelLevel returns when the value is absent, shows "Off". A
         // null value shows an empty string.
         Integer value = (Integer) getAttribute(attr);
         if (value == null) return "";
         switch (value.intValue())
         {
            case PaPanelUtil.PANEL_STANDARD_LEVEL:
            return "Standard";

            case PaPanelUtil.PANEL_REINFORCED_LEVEL:
            return "Reinforced";

            default:
            return "Off";
         }
      }
      return super.getFormattedAttribute(attr);
   }

   /**
    * After the parent handles the event, a board location change on a shown piece is classified. A
    * side slip is tested first and triggers notifySlip with the old location. Only if it was not a
    * slip does a change from the saved facing trigger notifyTurn.
    */
   protected void changePiece(PieceEvent pe)
   {
      super.changePiece(pe);
      if (("boardLocation".equals(pe.getAttribute()))
         && (isShown())
         && (getGamePiece() != null))
      {
         if (SFBPlugin.isSideSlip((BoardLocation) pe.getOldValue(),
                  (BoardLocation) pe.getNewValue(), getFacing()))
         {
            ((SFBShipGamePiece) getGamePiece()).notifySlip((BoardLocation) pe.getOldValue());
         }
         else if (getSavedFacing() != getFacing())
         {
            ((SFBShipGamePiece) getGamePiece()).notifyTurn((BoardLocation) pe.getOldValue());
         }
      }
   }

   /**
    * Name of the damage allocation table. It falls back to the ship table when unset, and
    * processSSD sets the dragon table for the Dragon race.
    */
   public String getDACFile()
   {
      String s = (String) getAttribute("dac_file");
      if (s == null)
      {
         s = "ship_dac.table";
      }
      return s;
   }

   /**
    * Instantiates the class named by the DamageDlg attribute through its (Frame,
    * GamePieceAttributes, SFBPlugin) constructor. A missing class, a missing constructor, a
    * constructor exception or a wrong type is printed, and a plain ReinforcementDlg is returned
    * instead, so callers always get a dialog.
    */
   public DamageDlg getDamageDlg(Frame frame, GamePieceAttributes attr, SFBPlugin plugin)
   {
      String name = (String) getAttribute("DamageDlg");
      if (name == null)
      {
         name = "gub.plugins.game.sfb.ReinforcementDlg";
      }
      try
      {
         Class[] params = new Class[3];
         params[0] = Util.loadClass("java.awt.Frame");
         params[1] = Util.loadClass("gub.gp.GamePieceAttributes");
         params[2] = Util.loadClass("gub.plugins.game.sfb.SFBPlugin");
         Constructor c = Util.loadClass(name).getConstructor(params);
         Object[] args = new Object[3];
         args[0] = frame;
         args[1] = attr;
         args[2] = plugin;
         Object o = c.newInstance(args);
         return (DamageDlg) o;
      }
      catch (Throwable t)
      {
         t.printStackTrace();
      }
      return new ReinforcementDlg(frame, attr, plugin);
   }

   /**
    * Parses attached_to into GamePieceSelectInfo objects, splitting each "id|label" entry at the
    * first '|'. Entries without '|' are skipped. It returns null only when the splitter yields
    * null, otherwise a possibly empty Vector.
    */
   public Vector getAttached()
   {
      Vector multiWeaponTypes = StringSplitter.splitString((String) getAttribute("attached_to"), ",");
      Vector v = new Vector();
      if (multiWeaponTypes == null) return null;
      for (int i = 0; i < multiWeaponTypes.size(); i++)
      {
         String id = (String) multiWeaponTypes.elementAt(i);
         if (id != null)
         {
             int j = id.indexOf('|');
             if (j >= 0)
             {
                 String piece_id = id.substring(0, j);
                 String label = id.substring(j + 1);
                 v.addElement(new GamePieceSelectInfo(piece_id, label));
             }
         }
      }
      return v;
   }

   /**
    * Writes both attached_to and attached_priority, keeping them in step. With own id "s1" and
    * attached [p2/A, p3/B], it stores attached_to "p2|A,p3|B" and attached_priority "s1,p2,p3". A
    * null Vector leaves only the own id in the priority list.
    */
   public void setAttached(Vector attached)
   {
      StringBuffer sb = new StringBuffer();
      StringBuffer sbPriority = new StringBuffer();
      sbPriority.append(getID());
      if (attached != null)
      {
         for (int i = 0; i < attached.size(); i++)
         {
            GamePieceSelectInfo gpsi = (GamePieceSelectInfo) attached.elementAt(i);
            if (i != 0) sb.append(',');
            sbPriority.append(',');
            sbPriority.append(gpsi.getId());
            sb.append(gpsi.getId());
            sb.append('|');
            sb.append(gpsi.getLabel());
         }
      }
      setAttribute("attached_priority", sbPriority.toString());
      setAttribute("attached_to", sb.toString());

   }

   /**
    * Priority order of this piece and its attached pieces.
    * @return a Vector of GamePiece Ids. The first id is the most important and the last id is least important.
    */
   public Vector getAttachedPriority()
   {
      // An empty or missing list means only this piece counts. A non-empty list that the splitter
      // cannot split is rebuilt as the own id followed by the ids from attached_to, in the same
      // order setAttached writes.
      String list = (String) getAttribute("attached_priority");
      Vector v = StringSplitter.splitString(list, ",");
      Vector ordered = new Vector();
      if ((list == null) || ("".equals(list)))
      {
         ordered.addElement(getID());
         return ordered;
      }
      if (v == null)
      {
         ordered.addElement(getID());
         Vector attached = getAttached();
         if (attached == null) return ordered;
         for (int i = 0; i < attached.size(); i++)
         {
            ordered.addElement(((GamePieceSelectInfo) attached.elementAt(i)).getId());
         }
         return ordered;
      }
      return v;
   }

   /**
    * Counts '|' characters in the undo buffer, so "a|b|" gives 2. A null or empty buffer gives 0.
    */
   public int getUndoDamageCount()
   {
      StringBuffer sb = getUndoDamage();
      if ((sb == null) || (sb.length() == 0)) return 0;
      int count = 0;
      for (int i = 0; i < sb.length(); i++)
      {
         if (sb.charAt(i) == '|') count++;
      }
      return count;
   }

   /**
    * Reads the flag kept in lockAssignGuard. Nothing in this class enforces it.
    */
   public boolean isAssignGuardLocked()
   {
      return lockAssignGuard;
   }

   public void setAssignGuardLocked(boolean value)
   {
      lockAssignGuard = value;
   }

   // --- Guard Methods
   public boolean isGuarded(SSD.GuardPosition g)
   {
      // Builds the cache on first use or after setGuardAssignments, then tests membership with the
      // GuardPosition's equals.
      if (!guardPositioned)
      {
         processGuards();
      }
      return guardPositions.contains(g);
   }

   /**
    * Marks the cache fresh and rebuilds it from the current guard_assignments buffer through the
    * SSD. It needs a non-null SSD attribute.
    */
   protected void processGuards()
   {
      StringBuffer sb = getGuardAssignments();
      guardPositioned = true;
      guardPositions = getSSD().createGuardPositions(sb);
   }

   /**
    * Removes every group whose name starts with "TractorLink_". It iterates over a copy because
    * removeGroup can change the groups Vector, which would shift the indices being walked. It then
    * resets the total movement cost to the ship's own cost and recalculates speed.
    */
   public void resetTractorLinks()
   {
      String id = "TractorLink_";
      Vector groups = getGroups();
      if (groups != null)
      {
         List removeItems = new ArrayList();
         removeItems.addAll(groups);
         for (int i = 0; i < removeItems.size(); i++)
         {
            String group = (String) removeItems.get(i);
            if (group.startsWith(id))
            {
               removeGroup(group, true);
            }
         }
      }
      setTotalMovementCost(getMovementCost());
      calcCurrentSpeed();
   }

   /**
    * Looks up the SSD box at the status entry's exact x/y. It returns 0 when there is no SSD or no
    * box at that spot, otherwise the direct arc or the normal arc depending on the flag.
    */
   public int getFiringArc(SystemBoxStatus sbs, boolean direct)
   {
      SSD ssd = getSSD();
      if (ssd == null) return 0;
      SSD.Box box = ssd.findBoxByExactLocation(sbs.getX(), sbs.getY());
      if (box == null) return 0;
      if (direct)
      {
         return box.getDirectFiringArc();
      }
      else
      {
         return box.getFiringArc();
      }
   }

   /**
    * Raw buffer that processGuards hands to SSD.createGuardPositions.
    */
   public StringBuffer getGuardAssignments()
   {
      return (StringBuffer) getAttribute("guard_assignments");
   }

   /**
    * Storing new assignments invalidates the guard cache, so the next isGuarded call reparses.
    */
   public void setGuardAssignments(StringBuffer attrs)
   {
      setAttribute("guard_assignments", attrs);
      guardPositioned = false;
   }

   /**
    * Undo record buffer. getUndoDamageCount counts its '|' characters and addUndoDamage appends to
    * it.
    */
   public StringBuffer getUndoDamage()
   {
      return (StringBuffer) getAttribute("undo_damage");
   }

   public void setUndoDamage(StringBuffer attrs)
   {
      setAttribute("undo_damage", attrs);
   }

   /**
    * Appends attrs to a fresh copy of the stored buffer and stores the copy, so the previously
    * stored StringBuffer object is not mutated. For example "a|" plus "b|" becomes "a|b|". A null
    * attrs leaves the contents as they were, and a missing buffer starts empty.
    */
   public void addUndoDamage(StringBuffer attrs)
   {
      StringBuffer sb = getUndoDamage();
      if ((sb == null) || (attrs == null))
      {
         setUndoDamage(attrs);
      }
      if (sb == null)
      {
         sb = new StringBuffer();
      }
      else
      {
         sb = new StringBuffer(sb.toString());
      }

      if (attrs != null)
      {
         sb.append(attrs.toString());
      }
      setUndoDamage(sb);
   }

   /**
    * Joins the ids with commas. A null or empty Vector stores "", which getAttachedPriority reads
    * back as just this piece's id.
    */
   public void setAttachedPriority(Vector v)
   {
      StringBuffer sb = new StringBuffer();
      if (v != null)
      {
         for (int i = 0; i < v.size(); i++)
         {
            if (i != 0) sb.append(',');
            sb.append((String) v.elementAt(i));
         }
      }
      setAttribute("attached_priority", sb.toString());
   }

   /**
    * An explicit life_support_cost attribute wins, with -1 as the "absent" sentinel, so a stored
    * -1 also falls back. Otherwise the size class decides: 1 gives 3, 2 gives 1.5, 3 gives 1, 4
    * gives 0.5, and anything else gives 0.
    */
   public double getLifesupportCost()
   {
      double value = getDoubleAttribute("life_support_cost", -1d);
      if (value != -1) return value;
      switch (getSizeClass())
      {
         case 1:
         return 3d;

         case 2:
         return 1.5d;

         case 3:
         return 1d;

         case 4:
         return 0.5d;

         default:
         return 0d;
      }
   }

   /**
    * An explicit shield_cost overrides the table, again with -1 as the sentinel. Size classes 1 to
    * 3 cost 7, 4 and 2, classes 4 and 5 share 1, and others cost 0.
    */
   public double getFullShieldCost()
   {
      double value = getDoubleAttribute("shield_cost", -1d);
      if (value != -1) return value;
      switch (getSizeClass())
      {
         case 1:
         return 7d;

         case 2:
         return 4d;

         case 3:
         return 2d;

         case 4:
         case 5:
         return 1d;

         default:
         return 0d;
      }
   }

   /**
    * Same override scheme with min_shield_cost. Classes 1 to 3 give 2, 1 and 1, classes 4 and 5
    * give 0.5, and others give 0.
    */
   public double getMinimumShieldCost()
   {
      double value = getDoubleAttribute("min_shield_cost", -1d);
      if (value != -1) return value;
      switch (getSizeClass())
      {
         case 1:
         return 2d;

         case 2:
         return 1d;

         case 3:
         return 1d;

         case 4:
         case 5:
         return 0.5d;

         default:
         return 0d;
      }
   }

   /**
    * Capacity of a single battery box for this ship's race.
    */
   public double getBatteryCapacityPer()
   {
      // Andromedan and Alunda boxes hold 5 each, every other race 1.
      if (ANDRO_RACE.equals(getRace())) return 5d;
      if (ALUNDA_RACE.equals(getRace())) return 5d;
      return 1d;
   }

   /**
    * Counts the boxes of kind 18 and kind 96 and multiplies by the per-box capacity. An Andromedan
    * ship with 3 plus 1 such boxes gets 4 × 5 = 20. With no SSD the result is 0.
    */
   public double getMaxBatteryCapacity()
   {
      double count = 0;
      SSD ssd = getSSD();
      if (ssd == null) return 0;
      SSD.Box[] boxes = ssd.findBoxByKind(18, true);
      if (boxes != null)
      {
         count = boxes.length;
      }
      boxes = ssd.findBoxByKind(96, true);
      if (boxes != null)
      {
         count += boxes.length;
      }
      return count * getBatteryCapacityPer();
   }

   /**
    * The checks run in order. A turn in progress wins, then a turn count of 0 means start of game
    * and 1 means first EA. Any higher count outside a turn, for example 3, is DURING_EA.
    */
   public int getTurnStatus()
   {
      if (getEaf() == null) return UNDEFINED;
      if (getEaf().getDuringTurn()) return DURING_TURN;
      if (getEaf().getNumberOfTurns() == 0 && !getEaf().getDuringTurn()) return START_OF_GAME;
      if (getEaf().getNumberOfTurns() == 1 && !getEaf().getDuringTurn()) return FIRST_EA;
      return DURING_EA;
   }

   public String getOptionMounts()
   {
      return (String) getAttribute("option_mounts");
   }

   public void setOptionMounts(String mounts)
   {
      setAttribute("option_mounts", mounts);
   }

   public String getDoublingStatus()
   {
      return (String) getAttribute("doubling_status");
   }

   public void setDoublingStatus(String status)
   {
      setAttribute("doubling_status", status);
   }

   /**
    * Adds doubling_status to the hidden attribute list; showDoublingStatus removes it again.
    */
   public void hideDoublingStatus()
   {
      addHiddenAttribute("doubling_status");
   }

   public void showDoublingStatus()
   {
      removeHiddenAttribute("doubling_status");
   }

   /**
    * Flag that processShipDefinition passes when it builds the image file definition.
    */
   public boolean getLibraryBased()
   {
      return libraryBased;
   }

   /**
    * Passed on when the SSD image definition is taken from a ship definition.
    */

   public void setLibraryBased(boolean state)
   {
      libraryBased = state;
   }
   /**
    * Name of the last requested definition. Both setShipDefFilename overloads compare against it
    * to skip reloading the same file.
    */
   public String getShipDefFilename()
   {
      return (String) getAttribute("shipDefFile");
   }

   /**
    * Stores the EA column widths as an int array under eaColumnWidths; nothing else here reads
    * them.
    */
   public void setColumnWidths(int[] values)
   {
      setAttribute("eaColumnWidths", values);
   }

   public int[] getColumnWidths()
   {
      return (int[]) getAttribute("eaColumnWidths");
   }

   /**
    * Storing refits reruns processSSD right away. That recalculation starts from the base_bpv,
    * base_epv, base_movement_cost, base_ship_type and base_turn_mode attributes, so the refit
    * costs are not added on top of earlier results.
    */
   public void setRefits(int[] values)
   {
      setAttribute("refits", values);
      processSSD();
   }

   public int[] getRefits()
   {
      return (int[]) getAttribute("refits");
   }

   /**
    * Loads through the plugin directory, using GUB's choice of loading files as resources, via the
    * three-argument overload.
    */
   public void loadShipDefinition(String shipDef)
   {
      setShipDefFilename(shipDef, getPluginDir(), GUB.loadFilesAsResource());
   }

   /**
    * Exact fractions that ShipAttrConvertor returns for rounded movement cost strings such as
    * "0.33" or "0.17", so the stored cost is a true third or sixth rather than the rounded
    * decimal.
    */
   public static final Double oneThird = new Double(1d / 3d);

   public static final Double twoThird = new Double(2d / 3d);

   public static final Double fiveSixth = new Double(5d / 6d);

   public static final Double oneSixth = new Double(1d / 6d);

   /**
    * Converts ship definition properties into attributes. getAttrMap expands one combined property
    * into several attribute names, and convertToAttr then extracts each attribute's value from the
    * raw string.
    */
   public static class ShipAttrConvertor extends SimpleDefinition.Convertor
   {

      /**
       * Combined properties fan out. crew_units feeds crew, deck crew and replacement crew,
       * boarding_parties feeds boarding parties, commandos and heavy weapons squads, and bpv feeds
       * bpv and epv. movement_cost and turn_mode each also fill their base_ counterpart. Any other
       * key returns null.
       */
      public ArrayList getAttrMap(String propKey)
      {
         if ("crew_units".equals(propKey))
         {
            ArrayList v = new ArrayList();
            v.add("crew_units");
            v.add("deck_crews");
            v.add("replacement_crew");
            return v;
         }
         else if ("boarding_parties".equals(propKey))
         {
            ArrayList v = new ArrayList();
            v.add("boarding_parties");
            v.add("commandos");
            v.add("heavy_weapons_squads");
            return v;
         }
         else if ("bpv".equals(propKey))
         {
            ArrayList v = new ArrayList();
            v.add("bpv");
            v.add("epv");
            return v;
         }
         else if ("movement_cost".equals(propKey))
         {
            ArrayList v = new ArrayList();
            v.add("movement_cost");
            v.add("base_movement_cost");
            return v;
         }
         else if ("turn_mode".equals(propKey))
         {
            ArrayList v = new ArrayList();
            v.add("turn_mode");
            v.add("base_turn_mode");
            return v;
         }
         return null;
      }

      /**
       * Unlisted properties are returned unchanged. Integer.valueOf and Double.valueOf throw
       * NumberFormatException on malformed text for the fields parsed with them.
       */
      public Object convertToAttr(String propName, Object propValue)
      {
         if ("pa_panels".equals(propName))
         {
            return PaPanelUtil.createPanelGroups((String)propValue);
         }
         else if ("crew_units".equals(propName))
         {
            // Crew units are the part before the first '+', so "30+4+2" gives 30.
            String value = (String) propValue;
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(0, value.indexOf("+"));
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("deck_crews".equals(propName))
         {
            // Deck crews are the text after the first '+', so "30+4" gives 4, and a value without
            // '+' gives 0.
            String value = (String) propValue;
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(value.indexOf("+") + 1);
            }
            else
            {
               value = "0";
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("replacement_crew".equals(propName))
         {
            // Replacement crew is the third '+' field: "30+4+2" becomes "4+2" and then 2, while
            // "30+4" ends with no second '+' and gives 0.
            String value = (String) propValue;
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(value.indexOf("+") + 1);
            }
            else
            {
               value = "0";
            }
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(value.indexOf("+") + 1);
            }
            else
            {
               value = "0";
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("boarding_parties".equals(propName))
         {
            // Boarding parties are the part before the first '+', so "10+2+1" gives 10.
            String value = (String) propValue;
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(0, value.indexOf("+"));
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("commandos".equals(propName))
         {
            // Commandos are the second '+' field: "10+2+1" becomes "2+1" and then 2. A value
            // without '+' gives 0.
            String value = (String) propValue;
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(value.indexOf("+") + 1);
            }
            else
            {
               value = "0";
            }
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(0, value.indexOf("+"));
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("heavy_weapons_squads".equals(propName))
         {
            // Heavy weapons squads are the third '+' field: "10+2+1" becomes "2+1" and then 1.
            // Missing fields give 0.
            String value = (String) propValue;
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(value.indexOf("+") + 1);
            }
            else
            {
               value = "0";
            }
            if (value.indexOf("+") >= 0)
            {
               value = value.substring(value.indexOf("+") + 1);
            }
            else
            {
               value = "0";
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("epv".equals(propName))
         {
            // EPV is the part before '/' and then before ':', so "125/130" and "125:130" both give
            // 125.
            String value = (String) propValue;
            if (value.indexOf("/") >= 0)
            {
               value = value.substring(0, value.indexOf("/"));
            }
            if (value.indexOf(":") >= 0)
            {
               value = value.substring(0, value.indexOf(":"));
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("bpv".equals(propName))
         {
            // BPV is the part after '/' and then after ':', so "125/130" gives 130. A value with
            // no separator is used whole for both BPV and EPV.
            String value = (String) propValue;
            if (value.indexOf("/") >= 0)
            {
               value = value.substring(value.indexOf("/") + 1);
            }
            if (value.indexOf(":") >= 0)
            {
               value = value.substring(value.indexOf(":") + 1);
            }
            return new Integer(ValueUtil.getIntValue(value));
         }
         else if ("size_class".equals(propName))
         {
            return Integer.valueOf((String) propValue);
         }
         else if ("num_of_hets".equals(propName))
         {
            return Integer.valueOf((String) propValue);
         }
         else if ("num_of_probes".equals(propName))
         {
            return Integer.valueOf((String) propValue);
         }
         else if ("crew_units".equals(propName))
         {
            return Integer.valueOf((String) propValue);
         }
         else if ("shield_cost".equals(propName) || "min_shield_cost".equals(propName))
         {
            // A null or empty cost yields null rather than a number. getFullShieldCost and
            // getMinimumShieldCost then see no usable value and fall back to the size class table.
            String value = (String) propValue;
            if (value == null) return null;
            if ("".equals(value)) return null;
            return Double.valueOf((String) propValue);
         }
         else if ("life_support_cost".equals(propName))
         {
            String value = (String) propValue;
            if (value == null) return null;
            if ("".equals(value)) return null;
            return Double.valueOf((String) propValue);
         }
         else if ("movement_cost".equals(propName) || "base_movement_cost".equals(propName))
         {
            // "NA" or an empty string mean 0. The prefix tests come before plain parsing and run
            // in order, so "0.33" becomes exactly 1/3 and "0.67" becomes 2/3. Any value starting
            // with "0.3" or "0.6" is also snapped. Something like "0.5" is parsed as is.
            String value = (String) propValue;
            if (value.equals("NA") || (value.length() == 0))
            {
               return new Double(0);
            }
            if (value.startsWith("0.17"))
            {
               return oneSixth;
            }
            if (value.startsWith("0.3"))
            {
               return oneThird;
            }
            if (value.startsWith("0.6"))
            {
               return twoThird;
            }
            if (value.startsWith("0.83"))
            {
               return fiveSixth;
            }
            return Double.valueOf((String) propValue);
         }
         else if ("scaling".equals(propName))
         {
            System.out.println("SFBShip scaling =" + propValue);
            return Double.valueOf((String) propValue);
         }
         return propValue;
      }
   }

   /**
    * Single shared convertor instance handed to transferPropsToAttrs by processShipDefinition.
    */
   protected static ShipAttrConvertor convertor = new ShipAttrConvertor();

   /**
    * Recomputes everything that depends on the SSD: refit-adjusted values, the weapon status list,
    * reinforcement dialog choice, expendables or Andromedan panels, HET bonuses and the movement
    * cost total. It is called after a definition loads and whenever refits change.
    */
   public void processSSD()
   {
      SSD ssd = getSSD();
      if (ssd == null) return;

      // Refit Attr
      // ----------
      int[] refits = getRefits();
      // Without refits the BPV, EPV, movement cost, ship type and turn mode keep the values
      // transferred from the definition.
      if (refits != null)
      {
         StringBuffer shipType = new StringBuffer(getBaseShipType());
         int bpv = getBaseBPV();
         int epv = getBaseEPV();
         double moveCost = getBaseMovementCost();
         int numOfTurnIncr = 0;
         // First pass: a refit designator with '-' after its first character replaces the whole
         // ship type with the text before the '-'. When several match, the last one wins, so
         // "XY-2" sets the type to "XY".
         for (int i = 0; i < refits.length; i++)
         {
            SSD.RefitInfo refitInfo = ssd.getRefit(refits[i]);
            if (refitInfo != null)
            {
               String designator = refitInfo.getDesignator();
               if (designator.indexOf("-") > 0)
               {
                  shipType = new StringBuffer(designator.substring(0, designator.indexOf("-")));
               }
            }
         }
         // Second pass applies every refit to the SSD. It appends designators containing no '-' to
         // the type and adds each refit's BPV cost to both BPV and EPV. For example, a base of 125
         // with refits costing 5 and 3 gives 133 for each. A designator starting with '-' is
         // neither a replacement nor a suffix.
         for (int i = 0; i < refits.length; i++)
         {
            SSD.RefitInfo refitInfo = ssd.getRefit(refits[i]);
            ssd.applyRefit(refits[i]);
            if (refitInfo != null)
            {
               String designator = refitInfo.getDesignator();
               if (!(designator.indexOf("-") >= 0))
               {
                  shipType.append(designator);
               }
               bpv = bpv + refitInfo.getBpvCost();
               epv = epv + refitInfo.getBpvCost();
               moveCost = moveCost + refitInfo.getMoveCost();
               numOfTurnIncr = numOfTurnIncr + refitInfo.getTurnModeOffset();
            }
         }

         String base_turn_mode = getBaseTurnMode();
         if (base_turn_mode != null)
         {
            // Shifts the base turn mode by the summed offsets. A result past "L" is skipped, which
            // leaves the current turn mode unchanged, and a base mode not in the table also
            // changes nothing.
            turn:
            for (int i = 0; i < TURN_MODES.length; i++)
            {
               if (base_turn_mode.equals(TURN_MODES[i]))
               {
                  if ((i + numOfTurnIncr) >= TURN_MODES.length) continue;
                  setTurnMode(TURN_MODES[i + numOfTurnIncr]);
                  break turn;
               }
            }

         }

         // Setup BPV / EPV / MOVECOST / SHIP TYPE
         // ----------- --- - --- - ----------- -----
         setBPV(bpv);
         // EPV starts from base_epv but grows by the refits' BPV cost, the same amount added to
         // BPV.
         setEPV(epv);
         setMovementCost(moveCost);
         setShipType(shipType.toString());
      }

      // Get weapons that are available
      // ----------- ------- --- ---------
      ssd.markExtraRefitBoxesAsDestroyed();
      // Extra refit boxes are marked before the weapons are listed. Each designation of a weapon
      // box becomes its own SystemBoxStatus at that box's x/y, so one box with two designations
      // yields two entries. The result is sorted by the weapon comparator. With no weapon boxes,
      // an existing list is replaced by an empty array.
      SSD.Box[] boxes = ssd.getWeaponBoxes(false);
      if (boxes != null)
      {
         ArrayList weaponList = new ArrayList();
         System.out.println("weapon boxes = " + boxes.length);
         for (int i = 0; i < boxes.length; i++)
         {
            String[] designations = boxes[i].getDesignations().toArray(new String[0]);
            for (String designation: designations) {
               weaponList.add(new SystemBoxStatus(boxes[i].getX(), boxes[i].getY(), boxes[i].getKind(), boxes[i].getFiringArc(), designation));
            }
         }
         SortUtil.bubbleSort(weaponList, SystemBoxStatus.getWeaponComparator());
         SystemBoxStatus[] weapons = new SystemBoxStatus[weaponList.size()];
         weaponList.toArray(weapons);
         setSystemBoxStatus(weapons);
      }
      else if (getSystemBoxStatus() != null)
      {
         setSystemBoxStatus(new SystemBoxStatus[0]);
      }

      // Non-Andromedan ships pick their dialog from shield and armor boxes and fill expendables.
      // Andromedan ships instead derive a default panel group.
      System.out.println("race = " + getRace());
      // Race specific settings
      // ---- -------- ---------
      if (!ANDRO_RACE.equals(getRace()))
      {
         // Pick the reinforcement dialog from the shield and armor boxes
         // ---- --- ------------- ------ ---- --- ------ --- ----- -----
         SSD.Box[] shieldBoxes = ssd.findBoxByHit(29, false);
         // The maximum shield strength comes from the numeric designations of the hit-29 boxes.
         // Non-numeric designations count as 0. Only a maximum of exactly 8 switches to
         // LMCReinforcementDlg.
         int maxShield = 0;
         if (shieldBoxes != null)
         {
            for (int i = 0; i < shieldBoxes.length; i++)
            {
               String[] boxDesignations = shieldBoxes[i].getDesignations().toArray(new String[0]);
               for (String designation: boxDesignations)
               {
                  int strength = 0;
                  try
                  {
                     strength = Integer.valueOf(designation);
                  }
                  catch (Throwable t)
                  {
                  }
                  if (strength > maxShield)
                  {
                     maxShield = strength;
                  }

               }
            }
            if (maxShield == 8)
            {
               setAttribute("DamageDlg", "gub.plugins.game.sfb.LMCReinforcementDlg");
            }
            System.out.println("maxShield = " + maxShield);
         }
         // The armor check runs after the shield check and so overrides it. If any hit-30 box has
         // a positive numeric designation at least as large as maxShield, DirArmorReinforcementDlg
         // is used. With no shield boxes, maxShield stays 0 and any positive armor value
         // qualifies.
         SSD.Box[] armorBoxes = ssd.findBoxByHit(30, false);
         if (armorBoxes != null)
         {
            int i;
            for (i = 0; i < armorBoxes.length; i++)
            {
               boolean found = false;
               String[] boxDesignations = armorBoxes[i].getDesignations().toArray(new String[0]);
               for (String designation: boxDesignations)
               {
                  int strength = 0;
                  try
                  {
                     strength = Integer.valueOf(designation);
                  }
                  catch (Throwable t)
                  {
                  }
                  if (strength >= maxShield)
                  {
                     if (strength > 0)
                     {
                        found = true;
                        break;
                     }
                  }
               }
               if (found)
               {
                  break;
               }
            }
            if (i < armorBoxes.length)
            {
               setAttribute("DamageDlg", "gub.plugins.game.sfb.DirArmorReinforcementDlg");
            }
         }

         // Rebuilds shuttles, drone racks, plasma launchers and plasma racks from the SSD. Then
         // racks of the listed box types are filled to their definition's container maximum with
         // default anti-drone ammunition, and racks without a definition are skipped.
         setupExpendables();
         Vector drones = getDroneRacks();
         for (int i = 0; i < drones.size(); i++)
         {
            ExpendableBox eb = (ExpendableBox) drones.elementAt(i);
            if ((eb.getBoxType() == 38) || (eb.getBoxType() == 152)
               || (eb.getBoxType() == 153)
               || (eb.getBoxType() == 154)
               || (eb.getBoxType() == 134)
               || (eb.getBoxType() == 269))
            {
               ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(eb.getBoxType());
               if (boxDef == null)
               {
                  continue;
               }
               for (int j = 0; j < boxDef.getMaxNumOfContainers(); j++)
               {
                  eb.addExpendable(SFBPlugin.createDefaultAntiDrone());
               }
            }
            setDroneRacks(drones);
         }

         // Every plasma rack is loaded to its definition's container maximum with default plasma
         // rack ammo, and the list is stored back.
         Vector plasmaRacks = getPlasmaRacks();
         for (int i = 0; i < plasmaRacks.size(); i++)
         {
            ExpendableBox eb = (ExpendableBox) plasmaRacks.elementAt(i);
            ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(eb.getBoxType());
            for (int j = 0; boxDef != null && j < boxDef.getMaxNumOfContainers(); j++)
            {
               eb.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
            }
         }
         setPlasmaRacks(plasmaRacks);
      }
      else
      {
         // Andromedan ships keep any pa_panels already set by the definition. Otherwise one "All"
         // group is built from the kind-52 boxes, using the largest numeric designation as its
         // value and the smallest as the start panel. No group is created when no positive value
         // is found.
         System.out.println("Andromedan race");
         if (getAttribute("pa_panels") == null)
         {
            SSD.Box[] paBoxes = ssd.findBoxByKind(52, false);
            int maxValue = 0;
            int minValue = Integer.MAX_VALUE;
            if (paBoxes != null)
            {
               for (int i = 0; i < paBoxes.length; i++)
               {
                  String[] boxDesignations = paBoxes[i].getDesignations().toArray(new String[0]);
                  for (String designation: boxDesignations)
                  {
                     int strength = 0;
                     try
                     {
                        strength = Integer.valueOf(designation);
                     }
                     catch (Throwable t)
                     {
                     }
                     if (strength > maxValue)
                     {
                        maxValue = strength;
                     }
                     if (strength < minValue)
                     {
                        minValue = strength;
                     }
                  }
               }
            }
            if (maxValue > 0)
            {
               PaPanelUtil.PanelGroup[] pas = new PaPanelUtil.PanelGroup[1];
               pas[0] = new PaPanelUtil.PanelGroup("All", maxValue);
               pas[0].setStartPanel(minValue);
               setPanelGroups(pas);
            }
         }
      }

      // X ships get 3 HET bonuses when nimble or Orion and 2 otherwise. A non-X nimble ship gets
      // 2, and other ships keep the count already stored.
      if (isXShip())
      {
         if ((isNimble()) || (ORION_RACE.equals(getRace())))
         {
            setNumOfHetBonuses(3);
         }
         else
         {
            setNumOfHetBonuses(2);
         }
      }
      else
      {
         if (isNimble())
         {
            setNumOfHetBonuses(2);
         }
      }

      // Resets the total movement cost to the possibly refit-adjusted movement cost, the same
      // reset resetTractorLinks performs.
      setTotalMovementCost(getMovementCost());
      if (DRAGON_RACE.equals(getRace()))
      {
         setAttribute("dac_file", "dragon_dac.table");
      }
   }

   /**
    * Loads a definition from the plugin's game library cache. Asking again for the current
    * filename returns at once, which avoids rebuilding the SSD, Eaf and expendables. The filename
    * is stored before loading; an IOException restores the previous name, and the old SSD
    * remains.
    */
   public void setShipDefFilename(String shipDef)
   {
      String previousFile = getShipDefFilename();
      if (shipDef != null)
      {
         if (shipDef.equals(getShipDefFilename()))
         {
            return;
         }
      }
      setAttribute("shipDefFile", shipDef);
      Util.debug("setDef = " + shipDef);
      System.out.println("setDef filename = " + shipDef);
      System.out.println("setDef pluginId = " + getPluginId());
      LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
      try
      {
         ShipDefinition shipDefs = new ShipDefinition(cache.get(shipDef));
         shipDefs.setFilename(shipDef);
         processShipDefinition(shipDefs);
      }
      catch (IOException ex)
      {
         ex.printStackTrace();
         setAttribute("shipDefFile", previousFile);
      }
   }

   /**
    * Same early return and filename recording as the cache-based overload, but the ShipDefinition
    * reads the file from the given directory or as a resource.
    */
   public void setShipDefFilename(String shipDef, String dir, boolean loadFilesAsResource)
   {
      if (shipDef != null)
      {
         if (shipDef.equals(getShipDefFilename()))
         {
            return;
         }
      }
      setAttribute("shipDefFile", shipDef);
      Util.debug("setDef = " + shipDef);
      System.out.println("setDef filename = " + shipDef);
      System.out.println("setDef pluginId = " + getPluginId());
      ShipDefinition shipDefs = new ShipDefinition(shipDef, dir, loadFilesAsResource);
      processShipDefinition(shipDefs);
   }

   /**
    * Replaces the SSD and Eaf with the definition's, carrying over the current SSD's tournament
    * flag, which needs an existing SSD attribute. It clears the notes cache before transferring
    * properties and resets the remaining HET bonuses to the full count. It records base BPV, EPV
    * and ship type from the freshly transferred values, and processSSD then starts from those
    * bases.
    */
   protected void processShipDefinition(ShipDefinition shipDefs)
   {
      shipDefs.setPluginId(getPluginId());
      SSD ssd = shipDefs.getSSD();
      ssd.setTournamentShip(getSSD().getTournamentShip());
      setAttribute("SSD", ssd);
      setAttribute("Eaf", shipDefs.getEaf());
      if (shipDefs.getEncodedImage() != null)
      {
         ssd.setImageFileDefinition(shipDefs.getImageFileDefinition(getLibraryBased()));
      }
      mscNotes = null;
      shipDefs.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);
      getReplacementCrewUnits(getIntAttribute("replacement_crew", getReplacementCrewUnits()));
      setNumOfHetBonusesLeft(getNumOfHetBonuses());
      
      if (ANDRO_RACE.equals(getRace()))
      {
         setAttribute("DamageDlg", "gub.plugins.game.sfb.PanelReinforcementDlg");
      }
      
      setAttribute("base_bpv", new Integer(getIntAttribute("bpv", 0)));
      setAttribute("base_ship_type", getAttribute("ship_type"));
      setAttribute("base_epv", new Integer(getIntAttribute("epv", 0)));
      
      processSSD();
   }

   /**
    * Shuttle and fighter slots are numbered separately, each from 1, one per box counted by
    * getNumOfBoxes, so two shuttle boxes of 2 give Shuttle 1 to 4. Drone, plasma launcher and
    * plasma rack lists each get one ExpendableBox per box designation, sorted with the
    * ExpendableBox comparator.
    */
   public void setupExpendables()
   {
      Vector shuttles = new Vector();
      SSD ssd = getSSD();
      SSD.Box[] shuttleBoxes = ssd.findBoxByType(10, true);
      int max = 0;
      if (shuttleBoxes != null)
      {
         for (int i = 0; i < shuttleBoxes.length; i++)
         {
             for (int j = 0; j < shuttleBoxes[i].getNumOfBoxes();j++)
             {
                 max++;
                 shuttles.addElement(new ShuttleBoxAssignment(max, "Shuttle"));
             }
         }
      }
      SSD.Box[] fighterBoxes = ssd.findBoxByType(11, true);
      max = 0;
      if (fighterBoxes != null)
      {
         for (int i = 0; i < fighterBoxes.length; i++)
         {
             for (int j = 0; j < fighterBoxes[i].getNumOfBoxes();j++)
             {
                 max++;
                 shuttles.addElement(new ShuttleBoxAssignment(max, "Fighter"));
             }
         }
         
         // Raise deck crews to at least the number of fighter boxes
         Integer dc = (Integer) getAttribute("deck_crews");
         // The comparison uses the number of fighter box entries, not their total boxes. A missing
         // deck_crews value is left missing in this branch.
         if ((dc != null) && (dc.intValue() < fighterBoxes.length))
         {
            setAttribute("deck_crews", new Integer(fighterBoxes.length));
         }
      }
      else
      {
         Integer dc = (Integer) getAttribute("deck_crews");
         if (dc == null)
         {
            setAttribute("deck_crews", new Integer(0));
         }
      }
      setAttribute("shuttle_assignments", shuttles);

      // For drone type 3, boxes of the listed kinds are collected separately. The remaining boxes
      // are sorted and added first, and the listed kinds follow after their own sort. Other drone
      // types go straight into one sorted group per type.
      Vector droneRacks = new Vector();
      int[] droneTypes = SSD.getBoxDefTypeForLocation((short) 1);
      for (int droneIndex = 0; droneIndex < droneTypes.length; droneIndex++)
      {
         SSD.Box[] droneBoxes = ssd.findBoxByType(droneTypes[droneIndex], true);
         if (droneBoxes != null)
         {
            Vector drones = new Vector();
            if (droneTypes[droneIndex] == 3)
            {
               Vector normalDrones = new Vector();
               for (int droneBoxesIndex = 0; droneBoxesIndex < droneBoxes.length; droneBoxesIndex++)
               {
                   String[] designations = droneBoxes[droneBoxesIndex].getDesignations().toArray(new String[0]);
                   for (String designation: designations) {
                     if ((droneBoxes[droneBoxesIndex].getKind() == 38) || (droneBoxes[droneBoxesIndex].getKind() == 152)
                        || (droneBoxes[droneBoxesIndex].getKind() == 153)
                        || (droneBoxes[droneBoxesIndex].getKind() == 154)
                        || (droneBoxes[droneBoxesIndex].getKind() == 269))
                     {
                        drones.addElement(new ExpendableBox(droneBoxes[droneBoxesIndex].getKind(), designation));
                     }
                     else
                     {
                        normalDrones.addElement(new ExpendableBox(droneBoxes[droneBoxesIndex].getKind(), designation));
                     }
                  }
               }
               SortUtil.bubbleSort(normalDrones, ExpendableBox.getComparator());
               for (int droneIndex2 = 0; droneIndex2 < normalDrones.size(); droneIndex2++)
               {
                  droneRacks.addElement(normalDrones.elementAt(droneIndex2));
               }
            }
            else
            {
               for (int droneBoxesIndex = 0; droneBoxesIndex < droneBoxes.length; droneBoxesIndex++)
               {
                   for (String designation: droneBoxes[droneBoxesIndex].getDesignations()) {
                      drones.addElement(new ExpendableBox(droneBoxes[droneBoxesIndex].getKind(), designation));
                  }
               }
            }
            SortUtil.bubbleSort(drones, ExpendableBox.getComparator());
            for (int droneIndex2 = 0; droneIndex2 < drones.size(); droneIndex2++)
            {
               droneRacks.addElement(drones.elementAt(droneIndex2));
            }
         }
      }
      droneRacks.trimToSize();
      setDroneRacks(droneRacks);

      int[] pptTypes = SSD.getBoxDefTypeForLocation((short) 2);
      Vector plasmaLaunchers = new Vector();
      // Every plasma launcher gets the same PPT count, passed for both PlasmaLauncher counts: 2
      // for X ships, 1 otherwise, and 0 for the Eneen race.
      int numOfPPT = (isXShip()) ? 2 : 1;
      if (ENEEN_RACE.equals(getRace()))
      {
         numOfPPT = 0;
      }
      for (int pptIndex = 0; pptIndex < pptTypes.length; pptIndex++)
      {
         SSD.Box[] pptBoxes = ssd.findBoxByType(pptTypes[pptIndex], true);
         if (pptBoxes != null)
         {
            System.out.println("Num Of PPTs = " + numOfPPT);
            System.out.println("Num Of Plasma Boxes = " + pptBoxes.length);
            for (int i = 0; i < pptBoxes.length; i++)
            {
                String[] designations = pptBoxes[i].getDesignations().toArray(new String[0]);
                for (String designation: designations) {
                    plasmaLaunchers.addElement(new PlasmaLauncher(pptBoxes[i].getKind(), designation, numOfPPT, numOfPPT));
                }
            }
         }
      }
      SortUtil.bubbleSort(plasmaLaunchers, ExpendableBox.getComparator());
      plasmaLaunchers.trimToSize();
      setPlasmaLaunchers(plasmaLaunchers);

      // Plasma racks come from the boxes of the location-4 types. They are stored empty here, and
      // processSSD loads ammunition afterwards for non-Andromedan ships.
      Vector plasmaRackList = new Vector();
      int[] prTypes = SSD.getBoxDefTypeForLocation((short) 4);
      for (int prIndex = 0; prIndex < prTypes.length; prIndex++)
      {
         SSD.Box[] prBoxes = ssd.findBoxByType(prTypes[prIndex], true);
         if (prBoxes != null)
         {
            for (int i = 0; i < prBoxes.length; i++)
            {
                String[] designations = prBoxes[i].getDesignations().toArray(new String[0]);
                for (String designation: designations) {
                    plasmaRackList.addElement(new ExpendableBox(prBoxes[i].getKind(), designation));
                }
            }
         }
      }
      SortUtil.bubbleSort(plasmaRackList, ExpendableBox.getComparator());
      plasmaRackList.trimToSize();
      setPlasmaRacks(plasmaRackList);
   }

   /**
    * Returns 0 when unset. If the value is stored as a String, getDoubleAttribute's cast fails.
    * The string is then parsed, falling back to 1.0 if unparsable, and written back as a Double so
    * later calls take the normal path. Any other stored type yields 1 without being rewritten.
    */
   public double getBaseMovementCost()
   {
      try
      {
         return getDoubleAttribute("base_movement_cost", 0d);
      }
      catch (ClassCastException e)
      {
         Object o = getAttribute("base_movement_cost");
         if (o instanceof String)
         {
            Double d = new Double(1.0);
            try
            {
               d = Double.valueOf(getStringAttribute("base_movement_cost", "1.0"));
            }
            catch (Throwable t)
            {
            }
            setAttribute("base_movement_cost", d);
            return d.doubleValue();
         }
         return 1d;
      }
   }

   /**
    * Set from the definition through the turn_mode mapping, and used by processSSD as the start of
    * the refit shift.
    */
   public String getBaseTurnMode()
   {
      return (String) getAttribute("base_turn_mode");
   }

   public void setImageDefFilename(ImageFileDefinition imageDef)
   {
      setAttribute("imageDefFile", imageDef);
   }

   public ImageFileDefinition getImageDefFilename()
   {
      return (ImageFileDefinition) getAttribute("imageDefFile");
   }

   /**
    * Prefix set by decode from the last '|' field of the encoded string.
    */
   public void setPotSsPrefix(String prefix)
   {
      setAttribute("pot_ss_prefix", prefix);
   }

   public String getPotSsPrefix()
   {
      return (String) getAttribute("pot_ss_prefix");
   }

   /**
    * Game piece id of the point-of-turn counter. restoreBoardLocationInfo updates it when a
    * counter has to be recreated.
    */
   public void setPotId(String potId)
   {
      setAttribute("pot_id", potId);
   }

   public String getPotId()
   {
      return (String) getAttribute("pot_id");
   }

   /**
    * Game piece id of the point-of-slip counter, kept in step with the tracking counter in the
    * same way as the point-of-turn id.
    */
   public void setSsId(String ssId)
   {
      setAttribute("ss_id", ssId);
   }

   public String getSsId()
   {
      return (String) getAttribute("ss_id");
   }

   public void setTrackLocation(boolean state)
   {
      setAttribute("track_location", state);
   }

   public boolean getTrackLocation()
   {
      return ((Boolean) getAttribute("track_location")).booleanValue();
   }

   /**
    * Puts a tracking counter back where a saved state had it. An empty id counts as none. A null
    * location sends an on-board counter to the discard pile. Otherwise the counter is moved,
    * placed on the board if needed and repositioned. A missing counter is recreated through
    * createCounter, and the id the counter ends up with is returned. Without a game controller
    * nothing changes.
    */
   final protected String restoreTrackingPiece(String id, BoardLocation loc, String name, String abbr)
   {
      if ("".equals(id)) id = null;
      System.out.println("restoreTrackingPiece: id = " + id + " loc=" + loc + " type = " + name);
      if (loc == null)
      {
         if ((id != null) && (getGameController() != null))
         {
            GamePiece gp = getGameController().getGamePiece(id);
            if ((gp != null) && (getGameController().isOnBoard(id)))
            {
               getGameController().movePieceToDiscardPile(gp);
            }
         }
      }
      else if (getGameController() != null)
      {
         if (id != null)
         {
            GamePiece gp = getGameController().getGamePiece(id);
            if (gp != null)
            {
               gp.setBoardLocation(loc);
               // put on board
               if (!getGameController().isOnBoard(id))
               {
                  getGameController().movePieceTo(gp, 2);
               }
               gp.calcPositionFromBoardLocation();
            }
            else
            {
               if (getGamePiece() != null)
               {
                  id = ((SFBShipGamePiece) getGamePiece()).createCounter(id, name, abbr);
                  gp = getGameController().getGamePiece(id);
                  gp.setBoardLocation(loc);
                  gp.calcPositionFromBoardLocation();
               }
            }
         }
         else
         {
            // create counter
            if (getGamePiece() != null)
            {
               id = ((SFBShipGamePiece) getGamePiece()).createCounter("", name, abbr);
               GamePiece gp = getGameController().getGamePiece(id);
               gp.setBoardLocation(loc);
               gp.calcPositionFromBoardLocation();
            }
         }
      }
      return id;
   }

   /**
    * Nothing is restored during a group change. The slip counter is restored before the turn
    * counter, and each stored id is updated only when a non-null id comes back.
    */
   protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo spi)
   {
      super.restoreBoardLocationInfo(spi);
      if (isGroupChange()) return;
      SFBSaveShipPositionInfo sp = (SFBSaveShipPositionInfo) spi;

      BoardLocation ssLoc = sp.getSsLocation();
      String id = getSsId();
      if ((id = restoreTrackingPiece(id, ssLoc, " Point of Slip", " POS")) != null)
      {
         setSsId(id);
      }

      BoardLocation potLoc = sp.getPotLocation();
      id = getPotId();
      if ((id = restoreTrackingPiece(id, potLoc, " Point of Turn", " POT")) != null)
      {
         setPotId(id);
      }

   }

   /**
    * Slip and turn locations are captured only for counters currently on the board. A counter that
    * is off the board saves as null, and restoreTrackingPiece later discards it.
    */
   public GamePieceAttributes.SavePositionInfo getBoardLocationInfo()
   {
      BoardLocation ssLoc = null;
      if ((getSsId() != null) && (getGameController() != null))
      {
         GamePiece gp = getGameController().getGamePiece(getSsId());
         if (getGameController().isOnBoard(getSsId()))
         {
            ssLoc = gp.getBoardLocation();
         }
      }
      BoardLocation potLoc = null;
      if ((getPotId() != null) && (getGameController() != null))
      {
         GamePiece gp = getGameController().getGamePiece(getPotId());
         if (getGameController().isOnBoard(getPotId()))
         {
            potLoc = gp.getBoardLocation();
         }
      }
      System.out.println("ssloc = " + ssLoc + " turnLoc=" + potLoc);
      return new SFBSaveShipPositionInfo(getBoardLocation(), getFacing(), getNumOfMoves(), ssLoc, potLoc, getNumOfImpulseMoves());
   }

   /**
    * Defaults to 1 when no scaling attribute is stored.
    */
   public double getScaling()
   {
      return getDoubleAttribute("scaling", 1d);
   }

   public SSD getSSD()
   {
      return (SSD) getAttribute("SSD");
   }

   public Eaf getEaf()
   {
      return (Eaf) getAttribute("Eaf");
   }

   /**
    * The Eaf is edited in place, so callers such as markBttyUse must fire this themselves for
    * listeners to see the change.
    */
   public void fireEafChange()
   {
      firePieceChangeEvent("Eaf");
   }

   /**
    * Syncs the weapon status with the SSD. An entry whose box designation is destroyed gets status
    * -1, and a negative entry whose box is no longer destroyed is reset to 0. One change event
    * fires after the loop, only if an entry changed.
    */
   public void updateSystemBoxStatus()
   {
      SystemBoxStatus[] sbss = getSystemBoxStatus();
      SSD ssd = getSSD();
      boolean changed = false;
      if ((ssd != null) && (sbss != null))
      {
         for (int i = 0; i < sbss.length; i++)
         {
            SSD.Box box = ssd.findBoxByExactLocation(sbss[i].getX(), sbss[i].getY());
            if (box != null)
            {
               // state 2 marks a destroyed box
               if (box.getState(sbss[i].getDesignation()) == 2)
               {
                  sbss[i].setStatus((short) -1);
                  changed = true;
                  continue;
               }
               else if (sbss[i].getStatus() < 0)
               {
                  if (box.getState(sbss[i].getDesignation()) != 2)
                  {
                     sbss[i].setStatus((short) 0);
                     changed = true;
                  }
               }
            }
         }
         if (changed)
         {
            fireSystemBoxStatusChange();
         }
      }
   }

   public Vector getShuttleBoxAssignments()
   {
      return (Vector) getAttribute("shuttle_assignments");
   }

   public void setShuttleBoxAssignments(Vector boxAssignments)
   {
      setAttribute("shuttle_assignments", boxAssignments);
   }

   /**
    * Fires a change for shuttle_assignments, for callers that edit the stored Vector in place.
    */
   public void fireShuttleBoxAssignmentChange()
   {
      firePieceChangeEvent("shuttle_assignments");
   }

   // Vector of ExpendableBoxes
   public Vector getDroneStorage()
   {
      // Creates and stores an empty Vector on first access, so callers never receive null.
      if (getAttribute("drone_storage") == null)
      {
         setDroneStorage(new Vector());
      }
      return (Vector) getAttribute("drone_storage");
   }

   public void setDroneStorage(Vector storage)
   {
      setAttribute("drone_storage", storage);
   }

   public void fireDroneStorageChange()
   {
      firePieceChangeEvent("drone_storage");
   }

   // Vector of ExpendableBoxes
   public Vector getPlasmaStorage()
   {
      // Same lazy creation as drone storage, under the plasma_storage attribute.
      if (getAttribute("plasma_storage") == null)
      {
         setPlasmaStorage(new Vector());
      }
      return (Vector) getAttribute("plasma_storage");
   }

   public void setPlasmaStorage(Vector storage)
   {
      setAttribute("plasma_storage", storage);
   }

   public void fireePlasmaStorageChange()
   {
      firePieceChangeEvent("plasma_storage");
   }

   /**
    * Definition properties excluded from transferPropsToAttrs. A fresh Vector is built on each
    * call.
    */
   public Vector getExcludedTransferAttrs()
   {
      Vector keys = new Vector();
      keys.addElement("refit_name");
      keys.addElement("refit_settings");
      keys.addElement("ssd_image");
      keys.addElement("text_based");
      return keys;
   }

   public int getNumOfTBombs()
   {
      return getIntAttribute("num_of_tbombs", 0);
   }

   public void setNumOfTBombs(int tbombs)
   {
      setAttribute("num_of_tbombs", new Integer(tbombs));
   }

   public int getNumOfFakeTBombs()
   {
      return getIntAttribute("num_of_fake_tbombs", 0);
   }

   public void setNumOfFakeTBombs(int tbombs)
   {
      setAttribute("num_of_fake_tbombs", new Integer(tbombs));
   }

   public int getNumOfNSMs()
   {
      return getIntAttribute("num_of_nsms", 0);
   }

   public void setNumOfNSMs(int value)
   {
      setAttribute("num_of_nsms", new Integer(value));
   }

   public int getCrewUnits()
   {
      return getIntAttribute("crew_units", 0);
   }

   public void setCrewUnits(int value)
   {
      setAttribute("crew_units", new Integer(value));
   }

   public int getDeckCrews()
   {
      return getIntAttribute("deck_crews", 0);
   }

   public void setDeckCrews(int value)
   {
      setAttribute("deck_crews", new Integer(value));
   }

   public int getReplacementCrewUnits()
   {
      return getIntAttribute("replacement_crew_units", 0);
   }

   public void getReplacementCrewUnits(int value)
   {
      setAttribute("replacement_crew_units", new Integer(value));
   }

   public int getBoardParties()
   {
      return getIntAttribute("boarding_parties", 0);
   }

   public void setBoardParties(int parties)
   {
      setAttribute("boarding_parties", new Integer(parties));
   }

   /**
    * Reads the Integer directly and maps a missing value to 0.
    */
   public int getCommandos()
   {
      Integer c = (Integer) getAttribute("commandos");
      if (c == null) return 0;
      return c.intValue();
   }

   public void setCommandos(int parties)
   {
      setAttribute("commandos", new Integer(parties));
   }

   public int getHeavyWeaponsSquads()
   {
      Integer c = (Integer) getAttribute("heavy_weapons_squads");
      if (c == null) return 0;
      return c.intValue();
   }

   public void setHeavyWeaponsSquads(int parties)
   {
      setAttribute("heavy_weapons_squads", new Integer(parties));
   }

   public int getNumOfProbes()
   {
      return getIntAttribute("num_of_probes", 0);
   }

   public void setNumOfProbes(int probes)
   {
      setAttribute("num_of_probes", new Integer(probes));
   }

   public int getNumOfHetBonuses()
   {
      return getIntAttribute("num_of_hets", 0);
   }

   public void setNumOfHetBonuses(int hets)
   {
      setAttribute("num_of_hets", new Integer(hets));
   }

   public int getNumOfHetBonusesLeft()
   {
      return getIntAttribute("num_of_hets_left", 0);
   }

   public void setNumOfHetBonusesLeft(int hets)
   {
      setAttribute("num_of_hets_left", new Integer(hets));
   }

   /**
    * Returns the number before the first '-', so "5-6" gives 5. A missing or unparsable value
    * gives 6.
    */
   public int getBreakdown()
   {
      String breakdown = (String) getAttribute("breakdown");
      if (breakdown == null) return 6;
      Vector v = StringSplitter.splitString(breakdown, "-");
      try
      {
         return Integer.valueOf((String) v.elementAt(0)).intValue();
      }
      catch (Throwable t)
      {
         return 6;
      }
   }

   /**
    * Always stores the form "N-6", so setBreakdown(4) stores "4-6".
    */
   public void setBreakdown(int value)
   {
      setAttribute("breakdown", value + "-6");
   }

   /**
    * Recorded by processShipDefinition from ship_type before refits change it, and used as the
    * starting point of processSSD's type rebuild.
    */
   public String getBaseShipType()
   {
      return (String) getAttribute("base_ship_type");
   }

   public String getShipType()
   {
      return (String) getAttribute("ship_type");
   }

   public void setShipType(String value)
   {
      setAttribute("ship_type", value);
   }

   public int getBPV()
   {
      return getIntAttribute("bpv", 0);
   }

   public int getBaseBPV()
   {
      return getIntAttribute("base_bpv", 0);
   }

   public void setBPV(int value)
   {
      setAttribute("bpv", new Integer(value));
   }

   public int getEPV()
   {
      return getIntAttribute("epv", 0);
   }

   public int getBaseEPV()
   {
      return getIntAttribute("base_epv", 0);
   }

   public void setEPV(int value)
   {
      setAttribute("epv", new Integer(value));
   }

   public void setPanelLevel(int value)
   {
      setAttribute("panel_level", new Integer(value));
   }

   /**
    * Defaults to 0 when unset, which getFormattedAttribute shows as "Off".
    */
   public int getPanelLevel()
   {
      return getIntAttribute("panel_level", 0);
   }

   /**
    * Returns clones made with cloneObject, so edits to the result leave the stored groups alone.
    * With no groups the result is an empty array.
    */
   public PaPanelUtil.PanelGroup[] getPanelGroupsCopy()
   {
      PaPanelUtil.PanelGroup[] orgPanelGroups = getPanelGroups();
      PaPanelUtil.PanelGroup[] destPanelGroups = new PaPanelUtil.PanelGroup[orgPanelGroups.length];
      for (int i = 0; i < orgPanelGroups.length; i++)
      {
         destPanelGroups[i] = orgPanelGroups[i].cloneObject();
      }
      return destPanelGroups;
   }

   /**
    * Never returns null: a missing pa_panels gives an empty array.
    */
   public PaPanelUtil.PanelGroup[] getPanelGroups()
   {
      PaPanelUtil.PanelGroup[] groups = (PaPanelUtil.PanelGroup[]) getAttribute("pa_panels");
      if (groups == null) return new PaPanelUtil.PanelGroup[0];
      return groups;
   }

   public void setPanelGroups(PaPanelUtil.PanelGroup[] groups)
   {
      setAttribute("pa_panels", groups);
   }

   /**
    * True as soon as any drone rack, plasma launcher or plasma rack list is non-empty.
    */
   public boolean hasSeekingWeapons()
   {
      Vector v = getDroneRacks();
      if ((v != null) && (v.size() > 0)) return true;
      v = getPlasmaLaunchers();
      if ((v != null) && (v.size() > 0)) return true;
      v = getPlasmaRacks();
      if ((v != null) && (v.size() > 0)) return true;
      return false;
   }

   /**
    * Parses msc_notes once per load. A leading double quote is dropped, the text is split on
    * commas and each note is trimmed, so "\"N, X" becomes ["N", "X"]. A missing attribute caches
    * an empty array.
    */
   public String[] getMscNotes()
   {
      if (mscNotes == null)
      {
         String notes = getStringAttribute("msc_notes", null);
         if (notes == null)
         {
            mscNotes = new String[0];
         }
         else
         {
            if (notes.startsWith("\""))
            {
               notes = notes.substring(1);
            }
            Vector v = StringSplitter.splitString(notes, ",");
            mscNotes = new String[v.size()];
            v.copyInto(mscNotes);
            for (int i = 0; i < mscNotes.length; i++)
            {
               mscNotes[i] = mscNotes[i].trim();
            }
         }
      }
      return mscNotes;
   }

   /**
    * Nimble only when a whole note equals "N", case-sensitively.
    */
   public boolean isNimble()
   {
      String[] notes = getMscNotes();
      for (int i = 0; i < notes.length; i++)
      {
         if ("N".equals(notes[i])) return true;
      }
      return false;
   }

   /**
    * X ship only when a whole note equals "X". This also selects two PPTs per plasma launcher and
    * the higher HET bonus counts.
    */
   public boolean isXShip()
   {
      String[] notes = getMscNotes();
      for (int i = 0; i < notes.length; i++)
      {
         if ("X".equals(notes[i])) return true;
      }
      return false;
   }

   /**
    * Stores each record as its string form, so the attribute holds plain strings.
    */
   public void setReservePowerRecords(List list)
   {
      ArrayList attrs = new ArrayList();
      if (list != null)
      {
         for (int i = 0; i < list.size(); i++)
         {
            attrs.add(((ReservePowerRecord) list.get(i)).convertToString());
         }
      }
      setAttribute("res_power_recs", attrs);
   }

   /**
    * Builds new ReservePowerRecord objects from the stored strings on every call, so edits to them
    * must be saved with setReservePowerRecords.
    */
   public List getReservePowerRecords()
   {
      List list = (List) getAttribute("res_power_recs");
      List ret = new ArrayList();
      if (list != null)
      {
         for (int i = 0; i < list.size(); i++)
         {
            String attrs = (String) list.get(i);
            ret.add(new ReservePowerRecord(attrs));
         }
      }
      return ret;
   }

   /**
    * Stores deck crew actions as strings, in the same way as the reserve power records.
    */
   public void setDeckCrewActions(List list){
      ArrayList attrs = new ArrayList();
      if (list != null)
      {
         for (int i = 0; i < list.size(); i++)
         {
            attrs.add(((DeckCrewAction) list.get(i)).convertToString());
         }
      }
      setAttribute("deck_crew_recs", attrs);
   }
   
   /**
    * Returns freshly parsed DeckCrewAction objects each time. A missing attribute gives an empty
    * list.
    */
   public List getDeckCrewActions(){
      List list = (List) getAttribute("deck_crew_recs");
      List ret = new ArrayList();
      if (list != null)
      {
         for (int i = 0; i < list.size(); i++)
         {
            String attrs = (String) list.get(i);
            ret.add(new DeckCrewAction(attrs));
         }
      }
      return ret;
   }

   // --- Additional EAF Mastering
   public void markPhaserCapacitorUse(double value)
   {
      // log phaser capacitor usage
      Eaf eaf = getEaf();
      // Adds to the current turn's PhaserCapUsed value; a missing or unparsable value counts as 0,
      // so 1.5 plus 0.5 stores "2.0".
      double bttyUsed = 0d;
      try
      {
        bttyUsed = Double.valueOf(eaf.getValue("PhaserCapUsed", eaf.getCurrentTurn()));
      }
      catch (Throwable t) {}
      System.out.println("markPhaserCapacitorUse: capUsed = " +bttyUsed);
      eaf.setValue("PhaserCapUsed", ""+(bttyUsed + value));
      fireEafChange();
   }

   public void markBttyUse(double value)
   {
      // log batty usage
      Eaf eaf = getEaf();
      // Same read-add-write scheme on the RPU value: a missing or unparsable entry starts from 0,
      // and the sum is stored as a string before the Eaf change fires.
      double bttyUsed = 0d;
      try
      {
        bttyUsed = Double.valueOf(eaf.getValue("RPU", eaf.getCurrentTurn()));
      }
      catch (Throwable t) {}
      System.out.println("markBttyUse: bttyUsed = " +bttyUsed);
      eaf.setValue("RPU", ""+(bttyUsed + value));
      fireEafChange();
   }
   
   /**
    * The encoded string ends with "|shipDef|prefix". Both trailing fields are cut off before the
    * parent decodes the rest, so "base|ca.def|P" gives the parent "base", the definition "ca.def"
    * and the prefix "P". A string without '|' returns false at once. The definition loads after
    * the parent's decode.
    */
   public boolean decode(String s, String serPath)
   {
      if (s.indexOf("|") < 0) return false;  // Contains Ship Def attribute

      String pot_ss_prefix = s.substring(s.lastIndexOf("|") + 1);
      s = s.substring(0, s.lastIndexOf("|"));

      String ship_def = s.substring(s.lastIndexOf("|") + 1);
      s = s.substring(0, s.lastIndexOf("|"));
      boolean ret = super.decode(s, serPath);
      setPotSsPrefix(pot_ss_prefix);
      loadShipDefinition(ship_def);
      return ret;
   }

   /**
    * Save record that adds the point-of-slip and point-of-turn locations to the moving-piece
    * position info.
    */
   public static class SFBSaveShipPositionInfo extends SFBMovingGamePieceAttributes.SFBSavePositionInfo
   {

      static final long serialVersionUID = 3658839409470715582L;

      /**
       * Slip counter location, or null when the counter was not on the board.
       */
      BoardLocation ssLoc;

      /**
       * Turn counter location, or null when the counter was not on the board.
       */
      BoardLocation turnLoc;

      public SFBSaveShipPositionInfo(BoardLocation loc, int facing, int numOfMoves, BoardLocation slip, BoardLocation turn, int impulse)
      {
         super(loc, facing, numOfMoves, impulse);
         ssLoc = slip;
         turnLoc = turn;
      }

      public BoardLocation getSsLocation()
      {
         return ssLoc;
      }

      public BoardLocation getPotLocation()
      {
         return turnLoc;
      }

   }
}
