/*
 * Registers the StarmadaNova game plugin. It supplies the game panel, an extra "Ship" piece
 * category, extra per-piece columns and a reusable piece selector dialog. It also keeps a catalog
 * of library pieces built from the plugin library's entries. createLibraryPiecesList rebuilds the
 * libraryPieces array only when the library's last-update stamp differs from the cached
 * lastLibraryUpdate, and every lookup calls it first so searches see current entries. Each entry
 * is sorted by its "Kind Of File" value: SSD files and fighter definitions become pieces with a
 * definition file and an optional counter image, and the kinds keyed in userDefinedType become
 * counter-only pieces. Each LibraryGamePiece then builds a live GamePiece from the piece
 * definition that its kind maps to.
 */
package gub.plugins.game.starmada_nova;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.starmada_nova.gp.StarmadaFighterGamePieceAttributes;
import gub.plugins.game.starmada.gp.StarmadaGenericUnit;
import gub.plugins.game.starmada_nova.gp.StarmadaMiscGamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

public class StarmadaGamePlugin extends GamePlugin
{
  public static final String PLUGIN_ID="StarmadaNova";

  public static final String GAME_PIECE_STYLE="Game Piece Announcements";

  /**
   * Loaded lazily and shared by every instance; it stays null if loading fails, so each later call
   * tries the load again.
   */
  protected static Image defaultShipImage;

