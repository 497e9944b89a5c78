/*
 * Base class for alarms that watch game events. testCriteriaAndDisplay checks an event against the
 * criteria, shows the message through the registered AlarmController and records in status whether
 * the alarm may fire again. A child alarm hands its match to its parent's notifyOfMatch instead of
 * showing its own message. registeredHandler must run before any match is shown, because the
 * controller field is transient and is null after construction or deserialization.
 */
package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.awt.Frame;
import java.io.Serializable;

/**
* A generic alarm.   Any alarm needs to be able to
*   1) When to trigger
 *  2) Who to notify when done
 *  3) What to let them know
*/
public abstract class Alarm implements Serializable {
	static final long serialVersionUID = 5968371886269331603L;
	/**
	 * An alarm is UNFIRED until its first match, then FIRED_REPEAT if the user asked to be
	 * reminded or FIRED_NOREPEAT otherwise; reset returns it to UNFIRED.
	 */
	static public final short UNFIRED = 0;
	static public final short FIRED_NOREPEAT = 1;
	static public final short FIRED_REPEAT = 2;
	
	// Repeating: should the trigger repeat.
	boolean isRepeating; 
	// Status: whether the alarm has fired. 
	// One alarm can not test for multiple conditions: handle with parent/child
	short status;
	// The message to display to the user when it fires.
	String message;
	/**
	 * Compared with AlarmDefinition kinds when the alarm table looks up a name for display.
	 */
	short kind;  // What type of alarm it is. 
	
	// Parent Alarm
	private Alarm parentAlarm;
	// Criteria: describes when the alarm should fire. 
	AlarmCriteria criteria;

	// Alarms can be tied to board Locations: this allows named Alarms: when selecting range use only those relevant to the current range.
	String key;

	// controller this alarm is registered with.
	transient AlarmController ac;

	public Alarm(short kind) {
		this.kind = kind;
	}
	
	public short getKind() {
		return kind;
	}
	public AlarmController getAlarmController() {
		return ac;
	}
	/**
	 * Let the Alarm know it is active and provide a handle to its host. 
	 * @param c Host AlarmController
	 */
	public void registeredHandler(AlarmController c) {
		ac = c;
	}

	/**
	 * Alarm is being dropped from the AlarmController: cleanup after yourself. 
	 * @param c Host AlarmController
	 */
	public abstract void unregisteredHandler(AlarmController c);
	/**
	 * Create a dialog for editing this alarm.
	 * @param userInterface
	 * @return the edit dialog
	 */
	public abstract AlarmEditDlg editDialog(Frame userInterface, AlarmController c);

	

	/**
	 * Displays the alarm.   The default for the base class checks to see if
	 * the alarm should be repeating and asks the user if they want to be reminded. 
	 * @return true if the user wants to be reminded again
	 */
	protected boolean displayAlarmMessage() {
		// Throws NullPointerException if no controller has been registered yet. A non-repeating
		// alarm always gets false here, since the controller only asks the reminder question for
		// repeating ones.
		return ac.displayAlarmMessage(getMessage(), isRepeating());
	}

	/**
	 * 
	 * @return true if the user wants to be reminded again
	 */
	protected boolean notifyOfMatch(Alarm triggedAlarm) {
		// By default the parent ignores which child matched and shows its own message with its own
		// repeating flag.
		return displayAlarmMessage();
	}
	
	/**
	 * checks the passed event to see if it matches the alarm.  If so display
	 * the alarm, unless it already fired without repeating. 
	 * @param e
	 */
	protected void testCriteriaAndDisplay(BaseGUBEvent e) {
		// Only FIRED_NOREPEAT blocks; a FIRED_REPEAT alarm is tested again on every event.
		if (getStatus() == FIRED_NOREPEAT) {
			return; // already fired -> don't fire again. 
		}
		if (matchCriteria(e)) {
			boolean fireAlarm;
			if (getParentAlarm() != null) {
				fireAlarm = getParentAlarm().notifyOfMatch(this);
			}
			else {
				fireAlarm = displayAlarmMessage();
			}
			// A repeating alarm whose user answers Yes becomes FIRED_REPEAT and fires on the next
			// match. Answering No, or any non-repeating alarm, gives FIRED_NOREPEAT, which
			// silences it until reset. The status set is this alarm's, not the parent's.
			setStatus(fireAlarm ? FIRED_REPEAT: FIRED_NOREPEAT);
		}
	}
	/**
	* Examine passed event and see if it matches the the alarm.
	* A null criteria matches every event.
	 * @param e		 GUBEvent
	 * @return boolean 
	*
	*/
	protected boolean matchCriteria(BaseGUBEvent e) {
		if (criteria == null)
			return true;

		return criteria.match(this, e);	
	}

	/**
	 * @return Returns the criteria.
	 */
	public AlarmCriteria getCriteria() {
		return criteria;
	}

	/**
	 * @param criteria The criteria to set.
	 */
	public void setCriteria(AlarmCriteria criteria) {
		this.criteria = criteria;
	}

	/**
	 * @return Returns the isRepeating.
	 */
	public boolean isRepeating() {
		return isRepeating;
	}

	/**
	 * @param isRepeating The isRepeating to set.
	 */
	public void setRepeating(boolean isRepeating) {
		this.isRepeating = isRepeating;
	}

	/**
	 * @return Returns the status.
	 */
	public short getStatus() {
		return status;
	}

	public void reset() {
		setStatus(UNFIRED);
	}
	/**
	 * @param status The status to set.
	 */
	protected void setStatus(short status) {
		this.status = status;
	}

	/**
	 * @param m The message to set.
	 */
	public void setMessage(String m) {
		message = m;
	}
	/**
	 * @return Returns the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @return Returns the parentAlarm.
	 */
	public Alarm getParentAlarm() {
		return parentAlarm;
	}
	/**
	 * @param parentAlarm The parentAlarm to set.
	 */
	public void setParentAlarm(Alarm parentAlarm) {
		this.parentAlarm = parentAlarm;
	}

}
