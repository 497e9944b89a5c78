/*
 * Opens a "Battle Board" frame holding a BattleBoardPanel built from null arguments, a false flag
 * and the label "Test", then sizes it with pack and shows it. main only constructs the frame.
 */
package gub.plugins.game.fne;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * A test class that basically loads the Battle Board and runs with it.
 */
public class BBTestDlg extends JFrame {
    public BBTestDlg() {
        super("Battle Board");
        getContentPane().setLayout(new BorderLayout());
        BattleBoardPanel bbp=new BattleBoardPanel(null,null,false,null,"Test");
        
        getContentPane().add(bbp);
        
        pack();
        show();
    }
    
    public static void main(String[] args) {
        new BBTestDlg();
    }
}
