/*
 * Orders GamePieceAttributes for SortUtil by the Comparable each one returns from getSortAttribute
 * for the stored attribute name. Null objects and null sort values go after non-null ones. The
 * attribute name can be changed between sorts with setAttribute.
 */
package gub.gp;

import pd.pfranz.util.SortUtil;

public class SortByAttribute implements SortUtil.Compare {
    String attrib;

    public SortByAttribute(String attrib) {
        this.attrib = attrib;
    }

    public String getAttribute()          { return attrib; }
    public void   setAttribute(String s)  { attrib = s; }

    public int compare(Object one, Object two) {
        if (one == two)           return 0;
        // Nulls sort last: comparing null with a piece returns 1, which puts the piece first.
        if (one == null && two != null) return 1;
        if (one != null && two == null) return -1;
        Comparable first = ((GamePieceAttributes)one).getSortAttribute(attrib);
        Comparable second= ((GamePieceAttributes)two).getSortAttribute(attrib);
        // The identity check also covers two null sort values, which count as equal.
        if (first == second)      return 0;
        if (first == null && second != null) return 1;
        if (first != null && second == null) return -1;
        if (first != null && second != null) {
            return first.compareTo(second);
        }
        return 0;
    }
}
