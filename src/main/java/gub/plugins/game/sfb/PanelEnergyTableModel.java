/*
 * A Swing table model with one row per panel group, showing starting energy, degradation, energy
 * to add, and the total. Rows are built from PanelGroup names with a start of 0. Callers then push
 * start energy and degradation through the setters, and add-to (column 3) is the only column a
 * user may edit, unless setEditable turns it off. Every add-to change keeps start plus add-to at
 * or below panelLevel, which is 0 until setPanelLevel is called.
 */
package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PanelEnergyTableModel extends AbstractTableModel {
   /**
    * The column order matches the indexes 0–4 in getValueAt.
    */
   static final String[] columns = {"Group", "Starting", "Deg.", "Add To", "Total"};
   /**
    * One PanelEnergy per row, in the order of the groups given to the constructor.
    */
   List panelGroups = new ArrayList();
   private int panelLevel;

   public PanelEnergyTableModel(PaPanelUtil.PanelGroup[] currGroups) {
      for (int i=0; i<currGroups.length; i++) {
         PanelEnergy pe = new PanelEnergy(currGroups[i].getName(), 0);
         panelGroups.add(pe);
      }
   }

   // Table Model stuff
   public int getRowCount() {
      if (panelGroups == null) {
         return 0;
      }
      return panelGroups.size();
   }

   public int getColumnCount() {
      return columns.length;
   }

   public String getColumnName(int col) {
      return String.valueOf(columns[col]);
   }

   /**
    * Values come back as strings, and the total is computed on each read, so it follows changes to
    * start and add-to.
    */
   public Object getValueAt(int row, int col) {
      PanelEnergy pe = (PanelEnergy) panelGroups.get(row);
      switch (col) {
         case 0: //Group
            return pe.getGroup();
         case 1: //Start
            return "" + pe.getStart();
         case 2: //Deg.
            return "" + pe.getDegradation();
         case 3: //Add To
            return "" + pe.getAddTo();
         case 4: //Total
            return "" + (pe.getStart() + pe.getAddTo());
      }
      return null;
   }

   /**
    * A value that is not an integer, or that would push start plus add-to past the panel level, is
    * ignored without notice. Example: with level 10 and start 7, "3" is taken and "4" is ignored.
    * The total column is refreshed too.
    */
   public void setValueAt(Object obj, int row, int col) {
      PanelEnergy pe = (PanelEnergy) panelGroups.get(row);
      try {
         int e = Integer.valueOf((String) obj);
         if (pe.getStart() + e <= getPanelLevel()) {
            pe.setAddTo(e);
            fireTableCellUpdated(row, col);
            fireTableCellUpdated(row, 4);
         }
      } catch (Throwable t) {}
   }

   public boolean isCellEditable(int row, int col) {
      PanelEnergy pe = (PanelEnergy) panelGroups.get(row);
      if (col == 3) {
         return pe.isEditable();
      }
      return false;
   }
   // done with Table stuff
   
   public void setStartEnergy(int row, int e) {
      ((PanelEnergy) panelGroups.get(row)).setStart(e);
      // The total depends on start, so column 4 is refreshed as well.
      fireTableCellUpdated(row, 1);
      fireTableCellUpdated(row, 4);
   }

   /**
    * Caps add-to at the room left and returns the part that did not fit. Example: level 10, start
    * 7, e 5 stores 3 and returns 2; e 2 is stored whole and returns 0.
    */
   public int setAddTo(int row, int e) {
      int result = 0;
      PanelEnergy pe = (PanelEnergy) panelGroups.get(row);
      if (pe.getStart() + e <= getPanelLevel()) {
         pe.setAddTo(e);
         fireTableCellUpdated(row, 3);
         fireTableCellUpdated(row, 4);
         result = 0;
      } else {
         int diff = getPanelLevel() - pe.getStart(); //room left below the panel level
         pe.setAddTo(diff);
         fireTableCellUpdated(row, 3);
         fireTableCellUpdated(row, 4);
         result = e - diff;
      }
      return result;
   }

   public int getAddTo(int row) {
      return ((PanelEnergy) panelGroups.get(row)).getAddTo();
   }

   public void setDegradation(int row, int deg) {
      ((PanelEnergy) panelGroups.get(row)).setDegradation(deg);
      fireTableCellUpdated(row, 2);
   }

   /**
    * @param row index starting at 0
    */
   public void setEditable(int row, boolean editable) {
      ((PanelEnergy) panelGroups.get(row)).setEditable(editable);
   }

   /**
    * Adds up add-to over every row, whether the row is editable or not.
    */
   public int getTotalEnergyAdded() {
      int sum = 0;
      for (int i=0; i<panelGroups.size(); i++) {
         sum += ((PanelEnergy) panelGroups.get(i)).getAddTo();
      }
      return sum;
   }

   public int getPanelLevel() {
      return panelLevel;
   }
   public void setPanelLevel(int panelLevel) {
      this.panelLevel = panelLevel;
   }

   /**
    * Holds one row's values; editable starts as true.
    */
   public static class PanelEnergy {
      private String group;
      private int start, addTo, degradation;
      private boolean editable = true;

      public PanelEnergy(String group,  int start) {
         this.group = group;
         this.start = start;
      }

      public String getGroup() {
         return group;
      }
      public void setGroup(String group) {
         this.group = group;
      }
      public int getStart() {
         return start;
      }
      public void setStart(int start) {
         this.start = start;
      }
      public int getAddTo() {
         return addTo;
      }
      public void setAddTo(int addTo) {
         this.addTo = addTo;
      }
      public int getDegradation() {
         return degradation;
      }
      public void setDegradation(int degradation) {
         this.degradation = degradation;
      }
      public boolean isEditable() {
         return editable;
      }

      public void setEditable(boolean editable) {
         this.editable = editable;
      }
   }
}
