/*
 * Told of events addressed to the game plugin of a board.
 */
package gub.event;

import java.util.EventListener;

public interface GamePluginListener extends EventListener {
  void pluginEvent(GamePluginEvent event);
}
