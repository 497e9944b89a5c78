/*
 * Extends the seeking-weapon prompt with a type chooser and a counter-image path selector that
 * shows a live preview. getAdditionalFields builds these widgets, or hides them when the piece
 * already has both a counter file and a type, and records which case applies in hiddenFileField.
 * pathSelectorUpdated refreshes the preview whenever the path changes. handleOk then saves the
 * library-relative path and the chosen type before handing off to the parent's handleOk.
 */
package gub.plugins.game.sfb.gp;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;
import pd.sgbeal.ui.PathSelectorListener;

public class SFBGenericSeekingWeaponPromptDlg extends SFBSeekingWeaponPromptDlg
	implements PathSelectorListener
{
    PathSelector imageFile;
    ImageIcon icon;
    JComboBox typeOfSeekingWeapon;
    boolean hiddenFileField;
    boolean imageLoadFailed;

    public SFBGenericSeekingWeaponPromptDlg(Frame f, String title, GameController c,
						GamePiece p)
    {
	super(f, title, c, p);
    }

    protected JComponent getAdditionalFields()
    {
	JPanel pnl = new JPanel();
	SFBGenericSeekingWeapon sw = (SFBGenericSeekingWeapon)gp;
	Vector types = new Vector();
	String plugin = game.getGamePlugin().getPluginId();
	types.addElement("Drone");
	types.addElement("Plasma");
	// If the piece already has a type other than the two defaults, it is appended so the combo box
	// can show it and keep it; contains() stops a duplicate entry.
	if (sw.getSeekingWeaponType() != null && !types.contains(sw.getSeekingWeaponType())) {
	    types.addElement(sw.getSeekingWeaponType());
	}
	typeOfSeekingWeapon = new JComboBox(types);
	if (sw.getSeekingWeaponType() != null) {
	    typeOfSeekingWeapon.setSelectedItem(sw.getSeekingWeaponType());
	}
	icon = new ImageIcon();
	imageFile =
	    new PathSelector("Enter ship counter-image filename: ", 0);
	imageFile.setPathSelectorListener(this);
	if (sw.getCounterFile() != null) {
	    imageFile.setPath(Util.getFullPath(GUB.getLibraryDir(plugin), 
					       sw.getCounterFile(), false));
	}

	// The widgets are still built in this case, so handleOk can read the combo box, which already
	// holds the piece's existing type.
	if (sw.getCounterFile() != null && sw.getSeekingWeaponType() != null) {
	    hiddenFileField = true;
	    return super.getAdditionalFields();
	}

	pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
	pnl.add(addField("Type Of Seeking Weapon: ", typeOfSeekingWeapon));

	pnl.add(imageFile);

	pnl.add(new JLabel(icon));

	return addSuperComponent(super.getAdditionalFields(), pnl);
    }

    public void pathSelectorUpdated(PathSelector ps)
    {
	ImageIcon x;
	try {
	    x = Util.loadImage(ps.getPath(), false);
	}
	catch(Throwable t) {
	    imageLoadFailed = true;
	    repaint();
	    return;
	}
	imageLoadFailed = false;
	icon.setImage(x.getImage());
	repaint();
    }

    public void handleOk(ActionEvent ev)
    {
	SFBGenericSeekingWeapon sw = (SFBGenericSeekingWeapon)gp;

	if (hiddenFileField == false) {
	    String plugin = game.getGamePlugin().getPluginId();

	    // Only a path naming an existing regular file is saved; otherwise the counter file stays
	    // as it was.
	    if (new File(imageFile.getPath()).isFile()) {
		String x = imageFile.getPath();
		if (Util.inLibrary(x, plugin) == false) {
		    JOptionPane.showMessageDialog(this, "Sorry all counters need to "
		       + "be located under the " + GUB.getLibraryDir(plugin)
		       + " directory.");
		    return;
		}
		// Removes the library-directory prefix, e.g. library dir L and path L + "ships/a.gif"
		// gives "ships/a.gif".
		x = x.substring(GUB.getLibraryDir(plugin).length());

		// "~" marks the path as relative to the library directory
		if (icon.getImage() != null && !imageLoadFailed) {
		    // A fresh ImageIcon has no image, so the path is saved only after pathSelectorUpdated
		    // has loaded one into the preview.
		    sw.setCounterFile("~" + x);
		}
	    }
	}
	// The type is saved even when the file fields were hidden.
	sw.setSeekingWeaponType((String)typeOfSeekingWeapon.getSelectedItem());
	super.handleOk(ev);
    }
}
