package gub.net.server.object;

import com.cedarsoftware.util.io.JsonReader;

import gub.GUB;
import gub.net.server.Server;

import java.io.ObjectInputFilter;
import java.util.HashMap;
import java.util.Map;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

public class RoomObject
{
	/**
	 * The classes that a message or object from another player in the room may hold: the
	 * program's and its plugins' (gub), the pd library classes they carry, and java.lang,
	 * java.util and java.awt values, with arrays of these and of primitives. The receivers read
	 * streamed messages through it; any other class fails the read before it is built.
	 */
	public static final ObjectInputFilter NET_CLASSES = ObjectInputFilter.Config.createFilter("gub.**;pd.**;java.lang.*;java.util.*;java.awt.**;!*");

	/**
	 * Finds through the plugin class loader only the classes that NET_CLASSES allows. Any other
	 * name fails with a SecurityException, as json-io tries the context class loader after a
	 * ClassNotFoundException.
	 */
	private static final ClassLoader NET_CLASS_LOADER = new ClassLoader(null)
	{
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
		{
			if (!name.matches("(gub|pd|java\\.awt)\\..+|java\\.(lang|util)\\.[^.]+"))
				throw new SecurityException("Class not allowed in a room object: " + name);
			return Class.forName(name, false, GUB.getPluginClassLoader().getLoader());
		}
	};

	private String id;
	private boolean activated;
	private Map<String, String> attributes = new HashMap<String, String>();

	public RoomObject()
	{

	}

	public RoomObject(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public boolean isActivated()
	{
		return activated;
	}

	public void setActivated(boolean activated)
	{
		this.activated = activated;
	}

	public Map getAttributes()
	{
		return attributes;
	}

	public void setAttributes(Map attributes)
	{
		this.attributes = attributes;
	}

	public void setAttribute(String attributeName, String attribute)
	{
		attributes.put(attributeName, attribute);
	}

	public String getAttribute(String attributeName)
	{
		return attributes.get(attributeName);
	}

	public Object getObjectAttribute(String attributeName)
	{
		String value = getAttribute(attributeName);
		if (value == null) return null;
		String json;
		if (Server.compressObjects)
		{
			json = StreamUtil.uncompressString(value);
		} else
			json = Base64.decodeString(value);
		if (json == null) return null;
		Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
		try
		{
			Map<String, Object> args = new HashMap<String, Object>();
			args.put(JsonReader.CLASSLOADER, NET_CLASS_LOADER);
			return JsonReader.jsonToJava(json, args);
		} catch (Throwable e)
		{
			System.err.println("RoomObject: name = "+attributeName+ " value = <"+value+">");
			System.err.println("RoomObject: name = "+attributeName+" json = <" + json + ">");
			e.printStackTrace();
		}
		return null;
	}

	public String getObjectClassName()
	{
		return (String) getObjectAttribute("obj*ClassName");
	}
}
