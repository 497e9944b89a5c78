/*
 * Alarm that watches piece events and passes each one to testCriteriaAndDisplay. registeredHandler
 * adds it as a piece listener on the controller's game controller and unregisteredHandler removes
 * it, so pieceEvent is reached only between those two calls.
 */
package gub.board.alarm;

import gub.event.PieceEvent;
import gub.event.PieceListener;

import java.awt.Frame;

/**
 * This class represents a Range type alarm.
 * 
 * It's functionality is pretty simple and it relies on it's Alarm criteria
 * to do all of the work.  Basically, it just watches for events that it 
 * might match and hands the event off to the criteria for testing. 
 */
public class RangeAlarm extends Alarm implements PieceListener
{
    static final long serialVersionUID= -5601308804344377118L;

	public RangeAlarm()
	{
		super(AlarmController.RANGE_ALARM);
	}

	public AlarmEditDlg editDialog(Frame owner,AlarmController controller)
	{
		return new DlgRangeAlarm(owner,"Range Alarm",this,controller);
	}

	public void registeredHandler(AlarmController controller)
	{
		super.registeredHandler(controller);
		System.out.println("RangeAlarm: registeredHandler");

		controller.getGameController().addPieceListener(this);
	}

	public void unregisteredHandler(AlarmController controller)
	{
		controller.getGameController().removePieceListener(this);
	}
	
	
	/**
	 * Returns "Nothing" until a criteria with a tracker is set, and uses the game controller's
	 * form of the tracker text only once the alarm is attached to a controller.
	 */
	public String toString()
	{
		if(getCriteria() == null)
			return "Nothing";

		RangeAlarmCriteria crit= (RangeAlarmCriteria) getCriteria();
		if(crit.getRangeTracker() == null)
			return "Nothing";

		if(getAlarmController() == null)
			return crit.getRangeTracker().toString();

		return crit.getRangeTracker().toString(getAlarmController().getGameController());
	}

    public void pieceEvent(PieceEvent e)
    {
		testCriteriaAndDisplay(e);	
    }
}
