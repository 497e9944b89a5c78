/*
 * Turns board-side events for pieces, terrain, log entries, board list items and board attributes
 * into the room's text commands for adding, setting attributes on, activating and removing shared
 * objects, and mirrors each change in the room's ObjectStore. sendObjectMessage picks the event
 * kind and an id prefix. The protected send helpers update the local store first and then pass one
 * command line to processText. An object is always announced in the order add, class name, every
 * attribute, activate, because the receiver rebuilds it only at activation. Events with no mapping
 * fall through to the superclass.
 */
package gub.net.server.ircgame;

import com.cedarsoftware.util.io.JsonWriter;

import gub.GUB;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.receiver.IrcRoomReceiver;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPieceAttributes;

import java.util.Map;
import java.util.Set;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

public class IrcGameRoom extends IrcRoom {
	
	/**
	 * Holds this room's objects under prefixed ids such as "gp*" plus a piece id; the send helpers
	 * here and the room's receiver both read and write it.
	 */
	ObjectStore objects = new ObjectStore();

	public IrcGameRoom(String name) {
		super(name);
	}
	/**
	 * Supplies the game-aware receiver, which turns incoming object commands back into board
	 * events.
	 */
	protected IrcRoomReceiver createReceiver() {
		return new IrcGameRoomReceiver(this);
	}
	
	public ObjectStore getObjectStore() { return objects; }

	/**
	 * Chooses the commands by the runtime type of the payload. Piece adds and removals arrive as
	 * BoardEvents, while attribute changes to pieces arrive as PieceEvents.
	 */
	public void sendObjectMessage(GUBNetMessage m) {
		if(m.getObject() instanceof PieceEvent) {
			PieceEvent pe = (PieceEvent)m.getObject();
			String objId = "gp*"+pe.getId();
			// Only change and update types are forwarded; any other PieceEvent type sends nothing.
			if(pe.getType().equals(PieceEvent.PIECE_CHANGE) || pe.getType().equals(PieceEvent.PIECE_UPDATE)) {
				sendSetAttribute(objId,pe.getAttribute(),pe.getNewValue());
			}			
		} else if(m.getObject() instanceof BoardEvent) {
			BoardEvent be = (BoardEvent)m.getObject();
			if(be.getType().equals("MsgBoardSetAttribute")) {
				// The board is a single object with nothing after its prefix. It is added and
				// activated on the first attribute set only, so later sets just update it.
				String objId = "board*";
				if(!getObjectStore().objectExists(objId)) {
					sendAddObject(objId);
					sendActivateObject(objId);
				}
				sendSetAttribute(objId,be.getAttribute(),be.getNewValue());
			} else if(be.getType().equals("MsgBoardPcRemoved")) {
				// Removal needs only the id, taken from the GamePieceAttributes payload.
				sendRemoveObject("gp*"+((GamePieceAttributes)be.getObject()).getID());
			} else if(be.getType().equals("MsgBoardPcAdded") || be.getType().equals("MsgBoardPcReAdded")) {
				GamePieceAttributes atr = (GamePieceAttributes)be.getObject();
				String objId = "gp*"+atr.getID();
				// The order add, class name, attributes, activate matters: the receiver builds the
				// piece from the stored class name and attributes when it activates, so activating
				// earlier would build it without them.
				sendAddObject(objId);
				// The class name goes under the reserved obj*ClassName key, which the receiver
				// skips when copying attributes onto the rebuilt object.
				sendSetAttribute(objId, "obj*ClassName",atr.getClass().getName());
				Map<?,?> at = atr.getAttributes();
				for (String s : (Set<String>)at.keySet()) {
					sendSetAttribute(objId,s,at.get(s));
				}
				sendActivateObject(objId);
			} else if(be.getType().equals("MsgBoardPcResync")) {
				// A resync asks for the whole object list with no filters.
				sendListObjects(null,null);
			} else if(be.getType().equals("MsgBoardPcWipe")) {
				// A wipe clears the local store and every remote object with one command.
				sendRemoveAllObjects();
			} else {
				super.sendObjectMessage(m);
			}
		} else if(m.getObject() instanceof TerrainEvent) {
			TerrainEvent te = (TerrainEvent)m.getObject();
			if(te.getType().equals(TerrainEvent.REMOVE)) {
				sendRemoveObject("terrain*"+te.getId());
			} else 	if(te.getType().equals(TerrainEvent.CHANGE) || te.getType().equals(TerrainEvent.UPDATE)) {
				sendSetAttribute("terrain*"+te.getId(),te.getAttribute(),te.getNewValue());
			} else 	if(te.getType().equals(TerrainEvent.ADD)) {		
				TerrainPieceAttributes atr = (TerrainPieceAttributes)te.getObject();
				String objId = "terrain*"+atr.getId();
				sendAddObject(objId);
				sendSetAttribute(objId, "obj*ClassName",atr.getClass().getName());
				Map<?,?> at = atr.getAttributes();
				for (String s : (Set<String>)at.keySet()) {
					sendSetAttribute(objId,s,at.get(s));
				}
				sendActivateObject(objId);
			}
		} else if(m.getObject() instanceof LogEntryEvent) {
			LogEntryEvent le = (LogEntryEvent)m.getObject();
			if(le.getType().equals(LogEntryEvent.LOG_REMOVE)) {
				sendRemoveObject("log*"+le.getId());
			} else if(le.getType().equals(LogEntryEvent.LOG_ADD)) {
				// Added entries are named by getUniqueId, while removals and updates use the
				// event's id, so the two must match for later commands to reach the same object.
				EventLog.Entry atr = (EventLog.Entry)le.getObject();
				String objId = "log*"+atr.getUniqueId();
				sendAddObject(objId);
				sendSetAttribute(objId, "obj*ClassName",atr.getClass().getName());
				Map<?,?> at = atr.getAttributes();
				for (String s : (Set<String>)at.keySet()) {
					sendSetAttribute(objId,s,at.get(s));
				}
				sendActivateObject(objId);
			} else if(le.getType().equals(LogEntryEvent.LOG_UPDATE)) {
				sendSetAttribute("log*"+le.getId(),le.getAttribute(),le.getNewValue());
			}
		} else if(m.getObject() instanceof BoardListEntryEvent) {
			BoardListEntryEvent be = (BoardListEntryEvent)m.getObject();
			if(be.getType().equals(BoardListEntryEvent.ITEM_REMOVE)) {
				sendRemoveObject("board_list*"+be.getId());
			} else if(be.getType().equals(BoardListEntryEvent.ITEM_ADD)) {
				BoardListEntry atr = (BoardListEntry)be.getObject();
				String objId = "board_list*"+atr.getUniqueId();
				sendAddObject(objId);
				sendSetAttribute(objId, "obj*ClassName",atr.getClass().getName());
				// Board-list entries carry a single value attribute instead of a full attribute
				// map.
				sendSetAttribute(objId, "value",atr.getValue());
				sendActivateObject(objId);
			} else if(be.getType().equals(BoardListEntryEvent.ITEM_UPDATE)) {
				sendSetAttribute("board_list*"+be.getId(),be.getAttribute(),be.getNewValue());
			}
		} else {
			// Unmapped payload types are logged to stderr and handed to the superclass unchanged.
			System.err.println("IrcGameRoom: send = "+m);
			super.sendObjectMessage(m);
		}
	}
	
