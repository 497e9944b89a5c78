/*
 * Builds a five-column Swing table model of inner shields from the boxes that
 * MultiSSD.findBoxByHit returns for the ssds vector, one row per shield number from startingShield
 * to endingShield. The constructor stores the range and ssds before calling initArray, which sizes
 * the row list and fills each row's strength from matching boxes. Callers then feed damage through
 * setDamage or table edits. Each Shield row turns its damage and strength into internals, absorbed
 * shield damage and remaining shield, and getShieldAllocation and getTotalInternals expose the
 * results.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class InnerShieldModel extends AbstractTableModel
{
   /**
    * One Shield per shield number; a row's index equals its shield number minus startingShield.
    */
   Vector shields = new Vector();
   
   Vector ssds;
   /**
    * Inclusive range of shield numbers shown; an ending value of -1 is replaced in initArray by
    * the highest numeric designation found.
    */
   int startingShield;
   int endingShield;
   
   /**
    * False by default, so every cell is read-only until setAllowEditDamage(true) is called.
    */
   private boolean allowEditDamage;
   
   public InnerShieldModel(Vector ssds)
   {
      // Defaults to shields 7 and 8, giving two rows.
      this(ssds, 7, 8);
   }

   public InnerShieldModel(Vector ssds, int startingShield, int endingShield)
   {
      super();
      this.startingShield = startingShield;
      this.endingShield = endingShield;
      this.ssds = ssds;
      // initArray runs from the constructor, so a subclass override of getBoxes or createShield
      // runs before that subclass's own field initializers.
      initArray();
   }
   
   protected void initArray()
   {
      SSD.Box[] boxes = getBoxes();
      
      int maxDesLabel = 0;
      // With no boxes, no rows are created and the table stays empty even when a range was given.
      if (boxes == null || boxes.length == 0)
      {
         return;
      }
      else
      {
         for (int i = 0; i < boxes.length; i++)
            for (String s : boxes[i].getDesignations())
            {
               // Find out the max des label, this will determine
               // the number of shields.
               int maxDes;
               try
               {
                  maxDes = Integer.valueOf(s);
               }
               catch (Throwable t)
               {
                  // Non-numeric designations count as 0 and never raise the maximum.
                  maxDes = 0;
               }
               if (maxDes > maxDesLabel)
                  maxDesLabel = maxDes;
            }
      }
      
      if (endingShield == -1)
         endingShield = maxDesLabel;
      
      // One row per number in the inclusive range; the default 7..8 yields rows 0 and 1.
      for (int i = startingShield; i <= endingShield; i++)
         shields.addElement(createShield());

      // Now it's time to figure out the shield strengths
      for (int i = 0; i < boxes.length; i++)
         for (String s : boxes[i].getDesignations())
         {
            int des;
            try
            {
               des = Integer.valueOf(s);
            }
            catch(Throwable t)
            {
               des = 0;
            }
            // Only numbers inside the range map to a row. With range 7..8, a destroyable box
            // designated "8" sets row 1's strength to its box count, and a later destroyable box
            // with the same number overwrites it. Rows with no matching box keep strength 0.
            if (des >= startingShield && des <= endingShield)
               if (boxes[i].canBeDestroyed())
               {
                  ((InnerShieldModel.Shield)shields.elementAt(des-startingShield)).strength = boxes[i].getNumOfBoxes();
               }
         }
   }
   
   protected SSD.Box[] getBoxes()
   {
      return MultiSSD.findBoxByHit(ssds, 29, false);
   }

   /**
    * Factory hooks let a subclass supply its own Shield type; getShieldAllocation uses
    * createShieldArray so the returned array has that type.
    */
   protected Shield createShield()
   {
      return new Shield();
   }

   protected Shield[] createShieldArray(int size)
   {
      return new Shield[size];
   }
   
   public String getColumnName(int col)
   {
      switch (col)
      {
         case 0:
            return "Active";
         case 1:
            return "Shield #";
         case 2:
            return "Strength";
         case 3:
            return "Damage";
         case 4:
            return "Internals";

         default:
            return "";
      }
   }

   public int getColumnCount()
   {
      return 5;
   }

   public int getRowCount()
   {
      if (shields == null)
         return 0;
      return shields.size();
   }

   public Object getValueAt(int row, int col)
   {
      Shield s = (Shield)shields.elementAt(row);
      switch (col)
      {
         case 0:
            return new Boolean(s.active);
         case 1:
            // Shows the shield number rather than the row index. Numeric columns come back as
            // Strings, so edits to column 3 arrive as Strings as well.
            return new Integer(row + startingShield).toString();
         case 2:
            return new Integer(s.strength).toString();
         case 3:
            return new Integer(s.damage).toString();
         case 4:
            return new Integer(s.getInternals()).toString();
         default:
            return "";
      }
   }

   /**
    * Only columns 0 and 3 change anything. A wrong value type or unparsable text is swallowed, and
    * the row keeps its old value.
    */
   public void setValueAt(Object aValue, int row, int column)
   {
      Shield s = (Shield)shields.elementAt(row);
      switch (column)
      {
         case 0:
         {
            try
            {
               Boolean b = (Boolean)aValue;
               if (b != null)
               {
                  s.active = b.booleanValue();
                  fireTableRowsUpdated(row, row);
               }
            }
            catch (Throwable e)
            {
            }
            break;
         }
         case 3:
         {
            try
            {
               int damage;
               damage = Integer.valueOf((String)aValue).intValue();
               // Fires an update only on a real change, so listeners do not react to edits that
               // leave the value as it was.
               if (s.damage != damage)
               {
                  s.damage = damage;
                  fireTableRowsUpdated(row, row);
               }
            }
            catch (Throwable t)
            {
            }
         }
      }
   }

   public boolean isCellEditable(int row, int col)
   {
      // Only the active and damage columns are editable
      if (isAllowEditDamage() && ( col ==3 || col == 0 ))
         return true;
      return false;
   }

   public Class getColumnClass(int col)
   {
      switch(col)
      {
         case 0:
            return Boolean.class;
         default:
            return Object.class;
      }
   }

   /**
    * Programmatic counterpart of editing column 3; listeners are notified only when the value
    * differs.
    */
   public void setDamage(int row, int dam)
   {
      Shield s = (Shield)shields.elementAt(row);
      if (dam != s.damage)
      {
         s.damage = dam;
         fireTableRowsUpdated(row, row);
      }
   }

   /**
    * Returns null rather than an empty array when there are no rows. Vector.copyInto copies
    * references, so the array holds the model's own Shield objects.
    */
   public Shield[] getShieldAllocation()
   {
      if (shields == null || shields.size() == 0)
         return null;
      Shield[] shieldArray = createShieldArray(shields.size());
      shields.copyInto(shieldArray);
      return shieldArray;
   }

   public int getTotalInternals()
   {
      int result = 0;
      for (int i = 0; i < shields.size(); i++)
      {
         result += ((Shield)shields.elementAt(i)).getInternals();
      }

      return result;
   }

   public class Shield
   {
      public boolean active = true;
      public int strength;
      public int damage;

      /**
       * An inactive shield passes all damage through, and an active one passes only the excess.
       * For strength 5 and damage 7, active gives 2 and inactive gives 7.
       */
      public int getInternals()
      {
         if (!active)
         {
            return damage;
         }
         int result = damage - strength;
         if (result < 0)
            result = 0;
         return result;
      }

      /**
       * Damage absorbed by the shield, clamped to 0..strength. Strength 5 with damage 7 gives 5;
       * an inactive shield gives 0.
       */
      public int getShieldDamage()
      {
         if (!active)
            return 0;
         int result = damage;
         if (result < 0)
            result = 0;
         if (result > strength)
            result = strength;
         return result;
      }

      /**
       * Strength left after damage, clamped to 0..strength. Strength 5 with damage 3 gives 2; an
       * inactive shield keeps all 5.
       */
      public int getRemainingShield()
      {
         if (!active)
            return strength;
         int result = strength - damage;
         if (result < 0)
            result = 0;
         if (result > strength)
            result = strength;
         return result;
      }
   }

public int getStartingShield()
{
    return startingShield;
}

/**
 * Only the field changes and the rows are not rebuilt, so a later change shifts the shield numbers
 * shown without adding or removing rows.
 */
public void setStartingShield(int startingShield)
{
    this.startingShield = startingShield;
}

public int getEndingShield()
{
    return endingShield;
}

public void setEndingShield(int endingShield)
{
    this.endingShield = endingShield;
}

public boolean isAllowEditDamage()
{
    return allowEditDamage;
}

/**
 * Turns on editing of columns 0 and 3 through isCellEditable.
 */
public void setAllowEditDamage(boolean allowEditDamage)
{
    this.allowEditDamage = allowEditDamage;
}

}
