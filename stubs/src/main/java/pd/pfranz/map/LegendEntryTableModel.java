/*
 * Stand-in for an outside library (pd.pfranz.map), written from its callers in this program.
 */
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The legend entries of an overlay as table rows: a swatch of the entry's colour with its image
 * on top, then the description. It follows the overlay's changes.
 */
public class LegendEntryTableModel extends AbstractTableModel implements ChangeListener {
	private static final long serialVersionUID = 1L;
	static final String[] COLUMNS = { "Key", "Description" };
	static final int SWATCH = 15;

	protected MapOverlay overlay;

	public LegendEntryTableModel(MapOverlay overlay) {
		setMapOverlay(overlay);
	}

	public void setMapOverlay(MapOverlay o) {
		if (overlay != null) {
			overlay.removeChangeListener(this);
		}
		overlay = o;
		if (overlay != null) {
			overlay.addChangeListener(this);
		}
		fireTableDataChanged();
	}

	public void stateChanged(ChangeEvent e) {
		fireTableDataChanged();
	}

	public void addLegendEntry(String description, Color color, int imageIndex) {
		if (overlay != null) {
			overlay.addLegendEntry(description, color, imageIndex);
		}
	}

	public void removeLegendEntry(int row) {
		if (overlay != null && row >= 0 && row < getRowCount()) {
			overlay.removeLegendEntry(row);
		}
	}

	public int getRowCount() {
		return (overlay == null) ? 0 : overlay.getLegendEntries().length;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	public Class getColumnClass(int col) {
		return (col == 0) ? Icon.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		MapOverlay.LegendEntry e = overlay.getLegendEntries()[row];
		if (col == 1) {
			return e.getDescription();
		}
		return createSwatch(e.getColor(), overlay.getImage(e.getImageIndex()), SWATCH);
	}

	/**
	 * A square icon of the given size filled with the colour (if any) with the image (if any)
	 * scaled over it.
	 */
	static Icon createSwatch(Color color, Image img, int size) {
		BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.getGraphics();
		if (color != null) {
			g.setColor(color);
			g.fillRect(0, 0, size, size);
		}
		if (img != null) {
			g.drawImage(img, 0, 0, size, size, null);
		}
		g.setColor(Color.gray);
		g.drawRect(0, 0, size - 1, size - 1);
		g.dispose();
		return new ImageIcon(bi);
	}
}
