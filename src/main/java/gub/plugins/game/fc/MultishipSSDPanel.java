/*
 * Shows several ship SSD components as tabs of one panel, with a combo box of actions and a Go
 * button that runs the chosen action against the ship in the front tab. The lists ssds and
 * ssdComps run parallel to the tab order, so index i in each refers to the same ship, and adding
 * or removing a ship must change all three together. Multi-step actions switch the panel into a
 * mode by replacing the combo box contents with a short commit/cancel list, and the matching
 * finishing action restores the owner or non-owner list. Tabs are matched by label in select,
 * rename and remove, but by ID in updatePiece.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

/**
 * Collects SSDs - 1 ssd per tab.
 * so that we can have 1 component panel that holds multiple ships
 * 
 */
public class MultishipSSDPanel extends JPanel implements ActionListener, MultiPiecePanel {
	/**
	 * Action command of the Go button; actionPerformed ignores events carrying any other command.
	 */
	private static final String GO_BUTTON             = "go_button";
	private static final String ACTION_ALLOC_DAMAGE   = "Allocate Damage";
	private static final String ACTION_UNDO_DAMAGE    = "Undo Damage";
	private static final String ACTION_START_EDIT_SHIP= "Start Edit Ship";
	private static final String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
	private static final String ACTION_ASSIGN_GUARDS  = "Assign Guards";
  private static final String ACTION_RELOAD_DRONE_RACKS = "Reload Drone Racks";
  
  private static final String ACTION_CANCEL_RELOADING = "Cancel Reloading";
  private static final String ACTION_COMMIT_RELOADING = "Commit Reloading";
  private static final String ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
  private static final String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
	private static final String ACTION_HR_RAIDS = "H&R Raids";
	private static final String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raids";
	private static final String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raids";
	private static final String ACTION_VIEW_NOTES       = "View Notes";
	private static final String ACTION_IMPORT       = "Import";
	private static final String ACTION_EXPORT       = "Export";
	/**
	 * The constructor's isOwner flag picks which of these two lists is shown first; finishing a
	 * mode later restores one of them depending on which branch ran.
	 */
	private static final String [] ownerActions = {ACTION_ALLOC_DAMAGE, ACTION_UNDO_DAMAGE, ACTION_START_EDIT_SHIP, ACTION_ASSIGN_GUARDS, ACTION_RELOAD_DRONE_RACKS, ACTION_IMPORT, ACTION_EXPORT, ACTION_VIEW_NOTES };
	private static final String [] nonOwnerActions = {ACTION_HR_RAIDS,ACTION_EXPORT,ACTION_VIEW_NOTES};
	/**
	 * These lists replace the combo contents while a multi-step action is under way, and the first
	 * entry is selected after each switch so Go runs the commit or stop step by default.
	 */
	private static final String [] hrActions = {ACTION_ATTEMPT_HR_RAIDS, ACTION_CANCEL_HR_RAIDS};
	private static final String [] guardsActions = {ACTION_COMMIT_ASSIGN_GUARDS, ACTION_CANCEL_ASSIGN_GUARDS};
	private static final String [] editActions = {ACTION_STOP_EDIT_SHIP};
	private static final String [] reloadActions = {ACTION_COMMIT_RELOADING, ACTION_CANCEL_RELOADING};

  
  FCPlugin plugin;
  JTabbedPane    tabs;
  /**
   * Attributes of each shown ship, stored at the same index as its tab and as its component in
   * ssdComps.
   */
  ArrayList ssds = new ArrayList();
  ArrayList ssdComps = new ArrayList();
  JButton           goButton         = new JButton("Go!!");
  JComboBox	actionList;
  /**
   * Mode last passed to the front component: 0 normal, 1 ship editing, 2 reload, guard or H&R
   * selection.
   */
  int   currentMode;

  public MultishipSSDPanel(FCPlugin plugin, boolean isOwner) {
    super();
    this.plugin = plugin;
    tabs = new JTabbedPane();
    setLayout(new BorderLayout());
    this.add(tabs, BorderLayout.CENTER);
    // Owners get damage, edit, reload and import actions; non-owners only H&R raids, export and
    // notes.
    if(isOwner)
      actionList = new JComboBox(ownerActions);
    else
      actionList = new JComboBox(nonOwnerActions);
    JPanel buttonPanel = new JPanel();
    JPanel buttonHolder = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

    goButton.setMnemonic(KeyEvent.VK_G);
    goButton.setActionCommand(GO_BUTTON);
    goButton.addActionListener(this);
    goButton.setMargin(new Insets(1, 1, 1, 1));

    buttonHolder.add(actionList);
    buttonHolder.add(goButton);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    buttonPanel.add(buttonHolder);

    this.add(buttonPanel, BorderLayout.NORTH);

  }
  
