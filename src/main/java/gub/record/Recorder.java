package gub.record;

import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.LogEntryEvent;
import gub.event.LogEntryListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.PluginEvent;
import gub.event.PluginListener;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.net.GUBNetMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.file.IndexedTextFile;
import pd.pfranz.util.StreamUtil;

public class Recorder implements BoardListener , PieceListener, PluginListener, GamePluginListener, ChatPanel.ObjectListener, LogEntryListener, ChatPanel.TextListener {
	String filename;
	IndexedTextFile eventsFile;
	boolean isSaving = false;
	boolean isRecording = true;
	boolean isPlayingBack = false;
	int currentPos = 0;
	GameController gc;
	
	public Recorder() {
		super();
		this.initRecordFile();
	}
	public Recorder(GameController gc) {
		this.gc = gc;
		// Register for events
		this.gc.addPieceListener(this);
		this.gc.addBoardListener(this);
		this.gc.addPluginListener(this);
		this.gc.addGamePluginListener(this);
		this.gc.addLogEntryListener(this);
		gc.getGameFrame().getGamePanel().addTextListener(this);

		this.initRecordFile();
	}
	public void disconnect() {
		gc.removePieceListener(this);
		gc.removeBoardListener(this);
		gc.removePluginListener(this);
		gc.removeGamePluginListener(this);
		gc.removeLogEntryListener(this);
		gc.getGameFrame().getGamePanel().removeTextListener(this);
		gc = null;
		
		// Close the file
		try {
			this.eventsFile.close();
		}
		catch (IOException e) {}
		
		// Remove the recording file
		File f = new File(this.filename);
		f.delete();
	}
	/**
	 * Create temporary file to collect events
	 */
	protected void initRecordFile() {
		try {
			this.filename = GUB.getTempDir()+"record"+System.currentTimeMillis();
			this.eventsFile = new IndexedTextFile();
			this.eventsFile.open(filename, false);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	public boolean isPlayingBack() { return isPlayingBack; }
	public boolean isRecording() { return isRecording; }
	
	protected boolean recording() {
		if (isPlayingBack) return false;
		if (isSaving) return false;
		return isRecording();
	}
	
	public void setRecording(boolean b) {
		isRecording = b;
	}
	public int currentPosition() {
		return currentPos;
	}
	public int numOfRecords() {
		return this.eventsFile.getNumOfLines();
	}
	/**
	 * Add the event to the file
	 * 
	 * @param event
	 */
	protected void appendEvent(Record event) {
		String str = StreamUtil.streamObjectToString(event);
		try {
			this.eventsFile.appendLine(str);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	protected Record processRecord(int recordNum) {
		Object obj = null;
		try {
			
			Record record = (Record) StreamUtil.streamStringToObject(this.eventsFile.getLine(recordNum));
			this.processRecord(record);
			return record;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//**************************************
	//::BoardListener
	//**************************************
	public void boardEvent(BoardEvent be) {
		if (this.recording()) 
			appendEvent(new Record(StreamUtil.streamObjectToByteArray(be)));
	}
	
	//**************************************
	//::PieceListener
	//**************************************
	public void pieceEvent(PieceEvent pe) {
		if (this.recording()) 
			appendEvent(new Record(StreamUtil.streamObjectToByteArray(pe)));
	}
	
	//**************************************
	//::PluginListener
	//**************************************
	public void pluginEvent(PluginEvent pe) {
		if (this.recording()) 
			appendEvent(new Record(StreamUtil.streamObjectToByteArray(pe)));
	}
	
	//**************************************
	//::GamePluginListener
	//**************************************
	public void pluginEvent(GamePluginEvent e) {
		if (this.recording()) 
			appendEvent(new Record(StreamUtil.streamObjectToByteArray(e)));
	}
	
	//**************************************
	//::LogEntryListener
	//**************************************
	public void logEntryEvent(LogEntryEvent le) {
		if (this.recording()) 
			appendEvent(new Record(StreamUtil.streamObjectToByteArray(le)));
	}
	
	//**************************************
	//::TextListener
	//**************************************
	// Only record received text
	public void appendNetworkText(ChatPanel.TextEvent e) {
		if (this.recording())
			appendEvent(new Record(StreamUtil.streamObjectToByteArray(e)));
	}
	// Local text is not recorded
	public void appendLocalText(ChatPanel.TextEvent e) {}
	
	//**************************************
	//::ChatPanel::ObjectListener
	//**************************************
	public void sendObject(GUBNetMessage msg) {
		if (this.recording())
			appendEvent(new Record(Record.NET_EVENT, StreamUtil.streamObjectToByteArray(msg)));
	}
	public void recieveObject(GUBNetMessage msg) {
		if (this.recording())
			appendEvent(new Record(Record.NET_EVENT, StreamUtil.streamObjectToByteArray(msg)));
	}
	
	/**
	 * Add a mark to the event list.
	 * 
	 * @param mark a String identifying the position in the event stream
	 */
	public void addMark(String mark) {
		if (this.recording())
			this.appendEvent(new Record(Record.MARK, mark));
	}

	/**
	 * Adds a SAVED record to the event stream
	 *
	 */
	public void saveState() {
		this.appendEvent(new Record(Record.SAVED, gc.saveGame()));
	}
	/**
	 * Save the current recording to a file.
	 * 
	 * @param filename
	 * @throws SaveFailedException
	 */
	public void save(String filename)
	throws SaveFailedException {
		try {
			this.isSaving = true;

			// Close local working file
			try {this.eventsFile.close();} catch (IOException e2){}
			
			// Copy working file to new filename
			StreamUtil.copyFile(this.filename, filename);
			
			// Reopen the working file
			this.eventsFile = new IndexedTextFile();
			this.eventsFile.open(this.filename, false);
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new SaveFailedException("Error saving "+filename, e);
		}
		finally {
			this.isSaving = false;
		}
	}


	/**
	 * Load a saved recording
	 * 
	 * @param filename - name of file to be loaded
	 * @throws LoadFailedException
	 */
	public void load(String filename)
	throws LoadFailedException {
		try {
			this.isSaving = true;
			// Close local working file
			try {this.eventsFile.close();} catch (IOException e2){}

			// Create a new filename for the working copy
			String tmpFileName = GUB.getTempDir()+"record"+System.currentTimeMillis();

			// Copy New file to working copy
			StreamUtil.copyFile(filename, tmpFileName);
			
			// Open new working copy
			IndexedTextFile tmp = new IndexedTextFile();
			tmp.open(tmpFileName, false);
			
			// Delete the original working copy
			try {this.eventsFile.close();} catch (IOException e2){}
			File f = new File(this.filename);
			f.delete();
			
			// Save this new copy
			this.filename = tmpFileName;
			this.eventsFile = tmp;
			
			System.out.println("Recorder: Num Of Events = "+this.eventsFile.getNumOfLines());
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new LoadFailedException("Error loading "+filename, e);
		}
		finally {
			this.isSaving = false;
		}
		this.currentPos = 0;
	}

	/**
	 * Load a saved recording from the old format, a serialized Vector of events.
	 * 
	 * @param filename - name of file to be loaded
	 * @throws LoadFailedException
	 */
	public void loadOld(String filename)
	throws LoadFailedException {
		try {
			this.isSaving = true;
			// Close local working file
			try {
				this.eventsFile.close();
			} catch (IOException e2){}

			// Create a new filename for the working copy
			String tmpFileName = GUB.getTempDir()+"record"+System.currentTimeMillis();
			
			// Read vector of events
			FileInputStream fis = new FileInputStream(filename);
			ObjectInputStream ois = null;
			Vector events = null;
			try {
				ois = StreamUtil.createObjInpStream(fis);
				events = (Vector) ois.readObject();
			} finally {
				try {
					fis.close();
				} catch (Throwable e) {}
			}
			
			ois = null;
			fis = null;
			
			// Open new working copy
			IndexedTextFile tmp = new IndexedTextFile();
			tmp.open(tmpFileName, false);
			for (int x=0; x<events.size(); x++) {
				tmp.appendLine(StreamUtil.streamObjectToString(events.elementAt(x)));
			}
			
			// Delete the original working copy
			try {
				this.eventsFile.close();
			} catch (IOException e2){}
			File f = new File(this.filename);
			f.delete();
			
			// Save this new copy
			this.filename = tmpFileName;
			this.eventsFile = tmp;
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new LoadFailedException("Error loading "+filename, e);
		}
		finally {
			this.isSaving = false;
		}
		this.currentPos = 0;
	}

	public void playback() {
		this.isPlayingBack = true;
		
		// Play back the remaining contents
		while (this.currentPos < this.eventsFile.getNumOfLines()) {
			this.processRecord(this.currentPos);
			currentPos++;
		}
		
		// Leave currentPos pointing at EOF
		this.currentPos = this.eventsFile.getNumOfLines();
		this.isPlayingBack = false;
	}

	public boolean playback(int numOfEvents) {
		// Check if at end of list and do nothing if there is none
		if (this.currentPos >= this.eventsFile.getNumOfLines()) return true;
		this.isPlayingBack = true;
		while (numOfEvents > 0) {
			// Check if at end of list
			if (this.currentPos >= this.eventsFile.getNumOfLines()) break;
			this.processRecord(this.currentPos);
			currentPos++;
			numOfEvents--;
		}
		this.isPlayingBack = false;
		return false;
	}
	public boolean playback(String mark) {
		// Check if at end of list and do nothing if there is none
		if (this.currentPos >= this.eventsFile.getNumOfLines()) return true;
		this.isPlayingBack = true;
		while (this.currentPos < this.eventsFile.getNumOfLines()) {
			Record event = this.processRecord(this.currentPos);
			currentPos++;
			if ((event != null) && (event.getType() == Record.MARK)) {
				if (event.getObject() == null) {
					if (mark == null) break;
				}
				else if (((String) event.getObject()).equals(mark)) break;
			}
		}
		this.isPlayingBack = false;
		return false;
	}
	protected boolean processRecord(Record record) {
		if (record != null) {
			if (record.getType() == Record.MARK) return false;

			if (record.getType() == Record.EVENT) {
				Object obj = StreamUtil.streamByteArrayToObject((byte[])record.getObject());
				if (obj instanceof ChatPanel.TextEvent) {
					ChatPanel.TextEvent te = (ChatPanel.TextEvent) obj;
					if (te.getNick() == null) 
						gc.getGamePanel().appendText(te.getPanelNo(), te.getMessage(), false);
					else 
						gc.getGamePanel().appendNickText(te.getPanelNo(), te.getNick(), te.getMessage(), false);
					obj = null;
				}
				else {
					gc.processMessage(obj);
				}
				obj = null;
			}
			else if (record.getType() == Record.NET_EVENT) {
				gc.getGamePanel().notifyObjectListeners(
						(GUBNetMessage)StreamUtil.streamByteArrayToObject((byte[])record.getObject()), 
						false);
			}
			else if (record.getType() == Record.SAVED) {
				try {
					gc.loadGame((String)record.getObject(), false);
				} catch (Throwable e) {e.printStackTrace();}
			}
			return true;
		}
		return false;
	}
	public boolean step() {
		return this.playback(1);
	}
	
	static class Record implements Serializable {
		static final long serialVersionUID = -3091124177776144751L;
		public static final int EVENT = 1;
		public static final int MARK = 2;
		public static final int SAVED = 3;
		public static final int NET_EVENT = 4;
		public static final int CHAT_EVENT = 5;
		
		int type;
		Object obj;
		
		public Record(int type, Object obj) {
			this.type = type;
			this.obj = obj;			
		}
        public Record(byte[] event) {
			this(Record.EVENT, event);			
		}
		public int getType() { return type; }
		public Object getObject() { return this.obj; }
	}
}
