/*
 * Ship definition that pairs a property-based definition with an SSD and an optional embedded SSD
 * image. Loading, from bytes or from a file, first lets the superclass read the properties, then
 * builds the SSD from the same source. It then decodes the ssd_image property, if present, using
 * the current compressed flag. Saving writes the SSD, the image and every other property to one
 * text file, and getImageFileDefinition tells callers where the SSD picture comes from.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import pd.pfranz.ui.Base64EncodedImage;

public class ShipDefinition extends SimpleDefinition {
	static final long serialVersionUID = 2121006532747636956L;
	public static final String defaultProperties = "default.ship_properties";
	SSD ssd;
	Base64EncodedImage image;
	boolean definitionMode;
	private boolean useLibraryCache;
	private boolean compressed = false;
	
	/**
	 * Shared by all instances and returned directly by getExcludedProperties, so changes made
	 * through that reference affect every definition.
	 */
	static Vector excludedProps = new Vector();

	static {
		excludedProps.addElement( "SSD");
	}
	
	/**
	 * Load failures are printed and swallowed, which can leave a definition whose SSD is null.
	 */
	public ShipDefinition( String localFilename, String basePath, boolean embedded)
	{
		try {
			loadDefinition( localFilename, basePath, embedded);
		} catch( LoadFailedException ex) {
			ex.printStackTrace();
		}
	}

	public ShipDefinition( byte load[])
	{
		try {
			loadDefinition( load);
			// Only definitions built from bytes turn on library caching, and only after a
			// successful load.
			setUseLibraryCache(true);
		} catch ( LoadFailedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts with an empty SSD for definition editing; no properties are loaded.
	 */
	public ShipDefinition( boolean definition, boolean def)
	{
		setDefinitionMode( definition);
		ssd = new SSD( true);
	}

	public void setDefinitionMode( boolean flag)
	{
		definitionMode = flag;
	}

	public boolean isInDefinitionMode()
	{
		return definitionMode;
	}
	
	public Vector getExcludedProperties()
	{
		return excludedProps;
	}

	public SSD getSSD()
	{
		return ssd;
	}
	
	public void setEncodedImage( Base64EncodedImage image)
	{
		// The previous image is nullified before it is replaced.
		if ( this.image != null)
			this.image.nullify();
		this.image = image;
	}

	public Base64EncodedImage getEncodedImage()
	{
		return image;
	}

	public ImageFileDefinition getImageFileDefinition( boolean embed)
	{
		ImageFileDefinition ifd = null;
		
		// Without an embedded image, the picture comes from the SSD's image file. With one, the
		// picture is read back from this definition's file under ssd_image, using the same cache
		// and compression settings. The embed flag selects the constructors that take the "FC"
		// argument.
		if ( image == null)
		{
			if ( ssd == null)
				return null;
			else {
				if ( embed)
					ifd = new ImageFileDefinition( "FC", ssd.getImageFilename());
				else
					ifd = new ImageFileDefinition( ssd.getImageFilename());
			}
		} else {
			EmbeddedImageFileDefinition eifd;
			if ( embed)
				eifd = new EmbeddedImageFileDefinition( "FC", getFilename(), "ssd_image");
			else
				eifd = new EmbeddedImageFileDefinition( getFilename(), "ssd_image");

			eifd.setUseLibraryCache( isUseLibraryCache());
			eifd.setCompressed(isCompressed());
			ifd = eifd;
		}		
		return ifd;
	}

	public void loadDefaults() throws LoadFailedException
	{
		readProperties( defaultProperties, "data/fc", true);
	}
	
	public void loadDefinition( byte[] data) throws LoadFailedException {
		super.loadDefinition( data);

		ssd = new SSD( data);

		if ( getProperty( "ssd_image") != null)
			image = new Base64EncodedImage( isCompressed(), getProperty( "ssd_image"));
		else 
			image = null;
	}

	
	public void loadDefinition( String localFilename, String basePath, boolean embedded)
	throws LoadFailedException
	{
		super.loadDefinition( localFilename, basePath, embedded);
		
		// In definition mode the SSD is created empty and then filled by loadShip; otherwise the
		// SSD loads itself from the file.
		if ( isInDefinitionMode())
		{
			ssd = new SSD( true);
			ssd.loadShip( localFilename, basePath, embedded);
		} else
			ssd = new SSD( localFilename, basePath, embedded);

		if ( getProperty( "ssd_image") != null)
			image = new Base64EncodedImage( isCompressed(), getProperty( "ssd_image"));
		else
			image = null;
	}

	public void saveDefinition( String localFilename, String basePath)
	throws SaveFailedException
	{
		PrintWriter pw = null;
		
		// Any failure, including failure to open the file, becomes a SaveFailedException, and the
		// writer is closed in every case.
		try {
			pw = new PrintWriter( new FileOutputStream( Util.getFullPath( basePath, localFilename, false)));

			pw.println( "###################");
			pw.println( "# Ship Definition");
			pw.println( "###################");

			ssd.saveShip( pw);

			if ( image != null)
			{
				pw.println( "");
				pw.println( "###################");
				pw.println( "# SSD Image");
				pw.println( "###################");
				pw.println( "ssd_image=" + image.encode());
			}
			
			pw.println( "");
			pw.println( "###################");
			pw.println( "# Ship Properties");
			pw.println( "###################");
	
			Enumeration ee = getProperties().keys();
			while( ee.hasMoreElements())
			{
				String key = (String) ee.nextElement();
				
				// ssd_image is skipped here because it was already written from the image field,
				// which keeps two copies out of the file.
				if ( key.equals( "ssd_image"))
					continue;

				pw.println( key + "=" + getProperty(key));
			}
			
			if ( pw.checkError())
				throw new IOException( "Error writing Ship Definition data.");
		} catch( Exception ex) {
			ex.printStackTrace();
			throw new SaveFailedException( "Attempt at saving Ship Definition data to baseDir: " + basePath +
				" file: " + localFilename + " failed.", ex);
		} finally {
			if ( pw != null)
				try { pw.close(); } catch ( Throwable thr) {}
		}
	}

	/**
	 * Requires an embedded image. Scales the SSD and the image by the same factors, rounding to
	 * whole pixels; for example, a 400 by 300 image at 0.5 and 0.5 becomes 200 by 150. ImageIcon
	 * is used to read the image's size.
	 */
	public void scale( double scaleX, double scaleY, Graphics2D g2d)
	{
		getSSD().scale( scaleX, scaleY);
		
		Image image = this.image.getImage();
		ImageIcon icon = new ImageIcon( image);
		
		
		image = image.getScaledInstance( (int) Math.round( icon.getIconWidth() * scaleX), 
			(int) Math.round( icon.getIconHeight() * scaleY),
			Image.SCALE_DEFAULT);

		this.image.setImage( image, g2d);
	}

	public boolean isUseLibraryCache() {
		return useLibraryCache;
	}

	public void setUseLibraryCache(boolean useLibraryCache) {
		this.useLibraryCache = useLibraryCache;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
}
