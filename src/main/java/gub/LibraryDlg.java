/*
 * Shows a non-modal window with one tab per game plugin, each holding a table of that plugin's
 * library entries (a Vector of Hashtables) and, when the library exposes visible columns, a combo
 * box that filters rows by the first visible column. Three Hashtables keyed by plugin id, which is
 * also the tab title, link each library engine to its table and combo, so every lookup goes
 * through getSelectedId. The download and list-update actions run on worker threads that never
 * touch Swing directly; they post the small Runnable inner classes through
 * SwingUtilities.invokeLater to set the status, show errors, refresh the table and re-enable
 * buttons. The downloading and cancel flags are shared between the event thread and the workers:
 * downloading guards closing, and cancel lets the loops stop between entries. The selected tab and
 * window bounds are saved on close and restored on open.
 */
package gub;

import gub.exceptions.ExceptionDlg;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;

/**
 * This is the Library GUB Dialog. You can browse the libraries created
 * from GamePluginLibrary plugins.
 */
public class LibraryDlg extends JFrame implements ActionListener, ItemListener
{
  /**
   * actionPerformed chooses its branch by comparing the event's command to these strings, so a
   * button only works if addButton gave it one of them.
   */
  public static final String ACTION_DOWNLOAD        = "ACTION_DOWNLOAD";
  public static final String ACTION_UPLOAD          = "ACTION_UPLOAD";
  public static final String ACTION_CANCEL          = "ACTION_CANCEL";
  public static final String ACTION_UPDATE_LIST      = "ACTION_UPDATE_LIST";
  public static final String ACTION_EXPORT_LIST      = "ACTION_EXPORT_LIST";

  // Tabs
  JLabel            status;
  /**
   * Tab titles are plugin ids; getSelectedId returns the title, and that title is the key into
   * libs, tables and combos.
   */
  JTabbedPane       tab;
  /**
   * Plugin id to GamePluginLibrary, filled once in addPluginTabs.
   */
  Hashtable       libs   = new Hashtable();
  /**
   * Only plugins with at least one visible column get a combo, so a lookup here can return null.
   */
  Hashtable       combos = new Hashtable();
  Hashtable       tables = new Hashtable();

  // Buttons
  Vector        btns      = new Vector();
  /**
   * The close button is kept out of btns because it stays enabled during work and only switches
   * its label between Close and Cancel.
   */
  JButton      cancelBtn;

  // Actual Data
  boolean       downloading  = false;
  /**
   * Set by the close action and polled by the worker loops before each entry, so the entry
   * currently being processed always finishes.
   */
  boolean       cancel       = false;
  String                  currentUploadDir;

  /**
   * Create the frame
   */
  public LibraryDlg(String aLibName)
  {
    // The frame title is the given name; init builds and shows the whole window before the
    // constructor returns.
    super(aLibName);

    init();
  }

  /**
   * Setup the Dialog Box
   */
  protected void init()
  {
    // Layout all the components
    JPanel    southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    JPanel    comboPanel = new JPanel(new BorderLayout());
    JPanel    statusPanel= new JPanel(new BorderLayout());
    tab                  = new JTabbedPane();

    // Setup the content panel
    getContentPane().setLayout(new BorderLayout());

    // Create the Status Bar
    status= new JLabel("Status Bar");
    statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    statusPanel.add(status, "Center");

    // Create the Buttons
    btns.addElement(addButton(southPanel, "Download Selected File(s)", 'D', ACTION_DOWNLOAD));
    btns.addElement(addButton(southPanel, "Upload New File(s)", 'N', ACTION_UPLOAD));
    btns.addElement(addButton(southPanel, "Update List", 'U', ACTION_UPDATE_LIST));
    btns.addElement(addButton(southPanel, "Export List", 'E', ACTION_EXPORT_LIST));
    cancelBtn= addButton(southPanel, "Close", 'C', ACTION_CANCEL);

    // Add sub Panels to the main panel
    comboPanel.add(southPanel, "North");
    comboPanel.add(statusPanel, "South");

    // Add the comboPanel  (Status bar and Buttons)  to the south side of the dialog
    getContentPane().add(comboPanel, "South");

    // Add the different plugin tables to the center
    getContentPane().add(tab, "Center");

    // Add dynamically the plugins
    addPluginTabs();

    // Set the default selected tab
    setSelectedTab(GUB.getUserInfoProp("Library.selectedTab", GUB.getGUB().getProperties().getProperty("defaultLibraryTab","")));

    // Show the dialog. Not Modal!
    this.pack();
    // Init the size of the dialog
    Util.restoreWindowBounds(this, "LibraryDlgBounds");
    // The default close is switched off so that RestoreBounds can ignore the window's close box
    // while a download is running.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);   // Handle the event ourselves!
    this.addWindowListener(new RestoreBounds());
    this.show();
  }

