/*
 * Shows a non-modal dialog where the user picks the two ends of a range and passes the result to a
 * callback supplied by the caller. Each end is either a game piece chosen from a combo list or a
 * board location typed in as text. The constructor builds and shows the dialog at once. The pieces
 * Vector is filled before either JTextComboPanel is created, and both panels share it. On OK both
 * fields are checked against the game board's map; then AddEntry.execute receives this dialog,
 * reads the choices back through getFrom and getTo, and the dialog is disposed.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pd.pfranz.ui.JTextComboPanel;
import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddRangeTracker extends JDialog implements ActionListener {
    AddEntry exec;
    /**
     * Holds display wrappers for every piece the controller returns; this same Vector backs both
     * combo lists and is handed back to a field when its Position box is unchecked.
     */
    Vector pieces=new Vector();
    JTextComboPanel from,to;
    GameController gc;
    
    public AddRangeTracker(Frame parent,String s,GameController gc,AddEntry exec) {
        super(parent,s,false);
        this.gc=gc;
        this.exec=exec;
        init();
    }

    public RangeTracker.Position getFrom() {
        return getRangeTracker(from);
    }

    public RangeTracker.Position getTo() {
        return getRangeTracker(to);
    }

    /**
     * Builds a Position from one field: typed text is parsed by the board map into an absolute
     * location, while a combo choice becomes a piece-relative Position holding that piece's ID. A
     * parse failure prints the trace and returns null, so callers validate first, as
     * actionPerformed does.
     */
    protected RangeTracker.Position getRangeTracker(JTextComboPanel p) {
        if(p.isTextField()) {
            try {
                return new RangeTracker.Position(gc.getGameBoard().getMap().convertStringToBoardLocation(p.getText()));
            } catch(Throwable e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return new RangeTracker.Position(((GamePieceName)p.getSelectedItem()).getGamePiece().getID());
        }
    }
    
    /**
     * Uses the same parsing as getRangeTracker but builds no Position: text the map rejects, by
     * throwing or by returning null, counts as invalid, and a combo selection is always accepted.
     */
    protected boolean isValid(JTextComboPanel p) {
        if(p.isTextField()) {
            try {
                return gc.getGameBoard().getMap().convertStringToBoardLocation(p.getText())!=null;
            } catch(Throwable e) {
                return false;
            }
        } else { // combo box
            return true;
        }
    }
    
    protected void init() {
        JPanel p=new JPanel();
        JPanel p1=new JPanel(new BorderLayout());
        // Must run before the two panels are built, because each is constructed from the pieces
        // Vector.
        fillPieces(gc);
        from=new JTextComboPanel(pieces);
        to=new JTextComboPanel(pieces);
        JCheckBox cb=new JCheckBox(" Position ");
        cb.addItemListener(new TogglePosition(from));
        p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
        p1.add(new JLabel("From : "),BorderLayout.WEST);
        p1.add(from,BorderLayout.CENTER);
        p1.add(cb,BorderLayout.EAST);
        p.add(p1);
        JPanel p2=new JPanel(new BorderLayout());
        JCheckBox cb2=new JCheckBox(" Position ");
        p2.add(new JLabel("To : "),BorderLayout.WEST);
        p2.add(to,BorderLayout.CENTER);
        p2.add(cb2,BorderLayout.EAST);
        cb2.addItemListener(new TogglePosition(to));
        p.add(p2);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p,BorderLayout.NORTH);
        getContentPane().add(UIUtil.getOkCancelButtons(this,this),BorderLayout.SOUTH);
        pack();
        UIUtils.centerDialog(this);
        show();
    }

    /**
     * Each checkbox gets its own toggle bound to one field. The flag flips on every item event
     * instead of reading the checkbox, so it starts false to match an unchecked box. Checking
     * clears the field's text; unchecking restores the piece list.
     */
    class TogglePosition implements ItemListener {
        boolean position;
        JTextComboPanel p;
        
        public TogglePosition(JTextComboPanel p) {
            this.p=p; 
        }
                
        public void itemStateChanged(ItemEvent e) {
            position=!position;
            if(position) {
                p.setText("");
            } else {
                p.setData(pieces);
            }
        }
    }
    
    /**
     * A null result from the controller leaves the list empty instead of failing.
     */
    protected void fillPieces(GameController gc) {
        Vector v=gc.getGamePieces(true);
        if(v==null)
            return;
        for(int i=0;i<v.size();i++)
            pieces.addElement(new GamePieceName((GamePiece)v.elementAt(i)));
    }
    
    public void actionPerformed(ActionEvent ev) {
        // CANCEL and OK are tested separately, and each command matches only one of the two
        // branches.
        if("CANCEL".equals(ev.getActionCommand())) {
            dispose();
        }
        // A failing field keeps the dialog open and shows an error over that field. The callback
        // runs only when both ends parse, and it runs before dispose so it can still read the
        // fields.
        if("OK".equals(ev.getActionCommand())) {
            if(!isValid(from)) {
                JOptionPane.showMessageDialog(from,"From position has invalid format!","Invalid Format",JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(!isValid(to)) {
                JOptionPane.showMessageDialog(to,"To position has invalid format!","Invalid Format",JOptionPane.ERROR_MESSAGE);
                return;
            }
            exec.execute(this);
            dispose();
        }
    }

    // Wrapper of GamePiece to work with JTextComboPanel and display its label
    public static class GamePieceName {
        GamePiece gp;
        
        public GamePieceName(GamePiece gp) {
            this.gp=gp;
        }
        
        public GamePiece getGamePiece() {
            return gp;
        }
        
        public String toString() {
            return gp!=null?gp.getLabel():"";
        }
    }
    
    /**
     * Called once for each accepted OK; the dialog is passed so the implementer can call getFrom
     * and getTo.
     */
    interface AddEntry {
        void execute(AddRangeTracker art);
    }
}
