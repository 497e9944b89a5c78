/*
 * Shows each ship's SSD in its own tab and runs per-ship actions picked from a combo box and fired
 * by the Go button. Pieces arrive through the MultiPiecePanel methods, which keep three sequences
 * in step by index: the tabs, ssds (the attributes) and ssdComps (the rendered SSD components).
 * actionPerformed uses the selected tab's index to read both lists. Some actions swap the combo's
 * model into a sub-mode list whose entries lead back to the owner or non-owner list.
 * disableNotification silences stateChanged while tabs are added or selected in code, so only a
 * user's tab change reaches the game board.
 */
package gub.plugins.game.sfb;

import gub.ChatPanel;
import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.ui.DlgFleetView;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.adoppelt.GIFEncoder;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

public class MultishipSSDPanel extends JPanel
    implements ActionListener, ChangeListener, MultiPiecePanel
{	
	/**
	 * Action command of the Go button; actionPerformed tests it before it reads the combo's
	 * selected string.
	 */
	private static final String GO_BUTTON = "go_button";
	private static final String ACTION_RELOAD_SSD = "Reload SSD";
    
	private static final String ACTION_ALLOC_DAMAGE = "Apply Damage";    
	private static final String ACTION_UNDO_DAMAGE = "Undo Damage";    

	private static final String ACTION_START_EDIT_SHIP = "Start Edit Ship";
	private static final String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";

	private static final String ACTION_ASSIGN_GUARDS = "Assign Guards";
	private static final String ACTION_COMMIT_ASSIGN_GUARDS ="Commit Guard Assignment";
	private static final String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
	
	private static final String ACTION_HR_RAIDS = "H&R Raids";
	private static final String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raids";
	private static final String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raids";
	
	private static final String ACTION_VIEW_NOTES = "View Notes";
	
	private static final String ACTION_IMPORT = "Import";
	private static final String ACTION_EXPORT = "Export";	
	private static final String ACTION_FLEET_VIEW = "Fleet View";	
	
	/**
	 * The action strings are both the labels shown in the combo and the keys compared in
	 * actionPerformed, so renaming a constant changes both at once.
	 */
	private static final String [] ownerActions = {ACTION_ALLOC_DAMAGE, ACTION_UNDO_DAMAGE,
												ACTION_START_EDIT_SHIP, ACTION_ASSIGN_GUARDS,
												ACTION_RELOAD_SSD, 
												ACTION_IMPORT, ACTION_EXPORT, ACTION_VIEW_NOTES};
	/**
	 * Offered to a panel built without ownership; leaving the H&R raid sub-mode restores this
	 * list.
	 */
	private static final String [] nonOwnerActions = {ACTION_HR_RAIDS, ACTION_RELOAD_SSD,
												ACTION_EXPORT, ACTION_VIEW_NOTES};
	/**
	 * The sub-mode lists hold only the ways out of their mode; they replace the combo's model
	 * until one of those entries is run.
	 */
	private static final String [] hrActions = {ACTION_ATTEMPT_HR_RAIDS, ACTION_CANCEL_HR_RAIDS};

	private static final String [] guardsActions = {ACTION_COMMIT_ASSIGN_GUARDS, ACTION_CANCEL_ASSIGN_GUARDS};
	private static final String [] editActions = {ACTION_STOP_EDIT_SHIP};
	
	SFBPlugin plugin;
	JTabbedPane tabs;
	/**
	 * Entry i of ssds (attributes) and of ssdComps (components) always belongs to tab i; only
	 * addPiece appends to them and only removePiece deletes from them, which keeps the three
	 * aligned.
	 */
	ArrayList ssds = new ArrayList();
	ArrayList ssdComps = new ArrayList();
	JButton goButton = new JButton("Go!!");
	JComboBox actionList;

	/**
	 * Holds the value last passed to setMode: addPiece starts every component at 4 and every exit
	 * path restores 4; starting an edit sets 1, and choosing boxes for guards or raids sets 2.
	 */
	int currentMode;
	/**
	 * The component whose ship was put into edit mode by the last Start Edit Ship.
	 */
	SSDModify editComp;
	/**
	 * While true, stateChanged returns at once, so tab changes made in code are not reported to
	 * the game board.
	 */
	boolean disableNotification;    
	
	/**
	 * The owner flag only decides which action list the combo starts with; the Fleet View button
	 * is added for both.
	 */
	public MultishipSSDPanel( SFBPlugin plugin, boolean owner )
	{
		this.plugin = plugin;
		tabs = new JTabbedPane();
		tabs.addChangeListener( this );
		setLayout( new BorderLayout() );
		add( tabs, BorderLayout.CENTER );
        
        if( owner ) {
        	actionList = new JComboBox( ownerActions );
        }
        else {
        	actionList = new JComboBox( nonOwnerActions );
        }
        
        JPanel northPanel = new JPanel();
        JPanel centerPanel = new JPanel();
        JPanel comboPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) ); 

        goButton.setMnemonic( KeyEvent.VK_G );
        goButton.setActionCommand( GO_BUTTON );
        goButton.addActionListener( this );
        goButton.setMargin(new Insets(1,1,1,1));

        comboPanel.add( actionList );
        comboPanel.add( goButton );
        centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        centerPanel.add( comboPanel );
        northPanel.setLayout( new BorderLayout() );
        JButton fleetViewButton = new JButton("Fleet View");
        fleetViewButton.setActionCommand(ACTION_FLEET_VIEW);
        fleetViewButton.addActionListener(this);

        northPanel.add(fleetViewButton, BorderLayout.WEST);
        northPanel.add( centerPanel, BorderLayout.CENTER );
        
        add( northPanel, BorderLayout.NORTH);
	}

    public void setupHotKey(String hotKey) {
        // Binds Shift plus the platform hot-key mask plus S, on key release, anywhere in the
        // focused window, and sends "ACTION_CLOSE" to actionPerformed.
        registerKeyboardAction( this, "ACTION_CLOSE", KeyStroke.getKeyStroke(KeyEvent.VK_S, GUBUI.getHotKeyMask() + KeyEvent.SHIFT_MASK, true), JComponent.WHEN_IN_FOCUSED_WINDOW );
    }

	/*====================================================================*
	 * INTERFACE MULTIPIECEPANEL 
	 *====================================================================*/

	public int getNumOfPieces()
	{ return tabs.getTabCount(); }

	/**
	 * Pieces without an "SSD" attribute are ignored, so no tab or list entry is created for them.
	 */
	public void addPiece( GamePieceAttributes p )
	{
		if( p == null ) return;
		SSD ssd = (SSD)p.getAttribute("SSD");
		if( ssd == null ) return;
		String shipName = p.getLabel();
		String directive = p.getPluginDir();
		JComponent comp = ssd.createUI(p.getPluginId(), directive, GUB.loadFilesAsResource());
		comp.setToolTipText("Ship "+shipName );
		// Only SSDComponent instances get scaling and mode 4; here p is cast to
		// SFBShipGamePieceAttributes, so such a component needs ship attributes.
		if (comp instanceof SSDComponent ) {
		    ((SSDComponent) comp).setScaling(((SFBShipGamePieceAttributes) p).getScaling());
		    ((SSDComponent) comp).setScale(true);
		    ((SSDComponent) comp).setMode( 4 );
		}
		comp.setLocation( 0, 0);
		ShipPanel panel = new ShipPanel(plugin.getGameController(), p, comp);
		JScrollPane scroller = panel.getScroller();

	        Util.debug( "width = " + comp.getWidth() + ", height = " + comp.getHeight());
		Dimension currentSize = getSize();
		Dimension compSize = new Dimension(comp.getWidth(), comp.getHeight());
		// A component that has not been sized reports 0 for width or height; the guard keeps a
		// zero maximum size from being set on the scroller.
		if (compSize.width > 0 && compSize.height > 0 )        
		   scroller.setMaximumSize( compSize);
		int width = currentSize.width;
		int height = currentSize.height;
		if (compSize.width > 0 && compSize.height > 0 )
		    panel.setSize( comp.getWidth()+30, comp.getHeight()/2 );
	    
		// Appended before the tab is added, so the new tab's index, always the last one, matches
		// the new list entries.
		ssds.add( p );
		ssdComps.add( comp );
		
		addTab( shipName, panel );
		// Grows this panel to at least the SSD's size on each axis, e.g. a current 400x300 with a
		// 600x200 SSD becomes 600x300.
		if( width < comp.getWidth() ) width = comp.getWidth();
		if( height < comp.getHeight() ) height = comp.getHeight();
		setSize( width, height );
	}

	public void selectPiece( GamePieceAttributes p )
	{
		if( p == null ) return;
		SSD ssd = (SSD)p.getAttribute("SSD");
		if( ssd == null ) return;
        String shipName = p.getLabel();
        // Tabs are matched by label; with duplicate labels the first one wins.
        int tabIndex = 0;
        for( ; tabIndex < tabs.getTabCount(); ++tabIndex ) {
            if( shipName.equals( tabs.getTitleAt(tabIndex) )) break;
        }
        // The loop stopped at the old tab count, which is exactly the index addPiece gives the
        // appended tab, so tabIndex already points at it.
        if( tabIndex >= tabs.getTabCount() ) addPiece( p );
        if( tabs.getSelectedIndex() != tabIndex ) {
            // Saves and restores the old flag instead of clearing it, so a selection made while
            // notification is already off keeps it off.
            boolean old = disableNotification;
            try {
                disableNotification = true;
                tabs.setSelectedIndex( tabIndex );
            }
            finally {
                disableNotification = old;
            }
        }
	}
    
	/**
	 * Matches by piece ID rather than label, swaps in the new attributes object, and returns true
	 * only when a new tab had to be created.
	 */
	public boolean updatePiece( GamePieceAttributes p )
	{
		if( p == null ) return false;
		SSD ssd = (SSD)p.getAttribute("SSD");
		if( ssd == null ) return false;
		SSDModify comp = null;
		boolean new_ssd = false;
		
		for ( int i = 0; i < ssds.size(); i++ ) {
			if (((GamePieceAttributes) (ssds.get(i))).getID().equals(p.getID())) {
				comp = (SSDModify) ssdComps.get(i);
				ssds.set( i, p );
				break;
			}
		}
		
		if ( comp == null ) {
			addPiece(p);
			// addPiece appends, and the null-SSD case was already rejected, so the last component
			// is the one just made.
			comp = (SSDModify) ssdComps.get(ssdComps.size()-1);
			new_ssd = true;
		}
		comp.setSSD( ssd );
		comp.update();
		return new_ssd;
	}	
    
	/**
	 * Renames only the first tab whose title matches. updateAllTabs runs only when none match; it
	 * rebuilds every title from the stored labels by index.
	 */
	public void renamePiece( String oldName, String newName )
	{
		if( oldName == null || newName == null ) return;
	
		for( int tabIndex = 0; tabIndex < tabs.getTabCount(); ++tabIndex ) {
			if( oldName.equals( tabs.getTitleAt(tabIndex) )) {
				tabs.setTitleAt( tabIndex, newName );
				return;
			}
		}
		updateAllTabs();
	}

    protected void updateAllTabs()
    {
        for( int i = 0; i < ssds.size(); ++i ) {
            GamePieceAttributes gpa = (GamePieceAttributes)ssds.get(i);
            tabs.setTitleAt( i, gpa.getLabel() );
        }
    }

	/**
	 * Finds the tab by label and removes the same index from the tabs and both lists, so they stay
	 * aligned; an unknown label changes nothing.
	 */
	public void removePiece( GamePieceAttributes p )
	{
		if( p == null ) return;
		SSD ssd = (SSD)p.getAttribute("SSD");
		if( ssd == null ) return;
        String shipName = p.getLabel();
        int tabIndex = 0;
        for( ; tabIndex < tabs.getTabCount(); ++tabIndex ) {
            if( shipName.equals( tabs.getTitleAt(tabIndex) )) break;
        }
        if( tabIndex < tabs.getTabCount() ) {
        	ssdComps.remove( tabIndex );
        	ssds.remove( tabIndex );
        	tabs.removeTabAt( tabIndex );
        }
    }
	
	// captures every SSD into its own GIF file in the given directory; each
	// file is named after the ship's label
	public void captureAllSSDs(String pathName, ChatPanel cp) {
		GamePieceAttributes gpa;
		Object comp;
		
		for ( int i = 0; i < ssds.size(); i++ ) {
			gpa = (GamePieceAttributes) ssds.get(i);
			comp = ssdComps.get(i);
			if (comp instanceof BaseSSDComponent) {
				// Path separators become dashes and dots become underscores, e.g. "Fed CA/1.2"
				// becomes "Fed CA-1_2". No extension is added. Only components that are
				// BaseSSDComponent are captured.
				String filename = gpa.getLabel().replace('/', '-').replace('\\', '-').replace('.', '_');
				try {
					captureSSD( pathName + File.separator + filename, (BaseSSDComponent) comp);
					// The log line is written only after a successful capture; an IOException
					// skips the log line for that ship, and the loop goes on to the next one.
					if ( cp != null ) cp.appendToLogFile( "^--SSD:" + gpa.getLabel() + "|" + filename );
				 }
				catch (IOException ex) {
				}
			}
		}
	}
	
	// captures an SSD to an image and saves it to a GIF file.
	public void captureSSD(String filename, BaseSSDComponent sc) throws IOException {
		
        // An AWTException from capture is printed and rethrown as an IOException, so no file is
        // written and the caller sees the error. An IOException is rethrown after the stream is
        // closed, and errors from close are ignored.
        BufferedOutputStream os = null;
		try {
		    Image capturedImage = sc.capture();
        	// Write the output to a gif file
		 	GIFEncoder encoder = new GIFEncoder(capturedImage);
		    os = new BufferedOutputStream(new FileOutputStream(filename));
            encoder.Write(os);
		} catch (AWTException ae) {
        	ae.printStackTrace();
        	throw new IOException(ae.toString());
        } catch (IOException ie) {
        	ie.printStackTrace();
        	throw ie;
		} finally {
	        if (os != null) {
    	        try {
        	        os.close();
            	} catch (IOException ie) {
            	}
        	}
		}
    }
	
	public void actionPerformed( ActionEvent e )
	{
		// Sent by the hot key: shows the board, and also hides the player's SSD when the board
		// reports its auxiliary windows hidden.
		if ( e.getActionCommand().equals("ACTION_CLOSE") ) {
			plugin.getGameBoard().showBoard();
			if (plugin.getGameBoard().hideAuxilaryWindows()) {   // if hidden, also hide ssds
                ((SFBGameBoard) plugin.getGameBoard()).hideMySsd();
			}			
		} else if ( e.getActionCommand().equals(ACTION_FLEET_VIEW)) {
			Frame frm = Util.getFirstFrame( this );
            DlgFleetView dlg = new DlgFleetView( frm, ssds );
            dlg.setVisible(true);			
		} else if ( e.getActionCommand().equals(GO_BUTTON) ) {
			// The selected tab index is used as the index into both ssds and ssdComps.
			if (tabs.getSelectedIndex() < 0)
				return;
			tabs.getTitleAt(tabs.getSelectedIndex());
			SFBShipGamePieceAttributes gpa = (SFBShipGamePieceAttributes) ssds.get(tabs.getSelectedIndex());
			SSD ssd = (SSD) gpa.getAttribute("SSD");
			SSDModify sc = (SSDModify) ssdComps.get(tabs.getSelectedIndex());
						
			// Reload removes and re-adds the piece, which builds a new component from its SSD and
			// moves the ship's tab to the end.
			if (ACTION_RELOAD_SSD.equals(actionList.getSelectedItem())) {
				removePiece(gpa);
				addPiece(gpa);
			} else if (ACTION_IMPORT.equals(actionList.getSelectedItem())) {
				JFileSaver saver = new JFileSaver( "." );
				saver.setFileFilter(new ExtensionFilter( "ssd", "SSD Export File" ));
				if( saver.showOpenDialog( Util.getFirstFrame( this )) != JFileChooser.CANCEL_OPTION ) {
					try {
						// The imported text is applied to the existing SSD object in place; the
						// change event, the status refresh and the repaint follow only if import
						// throws nothing.
						SSD.importString( ssd, saver.getTextToSave() );
						gpa.firePieceChangeEvent("SSD");
						gpa.updateSystemBoxStatus();
						sc.update();
					} catch( LoadFailedException exc ) {
						exc.printStackTrace();
						JOptionPane.showMessageDialog( this, exc.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
					}					
				}
			} else if (ACTION_EXPORT.equals(actionList.getSelectedItem())) {
				JFileSaver saver = new JFileSaver( "." );
				saver.setTextToSave( Util.exportString( ssd ));
				saver.setFileFilter(new ExtensionFilter( "ssd", "SSD Export File" ));
				saver.setExtension( "ssd" );
				saver.showSaveDialog( Util.getFirstFrame( this ) );
			} else if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem())) {
				// Undo works on the live game piece looked up by ID from the controller, not on
				// the stored attributes; a cancelled dialog returns before any damage is undone.
				SFBShipGamePiece sgp = (SFBShipGamePiece) plugin.getGameController().getGamePiece(gpa.getID());
				SelectUndoDamageDlg dlg = new SelectUndoDamageDlg(Util.getFirstFrame(this),
							"Select Amount to Undo", sgp, plugin.getGameController());
				if (dlg.wasCancelled())
					return;
				sgp.undoDamage(dlg.getUndoDamage());
				sgp.updateSystemBoxStatus();				
			} else if (ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem())) {
				DamageDlg dlg = gpa.getDamageDlg((Frame) Util.getWindowAncestor(this),gpa,plugin);
				UIUtils.centerDialog( dlg );
				dlg.setVisible(true);
				// Allocation runs only when the dialog reports more than zero internals; when
				// plugin.allocateDamage returns true, the user is asked whether to remove the ship
				// from the board.
				int dwd = dlg.getTotalInternals();
				if ( dwd > 0 ) {
					DACAllocator dac = dlg.createDACAllocator();
					dac.setFrame( (Frame) Util.getWindowAncestor(this) );
					if ( plugin.allocateDamage( dac, gpa, dwd) ) {
						int answer = JOptionPane.showConfirmDialog(this, "Do you want to remove the ship from play?", "Remove Ship", JOptionPane.YES_NO_OPTION);
						if (answer == JOptionPane.YES_OPTION) 
							plugin.getGameBoard().removePiece(plugin.getGameController().getGamePiece(gpa.getID()));
					}
				}
				// The SSD change event fires whenever the dialog was not cancelled, even when no
				// internals were allocated.
				if (!dlg.wasCancelled())
					gpa.firePieceChangeEvent("SSD");
			} else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem())) {
				// Entering edit mode leaves only "Stop Edit Ship" in the combo; stopping returns
				// to mode 4, publishes the SSD change and restores the owner list.
				currentMode = 1;
				sc.setMode( currentMode );
				editComp = sc;
				actionList.setModel(new DefaultComboBoxModel(editActions));
				actionList.setSelectedIndex(0);
			} else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem())) {
				int editIndex = ssdComps.indexOf(editComp);
				if (editIndex >= 0) {
					sc = editComp;
					gpa = (SFBShipGamePieceAttributes) ssds.get(editIndex);
				}
				currentMode = 4;
				sc.setMode( currentMode );
				gpa.firePieceChangeEvent("SSD");
				gpa.updateSystemBoxStatus();
				actionList.setModel(new DefaultComboBoxModel(ownerActions));
				actionList.setSelectedIndex(0);
			} else if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || 
				ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) { 
				// Guards and H&R raids share box selection in blue. Guard assignment first loads
				// the current assignment as the selection, and a locked piece returns before the
				// mode or combo changes.
				ssd.setSelectionColor(Color.blue);
				if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
					if (gpa.isAssignGuardLocked())
						return;
					ssd.setSelectedBoxString(gpa.getGuardAssignments());   // set selection list to current assignment
					((JComponent) sc).repaint();
				}
				currentMode = 2;
				sc.setMode( currentMode );
				if (ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
					actionList.setModel(new DefaultComboBoxModel(hrActions));
				} else {
					actionList.setModel(new DefaultComboBoxModel(guardsActions));
				}
				actionList.setSelectedIndex(0);
			} else
			if (ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || 
							ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
							ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) ) { 
				// All three exits return to mode 4 and clear the selection; only commit copies the
				// selected boxes into the guard assignments first. Cancelling raids restores the
				// non-owner list and the others the owner list.
				currentMode = 4;
				sc.setMode( currentMode );
			    if (ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) 	
						gpa.setGuardAssignments(ssd.getSelectedBoxString());
				ssd.resetSelectionColor();
				ssd.clearSelectedBoxList();
				((JComponent) sc).repaint();				
				if (ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()))
					actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
				else
					actionList.setModel(new DefaultComboBoxModel(ownerActions));
				actionList.setSelectedIndex(0);
			} else if (ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem())) {
				// The selected boxes are sent as a single-ship hit-and-run request only when at
				// least one box was chosen; either way the selection is cleared and the non-owner
				// list comes back.
				currentMode = 4;
				sc.setMode( currentMode );
				StringBuffer buf = ssd.getSelectedBoxString();
				System.out.println ("HR Raids: buf = " + buf.toString());
				if ( buf != null && buf.length() > 0 ) {
					SFBPlugin.ShipHitRunRequest shr = new SFBPlugin.ShipHitRunRequest (gpa.getID(), buf);
					SFBPlugin.HitRunRequest hr = new SFBPlugin.HitRunRequest();
					hr.add(shr);
					plugin.attemptHitAndRun(hr);
				}
				ssd.resetSelectionColor();
				ssd.clearSelectedBoxList();
				((JComponent) sc).repaint();				
				actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
				actionList.setSelectedIndex(0);
			} else if (ACTION_VIEW_NOTES.equals(actionList.getSelectedItem())) {
				// The notes file is the ship definition name with ".def" replaced by ".txt", e.g.
				// "ca.def" becomes "ca.txt", looked up in the plugin's library directory. Other
				// names return silently, and any read failure shows the no-notes message.
				String shipDefName = gpa.getShipDefFilename();
				//  should end with .def, replace with .txt
				if ( ! shipDefName.endsWith(".def"))
					return;
				String baseName = shipDefName.substring(0, shipDefName.length() - 4);
				String fileName = baseName + ".txt";
				String fullPath = Util.getFullPath( GUB.getLibraryDir(gpa.getPluginId()), fileName, false );
				try {
					StringBuffer notes = ReaderUtil.readFileIntoBuffer( fullPath );
					new NotesDlg( Util.getFirstFrame( this ), "Notes", notes.toString() );
				} catch (IOException ioe) {
					JOptionPane.showMessageDialog( this, "Sorry. No user notes on this ship." );
				}
			}
		}
	}

	/**
	 * Forwards the newly selected ship's ID to the game board, but only for user-driven changes
	 * and only when the index is within ssds.
	 */
	public void stateChanged( ChangeEvent e )
	{
		if (disableNotification )
			return;
		if( tabs.getSelectedIndex() < ssds.size() && tabs.getSelectedIndex() >= 0 ) {
			GamePieceAttributes ssd = (GamePieceAttributes)ssds.get( tabs.getSelectedIndex() );
			plugin.getGameBoard().firePieceAuxilaryWindowSelected( ssd.getID() );
		}
	}

	/**
	 * Unlike selectPiece, this always resets the flag to false afterwards instead of restoring an
	 * earlier value.
	 */
	protected void addTab( String tabName, JComponent component )
	{
		try {
			disableNotification = true;
			tabs.addTab( tabName, component );
		}
		finally {
			disableNotification = false;
		}
	}
	
	/**
	 * Puts a one-row attribute table above the scrollable SSD component.
	 */
	static class ShipPanel extends JPanel
	{
		Component comp;
		JScrollPane scroller;
		JTable table;
	
		public ShipPanel( GameController gc, GamePieceAttributes gpa, Component comp )
		{
			this.comp = comp;
			init(gc,gpa,comp);
		}
		public Component getSSDComponent() {
			return comp;
		}
		public JScrollPane getScroller() {
			return scroller;
		}
		protected void init( GameController gc, GamePieceAttributes gpa, Component comp )
		{
			scroller = new JScrollPane( comp );
			// The row shows only current speed, total EW and doubling status for this piece.
			table = new JTable( new SingleRowGamePieceAttributesTableModel( gc, gpa, new String[] { "current_speed","total_ew","doubling_status"} ) );
	    
			setLayout( new BorderLayout() );
			add( new JScrollPane(table), BorderLayout.NORTH );
			add( scroller, BorderLayout.CENTER );
	    
			// The viewport is set to the table's own preferred size, so the north scroll pane
			// takes only the room the single row needs.
			table.setPreferredScrollableViewportSize( table.getPreferredSize() );
			table.setFocusable( false );
			table.setRowSelectionAllowed( false );
			table.setColumnSelectionAllowed( false );
			table.setCellSelectionEnabled( false );
		}
	}	

	/**
	 * Modal dialog that shows itself from init; show() blocks until it is closed, so the
	 * constructor returns only after the user dismisses it.
	 */
	static class NotesDlg extends JDialog
	{
		public NotesDlg( Frame owner, String title, String notes )
		{
			super( owner, title, true ); // modal set for true
			init(notes);
		}
		private void init( String notes )
		{
			getContentPane().setLayout( new BorderLayout() );
			getContentPane().add( new NotesPanel( notes ), BorderLayout.CENTER );
		    JButton ok = new JButton( "OK" );
		    ok.addActionListener
		        ( new ActionListener()
		        	{ public void actionPerformed( ActionEvent ae )
		        		{
		        	    dispose();
		        	}
		        }
		        );
		    JPanel p = new JPanel( new FlowLayout( FlowLayout.CENTER ));
		    p.add( ok );
			getContentPane().add( p, BorderLayout.SOUTH );
		    
			setDefaultCloseOperation( DISPOSE_ON_CLOSE );
			pack();
			Dimension size = getSize();
			// Doubles the packed size in both directions, e.g. 300x200 becomes 600x400, before
			// centering.
			size.height *= 2;
			size.width *= 2;
			setSize( size );

			UIUtils.centerDialog( this );
			show();
		}
	}

	/**
	 * Read-only text area for the notes, with word-wrapped lines.
	 */
	static class NotesPanel extends JPanel
	{
		public NotesPanel( String notes )
		{ init(notes); }
		protected void init( String notes )
		{
            JTextArea ta = new JTextArea(notes);
            ta.setEditable( false );
            ta.setWrapStyleWord( true );
            ta.setLineWrap( true );
			setLayout( new BorderLayout() );
			add( new JScrollPane( ta ), BorderLayout.CENTER );
			
			// The maximum width is a quarter of the screen width, e.g. 1920 gives 480, while the
			// maximum height stays the full screen height.
			Dimension max = Toolkit.getDefaultToolkit().getScreenSize();
			max.width /= 4;
			setMaximumSize( max );
		}
	}
}
