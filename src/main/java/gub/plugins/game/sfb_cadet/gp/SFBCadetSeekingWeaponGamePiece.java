/*
 * Adapts the base seeking-weapon piece for the cadet game by swapping in a cadet settings dialog
 * and a popup menu that adds an Apply Damage item. That item is enabled only when the local player
 * owns the piece. The check runs each time the popup shows and, through SetState, each time a menu
 * holding the same action command is selected. Applying damage asks for a whole number, adds it to
 * the stored damage, and removes the piece once the total reaches 4.
 */
package gub.plugins.game.sfb_cadet.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class SFBCadetSeekingWeaponGamePiece extends SFBSeekingWeaponGamePiece 
{

	public SFBCadetSeekingWeaponGamePiece(String type, String model) {
		super(type, model);
	}

	public SFBCadetSeekingWeaponGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBCadetSeekingWeaponGamePiece() {
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController c) {
		// The dialog is tied to this piece and the given controller; its title is fixed.
		return new SFBCadetSeekingWeaponPromptDlg(frame, "Seeking Weapon Settings",c  ,this);
	}

	protected GamePiecePopupMenu createPopupMenu() {
		return new SFBCadetSeekingWeaponPieceMenu(attribs);
	}

	public class SFBCadetSeekingWeaponPieceMenu extends GamePiecePopupMenu
	{
		JMenuItem applyDamage;
		public SFBCadetSeekingWeaponPieceMenu(GamePieceAttributes attribs)
		{
			// The action command APPLY_DAMAGE set below is the key SetState uses to find this item
			// again among a menu's components.
			JMenuItem j = new JMenuItem ("Apply Damage...");
			j.addActionListener(new ApplyDamage());
			j.setActionCommand("APPLY_DAMAGE");
			applyDamage = j;
			this.add(applyDamage);
		}
		
		public MenuListener createMenuListener(JMenu menu)
		{
			// The listener is bound to the piece this menu belongs to.
			return new SetState (menu, getGamePiece());
		}
		
	    public void show(Component component, int i, int j)
	    {
	        // Enabling is refreshed after the base show, so a change of owner since the last popup
	        // takes effect.
	        super.show(component, i, j);
	        boolean localOwner = getGamePiece().isLocalOwner();
	        applyDamage.setEnabled(localOwner);
	    }

	    public class SetState implements MenuListener
	    {

	        public SetState(JMenu menu, GamePiece g1)
	        {
	            gpSelected = g1;
	            // Finds the item by action command in the given menu; this field is separate from
	            // the enclosing menu's applyDamage.
	            applyDamage = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), "APPLY_DAMAGE");
	        }

	        public void menuCanceled(MenuEvent menuevent)
	        {
	        }

	        public void menuDeselected(MenuEvent menuevent)
	        {
	        }

	        public void menuSelected(MenuEvent menuevent)
	        {
	            // With no piece given, the item's enabled state is left as it was.
	            if(gpSelected == null)
	                return;
	            
	            
                boolean localOwner = getGamePiece().isLocalOwner();
                applyDamage.setEnabled(localOwner);

	        }

	        GamePiece gpSelected;
	        JMenuItem applyDamage;
	    }

	    
	    class ApplyDamage implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                // Non-owners only get a message and no damage changes.
                if (!SFBCadetSeekingWeaponGamePiece.this.isLocalOwner())
                {
                    JOptionPane.showMessageDialog(SFBCadetSeekingWeaponGamePiece.this.notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
                }
                else
                {
                    String damageTaken = (String)JOptionPane.showInputDialog(SFBCadetSeekingWeaponGamePiece.this.notifyParentComponent(), "Enter damage taken: "
                            , "Damage Taken", JOptionPane.PLAIN_MESSAGE, null, null, "0");

                    // Null means the input dialog was cancelled.
                    if (damageTaken==null)
                    {
                        return;
                    }
                    
                    int amt;
                    // Text that is not an integer, such as 2.5 or blank, ends the action with no
                    // change; negative numbers are accepted and lower the total.
                    try
                    {
                        amt = Integer.valueOf(damageTaken);
                    }
                    catch (Throwable t)
                    {
                        return;
                    }
                    int curTaken = SFBCadetSeekingWeaponGamePiece.this.getDamageTaken();
                    int newTaken = amt + curTaken;
                    SFBCadetSeekingWeaponGamePiece.this.setDamageTaken(newTaken);
                    
                    // E.g. 1 already taken plus 3 entered gives 4, so the piece is removed; 1 plus
                    // 2 gives 3 and it stays.
                    if (newTaken >= 4)
                    {
                        SFBCadetSeekingWeaponGamePiece.this.removePiece(false);
                    }
                }
                                    
            }
        }
	}	
	
}
