/*
 * Holds the saved state of one game board together with the user's layout preferences, and is
 * serialized as a whole. Piece and terrain attribute objects live in on-board, off-board,
 * discarded and terrain lists. createGamePiecesFromAttributes and
 * createTerrainPiecesFromAttributes rebuild live pieces from those lists, and resetBoardId stamps
 * them all with a fresh board id after a load. A lazily created shared-attribute map, which
 * getBoardSize seeds with board_size, backs the typed get and set helpers, while named BoardLists
 * hold custom entries including the Team list. readDefaults, run by the plugin constructor, fills
 * the UI fields from per-plugin user properties, and saveDefaults writes them back under the same
 * keys.
 */
package gub.board;

import gub.GUB;
import gub.GameController;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardList;
import gub.board.list.BoardListEntry;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.team.Team;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.OrderedHash;

/**
 * This class does the saving of the state of the board.
 * This class also saves default user preferences like colors.
 *
 */
public class GameBoardAttributes implements Serializable
{
    /**
     * Fixed serial version so boards saved earlier still deserialize; changing it, or removing or
     * retyping serialized fields, makes previously saved instances unreadable.
     */
    static final long serialVersionUID = -1259514776371064527L;
    /** This is used for rangetrackers on main dialog */
    public final static String RTRACKER_DLG = "Dialog";
    
    /**
     * Can be null after the no-argument constructor, so every accessor first goes through
     * getBoardSize, which creates the map and inserts the board_size entry before any read or
     * write.
     */
    protected Map<String, Object> sharedAttributes;
    /** This is used for displayGame Text */
    protected Hashtable styles;
    /** This is used for gamePieces on board */
    protected Vector onBoardPieces = new Vector();
    /** This is used for gamePieces off board */
    protected Vector offBoardPieces = new Vector();
    /** This is used for gamePieces discarded */
    protected Vector discardedPieces = new Vector();
    /** This is used for terrain on the board */
    protected List terrainPieces = new ArrayList();
    /** This is used for what played */
    protected EventLog log;
    
    /** This is used to save the map background color */
    protected Color mapBackground = Color.white;
    /** This is used to save the map line color */
    protected Color mapLine = Color.black;
    /** This is used to save the map text color */
    protected Color mapText = Color.black;
    /** for chatarea */
    protected Color chatBackground, chatForeground;
    /** This saves the map size */
    protected BoardLocation boardSize = new BoardLocation();
    
    /**
     * Built as the user name, a colon and System.currentTimeMillis(); resetBoardId regenerates it
     * and copies it into every piece and terrain attribute held here.
     */
    private String boardId;
    
    /********************* UI variables ***********************/
    protected String pluginId;
    /**
     * These UI flags are filled by readDefaults and written by saveDefaults; a flag added here is
     * only kept as a preference if both methods handle it under the same key.
     */
    protected boolean isActionbarTop, isActionbarShown;
    protected boolean isOffBoardListShown;
    protected boolean isToolbarShown;
    protected String floatingToolbarPosition;
    protected int floatingToolbarOrientation;
    protected boolean showMapLabels;
    protected boolean showPieceTrails;
    protected boolean hideAuxilaryWindows;
    protected boolean isMoveButtonsShown = true;
    protected boolean isActionBarDlgShown = true;
    protected boolean isChatAreaDlgShown = false;
    protected boolean isMiniMapDlgShown = false;
    protected boolean isChatAreaShown = true;
    protected boolean openGameControl = false;
    protected boolean isBoardFloating, isLogFloating, isNoteFloating;
    protected boolean splitHorizontally;
    /** Used to find out if game controls will be able to sit on top. */
    protected boolean isGameControlFloating;
    protected boolean isDotHidden;
    /** Set when the nick list dialog is hidden */
    protected boolean hideNickListDlgShown;
    /**
     * Kept in the hidden sense like the field above: true means hidden, and setChatLogShown and
     * isChatLogShown negate it on the way in and out.
     */
    protected boolean hideChatLogDlgShown;
    protected boolean isTRWButtonsShown;
    protected boolean useSmallButtons;
    protected boolean useScrollToZoom = true;
    protected boolean hasInitialLoadBeenDone = false;
    /**
     * Compared with equals in isGameOwner; while it is null no player counts as owner.
     */
    protected String gameOwner;
    /**
     * userId and password are checked by checkPassword, where a null userId lets the check pass;
     * gamePassword is checked separately by checkGamePassword.
     */
    protected String userId, password, gamePassword;
    protected String notes;
    private String chatLog;
    protected String columns;
    protected String sortPieceListBy;
    /** Range trackers on the main dialog */
    protected Vector rangeTrackers;
    protected MapOverlay overlay;
    /**
     * Column widths for the on-board, off-board and discarded tables, parsed with
     * ValueUtil.getIntArrayValue in readDefaults and written with ValueUtil.getString in
     * saveDefaults.
     */
    protected int[] onBoardWidths, offBoardWidths, discardedWidths;
    protected  ArrayList alarms;
    /** This is used to store individual notes for all Piece. */
    protected ArrayList personalNotes;
    protected String overlayFilename;
    /**
     * Null until getBoardList or addBoardList first creates it, so getBoardLists can return null;
     * the list named "Team" holds the team entries.
     */
    protected Map<String, BoardList> boardLists;
    
    /** Bounds of the Chat window */
    protected Rectangle chatWinBounds;
    /** Bounds of the piece dialog */
    protected Rectangle pieceDlgBounds;
    /** This is the cellSize of the board. */
    protected int cellSize;
    /** This is used to save the saved windows positions */
    protected OrderedHash windowBounds = new OrderedHash();

    /**
     * General properties set through setProperty, kept apart from both the shared-attribute map
     * and the user preferences.
     */
    protected OrderedHash props = new OrderedHash();
    /** This is used for rangetrackers on other screens than Dialog */
    protected OrderedHash rtracker = new OrderedHash();
    
    /** overflow unique id for gamepiece reset of ID */
    private int iID = 0;
    /** unique id for gamepiece use */
    private long lID = System.currentTimeMillis();
    /** unique id for TerrainPiece use */
    private long lTerrainId = System.currentTimeMillis();
    
    
    public String getChatLog() { return chatLog; }
    public void setChatLog(String c) { chatLog = c; }
    
    
    /**
     * Leaves sharedAttributes, boardId and pluginId null and skips readDefaults; the lazy creation
     * in getBoardSize covers the missing map.
     */
    public GameBoardAttributes() { }
    
    /**
     * The fields are set in this order on purpose: pluginId must be assigned before readDefaults,
     * because every preference key it reads is prefixed with pluginId.
     */
    public GameBoardAttributes(String pluginId)
    {
        sharedAttributes = new HashMap();
        this.boardId = GUB.getGUB().getUserName() + ":" + System.currentTimeMillis();
        this.pluginId = pluginId;
        readDefaults();
    }
    
    public void convertSharedAttributes() {
        
    }
    
    /**
     * Returns a copy of the shared attributes.
     */
    public Map<String, Object> getSharedAttributes()
    {
        // Called only for its side effect of creating the map and inserting board_size, so the
        // copy always contains that entry; the copy is shallow, so values are shared with this
        // object.
        getBoardSize();
        return new HashMap(sharedAttributes);
    }
    
