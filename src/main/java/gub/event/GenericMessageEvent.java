/*
 * Sends an arbitrary message object from a source, keeping the message in the old-value slot.
 */
package gub.event;

public class GenericMessageEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -8315836737004548599L;

    /*
     * The source object.
     */
    Object src;

    public GenericMessageEvent(Object src, String type, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        this.src= src;
    }

    public GenericMessageEvent(Object src, String type, Object message)
    {
        // The message goes into oldValue and newValue stays null; getMessage reads it back from
        // oldValue.
        super(null, type, message, null);

        this.src= src;
    }

    public GenericMessageEvent(Object src, Object obj)
    {
        // Fills in an empty type so only the source and message are needed.
        this(src, "", obj);
   }                    

    public Object getMessage()
    {
        return getOldValue();
    }
}
