/*
 * Allocates damage hits from a chart read from a comma-delimited file: each die roll picks a row,
 * and each row lists hit types, each with a limit, tried left to right. allocateHit first offers
 * every hit to a hit-type-30 box. If none takes it, allocateHit walks the roll's row from where
 * earlier hits with the same roll stopped, asking each DACBox to take the hit. A DACBox finds
 * matching boxes on all SSDs, then picks one by itself or asks the user through HitSelectDialog.
 * It then tells the listeners and marks the box destroyed. resetDAC clears positions, counts and
 * refused hit types, and needs loadDAC to have filled boxes first.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;

import java.awt.Component;
import java.awt.Frame;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * A class for managing the DAC allocation.
 *
 */
public class DACAllocator {

    // vector of damage listeners
    Vector vecListeners = new Vector ();
    
    /**
     * Holds Integer hit types the user answered with None. canBeHit refuses these until resetDAC
     * replaces the vector, so one refusal covers every DACBox with that hit type.
     */
    Vector cancelledHits = new Vector ();

    // vector of all ssds involved
    Vector ssds;
    
    /**
     * Maps each SSD to the name passed to HitSelectDialog; the single-SSD constructor builds this
     * table, while the other constructor uses the caller's table.
     */
    Hashtable shipNames;
    
    // SSD boxes that represent hits
    DACBox [][] boxes = null;

    // array to keep track of where a die roll left off while getting hits assigned
    int [] currentPos;

    // the frame to use as a parent when asking for allocation choices
    Frame frame;
    
    // offset to apply to a die roll to get DAC chart offset
    int offset;
    
    // number of die rolls
    int numOfDice;
    
    /**
     * Counts every hit sent through fireDamageListeners since the last reset, hit-type-30 hits
     * included. HitSelectDialog is given numOfInternals + 1 as the number of the hit being chosen.
     */
    int numOfInternals;
    
    public DACAllocator (String fileName, SSD ssd, String shipName) {
        
        // loadDAC must run before resetDAC, which sizes currentPos from boxes and returns early
        // while boxes is null.
        loadDAC (fileName);
        ssds = new Vector ();
        ssds.addElement (ssd);
        shipNames = new Hashtable ();
        shipNames.put (ssd, shipName);
        resetDAC ();
        
    } // *** public DACAllocator (String, SSD, String)
    
    public DACAllocator (String fileName, Vector ssds, Hashtable shipNames) {
    
        loadDAC (fileName);
        this.shipNames = shipNames;
        // The caller's vector and table are stored, not copied, so later changes to them show up
        // during allocation.
        this.ssds = ssds;
        resetDAC ();
        
    } // *** public DACAllocator (String, Vector, Hashtable)
    
    public int getNumOfDice () {
        
        return numOfDice;
        
    } // *** public int getNumOfDice ()
    
    public int getOffset () {
        
        return offset;
        
    } // *** public int getOffset ()
    
    /**
     * Resets the per-run state so that a new run starts at the left of every row.
     */
    public void resetDAC () {
        
        // With no chart loaded, nothing is reset, including numOfInternals and cancelledHits.
        if (boxes == null) {
            
            return;
            
        } // *** if (boxes == null)

        // initialize the current positions
        if (currentPos == null) {
            
            // currentPos is sized from boxes only on first use and is reused on later resets.
            currentPos = new int [boxes.length];
            
        } // *** if (currentPos == null)
        
        for (int i = 0; i < currentPos.length; i++) {
            
            currentPos [i] = 0;
            
        } // *** for (int i = 0; i < currentPos.length; i++)
        
        for (int i = 0; i < boxes.length; i++) {
            
            for (int j = 0; j < boxes [i].length; j++) {
                
                boxes [i][j].resetHits ();
                
            } // *** for (int j = 0; j < boxes[i].length; j++)
            
        } // *** for (int i = 0; i < boxes.length; i++)
        
        numOfInternals = 0;
        // A fresh vector is made so that hit types refused in the previous run can be hit again.
        cancelledHits = new Vector ();
        
    } // *** public void resetDAC ()
    
