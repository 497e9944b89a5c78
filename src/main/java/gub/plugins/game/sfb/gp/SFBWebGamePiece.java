/*
 * Models a web marker on the board, with its strength, type and casting impulse kept as named
 * entries in the attribute object built by createAttributes. Every getter and setter reads or
 * writes that object rather than fields. The settings dialog and the popup menu are the two
 * editing paths: both end by calling setStrength, and the dialog also writes type and impulse.
 * Drawing is left to the base class unless the board asks for webs to be hidden.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

/**
 * SFBWebGamePiece represents a Web.
 *
 */

public class SFBWebGamePiece extends SFBBaseGamePiece
{
    public SFBWebGamePiece(String label, String description)
    {
	super(label, description);
    }

    public SFBWebGamePiece(GamePieceAttributes ga)
    {
	super(ga);
    }

    public SFBWebGamePiece()
    {
	super();
    }

    protected GamePieceAttributes createAttributes()
    {
	return new SFBWebGamePieceAttributes(this);
    }

    public String getImpulseCast()
    {
	return (String)attribs.getAttribute("impulse_cast");
    }
    public void setImpulseCast(String imp)
    {
	attribs.setAttribute("impulse_cast", imp);
    }
    /**
     * Returns 0 when no strength entry exists yet; otherwise the stored value must be an Integer
     * or the cast fails.
     */
    public int getStrength()
    {
	if( attribs.getAttribute("strength") == null)
	    return 0;

	return ((Integer)attribs.getAttribute("strength")).intValue();
    }
    
    public void setStrength(int strength)
    {
	attribs.setAttribute("strength", new Integer(strength));
    }


    public String getType()
    {
	return (String)attribs.getAttribute("type");
    }
    
    public void setType(String type)
    {
	attribs.setAttribute("type", type);
    }
    
    /* Prompting dialog for the web settings */
    protected GamePiecePromptDlg getPromptDlg(Frame f, GameController gc)
    {
	// The dialog is handed this piece and, on OK, writes strength, type and impulse back into it.
	return new SFBWebPromptDlg(f, "Web Settings", gc, this);
    }
    protected GamePiecePopupMenu createPopupMenu()
    {
	return new SFBWebWeaponGamePieceMenu(attribs);
    }
    
    /**
     * Renders the web unless webs are hidden on the board
     */
    public void renderComponent( Graphics g, int centerx, int centery)
    {
	if( g == null)
	    return;

	GameBoard gb = getGameBoard();

	// The cast assumes any board holding a web is an SFBGameBoard. When hide-web is on, the piece
	// draws nothing; a piece with no board (gb null) is always drawn.
	if (gb != null && ((SFBGameBoard)gb).isHideWeb()) 
	    return ;


	super.renderComponent(g, centerx, centery);
    }

    /**
     * Popup menu for a web that adds a strength-editing item, enabled only for the piece's local
     * owner.
     */
    public class SFBWebWeaponGamePieceMenu extends SFBBaseGamePiece.SFBBaseGamePieceMenu
    {
	JMenuItem changeDamage;
	public SFBWebWeaponGamePieceMenu( GamePieceAttributes attribs )
	{
	    super(attribs);
	    JMenuItem mi = new JMenuItem("Change Web Strength...");
	    mi.addActionListener(new ChangeDamageTaken());
	    mi.setActionCommand("CHANGE_WEB_STRENGTH");
	    changeDamage = mi;
	    add(mi);
	    add(new JSeparator());
	    add(changeDamage);
	}
	public MenuListener createMenuListener(JMenu menu)
	{
	    return new SetState(menu, getGamePiece());
	}
	public void show(Component comp, int x, int y)
	{
	    super.show(comp,x,y);
	    // Ownership is checked again on every show, so the item follows ownership changes between
	    // popups.
	    boolean o = getGamePiece().isLocalOwner();
	    changeDamage.setEnabled( o );
	}
	public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState
	{
	    JMenuItem changeDamage;
	    JMenuItem viewSeekingInfo;
	    public SetState(JMenu menu, GamePiece gp)
	    {
		super(menu, gp);
		// Finds the menu item whose action command is CHANGE_DAMAGE_TAKEN so that menuSelected can
		// toggle it.
		changeDamage = (JMenuItem)UIUtil.findActionItem( menu.getMenuComponents(), "CHANGE_DAMAGE_TAKEN");
	    }
	    public void menuSelected( MenuEvent me )
	    {
		super.menuSelected(me);
		// Enablement follows the piece's local ownership each time the menu opens.
		boolean o = SFBWebWeaponGamePieceMenu.this.getGamePiece().isLocalOwner();
		changeDamage.setEnabled( o );
	    }
	}
    }
    /**
     * Handles the strength menu item. Only the local owner may edit, and the input box is seeded
     * with the current strength, e.g. "3" when strength is 3.
     */
    class ChangeDamageTaken implements ActionListener
    { 
	public void actionPerformed( ActionEvent ae )
	{
	    if( !isLocalOwner() ) {
		JOptionPane.showMessageDialog(notifyParentComponent(),
			"Sorry only the owner can change the damage to this piece");
		return;
	    }
	    final String damageTaken = (String)JOptionPane.showInputDialog(notifyParentComponent(),
												"Enter the total damage taken: ",
												"Damage Taken",
												JOptionPane.PLAIN_MESSAGE,
												null,
												null,
												"" + getStrength());

	    if( damageTaken == null)// cancelled
		return;

	    int damage = 0;
	    try {
		// Any parse failure, such as "abc" or an empty field, leaves strength unchanged and shows
		// no message.
		damage = Integer.valueOf(damageTaken).intValue();
	    }
	    catch (Throwable t) { 
		return;
	    }

	    setStrength(damage);
	}
    }
}
