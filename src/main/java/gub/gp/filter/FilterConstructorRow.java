/*
 * Holds one row of the filter constructor table as four strings: logical operation, comparator,
 * comparison operator and value, which map to table columns 0 to 3. The comparator string carries
 * a prefix telling whether it names an existing filter or an attribute. That kind decides which
 * cells can be edited and how the row becomes a filter.
 */
package gub.gp.filter;

public class FilterConstructorRow {
    String logicalOperation;
    String comparator;
    String operator;
    String value;
    public void setLogicalOperation(String logicalOperation) {
        this.logicalOperation = logicalOperation;
    }
    public String getLogicalOperation() {
        return logicalOperation;
    }
    public void setComparator(String comparator) {
        this.comparator = comparator;
    }
    public String getComparatorString() {
        if(comparator==null) return "";
        return comparator;
    }
    
    public boolean isComparatorFilter() {
        if(comparator==null) return false;
        // Matches the table's "FILTER: " prefix, so "FILTER: No Filter" counts as a filter row.
        return comparator.startsWith("FILTER:");
    }
    public boolean isComparatorAttribute() {
        if(comparator==null) return false;
        return comparator.startsWith("ATTRIBUTE:");
    }
    
    public void setOperator(String operator) {
        this.operator = operator;
    }
    public String getOperator() {
        return operator;
    }
    public void setValue(String value) {
        this.value=value;
    }
    public String getValue() {
        return value;
    }
    
    public FilterConstructorRow() {}
    
    public FilterConstructorRow(String logicalOperation) {
        this();
        this.logicalOperation = logicalOperation;
    }

    public Object getTableRepresentation(int col) {
        if(col==0) return getLogicalOperation();
        if(col==1) return getComparatorString();
        if(col==2) return getOperator();
        if(col==3) return getValue();
        return "";
    }
    public void setTableRepresentation(Object value,int col) {
        if(col==0) {
            setLogicalOperation((String)value);
        }
        if(col==1) {
            setComparator((String)value);
        }
        if(col==2) {
            setOperator((String)value);
        }
        if(col==3) {
            setValue((String)value);
        }
    }
    public boolean isColEditable(int col) {
        // The operator cell stays locked until a comparator is chosen, and the value cell is
        // editable only for attribute rows, since filter rows take just IS TRUE or IS FALSE.
        if(col==2 && getComparatorString().equals("")) return false;
        if(col==3) {
            if(isComparatorAttribute()) return true;
            return false;
        }
        return true;
    }

    public boolean isRowValid() {
        // Only the operator decides validity: a row with a comparator but no operator is invalid,
        // while its value may still be empty.
        String op = getOperator();
        if(op==null) return false;
        if(op.equals("")) return false;
        return true;
    }


}
