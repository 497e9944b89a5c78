/*
 * Carries one serializable change notification: an event type, the id of the changed item, old and
 * new values, and the name of the sender. The sender is stamped once, in the four-argument
 * constructor that every other constructor chains to, so setUserName must be called before events
 * are built for it to take effect. Subclasses pass a null id to that constructor and then compute
 * their own id through setId. Because isLocal is transient and the constructor is not run on
 * deserialization, a new event reads true and a received copy reads false.
 */
package gub.event;

import gub.GUB;

import java.io.Serializable;

public class BaseGUBEvent implements Serializable
{
    static final long serialVersionUID = -8454001650251781644L;
    /**
     * Shared by every event in the JVM; when set, it takes priority over the GUB user name for all
     * later events.
     */
    static String userName;

    String type;
    String id;
    Object oldValue;
    Object newValue;
    String sentBy;

    transient boolean isLocal;

    public static void setUserName(String userName)
    {
        BaseGUBEvent.userName = userName;
    }

    public BaseGUBEvent(String id, String type, Object oldValue,
                        Object newValue)
    {
        this.id			= id;
        this.type       = type;
        this.oldValue	= oldValue;
        this.newValue   = newValue;
        this.isLocal	= true;

        // If neither source yields a name, sentBy stays null until setSentBy is called.
        if (userName != null)
            sentBy = userName;
        else if (GUB.getGUB() != null)
            sentBy = GUB.getGUB().getUserName();
    }

    public BaseGUBEvent(String id, String type)
    {
        this(id, type, null, null);
    }

    public String getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public String getSentBy()
    {
        return sentBy;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    /**
     * Same value as getNewValue, for callers that treat the new value as the event's subject.
     */
    public Object getObject()
    {
        return getNewValue();
    }

    /**
     * Same value as getOldValue, for callers that pass an argument in the old-value slot.
     */
    public Object getParameter()
    {
        return getOldValue();
    }

    public boolean isLocal()
    {
        return isLocal;
    }

    public void setLocal(boolean isLocal)
    {
        this.isLocal = isLocal;
    }

    protected final void setType(String type)
    {
        this.type = type;
    }

    protected final void setId(String id)
    {
        this.id = id;
    }

    public void setSentBy(String sentBy)
    {
        this.sentBy = sentBy;
    }

    public String toString()
    {
        return "Class = " + this.getClass().getName() +
               " Type = " + type +
               " id = " + id +
               " SentBy = " + sentBy +
               " old = " + oldValue +
               " new = " + newValue;
    }
 }
