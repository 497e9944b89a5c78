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
			return JsonReader.jsonToJava(json);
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
