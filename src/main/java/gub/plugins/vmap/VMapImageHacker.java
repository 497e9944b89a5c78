/*
 * Loads one image file, waits for it to finish loading, then cuts it into a grid of rows by cols
 * equally sized tiles. Each tile is kept in an ordered map under the string form of its row-major
 * index. Tiles are then looked up by that string key or by the int index. A main method shows
 * every tile in a grid window as a simple test.
 */
package gub.plugins.vmap;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.sgbeal.util.OrderedHash;

public class VMapImageHacker extends JComponent {
	OrderedHash hashImages;
	String fileName;
	Image image;

	int rows = 0;
	int cols = 0;
	
	int pcWidth = 35;
	int pcHeight = 35;

	public VMapImageHacker(String fileName, int rows, int cols) {
		super();
		
		// With a null name the constructor returns before the map is created and before any tile
		// is cut.
		if (fileName == null) return;
		
		this.fileName = fileName;
		this.rows = rows;
		this.cols = cols;
		
		this.hashImages = new OrderedHash();

		// Create the image
        image = this.getToolkit().createImage(this.fileName);
	        
        Util.console("VMapImageHacker() Processing file "+this.fileName);
        
        // Wait for it to load
		if (image != null) {
			MediaTracker tracker =  new MediaTracker(this);
			if (tracker != null) {
				try {
					tracker.addImage(image, 0);
					// An interrupt only ends the wait early; the error check below still runs.
					tracker.waitForAll();
				}
				catch (InterruptedException e) {}
				
				boolean error = tracker.isErrorAny();
				// remove image from tracker
				tracker.removeImage(image, 0);
				if (error) {
					System.err.println("Error loading map image from "+this.fileName);
					// On a load error the map stays empty because no tiles are cut.
					return;
				}
			}
			
		    // Integer division drops leftover pixels, so those edge pixels belong to no tile. For
		    // example, a 570-pixel-wide image with 16 columns gives 35-pixel tiles and leaves 10
		    // pixels on the right unused.
		    pcWidth = image.getWidth(null) / cols;
		    pcHeight = image.getHeight(null) / rows;
			
			// Cut the image into rows x cols pieces, keyed by their running index
			int key = 0;
			for (int h = 0; h < rows; h++) {
				for (int w = 0; w < cols; w++) {
					CropImageFilter cif = new CropImageFilter(w * pcWidth, h* pcHeight, pcWidth, pcHeight);
					
					Image piece = createImage(new FilteredImageSource(image.getSource(), cif));
					// Keys run row by row, so the tile at row h, column w gets key h*cols+w. With
					// 16 columns, row 1, column 2 gets key 18.
					hashImages.put(""+key, piece);
					key++;
				}
			}
		}
	}
	public Image getImage(String key) {
		return (Image) hashImages.get(key);
	}
	public Image getImage(int piece) {
		return getImage(""+piece);
	}
	
	public static void main(String[] args) {
		int rows = 10;
		int cols = 16;
		VMapImageHacker ih = new VMapImageHacker(args[0], rows, cols);
		
		// Create a window just to display the tiles -- simple test
		JFrame testWin = new JFrame("Images");
		testWin.setSize(600,400);
		Container contentPane = testWin.getContentPane();
		contentPane.setLayout(new BorderLayout());
		JPanel scrollPanel = new JPanel();
		scrollPanel.setLayout(new GridLayout(rows, cols, 2,2));
		contentPane.add(new JScrollPane(scrollPanel), BorderLayout.CENTER);
		
		int key = 0;
		// The loop variables don't pick the tile, only the running key does. Tiles are added in
		// order 0 to rows*cols-1, and the GridLayout fills row by row, so each tile lands at its
		// source position.
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				JLabel label = new JLabel();
				label.setToolTipText(""+key);
				label.setIcon(new ImageIcon(ih.getImage(key)));
				scrollPanel.add(label);
				key++;
			}
		}
		testWin.show();
	}
	
}
