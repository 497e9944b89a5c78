/*
 * Table model for the launcher-based box types. Each row is a MultiShipTargetSelection for one
 * drone rack or plasma launcher or rack on one of the player's ships, shown across nine fixed
 * columns. Edits come back through setValueAt. Launch toggles and, for plasma kinds, type changes
 * re-run rename with the naming arguments saved from its last call. Editing row 0's facing or
 * target copies the value to all other rows while they are still unset.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

public class MultiShipLauncherTableModel extends MultiShipTargetSelectionTableModel
{

  public static final int LAUNCH_COLUMN = 0;
  public static final int UNIT_NAME_COLUMN = 1;
  public static final int DESIGNATOR_COLUMN = 2;
  public static final int LAST_USED_COLUMN = 3;
  public static final int NAME_COLUMN = 4;
  public static final int TYPE_COLUMN = 5;
  public static final int FACING_COLUMN = 6;
  public static final int TARGET_COLUMN = 7;
  public static final int INSTRUCTIONS_COLUMN = 8;

  /**
   * The box type taken from the panel; it picks the ship's racks, the type lookups and the naming
   * style.
   */
  int type;
  
  public MultiShipLauncherTableModel(GameController gc, int type)
  {
    super(gc);
    this.type = type;
  }
  
  public int getTypeColumnNo()
  {
    return TYPE_COLUMN;
  }
  
  public int getFacingColumnNo()
  {
    return FACING_COLUMN;
  }
  
  public int getTargetColumnNo()
  {
    return TARGET_COLUMN;
  }
  
  public int getInstructionsColumnNo()
  {
    return INSTRUCTIONS_COLUMN;
  }
  
  /* (non-Javadoc)
   * @see gub.plugins.game.sfb.gp.MultiShipTargetSelectionTableModel#addGamePiece(gub.plugins.game.sfb.gp.SFBMovingGamePiece)
   */
  public void addGamePiece(SFBMovingGamePiece mgp)
  {
    Vector funit = null;
    if(type == 3)
      funit = mgp.getDroneRacks();
    else if(type == 4)
      funit = mgp.getDroneRacks();
    else
    {
      if(type == 16)
        funit = mgp.getPlasmaLaunchers();
      else if(type == 2)
        funit = mgp.getPlasmaLaunchers();
      Vector funit2 =  mgp.getPlasmaRacks();
      if(funit == null)
        funit = funit2;
      else
      {
        if(funit2 != null)
        {
          // Merges into a fresh Vector, so neither of the vectors returned by the ship has
          // anything appended to it.
          Vector newfunit = new Vector();
          newfunit.addAll(funit);
	      newfunit.addAll(funit2);
	      funit = newfunit;
        }
      }
    }
    addGamePiece(funit, mgp);  
  }
  
  /**
   * For types 2 and 16 an empty or null result falls back to the type 13 definitions for the same
   * designator.
   */
  public Vector getExpendableTypeDefs(int row)
  {
    MultiShipTargetSelection ts = (MultiShipTargetSelection)targetSelections.get(row);
  	Vector etds = ts.getGamePiece(gc).getExpendableTypeDef(type, ts.getDesignator());
  	if((type == 2 || type == 16) && (etds == null || etds.isEmpty()))
      etds = ts.getGamePiece(gc).getExpendableTypeDef(13, ts.getDesignator());
  	return etds;
  }
  /**
  * Rename the drones
  * @param prefix - Prefix used
  * @param startingWith - Starting number
  * @param postfix - suffix appended to each name (e.g., turn/impulse)
  * @param includeDesignator - include launcher/rack designator
  * @param includeShipName - include name of ship
  */
  public void rename(String prefix, int startingWith, String postfix, 
    boolean includeDesignator, boolean includeShipName)
  {
    for(int i = 0; i < targetSelections.size(); i++)
    {
      MultiShipTargetSelection ts = (MultiShipTargetSelection)targetSelections.get(i);
      String n = null;
      if(includeShipName)
        n = ts.getGamePiece(gc).getLabel() + "-" + prefix;
      else
        n = prefix;
      if(ts.isLaunch())
      {
        if(includeDesignator)
        {
          // Plasma-style names use the designator and a size instead of a number. They fall back
          // to designator plus postfix while no type is chosen.
          if(type == 2 || type == 13 || type == 16)
          {
            if(ts.getExpendableTypeDef() != null)
            {
            
              String etype = ts.getGamePiece(gc).getExpendableType(type, ts.getDesignator());
              if(etype == null)
                etype = ts.getGamePiece(gc).getExpendableType(13, ts.getDesignator());
              int size = (int)ExpendableType.getType(etype).getContainerType(ts.getExpendableTypeDef().getContainerType()).getSize();
              // The container size drives the name: 25 is shown as 20, and an Envelope package
              // doubles it, so 20 becomes "(40)".
              if(size == 25) size = 20;
            
              Vector pkgs = ts.getExpendableTypeDef().getPackages();
              //add envelope to the name
              String outName = n;
              if(pkgs.contains("Envelope"))
                size <<= 1;
              if(pkgs.contains("ECP"))
              {
                // An ECP package replaces the prefix with "ECP", keeping the ship label in front
                // when the ship name is included.
                outName = (!includeShipName)? "ECP": (ts.getGamePiece(gc).getLabel() + "-ECP");
              }
              n = outName + ts.getDesignator() + "(" + size + ")" + postfix;
            }
            else
              n = n + ts.getDesignator() + postfix;
          }
          else
            n = n + Util.formatInteger(startingWith + ts.getIndex(), SFBPlugin.NUM_OF_SW_DIGITS) +
            "(" + ts.getDesignator() + ")" + postfix;
        }
        else
          n = n + Util.formatInteger(startingWith + ts.getIndex(), SFBPlugin.NUM_OF_SW_DIGITS) + postfix;
        ts.setName(n);
      }
      else
        ts.setName("");
    }
    // Saved so that setValueAt can re-run rename with the same settings. They hold meaningful
    // values only after rename has run once, which the panel does at the end of its init.
    prevPrefix = prefix;
    prevStartingWith = startingWith;
    prevPostfix = postfix;
    prevIncludeDesignator = includeDesignator;
    prevIncludeShipName = includeShipName;
    fireTableRowsUpdated(0, targetSelections.size());
  }
  
  public Class getColumnClass(int column)
  {
    if(column == LAUNCH_COLUMN)
      return Boolean.class;
    return Object.class;
  }

  public String getColumnName(int column)
  {
    if(column == LAUNCH_COLUMN)
      return "Launch";
    else if(column == UNIT_NAME_COLUMN)
      return "Unit Name";
    else if(column == DESIGNATOR_COLUMN)
    {
      String rd = "Rack";
      // Only type 3 calls this column "Rack"; every other type says "Launcher".
      if(type != 3)
        rd = "Launcher";
      return rd;
    }
    else if(column == NAME_COLUMN)
	  return "Name";
    else if(column == TYPE_COLUMN)
      return "Type";
    else if(column == LAST_USED_COLUMN)
      return "Last Used";
    else if(column == FACING_COLUMN)
      return "Direction";
    else if(column == TARGET_COLUMN)
      return "Target";
    else if(column == INSTRUCTIONS_COLUMN)
      return "Special";
    return "";
  }

  public int getColumnCount()
  {
    return 9;
  }

  public Object getValueAt(int row, int col)
  {
    MultiShipTargetSelection ts = getTargetSelection(row);
    if(col == UNIT_NAME_COLUMN)
      return ts.getGamePiece(gc).getLabel();
    else if(col == LAUNCH_COLUMN)
      return ts.isLaunch()? Boolean.TRUE : Boolean.FALSE;
    else if(col == DESIGNATOR_COLUMN)
      return ts.getDesignator();
    else if(col == NAME_COLUMN)
      return ts.getName();
    else if(col == LAST_USED_COLUMN)
      return ts.getLastUsed();
    else if(col == TYPE_COLUMN)
    {
      // Returns the empty placeholder rather than null when no type is set.
      if(ts.getExpendableTypeDef() == null)
     	return empty;
      return ts.getExpendableTypeDef();
    }
    else if(col == FACING_COLUMN)
      return ts.getFacing();
    else if(col == TARGET_COLUMN)
      return ts.getTarget();
    else if(col == INSTRUCTIONS_COLUMN)
      return "Orders";
    return null;
  }

  /**
   * Launch and every column from type onward are editable; unit name, designator, last used and
   * generated name are read-only.
   */
  public boolean isCellEditable(int row, int col)
  {
    if(col == LAUNCH_COLUMN)
      return true;
    if(col >= TYPE_COLUMN) 
      return true;
    return false;
  }

  public void setValueAt(Object aValue, int row, int col)
  {
    MultiShipTargetSelection ts = (MultiShipTargetSelection)targetSelections.get(row);
    if(col == TYPE_COLUMN)
    {
      ExpendableTypeDef etd = (ExpendableTypeDef)aValue;
      // Turns the blank "none" entry from the dropdown into null, so choosing it clears the type.
      if(etd != null && etd.isEmpty())
        etd = null;
      ts.setExpendableTypeDef(etd);
      // Only plasma kinds rename here, because only their names include the chosen type's size.
      if(type == 2 || type == 13 || type == 16)
      {
         rename(prevPrefix, prevStartingWith, prevPostfix, 
          prevIncludeDesignator, prevIncludeShipName);
      }
    }
    else if(col == LAUNCH_COLUMN)
    {
      Boolean launch = (Boolean)aValue;
      if(launch.booleanValue())
  	  {
   	  	// Launch indexes grow in the order rows are ticked, so the first row ticked gets maxIndex
   	  	// + 1. Unticking frees the index and sets it to -1.
   	  	maxIndex++;
  	    ts.setIndex(maxIndex);
       }
 	  else
 	  {
 	    removeIndexFromList(ts.getIndex());
  	  	ts.setIndex(-1);
      }
      ts.setLaunch(launch.booleanValue());
      rename(prevPrefix, prevStartingWith, prevPostfix, 
          prevIncludeDesignator, prevIncludeShipName);
  	}
    else if(col == FACING_COLUMN)
    {
      ts.setFacing((String)aValue);
      // A facing set on row 0 is copied to every other row only when all of them still face "D";
      // once any row differs, each row keeps its own.
      if(row == 0)
      {
        boolean setAll = true;
        for(int i = 1; i < targetSelections.size(); i++)
        {
          if(!"D".equals(((MultiShipTargetSelection)targetSelections.get(i)).getFacing()))
          {
            setAll = false;
            break;
          }
        }
        if(setAll)
        {
          for(int i = 1; i < targetSelections.size(); i++)
            ((MultiShipTargetSelection)targetSelections.get(i)).setFacing((String)aValue);
          fireTableRowsUpdated(0, targetSelections.size());
        }
      }
  	}
    else if(col == TARGET_COLUMN)
    {
      // A String value is ignored here, so only a GamePieceSelectInfo can set a target.
      if(aValue instanceof String)
        return; // not allowed, but return quietly
      ts.setTarget((GamePieceSelectInfo)aValue);
      // A target set on row 0 fills every other row only while none of them has a target yet.
      if(row == 0)
      {
        boolean setAll = true;
        for(int i = 1; i < targetSelections.size(); i++)
        {
          if(((MultiShipTargetSelection)targetSelections.get(i)).getTarget() != null)
          {
            setAll = false;
            break;
          }
        }
        if(setAll)
        {
          for(int i = 1; i < targetSelections.size(); i++)
            ((MultiShipTargetSelection)targetSelections.get(i)).setTarget((GamePieceSelectInfo)aValue);
          fireTableRowsUpdated(0, targetSelections.size());
        }
      }
  	}
  }
}
