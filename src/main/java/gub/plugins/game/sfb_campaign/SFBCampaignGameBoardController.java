/*
 * Board controller for the campaign plugin that builds SFBCampaignGameBoard instances and, before
 * a game loads, converts attributes of any other type into SFBCampaignGameBoardAttributes so the
 * board's casting accessors work.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

import pd.pfranz.util.BeanUtils;

public class SFBCampaignGameBoardController extends GameBoardController
{
	public SFBCampaignGameBoardController(final GenericMessageListener genericMessageListener, Properties props, GamePlugin plugin)
	{
		super(genericMessageListener, props,plugin);
	}
	
	public GameBoard createGameBoard()
	{
		return new SFBCampaignGameBoard(this);
	}

	public void loadGame(GameBoardAttributes attrs, boolean offline)
	{
		if(attrs != null && (attrs instanceof SFBCampaignGameBoardAttributes == false) )
		{
			SFBCampaignGameBoardAttributes newAttr = new SFBCampaignGameBoardAttributes(getGamePlugin().getPluginId());
			try
			{
				// Fields are copied onto fresh campaign attributes; if copying fails the trace is
				// printed and the original attributes load unchanged.
				BeanUtils.copyBeanFields(attrs, newAttr);
				attrs = newAttr;
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		super.loadGame(attrs,offline);
	}
}
