/*
 * Builds the game board's right-click menu from the menu/board_popup.xml definition, and reuses
 * the same items for a menu-bar menu and a button toolbar. Every item, toolbar button and color
 * entry reports to actionPerformed, which dispatches on the action command string to calls on the
 * shared GameBoard. show must run before the position-dependent commands, because it records the
 * click point in popupX and popupY. Paste, add-here, centering, massive add and the line-of-sight
 * string read those values later. The toolbar is assembled as a Vector of UIUtil.ToolBarDefinition
 * entries that getToolbarItems fills and the remove helpers can prune before createToolBar turns
 * it into a JToolBar.
 */
package gub.board;

import gub.GUB;
import gub.GUBProperties;
import gub.GameJFrame;
import gub.Util;
import gub.board.alarm.DlgAlarmList;
import gub.board.orders.ProcessOrdersFrame;
import gub.gp.GamePiece;
import gub.gp.MassiveAddDlg;
import gub.tp.TerrainPiece;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.XJPopupMenu;
import pd.sgbeal.util.ColorHandler;

/**
 * This is the controller/view for the game board popup menu.
 */
public class GameBoardPopupMenu extends XJPopupMenu implements ActionListener, GUBProperties, Serializable {

	/**
	 * Action command strings; each is matched in actionPerformed, and for menu items it must equal
	 * the command given in the menu definition file, since MenuUtil.findActionItem looks items up
	 * by it.
	 */
	public static final String ACTION_PASTE_HERE = "ACTION_PASTE_HERE";
	public static final String ACTION_REFRESH = "ACTION_REFRESH";
	public static final String ACTION_ROOM_DESC = "ACTION_ROOM_DESC";
	public static final String ACTION_ROLL_DICE = "ACTION_ROLL_DICE";
	public static final String ACTION_REMOVE_ALL = "ACTION_REMOVE_ALL";
	public static final String ACTION_CENTER_BOARD_ON_DOT = "ACTION_CENTER_BOARD_ON_DOT";
	public static final String ACTION_CENTER_BOARD = "ACTION_CENTER_BOARD";
	public static final String ACTION_TOGGLE_TOOLBAR = "ACTION_TOGGLE_TOOLBAR";
	public static final String ACTION_LOS_STRING = "ACTION_LOS_STRING";
	public static final String ACTION_TOOLBAR_LOS_STRING = "ACTION_TOOLBAR_LOS_STRING";
	public static final String ACTION_BOARD_COLOR = "ACTION_BOARD_COLOR";
	public static final String ACTION_LINE_COLOR = "ACTION_LINE_COLOR";
	public static final String ACTION_TEXT_COLOR = "ACTION_TEXT_COLOR";
	/**
	 * These three name submenus in the menu file that the constructor fills with color choices;
	 * when the source is a JButton they instead open the matching standalone color popup.
	 */
	public static final String ACTION_BOARD_COLOR_POPUP = "ACTION_BOARD_COLOR_POPUP";
	public static final String ACTION_LINE_COLOR_POPUP = "ACTION_LINE_COLOR_POPUP";
	public static final String ACTION_TEXT_COLOR_POPUP = "ACTION_TEXT_COLOR_POPUP";

	public static final String ACTION_ADD_PIECE = "ACTION_ADD_PIECE";
	public static final String ACTION_ADD_PIECE_HERE = "ACTION_ADD_PIECE_HERE";
	public static final String ACTION_MASSIVE_ADD_PIECE = "ACTION_MASSIVE_ADD_PIECE";
	public static final String ACTION_CHANGE_CELL_SIZE = "ACTION_CHANGE_CELL_SIZE";
	public static final String ACTION_CHANGE_BOARD_SIZE = "ACTION_CHANGE_BOARD_SIZE";
	public static final String ACTION_LIST_OF_PIECES = "ACTION_LIST_OF_PIECES";
	public static final String ACTION_SYNC_BOARD = "ACTION_SYNC_BOARD";
	public static final String ACTION_FULL_SCREEN = "ACTION_FULL_SCREEN";
	public static final String ACTION_VERSION_CHECK = "ACTION_VERSION_CHECK";
	public static final String ACTION_SHOW_CHAT = "ACTION_SHOW_CHAT";
	

