/*
 * Told of changes to the game board itself (size, background, overlay, selection) as GameBoardController fires BoardEvents.
 */
package gub.event;

import java.util.EventListener;

public interface BoardListener extends EventListener {
  void boardEvent(BoardEvent event);
}
