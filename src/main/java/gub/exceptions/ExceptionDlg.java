/*
 * Shows a dialog with a Message tab and a Details tab, for an exception's stack trace or any
 * detail text, and a Cancel button that closes it. Both constructors build and show the dialog
 * through init, so merely constructing one puts it on screen. With modal set to true, the
 * constructor does not return until the user closes the dialog.
 */
package gub.exceptions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
   A dialog that displays a message and has
   a details tab that displays the stack trace of
   the given exception.
*/
public class ExceptionDlg extends JDialog
    implements ActionListener
{
    /**
     * Builds the text by printing the trace into a PrintWriter over a StringWriter; e must not be
     * null.
     */
    public static String getStackTrace(Throwable e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        e.printStackTrace(pw);
        // Flushes so that everything printed is in the StringWriter before it is read.
        pw.flush();

        return sw.toString();
    }

    /*
     * We simply display the string contents of
     * the given details and provide a close button.
     */
    public ExceptionDlg(Frame frame, String title, String message, String details,
                        boolean modal)
    {
        super(frame, title, modal);
        init(message, details);
    }

    /*
     * The given Throwable is formatted into a string
     * that is displayed in a details tabbed panel along
     * with the closing mechanism.
     */
    public ExceptionDlg(Frame frame, String title, String message, Throwable e,
                        boolean modal)
    {
        super(frame, title, modal);
        init(message, getStackTrace(e));
    }

    /**
     * Builds the layout from fresh components each call, so it is meant to run once per dialog.
     */
    protected void init(String message, String details)
    {
        JButton cancBtn = new JButton("Cancel");
        JTabbedPane tabs = new JTabbedPane();
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        btnPanel.add(cancBtn);

        cancBtn.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);

        // The message area has no scroll pane, so long messages are clipped, while the details tab
        // scrolls.
        tabs.addTab("Message", new JTextArea(message));
        tabs.addTab("Details", new JScrollPane(new JTextArea(details)));

        // Closing from the window frame disposes the dialog just as the Cancel button does.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.setSize(300, 400);

        // Must stay last: for a modal dialog this call blocks, so anything after it would run only
        // once the dialog is closed.
        this.show();
    }

    /**
     * Only the Cancel button is registered, so any action received closes the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        dispose();
    }
}
