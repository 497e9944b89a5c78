/*
 * Game panel whose controller is the campaign board controller, created with the global properties
 * and no message listener.
 */
package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;

public class SFBCampaignGamePanel extends GamePanel
{
	public SFBCampaignGamePanel(ChatFrame chatFrame,Configuration config)
	{
		super(chatFrame,config);
	}
	
	public void initGameBoardController(GamePlugin plugin)
	{
		controller = new SFBCampaignGameBoardController(null, GUB.getGUB().getProperties(),plugin);
	}
}
