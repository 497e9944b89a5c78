/*
 * Interactive worksheet for one ship's panel energy: two table models, one for panel groups and
 * one for batteries, are built from the ship attributes and then edited in place by buttons, a
 * panel-level combo box and panel on/off edits. Each change that moves energy goes through
 * balancePanels or saveState, which appends a snapshot to the steps list. The reset routine
 * restores the ship's stored values. The processReset flag stops the combo listener from treating
 * that restore as a user change.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;

public class DlgPanelCalculator extends JFrame implements ActionListener
{
    /**
     * Index order matches the panel levels read from the ship: 0 off, 1 standard, 2 reinforced.
     */
    static String [] levels = { "Off", "Standard", "Reinforced" };
    
    private JButton 	btnReset;
	private JButton 	ok;
	private JButton 	btnReserve;
	private JButton 	eot;
	
	private JComboBox panelLevel;
	private JList stepsList;
	private JTable batteryTable;
	private JTable panelTable;

	/**
	 * Per-group level passed to the panel model: 0, 6 or 10 for combo indexes 0, 1 and 2.
	 */
	int currentLevel = 0;
	/**
	 * Set only while reset() moves the combo box, so PanelLevelSwitch ignores that programmatic
	 * selection.
	 */
	boolean processReset = false;
	
	SFBShipGamePieceAttributes attribs;
	

	public DlgPanelCalculator(SFBShipGamePieceAttributes attribs)
	{
		super( "PA Panel Calculator" );
		this.attribs = attribs;
    	final JPanel panel = FoamLoader.loadResource("forms/sfb/PanelCalculator.gui_xml");
    	this.setContentPane( panel );
		
		btnReset = (JButton)DialogResource.getComponentByName( panel, "btnReset" );
		ok = (JButton)DialogResource.getComponentByName( panel, "ok" );
		btnReserve = (JButton)DialogResource.getComponentByName( panel, "btnReserve" );
		eot = (JButton)DialogResource.getComponentByName( panel, "eot" );

		panelLevel = (JComboBox)DialogResource.getComponentByName( panel, "panelLevel" );
		stepsList = (JList)DialogResource.getComponentByName( panel, "stepsList" );
		batteryTable = (JTable)DialogResource.getComponentByName( panel, "batteryTable" );
		panelTable = (JTable)DialogResource.getComponentByName( panel, "panelTable" );
		
		Eaf eaf = this.attribs.getEaf();
		
		double rpa = 0;
		
		try 
		{
			// A missing or non-numeric RPA value leaves rpa at 0, so the battery starts empty
			// instead of the dialog failing to open.
			rpa = Double.valueOf( eaf.getValue( "RPA" ));
		}
		catch( Throwable t )
		{
		}
		
		panelTable.setModel( new PanelEnergyTableModel( attribs.getSSD(), attribs.getPanelGroupsCopy() ));
		// Start and end battery power both begin at rpa; later steps change only the end value.
		batteryTable.setModel( new BatteryStatusTableModel( attribs.getMaxBatteryCapacity(), rpa, rpa ));
		panelLevel.setModel( new DefaultComboBoxModel<String>( levels ));
		stepsList.setModel( new DefaultListModel<PanelChange>() );
		
		btnReset.addActionListener( this );
		ok.addActionListener( this );
		btnReserve.addActionListener( this );
		eot.addActionListener( this );

		pack();
		getRootPane().setDefaultButton( ok );

		// Runs before the listeners below are attached, so the first sync with the ship records no
		// step.
		reset();
		
		panelLevel.addItemListener( new PanelLevelSwitch() );
		panelTable.getModel().addTableModelListener( new PanelModelListener() );
	}

	
	protected void reset()
	{
		processReset = true;
		
		try 
		{	
			// The ship stores 1 for standard and 2 for reinforced; any other value is treated as
			// off, giving level 0 and index 0.
			int level = attribs.getPanelLevel(); // read it from the ship
			int selectedIndex = 0;
			
    		currentLevel = 0;

			// 1 = standard, 2 = reinforced
			if( level == PaPanelUtil.PANEL_STANDARD_LEVEL )
			{
				currentLevel = PaPanelUtil.STANDARD_LEVEL;
				selectedIndex = 1;
			}
			else
    		if( level == PaPanelUtil.PANEL_REINFORCED_LEVEL )
    		{
    			currentLevel = PaPanelUtil.REINFORCED_LEVEL;
    			selectedIndex = 2;
    		}

			this.panelLevel.setSelectedIndex( selectedIndex );
		}
		finally
		{
			// Cleared in finally so a failure while selecting cannot leave the combo listener
			// permanently muted.
			processReset = false;
		}

		// reset the start energy to the current status
		getPanelModel().resetEndEnergy();

		// reset the battery power to the current status
		BatteryStatusTableModel model = getBatteryModel();
		model.setEndBatteryPower( model.getStartBatteryPower() );
		
		// clear steps
		((DefaultListModel)this.stepsList.getModel()).clear(); 
	}
	
    @Override
	public void actionPerformed(final ActionEvent e)
	{
		// The on-prefixed handlers below carry the component names; routing to them is left to
		// DlgUtils.invokeHandler.
		DlgUtils.invokeHandler(this, e);
	}

	public void onbtnReset()
	{
		reset();
	}
	
	public void onok()
	{
		dispose();
	}
	
	public void onbtnReserve()
	{		
		// Null means the user cancelled; the prompt's default text is 0.
		String value = JOptionPane.showInputDialog( this.rootPane, "Reserve power to use:", "0");
	
		if( value == null )
			return;
		
		try
		{	
			double db = Double.valueOf( value.trim() );
		
			// The amount is subtracted from the end battery power with no floor, so a value above
			// the battery level drives it negative.
			getBatteryModel().setEndBatteryPower(  getBatteryModel().getEndBatteryPower() - db );
			
			saveState( "Reserve Power Used = " + value );
		}
		catch( Throwable t )
		{
		}
	}

	public void oneot()
	{
		// Group names in row order feed the repair choices of the end-of-turn dialog.
		List<String> groups = new ArrayList<String>();
		
		PanelEnergyTableModel panelModel = this.getPanelModel();
		
		for( int i = 0; i < panelModel.getRowCount(); i++ )
		{
			PanelEnergyTableModel.PanelGroupEnergy g = panelModel.getGroup(i);
			groups.add( g.getGroupName() );
		}
			
		EOTAndroPanel panel = new EOTAndroPanel( groups );
	
    	// Anything but OK, including closing the dialog, leaves every group unchanged.
    	if( JOptionPane.showConfirmDialog(this.rootPane, panel , "EOT Activity", JOptionPane.OK_CANCEL_OPTION ) != JOptionPane.OK_OPTION )
			return;

    	StringBuffer sb = new StringBuffer();
    	
    	if( panel.isAborbIntoBatteries() )
    	{
    		int value = 0;
    		
    		for( int i = 0; i < panelModel.getRowCount(); i++ )
    		{
    			PanelEnergyTableModel.PanelGroupEnergy g = panelModel.getGroup(i);
    			// Integer division rounds half up, for example 14 gives 19/10 = 1 and 15 gives
    			// 20/10 = 2.
    			int temp = (g.getEndEnergy() + 5)/10; // a tenth of the stored energy, rounded
    			
    			// A negative stored energy would give a negative share, for example -20 gives
    			// -15/10 = -1, so it is clamped to 0.
    			if( temp < 0 )
    				temp = 0;
    			
    			value += temp;

    			if( temp > 0 )
        			panelModel.setEnergy( i, (panelModel.getGroup(i).getEndEnergy() - temp) );
    		}
    		
    		getBatteryModel().setEndBatteryPower( getBatteryModel().getEndBatteryPower() + value );
    		
    		sb.append( "Absorbed into Bttys = ");
    		sb.append( value );
    		sb.append( " " );
    	}

    	if( panel.isDissipate() )
    	{
    		int value = 0;
    		
    		for( int i = 0; i < panelModel.getRowCount(); i++ )
    		{
    			// Each group keeps at most its energy minus its panel count, for example 8 energy
    			// with 3 panels leaves 5; the result is floored at 0. When absorption also ran, it
    			// works on the already reduced energy.
    			int temp = panelModel.getGroup(i).getEndEnergy() - panelModel.getGroup(i).getNumOfPanels();
    			
    			if( temp < 0 )
    				temp = 0;
    			
    			value += temp;

    			panelModel.setEnergy( i, temp );
    		}
    		
    		sb.append( "Dissipated = ");
    		sb.append( value );
    		sb.append( " " );
    	}
    	
    	if( ! panel.getRepairPanel1().equals( "None" ))
    	{
    		for( int i = 0; i < panelModel.getRowCount(); i++ )
    		{
    			PanelEnergyTableModel.PanelGroupEnergy g = panelModel.getGroup(i);
    			
    			// Only the first group with the chosen name is touched; the loop stops there
    			// whether or not a panel could be added.
    			if( g.getGroupName().equals( panel.getRepairPanel1() ) )
    			{
    				// A group already at its maximum panel count is left unchanged.
    				if( g.getNumOfPanels() < g.getMaxNumOfPanels() )
    				{
    					panelModel.setNumOfPanels( i, g.getNumOfPanels() + 1 );
    					
    					sb.append( panel.getRepairPanel1() );
    					sb.append( " Panel Repaired " );
    				}
    				
    				break;
    			}
    		}
    	}

    	// Handled apart from the first repair, so choosing the same group in both boxes can add
    	// two panels if the maximum allows.
    	if( ! panel.getRepairPanel2().equals( "None" ))
    	{
    		for( int i = 0; i < panelModel.getRowCount(); i++ )
    		{
    			PanelEnergyTableModel.PanelGroupEnergy g = panelModel.getGroup(i);
    			
    			if( g.getGroupName().equals( panel.getRepairPanel2() ) )
    			{
    				if( g.getNumOfPanels() < g.getMaxNumOfPanels() )
    				{
    					panelModel.setNumOfPanels( i, g.getNumOfPanels() + 1 );
    					
    					sb.append( panel.getRepairPanel2() );
    					sb.append( " Panel Repaired " );
    				}
    				
    				break;
    			}
    		}
    	}

    	if( sb.length() > 0 )
    		saveState( sb.toString() );
	}
	
	/**
	 * The cast holds because the constructor installs a BatteryStatusTableModel and nothing here
	 * replaces it.
	 */
	protected BatteryStatusTableModel getBatteryModel()
	{
		return (BatteryStatusTableModel)this.batteryTable.getModel();
	}
	
	protected PanelEnergyTableModel getPanelModel()
	{
		return (PanelEnergyTableModel)this.panelTable.getModel();
	}

	protected void saveState( String desc )
	{
		// The snapshot takes the current level, the end battery power and the groups from
		// grabState. Start values and the ship are not touched.
		PanelsState ps = new PanelsState();
		ps.setPanelLevel( this.currentLevel );
		ps.setBatteryLevel( getBatteryModel().getEndBatteryPower() );
		ps.setPanelGroups( getPanelModel().grabState() );
		
		PanelChange pc = new PanelChange();
		pc.setDescription( desc );
		pc.setState( ps );
		
		((DefaultListModel)this.stepsList.getModel()).addElement( pc );
	}
	
	/**
	 * Reacts to the user picking a panel level: sets the new level on every group, then
	 * redistributes the summed energy each group returns.
	 */
	class PanelLevelSwitch implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e) 
		{
			// A selection change also fires a DESELECTED event for the old item; only the SELECTED
			// one is processed.
			if( e.getStateChange() != ItemEvent.SELECTED )
				return;

			if( processReset )
				return;
			
			int lvl = ((JComboBox)e.getSource()).getSelectedIndex();
			
			if( lvl == 0 )
				currentLevel = 0;
			else
			if( lvl == 1 )
				currentLevel = PaPanelUtil.STANDARD_LEVEL;
			else
			if( lvl == 2 )
				currentLevel = PaPanelUtil.REINFORCED_LEVEL;
			
			PanelEnergyTableModel model = getPanelModel();
			
			int energy = 0;
			
			for( int i = 0; i < model.getRowCount(); i++ )
			{
				// Each group's changeLevel result is summed into one pool that balancePanels then
				// hands back out.
				energy += model.changeLevel( i, currentLevel );
			}
			
			balancePanels( "Change Panel Level to ", energy );
	
			System.out.println( "currentLevel = " + currentLevel );
		}
	}
	
	/**
	 * Offers the energy to each group in row order, and each group's return value is taken off
	 * what is left. For example, 12 released with groups taking 5 and 4 leaves 3, which goes to
	 * the battery and is named in the step text. The step is recorded even when nothing is left
	 * over.
	 */
	protected void balancePanels( String msg, int energy )
	{
		StringBuffer sb = new StringBuffer();
		sb.append( msg );
		sb.append( " (Energy Release = ");

		PanelEnergyTableModel panelModel = getPanelModel();
		
		sb.append( energy );
		
		for( int i = 0; i < panelModel.getRowCount(); i++ )
		{
			int temp = panelModel.addEnergy( i, currentLevel, energy );
			energy -= temp;
		}
		
		// add in any energy left to the battery
		BatteryStatusTableModel batteryModel = getBatteryModel();
		// Adds whatever remains, even if zero or negative, to the end battery power.
		batteryModel.setEndBatteryPower( batteryModel.getEndBatteryPower() + energy  );
		
		if( energy > 0 )
		{
			sb.append( ", " );
			sb.append( energy );
			sb.append( " went into the battery" );
		}

		sb.append( ")." );
		saveState( sb.toString() );
	}
	
	/**
	 * One entry in the steps list: its description is what the list shows through toString, and it
	 * is paired with the state after that step.
	 */
	static class PanelChange
	{
		private String description;
		private PanelsState state;
		
		public String toString()
		{
			return getDescription();
		}
		
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public PanelsState getState() {
			return state;
		}
		public void setState(PanelsState state) {
			this.state = state;
		}
	}
	
	/**
	 * Snapshot of panel level, battery end power and group states taken by saveState.
	 */
	static class PanelsState
	{
		private int panelLevel;
		private double batteryLevel;
		private PanelEnergyTableModel.PanelGroupEnergy [] panelGroups;
		
		public int getPanelLevel() {
			return panelLevel;
		}
		public void setPanelLevel(int panelLevel) {
			this.panelLevel = panelLevel;
		}
		public double getBatteryLevel() {
			return batteryLevel;
		}
		public void setBatteryLevel(double batteryLevel) {
			this.batteryLevel = batteryLevel;
		}
		public PanelEnergyTableModel.PanelGroupEnergy[] getPanelGroups() {
			return panelGroups;
		}
		public void setPanelGroups(PanelEnergyTableModel.PanelGroupEnergy[] panelGroups) {
			this.panelGroups = panelGroups;
		}	
	}

	/**
	 * Moves the energy of a panel group that was just switched off back into the other groups and
	 * the battery.
	 */
	class PanelModelListener implements TableModelListener
	{
		@Override
		public void tableChanged(TableModelEvent e) 
		{
			if( e.getType() != TableModelEvent.UPDATE )
				return;
			
			// only the on/off column of a panel group matters here
			if( e.getColumn() != PanelEnergyTableModel.ON_OFF_COL )
				return;
			
			// Only the first row of the event is read, so a multi-row update is treated as that
			// one row.
			PanelEnergyTableModel.PanelGroupEnergy grp = getPanelModel().getGroup( e.getFirstRow() );
			
			if( grp.isOn() )
				return;
			
			int energy = grp.getEndEnergy();
			
			// The group is emptied before balancing so its own energy is not offered back to it.
			if( energy > 0 )
			{
				// rebalance the panels
				getPanelModel().setEnergy( e.getFirstRow(), 0 );
				balancePanels( "Turn Off Panel Group " + grp.getGroupName(), energy );
			}
		}
	}
}