  /**
   * Add all the plugin tabs
   */
  protected void addPluginTabs()
  {
    // This local shadows the field but holds the same pane, because getTabbedPane returns the
    // field.
    JTabbedPane tab   = getTabbedPane();
    Enumeration elems = GUB.getGamePlugins().elements();

    // Add a Tab for each Plugin
    while(elems.hasMoreElements())
    {
      GamePluginDefinition plugDef         = (GamePluginDefinition) elems.nextElement();
      GamePluginLibrary    libEngine       = plugDef.getPluginLibrary();
      // May be null; the same array is passed twice to HashVectorTableModel and decides whether a
      // filter combo is built.
      String[]             sortTitles      = libEngine.getVisibleEntryInfo();

      // Add the library to the list
      libs.put(plugDef.getId(), libEngine);

      // Create the table
      JPanel panel = new JPanel(new BorderLayout());
      // Multiple selection lets the download action collect several rows at once through
      // getSelectedRows.
      JTable table = new JTable(new HashVectorTableModel(libEngine.getLibraryEntriesAsHash(), sortTitles, sortTitles));
      table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      panel.add(new JScrollPane(table), "Center");
      tables.put(plugDef.getId(), table);

      // Add a Combo box on the bottom to filter the list by the first visible column
      if(sortTitles != null && sortTitles.length > 0)
      {
        // The filter row is built only when there is at least one visible column, because it
        // filters on sortTitles[0].
        JPanel panel2  = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JComboBox  combo;

        panel2.add(new JLabel(sortTitles[0] +  " : "));
        // Returns null when the library has no entries, which leaves an empty combo; the list is
        // built twice here, once for the test and once for the combo.
        if(getBreakDownList(libEngine) != null)
          combo = new JComboBox(getBreakDownList(libEngine));
        else
          combo = new JComboBox();
        panel2.add(combo);

        // Add the combo to the list
        combos.put(plugDef.getId(), combo);
        // The listener is attached after the combo is filled, so filling it does not start any
        // filtering.
        combo.addItemListener(this);

        // Add the combo panel to the content panel
        panel.add(panel2, "South");
      }

      // Add the panel for this plugin
      tab.addTab(plugDef.getId(), panel);
    }
  }

  /**
   * Sets the selected tab by title (plugin id)
   */
  protected void setSelectedTab(String title)
  {
    // A null or empty title leaves the pane's default selection unchanged, which is how the empty
    // value stored by saveSelectedTab is handled.
    if(title == null || "".equals(title))
      return;

    // The first tab whose title matches wins.
    for(int x = 0; x < tab.getTabCount(); x++)
      if(title.equals(tab.getTitleAt(x)))
      {
        tab.setSelectedIndex(x);
        break;
      }
  }

  /**
   * Save the selected tab
   */
  protected void saveSelectedTab()
  {
    // The index is -1 when there are no tabs; an empty string is stored then, and setSelectedTab
    // ignores it on the next open.
    if(tab.getSelectedIndex() < 0)
      GUB.setUserInfoProp("Library.selectedTab", "");
    else
      GUB.setUserInfoProp("Library.selectedTab", tab.getTitleAt(tab.getSelectedIndex()));
  }


  /**
   * Get the Break Down List (Category that you can filter by)
   */
  protected Vector getBreakDownList(GamePluginLibrary libEngine)
  {
    // Only called from addPluginTabs after it has checked for at least one visible column, so
    // breakdownTitles[0] exists.
    String[] breakdownTitles = libEngine.getVisibleEntryInfo();
    Vector   breakdownLibrary= libEngine.getLibraryEntriesAsHash();
    Vector   breakDownList   = new Vector();

    // get the breakdown list
    if(breakdownLibrary == null || breakdownLibrary.size() == 0)
      return null;

    // The leading empty item is the "show everything" choice, because filterList treats an empty
    // filter as no filter.
    breakDownList.addElement("");
    // Distinct values keep first-seen order; for example, entries whose first column reads A, B, A
    // give the list "", "A", "B".
    for(int x = 0; x < breakdownLibrary.size(); x++)
    {
      Hashtable currentHash = (Hashtable) breakdownLibrary.elementAt(x);
      // Insert each element into the list
      if(!breakDownList.contains((String) currentHash.get(breakdownTitles[0])))
        breakDownList.addElement((String) currentHash.get(breakdownTitles[0]));
    }
    // Entries that lack the column add a single null item, since contains also matches null.
    return breakDownList;
  }