  /**
   * delegates to the encapsulated UI component
   */
  public int getNumOfPieces() {
    return tabs.getTabCount();
  }

  /**
   * Appends a new tab with no check for an existing tab of the same label or ID; pieces without an
   * "SSD" attribute are ignored.
   */
  public void addPiece(GamePieceAttributes attributes) {
    if (attributes == null)
    	{
      return;
    	}
    SSD ssd = (SSD)attributes.getAttribute("SSD");
    if (ssd == null)
    	{
      return;
    	}
    String name = attributes.getLabel();

    JPanel tab = new JPanel();

    String baseDir = attributes.getPluginDir();
    JComponent c;
    // The component built by the SSD becomes the tab content; only an SSDComponent gets the ship's
    // scaling, and the cast assumes the attributes are FCShipGamePieceAttributes.
    c = ssd.createUI(attributes.getPluginId(), baseDir, GUB.loadFilesAsResource());
    if(c instanceof SSDComponent)
    	{
      ((SSDComponent)c).setScaling(((FCShipGamePieceAttributes)attributes).getScaling());
      ((SSDComponent)c).setScale(true);
    	}
    c.setLocation(0, 0);
    
    JScrollPane scrollPane = new JScrollPane(c);
    Util.debug("width = " + c.getWidth() + ", height = " + c.getHeight());
    // The panel grows to at least the component's size in each direction, e.g. a 400x300 panel and
    // a 600x200 component give setSize(600, 300).
    Dimension max = getSize();
    int width = max.width;
    int height = max.height;
    Dimension scroller = new Dimension(c.getWidth(), c.getHeight());
    if (scroller.width > 0  && scroller.height >0)
      scrollPane.setMaximumSize(scroller);
    if (scroller.width > width)
    	{
      width = scroller.width;
    	}
    if (scroller.height > height)
    	{
      height = scroller.height;
    	}
    // A tab is given a size only when the component reports a positive width and height, e.g.
    // 600x200 gives a 630x100 tab.
    if (scroller.width > 0  && scroller.height >0)
      tab.setSize(c.getWidth() + 30, c.getHeight() /2);
    tab.setLayout(new BorderLayout());
    tab.add(scrollPane, BorderLayout.CENTER);

    // These three appends must stay in this order and together so the list indices keep matching
    // the tab indices.
    ssds.add(attributes);
    ssdComps.add(c);
    tabs.addTab(name, tab);
    setSize(width, height);
  }

  /* brings the selected ship to the front; if it doesn't exist as a tab yet,
   * it is added first.
   * @see gub.gpanel.MultiPiecePanel#selectPiece(gub.gp.GamePieceAttributes)
   */

  public void selectPiece(GamePieceAttributes attributes) {
    if (attributes == null)
    	{
      return;
    	}
    SSD ssd = (SSD)attributes.getAttribute("SSD");
    if (ssd == null)
    	{
    	return;
    	}

    int i;
    String name = attributes.getLabel();
    // Finds the first tab whose title equals the label; if none matches, i ends equal to the tab
    // count, and addPiece appends the new tab at exactly that index, so the select below picks it.
    for (i = 0; i < tabs.getTabCount(); i++)
    	{
      if (name.equals(tabs.getTitleAt(i)))
      	{
        break;
      	}
    	}
    if (i >= tabs.getTabCount())
    	{
      addPiece(attributes);
    	}
    tabs.setSelectedIndex(i);

    
  }

  /** refreshes the ship's component, adding a tab if it isn't there yet;
   * returns true if a tab was added
   * @see gub.gpanel.MultiPiecePanel#updatePiece(gub.gp.GamePieceAttributes)
   */
  public boolean updatePiece(GamePieceAttributes attributes) {
    if (attributes == null)
    	{
      return false;
    	}
    SSD ssd = (SSD)attributes.getAttribute("SSD");
    if (ssd == null)
    	{
      return false;
    	}
    boolean addedFlg = false;
    SSDModify comp = null;
    int i;
    // Matched by ID rather than label, and the stored attributes are replaced so later actions use
    // the newest ones; the cast assumes every component built by createUI implements SSDModify.
    for(i = 0; i < ssds.size(); i++)
    	{
    	GamePieceAttributes atts = (GamePieceAttributes)ssds.get(i);
    	if(atts.getID().equals(attributes.getID()))
    		{
    		comp = (SSDModify)ssdComps.get(i);
    		ssds.set(i, attributes);
    		break;
    		}
    	}
    // When no entry matched, the piece is added and its component is the last one appended, which
    // is then refreshed like an existing one.
    if(comp == null)
    	{
    	addPiece(attributes);
    	comp = (SSDModify)ssdComps.get(ssdComps.size() - 1);
    	addedFlg = true;
    	}
    comp.setSSD(ssd);
    comp.update();
    return addedFlg;
  }

