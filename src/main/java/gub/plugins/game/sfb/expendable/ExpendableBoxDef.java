/*
 * Loads rack loading limits from a key=value file into one static table keyed by box type, and
 * looks them up by that key. Each value is a comma list: the expendable type name, the rack's
 * total size, the maximum number of containers, and the minimum and maximum container size.
 * getDefinition returns nothing until loadExpendable has run. Loading again adds entries to the
 * table and replaces those that have the same key.
 */
package gub.plugins.game.sfb.expendable;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * This is like the SystemBoxDef, except that it holds additional information
 *  about the loading limits of an expendable rack.
 *
 */
public class ExpendableBoxDef {
   int boxType;
   String expendableType;
   float size;
   float minContainerSize;
   float maxContainerSize;
   int maxNumOfContainers;

   /**
    * Shared by every caller and filled only by loadExpendable. Keys are boxed Integer box types
    * and values are ExpendableBoxDef.
    */
   static Hashtable hash = new Hashtable<>();

   public static ExpendableBoxDef getDefinition(int boxType) {
      // Returns null when no line for this box type was loaded, so callers must check for it.
      return (ExpendableBoxDef) hash.get(new Integer(boxType));
   }

   public static void loadExpendable(String filename) {

      DelimitedFile df;

      try {
         df = new DelimitedFile(filename, "=",false, GUB.loadFilesAsResource());
         df.readFile();


         for ( int i=0; i<df.getRowCount(); i++) {
            DelimitedLine dl = df.getRow(i);

            String keyVal = dl.elementAt(0);
            // Only the part after "=" is split. For example, a value of "drone,6,4,0.5,1" gives
            // five fields.
            Vector v2 = StringSplitter.splitString( dl.elementAt(1), ",");

            // Lines with fewer than five fields are skipped without notice. Fields after the fifth
            // are ignored.
            if ( v2.size() >= 5) {
               Integer key;
               String tp;
               int num;
               float size, minSize, maxSize;

               // A key that is not an integer, or any field that is not a number, drops the whole
               // line. Lines already stored stay in the table.
               try {
                  key = Integer.valueOf(keyVal);
                  size = Float.valueOf( (String) v2.elementAt(1)).floatValue();
                  // The count is read as a float and then truncated, so "4.0" gives 4 and "3.9"
                  // gives 3.
                  num = Float.valueOf( (String) v2.elementAt(2)).intValue();
                  minSize = Float.valueOf( (String) v2.elementAt(3)).floatValue();
                  maxSize = Float.valueOf( (String) v2.elementAt(4)).floatValue();
               }
               catch ( Throwable t) {
                  // skip lines that cannot be parsed
                  continue;
               }

               ExpendableBoxDef def = new ExpendableBoxDef(
                  key.intValue(), (String) v2.elementAt(0), size, num, minSize, maxSize);

               // A repeated key overwrites the definition stored earlier.
               hash.put(key, def);

               key = null;
               tp = null;
               v2 = null;
            }
         }
         df = null;
      }
      catch (FileNotFoundException e) {
         System.err.println("Could not load expendable definitions from " + filename + ": " + e.getMessage());
      }
   }

   /**
    * The parameters follow the same order as the fields in the file, apart from the box type,
    * which comes from the key.
    */
   public ExpendableBoxDef(int boxType, String expendable, float size, int maxNum, float minSize, float maxSize) {
      this.boxType = boxType;
      this.expendableType = expendable;
      this.size = size;
      this.maxNumOfContainers = maxNum;
      this.minContainerSize = minSize;
      this.maxContainerSize = maxSize;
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

   public void setMinContainerSize(float v) {
      minContainerSize = v;
   }

   public float getMaxContainerSize() {
      return maxContainerSize;
   }

   public void setMaxContainerSize(float v) {
      maxContainerSize = v;
   }
}