    /**
     * File layout: row 0 holds one number, which becomes the offset, the smallest roll. Every
     * later row holds hitType,maxHits pairs for one roll, in the order they are tried.
     */
    public void loadDAC (String fileName) {
        
        if (fileName == null) {
            
            return;
            
        } // *** if (filename == null)

        // read the comma delimited file
        try {
            
            // The last argument, from GUB.loadFilesAsResource, decides where DelimitedFile looks
            // for fileName.
            DelimitedFile dacFile = new DelimitedFile (fileName, ",", false, GUB.loadFilesAsResource());
            dacFile.readFile ();
        
            // the first line is the size of the table (which is how big the die rolls are)
            if (dacFile.getRowCount () > 0) {
                
                DelimitedLine header = dacFile.getRow (0);
                try {
                    
                    // Example: a header of 2 with eleven further rows gives offset 2, so rolls 2
                    // to 12 map to rows 0 to 10. A bad header is logged and leaves numOfDice and
                    // offset at their previous values.
                    numOfDice = (Integer.valueOf (header.toString ())).intValue ();

                    // assume that the offset is how many dice were rolled
                    offset = numOfDice;

                } catch (Throwable t) {

                    System.err.println ("Bad DAC file " + fileName);
                    t.printStackTrace ();
                    
                } // *** try catch
                
            } // *** if (dacFile.getRowCount () > 0)

            // the next line is array size for hits
            if (dacFile.getRowCount () > 1) {
                
                // The column count is taken from row 1 alone; if that row has three pairs, every
                // row gets three DACBoxes.
                DelimitedLine dims = dacFile.getRow (1);

                // yes, I'm assuming a "regular" table
                boxes = new DACBox [dacFile.getRowCount () - 1] [dims.size () / 2];
                
            } else {
                
                // With fewer than two rows there is no chart, and resetDAC then does nothing.
                boxes = null;
                
            } // *** if (dacFile.getRowCount () > 1)
            
            // each other row is the contents of the table
            for (int yRow = 1; yRow < dacFile.getRowCount (); yRow++) {
                
                // rows will be arrayed
                DelimitedLine dacRow = dacFile.getRow (yRow);
                
                // each row holds pairs of hit type and maximum hits
                for (int i = 0; i + 1 < dacRow.size (); i+=2) {
                    
                    // A number that fails to parse here throws NumberFormatException, which the
                    // catch below does not handle, so it escapes loadDAC and the constructor.
                    int hitType = (Integer.valueOf (dacRow.getElementAt (i))).intValue ();
                    
                    int maxHits = (Integer.valueOf (dacRow.getElementAt (i + 1))).intValue ();
                    
                    // A maxHits of -1 means no limit, as DACBox.canBeHit reads it.
                    boxes [yRow - 1] [i / 2] = new DACBox (hitType, maxHits);
		    
                } // *** for (int i = 0; i + 1 < dacRow.size (); i+=2)
		
            } // *** for (int yRow = 1; yRow < dacFile.getRowCount (); yRow++)
            
        } catch (FileNotFoundException fnfe) {      

            // A missing file leaves boxes as it was, which is null on first construction.
            System.err.println ("Couldn't find DAC file " + fileName);
            fnfe.printStackTrace ();
        } // *** try catch
        
    } // *** public void loadDAC (String)
    
    public void addDamageListener (DamageListener damListener) {
        
        // A listener added twice is still notified only once per event.
        if (!vecListeners.contains (damListener)) 
            vecListeners.addElement (damListener);
        
    } // *** public void addDamageListener (DamageListener)
    
    public void removeDamageListener (DamageListener damListener) {
        
        vecListeners.removeElement (damListener);
        
    } // *** public void removeDamageListener (DamageListener)
    
    /**
     * Sets the frame that is used as a parent for allocation dialogs.
     * 
     * @param aFrame The frame used as the parent for allocation dialogs.
     */
    public void setFrame (Frame aFrame) {
        
        frame = aFrame;
        
    } // *** public void setFrame (Frame)
 
    protected SSD.Box [] findBoxesToHit (int hitType) {
        
        // Searches every SSD in ssds at once, so one chart row covers all the ships handled
        // together.
        return MultiSSD.findBoxByHit (ssds, hitType, true);
        
    } // *** protected SSD.Box [] findBoxesToHit ()
    
