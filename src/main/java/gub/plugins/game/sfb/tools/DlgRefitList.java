/*
 * Keeps a non-modal dialog for picking and editing the refits of the ship open in the
 * SSDDefinitionTool that owns it. The combo box holds the base ship at index 0 followed by the
 * refits, so in delete and rename combo index i maps to the tool's refit index i - 1. prevValue
 * names the refit whose numbers are in the text fields. Every selection change first writes those
 * fields back into that refit's SSD.RefitInfo, then tells the tool the new index, then loads the
 * newly selected refit. Add, delete and rename update both the tool and the combo box so the two
 * stay aligned.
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

import pd.foam.FoamLoader;

/**
 * The dialog for the refit list. A comboBox is used which shows refit specific
 * information, note that Base is a special selection which allows for you too
 * set up the base ship. SSDDefinitionTool manages this dialog.
 */
public class DlgRefitList extends JDialog implements ActionListener,
		ItemListener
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
	 * Name of the refit whose values the text fields currently show; saveRefitInfo writes edits to
	 * this refit, and it is null until a selection has been filled in.
	 */
	String prevValue;
	
	static final String BASE_REFIT = "Base";
	
	/**
	 * Owner of the refit data; every add, delete, rename and selection change is passed on to it.
	 */
	SSDDefinitionTool tool;
	
	/**
	 * Standard dialog constructor that sets up all the pointers to the GUI
	 * elements and assigns the listeners to the buttons.
	 */
	public DlgRefitList(Frame parent)
	{
		super(parent, "Refits", false);
		
		// The parent must be an SSDDefinitionTool, otherwise this cast throws ClassCastException.
		tool = (SSDDefinitionTool) parent;
		
		JPanel panel = FoamLoader
				.loadResource("forms/sfb/tools/RefitList.gui_xml");
		setContentPane(panel);
		add = (JButton) DialogResource.getComponentByName(panel, "add");
		rename = (JButton) DialogResource.getComponentByName(panel, "rename");
		delete = (JButton) DialogResource.getComponentByName(panel, "delete");
		raceRefit = (JCheckBox) DialogResource.getComponentByName(panel,
				"raceRefit");
		refitList = (JComboBox) DialogResource.getComponentByName(panel,
				"refitList");
		bpvCost = (JTextField) DialogResource.getComponentByName(panel,
				"bpvCost");
		moveCost = (JTextField) DialogResource.getComponentByName(panel,
				"moveCost");
		turnModeOffset = (JTextField) DialogResource.getComponentByName(panel,
				"turnModeOffset");
		designator = (JTextField) DialogResource.getComponentByName(panel,
				"designator");
		
		// Base is added before the item listener is attached, so its automatic selection as the
		// first item does not run itemStateChanged while the dialog is still being built.
		refitList.addItem(BASE_REFIT);
		refitList.addItemListener(this);
		
		// setup the button listeners
		add.addActionListener(this);
		delete.addActionListener(this);
		rename.addActionListener(this);
		
		// The value fields stay read-only until fillRefitInfo loads a refit that has info.
		bpvCost.setEditable(false);
		designator.setEditable(false);
		moveCost.setEditable(false);
		turnModeOffset.setEditable(false);
		
		pack();
		setLocationRelativeTo(parent);
		// Closing is handled only by RefListMonitor, which saves the bounds and hides the dialog
		// instead of disposing it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		// Runs after pack and centering so stored bounds, when present, take precedence;
		// savePosition uses the same key.
		Util.restoreWindowBounds(this, "SSDDefinitionToolWin.RefitList");
		
		addWindowListener(new RefListMonitor());
	}
	
	/**
	 * Called when the user presses any button. DlgUtils finds the handler
	 * for the GUI element which was pressed and calls that specific handler.
	 */
	public void actionPerformed(ActionEvent e)
	{
		DlgUtils.invokeHandler(this, e);
	}
	
	/**
	 * Called when the user wants to add a new refit.
	 */
	public void onadd()
	{
		String refitName = JOptionPane.showInputDialog(refitList,
				"Enter Refit Name");
		
		// Null means the user cancelled; an empty name is still added.
		if (refitName != null)
		{
			// Stores the edits of the refit on screen before the selection moves to the new one.
			saveRefitInfo();
			tool.addRefit(refitName);
			refitList.addItem(refitName);
			// Selecting the new last entry fires itemStateChanged, which loads its values into the
			// fields.
			refitList.setSelectedIndex(refitList.getItemCount() - 1);
		}
	}
	
	/**
	 * Called when the user wants to delete the currently selected refit.
	 */
	public void ondelete()
	{
		int curRefit = refitList.getSelectedIndex();
		
		// -1 means nothing is selected.
		if (curRefit < 0) return;
		
		if (curRefit == 0)
		{
			JOptionPane.showMessageDialog(refitList,
					"Sorry you are not allowed to delete the Base ship.");
			return;
		}
		
		int result = JOptionPane.showConfirmDialog(refitList,
				"Are you sure you want to delete " + refitList.getSelectedItem(), "Confirm Refit Deletion",
				JOptionPane.OK_CANCEL_OPTION);
		if (result != JOptionPane.OK_OPTION) return;
		
		// Combo index 2, for example, maps to tool refit 1 because Base takes combo index 0.
		tool.deleteRefit(curRefit - 1);
		
		refitList.removeItemAt(curRefit);
	}
	
	/**
	 * Called when the user wants to rename the current refit.
	 */
	public void onrename()
	{
		int curRefit = refitList.getSelectedIndex();
		
		if (curRefit < 0) return;
		
		if (curRefit == 0)
		{
			JOptionPane.showMessageDialog(refitList,
					"Sorry you are not allowed to rename the Base ship.");
			return;
		}
		
		String newName = JOptionPane.showInputDialog(refitList,
				"Enter Refit Name", refitList.getSelectedItem());
		if (newName == null) return;
		
		// The entry is replaced by removal and reinsertion at the same index, which fires
		// selection events along the way; the final setSelectedIndex returns the selection to the
		// renamed entry.
		saveRefitInfo();
		refitList.removeItemAt(curRefit);
		refitList.insertItemAt(newName, curRefit);
		tool.renameRefit(newName, curRefit - 1);
		refitList.setSelectedIndex(curRefit);
	}
	
	/**
	 * Called when the user selected a different refit. These changes need to be
	 * saved to the SSD itself so that when I save the file I will save any
	 * changes.
	 */
	public void saveRefitInfo()
	{
		// Nothing is written before the first fill or while Base is shown.
		if (prevValue == null) return;
		if (BASE_REFIT.equals(prevValue)) return; // base refit
		
		SSD.RefitInfo info = tool.getRefitInfo(prevValue);
		if (info == null) return;
		
		try
		{
			// Text is trimmed first, so " 12 " stores 12; a non-number leaves the stored BPV
			// unchanged without any message.
			info.setBpvCost(Integer.valueOf(bpvCost.getText().trim()));
		}
		catch (Throwable t)
		{
			// an invalid cost is ignored
		}
		// The designator is copied as typed, without trimming.
		info.setDesignator(designator.getText());
		
		try
		{
			// An unparsable turn-mode offset or move cost also keeps the old value, but prints the
			// stack trace.
			info.setTurnMoveOffset(Integer.valueOf(turnModeOffset.getText().trim()));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		try
		{
			info.setMoveCost(Double.valueOf(moveCost.getText().trim()));
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Called when the user selected a different refit. This will fill in the
	 * refit information from the SSD so that the user can modify these
	 * statistics.
	 */
	public void fillRefitInfo()
	{
		// This runs after saveRefitInfo in itemStateChanged, so moving prevValue here redirects
		// the next save to the newly selected refit.
		prevValue = (String) refitList.getSelectedItem();
		SSD.RefitInfo info = tool.getRefitInfo(prevValue);
		
		// With no info for the selected name, as with Base, only BPV and designator are cleared;
		// move cost and turn-mode offset keep their old text but become read-only.
		if (info == null)
		{
			bpvCost.setText("");
			designator.setText("");
			
			bpvCost.setEditable(false);
			designator.setEditable(false);
			moveCost.setEditable(false);
			turnModeOffset.setEditable(false);
			
			return;
		}
		
		bpvCost.setText("" + info.getBpvCost());
		designator.setText(info.getDesignator());
		moveCost.setText("" + info.getMoveCost());
		turnModeOffset.setText("" + info.getTurnModeOffset());
		
		bpvCost.setEditable(true);
		designator.setEditable(true);
		moveCost.setEditable(true);
		turnModeOffset.setEditable(true);
	}
	
	/**
	 * Returns the index of the currently selected refit.
	 */
	public int getSelectedRefit()
	{
		// Index 0 is Base and -1 means no selection; the matching tool refit index is one less.
		return refitList.getSelectedIndex();
	}
	
	/**
	 * Returns true if the user wants this to be a race based refit.
	 */
	public boolean isRaceBasedRefit()
	{
		return raceRefit.isSelected();
	}
	
	/**
	 * Sets the checkbox for that denotes if this refit is a race based refit.
	 */
	public void setRaceBasedRefit(boolean value)
	{
		raceRefit.setSelected(value);
	}
	
	/**
	 * Called when the selection changes in the combo box, update everything.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Order matters: saving first uses the old prevValue, and filling afterwards replaces it
		// with the newly selected name.
		saveRefitInfo();
		tool.setSelectedRefit(refitList.getSelectedIndex());
		fillRefitInfo();
	}
	
	/**
	 * Simply sets up the proper initial list dialog contents.
	 */
	public void setListOfRefits(String[] list)
	{
		// The array's first element takes the place Base holds, since delete and rename refuse
		// index 0 and subtract one for the tool.
		refitList.setModel(new DefaultComboBoxModel<>(list));
		refitList.setSelectedIndex(0);
		
		// Only BPV and designator are locked here; move cost and turn-mode offset keep their
		// previous editable state.
		bpvCost.setEditable(false);
		designator.setEditable(false);
	}
	
	/**
	 * Simply saves the position for the refit window so you can reopen it later
	 * in the same place.
	 */
	public void savePosition()
	{
		Util.saveWindowBounds(this, "SSDDefinitionToolWin.RefitList");
	}
	
	/**
	 * When this Frame is about to close we should be nice enough to save the
	 * frame bounds so that the next time this window is opened we will put it
	 * in its old default position.
	 */
	class RefListMonitor extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			savePosition();
			// Hiding keeps the dialog and its selection, so the tool can show it again.
			hide();
		}
	}
}
