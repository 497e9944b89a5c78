package gub.plugins.game.sfb_tourn;

import static org.junit.jupiter.api.Assertions.*;

import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb_cadet.OptionSelection;
import gub.plugins.game.sfb_cadet.OptionSelectionPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** Tournament ships: option mounts picked from the tournament option files, and the short activity list. */
public class SFBTournOptionsTest {

	static void combos(Container c, List<JComboBox> out) {
		for (Component k : c.getComponents()) {
			if (k instanceof JComboBox)
				out.add((JComboBox) k);
			else if (k instanceof Container)
				combos((Container) k, out);
		}
	}

	@Test
	void optionMountsGiveTheOptionStringAndLockAssociatedMounts() throws Exception {
		SSD.loadKindNames("data/sfbol/boxtypes.names");
		OptionSelection.loadOptionSelection("Orion TBR", "data/sfb_tourn/orion.options");
		OptionSelection.loadOptionAbbreviations("data/sfb_tourn/option.letters");
		OptionSelectionPanel panel = new OptionSelectionPanel();
		panel.setSelectionName("Orion TBR");
		List<JComboBox> boxes = new ArrayList<>();
		combos(panel, boxes);
		assertEquals(3, boxes.size()); // mounts A, B, C
		// mount A: first entry is the empty box, then Phaser-1, Disruptor, Drone, Photon (AB)
		JComboBox a = boxes.get(0), b = boxes.get(1), c = boxes.get(2);
		a.setSelectedIndex(2);
		b.setSelectedIndex(1);
		c.setSelectedIndex(2);
		assertEquals("X1A", panel.getOptionString());
		// the photon torpedo fills mounts A and B: B is locked and drops out of the string
		a.setSelectedIndex(4);
		assertFalse(b.isEnabled());
		assertEquals("PA", panel.getOptionString());
		// back to a one-mount weapon frees B again
		a.setSelectedIndex(1);
		assertTrue(b.isEnabled());
	}

	@Test
	void shortActivityListHoldsTheDecisionSegments() {
		ImpulseSegment.loadImpulseSegments("tourn abbrev", "data/sfb_tourn/tourn_dec_abbrev.act");
		Vector leafs = ImpulseSegment.getImpulseSegmentLeafs("tourn abbrev");
		assertEquals(5, leafs.size());
		assertEquals("6B2", ((ImpulseSegment) leafs.get(1)).getKey());
	}
}
