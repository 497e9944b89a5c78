/*
 * Shows one tab per ship, each a ShipPanel with a small attribute table above a scrolled ship
 * card, and a combo box of actions that the Go button runs. Tabs are found by their title, which
 * is the ship's label, while updatePiece finds ships by ID. shipCardComps is kept in step with the
 * tab order, so one index addresses both a tab and its card. The combo box starts with the owner
 * or non-owner list, is swapped to a sub-list when a multi-step action begins, and is swapped back
 * when that action ends. disableNotification suppresses stateChanged during tab changes the code
 * makes itself.
 */
package gub.plugins.game.starmada_nova;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;
import gub.plugins.game.starmada_nova.shipcard.ShipCardImagePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

public class MultiShipCardPanel extends JPanel implements ActionListener, ChangeListener, MultiPiecePanel
{

  private static final String GO_BUTTON = "go_button";
  private static final String ACTION_RELOAD_SSD = "Reload Ship Card";
  private static final String ACTION_ALLOC_DAMAGE = "Allocate Damage";
  private static final String ACTION_UNDO_DAMAGE = "Undo Damage";
  private static final String ACTION_START_EDIT_SHIP = "Start Edit Ship";
  private static final String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
  private static final String ACTION_ASSIGN_GUARDS = "Assign Guards";
  private static final String ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
  private static final String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
  private static final String ACTION_HR_RAIDS = "H&R Raids";
  private static final String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raids";
  private static final String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raids";
  private static final String ACTION_VIEW_NOTES = "View Notes";
  private static final String ACTION_IMPORT = "Import";
  private static final String ACTION_EXPORT = "Export";
  private static final String ACTION_FLEET_VIEW = "Fleet View";
  /**
   * Top-level list for the ship's owner; edit and guard actions switch from here to the sub-lists
   * below and back.
   */
  private static final String[] ownerActions = new String[] {
      ACTION_ALLOC_DAMAGE,
      ACTION_UNDO_DAMAGE,
      ACTION_START_EDIT_SHIP,
      ACTION_ASSIGN_GUARDS,
      ACTION_RELOAD_SSD,
      ACTION_IMPORT,
      ACTION_EXPORT,
      ACTION_VIEW_NOTES,
  };
  
  /**
   * Top-level list for other players; H&R raid actions start from this list and return to it.
   */
  private static final String[] nonOwnerActions = new String[] {
      ACTION_HR_RAIDS,
      ACTION_RELOAD_SSD,
      ACTION_EXPORT,
      ACTION_VIEW_NOTES,
  };
  
  private static final String[] hrActions = new String[] {
    ACTION_ATTEMPT_HR_RAIDS,
    ACTION_CANCEL_HR_RAIDS
  };
  
  private static final String[] guardsActions = new String[] {
    ACTION_COMMIT_ASSIGN_GUARDS,
    ACTION_CANCEL_ASSIGN_GUARDS
  };
  
  private static final String[] editActions = new String[] {
    ACTION_STOP_EDIT_SHIP,
  };
  
  
  JComboBox actionList;
  JButton goButton = new JButton("Go!!");
  
  StarmadaGamePlugin plugin;
  JTabbedPane tabs;
  
  int currentMode;

  /**
   * Parallel to the tabs: entry i is the card shown in tab i. addPiece appends to both lists and
   * removePiece removes the same index from both, and every index-based lookup relies on this.
   */
  List<ShipCardImagePanel> shipCardComps = new ArrayList<ShipCardImagePanel>();
  
  /**
   * Hull and shield tracks of each ship, by ID, from before its last damage allocation; Undo
   * Damage takes them out again.
   */
  HashMap<String, int[][]> undoTracks = new HashMap<String, int[][]>();
  
