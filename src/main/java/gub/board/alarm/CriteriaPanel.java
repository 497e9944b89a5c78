/*
 * Panel for the comparison part of an alarm's criteria: a combo box of eight comparisons and one
 * or two value fields, loaded from a form resource. Outside code stores comparisons as numeric
 * type codes. getCompareType, setCompareType and getCompareStringForType translate between those
 * codes and positions in the two parallel label arrays. The second value field is shown, and
 * returned, only for Between and Not Between, and itemStateChanged keeps its visibility in step.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

/**
 * Generic Panel that can display the criteria information for an alarm to 
 * be added to an edit dialog.   
 *
 */

public class CriteriaPanel extends JPanel implements ItemListener {
	/**
	 * Order matters: position i here, in compareValuesAbbrev and in the combo box all name the
	 * same comparison, and the switches below depend on these positions.
	 */
	public static final  String [] compareValues =   
			{"Equal To", "Less Than", "Less Than Or Equal To",  
			"Greater Than", "Greater Than or Equal To",
			"Not Equal To",
			"Between", "Not Between"};

	public static final  String [] compareValuesAbbrev= 
			{"=", "<", "<=",  
			">", "=>",
			"<>",
			"Between", "Not Between"};

	public static String getCompareStringForType(short type, boolean abbreviated) {
		int offset=0;
		
		// map the compare type code to its position in the value lists
		switch (type) {
			// Code 9 maps to position 5, giving "Not Equal To" or "<>"; an unknown code returns an
			// empty string.
			case 2: offset = 1; break;
			case 3: offset = 2; break;
			case 4: offset = 3; break;
			case 5: offset = 4; break;
			case 1: offset = 0; break;
			case 9: offset = 5; break;
			case 16: offset = 6; break;
			case 24: offset = 7; break;
			default:
				return "";
		}
		if (abbreviated)
			return compareValuesAbbrev[offset];
		else 
			return compareValues[offset];

	}
	private JComboBox compare;
	private JLabel valueText;
	private JTextField value1;
	private JTextField value2;


	public CriteriaPanel() {
		
		init();
	}
	
	protected void init() {
		JPanel thePanel = FoamLoader.loadResource("forms/base/alarm/CriteriaPanel.gui_xml"); //$NON-NLS-1$

		compare = (JComboBox)DialogResource.getComponentByName(thePanel,"compare"); //$NON-NLS-1$
		valueText = (JLabel)DialogResource.getComponentByName(thePanel,"valueText"); //$NON-NLS-1$
		value1 = (JTextField)DialogResource.getComponentByName(thePanel,"value1"); //$NON-NLS-1$
		value2 = (JTextField)DialogResource.getComponentByName(thePanel,"value2"); //$NON-NLS-1$
		// Starts hidden because the combo box starts on its first entry, a single-value
		// comparison.
		value2.setVisible(false);
		
		compare.setModel(new DefaultComboBoxModel(compareValues));
		compare.addItemListener(this);	
		
		setLayout(new BorderLayout());
		add(thePanel, BorderLayout.CENTER);
	}
	/**
	 * @return Returns the compare type code for the selected comparison, 0 if none.
	 */
	public short getCompareType() {
		// This is the reverse of the mapping in getCompareStringForType, so position 6 (Between)
		// gives 16. With nothing selected the index is -1 and the result is 0.
		switch (compare.getSelectedIndex()) {
			case 0: return 1;
			case 1: return 2;
			case 2: return 3;
			case 3: return 4;
			case 4: return 5;
			case 5: return 9;
			case 6: return 16;
			case 7: return 24;
		}
		return 0;
	}
	/**
	 * @param r The compareType to set.
	 */
	public void setCompareType(short r) {
		int offset=0;
		
		switch (r) {
			case 2: offset = 1; break;
			case 3: offset = 2; break;
			case 4: offset = 3; break;
			case 5: offset = 4; break;
			case 1: offset = 0; break;
			case 9: offset = 5; break;
			case 16: offset = 6; break;
			case 24: offset = 7; break;
			default:
				break;
		}
		// An unknown code leaves offset at 0, so it selects Equal To instead of failing.
		compare.setSelectedIndex(offset);
	}
	/**
	 * @return Returns the value1.
	 */
	public String getValue1() {
		return value1.getText();
	}
	public int getValueNumber1() throws NumberFormatException {
		// Integer.valueOf gives an Integer that is unboxed; blank or non-numeric text throws
		// NumberFormatException.
		return Integer.valueOf(value1.getText());
	}
	/**
	 * @param value1 The value1 to set.
	 */
	public void setValue1(String value1) {
		if (value1== null) {
			this.value1.setText("");
		}
		else {
			this.value1.setText(value1);
		}
	}

	public boolean isTwoValuedCriteria() {
		// Positions 6 and 7 are Between and Not Between.
		return compare.getSelectedIndex() == 6 || compare.getSelectedIndex() == 7;
	}

	/**
	 * @return Returns the value2.
	 */
	public String getValue2() {
		
		if (isTwoValuedCriteria()) {
			return value2.getText();
		}
		else { // hidden: so don't pass back a value.
			return null;
		}
	}
	public int getValueNumber2() throws NumberFormatException {
		// Unlike getValue2, this reads the field even while it is hidden.
		return Integer.valueOf(value2.getText());
	}
	/**
	 * @param value2 The value2 to set.
	 */
	public void setValue2(String value2) {
		if (value2== null) {
			this.value2.setText("");
		}
		else {
			this.value2.setText(value2);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// Runs on both the deselect and the select event; each sets visibility from the current
		// index, so the final state is the same.
		if (compare.getSelectedIndex() == 6 || compare.getSelectedIndex() == 7) {
			value2.setVisible(true);
		}
		else {
			value2.setVisible(false);		
		}
	}

}
