/*
 * Single-column Swing table that shows a Vector of game pieces as images, one piece per row, with
 * the column header set to a given name. The nested model keeps the caller's Vector itself, so add
 * and remove go through the model, change that same Vector and fire a structure change each time.
 * A custom renderer draws each piece's scaled icon without text, row height tracks twice the game
 * board's cell size, and a popup-trigger click asks the piece under the mouse to show its own
 * popup menu.
 */
package gub.gp;

import gub.GameController;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class GamePieceTable extends JTable {

    Vector gamePiecesRenderrer;
    GamePieceCellRenderrer renderrer;
	/**
	 * Reused for every popup hit test instead of creating a new point for each event.
	 */
	Point pt = new Point();
    
    public static GamePieceTable createTable(GameController gc, Vector gamePieces, String name) {
        // The model stores the given Vector by reference, so the table and the caller share one
        // list.
        return new GamePieceTable(new GamePieceTableModel(gc, gamePieces, name));
    }
    
    protected GamePieceTable(GamePieceTableModel model) {
        super(model);
        model.getGamePieces();
        renderrer = new GamePieceCellRenderrer();
        
		// Enabling these masks makes processMouseEvent receive mouse events even when no mouse
		// listener is registered.
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        
		setRowSelectionAllowed(true);
        
    }
    
    /**
     * These wrappers cast the model to GamePieceTableModel, which holds because the only
     * constructor takes that type.
     */
    public void addPiece(GamePiece piece) {
        GamePieceTableModel model =(GamePieceTableModel)getModel();
        model.addPiece(piece);
    }
    
    public void removePiece(GamePiece piece) {
        GamePieceTableModel model =(GamePieceTableModel)getModel();
        model.removePiece(piece);
    }
    public GamePiece getPiece(int row) {
        GamePieceTableModel model =(GamePieceTableModel)getModel();
        return model.getPiece(row);
    }
    public int getNumOfPieces() {
        GamePieceTableModel model =(GamePieceTableModel)getModel();
        return model.getNumOfPieces();
    }
    
    public void setGamePieces(Vector gamePieces) {
        GamePieceTableModel model =(GamePieceTableModel)getModel();
        model.setGamePieces(gamePieces);    
    }
    
    public Vector getGamePieces() {
        GamePieceTableModel model =(GamePieceTableModel)getModel();
        return model.getGamePieces();
    }
    
    protected static class GamePieceTableModel extends AbstractTableModel {
        private Vector gamePieces;
        private GameController gc;
        private String name;
    
        public GamePieceTableModel() {
            System.out.println("Default Constructor called");
        }
    
    
        public GamePieceTableModel(GameController gc, Vector gamePieces, String name) {
            this.gc = gc;
            this.gamePieces = gamePieces;
            this.name = name;
        }        
        
        public void addPiece(GamePiece piece) {
            // Pieces are matched by getID with equals, so a piece whose ID is already present is
            // ignored; the piece passed in must have a non-null ID.
            int index = findPiece(piece);
            if (index >= 0)
                return;
            gamePieces.addElement(piece);
            // A structure change rebuilds the single column as well as the rows.
            fireTableStructureChanged();            
        }
        
        public void removePiece(GamePiece piece) {
            int index = findPiece(piece);
            if (index < 0)
                return;
            gamePieces.removeElementAt(index);
            fireTableStructureChanged();              
        }
        
        public int findPiece(GamePiece piece) {
            if (gamePieces == null)
                return -1;
            for (int i = 0; i < gamePieces.size(); i++) {
                GamePiece p = (GamePiece)gamePieces.elementAt(i);
                if (piece.getID().equals(p.getID()))
                    return i;

            }
            return -1;
        }
    
        public void setGamePieces(Vector gamePieces) {
            this.gamePieces = gamePieces;
            fireTableStructureChanged();
        }
    
        public Vector getGamePieces() {
            return gamePieces;
        }
        
        /**
         * Out-of-range rows, including the -1 that rowAtPoint returns when a click misses every
         * row, give null instead of throwing.
         */
        public GamePiece getPiece(int row) {
            if (row >= 0 && row < gamePieces.size())
                return (GamePiece)gamePieces.elementAt(row);
            else
                return null;
                    
        }
        
        public int getNumOfPieces() {
            return gamePieces.size();
        }
        
        public GameController getGameController() {
            return gc;
        }
        
        /**
         * Every column index reports the same name, and with one column that name is the header
         * text.
         */
        public String getColumnName(int col) {
            return name;
        }
        
        
    
        public int getColumnCount() {
            return 1;
        }
    
        public int getRowCount() {
            if (gamePieces == null)
                return 0;
            return gamePieces.size();
        }
                
        /**
         * The cell value is the GamePiece itself; the renderer turns it into an icon.
         */
        public Object getValueAt(int row, int col) {
            return gamePieces.elementAt(row);
        }
    
        /**
         * Cells are read-only, and setValueAt below deliberately does nothing.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    
        public void setValueAt(Object aValue,  int row,  int column) {
        }
    
    }
    
    /**
     * Keeps the default renderer's selection and focus colouring, then replaces the text with the
     * piece's scaled icon; every cell value must be a GamePiece.
     */
    public class GamePieceCellRenderrer extends DefaultTableCellRenderer {

        /**
        * Returns a label showing the game piece's scaled image without text.
        *
        * @param table  the <code>JTable</code>
        * @param value  the game piece shown in the cell at
        *			<code>[row, column]</code>
        * @param isSelected true if cell is selected
        * @param hasFocus true if cell has focus
        * @param row  the row of the cell to render
        * @param column the column of the cell to render
        * @return the cell renderer component
        */
        public Component getTableCellRendererComponent(JTable table, Object value,       
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            JLabel label = (JLabel)c;
            GamePiece g = (GamePiece)value;
            label.setIcon(g.getScaledImageIcon());
            label.setText("");
            return c;
        } // getTableCellRendererComponent

    } // GamePieceCellRenderrer
    
    
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Row height is recomputed on every render call from the board's cell size; for example, a
        // cell size of 32 gives rows 64 pixels high.
        int size = ((GamePieceTableModel)getModel()).getGameController().getGameBoard().getCellSize();
        size *= 2;
        // setRowHeight is called only when the height changes, because every call makes the table
        // lay itself out again.
        if (getRowHeight() != size)
            setRowHeight(size);
        return renderrer;
    }
    
	protected void processMouseEvent(MouseEvent evt) {
        
		// Platforms differ on whether the popup trigger comes on press or on release, so every
		// mouse event is checked.
		if(evt.isPopupTrigger()) {
			// Find the row under the mouse.
			pt.x = evt.getX();
			pt.y = evt.getY();
			int n = rowAtPoint(pt);
            GamePieceTableModel model = (GamePieceTableModel)getModel();
			GamePiece piece = model.getPiece(n);
			if(piece != null)
				piece.popupMenu(this,evt.getX(), evt.getY());
            
		}
		// The event is always passed on, so normal selection and other listeners still work after
		// a popup.
		super.processMouseEvent(evt);        
    }
    
}
