/*
 * Base frame for order dialogs that records how it was closed. cancelDlg marks an outside cancel,
 * lets a subclass save through saveOrders and then disposes, while the close box and closeDlg only
 * dispose, without saving.
 */
package gub.plugins.game.sfb;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class DecisionDlg extends JFrame {
    public static int CANCEL_DLG = 0;
    public static int OUTSIDE_CANCEL_DLG = 1;

    /**
     * Defaults to 0, the same value as CANCEL_DLG, until setActionCode runs.
     */
    protected int actionCode;

    public DecisionDlg(Frame frame, String title, boolean modal) {
        super(title);

        addWindowListener(new CloseListener());
    }

    public int getActionCode() {
        return actionCode;
    }

    protected void setActionCode(int i) {
        actionCode = i;
    }

    class CloseListener extends WindowAdapter {
        public void windowClosing(WindowEvent we) {
            closeDlg();
        }
    }

    /**
     * Mark the dialog as cancelled from outside, save the orders and close the
     * dialog.
     */
    public void cancelDlg() {
        // The code is set before saveOrders runs, so an override can see that the cancel came from
        // outside.
        setActionCode(OUTSIDE_CANCEL_DLG);
        saveOrders();
        closeDlg();
    }

    /**
     * Override this
     */
    protected void saveOrders() {
    	
    }

    /**
     * Just close the dialog and dispose of it. Don't save anything.
     */
    public void closeDlg() {
        dispose();
    }

}
