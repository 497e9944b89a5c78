/*
 * Turns incoming object commands for a game room back into board events. Objects are registered,
 * filled one attribute at a time and then activated. Each step updates the room's ObjectStore and
 * may pass a FIRE_EVENT message from "system" to the room. The id prefix (gp*, terrain*, log*,
 * board_list*, board*) picks which event factory runs, and getId strips it to get the plain id.
 * Pieces, terrain, log entries and list entries are rebuilt only at activation, from the class
 * name stored under obj*ClassName and the attributes gathered so far. After that, each attribute
 * change fires an update event carrying the old and new value.
 */
package gub.net.server.ircgame.receiver;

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
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.receiver.IrcRoomReceiver;
import gub.net.server.ircgame.IrcGameRoom;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IrcGameRoomReceiver extends IrcRoomReceiver {
	
	/**
	 * Metadata keys that are not object state; they are skipped whenever stored attributes are
	 * copied onto a rebuilt object or a board attribute map.
	 */
	public static final Set<String> excludeAttribs = new HashSet<String>();
	
	static {
		excludeAttribs.add("obj*ClassName");
	}

	public IrcGameRoomReceiver(IrcRoom room) {
		super(room);
	}
	
	/**
	 * Uses the room's own store, so objects this room sends and objects received here share one
	 * map; the cast requires the room to be an IrcGameRoom.
	 */
	public ObjectStore getObjectStore() { return ((IrcGameRoom)getRoom()).getObjectStore(); }
	
	/**
	 * Only registers an empty object; no event fires until activateObject.
	 */
	public void addObject(String objId) {
		RoomObject o = new RoomObject(); 
		System.err.println("AddObject: objId = "+objId);
		o.setId(objId);
		getObjectStore().addObject(o);
	}
	public void removeObject(String objId) {
		// Only ids present in the store fire anything. board* and unknown prefixes leave m null
		// and fire nothing.
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) return;
		// A removed object no longer counts as activated, so later changes only fill the store
		// and a re-add can activate it again.
		o.setActivated(false);
		GUBNetMessage m = null;
		
		if(objId.startsWith("gp*")) { 
			System.err.println("createRemovePiece: objId = "+objId);
			m = new GUBNetMessage("system","FIRE_EVENT",createRemovePieceEvent(objId));
		} else if(objId.startsWith("terrain*")) { 
			m = new GUBNetMessage("system","FIRE_EVENT",createRemoveTerrainEvent(objId));
		} else if(objId.startsWith("log*")) { 
			m = new GUBNetMessage("system","FIRE_EVENT",createRemoveLogEvent(objId));
		} else if(objId.startsWith("board_list*")) { 
			m = new GUBNetMessage("system","FIRE_EVENT",createRemoveBoardListEvent(objId));
		}
		if(m != null) {
			getRoom().notifyObjectRecieved(m);
		}
	}
	public void removeAllObjects() {
		System.err.println("removeAllObjects!!");
		// Uses the same MsgBoardPcWipe type that IrcGameRoom turns into /delobjs, with no board or
		// values, and fires after the local store is cleared.
		GUBNetMessage m = new GUBNetMessage("system","FIRE_EVENT",new BoardEvent(null,"MsgBoardPcWipe",null,null));
		getObjectStore().removeAllObjects();
		getRoom().notifyObjectRecieved(m);
	}
	public void changeObject(String objId,String attr,String value) {
		RoomObject o = getObjectStore().getObject(objId);
		boolean create = false;
		// Attributes for an id that was never added are logged and dropped.
		if(o == null) {
			System.err.println("changeObject: Object Not Found, objId = "+objId+" attr = "+attr);
			return;
		}
		// The old value is read before the raw received value is stored. The new value is read
		// back through the same accessor, so both values in the event take the same form.
		Object oldValue = o.getObjectAttribute(attr);
		o.setAttribute(attr,value);
		// Changes to objects not yet activated only fill the store, because activation rebuilds
		// those objects from the stored attributes. board* is never activated here, so it fires on
		// every change.
		if(o.isActivated()) create = true;
		else if(objId.startsWith("board*")) create = true;

		if(create) {
			Object newValue = o.getObjectAttribute(attr); 
			GUBNetMessage m = null;
			if(objId.startsWith("gp*")) { 
				m = new GUBNetMessage("system","FIRE_EVENT",createChangePieceEvent(objId,attr,oldValue,newValue));
			} else if(objId.startsWith("terrain*")) { 
				m = new GUBNetMessage("system","FIRE_EVENT",createChangeTerrainEvent(objId,attr,oldValue,newValue));
			} else if(objId.startsWith("board*")) { 
				m = new GUBNetMessage("system","FIRE_EVENT",createChangeBoardEvent(objId,attr,oldValue,newValue));
			} else if(objId.startsWith("log*")) { 
				m = new GUBNetMessage("system","FIRE_EVENT",createChangeLogEvent(objId,attr,oldValue,newValue));
			} else if(objId.startsWith("board_list*")) { 
				m = new GUBNetMessage("system","FIRE_EVENT",createChangeBoardListEvent(objId,attr,oldValue,newValue));
			}
			if(m != null) {
				getRoom().notifyObjectRecieved(m);
			}
		}
	}
	public void activateObject(String objId) {
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) {
			System.err.println("activateObject: Object Not Found, objId = "+objId);
			return;
		}
		// A second activation is ignored, so each object fires at most one add event.
		if(o.isActivated()) return;
		// The flag is set before building. board* ids, unknown prefixes and objects whose class
		// cannot be built stay activated but fire nothing.
		o.setActivated(true);
		System.err.println("createAddPiece: objId = "+objId);
		BaseGUBEvent ev = null;
		if(objId.startsWith("gp*")) { 
			ev = createAddPieceEvent(objId);
		} else if(objId.startsWith("terrain*")) { 
			ev = createAddTerrainEvent(objId);
		} else if(objId.startsWith("log*")) { 
			ev = createAddLogEvent(objId);
		} else if(objId.startsWith("board_list*")) { 
			ev = createAddBoardListEvent(objId);
		}
		if(ev == null) return;
		GUBNetMessage m = new GUBNetMessage("system","FIRE_EVENT",ev);
		getRoom().notifyObjectRecieved(m);
	}
	/**
	 * Loads the class named by the stored class name and requires a GamePieceAttributes subtype.
	 * It constructs the object through its GamePiece constructor with a null piece and copies
	 * every stored attribute except excluded keys, passing false as the third argument. Any
	 * reflection failure prints a trace and yields null, so createAddPieceEvent returns null and
	 * activateObject fires nothing.
	 */
	protected GamePieceAttributes createGamePieceAttributesObject(String objId) {
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) return null;
		if(o.getObjectClassName() == null) return null;
		try {
			Class<?> cls = Util.loadClass(o.getObjectClassName());
			// A received class name can only instantiate a GamePieceAttributes subtype; any other
			// class is logged and refused.
			if(!GamePieceAttributes.class.isAssignableFrom(cls)) {
				System.err.println("createGamePieceAttributesObject: unexpected class "+cls.getName()+", objId = "+objId);
				return null;
			}
			GamePieceAttributes g = (GamePieceAttributes)cls.getConstructor(
					GamePiece.class).newInstance(new Object[] { null });
			for(String att : (Set<String>)o.getAttributes().keySet()) {
				if(excludeAttribs.contains(att)) continue;
				g.setAttribute(att,o.getObjectAttribute(att),false);
			}
			return g;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * Works like the piece builder, but requires a TerrainPieceAttributes subtype with a
	 * TerrainPiece constructor, called with a null piece.
	 */
	protected TerrainPieceAttributes createTerrainAttributesObject(String objId) {
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) return null;
		if(o.getObjectClassName() == null) return null;
		try {
			Class<?> cls = Util.loadClass(o.getObjectClassName());
			if(!TerrainPieceAttributes.class.isAssignableFrom(cls)) {
				System.err.println("createTerrainAttributesObject: unexpected class "+cls.getName()+", objId = "+objId);
				return null;
			}
			TerrainPieceAttributes g = (TerrainPieceAttributes)cls.getConstructor(
					TerrainPiece.class).newInstance(new Object[] { null });
			for(String att : (Set<String>)o.getAttributes().keySet()) {
				if(excludeAttribs.contains(att)) continue;
				g.setAttribute(att,o.getObjectAttribute(att),false);
			}
			return g;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * The stored class name must be present even though it is never loaded. Attributes are copied
	 * with the two-argument setAttribute.
	 */
	protected EventLog.Entry createLogEntryObject(String objId) {
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) return null;
		if(o.getObjectClassName() == null) return null;
		try {
			// Always a plain Entry, whatever class name was sent
			EventLog.Entry g = new EventLog.Entry();
			for(String att : (Set<String>)o.getAttributes().keySet()) {
				if(excludeAttribs.contains(att)) continue;
				g.setAttribute(att,o.getObjectAttribute(att));
			}
			return g; 
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} 
		return null;
	}
	/**
	 * Builds the entry through its no-argument constructor and sets its id from the
	 * prefix-stripped object id. Each non-excluded attribute is passed to setValue; IrcGameRoom
	 * sends only "value" besides the class name, so normally there is one call.
	 */
	protected BoardListEntry createBoardListEntryObject(String objId) {
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) return null;
		if(o.getObjectClassName() == null) return null;
		try {
			Class<?> cls = Util.loadClass(o.getObjectClassName());
			if(!BoardListEntry.class.isAssignableFrom(cls)) {
				System.err.println("createBoardListEntryObject: unexpected class "+cls.getName()+", objId = "+objId);
				return null;
			}
			BoardListEntry ent = (BoardListEntry)cls.newInstance();
			ent.setId(getId(objId));
			for(String att : (Set<String>)o.getAttributes().keySet()) {
				if(excludeAttribs.contains(att)) continue;
				ent.setValue(o.getObjectAttribute(att));
			}
			return ent;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		return null;
	}
	/**
	 * Collects every non-excluded attribute of the object into a fresh map, or returns null when
	 * the id is unknown.
	 */
	protected Map<String,Object> createGameBoardAttributeList(String objId) {
		RoomObject o = getObjectStore().getObject(objId);
		if(o == null) return null;
		try {
			Map<String,Object> l = new HashMap<String,Object>();
			for(String att : (Set<String>)o.getAttributes().keySet()) {
				if(excludeAttribs.contains(att)) continue;
				l.put(att,o.getObjectAttribute(att));
			}
			return l;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
	protected PieceEvent createRemovePieceEvent(String objId) {
		return new PieceEvent(getId(objId),PieceEvent.PIECE_REMOVE);
	}
	protected PieceEvent createChangePieceEvent(String objId,String attr,Object old,Object newValue) {
		// Incoming changes become PIECE_UPDATE events with the final flag false.
		return new PieceEvent(getId(objId),PieceEvent.PIECE_UPDATE,attr,old,newValue,false);
	}
	protected BoardEvent createChangeBoardEvent(String objId,String attr,Object old,Object newValue) {
		// The object id is not used. The event has no board and names the changed attribute
		// through setAttribute.
		BoardEvent ev = new BoardEvent(null,"MsgBoardSetAttribute",old,newValue);
		ev.setAttribute(attr);
		return ev;
	}
	protected BoardEvent createListChangeBoardEvent(String objId) {
		Map<String,Object> l = createGameBoardAttributeList(objId);
		// Carries the whole attribute map as the new value, with no board and no old value.
		return new BoardEvent(null,"MsgBoardSetAttributeList",null,l);
	}
	protected PieceEvent createAddPieceEvent(String objId) {
		GamePieceAttributes g = createGamePieceAttributesObject(objId);
		if(g == null) return null; 
		// The piece's board pile fills the slot that change events use for the old value, and the
		// rebuilt attributes go in the new-value slot.
		return new PieceEvent(getId(objId),PieceEvent.PIECE_ADD,null,new Integer(g.getBoardPile()),g,false);
	}
	protected TerrainEvent createRemoveTerrainEvent(String objId) {
		return new TerrainEvent(getId(objId),TerrainEvent.REMOVE);
	}
	protected TerrainEvent createChangeTerrainEvent(String objId, String attr, Object old, Object newValue) {
		return new TerrainEvent(getId(objId),TerrainEvent.UPDATE,attr,old,newValue,false);
	}
	protected TerrainEvent createAddTerrainEvent(String objId) {
		TerrainPieceAttributes g = createTerrainAttributesObject(objId);
		if(g == null) return null; 
		// The add event has no attribute name or old value; the rebuilt terrain attributes are the
		// new value.
		return new TerrainEvent(getId(objId),TerrainEvent.ADD,null,null,g,false);
	}
	protected LogEntryEvent createRemoveLogEvent(String objId) {
		return new LogEntryEvent(getId(objId),LogEntryEvent.LOG_REMOVE);
	}
	protected LogEntryEvent createChangeLogEvent(String objId, String attr, Object old, Object newValue) {
		return new LogEntryEvent(getId(objId),LogEntryEvent.LOG_UPDATE,attr,old,newValue);
	}
	protected LogEntryEvent createAddLogEvent(String objId) {
		EventLog.Entry g = createLogEntryObject(objId);
		if(g == null) return null;
		// The rebuilt entry is the new value; attribute and old value are null.
		return new LogEntryEvent(getId(objId),LogEntryEvent.LOG_ADD,null,null,g);
	}
	protected BoardListEntryEvent createRemoveBoardListEvent(String objId) {
		return new BoardListEntryEvent(getId(objId),BoardListEntryEvent.ITEM_REMOVE);
	}
	protected BoardListEntryEvent createChangeBoardListEvent(String objId, String attr, Object old, Object newValue) {
		return new BoardListEntryEvent(getId(objId),BoardListEntryEvent.ITEM_UPDATE,attr,old,newValue);
	}
	protected BoardListEntryEvent createAddBoardListEvent(String objId) {
		BoardListEntry g = createBoardListEntryObject(objId);
		if(g == null) return null;
		// The rebuilt list entry, already given the stripped id, is the new value.
		return new BoardListEntryEvent(getId(objId),BoardListEntryEvent.ITEM_ADD,null,null,g);
	}
	// Strips the type prefix ("gp*", "log*", ...) from an object id
	protected String getId(String objId) {
		int x = objId.indexOf('*');
		// Only the first '*' splits, so "gp*17" gives "17" and "board*" gives an empty id. An id
		// with no '*', or one starting with '*', is returned whole.
		if(x > 0) return objId.substring(x+1);
		return objId;
	}
}
