/*
 * Declares what a window holding a chat panel must offer: its chat panel, the frame and container
 * it lives in, whether it is active, and the window operations GUB and the chat panel use on it.
 */
package gub;

import java.awt.Container;
import java.awt.Frame;
import java.beans.PropertyVetoException;

public interface ChatFrame {
  ChatPanel getChatPanel();
  void close();
  void close(ChatPanel panel);

  Frame getFrame();
  Container getContainer();
  boolean isActiveWindow();

  void setTitle(String title);
  void show();
  void dispose();
  void moveToFront();
  void setMaximum(boolean b) throws PropertyVetoException;
}
