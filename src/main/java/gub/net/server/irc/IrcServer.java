package gub.net.server.irc;

import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.irc.receiver.IrcServerReceiver;
import gub.net.server.result.LoginResult;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import pd.eirc.IRCEngine;

/**
 * Implements a server for the Irc protocol.
 */
public class IrcServer extends Server {
  /** The engine that actually commmunicates over IRC */
  private IRCEngine ircEngine = null;
  /** The receiver for events */
  private IrcServerReceiver receiver = null;
  
  /** Creates a new instance of IrcServer
   * @param configuration the configuration for this server
   */
  public IrcServer(ServerConfiguration configuration) {
    super(configuration);
    receiver = createReceiver();
    ircEngine = new IRCEngine(receiver);
  }
  
  /** Creates the current receiver 
   * @return the current receiver
   */
  protected IrcServerReceiver createReceiver() {
    return new IrcServerReceiver(this);
  }
  
  /** Gets the current receiver
   * @return the current receiver
   */
  public IrcServerReceiver getReceiver() {
    return receiver;
  }
  
  /** Gets the current room prefix used for this server
   * @return the current room prefix
   */
  public String getRoomPrefix() {
    return "#";
  }
  
  /** Logs into the server with the specified values
   * @param nick the nick to log in with
   * @param password the password to log in with
   * @param server the current server to log into
   */
  public void login(String nick, String password, String server, Callback loginCB, Callback logoutCB) {
    try {
      System.out.println("IrcServer.login: conn = "+getConfiguration().getConnectionString());
      getIrcEngine().connect(getConfiguration().getConnectionString());
    } catch (IOException ex) {
      // failed to connect
      ex.printStackTrace();
      List v = new LinkedList();
      v.add(loginCB);
      Server.notifyCallback(v, new LoginResult(ex));
      return;
    }
    
    receiver.addLoginCallback(loginCB);
    receiver.addLogoutCallback(logoutCB);

    System.out.println("username = "+nick);
    setUsername(nick);
    getIrcEngine().login(nick, password, server);
    getIrcEngine().processText("/login "+nick+" "+password);

  }
  
  /** logs out of this server
   */
  public void logout() {
    getIrcEngine().disconnect();
  }

  /** Sets the away message
   * @param message the away message
   */
  public void setAway(String message) {
    getIrcEngine().processText("/away "+message);
  }

  /** Clears the away message
   */
  public void clearAway() {
    getIrcEngine().processText("/away");
  }
  
  /** Starts a room
   * @param roomName the name of the room
   * @param isPrivate true if the room is private
   */
  public void startRoom(String roomName, boolean isPrivate) {
    if (isPrivate) {
      getIrcEngine().openPrivate(roomName);
    } else {
      getReceiver().addChannelRequest("join", roomName, null);
    }
  }

  /** 
   * Request the list of rooms that the user is currently connected to
   * @param roomListCB the callback that will be notified when the result
   * is obtained
   */
  public void getListOfRooms(Callback roomListCB) {
    receiver.addChannelRequest(null, roomListCB);
  }

  /** 
   * Request the list of users in the given a room
   * @param roomName of the room to get the user list
   * @param userListCB the callback that will be notified with the result
   * of obtained
   */
  public void getListOfUsers(String roomName, Callback userListCB) {
    receiver.addChannelRequest(roomName, userListCB);
  }

  /** is the current room name valid for this protocol
   * @param roomName the name of the room to test for validity 
   */
  public boolean isValidRoom(String roomName) {
    return IRCEngine.validChannelName("#"+roomName);
  }

  /** Gets the current IRC engine
   * @return the current IRC engine
   */
  public IRCEngine getIrcEngine() {
    return ircEngine;
  }
  
  /** Sets the current IRC engine
   * @param ircEngine the current IRC engine
   */
  public void setIrcEngine(IRCEngine ircEngine) {
    this.ircEngine = ircEngine;
    ircEngine.addIRCListener(receiver);
  }

  protected Room createRoom(String name) {
    return new IrcRoom(name);
  }

  /** Converts an IRC nick prefix ("@" operator, "+" voiced) to a room mode */
  public static int convertOpToMode(String op) {
    if ("@".equals(op)) {
      return 2;
    } else if ("+".equals(op)) {
      return 4;
    }
    return 0;
  }
  
  public static int convertIrcStyleToTextMode(int ircStyle) {
    return ircStyle;
  }
  
}
