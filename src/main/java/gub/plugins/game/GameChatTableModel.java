/*
 * A table model that lists chat rooms or games in column 0 and their users in column 1. There is
 * one row per key of an ordered hash that maps a room name to a vector of user names. Adding a
 * user creates the room if it is missing. Each change that happens fires the matching table event
 * so that attached tables repaint.
 */
package gub.plugins.game;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.sgbeal.util.OrderedHash;

public class GameChatTableModel
	extends AbstractTableModel
{
	OrderedHash rooms =
		new OrderedHash();
	boolean gameRoomNames;

	public GameChatTableModel(boolean gameRoomNames)
	{
		super();
		this.gameRoomNames = gameRoomNames;
	}

	public void clear()
	{
		this.rooms.clear();
		this.fireTableDataChanged();
	}

	public String getRoom(int index)
	{
		return (String)rooms.getKey(index);
	}

	public void addRoom(String roomName)
	{
		if (rooms.get(roomName) == null)
		{
			rooms.put(roomName, new Vector());
			// The new room is reported as the last row.
			this.fireTableRowsInserted(rooms.size() - 1, rooms.size() - 1);
		}
	}

	public void addUserToRoom(String username, String roomName)
	{
		if (rooms.get(roomName) == null)
		{
			this.addRoom(roomName);
		}
		Vector users = (Vector)rooms.get(roomName);
		// A duplicate name is ignored and fires no event.
		if (!users.contains(username))
		{
			users.addElement(username);
			this.fireTableCellUpdated(rooms.indexOf(roomName), 1);
		}
	}

	public void removeRoom(String roomName)
	{
		// The position is taken before removal because the room can't be found afterwards to
		// report the deleted row.
		int roomIndex = rooms.indexOf(roomName);
		if (roomIndex < 0)
		{
			return;
		}
		rooms.remove(roomName);
		this.fireTableRowsDeleted(roomIndex, roomIndex);
	}

	public void removeUserFromRoom(String username, String roomName)
	{
		if (rooms.get(roomName) == null)
			return;
		int roomIndex = rooms.indexOf(roomName);
		Vector users = (Vector)rooms.get(roomName);
		if (users.contains(username))
		{
			users.removeElement(username);
			this.fireTableCellUpdated(roomIndex, 1);
		}
	}

	public String getColumnName(int col)
	{
		if (col == 0)
			return gameRoomNames ? "Game" : "Room";
		else
			return "User(s)";
	}

	public int getRowCount()
	{
		return rooms.size();
	}

	public int getColumnCount()
	{
		return 2;
	}

	static String trimGameName(String s)
	{
		// Drops everything up to and including the first underscore, then turns underscores and
		// hyphens into spaces. "chess_my-game_1" becomes "my game 1", and a name with no
		// underscore keeps its full text.
		return s.substring(s.indexOf('_')+1).replace('_',' ').replace('-',' ').trim();
	}

	public Object getValueAt(int row, int col)
	{
		if (col == 0)
		{
			if (gameRoomNames)
			{
				return trimGameName((String)rooms.getKey(row));
			}
			else
				return rooms.getKey(row);
		}
		else
		{
			Vector users = (Vector)rooms.get(row);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < users.size(); i++)
			{
				sb.append((String)users.elementAt(i));
				// Names are joined with a bare comma, for example "ann,bob".
				if (i+1 < users.size())
					sb.append(',');
			}
			return sb.toString();
		}
	}
}
