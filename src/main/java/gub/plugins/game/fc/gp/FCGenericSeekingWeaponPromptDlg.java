/*
 * Edits a generic seeking weapon through a type combo offering Drone and Plasma plus the current
 * type, and a counter-file selector with a preview. When the piece already has both a counter file
 * and a type, only the superclass fields are shown. On OK a shown file must lie under the FC
 * library and is stored as a '~'-prefixed relative path, and the type is taken from the combo
 * every time.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class FCGenericSeekingWeaponPromptDlg extends FCSeekingWeaponPromptDlg implements PathSelectorListener
{
    PathSelector imageFile;
    ImageIcon icon;
    JComboBox typeOfSeekingWeapon;
    boolean hideFileFields;
    private boolean imageLoadFailed;

    public FCGenericSeekingWeaponPromptDlg(Frame frm, String title, GameController controller, GamePiece gp) {
        super(frm,title,controller,gp);
    }

    protected JComponent getAdditionalFields() {
        JPanel pnl = new JPanel();
        FCGenericSeekingWeapon kit = (FCGenericSeekingWeapon)gp;

        Vector typeOfUnits = new Vector();
        typeOfUnits.addElement("Drone");
        typeOfUnits.addElement("Plasma");
        // A stored type that is not in the fixed list is appended so it can stay selected.
        if (kit.getSeekingWeaponType() != null) {
	    if (!typeOfUnits.contains(kit.getSeekingWeaponType())) {
		typeOfUnits.addElement(kit.getSeekingWeaponType());
	    }
	}
	// With no current type the combo starts on its first entry, "Drone".
	typeOfSeekingWeapon = new JComboBox((String[])typeOfUnits.toArray(new String[0]));
	// keep the current type selected so that it is not replaced on OK
	if (kit.getSeekingWeaponType() != null) {
	    typeOfSeekingWeapon.setSelectedItem(kit.getSeekingWeaponType());
	}
        
        icon = new ImageIcon();

        imageFile = new PathSelector("Enter ship counter-image filename: ",JFileChooser.FILES_ONLY);
        imageFile.setPathSelectorListener(this); // Installed to listen for when text field changes and a valid file name is given then generate the new preview image
        // The path is preset even when the fields end up hidden.
        if (kit.getCounterFile() != null) {
        				imageFile.setPath(Util.getFullPath(GUB.getLibraryDir("FC"),kit.getCounterFile(),false));
        }
        if (kit.getCounterFile() != null && kit.getSeekingWeaponType() != null) {
            hideFileFields = true;
            return super.getAdditionalFields();
        }
        pnl.setLayout(new BoxLayout(pnl,BoxLayout.Y_AXIS));
        pnl.add(addField("Type Of Seeking Weapon: ",typeOfSeekingWeapon));
        pnl.add(imageFile);
        pnl.add(new JLabel(icon));
        return addSuperComponent(super.getAdditionalFields(),pnl);
    }

    public void pathSelectorUpdated(PathSelector obj) {
        ImageIcon ic = null;
        try {
            ic = Util.loadImage(obj.getPath(),false);
        } catch (Throwable t) {
            imageLoadFailed = true;
            repaint(); // repaint to erase previous image ...
            return;
        }
        imageLoadFailed = false;
        icon.setImage(ic.getImage());
        repaint();
    }

    public void handleOk(ActionEvent evt) {
        FCGenericSeekingWeapon kit = (FCGenericSeekingWeapon)gp;
        if (!hideFileFields) {
	    // A path that is not an existing file is passed over silently here, unlike in the misc
	    // dialog, and the OK carries on.
	    if (new File(imageFile.getPath()).isFile()) {
		String path = imageFile.getPath();
		if (!Util.inLibrary(path, "FC")) {
		    JOptionPane.showMessageDialog(this,"Sorry all counters need to be located under the " + GUB.getLibraryDir("FC") + " directory.");
		    return;
		}
		path = path.substring(GUB.getLibraryDir("FC").length());
		// As in the misc dialog, the file is stored only when a preview image loaded.
		if (icon.getImage() != null && !imageLoadFailed) {
		    kit.setCounterFile('~'+path);
		}
	    }
	}
	// Runs on every OK, including when the fields are hidden, so a type is always written; in that
	// case the combo still holds the preselected current type.
	kit.setSeekingWeaponType((String)typeOfSeekingWeapon.getSelectedItem());
        super.handleOk(evt);
    }

}