  public MultiShipCardPanel(StarmadaGamePlugin plugin, boolean owner)
  {
    super();
    this.plugin = plugin;
    tabs = new JTabbedPane();
    tabs.addChangeListener(this);
    
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
    
    // The owner flag chooses only the starting list; later swaps in actionPerformed choose the
    // list from the action taken.
    if(owner) {
      actionList = new JComboBox(ownerActions);
    } else {
      actionList = new JComboBox(nonOwnerActions);
    }
    
    JPanel northPanel = new JPanel();
    JPanel actionPanel = new JPanel();
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

    this.goButton.setMnemonic('G');
    this.goButton.setActionCommand(GO_BUTTON);
    this.goButton.addActionListener(this);
    this.goButton.setMargin(new Insets(1, 1, 1, 1));

    panel.add(actionList);
    panel.add(this.goButton);
    
    actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    actionPanel.add(panel);
    
    northPanel.setLayout(new BorderLayout());
    
    JButton fleetViewButton = new JButton(ACTION_FLEET_VIEW);
    fleetViewButton.setActionCommand(ACTION_FLEET_VIEW);
    fleetViewButton.addActionListener(this);
    
    northPanel.add(fleetViewButton, BorderLayout.WEST);
    northPanel.add(actionPanel, BorderLayout.CENTER);
    
    add(northPanel, BorderLayout.NORTH);
  }
  
  public int getNumOfPieces()
  {
    return tabs.getTabCount();
  }
  
  
  public void addPiece(GamePieceAttributes gpa)
  {
    if(gpa == null) {
      return;
    }

    // The label becomes the tab title, which selectPiece, removePiece and renamePiece match
    // against, so two pieces with the same label are not told apart there.
    String name = gpa.getLabel();
    gpa.getPluginDir();
    
    ShipCardImagePanel shipCard = new ShipCardImagePanel(null);
    ShipPanel shipPanel = new ShipPanel(this.plugin.getGameController(), gpa, shipCard);
    
    // The card is recorded before its tab is added, so the list index matches the new tab's index.
    shipCardComps.add(shipCard);
    
    addTab(name, shipPanel);
    
    shipCard.setGamePieceAttribute((StarmadaShipGamePieceAttributes)gpa);
  }
  
  public void selectPiece(GamePieceAttributes gpa)
  {
    if(gpa == null) {
      return;
    }

    String name = gpa.getLabel();

    int i = 0;
    for(i=0; i<tabs.getTabCount(); i++) {
      if(name.equals(tabs.getTitleAt(i))) {
        break;
      }
    }
    
    // When nothing matched, i equals the old tab count, which after addPiece is exactly the index
    // of the new tab.
    if(i >= tabs.getTabCount()) {
      addPiece(gpa);
    }
    
    if(tabs.getSelectedIndex() != i) {
      // The previous flag value is saved and restored, so a caller that had already suppressed
      // notifications keeps them suppressed.
      boolean save = disableNotification;
      try {
        disableNotification = true;
        tabs.setSelectedIndex(i);
      } finally {
        disableNotification = save;
      }
    }
  }
  
  /**
   * 
   * @param gpa
   * @return true if the piece was added, false if it already existed
   */
  public boolean updatePiece(GamePieceAttributes gpa)
  {

    if(gpa == null) {
      return false;
    }
    boolean added = false;
    ShipCardImagePanel panel = null;
    
    // find it
    for(int i=0; i<shipCardComps.size(); i++) {
      
      // Matched by ID rather than by label, so a piece whose label has changed is still found.
      if( shipCardComps.get(i).getAttrs().getID().equals(gpa.getID()) ) {
        panel = shipCardComps.get(i);
        break;
      }
    }
    
    // adds if not existing
    if(panel == null) {
      addPiece(gpa);
      // addPiece appended the new card, so it is the last entry.
      panel = shipCardComps.get(shipCardComps.size()-1);
      added = true;
    }
    
    // update attributes
    panel.setAttrs((StarmadaShipGamePieceAttributes)gpa);
    
    return added;
  }
  
