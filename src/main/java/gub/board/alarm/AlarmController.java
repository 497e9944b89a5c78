/*
 * Keeps the live list of alarms for one game, tells each alarm when it joins or leaves, and shows
 * alarm messages in dialogs over the game board's user interface. The list is created on first
 * use, so getRegisteredAlarms returns null until an alarm is added, looked up or registered.
 * addAlarm passes the list to the game board after each addition, and registerAlarms loads the
 * board's alarms into it.
 */
package gub.board.alarm;

import gub.GameController;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class AlarmController {
	GameController gc;
	ArrayList	  registeredAlarms;
	public final static short RANGE_ALARM = 1;
	
	public AlarmController(GameController gc) {
		this.gc = gc;
	}
	
	public GameController getGameController() {
		return gc;
	}
	
	public void addAlarm(Alarm a) {
		if (registeredAlarms == null) {  // add it the first time.
			registeredAlarms = new ArrayList();
		}
 
		// The alarm gets its controller before it is listed, so it can display a message the
		// moment it matches.
		a.registeredHandler(this);
		
		registeredAlarms.add(a);
		
		// Runs after every add, so the board is handed the list again each time it grows.
		gc.getGameBoard().setAlarms(registeredAlarms); // update the GameBoard
	}
	
	public void deleteAlarm(Alarm a) {
		// The alarm is told first, even when the list was never created.
		a.unregisteredHandler(this);

		if (registeredAlarms != null) {
			registeredAlarms.remove(a);
		}
	}
	
	/**
	 * AlarmEditor has fixed the pointer to it, so only have to 
	 * unregister/register it to get thet changes to aabsorb. 
	 * @param a
	 */
	public void editAlarm(Alarm a) {
		// The list is left unchanged; only the alarm's unregister and register handlers run, in
		// that order.
		a.unregisteredHandler(this);
		a.registeredHandler(this);
	}

	public ArrayList getRegisteredAlarms() {
		return registeredAlarms;
	}

	/**
	 * Find all of the alarms that match the specified key -> NULL means there is no key
	 * and only select those alarms.   Used to tie Alarms to specific locations (or to be
	 * available) when using Add Range, ... 
	 * 
	 * @param key	may be Null
	 * @return		a list of all the alarms that match the key.
	 */
	public List findAlarms(String key) {
		ArrayList alarms = new ArrayList();

		if (registeredAlarms == null) {  // add it the first time.
			registeredAlarms = new ArrayList();
		}
		Alarm a;
		for (int i = 0; i < registeredAlarms.size(); i++) {
			a = (Alarm)registeredAlarms.get(i);
			// A null key matches only alarms with no key, and a key matches only equal keys;
			// findAlarms("A1") skips both keyless alarms and alarms keyed "B2".
			if (key == null && a.getKey() == null) {
				alarms.add(a);
			}
			else if (key != null && key.equals(a.getKey())) {
				alarms.add(a);
			}
		}
		
		return alarms;

	}
	
	/**
	 * 	Tell each alarm of the Game Board they are live. 
	 */
	public void registerAlarms() {
		ArrayList alarms = gc.getGameBoard().getAlarms();

		if (registeredAlarms == null) {  // add it the first time.
			registeredAlarms = new ArrayList();
		}
 
		for (int i = 0; i < alarms.size(); i++) {
			((Alarm)alarms.get(i)).registeredHandler(this);
			registeredAlarms.add(alarms.get(i));
		}
	}

	public void unregisterAlarms() {
		if (registeredAlarms == null) {
			return;
		}
		for (int i = 0; i < registeredAlarms.size(); i++) {
			((Alarm)registeredAlarms.get(i)).unregisteredHandler(this);
		}
		// Clearing keeps the same list object, so later adds reuse it.
		registeredAlarms.clear();
	}

	/**
	 * 
	 * @param message
	 * @param repeating
	 * @return True if they said they wanted to be notified again (will be ignored for non-repeating alarms0
	 */
	public boolean displayAlarmMessage(String message, boolean repeating) {
		if (repeating) {
			int choice = JOptionPane.showConfirmDialog(
				getGameController().getGameBoard().getUserInterface(),
				"Alarm: " + message + "\n Do you want to see this again?");
			// OK_OPTION has the same value as YES_OPTION, so only Yes returns true; No, Cancel or
			// closing the dialog return false.
			if (choice == JOptionPane.OK_OPTION)
				return true;
		} else {
			JOptionPane.showMessageDialog(getGameController().getGameBoard().getUserInterface(),"Alarm: " + message);
		}	
		return false;
	}

}
