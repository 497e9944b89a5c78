/*
 * Builds and runs a modal add-piece dialog that lists ship pieces, other pieces and optional
 * library pieces, filtered by race and by fleet or squadron scale, and hands the chosen piece to
 * the game controller. The constructors call init, which loads the master vectors through
 * initPiecesList and initLibraryPiecesList, builds the layout and shows the dialog. Combo-box
 * changes rebuild the filtered vectors through the filter methods, and list selections record the
 * current piece per tab. Add, Add Multiple and double clicks go through addSelectedPiece, which
 * reads the active tab to choose the piece. The race filter and scale index persist as game board
 * properties between openings.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.SelectorDlg;
import gub.plugins.game.fc.gp.FCShipGamePiece;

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
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * This class implements the dialog which appears when the add piece button is pressed.
 * When this is displayed the user has the ability to choose a piece from the game's
 * piece definitions or from the plugin's piece library, filtered by race and scale.
 */
public class FCGamePieceSelectorDlg extends SelectorDlg implements ActionListener, ItemListener,
                                                                         ListSelectionListener {

    /**
     * Action commands shared by the three buttons built in init and the string comparisons in
     * actionPerformed.
     */
    static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";
    static final String ACTION_CANCEL = "ACTION_CANCEL";
    static final String ACTION_OK = "ACTION_OK";
    /**
     * Sentinel race that disables race filtering; it is always placed at index 0 of raceList after
     * sorting.
     */
    static final String ALL_RACES = "All Empires";
    /**
     * Labels for the scale combo box, whose selected index is compared directly against
     * SCALE_FLEET, SCALE_SQUAD and SCALE_BOTH, so order here must match those constants.
     */
    static final String[] scales = { "Fleet", "Squadron", "Both" };

    static final int SCALE_FLEET = 0;
    static final int SCALE_SQUAD = 1;
    static final int SCALE_BOTH = 2;

    // containers for data
    protected GamePieceList pieceList = new GamePieceList();

    /**
     * Holds definitions whose class name differs from shipClassName; it is wired up and shown only
     * when showLibrary is true.
     */
    protected GamePieceList otherPieceList = new GamePieceList();

    /**
     * Holds the plugin library pieces, wrapped as LibraryGamePiece, shown on the third tab.
     */
    protected GamePieceList libraryPieceList = new GamePieceList();
    protected JTextField position;
    protected JComboBox scale;
    protected JComboBox races;
    protected JCheckBox offBoard;

    protected JTabbedPane tabs;
    /**
     * The all* vectors hold every loaded entry; the current* vectors hold the filtered subset
     * passed to setListData, so a list's selected index is also an index into its current* vector.
     */
    protected Vector allPieces;
    protected Vector allLibraryPieces;
    protected Vector allOtherPieces;
    protected Vector currentPieces;
    protected Vector currentLibraryPieces;
    protected Vector currentOtherPieces;

    /**
     * Last selection on each tab; addSelectedPiece and createCurrentPiece pick one of these by the
     * selected tab index.
     */
    private GamePlugin.GamePieceDefinition currentPiece;
    private GamePlugin.GamePieceDefinition currentOtherPiece;
    private LibraryGamePiece currentLibraryPiece;
    private GameController gc;

    MouseHandler mouseHandler = new MouseHandler();

    /**
     * When false, no tabs are built and every definition goes into allPieces, because the
     * class-name split only applies when this is true.
     */
    boolean showLibrary = true;

    /**
     * Definitions with exactly this class name count as ships; with showLibrary on, all others go
     * to the Other tab.
     */
    String shipClassName;

    /**
     * Race names gathered from definitions and library pieces, shared by both init methods; it
     * backs the race combo box.
     */
    Vector raceList = new Vector();



    /**
     * Uses the default ship class and no race specifier, so the stored race filter property is
     * left as it is.
     */
    public FCGamePieceSelectorDlg(Frame notEnoughFrame, GameController gc,
                                  boolean modal) {
        super(notEnoughFrame, "Add Piece", modal);
        this.gc = gc;
        this.shipClassName = "gub.plugins.game.fc.gp.FCShipGamePiece";
        init(null);
    } // FCGamePieceSelectorDlg


    /**
     * Delegates with the default ship class name.
     */
    public FCGamePieceSelectorDlg(Frame frame, GameController gc,
                                  String pieceListSpecifier, boolean showLibrary,
                                  boolean modal) {
        this(frame, gc, pieceListSpecifier, showLibrary, "gub.plugins.game.fc.gp.FCShipGamePiece", modal);
    } // FCGamePieceSelectorDlg

    /**
     * Stores showLibrary and shipClassName before init, since init and the list loaders read both
     * fields.
     */
    public FCGamePieceSelectorDlg(Frame frame, GameController gc,
                                  String pieceListSpecifier, boolean showLibrary,
                                  String shipClassName,
                                  boolean modal) {
        super(frame, "Add Piece", modal);
        this.gc = gc;
        this.showLibrary = showLibrary;
        this.shipClassName = shipClassName;
        init(pieceListSpecifier);
    } // FCGamePieceSelectorDlg

    /**
     * Builds a modal dialog with the library shown.
     */
    public FCGamePieceSelectorDlg(Frame frame, GameController gc) {
        this(frame,gc, true);
    } // FCGamePieceSelectorDlg

    /**
     * Uses the controller of the game current in the main window.
     */
     public FCGamePieceSelectorDlg(Frame frame) {
         this(frame, GUB.getGUB().getUI().getCurrentGameController(), true);
    }

    /**
     * Initialize the add piece dialog.
     *
     * @param pieceListSpecifier
     *            if not null, this is used as the race selection critera
     */
    protected void init(String pieceListSpecifier) {
        JPanel panel;
        JPanel racePanel;
        JPanel buttons;
        JPanel wrapper;
        JPanel pos;
        JPanel shipPieces;
        int scaleIdx;

        panel = new JPanel();
        racePanel = new JPanel();
        buttons = new JPanel();
        wrapper = new JPanel();
        pos = new JPanel();
        shipPieces = new JPanel(new BorderLayout());

        // Reads the stored scale index, defaulting to "1", which selects Squadron the first time
        // the dialog opens.
        scaleIdx = Integer.valueOf((String) gc.getGameBoard().getProperty("FC:filterPieceListScale",
                "1"));
        scale = new JComboBox(new DefaultComboBoxModel(scales));
        scale.setSelectedIndex(scaleIdx);

        pieceList.setAutoscrolls(false);
        pieceList.addMouseListener(mouseHandler);
        pieceList.addListSelectionListener(this);

        // Only the library mode creates tabs; later code checks tabs against null to decide layout
        // and which selection to use.
        if (showLibrary) {
            otherPieceList.setAutoscrolls(false);
            otherPieceList.addMouseListener(mouseHandler);
            otherPieceList.addListSelectionListener(this);

            libraryPieceList.setAutoscrolls(false);
            libraryPieceList.addMouseListener(mouseHandler);
            libraryPieceList.addListSelectionListener(this);

            tabs = new JTabbedPane();
        }

        offBoard = new JCheckBox();
        // Writing the specifier into the property before loading makes both loaders read it as
        // their target race.
        if (pieceListSpecifier != null) {
            gc.getGameBoard().setProperty("FC:filterPieceList",
                    pieceListSpecifier);
        }
        // Ship definitions must load first because they create the races combo box and put
        // ALL_RACES at raceList index 0, which initLibraryPiecesList removes and re-adds.
        initPiecesList();
        if (showLibrary) {
            initLibraryPiecesList();
        }
        // Listeners are attached only after both lists are loaded, so the setSelectedItem and
        // setModel calls during loading do not trigger refiltering.
        races.addItemListener(this);
        scale.addItemListener(this);

        getContentPane().setLayout(new BorderLayout());

        // Tab order fixes the indices used elsewhere: 0 is Ships, 1 is Other, 2 is Library.
        if (tabs != null) {
            shipPieces.add(pieceList.getUserInterface(), BorderLayout.CENTER);
            tabs.addTab("Ships", shipPieces);

            JPanel otherPieces = new JPanel(new BorderLayout());
            otherPieces.add(otherPieceList.getUserInterface(),
                    BorderLayout.CENTER);
            tabs.addTab("Other", otherPieces);

            JPanel libraryPieces = new JPanel(new BorderLayout());
            libraryPieces.add(libraryPieceList.getUserInterface(),
                    BorderLayout.CENTER);
            tabs.addTab("Library", libraryPieces);

        }

        if (tabs == null) {
            getContentPane().add(pieceList.getUserInterface(),
                    BorderLayout.CENTER);
        }
        else {
            getContentPane().add(tabs, BorderLayout.CENTER);
        }

        getContentPane().add(wrapper, BorderLayout.SOUTH);

        pieceList.requestFocus();

        // Work the position and off-board fields into the panel
        pos.setLayout(new BoxLayout(pos, BoxLayout.X_AXIS));
        position = new JTextField(6);
        pos.add(UIUtil.addField("Position: ", position));
        pos.add(UIUtil.addField("Add Off Board? ", offBoard));

        wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
        wrapper.add(panel);
        wrapper.add(racePanel);
        wrapper.add(pos);
        wrapper.add(buttons);

        racePanel.setLayout(new BoxLayout(racePanel, BoxLayout.X_AXIS));
        racePanel.add(new JLabel("Race: "));
        racePanel.add(races);

        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("Scale: "));
        panel.add(scale);


        // A fixed race specifier locks the race combo box so the user can only change scale.
        if (pieceListSpecifier != null) {
            races.setEnabled(false);
        }

        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.add(Box.createHorizontalGlue());

        // The OK (Add) button.
        JButton okButton = new JButton("Add");
        okButton.setActionCommand(ACTION_OK);
        okButton.addActionListener(this);
        okButton.setDefaultCapable(true);
        // Making Add the root pane default means pressing Enter runs ACTION_OK.
        getRootPane().setDefaultButton(okButton);
        buttons.add(okButton);
        buttons.add(Box.createHorizontalGlue());

        // The Add Multiple button
        JButton addMultipleButton = new JButton("Add Multiple");
        addMultipleButton.setActionCommand(ACTION_ADD_MULTIPLE);
        addMultipleButton.addActionListener(this);
        buttons.add(addMultipleButton);
        buttons.add(Box.createHorizontalGlue());

        // The Cancel (Close) button
        JButton cancelButton = new JButton("Close");
        cancelButton.setActionCommand(ACTION_CANCEL);
        cancelButton.addActionListener(this);
        buttons.add(cancelButton);
        buttons.add(Box.createHorizontalGlue());

        // Prefills the position field from the board's current add location.
        position.setText(gc.getGameBoard().formatBoardLocation(
                gc.getGameBoard().getAddPieceLocation()));

        setSize(300, 300);
        UIUtils.centerDialog(this);
        // For a modal dialog this call blocks until the dialog is hidden, so the constructor
        // returns only after it closes.
        show();

    } // init()

    public void initLibraryPiecesList() {
        String targetRace;
        int scaleIdx;

        // The race filter is read before the combo model is replaced so the previous choice can be
        // restored afterwards.
        targetRace = (String) gc.getGameBoard().getProperty("FC:filterPieceList");

        scaleIdx = Integer.valueOf((String) gc.getGameBoard().getProperty("FC:filterPieceListScale",
                "1"));

        // initialize pieces
        boolean demoMode = gc.getGamePlugin().isDemoMode();
        // Starts a fresh vector each call, so repeated loading does not duplicate library entries,
        // although raceList keeps earlier races.
        allLibraryPieces = new Vector();
        FCPlugin.LibraryGamePiece[] hpcPieces = ((FCPlugin) gc.getGamePlugin())
                .getLibraryGamePieces();

        // In demo mode or with no library pieces, the race combo box and library list are left as
        // initPiecesList built them.
        if (hpcPieces != null && !demoMode) {
            System.out.println("entries.length = " + hpcPieces.length);
            for (int i = 0; i < hpcPieces.length; i++) {
                // Library races are merged into the same raceList as definition races, so one
                // combo box filters all three tabs.
                if (!raceList.contains(hpcPieces[i].getRace())) {
                    raceList.addElement(hpcPieces[i].getRace());
                }
                allLibraryPieces.addElement(new LibraryGamePiece(hpcPieces[i]));
            }

            // Remove the "All Empires" entry added by initPiecesList so it can
            // be put back at the top after sorting.
            raceList.removeElementAt(0);

            // Sorts only the real race names so that ALL_RACES stays first after the insert below.
            SortUtil.bubbleSort(raceList, SortUtil.stringCompare);

            raceList.insertElementAt(ALL_RACES, 0);

            // Replaces the combo model so the merged race list is shown; listeners are not
            // attached yet at this point.
            races.setModel(new DefaultComboBoxModel(raceList));
            // Fills the library list using the stored race and scale before restoring the race
            // selection.
            filterLibraryPiecesList(targetRace, scaleIdx);
            if (targetRace != null) {
                races.setSelectedItem(targetRace);
            }
        }

    } // initLibraryPiecesList

    /**
     * Wraps an FCPlugin.LibraryGamePiece as a GamePieceInfo so it can be used in the
     * piece list boxes in this dialog. All calls are passed on to the wrapped piece.
     */
    public class LibraryGamePiece implements GamePieceInfo {
        /**
         * The wrapped library piece; every method below forwards to it.
         */
        FCPlugin.LibraryGamePiece lgp;

        public LibraryGamePiece(FCPlugin.LibraryGamePiece lgp) {
            this.lgp = lgp;
        }

        /**
         * Always true, marking entries from this wrapper as library pieces.
         */
        public boolean isLibraryPiece() {
            return true;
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

        /**
         * Piece creation is left entirely to the wrapped library piece.
         */
        public GamePiece createGamePiece() {
            return lgp.createGamePiece();
        }
    }

    /**
     * Initialize the game pieces list.
     */
    public void initPiecesList() {
        String targetRace;
        int scaleIdx;
        GamePlugin.GamePieceDefinition[] gpd;

        // Demo mode restricts the listed definitions to four exact piece names.
        boolean demoMode = gc.getGamePlugin().isDemoMode();

        targetRace = (String) gc.getGameBoard().getProperty("FC:filterPieceList");

        scaleIdx = Integer.valueOf((String) gc.getGameBoard().getProperty("FC:filterPieceListScale",
                "1"));

        pieceList.setPreview(false);

        // Definitions come from the game controller; when null, the races combo box lists only
        // ALL_RACES here.
        gpd = gc.getGamePieceDefs();

        allPieces = new Vector();
        allOtherPieces = new Vector();

        if (gpd != null) {
            for (int i = 0; i < gpd.length; i++) {
                // In demo mode only the four named definitions add races or pieces; the rest are
                // skipped entirely.
                if (demoMode) {
                    if ((gpd[i].getPieceName()
                            .equals("Federation CA (Fleet)"))
                            || (gpd[i].getPieceName()
                                    .equals("Federation CA (Squadron)"))
                            || (gpd[i].getPieceName()
                                    .equals("Klingon D7 (Fleet)"))
                            || (gpd[i].getPieceName()
                                    .equals("Klingon D7 (Squadron)"))) {
                        if (!raceList.contains(gpd[i].getFirstBreakdown())) {
                            raceList.addElement(gpd[i].getFirstBreakdown());
                        }

                        // With showLibrary on, a definition is an Other piece unless its class
                        // name equals shipClassName; with it off, everything is a ship.
                        if (showLibrary
                                && !gpd[i].getClassName()
                                        .equals(shipClassName)) {
                            allOtherPieces.addElement(gpd[i]);
                        }
                        else {
                            allPieces.addElement(gpd[i]);
                        }
                    }
                }
                else {
                    if (!raceList.contains(gpd[i].getFirstBreakdown())) {
                        raceList.addElement(gpd[i].getFirstBreakdown());
                    }

                    if (showLibrary
                            && !gpd[i].getClassName()
                                    .equals(shipClassName)) {
                        allOtherPieces.addElement(gpd[i]);
                    }
                    else {
                        allPieces.addElement(gpd[i]);
                    }
                }

            }
        }
        // Races are sorted before ALL_RACES is inserted so it is always the first entry.
        SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
        raceList.insertElementAt(ALL_RACES, 0);

        // The combo box is built directly on raceList, so initLibraryPiecesList can later take
        // ALL_RACES from index 0 of that same vector.
        races = new JComboBox(raceList);

        // A JComboBox that is not editable only selects an item that is in its model, so a stored
        // race missing from the list leaves the selection as it was.
        if (targetRace != null) {
            races.setSelectedItem(targetRace);
        }

        // Fills the ship and Other lists from the stored race and scale; a null race is treated as
        // ALL_RACES.
        filterPiecesList(targetRace, scaleIdx);

    } // initPiecesList

    /**
     * Rebuilds currentPieces by race and scale, and currentOtherPieces by race only, then pushes
     * both into their lists, saves the race property and clears the ship and Other selections
     * because list rows have changed.
     */
    public void filterPiecesList(String race, int scale) {
        int i;
        boolean showPiece;

        if (race == null) {
            race = ALL_RACES;
        }

        // With no filtering needed, the current vectors share the master vectors instead of
        // copying them.
        if ((race.equals(ALL_RACES)) && (scale == SCALE_BOTH)) {
            currentPieces = allPieces;
            currentOtherPieces = allOtherPieces;
        }
        else {
            currentPieces = new Vector();
            for (i = 0; i < allPieces.size(); i++) {
                showPiece = false;
                // Race matches against the definition's first breakdown; ALL_RACES accepts every
                // entry.
                if ((race.equals(ALL_RACES))
                        || ((race)
                                .equals(((GamePlugin.GamePieceDefinition) allPieces
                                        .elementAt(i)).getFirstBreakdown()))) {
                    if (scale == SCALE_BOTH) {
                        showPiece = true;
                    }
                    else if (scale == SCALE_FLEET) {
                        // Scale is read from the piece name: "Klingon D7 (Fleet)" passes Fleet and
                        // fails Squadron, and a name with neither tag passes only Both.
                        if (((GamePlugin.GamePieceDefinition) allPieces.elementAt(i))
                                .getPieceName().indexOf("(Fleet)") >= 0) {
                            showPiece = true;
                        }
                    }
                    else if (scale == SCALE_SQUAD) {
                        if (((GamePlugin.GamePieceDefinition) allPieces.elementAt(i))
                                .getPieceName().indexOf("(Squadron)") >= 0) {
                            showPiece = true;
                        }
                    }
                }
                if (showPiece) {
                    currentPieces.addElement(allPieces.elementAt(i));
                }
            }

            // Other pieces are filtered by race alone; the scale selection has no effect on them.
            if (showLibrary) {
                currentOtherPieces = new Vector();
                for (i = 0; i < allOtherPieces.size(); i++) {
                    showPiece = false;
                    if ((race.equals(ALL_RACES))
                            || ((race)
                                    .equals(((GamePlugin.GamePieceDefinition) allOtherPieces
                                            .elementAt(i)).getFirstBreakdown()))) {
                        showPiece = true;
                    }

                    if (showPiece) {
                        currentOtherPieces.addElement(allOtherPieces
                                .elementAt(i));
                    }
                }
            }
        }

        // Resetting list data clears the visible selection, which matches nulling the current
        // pieces below.
        pieceList.setListData(currentPieces);

        if (showLibrary) {
            otherPieceList.setListData(currentOtherPieces);
        }

        // Stores the effective race, so a null argument saves ALL_RACES for the next opening.
        gc.getGameBoard().setProperty("FC:filterPieceList", race);
        currentPiece = null;
        currentOtherPiece = null;
    }

    /**
     * Applies the same race and scale rules as filterPiecesList to the library vector, matching
     * race through getRace instead of the first breakdown.
     */
    public void filterLibraryPiecesList(String race, int scale) {
        int i;
        boolean showPiece;

        if (race == null) {
            race = ALL_RACES;
        }

        // Same shortcut as for ship pieces: with no filter, the master vector is shared.
        if ((race.equals(ALL_RACES)) && (scale == SCALE_BOTH)) {
            currentLibraryPieces = allLibraryPieces;
        }
        else {
            currentLibraryPieces = new Vector();
            for (i = 0; i < allLibraryPieces.size(); i++) {
                showPiece = false;
                if ((race.equals(ALL_RACES))
                        || ((race)
                                .equals(((LibraryGamePiece) allLibraryPieces
                                        .elementAt(i)).getRace()))) {
                    if (scale == SCALE_BOTH) {
                        showPiece = true;
                    }
                    else if (scale == SCALE_FLEET) {
                        if (((LibraryGamePiece) allLibraryPieces.elementAt(i))
                                .getPieceName().indexOf("(Fleet)") >= 0) {
                            showPiece = true;
                        }
                    }
                    else if (scale == SCALE_SQUAD) {
                        if (((LibraryGamePiece) allLibraryPieces.elementAt(i))
                                .getPieceName().indexOf("(Squadron)") >= 0) {
                            showPiece = true;
                        }
                    }
                }
                if (showPiece) {
                    currentLibraryPieces.addElement(allLibraryPieces
                            .elementAt(i));
                }
            }
        }

        // Pushes the filtered library entries to the list so rows line up with
        // currentLibraryPieces.
        libraryPieceList.setListData(currentLibraryPieces);
        currentLibraryPiece = null;
    } // filterLibraryPiecesList

    // ListSelectionListener interface method
    public void valueChanged(ListSelectionEvent event) {

        // One listener serves all three lists; the event source decides which current selection is
        // updated.
        if (event.getSource() == pieceList) {
            int index;

            index = pieceList.getSelectedIndex();

            // The list row index maps straight into currentPieces because that vector is the
            // list's data.
            currentPiece = (index < 0) ? null
                    : (GamePlugin.GamePieceDefinition) currentPieces.elementAt(index);
        }
        else if (event.getSource() == otherPieceList) {
            int index;

            index = otherPieceList.getSelectedIndex();

            currentOtherPiece = (index < 0) ? null
                    : (GamePlugin.GamePieceDefinition) currentOtherPieces.elementAt(index);
        }
        else if (event.getSource() == libraryPieceList) {
            int index;

            index = libraryPieceList.getSelectedIndex();

            currentLibraryPiece = (index < 0) ? null
                    : (LibraryGamePiece) currentLibraryPieces.elementAt(index);
        }
    } // valueChanged

    // ItemListener interface method
    public void itemStateChanged(ItemEvent event) {
        // Any change in either combo box refilters with both current values, so race and scale
        // always apply together.
        filterPiecesList((String) races.getSelectedItem(), scale
                .getSelectedIndex());
        if (showLibrary) {
            filterLibraryPiecesList((String) races.getSelectedItem(), scale
                    .getSelectedIndex());
        }
    }

    /**
     * This runs when the user adds a piece. It attempts to generate an
     * actual game piece from the selected definition and place it where the user has specified.
     * It also hands the generated piece to the game controller which will add the
     * piece to the game board.
     */
    protected boolean addSelectedPiece(boolean multiPiece) {
        // Returns false with nothing added when the active tab has no selection or the position
        // text fails to parse; otherwise returns true, and any throwable from creating or adding
        // the piece is printed rather than returned.
        try {
            // Tab 0, or no tabs at all, uses the ship selection; tab 1 uses Other and tab 2 uses
            // Library.
            if ((tabs != null) && (tabs.getSelectedIndex() != 0)) {
                if (tabs.getSelectedIndex() == 1) {
                    if (currentOtherPiece == null) {
                        return false;
                    }
                }
                else {
                    if (currentLibraryPiece == null) {
                        return false;
                    }
                }
            }
            else {
                if (currentPiece == null) {
                    return false;
                }
            }
            // An empty position leaves the board's add location unchanged.
            String bl = position.getText();
            if ((bl != null) && (bl.length() > 0)) {
                try {
                    BoardLocation location = gc.getGameBoard().getMap()
                            .convertStringToBoardLocation(bl);

                    // A null result from conversion also leaves the previous add location in
                    // place.
                    if (location != null) {
                        gc.getGameBoard().setAddPieceLocation(location);
                    }
                }
                catch (Throwable t) {
                    // Parsing failures show an error and return false, so actionPerformed leaves
                    // the dialog open for correction.
                    JOptionPane.showMessageDialog(this,
                            "The format for the position is bad.",
                            "Position Format Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            Container parent = getParent();

            // The off-board checkbox is read at add time and passed to the controller with each
            // piece.
            if (!multiPiece) {
                // this will add only a single piece
                GamePiece piece = createCurrentPiece();
                setTournamentShipFlag(piece);

                gc.addPieceWithPrompt(parent, piece,
                        ((JToggleButton.ToggleButtonModel) offBoard.getModel()).isSelected());
            }
            else {
                // this will add as many as specified
                AddMultipleInputDlg smd = new AddMultipleInputDlg(gc
                        .getGameBoard().notifyFrame(), "Add Multiple Pieces");
                // Cancelling the count dialog adds nothing and returns false.
                if (smd.wasCanceled()) {
                    return false;
                }
                else {
                    GamePiece piece = createCurrentPiece();
                    setTournamentShipFlag(piece);

                    // Adds numOfUnits pieces numbered from startingNumber: with start 3 and count
                    // 2 the loop runs for 3 and 4, labelling prefix3 and prefix4.
                    for (int i = smd.startingNumber(); i < smd
                            .startingNumber()
                            + smd.numOfUnits(); i++) {
                        // The first pass uses the freshly created piece; later passes clone the
                        // previous piece and reset its id so each added piece gets its own id.
                        if (i != smd.startingNumber()) {
                            piece = piece.getClone();
                            piece.resetId();
                        }
                        // The label is the prefix text with the loop number appended.
                        piece.setLabel(smd.getPrefix() + i);

                        gc.addPieceWithPrompt(parent, piece,
                                ((JToggleButton.ToggleButtonModel) offBoard.getModel())
                                        .isSelected());
                    } // for
                }
            }
        }
        catch (Throwable t) {
            // Errors from the add path are only printed to standard error.
            t.printStackTrace();
        }
        return true;
    }

    /**
     * Chooses the definition by tab index in the same way as addSelectedPiece, which checks the
     * chosen selection for null before this is called.
     */
    protected GamePiece createCurrentPiece() {
        GamePiece piece;

        if ((tabs != null) && (tabs.getSelectedIndex() != 0)) {
            if (tabs.getSelectedIndex() == 1) {
                piece = currentOtherPiece.createGamePiece();
            }
            else {
                piece = currentLibraryPiece.createGamePiece();
            }
        }
        else {
            piece = currentPiece.createGamePiece();
        }
        return piece;
    }

    /**
     * Only FCShipGamePiece instances are changed; ship and Other tab pieces are marked tournament
     * ships, library pieces are not.
     */
    protected void setTournamentShipFlag(GamePiece piece) {
        if (!(piece instanceof FCShipGamePiece)) {
            return;
        }

        // If this piece was selected from the "Library" pieces tab, set the
        // tournament ship flag to "false", other wise set it to "true".
        if ((tabs != null) && (tabs.getSelectedIndex() != 0)) {
            // Tab 1 is the Other tab, so its ships get true, like the Ships tab.
            if (tabs.getSelectedIndex() == 1) {
                ((FCShipGamePiece) piece).getSSD()
                        .setTournamentShip(true);
            }
            else {
                ((FCShipGamePiece) piece).getSSD()
                        .setTournamentShip(false);
            }
        }
        else {
            ((FCShipGamePiece) piece).getSSD()
                    .setTournamentShip(true);
        }
    }

    // Override of SelectorDlg. Puts the chosen board location into
    // the position field.
    public void selectAddPosition(BoardLocation addLocation) {
        // Writes the chosen location in the board's own text format so addSelectedPiece can parse
        // it back.
        position.setText(gc.getGameBoard().formatBoardLocation(addLocation));
    }

    public void actionPerformed(ActionEvent event) {
        // Both add buttons save the scale index before adding, so the next dialog opens with the
        // same scale; the dialog stays open to allow further adds.
        if (event.getActionCommand().equals(ACTION_OK)) {
            gc.getGameBoard().setProperty("FC:filterPieceListScale",
                    "" + scale.getSelectedIndex());
            if (!addSelectedPiece(false)) {
                return;
            }
        }
        else if (event.getActionCommand().equals(ACTION_ADD_MULTIPLE)) {
            gc.getGameBoard().setProperty("FC:filterPieceListScale",
                    "" + scale.getSelectedIndex());
            if (!addSelectedPiece(true)) {
                return;
            }
        }
        else if (event.getActionCommand().equals(ACTION_CANCEL)) {
            // Close clears the board's pending add location before hiding the dialog.
            gc.getGameBoard().setAddPieceLocation(null);
            setVisible(false);
        }
    }



    /**
     * Double click on any of the three lists adds a single piece from the current selection,
     * without saving the scale property as the buttons do.
     */
    class MouseHandler extends MouseAdapter implements Serializable {
        public void mouseClicked(MouseEvent e) {
            if ((e.getSource() == pieceList)
                    || (e.getSource() == otherPieceList)
                    || (e.getSource() == libraryPieceList)) {
                // Single clicks only change the selection through valueChanged; a click count
                // above one adds the piece.
                if (e.getClickCount() > 1) {
                    addSelectedPiece(false);
                }
            }
        } // mouseClicked
    } // MouseHandler



} // FCGamePieceSelectorDlg
