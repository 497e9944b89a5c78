/*
 * Builds a non-modal About window with an AboutSFBOL panel in the centre and a right-aligned
 * button row along the bottom. Close disposes the dialog, and JVM Info collects every Java system
 * property into one text block shown in a separate MessageDlg. Creating the dialog is enough to
 * display it, because init ends by packing, centring and showing it.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import pd.pfranz.ui.MessageDlg;
import pd.sgbeal.ui.UIUtils;

/**
   Provides the 'About SFB Online Client' dialog.
*/
class AboutDlg extends javax.swing.JDialog
{
  public AboutDlg(Frame owner)
  { super(owner,"About SFB Online Client",false);
    // init does all layout and display, so the dialog is already visible when the constructor
    // returns.
    init();
  }

  protected void init()
  { JPanel tmp = new JPanel(new BorderLayout());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton cancel = new JButton("Close");
    JButton vmbutton = new JButton("JVM Info");
    // The button row fills the centre of a wrapper panel that sits on the south edge, so it spans
    // the dialog's width while FlowLayout.RIGHT keeps the buttons at the right.
    tmp.add(buttons,BorderLayout.CENTER);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new AboutSFBOL(),BorderLayout.CENTER);
    getContentPane().add(tmp,BorderLayout.SOUTH);
    buttons.add(vmbutton);
    buttons.add(cancel);
    cancel.addActionListener
      (new ActionListener()
	{ public void actionPerformed(ActionEvent e)
	    { AboutDlg.this.dispose();
	    }
	}
       );

    // The window's close box disposes the dialog too, the same as the Close button.
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    vmbutton.addActionListener
    ( new ActionListener()
	{ public void actionPerformed(ActionEvent e)
	    {
	      // Walks the property names and looks each value up again by key; lines come out in the
	      // order the Properties enumeration gives, not sorted, as "key = value" one per line.
	      Enumeration e2 = System.getProperties().propertyNames();
	      StringBuffer sb = new StringBuffer();
	      sb.append("\n------ Start of Java System Info ------\n");
	      while(e2.hasMoreElements())
	      { String key =(String) e2.nextElement();
		sb.append(key + " = " + System.getProperty(key) + "\n");
	      }
	      sb.append("------ End of Java System Info ------\n");
	      // The report goes to a new MessageDlg owned by the frame Util.getFirstFrame finds for
	      // this dialog.
	      new MessageDlg(Util.getFirstFrame(AboutDlg.this),
		    "JVM Info",sb.toString(),false);
	    }
	}
      );
    // pack must come after every component is added so the preferred size covers them all;
    // centring uses that packed size, so show comes last.
    pack();
    UIUtils.centerDialog(this);
    show();
  }
}
