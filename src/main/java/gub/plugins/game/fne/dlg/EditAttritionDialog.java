/*
 * Modal dialog that shows a current value and a capacity and lets the user type a new total, which
 * starts out as the current value. The caller opens it and, once it closes, reads dialogOK() and,
 * if that is true, getNewFighters(). OK only closes the dialog when the text parses as a float.
 * Cancel, or closing the window, leaves dialogOK false.
 */
package gub.plugins.game.fne.dlg;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditAttritionDialog
    extends JDialog
    implements ActionListener
{
    /**
     * Action commands that actionPerformed compares against to tell the two buttons apart.
     */
    static final String OK_BUTTON = "OK_BUTTON";
    static final String CANCEL_BUTTON = "CANCEL_BUTTON";

    private JTextField tfTotal;
    private float current;
    private float capacity;
    /**
     * Stays false unless OK closed the dialog with text that parses, so closing the window counts
     * as a cancel.
     */
    private boolean dialogOK = false;
    
    public EditAttritionDialog(Frame parent,String title,float current, float capacity)
    {
        // The dialog is modal, so setVisible(true) blocks the caller until dispose() runs in
        // actionPerformed.
        super(parent, title, true);
        this.current = current;
        this.capacity = capacity;
        init();
    }

    private void init()
    {
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();

        // Three label/value rows in a two-column grid. One constraints object is reused because
        // GridBagLayout copies the constraints on each add.
        JPanel p11 = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();

        JLabel label = new JLabel("Current:");
        c2.fill = c2.HORIZONTAL;
        c2.gridx = 0;
        c2.gridy = 0;
        c2.anchor = c2.EAST;
        p11.add(label, c2);

        label = new JLabel(""+current);
        c2.fill = c2.HORIZONTAL;
        c2.gridx = 1;
        c2.gridy = 0;
        c2.anchor = c2.CENTER;
        p11.add(label, c2);

        label = new JLabel("Capacity:");
        c2.fill = c2.HORIZONTAL;
        c2.gridx = 0;
        c2.gridy = 1;
        c2.anchor = c2.EAST;
        p11.add(label, c2);

        label = new JLabel(""+capacity);
        c2.fill = c2.HORIZONTAL;
        c2.gridx = 1;
        c2.gridy = 1;
        c2.anchor = c2.CENTER;
        p11.add(label, c2);

        label = new JLabel("New Total:");
        c2.fill = c2.HORIZONTAL;
        c2.gridx = 0;
        c2.gridy = 2;
        c2.anchor = c2.EAST;
        p11.add(label, c2);
        // Filled with the current value, so pressing OK without an edit returns it: 12.0 stays
        // 12.0. Capacity is only displayed and is never checked against the entry.
        tfTotal = new JTextField(10);
        tfTotal.setText(""+current);
        c2.fill = c2.HORIZONTAL;
        c2.gridx = 1;
        c2.gridy = 2;
        c2.anchor = c2.CENTER;
        p11.add(tfTotal, c2);


        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(p11, constraints);

        JPanel panel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.setActionCommand(OK_BUTTON);
        okButton.addActionListener(this);
        panel.add(okButton);
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand(CANCEL_BUTTON);
        cancelButton.addActionListener(this);
        panel.add(cancelButton);
    
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 0;
        constraints.gridy = 1;
        this.add(panel, constraints);
    }

    public boolean dialogOK()
    {
        return dialogOK;
    }

    /**
     * Parses the field again on each call, so it throws NumberFormatException after a Cancel with
     * text that does not parse. Call it only when dialogOK() is true.
     */
    public float getNewFighters()
    {
        return Float.parseFloat(tfTotal.getText());
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals(OK_BUTTON))
        {
            try
            {
                // only validates the entered value
                Float.parseFloat(tfTotal.getText());
            }
            catch (NumberFormatException nfe)
            {
                // On bad input the dialog stays open with dialogOK unchanged, so the user can
                // correct the entry.
                JOptionPane.showMessageDialog(this, "Fighters must be a valid number.");
                return;
            }
            dialogOK = true;
            dispose();
            return;
        }
        else if (event.getActionCommand().equals(CANCEL_BUTTON))
        {
            dialogOK = false;
            dispose();
            return;
        }        
    }
}
