/*
 * Lets a user place abbreviated SSD system boxes over a ship image and save them as a
 * ShipDefinition, and also offers a command-line entry point that converts, extracts, verifies or
 * summarizes definition files. The frame edits one ShipDefinition held in def. Menu commands
 * arrive in actionPerformed, while mouse input on the SSDImage canvas goes either to MouseClicked
 * for normal editing or to ImportMouseClicked while an import is placing queued boxes; both add or
 * move boxes in def's SSD and repaint the canvas. Screen positions are divided by sizeMultiplier
 * to get image coordinates everywhere, and Pixelator answers pixel-color lookups for the loaded
 * image. startImport and stopImport must be paired because they swap the canvas listeners, and
 * createFrame loads the box-type tables right after construction and before the frame is shown.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.AbbrevSSD;
import gub.plugins.game.sfb.EafDefinition;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb.MasterShipChartDlg;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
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
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.file.DelimitedFile;

/**
 * Graphical tool for laying out abbreviated SSD ship definitions on top of a ship image.
 */
public class AbbrevSSDDefinitionTool extends JFrame implements ActionListener, ItemListener
{
  /**
   * Action command strings shared by the menu items, the properties button and actionPerformed.
   * Each command is matched by exact equality except ACTION_SCALE, which is a prefix followed by a
   * signed scale number, so no other command may begin with the text of ACTION_SCALE; the Filter_
   * prefix of the toolbar checkboxes is handled the same way.
   */
  public static final String ACTION_LOAD_IMAGE     = "LI",
                             ACTION_LOAD_SHIP      = "LS",
                             ACTION_IMPORT_SHIP    = "IMPORT_SHIP",
                             ACTION_APPLY_VARIANT_SHIP = "APPLY_VARIANT_SHIP",
                             ACTION_SAVE_SHIP      = "SOS",
                             ACTION_EXIT           = "EXIT",
                             ACTION_SELECT_PROPS   = "SELECT_PROPS",
                             ACTION_ALIGNMENT_MODE = "ACTION_ALIGNMENT_MODE",
                             ACTION_AUTO_INC_MODE  = "ACTION_AUTO_INC_MODE",
                             ACTION_NORMAL_MODE    = "ACTION_NORMAL_MODE",
                             ACTION_OVERLAY_MODE   = "ACTION_OVERLAY_MODE",
                             ACTION_OVERLAY_AUTO_INC_MODE   = "ACTION_OVERLAY_AUTO_INC_MODE",
                             ACTION_SELECT_ALL     = "ACTION_SELECT_ALL",
                             ACTION_UNSELECT_ALL   = "ACTION_UNSELECT_ALL",
                             ACTION_UNDO_LAST_ADD  = "ACTION_UNDO_LAST_ADD",
                             ACTION_DELETE         = "ACTION_DELETE",
                             ACTION_COPY           = "ACTION_COPY",
                             ACTION_PASTE          = "ACTION_PASTE",
                             ACTION_EDIT           = "ACTION_EDIT",
                             ACTION_PANEL_GROUPS   = "ACTION_PANEL_GROUPS",
                             ACTION_SHOW_REFIT_LIST = "ACTION_SHOW_REFIT_LIST",
                             ACTION_SCALE           = "ACTION_SCALE",
                             ACTION_SET_GRID        = "ACTION_SET_GRID",
                             ACTION_FILTER          = "ACTION_FILTER",
                             ACTION_LEFT_ONE        = "ACTION_LEFT_ONE",
                             ACTION_RIGHT_ONE       = "ACTION_RIGHT_ONE",
                             ACTION_UP_ONE          = "ACTION_UP_ONE",
                             ACTION_DOWN_ONE        = "ACTION_DOWN_ONE",
                             ACTION_INCREMENT_WIDTH = "ACTION_INCREMENT_WIDTH",
                             ACTION_DECREMENT_WIDTH = "ACTION_DECREMENT_WIDTH",
                             ACTION_INCREMENT_HEIGHT = "ACTION_INCREMENT_HEIGHT",
                             ACTION_DECREMENT_HEIGHT = "ACTION_DECREMENT_HEIGHT",
                             ACTION_LEFT_16         = "ACTION_LEFT_16",
                             ACTION_RIGHT_16        = "ACTION_RIGHT_16",
                             ACTION_UP_16           = "ACTION_UP_16",
                             ACTION_DOWN_16         = "ACTION_DOWN_16",
                             ACTION_LEFT_ALIGN      = "ACTION_LEFT_ALIGN",
                             ACTION_RIGHT_ALIGN     = "ACTION_RIGHT_ALIGN",
                             ACTION_UP_ALIGN        = "ACTION_UP_ALIGN",
                             ACTION_DOWN_ALIGN      = "ACTION_DOWN_ALIGN",
                             ACTION_HORIZ_SPACE     = "ACTION_HORIZ_SPACE",
                             ACTION_VERT_SPACE      = "ACTION_VERT_SPACE",
                             ACTION_MATCH_BOX       = "ACTION_MATCH_BOX",
                             ACTION_IN_SYNC         = "ACTION_IN_SYNC",
                             ACTION_SHOW_ALL_BOXES  = "ACTION_SHOW_ALL_BOXES",
                             ACTION_SHOW_BASE_ON_TOP = "ACTION_SHOW_BASE_ON_TOP",
                             ACTION_SET_TITLE       = "ACTION_SET_TITLE",
                             ACTION_SET_TITLE_FONT  = "ACTION_SET_TITLE_FONT",
                             ACTION_SET_TITLE_COLOR = "ACTION_SET_TITLE_COLOR",
                             ACTION_SET_TEXT_COLOR  = "ACTION_SET_TEXT_COLOR",
                             ACTION_SET_BOX_FILL_COLOR  = "ACTION_SET_BOX_FILL_COLOR",
                             ACTION_SET_DAMAGE_COLOR= "ACTION_DAMAGE_COLOR",
                             ACTION_SET_BACKGROUND_COLOR = "ACTION_BACKGROUND_COLOR",
                             ACTION_PREVIEW_DAMAGE  = "ACTION_PREVIEW_DAMAGE",
                             ACTION_REFRESH         = "ACTION_REFRESH";

    /**
     * Largest per-channel difference, on the 0 to 255 scale, at which closeEnough still treats two
     * colors as matching. mouseReleased uses it to ignore clicks on near-black pixels: a pixel of
     * (15, 10, 5) counts as black, while (25, 0, 0) does not because its red differs by 25.
     */
    public static final int TOLERANCE = 20;

    /**
     * Offsets of the four orthogonal neighbours of a pixel, in the order left, up, right and down.
     */
    static Point[] testMatrix = { new Point( -1, 0 ), new Point( 0, -1 ), new Point( 1, 0 ), new Point( 0, 1 ) };

    /**
     * File the current definition was loaded from or last saved to; null until then. It becomes
     * the default choice in the load and save dialogs and its path appears in the window title.
     */
    File loadedDef;
    /**
     * The definition being edited. Code throughout casts its SSD to AbbrevSSD, so the SSD it holds
     * must be an abbreviated one.
     */
    ShipDefinition def = new ShipDefinition( true, ShipDefinition.NEW_SSD );
    JTable propTable;
    SSDImage ssdImage;
    /**
     * Temporary PixelGrabber used only while pixels is being filled; it is set back to null once
     * the grab finishes.
     */
    PixelGrabber pg;
    /**
     * Color lookup over pixels for the current image. It is null until an image is loaded, and
     * MouseClicked.mouseReleased ignores every click while it is null.
     */
    Pixelator lookup;
    /**
     * Pixels of the loaded image in row-major order, one int per pixel as written by PixelGrabber;
     * lookup holds the same array.
     */
    int pixels[];
    JTabbedPane tab;
    JScrollPane scroller;
    JLabel mouseLocation;
    EafLinesPanel eafLinesPanel;
    JPanel ssdPanel;
    JToolBar filterToolBar;
    /**
     * True when launched through main; closing then ends the JVM, and the frame keeps its own menu
     * bar instead of replacing the main application's.
     */
    boolean startedFromMain;
    /**
     * Selection Mode flag. Align, move, size, copy, paste, delete, edit and select commands do
     * nothing unless it is true, and mouse presses start drags or rubber-band selections only in
     * this mode.
     */
    boolean alignmentMode;
    /**
     * When true and lastBox already holds a box, a click on the image adds a copy of that box with
     * its designation advanced instead of opening the definition dialog.
     */
    boolean autoIncrement;
    boolean overlayMode;
    /**
     * Mirrors the In Sync menu check state and is passed on to the SSD through setMoveSync.
     */
    boolean inSyncMode;
    /**
     * Menu bar of the main application UI, saved when this tool installs its own bar there and put
     * back when the tool closes.
     */
    JMenuBar savedMenuBar;
    /**
     * Close-confirmation listener, kept so it can be removed before the frame is disposed.
     */
    WindowListener monitorFrame;
    /**
     * Undo stack of AddBoxes records, one per box added by MouseClicked.addBoxes. Undo Last Add
     * pops the newest, and loading an image, loading a definition, importing or applying a variant
     * starts a fresh stack.
     */
    Vector adds = new Vector();
    /**
     * Boxes captured by Copy in Selection Mode; null until the first copy, and Paste does nothing
     * while it is null.
     */
    AbbrevSSD.Box[] clipboard;
    AbbrevDlgRefitList refList;
    /**
     * Settings of the last box added through MouseClicked.addBoxes, reused by auto-increment mode.
     */
    BoxTypeParams lastBox = new BoxTypeParams();
    /**
     * Display scale from image pixels to screen pixels: 1, 2, 3 or 4 for enlargements and 0.5,
     * 0.333 or 0.25 for reductions. Mouse positions are divided by it to get image coordinates,
     * box bounds are computed with it, and it is stored in the scaling property.
     */
    double sizeMultiplier = 1.0;
    /**
     * When true the canvas paints base and refit boxes together; the flag is also handed to
     * selectAll and to rectangle selection.
     */
    boolean paintAllBoxes;
    /**
     * Drawing-order flag passed to paintAllBoxes; it is toggled by ACTION_SHOW_BASE_ON_TOP.
     */
    boolean paintBaseFirst = true;
    /**
     * Menu item whose text flips between the two show-boxes labels as paintAllBoxes is toggled.
     */
    JMenuItem paintBoxes;
    /**
     * The seven scale check items, grouped so setCheckBoxMenuGroup can leave exactly one of them
     * checked.
     */
    ArrayList scales = new ArrayList();
    /**
     * The mode check items, Normal Mode and Selection Mode, grouped the same way as the scales.
     */
    ArrayList modes = new ArrayList();
    /**
     * Category dialog body for ACTION_FILTER, created on first use and reused so its check states
     * persist between openings.
     */
    BoxCategoryFilterPanel filterPanel;
    /**
     * Current category filter handed to the box dialogs; its list stays null until a category
     * toggle or the filter dialog sets it.
     */
    BoxFilter filter = new BoxFilter();


    /**
     * Re-evaluates the filter settings as a box type category filter is toggled on or off.
     * @param e The ItemEvent associated with the change.
     */
    public void itemStateChanged( ItemEvent e )
    {
        // The whole category list is rebuilt from the toolbar rather than applying the single
        // change, so the filter always matches every checkbox.
        filter.setBoxes( getCategories() );
    }

    /**
     * Record of one box added by a normal click: its image-coordinate position and the grid box
     * size in force when it was added. Undo Last Add removes the box found at x and y.
     */
    static class AddBoxes
    {
        public int x, y;
        public int width;
        public int height;


        public AddBoxes( int x, int y, int width, int height )
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Normal canvas listener for adding, editing, selecting and dragging boxes.
     */
    MouseClicked listener = new MouseClicked();
    /**
     * Canvas listener used only while importing, placing one queued summary per click.
     */
    ImportMouseClicked importListener = new ImportMouseClicked();
    /**
     * Queue of summarized boxes and refits to be placed during an import, filled by the Import and
     * Apply Variant commands before startImport runs.
     */
    ImportShip importData = new ImportShip(this);
    /**
     * Prompt showing which refit and box type the next click will place. It is non-null exactly
     * while an import runs, which is what isImporting tests.
     */
    AbbrevImportBoxDlg importDlg;


    /**
     * Starts an interactive import: resets the import queue, opens the prompt on the Base refit
     * with the first queued box label, and swaps the canvas from the normal listener to the import
     * listener. Both callers fill importData first, because the first box label is read right
     * away, and each import ends in stopImport, which restores the listeners.
     */
    public void startImport()
    {
        importData.reset();
        importDlg = new AbbrevImportBoxDlg( this );
        importDlg.setRefit( "Base" );
        importDlg.setBoxType( importData.getCurrentBox().getLabel() );
        importDlg.setVisible( true );

        // Removing the normal listener before adding the import one keeps a single click from both
        // adding a normal box and placing an imported one.
        ssdImage.removeMouseListener( listener );
        ssdImage.removeMouseMotionListener( listener );
        ssdImage.addMouseListener( importListener );
        ssdImage.addMouseMotionListener( importListener );
    }


    /**
     * Ends an import: closes the prompt, restores the normal canvas listeners, shows the Base
     * refit and clears importDlg, so isImporting turns false and painting returns to the normal
     * mode.
     */
    public void stopImport()
    {
        importDlg.setVisible( false );
        importDlg.dispose();

        ssdImage.removeMouseListener( importListener );
        ssdImage.removeMouseMotionListener( importListener );
        ssdImage.addMouseListener( listener );
        ssdImage.addMouseMotionListener( listener );

        // Refit index 0 is the base ship; refits are numbered from 1.
        setSelectedRefit( 0 );
        ssdImage.repaint();
        importDlg = null;
    }


    /**
     * True only between startImport and stopImport; paintComponent draws every box while this
     * holds.
     */
    public boolean isImporting()
    {
        return importDlg != null;
    }

    /**
     * Builds the frame either for standalone use, with startedFromMain true, or for use from the
     * main application.
     */
    public AbbrevSSDDefinitionTool( boolean startedFromMain )
    {
        // Loaded before initWindow because initFilterToolBar builds one checkbox per category from
        // this table.
        SSD.loadBoxTypeCategories( "data/sfbol/boxtypekind.category" );
        this.startedFromMain = startedFromMain;
        initWindow();
        initMenu();
    }


