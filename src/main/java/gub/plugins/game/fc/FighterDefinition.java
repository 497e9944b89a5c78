/*
 * Holds a fighter definition: its properties, a FighterSSD and an optional embedded SSD image
 * stored as a Base64 property called "ssd_image". Loading goes through the parent class first and
 * then builds the SSD from the same source. The image is decoded using the compressed flag, so
 * that flag must be set before loading. saveDefinition writes the SSD, the image and then the
 * other properties to a single text file. getImageFileDefinition chooses between the SSD's own
 * image file and the embedded image, based on whether an image was loaded.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.ui.Base64EncodedImage;

public class FighterDefinition extends SimpleDefinition
{
  final static long serialVersionUID = 5134051635129622595L;
  public final static String defaultProperties = "default.fighter_properties";
  FighterSSD ssd;
  Base64EncodedImage image;
  boolean definitionMode;
  private boolean useLibraryCache;
  private boolean compressed = false;

  /**
   * Shared by every instance; it marks "SSD" as a property the parent's property handling should
   * leave out.
   */
  static Vector excludedProps = new Vector();
  static
  {
    excludedProps.addElement("SSD");
  }

  public FighterDefinition()
  {
    super();
  }
  public FighterDefinition(String file, String path, boolean useLibrary)
  {
    super();
    // A load failure is only printed here, so the object can be left with a null SSD and image.
    try
    {
      loadDefinition(file, path, useLibrary);
    }
    catch (LoadFailedException lfe)
    {
      lfe.printStackTrace();
    }
  }
  public FighterDefinition(boolean edit, boolean forceReload)
  {
    super();
    setDefinitionMode(edit);
    ssd = new FighterSSD();
    ssd.setDefinitionMode(edit);
  }
  public FighterDefinition(byte[] content)
  {
    super();
    try
    {
      loadDefinition(content);
      // Reached only when the load succeeds; a failed load leaves the library cache off.
      setUseLibraryCache(true);
    }
    catch (LoadFailedException lfe)
    {
      lfe.printStackTrace();
    }
  }

  public void setDefinitionMode(boolean def)
  {
    this.definitionMode = def;
  }
  public boolean isInDefinitionMode()
  {
    return definitionMode;
  }
  public Vector getExcludedProperties()
  {
    return excludedProps;
  }
  public FighterSSD getSSD()
  {
    return ssd;
  }
  public void setEncodedImage(Base64EncodedImage image)
  {
    this.image = image;
  }
  public Base64EncodedImage getEncodedImage()
  {
    return image;
  }
  public ImageFileDefinition getImageFileDefinition(boolean internal)
  {
    ImageFileDefinition ifd = null;

    // With no embedded image, the SSD's image filename is used, so a missing SSD means there is no
    // image to point at.
    if (image == null)
    {
      if (ssd == null)
        return null;

      if (internal)
        ifd = new ImageFileDefinition("FC", ssd.getImageFilename());
      else
        ifd = new ImageFileDefinition(ssd.getImageFilename());
    }
    else
    {
      // An embedded image is named by this definition's own file plus the "ssd_image" key. It
      // copies the compressed and library-cache flags so it decodes the image the same way it was
      // loaded.
      EmbeddedImageFileDefinition eifd = null;
      if (internal)
        eifd = new EmbeddedImageFileDefinition("FC", getFilename(), "ssd_image");
      else
        eifd = new EmbeddedImageFileDefinition(getFilename(), "ssd_image");

      eifd.setCompressed(isCompressed());
      eifd.setUseLibraryCache(isUseLibraryCache());

      ifd = eifd;
    }

    return ifd;
  }
  public void loadDefaults() throws LoadFailedException
  {
   readProperties(defaultProperties, "data/sfbol", true);
  }
  public void loadDefinition(byte[] content) throws LoadFailedException
  {
    super.loadDefinition(content);
    // The SSD is parsed from the same bytes the parent just read its properties from.
    ssd = new FighterSSD(content);

    String sImg = getProperty("ssd_image");

    if (sImg != null)
      image = new Base64EncodedImage(isCompressed(), sImg);
    else
      image = null;
  }
  public void loadDefinition(String file, String path, boolean useLibrary) throws LoadFailedException
  {
    super.loadDefinition(file, path, useLibrary);

    // In definition mode an empty SSD is switched into definition mode before it loads the
    // fighter. Otherwise the loading constructor is used. Either way an IOException is wrapped in
    // a LoadFailedException that names the file.
    if (isInDefinitionMode())
    {
      ssd = new FighterSSD();
      ssd.setDefinitionMode(isInDefinitionMode());

      try
      {
        ssd.loadFighter(file, path, useLibrary);
      }
      catch (IOException ioe)
      {
        throw new LoadFailedException("Load Failed " + file + " Root Problem:" +
                                      ioe);
      }
    }
    else
    {
      try
      {
        ssd = new FighterSSD(file, path, useLibrary);
      }
      catch (IOException ioe)
      {
        throw new LoadFailedException("Load Failed " + file + " Root Problem:" +
                                      ioe);
      }
    }

    String sImg = getProperty("ssd_image");

    if (sImg != null)
      image = new Base64EncodedImage(isCompressed(), sImg);
    else
      image = null;
  }
  public void saveDefinition(String filename, String prefix) throws
      SaveFailedException
  {
    PrintWriter pw = null;

    try
    {
      pw = new PrintWriter(new FileOutputStream(Util.getFullPath(prefix,
          filename, false)));

      pw.println("###################");
      pw.println("# Fighter Definition");
      pw.println("###################");
      ssd.saveFighter(pw);

      if (image != null)
      {
        pw.println("");
        pw.println("###################");
        pw.println("# SSD Image");
        pw.println("###################");
        // The image is written as its own section here, which is why the property loop below skips
        // "ssd_image" to avoid writing it twice.
        pw.println("ssd_image=" + image.encode());
      }

      pw.println("");
      pw.println("###################");
      pw.println("# Fighter Properties");
      pw.println("###################");
      // Properties come out in hash-table key order, so their order in the saved file is not
      // fixed.
      Enumeration e = this.getProperties().keys();
      while (e.hasMoreElements())
      {
        String key = (String) e.nextElement();

        if (key.equals("ssd_image"))
          continue;

        pw.println(key + "=" + getProperty(key));
      }
      if (pw.checkError())
        throw new IOException("Error writing Fighter Definition data.");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure, including a missing SSD, is wrapped in a SaveFailedException that names the
      // directory and file. The writer is still closed in the finally block.
      throw new SaveFailedException(
          "Attempt at saving Fighter Definition data to baseDir: " + prefix +
          " file: " + filename + " failed.", e);
    }
    finally
    {
      if (pw != null)
        try
        {
          pw.close();
        }
        catch (Throwable t)
        {}
    }
  }
  public boolean isUseLibraryCache()
  {
    return useLibraryCache;
  }
  public void setUseLibraryCache(boolean useLibraryCache)
  {
    this.useLibraryCache = useLibraryCache;
  }
  public boolean isCompressed()
  {
    return compressed;
  }
  public void setCompressed(boolean compressed)
  {
    this.compressed = compressed;
  }
}
