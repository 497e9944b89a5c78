/*
 * Shuttle or fighter piece whose counter image comes from a library file named in its attributes,
 * or else from a generated image stored with them. getCurrentImage loads the library image once,
 * caches it in the image holder under the name the image pattern expects, and falls back to the
 * plugin's default shuttle counter when that file can't be loaded. With no counter file set, it
 * uses the generated image, and failing that the superclass image.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Frame;
import java.awt.Image;

import pd.pfranz.ui.SerializableImage;

public class SFBGenericShuttle extends SFBShuttleGamePiece implements SFBGenericUnit
{
    /**
     * Transient, so it is null after deserialization and loadBaseImage reloads it on first use.
     */
    transient Image baseImage;
    public SFBGenericShuttle(String images, String attributes)
    {
        super(images, attributes);
    }

    public SFBGenericShuttle(GamePieceAttributes attributes)
    {
        super(attributes);
    }

    public SFBGenericShuttle()
    {
        super();
    }

    @Override
    protected GamePieceAttributes createAttributes()
    {
        return new SFBGenericShuttleAttributes(this);
    }

    public Image getGenericImage()
    {
        SerializableImage img =((SFBGenericShuttleAttributes) attribs).getGenericImage();
        if (img == null)
            return null;
        return img.getImage();
    }

    @Override
    public void setCounterFile(String counterFile)
    {
        attribs.setAttribute("counter_file", counterFile);
        baseImage = null;
        // The trailing '#' in the pattern marks where a suffix goes; getCurrentImage replaces it
        // with 'a'.
        setImagePatternName(counterFile + "#");
    }

    @Override
    public String getCounterFile()
    {
        return (String) attribs.getAttribute("counter_file");
    }

    public String getImageFilename()
    {
        // The counter path is followed directly by the facing value, with no separator.
        return getCounterFile() + getFacing();
    }

    protected void loadBaseImage()
    {
        String cf = getCounterFile();
        Object obj = null;

        if ( cf == null )
            return;

        // Image already loaded
        if (baseImage != null)
            return;

        // Any '#...' tail is dropped, and the rest becomes the cache key, e.g. ships/f.gif#2
        // becomes ships/f.gif.
        if (cf.indexOf("#") >= 0)
        {
            cf = cf.substring(0, cf.indexOf("#"));
        }

        String pluginId;
        if ( getGamePlugin() == null )
        {
            // With no plugin attached yet, the SFB plugin id is assumed.
            pluginId = "SFB";
        } else
        {
            pluginId = getGamePlugin().getPluginId();
        }
        // Existence is checked with the full counter name, while the cache uses the trimmed one.
        if (Util.existsInLibrary(pluginId, getCounterFile()))
        {
            try
            {
                baseImage = getImageHolder().getImage(cf);
                if ( baseImage == null )
                {
                    baseImage = Util.loadLibraryImage(pluginId, getCounterFile()).getImage();
                    getImageHolder().addImage(baseImage, cf);
                }
            } catch (Throwable e)
            {
                // Load failures are only printed, and the default image below takes over.
                e.printStackTrace();
            }
        }

        if (baseImage == null)
        {
            baseImage = SFBPlugin.getDefaultShuttleCounterImage();
        }
    }

    @Override
    protected Image getCurrentImage()
    {
        loadBaseImage();

        if (baseImage != null)
        {
            // Registers the base image under the pattern name with '#' turned into 'a', e.g.
            // ships/f.gif# is passed as ships/f.gifa.
            String imageFileName = getImageFilename(getImagePatternName().replace('#', 'a'));
            if (!getImageHolder().isImageAvailable(imageFileName))
                getImageHolder().addImage(baseImage, imageFileName);
            return baseImage;
        }

        String generateImageName;
        // The generated image is used only when no counter file is set; with one set,
        // loadBaseImage has already tried the library file and the default.
        if ( getCounterFile() == null )
        {
            generateImageName = ((SFBGenericShuttleAttributes) attribs).getGenerateImageName();
            if ( generateImageName != null && getGenericImage() != null)
            {
                String imageFileName = getImageFilename(generateImageName + "a");
                if (!getImageHolder().isImageAvailable(imageFileName))
                    getImageHolder().addImage(getGenericImage(), imageFileName);
                return getGenericImage();
            }
        }

        return super.getCurrentImage();
    }

    @Override
    protected GamePiecePromptDlg getPromptDlg(Frame topFrame, GameController controller)
    {
        return new SFBGenericShuttlePromptDlg(topFrame, "Shuttle/Fighter Settings", controller, this);
    }
}
