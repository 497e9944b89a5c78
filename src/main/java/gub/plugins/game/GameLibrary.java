package gub.plugins.game;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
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

	private static String encode(String value)
		throws UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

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
		String path = "?pluginId=" + encode(this.pluginId) + "&user=" + encode(user) + "&pass=" + encode(pass) + "&game=" + encode(gamename);
		byte[] byteResults =
			StreamUtil.downloadUrl(downloadUrl + path);
		return new String(byteResults);
	}

	public int getMaxGamesAllowed(String user, String pass)
		throws MalformedURLException, IOException
	{
		String path = "?pluginId=" + encode(this.pluginId) + "&user=" + encode(user) + "&pass=" + encode(pass);
		byte[] byteResults =
			StreamUtil.downloadUrl(maxGamesUrl + path);
		int i = 0;
		try
		{
			String s = new String(byteResults);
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
		String path = "?pluginId=" + encode(this.pluginId) + "&user=" + encode(user) + "&pass=" + encode(pass) + "&game=" + encode(gamename);
		byte[] byteResults =
			StreamUtil.downloadUrl(checkUrl + path);
		String results = new String(byteResults);
		System.out.println("canBeSave result = <" + results + ">");
		return "1".equals(results);
	}

	public void deleteGame(String user, String pass, String fileName)
		throws MalformedURLException, IOException
	{
		String path = "?pluginId=" + encode(this.pluginId) + "&user=" + encode(user) + "&pass=" + encode(pass) + "&game=" + encode(fileName);
		StreamUtil.downloadUrl(deleteUrl + path);
	}

	public void updateGameList(String user, String pass)
		throws MalformedURLException, IOException, FileNotFoundException
	{
		String path = "?pluginId=" + encode(this.pluginId) + "&user=" + encode(user) + "&pass=" + encode(pass);
		byte[] byteResults =
			StreamUtil.downloadUrl(listUrl + path);
		this.processList(new String(byteResults));
	}

	public void processList(String wholeList)
	{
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
