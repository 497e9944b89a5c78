/*
 * Form for the end-of-turn choices shown inside a confirm dialog by the panel calculator. It loads
 * its layout from a GUI resource and fills both repair combo boxes with "None" followed by the
 * given group names. The caller reads the two checkboxes and the two selected names once the user
 * confirms.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import pd.foam.FoamLoader;

public class EOTAndroPanel extends JPanel implements ActionListener
{
	private JCheckBox dissipate;
	private JCheckBox absorbIntoBatts;
	private JComboBox repairPanel1;
	private JComboBox repairPanel2;
	
	public EOTAndroPanel( List groups )
	{		
		final JPanel panel = FoamLoader.loadResource("forms/sfb/tools/EOTPanel.gui_xml");
		this.setLayout( new BorderLayout() );
		this.add( panel, BorderLayout.CENTER );
		
		dissipate = (JCheckBox)DialogResource.getComponentByName( panel, "dissipate" );
		absorbIntoBatts = (JCheckBox)DialogResource.getComponentByName( panel, "absorbIntoBatts" );
		repairPanel1 = (JComboBox)DialogResource.getComponentByName( panel, "repairPanel1" );
		repairPanel2 = (JComboBox)DialogResource.getComponentByName( panel, "repairPanel2" );

		// "None" always sits at index 0, and the caller compares against it to mean no repair.
		List list = new ArrayList();
		list.add( "None" );
		list.addAll( groups );
		
		// Each combo box gets its own model so the two selections stay independent.
		repairPanel1.setModel( new DefaultComboBoxModel( list.toArray() ));
		repairPanel2.setModel( new DefaultComboBoxModel( list.toArray() ));

		dissipate.addActionListener( this );
		absorbIntoBatts.addActionListener( this );
	}
	
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		DlgUtils.invokeHandler(this, e);
	}
	
	/**
	 * Checkbox handlers do nothing; the state is only read through the getters after the dialog
	 * closes.
	 */
	public void ondissipate()
	{
	}
	
	public void onabsorbIntoBatts()
	{
	}

	public boolean isAborbIntoBatteries()
	{
		return absorbIntoBatts.isSelected();
	}
	
	public boolean isDissipate() 
	{
		return this.dissipate.isSelected();
	}
	
	public String getRepairPanel1()
	{
		// The model holds only "None" and the group names passed in, so the cast to String
		// matches.
		return (String)repairPanel1.getSelectedItem();
	}
	
	public String getRepairPanel2()
	{
		return (String)repairPanel2.getSelectedItem();
	}
	
}