	/**
	 * Serializes the value to JSON, then compresses it or Base64-encodes it depending on
	 * IrcGameServer.compressObjects. The encoded string is recorded on the local object when one
	 * exists and sent as /setattr with id, attribute and value separated by spaces.
	 */
	protected void sendSetAttribute(String objId,String attribute,Object data) {
		String str = null;
		RoomObject o = getObjectStore().getObject(objId);
		if(data != null) {
			// JSON serialization runs with the plugin class loader as the thread context loader,
			// which stays set after this call returns.
			Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
			String t = "";
			try {
				t = JsonWriter.objectToJson(data);
			} catch ( Throwable t1 ) {
				t1.printStackTrace();
			}
			if(IrcGameServer.compressObjects) {
				str = StreamUtil.compressString(t);
			} else {
				str = Base64.encode(t);
			}
		} else {
			if(IrcGameServer.compressObjects) {
				str = StreamUtil.compressString("");
			} else {
				str = Base64.encode(" ");
			}
		}
		// An id missing from the store is not recorded locally, but the command is sent anyway.
		if(o != null) o.setAttribute(attribute,str);
		processText("/setattr "+objId+" "+attribute+" "+str);
	}
	protected void sendRemoveObject(String str) {
		getObjectStore().removeObject(str);
		processText("/delobj "+str);
	}
	protected void sendRemoveAllObjects() {
		getObjectStore().removeAllObjects();
		processText("/delobjs ");
	}
	/**
	 * Creates an empty local object under this id; its attributes arrive through later
	 * sendSetAttribute calls.
	 */
	protected void sendAddObject(String str) {
		getObjectStore().addObject(new RoomObject(str));
		processText("/addobj "+str);
	}
	protected void sendActivateObject(String str) {
		RoomObject o = getObjectStore().getObject(str);
		// Marks the local copy activated when present; the command is sent even for an unknown id.
		if(o != null) o.setActivated(true);
		processText("/activateobj "+str);
	}
	protected void sendListObjects(String objFilter,String paramFilter) {
		// Without an object filter the parameter filter is ignored and a bare /listobjs goes out.
		// With one, both follow, and a null paramFilter is sent as the text null.
		if(objFilter != null) {
			processText("/listobjs "+objFilter+" "+paramFilter);
		} else {
			processText("/listobjs");
		}
	}
}
