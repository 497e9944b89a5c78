/*
 * Builds the visibility dialog on DlgModifiersVisibility by adding a ship-type panel and a ship
 * panel for the given game, then packs, centres and shows it from the constructor.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;

import java.awt.Frame;

import pd.sgbeal.ui.UIUtils;

public class DlgVisibility extends DlgModifiersVisibility {
	public DlgVisibility(Frame owner, GameController gcon) {
		super(owner, "Visibility", "Visibility");
		initVisibility(gcon);
	}
	
	protected void initVisibility(GameController gcon) {
		addModUI(new ShipTypeVisibilityPanel(gcon));
		addModUI(new ShipVisibilityPanel(gcon));
		
		pack();
        UIUtils.centerDialog(this);
        show();
	}
	
}
