/*
 * A draggable colored dot that lives on a GameBoard. Its constructors register an inner mouse
 * handler that moves the dot with the pointer while the primary button is held, then on release
 * snap it onto the center of the board cell under its middle. The board is found only through the
 * parent container, so every board-related method does nothing when the dot is not a direct child
 * of a GameBoard. saveBoardLocation and moveToSavedLocation work as a pair: the first records a
 * cell, and the second returns the dot there once and then forgets it.
 */
package gub.board;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.ColorDot;

public class GUBColorDot extends ColorDot
{
  private static final long serialVersionUID = -8565762305621718082L;
  /**
   * Cell recorded by saveBoardLocation; null when nothing is saved or after moveToSavedLocation
   * has used it.
   */
  BoardLocation savedPosition;

  public GUBColorDot(Color color, int size)
  {
    this(color, size, size, true);
  }
  
  public GUBColorDot(Color color, int size, boolean showBorder)
  {
    this(color, size, size, showBorder);
  }
  
  public GUBColorDot(Color color, int width, int height, boolean showBorder)
  {
    super(color, width, height, showBorder);

    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
    // Create an object that will handle mouse move events for this object
    DragPiece handlePiece = new DragPiece();
    if (handlePiece != null) {
      addMouseMotionListener(handlePiece);
      addMouseListener(handlePiece);
    }
  }
  
  public void setSize(int size)
  {
    setSize(new Dimension(size, size));
  }
  
  public GameBoard getGameBoard()
  {
    if(getParent() instanceof GameBoard)
      return (GameBoard)getParent();
    return null;
  } // getGameBoard()
  
  public void snapToBoardLocation()
  {
    GameBoard gameBoard = getGameBoard();
    if(gameBoard==null)
      return;
    // The cell is looked up from the dot's center: for a 20-pixel dot at (100, 40) the probe point
    // is (110, 50).
    BoardLocation loc = gameBoard.calcBoardLocation(getX() + getSize().width/2, getY() + getSize().height/2);
    if(loc==null)
      return;
    // Half the size is subtracted so the dot's center, not its top-left corner, lands on the cell
    // center.
    Point pt = gameBoard.getCenterOfBoardLocation(loc.x, loc.y);
    if(pt!=null) {
      pt.x -= getSize().width/2;
      pt.y -= getSize().height/2;
      setLocation(pt.x, pt.y);
    }
  }
  
  public void saveBoardLocation()
  {
    GameBoard gameBoard = getGameBoard();
    savedPosition = null;
    if(gameBoard==null)
      return;
    // Records the cell under the dot's center, the same probe point snapToBoardLocation uses.
    savedPosition = gameBoard.calcBoardLocation(getX() + getSize().width/2, getY() + getSize().height/2);
  }

  public void moveToSavedLocation()
  {
    GameBoard gameBoard = getGameBoard();
    if(gameBoard==null || savedPosition==null)
      return;
    Point pt = gameBoard.getCenterOfBoardLocation(savedPosition.x, savedPosition.y);
    if(pt!=null) {
      pt.x -= getSize().width/2;
      pt.y -= getSize().height/2;
      setLocation(pt.x, pt.y);
    }
    // Cleared even when the board returned no point, so a saved cell is used at most once.
    savedPosition = null;
  }
  
  // *******************************************************************************
  // USER INPUT
  // *******************************************************************************
  /**
  * Handle Mouse move events for the whole thing
  **/
  class DragPiece extends MouseAdapter implements MouseMotionListener
  {
    /**
     * True from an accepted press until release; while false, drag and move events leave the dot
     * where it is.
     */
    private boolean captured = false;
    /**
     * startX and startY hold the press point in the dot's own coordinates; origX and origY hold
     * the dot's location in its parent.
     */
    private int startX;
    private int startY;
    private int origX;
    private int origY;

    /**
     * Called when a mouse button is pressed and the mouse is moved
     * 
     * @param e
     */
    public void mouseDragged(MouseEvent e)
    {
      if(captured) {
        Point p = getLocation();
        // Event coordinates are relative to the dot, which moves with the pointer, so the press
        // point stays the anchor. Pressing at (10, 10) in a dot at (100, 100) and moving 5 right
        // gives x = 15 and dx = 5, the dot goes to (105, 100), and startX works back to 10.
        int dx = e.getX() - startX;
        int dy = e.getY() - startY;
        origX = origX + dx;
        origY = origY + dy;
        setLocation(origX, origY);
        startX = e.getX();
        startY = e.getY();
        startX -= dx;
        startY -= dy;
        // The parent is repainted so the area the dot just left is redrawn.
        Container parent = getParent();
        if(parent!=null)
          parent.repaint();
      }
    }

    /**
     * Called when the mouse is moved
     * 
     * @param e
     */
    public void mouseMoved(MouseEvent e)
    {
      if(captured) {
        Point p = getLocation();
        int dx = e.getX() - startX;
        int dy = e.getY() - startY;
        origX = origX + dx;
        origY = origY + dy;
        setLocation(origX, origY);
        startX = e.getX();
        startY = e.getY();
        startX -= dx;
        startY -= dy;
        Container parent = getParent();
        if(parent!=null)
          parent.repaint();
      }
    }

    /**
     * Start dragging unless this is a popup or a non-primary button press
     * 
     * @param e
     */
    public void mousePressed(MouseEvent e)
    {
      // Filter multiple click events
      if (e.getClickCount() > 1)
        return;
      
      /**
       * Filter out pop-up requests and right/middle button presses.
       */
      if (e.isPopupTrigger()
      || ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
      || ((e.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)
      ) {
        return;
      }
      System.out.println("mousePressed e = " + e);
      // The press point inside the dot and the dot's current location become the base for all
      // later movement.
      captured = true;
      startX = e.getX();
      startY = e.getY();
      Point p = getLocation();
      origX = p.x;
      origY = p.y;
    }

    /**
     * Snap to the nearest board location when finished
     * 
     * @param e
     */
    public void mouseReleased(MouseEvent e) {
      if(captured) {
        Point p = getLocation();
        int dx = e.getX() - startX;
        int dy = e.getY() - startY;
        // Applies any offset left since the last drag event before snapping.
        setLocation(p.x + dx, p.y + dy);
        Container parent = getParent();
        if(parent!=null) {
          // Snapping is tried only with a parent, and snapToBoardLocation further requires that
          // parent to be a GameBoard.
          snapToBoardLocation();
          parent.repaint();
        }
        // Cleared last so that later motion events no longer move the dot.
        captured = false;
      }
    }
  } // class DragPiece
  
}
