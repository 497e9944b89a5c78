/*
 * Abstract room bound to one Server, with the transport-specific operations left to subclasses. It
 * keeps a list of RoomListener objects, and each notify method fans one incoming event out to all
 * of them. Rooms compare equal by name alone, which lets Server find a stored room by using a
 * freshly built one with the same name.
 */
package gub.net.server;

import gub.net.GUBNetMessage;
import gub.net.server.event.RoomListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class Room {
    /**
     * Assigned by Server.addRoom after construction. Both close and getListOfUsers dereference it,
     * so calling either before setServer throws NullPointerException.
     */
    private Server server;
    private String name;
    /**
     * Listeners are called in registration order on the caller's thread. Adding or removing a
     * listener from inside a callback can make the running iteration throw
     * ConcurrentModificationException.
     */
    private List listeners = new java.util.concurrent.CopyOnWriteArrayList();
    
    public Room(String name) {
        setName(name);
    }
    
    public abstract void sendTextMessage(String msg);
    public abstract void sendObjectMessage(GUBNetMessage msg);
    public abstract void createRoom();
    public abstract void setRoomDescription(String description);
    public abstract void changeRoomOwnership(String user);
    public abstract void addRoomOperator(String user);
    public abstract void makePrivate();
    public abstract void makePublic();
    public abstract void inviteUser(String user);
    public abstract void kickUser(String user);
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public Server getServer() {
        return server;
    }
    
    public void setServer(Server server) {
        this.server = server;
    }
    
    /**
     * Only drops the room from the server's list; listeners hear nothing unless notifyCloseRoom is
     * called separately.
     */
    public void close() {
        getServer().removeRoom(this);
    }
    
    /**
     * Two rooms whose names are both null, or equal such as "lobby", are equal regardless of
     * instance or subclass.
     */
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        
        if (obj instanceof Room) {
            Room r = (Room)obj;
            
            if (getName() == r.getName())
                return true;
            
            if (getName() != null && r.getName() != null)
                return getName().equals(r.getName());
            
            return false;
        }
        return false;
    }
    
    /**
     * Delegates to the server under this room's name; the user list arrives through the callback.
     */
    public void getListOfUsers(Callback cb) {
        getServer().getListOfUsers(getName(), cb);
    }
    
    public void addListener(RoomListener listener) {
        listeners.add(listener);
    }
    
    public void removeListener(RoomListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * The mode value is passed through to listeners unchanged.
     */
    public void notifyTextRecieved(String source, String txt, int mode) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).textRecieved(source, txt, mode);
        }
    }
    
    public void notifyObjectRecieved(GUBNetMessage msg) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).objectRecieved(msg);
        }
    }
    
    public void notifyAddUser(String source, int mode) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).addUser(source, mode);
        }
    }
    
    public void notifyRemoveUser(String name) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).removeUser(name);
        }
    }
    
    public void notifyChangeUsername(String oldUsername, String newUsername) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).changeUsername(oldUsername, newUsername);
        }
    }

    public void notifyChangeMode(String source, char mode, boolean add) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).changeMode(source, mode, add);
        }
    }
    
    public void notifyChangeTopic(String name) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).changeTopic(name);
        }
    }
    
    public void notifyCloseRoom() {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ((RoomListener)iter.next()).closeRoom();
        }
    }
}
