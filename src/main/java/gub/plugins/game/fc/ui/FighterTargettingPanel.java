/*
 * Narrows the general targetting panel to boxes of kind 59 and turns the chosen selections into
 * launches. After the base action runs, each selected entry is tagged Fighter and passed to its
 * source ship's launchShuttle.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Iterator;
import java.util.List;

/**
 * An extension of the TargettingPanel that only accepts boxes of the 
 * kind used for launching fighters.
 */
public class FighterTargettingPanel extends TargettingPanel {
	
	public FighterTargettingPanel( GameController gc ) {
		super(gc);
		// The targets control is disabled as soon as the panel is built.
		targets.setEnabled(false);
	}
	
	protected MultiTargetTable createTable() {
		return new MultiTargetTable(5);
	}
	
	protected String getButtonMessage() {
		return "Launch !!";
	}
	
	protected boolean validBox( GamePiece gp, SSD.Box box ) {
		// A box must first pass the base panel's checks before its kind is tested.
		if ( !super.validBox(gp, box) ) {
			return false;
		}
		
		return box.getKind() == 59;
	}	
	
	protected void executeAction() {
		// The selection list is fetched before the base action runs, and the launches use that
		// list.
		List list = this.targetTable.getTargetSelection();
		StringBuffer sb = new StringBuffer();
		
		super.executeAction();
		
		for ( Iterator iter = list.iterator(); iter.hasNext(); ) {
			MultiTargetSelection mts = (MultiTargetSelection)iter.next();
			FCShipGamePiece src = (FCShipGamePiece) mts.getGamePiece();
			mts.setType("Fighter");
			src.launchShuttle(mts);
		}
	}
}
