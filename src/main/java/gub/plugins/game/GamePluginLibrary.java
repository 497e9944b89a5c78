/*
 * Manages a plugin's file library held on the download server. updateList fetches the file list
 * into library.<pluginId> under the lib directory. loadLibraryEntries then parses it into
 * LibraryEntry rows plus the column names that getHash and getValue use to look values up by name.
 * Files are downloaded into the plugin's library directory, uploaded by post and checked for
 * existence through LibraryFileCache, and the directories they need can be created from the list.
 * The constructor loads the saved list at once, and updateListInBackground refreshes it on a
 * separate thread.
 */
package gub.plugins.game;

import gub.GUB;
import gub.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.file.DelimitedFile;

public class GamePluginLibrary {
	/**
	 * Column names in the list file; PATH and CHECKSUM are left out of visibleEntryInfo.
	 */
	public static final String PATH = "path";
   public static final String CHECKSUM = "checksum";
	public static final String DESCRIPTION = "Description";

	String pluginId;
	String downloadUrl;
	String uploadUrl;
	String listUrl;

   /**
    * entries, entryInfo and visibleEntryInfo are rebuilt together by loadLibraryEntries. Each
    * entry's values line up by position with entryInfo.
    */
   LibraryEntry[] entries;
	String[] entryInfo;
   String[] visibleEntryInfo;

	/**
	 * Builds the download request for one file. Only the file name is URL-encoded, and zip=1 is
	 * added when compressed downloads are on.
	 */
	public static String getDownloadURL(String pluginId, String user, String password, String file) {
	   String url = GUB.getDownloadServer() + "/cgi-bin/download.cgi?version=5&pluginId=" + pluginId + "&user=" + user + "&pass=" + password + "&file=" + URLEncoder.encode(file);

	   if (GUB.isCompressedDownload()) {
	      url += "&zip=1";
      }

	   return url;
	}

	public static HashMap getDownloadHeaders(String pluginId, String user, String password, String file) {
	   HashMap map = new HashMap();

	   map.put("SFBOL_PASSWORD", Base64.encode(file));
	   map.put("SFBOL_CLIENT_VERSION", "4.9.0");

	   return map;
	}
	
	/**
	 * Same query as getDownloadURL but aimed at access.cgi, which LibraryFileCache.exists uses to
	 * ask whether a file is present.
	 */
	public static String getAccessURL(String pluginId, String user, String password, String file) {
	   String url = GUB.getDownloadServer() + "/cgi-bin/access.cgi?version=5&pluginId=" + pluginId + "&user=" + user + "&pass=" + password + "&file=" + URLEncoder.encode(file);

	   return url;
	}

	public GamePluginLibrary(String pluginId, String downloadUrl, String uploadUrl, String listUrl) {
		this.pluginId = pluginId;
		this.downloadUrl = downloadUrl;
		this.uploadUrl = uploadUrl;
		this.listUrl = listUrl;
		this.cache = new LibraryFileCache(pluginId);

		// Reads the previously saved list from disk; no list request is sent to the server here.
		loadLibraryEntries();
	}

   /**
    * Time in milliseconds of the last loadLibraryEntries run, set even when reading the file
    * failed.
    */
   long lastUpdate;

	public long getLastUpdate() {
	   return lastUpdate;
   }

   LibraryFileCache cache;

   public LibraryFileCache getCache() {
      return cache;
   }

	/**
	 * Sends the fields and the local file to uploadUrl in one post; the local list is not
	 * refreshed afterwards.
	 */
	public void uploadFile(String user, String pass, String filename, String desc) throws MalformedURLException, IOException, FileNotFoundException {
		Hashtable list = new Hashtable();

		list.put("user", user);
		list.put("pass", pass);
		list.put("desc", desc);
		list.put("version", "5");
		list.put("pluginId", pluginId);
		list.put("file", new File(filename));

		HttpPost.post(uploadUrl, list);
	}

	/**
	 * Saves the file under the plugin's library directory and creates parent directories first.
	 * getLibraryPath throws IOException before any download when the name leads outside that
	 * directory.
	 */
	public void downloadFile(String user, String pass, String file) throws MalformedURLException, IOException {
	   String downloadURL = getDownloadURL(pluginId, user, pass, file);

		String outputFilename = getLibraryPath(file);

		File savedFile = new File(outputFilename);
	   File dir = new File(savedFile.getParent());

		dir.mkdirs();

      InputStream in = null;
      OutputStream out = null;

      HashMap headers = getDownloadHeaders(pluginId, user, pass, file);

      StreamUtil.downloadUrl(downloadURL, outputFilename, GUB.isCompressedDownload(), null, headers);
	}

