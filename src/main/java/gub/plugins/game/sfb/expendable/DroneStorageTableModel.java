/*
 * Shows a flat list of drone definitions, one entry per drone, as a grid of groups. Equal
 * definitions merge into a TypeOfDrones with a count, and each row holds width groups, each shown
 * as a count column followed by a type column. processStorage rebuilds the groups and fires events
 * only when counts differ. notifyAdd, notifyRemove and setValueAt change the groups without
 * touching the original list, and getStorage expands the groups back into a list.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DroneStorageTableModel extends AbstractTableModel {
    public final static ExpendableTypeDef emptyDef = new ExpendableTypeDef();
    public final static DroneTypeWrapper  emptyWrapper = new DroneTypeWrapper();
    Vector	storage;
    Vector	typeStorage; //array of TypeOfDrones
    /**
     * Groups per row; it must be above zero, because row and cell positions divide by it.
     */
    int width;
    boolean editable;
    public DroneStorageTableModel(Vector v, int width) {
	super();
	this.width = width;
	storage = v;
	processStorage();
    }
    protected Vector getStorage() {
	Vector v = new Vector();
	for(int i = 0; i < typeStorage.size(); i++) {
	    TypeOfDrones tod = (TypeOfDrones)typeStorage.elementAt(i);
	    for(int j=0; j < tod.getNum(); j++) {
		v.addElement(tod.getTypeDef());
	    }
	}
	return v;
    }
    /**
     * If storage is null, the old groups stay and no event fires. For example, storage [A, B, A]
     * becomes A with count 2 and B with count 1, in first-appearance order.
     */
    protected void processStorage() {
	int oldTypeStorageSize = 0;
	if (typeStorage != null) oldTypeStorageSize = typeStorage.size();
	else typeStorage = new Vector();
	
	Vector v = new Vector();
	if (storage == null) return ;
	for(int i = 0; i < storage.size(); i++) {
	    TypeOfDrones tod = new TypeOfDrones((ExpendableTypeDef)storage.elementAt(i));
	    if (v.contains(tod)) {
		TypeOfDrones t2 = (TypeOfDrones)v.elementAt(v.indexOf(tod));
		t2.incrementNum();
	    }else {
		v.addElement(tod);
	    }
	}
	//see if any changes occurred with the previous storage
	boolean changesExist = false;
	// A new group's count must equal the total of all old groups with an equal definition, or the
	// groups are treated as changed.
	for(int i = 0; i < v.size(); i++) {
	    int nNum = 0;
	    TypeOfDrones t2 = (TypeOfDrones)v.elementAt(i);
	    for(int j = 0; j < typeStorage.size(); j++) {
		TypeOfDrones t = (TypeOfDrones)typeStorage.elementAt(j);
		if (t2.getTypeDef().equals(t.getTypeDef()))	nNum += t.getNum();
	    }
	    if (nNum != t2.getNum()) {
		changesExist =true;
		break;
	    }
	}
	//if the new storage is empty but the old storage was not, 
	//then there were changes
	if (!changesExist && v.size() == 0 && typeStorage.size() > 0) changesExist = true;
	//if a type of the old storage is missing from the new one,
	//then there were changes
	for(int j = 0; !changesExist && j < typeStorage.size(); j++) {
	    if (!v.contains(typeStorage.elementAt(j))) changesExist = true;
	}

	if (changesExist) {
	    // notifyChanges receives the old and new group counts, not row counts.
	    typeStorage = v;
	    notifyChanges(oldTypeStorageSize, typeStorage.size());
	}
    }
    /**
     * Converts both group counts to row counts, then fires an update over the shared rows and an
     * insert or delete for the difference. With width 3 and not editable, 4 groups give 2 rows and
     * 7 give 3, so rows 0 to 1 are updated and row 2 inserted.
     */
    protected void notifyChanges(int ns, int ts) {
	//find out which rows need updates
	int a = calcRowCount(ns);
	int b = calcRowCount(ts);
	int na = a, nb = b;
	if (na < 0) na = 0;
	if (nb < 0) nb = 0;
	if (a == b) {
	    if (nb > 0) fireTableRowsUpdated(0, nb - 1);
	}else if (a < b) {
	    if (na > 0) fireTableRowsUpdated(0, na - 1);
	    fireTableRowsInserted(a, nb - 1);
	}else {
	    if (nb > 0) fireTableRowsUpdated(0, nb - 1);
	    fireTableRowsDeleted(b, na - 1);
	}

    }
    public void notifyAdd(ExpendableTypeDef dute) {
	if (dute == null) return;
	TypeOfDrones tod = new TypeOfDrones(dute);
	//among each row, find out if one already has that specific type
	if (typeStorage.contains(tod)) {
	    int index= typeStorage.indexOf(tod);
	    TypeOfDrones t = (TypeOfDrones)typeStorage.elementAt(index);
	    t.incrementNum();
	    // A group's row is its index divided by width; with width 4, group 6 is on row 1.
	    index /= width;
	    fireTableRowsUpdated(index, index);
	}else {
	    typeStorage.addElement(tod);
	    notifyChanges(typeStorage.size()-1, typeStorage.size());
	}
    }
    public void notifyRemove(ExpendableTypeDef dute) {
	if (dute == null) return;
	TypeOfDrones tod = new TypeOfDrones(dute);
	//among each row, find out if one already has that specific type
	if (typeStorage.contains(tod)) {
	    int index= typeStorage.indexOf(tod);
	    TypeOfDrones t = (TypeOfDrones)typeStorage.elementAt(index);
	    t.decrementNum();
	    // At zero the group is dropped and later groups shift back one cell, so events are
	    // recomputed from the group totals. A type that is not present is ignored.
	    if (t.getNum() == 0) {
		typeStorage.removeElementAt(index);
		notifyChanges(typeStorage.size()+1, typeStorage.size());
	    }else {
		index /= width;
		fireTableRowsUpdated(index, index);
	    }
	}
    }
    public ExpendableTypeDef getTypeDef(int row, int column) {
	if (row < 0 || column < 0) return null;
	// A cell maps to group row*width + column/2; with width 3, row 1 column 5 is group 5. Cells
	// past the last group, such as a blank editor row, give null.
	if (row*width + (column/2) >= typeStorage.size()) return null;
	return ((TypeOfDrones)typeStorage.elementAt(row * width + (column/2))).getTypeDef();
    }
    public boolean isEditable() {
	return editable;
    }
    public void setEditable(boolean b) {
	this.editable = b;
    }
    public void setDroneStorage(Vector v) {
	this.storage = v;
	processStorage();
    }
    public String getColumnName(int c) {
	//even label is Drone #, odd is Drone Type
	if ((c&0x1) == 0) return "# of Type";
	else return "Type";
    }
    public int getColumnCount() {
	return width * 2;
    }
    /**
     * Rounds n/width up, and adds an empty row when editable and n is an exact multiple, zero
     * included, so an editable grid always has a free cell. With width 3, 6 groups give 2 rows, or
     * 3 when editable.
     */
    protected int calcRowCount(int n) {
	int r = n / width;
	if (n % width > 0) r++;
	//if the number of entries exactly equal to a multiple of the row width,
	//make another blank row for an editor.
	else if (n % width == 0 && editable) r++;
	return r;
    }
    public int getRowCount() {
	if (typeStorage == null) return 0;
	return calcRowCount(typeStorage.size());
    }
    public Object getValueAt(int r, int c) {
	//even column is Drone #, odd is Drone Type
	if (r*width + (c/2) >= typeStorage.size()) return null;
	TypeOfDrones tod = (TypeOfDrones)typeStorage.elementAt(r * width + (c/2));
	if ((c&0x1) == 1) {
	    return new DroneTypeWrapper(tod.getTypeDef());
	}else {
	    return ""+tod.getNum();
	}
    }
    public boolean isCellEditable(int r, int c) {
	return editable;
    }
    public void setValueAt(Object value, int r, int c) {
	int index = r * width + (c/2);
	//even column is Drone #, odd is Drone Type
	if ((c&0x1) == 0) {
	    //get around errors in converting string to integer
	    if (index >= typeStorage.size()) return;
	    TypeOfDrones tod = (TypeOfDrones)typeStorage.elementAt(index);
	    try {
		// A value that does not parse is dropped by the catch before setNum runs. A count of zero
		// or less removes the group and refreshes the whole table, since later groups shift.
		tod.setNum(Integer.valueOf((String)value).intValue());
		if (tod.getNum() > 0) fireTableCellUpdated(r, c);
		else {
		    //remove element
		    typeStorage.removeElementAt(index);
		    fireTableDataChanged();
		}
	    }catch(Throwable t) {}
	}else {
	    //get the wrapper, if null simply ignore it
	    DroneTypeWrapper duteW = (DroneTypeWrapper)value;
	    if (duteW == null) return;
	    ExpendableTypeDef dute = duteW.getDef();
	    // A null definition in the wrapper is handled as the shared empty definition, which means
	    // removal.
	    if (dute == null) dute = emptyDef; //make into a blank dute
	    if (dute.isEmpty()) {
		//to be removed, need to be in nonempty row
		if (index >= typeStorage.size()) return;
	    }
	    TypeOfDrones tod = null;
	    // A type set on a cell past the end is appended as a new last group with count 1,
	    // whichever cell was edited. On an existing cell only the definition is replaced and the
	    // count is kept.
	    if (index >= typeStorage.size()) tod = new TypeOfDrones(dute);
	    else tod = (TypeOfDrones)typeStorage.elementAt(index);
	    //if its blank, remove from storage
	    if (dute.isEmpty()) {
		typeStorage.removeElementAt(index);
		fireTableDataChanged();
	    }else {
		//add a new type, or replace the type of an existing entry
		if (index >= typeStorage.size()) {
		    typeStorage.addElement(tod);
		    fireTableRowsUpdated(r, r);
		}else {
		    tod.setTypeDef(dute);
		    fireTableCellUpdated(r, c);
		}
	    }
	}
    }
    static class TypeOfDrones {
	int num;
	ExpendableTypeDef	typeDef;
	public TypeOfDrones(ExpendableTypeDef dute) {
	    super();
	    this.num = 1;
	    this.typeDef = dute;
	}
	public int getNum() {
	    return num;
	}
	public void setNum(int n) {
	    this.num = n;
	}
	public void incrementNum() {
	    this.num++;
	}
	public void decrementNum() {
	    this.num--;
	}
	public ExpendableTypeDef getTypeDef() {
	    return typeDef;
	}
	public void setTypeDef(ExpendableTypeDef dute) {
	    this.typeDef = dute;
	}
	/**
	 * Equality uses the definition alone and ignores the count, so Vector.contains and indexOf
	 * find a group by its type; two null definitions are equal.
	 */
	public boolean	equals(Object obj) {
	    if (obj == null) return false;
	    if (!(obj instanceof TypeOfDrones)) return false;
	    TypeOfDrones t2 = (TypeOfDrones)obj;
	    if (t2.getTypeDef() == getTypeDef()) return true;
	    if (getTypeDef() == null) return false;
	    return getTypeDef().equals(t2.getTypeDef());
	}
    }
}
