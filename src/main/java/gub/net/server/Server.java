/*
 * Abstract connection to a chat-style server that owns the ServerListener list and the set of open
 * rooms, which is unique by name. Subclasses supply the transport operations and a createRoom
 * factory. findRoom and addRoom use that factory both to build lookup probes and to make the rooms
 * they store.
 */
package gub.net.server;

import gub.net.ServerConfiguration;
import gub.net.server.event.ServerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Server {
    private ServerConfiguration configuration;
    private String username;
    private List listeners = new LinkedList();
    private List rooms = new ArrayList();
    
    /**
     * Global switch read when HttpRoom encodes attribute values: true compresses the JSON text,
     * while false Base64-encodes it.
     */
    public static boolean compressObjects = true;
    
    public Server(ServerConfiguration configuration) {
        this.configuration = configuration;
    }
    
    public ServerConfiguration getConfiguration() {
        return configuration;
    }
    
    public abstract void login(String server, String secretWord, String email, Callback cb, Callback logoutCallback);
    public abstract void logout();
    public abstract void startRoom(String roomName, boolean isPrivate);
    public abstract void getListOfRooms(Callback cb);
    public abstract void getListOfUsers(String room, Callback cb);
    public abstract boolean isValidRoom(String roomname);
    public abstract String getRoomPrefix();
    public abstract void setAway(String awayMsg);
    public abstract void clearAway();
    protected abstract Room createRoom(String roomName);
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String name) {
        this.username = name;
    }
    
    public void addListener(ServerListener listener) {
        listeners.add(listener);
    }
    
    public void removeListener(ServerListener listener) {
        listeners.remove(listener);
    }
    
    public Room findRoom(String name) {
        // The probe is never stored and has no server set. It exists only so indexOf can match
        // through Room.equals on the name.
        Room r = createRoom(name);
        int i = rooms.indexOf(r);
        if (i >= 0)
            return (Room)rooms.get(i);
        
        return null;
    }
    
    /**
     * Idempotent by name: calling twice with "lobby" returns the same stored instance, and only a
     * newly created room gets this server attached.
     */
    public Room addRoom(String name) {
        Room r = findRoom(name);
        if (r != null)
            return r;
        
        r = createRoom(name);
        r.setServer(this);
        rooms.add(r);
        
        return r;
    }
    
    public void removeRoom(Room room) {
        int idx = rooms.indexOf(room);
        if (idx >= 0)
            rooms.remove(idx);
    }
    
    public void notifyStatusMsgReceived(String source, String txt, int level) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ServerListener)iter.next()).statusMsgReceived(source, txt, level);
        }
    }
    
    public void notifyOpenRoom(Room room, boolean isPrivate) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((ServerListener)iter.next()).openRoom(room, isPrivate);
        }
    }
    
    /**
     * A null callback is ignored; a single callback is wrapped in a list so it can reuse the list
     * path.
     */
    public static void notifyCallback(Callback cb, Result r) {
        if (cb == null)
            return;
        
        List l = new LinkedList();
        l.add(cb);
        notifyCallback(l, r);
    }
    
    /**
     * Callbacks run in list order on the caller's thread, and the list itself must not be null.
     */
    public static void notifyCallback(List cbList, Result r) {
        Iterator i = cbList.iterator();
        while (i.hasNext()) {
            ((Callback)i.next()).call(r);
        }
    }
}
