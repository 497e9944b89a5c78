// Stand-in for an outside library that no registry serves, written from its callers in this program.
package org.franzgames.game;

import java.util.Map;

/**
 * Told by a GameServer about what other occupants do in a room: messages and
 * the room's shared objects (named attribute maps).
 */
public interface RoomListener {
	public void message(String sourceName, String buffer, String messageType);

	public void addObject(String source, String objId, Map<String, String> attributes);

	public void updateObject(String source, String objId, Map<String, String> attributes);

	public void removeObject(String source, String objId);
}