  /**
   * Return the tabbed pane
   */
  public JTabbedPane getTabbedPane()
  {
    return tab;
  }

  /**
   * Add a button
   */
  protected JButton addButton(JPanel panel, String label, char mnemonic, String action)
  {
    JButton btn = new JButton(label);
    btn.setMnemonic(mnemonic);
    btn.setActionCommand(action);
    // Every button reports to this frame's actionPerformed, which tells them apart by the command
    // set just above.
    btn.addActionListener(this);
    panel.add(btn);
    return btn;
  }

  /**
   * Return the currently selected table
   */
  protected JTable getSelectedTable()
  {
    String id = getSelectedId();
    if(id == null)
      return null;

    // Null if no plugin with this id was added to tables.
    return (JTable) tables.get(id);
  }

  /**
   * Return the currently selected plugin ID
   */
  protected String getSelectedId()
  {
    int tabIndex = tab.getSelectedIndex();
    if(tabIndex < 0)
      return null;

    // The tab title is the plugin id, see addPluginTabs.
    return tab.getTitleAt(tabIndex);
  }

  /**
   * Filter the list
   */
  public void filterList(String filter)
  {
    String           currentId = getSelectedId();
    JTable           table     = getSelectedTable();
    Vector           hashLib   = null;

    // Nothing is done when no tab is selected.
    if(currentId == null || table == null)
      return;

    // Get library
    GamePluginLibrary library   = (GamePluginLibrary) libs.get(currentId);
    // The filter always applies to the first visible column, the same column that getBreakDownList
    // used to fill the combo.
    String[]          sortTitles= library.getVisibleEntryInfo();

    // Filter the list
    Vector  entries = library.getLibraryEntriesAsHash();
    // A null or empty filter shows the library's own entries Vector itself, not a filtered copy.
    if(filter == null || filter.length() == 0)
      hashLib = entries;
    else
    {
      // Matching is exact String equality; with filter "A", only entries whose first visible
      // column equals "A" are kept, in library order.
      hashLib = new Vector();
      for(int i = 0; i < entries.size(); i++)
      {
        Hashtable  entry  = (Hashtable) entries.elementAt(i);
        if(filter.equals((String) entry.get(sortTitles[0])))
          hashLib.addElement(entry );
      }
    }

    // Update the table
    table.setModel(new HashVectorTableModel(hashLib, library.getVisibleEntryInfo(), library.getVisibleEntryInfo()));
  }

  /**
   * Enable/Disable the buttons
   */
  protected void enableBtns(boolean enable)
  {
    // Enable/Disable the action buttons
    for(int x = 0; x < btns.size(); x++)
      ((JButton) btns.elementAt(x)).setEnabled(enable);

    // With buttons disabled, the close button reads Cancel, because its action then asks before
    // closing and sets the cancel flag.
    if(enable)
      cancelBtn.setText("Close");
    else
      cancelBtn.setText("Cancel");
  }

  /**
   * Update the status bar
   */
  protected void updateStatus(String aStatus)
  {
    // invalidate and repaint make the label pick up text whose width may have changed.
    status.setText(aStatus);
    status.invalidate();
    status.repaint();
  }


  /**
   * Handle a Combo selection and filter the list if required
   */
  public void itemStateChanged(ItemEvent itemEvent)
  {
    // Called when the combo box changes
    JComboBox combo = (JComboBox) combos.get(getSelectedId());

    // The combo is found through the selected tab, not the event's source; a JComboBox fires both
    // a deselect and a select event, so the list may be filtered twice per change.
    filterList( (String) combo.getSelectedItem());
  }

/* *********************************************************
   **
   **   Threads
   **
   ********************************************************* */

  /**
   * Enable Buttons
   */
  class EnableBtns implements Runnable
  {
    boolean enable;
    public EnableBtns(boolean aEnable)
    {
        enable= aEnable;
    }

