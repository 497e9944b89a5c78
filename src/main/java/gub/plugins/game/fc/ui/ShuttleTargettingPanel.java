/*
 * Turns the inherited targeting panel into a shuttle launcher with a three-column target table, a
 * launch label and only boxes of kind 9 as valid choices. All selections pass an energy check
 * before anything launches, and energy is spent only after the inherited action returns.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class ShuttleTargettingPanel extends TargettingPanel {
    
    public ShuttleTargettingPanel(GameController gc) {
        super(gc);
    }
    
    protected MultiTargetTable createTable() {
        return new MultiTargetTable(MultiTargetTableModel.SIZE_LAUNCH_MODE);
    }
    
    protected String getButtonMessage() {
        return "Launch !!";
    }
    
    protected boolean validBox(GamePiece gp, SSD.Box box) {
        if (!super.validBox(gp,box)) return false;
        
        // only shuttle boxes
        return (box.getKind() == 9);
    }

    protected void executeAction() {
	List tselections = targetTable.getTargetSelection();
	StringBuffer selection = new StringBuffer();
	Iterator ti = tselections.iterator();

        HashMap sizes = new HashMap();
        
	// The first pass sums, per ship ID, a third of each selection's size: selections of size 6 and
	// then 3 from one ship give running totals of 2 and then 3.
	while (ti.hasNext()) {
	    MultiTargetSelection ms = (MultiTargetSelection)ti.next();
	    FCShipGamePiece gp = (FCShipGamePiece)ms.getGamePiece();

            Double totalEnergy = (Double)sizes.get(gp.getID());
            
            if (totalEnergy == null) totalEnergy = Double.valueOf(0);
            
	    totalEnergy = totalEnergy.doubleValue()+ms.getSize()/3;
            
            // The check uses the running total, so several launches from one ship must together
            // fit its remaining energy. A shortfall shows a dialog and throws before
            // super.executeAction runs.
            if (totalEnergy.doubleValue() > gp.getTotalEnergyLeft()) {
                JOptionPane.showMessageDialog(this,gp.getLabel()+" does not have energy to launch the Suicide Shuttle(s).");
                throw new IllegalStateException(gp.getLabel()+" not enough energy");
            }
            sizes.put(gp.getID(),totalEnergy); 
        }
        super.executeAction();
        
	// Reached only when the inherited action returned normally; each ship spends the total
	// recorded for its ID once, and every selection launches.
	ti = tselections.iterator();
        
	while (ti.hasNext()) {
	    MultiTargetSelection ms = (MultiTargetSelection)ti.next();
	    FCShipGamePiece gp = (FCShipGamePiece)ms.getGamePiece();
            Double size = (Double)sizes.remove(gp.getID());
            
	    if (size != null) gp.useEnergy(size.doubleValue());
            gp.launchShuttle(ms);
        }
    }
}
