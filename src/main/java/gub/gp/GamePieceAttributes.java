/*
 * Keeps every setting of one game piece in a single name-to-value Hashtable. The typed getters and
 * setters all pass through getAttribute and setAttribute. Some attributes are stored as encoded
 * strings: hidden attributes with their exempted users, groups, stacked piece ids and range radii.
 * Each has a transient in-memory list that is built lazily from the string, and every list edit is
 * written back into the string through setAttribute. setAttribute reparses the hidden, exemption,
 * group and radius strings, copies board location changes to stacked pieces, and fires a
 * PieceEvent unless the object is frozen. getAttribute returns null for hidden attributes when the
 * current user is not local, and computes owner, isLocal and the saved location on the fly.
 */
package gub.gp;

import gub.GUB;
import gub.GUBProperties;
import gub.GameController;
import gub.Util;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPiece;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.Queue;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;
import pd.sgbeal.util.StringTokenizer;
import pd.sgbeal.util.StringToker;

/**
 * Contains attributes settings for a game piece.
 *
 * All attributes are kept in a single name => Object hashtable and are
 * assigned/fetched through the get and set methods.  Some attributes
 * (hidden attributes, groups, stacked pieces and range radii) are also
 * shadowed by in memory lists that are rebuilt from the encoded attribute
 * values when needed.
 *
 * We add "convenience" accessor and mutator methods for each piece of data.
 * To represent data that does not natively fit a convenience function,
 * the get/setAttribute() functions can be used with String keys of Objects.
*/
public class GamePieceAttributes implements GUBProperties, AttributeContainer, Serializable, Cloneable {
    
    /**
     * special identifier used to indicate that an attribute 
     * related to hidden attributes
     */     
    public static final String ISHIDDEN_ATTRIBUTE = "IsHidden";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to board locations
     */     
    public static final String BOARD_LOCATION_ATTRIBUTE = "boardLocation";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to piece depth
     */     
    public static final String DEPTH_ATTRIBUTE = "Depth";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to piece label
     */     
    public static final String LABEL_ATTRIBUTE = "Label";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to piece owner
     */     
    public static final String OWNER_ATTRIBUTE = "owner";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to attributes hidden from other users
     */     
    public static final String HIDDEN_ATTRIBUTE = "hidden";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to users that are to be exempted when regarding 
     * hidden attributes
     */     
    public static final String HIDDEN_EXEMPTION_ATTRIBUTE = "hidden_user_exemptions";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to a reference to a covering/stacked piece
     */     
    public static final String STACKPIECE_ATTRIBUTE = "StackPiece";
    
    /**
     * special identifier used to indicate that an attribute 
     * related to this game piece being a part of a stack
     */     
    public static final String ISSTACKPIECE_ATTRIBUTE = "IsStackPiece";
    
    /**
     * Identifies the serialized version of this class.
     */
    static final long serialVersionUID = 813066798345036089L;
    
    // These "constants" are used as defaults for the various colors
    // a game piece is to display.
    public static Color DEFAULT_TEXT_COLOR	= Color.black;
    /**
     * These defaults are non-final statics that initAttributes reads, so reassigning one changes
     * only attribute objects created afterwards.
     */
    public static Color DEFAULT_BORDER_COLOR	= Color.black;
    public static Color DEFAULT_COVER_COLOR		= Color.blue;
    public static Color	DEFAULT_BACKGROUND_COLOR	= Color.white;
    
    /**
     * This will be the default for ID.  Basically it is to signify that ID
     * has not been defined yet.
     */
    protected static final String DEFAULT_ID = "NO ID";
    
    /**
     * This will be the default for boardId.  Basically it is to signify that boardId
     * has not been defined yet.
     */
    protected static final String DEFAULT_BOARD_ID = "NO BOARD ID";
    
    /**
     * Constant for referencing an INDEPENDENT group membership.
     */
    public static final int INDEPENDENT_MEMBER = 1;
    
    /**
     * Constant for referencing an MOVING group membership.
     */
    public static final int MOVING_MEMBER = 2;
    
    /**
     * Prefix for groups that this piece moves as a member.
     */
    public static final String MOVING_MEMBER_PREFIX = "+";
    
    /**
     * color handler to converts strings to colors and vice/versa
     */
    static ColorHandler colorHandler = Util.getColorHandler();
    
    //
    // Data Fields
    //
    
    /**
     * While set, attribute changes made through the default setters
     * do not fire piece events.
     */
    private boolean isFrozen = true;
    
    /**
     * If this piece is a party to a large group operation (ie. drag group), 
     * then this flag should be set when working with the piece.  Otherwise,
     * the piece is considered to work in isolation.  The flag is passed
     * along with fired piece events.
     */
    private transient boolean isGroupChange = false;
    
    /**
     * contains info about a game piece in a hash table
     * all accesses to the attributes should be done with
     * the getAttribute() and setAttribute() methods
    */
    protected Hashtable attributes = new Hashtable();
    
    /**
     * Container for hidden attributes.  This can be used in 
     * evaluation through the get/setAttribute methods.
     */
    protected transient Vector hiddenAttributes;
    
    /**
     * Container for group names.  This can be used in 
     * evaluation through the get/setAttribute methods.
     */
    protected transient Vector groups;
    
    /**
     * Container for the pieces that are stacked on this piece.  Be careful
     * with this one as it could cause recursive stack overflows if two 
     * pieces register each other.
     */
    protected transient Vector stackedPieces;

    /**
     * Container for a list of Integers that represent
     * enforced range radii limits that this piece can have.
     * <p>
     * This is the in memory container that is shadowed by the range_radius
     * attribute.  It can be used in 
     * evaluation through the get/setAttribute methods.
     */
    protected transient List rangeRadius;
    
    /**
     * Keeps a reference to the GamePiece object that utilizes this 
     * GamePieceAttribute object space.
     */
    protected transient GamePiece gp;
    
    /**
     * Holds the attributes set through setTemporaryAttribute().
     */
    protected Hashtable temporaryAttributes;
    
    /**
     * Contains a list of users that can see this piece -- in a restricted environment. This is an encoded value.
     */
    transient UserActionList visibleTo;
    
    /**
     * base constructor used only for serialization/cloneing.
     */
    protected GamePieceAttributes() {    
        // Passing null skips the PieceClass override and leaves gp unset until setGamePiece is
        // called.
        this(null);
    }
    
    /**
     * Standard constructor you always use.
     */
    public GamePieceAttributes(GamePiece gp) {
        // isFrozen is still true from its field initializer at this point, so none of the default
        // settings fires an event. The hidden, groups and range_radius defaults also build their
        // transient lists through the setAttribute hooks.
        initAttributes();
        
        // Replaces the default PieceClass from initAttributes with the runtime class, so a
        // GamePiece subclass records its own class name.
        if (gp != null)
            setAttribute("PieceClass", gp.getClass().getName());
        
        // gp is assigned only after initAttributes, so an overriding initAttributes sees gp as
        // null.
        this.gp = gp;
    }
    
    /**
     * Sets all the data fields to the default values.
     */
    protected void initAttributes() {
        // Every key gets a non-null default, because setAttribute ignores null values. The class
        // of each default also decides how parseField converts later text input for that key.
        setAttribute ("Name", "Piece");
        setAttribute ("Label", "");
        setAttribute ("ImageName", "-");
        setAttribute ("PieceClass","gub.gp.GamePiece");
        setAttribute ("Note", "");
        setAttribute ("Flags", new StringBuffer(""));
        // Depth is kept as an Integer because getIntAttribute casts to Integer. A value of another
        // type makes it print a stack trace and return the default.
        setAttribute(DEPTH_ATTRIBUTE, new Integer(0));
        setAttribute("pluginId", "");
        setAttribute(OWNER_ATTRIBUTE, "");
        setAttribute("colorText", DEFAULT_TEXT_COLOR);
        setAttribute("colorBorder", DEFAULT_BORDER_COLOR);
        setAttribute("colorCover", DEFAULT_COVER_COLOR);
        setAttribute("colorBackground", DEFAULT_BACKGROUND_COLOR);
        setAttribute("ShowLabel", Boolean.TRUE);
        setAttribute("ScaleImage", Boolean.TRUE);
        setAttribute("ShowImage", Boolean.TRUE);
        setAttribute("Transparent", Boolean.TRUE);
        setAttribute("IsCovered", Boolean.FALSE);
        setAttribute("IsMarked", Boolean.FALSE);
        setAttribute("showBorder", Boolean.FALSE);
        setAttribute("IsRemovable", Boolean.TRUE);
        setAttribute(ISSTACKPIECE_ATTRIBUTE, Boolean.FALSE);
        // StackPieceId is a different key from STACKPIECE_ATTRIBUTE ("StackPiece"). getStackPiece
        // reads only the latter, which is left unset here and therefore reads as "" through its
        // default.
        setAttribute("StackPieceId", "");
        // PiecesInStack must already hold "" when boardLocation is set three lines later. Setting
        // boardLocation triggers setAttributeForStack, which parses this key into an empty list,
        // so no controller lookup happens during construction.
        setAttribute("PiecesInStack", "");
        setAttribute("ID", DEFAULT_ID);
        setAttribute("boardID", DEFAULT_BOARD_ID);
        // Setting boardLocation also creates stackedPieces as a side effect, through the stack
        // propagation in setAttribute.
        setAttribute("boardLocation", new BoardLocation(-1,-1));
        // The saved-moves queue is created up front, so getSavedMoves(false) finds it without
        // creating one. getSavedMoves(true) builds a replacement with the same arguments.
        setAttribute("savedMoves", new Queue(20, true));
        // The hidden string must be set before the exemption string. The first call builds an
        // empty hiddenAttributes vector, and the second call merges exemptions into that existing
        // vector.
        setAttribute(HIDDEN_ATTRIBUTE, "");
        setAttribute(HIDDEN_EXEMPTION_ATTRIBUTE, "");
        setAttribute("groups", "");
        setAttribute("visible_to", "");
        setAttribute("boardPile", new Integer(0));
        // range_radius must stay a StringBuffer, because processRangeRadiusAttribute casts the
        // stored value to StringBuffer every time the key is set.
        setAttribute("range_radius", new StringBuffer(""));
    }
    
    /**
     * This will reset the IDs to their default values without firing events.
     */
    public void resetId() {
        // fireEvent is false, so no PieceEvent is built and the ID branch of firePieceEvent never
        // reaches the game piece.
        setAttribute("ID", DEFAULT_ID, false);
        setAttribute("boardID",DEFAULT_BOARD_ID, false);
    }
    
    /**
     * Clean up function to make the GC's collection job easier.
     */
    public void cleanUp() {
        // After this, attributes is null, so any later get or set on this object fails inside the
        // Hashtable calls. Call this only when the object is being discarded.
        attributes.clear();
        attributes = null;
        
        if (hiddenAttributes != null) {
            hiddenAttributes.clear();
            hiddenAttributes.trimToSize();
            hiddenAttributes = null;
        }
        
        if (groups != null) {
            groups.clear();
            groups.trimToSize();
            groups = null;
        }
        
        if (stackedPieces != null) {
            stackedPieces.clear();
            stackedPieces.trimToSize();
            stackedPieces = null;
        }
        
        // Dropping gp means no later event can reach the game piece through firePieceEvent.
        gp = null;
        
        if (temporaryAttributes != null) temporaryAttributes.clear();
        temporaryAttributes = null;
    }
    
    //
    // Convenience accessor methods
    //
    
    /**
     * The parent GamePiece keeps its peer GamePieceAttribute synchronized
     * through this mechanism.
     */
    public void setGamePiece(GamePiece gp) {
        // gp is transient, so a copy made by clone has no piece until this is called again.
        this.gp = gp;
    }
    
    /**
     * Fetches the GamePiece that represents this GamePieceAttribute
     *  object.
     */
    public GamePiece getGamePiece() {
        return this.gp;
    }
    
    /**
     * Fetches the GamePlugin that represents this GamePiece object.
     */
    public GamePlugin getGamePlugin() {
        // Returns null when no piece is linked. parseField and reportAttribute check for this
        // before using plugin column data.
        if (getGamePiece() == null) return null;
        return getGamePiece().getGamePlugin();
    }
    
