/*
 * Builds a Swing popup menu of commands for one game piece (header, info, options, colours, size,
 * move, stack, ownership, groups, radius rings) and registers this object as the listener of
 * nearly every item, so that actionPerformed applies the chosen command to the shared selected
 * piece, gpSelected. setGamePiece must run first: it sets that piece and copies its flags into the
 * checkboxes and the header text. show then enables items by ownership and plugin mode, and
 * rebuilds the terrain "Stack with" entries for the piece's current location before the menu
 * appears. createMenu wraps the inherited menu builder with a SetState listener, which finds items
 * in a copied menu by their action command and refreshes them each time that menu is selected.
 * TransferOwnershipRunnable receives a user list and finishes the ownership change that
 * actionPerformed starts.
 */
package gub.gp;

import gub.ChatPanel;
import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.tp.TerrainPiece;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.AddGroupDlg;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.JMenuPlus;
import pd.sgbeal.util.ColorHandler;

/**
 * base for creating Popup Menus for GamePieces.
 * Set up to take any component and create a popup menu for it kind of
 * at the boards position. This should work both in places where the board
 * coordinates are known - and/or where they are not (like the order of battle list).
 *
 */
public class StandardGamePiecePopupMenu extends GamePiecePopupMenu implements ActionListener {

    /**
     * Action commands shared by the items and actionPerformed; most are matched with equals, while
     * those ending in an underscore act as prefixes with a value appended, such as a size string.
     */
    public static final String ACTION_ADD_PIECE_HERE = "ACTION_ADD_PIECE_HERE";
    public static final String ACTION_RENAME = "ACTION_RENAME";
    public static final String ACTION_REMOVE = "ACTION_REMOVE";
    public static final String ACTION_DISCARD = "ACTION_DISCARD";
    public static final String ACTION_INFO = "ACTION_INFO";
    public static final String ACTION_BG_COLOR_CHANGE = "ACTION_BG_COLOR_CHANGE";
    /**
     * Width, height and size commands are built as prefix plus size string and matched with
     * startsWith; the three prefixes differ before their ends, so no command can match the wrong
     * branch.
     */
    public static final String ACTION_WIDTH_CHANGE = "ACTION_WIDTH_CHANGE_";
    public static final String ACTION_HEIGHT_CHANGE = "ACTION_HEIGHT_CHANGE_";
    public static final String ACTION_SIZE_CHANGE = "ACTION_SIZE_CHANGE_";
    public static final String ACTION_LABEL_COLOR = "ACTION_LABEL_COLOR_";
    public static final String ACTION_BORDER_COLOR = "ACTION_BORDER_COLOR_";
    public static final String ACTION_COVER_COLOR = "ACTION_COVER_COLOR_";
    public static final String ACTION_STRIPE_COLOR = "ACTION_STRIPE_COLOR_";
    public static final String ACTION_BACKGROUND_COLOR = "ACTION_BACKGROUND_COLOR_";
    public static final String TOGGLE_SCALE_IMAGE = "TOGGLE_SCALE_IMAGE";
    public static final String TOGGLE_SHOW_LABEL = "TOGGLE_SHOW_LABEL";
    public static final String TOGGLE_SHOW_BORDER = "TOGGLE_SHOW_BORDER";
    public static final String TOGGLE_COVERED = "TOGGLE_COVERED";
    public static final String TOGGLE_HIDDEN = "TOGGLE_HIDDEN";
    public static final String TOGGLE_MARKED = "TOGGLE_MARKED";    
    public static final String ACTION_FLIP = "ACTION_FLIP";
    public static final String ACTION_EDIT_PIECE = "ACTION_EDIT_PIECE";
    public static final String ACTION_COLOR = "ACTION_COLOR_";
    public static final String ACTION_NONE = "ACTION_NONE";
    public static final String TOGGLE_TRANSPARENT = "TOGGLE_TRANSPARENT";
    public static final String ACTION_MOVETO =  "ACTION_MOVETO";
    public static final String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";
    public static final String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
    public static final String ACTION_REVEAL_ALL_INFO = "ACTION_REVEAL_ALL_INFO";
    public static final String ACTION_LIST_PIECES = "ACTION_LIST_PIECES";    
    public static final String ACTION_ADD_TO_GROUP = "ACTION_ADD_TO_GROUP";    
    public static final String ACTION_REMOVE_FROM_GROUP = "ACTION_REMOVE_FROM_GROUP";    
    public static final String ACTION_LIST_GROUPS = "ACTION_LIST_GROUPS";    
    public static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";    
    public static final String ACTION_TRANSFER_OWNERSHIP = "ACTION_TRANSFER_OWNERSHIP";    
    public static final String ACTION_LABEL_MENU = "ACTION_LABEL_MENU";    
    public static final String ACTION_ROTATE_STACK = "ACTION_ROTATE_STACK";    
    public static final String ACTION_EXPORT = "ACTION_EXPORT";    
    public static final String ACTION_EXPORT_JSON = "ACTION_EXPORT_JSON";
    public static final String  ACTION_IMPORT = "ACTION_IMPORT";    
    public static final String ACTION_MANAGE_RANGE = "ACTION_MANAGE_RANGE";
    /**
     * Used as a bare prefix followed directly by a terrain piece ID with no separator;
     * actionPerformed removes exactly this many characters to get the ID back.
     */
    public static final String ACTION_STACK_WITH_TERRAIN = "ACTION_STACK_WITH_TERRAIN";
    
    /**
     * Reference kept so show and cleanUp can reach the Group submenu; it is also tagged with the
     * command "GROUPS" so SetState can find it in a copied menu.
     */
    protected JMenu menuGroups;

    protected JMenuPlus menuBGColor;
    protected JMenuPlus menuTextColor;
    protected JMenuPlus menuBorderColor;
    protected JMenuPlus menuCoverColor;
    protected JMenuPlus menuStripeColor;
    protected JMenuPlus menuWidth;
    protected JMenuPlus menuHeight;
    protected JMenuPlus menuOptions;
    protected JMenuItem miRemove;
    protected JMenuItem miEditPiece;
    protected JMenuItem miTransferOwner;
    protected JMenuItem miGoto;
    protected JMenuItem miID;
    protected JMenuItem miReveal;
    protected JMenuItem miImport;
    protected JMenuItem miTakeBack;
    protected JMenuItem miAddPieceHere;
    protected JMenuItem miRename;
    protected JMenuPlus menuSize;
    /**
     * Fetched once per popup; each call to its getJMenu builds a colour submenu that reports back
     * to this listener under the given command.
     */
    protected ColorHandler colorHandler = Util.getColorHandler();
    protected JCheckBoxMenuItem jcmShowLabel;
    protected JCheckBoxMenuItem jcmScaleImage;
    protected JCheckBoxMenuItem jcmShowBorder;
    protected JCheckBoxMenuItem jcmTransparent;
    protected JCheckBoxMenuItem jcmCovered;
    protected JCheckBoxMenuItem jcmMarked;
    protected JCheckBoxMenuItem jcmHidden;
    protected JMenuPlus menuToggles;
    protected JMenu infoMenu;
    protected JMenu moveMenu;
    protected JMenu stackMenu;
    /**
     * Holds the "Stack with" items added by the latest show so the next show can remove them; it
     * is null whenever none were added.
     */
    protected ArrayList<JMenuItem> terrainStacks;

