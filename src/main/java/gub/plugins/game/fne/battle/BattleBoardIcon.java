/*
 * Displays one unit game piece as a fixed-size label whose icon is the piece's image scaled to the
 * counter size. The constructor stores the piece and the size before init, because image scaling
 * reads counterSize. Later, refresh rebuilds the icon from the piece's current image, and the
 * tooltip text is always fetched live from the piece.
 */
package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

public class BattleBoardIcon extends JLabel {
	UnitGamePiece gp;
	Dimension counterSize;

	public Dimension getCounterSize() { return counterSize; }
	/**
	 * Changing the size affects only later refresh calls; it does not resize the label.
	 */
	public void setCounterSize(Dimension d) { counterSize = d; }
	
	public BattleBoardIcon(UnitGamePiece ugp, Dimension counterSize) {
		super();
		gp = ugp;
		this.counterSize = counterSize;
		init(ugp);
	}
	
	private void init(UnitGamePiece ugp) {
		ImageIcon icon = getImageForGP(ugp);
		setIcon(icon);
		ToolTipManager.sharedInstance().registerComponent(this);
		// Placeholder only: the getToolTipText override returns the piece's own text instead.
		setToolTipText("text");
		setName(ugp.getID());
		setSize(counterSize);
		setPreferredSize(counterSize);
		setMinimumSize(counterSize);
		setMaximumSize(counterSize);
	}	

	protected ImageIcon getImageForGP(UnitGamePiece gp) {
		if (gp == null)
			return null;
		ImageIcon icon = null;
		// Any failure, including a null icon from the piece, is caught and logged. The icon then
		// holds whatever was assigned before the failure.
		try {
			icon = gp.getImageIcon();
	        Image img = icon.getImage() ;  
	        Image newImg = img.getScaledInstance( counterSize.width, counterSize.height,  java.awt.Image.SCALE_DEFAULT ) ;  
	        icon = new ImageIcon( newImg );
		} catch (Throwable t) {
			System.err.println("Cannot get image icon for " + gp.getPieceName());
			System.err.println("More info" + gp.toString());
			t.printStackTrace();
		}
		return icon;
	}
	public void refresh() {
		setIcon(getImageForGP(gp));
	}

	@Override
	public String getToolTipText() {
		return gp.getSinglePieceToolTipText();
	}

	
}