  public void renamePiece(String oldName, String newName)
  {
    if(oldName == null || newName == null) {
      return;
    }

    int i = 0;
    for(i=0; i<tabs.getTabCount(); i++) {
      // Tab titles hold labels, so oldName must equal the current title.
      if(oldName.equals(tabs.getTitleAt(i))) {
        tabs.setTitleAt(i, newName);
        return;
      }
    }
    
    // When no title matched, every title is reset from its card's current label; this relies on
    // the tabs and shipCardComps sharing indexes.
    updateAllTabs();
  }
  
  protected void updateAllTabs()
  {
    for(int i=0; i<shipCardComps.size(); i++) {
      GamePieceAttributes gpa = shipCardComps.get(i).getAttrs();
      
      tabs.setTitleAt(i, gpa.getLabel());
    }
  }
  
  public void removePiece(GamePieceAttributes gpa)
  {
    if(gpa == null) {
      return;
    }
    
    String name = gpa.getLabel();
    int i=0;
    for(i=0; i<tabs.getTabCount(); i++) {
      if(name.equals(tabs.getTitleAt(i))) {
        // The tab and the card are removed at the same index to keep the two lists aligned; only
        // the first tab with this label is removed.
        tabs.removeTabAt(i);
        shipCardComps.remove(i);
        break;
      }
    }
  }

  
  
  static class ShipPanel extends JPanel
  {
    Component comp;
    JScrollPane scroller;
    JTable table;
    
    public ShipPanel(GameController gc, GamePieceAttributes gpa, Component comp)
    {
      this.comp = comp;
      init(gc, gpa, comp);
    }
    
    
    // gives access to the ship card component
    public Component getShipCardImagePanelComponent()
    {
      return this.comp;
    }
    
    public JScrollPane getScroller()
    {
      return this.scroller;
    }
    
