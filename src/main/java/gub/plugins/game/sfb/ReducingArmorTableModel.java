/*
 * Builds a Swing table of damage-reducing armor with one row per distinct designation found on the
 * boxes that getBoxes returns from the SSD vector. initArray runs once in the constructor. It
 * collects the designations, creates one ReducingArmor per designation, copies box counts into
 * strength, and then fills sidesOfArmor. Only the Active column can be edited.
 * getTotalInternalReduction and getArmorAllocation read the rows back, so they reflect whatever
 * the user has toggled.
 */
package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Special table model for damage reducing armor that uses actual reducing armor values
 * so that this armor can be used... 
 *
 */
public class ReducingArmorTableModel extends AbstractTableModel
{

   public class ReducingArmor
   {
   	public String desig;
   	
   	public int strength;
   	
   	/**
   	 * Whether the reducing armor can be used...
   	 */
   	public boolean active;
   	
   	public int getInternalReduction()
   	{
   		// An inactive row contributes nothing; for example, strength 4 gives 4 when active and 0
   		// when not.
   		if (active == true) return strength;
   		else
   		{
   			return 0;
   		}
   	}
   }
   
   /**
    * The reducing armor, one entry per designation
    */
   List<ReducingArmor> sidesOfArmor = new ArrayList<ReducingArmor>();
   
   /**
    * The SSDs that will be used to report this information from.
    */
   Vector ssds;
   
   public ReducingArmorTableModel(Vector ssds)
   {
      super();
      
      this.ssds = ssds;
      
      // Because this runs from the constructor, overrides of getBoxes, createArmor and
      // createArmorArray run before a subclass's own fields are initialized.
      initArray();
   }
   
   protected void initArray()
   {
   	SSD.Box[] reducingArmor = getBoxes();
   	
   	Set<String> sidesOfArmorName = new HashSet<String>();
   	
   	Map<String,ReducingArmor> sidesOfArmorMap = new HashMap<String,ReducingArmor>();
   	
   	// With no boxes the list stays empty, so the table shows zero rows and getArmorAllocation
   	// returns null.
   	if (reducingArmor == null || reducingArmor.length == 0) return;
   	
   	// The armor might be on different sides (etc.) it must be unique
   	for (int i=0;i<reducingArmor.length;i++)
   	{
   		String[] designations = reducingArmor[i].getDesignations().toArray(new String[0]);
   		for (String designation: designations)
   		{
   			// The set drops duplicates, so a designation shared by several boxes yields a single
   			// row.
   			sidesOfArmorName.add(designation);
   		}
   	}
   	
   	Iterator<String> it = sidesOfArmorName.iterator();
   	while (it.hasNext())
   	{
   		ReducingArmor rArmor = createArmor();
   		rArmor.desig = it.next();
   		sidesOfArmorMap.put(rArmor.desig,rArmor);
   	}
   	
   	// The initial strength will be set here...
   	for (int i=0;i<reducingArmor.length;i++)
   	{
   		String[] designations = reducingArmor[i].getDesignations().toArray(new String[0]);
   		
   		for (String designation: designations)
   		{
   			// Every designation here was added to the map in the first pass, so the lookup finds
   			// an entry.
   			ReducingArmor rArmor = sidesOfArmorMap.get(designation);
   			
   			// Boxes that cannot be destroyed leave strength at its default of 0. When several
   			// destroyable boxes share a designation, the last one in the array sets the value.
   			if (reducingArmor[i].canBeDestroyed() == true)
   			{
   				// The strength is what current armor can be used
   				rArmor.strength = reducingArmor[i].getNumOfBoxes();
   			}
   		}
   	}
   	
   	// Rows follow the set's iteration order rather than the order of the boxes.
   	Iterator<String> it2 = sidesOfArmorName.iterator();
   	while (it2.hasNext())
   	{
   		ReducingArmor rArmor = sidesOfArmorMap.get(it2.next());
   		sidesOfArmor.add(rArmor);
   	}
   }
   
   protected SSD.Box[] getBoxes()
   {
   	return MultiSSD.findBoxByKind(ssds,319,false);
   }
   
   protected ReducingArmor createArmor()
   {
   	return new ReducingArmor();
   }
   
   protected ReducingArmor[] createArmorArray(int num)
   {
   	return new ReducingArmor[num];
   }
   
   public String getColumnName(int column)
   {
      switch (column)
      {
         case 0:
            return "Armor #";
         case 1: 
            return "Strength";
         case 2:
            return "Active";
         default:
            return "";
      }
   }

   public int getColumnCount()
   {
      return 3;
   }

   public int getRowCount()
   {
      if (sidesOfArmor == null) return 0;
      
      return sidesOfArmor.size();
   }

   public Object getValueAt(int rowIndex, int columnIndex)
   {
   	ReducingArmor reducingArmor = sidesOfArmor.get(rowIndex);
   	
      switch (columnIndex)
      {
         case 0:
            return reducingArmor.desig;
         case 1:
            // Strength is handed to the table as text, while Active is a Boolean, which the
            // default renderer can show as a check box.
            return new Integer(reducingArmor.strength).toString();
         case 2:
            return new Boolean(reducingArmor.active);
         default: 
            return "";
      }
   }

   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
   	ReducingArmor reducingArmor = sidesOfArmor.get(rowIndex);
   	
   	switch (columnIndex)
      {
         case 2:
            try
            {
               reducingArmor.active = ((Boolean)aValue).booleanValue();

               // The row update is fired only after a successful cast, so listeners see a change
               // only when the flag was actually set.
               fireTableRowsUpdated(rowIndex,rowIndex);
            }
            catch (Throwable t) 
            {
               // Values that are not booleans are ignored
            }
            break;
      }
   }

   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      // Only the active column can be edited
      if (columnIndex < 2) return false;

      return true;
   }
   
   public ReducingArmor[] getArmorAllocation()
   {
      // Returns null rather than an empty array when there are no rows.
      if (sidesOfArmor == null || sidesOfArmor.size() == 0) return null;
      
      ReducingArmor[] damageAllocation = createArmorArray(sidesOfArmor.size());
      
      // The array is sized exactly, so toArray fills it and returns the live row objects.
      return sidesOfArmor.toArray(damageAllocation);
   }
   
   /**
    * This computes the total internal damage reduction of the active armor
    */
   public int getTotalInternalReduction()
   {
      int total = 0;
    	
      // For example, rows of strength 3 (active) and 2 (inactive) total 3.
      for ( int i = 0; i < sidesOfArmor.size(); i++ ) {
    	  ReducingArmor reducingArmor = sidesOfArmor.get(i);
    	  total += reducingArmor.getInternalReduction();
      }
    	
      return total;
   }
}
