/*
 * Settings dialog for a generic shuttle or fighter that asks for a fighter definition file and a
 * counter image under the FC library directory, with a preview icon. getAdditionalFields pre-fills
 * the selectors from the piece and sets hiddenFileField when both files are known. handleOk uses
 * that flag to skip validation, or else cuts both paths to library-relative names and stores them
 * on the piece before calling the superclass.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;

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

public class FCGenericShuttlePromptDlg extends FCShuttlePromptDlg implements PathSelectorListener {
  PathSelector fighterDef;
  PathSelector imageFile;
  ImageIcon icon;
  /**
   * Set by getAdditionalFields when both files already exist on the piece; handleOk then only
   * delegates.
   */
  boolean hiddenFileField;
  /** True when the last counter path chosen loaded as an image. */
  boolean imageLoaded;

  public FCGenericShuttlePromptDlg(Frame f, String title, GameController gc, GamePiece attr) {
    super(f, title, gc, attr);
  }

  protected JComponent getAdditionalFields() {
    JPanel panel = new JPanel();
    FCGenericShuttle gp2;
    // Counts the known files, up to 2.
    int knownFiles = 0;
    
    gp2 = (FCGenericShuttle) gp;
    icon = new ImageIcon();

    fighterDef = new PathSelector("Enter shuttle definition filename: ", 0);
    fighterDef.setColumns(20);

    imageFile = new PathSelector("Enter shuttle counter-image filename: ", 0);

      if (GUB.getLibraryDir("FC") != null) {
        fighterDef.setPath(GUB.getLibraryDir("FC"));
        imageFile.setPath(GUB.getLibraryDir("FC"));
    }

    String fighterDefFile = gp2.getFighterDefFilename();
    // A name containing "generic.fighter_def" counts as not yet chosen.
    if (fighterDefFile.indexOf("generic.fighter_def") < 0) {
      fighterDef.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), fighterDefFile, false));
      knownFiles++;
    }
    // The preview listener is attached before the counter path is filled in from the piece.
    imageFile.setPathSelectorListener(this);
    if (gp2.getCounterFile() != null) {
      imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"), gp2.getCounterFile(), false));
      knownFiles++;
    }
    
    // both files already known: no need to show the file fields
    if (knownFiles == 2) {
      // Both files are known, so only the superclass fields are shown.
      hiddenFileField = true;
      return super.getAdditionalFields();
    }

    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    
    panel.add( fighterDef);
    panel.add(  imageFile);
    panel.add(new JLabel(icon));
    
    return addSuperComponent(super.getAdditionalFields(), panel);
  }

  /**
   * Unlike the ship dialog, there is no existence check, and a failed load keeps the previous
   * preview image.
   */
  public void pathSelectorUpdated(PathSelector path) {
    ImageIcon ii;
    try {
      ii = Util.loadImage(path.getPath(), false);
    }
    catch (Throwable e) {
      imageLoaded = false;
      repaint();
      return;
    }
    icon.setImage(ii.getImage());
    imageLoaded = true;
    repaint();
  }
  
  public void handleOk(ActionEvent e) {
    String fileName;
    String defFile;
    String counterName = null;
    
    if (hiddenFileField) {
      super.handleOk(e);
      return;
    }

    FCGenericShuttle fgs = (FCGenericShuttle) gp;

    // check to make sure image file is under Library dir
    //
    if ( (new File(imageFile.getPath())).isFile()) 
    {
      fileName = imageFile.getPath();
      if (!Util.inLibrary(fileName, "FC")) 
      {
        JOptionPane.showMessageDialog(
            this,
            "Sorry all counters need to be located under the " 
            + GUB.getLibraryDir("FC") + " directory.");
        return;
      }
      // Strips the library path length, so "L/f.gif" under library "L" becomes "/f.gif", and it is
      // stored as "~/f.gif".
      fileName = fileName.substring(GUB.getLibraryDir("FC").length());
      
      if (icon.getImage() != null && imageLoaded) {
        counterName = "~" + fileName;
      }
    }

    // check to make sure ssd filename is under Library dir
    //
    if ((fighterDef.getPath() != null) && (fighterDef.getPath().length() != 0)) {
      defFile = fighterDef.getPath();
      if (!Util.inLibrary(defFile, "FC")) {
        JOptionPane.showMessageDialog(
            this,
            "Sorry all ship definitions need to be located under the "
            + GUB.getLibraryDir("FC") + " directory.");
        return;
      }
      defFile = defFile.substring(GUB.getLibraryDir("FC").length());
      // Empty when the chosen path is the library directory itself.
      if (defFile.length() == 0) {
        JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
        return;
      }
      if (counterName != null) {
        fgs.setCounterFile(counterName);
      }
      // The relative name is stored along with the library directory used to resolve it.
      fgs.setFighterDefFilename(defFile, GUB.getLibraryDir("FC"), false);
    } else {  // defFile is empty, so this won't work.
      JOptionPane.showMessageDialog(this, "Please specify a ship definition.");
      return;
    }
    
    super.handleOk(e);
  }
}
