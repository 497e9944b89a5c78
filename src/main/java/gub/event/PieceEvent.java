/*
 * Reports a change to a game piece, optionally naming the changed attribute and marking the change
 * as an undo or part of a group change. The id comes from the piece's ID or from a given id
 * string. Of the seven constructors, only the seven-argument one sets group, and only the
 * six-argument ones set undo, so the shorter ones leave both false.
 */
package gub.event;

import gub.gp.GamePieceAttributes;

import java.io.Serializable;

public class PieceEvent extends BaseGUBEvent
    implements Serializable
{
    static final long serialVersionUID = -5589597734409850826L;

    public static String PIECE_CHANGE = "CHANGE";
    public static String PIECE_UPDATE = "UPDATE";
    public static String PIECE_UPDATE_ALL = "UPDATE_ALL";
    public static String PIECE_ADD = "ADD";
    public static String PIECE_REMOVE = "REMOVE";

    /**
     * Name of the changed attribute, or null when the change is not tied to one attribute.
     */
    protected String attrib;
    protected boolean undo;
    protected boolean group;

    public PieceEvent(GamePieceAttributes piece, String type, String attrib,
                      Object oldValue, Object newValue, boolean undo,
                      boolean group)
    {
        // Chains to the six-argument form for id, attribute and undo, then adds the group flag.
        this(piece, type, attrib, oldValue, newValue, undo);
        this.group = group;
    }

    public PieceEvent(GamePieceAttributes piece, String type, String attrib,
                      Object oldValue, Object newValue, boolean undo)
    {
        super(null, type, oldValue, newValue);

        // A null piece leaves the id null.
        if (piece != null)
            setId(piece.getID());

        this.attrib = attrib;
        this.undo = undo;
    }

    /**
     * Repeats the setup without chaining, so undo and group both stay false.
     */
    public PieceEvent(GamePieceAttributes piece, String type, String attrib,
                      Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        if (piece != null)
            setId(piece.getID());
        
        this.attrib = attrib;
    }

    public PieceEvent(GamePieceAttributes piece, String type, Object oldValue, Object newValue)
    {
        // No attribute: attrib is null.
        this(piece, type, null, oldValue, newValue);
    }

    public PieceEvent(GamePieceAttributes piece, String type)
    {
        this(piece, type, null, null);
    }

    /**
     * For a piece known only by id, for example one built on a receiving side; a null id leaves
     * the id null.
     */
    public PieceEvent(String id, String type, String attrib,
                      Object oldValue, Object newValue, boolean undo)
    {
        super(null, type, oldValue, newValue);

        if (id != null)
            setId(id);
        
        this.attrib = attrib;
        this.undo = undo;
    }

    public PieceEvent(String id, String type)
    {
        // Attribute, values and undo default to null and false.
        this(id, type, null, null, null, false);
    }

    public String getAttribute()
    {
        return attrib;
    }

    public boolean isUndo()
    {
        return undo;
    }

    /**
     * True only when the seven-argument constructor was passed true.
     */
    public boolean isGroupChange()
    {
        return group;
    }
}
