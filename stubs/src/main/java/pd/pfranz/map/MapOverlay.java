/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.ui.SerializableImage;

/**
 * What is painted over the cells of a map: per cell a colour, an image, a shape, border sides,
 * lines and text; a list of cell types, a legend that names colours and images, and a
 * background image. It is saved either by Java serialization (".mpo") or in its own text
 * format (".map", see saveMapOverlay).
 */
public class MapOverlay implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int BACKGROUND_NONE = 0;
	public static final int BACKGROUND_NORMAL = 1;
	public static final int BACKGROUND_TILED = 2;
	public static final int BACKGROUND_CENTERED = 3;
	public static final int BACKGROUND_SCALED = 4;

	static final String HEADER = "MAPOVERLAY 1";

	protected BoardLocation mapSize;
	protected LinkedHashMap<BoardLocation, CellOverlay> cells = new LinkedHashMap<BoardLocation, CellOverlay>();
	protected Vector<SerializableImage> images = new Vector<SerializableImage>();
	protected Vector<String> types = new Vector<String>();
	protected Vector<LegendEntry> legend = new Vector<LegendEntry>();
	protected int backgroundType = BACKGROUND_NONE;
	protected Point backgroundOffset = new Point(0, 0);
	protected Dimension backgroundSize;
	protected SerializableImage backgroundImage;
	protected transient Vector<ChangeListener> listeners;

	public MapOverlay() {
	}

	// ---- size

	public BoardLocation getMapSize() {
		return mapSize;
	}

	public void setMapSize(BoardLocation size) {
		mapSize = (size == null) ? null : new BoardLocation(size.x, size.y);
	}

	// ---- cells

	/**
	 * Colours a cell, with an image scaled scalingRadius times the cell (0: the image's own
	 * size), no borders or shape.
	 */
	public void addCellOverlay(BoardLocation loc, Color color, SerializableImage image, int scalingRadius) {
		addCellOverlay(loc, color, image, scalingRadius, (short) 0, (short) 0, null);
	}

	/**
	 * Colours a cell and draws a shape (see CellOverlay.getShape) in a second colour on it.
	 */
	public void addCellOverlay(BoardLocation loc, Color color, short shape, Color shapeColor) {
		addCellOverlay(loc, color, null, 0, (short) 0, shape, shapeColor);
	}

	/**
	 * linesAndSides: bits 0 to 5 draw a thick border on cell sides 0 to 5, bits 6 to 11 a line
	 * from the center to the middle of those sides (sides numbered clockwise from the top).
	 */
	public void addCellOverlay(BoardLocation loc, Color color, SerializableImage image, int scalingRadius,
			short linesAndSides, short shape, Color shapeColor) {
		addCellOverlay(loc, color, image, scalingRadius, linesAndSides, shape, shapeColor, null, (short) 0, 0, null,
				(short) 0, null);
	}

	/**
	 * Sets everything of a cell, replacing what it had. Null colours draw borders, lines and
	 * shapes in black; widths of 0 use a width from the cell size; cellType 0 is no type, i is
	 * the i-th entry of getTypes.
	 */
	public void addCellOverlay(BoardLocation loc, Color color, SerializableImage image, int scalingRadius,
			short linesAndSides, short shape, Color shapeColor, Color borderColor, short borderWidth, int cellType,
			Color lineColor, short lineWidth, String text) {
		if (loc == null) {
			return;
		}
		CellOverlay c = new CellOverlay(new BoardLocation(loc.x, loc.y));
		c.color = color;
		c.imageIndex = addImage(image);
		c.scalingRadius = scalingRadius;
		c.linesAndSides = linesAndSides;
		c.shape = shape;
		c.shapeColor = shapeColor;
		c.borderColor = borderColor;
		c.borderWidth = borderWidth;
		c.cellType = cellType;
		c.lineColor = lineColor;
		c.lineWidth = lineWidth;
		c.text = text;
		cells.put(c.location, c);
	}

	public void removeCellOverlay(BoardLocation loc) {
		if (loc != null) {
			cells.remove(loc);
		}
	}

	public CellOverlay findCellOverlay(BoardLocation loc) {
		return (loc == null) ? null : cells.get(loc);
	}

	public CellOverlay[] getCellOverlays() {
		return cells.values().toArray(new CellOverlay[cells.size()]);
	}

	/**
	 * Moves every cell the given number of columns and rows.
	 */
	public void shiftCellOverlay(int columns, int rows) {
		LinkedHashMap<BoardLocation, CellOverlay> moved = new LinkedHashMap<BoardLocation, CellOverlay>();
		for (CellOverlay c : cells.values()) {
			c.location = new BoardLocation(c.location.x + columns, c.location.y + rows);
			moved.put(c.location, c);
		}
		cells = moved;
	}

	// ---- images

	/**
	 * The index of an image in the overlay's list, adding it when it is new; -1 for null.
	 */
	protected int addImage(SerializableImage image) {
		if (image == null) {
			return -1;
		}
		int i = images.indexOf(image);
		if (i < 0) {
			images.addElement(image);
			i = images.size() - 1;
		}
		return i;
	}

	public int getNumOfImages() {
		return images.size();
	}

	public Image getImage(int i) {
		if (i < 0 || i >= images.size()) {
			return null;
		}
		return images.elementAt(i).getImage();
	}

	// ---- types

	public String[] getTypes() {
		return types.toArray(new String[types.size()]);
	}

	public void addType(String type) {
		if (type != null && !types.contains(type)) {
			types.addElement(type);
		}
	}

	public void removeType(String type) {
		types.removeElement(type);
	}

	// ---- legend

	/**
	 * Names a colour and/or an image (imageIndex -1 for none) of the overlay.
	 */
	public void addLegendEntry(String description, Color color, int imageIndex) {
		legend.addElement(new LegendEntry(description, color, imageIndex));
		fireChanged();
	}

	public void removeLegendEntry(int index) {
		legend.removeElementAt(index);
		fireChanged();
	}

	public LegendEntry[] getLegendEntries() {
		return legend.toArray(new LegendEntry[legend.size()]);
	}

	/**
	 * The first legend entry that describes the cell: its colour equals the cell's colour (or
	 * the entry has none) and its image is the cell's image (or the entry has none). Null when
	 * the cell has no overlay or no entry matches.
	 */
	public LegendEntry findLegendEntry(BoardLocation loc) {
		CellOverlay c = findCellOverlay(loc);
		if (c == null) {
			return null;
		}
		for (LegendEntry e : legend) {
			if (e.color == null && e.imageIndex < 0) {
				continue;
			}
			boolean colorOk = e.color == null || e.color.equals(c.color);
			boolean imageOk = e.imageIndex < 0 || e.imageIndex == c.imageIndex;
			if (colorOk && imageOk) {
				return e;
			}
		}
		return null;
	}

	public void addChangeListener(ChangeListener l) {
		if (listeners == null) {
			listeners = new Vector<ChangeListener>();
		}
		listeners.addElement(l);
	}

	public void removeChangeListener(ChangeListener l) {
		if (listeners != null) {
			listeners.removeElement(l);
		}
	}

	protected void fireChanged() {
		if (listeners == null) {
			return;
		}
		ChangeEvent ev = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(ev);
		}
	}

	// ---- background

	public int getBackgroundType() {
		return backgroundType;
	}

	public void setBackgroundType(int type) {
		backgroundType = type;
	}

	public Point getBackgroundOffset() {
		return backgroundOffset;
	}

	public void setBackgroundOffset(Point offset) {
		backgroundOffset = offset;
	}

	/**
	 * The size the background image is drawn at; null for its own size.
	 */
	public Dimension getBackgroundSize() {
		return backgroundSize;
	}

	public void setBackgroundSize(Dimension size) {
		backgroundSize = size;
	}

	public void setBackgroundImage(SerializableImage image) {
		backgroundImage = image;
	}

	Image getBackgroundImageAsImage() {
		return (backgroundImage == null) ? null : backgroundImage.getImage();
	}

	// ---- drawing

	/**
	 * Draws the cells whose area meets bounds onto a map's geometry.
	 */
	public void draw(Graphics g, Map map, Rectangle bounds, ImageObserver observer) {
		for (CellOverlay c : new ArrayList<CellOverlay>(cells.values())) {
			Rectangle r = map.getBoundedRect(c.location, Math.max(1, c.scalingRadius));
			if (bounds != null && !r.intersects(bounds)) {
				continue;
			}
			c.draw(g, map, this, observer);
		}
	}

	// ---- the .map text format

	/**
	 * Writes the ".map" format: a header line, then one line per item with tab-separated fields.
	 * Texts are URL-encoded, colours are RGB numbers or "-" for none, images are PNG in Base64.
	 * <pre>
	 * MAPOVERLAY 1
	 * size cols rows
	 * background type offsetX offsetY width height [image]
	 * image png
	 * type name
	 * legend color imageIndex description
	 * cell x y color imageIndex scaling linesAndSides shape shapeColor borderColor borderWidth cellType lineColor lineWidth text
	 * </pre>
	 */
	public void saveMapOverlay(String filename) throws IOException {
		FileOutputStream out = new FileOutputStream(filename);
		try {
			out.write(toBytes());
		} finally {
			out.close();
		}
	}

	/**
	 * The overlay in the ".map" format.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintWriter w = new PrintWriter(new OutputStreamWriter(bytes, StandardCharsets.UTF_8));
		w.println(HEADER);
		if (mapSize != null) {
			w.println("size\t" + mapSize.x + "\t" + mapSize.y);
		}
		Point off = (backgroundOffset == null) ? new Point(0, 0) : backgroundOffset;
		Dimension bs = (backgroundSize == null) ? new Dimension(0, 0) : backgroundSize;
		String bimg = (backgroundImage == null) ? "" : "\t" + encodeImage(backgroundImage.getImage());
		w.println("background\t" + backgroundType + "\t" + off.x + "\t" + off.y + "\t" + bs.width + "\t" + bs.height + bimg);
		for (int i = 0; i < images.size(); i++) {
			w.println("image\t" + encodeImage(getImage(i)));
		}
		for (String t : types) {
			w.println("type\t" + enc(t));
		}
		for (LegendEntry e : legend) {
			w.println("legend\t" + color(e.color) + "\t" + e.imageIndex + "\t" + enc(e.description));
		}
		for (CellOverlay c : cells.values()) {
			w.println("cell\t" + c.location.x + "\t" + c.location.y + "\t" + color(c.color) + "\t" + c.imageIndex
					+ "\t" + c.scalingRadius + "\t" + c.linesAndSides + "\t" + c.shape + "\t" + color(c.shapeColor)
					+ "\t" + color(c.borderColor) + "\t" + c.borderWidth + "\t" + c.cellType + "\t"
					+ color(c.lineColor) + "\t" + c.lineWidth + "\t" + enc(c.text));
		}
		w.flush();
		if (w.checkError()) {
			throw new IOException("Problem writing map overlay");
		}
		return bytes.toByteArray();
	}

	public void loadMapOverlay(String filename) throws IOException {
		InputStream in = new FileInputStream(filename);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public void loadMapOverlay(byte[] data) throws IOException {
		load(new ByteArrayInputStream(data));
	}

	/**
	 * Replaces this overlay's content with what the stream holds in the ".map" format. A
	 * stream in another format, or a malformed line, throws IOException.
	 */
	protected void load(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line = r.readLine();
		if (line == null || !line.trim().equals(HEADER)) {
			throw new IOException("Not a map overlay file");
		}
		MapOverlay o = new MapOverlay();
		int lineNo = 1;
		while ((line = r.readLine()) != null) {
			lineNo++;
			if (line.trim().length() == 0) {
				continue;
			}
			String[] f = line.split("\t", -1);
			try {
				o.readLine(f);
			} catch (RuntimeException e) {
				throw new IOException("Bad map overlay line " + lineNo + ": " + e);
			}
		}
		mapSize = o.mapSize;
		cells = o.cells;
		images = o.images;
		types = o.types;
		legend = o.legend;
		backgroundType = o.backgroundType;
		backgroundOffset = o.backgroundOffset;
		backgroundSize = o.backgroundSize;
		backgroundImage = o.backgroundImage;
		fireChanged();
	}

	private void readLine(String[] f) throws IOException {
		String kind = f[0];
		if (kind.equals("size")) {
			mapSize = new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
		} else if (kind.equals("background")) {
			backgroundType = Integer.parseInt(f[1]);
			backgroundOffset = new Point(Integer.parseInt(f[2]), Integer.parseInt(f[3]));
			int w = Integer.parseInt(f[4]);
			int h = Integer.parseInt(f[5]);
			backgroundSize = (w > 0 || h > 0) ? new Dimension(w, h) : null;
			if (f.length > 6 && f[6].length() > 0) {
				backgroundImage = decodeImage(f[6]);
			}
		} else if (kind.equals("image")) {
			images.addElement(decodeImage(f[1]));
		} else if (kind.equals("type")) {
			types.addElement(dec(f[1]));
		} else if (kind.equals("legend")) {
			legend.addElement(new LegendEntry(dec(f[3]), color(f[1]), Integer.parseInt(f[2])));
		} else if (kind.equals("cell")) {
			CellOverlay c = new CellOverlay(new BoardLocation(Integer.parseInt(f[1]), Integer.parseInt(f[2])));
			c.color = color(f[3]);
			c.imageIndex = Integer.parseInt(f[4]);
			c.scalingRadius = Integer.parseInt(f[5]);
			c.linesAndSides = Short.parseShort(f[6]);
			c.shape = Short.parseShort(f[7]);
			c.shapeColor = color(f[8]);
			c.borderColor = color(f[9]);
			c.borderWidth = Short.parseShort(f[10]);
			c.cellType = Integer.parseInt(f[11]);
			c.lineColor = color(f[12]);
			c.lineWidth = Short.parseShort(f[13]);
			c.text = dec(f[14]);
			cells.put(c.location, c);
		} else {
			throw new IOException("Unknown item " + kind);
		}
	}

	private static String enc(String s) {
		return (s == null) ? "-" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String dec(String s) {
		return s.equals("-") ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String color(Color c) {
		return (c == null) ? "-" : Integer.toString(c.getRGB() & 0xffffff);
	}

	private static Color color(String s) {
		return s.equals("-") ? null : new Color(Integer.parseInt(s));
	}

	private static String encodeImage(Image img) throws IOException {
		if (img == null) {
			throw new IOException("Image not loaded");
		}
		BufferedImage bi;
		if (img instanceof BufferedImage) {
			bi = (BufferedImage) img;
		} else {
			javax.swing.ImageIcon icon = new javax.swing.ImageIcon(img);
			if (icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
				throw new IOException("Image not loaded");
			}
			bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics g = bi.getGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(bi, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static SerializableImage decodeImage(String s) throws IOException {
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(s)));
		if (bi == null) {
			throw new IOException("Unreadable image");
		}
		return new SerializableImage(bi, null);
	}

	/**
	 * What is painted on one cell.
	 */
	public static class CellOverlay implements Serializable {
		private static final long serialVersionUID = 1L;

		protected BoardLocation location;
		protected Color color;
		protected int imageIndex = -1;
		protected int scalingRadius;
		protected short linesAndSides;
		/** 0 none, 1 small dot, 2 circle, 3 square, 4 triangle, 5 diamond, 6 star. */
		protected short shape;
		protected Color shapeColor;
		protected Color borderColor;
		protected short borderWidth;
		protected int cellType;
		protected Color lineColor;
		protected short lineWidth;
		protected String text;

		public CellOverlay(BoardLocation location) {
			this.location = location;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color c) {
			color = c;
		}

		public String getText() {
			return text;
		}

		protected void draw(Graphics g, Map map, MapOverlay overlay, ImageObserver observer) {
			Graphics2D g2 = (Graphics2D) g;
			if (color != null) {
				map.fillCell(g, location, color);
			}
			Image img = overlay.getImage(imageIndex);
			if (img != null) {
				if (scalingRadius > 0) {
					Rectangle r = map.getBoundedRect(location, scalingRadius);
					g.drawImage(img, r.x, r.y, r.width, r.height, observer);
				} else {
					Point c = map.getCenter(location);
					int w = img.getWidth(observer);
					int h = img.getHeight(observer);
					if (w > 0 && h > 0) {
						g.drawImage(img, c.x - w / 2, c.y - h / 2, observer);
					}
				}
			}
			drawShape(g, map);
			Stroke old = g2.getStroke();
			int sides = map.getNumOfSides();
			Point center = map.getCenter(location);
			Polygon p = map.getCellPolygon(location);
			for (int i = 0; i < sides; i++) {
				if ((linesAndSides & (1 << i)) != 0) {
					int w = (borderWidth > 0) ? borderWidth : Math.max(2, map.getCellSize() / 5);
					g2.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
					g2.setColor(borderColor == null ? Color.black : borderColor);
					map.drawSide(g2, location, i);
				}
				if ((linesAndSides & (1 << (i + 6))) != 0) {
					int w = (lineWidth > 0) ? lineWidth : Math.max(1, map.getCellSize() / 6);
					g2.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
					g2.setColor(lineColor == null ? Color.black : lineColor);
					int a = map.getFirstVertexOfSide(i);
					int b = (a + 1) % p.npoints;
					g2.drawLine(center.x, center.y, (p.xpoints[a] + p.xpoints[b]) / 2, (p.ypoints[a] + p.ypoints[b]) / 2);
				}
			}
			g2.setStroke(old);
			if (text != null && text.length() > 0) {
				g.setColor(map.getTextColor());
				FontMetrics fm = g.getFontMetrics();
				g.drawString(text, center.x - fm.stringWidth(text) / 2, center.y + fm.getAscent() / 2);
			}
		}

		protected void drawShape(Graphics g, Map map) {
			if (shape <= 0) {
				return;
			}
			Point c = map.getCenter(location);
			int r = Math.max(2, map.getCellSize() / 2);
			g.setColor(shapeColor == null ? Color.black : shapeColor);
			switch (shape) {
			case 1:
				r = Math.max(1, r / 2);
				g.fillOval(c.x - r, c.y - r, 2 * r, 2 * r);
				break;
			case 2:
				g.fillOval(c.x - r, c.y - r, 2 * r, 2 * r);
				break;
			case 3:
				g.fillRect(c.x - r, c.y - r, 2 * r, 2 * r);
				break;
			case 4:
				g.fillPolygon(new int[] { c.x, c.x + r, c.x - r }, new int[] { c.y - r, c.y + r, c.y + r }, 3);
				break;
			case 5:
				g.fillPolygon(new int[] { c.x, c.x + r, c.x, c.x - r }, new int[] { c.y - r, c.y, c.y + r, c.y }, 4);
				break;
			default:
				Polygon star = new Polygon();
				for (int i = 0; i < 10; i++) {
					double a = Math.toRadians(-90 + 36 * i);
					double len = (i % 2 == 0) ? r : r * 0.45;
					star.addPoint((int) Math.round(c.x + len * Math.cos(a)), (int) Math.round(c.y + len * Math.sin(a)));
				}
				g.fillPolygon(star);
			}
		}
	}

	/**
	 * A legend line: a description for a colour and/or an image of the overlay.
	 */
	public static class LegendEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		protected String description;
		protected Color color;
		protected int imageIndex;

		public LegendEntry(String description, Color color, int imageIndex) {
			this.description = description;
			this.color = color;
			this.imageIndex = imageIndex;
		}

		public String getDescription() {
			return description;
		}

		public Color getColor() {
			return color;
		}

		public int getImageIndex() {
			return imageIndex;
		}
	}
}
