/*
 * Hashtable of ImageIcons keyed by description, with an optional parent holder that lookups fall
 * back to when a key is missing here. Images can be added as icons or AWT images, or loaded from a
 * path through Util; the first entry for a key wins, and "-" means no image. getImage can load an
 * image on demand, and cleanUp flushes every image held here and empties the table.
 */
package gub.gp;

import gub.Util;

import java.awt.Image;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

public class ImageHolder extends Hashtable {
	static final long serialVersionUID = 4952168196405485074L;
	boolean loadAsResource;
	ImageHolder parent;
	
	public ImageHolder(ImageHolder parent, boolean loadAsResource) {
		super();
		this.loadAsResource = loadAsResource;
		this.parent = parent;
	}
	public ImageHolder(boolean loadAsResource) {
		super();
		this.loadAsResource = loadAsResource;
	}
    public void addImage(Image img, String description) {
        addImage(new ImageIcon(img), description);
    }
    
    public void addImage(ImageIcon imgIcon, String description) {
        // Backslashes become forward slashes, so keys written with either path style match.
        description = description.replace('\\', '/');
        if (imgIcon == null || description == null)
            return;
        // A key that already exists is never overwritten.
        if (get(description) != null)
            return;
        put(description, imgIcon);
				 
		System.out.println("addImage: key = " + description + " count = " + this.size());
				 
    }
	
	/**
	 * Checks this holder's own keys first, then each parent in turn, following the same chain that
	 * getInternalImageIcon uses.
	 */
	public boolean isImageAvailable(String key) {
		if(!containsKey(key.replace('\\', '/')))
			if(parent != null)
				return parent.isImageAvailable(key);
			else
				return false;
		else
			return true;
	}
	
    public void addImage(String description) {
        if (description == null)
            return;

        if (get(description) != null)
            return;

        if (description.equals("-"))
            return;

        addImage(description, description);
    }

    public void addImage(String path, String description) {
        if (path == null || description == null)
            return;

        // Only this holder's own keys are checked, so an image that exists only in the parent is
        // still loaded into this holder; a missing file leaves the holder unchanged.
        if (get(description.replace('\\', '/')) != null)
            return;

        if (path.equals("-"))
            return;

        try {
            addImage(Util.loadImage(path, description, loadAsResource), description);
        } catch (FileNotFoundException e) {
        }
    }

	protected ImageIcon getInternalImageIcon(String description) {
		ImageIcon icon = (ImageIcon) get(description.replace('\\', '/'));
		if(icon != null)
			return icon;
		if(parent != null)
			return parent.getInternalImageIcon(description);
		return null;
	}
	
	public ImageIcon getImageIcon(String description) {
		return getInternalImageIcon(description);
	}
	
    public Image getImage(String description) {
        return this.getImage(description, false);
    }

    public Image getImage(String description, boolean create) {
        if (description == null || description.equals("-"))
            return null;

        // With create true, a miss loads the description as a path into this holder, not the
        // parent, and then looks it up again.
        if (getInternalImageIcon(description) == null) {
            if (!create)
                return null;
            else {
                addImage(description);
                // try again to get the image after loading it.
                if (getInternalImageIcon(description) == null)
                    return null;
            }
        }
            
        return getInternalImageIcon(description).getImage();
    }

/**
 * Flushes only this holder's own entries; the parent is left as it is.
 */
public void cleanUp() {
int count = 0;
    Enumeration e = keys();
    while(e.hasMoreElements()) {
        ImageIcon i = (ImageIcon) get(e.nextElement());
		if(i != null) {
			if(i.getImage() != null) {
				i.getImage().flush();
			}
			i.setImageObserver(null);
		}
		count ++;
    }
    System.out.println("Images Cleared = " + count);
    clear();
}

}
