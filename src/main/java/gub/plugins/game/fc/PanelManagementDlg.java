/*
 * Shows a modal dialog for managing a ship's PA panel energy. Each panel group gets a table over a
 * PaPanelDamageModel, an On/Off status box, and a shared level box. Changing a status or the level
 * caps each group's panel energy, and any energy above the cap is added to the Energy Released
 * field. OK finishes any open cell edit and then, on a later event-queue pass, writes panel energy
 * into the SSD, logs before/after messages through the plugin, stores the panel groups back on the
 * attributes and fires change events. Cancel only disposes the dialog.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PanelManagementDlg
       extends JDialog
       implements ActionListener, TableModelListener
{
   public static final String ACTION_RESET = "ACTION_RESET";
   /**
    * Starts true, so closing by Cancel or the window frame reports cancelled; only the OK path
    * sets it false.
    */
   private boolean cancelled = true;
   SSD ssd;
   GamePieceAttributes attribs;
   /**
    * Energy cap per panel: the level box maps index 0 to 0 and index 1 to 10.
    */
   int currentLevel = 0;
   JComboBox panelLevel;
   /**
    * While true, OnOffSwitch and PanelLevelSwitch ignore selection events, so reset() can set the
    * combo boxes without releasing energy.
    */
   boolean processReset = false;
   /**
    * Array from getPanelGroupsCopy; status edits go into it, and it reaches the attributes only
    * through setPanelGroups in DisposeWindow.
    */
   PaPanelUtil.PanelGroup []panelGroups;

   /**
    * Per-group widgets and state; groups holds these at the same index as their entry in
    * panelGroups, which reset() relies on.
    */
   class PanelGroup 
   {
      public String name;
      public JTable table;
      public JComboBox onOff;
      PaPanelUtil.PanelGroup panelGroup;
      public PaPanelDamageModel model;
   }

   Vector groups = new Vector();
   JTextField energyReleased = new JTextField(5);

   FCPlugin plugin;
   public PanelManagementDlg(Frame owner, GamePieceAttributes attribs, FCPlugin plugin)
   {
      super(owner, "PA Panel Management", true);
      this.ssd = (SSD) attribs.getAttribute("SSD");
      this.attribs = attribs;
      this.plugin = plugin;
      init();
   }
   
   /**
    * Restores the dialog to a fresh state and fetches a new panel group array. Each model is
    * reset, each status box is set from its group's status, and each model gets currentLevel, or 0 if
    * the group is off. The level box is set to the ship's panel level while processReset is true,
    * so PanelLevelSwitch does not change currentLevel.
    */
   protected void reset()
   {
      processReset = true;
      ((FCShipGamePieceAttributes) attribs).getPanelLevel();
      int levelIndex = ((FCShipGamePieceAttributes) attribs).getPanelLevel();
      panelGroups = ((FCShipGamePieceAttributes) attribs).getPanelGroupsCopy();
      currentLevel = levelIndex == 0 ? 0 : 10;
      panelLevel.setSelectedIndex(levelIndex);
      for(int i = 0; i < groups.size(); i++)
      {
         PanelGroup g = (PanelGroup) groups.elementAt(i);
         // Rebinds each widget group to the newly fetched array, so status changes made before
         // Reset are dropped.
         g.panelGroup = panelGroups[i];
         g.model.reset();
         g.onOff.setSelectedIndex(g.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF ? 0 : 1);
         int n = currentLevel;
         g.table.clearSelection();
         if (g.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF)
            n = 0;
         g.model.setCurrentLevel(n);
      }
      energyReleased.setText("0");
      processReset = false;
   }
   
   /**
    * Builds one table panel per panel group, then the level box, the released-energy field and the
    * OK/Reset/Cancel buttons, and finally calls reset() to load the starting values.
    */
   public void init()
   {
      JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      String []onOff = {"Off", "On"};
      String [] levels =  {"Off",  "On"};
      panelGroups = ((FCShipGamePieceAttributes) attribs).getPanelGroupsCopy();
      panelLevel = new JComboBox(levels);
      panelLevel.addItemListener(new PanelLevelSwitch());

      for(int i = 0; i < panelGroups.length; i++)
      {
         JPanel panel = new JPanel(new BorderLayout());
         JPanel header = new JPanel(new BorderLayout());
         PanelGroup g;
         groups.addElement(g = new PanelGroup());
         g.panelGroup = panelGroups[i];
         g.model = new PaPanelDamageModel(ssd, panelGroups[i].getDesignation());
         g.table = new PaPanelTable(g.model);
         JScrollPane sp = new JScrollPane(g.table);
         // Sizes the scroll viewport to the whole table, so the table shows without scrolling.
         Dimension d = g.table.getPreferredSize();
         g.table.setPreferredScrollableViewportSize(d);
         g.onOff = new JComboBox(onOff);
         g.onOff.addItemListener(new OnOffSwitch(g));
         g.name = panelGroups[i].getName();
         JPanel labelPanel = new JPanel(new BorderLayout());
         JPanel comboPanel = new JPanel(new BorderLayout());
         JPanel onOffPanel = new JPanel(new BorderLayout());
         onOffPanel.add(new JLabel("Panel Status:", JLabel.LEFT), "West");
         onOffPanel.add(g.onOff, "Center");
         labelPanel.add(new JLabel(g.name, JLabel.LEFT), "West");
         comboPanel.add(labelPanel, "West");
         comboPanel.add(onOffPanel, "East");
         header.add(comboPanel, "Center");
         panel.add(sp, "Center");
         panel.add(header, "North");
         g.model.addTableModelListener(this);
         mainPanel.add(panel);
      }
      JPanel controlContainer = new JPanel();
      controlContainer.setLayout(new BoxLayout(controlContainer, BoxLayout.Y_AXIS));
      JPanel levelControlContainer = new JPanel(new BorderLayout());
      JPanel levelControlPanel = new JPanel(new BorderLayout());
      levelControlContainer.add(panelLevel, "West");
      levelControlPanel.add(new JLabel("Panel Level : ", JLabel.LEFT), "West");
      levelControlPanel.add(levelControlContainer, "Center");
      controlContainer.add(levelControlPanel);
      JPanel releasedEnergyContainer = new JPanel(new BorderLayout());
      JPanel releasedEnergy = new JPanel(new BorderLayout());
      releasedEnergyContainer.add(energyReleased, "West");
      releasedEnergy.add(new JLabel("Energy Released : ", JLabel.LEFT), "West");
      releasedEnergy.add(releasedEnergyContainer, "Center");
      controlContainer.add(releasedEnergy);
      JPanel buttons = new JPanel();
      JButton okBtn = new JButton("OK");
      okBtn.setActionCommand("OK");
      okBtn.addActionListener(this);
      okBtn.setDefaultCapable(true);
      getRootPane().setDefaultButton(okBtn);
      buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
      buttons.add(Box.createHorizontalGlue());
      buttons.add(okBtn);
      buttons.add(Box.createHorizontalGlue());
      JButton reset = new JButton("Reset");
      reset.setActionCommand(ACTION_RESET);
      reset.addActionListener(this);
      buttons.add(reset);
      buttons.add(Box.createHorizontalGlue());
      JButton cancelBtn = new JButton("Cancel");
      cancelBtn.setActionCommand("CANCEL");
      cancelBtn.addActionListener(this);
      buttons.add(cancelBtn);
      buttons.add(Box.createHorizontalGlue());
      controlContainer.add(buttons);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(mainPanel, "Center");
      getContentPane().add(controlContainer, "South");
      reset();
      setSize(300, 200);
   }
   
     /**
      * Key handler that, after an arrow, page or Enter key, starts editing the selected cell and
      * selects its text so typing replaces the value.
      */
     class FieldSelect extends KeyAdapter
     {
         JTable table;
         public FieldSelect(JTable table)
         {
             this.table = table;
         }
         
         public void keyReleased(KeyEvent e)
         {
             if (e.getKeyCode() == KeyEvent.VK_UP
                 || e.getKeyCode() == KeyEvent.VK_DOWN
                 || e.getKeyCode() == KeyEvent.VK_LEFT
                 || e.getKeyCode() == KeyEvent.VK_RIGHT
                 || e.getKeyCode() == KeyEvent.VK_PAGE_UP
                 || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                 || e.getKeyCode() == KeyEvent.VK_ENTER)
             {
                 table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
                 // getEditorComponent is null when editCellAt did not start an editor, for example
                 // with no selected cell.
                 JTextField cell = (JTextField) table.getEditorComponent();
                 if (cell != null)
                 {
                     cell.selectAll();
                 }
             }
         }
     }
   
   public boolean wasCancelled()
   {
      return cancelled;
   }

   /**
    * Dispatches on the button action commands "OK", "CANCEL" and ACTION_RESET.
    */
   public void actionPerformed(ActionEvent ae)
   {
      if (ae.getActionCommand().equals("OK"))
      {
         // Commits any cell still being edited by writing the editor's text to the model at the
         // selected row and column, so a typed value isn't lost when the dialog closes.
         for(int i = 0; i < groups.size(); i++)
         {
            PanelGroup g = (PanelGroup) groups.elementAt(i);
            JTextField cell = null;
            cell = (JTextField) g.table.getEditorComponent();
            if (cell != null
                   && g.table.getEditorComponent() != null)
               g.table.getModel().setValueAt(cell.getText(), g.table.getEditingRow(), g.table.convertColumnIndexToModel(g.table.getEditingColumn()));
            cell = null;
         }
         cancelled = false;
         // Deferred with invokeLater so DisposeWindow runs after this handler returns.
         SwingUtilities.invokeLater(new DisposeWindow());
      }
      else if (ae.getActionCommand().equals("CANCEL"))
         dispose();
      else if (ae.getActionCommand().equals(ACTION_RESET))
         reset();
   }
   
   /**
    * For each group, the allowed energy is currentLevel times the group's panel count, or 0 if its
    * status is off. Any energy above that is removed and counted. Example: level 10, 3 panels, 45
    * energy gives a cap of 30, so energy becomes 30 and 15 is released. Energy below the cap is
    * left unchanged, never raised. Returns the total over all groups.
    */
   protected int releaseEnergy()
   {
      int released = 0;
      for(int i = 0; i < groups.size(); i++)
      {
         PanelGroup g = (PanelGroup) groups.elementAt(i);
         PaPanelUtil.Panel panel = g.model.getPanelAllocation();
         int energyToAllocate = currentLevel * panel.getNumOfPanels();
         int n = 0;
         g.table.clearSelection();
         if (g.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF)
            energyToAllocate = 0;
         if (panel.getEnergy() > energyToAllocate)
         {
            n = panel.getEnergy() - energyToAllocate;
            panel.setEnergy(panel.getEnergy() - n);
         }
         g.model.fireTableDataChanged();
         released += n;
      }
      invalidate();
      repaint();
      return released;
   }
   
   /**
    * Adds nEnergy to the number in the field; text that doesn't parse counts as 0. Example: "15"
    * plus 5 becomes "20".
    */
   public void addReleasedEnergy(int nEnergy)
   {
      int currentValue = 0;
      try
      {
         currentValue = Integer.valueOf(energyReleased.getText()).intValue();
      }
      catch(Throwable t)
      {
      }
      energyReleased.setText("" + (nEnergy + currentValue));
   }

   /**
    * Applies the dialog's result. It sets the panel level from the level box, logs it with the old
    * level, and logs each group's status and before/after strings and energies. It writes each
    * group's energy into the SSD, then stores panelGroups and fires "pa_panel". "SSD" is fired
    * only if some setPanelEnergy call returned true.
    */
   class DisposeWindow 
         implements Runnable
   {
      public void run()
      {
         String oldStatus = "";
         boolean sendUpdate = false;
         String before;
         String after;
         // oldStatus stays empty if the stored level is neither 0 nor 1.
         if (((FCShipGamePieceAttributes) attribs).getPanelLevel() == 0)
            oldStatus = "Off";
         else if (((FCShipGamePieceAttributes) attribs).getPanelLevel() == 1)
            oldStatus = "On";
         if (panelLevel.getSelectedIndex() == 0)
         {
            ((FCShipGamePieceAttributes) attribs).setPanelLevel(0);
            plugin.sendMessage("PA Panel = " + "Off" + " (was " + oldStatus + ")", "Damage Allocation");
         }
         else if (panelLevel.getSelectedIndex() == 1)
         {
            ((FCShipGamePieceAttributes) attribs).setPanelLevel(1);
            plugin.sendMessage("PA Panel = " + "On" + " (was " + oldStatus + ")", "Damage Allocation");
         }
         for(int i = 0; i < groups.size(); i++)
         {
            PanelGroup g = (PanelGroup) groups.elementAt(i);
            before = new String();
            after = new String();
            int beforeEnergy = 0;
            int afterEnergy = 0;
            plugin.sendMessage(g.name + " Panels (Status = " + (g.panelGroup.getStatus() == PaPanelUtil.PANEL_ON ? "On" : "Off") + ") : ", "Damage Allocation");
            PaPanelUtil.Panel panel = g.model.getPanelAllocation();
            before += panel.getStartingString();
            after += panel.toString();
            beforeEnergy += panel.getStartingEnergy();
            afterEnergy += panel.getEnergy();
            // The call is placed before the || so it runs for every group even once sendUpdate is
            // already true.
            sendUpdate = PaPanelUtil.setPanelEnergy(ssd, g.model.getDesignation(), panel) || sendUpdate;
            plugin.sendMessage("Before " + before + " = " + beforeEnergy + "e", "Damage Allocation");
            plugin.sendMessage("After " + after + " = " + afterEnergy + "e", "Damage Allocation");
         }
         plugin.sendMessage("Energy Released = " + energyReleased.getText(), "Damage Allocation");
         if (sendUpdate)
            attribs.firePieceChangeEvent("SSD");
         ((FCShipGamePieceAttributes) attribs).setPanelGroups(panelGroups);
         attribs.firePieceChangeEvent("pa_panel");
         dispose();
      }
   }

   public void tableChanged(TableModelEvent tme)
   {
   }
   
   class OnOffSwitch
         implements ItemListener
   {
      PanelGroup group;

      public OnOffSwitch(PanelGroup group)
      {
         this.group = group;
      }

      /**
       * Reacts only to SELECTED, so a combo change, which also fires DESELECTED for the old item,
       * is handled once. It sets the group status from the index, sets the model to currentLevel
       * or 0, and releases any energy above the new caps.
       */
      public void itemStateChanged(ItemEvent ie)
      {
         if (ie.getStateChange() == ItemEvent.SELECTED
               && !processReset)
         {
            group.panelGroup.setStatus(((JComboBox) ie.getSource()).getSelectedIndex() == 0 ? PaPanelUtil.PANEL_OFF : PaPanelUtil.PANEL_ON);
            group.model.setCurrentLevel(group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON ? currentLevel : 0);
            System.out.println("switch = " + ((JComboBox) ie.getSource()).getSelectedIndex());
            addReleasedEnergy(releaseEnergy());
         }
      }
   }

   class PanelLevelSwitch
         implements ItemListener
   {
      /**
       * Maps the level index to currentLevel (0 or 10), gives every group that level or 0 if it is
       * off, then releases energy above the new caps into the released field. Raising the level
       * does not restore energy released earlier.
       */
      public void itemStateChanged(ItemEvent ie)
      {
         if (ie.getStateChange() == ItemEvent.SELECTED
               && !processReset)
         {
            int levelIndex = ((JComboBox) ie.getSource()).getSelectedIndex();
            if (levelIndex == 0)
               currentLevel = 0;
            else if (levelIndex == 1)
               currentLevel = 10;
            for(int i = 0; i < groups.size(); i++)
            {
               PanelGroup g = (PanelGroup) groups.elementAt(i);
               int n = currentLevel;
               g.table.clearSelection();
               if (g.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF)
                  n = 0;
               g.model.setCurrentLevel(n);
            }
            System.out.println("currentLevel = " + currentLevel);
            addReleasedEnergy(releaseEnergy());
         }
      }
   }
   
   /**
    * Table that opens an editor on the selected cell whenever the selection changes or the user
    * moves with arrow or page keys.
    */
   class PaPanelTable extends JTable
   {
      public PaPanelTable(TableModel t)
      {
         super(t);
         addFieldSelectListener();
      }
      
      public void addFieldSelectListener()
      {
         addKeyListener(new FieldSelect());
      }
      
      /**
       * Calls super first so the table's own selection handling runs before editing starts on the
       * newly selected cell; its text is then selected so the next keystroke replaces the value.
       */
      public void valueChanged(ListSelectionEvent event)
      {
          super.valueChanged(event);
          editCellAt(getSelectedRow(), getSelectedColumn());
          JTextField cell = (JTextField) getEditorComponent();
          if (cell != null)
          {
              cell.selectAll();
          }
      }
      
     /**
      * Same as the dialog-level FieldSelect but tied to this table and without the Enter key.
      */
     class FieldSelect extends KeyAdapter
     {
         public FieldSelect()
         {
         }
         
         public void keyReleased(KeyEvent e)
         {
             if (e.getKeyCode() == KeyEvent.VK_UP
                 || e.getKeyCode() == KeyEvent.VK_DOWN
                 || e.getKeyCode() == KeyEvent.VK_RIGHT
                 || e.getKeyCode() == KeyEvent.VK_LEFT
                 || e.getKeyCode() == KeyEvent.VK_PAGE_UP
                 || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
             {
                 editCellAt(getSelectedRow(), getSelectedColumn());
                 JTextField cell = (JTextField) getEditorComponent();
                 if (cell != null)
                 {
                     cell.selectAll();
                 }
             }
         }
     }
   }
}
