/*
 * Fleet-specific stack manager. It reuses ManageStacks with fleet titles and limits new stack
 * pieces to piece definitions whose breakdown ends in "Fleet". The chosen name and breakdown
 * become a new stack tree entry.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.stack.CreateStackPieceDlg;
import gub.gp.stack.ManageStacks;
import gub.gp.stack.StackTreeModel;
import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.util.ArrayList;

public class ManageFleets extends ManageStacks
{
	public ManageFleets(Frame owner, GamePiece[] gps, GameController gc)
	{
		super(owner, "Manage Fleets", "Fleets", gps, gc);
	}

	public StackTreeModel.TreePieceInfo createStackPiece()
	{
		// show list of pieces to choose from
		GamePlugin.GamePieceDefinition[] gpds = this.gc.getGamePlugin().getGamePieceDefs();
		ArrayList fleets = new ArrayList();
		for (int i = 0; i < gpds.length; i++)
		{
			// Only definitions whose total breakdown ends with "Fleet" are offered, so the dialog
			// lists fleet types alone.
			if (gpds[i].getTotalBreakdown().endsWith("Fleet"))
			{
				fleets.add(gpds[i]);
			}
		}
		CreateStackPieceDlg csp = new CreateStackPieceDlg((Frame)this.getOwner(), "Select Fleet Type", fleets);
		// Returning null when the dialog is cancelled means no stack piece is created.
		if (csp.wasCancelled())
			return null;
		return StackTreeModel.createStackTreePieceInfo(
	 		csp.getPieceName(), csp.getDefinition().getTotalBreakdown());
   	}
}
