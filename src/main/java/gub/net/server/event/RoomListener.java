/*
 * Told by a Room of the text, objects, users, modes and topic changes that arrive in it, and when
 * it closes.
 */
package gub.net.server.event;

import gub.net.GUBNetMessage;

public interface RoomListener {
    void textRecieved(String source, String txt, int mode);
    void objectRecieved(GUBNetMessage msg);
    void addUser(String source, int mode);
    void removeUser(String name);
    void changeUsername(String oldUsername, String newUsername);
    void changeMode(String source, char mode, boolean add);
    void changeTopic(String topic);
    void closeRoom();
}