	public static final String TOGGLE_PIECE_TRAILS = "TOGGLE_PIECE_TRAILS";
	/**
	 * The string value, not the constant's name, is what the menu file and toolbar button carry;
	 * actionPerformed matches it with startsWith, so any command beginning with this text also
	 * toggles labels.
	 */
	public static final String TOGGLE_SHOW_LABELS = "ACTION_SHOW_LABELS";
	public static final String TOGGLE_HIDE_AUX_WINDOWS = "TOGGLE_HIDE_AUX_WINDOWS";
	public static final String TOGGLE_BOARD_FLOATING = "TOGGLE_BOARD_FLOATING";
	public static final String SHOW_LOG = "SHOW_LOG";
	public static final String SHOW_NOTES = "SHOW_NOTES";
	
	public static final String ACTION_REMOVE_UNIT = "ACTION_REMOVE_UNIT";
	public static final String ACTION_ROTATE_STACK = "ACTION_ROTATE_STACK";
	
	public static final String ACTION_MINI_MAP = "ACTION_MINI_MAP";
	public static final String ACTION_RANGE_TRACKER = "ACTION_RANGE_TRACKER";
	public static final String ACTION_ALARM_LIST = "ACTION_ALARM_LIST";

	public static final String ACTION_EXPORT_POSITIONS = "ACTION_EXPORT_POSITIONS";
	public static final String ACTION_EXPORT_UNITS = "ACTION_EXPORT_UNITS";
	public static final String ACTION_IMPORT_MOVES = "ACTION_IMPORT_MOVES";
      public static final String ACTION_ZOOM_IN		= "ACTION_ZOOM_IN";
      public static final String ACTION_ZOOM_OUT		= "ACTION_ZOOM_OUT";
      /**
       * Looked up in the constructor as the submenu that show refills with the terrain pieces
       * under the click.
       */
      public static final String MENU_TERRAIN_FUNCTIONS = "MENU_TERRAIN_FUNCTIONS";
      
      public static final String ACTION_FEEDBACK = "ACTION_FEEDBACK";
      public static final String ACTION_MOVEMENT_WINDOW = "ACTION_MOVEMENT_WINDOW";
      
	/**
	 * Shared handler that builds both the standalone color popups and the color submenus;
	 * actionPerformed takes the chosen color from the event source's background.
	 */
	protected ColorHandler colorHandler = Util.getColorHandler();
	
	protected GameBoard board = null;
	
	/**
	 * Standalone color popups, shown under a toolbar button by the matching *_COLOR_POPUP command.
	 */
	protected JPopupMenu menuBoardColorPopup;
	protected JPopupMenu menuMapLineColorPopup;
	protected JPopupMenu menuMapTextColorPopup;
	
	/**
	 * Found by action command in the constructor; show checks jcmBoardFloating for null before
	 * use, so the menu file need not contain that item.
	 */
	protected JCheckBoxMenuItem jcmShowLabels, jcmShowTrails, jcmBoardFloating, jcmHideAuxilaryWindows;
	protected JMenu floatingMenu, boardSettings, chartsMenu, utilitiesMenu, terrainMenu;
	/**
	 * Component coordinates of the last popup, set by show; they stay -1 until the menu has been
	 * shown once, so commands that read them depend on show having run first.
	 */
	protected int popupX = -1, popupY = -1;
	
	
	public GameBoardPopupMenu(GameBoard board) {
		super();
		
		this.board = board;
		// Loading must come first, because every lookup that follows searches the loaded component
		// tree.
		Util.loadPopupMenu(getMenuFilename(), this, this);
		
		floatingMenu = (JMenu) MenuUtil.findActionItem(this,"Floating Windows");
		boardSettings = (JMenu) MenuUtil.findActionItem(this,"Board Settings");
		chartsMenu = (JMenu) MenuUtil.findActionItem(this,"Charts/Tables");
		utilitiesMenu = (JMenu) MenuUtil.findActionItem(this,"Utilities");
		terrainMenu = (JMenu) MenuUtil.findActionItem(this,MENU_TERRAIN_FUNCTIONS);
		
		jcmShowLabels = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_LABELS);
		jcmShowTrails= (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_PIECE_TRAILS);
		jcmBoardFloating= (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_BOARD_FLOATING);
		jcmHideAuxilaryWindows= (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_HIDE_AUX_WINDOWS);		

		// Separate popups for toolbar buttons, wired to this listener with the plain color
		// commands, so a pick from them takes the same path as a pick from the submenus.
		menuBoardColorPopup = colorHandler.getJPopupMenu("Map Color",this,ACTION_BOARD_COLOR);
		menuMapLineColorPopup = colorHandler.getJPopupMenu("Line Color",this,ACTION_LINE_COLOR);
		menuMapTextColorPopup = colorHandler.getJPopupMenu("Text Color",this,ACTION_TEXT_COLOR);
		
