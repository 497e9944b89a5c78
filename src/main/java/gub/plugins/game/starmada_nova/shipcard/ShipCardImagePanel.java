/*
 * Swing panel showing the rendered card for one ship's attributes. Each setter stores the
 * attributes and replaces the shown image through ShipCardCreator.createImage. The constructor
 * only stores them, so no card appears until a setter is called.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import pd.pfranz.ui.JImagePanel;

public class ShipCardImagePanel extends JImagePanel
{
	private StarmadaShipGamePieceAttributes gamePieceAttribute;

	public ShipCardImagePanel(StarmadaShipGamePieceAttributes gamePieceAttributes) {
		gamePieceAttribute = gamePieceAttributes;
		setStyle(3);
	}
	
	public StarmadaShipGamePieceAttributes getAttrs() {
		return gamePieceAttribute;
	}

	public void setAttrs(StarmadaShipGamePieceAttributes gamePieceAttributes) {
		gamePieceAttribute  = gamePieceAttributes;
		setImage(ShipCardCreator.createImage(this,gamePieceAttributes));
	}

	public StarmadaShipGamePieceAttributes getGamePieceAttribute() {
		return gamePieceAttribute;
	}

	public void setGamePieceAttribute(StarmadaShipGamePieceAttributes gamePieceAttributes){
		gamePieceAttribute = gamePieceAttributes;
		setImage(ShipCardCreator.createImage(this,gamePieceAttributes));
	}
	
}
