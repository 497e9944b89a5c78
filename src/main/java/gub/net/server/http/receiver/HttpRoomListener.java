package gub.net.server.http.receiver;

import gub.Util;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.net.server.http.HttpRoom;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.franzgames.game.RoomListener;

import pd.pfranz.util.StreamUtil;

/**
 * The HttpRoomListener
 */
public class HttpRoomListener implements RoomListener {
	/**
	 * Instantiates a new http room listener.
	 *
	 * @param room the room
	 */
	public HttpRoomListener(HttpRoom room)
	{
		this.room = room;
	}

	/** The room. */
	HttpRoom room;

	/**
	 * Gets the room.
	 *
	 * @return the room
	 */
	public HttpRoom getRoom()
	{
		return room;
	}

	/**
	 * Gets the object store.
	 *
	 * @return the object store
	 */
	public ObjectStore getObjectStore()
	{
		return getRoom().getObjectStore();
	}

	/* (non-Javadoc)
	 * @see org.franzgames.game.RoomListener#message(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void message(String sourceName, String buffer, String messageType)
	{
		if (messageType != null && messageType.equals("event_msg"))
		{
			Object messageObj = StreamUtil.streamStringBufferToObject(new StringBuffer(buffer), true, RoomObject.NET_CLASSES);
			if (messageObj == null)
			{
				System.out.println("Problem from <" + sourceName + "> with buffer = <" + buffer + ">");
			}
			try
			{
				getRoom().notifyObjectRecieved((GUBNetMessage)messageObj);				
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			getRoom().notifyTextRecieved(sourceName, buffer + "\n", 0);
		}
	}

	/* (non-Javadoc)
	 * @see org.franzgames.game.RoomListener#addObject(java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public void addObject(String source, String objId, Map<String, String> attributes) {
		RoomObject object = new RoomObject();
		object.setId(objId);
		getObjectStore().addObject(object);
		object.setActivated(true);
		// the board object arrives with its attribute, which goes in as a change
		if (objId.startsWith("board*")) attributes.keySet().forEach(attrName -> changeObject(objId, attrName, attributes.get(attrName)));
		
		BaseGUBEvent addPieceEvent = null;
		System.err.println("createAddPiece: objId = " + objId);
		if (objId.startsWith("gp*"))
		{
			addPieceEvent = createAddPieceEvent(objId, attributes);
		}
		else if (objId.startsWith("terrain*"))
		{
			addPieceEvent = createAddTerrainEvent(objId, attributes);
		}
		else if (objId.startsWith("log*"))
		{
			addPieceEvent = createAddLogEvent(objId, attributes);
		}
		else if (objId.startsWith("board_list*"))
		{
			addPieceEvent = createAddBoardListEvent(objId, attributes);
		}
		if (addPieceEvent == null)
		{
			return;
		}
		GUBNetMessage addPieceMessage = new GUBNetMessage("system", "FIRE_EVENT", addPieceEvent);
		getRoom().notifyObjectRecieved(addPieceMessage);
	}

	/* (non-Javadoc)
	 * @see org.franzgames.game.RoomListener#updateObject(java.lang.String, java.lang.String, java.util.Map)
	 */
	public void updateObject(String source, String objId, Map<String, String> attributes) {
		if (getObjectStore().getObject(objId) == null)
		{
			System.err.println("updateObject: Object Not Found, objId = " + objId);
			return;
		}
		attributes.keySet().forEach(attrName -> changeObject(objId, attrName, attributes.get(attrName)));
	}
	
