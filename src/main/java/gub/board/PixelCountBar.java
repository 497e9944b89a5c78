/*
 * A ruler-like strip that draws a line every iIncrement pixels along its length, in colorBars, on
 * an opaque white background. Orientation is fixed at construction, and getPreferredSize pins the
 * cross dimension to iSize so a layout can stretch only the length.
 */
package gub.board;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * PixelCountBar provides a border with distances of pixels shown in the border.
 */
public class PixelCountBar
	extends JComponent
	{

	// Display settings.
	int 
		iIncrement = 20,
		iSize = 10;
	Color
		colorBars = Color.blue,
		colorBG = Color.white;

		
	public static final boolean
		HORIZONTAL = true,
		VERTICAL   = false;
	
	private boolean 
		orientation = HORIZONTAL;
	
	/**
	 * @param orient true for horizontal, false for vertical orientation of the component.
	 */
	public PixelCountBar(boolean orient) {
		orientation = orient;
		setOpaque(true);
		setBackground(colorBG);
	}
	
	/**
	 * Create a PixelCountBar in horizontal mode.
	 */
	public PixelCountBar() {
		this(HORIZONTAL);
	}
	
	
	/**
	 * Paint our markers in the component based on orientation.  
	 */
	public void paintComponent(Graphics g) {
		if (g == null)
			return;
			
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(colorBars);
		if (orientation) {
			// With the default increment of 20 and a width of 70, lines are drawn at x = 0, 20, 40
			// and 60, and each stops two pixels short of the far edge.
			for(int x = 0, gCmpW = getSize().width; x < gCmpW; x+=iIncrement)
				g.drawLine(x,0,x,getSize().height-2);				
		} else {
			for(int y = 0, gCmpH = getSize().height; y < gCmpH; y+=iIncrement)
				g.drawLine(0,y,getSize().width-2,y);				
		}
	}
	
	
	/**
	 * @return Horizontal orientation means we keep the preferred width and use a fixed height.  
	 * Vertical orientation means we keep the preferred height and use a fixed width.  
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (orientation) {
			// Horizontal keeps the inherited preferred width and fixes the height at iSize, 10 by
			// default; vertical does the reverse.
			return new Dimension(d.width, iSize);
		}
		return new Dimension(iSize,d.height);
	}
	
}
