/*
 * Defines the named comparisons used by attribute filters; each constant overrides evaluate, and
 * the table looks constants up by name in DEFAULT_COMPARISONS. Ordering treats null as smaller
 * than any non-null value, so GE with a non-null left side and a null right side is true, and LT
 * with null against non-null is true. Ordered operators use the left operand's compareTo and fall
 * back to the right operand with the comparison reversed. They throw IllegalArgumentException when
 * neither operand is Comparable.
 */
package gub.gp.filter;

public class ComparisonOperator {
    
    public static final ComparisonOperator GE = new ComparisonOperator("GE") {
        
        public boolean evaluate(Object a, Object b) {
            
            // The identity check covers both-null, which counts as equal for GE and LE and as
            // neither greater nor less for GT and LT.
            if(a==b) return true;
            if(a!=null && b==null) return true;
            if(a==null && b!=null) return false;
            if(a instanceof Comparable) return ((Comparable)a).compareTo(b) >= 0;
            else if(b instanceof Comparable) return ((Comparable)b).compareTo(a) <= 0;
            else throw new IllegalArgumentException(getName() + " needs comparable objects");
        }
        
    };

    
    public static final ComparisonOperator GT = new ComparisonOperator("GT") {
        
        public boolean evaluate(Object a, Object b) {
            
            if(a==b) return false;
            if(a!=null && b==null) return true;
            if(a==null && b!=null) return false;
            if(a instanceof Comparable) return ((Comparable)a).compareTo(b) > 0;
            else if(b instanceof Comparable) return ((Comparable)b).compareTo(a) < 0;
            else throw new IllegalArgumentException(getName() + " needs comparable objects");
        }
        
    };

    
    public static final ComparisonOperator LE = new ComparisonOperator("LE") {
        
        public boolean evaluate(Object a, Object b) {
            
            if(a==b) return true;
            if(a==null && b!=null) return true;
            if(a!=null && b==null) return false;
            if(a instanceof Comparable) return ((Comparable)a).compareTo(b) <= 0;
            else if(b instanceof Comparable) return ((Comparable)b).compareTo(a) >= 0;
            else throw new IllegalArgumentException(getName() + " needs comparable objects");
        }
        
    };

    
    public static final ComparisonOperator LT = new ComparisonOperator("LT") {
        
        public boolean evaluate(Object a, Object b) {
            
            if(a==b) return false;
            if(a==null && b!=null) return true;
            if(a!=null && b==null) return false;
            if(a instanceof Comparable) return ((Comparable)a).compareTo(b) < 0;
            else if(b instanceof Comparable) return ((Comparable)b).compareTo(a) > 0;
            else throw new IllegalArgumentException(getName() + " needs comparable objects");
        }
        
    };
    
    public static final ComparisonOperator EQ = new ComparisonOperator("EQ") {
        
        public boolean evaluate(Object a, Object b) {
            
            if(a==b) return true;
            // After the identity check, exactly one null means unequal; otherwise equality is
            // decided by a.equals(b).
            if(a==null || b==null) return false;
            return a.equals(b);
        }
        
    };

    
    public static final ComparisonOperator NE = new ComparisonOperator("NE") {
        
        public boolean evaluate(Object a, Object b) {
            
            if(a==b) return false;
            if(a==null || b==null) return true;
            return !a.equals(b);
        }
        
    };

    /**
     * This order sets the order of choices in the table's comparison combo box, and names must
     * stay unique because rows store only the name.
     */
    public static final ComparisonOperator DEFAULT_COMPARISONS[] = new ComparisonOperator[]{
        EQ, NE, GT, GE, LT, LE
    };
    
    private String name;
    public String getName() {
        return name;
    }
    public ComparisonOperator(String name) {
        this.name= name;
    }
    
    /**
     * The base operator matches nothing; only the overriding constants do real comparisons.
     */
    public boolean evaluate(Object a, Object b){
        return false;
    }
}
