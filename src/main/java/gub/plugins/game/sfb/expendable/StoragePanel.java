/*
 * Edits a ship's drone and plasma-rack storage as two tables whose columns alternate between a
 * count from 0 to 99 and an ammunition type. Table edits go to tableChanged, which writes the
 * storage back to the ship attributes and fires the matching change. Attribute changes from the
 * game controller arrive through pieceEvent and replace each model's storage. Drone types are
 * reloaded from the library every time an editor opens, while plasma types are loaded once when
 * the panel is built. The tables are made editable when the attributes have a game controller or
 * when an "Eaf" change arrives.
 */
package gub.plugins.game.sfb.expendable;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class StoragePanel extends JPanel implements PieceListener, TableModelListener {
	/* largest count offered by the count editors. */
	private static final int MAX_TYPE_DRONES = 99;
	
	SFBShipGamePieceAttributes attribs;
	JTable droneStorage;
	JTable plasmaStorage;
	DroneDefLibraryPanel libPanel;
	
	public StoragePanel( GamePieceAttributes attribs ) {
		this.attribs = (SFBShipGamePieceAttributes)attribs;
		init();
	}
	
	protected void init() {
		SFBPlugin plugin = attribs.getGameController() == null ? null
			: (SFBPlugin)attribs.getGameController().getGamePlugin();
		
		JPanel pp = new JPanel();
		pp.setLayout( new BoxLayout( pp, BoxLayout.Y_AXIS ) );		
		setLayout( new BorderLayout() );
		add( pp, BorderLayout.CENTER );
	
		// without drone racks, offer the drone library.
		if (attribs.getDroneRacks() == null || attribs.getDroneRacks().size() == 0 ) {
			libPanel = new DroneDefLibraryPanel(null,plugin);
			add( libPanel,BorderLayout.EAST);
		}
		
		JPanel p1 = initDroneStorage(attribs);
		JPanel p2 = initPlasmaStorage(attribs);
		
		pp.add( p1 );
		pp.add( p2 );
		
		// size the viewports to fit the tables.
		droneStorage.setPreferredScrollableViewportSize(droneStorage.getPreferredSize());
		plasmaStorage.setPreferredScrollableViewportSize(plasmaStorage.getPreferredSize());
		
		droneStorage.setToolTipText("Drone Storage");
		plasmaStorage.setToolTipText("Plasma Rack Storage");

		if (attribs.getGameController() != null) {
			// Registers for this piece's events so pieceEvent can refresh the tables.
			attribs.getGameController().addPieceListener(attribs.getID(), this);
			((DroneStorageTableModel)droneStorage.getModel()).setEditable(true);
			((DroneStorageTableModel)plasmaStorage.getModel()).setEditable(true);
			
			if (libPanel != null) {
				libPanel.setType( "AlphaDrones" );
			}
		}
	}
	/**
	 * init the panel for drone storage.
	 */
	protected JPanel initDroneStorage(SFBShipGamePieceAttributes p) {
		JPanel p1 = new JPanel(new BorderLayout());
		droneStorage = new JTable( new DroneStorageTableModel(p.getDroneStorage(),3) );
		TableColumnModel cm = droneStorage.getTableHeader().getColumnModel();
		DynamicListCellEditor ce = new DynamicListCellEditor( new GetDroneStorageAmmo() );
		
		// determine multipliers.
		Vector mults = new Vector();
		// The strings "0" to "99" are the choices for every even column.
		for (int i=0;i<=MAX_TYPE_DRONES;i++) {
			mults.addElement(""+i);
		}
		ListCellEditor me = new ListCellEditor(mults);
		
		for (int i=0; i < cm.getColumnCount(); i++) {
			TableColumn c = cm.getColumn(i);
			// Even columns take a count and odd ones a type, so columns 0 and 2 use the count
			// editor and columns 1 and 3 the type editor.
			if ((i&1)==0) c.setCellEditor( me );
			else c.setCellEditor( ce );
		}
		
		// table edits are pushed back into the piece attributes.
		droneStorage.getModel().addTableModelListener(this);
		
		p1.add( new JLabel( "Drone Racks/Missile Storage : " ), BorderLayout.NORTH );
		p1.add( new JScrollPane( droneStorage ), BorderLayout.CENTER );
		return p1;
	}
	
	protected JPanel initPlasmaStorage( SFBShipGamePieceAttributes p ) {
		JPanel p2 = new JPanel(new BorderLayout());
		plasmaStorage = new JTable( new DroneStorageTableModel(p.getPlasmaStorage(),2) );
		TableColumnModel cm = plasmaStorage.getTableHeader().getColumnModel();
		// Plasma choices are read once here, unlike the drone choices, which are reloaded on every
		// edit.
		ListCellEditor ce = new ListCellEditor( getPlasmaRackAmmo() );
		
		// determine multipliers.
		Vector mults = new Vector();
		for (int i=0;i<=MAX_TYPE_DRONES;i++) {
			mults.addElement(""+i);
		}
		ListCellEditor me = new ListCellEditor(mults);
		
		for (int i=0; i < cm.getColumnCount(); i++) {
			TableColumn c = cm.getColumn(i);
			if ((i&1)==0) c.setCellEditor( me );
			else c.setCellEditor( ce );
		}
		
		plasmaStorage.getModel().addTableModelListener(this);
		
		p2.add( new JLabel( "Plasma Racks Storage : " ), BorderLayout.NORTH );
		p2.add( new JScrollPane( plasmaStorage ), BorderLayout.CENTER );
		return p2;
	}
	
	
	protected DroneTypeWrapper[] getPlasmaRackAmmo() {
		DroneTypeWrapper defs[] = null;
		Vector stated = null;
		DroneDefLibrary lib = new DroneDefLibrary();
		// Any failure while loading reports an error and returns an empty array, which leaves the
		// type editor with nothing to choose.
		try {
			lib = ((SFBPlugin)attribs.getGameController().getGamePlugin()).loadDroneLibrary("AlphaPlasmaRack");
		} 
		catch (Throwable e) {
			// report and offer no choices.
			JOptionPane.showMessageDialog(
				this, "Error Loading Plasma Rack Library", 
				"Loading Error", JOptionPane.ERROR_MESSAGE
			);
			e.printStackTrace();
			return new DroneTypeWrapper[0];
		}
			
		stated = lib.getPossibleTypeDefs();
		// A library with no definitions still yields a one-element array holding only the empty
		// wrapper.
		if (stated == null) {
			defs = new DroneTypeWrapper[1];
		}
		else {
			defs = new DroneTypeWrapper[ 1 + stated.size()];
			for (int i = 0; i < stated.size(); i++ ) {
				ExpendableTypeDef def = (ExpendableTypeDef)stated.elementAt(i);
				defs[i] = new DroneTypeWrapper(def);
			}
		}
		// The last slot always holds a wrapper built with no definition, after all the library
		// entries.
		defs[ defs.length-1 ] = new DroneTypeWrapper();
		return defs;		
	}

	/**
	 * we'll be a listener for eaf, and if set, enable editting of the storage tables.
	 * Also refreshes the tables when the storage attributes change.
	 */
	public void pieceEvent( PieceEvent pe ) {
		if (PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
			// if eaf is thrown, then set editing to be ok.
			if ("Eaf".equals(pe.getAttribute())) {
				((DroneStorageTableModel)droneStorage.getModel()).setEditable(true);
				((DroneStorageTableModel)plasmaStorage.getModel()).setEditable(true);
			}
			else if ("drone_storage".equals(pe.getAttribute())) {
				System.out.println("drone Storage attribute fired");
				if (droneStorage != null) {
					// Ends any open edit before the model gets the new storage vector; the library
					// panel, when shown, is reloaded as well.
					if (droneStorage.isEditing()) droneStorage.getCellEditor().stopCellEditing();
					((DroneStorageTableModel)droneStorage.getModel()).setDroneStorage((Vector)pe.getNewValue());
					if (libPanel != null ) libPanel.reload();
				}
			}
			else if ("plasma_storage".equals(pe.getAttribute())) {
				System.out.println("plasma Storage attribute fired");
				if (plasmaStorage!= null) {
					if (plasmaStorage.isEditing()) plasmaStorage.getCellEditor().stopCellEditing();
					((DroneStorageTableModel)plasmaStorage.getModel()).setDroneStorage((Vector)pe.getNewValue());
				}
			}
		}
	}
	
	public void tableChanged(TableModelEvent e) {
		// Events from the drone model update drone storage. Any other event, while a plasma table
		// exists, is taken as a plasma edit.
		if (droneStorage != null && e.getSource() == droneStorage.getModel() ) {
			attribs.setDroneStorage(((DroneStorageTableModel)droneStorage.getModel()).getStorage());    
			attribs.fireDroneStorageChange();
		}
		else if (plasmaStorage != null) {
			attribs.setPlasmaStorage( ((DroneStorageTableModel)plasmaStorage.getModel()).getStorage() );
			attribs.fireePlasmaStorageChange();
		}
	}
	
	/**
	 * Supplies the drone choices from the drone library each time the editor opens.
	 */
	class GetDroneStorageAmmo implements DynamicListCellEditor.ListChooser {
		DroneTypeWrapper defs[];
		
		public GetDroneStorageAmmo() {
			this(null);
		}
		public GetDroneStorageAmmo( Vector stated ) {
			setAmmo(stated);
		}
		
		/**
		 * Builds one wrapper per stated definition plus a trailing empty wrapper; a null vector
		 * gives only the empty one.
		 */
		public void setAmmo( Vector stated ) {
			if (stated == null) {
				defs = new DroneTypeWrapper[1];
			}
			else {
				defs = new DroneTypeWrapper[ 1 + stated.size()];
				for (int i = 0; i < stated.size(); i++ ) {
					ExpendableTypeDef def = (ExpendableTypeDef)stated.elementAt(i);
					defs[i] = new DroneTypeWrapper(def);
				}
			}
			defs[ defs.length-1 ] = new DroneTypeWrapper();
		}
		
		public Object[] getList( int r, int c ) {
			try {
				DroneDefLibrary lib = ((SFBPlugin)attribs.getGameController().getGamePlugin()).loadDroneLibrary("AlphaDrones");		
				if (lib!=null) {
					setAmmo(lib.getPossibleTypeDefs());
				}
				else setAmmo(null);
			}
			catch (FileNotFoundException fnfe) {
				setAmmo(null);
			}
			catch (IOException ioe) {
				setAmmo(null);
			}
			return defs;
		}
	}
}
