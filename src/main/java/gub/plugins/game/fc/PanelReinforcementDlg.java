/*
 * Builds a damage dialog with one editable table for each PA panel group listed in the piece's
 * "pa_panels" attribute, each headed by a damage field, an internals field and an Apply Damage
 * button. Applying damage refills that group's energy up to ten per panel and writes the overflow
 * into its internals field. Table updates and Apply clicks recompute the shared totalInternals
 * field inherited from DamageDlg. On OK, any pending cell edit is committed, and allocateDamage
 * runs later on the event queue to store each group's energy on the SSD, record undo data and post
 * a report. PanelDegradationDamage is attached to the allocator so hits on panel boxes shrink
 * capacity and release excess energy.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PanelReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
  JButton reinforceBtn;
  JComboBox directed;
  
  /**
   * Widgets and model for one panel group; groups holds one of these per entry of the pa_panels
   * array, in the same order.
   */
  class PanelGroup
  {
    public JTextField internals;
    public String name;
    public JTextField appliedDamage;
    public JTable table;
    public PaPanelDamageModel model;
  }

  /**
   * Shared by allocateDamage, updateTotalInternals and actionPerformed, which all walk every
   * group.
   */
  Vector groups = new Vector();
  
  public PanelReinforcementDlg(Frame wnd, GamePieceAttributes groupPiece, FCPlugin plugin)
  {
    super(wnd, groupPiece, plugin);
    init();
  }
  
  public void init()
  {
    JPanel panelList = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    // The attribute must be a non-null array; a missing attribute fails at groupList.length with a
    // NullPointerException.
    PaPanelUtil.PanelGroup[] groupList = (PaPanelUtil.PanelGroup[])attribs.getAttribute("pa_panels");
    for (int i = 0; i < groupList.length; ++i)
    {
      JPanel panel = new JPanel(new BorderLayout());
      JPanel headerPanel = new JPanel(new BorderLayout());
      PanelGroup group = new PanelGroup();
      // The designation ties this table to the panel data later written back with
      // PaPanelUtil.setPanelEnergy.
      group.model = new PaPanelDamageModel(ssd, groupList[i].getDesignation());
      group.table = new PaPanelTable(group.model);
      JScrollPane s = new JScrollPane(group.table);
      // Sizes the viewport to the whole table so every row of the group shows without scrolling.
      group.table.setPreferredScrollableViewportSize(group.table.getPreferredSize());
      group.appliedDamage = new JTextField(5);
      group.internals = new JTextField(5);
      group.name = groupList[i].getName();
      JPanel labelPanel = new JPanel(new BorderLayout());
      JPanel innerLabelPanel = new JPanel(new BorderLayout());
      JPanel internalsPanel = new JPanel(new BorderLayout());
      internalsPanel.add(new JLabel("Internals :", SwingConstants.LEFT), BorderLayout.WEST);
      internalsPanel.add(group.internals, BorderLayout.CENTER);
      labelPanel.add(new JLabel(group.name, SwingConstants.LEFT), BorderLayout.WEST);
      labelPanel.add(group.appliedDamage, BorderLayout.CENTER);
      innerLabelPanel.add(labelPanel, BorderLayout.WEST);
      innerLabelPanel.add(internalsPanel, BorderLayout.EAST);
      headerPanel.add(innerLabelPanel, BorderLayout.CENTER);
      JButton btnApply = new JButton("Apply Damage");
      headerPanel.add(btnApply, BorderLayout.EAST);
      // Each button gets its own group's model and fields, so applying damage never touches
      // another group.
      btnApply.addActionListener(new ApplyDamage(group.model, group.appliedDamage, group.internals));
      panel.add(headerPanel, BorderLayout.NORTH);
      groups.addElement(group);
      // Any UPDATE from this model triggers tableChanged, which recomputes the total internals.
      group.model.addTableModelListener(this);
      panel.add(s, BorderLayout.CENTER);
      panelList.add(panel);
    }
    
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
    JPanel buttonPanel; 
    JPanel p;
    
    p = new JPanel();
    // Its selected index is what getDirectedTargetting reports.
    directed = new JComboBox(directedModes);
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(new JLabel("Total Internals:"));
    p.add(totalInternals);
    p.add(Box.createHorizontalGlue());
    bottomPanel.add(p);

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(new JLabel("Type Of Allocation:"));
    p.add(directed);
    p.add(Box.createHorizontalGlue());
    bottomPanel.add(p);

    buttonPanel = new JPanel();

    JButton okButton = new JButton("OK");
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    okButton.setDefaultCapable(true);
    // Pressing Enter in the dialog fires OK.
    getRootPane().setDefaultButton(okButton);

    //Add Buttons
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(okButton);
    buttonPanel.add(Box.createHorizontalGlue());
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setActionCommand("CANCEL");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createHorizontalGlue());
    bottomPanel.add(buttonPanel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panelList, BorderLayout.CENTER);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    
    if (reinforceBtn != null)
    {
      getContentPane().add(reinforceBtn, BorderLayout.NORTH); 
    }
    
    setSize(300, 200);
  }

  /**
   * Keeps the base allocator's behaviour and adds panel degradation, so every allocated hit is
   * also passed to PanelDegradationDamage.
   */
  public DACAllocator createDACAllocator()
  {
    DACAllocator allocator = super.createDACAllocator();
    allocator.addDamageListener(new PanelDegradationDamage(ssd, plugin));
    return(allocator);
  }
    
  public static class PanelDegradationDamage implements DamageListener
  {
    /**
     * Running sum of released energy, reset by startDamage and reported by endDamage.
     */
    int energyStolen;
    SSD ssd;
    FCPlugin plugin;
    public PanelDegradationDamage(SSD ssd, FCPlugin plugin)
    {
      this.ssd = ssd;
      this.plugin = plugin;
    }
    public void startDamage()
    {
      energyStolen = 0;
    }
    public void hitAllocated(DamageEvent damage)
    {
      SSD.Box box = damage.getBox();
      // Only boxes of kind 46 are handled; every other hit is ignored.
      if (box.getKind() == 46)
      {
        String designation = box.getDesignation();
        PaPanelUtil.Panel panel = PaPanelUtil.getPanel(ssd, designation);
        // A designation with no matching panel is skipped silently, with no message and no change
        // to energyStolen.
        if (panel == null)
        {
          return;
        }
        // Losing a panel lowers capacity to ten per remaining panel; for example 3 panels holding
        // 28 energy drop to 2, the cap becomes 20 and 8 energy is released, while a group holding
        // 15 releases 0 but still posts a message.
        panel.decrementNumOfPanels();
        int maxEnergy = panel.getNumOfPanels() * 10;
        
        int damageDone = 0;
        if (panel.getEnergy() > maxEnergy)
        {
          damageDone = panel.getEnergy() - maxEnergy;
          panel.setEnergy(maxEnergy);
        }
        energyStolen += damageDone;
        plugin.sendMessage("PA Panel " + designation + " Group releases " + damageDone + " point(s) of energy", "Damage Allocation");
    
        // Writes the reduced panel count and energy back to the SSD.
        PaPanelUtil.setPanelEnergy(ssd, designation, panel);
      }
    }
    public void endDamage()
    {
      plugin.sendMessage("Total Energy Released = " + energyStolen, "Damage Allocation");
    }
  
  }
  
  class FieldSelect extends KeyAdapter
  {
    JTable table;
    public FieldSelect(JTable table)
    {
      this.table = table;
    }
    public void keyReleased(KeyEvent e)
    {
      if ((e.getKeyCode() == KeyEvent.VK_UP) ||
          (e.getKeyCode() == KeyEvent.VK_DOWN) ||
          (e.getKeyCode() == KeyEvent.VK_LEFT) ||
          (e.getKeyCode() == KeyEvent.VK_RIGHT) ||
          (e.getKeyCode() == KeyEvent.VK_PAGE_UP) ||
          (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
          (e.getKeyCode() == KeyEvent.VK_ENTER))
      {
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        JTextField field = (JTextField)(table.getEditorComponent());
        if (field != null)
        {
          field.selectAll();
        }
      }
    }
  }

  /**
   * Reads each group's panel allocation from its model and stores it on the SSD, then reports
   * energy and internals. For groups A at 25 energy with internals "3" and B at 10 energy with
   * empty internals, the report lists A Panel : 25e and 3 internals, B Panel : 10e and 0, then
   * Total Internals = 3.
   */
  protected void allocateDamage()
  {
    StringBuffer reportBuffer;
    reportBuffer = new StringBuffer();
    int totalInt = 0;
    // A fresh change buffer makes the setPanelEnergy calls below recordable, so they can be handed
    // to the piece as undo data.
    ssd.setChangeBuffer(new StringBuffer());
    for (int i = 0; i < groups.size(); ++i)
    {    
      PanelGroup group = (PanelGroup)groups.elementAt(i);
      reportBuffer.append(group.name + " Panel : ");
      PaPanelUtil.Panel panel = group.model.getPanelAllocation();
      reportBuffer.append(panel.getEnergy() + "");
      reportBuffer.append("e");
      PaPanelUtil.setPanelEnergy(ssd, group.model.getDesignation(), panel);
      
      int inter = 0;
      try
      {
        // Text that is not an integer counts as zero internals.
        inter = Integer.valueOf(group.internals.getText()).intValue();
      }
      catch (Throwable ex)
      {
      }
      reportBuffer.append("\nInternals through ");
      reportBuffer.append(group.name);
      reportBuffer.append(" Panel = ");
      reportBuffer.append(inter + "");
      reportBuffer.append("\n\n");
      totalInt += inter;
    }
    
    reportBuffer.append("Total Internals = ");
    reportBuffer.append(totalInt + "");
    ((FCShipGamePieceAttributes)attribs).setUndoDamage(ssd.getChangeBuffer());
    // Clearing the buffer stops later SSD changes from being added to this undo record.
    ssd.setChangeBuffer(null);
    plugin.sendMessage(reportBuffer.toString(), "Damage Allocation");
  }

  protected int getDirectedTargetting()
  {
    return(directed.getSelectedIndex());
  }

  /**
   * OK copies any open editor's text into the selected cell of each group's model, because an
   * unfinished edit would otherwise be lost. It then moves focus and queues DisposeWindow so
   * pending events finish before allocateDamage reads the models. Cancel disposes without
   * allocating and leaves cancelled unchanged.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("OK"))
    {
      for (int i = 0; i < groups.size(); ++i)
      {    
        PanelGroup group = (PanelGroup)groups.elementAt(i);
        JTextField field = (JTextField)(group.table.getEditorComponent());
        if (field != null)
        {
          group.table.getModel().setValueAt(field.getText(), group.table.getEditingRow(), group.table.convertColumnIndexToModel(group.table.getEditingColumn()));
        }
      }
      //Ensure that the new edit value gets returned by immediately giving up focus
      totalInternals.requestFocus();
      // Set before the queued allocation runs, so the dialog counts as accepted once OK is
      // pressed.
      cancelled = false;
      SwingUtilities.invokeLater(new DisposeWindow());
    }
    else
    {
      dispose();
    }
  }
  
  class ApplyDamage implements ActionListener
  {
    PaPanelDamageModel model;
    JTextField damageText;
    JTextField internals;
    public ApplyDamage(PaPanelDamageModel model, JTextField damageText, JTextField internals)
    {
      this.model = model;
      this.damageText = damageText;
      this.internals = internals;
    }
    public void actionPerformed(ActionEvent ev) 
    {
      // Non-integer damage text makes the click do nothing.
      int damage;
      try
      {
        damage = Integer.valueOf(damageText.getText()).intValue();
      }
      catch(Throwable ex)
      {
        return;
      }
      PaPanelUtil.Panel panel = model.getPanelAllocation();
      int maxEnergy = panel.getNumOfPanels() * 10;
      //energy is reset to the starting power of this allocation
      panel.setEnergy(panel.getStartingEnergy());
      int damageDone;
      // Example: 2 panels cap at 20; starting energy 12 plus damage 15 gives 27, so energy becomes
      // 20 and internals shows 7, while damage 5 gives energy 17 and internals 0.
      int totalEnergy = damage + panel.getEnergy();
      if (totalEnergy > maxEnergy)
      {
        damageDone = totalEnergy - maxEnergy;
        panel.setEnergy(maxEnergy);
      }
      else
      {
        panel.setEnergy(totalEnergy);
        damageDone = 0;
      }
      model.setPanelAllocation(panel);
      internals.setText(damageDone+"");
      // Refreshes the dialog total from every group's internals field, including the one just set.
      updateTotalInternals();
    }
  
  }
  
  /**
   * Sums all groups' internals fields, counting non-integer text as zero, and shows the result in
   * totalInternals.
   */
  protected void updateTotalInternals()
  {
    int total = 0;
    for (int i = 0; i < groups.size(); ++i)
    {    
      PanelGroup group = (PanelGroup)groups.elementAt(i);
      int inter = 0;
      try
      {
        inter = Integer.valueOf(group.internals.getText()).intValue();
      }
      catch (Throwable ex)
      {
      }
      total += inter;
    }
    totalInternals.setText(total+"");
  }


  /**
   * Runs on the event thread after already queued events, so the focus change from OK has
   * completed first.
   */
  class DisposeWindow implements Runnable
  {
    public void run()
    {
      allocateDamage();
      dispose();
    }
  }
  
  /**
   * Only UPDATE events recompute the total; inserts and deletes are ignored.
   */
  public void tableChanged(TableModelEvent e)
  {
    if (e.getType() == TableModelEvent.UPDATE) 
    {
      updateTotalInternals();
    }
  }

  /**
   * Starts editing the selected cell whenever the selection moves and selects its text, so typing
   * replaces the old value.
   */
  class PaPanelTable extends JTable
  {
    public PaPanelTable(TableModel model)
    {
      super(model);
      addFieldSelectListener();
    }
  
    /**
     * Installs the arrow and page key listener.
     */
    public void addFieldSelectListener()
    {
      this.addKeyListener(new FieldSelect());
    }

    /**
     * Overrides JTable's selection callback, so mouse and keyboard selection changes both open the
     * editor.
     */
    public void valueChanged(ListSelectionEvent e)
    {
      super.valueChanged(e);
      editCellAt(getSelectedRow(), getSelectedColumn());
      JTextField field = (JTextField)(getEditorComponent());
      if (field != null)
      {
        field.selectAll();
      }
    }
  
    /**
     * Handles arrow and page keys but not Enter, re-opening the editor on the cell the key moved
     * to.
     */
    class FieldSelect extends KeyAdapter
    {
      public void keyReleased(KeyEvent e)
      {
        if ((e.getKeyCode() == KeyEvent.VK_UP) ||
            (e.getKeyCode() == KeyEvent.VK_DOWN) ||
            (e.getKeyCode() == KeyEvent.VK_RIGHT) ||
            (e.getKeyCode() == KeyEvent.VK_LEFT) ||
            (e.getKeyCode() == KeyEvent.VK_PAGE_UP) ||
            (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN))
        {
          editCellAt(getSelectedRow(), getSelectedColumn());
          JTextField field = (JTextField)(getEditorComponent());
          if (field != null)
          {
            field.selectAll();
          }
        }
      }
    }
  }
}
