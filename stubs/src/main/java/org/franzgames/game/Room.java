// Stand-in for an outside library that no registry serves, written from its callers in this program.
package org.franzgames.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A room of a GameServer that this client occupies, with its listeners. */
public class Room {
	private String name;
	private List<RoomListener> listeners = new ArrayList<RoomListener>();

	Room(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public synchronized void addListener(RoomListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(RoomListener listener) {
		listeners.remove(listener);
	}

	private synchronized List<RoomListener> getListeners() {
		return new ArrayList<RoomListener>(listeners);
	}

	/** Hands one event of the server to the listeners. */
	void fire(String kind, String source, String objId, String text, String type, Map<String, String> attributes) {
		for (RoomListener l : getListeners()) {
			if (kind.equals("message")) {
				l.message(source, text, type);
			} else if (kind.equals("add")) {
				l.addObject(source, objId, attributes);
			} else if (kind.equals("update")) {
				l.updateObject(source, objId, attributes);
			} else if (kind.equals("remove")) {
				l.removeObject(source, objId);
			}
		}
	}
}