  /** renames in-place requires loop over all
   * @see gub.gpanel.MultiPiecePanel#renamePiece(java.lang.String, java.lang.String)
   */
  public void renamePiece(String oldName, String newName) {
    // Renames the first tab titled oldName; if none is found, every tab title is reset from the
    // stored labels instead.
    if (oldName == null || newName == null)
    	{
      return;
    	}
    int i;
    for (i = 0; i < tabs.getTabCount(); i++)
    	{
      if (oldName.equals(tabs.getTitleAt(i)))
      	{
        tabs.setTitleAt(i, newName);
        return;
      	}
    	}
    updateAllTabs(); // something is out of sync - lets update everything
    }

  /** step thru the ship pieces and update the title of the tabs
   * to match the title of the ship pieces - i.e. resync them
   * 
   */
  protected void updateAllTabs() {
  	// Relies on ssds index i matching tab index i, since titles are set by position.
  	int i;
  	
  	for(i = 0; i < ssds.size(); i++)
  		{
  		GamePieceAttributes attr = (GamePieceAttributes)ssds.get(i);
  		tabs.setTitleAt(i, attr.getLabel());
  		}
  	}
  public void removePiece(GamePieceAttributes attributes) {
    if (attributes == null)
    	{
      return;
    	}
    SSD ssd = (SSD)attributes.getAttribute("SSD");
    if (ssd == null)
    	{
      return;
    	}
    int i;
    String name = attributes.getLabel();
    // Removes the first tab with a matching label and the entries at the same index from both
    // lists, keeping them aligned.
    for (i = 0; i < tabs.getTabCount(); i++)
    	{
      if (name.equals(tabs.getTitleAt(i)))
      	{
        tabs.removeTabAt(i);
        ssdComps.remove(i);
        ssds.remove(i);
        break;
      	}
    	}
  }


