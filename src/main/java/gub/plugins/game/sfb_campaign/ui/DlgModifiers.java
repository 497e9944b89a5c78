/*
 * Fills the shared modifiers dialog with a terrain tab and a hex visibility tab, in that order,
 * then packs, centers and shows it. The parent dialog is modal, so the constructor returns only
 * after OK or Cancel closes it.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;

import java.awt.Frame;

import pd.sgbeal.ui.UIUtils;

public class DlgModifiers extends DlgModifiersVisibility
{
	public DlgModifiers( Frame parent, GameController gc )
	{
		super(parent, "Visibility Modifiers", "Modifiers");
		initModifiers(gc);
	}
	//	+----------------------------------------------------------------------+
	//	|                               initModifiers                          |
	//	+----------------------------------------------------------------------+
	protected void initModifiers(GameController gc)
	{
		addModUI(new TerrainModifierPanel(gc));
		addModUI(new HexVisibilityModifierPanel(gc));
		pack();
		UIUtils.centerDialog(this);
		show();
	}
}
