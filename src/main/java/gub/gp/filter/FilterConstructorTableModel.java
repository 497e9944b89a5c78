/*
 * Table model for the filter constructor: a list of FilterConstructorRow plus the filters and
 * attribute columns a row may refer to, both loaded from the game controller's plugin.
 * constructedFilter turns the rows into one Filter by folding them left to right with each row's
 * AND or OR, with no precedence. Rows A, OR B, AND C therefore give (A or B) and C. Cell edits are
 * written straight into the row objects.
 */
package gub.gp.filter;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class FilterConstructorTableModel extends AbstractTableModel {

    ArrayList rows;
    
    static String columnNames[] = new String[]{
        "Op","Attribute/Filter","Comp","Value"
    };
    
    /**
     * These fields are transient, so the filters, attributes and controller are not serialized
     * with the model; only the rows are.
     */
    transient ArrayList filters = new ArrayList();
    transient ArrayList attribs = new ArrayList();
    
    transient GameController gc;
    
    public FilterConstructorTableModel(GameController gc) {
        super();
        this.gc = gc;
        init(gc.getGamePlugin().getFilterManager().getFilterArray(),gc.getGamePlugin().getColumnsList());
        rows = new ArrayList();
        // A new model always starts with one empty row.
        rows.add(new FilterConstructorRow());
    }
    
    public FilterConstructorTableModel(GameController gc, ArrayList rows) {
        this(gc);
        this.rows = rows;
        // An empty list gets one blank row, which is added to the caller's own list.
        if(rows.size()<1) rows.add(new FilterConstructorRow());
    }
    
    public ArrayList getFilters() {
        return filters;
    }
    
    public ArrayList getAttribs() {
        return attribs;
    }
    
    public void setRows(ArrayList rows) {
        this.rows = rows;
        fireTableRowsInserted(0,rows.size()-1);
    }
    
    public void addRow(FilterConstructorRow row) {
        rows.add(row);
        fireTableRowsInserted(rows.size()-1,rows.size()-1);
    }
    
    public FilterConstructorRow getRow(int row) {
        return (FilterConstructorRow)rows.get(row);
    }
    
    public String getColumnName(int col) {
        return columnNames[col];
    }
    
    public int getRowCount() {
        return rows.size();
    }
    
    public int getColumnCount() {
        return columnNames.length;
    }
    
    public boolean isCellEditable(int row, int col) {
        // Row 0 has no earlier filter to combine with, so its logical operation is hidden and
        // locked.
        if(row==0 && col==0) return false;
        return ((FilterConstructorRow)rows.get(row)).isColEditable(col);
    }
    
    public void setValueAt(Object value, int row, int col) {
        ((FilterConstructorRow)rows.get(row)).setTableRepresentation(value,col);
        fireTableCellUpdated(row, col);
    }
    
    public Object getValueAt(int row, int col) {
        if(row==0 && col==0) return "";
        return ((FilterConstructorRow)rows.get(row)).getTableRepresentation(col);
    }

    public Filter constructedFilter() {
        FilterConstructorRow row = getRow(0);
        Filter filter = constructFilterFromRow(row);
        // An invalid first row makes the whole result null.
        if(filter==null) return filter;
        for(int i=1;i<getRowCount();i++) {
            row = getRow(i);
            Filter nextFilter = constructFilterFromRow(row);
            // The first row that yields no filter, normally the blank trailing row, ends the fold,
            // and the filter built so far is returned. A logical operation other than AND or OR
            // leaves the filter unchanged.
            if(nextFilter == null) return filter;
            String op = row.getLogicalOperation();
            if(op.equals("AND")) {
                filter = filter.and(nextFilter);
            }
            if(op.equals("OR")) {
                filter = filter.or(nextFilter);
            }
        }
        return filter;
    }

    protected Filter constructFilterFromRow(FilterConstructorRow row) {
        Filter filter = null;
        if(!row.isRowValid()) return null;
        if(row.isComparatorFilter()) {
            // Stripping the prefix by length leaves the bare name; for example, "FILTER: No
            // Filter" gives "No Filter", which must equal a filter's name exactly.
            String name = row.getComparatorString().substring(FilterConstructorTable.FILTER_PREFIX.length());
            for(int i=0;i<filters.size();i++) {
                Filter f = (Filter)filters.get(i);
                if(!f.getName().equals(name)) continue;
                // IS TRUE gives a delegating clone and any other operator gives the negation; if
                // no name matches, the result stays null.
                if(row.getOperator().equals("IS TRUE")) {
                    filter = (Filter)f.clone();
                }else {
                    filter = f.not();
                }
                break;
            }
            return filter;
            
        }
        if(row.isComparatorAttribute()) {
            String name = row.getComparatorString().substring(FilterConstructorTable.ATTRIBUTE_PREFIX.length());
            GamePlugin.ColumnDescription desc = null;
            for(int i=0;i<attribs.size();i++) {
                GamePlugin.ColumnDescription d = (GamePlugin.ColumnDescription)attribs.get(i);
                if(d.getHeading().equals(name)) { desc = d; break; }
            }
            // desc stays null when no attribute heading matches the name.
            if(desc == null) throw new IllegalArgumentException("A column was created without an attribute");
            ComparisonOperator operators[] = ComparisonOperator.DEFAULT_COMPARISONS;
            ComparisonOperator operator = null;
            for(int i=0;i<operators.length;i++) {
                if(operators[i].getName().equals(row.getOperator())) {
                    operator = operators[i]; break;
                }
            }
            if(operator==null) return null;
            // The value stays a string here; AttributeComparisonFilter parses it into the
            // attribute's type when it evaluates each piece.
            return new AttributeComparisonFilter(desc,operator,row.getValue());
        }
        return filter;
    }

    protected void init(Filter filters[],GamePlugin.ColumnDescriptionList desc) {
        if(filters!=null) for(int i=0;i<filters.length;i++) {
            this.filters.add(filters[i]);
        }
        // Adds a NoFilter so that a select-everything choice is offered.
        if(!this.filters.contains(new NoFilter())) {
            this.filters.add(new NoFilter());
        }
        if(desc!=null) for(int i=0;i<desc.getColumns().size();i++) {
            attribs.add(desc.getColumns().get(i));
        }
    }

}
