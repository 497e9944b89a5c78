/*
 * Describes one kind of package an expendable can carry: its name, description, size, how many may
 * be used and the names it conflicts with. The conflicts Vector is kept as passed and may be null,
 * which conflictsWith(String) treats as having no conflicts.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

public class PackageType {
    String name;
    String description;
    float size;
    int maxNumOfThisPackage;
    Vector conflictsWith;
        
    public PackageType(String name, String description, float size, int maxNumOfThisPackage, Vector conflictsWith) {
        this.name = name;
        this.description = description;
        this.size = size;
        this.maxNumOfThisPackage = maxNumOfThisPackage;
        this.conflictsWith = conflictsWith;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public float getSize() {
        return size;
    }
    
    public int getMaxNumOfThisPackage() {
        return maxNumOfThisPackage;
    }
    
    /**
     * Returns the list of names this package conflicts with.
     * @return The conflicts list, possibly null.
     */
    public Vector getConflictsWith() {
        return conflictsWith;
    }
    
    /**
     * This will check to see if the supplied name is listed
     * in the conflicts list.
     * @see #getConflictsWith
     */
    public boolean conflictsWith(String name) {
        if(conflictsWith == null) {
            return false;
        }
        // Each element is compared with equals, so a name conflicts only when an element equal to
        // it is listed.
        return conflictsWith.contains(name);
    }
    
    public String toString() {
        return name + " - " + description;
    }
    
}
