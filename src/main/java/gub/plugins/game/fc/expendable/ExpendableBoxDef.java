/*
 * Static registry of box capacity definitions, keyed by box type and filled from a setup file by
 * loadExpendable. Each row pairs a box-type key with a comma list giving the expendable type name,
 * the total size, the maximum container count, and the minimum and maximum container sizes.
 * getDefinition then serves these rules to ExpendableBox and ExpendableTableModel for size and
 * count checks. Loading adds to the existing table and never clears it.
 */
package gub.plugins.game.fc.expendable;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ExpendableBoxDef {
	int boxType;
	String expendableType;
  float size;
  float minContainerSize;
  float maxContainerSize;
  int maxNumOfContainers;
  
  /**
   * Keys are Integer box types; entries persist for the life of the class and are shared by every
   * caller.
   */
  static Hashtable hash = new Hashtable();
  
  public static ExpendableBoxDef getDefinition(int boxType) {
  	// Returns null for a box type that no loaded row defined.
  	return (ExpendableBoxDef) hash.get(new Integer(boxType));
  }

  public static void loadExpendable(String setupFile) {
  	try {
  	  // Each row is split on "=" into the box-type key and the value list; the other two arguments
  	  // are passed through to DelimitedFile unchanged.
  	  DelimitedFile reader = new DelimitedFile(setupFile,"=",false,GUB.loadFilesAsResource());
  	  reader.readFile();
  	  for (int x = 0; x < reader.getRowCount(); x++) {
  	  	DelimitedLine line = reader.getRow(x);
  	  	String key = line.elementAt(0);
  		  Vector parts = StringSplitter.splitString(line.elementAt(1),",");
  		  // Rows with fewer than five comma fields are skipped without notice; fields after the
  		  // fifth are ignored.
  		  if (parts.size() >= 5) {
  		  	Integer boxType = null;
  		  	float size = 0f;
  		  	int maxNumOfContainers = 0;
  		  	float mincontainersize = 0;
  		  	float maxcontainersize = 0;
  		  	String type = null;

  		  	try {
  		  	  // Any parse failure, such as a non-integer key like "12.5" or a non-numeric size,
  		  	  // skips the whole row, because the catch takes every Throwable.
  		  	  boxType = Integer.valueOf(key);
  		  	  type = (String) parts.elementAt(0);
  		  
  		  	  size = Float.valueOf((String)parts.elementAt(1)).floatValue();
  		  	  // The count is parsed as a float and then truncated, so "4" and "4.0" give 4 and
  		  	  // "2.9" gives 2.
  		  	  maxNumOfContainers = Float.valueOf((String)parts.elementAt(2)).intValue();
  		  	  mincontainersize = Float.valueOf((String)parts.elementAt(3)).floatValue();
  		  	  maxcontainersize = Float.valueOf((String)parts.elementAt(4)).floatValue();
  		  	} catch (Throwable e) {
  		  	  // skip lines that cannot be parsed
  		  	  continue;
  		  	}
  		  
  		  	// A later row with the same key replaces the earlier one. For example,
  		  	// "7=Drone,6,4,1,2" stores box type 7 as type Drone, size 6, at most 4 containers, and
  		  	// container sizes from 1 to 2.
  		  	hash.put(boxType,new ExpendableBoxDef(boxType.intValue(), type, 
  		  		size, maxNumOfContainers, mincontainersize, maxcontainersize));
  		  	key = null;
  		  	parts = null;
  		  	boxType = null;
  		  	type = null;
  		  }    
   	  }
  	  reader = null;
  	} catch (FileNotFoundException ex) {
  	  // Only a missing file is reported; the registry keeps whatever it held before the call.
  	  System.err.println("Could not load expendable definitions from " + setupFile + ": " + ex.getMessage());
  	}
  }
  
  public ExpendableBoxDef(int boxType,String expendableType,float size,
    int maxNumOfContainers,float mincontainersize,float maxcontainersize) {
  	this.boxType = boxType;
  	this.expendableType = expendableType;
  	this.size = size;
  	this.maxNumOfContainers = maxNumOfContainers;
  	minContainerSize = mincontainersize;
  	maxContainerSize = maxcontainersize;
  } 
  
  public int getBoxType() {
    return boxType;
  }

  public String getExpendableType() {
    return expendableType;
  }

  public float getSize() {
    return size;
  }

  public int getMaxNumOfContainers() {
    return maxNumOfContainers;
  }

  public float getMinContainerSize() {
    return minContainerSize;
  }

  public void setMinContainerSize(float minContainerSize) {
    this.minContainerSize = minContainerSize;
  }

  public float getMaxContainerSize() {
    return maxContainerSize;
  }

  public void setMaxContainerSize(float maxContainerSize) {
    this.maxContainerSize = maxContainerSize;
  }   
}
