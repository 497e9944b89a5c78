/*
 * Adds a "Limit Pieces to Library Only" checkbox to the default plugin settings panel, backed by
 * the plugin's limitToLibrary user preference. init and loadSettings copy the stored value into
 * the checkbox. saveSettings writes the checkbox state back, so a change takes effect only on
 * save.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.DefaultGamePluginSettings;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class SFBCampaignSettings extends DefaultGamePluginSettings {
	JCheckBox limitToLibrary;
	
	public SFBCampaignSettings() {
		// The settings name is the same string as SFBCampaignGamePlugin.PLUGIN_ID.
		super("SFBCampaign");
	}
	
	protected void init(String settingsName) {
		super.init(settingsName);
		
		JPanel p = new JPanel(new BorderLayout());
		
		limitToLibrary = new JCheckBox("Limit Pieces to Library Only");
		((JToggleButton.ToggleButtonModel)limitToLibrary.getModel()).setSelected(SFBCampaignGamePlugin.isLimitedToLibrary());	
		
		p.add(limitToLibrary,BorderLayout.NORTH);
		
		add(p,BorderLayout.CENTER);
	}
	
	public void loadSettings() {
		super.loadSettings();

		((JToggleButton.ToggleButtonModel)limitToLibrary.getModel()).setSelected(SFBCampaignGamePlugin.isLimitedToLibrary());	
	}
	
	public void saveSettings() {
		super.saveSettings();

		SFBCampaignGamePlugin.setLimitedToLibrary(((JToggleButton.ToggleButtonModel)limitToLibrary.getModel()).isSelected());	
	}
}
