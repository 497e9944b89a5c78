/*
 * Table model for setting a speed for each fighter squadron. submitChanges reads each squadron
 * row's text, parses it as a whole number and gives that speed to every fighter in the squadron.
 * Rows left empty are skipped.
 */
package gub.plugins.game.sfb;

import gub.GameController;

import java.util.Iterator;
import java.util.List;

/**
 * The table model used for fighter squadron speed tables.
 */
public class ChangeSquadronSpeedTableModel extends ChangeFighterSquadronTableModel {

	/**
	 * There are two column names, so getColumnName expects col to be 0 or 1.
	 */
	static String[] colNames = {"Squadron", "Speed"};
	
    /**
     * Creates a new change squadron speed table model.
     * 
     * @param gameController The game controller doing the marshalling.
     * @param vecSSDGroups A list of the SSD Groups to use in this model.
     */
    public ChangeSquadronSpeedTableModel (GameController gameController, List vecSSDGroups) {

        super (gameController, vecSSDGroups);

    } // *** ChangeSquadronSpeedTableModel (GameController, List)
    
    /* (non-Javadoc)
     * @see gub.plugins.game.sfb.ChangeFighterSquadronTableModel#getColumnName(int)
     */
    public String getColumnName (int col) {

        return (colNames [col]);
        
    } // *** public String getColumnName (int)
    
    /* (non-Javadoc)
     * @see gub.plugins.game.sfb.ChangeFighterSquadronTableModel#submitChanges()
     */
    public void submitChanges () {
        
        // go through each squadron and change all fighters in the squadron
        // to have the right speed
        
        for (Iterator itSqInfo = squadrons.iterator (); itSqInfo.hasNext ();) {
            
            SquadronInfo sqInfo = (SquadronInfo) itSqInfo.next ();
            
            // An empty entry means no change, so the fighters in that squadron keep their current
            // speed.
            if (sqInfo.info.equals (""))
                continue;
            
            // The same text is applied to every matching fighter, and it is parsed again for each
            // fighter rather than once per squadron.
            for (int f = 0; f < fighters.length; f++) {
                
                if (sqInfo.name.equals (fighters [f].squadron)) {
                
                	try {
                		// Surrounding spaces are trimmed, so " 12 " gives 12. Text such as "12a",
                		// or spaces alone, throws an exception that is swallowed below, leaving
                		// that fighter's speed unchanged.
                		int speed = Integer.valueOf (sqInfo.info.trim ()).intValue ();
                		fighters [f].gp.setActualSpeed (speed);
                	} catch (Throwable t) {
                		// Do nothing
                	} // ** try catch
                    
                } // ** if (sqInfo.name.equals (fighter [f].squadron))
                
            } // ** for (int f = 0; f < fighters.length; f++)
            
        } // ** for (Iterator itSqInfo = squadrons.iterator ()
        
    } // *** public void submitChanges ()
    
} // *** public class ChangeSquadronSpeedTableModel extends ChangeFighterSquadronTableModel
