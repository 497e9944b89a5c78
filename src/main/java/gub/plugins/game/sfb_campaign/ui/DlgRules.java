/*
 * Shows a modal dialog for editing campaign rules: pulses per turn, moves per pulse, the number of
 * ranges with an action for each, and which hex the terrain modifier applies to. The constructor
 * loads the form, fills each control from its arguments, then blocks in show() until the window is
 * disposed. A caller therefore checks wasCancelled and reads the getters after the constructor
 * returns. Changing the range spinner resizes the range-action table through stateChanged.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.foam.FoamLoader;
import pd.pfranz.ui.ListCellEditor;
import pd.sgbeal.ui.UIUtils;

public class DlgRules extends JDialog implements ActionListener, ChangeListener {
	private JButton btnOk;
	private JButton btnCancel;
	private JSpinner numOfRanges;
	private JTable  rangeActions;
	private JSpinner pulsesPerTurn;
	private JSpinner movesPerPulse;
	private JComboBox  cmbTerrianModifier;
	
	/**
	 * Starts true, so any close that does not pass through onbtnOk counts as cancelled.
	 */
	private boolean wasCancelled=true;
	
	/**
	 * Index order matters: the selected index is both what the constructor's terrainModifierOption
	 * selects and what getTerrainModifierOption returns, so 0 is target hex, 1 viewer hex and 2
	 * both.
	 */
	static final String[] terrainModifiers=new String[] {"Target Hex",
														 "Viewer Hex",
														 "Both"};

	public DlgRules(Frame frame,
					int pulses, 
					int moves, 
					int ranges, 
					int [] rangeActionsArray,
					int terrainModifierOption) {
		super(frame, "Campaign Rules", true);
		
		Object obj=FoamLoader.loadResource("forms/sfb_campaign/Rules.gui_xml");
		setContentPane((JPanel)obj);
		
		btnOk=(JButton)DialogResource.getComponentByName((Container)obj,"btnOk");
		btnCancel=(JButton)DialogResource.getComponentByName((Container)obj,"btnCancel");
		numOfRanges=(JSpinner)DialogResource.getComponentByName((Container)obj,"numOfRanges");
		rangeActions=(JTable)DialogResource.getComponentByName((Container)obj,"rangeActions");
		pulsesPerTurn=(JSpinner)DialogResource.getComponentByName((Container)obj,"pulsesPerTurn");
		movesPerPulse=(JSpinner)DialogResource.getComponentByName((Container)obj,"movesPerPulse");
		cmbTerrianModifier=(JComboBox)DialogResource.getComponentByName((Container)obj,"cmbTerrianModifier");
		
		cmbTerrianModifier.setModel(new DefaultComboBoxModel(terrainModifiers));
		// JComboBox throws IllegalArgumentException for an index above 2 or below -1; -1 leaves
		// nothing selected.
		cmbTerrianModifier.setSelectedIndex(terrainModifierOption);
		// SpinnerNumberModel throws IllegalArgumentException when the starting value is outside
		// its bounds, so pulses must be 1..100, moves 0..100 and ranges 0..10.
		pulsesPerTurn.setModel(new SpinnerNumberModel(pulses,1, 100,1));
		movesPerPulse.setModel(new SpinnerNumberModel(moves,0,100,1));
        numOfRanges.setModel(new SpinnerNumberModel(ranges,0,10,1));
        rangeActions.setModel(new RangeActionsTableModel(rangeActionsArray));
		// Editors are installed after the model is set because they attach to the columns the new
		// model produces.
		initCellEditors();
        
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);
        // The listener is added after the spinner is seeded, so the initial value does not trigger
        // a table resize.
        numOfRanges.addChangeListener(this);
        pack();
        setLocationRelativeTo(frame);
        getRootPane().setDefaultButton(btnOk);
		DlgKeyHandler.addDefaultKeysHandler(this, btnOk, btnCancel );

        UIUtils.centerDialog(this);
        // On a modal dialog show() does not return until dispose() runs.
        show();
	}
	
	/**
	 * Gives every column of the current model a ListCellEditor over
	 * SFBCampaignGameBoardAttributes.rangeActions, replacing any editor the column had.
	 */
	protected void initCellEditors() {
		for(int i=0; i<rangeActions.getModel().getColumnCount(); i++) 
			rangeActions.getTableHeader().getColumnModel().getColumn(i).setCellEditor(new ListCellEditor(SFBCampaignGameBoardAttributes.rangeActions));
	}

    public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}
	
	/**
	 * The only place wasCancelled becomes false; nothing in this class calls it directly, so it is
	 * reached through the dispatch in actionPerformed.
	 */
	public void onbtnOk() {
		wasCancelled=false;
		dispose();
	}
	
	public void onbtnCancel() {
		dispose();
	}
	
	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	public int getNumberOfRanges() {
		// Parses the text of the spinner value, so an Integer 4 yields 4. getPulsesPerTurn and
		// getDistancePerPulse take the same route; getDistancePerPulse reads the movesPerPulse
		// spinner.
		return Integer.valueOf(numOfRanges.getValue().toString()).intValue();
	}
	
	public int [] getRangeActions() {
		return ((RangeActionsTableModel)rangeActions.getModel()).getRangeActions();
	}
	
	public int getPulsesPerTurn() {
		return Integer.valueOf(pulsesPerTurn.getValue().toString()).intValue();
	}

	public int getDistancePerPulse() {
		return Integer.valueOf(movesPerPulse.getValue().toString()).intValue();
	}
	
	public int getTerrainModifierOption() {
		return cmbTerrianModifier.getSelectedIndex();
	}
	
	/**
	 * Runs on every change of numOfRanges: the table model is resized to the new count, and
	 * initCellEditors then runs again so every column present afterwards carries a ListCellEditor.
	 */
	public void stateChanged(ChangeEvent arg0) {
		((RangeActionsTableModel)rangeActions.getModel()).setNumOfRanges(getNumberOfRanges());
		initCellEditors();
	}
}
