package gub.plugins.game;

/**
 * The settings panel of a game plugin (a JComponent named by SFBOL-Plugin-Settings-Class): it
 * loads the plugin's settings into its fields, checks them and saves them back.
 */
public interface GamePluginSettings
{
	public boolean validateSettings();

	public void loadSettings();

	public void saveSettings();
}