    public StandardGamePiecePopupMenu()
    {
        // The text becomes the disabled header item until setGamePiece replaces it.
        this ("Piece Note Editor");
    }

    public
    StandardGamePiecePopupMenu(String sPieceInfo)
    {
        super();

        // The header only shows text and is never clickable; setGamePiece and SetState overwrite
        // its text with the piece label and ID.
        miID = new JMenuItem(sPieceInfo);
        miID.setEnabled(false);
        this.add(miID);

        this.miAddPieceHere = new JMenuItem("Add Piece Here...");
        this.miAddPieceHere.setActionCommand(ACTION_ADD_PIECE_HERE);
        this.add(this.miAddPieceHere);
        this.miAddPieceHere.addActionListener(this);

        this.infoMenu = new JMenu("Piece Info");       
        
        menuOptions = new JMenuPlus("Options");
        // The command lets SetState locate this submenu in a copied menu, because it looks items
        // up by command rather than by reference.
        menuOptions.setActionCommand("OPTIONS");

        // Covered checkbox
        this.jcmCovered = new JCheckBoxMenuItem("Covered?");
        this.jcmCovered.setActionCommand(TOGGLE_COVERED);
        this.jcmCovered.addActionListener(this);

        // Marked checkbox
        this.jcmMarked = new JCheckBoxMenuItem("Marked?");
        this.jcmMarked.setActionCommand(TOGGLE_MARKED);
        this.jcmMarked.addActionListener(this);

        // Hidden checkbox
        this.jcmHidden = new JCheckBoxMenuItem("Hidden?");
        this.jcmHidden.setActionCommand(TOGGLE_HIDDEN);
        this.jcmHidden.addActionListener(this);

        // Background Color menus
        this.menuBGColor = colorHandler.getJMenu("Background",this, ACTION_BACKGROUND_COLOR);
        this.jcmTransparent = new JCheckBoxMenuItem("Transparent?");
        this.jcmTransparent.setActionCommand(TOGGLE_TRANSPARENT);
        this.jcmTransparent.addActionListener(this);
        this.menuBGColor.insert(jcmTransparent, 0);
        this.jcmScaleImage = new JCheckBoxMenuItem("Scale Icon?");
        this.jcmScaleImage.setActionCommand(TOGGLE_SCALE_IMAGE);
        this.jcmScaleImage.addActionListener(this);
        this.menuBGColor.insert(this.jcmScaleImage, 1);

        // Text Color menus
        this.menuTextColor = colorHandler.getJMenu("Text Color",this, ACTION_LABEL_COLOR);
        // The text colour submenu itself carries ACTION_LABEL_MENU, while its colour entries carry
        // ACTION_LABEL_COLOR_ as set through the handler.
        this.menuTextColor.setActionCommand(ACTION_LABEL_MENU);
        this.jcmShowLabel = new JCheckBoxMenuItem("Show");
        this.jcmShowLabel.setActionCommand(TOGGLE_SHOW_LABEL);
        this.jcmShowLabel.addActionListener(this);        
        this.menuTextColor.insert(this.jcmShowLabel, 0);

        // Border Color menu
        this.menuBorderColor = colorHandler.getJMenu("Border", this,ACTION_BORDER_COLOR);
        this.jcmShowBorder = new JCheckBoxMenuItem("On/Off");
        this.jcmShowBorder.setActionCommand(TOGGLE_SHOW_BORDER);
        this.jcmShowBorder.addActionListener(this);
        this.menuBorderColor.insert(this.jcmShowBorder, 0);

        // Cover color
        this.menuCoverColor = colorHandler.getJMenu("Cover Color", this, ACTION_COVER_COLOR);
        
        // Stripe Color
        this.menuStripeColor = colorHandler.getJMenu("Stripe Color", this, ACTION_STRIPE_COLOR);

        // The Options submenu groups the three state toggles and the cover, stripe and text colour
        // submenus; background and border colours stay at the top level.
        menuOptions.add(jcmHidden);
        menuOptions.add(jcmCovered);
        menuOptions.add(jcmMarked);
        
        menuOptions.add(menuCoverColor);
        menuOptions.add(menuStripeColor);
        menuOptions.add(menuTextColor);

           
        this.add(this.infoMenu);
        this.add(this.menuOptions);
        this.add(this.menuBGColor);        
        this.add(this.menuBorderColor);        

        
        // Size menus
        this.menuSize = new JMenuPlus("Size");
        this.menuWidth = new JMenuPlus("Width");
        this.menuHeight = new JMenuPlus("Height");
        this.menuSize.add(this.menuWidth);
        this.menuSize.add(this.menuHeight);
        
        this.menuSize.add(new JSeparator());
        
        // Parallel arrays: menu i gets prefix sActions[i], so for each size string s the Size menu
        // adds an item labelled s + "x" + s with command ACTION_SIZE_CHANGE_ + s, and Width and
        // Height add items labelled s. With n sizes that makes 3n items.
        JMenuPlus[] menuPluses = {this.menuSize, menuWidth, menuHeight};
        String[] sActions = {ACTION_SIZE_CHANGE, ACTION_WIDTH_CHANGE, ACTION_HEIGHT_CHANGE};
        // Every size string must parse as an int, since actionPerformed runs Integer.parseInt on
        // the suffix and does not catch a failure.
        String[] sSizes = GamePiece.getSizes();
        for (int i = 0; i < menuPluses.length; i++) 
        {
            for (int j = 0; j < sSizes.length; j++) 
            {
                JMenuItem mi = null;
                if (menuPluses[i] == this.menuSize)
                {
                	 mi = new JMenuItem(sSizes[j] + "x" + sSizes[j]);
                }
                else
                {
                	 mi = new JMenuItem(sSizes[j]);
                }
                mi.setActionCommand(sActions[i] + sSizes[j]);
                mi.addActionListener(this);
                menuPluses[i].add(mi);                
            }
        }        
        this.add(menuSize);
        this.add(new JSeparator());
        // remove piece item
        this.miRemove = new JMenuItem("Remove Piece");
        this.miRemove.setActionCommand(ACTION_REMOVE);
        this.miRemove.addActionListener(this);
        this.add(miRemove);
        JMenuItem miDiscard = new JMenuItem("Discard Piece");
        miDiscard.setActionCommand(ACTION_DISCARD);
        miDiscard.addActionListener(this);
        this.add(miDiscard);
        this.add(new JSeparator());
         
        this.moveMenu = new JMenu("Move");  
        // The Stack submenu starts with the list and rotate items; show appends terrain entries
        // after them and removes them again on the next show.
        this.stackMenu = new JMenu("Stack");;
         
        
        // take back move item
        JMenuItem mi = new JMenuItem("Undo Last Move");
        mi.setActionCommand(ACTION_TAKE_BACK);
        mi.addActionListener(this);
        this.moveMenu.add(mi);
        // The field keeps this item so show and cleanUp can reach it after the local variable is
        // reused for the next items.
        this.miTakeBack = mi;

        //Move action
        mi = new JMenuItem("Move To...");
        mi.setActionCommand(ACTION_MOVETO);
        mi.addActionListener(this);
        this.moveMenu.add(mi);
        this.miGoto = mi;
 
        
        this.add(this.moveMenu);
        this.add(this.stackMenu);
                      
        //List Pieces in Same Location
        mi = new JMenuItem("Show All Pieces in Stack...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_LIST_PIECES);
        this.stackMenu.add(mi);

        mi = new JMenuItem("Rotate Stack");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_ROTATE_STACK);
        this.stackMenu.add(mi);

        
        mi = new JMenuItem("View Info...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_VIEW_INFO);
        this.infoMenu.add(mi);            
        
        miReveal = new JMenuItem("Reveal Info...");
        miReveal.addActionListener(this);
        miReveal.setActionCommand(ACTION_REVEAL_INFO);
        this.infoMenu.add(miReveal);
        
        mi = new JMenuItem("Reveal All Info");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_REVEAL_ALL_INFO);
        this.infoMenu.add(mi);
        
        mi = new JMenuItem("Edit Note");
        mi.setActionCommand(ACTION_EDIT_PIECE);
        mi.addActionListener(this);
        this.infoMenu.add(mi);
        this.miEditPiece = mi;
        
        miTransferOwner = new JMenuItem("Transfer Ownership...");
        miTransferOwner.addActionListener(this);
        miTransferOwner.setActionCommand(ACTION_TRANSFER_OWNERSHIP);
        // Transfer Ownership is added at the top level, not under Piece Info, so it stays visible
        // even while the info submenu is closed.
        this.add(miTransferOwner);

        miRename = new JMenuItem("Rename...");
        miRename.addActionListener(this);
        miRename.setActionCommand(ACTION_RENAME);
        this.infoMenu.add(miRename);
        
        this.infoMenu.add(new JSeparator());
        miImport = new JMenuItem("Import...");
        miImport.addActionListener(this);
        miImport.setActionCommand(ACTION_IMPORT);
        this.infoMenu.add(miImport);

        
        mi = new JMenuItem("Export...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_EXPORT);
        this.infoMenu.add(mi);
        
        mi = new JMenuItem("Export JSON...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_EXPORT_JSON);
        this.infoMenu.add(mi);

        this.add(new JSeparator());
        
        // The Group submenu is added to the popup before the range-ring item but filled
        // afterwards; items added to a JMenu later still appear in it.
        JMenu menu = new JMenu("Group");
        this.add(menu);
        
        mi = new JMenuItem("Manage Radius Rings...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_MANAGE_RANGE);
        this.add(mi);         
        
        this.menuGroups = menu;
        // Tag matched by SetState with findActionItem("GROUPS").
        this.menuGroups.setActionCommand("GROUPS");
        
        mi = new JMenuItem("Add To Group...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_ADD_TO_GROUP);
        menu.add(mi);
        
        mi = new JMenuItem("Remove From Group...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_REMOVE_FROM_GROUP);
        menu.add(mi);
        
        mi = new JMenuItem("List Groups...");
        mi.addActionListener(this);
        mi.setActionCommand(ACTION_LIST_GROUPS);
        menu.add(mi);
    }

    /**
     * Flattens infoMenu into an array in depth-first order, so callers can reuse its items
     * elsewhere; the items themselves are returned, not copies.
     */
    public JMenuItem[] getInfoMenuItems ()
    {
        Vector v = new Vector();
        addJMenuItems(v,infoMenu);
        return (JMenuItem[]) v.toArray(new JMenuItem[0]);
    }//getInfoMenuItems
    
    /**
     * Walks getSubElements recursively. For a JMenu the only child is its popup menu, which is not
     * a JMenuItem, so the recursion passes through it to reach the real items. JSeparators are not
     * MenuElements and are left out. Each element is also printed to standard output.
     */
    private void addJMenuItems (Vector v, MenuElement elem)
    {
        // we are given a parent and need to find all
        // sub menus and items, call this.
        System.out.println("STBTMP:createBattleBoardPopupMenu:This item is " + elem.toString());

        MenuElement[] children = elem.getSubElements();
        // Guards against a null array; an empty array simply skips the loop.
        if (children == null)
            return;

        for (int i=0;i<children.length;i++)
        {
            System.out.println("STBTMP:createBattleBoardPopupMenu:This sub item is " + children[i].toString());
            if (children[i] instanceof JMenuItem)
            {
                System.out.println("STBTMP:createBattleBoardPopupMenu:This JMenuItem is " + ((JMenuItem)children[i]).getText());
                // The parent is added before recursing, so a submenu precedes its own items in the
                // result.
                v.add (children[i]);
            }
            // in case of nested menus ...
            addJMenuItems(v, children[i]);
        }
    }//addJMenuItems
    
    /**
     * called when we are thinking about getting rid of this class.
     * The issue is that it may have a lot of circular references.
     */
    public void cleanUp()
    {
        // Detaches this listener from the menu's items through the shared static helper before the
        // fields are nulled. After cleanUp, show and setGamePiece would throw
        // NullPointerException, because they use these fields without checks.
        GamePiecePopupMenu.removeListeners(this, this);
        
        this.menuGroups = null;
        this.menuBGColor = null;
        this.menuTextColor  = null;
        this.menuBorderColor = null;
        this.menuCoverColor  = null;
        this.menuWidth = null;
        this.menuHeight = null;
        this.menuOptions = null;
        this.miRemove = null;
        this.miEditPiece = null;
        this.miTransferOwner = null;
        this.miGoto = null;
        this.miID = null;
        this.miReveal = null;
        this.miTakeBack = null;
        this.miAddPieceHere = null;
        this.miRename = null;       
        this.menuSize = null;
        this.jcmShowLabel = null;
        this.jcmScaleImage = null;
        this.jcmShowBorder = null;
        this.jcmTransparent = null;
        this.jcmCovered = null;
        this.jcmMarked = null;
        this.jcmHidden = null;
        this.menuToggles = null;
        this.infoMenu = null;
        this.moveMenu = null;
        this.stackMenu = null;
        
        // The superclass cleanup runs last, after this class has released its own references.
        super.cleanUp();
    } // cleanUp
    
    
    /* (non-Javadoc)
     * @see gub.gp.GamePiecePopupMenu#show(java.awt.Component, int, int)
     */
    public void show(Component c, int x, int y)
    {
    	// Stays null unless the piece has a plugin that is not in player mode; in that case it
    	// holds the plugin's list of popup actions.
    	Vector playerPluginMenuItems = null;
    	
        // show reads gpSelected without a null check, so setGamePiece must have been given a piece
        // first.
        boolean bOwner = this.gpSelected.isOwner(GUB.getGUB().getUserName());
        // True when the piece's owner is the placeholder user "nobody", which
        // TransferOwnershipRunnable offers as the first choice.
        boolean bNobody = this.gpSelected.isOwner("nobody"); // nobody can change
        
        
        if ((this.gpSelected.getGamePlugin() != null)
			&& !this.gpSelected.getGamePlugin().isInPlayerMode()) 
		{
        	playerPluginMenuItems = this.gpSelected.getGamePlugin().getPlayerPiecePopupMenuActions();
		}        
                
        // Every setEnabled call below runs after this and overrides whatever it did for those
        // particular items.
        UIUtil.disableActionItems(this.getComponents(), playerPluginMenuItems); // do this first in case we set it to true later
                   

        this.miRename.setEnabled(bOwner);
        this.miRemove.setEnabled(bOwner);
        this.miGoto.setEnabled(bOwner);
        this.miReveal.setEnabled(bOwner);        
        this.menuGroups.setEnabled(bOwner);
        
        // transfer is success if owner or superUser or (nobody e.g. not bOwner, but anybody can take)
        this.miTransferOwner.setEnabled(bOwner || bNobody || GUB.isSuperUser());
        
        this.menuOptions.setEnabled(bOwner);

        this.jcmCovered.setEnabled(bOwner);
        this.jcmMarked.setEnabled(bOwner);
        this.jcmHidden.setEnabled(bOwner);
        this.miEditPiece.setEnabled(bOwner);        
        this.miTakeBack.setEnabled(bOwner);
        
        // Rebuilt on every show, because the piece may have moved to a location with different
        // stackable terrain since the last display.
        setStackableTerrainPieceMenus (this.gpSelected);
        
        // Called last so the menu appears only after all enabled states and terrain entries are up
        // to date.
        super.show(c, x, y);
                  
    }
    
    public MenuListener createMenuListener(JMenu menu)
    {
        // The listener captures the piece selected at this moment and keeps it even if gpSelected
        // later changes.
        return new StandardGamePiecePopupMenu.SetState(menu, this.gpSelected);
    }
    
    public JMenu createMenu()
    {
        // The inherited builder creates the menu; attaching SetState afterwards makes its items
        // refresh each time the menu opens.
        JMenu menu = super.createMenu();
        MenuListener ml = createMenuListener(menu);
        menu.addMenuListener(ml);        
        return menu;
    }
    
    /**
     * Updates the enabled and checked state of a piece menu's items when it is selected.
     */
    public class
    SetState
    implements MenuListener
    {
        /**
         * Piece fixed when the listener was created. The item fields below are looked up in the
         * copied menu's components and stay null when no item there carries the matching command,
         * which is why menuSelected checks each one.
         */
        GamePiece gpSelected;

        protected JCheckBoxMenuItem jcmShowLabel;
        protected JCheckBoxMenuItem jcmScaleImage;
        protected JCheckBoxMenuItem jcmShowBorder;
        protected JCheckBoxMenuItem jcmTransparent;
        protected JCheckBoxMenuItem jcmCovered;
        protected JCheckBoxMenuItem jcmMarked;
        protected JCheckBoxMenuItem jcmHidden;
        protected JMenu menuOptions;
        protected JMenu menuGroups;
        protected JMenuItem miRemove;
        protected JMenuItem miRename;
        protected JMenuItem miReveal;
        protected JMenuItem miGoto;
        protected JMenuItem miEditPiece;
        protected JMenuItem miTakeBack;

        /** Constructor
         */
        public SetState(JMenu menu, GamePiece gpSelected)
        {
            this.gpSelected = gpSelected;
            // Each lookup scans menu.getMenuComponents() for an item with the given action
            // command, then casts it to the expected Swing type.
            jcmShowLabel  = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_SHOW_LABEL);
            jcmScaleImage  = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_SCALE_IMAGE);
            jcmShowBorder  = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_SHOW_BORDER);
            jcmTransparent = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_TRANSPARENT);
            jcmCovered  = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_COVERED);
            jcmMarked  = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_MARKED);
            jcmHidden  = (JCheckBoxMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), TOGGLE_HIDDEN);
            menuOptions = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "OPTIONS");
            menuGroups = (JMenu) UIUtil.findActionItem(menu.getMenuComponents(), "GROUPS");
            miRename = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),ACTION_RENAME);
            miRemove = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),ACTION_REMOVE);
            miReveal = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),ACTION_REVEAL_INFO);
            miGoto = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),ACTION_MOVETO);
            miEditPiece = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),ACTION_EDIT_PIECE);
            miTakeBack = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(),ACTION_TAKE_BACK);
            
        }

        public void menuSelected(MenuEvent e)
        {
            // Without a piece there is nothing to mirror, so the menu keeps its previous state.
            if (this.gpSelected == null)
                return;

            boolean bOwner = this.gpSelected.isOwner(GUB.getGUB().getUserName());            
                                
            JMenu menu = (JMenu) e.getSource();
            Vector playerPluginMenuItems = null;
            
            // Same plugin test as show: the plugin's piece-menu actions are gathered only when the
            // piece has a plugin that is not in player mode.
            if ((this.gpSelected.getGamePlugin() != null)
    			&& !this.gpSelected.getGamePlugin().isInPlayerMode()) 
    		{
            	playerPluginMenuItems = this.gpSelected.getGamePlugin().getPlayerPieceMenuActions();
    		}


            // Runs before the owner checks below, so items those checks handle end up with the
            // owner-based state.
            UIUtil.disableActionItems(menu.getMenuComponents(), playerPluginMenuItems); // do this first in case we set it to true later


            if (this.miRename != null)
                this.miRename.setEnabled(bOwner);

            if (this.miRemove != null)
                this.miRemove.setEnabled(bOwner && this.gpSelected.isRemovable());


            if (this.miReveal != null)
                this.miReveal.setEnabled(bOwner);

            if (this.miEditPiece != null)
                this.miEditPiece.setEnabled(bOwner);

            if (this.miTakeBack != null)
                this.miTakeBack.setEnabled(bOwner);

            if (this.miGoto != null)
                this.miGoto.setEnabled(bOwner);

            if (this.jcmCovered != null)
            {
                this.jcmCovered.setEnabled(bOwner);
                // Each checkbox's tick mirrors the piece's current flag, so the menu shows the
                // real state even if it changed elsewhere since the last opening.
                this.jcmCovered.setState(this.gpSelected.isCovered());
            }
            
            if (this.jcmMarked != null)
            {
                this.jcmMarked.setEnabled(bOwner);
                this.jcmMarked.setState(this.gpSelected.isMarked());
            }

            if (this.jcmHidden != null)
            {
                this.jcmHidden.setEnabled(bOwner);
                this.jcmHidden.setState(this.gpSelected.isHidden());
            }

            if (this.menuOptions != null)
            {
                this.menuOptions.setEnabled(bOwner);
            }

            if (this.menuGroups != null)
            {
                this.menuGroups.setEnabled(bOwner);                
            }
            
            
            // This writes to the outer popup's header item. A covered piece shows only its ID, so
            // its label stays hidden; for ID 7 that gives "Piece ID: 7", while an uncovered piece
            // labelled L gives "L (ID: 7)".
            if (this.gpSelected.isCovered() == true)
            {
                 miID.setText("Piece ID: " + this.gpSelected.getID());
            }
            else
            {
                miID.setText(this.gpSelected.getLabel() + " (ID: " + this.gpSelected.getID() + ")");
            }
            miID.setEnabled(false);

            // Appearance checkboxes are only ticked to match the piece; their enabled state is
            // left as set above.
            if (this.jcmTransparent != null)
                this.jcmTransparent.setState(this.gpSelected.isTransparent());

            if (this.jcmShowLabel != null)
                this.jcmShowLabel.setState(this.gpSelected.getShowLabel());

            if (this.jcmShowBorder != null)
                this.jcmShowBorder.setState(this.gpSelected.getShowBorder());

            if (this.jcmScaleImage != null)
                this.jcmScaleImage.setState(this.gpSelected.getScaleImage());

			// transfer is success if owner or superUser
			if (StandardGamePiecePopupMenu.this.miTransferOwner != null)
				StandardGamePiecePopupMenu.this.miTransferOwner.setEnabled(bOwner
						|| GUB.isSuperUser());
            
        } // menu selected

        /**
         * Nothing to restore when the menu closes; state is recomputed on the next selection.
         */
        public void menuDeselected(MenuEvent e)
        {
        }

        public void menuCanceled(MenuEvent e)
        {
        }

    } // inner class SetState


    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event)
    {
    	// Colour items are identified by command, and the colour to apply is read from the source
    	// item's background, so every source must be a JMenuItem for the cast below to hold.
    	Color clr;

        // Returns before locking, so the finally block never unlocks a lock that was not taken.
        if (this.gpSelected == null)
        {
            System.out.println("STBTMP:gpselected is null");
            return;
        }

        Util.debug("GamePiecePopupMenu.actionPerformed(): "
                   + event.getActionCommand());

        try
        {

            // The lock is taken before entering the synchronized block and released in finally, so
            // the early returns inside the branches below still unlock.
            this.gpSelected.lockParentComp();

            synchronized (this.gpSelected)
            {


                // Read for every command, though only the five colour branches use it.
                clr = ((JMenuItem) event.getSource()).getBackground();

                if (event.getActionCommand().equals(ACTION_EDIT_PIECE))
                {
                    System.out.println("Edit Note");
                    GamePiece.editNote(this.gpSelected);                    
                }
                else if (event.getActionCommand().equals(ACTION_REMOVE))
                {
                    this.gpSelected.removePiece();
                }
                else if (event.getActionCommand().equals(ACTION_DISCARD))
                {
                    this.gpSelected.discardPiece();
                }
                else if (event.getActionCommand().equals(ACTION_ADD_PIECE_HERE))
                {
                    // The board is told where to add before addPiece runs, so the new piece goes
                    // to this piece's location.
                    this.gpSelected.getGameBoard().setAddPieceLocation(this.gpSelected.getBoardLocation()) ;
                    this.gpSelected.getGameBoard().addPiece();
                }
                else if (event.getActionCommand().equals(ACTION_MANAGE_RANGE))
			    {
			        // Only local pieces may edit range rings; for others the command silently does
			        // nothing.
			        if (!gpSelected.isLocal())
			            return;
			        DlgManageRangeList  rr = new DlgManageRangeList(gpSelected.notifyFrame(), gpSelected.getRangeRadiusList());
			        // setVisible blocks until the dialog closes; on cancel the piece's list is
			        // left untouched.
			        rr.setVisible(true); // blocks
			        
			        if (rr.wasCancelled())
			        	return;	// did nothing
			        
			        gpSelected.setRangeRadiusList(rr.getRangeRingList());
			    }
                else if (event.getActionCommand().equals(ACTION_BACKGROUND_COLOR))
                {
                	// The colour commands are compared with equals against the full strings, so
                	// only an exact command applies each colour.
                	this.gpSelected.setBackground(clr);
                }
                else if (event.getActionCommand().equals(ACTION_LABEL_COLOR))
                {
                	this.gpSelected.setTextColor(clr);
                }
                else if (event.getActionCommand().equals(ACTION_BORDER_COLOR))
                {
                	this.gpSelected.setBorderColor(clr);
                }
                else if (event.getActionCommand().equals(ACTION_COVER_COLOR))
                {
                	this.gpSelected.setCoverColor(clr);
                }
                else if (event.getActionCommand().equals(ACTION_STRIPE_COLOR))
                {
                	this.gpSelected.setStripeColor(clr);
                }
                
                else if (event.getActionCommand().equals(ACTION_VIEW_INFO))
                {
                     this.gpSelected.viewInfo();                                         
                }

                else if (event.getActionCommand().equals(ACTION_REVEAL_INFO))
                {
                    this.gpSelected.revealInfo();
                }

                else if (event.getActionCommand().equals(ACTION_REVEAL_ALL_INFO))
                {
                    this.gpSelected.revealAllInfo();
                }

                //
                // Take back move
                //
                else if (event.getActionCommand().equals(ACTION_TAKE_BACK))
                {
                    this.gpSelected.takeBackMove();
                }

                //
                // Size
                //
                else if (event.getActionCommand().startsWith(ACTION_SIZE_CHANGE))
                {
                    // With the command ACTION_SIZE_CHANGE_ + "40", dropping the prefix's 19
                    // characters leaves "40", and the piece becomes 40 by 40; a suffix that is not
                    // a number throws NumberFormatException out of this method once finally has
                    // unlocked.
                    String sSize = new String(event.getActionCommand().substring(ACTION_SIZE_CHANGE.length()));
                    this.gpSelected.setSize(Integer.parseInt(sSize), Integer.parseInt(sSize));
                }
                //
                // Width
                //
                else if (event.getActionCommand().startsWith(ACTION_WIDTH_CHANGE))
                {
                    String sWidth = new String(event.getActionCommand().substring(ACTION_WIDTH_CHANGE.length()));
                    // Width comes from the command and the current height is kept.
                    this.gpSelected.setSize(Integer.parseInt(sWidth), this.gpSelected.getSize().height);                    
                }
                //
                // Height
                //
                else if (event.getActionCommand().startsWith(ACTION_HEIGHT_CHANGE))
                {
                    String sHeight = new String(event.getActionCommand().substring(ACTION_HEIGHT_CHANGE.length()));
                    // Height comes from the command and the current width is kept.
                    this.gpSelected.setSize (this.gpSelected.getSize().width,Integer.parseInt(sHeight));
                }

                else if (event.getActionCommand().startsWith(TOGGLE_SHOW_LABEL) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    // Swing has already flipped the checkbox before firing, so getState is the new
                    // value to apply.
                    JCheckBoxMenuItem jcmShowLabel = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setShowLabel(jcmShowLabel.getState());
                }

                else if (event.getActionCommand().startsWith(TOGGLE_SHOW_BORDER) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    JCheckBoxMenuItem jcmShowBorder = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setShowBorder(jcmShowBorder.getState());
                }

                else if (event.getActionCommand().startsWith(TOGGLE_TRANSPARENT) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    JCheckBoxMenuItem jcmTransparent = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setTransparent(jcmTransparent.getState());
                }

                else if (event.getActionCommand().startsWith(TOGGLE_SCALE_IMAGE) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    JCheckBoxMenuItem jcmScaleImage = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setScaleImage(jcmScaleImage.getState());
                }

                else if (event.getActionCommand().startsWith(TOGGLE_COVERED) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    JCheckBoxMenuItem jcmCovered = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setCovered(jcmCovered.getState());
                }
                else if (event.getActionCommand().startsWith(TOGGLE_MARKED) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    JCheckBoxMenuItem jcmMarked = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setMarked(jcmMarked.getState());                    
                }
                else if (event.getActionCommand().startsWith(TOGGLE_HIDDEN) && event.getSource() instanceof JCheckBoxMenuItem)
                {
                    JCheckBoxMenuItem jcmHidden = (JCheckBoxMenuItem) event.getSource();
                    this.gpSelected.setHidden(jcmHidden.getState());
                }

                //
                // Rename
                //
                else if (event.getActionCommand().equals(ACTION_RENAME))
                {
                    String sPrompt = "Change the name to:";


                    // This overload uses the current label as the dialog title and starts with an
                    // empty field; it returns null on cancel, which leaves the name unchanged.
                    String sNewName = JOptionPane.showInputDialog(
                    this.gpSelected.notifyParentComponent(), sPrompt,
                    this.gpSelected.getLabel(), JOptionPane.PLAIN_MESSAGE);
                    
                    if (sNewName != null)
                    {

	                    // The new name is checked against all pieces' "Label" attributes through
	                    // the controller; on a match the piece keeps its old label and the user is
	                    // told.
	                    if (this.gpSelected.getGameController().gamePieceExistsByAttribute("Label", sNewName))
	                    {
	                        JOptionPane.showMessageDialog(this.gpSelected.notifyParentComponent(), "Sorry but the name " + sNewName + " is already used.");
	                    }
	                    else
	                    {
	                        this.gpSelected.setLabel(sNewName);
	                    }
                    }
                }

                //
                // Flip (does nothing)
                //
                else if (event.getActionCommand().equals(ACTION_FLIP))
                {
                }

                else if (event.getActionCommand().equals(ACTION_LIST_GROUPS))
                {                              
                    // Shows the piece's groups under its label; nothing on the piece changes.
                    new ListGroupDlg(gpSelected.notifyFrame(),gpSelected.getLabel(),gpSelected.getGroups(),true);
                }

                else if (event.getActionCommand().equals(ACTION_ADD_TO_GROUP))
                {
                    AddGroupDlg agrp = new AddGroupDlg(gpSelected.notifyFrame(),gpSelected.getGameController().getGroupNames(2),
                                                       "Add Piece to Group","Enter/select group to join",true);
                    // A null result means the dialog was dismissed, and nothing is added.
                    String groupName = agrp.getGroupName();
                    if (groupName != null)
                    {
                        groupName = groupName.trim();
                        // Names starting with "+" are refused here; the remove branch below treats
                        // a leading "+" on stored names as a marker and strips it before display.
                        if (groupName.startsWith("+"))
                            JOptionPane.showMessageDialog(this.gpSelected.notifyParentComponent(), "Sorry but group names can not begin with the plus sign.");
                        else {
                            gpSelected.addGroup(groupName,1);
                        }
                    }
                    // Returns inside try; finally still releases the parent component lock.
                    return;
                } // ACTION_ADD_TO_GROUP
                else if (event.getActionCommand().equals(ACTION_REMOVE_FROM_GROUP))
                {
                    Vector groups = gpSelected.getGroups();

                    // Both a null vector and an empty vector count as "no groups".
                    if (groups == null || groups.size() == 0)
                    {
                        JOptionPane.showMessageDialog(this.gpSelected.notifyParentComponent(), "Sorry but this piece is not assigned to any groups.");
                    }
                    else
                    {
                        // Builds display names with one leading "+" removed; a stored "+Alpha" is
                        // shown as "Alpha", and that stripped name is what reaches removeGroup.
                        String[] groupList = new String[groups.size()];
                        for (int i=0;i<groups.size();i++)
                        {
                            String s = (String)groups.elementAt(i);
                            if (s.startsWith("+"))
                            {
                                String s2 = new String(s.substring("+".length()));
                                groupList[i] = s2;
                            }
                            else
                                groupList[i] = s;

                        }
                        String sPrompt = "Select a group to remove piece from:";

                        // Offers the names as a fixed choice list with no default; it returns null
                        // on cancel.
                        String sGroupName = (String) JOptionPane.showInputDialog(
                                       gpSelected.notifyParentComponent(), sPrompt,
                                       "Remove From Group",
                                       JOptionPane.QUESTION_MESSAGE,
                                       null,
                                       groupList,
                                       null);

                        if (sGroupName != null)
                        {
                            String groupName = sGroupName.trim();
                            gpSelected.removeGroup(groupName);
                        }
                        return;
                    }
                } // ACTION_REMOVE_FROM_GROUP

                else if (event.getActionCommand().equals(ACTION_ROTATE_STACK))
                {
                    this.gpSelected.rotateStack();
                }
                
                else if (event.getActionCommand().equals(ACTION_EXPORT))
                {
                	// Only the owner may export; anyone else gets a message and nothing is
                	// written.
                	if (!gpSelected.isOwner(GUB.getGUB().getUserName())) {
                		JOptionPane.showMessageDialog(gpSelected.notifyParentComponent(), "Sorry. You must be the owner to export the piece");                		
                		return;
                	}
 
					
					// The saver starts in the current directory and holds the exported text
					// beforehand; the extension is the plugin ID plus "_piece", matching the
					// filter that import uses.
					JFileSaver jFs = new JFileSaver(".");
					jFs.setTextToSave( GamePiece.exportString(gpSelected));
					jFs.setFileFilter(new ExtensionFilter(
							gpSelected.getGamePlugin().getPluginId() + "_piece",
							gpSelected.getGamePlugin().getPluginName() + " Piece"));
					jFs.setExtension(gpSelected.getGamePlugin().getPluginId() + "_piece");
					jFs.showSaveDialog(Util.getFirstFrame(gpSelected));
					
                }
                else if (event.getActionCommand().equals(ACTION_EXPORT_JSON))
                {
                	if (!gpSelected.isOwner(GUB.getGUB().getUserName())) {
                		JOptionPane.showMessageDialog(gpSelected.notifyParentComponent(), "Sorry. You must be the owner to export the piece");                		
                		return;
                	}
 
					
					JFileSaver jFs = new JFileSaver(".");
					// Same owner rule and flow as the plain export, but it writes JSON with a
					// .json extension.
					jFs.setTextToSave( GamePiece.exportJson(gpSelected));
					jFs.setFileFilter(new ExtensionFilter(
							"json",
							"JSON File"));
					jFs.setExtension("json");
					jFs.showSaveDialog(Util.getFirstFrame(gpSelected));              
                }
                else if (event.getActionCommand().equals(ACTION_IMPORT))
                {

					// No owner check here; import accepts files using the same plugin-based
					// "_piece" extension that export writes.
					JFileSaver jFs = new JFileSaver(".");
					jFs.setFileFilter( new ExtensionFilter (gpSelected.getGamePlugin().getPluginId() + "_piece", gpSelected.getGamePlugin().getPluginName() + " Piece"));
					
					// Only CANCEL_OPTION stops the import; any other result carries on.
					if (jFs.showOpenDialog(Util.getFirstFrame(gpSelected)) == JFileChooser.CANCEL_OPTION) {
						return;
					}
					try {
						// The text for the import is read from jFs.getTextToSave() after the open
						// dialog returns.
						GamePiece.importString(gpSelected, jFs.getTextToSave());
					} catch (LoadFailedException lfe) {
						lfe.printStackTrace();
						// Only LoadFailedException is caught and shown in a dialog; any other
						// exception leaves this method after finally unlocks.
						JOptionPane.showMessageDialog(gpSelected, lfe.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
					}                	
                }
                else if (event.getActionCommand().equals(ACTION_TRANSFER_OWNERSHIP))
                {
                	 String sNewName;
                	 
                	 // A superuser types any name freely; other users pick from the server's user
                	 // list through TransferOwnershipRunnable.
                	 if (GUB.isSuperUser())
                	 {
                	 	sNewName = JOptionPane.showInputDialog(
	                        gpSelected.notifyParentComponent(),
	                        "Select a person to transer to:",
	                        "Transfer Ownership to",
	                        JOptionPane.QUESTION_MESSAGE);

                	 	if (sNewName != null)
                        {
                            // A null result means the dialog was cancelled, and ownership is
                            // unchanged.
                            gpSelected.setOwner(sNewName);                        			
                        }
                	 	
                	 }
                	 else
                	 {
                	 	// Ownership is not changed here; the runnable's run(List) shows the choice
                	 	// and sets the owner once it receives the user list.
                	 	gpSelected.getGamePanel().requestUserList(
                	 		new TransferOwnershipRunnable(gpSelected)
                	 	);
                	 }
                	 
                }
                else if (event.getActionCommand().equals(ACTION_MOVETO))
                {

                    // The field starts with the piece's current board location string, so the user
                    // edits the existing value.
                    String sNewBoardLocation = (String) JOptionPane.showInputDialog(
                        this.gpSelected.notifyParentComponent(), "Enter new Location:",
                    "Move To Location", JOptionPane.WARNING_MESSAGE, null, null, this.gpSelected.getBoardLocationString());

                    if (sNewBoardLocation != null)
                    {
                        try
                        {
                            // can throw up dialogs if invalid locations
                            this.gpSelected.setBoardLocationString(sNewBoardLocation, true);

                            // The pixel position is derived from the new board location after it
                            // is set, so both stay consistent.
                            this.gpSelected.calcPositionFromBoardLocation();

                        }
                        catch (Throwable t)
                        {
                            // Any failure, including errors the setter raises for a bad location
                            // string, ends in this one message, and the method returns.
                            JOptionPane.showMessageDialog(this.gpSelected.notifyParentComponent(), "Invalid Board Location");
                            return;
                        }

                    }

                }
                else if (event.getActionCommand().equals(ACTION_LIST_PIECES))
      
                {
                    // Lists the pieces that share this piece's position.
                    gpSelected.listSamePosPieces();
                }
                else if (event.getActionCommand().startsWith(ACTION_STACK_WITH_TERRAIN)) {
                	// Takes the terrain ID from the command: "ACTION_STACK_WITH_TERRAIN" is 25
                	// characters, so a command ending in "T5" yields "T5".
                	String pieceId = event.getActionCommand().substring(ACTION_STACK_WITH_TERRAIN.length());
                	TerrainPiece tp = gpSelected.getGameController().getTerrainPiece(pieceId);
                	// The link is recorded both ways: the game piece stores the terrain ID and the
                	// terrain's attributes store the game piece's ID.
                	gpSelected.setStackPiece(pieceId);
                	tp.getAttributes().addPieceToStack(gpSelected.getID());

                }


            } // synchronized
        }
        finally
        {
            // Runs on every path, including the early returns and exceptions above, so the parent
            // component is never left locked.
            this.gpSelected.unlockParentComp();
        }

    } // actionPerformed
        
    /**
     * Callback for ChatPanel's user-list request; it carries the piece so the owner can be set
     * once the list arrives.
     */
    public static class TransferOwnershipRunnable extends ChatPanel.UserListRunnable  {

    	GamePiece gpSelected;
    	public TransferOwnershipRunnable(GamePiece gpSelected) {
    		this.gpSelected = gpSelected;
    	}    	
    	
    	public void run(List userList) {
    		 String sNewName;
    		 
    		 Vector userNames = new Vector();
    		 
    		 // Copies the received list into a Vector so the extra entry can be inserted without
    		 // touching the caller's list.
    		 userNames.addAll(userList);
    		 // "nobody" goes first; for a list of two users the choices become "nobody" followed
    		 // by those two, and picking it makes the piece claimable by anyone (see bNobody in
    		 // show).
    		 userNames.insertElementAt("nobody", 0);
    		 
    		 String[] sUserNames = Util.convertToStringArray(userNames);
    		 
    		 // A superuser again gets a free-text prompt here; only other users are limited to the
    		 // list choices.
    		 if (GUB.isSuperUser())
        	 {
        	 	sNewName = JOptionPane.showInputDialog(
                    gpSelected.notifyParentComponent(),
                    "Select a person to transer to:",
                    "Transfer Ownership to",
                    JOptionPane.QUESTION_MESSAGE);
        	 }
        	 else
        	 {
        	 	sNewName = (String) JOptionPane.showInputDialog(
                    gpSelected.notifyParentComponent(),
                    "Select a person to transer to:",
                    "Transfer Ownership to",
                    JOptionPane.QUESTION_MESSAGE,
					null,
					sUserNames, null);
        	 }
        	 
        	 // Null from either dialog means cancel, and the owner stays unchanged.
        	 if (sNewName != null)
             {
                 gpSelected.setOwner(sNewName);                        			
             }
    		
    	}
    	
    } // TransferOwnershipRunnable
    
   
	/* (non-Javadoc)
	 * @see gub.gp.GamePiecePopupMenu#setGamePiece(gub.gp.GamePiece)
	 */
	public void setGamePiece (GamePiece gp)
	{
		// The superclass stores the piece; the popup is hidden so a menu showing the previous
		// piece's state is not left on screen.
		super.setGamePiece(gp);
		setVisible(false);
		
		if (this.gpSelected == null) {
			// With no piece only the header changes; the checkboxes keep their previous ticks.
			miID.setText("Piece Options");
			return;
		}
		// Same header rule as SetState: covered pieces show only their ID.
		if (gp.isCovered() == true)
        {
             miID.setText("Piece ID: " + gp.getID());
        }
        else
        {
            miID.setText(gp.getLabel() + " (ID: " + gp.getID() + ")");
        }
        
        // The checkbox ticks are copied from the piece so the first display matches it before any
        // toggling.
        jcmTransparent.setState(gp.isTransparent());
        jcmShowLabel.setState(gp.getShowLabel());
        jcmShowBorder.setState(gp.getShowBorder());
        jcmScaleImage.setState(gp.getScaleImage());
        jcmCovered.setState(gp.isCovered());
        jcmMarked.setState(gp.isMarked());
        jcmHidden.setState(gp.isHidden());
        

        // Set here from isLocalOwner; show later overwrites it with the bOwner test before
        // display.
        miRemove.setEnabled(gp.isLocalOwner());
	}
	
	/**
	 * Adds a "Stack with" item to the Stack submenu for each stackable terrain piece at this
	 * piece's board location, replacing the items added on the previous call.
	 */
	void setStackableTerrainPieceMenus (GamePiece gp) {
		// These early returns come before the removal below, so entries from a previous call stay
		// in the menu in these cases.
		if (gp == null)
			return;
		
		if (gp.getGameController() == null) {
			return;
		}

		// remove any existing ones
		if (terrainStacks != null) {
			// Without this removal, every show would append another copy of the entries.
			for (JMenuItem mi: terrainStacks) {
				this.stackMenu.remove(mi);
			}
			terrainStacks = null;
		}

		// get terrain piece under me, and see if it is stackable
		List pList = new ArrayList();
		// Asks the controller for terrain at the piece's board location; a null result leaves the
		// submenu with only its fixed items.
		TerrainPiece [] tps = gp.getGameController().getTerrainPiecesAt(gp.getBoardLocation());
		
		if (tps == null)
			return;
		
		for (int i = 0; i < tps.length; ++i) {
			// Only terrain whose attributes mark it as a stack piece gets an entry.
			if (tps[i].getAttributes().isStackPiece()) {
				pList.add(tps[i]);
			}
		}
		
		// When nothing qualifies, terrainStacks stays null, so the next call has nothing to
		// remove.
		if (pList.size() > 0) {
			terrainStacks = new ArrayList();
			for (TerrainPiece tp: (List<TerrainPiece>) pList) {				
					// add menu option to stack with it....
					
					JMenuItem mi = new JMenuItem("Stack with "
							+ tp.getAttributes().getChatLineID());
					mi.addActionListener(this);
					// The command is ACTION_STACK_WITH_TERRAIN followed by the terrain ID, which
					// is the format actionPerformed takes apart.
					mi.setActionCommand(StandardGamePiecePopupMenu.ACTION_STACK_WITH_TERRAIN + tp.getId());
					
					this.stackMenu.add(mi);
					// Each new item is tracked so the next call can remove it from stackMenu.
					terrainStacks.add(mi);
				}
			}
				
	}

} // end class StandardGamePiecePopupMenu
