/*
 * Models an abbreviated ship display as an array of rectangular boxes. Each box holds a number of
 * sub-boxes with one status code per sub-box, plus a kind code, slash-separated designations, a
 * firing arc and a position for the arc label. Boxes are read from comma-separated lines by
 * processLine and written back by save or createJSon, and damage comes back from '|'-separated
 * status lines in the format getStatusLine produces. The static kind-name tables are filled once
 * by loadAbbrevKindNames and give the labels that paint draws and getBoundRectangle measures.
 * Editing works on the base class's selection (getSelectedRefitBoxes and selectedBoxes), while
 * applyRefit and addBaseBox grow or replace the base boxes array.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.ColorHandler;

public class AbbrevSSD extends SSD implements Serializable {
	/**
	 * Marker count stored in numOfBoxes; paint fills such a box with the text color and, outside
	 * definition mode, stops drawing it there.
	 */
	static final int DELETED_BOX = -1000;
	/**
	 * Pixel gap between the box top and the band the name is drawn in.
	 */
	static final int NAME_OFFSET = 0;
	/**
	 * Pixel gap between a box side and arc text drawn to its left or right, used alike by paint
	 * and getBoundRectangle.
	 */
	static final int ARC_NAME_OFFSET = 5;
	/**
	 * Arc-label positions, saved after '+' in the firing-arc field; NONE draws no arc text and TOP
	 * appends the arc to the box name instead.
	 */
	static final int ARCPOS_NONE = 0;
	static final int ARCPOS_RIGHT = 1;
	static final int ARCPOS_LEFT = 2;
	static final int ARCPOS_BOTTOM = 3;
	static final int ARCPOS_TOP = 4;
	
	/**
	 * Shared zero-length arrays; every box whose maximum count is zero or less points at
	 * EMPTY_STATUS_LIST, and loops over it do nothing.
	 */
	static final Box[] EMPTY_ABBREV_SELECTION = new AbbrevSSD.Box[0];
	static final int[] EMPTY_STATUS_LIST = new int[0];
	
	static final long serialVersionUID = -21394700272841340L;
    /**
     * Kind code to name, and the reverse map below; both stay null until loadAbbrevKindNames
     * succeeds.
     */
    private static Map<Integer, String> kindNamesHash = null;
    private static Map<String, Integer> kindIntHash = null;
    
    /**
     * Loads only once: any later call returns at once, even with a different file. A
     * FileNotFoundException is only printed, so name lookups may keep returning null afterwards.
     */
    public static void loadAbbrevKindNames(String kindFile) {
        if(kindNamesHash != null) return;
        try {
            DelimitedFile df = new DelimitedFile(kindFile, "=", false,GUB.loadFilesAsResource());
            kindNamesHash = df.loadResourceIntoMap();
            kindIntHash = new Hashtable<String,Integer>();
            // Builds the reverse map; when two codes share a name, the code iterated last replaces
            // the earlier one.
            for(Integer i : kindNamesHash.keySet()) {
            	kindIntHash.put(kindNamesHash.get(i), i);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null both before loading and for a code not present in the file.
     */
    public static String getAbbrevKindName(int kind) {
        Integer key=kind;
        if (kindNamesHash == null) {
            return null;
        }
        else {
            return kindNamesHash.get(key);
        }
    }
    /**
     * Relies on loadAbbrevKindNames having built the reverse map; gives null for a null or unknown
     * name.
     */
    public static Integer getAbbrevKindInt(String kind) {
    	if (kind == null) return null;
    	return kindIntHash.get(kind);
    }
    
    /**
     * Hands out the live map field itself, so changes made by a caller affect every later name
     * lookup.
     */
    public static Map<Integer, String> getAbbrevKindMap() {
        return kindNamesHash;
    }

	public AbbrevSSD(boolean autoSpace) {
		super(autoSpace);
	}
    public AbbrevSSD(String id, String name, boolean autoSpace) {
        super(id,name,autoSpace);
    }
    public AbbrevSSD(byte[] data) {
    	super(data);
    }
	@Override
	public Box createBox() {
		return new Box();
	}
	/**
	 * Splits the text on '|' and reads each segment as "x,y,flag,flag...". It adds one
	 * GuardPosition for every flag equal to "1", carrying the flag's index; for example
	 * "3,4,0,1,1" gives (3,4,1) and (3,4,2). The one Box is reused, so its flag array keeps the
	 * length set by the first segment. Segments that fail to parse are printed and skipped. A null
	 * buffer returns null, while a null split result returns an empty list.
	 */
	public List<GuardPosition> createGuardPositions(StringBuffer shipSsd) {
		if(shipSsd == null) return null;
		List<String> list = StringSplitter.splitStringBuffer(shipSsd,"|");
		
		List<GuardPosition> pos = new ArrayList();
		Box b = new Box();
		
		if (null == list) return pos;
		for(int i=0;i<list.size();i++) {
			String line = list.get(i);
			try {
				b.processPositionLine(line);
				boolean[] selectedBoxes = b.getSelectedBoxes();
				for(int iBox = 0;iBox<selectedBoxes.length;iBox++) {
					if (selectedBoxes[iBox]) {
						GuardPosition bp = new GuardPosition(b.getX(),b.getY(),iBox);
						pos.add(bp);
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				continue;
			}
		}
		return pos;
	}
	/**
	 * Each element must be a RefitInfo; every one is copied through addRefit, and a null list is
	 * ignored.
	 */
	public void importRefits(List refits) {
	    if(refits == null) return;
	    for(int i = 0; i < refits.size(); i++) {
	    	addRefit((RefitInfo)refits.get(i));
	    }
	}
	/**
	 * Copies only these five fields into a new RefitInfo before storing it, so the box list of r
	 * is not carried over.
	 */
	public void addRefit(RefitInfo r) {
		RefitInfo r2 = new RefitInfo();
		r2.setBpvCost(r.getBpvCost());
		r2.setDesignator(r.getDesignator());
		r2.setMoveCost(r.getMoveCost());
		r2.setName(r.getName());
		r2.setTurnMoveOffset(r.getTurnModeOffset());
		refits.add(r2);
	}
	@Override
	public Box[] emptySelection() {
		return EMPTY_ABBREV_SELECTION;
	}
    public void incrementSize(int x, int y) {
        // Passes the selection array, which the overload below does not read.
        incrementSize((Box[]) getSelectedRefitBoxes(), x, y);
    }
    // Resizes the currently selected boxes; the given array is not used.
    public void incrementSize(Box[] boxes, int x, int y) {
        if (selectedBoxes == null) return;
        for (int i=0; i<selectedBoxes.size(); i++) {
            Box b = (Box)selectedBoxes.get(i);
            b.setWidth(b.getWidth() + x);
            b.setHeight(b.getHeight() + y);
        }
    }
	@Override
	public void markExtraRefitBoxesAsDestroyed() {
	}
	/**
	 * For each refit box, looks for a base box at the same x and y and replaces it. If there is
	 * none, the refit box is appended. The refit box objects themselves go into boxes, not copies.
	 * An index out of range or a refit with no boxes changes nothing.
	 */
	@Override
	public void applyRefit(int index) {
		if (index < 0 || index >= refits.size()) return;
		RefitInfo info = (RefitInfo)refits.get(index);
		Box[] refitBoxes = (Box[])info.getBoxes();
		if (null==refitBoxes) return;
		for(int bi=0; bi<refitBoxes.length;bi++) {
			// Declared outside the loop so that i equal to boxes.length afterwards means no base
			// box shared the location.
			int i;
			for (i=0; i<boxes.length;i++) {
				if (refitBoxes[bi].getX() == boxes[i].getX() &&
						refitBoxes[bi].getY() == boxes[i].getY()) {
		            // Before a box goes into service, kind 215 has every status set to 5 and every
		            // other kind is restored to its full count.
		            if (refitBoxes[bi].getKind() == 215) refitBoxes[bi].fillState(5);
		            else refitBoxes[bi].setNumOfBoxes(refitBoxes[bi].getMaxNumOfBoxes());
					boxes[i] = refitBoxes[bi];
					break;
				}
			}

			// No base box matched, so the refit box is added as a new one.
			if (i>=boxes.length) {
	            if (refitBoxes[bi].getKind() == 215) refitBoxes[bi].fillState(5);    
	            else refitBoxes[bi].setNumOfBoxes(refitBoxes[bi].getMaxNumOfBoxes());
	            addBaseBox(refitBoxes[bi]);
			}
		}
	}
    @Override
    public Box addBox() {
        Box[] nsb = null;
        Box[] b = (Box[])getSelectedRefitBoxes();
        if (b == null) {
            nsb = new Box[1];
            nsb[0] = new Box();
        }
        else {
            nsb = new Box[b.length+1];
            System.arraycopy(b, 0, nsb, 0, b.length);
            nsb[b.length] = new Box();
        }
        setSelectedRefitBoxes(nsb);
        return nsb[nsb.length-1];
    }
    @Override
    public void addBaseBox(SSD.Box baseBox) {
        if (boxes == null) {
            boxes = new AbbrevSSD.Box[1];
            boxes[0] = baseBox;
        }
        else {
            Box[] tmp = new AbbrevSSD.Box[boxes.length + 1];
            System.arraycopy(boxes,0,tmp,0,boxes.length);
            tmp[boxes.length] = (AbbrevSSD.Box) baseBox;
            boxes = tmp;
        }
    }
    @Override
    protected SSD.Box[] removeBox(SSD.Box[] boxes, int pos) {
        if (boxes==null || pos >= boxes.length) return boxes;
        Box[] tmp = new AbbrevSSD.Box[boxes.length-1];
        int off=0;
        for(int i=0;i<boxes.length;i++) {
            if (i != pos) {
                tmp[off++] = (AbbrevSSD.Box)boxes[i];
            }
        }
        boxes = tmp;
        return boxes;
    }
    @Override
    public void pasteSelection(SSD.Box[] clipboard, int baseX, int baseY) {
        if (clipboard==null || clipboard.length == 0) return;
        int minX = clipboard[0].getX(), minY =clipboard[0].getY();
        for(int i=1;i<clipboard.length;i++) {
            minX = Math.min(clipboard[i].getX(), minX);
            minY = Math.min(clipboard[i].getY(), minY);
        }
        if (selectedBoxes == null) selectedBoxes = new ArrayList();
        // The clipboard array must have AbbrevSSD.Box as its runtime element type, or this cast
        // throws.
        AbbrevSSD.Box[] cB = (AbbrevSSD.Box[])clipboard;
        for(int i=0; i<cB.length; i++) {
            Box pasted = this.addBox(cB[i].getX()-minX+baseX, cB[i].getY()-minY+baseY, cB[i].getWidth(), cB[i].getHeight(), 
                    cB[i].getNumOfBoxes(), cB[i].getDesignationList(), cB[i].getFiringArc(), 
                    cB[i].getKind(), cB[i].getPossibleHits(), cB[i].getSection(), cB[i].getTextBackground());
            pasted.setArcPosition(cB[i].getArcPosition());
            selectedBoxes.add(pasted);
        }
    }
    
    /**
     * Builds a fully set box whose current and maximum counts both equal numberOfBoxes, appends it
     * to the selected refit boxes, and returns it.
     */
    public Box addBox(int x, int y, int w, int h, int numberOfBoxes, String designation, int arc, int kind, int[] possibleHits, int section, Color textBackground) {
        AbbrevSSD.Box[] nsb = null;
        AbbrevSSD.Box[] b = (AbbrevSSD.Box[])getSelectedRefitBoxes();
        int off = 0;
        if (b == null) {
            nsb = new Box[1];
        }
        else {
            off = b.length;
            nsb = new Box[b.length+1];
            System.arraycopy(b, 0, nsb, 0, b.length);
            nsb[b.length] = new Box();
        }
        nsb[off++] = new Box(x,y,w,h,numberOfBoxes,designation,arc,kind,possibleHits,section,textBackground);
        setSelectedRefitBoxes(nsb);
        return nsb[off-1];
    }

    
	@Override
	protected Box[] cloneBoxes(ArrayList boxes) {
	    AbbrevSSD.Box[] ret = new AbbrevSSD.Box[boxes.size()];
	    for(int i=0;i<ret.length;i++) 
	        ret[i] = (AbbrevSSD.Box)((AbbrevSSD.Box)boxes.get(i)).clone();
	    return ret;
	}
	@Override
	protected Box[] copyBoxes(ArrayList boxes) {
	    AbbrevSSD.Box[] ret = new AbbrevSSD.Box[boxes.size()];
	    boxes.toArray(ret);
	    return ret;
	}
	@Override
	protected AbbrevSSD.Box[] expandBoxes(SSD.Box[] boxes) {
        if (boxes == null) {
            return new AbbrevSSD.Box[1];
        }
        else {
            return new AbbrevSSD.Box[boxes.length+1];
        }	    
	}
	@Override
	protected Box[] copyBoxes(Vector boxes) {
	    AbbrevSSD.Box[] ret = new AbbrevSSD.Box[boxes.size()];
	    boxes.copyInto(ret);
	    return ret;
	}
	@Override
	protected Box processLine(String line) {
		Box b = new Box();
		b.processLine(line);
		return b;
	}
    public Box[] findBoxByDesignation(int kind, List<String> designation) {
        return findBoxByDesignation(getSelectedRefitBoxes(), kind, designation);
    }
    /**
     * Shared empty designation list, used to stand in for null or blank lists; the search code
     * below only reads it.
     */
    final static List<String> EMPTY_LIST = new ArrayList();
    
    /**
     * True when every entry is null or blank, including an empty list; for example ["", " "] gives
     * true.
     */
    public static boolean isEmptyDesignationList(List<String> designations) {
    	boolean empty = true;
    	for(int i=0;i<designations.size();i++) {
    		String h = designations.get(i);
    		if (h!=null && h.trim().length()!=0) {
    			empty = false;
    			break;
    		}
    	}
    	return empty;
    }
    /**
     * Matches boxes of the given kind (-1 means any) whose designation set equals the wanted set:
     * the sizes must match and every wanted entry must be present, in any order. For example,
     * ["A","B"] matches ["B","A"] but not ["A","B","C"]. Null and blank lists on both sides count
     * as empty. Returns null rather than an empty array when nothing matches.
     */
    public Box[] findBoxByDesignation(SSD.Box[] boxes, int kind, List<String> designation) {
        if (boxes==null) return null;
        if (designation == null) designation = EMPTY_LIST;
        else if (isEmptyDesignationList(designation)) designation = EMPTY_LIST;
        
        Vector boxArray = new Vector();
        for(int i=0;i<boxes.length;i++) {
        	if(kind != -1 && boxes[i].getKind() != kind) continue;
        	
        	List<String> str = ((AbbrevSSD.Box)boxes[i]).getDesignations();
        	if (str== null) str = EMPTY_LIST;
        	else if (isEmptyDesignationList(str)) str = EMPTY_LIST;
        	
        	if (str.size() == designation.size()) {
        		boolean found = true;
        		for(String s : designation) {
        			if (!str.contains(s)) {
        				found = false;
        				break;
        			}
        		}
        		if (found) boxArray.addElement(boxes[i]);
        	}
        }        
        if (boxArray.size()==0) return null;
        return copyBoxes(boxArray);
    }
    
    public Box[] findBoxWithDesignation(int kind, String designation) {
        return findBoxWithDesignation(getSelectedRefitBoxes(), kind, designation);
    }
    /**
     * A null designation is treated as "". Apart from the kind filter, a box with designations is
     * kept only if the list contains the asked one, and a box with no list is kept only for an
     * empty request. Returns null when nothing is kept.
     */
    public Box[] findBoxWithDesignation(SSD.Box[] boxes, int kind, String designation) {
        if (boxes==null) return null;
        if (designation == null) designation ="";
        Vector boxArray = new Vector();
        for(int i=0;i<boxes.length;i++) {
            if(kind != -1 && boxes[i].getKind() != kind) continue;
            
            List<String> str = ((AbbrevSSD.Box)boxes[i]).getDesignations();
            if(str == null && designation.length() > 0) continue;
            if(str != null && str.size() > 0 && designation.length() == 0) continue;
            if(str != null && designation != null && str.size() > 0 && !str.contains(designation)) continue;
            boxArray.addElement(boxes[i]);
        }        
        if (boxArray.size()==0) return null;
        return copyBoxes(boxArray);
    }
    /**
     * Each '|' segment is "x,y,status,status..." in the getStatusLine format; for example
     * "12,30,1,2,1" gives the box at (12,30) the statuses [1,2,1] and a count of 2. Segments are
     * applied from last to first, so when one location appears twice, the first segment is the one
     * that stays. Empty segments, bad numbers and locations with no box are skipped without
     * notice.
     */
    public void restoreDamage(String damage) {
        if (damage == null) return;
        Vector damageList = StringSplitter.splitString(damage,"|");
        for(int i=(damageList.size()-1);i>=0;i--) {
            String line = (String)damageList.get(i);
            if (line.length() == 0) continue;
            Vector damageValues = StringSplitter.splitString(line, ",");
            try {
                int x = Integer.valueOf((String)damageValues.elementAt(0)).intValue();
                int y = Integer.valueOf((String)damageValues.elementAt(1)).intValue();
                int boxStatus[] = new int[damageValues.size()-2];
                for(int bs=0;bs<boxStatus.length;bs++) {
                    boxStatus[bs] = Integer.valueOf((String)damageValues.elementAt(bs+2)).intValue();
                }
                Box b = (Box)findBoxByExactLocation(x, y);
                if (b != null) {
                    b.setBoxStatus(boxStatus);
                }    
            }
            catch (Throwable t) {
            }
        }
    }
    /**
     * x moves right by half the free width. The baseline is y + h - (h - ascent)/2, which centres
     * the ascent inside the band; for example h=20 and ascent=12 put the baseline at y+16. The
     * optional background is filled starting one pixel below baseline minus ascent.
     */
    public static void drawStringCenter(Graphics2D g2d, String txt, int x, int y, int w, int h, Font f, Color bg) {
        Rectangle2D nameBounds = f.getStringBounds(txt, g2d.getFontRenderContext());
        FontMetrics fm = g2d.getFontMetrics(f);
        x += (w - (int)nameBounds.getWidth()) / 2;
        y += h - ((h-fm.getAscent()) / 2);
        if (bg != null) {
            Color fgBak = g2d.getColor();
            g2d.setColor(bg);
            g2d.fillRect(x, y+1-fm.getAscent(),(int)nameBounds.getWidth(),(int)nameBounds.getHeight());
            g2d.setColor(fgBak);
        }
        g2d.drawString(txt, x, y);
    }
    /**
     * x and y give the top-left corner; the first baseline is one ascent below y. Lines are spaced
     * by the line height measured on the whole text, and the background is sized from the whole
     * string's bounds.
     */
    public static void drawStringLeft(Graphics2D g2d, String txt, int x, int y, Font f, Color bg) {
        Rectangle2D nameBounds = f.getStringBounds(txt, g2d.getFontRenderContext());
        FontMetrics fm = g2d.getFontMetrics(f);
        int lineHeight = (int)fm.getLineMetrics(txt,g2d).getHeight();
        y += fm.getAscent();
        if (bg != null) {
            Color fgBak = g2d.getColor();
            g2d.setColor(bg);
            g2d.fillRect(x, y-fm.getAscent(),(int)nameBounds.getWidth(),(int)nameBounds.getHeight());
            g2d.setColor(fgBak);
        }
        drawMultiLineString(g2d, txt, x, y, lineHeight);
    }
    /**
     * x is the right edge. The text starts at x minus the width of the widest line, so multi-line
     * text lines up on its left edge. The background starts at the unshifted y.
     */
    public static void drawStringRight(Graphics2D g2d, String txt, int x, int y, Font f, Color bg) {
        FontMetrics fm = g2d.getFontMetrics(f);
        int width = 0;
        int height = 0;
        List l = Util.splitString(txt, '\n');
        for(int i=0;i<l.size();i++) {
            String line = (String)l.get(i);
            Rectangle2D nameBounds = f.getStringBounds(line, g2d.getFontRenderContext());
            if (nameBounds.getWidth() > width) width = (int)nameBounds.getWidth();
            if (nameBounds.getHeight() > height) height = (int)nameBounds.getHeight();
        }
        int x1 = x - width;
        
        int  y1 = y; // to keep this aligned to the box top
        x = x - width + 0;
        y += fm.getAscent();
        int lineHeight = (int)fm.getLineMetrics(txt,g2d).getHeight();
        if (bg != null) {
            Color fgBak = g2d.getColor();
            g2d.setColor(bg);
            g2d.fillRect(x1, y1,width,height);
            g2d.setColor(fgBak);
        }
        drawMultiLineString(g2d, txt, x, y, lineHeight);
    }
    /**
     * y is the baseline of the first line; each following line moves down by lineHeight.
     */
    public static void drawMultiLineString(Graphics2D g2d, String txt, int x, int y, int lineHeight) {
        List lines = Util.splitString(txt, '\n');
        for(String line : (List<String>)lines) {
            g2d.drawString(line, x, y);
            y = y + lineHeight;
        }
    }
    /**
     * Boxes that list possible hit 29 add only their live count to the shield total; all other
     * boxes add to the total, live and destroyed counts.
     */
    public String toString() {
    	if (boxes == null) return "No Boxes";
        int boxCount = 0;
        int destroyedBoxCount = 0;
        int activeBoxCount = 0;
        int shieldCount = 0;
        for(int i=0;i<boxes.length;i++) {
        	if (boxes[i].isPossibleHit(29)) shieldCount += boxes[i].getNumOfBoxes();
        	else {
        		boxCount += boxes[i].getMaxNumOfBoxes();
        		activeBoxCount += boxes[i].getNumOfBoxes();
        		destroyedBoxCount += boxes[i].getMaxNumOfBoxes() - boxes[i].getNumOfBoxes();
        	}
        }
        return "Total =" + boxCount + " (" + destroyedBoxCount + " destroyed / " + activeBoxCount + " left) Shield Boxes Left = " + shieldCount;
    }
    static final Color grayBox = new Color(0x7F9DB9);
	/**
	 * One rectangle of the display. numOfBoxes is its live count and maxNumOfBoxes its capacity,
	 * boxStatus holds one status per sub-box (2 is what the destroy methods write and the only
	 * value countBoxes does not count), and changeBuffer, when set, gets the old status line
	 * before each change.
	 */
	public class Box extends SSD.Box {
		static final long serialVersionUID = 782614632024167826L;
    	/**
    	 * Width and height start at -1 until set; setMaxNumOfBoxes rebuilds boxStatus, so the
    	 * maximum must be set before any statuses are applied.
    	 */
    	private int width=-1, height=-1, numOfBoxes, maxNumOfBoxes;
    	private int arcPosition;
    	public Color getTextBackground() { return textBackground;}
    	public void setTextBackground(Color c) { textBackground = c;}
    	private Color textBackground;
    	private List<String> designations;
    	private int[] boxStatus;
    	/**
    	 * Per-sub-box selection flags; transient, so they are not serialized and are recreated
    	 * lazily at the maximum count.
    	 */
    	private transient boolean[] selectedBox;
    	
		public Box() {}
		/**
		 * Current and maximum counts both start at nBox, and setMaxNumOfBoxes sets every status to
		 * 1.
		 */
		public Box(int x, int y, int w, int h, int nBox, String designation, int firingArc, int kind, int[] possibleHits, int section, Color textBackground) {
			setX(x);
			setY(y);
			setWidth(w);
			setHeight(h);
			setNumOfBoxes(nBox);
			setMaxNumOfBoxes(nBox);
			setFiringArc(firingArc);
			setKind(kind);
			setDesignationList(designation);
			setPossibleHits(possibleHits);
			setSection(section);
			setTextBackground(textBackground);
			assignNullIfDefault();
		}
		/**
		 * The constructor sets only the first designation, and the later setMaxNumOfBoxes call
		 * resets the statuses and flags, so the status array, flags and full designation list are
		 * copied afterwards into fresh containers.
		 */
		public Object clone() {
            int[] possibleHits = null;
            if (getPossibleHits() != null) {
                possibleHits = new int[getPossibleHits().length];
                System.arraycopy(getPossibleHits(),0,possibleHits,0,getPossibleHits().length);
            }
            Box b = new Box(getX(),getY(),getWidth(),getHeight(),getNumOfBoxes(),getDesignation(),getFiringArc(),getKind(),possibleHits,getSection(), getTextBackground());
            b.setMaxNumOfBoxes(getMaxNumOfBoxes());
            b.setArcPosition(getArcPosition());
            if (boxStatus != null) {
    			b.boxStatus = new int[boxStatus.length];
    			System.arraycopy(boxStatus, 0, b.boxStatus, 0, boxStatus.length);
    		}
            if (selectedBox != null) {
            	b.selectedBox = new boolean[selectedBox.length];
            	System.arraycopy(selectedBox, 0, b.selectedBox, 0, selectedBox.length);
            }
            if (designations != null) {
            	b.designations = new ArrayList();
            	b.designations.addAll(designations);
            }
            
            return b;
		}
		public boolean needsMultiSelector() {
			return true;
		}
		/**
		 * Creates the list on first use and ignores a name already present.
		 */
		public void addDesignation(String str) {
			if (this.designations==null) this.designations = new ArrayList<String>();
			if (!this.designations.contains(str)) this.designations.add(str);
		}
		public void removeDesignation(String str) {
			if (this.designations != null) this.designations.remove(str);
		}
		
		@Override
		public boolean hasDesignation(String desig) {
			if (getDesignations() == null) return false;
			for(String s : getDesignations()) {
				if (sameDesignator(s, desig)) return true;
			}
			return false;
		}
		@Override
		public String getDesignation() {
			List<String> desig = getDesignations();
			if (null==desig || desig.size() == 0) return "";
			else return desig.get(0);
		}
		 @Override
		public String getDesignation(int index) {
			List<String> desigs = getDesignations();
			if (index < 0) return "";
			else if (desigs != null && index < desigs.size()) return desigs.get(index);
			else if (desigs != null && desigs.size() == 1) return desigs.get(0);
			else return "";
		}
		@Override
		public List<String> getDesignations() {
			return designations;
		}
		@Override
		public void setDesignations(List<String> desigs) {
			this.designations = desigs;
		}
		/**
		 * Splits on '/' and drops empty pieces, since StringTokenizer skips them: "A//B" gives [A,
		 * B] and null gives an empty list.
		 */
		public void setDesignationList(String names) {
			List<String> desigs = new ArrayList();
			if (names != null) {
				StringTokenizer st = new StringTokenizer(names,"/");
				while(st.hasMoreTokens()) desigs.add(st.nextToken());
			}
			setDesignations(desigs);
		}
		
		@Override
		public String getDesignationList() {
			if (null==designations) return "";
			StringBuffer b = new StringBuffer();
			Iterator<String> i = designations.iterator();
			boolean first = true;
			while(i.hasNext()) {
				if(!first) b.append('/');
				else first = false;
				b.append(i.next());
			}
			return b.toString();
		}
		@Override
		public void setDesignation(String desig) {
			setDesignationList(desig);
		}
		/**
		 * Index of the first designation matching by sameDesignator, or -1 when none matches or
		 * there is no list.
		 */
		public int findDesignator(String lookup) {
			List<String> desig = getDesignations();
			if (desig == null) return -1;
			for(int i=0;i<desig.size();i++) {
				if (sameDesignator(desig.get(i), lookup)) return i;
			}
			return -1;
		}
		@Override
		public String getPositionLine() {
			StringBuilder buf = new StringBuilder();
			
			if (this.selectedBox == null) this.selectedBox = new boolean[getMaxNumOfBoxes()];
			
			buf.append(getX());
			buf.append(",");
			buf.append(getY());
			for(int i=0;i<selectedBox.length;i++) {
				buf.append(",");
				buf.append(selectedBox[i]?"1":"0");
			}
			return buf.toString();
		}
		/**
		 * Fields 0 and 1 set x and y. Flags are allocated only when absent, sized to the remaining
		 * tokens; extra tokens beyond an existing array are ignored and uncovered flags keep their
		 * old values. Bad numbers or fewer than two fields throw.
		 */
		public void processPositionLine(String line) throws Exception {
			List<String> t = StringSplitter.splitString(line,",");
			setX(Integer.valueOf(t.get(0)).intValue());
			setY(Integer.valueOf(t.get(1)).intValue());
			if (selectedBox == null) selectedBox = new boolean[t.size()-2];
			for(int i=2;i<t.size();i++) {
				if(i-2<selectedBox.length) selectedBox[i-2] = t.get(i).equals("1"); 
			}
		}
		@Override
        public boolean canBeDestroyed() {
            return getNumOfBoxes() > 0;
        }
		@Override
		public int getState(String desig) {
			return getState(findDesignator(desig));
		}
		@Override
		public int getState(int index) {
			if (index >= 0 && index < boxStatus.length) return boxStatus[index];
			return -1;
		}
		@Override
		public void changeState(String desig, int state) {
			if (hasDesignation(desig)) changeState(findDesignator(desig),state);
		}
		@Override
		public void changeState(int pos, int state) {
			if (boxStatus[pos] != state && changeBuffer!=null) {
            	changeBuffer.append(getStatusLine());
            	changeBuffer.append('|');
            }
            
			boxStatus[pos] = state;
            Box.this.setNumOfBoxes(countBoxes(boxStatus));
		}
        /**
         * Always logs the old line, then sets every status and recounts; for example, 5 on three
         * sub-boxes leaves a count of 3.
         */
        public void fillState(int state) {
            if (changeBuffer!=null) {
                changeBuffer.append(getStatusLine());
                changeBuffer.append('|');
            }
            if (null != boxStatus) {
	            for(int i=0;i<boxStatus.length;i++) {
	                boxStatus[i] = state;
	            }
            }
            Box.this.setNumOfBoxes(countBoxes(boxStatus));
        }
        public int getCountOfBoxes() {
            return countBoxes(boxStatus);
        }
        /**
         * Counts every status other than 2; for example [1,2,3] gives 2.
         */
        int countBoxes(int[] boxes) {
			int count=0;
			for(int s : boxes) {
				if (s != 2) count++;
			}
			return count;
		}
		@Override
		public boolean canBeEditted() {
			return getState() != 5;
		}
        @Override
        public void resetState() {
            if (changeBuffer!=null) {
            	changeBuffer.append(getStatusLine());
            	changeBuffer.append('|');
            }
            for(int i=0;i<boxStatus.length;i++) boxStatus[i] = 1;
            setNumOfBoxes(this.getMaxNumOfBoxes());
        }
        /**
         * Each call destroys the first sub-box not yet at 2 and lowers the count by one. Once the
         * count is zero, the next call resets everything, so a box of 3 cycles 3, 2, 1, 0, 3.
         */
        public void incrementState() {
        	if (getNumOfBoxes() == 0) resetState();
        	else {
            if (changeBuffer!=null) {
            	changeBuffer.append(getStatusLine());
            	changeBuffer.append('|');
            }
            for(int i=0;i<boxStatus.length;i++) { 
            	if (boxStatus[i]!=2) {
            		boxStatus[i] = 2;
            		break;
            	}
            }
            setNumOfBoxes(getNumOfBoxes()-1);
        	}
        }
		/**
		 * Produces "x,y,s0,s1,..."; for example "12,30,1,2,1". This is the segment format
		 * restoreDamage reads and the text logged to changeBuffer.
		 */
		public String getStatusLine() {
			String str = getX()+","+getY();
			StringBuilder b = new StringBuilder();
			for(int i=0;i<boxStatus.length;i++) {
				b.append(",");
				b.append(boxStatus[i]);
			}
			return str+b.toString();
		}
		@Override
		public void markDestroyed() {
			for(int i=0;i<boxStatus.length;i++) {
				if(boxStatus[i] != 2) {
					changeState(i,2);
					break;
				}
			}
		}
		/**
		 * A negative index means the first sub-box still available.
		 */
		public void markDestroyed(int boxIndex) {
			if (boxIndex<0)	markDestroyed();
			else changeState(boxIndex, 2);
		}
        /**
         * Scales box coordinates by the factors, moving the origin in by one unit and shrinking
         * the size by one. It fills the box, then writes the count text in the middle, shades the
         * destroyed share, draws the label above and the arc text at its position, and finally
         * draws a 1.5-wide outline. The caller's stroke is restored, but the color and font are
         * left changed.
         */
        public void paint(Graphics g, double w_factor, double h_factor) {
            int px = 1;
            int py = 1;
            int x = (int)Math.ceil((getX()+px)*w_factor);
            int y = (int)Math.ceil((getY()+py)*h_factor);
            int w = (int)Math.ceil((getWidth()-px)*w_factor);
            int h = (int)Math.ceil((getHeight()-py)*h_factor);
            Color damageColor = AbbrevSSD.this.getDamageColor();
            Color textColor = AbbrevSSD.this.getTextColor();
            Color fillColor = AbbrevSSD.this.getBoxFillColor();
            
            if (damageColor==null) damageColor = Color.red;
            if (textColor==null) textColor = Color.black;
            if (fillColor==null) fillColor = Color.white;
            
            // Kind 215 is drawn only in definition mode.
            if (!AbbrevSSD.this.getDefinitionMode() && this.getKind() == 215) {
                return;
            }
            if (this.getNumOfBoxes() == DELETED_BOX) g.setColor(textColor);
            else g.setColor(fillColor);
            g.fillRect(x, y, w, h);
            if(!AbbrevSSD.this.getDefinitionMode()) {
                if (this.getNumOfBoxes() == DELETED_BOX) return;
            }
            String str = "" + getNumOfBoxes();
            
            // For stacked summary kinds the text is the designation indexed by the destroyed
            // count; for example max 3 and count 1 pick entry 2. If there are too few
            // designations, the count stays.
            if (this.getDesignations() != null && this.getDesignations().size() >0 && isStackedSummaryBox(this.getKind())) {
            	int index = getMaxNumOfBoxes() - getNumOfBoxes();
            	if (this.getDesignations().size() > index) str = this.getDesignations().get(index);
            }
            
            // Kind 99 shows destroyed/repaired counts instead, and below also draws a cyan bar for
            // the repaired share after the destroyed bar.
            if (getKind() == 99) str = getNumOfDestroyedBoxes() + "/" + getNumOfRepairedBoxes();
            
            if (selectedBoxes != null && selectedBoxes.contains(this)) g.setColor(selectionColor);
            else if (getNumOfBoxes() == DELETED_BOX) g.setColor(textColor);
            else if (getNumOfBoxes()<getMaxNumOfBoxes()) g.setColor(damageColor); else g.setColor(textColor);
            
            if (getNumOfBoxes()<getMaxNumOfBoxes() && getNumOfBoxes() != DELETED_BOX) {
                // The bar runs along the longer side; for example w=60, max 4 and 1 destroyed give
                // a 15-pixel bar from the left edge.
                if (h < w) {
                    int dw = w * getNumOfDestroyedBoxes() / getMaxNumOfBoxes();
                    g.fillRect(x, y, dw, h);
                    if (getKind() == 99) {
                    	int rw = w * getNumOfRepairedBoxes() / getMaxNumOfBoxes();
                    	g.setColor(Color.cyan);
	                    g.fillRect(x + dw, y, rw, h);
                    }
                }
                else {
                    int dh = h * getNumOfDestroyedBoxes() / getMaxNumOfBoxes();
                    g.fillRect(x, y, w, dh);
                    
                    if (getKind() == 99) {
	                    int rh = h * getNumOfRepairedBoxes() / getMaxNumOfBoxes();
	                    
	                    g.setColor(Color.cyan);
	                    g.fillRect(x, y + dh, w, rh);
                    }
                }
                g.setColor(textColor);
            }
            
            // Text size comes from the shorter side, and getFont uses two-thirds of it.
            int nameSize = h;
            if(h < w) nameSize = h; else nameSize = w;
            Font boxTextFont = getFont(nameSize);
            g.setFont(boxTextFont);
            AbbrevSSD.drawStringCenter((Graphics2D)g,str, x, y, w, h, boxTextFont, null);
            
            if (getNumOfBoxes()<getMaxNumOfBoxes() && getNumOfBoxes() != DELETED_BOX) g.setColor(damageColor);
            String name = getBoxName();
            // The label is centred in a band of height nameSize placed just above the box.
            AbbrevSSD.drawStringCenter((Graphics2D)g,name, x, y-nameSize-NAME_OFFSET, w, nameSize, boxTextFont, getTextBackground());
            List arcStrings = SSD.getFiringArcStringList(this.getFiringArc());
            if (arcStrings == null || getArcPosition() == ARCPOS_NONE) {
            } else {
	            // TOP draws nothing here because getBoxName already appended the arc to the label;
	            // RIGHT and LEFT join the arc strings one per line.
	            switch(getArcPosition()) {
	            case ARCPOS_TOP: break;
	            case ARCPOS_RIGHT:{
	                String arc = Util.joinString(arcStrings, '\n');
	                AbbrevSSD.drawStringLeft((Graphics2D)g,arc, x+w+ARC_NAME_OFFSET, y, boxTextFont, getTextBackground());
	                }break;
	            case ARCPOS_LEFT:{
	                String arc = Util.joinString(arcStrings, '\n');
	                AbbrevSSD.drawStringRight((Graphics2D)g,arc, x-ARC_NAME_OFFSET, y, boxTextFont, getTextBackground());}break;
	            case ARCPOS_BOTTOM:
	                String arc = SSD.getFiringArcString(this.getFiringArc());
	                AbbrevSSD.drawStringCenter((Graphics2D)g,arc, x, y+h, w, nameSize, boxTextFont, getTextBackground());break;
	            }	//switch
            }
            if (selectedBoxes != null && selectedBoxes.contains(this)) g.setColor(selectionColor);
            else if(AbbrevSSD.this.getDefinitionMode())	g.setColor(textColor); 
            else if (getNumOfBoxes()<getMaxNumOfBoxes()) g.setColor(damageColor);
            else g.setColor(textColor);
            int sep = h /8;
            Stroke strokeBak = ((Graphics2D)g).getStroke();
            ((Graphics2D)g).setStroke(new BasicStroke(1.5f));
            g.drawRect(x, y, w, h);
            
            ((Graphics2D)g).setStroke(strokeBak);
            
        }
		/**
		 * Upper-cases the kind name, so it needs the kind names loaded. Kinds 26 and 99 always get
		 * " #" plus the designations, kind 18 only when it has some, and kind 151 shows the
		 * designations alone. A TOP arc position appends the arc in parentheses.
		 */
		protected String getBoxName() {
			String name = getAbbrevKindName(getKind());
			name = (name == null) ? "" : name.toUpperCase();
            if (getKind() == 26 || getKind() == 99) {
            	name = name + " #" + getDesignationList();
            } else if (getKind() == 18) {
            	String d = getDesignationList();
            	if (null != d && d.length() > 0) name = name + " #" + getDesignationList();
            } else if (getKind() == 151) {
				name = getDesignationList();
			}
            if (getArcPosition() == ARCPOS_TOP) {
                name = name + "(" + SSD.getFiringArcString(this.getFiringArc())+")";
            }
			return name;
		}
		/**
		 * Bold SansSerif at two-thirds of the given size; for example 30 gives 20.
		 */
		protected Font getFont(int nameSize) {
			return new Font("SansSerif", Font.BOLD, nameSize*2/3);
		}

        /**
         * Area covering the box plus its label and arc text, scaled like paint but with the size
         * grown by one unit rather than shrunk. The top moves up by the label height. A label
         * wider than the box widens the area and shifts it left by half the excess; for example
         * w=40 and a 60-wide name give xOff 10 and w 60. LEFT arcs also shift x by the widest arc
         * line plus the gap, and BOTTOM adds the arc text height.
         */
        public Rectangle getBoundRectangle(Graphics2D g2d, double w_factor, double h_factor) {
        	int px = 1;
            int py = 1;
            int x = (int)Math.ceil((getX()+px)*w_factor);
            int y = (int)Math.ceil((getY()+py)*h_factor);
            int w = (int)Math.ceil((getWidth()+px)*w_factor);
            int h = (int)Math.ceil((getHeight()+py)*h_factor);
            Font bak = g2d.getFont();
            Font boxTextFont = getFont(h);
            g2d.setFont(boxTextFont);
            Rectangle2D nameBounds = boxTextFont.getStringBounds(getBoxName(), g2d.getFontRenderContext());
            g2d.setFont(bak);
            int nameOff = (int)nameBounds.getHeight();
            int xOff = 0;
            if (nameBounds.getWidth() > w) {
            	xOff = ((int)nameBounds.getWidth() - w)/2;
            	w = (int)nameBounds.getWidth();
            }
            List arcStrings = SSD.getFiringArcStringList(this.getFiringArc());
            if (arcStrings == null || this.getArcPosition() == ARCPOS_NONE) {} 
            else {
            	int sw = 0, arcHeight = (int)nameBounds.getHeight();
            	for(String arcString : (List<String>)arcStrings) {
					nameBounds = boxTextFont.getStringBounds(arcString, g2d.getFontRenderContext());
					if (nameBounds.getWidth() > sw) sw = (int)nameBounds.getWidth();
            	}
	            switch(this.getArcPosition()) {
	            case ARCPOS_TOP: break;
	            case ARCPOS_RIGHT:
	            	w += sw + ARC_NAME_OFFSET;
	            	break;
	            case ARCPOS_LEFT:
	            	w += sw + ARC_NAME_OFFSET;
	            	xOff += sw+ARC_NAME_OFFSET;
	            	break;
	            case ARCPOS_BOTTOM:
	                String arc = SSD.getFiringArcString(this.getFiringArc());
	                nameBounds = boxTextFont.getStringBounds(arc, g2d.getFontRenderContext());
	                if (nameBounds.getWidth() > w) {
	                	xOff = ((int)nameBounds.getWidth() - w)/2;
	                	w = (int)nameBounds.getWidth();
	                }
	                h += (int)nameBounds.getHeight();
	            	break;
	            }	//switch
            }
            return new Rectangle(x-xOff, y-nameOff, w, h+nameOff);
        }
        /**
         * Plain scaled rectangle with no label or arc space; needToDraw uses this one.
         */
        public Rectangle getBoundRectangle(double w_factor, double h_factor) {
        	int x = (int)Math.ceil(getX()*w_factor);
            int y = (int)Math.ceil(getY()*h_factor);
            int w = (int)Math.ceil(getWidth()*w_factor);
            int h = (int)Math.ceil(getHeight()*h_factor);
            return new Rectangle(x, y, w, h);
        }
        @Override
        public Rectangle getBoundRectangle() {
            return new Rectangle(getX(),getY(),getWidth(),getHeight());
        }
        /**
         * A null area means everything is drawn; otherwise the box is drawn if it lies inside the
         * area or crosses it.
         */
        public boolean needToDraw(Rectangle selectedRectangle, double width_factor, double height_factor) {
            if (selectedRectangle == null) return true;
            Rectangle bb = getBoundRectangle(width_factor, height_factor);
            if (SwingUtilities.isRectangleContainingRectangle(selectedRectangle, bb)) return true;
            return selectedRectangle.intersects(bb);
        }
		/**
		 * Writes prefix then "x,y,kind,designations,arc+arcPosition,count,width,height", each
		 * possible hit, then "#color" and "$section" when present; for example
		 * "10,20,3,A/B,4+1,2,30,15,7,$1". It writes the current count, and processLine uses that
		 * field for both current and maximum.
		 */
		protected void save(String s, PrintWriter writer) {
	        writer.print(s);
	        writer.print(getX());
	        writer.print(",");
	        writer.print(getY());
	        writer.print(",");
	        writer.print(getKind());
	        writer.print(",");
	        // A blank stands in for no designations, because StringTokenizer skips empty fields
	        // and would shift every later field; processLine trims it back to empty.
	        if (getDesignation() != null && getDesignation().length() != 0) writer.print(this.getDesignationList());
	        else writer.print(" ");
	        writer.print(",");
	        writer.print(getFiringArc());
	        writer.print("+");
	        writer.print(this.getArcPosition());
	        writer.print(",");
	        writer.print(getNumOfBoxes());
	        writer.print(",");
	        writer.print(getWidth());
	        writer.print(",");
	        writer.print(getHeight());
	        Enumeration e = getPossibleHitsEnum();
	        while(e.hasMoreElements()) {
	        	writer.print(",");
	        	writer.print( ((Integer)e.nextElement()).intValue());
	        }
	        if (getTextBackground() != null) {
	        	writer.print(",");
	        	writer.print("#");
	        	writer.print(ColorHandler.getStringFromColor(getTextBackground()));
	        }
	        if (getSection() >= 0) {
	            writer.print(",");
	            writer.print("$");
	            writer.print(getSection());
	        }
	        writer.println();
		}
		/**
		 * Same fields as save in JSON form, with the arc and its position as separate members; the
		 * text background is not written.
		 */
		public String createJSon() {
			StringBuilder b = new StringBuilder();
			b.append("{");
	        b.append("\"x\": "); b.append(getX());
	        b.append(", \"y\": "); b.append(getY());
	        b.append(", \"kind\": "); b.append(getKind());
	        b.append(", \"designation\": \"");
	        if (getDesignation() != null && getDesignation().length() != 0) b.append(jsonEscape(this.getDesignationList()));
	        else b.append(" ");
	        b.append("\"");
	        b.append(", \"firing_arc\": "); b.append(getFiringArc());
	        b.append(", \"arc_position\": "); b.append(this.getArcPosition());
	        b.append(", \"num_of_boxes\": "); b.append(getNumOfBoxes());
	        b.append(", \"width\": "); b.append(getWidth());
	        b.append(", \"height\": "); b.append(getHeight());
	        b.append(", \"possible_hits\": ");
	        b.append("[");
	        boolean first = true;
	        Enumeration e = getPossibleHitsEnum();
	        while(e.hasMoreElements()) {
	            if (!first) b.append(",");
	            else first = false;
	            b.append((Integer)e.nextElement());
	        }
	        b.append("]");
	        b.append(", \"section\": "); b.append(getSection());
			b.append("}");
			return b.toString();
		}
        /**
         * Fields are read by position: 0 to 2 are x, y and kind, 3 the designations, 4 the arc
         * with an optional "+position", and 5 to 7 the count (used as maximum too), width and
         * height. Later fields starting with '$' set the section, fields starting with '#' set the
         * text background, and other fields are possible hits. Number fields that fail to parse
         * throw NumberFormatException.
         */
        public void processLine(String line) {
            StringTokenizer st = new StringTokenizer(line, ",");
            Vector damageLocation = new Vector();
            Vector possibleHits = new Vector();
            int i=0;
            while(st.hasMoreTokens()) {
                String sPart = st.nextToken();
                int iPart = -1;
                // Fields 3 and 4 are not plain numbers and are parsed in their cases; for "#"
                // fields the 0 is never used.
                if (i!=3 && i!=4) {
                    if (sPart.length() == 0) iPart = -1;
                    else if (sPart.startsWith("$")) iPart = Integer.parseInt(sPart.substring(1));
                    else if (sPart.startsWith("#")) iPart = 0;
                    else iPart = Integer.parseInt(sPart);
                }
                switch(i) {
                    case 0: setX(iPart); break;
                    case 1: setY(iPart); break;
                    case 2: setKind(iPart); break;
                    case 3: this.setDesignationList(sPart.trim());break;
                    case 4: 
                    	int arcPos = sPart.indexOf("+");
                    	if (arcPos < 0) setFiringArc(Integer.parseInt(sPart));
                    	else {
                    		setFiringArc(Integer.parseInt(sPart.substring(0,arcPos)));
                    		setArcPosition(Integer.parseInt(sPart.substring(arcPos+1)));
                    	}
                    	break;
                    case 5: setNumOfBoxes(iPart);setMaxNumOfBoxes(iPart); break;
                    case 6: setWidth(iPart); break;
                    case 7: setHeight(iPart); break;
                    default: 
                    	if (sPart.startsWith("$")) setSection(iPart);
                    	else if (sPart.startsWith("#")) setTextBackground(ColorHandler.getColorFromString(sPart.substring(1)));
                    	else possibleHits.addElement(iPart); 
                    	break;
                }
                i++;
            }
            setPossibleHits(possibleHits);
            changeState(1);
        }
        /**
         * Uses unscaled coordinates, and the edges themselves do not count as inside.
         */
        public boolean hit(int mouseX, int mouseY) {
            if (mouseX <= this.getX() || mouseX >= this.getX()+width) return false;
            if (mouseY <= this.getY() || mouseY >= this.getY()+height) return false;
            return true;
        }
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getNumOfBoxes() {
			return numOfBoxes;
		}
		public void setNumOfBoxes(int numOfBoxes) {
			this.numOfBoxes = numOfBoxes;
		}
        /**
         * For example a maximum of 4 with 3 live gives 1.
         */
        public int getNumOfDestroyedBoxes() {
            return getMaxNumOfBoxes() - getNumOfBoxes();
        }
        /**
         * Counts statuses equal to 3 among the first maximum-count entries; getState gives -1 for
         * any index past the status array.
         */
        public int getNumOfRepairedBoxes() {
            int cnt = 0;
            for(int i=0;i<getMaxNumOfBoxes();i++) {
                int s = getState(i);
                if (s == 3) cnt++;
            }
            return cnt;
        }
		public int getMaxNumOfBoxes() {
			return maxNumOfBoxes;
		}
		/**
		 * Replaces every status with 1 and clears the selection flags, but leaves numOfBoxes
		 * alone. Zero or less shares the empty status array and keeps the old flags.
		 */
		public void setMaxNumOfBoxes(int maxNumOfBoxes) {
			this.maxNumOfBoxes = maxNumOfBoxes;
			if (maxNumOfBoxes <= 0) boxStatus = EMPTY_STATUS_LIST;
			else {
				boxStatus = new int[maxNumOfBoxes];
				for(int i=0;i<boxStatus.length;i++) boxStatus[i] = 1;
				selectedBox = new boolean[maxNumOfBoxes];
			}
		}
		/**
		 * Keeps the caller's array itself, whose length may differ from the maximum, and
		 * recomputes the live count from it.
		 */
		public void setBoxStatus(int[] boxStatus) {
			this.boxStatus = boxStatus;
			setNumOfBoxes(countBoxes(this.boxStatus));
		}
		public void setSelectedBoxes(boolean[] selectedBox) {
			this.selectedBox = selectedBox;
		}
		public boolean[] getSelectedBoxes() {
			// Allocated lazily at the maximum count, all clear.
			if (null == selectedBox) selectedBox = new boolean[getMaxNumOfBoxes()];
			return selectedBox;
		}
		/**
		 * True when no flag is set, including a box with a maximum of zero.
		 */
		public boolean emptySelectedBoxes() {
			if (null == selectedBox) selectedBox = new boolean[getMaxNumOfBoxes()];
			for(int i=0;i<selectedBox.length;i++) {
				if (selectedBox[i]) return false;
			}
			return true;
		}
		public int getArcPosition() {
			return arcPosition;
		}
		public void setArcPosition(int arcPosition) {
			this.arcPosition = arcPosition;
		}
	}
}
