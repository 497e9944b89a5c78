/*
 * A Swing table model that shows one GamePieceAttributes as a single row, with one column for each
 * given attribute key. Column headings are looked up once, at construction, from the plugin's
 * column list. Cells show getFormattedAttribute, and edits are written back with setAttribute. One
 * flag makes every cell editable or none. setAttributeObject swaps the piece being shown and fires
 * a data change so the table redraws.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import javax.swing.table.AbstractTableModel;

public class SingleRowGamePieceAttributesTableModel extends AbstractTableModel {
    GamePieceAttributes gpa;
    String              attribs[];
    String              attribNames[];
    boolean             isEditable;
    GameController      gc;

    public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes gpa, String attribs[], boolean isEditable) {
        this.gpa      = gpa;
        this.attribs  = attribs;
        this.isEditable= isEditable;
        // gc must be assigned before getAttributeNames reads the column list through it, and
        // attribs must be non-null there even though the count methods allow null.
        this.gc        = gc;
        attribNames   = getAttributeNames(attribs);
    }
    public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes gpa, String attribs[]) {
        this(gc, gpa, attribs, false);
    }

    protected String[] getAttributeNames(String attribs[]) {
        GamePlugin.ColumnDescriptionList list = gc.getGamePlugin().getColumnsList();
        String attribNames[] = new String[attribs.length];
        for (int i = 0; i < attribs.length; i++) {
            attribNames[i] = list.getColumnHeading(attribs[i]);
        }
        return attribNames;
    }

    public void setAttributeObject(GamePieceAttributes gpa) {
        this.gpa     = gpa;
        fireTableDataChanged();
    }

    public void setEditable(boolean yesno)  {
        this.isEditable = yesno;
    }
    public boolean isEditable()             { return isEditable; }

    /**
     * Headings are fixed at construction, so swapping the piece with setAttributeObject does not
     * change them.
     */
    public String getColumnName(int col) {
        return attribNames[col];
    }
    public int getColumnCount() {
        if (attribs == null) return 0;
        return attribs.length;
    }
    /**
     * The row is always one unless attribs is null; getValueAt and setValueAt ignore the row
     * argument.
     */
    public int getRowCount() {
        if (attribs == null) return 0;
        return 1;
    }
    public Object getValueAt(int row, int col) {
        return gpa.getFormattedAttribute(attribs[col]);
    }
    public boolean isCellEditable(int row, int col) {
        return isEditable;
    }
    public void setValueAt(Object value, int row, int col) {
        gpa.setAttribute(attribs[col], value);
    }
}
