/*
 * Stores the board's turn number, current player, current phase, player order and completed turns
 * as named attributes in the inherited attribute store. The keys are the same ones
 * StarFleetMarinesGameBoard uses when it fires change events. Unset values read back as 0 for the
 * turn and as an empty string for player and phase.
 */
package gub.plugins.game.sfm;

import gub.board.GameBoardAttributes;

import java.util.List;

public class StarFleetMarinesGameBoardAttributes extends GameBoardAttributes
{

	static final long serialVersionUID = 488299989152526946L;

    public StarFleetMarinesGameBoardAttributes()
    {
    }

    /**
     * Constructor for the class.
     * @param pluginId
     */
    public StarFleetMarinesGameBoardAttributes(String pluginId)
    {
        super(pluginId);
    }

    /**
     * Returns the position of value in list, appending it first when absent, so the list is
     * changed as a side effect; null gives -1 and leaves the list alone. For [a, b] and c it
     * appends c and returns 2.
     */
    private int getNameNumber(List <String> list, String value)
    {
        if (value == null)
        {
            return -1;
        }
        int index = list.indexOf(value);
        if (index >= 0)
        {
            return index;
        }
        int result = list.size();
        list.add(value);
        return result;
    }

    /**
     * Method getTurnNumber
     *
     * @return an int
     *
     */
    public int getTurnNumber()
    {
        // 0 when never set, which the board treats as pre-game.
        return getIntAttribute("turn_number", 0);
    }

    /**
     * Method setTurnNumber
     *
     * @param   value                   an int
     *
     */
    public void setTurnNumber(int value)
    {
        // Written with setIntAttribute, while the other values go through setSharedAttribute.
        setIntAttribute("turn_number", value);
    }

    /**
     * Method getCurrentPlayer
     *
     * @return a String
     *
     */
    public String getCurrentPlayer()
    {
        return getStringAttribute("current_player", "");
    }

    /**
     * Method setCurrentPlayer
     *
     * @param   value                   a  String
     *
     */
    public void setCurrentPlayer(String value)
    {
        setSharedAttribute("current_player", value);
    }

    /**
     * Method getPlayerOrder
     *
     * @return a List
     *
     */
    public List <String> getPlayerOrder()
    {
        return (List <String>)getSharedAttribute("player_order");
    }

    /**
     * Method setPlayerOrder
     *
     * @param   value                   a  List < String >
     *
     */
    public void setPlayerOrder(List <String> value)
    {
        setSharedAttribute("player_order", value);
    }
    /**
     * Method getCompletedTurns
     *
     * @return a List
     *
     */
    public List <String> getCompletedTurns()
    {
        return (List <String>)getSharedAttribute("completed_turns");
    }

    /**
     * Method setCompletedTurns
     *
     * @param   value                   a  List < String >
     *
     */
    public void setCompletedTurns(List <String> value)
    {
        setSharedAttribute("completed_turns", value);
    }
    
    /**
     * Method getCurrentPhase
     *
     * @return a String
     *
     */
    public String getCurrentPhase()
    {
        return getStringAttribute("current_phase", "");
    }

    /**
     * Method setCurrentPhase
     *
     * @param   value                   a  String
     *
     */
    public void setCurrentPhase(String value)
    {
        setSharedAttribute("current_phase", value);
    }
}
