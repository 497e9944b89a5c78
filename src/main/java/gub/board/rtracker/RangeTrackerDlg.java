/*
 * Puts a RangeTrackerPanel for the tracker list named "Dialog" inside a non-modal dialog and adds
 * a Close button to the panel's own button column. Both Close and the window's close box only hide
 * the dialog, so the dialog and its panel stay alive and can be shown again.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * RangeTrackerDlg is the component that displays the list of range trackers.
 */

public class RangeTrackerDlg extends JDialog implements ActionListener,RestoreSavePosition{
    static final String CLOSE_ACTION="CLOSE_ACTION";
    
    public RangeTrackerDlg(Frame parent,String s,GameController gc) {
        super(parent, s, false);
        init(gc);
    }
    
    protected void init(GameController gc) {        
        RangeTrackerPanel rtp=new RangeTrackerPanel("Dialog",gc);
        JPanel b=rtp.getButtonPanel();
        JButton close=new JButton("Close");
        close.setActionCommand(CLOSE_ACTION);
        close.addActionListener(this);
        close.setMnemonic('C');
        // The button goes below the panel's Add and Delete buttons, because that panel stacks its
        // buttons vertically.
        b.add(close);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(rtp,BorderLayout.CENTER);
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);        
        pack();
        show();
    }
    
    /**
     * This is the fixed name the window reports through RestoreSavePosition.
     */
    public String getWindowName() {
        return "RangeTracker";
    }
    
    public void actionPerformed(ActionEvent ev) {
        if(CLOSE_ACTION.equals(ev.getActionCommand())) {
            hide();
        }
    }
}
