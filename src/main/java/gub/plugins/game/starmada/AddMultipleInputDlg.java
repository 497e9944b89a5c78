/*
 * Modal dialog that asks for a name prefix, a starting number and a number of pieces. The
 * constructor builds the form and then blocks in show() until an OK or Cancel action disposes the
 * dialog; after that the caller reads the entries through the accessors. The cancelled flag starts
 * true and only an "OK" action clears it, so closing the window any other way reads as a cancel.
 * Both numeric accessors return 0 for blank or non-numeric text, so a caller cannot tell an
 * entered 0 from a bad entry.
 */
package gub.plugins.game.starmada;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddMultipleInputDlg extends JDialog implements ActionListener {
    JTextField prefixField;
    JTextField startingField;
    JTextField numOfUnitsField;

    /**
     * Starts true so that every way of closing the dialog except the OK button counts as
     * cancelled.
     */
    boolean cancelled = true;
    public AddMultipleInputDlg(Frame f, String title) {
        // Passing true makes the dialog modal, which is why the show() call at the end of init
        // does not return until the dialog is disposed.
        super(f, title, true);
        init();
    }
    protected void init() {
        JPanel prefixPanel = new JPanel();
        JPanel mainPanel = new JPanel();

        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.NORTH);
        // The button row sits at the bottom of the dialog; actionPerformed below tells the two
        // buttons apart by the action command "OK".
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
        
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        prefixPanel.setLayout(new BoxLayout(prefixPanel, BoxLayout.X_AXIS));
        
        JLabel prefixLabel = new JLabel("Enter Prefix:");
        prefixField = new JTextField(10);
        prefixPanel.add(prefixLabel);
        prefixPanel.add(prefixField);
        mainPanel.add(prefixPanel);
        mainPanel.add(Box.createVerticalGlue());
        
        JPanel startingPanel = new JPanel();
        startingPanel.setLayout(new BoxLayout(startingPanel, BoxLayout.X_AXIS));
        JLabel startingLabel = new JLabel("Enter Starting Number :");
        startingField = new JTextField(3);
        startingPanel.add(startingLabel);
        startingPanel.add(startingField);
        mainPanel.add(startingPanel);
        mainPanel.add(Box.createVerticalGlue());

        JPanel unitsPanel = new JPanel();
        unitsPanel.setLayout(new BoxLayout(unitsPanel, BoxLayout.X_AXIS));
        JLabel unitsLabel = new JLabel("Enter Number of Pieces:");
        numOfUnitsField = new JTextField(3);
        unitsPanel.add(unitsLabel);
        unitsPanel.add(numOfUnitsField);
        mainPanel.add(unitsPanel);

        
        // pack sizes the dialog to the three rows before it is centred, so centring uses the final
        // size.
        pack();
        UIUtils.centerDialog(this);
        // The fields must all exist before this call, because the modal dialog blocks here and the
        // constructor returns only after the user closes it.
        show();
        
    }
    
    
    //
    // ActionListener methods
    //

    public void actionPerformed(ActionEvent e) {
        // Any other command, such as the cancel button's, skips this branch and leaves cancelled
        // true before the dispose below.
        if (e.getActionCommand().equals("OK")) {
          cancelled = false;
          dispose();
        }
        dispose();
    }
    //
    // Accessor Methods
    //
    public String getPrefix() 
    {
        return prefixField.getText();
    }
    public int numOfUnits()
    {
        try
        {
            // The text is not trimmed: "12" gives 12, but " 12", "" or "x" throw
            // NumberFormatException, which is caught below and turned into 0.
            return Integer.valueOf(numOfUnitsField.getText());
        }
        catch (Throwable e)
        {
            return 0;
        }
    }

    public int startingNumber()
    {
        try
        {
            // Same parsing rule as numOfUnits: untrimmed text, with 0 for anything Integer.valueOf
            // rejects.
            return Integer.valueOf(startingField.getText());
        }
        catch (Throwable e)
        {
            return 0;
        }
    }
    public boolean wasCanceled() {
        return cancelled;
    }

    

}
