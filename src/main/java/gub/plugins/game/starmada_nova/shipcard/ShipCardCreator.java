/*
 * Renders a ship's status card as an AWT image from its game-piece attributes. It draws shield and
 * hull damage tracks, thrust and weapon tracks, special-trait text, per-trait tracking boxes and a
 * weapon battery table. createImage walks down the page with a running y position and calls the
 * table and text helpers. Each helper draws at a given top-left point and returns its size so the
 * caller can advance. All helpers measure text with the shared static font, so the Graphics2D must
 * have that font set, as createImage does before it draws.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;
import gub.plugins.game.starmada_nova.SpecialTrait;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * Creates the ship card
 */
public class ShipCardCreator {
	/**
	 * Text widths and heights everywhere are measured with this font rather than the Graphics2D's
	 * own, so drawing in another font would misplace labels and boxes.
	 */
	static final Font font = new Font("SansSerif", Font.BOLD, 12);
	/**
	 * Gap in pixels between boxes and between box groups, also added below each table as part of
	 * its returned height.
	 */
	static final int  cellSpacing = 6;
	/**
	 * Vertical gap between card sections, and horizontal gap between the thrust and weapon tracks.
	 */
	static final int  tableSpacing = 30;
	/**
	 * Gap between a label's baseline and the top of the table drawn beneath it.
	 */
	static final int  lineSpacing = 6;
	static final int  labelIndent = 3;
	static final int  boxSpacing = 3;
	static final int  outerLineThickness = 3;
	static final int  innerLineThickness = 1;
	static final int  hullLocX = 10;
	static final int  hullLocY = 15;
	static final int  startStatusBoxX = 5;
	static final int  GRID_MAXROW = 3;
	static final int  GRID_MAXCOL = 6;

	/** Max number of shield track items * */
	static final int  MAX_SHIELD_ROWS = 5;
	
	/**
	 * Draws a string at the indicated loc and returns the bounding box for that string.
	 * 
	 * @param g
	 * @param s
	 * @param locX
	 * @param locY
	 * @return bounding box
	 */
	public static Rectangle2D drawString(Graphics2D g,String s,int locX,int locY) 
	{
		// Measures with the static font but draws with the Graphics2D's current font, so the
		// bounds match only when that font is set; the bounds are relative to the baseline, not a
		// page position.
		g.drawString(s, locX, locY);
		return font.getStringBounds(s,g.getFontRenderContext());
	}
	
	/**
	 * Draws a string "rowHeight" high starting at the indicated loc
	 * @param g
	 * @param s
	 * @param locX
	 * @param locY
	 */
	public static void drawString(Graphics2D g,String s,int locX,int locY,int rowHeight) 
	{
		Rectangle2D r = font.getStringBounds(s,g.getFontRenderContext());
		// The y of drawString is a baseline, so adding the text height and then half the spare
		// space centres the text vertically; text 15 high in a row of 21 gets its baseline at locY
		// + 18.
		g.drawString(s, locX, locY+(int)r.getHeight()+(rowHeight-(int)r.getHeight())/2);
	}
	
	/**
	 * Centers s in the row starting at the indicated loc
	 * 
	 * @param g
	 * @param s
	 * @param locX
	 * @param locY
	 * @param columnWidth
	 * @param rowHeight
	 */
	public static void drawStringCenter(Graphics2D g,String s,int locX,int locY,int columnWidth,int rowHeight) 
	{
		Rectangle2D r = font.getStringBounds(s,g.getFontRenderContext());
		FontMetrics metrics = g.getFontMetrics();
		// The x offset is half the unused column width, so text 7 wide in a column of 15 starts 4
		// in. Subtracting the descent raises the baseline so that the whole text box, tails
		// included, is centred in the row.
		g.drawString(s, locX+(columnWidth-(int)r.getWidth())/2, locY+(int)r.getHeight()+(rowHeight-(int)r.getHeight())/2-metrics.getDescent());
	}
	
