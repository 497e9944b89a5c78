/*
 * Draws a terrain piece that covers a group of board locations, reading the group from its
 * multi-location attributes. Drawing runs in a fixed order so that later steps paint over earlier
 * ones. The order is cell fills, per-cell internal outlines, labels, the outline around the whole
 * group, and finally the piece image scaled to the rectangle that bounds all the cells.
 */
package gub.tp;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.BoardLocationGroup;
import pd.pfranz.map.Map;

/**
 * Special terrain pieces can span more than one location.
 * The drawing goes like this:
 * - Board Location Group defines what you are actually taking up.
 * - Bounded Rectangle of all locations defines where the image is drawn.
 * 
 * @see gub.tp.TerrainPiece
 */
public abstract class MultiLocationTerrainPiece extends TerrainPiece 
{
	/**
	 * super() first builds plain attributes; they are replaced here so that getAttributes can be
	 * cast to MultiLocationTerrainPieceAttributes.
	 */
	public MultiLocationTerrainPiece(){
		super();
		attributes  = new MultiLocationTerrainPieceAttributes( this );
	}
	
	/**
	 * Callers must pass MultiLocationTerrainPieceAttributes, since draw and drawInternalOutline
	 * cast to that type.
	 */
	public MultiLocationTerrainPiece(TerrainPieceAttributes attributes) {
		super(attributes);
	}
	
	public void draw(Graphics g, Map map)
	{
		MultiLocationTerrainPieceAttributes attributes = (MultiLocationTerrainPieceAttributes) getAttributes();
		BoardLocationGroup blg = attributes.getBoardLocationGroup();
		// With no group set, nothing is drawn at all.
		if( blg != null )
		{

			BoardLocation bloc[] = blg.toBoardLocationArray();
			
			fillCells( g, map, bloc);
			
			drawInternalOutline( g, map, bloc);

			if(getAttributes().getAllowLabelsShown() && !getAttributes().isTransparent()) {
				drawLabels( g, map, bloc );
			}

			drawOutline( g, map, bloc );

			// Renders the image after placing the objects and its associated information on the map
			Rectangle r = attributes.getBoundedRectangle( map );
			ImageIcon icon = getScaledImageIcon(r.width,r.height);
			if (icon != null){
				renderImage(g, icon, r.x,r.y);
			}

		}
	}

	private void drawLabels(Graphics g, Map map, BoardLocation bloc[]) {
		for( int i = 0; i < bloc.length; i++ ) {
			map.drawCellLabel( g, bloc[i]);
		}
	}

	private void fillCells(Graphics g, Map map, BoardLocation bloc[]) {
		if(!getAttributes().isTransparent()) {
			for( int i = 0; i < bloc.length; i++ ) {
				map.fillCell(g, bloc[i], getAttributes().getColor());
			}
		}
	}

	private void drawOutline(Graphics g, Map map, BoardLocation bloc[]) {
		if(getAttributes().getOutlineWidth() > 0) {
			try {
				map.drawCellGroup(g, bloc, getAttributes().getOutlineColor(),getAttributes().getOutlineWidth());
			} catch(Exception e) {
				e.printStackTrace(System.err);
				System.err.println("This map does not support true outlining, do you wish to do it?");
			}
		}
	}

	private void drawInternalOutline(Graphics g, Map map, BoardLocation bloc[]) {
		// The internal width defaults to 0, so cell borders inside the group are drawn only when
		// it is set. Each cell is outlined as its own one-element group, and a failure on one cell
		// is logged without stopping the others.
		if(((MultiLocationTerrainPieceAttributes)getAttributes()).getOutlineWidthInternal() > 0) {
			for( int i = 0; i < bloc.length; i++ ) {
				try {
					map.drawCellGroup(g, new BoardLocation[]{ bloc[i]}, getAttributes().getOutlineColor(),((MultiLocationTerrainPieceAttributes)getAttributes()).getOutlineWidthInternal());
				} catch(Exception e) {
					e.printStackTrace(System.err);
					System.err.println("This map does not support true outlining, do you wish to do it?");
				}				
			}
		}
	}
}
