/*
 * Stacks a bordered shuttle panel for every shuttle piece the controller reports, under an
 * optional shuttle image, inside a scroll pane. The same vertical container, shuttlePanel, is
 * later changed through the multi-piece interface, where pieces are added, repainted or removed by
 * matching IDs. Every child must therefore be a shuttle panel.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ShuttleSSDListPanel extends JPanel implements MultiPiecePanel {
    GameController gc;
    JPanel shuttlePanel;
    
    /**
     * Creates a panel that stacks one shuttle panel for each shuttle
     * piece known to the controller.
     */
    public ShuttleSSDListPanel(GameController gc) {
	this.gc = gc;
	init(gc);
    }
    
    protected void init(GameController gc) {
	Vector v = gc.getGamePieces(true);
	
	JPanel all = new JPanel();
	all.setLayout(new BorderLayout());
	
	shuttlePanel = new JPanel();
	shuttlePanel.setLayout(new BoxLayout(shuttlePanel,BoxLayout.Y_AXIS));
	
	for (int i = 0; i < v.size(); i++) {
	    // The filter runs before the cast, so non-shuttle pieces are skipped and only shuttles
	    // reach the cast.
	    if (!matchesListFilter((GamePiece)v.elementAt(i))) continue;
	    
	    FCShuttleGamePiece gp = (FCShuttleGamePiece)v.get(i);
	    
	    ShuttlePanel sp = new ShuttlePanel(gp);
	    
	    sp.setBorder(BorderFactory.createLineBorder(Color.black));
	    shuttlePanel.add(sp);
	}
	
	setLayout(new BorderLayout());
	setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
	
	ImageIcon icon = getTopImage();
	
	// A null icon from a failed load leaves the top empty; otherwise the image sits centred with
	// 10 pixels of space below it.
	if (icon != null) {
	    JLabel iconLabel = new JLabel(icon,SwingConstants.CENTER);
        
	    iconLabel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
	    add(iconLabel,BorderLayout.NORTH);
	}
	
	// Placing the stack at NORTH of an outer panel keeps it at its preferred height at the top of
	// the scroll view instead of stretching it over the viewport.
	all.add(shuttlePanel,BorderLayout.NORTH);
	add(new JScrollPane(all),BorderLayout.CENTER);
    }

    protected boolean matchesListFilter(GamePiece piece) {
        if (!(piece instanceof FCShuttleGamePiece)) return false;
        
        return true;
    }
    
    protected ImageIcon getTopImage() {
        ImageIcon icon = null;
        
        try {
            icon = Util.loadImage("data/fc/shuttle.gif",true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        
        return icon;
    }
    
    // --------------------------- MultiPiecePanel interface ----------------------
    
    /**
     * Counts the number of pieces managed by this component.
     */
    public int getNumOfPieces() {
	// Each child of shuttlePanel is one shuttle panel, so the child count is the piece count.
	return shuttlePanel.getComponentCount();
    }
    
    /**
     * Adds a piece to it
     */
    public void addPiece(GamePieceAttributes attr) {
	GamePiece gp = gc.getGamePiece(attr.getID());
	// Unknown IDs and non-shuttle pieces are ignored, so the cast below only sees shuttles.
	if ((gp == null) || !matchesListFilter(gp))  return;
	
	FCShuttleGamePiece l = (FCShuttleGamePiece)gp;
	ShuttlePanel sp = new ShuttlePanel(l);
	sp.setBorder(BorderFactory.createLineBorder(Color.black));
	shuttlePanel.add(sp);
    }

    public void selectPiece(GamePieceAttributes attr) {
    }
    
    public void renamePiece(String oldName, String newName) {
    }

    public boolean updatePiece(GamePieceAttributes attr) {
	int num = shuttlePanel.getComponentCount();
	
	for (int i = 0; i < num; i++) {
	    // The cast depends on init and addPiece having added only ShuttlePanel children.
	    ShuttlePanel panel = (ShuttlePanel)shuttlePanel.getComponent(i);
	    
	    // The first panel whose piece ID equals the attributes' ID is repainted; the method
	    // returns false whether or not one matched.
	    if (panel.getGamePiece().getID().equals(attr.getID())) {
		panel.repaint();

		return false;
	    }
	}
	
	return false;
    }

    /**
     * Removes the panel of the specified piece.
     */
    public void removePiece(GamePieceAttributes attr) {
	int num = shuttlePanel.getComponentCount();
	
	for (int i = 0; i < num; i++) {
	    ShuttlePanel panel = (ShuttlePanel)shuttlePanel.getComponent(i);
	    
	    // The loop stops at the first match, so with duplicate IDs only the earliest panel goes;
	    // no match leaves the list unchanged.
	    if (panel.getGamePiece().getID().equals(attr.getID())) {
		shuttlePanel.remove(panel);
		
		break;
	    }
	}
    }
    
    /**
     * Clears all the panels that have been passed to it.
     */
    public void clearPieceList() {
	// delete all the pieces in the table
	shuttlePanel.removeAll();
    }
}
