/*
 * Stores a multi-location terrain piece's cells as a BoardLocation array attribute and wraps it in
 * a new BoardLocationGroup on every read. It also adds an internal outline width and swaps the
 * single boardLocation info column for a computed, comma-separated location string. It also
 * computes the union rectangle used to place the piece image.
 */
package gub.tp;

import gub.GameController;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.BoardLocationGroup;
import pd.pfranz.map.Map;

/**
 * Attributes for terrain pieces that span more than one board location.
 */
public class MultiLocationTerrainPieceAttributes extends TerrainPieceAttributes implements Serializable
{
	public final static String BOARD_LOCATION_GROUP_ATTRIBUTE = "boardLocationGroup";
	public final static String BOARD_LOCATION_GROUP_AS_STRING = "boardLocationGroupAsString";
	public final static String OUTLINE_WIDTH_INTERNAL_ATTRIBUTE = "OUTLINE_WIDTH_INTERNAL_ATTRIBUTE";

	public MultiLocationTerrainPieceAttributes(MultiLocationTerrainPiece piece)
	{
		super(piece);
	}

	protected void init()
	{
		super.init();
		// The default of 0 turns internal outlines off.
		setAttribute(OUTLINE_WIDTH_INTERNAL_ATTRIBUTE, new Integer( 0 ));
	}

	public String[] getInfoColumns()
	{
		Vector list = new Vector();
		list.addAll(Arrays.asList(super.getInfoColumns()));
		// The single-location column is replaced by the group string, which getAttribute computes
		// on request.
		list.remove("boardLocation");
		list.add(BOARD_LOCATION_GROUP_AS_STRING);
		return (String[]) (list.toArray(new String[list.size()]));
	}
	
	public void setOutlineWidthInternal( int outlineWidth ){
		setAttribute( OUTLINE_WIDTH_INTERNAL_ATTRIBUTE, new Integer( outlineWidth ));
	}
	
	public int getOutlineWidthInternal(){
		return getIntAttribute( OUTLINE_WIDTH_INTERNAL_ATTRIBUTE, 0 );
	}

	public synchronized Object getAttribute(String attrName)
	{
		// The string form is never stored; it is built from the current group each time it is
		// asked for.
		if( attrName == null || attrName.equals( "")) return null;
		else if(attrName.equals(BOARD_LOCATION_GROUP_AS_STRING)) {
			return getBoardLocationGroupAsString();
		}
		return super.getAttribute(attrName);
	}

	public String getChatLineLocation()
	{
		return getBoardLocationGroupAsString();
	}

	public BoardLocationGroup getBoardLocationGroup()
	{
		BoardLocation[] bloc =  (BoardLocation[]) getAttribute(BOARD_LOCATION_GROUP_ATTRIBUTE );
		if(bloc == null) return null;
		else return new BoardLocationGroup(bloc);
	}

	public void setBoardLocationGroup(BoardLocationGroup blg)
	{
		setBoardLocationGroup(blg.toBoardLocationArray());
	}

	public void setBoardLocationGroup(BoardLocation[] bloc)
	{
		setAttribute(BOARD_LOCATION_GROUP_ATTRIBUTE, bloc);
	}

	/**
	 * Joins each location, as formatted by the game board, with commas and no spaces, so two cells
	 * give "first,second". An unset group, or a board id with no game controller, gives an empty
	 * string.
	 */
	public String getBoardLocationGroupAsString()
	{
		BoardLocationGroup bg = getBoardLocationGroup();
		if( bg == null ) return "";
		GameController gc = getGameController();
		if( gc == null ) return "";
		String bgs = "";
		String comma = "";
		for( int i = 0; i < bg.size(); i++ ) {
			BoardLocation bl = bg.get( i );
			bgs += comma + gc.getGameBoard().formatBoardLocation( bl );
			comma = ",";
		}
		return bgs;
	}

	public boolean containsBoardLocation(BoardLocation bl)
	{
		BoardLocationGroup bg = getBoardLocationGroup();
		return bg != null && bg.contains(bl);
	}

	public Rectangle getBoundedRectangle(Map map)
	{
		/**
		 * In order for multi-bl terrain pieces to be drawn correctly,
		 * we must determine the smallest bounded rect based on all of
		 * the board locations that the given terrain piece occupies.
		 */
		if(getBoardLocationGroup() ==  null) return null;
		Rectangle rect = null;
		// Unions each cell's bounding rectangle; for example, cells at (0,0,10,10) and
		// (10,0,10,10) give (0,0,20,10). The first rectangle is the start value, and adding it to
		// itself changes nothing.
		for(int i=0;i < getBoardLocationGroup().size();i++)
		{
			Rectangle subRect = map.getBoundedRect(getBoardLocationGroup().get(i));
			if(rect == null)
				rect = subRect; //Gets the initial rectangle
			rect.add(subRect); //Adds the next bounded rectangle
		}
		return rect;
	}	
}
