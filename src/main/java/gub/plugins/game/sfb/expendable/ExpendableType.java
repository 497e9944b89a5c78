/*
 * Loads descriptions of expendable kinds from comma-delimited files and keeps them in a static
 * registry keyed by name. loadTypes reads a list file whose first column names one type file per
 * row, and load parses each of those files: NAME, SPEED, CONTAINER and PACKAGE rows fill this
 * object's fields, and the object then registers itself. Callers later fetch a type with getType
 * and look up its speed, container or package entries by exact name.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import gub.Util;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ExpendableType
{
 /**
  * Numeric kind codes; the type field holds whatever integer the NAME record supplied, 0 if none
  * parsed.
  */
 public static final int DRONE = 1;
 public static final int PLASMA = 2;
 public static final int SHUTTLE = 3;
 public static final int TBOMB = 4;
 public static final int MINE = 5;
 public static final int OTHER = 6;
 
 private final static String NAME_RECORD = "NAME";
 private final static String SPEED_RECORD = "SPEED";
 private final static String CONTAINER_RECORD = "CONTAINER";
 private final static String PACKAGE_RECORD = "PACKAGE";
 
 String name;
 int type;
 Vector containerTypes;
 Vector packageTypes;
 Vector speeds;
 
 /**
  * Registry shared by all instances, filled only by load; a later file with the same name replaces
  * the earlier entry.
  */
 static Hashtable hash = new Hashtable();
 
 /**
  * Returns null when no loaded file carried this name.
  */
 public static ExpendableType getType(String name)
  {
   return (ExpendableType) hash.get(name);
  } // end getType

 public static void loadTypes(String listFileName, String listPath, boolean externalFile)
  {
   DelimitedFile list;
   
   // An exception from the list file or from any one type file is only printed; the remaining
   // type files still load.
   try
   {
    list = new DelimitedFile(listFileName, ",", false, externalFile);
    
    list.readFile();

    for (int i = 0; i < list.getRowCount(); i++)
     {
      String filename = list.getRow(i).elementAt(0);
      
      try
       {
        new ExpendableType(). load(Util.getFullPath(listPath, filename, externalFile), externalFile);
       }
      catch (Throwable t)
       {
        t.printStackTrace();
       } // end try/catch
     } // end for (int i = 0; i < list.getRowCount(); i++)
   }
  catch (Throwable e)
   {
    e.printStackTrace();
   } // end try/catch
  } // end loadTypes
 
 public void load(String filename, boolean externalFile) throws FileNotFoundException
  {
   DelimitedFile file;
   
   file = new DelimitedFile(filename, ",", false, externalFile);
   file.readFile();
   
   for (int row = 0; row < file.getRowCount(); row++)
    {
     DelimitedLine line = file.getRow(row);
     String type;
     
     type = line.elementAt(0);
     // Rows with fewer than three fields are ignored, so elements 1 and 2 can be read below
     // without further checks.
     if (line.size() < 3) continue;
     
     if (type.equals(NAME_RECORD))
      {
       name = line.elementAt(1);
       // An unparsable kind number leaves the previous type value, initially 0.
       try
        {
         this.type = Integer.valueOf(line.elementAt(2)).intValue();
        } // end try
       catch (Throwable t) {}
      }
     else if (type.equals(SPEED_RECORD))
      {
       int movement = 0;
       
       try
        {
         // A bad speed still adds the entry, with movement 0.
         movement = Integer.valueOf(line.elementAt(2)).intValue();
        } // end try
       catch (Throwable t) {}
       
       if (this.speeds == null) this.speeds = new Vector();
       this.speeds.addElement(new SpeedType(line.elementAt(1), movement));    
      }
     else if (type.equals(CONTAINER_RECORD))
      {
       int apr = 0;
       float cost = 0;
       
       // Cost and apr share one try, so if cost fails to parse apr also stays 0; a three-field row
       // gets 0 for both.
       try
        {
         cost = Float.valueOf(line.elementAt(3)).floatValue();
         apr = Integer.valueOf(line.elementAt(4)).intValue();
        } // end try
       catch (Throwable t) {}
       
       if (this.containerTypes == null) this.containerTypes = new Vector();
       this.containerTypes.addElement(new ContainerType(line.elementAt(1), line.elementAt(2), cost, apr));         
      }
     else if (type.equals(PACKAGE_RECORD))
      {
       int apr = 0;
       float cost = 0;
       Vector types = new Vector();
       
       try
        {
         cost = Float.valueOf(line.elementAt(3)).floatValue();
         apr = Integer.valueOf(line.elementAt(4)).intValue();
        } // end try
       catch (Throwable t) {}
       
       // Fields from index 5 onward are package type names, e.g. "PACKAGE,a,b,1.5,2,x,y" gives
       // cost 1.5, apr 2 and names x and y.
       for (int i = 5; i < line.size(); i++)
        {
         types.addElement(line.elementAt(i));
        } // end for (int i = 5; i < line.size(); i++)
       
       if (this.packageTypes == null) this.packageTypes = new Vector();
       this.packageTypes.addElement(
        new PackageType(line.elementAt(1), line.elementAt(2), cost, apr, types));         
      } // end if
    } // end for (int row = 0; row < file.getRowCount(); row++)
    
   // Registers under the last NAME record seen; a name must have been set, as Hashtable rejects a
   // null key.
   hash.put(name, this);
  } // end load

 public String getName() {return name;}
 public int getType() {return type;}
 /**
  * The list getters return null, not an empty Vector, when the file had no rows of that kind.
  */
 public Vector getContainerTypes() {return containerTypes;}
 public ContainerType getContainerType(String name)
  {
   if (name == null) return null;
   if (containerTypes == null) return null;
   // Linear search returning the first entry whose name matches exactly; later duplicates are
   // never reached.
   for (int i = 0; i < containerTypes.size(); i++)
    {
     if (((ContainerType) containerTypes.elementAt(i)).getName().equals(name) == false) continue;
     return (ContainerType) containerTypes.elementAt(i);
    } // for (int i = 0; i < containerTypes.size(); i++)
   return null;
  } // end getContainerType

 public Vector getPackageTypes() {return packageTypes;}
 public PackageType getPackageType(String name)
  {
   if (name == null) return null;
   if (packageTypes == null) return null;
   for (int i = 0; i < packageTypes.size(); i++)
    {
     if (((PackageType) packageTypes.elementAt(i)).getName().equals(name) == false) continue;
     return (PackageType) packageTypes.elementAt(i);
    } // for (int i = 0; i < packageTypes.size(); i++)
   return null;
  } // end getPackageType
  
 public Vector getSpeeds() {return speeds;}
 public SpeedType getSpeedType(String name)
  {
   if (name == null) return null;
   if (speeds == null) return null;
   for (int i = 0; i < speeds.size(); i++)
    {
     if (((SpeedType) speeds.elementAt(i)).getName().equals(name) == false) continue;
     return (SpeedType) speeds.elementAt(i);
    } // for (int i = 0; i < speeds.size(); i++)
   return null;
  } // end getSpeedType
 
 public String toString() {return name;}
} // end class ExpendableType
