/*
 * Provides a Swing editor for one ship definition: a Ship tab with a summary table of the text SSD
 * and a button to add system boxes, a Properties tab for key/value properties, and an Eaf tab.
 * Every view reads from the single shared def object, so each action that changes def must refresh
 * or rebind the views afterwards. Loading fills def from a file and then points each table model
 * and the Eaf panel at whatever def now returns. The File menu goes either into the host
 * application's menu bar, which is saved first and restored on exit, or into this frame.
 * createFrame loads the box name, hit type and master chart data before the window is shown.
 */
package gub.plugins.game.sfb.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb.MasterShipChartDlg;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;
import gub.plugins.game.sfb.SummarySsdTableModel;
import gub.plugins.game.sfb.TextSSD;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import pd.pfranz.ui.HashTableModel;

public class TextSSDDefinitionTool extends JFrame implements ActionListener
                                   
{
  public static final String ACTION_ADD_BOX = "ADD";
  public static final String ACTION_LOAD_SHIP = "LS";
  public static final String ACTION_SAVE_SHIP = "SOS";
  public static final String ACTION_EXIT = "EXIT";
  public static final String ACTION_SELECT_PROPS = "SELECT_PROPS";
  
  /**
   * Holds the file last loaded or successfully saved, or null until then; it drives the title and
   * the file preselected in both file choosers.
   */
  File loadedDef;
  /**
   * Single definition every tab edits; its SSD is always cast to TextSSD, so the (true, 0)
   * construction must yield a text SSD.
   */
  ShipDefinition def = new ShipDefinition( true, 0 );
  JTable ssdTable;
  JTable propTable;
  JButton jbtn;
  JScrollPane scroller;
  JTabbedPane tab;
  EafLinesPanel eafLinesPanel;
  /**
   * True when launched through main, in which case confirming exit ends the whole JVM instead of
   * disposing only this frame.
   */
  boolean startedFromMain;
  /**
   * Set only when the menu was put into the host's menu bar, so it is restored only in that case.
   */
  JMenuBar savedMenuBar;
  WindowListener monitorFrame;

  public TextSSDDefinitionTool(boolean startedFromMain)
    {
      // The flag is stored before initMenu runs because initMenu uses it to decide where the menu
      // goes.
      this.startedFromMain = startedFromMain;
      initWindow();
      initMenu();
    }


  protected void initWindow()
    {
      JPanel viewPanel = new JPanel();
      // Closing the window does nothing on its own; the frame monitor asks for confirmation, so
      // cancelling the dialog keeps the window open.
      setDefaultCloseOperation( DO_NOTHING_ON_CLOSE ); // use monitorFrame to confirm exit
      setTitle( "Text SSD Definition Tool" );
      ssdTable = new JTable( new SummarySsdTableModel( (TextSSD)def.getSSD(), true ) );
      scroller = new JScrollPane( ssdTable );
      tab = new JTabbedPane();
      viewPanel.setLayout( new BorderLayout() );

      viewPanel.add( scroller, BorderLayout.CENTER );
      jbtn = new JButton( "Add System Box Type" );
      jbtn.setActionCommand( ACTION_ADD_BOX );
      jbtn.addActionListener( this );
      jbtn.setMnemonic( 'A' );
      viewPanel.add( jbtn, BorderLayout.SOUTH );
      getContentPane().setLayout( new BorderLayout() );
      getContentPane().add( tab, BorderLayout.CENTER );
      tab.addTab( "Ship", viewPanel );

      propTable = new JTable( new HashTableModel( def.getProperties(), "Property", "Value" ) );
      // With auto-resize off, wide property values keep their column width and the scroll pane
      // scrolls sideways instead of squeezing columns.
      propTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
      JPanel propPanel = new JPanel();
      propPanel.setLayout( new BorderLayout() );
      propPanel.add( new JScrollPane( propTable ), BorderLayout.CENTER );
      JButton temp = new JButton( "Select ship properties from Master Ship Chart" );
      temp.setActionCommand( ACTION_SELECT_PROPS );
      temp.addActionListener( this );
      propPanel.add( temp, BorderLayout.SOUTH );
      tab.addTab( "Properties", propPanel );
      
      eafLinesPanel = new EafLinesPanel();
      eafLinesPanel.setSSD( def.getSSD() );
      eafLinesPanel.setEafDefinition( def.getEafDefinition() );
      tab.addTab( "Eaf", eafLinesPanel );

      // The listener is kept in a field so the Close action can remove it before dispose.
      monitorFrame = new SSDDefToolFrameMonitor();
      this.addWindowListener( monitorFrame );
    }