	/**
	 * Centers the string on the line(rowheight high)
	 * 
	 * @param g
	 * @param s
	 * @param locX
	 * @param locY
	 * @param rowWidth
	 */
	public static void drawStringCenterLine(Graphics2D g,String s,int locX,int locY,int rowWidth,int doNothing) 
	{
		Rectangle2D r = font.getStringBounds(s,g.getFontRenderContext());

		// Centres only horizontally; the baseline is one text height below locY, so the text hangs
		// just under that line.
		g.drawString(s, locX+(rowWidth-(int)r.getWidth())/2, locY+(int)r.getHeight());
	}
	
	
	public static void drawWrappedString(Graphics g, String s, int locX, int locY,int spacey,int width)
	{
		FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
	    
        int curX = locX;
        int curY = locY;
        
        // Words come from splitting on single spaces, so consecutive spaces give empty words that
        // still advance by one space width.
        String[] words = s.split(" ");

        for (String word : words) {
            // The width includes a trailing space, so the gap after each word counts both in the
            // edge test and in the advance.
            int wordWidth = fm.stringWidth(word+" ");
            // wrap to the next line when the word would pass the right edge
            if (curX + wordWidth >= locX + width){
            	// locY is the first baseline; each wrap moves down one font line height plus
            	// spacey.
            	curY += lineHeight+spacey;
                curX = locX;
            }

            g.drawString(word, curX, curY);
            
            curX += wordWidth;
        }
	}
	
	/**
	 * This paints the image for the given card attributes.
	 * 
	 * @param comp
	 * @param gpa
	 * @return the card image, or null if there are no attributes or no image could be created
	 */
	public static Image  createImage(JComponent comp,StarmadaShipGamePieceAttributes gpa)
	{
		// Fixed scratch canvas: nothing laid out beyond 1000 pixels in either direction is drawn.
		final int width = 1000;
		final int height = 1000;
        
		if (gpa == null) return null;
		
		// Component.createImage returns null when the component is not displayable, hence this
		// check.
		Image im = comp.createImage(width,height);
		if (im == null) return null;
		
		Graphics2D g2 = (Graphics2D)im.getGraphics();
		// curY holds the baseline of the next label; each section advances it by the table height,
		// lineSpacing and one label height.
		int curY = hullLocY;

		g2.setFont(font);
		
		// SHIELD TRACK
		g2.setColor(Color.BLACK);
		Rectangle2D r = drawString(g2,"SHIELDS", 10+labelIndent, curY);
		Dimension d = drawTable(g2,hullLocX, curY + lineSpacing,gpa.getOriginalShieldTrack(), gpa.getShieldTrack());

		// Labels are drawn at a baseline, so subtracting the label height puts the top of the
		// status frame at the top of the SHIELDS text.
		int boxTopY = hullLocY -(int) r.getHeight();
		// HULL TRACK
		curY += d.height+lineSpacing+(int) r.getHeight();
		r = drawString(g2,"HULL",hullLocX+labelIndent, curY);
		d = drawTable(g2,hullLocX, curY + lineSpacing,gpa.getOriginalHullTrack(), gpa.getHullTrack());

		// ENGINE TRACK
		int boxWidth = d.width*2;
		curY+=d.height+lineSpacing+(int)r.getHeight();

		drawString(g2,"THRUST",hullLocX+labelIndent, curY);
		d = drawTrackTable(g2,hullLocX, curY + lineSpacing,gpa.getEngineTrack(),0);
		
		// WEAPON TRACK
		r = drawString(g2,"WEAPONS",hullLocX+labelIndent+d.width+tableSpacing, curY);
		// The weapon track sits to the right of the thrust track, offset by the thrust table's
		// width plus tableSpacing.
		d = drawTrackTable(g2,hullLocX+d.width+tableSpacing, curY + lineSpacing,gpa.getWeaponTrack(), 0);
		// boxBottom includes one label height for the next baseline, which the frame height below
		// subtracts again.
		int boxBottom = curY + d.height + lineSpacing+(int) r.getHeight();

		
		
		// TRACK BOX
		Stroke s = g2.getStroke();
		g2.setStroke(new BasicStroke(outerLineThickness));
		g2.drawRect(startStatusBoxX,boxTopY,boxWidth,boxBottom-boxTopY-(int) r.getHeight());
		g2.setStroke(s);
		
		
		// SPECIALS
		curY= boxBottom+tableSpacing;
		r = drawString(g2,"SPECIALS",hullLocX+labelIndent, curY);
		
		// The specials box is always four label heights tall, whatever the length of the single
		// trait string it wraps.
		drawTextBox(g2,gpa.getSpecialTraits(),startStatusBoxX,curY + lineSpacing,boxWidth, (int) r.getHeight()*4);
		// Skips the box and its gap, then adds one label height so that curY is again a baseline.
		curY+=(int) r.getHeight()*4+lineSpacing+(int) r.getHeight()+tableSpacing;
		
		
		// TRACKING
		SpecialTrait[] originalTrackingTraitsList  = gpa.getOriginalTrackingTraitsList();
		// The current list is read at the same index as the original list, so it must have at
		// least as many entries, in the same order.
		SpecialTrait[] trackingTraitsList  = gpa.getTrackingTraitsList();
		int attrYstart= curY;
		int attrYstart2= attrYstart;
		boolean firstLine = true;
		for(int i=0;i<originalTrackingTraitsList.length;i++){
			r = drawString(g2,originalTrackingTraitsList[i].getTrait(), hullLocX+labelIndent, curY);
			// Only the first trait sets the frame top, one label height above its baseline; with
			// no traits attrYstart2 stays at curY and the frame is zero high.
			if(firstLine){
				attrYstart2= attrYstart - (int) r.getHeight();
				firstLine = false;
			}
			// Each trait shows its original count as boxes in groups of five, with the difference
			// from its current count filled in.
			d = drawTrackableTable(g2,hullLocX+labelIndent, curY + lineSpacing,originalTrackingTraitsList[i].getNumOf(),trackingTraitsList[i].getNumOf());
			curY += d.height+lineSpacing+(int) r.getHeight();

		}
		int attrYheight= curY-attrYstart2;
		
		// WEAPONS
		int weaponystart = curY+tableSpacing;
		
		// Headers are drawn one text height above weaponystart, between the tracking frame and the
		// weapon rows that begin lineSpacing lower.
		drawWeaponTitle(g2,hullLocX, weaponystart,boxWidth);
		BatteryWeaponTracking[] BatteryWeaponTrackingist = gpa.getWeaponBatteries();
		curY=weaponystart + lineSpacing;

		int attrWeaponYstart= curY;
		
		for(BatteryWeaponTracking wt:BatteryWeaponTrackingist){
			// Each battery returns one row height per firing mode, so batteries stack with no gap.
			d = drawWeapon(g2,hullLocX, curY, wt,boxWidth);
			curY +=d.height;
		}
		int attrWeaponYheight= curY-attrWeaponYstart;
		
		
		// RECTANGLES
		
		s = g2.getStroke();
		g2.setStroke(new BasicStroke(outerLineThickness));
		//Tracking
		g2.drawRect(startStatusBoxX,attrYstart2,boxWidth,attrYheight);
		//Weapons
		g2.drawRect(startStatusBoxX,attrWeaponYstart,boxWidth,attrWeaponYheight);

		g2.setStroke(s);
		
		// size image
		g2.dispose();
		Image container = comp.createImage(boxWidth+hullLocX+cellSpacing+cellSpacing,curY+tableSpacing+lineSpacing);
		Graphics cg = container.getGraphics();
		cg.drawImage(im,0,0,comp);
		cg.dispose();
		
		return container;
	}


