/*
 * JTable for editing filter rows, backed by a FilterConstructorTableModel. Column 1 offers every
 * known filter and attribute heading as prefixed strings. Column 2 swaps its combo box per row: IS
 * TRUE or IS FALSE for filter rows, and the default comparison operator names for attribute rows.
 * Whenever the last row becomes valid a blank AND row is appended, so the table always ends in an
 * empty row that validation and cleaning skip.
 */
package gub.gp.filter;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ColumnWidthSaverTable;

public class FilterConstructorTable extends ColumnWidthSaverTable{

    
    static String FILTER_PREFIX = "FILTER: ";
    static String ATTRIBUTE_PREFIX = "ATTRIBUTE: ";
    
    GameController gc;
    
    int columnWidths[] = new int[]{20,50,50,50};

    String column1Names[];
    
    FilterConstructorTableModel model;
    
    static String logicalOperations [] = new String[]{
        "OR","AND"
    };
    
    static String filterComparisonOperators[] = new String[]{
        "IS TRUE", "IS FALSE"
    };
    
    JComboBox filterCompOpComboBox = new JComboBox();
    JComboBox attributeCompOpComboBox;
    DefaultCellEditor filterCompOpEditor;
    DefaultCellEditor attributeCompOpEditor;
    
    public FilterConstructorTable(GameController gc,Filter filters[],GamePlugin.ColumnDescriptionList columnDescList) {
        super(new FilterConstructorTableModel(gc),new int[]{20,200,30,50});
        for(int i=0;i<filterComparisonOperators.length;i++){
            filterCompOpComboBox.addItem(filterComparisonOperators[i]);
        }
        attributeCompOpComboBox = new JComboBox();
        ComparisonOperator operators[] = ComparisonOperator.DEFAULT_COMPARISONS;
        for(int i=0;i<operators.length;i++){
            attributeCompOpComboBox.addItem(operators[i].getName());
        }
        // The model is read back from the JTable because the first constructor creates it inline
        // in the super call.
        this.model = (FilterConstructorTableModel)getModel();
        this.gc=gc;
        init();
    }
    
    public FilterConstructorTable(GameController gc,Filter filters[],GamePlugin.ColumnDescriptionList columnDescList, FilterConstructorTableModel model) {
        super(model,new int[]{20,200,30,50});
        for(int i=0;i<filterComparisonOperators.length;i++){
            filterCompOpComboBox.addItem(filterComparisonOperators[i]);
        }
        attributeCompOpComboBox = new JComboBox();
        ComparisonOperator operators[] = ComparisonOperator.DEFAULT_COMPARISONS;
        for(int i=0;i<operators.length;i++){
            attributeCompOpComboBox.addItem(operators[i].getName());
        }
        this.model = (FilterConstructorTableModel)getModel();
        this.gc=gc;
        init();
        // A saved model usually ends in a valid row, because cleanModel dropped the blank one, so
        // a blank AND row is appended here. tableChanged could not add it, since the model was
        // installed before this.model was assigned.
        if(model.getRow(model.getRowCount()-1).isRowValid())
            model.addRow(new FilterConstructorRow("AND"));
    }

    protected void init() {
        JComboBox jb = new JComboBox();
        for(int i=0;i<logicalOperations.length;i++){
            jb.addItem(logicalOperations[i]);
        }
        TableColumn col = getColumnModel().getColumn(0);
        col.setCellEditor(new DefaultCellEditor(jb));
        col.setHeaderValue("Logical Op");
        // Sized for all filters plus all attributes and filled filters first; for example, two
        // filters and three attributes give five choices.
        column1Names = new String[model.getFilters().size()+model.getAttribs().size()];
        int idx = 0;
        JComboBox jb1 = new JComboBox();
        for(int i=0;i<model.getFilters().size();i++){
            Filter filter = (Filter)model.getFilters().get(i);
            column1Names[idx] = FILTER_PREFIX+filter.getName();
            jb1.addItem(column1Names[idx]);
            idx++;
        }
        for(int i=0;i<model.getAttribs().size();i++){
            GamePlugin.ColumnDescription colDesc = (GamePlugin.ColumnDescription)model.getAttribs().get(i);
            String name = colDesc.getHeading();
            column1Names[idx] = ATTRIBUTE_PREFIX + name;
            jb1.addItem(column1Names[idx]);
            idx++;
        }
        col = getColumnModel().getColumn(1);
        col.setCellEditor(new DefaultCellEditor(jb1));
        col.setHeaderValue("Attribute");
        getColumnModel().getColumn(2).setHeaderValue("Comparison Op");
        getColumnModel().getColumn(3).setHeaderValue("Value");
    }

    public TableCellEditor getCellEditor(int row,int col) {
        FilterConstructorRow rowDesc = model.getRow(row);
        if(col==2) {
            // Rows with no comparator yet fall through to the superclass editor, though their
            // operator cell is not editable anyway.
            if(rowDesc.isComparatorFilter()) {
                if(filterCompOpEditor==null) filterCompOpEditor = new DefaultCellEditor(filterCompOpComboBox);
                return filterCompOpEditor;
            }else if(rowDesc.isComparatorAttribute()) {
                if(attributeCompOpEditor==null) attributeCompOpEditor = new DefaultCellEditor(attributeCompOpComboBox);
                return attributeCompOpEditor;
            }
        }
        return super.getCellEditor(row, col);
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // JTable's constructor fires tableChanged before this class's fields are assigned, so
        // model can still be null here.
        if(model==null) return;
        if(model.getRowCount()<1) return;
        // Appending fires a row insert that re-enters this method, but the new row has no operator
        // and is invalid, so only one row is added.
        if(model.getRow(model.getRowCount()-1).isRowValid()) {
            model.addRow(new FilterConstructorRow("AND"));
        }
    }

    public boolean checkForValidity() {
        // Checks every row except the last, which is the blank trailing row, but always checks row
        // 0; with three rows it checks rows 0 and 1, and with one row it checks row 0.
        for(int i=0;i<model.getRowCount()-1||i==0;i++) {
            if(!model.getRow(i).isRowValid()) {
                JOptionPane.showMessageDialog(this, "Row "+ i + "is invalid");
                return false;
            }
        }
        return true;
    }

    public FilterConstructorTableModel cleanModel() {
        if(!checkForValidity()) return null;
        // Keeps only valid rows; the new model's own blank starting row is replaced by setRows.
        ArrayList rows = new ArrayList();
        for(int i=0;i<model.getRowCount();i++) {
            FilterConstructorRow row = model.getRow(i);
            if(row.isRowValid()) rows.add(row);
        }
        FilterConstructorTableModel model = new FilterConstructorTableModel(gc);
        model.setRows(rows);
        return model;
    }
    
    public Filter constructedFilter() {
        return model.constructedFilter();
    }

}
