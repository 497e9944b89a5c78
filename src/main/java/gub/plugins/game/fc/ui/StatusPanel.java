/*
 * Builds a ship's status display, with energy at the top, then batteries, then a row with marines
 * and probes. Underneath come whichever drone rack, plasma rack and ESG panels the ship has. Each
 * group's builder returns null when the ship has none of that kind, and init combines the non-null
 * ones.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class StatusPanel extends JPanel {
    FCShipGamePiece gp;
    
    public StatusPanel(FCShipGamePiece gp) {
	this.gp = gp;
	init(gp);
    }

    protected void init(FCShipGamePiece gp) {
        JPanel drones, plasmas, esgs;
	setLayout(new BorderLayout());
	
	add(new EnergyStatusPanel(gp),BorderLayout.NORTH);
        
        JPanel accum = new JPanel(new BorderLayout());
        accum.add(new BatteryStatusPanel(gp),BorderLayout.NORTH);
        accum.add(createMiscStatusPanels(gp),BorderLayout.CENTER);
        
        drones = processDrones(gp);
        plasmas = processPlasmaRacks(gp);
        esgs = processEsgs(gp);
        
        // A single group fills the south slot alone, while two or three are stacked in a nested
        // panel with drones above plasmas above ESGs. ESGs go above plasmas when there are no
        // drones, and with no groups the south slot stays empty.
        if (drones != null && plasmas == null && esgs == null) accum.add(drones,BorderLayout.SOUTH);
        else if (plasmas != null && drones == null && esgs == null) accum.add(plasmas,BorderLayout.SOUTH);
        else if (esgs != null && drones == null && plasmas == null) accum.add(esgs,BorderLayout.SOUTH);
        else if (plasmas != null && drones != null && esgs == null) {
            JPanel both = new JPanel(new BorderLayout());
            both.add(drones,BorderLayout.NORTH);
            both.add(plasmas,BorderLayout.SOUTH);
            accum.add(both,BorderLayout.SOUTH);
        } else if (plasmas != null && drones == null && esgs != null) {
            JPanel both = new JPanel(new BorderLayout());
            both.add(esgs,BorderLayout.NORTH);
            both.add(plasmas,BorderLayout.SOUTH);
            accum.add(both,BorderLayout.SOUTH);
        } else if (plasmas == null && drones != null && esgs != null) {
            JPanel both = new JPanel(new BorderLayout());
            both.add(drones,BorderLayout.NORTH);
            both.add(esgs,BorderLayout.SOUTH);
            accum.add(both,BorderLayout.SOUTH);
        } else if (plasmas != null && drones != null && esgs != null) {
            JPanel both = new JPanel(new BorderLayout());
            both.add(drones,BorderLayout.NORTH);
            both.add(plasmas,BorderLayout.CENTER);
            both.add(esgs,BorderLayout.SOUTH);
            accum.add(both,BorderLayout.SOUTH);
        }
        add(accum,BorderLayout.CENTER);
    }

    protected JPanel createMiscStatusPanels(FCShipGamePiece gp) {
        // Marines and probes sit side by side in two equal cells.
        JPanel newPanel = new JPanel(new GridLayout(1,2));
        
	newPanel.add(new MarinesStatusPanel(gp));
	newPanel.add(new ProbeStatusPanel(gp));
        
        return newPanel;
    }

    protected JPanel processDrones(FCShipGamePiece gp) {
	Vector v = gp.getDroneRacks();
        
        // A null or empty rack list yields no panel, so init leaves drones out.
        if ((v == null) || (v.size() == 0)) return null;
        
        // The grid has two columns with rows rounded up: 5 racks give 3 rows of 2, with the last
        // cell empty.
        JPanel newPanel = new JPanel(new GridLayout((v.size()+1)/2,2));
        
        for (int i = 0; i < v.size(); i++) {
            ExpendableBox eb = (ExpendableBox)v.get(i);
            
            newPanel.add(new DroneBoxStatusPanel(gp,eb.getDesignator()));
        }
        
        return newPanel;
    }

    protected JPanel processEsgs(FCShipGamePiece gp) {
	SSD ssd = gp.getSSD();
	
	// A ship without an SSD gets no ESG panel.
	if (ssd == null) return null;
        
	// ESG boxes
	SSD.Box[] boxes = ssd.findBoxByKind(43,false);
        
        if (boxes == null || boxes.length == 0) return null;
        
        JPanel newPanel = new JPanel(new GridLayout((boxes.length+1)/2,2));
        
	for (int i = 0; i < boxes.length; i++) {
	    newPanel.add(new EsgBoxStatusPanel(gp,boxes[i].getDesignation()));
	}
        
        return newPanel;
    }

    protected JPanel processPlasmaRacks(FCShipGamePiece gp) {
        Vector v = gp.getPlasmaRacks();

        if ((v == null) || (v.size() == 0)) return null;
        
        // This grid has one row per rack, and GridLayout derives the column count from the rows,
        // so 3 racks give 3 rows of 1 column.
        JPanel newPanel = new JPanel(new GridLayout(v.size(),2));
        
        for (int i = 0; i < v.size(); i++) {
            ExpendableBox eb = (ExpendableBox)v.get(i);
            
            newPanel.add(new PlasmaRackStatusPanel(gp,eb.getDesignator()));
        }
        
        return newPanel;
    }
}