	/**
	 * Draws s wrapped inside a box starting at x,y.
	 * 
	 * @param g2
	 * @param s
	 * @param locX
	 * @param locY
	 * @param width
	 * @param height
	 */
	protected static void drawTextBox(Graphics2D g2, String s, int locX, int locY,int width,int height)
	{
		Stroke st = g2.getStroke();
		// Text starts one text height plus lineSpacing below the frame top, inset by boxSpacing.
		// It wraps cellSpacing short of the frame width, with cellSpacing added between lines.
		drawWrappedString(g2,s,locX+boxSpacing,locY+ (int)font.getStringBounds("XX",g2.getFontRenderContext()).getHeight()+lineSpacing,cellSpacing,width-cellSpacing);

		g2.setStroke(new BasicStroke(outerLineThickness));
		// The frame is drawn after the text with the thick stroke, and the caller's stroke is
		// restored afterwards.
		g2.drawRect(locX, locY, width,height);
		
		g2.setStroke(st);
	}

	
	
	/**
	 * Draws a damage table starting at x,y and return damage rectangle.
	 * 
	 * @param g2
	 * @param locX
	 * @param locY
	 * @param trackOriginal
	 * @param track
	 * @return
	 */
	protected static Dimension drawTable(Graphics2D g2, int locX, int locY, int[] trackOriginal,int[] track)
	{
		Dimension d= new Dimension();
	
		// Box size is the height of the digit string, giving square cells that scale with the
		// font.
		Rectangle2D r = font.getStringBounds("0123456789",g2.getFontRenderContext());

		// damage TABLE
		int sizex = (int) r.getHeight();
		int sizey = (int) r.getHeight();
		// Each track entry reserves room for five boxes, whatever its own count.
		int width = (sizex+cellSpacing)*5;
		Stroke st = g2.getStroke();
		g2.setStroke(new BasicStroke(innerLineThickness));

		int curX = locX;
		for (int i = 0; i < trackOriginal.length; i++) 
		{
			int hits     = trackOriginal[i];
			// Lost boxes are original minus current, filled from the left; track must be at least
			// as long as trackOriginal. Original {5,3} with current {3,3} gives a group of five
			// with two filled, then three empty boxes.
			int damaged  = (trackOriginal[i]-track[i]);
			for (int j=0; j<hits;j++) 
			{
				g2.drawRect(curX+j*(sizex+cellSpacing), locY, sizex, sizey);
				if((j<damaged))
				{
					g2.fillRect(curX+j*(sizex+cellSpacing), locY, sizex, sizey);
				} 
			}
			
			curX+=width+cellSpacing;
		}			
		g2.setStroke(st);
		
		// The width covers every group including its trailing gap; the height is one box plus
		// cellSpacing.
		d.setSize(curX-locX,sizey+cellSpacing);
		return d;
	}

