/*
 * Shows a Swing dialog where a player picks an SFB game piece from tabbed lists and adds it to the
 * board, either once or as a numbered batch. On construction it reads piece definitions from the
 * game controller and library pieces from the SFB plugin into master vectors. Race and search
 * filters then copy the matching entries into the current vectors that back each visible list.
 * Selection listeners keep one current choice per tab, and the Add, Add Multiple and double-click
 * paths all build a piece from the choice on the selected tab. The race filter, the last used tab
 * and the add location are stored as game board properties, so they carry over between openings of
 * the dialog.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.AddMultipleInputDlg;
import gub.plugins.game.SelectorDlg;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Acts as its own listener for the buttons, the race combo box and the four piece lists, so each
 * handler dispatches on the event source or the action command.
 */
public class SFBGamePieceSelectorDlg extends SelectorDlg implements ActionListener, 
    ItemListener, ListSelectionListener {

  /**
   * These are the Tournament, Other, Terrain/Monsters and Library lists; when showLibrary is
   * false, only pieceList gets listeners and is shown.
   */
  protected GamePieceList pieceList, otherPieceList, terrainPieceList, libraryPieceList;
  protected 
  JTextField position, searchField;
  protected JComboBox races;
  protected JCheckBox offBoard;
  protected JTabbedPane tabs;

  /**
   * Master vectors hold every piece loaded at startup; the init methods fill them once and
   * filtering never changes them.
   */
  protected Vector allPieces, allLibraryPieces, allOtherPieces, allTerrainPieces;
  /**
   * Filtered copies whose order matches the list rows, so a selected row index is looked up in
   * them directly; terrain has no current vector because its list shows allTerrainPieces
   * unfiltered.
   */
  protected Vector currentPieces, currentLibraryPieces, currentOtherPieces;
  /**
   * Holds the choice on each tab; filtering clears it whenever it replaces the list data, so a
   * stale index is never used.
   */
  private GamePlugin.GamePieceDefinition
    currentPiece, currentOtherPiece, currentTerrainPiece;
  private LibraryGamePiece currentLibraryPiece;
  private GameController gc;
  MouseHandler mouseHandler;
  /**
   * When false, only the single tournament list is built and no tabs are created, so tabs stays
   * null.
   */
  boolean showLibrary;

  // Pieces whose class is not this one go to the Other tab instead of the
  // Tournament tab.
  String shipClassName;
  
  /**
   * Builds the dialog with no product filter, always with the library tabs, and with the standard
   * ship class name.
   */
  public SFBGamePieceSelectorDlg(final Frame frame, GameController gameController,
      boolean modal) {

    super(frame, "Add Piece", modal);
    mouseHandler = new MouseHandler();
    showLibrary = true;
    pieceList = new GamePieceList(40);
    otherPieceList = new GamePieceList(40);
    terrainPieceList = new GamePieceList(40);
    libraryPieceList = new GamePieceList(40);
    gc = gameController;
    shipClassName = "gub.plugins.game.sfb.gp.SFBShipGamePiece";
    // Passing null leaves the race filter already saved on the board untouched.
    init(null);
  }

  public SFBGamePieceSelectorDlg(final Frame frame, 
      GameController gameController, String product, 
      boolean useLibrary, boolean modal) {
    this(frame, gameController, product, useLibrary, "gub.plugins.game.sfb.gp.SFBShipGamePiece", modal);
  }
  
  /**
   * Full constructor: a non-null product pins the race filter and disables the race combo box, and
   * className decides which non-terrain pieces go to the Tournament tab rather than Other.
   */
  public SFBGamePieceSelectorDlg(final Frame frame, 
      GameController gameController, String product, 
      boolean useLibrary, String className, boolean modal) {

    super(frame, "Piece Selection Dialog", modal);
    mouseHandler = new MouseHandler();
    showLibrary = useLibrary;
    pieceList = new GamePieceList(40);
    otherPieceList = new GamePieceList(40);
    terrainPieceList = new GamePieceList(40);
    libraryPieceList = new GamePieceList(40);
    gc = gameController;
    shipClassName = className;
    init(product);
  }

  /**
   * Chains to the three-argument constructor as a modal dialog.
   */
  public SFBGamePieceSelectorDlg(final Frame frame, 
          GameController gameController) {
	  this(frame, gameController, true);
  }

  /**
   * Uses the controller of the game current in the main window.
   */
  public SFBGamePieceSelectorDlg(final Frame frame) {
  	this(frame, GUB.getGUB().getUI().getCurrentGameController(), true);
  }
  
  /**
   * Builds the whole layout, loads and filters the lists, then shows the dialog; because show() is
   * called last, a modal dialog blocks here until it is hidden.
   */
  protected void init(final String product) {
    final JPanel filterPanel, facCodePanel, mainPanel;
    final JPanel buttonPanel, positionPanel, pieceListPanel;

    filterPanel = new JPanel();
    facCodePanel = new JPanel();
    buttonPanel = new JPanel();
    mainPanel = new JPanel();
    positionPanel = new JPanel();
    pieceListPanel = new JPanel(new BorderLayout());

    pieceList.setAutoscrolls(false);
    pieceList.addMouseListener(mouseHandler);
    pieceList.addListSelectionListener(this);
    if (showLibrary) {
      otherPieceList.setAutoscrolls(false);
      otherPieceList.addMouseListener(mouseHandler);
      otherPieceList.addListSelectionListener(this);
      terrainPieceList.setAutoscrolls(false);
      terrainPieceList.addMouseListener(mouseHandler);
      terrainPieceList.addListSelectionListener(this);
      libraryPieceList.setAutoscrolls(false);
      libraryPieceList.addMouseListener(mouseHandler);
      libraryPieceList.addListSelectionListener(this);
      tabs = new JTabbedPane();
    }
    offBoard = new JCheckBox();
    // Saving the product as the filter makes the list loaders read it back and select that race.
    if (product != null) {
      gc.getGameBoard().setProperty("SFB:filterPieceList", product);
    }

    this.getContentPane().setLayout(new BorderLayout());

    // Build for the filter.
    JLabel filterLabel = new JLabel("Search:");
    filterPanel.setLayout(new BorderLayout());
    filterPanel.add(filterLabel, BorderLayout.WEST);
    searchField = new JTextField();
    filterLabel.setLabelFor(searchField);
    // Every edit to the search text refilters all lists, using the race currently chosen.
    searchField.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          updateFilter();           
        }

        public void removeUpdate(DocumentEvent e) {
        	updateFilter();
        }

        public void changedUpdate(DocumentEvent e) {
            updateFilter();            
        }
        
    });
    filterPanel.add(searchField, BorderLayout.CENTER);
    getContentPane().add(filterPanel, BorderLayout.NORTH);

    // Timestamps around the loading steps are printed to standard output.
    System.out.println("start = " + System.currentTimeMillis());
    // Must run before the race label and item listener are wired up, because this call creates the
    // races combo box.
    initPiecesList();
    System.out.println("start init Lib = " + System.currentTimeMillis());

    // Adds the library races to the combo box model and fills the Library list.
    if (showLibrary) {
      initLibraryPiecesList();
    }
    System.out.println("end init lib = " + System.currentTimeMillis());

    // The listener is added only after both loaders have called setSelectedItem, so restoring the
    // saved race does not trigger a second round of filtering.
    races.addItemListener(this);

    if (tabs != null) {
      pieceListPanel.add(pieceList.getUserInterface(), BorderLayout.CENTER);
      tabs.addTab("Tournament", pieceListPanel);
      JPanel otherPanel = new JPanel(new BorderLayout());
      otherPanel.add(otherPieceList.getUserInterface(), BorderLayout.CENTER);
      tabs.addTab("Other", otherPanel);
      JPanel tPanel = new JPanel(new BorderLayout());
      tPanel.add(terrainPieceList.getUserInterface(), BorderLayout.CENTER);
      tabs.addTab("Terain/Monsters", tPanel);
      JPanel libraryPanel = new JPanel(new BorderLayout());
      // An empty Library list is replaced by a text hint, whether because of demo mode or because
      // nothing has been downloaded.
      if (allLibraryPieces.size() == 0) {
        JTextArea a = new JTextArea();
        if (gc.getGamePlugin().isDemoMode()) {
          a.setText("Sorry Demo Mode does not \n" +
                  "have access to the library");
        } else {
          a.setText("Go to the Tools\\Library.. and \n" +
                  "to download the latest ships \n" +
                  "available for the client");
        }
        libraryPanel.add(a, BorderLayout.CENTER);
      } else {
         libraryPanel.add(libraryPieceList.getUserInterface(), BorderLayout.CENTER);
      }
      tabs.addTab("Library", libraryPanel);
      // Restores the last used tab; if nothing is saved or the value is negative, it opens on
      // index 3, the Library tab. In demo mode the first tab stays selected.
      if (! gc.getGamePlugin().isDemoMode()) {
        Integer whichSelected = 
          (Integer)gc.getGameBoard().getProperty("SFB:selectedPieceListTab");
        if (whichSelected != null && whichSelected.intValue() >= 0) {
          tabs.setSelectedIndex(whichSelected.intValue());
        } else {
          tabs.setSelectedIndex(3);
        }
      }
    }
    if (tabs == null) {
      getContentPane().add(pieceList.getUserInterface(), BorderLayout.CENTER);
    } else {
      getContentPane().add(tabs, BorderLayout.CENTER);
    }
    getContentPane().add(mainPanel, BorderLayout.SOUTH);

    // Focus goes to the tournament list so keyboard selection works right away.
    pieceList.requestFocus();

    // Build for the Position Panel.
    positionPanel.setLayout(new BoxLayout(positionPanel, BoxLayout.X_AXIS));
    // Six columns wide; the text is parsed into a board location only when a piece is added.
    position = new JTextField(6);
    positionPanel.add(UIUtil.addField("Position: ", position));
    positionPanel.add(UIUtil.addField("Add Off Board? ", offBoard));
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.add(facCodePanel);
    mainPanel.add(positionPanel);
    mainPanel.add(buttonPanel);

    // Race selection
    final JLabel facCodeLabel = new JLabel("Race: ");
    facCodeLabel.setLabelFor(races);
    facCodePanel.setLayout(new BoxLayout(facCodePanel, BoxLayout.X_AXIS));
    facCodePanel.add(facCodeLabel);
    facCodePanel.add(races);
    // Locks the combo box to the product race passed to the constructor.
    if (product != null) {
      races.setEnabled(false);
    }

    // Buttons
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    JButton okButton = new JButton("Add");
    okButton.setActionCommand("ACTION_OK");
    okButton.addActionListener(this);
    // Makes pressing Enter in the dialog trigger Add.
    okButton.setDefaultCapable(true);
    getRootPane().setDefaultButton(okButton);
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createHorizontalGlue());
    JButton altButton = new JButton("Add Multiple");
    altButton.setActionCommand("ACTION_ADD_MULTIPLE");
    altButton.addActionListener(this);
    buttonPanel.add(altButton);
    buttonPanel.add(Box.createHorizontalGlue());

    JButton button = new JButton("Close");
    button.setActionCommand("ACTION_CANCEL");
    button.addActionListener(this);
    buttonPanel.add(button);
    buttonPanel.add(Box.createHorizontalGlue());
    // Prefills the position with the board's pending add location, which may have been set by
    // selectAddPosition or a previous add.
    position.setText(this.gc.getGameBoard().formatBoardLocation(gc.getGameBoard().getAddPieceLocation()));
    System.out.println("before setSize = " + System.currentTimeMillis());
    setSize(400, 300);
    UIUtils.centerDialog(this);
    show();
  }

  /**
   * Loads library pieces from the SFB plugin and merges their races into the shared race list; in
   * demo mode, or when there is no library, it returns with allLibraryPieces empty, so the Library
   * tab shows its hint text.
   */
  public void initLibraryPiecesList() {
    String filter;
    filter = (String) gc.getGameBoard().getProperty("SFB:filterPieceList");
    boolean demoMode = gc.getGamePlugin().isDemoMode();
    allLibraryPieces = new Vector();
    SFBPlugin.LibraryGamePiece[] lgps = ((SFBPlugin) gc.getGamePlugin()).getLibraryGamePieces();
    if ((lgps == null) || demoMode) {
      return;
    }
    // Each plugin piece is wrapped so the list can treat it as a GamePieceInfo.
    for (int j = 0; j < lgps.length; j++) {
      if (! raceList.contains(lgps[j].getRace())) {
        raceList.addElement(lgps[j].getRace());
      }
      LibraryGamePiece gpd = new LibraryGamePiece(lgps[j]);
      allLibraryPieces.addElement(gpd);
    } //end of for

    // All Empires should be first, not alphabetical order
    raceList.removeElementAt(0);
    // The element at 0 is the All Empires entry that initPiecesList put first, so removing it
    // keeps it out of the sort before it is reinserted. Example: [All Empires, Fed, Klingon] plus
    // library race Hydran becomes [Fed, Klingon, Hydran], is sorted to [Fed, Hydran, Klingon], and
    // then gets All Empires back at the front.
    SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
    raceList.insertElementAt("All Empires", 0);
    // Setting a new model makes the combo box show the merged race list.
    races.setModel(new DefaultComboBoxModel(raceList));
    // Library filtering runs even when filter is null, which then means all races.
    filterLibraryPiecesList(filter);
    if (filter != null) {
      races.setSelectedItem(filter);
    }
  }

  /**
   * Fills the position field from a board location, formatted by the game board in the same way as
   * the initial value.
   */
  public void selectAddPosition(BoardLocation location) {

    position.setText(gc.getGameBoard().formatBoardLocation(location));
  }

  /**
   * Adapts a plugin library piece to GamePieceInfo by passing every getter and piece creation to
   * the wrapped object.
   */
  public class LibraryGamePiece implements GamePieceInfo {
    SFBPlugin.LibraryGamePiece lgp;

    public LibraryGamePiece(SFBPlugin.LibraryGamePiece lgp) {
      this.lgp = lgp;
    }

    public String getPieceName() {
      return lgp.getPieceName();
    }

    public ImageIcon getImageIcon() {
      return lgp.getImageIcon();
    }

    public String getRace() {
      return lgp.getRace();
    }
    public String getShipDefFile() {
      return lgp.getShipDefFile();
    }

    public String getCounterFile() {
      return lgp.getCounterFile();
    }

    public String getType() {
      return lgp.getType();
    }

    /**
     * Always true, which marks these entries as library pieces for any code that reads
     * GamePieceInfo.
     */
    public boolean isLibraryPiece() {
      return true;
    }

    public GamePiece createGamePiece() {
      return lgp.createGamePiece();
    }
  }

  /**
   * First entry of the race list; choosing it switches off the race test in both filter methods.
   */
  static final String ALL_RACES = "All Empires";
  /**
   * Shared by both loaders: initPiecesList adds races from piece definitions and
   * initLibraryPiecesList adds library races, each skipping duplicates.
   */
  Vector raceList = new Vector();

  /**
   * Sorts every piece definition from the controller into the Tournament, Other or
   * Terrain/Monsters master list, builds the race combo box, then applies the saved race filter.
   */
  public void initPiecesList() {
    String filter;
    boolean demoMode = gc.getGamePlugin().isDemoMode();
    filter = (String) gc.getGameBoard().getProperty("SFB:filterPieceList");
    // disable preview
    pieceList.setPreview(false);
    GamePlugin.GamePieceDefinition[] gps = gc.getGamePieceDefs();
    allPieces = new Vector();
    allOtherPieces = new Vector();
    allTerrainPieces = new Vector();
    // With no definitions, the combo box starts with only All Empires.
    if (gps != null) {
      for (int j = 0; j < gps.length; j++) {
        // Demo mode only offers Federation and Klingon pieces.
        if (demoMode && (!gps[j].getFirstBreakdown().equals("Fed") &&
                         !gps[j].getFirstBreakdown().equals("Federation") &&
                         !gps[j].getFirstBreakdown().equals("Klingon"))) {
          continue;
        }
        if (! raceList.contains(gps[j].getFirstBreakdown())) {
          raceList.addElement(gps[j].getFirstBreakdown());
        }
        if (showLibrary) {
          // Order matters: Monster and Terrain breakdowns go to the terrain tab even when their
          // class is the ship class; of the rest, pieces of the ship class go to Tournament and
          // everything else goes to Other.
          if (gps[j].getFirstBreakdown().equals("Monster") ||
                  gps[j].getFirstBreakdown().equals("Terrain")) {
            allTerrainPieces.addElement(gps[j]);
          } else if (! gps[j].getClassName().equals(shipClassName)) {
            allOtherPieces.addElement(gps[j]);
          } else {
            allPieces.addElement(gps[j]);
          }
        } else {
          allPieces.addElement(gps[j]);
        }
      } // end of for loop on gps.length
    }
      // For breakdowns Klingon, Fed, Klingon, the list ends as All Empires, Fed, Klingon.
      SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
      raceList.insertElementAt(ALL_RACES, 0);
      races = new JComboBox(raceList);
    if (filter != null) {
      races.setSelectedItem(filter);
    }
    // The terrain list is filled once here, and race or search filtering never changes it.
    if (showLibrary) {
      terrainPieceList.setListData(allTerrainPieces);
    }
    filterPiecesList(filter);
  }

  /**
   * Rebuilds the Tournament and Other lists from the master vectors. An entry is kept when the
   * race is All Empires or equals its first breakdown, and when the trimmed search text is empty
   * or is a case-sensitive substring of its name. Example: race Fed with search "CA" keeps a Fed
   * piece named "Fed CA" but drops "Fed ca".
   */
  public void filterPiecesList(String race) {
    String search = searchField.getText().trim();
    // Null means no filter was saved, so it is treated as All Empires.
    if (race == null) {
      race = ALL_RACES;
    }
    currentPieces = new Vector();
    for (int i = 0; i < allPieces.size(); i++) {
      GamePlugin.GamePieceDefinition gpd = 
        (GamePlugin.GamePieceDefinition) allPieces.elementAt(i);
      if ((race.equals(ALL_RACES) ||
           race.equals(gpd.getFirstBreakdown())) &&
           (search.isEmpty() || gpd.getPieceName().contains(search))) {
        currentPieces.addElement(allPieces.elementAt(i));
      }
    }
    if (showLibrary) {
      currentOtherPieces = new Vector();
      for (int i = 0; i < allOtherPieces.size(); i++) {
        GamePlugin.GamePieceDefinition gpd = 
          (GamePlugin.GamePieceDefinition) allOtherPieces.elementAt(i);
        if ((race.equals(ALL_RACES) ||
             race.equals(gpd.getFirstBreakdown())) &&
             (search.isEmpty() || gpd.getPieceName().contains(search))) {
          currentOtherPieces.addElement(allOtherPieces.elementAt(i));
        }
      }
    }
    // Replacing the list data invalidates row indices, so the selections and all three current
    // choices are cleared.
    pieceList.setListData(currentPieces);
    pieceList.clearSelection();
    if (showLibrary) {
      otherPieceList.setListData(currentOtherPieces);
      otherPieceList.clearSelection();
    }
    terrainPieceList.clearSelection();
    // Saves the race so the next dialog opened on this board starts with it.
    gc.getGameBoard().setProperty("SFB:filterPieceList", race);
    currentPiece = null;
    currentOtherPiece = null;
    currentTerrainPiece = null;
  }

  /**
   * Applies the same race and search rule to the library pieces, but matches the race against
   * getRace instead of the first breakdown.
   */
  public void filterLibraryPiecesList(String race) {
    Vector types = new Vector();
    String search = searchField.getText().trim();
    if (race == null) {
      race = ALL_RACES;
    }
    currentLibraryPieces = new Vector();
    for (int i = 0; i < allLibraryPieces.size(); i++) {
      LibraryGamePiece gpd = 
        (LibraryGamePiece) allLibraryPieces.elementAt(i);
      if ((race.equals(ALL_RACES) || race.equals(gpd.getRace())) &&
              (search.isEmpty() || gpd.getPieceName().contains(search))) {
        currentLibraryPieces.addElement(allLibraryPieces.elementAt(i));
        if (! types.contains(gpd.getType())) {
          types.add(gpd.getType());
        }
      }
    }
    // The selection is cleared after the data is replaced, so no old row stays selected.
    libraryPieceList.setListData(currentLibraryPieces);
    libraryPieceList.clearSelection();
    currentPiece = null;
  }

  /**
   * Keeps each tab's current choice in step with its list; an index below zero, as after
   * clearSelection, clears that choice.
   */
  public void valueChanged(final ListSelectionEvent evt) {
    final int i;

    if (evt.getSource() == pieceList) {

      i = pieceList.getSelectedIndex();
      if (i < 0) {
        currentPiece = null;
        return;
      }
      // The index is valid because currentPieces is exactly the data last given to pieceList.
      currentPiece = (GamePlugin.GamePieceDefinition) currentPieces.elementAt(i);

    } else if (evt.getSource() == otherPieceList) {

      i = otherPieceList.getSelectedIndex();
      if (i < 0) {
        currentOtherPiece = null;
        return;
      }
      currentOtherPiece = (GamePlugin.GamePieceDefinition) currentOtherPieces.elementAt(i);

    } else if (evt.getSource() == terrainPieceList) {

      i = terrainPieceList.getSelectedIndex();
      if (i < 0) {
        currentTerrainPiece = null;
        return;
      }
      // Terrain rows index the master vector, because the terrain list is filled with
      // allTerrainPieces directly.
      currentTerrainPiece = (GamePlugin.GamePieceDefinition) allTerrainPieces.elementAt(i);

    } else if (evt.getSource() == libraryPieceList) {

      i = libraryPieceList.getSelectedIndex();
      if (i < 0) {
        currentLibraryPiece = null;
        return;
      }
      currentLibraryPiece = (LibraryGamePiece) currentLibraryPieces.elementAt(i);

    }

  }

  /**
   * Called on every search edit; reapplies both filters with the race chosen in the combo box.
   */
  public void updateFilter() {
    filterPiecesList((String) races.getSelectedItem());
    if (showLibrary) {
      filterLibraryPiecesList((String) races.getSelectedItem());
    }

  }

  /**
   * Fires when the race selection changes after init, with the same effect as a search edit.
   */
  public void itemStateChanged(ItemEvent e) {
    filterPiecesList((String) races.getSelectedItem());
    if (showLibrary) {
      filterLibraryPiecesList((String) races.getSelectedItem());
    }
  }

  static final String ACTION_CANCEL = "ACTION_CANCEL";
  static final String ACTION_OK = "ACTION_OK";
  static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";

  /**
   * Refuses to add while any of the player's own ship pieces is in energy allocation, showing an
   * error and returning false; a null or empty piece vector passes the check.
   */
  protected boolean eaCheck() {

    Vector units;

    units = gc.getMyGamePieces(false);
    if (units != null && units.size() > 0) {
      for (int i = 0; i < units.size(); i++) {
        if (units.get(i) instanceof SFBShipGamePiece) {
          SFBShipGamePiece sp = (SFBShipGamePiece) units.get(i);
          // Turn statuses 2 and 4 are the energy allocation steps.
          if (sp.getTurnStatus() == SFBShipGamePieceAttributes.DURING_EA ||
              sp.getTurnStatus() == SFBShipGamePieceAttributes.FIRST_EA) {
            JOptionPane.showMessageDialog(null, "You are in the middle of Energy Allocation. You can not add ships during this time.", "Add Unit Failed", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Adds a piece from the current tab's selection. Returns false when the energy check fails,
   * nothing is selected on that tab, the position text cannot be parsed, or the multiple-add
   * dialog is cancelled.
   */
  protected boolean addSelectedPiece(final boolean multiple) {
    final String locString;

    if (!eaCheck()) {
      return false;
    }

    try {

      // make sure a selection has been made.
      if (tabs == null || tabs.getSelectedIndex() == 0) {
        if (currentPiece == null) {
          return false;
        }
      } else if (tabs.getSelectedIndex() == 1) {
        if (currentOtherPiece == null) {
          return false;
        }
      } else if (tabs.getSelectedIndex() == 2) {
        if (currentTerrainPiece == null) {
          return false;
        }
      } else if (tabs.getSelectedIndex() == 3) {
        if (currentLibraryPiece == null) {
          return false;
        }
      }

      locString = position.getText();
      // An empty position, or a parse that returns null, leaves the board's add location as it
      // was.
      if (locString != null && locString.length() > 0) {
        try {
          final BoardLocation loc;

          loc = gc.getGameBoard().getMap().convertStringToBoardLocation(locString);
          if (loc != null) {
            gc.getGameBoard().setAddPieceLocation(loc);
          }
        } catch (Throwable t) {
          // Any failure during parsing is reported as a format error and stops the add.
          JOptionPane.showMessageDialog(this, "The format for the position is bad.",
                                        "Position Format Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }

      final Container parent;
      parent = getParent();
      // A single add saves the tab before adding, so that tab is restored next time.
      if (! multiple) {

        final GamePiece p;
        p = createCurrentPiece();
        setTournamentShipFlag(p);
        if (tabs != null) {
          gc.getGameBoard().setProperty("SFB:selectedPieceListTab", tabs.getSelectedIndex());
        }
        // The state of the offBoard check box is passed through to the controller's add.
        gc.addPieceWithPrompt(parent, p, offBoard.getModel().isSelected());

      } else {

        // This dialog asks for the label prefix, the starting number and the number of units.
        final AddMultipleInputDlg dlg;
        dlg = new AddMultipleInputDlg(gc.getGameBoard().notifyFrame(),
                                      "Add Multiple Pieces");

        if (dlg.wasCanceled()) {
          return false;
        }

        if (tabs != null) {
          gc.getGameBoard().setProperty("SFB:selectedPieceListTab", tabs.getSelectedIndex());
        }

        GamePiece gp = createCurrentPiece();
        setTournamentShipFlag(gp);
        // The first pass uses the piece created above, and each later pass clones the previous
        // one. Example: prefix "F", start 3 and count 2 give labels F3 and F4; a count of 0 adds
        // nothing.
        for (int i = dlg.startingNumber(); i < dlg.startingNumber() + dlg.numOfUnits(); i++) {
          if (i != dlg.startingNumber()) {
            gp = gp.getClone();
            // Give each copy its own id.
            gp.resetId();
          }
          // The label is set after cloning, so each copy gets its own number.
          gp.setLabel(dlg.getPrefix() + i);
          gc.addPieceWithPrompt(parent, gp, offBoard.getModel().isSelected());
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
      return false;
    }

    return true;
  }

  /**
   * Creates a piece from the current choice on the selected tab: index 0 (or no tabs) is
   * Tournament, 1 is Other, 2 is Terrain, and anything else is Library. Callers must first check
   * that the choice is not null.
   */
  protected GamePiece createCurrentPiece() {

    GamePiece gp;
    if (tabs == null || tabs.getSelectedIndex() == 0) {
      gp = currentPiece.createGamePiece();
    } else if (tabs.getSelectedIndex() == 1) {
      gp = currentOtherPiece.createGamePiece();
    } else if (tabs.getSelectedIndex() == 2) {
      gp = currentTerrainPiece.createGamePiece();
    } else {
      gp = currentLibraryPiece.createGamePiece();
    }
    return gp;
  }

  /**
   * Only ship pieces carry the flag; it is set from the selected tab, true for the Tournament and
   * Other tabs and false for the others.
   */
  protected void setTournamentShipFlag(final GamePiece gp) {

    if (! (gp instanceof SFBShipGamePiece)) {
      return;
    }
    if (tabs == null || tabs.getSelectedIndex() == 0) {
      ((SFBShipGamePiece) gp).getSSD().setTournamentShip(true);
    } else if (tabs.getSelectedIndex() == 1) {
      ((SFBShipGamePiece) gp).getSSD().setTournamentShip(true);
    } else {
      ((SFBShipGamePiece) gp).getSSD().setTournamentShip(false);
    }
  }

  /**
   * Dispatches the three button commands; the add commands save the selected tab again only when
   * the add succeeded.
   */
  public void actionPerformed(final ActionEvent evt) {
    if (evt.getActionCommand().equals(ACTION_OK)) {
      if (! addSelectedPiece(false)) {
        return;
      }
      if (tabs != null) {
        gc.getGameBoard().setProperty("SFB:selectedPieceListTab", tabs.getSelectedIndex());
      }
    } else if (evt.getActionCommand().equals(ACTION_ADD_MULTIPLE)) {
      if (! addSelectedPiece(true)) {
        return;
      }
      if (tabs != null) {
        gc.getGameBoard().setProperty("SFB:selectedPieceListTab", tabs.getSelectedIndex());
      }
    } else if (evt.getActionCommand().equals(ACTION_CANCEL)) {
      // clear addPiecePosition.
      gc.getGameBoard().setAddPieceLocation(null);
      // Hiding the dialog lets the blocking show() of a modal dialog return.
      setVisible(false);
    }
  }

  /**
   * The first click has already updated the selection through valueChanged, so a double click adds
   * that row. The add's return value is ignored, so a failed add simply leaves the dialog open.
   */
  class MouseHandler extends MouseAdapter implements Serializable {
    /**
     * Adds the selected piece on a double click in any piece list.
     */
    public void mouseClicked(final MouseEvent evt) {
      if (evt.getSource() == pieceList || 
              evt.getSource() == otherPieceList || 
              evt.getSource() == terrainPieceList || 
              evt.getSource() == libraryPieceList) {
        // Each click event with a count above one adds a piece, so a triple click adds twice.
        if (evt.getClickCount() > 1) {
          addSelectedPiece(false);
        }
      }
    }
  }
}
