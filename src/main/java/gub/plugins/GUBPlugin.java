package gub.plugins;

import gub.GameController;
import gub.event.PluginListener;

import java.awt.Component;

/**
 * A plugin that a GameController plugs into a game: it names itself, gives a user interface
 * shown as a tab (display style 0 secondary, 1 main) or as a window, and reports PluginEvents to
 * its listeners.
 */
public interface GUBPlugin
{
	String getPluginId();

	String getName();

	String getTabName();

	void setTabName(String strTabName);

	String getVersion();

	String getAboutText();

	Component getUserInterface();

	int getDisplayStyle();

	void plugin(GameController game);

	void unplug();

	void addPluginListener(PluginListener pl);

	void removePluginListener(PluginListener pl);
}
