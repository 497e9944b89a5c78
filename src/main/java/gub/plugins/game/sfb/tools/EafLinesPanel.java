/*
 * Edits the line names of one EafDefinition through two lists, one for weapon lines and one for
 * non-weapon lines, plus a combo box for its type. setSSD fills a box-name combo from the SSD's
 * system summary; picking a name copies it into the text field. The add buttons push that text
 * into a list and, if the list does not already hold it, into eafDef. The remove button acts on
 * the selected entries of whichever list last took focus, removing each from that list and from
 * eafDef. setEafDefinition must come before adding or removing, since those paths call eafDef
 * without a null check.
 */
package gub.plugins.game.sfb.tools;

import gub.plugins.game.sfb.EafDefinition;
import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This panel is used in SSDDefinitionTool, there are two listboxes for weapon
 * and non weapon lines, an editable text field for ease of use and a drop
 * down menu from which the user can choose a box name. The panel does much
 * of the same other components in the tool do: calls into eafDef which
 * handles most of the work many times.
 */
public class EafLinesPanel extends JPanel implements ActionListener,
		ItemListener, FocusListener
{
	/**
	 * Action commands that actionPerformed compares to choose the operation.
	 */
	public static final String ADD_WEAPON = "ADD_WEAPON";
	public static final String ADD_NON_WEAPON = "ADD_NON_WEAPON";
	public static final String DELETE_FROM_LIST = "DELETE_FROM_LIST";

	// The types of EAF definition
	public static final String[] types = new String[]{"Standard","Tournament","Andromedan","PF","Orion 2 Engine","Orion 3 Engine","MWP","Ground Base","Base","Interceptor","Pallet/Module","Non Weapon Pallet/Module"};
	
	/**
	 * Source of the box names; null leaves the box list empty.
	 */
	SSD ssd;
	/**
	 * Definition being edited; the two list models mirror its weapon and non-weapon lines.
	 */
	EafDefinition eafDef;
		
	/**
	 * Text that both add buttons send; it is not validated, so an empty string can become a line.
	 */
	JTextField nameToBeAdded;
	
	/**
	 * Box names from the SSD; selecting one copies it into nameToBeAdded.
	 */
	JComboBox boxList;
	
	JList weaponList;
	JList nonWeaponList;
	
	/**
	 * Single remove button whose target list is currentListFocus; its label shows which list that
	 * is.
	 */
	JButton listBtn;
	
	/**
	 * Last list that gained focus; it stays null until a list is focused, and until then Remove
	 * does nothing.
	 */
	JList currentListFocus;
	
	// Selects the type of the EAF definition
	JComboBox eafType;
	
	/**
	 * The standard constructor makes sure that the panel is shown nicely.
	 */
	public EafLinesPanel()
	{
		init();
	}
	
	/**
	 * Simply creates the proper layout for the text field and all the
	 * buttons. Then wires up the listeners.
	 */
	protected void init()
	{
		JPanel root = new JPanel();
		JPanel top = new JPanel();
		JPanel textPanel = new JPanel();
		root.setLayout(new BoxLayout(root, BoxLayout.X_AXIS));
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.X_AXIS));
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		
		nameToBeAdded = new JTextField(10);
		JLabel label = new JLabel("Eaf Line: ");
		label.setDisplayedMnemonic('E');
		label.setLabelFor(nameToBeAdded);
		textPanel.add(label);
		textPanel.add(nameToBeAdded);
		top.add(textPanel);
		
		boxList = new JComboBox();
		boxList.addItemListener(this);
		top.add(boxList);
		
		root.add(top);
		
		// Add the Eaf Types to the JComboBox and the panel.
		eafType = new JComboBox(types);
		// The combo's index order is the stored EAF type value: updateLineLists selects
		// eafDef.getEafType() and itemStateChanged stores getSelectedIndex(), so entry 3, "PF", is
		// type 3.
		eafType.addItemListener(this);
		
		JPanel typePanel = new JPanel(new BorderLayout());
		JLabel typeLabel = new JLabel("Type: ");
		typeLabel.setDisplayedMnemonic('T');
		typeLabel.setLabelFor(eafType);
		typePanel.add(typeLabel, BorderLayout.WEST);
		typePanel.add(eafType, BorderLayout.CENTER);
		top.add(typePanel);
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		
		JButton addButton = new JButton("Add Weapon Line");
		addButton.setActionCommand(ADD_WEAPON);
		addButton.setMnemonic('W');
		addButton.addActionListener(this);
		buttons.add(addButton);
		
		addButton = new JButton("Add Non-Weapon Line");
		addButton.setActionCommand(ADD_NON_WEAPON);
		addButton.setMnemonic('N');
		addButton.addActionListener(this);
		buttons.add(addButton);
		
		root.add(buttons);
		
		setLayout(new BorderLayout());
		add(root, BorderLayout.NORTH);
		
		JPanel lists = new JPanel();
		lists.setLayout(new BoxLayout(lists, BoxLayout.X_AXIS));
		
		JPanel weaponPanel = new JPanel();
		weaponPanel.setLayout(new BorderLayout());
		JLabel listLabel = new JLabel("Weapon Line(s): ");
		weaponPanel.add(listLabel, BorderLayout.NORTH);
		
		// Each list starts with a placeholder entry, which stays until setEafDefinition replaces
		// the contents.
		weaponList = new JList(new DefaultListModel());
		((DefaultListModel) weaponList.getModel())
				.addElement("---Weapon Line(s)---");
		// Focus tracking tells the shared remove button which list to act on.
		weaponList.addFocusListener(this);
		weaponPanel.add(new JScrollPane(weaponList), BorderLayout.CENTER);
		
		lists.add(weaponPanel);
		
		listLabel.setDisplayedMnemonic('A');
		listLabel.setLabelFor(weaponList);
		
		// This label is replaced in focusGained once a list is focused.
		listBtn = new JButton("Remove From");
		listBtn.setActionCommand(DELETE_FROM_LIST);
		listBtn.setMnemonic('R');
		listBtn.addActionListener(this);
		lists.add(listBtn);
		
		weaponPanel = new JPanel();
		weaponPanel.setLayout(new BorderLayout());
		listLabel = new JLabel("Non Weapon Line(s): ");
		weaponPanel.add(listLabel, BorderLayout.NORTH);
		
		nonWeaponList = new JList(new DefaultListModel());
		nonWeaponList.addFocusListener(this);
		((DefaultListModel) nonWeaponList.getModel())
				.addElement("---Non Weapon Line(s)---");
		weaponPanel.add(new JScrollPane(nonWeaponList), BorderLayout.CENTER);
		
		lists.add(weaponPanel);
		
		listLabel.setDisplayedMnemonic('O');
		listLabel.setLabelFor(nonWeaponList);
		
		add(lists, BorderLayout.CENTER);
	}
	
	/**
	 * Sets the current ssd to the one which is passed in.
	 */
	public void setSSD(SSD ssd)
	{
		this.ssd = ssd;
		// Refreshing the box list selects its first name, which in turn copies that name into the
		// text field.
		updateBoxList();
	}
	
	/**
	 * Returns the ssd which is currently set for the panel.
	 */
	public SSD getSSD()
	{
		return ssd;
	}
	
	/**
	 * Sets the eafDef that this dialog is currently using for the display.
	 */
	public void setEafDefinition(EafDefinition def)
	{
		eafDef = def;
		// Also moves the type combo to the new definition's type.
		updateLineLists();
	}
	
	/**
	 * Gets the EafDefinition that this is currently doing editing on.
	 */
	public EafDefinition getEafDefinition()
	{
		return eafDef;
	}
	
	/**
	 * Whenever you call setSSD you want to update the box list, this updates
	 * it so that you are showing the legal names.
	 */
	public void updateBoxList()
	{
		// Cleared first, so a null SSD, or one with no summary, leaves an empty combo rather than
		// stale names.
		boxList.removeAllItems();
		
		if (ssd == null) return;
		
		SSD.SystemBoxSummary[] sums = ssd
				.createBoxSummary(SSD.SYSTEM_SUMMARY);
		
		if (sums == null) return;
		
		// Adding to an empty combo selects the first label, so itemStateChanged puts it into the
		// text field right away.
		for (int i = 0; i < sums.length; i++)
			boxList.addItem(sums[i].getLabel());
	}
	
	/**
	 * Whenever you call setEafDefinition you need to update the lists of lines.
	 */
	public void updateLineLists()
	{
		if (eafDef == null)
		{
			((DefaultListModel) weaponList.getModel()).removeAllElements();
			((DefaultListModel) nonWeaponList.getModel()).removeAllElements();
			
			// This still fires itemStateChanged, which stores nothing because eafDef is null.
			eafType.setSelectedIndex(0);
			
			return;
		}
		
		updateList((DefaultListModel) weaponList.getModel(), eafDef
				.getWeaponLines());
		
		updateList((DefaultListModel) nonWeaponList.getModel(), eafDef
				.getNonWeaponLines());
		
		// getEafType must lie in 0 to 11, the positions in types; any other value makes
		// setSelectedIndex throw IllegalArgumentException. If the index changes, the listener
		// writes the same value back to eafDef.
		eafType.setSelectedIndex(eafDef.getEafType());
	}
	
	/**
	 * Simply updates one of the contents of the lists with a list of strings.
	 */
	protected void updateList(DefaultListModel model, Vector strings)
	{
		// Elements are copied in Vector order; a null Vector leaves the list empty.
		model.removeAllElements();
		
		if (strings == null) return;
		
		for (int i = 0; i < strings.size(); i++)
		{
			model.addElement(strings.elementAt(i));
		}
	}
	
	/**
	 * This is a proxy handler for the eafDef which will be responsible for
	 * updating the contents for the weapon list if the name is accepted by the
	 * weapon list.
	 */
	protected void addToWeaponList(String name)
	{
		// eafDef changes only after the list accepts the name, so list and definition stay in
		// step; each list checks duplicates on its own, so one name can be both a weapon and a
		// non-weapon line.
		if (addToList((DefaultListModel) weaponList.getModel(), name))
			eafDef.addWeaponLine(name);
	}
	
	/**
	 * This is another proxy which will add the name to the eafDef if the name
	 * is accepted by the non weapon list.
	 */
	protected void addToNonWeaponList(String name)
	{
		if (addToList((DefaultListModel) nonWeaponList.getModel(), name))
			eafDef.addNonWeaponLine(name);
	}
	
	/**
	 * Helper function that verifies that a weapon does not exist in the list
	 * already before it adds it.
	 */
	protected boolean addToList(DefaultListModel model, String name)
	{
		// The duplicate check uses equals, so "Phaser" and "phaser" count as different lines.
		if (model.contains(name))
		{
			JOptionPane.showMessageDialog(this, name
					+ " has already been added to the lines.");
			return false;
		}
		
		model.addElement(name);
		return true;
	}
	
	/**
	 * This is a proxy handler for the eafDef which will remove the name from
	 * the eafDef if it could be removed from the weapon list.
	 */
	protected void removeFromWeaponList(String name)
	{
		if (removeFromList((DefaultListModel) weaponList.getModel(), name))
			eafDef.removeWeaponLine(name);
	}
	
	/**
	 * This is another proxy which will remove the name from the eafDef if it
	 * could be removed from the non weapon list.
	 */
	protected void removeFromNonWeaponList(String name)
	{
		if (removeFromList((DefaultListModel) nonWeaponList.getModel(), name))
			eafDef.removeNonWeaponLine(name);
	}
	
	/**
	 * Helper function that verifies that a weapon exists in the list before it
	 * removes it.
	 */
	protected boolean removeFromList(DefaultListModel model, String name)
	{
		if (!model.contains(name))
		{
			JOptionPane.showMessageDialog(this, name
					+ " does not exist in the lines");
			return false;
		}
		
		// Removes only the first equal element; addToList keeps each name unique, so one removal
		// clears it.
		model.removeElement(name);
		return true;
	}
	
	/**
	 * Called when the user focuses in one of the lists, this updates the text
	 * that is displayed in the button so the user knows which button is going
	 * to be removing the selected lines.
	 */
	public void focusGained(FocusEvent e)
	{
		if (e.getComponent() == weaponList)
			listBtn.setText("Remove Weapon");
		else if (e.getComponent() == nonWeaponList)
			listBtn.setText("Remove Non-Weapon");
		// Only the two lists register this listener, so the cast holds; focusLost never clears it,
		// so after clicking Remove, which moves focus to the button, it still names the list last
		// in use.
		currentListFocus = (JList) e.getComponent();
	}
	
	/**
	 * Nothing to do when the focus is lost.
	 */
	public void focusLost(FocusEvent e)
	{}
	
	/**
	 * When the user selects one of the box names out of the drop down it is
	 * updated in the text box so that you don't have to worry about spelling.
	 * A selected type is stored in the eafDef.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events count, since a change also fires a DESELECTED event for the old
		// item. The type is stored only when a definition is set, which lets updateLineLists reset
		// the combo while eafDef is null.
		if (e.getStateChange() == ItemEvent.SELECTED && e.getSource() == boxList)
			nameToBeAdded.setText((String) boxList.getSelectedItem());
		else if (e.getStateChange() == ItemEvent.SELECTED && e.getSource() == eafType
				&& eafDef != null)
			eafDef.setEafType(eafType.getSelectedIndex());
	}
	
	/**
	 * Called when the user presses one of the buttons, this simply does the
	 * proper handling for dealing with the buttons.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Both add buttons send the current text field, whether typed or copied from the box list.
		if (evt.getActionCommand().equals(ADD_WEAPON))
			addToWeaponList(nameToBeAdded.getText());
		else if (evt.getActionCommand().equals(ADD_NON_WEAPON))
			addToNonWeaponList(nameToBeAdded.getText());
		else if (evt.getActionCommand().equals(DELETE_FROM_LIST))
		{
			// Nothing happens until one of the lists has had focus.
			if (currentListFocus == null) return;
			
			// Returns every selected entry; with none selected the array is empty and the loop
			// below does nothing.
			Object[] strings = currentListFocus.getSelectedValues();
			
			if (strings == null) return;
			
			// With the weapon list focused and two entries selected, each is removed from the list
			// model and then from eafDef in turn; any list other than weaponList is treated as the
			// non-weapon list.
			for (int i = 0; i < strings.length; i++)
				if (currentListFocus == weaponList)
					removeFromWeaponList((String) strings[i]);
				else
					removeFromNonWeaponList((String) strings[i]);
		}
	}
}
