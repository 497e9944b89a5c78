/*
 * An impulse action that offers no UI: getUI and save throw UnsupportedOperationException and
 * validate always returns false. It is meant to be built in code with a turn impulse and then
 * executed; execute hands the stored turn impulse to the controller's SFBPlugin and then clears
 * that plugin's impulse status.
 */
package gub.plugins.game.sfb.iaction;

import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.SFBPlugin;

import javax.swing.JComponent;

public class SetImpulseAction extends ImpulseAction
{
	static final long serialVersionUID = 6198133183782724143L;
	/**
	 * Holds the value set by the constructor or by setTurnImpulse, and execute reads it; it may be
	 * null if null was passed in.
	 */
	private SFBGameBoardAttributes.TurnImpulse turnImpulse;
	
	/**
	 * Create an action that sets the current turn impulse.
	 * @param ti the turn impulse to set
	 */
	public SetImpulseAction(SFBGameBoardAttributes.TurnImpulse ti)
	{
		super();
		setTurnImpulse(ti);
	}

	@Override
	public JComponent getUI(SFBGameBoardController c)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean validate(SFBGameBoardController c, JComponent j)
	{
		return false;
	}
	@Override
	public TextOrder save(SFBGameBoardController c, JComponent j,
			boolean verbose)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	@Override
	public void execute(SFBGameBoardController c)
	{
		// The controller's game plugin must be an SFBPlugin, or this cast throws
		// ClassCastException.
		SFBPlugin gp = (SFBPlugin)c.getGamePlugin();
		gp.setTurnImpulse(turnImpulse, false);
		// The status is cleared only after the new turn impulse has been set.
		gp.clearImpulseStatus();

	}

	/**
	 * @return the turnImpulse
	 */
	public SFBGameBoardAttributes.TurnImpulse getTurnImpulse()
	{
		return turnImpulse;
	}

	/**
	 * @param turnImpulse the turnImpulse to set
	 */
	public void setTurnImpulse(SFBGameBoardAttributes.TurnImpulse turnImpulse)
	{
		this.turnImpulse = turnImpulse;
	}
	
	

}