    protected void fireDamageListeners (int dieRoll, int hitType, int hitOffset, SSD.Box box) {

        // The count rises even when nobody listens, since HitSelectDialog also uses it.
        numOfInternals++;
        
        if (vecListeners.size () == 0) {
            
            return;
            
        } // *** if (vecListeners.size () == 0)

        // DACBox.allocateHit receives the row index rather than the roll, so adding offset
        // restores the roll: roll 7 with offset 2 is row 5 and is reported as 7. A negative value,
        // as sent for hit-type-30 hits, is passed on unchanged.
        DamageEvent de;

        // if negative die roll, use die roll
        if (dieRoll < 0)
            
            de = new DamageEvent (dieRoll, hitType, hitOffset, box);
          
        else
        
            de = new DamageEvent (dieRoll + offset, hitType, hitOffset, box);
        
        // Listeners are called in registration order, before the caller marks the box destroyed.
        for (int i = 0; i < vecListeners.size (); i++) {
            
            ((DamageListener) vecListeners.elementAt (i)).hitAllocated (de);
            
        } // *** for (int i = 0; i < vecListeners.size (); i++)
        
    } // *** protected void fireDamageListeners ()
    
    /**
     * This method sends notification to all the listeners that a "new" or "re-start"
     * of damage is being carried out.  This allows listeners to reset their views in a
     * unique way based on the beginning of the hit allocation process.
     *
     */
    public void startDamage () {

        // This only notifies listeners; allocator state is cleared by resetDAC, not here.
        if (vecListeners.size () == 0) {
            
            return;
            
        } // *** if (vecListeners.size () == 0)

        // notify of change in damage...
        for (int i = 0; i < vecListeners.size (); i++) {
            
            ((DamageListener) vecListeners.elementAt (i)).startDamage ();
            
        } // *** for (int i = 0; i < vecListeners.size (); i++)
        
    } // *** public void startDamage ()

    /**
     * This method notifies all listeners that the damage being allocated has come
     * to a conclusion and, thuse, they should update themselves on this event.
     *
     */
    public void endDamage () {

        if (vecListeners.size () == 0) {
            
            return;
            
        } // *** if (vecListeners.size () == 0)

        // notify of change in damage...
        for (int i = 0; i < vecListeners.size (); i++) {
            
            ((DamageListener) vecListeners.elementAt (i)).endDamage ();
            
        } // *** for (int i = 0; i < vecListeners.size (); i++)
        
    } // *** public void endDamage ()

    
    public boolean allocateHit (int dieRoll) {
        
        // Expects a loaded chart and a roll from offset to offset plus the row count minus one;
        // with offset 2, a roll of 8 uses row 6.
        int idac = dieRoll - offset;

        // try to allocate an armour box
        if (this.allocateArmorHit ()) {
            
            // While any hit-type-30 box remains, the roll is never used and currentPos does not
            // move.
            return (true);
            
        } // *** if (allocateArmorHit ())

        // find the next box that can be hit by this die roll and allocate a hit
        while ((currentPos [idac] < boxes [idac].length)
               && !(boxes [idac] [currentPos [idac]].allocateHit (idac))) {
            
            // Only cells that refuse are passed over, so the cell that took a hit stays current
            // and is tried first on the next hit with the same roll. Example: for a row of A with
            // limit 1, then B with limit 2, four hits go to A, B, B, and then return false.
            currentPos [idac]++;
            
        } // *** while ((currentPos[row] < boxes[row].length) && (!boxes[row][currentPos[row]].allo ...
        
        // Once currentPos reaches the end of the row it stays there, so later hits with this roll
        // return false at once until resetDAC runs.
        if (currentPos [idac] < boxes [idac].length) {
            
            return (true);
            
        } //*** if (currentPos[row] < boxes[row].length)
        
        return (false);
        
    } // *** public boolean allocateHit (int)

    /**
     * Is responsible for allocating hits to armour, if they
     * are availble. 
     * @return <code>true</code> if the armour hit was properly allocated.
     */
    public boolean allocateArmorHit () {
        
        // Finds all boxes across the SSDs that take hit type 30.
        SSD.Box [] armorBox = this.findBoxesToHit (30);
        
        if ((armorBox == null)
                || (armorBox.length == 0)) {
                    
                    return (false);
                    
        } // *** if ((armorBox == null) || (armorBox.length == 0))
        
        // get the armour boxes
        SSD.Box box = null;
        // This local offset is a position within a box and shadows the field; the call below uses
        // this.offset for the chart offset.
        int offset = -1;
        for (int i = 0; i < armorBox.length; i++) {
            
            // Only boxes with an empty designation are used; designated ones are skipped.
            if (SSD.isEmptyString (armorBox [i].getDesignation ()) == false) {
                
                continue;
                
            } // *** if (isEmptyString (armorBox[i].getDesignation ()) == false)
            
            // The first box in array order with any position not in state 2 wins, and its first
            // such position is taken.
            for (int j = 0; j < armorBox [i].getMaxNumOfBoxes (); j++) {
                
                // take the first box that is not destroyed
                if (armorBox [i].getState (j) != 2) {
                    
                    box = armorBox [i];
                    offset = j;
                    break;
                    
                } // *** if (armorBox[i].getState (j) != 2)
                
            } // *** for (int j = 0; j < armorBox[i].getMaxNumOfBoxes (); j++)

            if (offset >= 0) {
                
                break;
                
            } // *** if (offset >= 0)
         
        } // *** for (int i = 0; i < armorBox.length; i++)
        
        if (box == null) {
            
            return (false);
            
        } // *** if (box == null)
        
        // Sending -offset makes fireDamageListeners pass on a negative roll unchanged, for example
        // -2 with offset 2. Listeners are told before markDestroyed runs.
        this.fireDamageListeners (-1 * this.offset, 30, offset, box);
        
        box.markDestroyed (offset);
        
        return (true);
        
    } // *** public boolean allocateArmorHit ()

