/*
 * Describes one kind of package by name, description, size, a per-package count limit and the
 * package types it may not be combined with. conflictsWith looks a type up in that vector and
 * treats a null vector as conflicting with nothing.
 */
package gub.plugins.game.fc.expendable;

import java.util.Vector;

public class PackageType {
  String name;
  String description;
  float  size;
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
  /** The types of packages that this package conflicts with. */
  public Vector getConflictsWith() {
    return conflictsWith;
  }
  public boolean conflictsWith(String type) {
    if(conflictsWith == null) {
      return false;
    }
    // Vector.contains compares with equals, so a type string matches by value, not by identity.
    return conflictsWith.contains(type);
  }

  public String toString() {
    return name + " - " + description;
  }
}
