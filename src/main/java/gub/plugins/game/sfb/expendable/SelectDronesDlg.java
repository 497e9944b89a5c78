/*
 * Shows a modal list editor for one rack's drone or missile loadout. The constructor copies the
 * given definitions into a list model, builds the buttons and shows the dialog, which blocks until
 * OK or Cancel disposes it. Add picks a definition from DroneDefLibraryDlg, and Delete removes the
 * selected rows. The transfer buttons move entries between the loadout and the storage vector.
 * Every addition goes through addDrone, which refuses an entry whose container size would push the
 * total over the capacity. After the constructor returns, callers read getDroneLoadout and
 * getDroneStorage; both give null unless OK was pressed.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.fc.expendable.ContainerType;
import gub.Util;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.UIUtils;

public class SelectDronesDlg extends JDialog implements ActionListener {
	static final String ACTION_OK		= "ACTION_OK";
	static final String ACTION_CANCEL   = "ACTION_CANCEL";
	static final String ACTION_ADD      = "ACTION_ADD";
	static final String ACTION_DELETE   = "ACTION_DELETE";
	
	private static final String ACTION_XFER_TO	  = "ACTION_XFER_TO";
	private static final String ACTION_XFER_FROM  = "ACTION_XFER_FROM";
	
	/**
	 * Starts true and only the OK action clears it, so closing the window from its frame also
	 * counts as cancelled.
	 */
	boolean 	wasCancelled = true;
	/**
	 * Total container size the loadout may hold; addDrone compares it against the summed sizes of
	 * the listed entries plus the new one.
	 */
	float		capacity;
	String		expType;
	JList 		loadout;
	JButton 	addBtn;
	JButton 	deleteBtn;
	JButton 	xferToBtn;
	JButton 	xferFromBtn;
	/**
	 * Storage that the transfer actions add to and take from; getDroneStorage hands it back.
	 */
	Vector		droneStorage;
	SFBPlugin   plugin;
	
	public SelectDronesDlg( Frame parent, String title, Vector definitions, String type, float capacity, SFBPlugin plugin ) {
		this( parent, title, definitions, type, capacity, true, null, plugin );
	}	
	
	/**
	 * @param definitions current drone loadout.
	 * @param editable true if we can edit the "definitions"
	 * @param storage if not null is a pointer to a vector of other drones that could be transferred.
	 *      if non null then the transfer buttons are enabled.
	 */
	public SelectDronesDlg( Frame parent, String title, Vector definitions, String type, float capacity, boolean editable, Vector storage, SFBPlugin plugin ) {
		super( parent, title, true );
		
		expType = type;
		this.capacity = capacity;
		this.plugin = plugin;
		droneStorage = Util.copyVector(storage);
		
		// init ends in show(), which blocks on this modal dialog, so the constructor returns only
		// once the dialog is disposed. The transfer buttons are enabled only when a storage vector
		// was given.
		init( definitions, editable, storage != null );
	}
	
	protected void init( Vector definitions, boolean editable, boolean hasStorage ) {
		DefaultListModel dlm = new DefaultListModel(); 
		if (definitions != null) {
			for (int i = 0; i < definitions.size(); i++) {
				dlm.addElement( definitions.elementAt(i) );
			}
		}
		loadout = new JList(dlm);
		
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( loadout, BorderLayout.CENTER );
		getContentPane().add( createButtons(editable, hasStorage), BorderLayout.EAST );
		pack();
		// Runs after pack so the Add button has its laid-out size. The dialog is then made twice
		// that button's width, keeping the packed height.
		Dimension d = addBtn.getSize();
		Dimension d2 = getSize();
		setSize( d.width * 2, d2.height );
		UIUtils.centerDialog( this );
		show();
	}
	
	
	/**
	 * Builds the OK / Cancel buttons and the loadout editing buttons.
	 */
	protected JPanel createButtons(boolean editable, boolean hasStorage ) {
		JPanel p2 = new JPanel( new BorderLayout() );
		JPanel p1 = new JPanel();
		p1.setLayout( new BoxLayout( p1, BoxLayout.Y_AXIS ) );
		
		addBtn    = createButton( "Add", ACTION_ADD, 'A' );
		deleteBtn = createButton( "Delete", ACTION_DELETE, 'D' );
		// The xferToBtn field holds the "Xfer from Storage" button and xferFromBtn the "Xfer to
		// Storage" one; the action command decides what each does.
		xferToBtn = createButton( "Xfer from Storage", ACTION_XFER_FROM, 'F' );
		xferFromBtn = createButton( "Xfer to Storage", ACTION_XFER_TO, 'X' );
		
		p1.add( createButtonPanel( createButton( "OK", ACTION_OK, 'O' ) ) );
		p1.add( createButtonPanel( createButton( "Cancel", ACTION_CANCEL, 'C' ) ) );
		
		p1.add( Box.createVerticalStrut( 10 ) );

		p1.add( createButtonPanel( addBtn ) );
		p1.add( createButtonPanel( deleteBtn ) );
		p1.add( createButtonPanel( xferToBtn ) );
		p1.add( createButtonPanel( xferFromBtn ) );
		
		// based upon editting flag, enable / disable, 
		// the add & delete buttons.
		addBtn.setEnabled(editable);
		deleteBtn.setEnabled(editable);
		xferToBtn.setEnabled(hasStorage);
		xferFromBtn.setEnabled(hasStorage);

		// put it top aligned.
		p2.add( p1, BorderLayout.NORTH );
		return p2;	
	}
	
	/**
	 * Every button reports to this dialog's actionPerformed through its command string. The
	 * tooltip spells "Xfer" out as "Transfer".
	 */
	protected JButton createButton(String t, String a, char m ){
		JButton b = new JButton(t);
		b.setMnemonic(m);
		b.setActionCommand( a );
		b.addActionListener( this );
		b.setToolTipText(t.replaceFirst("Xfer","Transfer"));
		return b;
	}
	
	protected JPanel createButtonPanel( JButton b ) {
		JPanel p = new JPanel( new BorderLayout() );
		p.add( b, BorderLayout.CENTER );
		return p;
	}
	
	/**
	 * validate and add a new drone def to our definitions.
	 */
	protected boolean addDrone( ExpendableTypeDef def ){
		DefaultListModel dlm = (DefaultListModel)loadout.getModel();
		
		if (def == null) return false;
		
		// An entry whose container type the expendable type does not know skips the capacity check
		// and is added as is.
		ContainerType containerType = 
			ExpendableType.getType(expType).getContainerType(def.getContainerType());
		if (containerType != null) {
			float total = 0;
			
			// Sums the sizes of the entries already listed, counting only those with a known
			// container type.
			for (int i = 0; i < dlm.size(); i++ ) {
				ExpendableTypeDef def1 = (ExpendableTypeDef)dlm.elementAt(i);
				ContainerType containerType1 = ExpendableType.getType(expType).getContainerType(def1.getContainerType());
				if (containerType1 != null) {
					total += containerType1.getSize();
				}				
			}
			// The new entry fits while the total stays at or below capacity. With capacity 4 and
			// two listed entries of size 1.5, a size-1 entry (total 4) is added, but another
			// size-1.5 entry (total 4.5) is refused with a message.
			if (capacity < (total + containerType.getSize())) {
				JOptionPane.showMessageDialog(
					loadout, 
					"Drone/Missile selected will not fit in the rack. Not enough room", 
					"Not Enough Room",
					JOptionPane.ERROR_MESSAGE
				);
				return false;
			}
		}
		dlm.addElement(def);
		return true;
	}
	
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals(ACTION_ADD)) {
			DroneDefLibraryDlg dlg = new DroneDefLibraryDlg( Util.getFirstFrame(this),  "Select Drone Definition", expType, plugin);
			ExpendableTypeDef def = dlg.getDefinition();
			// A null definition from the library dialog makes addDrone return false without
			// changes.
			addDrone(def);
		}
		else if (ae.getActionCommand().equals(ACTION_DELETE)) {
			int[] selIdx = loadout.getSelectedIndices();
			if (selIdx == null || selIdx.length == 0) return;
			
			DefaultListModel dlm = (DefaultListModel)loadout.getModel();
			int select = selIdx[0];
			
			// getSelectedIndices is ascending, so removing from the last index down keeps the
			// earlier indices pointing at the right rows.
			for (int i = selIdx.length - 1; i >= 0; i-- ) {
				dlm.removeElementAt(selIdx[i]);
			}

			// Reselects the row that moved into the first removed slot, or the new last row when
			// that slot is past the end. For example, deleting rows 3 and 4 of five leaves three
			// rows, so row 2 is selected.
			if( select < dlm.size()) {
				loadout.setSelectedIndex(select);
			}
			else if( select == dlm.size() && select >=0) {
				loadout.setSelectedIndex(select-1);
			}
		}
		else if (ae.getActionCommand().equals( ACTION_OK )) {
			dispose();
			// Only this branch clears the flag, which is what lets the two getters return data.
			wasCancelled = false;
		}
		else if (ae.getActionCommand().equals( ACTION_CANCEL )) {
			dispose();
		}
		else if (ae.getActionCommand().equals(ACTION_XFER_TO)) {
			int[] selIdx = loadout.getSelectedIndices();
			if (selIdx == null || selIdx.length == 0) return;
			
			DefaultListModel dlm = (DefaultListModel)loadout.getModel();
			int select = selIdx[0];
			
			// Walks the selection from the last index down, so the moved entries are appended to
			// storage in reverse list order.
			for (int i = selIdx.length - 1; i >= 0; i-- ) {
				droneStorage.addElement(dlm.getElementAt(selIdx[i]));
				dlm.removeElementAt(selIdx[i]);
			}

			if( select < dlm.size()) {
				loadout.setSelectedIndex(select);
			}
			else if( select == dlm.size() && select >=0) {
				loadout.setSelectedIndex(select-1);
			}			
		}
		else if (ae.getActionCommand().equals(ACTION_XFER_FROM)) {
			DroneSelectionDlg dsd = new DroneSelectionDlg( Util.getFirstFrame(this), "Select Drone Definition", droneStorage );
			ExpendableTypeDef defs[] = dsd.getDefinitions();
			if (defs==null) return;
			
			// Each chosen entry leaves storage before addDrone is tried. The first one that does
			// not fit goes back to the end of storage and the loop stops. The later choices stay
			// in storage because they were never removed.
			for (int i = 0; i < defs.length; i++ ){
				droneStorage.removeElement(defs[i]);
				if (!addDrone(defs[i])) {
					// if it didn't add, then put back into storage.
					droneStorage.addElement(defs[i]);
					return;
				}
			}
		}
	}
	
	/**
	 * @return null if the dialog was cancelled.
	 */
	public Vector getDroneStorage(){
		if (wasCancelled) return null;
		return droneStorage;
	}

	
	/**
	 * @return the defs that are in the loadout. If cancelled this'll return null.
	 */
	public Vector getDroneLoadout() {
		if (wasCancelled) return null;
		// Returns a new vector filled from the list model in list order.
		Vector defs = new Vector();
		DefaultListModel dlm = (DefaultListModel)loadout.getModel();
		for (int i =0; i < dlm.size(); i++) {
			defs.addElement( dlm.elementAt(i) );
		}
		return defs;
	}
}
