/*
 * Dialog that shows each unit's SSD user interface in a scrollable grid. The constructor builds
 * one component per unit that has an "SSD" attribute and skips units without one. The spinner sets
 * how many components go in each row. The size combo box resizes the image of every SSDComponent
 * in the grid. The Close button, the Enter key and closing the window all dispose the dialog.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.GUB;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SSDComponent;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.foam.FoamLoader;

public class DlgFleetView extends JDialog implements ActionListener,
		ChangeListener, ItemListener {
	private JButton btnClose;
	private JComboBox cmdShipSize;
	private JSpinner spinShipsPerRow;
	private JScrollPane scrollPane;
	private JPanel shipPanel;
	/**
	 * Image sizes are kept in the same order as the combo entries Tiny, Small, Medium, Large,
	 * because itemStateChanged looks them up by the selected index.
	 */
	private List shipSizes;
	
	public DlgFleetView( Frame owner, List units ) {
		super(owner,"Fleet View",true);
		
		JPanel jp = FoamLoader.loadResource("forms/sfb/FleetView.gui_xml");		
		setContentPane(jp);
		

		btnClose = (JButton) DialogResource.getComponentByName(jp, "btnClose");
		cmdShipSize = (JComboBox) DialogResource.getComponentByName(jp, "cmdShipSize");
		spinShipsPerRow = (JSpinner) DialogResource.getComponentByName(jp, "spinShipsPerRow");
		scrollPane = (JScrollPane) DialogResource.getComponentByName(jp, "scrollPane");
		
		// The spinner starts at 3, ranges from 1 to 10 and steps by 1. Its start value matches the
		// initial GridLayout(0,3).
		spinShipsPerRow.setModel(new SpinnerNumberModel(new Integer(3),new Integer(1),new Integer(10),new Integer(1)));
		spinShipsPerRow.getModel().addChangeListener(this);

		String[] shipSizeName = { "Tiny","Small","Medium","Large" };
		
		cmdShipSize.setModel(new DefaultComboBoxModel(shipSizeName));
		// Index 1 is "Small", whose 200x300 entry matches the size each SSDComponent is given
		// below. The selection is set before the item listener is added, so itemStateChanged does
		// not run here.
		cmdShipSize.setSelectedIndex(1);
		
		cmdShipSize.addItemListener(this);
		
		
		shipSizes = new ArrayList();
		
		shipSizes.add(new Dimension(60,100));
		shipSizes.add(new Dimension(200,300));
		shipSizes.add(new Dimension(300,500));
		shipSizes.add(new Dimension(500,800));
		
		btnClose.addActionListener(this);

		shipPanel = new JPanel();
		// Zero rows lets GridLayout add rows as needed with a fixed column count. For example, 7
		// ships at 3 per row fill 3 rows.
		shipPanel.setLayout(new GridLayout(0,3));
		for( int i=0; i<units.size(); i++ ) {
			SFBShipGamePieceAttributes gpa = (SFBShipGamePieceAttributes)units.get(i);
			SSD ssd = (SSD)gpa.getAttribute("SSD");
			
			if( ssd != null ) {
				gpa.getLabel();
				String dir = gpa.getPluginDir();
				
				// createUI may return a component that is not an SSDComponent. Such a component is
				// added without scaling or resizing.
				JComponent path = ssd.createUI(gpa.getPluginId(), dir, GUB.loadFilesAsResource() );

				path.setLocation(0,0);
				
				if( path instanceof SSDComponent ) {
					((SSDComponent)path).setScale(true);
					((SSDComponent)path).setImageSize(200, 300);
				}
				
				shipPanel.add(path);
			}
		}

		scrollPane.setViewportView(shipPanel);
		
		// Sizes the dialog after the grid is filled and placed in the scroll pane.
		pack();
		
		setLocationRelativeTo(owner);
		// Pressing Enter activates Close.
		getRootPane().setDefaultButton(btnClose);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

	}

	
	public void actionPerformed(java.awt.event.ActionEvent e) {
		DlgUtils.invokeHandler(this,e);
	}
	
	public void onbtnClose() {
		dispose();
	}


	/**
	 * Changes the column count by replacing the layout. The grid is invalidated first and the
	 * scroll pane validated after, so the cells are laid out again. For example, a spinner value
	 * of 4 gives 4 columns.
	 */
	public void stateChanged(ChangeEvent e) {
		Integer n = (Integer)spinShipsPerRow.getValue();

		shipPanel.invalidate();

		shipPanel.setLayout(new GridLayout(0,n.intValue()));
		
		scrollPane.validate();
	}

	/**
	 * A combo selection change sends item events for both the deselected and the selected entry.
	 * Each event applies the size of the current selection, so the result is the same.
	 */
	public void itemStateChanged(ItemEvent e) {
		int index = cmdShipSize.getSelectedIndex();
		
		shipPanel.invalidate();
		
		Dimension d = (Dimension)shipSizes.get(index);
		
		int n = shipPanel.getComponentCount();
		
		for( int i=0; i<n; i++ ) {
			JComponent comp = (JComponent)shipPanel.getComponent(i);
			
			if( comp instanceof SSDComponent ) {
				((SSDComponent)comp).setImageSize(d.width, d.height);
			}
		}
		
		// The scroll pane is repainted and validated so the resized images are drawn and laid out
		// again.
		scrollPane.repaint();
		scrollPane.validate();
	}
}
