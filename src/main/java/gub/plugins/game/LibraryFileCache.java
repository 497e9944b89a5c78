/*
 * Fetches library file contents for one plugin and answers whether a file exists, keeping up to 50
 * downloaded files in memory. A name starting with ~ is first looked up as a local file in the
 * plugin's library directory. If that file is not there, the server is asked for the name without
 * the ~. Every server request reads the current user name and password from GUB.
 */
package gub.plugins.game;

import gub.GUB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pd.pfranz.util.StreamUtil;

public class LibraryFileCache {
   private LinkedHashMap<String, byte[]> cache;
   String pluginId;
   private static final int MAX_ENTRIES = 50;

   public LibraryFileCache(String pluginId) {
      this.pluginId = pluginId;

      // The third argument, true, orders the map by access, so each get moves an entry to the end.
      // After a put, the least recently used entry is dropped once size passes MAX_ENTRIES, so at
      // most 50 files are held.
      cache = new LinkedHashMap<String, byte[]>(MAX_ENTRIES, .75F, true) {
         // Note: this overrides make Linked Hash Map work as a LRU cache
         protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
         }
      };
   }

   /**
    * Local ~ files are read fresh each time and never cached. Downloaded bytes are stored under
    * the name with the ~ removed.
    */
   public byte[] get(String file) throws IOException {
      if (file == null) {
         return null;
      }
      
      if (cache.containsKey(file)) {
         return cache.get(file);
      }

      if (file.startsWith("~")) {
         String templateFile = file.substring(1);
         String path = getLocalPath(file);

         if (new File(path).exists()) {
            return StreamUtil.grabBytes(new FileInputStream(path));
         }

         file = templateFile;  // remove ~ sign
      }

      String downloadURL = GamePluginLibrary.getDownloadURL(pluginId, GUB.getGUB().getUserName(), GUB.getGUB().getPassword(), file);
      HashMap headers = GamePluginLibrary.getDownloadHeaders(pluginId, GUB.getGUB().getUserName(), GUB.getGUB().getPassword(), file);

      byte[] bytes = StreamUtil.downloadUrl(downloadURL, GUB.isCompressedDownload(), null, headers);
      cache.put(file, bytes);

      return bytes;
   }

   /**
    * Returns true only when access.cgi answers exactly 1; any URL or I/O error counts as not
    * existing.
    */
   public boolean exists(String file) {
      if (file.startsWith("~")) {
         String templateFile = file.substring(1);
         String path = getLocalPath(file);

         boolean exist = new File(path).exists();
         if (exist) {
            return exist;
         }

         file = templateFile;  // remove ~ sign
      }

      String accessURL = GamePluginLibrary.getAccessURL(pluginId, GUB.getGUB().getUserName(), GUB.getGUB().getPassword(), file);

      byte[] bytes;
      try {
         bytes = StreamUtil.downloadUrl(accessURL);
      } catch (MalformedURLException e) {
         return false;
      } catch (IOException e) {
         return false;
      }

      return "1".equals(new String(bytes));
   }

   /**
    * Drops the first character, the ~, and adds a slash only when needed: directory /lib/chess and
    * ~a.txt give /lib/chess/a.txt.
    */
   protected String getLocalPath(String file) {
      String libraryDir = GUB.getLibraryDir(pluginId);

      if (!libraryDir.endsWith("\\") && !libraryDir.endsWith("/")) {
         libraryDir += "/";
      }

      return libraryDir + file.substring(1);
   }
}
