/*
 * Server implementation that delegates every operation to a GameServer client built from the
 * configuration's connection string. Login records the logout callback. startRoom creates the
 * remote room before registering it locally and announcing it, and the list queries rebuild
 * RoomListResult objects from the client's room and occupant lists.
 */
package gub.net.server.http;

import gub.net.ServerConfiguration;
import gub.net.exceptions.LoginException;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.net.server.result.RoomListResult;

import java.util.ArrayList;
import java.util.List;

import org.franzgames.game.GameServer;

public class HttpServer extends Server {
    GameServer server;
    
    Callback logoutCallback;
    
    public HttpServer(ServerConfiguration configuration) {
        super(configuration);
        
        server = new GameServer(configuration.getConnectionString());
    }
    
    public GameServer getGameServer() {
        return server;
    }
    
    @Override
    public void login(String username, String password, String email, Callback cb, Callback logoutCallback) {
        boolean rc = server.login(username, password);
        cb.call(new LoginResult(rc ? null: new LoginException()));
        if (rc) {
            this.logoutCallback = logoutCallback;
        }
    }

    @Override
    public void logout() {
        server.logout();
        // The stored callback is cleared once it reports, so a later logout reports only after a new login.
        if (logoutCallback != null) {
            logoutCallback.call(new LogoutResult(null));
            logoutCallback = null;
        }
    }
    
    @Override
    public void startRoom(String roomName, boolean isPrivate) {
        List<String> invitees = new ArrayList();
        // Null or blank names are ignored, and a private room's invite list holds only the room
        // name itself.
        if (roomName == null || roomName.isBlank()) {
            return;
        }
        
        if (isPrivate) {
            invitees.add(roomName);
        }
        
        // The local room is added and its listener attached only when the game server confirms
        // creation.
        if (server.createRoom(roomName, (isPrivate ? "private" : "public"), invitees)) {       
            Room room = addRoom(roomName);
            ((HttpRoom)room).registerListener();
            notifyOpenRoom(room, isPrivate);
        }  
    }

    @Override
    public void getListOfRooms(Callback cb) {
        // Issues one occupant query per room, and every user is recorded with mode 0.
        List<String> rooms = server.listOfRooms();
        
        RoomListResult result = new RoomListResult();
        rooms.forEach(room -> {
            result.addRoom(room);
            
            server.listOfOccupants(room).forEach(user -> {
                result.addUser(room, user, 0);
            });
        });
        
        cb.call(result);
    }
    
    @Override
    public void getListOfUsers(String room, Callback cb) {
        List<String> users = server.listOfOccupants(room);
        
        RoomListResult result = new RoomListResult();
        users.forEach(user -> {result.addUser(room, user, 0);});
        
        cb.call(result);
    }
    
    @Override
    public boolean isValidRoom(String roomname) {
        // For example, "my room" and "a#b" are rejected while "lobby" passes; a null name throws
        // NullPointerException.
        return !(roomname.contains(" ") || roomname.contains("#") || roomname.contains("&"));
    }
    
    @Override
    public String getRoomPrefix() {
        return "";
    }
    
    @Override
    public void setAway(String awayMsg) {
    }
    
    @Override
    public void clearAway() {
    }
    
    /**
     * Used both for the lookup probes in findRoom and for the rooms addRoom stores.
     */
    @Override
    protected Room createRoom(String roomName) {
        return new HttpRoom(roomName);
    }
}
