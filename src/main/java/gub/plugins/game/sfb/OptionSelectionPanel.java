/*
 * Swing panel that shows one combo box per designation of each given SSD box, filled with the
 * option mounts for one kind, and writes the chosen mounts back into an SSD. Construction builds
 * the rows and the inner OptionBox list in display order. Every combo change runs processEnables,
 * which disables the slots that a multi-slot mount covers. setOptionMounts and getOptionString
 * read only enabled combos, so enable state also records which slots are in use.
 */
package gub.plugins.game.sfb;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OptionSelectionPanel extends JPanel implements ItemListener {
	List<OptionBox> optionMounts;
	OptionSelection selection;
	
	public OptionSelectionPanel(int kind,SSD.Box[] boxes) {
		init(kind,boxes);
	}
	
	protected void init(int kind,SSD.Box[] boxes) {
		optionMounts = new ArrayList<OptionBox>();
		selection = OptionSelection.getSelection(kind);
		setLayout(new GridLayout(boxes.length,1));
		if (selection != null) {
			for (int i=0;i<boxes.length;i++) {
				for (int count = 0;count<boxes[i].getNumOfDesignations();count++) {
					JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					add(panel);
					panel.add(new JLabel(boxes[i].getLabel(count) + " : ",JLabel.RIGHT));
					// The offered size shrinks down the list. With four boxes, the first box's
					// combos offer mounts of size up to 5 and the last box's up to 2.
					JComboBox box = new JComboBox(selection.getOptionBoxesForSize(boxes.length + 1 - i));
					// The blank entry is appended after the mounts, so a new combo starts with the
					// first fitting mount selected. It starts on the blank only when no mount
					// fits.
					box.addItem("");
					panel.add(box);
					optionMounts.add(new OptionBox(box,boxes[i],count,boxes[i].getNumOfDesignations()));
					// The listener is attached last, so filling the combo fires no events into
					// processEnables.
					box.addItemListener(this);
					panel = null;
				}
			}
		}
	}
	
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Disabling greys out every combo. Enabling does not simply turn them all back on; it
		// recomputes which slots are free through processEnables.
		if (!b) {
			for (int i=0;i<optionMounts.size();i++) {
				OptionBox om = optionMounts.get(i);
				om.combo.setEnabled(b);
				om = null;
			}
		} else {
			processEnables();
		}
	}
	
	/**
	 * Walks the slots in order. A mount of size n at slot i occupies slots i to i+n-1, so the next
	 * n-1 combos are disabled and cleared and i skips past them. For example, a size-3 mount at
	 * slot 0 disables slots 1 and 2, and the walk resumes at slot 3.
	 */
	protected void processEnables() {
		for (int i=0;i<optionMounts.size();i++) {
			JComboBox box = optionMounts.get(i).combo;
			Object item = box.getSelectedItem();
			int endPos = i + ((item instanceof OptionSelection.OptionBox) ? ((OptionSelection.OptionBox)item).getSize() : 1);
			box.setEnabled(true);
			for (int j=i+1;j<endPos && j<optionMounts.size();j++,i++) {
				box = optionMounts.get(j).combo;
				box.setEnabled(false);
				// Clearing a combo fires an item event; the inProcess guard in itemStateChanged
				// stops that from re-entering this method.
				box.setSelectedItem("");
				box = null;
			}
			box = null;
		}
	}
	
	public String getAttribute() {
		return selection.getAttribute();
	}
	
	public void setOptionMounts(SSD ssd) {
		this.setOptionMounts(ssd, -1);
	}
	
	/**
	 * Copies each enabled combo's mount onto the SSD box at the same location and marks the box
	 * behind each disabled slot destroyed. When hitOnBox is not -1, non-phaser mounts get that
	 * single hit number as their possible hits instead of the defaults.
	 */
	public void setOptionMounts(SSD ssd,int hitOnBox) {
		Vector vHitOnBox = null;
		if (ssd == null) return;
		if (hitOnBox != -1) {
			vHitOnBox = new Vector();
			vHitOnBox.addElement(new Integer(hitOnBox));
		}
		
		Map boxCount = new HashMap();
		
		for (int i=0;i<optionMounts.size();i++) {
			JComboBox combo = optionMounts.get(i).combo;
			if (combo.isEnabled() && (combo.getSelectedItem() instanceof OptionSelection.OptionBox)) {
				OptionSelection.OptionBox box = (OptionSelection.OptionBox)combo.getSelectedItem();
				SSD.Box panelBox = ssd.findBoxByExactLocation(optionMounts.get(i).box.getX(),optionMounts.get(i).box.getY());
				if (panelBox.getArcPosition() == AbbrevSSD.ARCPOS_BOTTOM) panelBox.setArcPosition(AbbrevSSD.ARCPOS_TOP);
				// Each later designation of a group becomes a separate cloned box stacked below
				// the original, placed by its designation index. With y 100 and height 10, the
				// second and third designations land at y 120 and 140.
				if (optionMounts.get(i).boxNumber > 0) {
					String key = optionMounts.get(i).box.getX() + "," + optionMounts.get(i).box.getY();
					int boxNum = optionMounts.get(i).boxNumber;
					boxCount.put(key,boxNum);
					SSD.Box box2 = (SSD.Box)panelBox.clone();
					box2.setY(panelBox.getY() + 2 * panelBox.getHeight() * boxNum);
					box2.setDesignation(panelBox.getDesignation(boxNum));
					box2.setMaxNumOfBoxes(1);
					box2.setNumOfBoxes(1);
					ssd.addBox(box2);
					panelBox = box2;
				}
				box.copyMount(panelBox);
				if (hitOnBox != -1) {
					SSD.BoxDefinition bd = SSD.getBoxDefinition(box.getKind());
					if ((bd != null) && (!bd.isPhaser())) 
						panelBox.setPossibleHits(vHitOnBox);
				}
				panelBox = null;
			} else if (!combo.isEnabled()) optionMounts.get(i).box.markDestroyed();
		}
		
		// This second pass runs only after every clone exists. The original group box shrinks to
		// its first designation here, because the clones had to read the later designations from
		// it during the first pass.
		for (int i=0;i<optionMounts.size();i++) {
			JComboBox combo = optionMounts.get(i).combo;
			if (combo.isEnabled() && (combo.getSelectedItem() instanceof OptionSelection.OptionBox)) {
				OptionSelection.OptionBox box = (OptionSelection.OptionBox)combo.getSelectedItem();
				SSD.Box panelBox = ssd.findBoxByExactLocation(optionMounts.get(i).box.getX(),optionMounts.get(i).box.getY());
				if ((optionMounts.get(i).boxNumber == 0) && (panelBox.getMaxNumOfBoxes() > 1) && (optionMounts.get(i).isGroupBox())) {
					panelBox.setDesignation(panelBox.getDesignation(0));
					panelBox.setMaxNumOfBoxes(1);
					panelBox.setNumOfBoxes(1);
				}
				panelBox = null;
			}
		}
	}
	
	/**
	 * Joins one abbreviation per enabled slot, in order, writing "?" for a kind that has no
	 * abbreviation.
	 */
	public String getOptionString() {
		StringBuffer sb = new StringBuffer();
		
		for (int i=0;i<optionMounts.size();i++) {
			JComboBox combo = optionMounts.get(i).combo;
			if (combo.isEnabled() && (combo.getSelectedItem() instanceof OptionSelection.OptionBox)) {
				OptionSelection.OptionBox box = (OptionSelection.OptionBox)combo.getSelectedItem();
				String str = OptionSelection.getAbbreviation(box.getKind());
				if (str != null) sb.append(str); else sb.append("?");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Re-entrancy guard: processEnables changes selections, and those changes fire item events
	 * back into this listener.
	 */
	boolean inProcess;
	
	public void itemStateChanged(ItemEvent e) {
		if (inProcess) return;
		inProcess = true;
		processEnables();
		inProcess = false;
	}
	
	/**
	 * Ties one combo to the SSD box it edits and to which designation of that box it stands for
	 * (boxNumber, counted from zero).
	 */
	class OptionBox {
		JComboBox combo;
		SSD.Box box;
		int boxNumber;
		int totalNumberOfBoxes;
		
		public OptionBox(JComboBox c,SSD.Box b,int bn,int tot) {
			combo = c;
			box = b;
			boxNumber = bn;
			totalNumberOfBoxes = tot;
		}
		
		public boolean isGroupBox() {
			return totalNumberOfBoxes > 1;
		}
	}
}
