/*
 * Stores one value of a named list, identified by the list name and a key joined as "list~key".
 * setId splits that form apart and getUniqueId rebuilds it. Equality compares keys only, so
 * entries from different lists that share a key are equal.
 */
package gub.board.list;

import java.io.Serializable;

public class BoardListEntry implements Serializable
{
	private static final long serialVersionUID = -6576332401617797653L;
	
	private String nameOfList;
    private String key;
	private Object value;
	
	public BoardListEntry(String id)
	{
		setId(id);
	}
	
    public BoardListEntry(String nameOfList, String key)
    {
        this.nameOfList = nameOfList;
        this.key = key;
    }
    
    // Splits "list~key" into the list name and the key
    public final void setId(String id)
    {
        // A null id leaves both fields unchanged. Only the first '~' splits, so "a~b~c" gives the
        // list "a" and the key "b~c".
        int pos = -1;
        if (id != null)
        { 
            pos = id.indexOf('~');
            if (pos >= 0)
            {
                nameOfList = id.substring(0,pos);
                key = id.substring(pos+1);
            }
            else
            {
                // Without a '~', the whole id becomes the key and the list name is cleared.
                nameOfList = "";
                key = id;
            }
        }
    }

    public String getUniqueId()
	{
	    return(nameOfList+"~"+key);
	}
	
    public String getNameOfList()
	{
        return nameOfList;
	}

    public String getKey()
	{
        return key;
	}
    
    public void setKey(String key)
    {
        this.key = key;
    }

    
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	/**
	 * The list name is ignored. Two null keys count as equal, and any exception during the
	 * comparison yields false.
	 */
	@Override
	public boolean equals(Object obj)
	{
	    try
	    {
	        if (!(obj instanceof BoardListEntry))
	        {
	            return(false);
	        }
	        BoardListEntry entry = (BoardListEntry)obj;
	        
            if (getKey() == null && entry.getKey() == null)
            {
                return(true);
            }
            if (getKey() == null)
            {
                return(false);
            }
            return(getKey().equals(entry.getKey()));
	    
	    }
	    catch (Throwable t)
	    {
	        return(false);
	    }
	}
	
	@Override
	public int hashCode()
	{
	    return(getKey() == null ? 0 : getKey().hashCode());
	}
}
