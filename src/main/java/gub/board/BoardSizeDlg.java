/*
 * Modal dialog asking for a number of rows and columns; it is shown by the constructor, so the
 * caller reads wasCancelled and the two numbers as soon as it returns. By default both numbers
 * must be at least 1 (a board size); with positiveOnly false any whole number is taken, as the
 * overlay shift needs.
 */
package gub.board;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;

public class BoardSizeDlg extends JDialog implements ActionListener
{
	JTextField tfRows;
	JTextField tfColumns;
	boolean positiveOnly;
	boolean cancelled = true;
	int rows;
	int columns;

	public BoardSizeDlg(Frame parent, String title, int rows, int columns)
	{
		this(parent, title, rows, columns, true);
	}

	public BoardSizeDlg(Frame parent, String title, int rows, int columns, boolean positiveOnly)
	{
		super(parent, title, true);
		this.rows = rows;
		this.columns = columns;
		this.positiveOnly = positiveOnly;

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("Rows:"));
		fields.add(tfRows = new JTextField("" + rows, 5));
		fields.add(new JLabel("Columns:"));
		fields.add(tfColumns = new JTextField("" + columns, 5));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ev)
	{
		if("OK".equals(ev.getActionCommand())) {
			int r, c;
			try {
				r = Integer.parseInt(tfRows.getText().trim());
				c = Integer.parseInt(tfColumns.getText().trim());
			} catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Rows and columns need to be numbers");
				return;
			}
			if(positiveOnly && (r < 1 || c < 1)) {
				JOptionPane.showMessageDialog(this, "Rows and columns need to be at least 1");
				return;
			}
			rows = r;
			columns = c;
			cancelled = false;
		}
		dispose();
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}

	public int getNumOfRows()
	{
		return rows;
	}

	public int getNumOfColumns()
	{
		return columns;
	}
}
