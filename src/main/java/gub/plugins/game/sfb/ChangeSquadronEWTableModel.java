/*
 * Table model for setting each fighter squadron's electronic warfare value, either the current
 * value or the lent value, depending on a flag fixed at construction. The inherited squadrons rows
 * hold what the user typed. submitChanges copies each row's value onto every fighter belonging to
 * that squadron, through either setLoanedEWStatus or setEWStatus.
 */
package gub.plugins.game.sfb;

import gub.GameController;

import java.util.Iterator;
import java.util.List;

/**
 * Displays a list fo fighter squadrons and the electronic warfare in use with
 * those squadrons.  This can be the currently turned E/CCM status of the 
 * squadron OR the E/CCM that is in use during the planning phase of loaned
 * fighters.
 */
public class ChangeSquadronEWTableModel extends ChangeFighterSquadronTableModel {

	/** Column names to display when planning standard F status. */
    static String[] colNames = {"Squadron", "EW"};
    
    /** Column names to display when planning lent F status. */
    static String[] lentColNames = {"Squadron", "Lent EW"};
    
    /** True when marshalling lent F during the planning phase */
    boolean lentEW;
    
    /**
     * An electronic warfare table model for planning F status.
     * @param gameController The game controller doing the marshalling.
     * @param vecSSDGroups A list of the SSD Groups to use in this model.
     * @param lentEW True when planning a squadron's lent E/CCM status.
     */
    public ChangeSquadronEWTableModel (GameController gameController, List vecSSDGroups, boolean lentEW) {

        super (gameController, vecSSDGroups);
        // lentEW never changes after construction, so the column titles and the setter used in
        // submitChanges always agree.
        this.lentEW = lentEW;

    } // *** ChangeSquadronEWTableModel (GameController, List, boolean)
    
    /* (non-Javadoc)
     * @see gub.plugins.game.sfb.ChangeFighterSquadronTableModel#getColumnName(int)
     */
    public String getColumnName (int col) {

        // Both name arrays hold two entries, so col is expected to be 0 or 1.
        if (lentEW)
            return (lentColNames [col]);
        else
            return (colNames [col]);
        
    } // *** public String getColumnName (int)
    
    /* (non-Javadoc)
     * @see gub.plugins.game.sfb.ChangeFighterSquadronTableModel#submitChanges()
     */
    public void submitChanges () {
        
        // go through each squadron and change all fighters in the squadron
        // to have the right EW status
        
        for (Iterator itSqInfo = squadrons.iterator (); itSqInfo.hasNext ();) {
            
            // Every fighter is checked against every squadron row, so a fighter whose squadron has
            // no row keeps its old status.
            SquadronInfo sqInfo = (SquadronInfo) itSqInfo.next ();
            
            for (int f = 0; f < fighters.length; f++) {
                
                if (sqInfo.name.equals (fighters [f].squadron)) {
                
                    // sqInfo.info is passed on as it stands, with no check for empty text; the
                    // speed model, by contrast, skips blank entries.
                    if (lentEW)
                        fighters [f].gp.setLoanedEWStatus (sqInfo.info);
                
                    else
                        fighters [f].gp.setEWStatus (sqInfo.info);
                    
                } // ** if (sqInfo.name.equals (fighter [f].squadron))
                
            } // ** for (int f = 0; f < fighters.length; f++)
            
        } // ** for (Iterator itSqInfo = squadrons.iterator ()
        
    } // *** public void submitChanges ()

} // *** public class ChangeSquadronEWTableModel
