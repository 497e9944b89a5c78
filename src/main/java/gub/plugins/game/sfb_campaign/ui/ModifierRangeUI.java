/*
 * One editor tab of the modifier and visibility dialogs: DlgModifiersVisibility shows each one
 * under its title, passes the chosen CSV file to the selected one on import and export, and asks
 * every one to save when OK is pressed.
 */
package gub.plugins.game.sfb_campaign.ui;

import java.io.IOException;

import javax.swing.JComponent;

public interface ModifierRangeUI
{
	public String getTitle();
	public JComponent getComponent();
	public void importFile(String fileName) throws IOException;
	public void exportFile(String fileName) throws IOException;
	public void save();
}
