package gub.net.server.irc.receiver;

import gub.net.exceptions.ForcedDisconnectException;
import gub.net.exceptions.LoginException;
import gub.net.exceptions.NickPasswordPairException;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.irc.IrcServer;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.net.server.result.RoomListResult;

import java.util.ArrayList;
import java.util.List;

import pd.eirc.Channel;
import pd.eirc.ChannelBuffer;
import pd.eirc.IRCListener;
import pd.eirc.NickList;
import pd.eirc.PrivateBuffer;
import pd.pfranz.util.Queue;

/**
 * Implements a receiver for the IRCSever 
 */
public class IrcServerReceiver implements IRCListener {
  /** The current result of getting the rooms or users in a room  */
  RoomListResult result = null;
  /** The queue of channel requests */
  Queue channelRequests = new Queue();
  /** The current name list request */
  NamesListRequest currentRequest;
  /** The current list of callbacks to examine when a login result occurs */
  List loginCallbacks = new ArrayList();
  /** The current list of callbacks to examine when a logout result occurs */
  List logoutCallbacks = new ArrayList();
  /** The current server this receiver is for */
  IrcServer server;
  
  /** Creates a new instance of IrcServerReceiver
   * @param server the current server this receiver is for
   */
  public IrcServerReceiver(IrcServer server) {
    this.server = server;
  }

  public void openChannel(String channelName, ChannelBuffer cBuf) {
    Room room = server.addRoom(channelName);
    server.notifyOpenRoom(room, false);
  }
  
  public void openPrivate(String privateName, PrivateBuffer pBuf) {
    Room room = server.addRoom(privateName);
    server.notifyOpenRoom(room, true);
  }

  public void addChannel(String channelName, Channel channel) {
    if (result == null) {
      return;
    }
    String nicks[] = channel.getNicks();
    if (nicks != null) {
      for (int i = 0, max = nicks.length; i < max; i++) {
        String modeStr = NickList.modeToString(NickList.nicksMode(nicks[i]));
        result.addUser(channelName, NickList.canonicalize(nicks[i]), IrcServer.convertOpToMode(modeStr));
      }
    }
  }
  
  public void endOfChannelList() {
    synchronized(channelRequests) {
      if (currentRequest == null) {
        return;
      }
      Server.notifyCallback(currentRequest.getCallBack(), result);
      result = null;
      if (!channelRequests.isEmpty()) {
        try {
          submitNamesRequest( (NamesListRequest)channelRequests.pop());
        } catch (Throwable th) {
          th.printStackTrace();
        }
      } else {
        currentRequest = null;
        result = null;
      }
    }
  }
  
  protected void submitNamesRequest(NamesListRequest namesRequest) {
    currentRequest = namesRequest;
    result = new RoomListResult();
    if (namesRequest.getRooms() == null) {
      server.getIrcEngine().processText("/"+namesRequest.getRequestType());
    } else {
      server.getIrcEngine().processText("/"+namesRequest.getRequestType()+" "+namesRequest.getRooms());
    }
  }
  
  /** Adds a channel request to the current server
   * @param roomList the room list to be replied with
   * @param callback the callback to be notified with the result of the request
   */
  public void addChannelRequest(String roomList, Callback callback) {
    addChannelRequest("names", roomList, callback);
  }

  /** Adds a channel request to the current server
   * @param requestType the IRC command to send for this request
   * @param roomList the room list to be replied with
   * @param callback the callback to be notified with the result of the request
   */
  public void addChannelRequest(String requestType, String roomList, Callback callback) {
    synchronized(channelRequests) {
      NamesListRequest namesRequest = new NamesListRequest(roomList, callback);
      namesRequest.setRequestType(requestType);
      if (currentRequest != null) {
        channelRequests.push(namesRequest);
      } else {
        submitNamesRequest(namesRequest);
      }
    }
  }
  
  /** Adds the current callback to the login callbacks
   * @param callback the callback to be notified when a login result occurs
   */
  public void addLoginCallback(Callback callback) {
    synchronized(loginCallbacks) {
      if (!loginCallbacks.contains(callback)) {
        loginCallbacks.add(callback);
      }
    }
  }

  /** Adds the current callback to the logout callbacks
   * @param callback the callback to be notified when a logout result occurs
   */
  public void addLogoutCallback(Callback callback) {
    synchronized(logoutCallbacks) {
      if (!logoutCallbacks.contains(callback)) {
        logoutCallbacks.add(callback);
      }
    }
  }

  public void output(String msg, String type, int mode) {
    server.notifyStatusMsgReceived(msg, type, IrcServer.convertIrcStyleToTextMode(mode));
  }
  
  public void logout(boolean isForcedDisconnect) {
    synchronized(logoutCallbacks){
      Server.notifyCallback(logoutCallbacks, new LogoutResult(isForcedDisconnect ? new ForcedDisconnectException() : null));
      logoutCallbacks.clear();
    }
  }
  
  public void login(boolean success) {
    synchronized(loginCallbacks){
      Server.notifyCallback(loginCallbacks, new LoginResult(success ? null : new LoginException()));
      loginCallbacks.clear();
    }
  }

  public void processMessage(String code, String p2, String p3[]) {
    if ("522".equals(code)) {
      synchronized (logoutCallbacks) {
        Server.notifyCallback(logoutCallbacks, new LogoutResult(new NickPasswordPairException()));
        logoutCallbacks.clear();
      }
    }
  }

  public static class NamesListRequest {
    private String requestType;
    private String rooms;
    private Callback callBack;
    
    public NamesListRequest(String rooms, Callback callBack) {
      this.rooms = rooms;
      this.callBack = callBack;
    }
    public String getRooms() {
      return rooms;
    }
    public void setRooms(String rooms) {
      this.rooms = rooms;
    }
    public Callback getCallBack() {
      return callBack;
    }
    public void setCallBack(Callback callBack) {
      this.callBack = callBack;
    }
    public String getRequestType() {
      return requestType;
    }
    public void setRequestType(String requestType) {
      this.requestType = requestType;
    }
  }

  public void close() {
  }

  public void output(String nick, String text) {
    // do nothing
  }
}
