/*
 * What a list of pieces to choose from shows for each entry: its picture and name, and whether
 * its image comes from the plugin library.
 */
package gub.gp;

import javax.swing.ImageIcon;

public interface GamePieceInfo {
	public ImageIcon getImageIcon();

	public String getPieceName();

	public boolean isLibraryPiece();
}
