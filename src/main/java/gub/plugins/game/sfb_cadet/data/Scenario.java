/*
 * Loads scenario definitions from comma-delimited files. A list file maps each scenario name to
 * its impulse count, an EA flag and the file that holds its units. Each scenario then reads that
 * file into entries grouped by side. loadScenarioList must run before getList, which returns the
 * shared static map last built, or null if the load never ran. Both readers open files through
 * DelimitedFile, treat a missing file as empty, and read them as resources whenever
 * GUB.loadFilesAsResource() says so.
 */
package gub.plugins.game.sfb_cadet.data;

import gub.GUB;
import gub.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Holds one row of the scenario list; every instance field is final and set once in the
 * constructor.
 */
public class Scenario
{    
    public boolean isUsesEa() {
        return usesEa;
    }

    // reads a file that has a list of available scenarios
    // scenarios are relative to where the file is loaded from
    static Map<String,Scenario> scenarios;
    public static void loadScenarioList (String filename)
    {
        // The map is built locally and published only at the end, so scenarios keeps its old value
        // while lines are read; a missing file still replaces it with an empty map.
        Map<String, Scenario> scen = new HashMap<String, Scenario>();
        try
        {
            DelimitedFile df = new DelimitedFile(filename, ",",false,GUB.loadFilesAsResource());
            df.readFile();
            // Each line is name, impulse count, EA flag, scenario file; a later line with the same
            // name replaces the earlier one in the map.
            for (DelimitedLine dl : (List<DelimitedLine>) df.getLines())
            {
                // A non-numeric impulse column throws NumberFormatException, which is not caught
                // here, so the method exits before scenarios is reassigned.
                int impulses = Integer.valueOf(dl.getElementAt(1)); 
                // Boolean.valueOf gives true only for text equal to true ignoring case, so a blank
                // or misspelled flag means no EA.
                boolean ea = Boolean.valueOf(dl.getElementAt(2));
                scen.put(dl.getElementAt(0), new Scenario(dl.getElementAt(0),impulses,ea,dl.getElementAt(3)));
            }
        }
        catch (FileNotFoundException e)
        {
            // don't care if not found
        }
        scenarios = scen;
    }
    /**
     * Returns the shared map itself, and null until loadScenarioList has run once.
     */
    public static Map<String, Scenario> getList ()
    {
        return scenarios;
    }
    
    private final String name;
    private final int numOfImpulses;
    private final boolean usesEa;
    private final String filename;
    
    public Scenario (String name, int impulses, boolean ea, String filename)
    {
        this.name = name;
        this.numOfImpulses = impulses;
        this.usesEa = ea;
        this.filename = filename;
    }
    
    public String getName ()
    {
        return name;
    }
    public int getNumOfImpulses ()
    {
        return numOfImpulses;
    }
    public String getFilename ()
    {
        return filename;
    }
    
    /**
     * return list of "entries" for this scenario's file, resolved against the given path
     * @param path
     * @return entries grouped by side
     */
    public Map<String,List<Entry>> getEntries (String path)
    {
        Map<String,List<Entry>> entries = new HashMap<String, List<Entry>>();
        try
        {
            // The stored filename is joined to path by Util.getFullPath before opening, using the
            // same resource setting as the list loader.
            DelimitedFile df = new DelimitedFile (Util.getFullPath(path, filename, GUB.loadFilesAsResource()), ",",false,GUB.loadFilesAsResource());
            df.readFile();
            // Columns per line are unit name, kind, position, starting speed, side, selectable
            // flag; e.g. A,K,P,8,red,true lands in the red list with speed 8 and selectable true.
            for (DelimitedLine dl : (List<DelimitedLine>) df.getLines())
            {
                boolean sel = Boolean.valueOf(dl.getElementAt(5));
                int startingSpeed = Integer.valueOf(dl.getElementAt(SPEED_LOCATION));
                String side = dl.getElementAt(SIDE_LOCATION);
                Entry e;
                List<Entry> sideEntries;
                
                // The first line for a side creates its list and later lines append, so entries
                // keep file order within each side.
                if (!entries.containsKey(side))
                {
                    sideEntries = new ArrayList<Entry>();
                    entries.put(side, sideEntries);
                }
                else
                {
                    sideEntries = entries.get(side);
                }                
                e = new Entry (dl.getElementAt(0), dl.getElementAt(1), dl.getElementAt(2), startingSpeed, dl.getElementAt(SIDE_LOCATION), sel);
                sideEntries.add(e);
            }

        }
        catch (FileNotFoundException e)
        {
        }
        // Empty when the scenario file is missing.
        return entries;
    }
    // make sure these match the indices in the file 
    private final static int SIDE_LOCATION = 4;
    private final static int SPEED_LOCATION = 3;
    /**
     * One unit placement read from a scenario file; immutable once built.
     */
    public static class Entry
    {
        private final String unitName;
        private final String kind;
        private final String position;
        private final int startingSpeed;
        private final String side;
        private final boolean selectable;
        
        public Entry (String name, String kind, String position, int spd, String side, boolean select)
        {
            this.unitName = name;
            this.kind = kind;
            this.position = position;
            this.startingSpeed = spd;
            this.side = side;
            this.selectable = select;
        }
        public String getUnitName ()
        {
            return unitName;
        }
        public String getKind ()
        {
            return kind;
        }
        public String getPosition ()
        {
            return position;
        }
        public String getSide ()
        {
            return side;
        }
        public boolean isSelectable()
        {
            return selectable;
        }
        public int getStartingSpeed()
        {
            return startingSpeed;
        }
    }
}
