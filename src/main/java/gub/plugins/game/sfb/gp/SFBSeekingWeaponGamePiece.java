/*
 * A seeking weapon counter built on the moving piece, with helpers that inspect and rewrite the
 * package list of an ExpendableTypeDef. When the piece is given an id and names a launching unit,
 * setID rebuilds the type definition from the stored type-def line and marks it pseudo if the
 * piece's flag says so. It then reports the launch to that unit. Almost every other accessor
 * forwards to SFBSeekingWeaponGamePieceAttributes, which createAttributes supplies and the casts
 * rely on. The popup menu adds owner-only items for changing damage taken and viewing target info,
 * and drawing is skipped when the board hides seeking weapons.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.gp.SinglePieceAttributeDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

/**
 * Game piece for seeking weapons.
 */

public class SFBSeekingWeaponGamePiece extends SFBMovingGamePiece
{
    /**
     * True only when the package list contains the exact string "Pseudo". A null definition or a
     * null or empty list gives false, and case must match, so "pseudo" does not count.
     */
    public static boolean isPseudo(ExpendableTypeDef etd)
    {
        Vector   v;

        if (etd == null)
        {
            return false;
        }

        v = etd.getPackages();
        if (v == null || v.size() == 0)
        {
            return false;
        }

        for (int i = 0; i < v.size(); i++)
        {
            // Every element is cast to String, so the package list must hold only strings.
            String elem = (String) v.elementAt(i);

            if ("Pseudo".equals(elem))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isPseudo, but for the exact package "ECP".
     */
    public static boolean isECP(ExpendableTypeDef etd)
    {
        Vector   v;

        if (etd == null)
        {
            return false;
        }

        v = etd.getPackages();
        if (v == null || v.size() == 0)
        {
            return false;
        }

        for (int i = 0; i < v.size(); i++)
        {
            String elem = (String) v.elementAt(i);

            if ("ECP".equals(elem))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan again, matching the single-letter package "C".
     */
    public static boolean isECMDrone(ExpendableTypeDef etd)
    {
        Vector   v;

        if (etd == null)
        {
            return false;
        }

        v = etd.getPackages();
        if (v == null || v.size() == 0)
        {
            return false;
        }

        for (int i = 0; i < v.size(); i++)
        {
            String elem = (String) v.elementAt(i);

            if ("C".equals(elem))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new definition in which every "Pseudo" package becomes "Standard" and every other
     * package is copied in order, keeping the container and speed types. For example, ["Pseudo",
     * "ECP"] becomes ["Standard", "ECP"]. A null definition or a null or empty list is returned as
     * the same object, so callers cannot count on a copy.
     */
    public static ExpendableTypeDef trimPseudo(ExpendableTypeDef etd)
    {
        Vector   origPackages;
        Vector   newPackages;

        if (etd == null)
        {
            return etd;
        }

        origPackages = etd.getPackages();
        if (origPackages == null || origPackages.size() == 0)
        {
            return etd;
        }

        // The original list is only read, so the input definition keeps its packages.
        newPackages = new Vector();
        for (int i = 0; i < origPackages.size(); i++)
        {
            String elem = (String) origPackages.elementAt(i);

            if ("Pseudo".equals(elem))
            {
                newPackages.addElement("Standard");
            }
            else
            {
                newPackages.addElement(origPackages.elementAt(i));
            }
        }

        return (new ExpendableTypeDef(etd.getContainerType(),
                						etd.getSpeedType(), newPackages));
    }

    /**
     * The reverse rewrite: each "Standard" becomes "Pseudo". The two are not exact inverses when
     * both words appear. Trimming ["Standard", "Pseudo"] gives ["Standard", "Standard"], which
     * this then turns into ["Pseudo", "Pseudo"].
     */
    public static ExpendableTypeDef addPseudo(ExpendableTypeDef etd)
    {
        Vector   origPackages;
        Vector   newPackages;

        if (etd == null)
        {
            return etd;
        }

        origPackages = etd.getPackages();
        if (origPackages == null || origPackages.size() == 0)
        {
            return etd;
        }

        newPackages = new Vector();
        for (int i = 0; i < origPackages.size(); i++)
        {
            String elem = (String) origPackages.elementAt(i);

            if ("Standard".equals(elem))
            {
                newPackages.addElement("Pseudo");
            }
            else
            {
                newPackages.addElement(origPackages.elementAt(i));
            }
        }

        return (new ExpendableTypeDef(etd.getContainerType(),
                						etd.getSpeedType(), newPackages));
    }


    public SFBSeekingWeaponGamePiece(String name, String type)
    {
        super(name,type);
    }


    public SFBSeekingWeaponGamePiece(GamePieceAttributes attributes)
    {
		super(attributes);
	}
    
	public SFBSeekingWeaponGamePiece()
    {
        super();
    }

    /**
     * Standard ID assignment method.
     * @param id - <b>String</b> with the new id.
     */
    @Override
    public void setID (String id)
    {
        // The parent assigns the id first. The launch report below runs on every call, so each
        // call with a launch unit id set reports the launch again.
        super.setID(id);

        /*
         * Tell the launching unit what was launched from it...
         */
        if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0
            && getGameController() != null)
        {
        	// The lookup yields an Object, and anything that is not a moving piece, including
        	// null, skips the report.
        	Object obj = getGameController().getGamePiece(getLaunchUnitId());

        	if (obj instanceof SFBMovingGamePiece)
        	{
				SFBMovingGamePiece launchUnit = (SFBMovingGamePiece)obj;
				ExpendableTypeDef  etd        = new ExpendableTypeDef();

				// The definition is rebuilt from the stored type-def line, so that line must be
				// set before the id for the launching unit to receive the right type.
				etd.processLine(getTypeDefLine());
				if (getPseudo())
				{
					// The pseudo flag lives only on the piece, so it is folded back into the
					// package list here by turning "Standard" into "Pseudo".
					etd = addPseudo(etd);
				}
				launchUnit.launchFrom(getLaunchedFrom(), etd);
	        }
		}
    }

    public String getTypeDefLine()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getTypeDefLine();
    }

    public void setTypeDefLine(String tdl)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setTypeDefLine(tdl);
    }

    public String getSeekingWeaponType()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getSeekingWeaponType();
    }

    public void setSeekingWeaponType(String tdl)
    {
        // Writes the "seeking_type" key directly, while the getter reads through the attributes
        // class.
        attribs.setAttribute("seeking_type", tdl);
    }

	public String getType()
	{
		// The cast assumes the "type" attribute holds a String or is null.
		return (String) attribs.getAttribute("type");
	}

	public void setType(String tdl)
	{
		attribs.setAttribute("type", tdl);
	}

    public void setMaxSpeed(int i)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setMaxSpeed(i);
    }

    public int getMaxSpeed()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getMaxSpeed();
    }

