/*
 * Base class for a terrain piece on a game board: it holds its attributes, draws itself on a Map
 * and repaints in response to attribute change events. Its image is found from the attributes'
 * image directory and name. The image is loaded through the game controller's ImageHolder, or
 * through a shared static one when no controller is reachable. It is then scaled to the cell's
 * bounding rectangle and painted last. The board and controller are looked up through GUB by the
 * board id stored in the attributes on each call, not kept in fields.
 */
package gub.tp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.event.TerrainEvent;
import gub.gp.ImageHolder;
import gub.gp.SinglePieceAttributeDlg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

public abstract class TerrainPiece
{
	/**
	 * Shared fallback used by getImageHolder when the piece has no board or controller.
	 */
	static ImageHolder images = new ImageHolder(GUB.loadFilesAsResource());

	public static ImageHolder getStaticImageHolder() {
		return images;
	}

	public ImageHolder getImageHolder() {
		if(getGameController() == null) {
			return getStaticImageHolder();
		}
		return getGameController().getImageHolder();
	}
	protected TerrainPieceAttributes attributes;
	/**
	 * One icon reused across draws, with its image swapped on each call; it is transient, so it is
	 * not serialized.
	 */
	transient ImageIcon scaledIcon = null;

	public TerrainPiece() {
		attributes  = new TerrainPieceAttributes( this );
	}
	
	/**
	 * Links the given attributes back to this piece, so each side refers to the other.
	 */
	public TerrainPiece(TerrainPieceAttributes attributes) {
		this.attributes = attributes;
		attributes.setTerrainPiece( this );
	}
	
	public void draw(Graphics g, Map map)
	{
		System.out.println( "Terrain piece " + getId() + " is being drawn");
		if(!getAttributes().isTransparent()) {
			map.fillCell(g, getAttributes().getBoardLocation(), getAttributes().getColor());
		}
		// The single location is outlined through drawCellGroup as a one-element group; if the map
		// throws here, the error is logged and drawing continues.
		if(getAttributes().getOutlineWidth() > 0) {
			try {
				BoardLocation bloc[] = new BoardLocation[1];
				bloc[0] = getAttributes().getBoardLocation();
				map.drawCellGroup(g, bloc, getAttributes().getOutlineColor(),getAttributes().getOutlineWidth());
			} catch(Exception e) {
				e.printStackTrace(System.err);
				System.err.println("This map does not support true outlining, do you wish to do it?");
			}
		}
		if(getAttributes().getAllowLabelsShown() && !getAttributes().isTransparent()) {
			map.drawCellLabel(g, getAttributes().getBoardLocation());
		}

		// Renders the image after placing the objects and its associated information on the map
		Rectangle r = map.getBoundedRect(getAttributes().getBoardLocation());
		ImageIcon icon = getScaledImageIcon(r.width,r.height);
		if (icon != null){
			renderImage(g, icon, r.x,r.y);
		}
	}

	public String getId() {
		return getAttributes().getId();
	}


	public String getPieceType() {
		return getAttributes().getPieceType();
	}

	protected void renderImage(Graphics g, ImageIcon icon , int x, int y){
		g.drawImage(icon.getImage(),x,y, null);
	}

	public void changePiece(TerrainEvent e)
	{
		String attrName = e.getAttribute();
		// Only attributes that change appearance reset the cached map image and repaint the
		// piece's bounding rectangle; other changes cause no redraw. attrName must not be null.
		if(attrName.equals("boardLocation")
				|| attrName.equals("depth")
				|| attrName.equals("outlineColor")
				|| attrName.equals("outlineWidth")
				|| attrName.equals("transparent")
				|| attrName.equals("color"))
		{
			getGameBoard().resetMapImage();
			getGameBoard().repaint(getAttributes().getBoundedRectangle(getGameBoard().getMap()));
		}
	}

	public TerrainPieceAttributes getAttributes() {
		return attributes;
	}

	public Object getAttribute(String name) {
		return attributes.getAttribute(name);
	}

	/**
	 * Rescales from the current image on every call, so a size change takes effect at once;
	 * returns null when no image is found.
	 */
	public ImageIcon getScaledImageIcon(int width,int height){
		Image i = getCurrentScaledImage(width,height);
		if (i == null) {
			System.out.println("Terrain Piece scaled image is null for "+ getId());
			return null;
		}
		if (scaledIcon == null) {
			scaledIcon = new ImageIcon();
		}
		scaledIcon.setImage(i);
		return scaledIcon;
	}

	protected Image getCurrentScaledImage(int width, int height){
		System.out.println("Attempting to get the image for Terrain Piece "+ getId());
		Image image = getCurrentImage();
		if (image == null) {
			System.out.println("Terrain piece image is null for "+ getId());
			return null;
		}
		return image.getScaledInstance(width,height,Image.SCALE_DEFAULT);
	}


	protected Image getCurrentImage(){
		String filename = getImageFilename();
		System.out.println("Terrain piece image filename is "+ filename);
		return getImageHolder().getImage(filename,true);
	}

	public String getImageName() {
		return attributes.getImageName();
	}

	protected String getImageFilename() {
		return getImageFilename(getImageName());
	}

	/**
	 * For example, directory terrain and name hill.png give terrain/hill.png.
	 */
	protected String getImageFilename(String filename) {
		return (getImageDir() + "/" + filename);
	}

	protected String getImageDir() {
		return attributes.getImageDir();
	}

	public GameBoard getGameBoard() {
		return GUB.getGUB().getGameBoard(attributes.getBoardId());
	}

	public GameController getGameController() {
		GameBoard gb = getGameBoard();
		if(gb == null) return null;
		return gb.getGameController();
	}

	public void setBoardId(String boardId) {
		attributes.setBoardId(boardId);
	}

	public String[] getInfoColumns() {
		return attributes.getInfoColumns();
	}
	public JMenu createPieceMenu() {
		return new TerrainPieceMenu(getGameController(), this);
	}
	public void viewInfo() {
		new SinglePieceAttributeDlg(getGameController().getGameBoardFrame(),
				getGameController().getGamePlugin().getTerrainColumnsList(),
				getAttributes(),getInfoColumns(),getAttributes().getChatLineID() + " Info",false);
	}

	public void changeLabel() {
		String label = (String)JOptionPane.showInputDialog(
				getGameController().getGameBoardFrame(), "What would you like the name of the piece to be?",
				"Change Name",JOptionPane.QUESTION_MESSAGE, null, null,
				getAttributes().getLabel());
		// A cancelled dialog returns null and leaves the label unchanged; an empty string is still
		// stored.
		if (label == null) return;
		getAttributes().setLabel(label);
	}
	public boolean decode(String chatLine){
		return getAttributes().decode(chatLine);
	}
	public boolean decode(String sender,String chatLine){
		return getAttributes().decode(sender, chatLine);
	}
}
