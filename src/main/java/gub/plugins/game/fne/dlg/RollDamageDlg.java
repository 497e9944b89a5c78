/*
 * Shows a modal dialog of the values that feed a damage roll and lets the user edit the
 * adjustments, then reports which button closed it. The constructor stores the incoming values and
 * builds the form, seeding the two derived totals. Each editable number field has an InputVerifier
 * that parses its text into a field and recomputes Effective BIR or Total Compot. The buttons set
 * the dialogOK and rollRequested flags and dispose the dialog. The caller then reads the results
 * through the getters.
 */
package gub.plugins.game.fne.dlg;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RollDamageDlg
    extends JDialog
    implements ActionListener
{
    /**
     * Action commands attached to the three buttons; actionPerformed compares against these
     * strings to tell the buttons apart.
     */
    static final String ROLL_BUTTON = "ROLL_BUTTON";
    static final String CANCEL_BUTTON = "CANCEL_BUTTON";
    static final String OK_BUTTON = "OK_BUTTON";

    /**
     * Read-only inputs shown in non-editable fields; nothing in the dialog changes them after
     * construction.
     */
    private int bir;
    private int oppBir;
    private int vbir;
    private int ewShift;
    private String ewDetails;

    /**
     * Editable by the user; effectiveBIR is always derived from it plus the four read-only BIR
     * inputs, never typed directly.
     */
    private int birAdjustment = 0;
    private int effectiveBIR;

    private int compot;
    private int compotAdjustment = 0;

    /**
     * groundedFighters is subtracted and compotAdjustment is added when totalCompot is derived.
     */
    private int groundedFighters = 0;
    private int totalCompot;

    private String comments = "";

    private int damagePlusMinus = 0;

    /**
     * Result flags set only by actionPerformed; both stay false if the dialog is closed without a
     * button.
     */
    private boolean dialogOK = false;
    private boolean rollRequested = false;

    private JTextField tfBIRAdjustment;
    private JTextField tfEffectiveBIR;
    private JTextField tfCompotAdjustment;
    private JTextField tfGroundedFighters;
    private JTextField tfTotalCompot;
    private JTextField tfComments;
    private JTextField tfPlusMinus;





    /**
     * Passes true for modality, so a caller that shows this dialog waits until a button disposes
     * it and can then read the getters.
     */
    public RollDamageDlg( Frame f,
                          int bir,
                          int oppBir,
                          int vbir,
                          int ewShift,
                          String ewDetails,
                          int compot,
                          int birAdjustment,
                          int compotAdjustment,
                          int damagePlusMinus,
                          String comments,
                          int groundedFighters ) {
        super( f, "Roll For Damage", true );
        this.bir = bir;
        this.oppBir = oppBir;
        this.vbir = vbir;
        this.ewShift = ewShift;
        this.ewDetails = ewDetails;
        this.compot = compot;
        this.birAdjustment = birAdjustment;
        this.compotAdjustment = compotAdjustment;
        this.damagePlusMinus = damagePlusMinus;
        this.comments = comments;
        this.groundedFighters = groundedFighters;
        init();
    }





    /**
     * Three rows on the dialog's own grid: the value panel at row 0, the comments field at row 1
     * and the buttons at row 2.
     */
    private void init() {
        setLayout(new GridBagLayout());
        GridBagConstraints con = new GridBagConstraints();

        {
            // One constraints object is reused for every row: each block resets gridx to 0 for the
            // label and 1 for the value, and gridy++ moves to the next row.
            JPanel p = new JPanel( new GridBagLayout() );
            GridBagConstraints c = new GridBagConstraints();
            
            {
                JLabel bl = new JLabel( "BIR" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy = 0;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                JTextField tf = new JTextField( 10 );
                tf.setText( ""+ bir );
                tf.setEditable( false );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tf, c );
            }

            {
                JLabel bl = new JLabel( "Opp BIR" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                JTextField tf = new JTextField( 10 );
                tf.setText( ""+ oppBir );
                tf.setEditable( false );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tf, c );
            }

            {
                JLabel bl = new JLabel( "VBIR" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                JTextField tf = new JTextField( 10 );
                tf.setText( ""+ vbir );
                tf.setEditable( false );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tf, c );
            }

            {
                JLabel bl = new JLabel( "EW Shift" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                JTextField tf1 = new JTextField( 10 );
                tf1.setText( ""+ ewShift );
                tf1.setEditable( false );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tf1, c );
                
                // EW Shift is the only row with a third column, which holds the read-only
                // ewDetails text.
                JTextField tf2 = new JTextField( 10 );
                tf2.setText( ewDetails );
                tf2.setEditable( false );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 2;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tf2, c );
            }

            {
                JLabel bl = new JLabel( "BIR Adjustment" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                tfBIRAdjustment = new JTextField( 10 );
                tfBIRAdjustment.setText( "" + birAdjustment );
                // The verifier runs when focus tries to leave the field; returning false on
                // unparseable text keeps focus there until the text is a valid integer.
                tfBIRAdjustment.setInputVerifier( new InputVerifier() {
                        public boolean verify( JComponent jc )
                            { return checkBIRAdjustment(); }
                    } );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tfBIRAdjustment, c );
            }

            {
                JLabel bl = new JLabel( "Effective BIR" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                tfEffectiveBIR = new JTextField( 10 );
                tfEffectiveBIR.setEditable( false );
                // Must run after both tfBIRAdjustment and tfEffectiveBIR exist, because it reads
                // the first and writes the second; this seeds the effective value from the
                // constructor arguments.
                checkBIRAdjustment();
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tfEffectiveBIR, c );
            }

            {
                JLabel bl = new JLabel( "ComPot" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                JTextField tf = new JTextField( 10 );
                tf.setText( ""+ compot );
                tf.setEditable( false );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tf, c );
            }

            {
                JLabel bl = new JLabel( "Compot Adjustment" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                tfCompotAdjustment = new JTextField( 10 );
                tfCompotAdjustment.setText( "" + compotAdjustment );
                // On valid text this verifier also refreshes Total Compot, so the total tracks the
                // adjustment as soon as focus leaves.
                tfCompotAdjustment.setInputVerifier( new InputVerifier() {
                        public boolean verify( JComponent jc )
                            { return checkCompotAdjustment(); }
                    } );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tfCompotAdjustment, c );
            }

            {
                JLabel bl = new JLabel( "Grounded Fighters" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                tfGroundedFighters = new JTextField( 10 );
                tfGroundedFighters.setText( "" + groundedFighters );
                // Like the compot adjustment, a valid value here recomputes Total Compot.
                tfGroundedFighters.setInputVerifier( new InputVerifier() {
                        public boolean verify( JComponent jc )
                            { return checkGroundedFighters(); }
                    } );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tfGroundedFighters, c );
            }

            {
                JLabel bl = new JLabel( "Total Compot" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                tfTotalCompot = new JTextField( 10 );
                tfTotalCompot.setEditable( false );
                // Runs before the compot and grounded-fighter verifiers ever fire, so the first
                // total uses the constructor's compotAdjustment and groundedFighters.
                calculateTotalCompot();
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tfTotalCompot, c );
            }

            {
                JLabel bl = new JLabel( "Plus/Minus" );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 0;
                c.gridy++;
                c.anchor = GridBagConstraints.LINE_END;
                p.add( bl, c  );
                
                tfPlusMinus = new JTextField( 10 );
                tfPlusMinus.setText( ""+ damagePlusMinus );
                tfPlusMinus.setInputVerifier( new InputVerifier() {
                        public boolean verify( JComponent jc )
                            { return checkPlusMinus(); }
                    } );
                c.fill = GridBagConstraints.HORIZONTAL;
                c.gridx = 1;
                c.anchor = GridBagConstraints.CENTER;
                p.add( tfPlusMinus, c );
            }


            con.fill = GridBagConstraints.HORIZONTAL;
            con.gridx = 0;
            con.gridy = 0;
            add( p, con );
        }

        {
            // Free text with no verifier; getComments reads it straight from the field.
            tfComments = new JTextField( 50 );
            tfComments.setText( comments );
            con.fill = GridBagConstraints.HORIZONTAL;
            con.gridx = 0;
            con.gridy = 1;
            add( tfComments, con );
        }



        {
            // Buttons sit in a default-layout panel in their own grid row; all three report to
            // this dialog's actionPerformed.
            JPanel p = new JPanel();

            {
                JButton b = new JButton( "OK" );
                b.setActionCommand( OK_BUTTON );
                b.addActionListener( this );
                p.add( b );
            }    

            {
                JButton b = new JButton( "Roll" );
                b.setActionCommand( ROLL_BUTTON );
                b.addActionListener( this );
                p.add( b );
            }    

            {
                JButton b = new JButton( "Cancel" );
                b.setActionCommand( CANCEL_BUTTON );
                b.addActionListener( this );
                p.add( b );
            }    


            con.fill = GridBagConstraints.HORIZONTAL;
            con.gridx = 0;
            con.gridy = 2;
            add( p, con );
        }
    }


    /**
     * The getters return the values from the last successful verifier pass, or the constructor
     * values if that field's verifier has not run.
     */
    public int getBIRAdjustment() {
        return birAdjustment;
    }

    public int getEffectiveBIR() {
        return effectiveBIR;
    }

    public int getCompotAdjustment() {
        return compotAdjustment;
    }

    public int getGroundedFighters() {
        return groundedFighters;
    }

    public int getTotalCompot() {
        return totalCompot;
    }

    /**
     * Unlike the numeric getters, this reads the text field itself, so it reflects whatever is
     * typed even though no verifier stores it.
     */
    public String getComments() {
        return tfComments.getText();
    }

    public int getPlusMinus() {
        return damagePlusMinus;
    }

    public boolean dialogOK() {
        return dialogOK;
    }

    public boolean rollRequested() {
        return rollRequested;
    }


    /**
     * Parses the BIR adjustment text and recomputes Effective BIR; it returns false on text that
     * is not an integer.
     */
    private boolean checkBIRAdjustment() {
        try {
            birAdjustment = Integer.parseInt( tfBIRAdjustment.getText() );
        }
        catch ( NumberFormatException ex ) {
            // On bad text the adjustment drops to 0, but effectiveBIR and its field keep their
            // last computed value.
            birAdjustment = 0;
            return false;
        }
        
        // For example, BIR 3, Opp BIR 1, VBIR 0, EW shift -1 and adjustment 2 give 3 + 1 + 0 - 1 +
        // 2 = 5.
        effectiveBIR = bir + oppBir + vbir + ewShift + birAdjustment;
        tfEffectiveBIR.setText( "" + effectiveBIR );
        return true;
    }


    /**
     * Parses the compot adjustment and, only if it is valid, recomputes the total; on failure the
     * adjustment becomes 0 and the total is left as it was.
     */
    private boolean checkCompotAdjustment() {
        System.out.println( "STBTMP:RollDamageDlg:A:totalCompot is "+ totalCompot );
        System.out.println( "STBTMP:RollDamageDlg:A:tfCompotAdjustment is "+ tfCompotAdjustment.getText() );
        try {
            compotAdjustment = Integer.parseInt( tfCompotAdjustment.getText() );
        }
        catch ( NumberFormatException ex ) {
            compotAdjustment = 0;
            return false;
        }
        calculateTotalCompot();
        System.out.println( "STBTMP:RollDamageDlg:B:totalCompot is "+ totalCompot );
        System.out.println( "STBTMP:RollDamageDlg:compotAdjustment is "+ compotAdjustment );
        return true;
    }


    /**
     * Same pattern for grounded fighters: a valid count recomputes the total, while bad text sets
     * the count to 0 and returns false.
     */
    private boolean checkGroundedFighters() {
        try {
            groundedFighters = Integer.parseInt( tfGroundedFighters.getText() );
        }
        catch ( NumberFormatException ex ) {
            groundedFighters = 0;
            return false;
        }
        calculateTotalCompot();
        return true;
    }


    /**
     * Shared by both compot verifiers and init. For example, ComPot 12, adjustment 2 and 3
     * grounded fighters give 12 + 2 - 3 = 11.
     */
    private void calculateTotalCompot() {
        totalCompot = compot + compotAdjustment - groundedFighters;
        tfTotalCompot.setText( ""+ totalCompot );
    }


    /**
     * Parses the plus/minus text into damagePlusMinus; nothing else depends on it inside the
     * dialog.
     */
    private boolean checkPlusMinus() {
        System.out.println( "STBTMP:RollDamageDlg:A:damagePlusMinus is "+ damagePlusMinus );
        System.out.println( "STBTMP:RollDamageDlg:A:tfPlusMinus is "+ tfPlusMinus.getText() );
        try {
            damagePlusMinus = Integer.parseInt( tfPlusMinus.getText() );
        }
        catch ( NumberFormatException ex ) {
            damagePlusMinus = 0;
            return false;
        }
        System.out.println( "STBTMP:RollDamageDlg:B:damagePlusMinus is "+ damagePlusMinus );
        return true;
    }



    // implements ActionListener

    public void actionPerformed( ActionEvent e ) {
        // Both flags are cleared first so each click starts clean; Cancel relies on this to leave
        // them false.
        rollRequested = false;
        dialogOK = false;

        // Roll closes the dialog only when all four number fields parse, setting both flags;
        // otherwise the dialog stays open.
        if ( e.getActionCommand().equals( ROLL_BUTTON ) ) {
            if ( checkFields() ) {
                dialogOK = true;
                rollRequested = true;
                dispose();
            }
        }
        else if ( e.getActionCommand().equals( OK_BUTTON ) ) {
            // OK sets only dialogOK and closes without calling checkFields; the getters then hold
            // whatever the verifiers last stored.
            dialogOK = true;
            dispose();
        }
        else if ( e.getActionCommand().equals( CANCEL_BUTTON ) ) {
            dispose();
        }
    }


    /**
     * Parses the four editable number fields only to test them and stores nothing. The first bad
     * field stops the checks and shows the message.
     */
    private boolean checkFields() {
        try {
            Integer.parseInt( tfCompotAdjustment.getText() );
            Integer.parseInt( tfBIRAdjustment.getText() );
            Integer.parseInt( tfPlusMinus.getText() );
            Integer.parseInt( tfGroundedFighters.getText() );
            return true;
        }
        catch ( NumberFormatException ex ) {
            // Returning false just keeps this dialog open.
            JOptionPane.showMessageDialog( this,
                                           "BIR Adjustment, Compot Adjustment, plus minus, and Grounded Fighters must be integers" );
        }
        return false;
    }
}
