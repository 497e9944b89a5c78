/*
 * The personal event log shown in the game's Logs window: a table of the entries of the board's
 * EventLog that the local user may see (public ones and the user's own), with buttons to add,
 * edit, delete and publish entries. Changes made with the buttons go through the
 * GameBoardController so they are broadcast to the other players; the controller in turn calls
 * addEntry, changeEntry, deleteEntry and updateLogEntry here, for local and remote changes alike.
 * Entries carry the lock key current when they were made (the plugin's turn key), and only
 * entries made under the current lock key can be edited or deleted.
 */
package gub.board.eventlog;

import gub.GameBoardController;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class EventLogPanel extends JPanel implements ActionListener
{
	public static final String ACTION_ADD = "ACTION_ADD";
	public static final String ACTION_EDIT = "ACTION_EDIT";
	public static final String ACTION_DELETE = "ACTION_DELETE";
	public static final String ACTION_PUBLIC = "ACTION_PUBLIC";

	static final String COLUMNS[] = { "Key", "Author", "Event", "Public" };

	GameBoardController gc;
	EventLog eventLog;
	String lockKey;
	LogTableModel model = new LogTableModel();
	JTable table;

	public EventLogPanel(GameBoardController gc)
	{
		this.gc = gc;
		if(gc.getGameBoard() != null)
			eventLog = gc.getGameBoard().getEventLog();
		if(eventLog == null)
			eventLog = new EventLog();

		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(createButton("Add", ACTION_ADD));
		buttons.add(createButton("Edit", ACTION_EDIT));
		buttons.add(createButton("Delete", ACTION_DELETE));
		buttons.add(createButton("Public/Private", ACTION_PUBLIC));

		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	protected JButton createButton(String text, String command)
	{
		JButton b = new JButton(text);
		b.setActionCommand(command);
		b.addActionListener(this);
		return b;
	}

	public void setEventLog(EventLog log)
	{
		eventLog = (log == null) ? new EventLog() : log;
		refresh();
	}

	public EventLog getEventLog()
	{
		return eventLog;
	}

	public void setLockKey(String lockKey)
	{
		this.lockKey = lockKey;
	}

	public String getLockKey()
	{
		return lockKey;
	}

	/**
	 * A new entry under the current lock key.
	 */
	public EventLog.Entry addEntry(String key, String event, boolean publicEntry)
	{
		EventLog.Entry entry = eventLog.addEntry(lockKey, key, event, publicEntry);
		refresh();
		return entry;
	}

	public EventLog.Entry addEntry(EventLog.Entry entry)
	{
		EventLog.Entry e = eventLog.addEntry(entry);
		refresh();
		return e;
	}

	public void deleteEntry(String id)
	{
		eventLog.deleteEntry(id);
		refresh();
	}

	public void changeEntry(String id, String newEvent)
	{
		EventLog.Entry e = eventLog.getEntry(id);
		if(e == null) return;
		e.setEvent(newEvent);
		refresh();
	}

	public void changeEntry(String id, boolean isPublic)
	{
		EventLog.Entry e = eventLog.getEntry(id);
		if(e == null) return;
		e.setPublicEntry(isPublic);
		refresh();
	}

	/**
	 * A changed key moves the entry, so the log is sorted again.
	 */
	public void updateLogEntry(String id, String attribute, Object value)
	{
		EventLog.Entry e = eventLog.getEntry(id);
		if(e == null) return;
		e.setAttribute(attribute, value);
		if("key".equals(attribute))
			eventLog.sortEntries();
		refresh();
	}

	protected void refresh()
	{
		model.fireTableDataChanged();
	}

	protected EventLog.Entry getSelectedEntry()
	{
		int row = table.getSelectedRow();
		if(row < 0) return null;
		return eventLog.getVisibleEntry(row);
	}

	public void actionPerformed(ActionEvent ev)
	{
		JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this);
		String cmd = ev.getActionCommand();
		if(ACTION_ADD.equals(cmd)) {
			String key = gc.getGamePlugin().getShownEventKey();
			if(key == null) return;
			EventLog.Entry entry = new EventLog.Entry(lockKey, key, "", false);
			EditEventLogDialog dlg = new EditEventLogDialog(frame, "Add Log Entry", entry, false);
			dlg.pack();
			dlg.setVisible(true);
			if(dlg.okPressed)
				gc.addLogEntry(entry, true, true);
			return;
		}
		EventLog.Entry entry = getSelectedEntry();
		if(entry == null) return;
		boolean editable = entry.isEditable(lockKey);
		if(ACTION_EDIT.equals(cmd)) {
			EventLog.Entry copy = new EventLog.Entry();
			for(Object name : entry.getAttributes().keySet())
				copy.setAttribute((String)name, entry.getAttributes().get(name));
			EditEventLogDialog dlg = new EditEventLogDialog(frame, editable ? "Edit Log Entry" : "View Log Entry", copy, !editable);
			dlg.pack();
			dlg.setVisible(true);
			if(dlg.okPressed) {
				gc.changeLogEntry(entry.getUniqueId(), copy.getEvent());
				gc.updateLogEntry(entry.getUniqueId(), "event_details", copy.getEventDetails(), true, true);
			}
		}
		else if(!editable) {
			JOptionPane.showMessageDialog(this, "This entry was made with another lock key and can not be changed.",
					"Event Log", JOptionPane.ERROR_MESSAGE);
		}
		else if(ACTION_DELETE.equals(cmd)) {
			gc.deleteLogEntry(entry.getUniqueId());
		}
		else if(ACTION_PUBLIC.equals(cmd)) {
			gc.changeLogEntry(entry.getUniqueId(), !entry.isPublicEntry());
		}
	}

	class LogTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return eventLog == null ? 0 : eventLog.numOfVisibleEntries();
		}

		public int getColumnCount()
		{
			return COLUMNS.length;
		}

		public String getColumnName(int col)
		{
			return COLUMNS[col];
		}

		public Object getValueAt(int row, int col)
		{
			EventLog.Entry e = eventLog.getVisibleEntry(row);
			if(e == null) return null;
			switch(col) {
				case 0: return e.getKey();
				case 1: return e.getAuthor();
				case 2: return e.getEvent();
				default: return e.isPublicEntry() ? "Yes" : "No";
			}
		}
	}
}