    /**
     * One cell of the chart. It is an inner class so that it can read the allocator's ssds, frame,
     * shipNames and cancelledHits.
     */
    class DACBox {
        
        int hitType;
        int maxHits;
        /**
         * Counts the hits this cell has taken since resetDAC, compared against maxHits.
         */
        int numHits;
        
        public DACBox (int hitType, int maxHits) {
            
            this.hitType = hitType;
            this.maxHits = maxHits;
            numHits = 0;
            
        } // *** public DACBox (int, int)
        
        public void resetHits () {
            
            numHits = 0;
            
        } // *** public void resetHits ()
        
        /**
         * The checks run in order, so a refused hit type is rejected before its limit is looked
         * at.
         */
        public boolean canBeHit () {
            
            // check to see if the hit type can never be allocated on this ship
            if (DACAllocator.this.cancelledHits.contains (new Integer (hitType))) {
                
                return (false);
                
            } // *** if (DACAllocator.this.cancelledHits.contains (new Integer (hitType)))
            
            // unlimited number of boxes
            if (maxHits == -1) {
                
                // An unlimited cell only needs a matching box on some SSD; the
                // single-remaining-box rule below is skipped for it.
                return (boxAvailableOnSSD ());
                
            } // *** if (maxHits == -1)

            // maxed out
            if (numHits >= maxHits) {
                
                // A maxHits of 0 means the cell never takes a hit.
                return (false);
                
            } // *** if (numHits >= maxHits)
            
            // check to see if any boxes can be hit
            SSD.Box [] targets = DACAllocator.this.findBoxesToHit (hitType);
            if ((targets == null)
                || (targets.length == 0)) {
                    
                    return (false);
                    
            } // *** if ((targets == null) || (targets.length == 0))
            
            // a single remaining box can't take hit types 24, 3 or 4
            if (targets.length == 1
                    && (targets [0].getNumOfBoxes () == 1)) {

                return (hitType != 24 && hitType != 3 && hitType != 4);

            } // *** if (targets.length == 1 && targets [0].getNumOfBoxes () == 1)

            return (true);

        } // ** public boolean canBeHit ()

        protected boolean boxAvailableOnSSD () {
            
            // make sure a box is available
            SSD.Box [] targets = DACAllocator.this.findBoxesToHit (hitType);
            if ((targets == null)
                || (targets.length == 0)) {
                    
                    return (false);
                    
            } // *** if ((targets == null) || (targets.length == 0))

            return (true);
            
        } // *** public boolean boxAvailableOnSSD ()
        
