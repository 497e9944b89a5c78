/*
 * Non-modal dialog listing the controller's registered alarms in a table, with buttons to add,
 * edit, delete and close. Adding picks an AlarmDefinition, creates the alarm and opens its modal
 * edit dialog; if not cancelled, the alarm is registered with the controller and a table row is
 * inserted. Editing reopens the alarm's dialog on the same object and then re-registers it.
 * Deleting asks for confirmation, then removes the alarm from both the controller and the table.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.board.RestoreSavePosition;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

/**
 *  Table of alarms and ability to edit them. 
 *  <br> Select the type of Alarm (list of available alarms...)
 */
public class DlgAlarmList extends JDialog implements
        ActionListener, RestoreSavePosition {
    private JButton add, edit, delete, close;
    private JTable alarms;
    
    AlarmDefinition defs[];
    AlarmController ac;
    AlarmTableModel model;
	public DlgAlarmList(Frame frame, AlarmController c) {
		super(frame,"Alarm List", false);
		ac = c;
		// The definitions come from the game plugin; they fill the add choice list and give names
		// to the Kind column.
		defs = c.getGameController().getGamePlugin().getAlarmDefinitions();
		// The model is built on the controller's current list, which is null until an alarm has
		// been added, looked up or registered.
		model = new AlarmTableModel(defs, c.getRegisteredAlarms());
		
		JPanel dialogPanel = FoamLoader.loadResource("forms/base/alarm/AlarmList.gui_xml");
		setContentPane(dialogPanel);

		add = (JButton) DialogResource.getComponentByName(dialogPanel,"add"); //$NON-NLS-1$
		edit = (JButton) DialogResource.getComponentByName(dialogPanel,"edit"); //$NON-NLS-1$
		delete = (JButton) DialogResource.getComponentByName(dialogPanel,"delete"); //$NON-NLS-1$
		close = (JButton) DialogResource.getComponentByName(dialogPanel,"close"); //$NON-NLS-1$
		alarms = (JTable) DialogResource.getComponentByName(dialogPanel,"alarms"); //$NON-NLS-1$
		alarms.setModel(model);
		
		add.addActionListener(this);
		edit.addActionListener(this);
		delete.addActionListener(this);
		close.addActionListener(this);

		pack();

		setLocationRelativeTo(frame);
        // Hiding rather than disposing lets the same dialog be shown again with its table intact.
        setDefaultCloseOperation(HIDE_ON_CLOSE);


	}
	public String getWindowName() {
		return "AlarmList";
	}
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}
	
	public void onadd() {
		// The definitions are listed by their toString, which is the description; cancelling
		// returns null.
		AlarmDefinition def = (AlarmDefinition)JOptionPane.showInputDialog(alarms,
				"Select Alarm", "Type of Alarms", JOptionPane.WARNING_MESSAGE,
				null, defs, null);
		
		if (def == null) {
			JOptionPane.showMessageDialog(alarms,
					"Nothing Selected");			
			return;
		}
		Alarm a = def.createAlarm();
		if (a == null) {
			JOptionPane.showMessageDialog(alarms,
					"Problem with creating the alarm");
			return;
		}
		AlarmEditDlg alarmDlg = a.editDialog((Frame)getOwner(), ac);
		if (alarmDlg == null) {
			JOptionPane.showMessageDialog(alarms,
					"Problem with creating the alarm edit dialog");			
			return;
		}

		// show blocks until the modal edit dialog closes, so wasCancelled is read after the user
		// has finished.
		alarmDlg.show();
		if (! alarmDlg.wasCancelled()) {
			try {
				// Any error from registering or inserting is printed and otherwise ignored, and
				// the list dialog stays open.
				ac.addAlarm(a);	
				model.addAlarm(a);
			} catch (Throwable t) {t.printStackTrace();}
			
		}
	}
	public void onedit() {
		int selectedRow = alarms.getSelectedRow();
		
		if (selectedRow < 0) {
			return;  // nothing selected
		}
		Alarm a = model.getAlarm(selectedRow);
		
		if (a == null) {
			JOptionPane.showMessageDialog(alarms,
					"Problem with creating the alarm");
			return;
		}
		try {
		AlarmEditDlg alarmDlg = a.editDialog((Frame)getOwner(), ac);
		
		if (alarmDlg == null) {
			JOptionPane.showMessageDialog(alarms,
								"Problem with creating the alarm edit dialog");			
			return;
		}

		alarmDlg.show();
		if (! alarmDlg.wasCancelled()) {
			// The edit dialog changed the alarm in place, so re-registering it and repainting its
			// row is all that is needed.
			ac.editAlarm(a);  // re-register it so it takes the changes in
			model.updateAlarm(selectedRow);
			
		}
		} catch (Throwable t) {t.printStackTrace();}
	}
	/**
	 * Ask user if they are sure then remove it from the table & controller. 
	 *
	 */
	public void ondelete() {
		int selectedRow = alarms.getSelectedRow();
		
		if (selectedRow < 0) {
			return;  // nothing selected
		}
		Alarm a = model.getAlarm(selectedRow);

		// The alarm's text comes from its toString. OK returns 0, the same value as YES_OPTION, so
		// OK confirms; Cancel or closing the dialog does not.
		if (JOptionPane.showConfirmDialog(alarms, 
				"Are you sure you want to delete \"" + a + "\"?", "Delete Alarm", 
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null) 
				 == JOptionPane.YES_OPTION) {
			ac.deleteAlarm(a);
			model.deleteAlarm(selectedRow);
		}
	}
	public void onclose() {
		// Only hides the dialog; the alarms stay registered.
		hide();
	}

}
