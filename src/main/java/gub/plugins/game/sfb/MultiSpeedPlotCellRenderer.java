/*
 * Paints a speed-plot table where row r stands for impulse r+1 and column c stands for speed 32 -
 * c. For each cell it checks the plots in array order and colours the cell for the first plot
 * whose speed at that impulse matches the column. Negative speeds use that plot's reverse
 * background. Cells that no plot claims get black text on white, or on the current-impulse colour
 * in the current impulse's row.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 
 * Cell Renderer used by multi-speed plot dialog. This renderer is responsible
 * to draw cells for the widget based on the speeds set in each speed plot and
 * the colors given for that plot.
 * 
 */

public class MultiSpeedPlotCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Array order sets priority: when two plots share a speed at the same impulse, the earlier one
	 * paints the cell.
	 */
	SpeedPlotColor[] sps;
	Color currentImpulseColor;
	int currentImpulse;

	public MultiSpeedPlotCellRenderer(SpeedPlotColor[] sp,
			Color currentImpulseCol, int _currImpulse) {
		sps = sp;
		currentImpulseColor = currentImpulseCol;
		currentImpulse = _currImpulse;
	}

	public void setSpeedPlot(SpeedPlotColor[] sp) {
		sps = sp;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component r = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		int i = 0;
		// Selected cells, and all cells when no plots are set, keep the default look from the
		// superclass.
		if (isSelected || sps == null)
			return r;

		for (i = 0; i < sps.length; i++) {
			if (sps[i].getSpeedPlot().isSpeedSet(row + 1)) {
				int speed = sps[i].getSpeedPlot().getSpeed(row + 1);
				// Example: at column 22, both speed 10 and speed -10 match, because 32 - 22 = 10;
				// the sign then picks the background.
				if (Math.abs(speed) == (32 - column)) {
					if (speed < 0) {
						r.setBackground(sps[i].getReverseBackground());
						r.setForeground(sps[i].getForeground());
						break;
					} else {
						r.setBackground(sps[i].getBackground());
						r.setForeground(sps[i].getForeground());
						break;
					}
				}
			}
		}

		// i only reaches sps.length when the loop ends without a break, meaning no plot claimed
		// this cell.
		if (i >= sps.length) {
			r.setForeground(Color.black);
			if (row + 1 == currentImpulse)
				r.setBackground(currentImpulseColor);
			else
				r.setBackground(Color.white);
		}

		return r;
	}

	static class SpeedPlotColor {
		/**
		 * Holds different speed plot attributes used by this renderer. It keeps
		 * a link to the speed plot and the color to paint the cells for this
		 * plot.
		 * 
		 */
		protected SpeedPlot sp;
		protected Color background, foreground;
		private Color reverseBackground;

		public SpeedPlotColor(SpeedPlot _sp, Color fg, Color bg,
				Color reverseBackground) {
			sp = _sp;
			background = bg;
			foreground = fg;
			this.reverseBackground = reverseBackground;
		}

		public void setSpeedPlot(SpeedPlot _sp) {
			sp = _sp;
		}

		public SpeedPlot getSpeedPlot() {
			return sp;
		}

		public void setBackground(Color c) {
			background = c;
		}

		public Color getBackground() {
			return background;
		}

		public void setForeground(Color c) {
			foreground = c;
		}

		public Color getForeground() {
			return foreground;
		}

		public Color getReverseBackground() {
			return reverseBackground;
		}

		public void setReverseBackground(Color c) {
			reverseBackground = c;
		}
	}

}