        /**
         * dieRoll here is the row index from the outer allocateHit; it is only passed on to
         * fireDamageListeners.
         */
        public boolean allocateHit (int dieRoll) {

            if (!canBeHit ()) {
                
                return (false);
                
            } // ** if (!canBeHit ())
            
            // targets cannot be null or empty here, since canBeHit has just run the same lookup.
            SSD.Box [] targets = DACAllocator.this.findBoxesToHit (hitType);
            
            // see if it can be automatically assigned (only one available)
            if ((targets.length == 1) 
                    && (targets [0].getNumOfBoxes () == 1)) {
                
                // With one box left there is normally nothing to choose, but when isPhaser is true
                // and the hit type is not 23, the user is still asked and may answer None.
                SSD.BoxDefinition boxDef = SSD.getBoxDefinition (targets [0].getKind ());
                if ((boxDef != null)
                        && (boxDef.isPhaser () == true)
                        && (hitType != 23)) {

                    // ask the user to select the phaser to be hit
                    HitSelectDialog.HitResult hitResult = HitSelectDialog.showHitSelection (frame, targets, shipNames, hitType, numOfInternals + 1);
                    
                    // mark the hit as cancelled if "None" is used.
                    if (hitResult.isCancelled ()) {
                        
                        // The refusal is recorded once and false is returned, so the outer loop
                        // moves on to the next cell; numHits is not raised.
                        Integer hitTypeInteger = new Integer (hitType);
                        if (!DACAllocator.this.cancelledHits.contains (hitTypeInteger)) {
                            
                            DACAllocator.this.cancelledHits.addElement (hitTypeInteger);
                            
                        } // ** if (!DACAllocator.this.cancelledHits.contains (hitTypeInteger))
                        
                        return (false);
                        
                    } // ** if (hitResult.isCancelled ())
                    
                    // getHitBox indexes into targets, and getHitOffset picks the position inside
                    // that box.
                    fireDamageListeners (dieRoll, hitType, hitResult.getHitOffset (), targets [hitResult.getHitBox ()]);
                    targets [hitResult.getHitBox ()].markDestroyed (hitResult.getHitOffset ());
                    
                } else {
                    
                    // otherwise, just go ahead and designate the one choice
                    fireDamageListeners (dieRoll, hitType, -1, targets [0]);
                    // The listeners get -1 as the offset, and markDestroyed is called without a
                    // position.
                    targets [0].markDestroyed ();
                    if (SSD.isHeavyWeapon (targets [0].getKind ())) {
                        
                        Component parent = null;
                        // Uses the frame given to setFrame; the message is parented to the frame's
                        // first child when it has one.
                        if (DACAllocator.this.frame.getComponentCount () > 0) {
                            
                            parent = DACAllocator.this.frame.getComponent (0);
                            
                        } // *** if (DACAllocator.this.frame.getComponentCount () > 0)
                        
                        JOptionPane.showMessageDialog (parent, 
                                                       "Last " + SSD.getKindName (targets [0].getKind ()) + " has been hit!!",
                                                       "Last " + SSD.getHitTypeName (hitType) + " Hit", JOptionPane.INFORMATION_MESSAGE);
                        
                    } // *** if (SSD.isHeavyWeapon (targets [0].getKind ()))
                    
                } // ** else {} // ** if (boxDef.isPhaser ())
                
            } else {
                
                // A cancelled result here only means no automatic choice was made, not that the
                // user refused.
                HitSelectDialog.HitResult hitResult = autoSelectHit (targets);
                if (hitResult.isCancelled ()) {
                    
                    // see if any box differs from the original label; if so, the user chooses
                    boolean firstLabel = true;
                    String origLabel = null;
                    HitSelectDialog.HitResult selectedResult = null;
                    // i is declared outside the loop so that, afterwards, i reaching
                    // targets.length shows that no box differed in label and no dialog was shown.
                    int i = 0;
                    for (i = 0; i < targets.length; i++) {
                        
                    	for (int j = 0; j < targets [i].getMaxNumOfBoxes (); j++) {
                            
                    		// skip destroyed boxes
                    		if (targets [i].getState (j) == 2)
                    			continue;

                    		if (firstLabel) {
                            	
                                // The first undestroyed position sets the label that all the
                                // others are compared with.
                                origLabel = SSD.getLabel (targets [0].getKind (), targets [i].getDesignation (j), targets [i].getFiringArc ());
                                firstLabel = false;
                                
                            } // ** if (firstLabel)

                    		// check to see if it is different
                    		if (origLabel.equals (SSD.getLabel (targets [i].getKind (), 
                            		                            targets [i].getDesignation (j), 
                            		                            targets [i].getFiringArc ()))) {
                    			
                    			continue;
                    			
                    		} // ** if (origLabel.equals (...))
                    		
                    		// Shown at most once per hit; the break below and the selectedResult
                    		// check stop both loops.
                    		selectedResult = HitSelectDialog.showHitSelection (frame, targets, shipNames, hitType, numOfInternals + 1);
                    		
                    		// mark the hit as cancelled if "None" is used.
                    		if (selectedResult.isCancelled ()) {
                    			
                    			Integer hitTypeInteger = new Integer (hitType);
                    			if (!DACAllocator.this.cancelledHits.contains (hitTypeInteger)) {
                    				
                    				DACAllocator.this.cancelledHits.addElement (hitTypeInteger);
                    				
                    			} // ** if (!DACAllocator.this.cancelledHits.contains (hitTypeInteger))
                    			
                    			return (false);
                    			
                    		} // ** if (selectedResult.isCancelled ())
                    		
                    		fireDamageListeners (dieRoll, hitType, selectedResult.getHitOffset (), targets [selectedResult.getHitBox ()]);
                    		targets [selectedResult.getHitBox ()].markDestroyed (selectedResult.getHitOffset ());
                    		
                    		break;
                    		
                    	} // ** for (int j = 0; j < targets [i].getMaxNumOfBoxes (); j++)

                        // if hit selected, stop looking
                        if (selectedResult != null)
                            break;
                        
                    } // ** for (int i = 0; i < targets.length; i++)
                    
                    // Reached only when every undestroyed position shares one label, or none is
                    // left, so the first target box is hit without asking.
                    if (i >= targets.length) {
                    	
                    	// no boxes differed from the original label, simply clip the die roll.
                		fireDamageListeners (dieRoll, hitType, -1, targets [0]);
                		targets [0].markDestroyed ();
                		
                    } // ** if (i >= targets.length)
                    
                } else {
                    
                	// otherwise, send off the die to be allocated.
                	fireDamageListeners (dieRoll, hitType, hitResult.getHitOffset (), targets [hitResult.getHitBox ()]);
                	targets [hitResult.getHitBox ()].markDestroyed (hitResult.getHitOffset ());
                    
                } // ** else {} // ** if (hitResult.isCancelled ())

            } // ** if (targets.length == 1 && targets [0].getNumOfBoxes () == 1)

            // Raised on every path that did not return false, so maxHits limits accepted hits
            // only.
            numHits++;

            return (true);
            
        } // *** public boolean allocateHit (int)
        