  protected void initMenu()
    {
      JMenuBar menu = new JMenuBar();
      JMenuItem menuItem;
      // Platform menu shortcut modifier, so Load, Save and Close use the usual Ctrl or Command
      // key.
      int maskKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
      JMenu gameMenu = new JMenu( "File" );
      gameMenu.setMnemonic( 'F' );
      menu.add( gameMenu );
      menuItem = new JMenuItem( "Load Ship Definition" );
      menuItem.setMnemonic( 'L' );
      menuItem.setActionCommand( ACTION_LOAD_SHIP );
      menuItem.addActionListener( this );
      // The final true makes the accelerator fire on key release, not key press.
      menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, maskKey, true ) );
      gameMenu.add( menuItem );

      menuItem = new JMenuItem( "Save Ship Definition" );
      menuItem.setMnemonic( 'S' );
      menuItem.setActionCommand( ACTION_SAVE_SHIP );
      menuItem.addActionListener( this );
      menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, maskKey, true ) );
      gameMenu.add( menuItem );

      menuItem = new JMenuItem( "Close" );
      menuItem.setMnemonic( 'X' );
      menuItem.setActionCommand( ACTION_EXIT );
      menuItem.addActionListener( this );
      menuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, maskKey, true ) );
      gameMenu.add( menuItem );

      // When opened from inside the host and the host uses one global menu bar, this menu replaces
      // that bar and the old one is kept in savedMenuBar; otherwise the frame gets its own bar.
      if ( !startedFromMain && GUBUI.globalMenu() )
      {
        savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
        GUB.getGUB().getUI().setJMenuBar( menu );
      }
      else
      {
        setJMenuBar( menu );
      }
    }


  /**
   * Refreshes both views that depend on the SSD's box list after def's contents change.
   */
  protected void updatePanels()
    {
      updateTable();
      updateEafPanel();
    }
  
  
  protected void updateTable()  
    {
      ((SummarySsdTableModel)ssdTable.getModel()).updateSummary();
    }

  
  protected void updateEafPanel()  
    {
      eafLinesPanel.updateBoxList();
    }

  
  /**
   * Shows the full path of loadedDef in the title so the user can see which file a save will
   * overwrite.
   */
  protected void updateTitle()
    {
      if ( loadedDef != null )
        setTitle( "Text SSD Definition Tool (" + loadedDef.getPath() + ")" );
      else
        setTitle( "Text SSD Definition Tool" );
    }
  
    
  /**
   * Dispatches on the action command set for each button and menu item; unknown commands fall
   * through and are ignored.
   */
  public void actionPerformed( ActionEvent ev )
    {
      if ( ev.getActionCommand().equals( ACTION_ADD_BOX ) )
      {
        TextSSDDefinitionDlg dlg = new TextSSDDefinitionDlg( this );
        // A cancelled dialog leaves def unchanged and skips the refresh.
        if ( dlg.wasCancelled() )
          return;
        try
          {
            ((TextSSD)def.getSSD()).addSummaryBox( dlg.getBoxType(), dlg.getDesignator(), dlg.getFiringArc(),
                                                   dlg.getNumOfBoxes(), dlg.getHitTypes(), dlg.getSection() );
            updatePanels();
          }
        catch ( Throwable e )
          {
            e.printStackTrace();
            JOptionPane.showMessageDialog( scroller, "There was a problem adding the boxes." );
          }

      }
      else if ( ev.getActionCommand().equals( ACTION_LOAD_SHIP ) )
      {
        // This local def shadows the field, so the definition object is reached through this.def
        // in this branch.
        File def;
        JFileChooser defDlg;
        defDlg = new JFileChooser( new File( "." ).getPath() );
        defDlg.setDialogTitle( "Select ship definition file" );
        if ( loadedDef != null )
          defDlg.setSelectedFile( loadedDef );
        else
          defDlg.setSelectedFile( new File( GUB.getLibraryDir( "SFB" ) + "/." ) );
        if ( defDlg.showOpenDialog( scroller ) == JFileChooser.APPROVE_OPTION )
        {
          def = defDlg.getSelectedFile();
          // loadedDef and the title are updated before loading, so they name the chosen file even
          // when the load fails.
          loadedDef = def;
          updateTitle();
          try
          {
            this.def.loadDefinition( def.getName(), def.getParent(), false );
          }
          catch ( Throwable err )
          {
            JOptionPane.showMessageDialog( scroller, "There was a problem with loading the ship" );
          }
          ((SummarySsdTableModel)ssdTable.getModel()).setSsd( this.def.getSSD() );
          eafLinesPanel.setSSD( this.def.getSSD() );
          eafLinesPanel.setEafDefinition( this.def.getEafDefinition() );
          ((HashTableModel)propTable.getModel()).setHashTable( this.def.getProperties() );
          updatePanels();
        }
      }
      else if ( ev.getActionCommand().equals( ACTION_SAVE_SHIP ) )
      {
        JFileChooser defDlg;
        File selected;
        defDlg = new JFileChooser( new File( "." ).getPath() );
        defDlg.setDialogTitle( "Save ship definition file" );
        if ( loadedDef != null )
          defDlg.setSelectedFile( loadedDef );
        else
          defDlg.setSelectedFile( new File( GUB.getLibraryDir( "SFB" ) + "/." ) );
        if ( defDlg.showSaveDialog( scroller ) == JFileChooser.APPROVE_OPTION )
        {
          selected = defDlg.getSelectedFile();
          // Gives the chosen file the .def extension before saving.
          selected = Util.enforceExtension( selected, ".def" );
          try
            {
              def.saveDefinition( selected.getName(), selected.getParent() );
              // loadedDef and the title change only after a successful save; only
              // SaveFailedException is caught here.
              loadedDef = selected;
              updateTitle();
            }
          catch ( SaveFailedException err )
            {
              JOptionPane.showMessageDialog( scroller, "There was a problem with saving the ship" );
            }
        }
      }
      else if ( ev.getActionCommand().equals( ACTION_EXIT ) )
      {
        if ( JOptionPane.showConfirmDialog( scroller,  "Are you sure you want to exit?", "Confirmation", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
        {
          if ( startedFromMain )
            System.exit( 0 );
          else
          {
            // Puts the host's menu bar back before this frame goes away.
            if ( GUBUI.globalMenu() )
              GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
            // The monitor is removed first so disposing does not raise the closing confirmation
            // again.
            removeWindowListener( monitorFrame );
            dispose();
          }
        }
      }
      else if ( ev.getActionCommand().equals( ACTION_SELECT_PROPS ) )
      {
        MasterShipChart.Entry ent;
        Enumeration keys;
        MasterShipChartDlg dlg = new MasterShipChartDlg( this, true );
        
        ent = dlg.getSelectedEntry();
        // A null entry means nothing was chosen, and the properties stay as they were.
        if ( ent == null )
          return;
        // Copies every property of the chosen chart entry into def, overwriting keys that already
        // exist and keeping all others.
        keys = ent.getProperties().keys();
        while ( keys.hasMoreElements() )
        {
          String key = (String)keys.nextElement();
          def.setProperty( key, ent.getValue( key ) );
        }
        ((HashTableModel)propTable.getModel()).setHashTable( def.getProperties() );
      }
    }


  /**
   * Handles the window's close button with the same confirmation and cleanup as the Close menu
   * item.
   */
  class SSDDefToolFrameMonitor extends WindowAdapter
  {
    public SSDDefToolFrameMonitor()
      {}

    public void windowClosing( WindowEvent ev )
      {
        if ( JOptionPane.showConfirmDialog( scroller,  "Are you sure you want to exit?",
                                            "Confirmation", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION )
        {
          if ( startedFromMain )
            System.exit( 0 );
          else
          {
            if ( GUBUI.globalMenu() )
              GUB.getGUB().getUI().setJMenuBar( savedMenuBar );
            TextSSDDefinitionTool.this.dispose();
          }
        }
      }
  }
    

  /**
   * Entry point used from inside the host; passing false makes exit dispose the frame and hand the
   * menu bar back.
   */
  public static void startTool()
    {
      createFrame( false );
    }
  
  public static void createFrame( boolean fromMain )
    {
      TextSSDDefinitionTool frame;
      
      // The frame is built before the data files are loaded, so the data is already loaded when
      // the frame is shown.
      frame = new TextSSDDefinitionTool( fromMain );
      SSD.loadKindNames( "data/sfbol/boxtypes.names" );
      SSD.loadDefaultHitTypes( "data/sfbol/default.hittypes" );
      try
      {
        // Any failure loading the master ship chart is swallowed, so the tool still opens.
        MasterShipChart.loadMasterShipChart( "master_ship.chart", "data/sfbol", true );
      }
      catch ( Throwable e ) {}
      frame.pack();
      frame.show();
    }
    
  
  /**
   * Stand-alone launch: default user info is loaded first and the frame is marked as started from
   * main, so confirming exit ends the program.
   */
  public static void main( String[] args )
    {
      GUB.loadDefaultUserInfo();
      createFrame( true );
    }
}
