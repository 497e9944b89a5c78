/*
 * Editor for graphic ship displays: boxes placed over a scanned sheet image. A click on an empty
 * spot opens SSDDefinitionDlg and adds a numX by numY block of boxes there, spaced by the box size
 * plus the dialog's offsets and numbered from the designator list; a click on a box opens
 * SSDBoxEditDlg for it. The refit dialog (DlgRefitList) drives addRefit, deleteRefit, renameRefit,
 * getRefitInfo and setSelectedRefit, and boxes added while a refit is selected belong to that
 * refit. The ship is saved as a .def file through ShipDefinition, with the image embedded.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.ShipDefinition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import pd.pfranz.ui.Base64EncodedImage;

/**
 * Every menu command, mouse click and paint goes through the one ShipDefinition held in def,
 * reached as def.getSSD(), so the shown image, the box list and the refit state always belong to
 * the same ship. Menu items call actionPerformed and clicks on the image call mouseClick, and both
 * end with a repaint of ssdImage unless they return early. Loading a ship swaps in a new def and
 * drops the refit dialog, so the next Refits command builds a new dialog for the new ship.
 * createFrame loads the static SSD name and box tables before it builds the frame, so the dialogs
 * have names to list.
 */
public class SSDDefinitionTool extends JFrame implements ActionListener {
  static final long serialVersionUID = -1652338917562203522L;

  public static final String ACTION_LOAD_IMAGE = "LI";
  public static final String ACTION_LOAD_SHIP = "LS";
  public static final String ACTION_SAVE_SHIP = "SOS";
  public static final String ACTION_BOX_SIZE = "ACTION_BOX_SIZE";
  public static final String ACTION_REFITS = "ACTION_REFITS";
  public static final String ACTION_SELECT_ALL = "ACTION_SELECT_ALL";
  public static final String ACTION_UNSELECT_ALL = "ACTION_UNSELECT_ALL";
  public static final String ACTION_DELETE = "ACTION_DELETE";
  public static final String ACTION_EXIT = "EXIT";

  ShipDefinition def = new ShipDefinition(true, ShipDefinition.OLD_SSD);
  ImageIcon img;
  SSDImage ssdImage = new SSDImage();
  JScrollPane scroller;
  DlgRefitList refitList;
  /**
   * The same filter instance is passed to each SSDDefinitionDlg and SSDBoxEditDlg that the frame
   * opens.
   */
  BoxFilter boxFilter = new BoxFilter();
  /**
   * When set, closing the window ends the JVM; otherwise it only disposes the frame, so the host
   * program keeps running.
   */
  boolean startedFromMain;

  public static void startTool() {
    createFrame(false);
  }

  public static void createFrame(boolean fromMain) {
    // The paths are relative to the working directory, and each call reloads the tables.
    SSD.loadHitTypeNames("data/sfbol/hittypes.names");
    SSD.loadKindNames("data/sfbol/boxtypes.names");
    SSD.loadBoxDefinitions("data/sfbol/boxtype.defs");
    SSD.loadDefaultHitTypes("data/sfbol/default.hittypes");
    SSDDefinitionTool frame = new SSDDefinitionTool(fromMain);
    frame.pack();
    frame.setVisible(true);
  }