  /**
   * Any Throwable from loading is printed rather than thrown, so callers must handle a null
   * result.
   */
  public static Image getDefaultShipCounterImage()
  {
    if (defaultShipImage==null) {
      try {
        defaultShipImage=
          Util.loadImage("data/starmada_nova/images/genshpa.gif", true).getImage();
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return defaultShipImage;
  }

  public StarmadaGamePlugin()
  {
    setGameDefinition(new StarmadaGameDefinition());
  }

  public String getShownEventKey()
  { return "1"; }

  public String getLockEventKey()
  { return ""; }

  public String getVersion()
  { return "1.0.3"; }

  public void plugin()
  {
  }

  public GamePanel createGamePanel(ChatFrame parent, GamePanel.Configuration config)
  {
    return new StarmadaGamePanel(parent, config);
  }

  public Vector getGamePieceDefBreakdown()
  {
    // Appends "Ship" after the inherited categories, keeping their order.
    Vector types=super.getGamePieceDefBreakdown();
    types.addElement("Ship");
    return types;
  }

  protected void getInternalColumns(ColumnDescriptionList cdl)
  {
    super.getInternalColumns(cdl);
    // Adds four columns per piece: three boolean flags and the integer speed.
    cdl.addColumn(new ColumnDescription("active_sensor", "Is Active Sensor", Boolean.class));
    cdl.addColumn(new ColumnDescription("flipped_orientation", "Is Flipped", Boolean.class));
    cdl.addColumn(new ColumnDescription("evasive_action", "Is Evasive", Boolean.class));
    cdl.addColumn(new ColumnDescription("current_speed", "Speed", Integer.class, true, true));
  }

  protected String getPiecesFilename()
  {
    GamePluginDefinition gpd=getGamePluginDefinition();
    // Without a loaded plugin definition there is no directory, so null means there is no pieces
    // file.
    if (gpd==null) return null;
    return gpd.getDir()+"/starmada.pieces";
  }

  public void selectPiece(Frame parent)
  {
    GameFrame gameFrame=GUB.getGUB().getUI().getGameFrame(this);
    // An existing dialog is reused: it is shown again and, if the board has a pending add
    // location, pointed at it; the early return keeps a second dialog from being built.
    if (selectorDlg!=null) {
      selectorDlg.setVisible(true);
      if (getGameBoard().getAddPieceLocation()!=null)
        selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
      return;
    }
    // With no game frame for this plugin there is no controller to pass, so no dialog is made; a
    // new one is stored in selectorDlg for the next call.
    if (gameFrame==null) return;
    GameController ctrl=gameFrame.getGamePanel().getGameController();
    selectorDlg=new StarmadaGamePieceSelectorDlg(parent, ctrl, false);
  }

  /**
   * The race is matched ignoring case, and the trimmed type must match exactly, case included; the
   * first match wins. Returns null when there is no library or no match, and type must not be
   * null.
   */
  public LibraryGamePiece findLibraryGamePiece(String race, String type)
  {
    createLibraryPiecesList();
    if (libraryPieces==null) return null;

    type=type.trim();
    for (int i=0; i<libraryPieces.length; i++) {
      if (!libraryPieces[i].getRace().equalsIgnoreCase(race)) continue;
      if (libraryPieces[i].getType().equals(type))
        return libraryPieces[i];
    }
    return null;
  }

  /**
   * Returns null only when there is no library; when nothing matches it returns an empty list. The
   * kind must equal "Ship", "Fighter Definition" or another stored kind exactly after trimming.
   */
  public List<LibraryGamePiece> findKindOfLibraryGamePieces(String race, String kindOf)
  {
    createLibraryPiecesList();
    if (libraryPieces==null) return null;

    ArrayList<LibraryGamePiece> pieces=new ArrayList<LibraryGamePiece>();
    kindOf=kindOf.trim();
    for (int i=0; i<libraryPieces.length; i++) {
      if (!libraryPieces[i].getRace().equalsIgnoreCase(race)) continue;
      if (libraryPieces[i].getKindOfPiece().equals(kindOf))
        pieces.add(libraryPieces[i]);
    }
    return pieces;
  }

  /**
   * Compares against the full display name "race type - description", ignoring case.
   */
  public LibraryGamePiece findKindOfLibraryGamePieceByName(String name)
  {
    createLibraryPiecesList();
    if (libraryPieces==null) return null;

    for (int i=0; i<libraryPieces.length; i++) {
      if (libraryPieces[i].getPieceName().equalsIgnoreCase(name))
        return libraryPieces[i];
    }
    return null;
  }

  /**
   * The cached catalog and the library stamp it was built from; createLibraryPiecesList always
   * replaces the two together.
   */
  LibraryGamePiece[] libraryPieces;
  long lastLibraryUpdate;

  /**
   * May return null when the library is absent or has never yielded entries.
   */
  public LibraryGamePiece[] getLibraryGamePieces()
  {
    createLibraryPiecesList();
    return libraryPieces;
  }

  public void createLibraryPiecesList()
  {
    // A null library returns early and leaves any earlier cache as it is.
    GamePluginDefinition gpd=GUB.getGamePluginDefUsingId(getPluginId());
    GamePluginLibrary library=gpd.getPluginLibrary();
    if (library==null) return;
    // If a cache exists and the stamp is unchanged (for example still 5), the scan is skipped.
    if (libraryPieces!=null && lastLibraryUpdate==library.getLastUpdate())
      return;

    GamePluginLibrary.LibraryEntry[] entries=library.getLibraryEntries();
    // The stamp is read before the scan, so the cache records the state its entries came from.
    long lastUpdate=library.getLastUpdate();

    Vector pieces=new Vector();

    // A null entry list returns without touching the cache, so the old array and stamp remain.
    if (entries==null) return;
    for (int i=0; i<entries.length; i++) {
      if (entries[i].getValue("Kind Of File")==null) continue;

      // Any kind containing "SSD" is treated as a ship, so "Ship SSD" becomes kindOf "Ship";
      // "Fighter Definition" is kept as it is.
      if ((entries[i].getValue("Kind Of File").indexOf("SSD")>=0) ||
          entries[i].getValue("Kind Of File").equals("Fighter Definition")) {
        String kindOf=entries[i].getValue("Kind Of File");
        if (!kindOf.equals("Fighter Definition")) kindOf="Ship";

        String race=entries[i].getValue("Race");
        String desc=entries[i].getValue("Description");
        String type=entries[i].getValue("Ship Type");
        String name=race+" "+type+" - "+desc;
        String shipDefFile=entries[i].getValue("path");
        // Strips the extension so that paired files can be compared, for example
        // "ships/cruiser.ssd" becomes "ships/cruiser"; every path is expected to contain a dot.
        String noSsd=shipDefFile.substring(0, shipDefFile.lastIndexOf("."));
        String counterFile=null;

        // a later entry with the same description and base path is the counter image
        for (int j=i+1; j<entries.length; j++) {
          String shipDefFileJ=entries[j].getValue("path");
          String noSsdJ=shipDefFileJ.substring(0, shipDefFileJ.lastIndexOf("."));

          if (i==j) continue;
          // Only later entries are searched and the first match wins, so "ships/cruiser.gif" with
          // the same description pairs with "ships/cruiser.ssd" only if it is listed after it.
          if (desc.equals(entries[j].getValue("Description")) &&
              noSsd.equals(noSsdJ)) {
            counterFile=shipDefFileJ;
            break;
          }
          Object icon=null;
          Object imageFile=null;
        }
        // counterFile stays null when no partner was found, and the piece then has no image.
        pieces.addElement(new LibraryGamePiece(name, type, race, shipDefFile, counterFile, kindOf));
      }
      else {
        // Other kinds are kept only if userDefinedType has a key for them; the entry's own path
        // becomes the counter image, and no definition file is set.
        if (userDefinedType.get(entries[i].getValue("Kind Of File"))==null)
          continue;

        String race=entries[i].getValue("Race");
        String type=entries[i].getValue("Ship Type");
        String name=race+" "+type+" - "+entries[i].getValue("Description");
        String counterFile=entries[i].getValue("path");
        pieces.addElement(new LibraryGamePiece(name, type, race, null, counterFile, entries[i].getValue("Kind Of File")));
      }
    }

    // The array and the stamp are replaced together, so the next call with the same stamp reuses
    // this catalog.
    libraryPieces=new LibraryGamePiece[pieces.size()];
    pieces.copyInto(libraryPieces);
    lastLibraryUpdate=lastUpdate;
  }

  /**
   * Maps a library "Kind Of File" value to the piece-definition name that createGamePiece looks
   * up; its keys also decide which non-SSD entries enter the catalog.
   */
  static final HashMap userDefinedType=new HashMap();
  static
  {
    userDefinedType.put("Ship", "User-Defined Ship");
    userDefinedType.put("Fighter Definition", "User-Defined Fighter");
    userDefinedType.put("Drone", "User-Defined Fighter");
    userDefinedType.put("Plasma", "User-Defined Fighter");
  }

  /**
   * A non-static inner class, so createGamePiece can reach the enclosing plugin's piece
   * definitions and plugin id.
   */
  public class LibraryGamePiece implements GamePieceInfo
  {
    String race, name, type;
    String counterFile, shipDefFile;
    String kindOfPiece;
    ImageIcon image;

    public LibraryGamePiece(String name, String type, String race, String shipDefFile, String counterFile, String kop)
    {
      this.name=name;
      this.type=type;
      this.race=race;
      this.shipDefFile=shipDefFile;
      this.counterFile=counterFile;
      this.kindOfPiece=kop;
    }

    public boolean isLibraryPiece()
    { return true; }

    public String getPieceName()
    { return name; }

    public ImageIcon getImageIcon()
    {
      // Loads from the library directory on first use; the image stays null when there is no
      // counter file or an IOException occurs, and the load is tried again on the next call.
      if (image==null && counterFile!=null) {
        try {
          image=Util.loadImage(Util.getFullPath
             (GUB.getLibraryDir(PLUGIN_ID), counterFile, false), false);
        }
        catch (IOException e) { 
          e.printStackTrace();
        }
        return image;
      }
      return image;
    }

    public String getRace()
    { return race; }

    public String getType()
    { return type; }

    public String getShipDefFile()
    { return shipDefFile; }

    public String getCounterFile()
    { return counterFile; }

    public String getKindOfPiece()
    { return kindOfPiece; }

    public GamePiece createGamePiece()
    {
      // Both "Ship" and SSD-derived pieces map to "User-Defined Ship", and the fighter-like kinds
      // map to "User-Defined Fighter".
      String pieceType=(String)userDefinedType.get(kindOfPiece);
      GamePieceDefinition pieceDef=StarmadaGamePlugin.this.getGamePieceDef(pieceType);
      // Returns null when the plugin has no definition under the mapped name.
      if (pieceDef==null) return null;

      GamePiece piece=pieceDef.createGamePiece();
      if (pieceType.equals("User-Defined Counter"))
        ((StarmadaMiscGamePieceAttributes)piece.getAttributeObject()).setType(kindOfPiece);

      GamePluginDefinition gpd=GUB.getGamePluginDefUsingId(StarmadaGamePlugin.this.getPluginId());
      GamePluginLibrary library=gpd.getPluginLibrary();
      // If a listed definition file is no longer in the library, null is returned even though a
      // piece was already built.
      if (getShipDefFile()!=null && !library.fileExist(getShipDefFile()))
        return null;

      if (getShipDefFile()!=null) {
        // Fighter definitions go through the fighter attributes, and every other kind with a
        // definition file is loaded as a ship. Each cast needs the definition to produce that
        // attribute type.
        if (getKindOfPiece().equals("Fighter Definition")) {
          ((StarmadaFighterGamePieceAttributes)piece.getAttributeObject()).
             setFighterDefFilename(getShipDefFile(), GUB.getLibraryDir(StarmadaGamePlugin.this.getPluginId()), false);
        }
        else {
          ((StarmadaShipGamePieceAttributes)piece.getAttributeObject()).
             setShipDefFilename(GUB.getLibraryDir(StarmadaGamePlugin.this.getPluginId()), getShipDefFile(), false);
        }
      }

      // The counter is set only when its image actually loads, so a missing image leaves the
      // piece's default appearance.
      if (getCounterFile()!=null && getImageIcon()!=null) {
        ((StarmadaGenericUnit)piece.getAttributeObject()).setCounterFile(getCounterFile());
      }

      return piece;
    }
  }
}
