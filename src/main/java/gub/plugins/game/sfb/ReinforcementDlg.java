/*
 * Dialog for allocating shield reinforcement during an impulse, built on DamageDlg, from which it
 * uses totalInternals, plugin, attribs and cancelled. The ShieldReinforcementModel table is built
 * from getSSDs(), and each row update refreshes the total-internals field. Pressing OK runs
 * choosePriority and commits any text still in a cell editor. It then defers DisposeWindow, which
 * calls allocateShieldDamage and closes the dialog. allocateShieldDamage gives each SSD a fresh
 * change buffer, marks reinforcement boxes destroyed per shield, stores each buffer as undo data
 * in that SSD's ship attributes, and reports the result as messages and an event-log entry.
 */
package gub.plugins.game.sfb;

import gub.board.eventlog.EventLog;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.EventObject;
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

/**
    Special dialog used to handle reinforcing the shields per impulse
*/
public class ReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
   ShieldReinforcementModel model;

   JTable table;

   /** Creates new form */
   public ReinforcementDlg(Frame parent, GamePieceAttributes gpAttributes, SFBPlugin plugin) {
      super(parent, gpAttributes, plugin);

      // Runs after super so that getSSDs() and the inherited fields are available to build the
      // model.
      init();
   }


   public void init()
   {
      model = new ShieldReinforcementModel(getSSDs());
      table = new ShieldTable(model);
      JScrollPane tableScrollPane = new JScrollPane(table);

      // Registered so that every row update recalculates the total shown in totalInternals.
      model.addTableModelListener(this);

      // The bottom panel
      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BoxLayout(bottomPanel,BoxLayout.Y_AXIS));

      // 1. Put in the total used internals
      JPanel internalPanel = new JPanel();
      internalPanel.setLayout(new BoxLayout(internalPanel,BoxLayout.X_AXIS));

      JLabel usedLabel = new JLabel("Total Internals:");

      internalPanel.add(usedLabel);
      internalPanel.add(totalInternals);
      internalPanel.add(Box.createHorizontalGlue());

      bottomPanel.add(internalPanel);

      // 3. add buttons
      JPanel buttonPanel = new JPanel();

      JButton ok = new JButton("OK");
      ok.setActionCommand("OK");
      ok.addActionListener(this);
      ok.setDefaultCapable(true);
      // Making OK the default button lets Enter confirm the dialog.
      getRootPane().setDefaultButton(ok);

      buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(ok);
      buttonPanel.add(Box.createHorizontalGlue());

      JButton cancel = new JButton("Cancel");
      cancel.setActionCommand("CANCEL");
      cancel.addActionListener(this);
      buttonPanel.add(cancel);
      buttonPanel.add(Box.createHorizontalGlue());

      bottomPanel.add(buttonPanel);

      // add it all up...
      getContentPane().setLayout(new BorderLayout());

      getContentPane().add(tableScrollPane, BorderLayout.CENTER);

      getContentPane().add(bottomPanel, BorderLayout.SOUTH);

      setSize(300,200);
   }

   class FieldSelect extends KeyAdapter
   {
      public void keyReleased(KeyEvent e)
      {
         if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
             || e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT
             || e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
             || e.getKeyCode() == KeyEvent.VK_ENTER)
         {
            // After a navigation key or Enter is released, editing starts on the newly selected
            // cell, and its text is selected so typing replaces it.
            table.editCellAt(table.getSelectedRow(),table.getSelectedColumn());
            JTextField comp = (JTextField)table.getEditorComponent();
            if (comp != null) comp.selectAll();
         }
      }
   }

   protected void allocateShieldDamage()
   {
      // May be null, in which case no boxes are marked and only the (empty) undo buffers are
      // stored.
      ShieldReinforcementModel.Shield[] shieldAllocation = model.getShieldAllocation();
      
      Hashtable ssdTable = getSSDHash();
      
      // Zero out the buffers before we start...
      StringBuffer changeBuffer = null;
      Enumeration ssdEnum = ssdTable.keys();
      // Each SSD gets its own new buffer before any box is touched; the buffer is later read back
      // as that SSD's undo record.
      while (ssdEnum.hasMoreElements() == true)
      {
      	SSD ssd = (SSD)ssdEnum.nextElement();
         
         changeBuffer = new StringBuffer();
         
         ssd.setChangeBuffer(changeBuffer);
      }
      
      // Without a shield allocation only the undo information is recorded
      if (shieldAllocation == null)
      {
      	// Add the undo information into the GPA...
         ssdEnum = ssdTable.keys();
         while (ssdEnum.hasMoreElements() == true)
         {
         	SSD ssd = (SSD)ssdEnum.nextElement();
         
            SFBShipGamePieceAttributes shipGpa = (SFBShipGamePieceAttributes)ssdTable.get(ssd);
         
            changeBuffer = ssd.getChangeBuffer();
         	
            shipGpa.setUndoDamage(changeBuffer);
         
            // Detaching the buffer after storing it keeps later changes from being appended to
            // this undo record.
            ssd.setChangeBuffer(null);
         }
         
         return;
      }
      
      // Find all of the boxes that represent shield reinforcement
      SSD.Box[] shieldReinforcement = MultiSSD.findBoxByHit(getSSDs(),29,true,true);
      
      // With no matching boxes nothing can be destroyed, but undo data is still stored so every
      // path leaves the SSDs without a buffer.
      if (shieldReinforcement == null || shieldReinforcement.length == 0)
      {
      	// Add the undo information into the GPA...
         ssdEnum = ssdTable.keys();
         while (ssdEnum.hasMoreElements() == true)
         {
            SSD ssd = (SSD)ssdEnum.nextElement();
         
            SFBShipGamePieceAttributes shipGpa = (SFBShipGamePieceAttributes)ssdTable.get(ssd);
         
            changeBuffer = ssd.getChangeBuffer();
         	
            shipGpa.setUndoDamage(changeBuffer);
         
            ssd.setChangeBuffer(null);
         }
         // No boxes to allocate the damage to...
         return;
      }
      
      // These three lines collect one value per shield separated by "/"; for example, damages 3
      // and 0 give "Damage: 3/0".
      StringBuffer sb = new StringBuffer("Damage: ");
      StringBuffer sb1 = new StringBuffer("Shield Reinforcement: ");
      StringBuffer sb2 = new StringBuffer("Remaining Shield: ");
      
      int totalDamage = 0; // Total damage for the report
      
   	// This goes through each of the shields in turn, 
   	// and if there is damage, it obtains the boxes in the
   	// appropriate box in turn and marks them destroyed
   	for (int i=0;i<shieldAllocation.length;i++)
   	{
   	   // This is how many boxes need to be marked destroyed for a shield
   		int actualDamage = shieldAllocation[i].getShieldDamage();
   		
   		// This number is incremented each time there is an allocation to record how much has been allocated
   		// so far...
   		int currentDamage = 0;
   		
   		totalDamage += shieldAllocation[i].damage;
   		
   		sb.append(shieldAllocation[i].damage);
   		sb1.append(shieldAllocation[i].reinforcement);
   		if (shieldAllocation[i].active == true)
   		{
   		   sb2.append(shieldAllocation[i].getRemainingShield());
   		}
   		else
   		{
   		   // Inactive shields are reported as "Off" instead of a remaining value.
   		   sb2.append("Off");
   		}
   		
   		// A separator is added only between entries, never after the last one.
   		if ((i+1) < shieldAllocation.length) 
   		{
   		   sb.append("/");
   		   sb1.append("/");
   		   sb2.append("/");
   		}
   		
   		if (actualDamage > 0)
   		{
   			// Find the particular damage reinforcing boxes
   			
   			// Go through each of the boxes to see if they represent reinforcement over the shield
      
   			for (int j = 0; j < shieldReinforcement.length; j++) 
   			{
   				String[] designations = shieldReinforcement[j].getDesignations().toArray(new String[0]);
          
   				boolean foundReinforcement = false;
   				for (String designation: designations)
   				{
   					// A designation that is not a number leaves de at 0, which never equals i+1
   					// (at least 1), so such boxes are skipped.
   					int de = 0;
   					
   					try
   					{
   						de = Integer.valueOf(designation).intValue();
   					}
   					catch (Throwable t)
   					{
   						// can get exception for certain designations of box 
   					}
   					
   					// Shields are matched by position: the shield at index 2 uses boxes designated
   					// "3".
   					if (de != (i+1)) continue;
             
   					// Damage left over is spread across matching boxes, capped by each box's
   					// count. For example, 5 damage against boxes of 3 and 4 destroys 3 in the
   					// first box and 2 in the second.
   					int numDestroyable = actualDamage - currentDamage;
                  
   					// Need to make sure I do not destroy more than there are boxes
   					if (numDestroyable > shieldReinforcement[j].getNumOfBoxes()) 
   					{
   						numDestroyable = shieldReinforcement[j].getNumOfBoxes();
   					}
             
   					// if currentDamage is above zero, then we have been here before, and we
   					// need to reallocate again to go past the boxes already allocated
   					currentDamage += numDestroyable;
                  
   					// Now, allocate the number of boxes one at a time...
   					System.out.println("Before boxes.numOfBoxes = " + shieldReinforcement[j].getNumOfBoxes());
   					while (numDestroyable > 0)
   					{
                  // Boxes are destroyed one call at a time, so the count must never exceed
                  // getNumOfBoxes, which the cap above ensures.
                  shieldReinforcement[j].markDestroyed();
                  numDestroyable--;
   					}
   					System.out.println("After boxes.numOfBoxes = " + shieldReinforcement[j].getNumOfBoxes());
   					
                  // If this is true, we have got in enough boxes to represent the total damage
   					if (currentDamage == actualDamage) 
   					{
   						// Stops searching once the full damage is placed; if the matching boxes
   						// run out first, the loops end with the remainder unmarked.
   						foundReinforcement = true;
   						break;
   					}
   				}
   				// foundReinforcement means that we have already destroyed the boxes
   				// j is incremented each time we try the other boxes
   				if (foundReinforcement == true) break;
   			}  // for (int j = 0; j < shieldReinforcement.length; j++) 
   		}
   	}

      // Add the undo information into the GPA...
      ssdEnum = ssdTable.keys();
      // Runs after all marking so that each undo buffer holds every change made to its SSD.
      while (ssdEnum.hasMoreElements() == true)
      {
          SSD ssd = (SSD)ssdEnum.nextElement();
         
          SFBShipGamePieceAttributes shipGpa = (SFBShipGamePieceAttributes)ssdTable.get(ssd);
         
          changeBuffer = ssd.getChangeBuffer();
      	
          shipGpa.setUndoDamage(changeBuffer);
         
          ssd.setChangeBuffer(null);
      }
         
   	
      // The same text is sent as four messages and then combined into a single multi-line log
      // entry.
      plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(),"Damage Allocation");
   	plugin.sendMessage(sb.toString() + " (Total: " + totalDamage + ")","Damage Allocation");
   	plugin.sendMessage(sb1.toString(),"Damage Allocation");
   	plugin.sendMessage(sb2.toString(),"Damage Allocation");
   	
      try
      {
         // Send a log entry...
         
         String info = "Allocation of damage for: " + attribs.getLabel() + "\n";
         
         info += sb.toString() + " (Total: " + totalDamage + ")" + "\n";
         
         info += sb1.toString() + "\n";
         
         info += sb2.toString();
         
         // The entry is keyed by the plugin's lock key and by the shown key of the current
         // segment.
         EventLog.Entry logEntry = new EventLog.Entry(plugin.getLockEventKey(),plugin.getShownEventKey(plugin.getCurrentSegment()),info,true);

         plugin.getGameController().addLogEntry(logEntry,true,true);
      }
      catch (Throwable t)
      {
      	// A logging failure is only printed; the boxes already marked and the undo data stay in
      	// place.
      	t.printStackTrace();
      }
   }

   /** Invoked when an action occurs. */
   public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().equals("OK")) { // Process the OK action...

         // Priority is chosen before the pending edit is committed and before the deferred
         // allocation runs.
         choosePriority();

         JTextField comp = null;
         if (table.getEditorComponent() instanceof JTextField)
         {
            comp = (JTextField)table.getEditorComponent();
         }

         // A cell still being edited has not reached the model, so its text is pushed in as a
         // String before allocation reads the model.
         if (comp != null) table.getModel().setValueAt(comp.getText(),table.getSelectedRow(),table.getSelectedColumn());

         // Paranoia...
         // Force focus to the totalInternal so any edit in progress is cancelled
         totalInternals.requestFocus();

         // Only the OK path clears cancelled; Cancel closes without allocating anything.
         cancelled = false;
         // This gives the table a chance to be updated before this window is closed
         SwingUtilities.invokeLater(new DisposeWindow());
      } else { // Cancel
         dispose();
      }
   }
   
   /**
    * Deferred through invokeLater so that model updates queued by the commit above are processed
    * before allocation reads the model.
    */
   class DisposeWindow implements Runnable
   {
      public void run()
      {
         allocateShieldDamage();
         dispose();
      }
   }
   
	public void tableChanged(TableModelEvent e)
	{
	   // Only updates refresh the total; insert and delete events are ignored.
	   if (e.getType() == TableModelEvent.UPDATE)
	   {
	      totalInternals.setText("" + model.getTotalInternals());	   		
	   }
	}
   
   /**
    * Table that automatically starts editing the selected cell
    */
   class ShieldTable extends JTable
   {
   	public ShieldTable(TableModel dm)
      {
         super(dm);
         addFieldSelectListener();
      }

      public void addFieldSelectListener()
      {
         addKeyListener(new FieldSelect());
      }

      /**
       * Once editing starts in a text field, all of its text is selected so new input overwrites
       * the old value.
       */
      public boolean editCellAt(int row, int column)
      {
         boolean retval = super.editCellAt(row, column);

         if (retval == true && getEditorComponent() instanceof JTextField)
         {
            JTextField comp = (JTextField)getEditorComponent();
            if (comp != null) comp.selectAll();
         }

         return retval;
      }

      public boolean editCellAt(int row, int column, EventObject e)
      {
         boolean retval = super.editCellAt(row, column, e);

         if (retval == true  && getEditorComponent() instanceof JTextField)
         {
            JTextField comp = (JTextField)getEditorComponent();
            if (comp != null) comp.selectAll();
         }

         return retval;
      }

      /**
         I do this to get when the row actually changes.
      */
      public void valueChanged(ListSelectionEvent e)
      {
         // Starts editing the selected cell whenever the selection changes, so moving between rows
         // immediately opens an editor.
         super.valueChanged(e);

         editCellAt(getSelectedRow(),getSelectedColumn());
      }


      class FieldSelect extends KeyAdapter
      {
         public void keyReleased(KeyEvent e)
         {
            // Unlike the dialog-level listener, Enter is not handled here and is left to the
            // default button.
            if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
                || e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            {
               editCellAt(getSelectedRow(),getSelectedColumn());
            }
         }
      }
   }
}
