/*
 * Names an image file, optionally tied to a plugin library, and resolves it to a full path and a
 * loaded icon. When a plugin id is set, the caller's base directory is replaced by that library's
 * directory and resource loading is turned off. Otherwise the caller's base and resource flag pass
 * through unchanged to Util.
 */
package gub.gp;

import gub.GUB;
import gub.Util;

import java.io.FileNotFoundException;
import java.io.Serializable;

import javax.swing.ImageIcon;

public class ImageFileDefinition implements Serializable {
	static final long serialVersionUID = 2956575444341333609L;
	protected String pluginId;
	protected String filename;
	
	public ImageFileDefinition(String id, String n) {
		pluginId = id;
		filename = n;
	}
	/**
	 * pluginId stays null, so this definition is not library based.
	 */
	public ImageFileDefinition(String n) {
		filename = n;
	}
	public boolean isLibraryBased() {
		return pluginId != null;
	}
	public void setFilename(String n) {
		filename = n;
	}
	public String getFilename() {
		return filename;
	}
	public void setPluginId(String id) {
		pluginId = id;
	}
	public String getPluginId() {
		return pluginId;
	}
	public String getBaseDir(String base) {
		if(pluginId != null)
			base = GUB.getLibraryDir(pluginId);
		return base;
	}
	public boolean getLoadAsResource(boolean resource) {
		if(pluginId != null)
			resource = false;
		return resource;
	}
	public String getFullPath(String base, boolean resource) {
		base = getBaseDir(base);
		resource = getLoadAsResource(resource);
		return Util.getFullPath(base,filename,resource);		
	}
	public ImageIcon getImage(String base, boolean resource) throws FileNotFoundException {
		return Util.loadImage(getFullPath(base,resource),getLoadAsResource(resource));
	}
}