    public String getCompleteLoadout()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getCompleteLoadout();
    }

    public void setCompleteLoadout(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setCompleteLoadout(s);
    }

    public String getImpulseLaunched()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getImpulseLaunched();
    }

    public void setImpulseLaunched(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setImpulseLaunched(s);
    }

    public String getSpecialOrders()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getSpecialOrders();
    }

    public void setSpecialOrders(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setSpecialOrders(s);
    }

    public String getTarget()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getTarget();
    }

    public void setTarget(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setTarget(s);
    }

    public String getTargetId()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getTargetId();
    }

    public void setTargetId(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setTargetId(s);
    }

    public String getLaunchUnitId()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getLaunchUnitId();
    }

    public void setLaunchUnitId(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setLaunchUnitId(s);
    }

    public String getLaunchedFrom()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getLaunchedFrom();
    }

    public void setLaunchedFrom(String s)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setLaunchedFrom(s);
    }

    public boolean getPseudo()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getPseudo();
    }

    public void setPseudo(boolean b)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setPseudo(b);
    }

    public int getDamageTaken()
    {
        return ((SFBSeekingWeaponGamePieceAttributes)attribs).getDamageTaken();
    }

    public void setDamageTaken(int i)
    {
        ((SFBSeekingWeaponGamePieceAttributes)attribs).setDamageTaken(i);
    }

    /**
     * Only go straight on turns up to 1, and only when no tractor is attached.
     * @param turn - <b>int</b> with the game's new turn number.
     * @return boolean - true if the unit went straight, false if it didn't.
     */
    @Override
    protected boolean goStraightOnTurn(int turn)
    {
        // On turn 0 or 1 with no tractor attached, the parent decides. From turn 2 onward, or on
        // any turn with a tractor attached, this returns false without calling the parent.
        if (turn <= 1 && !isTractorAttached())
        {
            return super.goStraightOnTurn(turn);
        }
        return false;
    }

    /**
     * Create the menu for this piece.  Note the child must override this and
     * set up a menu containing all of the the menu items for this piece.
     * This is because the actual construction of the menu components must
     * be done by the child.
     * @return GamePiecePopupMenu
     */
    @Override
    protected GamePiecePopupMenu createPopupMenu()
    {
        // Built from the attributes passed in; its constructor adds the damage and info items
        // after the moving piece's items.
        return (new SFBSeekingWeaponGamePieceMenu(attribs));
    }

    /**
     * Create attributes.  Note the child must override this and
     * provide its own attributes so that they can be added in.
     * @return GamePieceAttributes
     */
    @Override
    protected GamePieceAttributes createAttributes()
    {
        return (new SFBSeekingWeaponGamePieceAttributes(this));
    }

    //
    // Menu stuff dealing with this type of piece...
    //


    /**
     * The right button popup menu of a seeking weapon: the moving
     * piece's menu plus items to change the damage taken and to view
     * the seeking weapon info.
     */
    public class SFBSeekingWeaponGamePieceMenu
    	extends SFBMovingGamePieceMenu
    {
        JMenuItem    changeDamage;
        JMenuItem   viewSeekingInfo;

        /**
         * Constructor - build up the menu options specific to this game
         * piece.
         * @param attribs - <b>GamePieceAttributes</b> associated with
         * this piece.
         */
        public SFBSeekingWeaponGamePieceMenu(GamePieceAttributes attribs)
        {
            super(attribs);
            JMenuItem    jmi;

            jmi = new JMenuItem("Change Damage Taken...");
            jmi.addActionListener(new ChangeDamageTaken());
            // SetState looks items up by these action commands, so the strings here and there must
            // match.
            jmi.setActionCommand("CHANGE_DAMAGE_TAKEN");
            changeDamage = jmi;
            add(jmi);

            jmi = new JMenuItem("View Seeking Weapon Info...");
            jmi.addActionListener(new ViewType());
            viewSeekingInfo = jmi;
            jmi.setActionCommand("VIEW_SEEKING_INFO");
            // A separator sets the info item apart from the damage item.
            add(new JSeparator());
            add(jmi);
        }

        /**
         * Create the menu listener specific to this game game piece menu.
         * Child must override this in order to generate the right kind
         * of menu listener.
         * @param menu - <b>JMenu</b> that we need to listen to.
         * @return MenuListener - the implementation specific to this
         * type of game piece.
         */
        @Override
        public MenuListener createMenuListener(JMenu menu)
        {
            return (new SetState(menu,getGamePiece()));
        }

        /**
         * Show the popup in a context sensitive way.  Specifically, the
         * items of this menu are only enabled for the local owner.
         * @param comp - <b>Component</b> that the popup is attached to.
         * @param x - <b>int</b> horizontal location for the popup.
         * @param y - <b>int</b> vertical location for the popup.
         */
        @Override
        public void show(Component comp, int x, int y)
        {
            super.show(comp, x, y);
            // Set after the parent's show, so these two settings have the last word on the items'
            // enabled state.
            boolean    owner = getGamePiece().isLocalOwner();

            viewSeekingInfo.setEnabled(owner);
            changeDamage.setEnabled(owner);
        }

        /**
         * This class is responsible for programatically adjusting the menu
         * as needed, just prior to showing it.
         */
        public class SetState
                extends SFBMovingGamePieceMenu.SetState
        {
            /**
             * Separate from the outer menu's fields of the same names; these hold the items found
             * in the JMenu given to the constructor.
             */
            JMenuItem    changeDamage;
            JMenuItem   viewSeekingInfo;

            public SetState (JMenu menu, GamePiece gp)
            {
                super(menu,gp);

                Component  c[] = menu.getMenuComponents();

                changeDamage =
                    (JMenuItem)UIUtil.findActionItem(c, "CHANGE_DAMAGE_TAKEN");
                viewSeekingInfo =
                    (JMenuItem)UIUtil.findActionItem(c, "VIEW_SEEKING_INFO");
            }

            @Override
            public void menuSelected (MenuEvent me)
            {
                super.menuSelected(me);
                // Ownership is read from the enclosing menu's piece, not from the gp passed to the
                // constructor.
                boolean    owner = SFBSeekingWeaponGamePieceMenu.this.getGamePiece().isLocalOwner();

                changeDamage.setEnabled(owner);
                viewSeekingInfo.setEnabled(owner);
            }
        }
    }

    /**
     * Let the user see this unit's attributes.
     */
    class ViewType implements ActionListener {
    	public void actionPerformed(ActionEvent ae){
            // Shows this piece's attribute object with the columns "Label" and "target" under the
            // title "Seeking Weapon Info", passing true as the final argument.
            new SinglePieceAttributeDlg(
                      getGameController(), getAttributeObject(),
                      new String[] { "Label", "target" }, "Seeking Weapon Info", true);
    }
    	}
    

    /**
     * Let the owner change the damage taken by this piece.
     */
    class ChangeDamageTaken implements ActionListener
    {

        public void actionPerformed(ActionEvent ae)
        {
            // Repeats the owner check made when the menu is shown, so the action does nothing for
            // other players however it is reached.
            if (!isLocalOwner())
            {
                JOptionPane.showMessageDialog(notifyParentComponent(),
                 "Sorry only the owner can change the damage to this piece");
                return;
            }

            // The input starts with the current damage, for example "4" when four points have been
            // taken.
            String s = (String) JOptionPane.showInputDialog(
                    notifyParentComponent(),
                    "Enter the total damage taken: ",
                    "Damage Taken",
                    JOptionPane.PLAIN_MESSAGE, null, null, "" + getDamageTaken());
            // Cancel returns null and leaves the damage alone.
            if (s != null)
            {
                int i;
    	
                try
                {
                    // Text that is not a whole number, such as "4.5" or a blank, returns with no
                    // message and leaves the damage unchanged.
                    i = Integer.valueOf(s).intValue();
                }
                catch (Throwable t)
                {
                    return;
                }
                // The value replaces the total rather than adding to it: entering 6 when 4 were
                // recorded sets 6. Negative numbers are stored as typed.
                setDamageTaken(i);
            }
        }
    }

    @Override
    protected GamePiecePromptDlg getPromptDlg (Frame parentFrame,
                                                GameController gController)
    {
        return (new SFBSeekingWeaponPromptDlg(parentFrame, "Seeking Weapon Settings",
                                                gController, this));
    }


    /**
     * renders the component
     */
    @Override
    public void renderComponent(Graphics screenArg, int x, int y)
    {
    	
    	// Without a graphics context nothing is drawn.
    	if (screenArg == null) {
    		return;
    	}

    	GameBoard gameBoard = getGameBoard();
    	// As with the pulse device, the board is assumed to be an SFBGameBoard. With no board, the
    	// piece is always drawn.
    	if (gameBoard != null && ((SFBGameBoard) gameBoard).isHideSeekingWeapons()) {
    		return;
    	}
    	super.renderComponent(screenArg, x, y);
    }
}
