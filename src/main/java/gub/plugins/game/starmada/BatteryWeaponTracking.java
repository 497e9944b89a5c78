/*
 * Extends a battery weapon with per-arc tracking: lastFired and weaponStatus hold one int for each
 * arc, and each is sized from the copied weapon's arcs. Static factories convert between weapon
 * arrays, text blocks and string arrays. toString writes "Last Fired:" and "Weapon Status:" lines
 * ahead of the parent's text, and the single-block parser reads those lines first and attaches
 * them to the weapon it builds, so text written by toString can be parsed back. Entries in
 * weaponStatus use the UNDESTROYED, DESTROYED and REPAIRED codes.
 */
package gub.plugins.game.starmada;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BatteryWeaponTracking extends ShipCardDefinition.BatteryWeapon
{

    static final long serialVersionUID = 166493632042543L;
    /**
     * One entry per arc, with the same indexing as getArcsOfWeapon(); the values are only stored,
     * printed and parsed here.
     */
    private int[] lastFired;
    private int[] weaponStatus;
    /**
     * Status codes for weaponStatus entries; a freshly sized array is zero-filled, so every arc
     * starts as UNDESTROYED.
     */
    public static int UNDESTROYED = 0;
    public static int DESTROYED = 1;
    public static int REPAIRED = 2;
    /**
     * Create a tracking array from the BatteryWeapon array.
     */
    public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(ShipCardDefinition.BatteryWeapon[] weapons)
    {
        // A null array gives null back; otherwise the result has the same length, with one new
        // tracking per weapon.
        if (weapons == null)
        {
            return null;
        }
        BatteryWeaponTracking[] retVal = new BatteryWeaponTracking[weapons.length];
        for (int i = 0; i < weapons.length; i++)
        {
            retVal[i] = new BatteryWeaponTracking(weapons[i]);
        }
        return retVal;
        
    }
    /**
     * Create BatteryWeapon trackings from a String array, one tracking per element.
     */
    public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(String[] weaponText)
    {
        if (weaponText == null)
        {
            return null;
        }
        BatteryWeaponTracking[] verboseWeaponArray = new BatteryWeaponTracking[weaponText.length];
        
        for (int i = 0; i < weaponText.length; i ++ )
        {
            // Each element is parsed as a whole multi-line block, so one element yields one
            // tracking, or null if its block never reached an arc line.
            verboseWeaponArray[i] = createBatteryWeaponTrackingArray(weaponText[i]);
        }
        return verboseWeaponArray;
    }
    public static String[] createBatteryWeaponTrackingStringArray(BatteryWeaponTracking[] weaponArray)
    {
        if (weaponArray == null)
        {
            return null;
        }
        String[] verboseWeaponArray = new String[weaponArray.length];
        
        for (int i = 0; i < weaponArray.length; i ++ )
        {
            // Each entry's toString output is the format that the String[] factory above parses
            // back.
            verboseWeaponArray[i] = weaponArray[i] == null ? "" : weaponArray[i].toString();
        }
        return verboseWeaponArray;
    }
    /**
     * Parses one weapon block line by line. A header line opens a weapon in one of three forms:
     * "A: ...", "Battery A: ..." or "[A] ...". The lines after it are traits until a line
     * containing "[" gives the arcs and completes the weapon.
     */
    public static BatteryWeaponTracking createBatteryWeaponTrackingArray(String weaponText)
    {
        StringTokenizer weaponLine = new StringTokenizer(weaponText, "\n");
        StringBuilder restOfText = new StringBuilder();
        ShipCardDefinition.BatteryWeapon unproccessedWeapon = null;
        BatteryWeaponTracking retVal = null;
        int[] lastFired = new int[0];
        int[] weaponStatus = new int[0];
        while(weaponLine.hasMoreTokens())
        {
            String line = weaponLine.nextToken().trim();
            int colonIndex = line.indexOf(":");
            // While a weapon is open, every line is either its arc line or a trait line, so "Last
            // Fired:" and "Weapon Status:" lines count only when they come before the header,
            // which is the order toString writes them in.
            if (unproccessedWeapon != null)
            {
                if (line.indexOf("[") >= 0)
                {
                    unproccessedWeapon.processArcs(line);
                    retVal = new BatteryWeaponTracking(unproccessedWeapon);  // Here is the new BatteryWeaponTracking
                    // The arrays read from earlier lines replace the arc-sized arrays that the
                    // constructor made; if no status lines were seen, both become empty arrays of
                    // length 0.
                    retVal.setLastFired(lastFired);
                    retVal.setWeaponStatus(weaponStatus);
                    
                    unproccessedWeapon = null;
                }
                else
                {
                    unproccessedWeapon.processTraits(line);
                }
            }
            else if (colonIndex == 1)  // Short form: single battery letter followed by a colon
            {
                String battery = line.substring(0,1);
                unproccessedWeapon = ShipCardDefinition.BatteryWeapon.createBatteryWeapon(line.substring(2).trim());
                unproccessedWeapon.setBattery(battery);
            }
            else if (line.startsWith("Battery "))  // Long form (e.g. Battery X:)
            {
                if (colonIndex < 0)
                {
                    throw new InvalidParameterException("Missing the colon to end the Battery header. (e.g. Battery X:)");
                }
                // The designator is the single character before the colon: for "Battery X: Laser"
                // the colon is at 9, so the battery is the character at 8, "X"; "Battery : ..."
                // yields " " and is rejected.
                String battery = line.substring(colonIndex-1, colonIndex);
                if (battery.equals(" "))
                {
                    throw new InvalidParameterException("No battery designator has been specified.");
                }
                unproccessedWeapon = ShipCardDefinition.BatteryWeapon.createBatteryWeapon(line.substring(colonIndex+1).trim());
                unproccessedWeapon.setBattery(battery);
 
            }
            else if (line.startsWith("["))  // Bracketed form (e.g. [X] ...)
            {
                int closeBracket = line.indexOf("]");
                // For "[X] Laser" the close bracket is at 2, so the battery is "X" and the weapon
                // text starts at index 3.
                String battery = line.substring(1, closeBracket).trim();
                if (battery.length() > 1)
                {
                    throw new InvalidParameterException("Multi-letter are not supported");
                }
                unproccessedWeapon = ShipCardDefinition.BatteryWeapon.createBatteryWeapon(line.substring(closeBracket+1).trim());
                unproccessedWeapon.setBattery(battery);
                
            }
            else if (line.startsWith("Last Fired:"))
            {
                // Example: "Last Fired: 3/0/2" becomes {3, 0, 2}; a non-numeric token throws
                // NumberFormatException out of the parser.
                StringTokenizer tokens = new StringTokenizer(line.substring("Last Fired:".length()).trim(), "/");
                List numbers = new ArrayList();
                while (tokens.hasMoreTokens())
                {
                    numbers.add(tokens.nextToken().trim());
                }
                lastFired = new int[numbers.size()];
                for (int i = 0; i < numbers.size(); i++)
                {
                    lastFired[i] = Integer.valueOf((String)numbers.get(i));
                }
            }
            else if (line.startsWith("Weapon Status:"))
            {
                StringTokenizer tokens = new StringTokenizer(line.substring("Weapon Status:".length()).trim(), "/");
                List numbers = new ArrayList();
                while (tokens.hasMoreTokens())
                {
                    numbers.add(tokens.nextToken().trim());
                }
                weaponStatus = new int[numbers.size()];
                for (int i = 0; i < numbers.size(); i++)
                {
                    weaponStatus[i] = Integer.valueOf((String)numbers.get(i));
                }
            }
            else 
            {
                restOfText.append(line);
                restOfText.append("\n");
            }
        }
        
        
        // Null when no arc line closed a weapon; if a block holds several weapons, only the last
        // one completed is returned.
        return retVal;
    }
    public BatteryWeaponTracking()
    {
        super();
        // Empty rather than null arrays, so toString prints the two header lines with no values
        // instead of failing.
        setLastFired(new int[0]);
        setWeaponStatus(new int[0]);
        
    }
    public BatteryWeaponTracking(ShipCardDefinition.BatteryWeapon weapon)
    {
        super();
        copyWeaponInfo(weapon);
        // The arrays are sized to the arc count and zero-filled; when the weapon has no arcs, both
        // are set to empty arrays.
        if (getArcsOfWeapon() != null)
        {
            setLastFired(new int[getArcsOfWeapon().length]);
            setWeaponStatus(new int[getArcsOfWeapon().length]);
        }
        else
        {
            setLastFired(new int[0]);
            setWeaponStatus(new int[0]);
        }
        
    }
    /**
     * Carries over the arcs, battery and modes through the inherited setters; the tracking arrays
     * are set by the caller afterwards.
     */
    protected void copyWeaponInfo(ShipCardDefinition.BatteryWeapon weapon)
    {
        setArcsOfWeapon(weapon.getArcsOfWeapon());
        setBattery(weapon.getBattery());
        setModes(weapon.getModes());
    }
    public String toString()
    {
        // Example output for three arcs: "Last Fired: 3/0/2", then "Weapon Status: 0/1/0", then
        // the parent's text, which is the order the parser needs.
        StringBuilder retVal = new StringBuilder();
        
        retVal.append("Last Fired: ");
        for (int i = 0; i < lastFired.length; i ++)
        {
            if (i>0)
            {
                retVal.append("/");
            }
            retVal.append(lastFired[i]);
        }
        retVal.append("\n");
        retVal.append("Weapon Status: ");
        for (int i = 0; i < weaponStatus.length; i ++)
        {
            if (i>0)
            {
                retVal.append("/");
            }
            retVal.append(weaponStatus[i]);
        }
        retVal.append("\n");
        retVal.append(super.toString());
        return retVal.toString();
    }
    public int[] getLastFired()
    {
        return lastFired;
    }
    public void setLastFired(int[] lastFired)
    {
        this.lastFired = lastFired;
    }
    public int[] getWeaponStatus()
    {
        return weaponStatus;
    }
    public void setWeaponStatus(int[] weaponStatus)
    {
        this.weaponStatus = weaponStatus;
    }
    
}
