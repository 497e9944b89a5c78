/*
 * Lists pieces that share a board position in an attribute table. Its buttons bring pieces to the
 * front or remove them, and it also handles commands that create and destroy stack pieces. Each
 * action maps the table's selected rows to the GamePieceAttributes at the same index in the
 * MultiGamePieceAttributeTableModel, then fetches the live GamePiece from the GameController by
 * ID. Actions that drop rows collect the row numbers, sort them and delete from the highest down.
 * A "Tops Only" checkbox starts checked and is applied at once, so stacked pieces start hidden.
 */
package gub.gp;

import gub.GameController;
import gub.Util;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.pfranz.util.SortUtil;

public class SamePositionListDlg extends MultiPieceAttributeDlg {
    public static final String ACTION_BRING_TO_TOP     = "ACTION_BRING_TO_TOP";
    public static final String ACTION_REMOVE           = "ACTION_REMOVE";
    public static final String ACTION_CREATE_STACK     = "ACTION_CREATE_STACK";
    public static final String ACTION_DESTROY_STACK    = "ACTION_DESTROY_STACK";
    public static final String ACTION_SHOW_TOPS_CHANGED= "ACTION_SHOW_TOPS_CHANGED";

    public SamePositionListDlg(Frame frame, GameController gc, GamePieceAttributes pieces[], String attribs[], String label, boolean modal) {
        super(frame, gc, pieces, attribs, label, modal);
    }
    public SamePositionListDlg(GameController gc, GamePieceAttributes pieces[], String attribs[], String label, boolean modal) {
        super(gc, pieces, attribs, label, modal);
    }
    public SamePositionListDlg(GameController gc, GamePieceAttributes pieces[], String attribs[], String label) {
        this(gc, pieces, attribs, label, true);
    }