    public void run()
    {
      // Runs on the event thread; it also overwrites any status text posted just before it with
      // "Done.".
      updateStatus("Done.");
      enableBtns(enable);
    }
  }

  /**
   * Show Exception
   */
  class ShowException implements Runnable
  {
    String msg;
    String title;
    Throwable e;
    public ShowException(String aTitle, String aMsg, Throwable anE)
    {
      title = aTitle;
      msg   = aMsg;
      e     = anE;
    }

    public void run()
    {
      // The error dialog is owned by the first frame found from the tab pane.
      new ExceptionDlg(Util.getFirstFrame(tab),title, msg, e, true);
    }
  }

  /**
   * Show Message
   */
  class ShowMsg implements Runnable
  {
    String msg;
    public ShowMsg(String aMsg)
    {
      msg = aMsg;
    }

    public void run()
    {
      // Runs on the event thread, centred on this window.
      JOptionPane.showMessageDialog(LibraryDlg.this, msg);
    }
  }

  /**
   * Update Status
   */
  class UpdateStatus implements Runnable
  {
    String msg;
    public UpdateStatus(String aMsg)
    {
      msg = aMsg;
    }

    public void run()
    {
      // Lets worker threads change the status label only through the event queue.
      updateStatus(msg);
    }
  }

  /**
   * Thread to download selected files
   */
  class DownloadFiles implements Runnable
  {
    GamePluginLibrary lib;
    Vector     entries;

    public DownloadFiles(GamePluginLibrary aLib, Vector anEntries)
    {
      lib     = aLib;
      entries = anEntries;
    }

    public void run()
    {
      boolean hasError  = false;

      for(int x = 0; x < entries.size(); x++)
      {
        Hashtable currentEntry = (Hashtable) entries.elementAt(x);
        // Each entry must carry "path" and "Description" keys; the path is what gets passed to
        // downloadFile.
        String downloadFile    = (String) currentEntry.get("path");
        String annotation      = (String) currentEntry.get("Description");

        // Cancel is checked before each file, so a file that has started downloading always
        // completes.
        if(cancel)
          break;

        // The message shows a 1-based position; the second of five files reads "Downloading 2 of 5
        // : path (description)".
        SwingUtilities.invokeLater(new UpdateStatus("Downloading " + (x + 1) + " of " + entries.size() + " : " + downloadFile + " (" + annotation + ")" ));
        try
        {
          // The credentials are read again for every file, so a change between files is picked up.
          String userName     = GUB.getGUB().getUserName();
          String userPassword = GUB.getGUB().getPassword();

          lib.downloadFile(userName,userPassword,downloadFile);
        }
        catch(Throwable e)
        {
          // A failure doesn't end the loop; each failed file gets its own error dialog and the
          // remaining files are still tried.
          e.printStackTrace();
          SwingUtilities.invokeLater(new ShowException("Download Error", "Problem downloading the file " + downloadFile,e));
          hasError  = true;
        }
      }

      // The success message also appears when the loop stopped early through cancel, as long as no
      // file failed.
      if(!hasError)
        SwingUtilities.invokeLater(new ShowMsg("File(s) successfully downloaded"));

      SwingUtilities.invokeLater(new UpdateStatus("Done"));
      SwingUtilities.invokeLater(new EnableBtns(true));
      // Cleared on the worker thread right away, while the button re-enable is still queued on the
      // event thread.
      downloading = false;
    }
  }

  /**
   * Update list
   */
  class UpdateLibraryList implements Runnable
  {
    GamePluginLibrary lib;

    public UpdateLibraryList(GamePluginLibrary aLib)
    {
      lib     = aLib;
    }

    public void run()
    {
      SwingUtilities.invokeLater(new UpdateStatus("Downloading Library List..." ));

      try
      {
        // Download the latest listing from the server!
        String userName     = GUB.getGUB().getUserName();
        String userPassword = GUB.getGUB().getPassword();

        // Fetches the latest listing using the current user name and password.
        lib.updateList(userName, userPassword);

        // Update the GUI
        SwingUtilities.invokeLater(new UpdateTableList());

        // Update the local folders
        lib.createDirectories();
      }
      catch(Throwable e)
      {
        e.printStackTrace();
        SwingUtilities.invokeLater(new ShowException("Download Error", "Problem getting the latest list from the server.",e));
        SwingUtilities.invokeLater(new EnableBtns(true));
        // On failure this thread clears downloading itself, because no UpdateTableList was queued.
        downloading = false;
      }
    }
  }

