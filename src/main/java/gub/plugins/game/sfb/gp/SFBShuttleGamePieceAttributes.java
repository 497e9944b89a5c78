/*
 * Keeps the attribute map for a shuttle or fighter piece. It sets defaults and offers typed
 * accessors over string keys. Loading a fighter definition builds a FighterSSD. setFighterSSD then
 * runs processSSD, which turns the SSD's weapon boxes into SystemBoxStatus entries and rebuilds
 * the expendables. The definition's properties are then copied into attributes through the shared
 * convertor, and current speed is reset to max speed. In the packed form,
 * "|shuttle_type|fighterDefFile" follows the parent's fields, and decode strips those two fields
 * from the right.
 */
package gub.plugins.game.sfb.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.sfb.FighterDefinition;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class SFBShuttleGamePieceAttributes extends SFBMovingGamePieceAttributes {

	static final long serialVersionUID = 2891345264576215020L;
	/**
	 * A plain flag that only its own getter and setter read or write.
	 */
	boolean libraryBased = false;
	
	public SFBShuttleGamePieceAttributes (GamePiece owner) {
		super(owner);
	}

	protected void initAttributes() {
    super.initAttributes();
		setAttribute("shuttle_type", "");
		setAttribute("mission", "");
		setAttribute("special_orders", "");
		setAttribute("target", "You");
		setAttribute("impulse_launched", "?.?");
		setAttribute("launch_unit_id", "");
		setAttribute("drone_load", "");
		setAttribute("damage_taken", new Integer(0));
		setAttribute("shuttle_bay", new Integer(-1));
		setAttribute("size_class", new Integer(6));
		setAttribute("unit_type", "Shuttle");
		setAttribute("launched_drones", false);
		// A comma-separated list of attribute names to conceal; getRevealColumns below names
		// mission and target as columns that may be revealed.
		setAttribute("hidden", "mission,target,special_orders,speed_plot");
		setActualSpeed(6);
	}

	public Vector getRevealColumns() {
	  Vector revealColumns = super.getRevealColumns();
	  revealColumns.addElement("mission");
	  revealColumns.addElement("target");
		return revealColumns;
	}

	public Vector getInfoColumns() {
		Vector infoColumns = super.getInfoColumns();
		infoColumns.addElement("shuttle_type");
		infoColumns.addElement("impulse_launched");
		infoColumns.addElement("launch_unit_id");
		infoColumns.addElement("damage_taken");
		infoColumns.addElement("mission");
		infoColumns.addElement("target");
		infoColumns.addElement("special_orders");
		return infoColumns;
	}

  /**
   * launch_unit_id and target are stored as unit id strings and shown as unit labels; any other
   * attribute, or a null value, goes to the superclass formatting.
   */
  public String getFormattedAttribute (String attr) {
    Object attribute = getAttribute(attr);
    if (attribute != null) {
      if (attr.equals("launch_unit_id") || attr.equals("target")) {
        return getUnitLabel((String) attribute);
      } else {
        return super.getFormattedAttribute(attr);
      }
    } else
      return super.getFormattedAttribute(attr);
  }
  
  public boolean getLibraryBased () {
    return this.libraryBased;
  }
  
  public void setLibraryBased (boolean libraryBased) {
    this.libraryBased = libraryBased;
  }
  
  public String getShuttleType () {
    return (String) getAttribute("shuttle_type");
  }
  
  public void setShuttleType (String type) {
    setAttribute("shuttle_type", type);
  }
  
  public String getMission () {
    return (String) getAttribute("mission");
  }
  
  public void setMission (String mission) {
    setAttribute("mission", mission);
  }
  
  public String getImpulseLaunched () {
    return (String) getAttribute("impulse_launched");
  }
  
  public void setImpulseLaunched (String impulseLaunched) {
    setAttribute("impulse_launched", impulseLaunched);
  }
  
  public String getSpecialOrders () {
    return (String) getAttribute("special_orders");
  }
  
  public void setSpecialOrders (String specialOrders) {
    setAttribute("special_orders", specialOrders);
  }
  
  public String getTarget () {
    return (String) getAttribute("target");
  }
  
  public void setTarget (String target) {
    setAttribute("target", target);
  }
  
  public String getLaunchUnitId () {
    return (String) getAttribute("launch_unit_id");
  }
  
  public void setLaunchUnitId (String unitId) {
    setAttribute("launch_unit_id", unitId);
  }
  
  public boolean getLaunchedDrones () {
    return getBooleanAttribute("launched_drones", false);
  }
  
  public void setLaunchedDrones (boolean launched) {
    setAttribute("launched_drones", launched);
  }
  
  public int getDamageTaken () {
    return ((Integer) getAttribute("damage_taken")).intValue();
  }
  
  /**
   * The SSD change event fires only when an SSD is attached and its setDamage returns true.
   */
  public void setDamageTaken (int damage) {
    setAttribute("damage_taken", new Integer(damage));
    if (getFighterSSD() != null && getFighterSSD().setDamage(damage))
      fireFighterSSDChange();
  }

  /**
   * Falls back to 32 when no max_speed attribute has been transferred from a fighter definition.
   */
  public int getMaxSpeed () {
    return getIntAttribute("max_speed", 32);
  }

  public int getSizeClass () {
    return getIntAttribute("size_class", 6);
  }

  /**
   * Looks up the SSD box at exactly the status's coordinates; with no SSD or no box there, the arc
   * is 0.
   */
  public int getFiringArc (SystemBoxStatus sbs, boolean rolled) {
    FighterSSD ssd = getFighterSSD();
    if (ssd == null)
      return 0;
    FighterSSD.Box box = ssd.findBoxByExactLocation(sbs.getX(), sbs.getY());
    if (box == null)
      return 0;
    return box.getFiringArc();
  }

  /**
   * The load is stored as a string and rebuilt into a new Vector of type definitions on every
   * call; setDroneLoad serialises the other way.
   */
  public Vector getDroneLoad () {
    return ExpendableTypeDef.createTypeDefs((String) getAttribute("drone_load"));
  }

  public void setDroneLoad (Vector droneLoad) {
    setAttribute("drone_load", ExpendableTypeDef.createTypeDefString(droneLoad));
  }

  public void setShuttleBay (int bay) {
    setAttribute("shuttle_bay", new Integer(bay));
  }

  /**
   * -1, set in initAttributes, is the value before any bay is assigned; the prompt dialog sets the
   * 1-based bay number or 0.
   */
  public int getShuttleBay () {
    return ((Integer) getAttribute("shuttle_bay")).intValue();
  }

  public FighterSSD getFighterSSD () {
    return (FighterSSD) getAttribute("fighter_ssd");
  }

  /**
   * Storing the SSD always triggers processSSD, so box statuses and expendables follow every SSD
   * change.
   */
  public void setFighterSSD (FighterSSD ssd) {
    setAttribute("fighter_ssd", ssd);
    processSSD();
  }

  public void fireFighterSSDChange () {
    firePieceChangeEvent("fighter_ssd");
  }
  
  /**
   * Keeps the definition's ssd_image property out of the attributes when transferPropsToAttrs
   * copies the rest.
   */
  public Vector getExcludedTransferAttrs () {
    Vector v = new Vector();
    v.addElement("ssd_image");
    return v;
  }
  
  /**
   * Definition properties arrive as strings. bpv and max_speed become Integer, and movement_cost
   * and shuttle_size become Double, so numeric getters can read them. A non-numeric value throws
   * NumberFormatException.
   */
  static public class ShuttleAttrConvertor extends SimpleDefinition.Convertor {
    public Object convertToAttr (String key, Object val) {
      if ("bpv".equals(key))                    return new Integer((String) val);
      else if ("max_speed".equals(key))         return new Integer((String) val);
      else if ("movement_cost".equals(key))     return new Double((String) val);
      else if ("shuttle_size".equals(key))      return new Double((String) val);
      else                                      return val;
    }
  }

  /**
   * A single shared instance; the convertor holds no state.
   */
  protected static ShuttleAttrConvertor convertor = new ShuttleAttrConvertor();

  public void loadFighterDefFilename (String filename) {
    setFighterDefFilename(filename, getPluginDir(), GUB.loadFilesAsResource());
  }
  
  /**
   * Returns early when the name matches the recorded one. Otherwise it reads the file through the
   * plugin's library cache. On IOException the new name stays recorded, but no SSD or properties
   * are loaded.
   */
  public void setFighterDefFilename (String filename) {
    if (filename != null && filename.equals(getFighterDefFilename()))
      return;
    System.out.println("setFighterDef: filename = " + filename);
    setAttribute("fighterDefFile", filename);
    LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
    try {
      FighterDefinition fd = new FighterDefinition(cache.get(filename));
      fd.setFilename(filename);
      processFighterDefinition(fd, true);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads the definition directly from baseDir or as a resource; image paths are absolute only
   * when resources are not used.
   */
  public void setFighterDefFilename (String filename, String baseDir, boolean useResources) {
    if (filename != null && filename.equals(getFighterDefFilename()))
      return;
    System.out.println("setFighterDef: filename = " + filename + " baseDir = " + baseDir);
    setAttribute("fighterDefFile", filename);
    FighterDefinition fd = new FighterDefinition(filename, baseDir, useResources);
    processFighterDefinition(fd, !useResources);
  }
  
  /**
   * Order matters: the SSD is stored first so processSSD builds statuses and expendables, and the
   * current speed is set last because it needs the max_speed just transferred.
   */
  protected void processFighterDefinition (FighterDefinition fd, boolean useAbsolute) {
    FighterSSD ssd = fd.getSSD();
    setFighterSSD(ssd);
    if (fd.getEncodedImage() != null)
      ssd.setImageFileDefinition(fd.getImageFileDefinition(useAbsolute));
    fd.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);
    this.setCurrentSpeed(getMaxSpeed());
  }
  
  /**
   * Makes one SystemBoxStatus per weapon box, copying its position, kind, arc and designation. If
   * getWeaponBoxes returns null, the existing statuses are left as they are, but the expendables
   * are still rebuilt.
   */
  protected void processSSD () {
    FighterSSD ssd = getFighterSSD();
    if (ssd == null)
      return;
    FighterSSD.Box[] weaponInfo = ssd.getWeaponBoxes(false);
    if (weaponInfo != null) {
      ArrayList status = new ArrayList();
      for (int i = 0; i < weaponInfo.length; i++)
        status.add(new SystemBoxStatus(weaponInfo[i].getX(), weaponInfo[i].getY(),
                                       weaponInfo[i].getKind(), weaponInfo[i].getFiringArc(),
                                       weaponInfo[i].getDesignation()));
      SystemBoxStatus[] sbsa = new SystemBoxStatus[status.size()];
      status.toArray(sbsa);
      setSystemBoxStatus(sbsa);
    }
    setupExpendables();
  }
  
  /**
   * Replaces all four expendable lists from the current SSD; processSSD calls it after each SSD
   * change.
   */
  public void setupExpendables () {
    FighterSSD ssd = getFighterSSD();
    setDroneRacks(FighterSSD.createDroneRackExpendables(ssd));
    setPlasmaLaunchers(FighterSSD.createPlasmaLauncherExpendables(ssd));
    setPlasmaRacks(FighterSSD.createPlasmaRackExpendables(ssd));
    setOtherExpendables(FighterSSD.createOtherExpendables(ssd));
  }
  
  public String getFighterDefFilename () {
    return getStringAttribute("fighterDefFile", "");
  }

	/**
	 * Decodes (from printable form) this GamePiece.
	 * @parameter packed Is the entire GamePiece, packed and encoded.
	 * @parameter errString We can return error message in this parameter.
	 **/
  public boolean decode (String packed, String errString) {
    // A packed string with no "|" is rejected before any attribute changes.
    if (packed.indexOf("|") < 0)
      return false;
    // For "base|T|F", the definition file is "F", shuttle_type is "T", and "base" goes to the
    // parent decoder.
    String fighterDefFilename = packed.substring(packed.lastIndexOf("|")+1);
    packed = packed.substring(0, packed.lastIndexOf("|"));
    setAttribute("shuttle_type", packed.substring(packed.lastIndexOf("|")+1));
    packed = packed.substring(0, packed.lastIndexOf("|"));
    boolean stat = super.decode(packed, errString);
    // Runs after the parent decode, so the definition's properties and the max-speed reset apply
    // on top of the decoded values, unless the filename equals the one already recorded.
    loadFighterDefFilename(fighterDefFilename);
    return stat;
  }

	/**
	 * Returns the text after the last "|", or the whole string when there is none.
	 */
	public static String getFighterDefFilename (String packed) {
    if (packed == null)
      return null;
		return packed.substring(packed.lastIndexOf("|")+1);
	}

}
