/*
 * Settings dialog for a generic ship that asks for a ship definition file and a counter image
 * file, both under the FC library directory, and previews the image as its path changes.
 * getAdditionalFields pre-fills both selectors from the piece and sets hideFileFields when both
 * are already known. handleOk reads that flag, then validates the paths, cuts them to
 * library-relative names and writes them to the piece before delegating to the superclass.
 * getAdditionalFields must therefore run before OK is handled.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class FCGenericShipPromptDlg extends FCShipPromptDlg implements PathSelectorListener {
  PathSelector shipDef;
  PathSelector imageFile;
  ImageIcon icon;
  /**
   * True only when both files were already known; handleOk then skips all file checks.
   */
  boolean hideFileFields;
  String raceSelected;

  public FCGenericShipPromptDlg(Frame f, String title, GameController gc, GamePiece gp) {
    super(f, title, gc, gp);
  }
  protected JComponent getAdditionalFields() {
    // Counts which of the two files the piece already has; 2 means the file fields are hidden.
    int knownFiles = 0;
    
    FCGenericShip fgs;
    JPanel panel = new JPanel();

    shipDef = new PathSelector("Enter ship definition filename: ", 0);
    shipDef.setColumns(20);

    imageFile = new PathSelector("Enter ship counter-image filename: ", 0);
    imageFile.setColumns(20);
    
    icon = new ImageIcon();
    
    // update the preview icon whenever the image path changes
    imageFile.setPathSelectorListener(this);
    
    // Both selectors start at the FC library directory when one is configured.
    if (GUB.getLibraryDir("FC") != null) {
      shipDef.setPath(GUB.getLibraryDir("FC"));
      imageFile.setPath(GUB.getLibraryDir("FC"));
    }

    fgs = (FCGenericShip) gp;
    String defFile = fgs.getShipDefFilename();
    System.out.println ("FCGenericShip: defFile = " + defFile);
    // A definition name containing "generic.def" counts as not yet chosen; any other name is shown
    // as a full path and counted.
    if (defFile.indexOf("generic.def") < 0) {
      shipDef.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), defFile, false));
      new SSD(defFile, GUB.getLibraryDir("FC"), false);
      knownFiles++;
    }
    
    // The stored counter name is library relative and is expanded to a full path for display.
    if (fgs.getCounterFile() != null) {
      imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), fgs.getCounterFile(), false));
      knownFiles++;
    }
    
    // both files already known: no need to show the file fields
    if (knownFiles == 2) {
      hideFileFields = true;
      return super.getAdditionalFields();
    }

    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(shipDef);
    
    panel.add(imageFile);
    
    panel.add(new JLabel(icon));

    // The file panel is added under the superclass's own fields.
    return addSuperComponent(super.getAdditionalFields(), panel);
  }

  /**
   * Reacts to imageFile changes. A missing path or a failed load shows the default ship counter
   * instead.
   */
  public void pathSelectorUpdated(PathSelector path) {
    if (!( new File(path.getPath()) ).exists()) {
      icon.setImage(FCPlugin.getDefaultShipCounterImage());
      repaint();

      return;
    }
    ImageIcon ii;
    try {
      ii = Util.loadImage(path.getPath(), false);
    }
    catch (Throwable e) {
      icon.setImage(FCPlugin.getDefaultShipCounterImage());
      repaint();
      return;
    }
    icon.setImage(ii.getImage());
    repaint();
  }
  
  public void handleOk(ActionEvent e) {
    String imageName, ssdName;
    String counterName = null;

    // Nothing was shown, so there is nothing to validate.
    if (hideFileFields) {
      super.handleOk(e);
      return;
    }

    FCGenericShip fgs = (FCGenericShip) gp;
    
    // check to make sure image file is under Library dir
    //
    if (new File(imageFile.getPath()).isFile()) 
    {
      // Runs only when the path names an existing regular file; otherwise the counter file is left
      // as it was.
      imageName = imageFile.getPath();
      if (!Util.inLibrary(imageName, "FC")) 
      {
        JOptionPane.showMessageDialog(
            this,
            "Sorry all counters need to be located under the " 
            + GUB.getLibraryDir("FC") + " directory.");
        return;
      }
      // Removes as many leading characters as the library path has, so "L/x.gif" under library "L"
      // yields "/x.gif".
      imageName = imageName.substring(GUB.getLibraryDir("FC").length());

      // The counter is recorded only when the preview holds an image.
      if (icon.getImage() != null) {
        counterName = "~" + imageName;
      }
    }

    // check to make sure ssd filename is under Library dir
    //
    
    if (shipDef.getPath() != null && shipDef.getPath().length() != 0) {
      // A definition is required. Each early return below skips super.handleOk, and the counter
      // file chosen above is not yet written to the piece.
      ssdName = shipDef.getPath();
      if (!Util.inLibrary(ssdName, "FC")) {
        JOptionPane.showMessageDialog(
            this,
            "Sorry all ship definitions need to be located under the "
            + GUB.getLibraryDir("FC") + " directory.");
        return;
      }
      ssdName = ssdName.substring(GUB.getLibraryDir("FC").length());
      // A path equal to the library directory itself leaves an empty name.
      if (ssdName.length() == 0) {
        JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
        return;
      }
      if (counterName != null) {
        fgs.setCounterFile(counterName);
      }
      // Stores the relative name, with the library directory given for resolving it.
      fgs.setShipDefFilename(ssdName, GUB.getLibraryDir("FC"), false);
    } else {  // ssdName is empty, so this won't work.
      JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
      return;
    }
    
    super.handleOk(e);
  }
}