    /**
     * Gets the shared attribute based upon key.
     * @param key
     */
    public Object getSharedAttribute(String key)
    {
        // Lazily creates the map through getBoardSize; the same guard appears in
        // setSharedAttribute and sharedAttributeExists.
        if (sharedAttributes == null)
        {
            getBoardSize();
        }
        return sharedAttributes.get(key);
    }
    
    /**
     * Puts the shared attribute based upon key into the shared attributes map.
     * 
     * @param key
     * @param o
     */
    public void setSharedAttribute(String key, Object o)
    {
        if (sharedAttributes == null)
        {
            getBoardSize();
        }
        sharedAttributes.put(key, o);
    }
    
    public boolean sharedAttributeExists(String key)
    {
        if (sharedAttributes == null)
        {
            getBoardSize();
        }
        return sharedAttributes.containsKey(key);
    }
    
    /**
     * If the key is absent, the default is stored first, so later reads and anyone copying the map
     * see it; a key present with a null value returns null, and any Throwable while reading is
     * printed and the default returned.
     */
    protected Object getSharedAttribute(String key, Object defaultValue)
    {
        if (!sharedAttributeExists(key))
        {
            setSharedAttribute(key, defaultValue);
        }
        Object value = defaultValue;
        try
        {   
            value = getSharedAttribute(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return value;
    }
    
    /**
     * A stored value of another type fails the cast; the stack trace is printed and the default
     * returned while the map keeps the old value. For example, if the key holds Integer 3,
     * getStringAttribute(key, "x") returns "x" and the map still holds 3.
     */
    protected final String getStringAttribute(String key, String defaultValue)
    {
        if (!sharedAttributeExists(key))
        {
            setSharedAttribute(key, defaultValue);
        }
        String value = defaultValue;
        try
        {
            value = (String) getSharedAttribute(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return value;
    }
    
    /**
     * The default is autoboxed when stored. If the stored value is null or of another type, the
     * unboxing cast throws; the exception is caught and the default returned, and the int, float
     * and double variants below work the same way.
     */
    protected final boolean getBooleanAttribute(String key, boolean defaultValue)
    {
        if (!sharedAttributeExists(key))
        {
            setSharedAttribute(key, defaultValue);
        }
        boolean value = defaultValue;
        try
        {
            value = (Boolean) getSharedAttribute(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return value;
    }
    
    /**
     * Only an Integer passes the cast, so a Long stored under the key yields the default instead.
     */
    protected final int getIntAttribute(String key, int defaultValue)
    {
        if (!sharedAttributeExists(key))
        {
            setSharedAttribute(key, defaultValue);
        }
        int value = defaultValue;
        try
        {
            value = (Integer) getSharedAttribute(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return value;

    }
    
    /**
     * Only a Float passes the cast: a value stored as Double 1.5 fails it and the default is
     * returned.
     */
    protected final float getFloatAttribute(String key, float defaultValue)
    {
        if (!sharedAttributeExists(key))
        {
            setSharedAttribute(key, defaultValue);
        }
        float value = defaultValue;
        try
        {
            value = (Float) getSharedAttribute(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return value;

    }
    
    /**
     * Only a Double passes the cast, so a Float stored under the key yields the default.
     */
    protected final double getDoubleAttribute(String key, double defaultValue)
    {
        if (!sharedAttributeExists(key))
        {
            setSharedAttribute(key, defaultValue);
        }
        double value = defaultValue;
        try
        {
            value = (Double) getSharedAttribute(key);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return value;

    }
    
    /**
     * These public getters have no fallback: a missing key returns null and the unboxing throws
     * NullPointerException, and a value of another type throws ClassCastException to the caller.
     */
    public final boolean getBooleanAttribute(String key)
    {
        return (Boolean) getSharedAttribute(key);
    }
    
    public final int getIntAttribute(String key)
    {
        return (Integer) getSharedAttribute(key);
    }
    
    public final float getFloatAttribute(String key)
    {
        return (Float) getSharedAttribute(key);
    }
    
    public final double getDoubleAttribute(String key)
    {
        return (Double) getSharedAttribute(key);
    }
    
    /**
     * Boxes to Integer so that getIntAttribute's cast succeeds on the stored value.
     */
    public final void setIntAttribute(String key, int value)
    {
        setSharedAttribute(key, new Integer(value));
    }
    
    
    /**
     * Called by inhereting classes when the attributes have been successfully
     * loaded.
     * 
     */
    public void loaded(GameController gc) {
        // Gives the loaded board a new id and restamps every held piece and terrain attribute with
        // it, so restored attributes carry this board's id.
        resetBoardId();
    }
    
    /**
     * Creates all terrainPieces and returns them in a List.
     */
    public List createTerrainPiecesFromAttributes() {
        // Builds a new list on each call. Attributes for which GameBoard.createTerrainPiece
        // returns null are skipped, and the others are given this board's current id.
        List tmpList = new ArrayList();
        
        if (terrainPieces == null) { return tmpList; }
        for (int aa=0;aa<terrainPieces.size();aa++) {
            TerrainPiece tp = GameBoard.createTerrainPiece((TerrainPieceAttributes)terrainPieces.get(aa));
            if (tp != null) {
                tp.setBoardId(getBoardId());
                tmpList.add(tp);
            }
        }
        return tmpList;
    }
    
    /** creates all gamePieces, and moves them into where they belong */
    protected void createGamePiecesFromAttributes(Vector fromList, Vector toList) {
        // Does nothing when either list is null; pieces keep fromList order, and attributes for
        // which GamePlugin.createGamePiece returns null are skipped.
        if (fromList == null || toList == null) { return; }
        for (int aa=0;aa<fromList.size();aa++) {
            GamePiece p = GamePlugin.createGamePiece(
            (GamePieceAttributes)fromList.elementAt(aa));
            if (p != null) {
                toList.addElement(p);
            }
        }
    }
    
    /**
     * creates all GamePieces and returns them.
     * @param boardSection  flags for which section of the board to create:<br>
     * 2 for on board, 4 for off board, 1 for discarded, or<br>
     * or them together to create multiple.
     * @return  all Gamepieces in a vector.
     */
    public Vector createGamePiecesFromAttributes(int boardSection) {
        // Sections are always added in the order on-board, off-board, discarded, whatever the bit
        // order. For example, boardSection 6 (2|4) gives the on-board pieces followed by the
        // off-board ones, and 0 gives an empty vector.
        Vector allPieces = new Vector();
        
        if ((boardSection & 2) == 2) {
            createGamePiecesFromAttributes(onBoardPieces, allPieces);
        }
        if ((boardSection & 4) == 4) {
            createGamePiecesFromAttributes(offBoardPieces, allPieces);
        }
        if ((boardSection & 1) == 1) {
            createGamePiecesFromAttributes(discardedPieces, allPieces);
        }
        
        return allPieces;
    }
    
    /** add gamePieces. */
    public void addPiece(GamePieceAttributes gpa) { addPiece(gpa,true); }
    
    /** add terrainPieces. */
    public void addTerrain(TerrainPieceAttributes gpa) {
        // Duplicates are refused through contains, so equal attributes are stored once.
        if (!terrainPieces.contains(gpa)) 
            terrainPieces.add(gpa);
    }
    
    /** replace a terrainPieceAttribute. */
    public void replaceTerrainAttribute(TerrainPieceAttributes oldAtt, 
            TerrainPieceAttributes newAtt) {
        // The new attribute goes to the end of the list; if newAtt was already present it is not
        // added a second time.
        removeTerrain(oldAtt);
        addTerrain(newAtt);
    }
    
    /** remove a terrainPieceAttribute. */
    public void removeTerrain(TerrainPieceAttributes ta) {
        terrainPieces.remove(ta);
    }
    
    public List getTerrainPieces() { return terrainPieces; }
    
    /** add gamePieces to onBoard or offBoard. */
    public void addPiece(GamePieceAttributes gpa, boolean isOnBoard) {
        // Prevents duplicates only within the chosen list; adding to the on-board list does not
        // take the attribute out of the off-board list, so a piece being moved needs removePiece
        // first.
        if (isOnBoard) {
            if (!onBoardPieces.contains(gpa)) onBoardPieces.addElement(gpa);
        } else {
            if (!offBoardPieces.contains(gpa)) offBoardPieces.addElement(gpa);
        }
    }
    
    public void replacePieceAttribute(GamePieceAttributes oldG, GamePieceAttributes newG) {
        // Only on-board and off-board attributes are replaced, each into the same list at its end;
        // if oldG is discarded or not held at all, nothing changes and newG is not added.
        if (isOnBoardPiece(oldG)) {
            removePiece(oldG);
            addPiece(newG,true);
        } else if (isOffBoardPiece(oldG)) {
            removePiece(oldG);
            addPiece(newG,false);
        }
    }
    
    /**
     * Returns true if this GamePieceAttribute is on board.
     */
    public boolean isOnBoardPiece(GamePieceAttributes gpa) {
        return onBoardPieces.contains(gpa);
    }
    
    /**
     * Returns true if this GamePieceAttribute is off board.
     */
    public boolean isOffBoardPiece(GamePieceAttributes gpa) {
        return offBoardPieces.contains(gpa);
    }
    
    public void removePiece(String str) { }
    
    /** remove gamePieces. */
    public void removePiece(GamePieceAttributes gpa) {
        // Clears the attribute from all three lists; removeElement drops only the first equal
        // element in each.
        offBoardPieces.removeElement(gpa);
        onBoardPieces.removeElement(gpa);
        discardedPieces.removeElement(gpa);
    }
    
    /** returns a reference to the onBoardPieces (not a copy) */
    public Vector getOnBoardPieces() { return onBoardPieces; }
    
    public void movePieceToDiscard(String str) { }
    
    /** moves a GamePiece to the discarded area */
    public void movePieceToDiscard(GamePieceAttributes gpa) {
        // Only the on-board list is cleared, so an attribute that sits in the off-board list stays
        // there as well as being added to the discards; it is appended only if not already
        // discarded.
        onBoardPieces.removeElement(gpa);
        if (!discardedPieces.contains(gpa)) discardedPieces.addElement(gpa);
    }
    
    
    public GamePieceAttributes[] getDiscardPiecesArray() {
        // The three array getters return snapshots; changing the array leaves the vectors
        // untouched, but the attribute objects are shared.
        GamePieceAttributes[] g = new GamePieceAttributes[discardedPieces.size()];
        discardedPieces.copyInto(g);
        return g;
    }
    
    public GamePieceAttributes[] getOnBoardPiecesArray() {
        GamePieceAttributes[] g = new GamePieceAttributes[onBoardPieces.size()];
        onBoardPieces.copyInto(g);
        return g;
    }
    
    public GamePieceAttributes[] getOffBoardPiecesArray() {
        GamePieceAttributes[] g = new GamePieceAttributes[offBoardPieces.size()];
        offBoardPieces.copyInto(g);
        return g;
    }
    
    public void setSplitHorizontal(boolean b) { splitHorizontally = b; }
    public boolean getSplitHorizontal() { return splitHorizontally; }
    
    public boolean getShowMapLabels() { return showMapLabels; }
    public void setShowMapLabels(boolean b) { showMapLabels = b; }
    
    public boolean showPieceTrails() { return showPieceTrails; }
    public void setHideAuxilaryWindows(boolean b) { hideAuxilaryWindows = b; }
    public boolean hideAuxilaryWindows() { return hideAuxilaryWindows; }
    public void setShowPieceTrails(boolean b) { showPieceTrails = b; }
    
    public Color getBoardColor() { return mapBackground; }
    public void setBoardColor(Color c) { mapBackground = c; }
    
    public Color getMapLineColor() { return mapLine; }
    public void setMapLineColor(Color c) { mapLine = c; }
    
    public Color getMapTextColor() { return mapText; }
    public void setMapTextColor(Color c) { mapText = c; }
    
    /** chat area */
    public Color getChatForeground() { return chatForeground; }
    public void setChatForeground(Color c) { chatForeground = c; }
    public Color getChatBackground() { return chatBackground; }
    public void setChatBackground(Color c) { chatBackground = c; }
    
    public void setActionbarOnTop(boolean b) { isActionbarTop = b; }
    public boolean isActionbarOnTop() { return isActionbarTop; }
    
    public void setActionbarShown(boolean b) { isActionbarShown = b; }
    public boolean isActionbarShown() { return isActionbarShown; }
    
    public void setOffBoardListShown(boolean b) { isOffBoardListShown = b; }
    public boolean isOffBoardListShown() { return isOffBoardListShown; }
    
    public void setToolbarShown(boolean b) { isToolbarShown = b; }
    public boolean isToolbarShown() { return isToolbarShown; }
    
    
    public String getFloatingToolBarPosition() { 
        // A null or empty position falls back to "North", the same default readDefaults uses.
        if ( floatingToolbarPosition == null || floatingToolbarPosition.equals("") ) {
            return "North";
        } else {
            return floatingToolbarPosition;
        }
        
    }
    public void setFloatingToolBarPosition(String pos) { floatingToolbarPosition = pos; }
    
    public String getOverlayFilename() { 
    	// The filename lives in the shared attributes under overlay_filename; the field only
    	// supplies the default, which is stored on the first read.
    	return getStringAttribute("overlay_filename", overlayFilename);
    }
    
    public void setOverlayFilename(String pos) { 
    	// Writes only the shared attribute, so the overlayFilename field keeps its old value.
    	setSharedAttribute("overlay_filename", pos);
    }    
    
    public int getFloatingToolBarOrientation() { return floatingToolbarOrientation; }
    public void setFloatingToolBarOrientation(int o) { floatingToolbarOrientation = o; }
    
    public void setChatAreaShown(boolean b) { isChatAreaShown = b; }
    public boolean isChatAreaShown() { return isChatAreaShown; }
    
    public void setBoardFloating(boolean b) { isBoardFloating = b; }
    public boolean isBoardFloating() { return isBoardFloating; }
    
    public void setLogFloating(boolean b) { isLogFloating = b; }
    public boolean isLogFloating() { return isLogFloating; }
    
    public void setNoteFloating(boolean b) { isNoteFloating = b; }
    public boolean isNoteFloating() { return isNoteFloating; }
    
    public void setNotes(String s) { notes = s; }
    
    public void setNote(String name, String s) {
        // Lookup uses a temporary Note keyed by name, matched through Note.equals on the key. An
        // existing note is updated in place, otherwise the new one is appended; for example,
        // setNote("a","x") then setNote("a","y") leaves one note holding "y".
        if (personalNotes == null) { personalNotes = new ArrayList(); }
        Note note = new Note(name);
        int idx = personalNotes.indexOf(note);
        if (idx >= 0) {
            note = (Note)personalNotes.get(idx);
        } else {
            personalNotes.add(note);
        }
        note.setNote(s);
    }
    
    public String getNotes() { return notes; }
    
    public Note[] getSubNotes() {
        // Returns null if no note was ever set, but an empty array after clearSubNotes; the array
        // is new, while the Note objects are shared.
        if (personalNotes == null) { return null; }
        Note[] sub = new Note[personalNotes.size()];
        personalNotes.toArray(sub);
        return sub;
    }
    
    public String getNote(String name) {
        // Returns "" both when the note list is missing and when no note has that key; for a note
        // that exists, the stored text is returned as it is.
        if (personalNotes == null) { return ""; }
        Note note = new Note(name);
        int idx = personalNotes.indexOf(note);
        if (idx >= 0) {
            return ((Note)personalNotes.get(idx)).getNote();
        } else {
            return "";
        }
    }
    public void changeNoteKey(String oldKey, String newKey) {
        if (personalNotes == null) { return; }
        Note note = new Note(oldKey);
        // Renames the first matching note only; if another note already uses newKey, both stay and
        // later lookups hit whichever comes first in the list.
        int idx = personalNotes.indexOf(note);
        if (idx >= 0) {
            ((Note)personalNotes.get(idx)).setKey(newKey);
        }
    }
    
    public void clearSubNotes() {
        if (personalNotes == null) { return; }
        personalNotes.clear();
    }
    
    public void setMoveButtonsShown(boolean b) { isMoveButtonsShown = b; }
    public boolean isMoveButtonsShown() { return isMoveButtonsShown; }
    
    public void setActionBarDlgShown(boolean b) { isActionBarDlgShown = b; }
    public boolean isActionBarDlgShown() { return isActionBarDlgShown; }
    
    public void setChatAreaDlgShown(boolean b) { isChatAreaDlgShown = b; }
    public boolean isChatAreaDlgShown() { return isChatAreaDlgShown; }
    
    public boolean isOpenGameControl() { return openGameControl; }
    public void setOpenGameControl(boolean b) { openGameControl = b; }
    
    public void setMiniMapDlgShown(boolean b) { isMiniMapDlgShown = b; }
    public boolean isMiniMapDlgShown() { return isMiniMapDlgShown; }
    
    public String getColumns() { return columns; }
    public void setColumns(String c) { columns = c; }
    
    public int[] getOnBoardWidths() { return onBoardWidths; }
    public void setOnBoardWidths(int[] w) { onBoardWidths = w; }
    
    public int[] getOffBoardWidths() { return offBoardWidths; }
    public void setOffBoardWidths(int[] w) { offBoardWidths = w; }
    
    public int[] getDiscardedWidths() { return discardedWidths; }
    public void setDiscardedWidths(int[] w) { discardedWidths = w; }
    
    public String getSortPieceListBy() { 
    	// A null setting reads as "Label", matching the default readDefaults uses.
    	if ( sortPieceListBy == null )
    	{
    		return "Label";
    	}
    	return sortPieceListBy; 
    }
    public void setSortPieceListBy(String c) { sortPieceListBy = c; }
    
    public BoardLocation getBoardSize()
    {
        // Creates the map on first use and inserts the boardSize field if board_size is missing.
        // The value returned is the one in the map, which after setBoardSize differs from the
        // field, since setBoardSize updates only the map.
        if (sharedAttributes == null)
        {
            sharedAttributes = new HashMap();
            sharedAttributes.put("board_size", boardSize);
        }
        if (!sharedAttributes.containsKey("board_size"))
        {
            sharedAttributes.put("board_size", boardSize);
        }
        return (BoardLocation)sharedAttributes.get("board_size");
    }
    public void setBoardSize(BoardLocation bl) { setSharedAttribute("board_size", bl); }
    
    /** Call this when saving or loading. */
    public void resetBoardId() {
        // Regenerates the id, then stamps it into every on-board, off-board, discarded and terrain
        // attribute.
        boardId = GUB.getGUB().getUserName() + ":" + System.currentTimeMillis();
        for (int aa=0;aa<onBoardPieces.size();aa++) {
            GamePieceAttributes gpa = (GamePieceAttributes)onBoardPieces.elementAt(aa);
            // Each attribute is marked frozen while its board id is set and unfrozen right after,
            // and the three loops below repeat this same order.
            gpa.setIsFrozen(true);
            gpa.setBoardId(boardId);
            gpa.setIsFrozen(false);
        }
        for (int aa=0;aa<offBoardPieces.size();aa++) {
            GamePieceAttributes gpa = (GamePieceAttributes)offBoardPieces.elementAt(aa);
            gpa.setIsFrozen(true);
            gpa.setBoardId(boardId);
            gpa.setIsFrozen(false);
        }
        for (int aa=0;aa<discardedPieces.size();aa++) {
            GamePieceAttributes gpa = (GamePieceAttributes)discardedPieces.elementAt(aa);
            gpa.setIsFrozen(true);
            gpa.setBoardId(boardId);
            gpa.setIsFrozen(false);
        }
        // terrainPieces is null-checked here, as in createTerrainPiecesFromAttributes, while the
        // three piece vectors are used directly.
        if (terrainPieces != null) {
            for (int aa=0;aa<terrainPieces.size();aa++) {
                TerrainPieceAttributes tpa = (TerrainPieceAttributes)terrainPieces.get(aa);
                tpa.setIsFrozen(true);
                tpa.setBoardId(boardId);
                tpa.setIsFrozen(false);
            }
        }
    }
    
    
    
    public String getBoardId() { return boardId; }
    public void setBoardId(String s) { boardId = s; }
    
    public int getCellSize() { return cellSize; }
    public void setCellSize(int s) { cellSize = s; }
    
    public Rectangle getPieceDlgBounds() { return pieceDlgBounds; }
    public void setPieceDlgBounds(Rectangle r) { pieceDlgBounds = r; }
    
    public Rectangle getChatWindowBounds() { return chatWinBounds; }
    public void setChatWindowBounds(Rectangle r) { chatWinBounds = r; }
    
    /** This used to store styles for chatarea. */
    public Hashtable getTextStyles() { return styles; }
    public void setTextStyles(Hashtable h) { styles = h; }
    
    public EventLog getEventLog() { 
        // Created on first access; removeAllEventLogs swaps in a new EventLog, so references to
        // the earlier log keep the old entries.
        if (log == null) { log = new EventLog(); }
        return log;
    }
    public void removeAllEventLogs() {
        log = new EventLog();
    }
    
    public Vector getRangeTrackers(String str) {
        // RTRACKER_DLG routes to the rangeTrackers field and any other name to the rtracker hash;
        // a name never set returns null.
        if (RTRACKER_DLG.equals(str)) {
            return rangeTrackers;
        } else {
            return (Vector)rtracker.get(str);
        }
    }
    public void setRangeTrackers(String str, Vector v) {
        // Same routing as getRangeTrackers, so a vector stored under a name is read back under
        // that name.
        if (RTRACKER_DLG.equals(str)) {
            rangeTrackers = v;
        } else {
            rtracker.put(str,v);
        }
    }
    
    /**
     * Stored inverted: always-on-top is kept as isGameControlFloating = !b, and the preference key
     * .isGameControlFloating keeps the floating sense.
     */
    public void setGameControlAlwaysOnTop(boolean b) { isGameControlFloating = !b; }
    public boolean isGameControlAlwaysOnTop() { return !isGameControlFloating; }
    
    /**
     * Stored inverted in hideNickListDlgShown, which is the value saved under .hideNickListDlg.
     */
    public void setNickListShown(boolean b) { hideNickListDlgShown = !b; }
    public boolean isNickListShown() { return !hideNickListDlgShown; }
    
    public void setChatLogShown(boolean b) { hideChatLogDlgShown = !b; }
    public boolean isChatLogShown() { return !hideChatLogDlgShown; }
    
    public void setTRWButtonsShown(boolean b) { isTRWButtonsShown = b; }
    public boolean isTRWButtonsShown() { return isTRWButtonsShown; }
    
    public void setUseSmallButtons(boolean b) { useSmallButtons = b; }
    public boolean useSmallButtons() { return useSmallButtons; }
    
    public void setUseScrollToZooms(boolean b) { useScrollToZoom = b; }
    public boolean useScrollToZoom() { return useScrollToZoom; }
    
    public boolean hasInitialLoadBeenDone() { return hasInitialLoadBeenDone; }
    public void setHasInitialLoadBeenDone(boolean b) { hasInitialLoadBeenDone = b; }
    
    public void setDotHidden(boolean b) { isDotHidden = b; }
    public boolean isDotHidden() { 
        return true;
    }
    
    public MapOverlay getMapOverlay() { return overlay; }
    public void setMapOverlay(MapOverlay mo) { overlay = mo; }
    
    public String getUserId() { 
        // A null userId reads as "nobody", although checkPassword looks at the raw field.
        if (userId == null) { return "nobody"; }
        return userId;
    }
    public void setUserId(String s) { userId = s; }
    
    public String getPassword() { return password; }
    public void setPassword(String s) { password = s; }
    
    public String getGamePassword() { return gamePassword; }
    public void setGamePassword(String s) { gamePassword = s; }
    
    public boolean checkGamePassword(String pass) {
    	// A null pass matches only when no game password is set; a non-null pass is compared with
    	// equals, so it always fails while gamePassword is null.
    	if ( pass == null ) {
    		return ( gamePassword == null );
    	} else {
    		return ( pass.equals(gamePassword) );
    	}
    }
    
    public boolean checkPassword(String str, String pass, boolean check) {
        // With check true only the user name is compared, and any name passes while userId is
        // null. With check false both name and password must match, but the check passes whenever
        // userId or password is unset.
        if (check) {
            if (userId == null) { return true; }
            return userId.equals(str);
            
        } else {
            
            if (userId != null && password != null) {
                return userId.equals(str) && password.equals(pass);
            } else {
                return true;
            }
        }
    }
    
    public synchronized void resetGamePieceId() {
        // Restarts the gamepiece counter from the current clock; a pending nonzero iID still
        // replaces it on the next getNextId or getCurrentId.
        lID = System.currentTimeMillis();
    }
        
    public void setAlarms(ArrayList a) { alarms = a; }
    public ArrayList getAlarms() {
        // Returns a copy or a new empty list, so callers never change the stored alarms list
        // through the result.
        if (alarms == null) {
            return new ArrayList();
        } else {
            return new ArrayList(alarms);
        }
    }
    
    public synchronized long getNextId() {
        // A pending iID takes over first; for example, with lID 1000 and iID 0 this returns 1001
        // and leaves lID at 1001, while with iID 50 it returns 51 and clears iID.
        if (iID != 0) {
            lID = (long)iID;
            iID = 0;
        }
        return ++lID;
    }
    
    public synchronized long getCurrentId() {
        // Applies the same pending iID takeover as getNextId but does not advance, so the value
        // returned is the last id handed out.
        if (iID != 0) {
            lID = (long)iID;
            iID = 0;
        }
        return lID;
    }
    
    /**
     * Terrain ids advance on their own counter, independent of gamepiece ids and never reset here.
     */
    public synchronized long getTerrainNextId() { return ++lTerrainId; }
    public synchronized long getCurrentTerrainId() { return lTerrainId; }
    
    public void setWindowPosition(String name, Rectangle r) {
        // windowBounds is recreated if null; a name already present has its rectangle replaced.
        if (windowBounds == null) { windowBounds = new OrderedHash(); }
        windowBounds.put(name,r);
    }
    
    public Rectangle getWindowPosition(String name) {
        if (windowBounds == null) { return null; }
        return (Rectangle)windowBounds.get(name);
    }

    /**
     * Returns a reference of boardLists map.
     */
    public Map<String, BoardList> getBoardLists() {
        // Returns the live map, or null if no board list was ever requested or added.
        return boardLists;
    }

    /**
     * Returns a reference to a boardList based upon its name.
     * 
     * @param listName
     */
    public BoardList getBoardList(String listName) {
        // Creates the map on demand, so after this call getBoardLists never returns null.
        if (boardLists == null) {
            boardLists = new HashMap();
        }
        return boardLists.get(listName);
    }
    
    /**
     * Adds a new boardList based upon the name provided and returns it.
     * 
     * @param listName - Name of the new boardlist
     */
    public BoardList addBoardList(String listName) {
        // Putting under an existing name replaces that list, so its earlier entries are discarded.
        if (boardLists == null) {
            boardLists = new HashMap();
        }
        BoardList newList = new BoardList(listName);
        boardLists.put(listName, newList);
        return newList;
    }

    /**
     * Removes a boardList based upon the list name from the map.
     * 
     * @param listName
     */
    public void removeBoardList(String listName) {
        if (boardLists == null)
            return;
        boardLists.remove(listName);
    }
    
    /**
     * Adds a new BoardListEntry to the appropriate BoardList if it exists. If
     * the list does not exist create a new boardList and add the entry. If the
     * entry already exists replace it.
     * 
     * @param b
     */
    public void addBoardListEntry(BoardListEntry b) {
        if (b == null)
            return;
        // The target list comes from the entry's own list name; an entry already stored under the
        // same key is replaced by the new object.
        BoardList customList = getBoardList(b.getNameOfList());
        if (customList == null)
            customList = addBoardList(b.getNameOfList());
        customList.put(b.getKey(), b);
    }
    
    /**
     * Adds a new BoardListEntry to the appropriate BoardList if it exists. If
     * the list does not exist create a new boardList and add the entry. If the
     * entry already exists update its value.
     * 
     * @param b
     */
    public void updateBoardListEntry(BoardListEntry b) {
        if (b == null)
            return;
        BoardList customList = getBoardList(b.getNameOfList());
        if (customList == null)
            customList = addBoardList(b.getNameOfList());
        // Unlike addBoardListEntry, an existing entry object is kept and only its value is
        // changed, so code holding that entry sees the new value.
        if (!customList.containsKey(b.getKey()))
            customList.put(b.getKey(), b);
        else {
            BoardListEntry be = customList.get(b.getKey());
            be.setValue(b.getValue());
        }
    }

    /**
     * Looks up the BoardListEntry by its fully qualified name, creating it
     * with the given value if it does not exist, and stores it in the
     * appropriate BoardList.
     * 
     * @param key
     * @param value
     */
    public void updateBoardListEntry(String key, Object value) {
        BoardListEntry b = getBoardListEntry(key);
        if ( b == null )
        {
        	// With no stored entry, a new one is built from the fully qualified key and given the
        	// value before being put into its list.
        	b = new BoardListEntry(key);
        }
        b.setValue(value);
        BoardList customList = getBoardList(b.getNameOfList());
        if (customList == null)
            customList = addBoardList(b.getNameOfList());
        if (!customList.containsKey(b.getKey()))
            customList.put(b.getKey(), b);
        else {
            BoardListEntry be = customList.get(b.getKey());
            be.setValue(b.getValue());
        }
    }

    
    /**
     * Removes all BoardListEntries
     */
    public void removeAllBoardListEntries() {
    	// Drops every list, the Team list included.
    	boardLists = new HashMap();
    }
    
    /**
     * Removes a BoardListEntry based upon its name. If the entry does not exist
     * it is ignored.
     * 
     * @param entryName
     */
    public void removeBoardListEntry(String entryName) {
        if (entryName == null)
            return;
        // The temporary entry only splits the fully qualified name into list name and key; a list
        // left empty is removed, so getBoardList then returns null until an add recreates it.
        BoardListEntry b = new BoardListEntry(entryName);
        BoardList customList = getBoardList(b.getNameOfList());
        if (customList == null)
            return;
        customList.remove(b.getKey());
        if (customList.size() == 0)
            removeBoardList(b.getNameOfList());
    }
    
    /**
     * Returns reference to the BoardListEntry based upon its fully qualified
     * name.
     * 
     * @param entryName
     */
    public BoardListEntry getBoardListEntry(String entryName) {
        if (entryName == null)
            return null;
        BoardListEntry b = new BoardListEntry(entryName);
        BoardList customList = getBoardList(b.getNameOfList());
        if (customList == null)
           {
            return null;
           }
        return customList.get(b.getKey());
    }
    
    /**
     * Adds a team to the internal hashmap. If a team already exists no new team
     * is added.
     * 
     * @param name
     */
    public void addTeam(String name) {
        // Creates the Team list on demand; an existing team name is left as it is.
        if (name == null)
            throw new IllegalArgumentException("Team Name can not be null");
        BoardList customList = getBoardList("Team");
        if (customList == null) {
            customList = addBoardList("Team");
           }
        if (!customList.containsKey(name))
        {
            customList.put(name, new Team(name));
           }
    }
    
    private void dumpTeams()
       {
       System.out.println("dumpTeams");
       BoardList customList = getBoardList("Team");
       for (int loop = 0; loop < customList.size(); loop++)
          {
          Team team = (Team)customList.get(loop);
          System.out.println("   Team Name " + team.getKey() + ":");
          List list = team.getPlayerList();
          for (int loop2 = 0; list != null && loop2 < list.size(); loop2++)
             {
             System.out.print((String)list.get(loop2)+",");
             }
          System.out.println();
          }
       }
    
    /**
     * Removes a team modifying the team list.
     * 
     * @param name
     */
    public void removeTeam(String name) {
        if (name == null)
            throw new IllegalArgumentException("Team Name can not be null");
        // Removes the team entry under that name, so its players are no longer found by
        // getTeamFrom; a missing list or name is ignored.
        BoardList customList = getBoardList("Team");
        if (customList == null)
            return;
        new Team(name);
        if (customList.containsKey(name))
            customList.remove(name);
    }
    
    /**
     * Moves a player to a team. If the player is part of a team already remove
     * them first.
     * 
     * @param name
     * @param player
     * @return the team the player was removed from, or null
     */
    public String moveToTeam(String name, String player) {
        // The target team is looked up or created before the player is taken off an old team, so
        // the target exists even if that removal finds nothing.
        if (name == null || player == null)
           {
            throw new IllegalArgumentException("Team Name and Player Name can not be null");
           }
        BoardList customList = getBoardList("Team");
        if (customList == null) {
            customList = addBoardList("Team");
           }
        Team team = null;
        if (customList.containsKey(name))
        {
            team = (Team) customList.get(name);
        }
        else
        {
            team = new Team(name);
            customList.put(name, team);
        }

        String retValue = null;
        
		// Remove from previous team
		String oldTeam = getTeamFrom(player);

		// If the player was on a team, its name is returned and the player is removed from it; for
		// example, a player on "Red" moved to "Blue" returns "Red".
		if ( oldTeam != null )
		{
			retValue = oldTeam;
			removeFromTeam(oldTeam, player);
		}
		
        // Adding after the removal means a move to the player's current team removes and re-adds
        // them, and that team's name is returned.
        team.addPlayer(player);
        return retValue;
    }
    
    /**
     * Removes a player from a named team.
     * 
     * @param name
     * @param player
     */
    public void removeFromTeam(String name, String player) {
        if (name == null || player == null)
            throw new IllegalArgumentException("Team Name and Player Name can not be null");
        BoardList customList = getBoardList("Team");
        // A missing Team list or team name is ignored without error.
        if (customList == null)
            return;
        if (customList.containsKey(name))
            ((Team)customList.get(name)).removePlayer(player);
    }
    
    /**
     * Checks to see if a player is on a team or not.
     * 
     * @param name
     * @param player
     */
    public boolean isOnTeam(String name, String player) {
        if (name == null || player == null)
            throw new IllegalArgumentException("Team Name and Player Name can not be null");
        // False when the Team list or the named team is missing; otherwise the team's own isPlayer
        // decides.
        BoardList customList = getBoardList("Team");
        if (customList == null)
            return false;
        if (customList.containsKey(name))
            return ((Team)customList.get(name)).isPlayer(player);
        return false;
    }

    /**
     * Returns true if the team exists on the board, false if a team with the
     * name does not exist.
     * 
     * @param name
     */
    public boolean isATeam(String name) {
        if (name == null)
            throw new IllegalArgumentException("Team Name can not be null");
        BoardList customList = getBoardList("Team");
        if (customList == null)
            return false;
        // Checks only the Team list's keys, so a name counts as a team once addTeam or moveToTeam
        // has stored it.
        return customList.containsKey(name);
    }
    
    /**
     * Tries to locate a team name from a player name. If there is no team with
     * the current player name null is returned.
     * 
     * @param player
     */
    public String getTeamFrom(String player) {
        BoardList customList = getBoardList("Team");
        if (customList == null)
            return null;
        // Linear scan by index in list order; the first team containing the player wins.
        for (int loop = 0; loop < customList.size(); loop++) {
            Team c = (Team) customList.get(loop);
            if (c.isPlayer(player))
                return c.getName();
        }
        return null;
    }
    
    /**
     * Returns true if both player names are on the same team.
     * 
     * @param player1
     * @param player2
     */
    public boolean sameTeam(String player1, String player2) {
        BoardList customList = getBoardList("Team");
        if (customList == null)
            return false;
        // Decided by the first team that contains player1: true only if that team also has
        // player2, and false when player1 is on no team.
        for (int loop = 0; loop < customList.size(); loop++) {
            Team c = (Team) customList.get(loop);
            if (c.isPlayer(player1))
                return c.isPlayer(player2);
        }
        return false;
    }
    
    /**
     * Returns a list of team names.
     */
    public List<String> getTeamList() {
        BoardList customList = getBoardList("Team");
        // Returns null when no Team list exists, which callers can tell apart from an empty list
        // after clearTeams.
        if (customList == null)
            return null;
        return customList.getKeys();
    }
    
    /**
     * Returns list of player names on a named team.
     * 
     * @param teamName
     */
    public List<String> getPlayerList(String teamName) {
        BoardList customList = getBoardList("Team");
        // Returns null both for a missing Team list and for an unknown team name.
        if (customList == null)
            return null;
        if (!customList.containsKey(teamName))
            return null;
        return ((Team)customList.get(teamName)).getPlayerList();
    }
    
    /**
     * Clears out all teams
     */
    public void clearTeams() {
        BoardList customList = getBoardList("Team");
        if (customList == null)
            return;
        // Empties the list but keeps it, so getTeamList afterwards returns an empty list rather
        // than null.
        customList.clear();
    }
    
    /**
     * Queries to see if the player is the game owner or not.
     * 
     * @param player
     */
    public boolean isGameOwner(String player) {
        // A null player throws; a null owner makes every check false.
        if (player == null)
            throw new IllegalArgumentException("Name can not be null");
        if ( gameOwner == null )
        	return false;
        return gameOwner.equals(player);
    }
    
    /**
     * Sets the game owner.
     * 
     * @param player
     */
    public void setGameOwner(String player) {
        gameOwner = player;
    }
    
    /**
     * Returns the game owner.
     */
    public String getGameOwner() {
        return gameOwner;
    }

    /**
     * Set property with given name and corresponding value.
     * 
     * @param name the name of a property
     * @param val the value to set for the given properties
     */
    public void setProperty(String name, Object val) {
        // Null names are ignored; a null value is stored, and getProperty(name, def) then returns
        // def.
        if (name == null) return;
        props.put( name, val);
    }
    
    /**
     * Gets the given property value.
     * 
     * @param name of the property 
     * @return the object value of the properties
     */
    public Object getProperty(String name) {
        if (name == null) return null;
        return props.get( name );
    }

    /**
     * Gets the given property value, or the default if it is not set.
     * 
     * @param name of the property 
     * @return the object value of the properties
     */
    public Object getProperty(String name, Object def) {
    	// The default is returned both for a missing name and for a stored null value.
    	return ( getProperty(name) == null ) ? def : getProperty(name);
    }

    /**
     * Reads preference data from the properties list.
     * 
     * <br>Adds optional plugin name/id in front of preference key.<br>
     * it should match what you use for read values.
     */
    public void readDefaults() {
    	
    	// Colors are stored as strings through ColorHandler, with white or black as the default
    	// string; every key is prefixed with pluginId, so plugin id "x" reads "x.mapBackground".
    	mapBackground = ColorHandler.getColorFromString(
    			GUB.getUserInfoProp(pluginId + ".mapBackground", 
    					ColorHandler.getStringFromColor(Color.white)));
    	mapLine = ColorHandler.getColorFromString(
    			GUB.getUserInfoProp(pluginId + ".mapLine", 
    					ColorHandler.getStringFromColor(Color.black)));
    	mapText = ColorHandler.getColorFromString(
    			GUB.getUserInfoProp(pluginId + ".mapText", 
    					ColorHandler.getStringFromColor(Color.black)));

    	pieceDlgBounds = GUB.getUserInfoPropRectangle(pluginId + ".pieceDlgBounds", null);
    	chatWinBounds = GUB.getUserInfoPropRectangle(pluginId + ".chatWinBounds", null);
    	// These booleans are stored as "1" or "0" and parsed by ValueUtil.getBooleanValue;
    	// splitHorizontally is kept under the key .splitVertically, which saveDefaults writes too,
    	// so both must change together.
    	splitHorizontally = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".splitVertically", "0"));
    	isActionbarTop = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isActionbarTop", "0"));
    	isActionbarShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isActionbarShown", "1"));
    	isToolbarShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isToolbarShown", "1"));
    	isMoveButtonsShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isMoveButtonsShown", "1"));
    	isActionBarDlgShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isActionBarDlgShown", "1"));
    	isChatAreaDlgShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showChatAreaDlg", "0"));
    	isMiniMapDlgShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showMiniMapDlg", "0"));
    	isChatAreaShown = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showChatArea", "1"));
    	openGameControl = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isOpenGameControl", "0"));
    	isGameControlFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isGameControlFloating", "0"));
    	isDotHidden = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isDotHidden", "0"));
    	isBoardFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".boardFloating", "0"));
    	isLogFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".logFloating", "0"));
    	isNoteFloating = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".noteFloating", "0"));    
    	showMapLabels = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showMapLabels", "0"));
    	showPieceTrails = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".showPieceTrails", "1"));
    	hideAuxilaryWindows = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".hideAuxilaryWindows", "0"));
    	// Widths are read from the string form that saveDefaults produces with
    	// ValueUtil.getString.
    	onBoardWidths = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(pluginId + ".onBoardWidths", ""));
    	offBoardWidths = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(pluginId + ".offBoardWidths", ""));
    	discardedWidths = ValueUtil.getIntArrayValue(GUB.getUserInfoProp(pluginId + ".discardedWidths", ""));
    	floatingToolbarPosition = GUB.getUserInfoProp(pluginId + ".toolbarPosition", 
            "North");
    	floatingToolbarOrientation = GUB.getUserInfoPropInt(pluginId + ".toolbarOrientation", 
            0);
    	// These flags are read with GUB.getUserInfoPropBoolean rather than
    	// ValueUtil.getBooleanValue, with their defaults given as booleans.
    	hideNickListDlgShown = GUB.getUserInfoPropBoolean( pluginId + ".hideNickListDlg", false);
    	hideChatLogDlgShown = GUB.getUserInfoPropBoolean(pluginId + ".hideChatLogDlg", false);
    	isTRWButtonsShown =  GUB.getUserInfoPropBoolean(pluginId + ".isTRWButtonsShown", false);
    	useSmallButtons = GUB.getUserInfoPropBoolean(pluginId + ".useSmallButtons", false);
    	useScrollToZoom = GUB.getUserInfoPropBoolean(pluginId + ".useScrollToZoom", true);
    	//////////////////////////////////////////////////////////////////////////////////////
 		// If screen is less than 1024 then we want to show 12 by 12, if not then 15 by 15
 		///////////////////////////////////////////////////////////////////////////////////////
    	Toolkit tk = Toolkit.getDefaultToolkit();
    	// In headless mode the cell size is fixed at 15 without asking the toolkit for the screen.
    	// Otherwise the stored value wins, and only its default depends on the screen: width 800
    	// gives "12", width 1280 gives "15".
    	if ( System.getProperty("java.awt.headless","false").equals("true") )
    	{
    		cellSize = 15;
    	}
    	else
    	{
    		cellSize = ValueUtil.getIntValue(GUB.getUserInfoProp(pluginId + ".cellSize", tk.getScreenSize().width < 1024 ? "12" : "15"));
    	}
    	// columns defaults to null, and saveDefaults writes it only when it is non-null.
    	columns = GUB.getUserInfoProp(pluginId + ".columns", null);
    	sortPieceListBy = GUB.getUserInfoProp(pluginId + ".sortPieceListBy", "Label");
    	
    	// Window bounds are stored as numbered pairs: with .numOfBounds "2", names come from
    	// .winBoundsName0 and .winBoundsName1 and rectangles from .winBounds0 and .winBounds1.
    	int numOfBounds = ValueUtil.getIntValue(GUB.getUserInfoProp(pluginId + ".numOfBounds", "0"));
    	for (int loop = 0; loop < numOfBounds; loop++) {
    		String name = GUB.getUserInfoProp(pluginId + ".winBoundsName" + loop, "");
    		windowBounds.put(name, GUB.getUserInfoPropRectangle(pluginId + ".winBounds" + loop, null));
    	}
    }
    
    /** Saves current values as preferences default. */
    public void saveDefaults() {

		// Writes each value under the same pluginId-prefixed key readDefaults reads, with booleans
		// as "1" or "0".
		GUB.setUserInfoProp(pluginId + ".mapBackground",ColorHandler.getStringFromColor(mapBackground));
        GUB.setUserInfoProp(pluginId + ".mapLine", ColorHandler.getStringFromColor(mapLine));
        GUB.setUserInfoProp(pluginId + ".mapText", ColorHandler.getStringFromColor(mapText));
        GUB.setUserInfoProp(pluginId + ".chatWinBounds", chatWinBounds);
        GUB.setUserInfoProp(pluginId + ".pieceDlgBounds", pieceDlgBounds);
        // The split flag goes out under .splitVertically, matching the key readDefaults reads it
        // from.
        GUB.setUserInfoProp(pluginId + ".splitVertically", splitHorizontally?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isToolbarShown", isToolbarShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".toolbarPosition", floatingToolbarPosition);
        GUB.setUserInfoProp(pluginId + ".toolbarOrientation", "" + floatingToolbarOrientation);
        GUB.setUserInfoProp(pluginId + ".isActionbarTop", isActionbarTop?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isActionbarShown", isActionbarShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isActionBarDlgShown", isActionBarDlgShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isMoveButtonsShown", isMoveButtonsShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".showMapLabels", showMapLabels?"1":"0");
        GUB.setUserInfoProp(pluginId + ".showPieceTrails", showPieceTrails?"1":"0");
        GUB.setUserInfoProp(pluginId + ".hideAuxilaryWindows", hideAuxilaryWindows?"1":"0");
        GUB.setUserInfoProp(pluginId + ".showChatAreaDlg", isChatAreaDlgShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".showMiniMapDlg", isMiniMapDlgShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".showChatArea", isChatAreaShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".hideNickListDlg", hideNickListDlgShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".hideChatLogDlg", hideChatLogDlgShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isTRWButtonsShown", isTRWButtonsShown?"1":"0");
        GUB.setUserInfoProp(pluginId + ".useSmallButtons", useSmallButtons?"1":"0");
        GUB.setUserInfoProp(pluginId + ".useScrollToZoom", useScrollToZoom?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isOpenGameControl", openGameControl?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isGameControlFloating", isGameControlFloating?"1":"0");
        GUB.setUserInfoProp(pluginId + ".isDotHidden", isDotHidden?"1":"0");
        GUB.setUserInfoProp(pluginId + ".boardFloating", isBoardFloating?"1":"0");
        GUB.setUserInfoProp(pluginId + ".logFloating", isLogFloating?"1":"0");
        GUB.setUserInfoProp(pluginId + ".noteFloating", isNoteFloating?"1":"0");
        
        // The current cell size is saved as is, so a headless run also writes its fixed 15.
        GUB.setUserInfoProp(pluginId + ".cellSize", "" + cellSize);
        GUB.setUserInfoProp(pluginId + ".onBoardWidths", ValueUtil.getString(onBoardWidths));
        GUB.setUserInfoProp(pluginId + ".offBoardWidths", ValueUtil.getString(offBoardWidths));
        GUB.setUserInfoProp(pluginId + ".discardedWidths", ValueUtil.getString(discardedWidths));
        // A null columns value leaves any earlier stored value in place.
        if (columns != null) {
            GUB.setUserInfoProp(pluginId + ".columns", columns);
        }
        GUB.setUserInfoProp(pluginId + ".sortPieceListBy", sortPieceListBy);
        
        // The count is written first and each entry is then written by index from the ordered
        // hash; for example, two saved windows give .numOfBounds "2" and pairs 0 and 1, which
        // readDefaults reads back in the same order.
        int numOfBounds = 0;
        if (windowBounds != null) { numOfBounds = windowBounds.size(); }
        GUB.setUserInfoProp(pluginId + ".numOfBounds", "" + numOfBounds);
        for (int loop = 0; loop < numOfBounds; loop++) {
            GUB.setUserInfoProp(pluginId + ".winBoundsName"+loop, 
            (String)windowBounds.getKey(loop));
            GUB.setUserInfoProp(pluginId + ".winBounds"+loop, 
            (Rectangle)windowBounds.get(loop));
        }
    }
    
    /**
     * A named note whose identity is its key alone, which is what lets setNote, getNote and
     * changeNoteKey find notes with indexOf and a temporary Note.
     */
    public static class Note implements Serializable
    {
        static final long serialVersionUID = 8763569204732558913L;
        String key, note;
        public Note(String key, String note) {
            this.key = key;
            this.note = note;
        }
        public Note(String key) {
            this.key = key;
        }
        public void setKey(String key) { this.key = key; }
        public String getKey() { return key; }
        public void setNote(String note) { this.note = note; }
        public String getNote() { return note; }
        @Override
        public boolean equals(Object o) { 
        	Note note = (Note)o;
        	if ( o == null )
        		return false;
            if ( note.getKey() == this.getKey() )
            	return true;
            if ( this.getKey() == null )
            	return false;
        	return (this.getKey().equals(note.getKey())); 
        	}
    }
}