    /**
     * Gets the columns that make up the table's fields
     * of public information as an array.
     * 
     * @return array with Strings that represent the info fields to retreive.
     */
    public String[] getInfoColumnsArray() {
        // Converts whatever getInfoColumns returns, so a subclass overriding getInfoColumns
        // changes both forms.
        return Util.convertToStringArray(getInfoColumns());
    }
    
    
    /**
     * Gets a vector of the columns that make up the table's fields
     * of public information.
     * 
     * @return Vector with Strings that represent the info fields to retreive.
     */
    public Vector getInfoColumns() {
        // A new Vector is built on each call, so callers may change it without affecting later
        // results.
        Vector v = new Vector();
        
        v.addElement(LABEL_ATTRIBUTE);
        v.addElement("Note");
        v.addElement(OWNER_ATTRIBUTE);
        v.addElement(BOARD_LOCATION_ATTRIBUTE);
        
        return v;
    }
    
    
    /**
     * Reveals the specified columns so that other users can see 
     * the piece's value as well as your own.
     */
    public void revealInfo(String[] names) {
        revealInfo(names, null);
    }
    
    /**
     * Reveals the specified columns so that other users can see
     * the piece's value as well as your own. The optional username 
     * is used in case you want to have a user other than yourself 
     * to see the value.
     */
    public void revealInfo(String[] names, String username) {
        // For each name that is currently hidden, a null username removes the entry, which makes
        // the attribute visible to all users. Otherwise the user is added to that attribute's
        // exemptions. Names that are not hidden are skipped. Example: the entry "Note/" revealed
        // to bob becomes "Note/bob".
        if (names == null) return;
        Vector exemptions = getHiddenExemptions();
        for (int i=0; i<names.length; i++) {
            // check to see if we are hidden first
            int is = exemptions.indexOf(new HiddenExemptions(names[i]));
            if (is < 0) continue;
            
            // getHiddenExemptions returns the live vector, so these edits change this object
            // directly before it is re-encoded.
            HiddenExemptions he = (HiddenExemptions) exemptions.elementAt(is);
            // without a username the attribute is revealed to everybody
            if (username == null)
                exemptions.removeElementAt(is);
            else
                he.addExemptUser(username);    // works if user already exists
        }
        
        // Rewrites both encoded strings from the edited vector. Those strings are what the
        // serialized attributes table keeps. Events are always requested here, whatever the frozen
        // state.
        createHiddenAttributeFromArray(true);
    }
    
    /**
     * Reveals the specified columns so that other users can see 
     * the piece's value as well as your own.
     */
    public void revealInfo(boolean revealAll) {
        // The base getRevealColumns is empty, so this method returns at the next check even when
        // revealAll is true. Only a subclass that supplies columns makes it act.
        Vector cols = getRevealColumns();
        
        if (cols == null || cols.size() == 0) return;
        
        // Clearing both strings lets the setAttribute hooks empty the hidden vector.
        // processHiddenAttribute drops every name missing from the new, empty list.
        if (revealAll) {
            setAttribute(HIDDEN_ATTRIBUTE, "");
            setAttribute(HIDDEN_EXEMPTION_ATTRIBUTE, "");
            return;
        }
        
        // Without revealAll, only the reveal columns lose their hidden entries (matched by name),
        // and both strings are then rewritten.
        Vector exemptions = getHiddenExemptions();
        for (int i=0; i<cols.size(); i++)
            exemptions.removeElement(new HiddenExemptions((String) cols.elementAt(i)));
        createHiddenAttributeFromArray(true);
    }
    
    /**
     * Defines the columns that this piece would like to reveal when
     * in normal mode.
     */
    public Vector getRevealColumns() {
        // Subclasses return the names that revealInfo(boolean) should unhide. The base list is
        // empty.
        return new Vector();
    }
    
    /**
     * Returns a clone of the GamePieceAttributes -- know that
     * the returned object is a clone and not a reference!!!
     */
    public GamePieceAttributes getClone() throws CloneNotSupportedException {
        // The cast relies on clone returning an object of this class.
        return (GamePieceAttributes) this.clone();
    }
    
    /**
     * Clones a GamePieceAttribute by serializing and deserializing it.
     */
    protected Object clone() throws CloneNotSupportedException {
        // The copy is made through serialization, so the transient fields come back unset: the
        // hidden, group, stack and radius lists, gp, visibleTo and isGroupChange. The lists are
        // rebuilt from the encoded strings on first use. isFrozen and temporaryAttributes are not
        // transient and travel with the copy.
        return StreamUtil.cloneViaSerialization(this);
    }
    
    /**
     * Returns the image directory that should be used by this class.
     */
    public String getImageDir() {
        return getPluginDir();
    }
    
    /**
     * Gets the directory of the plugin of this game piece,
     * or "." if the plugin has none.
     */
    public String getPluginDir() {
        // Looks up the plugin directory by plugin id and falls back to "." when the lookup gives
        // null.
        String results = GUB.getGamePluginDir(getPluginId());
        if (results == null) results = ".";
        return results;
    }
    
    /**
     * Builds the path of the named image inside the image directory.
     */
    protected String getImageFilename(String iName) {
        // Example: plugin directory "." and name "tank.gif" give "./tank.gif".
        return getImageDir() + "/" + iName;
    }
    
    /**
     * Gets The name of the Game Piece Class that that produced this game piece
     */
    public String getPieceClassName() {
        // The value is written by the constructor from the runtime class of the piece, or is the
        // default class name from initAttributes.
        return (String) getAttribute("PieceClass");
    }
    
    /**
     * Returns true if this game piece can be moved by the current user.
     * This is done by comparing the owner with the username using the
     * GUB's getUserName(), the user's team and the game owner.
     */
    public boolean isLocal() {
        // Checks run in this order. A piece still holding DEFAULT_ID is local, and so is a piece
        // with no derivable owner. After that come a teammate of the current user, the game owner
        // (both skipped when there is no board), the owner "nobody", and finally an exact name
        // match. Example: ID "alice:12" with an empty owner gives owner "alice", so user bob is
        // local only through team or game ownership.
        if (DEFAULT_ID.equals(getID())) return true;
        
        String owner = getOwner();
        if (owner == null) return true;
        
        if (getGameBoard() != null && getGameBoard().sameTeam(owner,
                GUB.getGUB().getUserName())) return true;
        
        if (getGameBoard() != null &&
                getGameBoard().isGameOwner(GUB.getGUB().getUserName()))
            return true;
        
        if ("nobody".equals(owner)) return true;
        return owner.equals(GUB.getGUB().getUserName());
    }
    
    
    public String getOwner() {
        // Reads the raw table rather than calling getAttribute, because getAttribute answers the
        // owner key by calling this method again.
        String value = (String) getInternalAttribute(OWNER_ATTRIBUTE);
        String id = getID();
        
        // If the attribute exists, it always takes precedence 
        if (value != null && value.length() > 0) return value;
        // A non-empty owner attribute takes precedence. Otherwise the owner is the part of the ID
        // before the first colon.
        if (id == null) return null;
        
        // Otherwise use the piece Id as a default
        int p = id.indexOf(":");
        // Example: ID "alice:7" gives "alice". ID "7" has no colon and gives null, which isLocal
        // treats as local.
        if (p < 0) return null;
        return id.substring(0,p);
    }
    
    
    /**
     * Sets the owner.  If the owner is unset then its
     * value is based on the piece id.
     */
    public void setOwner(String name) { setAttribute(OWNER_ATTRIBUTE, name);}
    
    /**
     * Method to check against freezing due to group move or paste.
     */
    public final boolean isFrozen() { return isFrozen; }
    
    /**
     * Method to check against freezing due to group move or paste.
     */
    public final void setIsFrozen(boolean n) { isFrozen = n; }
    
    /**
     * Returns the group change flag. This is set when the piece is 
     * being processed by a group operation (ie. drag with group).
     */
    public boolean isGroupChange() { return isGroupChange; }
    
    /**
     * Sets the group change flag
     * @param flag Set to true/false to indicate whether piece is being processed by a group change.
     */
    public void setIsGroupChange(boolean flag) { isGroupChange = flag; }
    
    /**
     * Gets the outline color, used for highlighting.
     */
    public Color getBorderColor() { return (Color) getAttribute("colorBorder");}
    /**
     * Sets the outline color, used for highlighting.
     */
    public void setBorderColor(Color c) { setAttribute("colorBorder", c); }
    
    /**
     * Gets the text color
     */
    public Color getTextColor() { return (Color) getAttribute("colorText"); }
    
    /**
     * Sets the text color
     */
    public void setTextColor(Color c) { setAttribute("colorText", c); }
    
    /**
     * Gets the cover color
     */
    public Color getCoverColor() { return (Color) getAttribute("colorCover");}
    
    /**
     * Sets the cover color
     */
    public void setCoverColor(Color c) { setAttribute("colorCover", c); }
    
    /**
     * Gets the background color, used when no image is set or when image is transparent.
     */
    public Color getBackgroundColor() { return (Color) getAttribute("colorBackground");}
    
    /**
     * Sets the background color, used when no image is set or when image is transparent.
     */
    public void setBackgroundColor(Color c) { setAttribute("colorBackground", c); }
    
    /**
     * Gets the stripe color.
     */
    public Color getStripeColor() { return (Color) getAttribute("colorStripe");}
    
    /**
     * Sets the stripe color.
     */
    public void setStripeColor(Color c) { setAttribute("colorStripe", c); }
    
    /**
     * Gets the label of this piece.
     */
    public String getLabel() { return (String) getAttribute(LABEL_ATTRIBUTE);}
    
    /**
     * Sets the label for this piece.
     */
    public void setLabel(String l) { setAttribute(LABEL_ATTRIBUTE, l);}
    
    /**
     * Returns 0 when the key is missing or does not hold an Integer.
     */
    public int getBoardPile() { 
        return getIntAttribute("boardPile",0);
    }
    public void setBoardPile(int pile) { 
        setAttribute("boardPile", new Integer(pile));
    }
    
    /**
     * Gets the depth of this piece.
     */
    public int getDepth() { return getIntAttribute(DEPTH_ATTRIBUTE, 0); }
    
    /**
     * Sets the depth of this piece.
     */
    public void setDepth(int d) { setAttribute(DEPTH_ATTRIBUTE, new Integer(d)); }
    
    /**
     * Gets the string representation of this game piece as made by encode().
     */
    public String toString() { return encode(); }
    
    /**
     * Gets the name of this piece.  This is the "type" of the piece,
     * not the actual label or id.
     */
    public String getPieceName() { return (String) getAttribute("Name"); }
    
    /**
     * Sets the name of this piece.  This is the "type" of the piece,
     * not the actual label or id.
     */
    public void setPieceName(String s) { setAttribute("Name", s);}
    
    /**
     * This will set the flags for this piece, replacing newlines with spaces.
     * Flags are written as &lt;name=value&gt;.
     */
    public void setFlags(String f) {setAttribute("Flags",
            new StringBuffer(f.replace('\n',' ')));}
    
    /**
     * This will get the flags for this piece.
     */
    public String getFlags() { return ((StringBuffer) getAttribute("Flags")).toString();}
    
    /**
     * This will fetch the value of the named flag, or "" if it is not set.
     */
    public String getFlag(String flagName) {
        // Flags are stored as "<name=value>" runs. The search includes the leading "<", so looking
        // for "hp" does not match "<maxhp=". Only the first occurrence counts.
        String flags = getFlags();
        
        // ignore no flags
        int p = flags.indexOf("<" + flagName + "=");
        // Example: flags "<speed=4> <hp=10>" and name "hp". p lands on "<hp=", moves past its four
        // characters, and the substring up to the next ">" is "10".
        if (p < 0) return "";
        
        // find beginning of flag data
        p += ("<" + flagName + "=").length();
        // When there is no closing ">", indexOf returns -1, substring throws, and "" is returned.
        try {
            return flags.substring(p,flags.indexOf(">",p));
        } catch (StringIndexOutOfBoundsException e) {
            return "";
        }
    }
    
    /**
     * Gets the id of the plugin of this game piece.
     */
    public String getPluginId() { return (String) getAttribute("pluginId"); }
    
