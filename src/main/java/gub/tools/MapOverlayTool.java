/*
 * A Swing editor window for painting colors, images and text onto the cells of a MapOverlay that
 * sits on a hex or square grid, and for loading and saving overlays. The constructor builds the
 * status bar, the scrollable map component, the mouse listeners, the legend and the palette, and
 * then the menus. Every menu item sends its command string to actionPerformed, which picks a
 * branch by comparing strings. Mouse presses, drags and releases go to MouseClickTracker, which
 * reads the palette's current mode on each event, writes into the shared mapOverlay and asks for a
 * repaint of the affected area. The map, the legend and the palette each hold their own reference
 * to the overlay, so after a file is loaded or the grid type changes, each of them is pointed at
 * the new object.
 */
package gub.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.board.BackgroundTypeDlg;
import gub.board.BoardSizeDlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.map.square.SquareMap;
import pd.pfranz.ui.AddCustomColorDlg;
import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.Base64SerializableImage;
import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.StreamUtil;

/**
 * A tool for creating map overlays.
 * 
 * A map overlay is a grid of positions that mirrors a map. Cells can be set to
 * colors or images in order to mark characteristics of the terrain.
 */
public class MapOverlayTool extends JFrame implements ActionListener {

  /**
   * Each action-command string ties a menu item to one branch of actionPerformed. The string is
   * only compared with equals, so the only requirement is that each one is distinct.
   */
  private static final String ACTION_OPEN = "ACTION_OPEN";

  private static final String ACTION_SAVE = "ACTION_SAVE";

  private static final String ACTION_CLOSE = "ACTION_CLOSE";

  private static final String ACTION_HEX_MAP = "ACTION_HEX_MAP";

  private static final String ACTION_SQUARE_MAP = "ACTION_SQUARE_MAP";

  private static final String ACTION_SET_CELL = "ACTION_SET_CELL";

  private static final String ACTION_SHOW_LABEL = "ACTION_SHOW_LABEL";

  private static final String ACTION_SET_MAP_SIZE = "ACTION_SET_MAP_SIZE";

  private static final String ACTION_SHOW_PALETTE = "ACTION_SHOW_PALETTE";

  private static final String ACTION_CALC_CELL_COUNTS = "ACTION_CALC_CELL_COUNTS";

  private static final String ACTION_SHIFT_OVERLAY = "ACTION_SHIFT_OVERLAY";

  private static final String ACTION_ADD_CELL_TYPE = "ACTION_ADD_CELL_TYPE";

  private static final String ACTION_REMOVE_CELL_TYPE = "ACTION_REMOVE_CELL_TYPE";

  private static final String ACTION_ASSIGN_CELL_TYPE_ONLY = "ACTION_ASSIGN_CELL_TYPE_ONLY";

  private static final String ACTION_SET_BACKGROUND = "ACTION_SET_BACKGROUND";

  private static final String ACTION_SET_BACKGROUND_TYPE = "ACTION_SET_BACKGROUND_TYPE";

  private static final String ACTION_ADD_COLOR = "ACTION_ADD_COLOR";

  /**
   * True when the tool is launched through main. On close, this flag decides between ending the
   * JVM and handing the menu bar back to the host UI.
   */
  boolean startedFromMain;

  /**
   * Holds the host application's menu bar while this tool's bar replaces it under a global menu.
   * It is put back when the tool closes.
   */
  JMenuBar savedMenuBar;

  /**
   * The current grid geometry. Switching between hex and square grids replaces this object, and
   * the listeners read the field on every event, so they follow the change.
   */
  Map map;

  /**
   * Draws the map and its overlay. Painting calls ask it for delayed repaints of a single cell's
   * rectangle where they can.
   */
  ColorMapComponent mapComp;

  /**
   * Cell size in pixels. It starts at 12 on screens narrower than 1024 pixels and at 15 otherwise,
   * and it also serves as the scroll step.
   */
  int cellSize;

  JLabel status;

  /**
   * Shows the board location under the pointer. The motion listener updates it on every mouse
   * move.
   */
  JLabel location;

  JLabel image;

  /**
   * Kept in a field so the close handlers can remove it from mapComp.
   */
  MouseMotionAdapter mouseMotionListener;

  MouseClickTracker clickTracker;

  /**
   * Supplies the current mode, color, image, scaling radius, lines and sides, and text that each
   * mouse stroke writes into the overlay.
   */
  MapOverlayToolPalette palette;

  MapOverlayToolLegend legend;

  /**
   * The overlay being edited. Opening a file replaces this object, after which the map, legend and
   * palette are pointed at the new one.
   */
  MapOverlay mapOverlay;
  
  /**
   * The file last opened or saved, or null before either has happened. It is preselected in the
   * file choosers and shown in the title.
   */
  File loadedOverlay;

  /**
   * Kept in a field so File > Close can unregister it.
   */
  WindowListener monitorFrame;
  
  JScrollPane pane;
  
  /**
   * Flipped by the "Assign Type Only" checkbox. The flag is toggled rather than read from the
   * item, so it stays in step with the check mark only because both start off unselected.
   */
  boolean assignTypeOnly;
  
