/*
 * Provides an interactive editor that overlays a ship definition's grid of system boxes on a
 * scanned image of the ship display, plus a few command-line conversions. Menu actions and mouse
 * events arrive on the Swing event thread and all change one shared ShipDefinition, which SSDImage
 * paints at the current scale factor. Boxes are placed by clicking inside a box on the image:
 * MouseClicked scans the grabbed pixels held by Pixelator for near-black edges to measure the box
 * grid, then adds boxes to the SSD and records each add for undo. The order of use matters: an
 * image must be loaded before clicks do anything, and the box size and edge offset are fixed on
 * the first add unless the grid dialog sets them first.
 */
package gub.plugins.game.fc.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.ShipDefinition;
import gub.plugins.game.fc.StackSummaryTableModel;
import gub.plugins.game.sfb.tools.GridSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;

/**
 * Serves as the single ActionListener for every menu item and the refresh button, and as the
 * selection listener for the box summary table; both dispatch into the shared def and ssdImage.
 */
public class SSDDefinitionTool
	extends JFrame
	implements ActionListener, ListSelectionListener
{
	// ============ static fields ============
	public static final String ACTION_LOAD_IMAGE = "LI";
	public static final String ACTION_LOAD_SHIP = "LS";
	public static final String ACTION_SAVE_SHIP = "SOS";
	/**
	 * Unlike ACTION_SAVE_SHIP, this command saves a serialized copy of the definition that has
	 * been scaled by sizeMultiplier, leaving the edited definition unscaled.
	 */
	public static final String ACTION_SAVE_SCALED_SHIP = "SOS_SCALED";
	public static final String ACTION_EXIT = "EXIT";
	public static final String ACTION_SELECT_PROPS = "SELECT_PROPS";
	public static final String ACTION_ALIGNMENT_MODE = "ACTION_ALIGNMENT_MODE";
	public static final String ACTION_AUTO_INC_MODE = "ACTION_AUTO_INC_MODE";
	public static final String ACTION_NORMAL_MODE = "ACTION_NORMAL_MODE";
	public static final String ACTION_OVERLAY_MODE = "ACTION_OVERLAY_MODE";
	public static final String ACTION_OVERLAY_AUTO_INC_MODE = "ACTION_OVERLAY_AUTO_INC_MODE";
	public static final String ACTION_SELECT_ALL = "ACTION_SELECT_ALL";
	public static final String ACTION_UNSELECT_ALL = "ACTION_UNSELECT_ALL";
	public static final String ACTION_UNDO_LAST_ADD = "ACTION_UNDO_LAST_ADD";
	public static final String ACTION_DELETE = "ACTION_DELETE";
	public static final String ACTION_COPY = "ACTION_COPY";
	public static final String ACTION_PASTE = "ACTION_PASTE";
	public static final String ACTION_EDIT = "ACTION_EDIT";

	public static final String ACTION_PANEL_GROUPS = "ACTION_PANEL_GROUPS";
	/**
	 * Used as a prefix rather than a whole command: the scale items append a signed integer such
	 * as "-4" or "2", and actionPerformed matches with startsWith and parses the suffix.
	 */
	public static final String ACTION_SCALE = "ACTION_SCALE";
	public static final String ACTION_SET_GRID = "ACTION_SET_GRID";
	public static final String ACTION_SHOW_SUMMARY = "ACTION_SHOW_SUMMARY";
	public static final String ACTION_SUMMARY_REFRESH = "ACTION_SUMMARY_REFRESH";
	public static final String ACTION_LEFT_ONE = "ACTION_LEFT_ONE";
	public static final String ACTION_RIGHT_ONE = "ACTION_RIGHT_ONE";
	public static final String ACTION_UP_ONE = "ACTION_UP_ONE";
	public static final String ACTION_DOWN_ONE = "ACTION_DOWN_ONE";
	public static final String ACTION_LEFT_16 = "ACTION_LEFT_16";
	public static final String ACTION_RIGHT_16 = "ACTION_RIGHT_16";
	public static final String ACTION_UP_16 = "ACTION_UP_16";
	public static final String ACTION_DOWN_16 = "ACTION_DOWN_16";

	/**
	 * Largest per-channel difference, in 0..255 units, at which a pixel still counts as matching a
	 * colour in closeEnough; with 20, an RGB of (18,5,0) counts as black but (21,0,0) does not.
	 */
	public static final int TOLERANCE = 20;

	// =============== per instance fields ===========

	File		loadedDef;
	/**
	 * The one definition edited by the whole tool; its SSD is shared with ssdImage, the summary
	 * table and the mouse handler, and its property table backs propTable.
	 */
	ShipDefinition	def = new ShipDefinition( true, false );

	JTable propTable;

	/**
	 * Canvas that draws the image and boxes; every screen coordinate it reports is the image
	 * coordinate multiplied by sizeMultiplier.
	 */
	SSDImage ssdImage;
	PixelGrabber pg;
	/**
	 * Pixel lookup for the loaded image; null until an image is loaded, and mouseReleased ignores
	 * clicks while it is null.
	 */
	Pixelator	lookup;
	/**
	 * Row-major ARGB pixels of the loaded image, width times height long, filled by the
	 * PixelGrabber and shared by reference with lookup.
	 */
	int[]		pixels;
	JTabbedPane	tab;
	JScrollPane	scroller;
	JLabel			mouseLocation;
	JPanel			summaryPanel;
	JTable			summaryTable;
	JPanel			ssdPanel;
	JMenuItem		summaryMenu;

	boolean startedFromMain;
	boolean overlayMode;
	boolean alignmentMode;
	boolean autoIncrement;
	/**
	 * When true, an add whose measured box size differs from the SSD box size asks for
	 * confirmation; it is turned off once the grid dialog changes any value and is never turned
	 * back on here.
	 */
	boolean checkSize = true;

	/**
	 * The host application's menu bar, held only while this tool has replaced it so that closing
	 * can put it back.
	 */
	JMenuBar savedMenuBar;
	WindowListener monitorFrame;
	/**
	 * Stack of AddBoxes records, newest last, popped by Undo Last Add; it is emptied whenever a
	 * new image or definition is loaded.
	 */
	Vector 	adds = new Vector();
	SSD.Box[]	clipboard;
	/**
	 * Parameters of the most recent successful add, reused by template mode so each click adds the
	 * same layout with the next designator.
	 */
	BoxTypeParams	lastBox = new BoxTypeParams();

	/**
	 * Screen pixels per image pixel; 2.0 draws at double size, so a click at screen (200,100) maps
	 * to image point (100,50).
	 */
	double sizeMultiplier = 1.0;
	/**
	 * Check-box items kept as groups so setCheckBoxMenuGroup can leave exactly one of them ticked,
	 * giving radio-button behaviour.
	 */
	ArrayList	scales = new ArrayList();
	ArrayList	modes = new ArrayList();
	
	/**
	 * Width in image pixels of the dark edge between boxes, set by the grid dialog or measured on
	 * the first add; half of it is added to a box's left and top edge to get its reference point.
	 */
	int offsetX = 0;
	int offsetY = 0;

	/**
	 * Undo record for one addBoxes call: the reference point and box counts later passed to
	 * SSD.removeBoxes.
	 */
	static class AddBoxes
	{
		public int x;
		public int y;
		public int numX;
		public int numY;
		public AddBoxes( int x, int y, int numX, int numY )
		{
			this.x = x;
			this.y = y;
			this.numX = numX;
			this.numY = numY;
		}
	}

	/*
	 * ListSelectionListener interface method.
	 */
	public void valueChanged( ListSelectionEvent evt )
	{
		// Any selection on the canvas is dropped first so the highlighted boxes always match just
		// the chosen summary row; with no row selected (index -1) nothing stays selected.
		def.getSSD().clearSelectedBoxList();
		if ( summaryTable.getSelectedRow() >= 0 )
		{
			def.getSSD().select( ( ( StackSummaryTableModel )summaryTable.getModel() ).getRow( summaryTable.getSelectedRow() ) );
		}
		ssdImage.repaint();
	}

	/**
	 * startedFromMain must be stored before initMenu runs, since it decides whether the menu bar
	 * is attached to this frame or to the host application.
	 */
	public SSDDefinitionTool( boolean startedFromMain )
	{
		this.startedFromMain = startedFromMain;
		initWindow();
		initMenu();
	}

	protected void initWindow()
	{
		JPanel pan;

		ssdPanel = pan = new JPanel();
		// Closing is left to SSDDefToolFrameMonitor so the user can confirm and the host's menu
		// bar can be restored.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle( "Fed Commander Definition Tool" );
		// The canvas starts with no image; setImage(null) returns before sizing, so the canvas
		// keeps its default size until an image is loaded.
		ssdImage = new SSDImage( null, def.getSSD() );
		scroller = new JScrollPane( ssdImage );
		tab = new JTabbedPane();
		pan.setLayout( new java.awt.BorderLayout() );
		pan.add( scroller, java.awt.BorderLayout.CENTER );
		mouseLocation = new JLabel( "Mouse : (-1,-1) Color: " );
		pan.add( mouseLocation, java.awt.BorderLayout.SOUTH );

		summaryPanel = new JPanel();
		summaryPanel.setLayout( new BorderLayout() );
		JButton	refresh = new JButton( "Refresh" );
		refresh.setActionCommand( ACTION_SUMMARY_REFRESH );
		refresh.addActionListener( this );
		summaryPanel.add( refresh, BorderLayout.NORTH );
		summaryTable = new JTable( new StackSummaryTableModel() );

		JScrollPane sp = new JScrollPane( summaryTable );
		summaryPanel.add( sp, BorderLayout.CENTER );
		// Sizes the scroll viewport to the empty table's preferred size, which keeps the summary
		// column narrow when shown beside the ship image.
		summaryTable.setPreferredScrollableViewportSize( summaryTable.getPreferredSize() );
		summaryTable.getSelectionModel().addListSelectionListener( this );

		// One MouseClicked object handles both clicks and motion so the drag anchor it keeps is
		// seen by press, drag and release alike.
		MouseClicked mc = new MouseClicked();
		ssdImage.addMouseListener( mc ); 
		ssdImage.addMouseMotionListener( mc );

		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( tab, BorderLayout.CENTER );
		tab.addTab( "Ship", pan );
		// The table edits def's property table through HashTableModel; loading a definition later
		// rebinds it with setHashTable.
		propTable = new JTable( new HashTableModel( def.getProperties(), "Property", "Value" ) );
		propTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		pan = new JPanel();
		pan.setLayout( new java.awt.BorderLayout() );
		pan.add( new JScrollPane( propTable ), java.awt.BorderLayout.CENTER );
		tab.addTab( "Properties", pan );

		monitorFrame = new SSDDefToolFrameMonitor();
		addWindowListener( monitorFrame );
		
		// A missing or unreadable icon only leaves the default frame icon; any error is swallowed.
		try
		{
			setIconImage( Util.loadImage( "data/sfbol/icons/shipdeficon.gif", true ).getImage() );
		} catch ( Throwable th )
		{}
	}

	protected void initMenu()
	{
		JMenuBar mb;
		JMenuItem mi;
		mb = new JMenuBar();
		// Platform menu shortcut modifier, so the shortcuts use Command on macOS and Control
		// elsewhere.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

		JMenu mfile = new JMenu( "File" );
		mfile.setMnemonic( KeyEvent.VK_F );
		mb.add( mfile );
		mi = new JMenuItem( "Load Image" );
		mi.setMnemonic( KeyEvent.VK_I );
		mi.setActionCommand( ACTION_LOAD_IMAGE );
		mi.addActionListener( this );
		// The final true makes these file shortcuts fire on key release, while the edit shortcuts
		// below fire on press.
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, mask, true ) );
		mfile.add( mi );

		mi = new JMenuItem( "Load Ship Definition" );
		mi.setMnemonic( KeyEvent.VK_L );
		mi.setActionCommand( ACTION_LOAD_SHIP );
		mi.addActionListener( this );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, mask, true ) );
		mfile.add( mi );

		mi = new JMenuItem( "Save Ship Definition" );
		mi.setMnemonic( KeyEvent.VK_S );
		mi.setActionCommand( ACTION_SAVE_SHIP );
		mi.addActionListener( this );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, mask, true ) );

		mfile.add( mi );

		mi = new JMenuItem( "Save Scaled Ship Definition" );
		mi.setMnemonic( KeyEvent.VK_S );
		mi.setActionCommand( ACTION_SAVE_SCALED_SHIP );
		mi.addActionListener( this );
		mfile.add( mi );

		mi = new JMenuItem( "Close" );
		mi.setMnemonic( KeyEvent.VK_X );
		mi.setActionCommand( ACTION_EXIT );
		mi.addActionListener( this );
		if ( Util.isRunningOnMac() )
			mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, mask, true ) );
		else
			mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, mask, true ) );
		
		mfile.add( mi );


		JMenu medit = new JMenu( "Edit" );
		medit.setMnemonic( KeyEvent.VK_E );
		mb.add( medit );

		mi = new JMenuItem( "Undo Last Add" );
		mi.setActionCommand( ACTION_UNDO_LAST_ADD );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, mask ) );
		mi.addActionListener( this );
		medit.add( mi );

		medit.add( new JSeparator() );

		mi = new JMenuItem( "Copy" );
		mi.setMnemonic( KeyEvent.VK_C );
		mi.setActionCommand( ACTION_COPY );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, mask ) );
		mi.addActionListener( this );
		medit.add( mi );

		mi = new JMenuItem( "Paste" );
		mi.setMnemonic( KeyEvent.VK_P );
		mi.setActionCommand( ACTION_PASTE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, mask ) );
		mi.addActionListener( this );
		medit.add( mi );

		mi = new JMenuItem( "Delete" );
		mi.setMnemonic( KeyEvent.VK_D );
		mi.setActionCommand( ACTION_DELETE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ) );
		mi.addActionListener( this );
		medit.add( mi );
		

		medit.add( new JSeparator() );

		mi = new JMenuItem( "Select All" );
		mi.setMnemonic( KeyEvent.VK_S );
		mi.setActionCommand( ACTION_SELECT_ALL );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, mask ) );
		mi.addActionListener( this );
		medit.add( mi );

		mi = new JMenuItem( "Un-select" );
		mi.setActionCommand( ACTION_UNSELECT_ALL );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U, mask ) );
		mi.addActionListener( this );
		medit.add( mi );

		medit.add( new JSeparator() );

		mi = new JMenuItem( "Edit Box" );
		mi.setMnemonic( KeyEvent.VK_E );
		mi.setActionCommand( ACTION_EDIT );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, mask ) );
		mi.addActionListener( this );
		medit.add( mi );

		medit.add( new JSeparator() );

		JMenu mimove = new JMenu( "Move" );
		mimove.setMnemonic( KeyEvent.VK_M );
		medit.add( mimove );

		mi = new JMenuItem( "Left One" );
		mi.setMnemonic( KeyEvent.VK_L );
		mi.setActionCommand( ACTION_LEFT_ONE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Right One" );
		mi.setMnemonic( KeyEvent.VK_R );
		mi.setActionCommand( ACTION_RIGHT_ONE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Up One" );
		mi.setMnemonic( KeyEvent.VK_U );
		mi.setActionCommand( ACTION_UP_ONE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_UP, KeyEvent.SHIFT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Down One" );
		mi.setMnemonic( KeyEvent.VK_D );
		mi.setActionCommand( ACTION_DOWN_ONE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Left 16" );
		mi.setActionCommand( ACTION_LEFT_16 );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, KeyEvent.ALT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Right 16" );
		mi.setActionCommand( ACTION_RIGHT_16 );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Up 16" );
		mi.setActionCommand( ACTION_UP_16 );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_UP, KeyEvent.ALT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		mi = new JMenuItem( "Down 16" );
		mi.setActionCommand( ACTION_DOWN_16 );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, KeyEvent.ALT_MASK ) );
		mi.addActionListener( this );
		mimove.add( mi );

		JMenu mtool = new JMenu( "Tool" );
		mtool.setMnemonic( KeyEvent.VK_T );
		mb.add( mtool );
		
		JMenu msize = new JMenu( "Scale" );
		msize.setMnemonic( KeyEvent.VK_S );
		mtool.add( msize );

		// Each scale item's command carries a code that actionPerformed maps to a factor: -4 to
		// 0.25, -3 to 0.333, -2 to 0.5, -1 to 0.667, 0 to 0.75, and 1, 2 and 4 used as they are.
		mi = new JCheckBoxMenuItem( "1:4" );
		mi.setActionCommand( ACTION_SCALE + "-4" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "1:3" );
		mi.setActionCommand( ACTION_SCALE + "-3" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "1:2" );
		mi.setActionCommand( ACTION_SCALE + "-2" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "2:3" );
		mi.setActionCommand( ACTION_SCALE + "-1" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "3:4" );
		mi.setActionCommand( ACTION_SCALE + "0" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "1:1" );
		mi.setMnemonic( KeyEvent.VK_1 );
		mi.setActionCommand( ACTION_SCALE + "1" );
		( (JCheckBoxMenuItem)mi ).setState(true);
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "2:1" );
		mi.setMnemonic( KeyEvent.VK_2 );
		mi.setActionCommand( ACTION_SCALE + "2" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JCheckBoxMenuItem( "4:1" );
		mi.setMnemonic( KeyEvent.VK_4 );
		mi.setActionCommand( ACTION_SCALE + "4" );
		mi.addActionListener( this );
		msize.add( mi );
		scales.add( mi );
		
		mi = new JMenuItem( "Specify Panel Groups" );
		mi.setMnemonic( KeyEvent.VK_P );
		mi.setActionCommand( ACTION_PANEL_GROUPS );
		mi.addActionListener( this );
		mtool.add( mi );

		mi = new JMenuItem( "Set Grid Size" );
		mi.setMnemonic( KeyEvent.VK_G );
		mi.setActionCommand( ACTION_SET_GRID );
		mi.addActionListener( this );
		mtool.add( mi );

		mi = new JMenuItem( "Show Box Summary" );
		mi.setActionCommand( ACTION_SHOW_SUMMARY );
		mi.addActionListener( this );
		mtool.add( mi );
		summaryMenu = mi;
		
		mtool.add( new JSeparator() );
		
		// The five mode items form one exclusive group; Normal starts ticked, matching all three
		// mode flags being false.
		mi = new JCheckBoxMenuItem( "Normal Mode" );
		mi.setMnemonic( KeyEvent.VK_M );
		mi.setActionCommand( ACTION_NORMAL_MODE );
		( (JCheckBoxMenuItem)mi ).setState(true);
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_L, mask  ) );
		mi.addActionListener( this );
		mtool.add( mi );
		modes.add( mi );

		mi = new JCheckBoxMenuItem( "Selection Mode" );
		mi.setMnemonic( KeyEvent.VK_M );
		mi.setActionCommand( ACTION_ALIGNMENT_MODE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, mask  ) );
		mi.addActionListener( this );
		mtool.add( mi );
		modes.add( mi );

		mi = new JCheckBoxMenuItem( "Template Mode" );
		mi.setMnemonic( KeyEvent.VK_M );
		mi.setActionCommand( ACTION_AUTO_INC_MODE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_PERIOD, mask  ) );
		mi.addActionListener( this );
		mtool.add( mi );
		modes.add( mi );

		mi = new JCheckBoxMenuItem( "Overlay Mode" );
		mi.setMnemonic( KeyEvent.VK_O );
		mi.setActionCommand( ACTION_OVERLAY_MODE );
		mi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_SLASH, mask  ) );
		mi.addActionListener( this );
		mtool.add( mi );
		modes.add( mi );

		mi = new JCheckBoxMenuItem( "Overlay Mode - Auto Enc" );
		mi.setMnemonic( KeyEvent.VK_O );
		mi.setActionCommand( ACTION_OVERLAY_AUTO_INC_MODE );
		mi.addActionListener( this );
		mtool.add( mi );
		modes.add( mi );

		// When launched inside the host with a global menu, the host's bar is swapped for this one
		// and saved in savedMenuBar; otherwise the menu belongs to this frame.
		if (!startedFromMain && GUBUI.globalMenu())
		{
			savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
			GUB.getGUB().getUI().setJMenuBar( mb );
		} else
			setJMenuBar( mb );
	}

	/**
	 * Drops references after close so the image, pixel array and SSD can be collected;
	 * ssdImage.nullify also calls nullify on the SSD, so the frame must not be used afterwards.
	 */
	public void nullify()
	{
		if ( ssdImage != null )
			ssdImage.nullify();

		
		loadedDef = null;
		def = null;

		propTable = null;

		ssdImage = null;
		pg = null;
		lookup = null;
		pixels = null;
		tab = null;
		scroller = null;
		mouseLocation = null;

		savedMenuBar = null;
		monitorFrame = null;
	}

	protected void updatePanels()
	{
	}

	protected void updateTitle()
	{
		if ( loadedDef != null )
		{
			setTitle( "Fed Commander Definition Tool (" + loadedDef.getPath() + ")" );
		} else
			setTitle( "Fed Commander Definition Tool" );

	}

	/**
	 * Ticks only the item that is the same object as the event source and unticks every other item
	 * in the list; an item missing from the list is left unchanged.
	 */
	static void setCheckBoxMenuGroup( Object selected, List checkBoxMenuItems )
	{
		for (int i = 0; i < checkBoxMenuItems.size(); i++)
		{
			JCheckBoxMenuItem mi = (JCheckBoxMenuItem)checkBoxMenuItems.get(i);
			mi.setState( mi == selected );
		}
	}
	
	public void actionPerformed( ActionEvent evt )
	{
		// Rebuilds the stacked summary from the current SSD; the table does not follow box edits
		// by itself, hence the Refresh button.
		if ( evt.getActionCommand().equals( ACTION_SUMMARY_REFRESH ) )
		{
			( ( StackSummaryTableModel )summaryTable.getModel() ).setStackedSummary( ( SSD.StackedSystemBoxSummary[] )def.getSSD().createBoxSummary( SSD.STACK_SUMMARY ) );
		} else if ( evt.getActionCommand().equals( ACTION_SHOW_SUMMARY ) )
		{
			// The menu text doubles as the visibility state: "Hide" means the panel is showing, so
			// the toggle removes it, otherwise it refreshes the data and docks it on the east
			// side.
			if ( summaryMenu.getText().equals( "Hide Box Summary" ) )
			{
				summaryMenu.setText( "Show Box Summary" );
				ssdPanel.remove( summaryPanel );
				ssdPanel.validate();
			} else
			{
				summaryMenu.setText( "Hide Box Summary" );
				( ( StackSummaryTableModel )summaryTable.getModel() ).setStackedSummary( ( SSD.StackedSystemBoxSummary[] )def.getSSD().createBoxSummary( SSD.STACK_SUMMARY ) );
				ssdPanel.add( summaryPanel, BorderLayout.EAST );
				ssdPanel.validate();
			}
		} else if (evt.getActionCommand().startsWith( ACTION_SCALE ))
		{
			try
			{
				// Strips the prefix and parses the rest, for example "ACTION_SCALE-2" gives -2,
				// which the chain below turns into 0.5; a positive code such as 2 stays 2.0, and a
				// parse failure is swallowed, leaving the old scale.
				this.sizeMultiplier = Integer.parseInt( evt.getActionCommand().substring( ACTION_SCALE.length() ) );
				if (this.sizeMultiplier <= -4)
					this.sizeMultiplier = 0.25;
				else if (this.sizeMultiplier <= -3)
					this.sizeMultiplier = 0.333;
				else if (this.sizeMultiplier <= -2)
					this.sizeMultiplier = 0.5;
				else if (this.sizeMultiplier <= -1)
					this.sizeMultiplier = 0.667;
				else if (this.sizeMultiplier <= 0)
					this.sizeMultiplier = 0.75;
				// The old size is captured before resize so the frame is packed only when the
				// canvas shrinks; when it grows, the scroll pane absorbs the change.
				Dimension size = ssdImage.getSize();
				ssdImage.resize();
				ssdImage.repaint();
				Dimension newSize = ssdImage.getSize();
				if (newSize.getHeight() < size.getHeight() || newSize.getWidth() < size.getWidth())
				{
					pack();
				}
				// The factor is stored as a string property so loading the definition later
				// restores the same scale and ticks the matching menu item.
				def.setProperty( "scaling", "" + this.sizeMultiplier );
				setCheckBoxMenuGroup( evt.getSource(), scales );
			} catch (Throwable th)
			{}
		} else if ( evt.getActionCommand().equals( ACTION_LOAD_IMAGE ) )
		{
			// The chooser opens in the remembered image folder; appending "/." to the folder
			// selects a path inside it, which makes the chooser show that folder's contents.
			JFileChooser jfc = new JFileChooser( new File( "." ).getPath() );
			jfc.setFileFilter( new ExtensionFilter( new String[]
																			{
																				"gif",
																				"jpg"
																			}, "Graphic Image" ) );
			jfc.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.imageDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );

			jfc.setDialogTitle( "Select image file" );
			if (
				jfc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION &&
					jfc.getSelectedFile().exists() )
			{
				// This icon, read from the path, is only a fallback; it is replaced below by one
				// built from the encoded image stored in the definition, so the display matches
				// what will be saved.
				ImageIcon img = new ImageIcon( jfc.getSelectedFile().getPath() );
				GUB.setUserInfoProp( "FC_SSDDefinionTool.imageDir", jfc.getSelectedFile().getParent() );
				try
				{
					// If encoding fails the error is printed and the path-based icon is shown, but
					// the definition then holds no new encoded image.
					Base64EncodedImage bei = new Base64EncodedImage( jfc.getSelectedFile().getPath(), false );

					def.setEncodedImage( bei );

					// flush the existing image.
					if ( img.getImage() != null )
						img.getImage().flush();
					img = new ImageIcon( bei.getImage() );
				} catch ( Throwable t )
				{
					t.printStackTrace();
				}
				ssdImage.setImage( img );
				// The image now lives inside the definition, so the external filename is set to
				// "none", and the undo stack is emptied because earlier adds belong to the old
				// image.
				def.getSSD().setImageFilename( "none" );
				adds = new Vector();
				// lookup is given the same array before grabPixels fills it; because it holds the
				// reference rather than a copy, it reads the grabbed pixels once grabPixels
				// returns.
				pixels = new int[img.getIconWidth() * img.getIconHeight()];
				pg = new PixelGrabber(
					img.getImage(),
					0,
					0,
					img.getIconWidth(),
					img.getIconHeight(),
					pixels,
					0,
					img.getIconWidth() );
				if ( lookup != null )
				{
					lookup.nullify();
					lookup = null;
				}
				lookup = new Pixelator( pixels, img.getIconWidth(), img.getIconHeight() );
				try
				{
					pg.grabPixels();
				} catch ( InterruptedException ex )
				{
					System.out.println( "Pixel grab interrupted for some reason." );
				}
				pg = null;
			}
		} else if ( evt.getActionCommand().equals( ACTION_LOAD_SHIP ) )
		{
			JFileChooser jfc = new JFileChooser( new File( "." ).getPath() );
			jfc.setFileFilter( new ExtensionFilter( "def", "Ship Definition" ) );
			jfc.setDialogTitle( "Select ship definition file" );
			if ( loadedDef != null )
				jfc.setSelectedFile( loadedDef );
			else
				jfc.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.definitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );

			if ( jfc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION )
			{
				File f = jfc.getSelectedFile();
				GUB.setUserInfoProp( "FC_SSDDefinionTool.definitionDir", f.getParent() );

				loadedDef = f;
				adds = new Vector();
				updateTitle();

				try
				{
					def.loadDefinition( f.getName(), f.getParent(), false );
					ssdImage.setSSD( def.getSSD() );
					// A missing property defaults to "1.0", so older definitions open at normal
					// size.
					String scaling = def.getProperty( "scaling", "1.0" ).trim();
					System.out.println("FCTool: scaling = " + scaling);
					
					try 
					{
						// An unparsable value is printed and the previous sizeMultiplier is kept.
						this.sizeMultiplier = new Double (scaling ).doubleValue();
					} catch (Throwable th)
					{
						th.printStackTrace();
					}
					// Turns the stored factor back into a menu code: 0.25 becomes -4, 0.333
					// becomes -3, any other value up to 0.5 becomes -2, and larger values are
					// compared unchanged, so 1.0 ticks "1:1" and 2.0 ticks "2:1".
					double norm = this.sizeMultiplier;
					if (norm == 0.25)
						norm = -4;
					else if (norm == 0.333)
						norm = -3;
					else if (norm <= 0.5)
						norm = -2;
					
					// Ticks each scale item whose parsed code equals norm and unticks the rest.
					for (int i = 0; i < scales.size(); i++)
					{
						JCheckBoxMenuItem ci = (JCheckBoxMenuItem)scales.get(i);
						ci.setSelected( Integer.parseInt(ci.getActionCommand().substring(ACTION_SCALE.length() ))  == norm );
					}
					
					
					// A definition with no embedded image keeps the current image and pixel
					// lookup, so box edits may run against pixels of an earlier image.
					if ( def.getEncodedImage() != null )
					{

						// reset the displayed image
						ImageIcon img = new ImageIcon( def.getEncodedImage().getImage() );
						ssdImage.setImage( img );
						pixels = new int[img.getIconWidth() * img.getIconHeight()];
						pg = new PixelGrabber(
							img.getImage(),
							0,
							0,
							img.getIconWidth(),
							img.getIconHeight(),
							pixels,
							0,
							img.getIconWidth() );
						if ( lookup != null )
						{
							lookup.nullify();
							lookup = null;
						}
						lookup = new Pixelator( pixels, img.getIconWidth(), img.getIconHeight() );
						try
						{
							pg.grabPixels();
						} catch ( InterruptedException ex )
						{
							System.out.println( "Pixel grab interrupted for some reason." );
						}
						pg = null;
					}

					( ( HashTableModel )propTable.getModel() ).setHashTable( def.getProperties() );
					// Any failure during loading, including a bad scaling value's effects or image
					// problems, ends in one generic message; loadedDef and the title have already
					// been switched to the new file.
					updatePanels();
				} catch ( Throwable t )
				{
					t.printStackTrace();
					JOptionPane.showMessageDialog( scroller, "There was a problem with loading the ship" );
				}
			}
		} else if ( evt.getActionCommand().equals( ACTION_SAVE_SHIP ) )
		{
			JFileChooser
				jfc = new JFileChooser( new File( "." ).getPath() );
			jfc.setFileFilter( new ExtensionFilter( "def", "Ship Definition" ) );
			jfc.setDialogTitle( "Save ship definition file" );
			if ( loadedDef != null )
			{
				jfc.setSelectedFile( loadedDef );
			} else
			{
				jfc.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.definitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
			}

			if ( jfc.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION )
			{
				// Forces the ".def" extension, so a chosen name "frigate" is saved as
				// "frigate.def".
				File f = Util.enforceExtension( jfc.getSelectedFile(), ".def" );
				try
				{
					def.saveDefinition( f.getName(), f.getParent() );
					loadedDef = f;
				} catch ( SaveFailedException t )
				{
					JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
				}
			}
		} else if ( evt.getActionCommand().equals( ACTION_SAVE_SCALED_SHIP ) )
		{
			JFileChooser
				jfc = new JFileChooser( new File( "." ).getPath() );
			jfc.setFileFilter( new ExtensionFilter( "def", "Ship Definition" ) );
			jfc.setDialogTitle( "Save ship definition file" );
			if ( loadedDef != null )
			{
				jfc.setSelectedFile( loadedDef );
			} else
			{
				jfc.setSelectedFile( new File( GUB.getUserInfoProp( "FC_SSDDefinionTool.definitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
			}

			if ( jfc.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION )
			{
				File f = Util.enforceExtension( jfc.getSelectedFile(), ".def" );
				try
				{
					// The copy comes from serialization, so scaling it cannot touch the live def;
					// the frame's Graphics2D is passed to scale and may be null if the frame is
					// not displayable.
					ShipDefinition scaledDef = (ShipDefinition)StreamUtil.cloneViaSerialization(def);
					scaledDef.scale(this.sizeMultiplier, this.sizeMultiplier, (Graphics2D)getGraphics());
					scaledDef.saveDefinition( f.getName(), f.getParent() );
					loadedDef = f;
				} catch ( SaveFailedException t )
				{
					JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
				}
			}
		} else if ( evt.getActionCommand().equals( ACTION_EXIT ) )
		{
			int result = JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION );
			if ( result == JOptionPane.OK_OPTION )
			{
				// Shared with the window-close handler: window bounds are saved first so the next
				// createFrame restores them, then a standalone run exits the JVM and an embedded
				// run restores the host menu and releases this frame.
				Util.saveWindowBounds( this, "FC_SSDDefinitionToolWin" );
				if ( startedFromMain )
					System.exit( 0 );
				else
				{
					if (GUBUI.globalMenu())
						GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
					removeWindowListener( monitorFrame );
					nullify();
					dispose();
				}
			}
		} else if ( evt.getActionCommand().equals( ACTION_LEFT_ONE ) )
		{
			if ( alignmentMode )
			{
				// All eight move commands act only in selection mode and pass a signed step of 1
				// or 16 along one axis to SSD.increment, then repaint the whole canvas.
				def.getSSD().increment( -1, 0 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_SET_GRID ) )
		{
			GridSettingsPanel panel = new GridSettingsPanel();
			panel.setGridX(def.getSSD().getBoxSizeX() );
			panel.setGridY(def.getSSD().getBoxSizeY() );
			panel.setOffsetX(offsetX);
			panel.setOffsetY(offsetY);

			if ( JOptionPane.showConfirmDialog( null, panel, "Grid Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
				return;
			// Any difference between the dialog and the current grid turns off the size-mismatch
			// question for later adds, since the user has set the grid by hand.
			if (offsetX != panel.getOffsetX() || offsetY != panel.getOffsetY() || def.getSSD().getBoxSizeX() != panel.getGridX() || def.getSSD().getBoxSizeY() != panel.getGridY() )
			{
				// grid set by hand, so skip the detected size check
				checkSize = false;
			}
			
			offsetX = panel.getOffsetX();
			offsetY = panel.getOffsetY();
			def.getSSD().setBoxSizeX( panel.getGridX() );
			def.getSSD().setBoxSizeY( panel.getGridY() );
		} else if ( evt.getActionCommand().equals( ACTION_RIGHT_ONE ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( 1, 0 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_UP_ONE ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( 0, -1 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_DOWN_ONE ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( 0, 1 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_LEFT_16 ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( -16, 0 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_RIGHT_16 ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( 16, 0 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_UP_16 ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( 0, -16 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_DOWN_16 ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().increment( 0, 16 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_PANEL_GROUPS ) )
		{
			// The dialog gets the current "pa_panels" value; a null result, as when nothing is
			// returned, leaves the property unchanged.
			PanelDefDlg pdd = new PanelDefDlg( this, (String)def.getProperties().get( "pa_panels" ) );
			if ( pdd.getPanelGroups() != null )
				def.getProperties().put( "pa_panels", pdd.getPanelGroups() );

		} else if ( evt.getActionCommand().equals( ACTION_COPY ) )
		{
			if ( alignmentMode )
			{
				// Copy and paste need selection mode; the clipboard holds whatever copySelection
				// returns and survives until the next copy.
				clipboard = def.getSSD().copySelection();
			}
		} else if ( evt.getActionCommand().equals( ACTION_PASTE ) )
		{
			if ( alignmentMode && clipboard != null )
			{
				// Existing selection is cleared before pasting at offset (0,0), so afterwards only
				// what pasteSelection selects, if anything, is selected.
				def.getSSD().unSelectAll();
				def.getSSD().pasteSelection( clipboard, 0, 0 );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_DELETE ) )
		{
			if ( alignmentMode )
			{
				int result = JOptionPane.showConfirmDialog( ssdImage, "Are you sure?", "Delete Selection Confirmation", JOptionPane.YES_NO_OPTION );
				if ( result != JOptionPane.YES_OPTION )
					return;
				// Runs only after a Yes in the confirmation; No or closing the dialog returns
				// without deleting.
				def.getSSD().removeSelectedBoxes();
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_EDIT ) )
		{
			if ( alignmentMode )
			{
				SSD.Box[] boxes = def.getSSD().getSelectedBoxes();
				if ( boxes.length == 0 )
				{
					return;
				}
				new SSDBoxEditDlg( this, boxes );
			}
		} else if ( evt.getActionCommand().equals( ACTION_UNDO_LAST_ADD ) )
		{
			// Pops the most recent add and removes that block of boxes by its reference point and
			// counts; with an empty stack the command does nothing.
			if ( adds.size() > 0 )
			{
				AddBoxes b = (AddBoxes)adds.elementAt( adds.size() - 1 );
				adds.removeElementAt( adds.size() - 1 );
				def.getSSD().removeBoxes( b.x, b.y, b.numX, b.numY );
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_NORMAL_MODE ) )
		{
			// Each mode switch remembers whether selection mode was on so a selection left over
			// from it can be cleared and repainted.
			boolean wasAlignmentMode = alignmentMode;
			autoIncrement = false;
			alignmentMode = false;
			overlayMode = false;
			setCheckBoxMenuGroup( evt.getSource(), modes );

			if ( wasAlignmentMode )
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_OVERLAY_MODE ) )
		{
			boolean wasAlignmentMode = alignmentMode;
			autoIncrement = false;
			alignmentMode = false;
			overlayMode = true;
			setCheckBoxMenuGroup( evt.getSource(), modes );

			if ( wasAlignmentMode )
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_OVERLAY_AUTO_INC_MODE ) )
		{
			boolean wasAlignmentMode = alignmentMode;
			autoIncrement = true;
			alignmentMode = false;
			overlayMode = true;
			setCheckBoxMenuGroup( evt.getSource(), modes );

			if ( wasAlignmentMode )
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_AUTO_INC_MODE ) )
		{
			boolean wasAlignmentMode = alignmentMode;
			autoIncrement = true;
			alignmentMode = false;
			overlayMode = false;
			setCheckBoxMenuGroup( evt.getSource(), modes );

			if ( wasAlignmentMode )
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_ALIGNMENT_MODE ) )
		{
			// Entering selection mode keeps any existing selection; only leaving it clears one.
			alignmentMode = true;
			autoIncrement = false;
			overlayMode = false;
			setCheckBoxMenuGroup( evt.getSource(), modes );
		} else if ( evt.getActionCommand().equals( ACTION_SELECT_ALL ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().selectAll();
				ssdImage.repaint();
			}
		} else if ( evt.getActionCommand().equals( ACTION_UNSELECT_ALL ) )
		{
			if ( alignmentMode )
			{
				def.getSSD().unSelectAll();
				ssdImage.repaint();
			}
		}
	}

	/**
	 * Treats two colours as matching when each of red, green and blue differs by at most
	 * tolerance; the equals check is only a shortcut for identical colours, and alpha is ignored
	 * in the channel tests.
	 */
	public static boolean closeEnough( Color comp1, Color comp2, int tolerance )
	{
		if ( comp1.equals( comp2 ) )
			return true;
		if ( Math.abs( comp1.getRed() - comp2.getRed() ) > tolerance )
			return false;
		if ( Math.abs( comp1.getGreen() - comp2.getGreen() ) > tolerance )
			return false;
		if ( Math.abs( comp1.getBlue() - comp2.getBlue() ) > tolerance )
			return false;
		return true;
	}

	/**
	 * processing guards against re-entry while a dialog opened by a click is up, and anchor holds
	 * the screen point where a selection drag began.
	 */
	class MouseClicked
		extends MouseAdapter
		implements MouseMotionListener
	{

		protected boolean processing;
		Point anchor;

		/*
		 * Handles a click: edits, adds or selects boxes depending on the mode.
		 */
		public void mouseReleased( MouseEvent evt )
		{
			// Decides in order: finish a drag selection, edit a box under the click, ignore clicks
			// on a dark edge, repeat the last add in template mode, or ask for new box parameters.
			SSD ssd = def.getSSD();
			// evt is in screen coordinates which needs to be scaled inorder to
			// index into the ssd offsets.
			int x = ( int ) Math.round( evt.getX() / sizeMultiplier );
			int y = ( int ) Math.round( evt.getY() / sizeMultiplier );
			// The lookup happens before the busy and image checks, but its result is used only on
			// the edit path below.
			SSD.Box srch = ssd.findBoxByLocation( x, y );

			// Do nothing if we are currently processing another click.
			if ( processing )
				return;

			if ( lookup == null )
				return;

			// A pending anchor also finishes a drag begun in selection mode even if the mode
			// changed before release.
			if ( ( anchor != null ) || alignmentMode )
			{
				updateSelect( evt );

				// Without Ctrl or Shift the new rectangle replaces the selection; with either
				// modifier it is added to the existing one.
				if ( ( evt.getModifiers() & InputEvent.CTRL_MASK ) == 0 &&
					( evt.getModifiers() & InputEvent.SHIFT_MASK ) == 0 )
				{
					def.getSSD().unSelectAll();
				}

				// The rectangle is kept in screen pixels and divided back to image pixels here; at
				// scale 2.0 a rectangle (40,20,100,60) selects over image area (20,10,50,30).
				Rectangle sel = ssdImage.getSelectionRect();
				sel.x = ( int ) ( sel.x / sizeMultiplier );
				sel.y = ( int ) ( sel.y / sizeMultiplier );
				sel.width = ( int ) ( sel.width / sizeMultiplier );
				sel.height = ( int ) ( sel.height / sizeMultiplier );
				def.getSSD().select( sel );

				ssdImage.setSelectionRect( null );
				anchor = null;
				return;
			}

			// Set before any dialog opens so another release arriving meanwhile returns early.
			processing = true;
			// If the click is on an established box, then edit it.
			if ( srch != null )
			{
				SSD.Box[] srches = new SSD.Box[1];
				srches[0] = srch;
				// The dialog's results are read right after the constructor returns; a cancel
				// changes nothing and a delete removes the single box.
				SSDBoxEditDlg dlg = new SSDBoxEditDlg( SSDDefinitionTool.this, srches );
				processing = false;
				if ( dlg.wasCancelled() )
					return;
				if ( dlg.wasDeleted() )
				{
					ssd.removeBox( srch );
					// Repaints only the area the removed box covered, scaled to the screen: its
					// origin and one box width plus edge offset in each direction.
					ssdImage.repaint(
						( int ) Math.round( srch.getX() * sizeMultiplier ),
						( int ) Math.round( srch.getY() * sizeMultiplier ),
						( int ) Math.round( ( ssd.getBoxSizeX() + offsetX ) * sizeMultiplier ),
						( int ) Math.round( ( ssd.getBoxSizeY() + offsetY ) * sizeMultiplier ) );
				}
				return;
			}
			// Ignore clicks on a black edge.
			if ( closeEnough( Color.black, lookup.getColor( x, y ), TOLERANCE ) )
			{
				processing = false;
				return;
			}
			// If we are in template mode and have already entered a box, then
			// enter the next one with the same settings.
			if ( autoIncrement && lastBox.isInitialized() )
			{
				// Template mode reuses the remembered layout and only advances the designator, so
				// a box "3" is followed by "4" with no dialog.
				lastBox.increment();
				addBoxes( x, y, lastBox.offsetX, lastBox.offsetY, lastBox.numX, lastBox.numY, lastBox.desig, lastBox.firingArc, lastBox.boxType, lastBox.hitOn );
				processing = false;
				return;
			}

			// Prompt the user to define the box type
			SSDDefinitionDlg dlg = new SSDDefinitionDlg( SSDDefinitionTool.this );
			// A cancelled definition dialog adds nothing; processing is cleared on every exit path
			// so later clicks are not locked out.
			if ( dlg.wasCancelled() )
			{
				processing = false;
				return;
			}

			// The dialog's offsets are used as scan-line shifts inside addBoxes, while the grid's
			// edge offset comes from the tool's own fields.
			addBoxes( x, y, dlg.getOffsetX(), dlg.getOffsetY(), dlg.getNumX(), dlg.getNumY(), dlg.getDesignator(), dlg.getFiringArc(), dlg.getBoxType(), dlg.getHitTypes() );

			processing = false;
		}

		/**
		 * Measures the box under (x,y) in image pixels, settles the grid size and edge offset when
		 * still unknown, then adds a numX by numY block whose reference point is the box's
		 * top-left corner plus half the edge offset, and records it for undo and template mode.
		 */
		protected void addBoxes( int x, int y, int offsetX, int offsetY, int numX, int numY, String desig, int firingArc, int boxType, int[] hitOn )
		{
			int refx, refy, boxWidth, boxHeight;
			int minX = x;
			int maxX = x;
			int minY = y;
			int maxY = y;

			int left = 0;
			int top = 0;
			// Start from the tool's current edge offsets; they are replaced by a measured or entered
			// value only when the SSD box size is still zero.
			int refOffsetX = SSDDefinitionTool.this.offsetX;
			int refOffsetY = SSDDefinitionTool.this.offsetY;

			SSD ssd = def.getSSD();
			// Overlay mode skips edge detection and takes the SSD's box size as the measured size,
			// anchoring at the click point itself.
			if ( overlayMode )
			{
				minX = x;
				minY = y;
				boxWidth = ssd.getBoxSizeX();
				boxHeight = ssd.getBoxSizeY();
			} else
			{

				// Search to the left and up
				for ( ; !closeEnough( Color.black, lookup.getColor( minX, y ), TOLERANCE ); minX-- )
				{}
				// Each scan stops on the first near-black pixel, so minX and minY end on the left
				// and top edge pixels; getColor reports black outside the image, so scans always
				// stop at the image border.
				for ( ; !closeEnough( Color.black, lookup.getColor( x, minY ), TOLERANCE ); minY-- )
				{}

				// Incrementally search in direction for edges to determine a box
				// size.
				int startX = minX + offsetX;
				// The right and down scans run along a row and column shifted by the given offsets
				// from the top-left edge, so the measurement can avoid markings near the click.
				int startY = minY + offsetY;

				// Search to the right
				for ( ; !closeEnough( Color.black, lookup.getColor( maxX, startY ), TOLERANCE ); maxX++ )
				{}
				// The scan stops on the right edge pixel; stepping back one makes maxX the last
				// interior pixel. With the left edge at 10, interior 11 to 29 and the right edge
				// at 30, boxWidth becomes 29 - 10 = 19.
				maxX--;
				// Search down
				for ( ; !closeEnough( Color.black, lookup.getColor( startX, maxY ), TOLERANCE ); maxY++ )
				{}
				maxY--;
				boxWidth = maxX - minX;
				boxHeight = maxY - minY;

				System.out.println( "minX = " + minX + " maxX = " + maxX + " minY = " + minY + " maxY = " + maxY );

				// box size not yet known: measure the edge width as the offset
				if ( ( ssd.getBoxSizeX() == 0 ) || ( ssd.getBoxSizeY() == 0 ) )
				{
					// Steps back onto the first edge pixel and counts how many dark pixels follow;
					// with dark pixels at 30, 31 and 32 the run ends at 33, giving a thickness of
					// 3, and the smaller of the horizontal and vertical runs is used for both
					// offsets.
					maxX++;
					maxY++;
					int startX2 = maxX;
					int startY2 = maxY;
					for ( ; closeEnough( Color.black, lookup.getColor( maxX, startY ), TOLERANCE ); maxX++ )
					{}
					for ( ; closeEnough( Color.black, lookup.getColor( startX, maxY ), TOLERANCE ); maxY++ )
					{}
					System.out.println( "offset calc: startX = " + startX2 + " startY = " + startY2 + " ,maxX = " + maxX + " maxY = " + maxY );
					// assume that the smallest distance is the square offset to
					// the corner.
					refOffsetX = refOffsetY = Math.min( maxX - startX2, maxY - startY2 );
				}
			}

			// With no grid yet, the user accepts the measured size and offset (Yes), edits them in
			// the grid dialog (No), or abandons the add (Cancel or a cancelled grid dialog).
			if ( ssd.getBoxSizeX() == 0 || ssd.getBoxSizeY() == 0 )
			{
				int result = JOptionPane.showConfirmDialog( scroller, "Is the box size of (" + boxWidth + "," + boxHeight + ") and the offset (" + refOffsetX
					+ "," + refOffsetY + ") correct?", "Right Size ?", JOptionPane.YES_NO_CANCEL_OPTION );
				if ( result == JOptionPane.YES_OPTION )
				{
					ssd.setBoxSizeX( boxWidth );
					ssd.setBoxSizeY( boxHeight );
					SSDDefinitionTool.this.offsetX = refOffsetX;
					SSDDefinitionTool.this.offsetY = refOffsetY;
				} else if ( result == JOptionPane.NO_OPTION )
				{
					GridSettingsPanel panel = new GridSettingsPanel();
					panel.setGridX( boxWidth );
					panel.setGridY( boxHeight );
					panel.setOffsetX( refOffsetX );
					panel.setOffsetY( refOffsetY );

					if ( JOptionPane.showConfirmDialog( null, panel, "Grid Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
						return;

					SSDDefinitionTool.this.offsetX = refOffsetX = panel.getOffsetX();
					SSDDefinitionTool.this.offsetY = refOffsetY = panel.getOffsetY();
					ssd.setBoxSizeX( panel.getGridX() );
					ssd.setBoxSizeY( panel.getGridY() );
				} else
				{
					return;
				}
			}

			// Clamps the top-left so it lies at most half a box from the click; with box size 19
			// and a click at x = 20, minX may not be below 20 - 9 = 11, so an edge found at 10
			// becomes 11.
			if ( minX < x - ssd.getBoxSizeX() / 2 )
				minX = x - ssd.getBoxSizeX() / 2;
			if ( minY < y - ssd.getBoxSizeY() / 2 )
				minY = y - ssd.getBoxSizeY() / 2;

			// Continuing the example with an edge offset of 3, refx = 11 + 3 / 2 = 12 in integer
			// division.
			refx = minX + SSDDefinitionTool.this.offsetX / 2;
			refy = minY + SSDDefinitionTool.this.offsetY / 2;

			if ( ssd.getBoxSizeX() != boxWidth || ssd.getBoxSizeY() != boxHeight )
			{
				// When checkSize is off the question is skipped and the add proceeds; otherwise
				// the add happens only on Yes, and No drops it silently.
				if ( !checkSize || JOptionPane.showConfirmDialog( scroller, "The SSD box size is (" + ssd.getBoxSizeX() + "," + ssd.getBoxSizeY()
					+ ") and the box size \ndetected was (" + boxWidth + "," + boxHeight + "). They do not match. \nIgnore ?", "Size confirmation", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
				{
					ssd.addBoxes( refx, refy, numX, numY, refOffsetX, refOffsetY, desig, firingArc, boxType, hitOn );
					// offsetX and offsetY here are the scan-shift parameters, not the grid
					// offsets, so template mode repeats the same scan lines.
					lastBox.offsetX = offsetX;
					lastBox.offsetY = offsetY;
					lastBox.numX = numX;
					lastBox.numY = numY;
					lastBox.desig = desig;
					lastBox.firingArc = firingArc;
					lastBox.boxType = boxType;
					lastBox.hitOn = hitOn;
					// Stores the exact reference point and counts given to SSD.addBoxes so Undo
					// Last Add can remove the same block.
					adds.addElement( new AddBoxes( refx, refy, numX, numY ) );
					// Repaints the added block scaled to the screen, each box counted as box size
					// plus edge offset.
					ssdImage.repaint(
						( int ) Math.round( refx * sizeMultiplier ),
						( int ) Math.round( refy * sizeMultiplier ),
						( int ) Math.round( numX * ( boxWidth + refOffsetX ) * sizeMultiplier ),
						( int ) Math.round( numY * ( boxHeight + refOffsetY ) * sizeMultiplier ) );
				}
			} else
			{
				
				ssd.addBoxes( refx, refy, numX, numY, refOffsetX, refOffsetY, desig, firingArc, boxType, hitOn );
				lastBox.offsetX = offsetX;
				lastBox.offsetY = offsetY;
				lastBox.numX = numX;
				lastBox.numY = numY;
				lastBox.desig = desig;
				lastBox.firingArc = firingArc;
				lastBox.boxType = boxType;
				lastBox.hitOn = hitOn;
				adds.addElement( new AddBoxes( refx, refy, numX, numY ) );

				ssdImage.repaint(
					( int ) Math.round( refx * sizeMultiplier ),
					( int ) Math.round( refy * sizeMultiplier ),
					( int ) Math.round( numX * ( boxWidth + refOffsetX ) * sizeMultiplier ),
					( int ) Math.round( numY * ( boxHeight + refOffsetY ) * sizeMultiplier ) );
			}
		}

		public void mouseEntered( MouseEvent evt )
		{}

		public void mouseExited( MouseEvent evt )
		{}

		/**
		 * In selection mode a press starts a drag rectangle in screen pixels, one pixel in size,
		 * anchored where the button went down.
		 */
		public void mousePressed( MouseEvent evt )
		{
			if ( alignmentMode )
			{
				anchor = new Point( evt.getX(), evt.getY() );
				ssdImage.setSelectionRect( new Rectangle( evt.getX(), evt.getY(), 1, 1 ) );
			}
		}

		public void mouseClicked( MouseEvent evt )
		{}

		/**
		 * Normalises anchor and current point so the rectangle keeps a positive size whichever way
		 * the drag goes; without an anchor it does nothing.
		 */
		protected void updateSelect( MouseEvent evt )
		{
			if ( anchor == null )
				return;
			int maxX = Math.max( evt.getX(), anchor.x );
			int maxY = Math.max( evt.getY(), anchor.y );
			int minX = Math.min( evt.getX(), anchor.x );
			int minY = Math.min( evt.getY(), anchor.y );
			ssdImage.updateSelectionRect( minX, minY, maxX - minX, maxY - minY );
		}

		/**
		 * Both plain motion and dragging update the status label and stretch any open selection
		 * rectangle.
		 */
		public void mouseMoved( MouseEvent evt )
		{
			updateLocationInfo( evt );
			updateSelect( evt );
		}

		public void mouseDragged( MouseEvent evt )
		{
			updateLocationInfo( evt );
			updateSelect( evt );
		}

		/**
		 * Shows the screen position and, once an image is loaded, the RGB of the image pixel under
		 * it, found by dividing by the scale as clicks are.
		 */
		public void updateLocationInfo( MouseEvent evt )
		{
			String str = "Mouse : (" + evt.getX() + "," + evt.getY() + ") Color: ";
			if ( lookup != null )
			{
				int		 x = ( int ) Math.round( evt.getX() / sizeMultiplier );
				int y = ( int ) Math.round( evt.getY() / sizeMultiplier );
				Color c = lookup.getColor( x, y );
				str += "r = " + c.getRed() + " , g = " + c.getGreen() + " , b =" + c.getBlue();
			}
			mouseLocation.setText( str );
		}
	}

	/**
	 * Paints the image stretched by sizeMultiplier, then the SSD's boxes over it, then any
	 * selection rectangle; its preferred, minimum and maximum sizes are all pinned to the scaled
	 * image size so the scroll pane scrolls rather than stretching it.
	 */
	class SSDImage
		extends JComponent
	{
		ImageIcon		img;
		SSD				ssd;
		Rectangle	selectionRect;

		public SSDImage( ImageIcon img, SSD ssd )
		{
			setImage( img );
			setSSD( ssd );
			// Double buffering follows the host UI's setting.
			setDoubleBuffered( GUB.getGUB().getUI().getDoubleBufferImages() );
		}

		public void nullify()
		{
			img = null;
			if ( ssd != null )
				ssd.nullify();
		}

		public boolean hasSelectionRect()
		{
			return selectionRect != null;
		}

		/**
		 * Repaints only when a different object (or null) is set; changes to the same rectangle go
		 * through updateSelectionRect, which repaints itself.
		 */
		public void setSelectionRect( Rectangle r )
		{
			boolean changed = selectionRect != r;
			selectionRect = r;
			if ( changed )
				repaint();
		}

		public Rectangle getSelectionRect()
		{
			return selectionRect;
		}

		/**
		 * Changes the current rectangle in place; with no rectangle set, as when no drag is
		 * active, the call is ignored.
		 */
		public void updateSelectionRect( int x, int y, int width, int height )
		{
			if ( selectionRect == null )
				return;
			selectionRect.x = x;
			selectionRect.y = y;
			selectionRect.width = width;
			selectionRect.height = height;
			repaint();
		}

		public SSD getSSD()
		{
			return ssd;
		}

		public ImageIcon getImage()
		{
			return img;
		}

		public void setSSD( SSD ssd )
		{
			this.ssd = ssd;
		}

		/**
		 * Flushes the old image's resources before swapping; a null image clears the canvas
		 * without changing its size.
		 */
		public void setImage( ImageIcon img )
		{
			if ( this.img != null )
				this.img.getImage().flush();
			this.img = img;
			System.gc();
			if ( img == null )
				return;

			Dimension	d = new Dimension();
			d.width = ( int ) Math.round( img.getIconWidth() * sizeMultiplier );
			d.height = ( int ) Math.round( img.getIconHeight() * sizeMultiplier );
			setSize( d.width, d.height );
			setPreferredSize( d );
			setMinimumSize( d );
			setMaximumSize( d );
			// JComponent has no pack, so this packs the enclosing tool frame to fit the new canvas
			// size.
			pack();
			invalidate();
			repaint();
		}

		/**
		 * Like setImage's sizing, but without packing, so the caller decides whether the frame
		 * should be repacked.
		 */
		public void resize()
		{
			if ( img != null )
			{
				Dimension	d = new Dimension();
				d.width = ( int ) Math.round( img.getIconWidth() * sizeMultiplier );
				d.height = ( int ) Math.round( img.getIconHeight() * sizeMultiplier );
				setSize( d.width, d.height );
				setPreferredSize( d );
				setMinimumSize( d );
				setMaximumSize( d );
			}
		}

		public void paintComponent( Graphics g )
		{
			Point p = getLocation();
			super.paintComponent( g );
			if ( img != null )
				g.drawImage( img.getImage(), 0, 0, ( int ) Math.round( img.getIconWidth() * sizeMultiplier ), ( int ) Math.round( img.getIconHeight() * sizeMultiplier ), null );

			if ( ssd != null )
			{
				// Box painting is limited to the part of the clip that lies inside the canvas, and
				// the same factor is passed for both axes.
				Rectangle clipArea = g.getClipBounds();

				Dimension sz = getSize();
				Rectangle bnds = new Rectangle( 0, 0, sz.width, sz.height );
				Rectangle clipRect = clipArea.intersection( bnds );
				System.out.println( "SSDImage: bndRect = " + bnds + " clipRect = " + clipRect );
				ssd.paintSelectedRefitBoxes( g, clipRect, sizeMultiplier, sizeMultiplier );
				if ( selectionRect != null )
				{
					g.setColor( Color.cyan );
					// The selection rectangle is already in screen pixels, so it is drawn
					// unscaled.
					g.drawRect( selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height );
				}
			}
		}
	}

	/**
	 * Reads colours from the grabbed pixel array by image coordinate, treating every point outside
	 * the image as black so edge scans always end.
	 */
	class Pixelator
	{
		int[] pixels;
		int width;
		int height;

		public Pixelator( int[] pixels, int width, int height )
		{
			this.pixels = pixels;
			this.width = width;
			this.height = height;
		}

		public void nullify()
		{
			pixels = null;
		}

		public Color getColor( int x, int y )
		{
			if ( x < 0 || x >= width || y < 0 || y >= height )
				return Color.black;
			// Row-major index matching the grabber's scan size of one image width: at width 100,
			// point (3,2) reads element 203; the Color constructor keeps only the low 24 RGB bits.
			Color c = new Color( pixels[y * width + x] );
			System.out.println( "x,y = (" + x + "," + y + ") color = " + c );
			return c;
		}

		/**
		 * Checks that every pixel of the inclusive rectangle equals c exactly, with no tolerance;
		 * a null colour always fails.
		 */
		public boolean sameColor( int startX, int endX, int startY, int endY, Color c )
		{
			if ( c == null )
				return false;
			for ( int x = startX; x <= endX; x++)
			{
				for ( int y = startY; y <= endY; y++)
				{
					if ( !c.equals( getColor( x, y ) ) )
					{
						System.out.println( "Found color = " + getColor( x, y ) + " at (" + x + "," + y + ")" );
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Confirms a window close; on OK it follows the same path as the Close menu command.
	 */
	class SSDDefToolFrameMonitor extends WindowAdapter
	{
		public void windowClosing( WindowEvent evt )
		{
			int result = JOptionPane.showConfirmDialog( scroller,
				"Are you sure you want to exit?",
				"Confirmation",
				JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION)
			{
				Util.saveWindowBounds( SSDDefinitionTool.this, "FC_SSDDefinitionToolWin" );
				if (startedFromMain)
					System.exit(0);
				else
				{
					if (GUBUI.globalMenu())
						GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
					
					SSDDefinitionTool.this.removeWindowListener(this);
					SSDDefinitionTool.this.nullify();
					SSDDefinitionTool.this.dispose();
					
				}
			}
		}
	}
	
	/**
	 * Entry point for use inside the host application, where closing disposes the frame instead of
	 * exiting.
	 */
	public static void startTool()
	{
		createFrame( false );
	}

	/**
	 * The box-type tables are loaded after the frame is built but before it is shown; the saved
	 * bounds are applied after pack so they override the packed size.
	 */
	public static void createFrame( boolean startedFromMain )
	{
		JFrame dt = new SSDDefinitionTool(startedFromMain);
		loadNeededFiles();
		dt.pack();
		Util.restoreWindowBounds( dt, "FC_SSDDefinitionToolWin" );
		dt.show();
	}
	
	/**
	 * Loads the static SSD name and hit-type tables from fixed relative paths, so the working
	 * directory must contain the data folder.
	 */
	public static void loadNeededFiles()
	{
		SSD.loadHitTypeNames( "data/fc/hittypes.names" );
		SSD.loadKindNames( "data/fc/boxtypes.names" );
		SSD.loadBoxDefinitions( "data/fc/boxtype.defs" );
		SSD.loadDefaultHitTypes( "data/fc/default.hittypes" );
	}
	
	/**
	 * With no arguments runs the editor standalone; otherwise args[0] picks a batch command,
	 * args[1] is the folder and args[2] the file name, and errors are only printed.
	 */
	public static void main( String[] args )
	{
		ShipDefinition def;
		if ( args.length == 0 )
		{
			GUB.loadDefaultUserInfo();
			createFrame( true );
		} else if ( args[0].equals( "-convert" ) )
		{
			 // Rewrites a definition in place with compressed encoding: it is read uncompressed,
			 // then both the image and the definition are switched to compressed before saving to
			 // the same name and folder.
			 def = new ShipDefinition( true, false );
			 try
			 {
				 def.setCompressed( false );
				 
				 def.loadDefinition( args[2], args[1], false );
				 def.getEncodedImage().setCompressedEncoding( true );
				 def.setCompressed( true );
				 def.saveDefinition( args[2], args[1] );
			 } catch (Throwable th)
			 {
				 th.printStackTrace();
			 }
		} else if (args[0].equals( "-extract" ))
		{
			def = new ShipDefinition( true, false );
			 try
			 {
				 def.setCompressed( false );
				 def.loadDefinition( args[2], args[1], false );
				 // Writes the raw bytes of the embedded image to the file named by args[3].
				 FileOutputStream fos = new FileOutputStream( new File( args[3] ) );
				 fos.write( def.getEncodedImage().getBytes() );
				 fos.close();
			 } catch (Throwable th)
			 {
				 th.printStackTrace();
			 }
		} else if (args[0].equals( "-stack_summary" ))
		{
			 loadNeededFiles();
			 def = new ShipDefinition( true, false );
			 try
			 {
				 def.setCompressed( false );
				 def.loadDefinition( args[2], args[1], false );
				 // Prints one "count,label" line per stacked group of boxes.
				 SSD.StackedSystemBoxSummary[] summary = (SSD.StackedSystemBoxSummary[])def.getSSD().createBoxSummary(SSD.STACK_SUMMARY);
				 for (int i = 0; i < summary.length; i++)
				 {
					 System.out.print( summary[i].getNumOfBoxes() );
					 System.out.print(",");
					 System.out.print( summary[i].getLabel() );
					 System.out.println();
				 }
			 } catch (Throwable th)
			 {
				 th.printStackTrace();
			 }
		} else if (args[0].equals( "-summary" ))
		{
			 loadNeededFiles();
			 def = new ShipDefinition( true, false );
			 try
			 {
				 def.setCompressed( false );
				 def.loadDefinition( args[2], args[1], false );
				 // Prints one "count,kind name" line per box kind, using the loaded kind-name
				 // table.
				 SSD.SystemBoxSummary[] summary = def.getSSD().createBoxSummary(SSD.KIND_SUMMARY);
				 for (int i = 0; i < summary.length; i++)
				 {
					 System.out.print( summary[i].getNumOfBoxes() );
					 System.out.print(",");
					 System.out.print( SSD.getKindName(summary[i].getKind() ) );
					 System.out.println();
				 }
			 } catch (Throwable th)
			 {
				 th.printStackTrace();
			 }
		}
	}
	
	/**
	 * Sequence used to advance a letter designator in template mode.
	 */
	static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * Remembers the parameters of the last successful add; numX and numY both zero means nothing
	 * has been added yet.
	 */
	static class BoxTypeParams
	{
		int numX;
		int numY;
		int offsetX;
		int offsetY;
		String desig;
		int firingArc;
		int boxType;
		int[] hitOn;
		
		public boolean isInitialized()
		{
			return numX != 0 || numY != 0;
		}
		
		/**
		 * Advances the designator: a whole number goes up by one ("9" becomes "10"); otherwise the
		 * first character, upper-cased, moves to the next letter, so "b2" becomes "C". A blank
		 * designator, "Z", or a non-letter first character is left unchanged.
		 */
		public void increment()
		{
			if (desig == null || desig.trim().length() == 0)
				return;
			
			try {
				int dig = Integer.valueOf(desig).intValue();
				dig++;
				desig = "" + dig;
			} catch (Throwable t)
			{
				// not a number: advance to the next letter
				String s = this.desig.substring(0,1).toUpperCase();
				int idx = letters.indexOf( s );
				if (idx < 0 || ( idx + 1 ) >= letters.length())
					return;
				desig = letters.substring( (idx+1), (idx+2) );
			}
		}
	}
}
