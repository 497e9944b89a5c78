/*
 * Pairs the properties read by SimpleDefinition with a FighterSSD and an optional
 * Base64EncodedImage kept in the "ssd_image" property. Each loadDefinition variant reads
 * properties through the superclass first, then builds a new FighterSSD from the same source, then
 * rebuilds or clears the image from "ssd_image". saveDefinition writes the SSD section, then the
 * image, then every other property to one file. getImageFileDefinition points either at that
 * embedded image or at the SSD's image file, and carries the compressed and library-cache flags.
 * The definition mode must be set before a file load, because that load uses it to choose how the
 * SSD is built.
 */
package gub.plugins.game.sfb;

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

/**
 * This class serves as the "core" of the Fighter Definition files.
 *
 * <!-- Supported HTML -->
 * <!-- Keywords: Fighter Definition -->
 */
public class FighterDefinition extends SimpleDefinition
{
  static final long serialVersionUID = 5134051635129622595L;

  /**
   * Name of the defaults file.
   */
  public static final String defaultProperties = "default.fighter_properties";
  
  /**
   * Replaced by a new FighterSSD on every successful load; it stays null until a load or the
   * (boolean, boolean) constructor runs.
   */
  FighterSSD ssd;
  /**
   * Null when the loaded properties have no "ssd_image", which makes getImageFileDefinition fall
   * back to the SSD's image filename.
   */
  Base64EncodedImage image;
  /**
   * Defaults to false; only the file-based loadDefinition reads it.
   */
  boolean definitionMode;
  
  private String pluginId;
  private boolean useLibraryCache;
  /**
   * Both flags reach only embedded image definitions built in getImageFileDefinition.
   */
  private boolean compressed = false;

//
// Property keys that are not directly editable.
//  
  static Vector excludedProps = new Vector();
  