	/**
	 * Draws each track value centred in its own square box, in one row from left to right, and
	 * returns the row's width and height.
	 */
	protected static Dimension drawTrackTable(Graphics2D g2, int locX, int locY, int[] track,int nothing)
	{
		Dimension d= new Dimension();
	
		Rectangle2D r = font.getStringBounds("0123456789",g2.getFontRenderContext());

		// damage TABLE
		int sizex = (int) r.getHeight();
		int sizey = (int) r.getHeight();
		int width = (sizex+cellSpacing)*5;
		Stroke st = g2.getStroke();
		g2.setStroke(new BasicStroke(innerLineThickness));

		for (int i = 0; i < track.length; i++) 
		{
			int hits     = track[i];
			drawStringCenter(g2,(""+hits),locX+i*(sizex+cellSpacing), locY,sizex,sizey);
			g2.drawRect(locX+i*(sizex+cellSpacing), locY, sizex, sizey);
		}			
		g2.setStroke(st);
		
		d.setSize(track.length*(sizex+cellSpacing),sizey+cellSpacing);
		
		
		return d;
	}
	
	
	
	
	
	/**
	 * Draws a damage table in groups of five boxes starting at x,y and return damage rectangle.
	 * 
	 * @param g2
	 * @param locX
	 * @param locY
	 * @param total
	 * @param remaining
	 * @return
	 */
	protected static Dimension drawTrackableTable(Graphics2D g2, int locX, int locY, int total,int remaining)
	{
		Dimension d= new Dimension();
	
		Rectangle2D r = font.getStringBounds("0123456789",g2.getFontRenderContext());

		// damage TABLE
		int sizex = (int) r.getHeight();
		int sizey = (int) r.getHeight();
		int width = (sizex+cellSpacing)*5;
		Stroke st = g2.getStroke();
		g2.setStroke(new BasicStroke(innerLineThickness));

		int curX = locX;
		// Boxes lost: total minus remaining.
		int lost  = total-remaining;
		for (int i = 0; i < total; i+=5) 
		{
			int hits     = total-i;
			// Groups hold at most five boxes, and damaged may exceed five or go negative. Total 12
			// with 4 remaining gives groups of 5 filled, then 3 of 5 filled, then 2 empty.
			if(hits>5) hits=5;
			
			int damaged  = lost-i;
			for (int j=0; j<hits;j++) 
			{
				g2.drawRect(curX+j*(sizex+cellSpacing), locY, sizex, sizey);
				if((j<damaged))
				{
					g2.fillRect(curX+j*(sizex+cellSpacing), locY, sizex, sizey);
				} 
			}
			
			curX+=width+cellSpacing;
		}			
		g2.setStroke(st);
		
		// The width is one five-box slot plus a gap per group, so a total of 0 returns zero width.
		d.setSize(curX-locX,sizey+cellSpacing);
		return d;
	}
	/**
	 * Draws one row per firing mode of a battery: name and traits on the left, range in a
	 * right-aligned column, and on the first row only the battery's arc summary in the column to
	 * its left.
	 */
	protected static Dimension drawWeapon(Graphics2D g2, int locX, int locY,BatteryWeaponTracking wt,int w)
	{
		Dimension d = new Dimension();
		
		Rectangle2D rX = font.getStringBounds("XXXX",g2.getFontRenderContext());
		// Column widths come from fixed sample strings rather than the real text, so the columns
		// line up across batteries and with the headers from drawWeaponTitle.
		Rectangle2D rRange = font.getStringBounds("X-XX-XX-XX-X",g2.getFontRenderContext());
		Rectangle2D rArcs = font.getStringBounds("[WW0][WW0][WW0][WW0][WW0]",g2.getFontRenderContext());
		int rowHeight = (int) rX.getHeight()+lineSpacing;
		int rowWidth = (int) rX.getWidth()+lineSpacing;
		
		// The range column ends at locX+w, and the arcs column ends where the range column begins.
		int startArcs= locX+w-(int)(rRange.getWidth()+rArcs.getWidth());

		int startRange= locX+w-(int)rRange.getWidth();
		
		ShipCardDefinition.BatteryWeaponMode[] ar= wt.getModes();
		boolean firstRow=true;
		d.width=w;
		rowWidth=w-(int) rX.getWidth()-lineSpacing;
		int attrline = locY;
		d.height=ar.length*rowHeight;
		for(ShipCardDefinition.BatteryWeaponMode ar2:ar){
			String name = ar2.getWeaponType() + " (" + ar2.getWeaponTraitsLine() + ")";
			if(!firstRow){
				// Later modes are marked as continuations of the battery named on the first row.
				name =">> " + name;
			}else{
				firstRow=false;
				drawStringCenter(g2,wt.createArcSummary(),startArcs, attrline,(int)rArcs.getWidth(),rowHeight);
			}
			
			// The name baseline sits labelIndent above the bottom of its row.
			g2.drawString(name, locX+labelIndent, attrline+rowHeight-labelIndent);
			drawStringCenter(g2,ar2.getRangeLine(),startRange, attrline,(int)rRange.getWidth(),rowHeight);
			
			attrline+=rowHeight;
		}
		
		return d;
		
	}
	
