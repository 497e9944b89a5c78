package gub.net.server.irc;

import gub.net.GUBNetMessage;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.irc.receiver.IrcRoomReceiver;

import pd.eirc.ChannelBuffer;
import pd.eirc.ChatBuffer;
import pd.eirc.IRCEngine;
import pd.eirc.PrivateBuffer;
import pd.pfranz.util.StreamUtil;

/**
 * Implements a room for the IRC protocol.
 */
public class IrcRoom extends Room {
  /** The object split size */
  protected static int OBJ_SPLIT_SIZE = 256;
  /** The receiver of events for this room */
  IrcRoomReceiver receiver;
  
  /** Creates a new instance of IrcRoom
   * @param name the name of the room
   */
  public IrcRoom(String name) {
    super(name);
    this.receiver = createReceiver();
  }
  
  /** Creates the current receiver 
   * @return the current receiver
   */
  protected IrcRoomReceiver createReceiver() {
    return new IrcRoomReceiver(this);
  }
  
  /** Gets the current chatroom
   * @return the current chatroom
   */
  public ChatBuffer getChatBuffer() {
    ChannelBuffer channel = getIrcEngine().getChannel(getName());
    if (channel != null) {
      return channel;
    }
    PrivateBuffer privateBuf = getIrcEngine().getPrivate(getName());
    if (privateBuf != null) {
      return privateBuf;
    }
    System.out.println("getChatRoom: Unable to find private room "+getName());
    return null;
  }
  
  /** Sets the current server for this room
   * @param server the current server for this room
   */
  public void setServer(Server server) {
    super.setServer(server);
    attachRoom();
  }

  /** Attaches the current room to the server
   */
  public void attachRoom() {
    ChannelBuffer channel = getIrcEngine().getChannel(getName());
    if (channel != null) {
      channel.addChannelListener(receiver);
    } else {
      PrivateBuffer privateBuf = getIrcEngine().getPrivate(getName());
      if (privateBuf != null) {
        privateBuf.addChatListener(receiver);
      } else {
        System.out.println("attachRoom: Unable to find private room "+getName());
      }
    }
  }
  
  /** The current irc engine
   * @return the current irc engine
   */
  public IRCEngine getIrcEngine() {
    return ((IrcServer)getServer()).getIrcEngine();
  }
  
  /** processes the current text
   */
  protected void processText(String text) {
    ChatBuffer chatroom = getChatBuffer();
    if (chatroom == null) {
      return;
    }
    chatroom.processText(text);
  }
  
  /** Sends a text message
   * @param text the current text message
   */
  public void sendTextMessage(String text) {
    ChatBuffer chatroom = getChatBuffer();
    if (chatroom != null) {
      chatroom.processText(text);
    } 
  }

  static int count = 0;
  /** Gets the current file
   * @return the file
   */
  static synchronized String getFile() {
    count++;
    return "Test"+count+".xml";
  }
  /** Sends the current object message
   * @param object the object to send
   */
  public void sendObjectMessage(GUBNetMessage object) {
    String objStr = StreamUtil.streamObjectToString(object, true);
    if (objStr == null) {
      return;
    }
    String strings[] = StreamUtil.splitString(objStr, OBJ_SPLIT_SIZE);
    if (strings == null) {
      return;
    }
    ChatBuffer chatBuf = getChatBuffer();
    if (chatBuf == null) {
      return;
    }
    chatBuf.processText("~~|STARTx");
    for (int i = 0; i < strings.length; i++) {
      chatBuf.processText("~~|" + strings[i] + "x");
    }
    chatBuf.processText("~~|ENDx");
  }
  
  /** Creates this room on the current server
   */
  public void createRoom() {
    ((IrcServer)getServer()).getReceiver().addChannelRequest("join", getName(), null);
  }

  /** Sets the description of the room
   * @param desc the description of the room
   */
  public void setRoomDescription(String desc) {
    processText("/topic "+getName()+" "+desc.replace(' ', '_'));    
  }

  /** Changes the ownership of the room
   * @param nick the nick to make the owner of the room
   */
  public void changeRoomOwnership(String nick) {
    processText("/mode "+getName()+" +o "+nick);
    processText("/mode "+getName()+" -o "+getServer().getUsername());
  }

  /** Adds the current nick to the room operator list
   * @param nick the nick to add to the room operator list
   */
  public void addRoomOperator(String nick) {
    processText("/mode "+getName()+" +o "+nick);
  }

  /** Makes the room private
   */
  public void makePrivate() {
    processText("/mode "+getName()+" +i");
  }

  /** Makes the room public
   */
  public void makePublic() {
    processText("/mode "+getName()+" -i");
  }

  /** Invites the current user to the room
   * @param nick the nick of the current user to invite
   */
  public void inviteUser(String nick) {
    processText("/invite "+nick+" "+getName());    
  }

  /** kicks out the current user from the room
   * @param nick the nick of the current user to kick out of the room
   */
  public void kickUser(String nick) {
    processText("/kick "+getName()+" "+nick);    
  }  

  public void close() {
    super.close();
    if (getIrcEngine().getChannel(getName()) != null) {
      getIrcEngine().closeChannel(getName());
    } else {
      getIrcEngine().closePrivate(getName());
    }
  }
}