	public void updateListInBackground(boolean createDirs) {
		new Thread(new UpdateLibraryList(createDirs)).start();
	}

	/**
	 * Downloads the list to library.<id>.download and only then replaces library.<id>, so a failed
	 * download leaves the previous list in place. The old file is deleted first because
	 * File.renameTo can fail when the target already exists.
	 */
	public void updateList(String user, String pass) throws MalformedURLException, IOException, FileNotFoundException {
	   String requestTail = "?version=5&pluginId=" + pluginId + "&user=" + user + "&pass=" + pass;

		File file = new File(getDownloadLibraryFilename());

		if (GUB.isCompressedDownload()) {
		   requestTail += "&zip=1";
      }

		// Every failure deletes the partial download and rethrows, so loadLibraryEntries runs only
		// after a successful replace.
		try {
         StreamUtil.downloadUrl(listUrl + requestTail, getDownloadLibraryFilename(), GUB.isCompressedDownload());

			File oldFile = new File(getLibraryFilename());

			if (oldFile.exists() && !oldFile.delete()) {
				throw new IOException("Unable to delete library file " + getLibraryFilename());
			}

			if (!file.renameTo(oldFile)) {
				throw new IOException("Unable to rename download library file " + getDownloadLibraryFilename() + " to " + getLibraryFilename());
			}
		} catch (MalformedURLException ex) {
			file.delete();
			throw ex;
		} catch (FileNotFoundException ex) {
			file.delete();
			throw ex;
		} catch (IOException ex) {
		   System.err.println("updateList: pluginid = " + pluginId);

			file.delete();
			throw ex;
		}

		// update entries because list has changed
		loadLibraryEntries();
	}

	/**
	 * Delegates to the cache, which checks a local copy for names starting with ~ and otherwise
	 * asks the server.
	 */
	public boolean fileExist(String file) {
      return cache.exists(file);
	}

