/*
 * Lets a user mark the boxes of a fighter sheet on a loaded raster image and save them, with a
 * property table, as a fighter definition file. Menu and button commands all go through
 * actionPerformed, which loads the image or a definition, saves, rescales, sets the grid or
 * closes. Mouse events on the SSDImage view go to MouseClicked, which reads pixel colors through a
 * Pixelator to trace box outlines and adds, deletes or drags boxes in the shared
 * FighterDefinition's SSD. The image view, the Pixelator and the pixels array must be rebuilt
 * together whenever a new image arrives. sizeMultiplier is shared state read by painting, resizing
 * and click handling.
 */
package gub.plugins.game.fc.tools;

import gub.GUB;
import gub.GUBUI;
import gub.Util;
import gub.exceptions.SaveFailedException;
import gub.plugins.game.fc.FighterDefinition;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.sfb.tools.GridSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.HashTableModel;
import pd.pfranz.util.ExtensionFilter;

/**
   Tool for defining a fighter SSD: an image is loaded, boxes are
   placed on it by clicking inside the drawn box outlines, and the
   result is saved together with the fighter properties as a
   fighter definition file.
**/
public class FighterSSDDefinitionTool extends JFrame implements ActionListener {

  /**
   * Action commands compared in actionPerformed; the scale items append a signed factor to
   * ACTION_SCALE, so they are matched with startsWith rather than equals.
   */
  public static final String ACTION_LOAD_IMAGE    = "LI";
  public static final String ACTION_LOAD_SHIP     = "LS";
  public static final String ACTION_SAVE_SHIP     = "SOS";
  public static final String ACTION_EXIT          = "EXIT";
  public static final String ACTION_SCALE         = "ACTION_SCALE";
  public static final String ACTION_SET_GRID      = "ACTION_SET_GRID";

  public static final String ACTION_SELECT_PROPS    = "SELECT_PROPS";
  /**
   * Pseudo box type placed first in the box type list; while it is current, a click on a box
   * removes it and a click elsewhere adds nothing.
   */
  public static final String DELETE_BOX           = "<Delete>";
  /**
   * Per-channel distance from black under which a pixel counts as part of a box outline; with 20,
   * (15,20,5) counts as black but (21,0,0) does not.
   */
  public static final int TOLERANCE               = 20;

  /** The loaded definition */
  File loadedDef;

  /** the fighter definition */
  FighterDefinition def = new FighterDefinition(true,false);
  /** the properties table */
  JTable propTable;

  /** the image viewer */
  SSDImage ssdImage;
  /** to grab the image's pixels */
  PixelGrabber pg;
  /** for ease of getting colors */
  Pixelator lookup;
  /** the image's pixels */
  int[] pixels;
  /** tabs */
  JTabbedPane tab;
  /** scroller with the image */
  JScrollPane scroller;
  /** mouse location indicator */
  JLabel mouseLocation;

  /** Remember if we started from main method or not */
  boolean startedFromMain;

  boolean alignmentMode;

  /** Menu bar stashed when running as child frame */
  JMenuBar savedMenuBar;

  /** Window listener stashed */
  WindowListener monitorFrame;

  /** Allows resizing of what is shown */
  ArrayList scales = new ArrayList();

  /** Size multiplier represents the linear factor of how stretched along
      each direction the SSD image is.  So a values of 2 means that the
      the image is stretched to twice its width and height */
  double sizeMultiplier = 1;
  /** grid offset */
  int offsetX = 0;
  /** grid offset */
  int offsetY = 0;
  /** Cleared when the grid settings are changed */
  boolean checkSize = true;

  /**
   * Supplies the current box type, firing arc and weapon number that mouseReleased uses for each
   * new box, and its position is saved on close.
   */
  BoxTypeListDlg boxTypeList;

  /**
     This creates the frame and its components.
  **/
  public FighterSSDDefinitionTool(boolean startedFromMain)
  {
    this.startedFromMain = startedFromMain;
    initWindow();
    initMenu();
  } // FighterSSDDefinitionTool()


  /**
     This method initializes the display window.
  **/
  protected void initWindow()
  {
    JPanel tempPanel = new JPanel();;

    // Closing is left to SSDDefToolFrameMonitor, so the window only goes away after the user
    // confirms.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle("Fighter SSD Definition Tool");

    // Setup the image initialially as a scrolling panel
    ssdImage = new SSDImage(null,def.getSSD());
    // The view starts with no image and shares the definition's SSD, so boxes added through
    // def.getSSD() are the ones it paints.
    scroller = new JScrollPane(ssdImage);
    tab = new JTabbedPane();
    tempPanel.setLayout(new BorderLayout());

    tempPanel.add ( scroller, BorderLayout.CENTER );

    mouseLocation = new JLabel ( "Mouse : (-1,-1) Color: " );
    tempPanel.add ( mouseLocation, BorderLayout.SOUTH );

    // One handler serves both click and motion events, so selection, dragging and the location
    // label share its state.
    MouseClicked mouseClick = new MouseClicked();
    ssdImage.addMouseListener(mouseClick);
    ssdImage.addMouseMotionListener(mouseClick);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tab,BorderLayout.CENTER);
    tab.addTab("Fighter",tempPanel);

