/*
 * Logs a user in by downloading a CGI reply from the configured connection string. On success it
 * records the credentials, whether the account is a demo account, and a logout callback that
 * logout fires once. createRoom supplies PBEMRoom instances to the Server base class. Room and
 * user listing and away status throw UnsupportedOperationException.
 */
package gub.net.server.pbem;

import gub.net.ServerConfiguration;
import gub.net.exceptions.LoginException;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import pd.pfranz.util.StreamUtil;

public class PBEMServer extends Server
{
	boolean demoUser = false;

	String userName;
	String pass;

	Callback logoutCallback;

	public PBEMServer(ServerConfiguration configuration)
	{
		super(configuration);
	}

	public void setDemoUser(boolean demoUser)
	{
		this.demoUser = demoUser;
	}

	public void login(String userName, String pass, String gameUrl, Callback callback, Callback logoutCallback)
	{

		// Both values are URL-encoded so that characters such as & or spaces cannot split or end
		// the query string.
		String url = getConfiguration().getConnectionString() + "/cgi-bin/registered_user.cgi?user=" + encode(userName) + "&pass=" + encode(pass);
		try
		{
			byte[] data;
			data = StreamUtil.downloadUrl(url);
			// The whole reply body is compared as a string. Trailing text or a newline makes it
			// match neither value, so the callback gets a LoginException.
			String ret = new String(data);
			// "1" is a registered user, "2" a demo user
			boolean valid = "1".equals(ret) || "2".equals(ret);
			if (valid)
			{
				this.userName = userName;
				this.pass = pass;
				setDemoUser("2".equals(ret));
				callback.call(new LoginResult(null));
				// The logout callback is stored only on success, so logout after a failed login
				// does nothing.
				this.logoutCallback = logoutCallback;
			}
			else
			{
				callback.call(new LoginResult(new LoginException()));
			}

		} catch (MalformedURLException e)
		{
			// Network and URL failures are not reported through the callback. They reach the
			// caller as IllegalStateException.
			e.printStackTrace();
			throw new IllegalStateException("Bad URL " + url);
		} catch (IOException e)
		{
			e.printStackTrace();
			throw new IllegalStateException("Problem connecting to server");
		}
	} 

	/** Encodes a query parameter value; null stays null. */
	private static String encode(String value)
	{
		return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public void logout()
	{
		// Clearing the callback after the call makes a second logout do nothing.
		if(logoutCallback != null)
		{
			logoutCallback.call(new LogoutResult(null));			
			logoutCallback = null;
		}
	}

	public void startRoom(String roomName, boolean isPrivate)
	{
		// Null or blank names are ignored, and isPrivate has no effect here.
		if (roomName == null || roomName.isBlank()) return;
		addRoom(roomName);
	}

	public void getListOfRooms(Callback callback)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void getListOfUsers(String roomName, Callback callback)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean isValidRoom(String roomName)
	{
		return !roomName.contains(" ") && !roomName.contains("#") && !roomName.contains("&");
	}

	public String getRoomPrefix()
	{
		return "";
	}

	public void setAway(String message)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void clearAway()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

    @Override
    protected Room createRoom(String name)
    {
        return new PBEMRoom(name);
    }
}
