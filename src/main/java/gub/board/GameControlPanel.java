/*
 * Lists game pieces in three tables by location, with controls to add, remove, move, turn, inspect
 * and filter them, plus movement buttons, a mini map, an action bar, function-key selection groups
 * and an optional chat area below a vertical split. init builds everything once, reads the saved
 * layout into a Configuration and applies it through setupControls, which runs again after a
 * restore or the configure dialog. Controller piece and board events refresh the tables, and
 * on-board selection flows back to the board unless the board caused it. Commands arrive as
 * strings in actionPerformed and itemStateChanged.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GUBUI;
import gub.GameChatPanel;
import gub.GameController;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceEditableTable;
import gub.gp.SinglePieceAttributeDlg;
import gub.gp.filter.Filter;
import gub.gp.filter.FilterConstructorDialog;
import gub.gp.filter.FilterConstructorTableModel;
import gub.gp.filter.NoFilter;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

import pd.pfranz.map.Map;
import pd.pfranz.ui.ColumnWidthSaverTable;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.StringSplitter;

/*****************************************************************************
 * Panel listing the game pieces by location, with piece controls, 
 * movement buttons, mini map and chat area.
 *****************************************************************************/
public class GameControlPanel extends JPanel implements PieceListener, 
						   BoardListener, ActionListener, 
						   ItemListener, ListSelectionListener, MiniMapUI
{
   /**
    * Command strings that buttons and key bindings hand to actionPerformed; the plain ones are
    * matched with equals, the indexed ones further down with startsWith.
    */
   public final static String ACTION_GOTO_COMMAND = "ACTION_GOTO_COMMAND";
   public final static String ACTION_CHG_FACING = "ACTION_CHG_FACING";
   public final static String ACTION_GOTO = "ACTION_GOTO";
   public final static String ACTION_MOVETO = "ACTION_MOVETO";
   public final static String ACTION_REVEAL_INFO = "ACTION_REVEAL_INFO";
   public final static String ACTION_VIEW_INFO = "ACTION_VIEW_INFO";
   public final static String ACTION_CLOSE = "ACTION_CLOSE";
   public final static String ACTION_CONFIGURE = "ACTION_CONFIGURE";
   public final static String ACTION_SHOW_ACTION = "ACTION_SHOW_ACTION";
   public final static String ACTION_ADD = "ACTION_ADD";
   public final static String ACTION_REMOVE = "ACTION_REMOVE";
   /**
    * The trailing _F keeps each indexed prefix from being a prefix of another, so the startsWith
    * tests cannot mistake ACTION_TABLE_SET_F3 for ACTION_TABLE_F; a key index 0 to 11 is appended
    * to each.
    */
   public final static String ACTION_TABLE = "ACTION_TABLE_F";
   public final static String ACTION_TABLE_SET = "ACTION_TABLE_SET_F";
   public final static String ACTION_EDIT_FILTER = "ACTION_EDIT_FILTER";
   public final static String ACTION_RESET_OWNERSHIP = "ACTION_RESET_OWNERSHIP";
   public final static String ACTION_FUNCTION_BTN = "ACTION_FUNCTION_BTN";
   public final static String ACTION_SHIFT_TABLE = "ACTION_SHIFT_TABLE_F";
   public final static String ACTION_SHIFT_TABLE_SET = "ACTION_SHIFT_TABLE_SET_F";
   public final static String ACTION_ALT_TABLE = "ACTION_ALT_TABLE_F";
   public final static String ACTION_ALT_TABLE_SET = "ACTION_ALT_TABLE_SET_F";
   public final static String ACTION_ALT_SHIFT_TABLE = "ACTION_ALT_SHIFT_TABLE_F";
   public final static String ACTION_ALT_SHIFT_TABLE_SET = "ACTION_ALT_SHIFT_TABLE_SET_F";
   /**
    * Tab positions; they hold only because init calls addTab in the order on board, off board,
    * discarded, and getSelectedTable and the setTitleAt calls in setupControls rely on that order.
    */
   public final static int DISCARDED_INDEX = 2;
   public final static int OFF_BOARD_INDEX = 1;
   public final static int ON_BOARD_INDEX = 0;
   /**
    * Long tab titles are used with normal movement buttons and the short ones below with small
    * buttons; setupControls writes the same text as literals.
    */
   public final static String DISCARDED = "Discarded";
   public final static String OFF_BOARD = "Off Board";
   public final static String ON_BOARD = "On Board";
   public final static String SMALL_DISCARDED = "Disc.";
   public final static String SMALL_OFF_BOARD = "Off";
   public final static String SMALL_ON_BOARD = "On";
   protected final static double DEFAULT_SPLIT_LEFT_RIGHT = 0.25;
   /**
    * Fraction of the split height given to the top piece area, so 0.75 leaves a quarter for the
    * chat when it is shown.
    */
   protected final static double DEFAULT_SPLIT_TOP_BOTTOM = 0.75;
   public final static int DEFAULT_DIVIDER_SIZE = 10;
   /**
    * Name forced onto the user-built filter; the Edit Filter button is enabled only while the
    * selected filter carries exactly this name.
    */
   protected final static String EDIT_FILTER_NAME = "Editted Filter";
   /** Game controller.
    */
   protected GameController gc;
   
   /** Move to dropdown list.
    */
   protected JComboBox moveTo;
   
   /** Table of pieces located off board. */
   protected MultiGamePieceEditableTable offBoard;
   /** Table of pieces located on board. */
   protected MultiGamePieceEditableTable onBoard;
   /** Table of pieces located in discarded pile. */
   protected MultiGamePieceEditableTable discarded;
   
   /** Contains the table of pieces by location. */
   protected JTabbedPane tab;
   
   /** Holds the tabs in the center and the side buttons
    * on the right.
    */
   protected JPanel dlgPanel;
   /** This wrapper panel contains the piece panel and the movement/mini map panel. */
   protected JPanel wrapperPanel;
   /** Add piece button. */
   protected JButton addBtn;
   /** Remove piece button. */
   protected JButton removeBtn;
   /** Edit Filter button. */
   protected JButton editFilterBtn;
   /** Reveal Info Button. */
   protected JButton revealInfoBtn;
   /** Move Button. */
   protected JButton moveBtn;
   /** Change facing button. */
   protected JButton chgFacingBtn;
   /** Facing dropdown list. */
   protected JComboBox facing;
   
   /** Piece filter selection */
   protected JComboBox filters;

   /** Which selection to be set for function key. */
   protected JComboBox setSelected;

   /** Whether to set function key */
   protected JCheckBox setKey;

   /** Action bar. */
   protected JComponent actionBar;
   /** Default window size. */
   protected Dimension prevSize = new Dimension(300, 200);
   /** Chat area. */
   protected GameChatPanel chat;
   /** Columns configuration. */
   protected Configuration conf;
   
   /**
    * actionBarPanel holds the action bar at north, moveMapPanel holds the movement buttons at
    * north and the mini map at center; setupControls adds and removes these children to match the
    * Configuration.
    */
   protected JPanel actionBarPanel;
   protected JPanel moveMapPanel;
   protected JSplitPane split;
   protected MiniMapPanel mapPanel;
   protected MovementButtonPanel movementPanel;
   protected JScrollPane mapScroller;
   
   /**
    * One listener shared by all three table headers; it is created before createTable is first
    * called.
    */
   protected MouseListener sortOnClick;
   
   protected Filter filter;
   /**
    * The filter last built in the filter dialog and its table model; the model is kept so
    * reopening the dialog starts from the previous conditions.
    */
   protected Filter edittedFilter;
   protected FilterConstructorTableModel edittedFilterModel = null;
   
   /** whether or not to use small movement buttons */
   protected boolean useSmallButtons;

   /** update selection while picking. */
   boolean updateSelection;


   /***************************************************************************
    * @param frame is the controlling frame
    ***************************************************************************/
   public GameControlPanel(GameController gc, ChatFrame frame)
   {
		// gc is set before init because init reaches the board, plugin and game panel through it.
		this.gc = gc;

		init(frame);
   }
   
   /**
    * Ties saving and cleanup to the host window. Without saved bounds the window takes three
    * quarters of the screen width and a fixed height of 250, so a 1600 pixel wide screen gives
    * 1200 by 250.
    */
   public void connectToWindow(Window win) {
       win.addWindowListener(new CleanUpListener());
       if(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds() == null) {
	   prevSize = Toolkit.getDefaultToolkit().getScreenSize();
	   prevSize.height = 250;
	   prevSize.width *= 3;
	   prevSize.width /= 4;
	   win.setSize(prevSize);
       }
       else {
	   win.setBounds(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds());
       }
   }

   public JComponent getActionBar() 
   {
       return actionBar;
   }

   public ChatPanel getChatPanel() 
   {
       return chat;
   }

   /**
    * Factory for the chat area, kept separate so a subclass can supply its own GameChatPanel.
    */
   protected GameChatPanel createChatPanel(ChatFrame frame)
   {
       return new GameChatPanel(frame, new ChatPanel.Configuration(true, false, 
								   true));
   }

   /**
    * Only add, remove, Move To, Reveal Info, facing and the movement buttons are toggled; View
    * Info, Configure, the filter controls and the function keys stay as they are.
    */
   public void setEnabledActionButtons(boolean b) 
   {
       addBtn.setEnabled(b);
       removeBtn.setEnabled(b);
       moveTo.setEnabled(b);
       revealInfoBtn.setEnabled(b);
       facing.setEnabled(b);
       if(movementPanel != null) {
	   movementPanel.setEnabledButtons(b);
       }
   }

   /** Initializes the main controls.
    */
   protected void init(ChatFrame frame)
   {
       // panel is the top of the split and stacks wrapperPanel over actionBarPanel; panel1 holds
       // the tabs above panel3, the row with Add/Remove, the filter and Move To; panel2 carries
       // the side buttons.
       JPanel panel = new JPanel(new BorderLayout());
       JPanel panel1 = new JPanel(new BorderLayout());
       JPanel panel2 = new JPanel(new BorderLayout());
       JPanel panel3 = new JPanel(new BorderLayout());
       actionBarPanel = new JPanel(new BorderLayout());
       moveMapPanel = new JPanel(new BorderLayout());
       // Must exist before createTable runs, which attaches it to every header.
       sortOnClick = new SortOnClick();
       
       JPanel addPnel = new JPanel();
       wrapperPanel = new JPanel(new BorderLayout());
       wrapperPanel.add(moveMapPanel, BorderLayout.EAST);
       addPnel.setLayout(new BoxLayout(addPnel, BoxLayout.X_AXIS));
       // Built here but placed into moveMapPanel, and registered with the board, only by
       // setupControls when the mini map is shown.
       mapPanel = new MiniMapPanel(gc.getGamePlugin());

       /* setup split pane
	*/

       split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
       split.setDividerSize(DEFAULT_DIVIDER_SIZE);
       // The proportional location needs a realized size, so it is applied on the first resize.
       split.addComponentListener(new ComponentAdapter() {
	       public void componentResized(ComponentEvent e) {
		   split.setDividerLocation(DEFAULT_SPLIT_TOP_BOTTOM);
		   split.removeComponentListener(this);
	       }
	   });
       split.setTopComponent(panel);
       
       dlgPanel = new JPanel(new BorderLayout());
       // useSmallButtons is still false at this point; the saved choice is read further down and
       // applied through changeMovementButtons.
       movementPanel = new MovementButtonPanel(useSmallButtons, this);
       // createSideButtonPanel also creates the facing combo and the Reveal Info button, which
       // setEnabledActionButtons and itemStateChanged use later.
       panel2.add(createSideButtonPanel(), BorderLayout.NORTH);
       chat = createChatPanel(frame);
       chat.setGameController(gc);
       tab = new JTabbedPane();
       panel1.add(tab, BorderLayout.CENTER);
       panel1.add(panel3, BorderLayout.SOUTH);
       wrapperPanel.add(dlgPanel, BorderLayout.CENTER);
       // The action bar is only created here; setupControls decides whether it goes into
       // actionBarPanel.
       actionBar = gc.getGameBoard().createActionBar(true);
       gc.getGamePlugin().assignHotKeys(tab);
       gc.getGamePlugin().assignChatHotKeys(chat);
       // Hot-key-mask plus A and plus D, firing on key release, reach actionPerformed as
       // ACTION_ADD and ACTION_REMOVE while the chat is in use.
       chat.addKeyStrokeBinding(this, ACTION_ADD, 
				KeyStroke.getKeyStroke(KeyEvent.VK_A, 
						       GUBUI.getHotKeyMask(), 
						       true));
       chat.addKeyStrokeBinding(this, ACTION_REMOVE, 
				KeyStroke.getKeyStroke(KeyEvent.VK_D, 
						       GUBUI.getHotKeyMask(), 
						       true));

       // Mirrors every line written to the game panel's chat into this chat under the same panel
       // number, using the nick form when a nick is given and the styled form otherwise; network
       // and local text are handled the same way.
       gc.getGamePanel().addTextListener(
	  new ChatPanel.TextListener()
	  {
	      // The last argument false is passed the same way for every mirrored line, whether it
	      // came from the network or was typed locally.
	      public void appendNetworkText(ChatPanel.TextEvent evt)
	      {
		  if(evt.getNick() != null) {
		      chat.appendNickText(evt.getPanelNo(), evt.getNick(), 
					  evt.getMessage(), false);
		  }
		  else {
		      chat.appendText(evt.getPanelNo(), evt.getMessage(), 
				      evt.getStyle(), false);
		  }
	      }
	      
	      public void appendLocalText(ChatPanel.TextEvent evt)
	      {
		  if(evt.getNick() != null) {
		      chat.appendNickText(evt.getPanelNo(), evt.getNick(), 
					  evt.getMessage(), false);
		  }
		  else {
		      chat.appendText(evt.getPanelNo(), evt.getMessage(), 
				      evt.getStyle(), false);
		  }
	      }
	  });
       
       // Must follow chat creation; it attaches the game panel's room, if any, to this chat.
       initChatBuffer();

       chat.loadAndAddStyles(gc.getGamePlugin().getPluginId());
       this.setLayout(new BorderLayout());
       this.add(split, BorderLayout.CENTER);
       panel.add(wrapperPanel, BorderLayout.CENTER);
       panel.add(actionBarPanel, BorderLayout.SOUTH);
       
       dlgPanel.add(panel1, BorderLayout.CENTER);
       dlgPanel.add(panel2, BorderLayout.EAST);
       
       // Index 0 is a prompt only; itemStateChanged acts only on a choice above 0 and then puts
       // the prompt back.
       moveTo = new JComboBox(new String[] {"Move To:", DISCARDED, ON_BOARD, 
					    OFF_BOARD});
       moveTo.addItemListener(this);
       JPanel panel4 = new JPanel();
       panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
       panel4.add(moveTo);
       panel3.add(panel4, BorderLayout.EAST);
       
       addBtn = addButton(addPnel, "Add", 'A', ACTION_ADD);
       removeBtn = addButton(addPnel, "Remove", 'E', ACTION_REMOVE);
       panel3.add(addPnel, BorderLayout.WEST);
       JPanel filtPnel = new JPanel(new BorderLayout());
       // The plugin's filters come first and the user-built filter is appended last as its own
       // entry.
       filters = new JComboBox(gc.getGamePlugin().getFilterManager().getFilterArray());

       // With nothing built yet, a NoFilter stands in as the user-built entry so the list always
       // ends with an item named EDIT_FILTER_NAME.
       if(edittedFilter == null) {
 	   edittedFilter = new NoFilter();
       }

       edittedFilter.setName(EDIT_FILTER_NAME);
       filters.addItem(edittedFilter);
       filters.addItemListener(this);
       filters.setFocusable(false);
       filtPnel.add(filters, BorderLayout.CENTER);
       editFilterBtn = addButton(filtPnel, "Edit Filter", 'F', ACTION_EDIT_FILTER, BorderLayout.EAST);
       editFilterBtn.setEnabled(((Filter)filters.getSelectedItem()).getName().equals(EDIT_FILTER_NAME));
       panel3.add(filtPnel, BorderLayout.CENTER);
       addBtn.setMargin(new Insets(1, 1, 1, 1));
       removeBtn.setMargin(new Insets(1, 1, 1, 1));
       addPnel.setBorder(new EmptyBorder(0, 0, 0, 0));
       
       // Starts from the board's default columns, then each flag is overwritten by the value saved
       // on the board's attribute object.
       conf = new Configuration(gc.getGameBoard().getDefaultColumns());
       conf.showMoveBtns = gc.getGameBoard().getBoardAttributeObject().isMoveButtonsShown();
       conf.showActionBar = gc.getGameBoard().getBoardAttributeObject().isActionBarDlgShown();
       conf.showChatArea = gc.getGameBoard().getBoardAttributeObject().isChatAreaDlgShown();
       conf.showMiniMap = gc.getGameBoard().getBoardAttributeObject().isMiniMapDlgShown();
       conf.showNickList = gc.getGameBoard().getBoardAttributeObject().isNickListShown();
       conf.showChatLog = gc.getGameBoard().getBoardAttributeObject().isChatLogShown();
       conf.useSmallMovementButtons = gc.getGameBoard().getBoardAttributeObject().useSmallButtons();
       conf.sortBy = gc.getGameBoard().getBoardAttributeObject().getSortPieceListBy();

       useSmallButtons = conf.useSmallMovementButtons;
       // Switches the movement panel created above to small buttons when the saved setting asks
       // for them.
       if(useSmallButtons) {
	   changeMovementButtons();
       }

       // A saved column string, when present, replaces the default columns wholesale.
       if(gc.getGameBoard().getBoardAttributeObject().getColumns() != null) {
	   conf.setColumns(gc.getGameBoard().getBoardAttributeObject().getColumns());
       }
       
       // Each table starts from the controller's current pieces at that location and the widths
       // saved for it; only the on-board table pushes its selection to the board, through
       // valueChanged.
       onBoard = createTable(GamePiece.getGamePieceAttributes(gc.getGamePieces(false)), conf.getColumnsArray(), gc.getGameBoard().getBoardAttributeObject().getOnBoardWidths());
       offBoard = createTable(GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(false)), conf.getColumnsArray(), gc.getGameBoard().getBoardAttributeObject().getOffBoardWidths());
       discarded = createTable(GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(false)), conf.getColumnsArray(), gc.getGameBoard().getBoardAttributeObject().getDiscardedWidths());
       onBoard.getSelectionModel().addListSelectionListener(this);
       
       // This order fixes the tab indices ON_BOARD_INDEX, OFF_BOARD_INDEX and DISCARDED_INDEX.
       addTab(ON_BOARD, onBoard);
       addTab(OFF_BOARD, offBoard);
       addTab(DISCARDED, discarded);
       
       JPanel tmpPnl = new JPanel();
       JPanel tmpPnl1 = new JPanel();
       JPanel tmpPnl2 = new JPanel();
       tmpPnl.setLayout(new GridLayout(1, 12));
       tmpPnl2.setLayout(new BorderLayout());
       tmpPnl1.setLayout(new BorderLayout());
       // The chosen index picks the selection group in actionPerformed: Key, Shift, Alt and Alt
       // Shift map to index 0 to 3 of its group-name array.
       setSelected = new JComboBox(new String[] { "Key", "Shift", "Alt", "Alt Shift" });
       setKey = new JCheckBox("Set");
       tmpPnl1.add(setSelected, BorderLayout.EAST);
       tmpPnl1.add(setKey, BorderLayout.WEST);
       // One button and up to eight bindings per key F1 to F12; VK_F1+i works because the F1 to
       // F12 key codes are consecutive, and the button for F6 gets the command
       // ACTION_FUNCTION_BTN5.
       for(int i = 0; i < 12; i++) {
	   JButton btn = new JButton("F" + (i+1));
	   btn.setMargin(new Insets(0, 0, 0, 0));
	   btn.setActionCommand(ACTION_FUNCTION_BTN + i);
	   btn.addActionListener(this);
	   tmpPnl.add(btn);

 	   // Each Ctrl variant stores the current selection into a group and the same key without Ctrl
 	   // recalls it; all bindings fire on key release and live on the on-board table for the whole
 	   // focused window.
 	   addKeyStrokeBinding(onBoard, ACTION_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, KeyEvent.CTRL_MASK, true));
	   addKeyStrokeBinding(onBoard, ACTION_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 0, true));

	   addKeyStrokeBinding(onBoard, ACTION_SHIFT_TABLE_SET + i, 
			       KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 
						      KeyEvent.CTRL_MASK|
						      KeyEvent.SHIFT_MASK, 
						      true));
	   addKeyStrokeBinding(onBoard, ACTION_SHIFT_TABLE + i, 
			       KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 
						      KeyEvent.SHIFT_MASK, 
						      true));

	   // Alt+Ctrl+F4 is left free when the hot key mask is Ctrl
	   if(i != 3 || 2 != GUBUI.getHotKeyMask()) {
	   addKeyStrokeBinding(onBoard, ACTION_ALT_TABLE_SET + i, 
			       KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 
						      KeyEvent.ALT_MASK|
						      KeyEvent.CTRL_MASK, 
						      true));
	   addKeyStrokeBinding(onBoard, ACTION_ALT_TABLE + i, 
			       KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 
						      KeyEvent.ALT_MASK, 
						      true));

	   addKeyStrokeBinding(onBoard, ACTION_ALT_SHIFT_TABLE_SET + i, 
			       KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 
						      KeyEvent.ALT_MASK|
						      KeyEvent.CTRL_MASK|
						      KeyEvent.SHIFT_MASK, 
						      true));
	   addKeyStrokeBinding(onBoard, ACTION_ALT_SHIFT_TABLE + i, 
			       KeyStroke.getKeyStroke(KeyEvent.VK_F1+i, 
						      KeyEvent.ALT_MASK|
						      KeyEvent.SHIFT_MASK, 
						      true));
	   }
	   else {
	       // F4's button is disabled whenever the Alt bindings above are skipped for it.
	       btn.setEnabled(false);
	   }
       }
       // The Set checkbox and group chooser sit left of the F1 to F12 row, which spans the top of
       // the whole panel.
       tmpPnl2.add(tmpPnl1, BorderLayout.WEST);
       tmpPnl2.add(tmpPnl, BorderLayout.CENTER);
       this.add(tmpPnl2, BorderLayout.NORTH);

       // Hot-key-mask plus E jumps to the game's command line and plus L hides this window, both
       // active anywhere in the focused window.
       tab.registerKeyboardAction(this, ACTION_GOTO_COMMAND, 
				  KeyStroke.getKeyStroke(KeyEvent.VK_E, 
							 GUBUI.getHotKeyMask(),
							 true),
				  WHEN_IN_FOCUSED_WINDOW);
       tab.registerKeyboardAction(this, ACTION_CLOSE, 
				  KeyStroke.getKeyStroke(KeyEvent.VK_L, 
							 GUBUI.getHotKeyMask(),
							 true),
				  WHEN_IN_FOCUSED_WINDOW);
       // Runs after the three tabs exist, since it retitles tabs 0 to 2 and pushes columns and
       // sort order into all tables.
       setupControls(conf);
       addListeners();
       // Board messages get this panel as parent while it is up; CleanUpListener switches the
       // parent back and forth with window activation.
       gc.getGameBoard().setParentForMsgs(wrapperPanel);
       // Set last so selection changes made while building the tables are not pushed to the board.
       updateSelection = true;
   }

    /**
     * Rebuilds the Configuration from the restored board attributes, then applies bounds, column
     * widths and fresh piece lists before setupControls redoes the layout; the same attribute
     * reads as in init.
     */
    public void gameRestored() {
	conf = new Configuration(gc.getGameBoard().getDefaultColumns());
	conf.showMoveBtns = gc.getGameBoard().getBoardAttributeObject().isMoveButtonsShown();
	conf.showActionBar = gc.getGameBoard().getBoardAttributeObject().isActionBarDlgShown();
	conf.showChatArea = gc.getGameBoard().getBoardAttributeObject().isChatAreaDlgShown();
	conf.showMiniMap = gc.getGameBoard().getBoardAttributeObject().isMiniMapDlgShown();
	conf.showNickList = gc.getGameBoard().getBoardAttributeObject().isNickListShown();
	conf.showChatLog = gc.getGameBoard().getBoardAttributeObject().isChatLogShown();
	conf.useSmallMovementButtons = gc.getGameBoard().getBoardAttributeObject().useSmallButtons();
	conf.sortBy = gc.getGameBoard().getBoardAttributeObject().getSortPieceListBy();
	
	if(gc.getGameBoard().getBoardAttributeObject().getColumns() != null) {
	    conf.setColumns(gc.getGameBoard().getBoardAttributeObject().getColumns());
	}
	if(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds() != null) {
	    // These bounds are applied to the host window, as connectToWindow does.
	    Window win = UIUtil.getFirstWindow(this);
	    if(win != null) {
		win.setBounds(gc.getGameBoard().getBoardAttributeObject().getPieceDlgBounds());
	    }
	}

	setColumnWidths(onBoard, gc.getGameBoard().getBoardAttributeObject().getOnBoardWidths());
	setColumnWidths(offBoard, gc.getGameBoard().getBoardAttributeObject().getOffBoardWidths());
	setColumnWidths(discarded, gc.getGameBoard().getBoardAttributeObject().getDiscardedWidths());
	
	updateAllLists();
	
	setupControls(conf);
    }

    /**
     * Does nothing without a room; otherwise network traffic is turned off for this chat before it
     * is registered as a listener of the room and given the room.
     */
    public void initChatBuffer()
    {
	if(gc.getGamePanel().getRoom() == null) return;

	chat.setDisableNetworkTraffic(true);
	gc.getGamePanel().getRoom().addListener(chat);
	chat.setRoom(gc.getGamePanel().getRoom());
    }

    /**
     * The given log text always goes to chat panel 0.
     */
    public void prependChatLog(String msgs)
    {
	chat.prependChatLog(0, msgs);
    }

   /**
    * Builds the vertical side column: facing combo, View Info, Reveal Info, Configure and, for a
    * super user only, Reset Ownership.
    */
   protected JPanel createSideButtonPanel()
   {
       JPanel pnl = new JPanel();
       String[] labels;
       pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
       
       // Index 0 is a prompt; changeFacing subtracts one, so A to F become facings 0 to 5.
       labels = new String[] { "Facing To:", "A", "B", "C", "D", "E", "F" };
       facing = new JComboBox(labels);
       facing.addItemListener(this);
       pnl.add(facing);
       
       addButton(pnl, "View Info", 'V', ACTION_VIEW_INFO);
       revealInfoBtn = addButton(pnl, "Reveal Info", 'R', ACTION_REVEAL_INFO);
       
       addButton(pnl, "Configure", 'O', ACTION_CONFIGURE);
       if(GUB.isSuperUser()) {
	   addButton(pnl, "Reset Ownership", 'E', 
		     ACTION_RESET_OWNERSHIP);
       }
       facing.setFocusable(false);

       return pnl;
   }

    public void updateChatStyles()
    {
	chat.copyStyles(gc.getGamePanel().getStyles());
    }
    
    /**
     * Rebuilds the movement buttons at the size in useSmallButtons, so callers set that field
     * first.
     */
    protected void changeMovementButtons() {
	movementPanel.changeMovementButtons(useSmallButtons);
    }

   protected void addKeyStrokeBindingsToChat()
   {
   }
   
   /**
    * Binds the stroke on the chat component with this panel as the action target.
    */
   protected void addKeyStrokeBindingToChat(String commandName, KeyStroke stroke)
   {
       chat.addKeyStrokeBinding(this, commandName, stroke);
   }

    protected void addKeyStrokeBinding(JComponent comp, String commandName, 
				       KeyStroke stroke)
    {
	// WHEN_IN_FOCUSED_WINDOW lets the stroke fire whichever component in the window has focus.
	comp.registerKeyboardAction(this, commandName, stroke, 
				    JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

   protected JButton addButton(JPanel pnl, String name, char mnemonicKey, 
			       String command)
   {
       return addButton(pnl, name, mnemonicKey, command, null);
   }
   
   /**
    * Each button is wrapped in its own BorderLayout panel so it stretches to fill its slot; a null
    * layout adds the wrapper with the container's default placement.
    */
   protected JButton addButton(JPanel pnl, String name, char mnemonicKey, 
			       String command, Object layout)
   {
       JPanel tmpPnl = new JPanel(new BorderLayout());
       JButton btn = new JButton(name);
       btn.setMnemonic(mnemonicKey);
       btn.setActionCommand(command);
       btn.addActionListener(this);
       btn.setMargin(new Insets(1, 1, 1, 1));
       // Buttons never take focus, so keyboard focus and the window-level key bindings stay with
       // the tables and chat.
       btn.setFocusable(false);
       tmpPnl.add(btn, BorderLayout.CENTER);
       if(layout == null) {
	   pnl.add(tmpPnl);
       }
       else {
	   pnl.add(tmpPnl, layout);
       }
       return btn;
   }

    /**
     * Same as addButton but places the wrapper at a given child index of pnl.
     */
    protected JButton insertButton(JPanel pnl, int index, String name, 
				   char mnemonicKey, String command)
    {
	JPanel tmpPnl = new JPanel(new BorderLayout());
	JButton btn = new JButton(name);
	btn.setMnemonic(mnemonicKey);
	btn.setActionCommand(command);
	btn.addActionListener(this);
	btn.setMargin(new Insets(1, 1, 1, 1));
	btn.setFocusable(false);
	tmpPnl.add(btn, BorderLayout.CENTER);
	pnl.add(tmpPnl, index);

	return btn;
    }
   
   protected MultiGamePieceEditableTable createTable(Vector gpas,
						     String[] columns, 
						     int[] widths) 
   {
       MultiGamePieceEditableTable tbl = new MultiGamePieceEditableTable(gc, gpas, 
									 columns, 
									 true, 
									 widths);
       // Clicking any header of any table changes the sort of all three through SortOnClick.
       tbl.getTableHeader().addMouseListener(sortOnClick);
       return tbl;
   }

   /**
    * The table sits in a scroll pane; its preferred viewport is set to its own preferred size as
    * filled at this moment.
    */
   protected void addTab(String name, JTable table)
   {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.add(new JScrollPane(table), BorderLayout.CENTER);
      tab.addTab(name, panel);
      table.setPreferredScrollableViewportSize(table.getPreferredSize());
   }

   /**
    * Returns the attribute objects of the selected rows of the shown tab, or null when no tab is
    * shown or nothing is selected, never an empty list. Row numbers index the table's piece array
    * directly.
    */
   protected List<GamePieceAttributes> getSelectedPieces() 
   {
       MultiGamePieceEditableTable table = getSelectedTable();

       if (table == null) return null;

       int[] rows = table.getSelectedRows();

       List pieces = new Vector();

       if ((rows == null) || (rows.length == 0)) return null;

       // Fill piece list with the attributes of the selected rows
       //
       for (int i = 0; i < rows.length; i++) 
       {
	   pieces.add((table.getGamePieces())[rows[i]]); 
       }

       return pieces;
   }

   /**
    * Like getSelectedPieces but looks up the live GamePiece for each selected row by ID; rows
    * whose ID has no piece are dropped, so the list can be shorter than the selection or empty.
    */
   protected List getSelectedGamePieces() {
       MultiGamePieceEditableTable table = getSelectedTable();       
       if(table == null) {
	   return null;
       }
       int[] rows = table.getSelectedRows();
       List pieces = new ArrayList();
       if((rows == null) || (rows.length == 0)) {
	   return null;
       }
       for(int i = 0; i < rows.length; i++) {
	   GamePiece piece;
	   GamePieceAttributes attr = (table.getGamePieces())[rows[i]];
	   piece = gc.getGamePiece(attr.getID());
	   if(piece != null) {
	       pieces.add(piece);
	   }
       }
       return pieces;
   }

   /**
    * Maps the shown tab index to its table; null when no tab is selected.
    */
   protected MultiGamePieceEditableTable getSelectedTable()
   {
       MultiGamePieceEditableTable table = null;
       int idx = tab.getSelectedIndex();
       
       if(idx < 0) return null;
       
       if(idx == DISCARDED_INDEX) table = discarded;
       else if(idx == ON_BOARD_INDEX) table = onBoard;
       else if(idx == OFF_BOARD_INDEX) table = offBoard;
       
       return table;
   }

   // PieceListener interface method.
   //
   public void pieceEvent(PieceEvent evt) {
       // Only update and change events matter; a piece the controller no longer knows is ignored.
       // After the row update all three lists are rebuilt, so a piece that changed location moves
       // to its new tab.
       if(PieceEvent.PIECE_UPDATE.equals(evt.getType()) || 
	  PieceEvent.PIECE_CHANGE.equals(evt.getType())) {
	   // Find the object that caused the event
	   //
	   GamePiece piece = gc.getGamePiece(evt.getId());	   
	   if(piece == null) return;

	   updatePiece(piece.getAttributeObject());
	   updateAllLists();
       }
   }

   // BoardListener interface method
   //
   public void boardEvent(BoardEvent evt) {
       // For added and re-added pieces updateList is called without force, so a table is rebuilt
       // only if the piece is not already in it.
       if("MsgBoardPcAdded".equals(evt.getType())) {
	   GamePieceAttributes obj = (GamePieceAttributes)evt.getObject();
	   
	   if(obj != null) {
	       updateList(obj.getID(), false);
	   }
       }
       else if("MsgBoardPcReAdded".equals(evt.getType())) {
	   GamePieceAttributes obj = (GamePieceAttributes)evt.getObject();
	   
	   if(obj != null) {
	       updateList(obj.getID(), false);
	   }
       }
       else if("MsgBoardPcRemoved".equals(evt.getType())) {
	   // The old value carries a Boolean; the piece is first dropped from every table, and when
	   // that flag is true it is listed again wherever the controller now reports it.
	   Boolean disc = (Boolean)evt.getOldValue();
	   GamePieceAttributes obj = (GamePieceAttributes)evt.getObject();
	   
	   removePiece(obj.getID());
	   if(disc != null && disc.booleanValue()) {
	       updateList(obj.getID(), false);
	   }
       }
       else if("MsgBoardAddPiecSelect".equals(evt.getType())) {
	   try {
	       // updateSelection is cleared while the board changes the on-board selection so
	       // valueChanged does not send the same change back to the board; finally restores it
	       // even if the table call throws.
	       updateSelection = false;
	       onBoard.selectPiece((String)evt.getOldValue());
	   }
	   finally {
	       updateSelection = true;
	   }
       }
       else if("MsgBoardRemovePiecSelect".equals(evt.getType())) {
	   try {
	       updateSelection = false;
	       onBoard.unselectPiece((String)evt.getOldValue());
	   }
	   finally {
	       updateSelection = true;
	   }
       }
       else if("MsgBoardClearPiecSelection".equals(evt.getType())) {
	   try {
	       updateSelection = false;
	       onBoard.clearSelection();
	   }
	   finally {
	       updateSelection = true;
	   }
       }
       else if("MsgBoardSetPiecSelection".equals(evt.getType())) {
	   try {
	       updateSelection = false;
	       // A full replacement: the old selection is cleared before the pieces in the event's old
	       // value are selected.
	       onBoard.clearSelection();
	       onBoard.selectPieces((Vector)evt.getOldValue());
	   }
	   finally {
	       updateSelection = true;
	   }
       }
   }
   
   /**
    * Removing from all three tables avoids having to know where the piece was.
    */
   protected void removePiece(String id) {
       onBoard.removePiece(id);
       offBoard.removePiece(id);
       discarded.removePiece(id);
   }
   
   /**
    * Updates only the table for the piece's current location as the controller reports it; a piece
    * in none of the three is ignored.
    */
   protected void updatePiece(GamePieceAttributes gpa) {
       String id = gpa.getID();

       if(gc.isOnBoard(id)) {
	   onBoard.updatePiece(gpa);
       }
       else if(gc.isOffBoard(id)) {
	   offBoard.updatePiece(gpa);
       }
       else if(gc.isDiscarded(id)) {
	   discarded.updatePiece(gpa);
       }
   }

   /**
    * Rebuilds the table for the piece's current location from the controller's list, but only when
    * the piece is missing from that table or force is set. For example, a piece just placed on the
    * board is not yet found in onBoard, so onBoard is refilled.
    */
   protected void updateList(String id, boolean force) {
       Vector list = null;
       MultiGamePieceEditableTable table = null;

       if(gc == null) return;

       if(gc.isOnBoard(id)) {
	   list = GamePiece.getGamePieceAttributes(gc.getGamePieces(true));
	   table = onBoard;
       }
       else if(gc.isOffBoard(id)) {
	   list = GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(true));
	   table = offBoard;
       }
       else if(gc.isDiscarded(id)) {
	   list = GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(true));
	   table = discarded;
       }

       // No known location means no table to refresh.
       if(table == null) return;

       if(table.findPiece(id) < 0 || force) {
	   table.setPieceList(list, true);
       }
   }

   /**
    * Refills all three tables from the controller.
    */
   protected void updateAllLists() {
       // update all lists so we don't have to look for a match

       onBoard.setPieceList(GamePiece.
			    getGamePieceAttributes(gc.getGamePieces(true)), 
			    true);
       offBoard.setPieceList(GamePiece.
			     getGamePieceAttributes(gc.getOffBoardGamePieces(true)),
			     true);
       discarded.setPieceList(GamePiece.
			      getGamePieceAttributes(gc.getDiscardedGamePieces(true)), 
			      true);
   }
         
   /**
    * Applies a Configuration to the live layout and may be called repeatedly: each optional part
    * is added only when absent and removed only when present, checked with isDescendingFrom.
    */
   protected void setupControls(Configuration conf)
   {
	chat.showChatLog(conf.showChatLog);
	chat.showNickList(conf.showNickList);

	// The movement buttons are rebuilt only when the size setting actually changes.
	if(useSmallButtons != conf.useSmallMovementButtons) {
	    useSmallButtons = conf.useSmallMovementButtons;
	    changeMovementButtons();
	}

	// The tab titles follow the button size, using the short titles with small buttons.
	if(useSmallButtons) {
	    tab.setTitleAt(0, "On");
	    tab.setTitleAt(1, "Off");
	    tab.setTitleAt(2, "Disc.");
	}
	else {
	    tab.setTitleAt(0, "On Board");
	    tab.setTitleAt(1, "Off Board");
	    tab.setTitleAt(2, "Discarded");
	}

       if(conf.showActionBar) {
	   if(!SwingUtilities.isDescendingFrom(actionBar, actionBarPanel)) {
	       actionBarPanel.add(actionBar, BorderLayout.NORTH);
	   }
       }
       else {
	   if(SwingUtilities.isDescendingFrom(actionBar, actionBarPanel)) {
	       actionBarPanel.remove(actionBar);
	   }
       }

       if(conf.showMoveBtns) {
	   if(!SwingUtilities.isDescendingFrom(movementPanel, moveMapPanel)) {
	       moveMapPanel.add(movementPanel, BorderLayout.NORTH);
	   }
       }
       else {
	   if(SwingUtilities.isDescendingFrom(movementPanel, moveMapPanel)) {
	       moveMapPanel.remove(movementPanel);
	   }
       }

       // Board registration follows the mini map's presence, so addMiniMap and removeMiniMap are
       // each called once per show or hide.
       if(conf.showMiniMap) {
	   if(!SwingUtilities.isDescendingFrom(mapPanel, moveMapPanel)) {
	   
	       moveMapPanel.add(mapPanel, BorderLayout.CENTER);
	       gc.getGameBoard().addMiniMap(this);
	   }
       }
       else {
	   if(SwingUtilities.isDescendingFrom(mapPanel, moveMapPanel)) {
	       moveMapPanel.remove(mapPanel);
	       gc.getGameBoard().removeMiniMap(this);
	   }
       }

       // Setting null as bottom component leaves only the piece area in the split.
       if(conf.showChatArea) {
	   split.setBottomComponent(chat);
       }
       else {
	   split.setBottomComponent(null);
       }

       // Columns and sort order are pushed to all three tables each time, so they always show the
       // same columns.
       onBoard.setAttributes(conf.getColumnsArray());
       offBoard.setAttributes(conf.getColumnsArray());
       discarded.setAttributes(conf.getColumnsArray());
       onBoard.setSortedBy(conf.sortBy);
       offBoard.setSortedBy(conf.sortBy);
       discarded.setSortedBy(conf.sortBy);

       // Records the window size before validating and sets it again afterwards, so adding or
       // removing parts relays out the window without resizing it.
       Window win = UIUtil.getFirstWindow(this);
       if(win != null) {
	   Dimension size = win.getSize();
	   win.validate();
	   win.setSize(size);
	   win.invalidate();
	   win.repaint();
       }
   }
   
   /**
    * Turns the chosen Move To label into the state code expected by gc.movePieceTo, then moves
    * each selected piece; pieces not owned locally get a message and are skipped while the rest
    * still move.
    */
   protected void moveTo()
   {
       int state = 0;
       String label = (String)moveTo.getSelectedItem();
       if(DISCARDED.equals(label)) {
	   state = 1;
       }
       else if(ON_BOARD.equals(label)) {
	   state = 2;
       }
       else if(OFF_BOARD.equals(label)) {
	   state = 4;
       }
       
       List pieces = getSelectedPieces();
       if(pieces == null || pieces.size() == 0) return;

       for(int i = 0; i < pieces.size(); i++) {
	   GamePieceAttributes obj = (GamePieceAttributes)pieces.get(i);	   
	   if(!obj.isLocal()) {
	       JOptionPane.
		   showMessageDialog(this, 
				     "Sorry but only the owner can move the piece " +
				     "\"" + obj.getLabel() + "\"");
	       continue;
	   }
	   
	   gc.movePieceTo(gc.getGamePiece(obj.getID()), state);
	   
	   obj = null;
       }
   }

   /**
    * Turns every selected piece that is a FacingGamePiece to the chosen facing; other pieces are
    * skipped silently, pieces owned by someone else get a message. Choosing C, index 3, sets
    * facing 2.
    */
   protected void changeFacing()
   {
       MultiGamePieceEditableTable table = getSelectedTable();
       
       // Index 0 is the prompt, so nothing is turned.
       if(table == null || facing.getSelectedIndex() == 0) return;
       GamePiece piece = null;
       List pieces = getSelectedPieces();
       if(pieces == null || pieces.size() == 0) return;
       
       for(int i = 0; i < pieces.size(); i++) {
	   GamePieceAttributes obj = (GamePieceAttributes)pieces.get(i);
	   if(obj != null) {
	       piece = gc.getGamePiece(obj.getID());
	   }
	   else continue;
	   
	   if(piece == null || !(piece instanceof FacingGamePiece)) continue;
	   
	   if(!piece.isLocalOwner()) {
	       JOptionPane.
		   showMessageDialog(this, 
				     "Sorry but only the owner can move the piece " +
				     "\"" + piece.getLabel() + "\"");
	       continue;
	   }
	   
	   ((FacingGamePiece)piece).setFacing(facing.getSelectedIndex()-1);
       }
   }
   
   // ItemListener interface method.
   //
   public void itemStateChanged(ItemEvent event) 
   {
       // A filter choice goes to all three tables, which are then refilled so the filter applies
       // to the full lists; the Edit Filter button follows whether the user-built entry is chosen.
       if(event.getSource() == filters) {
	   Filter selected = (Filter)filters.getSelectedItem();
	   // The user-built entry stands for the filter last built in the dialog.
	   if(EDIT_FILTER_NAME.equals(selected.getName())) {
	       selected = edittedFilter;
	   }
	   onBoard.setFilter(selected);
	   offBoard.setFilter(selected);
	   discarded.setFilter(selected);
	   
	   /* replace all items
	    */
	   updateAllLists();
	   editFilterBtn.setEnabled(((Filter)filters.getSelectedItem()).getName().equals(EDIT_FILTER_NAME));
       }
       else if(event.getSource() == moveTo) {
	   // Acts only on a real choice, then resets to the prompt later through invokeLater so the
	   // combo is not changed inside its own item notification; the resulting event has index 0
	   // and is ignored.
	   if(event.getStateChange() == ItemEvent.SELECTED && 
	      moveTo.getSelectedIndex() > 0) {
	       moveTo();
	       SwingUtilities.invokeLater(new Runnable() {
		       public void run() {
			   moveTo.setSelectedIndex(0);
		       }
		   });
	   }
       }
       else {
	   // Any other source is the facing combo, handled the same way as Move To.
	   if(facing.getSelectedIndex() > 0) {
	       changeFacing();
	       SwingUtilities.invokeLater(new Runnable() {
		       public void run() {
			   facing.setSelectedIndex(0);
		       }
		   });
	   }
       }
   }
   
    /**
     * Sends the live pieces selected in the shown tab to the board, unless updateSelection is off
     * because the board caused this change.
     */
    public void valueChanged(ListSelectionEvent evt) {
	if(!updateSelection) return;
	gc.getGameBoard().setSelectedGamePiece(getSelectedGamePieces());
    }

   // ActionListener interface method.
   //
   public void actionPerformed(ActionEvent evt) 
   {
       GamePiece piece=null;
       
       // Brings the game frame forward, stores this panel's bounds and puts the focus on the game
       // panel's command line.
       if(evt.getActionCommand().equals(ACTION_GOTO_COMMAND)) {	   
	   gc.getGamePanel().getFrame().toFront();
	   gc.getGameBoard().getBoardAttributeObject().setPieceDlgBounds(getBounds());
	   gc.getGameBoard().getGameFrame().getGamePanel().requestFocusForCommandLine();
       }
       else if(evt.getActionCommand().equals(ACTION_ADD)) {
	   gc.getGameBoard().addPiece(Util.getFirstFrame(this));
       }
       else if(evt.getActionCommand().equals(ACTION_EDIT_FILTER)) {
	   // With a model kept from an earlier run the dialog reopens with those conditions, otherwise
	   // it starts empty.
	   FilterConstructorDialog dlg = null;
	   if(edittedFilterModel == null) {
	       dlg = new FilterConstructorDialog(
			 Util.getFirstFrame(this), gc);
	       
	   }
	   else {
	       dlg = new FilterConstructorDialog (
			 Util.getFirstFrame(this), gc, 
			 edittedFilterModel);
	   }
	   
	   dlg.pack();
	   dlg.show();
	   
	   // The result is read after show returns; null leaves the current filter in place. A new
	   // filter is renamed so the Edit Filter button logic still recognizes it, then set on all
	   // three tables.
	   Filter newFilter = dlg.selectedFilter();
	   if(newFilter != null) {
	       edittedFilterModel = dlg.selectedModel();
	       edittedFilter = newFilter;
	       edittedFilter.setName(EDIT_FILTER_NAME);
 	       onBoard.setFilter(edittedFilter);
 	       offBoard.setFilter(edittedFilter);
 	       discarded.setFilter(edittedFilter);

	       /* replace all items
		*/
	       updateAllLists();
	   }
	   // Disposed whether or not a filter was chosen.
	   dlg.dispose();
       }
       else if(evt.getActionCommand().equals(ACTION_CLOSE)) {
	   // Hides the window rather than disposing it, so the panel and its state remain for the next
	   // showing.
	   UIUtil.getFirstWindow(this).hide();
       }
       else if(evt.getActionCommand().equals(ACTION_RESET_OWNERSHIP)) {
	   // Sets the typed owner on every selected piece's attributes; no selection, a cancelled
	   // prompt or an empty name does nothing.
	   List gpas = getSelectedPieces();
	   
	   if(gpas == null || gpas.size() == 0) return;
	   
	   String name = JOptionPane.showInputDialog(this, "Enter owner:", 
						     "Change ownership", 
						     JOptionPane.PLAIN_MESSAGE);
	   
	   if(name == null || name.length() == 0) return;

	   for(int i = 0; i < gpas.size(); i++) {
	       ((GamePieceAttributes)gpas.get(i)).setOwner(name);
	   }
       }
       else if(evt.getActionCommand().equals(ACTION_GOTO) || 
	       evt.getActionCommand().equals("ACTION_MOVE_4")) {
	   // Makes the first selected piece the board's current piece after moving focus to the game
	   // frame and board. Because this test comes before the ACTION_MOVE_ prefix test,
	   // ACTION_MOVE_4 lands here.
	   List pieces = getSelectedPieces();
	   if(pieces == null || pieces.size() == 0) return;
	   
	   gc.getGamePanel().getFrame().requestFocus();
	   gc.getGameBoard().requestFocus();
	   gc.getGameBoard().setCurrentGamePiece(gc.getGamePiece((((GamePieceAttributes)pieces.get(0)).getID())), true);
       }
       else if(evt.getActionCommand().equals(ACTION_CONFIGURE)) {
	   // When the dialog is not cancelled, conf is applied, the lists are refilled and every
	   // setting is written back to the board's attribute object so the next init or gameRestored
	   // reads it.
	   ConfigPieceDlg dlg = new ConfigPieceDlg(Util.getFirstFrame(this), conf, gc);
	   
	   dlg.show();

	   if(!dlg.wasCancelled()) {	   
	   
	       setupControls(conf);
	   
	       onBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getGamePieces(true)), true);
	       offBoard.setPieceList(GamePiece.getGamePieceAttributes(gc.getOffBoardGamePieces(true)), true);
	       discarded.setPieceList(GamePiece.getGamePieceAttributes(gc.getDiscardedGamePieces(true)), true);
	       
	       gc.getGameBoard().getBoardAttributeObject().setMoveButtonsShown(conf.showMoveBtns);
	       gc.getGameBoard().getBoardAttributeObject().setActionBarDlgShown(conf.showActionBar);
	       gc.getGameBoard().getBoardAttributeObject().setChatAreaDlgShown(conf.showChatArea);
	       gc.getGameBoard().getBoardAttributeObject().setMiniMapDlgShown(conf.showMiniMap);
	       gc.getGameBoard().getBoardAttributeObject().setNickListShown(conf.showNickList);
	       gc.getGameBoard().getBoardAttributeObject().setChatLogShown(conf.showChatLog);
	       gc.getGameBoard().getBoardAttributeObject().setUseSmallButtons(conf.useSmallMovementButtons);
	       gc.getGameBoard().getBoardAttributeObject().setColumns(conf.getColumnString());
	       gc.getGameBoard().getBoardAttributeObject().setSortPieceListBy(conf.sortBy);
	   }
       }
       else if(evt.getActionCommand().startsWith("ACTION_MOVE_") ||
	       evt.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE")) {
	   // The number after ACTION_MOVE_ becomes the step value, so ACTION_MOVE_2 gives 2; a
	   // take-back command gives -1. ACTION_MOVETO does not match this prefix, since it lacks the
	   // underscore after MOVE.
	   int steps;
	   if(evt.getActionCommand().startsWith("ACTION_TAKE_BACK_MOVE")) {
	       steps = -1;
	   }
	   else {
	       // the direction follows the command prefix
	       steps = Integer.valueOf(evt.getActionCommand().substring("ACTION_MOVE_".length()));
	   }
	   
	   MultiGamePieceEditableTable table = getSelectedTable();
	   if(table == null) return;

	   // Nothing is moved here without a shown tab; the selected attributes, possibly null, go to
	   // GameBoard.movePieces.
	   List pieces = getSelectedPieces();
	   GameBoard.movePieces(gc, steps, pieces);
       }
       
       else if(evt.getActionCommand().equals(ACTION_MOVETO)) {
	   moveTo();
       }
       else if(evt.getActionCommand().equals(ACTION_VIEW_INFO)) {
	   // Opens one SinglePieceAttributeDlg per selected row, titled with the piece name, showing
	   // the plugin's columns and the piece's info columns.
	   MultiGamePieceEditableTable table = getSelectedTable();
	   if(table == null) return;
	   
	   int[] rows = table.getSelectedRows();
	   if((rows == null) || (rows.length == 0))	return;
	   
	   GamePieceAttributes[] objs = table.getGamePieces();
	   
	   // Show an info dialog for each selected piece
	   
	   for (int i = 0; i < rows.length; i++) {
	       GamePieceAttributes obj = objs[rows[i]];		   	       
	       
	       if(obj == null) continue;
	       
	       new SinglePieceAttributeDlg(Util.getFirstFrame(this), 
					   gc.getGamePlugin().getColumnsList(), obj,
					   obj.getInfoColumnsArray(), 
					   obj.getPieceName() + " Info", false);
	   }
       }
       else if(evt.getActionCommand().equals(ACTION_REVEAL_INFO)) {
	   MultiGamePieceEditableTable table = getSelectedTable();
	   if(table == null) return;
	   
	   GamePiece pcs[] = null;
	   
	   int[] rows = table.getSelectedRows();
	   if((rows == null) || (rows.length == 0))	return;
	   
	   // The board's parent component stays locked while each selected piece reveals its info;
	   // finally unlocks it even if a reveal throws.
	   try {
	       gc.getGameBoard().lockParentComp();
	       
	       GamePieceAttributes[] objs = table.getGamePieces();
	       
	       // Reveal the info of each selected piece
	       
	       for (int i = 0; i < rows.length; i++) {
		   GamePieceAttributes obj = objs[rows[i]];

		   if(obj == null) continue;
		   piece = gc.getGamePiece(obj.getID());
		   if(piece != null) {
		       piece.revealInfo();
		   }
	       }
	   }
	   
	   finally {
	       gc.getGameBoard().unlockParentComp();
	   }
       }
       else if(evt.getActionCommand().equals(ACTION_REMOVE)) {
	   MultiGamePieceEditableTable table = getSelectedTable();
	   if(table == null) return;

	   List pieces = getSelectedPieces();
	   if(pieces == null || pieces.size() == 0) return;
	   		   
	   // After confirmation each selected piece removes itself, with the board's parent locked for
	   // the whole loop and unlocked in finally.
	   if(JOptionPane.showConfirmDialog(this, "Are you sure you want to " + 
  					    "delete the selected pieces?",
					    "Confirm Discard", 
					    JOptionPane.YES_NO_OPTION) == 
	      JOptionPane.YES_OPTION) {
	       try {
		   gc.getGameBoard().lockParentComp();
		   
		   for(int i = 0; i < pieces.size(); i++) {
		       GamePieceAttributes obj = (GamePieceAttributes)pieces.get(i);
		       
		       if(obj == null) continue;
		       piece = gc.getGamePiece(obj.getID());
		       if(piece != null) {
			   piece.removePiece(this, false);
		       }
		   }
 	       }
	       finally {
		   gc.getGameBoard().unlockParentComp();
	       }
	   }
       }
       else if(evt.getActionCommand().startsWith(ACTION_FUNCTION_BTN)) {
	   // The group chooser picks the group name, so Alt gives altSelectionGroup; with Set checked
	   // the key stores the selection, otherwise it recalls it.
	   String actionCmd = "";
	   String groupName = new String[] { 
	       "selectionGroup", 
	       "shiftSelectionGroup", 
	       "altSelectionGroup", 
	       "altShiftSelectionGroup" }[setSelected.getSelectedIndex()];

	   if(setKey.isSelected()) {
	       processSetActionKey(ACTION_FUNCTION_BTN, 
				   evt.getActionCommand(), groupName);
	   }
	   else {
	       processActionKey(ACTION_FUNCTION_BTN, 
				evt.getActionCommand(), groupName);
	   }

       }
       else if(evt.getActionCommand().startsWith(ACTION_TABLE_SET)) {
	   // Ctrl bindings store the current selection into the plain group; the checks after them
	   // recall or store the Shift, Alt and Alt Shift groups.
	   processSetActionKey(ACTION_TABLE_SET, evt.getActionCommand(), 
			       "selectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_TABLE)) {
	   processActionKey(ACTION_TABLE, evt.getActionCommand(), 
			    "selectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_SHIFT_TABLE_SET)) {
	   processSetActionKey(ACTION_SHIFT_TABLE_SET, 
			       evt.getActionCommand(), 
			       "shiftSelectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_SHIFT_TABLE)) {
	   processActionKey(ACTION_SHIFT_TABLE, evt.getActionCommand(), 
			    "shiftSelectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_ALT_TABLE_SET)) {
	   processSetActionKey(ACTION_ALT_TABLE_SET, evt.getActionCommand(), 
			       "altSelectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_ALT_TABLE)) {
	   processActionKey(ACTION_ALT_TABLE, evt.getActionCommand(), 
			    "altSelectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_ALT_SHIFT_TABLE_SET)) {
	   processSetActionKey(ACTION_ALT_SHIFT_TABLE_SET, 
			       evt.getActionCommand(), 
			       "altShiftSelectionGroup");
       }
       else if(evt.getActionCommand().startsWith(ACTION_ALT_SHIFT_TABLE)) {
	   processActionKey(ACTION_ALT_SHIFT_TABLE, evt.getActionCommand(), 
			    "altShiftSelectionGroup");
       }
   }

    /**
     * Both key helpers pass the base name, the full command with its key index and the group name
     * on to the board.
     */
    protected void processActionKey(String baseName, String cmd, String grpName) {
	gc.getGameBoard().processActionKey(baseName, cmd, grpName);
    }

    protected void processSetActionKey(String baseName, String cmd, 
				       String grpName) {
	gc.getGameBoard().processSetActionKey(baseName, cmd, grpName);
    }
   
   /**
    * Paired with removeListeners, which CleanUpListener calls once the window is closed.
    */
   protected void addListeners()
   {
       gc.addPieceListener(this);
       gc.addBoardListener(this);
   }
   
   protected void removeListeners()
   {
       gc.removePieceListener(this);
       gc.removeBoardListener(this);
   }
      
    /**
     * Captures the current widths with saveWidths before reading them; the table must be a
     * ColumnWidthSaverTable or the cast throws ClassCastException.
     */
    protected int[] getColumnWidths(JTable table)
    {
	((ColumnWidthSaverTable)table).saveWidths();

 	return ((ColumnWidthSaverTable)table).getColumnWidths();
    }
    
    protected void setColumnWidths(JTable table, int[] widths) {
 	((ColumnWidthSaverTable)table).setColumnWidths(widths);
    }

    /**
     * Stores the host window's bounds and each table's column widths on the board's attribute
     * object, where init and gameRestored read them back.
     */
    protected void saveSettings() {
	gc.getGameBoard().getBoardAttributeObject().setPieceDlgBounds(UIUtil.getFirstWindow(this).getBounds());
	gc.getGameBoard().getBoardAttributeObject().setOnBoardWidths(getColumnWidths(onBoard));
	gc.getGameBoard().getBoardAttributeObject().setOffBoardWidths(getColumnWidths(offBoard));
	gc.getGameBoard().getBoardAttributeObject().setDiscardedWidths(getColumnWidths(discarded));
    }

   /**
    * Detaches board messages from this panel before saving the settings.
    */
   public void hideNotification()
   {
       gc.getGameBoard().setParentForMsgs(null);
       saveSettings();
   }

    /**
     * Both mini map methods pass straight through to mapPanel.
     */
    public Map getMap() 
    {
	return mapPanel.getMap();
    }

    public void setBoardAsImage(boolean b) 
    {
	mapPanel.setBoardAsImage(b);
    }
   
   /**
    * Routes board messages to this panel while its window is active and
    * saves the settings when it is left.
    */
   class CleanUpListener extends WindowAdapter
   {
       /**
        * On activation board messages use this panel as parent; on deactivation or closing they
        * are detached and the settings saved.
        */
       public void windowActivated(WindowEvent event) 
       {
	  gc.getGameBoard().setParentForMsgs(wrapperPanel);
       }

       public void windowDeactivated(WindowEvent event) 
       {
	  gc.getGameBoard().setParentForMsgs(null);
	  saveSettings();
       }

      public void windowClosing(WindowEvent event)
      {
	  gc.getGameBoard().setParentForMsgs(null);
	  saveSettings();
      }
      
      public void windowClosed(WindowEvent event)
      {
	  // Once the window is gone the controller stops sending piece and board events here.
	  removeListeners();
      }
   }

   /**
    * Shows a piece's own popup menu on its table row; mouseClicked is overridden to do nothing.
    */
   class PopupMenu extends MouseAdapter
   {
      MultiGamePieceEditableTable table;
      
      public PopupMenu(MultiGamePieceEditableTable table)
      {
	  this.table = table;
      }
      
      public void mouseClicked(MouseEvent evt)
      {
      }
      
      public void mouseReleased(MouseEvent event)
      {
	  // Only a single-click release that the platform treats as a popup trigger opens the menu.
	  if(event.getClickCount() >= 2 || !event.isPopupTrigger()) return;
	  
	  int row = table.rowAtPoint(event.getPoint());
	  GamePieceAttributes obj = null;
	  
	  obj = (table.getGamePieces())[row];
	  
	  if(obj == null) return;
	  GamePiece piece = gc.getGamePiece(obj.getID());
	  if(piece == null) return;
	  // The point is converted into table coordinates because the event source need not be the
	  // table.
	  Point p = SwingUtilities.convertPoint((Component)event.getSource(), 
						event.getPoint(), table);
	  piece.popupMenu(table, p.x, p.y);
      }
   }

   /**
    * Layout options for the piece panel; the columns are kept as one comma-joined string, so
    * setColumns of Name and Hex stores "Name,Hex" and getColumnsArray gives the two names back.
    */
   public static class Configuration
   {
       /**
        * Defaults show the mini map, movement buttons and action bar, and hide the chat area, nick
        * list and chat log with normal-size buttons.
        */
       public boolean showMiniMap = true;
       public boolean showMoveBtns = true;
       public boolean showActionBar = true;
       public boolean showChatArea = false;
       public boolean showNickList = false;
       public boolean showChatLog = false;
       public boolean useSmallMovementButtons = false;

      StringBuffer columns = new StringBuffer();
      public String sortBy;

      public Configuration(String[] availableColumns)
      {
	 setColumns(availableColumns);
      }

      public Configuration(Vector availableColumns)
      {
	 setColumns(availableColumns);
      }

      /**
       * Builds the column list from the attribute names of GamePlugin.ColumnDescription entries.
       */
      public Configuration(List list)
      {
	  String[] columns = new String[list.size()];
	  
	  for (int i = 0; i < list.size(); i++) 
	  {
	      columns[i] = ((GamePlugin.ColumnDescription)list.get(i)).
		  getAttributeName();
	  }
	  
	  setColumns(columns);
      }
      
      public void setColumns(String c[])
      {
	  // Each call replaces the stored column string; a comma goes before every name but the first.
	  columns = new StringBuffer();
	 for(int i=0;i<c.length;i++)
	 {
	    if(i != 0) columns.append(",");
	    columns.append(c[i]);
	 }	 	 
      }
      
      public void setColumns(Vector v)
      {
	  columns = new StringBuffer();
	 for(int i=0;i<v.size();i++)
	 {
	    if(i != 0) columns.append(",");
	    columns.append((String)v.elementAt(i));
	 }	 	 
      }

      /**
       * Takes a string in the form getColumnString produces, stored as is.
       */
      public void setColumns(String string)
      {
	 columns = new StringBuffer(string);
      }
   
      public String getColumnString()
      {
	 return columns.toString();
      }

      public Vector getColumns()
      {
	 // Splits the stored string at commas into a Vector of names.
	 return StringSplitter.splitStringBuffer(columns, ",");	 
      }

      public String[] getColumnsArray()
      {
	 Vector cols = getColumns();	 
	 String[] columns = new String[cols.size()];
	 cols.copyInto(columns);
	 return columns;
      }
   }
   
   class SortOnClick extends MouseAdapter
   {
       /**
        * The clicked header position picks a name from the configured columns; a click outside any
        * column gives -1 and is ignored. The name is saved on the board's attribute object and
        * applied to all three tables so every tab sorts the same way.
        */
       public void mouseClicked(MouseEvent event) {
	   JTableHeader th = (JTableHeader)event.getSource();	  
	   int col = th.columnAtPoint(event.getPoint());
	   if(col < 0) return;

	   conf.sortBy = conf.getColumnsArray()[col];
	   gc.getGameBoard().getBoardAttributeObject().setSortPieceListBy(conf.sortBy);
	   onBoard.setSortedBy(conf.sortBy);
	   offBoard.setSortedBy(conf.sortBy);
	   discarded.setSortedBy(conf.sortBy);
       }
   }
}
