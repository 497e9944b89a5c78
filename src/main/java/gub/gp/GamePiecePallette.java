/*
 * Lays out toggle buttons in a grid, one for each GamePieceInfo that has an image, each showing
 * that image scaled to imageSize. Button events go to itemStateChanged, which in single-select
 * mode clears the other buttons and then passes the event to the palette's own listeners, with the
 * palette as its source. Changing the image size, the column count or the piece list rebuilds
 * every button, so current selections are lost.
 */
package gub.gp;

import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
A grid of toggle buttons showing the images of a list of game pieces.
*/
public class GamePiecePallette extends JPanel implements ItemListener,ItemSelectable {
  private int imageSize,numOfColumns;
  /**
   * Every element must be a GamePieceInfo, because fillPieceList casts each one.
   */
  private List pieces;
  boolean multiSelect;
  /**
   * Palette-level listeners; addItemListener keeps duplicates out.
   */
  ArrayList listeners = new ArrayList();


  public GamePiecePallette(final List pcs,final int imgSize,final int cols,final boolean ms) {
    imageSize = imgSize;
    numOfColumns = cols;
    multiSelect = ms;
    // A placeholder layout that fillPieceList replaces with the real grid.
    setLayout(new GridLayout(1,1));
    setPieces(pcs);
  }

  public GamePiecePallette(final List pcs,final int imgSize,final int cols) {
    this(pcs,imgSize,cols,false);
  }

  public int getImageSize() { return imageSize; }
  public void setImageSize(final int s) {
    if(imageSize == s) return;
    imageSize = s;
    fillPieceList();
  }
  public int getNumOfColumns() { return numOfColumns; }
  public void setNumOfColumns(final int nocs) {
    if(numOfColumns == nocs) return;
    numOfColumns = nocs;
    fillPieceList();
  }
  public List getPieces() { return pieces; }
  public void setPieces(final List l) {
    // Setting null removes the existing buttons and builds nothing new.
    if(pieces != null) removeAll();
    pieces = l;
    if(pieces == null) return;
    fillPieceList();
  }

  protected void fillPieceList() {
    if(pieces == null) return;
    removeAll();

    // count things we can draw
    int cnt = 0;
    for(int n=0;n<pieces.size();n++) {
      GamePieceInfo gpi = (GamePieceInfo)pieces.get(n);
      if(gpi.getImageIcon() != null) cnt++;
    }
    // Integer division: 6 drawable pieces in 3 columns give (6+3)/3 = 3 rows, 7 give 10/3 = 3, and
    // 0 give 1. A column count of zero throws ArithmeticException.
    int rows = (cnt + numOfColumns) / numOfColumns;

    // add in the pieces we can draw
    setLayout(new GridLayout(rows,getNumOfColumns()));
    for(int n=0;n<pieces.size();n++) {
      GamePieceInfo gpi = (GamePieceInfo)pieces.get(n);
      ImageIcon icon = gpi.getImageIcon();
      if(icon == null) continue;
      JToggleButton btn = new JToggleButton(
        new ImageIcon(icon.getImage().getScaledInstance(getImageSize(),getImageSize(),0))
      );
      btn.setToolTipText(gpi.getPieceName());
      // The palette listens to every button, and outside listeners are told through fireListeners.
      btn.addItemListener(this);
      add(btn);
    }
  }

  /** listeners of the palette receive the events of all buttons */
  public void addItemListener(final ItemListener l) {
    if(!listeners.contains(l))
      listeners.add(l);
  }
  public void removeItemListener(final ItemListener l) { listeners.remove(l); }

  /** return the selected buttons */
  public Object[] getSelectedObjects() {
    ArrayList sels = new ArrayList();
    for(int n=0;n<getComponentCount();n++) {
      // The cast relies on fillPieceList adding nothing but JToggleButtons.
      JToggleButton btn = (JToggleButton)getComponent(n);
      if(btn.isSelected()) sels.add(btn);
    }
    // Returns the selected buttons themselves, not their GamePieceInfo, and an empty array when
    // nothing is selected.
    return sels.toArray();
  }

  /** create new source of event as us, not the button */
  protected void fireListeners(final ItemEvent e) {
    for(int n=0;n<getComponentCount();n++) {
      JToggleButton btn = (JToggleButton)getComponent(n);
      if(btn == e.getSource()) {
        // The rebuilt event has the palette as its source and the button as its item, and keeps
        // the original event id and state change.
        ItemEvent ie = new ItemEvent(this,e.getID(),btn,e.getStateChange());
        for(int m=0;m<listeners.size();m++) ((ItemListener)listeners.get(m)).itemStateChanged(ie);
      }
    }
  }

  /** if not multiselect, clear all but selected */
  public void itemStateChanged(final ItemEvent e) {
    // Runs for both SELECTED and DESELECTED events, and listeners receive the event only after the
    // other buttons have been cleared.
    if(!multiSelect && e.getStateChange() == ItemEvent.SELECTED) {
      for(int n=0;n<getComponentCount();n++) {
        JToggleButton btn = (JToggleButton)getComponent(n);
        if(btn != e.getSource()) btn.setSelected(false);
      }
    }
    fireListeners(e);
  }

}
