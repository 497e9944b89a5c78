/*
 * Builds the client's main window: a frame holding a desktop pane for internal windows, a menu bar
 * whose one action listener handles every menu command by its action-command string, a
 * look-and-feel chooser, a list of pluggable tools, and the bookkeeping behind the Windows menu.
 * The constructor reads stored window bounds and display settings and applies a look and feel;
 * init() then builds the desktop, menu bar and launcher and installs a global key dispatcher. Game
 * rooms enter through startGame, which registers this window as a listener on the room's
 * controller and makes the room's frame the current game frame. getCurrentGameController is
 * derived from that frame, and most menu commands act on it and do nothing while it is null.
 * Closing or exiting asks for confirmation, then shutdownApp records the window bounds, saves
 * frame positions and ends the process.
 */
package gub;

import gub.board.BackgroundTypeDlg;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.PluginEvent;
import gub.event.PluginListener;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.plugins.GUBPlugin;
import gub.plugins.PluginLauncher;
import gub.plugins.game.GameLibrary;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLauncher;
import gub.plugins.game.GamePluginLibrary;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.adoppelt.GIFEncoder;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.Base64SerializableImage;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.JPEGEncoder;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.util.Console;

/**
 * Main MDI window of the game board client.
 */
public class GUBUI extends JFrame implements GenericMessageListener,
        BoardListener, GUBProperties, PluginListener, FileKeys, Console, GameUI {
    /**
     * Look-and-feel class names; METAL_UI is what getCurrentLookAndFeel reports while no look and
     * feel has been set through changeUI.
     */
    public static final String METAL_UI = "javax.swing.plaf.metal.MetalLookAndFeel";
    public static final String WINDOWS_UI = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    public static final String MOTIF_UI = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    /**
     * Action-command strings carried by menu items and compared in GUBMenuBar.actionPerformed;
     * several tests there use startsWith, and ACTION_TOOLS_TOOL and ACTION_SHOW_WINDOW are always
     * followed by a numeric suffix that the handler parses back into an index or window number.
     */
    public static final String ACTION_CUT = "ACTION_CUT";
    public static final String ACTION_COPY = "ACTION_COPY";
    public static final String ACTION_PASTE = "ACTION_PASTE";
    public static final String ACTION_DELETE = "ACTION_DELETE";
    public static final String ACTION_GAME_RESET = "ACTION_GAME_RESET";
    public static final String ACTION_RESTART_RECORD = "ACTION_RESTART_RECORD";
    public static final String ACTION_START_RECORD = "ACTION_START_RECORD";
    public static final String ACTION_END_RECORD = "ACTION_END_RECORD";
    public static final String ACTION_SAVE_RECORD = "ACTION_SAVE_RECORD";
    public static final String ACTION_LOAD_RECORD = "ACTION_LOAD_RECORD";
    public static final String ACTION_PLAYBACK_RECORD = "ACTION_PLAYBACK_RECORD";
    public static final String ACTION_EXIT_APP = "ACTION_EXIT_APP";
    public static final String ACTION_ABOUT = "ACTION_ABOUT";
    public static final String ACTION_CHECK_FOR_UPDATE = "ACTION_CHECK_FOR_UPDATE";
    public static final String ACTION_OPTIONS = "ACTION_OPTIONS";
    public static final String ACTION_SHOW_OFFBOARD = "ACTION_SHOW_OFFBOARD";
    public static final String ACTION_SHOW_ACTION_BAR = "ACTION_SHOW_ACTION_BAR";
    public static final String ACTION_SHOW_CHAT_AREA = "ACTION_SHOW_CHAT_AREA";
    public static final String ACTION_SHOW_TOOL_BAR = "ACTION_SHOW_TOOL_BAR";
    public static final String ACTION_TOGGLE_DOCK_LOCATION = "ACTION_TOGGLE_DOCK_LOCATION";
    public static final String ACTION_TOGGLE_SPLIT = "ACTION_TOGGLE_SPLIT";
    public static final String ACTION_TOGGLE_OPEN_GC = "ACTION_TOGGLE_OPEN_GC";
    public static final String ACTION_TOGGLE_ALWAYS_ON_TOP_GC = "ACTION_TOGGLE_ALWAYS_ON_TOP_GC";
    public static final String ACTION_TOGGLE_SHOW_DOT = "ACTION_TOGGLE_SHOW_DOT";
    public static final String ACTION_SHOW_WINDOW = "ACTION_SHOW_WINDOW";
    public static final String ACTION_BOARD_SAVE_AS_DEFAULT = "ACTION_BOARD_SAVE_AS_DEFAULT";
    public static final String ACTION_TOOLS_LIBRARY = "ACTION_TOOLS_LIBRARY";
    public static final String ACTION_TOOLS_TOOL = "ACTION_TOOLS_TOOL";
    public static final String ACTION_RESTORE_FILE = "ACTION_RESTORE_FILE";
    public static final String ACTION_SAVE_AS_IMAGE = "ACTION_SAVE_AS_IMAGE";
    public static final String ACTION_SAVE_AS_SVG_FILE = "ACTION_SAVE_AS_SVG_FILE";
    public static final String ACTION_PRINT_SETUP = "ACTION_PRINT_SETUP";
    public static final String ACTION_PRINT = "ACTION_PRINT";
    public static final String ACTION_VIEW_LOG = "ACTION_VIEW_LOG";
    public static final String ACTION_SET_BACKGROUND = "ACTION_SET_BACKGROUND";
    public static final String ACTION_SET_BACKGROUND_TYPE = "ACTION_SET_BACKGROUND_TYPE";
    public static final String ACTION_ASSIGN_OVERLAY = "ACTION_ASSIGN_OVERLAY";
    public static final String ACTION_ASSIGN_CUSTOM_OVERLAY = "ACTION_ASSIGN_CUSTOM_OVERLAY";
    public static final String ACTION_EXTRACT_OVERLAY = "ACTION_EXTRACT_OVERLAY";
    public static final String ACTION_CLEAR_OVERLAY = "ACTION_CLEAR_OVERLAY";
    public static final String ACTION_RELOAD_OVERLAY = "ACTION_RELOAD_OVERLAY";
    public static final String ACTION_SHOW_LEGEND_OVERLAY = "ACTION_SHOW_LEGEND_OVERLAY";
    public static final String ACTION_CREATE_BUG_REPORT = "ACTION_CREATE_BUG_REPORT";

    /**
     * Commands for the per-user online game library, file conversion, online notification and
     * backup recovery, handled in the same dispatcher as the constants above.
     */
    public static final String ACTION_DELETE_ONLINE_GAME = "ACTION_DELETE_ONLINE_GAME";
    public static final String ACTION_SAVE_ONLINE_GAME = "ACTION_SAVE_ONLINE_GAME";
    public static final String ACTION_LOAD_ONLINE_GAME = "ACTION_LOAD_ONLINE_GAME";
    public static final String ACTION_FIX_GAME_FILE = "ACTION_FIX_GAME_FILE";
    public static final String ACTION_ONLINE_NOTIFY = "ACTION_ONLINE_NOTIFY";
    public static final String ACTION_RECOVER_BACKUP = "ACTION_RECOVER_BACKUP";

    /**
     * Target for plugins with display style 0: their component is added to this frame's secondary
     * tabs; the frame is created by the first such plugin.
     */
    GamePlugInFrame pluginFrame;
    /**
     * Current game frame, set by startGame and setCurrentFrame; getCurrentGameController derives
     * the controller from it, so every menu command that needs a game is inert while this is null.
     */
    GameFrame gameCurrentFrame;
    /**
     * Current chat frame, which is also the game frame when a game room is current; addToNetLog
     * mirrors log text into its chat panel and getCurrentFrame returns its frame.
     */
    ChatFrame currentChatFrame;
    JPanel tabAbout;
    JDesktopPane desktop;
    /**
     * Game plugins whose frames changeUI updates one by one when an installed look and feel is
     * chosen; every element is cast to GamePlugin, so nothing else may be stored here.
     */
    Vector vecGames = new Vector();
    boolean isTimestampShown; // false by default
    boolean isTimestampGMT; // false by default
    GUBMenuBar menuBar;
    GamePluginLauncher launcher;
    /**
     * Last non-null value given to changeUI, either a look-and-feel class name or one of the names
     * Flat or Dark; null until the first such call.
     */
    String currentUI;
    /**
     * Tools in menu order; the Tools menu item at index k carries command ACTION_TOOLS_TOOL + k
     * and invokeTool looks the index up here, so the order must stay as it was when the menu bar
     * was built.
     */
    Vector tools;
    /**
     * Top-level JFrame windows registered through addToDesktop; internal frames live on the
     * desktop instead, and the lookup methods search this list first and the desktop second.
     */
    Vector frames = new Vector();
    /**
     * Network log window; every addToNetLog call appends to it, and ACTION_VIEW_LOG resizes and
     * raises it.
     */
    NetworkLog logWindow;

    /**
     * Display settings read from the user info in the constructor and written back by their
     * setters under the same keys.
     */
    boolean doubleBuffer;
    boolean doubleBufferImages;
    boolean boardAsImage;
    boolean autoFocusChatArea;
    boolean isActive = true;
    /**
     * Chat history limit, 100 unless the user info holds another value; only stored and returned
     * here.
     */
    int chatLineHistoryLimit;
    /**
     * Last overlay file picked for ACTION_ASSIGN_CUSTOM_OVERLAY, preselected the next time that
     * chooser opens; null until the first successful pick inside the library directory.
     */
    File lastOverlay;

    /**
     * Page format shared by print setup and print; created lazily from the printer job's default
     * page the first time either command runs.
     */
    PageFormat pageFormat;

    /**
     * Sets the static flag AppMouseListener checks; while it is true that listener prints every
     * event it receives.
     */
    public static void setPieceClicked(boolean pieceClicked) {
        GUBUI.pieceClicked = pieceClicked;
    }

    static boolean pieceClicked = false;
    /**
     * Written by GlobalKeyListener on every key event inside a game window, so it holds the shift
     * state of the last such event rather than a live keyboard state; stays false until the first
     * one.
     */
    static boolean shiftKeyDown = false;

    private static final double DEFAULT_SPLIT_LEFT_RIGHT = .25;

    private static final double DEFAULT_SPLIT_TOP_BOTTOM = .50;

    public static final int DEFAULT_DIVIDER_SIZE = 10;

    /**
     * Cache for getLnFs, built on the first call and shared by every later caller.
     */
    private static Vector lnfNames;

    /**
     * Builds the look-and-feel name list once: Flat and Dark first, then each installed look and
     * feel's display name. Later calls return the same Vector, so a caller's change to it is seen
     * by all callers, and look and feels installed after the first call are not listed.
     */
    public static Vector getLnFs() {
        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

        if (lnfNames != null) {
            return lnfNames;
        }

        lnfNames = new Vector();
        lnfNames.add("Flat");
        lnfNames.add("Dark");
        for (int i = 0; i < lafs.length; i++) {
            lnfNames.add(lafs[i].getName());
        }
        return lnfNames;

    }

    /**
     * Maps a class name to the display name used by getLnFs: the two bundled class names map to
     * Dark and Flat, any other is matched against the installed look and feels, and a null or
     * unknown class name gives null.
     */
    public static String getLnfName(String cls) {
        UIManager.LookAndFeelInfo[] lafs;

        if (cls == null) {
            return null;
        }
        if (cls.equals("com.github.weisj.darklaf.DarkLaf")) {
            return "Dark";
        }

        if (cls.equals("com.formdev.flatlaf.FlatLightLaf")) {
            return "Flat";
        }

        lafs = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lafs.length; i++) {
            if (cls.equals(lafs[i].getClassName())) {
                return lafs[i].getName();
            }
        }
        return null;
    }

    /**
     * Inverse of getLnfName: Dark and Flat give their bundled class names, other names are matched
     * against the installed display names, and null or an unknown name gives null, which changeUI
     * then ignores.
     */
    public static String getLnfClassName(String name) {
        UIManager.LookAndFeelInfo[] lafs;
        if (name == null) {
            return null;
        }
        if (name.equals("Dark")) {
            return "com.github.weisj.darklaf.DarkLaf";
        }
        if (name.equals("Flat")) {
            return "com.formdev.flatlaf.FlatLightLaf";
        }

        lafs = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lafs.length; i++) {
            if (name.equals(lafs[i].getName())) {
                return lafs[i].getClassName();
            }
        }
        return null;
    }

    /**
     * Always false.
     */
    public static boolean globalMenu() {
        return false;
    }

    /**
     * The platform's menu-shortcut modifier from the default Toolkit; createGameMenu combines it
     * with W for the end-game accelerator on Mac.
     */
    public static int getHotKeyMask() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        return toolkit.getMenuShortcutKeyMask();
    }

    public static boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    /**
     * Global key event handler that routes key strokes inside a game window
     * to the actions of its game board.
     */
    static class GlobalKeyListener implements KeyEventDispatcher {
        /**
         * Sees every key event in the application before normal dispatch. It finds the enclosing
         * game window of the event's component, first as a GameJFrame and then as a
         * GameInternalFrame, and looks the key stroke up in that board's input map. A bound
         * command runs the board action and returns true, which tells the focus manager the event
         * is consumed; otherwise false lets normal dispatch go on.
         */
        public boolean dispatchKeyEvent(KeyEvent e) {
            GameBoard gb = null;
            KeyStroke keystroke;
            // UIUtil.findParent walks up from the focused component, so keys typed into any child
            // of a game window, such as a chat field, are also checked against the board bindings.
            Container con = UIUtil.findParent(GameJFrame.class, e.getComponent());

            if (con != null) {
                gb = ((GameJFrame) con).getGamePanel().getGameBoard();
            } else {
                con = UIUtil.findParent(GameInternalFrame.class, e.getComponent());
                if (con != null) {
                    gb = ((GameInternalFrame) con).getGamePanel().getGameBoard();
                }
            }

            // Outside any game window the event is left alone and the shift flag is not touched.
            if (con != null) {
                keystroke = KeyStroke.getKeyStrokeForEvent(e);
                // Recorded before the lookup, so board actions triggered by this event can read
                // the shift state through isShiftKeyDown.
                GUBUI.shiftKeyDown = e.isShiftDown();

                if (keystroke != null) {
                    // The input-map value is cast to a String command name and the action under
                    // that name to GameBoard.BoardAction, so every key binding on a board needs a
                    // BoardAction registered under the same name.
                    String action = (String) gb.getInputMap().get(keystroke);
                    System.out.println("KeyStroke: command = " + action);
                    if (action != null) {
                        GameBoard.BoardAction ba;
                        ba = (GameBoard.BoardAction) gb.getActionMap().get(action);
                        // The original KeyEvent becomes the source of the ActionEvent, with id 0
                        // and the bound command name as its action command.
                        ba.actionPerformed(new ActionEvent(e, 0, action));
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

    }

    /**
     * Creates a MDI based application
     */
    public GUBUI() {

        // The title comes from the application properties, so GUB.getGUB() must already exist when
        // this window is built.
        super(GUB.getGUB().getProperties().getProperty("title"));
        Util.setUICenter(this);
        UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();

        for (int i = 0; i < lafs.length; i++) {
            System.out.println("Laf name = " + lafs[i].getName());
            System.out.println("Laf className = " + lafs[i].getClassName());
        }

        // Display settings are read before the look and feel and layout are applied; the second
        // argument of each call is the value used when nothing is stored.
        doubleBuffer = GUB.getUserInfoPropBoolean("doubleBuffer", true);
        doubleBufferImages = GUB.getUserInfoPropBoolean("doubleBufferImages", false);
        boardAsImage = GUB.getUserInfoPropBoolean("boardAsImage", true);
        autoFocusChatArea = GUB.getUserInfoPropBoolean("autoFocusChatArea", true);
        // Applies the stored choice through the current RepaintManager, which affects every Swing
        // component in the application, not just this frame.
        RepaintManager.currentManager(null).setDoubleBufferingEnabled(doubleBuffer);

        // With no stored choice on a Windows platform, the installed look and feel named Windows
        // is used; elsewhere a null value makes changeUI return without doing anything and the
        // default look and feel stays.
        String lnf = GUB.getUserInfoProp("LAF", null);
        if ((lnf == null) && (Util.isWindows())) {
            for (int i = 0; i < lafs.length; i++) {
                if ("Windows".equals(lafs[i].getName())) {
                    lnf = lafs[i].getClassName();
                    break;
                }
            }
        }
        changeUI(lnf);

        // Closing goes through CloseCleanup, which asks for confirmation; DO_NOTHING_ON_CLOSE
        // keeps the window open when the user declines.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Retrieve the Complete Size of the Screen, including the Taskbar
        Rectangle bounds = new Rectangle();
        Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Stored bounds are corrected against the screen: an origin off screen is reset to 10, and
        // a size larger than the screen is clamped to it. Example: a stored x of 3000 on a
        // 1920-pixel-wide screen becomes 10. A width or height that is not positive uses the
        // centred default below.
        bounds.x = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowX", null));
        bounds.y = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowY", null));
        bounds.width = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowWidth", null));
        bounds.height = ValueUtil.getIntValue(GUB.getUserInfoProp("WindowHeight", null));
        if ((bounds.x < 0) || (bounds.x > ScreenSize.width)) {
            bounds.x = 10;
        }
        if ((bounds.y < 0) || (bounds.y > ScreenSize.height)) {
            bounds.y = 10;
        }
        if (bounds.width > ScreenSize.width) {
            bounds.width = ScreenSize.width;
        }
        if (bounds.height > ScreenSize.height) {
            bounds.height = ScreenSize.height;
        }
        if ((bounds.width > 0) && (bounds.height > 0)) {
            this.setBounds(bounds);
        } else {
            // Default size is 90% of the screen, centred: on a 1920x1080 screen that is 1728x972
            // placed at (96, 54).
            this.setSize(((ScreenSize.width * 9) / 10), ((ScreenSize.height) * 9) / 10);
            int nLeft = getLocation().x;
            int nWidth = getSize().width;
            int nHeight = getSize().height;
            this.setLocation((ScreenSize.width / 2) - (nWidth / 2), (ScreenSize.height / 2) - (nHeight / 2));
        }

        // Registers this window as the console used by Util; console() forwards the text to the
        // current game frame's message area.
        Util.setConsole(this);

        // init runs last, once the frame has its bounds, so sizes derived from the frame in init
        // use the final window size.
        init();
    }

    /**
     * Builds the desktop, menu bar and launcher, shows the frame, then runs the start-up checks.
     * loadTools must come before the GUBMenuBar constructor, which builds the Tools menu from the
     * tools vector.
     */
    public final void init() {

        GUB.setupProxy();

        // MsgPcClicked goes into vecEventsDontCare, the list of event types that boardEvent and
        // pluginEvent check every incoming type against.
        vecEventsDontCare.addElement("MsgPcClicked");

        loadTools();
        Container contentPane = getContentPane();
        desktop = new JDesktopPane();
        menuBar = new GUBMenuBar();
        setJMenuBar(menuBar);
        contentPane.add(desktop);

        // A launcher without a stored size gets 1/8 of the screen width and 3/4 of its height:
        // 240x810 on a 1920x1080 screen.
        launcher = new GamePluginLauncher();
        if (launcher.isDefaultSize()) {
            Dimension ScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int width = (ScreenSize.width / 8);
            int height = (ScreenSize.height / 4) * 3;
            launcher.setSize(width, height);
        }

        isTimestampShown = GUB.getUserInfoPropBoolean("showTimestamp", false);
        isTimestampGMT = GUB.getUserInfoPropBoolean("showTimestampGMT", false);
        chatLineHistoryLimit = GUB.getUserInfoPropInt("chatLineHistoryLimit", 100);

        // Any failure loading the window icon is ignored and the default icon stays.
        try {
            ImageIcon icon = Util.loadImage("icons/sfbicon.gif", true);
            setIconImage(icon.getImage());
        } catch (Throwable e) {
        }

        // The main frame is shown before the launcher and log window are placed on the desktop,
        // and the log window is sized to 80% of the frame's bounds as they are at this point.
        show();
        launcher.show();
        addToDesktop(launcher);
        addWindowListener(new CloseCleanup());

        // The log window is created and registered once here; ACTION_VIEW_LOG later resizes and
        // raises this same instance.
        logWindow = new NetworkLog();
        logWindow.setSize((this.getBounds().width * 8) / 10, (this.getBounds().height * 8) / 10);
        addToDesktop(logWindow);

        // A failed runtime version check lets the user continue; declining closes the loggers and
        // exits with status 0 before any further setup.
        if (!Util.checkJavaVersion()) {
            if (JOptionPane.showConfirmDialog(launcher,
                    "Client requires JVM version 1.8.0 or greater." +
                            " Do you want to continue anyway?",
                    "Incompatible Java Version",
                    JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION) {
                Util.closeLoggers();
                System.exit(0);
            }
        }

        // On first run every key in the bundled presetup.properties resource is copied into the
        // user info. PreSetupDone is set even when the resource failed to load, so this runs only
        // once either way.
        if (GUB.getUserInfoPropBoolean("PreSetupDone", false) == false) {
            Properties pre = new Properties();
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(ReaderUtil.getResourceStream("presetup.properties"));
                pre.load(in);
                for (Enumeration e = pre.propertyNames(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    String value = pre.getProperty(key);
                    GUB.setUserInfoProp(key, value);
                }
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(launcher, "Error loading client presetup settings",
                        "Setup Error",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }

            GUB.setUserInfoProp("PreSetupDone", true);
        }
        // With no stored user name the launcher's login dialog is shown straight away.
        String username = GUB.getGUB().getProperties().getProperty("username");
        if ((username == null) || ("".equals(username))) {
            launcher.showLogin();
        }

        // Registered with the current keyboard focus manager, so the dispatcher sees key events
        // for every window of the application, including top-level game frames.
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventDispatcher(new GUBUI.GlobalKeyListener());
    }

    /**
     * Appends "name:text" to the network log, or ":text" when name is null, and echoes the bare
     * text with its name into the current chat panel when one exists.
     */
    public void addToNetLog(String name, String text) {
        if (name == null) {
            logWindow.appendToLog(":" + text);
        } else {
            logWindow.appendToLog(name + ":" + text);
        }
        if (currentChatFrame != null) {
            if (currentChatFrame.getChatPanel() != null) {
                currentChatFrame.getChatPanel().appendText(text, name);
            }
        }
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }

    /**
     * Updates the field, stores the value under the same key the constructor reads at start-up,
     * and applies it at once through the current RepaintManager.
     */
    public void setDoubleBuffer(boolean db) {
        doubleBuffer = db;
        GUB.setUserInfoProp("doubleBuffer", doubleBuffer);
        RepaintManager.currentManager(null).setDoubleBufferingEnabled(doubleBuffer);
    }

    public boolean getDoubleBuffer() {
        return doubleBuffer;
    }

    /**
     * The setters from here on store their value under the key read in the constructor or init, so
     * a changed setting is what the next start reads.
     */
    public void setDoubleBufferImages(boolean dbi) {
        doubleBufferImages = dbi;
        GUB.setUserInfoProp("doubleBufferImages", doubleBufferImages);
    }

    public boolean getDoubleBufferImages() {
        return doubleBufferImages;
    }

    public void setBoardAsImage(boolean asImage) {
        boardAsImage = asImage;
        GUB.setUserInfoProp("boardAsImage", boardAsImage);
    }

    public boolean getBoardAsImage() {
        return boardAsImage;
    }

    public void setAutoFocusChatArea(boolean ac) {
        autoFocusChatArea = ac;
        GUB.setUserInfoProp("autoFocusChatArea", autoFocusChatArea);
    }

    public boolean getAutoFocusChatArea() {
        return autoFocusChatArea;
    }

    /**
     * Stored under the key init reads, with 100 as its default there.
     */
    public void setChatLineHistoryLimit(int ll) {
        chatLineHistoryLimit = ll;
        GUB.setUserInfoProp("chatLineHistoryLimit", chatLineHistoryLimit);
    }

    public int getChatLineHistoryLimit() {
        return chatLineHistoryLimit;
    }

    /**
     * Kept current by CloseCleanup's activation and deactivation callbacks; true from construction
     * until the window is first deactivated.
     */
    public boolean isActiveWindow() {
        return isActive;
    }

    /**
     * Rebuilds the title from the application title property each time, so repeated calls replace
     * the user name instead of appending to it.
     */
    public void setCurrentUserName(String un) {
        setTitle(GUB.getGUB().getProperties().getProperty("title") + " (" + un + ")");
    }

    /**
     * Titles of the Windows-menu entries that start with prefix, in the order the windows were
     * added.
     */
    public Vector getGameWindows(String prefix) {
        return menuBar.getWindows(prefix);
    }

    public void moveWindowToFront(String title) {
        menuBar.moveWindowToFront(title);
    }

    public boolean doesWindowExist(String name) {
        return menuBar.doesWindowExist(name);
    }

    public GamePluginLauncher getLauncher() {
        return launcher;
    }

    /**
     * n is the index taken from a Tools menu command; an index outside the tools vector makes
     * elementAt throw ArrayIndexOutOfBoundsException.
     */
    public void invokeTool(int n) {
        ((Tool) tools.elementAt(n)).invoke();
    }

    /**
     * A named tool; the class named by className must have a public static no-argument startTool
     * method, which invoke calls reflectively.
     */
    class Tool {
        String name;
        String className;

        public Tool() {
        }

        public Tool(String name, String className) {
            this.name = name;
            this.className = className;
        }

        public String getName() {
            return name;
        }

        /**
         * Splits "name,className" at the first comma, so "Notes,my.pkg.NotesTool" gives name Notes
         * and class my.pkg.NotesTool, and any later commas stay in the class name. A null line or
         * one without a comma leaves both fields unchanged.
         */
        public void processLine(String line) {
            if (line == null) {
                return;
            }
            int n = line.indexOf(',');
            if (n < 0) {
                return;
            }
            this.name = line.substring(0, n);
            this.className = line.substring(n + 1);
        }

        /**
         * Loads the class through Util.loadClass and calls startTool with a null target, which
         * only works for a static method. Every failure is reported in a dialog owned by this
         * window and nothing propagates to the caller; for an exception thrown inside startTool
         * the wrapped cause is printed.
         */
        public void invoke() {
            try {
                Class cls = Util.loadClass(className);
                Method method = cls.getMethod("startTool", new Class[]{});
                method.invoke(null, new Object[]{});

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(GUBUI.this,
                        "Tool \"" + name + "\" is not found");
                return;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(GUBUI.this,
                        "Tool \"" + name + "\" does not have proper interface.");
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(GUBUI.this,
                        "Security Violation!!");
                return;
            } catch (InvocationTargetException e) {
                System.err.print("InvocationException: ");
                e.getTargetException().printStackTrace();
                JOptionPane.showMessageDialog(GUBUI.this,
                        "The tool \"" + name + "\" has a problem");
                return;
            } catch (Throwable e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(GUBUI.this,
                        "The tool \"" + name + "\" has a problem");
                return;
            }
        }
    }

    /**
     * Builds the tools vector in a fixed order: the debug console for super users, then the
     * numbered Tool#1 to Tool#N property entries, then each game plugin's tool lines, then under
     * Java Web Start the tools.plugins file. This order decides the Tools menu order and the
     * indices invokeTool receives.
     */
    protected void loadTools() {
        Properties properties = GUB.getGUB().getProperties();
        String line;
        Tool tool;
        tools = new Vector();

        if (GUB.isSuperUser()) {
            tools.addElement(new Tool("Debug Console", "gub.debug.DebugConsole"));
        }

        // NumOfTools gives N; numbered entries that are missing are skipped, so NumOfTools=3 with
        // Tool#2 absent adds two tools, and a count of zero or less adds none.
        int num = ValueUtil.getIntValue(properties.getProperty("NumOfTools"));
        for (int i = 0; i < num; i++) {
            line = properties.getProperty("Tool#" + (i + 1));
            if (line == null) {
                continue;
            }
            tool = new Tool();
            tool.processLine(line);
            tools.addElement(tool);
        }

        // Each plugin definition contributes its own tool lines in the same name,class format;
        // null lines are skipped.
        GamePluginDefinition[] plugins = GUB.getGamePluginDefinitionArray();
        for (int i = 0; i < plugins.length; i++) {
            String[] toolsLine = plugins[i].getTools();

            for (int k = 0; k < toolsLine.length; k++) {
                line = toolsLine[k];
                if (line == null) {
                    continue;
                }
                tool = new Tool();
                tool.processLine(line);
                tools.addElement(tool);
            }
        }

        // The tools file is read only under Java Web Start.
        if (Util.isJavaWebStartRunning()) {
            loadToolsFile();
        }
    }

    /**
     * Reads tools.plugins line by line, skipping empty lines and lines starting with #, and adds
     * one Tool per remaining line. A missing file is silently ignored; a read error stops reading
     * but keeps the tools already added; the reader is closed in every case.
     */
    protected void loadToolsFile() {
        BufferedReader reader;
        try {

            // The second argument decides, through GUB.loadFilesAsResource, whether the file is
            // looked up as a resource.
            reader = new BufferedReader(ReaderUtil.getReader("tools.plugins", GUB.loadFilesAsResource()));
        } catch (FileNotFoundException e) {
            return;
        }
        String line;
        Tool tool;
        try {
            line = null;
            for (; (line = reader.readLine()) != null; ) {
                if (line.length() == 0) {
                    continue;
                }
                if (line.charAt(0) == '#') {
                    continue;
                }
                tool = new Tool();
                tool.processLine(line);
                tools.addElement(tool);
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        return;
    }

    /**
     * Synchronized like the other current-frame accessors, so it sees gameCurrentFrame as
     * setCurrentFrame and startGame leave it; null when no game frame is current.
     */
    public synchronized GameController getCurrentGameController() {
        if (gameCurrentFrame == null) {
            return null;
        }
        return gameCurrentFrame.getGamePanel().getGameController();
    }

    public boolean loadGame(GameController gc) {
        return loadGame(gc, null, false);
    }

    public boolean loadJsonGame(GameController gc) {
        return loadGame(gc, null, true);
    }

    /**
     * Shows an open dialog filtered to the plugin's extension, then asks whether to replace the
     * pieces for all sides. The answers set isUpload: Yes then Yes uploads, a first No or Yes then
     * No loads without upload, and Cancel or closing either dialog returns false. Returns true
     * after a successful load.
     */
    public boolean loadGame(GameController gc, Runnable beforeLoad, boolean json) {
        String ext;
        int n = 0; // have to init or java thinks its not initalized
        int ret = 0;

        // JSON game files use the plugin id plus "-json" as their extension, which keeps them
        // apart from plain game files of the same plugin.
        if (json) {
            ext = gc.getGamePlugin().getPluginId() + "-json";
        } else {
            ext = gc.getGamePlugin().getPluginId();
        }

        // The chooser starts on the room's current game filename, and the text handed to the
        // controller comes from fs.getTextToSave() after the dialog closes.
        JFileSaver fs = new JFileSaver(gc.getGameFilename());
        fs.setSelectedFile(new File(gc.getGameFilename()));
        fs.setFileFilter(new ExtensionFilter(ext, gc.getGamePlugin().getPluginName() + " Game"));
        ret = fs.showOpenDialog(gc.getGameFrame().getFrame());

        // Only an explicit cancel returns here; other dialog results go on to the load.
        if (ret == JFileChooser.CANCEL_OPTION) {
            return false;
        }

        boolean isUpload = true;

        try {
            // beforeLoad runs after a file has been chosen and before any question is asked.
            if (beforeLoad != null) {
                beforeLoad.run();
            }

            // The room's filename is updated before the questions, so it keeps the chosen file
            // even if the user cancels the next dialog.
            if (fs.getSelectedFile() != null) {
                gc.setGameFilename(fs.getSelectedFile().getPath());
            }
            n = JOptionPane.showConfirmDialog(gc.getGameFrame().getFrame(),
                    "Do you want to delete the current pieces and load pieces for all sides?",
                    "Upload",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            // Cancel or closing the dialog gives neither YES nor NO and ends the load with false.
            if ((n != JOptionPane.YES_OPTION) && (n != JOptionPane.NO_OPTION)) {
                return false;
            }

            // isUpload holds the first answer; the second dialog below can only turn it off or
            // cancel.
            isUpload = (n == JOptionPane.YES_OPTION);

            // A Yes needs a second confirmation because it replaces the opponent's pieces too.
            if (n == JOptionPane.YES_OPTION) {
                n = JOptionPane.showConfirmDialog(gc.getGameFrame().getFrame(),
                        "Are you sure you want overwrite the pieces of your opponent?",
                        "Overwrite Opponent Pieces",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);

                if (n == JOptionPane.NO_OPTION) {
                    isUpload = false;
                } else if (n != JOptionPane.YES_OPTION) {
                    return false; // cancel option do nothing
                }
            }

            // The JSON and plain loaders get the same text and the same upload flag.
            if (json) {
                gc.loadJsonGame(fs.getTextToSave(), isUpload);
            } else {
                gc.loadGame(fs.getTextToSave(), isUpload);
            }

            // The success message is shown only when the load above returned without throwing.
            JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                    "Game Load Successfully.", "Game Load",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (HeadlessException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                    "The game had problems loading.", "Game Load",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (LoadFailedException e) {
            // On LoadFailedException the user may convert the file: GUB.fixGameFile gets the
            // current user name and the selected path, and its returned bytes are decoded with the
            // platform default charset and loaded in the plain format with the same isUpload
            // choice.
            n = JOptionPane.showConfirmDialog(gc.getGameFrame().getFrame(),
                    "Loading game failed. Do you want to upload and convert" +
                            " (this may take a minute or so)?",
                    "Fix",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (n != JOptionPane.YES_OPTION) {
                return false;
            }
            // A failed conversion, whether an I/O error or another load failure, shows one message
            // and returns false.
            try {
                byte[] buf;
                buf = GUB.fixGameFile(GUB.getGUB().getUserName(), fs.getSelectedFile().getPath());
                gc.loadGame(new String(buf), isUpload);
            } catch (IOException ef) {
                JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                        "Sorry attempt to do an online conversion the game file failed.",
                        "Game Load",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (LoadFailedException ef2) {
                JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                        "Sorry attempt to do an online conversion the game file failed.",
                        "Game Load",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Restores and raises either kind of window: a JFrame is set to NORMAL, shown and brought to
     * front; an internal frame is shown, moved to front, de-iconified and selected. A vetoed
     * de-iconify or selection is ignored, leaving the frame in front but possibly iconified or
     * unselected.
     */
    public void bringToFront(Container comp) {
        if (comp instanceof JFrame) {
            try {
                ((JFrame) comp).setState(JFrame.NORMAL);
            } catch (Throwable e) {
            }
            comp.show();
            ((JFrame) comp).toFront();
        } else if (comp instanceof JInternalFrame) {
            comp.show();
            ((JInternalFrame) comp).moveToFront();
            try {
                ((JInternalFrame) comp).setIcon(false);
                ((JInternalFrame) comp).setSelected(true);
            } catch (PropertyVetoException e) {
            }
        }
    }

    public synchronized GameFrame getCurrentGameFrame() {
        return gameCurrentFrame;
    }

    public synchronized ChatFrame getCurrentChatFrame() {
        return currentChatFrame;
    }

    /**
     * Falls back to this main frame when no chat frame is current, so dialogs always get an owner.
     */
    public synchronized Frame getCurrentFrame() {
        if (currentChatFrame == null) {
            return this;
        }
        return currentChatFrame.getFrame();
    }

    public JMenuBar getUIMenuBar() {
        return menuBar;
    }

    public GUBMenuBar getGUBMenuBar() {
        return menuBar;
    }

    /**
     * Derives both current fields from the component's type: a non-ChatFrame clears both, a
     * ChatFrame that is not a GameFrame sets only the chat frame and clears the game frame, and a
     * component that is both sets both.
     */
    public synchronized void setCurrentFrame(Component frame) {
        if (!(frame instanceof ChatFrame)) {
            gameCurrentFrame = null;
            currentChatFrame = null;
            return;
        }
        currentChatFrame = (ChatFrame) frame;
        if (!(frame instanceof GameFrame)) {
            gameCurrentFrame = null;
            return;
        }
        gameCurrentFrame = (GameFrame) frame;
    }

    public boolean isTimestampShown() {
        return isTimestampShown;
    }

    public void setTimestampShown(boolean shown) {
        isTimestampShown = shown;
        GUB.setUserInfoProp("showTimestamp", isTimestampShown);
    }

    public boolean isTimestampGMT() {
        return isTimestampGMT;
    }

    public void setTimestampGMT(boolean gmt) {
        isTimestampGMT = gmt;
        GUB.setUserInfoProp("showTimestampGMT", isTimestampGMT);
    }

    /**
     * Reports METAL_UI until changeUI has been given a non-null value.
     */
    public String getCurrentLookAndFeel() {
        if (currentUI == null) {
            return METAL_UI;
        }
        return currentUI;
    }

    /**
     * Applies a look and feel by class name or by the names Flat and Dark, then refreshes this
     * frame's component tree; for other look and feels each game in vecGames is also asked to
     * change its own frame first. The value goes into LAF and currentUI whether or not applying it
     * threw.
     */
    public void changeUI(String ui) {

        // A null value changes nothing: no look and feel is applied and neither LAF nor currentUI
        // is touched.
        if (ui == null) {
            return;
        }
        try {
            Util.setLookAndFeel(ui);
            // Flat and Dark only refresh this frame; separate game frames are not asked to change.
            if ((ui.equals("Flat")) || (ui.equals("Dark"))) {
                SwingUtilities.updateComponentTreeUI(this);
            } else {
                // Each game frame gets the same string, so its own changeUI must accept the class
                // name form.
                for (int i = 0; i < vecGames.size(); i++) {
                    ((GamePlugin) vecGames.elementAt(i)).getGameFrame().changeUI(ui);
                }
                SwingUtilities.updateComponentTreeUI(this);
            }
        } catch (Exception e1) {
            // the look-and-feel could not be applied; keep going
        }
        // Stored under the LAF key, which the constructor reads at the next start.
        GUB.setUserInfoProp("LAF", ui);
        currentUI = ui;
    }

    /**
     * Console output is routed to the current game frame's message area and dropped when there is
     * none.
     */
    public void console(String s) {
        message(s);
    }

    /**
     * Finds the frame owned by gp by comparing plugins by identity: top-level frames in the frames
     * list first, then the desktop's direct components. Returns null when gp owns no registered
     * frame.
     */
    public GameFrame getGameFrame(GamePlugin gp) {
        Component[] components = desktop.getComponents();
        for (int i = 0; i < frames.size(); ++i) {
            if (frames.elementAt(i) instanceof GameFrame) {
                GameFrame jframe = (GameFrame) frames.elementAt(i);
                if (jframe.getGamePanel().getGamePlugin() == gp) {
                    return jframe;
                }
            }
        }

        // An empty desktop ends the search once the top-level frames have been checked.
        if ((components == null) || (components.length == 0)) {
            return null;
        }

        for (int i = 0; i < components.length; ++i) {
            if (components[i] instanceof GameFrame) {
                GameFrame jframe = (GameFrame) components[i];
                if (jframe.getGamePanel().getGamePlugin() == gp) {
                    return jframe;
                }
            }
        }
        return null;
    }

    /**
     * Same two-step search as getGameFrame, but by exact title, and over any JFrame or
     * JInternalFrame rather than only game frames; null when no window has that title.
     */
    public Container getContainer(String title) {
        Component[] components = desktop.getComponents();
        for (int i = 0; i < frames.size(); ++i) {
            if (frames.elementAt(i) instanceof JFrame) {
                JFrame jframe = (JFrame) frames.elementAt(i);
                if (jframe.getTitle().equals(title)) {
                    return jframe;
                }
            }
        }

        if ((components == null) || (components.length == 0)) {
            return null;
        }

        for (int i = 0; i < components.length; ++i) {
            if (components[i] instanceof JInternalFrame) {
                JInternalFrame jframe = (JInternalFrame) components[i];
                if (jframe.getTitle().equals(title)) {
                    return jframe;
                }
            }
        }
        return null;
    }

    /**
     * Casts to Component so the call reaches the general overload below.
     */
    public void addToDesktop(ChatFrame cf) {
        addToDesktop((Component) cf);
    }

    /**
     * Registers a window exactly once: an internal frame gets a Windows-menu entry and is added to
     * the desktop, a JFrame gets a menu entry and joins the frames list, and any other component
     * goes onto the desktop with no menu entry. Calling it again with the same frame returns
     * without creating a duplicate.
     */
    public void addToDesktop(Component cf) {
        if (cf instanceof JInternalFrame) {
            for (int i = 0; i < desktop.getComponentCount(); ++i) {
                if (desktop.getComponent(i) == cf) {
                    return;
                }
            }
            menuBar.addWindow((JInternalFrame) cf);
            desktop.add(cf);
        } else if (cf instanceof JFrame) {
            // Top-level frames are never added to the desktop pane; the frames list alone tracks
            // them.
            if (frames.contains(cf)) {
                return;
            }
            menuBar.addWindow((JFrame) cf);
            frames.addElement(cf);
        } else {
            desktop.add(cf);
        }
    }

    /**
     * Only updates bookkeeping: an internal frame is dropped from the Windows menu but stays a
     * child of the desktop, and a JFrame leaves the menu and the frames list without being
     * disposed.
     */
    public void removeFromDesktop(Component cf) {
        if (cf instanceof JInternalFrame) {
            menuBar.removeWindow((JInternalFrame) cf);
        }
        if (cf instanceof JFrame) {
            menuBar.removeWindow((JFrame) cf);
            frames.removeElement(cf);
        }
    }

    /**
     * Only top-level frames are refreshed here; internal frames refresh their menu text through
     * the menu bar's own updateTitle.
     */
    public void updateTitle(Component cf) {
        if (cf instanceof JFrame) {
            menuBar.updateTitle((JFrame) cf);
        }
    }

    /**
     * Puts a plugin's game frame on screen and wires it up: registers the frame, sets this window
     * as the controller's UI and as its generic-message, board and plugin listener, restores the
     * stored position, shows the frame, makes it the current game frame and registers the
     * controller with GUB. A null plugin returns null before anything changes.
     */
    public GameFrame startGame(GamePlugin gp, String room, boolean demo) {

        if (gp == null) {
            return null;
        }

        // The plugin owns its frame; this method only registers and shows it.
        GameFrame gf = gp.getGameFrame();

        this.addToDesktop(gf);

        GameController gc = gf.getGamePanel().getGameController();
        gc.setGameUI(this);
        gc.addGenericMessageListener(this);
        gc.addBoardListener(this);
        gc.addPluginListener(this);

        message(gc.getAboutText());

        // A Frame container means the room runs as a top-level ChatJFrame, which also gets the
        // plugin's roomicon.gif as its icon, with load errors ignored; any other container is
        // treated as a ChatInternalFrame.
        if (gf.getContainer() instanceof Frame) {
            ((ChatJFrame) gf.getContainer()).restorePosition();
            try {

                ImageIcon icon = Util.loadImage(gp.getPluginDir(true) + "/roomicon.gif", true);
                ((ChatJFrame) gf.getContainer()).setIconImage(icon.getImage());
            } catch (Throwable e) {
            }
        } else {
            ((ChatInternalFrame) gf.getContainer()).restorePosition();
        }

        // The frame is shown before initFrame runs, so the panel initializes with the frame
        // already visible and sized.
        gf.show();

        gf.getGamePanel().initFrame();

        // Set directly rather than through setCurrentFrame, so currentChatFrame is left unchanged
        // by this call.
        gameCurrentFrame = gf;

        // Registering with GUB comes last, after the controller has been wired to this window.
        GUB.getGUB().addGameController(gf.getGamePanel().getGameController());
        return gf;
    }

    /**
     * Builds the room name from the plugin's room prefix, an underscore and the id, so prefix
     * "abc" with id "42" gives "abc_42", and hands it to GUB.queueGame. A null plugin or id does
     * nothing.
     */
    public void queueGame(GamePlugin gp, String id) {

        if ((gp == null) || (id == null)) {
            return;
        }

        String room = gp.getRoomPrefix() + "_" + id;

        GUB.getGUB().queueGame(gp, room);
    }

    /**
     * Actions for plugins methods below here;
     */

    public void plugin(GUBPlugin plugin) {
        // Uses the plugin's own tab name as the tab title.
        if (plugin == null) {
            return;
        }
        plugin(plugin, plugin.getTabName());
    }

    /**
     * Places a plugin's user interface by kind: a JComponent that is not a JFrame becomes a tab,
     * chosen by display style and only when the matching target exists; a GameFrame interface is
     * added to its board's popup layer; a Window is shown. Display styles other than 0 and 1 give
     * no tab.
     */
    public void plugin(GUBPlugin plugin, String tabName) {
        if (plugin == null) {
            return;
        }
        Component cnt = plugin.getUserInterface();

        // JFrame is ruled out because a top-level window cannot be added as a tab.
        if ((cnt instanceof JComponent) && (!(cnt instanceof JFrame))) {
            // display style 1 goes to the main tabs, 0 to the secondary tabs
            if ((plugin.getDisplayStyle() == 1) && (gameCurrentFrame != null)) {
                gameCurrentFrame.getGamePanel().getTabsMain().addTab(tabName,
                        plugin.getUserInterface());
            }
            if (plugin.getDisplayStyle() == 0) {
                if (pluginFrame == null) {
                    pluginFrame = new GamePlugInFrame("Plugins");
                }
                pluginFrame.getTabsSecondary().addTab(tabName,
                        plugin.getUserInterface());
                pluginFrame.pack();
                pluginFrame.setVisible(true);
            }
        }

        if (cnt instanceof GameFrame) {
            ((GameFrame) cnt).getGamePanel().getGameController().getGameBoard().add(plugin.getUserInterface(), JLayeredPane.POPUP_LAYER);
        }

        // Checked separately from the tab case, so an interface that is a Window is shown whatever
        // else happened above.
        if (plugin.getUserInterface() instanceof Window) {
            ((Window) plugin.getUserInterface()).show();
        }
    }

    // for different events and plugins
    Vector vecEventsDontCare = new Vector();

    /**
     * Detaches the plugin's interface from whatever parent holds it and disposes it if it is a
     * Window; a component that is both is removed first, then disposed.
     */
    public void unplug(GUBPlugin plugin) {
        if (plugin == null) {
            return;
        }

        // Works for any parent, so tabs added by plugin() are removed without knowing which tab
        // pane holds them.
        if (plugin.getUserInterface().getParent() != null) {
            plugin.getUserInterface().getParent().remove(plugin.getUserInterface());
        }
        if (plugin.getUserInterface() instanceof Window) {
            ((Window) plugin.getUserInterface()).dispose();
        }
    }

    /**
     * Only MsgGeneric events reach the current game frame's message area. Any exception, including
     * one from a null type or message, is logged through Util.debug and swallowed so listener
     * dispatch carries on.
     */
    public void genericMessageEvent(final GenericMessageEvent event) {
        try {
            if (event.getType().equals("MsgGeneric")) {
                message(event.getMessage().toString());
            }
        } catch (Exception e) {
            Util.debug("GUBUI.message(): Bad Message: " + event.getMessage());
        }
    }

    /**
     * Any event type in vecEventsDontCare returns at once. Of the types that pass,
     * MsgBoardLoaded reports the new value and revalidates the board found by event id,
     * MsgBoardPcAdded reports the piece id and board location, and any other passing type is
     * reported through the event's toString.
     */
    public void boardEvent(BoardEvent event) {
        if (vecEventsDontCare.indexOf(event.getType()) >= 0) {
            return;
        }
        if (event.getType().equals("MsgBoardLoaded")) {
            message("Board Loaded: " + event.getNewValue());
            // The board is looked up through GUB by the event id, and is skipped when GUB no
            // longer knows that id.
            GameBoard gb = GUB.getGUB().getGameBoard(event.getId());
            if (gb != null) {
                gb.validate();
            }
            return;
        }
        // The event's object is cast to GamePieceAttributes, so MsgBoardPcAdded events must carry
        // the added piece's attributes.
        if (event.getType().equals("MsgBoardPcAdded")) {
            GamePieceAttributes gpa = (GamePieceAttributes) event.getObject();
            message("Piece added to board: (id " + gpa.getID() + ") at " +
                    gpa.getBoardLocation().x + "," + gpa.getBoardLocation().y);
            return;
        }
        message(event.toString());
    }

    public void pluginEvent(PluginEvent event) {
        if (vecEventsDontCare.indexOf(event.getType()) >= 0) {
            return;
        }
        if (event.getType().equals("MsgPluginRequestUnplug")) {
            event.getId();
        }
    }

    /**
     * Formats as "name: s" before the message goes to the current game frame.
     */
    private void message(Object name, String s) {
        message(name + ": " + s);
    }

    /**
     * All status text goes to the current game frame; with none current it is silently dropped.
     */
    private void message(String s) {
        if (gameCurrentFrame != null) {
            gameCurrentFrame.message(s);
        }
    }

    /**
     * Opened with no owner window.
     */
    public void aboutApp() {
        new AboutDlg(null);
    }

    public void preferencesApp() {
        // Deferred with invokeLater so the dialog is built on the event thread after the current
        // event has finished.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new OptionsDlg(GUBUI.this, "Preferences");
            }
        });

    }

    /**
     * Asks for confirmation, quits the current game if there is one, then calls shutdownApp, which
     * ends the process through System.exit. Declining returns false and changes nothing.
     */
    public boolean exitApp() {
        GameController gc = getCurrentGameController();
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to leave?",
                "Exit Client", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION) {
            return false;
        }

        // The controller is captured before the dialog, so the game quit is the one current when
        // exit was chosen.
        if (gc != null) {
            gc.quitGame();
        }
        shutdownApp(false);
        dispose();
        return true;
    }

    /**
     * Records the main window bounds and launcher position, closes and disposes every internal
     * frame after saving chat frame positions, saves the positions of top-level chat frames, then
     * saves die rolls, closes the loggers, writes the user info and exits with status 0.
     */
    protected void shutdownApp(boolean closed) {

        Rectangle bounds = this.getBounds();

        // Bounds are stored as strings under the keys the constructor reads, where off-screen
        // values are corrected again.
        GUB.setUserInfoProp("WindowX", "" + bounds.x);
        GUB.setUserInfoProp("WindowY", "" + bounds.y);
        GUB.setUserInfoProp("WindowWidth", "" + bounds.width);
        GUB.setUserInfoProp("WindowHeight", "" + bounds.height);

        // The launcher saves its own position, which decides whether it reports a default size at
        // the next start.
        launcher.savePosition();

        // This local array shadows the frames field; the second loop reaches the top-level windows
        // through this.frames.
        JInternalFrame[] frames = desktop.getAllFrames();
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                try {

                    // A vetoed close throws and is swallowed, skipping the position save for that
                    // frame, but the frame is still disposed below.
                    frames[i].setClosed(true);
                    if (frames[i] instanceof ChatInternalFrame) {
                        ((ChatInternalFrame) frames[i]).savePosition();
                    }
                } catch (Throwable e) {
                }
                frames[i].dispose();
            }
        }

        // Top-level chat frames only save their position here; System.exit below ends them.
        if (this.frames != null) {
            for (int i = 0; i < this.frames.size(); i++) {
                try {
                    if (this.frames.elementAt(i) instanceof ChatJFrame) {
                        ((ChatJFrame) this.frames.elementAt(i)).savePosition();
                    }
                } catch (Throwable e) {
                }
            }
        }

        // Die rolls and loggers are handled before the user info is written, and System.exit comes
        // last so all of them finish first.
        Util.saveDieRolls();
        Util.closeLoggers();
        GUB.saveDefaultUserInfo();
        System.exit(0);
    }

    /**
     * Menu bar loaded from XML resources; it is also the single ActionListener for every item it
     * creates and keeps the Windows menu in step with open windows through vecWindows.
     */
    public class GUBMenuBar extends JMenuBar implements ActionListener {
        /**
         * The Windows menu, found by its text in the constructor; addWindow and removeWindow add
         * and remove its items.
         */
        JMenu jmWindows;

        JMenuItem miNewGame;
        JMenuItem miLibrary;

        /**
         * Picks the menu XML by room mode, finds the top menus by their text, removes items the
         * environment cannot use, and appends one Tools item per loaded tool. It reads
         * GUBUI.this.tools, so loadTools must have run first.
         */
        public GUBMenuBar() {

            // Without floating rooms the global menu is used, and the global board options are
            // appended to its Options menu.
            if (!GUB.isFloatingRooms()) {
                Util.loadMenuBar("menu/global_menu.xml", this, this);
            } else {
                Util.loadMenuBar("menu/menu.xml", this, this);
            }

            // Menus are found by their visible text, so renaming a menu in the XML makes these
            // lookups return null.
            JMenu fileMenu = (JMenu) MenuUtil.findActionItem(this, "Game");
            JMenu toolsMenu = (JMenu) MenuUtil.findActionItem(this, "Tools");
            JMenu helpMenu = (JMenu) MenuUtil.findActionItem(this, "Help");
            jmWindows = (JMenu) MenuUtil.findActionItem(this, "Windows");
            if (!GUB.isFloatingRooms()) {
                ((JMenu) MenuUtil.findActionItem(this, "Options")).add(createBoardOptions(true));
            }

            // Under Java Web Start or a sandbox the update check is removed; otherwise on Mac the
            // Exit item leaves the Game menu and About leaves the Help menu. Only one of the two
            // branches applies.
            if ((Util.isJavaWebStartRunning()) || (Util.isSandboxed())) {

                JMenuItem item = MenuUtil.findActionItem(helpMenu, ACTION_CHECK_FOR_UPDATE);
                helpMenu.remove(item);
            } else if (Util.isRunningOnMac()) {
                JMenuItem item = MenuUtil.findActionItem(fileMenu, ACTION_EXIT_APP);
                fileMenu.remove(item);

                item = MenuUtil.findActionItem(helpMenu, ACTION_ABOUT);
                helpMenu.remove(item);
            }
            // This is only available for super user.
            if ((GUB.isSuperUser() == false) && (MenuUtil.findActionItem(fileMenu, "Json") != null)) {
                JMenuItem item = MenuUtil.findActionItem(fileMenu, "Json");
                fileMenu.remove(item);
            }

            // Searched in the whole bar; SetStateNewGame enables or disables it each time the Game
            // menu opens.
            miNewGame = MenuUtil.findActionItem(this, "ACTION_NEW_GAME");
            fileMenu.addMenuListener(new SetStateNewGame(miNewGame));

            // Without a Tools menu in the XML, the loaded tools get no menu items.
            if (toolsMenu != null) {
                for (int k = 0; k < tools.size(); k++) {
                    Tool tool = (Tool) tools.get(k);
                    JMenuItem mi = new JMenuItem(tool.getName());
                    // The suffix is the tool's index in the tools vector: the third tool gets
                    // ACTION_TOOLS_TOOL2, which actionPerformed strips and parses back to 2.
                    mi.setActionCommand(ACTION_TOOLS_TOOL + k);
                    mi.addActionListener(this);
                    toolsMenu.add(mi);
                }
                miLibrary = MenuUtil.findActionItem(this, "ACTION_TOOLS_LIBRARY");
                toolsMenu.addMenuListener(new SetStateLibraryDemo(miLibrary));
            }
        }

        /**
         * For a non-demo room returns a fresh, empty Game menu with mnemonic G; otherwise loads
         * file.xml, attaches SetStateDemo, and on Mac binds end-game to the shortcut modifier plus
         * W, firing on key release.
         */
        public JMenu createGameMenu(boolean demo) {
            JMenu fileMenu = new JMenu("Game");
            if (demo == false) {
                fileMenu = new JMenu("Game");
                fileMenu.setMnemonic('G');
                return fileMenu;
            }

            // The first menu created above is replaced by the loaded one.
            fileMenu = Util.loadMenu("menu/file.xml", this);
            fileMenu.addMenuListener(new SetStateDemo(fileMenu));
            JMenuItem item = MenuUtil.findActionItem(fileMenu, "ACTION_END_GAME");
            if (item != null) {
                // Only the Mac gets this accelerator; elsewhere the item keeps whatever the XML
                // defines.
                if (Util.isRunningOnMac()) {
                    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, getHotKeyMask(), true));
                }
            }

            return fileMenu;
        }

        public JMenu createEditMenu() {
            return Util.loadMenu("menu/edit.xml", this);
        }

        /**
         * global chooses between the global and the per-board options XML; both get a SetState
         * listener that refreshes their check boxes on open.
         */
        public JMenu createBoardOptions(boolean global) {
            JMenu m;
            if (global == true) {
                m = Util.loadMenu("menu/global_board_options.xml", this);
            } else {
                m = Util.loadMenu("menu/board_options.xml", this);

            }
            // The listener is attached to the menu itself, so check boxes are refreshed each time
            // the menu opens.
            m.addMenuListener(new SetState(m));

            return m;
        }

        /**
         * Refreshes the board-option check boxes from the current game board each time their menu
         * opens, so the ticks show board state rather than the last click. Items missing from the
         * loaded XML stay null and are skipped.
         */
        class SetState implements MenuListener {
            JCheckBoxMenuItem cbShowOffBoard;
            JCheckBoxMenuItem cbShowActionBar;
            JCheckBoxMenuItem cbShowToolBar;
            JCheckBoxMenuItem cbShowChatArea;
            JCheckBoxMenuItem cbActionBarTop;
            JCheckBoxMenuItem cbOpenGameControl;
            JCheckBoxMenuItem cbOnTopGameControl;
            JCheckBoxMenuItem cbShowDot;
            JCheckBoxMenuItem cbSplit;
            JMenuItem saveDefault;

            /**
             * All items are looked up by action command, so each one needs the matching ACTION_
             * constant as its command in the XML.
             */
            public SetState(JMenu m) {

                cbShowOffBoard = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_SHOW_OFFBOARD);
                cbShowActionBar = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_SHOW_ACTION_BAR);
                cbShowToolBar = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_SHOW_TOOL_BAR);
                cbShowChatArea = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_SHOW_CHAT_AREA);
                cbActionBarTop = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_TOGGLE_DOCK_LOCATION);
                cbSplit = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_TOGGLE_SPLIT);
                cbOpenGameControl = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_TOGGLE_OPEN_GC);
                cbOnTopGameControl = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_TOGGLE_ALWAYS_ON_TOP_GC);
                cbShowDot = (JCheckBoxMenuItem) MenuUtil.findActionItem(m, ACTION_TOGGLE_SHOW_DOT);
                saveDefault = MenuUtil.findActionItem(m, ACTION_BOARD_SAVE_AS_DEFAULT);
            }

            /**
             * First copies board state into each tick, then enables the board items only while a
             * game controller exists. The split item follows gameCurrentFrame instead of the
             * controller, and its tick ends up taken from the panel's split orientation.
             */
            public void menuSelected(MenuEvent e) {
                GameController gc = GUBUI.this.getCurrentGameController();
                if (gc != null) {
                    if (cbShowOffBoard != null) {
                        cbShowOffBoard.setState(gc.getGameBoard().isOffBoardListShown());
                    }

                    if (cbShowActionBar != null) {
                        cbShowActionBar.setState(gc.getGameBoard().isActionbarShown());
                    }

                    if (cbShowToolBar != null) {
                        cbShowToolBar.setState(gc.getGameBoard().isToolBarShown());
                    }

                    if (cbShowChatArea != null) {
                        cbShowChatArea.setState(gc.getGameBoard().isChatAreaShown());
                    }

                    if (cbActionBarTop != null) {
                        cbActionBarTop.setState(gc.getGameBoard().isActionbarOnTop());
                    }

                    if (cbOpenGameControl != null) {
                        cbOpenGameControl.setState(gc.getGameBoard().isOpenGameControl());
                    }

                    if (cbOnTopGameControl != null) {
                        cbOnTopGameControl.setState(gc.getGameBoard().isGameControlAlwaysOnTop());
                    }

                    if (cbShowDot != null) {
                        cbShowDot.setState(!gc.getGameBoard().isDotHidden());
                    }

                    if (cbSplit != null) {
                        cbSplit.setState(gc.getGameBoard().isActionbarOnTop());
                    }

                }

                if (gameCurrentFrame != null) {
                    cbSplit.setState(gameCurrentFrame.getGamePanel().isSplitHorizontal());
                }

                // Enabling depends only on whether a controller exists, not on the board's state.
                if (cbShowOffBoard != null) {
                    cbShowOffBoard.setEnabled((gc != null));
                }
                if (cbShowActionBar != null) {
                    cbShowActionBar.setEnabled((gc != null));
                }
                if (cbShowToolBar != null) {
                    cbShowToolBar.setEnabled((gc != null));
                }
                if (cbShowChatArea != null) {
                    cbShowChatArea.setEnabled((gc != null));
                }
                if (cbActionBarTop != null) {
                    cbActionBarTop.setEnabled((gc != null));
                }
                if (cbOpenGameControl != null) {
                    cbOpenGameControl.setEnabled((gc != null));
                }
                if (cbOnTopGameControl != null) {
                    cbOnTopGameControl.setEnabled((gc != null));
                }
                if (cbShowDot != null) {
                    cbShowDot.setEnabled((gc != null));
                }
                if (saveDefault != null) {
                    saveDefault.setEnabled((gc != null));
                }
                if (cbSplit != null) {
                    cbSplit.setEnabled(gameCurrentFrame != null);
                }

            }

            /**
             * Nothing is refreshed on close; state is read only when the menu opens.
             */
            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        }

        /**
         * Enables Game menu items on open from the current controller: ending, recording and
         * saving need a game; loading, overlays and online files also need player mode; restore
         * also needs a restore point; SVG export is off in demo mode.
         */
        class SetStateDemo implements MenuListener {

            JMenuItem miNewGame;
            JMenuItem miEndGame;

            JMenuItem jmRecord;
            JMenuItem miSaveGame;
            JMenuItem miLoadGame;

            JMenuItem miRestoreGame;

            JMenuItem miSaveAsImage;
            JMenuItem miSaveAsSVGFile;
            JMenuItem miPrint;

            JMenu jmOverlay;

            JMenu jmOnlineFiles;

            /**
             * Record, Map Overlay and My Online Games are submenus found by their text; the other
             * items by their action commands.
             */
            public SetStateDemo(JMenu m) {
                miEndGame = MenuUtil.findActionItem(m, "ACTION_END_GAME");
                jmRecord = MenuUtil.findActionItem(m, "Record");
                miSaveGame = MenuUtil.findActionItem(m, "ACTION_SAVE_FILE");
                miLoadGame = MenuUtil.findActionItem(m, "ACTION_LOAD_FILE");
                miRestoreGame = MenuUtil.findActionItem(m, ACTION_RESTORE_FILE);
                miSaveAsImage = MenuUtil.findActionItem(m, ACTION_SAVE_AS_IMAGE);

                miSaveAsSVGFile = MenuUtil.findActionItem(m, ACTION_SAVE_AS_SVG_FILE);
                miPrint = MenuUtil.findActionItem(m, ACTION_PRINT);
                jmOverlay = (JMenu) MenuUtil.findActionItem(m, "Map Overlay");
                jmOnlineFiles = (JMenu) MenuUtil.findActionItem(m, "My Online Games");
            }

            /**
             * miSaveGame, miLoadGame, miRestoreGame, jmOverlay and jmOnlineFiles are used without
             * null checks, so the file.xml menu must contain all of them.
             */
            public void menuSelected(MenuEvent e) {
                GameController gc = GUBUI.this.getCurrentGameController();
                if (GUB.getGUB() == null) // during startup no gub object
                {
                    return;
                }
                if (miEndGame != null) {
                    miEndGame.setEnabled(gc != null);
                }
                if (jmRecord != null) {
                    jmRecord.setEnabled(gc != null);
                }

                // Online files are first enabled for any game, then narrowed to player mode in the
                // branch below.
                miSaveGame.setEnabled(gc != null);
                jmOnlineFiles.setEnabled(gc != null);

                // Saving as an image and printing only need a game; their items are turned on
                // whenever one exists.
                if (gc != null) {
                    miLoadGame.setEnabled(gc.getGamePlugin().isInPlayerMode());
                    miRestoreGame.setEnabled((gc.getGameFrame().getGamePanel().isRestoreGameAvailable())
                            && (gc.getGamePlugin().isInPlayerMode()));
                    if (miSaveAsImage != null) {
                        miSaveAsImage.setEnabled(true);
                    }

                    if (miSaveAsSVGFile != null) {
                        miSaveAsSVGFile.setEnabled(!gc.getGamePlugin().isDemoMode());
                    }

                    if (miPrint != null) {
                        miPrint.setEnabled(true);
                    }

                    jmOverlay.setEnabled(gc.getGamePlugin().isInPlayerMode());
                    jmOnlineFiles.setEnabled(gc.getGamePlugin().isInPlayerMode());
                } else {
                    miLoadGame.setEnabled(false);
                    miRestoreGame.setEnabled(false);
                    if (miSaveAsImage != null) {
                        miSaveAsImage.setEnabled(false);
                    }

                    if (miSaveAsSVGFile != null) {
                        miSaveAsSVGFile.setEnabled(false);
                    }

                    if (miPrint != null) {
                        miPrint.setEnabled(false);
                    }

                    jmOverlay.setEnabled(false);
                    jmOnlineFiles.setEnabled(false);
                }

            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        }

        /**
         * Enables the library item only for a logged-in user who is not the demo user; with no
         * launcher yet the item is disabled.
         */
        class SetStateLibraryDemo implements MenuListener {

            JMenuItem miLibrary;

            public SetStateLibraryDemo(JMenuItem miLibrary) {

                this.miLibrary = miLibrary;

            }

            /**
             * The startup check comes before the launcher check, so while GUB is absent the item
             * keeps its previous state.
             */
            public void menuSelected(MenuEvent e) {
                GameController gc = GUBUI.this.getCurrentGameController();
                if (GUB.getGUB() == null) // during startup no gub object
                {
                    return;
                }
                if (GUBUI.this.launcher == null) {
                    miLibrary.setEnabled(false);
                } else {
                    miLibrary.setEnabled(GUBUI.this.launcher.isLoggedIn() && (GUB.getGUB().isDemoUserLoggedIn() == false));
                }
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        }

        /**
         * Enables New Game only while the launcher reports a login; with no launcher the item is
         * disabled.
         */
        class SetStateNewGame implements MenuListener {

            JMenuItem miNewGame;

            public SetStateNewGame(JMenuItem miNewGame) {

                this.miNewGame = miNewGame;
            }

            /**
             * Re-evaluated every time the Game menu opens, so a login or logout is reflected on
             * the next open.
             */
            public void menuSelected(MenuEvent e) {
                GameController gc = GUBUI.this.getCurrentGameController();
                if (GUB.getGUB() == null) // during startup no gub object
                {
                    return;
                }
                if (GUBUI.this.launcher == null) {
                    miNewGame.setEnabled(false);
                } else {
                    miNewGame.setEnabled(GUBUI.this.launcher.isLoggedIn());
                }
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        }

        /**
         * Dispatches on the action command through a chain of tests; the first test that matches
         * decides, so a prefix test earlier in the chain takes any longer command that starts with
         * it. Most branches return after handling; a command matching none is printed and
         * forwarded to the current board's popup menu. gc is read once here and may be null.
         */
        public void actionPerformed(ActionEvent e) {
            GameController gc = GUBUI.this.getCurrentGameController();

            // After confirmation the room is closed through GUB by its channel name, and then the
            // current game frame is closed.
            if (e.getActionCommand().equals("ACTION_END_GAME")) {
                if (gc != null) {
                    if (JOptionPane.showConfirmDialog(gc.getGameFrame().getFrame(),
                            "Are you sure you want to exit this game?", "Exit Game",
                            JOptionPane.YES_NO_OPTION)
                            == JOptionPane.YES_OPTION) {
                        GUB.getGUB().closeRoom(gc.getGamePanel().getChannelName());
                        GUBUI.this.getCurrentGameFrame().close();
                    }
                }
            }

            // With more than one plugin definition the user picks from a sorted list, preselected
            // with the choice stored under DefaultRoomName; with only one, that one is used.
            if (e.getActionCommand().equals("ACTION_NEW_GAME")) {
                GamePluginDefinition plugin = null;
                JList list;
                GUBUI owner = GUBUI.this;
                GamePluginDefinition[] plugins = GUB.getGamePluginDefinitionArray();

                // The list is built only when there is a real choice.
                if (plugins.length > 1) {
                    GamePluginDefinition[] pluginsSort = new GamePluginDefinition[plugins.length];

                    // The stored default is matched by name against the sorted copy, so
                    // defaultIndex is a position in the sorted order that the list shows.
                    String defaultID = GUB.getUserInfoProp("DefaultRoomName", null);
                    int defaultIndex = -1;

                    // Sorting a copy leaves the array returned by GUB in its original order.
                    System.arraycopy(plugins, 0, pluginsSort, 0, plugins.length);
                    SortUtil.bubbleSort(pluginsSort, GamePluginDefinition.getComparator());

                    if (defaultID != null) {
                        int k;
                        for (k = 0; k < pluginsSort.length; k++) {
                            if (defaultID.equals(pluginsSort[k].getName())) {
                                plugin = pluginsSort[k];
                                defaultIndex = k;
                                break;
                            }
                        }
                    }
                    list = new JList(pluginsSort);
                    list.setToolTipText("Type of game room");
                    JScrollPane sp = new JScrollPane(list);
                    if (defaultIndex >= 0) {
                        list.setSelectedIndex(defaultIndex);
                    }
                    list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    if (JOptionPane.showConfirmDialog(owner,
                            sp, "Select a type of game",
                            JOptionPane.OK_CANCEL_OPTION)
                            != JOptionPane.OK_OPTION) {
                        return;
                    }
                    // OK with nothing selected is treated like cancel.
                    if (list.getSelectedIndex() < 0) {
                        return;
                    }
                    plugin = (GamePluginDefinition) list.getModel().getElementAt(list.getSelectedIndex());
                    // The choice is stored so the next New Game preselects it.
                    GUB.setUserInfoProp("DefaultRoomName", plugin.getName());
                } else if (plugins.length == 1) {
                    plugin = plugins[0];
                }

                // The launcher creates the room with this window as owner.
                GUBUI.this.launcher.createGameRoom(owner, plugin);
                return;
            }

            // Asks for an input file and then an output file with the same chooser, and passes
            // both paths with the current user name to GUB.fixGameFile. Cancelling either dialog
            // stops; an I/O failure is only logged at SEVERE.
            if (e.getActionCommand().equals(ACTION_FIX_GAME_FILE)) {
                JFileChooser fc = new JFileChooser();
                int returnVal = fc.showOpenDialog(this);
                File infile = null;
                File outfile = null;
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    infile = fc.getSelectedFile();
                } else {
                    return;
                }
                // The chooser keeps the folder of the input file, so the save dialog opens in the
                // same folder.
                returnVal = fc.showSaveDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    outfile = fc.getSelectedFile();
                } else {
                    return;
                }
                try {
                    GUB.fixGameFile(GUB.getGUB().getUserName(),
                            infile.getPath(), outfile.getPath());
                } catch (IOException ef2) {
                    Logger.getLogger(GUBUI.class.getName()).log(Level.SEVERE, null, ef2);
                }
            }

            // Fetches the user's game list from the plugin's library, offers it in an editable
            // combo so a new name can be typed, validates the name, checks for a free slot with
            // canBeSaved and then saves the text from gc.saveGame. Any failure shows an error and
            // stops.
            if (e.getActionCommand().equals(ACTION_SAVE_ONLINE_GAME)) {
                if (gc != null) {
                    GamePluginDefinition plugin;
                    plugin = gc.getGamePlugin().getGamePluginDefinition();
                    GameLibrary library = plugin.getGameLibrary();

                    // The game text is produced before the list is fetched, so it reflects the
                    // board at the moment the command was chosen.
                    String filedata = gc.saveGame();
                    String userName = GUB.getGUB().getUserName();
                    String password = GUB.getGUB().getPassword();
                    GameLibrary.GameEntry[] entries = null;
                    String gamelist[];
                    // A null entry array from the library becomes an empty list, so the user can
                    // still type a new name.
                    try {
                        library.updateGameList(userName, password);
                        entries = library.getGameEntries();
                        if (entries == null) {
                            gamelist = new String[0];
                        } else {
                            gamelist = new String[entries.length];
                            for (int i = 0; i < gamelist.length; i++) {
                                gamelist[i] = entries[i].getGameName();
                            }
                        }
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                "Error Getting Game List",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e1.printStackTrace();
                        return;
                    }

                    // Editable, so picking an existing name overwrites that slot and typing a new
                    // one creates a slot.
                    JComboBox combo = new javax.swing.JComboBox(gamelist);
                    combo.setEditable(true);
                    if (JOptionPane.showConfirmDialog(gc.getGameBoard().notifyParentComponent(),
                            combo, "Save Game",
                            JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                        return;
                    }
                    String gameid = (String) combo.getSelectedItem();
                    try {
                        // Name validation is done by the library before any save request.
                        if (!library.validGameName(gameid)) {
                            JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                    "You have used illegal characters in the gmae number. Do not use &,+,\" or '.",
                                    "Invalid Game Name",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // canBeSaved decides; when it refuses, the message reports the slot limit
                        // the library returns.
                        if (library.canBeSaved(userName, password, gameid)) {
                            library.saveGame(userName, password, gameid, filedata);
                        } else {
                            JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                    "You have used up your game slots. You have a maximum of "
                                            + library.getMaxGamesAllowed(userName, password) +
                                            " slots. Please delete old game files.",
                                    "No Space Left",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                "Error Saving Game",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e1.printStackTrace();
                        return;
                    }

                }
                return;
            }
            // Lets the user pick one of the fetched entries and loads its text into the room; OK
            // on the follow-up question uploads all pieces, anything else loads without upload.
            if (e.getActionCommand().equals(ACTION_LOAD_ONLINE_GAME)) {
                if (gc != null) {
                    GamePluginDefinition plugin;

                    plugin = gc.getGamePlugin().getGamePluginDefinition();
                    GameLibrary library = plugin.getGameLibrary();

                    GameLibrary.GameEntry[] entries = null;
                    String userName = GUB.getGUB().getUserName();
                    String password = GUB.getGUB().getPassword();
                    try {
                        library.updateGameList(userName, password);
                        entries = library.getGameEntries();
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                "Error Getting Game List",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e1.printStackTrace();
                        return;
                    }
                    // The entries array is handed to the dialog as its choices, so the selected
                    // value comes back as a GameEntry; null means cancel.
                    GameLibrary.GameEntry gameid = (GameLibrary.GameEntry) JOptionPane.showInputDialog(gc.getGameBoard().notifyParentComponent(),
                            "Select Game",
                            "Game Selection",
                            JOptionPane.PLAIN_MESSAGE,
                            null, entries,
                            null);
                    if (gameid == null) {
                        return;
                    }

                    // Any error while fetching or loading the game is shown and printed; the room
                    // keeps whatever state the failed load left.
                    try {
                        String s = library.getGame(userName, password, gameid.getGameName());
                        int n;
                        n = JOptionPane.showConfirmDialog(gc.getGameFrame().getFrame(),
                                "Do you want to upload All Pieces?", "Upload",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        // Only OK uploads; Cancel or closing the question still loads, just
                        // without uploading.
                        gc.loadGame(s, n == JOptionPane.OK_OPTION);
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                "Error Loading Game",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e1.printStackTrace();
                    }
                }
                return;
            }

            // Deletes the chosen entry by name, with no confirmation after the selection.
            if (e.getActionCommand().equals(ACTION_DELETE_ONLINE_GAME)) {
                if (gc != null) {
                    GamePluginDefinition plugin;

                    plugin = gc.getGamePlugin().getGamePluginDefinition();
                    GameLibrary library = plugin.getGameLibrary();

                    GameLibrary.GameEntry[] entries = null;
                    String userName = GUB.getGUB().getUserName();
                    String password = GUB.getGUB().getPassword();
                    try {
                        library.updateGameList(userName, password);
                        entries = library.getGameEntries();
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                "Error Getting Game List",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e1.printStackTrace();
                        return;
                    }
                    GameLibrary.GameEntry gameid = (GameLibrary.GameEntry) JOptionPane.showInputDialog(gc.getGameBoard().notifyParentComponent(),
                            "Delete Game",
                            "Game Selection",
                            JOptionPane.PLAIN_MESSAGE,
                            null, entries,
                            null);
                    if (gameid == null) {
                        return;
                    }

                    try {
                        // Failures are reported and printed; the list is not refreshed afterwards.
                        library.deleteGame(userName, password, gameid.getGameName());
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameBoard().notifyParentComponent(),
                                "Error Deleting Game",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        e1.printStackTrace();
                    }
                }
                return;
            }

            // gc.saveGame is called first as a check: a null result stops the save with an error.
            // The JSON text from saveJsonGame is what gets written, with extension plugin id plus
            // "-json", and the room's filename changes only when the dialog is approved.
            if (e.getActionCommand().startsWith("ACTION_SAVE_JSON_FILE")) {
                if (gc != null) {
                    JFileSaver fs = new JFileSaver(gc.getGameFilename());
                    String gameData = gc.saveGame();
                    // A null from saveGame means the game could not be prepared, and nothing is
                    // written.
                    if (gameData == null) {
                        JOptionPane.showMessageDialog(this,
                                "Error preparing game to save",
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    gameData = gc.saveJsonGame();
                    fs.setTextToSave(gameData);
                    fs.setExtension(gc.getGamePlugin().getPluginId() + "-json");
                    fs.setFileFilter(new ExtensionFilter(gc.getGamePlugin().getPluginId() + "-json",
                            gc.getGamePlugin().getPluginName() + " Game"));
                    fs.setSelectedFile(new File(gc.getGameFilename()));
                    int ret = fs.showSaveDialog(gc.getGameFrame().getFrame());
                    if (ret == JFileChooser.APPROVE_OPTION) {
                        JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                                "Game Saved Successfully.", "Game Saved",
                                JOptionPane.INFORMATION_MESSAGE);
                        if (fs.getSelectedFile() != null) {
                            gc.setGameFilename(fs.getSelectedFile().getPath());
                        }
                    }
                }
                return;
            }

            // Needs an open room; loading then goes through loadGame with json set.
            if (e.getActionCommand().startsWith("ACTION_LOAD_JSON_FILE")) {
                if (gc == null) {
                    JOptionPane.showMessageDialog(this,
                            "You need to create a game room first. " +
                                    "Before you can load a game. Sorry");
                    return;
                }
                loadJsonGame(gc);
                return;
            }

            // Same flow as the JSON save, but the plain saveGame text is written and the extension
            // is the bare plugin id.
            if (e.getActionCommand().startsWith("ACTION_SAVE_FILE")) {
                if (gc != null) {
                    JFileSaver fs = new JFileSaver(gc.getGameFilename());
                    String gameData = gc.saveGame();
                    if (gameData == null) {
                        JOptionPane.showMessageDialog(this,
                                "Error preparing game to save",
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    gameData = gc.saveGame();
                    fs.setTextToSave(gameData);
                    fs.setExtension(gc.getGamePlugin().getPluginId());
                    fs.setFileFilter(new ExtensionFilter(gc.getGamePlugin().getPluginId(),
                            gc.getGamePlugin().getPluginName() + " Game"));
                    fs.setSelectedFile(new File(gc.getGameFilename()));
                    int ret = fs.showSaveDialog(gc.getGameFrame().getFrame());
                    if (ret == JFileChooser.APPROVE_OPTION) {
                        JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                                "Game Saved Successfully.", "Game Saved",
                                JOptionPane.INFORMATION_MESSAGE);
                        if (fs.getSelectedFile() != null) {
                            gc.setGameFilename(fs.getSelectedFile().getPath());
                        }
                    }
                }
                return;
            }

            // Needs an open room; the plain-format load asks the same replace and overwrite
            // questions as the JSON one.
            if (e.getActionCommand().startsWith("ACTION_LOAD_FILE")) {
                if (gc == null) {
                    JOptionPane.showMessageDialog(this,
                            "You need to create a game room first. " +
                                    "Before you can load a game. Sorry");
                    return;
                }
                loadGame(gc);
                return;
            }

            // Removes every piece with no confirmation.
            if (e.getActionCommand().startsWith(ACTION_GAME_RESET)) {
                if (gc != null) {
                    gc.removeAllPieces();
                }
                return;
            }

            // The restore item is only enabled when the panel reports a restore point in player
            // mode, as SetStateDemo checks.
            if (e.getActionCommand().equals(ACTION_RESTORE_FILE)) {
                if (gc != null) {
                    gc.restoreGame();
                }
                return;
            }

            // Lists backup files with the first one preselected, derives the plugin id from the
            // backup's room name, and opens a save dialog prefilled with the backup's text so the
            // user can write it out as a game file of that plugin.
            if (e.getActionCommand().equals(ACTION_RECOVER_BACKUP)) {
                GamePanel.BackupFile[] vec = GamePanel.getBackupFiles(null, true);
                if (vec == null) {
                    JOptionPane.showMessageDialog(null,
                            "No backup files to recover.",
                            "Recover Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The selected value is one of the BackupFile objects, so its toString is what the
                // dialog shows; null means cancel.
                GamePanel.BackupFile bf = (GamePanel.BackupFile) JOptionPane.showInputDialog(GUBUI.this,
                        "Select Room/Recover Date",
                        "Recover Game",
                        JOptionPane.QUESTION_MESSAGE, null,
                        vec, vec[0]);
                if (bf == null) {
                    return;
                }

                // The plugin definition for the derived id may be missing; the filter is then
                // labelled simply "Game".
                String id = GUB.getGameExtensionFromRoom(bf.getRoom());

                GamePluginDefinition plugin = GUB.getGamePluginDefUsingId(id);

                // No starting filename is given, so the chooser opens in its default location.
                JFileSaver fs = new JFileSaver();
                try {
                    // The whole backup file is read into memory and handed to the saver as the
                    // text to write.
                    fs.setTextToSave(ReaderUtil.readFileIntoBuffer(bf.getFile().getPath()).toString());
                    fs.setExtension(id);
                    if (plugin != null) {
                        fs.setFileFilter(new ExtensionFilter(id, plugin.getName() + " Game"));
                    } else {
                        fs.setFileFilter(new ExtensionFilter(id, "Game"));
                    }

                    // The dialog result is not checked; only the selected file decides whether the
                    // filename is updated.
                    fs.showSaveDialog(GUBUI.this);
                    if ((fs.getSelectedFile() != null) && (gc != null)) {
                        gc.setGameFilename(fs.getSelectedFile().getPath());
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(null,
                            "Error loading the recover file.",
                            "Recover Error",
                            JOptionPane.ERROR_MESSAGE);
                }

                return;
            }

            // Deletes whatever is currently selected on the board.
            if (e.getActionCommand().equals(ACTION_DELETE)) {
                if (gc != null) {
                    gc.getGameBoard().deleteSelection();
                }
                return;
            }

            // Copy and paste go to the current board too, which keeps the copied pieces for its
            // Paste Here.
            if (e.getActionCommand().equals(ACTION_COPY) || e.getActionCommand().equals(ACTION_PASTE)) {
                if (gc != null) {
                    gc.getGameBoard().actionPerformed(e);
                }
                return;
            }

            if (e.getActionCommand().equals(ACTION_ABOUT)) {
                aboutApp();
                return;
            }

            if (e.getActionCommand().equals(ACTION_CHECK_FOR_UPDATE)) {
                GUB.checkForUpdate();
                return;
            }

            if (e.getActionCommand().equals(ACTION_CREATE_BUG_REPORT)) {
                GUB.createBugReport();
                return;
            }

            // Goes through the same confirmation as the window's close button.
            if (e.getActionCommand().startsWith(ACTION_EXIT_APP)) {
                exitApp();
                return;
            }

            // The check-box branches read the new tick from the clicked JCheckBoxMenuItem, so
            // these commands must come from check-box items or the cast fails.
            if (e.getActionCommand().startsWith(ACTION_SHOW_ACTION_BAR)) {
                if (gc != null) {
                    gc.getGameBoard().setActionbarShown(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            if (e.getActionCommand().startsWith(ACTION_SHOW_OFFBOARD)) {
                if (gc != null) {
                    gc.getGameBoard().setOffBoardListShown(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            if (e.getActionCommand().equals(ACTION_SHOW_TOOL_BAR)) {
                if (gc != null) {
                    gc.getGameBoard().setToolBarShown(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            if (e.getActionCommand().equals(ACTION_SHOW_CHAT_AREA)) {
                if (gc != null) {
                    gc.getGameBoard().setChatAreaShown(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            // The library dialog is created with only a title; the dialog itself decides how it is
            // shown.
            if (e.getActionCommand().equals(ACTION_TOOLS_LIBRARY)) {
                new LibraryDlg("Library");
                return;
            }

            // Owned by this window and shown modelessly or modally as the dialog defines.
            if (e.getActionCommand().equals(ACTION_ONLINE_NOTIFY)) {

                OnlineNotificationDlg dlf = new OnlineNotificationDlg(GUBUI.this);

                dlf.setVisible(true);

                return;
            }

            // Saves the current board's layout settings as the defaults for that board.
            if (e.getActionCommand().equals(ACTION_BOARD_SAVE_AS_DEFAULT)) {
                if (gc != null) {
                    gc.getGameBoard().saveDefaults();
                }
                return;
            }

            // The log window is resized to 80% of the main window each time it is shown: a
            // 1728x972 frame gives 1382x777.
            if (e.getActionCommand().equals(ACTION_VIEW_LOG)) {
                logWindow.setSize((GUBUI.this.getBounds().width * 8) / 10, (GUBUI.this.getBounds().height * 8) / 10);
                logWindow.show();
                logWindow.toFront();
                return;
            }

            if (e.getActionCommand().equals(ACTION_SHOW_LEGEND_OVERLAY)) {
                if (gc != null) {
                    gc.getGameBoard().showMapOverlayLegend();
                }
                return;
            }

            // Passing null as the filename clears the overlay; the second argument is the same
            // true every overlay assignment here passes, and an I/O error is ignored.
            if (e.getActionCommand().equals(ACTION_CLEAR_OVERLAY)) {
                if (gc != null) {
                    try {
                        gc.getGameBoard().setOverlayFilename(null, true);
                    } catch (IOException ef2) {
                    }
                }
                return;
            }

            // Writes the current board overlay to a file: with the Map Overlay filter selected it
            // uses the overlay's own .map format, and with any other filter, including the object
            // filter or all files, it is written as a serialized object with .mpo enforced.
            if (e.getActionCommand().equals(ACTION_EXTRACT_OVERLAY)) {
                if ((gc != null) && (gc.getGameBoard().getMapOverlay() != null)) {
                    JFileChooser fc;
                    fc = new JFileChooser(new File(".").getPath());
                    ExtensionFilter f = new ExtensionFilter("map", "Map Overlay");
                    fc.addChoosableFileFilter(new ExtensionFilter("mpo", "Map Overlay Object"));
                    fc.addChoosableFileFilter(f);
                    fc.setDialogTitle("Select map overlay file");

                    if (fc.showSaveDialog(gc.getGameBoard()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    File file = null;
                    try {
                        // The filter is compared by identity with f, the Map Overlay filter
                        // created above.
                        if (fc.getFileFilter() == f) {

                            file = Util.enforceExtension(fc.getSelectedFile(), ".map");
                            gc.getGameBoard().getMapOverlay().saveMapOverlay(file.getPath());
                        } else {
                            file = Util.enforceExtension(fc.getSelectedFile(), ".mpo");
                            StreamUtil.streamObjectToFile(gc.getGameBoard().getMapOverlay(), file.getPath(), true);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog(gc.getGameBoard(),
                                "Problem saving map overlay",
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                return;

            }
            // Wraps the chosen gif or jpg in a Base64 serializable image, sets it as background
            // type 1 on the board overlay, creating an empty overlay when the board has none, and
            // assigns the overlay back so the board picks up the change.
            if (e.getActionCommand().equals(ACTION_SET_BACKGROUND)) {
                if (gc != null) {
                    JFileChooser fc;
                    fc = new JFileChooser(new File(".").getPath());
                    fc.setFileFilter(new ExtensionFilter(new String[]{"gif", "jpg"}, "Graphic Image"));
                    fc.setDialogTitle("Select image file");

                    // The starting folder is the process working directory.
                    if (fc.showOpenDialog(gc.getGameBoard()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    // A typed name for a file that does not exist is ignored without a message.
                    if (fc.getSelectedFile().exists() == false) {
                        return;
                    }
                    try {
                        Base64EncodedImage img;
                        Base64SerializableImage simg;
                        // The false argument is passed through to Base64EncodedImage as given; the
                        // serializable wrapper is bound to this menu bar as its component.
                        img = new Base64EncodedImage(fc.getSelectedFile().getPath(), false);
                        simg = new Base64SerializableImage(img, this);

                        // An existing overlay keeps its other settings; only the background image
                        // and type change.
                        MapOverlay overlay = gc.getGameBoard().getMapOverlay();
                        if (overlay == null) {
                            overlay = new MapOverlay();
                        }
                        overlay.setBackgroundImage(simg);
                        // Type 1 is the value this code sets for an image background;
                        // BackgroundTypeDlg can pick another type later.
                        overlay.setBackgroundType(1);
                        gc.getGameBoard().setMapOverlay(overlay);
                    } catch (Throwable e1) {

                        JOptionPane.showMessageDialog(gc.getGameBoard(),
                                "Problem loading background image.");
                    }
                }
                return;
            }

            // Opens the background dialog with the overlay's current type, offset and size; a type
            // of -1 from the dialog changes nothing, and otherwise all three values are copied
            // back and the overlay is reassigned.
            if (e.getActionCommand().equals(ACTION_SET_BACKGROUND_TYPE)) {
                if (gc != null) {
                    MapOverlay overlay = gc.getGameBoard().getMapOverlay();
                    if (overlay == null) {
                        overlay = new MapOverlay();
                    }

                    BackgroundTypeDlg dlg;
                    dlg = new BackgroundTypeDlg(gc.getGameBoard().getGameFrame().getFrame(),
                            overlay.getBackgroundType(), overlay.getBackgroundOffset(),
                            overlay.getBackgroundSize());
                    dlg.setVisible(true);
                    // Reassigning the overlay after changing it lets the board react to the new
                    // background.
                    if (dlg.getBackgroundType() != -1) {
                        overlay.setBackgroundType(dlg.getBackgroundType());
                        overlay.setBackgroundOffset(dlg.getOffset());
                        overlay.setBackgroundSize(dlg.getImageSize());
                        gc.getGameBoard().setMapOverlay(overlay);
                    }
                }
                return;
            }

            // Reloads the overlay from its current filename and reports the name in the game
            // panel's messages; any failure is printed and shown.
            if (e.getActionCommand().equals(ACTION_RELOAD_OVERLAY)) {
                if (gc != null) {
                    try {
                        gc.getGameBoard().loadOverlay();
                        gc.getGamePanel().message(1,
                                "Overlay " + gc.getGameBoard().getOverlayFilename() +
                                        " reloaded.", "Map Overlay");
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog(gc.getGameBoard(),
                                "Problem loading map overlay",
                                "Load Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                return;
            }

            // Offers the descriptions of library entries whose "Kind Of File" is "Map Overlay",
            // then applies the path of the first entry whose description equals the choice.
            if (e.getActionCommand().equals(ACTION_ASSIGN_OVERLAY)) {
                if (gc != null) {
                    GamePluginLibrary.LibraryEntry[] files;
                    GamePluginLibrary library;

                    // The library comes from the plugin definition found by the room's plugin id.
                    library = GUB.getGamePluginDefUsingId(gc.getGamePlugin().getPluginId()).getPluginLibrary();

                    files = library.getLibraryEntries();
                    List list = new ArrayList();
                    // Entries of other kinds, or with no kind, are left out of the choices.
                    for (GamePluginLibrary.LibraryEntry le : files) {
                        String type = le.getValue("Kind Of File");
                        String desc = le.getValue("Description");
                        if ((type == null) || (!type.equals("Map Overlay"))) {
                            continue;
                        }
                        list.add(desc);
                    }

                    String[] tags = (String[]) list.toArray(new String[0]);

                    // The first description is preselected; null means cancel.
                    String aFile = (String) JOptionPane.showInputDialog(null,
                            "Select Map Overlay:",
                            "Map Overlays",
                            JOptionPane.PLAIN_MESSAGE,
                            null,
                            tags, (tags.length > 0) ? tags[0] : null);
                    if (aFile == null) {
                        return;
                    }
                    // Only the first entry with a matching description is applied, so entries
                    // sharing a description cannot be told apart.
                    for (GamePluginLibrary.LibraryEntry le : files) {
                        String desc = le.getValue("Description");
                        if ((desc == null) || (!desc.equals(aFile))) {
                            continue;
                        }
                        try {
                            gc.getGameBoard().setOverlayFilename(le.getValue("path"), true);
                            gc.getGamePanel().message(1,
                                    "Overlay " + le.getValue("path") +
                                            " applied.", "Map Overlay");
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            JOptionPane.showMessageDialog(gc.getGameBoard(),
                                    "Problem loading map overlay",
                                    "Load Error",
                                    JOptionPane.ERROR_MESSAGE);
                        }
                        break;
                    }
                }
            }

            // The chosen file must lie under the plugin's library directory; the board stores its
            // path relative to that directory, with backslashes turned into slashes. Example:
            // library directory /lib/x and file /lib/x/maps/a.map give /maps/a.map.
            if (e.getActionCommand().equals(ACTION_ASSIGN_CUSTOM_OVERLAY)) {
                if (gc != null) {
                    JFileChooser fc;
                    fc = new JFileChooser(new File(".").getPath());
                    ExtensionFilter f = new ExtensionFilter("map", "Map Overlay");
                    fc.addChoosableFileFilter(new ExtensionFilter("mpo", "Map Overlay Object"));
                    fc.addChoosableFileFilter(f);
                    fc.setDialogTitle("Select map overlay file");
                    // The last pick is preselected; the first time the chooser starts in the
                    // plugin's library directory.
                    if (lastOverlay != null) {
                        fc.setSelectedFile(lastOverlay);
                    } else {
                        fc.setSelectedFile(new File(Util.getFullPath(GUB.getLibraryDir(gc.getGamePlugin().getPluginId()), ".", false)));
                    }
                    if (fc.showOpenDialog(gc.getGameFrame().getFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    File file = fc.getSelectedFile();
                    // Files outside the library are refused with a message naming the directory.
                    if (Util.inLibrary(file.getPath(), gc.getGamePlugin().getPluginId()) == false) {

                        System.out.println("FileNoInLibrary: path = " + file.getPath() + " lib dir = " + GUB.getLibraryDir(gc.getGamePlugin().getPluginId()));

                        JOptionPane.showMessageDialog(gc.getGameBoard(),
                                "Sorry all map overlays need to be located under the " +
                                        GUB.getLibraryDir(gc.getGamePlugin().getPluginId()) + " directory.");
                        return;
                    }
                    lastOverlay = file;
                    MapOverlay otl = null;
                    try {
                        // A .map file is parsed by MapOverlay; any other name is read as a
                        // serialized MapOverlay object.
                        if (file.getPath().endsWith(".map")) {
                            otl = new MapOverlay();
                            otl.loadMapOverlay(file.getPath());
                        } else {
                            otl = (MapOverlay) StreamUtil.streamFileToObject(file.getPath(), true);
                        }
                        // When the overlay declares a size different from the board's, the user
                        // may resize the board to match; declining keeps the board size and still
                        // applies the overlay.
                        if ((otl.getMapSize() != null) && (otl.getMapSize().equals(gc.getGameBoard().getBoardSize()) == false)) {
                            if (JOptionPane.showConfirmDialog(gc.getGameBoard(),
                                    "Overlay is " + otl.getMapSize().x + " x " + otl.getMapSize().y +
                                            ". Do you wish to change the game board size to match?",
                                    "Map Size Mismatch",
                                    JOptionPane.YES_NO_OPTION)
                                    == JOptionPane.YES_OPTION) {
                                gc.getGameBoard().setBoardSize(otl.getMapSize());
                            }
                        }
                        // Cuts the library directory prefix off the path; the check above
                        // guarantees the file lies under it.
                        String relpath = file.getPath().substring(GUB.getLibraryDir(gc.getGamePlugin().getPluginId()).length());

                        gc.getGameBoard().setOverlayFilename(relpath.replace('\\', '/'), true);
                        gc.getGamePanel().message(1,
                                "Overlay " + relpath +
                                        " applied.", "Map Overlay");
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog(gc.getGameBoard(),
                                "Problem loading map overlay",
                                "Load Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                return;
            }

            // The format follows the chosen name: .jpg or .jpeg is written as JPEG at quality 1.0,
            // .png through ImageIO, and any other name as GIF with .gif enforced. The JPEG and PNG
            // paths first draw the captured board into a compatible BufferedImage; the GIF encoder
            // takes the captured Image directly.
            if (e.getActionCommand().equals(ACTION_SAVE_AS_IMAGE)) {

                if (gc != null) {
                    // A null image filename from the controller ends the command without a dialog.
                    String file = gc.getGameImageFilename();
                    if (file == null) {
                        return;
                    }
                    JFileChooser fc;
                    // The suggested filename is used both as the chooser's start and as the
                    // preselected file.
                    fc = new JFileChooser(file);
                    fc.setFileFilter(new ExtensionFilter(new String[]{"gif", "jpg", "png"}, "Graphical File"));
                    fc.setDialogTitle("Select Image File");
                    fc.setSelectedFile(new File(file));
                    if (fc.showSaveDialog(gc.getGameFrame().getFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }

                    File imageFile = fc.getSelectedFile();

                    boolean jpg, png;
                    jpg = false;
                    png = false;
                    // The extension tests are case-sensitive, so a name ending in ".PNG" takes the
                    // GIF branch.
                    if (imageFile.getName().endsWith(".jpg") || imageFile.getName().endsWith(".jpeg")) {
                        jpg = true;
                    } else if (imageFile.getName().endsWith(".png")) {
                        png = true;

                    } else {
                        imageFile = Util.enforceExtension(fc.getSelectedFile(), ".gif");
                    }

                    BufferedOutputStream out = null;
                    try {
                        out = new BufferedOutputStream(new FileOutputStream(imageFile.getPath()));
                        Image anImg = gc.getGameBoard().captureBoard();

                        // The compatible image has the captured board's width and height, measured
                        // against the main window as image observer.
                        if (jpg == true) {
                            Graphics2D g2D = (Graphics2D) anImg.getGraphics();
                            GraphicsConfiguration gfx_config = g2D.getDeviceConfiguration();

                            // Create an image buffer to paint on
                            BufferedImage image = gfx_config.createCompatibleImage(anImg.getWidth(GUB.getGUB().getUI()),
                                    anImg.getHeight(GUB.getGUB().getUI()));
                            g2D.dispose();

                            // Paint the image onto the buffer
                            Graphics g = image.getGraphics();
                            g.drawImage(anImg, 0, 0, GUB.getGUB().getUI());
                            g.dispose();

                            JPEGEncoder enc = new JPEGEncoder(image);
                            enc.writeFile(out, 1.0);
                        } else if (png == true) {
                            Graphics2D g2D = (Graphics2D) anImg.getGraphics();
                            GraphicsConfiguration gfx_config = g2D.getDeviceConfiguration();

                            // Create an image buffer to paint on
                            BufferedImage image = gfx_config.createCompatibleImage(anImg.getWidth(GUB.getGUB().getUI()),
                                    anImg.getHeight(GUB.getGUB().getUI()));
                            g2D.dispose();

                            // Paint the image onto the buffer
                            Graphics g = image.getGraphics();
                            g.drawImage(anImg, 0, 0, GUB.getGUB().getUI());
                            g.dispose();

                            // ImageIO.write needs a RenderedImage, which is why the captured Image
                            // is copied into a BufferedImage first.
                            ImageIO.write(image, "png", out);
                        } else {

                            // The GIF encoder works on the captured board image as is.
                            GIFEncoder e1 = new GIFEncoder(anImg);
                            e1.Write(out);
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        JOptionPane.showMessageDialog(gc.getGameBoard(),
                                "Problem saving the image (" + e1 + ")",
                                "Save Error",
                                JOptionPane.ERROR_MESSAGE);
                    } finally {
                        // The stream is flushed and closed in every case; a close error is
                        // ignored.
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e1) {
                            }
                        }
                    }
                }
                return;
            }

            // Keeps the chosen page format in pageFormat for later print jobs; the first time it
            // starts from the printer job's default page.
            if (e.getActionCommand().equals(ACTION_PRINT_SETUP)) {
                if (gc != null) {
                    PrinterJob j = PrinterJob.getPrinterJob();
                    if (pageFormat == null) {
                        pageFormat = j.defaultPage();
                    }
                    PageFormat temp = j.pageDialog(pageFormat);
                    if (temp != null) {
                        pageFormat = temp;
                    }
                }
                return;
            }

            // The board is the Printable; startPrint and endPrint bracket the job, and endPrint
            // runs even when printing throws. A print error is only printed to the console.
            if (e.getActionCommand().equals(ACTION_PRINT)) {
                if (gc != null) {
                    PrinterJob j = PrinterJob.getPrinterJob();
                    if (pageFormat == null) {
                        pageFormat = j.defaultPage();
                    }
                    // The page format from print setup, or the default page, is applied to this
                    // job.
                    j.setPrintable(gc.getGameBoard(), pageFormat);
                    if (j.printDialog()) {
                        PageFormat temp = j.defaultPage();
                        // startPrint runs only after the user confirmed the print dialog, so a
                        // cancel leaves the board untouched.
                        gc.getGameBoard().startPrint();
                        try {
                            j.print();
                        } catch (Exception p) {
                            p.printStackTrace();
                        } finally {
                            gc.getGameBoard().endPrint();
                        }
                    }
                }
            }

            // Starts recording with false as its argument.
            if (e.getActionCommand().equals(ACTION_START_RECORD)) {
                if (gc != null) {
                    gc.startRecording(false);
                }
                return;
            }

            // Resetting discards the current recording, so it needs a Yes.
            if (e.getActionCommand().equals(ACTION_RESTART_RECORD)) {
                if (gc != null) {
                    if (JOptionPane.showConfirmDialog(gc.getGameFrame().getFrame(),
                            "Reseting will to lose all of the current recording. Are you want to continue ?",
                            "Reset Recording",
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        gc.resetRecording();
                    }
                }
                return;
            }

            // Stops the current recording; the recording stays available for playback or saving.
            if (e.getActionCommand().equals(ACTION_END_RECORD)) {
                if (gc != null) {
                    gc.stopRecording();
                }
                return;
            }

            // Playback is done in the game panel's record panel.
            if (e.getActionCommand().equals(ACTION_PLAYBACK_RECORD)) {
                if (gc != null) {
                    gc.getGameFrame().getGamePanel().showRecordPanel();
                }
                return;
            }

            // Saves the recording with the extension "." + plugin id + "_record", so plugin id abc
            // gives files ending ".abc_record"; any failure shows one message.
            if (e.getActionCommand().equals(ACTION_SAVE_RECORD)) {
                if (gc != null) {
                    JFileChooser fc = new JFileChooser();
                    fc.setFileFilter(new ExtensionFilter(gc.getGamePlugin().getPluginId() + "_record",
                            gc.getGamePlugin().getPluginName() + " Recorded Game"));
                    if (fc.showSaveDialog(gc.getGameFrame().getFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    // The extension is enforced even when another filter was active in the
                    // chooser.
                    java.io.File file = Util.enforceExtension(fc.getSelectedFile(),
                            "." + gc.getGamePlugin().getPluginId() + "_record");
                    try {
                        gc.saveRecording(file.toString());

                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                                "The recording had problems saving.",
                                "Save Failure",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    file = null;
                    fc = null;
                }
                return;
            }

            // The record filter is added as a choice, not made the active filter, so other files
            // can be picked too.
            if (e.getActionCommand().equals(ACTION_LOAD_RECORD)) {
                if (gc != null) {
                    JFileChooser fc = new JFileChooser();
                    fc.addChoosableFileFilter(new ExtensionFilter(gc.getGamePlugin().getPluginId() + "_record",
                            gc.getGamePlugin().getPluginName() + " Recorded Game"));
                    if (fc.showOpenDialog(gc.getGameFrame().getFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    java.io.File file = fc.getSelectedFile();
                    try {
                        gc.loadRecording(file.toString());
                    } catch (Throwable e1) {
                        JOptionPane.showMessageDialog(gc.getGameFrame().getFrame(),
                                "The recording had problems loading.",
                                "Load Failure",
                                JOptionPane.ERROR_MESSAGE);
                    }
                    file = null;
                    fc = null;
                }
                return;
            }

            // Moves the board's action bar to the top or back according to the new tick.
            if (e.getActionCommand().startsWith(ACTION_TOGGLE_DOCK_LOCATION)) {
                if (gc != null) {
                    gc.getGameBoard().setActionbarOnTop(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            // Split orientation belongs to the game panel, so this branch checks gameCurrentFrame
            // rather than gc.
            if (e.getActionCommand().startsWith(ACTION_TOGGLE_SPLIT)) {
                if (gameCurrentFrame != null) {
                    gameCurrentFrame.getGamePanel().setSplitHorizontal(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            // These toggles check gameCurrentFrame, from which gc is derived, and write the new
            // tick to the board.
            if (e.getActionCommand().startsWith(ACTION_TOGGLE_OPEN_GC)) {
                if (gameCurrentFrame != null) {
                    gc.getGameBoard().setOpenGameControl(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            if (e.getActionCommand().startsWith(ACTION_TOGGLE_ALWAYS_ON_TOP_GC)) {
                if (gameCurrentFrame != null) {
                    gc.getGameBoard().setGameControlAlwaysOnTop(((JCheckBoxMenuItem) e.getSource()).getState());
                }
                return;
            }

            if (e.getActionCommand().startsWith(ACTION_TOGGLE_SHOW_DOT)) {
                if (gameCurrentFrame != null) {
                    gc.getGameBoard().setDotHidden(!(((JCheckBoxMenuItem) e.getSource()).getState()));
                }
                return;
            }

            // The launcher panel plugs the side panels into the current game by class name.
            if (e.getActionCommand().equals("ACTION_PLUGIN_LAUNCHER")) {
                if (gc != null) {
                    gc.plugin(new PluginLauncher(null));
                }
                return;
            }

            // Opened with the title Options, while preferencesApp opens the same dialog titled
            // Preferences.
            if (e.getActionCommand().equals(ACTION_OPTIONS)) {
                new OptionsDlg(GUBUI.this, "Options");
                return;
            }

            // Strips ACTION_TOOLS_TOOL and parses the rest as the tool index, so
            // "ACTION_TOOLS_TOOL3" runs tools[3]; a suffix that does not parse is printed and
            // ignored.
            if (e.getActionCommand().startsWith(ACTION_TOOLS_TOOL)) {
                String s = e.getActionCommand().substring(ACTION_TOOLS_TOOL.length());
                int n;
                try {
                    n = Integer.valueOf(s).intValue();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    return;
                }
                invokeTool(n);
                return;
            }

            // The suffix is the WindowTitle number assigned in addWindow, not a menu position, so
            // numbers stay valid after other windows are removed.
            if (e.getActionCommand().startsWith(ACTION_SHOW_WINDOW)) {
                String s = e.getActionCommand().substring(ACTION_SHOW_WINDOW.length());
                int n;
                try {
                    n = Integer.valueOf(s).intValue();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    return;
                }
                moveWindowToFront(n);
                return;
            }
            // Unmatched commands are printed and passed to the current board's popup menu, which
            // handles board-specific items sharing this listener.
            System.out.println("GUBUI: command = " + e.getActionCommand());
            if (gc != null) {
                gc.getGameBoard().getPopupMenu().actionPerformed(e);
            }
        } // End of actionPerformed.

        /**
         * One Windows-menu entry: the window, its menu item, and a number from windowNum that is
         * unique for the life of this menu bar because windowNum only ever increases.
         */
        class WindowTitle {
            public Container comp;
            public int num;
            public JMenuItem mi;
        }

        /**
         * Entries in the order their windows were added, which is also the Windows menu order.
         */
        Vector vecWindows = new Vector();
        /**
         * Next window number; starts at 0 and increases by one per added window.
         */
        int windowNum;

        /**
         * Method addWindow.
         *
         */
        public void addWindow(Container item) {

            // is it already here
            for (int i = 0; i < vecWindows.size(); i++) {
                // A window already listed only gets its title refreshed, so repeated addWindow
                // calls never duplicate a menu item.
                if (((WindowTitle) vecWindows.elementAt(i)).comp == item) {
                    updateTitle(item);
                    return;
                }
            }

            // The item shows the window's current title; anything that is not a JFrame is cast to
            // JInternalFrame.
            JMenuItem mi;
            if (item instanceof JFrame) {
                mi = new JMenuItem(((JFrame) item).getTitle());
            } else {
                mi = new JMenuItem(((JInternalFrame) item).getTitle());
            }
            WindowTitle wt = new WindowTitle();
            wt.comp = item;
            wt.mi = mi;
            // Numbers are handed out in order: the fourth window ever added gets 3 and the command
            // ACTION_SHOW_WINDOW3.
            wt.num = windowNum++;
            vecWindows.addElement(wt);
            mi.setActionCommand(ACTION_SHOW_WINDOW + wt.num);
            mi.addActionListener(this);
            jmWindows.add(mi);
        }

        /**
         * Method updateTitle.
         *
         * @param item
         */
        public void updateTitle(Container item) {
            // Refreshes the menu text of the first entry for item from the window's current title;
            // unknown windows are ignored.
            WindowTitle wt;
            for (int i = 0; i < vecWindows.size(); i++) {
                wt = (WindowTitle) vecWindows.elementAt(i);
                if (wt.comp == item) {
                    if (item instanceof JFrame) {
                        wt.mi.setText(((JFrame) item).getTitle());
                    } else if (item instanceof JInternalFrame) {
                        wt.mi.setText(((JInternalFrame) item).getTitle());
                    }
                    return;
                }
            }
        }

        /**
         * Method doesWindowExist.
         *
         * @param title
         */
        public boolean doesWindowExist(String title) {
            // Exact title match against every listed window; false for a title that differs only
            // in case or is a prefix.
            WindowTitle wt;
            for (int i = 0; i < vecWindows.size(); i++) {
                wt = (WindowTitle) vecWindows.elementAt(i);
                if (wt.comp instanceof JFrame) {
                    if (((JFrame) wt.comp).getTitle().equals(title)) {
                        return true;
                    }
                } else if (wt.comp instanceof JInternalFrame) {
                    if (((JInternalFrame) wt.comp).getTitle().equals(title)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Method moveWindowToFront.
         *
         * @param title
         */
        public void moveWindowToFront(String title) {
            // Raises every listed window whose title equals title, not only the first; each match
            // is raised through its number.
            WindowTitle wt;
            for (int i = 0; i < vecWindows.size(); i++) {
                wt = (WindowTitle) vecWindows.elementAt(i);
                if (wt.comp instanceof JFrame) {
                    if (((JFrame) wt.comp).getTitle().equals(title)) {
                        moveWindowToFront(wt.num);
                    }
                } else if (wt.comp instanceof JInternalFrame) {
                    if (((JInternalFrame) wt.comp).getTitle().equals(title)) {
                        moveWindowToFront(wt.num);
                    }
                }
            }
        }

        /**
         * Method moveWindowToFront.
         *
         * @param num
         */
        protected void moveWindowToFront(int num) {
            // Finds the entry with this number, refreshes its title and raises it; restore errors
            // and vetoed selections are ignored, and an unknown number does nothing.
            WindowTitle wt;
            for (int i = 0; i < vecWindows.size(); i++) {
                wt = (WindowTitle) vecWindows.elementAt(i);
                if (wt.num == num) {
                    // The title is refreshed first so the menu shows the window's current name.
                    updateTitle(wt.comp);
                    if (wt.comp instanceof JFrame) {
                        try {
                            ((JFrame) wt.comp).setState(JFrame.NORMAL);
                        } catch (Throwable e) {
                        }
                        wt.comp.show();
                        ((JFrame) wt.comp).toFront();
                    } else if (wt.comp instanceof JInternalFrame) {
                        wt.comp.show();
                        ((JInternalFrame) wt.comp).moveToFront();
                        try {
                            ((JInternalFrame) wt.comp).setIcon(false);
                            ((JInternalFrame) wt.comp).setSelected(true);
                        } catch (PropertyVetoException e) {
                        }
                    }
                    return;
                }
            }
        }

        /**
         * Method removeWindow.
         *
         * @param item
         */
        public void removeWindow(Container item) {
            // Removes the entry, detaches this listener from its item and takes the item out of
            // the Windows menu; the entry's number is not reused.
            WindowTitle wt;
            for (int i = 0; i < vecWindows.size(); i++) {
                wt = (WindowTitle) vecWindows.elementAt(i);
                if (wt.comp == item) {
                    vecWindows.removeElementAt(i);
                    wt.mi.removeActionListener(this);
                    jmWindows.remove(wt.mi);
                    wt.mi = null;
                    wt.comp = null;
                    return;
                }
            }
        }

        /**
         * Method getWindows.
         *
         * @return Vector
         */
        Vector getWindows(String match) {
            // Collects the titles that start with match, in menu order; an empty match returns
            // every title.
            WindowTitle wt;
            Vector vec = new Vector();

            for (int i = 0; i < vecWindows.size(); i++) {
                wt = (WindowTitle) vecWindows.elementAt(i);

                if (wt.comp instanceof JFrame) {
                    if (((JFrame) wt.comp).getTitle().startsWith(match)) {
                        vec.addElement(((JFrame) wt.comp).getTitle());
                    }
                } else if (wt.comp instanceof JInternalFrame) {
                    if (((JInternalFrame) wt.comp).getTitle().startsWith(match)) {
                        vec.addElement(((JInternalFrame) wt.comp).getTitle());
                    }
                }
            }
            return vec;
        }
    } // End of GUBMenuBar class.

    /**
     * Tracks whether the main window is active for isActiveWindow, and turns a close request into
     * a confirmed shutdown.
     */
    class CloseCleanup extends WindowAdapter {

        /**
         * Activation and deactivation keep isActive in step with window focus.
         */
        public void windowActivated(WindowEvent e) {
            isActive = true;
        }

        public void windowDeactivated(WindowEvent e) {
            isActive = false;
        }

        /**
         * After confirmation, marks every game panel, internal or top-level, as force-closed, then
         * disposes this frame; the windowClosed event that follows runs shutdownApp, which saves
         * state and exits. Declining leaves everything open.
         */
        public void windowClosing(WindowEvent e) {

            if (JOptionPane.showConfirmDialog(GUBUI.this, "Are you sure you want to leave?",

                    "Exit Client", JOptionPane.YES_NO_OPTION)

                    != JOptionPane.YES_OPTION) {

                return;
            }

            // Internal game frames are found among the desktop's frames.
            JInternalFrame[] tfr = desktop.getAllFrames();

            if (tfr != null) {
                for (int i = 0; i < tfr.length; i++) {
                    if (tfr[i] instanceof GameFrame) {
                        ((GameFrame) tfr[i]).getGamePanel().setForcedClose(true);
                    }
                }
            }
            // Top-level game frames are found in the frames list.
            for (int i = 0; i < frames.size(); i++) {
                if (frames.elementAt(i) instanceof GameFrame) {
                    ((GameFrame) frames.elementAt(i)).getGamePanel().setForcedClose(true);
                }
            }

            dispose();
        }

        /**
         * Reached through dispose() in windowClosing; shutdownApp saves state and ends the
         * process.
         */
        public void windowClosed(WindowEvent e) {
            shutdownApp(true);
        }

    } // End of CloseCleanup.

    /**
     * Prints each AWT event it receives while pieceClicked is set; events are ignored otherwise.
     */
    class AppMouseListener implements AWTEventListener {
        AppMouseListener() {
            super();
        }

        public void eventDispatched(AWTEvent event) {
            if (pieceClicked) {
                System.out.println(event.toString());
            }
        }
    } // End of AppMouseListener.
}
