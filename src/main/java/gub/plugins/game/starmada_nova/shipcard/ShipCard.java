/*
 * Lays out the full card for one ship. Across the top are hull and engine track tables side by
 * side, the special traits text below them, and the shield track table to the east; underneath,
 * one BatteryPanel per weapon battery is stacked vertically. init builds every component and then
 * calls setAttrs. setAttrs pushes the hull, engine and shield tracks into the table models and
 * each battery's weapon status into its BatteryPanel. setAttrs can be called again later to
 * refresh the same card, but the number of battery panels is fixed when the card is built.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ShipCard extends JPanel {
    /**
     * Row and column bounds handed to every TrackTableModel on the card.
     */
    static final int GRID_MAXROW = 3;
    static final int GRID_MAXCOL = 6;
    
    /**
     * The attributes last applied by setAttrs; it is first set when init makes that call.
     */
    private StarmadaShipGamePieceAttributes attrs;
    
    JTable shieldFacetTable;
    JTable shieldTable;
    JTable engineTable;
    JTable hullTable;
    JTextArea specialArea;
    
    JPanel batteryPanel;
    
    public ShipCard(StarmadaShipGamePieceAttributes attributes) {
        init(attributes);
    }
    
    protected void init(StarmadaShipGamePieceAttributes attributes) {
        JPanel shipPanel = new JPanel();
        JPanel shipPanelRow1 = new JPanel();
        JPanel shipPanelRow3 = new JPanel();
        
        shipPanel.setLayout(new BorderLayout());
        shipPanelRow1.setLayout(new BoxLayout(shipPanelRow1, BoxLayout.X_AXIS));
        shipPanelRow3.setLayout(new BoxLayout(shipPanelRow3, BoxLayout.Y_AXIS));
        
        {
            JPanel thisPanel = new JPanel();
            thisPanel.setBorder(createSpacerBorder());

            hullTable = new JTable(new TrackTableModel(attributes.getHullTrack(), GRID_MAXROW, GRID_MAXCOL));
            hullTable.setBorder(createWrappedBorder());
            hullTable.setShowGrid(true);
            thisPanel.setLayout(new BorderLayout());
            thisPanel.add(new JLabel("HULL"), BorderLayout.NORTH);
            thisPanel.add(hullTable, BorderLayout.CENTER);
            shipPanelRow1.add(thisPanel);
        }
        {
            JPanel thisPanel = new JPanel();
            thisPanel.setBorder(createSpacerBorder());

            engineTable = new JTable(new TrackTableModel(attributes.getEngineTrack(), GRID_MAXROW, GRID_MAXCOL));
            engineTable.setShowGrid(true);
            engineTable.setBorder(createWrappedBorder());
            thisPanel.setLayout(new BorderLayout());
            thisPanel.add(new JLabel("ENGINE"), BorderLayout.NORTH);
            thisPanel.add(engineTable, BorderLayout.CENTER);
            shipPanelRow1.add(thisPanel);
        }
        // The hull and engine row sits at the top of this column, which later also takes the
        // special traits area and fills the centre of shipPanel while the shield column takes the
        // east side.
        shipPanelRow3.add(shipPanelRow1);
        shipPanel.add(shipPanelRow3, BorderLayout.CENTER);

        {
            JPanel thisPanel = new JPanel();
            thisPanel.setBorder(createSpacerBorder());
            
            thisPanel.setLayout(new BorderLayout());
            thisPanel.add(new JLabel("SPECIAL"), BorderLayout.NORTH);
            // Line and word wrapping keep long trait text inside the card width instead of
            // widening the card.
            specialArea = new JTextArea(attributes.getSpecialTraits());
            specialArea.setLineWrap(true);
            specialArea.setWrapStyleWord(true);
            specialArea.setBorder(createWrappedBorder());
            thisPanel.add(specialArea, BorderLayout.CENTER);
            shipPanelRow3.add(thisPanel);
        }

        JPanel shipPanelEast = new JPanel();
        shipPanelEast.setLayout(new BoxLayout(shipPanelEast, BoxLayout.Y_AXIS));
        {
            JPanel thisPanel = new JPanel();
            thisPanel.setBorder(createSpacerBorder());
            thisPanel.setLayout(new BorderLayout());
            shieldTable = new JTable(new TrackTableModel(attributes.getShieldTrack(), GRID_MAXROW, GRID_MAXCOL));
            shieldTable.setBorder(createWrappedBorder());
            thisPanel.add(new JLabel("SHIELDS"), BorderLayout.NORTH);
            thisPanel.add(shieldTable, BorderLayout.CENTER);
            shipPanelEast.add(thisPanel);
        }
        {
            JPanel thisPanel = new JPanel();
            thisPanel.setBorder(createSpacerBorder());
        }

        shipPanel.add(shipPanelEast, BorderLayout.EAST);
        setLayout(new BorderLayout());

        add(shipPanel, BorderLayout.NORTH);

        batteryPanel = new JPanel();
        batteryPanel.setLayout(new BoxLayout(batteryPanel, BoxLayout.Y_AXIS));
        BatteryWeaponTracking[] bty = attributes.getWeaponBatteries();
        // Panels are added in the order returned by getWeaponBatteries, which setAttrs relies on
        // when it matches panel i to battery i.
        for(BatteryWeaponTracking b : bty) {
            batteryPanel.add(new BatteryPanel(b));
        }
        add(batteryPanel, BorderLayout.CENTER);
        // Width is capped at 600 pixels while height may grow with the number of batteries.
        setMaximumSize(new Dimension(600, Integer.MAX_VALUE));
        setPreferredSize(new Dimension(600, Math.max(600, getLayout().preferredLayoutSize(this).height)));
        
        // the tables and battery panels must exist before the attributes are applied
        setAttrs(attributes);
    }
    
    public StarmadaShipGamePieceAttributes getAttrs() {
        return attrs;
    }
    
    /**
     * Replaces the stored attributes and refreshes the existing components in place, without
     * adding or removing any. Batteries beyond the number of panels are ignored, and panels beyond
     * the number of batteries keep their earlier colouring.
     */
    public void setAttrs(StarmadaShipGamePieceAttributes attrs) {
        this.attrs = attrs;
        getHullTableModel().setTrack(this.attrs.getHullTrack());
        getEngineTableModel().setTrack(this.attrs.getEngineTrack());
        getShieldTableModel().setTrack(this.attrs.getShieldTrack());
        specialArea.setText(this.attrs.getSpecialTraits());
        
        BatteryWeaponTracking[] bty = this.attrs.getWeaponBatteries();
        int bnum = batteryPanel.getComponentCount();
        for(int i = 0; i < bnum; i++) {
            if(i < bty.length) {
                // The cast holds because init adds only BatteryPanel instances to batteryPanel.
                BatteryPanel bp = (BatteryPanel) batteryPanel.getComponent(i);
                bp.setBattery(bty[i]);
            }
        }
    }
    
    /**
     * The casts in these getters hold because init always creates the tables over a
     * TrackTableModel.
     */
    protected TrackTableModel getHullTableModel() {
        return (TrackTableModel) hullTable.getModel();
    }
    
    protected TrackTableModel getEngineTableModel() {
        return (TrackTableModel) engineTable.getModel();
    }
    
    protected TrackTableModel getShieldTableModel() {
        return (TrackTableModel) shieldTable.getModel();
    }
    
    protected final Border createWrappedBorder() {
        return LineBorder.createBlackLineBorder();
    }
    
    /**
     * Gives each section a 10-pixel margin on every side.
     */
    protected final Border createSpacerBorder() {
        return new EmptyBorder(10,10,10,10);
    }


}
