/*
 * Describes one game plugin: its id, display name, plugin class, resource directory, room prefix
 * and settings class. These come from a jar manifest, from a comma-separated string or from
 * constructor arguments. processManifest checks the required attributes and collects an optional
 * numbered tool list. From these values the class reflectively creates the plugin and its settings
 * component, builds directory and room image paths, and lazily creates per-plugin library objects
 * that point at the download server. The shared comparator sorts instances by name.
 */
package gub.plugins.game;

import gub.GUB;
import gub.Util;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.Manifest;

import javax.swing.JComponent;

import pd.pfranz.util.SortUtil;
import pd.sgbeal.util.StringToker;

public class GamePluginDefinition {
   public static final String DELIMITER = ",";
   /**
    * Shared empty array that getTools returns when no tools are declared, so callers can loop over
    * the result without a null check.
    */
   public static final String[] emptyTool = new String[] {};
   
   // jar manifest attribute keys
   final static String   MF_ID_KEY    = "SFBOL-Plugin-Id";
   final static String   MF_NAME_KEY  = "SFBOL-Plugin-Name";
   final static String   MF_CLASS_KEY = "SFBOL-Plugin-Class";
   final static String   MF_RESOURCE_DIR_KEY  = "SFBOL-Plugin-Resource-Dir";
   final static String   MF_ROOM_IMAGE_KEY    = "SFBOL-Plugin-Room-Image";
   final static String   MF_ROOM_PREFIX_KEY   = "SFBOL-Plugin-Room-Prefix";
   final static String   MF_SETTINGS_CLASS_KEY   = "SFBOL-Plugin-Settings-Class";
   /**
    * Optional tool count; when it is present, each tool is read from MF_TOOL_KEY followed by an
    * index starting at 0.
    */
   final static String   MF_TOOLS_KEY  = "SFBOL-Plugin-Num-Of-Tools";
   final static String   MF_TOOL_KEY   = "SFBOL-Plugin-Tool-";
   
   private String id;
   private String name;
   private String className;
   private String relativeDir;  // relative path of the plugin's resource directory
   private String roomPrefix;
   private String roomImage;
   private String settingsClassName;
   private String createdOn;
   private String[] tools;
   private GamePluginLibrary lib;
   private GameLibrary gameLib;
      
   /**
    * One stateless comparator instance, shared by every caller of getComparator.
    */
   static SortUtil.Compare compare = new Compare();
   public static SortUtil.Compare getComparator() {
      return compare;
   }
   
   static class Compare implements SortUtil.Compare {
      /**
       * Orders definitions by name with nulls first: two nulls compare equal, and a null sorts
       * before any definition. Non-null arguments must be GamePluginDefinition instances, or the
       * cast throws ClassCastException.
       */
      public int compare(Object o1, Object o2) {
         if (o1 == null && o2 == null) {
            return 0;
         }
         if (o1 == null) {
            return -1;
         }
         if (o2 == null) {
            return 1;
         }

         GamePluginDefinition plugin1 = (GamePluginDefinition)o1;
         GamePluginDefinition plugin2 = (GamePluginDefinition)o2;

         return plugin1.name.compareTo(plugin2.name);
      }
   }

   /**
    * Leaves every field null, so the values must be filled in afterwards, for example by decode.
    */
   public GamePluginDefinition() {
		 }
      
   public GamePluginDefinition(String id, String name, String className, String dir, String prefix, String settingsClassName) {
      this.id = id;
      this.name = name;
      this.className = className;
      relativeDir = dir;
      roomPrefix = prefix;
      this.settingsClassName = settingsClassName;
   }   

   /**
    * Throws IllegalArgumentException when a required attribute is missing; see processManifest.
    */
   public GamePluginDefinition(Manifest mf) throws IllegalArgumentException {
      processManifest(mf);
   }

