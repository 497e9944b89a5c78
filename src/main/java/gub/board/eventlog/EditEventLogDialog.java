/*
 * Modal dialog that shows an event log entry's summary and detail in text areas, editable unless
 * roFlag is set. On OK, and only when the dialog is not read-only, it writes both texts back into
 * the entry and sets okPressed. Any action closes the dialog. Because the dialog is modal, the
 * caller can read okPressed once it returns.
 */
package gub.board.eventlog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pd.pfranz.ui.UIUtil;

public class EditEventLogDialog extends JDialog implements ActionListener
{
	JTextArea summary;
	JTextArea detail;

	/**
	 * Stays false after Cancel and in read-only mode, even if OK was pressed.
	 */
	boolean okPressed;
	boolean roFlag;

	EventLog.Entry entry;
	
	public EditEventLogDialog(JFrame parent,String title,EventLog.Entry entry,boolean roFlag)
	{
		super(parent,title,true);
		this.roFlag= roFlag;
		this.entry= entry;
		init(entry,roFlag);
	}

	protected void init(EventLog.Entry entry,boolean roFlag)
	{
		summary= new JTextArea();
		if(entry.getEvent() != null)
			summary.setText(entry.getEvent());
		summary.setEditable(!roFlag);

		detail= new JTextArea();
		if(entry.getEventDetails() != null)
			detail.setText(entry.getEventDetails());
		detail.setEditable(!roFlag);


		JPanel infoPanel= new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel,BoxLayout.Y_AXIS));
		
		JPanel p= new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JLabel("Summary:"),BorderLayout.NORTH);
		p.add(summary,BorderLayout.CENTER);
		
		JPanel p1= new JPanel();
		p1.setLayout(new BorderLayout());
		p1.add(new JLabel("Detail:"),BorderLayout.NORTH);
		p1.add(detail,BorderLayout.CENTER);
		
		infoPanel.add(p);
		infoPanel.add(p1);
		
		JPanel buts= UIUtil.getOkCancelButtons(this,this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel,BorderLayout.CENTER);
		getContentPane().add(buts,BorderLayout.SOUTH);
		
	}

	public void actionPerformed(ActionEvent event)
	{
		// Any other action command closes the dialog without copying the text back.
		if(event.getActionCommand().equals("OK"))
		{
			if(!roFlag)
			{
				entry.setEvent(summary.getText());		
				entry.setEventDetails(detail.getText());		
				okPressed= true;				
			}
		}
		dispose();
	}
}
