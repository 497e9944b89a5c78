// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for a name, typed or picked from a list of existing ones. getGroupName gives the name on
 * OK and null when the dialog was cancelled or closed.
 */
public class AddGroupDlg extends JDialog implements ActionListener {
	protected JComboBox names;
	protected String groupName;

	public AddGroupDlg(Frame owner, Vector list, String title, String prompt, boolean modal) {
		this(owner, list, title, prompt, null, modal);
	}

	public AddGroupDlg(Frame owner, Vector list, String title, String prompt, String defaultName, boolean modal) {
		super(owner, title, modal);
		names = new JComboBox(list == null ? new Vector() : list);
		names.setEditable(true);
		if (defaultName != null)
			names.setSelectedItem(defaultName);
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.add(new JLabel(prompt), BorderLayout.NORTH);
		p.add(names, BorderLayout.CENTER);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if ("OK".equals(e.getActionCommand())) {
			Object o = names.getEditor().getItem();
			groupName = o == null ? "" : o.toString();
		}
		dispose();
	}

	public String getGroupName() {
		return groupName;
	}
}
