/*
 * Settings for this plugin, stored by default under PLUGIN_ID through the parent settings class.
 */
package gub.plugins.game.sfb_tourn;

import gub.plugins.game.sfb.SFBSettings;

/**
 * Settings for the SFBTourn game plugin.
 */
public class SFBTournSettings extends SFBSettings
{
    public SFBTournSettings()
    {
        this(SFBTournPlugin.PLUGIN_ID);
    }

    public SFBTournSettings(String pluginName)
    {
        super(pluginName);
    }
}
