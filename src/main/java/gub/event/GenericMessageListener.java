/*
 * Told of the free-form messages (a type and an object) passed between the board, the plugins and the far side.
 */
package gub.event;

import java.util.EventListener;

public interface GenericMessageListener extends EventListener {
  void genericMessageEvent(GenericMessageEvent event);
}