    /**
     * Sets the plugin info for this game piece
     */
    public void setPluginId(String value) { setAttribute("pluginId",value); }
    
    /**
     * Returns the note for this game piece.  This is usually just a description or
     * other text that will accompany the piece.
     */
    public String getNote() { return (String) getAttribute("Note"); }
    
    /**
     * Sets the note for this game piece
     */
    public void setNote(String note) { setAttribute("Note", note); }
    
    /**
     * if this is set, the label of this piece will be displayed on the piece
     */
    public boolean getShowLabel() { return (Boolean) getAttribute("ShowLabel");}
    
    /**
     * If this is set the label will be shown on the piece
     */
    public void setShowLabel(boolean s) { setAttribute("ShowLabel", s ? Boolean.TRUE : Boolean.FALSE);}
    
    /**
     * if this is set, a border will be drawn around this game piece.
     * If this is false, then no border will be drawn, regardless of what border color is set
     */
    public boolean getShowBorder() { return (Boolean) getAttribute("showBorder");}
    
    /**
     * set this to true, and this piece's border will be drawn on the board.
     * If this is false, then no border will be drawn, regardless of what border color is set
     */
    public void setShowBorder(boolean s) { setAttribute("showBorder", s ? Boolean.TRUE : Boolean.FALSE);}
    
    /**
     * Whether the piece's image is rendered transparently.
     */
    public boolean isTransparent() { return (Boolean) getAttribute("Transparent");}
    
    /**
     * If set this will render the piece's to a transparent background
     */
    public void setTransparent(boolean t) { setAttribute("Transparent", t ? Boolean.TRUE : Boolean.FALSE);}
    
    /**
     * If this is true, then when rendering this game piece the image is scaled to match.
     * if this is false, then when rendering, the image is not scaled to match the
     * board's base dimentsions.
     */
    public boolean getScaleImage() { return (Boolean) getAttribute("ScaleImage");}
    
    /**
     * If set this will scale the image to match the board's base dimentions
     */
    public void setScaleImage(boolean b) { setAttribute("ScaleImage", b ? Boolean.TRUE : Boolean.FALSE);}
    
    /**
     * Whether an image is used to render the piece.
     */
    public boolean getShowImage() { return (Boolean) getAttribute("ShowImage");}
    
    /**
     * Sets whether an image is used to render the piece.
     */
    public void setShowImage(boolean b) { setAttribute("ShowImage", b ? Boolean.TRUE : Boolean.FALSE);}
    
    /**
     * Whether the piece is covered.
     */
    public boolean isCovered() { return (Boolean) getAttribute("IsCovered");}
    
    /**
     * Sets whether the piece is covered.
     */
    public void setCovered(boolean b) { setAttribute("IsCovered", b ? Boolean.TRUE : Boolean.FALSE); }
    
    /**
     * Checks for whether a piece is marked.
     */
    
    public boolean isMarked() { return getBooleanAttribute("IsMarked", false);}
    
    /**
     * Sets whether a piece is marked.
     */
    public void setMarked(boolean b) { setAttribute("IsMarked", b ? Boolean.TRUE : Boolean.FALSE); }
    
    
    /**
     * Checks whether the piece is shown to the current user.
     */
    
    public boolean isShown() {
        // A piece is shown unless it is hidden and the current user is not local.
        return (!isHidden() || isLocal());
    }
    /**
     * Checks to see if the piece is shown on the board.  This is to
     * determine whether or not the item should be shown in the map
     */
    public boolean isShownOnBoard() {
        // Stacked pieces never appear on the board. Unstacked hidden pieces appear only to local
        // users, and unstacked visible pieces appear to everyone.
        if (isHidden() && (!inStack())) {
            return isLocal();
        } else {
            return (!isHidden() && !inStack());
        }
    }
    
    /**
     * Checks for whether a piece is hidden.
     */ 
    public boolean isHidden() { return getBooleanAttribute(ISHIDDEN_ATTRIBUTE, false); }
    
    /**
     * Sets whether a piece is hidden.
     */
    public void setHidden(boolean b) { setAttribute(ISHIDDEN_ATTRIBUTE, b ? Boolean.TRUE : Boolean.FALSE); }
    
    /**
     * Checks to see if this piece is in a stack.
     *
     * @return true if this piece is stacked, false otherwise
     */
    public boolean inStack() { return (!"".equals(getStackPiece()));}
    
    /**
     * Sets the id of the piece this piece is stacked in.
     */
    public void setStackPiece(String stackPieceId) {
        // null becomes "" because setAttribute ignores null values. This lets null still clear the
        // stack link, and inStack tests for "".
        if (stackPieceId == null) stackPieceId = "";
        setAttribute(STACKPIECE_ATTRIBUTE, stackPieceId);
    }
    
    /**
     * Gets the id of the piece this piece is stacked in, or "" if none.
     */
    public String getStackPiece() {
        // Defaults to "" because initAttributes never sets this key.
        return getStringAttribute(STACKPIECE_ATTRIBUTE, "");
    }
    
    /**
     * returns this piece's highest piece in the stack
     */
    public String getTopOfStack() {
        // Follows StackPiece links upward, one recursive call per level, until a piece has no link
        // or its link cannot be found. Example: A stacked in B, B stacked in C returns C's ID. The
        // links must not form a cycle, because each step recurses.
        if ("".equals(getStackPiece())) {
            return getID();
        }
        GamePiece stack = getGameController().getGamePiece(getStackPiece());
        // An unknown container id ends the walk at this piece.
        if (stack == null) return getID();
        return stack.getAttributeObject().getTopOfStack();
    }
    
    /**
     * Checks to see if this attribute should be applied to the 
     * entire stack.
     *
     * @param name The name of the attribute to check for
     *
     * @return true if this attribute should be applied to stack, otherwise false
     */
    protected boolean attributeShouldBeAppliedToStack(String name) {
        // Only the board location is copied to stacked pieces. Every other attribute stays per
        // piece.
        if (name.equals(BOARD_LOCATION_ATTRIBUTE)) return true;
        return false;
    }
    
    
    /**
     * Sets a specified attribute on the entire stack
     *
     * @param name The name of the attribute to set
     * @param value The new value of the attribute.
     */
    protected void setAttributeForStack(String name, Object value) {
        // Each stacked id is looked up through the controller and given the same value. Ids the
        // controller cannot find are skipped.
        if (value == null) return;
        
        // Parses PiecesInStack if the list has not been built yet.
        if (stackedPieces == null) processStackAttribute();
        for (int i=0; i<stackedPieces.size(); i++) {
            GamePiece gp = getGameController().getGamePiece((String) stackedPieces.elementAt(i));

            // Calling setAttribute on the stacked piece runs its own stack propagation, so nested
            // stacks move together. Each piece fires events according to its own frozen flag.
            if (gp == null) continue;
            gp.getAttributeObject().setAttribute(name, value);
        }
    }
    
    public String getImageName() { return (String) getAttribute("ImageName"); }
    /**
     * Backslashes become forward slashes, so "units\tank.gif" is stored as "units/tank.gif". A
     * null name leaves the stored value unchanged.
     */
    public void setImageName(String s) {
        if (s == null) {
            return;
        }
        setAttribute("ImageName", s.replace('\\','/'));
    }
    
    /**
     * Goes through getAttribute, so a hidden ID reads as null for a user who is not local.
     */
    public String getID() { return (String) getAttribute("ID"); }
    public String getBoardId() { return (String) getAttribute("boardID"); }
    public void setBoardId(String id) { setAttribute("boardID", id); }
    public void setID(String ID) { setAttribute("ID", ID); }
    public void setRemovable(boolean b) { setAttribute("IsRemovable",b ? Boolean.TRUE : Boolean.FALSE); }
    /**
     * Unboxes the stored Boolean directly, so it relies on initAttributes having set the key.
     */
    public boolean isRemovable() { return (Boolean) getAttribute("IsRemovable"); }
    
    /**
     * Calls addHiddenExemptionAttribute for each of the comma delimited attributes.
     * 
     * @param attribNames comma delimited attribute names
     * @param username username passed on
     */
    public void addHiddenExemptionAttributes(String attribNames, String username) {
        // Splits on commas and applies the single-name method to each name. That method removes
        // the user from the attribute's exemption list.
        Vector range_values = StringSplitter.splitString(attribNames, ",");
        for (int i=0; i<range_values.size(); i++) {
            addHiddenExemptionAttribute((String) range_values.elementAt(i), username);
        }
    }
    
    /**
     * Removes the username from the exempted users of a hidden attribute.
     * 
     * @param attribName attribute to change
     * @param username username to remove from the exemptions
     */
    public void addHiddenExemptionAttribute(String attribName, String username) {
        // Fires an event only when the object is not frozen.
        addHiddenExemptionAttribute(attribName, username, !isFrozen());
    }
    
