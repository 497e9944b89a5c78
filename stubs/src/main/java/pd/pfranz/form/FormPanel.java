// Stand-in for an outside library that no registry serves, written from its callers in this program.
package pd.pfranz.form;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a form as a table: the line labels, then one column per turn for the last turns. Values
 * of entered lines can be typed into the open turn; computed lines are shown with the given
 * number of decimals and follow every change.
 */
public class FormPanel extends JPanel {
	protected Frame owner;
	protected Form form;
	protected int turnsShown;
	protected int[] widths;
	protected NumberFormat format = NumberFormat.getInstance();
	protected FormModel model = new FormModel();
	protected JTable table;
	protected JLabel status = new JLabel();

	/**
	 * @param widths widths of the first columns (the labels first)
	 * @param turnsShown how many turns are shown, the open one last
	 * @param decimals decimals shown for computed values
	 */
	public FormPanel(Frame owner, Form form, int[] widths, int turnsShown, int decimals) {
		super(new BorderLayout());
		this.owner = owner;
		this.form = form;
		this.turnsShown = Math.max(1, turnsShown);
		format.setMaximumFractionDigits(decimals);
		format.setGroupingUsed(false);
		this.widths = widths;
		table = new JTable(model);
		add(status, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		refresh();
	}

	protected void refresh() {
		model.fireTableStructureChanged();
		for (int i = 0; widths != null && i < widths.length && i < table.getColumnCount(); i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		status.setText("Turn " + form.getTurn() + (form.isEditable(form.getTurn()) ? "" : " (submitted)"));
	}

	/** Opens the next turn. */
	public void startTurn() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		form.startTurn();
		refresh();
	}

	/** Submits the open turn after the user confirms. */
	public void submit() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (JOptionPane.showConfirmDialog(owner == null ? this : owner, "Submit turn " + form.getTurn()
				+ "? Its values cannot be changed afterwards.", "Submit", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		form.submit();
		refresh();
	}

	int firstTurn() {
		return Math.max(1, form.getTurn() - turnsShown + 1);
	}

	class FormModel extends AbstractTableModel {
		public int getRowCount() {
			return form.getLineCount();
		}

		public int getColumnCount() {
			return 1 + form.getTurn() - firstTurn() + 1;
		}

		public String getColumnName(int col) {
			return col == 0 ? "" : "Turn " + (firstTurn() + col - 1);
		}

		public Object getValueAt(int row, int col) {
			FormEngine.FormLine l = form.getLine(row);
			if (col == 0)
				return l.getLabel();
			String v = form.getValue(l.getRefName(), firstTurn() + col - 1);
			if (v != null && l.getFormula() != null)
				return format.format(Double.parseDouble(v));
			return v;
		}

		public boolean isCellEditable(int row, int col) {
			return col > 0 && form.getLine(row).getFormula() == null && form.isEditable(firstTurn() + col - 1);
		}

		public void setValueAt(Object value, int row, int col) {
			form.setValue(form.getLine(row).getRefName(), firstTurn() + col - 1, value == null ? null : value.toString());
			fireTableDataChanged();
		}
	}
}
