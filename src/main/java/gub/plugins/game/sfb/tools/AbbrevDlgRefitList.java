/*
 * A non-modal dialog that edits the refits of the ship held by its parent AbbrevSSDDefinitionTool.
 * The combo box puts "Base" at index 0 and the refits after it, so combo index i stands for the
 * tool's refit i - 1 in delete and rename. Values typed into the fields are written back only when
 * the selection changes or a refit is added: saveRefitInfo stores them in the refit named by
 * prevValue, and fillRefitInfo then loads the new selection and records its name in prevValue.
 */
package gub.plugins.game.sfb.tools;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

public class AbbrevDlgRefitList extends JDialog implements ActionListener, ItemListener
{
	private JButton add;
	private JButton delete;
	private JButton rename;

	private JCheckBox raceRefit;
	private JComboBox refitList;
	private JTextField bpvCost;
	private JTextField moveCost;
	private JTextField turnModeOffset;
	private JTextField designator;
	/**
	 * Names the refit whose values the fields are showing; it is null until the first fill and is
	 * the target of saveRefitInfo.
	 */
	String prevValue;
	static final String BASE_REFIT = "Base";

	AbbrevSSDDefinitionTool tool;

	public AbbrevDlgRefitList(Frame parent)
	{
		super(parent, "Refits", false);
		// The parent frame must be an AbbrevSSDDefinitionTool, or this cast throws
		// ClassCastException.
		tool = (AbbrevSSDDefinitionTool)parent;
		JPanel panel = FoamLoader.loadResource("forms/sfb/tools/RefitList.gui_xml");
		setContentPane(panel);

		add = (JButton) DialogResource.getComponentByName(panel, "add");
		rename = (JButton) DialogResource.getComponentByName(panel, "rename");
		delete = (JButton) DialogResource.getComponentByName(panel, "delete");
		raceRefit = (JCheckBox) DialogResource.getComponentByName(panel, "raceRefit");
		refitList = (JComboBox) DialogResource.getComponentByName(panel, "refitList");
		bpvCost = (JTextField) DialogResource.getComponentByName(panel, "bpvCost");
		moveCost = (JTextField) DialogResource.getComponentByName(panel, "moveCost");
		turnModeOffset = (JTextField) DialogResource.getComponentByName(panel, "turnModeOffset");
		designator = (JTextField) DialogResource.getComponentByName(panel, "designator");
		
		// Base is kept at index 0, and delete and rename refuse to act on that index.
		refitList.addItem(BASE_REFIT);
		refitList.addItemListener(this);

		add.addActionListener(this);
		delete.addActionListener(this);
		rename.addActionListener(this);

		bpvCost.setEditable(false);
		designator.setEditable(false);
		moveCost.setEditable(false);
		turnModeOffset.setEditable(false);

		pack();
		setLocationRelativeTo(parent);
		// The close box does not dispose the dialog; RefListMonitor saves its bounds and hides it,
		// so it can be shown again.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Util.restoreWindowBounds(this, "SSDDefinitionToolWin.RefitList");
		addWindowListener(new RefListMonitor());
	}

	public void actionPerformed(ActionEvent event)
	{
		DlgUtils.invokeHandler(this,event);
	}

	public void onadd()
	{
		String refitName = JOptionPane.showInputDialog(refitList, "Enter Refit Name");

		if(refitName != null)
		{
			// Saves the current fields before the list changes, so edits to the refit being shown
			// are not lost.
			saveRefitInfo();
			tool.addRefit(refitName);
			refitList.addItem(refitName);
			// Selecting the new last entry fires itemStateChanged, which tells the tool about the
			// selection and loads the new refit into the fields.
			refitList.setSelectedIndex(refitList.getItemCount() - 1);
		}
	}
	public void ondelete()
	{
		int index = refitList.getSelectedIndex();
		if(index < 0)
			return;
		if(index == 0)
		{
			JOptionPane.showMessageDialog(refitList, "Sorry you are not allowed to delete the Base ship.");
		} else
		{
			if(JOptionPane.showConfirmDialog(refitList, "Are you sure you want to delete " + refitList.getSelectedItem(), "Confirm Refit Deletion", JOptionPane.OK_CANCEL_OPTION)
					== JOptionPane.OK_OPTION)
			{
				// The tool's list has no Base entry, so combo index 3 deletes tool refit 2.
				tool.deleteRefit(index - 1);
				refitList.removeItemAt(index);
			}
		}

	}
	public void onrename()
	{
		int index = refitList.getSelectedIndex();
		if(index < 0)
			return;
		if(index == 0)
		{
			JOptionPane.showMessageDialog(refitList, "Sorry you are not allowed to rename the Base ship.");
		} else
		{
			String refitName = JOptionPane.showInputDialog(refitList, "Enter Refit Name", refitList.getSelectedItem());
			if(refitName != null)
			{
				saveRefitInfo();
				// Removing and then inserting at the same index replaces the entry in place; the
				// tool index is again index - 1.
				refitList.removeItemAt(index);
				refitList.insertItemAt(refitName, index);
				tool.renameRefit(refitName, index - 1);
				refitList.setSelectedIndex(index);
			}
		}
	}

