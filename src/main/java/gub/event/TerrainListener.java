/*
 * Told when terrain is added to, changed on or removed from the board.
 */
package gub.event;

import java.util.EventListener;

public interface TerrainListener extends EventListener {
  void terrainEvent(TerrainEvent event);
}
