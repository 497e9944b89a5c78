/*
 * Reports a change on a game board, using the board's id as the event id.
 */
package gub.event;

import gub.board.GameBoard;

public class BoardEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -9014971342753107508L;

    /**
     * Public static ints that any caller can reassign, so they are not fixed constants.
     */
    public static int ONBOARD_PIECE	 = 0;
    public static int DISCARDED_PIECE = 1;
    public static int OFFBOARD_PIECE = 2;

    private String attribute;

    /**
     * Leaves type, id and both values null, but the sender is still stamped by the base
     * constructor.
     */
    public BoardEvent()
    {
        super(null, null, null, null);
    }

    public BoardEvent(GameBoard board, String type, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // A null board leaves the id null instead of failing.
        if (board != null)
            setId(board.getBoardId());
    }        

    public BoardEvent(GameBoard board, String type)
    {
        this(board, type, null, null);
    }        

    public String getAttribute()
    {
        return attribute;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }
}