    protected void init(GameController gc, GamePieceAttributes gpa, Component comp)
    {

      // The ship card scrolls in the centre, and the attribute table sits in its own scroll pane
      // at the top.
      scroller = new JScrollPane(comp);
      
      // The four strings are attribute keys passed to SingleRowGamePieceAttributesTableModel to
      // build the table's single row.
      table = new JTable( new SingleRowGamePieceAttributesTableModel(
          gc, gpa, new String[] {
          "current_speed",
          "flipped_orientation", 
          "active_sensor",
          "evasive_action"
      } ) );
      
      setLayout(new BorderLayout());
      
      add(new JScrollPane(table), BorderLayout.NORTH);
      add(scroller, BorderLayout.CENTER);

      // Setting the viewport to the table's preferred size keeps the north area only as tall as
      // the table, instead of the JTable default viewport size.
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
      // Focus and all selection are turned off, so the table only displays values.
      table.setFocusable(false);
      table.setRowSelectionAllowed(false);
      table.setColumnSelectionAllowed(false);
      table.setCellSelectionEnabled(false);
      

    }
  }
  
  
  public void actionPerformed(ActionEvent ae)
  {
    if(ACTION_FLEET_VIEW.equals(ae.getActionCommand())) {
      
      // One row for each ship of this window, in tab order.
      GamePieceAttributes[] fleet = new GamePieceAttributes[shipCardComps.size()];
      for(int i=0; i<fleet.length; i++) {
        fleet[i] = shipCardComps.get(i).getAttrs();
      }
      JTable fleetTable = new JTable(new FleetViewTableModel(fleet));
      // Rows are two lines high, as the hull cell puts its total below the track.
      fleetTable.setRowHeight(fleetTable.getRowHeight() * 2);
      JOptionPane.showMessageDialog(this, new JScrollPane(fleetTable), ACTION_FLEET_VIEW, JOptionPane.PLAIN_MESSAGE);
      
    } else if(GO_BUTTON.equals(ae.getActionCommand())) {

      // With no tabs, getSelectedIndex is -1 and there is no ship to act on.
      if(tabs.getSelectedIndex() < 0) return;
      tabs.getTitleAt(tabs.getSelectedIndex());
      // The selected tab index doubles as the card index because both lists share their ordering.
      ShipCardImagePanel shipCardComp = shipCardComps.get(tabs.getSelectedIndex());
      StarmadaShipGamePieceAttributes attrs = shipCardComp.getAttrs();
      
      if(ACTION_RELOAD_SSD.equals(actionList.getSelectedItem())) {
          
          // Reloading removes the tab by label and appends a fresh card for the same attributes,
          // so the ship moves to the last tab; shipCardComp still refers to the removed card.
          removePiece(attrs);
          addPiece(attrs);
          System.out.println("shipCard: size = " + shipCardComp.getSize());
          System.out.println("shipCard: size = " + shipCardComp.getMaximumSize() );
          
      } else if(ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem())) {
          
          // Puts back the hull and shields this ship had before its last allocation.
          int[][] tracks = undoTracks.remove(attrs.getID());
          if(tracks != null) {
            attrs.setHullTrack(tracks[0]);
            attrs.setShieldTrack(tracks[1]);
            shipCardComp.setAttrs(attrs);
          }
          
      } else if(ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem())) {
        
        // Shields take the damage first and the hull takes what gets through them.
        String damage = JOptionPane.showInputDialog(this, "Enter the damage to allocate");
        if(damage != null) {
          undoTracks.put(attrs.getID(), new int[][] { attrs.getHullTrack().clone(), attrs.getShieldTrack().clone() });
          attrs.damageHull(attrs.damageShield(ValueUtil.getIntValue(damage)));
          shipCardComp.setAttrs(attrs);
        }
        
      } else if(ACTION_EXPORT.equals(actionList.getSelectedItem())) {
        
        // The file holds the text of the ship's card definition, which loadDefinition reads back.
        try {
          JFileSaver saver = new JFileSaver(".");
          saver.setTextToSave(ShipCardDefinition.loadDefinition(attrs.getPluginDir(), attrs.getShipDefFilename(), GUB.loadFilesAsResource()).toString());
          saver.showSaveDialog(Util.getFirstFrame(this));
        } catch(IOException ioe) {
          JOptionPane.showMessageDialog(this, ioe.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE);
        }
        
      } else if(ACTION_IMPORT.equals(actionList.getSelectedItem())) {
        
        JFileSaver saver = new JFileSaver(".");
        if(saver.showOpenDialog(Util.getFirstFrame(this)) == JFileChooser.APPROVE_OPTION) {
          try {
            // The text is read as a definition first, so a bad file is reported and leaves the
            // ship as it was; the ship then loads the file and the card redraws.
            ShipCardDefinition.loadDefinition(saver.getTextToSave().getBytes());
            attrs.setShipDefFilename(saver.getSelectedFile().getParent(), saver.getSelectedFile().getName(), false);
            undoTracks.remove(attrs.getID());
            shipCardComp.setAttrs(attrs);
          } catch(Exception exc) {
            JOptionPane.showMessageDialog(this, exc.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
          }
        }
        
      } else if(ACTION_VIEW_NOTES.equals(actionList.getSelectedItem())) {
        
        // The notes file is the definition's name with ".def" replaced by ".txt", e.g. "ca.def"
        // becomes "ca.txt", in the plugin's library directory.
        String shipDefName = attrs.getShipDefFilename();
        StringBuffer notes = null;
        if(shipDefName.endsWith(".def")) {
          try {
            notes = ReaderUtil.readFileIntoBuffer(Util.getFullPath(GUB.getLibraryDir(attrs.getPluginId()), shipDefName.substring(0, shipDefName.length() - 4) + ".txt", false));
          } catch(IOException ioe) {
          }
        }
        if(notes == null) {
          JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
        } else {
          new NotesDlg(Util.getFirstFrame(this), "Notes", notes.toString());
        }
        
      } else if(ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem())) {

        // Entering edit mode replaces the list with editActions, whose only entry leads back to
        // ownerActions.
        actionList.setModel( new DefaultComboBoxModel(editActions) );
        actionList.setSelectedIndex(0);
        
      } else if(ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem())) {
        
        actionList.setModel( new DefaultComboBoxModel(ownerActions) );
        actionList.setSelectedIndex(0);  
        
      } else if(ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
        
        // TODO: goto next page where you select input for plugin game commands
        
        if(ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
          // Starting raids or guard assignment swaps in a two-entry list of confirm and cancel;
          // choosing either entry returns to a top-level list below.
          actionList.setModel( new DefaultComboBoxModel(hrActions) );
        } else {
          actionList.setModel( new DefaultComboBoxModel(guardsActions) );
        }
        actionList.setSelectedIndex(0);
        
        
      } else if(ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) || ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
        
        shipCardComp.repaint();
        
        // Cancelling raids returns to the non-owner list because raids start there; committing or
        // cancelling guards returns to the owner list.
        if(ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem())) {
          actionList.setModel( new DefaultComboBoxModel(nonOwnerActions) );
        } else {
          actionList.setModel( new DefaultComboBoxModel(ownerActions) );
        }
        actionList.setSelectedIndex(0);
        
      } else if(ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem())) {
        
        shipCardComp.repaint();
        actionList.setModel( new DefaultComboBoxModel(nonOwnerActions) );
        actionList.setSelectedIndex(0);
        
      }
    }
  }
  
  
  
  
  /**
   * Set while the code changes tabs itself, so that stateChanged ignores those events.
   */
  boolean disableNotification;
  public void stateChanged(ChangeEvent event)
  {
    if(disableNotification) {
      return;
    }
    
    // The range check covers a selection of -1 when no tab is selected, and any index the card
    // list does not hold.
    if(tabs.getSelectedIndex() < shipCardComps.size() && tabs.getSelectedIndex() >= 0) {
      
      shipCardComps.get(tabs.getSelectedIndex()).getAttrs();
    }
  }
  
  protected void addTab(String name, JComponent comp)
  {
    try {
      // JTabbedPane selects the first tab added and fires a change event, and the flag makes
      // stateChanged skip that event.
      disableNotification = true;
      tabs.addTab(name, comp);
    } finally {
      disableNotification = false;
    }
  }
  
  static class NotesDlg extends JDialog
  {
    public NotesDlg(Frame eff, String name, String notes)
    {
      // The true argument makes the dialog modal, so the show() at the end of init blocks until OK
      // or the window close disposes it.
      super(eff, name, true);
      init(notes);
    }
    
    private void init(String notes)
    {
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new NotesPanel(notes), BorderLayout.CENTER);
      
      JButton ok = new JButton("OK");
      ok.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent ae)
        {
          dispose();
        }
      });
      
      JPanel p = new JPanel( new FlowLayout(FlowLayout.CENTER) );
      p.add( ok );
      
      getContentPane().add(p, BorderLayout.SOUTH);
      
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      
      // The packed size is doubled in both directions to give the notes room, before the dialog is
      // centred.
      Dimension d = getSize();
      d.height = d.height * 2;
      d.width = (d.width * 2);
      
      setSize(d);
      
      // center on Frame
      UIUtils.centerDialog(this);
      
      show();
    }
  }
  
  static class NotesPanel extends JPanel
  {
    public NotesPanel(String notes)
    {
      init(notes);
    }
    
    protected void init(String notes)
    {
      JTextArea ta = new JTextArea(notes);
      ta.setEditable(false);
      ta.setWrapStyleWord(true);
      ta.setLineWrap(true);
      
      setLayout(new BorderLayout());
      add(new JScrollPane(ta), BorderLayout.CENTER);
      
      // The maximum width is a quarter of the screen width, and the height stays the full screen
      // height.
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      d.width = d.width/4;
      
      setMaximumSize(d);
    }
  }
}
