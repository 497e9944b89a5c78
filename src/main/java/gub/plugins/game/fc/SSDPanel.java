/*
 * Builds a ship detail panel made of an action chooser with a Go button, damage control and
 * movement labels, and the ship's SSD component inside a scroll pane. Pressing Go runs the chosen
 * action against the piece's attributes and SSD. Several actions take two steps: they put the SSD
 * component into a mode (1 edits box states, 2 selects boxes), replace the chooser's list with
 * follow-up actions, and record the shown array in currentList. A later commit or cancel returns
 * the component to mode 0 and restores a base list, and setEnableGo(false) uses currentList to
 * undo whichever step is pending.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;
import gub.plugins.game.fc.ui.EnergyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

/**
* Ship details panel. It consists of an action list with a go button,
* the damage control rating and movement data of the ship, and the
* SSD component of the ship.
*/

public class SSDPanel extends JPanel implements ActionListener {

   /**
    * Action command of the Go button; actionPerformed ignores every other command, including the
    * Print Screen bindings.
    */
   private static final String GO_BUTTON = "go_button";
   
   /**
    * The action names serve both as combo box items and as the keys that actionPerformed compares
    * against the selected item.
    */
   private static final String ACTION_ALLOC_DAMAGE = "Allocate Damage";
   private static final String ACTION_UNDO_DAMAGE = "Undo Damage";
   private static final String ACTION_START_EDIT_SHIP = "Start Edit Ship";
   private static final String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
   private static final String ACTION_ASSIGN_GUARDS = "Assign Guards";
   private static final String ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
   private static final String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
   private static final String ACTION_RELOAD_DRONE_RACKS = "Reload Drone Rack";
   private static final String ACTION_CANCEL_RELOADING = "Cancel Reloading";
   private static final String ACTION_COMMIT_RELOADING = "Commit Reloading";
   private static final String ACTION_HR_RAIDS = "H&R Raids";
   private static final String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raid";
   private static final String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raid";
   
   private static final String ACTION_VIEW_NOTES = "View Notes";
   private static final String ACTION_IMPORT = "Import";
   private static final String ACTION_EXPORT = "Export";
   private static final String ACTION_ADJUST_ENERGY = "Adjust Energy";
   private static final String ACTION_ADJUST_MARINES = "Adjust Marines";
    
   /**
    * Base list for the local owner; the arrays below are sub-lists swapped into the chooser while
    * a two-step action is pending.
    */
   private static final String[] ownerActions =
               { ACTION_ALLOC_DAMAGE,
                  ACTION_UNDO_DAMAGE, ACTION_START_EDIT_SHIP, ACTION_ASSIGN_GUARDS,
                  ACTION_RELOAD_DRONE_RACKS,
                  ACTION_ADJUST_ENERGY, ACTION_ADJUST_MARINES,
                  ACTION_IMPORT, ACTION_EXPORT, ACTION_VIEW_NOTES };
   /**
    * Base list for everyone else, and also the list restored after hit-and-run steps.
    */
   private static final String[] nonOwnerActions =
                  { ACTION_HR_RAIDS, ACTION_EXPORT, ACTION_VIEW_NOTES };
   private static final String[] hrActions =
                  { ACTION_ATTEMPT_HR_RAIDS, ACTION_CANCEL_HR_RAIDS };
   private static final String[] guardsActions =
                  { ACTION_COMMIT_ASSIGN_GUARDS, ACTION_CANCEL_ASSIGN_GUARDS };
   private static final String[] editActions =
                  { ACTION_STOP_EDIT_SHIP };
   private static final String[] reloadActions =
                  { ACTION_COMMIT_RELOADING, ACTION_CANCEL_RELOADING };
   
   FCShipGamePiece gp;
   JButton goButton = new JButton("Go!!");
   JComboBox actionList;
   /**
    * Mirrors the mode last set on the SSD component: 0 none, 1 editing, 2 box selection.
    */
   int currentMode;
   JComponent ssdComponent;
   String[] currentList; // Current list of items in the actionList component
   
   /**
   * Creates the panel for the given ship. The local owner of the ship
   * gets the full list of actions, everybody else only the export.
   *
   * @param gp GamePiece this panel refers to.
   */
   
