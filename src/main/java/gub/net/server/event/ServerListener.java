/*
 * Told by a Server of status messages and of rooms it opens for this client.
 */
package gub.net.server.event;

import gub.net.server.Room;

public interface ServerListener {
    void statusMsgReceived(String source, String msg, int style);
    void openRoom(Room room, boolean isPrivate);
}