    /**
     * Calls showTopsChanged, which reads the inherited table's model, so the table must already
     * exist when the superclass asks for buttons.
     */
    public void addButtons(JPanel panel) {
        JCheckBox jcb = new JCheckBox("Tops Only", true);
        jcb.setActionCommand(ACTION_SHOW_TOPS_CHANGED);
        jcb.addActionListener(this);
        panel.add(jcb);
        showTopsChanged(true);

        JButton b = new JButton("Bring To Top");
        b.addActionListener(this);
        b.setActionCommand(ACTION_BRING_TO_TOP);
        panel.add(b);
        b = new JButton("Remove");
        b.addActionListener(this);
        b.setActionCommand(ACTION_REMOVE);
        panel.add(b);
        super.addButtons(panel);
        // Runs after the superclass has added its controls, so every button in the panel gets zero
        // margins, the inherited ones included.
        for (int i=0; i<panel.getComponentCount(); i++) {
            if (panel.getComponent(i) instanceof JButton) {
                ((JButton)panel.getComponent(i)).setMargin(new Insets(0,0,0,0));
            }
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // The superclass sees every event first; the branches below react only to this class's
        // command strings.
        super.actionPerformed(evt);
        if (evt.getActionCommand().equals(ACTION_BRING_TO_TOP)) {
            JTable table = getTable();
            int rows[] = table.getSelectedRows();
            if (rows == null || rows.length == 0) return;
            for (int i=0; i<rows.length; i++) {
                // The selected view row is used directly as an index into the model's piece array.
                GamePieceAttributes gpa = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (gpa != null) {
                    GamePiece gp = gc.getGamePiece(gpa.getID());
                    gp.moveToFront();
                }
            }
        } else if (evt.getActionCommand().equals(ACTION_CREATE_STACK)) {
            JTable table = getTable();
            int rows[] = table.getSelectedRows();
            if (rows == null || rows.length == 0) return;
            // list holds the live pieces and id holds their IDs in the same order; pieces the
            // controller can't find are left out of both.
            Vector list= new Vector();
            Vector id  = new Vector();
            for (int i=0; i<rows.length; i++) {
                GamePieceAttributes gpa = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (gpa != null) {
                    GamePiece gp = gc.getGamePiece(gpa.getID());
                    if (gp != null) {
                        list.addElement(gp);
                        id.addElement(gpa.getID());
                    }
                }
            }
            String stackName = JOptionPane.showInputDialog(table, "Name of the Stack Piece:",
                                                           "", JOptionPane.PLAIN_MESSAGE);
            // Cancelling the name prompt creates nothing, and a name that is already some piece's
            // Label is rejected before any stack is made.
            if (stackName == null) return;
            if (gc.gamePieceExistsByAttribute("Label", stackName)) {
                JOptionPane.showMessageDialog(table,
                                              "Sorry but the name \"" + stackName + "\" is already used.");
                return;
            }
            // create a stack
            GamePiece stack = gc.getGamePlugin().createStackPiece(Util.getFirstFrame(this), list, stackName);
            // The new stack records its member IDs, and each member is then given the stack's ID,
            // so the link is kept in both directions.
            gc.addPieceToBoard(stack);
            stack.setStackPieceIds(id);
            // now go through each piece to set the stackID
            for (int i=0; i<list.size(); i++) {
                ((GamePiece)list.elementAt(i)).setStackPiece(stack.getID());
            }
        } else if (evt.getActionCommand().equals(ACTION_DESTROY_STACK)) {
            JTable table = getTable();
            int rows[] = table.getSelectedRows();
            if (rows == null || rows.length == 0) return;
            Vector removeIndices = new Vector();
            for (int i=0; i<rows.length; i++) {
                GamePieceAttributes gpa = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                // Only selected rows marked as stack pieces are handled; other selected rows are
                // left alone.
                if (gpa != null && gpa.isStackPiece()) {
                    GamePiece stack = gc.getGamePiece(gpa.getID());
                    if (stack == null) continue;
                    // search all the gamepieces to remove the stack
                    Vector v = stack.getStackPieceIds();
                    // Each member that still exists has its stack reference set to the empty
                    // string before the stack's ID list is emptied and the stack is discarded.
                    for (int j=0; j<v.size(); j++) {
                        GamePiece gp = gc.getGamePiece((String)v.elementAt(j));
                        if (gp != null) gp.setStackPiece("");
                    }
                    // wipe out the pieces that belong to the stack
                    stack.setStackPieceIds(new Vector());
                    // now remove the stack
                    stack.discardPiece();
                    removeIndices.addElement(new Integer(rows[i]));
                }
            }
            // Rows are sorted ascending and removed from the end so earlier removals don't shift
            // later ones. For rows 2 and 5, removing 5 first leaves row 2 in place, whereas
            // removing 2 first would move row 5 to index 4.
            SortUtil.bubbleSort(removeIndices, SortUtil.intCompare);
            // remove from the table
            for (int i=removeIndices.size() - 1; i>=0; i--) {
                ((MultiGamePieceAttributeTableModel)table.getModel()).removeGamePiece(((Integer)removeIndices.elementAt(i)).intValue());
            }
        } else if (evt.getActionCommand().equals(ACTION_REMOVE)) {
            JTable table = getTable();
            int rows[] = table.getSelectedRows();
            if (rows == null || rows.length == 0) return;
            Vector att = new Vector();
            // A row is queued for removal only when the piece's removePiece call returns true; a
            // refused removal keeps its row.
            for (int i=0; i<rows.length; i++) {
                GamePieceAttributes gpa = ((MultiGamePieceAttributeTableModel)table.getModel()).getGamePieces()[rows[i]];
                if (gpa != null) {
                    GamePiece gp = gc.getGamePiece(gpa.getID());
                    // now remove the gamepiece
                    if (gp.removePiece(table)) att.addElement(new Integer(rows[i]));
                }
            }
            SortUtil.bubbleSort(att, SortUtil.intCompare);
            // remove from the table
            for (int i=att.size() - 1; i>=0; i--) {
                ((MultiGamePieceAttributeTableModel)table.getModel()).removeGamePiece(((Integer)att.elementAt(i)).intValue());
            }
        } else if (evt.getActionCommand().equals(ACTION_SHOW_TOPS_CHANGED)) {
            // The checkbox's new state decides whether stacked pieces are hidden or added back.
            boolean selected = ((JCheckBox)evt.getSource()).isSelected();
            showTopsChanged(selected);
        }
    }

    /**
     * With tops set, i advances only when a row is kept, because removing row i shifts the next
     * row into i. For rows [stacked a, stacked b, c]: a is removed at 0, then b, then c stays at
     * 0, and the loop ends at i=1.
     */
    private void showTopsChanged(boolean tops) {
        MultiGamePieceAttributeTableModel model = (MultiGamePieceAttributeTableModel)table.getModel();
        if (tops) {
            for (int i=0; i<model.getRowCount(); ) {
                if (model.getGamePieceAttribute(i).inStack()) {
                    model.removeGamePiece(i);
                } else {
                    i++;
                }
            }
        } else {
            // Takes the board location from row 0. It asks the controller for pieces at that
            // location and adds back only the stacked ones, since unstacked pieces were never
            // filtered out. With no row left there is nothing to add back: removing a piece also
            // removes the pieces stacked in it.
            if (model.getRowCount() == 0) return;
            GamePieceAttributes gpa = model.getGamePieceAttribute(0);
            Vector v = gc.findGamePieceExistsByAttribute("boardLocation",
                                                         gpa.getBoardLocation(),
                                                         2);
            for (int i=0; i<v.size(); i++) {
                GamePieceAttributes gpa2 = ((GamePiece)v.get(i)).attribs;
                if (gpa2.inStack()) model.addPiece(gpa2);
            }
        }
    }
}
