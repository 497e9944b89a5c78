/*
 * Shows a table of attribute rows for the game pieces accepted by a subclass's filter, with an
 * optional image above it. The table model is filled once at construction from all game pieces.
 * After that it is kept current through the MultiPiecePanel callbacks: adds are checked against
 * the filter again, while updates, removals and clears are forwarded to the model.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceAttributeTableModel;
import gub.gpanel.MultiPiecePanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public abstract class UnitTypePanel extends JPanel implements MultiPiecePanel {

    GameController gc;
    JTable table;

    public UnitTypePanel(final GameController gc) {
        this.gc = gc;
        // init runs from the constructor, so subclass implementations of matchesListFilter,
        // getAttributesList and getTopImage are called before the subclass's fields are
        // initialized and must not rely on them.
        init(gc);
    }

    protected void init(final GameController gc) {
        Vector gamePieces = gc.getGamePieces(true);
        MultiGamePieceAttributeTableModel model;
        ArrayList a;
        a = new ArrayList();

        for (int i = 0; i < gamePieces.size(); i++) {
            // Only the attribute objects of accepted pieces go into the model, in the controller's
            // list order.
            if (matchesListFilter(((GamePiece) gamePieces.elementAt(i)))) {
                a.add(((GamePiece) gamePieces.elementAt(i)).getAttributeObject());
            }
        }

        model = new MultiGamePieceAttributeTableModel(gc, a, getAttributesList(), true);
        table = new JTable(model);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ImageIcon topImg = getTopImage();
        if (topImg != null) {
            JLabel label = new JLabel(topImg, SwingConstants.CENTER);
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            add(label, BorderLayout.NORTH);
        }
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public GameController getGameController() {
        return gc;
    }

    public MultiGamePieceAttributeTableModel getTableModel() {
        return (MultiGamePieceAttributeTableModel) table.getModel();
    }

    protected abstract boolean matchesListFilter(final GamePiece piece);

    protected abstract String[] getAttributesList();

    protected abstract ImageIcon getTopImage();

    public int getNumOfPieces() {
        return table.getRowCount();
    }

    public void addPiece(final GamePieceAttributes piece) {
        GamePiece real = gc.getGamePiece(piece.getID());

        // Filters on the live piece looked up by ID, not on the attributes passed in; an ID the
        // controller doesn't know is ignored.
        if (real == null || !matchesListFilter(real)) {
            return;
        }
        getTableModel().addPiece(piece);
    }

    @Override
    public void selectPiece(final GamePieceAttributes piece) {
        // A negative row means the piece isn't listed, and the current selection is left alone.
        // Otherwise that row becomes the only selected one.
        int row = getTableModel().findPiece(piece.getID());

        if (row >= 0) {
            table.clearSelection();
            table.addRowSelectionInterval(row, row);
        }
    }

    @Override
    public void renamePiece(final String oldID, final String newID) {
    }

    @Override
    public boolean updatePiece(final GamePieceAttributes piece) {
        // Always returns false after forwarding the update to the model.
        getTableModel().updatePiece(piece);
        return false;
    }

    @Override
    public void removePiece(final GamePieceAttributes piece) {
        getTableModel().removePiece(piece);
    }

    public void clearPieceList() {
        getTableModel().clearPieceList();
    }

}
