/*
 * A ship display written as text: one row per system (kind, designation, arc) with a number of
 * boxes, each with its own status. Rows are kept under the "TextSSD=" lines of the definition as
 * "x,y,kind,designation,arc,count[,hit...][,$section]", with the commas of a designation list
 * such as "1,2,3,4" written as slashes ("1/2/3/4"); addSummaryBox places a new row under the
 * last one, so a row's location identifies it for damage lines and selections like any SSD box.
 * Rows are drawn as their label followed by one square per box.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class TextSSD extends SSD implements Serializable {
	static final long serialVersionUID = -5090153658718834472L;
	static final String prefixTextSSD = "TextSSD=";
	static final int ROW_HEIGHT = 20, LABEL_WIDTH = 220, MARGIN = 10, TOP = 30;

	public TextSSD(boolean autoSpace) {
		super(autoSpace);
	}

	public TextSSD(String file, String dir, boolean fromLib) {
		super(file, dir, fromLib);
	}

	public TextSSD(byte[] data) {
		super(data);
	}

	@Override
	protected String linePrefix() {
		return prefixTextSSD;
	}

	@Override
	public Box createBox() {
		return new Box();
	}

	@Override
	public SSD.Box[] emptySelection() {
		return new Box[0];
	}

	@Override
	protected SSD.Box[] copyBoxes(java.util.ArrayList list) {
		Box[] ret = new Box[list.size()];
		list.toArray(ret);
		return ret;
	}

	@Override
	protected SSD.Box[] copyBoxes(Vector list) {
		Box[] ret = new Box[list.size()];
		list.copyInto(ret);
		return ret;
	}

	@Override
	protected SSD.Box[] expandBoxes(SSD.Box[] b) {
		return new Box[b == null ? 1 : b.length + 1];
	}

	/**
	 * Adds a row of numOfBoxes undamaged boxes below the last row; hit types equal to the kind's
	 * defaults are not stored.
	 */
	public void addSummaryBox(int kind, String designation, int firingArc, int numOfBoxes, int[] hits, int section) {
		Box b = new Box();
		b.setX(MARGIN);
		int y = TOP;
		for (int i = 0; i < getBoxCount(); i++) y = Math.max(y, getBox(i).getY() + ROW_HEIGHT);
		b.setY(y);
		b.setKind(kind);
		b.setDesignation(designation);
		b.setFiringArc(firingArc);
		b.setMaxNumOfBoxes(numOfBoxes);
		b.setPossibleHits(hits);
		b.assignNullIfDefault();
		b.setSection(section);
		addBaseBox(b);
	}

	/** Wide enough for the longest row unless a size was set. */
	@Override
	public int getImageSizeX() {
		if (super.getImageSizeX() > 0) return super.getImageSizeX();
		int w = 0;
		for (int i = 0; i < getBoxCount(); i++) w = Math.max(w, getBox(i).getX() + getBox(i).getWidth() + MARGIN);
		return w;
	}

	/** Down to the last row unless a size was set. */
	@Override
	public int getImageSizeY() {
		if (super.getImageSizeY() > 0) return super.getImageSizeY();
		int h = 0;
		for (int i = 0; i < getBoxCount(); i++) h = Math.max(h, getBox(i).getY() + ROW_HEIGHT + MARGIN);
		return h;
	}

	public class Box extends SSD.Box {
		static final long serialVersionUID = 2417707000165787313L;
		private int[] status = new int[0];

		public Box() {
		}

		@Override
		public Object clone() {
			Box b = (Box) super.clone();
			b.status = status.clone();
			return b;
		}

		@Override
		public int getWidth() {
			return LABEL_WIDTH + Math.max(1, status.length) * (ROW_HEIGHT - 4);
		}

		@Override
		public int getHeight() {
			return ROW_HEIGHT - 2;
		}

		@Override
		public int getMaxNumOfBoxes() {
			return status.length;
		}

		/** Every box starts undamaged. */
		@Override
		public void setMaxNumOfBoxes(int n) {
			status = new int[Math.max(0, n)];
			for (int i = 0; i < status.length; i++) status[i] = SSDBox_Undamaged;
		}

		/** The first n boxes undamaged, the rest destroyed. */
		@Override
		public void setNumOfBoxes(int n) {
			for (int i = 0; i < status.length; i++) changeState(i, i < n ? SSDBox_Undamaged : SSDBox_Destroyed);
		}

		@Override
		public int getState(int index) {
			if (index < 0 || index >= status.length) return -1;
			return status[index];
		}

		@Override
		public void changeState(int pos, int st) {
			if (pos < 0 || pos >= status.length) return;
			if (status[pos] != st && changeBuffer != null) {
				changeBuffer.append(getStatusLine());
				changeBuffer.append('|');
			}
			status[pos] = st;
		}

		@Override
		public boolean canBeDestroyed() {
			return getNumOfBoxes() > 0;
		}

		@Override
		public boolean needsMultiSelector() {
			return true;
		}

		/** Destroys the first live box; when none is left, restores them all. */
		@Override
		public void incrementState() {
			if (getNumOfBoxes() == 0) resetState();
			else markDestroyed();
		}

		@Override
		public void processLine(String line) {
			String[] f = line.split(",", -1);
			setX(Integer.parseInt(f[0].trim()));
			setY(Integer.parseInt(f[1].trim()));
			setKind(Integer.parseInt(f[2].trim()));
			setDesignation(isEmptyString(f[3]) ? null : f[3].trim().replace('/', ','));
			setFiringArc(f[4].trim().length() == 0 ? 0 : Integer.parseInt(f[4].trim()));
			setMaxNumOfBoxes(Integer.parseInt(f[5].trim()));
			Vector hits = new Vector();
			for (int i = 6; i < f.length; i++) {
				String s = f[i].trim();
				if (s.length() == 0) continue;
				if (s.startsWith("$")) setSection(Integer.parseInt(s.substring(1)));
				else hits.addElement(Integer.valueOf(s));
			}
			setPossibleHits(hits);
		}

		@Override
		protected void save(String prefix, PrintWriter w) {
			w.print(prefix);
			w.print(getX() + "," + getY() + "," + getKind() + "," + (isEmptyString(getDesignation()) ? " " : getDesignation().replace(',', '/'))
					+ "," + getFiringArc() + "," + getMaxNumOfBoxes());
			Enumeration e = getPossibleHitsEnum();
			while (e.hasMoreElements()) w.print("," + e.nextElement());
			if (getSection() >= 0) w.print(",$" + getSection());
			w.println();
		}

		/** The label, then one square per box: destroyed ones filled, selected ones outlined. */
		@Override
		public void paint(Graphics g, double sx, double sy) {
			int size = ROW_HEIGHT - 6;
			Color text = getTextColor() == null ? Color.black : getTextColor();
			Color dmg = getDamageColor() == null ? Color.red : getDamageColor();
			boolean sel = selectedBoxes != null && selectedBoxes.contains(this);
			g.setColor(sel ? selectionColor : text);
			g.setFont(new Font("SansSerif", Font.PLAIN, (int) Math.max(1, (ROW_HEIGHT - 8) * sy)));
			g.drawString(getLabel(), (int) (getX() * sx), (int) ((getY() + ROW_HEIGHT - 6) * sy));
			boolean[] chosen = getSelectedBoxes();
			for (int i = 0; i < status.length; i++) {
				int bx = (int) ((getX() + LABEL_WIDTH + i * (size + 2)) * sx), by = (int) ((getY() + 2) * sy);
				int bw = (int) (size * sx), bh = (int) (size * sy);
				if (status[i] == SSDBox_Destroyed) {
					g.setColor(dmg);
					g.fillRect(bx, by, bw, bh);
				}
				else if (status[i] == SSDBox_RepairedAs) {
					g.setColor(Color.yellow);
					g.fillRect(bx, by, bw, bh);
				}
				g.setColor(i < chosen.length && chosen[i] ? selectionColor : text);
				g.drawRect(bx, by, bw, bh);
			}
		}
	}
}
