/*
 * A chat window holding several chat rooms as tabs.
 */
package gub;

import javax.swing.JTabbedPane;

public interface MultiChatFrame extends ChatFrame {
  void addChatRoom(String channelName, ChatPanel.Configuration config);
  void addChatRoom(String channelName, ChatPanel.Configuration config, boolean select);
  void updateChatPanelName(ChatPanel cp, String name);
  JTabbedPane getTabbedPane(boolean b);
}
