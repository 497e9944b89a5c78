/*
 * Shows a modal dialog that lists the given pieces for the user to pick one or, by default,
 * several. init shows the dialog, so the constructor returns only after it is dismissed. OK
 * unwraps each selected GamePieceListInfo into its GamePiece and stores them in selected. Any
 * other command leaves selected untouched, which means null unless a previous OK set it.
 */
package gub.gp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class SelectPieceDlg extends JDialog implements ActionListener {
    Vector      gps;
    GamePiece   selected[];
    JList       pieceList;

    public SelectPieceDlg(Frame parent, String title, Vector gps) {
        this(parent, title, gps, true);
    }
    public SelectPieceDlg(Frame parent, String title, Vector gps, boolean isMultiSelect) {
        super(parent, title, true);
        this.gps = gps;
        init(isMultiSelect);
    }

    protected void init(boolean isMultiSelect) {
        pieceList = new JList(GamePieceListInfo.createGamePieceListInfo(gps));
        pieceList.setSelectionMode(isMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                                                   ListSelectionModel.SINGLE_SELECTION);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(pieceList), BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
        pack();
        UIUtils.centerDialog(this);
        show();
    }

    /**
     * Returns the first chosen piece, or null when the user chose nothing or cancelled.
     */
    public GamePiece getSelectedPiece() {
        if (selected == null) return null;
        return selected[0];
    }
    public GamePiece[] getSelectedPieces() {
        return selected;
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("OK")) {
            // The selected values are the GamePieceListInfo wrappers built in init, in list order;
            // an empty selection stores null rather than an empty array.
            Object objs[] = pieceList.getSelectedValues();
            if (objs.length == 0) {
                selected = null;
            } else {
                selected = new GamePiece[objs.length];
                for (int i=0; i<objs.length; i++) {
                    selected[i] = ((GamePieceListInfo)objs[i]).getGamePiece();
                }
            }
            dispose();
        } else {
            dispose();
        }
    }
}
