package gub.event;

import gub.tp.TerrainPieceAttributes;

import java.io.Serializable;

/**
 * Reports a change to a terrain piece, optionally naming the changed attribute, with the id taken
 * from the piece or given directly. Its type strings have the same values as the PieceEvent ones,
 * so the class is what tells terrain and piece events apart.
 */
public class TerrainEvent extends BaseGUBEvent
    implements Serializable
{
    static final long serialVersionUID = -558959773L;

    public static String CHANGE = "CHANGE";
    public static String UPDATE = "UPDATE";
    public static String UPDATE_ALL = "UPDATE_ALL";
    public static String ADD = "ADD";
    public static String REMOVE = "REMOVE";

    protected String attrib;

    public TerrainEvent(TerrainPieceAttributes piece, String type, String attrib,
                      Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // A null piece leaves the id null.
        if (piece != null)
            setId(piece.getId());
        
        this.attrib = attrib;
    }

    public TerrainEvent(TerrainPieceAttributes piece, String type, Object oldValue, Object newValue)
    {
        // No attribute: attrib is null.
        this(piece, type, null, oldValue, newValue);
    }        

    public TerrainEvent(TerrainPieceAttributes piece, String type)
    {
        this(piece, type, null, null);
    }        

    /**
     * For a terrain item known only by id; a null itemId leaves the id null.
     */
    public TerrainEvent(String itemId, String type, String attrib,
                      Object oldValue, Object newValue, boolean undo)
    {
        super(null, type, oldValue, newValue);

        if (itemId != null)
            setId(itemId);
        
        this.attrib = attrib;
    }

    public TerrainEvent(String itemId, String type)
    {
        // Attribute and both values default to null.
        this(itemId, type, null, null, null, false);
    }

    public String getAttribute()
    {
        return attrib;
    }
}
