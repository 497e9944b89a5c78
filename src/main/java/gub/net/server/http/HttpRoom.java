/*
 * Room backed by a remote GameServer reached through HttpServer, translating board events into
 * operations on named shared objects. sendObjectMessage inspects the payload of each outgoing
 * message and turns piece, board, terrain, log and board-list events into add, set-attribute and
 * remove calls. These calls use ids made of a kind prefix plus the item's id. Every attribute
 * value is converted to JSON and then compressed or Base64-encoded, and the local ObjectStore is
 * updated for objects it already holds. Events from the game server's room reach this room through
 * the HttpRoomListener, which registerListener attaches.
 */
package gub.net.server.http;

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
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.http.receiver.HttpRoomListener;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPieceAttributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.json.JsonObject;
import javax.json.JsonString;

import org.franzgames.game.RoomListener;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

public class HttpRoom extends Room {
    /**
     * Created with the room but attached to the game server's room only by registerListener.
     * sendListObjects also feeds it directly.
     */
    RoomListener listener;
    /**
     * Local cache of object attributes. The send methods update only entries that already exist
     * and never create new ones, while the removal methods clear entries.
     */
    ObjectStore objects = new ObjectStore();
    
    public HttpRoom(String name) {
        super(name);
        listener = new HttpRoomListener(this);
    }
    
    public ObjectStore getObjectStore() {
        return objects;
    }
    
    /**
     * Requires the server to be set and the room to exist on the game server. For that reason,
     * both callers run it only after a successful remote createRoom.
     */
    public void registerListener() {
        ((HttpServer)getServer()).getGameServer().getRoom(getName()).addListener(listener);
    }
    
    /**
     * After sending, local listeners receive the same text immediately with a trailing newline and
     * mode 0, attributed to the logged-in user name.
     */
    public void sendTextMessage(String msg) {
        ((HttpServer)getServer()).getGameServer().message(getName(), msg, "normal");
        notifyTextRecieved(((HttpServer)getServer()).getGameServer().getUsername(), msg.concat("\n"), 0);
    }
    
