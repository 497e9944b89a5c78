/*
 * Shows a summary of game pieces selected by a filter and lets the user refresh it or edit that
 * filter. The labels are filled from the summary held by a SelectedInfoPanelModel. After any
 * change the model rebuilds that summary, and setSummaryText copies its figures back into the
 * labels. Editing opens a FilterConstructorDialog and stores the chosen table model back into the
 * model.
 */
package gub.plugins.game.fne.dlg;

import gub.Util;
import gub.gp.filter.FilterConstructorDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SelectedInfoPanel
    extends JPanel
    implements ActionListener
{
    private SelectedInfoPanelModel model;

    private static String ACTION_REFRESH = "ACTION_REFRESH";
    private static String ACTION_EDIT_FILTER = "ACTION_EDIT_FILTER";

    JLabel shipEquivalentsLabel;
    JLabel attackLabel;
    JLabel commandRatingLabel;
    JLabel scoutLabel;
    JLabel summaryLabel;

    public SelectedInfoPanel( SelectedInfoPanelModel model )
    {
        this.model = model;
        init();
    }

    /**
     * Actions go across the top and the summary labels fill the centre.
     */
    void init()
    {
        setLayout( new BorderLayout() );
        add( initActionPanel(), BorderLayout.PAGE_START );
        add( initSummaryPanel(), BorderLayout.CENTER );
    }

    /**
     * Buttons send their commands to this panel's actionPerformed; the Name field is not read
     * anywhere in this class.
     */
    JPanel initActionPanel()
    {
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout( new BoxLayout( actionPanel, BoxLayout.X_AXIS ) );

        {
            JButton b = new JButton( "Refresh" );
            actionPanel.add( b );
            b.setActionCommand( ACTION_REFRESH );
            b.setMnemonic( 'R' );
            b.addActionListener( this );
            b.setToolTipText("Refresh the Summary");
            actionPanel.add( b );
        }

        {
            JButton b = new JButton( "Edit Filter" );
            actionPanel.add( b );
            b.setActionCommand( ACTION_EDIT_FILTER );
            b.setMnemonic( 'F' );
            b.addActionListener( this );
            b.setToolTipText("Edit the filter producing this summary");
            actionPanel.add( b );
        }

        {
            actionPanel.add( new JLabel( "Name:" ) );
            JTextField tf = new JTextField( 50 );
            actionPanel.add( tf );
        }

        return actionPanel;
    }

    /**
     * Labels are created before setSummaryText fills them, since it writes to all five label
     * fields.
     */
    JPanel initSummaryPanel()
    {
        JPanel summaryPanel = new JPanel();
        summaryPanel.setLayout( new FlowLayout() );

        shipEquivalentsLabel = new JLabel( "Ship Equivalents: 0" );
        attackLabel = new JLabel( "Attack: 0" );
        commandRatingLabel = new JLabel( "Command Rating: 0" );
        scoutLabel = new JLabel( "Scouts: 0" );
        summaryLabel = new JLabel( "Summary: " );
        summaryPanel.add( shipEquivalentsLabel );
        summaryPanel.add( attackLabel );
        summaryPanel.add( commandRatingLabel );
        summaryPanel.add( scoutLabel );
        summaryPanel.add( summaryLabel );
        setSummaryText();

        return summaryPanel;
    }

    /**
     * Reads every figure from the model's current summary, so it shows stale numbers unless the
     * model has rebuilt that summary first.
     */
    void setSummaryText() {
        shipEquivalentsLabel.setText( "Ship Equivalents: " + model.getSummary().getShipEquivalents() );
        attackLabel.setText( "Attack: " + model.getSummary().getAttack() );
        commandRatingLabel.setText( "Command Rating: " + model.getSummary().getMaxCommandRating() );
        scoutLabel.setText( "Scouts: " + model.getSummary().getNumScouts() );
        summaryLabel.setText( "Summary: " + model.getSummary().getSummaryText() );
    }


    // implements ActionListener

    public void actionPerformed(ActionEvent e)
    {
        // Refresh makes the model rebuild its summary from the game pieces, then copies the new
        // figures into the labels.
        if ( e.getActionCommand().equals( ACTION_REFRESH ) ) {
            model.refreshSummary();
            setSummaryText();
        }
        // After editing, the labels are updated; the model has already rebuilt its summary if a
        // filter was chosen.
        if ( e.getActionCommand().equals( ACTION_EDIT_FILTER ) ) {
            showFilterEditDialog();
            setSummaryText();
        }
    }

    /**
     * Opens a filter editor and, if a filter was chosen, stores its table model in the panel's
     * model.
     */
    void showFilterEditDialog()
    {
        FilterConstructorDialog thedialog = null;

        // With no saved table model the editor starts empty; otherwise it is given the current
        // one, so editing continues from the existing rows.
        if ( model.getFilterConstructorTableModel() == null ) {
            thedialog =
                new FilterConstructorDialog( Util.getFirstFrame( this ),
                                             model.getGameController() );
        }
        else {
            thedialog =
                new FilterConstructorDialog( Util.getFirstFrame( this ),
                                             model.getGameController(),
                                             model.getFilterConstructorTableModel() );
        }

        thedialog.pack();
        thedialog.setVisible( true );

        // The result is read after setVisible returns. A null selectedFilter leaves the model and
        // its summary unchanged.
        if ( thedialog.selectedFilter() != null )
        {
            model.setFilterConstructorTableModel( thedialog.selectedModel() );
        }

        thedialog.dispose();
    }

}
