/*
 * Reports a change in a game plugin, using the plugin's id as the event id.
 */
package gub.event;

import gub.plugins.game.GamePlugin;

public class GamePluginEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -3954927871921353097L;

    public GamePluginEvent()
    {
        super(null, null, null, null);
    }

    public GamePluginEvent(GamePlugin plugin, String type, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // A null plugin leaves the id null.
        if (plugin != null)
            setId(plugin.getPluginId());
    }        

    public GamePluginEvent(GamePlugin plugin, String type)
    {
        this(plugin, type, null, null);
    }        
}