    // the properties table
    propTable = new JTable(new HashTableModel(def.getProperties(),"Property","Value"));
    propTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JPanel propPanel = new JPanel();
    propPanel.setLayout(new BorderLayout());
    propPanel.add(new JScrollPane(propTable), BorderLayout.CENTER);
    JButton propButton = new JButton("Select fighter properties from Master Ship Chart");
    propButton.setActionCommand(ACTION_SELECT_PROPS);
    propButton.addActionListener(this);
    propPanel.add(propButton,BorderLayout.SOUTH);
    tab.addTab("Properties",propPanel);

    // Kept in a field so the exit command can remove the same listener before disposing.
    monitorFrame = new SSDDefToolFrameMonitor();
    addWindowListener(monitorFrame);

    // Choices are the kind names from SSD.getKindNames((short) 2) with DELETE_BOX at index 0; the
    // kind names must already be loaded, which createFrame does before construction.
    java.util.Vector types = new java.util.Vector();
    types.addAll(SSD.getKindNames((short) 2));
    types.add(0,DELETE_BOX);
    String[] choices = new String[types.size()];
    types.toArray(choices);
    boxTypeList = new BoxTypeListDlg(this,choices);
  } // initWindow()

  /**
     This initializes the menu bar
  **/
  protected void initMenu()
  {
    JMenuBar menubar = new JMenuBar();

    // determine menu's accelerator key
    Toolkit tk = Toolkit.getDefaultToolkit();
    // Platform shortcut modifier, so the accelerators below use the usual menu key of the system.
    int accelKey = tk.getMenuShortcutKeyMask();

    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    menubar.add(fileMenu);

    JMenuItem loadImageItem = new JMenuItem("Load Image");
    loadImageItem.setMnemonic('I');
    loadImageItem.setActionCommand(ACTION_LOAD_IMAGE);
    loadImageItem.addActionListener(this);
    // The final true makes each accelerator fire on key release rather than key press.
    loadImageItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,accelKey, true));
    fileMenu.add(loadImageItem);

    JMenuItem loadAllocItem = new JMenuItem("Load Fighter Definition");
    loadAllocItem.setMnemonic('L');
    loadAllocItem.setActionCommand(ACTION_LOAD_SHIP);
    loadAllocItem.addActionListener(this);
    loadAllocItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,accelKey, true));
    fileMenu.add(loadAllocItem);

    JMenuItem saveShipItem = new JMenuItem("Save Fighter Definition");
    saveShipItem.setMnemonic('S');
    saveShipItem.setActionCommand(ACTION_SAVE_SHIP);
    saveShipItem.addActionListener(this);
    saveShipItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,accelKey, true));
    fileMenu.add(saveShipItem);

    JMenuItem exitItem = new JMenuItem("Close");
    exitItem.setMnemonic('X');
    exitItem.setActionCommand(ACTION_EXIT);
    exitItem.addActionListener(this);
    exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,accelKey, true));
    fileMenu.add(exitItem);

    JMenu toolMenu = new JMenu("Tool");
    toolMenu.setMnemonic('T');
    menubar.add(toolMenu);

    JMenu scaleMenu = new JMenu("Scale");
    scaleMenu.setMnemonic('S');
    toolMenu.add(scaleMenu);

    // Each scale item goes into scales so setCheckBoxMenuGroup can keep exactly one checked; the
    // command suffix -4, -3 or -2 means shrink and 1, 2 or 4 means enlarge.
    JMenuItem scaleItem = new JCheckBoxMenuItem("1:4");
    scaleItem.setActionCommand(ACTION_SCALE+"-4");
    scaleItem.addActionListener(this);
    scaleMenu.add(scaleItem);
    scales.add(scaleItem);

    scaleItem = new JCheckBoxMenuItem("1:3");
    scaleItem.setActionCommand(ACTION_SCALE+"-3");
    scaleItem.addActionListener(this);
    scaleMenu.add(scaleItem);
    scales.add(scaleItem);

    scaleItem = new JCheckBoxMenuItem("1:2");
    scaleItem.setActionCommand(ACTION_SCALE+"-2");
    scaleItem.addActionListener(this);
    scaleMenu.add(scaleItem);
    scales.add(scaleItem);

    scaleItem = new JCheckBoxMenuItem("1:1");
    scaleItem.setMnemonic('1');
    // 1:1 starts checked because sizeMultiplier starts at 1.
    scaleItem.setActionCommand(ACTION_SCALE+"1");
    ((JCheckBoxMenuItem) scaleItem).setState(true);
    scaleItem.addActionListener(this);
    scaleMenu.add(scaleItem);
    scales.add(scaleItem);

    scaleItem = new JCheckBoxMenuItem("2:1");
    scaleItem.setMnemonic('2');
    scaleItem.setActionCommand(ACTION_SCALE+"2");
    scaleItem.addActionListener(this);
    scaleMenu.add(scaleItem);
    scales.add(scaleItem);

    scaleItem = new JCheckBoxMenuItem("4:1");
    scaleItem.setMnemonic('4');
    scaleItem.setActionCommand(ACTION_SCALE+"4");
    scaleItem.addActionListener(this);
    scaleMenu.add(scaleItem);
    scales.add(scaleItem);

    JMenuItem gridItem = new JMenuItem("Set Grid Size");
    gridItem.setMnemonic('G');
    gridItem.setActionCommand(ACTION_SET_GRID);
    gridItem.addActionListener(this);
    toolMenu.add(gridItem);

    // Inside GUB with a global menu, the host's menu bar is replaced and kept in savedMenuBar so
    // the close paths can put it back.
    if (! startedFromMain && GUBUI.globalMenu()) {
      // Running inside GUB with a global menu: stash its menu bar and install ours
      savedMenuBar = GUB.getGUB().getUI().getJMenuBar();
      GUB.getGUB().getUI().setJMenuBar(menubar);
    }
    else {
      // Otherwise attach the menu bar to this frame
      setJMenuBar(menubar);
    }
  }

  /** Break pointer cycles to ensure garbage collection gets all the memory */
  public void nullify() {
    // The view's nullify also nullifies the SSD it holds, which is the definition's SSD, so the
    // definition is unusable afterwards.
    if (ssdImage != null)
      ssdImage.nullify();
    loadedDef = null;
    def = null;
    propTable = null;
    ssdImage = null;
    pg = null;
    lookup = null;
    pixels = null;
    tab = null;
    scroller = null;
    mouseLocation = null;
    savedMenuBar = null;
    monitorFrame = null;
  }


  /**
     This sets the loaded filename in the title for fast reference.
  **/
  protected void updateTitle()
  {
    // Shows the full path of the last loaded or saved definition; before any load, only the plain
    // title is shown.
    if (loadedDef != null)
      setTitle("Fed Com Fighter SSD Definition Tool" + " (" + loadedDef.getPath() + ")");
    else
      setTitle("Fed Com Fighter SSD Definition Tool");
  } // updateTitle()

  /**
   * Makes check box items act like radio items: the item that fired is checked and every other
   * item in the list is cleared; a source not in the list leaves all cleared.
   */
  static void setCheckBoxMenuGroup(Object evtSource, List items) {
    // Used by updaters that check for checkbox items that need to behave like radio items
    for(int i=0; i<items.size(); i++) {
      JCheckBoxMenuItem item=(JCheckBoxMenuItem) items.get(i);
      item.setState(item == evtSource);
    }
  }

  /**
     This method is a part of the ActionListener interface.
     It dispatches the menu commands.
  **/
  public void actionPerformed(ActionEvent evt)
  {
    if (evt.getActionCommand().startsWith(ACTION_SCALE)) {
      try {
        // Parses the suffix after ACTION_SCALE, for example "ACTION_SCALE-3" gives -3, which
        // becomes 0.333; positive values 1, 2 and 4 are used as the factor unchanged.
        sizeMultiplier=Integer.parseInt(evt.getActionCommand().substring(ACTION_SCALE.length()));
        // negative values stand for shrinking: -4 is 1:4, -3 is 1:3, -2 is 1:2
        if (sizeMultiplier <= -4) {
          sizeMultiplier=.25;
        }
        else if (sizeMultiplier <= -3) {
          sizeMultiplier=.333;
        }
        else if (sizeMultiplier <= -2) {
          sizeMultiplier=.5;
        }
        // The sizes before and after are compared so the frame is packed only when the view
        // shrank; growth is absorbed by the scroll pane.
        Dimension oldSize = ssdImage.getSize();
        ssdImage.resize();
        ssdImage.repaint();
        Dimension newSize = ssdImage.getSize();
        if (newSize.getHeight() < oldSize.getHeight() || newSize.getWidth() < oldSize.getWidth())
          pack();
        // The factor is stored in the definition properties, so it is saved with the fighter
        // definition.
        def.setProperty("scaling",""+sizeMultiplier);
        // Runs last, so a failure earlier in the block leaves the old check mark in place; any
        // Throwable here is swallowed.
        setCheckBoxMenuGroup(evt.getSource(),scales);
      } catch(Throwable t) { }

    }
    else if (evt.getActionCommand().equals(ACTION_LOAD_IMAGE)) {
      // The chooser starts in the last image directory, falling back to the SFB library directory,
      // and the new directory is remembered once a file is chosen.
      JFileChooser chooser = new JFileChooser(new File(".").getPath());
      chooser.setFileFilter(new ExtensionFilter(new String[] {"gif","jpg"},"Graphic Image"));
      chooser.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.imageDir",GUB.getLibraryDir("SFB"))+"/."));
      chooser.setDialogTitle("Select image file");
      if (chooser.showOpenDialog(scroller) == chooser.APPROVE_OPTION) {
        if (chooser.getSelectedFile().exists()) {
          // Plain icon from the file, used as is if building the encoded image fails below.
          ImageIcon img = new ImageIcon(chooser.getSelectedFile().getPath());

          GUB.setUserInfoProp("FighterDefinionTool.imageDir",chooser.getSelectedFile().getParent());
          Base64EncodedImage enc;

          // On success the image is kept in the definition as an encoded image and the displayed
          // icon is rebuilt from it, so what is shown matches what will be saved.
          try {
            enc = new Base64EncodedImage(chooser.getSelectedFile().getPath(),false);
            def.setEncodedImage(enc);
            img = new ImageIcon(enc.getImage());
          }
          catch(Throwable t) {
            t.printStackTrace();
          }

          // setImage resizes the view by the current sizeMultiplier and packs the frame.
          ssdImage.setImage(img);
          // The definition records "none" as its image file name while the image is carried as the
          // encoded image.
          def.getSSD().setImageFilename("none");
          // One int per pixel in row-major order; the PixelGrabber fills this array and the
          // Pixelator reads the same array, so the lookup is only valid after grabPixels returns.
          pixels = new int[img.getIconWidth() * img.getIconHeight()];
          pg = new PixelGrabber(img.getImage(), 0, 0, img.getIconWidth(), img.getIconHeight(), pixels, 0, img.getIconWidth());
          if (lookup != null) {
            lookup.nullify();
            lookup = null;
          }
          // Created before the grab on purpose: it holds a reference to pixels, not a copy, so the
          // grab fills it in place.
          lookup = new Pixelator(pixels,img.getIconWidth(),img.getIconHeight());
          try {
            // Blocks until all pixels are delivered; if interrupted, the lookup may see unfilled
            // zeros, which read as black.
            pg.grabPixels();
          } catch (InterruptedException ex) {
            System.out.println("Pixel grab interrupted for some reason.");
          }
          pg = null;
        }
      }
    }
    else if (evt.getActionCommand().equals(ACTION_LOAD_SHIP)) {
      JFileChooser chooser = new JFileChooser(new File(".").getPath());
      chooser.setFileFilter(new ExtensionFilter("fighter_def","Fighter Definition"));

      chooser.setDialogTitle("Select Fighter definition file");
      if (loadedDef != null)
        chooser.setSelectedFile(loadedDef);
      else
        chooser.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.definitionDir",GUB.getLibraryDir("SFB"))+"/."));

      if (chooser.showOpenDialog(scroller) == chooser.APPROVE_OPTION) {
        File sel = chooser.getSelectedFile();
        GUB.setUserInfoProp("FighterDefinionTool.definitionDir",sel.getParent());
        // The file and title are set before loading, so they show the chosen file even when
        // loading fails below.
        loadedDef = sel;
        updateTitle();
        try {
          // Loads from the chosen directory and file name; the view is then pointed at the new
          // SSD, and the image and pixel lookup are rebuilt only when the definition carries an
          // encoded image, otherwise the previous image stays shown.
          def.loadDefinition(sel.getName(),sel.getParent(),false);
          ssdImage.setSSD(def.getSSD());
          if (def.getEncodedImage() != null) {
            ImageIcon img = new ImageIcon(def.getEncodedImage().getImage());
            ssdImage.setImage(img);
            pixels = new int[img.getIconWidth() * img.getIconHeight()];
            pg = new PixelGrabber(img.getImage(), 0, 0, img.getIconWidth(), img.getIconHeight(), pixels, 0, img.getIconWidth());
            if (lookup != null) {
              lookup.nullify();
              lookup = null;
            }
            lookup = new Pixelator(pixels,img.getIconWidth(),img.getIconHeight());
            try {
              pg.grabPixels();
            } catch (InterruptedException ex) {
              System.out.println("Pixel grab interrupted for some reason.");
            }
            pg = null;
          }

          ((HashTableModel) propTable.getModel()).setHashTable(def.getProperties());
        } catch(Throwable ex) {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(scroller,"There was a problem with loading the ship");
        }
      }
    }
    else if (evt.getActionCommand().equals(ACTION_SAVE_SHIP)) {
      JFileChooser chooser = new JFileChooser(new File(".").getPath());
      chooser.setFileFilter(new ExtensionFilter("fighter_def","Fighter Definition"));

      chooser.setDialogTitle("Save Fighter definition file");
      if (loadedDef != null)
        chooser.setSelectedFile(loadedDef);
      else
        chooser.setSelectedFile(new File(GUB.getUserInfoProp("FighterDefinionTool.definitionDir",GUB.getLibraryDir("SFB"))+"/."));

      if (chooser.showSaveDialog(scroller) == chooser.APPROVE_OPTION) {
        // The save name is forced to end in .fighter_def before writing.
        File sel = Util.enforceExtension(chooser.getSelectedFile(),".fighter_def");
        try {
          def.saveDefinition(sel.getName(),sel.getParent());
          // Updated only after a successful save, so a failed save keeps the previous file as the
          // default for the next chooser.
          loadedDef = sel;
        }
        catch(SaveFailedException sfe) {
          JOptionPane.showMessageDialog(scroller,"There was a problem with saving the ship");
        }
      }
    }
    else if (evt.getActionCommand().equals(ACTION_SET_GRID)) {
      // The dialog is filled with the current box size and offsets, and nothing changes unless the
      // user presses OK.
      GridSettingsPanel panel = new GridSettingsPanel();
      panel.setGridX(def.getSSD().getBoxSizeX());
      panel.setGridY(def.getSSD().getBoxSizeY());
      panel.setOffsetX(offsetX);
      panel.setOffsetY(offsetY);
      if (JOptionPane.showConfirmDialog(null,panel,"Grid Settings",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE) ==
	  JOptionPane.OK_OPTION) {
	// checkSize is cleared when any of the four values differs from the current setting.
	if (offsetX != panel.getOffsetX() || offsetY != panel.getOffsetY() ||
	    def.getSSD().getBoxSizeX() != panel.getGridX() ||
	    def.getSSD().getBoxSizeY() != panel.getGridY()) {
	  checkSize = false;
	}

	offsetX = panel.getOffsetX();
	offsetY = panel.getOffsetY();
	// Grid sizes are narrowed to short to match the SSD's box size fields.
	def.getSSD().setBoxSizeX((short) panel.getGridX());
	def.getSSD().setBoxSizeY((short) panel.getGridY());
      }
    }
    else if (evt.getActionCommand().equals(ACTION_EXIT)) {
      // Same shutdown as the window-closing handler: confirm, store window bounds and list
      // position, then either end the JVM or restore the host menu bar and release this frame.
      if (JOptionPane.showConfirmDialog(scroller,"Are you sure you want to exit?","Confirmation",JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        Util.saveWindowBounds(this,"FCFighterDefinitionToolWin");
	boxTypeList.savePosition();
        if (startedFromMain) {
          System.exit(0);
        }
        else {
          if (GUBUI.globalMenu())
            GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
          removeWindowListener(monitorFrame);
          nullify();
          dispose();
        }
      }
    }
  }

  /**
   * Mouse handler for the image view: pressing on a box selects it, moving or dragging moves the
   * selected box, and releasing ends the drag or, with nothing selected, deletes or adds a box.
   */
  class MouseClicked extends MouseAdapter implements MouseMotionListener {
    /** Set when doing a box delete or add */
    protected boolean processing;
    /** used as offset to move an existing component */
    Point anchorOffset;

    /**
       Ends a drag of a selected box.  Otherwise, a box under the
       cursor is removed in delete mode or on a right click; a click
       outside any box traces the surrounding box outline in the image
       and adds a box of the current type there.
    **/
    public void mouseReleased(MouseEvent evt){
      // round to get a slightly more accurate position
      int realX = (int) Math.round(evt.getX() / sizeMultiplier);
      // Converts view coordinates to image coordinates; at 2:1 a release at (41,20) maps to
      // (21,10) after rounding 20.5 up.
      int realY = (int) Math.round(evt.getY() / sizeMultiplier);
      FighterSSD ssd = FighterSSDDefinitionTool.this.def.getSSD();

      // A release after a selecting press only ends the drag; it never also adds or deletes a box.
      if (ssd.getSelectedBox() != null) {
        ssd.setSelectedBox(null);
        anchorOffset = null;
        ssdImage.repaint();
        return;
      }

      // Nothing can be traced until an image has been loaded and its lookup built.
      if (processing || lookup == null) {
        return;
      }

      // Hit test in image coordinates; which box is hit depends on FighterSSD.findBoxByLocation.
      FighterSSD.Box hitBox = ssd.findBoxByLocation(realX, realY);

      // Guards against a second release while the modal size dialog below is open, since that
      // dialog keeps dispatching events; the finally block always clears it.
      processing = true;
      try {

        if (hitBox != null) {
          // Outside delete mode, a left click on an existing box leaves it; a right click or
          // delete mode removes it.
          if (! FighterSSDDefinitionTool.DELETE_BOX.equals(boxTypeList.getCurrentBoxType()) && evt.getButton() != evt.BUTTON3) {
            // if not delete mode, and not right click then...
            // keep it to allow changing the selection
            return;
          }
          // Repaints the removed box's area using its position and the SSD box size.
          ssd.removeBox(hitBox);
          ssdImage.repaint((int) Math.floor(hitBox.getX() * sizeMultiplier), (int) Math.floor(hitBox.getY() * sizeMultiplier),
                           (int) Math.ceil(ssd.getBoxSizeX() * sizeMultiplier) + 1, (int) Math.ceil(ssd.getBoxSizeY() * sizeMultiplier) + 1);
          return;
        } else {
          // no hit.. determine box size
          if (FighterSSDDefinitionTool.DELETE_BOX.equals(boxTypeList.getCurrentBoxType())) {
            // Delete mode never adds a box, even when the click misses all boxes.
            return;
          }
          // A click on an outline pixel has no inside to trace from.
          if (closeEnough(Color.black, lookup.getColor(realX, realY), TOLERANCE)) {
            return;
          }
          // All four bounds start at the click point and are pushed outward until a near-black
          // pixel is found.
          int minX = realX;
          int maxX = realX;
          int minY = realY;
          int maxY = realY;

          // Scans left along the click row, then up the click column; pixels outside the image
          // read as black, so both scans stop at the image edge at the latest.
          while (! closeEnough(Color.black, lookup.getColor(minX, realY), TOLERANCE)) {
            minX--;
          }
          while (! closeEnough(Color.black, lookup.getColor(realX, minY), TOLERANCE)) {
            minY--;
          }

          // scan from just inside the upper left edge
          int insideX = minX + 1;
          // The right and bottom edges are then found along the row just below the top border and
          // the column just right of the left border, starting from the click point.
          int insideY = minY + 1;
          while (! closeEnough(Color.black, lookup.getColor(maxX, insideY), TOLERANCE)) {
            maxX++;
          }
          while (! closeEnough(Color.black, lookup.getColor(insideX, maxY), TOLERANCE)) {
            maxY++;
          }

          // Both outline lines are counted: a left border at x=10 and right border at x=30 give
          // width 21.
          int width = maxX - minX + 1;
          int height = maxY - minY + 1;

          // A zero box size means none is set yet, so the traced size is offered to the user; a No
          // answer adds nothing, and a Yes answer fixes the size for all later boxes.
          if (ssd.getBoxSizeX() == 0 || ssd.getBoxSizeY() == 0) {
            int choice = JOptionPane.showConfirmDialog(scroller, "Is the box size of (" + width + "," + height + ") correct?", "Right Size ?",
                          JOptionPane.YES_NO_OPTION);
            if (choice != JOptionPane.YES_OPTION) {
              return;
            }
            ssd.setBoxSizeX((short) width);
            ssd.setBoxSizeY((short) height);
          }

          // The box is stored at its top-left outline corner in image coordinates, with kind,
          // firing arc and weapon number taken from the box type list.
          ssd.addBox(minX, minY, boxTypeList.getFiringArc(), SSD.getKindInt(boxTypeList.getCurrentBoxType()).shortValue(),
                     boxTypeList.getWeaponNum());
          ssdImage.repaint((int) Math.floor(minX * sizeMultiplier), (int) Math.floor(minY * sizeMultiplier),
                           (int) Math.ceil(width * sizeMultiplier) + 1, (int) Math.ceil(height * sizeMultiplier) + 1);
        }
      } finally {
        // Cleared on every exit path, including the early returns inside the try.
        processing = false;
      }
    } // mouseReleased()


    /**
       @param evt the supplied event
    **/
    public void mouseEntered(MouseEvent evt){
      // don't care
    } // mouseEntered()


    /**
       @param evt the supplied event
    **/
    public void mouseExited(MouseEvent evt){
      // don't care
    } // mouseExited()


    /**
       @param evt the supplied event
    **/
    public void mousePressed(MouseEvent evt){
      // select the clicked area...
      if (DELETE_BOX.equals(boxTypeList.getCurrentBoxType())) {
        // In delete mode a press never selects; deletion happens on release.
        return;
      }
      if (evt.getButton() == evt.BUTTON3) {
        // right click only removes, on release
        return;
      }
      FighterSSD ssd = FighterSSDDefinitionTool.this.def.getSSD();
      // Like mouseReleased, the hit test here uses image coordinates.
      int realX = (int) Math.round(evt.getX() / sizeMultiplier);
      int realY = (int) Math.round(evt.getY() / sizeMultiplier);
      FighterSSD.Box hitBox = ssd.findBoxByLocation(realX, realY);
      if (hitBox != null) {
        ssd.setSelectedBox(hitBox);
        // Keeps the box corner's distance from the cursor so a drag moves the box without jumping
        // its corner to the pointer.
        anchorOffset = new Point(hitBox.getX() - realX, hitBox.getY() - realY);
      }
    } // mousePressed()

    public void mouseClicked(MouseEvent evt) {}

    protected void updateSelect(MouseEvent evt) {
      // Runs only while a selection is anchored; each motion event sets the selected box to the
      // cursor plus the anchor offset.
      if (anchorOffset != null) {
        FighterSSD ssd = FighterSSDDefinitionTool.this.def.getSSD();
        ssd.getSelectedBox().setX((short)(Math.round(evt.getX() / sizeMultiplier) + anchorOffset.getX()));
        ssd.getSelectedBox().setY((short)(Math.round(evt.getY() / sizeMultiplier) + anchorOffset.getY()));
        ssdImage.repaint();
      }
    }


    /**
       @param evt the supplied event
    **/
    public void mouseMoved(MouseEvent evt){
      // Motion without a button also moves a selected box, since release is what ends the
      // selection.
      updateLocationInfo(evt);
      updateSelect(evt);
    } // mouseMoved()

    /**
       Updates the location display and moves the selected box.
       @param evt the supplied event
    **/
    public void mouseDragged(MouseEvent evt){
      updateLocationInfo(evt);
      updateSelect(evt);
    } // mouseDragged()

    public void updateLocationInfo(MouseEvent evt) {
      String loc = "Mouse : (" + evt.getX() + "," + evt.getY() + ") Color: ";
      if (lookup != null) {
        // Reads the image pixel under the cursor; outside the image it reports black as
        // 0,0,0.
        Color color = lookup.getColor((int) (evt.getX() / sizeMultiplier),(int) (evt.getY() / sizeMultiplier));
        loc += "r = "+color.getRed() + " , g = " + color.getGreen() + " , b =" + color.getBlue();
      }
      mouseLocation.setText(loc);
    }

  }

  /**
     Returns if the colors are similar for a trigger to occur
  **/
  public static boolean closeEnough(Color one, Color two, int tolerance) {
    // Exact equality is a shortcut; otherwise each of red, green and blue must differ by at most
    // tolerance, and alpha is not compared channel by channel.
    if (one.equals(two))
      return true;
    if (Math.abs(one.getRed()-two.getRed()) > tolerance)
      return false;
    if (Math.abs(one.getGreen()-two.getGreen()) > tolerance)
      return false;
    if (Math.abs(one.getBlue()-two.getBlue()) > tolerance)
      return false;
    return true;
  }

  /**
   * Component that draws the loaded image scaled by sizeMultiplier and paints the SSD's boxes over
   * it, plus an optional cyan selection rectangle.
   */
  class SSDImage extends JComponent {
    ImageIcon img;
    FighterSSD ssd;
    Rectangle selectionRect;

    public SSDImage(ImageIcon img, FighterSSD ssd) {
      setImage(img);
      setSSD(ssd);
      // Double buffering follows the GUB UI setting, so GUB must be set up before the tool is
      // built.
      setDoubleBuffered(GUB.getGUB().getUI().getDoubleBufferImages());
    }

    /**
     * Drops the image and nullifies the shared SSD, which the outer nullify relies on.
     */
    public void nullify() {
      img = null;
      if (ssd!=null)
        ssd.nullify();
    }

    /** Determine if component should display a selection rectangle */
    public boolean hasSelectionRect() {
      return (selectionRect != null);
    }

    /** ensure that it can paint a selection rect */
    public void setSelectionRect(Rectangle selectionRectParam) {
      // Repaints only when a different rectangle object is set; changing the fields of the current
      // one needs updateSelectionRect.
      boolean repaint = (selectionRect != selectionRectParam);

      selectionRect = selectionRectParam;
      if (repaint)
        repaint();
    }

    /** ensure that it can paint a selection rect */
    public Rectangle getSelectionRect() {
      return selectionRect;
    }

    /** Update the selection rect and provoke its redraw */
    public void updateSelectionRect(int topLeftx,int topLefty,int width,int height) {
      // Has no effect while no selection rectangle is set; otherwise the existing rectangle is
      // changed in place and redrawn.
      if (selectionRect == null)
        return;
      selectionRect.x = topLeftx;
      selectionRect.y = topLefty;
      selectionRect.width = width;
      selectionRect.height = height;
      repaint();
    }

    public FighterSSD getSSD() {
      return ssd;
    }

    public ImageIcon getImage() {
      return img;
    }

    public void setSSD(FighterSSD ssdParam) {
      ssd = ssdParam;
    }

    /**
     * A null image is stored without touching the size, leaving the view at its current size.
     */
    public void setImage(ImageIcon img) {
      this.img = img;
      if (img == null)
        return;
      Dimension dim = new Dimension();
      // Scaled size, for example a 300 by 200 image at 1:3 becomes 100 by 67 after rounding 66.6.
      dim.width = (int)Math.round(img.getIconWidth() * sizeMultiplier);
      dim.height = (int)Math.round(img.getIconHeight() * sizeMultiplier);
      setSize(dim.width,dim.height);
      setPreferredSize(dim);
      setMinimumSize(dim);
      setMaximumSize(dim);
      // pack here is the enclosing frame's, so loading an image also resizes the window.
      pack();
      invalidate();
      repaint();
    }

    /** called when the scaling of the image changes */
    public void resize() {
      // Same sizing as setImage but without packing or repainting; actionPerformed does those
      // after comparing sizes.
      if (img != null) {
        Dimension dim = new Dimension();
        dim.width = (int)Math.round(img.getIconWidth() * sizeMultiplier);
        dim.height = (int)Math.round(img.getIconHeight() * sizeMultiplier);
        setSize(dim.width,dim.height);
        setPreferredSize(dim);
        setMinimumSize(dim);
        setMaximumSize(dim);
      }
    }

    public void paintComponent(Graphics g) {
      Point loc = this.getLocation();
      super.paintComponent(g);

      if (img != null) {
        // Draws into the scaled size, so the image on screen always matches the component size set
        // by setImage or resize.
        g.drawImage(img.getImage(),0,0,(int)Math.round(img.getIconWidth()*sizeMultiplier),(int)Math.round(img.getIconHeight()*sizeMultiplier),null);
      }

      if (ssd!=null) {
        // paint the boxes within the visible part of the component
        Rectangle clip = g.getClipBounds();
        Dimension d = getSize();

        // The clip is narrowed to the component's bounds before the SSD paints boxes at the same
        // scale in both directions.
        clip = clip.intersection(new Rectangle(0,0,d.width,d.height));
        ssd.paintBoxes(g,clip,sizeMultiplier,sizeMultiplier);
        if (selectionRect != null) {
          g.setColor(Color.cyan);
          g.drawRect(selectionRect.x,selectionRect.y,selectionRect.width,selectionRect.height);
        }
      }
    }

  }



  /**
     This class grants easy access to the pixel values of an immutable
     image.
  **/
  class Pixelator {

    /** The pixels being tracked */
    int [] pixels;

    /** Width of the pixel array */
    int width;

    /** Height of the pixel array */
    int height;


    /** Create a lookup over a pixel set */
    public Pixelator(int [] pixels,int width,int height) {
      // Keeps the array reference rather than copying, so later writes into it are seen by
      // getColor.
      this.pixels = pixels;
      this.width = width;
      this.height = height;
    }

    /** Break cycle to null */
    public void nullify() {
      pixels = null;
    }

    /** Returns the resulting color AND returns full saturated black (0,0,0) if unavailable indexes */
    public Color getColor(int x,int y) {
 	// Row-major index: with width 100, pixel (3,2) is at 2*100+3=203; any point outside the bounds
 	// reads as black, which is what stops the outline scans.
 	if (x>=0 && x<width && y>=0 && y<height)
	  return new Color(pixels[x+y*width]);
	else
	  return Color.black;
    }

    /** Determine if a range of pixels is the same color (where x1 &lt;= x2 and y1 &lt;= y2)*/
    public boolean sameColor(int x1,int x2, int y1,int y2,Color color) {
      if (color == null)
        return false;
      // Both ranges are inclusive; the first mismatching pixel is printed and ends the check with
      // false.
      for(int x=x1; x<=x2; x++)
        for(int y=y1; y<=y2; y++)
          if (! color.equals(getColor(x,y))) {
            System.out.println("Found color = " + getColor(x,y) + " at (" + x + "," + y + ")");
            return false;
          }
      return true;
    }

  }

  /**
   * Handles the window close button with the same confirmation and shutdown as the Close menu
   * item.
   */
  class SSDDefToolFrameMonitor extends WindowAdapter {
    public void windowClosing(WindowEvent evt) {
      if (JOptionPane.showConfirmDialog(scroller,"Are you sure you want to exit?","Confirmation",JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        Util.saveWindowBounds(FighterSSDDefinitionTool.this,"FCFighterDefinitionToolWin");
	boxTypeList.savePosition();
        if (startedFromMain) {
          System.exit(0);
        }
        else {
          if (GUBUI.globalMenu())
            GUB.getGUB().getUI().setJMenuBar(savedMenuBar);
          // Removes itself so no further close events reach the nullified frame.
          removeWindowListener(this);
          nullify();
          dispose();
        }
      }
    }
  }


  /** Opens the tool from within GUB */
  public static void startTool() {
    // From inside GUB the frame is built without the standalone flag, so closing disposes it
    // instead of exiting.
    createFrame(false);
  }

  public static void createFrame(boolean startedFromMain) {
    // Kind names and box definitions are loaded first because the constructor builds the box type
    // list from them; hit types are loaded after.
    SSD.loadKindNames("data/fc/boxtypes.names");
    SSD.loadBoxDefinitions("data/fc/boxtype.defs");

    JFrame frame = new FighterSSDDefinitionTool(startedFromMain);
    SSD.loadHitTypeNames("data/fc/hittypes.names");
    SSD.loadDefaultHitTypes("data/fc/default.hittypes");
    // The frame is packed to its natural size first, and the stored window bounds, where present,
    // then override it.
    frame.pack();
    Util.restoreWindowBounds(frame,"FCFighterDefinitionToolWin");
    frame.show();
  }

  public static void main(String[] args) {
    // With no arguments the interactive tool runs; otherwise the arguments are a directory then a
    // file name, and that definition is re-saved in place.
    if (args.length == 0) {
      GUB.loadDefaultUserInfo();
      createFrame(true);
    }
    else {
      // re-save the given definition (directory, file name) with compressed encoding
      FighterDefinition def = new FighterDefinition(true,false);
      try {
        // The file is read with compression off, then both the image encoding and the definition
        // are switched to compressed before saving to the same name; any failure, including fewer
        // than two arguments, is printed and nothing is written.
        def.setCompressed(false);
        def.loadDefinition(args[1],args[0],false);
        def.getEncodedImage().setCompressedEncoding(true);
        def.setCompressed(true);
        def.saveDefinition(args[1],args[0]);
      }
      catch(Throwable t) {
        t.printStackTrace();
      }
    }
  }


} // class FighterSSDDefinitionTool
