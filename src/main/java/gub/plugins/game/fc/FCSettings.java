/*
 * Plugin settings that make "FC" the default extension and otherwise pass everything to the parent
 * settings class.
 */
package gub.plugins.game.fc;

import gub.plugins.game.DefaultGamePluginSettings;

/**
 * Settings for the FC game plugin
 */

public class FCSettings extends DefaultGamePluginSettings
{
  public FCSettings()
  {
    this("FC");
  }
  public FCSettings(String ext)
  {
    super(ext);
  }
  protected void init(String ext)
  {
    super.init(ext);
  }
}
