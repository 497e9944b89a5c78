/*
 * Builds one labelled combo box per option mount of the named selection, lets the user pick an
 * option box for each mount, and applies the picks to an SSD. setSelectionName rebuilds the boxes
 * and registers this panel as their listener. itemStateChanged then enables or disables the other
 * mounts' boxes as picks change. setOptionMounts and getOptionString read the boxes later, so
 * setSelectionName has to run before them or they see no mounts. optionMounts maps each mount name
 * to its combo box.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SSD;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pd.pfranz.util.VectorUtil;

public class OptionSelectionPanel
    extends JPanel
    implements ItemListener
{
    HashMap optionMounts = new HashMap();
    /**
     * Keyed by an option box's main mount, holding the option mount string last picked for it;
     * itemStateChanged reads the old value to re-enable mounts it named, and setSelectionName does
     * not clear it.
     */
    HashMap assocMounts = new HashMap();
    OptionSelection selection;
    boolean processing;
    
    
    public OptionSelectionPanel()
    {
	super();
	setLayout(new FlowLayout(FlowLayout.CENTER));
    }

    public void setSelectionName(String type)
    {
	selection = OptionSelection.getSelection(type);
	// Old boxes lose this listener before they are dropped, so a discarded box can no longer drive
	// itemStateChanged.
	for (Iterator itr = optionMounts.values().iterator(); itr.hasNext();)
	{
	    JComboBox box = (JComboBox) itr.next();
	    box.removeItemListener(this);
	}
	optionMounts.clear();
	removeAll();
	if (selection != null)
	{
	    Vector mounts = selection.getMounts();
	    for (int i = 0; i < mounts.size(); i++)
	    {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label = new JLabel("Option Mount " + mounts.elementAt(i) + " : ", SwingConstants.RIGHT);
		add(panel);
		panel.add(label);
		JComboBox box = new JComboBox(selection.getOptionBoxesForMount((String) mounts.elementAt(i)));
		label.setLabelFor(box);
		// The blank entry goes at the end of the list; itemStateChanged ignores it because it is
		// not an OptionBox.
		box.addItem("");
		panel.add(box);
		optionMounts.put(mounts.elementAt(i), box);
		// The listener is attached only after the box is filled, so populating it fires no
		// itemStateChanged.
		box.addItemListener(this);
	    }
	}
	validate();
	invalidate();
	repaint();
    }

    public void setEnabled(boolean flag)
    {
	super.setEnabled(flag);
	for (Iterator itr = optionMounts.keySet().iterator(); itr.hasNext();)
	{
	    ((JComboBox) optionMounts.get(itr.next())).setEnabled(flag);
	}
    }

    public void setOptionMounts(SSD ssd)
    {
	setOptionMounts(ssd, -1);
    }

    public void setOptionMounts(SSD ssd, int hit)
    {
	// hits wraps the single hit number in a list because setPossibleHits takes a Vector; it stays
	// null when hit is -1.
	Vector hits = null;
	if (ssd == null)
	{
	    return;
	}
	if (hit != -1)
	{
	    hits = new Vector();
	    hits.addElement(hit);
	}
	
	for (Iterator itr = optionMounts.keySet().iterator(); itr.hasNext();)
	{
	    String mount = (String) itr.next();
	    JComboBox box = (JComboBox) optionMounts.get(mount);
	    // Looks up the SSD boxes carrying the mount name as designation; only the first match,
	    // boxA[0], is changed below.
	    SSD.Box[] boxA = ssd.findBoxByDesignation(-1, mount);
	    if (boxA == null || boxA.length == 0)
	    {
		//mount not found
	    }
	    else if (box.isEnabled() == true && box.getSelectedItem() instanceof OptionSelection.OptionBox)
	    {
		OptionSelection.OptionBox oBox = (OptionSelection.OptionBox) box.getSelectedItem();
		oBox.copyMount(boxA[0]);
		if (hit != -1)
		{
		    SSD.BoxDefinition def = SSD.getBoxDefinition(oBox.getKind());
		    if (def != null && !def.isPhaser())
		    {
			boxA[0].setPossibleHits(hits);
		    }
		}
		oBox = null;
	    }
	    else
	    {
		//disabled, don't use
		boxA[0].markDestroyed();
	    }
	}
    }
    /**
     * Joins the abbreviations of the kinds chosen in enabled boxes, walking mounts in sorted name
     * order so the result does not depend on HashMap order; with mounts "B" and "A" whose kinds
     * abbreviate to Y and X, the result is "XY", and a disabled or empty mount adds nothing.
     */
    public String getOptionString()
    {
	String out = "";
	for (Iterator itr = VectorUtil.getSortedStringValues(optionMounts.keySet().iterator()).iterator(); itr.hasNext();)
	{
	    JComboBox box = (JComboBox) optionMounts.get(itr.next());
	    if (box.isEnabled() && box.getSelectedItem() instanceof OptionSelection.OptionBox
		&& !((OptionSelection.OptionBox) box.getSelectedItem()).isEmpty())
	    {
		out += OptionSelection.getAbbreviation(
		  ((OptionSelection.OptionBox) box.getSelectedItem()).getKind());
	    }
	}
	return out;
    }

   
    public void itemStateChanged(ItemEvent evt)
    {
	JComboBox box = (JComboBox) evt.getSource();
	if (processing)
	{
	    return;
	}
	if (box.getSelectedItem() instanceof OptionSelection.OptionBox == false)
	{
	    return;
	}
	OptionSelection.OptionBox oBox = (OptionSelection.OptionBox) box.getSelectedItem();
	// opVal keeps the option mount stored earlier for this main mount before it is replaced by the
	// new pick's option mount.
	String opKey = oBox.getMainOptionMount();
	String opVal = (String) assocMounts.get(opKey);
	assocMounts.put(opKey, oBox.getOptionMount());
	for (Iterator itr = optionMounts.keySet().iterator(); itr.hasNext();)
	{
	    String mount = (String) itr.next();
	    JComboBox mBox = (JComboBox) optionMounts.get(mount);
	    // Mounts tied to the new pick are disabled and reset to their first entry, mounts it uses
	    // are enabled, and others come back on when the previous option mount string for the same
	    // main mount contains their name.
	    if (oBox.isAssociatedMount(mount))
	    {
		mBox.setEnabled(false);
		processing = true;
		mBox.setSelectedIndex(0);
		processing = false;
	    }
	    else if (oBox.usesMount(mount))
	    {
		mBox.setEnabled(true);
	    }
	    else if (opVal != null && opVal.indexOf(mount) > 0)
	    {
		mBox.setEnabled(true);
	    }
	}
    }
}
