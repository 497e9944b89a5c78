/*
 * Feeds a Swing table where the player picks which mass drivers on their ships fire and how, with
 * one row per launcher. Each row has a launch checkbox, a read-only unit, launcher and generated
 * name, and editable type, location, facing, target and orders. Rows are MultiShipTargetSelection
 * objects in the inherited targetSelections list, and get/setValueAt read and write them by the
 * column constants below. Ticking Launch hands the row the next index and reruns rename with the
 * last naming settings, so launched rows get numbered names and unlaunched rows get blank ones.
 * Edits to row 0's location, facing or target spread to the other rows while those are still
 * untouched.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.util.Vector;

public class MultiShipMassDriverTableModel extends MultiShipTargetSelectionTableModel
{
 public static final int LAUNCH_COLUMN=0;
 public static final int UNIT_NAME_COLUMN=1;
 public static final int DESIGNATOR_COLUMN=2;
 public static final int NAME_COLUMN=3;
 public static final int TYPE_COLUMN=4;
 public static final int HEX_COLUMN=5;
 public static final int FACING_COLUMN=6;
 public static final int TARGET_COLUMN=7;
 public static final int INSTRUCTIONS_COLUMN=8;

 public MultiShipMassDriverTableModel(GameController gc) {
  super(gc);
 }
 
 /**
  * Rows come from the ship's drone racks, which are handed to the inherited addGamePiece together
  * with the ship.
  */
 public void addGamePiece(SFBMovingGamePiece sship) {
  addGamePiece(sship.getDroneRacks(), sship);
 }

 public int getTypeColumnNo() {
  return TYPE_COLUMN;
 }

 public int getFacingColumnNo() {
  return FACING_COLUMN;
 }
 
 public int getTargetColumnNo() {
  return TARGET_COLUMN;
 }
 
 public int getInstructionsColumnNo() {
  return INSTRUCTIONS_COLUMN;
 }
 
 /**
  * Looks up the row's piece through the controller and returns the type definitions it offers for
  * this row's launcher; these are the choices for the Type column.
  */
 public Vector getExpendableTypeDefs(int row) {
  MultiShipTargetSelection targetS=(MultiShipTargetSelection) targetSelections.get(row);
  // 15 is the mass driver expendable kind
  return targetS.getGamePiece(gc).getExpendableTypeDef(15,
                                                       targetS.getDesignator());
 }
 
 /**
  * Builds each launched row's name from several parts: an optional unit label plus '-', then the
  * prefix, then startingWith plus the row's index formatted by Util.formatInteger to width 3, then
  * an optional '(designator)' and the postfix. For example, label Ship1, prefix M, start 10, index
  * 2 and designator A give Ship1-M, the formatted 12, then (A). Unlaunched rows get an empty name.
  */
 public void rename(String prefix, int startingWith, String postfix, boolean includeDesignator, boolean includeShipName) {
  for(int i=0; i<targetSelections.size(); i++) {
   MultiShipTargetSelection targetS=(MultiShipTargetSelection)targetSelections.get(i);
   String newPrefix=null;
   if(includeShipName) {
    newPrefix=targetS.getGamePiece(gc).getLabel()+"-"+prefix;
   } else {
    newPrefix=prefix;
   }
   if(targetS.isLaunch()) {
    if(includeDesignator) {            
     targetS.setName(newPrefix+Util.formatInteger(startingWith+targetS.getIndex(),SFBPlugin.NUM_OF_SW_DIGITS)+"("+targetS.getDesignator()+")"+postfix);
    } else {
     targetS.setName(newPrefix+Util.formatInteger(startingWith+targetS.getIndex(),SFBPlugin.NUM_OF_SW_DIGITS)+postfix);
    }
   } else {
    targetS.setName("");
   }
  }
  // The arguments are kept so setValueAt can rebuild every name after a launch toggle.
  this.prevPrefix=prefix;
  this.prevStartingWith=startingWith;
  this.prevPostfix=postfix;
  this.prevIncludeDesignator=includeDesignator;
  this.prevIncludeShipName=includeShipName;
  fireTableRowsUpdated(0,targetSelections.size());
 }

 public Class getColumnClass(int c) {
  if(c==LAUNCH_COLUMN) {
   return Boolean.class;
  } else {
   return Object.class;
  }
 }
	
 public String getColumnName(int c) {
  if(c==LAUNCH_COLUMN) return "Launch";
  else if(c==UNIT_NAME_COLUMN) return "Unit Name";
  else if(c==DESIGNATOR_COLUMN) return "Mass Driver";
  else if(c==NAME_COLUMN) return "Name";
  else if(c==TYPE_COLUMN) return "Type";
  else if(c==HEX_COLUMN) return "Location";
  else if(c==FACING_COLUMN) return "Direction";
  else if(c==TARGET_COLUMN) return "Target";
  else if(c==INSTRUCTIONS_COLUMN) return "Special";
  else return "";
 }

 public int getColumnCount() { return 9; }
	
 public Object getValueAt(int r, int c) {
  MultiShipTargetSelection targetS=getTargetSelection(r);
  if(c==UNIT_NAME_COLUMN) {
   return targetS.getGamePiece(gc).getLabel();
  } else if(c==LAUNCH_COLUMN) {
   return new Boolean(targetS.isLaunch());
  } else if(c==DESIGNATOR_COLUMN) {
   return targetS.getDesignator();
  } else if(c==NAME_COLUMN) {
   return targetS.getName();
  } else if(c==TYPE_COLUMN) {
   // A missing type is shown as the inherited empty placeholder rather than as null.
   if(targetS.getExpendableTypeDef()==null) { return empty; }
   return targetS.getExpendableTypeDef();
  } else if(c==HEX_COLUMN) {
   return targetS.getBoardLocation();
  } else if(c==FACING_COLUMN) {
   return targetS.getFacing();
  } else if(c==TARGET_COLUMN) {
   return targetS.getTarget();
  } else if(c==INSTRUCTIONS_COLUMN) {
   return "Orders";
  } else {
   return null;
  }
 }

 /**
  * Launch and every column from Type onward are editable; unit, launcher and name stay read-only
  * because the name is set only through rename.
  */
 public boolean isCellEditable(int r, int c) { 
  if(c==LAUNCH_COLUMN) {
   return true;
  } else if(c>=TYPE_COLUMN) {
   return true;
  } else {
   return false;
  }
 }
		
 public void setValueAt(Object value, int r, int c) {
  MultiShipTargetSelection targetS=(MultiShipTargetSelection)targetSelections.get(r);
  if(c==TYPE_COLUMN) {
   ExpendableTypeDef drone=(ExpendableTypeDef)value;
   // An empty definition picked in the editor is stored as null, the same as making no choice.
   if(drone==null || drone.isEmpty()) {
    drone=null;
   }
   targetS.setExpendableTypeDef(drone);
  } else if(c==LAUNCH_COLUMN) {
   Boolean launch=(Boolean)value;
   // Checking takes the next number above maxIndex; unchecking releases the row's index and marks
   // the row with -1.
   if(launch.booleanValue()) {
    maxIndex++;
    targetS.setIndex(maxIndex);
   } else {
    removeIndexFromList(targetS.getIndex());
    targetS.setIndex(-1);
   }
   targetS.setLaunch(launch.booleanValue());
   // Names depend on the indexes, so they are rebuilt with the saved settings right after the
   // launch state changes.
   rename(prevPrefix,prevStartingWith,prevPostfix,prevIncludeDesignator,prevIncludeShipName);
  } else if(c==HEX_COLUMN) {
   targetS.setBoardLocation((String)value);
   // Row 0 acts as a template: its location is copied to the other rows only while none of them
   // has one yet. Once any other row has a location, row 0 edits stay local.
   if(r==0) {
    //item 0 is being edited and other items are empty, update all items
    boolean emptyOthers=true;
    for(int i=1; i<targetSelections.size(); i++) {
     if(((MultiShipTargetSelection)targetSelections.get(i)).getBoardLocation()!=null) { emptyOthers=false; break; }
    }
    if(emptyOthers) {
     for(int i=1; i<targetSelections.size(); i++) {
      ((MultiShipTargetSelection)targetSelections.get(i)).setBoardLocation((String)value);
     }
     // The whole table is refreshed because rows other than the edited one have changed.
     fireTableRowsUpdated(0,targetSelections.size());
    }
   }
  } else if(c==FACING_COLUMN) {
   targetS.setFacing((String)value);
   // D counts as the untouched facing here; a single other row facing anything else stops the
   // copy.
   if(r==0) {
    //item 0 is being edited and other items still face "D", update all items
    boolean allDown=true;
    for(int i=1; i<targetSelections.size(); i++) {
     if(!"D".equals(((MultiShipTargetSelection)targetSelections.get(i)).getFacing())) {
      allDown=false;
      break;
     }
    }
    if(allDown) {
     for(int i=1; i<targetSelections.size(); i++) {
      ((MultiShipTargetSelection)targetSelections.get(i)).setFacing((String)value);
     }
     fireTableRowsUpdated(0,targetSelections.size());
    }
   }
  } else if(c==TARGET_COLUMN) {
   targetS.setTarget((GamePieceSelectInfo)value);
   if(r==0) {
    //item 0 is being edited and other items are empty, update all items
    boolean noTarget=true;
    for(int i=1; i<targetSelections.size(); i++) {
     if(((MultiShipTargetSelection)targetSelections.get(i)).getTarget()!=null) { noTarget=false; break; }
    }
    if(noTarget) {
     for(int i=1; i<targetSelections.size(); i++) {
      ((MultiShipTargetSelection)targetSelections.get(i)).setTarget((GamePieceSelectInfo)value);
     }
     fireTableRowsUpdated(0,targetSelections.size());
    }
   }
  }
 }

}
