/*
 * Counterpart of the misc counter for seeking weapons: the image comes from a library counter
 * file, or, when no file is set, from a generic image with a generated name. getCurrentImage loads
 * the base image and caches it in a transient field, registers it under the pattern-derived name
 * if the holder lacks it, and then defers to the superclass. When no library image loads, the
 * default drone counter image is used instead. The counter file and seeking type are edited
 * through FCGenericSeekingWeaponPromptDlg.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCPlugin;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class FCGenericSeekingWeapon extends FCSeekingWeaponGamePiece implements FCGenericUnit
{
    public FCGenericSeekingWeapon(String id,String cname) {
        super(id,cname);
    }

    public FCGenericSeekingWeapon(GamePieceAttributes attrs) {
        super(attrs);
    }

    public FCGenericSeekingWeapon() {
    }

    protected GamePieceAttributes createAttributes() {
        return new FCGenericSeekingWeaponAttributes(this);
    }

    public Image getGenericImage() {
        SerializableImage img = ((FCGenericSeekingWeaponAttributes)attribs).getGenericImage();
        if (img == null) {
            return null;
        }
        return img.getImage();
    }

    /**
     * Keeps the pattern in step with the file: "d.gif" gives the pattern "d.gif#", and
     * getCurrentImage swaps its '#' for 'a'.
     */
    public void setCounterFile(String fileName) {
        attribs.setAttribute("counter_file",fileName);
        baseImage = null;
        setImagePatternName(fileName+'#');
    }

    public String getCounterFile() {
        return (String)attribs.getAttribute("counter_file");
    }

    public String getImageFilename() {
        return getCounterFile()+getFacing();
    }

    /**
     * Transient, so it is rebuilt from the counter file on the first image request after
     * deserialization.
     */
    transient Image baseImage;

    protected void loadBaseImage() {
        // if there is no current counter file then return
        String file = getCounterFile();
        Image img=null;
        if (file == null) {
            return;
        }
        // If the base image is already set then return
        if (baseImage != null) {
            return;
        }
        // Strip the image pattern marker from the file name
        if (file.indexOf("#") >= 0) {
            file = file.substring(0,file.indexOf("#"));
        }
        // Uses the plugin id of the owning game, or "FC" when no plugin is attached.
        String role = getGamePlugin() == null ? "FC" : getGamePlugin().getPluginId();
        // If the counter file is in the library then load it as the base image
        if (Util.existsInLibrary(role, getCounterFile())) {
            try {
                baseImage = getImageHolder().getImage(file);
                if (baseImage == null) {
                    baseImage = Util.loadLibraryImage(role, getCounterFile()).getImage();
                    getImageHolder().addImage(baseImage,file);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (baseImage == null) { // if we do not have a base image then add the default
            baseImage = FCPlugin.getDefaultDroneCounterImage();
        }
    }

    protected Image getCurrentImage() {
        loadBaseImage();
        if (baseImage != null) {
            String fileName = getImageFilename(getImagePatternName().replace('#','a'));
            if (!getImageHolder().isImageAvailable(fileName)) {
                getImageHolder().addImage(baseImage,fileName);
            }
        } else { // get the auto-generated image names and assign to the image holder if any
            // Generic images are used only when there is no counter file; the name is the
            // generated one plus 'a', which matches what setGenericImage registered.
            if (getCounterFile() == null) {
                String imageName = ((FCGenericSeekingWeaponAttributes)attribs).getGenerateImageName();
                if (imageName != null && getGenericImage() != null) {
                    String fileName = getImageFilename(imageName+'a');
                    if (!getImageHolder().isImageAvailable(fileName)) {
                        getImageHolder().addImage(getGenericImage(),fileName);
                    }
                }
            }
        }
        return super.getCurrentImage();
    }

    protected GamePiecePromptDlg getPromptDlg (Frame frm, GameController controller) {
        return new FCGenericSeekingWeaponPromptDlg(frm,"Seeking Weapon Settings",controller,this);
    }

}
