// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Lets the user mix a colour and name it; on OK the colour is added to every colour choice box in
 * the owner frame and the windows it owns. Building the dialog shows it and returns when it is
 * closed.
 */
public class AddCustomColorDlg extends JDialog implements ActionListener {
	protected JColorChooser chooser = new JColorChooser();
	protected JTextField name = new JTextField(20);

	public AddCustomColorDlg(Frame owner) {
		super(owner, "Add Color", true);
		getContentPane().add(UIUtil.addField("Name: ", name), BorderLayout.NORTH);
		getContentPane().add(chooser, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			String n = name.getText().trim();
			if (n.length() == 0)
				return;
			addColor(getOwner(), n, chooser.getColor());
		}
		dispose();
	}

	static void addColor(Window w, String n, Color c) {
		if (w == null)
			return;
		addColor((Container) w, n, c);
		Window[] owned = w.getOwnedWindows();
		for (int i = 0; i < owned.length; i++)
			addColor(owned[i], n, c);
	}

	static void addColor(Container con, String n, Color c) {
		Component[] comps = con.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JColorChoiceBox)
				((JColorChoiceBox) comps[i]).addColor(n, c);
			else if (comps[i] instanceof Container)
				addColor((Container) comps[i], n, c);
		}
	}
}