	/**
	 * Draws the WEAPON, ARCS and RANGE headers one text height above locY, at the same
	 * sample-string column positions that drawWeapon uses.
	 */
	protected static Dimension drawWeaponTitle(Graphics2D g2, int locX, int locY,int w)
	{
		Dimension d = new Dimension();
		

		Rectangle2D rX = font.getStringBounds("XXXX",g2.getFontRenderContext());
		Rectangle2D rRange = font.getStringBounds("X-XX-XX-XX-X",g2.getFontRenderContext());

		Rectangle2D rArcs = font.getStringBounds("[WW0][WW0][WW0][WW0][WW0]",g2.getFontRenderContext());
		// calculate row height
		int rowHeight = (int) rX.getHeight()+lineSpacing;
		int rowWidth = (int) rX.getWidth()+lineSpacing;
		// table locs
		int attrline = locY;
		d.width=w;
		rowWidth = w-(int) rX.getWidth()-lineSpacing;
		int startArcs= locX+w-(int)(rRange.getWidth()+rArcs.getWidth());

		int startRange= locX+w-(int)rRange.getWidth();
		
		// draw titles
		d.height=rowHeight+(int)rX.getHeight();
		drawString(g2,"WEAPON", locX+labelIndent, attrline-(int)rX.getHeight(),rowHeight);

		drawStringCenter(g2,"ARCS", startArcs,attrline-(int)rX.getHeight(),(int)rArcs.getWidth(),rowHeight);
		drawStringCenter(g2,"RANGE", startRange,attrline-(int)rX.getHeight(),(int)rRange.getWidth(),rowHeight);
		
		return d;
		
	}
	
	
	

}
