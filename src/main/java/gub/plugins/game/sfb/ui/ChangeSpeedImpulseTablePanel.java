/*
 * Panel where the user types a new speed above an SFBImpulseChart drawn for that single speed. The
 * chart starts with defImpulse. Every edit to the text field's document calls updateSpeed, which
 * parses the text and replaces the chart's speed list with a one-element list. Text that does not
 * parse leaves the chart at the last valid speed.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SFBImpulseChart;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pd.pfranz.ui.UIUtil;

public class ChangeSpeedImpulseTablePanel extends JPanel implements
		DocumentListener {
	JTextField speedText;
	SFBImpulseChart impPanel;

	public ChangeSpeedImpulseTablePanel(SFBPlugin plugin, int defImpulse) {
		init(plugin, defImpulse);
	}

	/**
	 * Called from the constructor. Being final, subclasses cannot override it.
	 */
	protected final void init(SFBPlugin plugin, int defImpulse) {
		impPanel = new SFBImpulseChart(plugin);

		List speeds = new ArrayList();
		speeds.add(new Integer(defImpulse));

		impPanel.setSpeeds(speeds);

		setLayout(new BorderLayout());
		add(impPanel, BorderLayout.CENTER);

		speedText = new JTextField("" + defImpulse);
		speedText.getDocument().addDocumentListener(this);

		add(UIUtil.addField("New Speed:", speedText), BorderLayout.NORTH);

		// Preferred and maximum size are half the screen width by two thirds of its height. For
		// example, a 1920x1080 screen gives 960x720.
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension point = new Dimension(screen.width / 2, 2 * screen.height / 3);

		setMaximumSize(point);
		setPreferredSize(point);
	}

	/**
	 * Throws NumberFormatException on empty or non-numeric text, so callers other than updateSpeed
	 * must handle it.
	 */
	public int getSpeed() {
		return Integer.valueOf(speedText.getText().trim()).intValue();
	}

	public void updateSpeed() {
		// Any failure, such as empty or half-typed text, is swallowed, so the chart keeps showing
		// the previous speed.
		try {
			int speed = getSpeed();
			List speeds = new ArrayList();
			speeds.add(new Integer(speed));
			impPanel.setSpeeds(speeds);
		} catch (Exception e) {
		}
	}

	public void insertUpdate(DocumentEvent arg0) {
		updateSpeed();
	}

	public void removeUpdate(DocumentEvent arg0) {
		updateSpeed();
	}

	public void changedUpdate(DocumentEvent arg0) {
		updateSpeed();
	}
}
