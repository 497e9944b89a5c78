/*
 * Shows StatusText entries as plain rows that mark the selection, using the same model as
 * StatusList but without status colours or click handling. Selection works as in a normal JList.
 */
package gub.plugins.game.sfb.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class StatusSelectionList extends JList {

	public StatusSelectionList(StatusText[] t) {
		super (new StatusLineModel(t));
		setCellRenderer(new StatusLineCellRenderer());
	}
	
	public StatusLineModel getStatusLineModel() {
		return (StatusLineModel)getModel();
	}

	/**
	 * Fills each cell with the list's selection or normal background and draws the text in the
	 * matching foreground colour. Status is not shown here.
	 */
	public class StatusLineCellRenderer implements ListCellRenderer {
		
		public Component getListCellRendererComponent(JList list, 
													  Object value, 
													  int index, 
													  boolean isSelected, 
													  boolean cellHasFocus) {
			JPanel p = new JPanel() {
				@Override
				public void paintComponent(Graphics g) {
					super.paintComponent(g);
					StatusText st = (StatusText)value;
					FontMetrics fm = g.getFontMetrics(g.getFont());
					g.setColor(isSelected ? list.getSelectionBackground() : list.getBackground());
					g.fillRect(0,0,getWidth(),getHeight());
					g.setColor(isSelected ? list.getSelectionForeground() : list.getForeground());
					g.drawString(st.getText(), 0, fm.getAscent());					
				}
				public Dimension getPreferredSize() {
					FontMetrics fm = getFontMetrics(getFont());
					return (new Dimension(fm.stringWidth("XXXXX"),fm.getHeight()));
				}
			};
			return (p);
		}
	}
	
}