        /**
         * Selects the box to hit without asking the user, when the choice is clear.
         *
         * @param targets The boxes that can take the hit.
         * @return The selected hit, or a cancelled result if no box could be selected.
         */
        protected HitSelectDialog.HitResult autoSelectHit (SSD.Box [] targets) {
            
            // Chooses by the first possible hit type of targets[0]. hitMatches collects the
            // candidates, and isFound records that a rule applied, even if that rule found
            // nothing.
            List hitMatches = new ArrayList ();
            boolean isFound = false;
            
            // ** not auto-assigned, see if it can be auto-selected
            if ((targets == null) 
                || (targets.length == 0)) {
                
                return (new HitSelectDialog.HitResult ());
                
            } // ** if (targets == null)
            
            // get a list of the possible hits for the
            // first item in the box list
            int [] possibleHits = targets [0].getPossibleHits ();
            if ((possibleHits == null)
                    || (possibleHits.length == 0)) {
                
                return (new HitSelectDialog.HitResult ());
                
            } // ** if (possibleHits == null)
            
            // For hit types 11 or 5, and only when SFBPlugin.isAutoHullSelection is on, targets of
            // kind 11 or 5 are kept as matches with offset -1.
            if ((possibleHits [0] == 11
                 || possibleHits [0] == 5)
                 && SFBPlugin.isAutoHullSelection ()) {
                
                for (int i = 0; i < targets.length; i++) {
                    
                    switch (targets [i].getKind ()) {
                    
                        case 11 :
                        case 5 :
                            
                            hitMatches.add (new DACHitMatch (targets [i]));

                    } // ** switch (targets [i].getKind ())
             
                } // ** for (int i = 0; i < targets.length; i++)
                
                // If no target has kind 11 or 5, isFound stays false and the same-designation rule
                // below is tried instead.
                if (hitMatches.size () > 0)
                    isFound = true;
                
            } else if (possibleHits [0] == 6
                    || possibleHits [0] == 17
                    || possibleHits [0] == 12) {
            	
            	// Hit types 6, 17 and 12 keep targets of kinds 189, 190 and 191 as matches with
            	// offset -1.
            	for (int i = 0; i < targets.length; i++) {

            		switch (targets [i].getKind ()) {

            			case 189 :
            			case 190 :
            			case 191 :

            				hitMatches.add (new DACHitMatch (targets [i]));

            		} // ** switch (targets [i].getKind ())

            	} // ** for (int i = 0; i < targets.length; i++)
            	
            	if (hitMatches.size () > 0)
            		isFound = true;
            	
            } else if (possibleHits [0] == 24
                    || possibleHits [0] == 3
                    || possibleHits [0] == 4) {
            	
            	// only boxes without a firing arc are auto-selected
            	if (targets [0].getFiringArc () != 0) {
            		
            		// A firing arc on the first target, or on any later undestroyed one, returns a
            		// cancelled result so that the user picks.
            		return (new HitSelectDialog.HitResult ());
            		
            	} // ** if (targets [0].getFiringArc () != 0)
            	
            	// keep the boxes with the highest designation number (lowest for hit type 3)
            	int lastDesignation = 0;
            	boolean firstMatch = true;
            	for (int i = 0; i < targets.length; i++) {
            		
            		for (int j = 0; j < targets [i].getMaxNumOfBoxes (); j++) {
            			
            			if (targets [i].getState (j) == 2)
            				continue;
            			
            			// A designation that is not a whole number counts as 0.
            			int designation = 0;
            			try {
            				designation = Integer.valueOf (targets [i].getDesignation (j).trim ()).intValue ();
            			} catch (Throwable t) {
            				// not a numbered designation
            			} // ** try catch
            			
            			if (targets [i].getFiringArc () != 0) {
            				
            				return (new HitSelectDialog.HitResult ());
            				
            			} // ** if (targets [i].getFiringArc () != 0)
            			
            			// Keeps the highest designation, or the lowest for hit type 3, and adds
            			// equal values to the list. Example: designations 1, 2, 2 keep both 2s for
            			// hit type 24, but only the 1 for hit type 3.
            			if (firstMatch) {
            				
            				hitMatches.add (new DACHitMatch (targets [i], j));
            				lastDesignation = designation;
            				firstMatch = false;
            				
            			} else if (designation == lastDesignation) {
            				
            				hitMatches.add (new DACHitMatch (targets [i], j));
            				
            			} else if (designation > lastDesignation) {
            				
            				if (possibleHits [0] != 3) {
            					
            					hitMatches = new ArrayList ();
            					lastDesignation = designation;
            					hitMatches.add (new DACHitMatch (targets [i], j));
            					
            				} // ** if (possibleHits [0] != 3)
            				
            			} else if (possibleHits [0] == 3) {
            				
            				hitMatches = new ArrayList ();
            				lastDesignation = designation;
            				hitMatches.add (new DACHitMatch (targets [i], j));
            				
            			} // ** if (firstMatch) else if ...
            			
            		} // ** for (int j = 0; j < targets [i].getMaxNumOfBoxes (); j++)
            		
            	} // ** for (int i = 0; i < targets.length; i++)
            	
            	// This is set even if every position was destroyed and hitMatches is empty, which
            	// skips the fallback and ends in a cancelled result.
            	isFound = true;
            	
            } // ** if () {} else if () {} else if ()
            
			// ** special selections?
			if (!isFound) {

				// Fallback: all targets must be of one kind, and every undestroyed position must
				// share one designation. If so, all of them become candidates; otherwise the user
				// chooses.
				int kind = targets [0].getKind ();
				String designation = null;
				boolean firstMatch = true;
				for (int i = 0; i < targets.length; i++) {

					if (kind != targets [i].getKind ()) {

						return (new HitSelectDialog.HitResult ()); // bail now

					} // ** if (kind != targets [i].getKind ())

					for (int j = 0; j < targets [i].getMaxNumOfBoxes (); j++) {

						if (targets [i].getState (j) == 2)
							continue;

						// see if it is part of the same designation
						if (firstMatch) {

							designation = targets [i].getDesignation (j);
							firstMatch = false;

						} else if (!designation.equals (targets [i].getDesignation (j))) {

							// bail
							return (new HitSelectDialog.HitResult ());

						} // ** if (firstMatch) else if
						// (!designation.equals (targets [i].getDesignation (j)))

						hitMatches.add (new DACHitMatch (targets [i], j));

					} // ** for (int j = 0; j < targets [i].getMaxNumOfBoxes(); j++

				} // ** for (int i = 0; i < targets.length; i++)

			} // ** if (!isFound)

            // now, find the boxes in the SSDs that would get hit first according 
            // to the fill-in rules (first ssd to last ssd)
            DACHitMatch firstLowestMatch = null;
            // Fill-in order: SSDs are taken in ssds order, and the first one with any candidate
            // decides. Within it, the lowest y wins, then the lowest x, then the lowest offset
            // within the same box. Example: candidates at (5,2), (3,2) and (9,1) end on (9,1).
            for (int i = 0; i < ssds.size (); i++) {
                
                SSD ssd = (SSD) ssds.elementAt (i);

                // iterate through the hit and get first match from this ssd
                for (int j = 0; j < hitMatches.size (); j++) {
                    
                    // if it isn't the correct SSD, forget it
                    if (((DACHitMatch) hitMatches.get (j)).getBox ().getSSD () != ssd) {
                        
                        continue;
                        
                    } // ** if (ssd != ((DACHitMatch) hitMatches.get (j)).getBox ().getSSD ())
                    
                    // if the an item hasn't yet been set, set it!
                    if (firstLowestMatch == null) {
                        
                        firstLowestMatch = (DACHitMatch) hitMatches.get (j);
                        
                    } // ** if (firstLowestMatch == null)
                    
                    // see if you're still filling in the current row
                    // or you've got a MUCH higher lowest match
                    if ((((DACHitMatch) hitMatches.get (j)).getX () == firstLowestMatch.getX ())
                            && (((DACHitMatch) hitMatches.get (j)).getY () == firstLowestMatch.getY ())
                            && (((DACHitMatch) hitMatches.get (j)).getOffset () < firstLowestMatch.getOffset ())) {
                        
                        firstLowestMatch = (DACHitMatch) hitMatches.get (j);
                        
                    } else if (((DACHitMatch) hitMatches.get (j)).getX () < firstLowestMatch.getX ()
                               && ((DACHitMatch) hitMatches.get (j)).getY () <= firstLowestMatch.getY ()
                               || ((DACHitMatch) hitMatches.get (j)).getY () < firstLowestMatch.getY ()) {
                        
                        firstLowestMatch = (DACHitMatch) hitMatches.get (j);
                        
                    } // ** if () {} else if (())
                    
                } // ** for (int j = 0; j < hitMatches.size (); j++)
                
                // Once one SSD has produced a candidate, later SSDs are never looked at.
                if (firstLowestMatch != null) {
                    
                    break;
                    
                } // ** if (firstLowestMatch != null)

            } // ** for (int i = 0; i < ssds.size (); i++)
            

            if (firstLowestMatch != null) {
                
                // find the designation box that matched the best
                for (int i = 0; i < targets.length; i++) {
                    
                   // Boxes are matched by identity to turn the chosen candidate back into an index
                   // into targets.
                   if (targets [i] == firstLowestMatch.getBox ()) {
                       
                       return (new HitSelectDialog.HitResult (i, firstLowestMatch.getOffset ()));
                       
                   } // ** if (targets [i] == firstLowestMatch.getBox ())
                    
                } // ** for (int i = 0; i < targets.length; i++)
                
            } // ** if (firstLowestMatch != null)
    
            // bail
            return (new HitSelectDialog.HitResult ());

        } // *** protected HitSelectDialog.HitResult autoSelectHit (SSD.Box [])
        
    }

