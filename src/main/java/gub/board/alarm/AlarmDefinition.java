/*
 * Describes one kind of alarm the plugin offers: a name, a description that choice lists show
 * through toString, and the class to instantiate. createAlarm loads that class by name and builds
 * it with its no-argument constructor. It returns null if the class name is null or if any step
 * fails.
 */
package gub.board.alarm;

import gub.Util;

/**
 * This describes a basic type and really defines a factory for the Alarm.
 * In particular it declares what kinds of alarms are allowed in the system,
 * with a description and class name to create it. 
 *
 */
public class AlarmDefinition {
	/** What is the type of alarm this is.  Used for grouping alarm types in the 
	 *  list. 
	 */
	protected short kind;
	/** String identifying the particular trigger. */
	protected String description;
	/** Name: used to give the alarm a brief name for referencing.*/
	protected String name;
	/**
	 *  The class name for the particular alarm to instantiate to implement 
	 * the alarm action. 
	  */
	protected String className;

	public AlarmDefinition(short kind, String name, String description, String className) {
		this.kind = kind;
		this.description = description;
		this.className = className;
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	public String toString() {
		return getDescription();
	}

	public short getKind() {
		return kind;
	}

	public String getClassName() {
		return className;
	}

	public Alarm createAlarm() {
		Class classToLoad;
		Object ret = null;

		if (className == null)
			return null;

		try {
			classToLoad = Util.loadClass(className);
			
			// newInstance needs a public no-argument constructor; a class that is not an Alarm
			// fails the cast and is reported the same way as a missing class.
			return (Alarm)(classToLoad.newInstance());
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("Can not find class " + className);
		}
		return null;
	}

}