    /**
     * Payloads are matched by class in the order shown. Piece, terrain, log and board-list events
     * whose type matches no branch are dropped without sending anything. Unmatched board events
     * and payloads of any other class are streamed whole as an event message.
     */
    public void sendObjectMessage(GUBNetMessage msg) {
        if (msg.getObject() instanceof PieceEvent) {
            PieceEvent evt = (PieceEvent)msg.getObject();
            // For a piece with id 42 this gives "gp*42"; only change and update events are
            // forwarded.
            String id = "gp*" + evt.getId();
            if (evt.getType().equals(PieceEvent.PIECE_CHANGE) || evt.getType().equals(PieceEvent.PIECE_UPDATE)) {
                sendSetAttribute(id, evt.getAttribute(), evt.getNewValue());
            }
        }
        else if (msg.getObject() instanceof BoardEvent) {
            BoardEvent evt = (BoardEvent)msg.getObject();
            if (evt.getType().equals("MsgBoardSetAttribute")) {
                // The board is one shared object with a fixed id. The first attribute creates and
                // activates it with that single attribute, and later attributes are set on it.
                String id = "board*";
                if (!getObjectStore().objectExists(id)) {
                    Map attributes = new HashMap();
                    attributes.put(evt.getAttribute(), evt.getNewValue());
                    sendAddObject(id, attributes);
                    sendActivateObject(id);
                }
                else {
                    sendSetAttribute(id, evt.getAttribute(), evt.getNewValue());
                }
            }
            else if (evt.getType().equals("MsgBoardPcRemoved")) {
                // The removed piece is carried as the event object, so its own id names the object
                // rather than an event id.
                GamePieceAttributes a = (GamePieceAttributes)evt.getObject();
                
                String id = "gp*" + a.getID();
                sendRemoveObject(id);
            }
            else if (evt.getType().equals("MsgBoardPcAdded") || evt.getType().equals("MsgBoardPcReAdded")) {
                GamePieceAttributes a = (GamePieceAttributes)evt.getObject();
                
                String id = "gp*" + a.getID();
                // Attributes are copied so that adding the reserved obj*ClassName key leaves the
                // piece's own map unchanged.
                Map attributes = dupMap(a.getAttributes());
                attributes.put("obj*ClassName", a.getClass().getName());
                sendAddObject(id, attributes);
                sendActivateObject(id);
            }
            else if (evt.getType().equals("MsgBoardPcResync")) {
                // A resync pulls every object from the game server and replays each one through
                // the listener as an add from "system".
                sendListObjects(null, null);
            }
            else if (evt.getType().equals("MsgBoardPcWipe")) {
                // Clears the local cache as well as the remote room.
                sendRemoveAllObjects();
            }
            else {
                sendObjectEventMessage(msg);
            }
        }
        else if (msg.getObject() instanceof TerrainEvent) {
            TerrainEvent evt = (TerrainEvent)msg.getObject();
            if (evt.getType().equals(TerrainEvent.REMOVE)) {
                // Terrain removal and change use the event id, while addition takes the id from
                // the attached terrain attributes.
                String id = "terrain*" + evt.getId();
                sendRemoveObject(id);
            }
            else if (evt.getType().equals(TerrainEvent.ADD)) {
                TerrainPieceAttributes a = (TerrainPieceAttributes)evt.getObject();
                
                String id = "terrain*" + a.getId();
                Map attributes = dupMap(a.getAttributes());
                attributes.put("obj*ClassName", a.getClass().getName());
                sendAddObject(id, attributes);
                sendActivateObject(id);
            }
            else if (evt.getType().equals(TerrainEvent.CHANGE) || evt.getType().equals(TerrainEvent.UPDATE)) {
                String id = "terrain*" + evt.getId();
                sendSetAttribute(id, evt.getAttribute(), evt.getNewValue());
            }
        }
        else if (msg.getObject() instanceof LogEntryEvent) {
            LogEntryEvent evt = (LogEntryEvent)msg.getObject();
            if (evt.getType().equals(LogEntryEvent.LOG_REMOVE)) {
                String id = "log*" + evt.getId();
                sendRemoveObject(id);
            }
            else if (evt.getType().equals(LogEntryEvent.LOG_ADD)) {
                EventLog.Entry a = (EventLog.Entry)evt.getObject();

                String id = "log*" + a.getUniqueId();
                Map attributes = dupMap(a.getAttributes());
                attributes.put("obj*ClassName", a.getClass().getName());
                sendAddObject(id, attributes);
                sendActivateObject(id);
            }
            else if (evt.getType().equals(LogEntryEvent.LOG_UPDATE)) {
                String id = "log*" + evt.getId();
                sendSetAttribute(id, evt.getAttribute(), evt.getNewValue());
            }
        }
        else if (msg.getObject() instanceof BoardListEntryEvent) {
            BoardListEntryEvent evt = (BoardListEntryEvent)msg.getObject();
            if (evt.getType().equals(BoardListEntryEvent.ITEM_REMOVE)) {
                String id = "board_list*" + evt.getId();
                sendRemoveObject(id);
            }
            else if (evt.getType().equals(BoardListEntryEvent.ITEM_ADD)) {
                BoardListEntry a = (BoardListEntry)evt.getObject();

                String id = "board_list*" + a.getUniqueId();
                // Board-list entries carry only their class name and value rather than a full
                // attribute map.
                Map attributes = new HashMap();
                attributes.put("obj*ClassName", a.getClass().getName());
                attributes.put("value", a.getValue());
                sendAddObject(id, attributes);
                sendActivateObject(id);
            }
            else if (evt.getType().equals(BoardListEntryEvent.ITEM_UPDATE)) {
                String id = "board_list*" + evt.getId();
                sendSetAttribute(id, evt.getAttribute(), evt.getNewValue());
            }
        }
        else
            sendObjectEventMessage(msg);
    }
    
    /**
     * Fallback for payloads with no object mapping; when streaming returns null, nothing is sent.
     */
    public void sendObjectEventMessage(GUBNetMessage msg) {
        String s = StreamUtil.streamObjectToString(msg, true);
        if (s != null) {
            ((HttpServer)getServer()).getGameServer().message(getName(), s, "event_msg");
        }        
    }
    
    /**
     * Keys are turned into strings with toString, and each value is fetched by that string key, so
     * the copy is keyed entirely by strings.
     */
    protected Map<String, Object> dupMap(Map src) {
        Map dst = new HashMap();
        Iterator iter = src.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            String skey = key.toString();
            Object val = src.get(skey);
            
            dst.put(skey, val);
        }
        
