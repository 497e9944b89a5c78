/*
 * Adds two check boxes to the generic plugin settings panel: automatic forward or aft hull
 * selection, and text-based ships. Both mirror static settings held in SFBPlugin. loadSettings
 * copies the plugin values into the boxes and saveSettings writes them back, each after the
 * inherited settings are handled.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.DefaultGamePluginSettings;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class SFBSettings extends DefaultGamePluginSettings
{
    JCheckBox autoHull;
    JCheckBox useTextBasedSsds;

    public SFBSettings()
    {
        this("SFB");
    }

    public SFBSettings( String plugName )
    {
        super( plugName );
    }

    @Override
	protected void init( String plugName )
    {
        // The inherited setup runs first, and the new group of boxes is then placed at CENTER.
        super.init(plugName);

		JPanel defSub = new JPanel();
        defSub.setLayout( new BorderLayout() );
        // Only this box is preset during init; the text-based box gets its value in loadSettings.
        autoHull = new JCheckBox( "Auto-select Forward/Aft Hull First" );
        useTextBasedSsds = new JCheckBox( "Use Text-Based Ship" );

        ((JToggleButton.ToggleButtonModel)autoHull.getModel()).setSelected( SFBPlugin.isAutoHullSelection() );

        defSub.add( autoHull, BorderLayout.NORTH );
        defSub.add( useTextBasedSsds, BorderLayout.SOUTH );
        add( defSub, BorderLayout.CENTER );
    }

    @Override
	public void loadSettings()
    {
        super.loadSettings();
        ((JToggleButton.ToggleButtonModel)autoHull.getModel()).setSelected( SFBPlugin.isAutoHullSelection() );
        ((JToggleButton.ToggleButtonModel)useTextBasedSsds.getModel()).setSelected( SFBPlugin.isTextBasedSSDs() );
    }

    @Override
	public void saveSettings()
    {
        super.saveSettings();
        // Both values go to static setters, so they apply to the plugin as a whole, not to one
        // game.
        SFBPlugin.setAutoHullSelection( ((JToggleButton.ToggleButtonModel)autoHull.getModel()).isSelected() );
        SFBPlugin.setTextBasedSSDs( ((JToggleButton.ToggleButtonModel)useTextBasedSsds.getModel()).isSelected() );
    }

}
