/*
 * Modal dialog that shows one squadron table and writes its edits back on OK. styleEditor picks
 * both the title and the model: SPEED gives a speed model, and any other value gives an EW model,
 * which is in lent mode only for LOANED_EW. The constructor builds, sizes and shows the dialog.
 * Because the dialog is modal, the constructor does not return until OK or Cancel disposes it.
 * Window bounds are saved under one key on either button and passed to Util.restoreWindowBounds
 * when the next dialog opens.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.UIUtil;

/**
 * A dialog for displaying and editing squadron info.  In the case of
 * electronic warfare, this info can be either lent or unlent status.
 */
public class ChangeSquadronInfoDlg extends JDialog implements ActionListener {

	/** The table used to display squadron information. */
    JTable table;
    
    /** The speed mode selector. */
    static final int SPEED = 0;
    
    /** The electronic warfare mode selector. */
    static final int EW = 1;
    
    /** The planning mode electronic warfare selector. */
    static final int LOANED_EW = 2;
    
    /**
     * Creates a new dialog for displaying and optionally editing
     * squadron info.
     * 
     * @param parentFrame The frame that owns this modal dialog.
     * @param gameController The game controller doing the marshalling.
     * @param vecSSDGroups The SSD Group list to use in marshall planning.
     * @param styleEditor Sets which type of info this dialog handles (speed, E/CCM, lent E/CCM).
     */
    public ChangeSquadronInfoDlg (Frame parentFrame, GameController gameController, List vecSSDGroups, int styleEditor) {
        
        // The title is chosen inline because the call to the JDialog constructor has to be the
        // first statement; any value other than SPEED and EW gets the loaned title.
        super (parentFrame, (styleEditor == SPEED ? "Change Squadron Speed" 
                          : styleEditor ==  EW ? "Change Squadron EW" : "Change Squadron Loaned EW"), true);
        init (gameController, vecSSDGroups, styleEditor);
        
    } // *** public ChangeSquadronInfoDlg (Frame, GameController, List, int)
    
    /**
     * Initialized the components for this dialong.
     * @param gameController The game controller doing the marshalling.
     * @param vecSSDGroups The list of SSD Groups to be marshalled.
     * @param styleEditor sets what type of info this dialog controls (speed, EW, or lent EW).
     */
    protected void init (GameController gameController, List vecSSDGroups, int styleEditor) {

        // Both models share the ChangeFighterSquadronTableModel base, so actionPerformed can
        // submit without knowing which one was built.
        ChangeFighterSquadronTableModel model = null;
    	
        if (styleEditor == SPEED)
            model = new ChangeSquadronSpeedTableModel (gameController, vecSSDGroups);
        
        else 
            model = new ChangeSquadronEWTableModel (gameController, vecSSDGroups, styleEditor == LOANED_EW);
        
        table = new JTable (model);
        if (styleEditor == SPEED)
            table.setToolTipText ("Change Speed Table");
        else
            table.setToolTipText ("Change Electronic Warfare ECM/ECCM");
        
        getContentPane ().setLayout (new BorderLayout ());
        getContentPane ().add (new JScrollPane (table), BorderLayout.CENTER);
        getContentPane ().add (UIUtil.getOkCancelButtons (this, this), BorderLayout.SOUTH);
    
        // Sizing the viewport to the whole table makes pack fit every row without scrolling,
        // before any saved bounds replace that size.
        table.setPreferredScrollableViewportSize (table.getPreferredSize ());
        pack ();
        
        // This runs after pack, so bounds saved by an earlier dialog win over the packed size.
        Util.restoreWindowBounds (this, "ChangeSquadronInfoDlg.Rect");
        
        // For a modal dialog, show blocks here until actionPerformed calls dispose.
        show ();
        
    } // *** protected void init (GameController, List, int)
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed (ActionEvent ae) {
     
        if ("OK".equals (ae.getActionCommand ())) {
            
            // A cell still being edited holds its text in the editor, not the model; stopping the
            // edit first keeps the last typed value from being lost when submitChanges runs.
            if (table.isEditing ())
                table.getCellEditor ().stopCellEditing ();
	        ((ChangeFighterSquadronTableModel)table.getModel ()).submitChanges ();
    		
            Util.saveWindowBounds (this, "ChangeSquadronInfoDlg.Rect");
    		dispose ();
            
        } else if ("CANCEL".equals (ae.getActionCommand ())) {
            
            // Cancel discards the edits simply by never calling submitChanges.
            Util.saveWindowBounds (this, "ChangeSquadronInfoDlg.Rect");
            dispose ();
            
        }        
        
    } // *** public void actionPerformed (ActionEvent)

} // *** public class ChangeSquadronInfoDlg extends JDialog
