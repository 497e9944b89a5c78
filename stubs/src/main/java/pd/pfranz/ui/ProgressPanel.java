// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A label beside a progress bar that shows "value / maximum".
 */
public class ProgressPanel extends JPanel {
	protected JLabel label;
	protected JProgressBar bar = new JProgressBar();
	protected double value;

	public ProgressPanel(String text, char mnemonic) {
		super(new BorderLayout(5, 0));
		label = new JLabel(text);
		if (mnemonic != ' ')
			label.setDisplayedMnemonic(mnemonic);
		label.setLabelFor(bar);
		bar.setStringPainted(true);
		add(label, BorderLayout.WEST);
		add(bar, BorderLayout.CENTER);
		showValue();
	}

	public void setMaximum(int max) {
		bar.setMaximum(max);
		showValue();
	}

	public void setValue(double value) {
		this.value = value;
		bar.setValue((int) Math.round(value));
		showValue();
	}

	protected void showValue() {
		String v = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
		bar.setString(v + " / " + bar.getMaximum());
	}
}
