/*
 * Modal dialog that edits a unit piece's free-text status and its condition percentage. The
 * constructor builds and shows the dialog, and it does not return until the user closes it. On OK
 * both values are written back to the piece; any other button only closes it.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;

public class ChangeStatusDlg extends JDialog implements ActionListener
{
	JTextField status;
	JComboBox condition;
	UnitGamePiece gp;

	public ChangeStatusDlg(Frame f, String title, UnitGamePiece ugp)
	{
		// Passing true makes the dialog modal, so the show() at the end of init blocks until
		// dispose runs in actionPerformed.
		super(f, title, true);
		gp = ugp;
		init();
	}

	protected void init()
	{		
		status = new JTextField(10);
		status.setText(gp.getStatus());
		Vector conditionValues = new Vector();
		// The items are the decimal strings 0 through 100, so every possible selection parses back
		// to an int.
		for (int i = 0; i < 101; i++)
			conditionValues.addElement("" +  i);
		condition = new JComboBox(conditionValues);
		// The condition is matched as text against the list items. A value outside 0..100 matches
		// no item, and the box keeps its default first item, "0".
		condition.setSelectedItem("" + gp.getCondition());
		
		JPanel txt = new JPanel();
		txt.setLayout(new BoxLayout(txt, BoxLayout.Y_AXIS));
		JPanel a1 = new JPanel();
		a1.setLayout(new BoxLayout(a1, BoxLayout.X_AXIS));
		JPanel a2 = new JPanel();
		a2.setLayout(new BoxLayout(a2, BoxLayout.X_AXIS));
		txt.add(a1);
		txt.add(a2);

		a1.add(new JLabel("Status: "));
		a1.add(status);
		a2.add(new JLabel("Condition (%): "));
		a2.add(condition);
		
		JPanel p = new JPanel(new BorderLayout());
		p.add(txt, BorderLayout.NORTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.CENTER);
		
		JPanel bpanel = new JPanel(new BorderLayout());
		bpanel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(bpanel, BorderLayout.EAST);
	
		pack();
		this.show();
	}
	
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getActionCommand().equals("OK"))
		{
			gp.setStatus(status.getText());
			// Parsing cannot fail here because the selected item always comes from the list built
			// in init.
			gp.setCondition(Integer.valueOf((String)condition.getSelectedItem()).intValue());
		}
		this.dispose();
	}
}
