/*
 * Copies part of the component API that a game piece uses: location, size, background, border,
 * opacity, enabled state and tooltip. It keeps these values in plain fields. Layout, painting and
 * event methods do nothing. getParent returns null, so createImage needs a subclass that overrides
 * getParent.
 */
package gub.gp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.border.Border;

public class BaseGamePiece {
  Point pt = new Point();
  Dimension size = new Dimension();
  Color clr = Color.black;
  private Border border;
  private boolean opaque;

  public void enableEvents (long eventTypes) {
  }

  public Container getParent () {
    return null;
  }

  public void setFont (Font f) {

  }

  public void setCursor (Cursor cursor) {

  }

  /**
   * Returns the live Point, not a copy. setLocation swaps in a new Point, so a reference held from
   * here stops following later moves.
   */
  public Point getLocation () {
    return pt;
  }

  public int getX() {
    return pt.x;
  }

  public int getY() {
    return pt.y;
  }

  public void setLocation(int i, int j) {
    pt = new Point (i, j);
  }

  public Dimension getSize () {
    return size;
  }

  /**
   * Built fresh from pt and size on each call, so changing the returned Rectangle does not move or
   * resize the piece.
   */
  public Rectangle getBounds () {
    return new Rectangle (pt.x, pt.y, size.width, size.height);
  }

  public int getWidth () {
    return size.width;
  }

  public int getHeight () {
    return size.height;
  }

  public Color getBackground() {
    return clr;
  }

  public void setBackground (Color c) {
    clr = c;
  }

  public Border getBorder() {
    return border;
  }

  public void setBorder (Border border) {
    this.border = border;
  }

  /**
   * Does nothing, so size stays 0 by 0 unless code changes the Dimension that getSize returns.
   */
  public void setBounds (int x, int y, int width, int height) {
  }

  public void setSize (int width, int height) {
  }

  public void setDoubleBuffered (boolean enabled) {
  }

  public void paint (Graphics g) {

  }

  public void repaint () {
  }

  public JToolTip createToolTip () {
    return null;
  }

  protected void processMouseEvent (MouseEvent e) {
  }

  public Image createImage (int w, int h) {
    return getParent().createImage(w,h);
  }

  private boolean enabled;

  public boolean isOpaque() {
    return opaque;
  }

  public void setOpaque(boolean opaque) {
    this.opaque = opaque;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private String tooltip;

  public String getToolTipText() {
    return tooltip;
  }

  public void setToolTipText(String tooltip) {
      this.tooltip = tooltip;
  }
}
