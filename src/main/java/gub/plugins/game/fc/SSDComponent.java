/*
 * Displays a ship's SSD image and turns mouse clicks on it into changes to the shared SSD model. A
 * component is built either from a ship definition file, which is first parsed into an SSD, or
 * from an existing SSD. The SSD's image file definition supplies the picture, and the SSD itself
 * is handed to the base class as its user interface model. Clicks are resolved to boxes through
 * the SSD, which are then edited or selected depending on the current mode, and listeners are told
 * which box was hit. Two static helpers open a scrollable frame around a component for viewing.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.plugins.game.sfb.BaseSSDComponent;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileNotFoundException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
* This class is responsible for display of the SSD. It handles
* the selection of damage boxes, that have different colors depending
* on their status. The SSD class is responsible for keeping track of the
* colors and positions of the damage boxes. 
*/
public class SSDComponent extends BaseSSDComponent implements SSDModify {
  
   // Point to the internal data structure of the SSD:
   SSD ssd;
   
   /**
   * Creates the SSD from a ship definition file, at
   * a given directory, loaded either from the file directly
   * or from the resources. 
   *
   * @param shipFileName The ship definition file.
   * @param path The path where the definition file and the image
   * are located.
   * @param loadAsResource Flag that says if the files should
   * be loaded as resources or not.
   */
   public SSDComponent(String shipFileName, 
                       String path,
                       boolean loadAsResource) {
                        
      // Delegates to the SSD-based constructor, so the file is parsed first and the image is then
      // loaded with the same path and resource flag.
      this(new SSD(shipFileName, path, loadAsResource),
           path,
           loadAsResource);
   }
   
   
   /**
   * Creates the SSDComponent out of the SSD data structure
   * created elsewhere, at path, coming from the resources or
   * not.
   *
   * @param ssd The SSD data structure.
   * @param path The path where the images are located.
   * @param loadAsResource Flag that says if the file needs to
   * loaded as resource (or directly from a file).
   */
   
   public SSDComponent(SSD ssd, String path, boolean loadAsResource) {
      super();
      // The SSD is stored before the image lookup, so getSSD returns it even when the image cannot
      // be found.
      this.ssd = ssd;
      this.loadAsResource = loadAsResource;
      ImageIcon icon = null;
      try {
         icon = ssd.getImageFileDefinition().getImage(path, loadAsResource);
      } catch (FileNotFoundException exc) {
         Util.debug("Image " + ssd.getImageFileDefinition().getFullPath(path, loadAsResource) + " not found");
         // On a missing image the SSD is still set, drawn over a plain background.
      }
      setImageIcon(icon);
      setSsdUserInterface(ssd);
      
      showCopyrightText = !ssd.getTournamentShip(); // Tourney ship don't show it
   }
   
   public SSD getSSD() {
      return ssd;
   }
   
   @Override
   public void setSSD(SSD ssd) {
      this.ssd = ssd;
      // Replacing the SSD also rebinds the base class's user interface, so it uses the same model
      // that box lookups here use.
      setSsdUserInterface(ssd);
   }
   
   /**
   * Handles the mouse click in the editing mode, marking the appropriate 
   * box as damaged, or marked for damage repair, or other operations
   * currently requiring user interface, that would be otherwise impossible
   * using keyboard operations. 
   *
   * @param x X coordinate in the SSD panel.
   * @param y Y coordinate in the SSD panel.
   */
   
   protected Rectangle editMouseClick(int x, int y) {
      // Returns the area to repaint, or null when no box lies under the point or the mode and box
      // allow no change; in mode 0, for example, the result is always null.
      Rectangle repaintRect = null;
      SSD.Box box = ssd.findBoxByLocation(x, y);
      if (box != null) {
         // Mode 1 changes box states, but only on boxes that allow editing; a click on a box that
         // cannot be edited falls through to the mode 2 test.
         if ((getMode() == 1) && (box.canBeEditted())) {
            // Cycle the box state, wrapping from the last state back to the first
            if (box.getState() == 3) {
               // States run 1, 2, 3 and back to 1; any state other than 3, including 0, is simply
               // incremented, so a box at 2 becomes 3 and one at 3 becomes 1.
               box.changeState(1);
            } else {
               box.changeState(box.getState() + 1);
            }
            repaintRect = box.getBoundRectangle(getScaleX(), getScaleY());
         } else if (getMode() == 2) {
            // Mode 2 toggles the box in the SSD's selected list, whether or not the box can be
            // edited.
            if (ssd.isSelectedBox(box)) {
               ssd.removeSelectedBoxList(box);
            } else {
               ssd.addSelectedBoxList(box);
            }
            // Repaint just this damaged box
            repaintRect = box.getBoundRectangle(getScaleX(), getScaleY());
         }
         // Listeners hear of every box that is hit, in any mode, including clicks that changed
         // nothing.
         fireSSDBoxSelectionListeners(box.getX(), box.getY());
      }
      return repaintRect;
   }
   
   /**
   * Utility method, that pops up a Frame with SSD panel corresponding
   * to the parameter SSD.
   *
   * @param ssd The ship definition data structure.
   * @return JFRame containing the SSD panel (for disposal by the user).
   */
   
   public static JFrame viewSSD(SSD ssd) {
      JFrame frame = new JFrame();
      // Images are read from the FC library directory as plain files, never as resources, and the
      // component opens in edit mode 1.
      String dirPath = GUB.getLibraryDir("FC");
      SSDComponent ssdComp = new SSDComponent(ssd, dirPath, false);
      ssdComp.setLocation(10, 10);
      ssdComp.setMode(1);
      JScrollPane scrollPane = new JScrollPane(ssdComp);
      scrollPane.setMaximumSize(new Dimension(ssdComp.getWidth(), ssdComp.getHeight()));
      System.out.println("width = " + ssdComp.getWidth() +
                         " height = " + ssdComp.getHeight());
      frame.setSize(ssdComp.getWidth(), ssdComp.getHeight());
      frame.getContentPane().add(scrollPane);
      frame.show();
      return frame;
   }
   
   public static void main(String[] args) {
      JFrame frame = new JFrame();
      SSD ssd = new SSD();
      // Expects args[0] as the directory and args[1] as the ship file; with fewer than two
      // arguments an ArrayIndexOutOfBoundsException is thrown before any window appears.
      ssd.loadShip(args[1], args[0], false, true);
      SSDComponent ssdComp = new SSDComponent(ssd, args[0], false);
      ssdComp.setLocation(10, 10);
      ssdComp.setMode(1);
      JScrollPane scrollPane = new JScrollPane(ssdComp);
      scrollPane.setMaximumSize(new Dimension(ssdComp.getWidth(), ssdComp.getHeight()));
      frame.setSize(ssdComp.getWidth(), ssdComp.getHeight());
      frame.getContentPane().add(scrollPane);
      frame.show();
      
   }
      
}
