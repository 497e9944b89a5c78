/*
 * A client for a remote game library reached by HTTP POST, with one script per operation under a
 * base URL. Each call sends the user, password and plugin id along with its own fields and reads
 * the reply body as text. updateGameList parses the listing into GameEntry objects, which are kept
 * for getGameEntries. That cached listing is the only state the calls share.
 */
package gub.plugins.game;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public class GameLibrary
{
	String pluginId;
	String downloadUrl;
	String uploadUrl;
	String deleteUrl;
	String listUrl;
	String checkUrl;
	String maxGamesUrl;
	GameEntry[] entries;
	long lastUpdate;

	/**
	 * Leaves every URL and the plugin id null.
	 */
	public GameLibrary()
	{
	}

	public GameLibrary(String pluginId, String baseLibraryUrl)
	{
		super();
		this.pluginId = pluginId;
		downloadUrl = baseLibraryUrl + "/cgi-bin/get_game.cgi";
		uploadUrl = baseLibraryUrl + "/cgi-bin/save_game.cgi";
		deleteUrl = baseLibraryUrl + "/cgi-bin/delete_game.cgi";
		checkUrl = baseLibraryUrl + "/cgi-bin/check_game.cgi";
		listUrl = baseLibraryUrl + "/cgi-bin/list_games.cgi";
		maxGamesUrl = baseLibraryUrl + "/cgi-bin/max_games.cgi";
	}

	/** The form fields every library request carries; they go in the POST body, so the password stays out of the URL */
	private Hashtable params(String user, String pass)
	{
		Hashtable params = new Hashtable();
		// String.valueOf sends a null argument as the text "null", so Hashtable.put does not
		// throw.
		params.put("pluginId", String.valueOf(this.pluginId));
		params.put("user", String.valueOf(user));
		params.put("pass", String.valueOf(pass));
		return params;
	}

	/**
	 * Rejects null and any name containing a space, plus sign, ampersand, double quote or single
	 * quote; "my_game" passes and "my game" fails.
	 */
	public boolean validGameName(String proposedName)
	{
		if (proposedName == null)
			return false;
		if (proposedName.indexOf(' ') >= 0)
			return false;
		if (proposedName.indexOf('+') >= 0)
			return false;
		if (proposedName.indexOf('&') >= 0)
			return false;
		if (proposedName.indexOf('"') >= 0)
			return false;
		if (proposedName.indexOf('\'') >= 0)
			return false;
		return true;
	}

	public void saveGame(String user, String pass, String gamename, String game)
		throws MalformedURLException, IOException, FileNotFoundException
	{
		// Values are put directly, so unlike params() a null argument here makes Hashtable.put
		// throw NullPointerException. The reply is not read.
		Hashtable params = new Hashtable();
		params.put("user", user);
		params.put("pass", pass);
		params.put("name", gamename);
		params.put("pluginId", this.pluginId);
		params.put("game", game);
		HttpPost.post(uploadUrl, params);
	}

	public String getGame(String user, String pass, String gamename)
		throws MalformedURLException, IOException
	{
		Hashtable params = params(user, pass);
		params.put("game", gamename);
		byte[] byteResults =
			StreamUtil.grabBytes(HttpPost.post(downloadUrl, params));
		// Decoded with the platform default charset.
		return new String(byteResults);
	}

	public int getMaxGamesAllowed(String user, String pass)
		throws MalformedURLException, IOException
	{
		byte[] byteResults =
			StreamUtil.grabBytes(HttpPost.post(maxGamesUrl, params(user, pass)));
		int i = 0;
		try
		{
			String s = new String(byteResults);
			// The reply must be a bare number: "12" gives 12, while "12\n" or an empty reply fails
			// to parse.
			i = Integer.valueOf(s).intValue();
		}
		catch (Throwable t)
		{
			// unparsable reply: fall back to the default limit
			i = 5;
		}
		return i;
	}

	public boolean canBeSaved(String user, String pass, String gamename)
		throws MalformedURLException, IOException
	{
		Hashtable params = params(user, pass);
		params.put("game", gamename);
		byte[] byteResults =
			StreamUtil.grabBytes(HttpPost.post(checkUrl, params));
		String results = new String(byteResults);
		System.out.println("canBeSave result = <" + results + ">");
		// Only a body of exactly "1" gives true; "1\n" and "0" both give false.
		return "1".equals(results);
	}

	public void deleteGame(String user, String pass, String fileName)
		throws MalformedURLException, IOException
	{
		Hashtable params = params(user, pass);
		params.put("game", fileName);
		StreamUtil.grabBytes(HttpPost.post(deleteUrl, params));
	}

	public void updateGameList(String user, String pass)
		throws MalformedURLException, IOException, FileNotFoundException
	{
		byte[] byteResults =
			StreamUtil.grabBytes(HttpPost.post(listUrl, params(user, pass)));
		this.processList(new String(byteResults));
	}

	public void processList(String wholeList)
	{
		// Each line needs at least two comma fields, the name and then the update time. Extra
		// fields are ignored and shorter lines dropped, so "g1,t1\nbad" yields one entry, shown as
		// "g1 (t1)".
		Vector entries = StringSplitter.splitString(wholeList, "\n");
		ArrayList entriesList = new ArrayList();
		if (entries == null)
		{
			this.entries = new GameEntry[0];
		}
		else
		{
			for (int i = 0; i < entries.size(); i++)
			{
				Vector elements = StringSplitter.splitString((String)entries.elementAt(i), ",");
				if (elements.size() >= 2)
				{
					GameEntry ge = new GameEntry((String)elements.elementAt(0), (String)elements.elementAt(1));
					entriesList.add(ge);
				}
			}
			this.entries = (GameEntry[])entriesList.toArray(new GameEntry[0]);
		}
	}

	public GameEntry[] getGameEntries()
	{
		// Null until a listing has been processed.
		return this.entries;
	}

	public static
	class GameEntry
	{
		String gameName;
		String lastUpdated;

		public GameEntry(String gameName, String updateTime)
		{
			this.gameName = gameName;
			this.lastUpdated = updateTime;
		}

		public String getGameName()
		{
			return this.gameName;
		}

		public String getLastUpdate()
		{
			return this.lastUpdated;
		}

		public String toString()
		{
			return gameName + " (" + lastUpdated + ")";
		}
	}
}
