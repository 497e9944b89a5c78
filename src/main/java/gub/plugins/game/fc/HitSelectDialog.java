/*
 * Asks the user which system box takes a hit and returns that box's index in the caller's array,
 * or -1 when there is nothing to choose. showHitSelection builds display names from a sorted copy
 * of the boxes and repeats a modal dialog until OK is pressed. It then maps the chosen name back
 * to the original, unsorted array. The constructor packs and shows the modal dialog itself, so
 * getSelection can be read as soon as construction returns.
 */
package gub.plugins.game.fc;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.util.SortUtil;

public class HitSelectDialog extends JDialog implements ActionListener
{
	JComboBox	selection;

	public static int	showHitSelection(Frame owner, SSD.Box[] boxes, Hashtable units, int hit, int internal)
	{
		if (boxes==null || boxes.length==0)
			return -1;
		// Sorting a copy leaves the caller's array in its original order for the index lookup
		// below.
		SSD.Box[] sorted = new SSD.Box[boxes.length];
		System.arraycopy(boxes, 0, sorted, 0, boxes.length);
		SortUtil.bubbleSort(sorted, SSD.getWeaponComparator());

		String[] names;
		Vector vec = new Vector();
		for (int i = 0; i < sorted.length; i++)
		{
			String name = null;
			// When units maps the box's display to a name, the entry reads "unit - label";
			// otherwise the label alone is shown.
			if (units.get(sorted[i].getSSD()) != null)
				name = (String)units.get(sorted[i].getSSD()) + " - " + sorted[i].getLabel();
			else
				name = sorted[i].getLabel();
			// Boxes with the same display name appear only once. For two "A - Phaser" boxes the
			// list holds one entry, and the lookup below returns the first matching index.
			if (!vec.contains(name))
				vec.addElement(new String(name));
		}
		if (vec.size() == 0)
			return -1;
		names = new String[vec.size()];
		vec.copyInto(names);
		String selected;
		// wasCancelled starts true, so closing the window without OK gives null and the dialog is
		// opened again.
		do
		{
			HitSelectDialog	dlg = new HitSelectDialog(owner, names, SSD.getHitTypeName(hit), internal);
			selected = dlg.getSelection();
		}
		while (selected == null);
		// the returned index refers to the caller's unsorted array
		for (int i = 0; i < boxes.length; i++)
		{
			String name = null;
			if (units.get(boxes[i].getSSD()) != null)
				name = (String)units.get(boxes[i].getSSD()) + " - " + boxes[i].getLabel();
			else
				name = boxes[i].getLabel();
			if (selected.equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * Cleared only by the OK button, so every other way of closing counts as a cancel.
	 */
	boolean	wasCancelled = true;

	protected HitSelectDialog(Frame owner, String[] names, String track, int mag)
	{
		super(owner, "Choose System Box", true);
		init(names, track, mag);
		pack();
		show();
	}
	protected void init(String[] names, String track, int mag)
	{
		JPanel	panel = new JPanel();

		selection = new JComboBox(names);

		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(new JLabel("Type: " + track));
		panel.add(new JLabel("Internal Number: " + mag));
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		getContentPane().add(panel);

		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		panel.add(new JLabel("System To Hit: "));
		panel.add(selection);
		getContentPane().add(panel);

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());

		JButton	button = new JButton("OK");
		button.setActionCommand("OK");
		button.addActionListener(this);
		panel.add(button);

		panel.add(Box.createHorizontalGlue());

		getContentPane().add(panel);
	}
	public String	getSelection()
	{
		if (wasCancelled)
			return null;
		else
			return (String)selection.getSelectedItem();
	}
	public void	actionPerformed(ActionEvent ae)
	{
		if (ae.getActionCommand().equals("OK"))
		{
			wasCancelled = false;
			dispose();
		}
		else if (ae.getActionCommand().equals("CANCEL"))
			dispose();
	}
}