    /**
     * Builds the canvas tab, the properties tab and the Eaf tab around def, places the filter
     * toolbar at the top, and opens the refit list window.
     */
    protected void initWindow()
    {
        ssdPanel = new JPanel();
        ssdPanel.setLayout( new BorderLayout() );
        // Closing the window does nothing by itself; SSDDefToolFrameMonitor asks for confirmation
        // and then disposes the frame or exits.
        setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
        setTitle( "New Graphical SSD Definition Tool" );
        // The canvas starts with no image; one arrives through Load Image or Load Ship Definition.
        ssdImage = new SSDImage( null, def.getSSD() );
        scroller = new JScrollPane( ssdImage );
        // The grid box size comes from the user preferences, 0 when never set; Set Grid Size later
        // writes both the SSD and the preferences.
        def.getSSD().setBoxSizeX( GUB.getUserInfoPropInt( "AbbrevSSDTool.GridX", 0 ) );
        def.getSSD().setBoxSizeY( GUB.getUserInfoPropInt( "AbbrevSSDTool.GridY", 0 ) );
        tab = new JTabbedPane();
        ssdPanel.add( scroller, BorderLayout.CENTER );
        // Status line that MouseClicked.updateLocationInfo rewrites with the screen position and
        // the image color under the mouse.
        mouseLocation = new JLabel( "Mouse : (-1,-1) Color: " );
        ssdPanel.add( mouseLocation, BorderLayout.SOUTH );
        ssdImage.addMouseListener( listener );
        ssdImage.addMouseMotionListener( listener );

        initFilterToolBar();
        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( tab, BorderLayout.CENTER );
        getContentPane().add( filterToolBar, BorderLayout.NORTH );

        tab.addTab( "Ship", ssdPanel );

        // Row keys of the property table, one per line of the default property file, taken from
        // the first field of each '='-delimited line.
        Vector keys = new Vector();

        try
        {
            DelimitedFile dfile = new DelimitedFile( "data/sfbol/default.ship_properties", "=", false, GUB.loadFilesAsResource() );
            dfile.readFile();

            int rows = dfile.getRowCount();

            for ( int i = 0; i < rows; i++ )
            {
                keys.add( dfile.getRow( i ).getElementAt( 0 ) );
            }
        }
        catch( FileNotFoundException e )
        {
        }

        // A missing default file leaves keys empty and the table still opens over def's
        // properties. Loading a ship or choosing chart properties later hands def's properties to
        // this model again through setHashTable.
        propTable = new JTable( new HashTableModel( def.getProperties(), keys, "Property", "Value" ) );
        propTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        JPanel propPanel = new JPanel();
        propPanel.setLayout( new BorderLayout() );
        propPanel.add( new JScrollPane( propTable ), BorderLayout.CENTER );
        JButton propButton = new JButton( "Select ship properties from Master Ship Chart" );
        propButton.setActionCommand( ACTION_SELECT_PROPS );
        propButton.addActionListener( this );
        propPanel.add( propButton, BorderLayout.SOUTH );
        tab.addTab( "Properties", propPanel );
        eafLinesPanel = new EafLinesPanel();
        eafLinesPanel.setSSD( def.getSSD() );
        eafLinesPanel.setEafDefinition( def.getEafDefinition() );
        tab.addTab( "Eaf", eafLinesPanel );
        // Handles window closing, since the default close operation is disabled above.
        monitorFrame = new SSDDefToolFrameMonitor();
        addWindowListener( monitorFrame );

        // The refit list window opens together with the tool; it receives the refit names after
        // each load or import and runs saveRefitInfo before each save.
        refList = new AbbrevDlgRefitList( this );
        refList.setVisible( true );

        try
        {
            // A missing or unreadable icon is ignored and the frame keeps its default icon.
            setIconImage( Util.loadImage( "data/sfbol/icons/shipdeficon.gif", true ).getImage() );
        }
        catch( Throwable t )
        {
        }
    }

    /**
     * Initializes the filter toolbar with a checkbox for each box type category.
     */
    protected void initFilterToolBar()
    {
        List<? extends String> categories = SSD.getBoxTypeCategories();
        Vector defs = new Vector();
        UIUtil.ToolBarDefinition tbd;
        JCheckBox cb;

        // The leading label is not a checkbox, so getCategories skips it.
        defs.add( new UIUtil.ToolBarDefinition( new JLabel( "Box Type Filter:" ) ) );

        for ( String category : categories )
        {
            // Each category checkbox starts selected and reports toggles to itemStateChanged; its
            // action command carries the Filter_ prefix, which actionPerformed also answers by
            // rebuilding the filter.
            cb = new JCheckBox( category, true );
            cb.addItemListener( this );
            tbd = new UIUtil.ToolBarDefinition( cb );
            tbd.setActionCommand( "Filter_" + category );
            defs.add( tbd );
        }

        filterToolBar = UIUtil.createToolBarFromDefinitions( defs, this );
    }


    /**
     * Retrieves a list of the categories selected (checked) in the filter toolbar.
     * @return  A List<String> of the categories checked on the front-end toolbar.
     */
    public List<String> getCategories()
    {
        List<String> cats = new ArrayList<String>();
        JCheckBox cb;
        int numComponents = filterToolBar.getComponentCount();

        for ( int i = 0; i < numComponents; i++ )
        {
            // Only checkboxes count; the label and any other toolbar parts are skipped, and the
            // result follows toolbar order.
            if ( filterToolBar.getComponent( i ) instanceof JCheckBox )
            {
                cb = (JCheckBox) filterToolBar.getComponent( i );

                if ( cb.isSelected() )
                    cats.add( cb.getText() );
            }
        }

        return cats;
    }


    /**
     * Merges a variant ship's box summaries into one refit of def's SSD and returns the summaries
     * that still need placing. refitDex 0 selects the base and k selects refit k-1, set first so
     * getSelectedRefitBoxes reflects it. Pass one: a variant entry with no like base entry goes to
     * the result; one whose like base entry has a different count updates the matching boxes in
     * the SSD's full box list. Pass two removes, from the selected refit's boxes, those of base
     * entries with no like variant entry. Base {A:4, B:2, C:1} against variant {A:4, B:3, D:1}
     * sets the B boxes to 3, deletes the C boxes and returns [D].
     */
    List<SSD.SystemBoxSummary> applyVariant( int refitDex, SSD.SystemBoxSummary[] baseList, SSD.SystemBoxSummary[] variantList )
    {
        List<SSD.SystemBoxSummary> newList = new ArrayList<SSD.SystemBoxSummary>();
        SSD.SystemBoxSummary sbs;
        AbbrevSSD.Box[] boxes;

        def.getSSD().setSelectedRefit( (short) refitDex );

        // Diagnostic trace of the merge goes to standard output.
        System.out.println( "Apply Variant: Refit No = " + refitDex );

        if ( refitDex > 0 )
            System.out.println( "Apply Variant: Refit Name = " + def.getSSD().getRefit( refitDex - 1 ).getName() );

        System.out.println( "Apply Variant: baseBoxes.length = " + baseList.length );
        System.out.println( "Apply Variant: variantBoxes.length = " + variantList.length );

        // First do changes and adds...
        for ( int i = 0; i < variantList.length; i++ )
        {
            sbs = null;

            for ( int j = 0; j < baseList.length; j++ )
            {
                // The first base entry considered like the variant entry wins; later base entries
                // are not examined.
                if ( baseList[ j ].like( variantList[ i ] ) )
                {
                    sbs = baseList[ j ];
                    break;
                }
            }

            if ( sbs == null )  // No match so must be added
                newList.add( variantList[ i ] );
            else  // Box found in base ship so check to see if the box counts are different
            {
                // Equal counts leave the existing boxes untouched, even if other details of the
                // two entries differ.
                if ( sbs.getNumOfBoxes() != variantList[ i ].getNumOfBoxes() )
                {
                    // Boxes are found by the base entry's kind and designations and then given the
                    // variant's designations, so a designation change travels along with the count
                    // change; the count and the maximum count are both set to the variant's count.
                    boxes = ( (AbbrevSSD) def.getSSD() ).findBoxByDesignation( def.getSSD().getBoxes(), sbs.getKind(), sbs.getDesignations() );

                    if ( boxes != null )
                    {
                        for ( int j = 0; j < boxes.length; j++ )
                        {
                            boxes[ j ].setNumOfBoxes( variantList[ i ].getNumOfBoxes() );
                            boxes[ j ].setMaxNumOfBoxes( variantList[ i ].getNumOfBoxes() );
                            boxes[ j ].setDesignations( variantList[ i ].getDesignations() );
                        }
                    }
                }
            }
        }

        // Now deletes...
        for ( int i = 0; i < baseList.length; i++ )
        {
            sbs = null;

            for ( int j = 0; j < variantList.length; j++ )
            {
                if ( variantList[ j ].like( baseList[ i ] ) )
                {
                    sbs = variantList[ j ];
                    break;
                }
            }

            if ( sbs == null )  // No match so must be deleted
            {
                System.out.println( "Apply Variant: Delete Box = " + baseList[ i ].getLabel() );

                // Deletion searches only the boxes of the refit selected at the top of this
                // method.
                SSD.Box[] refitBoxes = def.getSSD().getSelectedRefitBoxes();
                if ( refitBoxes == null )
                    System.out.println( "Apply Variant: refitBoxes == null" );
                else
                    System.out.println( "Apply Variant: refitBoxes.length = " + refitBoxes.length );

                boxes = ( (AbbrevSSD) def.getSSD() ).findBoxByDesignation( def.getSSD().getSelectedRefitBoxes(), baseList[ i ].getKind(), baseList[ i ].getDesignations() );

                // When no box matches, the selected refit's box labels are printed to help trace
                // the mismatch.
                if ( boxes != null )
                {
                    System.out.println( "Boxes Found length = " + boxes.length );
                    for ( int j = 0; j < boxes.length; j++ )
                        def.getSSD().removeBox( boxes[ j ] );
                }
                else if ( refitBoxes != null )
                {
                    for ( SSD.Box rb : refitBoxes )
                        System.out.println( "   refitBox: " + rb.getLabel() );
                }
            }
        }

        System.out.println( "Apply Variant: Num Of Boxes = " + newList.size() );

        for ( SSD.SystemBoxSummary sb : newList )
            System.out.println( "diff box = " + sb.getLabel() );

        // The returned summaries are the additions; the caller queues them for interactive
        // placement.
        return newList;
    }


    /**
     * Builds the File, Edit and Tool menus, each item sending its action command to
     * actionPerformed, and installs the bar either on this frame or in place of the main
     * application's bar.
     */
    protected void initMenu()
    {
        JMenuBar menuBar = new JMenuBar();
        // Platform menu shortcut modifier, used for most accelerators below.
        int KmkMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        JMenu fileMenu = new JMenu( "File" );
        fileMenu.setMnemonic( 'F' );
        menuBar.add( fileMenu );
        JMenuItem item;

        item = new JMenuItem( "Load Image" );
        item.setMnemonic( 'I' );
        item.setActionCommand( ACTION_LOAD_IMAGE );
        item.addActionListener( this );
        // The third argument makes the File accelerators fire on key release rather than on key
        // press.
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_I, KmkMask, true ) );
        fileMenu.add( item );

