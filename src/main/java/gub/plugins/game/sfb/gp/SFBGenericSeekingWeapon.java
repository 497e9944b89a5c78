/*
 * Seeking weapon piece whose counter image comes from a library file named in its attributes.
 * getCurrentImage loads the library image once, caches it in the image holder under the name the
 * image pattern expects, and falls back to the plugin's default drone counter when the file can't
 * be loaded; with no counter file set, the superclass image is used.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.Image;

public class SFBGenericSeekingWeapon extends SFBSeekingWeaponGamePiece implements SFBGenericUnit
{
    /**
     * Transient, so it is rebuilt from the counter file on the first image request after
     * deserialization.
     */
    transient Image baseImage;

    public SFBGenericSeekingWeapon(String name, String type)
    {
        super(name, type);
    }

    public SFBGenericSeekingWeapon(GamePieceAttributes attributes)
    {
        super(attributes);
    }

    public SFBGenericSeekingWeapon()
    {
        super();
    }

    public Image getGenericImage()
    {
        return null;
    }

    public void setCounterFile(String counterFile)
    {
        attribs.setAttribute("counter_file", counterFile);
        baseImage = null;
        setImagePatternName(counterFile + "#");
    }

    public String getCounterFile()
    {
        return (String) attribs.getAttribute("counter_file");
    }

    public String getImageFilename()
    {
        return getCounterFile() + getFacing();
    }

    protected void loadBaseImage()
    {
        String cf = getCounterFile();
        if (cf == null || baseImage != null)
            return;
        if (cf.indexOf("#") >= 0)
            cf = cf.substring(0, cf.indexOf("#"));
        String pluginId = getGamePlugin() == null ? "SFB" : getGamePlugin().getPluginId();
        if (Util.existsInLibrary(pluginId, getCounterFile()))
        {
            try
            {
                baseImage = getImageHolder().getImage(cf);
                if (baseImage == null)
                {
                    baseImage = Util.loadLibraryImage(pluginId, getCounterFile()).getImage();
                    getImageHolder().addImage(baseImage, cf);
                }
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        if (baseImage == null)
            baseImage = SFBPlugin.getDefaultDroneCounterImage();
    }

    protected Image getCurrentImage()
    {
        loadBaseImage();
        if (baseImage != null)
        {
            String fileName = getImageFilename(getImagePatternName().replace('#', 'a'));
            if (!getImageHolder().isImageAvailable(fileName))
                getImageHolder().addImage(baseImage, fileName);
        }
        return super.getCurrentImage();
    }

    protected GamePiecePromptDlg getPromptDlg(Frame frm, GameController controller)
    {
        return new SFBGenericSeekingWeaponPromptDlg(frm, "Seeking Weapon Settings", controller, this);
    }
}
