/*
 * A Room subclass that PBEMServer builds for each room name. It passes only its name to Room. Each
 * of its messaging, description, ownership, operator, visibility, invite and kick operations
 * throws UnsupportedOperationException, so callers must not use them on this room type.
 */
package gub.net.server.pbem;

import gub.net.GUBNetMessage;
import gub.net.server.Room;

public class PBEMRoom extends Room
{
	public PBEMRoom(String name)
	{
		super(name);
	}

	/**
	 * Text and object messages cannot be sent through this room type, and both calls throw.
	 */
	public void sendTextMessage(String s)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void sendObjectMessage(GUBNetMessage o)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void createRoom()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setRoomDescription(String description)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void changeRoomOwnership(String newUser)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void addRoomOperator(String user)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void makePrivate()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void makePublic()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void inviteUser(String user)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void kickUser(String user)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
