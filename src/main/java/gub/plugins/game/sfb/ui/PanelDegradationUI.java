/*
 * Shows a column of ten PanelBox squares, four above a thin bordered strip and six below it. The
 * boxes are filled from the bottom up: degradation boxes first in red, then energy boxes in
 * yellow, and any left over are white. Each setter stores its value and repaints all boxes.
 */
package gub.plugins.game.sfb.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PanelDegradationUI extends JPanel {
	public static final int BOXSIZE = 16;

	PanelBox[] boxes;

	private int energy;

	private int degradation;
	boolean duringInit;

	public PanelDegradationUI(int energy, int degradation) {
		JPanel top = new JPanel();
		JPanel bottom = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.Y_AXIS));
		setLayout(new BorderLayout());
		JPanel dot = new JPanel();
		Dimension size = new Dimension(BOXSIZE + 4, 2);
		dot.setPreferredSize(size);
		dot.setMaximumSize(size);
		dot.setMinimumSize(size);
		dot.setSize(size);
		dot.setBorder(LineBorder.createBlackLineBorder());
		add(dot, BorderLayout.CENTER);
		// Boxes 0 to 3 go in the upper column and 4 to 9 in the lower one, so the last index is
		// the bottom box.
		this.boxes = new PanelBox[10];
		for (int i = 0; i < this.boxes.length; i++) {
			this.boxes[i] = new PanelBox(BOXSIZE);
			if (i < 4)
				top.add(this.boxes[i]);
			else
				bottom.add(this.boxes[i]);
		}
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		topPanel.add(top);
		topPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(topPanel, BorderLayout.NORTH);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		bottomPanel.add(bottom);
		bottomPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(bottomPanel, BorderLayout.SOUTH);

		for (int i = 0; i < degradation; i++) {
			boxes[boxes.length - i - 1].setStatus(PanelBox.DEGRADATION);
		}
		duringInit = true;
		try {
			setEnergy(energy);
			setDegradation(degradation);
		} finally {
			duringInit = false;
		}
	}

	/**
	 * Counts down from the bottom box. With energy 3 and degradation 4, boxes 9 to 6 turn red, 5
	 * to 3 yellow and 0 to 2 white. When the sum is over 10, filling stops at box 0 and energy
	 * loses first.
	 */
	protected void updateBoxes() {
		int n = boxes.length - 1;
		for (int i = 0; i < degradation; i++) {
			if (n < 0)
				break;
			boxes[n--].setStatus(PanelBox.DEGRADATION);
		}
		for (int i = 0; i < energy; i++) {
			if (n < 0)
				break;
			boxes[n--].setStatus(PanelBox.FULL);
		}
		for (int i = 0; i <= n; i++) {
			boxes[i].setStatus(PanelBox.EMPTY);
		}
		repaint();
	}

	public int getEnergy() {
		return this.energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
		updateBoxes();
	}

	public int getDegradation() {
		return this.degradation;
	}

	public void setDegradation(int degradation) {
		this.degradation = degradation;
		updateBoxes();
	}

	/**
	 * Opens a frame with energy 3 and degradation 4 to show the layout.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(new PanelDegradationUI(3, 4));
		f.setSize(100, 100);
		f.setVisible(true);
	}

}