  /**
   * Update the Table list
   */
  class UpdateTableList implements Runnable
  {
    public UpdateTableList()
    {}

    public void run()
    {
      // Works on whichever tab is selected when this runs on the event thread, which may differ
      // from the library that was just updated.
      JTable         libTable   = getSelectedTable();
      GamePluginLibrary lib        = (GamePluginLibrary) libs.get(getSelectedId());
      JComboBox      combo      = (JComboBox) combos.get(getSelectedId());

      updateStatus("Downloading Library List..." );

      // First filter the list
      if(combo != null)
      {
        String category = (String) combo.getSelectedItem();
        filterList(category);
      }
      else
        libTable.setModel(new HashVectorTableModel(lib.getLibraryEntriesAsHash(), lib.getVisibleEntryInfo(), lib.getVisibleEntryInfo()));
      // Queued rather than called directly, so the status ends as "Done." after the text set
      // above.
      SwingUtilities.invokeLater(new EnableBtns(true));
      downloading = false;
    }
  }

  /**
   * Check which files are missing or out of date
   */
  class CheckForNewFiles implements Runnable
  {
    GamePluginLibrary lib;
    Vector           entries;

    public CheckForNewFiles(GamePluginLibrary aLib, Vector anEntries)
    {
      lib     = aLib;
      entries = anEntries;
    }

    public void run()
    {
      // One flag per entry, in entry order; flags left unset stay false.
      boolean[] selection = new boolean[entries.size()];
      SwingUtilities.invokeLater(new UpdateStatus("Checking Library List for Updates..." ));

      // Go through the list and check each file
      for(int x = 0; x < entries.size(); x++)
      {
        Hashtable currentEntry = (Hashtable) entries.elementAt(x);
        long      calcCheckSum = 0;
        long      fileCheckSum = 0;

        // Show which file is being checked
        SwingUtilities.invokeLater(new UpdateStatus("Checking " +  (String) currentEntry.get("path") + " for update..."));
        // The check comes after the status message is posted, so the status can name a file that
        // is never checked.
        if(cancel)
          break;

        // Read the expected checksum from the entry
        try
        {
          // A missing or unparsable checksum leaves the expected value at 0, because the exception
          // is ignored.
          if(currentEntry.get("checksum") != null)
            calcCheckSum = Long.valueOf((String) currentEntry.get("checksum")).longValue();
        }
        catch(Throwable aE)
        {}

        // Get the actual checksum for the file
        fileCheckSum   = lib.getCheckSum((String) currentEntry.get("path"));

        // An entry is marked if its file is missing or the checksums differ; for example, an
        // expected "1234" against a local 1234 for an existing file is not marked.
        if( !lib.fileExist((String) currentEntry.get("path")) || fileCheckSum != calcCheckSum)
          selection[x] = true;
        else
          selection[x] = false;

        currentEntry  = null;
      }
      SwingUtilities.invokeLater(new UpdateStatus("Done Checking." ));
      // The flags go to the event thread, which selects the matching table rows.
      SwingUtilities.invokeLater(new UpdateTableSelection(selection));
    }
  }

  /**
   * Select the given rows in the current table
   */
  class UpdateTableSelection implements Runnable
  {
    boolean selected[];

    public UpdateTableSelection(boolean[] aSelection)
    {
      selected = aSelection;
    }

    public void run()
    {
      JTable libTable = getSelectedTable();
      // Flag x selects row x, so the table's rows must be in the same order as the entries that
      // were checked; rows are added to any selection that already exists.
      for(int x = 0; x < selected.length; x++)
        if(selected[x])
          libTable.addRowSelectionInterval(x,x);
      // Button re-enabling is queued once more, after the rows have been selected.
      SwingUtilities.invokeLater(new EnableBtns(true));
      downloading = false;
    }
  }