   /**
    * Reads and prints every attribute first, then checks the required ones in a fixed order, so
    * the exception names the first missing key. Room image and Created-On may be absent and then
    * stay null.
    */
   protected void processManifest(Manifest mf) throws IllegalArgumentException {
      createdOn = mf.getMainAttributes().getValue("Created-On");
      id = mf.getMainAttributes().getValue(MF_ID_KEY);
      name = mf.getMainAttributes().getValue(MF_NAME_KEY);
      className = mf.getMainAttributes().getValue(MF_CLASS_KEY);
      relativeDir = mf.getMainAttributes().getValue(MF_RESOURCE_DIR_KEY);
      roomImage = mf.getMainAttributes().getValue(MF_ROOM_IMAGE_KEY);
      roomPrefix = mf.getMainAttributes().getValue(MF_ROOM_PREFIX_KEY);
      settingsClassName = mf.getMainAttributes().getValue(MF_SETTINGS_CLASS_KEY);
      
      System.out.println("Plugin: id = " + id);
      System.out.println("Plugin: name = " + name);
      System.out.println("Plugin: className = " + className);
      System.out.println("Plugin: relativeDir = " + relativeDir);
      System.out.println("Plugin: roomPrefix = " + roomPrefix);
      System.out.println("Plugin: roomImage = " + getRoomImage());
      System.out.println("Plugin: settingsClassName = " + settingsClassName);
      System.out.println("Plugin: created on = " + createdOn);
      
      if (id == null) {
         throw new IllegalArgumentException(MF_ID_KEY + " missing from manifest file");
      }
      if (name == null) {
         throw new IllegalArgumentException(MF_NAME_KEY + " missing from manifest file");
      }
      if (className == null) {
         throw new IllegalArgumentException(MF_CLASS_KEY + " missing from manifest file");
      }
      if (relativeDir == null) {
         throw new IllegalArgumentException(MF_RESOURCE_DIR_KEY + " missing from manifest file");
      }
      if (roomPrefix == null) {
         throw new IllegalArgumentException(MF_ROOM_PREFIX_KEY + " missing from manifest file");
      }
      if (settingsClassName == null) {
         throw new IllegalArgumentException(MF_SETTINGS_CLASS_KEY + " missing from manifest file");
      }
      
      // The tool list is optional. Without a count, tools stays null and getTools returns the
      // empty array. A non-numeric count makes Integer.valueOf throw NumberFormatException, which
      // is itself an IllegalArgumentException.
      String numText = mf.getMainAttributes().getValue(MF_TOOLS_KEY );
      if (numText == null) {   // tools are not in manifest file
         return;
      }

      int num = Integer.valueOf(numText).intValue();
      ArrayList toolList = new ArrayList();

      // Tools are numbered from zero: a count of 2 reads SFBOL-Plugin-Tool-0 and
      // SFBOL-Plugin-Tool-1. A missing key aborts the whole load with an exception.
      for (int i = 0; i < num; i++) {
         String key = MF_TOOL_KEY + i;

         String alias = mf.getMainAttributes().getValue(key);
         if (alias == null) {
            throw new IllegalArgumentException(key + " missing from manifest file");
         }
         
         toolList.add(alias);
      }
      
      // tools is assigned only after every key has been found, so a failure leaves the previous
      // value untouched.
      tools = new String[num];
      toolList.toArray(tools);
   }

