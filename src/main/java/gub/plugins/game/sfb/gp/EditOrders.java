/*
 * Shows a modal plain-text editor preloaded with existing orders. After it closes, the caller
 * reads getOrders. A null result means the edit was cancelled, while any other value is the full
 * text the user confirmed with OK.
 */
package gub.plugins.game.sfb.gp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class EditOrders extends JDialog implements ActionListener {
    protected JTextArea orders;
    protected String newOrders;
    
    public EditOrders(Frame frame, String title, String orig) {
        super(frame, title, true);
        init(orig);
    }
    
    protected void init(String orig) {
        orders = new JTextArea();
        if (orig!=null)
            orders.setText(orig);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(orders, BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
        
        pack();
        // Keeps the packed width but fixes the height at 200 pixels, because an empty text area
        // would otherwise pack very short.
        setSize(getSize().width, 200);
        UIUtils.centerDialog(this);
        show();
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            try {
                Document doc = orders.getDocument();
                // Reads the whole document from offset 0 to its length. If that read fails,
                // newOrders stays null and the caller treats it as a cancel.
                newOrders = doc.getText(0, doc.getLength());
            }
            catch (BadLocationException ble) {}
            dispose();
        }
        else if (e.getActionCommand().equals("CANCEL")) {
            dispose();
        }
    }
    
    public String getOrders() {
        return newOrders;
    }
}