  /* runs the selected action on the ship in the front tab
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  	{
  	 // Every branch works on the front tab, reading its attributes, SSD and component from the
  	 // parallel lists by the selected tab index.
  	 if (e.getActionCommand().equals(GO_BUTTON))
  	 		{
  	 		//  get the component corr to tab that is in front
  	 		if (tabs.getSelectedIndex() < 0)
  	 			return;
  	 		String title = tabs.getTitleAt(tabs.getSelectedIndex());
        FCShipGamePieceAttributes attributes = (FCShipGamePieceAttributes)ssds.get(tabs.getSelectedIndex());
        SSD ssd = (SSD)attributes.getAttribute("SSD");
        SSDModify ssdComp = (SSDModify)ssdComps.get(tabs.getSelectedIndex());
  	    if (ACTION_IMPORT.equals(actionList.getSelectedItem()))
      		{
      		// pop up a text dialog, make okay do the import
      		JFileSaver loader = new JFileSaver(".");
      		loader.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
      		int returnVal = loader.showOpenDialog(Util.getFirstFrame(this));
      		if(returnVal == JFileChooser.CANCEL_OPTION)
      			return;
      		try
      			{
      			SSD.importString(ssd, loader.getTextToSave());
      			attributes.firePieceChangeEvent("SSD");
      			ssdComp.update();
      			}
      		catch(LoadFailedException lf)
      			{
      			lf.printStackTrace();
      			// A failed import is reported in an error dialog and no change event is fired.
      			JOptionPane.showMessageDialog(this, lf.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
      			}
            
      		}
  	    else if (ACTION_EXPORT.equals(actionList.getSelectedItem()))
      		{
      		// pop up a save dialog holding the exported ssd
      		JFileSaver saver = new JFileSaver(".");
      		// Export builds the text before the dialog opens, so the saved file reflects the SSD
      		// as it was when Go was pressed.
      		saver.setTextToSave(Util.exportString(ssd));
      		saver.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
      		saver.setExtension("ssd");
      		saver.showSaveDialog(Util.getFirstFrame(this));
            return;
      		}
           else if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem()))
            { // execute undo damage dialog
             // Undo damage goes through the game piece looked up by the ship's ID in the game
             // controller; nothing is undone if the dialog was cancelled.
             FCShipGamePiece gp = (FCShipGamePiece)plugin.getGameController().getGamePiece(attributes.getID());
             
             SelectUndoDamageDlg damageDlg = 
              new SelectUndoDamageDlg(Util.getFirstFrame(this), "Select Amount to Undo", gp, plugin.getGameController());
            if(damageDlg.wasCancelled())
            	return;
            gp.undoDamage(damageDlg.getUndoDamage());
            
           }
           else if (ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem()))
      		{ // execute damage dialog
            // Damage is allocated only when the dialog reports more than zero internals, using an
            // allocator whose frame is this panel's window. The change event is fired whenever the
            // dialog was not cancelled, including when zero internals were entered.
            DamageDlg damageDlg = attributes.getDamageDlg((Frame) Util.getWindowAncestor(this), attributes, plugin);
  			damageDlg.show();
            int totalDamage = damageDlg.getTotalInternals();
            if(totalDamage > 0)
            	{
				DACAllocator damageAlloc = damageDlg.createDACAllocator();
				damageAlloc.setFrame((Frame)Util.getWindowAncestor(this));
				
				plugin.allocateDamage(damageAlloc, attributes,
						totalDamage, damageDlg.isLeakDamage());
            	}
			if(!damageDlg.wasCancelled())
				attributes.firePieceChangeEvent("SSD");
      		}
           else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem()))
	 	        {
		     	// Editing sets mode 1 and leaves only Stop Edit Ship in the list, so editing must
		     	// be ended before any other action is offered.
		     	currentMode = 1;
		     	ssdComp.setMode(1);
		     	actionList.setModel(new DefaultComboBoxModel(editActions));
		     	actionList.setSelectedIndex(0);
	 	        }
	 	    	else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem()))
	 	    	    {
	 	    		// Ending the edit fires a change event and recomputes system box status before
	 	    		// restoring the owner list.
	 	    		currentMode = 0;
	 	    		ssdComp.setMode(0);
	 	    		attributes.firePieceChangeEvent("SSD");
	 	    		 attributes.updateSystemBoxStatus();
	 	         	actionList.setModel(new DefaultComboBoxModel(ownerActions));
	 	         	actionList.setSelectedIndex(0);
	 	    	    }
         	else if (ACTION_RELOAD_DRONE_RACKS.equals(actionList.getSelectedItem()))
        		{
         		// switch action items to commit and cancel reloading
         		currentMode = 2;
         		ssdComp.setMode(2);
                actionList.setModel(new DefaultComboBoxModel(reloadActions));
                actionList.setSelectedIndex(0);
        		}
            else if (ACTION_CANCEL_RELOADING.equals(actionList.getSelectedItem()))
    		{
                // switch action items back to the pre-racks assignment
                currentMode = 0;
                // Returns the component to mode 0 and restores the owner list.
                ssdComp.setMode(0);
                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
    		}
            else if (ACTION_COMMIT_RELOADING.equals(actionList.getSelectedItem()))
    		{
                // switch action items back to the pre-racks assignment
                currentMode = 0;
                ssdComp.setMode(0);
                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
    		}
  	 		else if ((ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()))||
  	 				(ACTION_HR_RAIDS.equals(actionList.getSelectedItem())))
  	 			{
  	 			// Guard assignment and H&R raids both draw selected boxes in blue. A locked guard
  	 			// assignment returns here, before the mode changes, with the blue colour already
  	 			// set.
  	 			ssd.setSelectionColor(Color.blue);
  	 			if(ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()))
  	 				{
  	 				if(attributes.isAssignGuardLocked())
  	 					{
  	 					return;
  	 					}
  	 				// The current guard assignments are loaded as the selection so the user edits
  	 				// them rather than starting empty.
  	 				ssd.setSelectedBoxString(attributes.getGuardAssignments());
  	 				((JComponent)ssdComp).repaint();
  	 				}
  	     		currentMode = 2;
  	     		ssdComp.setMode(2);
                // H&R is only in the non-owner list, so it gets the H&R commit/cancel list; guard
                // assignment gets the guards list.
                if(ACTION_HR_RAIDS.equals(actionList.getSelectedItem()))
                	actionList.setModel(new DefaultComboBoxModel(hrActions));
                else
                	actionList.setModel(new DefaultComboBoxModel(guardsActions));
                actionList.setSelectedIndex(0); // select the first action in the new list
  	 			}
  	 		else if ((ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()))||
  	 				(ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()))||
  	 				(ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())))
  	 			{
   	     		// All three finishing actions return to mode 0; only the commit stores the
   	     		// selection as the new guard assignments, and that must happen before the
   	     		// selection is cleared below.
   	     		currentMode = 0;
  	     		ssdComp.setMode(0);
  	     		if((ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())))
                	attributes.setGuardAssignments(ssd.getSelectedBoxString());
  	     		ssd.resetSelectionColor();
  	     		ssd.clearSelectedBoxList();
  				((JComponent)ssdComp).repaint();
                // Cancelling H&R returns to the non-owner list, since H&R is only offered there;
                // the guard actions return to the owner list.
                if(ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()))
                	actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                else
                	actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0); // select the first action in the new list
  	 			}
  	 		else if(ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem()))
  	 			{
  	     		// Sends a hit-and-run request holding one entry for this ship with its selected
  	     		// boxes and an empty buffer, but only if at least one box is selected; the
  	     		// selection is cleared either way.
  	     		currentMode = 0;
  	     		ssdComp.setMode(0);
  	     		StringBuffer selectedBoxes = ssd.getSelectedBoxString();
  	     		if(selectedBoxes != null && selectedBoxes.length() > 0)
  	     			{
  	     			FCPlugin.ShipHitRunRequest pair = new FCPlugin.ShipHitRunRequest(
  	     				attributes.getID(),
  						selectedBoxes,
  						new StringBuffer());
  	     			FCPlugin.HitRunRequest request = new FCPlugin.HitRunRequest();
  	     			request.add(pair);
                    plugin.attemptHitAndRun(request);
  	     			}
  	     		ssd.resetSelectionColor();
  	     		ssd.clearSelectedBoxList();
  				((JComponent)ssdComp).repaint();
                actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                actionList.setSelectedIndex(0);
  	 			}
  	 		else if(ACTION_VIEW_NOTES.equals(actionList.getSelectedItem()))
  	 			{
  	 			// Notes live beside the ship definition with .txt in place of .def, e.g.
  	 			// "frigate.def" gives "frigate.txt" in the FC library directory; a name not ending
  	 			// in .def shows nothing.
  	 			String fname = attributes.getShipDefFilename();
                 if (! fname.endsWith(".def"))
                     return;
 				StringBuffer strBuff = null;
 				String notesFname = fname.substring(0, fname.length() - 4) + ".txt";
 				String notesPath = Util.getFullPath( GUB.getLibraryDir("FC"),
 						notesFname, false);
 				try
 					{
 					strBuff = ReaderUtil.readFileIntoBuffer(notesPath);
 					new NotesDlg(Util.getFirstFrame(this), "Notes",
 							strBuff.toString());
 					}
 				catch(IOException ioe)
 					{
 					// Any read failure, including a missing notes file, gives this message instead
 					// of the dialog.
 					JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
 					}
  	 			}
  	 		}
  	}
   /**
    * Modal dialog that builds and shows itself in its constructor, so creating it blocks until OK
    * or the window close disposes it.
    */
   static class NotesDlg extends JDialog
  	{
  	 public NotesDlg(Frame f, String title, String notes)
  	 	{
  		 super(f, title, true);
  		 init(notes);
  	 	}
  	 private void init(String notes)
  	 	{
  		this.getContentPane().setLayout(new BorderLayout());
  		NotesPanel p = new NotesPanel(notes);
  		this.getContentPane().add(p, BorderLayout.CENTER);
  		final JButton okBut = new JButton("OK");
  		okBut.addActionListener(new ActionListener()
  			{
  			/* (non-Javadoc)
  			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
  			 */
  			public void actionPerformed(ActionEvent arg0)
  				{
  				dispose();
  				}
  			});
  		JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
  		butPanel.add(okBut);
  		this.getContentPane().add(butPanel, BorderLayout.SOUTH);
  		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  		this.pack();
  		// The packed size is doubled in both directions, e.g. 300x200 becomes 600x400, before
  		// centering.
  		Dimension size = this.getSize();
  		size.height *= 2;
  		size.width *= 2;
  		this.setSize(size);
  		UIUtils.centerDialog(this);
  		this.show();
  	 	}
  	}
   /**
    * Read-only, word-wrapped text in a scroll pane, with a maximum size of a quarter of the screen
    * width and the full screen height.
    */
   static class NotesPanel extends JPanel
  	{
  	 public NotesPanel(String notes)
  	 	{
  		 super();
  		 init(notes);
  	 	}
  	 protected void init(String notes)
  	 	{
  		 JTextArea area = new JTextArea(notes);
  		 area.setEditable(false);
  		 area.setWrapStyleWord(true);
  		 area.setLineWrap(true);
  		 this.setLayout(new BorderLayout());
  		 this.add(new JScrollPane(area), BorderLayout.CENTER);
  		 Dimension max = 
  			 	Toolkit.getDefaultToolkit().getScreenSize();
         max.width /= 4;
  		 this.setMaximumSize(max);
  	 	}
  	}
  
  
}
