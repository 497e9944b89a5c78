/*
 * Holds room objects in a map keyed by each object's id. Adding an object whose id is already
 * present replaces the earlier one.
 */
package gub.net.server.object;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ObjectStore
{
	Map<String, RoomObject> objects = new HashMap<String, RoomObject>();

	public void addObject(RoomObject obj)
	{
		objects.put(obj.getId(), obj);
	}

	public void removeObject(String id)
	{
		objects.remove(id);
	}

	public void removeAllObjects()
	{
		objects = new HashMap<String, RoomObject>();
	}

	public boolean objectExists(String id)
	{
		return objects.containsKey(id);
	}

	public RoomObject getObject(String id)
	{
		return objects.get(id);
	}

	public Collection getObjects()
	{
		// This is a live view of the current map. A view taken before removeAllObjects keeps
		// showing the old map.
		return objects.values();
	}
}
