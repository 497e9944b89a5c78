/*
 * Shows an editable outer-shield reinforcement table above an inner-shield table, both built from
 * the same SSDs, plus a total-internals field and OK/Cancel buttons. Editing the outer table fires
 * tableChanged, which copies forward and rear damage into inner rows 0 and 1 and refreshes the
 * internals total. OK commits any open cell edit, then queues allocateShieldDamage and dispose on
 * the event thread. Allocation marks SSD boxes destroyed shield by shield, saves each SSD's change
 * buffer as undo data on its ship attributes, and posts a text summary through the plugin. Cancel
 * disposes without allocating.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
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

public class LMCReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
   /**
    * outerTable is a ShieldTable, so selecting a cell starts editing it; innerTable is a plain
    * JTable.
    */
   JTable outerTable;
   JTable innerTable;

   OuterShieldReinforcementModel outerModel;
   InnerShieldModel innerModel;

   public LMCReinforcementDlg(Frame owner, GamePieceAttributes attribs, SFBPlugin plugin)
   {
      super(owner, attribs, plugin);
      init();
   }

   public void init()
   {
      // Both models read the same SSD vector, and the inner model uses its default range 7..8. Its
      // allowEditDamage is never set here, so the inner table stays read-only.
      outerModel = new OuterShieldReinforcementModel(getSSDs());
      innerModel = new InnerShieldModel(getSSDs());


      outerTable = new ShieldTable(outerModel);
      innerTable = new JTable(innerModel);

      JScrollPane outerScrollPane = new JScrollPane(outerTable);

      // Viewports are sized to each table's preferred size so the scroll panes do not reserve
      // extra empty height.
      innerTable.setPreferredScrollableViewportSize(innerTable.getPreferredSize());
      outerTable.setPreferredScrollableViewportSize(outerTable.getPreferredSize());


      // Listen to changes in the shield damage table to
      // update damage to inner shield.
      outerModel.addTableModelListener(this);

      JPanel thePanel = new JPanel();
      thePanel.setLayout(new BoxLayout(thePanel, BoxLayout.Y_AXIS));

      JPanel shieldDamPanel = new JPanel();
      JPanel outerShieldLabelPanel = new JPanel();

      shieldDamPanel.setLayout(new BoxLayout(shieldDamPanel, BoxLayout.Y_AXIS));
      outerShieldLabelPanel.setLayout(new BorderLayout());
      outerShieldLabelPanel.add(new JLabel("Outer Shield:"), BorderLayout.WEST);
      shieldDamPanel.add(outerShieldLabelPanel);
      shieldDamPanel.add(outerScrollPane);

      JPanel innerShieldLabelPanel = new JPanel();
      innerShieldLabelPanel.setLayout(new BorderLayout());
      innerShieldLabelPanel.add(new JLabel("Inner Shield:"), BorderLayout.WEST);
      shieldDamPanel.add(innerShieldLabelPanel);
      shieldDamPanel.add(new JScrollPane(innerTable));

      // Total internals
      JPanel internalsPanel = new JPanel();
      internalsPanel.setLayout(new BoxLayout(internalsPanel, BoxLayout.X_AXIS));
      internalsPanel.add(new JLabel("Total Internals:"));
      // totalInternals is rewritten by tableChanged whenever the outer table reports an update.
      internalsPanel.add(totalInternals);
      internalsPanel.add(Box.createHorizontalGlue());

      thePanel.add(internalsPanel);

      // Buttons
      JPanel buttonPanel = new JPanel();
      JButton okButton = new JButton("OK");
      okButton.setActionCommand("OK");
      okButton.addActionListener(this);
      okButton.setDefaultCapable(true);
      // OK is the root pane's default button, so Enter can trigger it when no focused component
      // consumes the key.
      getRootPane().setDefaultButton(okButton);

      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(okButton);
      buttonPanel.add(Box.createHorizontalGlue());
      JButton cancelButton = new JButton("Cancel");
      cancelButton.setActionCommand("CANCEL");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);
      buttonPanel.add(Box.createHorizontalGlue());

      thePanel.add(buttonPanel);

      getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      getContentPane().add(shieldDamPanel);
      getContentPane().add(thePanel);

      pack();
   }

   /**
    * Reopens the outer table's editor on navigation keys and Enter and selects its text, so typing
    * replaces the value; the cast expects the editor component to be a JTextField.
    */
   class FieldSelect extends KeyAdapter
   {
      public void keyReleased(KeyEvent keyEvent)
      {
         if (// Arrow keys usually select a new field.
               keyEvent.getKeyCode() == KeyEvent.VK_UP ||
               keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
               keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
               keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
               // To handle PgUp PgDn, they dont alter the selection, we need to explicitly edit the cell
               keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
               keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
               // If the user has entered a value, they hit enter
               keyEvent.getKeyCode() == KeyEvent.VK_ENTER
         )
         {
            outerTable.editCellAt(outerTable.getSelectedRow(), outerTable.getSelectedColumn());
            JTextField theComp = (JTextField)outerTable.getEditorComponent();
            if (theComp != null)
               theComp.selectAll();
         }
      }
   }

   protected void allocateShieldDamage()
   {
      int shieldDamage = 0;
      ShieldReinforcementModel.Shield[] outerShield = outerModel.getShieldAllocation();

      Hashtable ssdHash = getSSDHash();

      // Each SSD gets a fresh buffer first, so the buffer later saved as undo data holds only the
      // changes from this allocation.
      Enumeration e = ssdHash.keys();
      while (e.hasMoreElements())
         ((SSD)e.nextElement()).setChangeBuffer(new StringBuffer());

      // With no outer shields, the empty buffers are still stored as undo data and cleared, and no
      // summary is sent.
      if (outerShield == null)
      {
         Enumeration f = ssdHash.keys();
         while (f.hasMoreElements())
         {
            SSD damagedSSD = (SSD)f.nextElement();
            // Update damage
            SFBShipGamePieceAttributes damageShipAttribute = (SFBShipGamePieceAttributes)ssdHash.get(damagedSSD);
            damageShipAttribute.setUndoDamage(damagedSSD.getChangeBuffer());

            damagedSSD.setChangeBuffer(null);

         }
         return;
      }

      // The same box list serves both the outer and the inner damage loops below; an empty result
      // ends allocation the same way as having no outer shields.
      SSD.Box[] boxes = MultiSSD.findBoxByHit(getSSDs(), 29, true, true);
      if (boxes == null || boxes.length == 0)
      {
         Enumeration f = ssdHash.keys();
         while (f.hasMoreElements())
         {
            SSD damagedSSD = (SSD)f.nextElement();
            // Update damage
            SFBShipGamePieceAttributes damageShipAttribute = (SFBShipGamePieceAttributes)ssdHash.get(damagedSSD);
            damageShipAttribute.setUndoDamage(damagedSSD.getChangeBuffer());

            damagedSSD.setChangeBuffer(null);

         }
         return;
      }
      
      // Five summary lines, each with one slash-separated entry per outer shield. For example, two
      // active outer shields of 10 and 12 give "Starting Shield: 10/12", and an inactive shield
      // shows Off.
      StringBuffer ssdStartShield = new StringBuffer();
      StringBuffer ssdVRF = new StringBuffer();
      StringBuffer ssdDam = new StringBuffer();
      StringBuffer ssdReinf = new StringBuffer();
      StringBuffer ssdRemShield = new StringBuffer();

      int totalDam = 0;
      ssdStartShield.append("Starting Shield: ");
      ssdVRF.append("VRF: ");
      ssdDam.append("Damage: ");
      ssdReinf.append("Shield Reinforcement: ");
      ssdRemShield.append("Remaining Shield: ");
      // Outer shields
      for (int i = 0; i < outerShield.length; i++)
      {
         // Only the damage the shield absorbs (0..strength) destroys shield boxes, while totalDam
         // sums the raw entered damage, including damage to inactive shields.
         shieldDamage = outerShield[i].getShieldDamage();
         int damageApplied = 0;
         totalDam += outerShield[i].damage;

         if (outerShield[i].active == false)
         {
            ssdStartShield.append("Off");
         }
         else
         {
            ssdStartShield.append(outerShield[i].strength);
         }
         ssdVRF.append(((OuterShieldReinforcementModel.OuterShield)outerShield[i]).getVRF());
         ssdDam.append(outerShield[i].damage);
         ssdReinf.append(outerShield[i].reinforcement);
         if (outerShield[i].active == false)
         {
            ssdRemShield.append("Off");
         }
         else
         {
            ssdRemShield.append(outerShield[i].getRemainingShield());
         }
         if (i + 1 < outerShield.length)
         {
            ssdStartShield.append("/");
            ssdVRF.append("/");
            ssdDam.append("/");
            ssdReinf.append("/");
            ssdRemShield.append("/");
         }
         if (shieldDamage > 0)
         {
            // Walk through all of the boxes and apply damage
            for (int j = 0; j < boxes.length; j++)
            {
               boolean found = false; // Found a applicable shield
               String[] designations = boxes[j].getDesignations().toArray(new String[0]);
               for (String des : designations)
               {
                  int shieldNum = 0;
                  try
                  {
                     shieldNum = Integer.valueOf(des);
                  } 
                  catch (Throwable t)
                  {
                     shieldNum = 0;
                  }
                  // Outer row i maps to shield number i plus the outer model's starting shield.
                  if (shieldNum != (i + outerModel.getStartingShield()))
                     continue;
                  // Each matching box takes at most its box count. For example, 5 points against
                  // matching boxes holding 3 and 4 mark 3 in the first and 2 in the second, then
                  // stop because damageApplied has reached 5.
                  int dam = shieldDamage - damageApplied;
                  // Only destroyed those number in the box
                  if (dam > boxes[j].getNumOfBoxes())
                     dam = boxes[j].getNumOfBoxes();

                  // For every point of damage hit, destroyed one box
                  damageApplied += dam;
                  System.out.println("Before boxes.numOfBoxes = " + boxes[j].getNumOfBoxes());
                  while (dam > 0)
                  {
                     boxes[j].markDestroyed();
                     dam--;
                  }
                  // found ends both the designation loop and the box loop once all absorbed damage
                  // is placed.
                  if (damageApplied == shieldDamage)
                  {
                     found = true;
                     break;
                  }
               }  // for des
               if (found)
                  break;  // for j
            } // for j
         } // if shielddamage > 0
      } // for i

      // Inner shields
      InnerShieldModel.Shield[] innerShield = innerModel.getShieldAllocation();
      // The space separates inner values from outer ones on the same line, e.g. "Starting Shield:
      // 10/12 5/5". The damage, VRF and reinforcement lines get no inner entries.
      if (innerShield != null)
      {
         ssdStartShield.append(" ");
         ssdRemShield.append(" ");
         for (int i = 0; i < innerShield.length; i++)
         {
            shieldDamage = innerShield[i].getShieldDamage();
            int damageApplied = 0;
            ssdStartShield.append(innerShield[i].strength);
            ssdRemShield.append(innerShield[i].getRemainingShield());
            if (i + 1 < innerShield.length)
            {
               ssdStartShield.append("/");
               ssdRemShield.append("/");
            }
            if (shieldDamage > 0)
            {
               // Walk through all of the boxes and apply damage
               for (int j = 0; j < boxes.length; j++)
               {
                  // Inner boxes are matched on their single designation, and each matching box
                  // takes one point of damage through changeState. The outer loop instead destroys
                  // several boxes per box entry.
                  String des = boxes[j].getDesignation();
                  int shieldNum = 0;
                  try
                  {
                     shieldNum = Integer.valueOf(des);
                  } 
                  catch (Throwable t)
                  {
                     shieldNum = 0;
                  }
                  if (shieldNum == (i + innerModel.getStartingShield()))
                  {
                     damageApplied++;
                     // Now we need to destroy in the game engine
                     boxes[j].changeState(2);
                     if (damageApplied == shieldDamage)
                        break;  // for j
                  }
               } // for j
            } // if shielddamage > 0
         } // for i
      }

      // Each SSD's collected changes become the undo damage on its ship attributes, then the
      // buffer is set back to null.
      e = ssdHash.keys();
      while (e.hasMoreElements())
      {
         SSD damagedSSD = (SSD)e.nextElement();
         SFBShipGamePieceAttributes damageShipAttribute = (SFBShipGamePieceAttributes)ssdHash.get(damagedSSD);
         damageShipAttribute.setUndoDamage(damagedSSD.getChangeBuffer());

         damagedSSD.setChangeBuffer(null);

      }
      // Messages go out in a fixed order: header, starting shield, reinforcement, damage with
      // total, VRF, remaining shield.
      plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
      plugin.sendMessage(ssdStartShield.toString(), "Damage Allocation");
      plugin.sendMessage(ssdReinf.toString(), "Damage Allocation");
      plugin.sendMessage(ssdDam.toString() + " (Total: " + totalDam + ")", "Damage Allocation");
      plugin.sendMessage(ssdVRF.toString(), "Damage Allocation");
      plugin.sendMessage(ssdRemShield.toString(), "Damage Allocation");
   }

   public void actionPerformed(ActionEvent e)
   {
      if (e.getActionCommand().equals("OK"))
      {
         choosePriority();

         // Force update on the text field of the cell that's in focus.
         JTextField aField = (JTextField)outerTable.getEditorComponent();
         // Pushes text typed into a cell but not yet confirmed straight into the model, so
         // allocation works from the value on screen.
         if (aField != null)
            outerTable.getModel().setValueAt(aField.getText(), outerTable.getEditingRow(), outerTable.convertColumnIndexToModel(outerTable.getEditingColumn()));

         // Put focus at the total internal filed so that it updates.
         totalInternals.requestFocus();
         // cancelled is cleared only on OK; Cancel leaves it unchanged and skips allocation.
         cancelled = false;
         // invokeLater runs allocation and disposal after events already queued by the focus
         // change and the committed edit.
         SwingUtilities.invokeLater(new DisposeWindow());
      }
      else
      {
         dispose();
      }
   }

   class DisposeWindow implements Runnable
	{
		/**
		 * Allocation must happen before dispose; both run in this one queued task.
		 */
		public void run()
		{
         // Allocate damage
         allocateShieldDamage();
         dispose();
		}
	}

   /**
    * Only UPDATE events are handled. Row 0 of the inner model takes forward damage and row 1 takes
    * rear damage, which matches the default two-row range 7..8. setDamage notifies only on a real
    * change.
    */
   public void tableChanged(TableModelEvent e)
   {
      if (e.getType() == TableModelEvent.UPDATE)
      {
         innerModel.setDamage(0, outerModel.getForwardDamage());
         innerModel.setDamage(1, outerModel.getRearDamage());
         totalInternals.setText("" + innerModel.getTotalInternals());
      }
   }

   /**
    * Puts the selected cell into edit mode with its text selected whenever the selection changes,
    * so typing overwrites the value.
    */
   class ShieldTable extends JTable
   {
      public ShieldTable(TableModel tableModel)
      {
         super(tableModel);
         addFieldSelectListener();
      }

      public void addFieldSelectListener()
      {
         addKeyListener(new FieldSelect());
      }

      public void valueChanged(ListSelectionEvent e)
      {
         super.valueChanged(e);
         editCellAt(getSelectedRow(), getSelectedColumn());
         // getEditorComponent is null when editCellAt started no edit, for example with no
         // selection or a non-editable cell.
         JTextField field = (JTextField)getEditorComponent();
         if(field != null)
            field.selectAll();
      }

      class FieldSelect extends KeyAdapter
      {
         /**
          * Restarts editing on the selected cell after navigation keys. Unlike the dialog-level
          * FieldSelect, Enter is not in this list.
          */
         public void keyReleased(KeyEvent keyEvent)
         {
            if (// Arrow keys usually select a new field.
                  keyEvent.getKeyCode() == KeyEvent.VK_UP ||
                  keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
                  keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
                  keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
                  // To handle PgUp PgDn, they dont alter the selection, we need to explicitly edit the cell
                  keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
                  keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN
            )
            {
               editCellAt(getSelectedRow(), getSelectedColumn());
               JTextField theComp = (JTextField)getEditorComponent();
               if (theComp != null)
                  theComp.selectAll();
            }
         }
      }
   }
}
