/*
 * Builds a list of rooms, each with its users. Rooms are matched by name and users within a room
 * by user name, so repeated additions never create duplicates. addUser creates a room on first
 * use. getListOfRooms returns names in insertion order, and getListOfUsers merges user names
 * across all rooms in order of first appearance.
 */
package gub.net.server.result;

import gub.net.server.Result;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RoomListResult extends Result
{
	List rooms = new ArrayList();

	public RoomListResult()
	{
		super(null);
	}

	public RoomUsers addRoom(String roomName)
	{
		RoomUsers room = getRoom(roomName);
		if (room != null) return room;
		RoomUsers roomUsers = new RoomUsers(roomName);
		rooms.add(roomUsers);
		return roomUsers;
	}

	/**
	 * Looks a room up by building a probe with the same name. indexOf relies on RoomUsers.equals,
	 * which compares names only.
	 */
	public RoomUsers getRoom(String roomName)
	{
		RoomUsers roomUsers = new RoomUsers(roomName);
		int in = rooms.indexOf(roomUsers);
		if (in >= 0) return (RoomUsers) rooms.get(in);
		return null;
	}

	public void addUser(String roomName, String userName, int modes)
	{
		// For example, addUser("r", "a", 1) then addUser("r", "a", 4) leaves one room r with one
		// user a whose modes stay 1, since the second entry equals the first by name.
		addRoom(roomName).addUser(userName, modes);
	}

	public List getListOfRooms()
	{
		List roomList = new ArrayList();
		for (int i = 0; i < rooms.size(); i++)
			roomList.add(((RoomUsers) rooms.get(i)).getName());
		return roomList;
	}

	public List getListOfUsers()
	{
		List userList = new LinkedList();
		for (int i = 0; i < rooms.size(); i++)
			for (RoomUser roomUser : (List<RoomUser>) ((RoomUsers) rooms.get(i)).getUsers())
			{
				// A user present in several rooms is listed once.
				if (!userList.contains(roomUser.getUserName()))
					userList.add(roomUser.getUserName());
			}
		return userList;
	}

	public static class RoomUsers
	{
		private String name;
		List users = new ArrayList();

		public RoomUsers(String name)
		{
			this.name = name;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == null) return false;
			if (o instanceof RoomUsers && ((RoomUsers) o).getName().equals(getName()))
				return true;
			return false;
		}

		public void addUser(String userName, int modes)
		{
			RoomUser roomUser = new RoomUser(userName, modes);
			// Equality is by user name alone, so the first modes recorded for a name are kept.
			if (users.contains(roomUser)) return;
			users.add(roomUser);
		}

		public List getUsers()
		{
			return users;
		}

		public List getListOfUsers()
		{
			List userList = new ArrayList();
			for (RoomUser roomUser : (List<RoomUser>) users)
			{
				if (!userList.contains(roomUser.getUserName()))
					userList.add(roomUser.getUserName());
			}
			return userList;
		}

		String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}
	}

	public static class RoomUser
	{
		private String userName;
		private int modes;

		public RoomUser(String userName, int modes)
		{
			this.userName = userName;
			this.modes = modes;
		}

		public String getUserName()
		{
			return userName;
		}

		public void setUserName(String userName)
		{
			this.userName = userName;
		}

		public int getModes()
		{
			return modes;
		}

		public void setModes(int modes)
		{
			this.modes = modes;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == null) return false;
			if (o instanceof RoomUser && ((RoomUser) o).getUserName().equals(getUserName()))
				return true;
			return false;
		}
	}
}
