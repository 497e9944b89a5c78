/*
 * Models a ship display (SSD) as an array of boxes drawn over an image. Each box has a position, a
 * kind code, designations, a firing arc, the hit types that can destroy it and a section, plus one
 * status per sub-box (1 undamaged, 2 destroyed, 3 repaired, 5 not in service). A graphic SSD box
 * is a single square of the shared box size; AbbrevSSD and TextSSD boxes hold several sub-boxes.
 * Boxes are read from and written to the "SSD=" lines of a ship definition, refits from the
 * "REFIT_NAME=", "REFIT_SETTINGS=" and "REFIT=" lines, and damage travels as '|'-separated status
 * lines "x,y,status..." (getStatusLine, restoreDamage, changeBuffer). The static tables (kind
 * names, hit-type names, default hits, power boxes, box definitions and kind categories) are
 * loaded once by SFBPlugin.load or the definition tools.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.ImageFileDefinition;
import gub.net.server.object.RoomObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;

public class SSD implements Serializable, SSDUserInterface {
	static final long serialVersionUID = 6160125523460817781L;

	/**
	 * Summary kinds for createBoxSummary: one row per kind, one row per system (kind, designations
	 * and arc), or one stacked row per kind and designation list.
	 */
	public static final int KIND_SUMMARY = 0;
	public static final int SYSTEM_SUMMARY = 1;
	public static final int STACK_SUMMARY = 2;

	public static final short SSDBox_Undefined = -1;
	public static final short SSDBox_Undamaged = 1;
	public static final short SSDBox_Destroyed = 2;
	public static final short SSDBox_RepairedAs = 3;
	public static final short SSDBox_Selected = 4;
	public static final short SSDBox_NotInService = 5;

	static final String prefixSSD = "SSD=";
	static final String prefixRefitName = "REFIT_NAME=";
	static final String prefixRefitSettings = "REFIT_SETTINGS=";
	static final String prefixRefit = "REFIT=";
	static final Color DEFAULT_SELECTION_COLOR = Color.red;

	// ------------------------------------------------------------------ static tables
	private static Map<Integer, String> kindNames = null;
	private static Map<String, Integer> kindInts = null;
	private static Map<Integer, String> hitTypeNames = null;
	private static Map<Integer, int[]> defaultHits = null;
	private static Map<String, Vector> powerBoxes = null;
	private static Map<Integer, BoxDefinition> boxDefinitions = null;
	private static Map<String, List<String>> boxTypeCategories = null;

	/**
	 * Opens a table by path: a file when one exists, otherwise a class-path resource.
	 */
	static BufferedReader openTable(String path) throws FileNotFoundException {
		File f = new File(path);
		InputStream in;
		if (f.exists()) in = new FileInputStream(f);
		else {
			in = SSD.class.getClassLoader().getResourceAsStream(path.replace('\\', '/'));
			if (in == null) throw new FileNotFoundException(path);
		}
		return new BufferedReader(new InputStreamReader(in));
	}

	/**
	 * Reads "key=value" lines; blank lines and lines starting with '#' are skipped.
	 */
	static Map<String, String> readTable(String path) {
		Map<String, String> table = new LinkedHashMap<String, String>();
		try (BufferedReader r = openTable(path)) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				int eq = line.indexOf('=');
				if (eq <= 0) continue;
				table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return table;
	}

	static int[] parseInts(String s, String delims) {
		if (s == null) return new int[0];
		StringTokenizer st = new StringTokenizer(s, delims);
		int[] ret = new int[st.countTokens()];
		for (int i = 0; i < ret.length; i++) ret[i] = Integer.parseInt(st.nextToken().trim());
		return ret;
	}

	/** kind=name lines. */
	public static void loadKindNames(String file) {
		Map<Integer, String> names = new TreeMap<Integer, String>();
		Map<String, Integer> ints = new Hashtable<String, Integer>();
		for (Map.Entry<String, String> e : readTable(file).entrySet()) {
			Integer kind = Integer.valueOf(e.getKey());
			names.put(kind, e.getValue());
			ints.put(e.getValue(), kind);
		}
		kindNames = names;
		kindInts = ints;
	}

	/** hitType=name lines. */
	public static void loadHitTypeNames(String file) {
		Map<Integer, String> names = new TreeMap<Integer, String>();
		for (Map.Entry<String, String> e : readTable(file).entrySet()) {
			names.put(Integer.valueOf(e.getKey()), e.getValue());
		}
		hitTypeNames = names;
	}

	/** kind=hit,hit,... lines. */
	public static void loadDefaultHitTypes(String file) {
		Map<Integer, int[]> hits = new HashMap<Integer, int[]>();
		for (Map.Entry<String, String> e : readTable(file).entrySet()) {
			hits.put(Integer.valueOf(e.getKey()), parseInts(e.getValue(), ",/ "));
		}
		defaultHits = hits;
	}

	/** component=kind,kind,... lines, e.g. Warp=20,21,22. */
	public static void loadPowerBoxTypes(String file) {
		Map<String, Vector> power = new HashMap<String, Vector>();
		for (Map.Entry<String, String> e : readTable(file).entrySet()) {
			Vector v = new Vector();
			for (int k : parseInts(e.getValue(), ",/ ")) v.addElement(Integer.valueOf(k));
			power.put(e.getKey(), v);
		}
		powerBoxes = power;
	}

	/**
	 * One line per kind: kind,type,location,group,flags,fireAs,modes,expendableType,
	 * expendableDesignator,phaserCapacitorUsage,phaserStartingCapacity. fireAs and modes are
	 * '/'-lists; flags letters are D direct fire, P phaser, H heavy weapon, F fire info hidden,
	 * A all fire info hidden, S stacked summary. Lines starting with '#' are comments.
	 */
	public static void loadBoxDefinitions(String file) {
		Map<Integer, BoxDefinition> defs = new TreeMap<Integer, BoxDefinition>();
		try (BufferedReader r = openTable(file)) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				BoxDefinition d = new BoxDefinition(line);
				defs.put(Integer.valueOf(d.getKindOfBox()), d);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		boxDefinitions = defs;
	}

	/** category=kind name,kind name,... lines. */
	public static void loadBoxTypeCategories(String file) {
		Map<String, List<String>> cats = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, String> e : readTable(file).entrySet()) {
			List<String> names = new ArrayList<String>();
			StringTokenizer st = new StringTokenizer(e.getValue(), ",");
			while (st.hasMoreTokens()) names.add(st.nextToken().trim());
			cats.put(e.getKey(), names);
		}
		boxTypeCategories = cats;
	}

	public static String getKindName(int kind) {
		if (kindNames == null) return null;
		return kindNames.get(Integer.valueOf(kind));
	}

	/**
	 * Sorted kind names: which 1 lists every kind, which 2 only kinds defined as weapons (a box
	 * definition with a location above 0).
	 */
	public static Vector getKindNames(short which) {
		Vector v = new Vector();
		if (kindNames == null) return v;
		for (Map.Entry<Integer, String> e : kindNames.entrySet()) {
			if (which == 2) {
				BoxDefinition d = getBoxDefinition(e.getKey().intValue());
				if (d == null || d.location <= 0) continue;
			}
			v.addElement(e.getValue());
		}
		Collections.sort(v);
		return v;
	}

	public static Integer getKindInt(String name) {
		if (name == null || kindInts == null) return null;
		return kindInts.get(name);
	}

	public static Hashtable getKindHash() {
		Hashtable h = new Hashtable();
		if (kindNames != null) h.putAll(kindNames);
		return h;
	}

	public static String getHitTypeName(int hitType) {
		if (hitTypeNames == null) return null;
		return hitTypeNames.get(Integer.valueOf(hitType));
	}

	/** Highest hit-type code in the name table. */
	public static int getMaxNumOfHits() {
		if (hitTypeNames == null || hitTypeNames.isEmpty()) return 0;
		return ((TreeMap<Integer, String>) hitTypeNames).lastKey().intValue();
	}

	/** The hit types a kind takes when a box lists none; an empty array for unknown kinds. */
	public static int[] getDefaultHits(int kind) {
		if (defaultHits == null) return new int[0];
		int[] h = defaultHits.get(Integer.valueOf(kind));
		if (h == null) return new int[0];
		int[] ret = new int[h.length];
		System.arraycopy(h, 0, ret, 0, h.length);
		return ret;
	}

	/** Kinds (Integer) that feed a power component; empty for unknown names. */
	public static Vector getPowerBoxes(String component) {
		if (powerBoxes == null || powerBoxes.get(component) == null) return new Vector();
		return powerBoxes.get(component);
	}

	public static BoxDefinition getBoxDefinition(int kind) {
		if (boxDefinitions == null) return null;
		return boxDefinitions.get(Integer.valueOf(kind));
	}

	/** Every definition whose box type is the given one. */
	public static Vector getBoxDefinitions(int type) {
		Vector v = new Vector();
		if (boxDefinitions == null) return v;
		for (BoxDefinition d : boxDefinitions.values()) {
			if (d.getTypeOfBox() == type) v.addElement(d);
		}
		return v;
	}

	public static Vector getBoxDefinitions(short type) {
		return getBoxDefinitions((int) type);
	}

	/** Distinct box types defined at a location, in first-seen order. */
	public static int[] getBoxDefTypeForLocation(short location) {
		List<Integer> types = new ArrayList<Integer>();
		if (boxDefinitions != null) {
			for (BoxDefinition d : boxDefinitions.values()) {
				if (d.location == location && !types.contains(Integer.valueOf(d.getTypeOfBox()))) types.add(Integer.valueOf(d.getTypeOfBox()));
			}
		}
		int[] ret = new int[types.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = types.get(i).intValue();
		return ret;
	}

	/** Box types that count as weapons: those of every definition with a location above 0. */
	public static int[] getWeaponBoxTypes() {
		List<Integer> types = new ArrayList<Integer>();
		if (boxDefinitions != null) {
			for (BoxDefinition d : boxDefinitions.values()) {
				if (d.location > 0 && !types.contains(Integer.valueOf(d.getTypeOfBox()))) types.add(Integer.valueOf(d.getTypeOfBox()));
			}
		}
		int[] ret = new int[types.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = types.get(i).intValue();
		return ret;
	}

	public static List<String> getBoxTypeCategories() {
		if (boxTypeCategories == null) return new ArrayList<String>();
		return new ArrayList<String>(boxTypeCategories.keySet());
	}

	/** Kind names listed under any of the categories; null when no category is given. */
	public static List getBoxNamesInCategory(List<String> categories) {
		if (categories == null || boxTypeCategories == null) return null;
		List<String> names = new ArrayList<String>();
		for (String c : categories) {
			List<String> l = boxTypeCategories.get(c);
			if (l != null) names.addAll(l);
		}
		return names;
	}

	/** Box type of the first definition whose group or kind name equals the text, or -1. */
	public static int getBoxTypeFromString(String s) {
		if (s == null || boxDefinitions == null) return -1;
		for (BoxDefinition d : boxDefinitions.values()) {
			if (s.equalsIgnoreCase(d.group) || s.equalsIgnoreCase(getKindName(d.getKindOfBox()))) return d.getTypeOfBox();
		}
		return -1;
	}

	/**
	 * Kind name with the designation and the arc, e.g. "Phaser-1 #3 (FA)"; a null or empty
	 * designation and a zero arc are left out.
	 */
	public static String getLabel(int kind, String desig, int arc) {
		String name = getKindName(kind);
		if (name == null) name = "" + kind;
		StringBuilder b = new StringBuilder(name);
		if (!isEmptyString(desig)) b.append(" #").append(desig);
		if (arc != 0) b.append(" (").append(getFiringArcString(arc)).append(")");
		return b.toString();
	}

	static boolean inGroup(int kind, String group) {
		BoxDefinition d = getBoxDefinition(kind);
		return d != null && group.equals(d.group);
	}

	static boolean hasFlag(int kind, char flag) {
		BoxDefinition d = getBoxDefinition(kind);
		return d != null && d.flags.indexOf(flag) >= 0;
	}

	public static boolean isADDBox(int kind) { return inGroup(kind, "add"); }
	public static boolean isDroneBox(int kind) { return inGroup(kind, "drone"); }
	public static boolean isPlasmaBox(int kind) { return inGroup(kind, "plasma"); }
	public static boolean isPlasmaRackBox(int kind) { return inGroup(kind, "plasma_rack"); }
	public static boolean isPhaserBox(int kind) { return hasFlag(kind, 'P'); }
	public static boolean isMassDriverBox(int kind) { return inGroup(kind, "mass_driver"); }
	public static boolean isTEMBox(int kind) { return inGroup(kind, "tem"); }
	public static boolean isTachyonMissleBox(int kind) { return inGroup(kind, "tachyon_missile"); }
	public static boolean isHeavyWeapon(int kind) { return hasFlag(kind, 'H'); }
	public static boolean isDirectFire(int kind) { return hasFlag(kind, 'D'); }
	public static boolean isStackedSummaryBox(int kind) { return hasFlag(kind, 'S'); }
	public static boolean isFireInfoHidden(int kind) { return hasFlag(kind, 'F') || hasFlag(kind, 'A'); }
	public static boolean isAllFireInfoHidden(int kind) { return hasFlag(kind, 'A'); }

	// ------------------------------------------------------------------ firing arcs
	/**
	 * Arc names with their bit and the span of relative bearings (degrees clockwise from the bow)
	 * they cover, from start to end.
	 */
	static final String[] ARC_NAMES = { "FA", "RA", "L", "R", "LF", "RF", "LR", "RR", "FH", "RH", "FX", "RX", "LS", "RS" };
	static final int[][] ARC_SPANS = { {300, 60}, {120, 240}, {180, 360}, {0, 180}, {240, 360}, {0, 120},
		{180, 300}, {60, 180}, {270, 90}, {90, 270}, {240, 120}, {60, 300}, {180, 360}, {0, 180} };
	public static final int ARC_360 = (1 << ARC_NAMES.length) - 1;

	/**
	 * Reads names joined by '+', '/', ',' or blanks, e.g. "FA+L"; "360" means every arc and
	 * unknown names are ignored.
	 */
	public static int convertStringToFiringArc(String s) {
		if (s == null) return 0;
		int arc = 0;
		StringTokenizer st = new StringTokenizer(s.toUpperCase(), "+/, ");
		while (st.hasMoreTokens()) {
			String t = st.nextToken();
			if (t.equals("360")) arc |= ARC_360;
			for (int i = 0; i < ARC_NAMES.length; i++) {
				if (ARC_NAMES[i].equals(t)) arc |= (1 << i);
			}
		}
		return arc;
	}

	public static List<String> getFiringArcStringList(int arc) {
		if (arc == 0) return null;
		List<String> l = new ArrayList<String>();
		if ((arc & ARC_360) == ARC_360) {
			l.add("360");
			return l;
		}
		for (int i = 0; i < ARC_NAMES.length; i++) {
			if ((arc & (1 << i)) != 0) l.add(ARC_NAMES[i]);
		}
		return l;
	}

	public static String getFiringArcString(int arc) {
		List<String> l = getFiringArcStringList(arc);
		if (l == null) return "";
		StringBuilder b = new StringBuilder();
		for (String s : l) {
			if (b.length() > 0) b.append('+');
			b.append(s);
		}
		return b.toString();
	}

	public static FiringArcList getFiringArcList(int arc) {
		return new FiringArcList(arc);
	}

	/**
	 * The arcs of one weapon; isInArc takes the unit's facing and the bearing to the target, both
	 * in degrees.
	 */
	public static class FiringArcList implements Serializable {
		static final long serialVersionUID = -2201993263312744407L;
		int arc;
		public FiringArcList(int arc) {
			this.arc = arc;
		}
		public boolean isInArc(double facingAngle, double shotAngle) {
			double rel = shotAngle - facingAngle;
			rel = ((rel % 360) + 360) % 360;
			for (int i = 0; i < ARC_NAMES.length; i++) {
				if ((arc & (1 << i)) == 0) continue;
				int from = ARC_SPANS[i][0], to = ARC_SPANS[i][1];
				if (from <= to) {
					if (rel >= from && rel <= to) return true;
				}
				else if (rel >= from || rel <= to) return true;
			}
			return false;
		}
	}

	// ------------------------------------------------------------------ strings
	/**
	 * Designations match ignoring case and surrounding blanks; a null equals only null or "".
	 */
	public static boolean sameDesignator(String a, String b) {
		if (isEmptyString(a)) return isEmptyString(b);
		if (b == null) return false;
		return a.trim().equalsIgnoreCase(b.trim());
	}

	public static boolean isEmptyString(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Reads an SSD exported by Util.exportString and copies its box states, by location, into the
	 * given SSD. A text that is no SSD, or has no box where the target has one, fails.
	 */
	public static void importString(SSD ssd, String text) throws LoadFailedException {
		Object o;
		try {
			o = StreamUtil.streamStringToObject(text, false, RoomObject.NET_CLASSES);
		} catch (Exception e) {
			throw new LoadFailedException("Not an SSD export file", e);
		}
		if (!(o instanceof SSD)) throw new LoadFailedException("Not an SSD export file");
		SSD from = (SSD) o;
		if (ssd.boxes == null) return;
		StringBuilder damage = new StringBuilder();
		for (int i = 0; i < ssd.boxes.length; i++) {
			Box b = from.findBoxByExactLocation(ssd.boxes[i].getX(), ssd.boxes[i].getY());
			if (b == null || b.getKind() != ssd.boxes[i].getKind()) {
				throw new LoadFailedException("The exported SSD does not match this ship");
			}
			damage.append(b.getStatusLine()).append('|');
		}
		ssd.restoreDamage(damage.toString());
	}

	// ------------------------------------------------------------------ comparators
	/**
	 * Most damaged first (fewest live sub-boxes left relative to the maximum), then by location.
	 */
	public static SortUtil.Compare getDamageComparator() {
		return new SortUtil.Compare() {
			public int compare(Object o1, Object o2) {
				Box b1 = (Box) o1, b2 = (Box) o2;
				int d = (b2.getMaxNumOfBoxes() - b2.getNumOfBoxes()) - (b1.getMaxNumOfBoxes() - b1.getNumOfBoxes());
				if (d != 0) return d;
				if (b1.getY() != b2.getY()) return b1.getY() - b2.getY();
				return b1.getX() - b2.getX();
			}
		};
	}

	/** By kind, then designation. */
	public static SortUtil.Compare getWeaponComparator() {
		return new SortUtil.Compare() {
			public int compare(Object o1, Object o2) {
				Box b1 = (Box) o1, b2 = (Box) o2;
				if (b1.getKind() != b2.getKind()) return b1.getKind() - b2.getKind();
				return compareDesignations(b1.getDesignation(), b2.getDesignation());
			}
		};
	}

	public static SortUtil.Compare getSystemBoxSystemComparator() {
		return new SortUtil.Compare() {
			public int compare(Object o1, Object o2) {
				SystemBoxSummary s1 = (SystemBoxSummary) o1, s2 = (SystemBoxSummary) o2;
				if (s1.getKind() != s2.getKind()) return s1.getKind() - s2.getKind();
				return compareDesignations(s1.getDesignation(), s2.getDesignation());
			}
		};
	}

	public static SortUtil.Compare getStackedSystemBoxSystemComparator() {
		return getSystemBoxSystemComparator();
	}

	/** Numeric designations compare as numbers, others as text. */
	static int compareDesignations(String a, String b) {
		if (a == null) a = "";
		if (b == null) b = "";
		try {
			return Integer.parseInt(a.trim()) - Integer.parseInt(b.trim());
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	// ------------------------------------------------------------------ instance state
	protected Box[] boxes;
	protected List selectedBoxes;
	protected List refits = new ArrayList();
	/**
	 * When set, every state change appends the box's old status line and '|'; the DAC sets it
	 * before allocating and hands it on as the undo record.
	 */
	protected StringBuffer changeBuffer;
	protected Color selectionColor = DEFAULT_SELECTION_COLOR;

	int boxSizeX = 10, boxSizeY = 10;
	int imageSizeX, imageSizeY;
	boolean autoSpace;
	boolean raceRefit;
	boolean moveSync;
	boolean tournamentShip;
	/** 0 means the base boxes, k the boxes of refit k-1. */
	short selectedRefit;
	String fileName;
	String imageFilename;
	ImageFileDefinition fileDef;
	String title;
	int titleFontSize = 12;
	Color titleColor, textColor, damageColor, boxFillColor, bkgColor;
	transient boolean definitionMode = false;

	public SSD() {
	}

	public SSD(boolean autoSpace) {
		this.autoSpace = autoSpace;
		definitionMode = true;
	}

	public SSD(String file, String dir, boolean fromLib) {
		loadShip(file, dir, fromLib);
	}

	public SSD(byte[] data) {
		try {
			processShip(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Box createBox() {
		return new Box();
	}

	public Box[] emptySelection() {
		return new Box[0];
	}

	// hooks that let subclasses keep their own Box array types
	protected Box[] cloneBoxes(ArrayList list) {
		Box[] ret = new Box[list.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = (Box) ((Box) list.get(i)).clone();
		return ret;
	}

	protected Box[] copyBoxes(ArrayList list) {
		Box[] ret = new Box[list.size()];
		list.toArray(ret);
		return ret;
	}

	protected Box[] copyBoxes(Vector list) {
		Box[] ret = new Box[list.size()];
		list.copyInto(ret);
		return ret;
	}

	protected Box[] expandBoxes(Box[] b) {
		return new Box[b == null ? 1 : b.length + 1];
	}

	protected Box processLine(String line) {
		Box b = createBox();
		b.processLine(line);
		return b;
	}

	// ------------------------------------------------------------------ load and save
	public boolean loadShip(String file, String dir, boolean fromLib) {
		return loadShip(file, dir, fromLib, false);
	}

	/**
	 * Reads the ship from dir/file, as a resource when fromLib is set; returns false and prints
	 * the error when it cannot be read.
	 */
	public boolean loadShip(String file, String dir, boolean fromLib, boolean definitionMode) {
		if (definitionMode) this.definitionMode = true;
		fileName = file;
		String path = (dir == null) ? file : Util.getFullPath(dir, file, fromLib);
		try {
			BufferedReader r;
			if (fromLib) {
				InputStream in = SSD.class.getClassLoader().getResourceAsStream(path);
				if (in == null) r = openTable(path);
				else r = new BufferedReader(new InputStreamReader(in));
			}
			else r = openTable(path);
			processShip(r);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	static Color readColor(String s) {
		try {
			return new Color((int) Long.parseLong(s.trim(), 16), true);
		} catch (Exception e) {
			return null;
		}
	}

	static String writeColor(Color c) {
		return Integer.toHexString(c.getRGB());
	}

	/**
	 * The first "SSD=" line is the image file ("none" for no image), the second the box size
	 * "x,y[,raceRefit]" and the others one box each. "REFIT_NAME=" starts a refit,
	 * "REFIT_SETTINGS=designator,bpv,move cost,turn mode offset" sets it up and "REFIT=" lines are
	 * its boxes. The look keys (title, titleFont, titleColor, text_color, damage_color,
	 * box_fill_color, imageSizeX, imageSizeY) are read from the same text.
	 */
	protected void processShip(BufferedReader r) throws IOException {
		ArrayList lines = new ArrayList();
		int ctr = 0;
		RefitInfo refit = null;
		ArrayList refitBoxes = null;
		refits = new ArrayList();
		try {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith(linePrefix())) {
					line = line.substring(linePrefix().length());
					if (ctr == 0) {
						setImageFilename("none".equals(line) || line.length() == 0 ? null : line);
					} else if (ctr == 1) {
						int[] v = parseInts(line, ",");
						if (v.length > 0) boxSizeX = v[0];
						if (v.length > 1) boxSizeY = v[1];
						raceRefit = v.length > 2 && v[2] == 1;
					} else {
						lines.add(processLine(line));
					}
					ctr++;
				} else if (line.startsWith(prefixRefitName)) {
					if (refit != null) refit.setBoxes(copyBoxes(refitBoxes));
					refit = new RefitInfo();
					refit.setName(line.substring(prefixRefitName.length()));
					refitBoxes = new ArrayList();
					refits.add(refit);
				} else if (line.startsWith(prefixRefitSettings) && refit != null) {
					String[] f = line.substring(prefixRefitSettings.length()).split(",", -1);
					refit.setDesignator(f[0]);
					if (f.length > 1 && f[1].length() > 0) refit.setBpvCost(Integer.valueOf(f[1].trim()));
					if (f.length > 2 && f[2].length() > 0) refit.setMoveCost(Double.valueOf(f[2].trim()));
					if (f.length > 3 && f[3].length() > 0) refit.setTurnMoveOffset(Integer.valueOf(f[3].trim()));
				} else if (line.startsWith(prefixRefit) && refit != null) {
					refitBoxes.add(processLine(line.substring(prefixRefit.length())));
				} else {
					int eq = line.indexOf('=');
					if (eq <= 0) continue;
					String key = line.substring(0, eq), val = line.substring(eq + 1);
					if (key.equals("title")) title = val;
					else if (key.equals("titleFont")) titleFontSize = Integer.parseInt(val.trim());
					else if (key.equals("titleColor")) titleColor = readColor(val);
					else if (key.equals("text_color")) textColor = readColor(val);
					else if (key.equals("damage_color")) damageColor = readColor(val);
					else if (key.equals("box_fill_color")) boxFillColor = readColor(val);
					else if (key.equals("imageSizeX")) imageSizeX = Integer.parseInt(val.trim());
					else if (key.equals("imageSizeY")) imageSizeY = Integer.parseInt(val.trim());
				}
			}
		} finally {
			r.close();
		}
		if (refit != null) refit.setBoxes(copyBoxes(refitBoxes));
		boxes = lines.size() == 0 ? null : copyBoxes(lines);
	}

	/** Marker of the ship's lines in a definition. */
	protected String linePrefix() {
		return prefixSSD;
	}

	public void saveShip(PrintWriter w) {
		w.println(linePrefix() + (imageFilename == null ? "none" : imageFilename));
		w.println(linePrefix() + boxSizeX + "," + boxSizeY + (raceRefit ? ",1" : ""));
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) boxes[i].save(linePrefix(), w);
		}
		if (title != null) w.println("title=" + title);
		w.println("titleFont=" + titleFontSize);
		if (titleColor != null) w.println("titleColor=" + writeColor(titleColor));
		if (textColor != null) w.println("text_color=" + writeColor(textColor));
		if (damageColor != null) w.println("damage_color=" + writeColor(damageColor));
		if (boxFillColor != null) w.println("box_fill_color=" + writeColor(boxFillColor));
		if (imageSizeX > 0) w.println("imageSizeX=" + imageSizeX);
		if (imageSizeY > 0) w.println("imageSizeY=" + imageSizeY);
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo ri = (RefitInfo) refits.get(i);
			w.println(prefixRefitName + ri.getName());
			w.println(prefixRefitSettings + (ri.getDesignator() == null ? "" : ri.getDesignator()) + ","
					+ (ri.getBpvCost() == null ? "" : ri.getBpvCost()) + ","
					+ (ri.getMoveCost() == null ? "" : ri.getMoveCost()) + ","
					+ (ri.getTurnModeOffset() == null ? "" : ri.getTurnModeOffset()));
			Box[] rb = ri.getBoxes();
			if (rb != null) {
				for (int j = 0; j < rb.length; j++) rb[j].save(prefixRefit, w);
			}
		}
	}

	public String createJson() {
		StringBuilder b = new StringBuilder("{ \"image\": ");
		b.append(imageFilename == null ? "null" : "\"" + jsonEscape(imageFilename) + "\"");
		b.append(", \"box_size_x\": ").append(boxSizeX).append(", \"box_size_y\": ").append(boxSizeY);
		b.append(", \"boxes\": [");
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) {
				if (i > 0) b.append(",");
				b.append(boxes[i].createJSon());
			}
		}
		b.append("], \"refits\": [");
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo ri = (RefitInfo) refits.get(i);
			if (i > 0) b.append(",");
			b.append("{ \"name\": \"").append(jsonEscape(String.valueOf(ri.getName()))).append("\", \"designator\": \"")
				.append(ri.getDesignator() == null ? "" : jsonEscape(ri.getDesignator())).append("\", \"boxes\": [");
			Box[] rb = ri.getBoxes();
			for (int j = 0; rb != null && j < rb.length; j++) {
				if (j > 0) b.append(",");
				b.append(rb[j].createJSon());
			}
			b.append("]}");
		}
		b.append("]}");
		return b.toString();
	}

	static String jsonEscape(String s) {
		if (s == null) return s;
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.toString();
	}

	public void nullify() {
		imageFilename = null;
		fileName = null;
		fileDef = null;
		boxes = null;
		refits = new ArrayList();
		selectedBoxes = null;
		selectedRefit = 0;
	}

	public boolean isEmpty() {
		return boxes == null || boxes.length == 0;
	}

	public String getID() {
		return fileName;
	}

	/**
	 * Applies '|'-separated status lines "x,y,status..." from last to first, so when a location
	 * appears twice the first (oldest) line is the one that stays. Bad or unknown segments are
	 * skipped.
	 */
	public void restoreDamage(String damage) {
		if (damage == null) return;
		String[] segs = damage.split("\\|");
		for (int i = segs.length - 1; i >= 0; i--) {
			if (segs[i].length() == 0) continue;
			try {
				int[] v = parseInts(segs[i], ",");
				Box b = findBoxByExactLocation(v[0], v[1]);
				if (b == null) continue;
				StringBuffer keep = changeBuffer;
				changeBuffer = null;
				for (int s = 2; s < v.length; s++) b.changeState(s - 2, v[s]);
				changeBuffer = keep;
			} catch (Throwable t) {
			}
		}
	}

	public StringBuffer getChangeBuffer() {
		return changeBuffer;
	}

	public void setChangeBuffer(StringBuffer b) {
		changeBuffer = b;
	}

	// ------------------------------------------------------------------ queries
	public Box getBox(int i) {
		return boxes[i];
	}

	public int getBoxCount() {
		return boxes == null ? 0 : boxes.length;
	}

	public Box[] getBoxes() {
		return boxes;
	}

	interface BoxTest {
		boolean test(Box b);
	}

	Box[] find(BoxTest t, boolean canBeHit) {
		if (boxes == null) return null;
		ArrayList l = new ArrayList();
		for (int i = 0; i < boxes.length; i++) {
			if (canBeHit && !boxes[i].canBeDestroyed()) continue;
			if (t.test(boxes[i])) l.add(boxes[i]);
		}
		if (l.size() == 0) return null;
		return copyBoxes(l);
	}

	public Box[] findBoxByKind(int kind) {
		return findBoxByKind(kind, false);
	}

	/** Boxes of the kind; with canBeHit only those with a live sub-box. Null when none. */
	public Box[] findBoxByKind(final int kind, boolean canBeHit) {
		return find(b -> b.getKind() == kind, canBeHit);
	}

	public Box[] findBoxByType(final int type, boolean canBeHit) {
		return find(b -> {
			BoxDefinition d = getBoxDefinition(b.getKind());
			return d != null && d.getTypeOfBox() == type;
		}, canBeHit);
	}

	public Box[] findBoxByHit(final int hitType, boolean canBeHit) {
		return find(b -> b.isPossibleHit(hitType), canBeHit);
	}

	public Box[] findBoxByHit(final int hitType, final String desig, boolean canBeHit) {
		return find(b -> b.isPossibleHit(hitType) && b.hasDesignation(desig), canBeHit);
	}

	/** kind -1 matches any kind; an empty designation matches boxes without one. */
	public Box[] findBoxByDesignation(final int kind, final String desig) {
		return find(b -> (kind == -1 || b.getKind() == kind)
				&& (isEmptyString(desig) ? isEmptyString(b.getDesignation()) : b.hasDesignation(desig)), false);
	}

	public Box findBoxByLocation(int x, int y) {
		if (boxes == null) return null;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].hit(x, y)) return boxes[i];
		}
		return null;
	}

	public Box findBoxByExactLocation(int x, int y) {
		if (boxes == null) return null;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getX() == x && boxes[i].getY() == y) return boxes[i];
		}
		return null;
	}

	public Box[] findPhaserBoxes(boolean canBeHit) {
		return find(b -> {
			BoxDefinition d = getBoxDefinition(b.getKind());
			return d != null && d.isPhaser();
		}, canBeHit);
	}

	public Box[] getWeaponBoxes(boolean canBeHit) {
		final int[] types = getWeaponBoxTypes();
		return find(b -> {
			BoxDefinition d = getBoxDefinition(b.getKind());
			if (d == null) return false;
			for (int t : types) if (t == d.getTypeOfBox()) return true;
			return false;
		}, canBeHit);
	}

	public boolean isBoxTypeAvailable(int type) {
		return isBoxTypeAvailable(type, true);
	}

	public boolean isBoxTypeAvailable(int type, boolean canBeHit) {
		return findBoxByType(type, canBeHit) != null;
	}

	public boolean isKindAvailable(int kind, boolean canBeHit) {
		return findBoxByKind(kind, canBeHit) != null;
	}

	// ------------------------------------------------------------------ summaries
	public SystemBoxSummary[] createBoxSummary(int type) {
		return createBoxSummary(boxes, type);
	}

	public SystemBoxSummary[] createBoxSummary(RefitInfo refit, int type) {
		if (refit == null || refit.getBoxes() == null) return null;
		return createBoxSummary(refit.getBoxes(), type);
	}

	/**
	 * Groups boxes: by kind (KIND_SUMMARY), by kind, designations and arc (SYSTEM_SUMMARY), or by
	 * kind and designation list (STACK_SUMMARY, giving StackedSystemBoxSummary rows). Rows keep
	 * the order of their first box.
	 */
	protected SystemBoxSummary[] createBoxSummary(Box[] list, int type) {
		List<SystemBoxSummary> rows = new ArrayList<SystemBoxSummary>();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				Box b = list[i];
				SystemBoxSummary row = null;
				for (SystemBoxSummary s : rows) {
					if (s.getKind() != b.getKind()) continue;
					if (type == KIND_SUMMARY) { row = s; break; }
					if (sameDesignator(s.getDesignationList(), b.getDesignationList())
							&& (type == STACK_SUMMARY || s.getFiringArc() == b.getFiringArc())) { row = s; break; }
				}
				if (row == null) {
					row = (type == STACK_SUMMARY) ? new StackedSystemBoxSummary(b) : new SystemBoxSummary(b);
					if (type == KIND_SUMMARY) row.designations = new ArrayList<String>();
					rows.add(row);
				}
				row.add(b);
			}
		}
		if (type == STACK_SUMMARY) return rows.toArray(new StackedSystemBoxSummary[rows.size()]);
		return rows.toArray(new SystemBoxSummary[rows.size()]);
	}

	/** The system summary of any boxes, e.g. those of another SSD being imported. */
	public SystemBoxSummary[] summarize(Box[] list) {
		return createBoxSummary(list, SYSTEM_SUMMARY);
	}

	/** One entry per refit with the system summary of its boxes. */
	public List summarizeRefits() {
		List l = new ArrayList();
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo ri = (RefitInfo) refits.get(i);
			SystemBoxSummaryRefitInfo s = new SystemBoxSummaryRefitInfo(ri.getName());
			s.setBoxes(createBoxSummary(ri.getBoxes(), SYSTEM_SUMMARY));
			l.add(s);
		}
		return l;
	}

	// ------------------------------------------------------------------ selection
	public void addSelectedBoxList(Box b) {
		if (selectedBoxes == null) selectedBoxes = new ArrayList();
		if (!selectedBoxes.contains(b)) selectedBoxes.add(b);
	}

	public void removeSelectedBoxList(Box b) {
		if (selectedBoxes != null) selectedBoxes.remove(b);
		boolean[] s = b.getSelectedBoxes();
		for (int i = 0; i < s.length; i++) s[i] = false;
	}

	public boolean isSelectedBox(Box b) {
		return selectedBoxes != null && selectedBoxes.contains(b);
	}

	public void clearSelectedBoxList() {
		if (selectedBoxes != null) {
			for (Object o : selectedBoxes) {
				boolean[] s = ((Box) o).getSelectedBoxes();
				for (int i = 0; i < s.length; i++) s[i] = false;
			}
		}
		selectedBoxes = null;
	}

	/**
	 * The selection as '|'-joined position lines "x,y,flag..."; a box without flagged sub-boxes
	 * counts as its first sub-box selected.
	 */
	public StringBuffer getSelectedBoxString() {
		StringBuffer buf = new StringBuffer();
		if (selectedBoxes == null) return buf;
		for (Object o : selectedBoxes) {
			Box b = (Box) o;
			if (b.emptySelectedBoxes()) b.getSelectedBoxes()[0] = true;
			if (buf.length() > 0) buf.append('|');
			buf.append(b.getPositionLine());
		}
		return buf;
	}

	/** Selects the boxes named by position lines, the reverse of getSelectedBoxString. */
	public void setSelectedBoxString(StringBuffer buf) {
		clearSelectedBoxList();
		if (buf == null) return;
		for (GuardPosition p : createGuardPositions(buf)) {
			Box b = findBoxByExactLocation(p.getX(), p.getY());
			if (b == null) continue;
			boolean[] s = b.getSelectedBoxes();
			if (p.getPosition() < s.length) s[p.getPosition()] = true;
			addSelectedBoxList(b);
		}
	}

	/** One GuardPosition per flag set in the position lines; a null buffer gives null. */
	public List<GuardPosition> createGuardPositions(StringBuffer buf) {
		if (buf == null) return null;
		List<GuardPosition> pos = new ArrayList<GuardPosition>();
		String[] segs = buf.toString().split("\\|");
		for (int i = 0; i < segs.length; i++) {
			if (segs[i].length() == 0) continue;
			try {
				int[] v = parseInts(segs[i], ",");
				for (int f = 2; f < v.length; f++) {
					if (v[f] == 1) pos.add(new GuardPosition(v[0], v[1], f - 2));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return pos;
	}

	public void setSelectionColor(Color c) {
		selectionColor = c;
	}

	public void resetSelectionColor() {
		selectionColor = DEFAULT_SELECTION_COLOR;
	}

	// ------------------------------------------------------------------ editing
	/** The boxes being edited: the base boxes, or those of the selected refit. */
	public Box[] getSelectedRefitBoxes() {
		if (selectedRefit <= 0 || selectedRefit > refits.size()) return boxes;
		return ((RefitInfo) refits.get(selectedRefit - 1)).getBoxes();
	}

	public void setSelectedRefitBoxes(Box[] b) {
		if (selectedRefit <= 0 || selectedRefit > refits.size()) boxes = b;
		else ((RefitInfo) refits.get(selectedRefit - 1)).setBoxes(b);
	}

	public void setSelectedRefit(short index) {
		selectedRefit = index;
		selectedBoxes = null;
	}

	/** Adds a new box to the edited boxes at the first free grid spot when autoSpace is set. */
	public Box addBox() {
		Box b = createBox();
		b.setKind(0);
		b.changeState(SSDBox_Undamaged);
		if (autoSpace) placeOnFreeSpot(b);
		addBox(b);
		return b;
	}

	private void placeOnFreeSpot(Box b) {
		int w = Math.max(1, boxSizeX), h = Math.max(1, boxSizeY);
		int cols = imageSizeX >= w ? imageSizeX / w : Integer.MAX_VALUE;
		Box[] cur = getSelectedRefitBoxes();
		for (int i = 0; ; i++) {
			Rectangle r = new Rectangle((i % cols) * w, (i / cols) * h, w, h);
			boolean free = true;
			if (cur != null) for (Box o : cur) if (o.getBoundRectangle().intersects(r)) free = false;
			if (free) {
				b.setX(r.x);
				b.setY(r.y);
				return;
			}
		}
	}

	public void addBox(Box b) {
		Box[] cur = getSelectedRefitBoxes();
		Box[] n = expandBoxes(cur);
		if (cur != null) System.arraycopy(cur, 0, n, 0, cur.length);
		n[n.length - 1] = b;
		setSelectedRefitBoxes(n);
	}

	public void addBaseBox(Box b) {
		Box[] n = expandBoxes(boxes);
		if (boxes != null) System.arraycopy(boxes, 0, n, 0, boxes.length);
		n[n.length - 1] = b;
		boxes = n;
	}

	protected Box[] removeBox(Box[] list, int pos) {
		if (list == null || pos < 0 || pos >= list.length) return list;
		ArrayList l = new ArrayList();
		for (int i = 0; i < list.length; i++) if (i != pos) l.add(list[i]);
		return copyBoxes(l);
	}

	public void removeBox(int index) {
		setSelectedRefitBoxes(removeBox(getSelectedRefitBoxes(), index));
	}

	public void removeBox(int x, int y) {
		Box[] cur = getSelectedRefitBoxes();
		if (cur == null) return;
		for (int i = 0; i < cur.length; i++) {
			if (cur[i].getX() == x && cur[i].getY() == y) {
				removeBox(i);
				return;
			}
		}
	}

	public void removeBox(Box b) {
		Box[] cur = getSelectedRefitBoxes();
		if (cur == null) return;
		for (int i = 0; i < cur.length; i++) {
			if (cur[i] == b) {
				removeBox(i);
				return;
			}
		}
	}

	public Box[] getSelectedBoxes() {
		if (selectedBoxes == null || selectedBoxes.size() == 0) return emptySelection();
		return copyBoxes(new ArrayList(selectedBoxes));
	}

	/** Copies of the selected boxes, for a later pasteSelection. */
	public Box[] copySelection() {
		if (selectedBoxes == null || selectedBoxes.size() == 0) return emptySelection();
		return cloneBoxes(new ArrayList(selectedBoxes));
	}

	/** Adds copies of the clipboard boxes with their top-left one moved to baseX, baseY. */
	public void pasteSelection(Box[] clipboard, int baseX, int baseY) {
		if (clipboard == null || clipboard.length == 0) return;
		int minX = clipboard[0].getX(), minY = clipboard[0].getY();
		for (int i = 1; i < clipboard.length; i++) {
			minX = Math.min(minX, clipboard[i].getX());
			minY = Math.min(minY, clipboard[i].getY());
		}
		selectedBoxes = new ArrayList();
		for (int i = 0; i < clipboard.length; i++) {
			Box b = (Box) clipboard[i].clone();
			b.setX(clipboard[i].getX() - minX + baseX);
			b.setY(clipboard[i].getY() - minY + baseY);
			addBox(b);
			selectedBoxes.add(b);
		}
	}

	public void removeSelectedBoxes() {
		if (selectedBoxes == null) return;
		for (Object o : selectedBoxes) removeBox((Box) o);
		selectedBoxes = null;
	}

	/** Selects the edited boxes inside (or, with intersect, touching) the rectangle. */
	public void select(Rectangle r, boolean intersect) {
		Box[] cur = getSelectedRefitBoxes();
		selectedBoxes = new ArrayList();
		if (cur == null || r == null) return;
		for (int i = 0; i < cur.length; i++) {
			Rectangle br = cur[i].getBoundRectangle();
			if (r.contains(br) || (intersect && r.intersects(br))) selectedBoxes.add(cur[i]);
		}
	}

	/** Selects every edited box, as the default view shows them; all (show-all) adds no others. */
	public void selectAll(boolean all) {
		Box[] cur = getSelectedRefitBoxes();
		selectedBoxes = new ArrayList();
		if (cur != null) Collections.addAll(selectedBoxes, cur);
	}

	public void unSelectAll() {
		selectedBoxes = null;
	}

	public static final int ALIGN_LEFT = 0, ALIGN_RIGHT = 1, ALIGN_TOP = 2, ALIGN_BOTTOM = 3;

	/** Lines the selected boxes up on the first one's left, right, top or bottom edge. */
	public void align(int how) {
		if (selectedBoxes == null || selectedBoxes.size() < 2) return;
		Box first = (Box) selectedBoxes.get(0);
		for (Object o : selectedBoxes) {
			Box b = (Box) o;
			switch (how) {
			case ALIGN_LEFT: b.setX(first.getX()); break;
			case ALIGN_RIGHT: b.setX(first.getX() + first.getWidth() - b.getWidth()); break;
			case ALIGN_TOP: b.setY(first.getY()); break;
			case ALIGN_BOTTOM: b.setY(first.getY() + first.getHeight() - b.getHeight()); break;
			}
		}
	}

	/**
	 * Spreads the selected boxes evenly between the outermost two, horizontally (0) or
	 * vertically (1), keeping their order along that axis.
	 */
	public void evenSpace(int direction) {
		if (selectedBoxes == null || selectedBoxes.size() < 3) return;
		final boolean horiz = direction == 0;
		List<Box> l = new ArrayList<Box>(selectedBoxes);
		l.sort((a, b) -> horiz ? a.getX() - b.getX() : a.getY() - b.getY());
		Box first = l.get(0), last = l.get(l.size() - 1);
		int start = horiz ? first.getX() : first.getY();
		int end = horiz ? last.getX() : last.getY();
		for (int i = 1; i < l.size() - 1; i++) {
			int p = start + (end - start) * i / (l.size() - 1);
			if (horiz) l.get(i).setX(p); else l.get(i).setY(p);
		}
	}

	/** Moves the selected boxes by dx, dy. */
	public void increment(int dx, int dy) {
		if (selectedBoxes == null) return;
		for (Object o : selectedBoxes) {
			Box b = (Box) o;
			b.setX(b.getX() + dx);
			b.setY(b.getY() + dy);
		}
	}

	public void setMoveSync(boolean b) {
		moveSync = b;
	}

	public int getBoxSizeX() { return boxSizeX; }
	public int getBoxSizeY() { return boxSizeY; }
	public void setBoxSizeX(int s) { boxSizeX = s; }
	public void setBoxSizeY(int s) { boxSizeY = s; }
	public void setImageSizeX(int s) { imageSizeX = s; }
	public void setImageSizeY(int s) { imageSizeY = s; }
	public int getImageSizeX() { return imageSizeX; }
	public int getImageSizeY() { return imageSizeY; }
	public void setDefinitionMode(boolean b) { definitionMode = b; }
	public boolean getDefinitionMode() { return definitionMode; }

	// ------------------------------------------------------------------ refits
	public List getRefits() {
		return refits;
	}

	public RefitInfo getRefit(int index) {
		if (index < 0 || index >= refits.size()) return null;
		return (RefitInfo) refits.get(index);
	}

	public RefitInfo getRefit(String name) {
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo ri = (RefitInfo) refits.get(i);
			if (ri.getName() != null && ri.getName().equals(name)) return ri;
		}
		return null;
	}

	public void addRefit(String name) {
		RefitInfo ri = new RefitInfo();
		ri.setName(name);
		refits.add(ri);
	}

	public void deleteRefit(int index) {
		if (index < 0 || index >= refits.size()) return;
		refits.remove(index);
		selectedRefit = 0;
	}

	public void renameRefit(String name, int index) {
		RefitInfo ri = getRefit(index);
		if (ri != null) ri.setName(name);
	}

	/**
	 * Puts the refit's boxes in service: each replaces the base box at its location, or is added
	 * when there is none.
	 */
	public void applyRefit(int index) {
		RefitInfo ri = getRefit(index);
		if (ri == null || ri.getBoxes() == null) return;
		Box[] rb = ri.getBoxes();
		for (int i = 0; i < rb.length; i++) {
			rb[i].resetState();
			boolean replaced = false;
			for (int j = 0; boxes != null && j < boxes.length; j++) {
				if (boxes[j].getX() == rb[i].getX() && boxes[j].getY() == rb[i].getY()) {
					boxes[j] = rb[i];
					replaced = true;
					break;
				}
			}
			if (!replaced) addBaseBox(rb[i]);
		}
	}

	/** Base boxes still marked not in service (a refit never applied) count as destroyed. */
	public void markExtraRefitBoxesAsDestroyed() {
		if (boxes == null) return;
		for (int i = 0; i < boxes.length; i++) {
			for (int s = 0; s < boxes[i].getMaxNumOfBoxes(); s++) {
				if (boxes[i].getState(s) == SSDBox_NotInService) boxes[i].changeState(s, SSDBox_Destroyed);
			}
		}
	}

	public String[] listOfRefits() {
		String[] ret = new String[refits.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = ((RefitInfo) refits.get(i)).getName();
		return ret;
	}

	/** Refit names are '/'-paths; the tree has one level per path part. */
	public RefitNode getRefitTree() {
		RefitNode root = new RefitNode("", null);
		for (int i = 0; i < refits.size(); i++) {
			RefitInfo ri = (RefitInfo) refits.get(i);
			String[] parts = (ri.getName() == null ? "" : ri.getName()).split("/", -1);
			RefitNode n = root;
			for (int p = 0; p < parts.length; p++) {
				RefitNode c = n.findRefit(parts[p]);
				if (c == null) {
					c = new RefitNode(parts[p], null);
					n.children.add(c);
				}
				n = c;
			}
			n.refit = ri;
		}
		return root;
	}

	public int getNumOfRefitLevels() {
		int max = 0;
		for (int i = 0; i < refits.size(); i++) {
			String n = ((RefitInfo) refits.get(i)).getName();
			if (n != null) max = Math.max(max, n.split("/", -1).length);
		}
		return max;
	}

	public boolean isRaceRefit() { return raceRefit; }
	public void setRaceRefit(boolean b) { raceRefit = b; }

	// ------------------------------------------------------------------ look
	public String getTitle() { return title; }
	public void setTitle(String s) { title = s; }
	public int getTitleFontSize() { return titleFontSize; }
	public void setTitleFontSize(int s) { titleFontSize = s; }
	public Color getTitleColor() { return titleColor; }
	public void setTitleColor(Color c) { titleColor = c; }
	public Color getTextColor() { return textColor; }
	public void setTextColor(Color c) { textColor = c; }
	public Color getDamageColor() { return damageColor; }
	public void setDamageColor(Color c) { damageColor = c; }
	public Color getBoxFillColor() { return boxFillColor; }
	public void setBoxFillColor(Color c) { boxFillColor = c; }
	public void setBkgColor(Color c) { bkgColor = c; }
	public Color getBkgColor() { return bkgColor; }
	/** Only an SSD without an image draws on a plain background that can be coloured. */
	public boolean isBkgSettable() { return imageFilename == null || "none".equals(imageFilename); }
	public String getImageFilename() { return imageFilename; }

	public void setImageFilename(String s) {
		imageFilename = s;
		fileDef = (s == null) ? null : new ImageFileDefinition(s);
	}

	/** Without an image the definition names "none", which no image file has. */
	public ImageFileDefinition getImageFileDefinition() {
		if (fileDef == null) return new ImageFileDefinition(imageFilename == null ? "none" : imageFilename);
		return fileDef;
	}

	public void setImageFileDefinition(ImageFileDefinition d) { fileDef = d; }
	public boolean getTournamentShip() { return tournamentShip; }
	public void setTournamentShip(boolean b) { tournamentShip = b; }

	// ------------------------------------------------------------------ painting
	/**
	 * The view of this SSD, with its image looked up under dir; SSDComponent gives up when the
	 * image cannot be loaded, so the SSD is bound again to draw on a plain background.
	 */
	public JComponent createUI(String pluginId, String dir, boolean asResource) {
		SSDComponent c = new SSDComponent(this, dir, asResource);
		c.setSSD(this);
		return c;
	}

	@Override
	public void paintBoxes(Graphics g, Rectangle clip, double sx, double sy) {
		paintAllBoxes(g, clip, sx, sy, false);
	}

	/** Draws the title, then the base boxes, and the edited refit's boxes too when asked. */
	public void paintAllBoxes(Graphics g, Rectangle clip, double sx, double sy, boolean withRefit) {
		if (title != null) {
			g.setColor(titleColor == null ? Color.black : titleColor);
			g.setFont(new Font("SansSerif", Font.BOLD, (int) Math.max(1, titleFontSize * sy)));
			g.drawString(title, (int) (5 * sx), (int) ((titleFontSize + 2) * sy));
		}
		paintBoxes(boxes, g, clip, sx, sy);
		if (withRefit && selectedRefit > 0) paintSelectedRefitBoxes(g, clip, sx, sy);
	}

	public void paintSelectedRefitBoxes(Graphics g, Rectangle clip, double sx, double sy) {
		paintBoxes(getSelectedRefitBoxes(), g, clip, sx, sy);
	}

	void paintBoxes(Box[] list, Graphics g, Rectangle clip, double sx, double sy) {
		if (list == null) return;
		for (int i = 0; i < list.length; i++) {
			if (list[i].needToDraw(clip, sx, sy)) list[i].paint(g, sx, sy);
		}
	}

	// ------------------------------------------------------------------ nested types
	/**
	 * One box. A graphic SSD box is one square of the shared box size with a single status; the
	 * subclasses' boxes hold several.
	 */
	public class Box implements Serializable, Cloneable {
		static final long serialVersionUID = -4472618532790542312L;
		private int x = -1, y = -1, kind = -1, firingArc, section = -1, arcPosition;
		private int[] possibleHits;
		private String designation;
		private short state = SSDBox_Undamaged;
		private transient boolean[] selected;

		public Box() {
		}

		public Object clone() {
			Box b = createBox();
			b.x = x; b.y = y; b.kind = kind; b.firingArc = firingArc; b.section = section;
			b.arcPosition = arcPosition; b.designation = designation; b.state = state;
			b.possibleHits = possibleHits == null ? null : possibleHits.clone();
			return b;
		}

		public SSD getSSD() { return SSD.this; }
		public int getX() { return x; }
		public int getY() { return y; }
		public void setX(int x) { this.x = x; }
		public void setY(int y) { this.y = y; }
		public int getWidth() { return boxSizeX; }
		public int getHeight() { return boxSizeY; }
		public int getKind() { return kind; }
		public void setKind(int k) { kind = k; }
		public String getKindName() { return SSD.getKindName(getKind()); }

		/** Leaves the kind as it is for an unknown name. */
		public void setKindName(String name) {
			Integer k = getKindInt(name);
			if (k != null) setKind(k.intValue());
		}

		public String getLabel() {
			return SSD.getLabel(getKind(), getDesignationList(), getFiringArc());
		}

		public String getLabel(int index) {
			return SSD.getLabel(getKind(), getDesignation(index), getFiringArc());
		}

		public String getDesignation() { return designation == null ? "" : designation; }
		public String getDesignation(int index) { return getDesignation(); }

		public List<String> getDesignations() {
			List<String> l = new ArrayList<String>();
			if (!isEmptyString(designation)) l.add(designation);
			return l;
		}

		public void setDesignations(List<String> l) {
			designation = (l == null || l.size() == 0) ? null : l.get(0);
		}

		public void setDesignation(String d) { designation = d; }
		public String getDesignationList() { return getDesignation(); }
		public int getNumOfDesignations() { return getDesignations() == null ? 0 : getDesignations().size(); }

		public boolean hasDesignation(String d) {
			List<String> l = getDesignations();
			if (l == null || l.size() == 0) return isEmptyString(d);
			for (String s : l) if (sameDesignator(s, d)) return true;
			return false;
		}

		public int getFiringArc() { return firingArc; }
		public void setFiringArc(int a) { firingArc = a; }

		/** The arc direct fire uses; zero for kinds that do not fire directly. */
		public int getDirectFiringArc() {
			return isDirectFire(getKind()) ? getFiringArc() : 0;
		}

		public int getArcPosition() { return arcPosition; }
		public void setArcPosition(int p) { arcPosition = p; }

		/** The box's own hit types, or its kind's defaults when it lists none. */
		public int[] getPossibleHits() {
			if (possibleHits == null) return getDefaultHits(getKind());
			return possibleHits;
		}

		public void setPossibleHits(int[] h) { possibleHits = h; }

		public void setPossibleHits(Vector h) {
			if (h == null) { possibleHits = null; return; }
			possibleHits = new int[h.size()];
			for (int i = 0; i < possibleHits.length; i++) possibleHits[i] = ((Integer) h.elementAt(i)).intValue();
			assignNullIfDefault();
		}

		public boolean isPossibleHit(int hitType) {
			for (int h : getPossibleHits()) if (h == hitType) return true;
			return false;
		}

		/** The hits that differ from the kind's defaults, as saved; none when they match. */
		public Enumeration getPossibleHitsEnum() {
			Vector v = new Vector();
			if (possibleHits != null) for (int h : possibleHits) v.addElement(Integer.valueOf(h));
			return v.elements();
		}

		/** Drops hit types equal to the kind's defaults, so they follow the table. */
		public void assignNullIfDefault() {
			if (possibleHits == null) return;
			int[] d = getDefaultHits(getKind());
			if (possibleHits.length == 0 || java.util.Arrays.equals(d, possibleHits)) possibleHits = null;
		}

		public int getSection() { return section; }
		public void setSection(int s) { section = s; }

		// ----- state
		public int getNumOfBoxes() {
			int n = 0;
			for (int i = 0; i < getMaxNumOfBoxes(); i++) if (getState(i) != SSDBox_Destroyed) n++;
			return n;
		}

		public void setNumOfBoxes(int n) {
			changeState(0, n > 0 ? SSDBox_Undamaged : SSDBox_Destroyed);
		}

		public int getMaxNumOfBoxes() { return 1; }
		public void setMaxNumOfBoxes(int n) { }

		public int getState() { return getState(0); }

		public int getState(int index) {
			return index == 0 ? state : -1;
		}

		public int getState(String desig) {
			return hasDesignation(desig) ? getState(0) : -1;
		}

		/** Sets every sub-box to the state. */
		public void changeState(int st) {
			for (int i = 0; i < getMaxNumOfBoxes(); i++) changeState(i, st);
		}

		/** Logs the old status line to the SSD's change buffer when the state really changes. */
		public void changeState(int pos, int st) {
			if (pos != 0) return;
			if (state != st && changeBuffer != null) {
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}
			state = (short) st;
		}

		public void changeState(String desig, int st) {
			if (hasDesignation(desig)) changeState(0, st);
		}

		/** Edit clicks cycle undamaged, destroyed, repaired, undamaged. */
		public void incrementState() {
			int s = getState(0);
			changeState(0, s == SSDBox_Destroyed ? SSDBox_RepairedAs : (s == SSDBox_RepairedAs ? SSDBox_Undamaged : SSDBox_Destroyed));
		}

		public void resetState() {
			changeState(SSDBox_Undamaged);
		}

		public boolean canBeDestroyed() {
			return state == SSDBox_Undamaged || state == SSDBox_RepairedAs;
		}

		public boolean canBeEditted() {
			return getState() != SSDBox_NotInService;
		}

		public void markDestroyed() {
			for (int i = 0; i < getMaxNumOfBoxes(); i++) {
				if (getState(i) != SSDBox_Destroyed) {
					changeState(i, SSDBox_Destroyed);
					return;
				}
			}
		}

		public void markDestroyed(int index) {
			if (index < 0) markDestroyed();
			else changeState(index, SSDBox_Destroyed);
		}

		public boolean needsMultiSelector() {
			return false;
		}

		public boolean[] getSelectedBoxes() {
			if (selected == null || selected.length != Math.max(1, getMaxNumOfBoxes())) selected = new boolean[Math.max(1, getMaxNumOfBoxes())];
			return selected;
		}

		public void setSelectedBoxes(boolean[] s) { selected = s; }

		public boolean emptySelectedBoxes() {
			for (boolean b : getSelectedBoxes()) if (b) return false;
			return true;
		}

		// ----- lines
		/** "x,y,flag..." with 1 for each selected sub-box. */
		public String getPositionLine() {
			StringBuilder b = new StringBuilder();
			b.append(getX()).append(',').append(getY());
			for (boolean s : getSelectedBoxes()) b.append(',').append(s ? "1" : "0");
			return b.toString();
		}

		/** "x,y,status..." as restoreDamage reads it. */
		public String getStatusLine() {
			StringBuilder b = new StringBuilder();
			b.append(getX()).append(',').append(getY());
			for (int i = 0; i < getMaxNumOfBoxes(); i++) b.append(',').append(getState(i));
			return b.toString();
		}

		/** "x,y,kind,designation,arc[,hit...][,$section]"; a blank stands for no designation. */
		public void processLine(String line) {
			String[] f = line.split(",", -1);
			setX(Integer.parseInt(f[0].trim()));
			setY(Integer.parseInt(f[1].trim()));
			setKind(Integer.parseInt(f[2].trim()));
			if (f.length > 3) setDesignation(isEmptyString(f[3]) ? null : f[3].trim());
			if (f.length > 4 && f[4].trim().length() > 0) setFiringArc(Integer.parseInt(f[4].trim()));
			Vector hits = new Vector();
			for (int i = 5; i < f.length; i++) {
				String s = f[i].trim();
				if (s.length() == 0) continue;
				if (s.startsWith("$")) setSection(Integer.parseInt(s.substring(1)));
				else hits.addElement(Integer.valueOf(s));
			}
			setPossibleHits(hits);
			changeState(SSDBox_Undamaged);
		}

		protected void save(String prefix, PrintWriter w) {
			w.print(prefix);
			w.print(getX() + "," + getY() + "," + getKind() + "," + (isEmptyString(getDesignation()) ? " " : getDesignation()) + "," + getFiringArc());
			Enumeration e = getPossibleHitsEnum();
			while (e.hasMoreElements()) w.print("," + e.nextElement());
			if (getSection() >= 0) w.print(",$" + getSection());
			w.println();
		}

		public String createJSon() {
			StringBuilder b = new StringBuilder("{");
			b.append("\"x\": ").append(getX()).append(", \"y\": ").append(getY());
			b.append(", \"kind\": ").append(getKind()).append(", \"designation\": \"").append(jsonEscape(getDesignationList())).append("\"");
			b.append(", \"firing_arc\": ").append(getFiringArc()).append(", \"possible_hits\": [");
			Enumeration e = getPossibleHitsEnum();
			boolean first = true;
			while (e.hasMoreElements()) {
				if (!first) b.append(",");
				first = false;
				b.append(e.nextElement());
			}
			b.append("], \"section\": ").append(getSection()).append("}");
			return b.toString();
		}

		// ----- drawing
		/** Inside the box, borders excluded, in unscaled coordinates. */
		public boolean hit(int mx, int my) {
			return mx > getX() && mx < getX() + getWidth() && my > getY() && my < getY() + getHeight();
		}

		public Rectangle getBoundRectangle() {
			return new Rectangle(getX(), getY(), getWidth(), getHeight());
		}

		public boolean needToDraw(Rectangle clip, double sx, double sy) {
			if (getX() < 0 || getY() < 0) return false;
			if (clip == null) return true;
			Rectangle r = new Rectangle((int) Math.ceil(getX() * sx), (int) Math.ceil(getY() * sy),
					(int) Math.ceil(getWidth() * sx), (int) Math.ceil(getHeight() * sy));
			return SwingUtilities.isRectangleContainingRectangle(clip, r) || clip.intersects(r);
		}

		/**
		 * Marks the square over the image: selected boxes in the selection colour, destroyed red,
		 * repaired yellow, and undamaged ones (outlined in blue) only in definition mode.
		 */
		public void paint(Graphics g, double sx, double sy) {
			int x1 = (int) Math.ceil((getX() + 1) * sx), y1 = (int) Math.ceil((getY() + 1) * sy);
			int w = (int) Math.ceil((getX() + getWidth() - 1) * sx) - x1;
			int h = (int) Math.ceil((getY() + getHeight() - 1) * sy) - y1;
			boolean sel = selectedBoxes != null && selectedBoxes.contains(this);
			if (sel) g.setColor(selectionColor);
			else if (state == SSDBox_Destroyed) g.setColor(damageColor == null ? Color.red : damageColor);
			else if (state == SSDBox_RepairedAs) g.setColor(Color.yellow);
			else if (definitionMode) {
				g.setColor(Color.blue);
				((Graphics2D) g).setStroke(new BasicStroke(1.5f));
				g.drawRect(x1, y1, w, h);
				return;
			}
			else return;
			g.fillRect(x1, y1, w, h);
		}
	}

	/**
	 * One row of boxtype.defs; see loadBoxDefinitions for the fields.
	 */
	public static class BoxDefinition implements Serializable {
		static final long serialVersionUID = 3377140238113925546L;
		int kindOfBox, typeOfBox, location;
		String group = "", flags = "";
		int[] fireAs = new int[0];
		String[] modes = new String[0];
		String expendableType, expendableDesignator;
		int phaserCapacitorUsage;
		double phaserStartingCapacity;

		BoxDefinition(String line) {
			String[] f = line.split(",", -1);
			kindOfBox = Integer.parseInt(f[0].trim());
			typeOfBox = Integer.parseInt(f[1].trim());
			if (f.length > 2 && f[2].trim().length() > 0) location = Integer.parseInt(f[2].trim());
			if (f.length > 3) group = f[3].trim();
			if (f.length > 4) flags = f[4].trim();
			if (f.length > 5) fireAs = parseInts(f[5], "/ ");
			if (f.length > 6 && f[6].trim().length() > 0) modes = f[6].trim().split("/");
			if (f.length > 7 && f[7].trim().length() > 0) expendableType = f[7].trim();
			if (f.length > 8 && f[8].trim().length() > 0) expendableDesignator = f[8].trim();
			if (f.length > 9 && f[9].trim().length() > 0) phaserCapacitorUsage = Integer.parseInt(f[9].trim());
			if (f.length > 10 && f[10].trim().length() > 0) phaserStartingCapacity = Double.parseDouble(f[10].trim());
		}

		public int getKindOfBox() { return kindOfBox; }
		public int getTypeOfBox() { return typeOfBox; }
		public int[] getFireAs() { return fireAs; }
		public String[] getModes() { return modes; }
		public String getExpendableType() { return expendableType; }
		public String getExpendableDesignator() { return expendableDesignator; }
		public int getPhaserCapacitorUsage() { return phaserCapacitorUsage; }
		public double getPhaserStartingCapacity() { return phaserStartingCapacity; }
		public boolean isDirectFire() { return flags.indexOf('D') >= 0; }
		public boolean isPhaser() { return flags.indexOf('P') >= 0; }
	}

	/**
	 * Several boxes summed as one system: live and maximum counts, kind, designations, arc, hits
	 * and section come from the boxes added.
	 */
	public class SystemBoxSummary implements Serializable {
		static final long serialVersionUID = -1788305264318929519L;
		int kind, firingArc, section, numOfBoxes, maxBoxes;
		int[] possibleHits;
		List<String> designations;
		List<Box> summaryBoxes = new ArrayList<Box>();

		SystemBoxSummary(Box b) {
			kind = b.getKind();
			firingArc = b.getFiringArc();
			section = b.getSection();
			possibleHits = b.getPossibleHits();
			designations = b.getDesignations() == null ? new ArrayList<String>() : new ArrayList<String>(b.getDesignations());
		}

		void add(Box b) {
			summaryBoxes.add(b);
			numOfBoxes += b.getNumOfBoxes();
			maxBoxes += b.getMaxNumOfBoxes();
		}

		public int getKind() { return kind; }
		public int getFiringArc() { return firingArc; }
		public void setFiringArc(int a) { firingArc = a; }
		public int getSection() { return section; }
		public int[] getPossibleHits() { return possibleHits; }
		public int getNumOfBoxes() { return numOfBoxes; }
		public void setNumOfBoxes(int n) { numOfBoxes = n; }
		public int getMaxBoxes() { return maxBoxes; }
		public Box[] getSummaryBoxes() { return copyBoxes(new ArrayList(summaryBoxes)); }
		public List<String> getDesignations() { return designations; }
		public String getDesignation() { return designations.size() == 0 ? "" : designations.get(0); }

		public String getDesignationList() {
			StringBuilder b = new StringBuilder();
			for (String s : designations) {
				if (b.length() > 0) b.append('/');
				b.append(s);
			}
			return b.toString();
		}

		public void setDesignation(String d) {
			designations = new ArrayList<String>();
			if (d != null) for (String s : d.split("/")) if (s.trim().length() > 0) designations.add(s.trim());
		}

		public String getLabel() {
			return SSD.getLabel(kind, getDesignationList(), firingArc);
		}

		/** The summary was made of boxes at exactly these locations. */
		public boolean sameBoxes(Box[] list) {
			return list != null && list.length == summaryBoxes.size() && hasBoxes(list);
		}

		/** Every one of the boxes has a location among the summary's boxes. */
		public boolean hasBoxes(Box[] list) {
			if (list == null) return false;
			for (Box b : list) {
				boolean found = false;
				for (Box s : summaryBoxes) {
					if (s.getX() == b.getX() && s.getY() == b.getY()) { found = true; break; }
				}
				if (!found) return false;
			}
			return true;
		}

		/** Same kind, arc and designations (in any order). */
		public boolean like(SystemBoxSummary o) {
			if (o == null || o.kind != kind || o.firingArc != firingArc) return false;
			return o.designations.size() == designations.size() && designations.containsAll(o.designations);
		}
	}

	public class StackedSystemBoxSummary extends SystemBoxSummary {
		static final long serialVersionUID = 5523064218730281920L;
		StackedSystemBoxSummary(Box b) {
			super(b);
		}
	}

	public static class SystemBoxSummaryRefitInfo implements Serializable, Cloneable {
		static final long serialVersionUID = -6090846151232283171L;
		String name;
		SystemBoxSummary[] boxes;

		public SystemBoxSummaryRefitInfo(String name) {
			this.name = name;
		}

		public String getName() { return name; }
		public SystemBoxSummary[] getBoxes() { return boxes; }
		public void setBoxes(SystemBoxSummary[] b) { boxes = b; }

		public Object clone() {
			SystemBoxSummaryRefitInfo c = new SystemBoxSummaryRefitInfo(name);
			c.boxes = boxes == null ? null : boxes.clone();
			return c;
		}
	}

	public static class RefitInfo implements Serializable {
		static final long serialVersionUID = 8431196650113420277L;
		String name, designator = "";
		Integer bpvCost = Integer.valueOf(0);
		Double moveCost = Double.valueOf(0);
		Integer turnModeOffset = Integer.valueOf(0);
		Box[] boxes;

		public RefitInfo() {
		}

		public String getName() { return name; }
		public void setName(String s) { name = s; }
		public String getDesignator() { return designator; }
		public void setDesignator(String s) { designator = s; }
		public Integer getBpvCost() { return bpvCost; }
		public void setBpvCost(Integer i) { bpvCost = i; }
		public Double getMoveCost() { return moveCost; }
		public void setMoveCost(Double d) { moveCost = d; }
		public Integer getTurnModeOffset() { return turnModeOffset; }
		public void setTurnMoveOffset(Integer i) { turnModeOffset = i; }
		public Box[] getBoxes() { return boxes; }
		public void setBoxes(Box[] b) { boxes = b; }
	}

	/**
	 * A level of the refit name tree; a node that ends a refit name holds that refit.
	 */
	public static class RefitNode implements Serializable {
		static final long serialVersionUID = 2966187104427316434L;
		String name;
		RefitInfo refit;
		List<RefitNode> children = new ArrayList<RefitNode>();

		RefitNode(String name, RefitInfo refit) {
			this.name = name;
			this.refit = refit;
		}

		public RefitInfo getRefit() { return refit; }
		public boolean isRefitNode() { return refit != null; }

		public RefitNode findRefit(String n) {
			for (RefitNode c : children) if (c.name.equals(n)) return c;
			return null;
		}

		public boolean hasEmptyRefit() {
			return findRefit("") != null;
		}

		/** Follows names[from..to] down the tree; null when a name is missing. */
		public RefitNode findBreakDown(String[] names, int from, int to) {
			RefitNode n = this;
			for (int i = from; i <= to && n != null; i++) n = n.findRefit(names[i]);
			return n;
		}

		/**
		 * Names of the child nodes: all of them, or with all false only those that lead further
		 * down; the empty name is left out.
		 */
		public String[] listOfRefits(boolean all) {
			List<String> l = new ArrayList<String>();
			for (RefitNode c : children) {
				if (c.name.length() == 0) continue;
				if (all || c.children.size() > 0) l.add(c.name);
			}
			return l.toArray(new String[l.size()]);
		}

		public int numOfRefits() {
			int n = 0;
			for (RefitNode c : children) if (c.isRefitNode()) n++;
			return n;
		}
	}

	/**
	 * A selected sub-box: the box location and the sub-box index.
	 */
	public static class GuardPosition implements Serializable {
		static final long serialVersionUID = -5405766815564416035L;
		int x, y, position;

		public GuardPosition(int x, int y, int position) {
			this.x = x;
			this.y = y;
			this.position = position;
		}

		public int getX() { return x; }
		public int getY() { return y; }
		public int getPosition() { return position; }

		public boolean equals(Object o) {
			if (!(o instanceof GuardPosition)) return false;
			GuardPosition g = (GuardPosition) o;
			return g.x == x && g.y == y && g.position == position;
		}

		public int hashCode() {
			return (x * 31 + y) * 31 + position;
		}
	}
}