        return dst;
    }
    
    /**
     * Does nothing here; every add path calls it right after sendAddObject.
     */
    protected void sendActivateObject(String id) {
    }
    
    /**
     * Encodes the value as JSON and then compresses or Base64-encodes it according to
     * Server.compressObjects. A null value becomes the compressed empty string or the Base64 form
     * of a single space.
     */
    protected void sendSetAttribute(String id, String name, Object val) {
        RoomObject obj = getObjectStore().getObject(id);
        
        String value;
        if (val != null) {
            // The context class loader is switched to the plugin loader before JSON conversion and
            // is not restored afterwards.
            Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
            String s = JsonWriter.objectToJson(val);
            if (Server.compressObjects) {
                value = StreamUtil.compressString(s);
            }
            else {
                value = Base64.encode(s);
            }
        }
        else {
            if (Server.compressObjects) {
                value = StreamUtil.compressString("");
            }
            else {
                value = Base64.encode(" ");
            }
        }
        
        // The local cache changes only if the object is already stored, but the one-attribute
        // update always goes to the game server.
        if (obj != null) {
            obj.setAttribute(name, value);
        }
        
        Map attributes = new HashMap();
        attributes.put(name, value);
        ((HttpServer)getServer()).getGameServer().updateObject(getName(), id, attributes);
    }
    
    /**
     * Encodes each attribute exactly as sendSetAttribute does and sends them all in one addObject
     * call, so the remote object appears with all its attributes at once.
     */
    protected void sendAddObject(String id, Map<String, Object> attributes) {
        RoomObject obj = getObjectStore().getObject(id);
        
        Iterator iter = attributes.keySet().iterator();
        
        Map<String, String> valueMap = new HashMap();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            Object val = attributes.get(name);
            
            String value;
            if (val != null) {
                Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
                String s = JsonWriter.objectToJson(val);
                
                if (Server.compressObjects) {
                    value = StreamUtil.compressString(s);
                }
                else {
                    value = Base64.encode(s);
                }
            }
            else {
                if (Server.compressObjects) {
                    value = StreamUtil.compressString("");
                }
                else {
                    value = Base64.encode(" ");
                }
            }
            
            if (obj != null) {
                obj.setAttribute(name, value);
            }
            
            valueMap.put(name, value);
        }
        
        ((HttpServer)getServer()).getGameServer().addObject(getName(), id, valueMap);
    }
    
    protected void sendRemoveObject(String id) {
        
        // The local entry is removed before the remote call is made.
        getObjectStore().removeObject(id);

        ((HttpServer)getServer()).getGameServer().removeObject(getName(), id);
    }
    
    protected void sendRemoveAllObjects() {
        
        getObjectStore().removeAllObjects();

        ((HttpServer)getServer()).getGameServer().removeAllObjects(getName());
    }

    /**
     * Lists every object id in the remote room, fetches each object's attribute map and hands it
     * to the listener as an add from "system". Each object is replayed as though it had just been
     * added.
     */
    protected void sendListObjects(String id, String type) {
        List<String> objects = ((HttpServer)getServer()).getGameServer().listOfObjects(getName());
        
        System.err.println("sendListObjects: num of objects = " + objects.size());
        
        Iterator<String> iter = objects.iterator();
        while (iter.hasNext()) {
            String objid = iter.next();
            
            Map<String, String> attributeMap = ((HttpServer)getServer()).getGameServer().getObject(getName(), objid);
            listener.addObject("system", objid, attributeMap);
        }
    }
    
    /**
     * Expects every member to be a JSON string. getJsonString casts the value, so a number or
     * nested object throws ClassCastException.
     */
    static Map<String, String> convertToMap(JsonObject list) {
        Map<String, String> attributes = new HashMap();
        Iterator<String> keyIter = list.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            JsonString val = list.getJsonString(key);
            
            attributes.put(key, val.getString());
        }
        
        return attributes;
    }
    
    @Override
    public void createRoom() {
        // Always creates a public room with no invitees, and the listener is attached only when
        // the game server reports success.
        if (((HttpServer)getServer()).getGameServer().createRoom(getName(), "public", null)) {
            registerListener();
        }
    }

    @Override
    public void setRoomDescription(String description) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void changeRoomOwnership(String user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addRoomOperator(String user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void makePrivate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void makePublic() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void inviteUser(String user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void kickUser(String user) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