	public void saveRefitInfo()
	{

		// There is nothing to store before the first fill, while Base is shown, or when the tool
		// has no refit with that name.
		if(prevValue == null)
			return;
		if(BASE_REFIT.equals(prevValue))
			return;
		SSD.RefitInfo rf = tool.getRefitInfo(prevValue);
		if(rf == null)
			return;
		try
		{
			// A value such as " 12 " is trimmed and parsed to 12; text that does not parse is
			// dropped without notice, leaving the old cost.
			rf.setBpvCost(Integer.valueOf(bpvCost.getText().trim()));
		}
		catch(Throwable e) { }
		rf.setDesignator(designator.getText());
		try
		{
			rf.setTurnMoveOffset(Integer.valueOf(turnModeOffset.getText().trim()));
		}
		catch(Throwable e) { e.printStackTrace(); }
		try
		{
			// moveCost is parsed as a double, so "0.5" is accepted; a parse failure prints a stack
			// trace and keeps the old value.
			rf.setMoveCost(Double.valueOf(moveCost.getText().trim()));
		}
		catch(Throwable e) { e.printStackTrace(); }
	}

	public void fillRefitInfo()
	{
		prevValue = (String)refitList.getSelectedItem();
		SSD.RefitInfo rf = tool.getRefitInfo(prevValue);

		// With no refit info, as for Base, bpvCost and designator are cleared, while moveCost and
		// turnModeOffset keep their old text but become read-only.
		if(rf == null)
		{
			bpvCost.setText("");
			designator.setText("");
			bpvCost.setEditable(false);
			designator.setEditable(false);
			moveCost.setEditable(false);
			turnModeOffset.setEditable(false);
			return;
		}
		bpvCost.setText("" + rf.getBpvCost());
		designator.setText(rf.getDesignator());
		moveCost.setText("" + rf.getMoveCost());
		turnModeOffset.setText("" + rf.getTurnModeOffset());
		bpvCost.setEditable(true);
		designator.setEditable(true);
		moveCost.setEditable(true);
		turnModeOffset.setEditable(true);
	}

	public int getSelectedRefit()
	{
		return refitList.getSelectedIndex();
	}

	public boolean isRaceBasedRefit()
	{
		return raceRefit.isSelected();
	}

	public void setRaceBasedRefit(boolean raceBasedRefit)
	{
		raceRefit.setSelected(raceBasedRefit);
	}

	/**
	 * The order matters: save into the old refit, pass the raw combo index to the tool (Base is
	 * 0), then load the new one. A JComboBox change fires both a deselect and a select event, so
	 * this runs twice, and the second pass writes back the values it has just loaded.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		saveRefitInfo();
		tool.setSelectedRefit(refitList.getSelectedIndex());
		fillRefitInfo();
	}


	/**
	 * Replacing the model drops the Base entry added in the constructor, so values[0] takes index
	 * 0, which delete and rename refuse.
	 */
	public void setListOfRefits(String values[])
	{
		refitList.setModel(new DefaultComboBoxModel(values));
		refitList.setSelectedIndex(0);
		bpvCost.setEditable(false);
		designator.setEditable(false);
	}

	public void savePosition()
	{
		Util.saveWindowBounds(this, "SSDDefinitionToolWin.RefitList");
	}
	/**
	 * Stands in for the default close: it stores the bounds under the same key the constructor
	 * restores, then hides the dialog.
	 */
	class RefListMonitor extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			savePosition();
			hide();
		}
	}

}
