/*
 * Builds the dialog for choosing a piece to add to the board and adds one or a numbered run of
 * copies. init calls initPiecesList, which splits the controller's piece definitions into ship and
 * other lists and builds the race combo box, and then initLibraryPiecesList, which adds the
 * plugin's library pieces and their races. Choosing a race refilters every list through the filter
 * methods. The last race is stored in a board property, so it carries over to later dialogs.
 * Selecting an entry records the current piece for its tab, and the Add buttons or a double click
 * call addSelectedPiece, which builds the piece with createCurrentPiece.
 */
package gub.plugins.game.starmada_nova;

import gub.GUB;
import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.SelectorDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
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

public class StarmadaGamePieceSelectorDlg extends SelectorDlg implements ActionListener, ItemListener, ListSelectionListener {

    /**
     * Action commands tie each button in init to its branch in actionPerformed.
     */
    static final String ACTION_ADD_MULTIPLE="ACTION_ADD_MULTIPLE";
    static final String ACTION_CANCEL="ACTION_CANCEL";
    static final String ACTION_OK="ACTION_OK";
    static final String scales[] ={"Fleet","Squadron","Both"};

    /**
     * Ship definitions go here. When showLibrary is false, every definition goes here.
     */
    protected GamePieceList pieceList = new GamePieceList();
    /**
     * Shows definitions whose class name differs from shipClassName, only when the library tabs
     * exist.
     */
    protected GamePieceList otherPieceList = new GamePieceList();
    protected GamePieceList libraryPieceList = new GamePieceList();
    protected JTextField position;
    protected JComboBox races;
    protected JCheckBox offBoard;
    protected JTabbedPane tabs;
    /**
     * Each all* vector holds every entry of one kind. The matching current* vector holds the
     * subset shown for the selected race, and its indices match the list rows.
     */
    protected Vector allPieces;
    protected Vector allLibraryPieces;
    protected Vector allOtherPieces;
    protected Vector currentPieces;
    protected Vector currentLibraryPieces;
    protected Vector currentOtherPieces;
    private GamePlugin.GamePieceDefinition currentPiece;
    private GamePlugin.GamePieceDefinition currentOtherPiece;
    private LibraryGamePiece currentLibraryPiece;
    private GameController gc;
    MouseHandler mouseHandler = new MouseHandler();
    /**
     * Also decides whether tabs is created, so tabs is null exactly when showLibrary is false.
     */
    boolean showLibrary=true;
    String shipClassName;
    /**
     * Shared by both init methods, which collect race names from definitions and library pieces
     * without duplicates.
     */
    java.util.Vector raceList = new java.util.Vector();


    public StarmadaGamePieceSelectorDlg(Frame owner, GameController gc,
                                       boolean modal) {
        super(owner, "Add Piece", modal);
        this.gc = gc;
        shipClassName="gub.plugins.game.starmada_nova.gp.StarmadaShipGamePiece";
        init(null);
    }
    /**
     * The boolean argument is passed to the five-argument constructor as showLibrary. That
     * constructor always builds a modal dialog.
     */
    public StarmadaGamePieceSelectorDlg(Frame owner, GameController gc,
                                        String racefilter,
                                        boolean modal) {
        this(owner,gc,racefilter, modal, "gub.plugins.game.starmada_nova.gp.StarmadaShipGamePiece");

    }

     public StarmadaGamePieceSelectorDlg(Frame owner, GameController gc,
                                        String racefilter,
                                        boolean showLibrary,String shipClassName) {
        super(owner, "Add Piece", true);
        this.gc = gc;
         this.showLibrary = showLibrary;
        this.shipClassName=shipClassName;
        init(racefilter);
    }

    public StarmadaGamePieceSelectorDlg(Frame owner, GameController gc) {
        this(owner, gc, true);
    }

    /**
     * Uses the controller of the game current in the main window.
     */
    public StarmadaGamePieceSelectorDlg(Frame owner) {
        this(owner, GUB.getGUB().getUI().getCurrentGameController(), true);
    }

