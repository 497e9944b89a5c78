/*
 * Modal base dialog for editing one alarm; subclasses build their controls in init and set
 * wasCancelled to false when the user accepts.
 */
package gub.board.alarm;

import java.awt.Frame;

import javax.swing.JDialog;

public abstract class AlarmEditDlg extends JDialog {
	protected Alarm alarm;
	protected boolean wasCancelled = true;
	protected AlarmController ac;
	
	public AlarmEditDlg(Frame frame, String title, Alarm alarm, AlarmController ac) {
		super(frame, title, true);
		this.ac = ac;
		this.alarm = alarm;
		
		// init runs inside this constructor, before subclass field initializers, so a subclass's
		// init cannot rely on its own initialized fields.
		init(alarm);
		
	}

	/**
	 * Based on the alarm, put the elements into the GUI needed to display
	 * the values.
	 * @param alarm
	 */
	protected abstract void init(Alarm alarm);

	/**
	 * @return true if the user cancelled the dialog
	 */
	public boolean wasCancelled() {
		return wasCancelled;
	}
	
	protected AlarmController getAlarmController() {
		return ac;
	}
}
