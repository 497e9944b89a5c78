/*
 * Draws one small square box with a black border whose fill colour shows its status. The size is
 * fixed on every size property, so layouts do not stretch it.
 */
package gub.plugins.game.sfb.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class PanelBox extends JLabel {
	public static final int EMPTY = 0;
	public static final int DEGRADATION = 1;
	public static final int FULL = 2;	
	private int status;
	private int boxSize;
	
	public PanelBox(int size) {
		this(size, EMPTY);
	}
	
	public PanelBox(int size, int status) {
		Dimension dim = new Dimension(size, size);
		setSize(dim);
		setPreferredSize(dim);
		setMinimumSize(dim);
		setMaximumSize(dim);
		setOpaque(true);
		setBorder(LineBorder.createBlackLineBorder());
		setStatus(status);
		boxSize = size;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * EMPTY is white, DEGRADATION red and FULL yellow; any other value is painted black.
	 */
	public void setStatus(int status) {
		this.status = status;
		switch (status) {
		case EMPTY:
			setBackground(Color.white);
			break;
		case DEGRADATION:
			setBackground(Color.red);
			break;
		case FULL:
			setBackground(Color.yellow);
			break;
		default:
			setBackground(Color.black);
		}
	}
	
}
