/*
 * Holds a named collection of BoardListEntry objects keyed by string. addEntry stamps each new
 * entry with the list's current name, so that name should be set before entries are added.
 */
package gub.board.list;

import pd.sgbeal.util.ListMap;

public class BoardList extends ListMap<String, BoardListEntry>
{
    private static final long serialVersionUID = -3814618613903465971L;
    
    private String nameOfList;
    
    public BoardList()
    {
        super(false);
    }
    
    public BoardList(String listName)
    {
        super(false);
        setNameOfList(listName);
    }

	public String getNameOfList()
    {
        return nameOfList;
    }
    
    public final void setNameOfList(String nameOfList)
    {
        this.nameOfList = nameOfList;
    }
    
    /**
     * The value is set before put, so the stored entry is complete. A later setNameOfList does not
     * change the list name in entries already stored.
     */
    public BoardListEntry addEntry(String key, Object value)
    {
        BoardListEntry boardListEntry = new BoardListEntry(getNameOfList(),key);
        boardListEntry.setValue(value);
        put(key,boardListEntry);
        return(boardListEntry); 
    }
}
