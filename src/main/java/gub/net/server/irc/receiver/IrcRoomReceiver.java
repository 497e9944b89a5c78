package gub.net.server.irc.receiver;

import gub.net.GUBNetMessage;
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.IrcServer;
import gub.net.server.object.RoomObject;

import java.util.Hashtable;

import pd.eirc.ChannelListener;
import pd.eirc.NickList;
import pd.pfranz.util.StreamUtil;

/**
 * Implements the receiver class for the IrcRoom
 */
public class IrcRoomReceiver implements ChannelListener {
  /** The current initial buffer size */
  protected static int INITIAL_BUFFER_SIZE = 1000;
  
  /** The current room */
  private IrcRoom room;

  /** The current buffered objects */
  protected Hashtable streamObjects = new Hashtable();

  /** Nick object that knows if it has started receiving a streamed object */
    public static class NickObject {
    /** If the current object has started to stream in */
    public boolean started;
    /** The buffer of the current object */
    public StringBuffer buffer;
    /** the debug buffer for the current object */
    public StringBuffer debugBuffer;
  }
  
  /** Creates a new instance of IRCRoomReceiver 
   * @param room the current room
   */
  public IrcRoomReceiver(IrcRoom room) {
    this.room = room;
  }
  
  /** Adds the current nick to the room
   * @param nick the nick of the current user
   */
  public void addNick(String nick) {
    addNick(nick, 0);
  }
  
  /** Adds the current nick to the room
   * @param nick the nick of the current user
   * @param originalMode the mode of the user as defined by IRC
   */
  public void addNick(String nick, int originalMode) {
    getRoom().notifyAddUser(NickList.canonicalize(nick), originalMode);
  }

  /** Removes the current user with the specified nick
   * @param nick the nick of the current user
   */
  public void removeNick(String nick) {
    getRoom().notifyRemoveUser(NickList.canonicalize(nick));
  }
  
  /** Changes the mode of the current user
   * @param nick the nick of the current user
   * @param mode the mode of that the user to enable
   * @param isSet true if the mode is to be enabled
   */
  public void changeMode(String nick, char mode, boolean isSet) {
    getRoom().notifyChangeMode(NickList.canonicalize(nick), mode, isSet);
  }

  /** Changes the topic of the room
   * @param newTopic the current topic to change to
   */
  public void changeTopic(String newTopic) {
    getRoom().notifyChangeTopic(newTopic);
  }

  /** Adds the current object
   * @param objName the current object to add
   */
  public void addObject(String objName) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /** Removes the current object
   * @param objName the current object to remove
   */
  public void removeObject(String objName) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /** Changes the value of the object to the new value
   * @param objName the current object to change
   * @param oldValue the old value of the object
   * @param newValue the new value of the object
   */
  public void changeObject(String objName, String oldValue, String newValue) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /** Activates the current object
   * @param objName the current object name
   */
  public void activateObject(String objName) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /** Removes all the objects in an object list
   */
  public void removeAllObjects() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /** Changes the nick of a user to the new nick
   * @param oldNick the old nick of the user
   * @param newNick the new nick of the user
   */
  public void changeNick(String oldNick, String newNick) {
    oldNick = NickList.canonicalize(oldNick);
    newNick = NickList.canonicalize(newNick);
    if (oldNick.equals(getRoom().getName())) {
      getRoom().setName(newNick);
    }
    getRoom().notifyChangeUsername(oldNick, newNick);
  }

  public void messageNotify(boolean isNotify) {
  }
  
  public void output(String nick, String msg, int style) {
    if ("".equals(nick) || nick == null) {
      nick = null;
    }
    if (msg.length() >= 3 && msg.indexOf("~~|") == 0 && nick != null) {
      // this is a streaming object
      NickObject oldNickObj = (NickObject)streamObjects.get(nick);
      NickObject nickObj;
      if (oldNickObj == null) {
        nickObj = new NickObject();
        nickObj.buffer = new StringBuffer(INITIAL_BUFFER_SIZE);
        nickObj.debugBuffer = new StringBuffer(INITIAL_BUFFER_SIZE);
        streamObjects.put(nick, nickObj);
      } else {
        nickObj = oldNickObj;
      }
      if ((msg.indexOf("~~|START") == 0)) {
        nickObj.buffer.setLength(0);
        nickObj.debugBuffer.setLength(0);
        nickObj.buffer.append(msg.substring(8));
        nickObj.debugBuffer.append(msg);
        while((nickObj.buffer.length() > 0) &&
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(nickObj.buffer.charAt(nickObj.buffer.length()-1)) < 0)) {
          nickObj.buffer.setLength(nickObj.buffer.length()-1);
        }
        if (nickObj.buffer.length() > 0) {
          nickObj.buffer.setLength(nickObj.buffer.length()-1);
        }
        nickObj.started = true;
      } else if (msg.indexOf("~~|END") == 0) {
        nickObj.buffer.append(msg.substring(6));
        nickObj.debugBuffer.append(msg);
        while((nickObj.buffer.length() > 0) &&
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(nickObj.buffer.charAt(nickObj.buffer.length()-1)) < 0)) {
          nickObj.buffer.setLength(nickObj.buffer.length()-1);
        }
        if (nickObj.buffer.length() > 0) {
          nickObj.buffer.setLength(nickObj.buffer.length()-1);
        }
        if (nickObj.started) {
          Object obj = StreamUtil.streamStringBufferToObject(nickObj.buffer, true, RoomObject.NET_CLASSES);
          if (obj == null) {
            System.out.println("Problem nick <"+nick+"> with buffer = <"+nickObj.debugBuffer.toString()+">");
          }
          try {
            getRoom().notifyObjectRecieved((GUBNetMessage)obj);
          } catch (Throwable th) {
            th.printStackTrace();
          }
          nickObj.started = false;
        }
      } else {
        nickObj.buffer.append(msg.substring(3));
        nickObj.debugBuffer.append(msg);
        while((nickObj.buffer.length() > 0) &&
        ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(nickObj.buffer.charAt(nickObj.buffer.length()-1)) < 0)) {
          nickObj.buffer.setLength(nickObj.buffer.length()-1);
        }
        if (nickObj.buffer.length() > 0) {
          nickObj.buffer.setLength(nickObj.buffer.length()-1);
        }
      }
    } else {
      if (nick != null) {
        getRoom().notifyTextRecieved(nick, msg, IrcServer.convertIrcStyleToTextMode(style));
        NickObject nickObj = null;
      } else {
        getRoom().notifyTextRecieved(null, msg, 0);
      }
    }
  }

  public void output(String nick, String msg) {
    getRoom().notifyTextRecieved(nick, msg, 0);
  }

  public void close() {
    getRoom().notifyCloseRoom();
  }
  
  /** Gets the current room
   * @return the current room
   */
  public IrcRoom getRoom() {
    return room;
  }
  
  /** Sets the current room
   * @param room the current room
   */
  public void setRoom(IrcRoom room) {
    this.room = room;
  }
}
