// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.sgbeal.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label to the left of a component that takes the rest of the width.
 */
public class LabeledJComponent extends JPanel {
	public LabeledJComponent(String label, JComponent component) {
		super(new BorderLayout(3, 0));
		JLabel l = new JLabel(label);
		l.setLabelFor(component);
		add(l, BorderLayout.WEST);
		add(component, BorderLayout.CENTER);
	}
}