	/**
	 * Change object.
	 *
	 * @param objId the obj id
	 * @param attrName the attr name
	 * @param value the value
	 */
	public void changeObject(String objId, String attrName, String value)
	{
		RoomObject object = getObjectStore().getObject(objId);
		boolean fireEvent = false;
		
		if (object == null)
		{
			System.err.println("changeObject: Object Not Found, objId = " + objId + " attr = " + attrName);
			return;
		}
		
		Object oldValue = object.getObjectAttribute(attrName);
		object.setAttribute(attrName, value);
		
		// 1. If it was activated in the first place
		// 2. If Its a board object why not, its cheap
		if (object.isActivated())
		{
			fireEvent = true;
		}
		else if (objId.startsWith("board*"))
		{
			fireEvent = true;
		}
		
		if (fireEvent)
		{
			Object newValue = object.getObjectAttribute(attrName);
			GUBNetMessage message = null;
			
			if (objId.startsWith("gp*"))
			{
				PieceEvent event = createChangePieceEvent(objId, attrName, oldValue, newValue);
				message = new GUBNetMessage("system", "FIRE_EVENT", event);
			}
			else if (objId.startsWith("terrain*"))
			{
				TerrainEvent event = createChangeTerrainEvent(objId, attrName, oldValue, newValue);
				message = new GUBNetMessage("system", "FIRE_EVENT", event);
			}
			else if (objId.startsWith("board*"))
			{
				BoardEvent event = createChangeBoardEvent(objId, attrName, oldValue, newValue);
				message = new GUBNetMessage("system", "FIRE_EVENT", event);
			}
			else if (objId.startsWith("log*"))
			{
				LogEntryEvent event = createChangeLogEvent(objId, attrName, oldValue, newValue);
				message = new GUBNetMessage("system", "FIRE_EVENT", event);
			}
			else if (objId.startsWith("board_list*"))
			{
				BoardListEntryEvent event = createChangeBoardListEvent(objId, attrName, oldValue, newValue);
				message = new GUBNetMessage("system", "FIRE_EVENT", event);
			}
			
			if (message != null)
			{
				getRoom().notifyObjectRecieved(message);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.franzgames.game.RoomListener#removeObject(java.lang.String, java.lang.String)
	 */
	public void removeObject(String source, String objId) {
		GUBNetMessage message = null;
		RoomObject obj = getObjectStore().getObject(objId);
		if (obj == null)
		{
			return;
		}
		// a removed object fires no more change events
		obj.setActivated(false);
		if (objId.startsWith("gp*"))
		{
			System.err.println("createRemovePiece: objId = " + objId);
			PieceEvent event = createRemovePieceEvent(objId);
			message = new GUBNetMessage("system", "FIRE_EVENT", event);
		}
		else if (objId.startsWith("terrain*"))
		{
			TerrainEvent event = createRemoveTerrainEvent(objId);
			message = new GUBNetMessage("system", "FIRE_EVENT", event);
		}
		else if (objId.startsWith("log*"))
		{
			LogEntryEvent event = createRemoveLogEvent(objId);
			message = new GUBNetMessage("system", "FIRE_EVENT", event);
		}
		else if (objId.startsWith("board_list*"))
		{
			BoardListEntryEvent event = createRemoveBoardListEvent(objId);
			message = new GUBNetMessage("system", "FIRE_EVENT", event);
		}
		
		if (message != null)
		{
			getRoom().notifyObjectRecieved(message);
		}
	}
	
	/**
	 * Creates the game piece attributes object.
	 *
	 * @param objId the obj id
	 * @return the game piece attributes
	 */
	protected GamePieceAttributes createGamePieceAttributesObject(String objId)
	{
		RoomObject object = getObjectStore().getObject(objId);
		if (object == null)
		{
			return null;
		}
		if (object.getObjectClassName() == null)
		{
			return null;
		}
		try
		{
			GamePieceAttributes gamePieceAttr = (GamePieceAttributes) Util.loadClass(object.getObjectClassName()).asSubclass(GamePieceAttributes.class).getConstructor(GamePiece.class).newInstance(new Object[] { null });

			// Iterate through all the attributes and set them in the piece
			for (String attrName : (Set<String>) object.getAttributes().keySet())
			{
				if (IrcGameRoomReceiver.excludeAttribs.contains(attrName))
				{
					continue;
				}
				gamePieceAttr.setAttribute(attrName, object.getObjectAttribute(attrName), false);
			}
			return gamePieceAttr;
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the terrain attributes object.
	 *
	 * @param objId the obj id
	 * @return the terrain piece attributes
	 */
	protected TerrainPieceAttributes createTerrainAttributesObject(String objId)
	{
		RoomObject object = getObjectStore().getObject(objId);
		if (object == null)
		{
			return null;
		}
		if (object.getObjectClassName() == null)
		{
			return null;
		}
		try
		{
			TerrainPieceAttributes terrainPieceAttr = (TerrainPieceAttributes) Util.loadClass(object.getObjectClassName()).asSubclass(TerrainPieceAttributes.class).getConstructor(TerrainPiece.class).newInstance(new Object[] { null });

			// Iterate through all the attributes and set them in the piece
			for (String attrName : (Set<String>) object.getAttributes().keySet())
			{
				if (IrcGameRoomReceiver.excludeAttribs.contains(attrName))
				{
					continue;
				}
				terrainPieceAttr.setAttribute(attrName, object.getObjectAttribute(attrName), false);
			}
			return terrainPieceAttr;
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the log entry object.
	 *
	 * @param objId the obj id
	 * @return the entry
	 */
	protected EventLog.Entry createLogEntryObject(String objId)
	{
		RoomObject object = getObjectStore().getObject(objId);
		if (object == null)
		{
			return null;
		}
		if (object.getObjectClassName() == null)
		{
			return null;
		}
		try
		{
			EventLog.Entry entry = new EventLog.Entry();

			// Iterate through all the attributes and set them in the entry
			for (String attrName : (Set<String>) object.getAttributes().keySet())
			{
				if (IrcGameRoomReceiver.excludeAttribs.contains(attrName))
				{
					continue;
				}
				entry.setAttribute(attrName, object.getObjectAttribute(attrName));
			}
			return entry;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the board list entry object.
	 *
	 * @param objId the obj id
	 * @return the board list entry
	 */
	protected BoardListEntry createBoardListEntryObject(String objId)
	{
		RoomObject object = getObjectStore().getObject(objId);
		if (object == null)
		{
			return null;
		}
		if (object.getObjectClassName() == null)
		{
			return null;
		}
		try
		{
			BoardListEntry entry = (BoardListEntry) Util.loadClass(
					object.getObjectClassName()).asSubclass(BoardListEntry.class).newInstance();
			entry.setId(getId(objId));

			// Iterate through all the attributes and set them in the entry
			for (String attrName : (Set<String>) object.getAttributes().keySet())
			{
				if (IrcGameRoomReceiver.excludeAttribs.contains(attrName))
				{
					continue;
				}
				entry.setValue(object.getObjectAttribute(attrName));
			}
			return entry;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Creates the game board attribute list.
	 *
	 * @param objId the obj id
	 * @return the map
	 */
	protected Map<String, Object> createGameBoardAttributeList(String objId)
	{
		RoomObject object = getObjectStore().getObject(objId);
		if (object == null)
		{
			return null;
		}
		try
		{
			Map<String, Object> boardAttribute = new HashMap<String, Object>();
			// Iterate through all the attributes and put them in the map
			for (String attrName : (Set<String>) object.getAttributes().keySet())
			{
				if (IrcGameRoomReceiver.excludeAttribs.contains(attrName))
				{
					continue;
				}
				boardAttribute.put(attrName, object.getObjectAttribute(attrName));
			}
			return boardAttribute;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates the removes the piece event.
	 *
	 * @param objId the obj id
	 * @return the piece event
	 */
	protected PieceEvent createRemovePieceEvent(String objId)
	{
		return new PieceEvent(getId(objId), PieceEvent.PIECE_REMOVE);
	}

	/**
	 * Creates the change piece event.
	 *
	 * @param objId the obj id
	 * @param attributeName the attribute name
	 * @param oldValue the old value
	 * @param attributeValue the attribute value
	 * @return the piece event
	 */
	protected PieceEvent createChangePieceEvent(String objId,
			String attributeName, Object oldValue, Object attributeValue)
	{
		return new PieceEvent(getId(objId), PieceEvent.PIECE_UPDATE, attributeName, oldValue, attributeValue, false);
	}

	/**
	 * Creates the change board event.
	 *
	 * @param objId the obj id
	 * @param attributeName the attribute name
	 * @param oldValue the old value
	 * @param attributeValue the attribute value
	 * @return the board event
	 */
	protected BoardEvent createChangeBoardEvent(String objId,
			String attributeName, Object oldValue, Object attributeValue)
	{
		BoardEvent event = new BoardEvent(null, "MsgBoardSetAttribute", oldValue, attributeValue);
		event.setAttribute(attributeName);
		return event;
	}
	
	/**
	 * Creates the list change board event.
	 *
	 * @param objId the obj id
	 * @return the board event
	 */
	protected BoardEvent createListChangeBoardEvent(String objId)
	{
		Map<String, Object> boardAttributeList = createGameBoardAttributeList(objId);
		return new BoardEvent(null, "MsgBoardSetAttributeList", null, boardAttributeList);
	}


	/**
	 * Creates the adds the piece event.
	 *
	 * @param objId the obj id
	 * @param attributes the attributes
	 * @return the piece event
	 */
	protected PieceEvent createAddPieceEvent(String objId, Map<String, String> attributes)
	{
		
		RoomObject roomObj = getObjectStore().getObject(objId);
		// Put all the attributes in via a different call, we use
		// no event so avoid a recursive loop
		attributes.keySet().forEach(attrName -> roomObj.setAttribute(attrName, attributes.get(attrName)));
		
		GamePieceAttributes gamePieceAttr = createGamePieceAttributesObject(objId);
		if (gamePieceAttr == null)
		{
			return null;
		}
		return new PieceEvent(getId(objId), PieceEvent.PIECE_ADD, null, Integer.valueOf(gamePieceAttr.getBoardPile()), gamePieceAttr, false);
	}

	/**
	 * Creates the removes the terrain event.
	 *
	 * @param objId the obj id
	 * @return the terrain event
	 */
	protected TerrainEvent createRemoveTerrainEvent(String objId)
	{
		return new TerrainEvent( getId(objId), TerrainEvent.REMOVE);
	}

	/**
	 * Creates the change terrain event.
	 *
	 * @param objId the obj id
	 * @param attributeName the attribute name
	 * @param oldValue the old value
	 * @param attributeValue the attribute value
	 * @return the terrain event
	 */
	protected TerrainEvent createChangeTerrainEvent(String objId,
			String attributeName, Object oldValue, Object attributeValue)
	{
		return new TerrainEvent(getId(objId), TerrainEvent.UPDATE, attributeName, oldValue, attributeValue, false);
	}

	/**
	 * Creates the adds the terrain event.
	 *
	 * @param objId the obj id
	 * @param attributes the attributes
	 * @return the terrain event
	 */
	protected TerrainEvent createAddTerrainEvent(String objId, Map<String, String> attributes)
	{
		RoomObject roomObj = getObjectStore().getObject(objId);
		// Put all the attributes in via a different call, we use
		// no event so avoid a recursive loop
		attributes.keySet().forEach(attrName -> roomObj.setAttribute(attrName, attributes.get(attrName)));
		
		TerrainPieceAttributes terrainAttr = createTerrainAttributesObject(objId);
		if (terrainAttr == null)
		{
			return null;
		}
		return new TerrainEvent(getId(objId), TerrainEvent.ADD,
				null, null, terrainAttr, false);
	}

	/**
	 * Creates the removes the event.
	 *
	 * @param objId the obj id
	 * @return the log entry event
	 */
	protected LogEntryEvent createRemoveLogEvent(String objId)
	{
		return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_REMOVE);
	}
	
	/**
	 * Creates the change event.
	 *
	 * @param objId the obj id
	 * @param attributeName the attribute name
	 * @param oldValue the old value
	 * @param attributeValue the attribute value
	 * @return the log entry event
	 */
	protected LogEntryEvent createChangeLogEvent(String objId, String attributeName, Object oldValue, Object attributeValue)
	{
		return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_UPDATE, attributeName, oldValue, attributeValue);
	}
	
	/**
	 * Creates the adds the event.
	 *
	 * @param objId the obj id
	 * @param attributes the attributes
	 * @return the log entry event
	 */
	protected LogEntryEvent createAddLogEvent(String objId, Map<String, String> attributes)
	{
		RoomObject roomObj = getObjectStore().getObject(objId);
		// Put all the attributes in via a different call, we use
		// no event so avoid a recursive loop
		attributes.keySet().forEach(attrName -> roomObj.setAttribute(attrName, attributes.get(attrName)));
		
		EventLog.Entry logEnt = createLogEntryObject(objId);
		if (logEnt == null)
		{
			return null;
		}
		return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_ADD, null, null, logEnt);
	}
	
	/**
	 * Creates the removes the event.
	 *
	 * @param objId the obj id
	 * @return the board list entry event
	 */
	protected BoardListEntryEvent createRemoveBoardListEvent(String objId)
	{
		return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_REMOVE);
	}
	
	/**
	 * Creates the change event.
	 *
	 * @param objId the obj id
	 * @param attributeName the attribute name
	 * @param oldValue the old value
	 * @param attributeValue the attribute value
	 * @return the board list entry event
	 */
	protected BoardListEntryEvent createChangeBoardListEvent(String objId, String attributeName, Object oldValue, Object attributeValue)
	{
		return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_UPDATE, attributeName, oldValue, attributeValue);
	}
	
	/**
	 * Creates the adds the event.
	 *
	 * @param objId the obj id
	 * @param attributes the attributes
	 * @return the board list entry event
	 */
	protected BoardListEntryEvent createAddBoardListEvent(String objId, Map<String, String> attributes)
	{
		RoomObject roomObj = getObjectStore().getObject(objId);
		// Put all the attributes in via a different call, we use
		// no event so avoid a recursive loop
		attributes.keySet().forEach(attrName -> roomObj.setAttribute(attrName, attributes.get(attrName)));
		
		BoardListEntry listEnt = createBoardListEntryObject(objId);
		if (listEnt == null)
		{
			return null;
		}
		return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_ADD, null, null, listEnt);
	}

	/**
	 * Gets the id.
	 *
	 * @param objId the obj id
	 * @return the id
	 */
	protected String getId(String objId)
	{
		int in = objId.indexOf('*');
		if ( in > 0)
		{
			return objId.substring(in + 1);
		}
		return objId;
	}
}
