// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog that shows a block of text in a scrolling area with a Close button; building it shows
 * it.
 */
public class MessageDlg extends JDialog {
	public MessageDlg(Frame owner, String title, String message, boolean modal) {
		super(owner, title, modal);
		JTextArea area = new JTextArea(message, 20, 60);
		area.setEditable(false);
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		p.add(close);
		getContentPane().add(p, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
