/*
 * Shows generated and battery energy as two labelled, editable text fields in a two-by-two grid,
 * filled in from the constructor's values. The getters trim and parse whatever text is in the
 * fields at the time they are called.
 */
package gub.plugins.game.fc.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EnergyPanel extends JPanel {
    JTextField energy = new JTextField();
    JTextField bttyEnergy;

    public EnergyPanel( double e, double be ) {
        energy.setText("" + e);
        bttyEnergy = new JTextField();
        bttyEnergy.setText("" + be);
        this.setLayout(new GridLayout(2, 2));
        this.add(new JLabel("Generated:"));
        this.add(energy);
        this.add(new JLabel("Btty:"));
        this.add(bttyEnergy);
    }
    
    public double getEnergy() {
        return Double.valueOf(energy.getText().trim()).doubleValue();
    }
    
    public double getBttyEnergy() {
        return Double.valueOf(bttyEnergy.getText().trim()).doubleValue();
    }
}
