/*
 * Read-only window that collects network activity text, with appendToLog queueing each string onto
 * the Swing event thread.
 */
package gub;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import pd.sgbeal.ui.BonusJTextArea;

public class NetworkLog extends JFrame {

    BonusJTextArea jtaMessages;

    public NetworkLog () {
        super ("Network Log");
        init ();
        }

    protected void init () {

        // Hiding instead of disposing keeps the collected text when the window is shown again.
        setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);

        jtaMessages = new BonusJTextArea ();

		jtaMessages.setEditable (false);
		jtaMessages.setFont (new java.awt.Font ("Monospaced", Font.PLAIN, 12));
		jtaMessages.setForeground (Color.black);
		jtaMessages.setBackground (Color.white);
        jtaMessages.setToolTipText ("Log of Network Activity");

        JScrollPane sp = new JScrollPane (jtaMessages);
        sp.getViewport ().setBackingStoreEnabled (true);
    
        getContentPane ().add (sp);
		}

    public void appendToLog (String s) {
        // Queued on the event thread, so callers on any thread can log without touching the text
        // area directly.
        SwingUtilities.invokeLater (new AppendText (s));
        }

    // add a String to the appropriate text field
    // this is invoked on the Event-Dispatching thread
    class AppendText implements Runnable {
        String str;
        public AppendText (String str) {
            this.str = str;
            }
        public void run() {
            jtaMessages.append (str);
            // Moving the caret to the end scrolls the view to the newest text.
            jtaMessages.setCaretPosition (jtaMessages.getText ().length());
            }
        }
    }
