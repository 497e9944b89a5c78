/*
 * Shows a shield reinforcement table built from the SSD, plus the total internals and allocation
 * type controls from DamageDlg. Table updates refresh the total internals from the model. OK
 * commits the pending cell edit, then on the event queue checks that the summed reinforcement fits
 * the piece's remaining energy. If it does not fit, an error is shown and the dialog stays open.
 * Otherwise the energy is spent, damaged shield boxes are marked on the SSD under an undo record,
 * and a summary is posted.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
  JTable table;
  ShieldReinforcementModel model;
  JComboBox directed;
  
  public ReinforcementDlg(Frame wnd, GamePieceAttributes groupPiece, FCPlugin plugin)
  {
    super(wnd, groupPiece, plugin);
    init();
  }
  
  public void init()
  {
    // The model reads its shields from the same SSD that allocateShieldDamage later marks.
    model = new ShieldReinforcementModel(getSSD());
    table = new ShieldTable(model);
    directed = new JComboBox(directedModes);
    JScrollPane s = new JScrollPane(table);
    model.addTableModelListener(this);
    
    //Setup panel for adding extra fields of information
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
    JPanel p;
    
    p = new JPanel();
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

    JPanel buttonPanel = new JPanel();

    JButton okButton = new JButton("OK");
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);
    okButton.setDefaultCapable(true);
    this.getRootPane().setDefaultButton(okButton);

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
    // The table appears only when the model has rows; otherwise the dialog shows just the bottom
    // controls.
    if (model.getRowCount() > 0)
    {
      getContentPane().add(s, BorderLayout.CENTER);
    }
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);    
    if (model.getRowCount() > 0)
    {
      setSize(300, 200);
    }
    else
    {
      // pack computes the height the bottom controls need, then the width is fixed at 300.
      pack();
      setSize(300, (int)getSize().getHeight());
    }
  }
    
  class FieldSelect extends KeyAdapter
  {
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
   * Returns false only when reinforcement exceeds available energy. For example, reinforcements 2,
   * 0 and 3 total 5: with 4.5 energy left an error is shown and nothing is spent, and with 6 left
   * useEnergy(5) is called. A null allocation returns true without spending anything.
   */
  protected boolean allocateShieldReinforcement()
  {
    ShieldReinforcementModel.Shield[] shield = model.getShieldAllocation();
    int totalReinf = 0;
    double totalAvailableEnergy = ((FCShipGamePieceAttributes)attribs).getTotalEnergyLeft();
    
    if (shield == null)
    {
      return(true);  
    }
    for (int i = 0; i < shield.length; ++i)
    {
      totalReinf += shield[i].reinforcement;
    }

    if (totalReinf > totalAvailableEnergy)
    {
      JOptionPane.showMessageDialog(table, 
                                    "Not Enough Energy Available." + " Energy Available = " + totalAvailableEnergy + " Total Reinforcement = " + totalReinf,
                                    "Low Energy", 
                                    JOptionPane.ERROR_MESSAGE,
                                    null);
      return(false);
    }
    ((FCShipGamePieceAttributes)attribs).useEnergy(totalReinf);
    return(true);
  }

  /**
   * Marks damaged shield boxes and posts damage, reinforcement and remaining shield per side. Even
   * the early returns store their fresh, empty change buffer as the undo record.
   */
  protected void allocateShieldDamage()
  {
    ShieldReinforcementModel.Shield[] shield = model.getShieldAllocation();
    getSSD().setChangeBuffer(new StringBuffer());

    if (shield == null)
    {
      ((FCShipGamePieceAttributes)attribs).setUndoDamage(getSSD().getChangeBuffer());
      getSSD().setChangeBuffer(null);
      return;  
    }    
    // Only boxes found for hit kind 29 are candidates for marking.
    SSD.Box[] boxs = getSSD().findBoxByHit(29, true);
    if ((boxs == null) || (boxs.length == 0))
    {
      ((FCShipGamePieceAttributes)attribs).setUndoDamage(getSSD().getChangeBuffer());
      getSSD().setChangeBuffer(null);
      return;
    }
    
    StringBuffer damageBuffer = new StringBuffer();
    StringBuffer reinforcementBuffer = new StringBuffer();
    StringBuffer remainingBuffer = new StringBuffer();
    int totalDamage = 0;
    
    damageBuffer.append("Damage: ");
    reinforcementBuffer.append("Shield Reinforcement: ");
    remainingBuffer.append("Remaining Shield: ");
    // Shield index i matches boxes whose designation parses as side i + 1; a designation that is
    // not a number becomes side 0 and never matches.
    for (int i = 0; i < shield.length; ++i)
    {
      int damage = shield[i].getShieldDamage();
      int damageVal = shield[i].damage;
      int count = 0;
      // The total counts the raw damage before the leak adjustment below, so it can exceed the sum
      // of the listed values.
      totalDamage += damageVal;
      
      if (shield[i].isLeakDamage())
      {
        --damageVal;
      }
      
      damageBuffer.append(damageVal);
      reinforcementBuffer.append(shield[i].reinforcement);
      remainingBuffer.append(shield[i].getRemainingShield());
      
      // Joins the per-side values with slashes, for example "Damage: 4/0/2".
      if (i+1 < shield.length)
      {
        damageBuffer.append("/");
        reinforcementBuffer.append("/");
        remainingBuffer.append("/");
      }
      
      // A side with no damage to mark is still listed in all three summaries.
      if (damage <= 0)
      {
        continue;  
      }
      
      for (int j = 0; j < boxs.length; ++j)
      {
        String designation = boxs[j].getDesignation();
        int side = 0;
        try
        {
          side = Integer.valueOf(designation).intValue();
        }
        catch (Throwable ex)
        {
        }
        
        // Marks boxes of this side in array order until damage boxes are marked. For side 3 with
        // damage 2 and designations "1","3","3","3", the first two "3" boxes are marked; if fewer
        // exist, all of them are.
        if (side == i + 1)
        {
          ++count;
          boxs[j].changeState(SSD.SSDBox_Destroyed);
          if (count == damage)
          {
            break;
          }
        }
      }
    }
    ((FCShipGamePieceAttributes)attribs).setUndoDamage(getSSD().getChangeBuffer());
    getSSD().setChangeBuffer(null);

    plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
    plugin.sendMessage(damageBuffer.toString() + " (Total: " + totalDamage + ")", "Damage Allocation");
    plugin.sendMessage(reinforcementBuffer.toString(), "Damage Allocation");
    plugin.sendMessage(remainingBuffer.toString(), "Damage Allocation");
  }

  protected int getDirectedTargetting()
  {
    return(directed.getSelectedIndex());
  }

  /**
   * Commits the open editor's text into the selected cell so the last typed value is used, moves
   * focus, then queues DisposeWindow; cancelled is set only there, after allocation succeeds.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("OK"))
    {
      JTextField field = (JTextField)(table.getEditorComponent());
      if (field != null)
      {
        table.getModel().setValueAt(field.getText(), table.getEditingRow(), table.convertColumnIndexToModel(table.getEditingColumn()));
      }
      //Ensure that the new edit value gets returned by immediately giving up focus
      totalInternals.requestFocus();
      SwingUtilities.invokeLater(new DisposeWindow());
    }
    else
    {
      dispose();
    }
  }

  class DisposeWindow implements Runnable
  {
    public void run()
    {
      // Too little energy returns with the dialog still open and nothing spent, so the user can
      // lower reinforcement and press OK again.
      if (!allocateShieldReinforcement())
      {
        return;  
      }
      allocateShieldDamage();
      cancelled = false;
      dispose();
    }
  }
  
  /**
   * On UPDATE events the total shown is taken from the model rather than summed here.
   */
  public void tableChanged(TableModelEvent e)
  {
    if (e.getType() == TableModelEvent.UPDATE) 
    {
      totalInternals.setText(model.getTotalInternals()+"");
    }
  }

  public boolean isLeakDamage()
  {
    return(model.isLeakDamage());
  }
  
  /**
   * Starts editing the selected cell whenever the selection moves, or when an arrow or page key is
   * released, and selects its text so typing replaces it.
   */
  class ShieldTable extends JTable
  {
    public ShieldTable(TableModel model)
    {
      super(model);
      addFieldSelectListener();
    }
  
    public void addFieldSelectListener()
    {
      this.addKeyListener(new FieldSelect());
    }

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
