/*
 * Non-modal, fixed-size palette that holds the current drawing settings for a map overlay editor.
 * These are a mode chosen by three toggle buttons acting as one group, a cell type, a color, an
 * image scale, a loaded image, and border and line check boxes. Other code reads these settings
 * through the getters rather than being told of changes. Choosing image mode enables the scale
 * box, and border or line changes redraw a small 3x3 preview map. Window position and the color
 * list are restored from user properties at start and written back by saveLocation.
 */
package gub.tools;

import gub.GUB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.ColorMapComponent;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.map.square.SquareMap;
import pd.pfranz.ui.Base64EncodedImage;
import pd.pfranz.ui.Base64SerializableImage;
import pd.pfranz.ui.JColorChoiceBox;
import pd.pfranz.ui.JImagePanel;
import pd.pfranz.ui.SerializableImage;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.util.ColorHandler;

public class MapOverlayToolPalette extends JDialog implements ActionListener,
                                                      ItemListener
{
  /**
   * Values of currentMode, also used as the toggle buttons' action commands.
   */
  public static final String
    COLOR_MODE="color", IMAGE_MODE="image", ERASE_MODE="erase";
  protected String currentMode;
  protected JToggleButton current,btns[];
  protected JComboBox scale,type;
  protected JColorChoiceBox colorSelection;
  protected JImagePanel image;
  protected SerializableImage imageFile;
  protected Dimension initSize;
  protected MouseListener clicker;
  protected File selectedImage;
  protected JTabbedPane pane;
  /**
   * Border and line check boxes in creation order; that order fixes the bits of getLinesAndSides.
   */
  protected List chkBtns = new ArrayList(), chkLineBtns = new ArrayList();
  protected ColorMapComponent colorMap;

  public MapOverlayToolPalette(JFrame parent) {
    super(parent,"Tool Palette", false);
    init();
  }

  protected void init() {
    JPanel top,panel,comboPanel;
    Vector vec;
    String[] labels,mode;
    JLabel label;

    top = new JPanel(new GridLayout(2,1));
    panel = new JPanel();
    vec = new Vector();
    vec.addElement("None");
    // Index 0 is "None" and index i is "xi", so the index itself is the scaling radius returned by
    // getScalingRadius.
    for(int i = 1; i < 21; i++) vec.addElement("x"+i);
    scale = new JComboBox(vec);
    // Starts at "x1", which is radius 1, and stays disabled until image mode is picked.
    scale.setSelectedIndex(1);

    setResizable(false);

    // Closing only hides the dialog, so its settings remain for when it is shown again.
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    clicker = new MouseClicker();

    labels = new String[] {"Color", "Image", "Erase"};
    mode = new String[] {COLOR_MODE, IMAGE_MODE, ERASE_MODE};
    btns = new JToggleButton[labels.length];

    panel.setLayout(new GridLayout(1,labels.length));
    top.add(panel);
    for(int i = 0; i < labels.length; i++) {
      btns[i] = new JToggleButton(labels[i]);
      btns[i].setActionCommand(mode[i]);
      btns[i].addActionListener(this);
      btns[i].setMargin(new Insets(1,1,1,1));
      panel.add(btns[i]);
    }
    currentMode = mode[0];
    current = btns[0];
    btns[0].setSelected(true);

    scale.setEnabled(false);
    type = new JComboBox();
    comboPanel = new JPanel(new BorderLayout());
    label = new JLabel("Type:");
    label.setLabelFor(type);
    comboPanel.add(label, BorderLayout.WEST);
    comboPanel.add(type, BorderLayout.CENTER);
    top.add(comboPanel);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(top,BorderLayout.NORTH);

    panel = new JPanel(new BorderLayout());
    image = new JImagePanel();
    image.setStyle(2);
    image.addMouseListener(clicker);
    image.setLayout(new FlowLayout(FlowLayout.CENTER));
    image.add(new JLabel("Click on the area to load image"));

    comboPanel = new JPanel(new BorderLayout());
    ColorHandler ch = createColorHandler();
    colorSelection = new JColorChoiceBox(ch, true);
    comboPanel.add(colorSelection, BorderLayout.CENTER);
    comboPanel.add(scale, BorderLayout.EAST);

    JPanel borders = new JPanel();
    borders.setLayout(new BorderLayout());

    JPanel borderCBs = new JPanel();
    borderCBs.setLayout(new BoxLayout(borderCBs, BoxLayout.X_AXIS));
    JPanel panels = new JPanel();
    panels.setLayout(new BorderLayout());
    panels.add(new JLabel("Borders: "),BorderLayout.WEST);
    panels.add(borderCBs,BorderLayout.EAST);
    borders.add(panels,BorderLayout.NORTH);
    // Six border boxes; useSquareMap hides the last two and useHexMap shows them again.
    for(int i = 0; i < 6; i++) {
      JCheckBox cb = new JCheckBox(""+(i+1));
      cb.setMargin(new Insets(0,0,0,0));
      borderCBs.add(cb);
      chkBtns.add(cb);
      cb.addItemListener(this);
    }

    // Preview map of 3x3 hex cells with cell size 20, which itemStateChanged draws on.
    colorMap = new ColorMapComponent(new HexMap(20));
    colorMap.getMap().setMapSize(new BoardLocation(3,3));
    JPanel panel2 = new JPanel();
    panel2.setLayout(new FlowLayout(FlowLayout.CENTER));
    panel2.add(colorMap);
    borders.add(panel2,BorderLayout.CENTER);

    JPanel lines = new JPanel();
    lines.setLayout(new BorderLayout());

    JPanel lineCBs = new JPanel();
    lineCBs.setLayout(new BoxLayout(lineCBs, BoxLayout.X_AXIS));
    lines.add(new JLabel("Lines: "),BorderLayout.WEST);
    lines.add(lineCBs,BorderLayout.EAST);
    for(int i = 0; i < 6; i++) {
      JCheckBox cb = new JCheckBox(""+(i+1));
      cb.setMargin(new Insets(0,0,0,0));
      lineCBs.add(cb);
      chkLineBtns.add(cb);
      cb.addItemListener(this);
    }
    borders.add(lines,BorderLayout.SOUTH);

    pane = new JTabbedPane();
    pane.addTab("Image", image);
    pane.addTab("Border/Lines", borders);

    panel.add(comboPanel,BorderLayout.NORTH);
    panel.add(pane,BorderLayout.CENTER);

    getContentPane().add(panel,BorderLayout.CENTER);

    pack();
    restoreLocation();
    setVisible(true);
  }

  public void restoreLocation() {
    // Falls back to the current position for any coordinate that was not stored.
    setLocation(GUB.getUserInfoPropInt("MapOverlayToolPaletteWindowX",
      getLocation().x),
               GUB.getUserInfoPropInt("MapOverlayToolPaletteWindowY",
      getLocation().y));
  }

  public ColorHandler createColorHandler() {
    // A stored color string, written by saveLocation, rebuilds the saved color list; without one
    // the default handler is used.
    String colors = GUB.getUserInfoProp("MapOverlayToolPalette.colors",null);
    ColorHandler handler = new ColorHandler();
    if(colors != null) handler = new ColorHandler(colors);
    return handler;
  }

  public int getCellType() { return type.getSelectedIndex(); }
  public void setCellTypes(String[] types) {
    // Keeps the chosen type by its name across the model swap.
    String selected = (String) type.getSelectedItem();
    type.setModel(new DefaultComboBoxModel(types));
    if(selected != null) type.setSelectedItem(selected);
  }

  public void saveLocation() {
    GUB.setUserInfoProp("MapOverlayToolPaletteWindowX", getLocation().x);
    GUB.setUserInfoProp("MapOverlayToolPaletteWindowY", getLocation().y);
    // Saved so createColorHandler can rebuild the same color list on the next start.
    GUB.setUserInfoProp("MapOverlayToolPalette.colors",
                        colorSelection.getColorHandler().getPropertyString());
  }

  public Color getCurrentColor() { return colorSelection.getSelectedColor(); }

  public String getCurrentMode() { return currentMode; }

  public int getScalingRadius() { return scale.getSelectedIndex(); }

  public String getCurrentText() { return null; }

  public short getLinesAndSides() {
    short sides = 0, mask = 1;

// the bit order follows the order the check boxes were added:
// border boxes first, then line boxes
    for(int i = 0; i < chkBtns.size(); i++) {
      if(((JCheckBox) chkBtns.get(i)).isSelected()) sides |= mask;
      mask <<= 1;
    }
    for(int i = 0; i < chkLineBtns.size(); i++) {
      if(((JCheckBox) chkLineBtns.get(i)).isSelected()) sides |= mask;
      mask <<= 1;
    }
    return sides;
  }

  public void useHexMap() {
    // Border boxes 5 and 6 are shown again for hex maps.
    for(int i = 4; i < 6; i++) {
      ((JCheckBox) chkBtns.get(i)).setVisible(true);
    }
    Map m = colorMap.getMap();
    // Replaces the preview map with a map of the other kind, carrying over the old map's cell
    // size, overlay and map size.
    m = new HexMap(m.getCellSize());
    m.setMapOverlay(colorMap.getMap().getMapOverlay());
    m.setMapSize(colorMap.getMap().getMapSize());
    colorMap.setMap(m);
  }

  public void useSquareMap() {
    // Border boxes 5 and 6 are hidden for square maps; their selected state is not changed.
    for(int i = 4; i < 6; i++) {
      ((JCheckBox) chkBtns.get(i)).setVisible(false);
    }
    Map m = colorMap.getMap();
    m = new SquareMap(m.getCellSize());
    m.setMapOverlay(colorMap.getMap().getMapOverlay());
    m.setMapSize(colorMap.getMap().getMapSize());
    colorMap.setMap(m);
  }

  public SerializableImage getSerializableImage() { return imageFile; }

  public void itemStateChanged(ItemEvent evt) {
// assume it was one of the check boxes
    if(colorMap.getMap().getMapOverlay() == null)
      colorMap.getMap().setMapOverlay(new MapOverlay());
    // The overlay is created on the first change. Cell (2,2) then gets an overlay in the preview's
    // background color with the current border and line mask, and the preview is redrawn.
    colorMap.getMap().getMapOverlay().addCellOverlay
      (new BoardLocation(2,2),
       colorMap.getBackground(), null, 0, getLinesAndSides(),
       (short) 0, null);
    colorMap.invalidate();
    colorMap.repaint();
  }

  public void actionPerformed(ActionEvent evt) {
    // Clicking the button that is already current would untoggle it, so it is reselected and
    // nothing else changes; this keeps one mode always on.
    if(current == evt.getSource()) {
      current.setSelected(true);
      return;
    }
    if(currentMode != null)
      current.setSelected(false);

    currentMode = evt.getActionCommand();
    current = (JToggleButton) evt.getSource();

    // The scale box only matters for images, so it is enabled in image mode alone.
    if(currentMode.equals(IMAGE_MODE))
      scale.setEnabled(true);
    else
      scale.setEnabled(false);
  }

  /**
   * Loads a counter image when the image panel is clicked.
   */
  protected class MouseClicker extends MouseAdapter {
    public MouseClicker() { super(); }
    public void mouseReleased(MouseEvent evt) {
      // Opens in the working directory, limited to gif and jpg files, with the last loaded file
      // preselected.
      JFileChooser chooser = new JFileChooser(new File(".").getPath());
      chooser.setFileFilter(new ExtensionFilter(new String[] { "gif", "jpg" },
        "Graphic Image"));
      chooser.setDialogTitle("Select image file");
      if(selectedImage != null) chooser.setSelectedFile(selectedImage);
      // Only an approved choice of an existing file is loaded.
      if(chooser.showOpenDialog(image) ==
         JFileChooser.APPROVE_OPTION &&
         chooser.getSelectedFile().exists()) {
        try {
          Base64EncodedImage i =
            new Base64EncodedImage(chooser.getSelectedFile().getPath(),false);

          image.setImage(i.getImage());
          // The serializable wrapper is what getSerializableImage hands out; selectedImage is
          // updated only after loading succeeds.
          imageFile = new Base64SerializableImage(i, image);
          selectedImage = chooser.getSelectedFile();
        } catch(Throwable t) {
          // Any failure, even an Error, only shows a message and keeps the previous image.
          JOptionPane.showMessageDialog(image,
                                        "Problem loading counter image.");
        }
      }
    }
  }
}
