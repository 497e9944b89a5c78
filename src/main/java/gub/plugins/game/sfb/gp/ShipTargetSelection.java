/*
 * Extends the selection record with a launch flag, a designator, a note and a sort index, and
 * carries no expendable type. The shared CompareTargets instance orders selections by that index.
 * lastUsed and destroyed are transient, so they are not written when the object is serialized.
 */
package gub.plugins.game.sfb.gp;

import pd.pfranz.util.SortUtil;

public class ShipTargetSelection extends ScatterPackTargetSelection
{
    static final long serialVersionUID = 9222941143143821122L;
    boolean launch;
    String designator;
    String note;
    private transient String lastUsed;
    private transient boolean destroyed;
    
    static SortUtil.Compare compare = new CompareTargets();

    static public SortUtil.Compare getSortCompare()
    {
	return compare;
    }

    public String getLastUsed() { return lastUsed; }
    public void setLastUsed(String s) { lastUsed = s; }

    public boolean isDestroyed() { return destroyed; }
    public void setDestroyed(boolean dest) { destroyed = dest; }
    
    /**
     * Nulls sort first; otherwise the lower index comes first, so entries still at -1 sort before
     * any with index 0 or more. The casts assume both objects are ShipTargetSelection.
     */
    static class CompareTargets implements SortUtil.Compare
    {
	public int compare(Object o1, Object o2)
	{
	    if( o1 == null && o2 == null)
		return 0;
	    if( o1 == null )
		return -1;
	    if( o2 == null )
		return 1;

	    if( ((ShipTargetSelection)o1).index < ((ShipTargetSelection)o2).index )
		return -1;
	    if( ((ShipTargetSelection)o1).index > ((ShipTargetSelection)o2).index )
		return 1;

	    return 0;
	}
    }
    int index = -1; // sort position, see CompareTargets

    public ShipTargetSelection(String des)
    {
	// No expendable type is attached.
	super(null);
	designator = des;
    }
    public boolean isLaunch()
    {
	return launch;
    }
    public void setLaunch(boolean launch)
    {
	this.launch = launch;
    }
    public String getDesignator()
    {
	return designator;
    }
    public void setDesignator(String des)
    {
	this.designator = des;
    }
    public String getNote()
    {
	return note;
    }
    public void setNote(String note)
    {
	this.note = note;
    }
    public int getIndex()
    {
	return index;
    }
    public void setIndex(int idx)
    {
	index = idx;
    }



}
