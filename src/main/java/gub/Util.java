/*
 * Collects the client's static helpers: per-OS data directories, Swing control and dialog builders
 * that center on a shared frame, lookups in one shared Properties object, and dice rolling.
 * rollDice picks the internal RandomDice or a pooled external generator from GUB.getDieRoller().
 * It also counts d6 faces into arrays that loadDieRolls and saveDieRolls sync with the user info
 * properties, and can log each d6 result to files opened through setDieRollerDirectory. uiCenter,
 * props, console and the roll counters are static state shared by every caller, so setProperties
 * must run before any property lookup and loadDieRolls before any d6 roll or resetDieRolls. A main
 * entry point converts board attribute files between the streamed text form and JSON.
 */
package gub;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;
import com.formdev.flatlaf.FlatLightLaf;
import com.github.weisj.darklaf.DarkLaf;

import gub.board.GameBoardAttributes;
import gub.plugins.game.LibraryFileCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.random.QRandomIo;
import pd.random.RanMtRandom;
import pd.random.Random;
import pd.random.RandomConnectionPool;
import pd.random.RandomOrg;
import pd.random.RanecuRandom;
import pd.random.RanluxRandom;
import pd.random.RanmarRandom;
import pd.random.ServerConnectionException;
import pd.sgbeal.file.TextFile;
import pd.sgbeal.ui.JMenuPlus;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.Console;

/**
 * Every member is static, and the private constructor means the eager instance in that is the only
 * one ever created.
 */
