/*
 * Draws a ship display: the sheet image (or, for an SSD without one, a plain background of the
 * SSD's image size), the boxes painted by its SSDUserInterface, and a copyright line unless
 * showCopyrightText is cleared. Scaling multiplies the image and box coordinates. A mouse click
 * is turned back into unscaled sheet coordinates and handed to editMouseClick, whose rectangle
 * (if any) triggers a repaint. capture() renders the component into an image for snapshots.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.event.SSDBoxSelectionEvent;
import gub.plugins.game.sfb.event.SSDBoxSelectionListener;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class BaseSSDComponent extends JComponent {
	static final long serialVersionUID = 1795562616400802301L;
	static final String COPYRIGHT_TEXT = "Used with permission of the rights holder";
	static final int DEFAULT_SIZE = 400;

	protected boolean loadAsResource;
	protected boolean showCopyrightText = true;

	private ImageIcon imageIcon;
	private SSDUserInterface ssdUserInterface;
	private int mode = 4;
	private double scaling = 1.0;
	private boolean scale = false;
	private List<SSDBoxSelectionListener> listeners = new ArrayList<SSDBoxSelectionListener>();

	public BaseSSDComponent() {
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int x = (int) (e.getX() / getScaleX());
				int y = (int) (e.getY() / getScaleY());
				Rectangle r = editMouseClick(x, y);
				if (r != null) repaint();
			}
		});
		resize();
	}

	/**
	 * Handles a click at unscaled sheet coordinates; returns the area that changed, or null.
	 */
	protected abstract Rectangle editMouseClick(int x, int y);

	public void setImageIcon(ImageIcon icon) {
		imageIcon = icon;
		resize();
	}

	public void setSsdUserInterface(SSDUserInterface ui) {
		ssdUserInterface = ui;
		resize();
		repaint();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (ssdUserInterface instanceof SSD) ((SSD) ssdUserInterface).setDefinitionMode(mode == 1);
		repaint();
	}

	public void update() {
		repaint();
	}

	public double getScaleX() {
		return scale ? scaling : 1.0;
	}

	public double getScaleY() {
		return scale ? scaling : 1.0;
	}

	public void setScaling(double scaling) {
		this.scaling = scaling <= 0 ? 1.0 : scaling;
		resize();
	}

	public void setScale(boolean scale) {
		this.scale = scale;
		resize();
	}

	/** Scales the sheet to fit inside width x height. */
	public void setImageSize(int width, int height) {
		Dimension d = getSheetSize();
		setScaling(Math.min((double) width / d.width, (double) height / d.height));
	}

	/** Unscaled sheet size: the image's, else the SSD's image size, else a default square. */
	Dimension getSheetSize() {
		if (imageIcon != null && imageIcon.getIconWidth() > 0) return new Dimension(imageIcon.getIconWidth(), imageIcon.getIconHeight());
		if (ssdUserInterface instanceof SSD) {
			SSD ssd = (SSD) ssdUserInterface;
			if (ssd.getImageSizeX() > 0 && ssd.getImageSizeY() > 0) return new Dimension(ssd.getImageSizeX(), ssd.getImageSizeY());
		}
		return new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	}

	void resize() {
		Dimension d = getSheetSize();
		Dimension s = new Dimension((int) Math.ceil(d.width * getScaleX()), (int) Math.ceil(d.height * getScaleY()));
		setPreferredSize(s);
		setSize(s);
		revalidate();
	}

	public void addSSDBoxSelectionListener(SSDBoxSelectionListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeSSDBoxSelectionListener(SSDBoxSelectionListener l) {
		listeners.remove(l);
	}

	protected void fireSSDBoxSelectionListeners(int x, int y) {
		SSDBoxSelectionEvent e = new SSDBoxSelectionEvent(this, x, y, "select");
		for (SSDBoxSelectionListener l : new ArrayList<SSDBoxSelectionListener>(listeners)) l.selectBox(e);
	}

	protected void paintComponent(Graphics g) {
		Dimension d = getSheetSize();
		int w = (int) Math.ceil(d.width * getScaleX()), h = (int) Math.ceil(d.height * getScaleY());
		if (imageIcon != null && imageIcon.getImage() != null) {
			g.drawImage(imageIcon.getImage(), 0, 0, w, h, this);
		} else {
			Color bkg = Color.white;
			if (ssdUserInterface instanceof SSD && ((SSD) ssdUserInterface).getBkgColor() != null) bkg = ((SSD) ssdUserInterface).getBkgColor();
			g.setColor(bkg);
			g.fillRect(0, 0, w, h);
		}
		if (ssdUserInterface != null) ssdUserInterface.paintBoxes(g, g.getClipBounds(), getScaleX(), getScaleY());
		if (showCopyrightText) {
			g.setColor(Color.black);
			g.setFont(new Font("SansSerif", Font.PLAIN, 9));
			g.drawString(COPYRIGHT_TEXT, 4, h - 4);
		}
	}

	/** The component as drawn, at its current size. */
	public Image capture() throws AWTException {
		Dimension d = getPreferredSize();
		if (d.width <= 0 || d.height <= 0) throw new AWTException("Nothing to capture");
		BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, d.width, d.height);
		paintComponent(g);
		g.dispose();
		return img;
	}
}