   /**
    * Parses six comma-separated values in the order id, name, className, relativeDir, roomPrefix,
    * settingsClassName. Text without any comma is rejected at once with false.
    */
   public boolean decode(String text) {
      if (text.indexOf(DELIMITER) < 0) {
         return false;
      }
      
      StringToker toker = new StringToker(text, DELIMITER);
      
      // Fields are assigned one by one, so if reading fails partway the earlier fields keep their
      // new values while the method still returns false. Tokens after the sixth are ignored.
      try {
         id = (String)toker.nextElement();
         name = (String)toker.nextElement();
         className = (String)toker.nextElement();
         relativeDir = (String)toker.nextElement();
         roomPrefix  = (String)toker.nextElement();
         settingsClassName = (String)toker.nextElement();

         return true;
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return false;
   }
   
   /**
    * Returns null when no class name is set, or when loading, instantiating or casting to
    * GamePlugin fails. Because the cast is inside the try, a class of the wrong type also yields
    * null. Each call creates a new instance.
    */
   public GamePlugin createPlugin() {
      if (className == null) {
         return null;
      }
      
      try {
         System.out.println("Loading plugin: " + className);

         Object obj = Util.loadClass(className).newInstance();

         return (GamePlugin)obj;
      } catch (Exception ex) {
         ex.printStackTrace();

         System.out.println("Can not find class " + className);

         return null;
      }
   }

   public void reloadPluginLibrary() {
      if (lib == null) {
					}
				else {
	      String downloadServer = GUB.getDownloadServer();

					lib = new GamePluginLibrary(getId(),
	                                    downloadServer + "/cgi-bin/download.cgi",
	                                    downloadServer + "/cgi-bin/upload.cgi",
	                                    downloadServer + "/cgi-bin/getlist.cgi");
		   }
		}

   public String[] getTools() {
      if (tools == null) {
         return emptyTool;
      }

      return tools;
   }
   
   /**
    * Creates the library on the first call and reuses it afterwards; its three endpoints are CGI
    * scripts on the download server. Constructing a GamePluginLibrary immediately reads the
    * locally saved list for this plugin id.
    */
   public GamePluginLibrary getPluginLibrary() {
      if (lib != null) {
         return lib;
      }

      String downloadServer = GUB.getDownloadServer();

      lib = new GamePluginLibrary(getId(),
                                  downloadServer + "/cgi-bin/download.cgi",
                                  downloadServer + "/cgi-bin/upload.cgi",
                                  downloadServer + "/cgi-bin/getlist.cgi");

      return lib;
   }

   /**
    * Created lazily on the first call and kept in gameLib for later calls.
    */
   public GameLibrary getGameLibrary() {
      if (gameLib != null) {
         return gameLib;
      }

     String downloadServer = GUB.getDownloadServer();

      gameLib = new GameLibrary(getId(),
                                downloadServer);

      return gameLib;
   }
   
   public String getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public String getClassName() {
      return className;
   }

   public String getRelativeDir() {
      return relativeDir;
   }

   public String getRoomPrefix() {
      return roomPrefix;
   }

   public String getRoomImage() {
      return roomImage;
   }

   /**
    * Joins the resource directory and the image name with a forward slash.
    */
   public String getRoomImageFilename() {
      return getDir() + "/" + getRoomImage();
   }

   /**
    * Picks the relative or the root-prefixed form according to GUB.loadFilesAsResource.
    */
   public String getDir() {
      return getDir(GUB.loadFilesAsResource());
   }

   /**
    * With useRelativePath the relative directory is returned unchanged. Otherwise it is appended
    * directly to the root directory with no separator added, so root /opt/app/ and relative
    * plugins/chess give /opt/app/plugins/chess.
    */
   public String getDir(boolean useRelativePath) {
      if (useRelativePath) {
         return getRelativeDir();
      }

      return GUB.getRootDir() + getRelativeDir();
   }
   
   public String toString() {
      return name;
   }
   
   public GamePluginChatRoom createChatRoom() {
      return new GamePluginChatRoom();
   }

   public JComponent createSettingsComponent() {
      return (JComponent)createComponent(settingsClassName);
   }

   /**
    * Loads className reflectively and returns a new instance. It returns null when the name is
    * null or when loading, instantiating or the JComponent cast fails. The GamePluginSettings cast
    * sits outside the try, so a JComponent of another type raises ClassCastException to the
    * caller.
    */
   public static GamePluginSettings createComponent(String className) {
      if (className == null) {
         return null;
      }
      
      JComponent component;
      try {
         component = (JComponent)Util.loadClass(className).newInstance();
      } catch (Exception ex) {
         ex.printStackTrace();

         System.out.println("Can not find class " + className);

         return null;
      }

      return (GamePluginSettings)component;
   }

   /**
    * Inner class that reads the outer definition's fields on every call, so it reflects later
    * changes such as a decode.
    */
   public class GamePluginChatRoom {

      public String getId() {
         return id;
      }

      public String getName() {
         return name;
      }

      public String getRoomPrefix() {
         return roomPrefix;
      }

      public String toString() {
         return name;
      }
   }

   
   /**
    * For each jar path argument, converts backslashes to slashes, builds a jar: URL and reads its
    * manifest into a new definition, which prints and validates the values. Any error is printed,
    * and the next jar is still tried.
    */
   public static void main(String[] args) {
      for (int i = 0; i < args.length; i++) {
         String jarfile = args[i];
         jarfile = jarfile.replace('\\', '/');
 
         String urlString = "jar:file:" + jarfile + "!/";
         try {
            System.out.println("classload url: " + urlString);

            URL url = new URL(urlString);
            JarURLConnection connection = (JarURLConnection) url.openConnection();
            Manifest mf = connection.getManifest();
            GamePluginDefinition def = new GamePluginDefinition(mf);
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }
   }
}
