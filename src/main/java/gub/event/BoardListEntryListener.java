/*
 * Told when an entry of a board list (a shared list kept with the board) changes.
 */
package gub.event;

import java.util.EventListener;

public interface BoardListEntryListener extends EventListener {
  void boardListEntryEvent(BoardListEntryEvent event);
}
