/*
 * Modal dialog, built from a form resource, that lists multi-turn arming weapons and lets the
 * player choose each one's end-of-turn state. The State column uses a per-row dropdown filled from
 * the table model's possible modes. OK applies every changed row to its piece and box, sends
 * status-change notifications and posts an announcement, while Cancel just closes.
 */
package gub.plugins.game.fc.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;
import pd.pfranz.ui.DynamicListCellEditor;

public class DlgEndOfTurn extends JDialog implements ActionListener {
	private JButton okBtn;
	private JButton cancelBtn;
	private JTable	weaponTable;
	private GamePlugin		plugin;
	
	/**
	 * Supplies the dropdown entries for a row by asking the current table model, so each weapon is
	 * offered the modes reachable from its starting state.
	 */
	class ModeList
		implements DynamicListCellEditor.ListChooser
	{
		public Object[] getList(int row, int column)
		{
			return ((EndOfTurnWeaponTableModel) weaponTable.getModel()).getPossibleModes(row);
		}
	}
	
	
	public DlgEndOfTurn(Frame parent,List weapons,GamePlugin plugin)
    { super(parent, "End Of Turn Actions",true);
    
      this.plugin = plugin;
      
      // Components are looked up by name in the loaded form, so okBtn, cancelBtn and weaponTable
      // must exist in it under exactly those names.
      JPanel pnl = FoamLoader.loadResource("forms/fc/EndOfTurn.gui_xml");
      setContentPane(pnl);

      okBtn = (JButton) DialogResource.getComponentByName(pnl,"okBtn");
      cancelBtn = (JButton) DialogResource.getComponentByName(pnl,"cancelBtn");
      weaponTable = (JTable) DialogResource.getComponentByName(pnl, "weaponTable");
      
      weaponTable.setModel(new EndOfTurnWeaponTableModel(weapons));
      // Column 2 is the State column, the only one the model reports as editable.
      weaponTable.getTableHeader().getColumnModel().getColumn(2).setCellEditor(new DynamicListCellEditor(new ModeList()));
      
      okBtn.addActionListener(this);
      cancelBtn.addActionListener(this);

      pack();
      setLocationRelativeTo(parent);
      getRootPane().setDefaultButton(okBtn);
      DlgKeyHandler.addDefaultKeysHandler(this,okBtn,cancelBtn);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
	
	

  /**
    * Handler for event: ActionListener
    */
   public void actionPerformed( ActionEvent e )
   {
      DlgUtils.invokeHandler( this, e );
   }

   /**
    * Handler for component: okBtn
    */
   public void onokBtn()
   { 
      // commit a pending cell edit before collecting the changes
      if (weaponTable.isEditing())
         weaponTable.getCellEditor().stopCellEditing();
      List  changed = ((EndOfTurnWeaponTableModel)weaponTable.getModel()).getChangedWeapons();
      StringBuffer msg = new StringBuffer();
      
      String lastKey = null;
      // With no changes the dialog closes without touching any piece or sending a message. This
      // return also guarantees eotState is non-null at the final notification below.
      if (changed.size() == 0)
      { 
         this.dispose();
         return;
      }
      int i;
      EndOfTurnWeaponTableModel.WeaponEOTState eotState = null;
      for (i = 0; i < changed.size(); i++)
      { 
         eotState = (EndOfTurnWeaponTableModel.WeaponEOTState) changed.get(i);
         msg.append(eotState.getGamePiece().getLabel());
         msg.append(" changes the state of weapon ");
         msg.append(eotState.getBox().getLabel());
         msg.append(" to ");
         msg.append(eotState.getState());
         msg.append("\n");
         // The chosen state is applied to the piece and then written onto the box itself, so both
         // carry the new state.
         eotState.getGamePiece().changeSystemBoxState(eotState.getBox(), eotState.getState(), 4);
         eotState.getBox().setCurrentState(eotState.getState());
         String key = eotState.getGamePiece().getLabel();
         if (lastKey != null && !lastKey.equals(key))
         { // Send Update
            ((EndOfTurnWeaponTableModel.WeaponEOTState) changed.get(i - 1)).getGamePiece().fireSystemBoxStatusChange();
         }
         lastKey = key;
      }
      // Sends a final status-change notification for the piece of the last changed row.
      eotState.getGamePiece().fireSystemBoxStatusChange();
      
      if (msg.length() > 0)
         plugin.sendMessage(msg.toString(), "Impulse Announcements");
      
      dispose();
   }
   
   /**
    * Handler for component: cancelBtn
    */
   public void oncancelBtn()
   { 
     dispose();
   }

}
