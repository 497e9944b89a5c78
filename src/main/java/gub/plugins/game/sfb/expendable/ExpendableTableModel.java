/*
 * Turns a Vector of ExpendableBox racks into table rows. Column 0 is the box label and table
 * column c shows the box's expendable at index c-1. The number of columns is fixed at construction
 * from the largest container count among the boxes' ExpendableBoxDef entries, so
 * ExpendableBoxDef.loadExpendable must have run before this. Otherwise every row has no slots and
 * every fit check fails. getExpendableList builds the choices for each row from the box type, the
 * drone library and the rack limits. setValueAt sends each edit to a removal, to addDrone (append)
 * or to setDrone (replace), which check the limits and report rejections in dialogs parented on
 * the table. importLoad and exportLoad convert rows to and from text that uses '|' as a separator.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExpendableTableModel extends AbstractTableModel  {

   /**
    * Shared placeholders: emptyDef stands in for a wrapper without a definition, and the two
    * wrappers are the "empty" entries used in choice lists and as values of unfilled cells.
    */
   public static final ExpendableTypeDef emptyDef = new ExpendableTypeDef();
   public static final DroneTypeWrapper emptyWrapper = new DroneTypeWrapper();
   public static final ExpendableTypeWrapper emptyExpWrapper = new ExpendableTypeWrapper();

   Vector boxes;
   /**
    * Set once by calcMaxCol in the constructor and never updated after that, even if the boxes
    * change.
    */
   int maxCols;
   /**
    * False by default, so no slot can be edited and no cell is inverted until setEditable(true) is
    * called.
    */
   boolean editable;
   /**
    * Null until setTable is called. It is the parent for the error dialogs shown by addDrone and
    * setDrone.
    */
   JTable table;
   SFBPlugin plugin;

   public ExpendableTableModel( SFBPlugin plugin, Vector boxList) {
      boxes = boxList;
      this.plugin = plugin;

      calcMaxCol();
   }

   public SFBPlugin getPlugin() {
      return plugin;
   }

   public void setTable(JTable table) {
      this.table = table;
   }

   /**
    * Three cases. Plasma rack boxes use getPlasmaRackAmmo. Plasma boxes offer the box's own ammo
    * list with an empty entry first. Other boxes offer drone library definitions for the rack's
    * expendable type, filtered by the rack's maximum container size. A row where none of these
    * gives a list gets a single empty entry.
    */
   public ExpendableTypeWrapper [] getExpendableList(int row) {
      ExpendableTypeWrapper [] ret=null;
      ExpendableBox eBox = getExpendableBox( row);

      if ( SSD.isPlasmaRackBox(eBox.getBoxType())) {
         ret = getPlasmaRackAmmo(eBox);
      }
      else if ( SSD.isPlasmaBox(eBox.getBoxType())) {
         Vector v = eBox.getAmmo();

         if ( v != null && v.size() > 0) {
            ret = new ExpendableTypeWrapper[ v.size()+1];

            ret[0] = emptyExpWrapper;

            for ( int i=0; i<v.size(); i++) {
               ret[i+1] = new ExpendableTypeWrapper( (ExpendableTypeDef) v.elementAt(i));
            }
         }
      }
      else {
         ExpendableBoxDef eDef = ExpendableBoxDef.getDefinition(eBox.getBoxType());

         if ( eDef != null) {
            ExpendableType et = ExpendableType.getType( eDef.getExpendableType());
            Vector v;

              // If loading the library throws, the stack trace is printed and ret stays null, so
              // the single-entry fallback at the end applies.
              try {
                 // have to load a library to make sure that the drone list exist
                 v =plugin.loadDroneLibrary(eDef.getExpendableType()).getPossibleTypeDefs();

               ArrayList<ExpendableTypeWrapper> list = new ArrayList<>();

               ExpendableTypeDef def;
               ContainerType    cont;

               // The empty entry comes first in the list so the user can clear a slot from the
               // drop-down.
               list.add( emptyWrapper );

               ret = new ExpendableTypeWrapper[ v.size() + 1];

               for ( int i=0; i<v.size(); i++) {
                  def = (ExpendableTypeDef) v.elementAt(i);

                  boolean add = true;

                  // When no ExpendableType is registered for the rack's type name, every library
                  // definition is offered without filtering.
                  if ( et != null) {
                     cont = et.getContainerType( def.getContainerType() );
                     // For example, with a rack maximum of 1.0, a definition whose container size
                     // is 1.5 is left out and one of size 1.0 is kept.
                     if ( cont != null && cont.getSize() > eDef.getMaxContainerSize()) {
                        add = false;
                     }
                  }

                  if ( add) {
                     list.add( new DroneTypeWrapper(def) );
                  }
               }

               ret =
                  list.toArray( new ExpendableTypeWrapper[0]);
            }
            catch ( Throwable t) {
               t.printStackTrace();
               ret = null;
            }
         }
      }


      // The placeholder's kind matches what getValueAt returns for an unfilled slot of the same
      // box type.
      if ( ret == null) {
         ret = new ExpendableTypeWrapper[1];

         if ( SSD.isDroneBox( eBox.getBoxType())) {
            ret[0] = emptyWrapper;
         }
         else {
            ret[0] = emptyExpWrapper;
         }
      }

      return ret;
   }

   /**
    * Always uses the "AlphaPlasmaRack" library and type, whatever the box type. Unlike the general
    * case, definitions whose container type is unknown are left out, and the empty entry comes
    * last instead of first.
    */
   protected DroneTypeWrapper [] getPlasmaRackAmmo(ExpendableBox eBox ) {
      DroneTypeWrapper [] ret;
      new DroneDefLibrary();
      Vector v;

      try {
         // have to load a library to make sure that the drone list exist
         v = getPlugin().loadDroneLibrary("AlphaPlasmaRack").getPossibleTypeDefs();
      }
      catch ( Throwable t) {
         t.printStackTrace();
         // A failed library load gives an empty array, which has no empty entry either.
         return new DroneTypeWrapper [0];
      }

      if ( v == null) {
         // A null library list gives one slot, which is filled with the empty entry below.
         ret = new DroneTypeWrapper [1];
      }
      else {
         ExpendableBoxDef eDef = ExpendableBoxDef.getDefinition(eBox.getBoxType());
         ArrayList<DroneTypeWrapper> list = new ArrayList<>();

         ExpendableTypeDef def;
         ExpendableType et;
         ContainerType    cont;

         et = ExpendableType.getType("AlphaPlasmaRack");

         for ( int i=0; i<v.size(); i++) {
            def = (ExpendableTypeDef) v.elementAt(i);

            cont = et.getContainerType( def.getContainerType() );
            // The limit comes from this box's own definition, so racks of different types offer
            // different subsets. For example, with a maximum of 2, containers of size 1 and 2 pass
            // and size 3 does not.
            if ( cont != null && cont.getSize() <= eDef.getMaxContainerSize()) {
               list.add(   new DroneTypeWrapper(def) );

            }
         }

         // one extra slot at the end for the empty entry
         ret =
            new DroneTypeWrapper[list.size() + 1];

         // The array is one longer than the list, so the list fills the front and the last
         // position is left for the empty entry.
         list.toArray( ret);
      }

      ret[ret.length-1] = emptyWrapper;

      return ret;
   }

   /**
    * Boxes without a definition add no columns. Adding .5 to an int and casting leaves the value
    * unchanged: 4 becomes 4.5 and then 4 again.
    */
   protected void calcMaxCol() {
      maxCols = 0;

      if ( boxes == null) {
         return;
      }

      for ( int i=0; i<boxes.size(); i++) {
         ExpendableBoxDef eDef = ExpendableBoxDef.getDefinition(
            ((ExpendableBox) boxes.elementAt(i)).getBoxType());

         if ( eDef != null) {
            maxCols = Math.max(
               maxCols, (int) (eDef.getMaxNumOfContainers() + .5));

            eDef = null;
         }
      }
   }

   /**
    * The per-row counterpart of calcMaxCol. isCellEditable uses it to lock slot columns past this
    * row's own capacity.
    */
   protected int getMaxColumn( int row) {
      if ( boxes == null) {
         return 0;
      }

      ExpendableBoxDef eDef = ExpendableBoxDef.getDefinition(
          ((ExpendableBox) boxes.elementAt(row)).getBoxType());

      if ( eDef == null) {
         return 0;
      }

      return (int) (eDef.getMaxNumOfContainers() + .5);
   }

   public ExpendableBox getExpendableBox(int row) {
      return (ExpendableBox) boxes.elementAt(row);
   }

   /**
    * The slot is a zero-based expendable index, not a table column. Indexes past the loaded count
    * give null.
    */
   public ExpendableTypeDef getExpendableTypeDef(int row, int slot) {
      ExpendableBox eBox;

      if ( (eBox = getExpendableBox(row)) == null) {
         return null;
      }

      if ( eBox.getNumOfExpendables() <= slot) {
         return null;
      }

      return ( eBox.getExpendable(slot));
   }

   /**
    * Indexes past the loaded count are ignored. Removing shifts the later expendables down by one.
    */
   public void removeExpendableTypeDef(int row, int slot) {
      ExpendableBox eBox;

      if ( (eBox = getExpendableBox(row)) == null) {
         return;
      }

      if ( eBox.getNumOfExpendables() <= slot) {
         return;
      }

      eBox.removeExpendable(slot);

      fireTableRowsUpdated(row, row);
   }

   public void addExpendableTypeDef(int row, ExpendableTypeDef def) {
      ExpendableBox eBox;

      if ( (eBox = getExpendableBox(row)) == null) {
         return;
      }

      eBox.addExpendable( def);

      fireTableRowsUpdated(row, row);
   }

   /**
    * An index past the loaded count appends instead of placing at that index. For example, with 2
    * loaded and slot 5, the definition lands at index 2.
    */
   public void setExpendableTypeDef(int row, int slot, ExpendableTypeDef def) {
      ExpendableBox eBox;

      if ( (eBox = getExpendableBox(row)) == null) {
         return;
      }

      if ( eBox.getNumOfExpendables() <= slot) {
         eBox.addExpendable( def);
         fireTableRowsUpdated(row, row);
      }
      else {
         eBox.setExpendable(slot, def);
         fireTableCellUpdated(row, slot + 1);
      }
   }

   public String getColumnName(int col) {
      if ( col == 0) {
         return "Designator";
      }
      // Slot columns are titled with their number, so "1" shows expendable index 0.
      return "" + col;
   }

   public int getColumnCount() {
      if ( boxes == null) {
         return 0;
      }
      // The extra column is the designator column.
      return maxCols + 1;
   }

   public int getRowCount() {
      if ( boxes == null) {
         return 0;
      }
      return boxes.size();
   }

   /**
    * When fewer expendables are loaded than the column number, the type's empty placeholder is
    * returned. For example, with 3 loaded, columns 1 to 3 show them and column 4 onward show
    * empty. Each call wraps the definition in a new object.
    */
   public Object getValueAt(int row, int col) {
      ExpendableBox eBox = (ExpendableBox) boxes.elementAt(row);
      if ( col == 0) {
         return eBox.getLabel();
      }

      if ( col > eBox.getNumOfExpendables() ) {
         if ( SSD.isDroneBox( eBox.getBoxType())) {
            return emptyWrapper;
         }
         else {
            return emptyExpWrapper;
         }
      }

      if ( SSD.isDroneBox( eBox.getBoxType())) {
         return new DroneTypeWrapper( eBox.getExpendable(col-1));
      }
      else {
         return new ExpendableTypeWrapper( eBox.getExpendable(col-1));
      }
   }

   /**
    * Slots are editable only in edit mode and only up to this row's container count. For example,
    * with a row capacity of 4 and maxCols of 6, columns 5 and 6 are locked.
    */
   public boolean isCellEditable(int row, int col) {
      if ( col == 0) {
         return false;
      }
      if ( editable) {
         if( col <= getMaxColumn(row)) {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Marks exactly the locked slot cells of a row, and only while in edit mode, so the renderer
    * shades them.
    */
   public boolean isInverse(int row, int col) {
      if ( col == 0) {
         return false;
      }
      if ( editable) {
         return ! isCellEditable( row, col);
      }
      return false;
   }

   /**
    * Each line of nm fills one row, starting at the given row and moving down one row per line.
    * Each row is cleared before it is filled. A '|' entry matches a choice when it equals the
    * choice's text, or that text with "Type-" in front. The choice list is built again for each
    * row that a line fills.
    */
   public void importLoad( int row, String nm){
      StringTokenizer sTok;
      StringTokenizer dTok;

      ExpendableTypeWrapper [] list = getExpendableList(row);

      // one line per row, entries separated by '|'
      sTok = new StringTokenizer(nm, "\r\n");

      while ( sTok.hasMoreTokens()) {
         clearExpendables( row);
         list = getExpendableList(row);

         dTok = new StringTokenizer( sTok.nextToken(), "|");
         while ( dTok.hasMoreTokens()) {
            String drone = dTok.nextToken();

            for ( ExpendableTypeWrapper type : list) {
               String nm2 = type.toString();
               String txt = "Type-" + nm2;

               if ( nm2.equals( drone) || txt.equals(drone)) {
                  // isRoomForDrone checks only total size and slot count, so addDrone can still
                  // reject a match on container size and show a dialog.
                  if ( isRoomForDrone(row, type.getDef())) {
                     addDrone( row, type.getDef() );
                  }
               }
            }
         }
         row++;
      }
   }

   /**
    * Joins the row's definitions in slot order with '|'. An empty box gives an empty string.
    */
   public String exportLoad( int row){
      ExpendableBox b = (ExpendableBox) boxes.get(row);
      StringBuilder txt = new StringBuilder();

      for ( int i=0; i<b.getNumOfExpendables(); i++) {
         if ( i>0) {
            txt.append( "|");
         }
         txt.append( b.getExpendable(i).toString() );
      }

      return txt.toString();
   }

   /**
    * Removes from the front until nothing is left, then sends one row update instead of one per
    * removal.
    */
   public void clearExpendables(int row) {
      ExpendableBox b = (ExpendableBox) boxes.get(row);
      while ( b.getNumOfExpendables() > 0) {
         b.removeExpendable(0);
      }
      fireTableRowsUpdated(row, row);
   }

   /**
    * A check with no dialogs, used by importLoad. It returns false for null ammo or a box type
    * with no definition. The size check runs only when the ammo's container type is known. For
    * example, with a rack size of 4, 3 already used and a container of 2, the total would be 5 and
    * the ammo is refused. With 3 of 3 slots filled, 3+1 > 3 also refuses it.
    */
   public boolean isRoomForDrone(int row, ExpendableTypeDef ammo) {
      ExpendableBox box = (ExpendableBox) boxes.get(row);
      ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(
         box.getBoxType());
      ExpendableType exType;
      ContainerType container;

      if ( ammo == null) {
         return false;
      }

      if ( boxDef == null) {
         return false;
      }

      exType =  ExpendableType.getType( boxDef.getExpendableType());

      exType =  ExpendableType.getType( boxDef.getExpendableType());
      container = exType == null ? null : exType.getContainerType( ammo.getContainerType());

      if ( container != null) {
         if ( boxDef.getSize() <
              box.getTotalSizeUsed() + container.getSize() ) {
            return false;
         }
      }

      if ( box.getNumOfExpendables()+1 > boxDef.getMaxNumOfContainers()) {
         return false;
      }

      return true;
   }

   /**
    * Checks in order: total room, then the maximum and minimum container size, then the slot
    * count. Every rejection shows an error dialog parented on the table and returns false. The
    * size checks are skipped when the container type is unknown. The box is changed only after
    * every check passes.
    */
   public boolean addDrone(int row, ExpendableTypeDef ammo) {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(
         box.getBoxType());
      ExpendableType exType;
      ContainerType container;

      if ( ammo == null) {
         return false;
      }
      if ( boxDef == null) {
         return false;
      }

      exType =  ExpendableType.getType( boxDef.getExpendableType());

      exType =  ExpendableType.getType( boxDef.getExpendableType());
      container = exType == null ? null : exType.getContainerType( ammo.getContainerType());

      if ( container != null) {
         if ( boxDef.getSize() <
              box.getTotalSizeUsed() + container.getSize() ) {

            // Prints the sizes to standard output before the dialog, so the numbers behind a
            // rejection can be seen.
            System.out.println( "def.size = " + boxDef.getSize() +
                                ", box.used = " + box.getTotalSizeUsed() +
                                ", type.size = " + container.getSize() );

            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected will not fit in the rack. Not enough room",
               "Not Enough Room",
               JOptionPane.ERROR_MESSAGE);
            return false;
         }

         if ( container.getSize() > boxDef.getMaxContainerSize()) {
            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected is too large for the rack. Too Large.",
               "Too Large to fit",
               JOptionPane.ERROR_MESSAGE);

            return false;
         }

         if ( container.getSize() < boxDef.getMinContainerSize()) {
            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected is too small for the rack. Too small.",
               "Too Small to fit",
               JOptionPane.ERROR_MESSAGE);

            return false;
         }
      }


      if ( box.getNumOfExpendables()+1 > boxDef.getMaxNumOfContainers()) {
         JOptionPane.showMessageDialog(
            table,
            "Drone/Missile selected will not fit in the rack. Not more spaces left",
            "No Space Left",
            JOptionPane.ERROR_MESSAGE);

         return false;
      }

      box.addExpendable( ammo);

      fireTableRowsUpdated(row, row);

      return true;
   }

   /**
    * col is a table column, so the slot replaced is col-1. The replaced container's size is
    * subtracted before the room check. For example, with a rack size of 6, 5 used, an old
    * container of 2 and a new one of 3, the total is 5-2+3=6, which fits. The slot count is not
    * checked, because replacing leaves it unchanged. No table event is sent here, because
    * setValueAt sends it.
    */
   public boolean setDrone(int row, int col, ExpendableTypeDef def) {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(
         box.getBoxType());
      ExpendableType exType;
      ContainerType container;
      ExpendableTypeDef currentDef;

      // Read before the definition check, so col must already point to a loaded slot.
      currentDef = box.getExpendable(col-1);

      // the container size that's replaced
      float oldSize = 0;

      if ( boxDef == null) {
         return false;
      }

      exType = ExpendableType.getType( boxDef.getExpendableType());
      container = exType == null ? null : exType.getContainerType( currentDef.getContainerType());
      if ( container != null) {
         oldSize = container.getSize();
      }

      exType =  ExpendableType.getType( boxDef.getExpendableType());
      container = exType == null ? null : exType.getContainerType( def.getContainerType());

      if ( container != null) {
         if ( boxDef.getSize() <
              box.getTotalSizeUsed() - oldSize + container.getSize() ) {

            System.out.println( "def.size = " + boxDef.getSize() +
                                ", oldSize" + oldSize +
                                ", box.used = " + box.getTotalSizeUsed() +
                                ", type.size = " + container.getSize() );

            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected will not fit in the rack. Not enough room",
               "Not Enough Room",
               JOptionPane.ERROR_MESSAGE);
            return false;
         }

         if ( container.getSize() > boxDef.getMaxContainerSize()) {
            System.out.println( "container.size = " + container.getSize() +
                                " Box Def max size = " + boxDef.getMaxContainerSize() );

            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected is too large for the rack. Too Large.",
               "Too Large to fit",
               JOptionPane.ERROR_MESSAGE);

            return false;
         }

         if ( container.getSize() < boxDef.getMinContainerSize()) {
            JOptionPane.showMessageDialog(
               table,
               "Drone/Missile selected is too small for the rack. Too small.",
               "Too Small to fit",
               JOptionPane.ERROR_MESSAGE);

            return false;
         }
      }

      box.setExpendable( col-1, def);

      return true;
   }

   /**
    * The editor passes a wrapper, and a wrapper without a definition is treated as empty. Choosing
    * empty on an unfilled slot does nothing. On a filled slot it removes entry col-1, shifting
    * later slots left. A definition chosen past the loaded count is appended, so it shows in the
    * next free column. For example, with 2 loaded, a choice made in column 5 appears in column 3.
    * Otherwise the slot is replaced through setDrone.
    */
   public void setValueAt(Object val, int row, int col) {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
      ExpendableTypeWrapper wrapper = (ExpendableTypeWrapper) val;
      if ( wrapper == null) {
         return;
      }

      ExpendableTypeDef def = wrapper.getDef();

      if ( def == null) {
         def = emptyDef;
      }

      if ( def.isEmpty() && col > box.getNumOfExpendables()) {
         return;
      }

      if ( def.isEmpty() ) {
         box.removeExpendable( col-1);

         fireTableRowsUpdated(row, row);
      }
      else if ( col > box.getNumOfExpendables()) {
         if (addDrone( row, def)) {
            fireTableRowsUpdated(row, row);
         }
      }
      else {
         if ( setDrone( row, col, def)) {
            fireTableRowsUpdated(row, row);
         }
      }
   }

   public boolean isEditable() {
      return editable;
   }
   /**
    * No table event is sent, so the renderer's inverted cells change only when the table next
    * repaints.
    */
   public void setEditable(boolean b) {
      editable = b;
   }
}
