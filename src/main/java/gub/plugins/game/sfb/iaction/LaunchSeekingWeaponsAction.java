/*
 * Shared base for launching seeking weapons from one box type; subclasses supply
 * getSeekingWeaponType and the value of boxType. getUI builds a multi-ship launch panel for
 * boxType and restores any saved selections. save reads the selections back into
 * seekingWeaponOrders, keyed by piece ID with an array per piece, and writes a count line per ship
 * plus one line per weapon. execute hands each piece's array to launchExpendables along with the
 * counter type for boxType.
 */
package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.MultiShipLaunchSeekingWeaponPanel;
import gub.plugins.game.sfb.gp.MultiShipTargetSelection;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.ShipTargetSelection;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

public abstract class LaunchSeekingWeaponsAction extends ImpulseAction
{
	private static final long serialVersionUID = -5762368705001674677L;

	/**
	 * Not assigned in this class, so it stays 0 unless a subclass sets it.
	 */
	int boxType;
	/**
	 * Piece ID mapped to that piece's array of selections. It is written by save and read by getUI
	 * and execute.
	 */
	Map seekingWeaponOrders;
	
	public JComponent getUI(SFBGameBoardController controller)
	{
		MultiShipLaunchSeekingWeaponPanel mslswp = new MultiShipLaunchSeekingWeaponPanel((SFBPlugin) controller.getGamePlugin(), boxType);
		if (seekingWeaponOrders != null)
		{
			mslswp.setTargetSelection(seekingWeaponOrders);
		}
		return mslswp;
	}
	
	public boolean validate(SFBGameBoardController controller, JComponent ui)
	{
		MultiShipLaunchSeekingWeaponPanel panel = (MultiShipLaunchSeekingWeaponPanel) ui;
		return panel.validateTargeting();
	}
	
	public TextOrder save(SFBGameBoardController controller, JComponent panel, boolean simFlag)
	{
		MultiShipLaunchSeekingWeaponPanel mslswp = (MultiShipLaunchSeekingWeaponPanel) panel;
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		
		// Overwritten on every save. A null result leaves both builders empty, so the order has
		// empty texts and execute does nothing.
		seekingWeaponOrders = mslswp.getTargetSelection();
		if (seekingWeaponOrders != null)
		{
			for (Iterator i = seekingWeaponOrders.keySet().iterator(); i.hasNext();)
			{
				String gpid = (String) i.next();
				SFBMovingGamePiece mgp = (SFBMovingGamePiece) controller.getGamePiece(gpid);
				MultiShipTargetSelection[] mstss = (MultiShipTargetSelection[]) seekingWeaponOrders.get(gpid);
				sb1.append(mgp.getLabel());
				sb1.append(" is launching ");
				sb1.append(mstss.length);
				sb1.append(" ");
				sb1.append(getSeekingWeaponType());
				sb1.append("(s)\n");
				for (int j = 0; j < mstss.length; j++)
				{
					MultiShipTargetSelection mstss2 = mstss[j];
					sb2.append(mgp.getLabel());
					sb2.append(" launches ");
					sb2.append(getSeekingWeaponType());
					sb2.append(" ");
					sb2.append(mstss2.getName());
					sb2.append(", Location: ");
					sb2.append(mgp.getBoardLocationString());
					// The facing is appended straight after the location string with no separator.
					sb2.append(mstss2.getFacing());
					sb2.append("\n");
				}
			}
		}
		return new TextOrder(sb1.toString(), sb2.toString());
	}
	
	public void execute(SFBGameBoardController controller)
	{
		if (seekingWeaponOrders != null)
		{
			for (Iterator i = seekingWeaponOrders.keySet().iterator(); i.hasNext();)
			{
				String gpid = (String) i.next();
				SFBMovingGamePiece mgp = (SFBMovingGamePiece) controller.getGamePiece(gpid);
				if (mgp == null)
					continue;
				// The stored array is passed as ShipTargetSelection[], so the panel's map values
				// must be arrays of that type.
				mgp.launchExpendables((ShipTargetSelection[]) seekingWeaponOrders.get(gpid), getCounterType(boxType), boxType);
			}
		}
	}
	/**
	 * Delegates to the panel's static mapping from box kind to counter type.
	 */
	public String getCounterType(int kind)
	{
		return MultiShipLaunchSeekingWeaponPanel.getCounterType(kind);
	}
	
	public abstract String getSeekingWeaponType();
}
