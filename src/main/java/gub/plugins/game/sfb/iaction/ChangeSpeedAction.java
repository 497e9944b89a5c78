/*
 * Lets the local player announce speed changes for their own moving pieces for the coming impulse.
 * getUI gathers the local SFBMovingGamePiece instances into a ChangeSpeedPanel. save reads the
 * edited units back, compares each one's plotted speed against its current speed, and records the
 * IDs that change in speedChanges along with a summary and details order. execute later reads the
 * speed from each recorded piece's plot again and applies it, so save must run before execute.
 */
package gub.plugins.game.sfb.iaction;

import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.ui.ChangeSpeedPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ChangeSpeedAction extends ImpulseAction
{
	private static final long serialVersionUID = 5268554266095675471L;
	
	/**
	 * Holds piece IDs as Strings, since execute casts them that way; save fills it and execute
	 * reads it, and it is serialized with the action.
	 */
	List speedChanges = new ArrayList();
	
	public ChangeSpeedAction()
	{
		super();
	}
	
	public ChangeSpeedAction(List changes)
	{
		super();
		this.speedChanges = changes;
	}
	
	public JComponent getUI(SFBGameBoardController controller)
	{
		List allPieces = controller.getGamePieces(false);
		List localMovingPieces = new ArrayList();
		// The panel works on the impulse after the current one. For example, a current impulse of
		// 5 gives the panel 6, and save and execute then query the plot at 7.
		int impulse = ((SFBPlugin) controller.getGamePlugin()).getCurrentImpulse() + 1;
		for (int i = 0; i < allPieces.size(); i++)
		{
			GamePiece gp = (GamePiece) allPieces.get(i);
			if (gp.isLocal() && gp instanceof SFBMovingGamePiece)
			{
				localMovingPieces.add(allPieces.get(i));
			}
		}
		System.out.println("imp = " + impulse);
		return new ChangeSpeedPanel(localMovingPieces, impulse);
	}
	
	public boolean validate(SFBGameBoardController controller, JComponent ui)
	{
		return true;
	}
	
	public TextOrder save(SFBGameBoardController controller, JComponent panel, boolean simFlag)
	{
		List changedSpeedUnits = ((ChangeSpeedPanel) panel).getUnits();
		int impulse = ((SFBPlugin) controller.getGamePlugin()).getCurrentImpulse() + 1;
		StringBuilder summary = new StringBuilder();
		StringBuilder details = new StringBuilder();
		// Cleared first so that saving again does not add the same IDs twice.
		speedChanges.clear();
		if (changedSpeedUnits == null)
		{
			System.out.println("ChangeSpeedAction: No Units");
			// With no units the order is empty and speedChanges stays empty, so execute does
			// nothing.
			return new TextOrder("");
		}
		for (int i = 0; i < changedSpeedUnits.size(); i++)
		{
			SFBMovingGamePiece msgp = (SFBMovingGamePiece) changedSpeedUnits.get(i);
			SpeedPlot speedPlot = new SpeedPlot(msgp.getSpeedPlot());
			int newSpeed = speedPlot.getSpeed(impulse + 1);
			System.out.println("label = " + msgp.getLabel() + " current = " + msgp.getCurrentSpeed() + " new = " + newSpeed + " new pseudo = " + msgp.calcCurrentSpeed(newSpeed));
			// A piece is listed only when its computed pseudo speed differs from its current speed
			// and the plot lookup did not return Integer.MIN_VALUE.
			if
			(
				msgp.getCurrentSpeed() != msgp.calcCurrentSpeed(newSpeed)
				&&
				newSpeed != Integer.MIN_VALUE
			)
			{
				int pseudoSpeed = msgp.calcCurrentSpeed(newSpeed);
				this.speedChanges.add(msgp.getID());
				summary.append(msgp.getLabel());
				summary.append(" announces speed change to ");
				summary.append(newSpeed);
				details.append(msgp.getLabel());
				details.append(" changes speed to ");
				details.append(pseudoSpeed);
				// The summary shows the announced speed and the details show the pseudo speed. For
				// example, new 10 with pseudo 9 gives "announces speed change to 10 (Pseudo Speed
				// = 9)".
				if (pseudoSpeed != newSpeed)
				{
					summary.append(" (Pseudo Speed = ");
					summary.append(pseudoSpeed);
					summary.append(")");
				}
				summary.append("\n");
				details.append("\n");
			}
		}
		return new TextOrder(details.toString(), summary.toString());
	}
	
	public void execute(SFBGameBoardController controller)
	{
		int impulse = ((SFBPlugin) controller.getGamePlugin()).getCurrentImpulse() + 1;
		for (int i = 0; i < speedChanges.size(); i++)
		{
			SFBMovingGamePiece msgp = (SFBMovingGamePiece) controller.getGamePiece((String) speedChanges.get(i));
			// Pieces that are missing or not locally owned are skipped, so each client sets speeds
			// only on its own pieces.
			if (msgp != null && msgp.isLocalOwner())
			{
				SpeedPlot speedPlot = new SpeedPlot(msgp.getSpeedPlot());
				int newSpeed = speedPlot.getSpeed(impulse + 1);
				msgp.setActualSpeed(newSpeed);
			}
		}
	}
}
