/*
 * Draws a miscellaneous counter from a library counter file chosen by the user, or else from a
 * generic image kept in the attributes. getCurrentImage first makes sure a base image is loaded
 * and registered in the image holder under the pattern-derived name, then lets the superclass
 * produce the image. The base image is cached in a transient field, so it is loaded again after
 * deserialization, and the default mine counter image stands in when the file cannot be loaded.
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

public class FCGenericMisc extends FCMiscGamePiece implements FCGenericUnit
{

    public FCGenericMisc(String id,String cname) {
        super(id,cname);
    }

    public FCGenericMisc(GamePieceAttributes attrs) {
        super(attrs);
    }

    public FCGenericMisc() {
    }

    protected GamePieceAttributes createAttributes() {
        return new FCGenericMiscAttributes(this);
    }

    public Image getGenericImage() {
        SerializableImage img = ((FCGenericMiscAttributes)attribs).getGenericImage();
        if (img == null) {
            return null;
        }
        return img.getImage();
    }

    public void setCounterFile(String fileName) {
        attribs.setAttribute("counter_file",fileName);
        baseImage = null;
        // getCurrentImage later replaces the '#' with 'a' to form the registered name, so "f.gif"
        // gives the pattern "f.gif#" and then "f.gifa".
        setImagePatternName(fileName+'#');
    }

    public String getCounterFile() {
        return (String)attribs.getAttribute("counter_file");
    }

    public String getImageFilename() {
        return getCounterFile()+getFacing();
    }


    transient Image baseImage;

    /**
     * Does nothing without a counter file or with a cached image. Otherwise it looks in the image
     * holder under the file name stripped of '#', and only on a miss loads the file from the
     * library and registers it under that name.
     */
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
            baseImage = FCPlugin.getDefaultMineCounterImage();
        }
    }

    protected Image getCurrentImage() {
        loadBaseImage();
        // The else branch handles a missing base image, and it uses the generic image only when no
        // counter file is set.
        if (baseImage != null) {
            String fileName = getImageFilename(getImagePatternName().replace('#','a'));
            // Registration happens once per name, so an image already held under that name is
            // kept.
            if (!getImageHolder().isImageAvailable(fileName)) {
                getImageHolder().addImage(baseImage,fileName);
            }
        } else { // get the auto-generated image names and assign to the image holder if any
            if (getCounterFile() == null) {
                String imageName = ((FCGenericMiscAttributes)attribs).getGenerateImageName();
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
        return new FCGenericMiscPromptDlg(frm,"Misc. Piece",controller,this);
    }

}