  /**
   * Mirrors the "Show Text" checkbox. It is copied onto any new map created by a grid switch, so
   * labels survive the switch.
   */
  boolean drawLabels;
  
  /**
   * Passed as the time argument of repaint. It is the maximum number of milliseconds before the
   * requested region is painted.
   */
  static final int repaintDelay = 5000;
  
  /**
   * Create a map overlay tool
   */
  public MapOverlayTool(boolean startedFromMain) {
    // This must be set before initMenu runs, because initMenu reads it to decide whether the menu
    // bar goes on this frame or on the host UI.
    this.startedFromMain = startedFromMain;
    // Example: an 800-pixel-wide screen gives cells of 12 pixels, and a 1280-pixel-wide screen
    // gives cells of 15.
    cellSize = (Toolkit.getDefaultToolkit().getScreenSize().width < 1024) ? 12 : 15;
    initWindow();
    initMenu();
  }

  /**
   * Lays out the frame with the status bar at the bottom and the scrollable map in the center. It
   * then attaches the mouse listeners, creates the legend and palette, sizes the frame to 7/8 of
   * the screen and centers it.
   */
  protected void initWindow() {
    // create object for status panel
    final JPanel statusPanel = new JPanel(new BorderLayout());

    // create panel for status line
    final JPanel statusLine = new JPanel(new BorderLayout());
    status = new JLabel("Status");
    location = new JLabel("Current Loc.");

    // add status line to main panel
    statusLine.setBorder(new BevelBorder(BevelBorder.LOWERED));
    statusPanel.add(statusLine, BorderLayout.CENTER);
    statusLine.add(status, BorderLayout.CENTER);

    // create panel for location info
    final JPanel infoPanel = new JPanel(new BorderLayout());
    infoPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    statusPanel.add(infoPanel, BorderLayout.EAST);
    infoPanel.add(location, BorderLayout.CENTER);

    // create close window listener
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // The default close operation does nothing, so closing the window only takes effect through
    // this monitor's confirmation dialog.
    monitorFrame = new ToolFrameMonitor();
    addWindowListener(monitorFrame);

    // create map and draw image
    mapOverlay = new MapOverlay();
    // The default grid is a hex map of 42 columns by 30 rows. The map and the overlay are given
    // the same size so that every cell location is valid in both.
    map = new HexMap(cellSize);
    map.setMapSize(new BoardLocation(42, 30));
    mapOverlay.setMapSize(new BoardLocation(42, 30));
    map.setMapOverlay(mapOverlay);
    mapComp = new ColorMapComponent(map);
    mapComp.setBackground(Color.white);
    pane = new JScrollPane(mapComp);
    // Sets each click on a scroll arrow to move the view by one cell.
    updateScrollUnit(cellSize);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(pane, BorderLayout.CENTER);
    getContentPane().add(statusPanel, BorderLayout.SOUTH);

    // add mouse motion listener
    mouseMotionListener = new MouseMotionAdapter() {
      // Converts the pixel position to a board location. The result is null when the pointer lies
      // outside the grid, and the label then says so.
      public void mouseMoved(final MouseEvent mouseMotionEvent) {
        final BoardLocation mapLoc =
          map.getLocation(new Point(mouseMotionEvent.getX(), mouseMotionEvent.getY()));
        if (mapLoc == null) {
          location.setText("Board Location : (Not Defined)" + "  ");
        } else {
          location.setText("Board Location : " + map.formatBoardLocation(mapLoc)
            + "  ");
        }
        super.mouseMoved(mouseMotionEvent);
      }
    };
    mapComp.addMouseMotionListener(mouseMotionListener);

    // A single tracker is registered as both the mouse listener and the motion listener, because
    // one stroke spans a press, several drags and a release, and they share currentLoc.
    clickTracker = new MouseClickTracker();
    mapComp.addMouseListener(clickTracker);
    mapComp.addMouseMotionListener(clickTracker);

    setTitle("Map Overlay Tool");

    // The legend and palette are created only after mapOverlay exists, because the legend receives
    // the overlay reference here.
    legend = new MapOverlayToolLegend(this, "Legend", mapOverlay);
    palette = createToolPalette();
    
    // Calling pack realizes the frame, and setSize then overrides the packed size. Example: a
    // 1280x1024 screen gives a 1120x896 frame.
    pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setSize(screenSize.width * 7 / 8, screenSize.height * 7 / 8);

    // Center window in screen
    int x = getLocation().x;
    int frameWidth = getSize().width;
    int frameHeight = getSize().height;
    // Centers the frame. With the example above, the position is (640-560, 512-448), which is (80,
    // 64).
    setLocation(screenSize.width / 2 - frameWidth / 2, screenSize.height / 2
      - frameHeight / 2);
    // Any Throwable raised while loading the icon is swallowed, so a missing icon never stops the
    // tool from opening.
    try {
      setIconImage(Util.loadImage("icons/mapicon.gif", true).getImage());
    } catch (Throwable exc) {
    }
  }