public class Util 
implements GUBProperties
{
   /**
    * Parent and centering reference for dialogs and centerComponent; while it is null,
    * centerComponent does nothing and dialogs given a non-null parent are not shown.
    */
   public static Frame uiCenter = null;

   /**
    * When set, console() sends its text here instead of to standard output.
    */
   static Console console;
   static String loginName;
   /**
    * Shared settings used by every getProperty overload; it stays null until setProperties, so
    * lookups before that throw.
    */
   static Properties props;
   /**
    * Recomputed from the "debug.output" key each time setProperties is called; debug() prints only
    * while it is true.
    */
   static boolean debugOutput = false;
   static ColorHandler colorHandler = ColorHandler.getSharedInstance();
   /**
    * Internal roller behind internalNextRoll; its class loader is also the fallback in loadClass.
    */
   static RandomDice rand = new RandomDice();
   static boolean isWindowsOs;
   static boolean isJDK11;

   // 0-base array number represents number held sorted from 1 to 6.
   // Access the information by subtracting one from the die roll number.
   // ie. To access how many 6's were rolled, look at 5 (being 6-1)
   static int[] internalD6Rolls;
   /**
    * Same face-minus-one indexing as internalD6Rolls, but counts only rolls that the external
    * roller produced.
    */
   static int[] externalD6Rolls;
   static int internalTotalRolls;    // tracks how many rolls of the internalD6Rolls
   static int externalTotalRolls;    // tracks how many rolls of the externalD6Rolls

   /**
    * Powers of ten from 1 to 1e9, built once by the static block so round avoids a loop for 0 to 9
    * places.
    */
   static double[] multipliers;

/**
 * Created when the class loads; the private constructor is only reachable from here.
 */
static Util that = new Util();

   // one connection pool per external die roller type
   static Map<Integer, RandomConnectionPool> randomConnections = new HashMap<>();
   /**
    * Cached roller choice. rollDice recomputes it whenever the configured roller differs from
    * lastUseExternalRoller, and sets it to true when an external roll fails.
    */
   static boolean useIntRoller;
   /**
    * Roller id recorded on the first rollDice call and compared with the current setting on every
    * later call.
    */
   static int lastUseExternalRoller;
   /**
    * False until the first rollDice call, which then records the roller id and the initial choice.
    */
   static boolean initializeRoller;
   /**
    * Directory that openLoggers writes the two d6 log files into.
    */
   static String dieRollerDir;
   /**
    * Null whenever d6 logging is off; while open, every internally rolled d6 result is written as
    * one line.
    */
   static Writer internalDie6Log;
   static Writer externalDie6Log;

   static {
      // Both flags are computed once at class load and returned by isWindows and isJDK11.
      isWindowsOs = System.getProperty("os.name").startsWith("Windows");
      isJDK11 = System.getProperty("java.version").startsWith("1.1.");

      // Fills multipliers so that index i holds ten to the power i: index 0 holds 1, index 3 holds
      // 1000, index 9 holds 1e9.
      multipliers = new double[10];
      double x = 1;
      for (int i = 0; i < 10; ++i) {
         multipliers[i] = x;
         x *= 10;
      }
   }

   // cannot instantiate outside class
   private Util(){}

    /**
     * 
     * @return True if running on a Mac
     */
   public static boolean isRunningOnMac() {
        // The os.name property can be missing, in which case the answer is false.
        String os = System.getProperty("os.name");
        if (os == null)
            return false;
       return os.indexOf("Mac") >= 0;
   }

  /** Returns the path of the alternate root directory for this os
   * Ex. C:\Documents and Settings\User Name\Application Data\Acme Studio\SFU Online Client\  under Windows XP
   * 
   *  Used to return user specific files instead of files for all on this machine
   * 
   * @return The canonical path of this runtime environment
   */
   public static String getAlternateRootDir() {
      // On Windows the folder is picked by an exact match on os.version, and any unmatched version
      // falls back to the current directory. Every returned path ends in a separator so callers
      // can append file names directly.
      if (isWindows()) {
          boolean usesWindows7 = "6.0".equals(System.getProperty("os.version"));
         boolean usesWindows2000 = "5.0".equals(System.getProperty("os.version"));
         boolean usesWindowsXP = "5.1".equals(System.getProperty("os.version"));
          if (usesWindows7) {
              return getHomeDir() + File.separator + "Acme Studio\\SFU Online Client" + File.separator;
          } else if (usesWindowsXP) {
            return getHomeDir() + File.separator + "Application Data\\Acme Studio\\SFU Online Client" + File.separator;
         } else if (usesWindows2000) {
            return getHomeDir() + File.separator + "Acme Studio\\SFU Online Client" + File.separator;
         } else {
            return getCurrentDir() + File.separator;
         }
      } else if (isRunningOnMac()) {
          return getHomeDir() + File.separator + "Library/SFU Online Client" + File.separator;
      } else { // for all other operating systems.
         return getHomeDir() + File.separator + ".sfu_online_client" + File.separator;
      }
   }
   
    /**
     * Driven only by the rootPerOs system property being exactly "sandbox"; getOsSpecificRootDir
     * uses it to move the Mac folder under Documents.
     */
    public static boolean isSandboxed() {
        return "sandbox".equals(System.getProperty("rootPerOs"));
    }

    /** Returns the path of an OS directory for this os
    * Ex. $HOME/Library/Application Support/SFU Online Client/  under Macintosh OSX
    * 
    * Used to return specific files for this os for all user on machine
    * 
    * @return The canonical path of this runtime environment
    */
   public static String getOsSpecificRootDir() {
      // Follows getAlternateRootDir, with two differences: a Windows run whose jpackage property
      // is "1" gets an "app" subfolder, and a sandboxed Mac run uses Documents. The os.version
      // matches are tested first, so they win over the jpackage flag.
      if (isWindows()) {
          
          boolean usesWindows7 = "6.0".equals(System.getProperty("os.version"));
         boolean usesWindows2000 = "5.0".equals(System.getProperty("os.version"));
         boolean usesWindowsXP = "5.1".equals(System.getProperty("os.version"));
          boolean isJPackageApp = "1".equals(System.getProperty("jpackage"));
          if (usesWindows7) {
            return getHomeDir() + File.separator + "Acme Studio\\SFU Online Client" + File.separator;
          }
         if (usesWindowsXP) {
            return getHomeDir() + File.separator + "Application Data\\Acme Studio\\SFU Online Client" + File.separator;
         } 
         if (usesWindows2000) {
            return getHomeDir() + File.separator + "Acme Studio\\SFU Online Client" + File.separator;
         } 
         if (isJPackageApp) {
             // jpackage application: use the "app" subfolder
             return getCurrentDir() + File.separator + "app" + File.separator;
         }
         return getCurrentDir() + File.separator;
      } else if (isRunningOnMac()) {
          if (isSandboxed()) {
                // sandboxed environment
               return getHomeDir() + File.separator + "Documents/SFU Online Client" + File.separator;
            } else
                return getHomeDir() + File.separator + "Library/Application Support/SFU Online Client" + File.separator;
      } else { // for all other operating systems.
         return getHomeDir() + File.separator + ".sfu_online_client" + File.separator;
      }
   }

   /**
    * Loads a JMenu from a resource file.
    */
   public static JMenu loadMenu(String filename, ActionListener listener) {
       // The resource stream is buffered before parsing.
       return MenuUtil.createMenu(new BufferedInputStream(StreamUtil.getResourceStream(filename)), listener);
   }

   /**
    * Fills a JMenuBar from a resource file.
    */
   public static void loadMenuBar(String filename, JMenuBar menuBar, ActionListener listener) {
      // Every call prints the resource name to standard output.
      System.out.println("loadMenuBar: file "+filename);
       MenuUtil.createMenuBar(new BufferedInputStream(StreamUtil.getResourceStream(filename)), menuBar, listener);
   }

   /**
    * Fills a JPopupMenu from a resource file.
    */
   public static void loadPopupMenu(String filename, JPopupMenu menuBar, ActionListener listener) {
       MenuUtil.createPopupMenu(new BufferedInputStream(StreamUtil.getResourceStream(filename)), menuBar, listener);
   }

   public static boolean isModalDlgUp() {
       // Checks every frame in the JVM and stops at the first one that has a modal dialog open.
       Frame[] fs = Frame.getFrames();
       for (int i = 0; i < fs.length; i++) {
           if (UIUtil.isModalDialogOpen(fs[i]))
               return true;
       }
       return false;
   }

   /**
    * Checks the given frame first and then the main UI window; if GUB has no instance yet, only
    * the given frame counts.
    */
   public static boolean isModalDlgUp(Frame frame) {
       if (UIUtil.isModalDialogOpen(frame))
           return true;
       // we now know the main frame isn't active - let's make sure the main UI window isn't
       if (GUB.getGUB()==null)
           return false;
       if (UIUtil.isModalDialogOpen(GUB.getGUB().getUI()))
           return true;
       // we now know there are no open Dialogs
       return false;
   }

   public static void adjustWindow(Window window) {
      // Only width and height are shrunk, never the position, so the window ends at the screen
      // edge. Example: on a 1920-wide screen, x=1500 with width 600 becomes width 420.
      Rectangle rect = window.getBounds();
      
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      if ((rect.x + rect.width) > dim.width ||
          (rect.y + rect.height) > dim.height) {
         Rectangle newRect = new Rectangle();
         newRect.x = rect.x;
         newRect.y = rect.y;
         newRect.height = rect.height;
         newRect.width = rect.width;
         
         if ((newRect.x + newRect.width) > dim.width) {
            newRect.width = dim.width - newRect.x;
         }
         if ((newRect.y + newRect.height) > dim.height) {
            newRect.height = dim.height - newRect.y;
         }
         
         window.setBounds(newRect);
      }
   }

   public static boolean isWindows(){ return isWindowsOs; }
   public static boolean isJDK11(){ return isJDK11; }

   /** 
    * The die rolls, both internal and external are loaded from the user.info file
    * and put in an array. The array index is the face value minus one.
    */
   public static void loadDieRolls(){
      // Both arrays are reallocated on every call, so in-memory counts that were not saved are
      // lost. Keys "...DieRoll0" to "...DieRoll5" hold faces 1 to 6, and a missing key reads as 0.
      internalD6Rolls = new int[6];
      externalD6Rolls = new int[6];
      for (int i = 0; i < 6; i++){
         externalD6Rolls[i] = GUB.getUserInfoPropInt("externalDieRoll" + i, 0);
      }
      externalTotalRolls = GUB.getUserInfoPropInt("externalTotalRolls", 0);
      for (int i = 0; i < 6; i++){
         internalD6Rolls[i] = GUB.getUserInfoPropInt("internalDieRoll" + i, 0);
      }
      internalTotalRolls = GUB.getUserInfoPropInt("internalTotalRolls", 0);      
   }   
   
   /** 
    * The die rolls, both internal and external are saved to the user.info file
    */
   public static void saveDieRolls(){ 
      // Each array is written only if it exists, so calling this before loadDieRolls writes
      // nothing.
      if (internalD6Rolls != null){      
         for (int i = 0; i < 6; i++){
            GUB.setUserInfoProp("internalDieRoll" + i, internalD6Rolls[i]);
         }
         GUB.setUserInfoProp("internalTotalRolls", internalTotalRolls);
      }
      if (externalD6Rolls != null){ // only save if it was used
         for (int i = 0; i < 6; i++){
            GUB.setUserInfoProp("externalDieRoll" + i, externalD6Rolls[i]);
         }
         GUB.setUserInfoProp("externalTotalRolls", externalTotalRolls);
      }
   }   
   
   /** 
    * The die rolls, both internal and external are reset to zero
    */
   public static void resetDieRolls(){
      // Requires loadDieRolls to have allocated both arrays; the cleared values reach user info
      // only on the next saveDieRolls.
      for (int i = 0; i < 6; i++){
         internalD6Rolls[i] = 0;
      }
      internalTotalRolls = 0;
      for (int i = 0; i < 6; i++){
         externalD6Rolls[i] = 0;
      }
      externalTotalRolls = 0;      
   }      
 
   /**
    * Gets the total number of d6 rolls from the internal die roller.
    * 
    * @return 
    *   The total number of die rolls from the internal roller
    */
   public static int getInternalTotalRolls(){ return internalTotalRolls; }      
   
   /**
    * Gets the counts of the faces of the d6 rolls:
    * index 0 is for total number of 1's rolled, index 1 is for 2's, and so on.
    * <p>
    * NOTE: this counts only rolls made with the internal roller function
    * @return 
    *   An array of integers that show roll results
    */
   public static int[] getInternalDieRolls(){ return internalD6Rolls; }
   
   /**
    * Gets the total number of d6 rolls from the external selectable dice roller.
    * 
    * @return 
    *   The total number of die rolls from the external selectable dice roller.
    */
   public static int getExternalTotalRolls(){ return externalTotalRolls; }         
   /**
    * Gets the counts of the faces of the d6 rolls:
    * index 0 is for total number of 1's rolled, index 1 is for 2's, and so on.
    * <p>
    * NOTE: this counts only rolls made with an external dice roller
    * @return 
    *   An array of integers that show roll results
    */   
   public static int[] getExternalDieRolls(){ return externalD6Rolls; }    
   
   /** 
    * does the file exist in the library cache?
    **/
   public static boolean existsInLibrary(String file, String library) {
       // The cache is looked up by the plugin file, and library names the entry inside it; a
       // plugin with no cache counts as missing.
       LibraryFileCache cache = GUB.getGameLibraryCache(file);
       if (cache==null)
           return false;
       return cache.exists(library);
   }

   /** 
    *  Loads the image from the library cache. If there is an error, then
    *  throw a filenotfound exception.
    *  @param library  The name of the library file or relative subdirectory   
    **/
   public static ImageIcon loadLibraryImage(String file, String library)
   throws FileNotFoundException
   {
       // A missing cache and a failed read both surface as FileNotFoundException, so callers
       // handle a single exception type.
       LibraryFileCache cache = GUB.getGameLibraryCache(file);
       if (cache==null)
           throw new FileNotFoundException("No Library Cache found for plugin "+file);
       ImageIcon img = null;
       byte[] imgdata;
       try {
           imgdata = cache.get(library);
       } catch (IOException ioe) {
           throw new FileNotFoundException("Library Cache Problem (Message: "+ioe.getMessage()+") for file "+library+" for plugin "+file);
       }
       // Toolkit images load lazily, so the image goes through UIUtil.waitToBeLoaded before it is
       // wrapped in the icon.
       Image image = Toolkit.getDefaultToolkit().createImage(imgdata);
       UIUtil.waitToBeLoaded(image);
       img = new ImageIcon(image);
       return img;
   }

   /** 
    * Returns the raw bytes of a file from the library cache.
    **/
   public static byte[] getLibraryFile(String file, String library)
   throws FileNotFoundException
   {
       // Same lookup and error mapping as loadLibraryImage, but the raw bytes are returned without
       // being decoded.
       LibraryFileCache cache = GUB.getGameLibraryCache(file);
       if (cache==null)
           throw new FileNotFoundException("No Library Cache found for plugin "+file);
       byte[] imgdata;
       try {
           imgdata = cache.get(library);
       } catch (IOException ioe) {
           throw new FileNotFoundException("Library Cache Problem (Message: "+ioe.getMessage()+") for file "+library+" for plugin "+file);
       }
       return imgdata;
   }

   /** 
    *  Loads the image, either from a resource or from the file system
    *  @param isResource  <code>true</code> if the 'path' is a resource name -
    *                 else it's a path in the filesystem.
    *  @param filePath  The file path or resource name relative to either the filesystem
    *                    or a jar file where this class was loaded from.
    **/
   public static ImageIcon loadImage(String filePath, boolean isResource)
   throws FileNotFoundException
   {
      // There is no fallback between the two modes: a missing resource does not try the
      // filesystem, and both misses end in the FileNotFoundException below.
      if (isResource) {
         URL u = ReaderUtil.getResourceURL(filePath);
         if (u != null) {
            return new ImageIcon(u);
         }
      }
      else {
         if (new File(filePath).exists()) {
            return new ImageIcon(filePath);
         }
      }
      throw new FileNotFoundException(filePath);
   }
   
   /** 
    *  Loads the image, either from a resource or from the file system
    *  @param filePath  The file path or resource name relative to either the filesystem
    *                    or a jar file where this class was loaded from.
    *  @param description   label description
    *  @param isResource  <code>true</code> if the 'path' is a resource name -
    *                 else it's a path in the filesystem.
    **/
   public static ImageIcon loadImage(String filePath, String description, boolean isResource)
   throws FileNotFoundException
   {
      // Same resolution as the two-argument overload, with the description attached to the icon.
      if (isResource) {
         URL u = ReaderUtil.getResourceURL(filePath); 
         if (u != null) {
            return new ImageIcon(u, description);
         }
      }
      else {
         if (new File(filePath).exists()) {
            return new ImageIcon(filePath, description);
         }
      }
      throw new FileNotFoundException(filePath);
   }
   
   /**
    * Returns the first Frame found with the parent search stopping at the given dialog
    */
   public static Frame getFirstFrame(Dialog d){
       return UIUtil.getFirstFrame(d);
   }
   /**
    * Returns the first Frame found with the parent search starting at the given component
    */
   public static Frame getFirstFrame(Component c){
       return UIUtil.getFirstFrame(c);
   }
   
   /**
    * Translates the position of a component to reside in the center of the applications frame.
    */
   public static void centerComponent(Component c) {
      // Does nothing until setUICenter has supplied a frame.
      Component center = uiCenter;
      if (center == null)
         return;
      
      int width = c.getSize().width;
      int height = c.getSize().height;
      
      // Places the component's center on the frame's center. Example: a frame at (100,50) sized
      // 800x600 and a 200x100 component give (400,300).
      c.setLocation(
         (center.getLocation().x + (center.getSize().width / 2)) - (width / 2),
         (center.getLocation().y + (center.getSize().height / 2)) - (height / 2));
   }
   
   public static JButton makeButton(String text, String command,
                             ActionListener listener) {
      JButton button = new JButton(text);
      button.setActionCommand(command);
      button.addActionListener(listener);
      return button;
   }
   
   public static JButton makeButton(String text, String command,
                             String image, ActionListener listener, boolean isResource) {
      // The loaded image becomes the button icon; a missing image only produces a debug message.
      JButton button = makeButton(text, command, listener);
      try {
         button.setIcon(loadImage(image, isResource));
      } catch (FileNotFoundException e) {
         debug("Image file "+image+" not found");
      }
      return(button);
   }
   
   public static JRadioButton makeRadioButton(String text, String command,
                                       ActionListener listener, boolean selected) {
      JRadioButton rb = new JRadioButton(text, selected);
      rb.setActionCommand(command);
      rb.addActionListener(listener);
      return(rb);
   }
   
   public static JRadioButton makeRadioButton(String text, String command,
                                       ActionListener listener) {
      // Starts unselected.
      return makeRadioButton(text, command, listener, false);
   }
   
   public static JCheckBoxMenuItem makeCBMenuItem(String text, String command,
                                           ActionListener listener, boolean selected) {
      JCheckBoxMenuItem mi = new JCheckBoxMenuItem(text, selected);
      mi.setActionCommand(command);
      mi.addActionListener(listener);
      return(mi);
   }
   
   public static JCheckBoxMenuItem makeCBMenuItem(String text, String command,
                                           ActionListener listener) {
      // Starts unchecked.
      return makeCBMenuItem(text, command, listener, false);
   }
   
   public static JMenuItem makeJMenuItem(String text, String command, ActionListener al) {
      JMenuItem mi = new JMenuItem(text);
      mi.setActionCommand(command);
      mi.addActionListener(al);
      return(mi);
   }
   
   public static Frame getUICenter() {
      return uiCenter;
   }
   
   public static void setUICenter(Frame frame) {
      uiCenter = frame;
   }
   
   /** 
    * Sets the references to the console used in Util 
    * @see #console(String)
    */
   public static void setConsole( Console consoleRef) { 
      // Passing null sends console() output back to standard output.
      console = consoleRef; 
   }

   /**
    * Outputs text to a console. If no console has been set, it will output text 
    * to the system.out.
    * @see #setConsole(Console)
    */
   public static void console(String text) {
      // Without a console, lines go to standard output prefixed with "- ".
      if (console == null) {
         System.out.println("- " + text);
      } else {
         console.console(text);
      }
   }
   
   /** If this is a debug run, output text to system.err */
   public static void debug(String text) {
      // Prints only when debugOutput was turned on by the last setProperties call.
      if (debugOutput) System.err.println("DEBUG: "+text);
   }

   /**
    * @return Returns the loginName.
    */
   public static String getLoginName() {
      // Falls back to the OS user name on first use; setLoginName(null) makes the next call read
      // it again.
      if (loginName == null) {
         loginName = System.getProperty("user.name");
      }
      return loginName;
   }
   
   /**
    * @param loginName The loginName to set.
    */
   public static void setLoginName(String loginName) {
      Util.loginName = loginName;
   }  

   public static void errorDialog(String text) {
       // Uses uiCenter as the component, so the dialog appears only if uiCenter is null or
       // uiCenter is set.
       errorDialog(uiCenter, text);
   }
   
   public static void errorDialog(Component component, String text) {
      // The message always goes to the console, whether or not a dialog follows.
      console("ERROR: " + text);
      
      // A null component shows an unparented dialog. A non-null component is not used as the
      // parent: the dialog is parented to uiCenter, and nothing is shown when uiCenter is null.
      if (component == null){
         JOptionPane.showMessageDialog(component, text , "Error!",
                                            JOptionPane.ERROR_MESSAGE);
      } else if (uiCenter != null) {
         JOptionPane.showMessageDialog(uiCenter, text , "Error!",
                                            JOptionPane.ERROR_MESSAGE);
      }
   }

   public static void okDialog(String text) {
       okDialog(uiCenter, text);
   }

   public static void okDialog(Component parent, String text) {
      // Same parent rule as errorDialog: null gives an unparented dialog, and otherwise uiCenter
      // is the parent if it is set.
      if (parent == null){
         JOptionPane.showMessageDialog(parent, text, "Info!",
                                       JOptionPane.INFORMATION_MESSAGE);
      } else if (uiCenter != null) {
         JOptionPane.showMessageDialog(uiCenter, text, "Info!",
                                       JOptionPane.INFORMATION_MESSAGE);
      }
   }
   
   /**
    * @return props.
    */
   public static Properties getProperties() {
      return props;
   }
   
   public static String getProperty(String key, String defaultValue) {
      // The default is returned only when the key is absent, and props must already be set.
      return props.getProperty(key, defaultValue);
   }
	public static String getProperty(String key) {
      return props.getProperty(key);
   }
   
   /**
    * @param value
    */
   public static void setProperties(Properties value) {
      // props is assigned before isDebug runs because isDebug reads it back; a null value makes
      // isDebug throw.
      props = value;
	  debugOutput = isDebug();
   }

	private static boolean isDebug() {
		Properties p = getProperties();
		// Debug output is on only when the value is exactly "1".
		String val = p.getProperty("debug.output");
		return val != null && val.equals("1");
	}

   public static boolean getBooleanProperty(String key) {
      return booleanValue(getProperty(key));
   }

   /**
    * The default goes in as a string so that a missing key parses back to the requested boolean.
    */
   public static boolean getBooleanProperty(String key, boolean defaultValue) {
      boolean ret;
      if (defaultValue)
         ret = booleanValue(getProperty(key, "true"));
      else
         ret = booleanValue(getProperty(key, "false"));
      return ret;
   }
   
   /**
    * Accepts TRUE, 1, ON or YES in any case; a null value throws inside the try, so null and any
    * other text give false.
    */
   public static boolean booleanValue(String value) {
      boolean returnValue = false;
      try {
          value.toUpperCase();
         if (value.equalsIgnoreCase("TRUE") || 
             value.equalsIgnoreCase("1") ||
            value.equalsIgnoreCase("ON") ||
             value.equalsIgnoreCase("YES"))
            returnValue = true;
      }
      catch (Exception e) { }
      
      return returnValue;
   }

   public static JMenuPlus makeColorSelectionMenu(String title, ActionListener listener,  String colorName){
      // Every color menu comes from the one shared ColorHandler.
      return colorHandler.getJMenu(title, listener, colorName);
   }

   public static ColorHandler getColorHandler() {
      return colorHandler;
   }

   /**
    * Roller id 0 means the internal roller; any other id selects an external generator in
    * externalNextRoll.
    */
   static boolean calcInternalRoller() {
      return GUB.getDieRoller() == 0;
   }

   /**
    * A null directory stops logging and anything else starts it. Files already open stay open, so
    * changing the directory has no effect until the loggers are closed.
    */
   public static void setDieRollerDirectory(String dir) {
      dieRollerDir = dir;
	    if (dir == null) closeLoggers() ;
	    else  openLoggers();
   }

	public static void openLoggers() {
	   if (internalDie6Log == null) {
	      try {
			   // FileWriter truncates an existing log. If opening fails the writer stays null, so
			   // rolls are simply not logged.
			   internalDie6Log = new BufferedWriter(new FileWriter(dieRollerDir+"/d6rolls_internal.log"));
			   internalDie6Log.write("Start\n");
	      } catch (IOException e) {} // do nothing.
      }
	   if (externalDie6Log == null) {
	      try {
				externalDie6Log = new BufferedWriter(new FileWriter(dieRollerDir+"/d6rolls_external.log"));
				externalDie6Log.write("Start\n");
         }  catch (IOException e) {} // do nothing.
      }
	}

	/**
	 * Each writer gets an "End" line, is closed and is then set to null so a later openLoggers can
	 * reopen it.
	 */
	public static void closeLoggers() {
		if (internalDie6Log != null) {
			try { 
				internalDie6Log.write("End\n");
				internalDie6Log.flush();
				internalDie6Log.close();
         } catch (IOException e) {} // do nothing
         internalDie6Log = null;
      }
		if (externalDie6Log != null) {
			try {
				externalDie6Log.write("End\n");
				externalDie6Log.flush();
				externalDie6Log.close();
         } catch (IOException e) {} // do nothing
         externalDie6Log = null;
      }
	}

	 public static int[] rollDice(int num, int range) {
      // The first call records the current roller id and whether it is the internal one.
      if (!initializeRoller) {
         initializeRoller = true;
         lastUseExternalRoller = GUB.getDieRoller();
			useIntRoller = calcInternalRoller();
      }

      boolean internalRoller;

      // Example: the first call saw id 2; if the setting is now 0, useIntRoller becomes true on
      // this and every later call while the setting stays different from 2.
      if (lastUseExternalRoller != GUB.getDieRoller()) {
         useIntRoller = calcInternalRoller();
      }
      internalRoller = useIntRoller;

      // Offline mode forces the internal roller for this call only and leaves useIntRoller
      // unchanged.
      if (GUB.getGUB().isWorkOffline()) {
			internalRoller = true;
      }
		// Returns null for no dice or fewer than two faces, after the roller choice has already
		// been made.
		if (num <= 0 || range <= 1) return null;
	
      int[] result = new int[num];

		for(int i = 0; i < num; ++i) {
			if (internalRoller) {
				result[i] = internalNextRoll(range);
			} else {
				try {
					result[i] = externalNextRoll(range);
				} catch (ServerConnectionException we) {	// fall back to the internal roller
					internalRoller = true;
					useIntRoller = true;
					result[i] = internalNextRoll(range);
				}
			}
			// Track die rolls per face for d6.
			if (range == 6)
			{
				if (internalRoller)
				{
					++internalD6Rolls[result[i]-1];
					++internalTotalRolls;	// tracks how many rolls of the internalD6Rolls
					if (internalDie6Log != null) {
						try { internalDie6Log.write(result[i] + "\n"); } catch (IOException e) {} // do nothing
					}
				}
				else
				{
					++externalD6Rolls[result[i]-1];
					++externalTotalRolls;	// tracks how many rolls of the externalD6Rolls
					if (externalDie6Log != null) {
						try { externalDie6Log.write(result[i] + "\n"); } catch (IOException e) {} // do nothing
					}
				}
			}
         
		}
		return result;
	}

	public static int internalNextRoll(int range) {
      // Adds one so the value can be used as a 1-based face, as rollDice's result-1 indexing
      // requires.
      return rand.rollDie(range) + 1;
	}

	public static int externalNextRoll(int range) throws ServerConnectionException {
		RandomConnectionPool pool;
		Random rnd;
		// Keeps one pool per roller id and, inside each pool, one generator per range, created the
		// first time that range is rolled.
		Integer die = GUB.getDieRoller();
		if (null == (pool = randomConnections.get(die))) {
			pool = new RandomConnectionPool();
			randomConnections.put(die, pool);
		}
		rnd = pool.getRandom(range);
		if (null == rnd) {

         // Ids 1 to 6 select the generator class. Each is built with the arguments 1 and range and
         // cached in the pool for later rolls of the same range.
         switch (die){
            case 1 : rnd = new RandomOrg(1, range);
            break;
            case 2 : rnd = new RanluxRandom(1, range);
            break;
            case 3 : rnd = new RanmarRandom(1, range);
            break;
            case 4 : rnd = new RanecuRandom(1, range);
            break;
            case 5 : rnd = new RanMtRandom(1, range);
            break;
            case 6 : rnd = new QRandomIo(1, range);
            break;
            default :
            break;
         }
			pool.setRandom(range, rnd);
		}
		// A ServerConnectionException from the generator propagates to rollDice, which switches to
		// the internal roller.
		return rnd.next();
	}

   /**
    * Removes any mix of trailing CR and LF characters: "a\r\n\n" becomes "a", and a string of only
    * newlines becomes "".
    */
   public static String chomp(String line){
      StringBuffer buf = new StringBuffer(line);
      while (buf.length() > 0){
         char last = buf.charAt(buf.length()-1);
         if (last == '\n' || last == '\r') buf.setLength(buf.length()-1);
         else return buf.toString();
      }
      return buf.toString();
   }   
   
   public static List<String> splitString(String input, char token) {
      // Wraps the single character in a one-character String for StringSplitter.
      char[] chtmp = new char[1];
      chtmp[0] = token;
      return StringSplitter.splitString(input, new String(chtmp));
   }
   
   public static String joinString(List<String> items, char token) {
       StringBuilder sb = new StringBuilder();
       boolean first = true;
       // The separator goes only between items: ["a","b"] with ',' gives "a,b", and an empty list
       // gives "".
       for (String item : items ) {
           if (!first)
               sb.append(token);
           sb.append(item);
           first = false;
       }
       return sb.toString();
   }

   /**
    * Replaces matches from left to right without overlap: "aaa" with key "aa" and rep "b" gives
    * "ba". The capacity is only a sizing hint.
    */
   public static String replaceString(String s, String key, String rep) {
      StringBuffer buf = new StringBuffer();
      char[] schar = s.toCharArray();
      char[] keychar = key.toCharArray();
      buf.ensureCapacity(s.length()*rep.length());
      int i = 0;
      for (;i < schar.length;) {
         // Once fewer characters remain than the key length, no match is possible, so the tail is
         // copied as it is.
         if (i+keychar.length > schar.length) {
            for (;i < schar.length;)
               buf.append(schar[i++]);
            break;
         }
         int offset = 0;
         // Counts how many key characters match at position i; a full count means a match.
         for (;offset < keychar.length && schar[i+offset] == keychar[offset];++offset) ;

         if (offset < keychar.length) // no match
            buf.append(schar[i++]);
         else { // matches replace instead
            buf.append(rep);
            i += keychar.length;
         }
      }
      return buf.toString();
   }

   public static String[] convertToStringArray(Vector v) {
      // A null Vector gives null; copyInto needs every element to be a String.
      if (v == null) {
        return null;
      }
      String[] str = new String[v.size()];
      v.copyInto(str);
      return str;
   }

   public static Vector convertToVector(Object[] arr) {
      if (arr == null) {
        return null;
      }
      Vector v = new Vector();
      // setSize creates the slots first so setElementAt can fill them in array order.
      v.setSize(arr.length);
      for (int i = 0; i < arr.length; i++) {
          v.setElementAt(arr[i], i);
      }
      return v;
   }


   public static Point[] convertBufferToPtArray(StringBuffer points) {
      // Expects "x,y|x,y" text. A malformed entry leaves a null slot instead of failing:
      // "3,4|bad|5,6" gives [(3,4), null, (5,6)].
      Vector strings = StringSplitter.splitStringBuffer(points, "|");
      Point[] pts = new Point[strings.size()];
      for(int i = 0; i < strings.size(); ++i) {
         String ptStr = (String)strings.elementAt(i);
         int commaIndex = ptStr.indexOf(',');
         try {
            String s1 = ptStr.substring(0, commaIndex);
            Integer t1 = Integer.valueOf(s1);
            int x = t1.intValue();
            String s2 = ptStr.substring(commaIndex+1);
            Integer t2 = Integer.valueOf(s2);
            int y = t2.intValue();
            pts[i] = new Point(x, y);
         } catch (Throwable t) {}
      }
      return pts;
   }

   /**
    *  Join subpath to parent path. parent path and subpath names are assumed to contain
    *  directory separators in the same style (e.g. either POSIX style or
    *  Windows style.
    *  @param parentPath  the parent path
    *  @param subPath name of the directory or file to join to the parent path
    *  @param useForwardSlash  separate parent path and subPath by a forward slash instead of the
    *  platform separator; if false, an absolute subPath is returned unchanged.
    */
   public static String getFullPath(String parentPath, String subpath, boolean useForwardSlash) {
    // An absolute subpath is returned as it is only in platform-separator mode; forward-slash mode
    // always joins.
    if (!useForwardSlash && new File(subpath).isAbsolute())
        return subpath;
    // No second separator is added if the parent already ends with one: "/a/" plus "b" gives
    // "/a/b".
    if (parentPath.endsWith(File.separator) || parentPath.endsWith("/")) {
        return parentPath + subpath;
    } else {
        if (useForwardSlash)
           return parentPath + "/"+subpath;
        else
           return parentPath + File.separator+subpath;
    }
   }

   public static String getCurrentDir() {
      // Reads the curDir system property, defaulting to "."; the absolute form of "." ends in a
      // separator and a dot, which are trimmed off, so "/home/x/." becomes "/home/x".
      String curDir = System.getProperty("curDir", ".");
      File file = new File(curDir);
	   String ret = file.getAbsolutePath();
      if (ret.endsWith(File.separator+".")) {
         ret = ret.substring(0, ret.length()-2);
      }
      return ret;
   }

   public static String getTempDir() {
      String tempDir = System.getProperty("java.io.tmpdir");
      // The trailing separator is removed so callers can add their own without doubling it.
      if (tempDir == null) return null;
      if (tempDir.endsWith(File.separator)) {
         tempDir = tempDir.substring(0, tempDir.length()-1);
      }
      return tempDir;
   }

   public static String getHomeDir() {
      String ud = System.getProperty("user.home");
      // Same trimming rule as getTempDir, applied to user.home; the OS root directory methods
      // build on this.
      if (ud == null) return null;
      if (ud.endsWith(File.separator)) {
         ud = ud.substring(0, ud.length()-1);
      }
      return ud;
   }

   /**
    * Produces "x,y,width,height", the form that StringToRect reads back.
    */
   public static String rectToString(Rectangle rect) {
      return rect.x+","+rect.y+","+rect.width+","+rect.height;
   }

   public static Rectangle StringToRect(String rectStr) {
      Vector strings = StringSplitter.splitString(rectStr, ",");
      Rectangle rect = new Rectangle();
      try {
         // Fields parsed before a failure are kept and the rest stay 0: "10,20" gives x=10, y=20,
         // width=0, height=0.
         rect.x = Integer.valueOf((String)strings.elementAt(0)).intValue();
         rect.y = Integer.valueOf((String)strings.elementAt(1)).intValue();
         rect.width = Integer.valueOf((String)strings.elementAt(2)).intValue();
         rect.height = Integer.valueOf((String)strings.elementAt(3)).intValue();
      } catch (Throwable t) {}
      return rect;
   }

   public static Window getWindowAncestor(Component c) {
      // The search starts at the parent, so a component that is itself a Window is not returned.
      Container cnt = c.getParent();
      while (cnt != null) {
         if (cnt instanceof Window) return (Window)cnt;
         cnt = cnt.getParent();
      }
      return null;
   }

   public static Class loadClass(String name) throws ClassNotFoundException {
      // A class loader stored in the system properties under "CustomClassLoader" wins; otherwise
      // the loader of RandomDice is used.
      ClassLoader cl = (ClassLoader)System.getProperties().get("CustomClassLoader");
      if (cl == null) {
         cl = rand.getClass().getClassLoader();
      }

      try {
         // The class is first loaded with initialization; if that fails, it is loaded through
         // cl.loadClass, which does not initialize it.
         return Class.forName(name, true, cl);
      } catch (ClassNotFoundException cnfe) {
         if (cl != null) {
            return cl.loadClass(name);
         } else {
            return Class.forName(name);
         }
      }
   }


   public static String getMSVersion() {
      // Missing keys appear as "null" in the result, and minor version and build number are joined
      // with no dot.
      Properties msprop = getMSVersionProperties();
      if (msprop == null) return null;
      return msprop.get("MajorVersion") + "." +
             msprop.get("MinorVersion") + 
             msprop.get("BuildNumber") + "." +
             msprop.get("BuildIncrement");
   }

   public static Properties getMSVersionProperties() {
      try {
         // Every reflection failure, including the class being absent, gives null.
         Class c =  Class.forName("com.ms.util.SystemVersionManager");
         Method m = c.getMethod("getVMVersion", new Class[] { } );
         return (Properties)m.invoke(null, new Object[] {});
      } catch (Throwable t) {
         return null;
      }
   }

   public static boolean checkJavaVersion() {
      final String java16 = "1.6";

      boolean supportedVersion = true;

      String javaVersion = System.getProperty("java.version");

      // This is a plain string comparison with "1.6": "1.8.0" passes because '8' sorts after '6',
      // and "11.0.2" passes because '1' sorts after '.'.
      if (javaVersion.compareTo(java16) >= 0) {
         supportedVersion = true;
      } else {
         supportedVersion = false;
      }

      return supportedVersion;
   }

   public static File enforceExtension(File file, String ext){
      // The match is case-sensitive, so "board.GO" with ".go" becomes "board.GO.go".
      if (file.getName().endsWith(ext)){
         return file;
      }
      return new File(file.getPath() + ext);
   }

   public static Vector copyVector(Vector v) {
      if (v == null) {
         return null;
      }
      // Shallow copy: the elements are shared, and only the Vector and its capacity are new.
      Vector ret = new Vector();
      for(int i = 0; i < v.size(); ++i) {
         ret.addElement(v.elementAt(i));
      }
      ret.trimToSize();
      return ret;
   }
   
   /**
    * Used to check if the file is contained in the passed in library
    * 
    * if the library is =     C:/Users/someone/GO/library
    * and the fileName is =   D:/Games/GoBoardLibrary/simpleGoBoard.go
    * then results would be False
    * 
    * if the library is =     C:/Users/someone/GO/library
    * and the fileName is =   C:/Users/someone/GO/library/simpleGoBoard.go
    * then results would be True
    * @param fileName the library file we are checking
    * @param libName the library 
    * @return True if the file is in the library, else False.
    */
   public static boolean inLibrary(String fileName, String libName) {
      // Both the raw and the normalized paths are printed to standard output for every check.
      String library = GUB.getLibraryDir(libName);
      System.out.println("inLibrary (before): path = <"+fileName+">, library Path = <"+library+">");
      // collapse doubled backslashes and doubled forward slashes
      String fixedLibName = library.replaceAll("\\\\\\\\", "\\\\").replaceAll("//", "/");
      String fileNameOSFixed = fileName.replaceAll("\\\\\\\\", "\\\\").replaceAll("//", "/");
      System.out.println("inLibrary (after): path = <"+fileNameOSFixed+">, library Path = <"+fixedLibName+">");
      // The test is a plain prefix check, case-insensitive on Windows and exact elsewhere.
      if (isWindowsOs)
         return fileNameOSFixed.toUpperCase().startsWith(fixedLibName.toUpperCase());
      else
         return fileNameOSFixed.startsWith(fixedLibName);
   }

   public static void saveColumnWidths(JTable table, String key) {
      TableColumnModel cmodel =  table.getColumnModel();
      StringBuffer sb = new StringBuffer();
      // Widths are saved comma-separated, in the column model's current order.
      for(int i = 0; i < cmodel.getColumnCount(); ++i) {
         if (i != 0) {
            sb.append(",");
         }
         TableColumn tc = cmodel.getColumn(i);
         sb.append(tc.getWidth());
         tc = null;
      }
      GUB.setUserInfoProp(key, sb.toString());
   }

   public static void restoreColumnWidths(JTable table, String key) {
      TableColumnModel cmodel =  table.getColumnModel();
      // A missing key reads as an empty string; if that does not parse to an array, nothing is
      // restored.
      String saved = GUB.getUserInfoProp(key, "");
      int[] colWidth = ValueUtil.getIntArrayValue(saved);
      if (colWidth == null) {
         return;
      }
      // Stops at whichever runs out first, the columns or the saved widths; an entry of -1 leaves
      // that column unchanged.
      for(int i = 0; i < cmodel.getColumnCount() && i < colWidth.length; ++i) {
         TableColumn tc = cmodel.getColumn(i);
         if (colWidth[i] != -1) {
            tc.setPreferredWidth(colWidth[i]);
            tc.setWidth(colWidth[i]);
         }
         tc = null;
      }
   }

   public static void saveWindowBounds(Window window, String key) {
      // The window bounds are stored through GUB's Rectangle overload, which
      // getUserInfoPropRectangle reads back.
      GUB.setUserInfoProp(key, window.getBounds());
   }

   public static void restoreWindowBounds(Window window, String key) {
      Rectangle r = GUB.getUserInfoPropRectangle(key, null);
      if (r != null) {
         Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
         // A saved corner within five pixels of the right or bottom edge, or beyond it, moves to
         // the origin and keeps its size. On a 1920x1080 screen, x=1918 triggers this because 1923
         // > 1920.
         if (r.x+5 > screenDim.width || r.y+5 > screenDim.height) {
            r.x = 0;
            r.y = 0;
         }
         window.setBounds(r);
      }
   }

   static double getMultiplier(int places) {
      // Values 0 to 9 come from the cache and larger ones are computed. round rejects negative
      // values before this is reached.
      if (places < 10) return multipliers[places];
      double x = 1;
      for (int i = 0; i < places; ++i)
         x *= 10;
      return x;
   }

   public static double round(double val, int places) {
      if (places < 0) throw new IllegalArgumentException("digits needs to be greater than or equal to 0");
      double multiplier = getMultiplier(places);
      // Rounds half up using floor(x+0.5): 2.5 at 0 places gives 3, and -2.5 gives -2, so ties
      // move toward positive infinity.
      return Math.floor(val*multiplier+0.5)/multiplier;
   }

   public static int compare(double val, double val2, int places) {
      // Both values are rounded before comparing: compare(1.004, 1.001, 2) returns 0 because both
      // round to 1.0.
      val = round(val, places);
      val2 = round(val2, places);
      if (val == val2) {
         return 0;
      } else if (val < val2) {
         return -1;
      }
      return 1;
   }

   public static boolean isJavaWebStartRunning() {
      // Only checks whether the property exists, not what it holds.
      String jwsv = System.getProperty("javawebstart.version");
      return jwsv != null;
   }

   public static String exportString(Object object) {
      // Null becomes an empty string instead of being streamed.
      if (object == null)
         return "";
      else
         return StreamUtil.streamObjectToString(object);
   }

   /**
    * converts an integer to a String of minimum width padded by zeros
    * @param value the value to put into the string
    * @param minimum the minimum size of the string being returned
    * @return The integer as a String.
    */
   public static String formatInteger(int value, int minimum) {
       // Uses the default locale's number format with grouping off and zero padding:
       // formatInteger(7,3) gives "007", and -7 gives "-007".
       java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
       nf.setMinimumIntegerDigits(minimum);
       nf.setGroupingUsed(false);
       return nf.format(value);
   }

   public static void main(String[] args) {
      // Command-line converter. args[0] is the mode, args[1] the input file and args[2] the output
      // file. Exit codes: 0 success, 50 missing input (from_json only), 100 other I/O error, 200 a
      // null result or any other failure; the output file is written before a null result is
      // reported.
      if(args[0].equals("-to_json")) {
         try {
            TextFile tf = new TextFile(args[1]);
            tf.readFile();
            String text = tf.getText();
            StringBuilder sb = new StringBuilder(text);
            StringBuffer content = new StringBuffer();
            // Drops every whitespace character before deserializing, including whitespace inside
            // values.
            for(int i = 0; i < sb.length(); ++i) {
               char ch = sb.charAt(i);
               if (!Character.isSpace(ch)) {
                  content.append(ch);
               }
            }
            GameBoardAttributes gba = (GameBoardAttributes) StreamUtil.streamStringBufferToObject(content, false);
            String result =  JsonWriter.objectToJson(gba);
            FileWriter writer = new FileWriter(args[2]);
            writer.write(result);
            writer.close();
            if (gba == null) {
               System.exit(200);
            } else {
               System.exit(0);
            }            
         } catch (java.io.IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(100);
         } catch (Throwable t) {
            System.exit(200);
         }
      } else if(args[0].equals("-from_json")) {
         try {
            TextFile tf = new TextFile(args[1]);
            tf.readFile();
            // The reverse direction: JSON is parsed into board attributes and written out in the
            // streamed text form.
            GameBoardAttributes gba = (GameBoardAttributes) JsonReader.jsonToJava(tf.getText());
            String result =  StreamUtil.streamObjectToString(gba);
            FileWriter writer = new FileWriter(args[2]);
            writer.write(result);
            writer.close();
            if (gba == null) {
               System.exit(200);
            } else {
               System.exit(0);
            }            
         } catch (FileNotFoundException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(50);
         } catch (java.io.IOException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(100);
         } catch (Throwable t) {
            System.exit(200);
         }
      }
   }


   public static void setLookAndFeel(String lafClassName) {
    try {
        // "Flat" and "Dark" are shorthand names; anything else is treated as a look-and-feel class
        // name. On failure the stack trace is printed and the current look and feel stays.
        if (lafClassName.equals("Flat")) {
            UIManager.setLookAndFeel(new FlatLightLaf());
        } else if (lafClassName.equals("Dark") || lafClassName.equals("com.github.weisj.darklaf.DarkLaf")) {
            UIManager.setLookAndFeel(new DarkLaf());
        } else {
            UIManager.setLookAndFeel(lafClassName);
        }
        
    } catch (Exception ex) {
        ex.printStackTrace();
    }
   }
   
}