        item = new JMenuItem( "Load Ship Definition" );
        item.setMnemonic( 'L' );
        item.setActionCommand( ACTION_LOAD_SHIP );
        item.addActionListener( this );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, KmkMask, true ) );
        fileMenu.add( item );

        item = new JMenuItem( "Save Ship Definition" );
        item.setMnemonic( 'S' );
        item.setActionCommand( ACTION_SAVE_SHIP );
        item.addActionListener( this );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, KmkMask, true ) );
        fileMenu.add( item );

        // Image extraction is offered only to super users; its command string is not one of the
        // ACTION constants and is matched literally in actionPerformed.
        if ( GUB.isSuperUser() )
        {
            item = new JMenuItem( "Extract Image" );
            item.setMnemonic( 'E' );
            item.setActionCommand( "ACTION_EXTRACT" );
            item.addActionListener( this );
            item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, KmkMask, true ) );
            fileMenu.add( item );
        }

        fileMenu.add( new JSeparator() );

        item = new JMenuItem( "Import Old Ship Definition" );
        item.setMnemonic( 'I' );
        item.setActionCommand( ACTION_IMPORT_SHIP );
        item.addActionListener( this );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_D, KmkMask, true ) );
        fileMenu.add( item );

        item = new JMenuItem( "Apply Variant Ship Definition" );
        item.setMnemonic( 'A' );
        item.setActionCommand( ACTION_APPLY_VARIANT_SHIP );
        item.addActionListener( this );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, KmkMask, true ) );
        fileMenu.add( item );

        fileMenu.add( new JSeparator() );
        item = new JMenuItem( "Close" );
        item.setMnemonic( 'X' );
        item.setActionCommand( ACTION_EXIT );
        item.addActionListener( this );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, KmkMask, true ) );
        fileMenu.add( item );

        JMenu editMenu = new JMenu( "Edit" );
        editMenu.setMnemonic( 'E' );
        menuBar.add( editMenu );

        // Undo removes only boxes added by a normal click, since those are the only ones recorded
        // in adds.
        item = new JMenuItem( "Undo Last Add" );
        item.setActionCommand( ACTION_UNDO_LAST_ADD );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        editMenu.add( new JSeparator() );

        item = new JMenuItem( "Copy" );
        item.setMnemonic( 'C' );
        item.setActionCommand( ACTION_COPY );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        item = new JMenuItem( "Paste" );
        item.setMnemonic( 'P' );
        item.setActionCommand( ACTION_PASTE );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        item = new JMenuItem( "Delete" );
        item.setMnemonic( 'D' );
        item.setActionCommand( ACTION_DELETE );
        // Delete uses the bare key with no modifier.
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ) );
        item.addActionListener( this );
        editMenu.add( item );

        editMenu.add( new JSeparator() );

        item = new JMenuItem( "Select All" );
        item.setMnemonic( 'S' );
        item.setActionCommand( ACTION_SELECT_ALL );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        item = new JMenuItem( "Un-select" );
        item.setActionCommand( ACTION_UNSELECT_ALL );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_U, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        editMenu.add( new JSeparator() );
        item = new JMenuItem( "Edit Box" );
        item.setMnemonic( 'E' );
        item.setActionCommand( ACTION_EDIT );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        editMenu.add( new JSeparator() );

        // Move items shift the selection by one unit with Shift and an arrow, or by 16 units with
        // Alt and an arrow; all of them act only in Selection Mode.
        JMenu subMenu = new JMenu( "Move" );
        subMenu.setMnemonic( 'M' );
        editMenu.add( subMenu );

        item = new JMenuItem( "Left One" );
        item.setMnemonic( 'L' );
        item.setActionCommand( ACTION_LEFT_ONE );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Right One" );
        item.setMnemonic( 'R' );
        item.setActionCommand( ACTION_RIGHT_ONE );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Up One" );
        item.setMnemonic( 'U' );
        item.setActionCommand( ACTION_UP_ONE );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Down One" );
        item.setMnemonic( 'D' );
        item.setActionCommand( ACTION_DOWN_ONE );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );

        item = new JMenuItem( "Left 16" );
        item.setActionCommand( ACTION_LEFT_16 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, InputEvent.ALT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Right 16" );
        item.setActionCommand( ACTION_RIGHT_16 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, InputEvent.ALT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Up 16" );
        item.setActionCommand( ACTION_UP_16 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.ALT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Down 16" );
        item.setActionCommand( ACTION_DOWN_16 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.ALT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );

        // Size items use Ctrl+Shift with an arrow: right and down grow the selected boxes, left
        // and up shrink them.
        subMenu = new JMenu( "Size" );
        subMenu.setMnemonic( 'S' );
        editMenu.add( subMenu );


        item = new JMenuItem( "Increase Width" );
        item.setMnemonic( 'I' );
        item.setActionCommand( ACTION_INCREMENT_WIDTH );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );

        item = new JMenuItem( "Decrease Width" );
        item.setMnemonic( 'D' );
        item.setActionCommand( ACTION_DECREMENT_WIDTH );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );

        item = new JMenuItem( "Increase Height" );
        item.setMnemonic( 'n' );
        item.setActionCommand( ACTION_INCREMENT_HEIGHT );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );

        item = new JMenuItem( "Decrease Height" );
        item.setMnemonic( 'e' );
        item.setActionCommand( ACTION_DECREMENT_HEIGHT );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );

        // Align items use Ctrl with an arrow; All sends align code 4 and has no accelerator.
        subMenu = new JMenu( "Align" );
        subMenu.setMnemonic( 'M' );
        editMenu.add( subMenu );

        item = new JMenuItem( "Left" );
        item.setMnemonic( 'L' );
        item.setActionCommand( ACTION_LEFT_ALIGN );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, InputEvent.CTRL_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Right" );
        item.setMnemonic( 'R' );
        item.setActionCommand( ACTION_RIGHT_ALIGN );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Top" );
        item.setMnemonic( 'U' );
        item.setActionCommand( ACTION_UP_ALIGN );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.CTRL_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Bottom" );
        item.setMnemonic( 'D' );
        item.setActionCommand( ACTION_DOWN_ALIGN );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.CTRL_MASK ) );
        item.addActionListener( this );
        subMenu.add( item );
        subMenu.add( new JSeparator() );
        item = new JMenuItem( "All" );
        item.setMnemonic( 'D' );
        item.setActionCommand( ACTION_MATCH_BOX );
        item.addActionListener( this );
        subMenu.add( item );

        // Even Spacing sends evenSpace code 0 for horizontal and 1 for vertical.
        subMenu = new JMenu( "Even Spacing" );
        subMenu.setMnemonic( 'E' );
        editMenu.add( subMenu );

        item = new JMenuItem( "Horizontal" );
        item.setMnemonic( 'H' );
        item.setActionCommand( ACTION_HORIZ_SPACE );
        item.addActionListener( this );
        subMenu.add( item );
        item = new JMenuItem( "Vertical" );
        item.setMnemonic( 'V' );
        item.setActionCommand( ACTION_VERT_SPACE );
        item.addActionListener( this );
        subMenu.add( item );

        editMenu.add( new JSeparator() );
        item = new JMenuItem( "Refresh" );
        item.setActionCommand( ACTION_REFRESH );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, KmkMask ) );
        item.addActionListener( this );
        editMenu.add( item );

        // Tool Menu
        JMenu toolMenu = new JMenu( "Tool" );
        toolMenu.setMnemonic( 'T' );
        menuBar.add( toolMenu );

        // Scale commands append a signed number to ACTION_SCALE: negative values are reductions
        // decoded in actionPerformed, e.g. -3 becomes 0.333, and positive values are used as the
        // factor itself.
        subMenu = new JMenu( "Scale" );
        subMenu.setMnemonic( 'S' );
        toolMenu.add( subMenu );

        item = new JCheckBoxMenuItem( "1:4" );
        item.setActionCommand( ACTION_SCALE + -4 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_7, KmkMask ) );
        item.addActionListener( this );
        subMenu.add( item );
        scales.add( item );

        item = new JCheckBoxMenuItem( "1:3" );
        item.setActionCommand( ACTION_SCALE + -3 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_6, KmkMask ) );
        item.addActionListener( this );
        subMenu.add( item );
        scales.add( item );

        item = new JCheckBoxMenuItem( "1:2" );
        item.setActionCommand( ACTION_SCALE + -2 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_5, KmkMask ) );
        item.addActionListener( this );
        subMenu.add( item );
        scales.add( item );

        // 1:1 starts checked, matching the initial sizeMultiplier of 1.0.
        item = new JCheckBoxMenuItem( "1:1" );
        item.setMnemonic( '1' );
        item.setActionCommand( ACTION_SCALE + 1 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_1, KmkMask ) );
        ( (JCheckBoxMenuItem) item ).setState( true );
        item.addActionListener( this );
        subMenu.add( item );
        scales.add( item );

        item = new JCheckBoxMenuItem( "2:1" );
        item.setMnemonic( '2' );
        item.setActionCommand( ACTION_SCALE + 2 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_2, KmkMask ) );
        item.addActionListener( this );
        subMenu.add( item );
        scales.add( item );

        item = new JCheckBoxMenuItem( "3:1" );
        item.setMnemonic( '3' );
        item.setActionCommand( ACTION_SCALE + 3 );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_3, KmkMask ) );
        item.addActionListener( this );
        subMenu.add( item );
        scales.add( item );

        item = new JCheckBoxMenuItem( "4:1" );
        item.setMnemonic( '4' );
        item.setActionCommand( ACTION_SCALE + 4 );
        item.addActionListener( this );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_4, KmkMask ) );
        subMenu.add( item );
        scales.add( item );

        // The grid size sets the width and height given to each newly added box.
        item = new JMenuItem( "Set Grid Size" );
        item.setMnemonic( 'G' );
        item.setActionCommand( ACTION_SET_GRID );
        item.addActionListener( this );
        toolMenu.add( item );

        item = new JMenuItem( "Specify Panel Groups" );
        item.setMnemonic( 'P' );
        item.setActionCommand( ACTION_PANEL_GROUPS );
        item.addActionListener( this );
        toolMenu.add( item );

        item = new JMenuItem( "Show Refit List" );
        item.setMnemonic( 'L' );
        item.setActionCommand( ACTION_SHOW_REFIT_LIST );
        item.addActionListener( this );
        toolMenu.add( item );

        toolMenu.add( new JSeparator() );

        // Kept in paintBoxes so its label can flip to describe the other state.
        item = new JMenuItem( "Show Both Base and Refits" );
        item.setActionCommand( ACTION_SHOW_ALL_BOXES );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, KmkMask ) );
        item.addActionListener( this );
        toolMenu.add( item );
        paintBoxes = item;

        item = new JMenuItem( "Set Title" );
        item.setMnemonic( 'T' );
        item.setActionCommand( ACTION_SET_TITLE );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, KmkMask ) );
        item.addActionListener( this );
        toolMenu.add( item );

        item = new JMenuItem( "Set Title Font Size" );
        item.setMnemonic( 'S' );
        item.setActionCommand( ACTION_SET_TITLE_FONT );
        item.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, KmkMask ) );
        item.addActionListener( this );
        toolMenu.add( item );

        item = new JMenuItem( "Set Title Color" );
        item.setActionCommand( ACTION_SET_TITLE_COLOR );
        item.addActionListener( this );
        toolMenu.add( item );

        toolMenu.add( new JSeparator() );

        item = new JMenuItem( "Set Text/Box Color" );
        item.setActionCommand( ACTION_SET_TEXT_COLOR );
        item.addActionListener( this );
        toolMenu.add( item );

        item = new JMenuItem( "Set Box Fill Color" );
        item.setActionCommand( ACTION_SET_BOX_FILL_COLOR );
        item.addActionListener( this );
        toolMenu.add( item );


        item = new JMenuItem( "Set Damage Color" );
        item.setMnemonic( 'C' );
        item.setActionCommand( ACTION_SET_DAMAGE_COLOR );
        item.addActionListener( this );
        toolMenu.add( item );

        toolMenu.add( new JSeparator() );
        toolMenu.add( new JSeparator() );

        // In Sync is a standalone toggle outside the modes group; actionPerformed forces its check
        // state to match inSyncMode.
        JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem( "In Sync" );
        checkItem.setMnemonic( 'M' );
        checkItem.setActionCommand( ACTION_IN_SYNC );
        checkItem.setState( false );
        checkItem.addActionListener( this );
        toolMenu.add( checkItem );

        toolMenu.add( new JSeparator() );

        // Normal Mode starts checked, matching all three mode flags starting false.
        checkItem = new JCheckBoxMenuItem( "Normal Mode" );
        checkItem.setMnemonic( 'M' );
        checkItem.setActionCommand( ACTION_NORMAL_MODE );
        checkItem.setState( true );
        checkItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_COMMA, KmkMask ) );
        checkItem.addActionListener( this );
        toolMenu.add( checkItem );
        modes.add( checkItem );

        checkItem = new JCheckBoxMenuItem( "Selection Mode" );
        checkItem.setMnemonic( 'M' );
        checkItem.setActionCommand( ACTION_ALIGNMENT_MODE );
        checkItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, KmkMask ) );
        checkItem.addActionListener( this );
        toolMenu.add( checkItem );
        modes.add( checkItem );

        // Standalone, or when the main application has no global menu, the bar belongs to this
        // frame; otherwise the main UI's bar is saved and replaced here, and both close paths
        // restore it.
        if ( startedFromMain || ( !GUBUI.globalMenu() ) )
            setJMenuBar( menuBar );
        else
        {
            savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
            GUB.getGUB().getUI().setJMenuBar( menuBar );
        }
    }


    /**
     * Drops references to the image, definition and UI parts; ssdImage.nullify also nullifies the
     * SSD it holds, which is def's SSD. Any later use of these fields would fail, and both callers
     * run it just before dispose.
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
        eafLinesPanel = null;
        savedMenuBar = null;
        monitorFrame = null;
    }


    /**
     * @return The box category filter used by this tool.
     */
    public BoxFilter getFilter()
    {
        return filter;
    }


    /**
     * Refreshes the panels that mirror the SSD, which is only the Eaf panel's box list.
     */
    protected void updatePanels()
    {
        updateEafPanel();
    }


    protected void updateEafPanel()
    {
        eafLinesPanel.updateBoxList();
    }


    /**
     * Shows the loaded file's path in the title when there is one; Import and Apply Variant call
     * this without changing loadedDef, so the title keeps the previously loaded path.
     */
    protected void updateTitle()
    {
        if ( loadedDef != null )
            setTitle( "Graphical SSD Definition Tool (" + loadedDef.getPath() + ")" );
        else
            setTitle( "Graphical SSD Definition Tool" );
    }


    /**
     * Shows refit refitDex, 0 being the base, and repaints; the index is narrowed to short for the
     * SSD.
     */
    public void setSelectedRefit( int refitDex )
    {
        def.getSSD().setSelectedRefit( (short) refitDex );
        ssdImage.repaint();
    }


    /**
     * Adds a named refit to the SSD; unlike deleteRefit it does not repaint.
     */
    public void addRefit( String name )
    {
        def.getSSD().addRefit( name );
    }


    /**
     * Deletes the refit at index from the SSD and repaints the canvas.
     */
    public void deleteRefit( int index )
    {
        def.getSSD().deleteRefit( index );
        ssdImage.repaint();
    }


    /**
     * Renames the refit at index in the SSD; nothing is repainted.
     */
    public void renameRefit( String name, int index )
    {
        def.getSSD().renameRefit( name, index );
    }


    /**
     * Looks up refit information in the SSD by refit name.
     */
    public SSD.RefitInfo getRefitInfo( String refitName )
    {
        return def.getSSD().getRefit( refitName );
    }


    /**
     * Makes a list of check items behave like radio buttons: the item that is the event source,
     * compared by identity, is checked and every other one cleared. Every element must be a
     * JCheckBoxMenuItem or the cast fails.
     */
    static void setCheckBoxMenuGroup( Object item, List elements )
    {
        JCheckBoxMenuItem jcb;

        for ( int i = 0; i < elements.size(); i++ )
        {
            jcb = (JCheckBoxMenuItem) elements.get( i );

            if ( jcb == item )
                jcb.setState( true );
            else
                jcb.setState( false );
        }
    }


    /**
     * Dispatches every command by its action command string. Prefix commands are tested first,
     * Filter_ and then ACTION_SCALE, and the rest by exact equality in one long chain, so each
     * string must be unique. Commands that change box layout apply only in Selection Mode and
     * repaint the canvas after changing the SSD.
     */
    public void actionPerformed( ActionEvent e )
    {
        // Category checkboxes send Filter_ commands; as in itemStateChanged, the whole filter list
        // is rebuilt from the toolbar.
        if ( e.getActionCommand().startsWith( "Filter_" ) )
            filter.setBoxes( getCategories() );
        else if ( e.getActionCommand().startsWith( ACTION_SCALE ) )
        {
            try
            {
                // Parses the signed suffix: ACTION_SCALE + -2 gives "ACTION_SCALE-2" and so -2.
                // Negatives then map to reduction factors, -4 to 0.25, -3 to 0.333 and -2 to 0.5,
                // while positives stay as the enlargement factor; a bad suffix is ignored by the
                // catch.
                sizeMultiplier = Integer.parseInt( e.getActionCommand().substring( ACTION_SCALE.length() ) );

                if ( sizeMultiplier <= -4 )
                    sizeMultiplier = 1.0 / 4.0;
                else if ( sizeMultiplier <= -3 )
                    sizeMultiplier = 0.333;
                else if ( sizeMultiplier <= -2 )
                    sizeMultiplier = 0.5;

                // resize updates the canvas size from the new factor before the repaint; the frame
                // is not packed here.
                ssdImage.resize();
                ssdImage.repaint();

                setCheckBoxMenuGroup( e.getSource(), scales );
                // The factor is stored in the definition so Load Ship Definition can restore both
                // the scale and the menu check.
                def.setProperty( "scaling", "" + sizeMultiplier );
            }
            catch( Throwable t )
            {
            }
        }
        else if ( e.getActionCommand().equals( "ACTION_EXTRACT" ) )
        {
            // Writes the definition's stored image bytes to a chosen file; the folder preference
            // is shared with Load Image.
            JFileChooser fc = new JFileChooser( new File( "." ).getPath() );
            ExtensionFilter imageFilter = new ExtensionFilter( new String[]{ "gif", "jpg" }, "Graphic Image" );

            fc.setFileFilter( imageFilter );
            fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.imageDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
            fc.setDialogTitle( "Select image file" );

            if ( fc.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION )
            {
                try
                {
                    FileOutputStream fos = new FileOutputStream( fc.getSelectedFile() );
                    // Any failure while writing is printed and reported in a dialog, and nothing
                    // else changes.
                    try
                    {
                        fos.write( def.getEncodedImage().getBytes() );
                    }
                    finally
                    {
                        fos.close();
                    }
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                    JOptionPane.showMessageDialog( scroller, "There was a problem with extracting the image" );
                }
            }
        }
        else if ( e.getActionCommand().equals( ACTION_LOAD_IMAGE ) )
        {
            JFileChooser fc = new JFileChooser( new File( "." ).getPath() );
            ExtensionFilter imageFilter = new ExtensionFilter( new String[]{ "gif", "jpg" }, "Graphic Image" );

            fc.setFileFilter( imageFilter );
            fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.imageDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
            fc.setDialogTitle( "Select image file" );

            // The chosen file must exist, so typing a name that does not exist does nothing.
            if ( ( fc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION ) && ( fc.getSelectedFile().exists() ) )
            {
                // The file is first read directly; if encoding succeeds this icon is flushed and
                // replaced by one built from the encoded image, so the canvas shows the image def
                // now holds. If encoding fails the directly read icon is kept.
                ImageIcon img = new ImageIcon( fc.getSelectedFile().getPath() );
                Base64EncodedImage encodedImage;
                // Remembers the folder for the next image or extract dialog.
                GUB.setUserInfoProp( "AbbrevSSDDefinionTool.imageDir", fc.getSelectedFile().getParent() );

                try
                {
                    encodedImage = new Base64EncodedImage( fc.getSelectedFile().getPath(), false );
                    def.setEncodedImage( encodedImage );
                    if ( img.getImage() != null )
                        img.getImage().flush();
                    img = new ImageIcon( encodedImage.getImage() );
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                }

                // The canvas takes the icon and sizes itself to it at the current scale.
                ssdImage.setImage( img );
                // The SSD records "none" as its image file; the picture is carried in def's
                // encoded image.
                def.getSSD().setImageFilename( "none" );
                // A new image starts a fresh undo stack.
                adds = new Vector();
                // Array of width times height ints, e.g. 400 by 300 gives 120000 entries, filled
                // row by row by the grabber.
                pixels = new int[ img.getIconWidth() * img.getIconHeight() ];
                pg = new PixelGrabber( img.getImage(), 0, 0, img.getIconWidth(), img.getIconHeight(), pixels, 0, img.getIconWidth() );

                // The old lookup drops its reference to the previous pixel array before being
                // replaced.
                if ( lookup != null )
                {
                    lookup.nullify();
                    lookup = null;
                }

                // The SSD stores the unscaled image size.
                def.getSSD().setImageSizeX( img.getIconWidth() );
                def.getSSD().setImageSizeY( img.getIconHeight() );
                // The lookup is built before grabPixels runs; it keeps the same array, which the
                // grab then fills.
                lookup = new Pixelator( pixels, img.getIconWidth(), img.getIconHeight() );

                try
                {
                    // grabPixels blocks until the pixels are delivered; if interrupted, unfilled
                    // entries stay 0, which Pixelator reads as black.
                    pg.grabPixels();
                }
                catch( InterruptedException ie )
                {
                    System.out.println( "Pixel grab interrupted for some reason." );
                }

                pg = null;
            }
        }
        else
            if ( e.getActionCommand().equals( ACTION_LOAD_SHIP ) )
            {
                // Loads a definition file into def, then restores scale, canvas image, pixel
                // lookup, panels and refit list from it.
                JFileChooser fc = new JFileChooser( new File( "." ).getPath() );
                ExtensionFilter defFilter = new ExtensionFilter( "def", "Ship Definition" );

                fc.setFileFilter( defFilter );
                fc.setDialogTitle( "Select ship definition file" );
                if ( loadedDef != null )
                {
                    fc.setSelectedFile( loadedDef );
                }
                else
                    fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.definitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
                if ( fc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION )
                {
                    File definitionFile = fc.getSelectedFile();
                    GUB.setUserInfoProp( "AbbrevSSDDefinionTool.definitionDir", definitionFile.getParent() );
                    // loadedDef and the undo stack are replaced before loading, so they change
                    // even when loading then fails.
                    loadedDef = definitionFile;
                    adds = new Vector();
                    updateTitle();
                    try
                    {
                        String value;

                        def.loadDefinition( definitionFile.getName(), definitionFile.getParent(), false );
                        // Scale is read back from the scaling property, defaulting to 1.0; an
                        // unparsable value leaves sizeMultiplier as it was.
                        value = def.getProperty( "scaling", "1.0" ).trim();
                        System.out.println( "AbbrevSSD Tool: scaling = " + value );
                        try
                        {
                            sizeMultiplier = Double.valueOf( value ).doubleValue();
                        }
                        catch( Throwable t )
                        {
                            t.printStackTrace();
                        }
                        // Maps the stored factor back to the menu's signed numbers: 0.25 to -4,
                        // 0.333 to -3, any other value up to 0.5 to -2, and anything larger stays
                        // as is. Each scale item is then checked only if its suffix equals that
                        // number, so 2.0 checks 2:1 and 0.5 checks 1:2, while a factor such as 1.5
                        // leaves no item checked.
                        double test = sizeMultiplier;
                        if ( test == 0.25 )
                            test = -4.0;
                        else if ( test == 0.333 )
                            test = -3.0;
                        else if ( test <= 0.5 )
                            test = -2.0;

                        for ( int i = 0; i < scales.size(); i++ )
                        {
                            JCheckBoxMenuItem scaleItem = (JCheckBoxMenuItem) scales.get( i );

                            scaleItem.setSelected( Integer.parseInt( scaleItem.getActionCommand().substring( ACTION_SCALE.length() ) ) == test );
                        }

                        // The canvas is pointed at the SSD that loadDefinition filled; its size
                        // follows the restored scale only when setImage runs below.
                        ssdImage.setSSD( def.getSSD() );
                        refList.setRaceBasedRefit( def.getSSD().isRaceRefit() );
                        // Definitions without an embedded image keep the previous canvas image and
                        // pixel lookup.
                        if ( def.getEncodedImage() != null )
                        {
                            ImageIcon img = new ImageIcon( def.getEncodedImage().getImage() );
                            ssdImage.setImage( img );
                            pixels = new int[ img.getIconWidth() * img.getIconHeight() ];
                            pg = new PixelGrabber( img.getImage(), 0, 0, img.getIconWidth(), img.getIconHeight(), pixels, 0, img.getIconWidth() );
                            if ( lookup != null )
                            {
                                lookup.nullify();
                                lookup = null;
                            }
                            lookup = new Pixelator( pixels, img.getIconWidth(), img.getIconHeight() );
                            def.getSSD().setImageSizeX( img.getIconWidth() );
                            def.getSSD().setImageSizeY( img.getIconHeight() );
                            try
                            {
                                pg.grabPixels();
                            }
                            catch( InterruptedException ie )
                            {
                                System.out.println( "Pixel grab interrupted for some reason." );
                            }
                            pg = null;
                        }

                        // The Eaf panel and the property table are handed the freshly loaded
                        // objects.
                        eafLinesPanel.setSSD( def.getSSD() );
                        eafLinesPanel.setEafDefinition( def.getEafDefinition() );
                        ( (HashTableModel) propTable.getModel() ).setHashTable( def.getProperties() );
                        updatePanels();
                        // Refit names are shown with "Base" prepended, so list position 0 is the
                        // base and position k is refit k-1, matching setSelectedRefit.
                        String[] list = def.getSSD().listOfRefits();
                        ArrayList alist = new ArrayList();
                        alist.add( "Base" );
                        for ( int i = 0; i < list.length; i++ )
                            alist.add( list[ i ] );
                        list = new String[ alist.size() ];
                        alist.toArray( list );
                        refList.setListOfRefits( list );
                    }
                    catch( Throwable t )
                    {
                        t.printStackTrace();
                        JOptionPane.showMessageDialog( scroller, "There was a problem with loading the ship" );
                    }
                }
            }
            else
                if ( e.getActionCommand().equals( ACTION_IMPORT_SHIP ) )
                {
                    // Imports an older definition: its Eaf definition and non-excluded properties
                    // go straight into def, its refits are imported, and its boxes are queued as
                    // summaries for the user to place one click at a time through startImport.
                    JFileChooser fc = new JFileChooser( new File( "." ).getPath() );
                    ExtensionFilter defFilter = new ExtensionFilter( "def", "Ship Definition" );

                    fc.setFileFilter( defFilter );
                    fc.setDialogTitle( "Select ship definition file" );
                    fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.importDefinitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
                    if ( fc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION )
                    {
                        File definitionFile = fc.getSelectedFile();
                        GUB.setUserInfoProp( "AbbrevSSDDefinionTool.importDefinitionDir", definitionFile.getParent() );
                        adds = new Vector();
                        updateTitle();
                        try
                        {
                            String key;
                            // The older file is loaded with ShipDefinition(true, 1), unlike def,
                            // which was built with 2.
                            ShipDefinition oldDef = new ShipDefinition( true, ShipDefinition.OLD_SSD );

                            oldDef.loadDefinition( definitionFile.getName(), definitionFile.getParent(), false );

                            // The Eaf definition is taken over whole from the older file, in both
                            // the panel and def.
                            eafLinesPanel.setEafDefinition( oldDef.getEafDefinition() );
                            def.setEafDefinition( oldDef.getEafDefinition() );


                            // Import the non-excluded properties from the old ship.
                            Hashtable table = oldDef.getProperties();
                            // Keys def excludes are skipped; every other key overwrites def's
                            // value.
                            Vector exclude = def.getExcludedProperties();

                            for ( Enumeration e2 = table.keys(); e2.hasMoreElements(); )
                            {
                                key = (String) e2.nextElement();

                                if ( exclude.contains( key ) )
                                    continue;
                                def.setProperty( key, oldDef.getProperty( key ) );
                                System.out.println( "AbbrevSSD: transfer key = " + key );
                            }

                            SSD oldSSD = oldDef.getSSD();
                            // Boxes and refits are summarized from the older SSD, and that SSD
                            // itself is also handed to importData.
                            importData.setImportBoxes( oldSSD.summarize( oldSSD.getBoxes() ) );
                            importData.setImportRefits( oldSSD.summarizeRefits() );
                            importData.setOriginalSSD( oldSSD );
                            ( (AbbrevSSD) def.getSSD() ).importRefits( oldSSD.getRefits() );
                            String[] list = def.getSSD().listOfRefits();
                            ArrayList alist = new ArrayList();
                            alist.add( "Base" );
                            for ( int i = 0; i < list.length; i++ )
                                alist.add( list[ i ] );
                            list = new String[ alist.size() ];
                            alist.toArray( list );
                            refList.setListOfRefits( list );
                            // startImport runs only after the queue and refit list are ready,
                            // since it reads the first queued box at once.
                            startImport();
                            updatePanels();
                        }
                        catch( Throwable t )
                        {
                            t.printStackTrace();
                            JOptionPane.showMessageDialog( scroller, "There was a problem with importing the ship" );
                        }
                    }
                }
                else
                    if ( e.getActionCommand().equals( ACTION_APPLY_VARIANT_SHIP ) )
                    {
                        // Applies the differences between a base ship and a variant ship to def.
                        // The base file is only summarized, while the variant file supplies
                        // non-excluded properties, its SSD and its summaries. Box changes and
                        // deletions are applied directly, boxes found only in the variant are
                        // queued for placement, and a table lets the user match variant refits to
                        // base refits before each refit is merged the same way.
                        SSD.SystemBoxSummary[] baseBoxes = null;
                        List<SSD.SystemBoxSummaryRefitInfo> baseRefits = null;
                        SSD.SystemBoxSummary[] variantBoxes = null;
                        List<SSD.SystemBoxSummaryRefitInfo> variantRefits = null;
                        SSD variantSSD = null;

                        JFileChooser fc = new JFileChooser( new File( "." ).getPath() );
                        ExtensionFilter defFilter = new ExtensionFilter( "def", "Ship Definition" );

                        // Load the base ship...
                        fc.setFileFilter( defFilter );
                        fc.setDialogTitle( "Select the base ship definition file" );
                        fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.importDefinitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
                        // The base definition is read only for its summaries; nothing from it is
                        // copied into def.
                        if ( fc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION )
                        {
                            File definitionFile = fc.getSelectedFile();

                            try
                            {
                                ShipDefinition oldDef = new ShipDefinition( true, ShipDefinition.OLD_SSD );

                                oldDef.loadDefinition( definitionFile.getName(), definitionFile.getParent(), false );
                                SSD oldSSD = oldDef.getSSD();
                                baseBoxes = oldSSD.summarize( oldSSD.getBoxes() );
                                baseRefits = oldSSD.summarizeRefits();
                            }
                            catch( Throwable t )
                            {
                                t.printStackTrace();
                                JOptionPane.showMessageDialog( scroller, "There was a problem with reading the base ship" );
                            }
                        }

                        // Load the variant ship...
                        fc.setFileFilter( defFilter );
                        fc.setDialogTitle( "Select the variant ship definition file" );
                        fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.importDefinitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
                        if ( fc.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION )
                        {
                            File definitionFile = fc.getSelectedFile();
                            // Only the variant's folder is remembered for the next import dialog.
                            GUB.setUserInfoProp( "AbbrevSSDDefinionTool.importDefinitionDir", definitionFile.getParent() );
                            // The undo stack restarts, so boxes added earlier can no longer be
                            // undone.
                            adds = new Vector();
                            updateTitle();
                            try
                            {
                                String key;
                                ShipDefinition oldDef = new ShipDefinition( true, ShipDefinition.OLD_SSD );

                                oldDef.loadDefinition( definitionFile.getName(), definitionFile.getParent(), false );

                                // Import the non-excluded properties from the variant ship.
                                Hashtable table = oldDef.getProperties();
                                Vector exclude = def.getExcludedProperties();

                                for ( Enumeration e2 = table.keys(); e2.hasMoreElements(); )
                                {
                                    key = (String) e2.nextElement();

                                    if ( exclude.contains( key ) )
                                        continue;
                                    def.setProperty( key, oldDef.getProperty( key ) );
                                    System.out.println( "AbbrevSSD: transfer key = " + key );
                                }

                                // variantSSD is kept so unmatched refits can be copied into def
                                // whole.
                                variantSSD = oldDef.getSSD();
                                SSD oldSSD = oldDef.getSSD();
                                variantBoxes = oldSSD.summarize( oldSSD.getBoxes() );
                                variantRefits = oldSSD.summarizeRefits();

                                importData.setOriginalSSD( oldSSD );
                            }
                            catch( Throwable t )
                            {
                                t.printStackTrace();
                                JOptionPane.showMessageDialog( scroller, "There was a problem with reading the variant ship" );
                            }
                        }

                        if ( ( baseBoxes == null ) || ( variantBoxes == null ) || ( baseRefits == null ) || ( variantRefits == null ) )
                            return;

                        SSD.SystemBoxSummary[] newList;
                        // Merges the base box lists with refit index 0, changing and deleting
                        // boxes in def.
                        List<SSD.SystemBoxSummary> newList2 = applyVariant( 0, baseBoxes, variantBoxes );
                        List<SSD.SystemBoxSummaryRefitInfo> variantRefitsList = new ArrayList();
                        newList = newList2.toArray( new SSD.SystemBoxSummary[ 0 ] );
                        List<SSD.SystemBoxSummaryRefitInfo> allRefitsList = new ArrayList();
                        SSD.SystemBoxSummaryRefitInfo sbs;

                        // Only the additions are queued for placement; the full variant list is
                        // kept alongside.
                        importData.setImportBoxes( newList );
                        importData.setFullBoxes( variantBoxes );

                        List baseRefitNames = new ArrayList();
                        List variantRefitNames = new ArrayList();

                        for ( SSD.SystemBoxSummaryRefitInfo bri : variantRefits )
                            variantRefitNames.add( bri.getName() );

                        for ( SSD.SystemBoxSummaryRefitInfo bri : baseRefits )
                            baseRefitNames.add( bri.getName() );

                        // The user pairs variant refits with base refits or marks base refits for
                        // deletion. Cancelling returns here, and the base box merge above has
                        // already been applied to def.
                        RefitMatchTable refitMatchTable = new RefitMatchTable( baseRefitNames, variantRefitNames );

                        if ( JOptionPane.showConfirmDialog( this, new JScrollPane( refitMatchTable ), "Match up the Refits", JOptionPane.OK_CANCEL_OPTION ) != JOptionPane.OK_OPTION )
                            return;

                        // Each match pairs a variant refit name with a base refit name.
                        List refitMatchList = refitMatchTable.getRefitMatches();

                        for ( int i = 0; i < variantRefits.size(); i++ )
                        {
                            sbs = null;
                            // dex is the matched refit's position in baseRefits; it only has
                            // meaning once sbs is set.
                            int dex = 0;

                            // Match up the new ship's refit with the base ship's refit.
                            for ( int ix1 = 0; ix1 < refitMatchList.size(); ix1++ )
                            {
                                // Only the first match entry naming this variant refit is used.
                                if ( ( (RefitMatchTableModel.RefitMatch) refitMatchList.get( ix1 ) ).getVariantRefit().equals( ( variantRefits.get( i ) ).getName() ) )
                                {
                                    // Matching refit found, now locate it in the base refit list.
                                    for ( int ix2 = 0; ix2 < baseRefits.size(); ix2++ )
                                    {
                                        if ( baseRefits.get( ix2 ).getName().equals( ( (RefitMatchTableModel.RefitMatch) refitMatchList.get( ix1 ) ).getBaseRefit() ) )
                                        {
                                            sbs = baseRefits.get( ix2 );
                                            dex = ix2;
                                            break;
                                        }
                                    }

                                    // We found our match (or not)!
                                    break;
                                }
                            }

                            // A clone is taken before any change, so the full refit list keeps all
                            // of the variant's boxes while the queued list keeps only additions.
                            allRefitsList.add( (SSD.SystemBoxSummaryRefitInfo) variantRefits.get( i ).clone() );

                            // With no base partner the whole refit is copied from variantSSD by
                            // the same index i, so variantRefits and variantSSD's refits are taken
                            // to share order, and all of its boxes stay queued.
                            if ( sbs == null ) // ASSUME its a new refit...
                            {
                                variantRefitsList.add( variantRefits.get( i ) );
                                ( (AbbrevSSD) def.getSSD() ).addRefit( variantSSD.getRefit( i ) );
                            }
                            else  // Apply the variant's changes to the matched base refit
                            {
                                // With a partner, base position dex becomes refit index dex + 1
                                // for applyVariant, the two refits' summaries are merged, and the
                                // variant summary's boxes are cut down to the additions.
                                List<SSD.SystemBoxSummary> refitSumList = applyVariant( dex + 1, sbs.getBoxes(), variantRefits.get( i ).getBoxes() );

                                SSD.SystemBoxSummary[] refitBoxes = refitSumList.toArray( new SSD.SystemBoxSummary[ 0 ] );

                                variantRefits.get( i ).setBoxes( refitBoxes );
                                variantRefitsList.add( variantRefits.get( i ) );
                            }
                        }

                        // Delete any old refits that were removed.
                        for ( int i = baseRefits.size() - 1; i >= 0; i-- )
                        {
                            // Walks base refits from last to first, so deleting index i does not
                            // shift the indexes still to be visited. A base refit with no match,
                            // or matched to "<Delete>", is removed from def by its base position.
                            String variantRefitName = null;

                            for ( int ix2 = 0; ix2 < refitMatchList.size(); ix2++ )
                            {
                                if ( ( (RefitMatchTableModel.RefitMatch) refitMatchList.get( ix2 ) ).getBaseRefit().equals( ( baseRefits.get( i ) ).getName() ) )
                                {
                                    variantRefitName = ( (RefitMatchTableModel.RefitMatch) refitMatchList.get( ix2 ) ).getVariantRefit();
                                    break;
                                }
                            }

                            if ( ( variantRefitName == null ) || ( variantRefitName.equals( "<Delete>" ) ) )
                                def.getSSD().deleteRefit( i );
                        }

                        // Queued refits holding only additions and full refits are both handed to
                        // importData for the placement step.
                        importData.setImportRefits( variantRefitsList );
                        importData.setFullRefits( allRefitsList );

                        String[] list = def.getSSD().listOfRefits();
                        ArrayList alist = new ArrayList();
                        alist.add( "Base" );
                        alist.addAll( Arrays.asList( list ) );
                        // The array is sized for "Base" plus every refit name, so toArray fills it
                        // without allocating a new one.
                        list = new String[ list.length + 1 ];
                        alist.toArray( list );
                        refList.setListOfRefits( list );

                        // Placement of the additions begins; nothing is written to disk until Save
                        // Ship Definition.
                        startImport();
                        updatePanels();
                    }
                    else
                        if ( e.getActionCommand().equals( ACTION_SAVE_SHIP ) )
                        {
                            JFileChooser fc = new JFileChooser( new File( "." ).getPath() );
                            ExtensionFilter defFilter = new ExtensionFilter( "def", "Ship Definition" );

                            fc.setFileFilter( defFilter );
                            fc.setDialogTitle( "Save ship definition file" );
                            if ( loadedDef != null )
                            {
                                fc.setSelectedFile( loadedDef );
                            }
                            else
                                fc.setSelectedFile( new File( GUB.getUserInfoProp( "AbbrevSSDDefinionTool.definitionDir", GUB.getLibraryDir( "SFB" ) ) + "/." ) );
                            if ( fc.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION )
                            {
                                File definitionFile = Util.enforceExtension( fc.getSelectedFile(), ".def" );

                                refList.saveRefitInfo();

                                try
                                {
                                    // The dac_file property follows the Eaf definition at each
                                    // save: set for the PF Eaf type and cleared otherwise.
                                    if ( def.getEafDefinition().getEafType() == EafDefinition.PF )
                                        def.setProperty( "dac_file", "pf_dac.table" );
                                    else
                                        def.setProperty( "dac_file", null );
                                    def.getSSD().setRaceRefit( refList.isRaceBasedRefit() );
                                    def.saveDefinition( definitionFile.getName(), definitionFile.getParent() );
                                    // loadedDef follows the saved file only when saving succeeds;
                                    // a SaveFailedException leaves it unchanged and shows a
                                    // dialog.
                                    loadedDef = definitionFile;
                                }
                                catch( SaveFailedException sfe )
                                {
                                    JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
                                }
                            }
                        }
                        else
                            if ( e.getActionCommand().equals( ACTION_REFRESH ) )
                            {
                                if ( ssdImage != null )
                                    ssdImage.repaint();
                            }
                            else
                                if ( e.getActionCommand().equals( ACTION_EXIT ) )
                                {
                                    // Mirrors SSDDefToolFrameMonitor.windowClosing: confirm, save
                                    // window bounds and the refit list position, then either end
                                    // the JVM when standalone, or restore the main menu bar,
                                    // detach the close listener, release references and dispose.
                                    if ( JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation",
                                                                        JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
                                    {
                                        Util.saveWindowBounds( this, "AbbrevSSDDefinitionToolWin" );
                                        refList.savePosition();
                                        if ( startedFromMain )
                                            System.exit( 0 );
                                        else
                                        {
                                            if ( GUBUI.globalMenu() )
                                                GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
                                            this.removeWindowListener( monitorFrame );
                                            this.nullify();
                                            this.dispose();
                                        }
                                    }
                                }
                                else
                                    if ( e.getActionCommand().equals( ACTION_SET_TITLE ) )
                                    {
                                        SSD as = def.getSSD();
                                        // Cancelling the input returns null and leaves the title
                                        // unchanged; an empty entry is stored as an empty title.
                                        String as2 = JOptionPane.showInputDialog( this, "Enter Title:", as.getTitle() );

                                        if ( as2 != null )
                                        {
                                            as.setTitle( as2 );
                                            ssdImage.repaint();
                                        }
                                    }
                                    else
                                        if ( e.getActionCommand().equals( ACTION_SET_TITLE_FONT ) )
                                        {
                                            SSD as = def.getSSD();
                                            String as2 = JOptionPane.showInputDialog( this, "Enter Title Font Size:", "" + as.getTitleFontSize() );

                                            if ( as2 != null )
                                            {
                                                try
                                                {
                                                    // Non-numeric input is ignored silently and the font
                                                    // size stays unchanged.
                                                    as.setTitleFontSize( Integer.valueOf( as2.trim() ).intValue() );
                                                    ssdImage.repaint();
                                                }
                                                catch( Throwable t )
                                                {
                                                }
                                            }
                                        }
                                        else
                                            if ( e.getActionCommand().equals( ACTION_SET_DAMAGE_COLOR ) )
                                            {
                                                SSD as = def.getSSD();
                                                Color c = as.getDamageColor();

                                                // Red is offered as the starting choice when no
                                                // color is set; a cancelled chooser returns null and
                                                // nothing changes. No repaint follows, so the new
                                                // color shows at the next repaint.
                                                if ( c == null )
                                                    c = Color.red;
                                                c = JColorChooser.showDialog( this, "Select Damage Color", c );
                                                if ( c != null )
                                                    as.setDamageColor( c );
                                            }
                                            else
                                                if ( e.getActionCommand().equals( ACTION_SET_BACKGROUND_COLOR ) )
                                                {
                                                    // The background color is kept by the canvas rather
                                                    // than the SSD, so it is applied with an immediate
                                                    // repaint.
                                                    Color c = ssdImage.getBkgColor();

                                                    if ( c == null )
                                                        c = Color.white;
                                                    c = JColorChooser.showDialog( this, "Select Background Color", c );
                                                    if ( c != null )
                                                    {
                                                        ssdImage.setBkgColor( c );
                                                        ssdImage.repaint();
                                                    }
                                                }
                                                else
                                                    if ( e.getActionCommand().equals( ACTION_SET_TEXT_COLOR ) )
                                                    {
                                                        SSD as = def.getSSD();
                                                        // Same pattern as the damage color, with red as the
                                                        // starting choice and no repaint.
                                                        Color c = as.getTextColor();

                                                        if ( c == null )
                                                            c = Color.red;
                                                        c = JColorChooser.showDialog( this, "Select Text/Box Color", c );
                                                        if ( c != null )
                                                            as.setTextColor( c );
                                                    }
                                                    else
                                                        if ( e.getActionCommand().equals( ACTION_SET_BOX_FILL_COLOR ) )
                                                        {
                                                            SSD as = def.getSSD();
                                                            Color c = as.getBoxFillColor();

                                                            if ( c == null )
                                                                c = Color.red;
                                                            c = JColorChooser.showDialog( this, "Select Box Fill Color", c );
                                                            if ( c != null )
                                                                as.setBoxFillColor( c );
                                                        }
                                                        else
                                                            if ( e.getActionCommand().equals( ACTION_SET_TITLE_COLOR ) )
                                                            {
                                                                SSD as = def.getSSD();
                                                                // Same pattern again for the title color; the change
                                                                // shows at the next repaint.
                                                                Color c = as.getTitleColor();

                                                                if ( c == null )
                                                                    c = Color.red;
                                                                c = JColorChooser.showDialog( this, "Select Title Color", c );
                                                                if ( c != null )
                                                                    as.setTitleColor( c );
                                                            }
                                                            else
                                                                if ( e.getActionCommand().equals( ACTION_SET_GRID ) )
                                                                {
                                                                    // The dialog starts from the SSD's grid size when
                                                                    // positive, else from the saved preference. On OK
                                                                    // both are updated, so later sessions and new
                                                                    // definitions start with this size too.
                                                                    GridSettingsPanel gsp = new GridSettingsPanel( false );

                                                                    int gx = GUB.getUserInfoPropInt( "AbbrevSSDTool.GridX", 0 );

                                                                    int gy = GUB.getUserInfoPropInt( "AbbrevSSDTool.GridY", 0 );

                                                                    if ( def.getSSD().getBoxSizeX() > 0 )
                                                                        gx = def.getSSD().getBoxSizeX();
                                                                    if ( def.getSSD().getBoxSizeY() > 0 )
                                                                        gy = def.getSSD().getBoxSizeY();

                                                                    gsp.setGridX( gx );
                                                                    gsp.setGridY( gy );

                                                                    if ( JOptionPane.showConfirmDialog( null, gsp, "Grid Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION )
                                                                    {
                                                                        def.getSSD().setBoxSizeX( gsp.getGridX() );
                                                                        def.getSSD().setBoxSizeY( gsp.getGridY() );

                                                                        GUB.setUserInfoProp( "AbbrevSSDTool.GridX", gsp.getGridX() );
                                                                        GUB.setUserInfoProp( "AbbrevSSDTool.GridY", gsp.getGridY() );
                                                                    }
                                                                }
                                                                else
                                                                    if ( e.getActionCommand().equals( ACTION_LEFT_ALIGN ) )
                                                                    {
                                                                        // Align codes passed to the SSD: 3 for left, 2 for
                                                                        // right, 0 for top, 1 for bottom and 4 for All.
                                                                        if ( alignmentMode )
                                                                        {
                                                                            def.getSSD().align( 3 );
                                                                            ssdImage.repaint();
                                                                        }
                                                                    }
                                                                    else
                                                                        if ( e.getActionCommand().equals( ACTION_RIGHT_ALIGN ) )
                                                                        {
                                                                            if ( alignmentMode )
                                                                            {
                                                                                def.getSSD().align( 2 );
                                                                                ssdImage.repaint();
                                                                            }
                                                                        }
                                                                        else
                                                                            if ( e.getActionCommand().equals( ACTION_UP_ALIGN ) )
                                                                            {
                                                                                if ( alignmentMode )
                                                                                {
                                                                                    def.getSSD().align( 0 );
                                                                                    ssdImage.repaint();
                                                                                }
                                                                            }
                                                                            else
                                                                                if ( e.getActionCommand().equals( ACTION_DOWN_ALIGN ) )
                                                                                {
                                                                                    if ( alignmentMode )
                                                                                    {
                                                                                        def.getSSD().align( 1 );
                                                                                        ssdImage.repaint();
                                                                                    }
                                                                                }
                                                                                else
                                                                                    if ( e.getActionCommand().equals( ACTION_HORIZ_SPACE ) )
                                                                                    {
                                                                                        if ( alignmentMode )
                                                                                        {
                                                                                            def.getSSD().evenSpace( 0 );
                                                                                            ssdImage.repaint();
                                                                                        }
                                                                                    }
                                                                                    else
                                                                                        if ( e.getActionCommand().equals( ACTION_VERT_SPACE ) )
                                                                                        {
                                                                                            if ( alignmentMode )
                                                                                            {
                                                                                                def.getSSD().evenSpace( 1 );
                                                                                                ssdImage.repaint();
                                                                                            }
                                                                                        }
                                                                                        else
                                                                                            if ( e.getActionCommand().equals( ACTION_MATCH_BOX ) )
                                                                                            {
                                                                                                if ( alignmentMode )
                                                                                                {
                                                                                                    def.getSSD().align( 4 );
                                                                                                    ssdImage.repaint();
                                                                                                }
                                                                                            }

                                                                                            else
                                                                                                if ( e.getActionCommand().equals( ACTION_LEFT_ONE ) )
                                                                                                {
                                                                                                    if ( alignmentMode )
                                                                                                    {
                                                                                                        // Nudges the selection by one unit; the 16-unit
                                                                                                        // commands below use the same call with 16.
                                                                                                        def.getSSD().increment( -1, 0 );
                                                                                                        ssdImage.repaint();
                                                                                                    }
                                                                                                }
                                                                                                else
                                                                                                    if ( e.getActionCommand().equals( ACTION_RIGHT_ONE ) )
                                                                                                    {
                                                                                                        if ( alignmentMode )
                                                                                                        {
                                                                                                            def.getSSD().increment( 1, 0 );
                                                                                                            ssdImage.repaint();
                                                                                                        }
                                                                                                    }
                                                                                                    else
                                                                                                        if ( e.getActionCommand().equals( ACTION_UP_ONE ) )
                                                                                                        {
                                                                                                            if ( alignmentMode )
                                                                                                            {
                                                                                                                def.getSSD().increment( 0, -1 );
                                                                                                                ssdImage.repaint();
                                                                                                            }
                                                                                                        }
                                                                                                        else
                                                                                                            if ( e.getActionCommand().equals( ACTION_DOWN_ONE ) )
                                                                                                            {
                                                                                                                if ( alignmentMode )
                                                                                                                {
                                                                                                                    def.getSSD().increment( 0, 1 );
                                                                                                                    ssdImage.repaint();
                                                                                                                }
                                                                                                            }

                                                                                                            else
                                                                                                                if ( e.getActionCommand().equals( ACTION_DECREMENT_WIDTH ) )
                                                                                                                {
                                                                                                                    // Size changes need AbbrevSSD's incrementSize, so
                                                                                                                    // the SSD is cast; width or height changes by one
                                                                                                                    // unit per command.
                                                                                                                    if ( alignmentMode )
                                                                                                                    {
                                                                                                                        ( (AbbrevSSD) def.getSSD() ).incrementSize( -1, 0 );
                                                                                                                        ssdImage.repaint();
                                                                                                                    }
                                                                                                                }
                                                                                                                else
                                                                                                                    if ( e.getActionCommand().equals( ACTION_INCREMENT_WIDTH ) )
                                                                                                                    {
                                                                                                                        if ( alignmentMode )
                                                                                                                        {
                                                                                                                            ( (AbbrevSSD) def.getSSD() ).incrementSize( 1, 0 );
                                                                                                                            ssdImage.repaint();
                                                                                                                        }
                                                                                                                    }
                                                                                                                    else
                                                                                                                        if ( e.getActionCommand().equals( ACTION_DECREMENT_HEIGHT ) )
                                                                                                                        {
                                                                                                                            if ( alignmentMode )
                                                                                                                            {
                                                                                                                                ( (AbbrevSSD) def.getSSD() ).incrementSize( 0, -1 );
                                                                                                                                ssdImage.repaint();
                                                                                                                            }
                                                                                                                        }
                                                                                                                        else
                                                                                                                            if ( e.getActionCommand().equals( ACTION_INCREMENT_HEIGHT ) )
                                                                                                                            {
                                                                                                                                if ( alignmentMode )
                                                                                                                                {
                                                                                                                                    ( (AbbrevSSD) def.getSSD() ).incrementSize( 0, 1 );
                                                                                                                                    ssdImage.repaint();
                                                                                                                                }
                                                                                                                            }


                                                                                                                            else
                                                                                                                                if ( e.getActionCommand().equals( ACTION_LEFT_16 ) )
                                                                                                                                {
                                                                                                                                    // Sixteen-unit steps use the same increment call as
                                                                                                                                    // the one-unit moves.
                                                                                                                                    if ( alignmentMode )
                                                                                                                                    {
                                                                                                                                        def.getSSD().increment( -16, 0 );
                                                                                                                                        ssdImage.repaint();
                                                                                                                                    }
                                                                                                                                }
                                                                                                                                else
                                                                                                                                    if ( e.getActionCommand().equals( ACTION_RIGHT_16 ) )
                                                                                                                                    {
                                                                                                                                        if ( alignmentMode )
                                                                                                                                        {
                                                                                                                                            def.getSSD().increment( 16, 0 );
                                                                                                                                            ssdImage.repaint();
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                    else
                                                                                                                                        if ( e.getActionCommand().equals( ACTION_UP_16 ) )
                                                                                                                                        {
                                                                                                                                            if ( alignmentMode )
                                                                                                                                            {
                                                                                                                                                def.getSSD().increment( 0, -16 );
                                                                                                                                                ssdImage.repaint();
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                        else
                                                                                                                                            if ( e.getActionCommand().equals( ACTION_DOWN_16 ) )
                                                                                                                                            {
                                                                                                                                                if ( alignmentMode )
                                                                                                                                                {
                                                                                                                                                    def.getSSD().increment( 0, 16 );
                                                                                                                                                    ssdImage.repaint();
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        else
                                                                                                                                            if ( e.getActionCommand().equals( ACTION_PANEL_GROUPS ) )
                                                                                                                                            {
                                                                                                                                                // Panel groups live in the pa_panels property; a
                                                                                                                                                // null result from the dialog leaves the property as
                                                                                                                                                // it was.
                                                                                                                                                PanelDefDlg pdd = new PanelDefDlg( this, (String) def.getProperties().get( "pa_panels" ) );

                                                                                                                                                if ( pdd.getPanelGroups() != null )
                                                                                                                                                    def.getProperties().put( "pa_panels", pdd.getPanelGroups() );
                                                                                                                                            }
                                                                                                                                            else
                                                                                                                                                if ( e.getActionCommand().equals( ACTION_COPY ) )
                                                                                                                                                {
                                                                                                                                                    // The clipboard keeps the array returned by
                                                                                                                                                    // copySelection until the next Copy.
                                                                                                                                                    if ( alignmentMode )
                                                                                                                                                        clipboard = (AbbrevSSD.Box[]) def.getSSD().copySelection();
                                                                                                                                                }
                                                                                                                                                else
                                                                                                                                                    if ( e.getActionCommand().equals( ACTION_PASTE ) )
                                                                                                                                                    {
                                                                                                                                                        // Paste clears the current selection first and
                                                                                                                                                        // pastes at zero offset; it may be repeated with the
                                                                                                                                                        // same clipboard.
                                                                                                                                                        if ( ( alignmentMode ) && ( clipboard != null ) )
                                                                                                                                                        {
                                                                                                                                                            def.getSSD().unSelectAll();
                                                                                                                                                            def.getSSD().pasteSelection( clipboard, 0, 0 );
                                                                                                                                                            ssdImage.repaint();
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                    else
                                                                                                                                                        if ( e.getActionCommand().equals( ACTION_DELETE ) )
                                        {
                                            if ( alignmentMode )
                                            {
                                                // Any answer but Yes cancels without touching the
                                                // selection.
                                                if ( JOptionPane.showConfirmDialog( ssdImage, "Are you sure?", "Delete Selection Confirmation", JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
                                                    return;
                                                def.getSSD().removeSelectedBoxes();
                                                ssdImage.repaint();
                                            }
                                        }
                                        else
                                            if ( e.getActionCommand().equals( ACTION_SHOW_REFIT_LIST ) )
                                                refList.setVisible( true );
                                            else
                                                if ( e.getActionCommand().equals( ACTION_SHOW_ALL_BOXES ) )
                                                {
                                                    // The menu text always names what the next choice of
                                                    // the item will do.
                                                    paintAllBoxes = !paintAllBoxes;
                                                    if ( paintAllBoxes )
                                                        paintBoxes.setText( "Only Show the Current Refit" );
                                                    else
                                                        paintBoxes.setText( "Show Both Base and Refits" );
                                                    ssdImage.repaint();
                                                }
                                                else
                                                    if ( e.getActionCommand().equals( ACTION_SHOW_BASE_ON_TOP ) )
                                                    {
                                                        paintBaseFirst = !paintBaseFirst;
                                                        ssdImage.repaint();
                                                    }
                                                    else
                                                        if ( e.getActionCommand().equals( ACTION_EDIT ) )
                                                        {
                                                            if ( alignmentMode )
                                                            {
                                                                // Editing needs at least one selected box; the
                                                                // dialog edits all selected boxes together.
                                                                AbbrevSSD.Box[] selectedBoxes = (AbbrevSSD.Box[]) def.getSSD().getSelectedBoxes();

                                                                if ( selectedBoxes.length == 0 )
                                                                    return;

                                                                AbbrevSSDBoxEditDlg dlg = new AbbrevSSDBoxEditDlg( this, selectedBoxes, filter );

                                                                // A cancelled dialog leaves the boxes unchanged and
                                                                // nothing is repainted.
                                                                if ( dlg.wasCancelled() )
                                                                    return;

                                                                AbbrevSSD.Box bv[] = selectedBoxes;

                                                                for ( AbbrevSSD.Box bv2 : bv )
                                                                {
                                                                    // getGraphics here is the frame's; each box's bounds
                                                                    // after editing, at the current scale, are
                                                                    // repainted.
                                                                    Rectangle bound = ( bv2 ).getBoundRectangle( (Graphics2D) getGraphics(), sizeMultiplier, sizeMultiplier );

                                                                    ssdImage.repaint( bound.x, bound.y, (int) bound.getWidth(), (int) bound.getHeight() );
                                                                }
                                                            }
                                                        }
                                                        else
                                                            if ( e.getActionCommand().equals( ACTION_UNDO_LAST_ADD ) )
                                                            {
                                                                // An empty stack does nothing; otherwise the newest
                                                                // record is popped and no repaint follows.
                                                                if ( adds.size() > 0 )
                                                                {
                                                                    AddBoxes ab = (AddBoxes) adds.elementAt( adds.size() - 1 );

                                                                    adds.removeElementAt( adds.size() - 1 );
                                                                    SSD as = def.getSSD();
                                                                    // The box is removed by its recorded image position
                                                                    // rather than by reference.
                                                                    as.removeBox( ab.x, ab.y );
                                                                }
                                                            }
                                                            else
                                                                if ( e.getActionCommand().equals( ACTION_IN_SYNC ) )
                                                                {
                                                                    // The field is toggled and written back to the item,
                                                                    // keeping the two in step.
                                                                    inSyncMode = !inSyncMode;
                                                                    ( (JCheckBoxMenuItem) e.getSource() ).setState( inSyncMode );
                                                                    def.getSSD().setMoveSync( inSyncMode );
                                                                }
                                                                else
                                                                    if ( e.getActionCommand().equals( ACTION_NORMAL_MODE ) )
                                                                    {
                                                                        // Leaving Selection Mode clears the selection so no
                                                                        // highlighted boxes remain from it.
                                                                        boolean currentAlignmentMode = alignmentMode;
                                                                        autoIncrement = false;
                                                                        alignmentMode = false;
                                                                        overlayMode = false;
                                                                        setCheckBoxMenuGroup( e.getSource(), modes );
                                                                        if ( currentAlignmentMode )
                                                                        {
                                                                            def.getSSD().unSelectAll();
                                                                            ssdImage.repaint();
                                                                        }
                                                                    }
                                                                    else
                                                                        if ( e.getActionCommand().equals( ACTION_AUTO_INC_MODE ) )
                                                                        {
                                                                            // Same pattern as Normal Mode, with auto-increment
                                                                            // switched on.
                                                                            boolean currentAlignmentMode = alignmentMode;
                                                                            autoIncrement = true;
                                                                            alignmentMode = false;
                                                                            overlayMode = false;
                                                                            setCheckBoxMenuGroup( e.getSource(), modes );

                                                                            if ( currentAlignmentMode )
                                                                            {
                                                                                def.getSSD().unSelectAll();
                                                                                ssdImage.repaint();
                                                                            }
                                                                        }
                                                                        else
                                                                            if ( e.getActionCommand().equals( ACTION_OVERLAY_MODE ) )
                                                                            {
                                                                                // Same pattern, with overlay switched on.
                                                                                boolean currentAlignmentMode = alignmentMode;
                                                                                autoIncrement = false;
                                                                                alignmentMode = false;
                                                                                overlayMode = true;
                                                                                setCheckBoxMenuGroup( e.getSource(), modes );

                                                                                if ( currentAlignmentMode )
                                                                                {
                                                                                    def.getSSD().unSelectAll();
                                                                                    ssdImage.repaint();
                                                                                }
                                                                            }
                                                                            else
                                                                                if ( e.getActionCommand().equals( ACTION_OVERLAY_AUTO_INC_MODE ) )
                                                                                {
                                                                                    // Same pattern, with both auto-increment and overlay
                                                                                    // switched on.
                                                                                    boolean currentAlignmentMode = alignmentMode;
                                                                                    autoIncrement = true;
                                                                                    alignmentMode = false;
                                                                                    overlayMode = true;
                                                                                    setCheckBoxMenuGroup( e.getSource(), modes );

                                                                                    if ( currentAlignmentMode )
                                                                                    {
                                                                                        def.getSSD().unSelectAll();
                                                                                        ssdImage.repaint();
                                                                                    }
                                                                                }
                                                                                else
                                                                                    if ( e.getActionCommand().equals( ACTION_ALIGNMENT_MODE ) )
                                                                                    {
                                                                                        // Entering Selection Mode keeps any current
                                                                                        // selection.
                                                                                        alignmentMode = true;
                                                                                        autoIncrement = false;
                                                                                        overlayMode = false;
                                                                                        setCheckBoxMenuGroup( e.getSource(), modes );
                                                                                    }
                                                                                    else
                                                                                        if ( e.getActionCommand().equals( ACTION_SELECT_ALL ) )
                                                                                        {
                                                                                            if ( alignmentMode )
                                                                                            {
                                                                                                // The current show-all setting is passed to
                                                                                                // selectAll, as it is to rectangle selection.
                                                                                                def.getSSD().selectAll( paintAllBoxes );
                                                                                                ssdImage.repaint();
                                                                                            }
                                                                                        }
                                                                                        else
                                                                                            if ( e.getActionCommand().equals( ACTION_UNSELECT_ALL ) )
                                                                                            {
                                                                                                if ( alignmentMode )
                                                                                                {
                                                                                                    def.getSSD().unSelectAll();
                                                                                                    ssdImage.repaint();
                                                                                                }
                                                                                            }

                                                                                            else
                                                                                                if ( e.getActionCommand().equals( ACTION_SELECT_PROPS ) )
                                                                                                {
                                                                                                    MasterShipChartDlg dlg;
                                                                                                    // The chart dialog's selected entry is read after
                                                                                                    // construction; null means nothing was chosen and
                                                                                                    // nothing changes.
                                                                                                    dlg = new MasterShipChartDlg( this, true );
                                                                                                    MasterShipChart.Entry entry = dlg.getSelectedEntry();

                                                                                                    if ( entry == null )
                                                                                                        return;

                                                                                                    Enumeration e2 = entry.getProperties().keys();

                                                                                                    while ( e2.hasMoreElements() )
                                                                                                    {
                                                                                                        String key = (String) e2.nextElement();

                                                                                                        // Every chart property overwrites def's value; no
                                                                                                        // exclusion list is applied here, unlike imports.
                                                                                                        def.setProperty( key, entry.getValue( key ) );
                                                                                                    }
                                                                                                    ( (HashTableModel) propTable.getModel() ).setHashTable( def.getProperties() );
                                                                                                }
                                                                                                else
                                                                                                    if ( e.getActionCommand().equals( ACTION_FILTER ) )
                                                                                                    {
                                                                                                        // Created once and reused, so its checkboxes keep
                                                                                                        // their state between openings; only OK applies the
                                                                                                        // checked categories.
                                                                                                        if ( filterPanel == null )
                                                                                                            filterPanel = new BoxCategoryFilterPanel( AbbrevSSD.getBoxTypeCategories() );

                                                                                                        if ( JOptionPane.showConfirmDialog( this, filterPanel, "Select Box Filter Options", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
                                                                                                            filter.setBoxes( filterPanel.getCategories() );
                                                                                                    }
    }


    /**
     * Canvas that draws the ship image scaled by sizeMultiplier over a background color, then the
     * SSD's boxes and the rubber-band rectangle. Its sizes are fixed to the scaled image so the
     * scroll pane scrolls over it, and it reads the tool's sizeMultiplier, paintAllBoxes and
     * paintBaseFirst and calls isImporting.
     */
    class SSDImage extends JComponent
    {
        ImageIcon img;
        SSD ssd;
        /**
         * Rubber-band rectangle in screen coordinates; null when no rectangle selection is in
         * progress.
         */
        Rectangle selectionRect;

        public Color getBkgColor()
        {
            return bkgColor;
        }

        public void setBkgColor( Color bkgColor )
        {
            this.bkgColor = bkgColor;
        }

        /**
         * Background painted under the image; white by default.
         */
        private Color bkgColor = Color.white;


        public SSDImage( ImageIcon img, SSD ssd )
        {
            super();

            setImage( img );
            setSSD( ssd );
            // Double buffering follows the main application's UI setting.
            setDoubleBuffered( GUB.getGUB().getUI().getDoubleBufferImages() );
        }


        /**
         * Releases the image and nullifies the SSD, which def also refers to.
         */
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
         * Repaints only when a different object is set; changing the fields of the same Rectangle
         * goes through updateSelectionRect instead.
         */
        public void setSelectionRect( Rectangle selectionRect )
        {
            boolean changed = ( this.selectionRect != selectionRect );

            this.selectionRect = selectionRect;
            if ( changed )
                repaint();
        }


        public Rectangle getSelectionRect()
        {
            return selectionRect;
        }


        /**
         * Reshapes the existing rectangle in place and repaints; ignored when no rectangle
         * selection is in progress.
         */
        public void updateSelectionRect( int x, int y, int w, int h )
        {
            if ( selectionRect == null )
                return;
            selectionRect.x = x;
            selectionRect.y = y;
            selectionRect.width = w;
            selectionRect.height = h;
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
         * Flushes the previous image, then fixes the size, preferred, minimum and maximum sizes to
         * the image scaled by sizeMultiplier, e.g. 400 by 300 at 0.5 gives 200 by 150, and packs
         * the frame. A null image clears the canvas image without changing its size.
         */
        public void setImage( ImageIcon img )
        {
            if ( this.img != null )
                this.img.getImage().flush();
            this.img = img;
            // Requests garbage collection so the flushed image's memory can be reclaimed.
            System.gc();

            if ( img == null )
                return;

            Dimension size = new Dimension();

            size.width = (int) ( img.getIconWidth() * sizeMultiplier );
            size.height = (int) ( img.getIconHeight() * sizeMultiplier );
            setSize( size.width, size.height );
            setPreferredSize( size );
            setMinimumSize( size );
            setMaximumSize( size );
            // Packing the outer frame lets the window fit the new canvas size.
            AbbrevSSDDefinitionTool.this.pack();
            invalidate();
            repaint();
        }


        /**
         * Same sizing as setImage without flushing or packing; used when only the scale changes.
         */
        public void resize()
        {
            if ( img != null )
            {
                Dimension size = new Dimension();

                size.width = (int) ( img.getIconWidth() * sizeMultiplier );
                size.height = (int) ( img.getIconHeight() * sizeMultiplier );
                setSize( size.width, size.height );
                setPreferredSize( size );
                setMinimumSize( size );
                setMaximumSize( size );
            }
        }


        /**
         * Produces an indexed-color copy of an image: the target is filled with a fixed color, the
         * palette entry at (0, 0), which holds that fill, is made transparent, and the source is
         * drawn over it. Areas the source leaves uncovered therefore stay transparent.
         */
        public BufferedImage convertRGBAToIndexed( BufferedImage image )
        {
            BufferedImage img = new BufferedImage( image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_INDEXED );
            Graphics g = img.getGraphics();

            g.setColor( new Color( 231, 20, 189 ) );
            g.fillRect( 0, 0, img.getWidth(), img.getHeight() );

            img = makeTransparent( img, 0, 0 );

            Graphics2D g2 = img.createGraphics();

            g2.drawImage( image, 0, 0, null );

            return img;
        }

        /**
         * Rebuilds the image with a palette copied from the original in which the entry used by
         * pixel (x, y) is transparent, so every pixel with that entry becomes transparent. The
         * raster is reused rather than copied, and images without an indexed color model are
         * returned unchanged.
         */
        public BufferedImage makeTransparent( BufferedImage image, int x, int y )
        {
            ColorModel cm = image.getColorModel();

            if ( !( cm instanceof IndexColorModel ) )
                return image;
            IndexColorModel icm = (IndexColorModel) cm;
            WritableRaster raster = image.getRaster();
            int pixel = raster.getSample( x, y, 0 );
            int size = icm.getMapSize();
            byte[] reds = new byte[ size ];
            byte[] greens = new byte[ size ];
            byte[] blues = new byte[ size ];

            icm.getReds( reds );
            icm.getGreens( greens );
            icm.getBlues( blues );
            // Eight bits per entry, the same map size, and the sampled entry as the transparent
            // index.
            IndexColorModel icm2 = new IndexColorModel( 8, size, reds, greens, blues, pixel );

            return new BufferedImage( icm2, raster, image.isAlphaPremultiplied(), null );
        }


        public void paintComponent( Graphics g )
        {
            this.getLocation();
            super.paintComponent( g );

            if ( img != null )
            {
                Graphics2D g2d = (Graphics2D) g;
                int width, height;

                width = (int) ( img.getIconWidth() * sizeMultiplier );
                height = (int) ( img.getIconHeight() * sizeMultiplier );

                // At alpha 1.0, SrcAtop draws the image fully wherever the background was just
                // filled opaquely, so the image appears over the background and its transparent
                // pixels show the background color.
                float alpha = 1.0f;
                Composite originalComposite = g2d.getComposite();
                g2d.setColor( getBkgColor() );
                g2d.fillRect( 0, 0, width, height );
                g2d.setComposite( AlphaComposite.SrcAtop.derive( alpha ) );
                g2d.drawImage( img.getImage(), 0, 0, width, height, null );
                g2d.setComposite( originalComposite );
            }

            if ( ssd != null )
            {
                // Boxes are painted only within the part of the clip that lies inside the
                // component; both are in screen pixels.
                Rectangle xr = g.getClipBounds();
                Dimension size = this.getSize();
                Rectangle r = xr.intersection( new Rectangle( 0, 0, size.width, size.height ) );

                // While importing every box is shown regardless of the show-all setting, so boxes
                // already placed in all refits stay visible.
                if ( isImporting() )
                    ssd.paintAllBoxes( g, r, sizeMultiplier, sizeMultiplier, paintBaseFirst );
                else if ( paintAllBoxes )
                    ssd.paintAllBoxes( g, r, sizeMultiplier, sizeMultiplier, paintBaseFirst );
                else
                    ssd.paintSelectedRefitBoxes( g, r, sizeMultiplier, sizeMultiplier );

                // The rectangle is drawn in screen coordinates, unscaled.
                if ( selectionRect != null )
                {
                    g.setColor( Color.cyan );
                    g.drawRect( selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height );
                }
            }
        }
    }


    /**
     * Canvas listener during an import: each mouse release places the current queued summary as a
     * box at the click, advances the queue, and ends the import after the last one. It skips the
     * black-pixel check and the undo stack of the normal listener.
     */
    class ImportMouseClicked extends MouseAdapter implements MouseMotionListener
    {
        public void mouseReleased( MouseEvent e )
        {
            AbbrevSSD as = (AbbrevSSD) def.getSSD();
            // Screen to image coordinates, e.g. a release at (300, 120) at 2:1 becomes (150, 60).
            int x = (int) ( e.getX() / sizeMultiplier );
            int y = (int) ( e.getY() / sizeMultiplier );
            SSD.SystemBoxSummary summary = importData.getCurrentBox();

            // All box settings come from the current summary, and no text background is given.
            addBoxes( x, y, summary.getNumOfBoxes(), summary.getDesignations(), summary.getFiringArc(), summary.getKind(), summary.getPossibleHits(), summary.getSection(), null );
            // The queue advances before the end test, so the last box is placed and then
            // stopImport runs.
            importData.nextBox();

            if ( !importData.moreBoxes() )
                stopImport();
            else
            {
                // The prompt shows Base for refit index 0, otherwise the name of the queued refit
                // at that index.
                importDlg.setRefit( importData.getImportRefitIndex() == 0 ? "Base" : importData.getImportRefitInfo( importData.getImportRefitIndex() ).getName() );
                importDlg.setBoxType( importData.getCurrentBox().getLabel() );
            }
        }


        /**
         * Adds one imported box at the grid size with no designation string, then sets the
         * summary's designation list on it. Unlike the normal addBoxes it records nothing in adds
         * or lastBox, so Undo Last Add does not remove imported boxes.
         */
        protected void addBoxes( int x, int y, int numOfBoxes, List<String> designations, int firingArc, int boxType, int hitOn[], int section, Color textBackground )
        {
            AbbrevSSD as = (AbbrevSSD) def.getSSD();
            AbbrevSSD.Box box = as.addBox( x, y, as.getBoxSizeX(), as.getBoxSizeY(), numOfBoxes, null, firingArc, boxType, hitOn, section, textBackground );

            box.setDesignations( designations );
            // getGraphics resolves to the enclosing frame's, since MouseAdapter has none; the
            // box's scaled bounds are repainted.
            Rectangle xr = box.getBoundRectangle( (Graphics2D) getGraphics(), sizeMultiplier, sizeMultiplier );
            ssdImage.repaint( xr.x, xr.y, (int) xr.getWidth(), (int) xr.getHeight() );
        }
    }


    /**
     * Normal canvas listener. Presses in Selection Mode either grab the selection for dragging or
     * start a rubber-band rectangle; motion moves the grabbed selection or grows the rectangle;
     * releases end a drag, finish a rectangle selection, open the edit dialog for a clicked box,
     * or add a new box at the click. Every motion also updates the status line.
     */
    class MouseClicked extends MouseAdapter implements MouseMotionListener
    {
        /**
         * Set while a box dialog is being built and read, so a release arriving meanwhile is
         * ignored; each exit path after it is set clears it again.
         */
        protected boolean processing;
        /**
         * anchor is the press point of a rubber-band selection and initialPt the last point of a
         * selection drag; both are in screen coordinates and null when not in use.
         */
        Point anchor, initialPt;


        public void mouseReleased( MouseEvent e )
        {
            AbbrevSSD as = (AbbrevSSD) def.getSSD();
            // Screen to image coordinates, e.g. at 1:4 (factor 0.25) a release at (100, 60)
            // becomes (400, 240).
            int x = (int) ( e.getX() / sizeMultiplier );
            int y = (int) ( e.getY() / sizeMultiplier );
            // The box under the release is looked up in image coordinates before any of the
            // early-exit checks.
            AbbrevSSD.Box box = (AbbrevSSD.Box) as.findBoxByLocation( x, y );
            AbbrevSSDBoxEditDlg dlg;
            AbbrevSSDDefinitionDlg bd;

            if ( processing )
                return;
            // Nothing can be added or edited before an image, and with it lookup, exists.
            if ( lookup == null )
                return;

            // A release after a selection drag only ends the drag.
            if ( initialPt != null )
            {
                initialPt = null;
                return;
            }

            // Finishes a rubber-band selection. In Selection Mode a release always lands here, so
            // clicking a box in that mode never opens the edit dialog.
            if ( ( anchor != null ) || ( alignmentMode ) )
            {
                updateSelect( e );

                // Without Ctrl or Shift the selection replaces the current one.
                if ( (e.getModifiers() & MouseEvent.CTRL_MASK) == 0 && (e.getModifiers() & MouseEvent.SHIFT_MASK) == 0 )
                    def.getSSD().unSelectAll();

                // The rectangle is converted in place from screen to image coordinates, e.g. at
                // 2:1 a rectangle at (40, 20) sized 30 by 10 becomes (20, 10) sized 15 by 5,
                // before it is handed to select and cleared.
                Rectangle sr = ssdImage.getSelectionRect();
                sr.x = (int) (sr.x / sizeMultiplier);
                sr.y = (int) (sr.y / sizeMultiplier);
                sr.width = (int)(sr.width / sizeMultiplier) ;
                sr.height = (int)(sr.height / sizeMultiplier);

                def.getSSD().select(sr, paintAllBoxes);
                ssdImage.setSelectionRect( null );
                anchor = null;
                return;
            }

            // Marks the listener busy before any dialog opens.
            processing = true;

            // A release over an existing box opens the edit dialog on just that box; bounds before
            // and after editing are both repainted so a moved or resized box leaves no trace.
            if ( box != null )
            {
                AbbrevSSD.Box boxList[] = new AbbrevSSD.Box[ 1 ];
                boxList[ 0 ] = box;

                // Bounds before editing, taken so the old area can be repainted after the dialog.
                Rectangle xr = box.getBoundRectangle( (Graphics2D)getGraphics(), sizeMultiplier, sizeMultiplier );
                dlg = new AbbrevSSDBoxEditDlg( AbbrevSSDDefinitionTool.this, boxList, filter );
                processing = false;
                if ( dlg.wasCancelled() )
                    return;
                Rectangle xr2 = box.getBoundRectangle( (Graphics2D) getGraphics(), sizeMultiplier, sizeMultiplier );

                // A box the dialog reports deleted is removed from the SSD, and repainting the old
                // bounds clears it from the screen.
                if ( dlg.wasDeleted() )
                    as.removeBox( box );
                ssdImage.repaint( xr.x, xr.y, (int) xr.getWidth(), (int) xr.getHeight() );
                ssdImage.repaint( xr2.x, xr2.y, (int) xr2.getWidth(), (int) xr2.getHeight() );

                return;
            }

            {

                // Clicks on near-black pixels, or outside the image where lookup returns black,
                // add nothing.
                if ( closeEnough( Color.black, lookup.getColor( x, y ), TOLERANCE ) )
                {
                    processing = false;
                    return;
                }

                // Auto-increment reuses the last box's settings with the designation advanced,
                // e.g. 3 becomes 4 and A becomes B, and skips the dialog.
                if ( ( autoIncrement ) && ( lastBox.isInitialized() ) )
                {
                    lastBox.increment();
                    addBoxes( x, y, lastBox.numOfBoxes, lastBox.desig, lastBox.firingArc, lastBox.boxType, lastBox.hitOn, lastBox.section, lastBox.textBackground );
                    processing = false;
                    return;
                }

                // Otherwise the definition dialog supplies the new box's settings; cancelling it
                // adds nothing.
                bd = new AbbrevSSDDefinitionDlg( AbbrevSSDDefinitionTool.this, getFilter() );
                if ( bd.wasCancelled() )
                {
                    processing = false;
                    return;
                }

                addBoxes( x, y, bd.getNumOfBoxes(), bd.getDesignator(), bd.getFiringArc(), bd.getBoxType(), bd.getHitTypes(), bd.getSection(), bd.getTextBackground() );
            }

            processing = false;
        }


        /**
         * Adds a box at image position (x, y) using the current grid size, copies its settings
         * into lastBox for auto-increment, pushes an undo record and repaints the box's scaled
         * bounds.
         */
        protected void addBoxes( int x, int y, int numOfBoxes, String designations, int firingArc, int boxType, int hitOn[], int section, Color textBackground )
        {
            AbbrevSSD as = (AbbrevSSD) def.getSSD();
            int xx = as.getBoxSizeX();
            int yy = as.getBoxSizeY();

            // The grid size is read at each add, so a new grid size affects only boxes added
            // later.
            AbbrevSSD.Box box = as.addBox( x, y, xx, yy, numOfBoxes, designations, firingArc, boxType, hitOn, section, textBackground );

            lastBox.numOfBoxes = numOfBoxes;
            lastBox.desig = designations;
            lastBox.firingArc = firingArc;
            lastBox.boxType = boxType;
            lastBox.hitOn = hitOn;
            lastBox.section = section;
            lastBox.textBackground = textBackground;

            // The undo record stores the image position and the grid size that was used.
            adds.addElement( new AddBoxes( x, y, xx, yy ) );
            Rectangle xr = box.getBoundRectangle( (Graphics2D) getGraphics(), sizeMultiplier, sizeMultiplier );

            ssdImage.repaint( xr.x, xr.y, (int) xr.getWidth(), (int) xr.getHeight() );
        }


        /**
         * In Selection Mode a press on a box makes the selection draggable, with an unselected box
         * first replacing the selection, and initialPt starts the drag. A press on empty space
         * starts a rubber-band rectangle instead. Outside Selection Mode presses do nothing.
         */
        public void mousePressed( MouseEvent e )
        {
            if ( alignmentMode )
            {
                SSD ssd = def.getSSD();

                SSD.Box b = ssd.findBoxByLocation( (int)(e.getX() / sizeMultiplier), (int)(e.getY() / sizeMultiplier));
                if ( b != null )
                {
                    if ( ssd.isSelectedBox( b ) )
                        initialPt = new Point( e.getX(), e.getY() );
                    else
                    {
                        // An unselected box replaces the whole selection before the drag starts.
                        ssd.clearSelectedBoxList();
                        ssd.addSelectedBoxList( b );

                        initialPt = new Point( e.getX(), e.getY() );
                        if (ssdImage != null)
                            ssdImage.repaint();
                    }
                }
                else
                {
                    anchor = new Point( e.getX(), e.getY() );
                    // The rubber band starts as a one-pixel rectangle at the press point.
                    ssdImage.setSelectionRect( new Rectangle( e.getX(), e.getY(), 1, 1 ) );
                }
            }
        }


        public void mouseClicked( MouseEvent e )
        {
        }

        public void mouseEntered( MouseEvent e )
        {
        }


        /**
         * Sizes the rubber band from the anchor to the current point with corners normalized, e.g.
         * anchor (50, 40) and mouse (20, 70) give a rectangle at (20, 40) sized 30 by 30.
         */
        protected void updateSelect( MouseEvent e )
        {
            if ( anchor != null )
            {
                int x3 = Math.max( e.getX(), anchor.x );
                int y3 = Math.max( e.getY(), anchor.y );
                int x4 = Math.min( e.getX(), anchor.x );
                int y4 = Math.min( e.getY(), anchor.y );
                ssdImage.updateSelectionRect( x4, y4, ( x3 - x4 ), ( y3 - y4 ) );
            }
        }


        /**
         * With a drag in progress, moves the selection by the change since the last event in image
         * units and resets initialPt. At 2:1 a 5-pixel move gives (int)(5 / 2) = 2, and the
         * leftover pixel is dropped because initialPt moves the full 5.
         */
        public void mouseMoved( MouseEvent e )
        {
            if ( initialPt != null )
            {
                def.getSSD().increment( (int)((e.getX() - initialPt.getX()) / sizeMultiplier), (int)((e.getY() - initialPt.getY()) / sizeMultiplier) );
                initialPt = new Point( e.getX(), e.getY() );
                if (ssdImage != null)
                    ssdImage.repaint();
            }
            else
                updateSelect( e );
            updateLocationInfo( e );
        }


        /**
         * Same handling as mouseMoved, so a drag or rubber band follows the mouse whether or not a
         * button is held.
         */
        public void mouseDragged( MouseEvent e )
        {
            if ( initialPt != null )
            {
                def.getSSD().increment( (int)((e.getX() - initialPt.getX()) / sizeMultiplier), (int)((e.getY() - initialPt.getY()) / sizeMultiplier) );
                initialPt = new Point( e.getX(), e.getY() );
                if ( ssdImage != null )
                    ssdImage.repaint();
            }
            else
                updateSelect( e );
            updateLocationInfo( e );
        }


        /**
         * Shows the screen position and, once an image is loaded, the RGB of the image pixel under
         * it; positions off the image show as black.
         */
        public void updateLocationInfo( MouseEvent e )
        {
            String loc = "Mouse : (" + e.getX() + "," + e.getY() + ") Color: ";

            if ( lookup != null )
            {
                int x = (int) (e.getX() / sizeMultiplier);
                int y = (int) (e.getY() / sizeMultiplier);
                Color c = lookup.getColor( x, y );

                loc += "r = " + c.getRed() + " , g = " + c.getGreen() + " , b =" + c.getBlue();
            }

            mouseLocation.setText( loc );
        }


        public void mouseExited( MouseEvent e )
        {
        }
    }


    /**
     * Color lookup over a row-major int pixel array of the given width and height, as filled by
     * PixelGrabber. A point's index is y * width + x, e.g. width 300 and point (10, 2) give 610.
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


        /**
         * Drops the array reference; after this, getColor on an in-range point would fail.
         */
        public void nullify()
        {
            pixels = null;
        }


        /**
         * Bounds are inclusive at 0 and exclusive at width and height.
         */
        public boolean validPoint( int x, int y )
        {
            if ( x >= 0 && x < width && y >= 0 && y < height )
                return true;
            return false;
        }


        /**
         * Out-of-range points read as black, so clicks beyond the image are treated like dark
         * pixels. The pixel int becomes an opaque Color, ignoring any alpha bits.
         */
        public Color getColor( int x, int y )
        {
            if ( !validPoint( x, y ) )
                return Color.black;
            return new Color( pixels[ y * width + x ] );
        }


        /**
         * True when every pixel in the inclusive rectangle x1..x2 by y1..y2 equals c exactly; note
         * the argument order x1, x2, y1, y2. A null color gives false, and an empty range, such as
         * x1 greater than x2, gives true.
         */
        public boolean sameColor( int x1, int x2, int y1, int y2, Color c )
        {
            if ( c == null )
                return false;

            for ( int x = x1; x <= x2; x++ )
            {
                for ( int y = y1; y <= y2; y++ )
                {
                    if ( !c.equals( getColor( x, y ) ) )
                        return false;
                }
            }

            return true;
        }
    }


    /**
     * Colors match when equal, or when red, green and blue each differ by at most tolerance; alpha
     * takes part only in the equals test. With tolerance 20, (0, 0, 0) and (20, 20, 20) match,
     * while (0, 0, 0) and (0, 21, 0) do not.
     */
    public static boolean closeEnough( Color c1, Color c2, int tolerance )
    {
        if ( c1.equals( c2 ) )
            return true;
        if ( Math.abs( c1.getRed() - c2.getRed() ) > tolerance )
            return false;
        if ( Math.abs( c1.getGreen() - c2.getGreen() ) > tolerance )
            return false;
        if ( Math.abs( c1.getBlue() - c2.getBlue() ) > tolerance )
            return false;
        return true;
    }


    /**
     * Alphabet used by BoxTypeParams.increment to advance a letter designation.
     */
    static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";


    /**
     * Settings of the last added box, copied in by MouseClicked.addBoxes and reused in
     * auto-increment mode.
     */
    static class BoxTypeParams
    {

        int numOfBoxes;
        String desig;
        int firingArc;
        int boxType;
        int hitOn[];
        int section;
        Color textBackground;


        /**
         * A zero box count marks the settings as unset, which holds until the first box is added.
         */
        public boolean isInitialized()
        {
            return numOfBoxes != 0;
        }


        /**
         * Advances desig: a number goes up by one, e.g. "9" to "10"; otherwise the first letter
         * moves to the next one and the rest is dropped, e.g. "a" or "Alpha" to "B". Null or blank
         * designations, "Z", and strings not starting with a letter stay unchanged.
         */
        public void increment()
        {
            if ( ( desig == null ) || ( desig.trim().length() == 0 ) )
                return;

            try
            {
                int i = Integer.valueOf( desig ).intValue();

                i++;
                desig = "" + i;
            }
            catch( Throwable t )
            {
                // Not a number, so advance a letter designation to the next letter.
                String first = desig.substring( 0, 1 ).toUpperCase();
                int dex = letters.indexOf( first );

                if ( ( dex < 0 ) || ( ( dex + 1 ) >= letters.length() ) )
                    return;

                desig = letters.substring( dex + 1, dex + 2 );
            }
        }
    }


    /**
     * Handles the window close box, which the frame leaves to listeners, with the same confirmed
     * shutdown as the Close menu command.
     */
    class SSDDefToolFrameMonitor extends WindowAdapter
    {

        public void windowClosing( WindowEvent we )
        {
            if ( JOptionPane.showConfirmDialog( scroller, "Are you sure you want to exit?", "Confirmation",
                                                JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
            {
                Util.saveWindowBounds( AbbrevSSDDefinitionTool.this, "AbbrevSSDDefinitionToolWin" );
                refList.savePosition();
                if ( startedFromMain )
                    System.exit( 0 );
                else
                {
                    if ( GUBUI.globalMenu() )
                        GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
                    AbbrevSSDDefinitionTool.this.removeWindowListener( this );
                    AbbrevSSDDefinitionTool.this.nullify();
                    AbbrevSSDDefinitionTool.this.dispose();
                }
            }
        }
    }


    /**
     * Opens the tool from within the main application, where it may take over the global menu bar.
     */
    public static void startTool()
    {
        createFrame( false );
    }


    /**
     * Loads the shared name, definition and hit-type tables the SSD classes use, plus the master
     * ship chart.
     */
    static void loadNeededFiles()
    {
        SSD.loadHitTypeNames( "data/sfbol/hittypes.names" );
        SSD.loadKindNames( "data/sfbol/boxtypes.names" );
        AbbrevSSD.loadAbbrevKindNames( "data/sfbol/abbrev_boxtypes.names" );
        SSD.loadBoxDefinitions( "data/sfbol/boxtype.defs" );
        SSD.loadDefaultHitTypes( "data/sfbol/default.hittypes" );
        try
        {
            // Failure to load the master ship chart is ignored.
            MasterShipChart.loadMasterShipChart( "master_ship.chart", "data/sfbol", true );
        }
        catch( Throwable t )
        {
        }
    }


    /**
     * Builds the frame, loads the tables, sizes it with pack and then restores any saved window
     * bounds before showing it.
     */
    public static void createFrame( boolean startedFromMain )
    {
        // The constructor already loads the box type categories; the other tables are loaded
        // afterwards but before the frame is shown.
        JFrame f = new AbbrevSSDDefinitionTool( startedFromMain );

        loadNeededFiles();
        f.pack();
        Util.restoreWindowBounds( f, "AbbrevSSDDefinitionToolWin" );
        f.show();
    }


    /**
     * Without arguments starts the standalone editor. With a flag it runs one batch operation on a
     * definition given as folder args[1] and file name args[2]: -convert rewrites it compressed,
     * -convert_json writes a compressed JSON copy under the name plus _json, -extract writes its
     * image bytes to args[3], -verify reports validity, and -stack_summary and -summary print box
     * counts.
     */
    public static void main( String[] args )
    {
        if ( args.length == 0 )
        {
            // Standalone use loads the default user preferences first, since the tool reads grid
            // and folder settings from them.
            GUB.loadDefaultUserInfo();
            AbbrevSSDDefinitionTool.createFrame( true );
        }
        else
            if ( args[ 0 ].equals( "-convert" ) )
            {
                // Each batch command builds its own ShipDefinition with the same arguments as the
                // editor's def and loads the file uncompressed.
                ShipDefinition sd = new ShipDefinition( true, ShipDefinition.NEW_SSD );


                try
                {
                    sd.setCompressed( false );
                    sd.loadDefinition( args[ 2 ], args[ 1 ], false );
                    // The image encoding and the definition are both switched to compressed before
                    // saving over the same file.
                    sd.getEncodedImage().setCompressedEncoding( true );
                    sd.setCompressed( true );
                    sd.saveDefinition( args[ 2 ], args[ 1 ] );
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                }
            }
            else
                if ( args[ 0 ].equals( "-convert_json" ) )
                {
                    ShipDefinition sd = new ShipDefinition( true, ShipDefinition.NEW_SSD );


                    try
                    {
                        // Loaded uncompressed, then written compressed under a separate name
                        // ending in _json.
                        sd.setCompressed( false );
                        sd.loadDefinition( args[ 2 ], args[ 1 ], false );
                        sd.getEncodedImage().setCompressedEncoding( true );
                        sd.setCompressed( true );
                        sd.saveJSonDefinition( args[ 2 ] + "_json", args[ 1 ] );
                    }
                    catch( Throwable t )
                    {
                        t.printStackTrace();
                    }
                }
                else
                    if ( args[ 0 ].equals( "-extract" ) )
                    {
                        ShipDefinition sd = new ShipDefinition( true, ShipDefinition.NEW_SSD );


                        try
                        {
                            sd.setCompressed( false );
                            sd.loadDefinition( args[ 2 ], args[ 1 ], false );
                            // The raw bytes of the stored image go to args[3]; the definition
                            // itself is not written.
                            FileOutputStream fos = new FileOutputStream( new File( args[ 3 ] ) );
                            fos.write( sd.getEncodedImage().getBytes() );
                            fos.close();
                        }
                        catch( Throwable t )
                        {
                            t.printStackTrace();
                        }
                    }
                    else
                        if ( args[ 0 ].equals( "-verify" ) )
                        {
                            String path, filename;

                            // -verify accepts either a folder and a name as two arguments or a
                            // single path, which is split into parent and name.
                            if ( args.length > 2 )
                            {
                                path = args[ 1 ];
                                filename = args[ 2 ];
                            }
                            else
                            {
                                File f = new File( args[ 1 ] );

                                path = f.getParent();
                                filename = f.getName();
                            }

                            File f = new File( Util.getFullPath( path, filename, false ) );

                            // Exit status 1 means the file is missing and 2 that it failed to
                            // load; success prints a message and returns normally.
                            if ( !f.exists() )
                            {
                                System.out.println( "File is missing" );
                                System.exit( 1 );
                            }

                            // Tables are loaded only after the existence check has passed.
                            loadNeededFiles();

                            ShipDefinition sd = new ShipDefinition( true, ShipDefinition.NEW_SSD );

                            try
                            {
                                sd.setCompressed( false );
                                sd.loadDefinition( filename, path, false );
                                System.out.println( "File is valid" );
                            }
                            catch( Throwable t )
                            {
                                System.out.println( "File is invalid" );
                                System.exit( 2 );
                            }
                        }

                        else
                            if ( args[ 0 ].equals( "-stack_summary" ) )
                            {
                                loadNeededFiles();

                                ShipDefinition sd = new ShipDefinition( true, ShipDefinition.NEW_SSD );

                                try
                                {
                                    sd.setCompressed( false );
                                    sd.loadDefinition( args[ 2 ], args[ 1 ], false );
                                    // Stacked summary lines are printed as count,label after
                                    // sorting with the SSD's stacked comparator.
                                    SSD.StackedSystemBoxSummary[] summary = (SSD.StackedSystemBoxSummary[]) sd.getSSD().createBoxSummary( SSD.STACK_SUMMARY );

                                    SortUtil.bubbleSort( summary, SSD.getStackedSystemBoxSystemComparator() );

                                    for ( int i = 0; i < summary.length; i++ )
                                    {
                                        System.out.print( summary[ i ].getNumOfBoxes() );
                                        System.out.print( "," );
                                        System.out.print( summary[ i ].getLabel() );
                                        System.out.println();
                                    }
                                }
                                catch( Throwable t )
                                {
                                    t.printStackTrace();
                                }
                            }
                            else
                                if ( args[ 0 ].equals( "-summary" ) )
                                {
                                    // -summary prints the base ship's counts per kind as
                                    // Base:count,kind and then each refit's as name:count,kind,
                                    // each list sorted with the SSD's comparator; a missing file
                                    // exits with status 1.
                                    File f = new File( Util.getFullPath( args[ 1 ], args[ 2 ], false ) );

                                    if ( !f.exists() )
                                    {
                                        System.out.println( "Base: File is missing (" + f.getPath() + ")" );
                                        System.exit( 1 );
                                    }

                                    loadNeededFiles();

                                    ShipDefinition sd = new ShipDefinition( true, ShipDefinition.NEW_SSD );

                                    try
                                    {
                                        sd.setCompressed( false );
                                        sd.loadDefinition( args[ 2 ], args[ 1 ], false );
                                        // Counts are printed with kind names from SSD.getKindName.
                                        SSD.SystemBoxSummary[] summary = sd.getSSD().createBoxSummary( SSD.KIND_SUMMARY );

                                        SortUtil.bubbleSort( summary, SSD.getSystemBoxSystemComparator() );

                                        for ( int i = 0; i < summary.length; i++ )
                                        {
                                            System.out.print( "Base:" );
                                            System.out.print( summary[ i ].getNumOfBoxes() );
                                            System.out.print( "," );
                                            System.out.print( SSD.getKindName( summary[ i ].getKind() ) );
                                            System.out.println();
                                        }


                                        // Each refit is summarized separately with the same kind
                                        // grouping.
                                        for ( SSD.RefitInfo ri : (List<SSD.RefitInfo>) sd.getSSD().getRefits() )
                                        {
                                            SSD.SystemBoxSummary[] summary2 = sd.getSSD().createBoxSummary( ri, SSD.KIND_SUMMARY );

                                            if ( summary2 == null )
                                                continue;

                                            SortUtil.bubbleSort( summary2, SSD.getSystemBoxSystemComparator() );

                                            for ( int i = 0; i < summary2.length; i++ )
                                            {
                                                System.out.print( ri.getName() );
                                                System.out.print( ":" );
                                                System.out.print( summary2[ i ].getNumOfBoxes() );
                                                System.out.print( "," );
                                                System.out.print( SSD.getKindName( summary2[ i ].getKind() ) );
                                                System.out.println();
                                            }
                                        }
                                    }
                                    catch( Throwable t )
                                    {
                                        t.printStackTrace();
                                    }
                                }
    }


    /**
     * Vertical list of category checkboxes, all checked at first, used as the body of the Select
     * Box Filter Options dialog.
     */
    public static class BoxCategoryFilterPanel extends JPanel
    {
        public BoxCategoryFilterPanel( List<String> categories )
        {
            super();
            initPanel( categories );
        }


        /**
         * Categories are stacked vertically and each starts checked, so the default allows every
         * category.
         */
        protected void initPanel( List<String> categories )
        {
            setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

            for ( String category : categories )
                add( new JCheckBox( category, true ) );
        }


        /**
         * Every child is a checkbox, since initPanel adds nothing else, so the cast holds; the
         * result lists the checked names in display order.
         */
        public List<String> getCategories()
        {
            List<String> cats = new ArrayList<String>();
            JCheckBox cb;
            int nc = getComponentCount();

            for ( int i = 0; i < nc; i++ )
            {
                cb = (JCheckBox) getComponent( i );

                if ( cb.isSelected() )
                    cats.add( cb.getText() );
            }

            return cats;
        }
    }


    /**
     * Holder for the list of box type categories currently allowed; the tool passes it to the box
     * dialogs.
     */
    public static class BoxFilter
    {
        /**
         * null until setBoxes is first called.
         */
        private List<String> boxes;


        public List<String> getBoxes()
        {
            return boxes;
        }


        public void setBoxes( List<String> boxes )
        {
            this.boxes = boxes;
        }
    }
}
