/*
 * Filter that selects every piece; it is marked default, named "No Filter", and always added to
 * the constructor table's choices.
 */
package gub.gp.filter;

import gub.gp.GamePiece;

public class NoFilter extends Filter{
    
    private static final long serialVersionUID = 3018471500701081952L;
    public NoFilter() {
        super(true);
        setName("No Filter");
    }

    public boolean isSelected(GamePiece piece) throws Exception {
        return true;
    }

}
