/*
 * A list of box slots, each drawn as a coloured bar chosen by its status. When the list is
 * editable, a double-click on a row steps that row's status through the model and repaints the
 * list, because the model sends no change events.
 */
package gub.plugins.game.sfb.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class StatusList extends JList  {

	public StatusList(StatusText[] t, boolean readOnly) {
		super (new StatusLineModel(t));
		setCellRenderer(new StatusLineCellRenderer());
		if (!readOnly)
			addMouseListener(new DoubleClickAdapter());
	}
	
	public StatusLineModel getStatusLineModel() {
		return (StatusLineModel)getModel();
	}

	/**
	 * Makes a new panel for every cell. The panel fills its area red for status 2, yellow for
	 * status 3 and white for anything else, then draws the text in the list's foreground colour.
	 * Selection and focus are not shown.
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
					Color color =null;
					switch (st.getStatus()) {
						case 2: color = Color.red; break;
						case 3: color = Color.yellow; break;
						default: color = Color.white; break;
					}
					FontMetrics fm = g.getFontMetrics(g.getFont());
					g.setColor(color);
					g.fillRect(0,0,getWidth(),getHeight());
					g.setColor(list.getForeground());
					g.drawString(st.getText(), 0, fm.getAscent());					
				}
				// The preferred width is the width of five X characters in the current font, and
				// the height is one line.
				public Dimension getPreferredSize() {
					FontMetrics fm = getFontMetrics(getFont());
					return (new Dimension(fm.stringWidth("XXXXX"),fm.getHeight()));
				}
			};
			return (p);
		}
	}
	
	/**
	 * Swing counts clicks in a row, so a triple-click first arrives as a double-click and then as
	 * a triple-click. That advances the status twice in total.
	 */
	class DoubleClickAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
	        StatusList list = (StatusList)e.getSource();
	        if (e.getClickCount() == 2) {
	            int index = list.locationToIndex(e.getPoint());
	            list.getStatusLineModel().incrementState(index);
	            list.repaint();
	        } else if (e.getClickCount() == 3) {
	            int index = list.locationToIndex(e.getPoint());
	            list.getStatusLineModel().incrementState(index);
	            list.repaint();
	        }
		}
	}	
}