  /**
   * The static Vector is shared by every instance and getExcludedProperties returns this same
   * object, so any change to it affects all definitions.
   */
  static
  {
    excludedProps.addElement("SSD");
  }

/**
 * Default constructor. Clients must call loadDefinition explicitly for use.
 */
  public FighterDefinition()
  {
    super();
  }
  
/**
 * Constructor for loading data from a byte[]
 */
  public FighterDefinition(byte data[])
  {
    super();
    
    try
    {
      loadDefinition(data);
      // Reached only when the load did not throw, so library caching is turned on only after a
      // successful byte load.
      setUseLibraryCache(true);
    }
    catch (LoadFailedException e)
    {
      // The failure is printed, not rethrown, so the caller still gets an object whose ssd and
      // image may be null.
      e.printStackTrace();
    }
  }

/**
 * Constructor for loading data from a file
 */
  public FighterDefinition(String file, String baseDirectory, boolean checkMUDData)
  {
    super();
    
    try
    {
      // definitionMode is still false at this point, so this constructor always builds the SSD
      // through the non-definition FighterSSD constructor.
      loadDefinition(file, baseDirectory, checkMUDData);
    }
    catch (LoadFailedException e)
    {
      e.printStackTrace();
    }
  }
  
/**
 * Constructor creating an empty SSD in the given definition mode.
 */
  public FighterDefinition(boolean buildMode, boolean empty)
  {
    super();
    // The mode is set on both the definition and its SSD so that they agree; no data is loaded
    // here.
    setDefinitionMode(buildMode);    
    
    ssd = new FighterSSD();
    ssd.setDefinitionMode(buildMode);    
  }
  
/**
 * Sets the Definition mode.
 */  
  public void setDefinitionMode(boolean flag)
  {
    this.definitionMode = flag;
  }
  
/**
 * Returns the definition mode flag.
 */  
  public boolean isInDefinitionMode()
  {
    return this.definitionMode;
  }
  
/**
 * Returns a Vector of excluded properties, which are not directly editable via the Properties UI.
 */
  public Vector getExcludedProperties()
  {
    return excludedProps;
  }
  
/**
 * Returns the internal SSD Instance.
 */
  public FighterSSD getSSD()
  {
    return ssd;
  }
  
/**
 * Sets the UI Image for this definition.
 */
  public void setEncodedImage(Base64EncodedImage image)
  {
    this.image = image;
  }
  
/**
 * Returns the UI Image used for this definition.
 */
  public Base64EncodedImage getEncodedImage()
  {
    return this.image;
  }
  
/**
 * Returns an ImageFileDefinition (EmbeddedImageFileDefinition) associated with this definition.
 */
  public ImageFileDefinition getImageFileDefinition(boolean isFull)
  {
    ImageFileDefinition def = null;
    
    // A decoded image means it lives inside this definition's own file under "ssd_image", so an
    // embedded definition built from getFilename() is returned; otherwise the SSD's image filename
    // is used.
    if (this.image == null)
    {
      if (ssd == null)
      {
        // With neither an image nor an SSD there is nothing to point at.
        return null;
      }
      else  
      {
        if (isFull)  
        {
          // isFull passes getPluginId() (default "SFB") as an extra first argument.
          def = new ImageFileDefinition(getPluginId(), ssd.getImageFilename());
        }
        else
        {  
          def = new ImageFileDefinition(ssd.getImageFilename());
        }
      }
    }
    else  
    {  
      EmbeddedImageFileDefinition temp;
      
      if (isFull)
      {
        temp = new EmbeddedImageFileDefinition(getPluginId(), getFilename(), "ssd_image");
      }  
      else
      {
        temp = new EmbeddedImageFileDefinition(getFilename(), "ssd_image");
      }  

      // Only the embedded path copies these flags; the file-based definition is left as its
      // constructor sets it.
      temp.setCompressed(isCompressed());
      temp.setUseLibraryCache(isUseLibraryCache());

      def = temp;
    }
    
    return def;
  }
  
/**
 * Load the default properties and system data for this definition.
 */
  public void loadDefaults() throws LoadFailedException
  {
    // Only properties are read, so the SSD and the image keep whatever an earlier load left.
    readProperties(defaultProperties, "data/sfbol", true);
  }  
  
/**
 * Load Fighter Definition data from a byte array.
 */
  @Override
  public void loadDefinition(byte data[]) throws LoadFailedException
  {
    // The superclass runs first so that getProperty below sees the properties from these bytes.
    super.loadDefinition(data);
    
    ssd = new FighterSSD(data);
    
    if (getProperty("ssd_image") != null)
    {
      image = new Base64EncodedImage(getProperty("ssd_image"));
    }
    else  
    {  
      // Clearing the image stops one from an earlier load carrying over when the new data has
      // none.
      image = null;
    }  
  }
  
/**
 * Load Fighter Definition data from a file.
 */
  @Override
  public void loadDefinition(String file, String baseDirectory, boolean checkMUDData) throws LoadFailedException
  {
    super.loadDefinition(file, baseDirectory, checkMUDData);
  
    // In definition mode the SSD is created empty and given the mode before loadFighter runs;
    // otherwise the FighterSSD constructor loads the file directly.
    if (isInDefinitionMode())
    {
      ssd = new FighterSSD();
      ssd.setDefinitionMode(isInDefinitionMode());

      try
      {
        ssd.loadFighter(file, baseDirectory, checkMUDData);
      }
      catch (IOException e)
      {
        // The IOException appears only as text in the message, and properties from
        // super.loadDefinition are already replaced when this is thrown.
        throw new LoadFailedException("Load Failed " + file + " Root Problem:" + e);
      }
    }
    else
    {
      try
      {
        ssd = new FighterSSD(file, baseDirectory, checkMUDData);
      }
      catch (IOException e)
      {
        throw new LoadFailedException("Load Failed " + file + " Root Problem:" + e);
      }
    }

    if (getProperty("ssd_image") != null)
    {
      image = new Base64EncodedImage(getProperty("ssd_image"));
    }  
    else  
    {  
      image = null;
    }  
  }
  
/**
 * Save Fighter Definition data.
 */
  public void saveDefinition(String file, String baseDirectory) throws SaveFailedException
  {
    PrintWriter out = null;
    
    try
    {
      out = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDirectory, file, false)));
      out.println("###################");
      out.println("# Fighter Definition");
      out.println("###################");
      ssd.saveFighter(out);
      
      // The image is written from the image object rather than from the property, so a change made
      // through setEncodedImage is what gets saved.
      if (image != null)
      {
        out.println("");
        out.println("###################");
        out.println("# SSD Image");
        out.println("###################");
        out.println("ssd_image=" + image.encode());
      }
      
      out.println("");
      out.println("###################");
      out.println("# Fighter Properties");
      out.println("###################");

      // Lines follow the enumeration order of the properties table; "ssd_image" is skipped because
      // it was already written above.
      Enumeration enumeration = getProperties().keys();      
      while (enumeration.hasMoreElements())
      {
        String key = (String)enumeration.nextElement();
        
        if (key.equals("ssd_image"))
        {
          continue;
        }  
        
        out.println(key + "=" + getProperty(key));       
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Every exception, including one from saveFighter, is wrapped with its cause and a message
      // naming the directory and file.
      throw new SaveFailedException("Attempt at saving Fighter Definition data to baseDir: " + baseDirectory + " file: " + file + " failed.", e);
    }
    finally  
    {
      if (out != null)
      {  
        try
        {
          out.close();
        }
        catch (Throwable t)
        {
          // Do nothing
        }  
      }  
    }  
  }

/**
 * Returns the Id of the plugin associated with this definition.
 */
  public String getPluginId()
  {
    // The default is filled in lazily, so setPluginId(null) brings "SFB" back on the next call.
    if (pluginId == null)
    {
      pluginId = "SFB";
    }  
    
    return pluginId;
  }

/**
 * Sets the associated plugin Id for this definition.
 */
  public void setPluginId(String pluginId)
  {
    this.pluginId = pluginId;
  }

/**
 * The following methods are provided to modify usage of the LibraryCache during core definition operations.
 */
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