    /**
     * Holds a candidate box and a position in it. The one-argument constructor sets the offset to
     * -1, meaning no position was picked. X and Y come from the box and set the fill-in order.
     */
    public static class DACHitMatch {

        private SSD.Box box;
        private int offset;
        
        public DACHitMatch (SSD.Box box) {
            
            this.box = box;
            offset = -1;
            
        } // *** public DACHitMatch (SSD.Box)
        
        public DACHitMatch (SSD.Box box, int offset) {
            
            this.box = box;
            this.offset = offset;
            
        } // *** public DACHitMatch (SSD.Box, int)

        /**
         * @return Returns the box.
         */
        public SSD.Box getBox () {
        
            return box;
            
        } // *** public SSD.Box getBox ()

        /**
         * @param box The box to set.
         */
        public void setBox (SSD.Box box) {
        
            this.box = box;
            
        } // *** public void setBox (SSD.Box)

        /**
         * @return Returns the offset.
         */
        public int getOffset () {
        
            return offset;
            
        } // *** public int getOffset ()

        /**
         * @param offset The offset to set.
         */
        public void setOffset (int offset) {
        
            this.offset = offset;
            
        } // *** public void setOffset (int)
        
        public String getDesignation () {
            
            return (getBox ().getDesignation (getOffset ()));
            
        } // *** public String getDesignation ()

        public int getX () {
            
            return (getBox ().getX ());
            
        } // *** public int getX ()

        public int getY () {
            
            return (getBox ().getY ());
            
        } // *** public int getY ()

    } // *** class DACHitMatch 

} // *** class DACAllocator
