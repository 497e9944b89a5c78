/*
 * Server whose rooms are all IrcGameRoom instances, so each room mirrors game events as shared
 * objects.
 */
package gub.net.server.ircgame;

import gub.net.ServerConfiguration;
import gub.net.server.Room;
import gub.net.server.irc.IrcServer;

public class IrcGameServer extends IrcServer {

	public IrcGameServer(ServerConfiguration config) {
		super(config);
	}
	
	protected Room createRoom(String name) {
		return new IrcGameRoom(name);
	}
}
