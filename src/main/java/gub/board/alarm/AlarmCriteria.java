/*
 * Describes when an Alarm fires: match is asked with each event the alarm receives. Criteria are
 * kept with the alarms in the board attributes, so they are serializable.
 */
package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.io.Serializable;

public abstract class AlarmCriteria implements Serializable
{
	public abstract boolean match(Alarm alarm, BaseGUBEvent e);
}
