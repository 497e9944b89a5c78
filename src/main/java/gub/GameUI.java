/*
 * The user interface a GameController shows its plugins in: plugin places a plugin's interface
 * (as a tab or a window) and unplug takes it away again.
 */
package gub;

import gub.plugins.GUBPlugin;

public interface GameUI {
  void plugin(GUBPlugin plugin);
  void unplug(GUBPlugin plugin);
}
