/*
 * Shows the attribute dialog for a single AttributeContainer. The GameController constructors take
 * the frame and column list from the controller, and the shortest one makes the dialog modal. init
 * builds a GamePieceAttributeTableModel from the stored column list, then packs, centres and shows
 * the dialog. A modal dialog therefore keeps the constructor from returning until it is closed.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.awt.event.ActionListener;

import pd.sgbeal.ui.UIUtils;

public class SinglePieceAttributeDlg extends AttributeDlg implements ActionListener {
    GamePlugin.ColumnDescriptionList colList;

    public SinglePieceAttributeDlg(Frame owner, GamePlugin.ColumnDescriptionList colList, AttributeContainer ac, String attribs[], String label, boolean modal) {
        super(owner, label, modal);
        // colList must be set before init runs, because init builds the table model from it.
        this.colList = colList;
        init(ac, attribs);
    }
    public SinglePieceAttributeDlg(GameController gc, AttributeContainer ac, String attribs[], String label, boolean modal) {
        this(gc.getGamePanel().getFrame(), gc.getGamePlugin().getColumnsList(), ac, attribs, label, modal);
    }
    public SinglePieceAttributeDlg(GameController gc, AttributeContainer ac, String attribs[], String label) {
        this(gc, ac, attribs, label, true);
    }

    protected void init(AttributeContainer ac, String attribs[]) {
        init(new GamePieceAttributeTableModel(colList, ac, attribs));
        pack();
        UIUtils.centerDialog(this);
        show();
    }
}
