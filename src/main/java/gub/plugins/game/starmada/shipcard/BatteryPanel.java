/*
 * Builds the Swing display for one weapon battery on a ship card: a header row of column titles,
 * one row per firing mode, a strip of weapon traits and a strip of arc labels marking destroyed
 * weapons. The constructor builds everything once in init, and setBattery later recolours only the
 * arc labels in place. Mode rows and trait labels share a star suffix, so the first mode has none,
 * the second one star, and so on. ModeTitlePanel and ModePanel both use createSizedLabel with
 * fixed 250-pixel stat strips, so their columns line up.
 */
package gub.plugins.game.starmada.shipcard;

import gub.plugins.game.starmada.BatteryWeaponTracking;
import gub.plugins.game.starmada.ShipCardDefinition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class BatteryPanel extends JPanel {

	/**
	 * Battery whose modes, traits, arcs and status init reads; setBattery does not replace it.
	 */
	BatteryWeaponTracking btty;
	/**
	 * Holds one arc label per weapon in arc order, so setBattery can recolour them by index.
	 */
	JPanel arcPanel;

	public BatteryPanel(BatteryWeaponTracking inBtty) {
		btty = inBtty;
		init();
	}
	
	protected void init() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		ModeTitlePanel mtp = new ModeTitlePanel(btty.getBattery());
		add(mtp);
		// Stays null when there are no modes, so the arc strip's sizes are left to the layout.
		Dimension maxSize = null;
		ShipCardDefinition.BatteryWeaponMode[] myModes = btty.getModes();
		if (myModes != null) {
			StringBuilder myLab = new StringBuilder();
			for (ShipCardDefinition.BatteryWeaponMode bm : myModes) {
				ModePanel mp = new ModePanel(bm, myLab.toString());
				add(mp);
				// Each mode row sets its maximum size to (Integer.MAX_VALUE, font size + 5), so
				// the last row's value caps the trait and arc strips to one row height.
				maxSize = mp.getMaximumSize();
				// Marker grows one star per mode: "" for mode 0, "*" for mode 1, "**" for mode 2.
				myLab.append("*");
			}
			JPanel traitsOuter = new JPanel();
			JPanel traitsInner = new JPanel();
			traitsOuter.setBorder(LineBorder.createBlackLineBorder());
			// Reset so each mode's traits get the same star marker as its mode row.
			myLab.setLength(0);
			traitsInner.setLayout(new BoxLayout(traitsInner, BoxLayout.LINE_AXIS));
			for (ShipCardDefinition.BatteryWeaponMode bm : myModes) {
				String[] traits = bm.getWeaponTraits();
				for (int traitIndex = 0; traitIndex < traits.length; traitIndex++) {
					String semi = "";
					// A semicolon follows every trait except a mode's last, so traits {A,B} show
					// as "A;" and "B".
					if (traitIndex+1 < traits.length) {
						semi = ";";
					}
					traitsInner.add(new JLabel(myLab.toString()+traits[traitIndex]+semi));
				}
				myLab.append("*");			
			}
			traitsOuter.setLayout(new BoxLayout(traitsOuter, BoxLayout.LINE_AXIS));
			traitsOuter.add(traitsInner);
			traitsOuter.setMaximumSize(maxSize);
			traitsOuter.setPreferredSize(maxSize);
			add(traitsOuter);
		}
		String[] arcs = btty.getArcsOfWeapon();
		JPanel outerArcPanel = new JPanel();
		arcPanel = new JPanel();
		outerArcPanel.setBorder(LineBorder.createBlackLineBorder());
		arcPanel.setLayout(new BoxLayout(arcPanel, BoxLayout.LINE_AXIS));
		// Status is read by arc index, so it must have at least as many entries as there are arcs.
		int[] initStatus = btty.getWeaponStatus();
		for (int arcIndex = 0; arcIndex < arcs.length; arcIndex++) {
			JLabel arcLabel = new JLabel("["+arcs[arcIndex]+"]");
			if (initStatus[arcIndex] == BatteryWeaponTracking.DESTROYED) {
				arcLabel.setOpaque(true);
				arcLabel.setBackground(Color.red);
			}
			arcPanel.add(arcLabel);
		}
		outerArcPanel.setLayout(new BoxLayout(outerArcPanel, BoxLayout.LINE_AXIS));
		outerArcPanel.add(arcPanel);
		outerArcPanel.setMaximumSize(maxSize);
		outerArcPanel.setPreferredSize(maxSize);
		add(outerArcPanel);
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	public void setBattery(BatteryWeaponTracking battery) {
		int[] stat = battery.getWeaponStatus();		
		int cnt = arcPanel.getComponentCount();
		for (int index = 0; index < cnt; index++) {
			Component myComp = arcPanel.getComponent(index);
			((JComponent) myComp).setOpaque(index < stat.length && stat[index] == BatteryWeaponTracking.DESTROYED);
			// Labels with no matching status entry are reset to black rather than keeping their
			// old colour.
			if (index >= stat.length) {
				myComp.setBackground(Color.black);
				continue;
			}
			if (stat[index] == BatteryWeaponTracking.DESTROYED) {
				myComp.setBackground(Color.red);
			} else {
				myComp.setBackground(Color.black);
			}
		}
	}

	/**
	 * Header row: the battery name on the left, then five titled cells matching the stat cells of
	 * ModePanel.
	 */
	public static class ModeTitlePanel extends JPanel {
		String batteryLabel;
		
		public ModeTitlePanel(String batteryLabel) {
			this.batteryLabel = batteryLabel;
			init();
		}
		
		protected void init() {
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			JPanel modePanel = new JPanel();
			modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.X_AXIS));
			JLabel weaponLabel = new JLabel("BATTERY " + batteryLabel);
			modePanel.add(createSizedLabel("RNG",false));
			modePanel.add(createSizedLabel("ROF",false));
			modePanel.add(createSizedLabel("ACC",false));
			modePanel.add(createSizedLabel("IMP",false));
			modePanel.add(createSizedLabel("DMG",false));
			// Row height follows the label font, e.g. a 12-point font gives 17 pixels.
			int maxHeight = 5 + (weaponLabel.getFont()).getSize();
			// Five cells of 50 pixels each fill exactly this 250-pixel width.
			modePanel.setMaximumSize(new Dimension(250,maxHeight));
			modePanel.setPreferredSize(new Dimension(250,maxHeight));
			add(weaponLabel);
			// Glue pushes the stat strip to the right edge so its columns align across rows.
			add(Box.createHorizontalGlue());
			add(modePanel);
			setBorder(LineBorder.createBlackLineBorder());
			setMaximumSize(new Dimension(Integer.MAX_VALUE,maxHeight));
			setPreferredSize(new Dimension(Integer.MAX_VALUE,maxHeight));
		}
	}
	
	public static class ModePanel extends JPanel {
		ShipCardDefinition.BatteryWeaponMode mode;
		
		public ModePanel(ShipCardDefinition.BatteryWeaponMode mode, String label) {
			this.mode = mode;
			init(label);
		}

		protected void init(String label) {
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			JPanel modePanel = new JPanel();
			modePanel.setLayout(new BoxLayout(modePanel, BoxLayout.X_AXIS));
			{
				int range[] = mode.getRange();
				if (range != null) {
					// Only the last range value is shown, e.g. {6,12,18} shows "18"; a null range
					// gives a blank unbordered cell.
					modePanel.add(createSizedLabel(""+range[range.length-1], true));
				} else {
					modePanel.add(createSizedLabel("", false));
				}
			}
			// The weapon type plus the star marker ties this row to its starred traits.
			JLabel weaponLabel = new JLabel(mode.getWeaponType()+label);
			modePanel.add(createSizedLabel(""+mode.getRateOfFire(),true));
			// Accuracy is shown with a trailing "+", e.g. 4 becomes "4+".
			modePanel.add(createSizedLabel(""+mode.getAccuracy()+"+",true));
			modePanel.add(createSizedLabel(""+mode.getImpact(),true));
			modePanel.add(createSizedLabel(""+mode.getDamage(),true));
			int maxHeight = 5 + (weaponLabel.getFont()).getSize();
			modePanel.setMaximumSize(new Dimension(250,maxHeight));
			modePanel.setPreferredSize(new Dimension(250,maxHeight));
			add(weaponLabel);
			add(Box.createHorizontalGlue());
			add(modePanel);
			setBorder(LineBorder.createBlackLineBorder());
			setMaximumSize(new Dimension(Integer.MAX_VALUE,maxHeight));
			setPreferredSize(new Dimension(Integer.MAX_VALUE,maxHeight));
		}
	}
	
	/**
	 * Wraps the text in a 50x30 panel; a GridBagLayout with default constraints centres the single
	 * label in it.
	 */
	static JComponent createSizedLabel(String inStr, boolean addBorder) {
		JLabel lab = new JLabel(inStr);
		JPanel outerPanel = new JPanel();
		outerPanel.setMinimumSize(new Dimension(50,30));
		outerPanel.setPreferredSize(new Dimension(50,30));
		if (addBorder) {
			outerPanel.setBorder(LineBorder.createBlackLineBorder());
		}
		outerPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		outerPanel.add(lab, gbc);
		return outerPanel;
	}

}
