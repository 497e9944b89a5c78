/*
 * Keeps the attributes of a unit piece, which may be a fleet, a group or a ship, and works out its
 * combat and capability values. Race, designator, status, fighter counts, movement counters and
 * supply are stored in the inherited attribute map. Attack, defense, scout and the other
 * capability values are never stored: they are worked out on each read from the ship info table
 * entry for the piece's race and designator, using the normal or crippled factor that matches its
 * status. getAttribute sends those derived names to their calculators, so info columns and sorting
 * can treat them as ordinary attributes. decode must run before any table lookup, because it sets
 * the unit type, designator and race; on success it then refills fighters. Board moves reported to
 * changePiece update the movement counters and clear the current system.
 */
package gub.plugins.game.fne.gp;

import gub.event.PieceEvent;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.ShipInfoTable;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class UnitGamePieceAttributes extends CalcFacingGamePieceAttributes
{

  static final long serialVersionUID = 8166493632022543302L;

  /**
   * Keys for values kept in the attribute map; unit_type is written only through setUnitType,
   * which decode calls.
   */
  public final static String STATUS_ATTRIBUTE = "status";
  public final static String RACE_ATTRIBUTE = "race";
  public final static String UNIT_TYPE_ATTRIBUTE = "unit_type";
  public final static String FIGHTER_ATTRIBUTE = "fighters";
  public final static String HEAVY_FIGHTER_ATTRIBUTE = "heavy_fighters";
  public final static String PF_ATTRIBUTE = "num_of_pfs";
  public final static String DESIGNATOR_ATTRIBUTE = "designator";
  public final static String NUM_OF_PDUS_ATTRIBUTE = "num_of_pdus";
  public final static String RESUPPLY_FIGHTERS_ATTRIBUTE = "resupply_fighters";
  public final static String RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE = "resupply_heavy_fighters";

  /**
   * Of these keys, movement_phase, movement_turn, system and insupply hold stored values; the
   * rest, up to heavy_fighter_type, are never stored and are worked out in getAttribute from the
   * ship info table.
   */
  public final static String ATTACK_ATTRIBUTE = "attack";
  public final static String DEFENSE_ATTRIBUTE = "defense";
  public final static String COMMAND_RATING_ATTRIBUTE = "command_rating";
  public final static String MOVEMENT_PHASE_ATTRIBUTE = "movement_phase";
  public final static String MOVEMENT_TURN_ATTRIBUTE = "movement_turn";
  public final static String IS_SCOUT_ATTRIBUTE = "is_scout";
  public final static String EW_FACTORS_ATTRIBUTE = "ew_factors";
  public final static String DRONE_FACTORS_ATTRIBUTE = "drone_factors";
  public final static String SYSTEM_ATTRIBUTE = "system";
  public final static String INSUPPLY_ATTRIBUTE = "insupply";
  public final static String IS_SHIP_ATTRIBUTE = "is_ship";
  public final static String IS_TUG_ATTRIBUTE = "is_tug";
  public final static String PF_CAPACITY_ATTRIBUTE = "pf_capacity";
  public final static String IS_FAST_ATTRIBUTE = "is_fast";
  public final static String IS_XSHIP_ATTRIBUTE = "is_xship";
  public final static String STATUS_NUMBER_ATTRIBUTE = "status_number";
  public final static String FIGHTER_CAPACITY_ATTRIBUTE = "fighter_capacity";
  public final static String HEAVY_FIGHTER_CAPACITY_ATTRIBUTE = "heavy_fighter_capacity";
  public final static String HEAVY_FIGHTER_TYPE_ATTRIBUTE = "heavy_fighter_type";
  /**
   * The status strings getStatusNumber ranks as 1, 2 and 3; any other status string ranks
   * Integer.MAX_VALUE, so it sorts after destroyed pieces.
   */
  public final static String STATUS_CRIPPLED = "Crippled";
  public final static String STATUS_NORMAL = "Normal";
  public final static String STATUS_DESTROYED = "Destroyed";
  public final static String FLEET_DESIGNATOR = "Fleet";
  public final static String GROUP_DESIGNATOR = "Group";

  /**
   * Codes stored under unit_type. Most ship-table lookups give zero or false unless the type is
   * SHIP_PIECE, and an unset type reads as -1.
   */
  public final static int FLEET_PIECE = 1;
  public final static int GROUP_PIECE = 2;
  public final static int SHIP_PIECE = 3;

  public UnitGamePieceAttributes(GamePiece gp)
  {
    super(gp);
  }

  protected void initAttributes()
  {
    // Fighters are seeded as a Double and heavy fighters as an Integer, to match the
    // getDoubleAttribute and getIntAttribute readers. insupply starts true, and the unit type is
    // left unset until decode supplies it.
    super.initAttributes();
    setAttribute(RACE_ATTRIBUTE, "");
    setAttribute(DESIGNATOR_ATTRIBUTE, "");
    setAttribute(STATUS_ATTRIBUTE, STATUS_NORMAL);
    setAttribute(SYSTEM_ATTRIBUTE, "");
    setAttribute(FIGHTER_ATTRIBUTE, new Double(0));
    setAttribute(HEAVY_FIGHTER_ATTRIBUTE, new Integer(0));
    setAttribute(PF_ATTRIBUTE, new Integer(0));
    setAttribute(MOVEMENT_PHASE_ATTRIBUTE, new Integer(0));
    setAttribute(MOVEMENT_TURN_ATTRIBUTE, new Integer(0));
    setAttribute(INSUPPLY_ATTRIBUTE, new Boolean(true));
    setAttribute(NUM_OF_PDUS_ATTRIBUTE, new Integer(0));
    setAttribute(RESUPPLY_FIGHTERS_ATTRIBUTE, new Integer(0));
    setAttribute(RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE, new Integer(0));
  }

  /**
  * Gets a Vector containing the names of all attributes that
  * should be shown in an info column.
  */
  public Vector getInfoColumns()
  {
    // Derived names such as attack and is_tug are listed here even though nothing is stored under
    // them; getAttribute resolves them when a column is read.
    Vector columns = super.getInfoColumns();
    columns.addElement(DESIGNATOR_ATTRIBUTE);
    columns.addElement(RACE_ATTRIBUTE);
    columns.addElement(STATUS_ATTRIBUTE);
    columns.addElement(FIGHTER_ATTRIBUTE);
    columns.addElement(HEAVY_FIGHTER_ATTRIBUTE);
    columns.addElement(ATTACK_ATTRIBUTE);
    columns.addElement(DEFENSE_ATTRIBUTE);
    columns.addElement(COMMAND_RATING_ATTRIBUTE);
    columns.addElement(MOVEMENT_PHASE_ATTRIBUTE);
    columns.addElement(MOVEMENT_TURN_ATTRIBUTE);
    columns.addElement(IS_SCOUT_ATTRIBUTE);
    columns.addElement(EW_FACTORS_ATTRIBUTE);
    columns.addElement(DRONE_FACTORS_ATTRIBUTE);
    columns.addElement(PF_ATTRIBUTE);
    columns.addElement(INSUPPLY_ATTRIBUTE);
    columns.addElement(IS_TUG_ATTRIBUTE);
    columns.addElement(PF_CAPACITY_ATTRIBUTE);
    columns.addElement(RESUPPLY_FIGHTERS_ATTRIBUTE);
    columns.addElement(RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE);
    return columns;
  }

  /**
   * Returns the value of the named attribute. A null name gives null.
   * The derived pseudo-attributes such as attack are calculated here.
   */
  public synchronized Object getAttribute(String attr)
  {
    // The null check must come first, because every branch below calls attr.equals. Derived names
    // are tested before the superclass lookup, so any stored value under the same key would never
    // be returned.
    if (attr == null)
      return null;
    if (attr.equals(ATTACK_ATTRIBUTE))
      return new Integer(getAttack());
    if (attr.equals(DEFENSE_ATTRIBUTE))
      return new Integer(getDefense());
    if (attr.equals(COMMAND_RATING_ATTRIBUTE))
    {
      return new Integer(getCommandRating());
    }
    if (attr.equals(IS_SHIP_ATTRIBUTE))
      return new Boolean(isShip());
    if (attr.equals(IS_FAST_ATTRIBUTE))
      return new Boolean(isFast());
    if (attr.equals(IS_TUG_ATTRIBUTE))
      return new Boolean(isTug());
    if (attr.equals(IS_XSHIP_ATTRIBUTE))
      return new Boolean(isXShip());
    if (attr.equals(IS_SCOUT_ATTRIBUTE))
      return new Boolean(isScout());
    if (attr.equals(EW_FACTORS_ATTRIBUTE))
    {
      return new Integer(getEWFactors());
    }
    if (attr.equals(DRONE_FACTORS_ATTRIBUTE))
      return new Integer(getDroneFactors());
    if (attr.equals(STATUS_NUMBER_ATTRIBUTE))
      return new Integer(getStatusNumber());
    // Fighter capacity comes back as a Float, while the fighters attribute itself is stored as a
    // Double.
    if (attr.equals(FIGHTER_CAPACITY_ATTRIBUTE))
      return new Float(getFighterCapacity());
    if (attr.equals(HEAVY_FIGHTER_CAPACITY_ATTRIBUTE))
      return new Integer(getHeavyFighterCapacity());
    if (attr.equals(HEAVY_FIGHTER_TYPE_ATTRIBUTE))
      return new Character(getHeavyFighterType());

    if (attr.equals(PF_CAPACITY_ATTRIBUTE))
    {
      return new Integer(getPFCapacity());
    }
    // Every name not matched above, including stored ones such as race and status, is read from
    // the inherited map.
    return super.getAttribute(attr);
  }

  public Comparable getSortAttribute(String attr)
  {
    // The derived numeric names already come back as Integer values, so they are returned as
    // Comparable with no conversion. Boolean derived names such as is_tug fall through to the
    // superclass.
    Object value = getAttribute(attr);
    if (attr.equals(ATTACK_ATTRIBUTE) ||
      attr.equals(DEFENSE_ATTRIBUTE) ||
      attr.equals(COMMAND_RATING_ATTRIBUTE) ||
      attr.equals(EW_FACTORS_ATTRIBUTE) ||
      attr.equals(DRONE_FACTORS_ATTRIBUTE) ||
      attr.equals(STATUS_NUMBER_ATTRIBUTE) ||
      attr.equals(MOVEMENT_PHASE_ATTRIBUTE) ||
      attr.equals(MOVEMENT_TURN_ATTRIBUTE) ||
      attr.equals(PF_CAPACITY_ATTRIBUTE))
    {
      return (Comparable) value;
    }
    // Status sorts by rank rather than by text: Normal 1, Crippled 2, Destroyed 3. Sorting the
    // text would put Crippled before Normal.
    if (attr.equals(STATUS_ATTRIBUTE))
      return new Integer(getStatusNumber());
    return super.getSortAttribute(attr);
  }

  protected void changePiece(PieceEvent ev)
  {
    // The superclass handles the event first; the movement bookkeeping below only adds to it.
    super.changePiece(ev);

    System.out.println("STBTMP:UnitGamePieceAttributes:changePiece:" +
                       ev.getType() + "|" + ev.getSentBy() + "|" +
                       ev.getId() + "|" + ev.getAttribute() + "|" +
                       ev.getObject() + "|" + ev.getOldValue() + "|" +
                       ev.getNewValue() + "|" + ev.getParameter());

    // Movement counters grow by the hex range between the old and new locations, computed with the
    // map's odd-top layout. For example, a 3-hex move takes a phase count of 2 to 5. An undo
    // subtracts the same range and then clamps at zero, so undoing that 3-hex move from a count of
    // 1 gives 0, not -2.
    if ("boardLocation".equals(ev.getAttribute()))
    {
      if (!ev.isUndo())
      {
        int distance = HexMapUtil.range((BoardLocation) ev.getOldValue(), (BoardLocation) ev.getNewValue(), getGameBoard().getMap().getOddTop());
        setMovementPhase(getMovementPhase() + distance);
        setMovementTurn(getMovementTurn() + distance);
      }
      else
      {
        int distance = HexMapUtil.range((BoardLocation) ev.getOldValue(), (BoardLocation) ev.getNewValue(), getGameBoard().getMap().getOddTop());
        setMovementPhase(getMovementPhase() - distance);
        setMovementTurn(getMovementTurn() - distance);
        if (getMovementPhase() < 0)
          setMovementPhase(0);
        if (getMovementTurn() < 0)
          setMovementTurn(0);
      }
    }
    // Any change of board location, undo included, clears the current system.
    if ("boardLocation".equals(ev.getAttribute()))
    {
      setCurrentSystem("");
    }
  }

  protected boolean attributeShouldBeAppliedToStack(String attr)
  {
    // Supply state is marked to be applied to the whole stack; every other attribute defers to the
    // superclass rule.
    if (attr.equals(INSUPPLY_ATTRIBUTE))
      return true;
    return super.attributeShouldBeAppliedToStack(attr);
  }

  public boolean isPDU()
  {
    // Only ship pieces can be PDUs. The lookup creates an entry if the table lacks one, and it
    // returns null only when the table itself is missing.
    if (getUnitType() != SHIP_PIECE)
      return false;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    return sit.isPDU();
  }

  public int getNumberOfPDUs()
  {
    return getIntAttribute(NUM_OF_PDUS_ATTRIBUTE);
  }

  public void setNumberOfPDUs(int num)
  {
    // Refuses to store a PDU count on a piece that is not a PDU, so num_of_pdus stays at its
    // default of 0 on such pieces.
    if (!isPDU())
      throw new RuntimeException("It should never be possible to set the number of PDUs on a non-PDU piece.");
    setAttribute(NUM_OF_PDUS_ATTRIBUTE, num);
  }

  public String getFleetName()
  {
    // Climbs the stack chain until it reaches a fleet piece. A ship in a group in a fleet
    // therefore goes ship, then group, then fleet, and returns the fleet's name. An empty stack id
    // or a piece that cannot be found gives an empty string. The cast assumes each stack piece
    // carries these attributes.
    if (getUnitType() == FLEET_PIECE)
      return getPieceName();
    if ("".equals(getStackPiece()))
      return "";
    GamePiece fp = getGameController().getGamePiece(getStackPiece());
    if (fp == null)
      return "";
    return ((UnitGamePieceAttributes) fp.getAttributeObject()).getFleetName();
  }


  public short getAttack()
  {
    // Offensive potential is halved with integer division when the unit is out of supply, so 7
    // becomes 3. Defense, below, is not affected by supply.
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    if (getInSupply()) return factor.getOffensivePotential();
    else return (short) (factor.getOffensivePotential() / 2);
  }

  public short getDefense()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getDefensivePotential();
  }

  public boolean hasCrippledSide()
  {
    // A ship has a crippled side only when its entry gives the crippled side a positive defensive
    // potential.
    if (getUnitType() != SHIP_PIECE)
      return false;
    return getShipInfoEntry().getCrippledDefensivePotential() > 0;
  }

  public int getStatusChangeDamageResolved(String newStatus, String oldStatus)
  {
    // Gives the change in damage-absorbing potential between two statuses. With defensive
    // potential 6 and crippled potential 3, going from Normal to Crippled gives 3 - 9 = -6, and
    // going from Crippled to Destroyed gives 0 - 3 = -3.
    if (getUnitType() != SHIP_PIECE)
      return 0;
    if (getShipInfoEntry() == null)
      return 0;
    return getDamageResolvePossibility(newStatus) - getDamageResolvePossibility(oldStatus);
  }

  public int getDamageResolvePossibility()
  {
    return getDamageResolvePossibility(getStatus());
  }

  public int getDamageResolvePossibility(String status)
  {
    if (getUnitType() != SHIP_PIECE)
      return 0;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    if (sit == null)
      return 0;
    // A normal ship counts both sides, a crippled one only its crippled side, and any other status
    // counts 0.
    if (status.equals(STATUS_NORMAL))
      return sit.getDefensivePotential() + sit.getCrippledDefensivePotential();
    if (status.equals(STATUS_CRIPPLED))
      return sit.getCrippledDefensivePotential();
    return 0;
  }

  public short getCommandRating()
  {
    // Command rating comes from the entry alone, so the status does not change it.
    if (getUnitType() != SHIP_PIECE)
      return 0;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    if (sit == null)
      return 0;
    return sit.getCommandRating();
  }

  public boolean isShip()
  {
    if (getUnitType() != SHIP_PIECE)
      return false;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    if (sit == null)
      return false;
    return sit.isShip();
  }

  public boolean isFast()
  {
    // This and the factor-based readers below all give false, zero or a blank for pieces that are
    // not ships, for a missing table, and for statuses other than Normal or Crippled, because
    // getCurrentFactor returns null in each of those cases.
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return false;
    return factor.isFast();
  }

  public boolean isPenal()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return false;
    return factor.isPenal();
  }

  public boolean isXShip()
  {
    if (getUnitType() != SHIP_PIECE)
      return false;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    if (sit == null)
      return false;
    // Destroyed pieces, or pieces with any unknown status, are never counted as X-ships.
    if (!getStatus().equals(STATUS_NORMAL) && !getStatus().equals(STATUS_CRIPPLED))
      return false;
    return sit.isXShip();
  }

  public boolean isTug()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return false;
    return factor.isTug();
  }

  public boolean isScout()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return false;
    return factor.isScout();
  }

  public boolean isTender()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return false;
    return factor.isTender();
  }

  public int getPFCapacity()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getPFCapacity();
  }

  public short getEWFactors()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getEWFactors();
  }

  public short getDroneFactors()
  {
    // Out of supply, drone factors drop to zero, whereas attack is only halved.
    if (!getInSupply())
      return 0;
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getDroneBombardmentFactor();
  }

  public float getFighterCapacity()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getFighterCapacity();
  }

  public int getHeavyFighterCapacity()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getHeavyFighterCapacity();
  }

  public int getResupplyFighterCapacity()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getResupplyFighterCapacity();
  }

  public short getResupplyHeavyFighterCapacity()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return 0;
    return factor.getResupplyHeavyFighterCapacity();
  }

  public char getHeavyFighterType()
  {
    ShipInfoTable.Factor factor = getCurrentFactor();
    if (factor == null)
      return ' ';
    return factor.getHeavyFighterType();
  }

  public void refillFighters()
  {
    refillFighters(false);
  }

  public void refillFighters(boolean fullForce)
  {
    // Non-ships and fighter-holder entries, which are the pieces createFighterCoin produces, are
    // skipped. Out of supply, a refill happens only when fullForce is set.
    if (getUnitType() != SHIP_PIECE)
      return;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    if (sit.isFtrHolder())
      return;
    if (fullForce || getInSupply())
    {
      if (getStatus().equals(STATUS_NORMAL))
      {
        // Fighter counts come from the entry's per-status fields, while the resupply capacities
        // come from the factor for the same status. A destroyed piece, or one with another status,
        // is left as it is.
        ShipInfoTable.Factor f = sit.getNormalFactor();
        setFighters(sit.getFighterFactors());
        setHeavyFighters(sit.getHeavyFighterFactors());
        setResupplyFighters(f.getResupplyFighterCapacity());
        setResupplyHeavyFighters(f.getResupplyHeavyFighterCapacity());
      }
      else if (getStatus().equals(STATUS_CRIPPLED))
      {
        ShipInfoTable.Factor f = sit.getCrippledFactor();
        setFighters(sit.getCrippledFighterFactors());
        setHeavyFighters(sit.getCrippledHeavyFighterFactors());
        setResupplyFighters(f.getResupplyFighterCapacity());
        setResupplyHeavyFighters(f.getResupplyHeavyFighterCapacity());
      }
    }
  }

  public int getStatusNumber()
  {
    // Numeric rank of the status, used when sorting on status and status_number.
    if (getStatus().equals(STATUS_NORMAL))
      return 1;
    if (getStatus().equals(STATUS_CRIPPLED))
      return 2;
    if (getStatus().equals(STATUS_DESTROYED))
      return 3;
    return Integer.MAX_VALUE;
  }

  public int getNormalShipEquivalents()
  {
    // The entry's ship equivalents plus one if the current factor is fast and one more if the ship
    // is an X-ship. For example, a base of 2 that is both fast and an X-ship gives 4. There is no
    // unit type check before the entry lookup.
    int se = getShipInfoEntry().getShipEquivalents();
    if (isFast())
      se++;
    if (isXShip())
      se++;
    return se;
  }

  public void createFighterCoin()
  {
    // Moves all of this unit's fighters and heavy fighters onto a new fighter-holder piece of the
    // same race. The new piece is placed at the same board location and stack with Normal status,
    // and this unit's counts are then zeroed. The call throws if the race has no fighter-holder
    // entry.
    ShipInfoTable sit = ShipInfoTable.getShipInfoTable();
    ShipInfoTable.Entry sie = sit.getFtrHolderForRace(getRace());
    if (sie == null)
      throw new RuntimeException("No fighter coin exists for " + getRace());
    UnitGamePiece newPiece = (UnitGamePiece) ((FNEGamePlugin) getGamePlugin()).createShipPiece(getRace(), sie.getDesignator(), getBoardLocation(), "", getStackPiece(), STATUS_NORMAL);

    double ftrs = getFighters();
    int hfs = getHeavyFighters();
    newPiece.setFighters(ftrs);
    newPiece.setHeavyFighters(hfs);
    setFighters(0);
    setHeavyFighters(0);
    // When this unit belongs to a stack, the new coin is also added to that stack piece, so it
    // travels with the unit.
    if (!"".equals(getStackPiece()))
      getGameController().getGamePiece(getStackPiece()).addPieceToStack(newPiece.getID());
  }


  protected ShipInfoTable.Entry getShipInfoEntry()
  {
    // Lookups through this entry point create a missing entry in an existing table, but return
    // null when the table itself is missing.
    return getShipInfoEntry(true);
  }

  protected ShipInfoTable.Entry getShipInfoEntry(boolean createEntryIfAbsent)
  {
    return getShipInfoEntry(createEntryIfAbsent, false);
  }

  protected ShipInfoTable.Entry getShipInfoEntry(boolean createEntryIfAbsent, boolean createSitIfAbsent)
  {
    // Full lookup. When the table is missing, it logs the fact and then either builds a fresh
    // table or returns null, depending on createSitIfAbsent. When the table has no entry for this
    // race and designator, it logs that and creates one only if createEntryIfAbsent is set.
    ShipInfoTable.Entry sie = null;
    ShipInfoTable sit = ShipInfoTable.getShipInfoTable();
    if (sit == null)
    {
      System.err.println("The SIT Table is missing.");
      if (createSitIfAbsent)
        sit = new ShipInfoTable();
      else
      {
        return sie;
      }
    }
    if (null == (sie = sit.getEntry(getRace(), getDesignator())))
    {
      System.err.println("There is no SIT entry for " + getRace() + "/" + getDesignator());
      if (createEntryIfAbsent)
        sie = sit.createEntry(getRace(), getDesignator());
    }

    return sie;
  }

  protected ShipInfoTable.Factor getCurrentFactor()
  {
    // Chooses the normal or crippled factor by status. Every other case gives null, which callers
    // turn into zero, false or a blank.
    if (getUnitType() != SHIP_PIECE)
      return null;
    ShipInfoTable.Entry sit = getShipInfoEntry();
    if (sit == null)
      return null;
    if (getStatus().equals(STATUS_NORMAL))
      return sit.getNormalFactor();
    if (getStatus().equals(STATUS_CRIPPLED))
      return sit.getCrippledFactor();
    return null;
  }

  /*  SET/GET Attribute value methods  */
  public void setRace(String race)
  {
    setAttribute(RACE_ATTRIBUTE, race);
  }

  public String getRace()
  {
    // The string getters cast the stored value, so these attributes must be set as Strings.
    return (String) getAttribute(RACE_ATTRIBUTE);
  }

  public void setDesignator(String des)
  {
    setAttribute(DESIGNATOR_ATTRIBUTE, des);
  }

  public String getDesignator()
  {
    return (String) getAttribute(DESIGNATOR_ATTRIBUTE);
  }

  public void setStatus(String status)
  {
    setAttribute(STATUS_ATTRIBUTE, status);
  }

  public String getStatus()
  {
    return (String) getAttribute(STATUS_ATTRIBUTE);
  }

  public void setCurrentSystem(String system)
  {
    setAttribute(SYSTEM_ATTRIBUTE, system);
  }

  public String getCurrentSystem()
  {
    return (String) getAttribute(SYSTEM_ATTRIBUTE);
  }


  public void setFighters(double ftrs)
  {
    setAttribute(FIGHTER_ATTRIBUTE, new Double(ftrs));

  }

  public double getFighters()
  {
    // Fighters are fractional and read with a default of 0 if absent; heavy fighters and the
    // resupply counts are whole numbers.
    return getDoubleAttribute(FIGHTER_ATTRIBUTE, 0);
  }

  public void setHeavyFighters(int hf)
  {
    setAttribute(HEAVY_FIGHTER_ATTRIBUTE, new Integer(hf));
  }

  public int getHeavyFighters()
  {
    return getIntAttribute(HEAVY_FIGHTER_ATTRIBUTE, 0);
  }

  public void setResupplyFighters(int numFtrs)
  {
    setAttribute(RESUPPLY_FIGHTERS_ATTRIBUTE, new Integer(numFtrs));

  }

  public int getResupplyFighters()
  {
    return getIntAttribute(RESUPPLY_FIGHTERS_ATTRIBUTE, 0);
  }

  public void setResupplyHeavyFighters(int numFtrs)
  {
    setAttribute(RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE, new Integer(numFtrs));
  }

  public int getResupplyHeavyFighters()
  {
    return getIntAttribute(RESUPPLY_HEAVY_FIGHTERS_ATTRIBUTE, 0);
  }

  public void setNumOfPFs(int pfs)
  {
    setAttribute(PF_ATTRIBUTE, new Integer(pfs));

  }

  public int getNumOfPFs()
  {
    return getIntAttribute(PF_ATTRIBUTE, 0);
  }

  public void setMovementPhase(int phase)
  {
    setAttribute(MOVEMENT_PHASE_ATTRIBUTE, new Integer(phase));
  }

  public int getMovementPhase()
  {
    return getIntAttribute(MOVEMENT_PHASE_ATTRIBUTE, 0);
  }

  public void setMovementTurn(int turn)
  {
    setAttribute(MOVEMENT_TURN_ATTRIBUTE, new Integer(turn));
  }

  public int getMovementTurn()
  {
    return getIntAttribute(MOVEMENT_TURN_ATTRIBUTE, 0);
  }

  public boolean getInSupply()
  {
    // Reads as in supply when the attribute is absent, matching the initAttributes default.
    return getBooleanAttribute(INSUPPLY_ATTRIBUTE, true);
  }

  public void setInSupply(boolean state)
  {
    setAttribute(INSUPPLY_ATTRIBUTE, new Boolean(state));
  }

  public void setServerPieceId(int pieceId)
  {
    setAttribute("server_piece_id", new Integer(pieceId));
  }

  public int getServerPieceId()
  {
    // Uses a literal key that is not among the constants, and reads -1 when nothing has been set.
    return getIntAttribute("server_piece_id", -1);
  }

  public void setUnitType(int type)
  {
    setAttribute(UNIT_TYPE_ATTRIBUTE, new Integer(type));
  }

  public int getUnitType()
  {
    // Reads -1 until decode or setUnitType stores a type, and -1 matches none of the piece
    // constants.
    return getIntAttribute(UNIT_TYPE_ATTRIBUTE, -1);
  }

  protected String getPatternReplacementString()
  {
    // Ships get "front", "back" or "dest" from their status. Fleets use their label with spaces
    // turned into underscores when the whole result is 1 to 8 letters or underscores. For example,
    // "Red One" becomes "Red_One" and is used, while "Home Fleet" becomes "Home_Fleet", which is
    // 10 characters, so it falls back to "front", as groups and other types always do.
    if (getUnitType() == SHIP_PIECE)
    {
      if (STATUS_CRIPPLED.equals(getStatus()))
        return "back";
      if (STATUS_DESTROYED.equals(getStatus()))
        return "dest";
      return "front";
    }
    if (getUnitType() == FLEET_PIECE)
    {
      // Use the label itself when it is a short name of letters and underscores
      String fleetName = getLabel().replaceAll(" ", "_");
      Matcher m = Pattern.compile("[A-Za-z_]{1,8}").matcher(fleetName);
      if (m.matches())
        return m.group();

    }
    return "front";
  }

  /**
   * Strips the unit type, designator and race from the end of the
   * '|'-separated description before handing the rest to the superclass.
   */
  public boolean decode(String fullDescription, String baseType)
  {
    // The type is the last item in the encoded name, then designator, then race
    String[] decodeItems = {UNIT_TYPE_ATTRIBUTE, DESIGNATOR_ATTRIBUTE, RACE_ATTRIBUTE};
    // Peels items off the right end of the string. "X|Fed|CA|3" sets type 3, designator CA and
    // race Fed, then passes "X" to the superclass. Fewer than three separators returns false, but
    // any values already peeled stay set. A type that is not numeric makes Integer.parseInt throw.
    for (int c = 0; c < decodeItems.length; c++)
    {
      if (fullDescription.indexOf("|") < 0)
        return false;
      String item = fullDescription.substring(fullDescription.lastIndexOf("|") + 1);
      switch (c)
      {
        case 0: // Piece Type
          setUnitType(Integer.parseInt(item));
          break;
        case 1: // Piece Designator
          setDesignator(item);
          break;
        case 2: // Race
          setRace(item);
          break;
        default:
          return false;
      }
      fullDescription = fullDescription.substring(0, fullDescription.lastIndexOf("|"));
    }
    // Fighters are refilled only after a successful decode, because refilling needs the unit type,
    // designator and race set above for its table lookup.
    boolean ret = super.decode(fullDescription, baseType);
    if (ret)
      refillFighters();
    return ret;
  }

}