		//Set Up Colors menus
		JMenu mColors = (JMenu) MenuUtil.findActionItem(this,ACTION_BOARD_COLOR_POPUP);

		// Each *_POPUP command identifies a submenu in the loaded menu; addMenu fills it with
		// entries that fire the plain color command.
		colorHandler.addMenu(mColors,this,ACTION_BOARD_COLOR);
		
		mColors = (JMenu) MenuUtil.findActionItem(this,ACTION_LINE_COLOR_POPUP);
		
		colorHandler.addMenu(mColors,this,ACTION_LINE_COLOR);
		
		mColors = (JMenu) MenuUtil.findActionItem(this,ACTION_TEXT_COLOR_POPUP);
		
		colorHandler.addMenu(mColors,this,ACTION_TEXT_COLOR);
	}

	public GameBoard getGameBoard() {
		return this.board;	
	}

	/**
	 * The constructor calls this before any subclass fields are initialized, so an overriding
	 * method must not depend on them.
	 */
	public String getMenuFilename() {
		return "menu/board_popup.xml";	
	}

	public void show(Component invoker, int x, int y) {
		popupX = x;
		popupY = y;
      // Stays null in player mode; otherwise the plugin's player popup action list is passed to
      // UIUtil.disableActionItems along with all top-level components.
      Vector playerPopupMenuActions = null;
      
 	   if(!board.getGamePlugin().isInPlayerMode()) {
   		playerPopupMenuActions = board.getGamePlugin().getPlayerPopupMenuActions();
	   }

      UIUtil.disableActionItems(this.getComponents(),
                                playerPopupMenuActions);
		
		// Translated once here so the terrain submenu reflects the cell under the click.
		BoardLocation loc = board.calcBoardLocation(popupX, popupY);
		if (terrainMenu != null) {
			createTerrainListMenu(loc);
		}
		if (jcmBoardFloating != null) {
		  	jcmBoardFloating.setState(board.isBoardFloating());
		}

		// Called last so the menu appears with enabled states, terrain entries and the floating
		// check mark already updated.
		super.show(invoker,x,y);
	}
		
	/**
	 * Copies the popup into a JMenu for a menu bar; since that menu never passes through show,
	 * SetState repeats the item disabling and floating-state sync each time it opens.
	 */
	public JMenu createMenu() {
		JMenu mTools = UIUtil.createMenuFromPopup(this);
		mTools.addMenuListener(new SetState(board));
		return(mTools);
	}
		
	/**
	 * Disabling first keeps the menu disabled when the click is off board or no terrain lies
	 * there, and in those cases earlier entries are left in place. Otherwise the menu is cleared
	 * and gets one submenu per piece from createPieceMenu, so two pieces at the cell give two
	 * submenus.
	 */
	protected void createTerrainListMenu(BoardLocation loc) {
		terrainMenu.setEnabled(false);
		if (loc == null) return; //click was off board
		TerrainPiece[] all = board.getGameController().getTerrainPiecesAt(loc);
		if (all.length == 0) return;
		terrainMenu.removeAll();	
		for (int i = 0; i < all.length; i++) {
			JMenu j = all[i].createPieceMenu();
			terrainMenu.add(j);
			// Enabled inside the loop, so it is enabled only when at least one entry was added.
			terrainMenu.setEnabled(true);
		}
	}
		
	/**
	 * Menu-bar counterpart of show, attached by createMenu; it keeps its own board reference and
	 * check-box cache, which shadow the outer fields of the same names.
	 */
	class SetState implements MenuListener {
		GameBoard 				board;
		JCheckBoxMenuItem jcmBoardFloating, jcmLogFloating, jcmNotesFloating;
			
		public SetState(GameBoard board) {
			this.board = board;
		}
			
		@Override
			public void menuSelected(MenuEvent e) {
         	Vector playerMenuActions = null;
			JMenu source = (JMenu)e.getSource();
			 if(!board.getGamePlugin().isInPlayerMode()) {
   			playerMenuActions = board.getGamePlugin().getPlayerMenuActions();
			 }
          
          // Same player-action disabling as show, but over the menu's items and with the plugin's
          // menu action list rather than its popup list.
          UIUtil.disableActionItems(source.getMenuComponents(), playerMenuActions);

			// The check box is searched in the source menu only on first open and then cached,
			// which relies on the menu's items not being replaced afterwards.
			if (jcmBoardFloating == null) jcmBoardFloating = (JCheckBoxMenuItem) MenuUtil.findActionItem(source,TOGGLE_BOARD_FLOATING);
			if (jcmBoardFloating != null) jcmBoardFloating.setState(board.isBoardFloating());
		}
			
		@Override
			public void menuDeselected(MenuEvent e) {}
			
		@Override
			public void menuCanceled(MenuEvent e) {}
	}

	

	////////////////////////////////////////
	// Button Toolbar
	////////////////////////////////////////
      
	protected Vector getToolbarItems() {
		
		// Entries keep insertion order, top of the toolbar first. Any Throwable is printed and the
		// items added before it are still returned, so one failing entry drops the entries after
		// it rather than the whole toolbar.
		Vector items = new Vector();
            try {
                  ////////////////////////////////////////
                  // Top of the toolbar here
			
                  addToolbarItem(items,ACTION_CHANGE_BOARD_SIZE,Util.loadImage("toolbar/MapSize.jpg",true));
			addToolbarNonMenuItem(items,TOGGLE_SHOW_LABELS, "Show/hide the position numbers", Util.loadImage("toolbar/HexNum.jpg", true));
                  addToolbarItemSeparator(items);
			
                  addToolbarItem(items,ACTION_ZOOM_IN,Util.loadImage("toolbar/ZoomIn.jpg",true));
                  addToolbarItem(items,ACTION_ZOOM_OUT,Util.loadImage("toolbar/ZoomOut.jpg",true));
			addToolbarItemSeparator(items);
			
			addToolbarNonMenuItem(items,ACTION_TOOLBAR_LOS_STRING, "Add a line of sight string",Util.loadImage("toolbar/LOS.jpg",true));
			addToolbarItemSeparator(items);
			
			addToolbarNonMenuItem(items,ACTION_ADD_PIECE, "Add Piece", Util.loadImage("toolbar/AddUnit.jpg",true));
			
			addToolbarNonMenuItem(items, ACTION_REMOVE_UNIT, "Remove the currently selected game piece", Util.loadImage("toolbar/RemoveUnit.jpg", true));
                  addToolbarItem(items,ACTION_LIST_OF_PIECES,Util.loadImage("toolbar/ListDiscarded.jpg",true));
			
			addToolbarNonMenuItem(items, ACTION_ROTATE_STACK, "Rotate the current stack", Util.loadImage("toolbar/RotateStack.jpg", true));
			addToolbarItemSeparator(items);
			
			addToolbarNonMenuItem(items,ACTION_ROLL_DICE, "Roll Miscelaneous Dice", Util.loadImage("toolbar/Dice.jpg",true));
                  addToolbarItemSeparator(items);
			
                  addToolbarItem(items,ACTION_SYNC_BOARD,Util.loadImage("toolbar/ResyncBoard.jpg",true));
                  addToolbarItemSeparator(items);
			
                  addToolbarItem(items,ACTION_VERSION_CHECK,Util.loadImage("toolbar/VersionCheck.jpg",true));
                  
            } catch(Throwable t) {
                  t.printStackTrace();
            }
		
		return items;
	}
      
	/**
	 * Defines a button that exists only on the toolbar, carrying just an image, tooltip and the
	 * command actionPerformed matches.
	 */
	protected void addToolbarNonMenuItem(Vector items, String name, String tooltip, ImageIcon image) {
		UIUtil.ToolBarDefinition d = new UIUtil.ToolBarDefinition();
		d.setImage(image);
		d.setToolTipText(tooltip);
		d.setActionCommand(name);
		items.addElement(d);
	}
      
	protected void addToolbarItemSeparator(Vector items) {
		// A definition built with true marks a separator; removeToolbarItemSeparator counts these.
		items.addElement(new UIUtil.ToolBarDefinition(true));
	}
	
	protected void addToolbarItem(Vector items, String name, ImageIcon image) {
		// The button mirrors the menu item whose action command equals name, found among the
		// popup's top-level components.
		UIUtil.ToolBarDefinition d = new UIUtil.ToolBarDefinition(UIUtil.findActionItem(getComponents(),name));
		d.setImage(image);
		items.addElement(d);
	}
	
	/**
	 * Wraps an arbitrary component and tags it with actionCommand, so removeToolbarItem can find
	 * it by that command.
	 */
	protected void addToolbarItem(Vector items, String actionCommand, JComponent component) {
		UIUtil.ToolBarDefinition d = new UIUtil.ToolBarDefinition(component);
		d.setActionCommand(actionCommand);
		items.addElement(d);
	}
      
	protected void removeToolbarItem(Vector items, String name) {
		
		// Removes only the first entry whose command equals name, and does nothing on null
		// arguments or when no entry matches.
		if(items == null || name == null)
			return;
		
		for(int i=0; i < items.size(); i++) {
			if(name.equals(((UIUtil.ToolBarDefinition)items.elementAt(i)).getActionCommand())) {
				items.removeElementAt(i);
				return;
			}
		}
	}
	
	/**
	 * Removes the number-th separator, counting from one: with number 2, the first separator found
	 * drops it to 1 and the second drops it to 0 and is removed. Zero, negative or too-large
	 * counts remove nothing.
	 */
	protected void removeToolbarItemSeparator(Vector items, int number) {
		
		if(items == null || number <= 0)
			return;
		
		for(int i=0; i < items.size(); i++) {
			if(((UIUtil.ToolBarDefinition)items.elementAt(i)).isSeparator()) {
				if(--number == 0) {
					items.removeElementAt(i);
					return;
				}
			}
		}
	}
      
	public JToolBar createToolBar() {
		Vector items = getToolbarItems();
		
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		// Screens narrower than 1024 pixels get images rescaled through UIUtil.scaledToolBarImages
		// with 15 and 10; the width is read only once, when the toolbar is built.
		if(s.width < 1024)
			items = UIUtil.scaledToolBarImages(items,15,10);
		
		return UIUtil.createToolBarFromDefinitions(items, this);
	}

	////////////////////////////////////////
	// Action Listener
	////////////////////////////////////////
	@Override
		public void actionPerformed(ActionEvent ae) {
		// Read before any command test, so every event source must be a JComponent; the color
		// commands apply this background as the new color.
		Color tempColor = ((JComponent) ae.getSource()).getBackground();
		
		// Commands are tested in sequence. Most branches return, while refresh, movement window,
		// unit removal, zoom, board size, the toggles, export and import fall through to the
		// remaining tests, which match nothing because the command strings differ.
		if (ae.getActionCommand().equals(ACTION_REFRESH)) {
			board.invalidate();
			board.repaint();
		}
		
		if (ae.getActionCommand().equals(ACTION_ROOM_DESC)) {
			// Prefilled with the current topic; cancelling returns null and leaves the room
			// description unchanged.
			String newDesc = (String) JOptionPane.showInputDialog(this,
                                         "Enter the Room Description:",
                                         "Room Description",
                                         JOptionPane.WARNING_MESSAGE,
                                         null,
                                         null,
                                         "" + board.getGamePanel().getTopic());
			if (newDesc != null) {
				GUB.getGUB().setRoomDescription(board.getGamePanel().getChannelName(), newDesc);
			}
			
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_REMOVE_ALL)) {
			board.removeAllPieces();
			return;
		}
		
            if(ae.getActionCommand().equals(ACTION_SHOW_CHAT)) {
			board.getGamePanel().showChatWindow();
                  return;
            }
		
		if(ae.getActionCommand().equals(ACTION_MINI_MAP)) {
			board.showMiniMap();
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_RANGE_TRACKER)) {
			board.showRangeTracker();
			return;
		}
		
		if(ae.getActionCommand().equals(ACTION_ALARM_LIST)) {
			(new DlgAlarmList(board.getGameFrame().getFrame(), 
									board.getGameController().getAlarmController())).show();
			return;
		}
		
            if (ae.getActionCommand().equals(ACTION_MOVEMENT_WINDOW)) {
			(new MovementDlg(board.getGameFrame().getFrame(), board.getGameController())).setVisible(true);
            }
		if (ae.getActionCommand().equals(ACTION_ROLL_DICE)) {
			board.showRollDiceDlg();
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_FEEDBACK)) {
			GUB.createBugReport();
			return;
		}
		
		// Color commands fired from the color submenus and popups, using the background read at
		// the top.
		if (ae.getActionCommand().equals(ACTION_BOARD_COLOR)) {
			board.setBoardColor(tempColor);
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_ROTATE_STACK)) {
			board.rotateStack();
			return ;
		}
		
		if (ae.getActionCommand().equals(ACTION_BOARD_COLOR_POPUP)) {
			// Only a toolbar button opens the standalone popup, anchored at the button's top-left
			// corner; from the menu, the submenu already holds the colors.
			if (ae.getSource() instanceof JButton) {
				menuBoardColorPopup.show((Component)ae.getSource(),0,0);
			}
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_LINE_COLOR)) {
			board.setMapLineColor(tempColor);
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_LINE_COLOR_POPUP)) {
			if(ae.getSource() instanceof JButton) {
				menuMapLineColorPopup.show((Component)ae.getSource(),0,0);
			}
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_TEXT_COLOR)) {
			board.setMapTextColor(tempColor);
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_TEXT_COLOR_POPUP)) {
			if (ae.getSource() instanceof JButton) {
				menuMapTextColorPopup.show((Component)ae.getSource(),0,0);
			}
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_REMOVE_UNIT)) {
			// Every selected piece is removed in turn, and null entries are skipped.
			List pieces = board.getSelectedGamePieces();
			GamePiece gp;
			for(int i = 0; i < pieces.size(); i++) {
				gp = ((GamePiece)pieces.get(i));
				if(gp != null) gp.removePiece();
			}
		}
		
		if(ae.getActionCommand().equals(ACTION_CHANGE_CELL_SIZE)) {
			String csize = (String) JOptionPane.showInputDialog(this,
                                              "Enter new Cell Size:",
                                            "Cell Size",
                                              JOptionPane.WARNING_MESSAGE,
                                              null,
                                              null,
                                              "" + board.getCellSize());
			// Null means the dialog was cancelled. A non-numeric entry such as "abc" fails
			// Integer.valueOf and shows an error; 4 or 101 fail the 5 to 100 range check; 20 is
			// applied.
			if(csize != null) {
				Integer isize = null;
				try {
					isize = Integer.valueOf(csize);
				} catch(Throwable t) {
					JOptionPane.showMessageDialog(this, "The cell size needs to be a number");
					return;
				}
				
				if(isize.intValue() < 5 || isize.intValue() > 100) {
					JOptionPane.showMessageDialog(this, "Sorry valid cell sizes are between 5 and 100");
					return;
				}
				
				board.setCellSize(isize);
			}
			
			return;
		}
		
            // Zoom steps by 2 within the same 5 to 100 range: at 99, zooming in would give 101 and
            // is ignored, so a size can stop short of 100; at 6, zooming out would give 4 and is
            // ignored.
            if (ae.getActionCommand().equals(ACTION_ZOOM_IN)) {
                  int cellSize = board.getCellSize();
                  cellSize += 2;
			if(cellSize <= 100)
				board.setCellSize(cellSize);
            }
		
            if (ae.getActionCommand().equals(ACTION_ZOOM_OUT)) {
                  int cellSize = board.getCellSize();
                  cellSize -= 2;
			if(cellSize >= 5)
				board.setCellSize(cellSize);
            }
		
		// Adjust board size
		if (ae.getActionCommand().equals(ACTION_CHANGE_BOARD_SIZE)) {
			// The dialog receives y before x; the result is rebuilt with columns as x and rows as
			// y, so a board size's x is its column count.
			BoardLocation bs = board.getBoardSize();
			BoardSizeDlg bsd = new BoardSizeDlg(Util.getFirstFrame(this),"Board Size", bs.y, bs.x);
			
			if (bsd.wasCancelled())
				return;
			
			board.setBoardSize(new BoardLocation(bsd.getNumOfColumns(),bsd.getNumOfRows()));
		}
		
		
		if (ae.getActionCommand().equals(ACTION_ADD_PIECE)) {
			board.addPiece();
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_ADD_PIECE_HERE)) {
			// Stores the click point before addPiece so the add can use it; ACTION_ADD_PIECE does
			// not call setAddPiecePoint.
			board.setAddPiecePoint(new Point(popupX, popupY));
			board.addPiece();
			return;
		}
		
		if(ae.getActionCommand().equals(ACTION_MASSIVE_ADD_PIECE)) {
			// A null massive-add class from the plugin means the feature is unavailable in this
			// room.
			if(board.getGamePlugin().getMassiveAddClass() == null) {
				JOptionPane.showMessageDialog(this, 
                                                  "Sorry but this feature is disabled" + 
                                                  " for this room." );
				return;
			}
			
			// Resolved through the map rather than through calcBoardLocation as elsewhere, and
			// handed to the dialog as the target location.
			BoardLocation loc = board.getMap().getLocation(new Point(popupX, popupY));
			
			new MassiveAddDlg(board.getGameBoardFrame(),
                                             "Massive Add",
                                             board.getGameController(),
                                             loc);
			return;
		}
		
		
		if (ae.getActionCommand().equals(ACTION_LIST_OF_PIECES)) {
			board.showPiecesList();
			return;
		}
		
		if(ae.getActionCommand().equals(ACTION_CENTER_BOARD)) {
			board.centerBoard(popupX, popupY);
			return;
		}
		
		if(ae.getActionCommand().equals(ACTION_CENTER_BOARD_ON_DOT)) {
			board.centerBoardOnDot();
			return;
		}
		
		if(ae.getActionCommand().equals(ACTION_PASTE_HERE)) {
			// Pastes at the cell under the original click, using the same translation as the
			// terrain submenu in show.
			board.paste(board.calcBoardLocation(popupX, popupY));
			return;
		}
		
            if (ae.getActionCommand().equals(ACTION_SYNC_BOARD)) {
                  board.syncBoard();
			return;
            }
		
		if (ae.getActionCommand().equals(ACTION_FULL_SCREEN)) {
			GUB.setFullScreenWindow((GameJFrame)board.getGameFrame());
			return;
		}
		
            if(ae.getActionCommand().equals(ACTION_VERSION_CHECK)) {
                  board.versionCheck();
                  return;
            }
		
		// These three toggles flip the board's current value rather than reading any check-box
		// state, and they match by prefix.
		if(ae.getActionCommand().startsWith(TOGGLE_SHOW_LABELS)) {
			board.setShowMapLabels(!board.getShowMapLabels());
		}
            
            if(ae.getActionCommand().startsWith(TOGGLE_PIECE_TRAILS)) {
                board.setShowTrails(!board.showTrails());
            }
		
		if(ae.getActionCommand().startsWith(TOGGLE_HIDE_AUX_WINDOWS)) {
			board.setHideAuxilaryWindows(!board.hideAuxilaryWindows());
		}
		
		// Unlike the other toggles, floating follows the check box's own state, and only when the
		// source is a check-box menu item.
		if (ae.getActionCommand().equals(TOGGLE_BOARD_FLOATING) && ae.getSource() instanceof JCheckBoxMenuItem) {
			JCheckBoxMenuItem jcmi = (JCheckBoxMenuItem)ae.getSource();
			board.setBoardFloating(jcmi.getState());
			return;
		}
		
		if(ae.getActionCommand().equals(SHOW_LOG)) {
			board.showLogs();
			return;
		}
		
		if(ae.getActionCommand().equals(SHOW_NOTES)) {
			board.showNotes();
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_TOOLBAR_LOS_STRING)) {
			// Integer arithmetic multiplies before dividing: a cell size of 20 gives 60/4 = 15 for
			// the string ends.
			int cs = board.getCellSize() * 3/4;
			Rectangle r = board.getViewPortRect();
			StringEndPair sep = new StringEndPair(cs, Color.red, Color.red.brighter().brighter());
			StringEnd endPoints[] = sep.getStringEnds();
			
			// The first end is centered in the visible area and the second is set a quarter
			// viewport further right and down. For a viewport at 0,0 sized 800 by 600 with 15 by
			// 15 ends, the pair is added at 393,293 and 593,443.
			int x = r.x + r.width/2;
			int y = r.y + r.height/2;
			
			x -= (endPoints[0]).getSize().width/2;
			y -= (endPoints[0]).getSize().height/2;
			
			board.addStringEndPair(sep, x, y,
                                     x+r.width/4, y+r.height/4);
			return;
		}
		
		if (ae.getActionCommand().equals(ACTION_LOS_STRING)) {
			int cs = board.getCellSize() * 3/4;
			StringEndPair sep = new StringEndPair(cs, Color.red, Color.red.brighter().brighter());
			StringEnd endPoints[] = sep.getStringEnds();
			
			// Offsets by half the first end's size so that end is centered on the click point.
			int x = popupX - (endPoints[0]).getSize().width/2;
			int y = popupY - (endPoints[0]).getSize().height/2;
			
			board.addStringEndPair(sep, x, y);
			return;
		}
            
            // Both exports ask which pieces to include, then write one line per piece to a chosen
            // .orders file.
            if(ae.getActionCommand().equals(ACTION_EXPORT_POSITIONS) || ae.getActionCommand().equals(ACTION_EXPORT_UNITS)) {
                  String result = (String) JOptionPane.showInputDialog(this,
                                                                       "Which pieces?",
                                                                       ae.getActionCommand().equals(ACTION_EXPORT_POSITIONS) ? "Export Moves for Which" : "Export Which Units",
                                                                       JOptionPane.QUESTION_MESSAGE,
                                                                       null,
                                                                       new String[] { "All", 
                                                                                      "On Board Only", 
                                                                                      "Off Board Only",
                                                                                 			"All - Mine Only",
							     												"On Board Only - Mine Only", 
                                                                                      "Off Board Only - Mine Only",
																							"All - Not Mine Only",
																							"On Board Only - Not Mine Only", 
                                                                                      "Off Board Only - Not Mine Only",  
																				},
                                                                       "All");
                  // Cancelling the choice aborts before any file is asked for.
                  if(result == null)
				return;
			
                   // The chooser starts in the working directory.
                   JFileChooser jfc = new JFileChooser(new File(".").getPath());
                   jfc.setFileFilter(new ExtensionFilter("orders","Orders File"));
                   jfc.setDialogTitle("Select orders file");

                   // True for the units export, which writes ImportOn or ImportOff lines with
                   // GamePiece.exportString; the positions export writes MoveTo lines with the
                   // full location instead.
                   boolean isUnitsExport = ae.getActionCommand().equals(ACTION_EXPORT_UNITS);
                   
                   if(jfc.showSaveDialog(board.getGameFrame().getFrame()) == JFileChooser.APPROVE_OPTION) {
                        File file = jfc.getSelectedFile();
				// The file returned by Util.enforceExtension for the ".orders" suffix replaces the
				// chosen one.
				file = Util.enforceExtension(file, ".orders");
				
                        PrintStream out = null;
				
                        try {
                              // PrintStream does not throw on write errors, so only failures from
                              // opening the file or from the piece loops reach the catch below,
                              // which prints them and tells the user.
                              out = new PrintStream(new FileOutputStream(file));
					
					Vector pieces = null;
                             	// Runs the on-board pass for "All", any "On Board" choice and the
                             	// "All - ..." variants, so every "All" choice runs both this pass
                             	// and the off-board one.
                             	if(result.equals("All") || result.startsWith("On Board") || result.startsWith("All ")) {
							int i;
							boolean add;
                                   pieces = board.getGameController().getGamePieces(true);
                                   for(i=0; i < pieces.size(); i++) {
							         GamePiece gp = (GamePiece)pieces.elementAt(i);
								 		
									// A " - Mine Only" suffix keeps only locally owned pieces, and
									// " - Not Mine Only" keeps only the others; the first test
									// doesn't match the "Not" variants because the text before
									// "Mine" there is "Not ", not " - ".
									add = true;
							  		if((result.equals("Mine Only") || result.endsWith(" - Mine Only")) && 
										!gp.isLocalOwner())
										add = false;
									if((result.equals("Not Mine Only") || result.endsWith(" - Not Mine Only")) && 
										gp.isLocalOwner())
										add = false;
									
									if(add) {
								  		if(isUnitsExport) {
                                      	out.print("ImportOn,");
	                                     	out.print(gp.getLabel());
		                                 	out.print(",");
											out.print(GamePiece.exportString(gp));
								  		} else {
                                      	out.print("MoveTo,");
	                                     	out.print(gp.getLabel());
		                                 	out.print(",");
                                          	out.print(gp.getFullLocation());
								  		}
								  		out.println();
									}
                                   }
                             	}

                             	// Same filtering for off-board pieces, written after all on-board
                             	// ones, with ImportOff instead of ImportOn.
                             	if(result.equals("All") || result.startsWith("Off Board") || result.startsWith("All ")) {
							int i;
							boolean add;
							
                                   pieces = board.getGameController().getOffBoardGamePieces(true);
                                   for(i=0; i < pieces.size(); i++) {
							         GamePiece gp = (GamePiece)pieces.elementAt(i);
								 		
									add = true;
							  		if((result.equals("Mine Only") || result.endsWith(" - Mine Only")) && 
										!gp.isLocalOwner())
										add = false;
									if((result.equals("Not Mine Only") || result.endsWith(" - Not Mine Only")) && 
										gp.isLocalOwner())
										add = false;
									
									if(add) {
								  		if(isUnitsExport) {
                                      	out.print("ImportOff,");
	                                     	out.print(gp.getLabel());
		                                 	out.print(",");
											out.print(GamePiece.exportString(gp));
								  		} else {
                                      	out.print("MoveTo,");
	                                     	out.print(gp.getLabel());
		                                 	out.print(",");
                                          	out.print(gp.getFullLocation());
								  		}
								  		out.println();
									}
                                                  
                                   }
                             	}

                        } catch(Throwable t) {
                              t.printStackTrace();
                              JOptionPane.showMessageDialog(this, "The export could not be completed: " + t);
                        } finally {
                              // The stream is closed whether or not writing succeeded, and a
                              // failure to close is ignored.
                              try {
                                    if(out != null) out.close();
                              } catch(Throwable t) {
                                    // best effort
                              }
                        }
                  }
            }
		
            if(ae.getActionCommand().equals(ACTION_IMPORT_MOVES)) {
                  // Opens an order-processing window on the game controller, registered as one of
                  // the panel's floating windows.
                  ProcessOrdersFrame f = new ProcessOrdersFrame(this.board.getGameController(), "Process Orders");
			this.board.getGamePanel().addFloatingWindow(f);
            }
	}
}