   public SSDPanel(FCShipGamePiece gp) {
   
      // Ownership picks the starting list once, at construction.
      boolean own = gp.isLocalOwner();
      this.gp = gp;
      if (own) {
         actionList = new JComboBox(ownerActions);
         currentList = ownerActions;
      } else {
         actionList = new JComboBox(nonOwnerActions);
         currentList = nonOwnerActions;
      }
      // Nested panels keep the chooser and Go button centred between the DCR label on the left and
      // the movement label on the right.
      JPanel dileChoose = new JPanel();
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
      //go Button
      goButton.setMnemonic('G');
      goButton.setActionCommand(GO_BUTTON);
      goButton.addActionListener(this);
      goButton.setMargin(new Insets(1, 1, 1, 1));
      
      panel.add(actionList);
      panel.add(goButton);
      
      JLabel dcrLabel = new JLabel("DCR: " + gp.getDamageControlRating());
      // Movement shows as cost and turn mode joined by a dash, for example "Move: 1-2".
      JLabel movLabel = new JLabel("Move: " + gp.getMovementCost() + "-" + gp.getTurnMode());
      JPanel dicPanel = new JPanel(new BorderLayout());
      dileChoose.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      dileChoose.add(panel);
      
      dicPanel.add(dcrLabel, "West");
      dicPanel.add(dileChoose, "Center");
      dicPanel.add(movLabel, "East");
      
      setLayout(new BorderLayout());
      add(dicPanel, "North");
      // The SSD panel is built last because createPiecePanel also resizes this panel to fit the
      // SSD component.
      add(createPiecePanel((FCShipGamePieceAttributes)gp.getAttributeObject()), "Center");
      
      // Bind the Print Screen key to a command that triggers no action
      KeyStroke key;
      
      // The true flag matches on key release; Ctrl, Alt, Shift and no modifier are each bound
      // separately because a KeyStroke matches its exact modifiers.
      key = KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.CTRL_MASK, true);
      addKeyStrokeBinding("KEY_NONE", key);
      key = KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.ALT_MASK, true);
      addKeyStrokeBinding("KEY_NONE", key);
      key = KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.SHIFT_MASK, true);
      addKeyStrokeBinding("KEY_NONE", key);
      key = KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, 0, true);
      addKeyStrokeBinding("KEY_NONE", key);
   }
   
   protected void addKeyStrokeBinding(String goActionCommand,
                                      KeyStroke keyStroke) {
      // WHEN_IN_FOCUSED_WINDOW lets the binding fire whenever any component of this window has
      // focus, with this panel as the listener.
      registerKeyboardAction(this, goActionCommand,
      keyStroke,
      WHEN_IN_FOCUSED_WINDOW);
   }
   
   protected JPanel createPiecePanel(FCShipGamePieceAttributes attr) {

      // Creates the SSD component panel...
      
      SSD ssd = attr.getSSD();
      attr.getLabel();
      
      JPanel ssdPanel = new JPanel();
      // A piece without an SSD gets an empty panel, and ssdComponent stays null.
      if (ssd == null) {
         return ssdPanel;
      }
      
      // This needs to be configurable option
      String path = attr.getPluginDir();
      // The SSD creates its own UI; scaling is applied only when that UI is an SSDComponent.
      ssdComponent = ssd.createUI(attr.getPluginId(), path, GUB.loadFilesAsResource());
      if (ssdComponent instanceof SSDComponent) {
         ((SSDComponent)ssdComponent).setScaling(attr.getScaling());
         ((SSDComponent)ssdComponent).setScale(true);
      }
      ssdComponent.setLocation(0, 0);
      JScrollPane scrollPane = new JScrollPane(ssdComponent);
      Dimension thisSize = getSize();
      Dimension compSize = new Dimension(ssdComponent.getWidth(),
                                               ssdComponent.getHeight());
      // A component that has not been sized yet reports 0 by 0, so the size hints are set only for
      // positive sizes.
      if (compSize.width > 0 && compSize.height > 0) {
         scrollPane.setMaximumSize(compSize);
      }
      int width = thisSize.width;
      int height = thisSize.height;
      if (compSize.width > 0 && compSize.height > 0) {
         // Example: an 800 by 600 component gives the holder panel a size of 830 by 300.
         ssdPanel.setSize(ssdComponent.getWidth() + 30,  ssdComponent.getHeight()/2);
      }
      ssdPanel.setLayout(new BorderLayout());
      ssdPanel.add(scrollPane, BorderLayout.CENTER);
      // This panel grows to at least the component's size; a 0 by 0 panel holding an 800 by 600
      // component, for example, is set to 800 by 600.
      if (width < ssdComponent.getWidth()) {
         width = ssdComponent.getWidth();
      }
      if (height < ssdComponent.getHeight()) {
         height = ssdComponent.getHeight();
      }
      setSize(width, height);
      return ssdPanel;
   }
      
   public FCShipGamePiece getGamePiece() {
      return gp;
   }
   
   public JComponent getSSDComponent() {
      return ssdComponent;
   }
   public void setEnableGo(boolean enabled) {
      // Disabling also cancels any pending step, so the SSD component does not stay in an editing
      // or selection mode.
      goButton.setEnabled(enabled);
      actionList.setEnabled(enabled);
      if (!enabled) { // Cancel all actions
         cancelCurrentAction();
      }
   }
   
   protected void cancelCurrentAction() {
      // Base lists have no pending step; the identity tests work because currentList is only ever
      // assigned one of the static arrays.
      if ((currentList == ownerActions) || (currentList == nonOwnerActions)) {
         return;
      } else if (currentList == hrActions) {
         cancelHrActions();
      } else if (currentList == guardsActions) {
         cancelGuardActions();
      } else if (currentList == editActions) {
         stopEditAction();
      } else if (currentList == reloadActions) {
         currentMode = 0;
         ((SSDModify)ssdComponent).setMode(0);
         SSD ssd = ((FCShipGamePieceAttributes)gp.getAttributeObject()).getSSD();
         ssd.resetSelectionColor();
         ssd.clearSelectedBoxList();
         ssdComponent.repaint();
         actionList.setModel(new DefaultComboBoxModel(ownerActions));
         actionList.setSelectedIndex(0);
         currentList = ownerActions;
      }
   }

   protected void cancelHrActions() {
      gp.getLabel();
      SSD ssd = 
       ((FCShipGamePieceAttributes)gp.getAttributeObject()).getSSD();
      SSDModify ssdCompM = (SSDModify)ssdComponent;
      // Mode 0 makes clicks on the SSD inert again; the selection colour and list are then reset
      // and the component repainted to drop the highlight.
      currentMode = 0;
      ssdCompM.setMode(0);
      
      ssd.resetSelectionColor();
      ssd.clearSelectedBoxList();
      ((JComponent)ssdCompM).repaint();
      
      // Hit-and-run steps always end on the non-owner list.
      actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
      currentList = nonOwnerActions;

   }
   
   protected void cancelGuardActions() {
      // The mode and the guard selection are left as they are
      gp.getLabel();
      ((FCShipGamePieceAttributes)gp.getAttributeObject()).getSSD();
      SSDModify ssdCompM = (SSDModify)ssdComponent;
   }

   protected void stopEditAction() {
      gp.getLabel();

      FCShipGamePieceAttributes attributes =
         ((FCShipGamePieceAttributes)gp.getAttributeObject());
      attributes.getSSD();
      SSDModify ssdCompM = (SSDModify)ssdComponent;
      // Leaving edit mode pushes the edited box states into the piece in this order: energy boxes,
      // then a change event, then system box availability, and finally the owner list with its
      // first item selected.
      currentMode = 0;
      ssdCompM.setMode(0);               
      // Change the battery and remaining energy
      attributes.updatePanelEnergyBoxes();
 
      attributes.firePieceChangeEvent("SSD");
      // Update the system Box availability
      attributes.updateSystemBoxStatus();
                        
      actionList.setModel(new DefaultComboBoxModel(ownerActions));
      actionList.setSelectedIndex(0);
      currentList = ownerActions;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Only the Go command acts; the Print Screen bindings arrive here as KEY_NONE and are
      // dropped.
      if (evt.getActionCommand().equals(GO_BUTTON)) {
         gp.getLabel();
         FCShipGamePieceAttributes attributes =
            ((FCShipGamePieceAttributes)gp.getAttributeObject());
         SSD ssd = attributes.getSSD();
         
         // Every branch below casts the SSD component, which must therefore implement SSDModify.
         SSDModify ssdCompM = (SSDModify)ssdComponent;
         if (ACTION_IMPORT.equals(actionList.getSelectedItem())) {
            JFileSaver fs = new JFileSaver(".");
            fs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
            int ret = fs.showOpenDialog(Util.getFirstFrame(SSDPanel.this));
            if (JFileChooser.CANCEL_OPTION != ret) {
               try {
                  // importString receives the current SSD and the chosen file's text; afterwards
                  // listeners, system box status and the component are refreshed, and a
                  // LoadFailedException is reported in an error dialog instead.
                  SSD.importString(ssd, fs.getTextToSave());
                  // Redraw everything, i.e. damaged boxes as well as any changes to the picture
                  attributes.firePieceChangeEvent("SSD");
                  // Update the system Box availability
                  attributes.updateSystemBoxStatus();
                  ssdCompM.update();
               } catch (LoadFailedException exc) {
                  exc.printStackTrace();
                  JOptionPane.showMessageDialog(SSDPanel.this, exc.getMessage(), "Import Error",
                                                JOptionPane.ERROR_MESSAGE);
               }
            }
            
         } else if (ACTION_EXPORT.equals(actionList.getSelectedItem())) {
            JFileSaver fs = new JFileSaver(".");
            // Export works for owners and non-owners alike and returns at once, before the action
            // chain below.
            fs.setTextToSave(Util.exportString(ssd));
            fs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
            fs.setExtension("ssd");
            fs.showSaveDialog(Util.getFirstFrame(SSDPanel.this));
            return;   
            
         }
         
         if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem())) {
            // The dialog's result is read right after construction; a cancel leaves the damage
            // untouched.
            SelectUndoDamageDlg dlg = new SelectUndoDamageDlg(Util.getFirstFrame(SSDPanel.this),
                                                              "Select Amount to Undo",
                                                              gp,
                                                              gp.getGameController());
            if (dlg.wasCancelled()) {
               return;
            }
            gp.undoDamage(dlg.getUndoDamage());
            
         }
         else if (ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem()))
         {
            DamageDlg dmgDlg =
            attributes.getDamageDlg( (Frame) Util.getWindowAncestor(SSDPanel.this),
                                       attributes,
                                       (FCPlugin)gp.getGamePlugin()
                                    );
            UIUtils.centerDialog(dmgDlg);
            dmgDlg.show();
            // Internal damage is allocated only when the total is positive; the change event still
            // fires for any dialog that was not cancelled, even with no internals.
            int eventCnt = dmgDlg.getTotalInternals();
            if (eventCnt > 0) {
               // Now start the DAC allocation!
               DACAllocator allocator = dmgDlg.createDACAllocator();
               allocator.setFrame((Frame)Util.getWindowAncestor(SSDPanel.this));
               ((FCPlugin)gp.getGamePlugin()).allocateDamage(allocator, attributes,
                                              eventCnt, dmgDlg.isLeakDamage());
            }
            if (!dmgDlg.wasCancelled()) {
               attributes.firePieceChangeEvent("SSD");
            }
         }
         else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem()))
         {
            // Entering edit mode swaps in a list whose only item stops editing, so the next Go
            // ends the edit.
            currentMode = 1;
            ssdCompM.setMode(1);               
            actionList.setModel(new DefaultComboBoxModel(editActions));
            actionList.setSelectedIndex(0);
            currentList = editActions;
         }
         else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem()))
         {
            stopEditAction();
         }
         else if (ACTION_RELOAD_DRONE_RACKS.equals(actionList.getSelectedItem()))
         {
            // Reloading uses selection mode 2: clicked boxes are toggled in the SSD's selected
            // list until commit or cancel.
            currentMode = 2;
            ssdCompM.setMode(2);
            actionList.setModel(new DefaultComboBoxModel(reloadActions));
            actionList.setSelectedIndex(0);
            currentList = reloadActions;
         }
         else if (ACTION_CANCEL_RELOADING.equals(actionList.getSelectedItem()))
         {
            currentMode = 0;
            ssdCompM.setMode(0);
            
            // Cancelling drops the selection without touching any rack.
            ssd.resetSelectionColor();
            ssd.clearSelectedBoxList();
            ((JComponent)ssdCompM).repaint();
            
            actionList.setModel(new DefaultComboBoxModel(ownerActions));
            actionList.setSelectedIndex(0);
            currentList = ownerActions;
         }
         else if (ACTION_COMMIT_RELOADING.equals(actionList.getSelectedItem()))
         {
            currentMode = 0;
            ssdCompM.setMode(0);
            // Reload all the DR boxes
            List boxList = ssd.getSelectedBoxesList();
            // Only drone boxes in the selection are reloaded and other selected boxes are ignored;
            // each reload posts one announcement naming its rack.
            for (int i = 0; i < boxList.size(); i++) {
               SSD.Box box = (SSD.Box)boxList.get(i);
               if (SSD.isDroneBox(box.getKind())) {
                  gp.reloadDroneRack(box.getDesignation());
                  // Send Message to the channel Drone Reload notes 
                  gp.getGamePlugin().sendMessage(gp.getLabel() + " has reloaded rack " + box.getDesignation(),
                  "Drone Reload Announcements");
               }
            }
                     
            // The selection is cleared only after the loop, because the loop reads the selected
            // list.
            ssd.resetSelectionColor();
            ssd.clearSelectedBoxList();
            ((JComponent)ssdCompM).repaint();
            
            actionList.setModel(new DefaultComboBoxModel(ownerActions));
            actionList.setSelectedIndex(0);
            currentList = ownerActions;
         }
         else if (ACTION_ADJUST_ENERGY.equals(actionList.getSelectedItem())) {
            // Let's bring up the question screen with the energy left
            EnergyPanel panel = new EnergyPanel(gp.getEnergyLeft(),
                                                 gp.getBatteryLeft());
            // Nothing changes unless OK is pressed; any failure while reading or applying values
            // is swallowed, so the energy may already be set when the battery update fails.
            if (JOptionPane.showConfirmDialog(this, panel, ACTION_ADJUST_ENERGY, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
               try {
                  gp.setEnergyLeft(panel.getEnergy());
                  gp.setBatteryLeft(panel.getBttyEnergy());
               } catch (Throwable th) {}
            }
         }
         else if (ACTION_ADJUST_MARINES.equals(actionList.getSelectedItem())) {
            // Let's bring up the question screen with the marines left
            String marines = JOptionPane.showInputDialog(this, "Marines Left:", gp.getBoardParties() + "");
            if (marines != null) {
               try {
                  // Surrounding spaces are trimmed, so " 12 " sets 12; non-numeric input throws
                  // and is ignored.
                  gp.setBoardParties(Integer.valueOf(marines.trim()).intValue());
               } catch (Throwable th) {}
            }
         }
         else if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem())
                  || ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
            // Guard assignment and hit-and-run share this setup: a blue selection colour and mode
            // 2.
            ssd.setSelectionColor(Color.blue);
            if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
               // A locked guard assignment returns here, after the colour change but before any
               // mode or list change.
               if (attributes.isAssignGuardLocked()) {
                  return;
               }
               // Existing guard assignments are preloaded as the selection, so the user edits them
               // rather than entering them again.
               ssd.setSelectedBoxString(attributes.getGuardAssignments());
               ((JComponent)ssdCompM).repaint();
            }
            currentMode = 2;
            ssdCompM.setMode(2);
            if (ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
                  actionList.setModel(new DefaultComboBoxModel(hrActions));
                  currentList = hrActions;
               }
               else {
                  actionList.setModel(new DefaultComboBoxModel(guardsActions));
                  currentList = guardsActions;
               }               
               
            actionList.setSelectedIndex(0);
            
         }
         else if (ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
                  ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) ||
                  ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
            currentMode = 0;
            ssdCompM.setMode(0);
            // Guard assignments are read from the selection before it is cleared below.
            if (ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
               attributes.setGuardAssignments(ssd.getSelectedBoxString());
            }
            ssd.resetSelectionColor();
            ssd.clearSelectedBoxList();
            ((JComponent)ssdCompM).repaint();
            
            // Cancelling a hit-and-run returns to the non-owner list; cancelling or committing
            // guards returns to the owner list.
            if (ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem())) {
               actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
               currentList = nonOwnerActions;
            }
            else {
               actionList.setModel(new DefaultComboBoxModel(ownerActions));               
               currentList = ownerActions;
            }
            actionList.setSelectedIndex(0);
         }
         else if (ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem())) {
            currentMode = 0;
            ssdCompM.setMode(0);
            
            StringBuffer selectedBoxes = ssd.getSelectedBoxString();
            // A request is sent only when at least one box is selected; either way the selection
            // is cleared and the non-owner list restored.
            if ((selectedBoxes != null) && (selectedBoxes.length() > 0)) {
               // create a ship move request and send it off!
               FCPlugin.ShipHitRunRequest request =
                  new FCPlugin.ShipHitRunRequest(attributes.getID(),
                                                 selectedBoxes,
                                                 new StringBuffer());
               // One ship request, holding the piece ID, its selected boxes and an empty buffer,
               // is wrapped in a hit-and-run request and handed to the plugin.
               FCPlugin.HitRunRequest hrMoveRequest =
                  new FCPlugin.HitRunRequest();
                  
               hrMoveRequest.add(request);
               ((FCPlugin)gp.getGamePlugin()).attemptHitAndRun(hrMoveRequest);
            }
            
            ssd.resetSelectionColor();
            ssd.clearSelectedBoxList();
            ((JComponent)ssdCompM).repaint();
            
            actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
            actionList.setSelectedIndex(0);
            currentList = nonOwnerActions;
         }
         else if (ACTION_VIEW_NOTES.equals(actionList.getSelectedItem())) {
            // The notes are a .txt file named after the ship definition file
            String shipName = attributes.getShipDefFilename();

            // Only definition files ending in .def have notes; the four-character suffix is
            // replaced, so "ship.def" becomes "ship.txt", which is looked up in the FC library
            // directory.
            if (!shipName.endsWith(".def")) {
               return;
            }
            String notesFile = shipName.substring(0, shipName.length() - 4) + ".txt";
            notesFile = Util.getFullPath(GUB.getLibraryDir("FC"), notesFile, false);
            
            try {
               StringBuffer notesBuffer = ReaderUtil.readFileIntoBuffer(notesFile);
               new NotesDlg(Util.getFirstFrame(SSDPanel.this),
                            "Notes", notesBuffer.toString());
            } catch (IOException exc) {
               // Any read failure, including a missing file, is reported as no notes.
               JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
            }
         }
      }
   }
    
   /**
    * Modal read-only viewer for a ship's notes, with an OK button that disposes it.
    */
   static class NotesDlg extends JDialog {
      public NotesDlg(Frame parent, String title, String notesText) {
         // The dialog is modal and init shows it, so the constructor returns only after the dialog
         // closes.
         super(parent, title, true);
         init(notesText);
      }
      
      private void init(String text) {
         getContentPane().setLayout(new java.awt.BorderLayout());
         getContentPane().add(new NotesPanel(text),
                              java.awt.BorderLayout.CENTER);
         JButton okButton =
            new JButton("OK");
         okButton.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent evt) {
                  NotesDlg.this.dispose();
               }
            }
         );
         JPanel butPanel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
         butPanel.add(okButton);
         getContentPane().add(butPanel,
                              java.awt.BorderLayout.SOUTH);
                      
         this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         // pack computes the preferred size first, and the dialog is then doubled in both
         // directions; for example, 300 by 200 becomes 600 by 400.
         pack();
         Dimension dilSize = getSize();
         dilSize.height *= 2;
         dilSize.width *= 2;
         setSize(dilSize);
         UIUtils.centerDialog(NotesDlg.this);
         show();
         
      }
         
   }

   /**
    * Scrollable text area that holds the notes with word wrapping.
    */
   static class NotesPanel extends JPanel {
      public NotesPanel(String notestext) {
         init(notestext);
      }

   
      protected void init(String text) {
         JTextArea notesText = new JTextArea(text);
         // The text is read-only and wraps at word boundaries.
         notesText.setEditable(false);
         notesText.setWrapStyleWord(true);
         notesText.setLineWrap(true);
         setLayout(new java.awt.BorderLayout());
         add(new JScrollPane(notesText),
             java.awt.BorderLayout.CENTER);
         Dimension screenSize =
         java.awt.Toolkit.getDefaultToolkit().getScreenSize();
         // The maximum width is a quarter of the screen while the height stays the full screen
         // height; for example, a 1920 by 1080 screen gives 480 by 1080.
         screenSize.width /= 4;
         setMaximumSize(screenSize);
      }
   
   }

}
