/*
 * Reports a change in a plugin, using the plugin's id as the event id.
 */
package gub.event;

import gub.plugins.GUBPlugin;

public class PluginEvent extends BaseGUBEvent
{
    static final long serialVersionUID = -3492925062633412712L;

    public PluginEvent(GUBPlugin plugin, String type, Object oldValue, Object newValue)
    {
        super(null, type, oldValue, newValue);

        // A null plugin leaves the id null.
        if (plugin != null)
            setId(plugin.getPluginId());
    }

    public PluginEvent(GUBPlugin plugin, String type)
    {
        this(plugin, type, null, null);
    }
}
