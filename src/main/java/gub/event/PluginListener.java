/*
 * Told of the messages GUB plugins send each other through GameBoardController.
 */
package gub.event;

import java.util.EventListener;

public interface PluginListener extends EventListener {
  void pluginEvent(PluginEvent event);
}
