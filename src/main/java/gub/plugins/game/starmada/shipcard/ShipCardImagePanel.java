/*
 * Swing image panel that shows a ship card built by ShipCardCreator from a ship's game-piece
 * attributes. Both setters store the attributes and rebuild the image, passing this panel as the
 * image source. The constructor only stores them, so no card is drawn until a setter runs.
 */
package gub.plugins.game.starmada.shipcard;

import gub.plugins.game.starmada.gp.StarmadaShipGamePieceAttributes;

import pd.pfranz.ui.JImagePanel;

/**
 * This is a JPanel that displays the ship card.
 * <p/>
 * TODO: Define dialog and interfaces to do custom editing of the chart.
 */
public class ShipCardImagePanel extends JImagePanel {
    private StarmadaShipGamePieceAttributes gamePieceAttribute;

    public ShipCardImagePanel(StarmadaShipGamePieceAttributes attribute) {
        this.gamePieceAttribute = attribute;
        setStyle(3);
    }

    /**
     * @return StarmadaShipGamePieceAttributes
     */
    public StarmadaShipGamePieceAttributes getAttrs() {
        return gamePieceAttribute;
    }

    public void setAttrs(StarmadaShipGamePieceAttributes attribute) {
        this.gamePieceAttribute = attribute;
        // createImage can return null, for null attributes or when the panel cannot make images
        // yet, and that null goes straight to setImage.
        setImage(ShipCardCreator.createImage(this, attribute));
    }

    /**
     * @return StarmadaShipGamePieceAttributes
     */
    public StarmadaShipGamePieceAttributes getGamePieceAttribute() {
        return gamePieceAttribute;
    }

    /**
     * Stores the attributes and redraws the ship card image.
     * @param attribute StarmadaShipGamePieceAttributes
     */
    public void setGamePieceAttribute(StarmadaShipGamePieceAttributes attribute) {
        this.gamePieceAttribute = attribute;
        setImage(ShipCardCreator.createImage(this, attribute));
    }
}
