/*
 * Holds an ordered list of image icons with a current index that steps forwards and backwards in a
 * cycle, encoded to and from a string of file names. setImages parses names joined by DELIMITER,
 * optionally followed by '#' and an index, loads each one through Util and appends it;
 * getImageString writes the same format back. Loaded icons are shared across all instances through
 * a static cache keyed by description, which is emptied all at once when it grows past its limit.
 */
package gub.gp;

import gub.GUBProperties;
import gub.Util;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * A class that has an array of images.
 *
 */

public class ImageFlipper implements Serializable, GUBProperties {

	static final long serialVersionUID = -5553537801661138405L;
    Vector vec;
	int ndx = 0;

	public static String DELIMITER = "&";

	
	private String path = "";

	private String strImageEncoded = "";
	/**
	 * Created by the first constructor call, which also reads the limit from the image.cache
	 * property; only that instance gets the property value, and later instances keep the field
	 * default of 100.
	 */
	private static Hashtable cache;
	int CACHE_SIZE = 100;
	boolean loadAsResource;
	
	public ImageFlipper() {
    	this(null,false);
	}

	public ImageFlipper(String str, boolean loadAsResource) { 
		this.loadAsResource = loadAsResource;
        vec = new Vector();

		if (cache == null) {
			cache = new Hashtable();
			try {
				CACHE_SIZE = Integer.parseInt(Util.getProperty("image.cache", "105"));
			} catch(Exception e) {
				CACHE_SIZE = 99;
			}
			
			Util.console("Setting game piece image cache to " + CACHE_SIZE);
		}
        setImages(str);
	}

	public void clear() {
		vec = new Vector();
		ndx = 0;
	}


    public void setPath(String path) {
		 this.path = path;
	}

	/**
	 * Appends to the existing list instead of replacing it, so call clear first to start over; for
	 * example, "a.png&b.png#1" loads a.png and b.png and makes b.png current.
	 */
	public ImageIcon setImages(String strImage) {

		if (strImage == null)
			return null;
		
		// The encoded string may carry the current index after a '#'.
		int newNdx = ndx;

		StringTokenizer stIndex = new StringTokenizer(strImage, "#");
		// The string is split only when it has exactly one '#'; with none or more than one, the
		// whole string is read as the list of names.
		if ( stIndex.countTokens() == 2) {
			 try {
				strImage = (String)stIndex.nextElement();
				newNdx =  Integer.parseInt((String)stIndex.nextElement());
			} catch (Exception ex) {
	 			newNdx = ndx;
				Util.console("Error in game piece image list format. Line was: " + strImage );
			}
		}

		strImageEncoded = strImage;
		
        StringTokenizer st;

		try {
        st = new StringTokenizer(strImage, DELIMITER);

        while (st.hasMoreElements()) {
            addImage((String) st.nextElement());
        }
		} catch (Exception e) {
			Util.console("Error in game piece image list format. Line was: " + strImage );
		}

		// An index past the loaded images falls back to the first image; for example, "#5" with
		// two images gives index 0.
		setIndex(newNdx);

	return current();
	}

	public int setIndex(int newNdx) {
        // Index 0 is reached through the else branch, so any value outside 1 to size-1 resets the
        // index to 0.
        if (newNdx < vec.size() && newNdx >= 1)
		    ndx = newNdx;
        else
            ndx = 0;

		return ndx;

	}

	public int getIndex() {
		return ndx;
	}

	public int countImages() {
		return vec.size();
	}

    public void addImage(ImageIcon icon) {
		 if (icon == null) {
			 Util.console("Error: ImageFlipper.addImage() got a null.");
			 return;
		 }
	
		 // Shared cache of icons, keyed by description.
		 if (cache.size() > CACHE_SIZE)
			cache.clear();
	
		 // An icon already cached under the same description replaces the new one, so all images
		 // with one description share a single ImageIcon.
		 if (cache.get(icon.getDescription()) != null) {
			 icon = (ImageIcon) cache.get(icon.getDescription());
		 } else {
			 cache.put(icon.getDescription(), icon);
		 }

		 vec.addElement(icon);
    }

	public void addImage(String fname) {
		addImage(fname, fname);
	}

	public void addImage(String fname, String description) {
		
		try {
			// path is put in front of the name exactly as it is, so it must end with a separator
			// if one is needed; a missing file is skipped, and the list just gets shorter.
			ImageIcon icon = Util.loadImage(path + fname, description, loadAsResource);
			addImage(icon);
		} catch (FileNotFoundException e) {
			;
		}
	}

    public ImageIcon next() {
		if (vec.size() == 0)
			return null;

            // Wraps from the last image back to the first; prev wraps the other way by jumping to
            // size before it decrements.
            if (ndx < vec.size() - 1)
                ndx++;
            else
                ndx = 0;

            try {
                return (ImageIcon) vec.elementAt(ndx);
            } catch (Exception e) {
    			e.printStackTrace();
    			return null;
            }
    }

    public ImageIcon prev() {
		if (vec.size() == 0)
			return null;

            if (ndx == 0)
                ndx = vec.size();
            ndx --;
            return (ImageIcon) vec.elementAt(ndx);
    }

	public ImageIcon current() {
		return getImageAt(ndx);
	} 

	public ImageIcon getImageAt(int i) {
		if (vec.size() == 0)
			return null;
		try {
			return (ImageIcon) vec.elementAt(i);
            } catch (Exception e) {
    			e.printStackTrace();
    			return (ImageIcon) vec.elementAt(ndx);
            }
	}

	/**
	 * Writes the last parsed name list with the current index, for example "a.png&b.png#1", in the
	 * format that setImages reads back.
	 */
	public String getImageString() {
		return strImageEncoded + "#" + ndx;
	}
} // ImageFlipper