    /**
     * Builds the whole UI and then shows it. For a modal dialog, show does not return until the
     * dialog is closed.
     */
    protected void init(String racefilter) {

        JPanel racePanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JPanel southPanel = new JPanel();
        JPanel fieldPanel = new JPanel();
        JPanel shipsPanel = new JPanel(new BorderLayout());

        pieceList.setAutoscrolls(false);
        pieceList.addMouseListener(mouseHandler);
        pieceList.addListSelectionListener(this);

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

        // A forced race is written to the board property before the lists are built, so both
        // filter methods pick it up as the stored filter.
        if (racefilter!=null)
            gc.getGameBoard().setProperty("StarmadaNova:filterPieceList",racefilter);

        // Must run before initLibraryPiecesList, because it creates races and puts "All Races" at
        // raceList index 0, which the library step removes and puts back.
        initPiecesList();
        if (showLibrary)
            initLibraryPiecesList();

        // Added only after both lists and any setSelectedItem calls, so the set-up selection
        // changes do not start a refilter through itemStateChanged.
        races.addItemListener(this);

        getContentPane().setLayout(new BorderLayout());

        // Tab order Ships, Other, Library gives indices 0, 1 and 2, which addSelectedPiece and
        // createCurrentPiece use to pick the current piece.
        if (tabs != null) {
          shipsPanel.add(pieceList.getUserInterface(),BorderLayout.CENTER);
          tabs.addTab("Ships",shipsPanel);
          JPanel otherPanel=new JPanel(new BorderLayout());
          otherPanel.add(otherPieceList.getUserInterface(),BorderLayout.CENTER);
          tabs.addTab("Other",otherPanel);
          JPanel libraryPanel=new JPanel(new BorderLayout());
          libraryPanel.add(libraryPieceList.getUserInterface(),BorderLayout.CENTER);
          tabs.addTab("Library",libraryPanel);
        }

        if (tabs==null) getContentPane().add(pieceList.getUserInterface(),BorderLayout.CENTER);
        else            getContentPane().add(tabs,BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        pieceList.requestFocus();

        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));

