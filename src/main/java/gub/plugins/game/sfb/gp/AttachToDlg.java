/*
 * Shows a modal two-list chooser that lets the user pick which other game pieces are attached to a
 * given piece. The constructor builds the layout, fills the left list with candidate pieces from
 * the game controller and the right list with the entries passed in, then shows the dialog.
 * Because the dialog is modal, that call blocks until OK or Cancel disposes it. The Add and Remove
 * buttons move the selected GamePieceSelectInfo entries between the two list models. Once the
 * constructor returns, the caller reads wasCancelled and getAttached to learn the outcome.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AttachToDlg extends JDialog implements ActionListener {
    static final String ACTION_ADD = "ACTION_ADD";
    static final String ACTION_REMOVE = "ACTION_REMOVE";
    
    GameController gc;
    /**
     * Starts true and is cleared only by the OK command, so closing the window any other way also
     * counts as cancelled.
     */
    boolean wasCancelled = true;
    JList availList;
    JList attachedList;
    GamePiece gp;
    
    /**
     * The dialog is modal and init ends by showing it, so this constructor does not return until
     * the user has closed the dialog.
     */
    public AttachToDlg(Frame frame, String title, GameController gc, Vector attached, GamePiece gp) {
        super(frame, title, true);
        this.gc = gc;
        this.gp = gp;
        init(attached);
    }
    
    protected void init(Vector attached) {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
        
        JPanel buttonsPanel = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new GridLayout(2,1));
        JButton btn = new JButton("Add >>");
        btn.setActionCommand(ACTION_ADD);
        btn.addActionListener(this);
        btn.setMnemonic('A');
        buttons.add(btn);
        
        JPanel lists1 = new JPanel();
        lists1.setLayout(new BoxLayout(lists1, BoxLayout.X_AXIS));
        
        availList = new JList(new DefaultListModel());
        attachedList = new JList(new DefaultListModel());
        
        // Both lists are filled from the same attached vector, so a piece that is already attached
        // is shown on the right rather than being offered again on the left.
        fillAvailList(availList, attached);
        fillAttachedList(attachedList, attached);
        
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel("Available Pieces:"), BorderLayout.NORTH);
        p.add(new JScrollPane(availList), BorderLayout.CENTER);
        
        buttonsPanel.add(buttons, BorderLayout.NORTH);
        
        lists1.add(p);
        lists1.add(buttonsPanel);
        
        p = new JPanel(new BorderLayout());
        p.add(new JLabel("Attached Pieces:"), BorderLayout.NORTH);
        p.add(new JScrollPane(attachedList), BorderLayout.CENTER);
        lists1.add(p);
        
        btn = new JButton("<< Remove");
        btn.setActionCommand(ACTION_REMOVE);
        btn.addActionListener(this);
        btn.setMnemonic('R');
        buttons.add(btn);
        
        getContentPane().add(lists1, BorderLayout.CENTER);
        pack();
        UIUtils.centerDialog(this);
        
        // This must stay the last step: the modal show blocks, and every component has to exist
        // before it is called.
        show();
    }
    
    /**
     * Gathers the candidates for the left list from the controller's on-board pieces and then its
     * off-board pieces, each wrapped as an id and label pair.
     */
    protected void fillAvailList(JList list, Vector attached) {
        Vector onBoard = gc.getGamePieces(true);
        DefaultListModel model = (DefaultListModel) list.getModel();
        if (onBoard != null) {
            GamePieceSelectInfo gpsi;
            for (int i = 0; i < onBoard.size(); i++) {
                GamePiece tmp = (GamePiece) onBoard.elementAt(i);
                gpsi = new GamePieceSelectInfo(tmp.getID(), tmp.getLabel());
                // Skips the piece being edited, so it cannot be attached to itself, and skips
                // entries the attached vector contains. That match relies on GamePieceSelectInfo
                // equality because a new wrapper is built here.
                if (!gp.getID().equals(tmp.getID()) && (attached==null || !attached.contains(gpsi))) {
                    model.addElement(gpsi);
                }
            }
        }
        // Off-board pieces are appended with the same tests for self and for already attached.
        onBoard = gc.getOffBoardGamePieces(true);
        if (onBoard != null) {
            GamePieceSelectInfo gpsi2;
            for (int i = 0; i < onBoard.size(); i++) {
                GamePiece tmp = (GamePiece) onBoard.elementAt(i);
                gpsi2 = new GamePieceSelectInfo(tmp.getID(), tmp.getLabel());
                if (!gp.getID().equals(tmp.getID()) && (attached==null || !attached.contains(gpsi2))) {
                    model.addElement(gpsi2);
                }
            }
        }
    }
    
    protected void fillAttachedList(JList list, Vector attached) {
        DefaultListModel model = (DefaultListModel) list.getModel();
        if (attached != null) {
            for (int i = 0; i < attached.size(); i++) {
                // Looks up each attached id to refresh the label in place on the caller's own
                // entry. If no piece is found, the stored label is kept.
                GamePiece tmp = gc.getGamePiece(((GamePieceSelectInfo) attached.elementAt(i)).getId());
                if (tmp != null) {
                    ((GamePieceSelectInfo) attached.elementAt(i)).setLabel(tmp.getLabel());
                }
                model.addElement(attached.elementAt(i));
            }
        }
    }
    
    public boolean wasCancelled() {
        return wasCancelled;
    }
    
    /**
     * Copies the right-hand model into a new Vector in display order; entries that were added
     * later come after the original ones.
     */
    public Vector getAttached() {
        DefaultListModel model = (DefaultListModel) attachedList.getModel();
        Vector v = new Vector();
        for (int i = 0; i < model.size(); i++) {
            v.addElement(model.elementAt(i));
        }
        return v;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_ADD)) {
            Object[] adds = availList.getSelectedValues();
            DefaultListModel attachedModel = (DefaultListModel) attachedList.getModel();
            DefaultListModel availModel = (DefaultListModel) availList.getModel();
            // Does nothing when nothing is selected. Otherwise each selected entry is removed from
            // the source model and appended to the end of the other one.
            if (adds == null || adds.length == 0) return;
            for (int i = 0; i < adds.length; i++) {
                availModel.removeElement(adds[i]);
                attachedModel.addElement(adds[i]);
            }
        } 
        else if (e.getActionCommand().equals(ACTION_REMOVE)) {
            Object[] removes = attachedList.getSelectedValues();
            DefaultListModel attachedModel = (DefaultListModel) attachedList.getModel();
            DefaultListModel availModel = (DefaultListModel) availList.getModel();
            if (removes == null || removes.length == 0) return;
            for (int i = 0; i < removes.length; i++) {
                attachedModel.removeElement(removes[i]);
                availModel.addElement(removes[i]);
            }
        } 
        else if (e.getActionCommand().equals("OK")) {
            // This is the only path that reports acceptance; CANCEL just disposes and leaves the
            // flag true.
            wasCancelled = false;
            dispose();
        }
        else if (e.getActionCommand().equals("CANCEL")) {
            dispose();
        }
    }
}
