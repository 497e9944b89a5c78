/*
 * Converts between an SSD's hit-31 boxes and per-panel counts, and between panel-group lists and a
 * text form. getPanels uses each box's numeric designations to find its panel and counts box
 * states into Panel objects, then snapshots those counts with initStarts. Callers edit energy and
 * degradation, and setPanelDegradation writes back only the panels whose counts differ from that
 * snapshot. The array given back must use the same startPanel as getPanels, since array position
 * plus startPanel picks the designation to search. createPanelGroups and createPanelGroupsString
 * turn PanelGroup arrays into "name-end" text and back.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public class PaPanelUtil {
   /**
    * Returned when the SSD has no hit-31 boxes.
    */
   public static Panel[] EMPTY_ARRAY = new Panel[0];
   public static final int PANEL_ON = 1;
   public static final int PANEL_OFF = 0;
   public static final int PANEL_STANDARD_LEVEL = 1;
   public static final int PANEL_REINFORCED_LEVEL = 2;
   public static final int STANDARD_LEVEL = 6;
   public static final int REINFORCED_LEVEL = 10;

   /**
    *
    * @param ssd of the ship
    * @param startPanel index (starts at 1)
    * @param endPanel index or -1 to count all panels
    * @return the panels from startPanel to endPanel
    */
   public static Panel[] getPanels(SSD ssd, int startPanel, int endPanel) {
      // 31: power panel hit
      SSD.Box[] boxes = ssd.findBoxByHit(31, false);
      if (boxes == null || boxes.length == 0) {
         return EMPTY_ARRAY;
      }

      //number the panels
      int highestIndex = 0;
      // Holds one Panel per index from startPanel to endPanel, stored at position
      // index-startPanel.
      Vector panels = new Vector();
      if (endPanel == -1) {
         for (int i=0; i<boxes.length; i++) {
            for (String s : boxes[i].getDesignations()) {
               // A designation that is not an integer counts as 0, so it never raises
               // highestIndex.
               int index = 0;
               try {
                  index = Integer.valueOf(s);
               } catch (Throwable t) {}
               if (index > highestIndex) {
                  highestIndex = index;
               }
            }
         }
         endPanel = highestIndex;
      }

      // One panel is made for every index even if no box carries it, so gaps stay as zero-count
      // panels. For example, designations 1, 2 and 4 give four panels, and panel 3 stays at all
      // zeros.
      for (int t=startPanel; t<=endPanel; t++) {
         panels.addElement(new Panel());
      }

      //map each box to its panel by designation
      for (int j=0; j<boxes.length; j++) {
         for (String s : boxes[j].getDesignations()) {
            // A designation that is not numeric leaves index 0, which fails the range check when
            // startPanel is 1 or more, so that box is skipped.
            int index = 0;
            try {
               index = Integer.valueOf(s);
            } catch (Throwable t) {}
            if (index < startPanel || index > endPanel) {
               continue;
            }

            // Every position adds one to maxDegradation, and degraded or energy positions also
            // raise their own counter. A box with several in-range designations is counted under
            // each of them.
            for (int i=0; i<boxes[j].getMaxNumOfBoxes(); i++) {
               Panel panel = (Panel) panels.elementAt(index-startPanel);
               panel.incrementMaxDegradation();
               // 2: degraded, 3: energy used
               if (boxes[j].getState(i) == 2) {
                  panel.incrementDegradation();
               } else if (boxes[j].getState(i) == 3) {
                  panel.incrementEnergy();
               }
            }
         }
      }

      // The counts are snapshotted only after all boxes are tallied, so setPanelDegradation can
      // tell which panels were edited.
      for (int i=0; i<panels.size(); i++) {
         ((Panel) panels.elementAt(i)).initStarts();
      }
      Panel[] result = new Panel[panels.size()];
      panels.copyInto(result);
      return result;
   }

   /**
    *
    * @param ssd of the ship
    * @param startPanel index (starts at 1)
    * @param panels to apply the damaged boxes
    * @return did we change anything and have to refresh the ssd b/c of the change?
    */
   public static boolean setPanelDegradation(SSD ssd, int startPanel, Panel[] panels) {
      // Becomes true as soon as any panel differs from its snapshot.
      boolean result = false;
      if (ssd == null || panels == null || startPanel < 1) {
         return false;
      }

      // panels[paI] belongs to designation startPanel+paI.
      for (int paI=0; paI<panels.length; paI++) {
         //unchanged?
         if (panels[paI].getStartingDegradation() != panels[paI].getDegradation() || panels[paI].getStartingEnergy() != panels[paI].getEnergy()) {
            result = true;
         } else {
            continue;
         }

         SSD.Box[] boxes = ssd.findBoxByHit(31, "" + (startPanel+paI), false);
         // Sorting with the damage comparator fixes the order in which positions are filled across
         // several boxes.
         SortUtil.bubbleSort(boxes, SSD.getDamageComparator());

         int numBoxes = 0;
         for (SSD.Box box : boxes) {
            numBoxes += box.getMaxNumOfBoxes();
         }
         int currBox = 0;
         int panelPosInBox = 0;
         // Rewrites every position of the panel's boxes: the first degradation positions get state
         // 2, the next energy positions get 3, and the rest get 1. Example: two boxes of 3
         // positions, degradation 1, energy 2 gives the first box 2,3,3 and the second 1,1,1.
         for (int i=0; i<numBoxes; i++) {
            if (i < panels[paI].getDegradation()) {
               //first d rows will be d
               boxes[currBox].changeState(panelPosInBox, 2);
            } else if (i < panels[paI].getDegradation() + panels[paI].getEnergy()) {
               //e rows will be e
               boxes[currBox].changeState(panelPosInBox, 3);
            } else {
               //rest will be ok
               boxes[currBox].changeState(panelPosInBox, 1);
            }
            // Moves to the next box after the last position of the current one, walking the boxes
            // in sorted order.
            panelPosInBox++;
            if (panelPosInBox >= boxes[currBox].getMaxNumOfBoxes()) {
               panelPosInBox = 0;
               currBox++;
            }
         }
         boxes = null;
      }
      return result;
   }

   /**
    * A named, inclusive range of panel indices with an on/off status; cloneObject copies it
    * through StreamUtil serialization.
    */
   public static class PanelGroup implements Serializable {
      static final long serialVersionUID = 7589929926294605075L;
      String name;
      int startPanel; //index starting at 1
      int endPanel;
      int status = PANEL_ON;

      public PanelGroup() {};

      /**
       * Leaves startPanel at 0; createPanelGroups always sets the start itself.
       */
      public PanelGroup(String name, int endPanelIndex) {
         this.name = name;
         this.endPanel = endPanelIndex;
      }

      public PanelGroup cloneObject() {
         return (PanelGroup) StreamUtil.cloneViaSerialization(this);
      }

      public String getName() {
         return name;
      }
      public void setName(String name) {
         this.name = name;
      }
      public int getStatus() {
         return status;
      }
      public void setStatus(int status) {
         this.status = status;
      }
      public int getStartPanel() {
         return startPanel;
      }
      public void setStartPanel(int startPanel) {
         this.startPanel = startPanel;
      }
      public int getEndPanel() {
         return endPanel;
      }
      public void setEndPanel(int endPanel) {
         this.endPanel = endPanel;
      }
   }

   /**
    * Holds the energy and degradation points of a panel. Also remembers the
    * starting values
    */
   public static class Panel implements Serializable {
      static final long serialVersionUID = -4512560520160108303L;
      /**
       * The starting values change only in initStarts, and maxDegradation counts every box
       * position seen for the panel.
       */
      int startingEnergy, startingDegradation, maxDegradation;
      int degradation, energy;

      public void initStarts() {
         startingEnergy = energy;
         startingDegradation = degradation;
      }

      public int getEnergy() {
         return energy;
      }

      public void setEnergy(int energy) {
         this.energy = energy;
      }

      public int getMaxDegradation() {
         return maxDegradation;
      }

      public void setMaxDegradation(int maxDegradation) {
         this.maxDegradation = maxDegradation;
      }

      public int getDegradation() {
         return degradation;
      }

      public void setDegradation(int degradation) {
         this.degradation = degradation;
      }

      public void incrementEnergy() {
         energy++;
      }
      public void decrementEnergy() {
         energy--;
      }
      public void incrementDegradation() {
         degradation++;
      }
      public void incrementMaxDegradation() {
         maxDegradation++;
      }

      public int getStartingEnergy() {
         return startingEnergy;
      }

      public int getStartingDegradation() {
         return startingDegradation;
      }

      /**
       * Uses the same energy/degradation format as toString, but reads the snapshot values.
       */
      public String getStartingString() {
         return "" + getStartingEnergy() + "e/" + getStartingDegradation() + "d";
      }

      public String toString() {
         return "" + getEnergy() + "e/" + getDegradation() + "d";
      }
   }

   /**
    * Parses a comma separated list of name-endPanel pairs.
    */
   public static PanelGroup[] createPanelGroups(String string) {
      // Null input gives null, not an empty array.
      if (string == null) {
         return null;
      }
      Vector vec = StringSplitter.splitString(string, ",");
      Vector result = new Vector();
      // Each group starts one past the previous group's end, and the first starts at 1.
      int prevStart = 1;
      for (int i=0; i<vec.size(); i++) {
         Vector element = StringSplitter.splitString((String) vec.elementAt(i), "-");
         PanelGroup group = new PanelGroup();
         int end;
         // A missing or non-numeric end makes the group two panels long. For example, "A-3,B-6,C"
         // gives A 1–3, B 4–6 and C 7–8.
         try {
            end = Integer.valueOf((String) element.elementAt(1));
         } catch (Throwable t) {
            end = prevStart+1;
         }
         group.setStartPanel(prevStart);
         group.setEndPanel(end);
         group.setName((String) element.elementAt(0));
         group.setStatus(PANEL_ON);
         prevStart = end + 1;
         result.addElement(group);
      }
      PanelGroup[] list = new PanelGroup[result.size()];
      result.copyInto(list);
      return list;
   }
   
   /**
    * Start panels are not written because createPanelGroups rebuilds them from the previous end,
    * so groups that run on from 1 survive a round trip.
    */
   public static String createPanelGroupsString(PanelGroup[] groups) {
      StringBuffer result = new StringBuffer();
      for (int i=0; i<groups.length; i++) {
         if (i > 0) {
            result.append(',');
         }
         result.append(groups[i].getName());
         result.append('-');
         result.append(groups[i].getEndPanel());
      }
      return result.toString();
   }
}
