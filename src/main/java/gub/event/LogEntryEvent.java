/*
 * Reports an add, remove or update of an event-log entry, taking the event id from the entry's
 * unique id or from a caller-given id.
 */
package gub.event;

import gub.board.eventlog.EventLog;

import java.io.Serializable;

public class LogEntryEvent extends BaseGUBEvent
    implements Serializable
{
    static final long serialVersionUID = 8155444113026768882L;

    /**
     * These type strings equal some of the PieceEvent ones, so a listener cannot tell the two
     * classes apart by type alone.
     */
    public static String LOG_UPDATE = "UPDATE";
    public static String LOG_ADD = "ADD";
    public static String LOG_REMOVE = "REMOVE";

    protected String attrib;

    public LogEntryEvent(EventLog.Entry entry, String type, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // A null entry leaves the id null.
        if (entry != null)
            setId(entry.getUniqueId());
    }

    public LogEntryEvent(EventLog.Entry entry, String type)
    {
        this(entry, type, null, null);
    }        
    
    /**
     * Builds an event for an entry known only by id, with an optional attribute name; a null id
     * leaves the id null.
     */
    public LogEntryEvent(String id, String type, String attrib, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        if (id != null)
            setId(id);
        
        this.attrib = attrib;
    }

    public LogEntryEvent(String id, String type)
    {
        // Attribute and both values are null.
        this(id, type, null, null, null);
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
