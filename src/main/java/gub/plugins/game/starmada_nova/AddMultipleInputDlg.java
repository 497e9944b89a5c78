/*
 * A modal dialog that asks for a prefix, a starting number and a piece count. The constructor
 * builds and shows the dialog and blocks until OK or Cancel disposes it. The caller then checks
 * wasCanceled before reading the fields. The numeric getters turn unreadable input into 0.
 */
package gub.plugins.game.starmada_nova;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddMultipleInputDlg extends JDialog implements ActionListener {

	JTextField prefixField;

	JTextField startingField;

	JTextField numOfUnitsField;

	/**
	 * Starts true, so closing the dialog in any way other than OK reports it as cancelled.
	 */
	boolean cancelled = true;

	public AddMultipleInputDlg(Frame mainFrame, String title) {
		// The third argument makes the dialog modal. That lets init's show call block until
		// dispose, and the getters are read only after that.
		super(mainFrame, title, true);
		init();
	}

	protected void init() {
		JPanel p = new JPanel();
		JPanel box = new JPanel();
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add(box, BorderLayout.NORTH);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));

		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		JLabel text = new JLabel("Enter Prefix:");
		prefixField = new JTextField(10);
		p.add(text);
		p.add(prefixField);
		box.add(p);
		box.add(Box.createVerticalGlue());

		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		text = new JLabel("Enter Starting Number :");
		startingField = new JTextField(3);
		p.add(text);
		p.add(startingField);
		box.add(p);
		box.add(Box.createVerticalGlue());

		p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		text = new JLabel("Enter Number of Pieces:");
		numOfUnitsField = new JTextField(3);
		p.add(text);
		p.add(numOfUnitsField);
		box.add(p);

		pack();
		UIUtils.centerDialog(this);
		// For this modal dialog, show does not return until actionPerformed disposes it.
		this.show();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Only the "OK" command clears the flag. Any other command, such as Cancel, still closes
		// the dialog but leaves cancelled true.
		if (evt.getActionCommand().equals("OK")) {
			cancelled = false;
		}
		dispose();
	}

	public String getPrefix() {
		return prefixField.getText();
	}

	/**
	 * Any parse failure gives 0, including empty text. For example, "abc" or "" gives 0 and "12"
	 * gives 12.
	 */
	public int numOfUnits() {
		try {
			return Integer.valueOf(numOfUnitsField.getText()).intValue();
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Parses the same way as numOfUnits, so text such as "x5" gives 0.
	 */
	public int startingNumber() {
		try {
			return Integer.valueOf(startingField.getText()).intValue();
		} catch (Throwable t) {
			return 0;
		}
	}

	public boolean wasCanceled() {
		return cancelled;
	}

}