   /**
   * Handle Actions
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    String userName     = GUB.getGUB().getUserName();
    String userPassword = GUB.getGUB().getPassword();

    // Cancel
    if(actionEvent.getActionCommand().equals(ACTION_CANCEL))
    {
       // When idle, closing saves the tab and window bounds; during work the user is asked first,
       // and the settings are not saved.
       if(!downloading)
       {
         // Save the selected tab
         saveSelectedTab();

         // Save the Bounds of the dialog
         Util.saveWindowBounds(this, "LibraryDlgBounds");
         dispose();
       }
       else if(JOptionPane.showConfirmDialog(this, "Library List still being downloadws. Do you want to continue?", "Confirm Close", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
         dispose();
       // Set even if the user chooses to keep the window open, so a running download or check
       // stops before its next entry.
       cancel = true;
    }
    // Upload
    else if(actionEvent.getActionCommand().equals(ACTION_UPLOAD))
    {
      // UploadDlg gets this frame, the plugin id and that plugin's library; the true argument is
      // passed through unchanged.
      if(getSelectedId() == null)
        return;
      // Create and launch the upload dialog
      new UploadDlg(this, getSelectedId(), true, (GamePluginLibrary) libs.get(getSelectedId()));
    }
    // Download
    else if(actionEvent.getActionCommand().equals(ACTION_DOWNLOAD))
    {
      JTable           libTable  = getSelectedTable();
      String           currentId = getSelectedId();
      if(libTable == null)
        return;

      GamePluginLibrary    lib       = (GamePluginLibrary) libs.get(currentId);
      int[]            selRows   = libTable.getSelectedRows();
      // Row indexes refer to the model's current Vector, which after filtering holds only the
      // filtered entries, so the selected rows map to the right entries.
      Vector           hashLib   = ( (HashVectorTableModel) libTable.getModel()).getVector();
      Vector           entries   = new Vector();

      if(selRows == null)
        return;

      for(int x = 0; x < selRows.length; x++)
        entries.addElement(hashLib.elementAt(selRows[x]));

      // Start the download
      enableBtns(false);
      // Both flags are set before the thread starts, so a close request that arrives at once
      // already sees the download and a stale cancel cannot stop it.
      downloading = true;
      cancel      = false;
      new Thread(new DownloadFiles(lib, entries)).start();
    }
    // Update List
    else if(actionEvent.getActionCommand().equals(ACTION_UPDATE_LIST))
    {
      String           currentId = getSelectedId();
      JTable           libTable  = getSelectedTable();
      if(currentId == null || libTable == null)
        return;

      GamePluginLibrary    lib       = (GamePluginLibrary) libs.get(currentId);

      // Start the download
      enableBtns(false);
      // Only downloading is set here; cancel keeps its current value, and UpdateLibraryList
      // doesn't read it.
      downloading = true;
      new Thread(new UpdateLibraryList(lib)).start();
    }
    // Export List
    else if(actionEvent.getActionCommand().equals(ACTION_EXPORT_LIST))
    {
      String            currentId = getSelectedId();
      JTable            libTable  = getSelectedTable();
      if(currentId == null || libTable == null)
        return;

      GamePluginLibrary lib       = (GamePluginLibrary) libs.get(currentId);

      // Export the list to a file
      JFileChooser chooser = new JFileChooser();
      // Use the extension filter
      chooser.setFileFilter(new ExtensionFilter("csv", "Comma Separated"));

      // This runs on the event thread, so the file chooser and any error dialog are shown directly
      // rather than through invokeLater.
      if(chooser.showSaveDialog(Util.getFirstFrame(tab)) == JFileChooser.APPROVE_OPTION)
      {
        File  selFile  = chooser.getSelectedFile();

        // Make sure the file extension is correct
        selFile        = Util.enforceExtension(selFile, ".csv");

        // Copy the list of files into the new file
        try
        {
          // The library's own list file is copied byte for byte; nothing is converted to CSV here.
          StreamUtil.copyFile(lib.getLibraryFilename(), selFile.getPath() );
        }
        catch(IOException ioE)
        {
          new ExceptionDlg(Util.getFirstFrame(tab), "Export Library List Failed", "Unable to export file", ioE, true);
        }
      }
    }
  }

 /**
  * Once the object is not needed anymore save its settings
  */
 class RestoreBounds extends WindowAdapter
 {
   public void windowClosing(WindowEvent we)
   {
     // While a download or update is running, the window's close box does nothing, unlike the
     // Close button, which asks first.
     if(!LibraryDlg.this.downloading)
     {
        // Save the selected tab
        saveSelectedTab();

        // Save the Bounds of the dialog
        Util.saveWindowBounds(LibraryDlg.this, "LibraryDlgBounds");
        LibraryDlg.this.dispose();
     }
   }
 }


}  // End of LibraryDlg
