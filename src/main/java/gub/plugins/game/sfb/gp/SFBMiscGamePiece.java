/*
 * A miscellaneous board counter, such as a point-of-turn or point-of-slip marker or a user-defined
 * counter, whose "type" attribute selects it; the pieces file gives it as the last field. Its image may come from a library counter file.
 * Drawing it respects the board's hide settings.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.board.GameBoard;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Graphics;
import java.awt.Image;

public class SFBMiscGamePiece extends SFBBaseGamePiece implements SFBGenericUnit {
	/**
	 * Type values that the board's hide-point-counters setting suppresses.
	 */
	public static final String POINT_OF_TURN = "Point of Turn";
	public static final String POINT_OF_SLIP = "Point of Slip";

	/**
	 * Transient, so it is reloaded from the counter file after deserialization.
	 */
	transient Image baseImage;

	public SFBMiscGamePiece(String faction, String image) {
		super(faction, image);
	}

	public SFBMiscGamePiece(GamePieceAttributes attributes) {
		super(attributes);
	}

	public SFBMiscGamePiece() {
		super();
	}

	public String getType() {
		return (String) attribs.getAttribute("type");
	}

	public void setType(String s) {
		attribs.setAttribute("type", s);
	}

	/**
	 * The type is stored after the last '|' of the pieces-file string; the rest goes to the
	 * attributes. Returns false without changing anything when there is no '|'.
	 */
	public boolean decode(String s, String pluginId) {
		if (s.indexOf("|") < 0) return false;
		boolean rv = super.decode(s.substring(0, s.lastIndexOf("|")), pluginId);
		setType(s.substring(s.lastIndexOf("|") + 1));
		return rv;
	}

	public Image getGenericImage() {
		return null;
	}

	public void setCounterFile(String counterFile) {
		attribs.setAttribute("counter_file", counterFile);
		setImagePatternName(counterFile + "#");
	}

	public String getCounterFile() {
		return (String) attribs.getAttribute("counter_file");
	}

	public String getImageFilename() {
		return getCounterFile() + getFacing();
	}

	/**
	 * Loads the library counter once; a file that can't be loaded gives the default mine counter.
	 */
	protected void loadBaseImage() {
		String cf = getCounterFile();
		if (cf == null || baseImage != null) {
			return;
		}
		if (cf.indexOf("#") >= 0) {
			cf = cf.substring(0, cf.indexOf("#"));
		}
		String pluginId = getGamePlugin() == null ? "SFB" : getGamePlugin().getPluginId();
		if (Util.existsInLibrary(pluginId, getCounterFile())) {
			try {
				baseImage = getImageHolder().getImage(cf);
				if (baseImage == null) {
					baseImage = Util.loadLibraryImage(pluginId, getCounterFile()).getImage();
					getImageHolder().addImage(baseImage, cf);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		if (baseImage == null) {
			baseImage = SFBPlugin.getDefaultMineCounterImage();
		}
	}

	protected Image getCurrentImage() {
		loadBaseImage();
		if (baseImage != null) {
			String fileName = getImageFilename(getImagePatternName().replace('#', 'a'));
			if (!getImageHolder().isImageAvailable(fileName)) {
				getImageHolder().addImage(baseImage, fileName);
			}
		}
		return super.getCurrentImage();
	}

	/**
	 * Draws nothing when the Graphics is null. On a board, point markers are skipped when point
	 * counters are hidden, and every misc counter is skipped when misc counters are hidden.
	 */
	public void renderComponent(Graphics g, int x, int y) {
		if (g == null) return;

		GameBoard gb = getGameBoard();
		String type = getType();
		if (gb instanceof SFBGameBoard) {
			SFBGameBoard sgb = (SFBGameBoard) gb;
			if ((POINT_OF_SLIP.equals(type) || POINT_OF_TURN.equals(type))
					&& sgb.isHidePointCounters()) {
				return;
			}
			if (sgb.isHideMiscCounters()) {
				return;
			}
		}
		super.renderComponent(g, x, y);
	}
}
