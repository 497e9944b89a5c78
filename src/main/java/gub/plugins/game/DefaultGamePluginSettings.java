/*
 * A base settings panel for game plugins that accepts every setting and loads or saves nothing.
 * Subclasses override init to build their controls.
 */
package gub.plugins.game;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import pd.sgbeal.ui.PathSelector;

public class DefaultGamePluginSettings
	extends JPanel
	implements GamePluginSettings
{
	String pluginId;
	protected PathSelector libPath;

	public DefaultGamePluginSettings()
	{
		this(null);
	}

	public DefaultGamePluginSettings(String pluginId)
	{
		super();
		this.pluginId = pluginId;
		// init runs inside the constructor, so a subclass override runs before that subclass's
		// field initializers.
		this.init(pluginId);
	}

	protected void init(String pluginId)
	{
		this.setLayout(new BorderLayout());
	}

	public boolean validateSettings()
	{
		return true;
	}

	public void loadSettings()
	{

	}

	public void saveSettings()
	{

	}
}
