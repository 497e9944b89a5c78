/*
 * Describes one kind of terrain piece offered by a game plugin and builds pieces of it.
 * createTerrainPiece loads the named class by reflection and decodes the stored decode string into
 * the new instance, remembering the plugin, which getScaledImageIcon and createGamePieceInfo later
 * need to find the sample image. The "/"-separated breakdown path is split once and cached for
 * lookups by position.
 */
package gub.tp;

import gub.Util;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

import pd.pfranz.util.StringSplitter;

public class TerrainPieceDefinition {
	String name;
	String className;
	String breakDown;
	String sampleImage;
	String decodeStr;

	/**
	 * Cached split of breakDown, built on first request by getFirstBreakdown or getBreakdownParts.
	 */
	transient String[] breakDownParts;
	/**
	 * Set by createTerrainPiece; getScaledImageIcon reads it, so a piece must be created first.
	 */
	transient GamePlugin plugin;

	public TerrainPieceDefinition() {
	}

	public TerrainPieceDefinition(String name, String className, String breakDown, String sampleImage, String decodeStr) {
		this.name = name;
		this.className = className;
		this.breakDown = breakDown;
		this.sampleImage = sampleImage;
		this.decodeStr = decodeStr;
	}

	/**
	 * className needs a public no-argument constructor; any load or instantiation failure is
	 * printed and gives null. The decode result is not checked, so a piece whose decode fails is
	 * still returned.
	 */
	public TerrainPiece createTerrainPiece(GamePlugin gamePlugin) {
		plugin = gamePlugin;
		TerrainPiece terrainPiece;
		try {
			terrainPiece = (TerrainPiece) Util.loadClass(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Can not find class " + className);
			return null;
		}
		terrainPiece.decode(decodeStr, gamePlugin.getPluginId());
		return terrainPiece;
	}

	public TerrainPieceAttributes createTerrainPieceAttribute(GamePlugin gamePlugin) {
		TerrainPiece terrainPiece = createTerrainPiece(gamePlugin);
		if(terrainPiece == null) return null;
		return terrainPiece.getAttributes();
	}

	/**
	 * Equal by name alone; two unnamed definitions are equal.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TerrainPieceDefinition)) return false;
		TerrainPieceDefinition other = (TerrainPieceDefinition) o;
		if (name == null && other.name == null)
			return true;
		if (name == null)
			return false;
		return name.equals(other.name);
	}

	public String getPieceName() {
		return name;
	}

	public String getFirstBreakdown() {
		if (breakDownParts == null && breakDown != null) {
			Vector vec = StringSplitter.splitString(breakDown, "/");
			if (vec != null) {
				breakDownParts = new String[vec.size()];
				vec.copyInto(breakDownParts);
			}
		}
		if (breakDownParts == null) return null;
		return breakDownParts[0];
	}

	public String getTotalBreakdown() {
		return breakDown;
	}

	public String[] getBreakdownParts() {
		if (breakDownParts == null && breakDown != null) {
			Vector vec = StringSplitter.splitString(breakDown, "/");
			if (vec != null) {
				breakDownParts = new String[vec.size()];
				vec.copyInto(breakDownParts);
			}
		}
		return breakDownParts;
	}

	/**
	 * Joins the first size parts with "/": with breakdown "Terrain/Hills/Low", size 2 gives
	 * "Terrain/Hills" and size 0 gives "".
	 */
	public String getBreakdownPartsKey(int size) {
		StringBuffer key = new StringBuffer();
		String parts[] = getBreakdownParts();
		for (int t = 0; t < size; t++) {
			if (t != 0) key.append("/");
			key.append(parts[t]);
		}
		return key.toString();
	}

	/**
	 * An index past the end, or no breakdown, gives null.
	 */
	public String getBreakdownPart(int partIndex) {
		String parts[] = getBreakdownParts();
		if (parts == null) return null;
		if (partIndex >= parts.length) return null;
		return parts[partIndex];
	}

	public String getClassName() {
		return className;
	}

	public String getSampleImageName() {
		return sampleImage;
	}

	public String getDecodeString() {
		return decodeStr;
	}

	public boolean isEmpty() {
		return name == null;
	}

	/**
	 * Loads the sample image from the plugin's images/Terrain directory through the shared image
	 * holder and scales it on every call; null when the image can't be loaded.
	 */
	public ImageIcon getScaledImageIcon(int width, int height) {
		String path = plugin.getPluginDir();
		if (path == null) path = ".";
		path = path + "/images/Terrain";
		String file = path + "/" + sampleImage;
		Image imageAll = TerrainPiece.getStaticImageHolder().getImage(file, true);
		if (imageAll == null) {
			System.out.println("Terrain Piece Definition image is null for " + sampleImage);
			return null;
		}
		ImageIcon ii = new ImageIcon();
		ii.setImage(imageAll.getScaledInstance(width, height, Image.SCALE_DEFAULT));
		return ii;
	}

	public boolean isLibraryPiece() {
		return false;
	}

	/**
	 * The returned info rescales the image on each getImageIcon call, using this definition's
	 * plugin.
	 */
	public GamePieceInfo createGamePieceInfo(int width, int height) {
		GamePieceInfo info = new GamePieceInfo() {
			public ImageIcon getImageIcon() {
				return TerrainPieceDefinition.this.getScaledImageIcon(width, height);
			}
			public String getPieceName() {
				return TerrainPieceDefinition.this.name;
			}
			public boolean isLibraryPiece() {
				return false;
			}
		};
		return info;
	}

	public String toString() {
		if (name == null) return "";
		return name;
	}

}
