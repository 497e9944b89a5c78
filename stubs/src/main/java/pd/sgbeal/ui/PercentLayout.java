// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component in a rectangle given in percent of the container: the constraint
 * "x1,y1,x2,y2" spans from x1% to x2% of the width and y1% to y2% of the height. A component
 * without a constraint fills the container.
 */
public class PercentLayout implements LayoutManager2 {
	protected Map<Component, int[]> bounds = new HashMap<Component, int[]>();

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof String)
			addLayoutComponent((String) constraints, comp);
	}

	public void addLayoutComponent(String name, Component comp) {
		String[] parts = name.split(",");
		if (parts.length != 4)
			throw new IllegalArgumentException("PercentLayout constraint must be x1,y1,x2,y2: " + name);
		int[] b = new int[4];
		for (int i = 0; i < 4; i++)
			b[i] = Integer.parseInt(parts[i].trim());
		bounds.put(comp, b);
	}

	public void removeLayoutComponent(Component comp) {
		bounds.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right, h = parent.getHeight() - in.top - in.bottom;
		for (Component c : parent.getComponents()) {
			int[] b = bounds.getOrDefault(c, new int[] { 0, 0, 100, 100 });
			int x1 = w * b[0] / 100, y1 = h * b[1] / 100;
			c.setBounds(in.left + x1, in.top + y1, w * b[2] / 100 - x1, h * b[3] / 100 - y1);
		}
	}

	/** The smallest size in which every component gets its preferred size in its share. */
	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			int[] b = bounds.getOrDefault(c, new int[] { 0, 0, 100, 100 });
			Dimension d = c.getPreferredSize();
			w = Math.max(w, d.width * 100 / Math.max(1, b[2] - b[0]));
			h = Math.max(h, d.height * 100 / Math.max(1, b[3] - b[1]));
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
