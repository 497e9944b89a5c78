/*
 * Told when a game piece is added, changed, updated or removed on the board.
 */
package gub.event;

import java.util.EventListener;

public interface PieceListener extends EventListener {
  void pieceEvent(PieceEvent event);
}
