/*
 * Edits a misc counter. If the counter already has a file, only the superclass fields are shown
 * and handleOk accepts them as they are; otherwise a file selector with a live preview is added.
 * On OK the chosen file must exist under the FC library directory, and it is stored relative to
 * that directory with a '~' prefix.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class FCGenericMiscPromptDlg extends GamePiecePromptDlg implements PathSelectorListener
{
    PathSelector imageFile;
    ImageIcon icon;
    boolean previewLoaded;
    /**
     * Set when the piece already had a counter file; handleOk then skips all path checks.
     */
    boolean hiddenFileField;

    public FCGenericMiscPromptDlg(Frame frm, String title, GameController controller, GamePiece gp) {
        super(frm,title,controller,gp);
    }

    protected JComponent getAdditionalFields() {
        JPanel pnl = new JPanel();
        FCGenericMisc kit = (FCGenericMisc)gp;
	    	icon = new ImageIcon();
        imageFile = new PathSelector("Enter ship counter-image filename: ",JFileChooser.FILES_ONLY);
        imageFile.setPathSelectorListener(this); // Installed to listen for when text field changes and a valid file name is given then generate the new preview image
        if (kit.getCounterFile() != null) {
            imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"),kit.getCounterFile(),false));
            hiddenFileField = true;
            return super.getAdditionalFields();
        }
        pnl.setLayout(new BoxLayout(pnl,BoxLayout.Y_AXIS));
        pnl.add(imageFile);
        pnl.add(new JLabel(icon));
        return addSuperComponent(super.getAdditionalFields(),pnl);
    }

    /**
     * A successful load replaces the preview image.
     */
    public void pathSelectorUpdated(PathSelector obj) {
        ImageIcon ic = null;
        try {
            ic = Util.loadImage(obj.getPath(),false);
        } catch (Throwable t) {
            previewLoaded = false;
            repaint(); // repaint to erase previous image ...
            return;
        }
        icon.setImage(ic.getImage());
        previewLoaded = true;
        repaint();
    }

    public void handleOk(ActionEvent evt) {
        FCGenericMisc kit = (FCGenericMisc)gp;
        if (hiddenFileField) { // if it is hidden then we have already determined that it is from the library
            super.handleOk(evt);
            return;
        }
        if (new File(imageFile.getPath()).isFile()) {
            String path = imageFile.getPath();
            if (!Util.inLibrary(path, "FC")) {
                JOptionPane.showMessageDialog(this,"Sorry all counters need to be located under the " + GUB.getLibraryDir("FC") + " directory.");
                return;
            }
            // Strips the library prefix by its length, so with library "/lib/FC/" the path
            // "/lib/FC/ships/x.gif" is stored as "~ships/x.gif".
            path = path.substring(GUB.getLibraryDir("FC").length());
            // The counter file is set only when a preview image loaded, but the OK still completes
            // when none did.
            if (previewLoaded && icon.getImage() != null) {
                kit.setCounterFile('~'+path);
            }
            super.handleOk(evt);
        } else {
            // A path that is not an existing file gets a message and the superclass handleOk is
            // not called.
            JOptionPane.showMessageDialog(this,"A game piece image needs to be specified");
        }
    }

}