	/**
	 * Returns null for a null name or for a path outside the library directory, so callers can
	 * simply skip such entries.
	 */
	public String getLibraryEntryFilename(String file) {
      if (file == null) {
         return null;
      }
      
		try {
			return getLibraryPath(file);
		} catch (IOException ex) {
			System.err.println("getLibraryEntryFilename: " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Resolves file against the plugin's library directory and rejects it when its canonical path
	 * does not start with the canonical directory. The separator is appended so that, for
	 * directory /data/lib, a path such as /data/lib2/x fails the prefix test.
	 */
	private String getLibraryPath(String file) throws IOException {
		String libraryDir = GUB.getLibraryDir(pluginId);
		String path = Util.getFullPath(libraryDir, file, false).replace('/', File.separatorChar);

		String basePath = new File(libraryDir).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}

		if (!new File(path).getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Library file outside library directory: " + file);
		}

		return path;
	}

	/**
	 * Returns 0 when the file is reported missing; otherwise computes the checksum of the local
	 * copy.
	 */
	public long getCheckSum(String file) {
		if (!fileExist(file)) return 0L;
		return StreamUtil.getCheckSum(Util.getFullPath(GUB.getLibraryDir(pluginId), file, false).replace('/', File.separatorChar));
	}

	public LibraryEntry[] getLibraryEntries() {
		return entries;
	}

	/**
	 * Converts each entry to a column-name map. An entry that throws is logged and left out, so
	 * the result can be shorter than entries.
	 */
	public java.util.Vector getLibraryEntriesAsHash() {
		java.util.Vector vector = new java.util.Vector();

		if (entries == null) return vector;

		for (int i = 0; i < entries.length; i ++) {
			try {
				vector.addElement(entries[i].getHash());
         } catch (Throwable ex) {
            // problem with this entry
            ex.printStackTrace();
            System.err.println("Problem with entry: pluginId = " + pluginId + " line = " + i);
         }
		}

		vector.trimToSize();

		return vector;
	}

	public String[] getEntryInfo() {
		return entryInfo;
	}

   public String[] getVisibleEntryInfo() {
      return visibleEntryInfo;
   }

	public String getLibraryFilename() {
		return GUB.getLibDir() + "library." + pluginId;
	}

	public String getDownloadLibraryFilename() {
		return GUB.getLibDir() + "library." + pluginId + ".download";
	}

	/**
	 * Column names come from the file, and each row becomes a LibraryEntry. A read failure is
	 * printed and whatever was gathered so far is published, so afterwards the arrays may be empty
	 * but are never null.
	 */
	protected void loadLibraryEntries() {
		Vector v = new Vector();
		Vector infoList = new Vector();
      Vector visibleInfoList = new Vector();

		String filename = GUB.getLibDir() + "library." + pluginId;

		System.out.println("loadLibraryEntries: lib path (" + pluginId + "): " + filename);

      DelimitedFile file = new DelimitedFile(filename, ",", true, false);

      try {
         file.readFile();

         System.out.println("loadLibraryEntries: " + file.getRowCount());
         for (int i = 0; i < file.getColumnCount(); i++) {
            infoList.addElement(file.getColumnName(i));

            if (!file.getColumnName(i).equals(PATH) && !file.getColumnName(i).equals(CHECKSUM)) {
               visibleInfoList.addElement(file.getColumnName(i));
            }
         }

         for (int i = 0; i < file.getRowCount(); i++) {
            java.util.Vector row = file.getRow(i).getVector();

            String[] entry = new String[row.size()];
            row.copyInto(entry);
            v.addElement(new LibraryEntry(entry));
         }

      } catch (Throwable ex) {
         ex.printStackTrace();
      }

		// The arrays are replaced rather than changed in place, so a caller still holding an older
		// array keeps a consistent snapshot.
		entries = new LibraryEntry[v.size()];
		v.copyInto(entries);

		entryInfo = new String[infoList.size()];
		infoList.copyInto(entryInfo);

      visibleEntryInfo = new String[visibleInfoList.size()];
      visibleInfoList.copyInto(visibleEntryInfo);

      lastUpdate = System.currentTimeMillis();
	}

	public class LibraryEntry {
		String[] values;

		public LibraryEntry(String[] values) {
			this.values = values;
		}

		/**
		 * Maps each column name to the value at the same index. If a row is shorter than the
		 * header, the out-of-range columns are skipped after the pairs read so far are printed:
		 * four columns and three values give a map with three keys. A null value also lands in the
		 * catch, since Hashtable rejects nulls.
		 */
		public Hashtable getHash() {
			Hashtable hash = new Hashtable();

			for (int i = 0; i < entryInfo.length; i ++) {
				try {
					hash.put(entryInfo[i], values[i]);
				} catch (Throwable ex) {
					// for debugging purposes: print the values read so far
					for (int j = 0; j < i; j++) {
						System.err.println("info = " + entryInfo[j] + " value = " + values[j]);
					}
					
					ex.printStackTrace();
				}
			}

			return hash;
		}

		/**
		 * Linear search over the column names; returns null when key is not a column.
		 */
		public String getValue(String key) {
			for (int i = 0; i < entryInfo.length; i ++) {
				if (key.equals(entryInfo[i])) {
					return values[i];
				}
			}

			return null;
		}
	}

	/**
	 * Works on a snapshot of the entries and skips those whose path is missing or leads outside
	 * the library directory. lastDirName avoids repeated checks only for consecutive entries in
	 * the same directory.
	 */
	public void createDirectories() {
		if (entries == null) return;
		
		LibraryEntry[] copy = new LibraryEntry[entries.length];
		System.arraycopy(entries, 0, copy, 0, copy.length);

		String lastDirName = null;
		for (LibraryEntry entry : copy) {
		   String file = getLibraryEntryFilename(entry.getValue(PATH));
		   if (file == null) {
		      continue;
		   }
		   String dirname = new File(file).getParent();

		   if (lastDirName == null || !lastDirName.equals(dirname)) {
		      File dir = new File(dirname);

		      if (!dir.exists()) {
		         dir.mkdirs();
               }
         }

		   lastDirName = dirname;
      }
	}

	/**
	 * Credentials are read when the thread runs. Any failure is printed and the thread ends,
	 * leaving the previously loaded list in use.
	 */
	class UpdateLibraryList implements Runnable {
		boolean createDirs;

		public UpdateLibraryList(boolean createDirs) {
			this.createDirs = createDirs;
		}

		public void run() {
			try {
				String user = GUB.getGUB().getUserName();
				String pass = GUB.getGUB().getPassword();

				updateList(user, pass);

				if (createDirs) {
					createDirectories();
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

}
