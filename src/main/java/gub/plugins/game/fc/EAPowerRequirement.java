/*
 * Loads per-box-kind power requirements once from a file of "kind=name|energy, name|energy" lines
 * into static tables keyed by kind, and keeps a list in file order. Each line's right side is
 * parsed by processLine into PowerRequirement pairs. getStatusString builds and caches the
 * description array for a kind. loadEARequirements must run before getStatusString or
 * getRequirement, since powerHash stays null until then.
 */
package gub.plugins.game.fc;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Supporting data objects holding the power requirements of a box definition.
 */

public class EAPowerRequirement
{ 
   /**
    * Shared array returned for kinds with no requirements, so callers always get an array.
    */
   static final String[] EMPTY_LIST = {};
   private int boxDefId;
   private PowerRequirement[] requirements;

   /**
    * powerHash maps kind to requirement, statusStrings caches description arrays per kind, and
    * powerDefs keeps the loaded requirements in file order.
    */
   static Hashtable powerHash;
   static HashMap statusStrings = new HashMap();
   static List powerDefs;
   
   public static String[] getStatusString(int boxKind) {
      Integer key = new Integer(boxKind);
      // The cache is checked first, so descriptions are built once per kind and never rebuilt,
      // even if the requirement changes later.
      if (statusStrings.containsKey(key)) {
         return (String[]) statusStrings.get(key);
      }
      else if (powerHash != null && powerHash.containsKey(key)) {
         EAPowerRequirement per = getRequirement(boxKind);
         PowerRequirement [] reqs = per.getRequirements();
         String [] tmp = new String[reqs.length];
         
         for (int i = 0; i < reqs.length; i++) {
            tmp[i] = reqs[i].getDescription();
         }
         
         statusStrings.put(key, tmp);
         return tmp;
      }
      else return EMPTY_LIST;
   }
   
   public static List getPowerDefinitions() {
      return powerDefs;
   }
   
   public static EAPowerRequirement getRequirement(int kind) {    
      return powerHash == null ? null : (EAPowerRequirement)powerHash.get(new Integer(kind));
   }
   
   public static void loadEARequirements(String filename) {
      // Any later call returns at once whatever file it names, so only the first file is ever
      // loaded.
      if (powerHash != null) return;
      try {
         DelimitedFile df = new DelimitedFile(filename, "=", false, GUB.loadFilesAsResource());   
         df.readFile();
         powerHash = new Hashtable();
         powerDefs = new ArrayList();

         for (int i = 0; i < df.getRowCount(); i++) {
            DelimitedLine dl = df.getDelimitedLine(i);

            if (dl.size() >= 2) {
               // A malformed line is logged and skipped while the rest still load; req is added to
               // both tables only after processLine succeeds.
               try {                              
                  Integer key = Integer.valueOf(dl.getElementAt(0));
                  EAPowerRequirement req = new EAPowerRequirement(key.intValue());
                  req.processLine(dl.getElementAt(1));            
                  powerDefs.add(req);
                  // A repeated kind replaces the earlier entry in powerHash, but powerDefs keeps
                  // both.
                  powerHash.put(key, req);

               } catch (Throwable t) {
                  System.err.println("Bad line = <" + dl.getElementAt(1) + ">");
                  t.printStackTrace();
               }

               dl = null;
            }
         }
      } catch (FileNotFoundException e) {
            e.printStackTrace();
      }
   }
   
   /**
    * Non-static inner class, so instances need an enclosing EAPowerRequirement; processLine
    * creates them from one.
    */
   public class PowerRequirement {
      private String description;
      private double energy;
      
      public PowerRequirement(String description, double energy) {
         this.setDescription(description);
         this.setEnergy(energy);
      }
      
      public String getDescription() {
         return description;
      }
      public double getEnergy() {
         return energy;
      }
      public void setDescription(String description) {
         this.description = description;
      }
      public void setEnergy(double energy) {
         this.energy = energy;
      }

   }
   
   public EAPowerRequirement(int id, PowerRequirement [] requirements) {
      this.requirements = requirements;
      this.boxDefId = id;
   }
   
   /**
    * requirements stays null until processLine runs.
    */
   public EAPowerRequirement(int id) {
      this.boxDefId = id;
   }
   
   /**
    * 
    * @param line
    *             is of the format "TEL|25.0, PART|25.0"
    */
   public void processLine(String line) {
        // need to split first by comma
        // split each comma by | and then process each value
        Vector reqs = StringSplitter.splitString(line, ",");
        // Pieces without "|" are skipped. The energy text is trimmed and parsed as a double, and a
        // bad number throws out to the loader's catch. For example, "TEL|25.0" gives name TEL with
        // energy 25.0.
        ArrayList reql = new ArrayList();
        for (int j = 0; j < reqs.size(); j++) {
           String power = (String)reqs.get(j);
           // split power by |
           int index = power.indexOf("|");
           if (index >= 0) {
              PowerRequirement pr = new PowerRequirement(power.substring(0,index), Double.valueOf(power.substring(index+1).trim()).doubleValue());
              reql.add(pr);
           }
           
        }
        // Replaces any earlier array, so calling processLine again discards previous requirements.
        requirements = (PowerRequirement [])reql.toArray(new PowerRequirement[0]);
   }

   public int getBoxDefId() {
      return boxDefId;
   }

   public PowerRequirement [] getRequirements() {
      return requirements;
   }
}
