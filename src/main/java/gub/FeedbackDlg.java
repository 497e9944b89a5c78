/*
 * Collects a summary and a description from the user and, on OK, sends both through
 * GUB.sendBugReport on a background thread. init() builds the form and makes the dialog visible,
 * so constructing the dialog opens it. actionPerformed() reads the text, starts the sender and
 * disposes the dialog; Cancel only disposes it.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class FeedbackDlg extends JDialog implements ActionListener {

  // /////////////////////////////////////////////////////////////////////////
  // ATTRIBUTES
  // /////////////////////////////////////////////////////////////////////////
  protected JTextArea desc;
  protected JTextField summary;
  /**
   * Description copied when OK is pressed; null until then.
   */
  protected String enterredText;

  // /////////////////////////////////////////////////////////////////////////
  // CONSTRUCTORS
  // /////////////////////////////////////////////////////////////////////////
  public FeedbackDlg(Frame p, String title) {
    // With a null size, init() keeps the packed width and sets the height to 200 pixels.
    this(p, title, null);
  }

  public FeedbackDlg(Frame p, String title, Dimension s) {
    super(p, title, false);
    init(s);
  }

  // /////////////////////////////////////////////////////////////////////////
  // GUI METHODS
  // /////////////////////////////////////////////////////////////////////////
  protected void init(Dimension s) {
    // create the components
    desc = new JTextArea();
    summary = new JTextField();

    JPanel descPanel = new JPanel();
    descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.Y_AXIS));

    JPanel summaryPanel = new JPanel();
    summaryPanel.setLayout(new BorderLayout());
    summaryPanel.add(new JLabel("Summary:"), BorderLayout.WEST);
    summaryPanel.add(summary, BorderLayout.CENTER);
    
    descPanel.add(summaryPanel);

    desc.setLineWrap(true);

    JPanel labelPanel = new JPanel();
    labelPanel.add(new JLabel("Description:", JLabel.LEFT), BorderLayout.WEST);    
    
    descPanel.add(labelPanel);
    
    // add the components to the window
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(descPanel, BorderLayout.NORTH);
    // The text area sits in the centre, so it takes whatever space is left when the dialog is
    // resized.
    getContentPane().add(desc, BorderLayout.CENTER);

    JPanel btns = new JPanel();
    btns.setLayout(new BorderLayout());
    
    btns.add(new JLabel("<html><b>Note:</b>  Sending feedback will send "
    		+ "internal logs and your configuration to help in diagnosing issues that you are having<html>", JLabel.LEFT), BorderLayout.NORTH);
    btns.add(UIUtil.getOkCancelButtons(this, this, "Send Feedback"), BorderLayout.SOUTH);    

    getContentPane().add(btns, BorderLayout.SOUTH);

    // show the window
    pack();
    if (s != null)
      setSize(s);
    else
      setSize(getSize().width, 200);

    UIUtils.centerDialog(this);
    setVisible(true);
  } // init()

  // /////////////////////////////////////////////////////////////////////////
  // METHOD: ActionListener
  // /////////////////////////////////////////////////////////////////////////
  public void actionPerformed(ActionEvent e) {
    // The action commands "OK" and "CANCEL" are compared exactly; any other command is ignored and
    // leaves the dialog open.
    if (e.getActionCommand().equals("OK")) {
      try {
        Document d = desc.getDocument();
        enterredText = d.getText(0, d.getLength());
        
        // The report runs on its own thread so the event thread does not wait for the send; both
        // texts are read now, before dispose().
        new SendReportThread(getSummaryText(), getDescriptionText()).start();
        
      } catch (BadLocationException ble) {
      } // catch
      // Also reached after a BadLocationException, in which case no report is started.
      dispose();
    } else if (e.getActionCommand().equals("CANCEL")) {
      dispose();
    }
  } // actionPerformed()

  // /////////////////////////////////////////////////////////////////////////
  // EXTENDED METHODS
  // /////////////////////////////////////////////////////////////////////////
  public String getDescriptionText() {
    return enterredText;
  }

  /**
   * Reads the field live, unlike getDescriptionText(), which returns the copy taken on OK.
   */
  public String getSummaryText() {
    return summary.getText();
  }

  // /////////////////////////////////////////////////////////////////////////
  // INNER CLASS: SendReportThread
  // /////////////////////////////////////////////////////////////////////////
  class SendReportThread extends Thread {
    /**
     * Both texts are fixed at construction, so later edits in the dialog do not reach the report.
     */
    String summaryText;
    String descriptionText;

    public SendReportThread(String summaryText, String descriptionText) {
      this.summaryText = summaryText;
      this.descriptionText = descriptionText;
    }


    public void run() {
    	GUB.sendBugReport(summaryText, descriptionText);
    } // run()
  } // innerclass: SendReportThread

} // class FeedbackDlg
