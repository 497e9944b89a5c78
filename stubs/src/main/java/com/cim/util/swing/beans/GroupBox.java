// Stand-in for an outside library that no registry serves, written from its callers in this program.
package com.cim.util.swing.beans;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel framing its components under a title.
 */
public class GroupBox extends JPanel {

	public GroupBox() {
		setBorder(new TitledBorder(""));
	}

	public void setText(String text) {
		((TitledBorder) getBorder()).setTitle(text);
		repaint();
	}
}
