/*
 * Builds the ship-card block for one weapon battery as a vertical stack of rows. The rows are a
 * header with the battery name and stat titles, one row per firing mode, a row listing every
 * mode's traits, and a row of arc labels. Modes are tied to their traits by asterisk count, so the
 * mode at index n and its traits both carry n asterisks. The constructor builds all rows once from
 * a BatteryWeaponTracking. After that, setBattery only recolours the arc labels from a fresh
 * weapon status array, so the set of arcs shown never changes.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BatteryPanel extends JPanel {
    BatteryWeaponTracking btty;
    /**
     * Holds the arc labels in arc order, so setBattery can match child i to weapon status entry i.
     */
    JPanel arcPanel;
    
    public BatteryPanel(BatteryWeaponTracking btty) {
        this.btty = btty;
        init();
    }
    
    protected void init() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new ModeTitlePanel(btty.getBattery()));
        ShipCardDefinition.BatteryWeaponMode[] modes = btty.getModes();
        // Ends up as the maximum size of the last mode row, which has unbounded width and the
        // height of one text line; the trait and arc rows reuse it so every row shares that
        // height. When modes is null it stays null, and passing null to setMaximumSize and
        // setPreferredSize leaves those rows at their computed sizes.
        Dimension modeMaxSize = null;
        if (modes != null) {
            // each further mode is marked with one more asterisk
            StringBuilder trait = new StringBuilder();
            for (ShipCardDefinition.BatteryWeaponMode mode : modes) {
                JComponent modePanel = new ModePanel(mode, trait.toString());
                add(modePanel);
                modeMaxSize = modePanel.getMaximumSize();
                trait.append("*");
            }
            JPanel traitOuterPanel = new JPanel();
            JPanel traitPanel = new JPanel();
            traitOuterPanel.setBorder(LineBorder.createBlackLineBorder());
            // Restarts the asterisk prefix so the trait labels count up in step with the mode rows
            // above.
            trait = new StringBuilder();
            traitPanel.setLayout(new BoxLayout(traitPanel, BoxLayout.LINE_AXIS));
            for (ShipCardDefinition.BatteryWeaponMode mode : modes) {
                String[] traits = mode.getWeaponTraits();
                for(int i = 0; i < traits.length; i++) {
                    // Traits within one mode are separated by semicolons, with none after the
                    // last; for modes with traits {A, B} and {C} the labels read "A;", "B" and
                    // "*C".
                    String separator = ""; 
                    if(i+1 < traits.length) {
                        separator = ";";
                    }
                    traitPanel.add(new JLabel(trait.toString () + traits[i] + separator));
                }
                trait.append("*");
            }
            traitOuterPanel.setLayout(new BoxLayout(traitOuterPanel, BoxLayout.LINE_AXIS));
            traitOuterPanel.add(traitPanel);            
            traitOuterPanel.setMaximumSize(modeMaxSize);
            traitOuterPanel.setPreferredSize(modeMaxSize);

            add(traitOuterPanel);
        }
        ShipCardDefinition.ArcModifier[] arcs = btty.getArcsOfWeapon();
        JPanel arcOuterPanel = new JPanel();
        
        arcPanel = new JPanel();
        arcOuterPanel.setBorder(LineBorder.createBlackLineBorder());
        arcPanel.setLayout(new BoxLayout(arcPanel, BoxLayout.LINE_AXIS));
        int[] status = btty.getWeaponStatus();
        // Each arc is looked up at the same index in the status array, so that array must be at
        // least as long as the arcs array.
        for(int i = 0; i < arcs.length; i++) {
            JLabel arcLabel = new JLabel("[" + arcs[i] + "]");
            if(status[i] == BatteryWeaponTracking.DESTROYED) {
                arcLabel.setBackground(Color.red);
                arcLabel.setOpaque(true);
            }
            arcPanel.add(arcLabel);
        }
        arcOuterPanel.setLayout(new BoxLayout(arcOuterPanel, BoxLayout.LINE_AXIS));
        arcOuterPanel.add(arcPanel);            
        arcOuterPanel.setMaximumSize(modeMaxSize);
        arcOuterPanel.setPreferredSize(modeMaxSize);

        add(arcOuterPanel);
        setBorder(new EmptyBorder(10,10,10,10));
        
    }
    
    /**
     * Applies the argument's weapon status to the arc labels by position; it does not replace the
     * stored btty and does not add or remove labels. Labels past the end of the status array are
     * set to black, and so are any not marked DESTROYED, so an arc shown as destroyed is cleared
     * once its status changes.
     */
    public void setBattery(BatteryWeaponTracking btty) {
        int[] status = btty.getWeaponStatus();
        int i = 0;
        int cnt = arcPanel.getComponentCount();
        for(i = 0; i < cnt; i++) {
            Component ch = arcPanel.getComponent(i);
            ((JComponent) ch).setOpaque(i < status.length && status[i] == BatteryWeaponTracking.DESTROYED);
            if(i >= status.length) {
                ch.setBackground(Color.black);
            }
            else {
                if(status[i] == BatteryWeaponTracking.DESTROYED) {
                    ch.setBackground(Color.red);
                }
                else {
                    ch.setBackground(Color.black);
                }
            }
        }
    }
    
    /**
     * One mode row: the weapon type with its asterisk suffix on the left, pushed apart by glue
     * from a fixed-width stats block on the right.
     */
    public static class ModePanel extends JPanel {
        ShipCardDefinition.BatteryWeaponMode mode;
        
        public ModePanel(ShipCardDefinition.BatteryWeaponMode m, String trait) {
            mode = m;
            init(trait);
        }
        
        protected void init(String trait) {
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            JPanel modeStats = new JPanel();
            modeStats.setLayout(new BoxLayout(modeStats, BoxLayout.X_AXIS));
            
            int[] ranges = mode.getRange();
            // Only the last entry of the range array is shown, as a bordered cell; for ranges {6,
            // 12, 18} the cell reads "18". A null range gives an empty borderless cell so the
            // block keeps its place.
            if(ranges != null) {
                modeStats.add(createSizedLabel(ranges[ranges.length-1] + "", true));
            }
            else {
                modeStats.add(createSizedLabel("", false));
            }
            JLabel label = new JLabel(mode.getWeaponType() + trait);
            // Row height follows the label font, so a 12-point font gives 17 pixels;
            // ModeTitlePanel uses the same formula, which keeps header and mode rows the same
            // height.
            int height = label.getFont().getSize() + 5;
            // The 250-pixel stats width matches ModeTitlePanel's, so the cells line up under their
            // titles.
            modeStats.setMaximumSize(new Dimension(250, height));
            modeStats.setPreferredSize(new Dimension(250, height));

            add(label);
            add(Box.createHorizontalGlue());
            add(modeStats);
            setBorder(LineBorder.createBlackLineBorder());
            setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
            setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
        }
    }
    
    /**
     * Header row: "BATTERY " plus the battery name, with five titled stat cells laid out like a
     * ModePanel's stats block.
     */
    public static class ModeTitlePanel extends JPanel {
        String batteryLabel;
        
        public ModeTitlePanel(String s) {
            batteryLabel = s;
            init();
        }
        
        protected void init() {
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            JPanel modeStats = new JPanel();
            modeStats.setLayout(new BoxLayout(modeStats, BoxLayout.X_AXIS));
            JLabel label = new JLabel("BATTERY " + batteryLabel);
            
            modeStats.add(createSizedLabel("RNG", false));
            modeStats.add(createSizedLabel("ROF", false));
            modeStats.add(createSizedLabel("ACC", false));
            modeStats.add(createSizedLabel("IMP", false));
            modeStats.add(createSizedLabel("DMG", false));
            int height = label.getFont().getSize() + 5;
            modeStats.setMaximumSize(new Dimension(250, height));
            modeStats.setPreferredSize(new Dimension(250, height));

            add(label);
            add(Box.createHorizontalGlue());
            add(modeStats);
            setBorder(LineBorder.createBlackLineBorder());
            setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
            setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
        }
    }
    
    /**
     * Wraps the text in a 50 by 30 panel whose GridBagLayout centres the label, giving equal-sized
     * cells; border adds a black line around the cell.
     */
    static JComponent createSizedLabel(String s, boolean border) {
        JLabel label = new JLabel(s);
        JPanel panel = new JPanel();
        panel.setMinimumSize(new Dimension(50, 30));
        panel.setPreferredSize(new Dimension(50, 30));
        if(border) {
            panel.setBorder(LineBorder.createBlackLineBorder());
        }
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        panel.add(label, gbc);
        return panel;
    }
    
}
