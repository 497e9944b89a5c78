/*
 * Builds the small dialog form used to pick one range slot and type a range value. The combo box
 * lists "Range #1" to "Range #n", and the text field supplies the number.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class RangePanel extends JPanel {
	private JComboBox ranges;
	private JTextField range;

	public RangePanel(int numOfRanges) {
		init(numOfRanges);
	}
	protected void init(int numOfRanges) {
		JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/RangeAction.gui_xml");
		ranges = (JComboBox)DialogResource.getComponentByName(panel, "ranges");
		range = (JTextField)DialogResource.getComponentByName(panel, "range");
		String[] names = new String[numOfRanges];
		for (int loop =0; loop < numOfRanges; loop++)
			names[loop] = "Range #"+(loop+1);
		ranges.setModel(new DefaultComboBoxModel(names));
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}
	public int getRangeNum() {
		// Returns a 0-based slot index, so "Range #1" is 0.
		return ranges.getSelectedIndex();
	}
	public int getRange() {
		try {
		// Any parse failure, including empty text, becomes an IllegalArgumentException, which
		// callers catch to show an error.
		return Integer.valueOf(range.getText()).intValue();
		} catch (Throwable ex) {
			throw new IllegalArgumentException("Invalid Number Format");
		}
	}
}
