/*
 * Turns the shuttle launch choices made in a MultiShipShuttleLaunchPanel into a text order, and
 * later carries them out. getUI builds the panel and validate asks it to check its targeting. save
 * reads the panel's map of ship id to ShuttleTargetSelection arrays into shuttleOrders and writes
 * a summary text and a detail text. execute walks that same map and calls launchShuttles on each
 * ship. save must run before execute, because execute does nothing while shuttleOrders is still
 * null.
 */
package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.gp.MultiShipShuttleLaunchPanel;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.ShuttleTargetSelection;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

public class LaunchShuttlesAction extends ImpulseAction
{
	private static final long serialVersionUID = 4480510161977078105L;
	/**
	 * Maps each ship id String to a ShuttleTargetSelection array; it is set only in save and read
	 * in execute.
	 */
	Map shuttleOrders;

	public JComponent getUI(SFBGameBoardController c)
	{
		return new MultiShipShuttleLaunchPanel(c, null);
	}
	public boolean validate(SFBGameBoardController c, JComponent j)
	{
		MultiShipShuttleLaunchPanel p = (MultiShipShuttleLaunchPanel)j;
		return p.validateTargeting();
	}
	public TextOrder save(SFBGameBoardController c, JComponent jc, boolean verbose)
	{
		MultiShipShuttleLaunchPanel p = (MultiShipShuttleLaunchPanel)jc;
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();

		// Keeping the selection in the field is what lets a later execute act on it without the
		// panel.
		shuttleOrders = p.getTargetSelection();

		// When nothing is selected the order holds two empty strings and execute will return at
		// once.
		if(shuttleOrders == null)
			return new TextOrder(sb.toString(), sb2.toString());
		String shipId;
		SFBShipGamePiece sp;
		ShuttleTargetSelection ST[];
		// sb gets one line per ship and sb2 gets one line per launched item, so two ships
		// launching 2 and 1 items give 2 summary lines and 3 detail lines.
		for(Iterator it = shuttleOrders.keySet().iterator(); it.hasNext();)
		{
			shipId = (String) it.next();
			sp = (SFBShipGamePiece) c.getGamePiece(shipId);
			// The map's values must be ShuttleTargetSelection arrays, or this cast throws
			// ClassCastException.
			ST = (ShuttleTargetSelection[]) shuttleOrders.get(shipId);

			sb.append(sp.getLabel());
			sb.append(" is launching ");
			sb.append(ST.length);
			sb.append(" shuttle(s)/fighter(s)/drogues(s)\n");

			for(int j = 0; j < ST.length; ++j)
			{
				sb2.append("  ");
				sb2.append(sp.getLabel());
				sb2.append(" launches ");
				sb2.append(ST[j].getName());
				sb2.append(", Location: ");
				sb2.append(sp.getBoardLocationString());
				// The facing is appended straight after the location string, with no separator
				// between them.
				sb2.append(ST[j].getFacing());
				sb2.append(" Speed: ");
				sb2.append(ST[j].getSpeed());
				sb2.append("\n");
			}
		}
		return new TextOrder(sb.toString(), sb2.toString());
	}

	public void execute(SFBGameBoardController c)
	{
		if(shuttleOrders == null)
			return;
		String shipId;
		SFBShipGamePiece sp;
		ShuttleTargetSelection ST[];
		for(Iterator<String> it = shuttleOrders.keySet().iterator(); it.hasNext();)
		{
			shipId = it.next();
			sp = (SFBShipGamePiece) c.getGamePiece(shipId);
			if(sp == null)
				continue;
			ST = (ShuttleTargetSelection[]) shuttleOrders.get(shipId);
			// Every selection in the array goes to the ship in a single call, with "Shuttle" as
			// the second argument.
			sp.launchShuttles(ST, "Shuttle");
		}
	}

}
