/*
 * Modal dialog that asks for a legend entry's description, image and color for a map overlay. The
 * constructor builds the form and shows it. Because the dialog is modal, the constructor returns
 * only after OK, Cancel or closing, and the caller then checks wasCancelled and reads the getters.
 * The image list starts with a shared blank icon standing for no image, followed by each overlay
 * image scaled to 15x15.
 */
package gub.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.ColorChoiceBox;

public class AddLegendEntry extends JDialog implements ActionListener {
  MapOverlay overlay;
  JTextField desc;
  JComboBox images;
  ColorChoiceBox colors;
  /**
   * Starts true so that any way of closing other than OK counts as a cancel.
   */
  boolean wasCancelled=true;
  static ImageIcon blank;

  public AddLegendEntry(Frame owner, String title, MapOverlay overlay) {
    super(owner,title, true);
    this.overlay = overlay;
    init();
  }
  public AddLegendEntry(Dialog owner, String title, MapOverlay overlay) {
    super(owner,title, true);
    this.overlay = overlay;
    init();
  }

  protected void init() {
    JPanel spacer;
    getContentPane().setLayout(new BorderLayout());

    desc = new JTextField(10);

    spacer = new JPanel(new GridLayout(3,2));
    spacer.add(new JLabel("Description:"));
    spacer.add(desc);

    Vector icons = new Vector();

    // the first entry is an empty icon standing for "no image"
    if(blank == null) {
      // Built once and kept in the static field, so every dialog shares one 15x15 icon made from a
      // single-pixel image.
      Image blankImg = Toolkit.getDefaultToolkit().createImage(
        new MemoryImageSource(1,1,new int[1],0,1));
      UIUtil.waitToBeLoaded(blankImg);
      blank = new ImageIcon(blankImg.getScaledInstance(15,15,Image.SCALE_DEFAULT));
    }
    icons.addElement(blank);
    for(int i = 0; i < overlay.getNumOfImages(); i++) {
      icons.addElement(new ImageIcon(overlay.getImage(i).getScaledInstance(15,15,Image.SCALE_DEFAULT)));
    }
    images = new JComboBox(icons);

    spacer.add(new JLabel("Image:"));
    spacer.add(images);

    colors = new ColorChoiceBox(true,null);
    spacer.add(new JLabel("Color:"));
    spacer.add(colors);

    getContentPane().add(spacer,BorderLayout.CENTER);
    getContentPane().add(UIUtil.getOkCancelButtons(this,this), 
      BorderLayout.SOUTH);

    pack();
    // Blocks here until the modal dialog is disposed, so the getters are read only after the user
    // has finished.
    show();
  }

  public boolean wasCancelled() {
    return wasCancelled;
  }

  public Color getColor() { return colors.getSelectedColor(); }
  /**
   * Shifts past the blank first entry: combo index 0 gives -1 for no image, and index 1 gives
   * overlay image 0.
   */
  public int getImageIndex() { return images.getSelectedIndex()-1;  }
  public String getDescription() { return desc.getText(); }

  public void actionPerformed(ActionEvent evt) {
    if(evt.getActionCommand().equals("OK")) {
      wasCancelled = false;
      dispose();
    } else if(evt.getActionCommand().equals("CANCEL")) {
      dispose();
    }
  }
}