  /**
   * Builds the File and Map menus. Each item registers this frame as its listener and carries one
   * of the ACTION_ command strings.
   */
  protected void initMenu() {

    final JMenuBar menuBar = new JMenuBar();
    final JMenu menuFile = new JMenu("File");
    final JMenuItem openItem = new JMenuItem("Open");
    // The platform's menu shortcut modifier, which is Ctrl on most systems and Command on macOS.
    final int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    menuBar.add(menuFile);

    menuFile.setMnemonic(KeyEvent.VK_F);
    openItem.setActionCommand(ACTION_OPEN);
    openItem.addActionListener(this);
    // Passing true as the third argument makes the accelerator fire when the key is released
    // rather than when it is pressed.
    openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mask, true));
    menuFile.add(openItem);
    final JMenuItem saveItem = new JMenuItem("Save");
    saveItem.setMnemonic(KeyEvent.VK_S);
    saveItem.setActionCommand(ACTION_SAVE);
    saveItem.addActionListener(this);
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, mask, true));
    menuFile.add(saveItem);
    final JMenuItem closeItem = new JMenuItem("Close");
    closeItem.setMnemonic(KeyEvent.VK_C);
    closeItem.setActionCommand(ACTION_CLOSE);
    closeItem.addActionListener(this);
    menuFile.add(closeItem);

    // create map menu
    final JMenu mapMenu = new JMenu("Map");
    final JMenuItem hex = new JMenuItem("Hex");
    hex.setMnemonic(KeyEvent.VK_H);
    hex.setActionCommand(ACTION_HEX_MAP);
    hex.addActionListener(this);
    hex.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, mask, true));
    mapMenu.add(hex);
    final JMenuItem square = new JMenuItem("Square");
    square.setMnemonic(KeyEvent.VK_Q);
    square.setActionCommand(ACTION_SQUARE_MAP);
    square.addActionListener(this);
    square.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, mask, true));
    mapMenu.add(square);
    final JMenuItem cell = new JMenuItem("Set Cell Size...");
    cell.setMnemonic(KeyEvent.VK_C);
    cell.setActionCommand(ACTION_SET_CELL);
    cell.addActionListener(this);
    mapMenu.add(cell);
    final JMenuItem mapSize = new JMenuItem("Set Map Size...");
    mapSize.setMnemonic(KeyEvent.VK_M);
    mapSize.setActionCommand(ACTION_SET_MAP_SIZE);
    mapSize.addActionListener(this);
    mapMenu.add(mapSize);

    final JMenuItem background = new JMenuItem("Set Background Image...");
    background.setMnemonic(KeyEvent.VK_I);
    background.setActionCommand(ACTION_SET_BACKGROUND);
    background.addActionListener(this);
    mapMenu.add(background);

    final JMenuItem backgroundType = new JMenuItem("Set Background Image Type...");
    backgroundType.setMnemonic(KeyEvent.VK_M);
    backgroundType.setActionCommand(ACTION_SET_BACKGROUND_TYPE);
    backgroundType.addActionListener(this);
    mapMenu.add(backgroundType);

    // A checkbox item, because actionPerformed reads its selected state directly from the event
    // source.
    final JMenuItem label = new JCheckBoxMenuItem("Show Text");
    label.setMnemonic(KeyEvent.VK_T);
    label.setActionCommand(ACTION_SHOW_LABEL);
    label.addActionListener(this);
    mapMenu.add(label);

    final JMenuItem shiftOverlay = new JMenuItem("Shift Overlay...");
    shiftOverlay.setMnemonic(KeyEvent.VK_S);
    shiftOverlay.setActionCommand(ACTION_SHIFT_OVERLAY);
    shiftOverlay.addActionListener(this);
    mapMenu.add(shiftOverlay);

    mapMenu.add(new JSeparator());

    final JMenuItem cellCounts = new JMenuItem("Calculate Cell Counts");
    cellCounts.setMnemonic(KeyEvent.VK_C);
    cellCounts.setActionCommand(ACTION_CALC_CELL_COUNTS);
    cellCounts.addActionListener(this);
    mapMenu.add(cellCounts);

    final JMenuItem addColor = new JMenuItem("Add Color");
    addColor.setActionCommand(ACTION_ADD_COLOR);
    addColor.addActionListener(this);
    mapMenu.add(addColor);

    mapMenu.add(new JSeparator());

    final JMenu cellTypeMenu = new JMenu("Cell Types");
    cellTypeMenu.setMnemonic(KeyEvent.VK_T);
    mapMenu.add(cellTypeMenu);

    final JMenuItem addCellType = new JMenuItem("Add Type");
    addCellType.setMnemonic(KeyEvent.VK_A);
    addCellType.setActionCommand(ACTION_ADD_CELL_TYPE);
    addCellType.addActionListener(this);
    addCellType.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, mask, true));
    cellTypeMenu.add(addCellType);

    final JMenuItem removeCellType = new JMenuItem("Remove Type");
    removeCellType.setMnemonic(KeyEvent.VK_R);
    removeCellType.setActionCommand(ACTION_REMOVE_CELL_TYPE);
    removeCellType.addActionListener(this);
    cellTypeMenu.add(removeCellType);

    final JMenuItem assignCellTypeOnly = new JCheckBoxMenuItem("Assign Type Only");
    assignCellTypeOnly.setMnemonic(KeyEvent.VK_O);
    assignCellTypeOnly.setActionCommand(ACTION_ASSIGN_CELL_TYPE_ONLY);
    assignCellTypeOnly.addActionListener(this);
    cellTypeMenu.add(assignCellTypeOnly);

    mapMenu.add(new JSeparator());

    final JMenuItem showPalette = new JMenuItem("Show Palette");
    showPalette.setMnemonic(KeyEvent.VK_P);
    showPalette.setActionCommand(ACTION_SHOW_PALETTE);
    showPalette.addActionListener(this);
    showPalette.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, mask, true));
    mapMenu.add(showPalette);

    menuBar.add(mapMenu);
    
    // When the tool is hosted inside the main application and that application uses a global menu,
    // this bar replaces the host's bar, and the old bar is saved for restoring on close. Otherwise
    // the frame gets the bar itself.
    if (!startedFromMain && GUBUI.globalMenu()) {
      savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
      GUB.getGUB().getUI().setJMenuBar(menuBar);
    } else {
      setJMenuBar(menuBar);
    }
  }

  /**
   * Keeps the scroll step at one cell. It is called again whenever the cell size may have changed.
   */
  protected void updateScrollUnit(int unit) {
    pane.getVerticalScrollBar().setUnitIncrement(unit);
    pane.getHorizontalScrollBar().setUnitIncrement(unit);
  }
  
  /**
   * Shows the path of the loaded or saved file in the title, or the plain tool name when there is
   * none.
   */
  protected void updateTitle() {
    if (loadedOverlay != null) {
      setTitle("Map Overlay Tool (" + loadedOverlay.getPath() + ")");
    } else {
      setTitle("Map Overlay Tool");
    }
  }
  
  /**
   * Creates a tool panel which allows users to color and assign images to the map overlay
   */
  public MapOverlayToolPalette createToolPalette() {
    return new MapOverlayToolPalette(this);
  }

  public MapOverlay getMapOverlay() {
    return mapOverlay;
  }

  /**
   * Handles the commands of the menu items.
   */
  public void actionPerformed(final ActionEvent ae) {
    if (ae.getActionCommand().equals(ACTION_OPEN)) {
      // The file chooser opens in the process's working directory.
      final JFileChooser fc = new JFileChooser(new File(".").getPath());
      ExtensionFilter mapFilter = new ExtensionFilter("map", "Map Overlay");
      // The selected filter decides how the file is read. The "map" filter uses MapOverlay's own
      // loader, and any other filter, including "all files", deserializes a Java object stream.
      fc.addChoosableFileFilter(new ExtensionFilter("mpo", "Map Overlay Object"));
      fc.addChoosableFileFilter(mapFilter);
      fc.setDialogTitle("Select map overlay file");
      if (loadedOverlay != null) {
        fc.setSelectedFile(loadedOverlay);
      }
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File selectedFile = fc.getSelectedFile();
        MapOverlay newMapOverlay = null;
        try {
          // The check compares object identity with the filter instance created just above, which
          // works because that same instance is what the chooser returns.
          if (fc.getFileFilter() == mapFilter) {
            newMapOverlay = new MapOverlay();
            newMapOverlay.loadMapOverlay(selectedFile.getPath());
          } else {
            newMapOverlay = (MapOverlay)StreamUtil.streamFileToObject(selectedFile.getPath(), true);
          }
          
          // If either reader throws, the code never reaches this assignment, so a failed load
          // leaves the previous overlay in place.
          mapOverlay = newMapOverlay;
          map.setMapOverlay(mapOverlay); 

          // A size stored in the file takes precedence. If the file has none, the overlay adopts
          // the map's current size, so the two always agree afterwards.
          if (mapOverlay.getMapSize() != null) {
            map.setMapSize(mapOverlay.getMapSize());
          } else {
            mapOverlay.setMapSize(map.getMapSize());
          }
          // The legend and palette hold their own references, so they must be given the new
          // overlay and its type list.
          legend.setMapOverlay(mapOverlay);
          palette.setCellTypes(mapOverlay.getTypes());
          
          updateScrollUnit(map.getCellSize());
          mapComp.invalidate();
          mapComp.repaint();
          loadedOverlay = selectedFile;
          updateTitle();
        } catch (Throwable exc) {
          exc.printStackTrace();
          JOptionPane.showMessageDialog(this, "Problem loading map overlay",
                                        "Load Error", JOptionPane.ERROR_MESSAGE);
        }
        
      }
    } else if (ae.getActionCommand().equals(ACTION_SAVE)) {
      final JFileChooser fc = new JFileChooser(new File(".").getPath());
      ExtensionFilter mapFilter = new ExtensionFilter("map", "Map Overlay");
      ExtensionFilter mpoFilter = new ExtensionFilter("mpo", "Map Overlay Object");
      fc.addChoosableFileFilter(mapFilter);
      fc.addChoosableFileFilter(mpoFilter);
      fc.setDialogTitle("Select map overlay file");
      if (loadedOverlay != null) {
        fc.setSelectedFile(loadedOverlay);
      }
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        File selectedFile;
        try {
          if (fc.getFileFilter() == mapFilter) {
            // The file name is passed through Util.enforceExtension with the extension of the
            // chosen filter. The filter also decides the format, in the same way as when opening.
            selectedFile = Util.enforceExtension(fc.getSelectedFile(), ".map");
            mapOverlay.saveMapOverlay(selectedFile.getPath());
          } else {
            selectedFile = Util.enforceExtension(fc.getSelectedFile(), ".mpo");
            StreamUtil.streamObjectToFile(mapOverlay, selectedFile.getPath(), true);
          }
          // This is recorded only after the write succeeds, so the title always names a file that
          // was actually saved.
          loadedOverlay = selectedFile;
          updateTitle();
        } catch (IOException exc) {
          exc.printStackTrace();
          JOptionPane.showMessageDialog(this, "Problem saving map overlay",
                                        "Save Error", JOptionPane.ERROR_MESSAGE);
        }
      }
      
    } else if (ae.getActionCommand().equals(ACTION_CLOSE)) {
      // A return value of 0 is OK_OPTION, so cancelling or closing the dialog leaves the tool
      // open.
      if (JOptionPane.showConfirmDialog(mapComp, "Are you sure you want to exit?",
                                        "Confirmation", JOptionPane.OK_CANCEL_OPTION) == 0) {
        if (startedFromMain) {
          System.exit(0);
        } else {
          if (GUBUI.globalMenu()) {
            GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
          }
          dispose();
        }
        // Detaches the mouse listeners, then saves the palette and legend window positions before
        // disposing of them.
        mapComp.removeMouseMotionListener(mouseMotionListener);
        mapComp.removeMouseMotionListener(clickTracker);
        mapComp.removeMouseListener(clickTracker);
        palette.saveLocation();
        palette.dispose();
        legend.saveLocation();
        legend.dispose();
        removeWindowListener(monitorFrame);
        dispose();
      }
    } else if (ae.getActionCommand().equals(ACTION_ADD_COLOR)) {
      // The custom-color dialog does its work through its constructor, so the reference is not
      // needed afterwards.
      AddCustomColorDlg dlg = new AddCustomColorDlg(this);
    } else if (ae.getActionCommand().equals(ACTION_SET_CELL)) {

      // get new cell size
      Object input =
        JOptionPane.showInputDialog(this, "Enter new Cell Size:", "Cell Size",
                                    JOptionPane.WARNING_MESSAGE, null, null, ""
                                      + cellSize);
      // The input is null when the dialog is cancelled. Text that is not an integer shows a
      // message and returns with cellSize unchanged. Example: entering "20" sets cells to 20
      // pixels and the scroll step to 20.
      if (input != null) {
        Integer num = null;
        try {
          num = new Integer((String)input);
        } catch (Throwable exc) {
          JOptionPane.showMessageDialog(this,
                                        "The cell size needs to be a number");
          return;
        }
        cellSize = num.intValue();

        // set cell size
        map.setCellSize(cellSize);

        // reformat image and redraw board
        updateScrollUnit(cellSize);
        mapComp.invalidate();
        mapComp.repaint();
      }
    } else if (ae.getActionCommand().equals(ACTION_SET_MAP_SIZE)) {

      // get new map size
      BoardSizeDlg boardSizeDlg =
        new BoardSizeDlg(this, "Map Size", map.getMapSize().y, map.getMapSize().x);

      // BoardSizeDlg takes rows (y) and then columns (x), and BoardLocation is built as (columns,
      // rows). Cancelling leaves the size untouched.
      if (boardSizeDlg.wasCancelled()) {
        return;
      }

      // set map size
      map.setMapSize(new BoardLocation(boardSizeDlg.getNumOfColumns(),
                                       boardSizeDlg.getNumOfRows()));
      // The overlay is resized to the same dimensions so that it stays in step with the map.
      mapOverlay.setMapSize(new BoardLocation(boardSizeDlg.getNumOfColumns(),
                                       boardSizeDlg.getNumOfRows()));

      // reformat image and redraw board
      mapComp.invalidate();
      mapComp.repaint();
    } else if (ae.getActionCommand().equals(ACTION_ADD_CELL_TYPE)) {
      // The input is null when the dialog is cancelled. Any other text is added as a type, after
      // which the palette's list is rebuilt from the overlay.
      Object input = JOptionPane.showInputDialog(this, "Enter new Cell Type:",
                                                 "Add Cell Type",
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, null, "");

      if (input != null) {
        mapOverlay.addType((String)input);
        palette.setCellTypes(mapOverlay.getTypes());
      }
    } else if (ae.getActionCommand().equals(ACTION_REMOVE_CELL_TYPE)) {
      // Offers the overlay's existing types as the choices, so the result is either one of them or
      // null on cancel.
      Object input = JOptionPane.showInputDialog(this, "Select Cell Type:",
                                                 "Remove Cell Type",
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, mapOverlay.getTypes(),
                                                 "");
      if (input != null) {
        mapOverlay.removeType((String)input);
        palette.setCellTypes(mapOverlay.getTypes());
      }
    } else if (ae.getActionCommand().equals(ACTION_SET_BACKGROUND_TYPE)) {
      // The dialog is seeded with the overlay's current background settings. A returned type of -1
      // leaves all three settings untouched.
      BackgroundTypeDlg dlg = new BackgroundTypeDlg(this, mapOverlay.getBackgroundType(),
                                                    mapOverlay.getBackgroundOffset(),
                                                    mapOverlay.getBackgroundSize());
      dlg.show();
      if (dlg.getBackgroundType() != -1) {
        mapOverlay.setBackgroundType(dlg.getBackgroundType());
        mapOverlay.setBackgroundOffset(dlg.getOffset());
        mapOverlay.setBackgroundSize(dlg.getImageSize());
        mapComp.invalidate();
        mapComp.repaint();
      }
    } else if (ae.getActionCommand().equals(ACTION_SET_BACKGROUND)) {

      // create open dialog
      final JFileChooser fc = new JFileChooser(new File(".").getPath());
      // Only GIF and JPEG files are offered. The selected file must also exist before the code
      // tries to load anything.
      final ExtensionFilter imageFilter =
        new ExtensionFilter(new String[] { "gif", "jpg" }, "Graphic Image");
      fc.setFileFilter(imageFilter);
      fc.setDialogTitle("Select image file");

      // get filename
      if ((fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        && fc.getSelectedFile().exists()) {
        try {

          // load image from file
          Base64EncodedImage img =
            new Base64EncodedImage(fc.getSelectedFile().getPath(), false);

          // The image is wrapped in a Base64SerializableImage, which is the type the overlay
          // stores as its background.
          Base64SerializableImage msimg = new Base64SerializableImage(img, this);
          mapOverlay.setBackgroundImage(msimg);
          // Loading an image always sets the background type to 1, replacing any type chosen
          // earlier in the type dialog.
          mapOverlay.setBackgroundType(1);

          // refresh display
          mapComp.invalidate();
          mapComp.repaint();
        } catch (Throwable exc) {
          // image not loaded, indicate failure
          JOptionPane.showMessageDialog(this, "Problem loading background image.");
        }
      }
    } else if (ae.getActionCommand().equals(ACTION_SHOW_LABEL)) {
      // The source is the checkbox item, so the flag is read from its current check state rather
      // than toggled.
      JCheckBoxMenuItem item = (JCheckBoxMenuItem)ae.getSource();
      drawLabels = item.isSelected();
      map.setDrawLabels(drawLabels);
      mapComp.invalidate();
      mapComp.repaint();
    } else if (ae.getActionCommand().equals(ACTION_ASSIGN_CELL_TYPE_ONLY)) {
      assignTypeOnly = !assignTypeOnly;
    } else if (ae.getActionCommand().equals(ACTION_SHIFT_OVERLAY)) {
      // The size dialog is reused here with zero defaults. Its columns and rows act as shift
      // amounts rather than a size.
      BoardSizeDlg boardSizeDlg =
        new BoardSizeDlg(this, "Shift Overlay", 0, 0, false);

      // Cancelling leaves the overlay unshifted. Otherwise every cell may move, so the component's
      // cached image is reset and the whole component is repainted.
      if (boardSizeDlg.wasCancelled()) {
        return;
      }

      // shift overlay cells
      mapOverlay.shiftCellOverlay(boardSizeDlg.getNumOfColumns(),
                                       boardSizeDlg.getNumOfRows());

      // reformat image and redraw board
      mapComp.resetImage();
      mapComp.invalidate();
      mapComp.repaint();
    } else if (ae.getActionCommand().equals(ACTION_HEX_MAP)) {
      // Choosing the grid type that is already active does nothing.
      if (map instanceof HexMap) {
        return;
      }
      // The new map copies the cell size, overlay, label flag and size from the old one, and then
      // replaces it in both the field and the component. The palette is also told which grid shape
      // is now in use.
      Map newMap = new HexMap(map.getCellSize());
      newMap.setMapOverlay(map.getMapOverlay());
      newMap.setDrawLabels(drawLabels);
      newMap.setMapSize(map.getMapSize());
      map = newMap;
      mapComp.setMap(map);
      palette.useHexMap();
    } else if (ae.getActionCommand().equals(ACTION_SQUARE_MAP)) {
      if (map instanceof SquareMap) {
        return;
      }
      Map newMap = new SquareMap(map.getCellSize());
      newMap.setMapOverlay(map.getMapOverlay());
      newMap.setDrawLabels(drawLabels);
      newMap.setMapSize(map.getMapSize());
      map = newMap;
      mapComp.setMap(map);
      palette.useSquareMap();
    } else if (ae.getActionCommand().equals(ACTION_SHOW_PALETTE)) {
      // Brings the palette window back after it has been closed or hidden.
      palette.show();
    } else if (ae.getActionCommand().equals(ACTION_CALC_CELL_COUNTS)) {
      // The counts dialog is given the map's overlay and the cell size, and it does its work
      // through its constructor.
      CalcCellCountsDlg dlg = new CalcCellCountsDlg(this, map.getMapOverlay(),
                                                        map.getCellSize());
    }
  }
  
  /**
   * The entry point when launched from the host application. Closing the tool then disposes of the
   * frame instead of ending the JVM.
   */
  public static void startTool() {
    createFrame(false);
  }
  
  public static void createFrame(boolean startedFromMain) {
    MapOverlayTool tool = new MapOverlayTool(startedFromMain);
    tool.show();
  }

  /**
   * The stand-alone entry point. Closing the tool ends the JVM.
   */
  public static void main(String args[]) {
    createFrame(true);
  }
  
  /**
   * Turns a press, drag and release into a painting stroke. The palette's mode string selects
   * color, image or erase, and any other mode changes nothing.
   */
  class MouseClickTracker extends MouseAdapter implements MouseMotionListener {
    /**
     * The last cell painted in the current stroke. It is null between strokes, or when the press
     * landed outside the grid.
     */
    BoardLocation currentLoc;
    
    public MouseClickTracker() {
    }
    
    /**
     * Paints the cell under the pointer. A press outside the grid leaves currentLoc null, so the
     * drag that follows paints nothing.
     */
    public void mousePressed(MouseEvent e) {
      currentLoc = map.getLocation(new Point(e.getX(), e.getY()));
      if (currentLoc == null) {
        return;
      }
      // Only this cell's rectangle is repainted, not the whole component.
      Rectangle bounds = map.getBoundedRect(currentLoc);
      if ("color".equals(palette.getCurrentMode())) {
        // Color mode stores the palette color, the lines and sides, and the text, and passes null
        // or zero for every image-related argument.
        mapOverlay.addCellOverlay(currentLoc,
                                  palette.getCurrentColor(),
                                  null,
                                  0,
                                  palette.getLinesAndSides(),
                                  (short)0,
                                  null,
                                  null,
                                  (short)0,
                                  0,
                                  null,
                                  (short)0,
                                  palette.getCurrentText());
        // Turns off the component's overlay image for the duration of the stroke. mouseReleased
        // turns it back on.
        mapComp.setUseOverlayImage(false);
        mapComp.repaint(repaintDelay, bounds.x, bounds.y, bounds.width,
                                  bounds.height);
      } else if ("image".equals(palette.getCurrentMode())) {
        // The rectangle is enlarged by the scaling radius, because a scaled image can spread over
        // neighbouring cells.
        Rectangle imageBounds = map.getBoundedRect(currentLoc, palette.getScalingRadius());
        mapOverlay.addCellOverlay(currentLoc,
                                  palette.getCurrentColor(),
                                  palette.getSerializableImage(),
                                  palette.getScalingRadius(),
                                  palette.getLinesAndSides(),
                                  (short)0,
                                  null);
        mapComp.setUseOverlayImage(false);
        // With a radius of 0, the whole component is repainted instead of just a region.
        if (palette.getScalingRadius() > 0) {
          mapComp.repaint(repaintDelay, imageBounds.x, imageBounds.y, imageBounds.width,
                                    imageBounds.height);
        } else {
          mapComp.repaint(repaintDelay);
        }
      } else if ("erase".equals(palette.getCurrentMode())) {
        mapOverlay.removeCellOverlay(currentLoc);
        mapComp.setUseOverlayImage(false);
        mapComp.repaint(repaintDelay, bounds.x, bounds.y, bounds.width,
                                  bounds.height);
      }
    }
    
    /**
     * Dragging is handled like moving. Plain moves do nothing between strokes, because currentLoc
     * is null then.
     */
    public void mouseDragged(MouseEvent e) {
      mouseMoved(e);
    }

    /**
     * Paints each new cell the pointer enters during a stroke. Example: dragging inside cell (3,4)
     * writes nothing, and entering (4,4) paints it and makes it the new currentLoc.
     */
    public void mouseMoved(MouseEvent e) {
      if (currentLoc != null) {
        BoardLocation loc = map.getLocation(new Point(e.getX(), e.getY()));
        // Leaving the grid skips the event but keeps currentLoc, so painting continues when the
        // pointer comes back inside the grid.
        if (loc == null) {
          return;
        }
        if ("color".equals(palette.getCurrentMode())) {
          if (!loc.equals(currentLoc)) {
            Rectangle bounds = map.getBoundedRect(loc);

            mapOverlay.addCellOverlay(loc,
                                      palette.getCurrentColor(),
                                      null,
                                      0,
                                      palette.getLinesAndSides(),
                                      (short)0,
                                      null,
                                      null,
                                      (short)0,
                                      0,
                                      null,
                                      (short)0,
                                      palette.getCurrentText());
            mapComp.setUseOverlayImage(false);
            mapComp.repaint(repaintDelay, bounds.x, bounds.y, bounds.width,
                                      bounds.height);
            currentLoc = loc;
          }
        } else if ("image".equals(palette.getCurrentMode())) {
          if (!loc.equals(currentLoc)) {
            Rectangle imageBounds = map.getBoundedRect(loc, palette.getScalingRadius());
            mapOverlay.addCellOverlay(loc,
                                      palette.getCurrentColor(),
                                      palette.getSerializableImage(),
                                      palette.getScalingRadius(),
                                      palette.getLinesAndSides(),
                                      (short)0,
                                      null);
            mapComp.setUseOverlayImage(false);
            if (palette.getScalingRadius() > 0) {
              mapComp.repaint(repaintDelay, imageBounds.x, imageBounds.y, imageBounds.width,
                                        imageBounds.height);
            } else {
              mapComp.repaint(repaintDelay);
            }
            currentLoc = loc;
          }
        } else if ("erase".equals(palette.getCurrentMode())) {
          if (!loc.equals(currentLoc)) {
            Rectangle bounds = map.getBoundedRect(loc);
            mapOverlay.removeCellOverlay(loc);
            mapComp.setUseOverlayImage(false);
            mapComp.repaint(repaintDelay,
                                      bounds.x, bounds.y, bounds.width, 
                                      bounds.height);
            currentLoc = loc;
          }
        }
      }
    }

    /**
     * Ends a stroke: it restores use of the overlay image, paints the release cell if it differs
     * from the last one painted, and clears currentLoc.
     */
    public void mouseReleased(MouseEvent e) {
      BoardLocation loc = map.getLocation(new Point(e.getX(), e.getY()));
      if (loc != null) {
        mapComp.setUseOverlayImage(true);
        if ("color".equals(palette.getCurrentMode())) {
          // The release cell usually equals the last painted cell, so nothing is written. Example:
          // a press outside the grid leaves currentLoc null, and a release on cell (2,2) then
          // paints (2,2).
          if (!loc.equals(currentLoc)) {
            Rectangle bounds = map.getBoundedRect(loc);
            mapOverlay.addCellOverlay(loc,
                                      palette.getCurrentColor(),
                                      null,
                                      0,
                                      palette.getLinesAndSides(),
                                      (short)0,
                                      null,
                                      null,
                                      (short)0,
                                      0,
                                      null,
                                      (short)0,
                                      palette.getCurrentText());
            mapComp.repaint(repaintDelay, bounds.x, bounds.y, bounds.width,
                                      bounds.height);
          }
        } else if ("image".equals(palette.getCurrentMode())) {
          if (!loc.equals(currentLoc)) {
            Rectangle imageBounds = map.getBoundedRect(loc, palette.getScalingRadius());
            mapOverlay.addCellOverlay(loc,
                                      palette.getCurrentColor(),
                                      palette.getSerializableImage(),
                                      palette.getScalingRadius(),
                                      palette.getLinesAndSides(),
                                      (short)0,
                                      null);
            if (palette.getScalingRadius() > 0) {
              mapComp.repaint(repaintDelay, imageBounds.x, imageBounds.y, imageBounds.width,
                                        imageBounds.height);
            } else {
              mapComp.repaint(repaintDelay);
            }
          }
        } else if ("erase".equals(palette.getCurrentMode())) {
          if (!loc.equals(currentLoc)) {
            Rectangle bounds = map.getBoundedRect(loc);
            mapOverlay.removeCellOverlay(loc);
            mapComp.repaint(repaintDelay,
                                      bounds.x, bounds.y, bounds.width, 
                                      bounds.height);
          }
        }
      }
      // This is always cleared, so later mouse moves do not paint.
      currentLoc = null;
    }
  }
  
  /**
   * Handles the window's close button. Because the default close operation does nothing, the
   * window only closes through this confirmation.
   */
  class ToolFrameMonitor extends WindowAdapter {
    public ToolFrameMonitor() {
    };

    /**
     * Before we exit we ask for confirmation of exit.
     */
    public void windowClosing(final WindowEvent e) {
      // Asks for confirmation in the same way File > Close does. A return value of 0 is OK_OPTION.
      if (JOptionPane.showConfirmDialog(mapComp, "Are you sure you want to exit?",
                                        "Confirmation", JOptionPane.OK_CANCEL_OPTION) == 0) {
        if (startedFromMain) {
          System.exit(0);
        } else {
          if (GUBUI.globalMenu()) {
            GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
          }
          dispose();
        }
        // Detaches the listeners and saves the window positions, as the Close menu command does.
        mapComp.removeMouseMotionListener(mouseMotionListener);
        mapComp.removeMouseMotionListener(clickTracker);
        mapComp.removeMouseListener(clickTracker);
        palette.saveLocation();
        palette.dispose();
        legend.saveLocation();
        legend.dispose();
      }
    }
  }
}