    /**
     * Removes the username from the exempted users of a hidden attribute.
     * 
     * @param attribName attribute to change
     * @param username username to remove from the exemptions
     */
    public synchronized void addHiddenExemptionAttribute(String attribName, String username, boolean fireEvent) {
        // Removes username from the exempted users of an attribute that is already hidden. An
        // attribute that is not hidden is left alone, and nothing is re-encoded or fired for it.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        HiddenExemptions he = new HiddenExemptions(attribName);
        if (hiddenAttributes.contains(he)) {
            int idx = hiddenAttributes.indexOf(he);
            he = (HiddenExemptions) hiddenAttributes.get(idx);
            
            he.removeExemptUser(username);
            
            createHiddenAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * Removes the attribute from the hidden attributes, together with its exemptions.
     * 
     * @param attribName attribute to remove
     * @param username not used
     */
    public void removeHiddenExemptionAttribute(String attribName, String username) {
        removeHiddenExemptionAttribute(attribName, username, !isFrozen());
    }
    
    /**
     * Removes the attribute from the hidden attributes, together with its exemptions.
     * 
     * @param attribName attribute to remove
     * @param username not used
     */
    public synchronized void removeHiddenExemptionAttribute(String attribName, String username, boolean fireEvent) {
        // Drops the whole hidden entry, including its exemptions. username plays no part in this.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        HiddenExemptions he = new HiddenExemptions(attribName);
        if (hiddenAttributes.contains(he)) {
            hiddenAttributes.remove(he);
            createHiddenAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * Splits on commas, and each name is hidden with the default event rule.
     */
    public void addHiddenAttributes(String attribNames) {
        Vector hiddens = StringSplitter.splitString(attribNames, ",");
        for (int i=0; i<hiddens.size(); i++) {
            addHiddenAttribute((String) hiddens.elementAt(i));
        }
    }
    
    /**
     * Flags an attribute so all other players can't use it's value
     * even though they may have it themselves.
     * 
     * @param attribName attribute to hide from other players.
     */
    public void addHiddenAttribute(String attribName) {
        // Events follow the frozen flag, as with the other single-argument mutators.
        addHiddenAttribute(attribName, !isFrozen());
    }
    
    /**
     * Flags an attribute so all other players can't use it's value
     * even though they may have it themselves.  An already hidden
     * attribute loses its exempted users.
     * 
     * @param attribName attribute to hide from other players.
     */
    public synchronized void addHiddenAttribute(String attribName, boolean fireEvent) {
        // A new name is added with no exempted users. A name that is already hidden has its
        // exemptions cleared, so it becomes hidden from every user again.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        HiddenExemptions he = new HiddenExemptions(attribName);
        if (hiddenAttributes.contains(he) == false)
            hiddenAttributes.add(he);
        else {
            int is = hiddenAttributes.indexOf(he);
            he = (HiddenExemptions) hiddenAttributes.get(is);
            
            // clears the exempt users
            he.clearExemptUsers();
        }
        // Re-encodes even when nothing changed. firePieceEvent then suppresses the event if the
        // strings are equal.
        createHiddenAttributeFromArray(fireEvent);
    }
    
    /**
     * Removes the hidden attrbute tag from an attribute 
     * so other players can get the attribute's value
     * 
     * @param attribName attribute to unhide
     */
    public void removeHiddenAttribute(String attribName) {
        removeHiddenAttribute(attribName, !isFrozen());
    }
    
    /**
     * Removes the hidden attrbute tag from an attribute 
     * so other players can get the attribute's value
     * 
     * @param attribName attribute to unhide
     */
    public synchronized void removeHiddenAttribute(String attribName, boolean fireEvent) {
        // Removing the entry lets every user read the attribute again. An unknown name causes no
        // rewrite.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        HiddenExemptions he = new HiddenExemptions(attribName);
        if (hiddenAttributes.contains(he)) {
            hiddenAttributes.remove(he);
            createHiddenAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * Queries the data to see if an attribute is hidden.
     * The call uses the username in the GUB to check the
     * exempted users of the attribute.
     * 
     * @param attribName attribute name
     *
     * @return true if the attribute is hidden -- ie. restricted from other players
     */
    public synchronized boolean isHiddenAttribute(String attribName) {
        // A name that is not hidden returns false. For a hidden name the result depends on the
        // current GUB user. Example: with entry "Note/bob", bob gets false and carol gets true.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        HiddenExemptions he = new HiddenExemptions(attribName);
        int is = hiddenAttributes.indexOf(he);
        if (is < 0) return false;
        
        he = (HiddenExemptions) hiddenAttributes.get(is);
        // With no exempted users the attribute is hidden from everyone. getAttribute still lets
        // local users through.
        return he.isHidden(GUB.getGUB().getUserName());
    }
    
    
    /**
     * Gets the internal list of the hidden attributes and their exemptions.
     * NOTE: This returns the internal vector itself, so changes to it
     *       change this object.
     */
    protected synchronized Vector getHiddenExemptions() {
        // Returns the live vector, and the revealInfo methods edit it in place.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        return hiddenAttributes;
    }
    
    /**
     * Gets a list of the attributes that are hidden -- this *should
     * not* be called lightly, as it has the side effect of creating
     * a new vector.
     *
     * This list is generated on the fly (as opposed to a stored vector).
     */
    public synchronized Vector getHiddenAttributes() {
        // Returns names only, copied into a new vector, so changing the result does not change the
        // hidden set.
        if (hiddenAttributes == null) processHiddenAttributes();
        
        Vector attr = new Vector();
        if (hiddenAttributes != null)
            for (int i=0; i<hiddenAttributes.size(); i++)
                attr.add(((HiddenExemptions) hiddenAttributes.elementAt(i)).getAttributeName());
        return attr;
    }
    
    /**
     * Called only be internal entities because it is tricky.
     */
    protected void processHiddenAttributes() {
        // Names come first, then exemptions are merged onto them. The reverse order would find no
        // vector to merge into and would take the exemption list as the whole set.
        processHiddenAttribute(false);
        processHiddenExemptionAttribute();
    }
    
    /**
     * Called only be internal entities because it is tricky.
     */
    protected void processHiddenAttribute(boolean fireEvent) {
        // check the hidden attribute
        String hidden = (String) getInternalAttribute(HIDDEN_ATTRIBUTE);
        // The first call builds the vector from the comma list. Later calls also remember the
        // previous names and remove entries whose names have left the string. Entries that remain
        // keep their exempted users. Example: entries Note/bob and Label/, then hidden set to
        // "Note,Depth", gives Note/bob and Depth/, and Label is dropped.
        StringTokenizer st = new StringTokenizer(hidden, ",");
        
        Vector attr = null;
        Vector known = null;
        if (hiddenAttributes == null)
            hiddenAttributes = new Vector();
        else {
            known = new Vector();
            // Uses the name-copying getter, which sees a non-null vector and so does not start
            // another parse.
            attr = getHiddenAttributes();
        }
        
        while(st.hasMoreTokens()) {
            String ha = st.nextToken();
            // known is filled only on the rebuild path, where it is compared against the old
            // names.
            if (known != null && !known.contains(ha)) known.addElement(ha);
            
            HiddenExemptions is = new HiddenExemptions(ha);
            if (!hiddenAttributes.contains(is)) {
                hiddenAttributes.addElement(is);
            }
        }
        
        // clean out deleted items - did something get unhidden?
        if (known != null && attr != null) {
            // Any old name missing from the new string has been unhidden, so its entry is removed
            // by name.
            for (int i=0; i<attr.size(); i++) {
                if (!known.contains(attr.elementAt(i))) {
                    HiddenExemptions is = new HiddenExemptions((String) attr.elementAt(i));
                    hiddenAttributes.removeElement(is);
                }
            }
        }
    }
    
    /**
     * Given a HIDDEN_EXEMPTION string, create the vector
     * @param exemption exempted string. ex. attribute1/player1|player2,attribute2/player1,...
     * @return vector of HiddenExemptions
     */
    public static Vector createHiddenExemptionsFromString(String exemption) {
        // Example: "Note/bob|carol,Label/" gives Note with bob and carol, and Label with no users.
        // A null string gives an empty vector.
        if (exemption == null) return new Vector();
        
        StringTokenizer st = new StringTokenizer(exemption, ",");
        Vector hiddenExemption = new Vector();
        while (st.hasMoreTokens()) {
            String attr = st.nextToken();
            HiddenExemptions is = new HiddenExemptions();
            is.procesString(attr);
            // A repeated attribute name replaces the earlier entry, so the last one wins.
            int idx = hiddenExemption.indexOf(is);
            if (idx < 0)
                hiddenExemption.addElement(is);
            else
                hiddenExemption.setElementAt(is, idx);
        }
        return hiddenExemption;
    }
    
    /**
     * Called only be internal entities because it is tricky.
     */
    protected void processHiddenExemptionAttribute() {
        // process the exemption attribute
        String exemption = (String) getInternalAttribute(HIDDEN_EXEMPTION_ATTRIBUTE);
        // Parses the exemption string into fresh entries that replace the matching hidden entries.
        Vector hiddenExemption = createHiddenExemptionsFromString(exemption);
        
        // With no vector yet, the parsed exemption list becomes the whole hidden set.
        if (hiddenAttributes == null) {
            hiddenAttributes = hiddenExemption;
            return;
        }
        
        // collect the names of all hidden attributes
        ArrayList knownHiddenAttributes = new ArrayList();
        for (int i=0; i<hiddenAttributes.size(); i++) {
            HiddenExemptions he = (HiddenExemptions) hiddenAttributes.elementAt(i);
            if (!knownHiddenAttributes.contains(he.getAttributeName()))
                knownHiddenAttributes.add(he.getAttributeName());
        }
        
        // if null, return
        if (hiddenExemption == null) {
            return;
        }
        
        for (int i=0; i<hiddenExemption.size(); i++) {
            HiddenExemptions inHidden = (HiddenExemptions) hiddenExemption.elementAt(i);
            int idx = hiddenAttributes.indexOf(inHidden);
            if (idx >= 0) {
                hiddenAttributes.setElementAt(inHidden, idx);
                // Matched entries are replaced by the parsed copy, which carries its users.
                // Exemptions for names that are not hidden are ignored.
                knownHiddenAttributes.remove(inHidden.getAttributeName());
            }
        }
        
        // take all remaining hidden attributes and
        // clear the exemption user list
        for (int i=0; i<knownHiddenAttributes.size(); i++) {
            // Hidden names with no entry in the exemption string lose all their exempted users.
            HiddenExemptions newHidden = new HiddenExemptions((String) knownHiddenAttributes.get(i));
            int idx = hiddenAttributes.indexOf(newHidden);
            if (idx >= 0) {
                HiddenExemptions he = (HiddenExemptions) hiddenAttributes.elementAt(idx);
                he.clearExemptUsers();
            }
        }
    }
    
    
    /**
     * Creates a filter that returns true when the specified attribute
     * of a GamePiece equals the specified value.
     *
     * @param attrib The name of the attribute to check for
     * @param value The value of the attribute we want to find
     *
     * @return A "basic" filter that returns true if the attribute has the specified value
     */
    public static Filter createAttributeFilter(final String attrib, final Object value) {
        // Matches pieces whose attribute equals value. A null attribute, including one hidden from
        // the current user, never matches.
        Filter basic = new Filter(false) {
            public boolean isSelected(GamePiece gp) {
                Object attr = gp.getAttribute(attrib);
                if (attr == null) return false;
                else return (attr.equals(value));
            }
        };
        // value must be non-null, because its toString forms part of the filter name.
        basic.setName("ATTRIB_" + attrib + "_OBJECT_" + value.toString());
        return basic;
    }
    
    /**
     * THIS SHOULD *NOT* BE USED DIRECTLY BY SUBCLASSES.  IT IS FOR INTERNAL PURPOSES ONLY.
     * This will generate the hidden attribute descriptor from the vector
     * we keep internally.
     */
    protected void createHiddenAttributeFromArray(boolean fireEvent) {
        // Builds both strings in the same order. Example: entries Note/bob and Label/ give hidden
        // "Note,Label" and exemptions "Note/bob,Label/". Every name appears in the exemption
        // string, even when it has no users.
        StringBuffer sb = new StringBuffer();
        StringBuffer sbE = new StringBuffer();
        if (hiddenAttributes != null) {
            for (int i=0; i<hiddenAttributes.size(); i++) {
                if (i>0) {
                    sb.append(",");
                    sbE.append(",");
                }
                HiddenExemptions he = (HiddenExemptions) hiddenAttributes.elementAt(i);
                sb.append(he.getAttributeName());
                sbE.append(he.toString());
            }
        }
        
        // set both the hidden and the exemption values
        setAttribute(HIDDEN_ATTRIBUTE, sb.toString(), fireEvent);
        // The exemption hook then replaces each vector element with a freshly parsed equal copy. A
        // HiddenExemptions reference held from before this call is no longer the stored one.
        setAttribute(HIDDEN_EXEMPTION_ATTRIBUTE, sbE.toString(), fireEvent);
    }
    
    /**
     * Marks this GamePiece as a StackPiece.  See isStackPiece() setStackPieceIds()
     * and getStackPieceIds() for more info about stacks.
     *
     * @param  s If set to true then this GamePiece is a stack piece 
     */          
     
    public void setStackPiece(boolean s) {
        // Sets the IsStackPiece flag. This is separate from the StackPiece link set by the String
        // overload.
        setAttribute(ISSTACKPIECE_ATTRIBUTE,  s ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /**
     * Determines whether this GamePiece is a collection of GamePiece objects (a .e. a "stack" of pieces).
     * This method answers that question by looking for an "IsStackPiece" attribute that is marked as true.
     * 
     * @return whether or not the GamePiece is a stack or single piece
     *
     * @see #setStackPieceIds(Vector)
     * @see #getStackPieceIds()
     */
    public boolean isStackPiece() { return getBooleanAttribute(ISSTACKPIECE_ATTRIBUTE, false); }
    
    
    /**
     * Sets the identifiers of the GamePiece objects that are parked on top of this piece.
     * These GamePiece objects must, in turn, have the "StackPiece" attribute set to
     * this object to indicate they are stacked on this piece.
     *
     * @param stackees The identifiers for the GamePiece objects contained in the stack.
     */
    public synchronized void setStackPieceIds(Vector stackees) {
        // The caller's vector itself becomes the internal list, so later changes to it alter the
        // stack until the next re-encode. null gives an empty stack.
        if (stackees == null)  stackedPieces = new Vector();
        else stackedPieces=stackees;
        
        createStackAttributeFromArray(!isFrozen());
        
    }
    
    /**
     * Adds the piece to the stack
     * @param id the id to add to the stack
     */
    public void addPieceToStack(String id) {addPieceToStack(id, !isFrozen());}
    
    /**
     * Adds the piece to the stack
     * @param id the id to add to the stack
     */
    public synchronized void addPieceToStack(String id, boolean fireEvent) {
        // Duplicate ids are ignored, and nothing is re-encoded or fired for them.
        if (stackedPieces == null) processStackAttribute();
        if (!isInStack(id)) {
            stackedPieces.addElement(id);
            createStackAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * removes the piece from the stack
     * @param id the id to remove from the stack
     */
    public void removeFromStack(String id) {removeFromStack(id, !isFrozen());}
    
    /**
     * removes the piece from the stack
     * @param id the id to remove from the stack
     */
    public synchronized void removeFromStack(String id, boolean fireEvent) {
        // Re-encodes even when the id was absent. The event is then suppressed because the strings
        // are equal.
        if (stackedPieces == null) processStackAttribute();
        stackedPieces.removeElement(id);
        createStackAttributeFromArray(fireEvent);
    }
    
    /**
     * checks to see if the piece is in the stack already
     * @param id the id to check
     *
     * @return true if the piece exists on the stack 
     */
    public synchronized boolean isInStack(String id) {
        if (stackedPieces == null) processStackAttribute();
        return stackedPieces.contains(id);
    }
    
    /**
     * Retrieves the identifiers of the GamePieces in this stack.
     *
     * @return A vector of the identifiers for each GamePiece in the stack,
     *         empty if there are none.
     */
    public synchronized Vector getStackPieceIds() {
        if (stackedPieces == null) processStackAttribute();
        return stackedPieces;
    }
    
    /**
     * returns true if this piece is stacked in a terrain piece
     */
    public boolean isInTerrainStack() {
        // Returns true only when the StackPiece id resolves to a TerrainPiece through this piece's
        // controller. It uses gp, so it expects a linked piece.
        String terrainTop = getStackPiece();
        if ((terrainTop == null) || (terrainTop.equals(""))) return false;
        
        TerrainPiece tp = getGameController().getTerrainPiece(terrainTop);
        System.out.println("GamePiece "+gp.getChatLineID()+", TerrainPiece "+terrainTop);
        return (tp != null);
    }
    
    
    /**
     * Parses PiecesInStack by adding missing ids, and never removes any. setAttribute has no hook
     * for this key, unlike groups, hidden and range_radius. Writing PiecesInStack directly
     * therefore leaves an existing list unchanged, so change stacks through the list methods.
     */
    protected void processStackAttribute() {
        // check the stackPiece attribute
        String s = (String) getInternalAttribute("PiecesInStack");
        if (s == null) {
            if (stackedPieces == null) stackedPieces = new Vector();
            return;
        }
        
        StringTokenizer st = new StringTokenizer(s, ",");
        if (stackedPieces == null) stackedPieces = new Vector();
        while(st.hasMoreTokens()) {
            String id = st.nextToken();
            if (stackedPieces.contains(id) == false) {
                stackedPieces.addElement(id);
            }
        }
    }
    
    /**
     * sets the "PiecesInStack" attribute to the identifiers for the pieces
     * that are in the stackedPieces vector.
     */
    protected void createStackAttributeFromArray(boolean fireEvent) {
        // Joins ids with commas, for example "p1,p2". An empty or null list gives "".
        String s = "";
        
        if (stackedPieces != null) {
            for (int i=0; i<stackedPieces.size(); i++) {
                if (i>0) s=s.concat(",");
                s = s.concat((String) stackedPieces.elementAt(i));
            }
        }
        setAttribute("PiecesInStack", s, fireEvent);
    }
    
    //
    // RANGE RADIUS ATTRIBUTES
    //
    
    /**
     * replaces the list of range radii and updates the "range_radius" attribute.
     */
    public synchronized void setRangeRadiusList(List list) {
        // Keeps the given list itself, and it should hold Integers, because lookups and removals
        // use Integer values. The re-encode below reparses into the same list, where the existing
        // values are already present.
        if (list == null) rangeRadius = new ArrayList();
        else rangeRadius = list;
        
        createRangeRadiusAttributeFromArray(!isFrozen());
    }
    
    /** 
     * Adds the radius value to the list if it isn't already there
     * @param radius the value to add
     */
    public void addRangeToList( int radius ) {
        addRangeToList(radius, !isFrozen());
    }
    
    /** 
     * Adds the radius value to the list if it isn't already there
     * @param radius the value to add
     */
    public synchronized void addRangeToList( int radius, boolean fireEvent) {
        // Adds the Integer only when it is absent, and only then re-encodes.
        if (rangeRadius == null) processRangeRadiusAttribute();
        if (!isInRangeRadiusList(radius)) {
            rangeRadius.add( new Integer(radius) );
            createRangeRadiusAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * removes the radius value from the list
     * @param radius the value to remove from the list.
     */
    public void removeFromRadiusList( int radius ) { removeFromRadiusList(radius, !isFrozen());}
    
    /**
     * removes the radius value from the list
     * @param radius the value to remove from the list.
     */
    public synchronized void removeFromRadiusList( int radius, boolean fireEvent ) {
        if (rangeRadius == null) processRangeRadiusAttribute();
        // remove is given an Integer object, so List.remove(Object) removes by value and not by
        // index. Removing 3 from [5,3] leaves [5].
        rangeRadius.remove( new Integer(radius) );
        createRangeRadiusAttributeFromArray(fireEvent);
    }
    
    /**
     * checks to see if the radius value is in the list
     * @param id the radius value to check
     */
    public synchronized boolean isInRangeRadiusList( int id ) {
        if (rangeRadius == null) processRangeRadiusAttribute();
        return rangeRadius.contains( new Integer(id) );
    }
    
    /**
     * returns a list of intgers
    */
    public synchronized List getRangeRadiusList() {
        if (rangeRadius == null) processRangeRadiusAttribute();
        return rangeRadius;
    }
    
    
    /**
     * Tokens are parsed as Integers and merged into the list without removing old values. Example:
     * "2,4,x,4" gives [2,4]. Writing a shorter string directly does not drop radii already in the
     * list, so use removeFromRadiusList for that.
     */
    protected void processRangeRadiusAttribute() {
        // check the radius attribute
        StringBuffer sb = (StringBuffer) getInternalAttribute("range_radius");
        if (sb == null) {
            if (rangeRadius == null)
                rangeRadius = new ArrayList();
            return;
        }
        
        StringTokenizer st = new StringTokenizer(sb.toString(), ",");
        if (rangeRadius == null) rangeRadius = new ArrayList();
        
        while(st.hasMoreTokens()) {
            Integer i;
            String s = st.nextToken();
            
            // Tokens that are not integers are skipped without affecting the rest.
            try {
                i = Integer.valueOf( s );
                if( !rangeRadius.contains( i ) ) rangeRadius.add( i );
            } catch (Throwable t) {
                // ignored..
            }
        }
    }
    
    /**
     * sets the "range_radius" attribute to the values
     * that are in the rangeRadius list.
     */
    protected void createRangeRadiusAttributeFromArray(boolean fireEvent) {
        // Each call stores a new StringBuffer. StringBuffer uses identity equality, so
        // firePieceEvent treats every rewrite as a change.
        StringBuffer s = new StringBuffer();
        
        if (rangeRadius != null) {
            for (int i=0; i<rangeRadius.size(); i++) {
                if (i>0) s=s.append(",");
                s = s.append(rangeRadius.get(i));
            }
        }
        setAttribute("range_radius", s, fireEvent);
    }
    
    //
    // GROUP ATTRIBUTES
    //
    
    /**
     * adds a group name to this piece.
     * If the groupName exists, return or add it.
     *
     * @param groupName group name to add
     **/
    public void addGroupAttribute(String groupName) {
        // Plain membership is the default type.
        addGroupAttribute(groupName, INDEPENDENT_MEMBER, !isFrozen());
    }
    
    /**
     * adds a group name to this piece.
     * If the groupName exists, return or add it.
     *
     * @param groupName group name to add
     * @param type one of INDEPENDENT_MEMBER or MOVING_MEMBER
     **/
    public void addGroupAttribute(String groupName, int type) {
        addGroupAttribute(groupName, type, !isFrozen());
    }
    
    /**
     * adds a group name to this piece.
     * If the groupName exists, return or add it.
     * 
     * @param groupName group name to add
     * @param type one of INDEPENDENT_MEMBER or MOVING_MEMBER 
     * @param fireEvent true to fire an attribute event to listeners
     **/
    public synchronized void addGroupAttribute(String groupName, int type, boolean fireEvent) {
        // A moving membership is stored with the "+" prefix, so adding "red" as MOVING_MEMBER
        // stores "+red" and encodes as, for example, "blue,+red". A group that is already joined
        // in either form is left as it is, so changing the type needs a removal first.
        if (groups == null) processGroupsAttribute();
        if (!isPartOfGroup(groupName)) {
            if (type == MOVING_MEMBER)
                groups.addElement(MOVING_MEMBER_PREFIX + groupName);
            else
                groups.addElement(groupName);
            
            createGroupAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * removes the group attribute from this piece.
     * The piece is no longer a member of the group regardless of its type.
     */
    public void removeGroupAttribute(String groupName) {
        removeGroup(groupName, !isFrozen());
    }
    /**
     * removes the groupName from the piece.
     * The piece is no longer a member of the group regardless of its type.
     */
    public synchronized void removeGroup(String groupName, boolean fireEvent) {
        // The plain name is tried first, then the prefixed form, and one matching entry is
        // removed.
        String found = null;
        
        if (groups == null) processGroupsAttribute();
        
        if (!groups.contains(groupName)) {
            if (groups.contains(MOVING_MEMBER_PREFIX + groupName))
                found = MOVING_MEMBER_PREFIX + groupName;
        } else found = groupName;    // found - remove it
        
        // remove group if exists
        if (found != null) {
            groups.removeElement(found);
            createGroupAttributeFromArray(fireEvent);
        }
    }
    
    /**
     * checks to see if the piece is part of the group.
     * This returns true if the group is MOVING_MEMBER or INDEPENDENT_MEMBER.
     * 
     * @param groupName group name to check for
     */
    public synchronized boolean isPartOfGroup(String groupName) {
        // Either form counts as membership.
        if (groups == null) processGroupsAttribute();
        
        if (!groups.contains(groupName))
            return groups.contains(MOVING_MEMBER_PREFIX + groupName);
        
        // true here
        return true;
    }
    
    /**
     * gets the groups of this piece.
     */
    public synchronized Vector getGroups() {
        // Returns the live vector, whose entries include any "+" prefixes.
        if (groups == null) processGroupsAttribute();
        
        return groups;
    }
    
    protected void processGroupsAttribute() {
        // Unlike the stack and radius parsers, this one clears the list and rebuilds it, so
        // writing "groups" directly replaces the whole membership. Duplicates are dropped.
        String value = (String) getInternalAttribute("groups");
        
        StringTokenizer st = new StringTokenizer(value, ",");
        if (groups == null) groups = new Vector();
        // Empties the same Vector instead of replacing it, so references returned by getGroups see
        // the new contents.
        groups.setSize(0);
        while(st.hasMoreTokens()) {
            String gn = st.nextToken();
            if (!groups.contains(gn)) {
                groups.addElement(gn);
            }
        }
    }
    
    protected void createGroupAttributeFromArray(boolean fireEvent) {
        // Joins entries with commas, keeping their prefixes.
        StringBuffer sb = new StringBuffer();
        
        if (groups != null) {
            for (int i=0; i<groups.size(); i++) {
                if (i>0) sb.append(",");
                sb.append((String) groups.elementAt(i));
            }
        }
        
        setAttribute("groups", sb.toString(), fireEvent);
    }
    
    
    //
    // VISIBILITY ATTRIBUTES
    //
    
    /**
     * clears the list of users this piece is visible to
     */
    public void clearVisibleTo() {
        // An empty string means the visibility list has no entries.
        setAttribute("visible_to", "");
    }
    
    /**
     * Sets the selected username to visible or adjusts the visibility based on
     * the action code. ie. more visible or less visible.
     *
     * @param name username to be added
     * @param action the action code permissable (used to see if our permissions can be upgraded or downgraded)
     */
    public void addToVisibleTo(String name, int action) {
        // Works on the cached parsed list. A new user is appended and the list is re-encoded into
        // "visible_to".
        List list = getVisibleTo();
        
        UserAction ga = new UserAction(name, action);
        int pos = list.indexOf(ga);
        if (pos < 0) {
            list.add(ga);
            setAttribute("visible_to", UserActionList.join(list, ","));
            return;
        }
        
        // only a lower action value replaces the existing one
        if (action < ((UserAction) list.get(pos)).getAction()) {
            ((UserAction) list.get(pos)).setAction(action);
            setAttribute("visible_to", UserActionList.join(list, ","));
        }
    }
    
    
    /**
     * Gets the list of users allowed to see this piece in this board.
     * 
     * @return the list of UserAction entries
     */
    public List getVisibleTo() {
        // Created lazily because the field is transient. The parser reuses its list until the
        // stored string changes.
        if (visibleTo == null) visibleTo = new UserActionList(",");
        return visibleTo.getList((String) getAttribute("visible_to"));
    }
    
    
    /**
     * This replaces the users with the list.
     * If the list is null, it clears the list.
     * 
     * @param list the entire list 
     */
    public void setVisibleTo(List list) {
        // Entries must be UserAction objects, since join casts each one. A null list clears the
        // value.
        if (visibleTo == null) visibleTo = new UserActionList(",");
        
        String value;
        if (list == null)
            value = "";
        else
            value = UserActionList.join(list, ",");
        
        // always set the value in case it is new.
        setAttribute("visible_to", value);
    }
    
    
    /**
     * Determines if the user is in the visible to list.
     * @param username name of the username to check
     *
     * @return true if the user is in the list and therefore able to see the
     *         piece, false otherwise
     */
    public boolean isVisibleTo(String username) {
        // Any stored action, including 0, counts as visible. -1 is returned only when the user is
        // absent.
        return getVisibilityAction(username) != -1;
    }
    
    
    /**
     * Scans the list to determine the visibility of the piece
     * for the specified user.  If the
     * username isn't in the list, -1 is returned.
     *
     * @param username the username to return the visibility for
     *
     * @return the visibility code or -1 if the username can't see it
     */
    public int getVisibilityAction(String username) {
        // The probe's action is irrelevant, because UserAction equality compares usernames only.
        List visibleTo = getVisibleTo();
        
        UserAction ga = new UserAction(username, 0);
        int pos = visibleTo.indexOf(ga);
        
        if (pos < 0) return -1;
        else
            return ((UserAction) visibleTo.get(pos)).getAction();
    }
    
    //
    // END VISIBILITY ATTRIBUTES
    //
    
    /**
     * Sets the specified field and attempts to parse it according to the field type.
     * 
     * If the value can't be parsed, nothing is done.
     */
    public void setField(String name, String value) {
        // A null parse result means the text could not be converted. In that case nothing is
        // stored and no event fires.
        Object o = parseField(name, value);
        if (o == null) return;
        setAttribute(name, o);
        
    }
    
    /**
     * Parses the attribute based on its type and converts it into a valid value that
     * can be stored.  The type is taken from the current value or, failing that,
     * from the plugin's column description.  Returns null if it can't be parsed.
     */
    public Object parseField(String name, String value) {
        // The target type comes from the class of the current value, or from the plugin's column
        // description when there is none. Example: Depth holds an Integer, so "7" becomes Integer
        // 7. "abc" throws, is logged, and returns null.
        try {
            String attribValue;
            
            // extract parsing information
            Object obj = getAttribute(name);
            Class type = null;
            // getAttribute returns null for an attribute hidden from this user, so the type then
            // comes from the plugin columns.
            if (obj != null)
                type = obj.getClass();
            
            // The column list is consulted only when no value is stored and a plugin is reachable.
            if (type == null && getGamePlugin() != null) {
                // locate the description information for this column
                // and try to parse the value.
                
                GamePlugin.ColumnDescription cd = getGamePlugin().getColumnsList().findColumn(name);
                if (cd != null) type = cd.getColumnType();
            }
            if (type == null) {
                System.err.println("Unable to determine a type for column " + name);
                return null;
            }
            
            // parse according to type
            if (type == String.class) {
                if (value != null) attribValue = value;
                else attribValue = "";
                return attribValue;
            } else {
                // The only time null is allowed to be specified is in String situations
                if (value == null || "".equals(value)) return null;
                
                // A board location needs a board with a map to convert the text. Without one, the
                // result is null.
                if (type == BoardLocation.class) {
                    if (getGameBoard() == null || getGameBoard().getMap() == null)
                        return null;
                    return getGameBoard().getMap().convertStringToBoardLocation(value);
                } else if (type == Integer.class) {
                    return Integer.valueOf(value);
                } else if (type == Double.class) {
                    return Double.valueOf(value);
                } else if (type == Float.class) {
                    return Float.valueOf(value);
                } else if (type == StringBuffer.class) {
                    return new StringBuffer(value);
                } else if (type == Short.class) {
                    // Short columns are parsed to Integer values.
                    return Integer.valueOf(value);
                } else if (type == Boolean.class) {
                    return Boolean.valueOf(value);
                } else System.err.println("I do not know how to parse " + type.toString());
            }
            
            return null;
        } catch (Throwable t) {
            System.err.println("Parsing failed on attribute " + name);
            System.err.println(t.getMessage());
            t.printStackTrace();
            return null;
        }
    }
    
    //
    // General GamePieceAttribute protected methods.
    //
    
    /**
     * Sets an attribute, firing an event unless frozen
     *
     * @param name Name of attribute to set
     * @param value Value of attribute
     */
    public void setAttribute(String name, Object value) {
        // The two-argument form fires an event unless frozen, and the event is not marked as an
        // undo.
        setAttribute(name, value, !isFrozen(), false);
    }
    /**
     * Sets an attribute as an undo, firing an event unless frozen
     *
     * @param name Name of attribute to set
     * @param value Value of attribute
     */
    public void undoAttribute(String name, Object value) {
        // Identical to setAttribute except that the fired event is flagged as an undo.
        setAttribute(name, value, !isFrozen(), true);
    }
    
    /**
     * Sets an attribute
     * 
     * @param name Name of attribute to set
     * @param value Value of attribute
     * @param fireEvent true to notify listeners
     */
    public void setAttribute(String name, Object value, boolean fireEvent) {
        // Lets callers choose firing explicitly, for example re-encoding methods that pass their
        // own flag.
        setAttribute(name, value, fireEvent, false);
    }
    
    /**
     * Sets an attribute.
     * 
     * NOTE.  If a filter is triggered by an attribute,
     * you can be safe in that the value will be set before
     * the filter triggers and thus accessible.
     *
     * @param name Name of attribute to set
     * @param value Value of attribute
     * @param fireEvent true to notify listeners
     * @param isUndo true if this attribute change is an undo command
     */
    public synchronized void setAttribute( String name, Object value, boolean fireEvent, boolean isUndo ) {
        // A null name or value is ignored, and a null value is also logged, so no attribute can be
        // cleared to null through this method. The steps run in this order: read the old value,
        // store the new one, run the reparsing hooks, propagate to the stack, and fire the event.
        if( name == null ) return;
        if( value == null ){
            System.out.println( "Attempting to assign attribute " + name + " to null!!" );
            return;
        }
        
        // The old value is read before the put. For an owner change with events it is replaced by
        // the effective owner. Example: an empty owner with ID "alice:3" set to "bob" reports
        // "alice" to "bob".
        Object oldValue = attributes.get( name );
        
        // if its an owner change, preserve the old value
        if ((name.equals(OWNER_ATTRIBUTE)) && (fireEvent))
            oldValue = getOwner();
        
        // The value is stored before the hooks and the event, so listeners and filters see the new
        // value.
        attributes.put( name, value );
        
        // These hooks keep the transient lists matching the strings, and they run even when no
        // event is fired.
        if (name.equals(HIDDEN_ATTRIBUTE)) processHiddenAttribute(true);
        if (name.equals(HIDDEN_EXEMPTION_ATTRIBUTE)) processHiddenExemptionAttribute();
        if (name.equals("groups")) processGroupsAttribute();
        
        if (name.equals("range_radius"))
            processRangeRadiusAttribute();
        
        // if this attribute applies to the whole stack
        if (attributeShouldBeAppliedToStack(name))
            setAttributeForStack(name,value);
        
        // Stacked pieces have already received their copies and fired their own events before this
        // piece's event fires.
        if( fireEvent == true )
            firePieceEvent( name, oldValue, value, isUndo );
    }
    
    /**
     * Fetches the value of the specified attribute and adds it into a StringBuffer
     * using the column header to produce a user readable value.
     */
    public void reportAttribute(String attr, StringBuffer sb) {
        // The heading comes from the plugin column list, or the raw name when there is none.
        // Example: "Label is Tank". A null value, such as a hidden one, gives "Label is ".
        GamePlugin.ColumnDescriptionList cdl = null;
        
        if (getGamePlugin() != null)
            cdl = getGamePlugin().getColumnsList();
        
        String displayAttribute = null;
        Object attrValue = getAttribute(attr);
        
        if (cdl != null)
            displayAttribute = cdl.getColumnHeading(attr);
        
        if (displayAttribute == null) displayAttribute = attr;
        sb.append(displayAttribute).append(" is ");
        
        if (attrValue != null)
            sb.append(attrValue.toString());
    }
    
    /**
     * Formats an attribute to a useable string.
     * 
     * @param attr attribute name to try and format
     * @return string that represents the value of the attribute in a user friendly format
     */
    public String getFormattedAttribute(String attr) {
        // Board locations are formatted by the board, and "" is returned when the piece has no
        // board. Other values use toString, and a missing value gives "".
        Object o = getAttribute(attr);
        if (o == null) return "";
        
        if (attr.equals(BOARD_LOCATION_ATTRIBUTE) || 
                attr.equals("saved_boardLocation")) {
            
            GameBoard brd = getGameBoard();
            if (brd == null) return "";
            
            return brd.formatBoardLocation((BoardLocation) o);
        }
        
        return o.toString();
    }
    
    /**
     * Fetches the attribute for sorting.  
     *
     * @param attr the attribute name to get a value to be sorted on
     * 
     * @return comparable result
     */
    public Comparable getSortAttribute(String attr) {
        // The sort key is the formatted text, so numbers compare as strings and "10" sorts before
        // "9".
        return getFormattedAttribute(attr);
    }
    
    /**
     * Gets the location as a string.
     */
    public String getFullLocation() { return getBoardLocationString(); }
    
    /**
     * gets this piece's formatted board location as a string.
     */
    public String getBoardLocationString() { return getFormattedAttribute("boardLocation"); }
    
    
    
    /**
     * The defaulting getters return defaultValue for a missing key. A value of the wrong type
     * causes a ClassCastException, which is caught, printed and answered with the default, so
     * Depth holding "3" would read as 0.
     */
    public final String getStringAttribute(String name, String defaultValue) {
        if (getAttribute(name) == null) return defaultValue;
        try { return (String) getAttribute(name);
        } catch (Throwable t) { t.printStackTrace(); return defaultValue; }
    }
    public final boolean getBooleanAttribute(String name, boolean defaultValue) {
        if (getAttribute(name) == null) return defaultValue;
        try { return ((Boolean) getAttribute(name)).booleanValue();
        } catch (Throwable t) { t.printStackTrace(); return defaultValue; }
    }
    public final int getIntAttribute(String name, int defaultValue) {
        if (getAttribute(name) == null) return defaultValue;
        try { return ((Integer) getAttribute(name)).intValue();
        } catch (Throwable t) { t.printStackTrace(); return defaultValue; }
    }
    public final float getFloatAttribute(String name, float defaultValue) {
        if (getAttribute(name) == null) return defaultValue;
        try { return ((Float) getAttribute(name)).floatValue();
        } catch (Throwable t) { t.printStackTrace(); return defaultValue; }
    }
    public final double getDoubleAttribute(String name, double defaultValue) {
        if (getAttribute(name) == null) return defaultValue;
        try { return ((Double) getAttribute(name)).doubleValue();
        } catch (Throwable t) { t.printStackTrace(); return defaultValue; }
    }
    /**
     * These forms have no default. A missing key fails on unboxing, and a wrong type throws
     * ClassCastException to the caller.
     */
    public final boolean getBooleanAttribute(String name) {
        return ((Boolean) getAttribute(name)).booleanValue();
    }
    public final int getIntAttribute(String name) {
        return ((Integer) getAttribute(name)).intValue();
    }
    public final float getFloatAttribute(String name) {
        return ((Float) getAttribute(name)).floatValue();
    }
    public final double getDoubleAttribute(String name) {
        return ((Double) getAttribute(name)).doubleValue();
    }
    /**
     * Boxes the int so the getIntAttribute casts succeed.
     */
    public final void setIntAttribute(String name, int value) {
        setAttribute(name, new Integer(value));
    }
    /**
     * The hidden check runs first, so a hidden attribute returns null to users who are not local.
     * After that, owner, isLocal and saved_boardlocation are computed, and everything else comes
     * from the table.
     */
    public synchronized Object getAttribute( String name ) {
        // check hidden and exempt users
        if (isHiddenAttribute(name) && !isLocal()) return null;
        
        if( name == null ) return null;

        if (name.equals(OWNER_ATTRIBUTE)) return getOwner();
        
        // computed attributes
        if( name.equals( "isLocal" )) return Boolean.valueOf(isLocal());
        
        // special savedmoves handler
        if (name.equals("saved_boardlocation"))
            return getSavedBoardLocation();
        
        return getInternalAttribute(name);
    }
    
    /**
     * Bypasses the hidden check and the computed names. The parsers use it so they do not re-enter
     * isHiddenAttribute while hiddenAttributes is still being built.
     */
    protected Object getInternalAttribute(String name) { return attributes.get(name); }
    
    /**
     * Returns all attributes for this piece
     */
    public Hashtable getAttributes() { return attributes; }
    
    
    //
    // Methods for temporary attribute
    //
    
    public void setTemporaryAttribute(String name, Object value) {
        // Temporary values live in their own table. They fire no events and skip the hidden
        // checks. Hashtable rejects null values, so value must be non-null.
        if (name == null) return;
        if (temporaryAttributes==null)
            temporaryAttributes = new Hashtable();
        temporaryAttributes.put(name, value);
    }
    
    public Object getTemporaryAttribute(String name) {
        if (temporaryAttributes==null) return null;
        return temporaryAttributes.get(name);
    }
    
    /**
     * Returns null until the first temporary value is set.
     */
    public Hashtable getTemporaryAttributes() { return temporaryAttributes; }
    
    // END TEMPORARY ATTRIBUTE
    
    /**
     * Fetches the BoardLocation for this piece. The BoardLocation is a location
     * relative to the game board.
     *
     * @return copy of the BoardLocation corresponding to this piece's location
     */
    public BoardLocation getBoardLocation() {
        // Returns a copy so that changing its x or y does not move the piece. Moving must go
        // through setBoardLocation, which also moves the stack and fires the event.
        BoardLocation loc = (BoardLocation) getAttribute("boardLocation");
        
        // not initted, return null
        if (loc == null) return null;
        
        // copy to protect values
        return new BoardLocation(loc.x,loc.y);
    }
    
    
    /**
     * Sets the BoardLocation for this piece. The BoardLocation is a location
     * relative to the game board.
     * 
     * @param loc BoardLocation to assign to this piece
     */
    public void setBoardLocation(BoardLocation loc) { setAttribute("boardLocation", loc); }
    
    /**
     * Gets the movement path for a piece.
     *
     * @return the movement path list itself, or null if there is none
     */
    public List getMovementPath() {
        // get a reference to the path
        List movementPath = (List) getAttribute("movement_path");
        
        // not initted, return null
        if (movementPath == null) return null;
        // Returns the stored list itself, so the path methods below change it in place.
        return movementPath;
    }
    
    /**
     * fires a change event for the movement path
     */
    public void fireMovementPathUpdate() { 
        // Sends a change event carrying the current path value.
        firePieceChangeEvent("movement_path");
    }
    
    /**
     * adds a location to the movement path for this piece
     * 
     * @param loc BoardLocation to add for this piece
     */
    public void addToMovementPath( BoardLocation loc ) {
        // Appends in place and stores the same list object. setAttribute then sees old and new as
        // the same reference and fires nothing, so the explicit change event carries the update.
        // Only the first call, which creates the list, also gets a regular update event.
        List movementPath = getMovementPath();
        
        if( movementPath == null ) movementPath = new ArrayList();
        
        movementPath.add(loc);
        setMovementPath(movementPath);
    }
    
    /**
     * clears the entire movement path for this piece
     */
    public void clearMovementPath() {
        // Does nothing when no path has been stored.
        List movementPath = getMovementPath();
        if( movementPath == null ) return;
        movementPath.clear();
        
        setMovementPath(movementPath);
    }
    
    /**
     * removes the previous location from the movement path
     */
    public void removeTopMovement() {
        // Drops the last recorded location. An empty path is left untouched.
        List movementPath = getMovementPath();
        if( movementPath == null ) return;
        if( movementPath.size() == 0 ) return;
        movementPath.remove(movementPath.size()-1);
        
        setMovementPath(movementPath);
    }
    
    /**
     * A null path is ignored by setAttribute, but the change event still fires with the existing
     * value.
     */
    public void setMovementPath(List path) {
        setAttribute("movement_path", path);
        fireMovementPathUpdate();
    }
    
    /**
     * Equality uses the ID only. Objects still holding DEFAULT_ID are equal to one another, and
     * changing the ID of an object held in a hash collection moves its hash.
     */
    public boolean equals(Object other) {
        if (other == null || !(other instanceof GamePieceAttributes)) return false;
        GamePieceAttributes gpa = (GamePieceAttributes) other;
        
        if (gpa.getID() == this.getID()) return true;
        if (gpa.getID() == null) return false;
        
        return gpa.getID().equals(this.getID());
    }
    
    /**
     * Matches equals by hashing the ID, with 0 for a null or hidden ID.
     */
    public int hashCode() {
        if (getID() == null) return 0;
        return getID().hashCode();
    }
    
    /*
     * Location History Methods
     */
    
    /**
     * Retrieves the board location of top saved move (or null if no such move exists)
     */
    public BoardLocation getSavedBoardLocation() {
        // Returns the location in the top saved move, or null when no move has been saved.
        SavePositionInfo spi = getTopSavedMove();
        if (spi == null) return null;
        return spi.getBoardLocation();
    }
    
    /**
     * Retrieves saved moves for a game piece
     * 
     * @return Returns the actual reference to the moves, but not the location info entries.
     */
    public Queue getSavedMoves() { return getSavedMoves(false); }
    
    /**
     * Retrieves saved moves for a game piece. This allows you to optionally
     * define the "create if needed" clause.
     * 
     * @param createIfNeeded if true, will create the savedMoves queue if it is currently null
     */
    public Queue getSavedMoves(boolean createIfNeeded) {
        // Stores a new queue only when asked and none exists.
        Queue savedMoves = (Queue) getAttribute("savedMoves");
        
        if (savedMoves == null && createIfNeeded) {
            savedMoves = new Queue(20, true);
            setAttribute("savedMoves", savedMoves);
        }
        
        return savedMoves;
    }
    
    /**
     * gets the topmost saved move for the specified piece
     */
    public SavePositionInfo getTopSavedMove() {
        // An empty queue gives null instead of an exception.
        Queue savedMoves = getSavedMoves();
        
        // Nothing to do if queue isn't created
        if (savedMoves == null) return null;
        
        try { return (SavePositionInfo) savedMoves.peek();
        } catch (Queue.EmptyQueueException eqe) {
            // ignore as error
        }
        
        return null;
    }
    
    /**
     * fires a change event for the saved moves
     */
    public void fireSavedMovesUpdate() {
        firePieceChangeEvent("savedMoves");
    }
    
    /**
     * Saves the current piece position into a stack
     */
    public void saveBoardLocationInfo() {
        // Records the current location under saved_boardLocation, then pushes a copy onto the
        // queue. The push changes the queue in place, which setAttribute cannot detect, so a
        // change event is sent explicitly.
        setAttribute("saved_boardLocation", getBoardLocation());
        getSavedMoves(true).push(getBoardLocationInfo());
        fireSavedMovesUpdate();
    }
    
    /**
     * restores the piece location from the top of the stack.
     */
    public final void restoreBoardLocationInfo() {
        // Pops the top saved move and applies it. An empty or missing queue leaves the piece where
        // it is.
        Queue savedMoves = getSavedMoves();
        
        // Simply can't restore if we have nothing to to restore ;-)
        if (savedMoves == null) return;
        
        try {
            restoreBoardLocationInfo((SavePositionInfo) savedMoves.pop());
            fireSavedMovesUpdate();
        } catch (Queue.EmptyQueueException eqe) {
            // nothing saved
        }
    }
    
    /**
     * restores the piece location from the saved position.
     */
    protected void restoreBoardLocationInfo(SavePositionInfo savedPos) {
        // Going through undoAttribute flags the location event as an undo, and the stack still
        // moves with the piece.
        undoAttribute(BOARD_LOCATION_ATTRIBUTE, savedPos.getBoardLocation());
    }
    
    /**
     * Creates a SavePositionInfo from this piece.
     */
    public SavePositionInfo getBoardLocationInfo() {
        // getBoardLocation already returns a copy, so later moves do not alter the saved position.
        return new SavePositionInfo(getBoardLocation());
    }
    
    /**
     * Saves the specified piece position onto a stack
     */
    public void saveBoardLocationInfo(SavePositionInfo location) {
        Queue savedMoves = getSavedMoves(true);
        // saved_boardLocation is set from the current location, not from the pushed info.
        setAttribute("saved_boardLocation", getBoardLocation());
        
        savedMoves.push(location);
        fireSavedMovesUpdate();
    }
    
    // END LOCATION HISTORY ATTRIBUTES
    
    /**
     * Fires an update event for all attributes of this piece.
     *
     * @param change the change.
     */
    public void fireUpdate( GamePieceAttributes change ) {
        // Carries this object and the change set in one update-all event.
        firePieceEvent( new PieceEvent( this, PieceEvent.PIECE_UPDATE_ALL, this, change ));
    }
    
    /**
     * Fires an event for the GamePiece without old or new values.
     *
     * @param attributeName the name of the changing item.
     */
    public void firePieceEvent( String attributeName ) {
        // The event has no old or new value, so no equality check suppresses it.
        firePieceEvent( new PieceEvent( this, attributeName, null, null, null ));
    }
    
    /**
     * Fires an event for the GamePiece
     *
     * @param attributeName the name of the changing item.
     * @param oldValue The value about to be replaced.
     * @param newValue The values installed.
     *
     */
    protected void firePieceEvent( String attributeName, Object oldValue, Object newValue ) {
        firePieceEvent( attributeName, oldValue, newValue, false );
    }
    
    /**
     * Fires an event for the GamePiece unless the value didn't change
     *
     * @param attributeName the name of the changing item.
     * @param oldValue The value about to be replaced.
     * @param newValue The values installed.
     * @param isUndo true if we are coming from an Undo request
     */
    protected void firePieceEvent( String attributeName, Object oldValue, Object newValue, boolean isUndo ) {
        // The same reference or an equal value means no change, so nothing is fired. Example:
        // setLabel("Tank") twice fires once, and setting a Boolean to its current constant fires
        // nothing.
        if (oldValue == newValue) return;
        if (oldValue != null && oldValue.equals(newValue)) return;
        
        firePieceEvent( new PieceEvent( this, PieceEvent.PIECE_UPDATE, 
                attributeName, oldValue, newValue, isUndo, isGroupChange ));
    }
    
    /**
     * Fires an event for the GamePiece.
     * 
     * ID changes are always passed to the game piece; other events
     * are only fired once the piece is on a board.
     *
     * @param evt PieceEvent to fire to listeners
     */
    public void firePieceEvent( PieceEvent evt ) {
        // ID events reach the game piece even before the piece is on a board. All other events
        // stop until a board id and the piece ID are assigned.
        String name = evt.getAttribute();
        if ("ID".equals(name) && gp != null)
            gp.changePiece(evt);
        
        // NB -- during construction - do nothing. -- thus ID is not yet set.
        if( DEFAULT_BOARD_ID.equals(getBoardId()) ||
                getBoardId() == null || DEFAULT_ID.equals(getID()) ) return;
        
        
        // On a board, the event goes to the controller, then to the game piece, then to the
        // overridable changePiece hook.
        GameController gc = getGameController();
        if (gc != null) gc.delayedFirePieceEvent(evt);
        
        if( gp != null ) gp.changePiece(evt);
        changePiece(evt);
    }
    
    /**
     * Optional processing of the piece - this can be overridden
     * to process changes to the piece and take further
     * actions.
     */ 
    protected void changePiece(PieceEvent event) { }
    
    /**
     * Just like firePieceEvent but use to fire a
     * changeState signalling
     *
     * @param attributeName Attribute name to report as a changed value.
     */
    public void firePieceChangeEvent( String attributeName ) {
        // The value is read through getAttribute, so a change to a hidden attribute reports null
        // to users who are not local.
        firePieceEvent( new PieceEvent( this, PieceEvent.PIECE_CHANGE, attributeName, null, getAttribute( attributeName ) ));
    }
    
    
    /**
     * Fetches the controller associated with this piece.
     * It is always looked up through the board since this object
     * does not keep a reference to it.
     * 
     * @return reference to the GameController associated with this game piece,
     *         or null if the game board doesn't exist
     */
    public GameController getGameController() {
        // The board is looked up by boardID on every call, giving null before the piece is placed.
        GameBoard gb = GUB.getGUB().getGameBoard(getBoardId());
        if (gb == null) return null;
        return gb.getGameController();
    }
    
    /**
     * Fetches the gameboard associated with this piece.
     *
     * @return reference to the gameboard where this piece is located
     */
    public GameBoard getGameBoard() { 
        return GUB.getGUB().getGameBoard( getBoardId() );
    }
    
    /**
     * Encodes the basic attributes of this piece as a "|" separated string.
     */
    public String encode() {
        // Writes name, label, image, ID, four color names, five booleans and flags, each followed
        // by "|". Owner, location, groups and hidden settings are not included.
        StringBuffer s = new StringBuffer( 300 );
        s.append(getPieceName() + "|");
        s.append(getLabel() +"|");
        s.append(getImageName() +"|");
        s.append(getID()+"|");
        s.append(colorHandler.getNameForColor(getBackgroundColor()) +"|");
        s.append(colorHandler.getNameForColor(getTextColor()) +"|");
        s.append(colorHandler.getNameForColor(getCoverColor()) +"|");
        s.append(colorHandler.getNameForColor(getBorderColor()) +"|");
        s.append(getShowBorder()+"|");
        s.append(getShowLabel()+"|");
        s.append(getScaleImage()+"|");
        s.append(isTransparent()+"|");
        s.append(isCovered()+"|");
        s.append(getFlags() + "|");
        return s.toString();
    }
    
    /**
     * Decodes a string made by encode() with "." as the plugin id.
     */
    public boolean decode(String allString) { return decode(allString, "."); }
    
    /**
     * Decodes a string made by encode() into this object.
     *
     * @return false if the string could not be decoded
     */
    public boolean decode(String allString, String pluginId) {
        // A string with no "|" is rejected at once. Otherwise tokens are consumed in sequence by
        // the setters below.
        if (allString.indexOf("|") < 0) return false;
        
        StringToker st = new StringToker(allString, "|");
        // Freezing stops the setters from firing events. It is lifted only after a full read, so
        // after a failure the object stays frozen with the fields set so far. After a successful
        // decode the object is unfrozen, whatever its earlier state.
        setIsFrozen(true);
        
        try {
            setPluginId(pluginId);
            
            setPieceName((String) st.nextElement());
            setLabel((String) st.nextElement());
            String img = (String) st.nextElement();
            
            // A missing image name falls back to "-", the default from initAttributes.
            if (img == null) setImageName("-");
            else setImageName(img);
            
            String tempString = (String) st.nextElement();
            setID(tempString);
            
            setBackgroundColor(colorHandler.getColorForName((String) st.nextElement()));
            setTextColor(	colorHandler.getColorForName((String) st.nextElement()));
            setCoverColor(	colorHandler.getColorForName((String) st.nextElement()));
            setBorderColor(	colorHandler.getColorForName((String) st.nextElement()));
            
            setShowBorder( Boolean.valueOf((String)st.nextElement()).booleanValue() );
            setShowLabel( Boolean.valueOf((String)st.nextElement()).booleanValue() );
            setScaleImage( Boolean.valueOf((String)st.nextElement()).booleanValue() );
            setTransparent( Boolean.valueOf((String)st.nextElement()).booleanValue() );
            
            tempString = (String) st.nextElement();
            // encode() writes the covered flag before the flags; piece lists leave it out.
            if (st.hasMoreElements()) {
                setCovered( Boolean.valueOf(tempString).booleanValue() );
                tempString = (String) st.nextElement();
            }
            setFlags( tempString );
        } catch( Exception e ){
            return false;
        }
        // Boolean.valueOf returns true only for "true", ignoring case, so any other boolean text
        // decodes as false.
        setIsFrozen(false);
        
        
        return true;
    }
    
    /**
     * Stores the saved information about a gamepiece in an opaque object
     * @see GamePieceAttributes#getSavedBoardLocation()
     */
    public static class SavePositionInfo implements Serializable {
        
        /**
         * Identifies the serialized version of this class.
         */
        static final long serialVersionUID = 8203414629659129283L;
        // holds the saved position.
        BoardLocation loc;
        
        /**
         * Keeps the given location object. getBoardLocationInfo passes a copy.
         */
        public SavePositionInfo(BoardLocation loc) {
            this.loc = loc;
        }
        
        public BoardLocation getBoardLocation() { return loc; }
    }
    
    /**
     * A hidden attribute together with the users that may still see it.
     */
    public static class HiddenExemptions {
        /**
         * Not Serializable. Entries live only in the transient hidden list and are kept through
         * their toString form in the exemption string.
         */
        String attribName;
        ArrayList exemptedUsers;
        
        public HiddenExemptions() {
            // The name is filled in later by procesString.
            this(null);
        }
        
        public HiddenExemptions(String attribName) {
            this.attribName = attribName;
        }
        
        /**
         * Fetches the attribute name for this
         * attribute.  This is only a reference.
         * <strong color='red'>Do not hack around with this!!!!</strong>
         */
        public final String getAttributeName() { return attribName; }
        
        /**
         * "Note" gives a name with no users, "Note/bob|carol" gives Note with bob and carol, and
         * "Note/" gives Note with no users. Users are added to any already present.
         */
        public final void procesString(String inList) {
            // if there is no forward slash, then this
            // is just a supplied attribute
            if (inList == null) return;
            int idx = inList.indexOf('/');
            if (idx < 0) {
                attribName = inList;
                return;
            }
            
            // parse the usernames for this exemption
            attribName = inList.substring(0,idx);
            StringTokenizer st = new StringTokenizer(inList.substring(idx+1), "|");
            while (st.hasMoreTokens())
                addExemptUser(st.nextToken());
        }
        
        /**
         * Returns true unless the user is one of the exempted users.
         */
        public boolean isHidden(String username) {
            // With no exempted users the attribute is hidden from everyone. Otherwise it is hidden
            // from everyone who is not listed.
            if (exemptedUsers == null ||
                    exemptedUsers.size() == 0) return true;
            return (!exemptedUsers.contains(username));
        }
        
        /**
         * Query function to see if you are in the hidden exemption list.
         */
        public boolean isExemptUser(String user) {
            if (exemptedUsers == null) return false;
            return exemptedUsers.contains(user);
        }
        
        /**
         * The list is created on first use, and duplicate names are not added.
         */
        public void addExemptUser(String user) {
            if (exemptedUsers == null)
                exemptedUsers = new ArrayList();
            
            if (exemptedUsers.contains(user)) return;
            exemptedUsers.add(user);
        }
        
        /**
         * Removes the first equal entry and ignores unknown users.
         */
        public void removeExemptUser(String user) {
            if (exemptedUsers == null) return;
            if (!exemptedUsers.contains(user)) return;
            exemptedUsers.remove(user);
        }
        
        public void clearExemptUsers() {
            if (exemptedUsers == null) return;
            exemptedUsers.clear();
        }
        
        /**
         * Always includes "/", even with no users, for example "Label/". procesString reads that
         * back as an entry with no users.
         */
        public String toString() {
            // attribute/user1|user2|user3
            StringBuffer sb = new StringBuffer();
            sb.append(attribName);
            sb.append("/");
            
            if (exemptedUsers != null) {
                for (int i=0; i<exemptedUsers.size(); i++) {
                    if (i > 0) sb.append("|");
                    sb.append(exemptedUsers.get(i));
                }
            }
            
            return sb.toString();
        }
        
        /**
         * Compares attribute names only, so list contains, indexOf and remove work with name-only
         * probes.
         */
        public boolean equals(Object other) {
            if (other == null || !(other instanceof HiddenExemptions)) return false;
            HiddenExemptions he = (HiddenExemptions) other;
            if (he.attribName == this.attribName) return true;
            
            // false here
            if (this.attribName == null) return false;
            
            // compare on the string
            return this.attribName.equals(he.attribName);
        }
        
    }
    
    /**
     * Caches the split of the last string. A new string clears and refills the same List object,
     * so lists returned earlier change with it.
     */
    public static class StringList {
        String value;
        String delimeter;
        List list = new ArrayList();
        
        public StringList(String delimeter) { this.delimeter = delimeter; }
        
        /**
         * The same string as last time returns the cached list without splitting again.
         */
        public List getList(String value) {
            if (this.value == null && value == null)
                return list;
            
            if (value == null) {
                list.clear();
            } else if (this.value == null || !value.equals(this.value)) {
                list.clear();
                Vector temp = StringSplitter.splitString(value, delimeter);
                if (temp != null) list.addAll(temp);
                
                this.value = value;
            }
            
            return list;
        }
    }
    
    /**
     * Manages an list of encoded values and returns a list of the properly encoded items.
     * This implementation uses caching to conserve resources.
     */
    public static class UserActionList {
        /**
         * The returned List is the shared cache. addToVisibleTo edits it and then stores a new
         * string, which forces a fresh parse on the next read.
         */
        String value;
        String delimeter;
        List list = new ArrayList();
        
        public UserActionList(String delimeter) { this.delimeter = delimeter; }
        
        /**
         * A changed string rebuilds the list as UserAction entries in their order.
         */
        public List getList(String s) {
            if (this.value == null && s == null)
                return list;
            
            if (s == null) {
                list.clear();
            } else if (this.value == null || !s.equals(this.value)) {
                list.clear();
                Vector fromSplit = StringSplitter.splitString(s, delimeter);
                if (fromSplit != null)
                    for(int i=0; i < fromSplit.size(); i++)
                        list.add(new UserAction((String) fromSplit.get(i)));
                
                this.value = s;
            }
            
            return list;
        }
        
        /**
         * Example: bob with 1 and carol with 3 join to "bob-1,carol-3". Every entry must be a
         * UserAction.
         */
        public static String join(List list, String delimeter) {
            StringBuffer buf = new StringBuffer();
            for (int i=0; i<list.size(); i++) {
                if (i > 0) buf.append(delimeter);
                buf.append(((UserAction) list.get(i)).toString());
            }
            return buf.toString();
        }
    }
    
    /**
     * A username together with an action code, encoded as "username-action".
     */
    public static class UserAction {
        private String username;
        private int action;
        
        public UserAction(String encoded) {
            processLine(encoded);
        }
        
        public UserAction(String username, int action) {
            this.username = username;
            this.action = action;
        }
        
        /**
         * "bob-2" gives bob with action 2, and "bob" gives bob with action 0. The split is at the
         * first dash, so a username containing a dash does not round-trip.
         */
        public void processLine(String encoded) {
            // if there is no dash, then this
            // is just a username
            int idx = encoded.indexOf('-');
            if (idx < 0) {
                this.username = encoded;
                return;
            }
            
            // parse the username and the action code
            username = encoded.substring(0,idx);
            action = Integer.valueOf(encoded.substring(idx+1)).intValue();
        }
        
        /**
         * Always writes the dash, so processLine can read the action back.
         */
        public String toString() { return username + "-" + action; }
        
        public String getUsername() { return username; }
        public void setUsername(String username) { this.username = username; }
        
        public int getAction() { return action; }
        public void setAction(int action) { this.action = action; }
        
        /**
         * Compares usernames only, so a list search finds a user whatever the action.
         */
        public boolean equals(Object other) {
            if (other == null || !(other instanceof UserAction)) return false;
            UserAction ga = (UserAction) other;
            return getUsername().equals(ga.getUsername());
        }
        
    }
}
