/*
 * Loads an image stored as base64 text under one property of a definition file. getImage passes
 * baseDir and loadAsResource through getBaseDir and getLoadAsResource. It reads the definition
 * either from the plugin's library cache or by filename, then decodes the property into an
 * ImageIcon, passing along the compressed flag.
 */
package gub.gp;

import gub.GUB;
import gub.plugins.game.LibraryFileCache;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;

import pd.pfranz.ui.Base64EncodedImage;

public class EmbeddedImageFileDefinition extends ImageFileDefinition {
  static final long serialVersionUID = -695166437761267984L;
  private boolean useLibraryCache;
  private boolean compressed;
  protected String property;

  public EmbeddedImageFileDefinition (String filename, String baseDir, String property) {
    super (filename, baseDir);
    this.property = property;
  }

  public EmbeddedImageFileDefinition (String filename, String property) {
    super(filename);
    this.property = property;
  }

  public ImageIcon getImage (String baseDir, boolean loadAsResource)  throws FileNotFoundException {
    ImageIcon ico = null;

    baseDir = getBaseDir (baseDir);
    loadAsResource = getLoadAsResource (loadAsResource);
    SimpleDefinition def = null;

    // A cache read error is rethrown as FileNotFoundException naming the file, so callers face one
    // exception type for both sources.
    if (isUseLibraryCache()) {
      LibraryFileCache fileCache = GUB.getGameLibraryCache(getPluginId());
      try {
        def = new SimpleDefinition(fileCache.get(filename));
      } catch (IOException e) {
        throw new FileNotFoundException("Filename <" + filename + "> not in cache ");
      }
    } else {
      def = new SimpleDefinition(filename, baseDir, loadAsResource);
    }

    // A missing property also raises FileNotFoundException, even when the file itself was read.
    if (def.getProperty(property) == null) {
      throw new FileNotFoundException("Property not not");
    }
    else {
      Base64EncodedImage encImage = new Base64EncodedImage (isCompressed(), def.getProperty(property));
      ico = new ImageIcon (encImage.getImage());
    }

    return ico;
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
