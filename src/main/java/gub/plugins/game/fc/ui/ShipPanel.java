/*
 * Shows one ship as a status panel above its SSD panel, and refreshes the SSD view when the ship's
 * attributes change.
 */
package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SSDModify;
import gub.plugins.game.fc.SSDPanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ShipPanel extends JPanel {
    SSDPanel panel;
    
    public ShipPanel(FCShipGamePiece ship) {
        init(ship);
    }
    
    protected void init(FCShipGamePiece ship) {
        panel = new SSDPanel(ship);
        
        setLayout(new BorderLayout());
        add(new StatusPanel(ship), BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Sets the new attributes' SSD on the displayed component and then updates it; this needs init
     * to have created panel and needs its component to implement SSDModify.
     */
    public void updatePiece(FCShipGamePieceAttributes attr) {
        SSDModify modify = (SSDModify)panel.getSSDComponent();
        modify.setSSD(attr.getSSD());
        modify.update();
    }
    
    public SSDPanel getSSDPanel() {
        return panel;
    }
}
