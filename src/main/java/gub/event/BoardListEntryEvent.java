/*
 * Reports an add, remove or update of one board-list entry, and identifies it by the list name and
 * the entry key joined with "~".
 */
package gub.event;

import gub.board.list.BoardListEntry;

import java.io.Serializable;

public class BoardListEntryEvent extends BaseGUBEvent
    implements Serializable
{
    static final long serialVersionUID = 8155334113026768882L;

    public static String ITEM_UPDATE = "ITEM_UPDATE";
    public static String ITEM_ADD = "ITEM_ADD";
    public static String ITEM_REMOVE = "ITEM_REMOVE";

    protected String attrib;

    /**
     * Reads the list name and key from the entry and passes the entry itself as the new value, so
     * blei must not be null.
     */
    public BoardListEntryEvent(BoardListEntry blei, String type)
    {
        this(blei.getNameOfList(), blei.getKey(), type, null, blei);
    }

    public BoardListEntryEvent(String olistId, String key, String type, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // Joins without null checks: list "units" and key "a1" give "units~a1", and a null key
        // gives "units~null".
        setId(olistId + "~" + key);
    }

    public BoardListEntryEvent(String olistId, String key, String type)
    {
        this(olistId, key, type, null, null);
    }

    public BoardListEntryEvent(String olistId, String key, String type, String attrib,
                          Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // Unlike the five-argument form, sets the id only when both parts are non-null, otherwise
        // leaves it null.
        if ((olistId != null) && (key != null))
            setId(olistId + "~" + key);
        
        this.attrib = attrib;
    }

    /**
     * Type and both values are null.
     */
    public BoardListEntryEvent(String olistId, String key)
    {
        this(olistId, key, null, null, null);
    }

    public void setAttribute(String attrib)
    {
        this.attrib = attrib;
    }

    public String getAttribute()
    {
        return attrib;
    }
}
