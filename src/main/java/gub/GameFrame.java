/*
 * Declares what a game window must offer: its game panel, its chat window, user messages and a
 * look-and-feel switch.
 */
package gub;

import gub.board.GameChatFrame;

public interface GameFrame extends ChatFrame {
  GamePanel getGamePanel();
  GameChatFrame getChatWindow();

  void message(String msg);
  void message(String title, String msg);
  void message(int type, String title, String msg);

  void changeUI(String lookAndFeelName);

}
