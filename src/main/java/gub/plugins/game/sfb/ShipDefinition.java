/*
 * Loads a ship definition from bytes or a file into a property set plus three parts: an SSD object
 * of one of three kinds, an EAF part (an Eaf in play mode or an EafDefinition in definition mode)
 * and an optional Base64EncodedImage built from the ssd_image property. Loading reads text_based
 * and summary_ssd to pick the SSD kind, then strips those and several display keys from the
 * properties, so afterward getSSDType answers from the SSD object's class instead. Saving writes
 * the parts back either as sectioned properties text or as one JSON object, regenerating the kind
 * flags from that class. Definition mode must be set before a file load, since it decides which
 * EAF part is built.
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

public class ShipDefinition extends SimpleDefinition {
  /**
   * Codes for the three SSD kinds, returned by getSSDType and accepted by the (boolean, int)
   * constructor; they map to TextSSD, SSD and AbbrevSSD in that order.
   */
  public static final int TEXT_SSD = 0;
  public static final int OLD_SSD = 1;
  public static final int NEW_SSD = 2;
  
  static final long serialVersionUID = 2121006532747636956L;
  /**
   * Name of the properties file that loadDefaults reads from the data/sfbol directory.
   */
  public static final String defaultProperties = "default.ship_properties";

  public String getTitle() {
    return title;
  }
  
  /**
   * Passed to every Base64EncodedImage built here and to embedded image definitions, so it has to
   * be set before a load for the image to be built with the matching setting.
   */
  private boolean compressed = false;
  
  /**
   * Left null until getPluginId fills in its default.
   */
  private String pluginId;

  /**
   * Its concrete class decides getSSDType once loading has cleared the text_based and summary_ssd
   * properties.
   */
  SSD ssd;
  /**
   * After any constructor or file load, eafDef is set in definition mode and eaf otherwise, with
   * the other left null; the byte loader always takes the eaf side.
   */
  Eaf eaf;
  EafDefinition eafDef;

  /**
   * When present it replaces the SSD's own image file in getImageFileDefinition and is saved from
   * this field rather than from the property.
   */
  Base64EncodedImage image;

  boolean definitionMode;
  /**
   * Copied from the title property during load, which is then removed from the property set.
   */
  private String title;
  private boolean useLibraryCache;

  /**
   * Static and shared by every instance: getExcludedProperties returns this same Vector, so
   * changing it affects all ship definitions.
   */
  static final Vector excludedProps = new Vector();
  static {
    excludedProps.addElement("SSD");
    excludedProps.addElement("REFIT_SETTINGS");
    excludedProps.addElement("REFIT_NAME");
    excludedProps.addElement("REFIT");

    excludedProps.addElement("TextSSD");
    excludedProps.addElement("titleFont");
    excludedProps.addElement("EAF");
  }

  /**
   * A load failure is only printed, leaving a partly filled object, and the library cache flag is
   * set only when loading succeeded.
   */
  public ShipDefinition(byte data[]) {
    super();
    try {
      loadDefinition(data);
      setUseLibraryCache(true);
    } catch (LoadFailedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Definition mode is still false at this point, so this always builds play-mode parts (an Eaf,
   * not an EafDefinition); failures are printed, not thrown.
   */
  public ShipDefinition(String file, String baseDir, boolean fromPluginLib) {
    super();
    try {
      loadDefinition(file, baseDir, fromPluginLib);
    } catch (LoadFailedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds an empty definition; an ssdType other than the three codes leaves ssd null.
   */
  public ShipDefinition(boolean definitionMode, int ssdType) {
    super();

    setDefinitionMode(definitionMode);
    switch (ssdType) {
      case TEXT_SSD: ssd = new TextSSD(true); break;
      case OLD_SSD: ssd = new SSD(true); break;
      case NEW_SSD: ssd = new AbbrevSSD(true); break;
    }
    if (definitionMode) {
      eafDef = new EafDefinition();
    } else {
      eaf = new Eaf();
    }
  }

  public void setDefinitionMode(boolean definitionMode) {
    this.definitionMode = definitionMode;
  }

  public boolean isInDefinitionMode() {
    return definitionMode;
  }

  public Vector getExcludedProperties() {
    return excludedProps;
  }

  public Eaf getEaf() { return eaf; } 
  public EafDefinition getEafDefinition() { return eafDef; }
  public void setEafDefinition(EafDefinition d) {
    eafDef = d;
  }
  
  public SSD getSSD() { return ssd; }

  public void setEncodedImage(Base64EncodedImage image) {
    // The previous image is nullified before being replaced, so callers must not keep using an
    // image once they hand in a new one.
    if (this.image != null)
      this.image.nullify();
    this.image = image;
  }

  public Base64EncodedImage getEncodedImage() { return image; }

  /**
   * With an embedded image, the result points back at this definition's file and its ssd_image key
   * and carries the compressed and cache flags; otherwise it names the SSD's image file.
   * absoluteId adds the plugin id to either form, and null comes back only when there is neither
   * image nor SSD.
   */
  public ImageFileDefinition getImageFileDefinition(boolean absoluteId) {
    ImageFileDefinition fileImage = null;

    if (image == null) {
      if (ssd == null) {
        return null;
      } else {
        if (absoluteId) {
          fileImage = new ImageFileDefinition(getPluginId(), ssd.getImageFilename());
        } else {
          fileImage = new ImageFileDefinition(ssd.getImageFilename());
        }
      }
    } else {
      if (absoluteId) {
        fileImage = new EmbeddedImageFileDefinition(getPluginId(), getFilename(), "ssd_image");
      } else {
        fileImage = new EmbeddedImageFileDefinition(getFilename(), "ssd_image");
      }
      ((EmbeddedImageFileDefinition)fileImage).setCompressed(isCompressed());
      ((EmbeddedImageFileDefinition)fileImage).setUseLibraryCache(isUseLibraryCache());
    }
    return fileImage;
  }

  public int getSSDType() {
    if (ssd == null) {
      // Before an SSD exists, the properties decide: text_based=1 wins, then summary_ssd=1, and
      // anything else, including neither key being present, gives OLD_SSD. For example,
      // text_based=0 with summary_ssd=1 gives NEW_SSD.
      if (getProperty("text_based") != null || getProperty("summary_ssd") != null) {
	if ("1".equals(getProperty("text_based"))) {
	  return TEXT_SSD;
	} else if ("1".equals(getProperty("summary_ssd"))) {
	  return NEW_SSD;
	} else {
	  return OLD_SSD;
	}
      } else {
	return OLD_SSD;
      }
    }
    // Once an SSD exists, its class decides whatever the properties say.
    if (ssd instanceof TextSSD) {
      return TEXT_SSD;
    } else if (ssd instanceof AbbrevSSD) {
      return NEW_SSD;
    } else {
      return OLD_SSD;
    }
  }
  
  public void loadDefaults() throws LoadFailedException {
    readProperties(defaultProperties, "data/sfbol", true);
  }

  /**
   * Loads in play mode whatever definitionMode is: the SSD and the Eaf engine are both parsed from
   * the same data, and eafDef is dropped.
   */
  public void loadDefinition(byte data[])
  throws LoadFailedException {
    super.loadDefinition(data);

    // Must run before the kind keys are cleared below. On a fresh object ssd is null, so the
    // properties decide, but a reused object keeps its existing SSD's kind.
    switch (getSSDType()) {
      case TEXT_SSD: ssd = new TextSSD(data); break;
      case OLD_SSD: ssd = new SSD(data); break;
      case NEW_SSD: ssd = new AbbrevSSD(data); break;
    }

    eaf = new Eaf();
    eaf.setEngine(data);

    eafDef = null;
    // The ssd_image key itself stays in the properties; both savers skip it and write the image
    // field instead.
    if (getProperty("ssd_image") != null)
      image = new Base64EncodedImage(isCompressed(), getProperty("ssd_image"));
    else
      image = null;

    title = getProperty("title");

    // Removed so that later saves emit text_based and summary_ssd only from the SSD kind, and the
    // other keys do not reach the property section.
    setProperty("text_based", null);
    setProperty("summary_ssd", null);
    setProperty("title", null);
    setProperty("titleFont", null);
    setProperty("titleColor", null);
    setProperty("damage_color", null);
    setProperty("text_color", null);
    setProperty("box_fill_color", null);
    setProperty("imageSizeX", null);
    setProperty("imageSizeY", null);
  }

  /**
   * The mode chosen earlier with setDefinitionMode decides what is built. Definition mode makes an
   * editable SSD filled by loadShip plus an EafDefinition; play mode makes an SSD read straight
   * from the file plus an Eaf engine.
   */
  public void loadDefinition(String fileName, String baseDir, boolean fromPluginLib)
  throws LoadFailedException {
    super.loadDefinition(fileName, baseDir, fromPluginLib);

    if (isInDefinitionMode()) {
      switch (getSSDType()) {
        case TEXT_SSD: ssd = new TextSSD(true); break;
        case OLD_SSD: ssd = new SSD(true); break;
        case NEW_SSD: ssd = new AbbrevSSD(true); break;
      }

      // A false result from loadShip becomes a LoadFailedException, so a failed ship read reaches
      // the caller instead of only being printed.
      if (!ssd.loadShip(fileName, baseDir, fromPluginLib)) {
        throw new LoadFailedException("Errors loading ship");
      }

      eafDef = new EafDefinition(fileName, baseDir, fromPluginLib);
      eaf = null;
    } else {
      switch (getSSDType()) {
        case TEXT_SSD: ssd = new TextSSD(fileName, baseDir, fromPluginLib); break;
        case OLD_SSD: ssd = new SSD(fileName, baseDir, fromPluginLib); break;
        case NEW_SSD: ssd = new AbbrevSSD(fileName, baseDir, fromPluginLib); break;
      }

      eaf = new Eaf();
      eaf.setEngine(fileName, baseDir, fromPluginLib);

      eafDef = null;
    }

    if (getProperty("ssd_image") != null)
      image = new Base64EncodedImage(isCompressed(), getProperty("ssd_image"));
    else
      image = null;

    title = getProperty("title");

    // Same key clearing as the byte loader, except that imageSizeX and imageSizeY stay in the
    // properties.
    setProperty("text_based", null);
    setProperty("summary_ssd", null);
    setProperty("title", null);
    setProperty("titleFont", null);
    setProperty("titleColor", null);
    setProperty("damage_color", null);
    setProperty("text_color", null);
    setProperty("box_fill_color", null);
  }

  /**
   * Writes the sections in a fixed order: ship, optional image, the EAF header (with a body only
   * when an EafDefinition exists), then the kind flags and the remaining properties as key=value
   * lines. Any exception is printed and rethrown as SaveFailedException, and the writer is closed
   * in every case.
   */
  public void saveDefinition(String fileName, String baseDir)
  throws SaveFailedException {
    PrintWriter pw = null;
    try {
      pw = new PrintWriter(
             new FileOutputStream(Util.getFullPath(baseDir, fileName, false))
           );

      pw.println("###################");
      pw.println("# Ship Definition");
      pw.println("###################");
      ssd.saveShip(pw);

      if (image != null) {
        pw.println("");
        pw.println("###################");
        pw.println("# SSD Image");
        pw.println("###################");
        pw.println("ssd_image="+image.encode());
      }

      pw.println("");
      pw.println("###################");
      pw.println("# EAF Definition");
      pw.println("###################");
      if (eafDef != null) eafDef.saveDefinition(pw);

      pw.println("");
      pw.println("###################");
      pw.println("# Ship Properties");
      pw.println("###################");
      // The kind flags come from the SSD kind because loading removed them from the properties.
      switch (getSSDType()) {
        case TEXT_SSD:
          pw.println("text_based=1");
          pw.println("summary_ssd=0");
          break;
        case OLD_SSD:
          pw.println("text_based=0");
          pw.println("summary_ssd=0");
          break;
        case NEW_SSD:
          pw.println("text_based=0");
          pw.println("summary_ssd=1");
          break;
      }

      for (Enumeration e = getProperties().keys();e.hasMoreElements();) {
        String key = (String) e.nextElement();

        // Skipped because the image was already written from the image field above.
        if (key.equals("ssd_image")) continue;

        pw.println(key+"="+getProperty(key));
      }
      if (pw.checkError()) throw new IOException("Error writing Ship Definition data.");
    } catch (Exception e) {
      e.printStackTrace();
      throw new SaveFailedException(
         "Attempt at saving Ship Definition data to baseDir: "
         +baseDir+" file: "+fileName+" failed.", e
       );
    } finally {
      // Close errors are swallowed so they cannot hide the exception already being thrown.
      if (pw != null) try {pw.close(); } catch (Throwable t) {}
    }
  }

  /**
   * Same file handling and error wrapping as saveDefinition, but the content is the single JSON
   * object from getJSonDefinition.
   */
  public void saveJSonDefinition(String fileName, String baseDir)
  throws SaveFailedException {
    PrintWriter pw = null;
    try {
      pw = new PrintWriter(
             new FileOutputStream(Util.getFullPath(baseDir, fileName, false))
           );

      pw.println(getJSonDefinition());
    } catch (Exception e) {
      e.printStackTrace();
      throw new SaveFailedException(
         "Attempt at saving Ship Definition data to baseDir: "
         +baseDir+" file: "+fileName+" failed.", e
       );
    } finally {
      if (pw != null) try {pw.close(); } catch (Throwable t) {}
    }
  }
  
  /**
   * Needs a non-null ssd, since its JSON opens the object. Each later entry starts with a comma so
   * any combination can follow. Every remaining property is written as a quoted string, so a
   * property speed=4 becomes "speed" : "4".
   */
  public String getJSonDefinition() {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    
    sb.append(" \"ssd\": ");
    sb.append(this.ssd.createJson());
    
    if (image != null) {
      sb.append(", \"ssd_image\" : \"");
      sb.append(image.encode());
      sb.append("\"\n");
    }

    if (eafDef != null) {
      sb.append(", \"eaf_def\" : ");
      sb.append(eafDef.createJSon());
    }

    switch (getSSDType()) {
      case TEXT_SSD:
        sb.append(", \"text_based\" : 1");
        sb.append(", \"summary_ssd\" : 0");
        break;
      case OLD_SSD:
        sb.append(", \"text_based\" : 0");
        sb.append(", \"summary_ssd\" : 0");
        break;
      case NEW_SSD:
        sb.append(", \"text_based\" : 0");
        sb.append(", \"summary_ssd\" : 1");
        break;
    }

    for (Enumeration e = getProperties().keys();e.hasMoreElements();) {
      String key = (String) e.nextElement();

      if (key.equals("ssd_image")) continue;
      
      sb.append(", \"");
      sb.append(SSD.jsonEscape(key));
      sb.append("\" : \"");
      sb.append(SSD.jsonEscape(getProperty(key)));
      sb.append("\"");
    }

    sb.append("}");
    
    return sb.toString();
  }

  public String getPluginId() {
    // The default SFB is stored on first read, so later calls return the same value until
    // setPluginId changes it.
    if (pluginId == null) {
      pluginId = "SFB";
    }
    return pluginId;
  }

  public void setPluginId(String pluginId) {
    this.pluginId = pluginId;
  }

  public boolean isUseLibraryCache() {
    return useLibraryCache;
  }

  public void setUseLibraryCache(boolean useLibraryCache) {
    this.useLibraryCache = useLibraryCache;
  }

  public boolean isCompressed() {
    return compressed;
  }

  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }
}