        position = new JTextField(6);
        fieldPanel.add(UIUtil.addField("Position: ", position));
        fieldPanel.add(UIUtil.addField("Add Off Board? ", offBoard));

        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.Y_AXIS));
        southPanel.add(racePanel);


        southPanel.add(fieldPanel);
        southPanel.add(buttonPanel);

        racePanel.setLayout(new BoxLayout(racePanel, BoxLayout.X_AXIS));
        racePanel.add(new JLabel("Race: "));
        racePanel.add(races);

        // A forced race cannot be changed, so the lists stay filtered to it.
        if (racefilter!=null) {
          races.setEnabled(false);
        }

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        JButton addButton = new JButton("Add");
        addButton.setActionCommand(ACTION_OK);
        addButton.addActionListener(this);
        addButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(addButton);

        buttonPanel.add(addButton);
        buttonPanel.add(Box.createHorizontalGlue());

        JButton addMultipleButton = new JButton("Add Multiple");
        addMultipleButton.setActionCommand(ACTION_ADD_MULTIPLE);
        addMultipleButton.addActionListener(this);
        buttonPanel.add(addMultipleButton);
        buttonPanel.add(Box.createHorizontalGlue());
        JButton closeButton = new JButton("Close");
        closeButton.setActionCommand(ACTION_CANCEL);
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        buttonPanel.add(Box.createHorizontalGlue());

        // Fills the field with the board's current add-piece location. addSelectedPiece parses it
        // back when a piece is added.
        position.setText(gc.getGameBoard().formatBoardLocation(gc.getGameBoard().getAddPieceLocation()));

        setSize(300, 300);
        UIUtils.centerDialog(this);
        show();

    }

    /**
     * In demo mode, or when the plugin gives no library pieces, nothing is added. The library list
     * then gets no data, and the combo model from initPiecesList is kept.
     */
    public void initLibraryPiecesList() {
        String filterString =
                (String) gc.getGameBoard().getProperty("StarmadaNova:filterPieceList");
        boolean isDemoMode = gc.getGamePlugin().isDemoMode();
        allLibraryPieces = new Vector();

        StarmadaGamePlugin.LibraryGamePiece[] allPieces =
                ((StarmadaGamePlugin) gc.getGamePlugin()).getLibraryGamePieces();

        if (allPieces != null && !isDemoMode) {

            System.out.println("entries.length = " + allPieces.length);
                for (int i = 0; i < allPieces.length; i++) {

                    if (!raceList.contains(allPieces[i].getRace())) {
                        raceList.addElement(allPieces[i].getRace());
                    }
                    allLibraryPieces.addElement(new LibraryGamePiece(allPieces[i]));

                }
                // drop the "All Races" entry added by initPiecesList before re-sorting
                raceList.removeElementAt(0);
                SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
                raceList.insertElementAt("All Races", 0);

                // Replaces the combo box model with the merged, sorted race list. For example,
                // ship races [B, A] and a library race C become "All Races", A, B, C.
                ComboBoxModel cbmodel = new DefaultComboBoxModel(raceList);
                races.setModel(cbmodel);
                // Applies the stored race to the library tab only. The ship and other tabs were
                // already filtered in initPiecesList.
                filterLibraryPiecesList(filterString);

                if (filterString != null) {

                races.setSelectedItem(filterString);
            }
        }
    }

    /**
     * Wraps a plugin library piece so it can sit in the library list's vector as a GamePieceInfo.
     * Every call is passed on to the wrapped piece.
     */
    public class LibraryGamePiece implements GamePieceInfo {

        StarmadaGamePlugin.LibraryGamePiece lgp;

        public LibraryGamePiece(StarmadaGamePlugin.LibraryGamePiece lgp) {
            this.lgp=lgp;
        }

        /**
         * can be used to differentiate between a library piece or a classname
         * piece. returns true.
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

        public GamePiece createGamePiece() {
            return lgp.createGamePiece();
        }
    }

    /**
     * Puts each definition's first breakdown into raceList as its race. Definitions are sorted
     * into tabs by class name, and the stored race filter is then applied.
     */
    public void initPiecesList() {
        boolean isDemoMode = gc.getGamePlugin().isDemoMode();

        String filterString =
                (String) gc.getGameBoard().getProperty("StarmadaNova:filterPieceList");
        int filterScale = Integer.valueOf((String) gc.getGameBoard().getProperty("StarmadaNova:filterPieceListScale","0")).intValue();
        pieceList.setPreview(false);

        GamePlugin.GamePieceDefinition[] gamePieceDefs = gc.getGamePieceDefs();
        allPieces = new Vector();
        allOtherPieces=new Vector();

        if (gamePieceDefs!=null) {
            for (int i=0;i<gamePieceDefs.length;i++) {
                    if (!raceList.contains(gamePieceDefs[i].getFirstBreakdown())) {
                        raceList.addElement(gamePieceDefs[i].getFirstBreakdown());
                    }
                    // With the library tabs shown, only definitions of shipClassName stay on
                    // Ships. For example, a class other than StarmadaShipGamePiece goes to Other.
                    if (showLibrary && !gamePieceDefs[i].getClassName().equals(shipClassName))
                      allOtherPieces.addElement(gamePieceDefs[i]);
                    else
                      allPieces.addElement(gamePieceDefs[i]);
            }
        }

        SortUtil.bubbleSort(raceList,SortUtil.stringCompare);
        raceList.insertElementAt("All Races",0);
        races = new JComboBox(raceList);

        if (filterString!=null) {
          races.setSelectedItem(filterString);
        }


        filterPiecesList(filterString);
    }

    /**
     * "All Races" shows the full vectors themselves, not copies. Any other race builds new vectors
     * holding only the matching definitions. For example, races [X, Y, X] filtered by X keep
     * entries 0 and 2, which become list rows 0 and 1.
     */
    public void filterPiecesList(String raceFilter)
    {
        if (raceFilter==null)
            raceFilter="All Races";

        if (raceFilter.equals("All Races"))
        {
            currentPieces = allPieces;
            currentOtherPieces=allOtherPieces;
        }
        else
        {
            currentPieces = new Vector();
            for (int i = 0;i<allPieces.size();i++)
            {
                boolean good = false;
                if (raceFilter.equals("All Races"))
                    good=true;
                else if (raceFilter.equals(((GamePlugin.GamePieceDefinition) allPieces.elementAt(i)).getFirstBreakdown()))
                    good = true;
                if (good)
                    currentPieces.addElement(allPieces.elementAt(i));

            }

            // Other pieces are refiltered only when that tab exists.
            if (showLibrary) {
            currentOtherPieces = new Vector();
            for (int i = 0;i<allOtherPieces.size();i++)
            {
                boolean good = false;
                if (raceFilter.equals("All Races"))
                    good=true;
                else if (raceFilter.equals(((GamePlugin.GamePieceDefinition) allOtherPieces.elementAt(i)).getFirstBreakdown()))
                    good = true;
                if (good)
                    currentOtherPieces.addElement(allOtherPieces.elementAt(i));
            }
            }

        }

        pieceList.setListData(currentPieces);
        if (showLibrary) {
          otherPieceList.setListData(currentOtherPieces);
        }
        // Saves the race on the board so the next dialog opens with the same filter.
        gc.getGameBoard().setProperty("StarmadaNova:filterPieceList",raceFilter);
        // The selections are cleared because the old indices pointed into the replaced vectors.
        // Adding then returns false until the user selects again.
        currentPiece=null;
        currentOtherPiece=null;
    }

    
    /**
     * Same rule as filterPiecesList, applied to library pieces by race. It does not store the
     * filter property.
     */
    public void filterLibraryPiecesList(String raceFilter)
    {
        if (raceFilter==null)
            raceFilter="All Races";

        if (raceFilter.equals("All Races"))
        {
            currentLibraryPieces = allLibraryPieces;
        }
        else
        {
            currentLibraryPieces = new Vector();
            for (int i = 0;i<allLibraryPieces.size();i++)
            {
                boolean good = false;
                if (raceFilter.equals("All Races"))
                    good=true;
                else if (raceFilter.equals(((LibraryGamePiece) allLibraryPieces.elementAt(i)).getRace()))
                    good = true;
                if (good)
                    currentLibraryPieces.addElement(allLibraryPieces.elementAt(i));

            }

        }

        libraryPieceList.setListData(currentLibraryPieces);

        currentLibraryPiece=null;
    }

    /**
     * Turns the selected row into an entry by indexing the current* vector for that list. This
     * works because each list's data was set from that same vector.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getSource()==pieceList) {
            int index = pieceList.getSelectedIndex();
            currentPiece = (index < 0) ? null : (GamePlugin.GamePieceDefinition) currentPieces.elementAt(index);
        }
        else if (e.getSource()==otherPieceList) {
            int index = otherPieceList.getSelectedIndex();
            currentOtherPiece = (index < 0) ? null : (GamePlugin.GamePieceDefinition) currentOtherPieces.elementAt(index);
        }
        else if (e.getSource()==libraryPieceList) {
            int index = libraryPieceList.getSelectedIndex();
            currentLibraryPiece = (index < 0) ? null : (LibraryGamePiece) currentLibraryPieces.elementAt(index);
        }
    }

    /**
     * A combo box sends an event both when an item is deselected and when one is selected. Each
     * event refilters from the current selection, so running it twice gives the same lists.
     */
    public void itemStateChanged(ItemEvent e)
    {
        filterPiecesList((String)races.getSelectedItem());
        if (showLibrary)
            filterLibraryPiecesList((String)races.getSelectedItem());
    }

    /**
     * Returns false to keep the dialog open: when nothing is selected on the active tab, when the
     * user cancels the count prompt, or when the position text does not parse. Returns true once
     * pieces are added. It also returns true if any exception occurs, after printing it.
     */
    protected boolean addSelectedPiece(boolean multiple)
    {
      try
      {
        // Tab 1 is Other and tab 2 is Library. With no tabs, or tab 0, the Ships selection is
        // used.
        if ((tabs!=null)&&(tabs.getSelectedIndex()!=0)) {
            if (tabs.getSelectedIndex()==1) {
                  if (currentOtherPiece == null) {
                      return false;
                      }
            }
            else {
                    if (currentLibraryPiece == null)
                        return false;
            }
        } else {
         if (currentPiece == null)
            return false;
        }
        // An empty position field leaves the board's add-piece location as it was. A parsed
        // location replaces it before the piece is added.
        String posString = position.getText();
        if ((posString != null) && (posString.length() > 0))
        {
            try
            {
                BoardLocation addToLocation = gc.getGameBoard().getMap().convertStringToBoardLocation(posString);
                if (addToLocation != null)
                    gc.getGameBoard().setAddPieceLocation(addToLocation);
            }
            catch (Throwable t)
            {
                JOptionPane.showMessageDialog(this, "The format for the position is bad.", "Position Format Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // The parent is taken before dispose, so the add prompt can use the controller frame.
        Container controllerFrame = getParent();
        if (!multiple)
        {
            GamePiece newPiece = createCurrentPiece();
            dispose();
            gc.addPieceWithPrompt(controllerFrame, newPiece, ((JToggleButton.ToggleButtonModel) offBoard.getModel()).isSelected());
            return true;
        }
        else
        {
            // Asks for a prefix, a starting number and a count before anything is built.
            // Cancelling leaves the dialog as it is.
            AddMultipleInputDlg addMultipleDlg = new AddMultipleInputDlg(gc.getGameBoard().notifyFrame(), "Add Multiple Pieces");
            if (addMultipleDlg.wasCanceled())
                return false;
            else
            {
              GamePiece lastPiece;
              dispose();
              lastPiece=createCurrentPiece();
              // Runs numOfUnits times, starting at startingNumber. For example, start 3, count 2
              // and prefix "DD" add pieces labelled DD3 and DD4, and only the first is the freshly
              // created piece.
              for (int m=addMultipleDlg.startingNumber();m<addMultipleDlg.startingNumber()+addMultipleDlg.numOfUnits();m++)
              {
                  // each further piece is a clone of the previously added one with a fresh id
                  GamePiece newPiece;
                  if (m==addMultipleDlg.startingNumber()) newPiece = lastPiece;
                    else {
                      newPiece=lastPiece.getClone();
                      newPiece.resetId();
                    }
                  newPiece.setLabel(addMultipleDlg.getPrefix()+m);
                  gc.addPieceWithPrompt(controllerFrame, newPiece, ((JToggleButton.ToggleButtonModel) offBoard.getModel()).isSelected());
                  lastPiece = newPiece;
              }
            }
            return true;
        }
      }
      catch (Throwable t)
      {
        t.printStackTrace();
        return true;
      }

    }
    
    /**
     * Uses the same tab mapping as addSelectedPiece and relies on it having checked that the
     * chosen entry is not null.
     */
    protected GamePiece createCurrentPiece() {
        GamePiece result=null;
        if ((tabs!=null)&&(tabs.getSelectedIndex()!=0)) {
          if (tabs.getSelectedIndex()==1) {
              result = currentOtherPiece.createGamePiece();
          }
          else {
                result = currentLibraryPiece.createGamePiece();
          }
        } else {
            result = currentPiece.createGamePiece();
        }
        return result;
    }

    /**
     * Set position displayed in dialog
     */
    public void selectAddPosition(BoardLocation t)
    {
        position.setText(gc.getGameBoard().formatBoardLocation(t));
    }

    /**
     * Add and Add Multiple leave the dialog to addSelectedPiece, which disposes it on success.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals(ACTION_OK))
        {
            if (!addSelectedPiece(false))
                return;
        }
        else if (cmd.equals(ACTION_ADD_MULTIPLE))
        {
            if (!addSelectedPiece(true))
                return;
        }
        else if (cmd.equals(ACTION_CANCEL))
        {
            // Close clears the board's add-piece location and hides the dialog without adding
            // anything.
            gc.getGameBoard().setAddPieceLocation(null);
            setVisible(false);
        }

    }

    /**
     * A double click on any of the three lists acts like the Add button for the row just selected.
     */
    class MouseHandler extends MouseAdapter implements java.io.Serializable
    {
        public void mouseClicked(MouseEvent e)
        {
            if ((e.getSource()==pieceList)||(e.getSource()==otherPieceList)||(e.getSource()==libraryPieceList))
                if (e.getClickCount() > 1)
                    addSelectedPiece(false);
        }
    }

}
