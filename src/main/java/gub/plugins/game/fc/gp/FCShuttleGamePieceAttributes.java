/*
 * Holds the attributes of a shuttle or fighter game piece: its mission, target, launch details,
 * damage and the fighter SSD that describes its weapon boxes. decode splits an encoded string into
 * base fields, a shuttle type and a definition file name, then loads that file. Loading goes
 * through processFighterDefinition to setFighterSSD and processSSD, which rebuilds the system box
 * statuses and the drone, plasma launcher and plasma rack lists from the SSD's boxes. The SSD is
 * kept as the "fighter_ssd" attribute, and changes to it are announced through piece change
 * events.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.gp.GamePiece;
import gub.gp.SimpleDefinition;
import gub.plugins.game.LibraryFileCache;
import gub.plugins.game.fc.FighterDefinition;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.PlasmaLauncher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class FCShuttleGamePieceAttributes extends FCMovingGamePieceAttributes {
    static final long serialVersionUID = 2891345264576215020L;
    /**
     * Whether or not the loaded units will be loaded via the library path
     * or file name.  Internet play or offline play.
     */
    boolean libraryBased = false;


    public FCShuttleGamePieceAttributes(GamePiece gp) {
	super(gp);
    }

    @Override
    protected void initAttributes() {
	// Parent defaults come first, so the values set here replace any inherited default for the
	// same key.
	super.initAttributes();
	 //The type of the shuttle launched
        setAttribute("shuttle_type", "");
	//The OBJ assigned to the shuttle unless crippled.
        setAttribute("mission", "");
	//Any specific sub-mission being performed.
        setAttribute("special_orders", "");
	//The target of the mission, if any.
        setAttribute("target", "You");
	//The impulse this unit was launched on.
        setAttribute("impulse_launched", "?.?");
	//The unit that launched this shuttle
        setAttribute("launch_unit_id", "");
	//The type of drone carried, if any.
        setAttribute("drone_load", "");
	//The max speed of the shuttle.
        setAttribute("max_speed", new Integer(0));

	//AP/TT warhead strength; also known as "MegaJoules"
        setAttribute("warhead_strength", new Integer(0));
        // Kept in step with the fighter SSD by setDamageTaken, not by writing this attribute
        // directly.
        setAttribute("damage_taken", new Integer(0));

	//If this shuttle is launched from a bay, then this
	//attribute contains the SSD bay box number, otherwise it
	//is -1.
        setAttribute("shuttle_bay", new Integer(-1));
	setAttribute("unit_type", "Shuttle");

	//To keep track of when they have expended their drones assets, as well
	//as any other things that only can be done (and paid for) only once.
	setAttribute("launched_drones", false);

	//These are the attributes that are hidden as well.
	setAttribute("hidden", "mission,target,special_orders,warhead_strength");

	setBaseSpeed(8);

    }

    @Override
    public Vector getRevealColumns() {
        // Extends the parent's list in place, so the parent's columns come first and the shuttle
        // columns follow.
        Vector v = super.getRevealColumns();
        v.addElement("mission");
        v.addElement("target");
        v.addElement("warhead_strength");
        return v;
    }

    @Override
    public Vector getInfoColumns() {
        Vector v = super.getInfoColumns();
        v.addElement("shuttle_type");
        v.addElement("impulse_launched");
        v.addElement("launch_unit_id");
        v.addElement("damage_taken");
        v.addElement("mission");
        v.addElement("target");
        v.addElement("special_orders");
        v.addElement("warhead_strength");
        return v;
    }

    @Override
    public String getFormattedAttribute(String key) {
        // Only launch_unit_id and target get special handling; any other key, and a missing value,
        // goes to the parent formatter.
        Object value = getAttribute(key);
        if (value == null) {
            return super.getFormattedAttribute(key);
        }
        else if (key.equals("launch_unit_id") || key.equals("target")) {
            // Both attributes hold unit ID strings, which getUnitLabel turns into display labels.
            String id = (String) value;
            return getUnitLabel(id);
        }
        return super.getFormattedAttribute(key);
    }

    /**
     * Whether or not the loaded units will be loaded via the library path
     * or file name.  Internet play or offline play.
     * @return libraryBased
     */
    public boolean getLibraryBased() {
        return libraryBased;
    }

    /**
     * Sets whether the units will be loaded via the libarary or annonymous
     * means.
     * @param libraryBased
     */
    public void setLibraryBased(boolean libraryBased) {
        this.libraryBased = libraryBased;
    }

    public String getShuttleType() {
        return (String) getAttribute("shuttle_type");
    }
    public void setShuttleType(String shuttleType) {
	setAttribute("shuttle_type", shuttleType);
    }

    public String getMission() {
	return (String) getAttribute("mission");
    }
    public void setMission(String mission) {
	setAttribute("mission", mission);
    }

    public String getImpulseLaunched() {
	return (String) getAttribute("impulse_launched");
    }
    public void setImpulseLaunched(String impulse_launched) {
	setAttribute("impulse_launched", impulse_launched);
    }

    public String getSpecialOrders() {
	return (String) getAttribute("special_orders");
    }
    public void setSpecialOrders(String so) {
	setAttribute("special_orders", so);
    }

    public String getTarget() {
	return (String) getAttribute("target");
    }
    public void setTarget(String id) {
	setAttribute("target", id);
    }

    public String getLaunchUnitId() {
	return (String) getAttribute("launch_unit_id");
    }
    public void setLaunchUnitId(String id) {
	setAttribute("launch_unit_id", id);
    }

    public boolean getLaunchedDrones() {
	return getBooleanAttribute("launched_drones", false);
    }
    public void setLaunchedDrones(boolean flag) {
	setAttribute("launched_drones", flag);
    }

    public int getMaxSpeed() {
        return getIntAttribute("max_speed", 0);
    }

    public int getWarheadStrength() {
	return getIntAttribute("warhead_strength", 0);
    }
    public void setWarheadStrength(int strength) {
	setIntAttribute("warhead_strength", strength);
    }

    public int getDamageTaken() {
       return getIntAttribute("damage_taken", 0);
    }

    public void setDamageTaken(int dmg) {
       // The attribute is stored first; the SSD is updated only when one is attached, and
       // listeners hear of it only when setDamage reports a change.
       setAttribute("damage_taken", new Integer(dmg));
       if (getFighterSSD() != null) {
           boolean changed = getFighterSSD().setDamage(dmg);
           if (changed) {
               fireFighterSSDChange();
           }
       }
    }

    @Override
    public int getFiringArc(SystemBoxStatus sbs, boolean real) {
        // A weapon's arc is taken from the SSD box at the same x and y as the status box; with no
        // SSD or no box at that spot the arc is 0.
        FighterSSD ssd = getFighterSSD();
        if (ssd == null) {
            return 0;
        }
        FighterSSD.Box fbox = ssd.findBoxByExactLocation(sbs.getX(), sbs.getY());
        if (fbox == null) {
            return 0;
        }
        return fbox.getFiringArc();
    }

    /**
     * Sets the bay number that this shuttle is being launched from.
     */
    public void setShuttleBay(int bay) {
        setAttribute("shuttle_bay", new Integer(bay));
    }
    /**
     * Returns the bay that is being launched from.
     */
    public int getShuttleBay() {
        // Relies on initAttributes having stored an Integer here, -1 by default.
        return ((Integer) getAttribute("shuttle_bay")).intValue();
    }

    public FighterSSD getFighterSSD() {
        return (FighterSSD) getAttribute("fighter_ssd");
    }
    public void setFighterSSD(FighterSSD ssd) {
        setAttribute("fighter_ssd", ssd);
        // Setting a new SSD always rebuilds the derived box statuses and expendable lists.
        processSSD();
    }

    public void fireFighterSSDChange() {
        firePieceChangeEvent("fighter_ssd");
    }

    /*
     * Some attributes should not be transfered
     */
    public Vector getExcludedTransferAttrs() {
        Vector v = new Vector();
        v.addElement("ssd_image");
        return v;
    }

    public double getScaling() {
	return getDoubleAttribute("scaling", 1.0);
    }

    /**
     * Definition properties arrive as strings; bpv and max_speed become Integer and movement_cost,
     * shuttle_size and scaling become Double, while every other property passes through unchanged.
     * A non-numeric string for one of those keys makes valueOf throw NumberFormatException.
     */
    public static class ShuttleAttrConvertor extends SimpleDefinition.Convertor {
        public Object
            convertToAttr(String name, Object o) {
            if ("bpv".equals(name)) {
                return Integer.valueOf((String) o);
            }
            else if ("max_speed".equals(name)) {
                return Integer.valueOf((String) o);
            }
            else if ("movement_cost".equals(name)) {
                return Double.valueOf((String) o);
            }
            else if ("shuttle_size".equals(name)) {
                return Double.valueOf((String) o);
            }
            else if ("scaling".equals(name)) {
                return Double.valueOf((String) o);
            }
            return o;
        }
    }
    /**
     * One shared instance serves every piece, since the convertor keeps no state.
     */
    protected static ShuttleAttrConvertor convertor = new ShuttleAttrConvertor();

    public void loadFighterDefFilename(String filename) {
       // Chooses between resource and file loading through GUB.loadFilesAsResource and resolves
       // names against this plugin's directory.
       setFighterDefFilename(filename, getPluginDir(), GUB.loadFilesAsResource());
    }

    public void setFighterDefFilename(String f) {
        // Asking for the file already loaded is a no-op, so the SSD and expendables are not
        // rebuilt; a null name never matches and always goes on to load.
        if (f != null && f.equals(getFighterDefFilename())) {
            return;
        }
        System.out.println("setFighterDef: filename = " + f);
        setAttribute("fighterDefFile", f);
        // This variant reads the definition through the plugin's game library cache rather than a
        // base directory.
        LibraryFileCache lfc = GUB.getGameLibraryCache(getPluginId());
        try {
           FighterDefinition fd = new FighterDefinition(lfc.get(f));
           fd.setFilename(f);
           processFighterDefinition(fd, true);
        } catch (IOException e) {
           // A read failure is only printed; fighterDefFile has already been set to the new name,
           // while the previous SSD stays in place.
           e.printStackTrace();
        }
    }

    public void setFighterDefFilename(String f, String basedir, boolean isresource) {
        if (f != null && f.equals(getFighterDefFilename())) {
            return;
        }
        System.out.println("setFighterDef: filename = " + f + " baseDir = " + basedir);
        setAttribute("fighterDefFile", f);
        FighterDefinition fd = new FighterDefinition(f, basedir, isresource);
        // The second argument is true for plain files and false for resources.
        processFighterDefinition(fd, !isresource);
    }

    protected void processFighterDefinition(FighterDefinition fd, boolean freeProps) {
        FighterSSD ssd = fd.getSSD();
        // Setting the SSD first runs processSSD, so the weapon statuses and expendable lists exist
        // before the definition's properties are copied.
        setFighterSSD(ssd);

        if (fd.getEncodedImage() != null) {
            // The image definition is attached only when the definition carries an encoded image,
            // in library or file form as libraryBased says.
            ssd.setImageFileDefinition(fd.getImageFileDefinition(getLibraryBased()));
        }

        // Copies the definition's properties into this piece's attributes, converting numeric ones
        // and skipping those in getExcludedTransferAttrs.
        fd.transferPropsToAttrs(this, getExcludedTransferAttrs(), convertor);
    }

    protected void processSSD() {
        FighterSSD ssd = getFighterSSD();
        if (ssd == null) {
            return;
        }
        // Each weapon box is turned into a SystemBoxStatus with the same position, kind, arc and
        // label; getFiringArc later finds the box again by that position.
        FighterSSD.Box[] weapons = ssd.getWeaponBoxes(false);
        if (weapons != null) {
            ArrayList input = new ArrayList();
            for (int i = 0; i < weapons.length; ++i) {
                SystemBoxStatus box = new SystemBoxStatus(weapons[i].getX(),
                        weapons[i].getY(), weapons[i].getKind(),
                        weapons[i].getFiringArc(), weapons[i].getLabel());
                input.add(box);
            }
            SystemBoxStatus [] temps = new SystemBoxStatus[input.size()];
            input.toArray(temps);
            setSystemBoxStatus(temps);
        }
        // Runs even when the SSD reports no weapon boxes, so the expendable lists are always
        // rebuilt for a new SSD.
        setupExpendables();
    }

    public void setupExpendables() {
        // Setup the expendables vector
        Vector expendables = new Vector();
        // Requires a non-null SSD; processSSD calls this only after checking that.
        FighterSSD ssd = getFighterSSD();

        // Individual weapons that encode their expendables
        int[] type = new int[] { 4, 3 };
        Vector temp;
        for (int i = 0; i < type.length; i++) {
           FighterSSD.Box[] boxes = ssd.findBoxByType((short)type[i], true);
           if (boxes != null) {
               temp = new Vector();
               Vector droneRacks = new Vector();
               // Type 3 boxes are split in two: boxes of other kinds are sorted and added at once,
               // and kind 35 boxes are kept in temp and added after them. With a kind 35 box and a
               // kind 30 box, the kind 30 box comes first in the list.
               if (type[i] == 3) {
                   // Kind 35 boxes are listed after the other boxes of this type.
                   for (int box = 0; box < boxes.length; box++) {
                      if (boxes[box].getKind() == 35) {
                         temp.addElement(new ExpendableBox(boxes[box].getKind(),
                               "" + boxes[box].getWeaponNum()));
                      }
                      else {
                         droneRacks.addElement(new ExpendableBox(boxes[box].getKind(),
                               "" + boxes[box].getWeaponNum()));
                      }
                   }
                   SortUtil.bubbleSort(droneRacks, ExpendableBox.getComparator());
                   for (int j = 0; j < droneRacks.size(); j++) {
                      expendables.addElement(droneRacks.elementAt(j));
                   }
               }
               else {
                   for (int box = 0; box < boxes.length; box++) {
                      temp.addElement(new ExpendableBox(boxes[box].getKind(),
                                  "" + boxes[box].getWeaponNum()));
                   }
               }
               // For type 4, temp holds every box; for type 3 it holds only the kind 35 boxes;
               // either way they are sorted before being appended.
               SortUtil.bubbleSort(temp, ExpendableBox.getComparator());
               for (int j = 0; j < temp.size(); j++) {
                  expendables.addElement(temp.elementAt(j));
               }
           }
        }
        expendables.trimToSize();
        this.setDroneRacks(expendables);

        // Each type 2 box becomes a PlasmaLauncher carrying its kind and weapon number as a
        // string, with the two further values starting at 0.
        FighterSSD.Box[] boxes = ssd.findBoxByType((short)2, true);
        Vector plasmas = new Vector();
        if (boxes != null) {
            System.out.println("Num Of Plasma Boxes = " + boxes.length);
           for (int box = 0; box < boxes.length; box++) {
              PlasmaLauncher ebox = new PlasmaLauncher(boxes[box].getKind(),
                    "" + boxes[box].getWeaponNum(), 0, 0);
              plasmas.addElement(ebox);
           }
        }
        SortUtil.bubbleSort(plasmas, ExpendableBox.getComparator());
        plasmas.trimToSize();
        this.setPlasmaLaunchers( plasmas );

        // Type 13 boxes are kept as plain expendable boxes in their own list, separate from the
        // launchers above.
        boxes = ssd.findBoxByType((short)13, true);
        plasmas = new Vector();
        if (boxes != null) {
           for (int box = 0; box < boxes.length; box++) {
              gub.plugins.game.sfb.expendable.ExpendableBox ebox =
                    new gub.plugins.game.sfb.expendable.ExpendableBox(boxes[box].getKind(),
                    "" + boxes[box].getWeaponNum());
              plasmas.addElement(ebox);
           }
        }
        SortUtil.bubbleSort(plasmas, ExpendableBox.getComparator());
        plasmas.trimToSize();
        this.setPlasmaRacks( plasmas );
    }

    public String getFighterDefFilename() {
        return getStringAttribute("fighterDefFile", "");
    }

    public void setSquadronName(String sg) {
        setAttribute("squadron_name", sg);
    }

    public String getSquadronName() {
        return getStringAttribute("squadron_name", "");
    }

    @Override
    public boolean decode(String encoded, String imageFilename) {
        // Expects at least two separators: the text after the last one is the definition file name
        // and the text before it is the shuttle type.
        int index = encoded.indexOf("|");
        if (index < 0) {
            // Not in the "...|shuttle type|file name" form.
	    return false;
        }
        // Example: "A|B|Cargo|f.def" gives file name "f.def", shuttle type "Cargo" and "A|B" for
        // the parent decoder.
        String fileName = encoded.substring(encoded.lastIndexOf("|") + 1);
        String rest = encoded.substring(0, encoded.lastIndexOf("|"));

        setAttribute("shuttle_type", rest.substring(rest.lastIndexOf("|") + 1));
        rest = rest.substring(0, rest.lastIndexOf("|"));

        // The base decode runs before the definition is loaded, so attributes copied from the
        // definition are set last; its result is returned whatever the load does.
        boolean retVal = super.decode(rest, imageFilename);
        loadFighterDefFilename(fileName);
        return retVal;
    }




}
