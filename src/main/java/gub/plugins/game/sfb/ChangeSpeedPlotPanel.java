/*
 * Lets a player edit a speed plot while keeping a copy of the plot it started from, and reports
 * how many changes separate the two and what they cost. origSp is copied from the current plot
 * before the base panel's init runs. Each time the base panel recounts moves, updateNumOfMoves
 * compares origSp with the edited plot from the impulse after lockImpulse onward, shows the result
 * in a label and stores it in changeCost. The table renderer draws both plots, so the old and new
 * plots can be seen together.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.plugins.game.sfb.exceptions.InvalidSpeedChangeException;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

public class ChangeSpeedPlotPanel extends SpeedPlotPanel {

	final static String ACTION_SELECT_CELL = "SELECT_CELL";

    SpeedPlot origSp;
    
    JLabel costOfChange;

    private double changeCost;

    boolean initialUseImp;
    
    public ChangeSpeedPlotPanel (String plot, int lockImpulse, double mvtCost, boolean useImp) {

        super (plot, lockImpulse, mvtCost, useImp);
        initialUseImp = useImp;
        
        setMovementCost (mvtCost);

    } // ** ChangeSpeedPlotPanel (String, int, double, boolean)

    protected void init(boolean useImp) {
        
        // origSp has to be copied from sp before super.init runs, because updateNumOfMoves and
        // getTableCellRenderer both read origSp and must find it set if the base init reaches
        // them.
        origSp = new SpeedPlot (sp.toString ());
        super.init(useImp);
        
        // When the panel opens with impulse use on, the checkbox is locked so it can't be turned
        // off; when it opens with impulse use off, the user may still turn it on.
        this.useImpulse.setEnabled(!useImp);

        costOfChange = new JLabel ("Cost Of Change : 0");
        costOfChange.setToolTipText ("The Energu Code of the Speed Change");
        labelPanel.add (costOfChange, BorderLayout.EAST);
        
    } // ** protected void init ()

    public void setInitialUseImpulse (boolean useImp) {
        
        // Same lock rule as in init, applied when the starting choice is set again later.
        useImpulse.setSelected (useImp);
        useImpulse.setEnabled (!useImp);
        
    } // ** public void setInitialUseImpulse (boolean)

    public void setInitialSpeedPlot (String plot) {
        
        origSp.setSpeedPlot (plot);
        
    } // ** public void setInitialSpeedPlot (String)

    protected void updateNumOfMoves () {
        
        super.updateNumOfMoves ();

        try {
            
            // Only impulses after lockImpulse count; an InvalidSpeedChangeException from
            // costOfChanges jumps straight to the catch below.
            int numOfChangeCodes = origSp.costOfChanges (sp, lockImpulse + 1);
            
            // A movement cost of zero or less means the raw change count is both shown and stored
            // as the cost.
            if (getMovementCost () <= 0) {
                
                costOfChange.setText ("Cost Of Change : " + numOfChangeCodes);
                setChangeCost (numOfChangeCodes);
                
            } else {
                
                // Example: 3 changes at a movement cost of 0.5 give 1.5 energy, rounded to three
                // decimal places.
                double energyCost = Util.round (numOfChangeCodes * getMovementCost (), 3);
                
                costOfChange.setText ("Cost Of Change : " + numOfChangeCodes + " (Energy = " + energyCost + ")");
                setChangeCost (energyCost);
                
            } // ** else {} // ** if (getMovementCost () <= 0)
            
        } catch (InvalidSpeedChangeException isce) {
            
            // changeCost is not updated on an invalid plot, so getChangeCost keeps returning the
            // last valid figure.
            System.out.println ("Bad Plot :" + isce.getMessage ());
            costOfChange.setText ("Cost Of Change : Invalid");
            
        } // ** try catch
        costOfChange.repaint ();
        
    } // ** protected void updateNumOfMoves ()

    protected TableCellRenderer getTableCellRenderer () {
        
        MultiSpeedPlotCellRenderer.SpeedPlotColor[] speedPlotColors = new MultiSpeedPlotCellRenderer.SpeedPlotColor[2];
        // Index 0 is the edited plot, drawn in black and red; index 1 is the original, drawn in
        // gray and pink. Both are shown in the same table.
        speedPlotColors[0] = new MultiSpeedPlotCellRenderer.SpeedPlotColor (sp, Color.white, Color.black, Color.red);
        speedPlotColors[1] = new MultiSpeedPlotCellRenderer.SpeedPlotColor (origSp, Color.white, Color.gray, Color.pink);
        return new MultiSpeedPlotCellRenderer (speedPlotColors, Color.orange, lockImpulse);
        
    } // ** protected TableCellRenderer getTableCellRenderer ()
    
    public double getChangeCost () {
        
        return changeCost;
        
    } // ** public double getChangeCost ()

    public void setChangeCost (double changeCost) {
        
        this.changeCost = changeCost;
        
    } // ** public void setChangeCost (double)
    
} // ** public class ChangeSpeedPlotPanel extends SpeedPlotPanel