  public SSDDefinitionTool(boolean startedFromMain) {
    super("SSD Definition Tool");
    this.startedFromMain = startedFromMain;
    def.getSSD().setDefinitionMode(true);
    setDefaultCloseOperation(startedFromMain ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);

    JMenuBar mb = new JMenuBar();
    JMenu file = new JMenu("File");
    addItem(file, "Load Image...", ACTION_LOAD_IMAGE);
    addItem(file, "Load Ship...", ACTION_LOAD_SHIP);
    addItem(file, "Save Ship...", ACTION_SAVE_SHIP);
    addItem(file, "Exit", ACTION_EXIT);
    JMenu edit = new JMenu("Edit");
    addItem(edit, "Box Size...", ACTION_BOX_SIZE);
    addItem(edit, "Refits...", ACTION_REFITS);
    addItem(edit, "Select All", ACTION_SELECT_ALL);
    addItem(edit, "Unselect All", ACTION_UNSELECT_ALL);
    addItem(edit, "Delete Selected", ACTION_DELETE);
    mb.add(file);
    mb.add(edit);
    setJMenuBar(mb);

    // The listener is on the image component rather than the scroll pane, so click points are in
    // image pixels, the same space the boxes are painted in at scale 1.0.
    ssdImage.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        mouseClick(e.getX(), e.getY(), e.isShiftDown());
      }
    });
    scroller = new JScrollPane(ssdImage);
    scroller.setPreferredSize(new Dimension(800, 600));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scroller, BorderLayout.CENTER);
  }

  void addItem(JMenu menu, String text, String command) {
    JMenuItem item = new JMenuItem(text);
    item.setActionCommand(command);
    item.addActionListener(this);
    menu.add(item);
  }

  /**
   * Shift-click toggles the box in the selection; a plain click edits the box, or adds boxes when
   * there is none under the pointer.
   */
  protected void mouseClick(int x, int y, boolean select) {
    SSD ssd = def.getSSD();
    SSD.Box b = findEditedBox(x, y);
    if (b != null) {
      if (select) {
        // A shift-click toggles the box in or out of the selection and opens no dialog.
        if (ssd.isSelectedBox(b)) ssd.removeSelectedBoxList(b);
        else ssd.addSelectedBoxList(b);
      } else {
        SSDBoxEditDlg dlg = new SSDBoxEditDlg(this, new SSD.Box[] { b }, boxFilter);
        // The box is removed only when the dialog reports a delete.
        if (dlg.wasDeleted()) ssd.removeBox(b);
      }
    } else if (!select) {
      SSDDefinitionDlg dlg = new SSDDefinitionDlg(this, boxFilter);
      // On cancel nothing is added and the repaint below is skipped.
      if (dlg.wasCancelled()) return;
      addBoxes(x, y, dlg.getNumX(), dlg.getNumY(), dlg.getOffsetX(), dlg.getOffsetY(), dlg.getDesignator(),
               dlg.getFiringArc(), dlg.getBoxType(), dlg.getHitTypes(), dlg.getSection());
    }
    ssdImage.repaint();
  }

  /** The box under the point among the boxes being edited (base or selected refit). */
  SSD.Box findEditedBox(int x, int y) {
    // Only the selected refit's boxes are hit-tested, so boxes of other refits can't be clicked.
    // When boxes overlap, the first in array order wins.
    SSD.Box[] boxes = def.getSSD().getSelectedRefitBoxes();
    if (boxes == null) return null;
    for (int i = 0; i < boxes.length; i++) {
      if (boxes[i].hit(x, y)) return boxes[i];
    }
    return null;
  }

  /**
   * Adds numX by numY boxes (one when the dialog's automatic fill gives -1) with the top-left one
   * at x,y. Designators come from the comma list in order; the last one repeats when the list is
   * shorter, and a single number counts up, so "1" on three boxes gives 1, 2, 3.
   */
  public void addBoxes(int x, int y, int numX, int numY, int offsetX, int offsetY, String desig,
                       int firingArc, int boxType, int[] hitOn, int section) {
    SSD ssd = def.getSSD();
    // A value below 1 still places one box.
    if (numX < 1) numX = 1;
    if (numY < 1) numY = 1;
    List<String> names = new ArrayList<String>();
    if (desig != null) {
      // StringTokenizer skips empty fields, so "A,,B" gives two names.
      StringTokenizer st = new StringTokenizer(desig, ",");
      while (st.hasMoreTokens()) names.add(st.nextToken().trim());
    }
    // n counts boxes row by row, so designators run left to right and then top to bottom.
    int n = 0;
    for (int j = 0; j < numY; j++) {
      for (int i = 0; i < numX; i++, n++) {
        SSD.Box b = ssd.addBox();
        // For example, a box width of 20 and offsetX 4 put the third box of a row (i = 2) at x +
        // 48.
        b.setX(x + i * (ssd.getBoxSizeX() + offsetX));
        b.setY(y + j * (ssd.getBoxSizeY() + offsetY));
        b.setKind(boxType);
        b.setFiringArc(firingArc);
        b.setSection(section);
        b.setPossibleHits(hitOn);
        b.assignNullIfDefault();
        // With "A,B" on three boxes the names are A, B, B; a single non-numeric name is repeated
        // on every box.
        if (names.size() == 1 && names.get(0).matches("\\d+")) b.setDesignation("" + (Integer.parseInt(names.get(0)) + n));
        else if (names.size() > 0) b.setDesignation(names.get(Math.min(n, names.size() - 1)));
      }
    }
  }

  // ------------------------------------------------------------------ refits
  public void addRefit(String name) {
    def.getSSD().addRefit(name);
  }

  public void deleteRefit(int index) {
    def.getSSD().deleteRefit(index);
    // Deleting a refit can change which boxes are drawn, so the image is repainted; adding and
    // renaming change nothing on screen.
    ssdImage.repaint();
  }

  public void renameRefit(String name, int index) {
    def.getSSD().renameRefit(name, index);
  }

  public SSD.RefitInfo getRefitInfo(String refitName) {
    return def.getSSD().getRefit(refitName);
  }

  /** 0 edits the base boxes, k the boxes of refit k-1. */
  public void setSelectedRefit(int refitDex) {
    // A refit index of 0 selects the base boxes.
    def.getSSD().setSelectedRefit((short) refitDex);
    ssdImage.repaint();
  }

  // ------------------------------------------------------------------ actions
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    SSD ssd = def.getSSD();
    if (ACTION_LOAD_IMAGE.equals(cmd)) {
      JFileChooser fc = new JFileChooser(new File(".").getPath());
      if (fc.showOpenDialog(scroller) != JFileChooser.APPROVE_OPTION) return;
      try {
        Base64EncodedImage encodedImage = new Base64EncodedImage(fc.getSelectedFile().getPath(), false);
        def.setEncodedImage(encodedImage);
        setImage(new ImageIcon(encodedImage.getImage()));
        // The image now lives in the definition, so the SSD's filename is set to "none" instead of
        // a path.
        ssd.setImageFilename("none");
      } catch (Throwable t) {
        t.printStackTrace();
        JOptionPane.showMessageDialog(scroller, "The image could not be loaded.");
      }
    } else if (ACTION_LOAD_SHIP.equals(cmd)) {
      JFileChooser fc = new JFileChooser(new File(".").getPath());
      // A name typed into the chooser for a file that doesn't exist is ignored.
      if (fc.showOpenDialog(scroller) != JFileChooser.APPROVE_OPTION || !fc.getSelectedFile().exists()) return;
      try {
        // The ship is loaded into a new definition and assigned to def only after loadDefinition
        // returns, so a failed load keeps the current ship.
        ShipDefinition d = new ShipDefinition(true, ShipDefinition.OLD_SSD);
        d.setDefinitionMode(true);
        d.loadDefinition(fc.getSelectedFile().getName(), fc.getSelectedFile().getParent(), false);
        def = d;
        def.getSSD().setDefinitionMode(true);
        // An embedded image is preferred; otherwise the SSD's filename is resolved against the
        // folder of the loaded file. With neither, the old image stays on screen.
        if (def.getEncodedImage() != null) setImage(new ImageIcon(def.getEncodedImage().getImage()));
        else if (def.getSSD().getImageFilename() != null) setImage(new ImageIcon(new File(fc.getSelectedFile().getParent(), def.getSSD().getImageFilename()).getPath()));
        if (refitList != null) {
          // The dialog was built for the old definition, so it is dropped.
          refitList.dispose();
          refitList = null;
        }
      } catch (Throwable t) {
        t.printStackTrace();
        JOptionPane.showMessageDialog(scroller, "The ship could not be loaded: " + t.getMessage());
      }
    } else if (ACTION_SAVE_SHIP.equals(cmd)) {
      JFileChooser fc = new JFileChooser(new File(".").getPath());
      if (fc.showSaveDialog(scroller) != JFileChooser.APPROVE_OPTION) return;
      // The race-based flag is copied from the refit dialog only if that dialog has been opened.
      if (refitList != null) ssd.setRaceRefit(refitList.isRaceBasedRefit());
      try {
        def.saveDefinition(fc.getSelectedFile().getName(), fc.getSelectedFile().getParent());
      } catch (Throwable t) {
        t.printStackTrace();
        JOptionPane.showMessageDialog(scroller, "The ship could not be saved: " + t.getMessage());
      }
    } else if (ACTION_BOX_SIZE.equals(cmd)) {
      // The current size is filled in as "width,height"; a cancelled prompt returns null.
      String s = JOptionPane.showInputDialog(scroller, "Box size (width,height)", ssd.getBoxSizeX() + "," + ssd.getBoxSizeY());
      if (s == null) return;
      try {
        // Commas and spaces both separate, so "20,20" and "20 20" parse the same. If the width
        // parses and the height is missing or bad, the width has already changed when the error
        // shows.
        StringTokenizer st = new StringTokenizer(s, ", ");
        ssd.setBoxSizeX(Integer.parseInt(st.nextToken()));
        ssd.setBoxSizeY(Integer.parseInt(st.nextToken()));
      } catch (Throwable t) {
        JOptionPane.showMessageDialog(scroller, "Enter the size as width,height");
      }
    } else if (ACTION_REFITS.equals(cmd)) {
      if (refitList == null) {
        // The dialog is made once and reused, and it takes the race flag from the SSD only at that
        // point.
        refitList = new DlgRefitList(this);
        refitList.setRaceBasedRefit(ssd.isRaceRefit());
      }
      refitList.setVisible(true);
    } else if (ACTION_SELECT_ALL.equals(cmd)) {
      ssd.selectAll(true);
    } else if (ACTION_UNSELECT_ALL.equals(cmd)) {
      ssd.unSelectAll();
    } else if (ACTION_DELETE.equals(cmd)) {
      ssd.removeSelectedBoxes();
    } else if (ACTION_EXIT.equals(cmd)) {
      dispose();
    }
    ssdImage.repaint();
  }

  void setImage(ImageIcon icon) {
    img = icon;
    // The SSD records the image's pixel size.
    def.getSSD().setImageSizeX(icon.getIconWidth());
    def.getSSD().setImageSizeY(icon.getIconHeight());
    // revalidate lets the scroll pane pick up the new preferred size.
    ssdImage.revalidate();
    ssdImage.repaint();
  }

  /**
   * The sheet image with the boxes over it, the selected refit's boxes included.
   */
  class SSDImage extends JComponent {
    static final long serialVersionUID = 7003218569024893371L;

    public Dimension getPreferredSize() {
      // A placeholder size is used until an image is loaded.
      if (img == null) return new Dimension(600, 400);
      return new Dimension(img.getIconWidth(), img.getIconHeight());
    }

    protected void paintComponent(Graphics g) {
      g.setColor(Color.white);
      g.fillRect(0, 0, getWidth(), getHeight());
      if (img != null) g.drawImage(img.getImage(), 0, 0, this);
      // Only boxes inside the clip are painted, at scale 1.0, so box coordinates match image
      // pixels.
      def.getSSD().paintAllBoxes(g, g.getClipBounds(), 1.0, 1.0, true);
    }
  }

  /**
   * The box kind categories the definition dialogs offer; null means every kind.
   */
  public static class BoxFilter
  {
    /**
     * null until setBoxes is first called.
     */
    private List<String> boxes;


    public List<String> getBoxes()
    {
      // Null until setBoxes is called; null means every kind.
      return boxes;
    }


    public void setBoxes( List<String> boxes )
    {
      this.boxes = boxes;
    }
  }

  public static void main(String[] args) {
    // Run on its own, the tool ends the JVM when its window closes.
    createFrame(true);
  }
}
