/*
 * Modal dialog for choosing repairs to a faction's ships and to bases, each in its own table. Each
 * table's model is built from the passed pieces or bases plus the ShipInfoTable. A listener on
 * each model refreshes that table's total and the shared grand total whenever its cost column is
 * updated. After the dialog closes, callers check wasCancelled and read the chosen repairs and the
 * total straight from the two models.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.fne.BaseInfo;
import gub.plugins.game.fne.RepairBaseTableModel;
import gub.plugins.game.fne.RepairShipTableModel;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;

public class DlgRepair extends JDialog implements ActionListener {
	private JButton ok;
	private JButton cancel;
	private JTable shipTable;
	private JTable basesTable;
	private JLabel shipsTotal;
	private JLabel basesTotal;
	private JLabel grandTotal;
	/**
	 * Only onok clears this, so any other way of closing reports cancellation.
	 */
	boolean wasCancelled = true;

	public DlgRepair(Frame frame, UnitGamePiece[] faction, BaseInfo[] bases, ShipInfoTable ship) {
		super(frame, "Repair", true);

		JPanel panel = FoamLoader.loadResource("forms/fne/Repair.gui_xml");
		setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");

		shipsTotal = (JLabel) DialogResource.getComponentByName(panel,
				"shipsTotal");
		basesTotal = (JLabel) DialogResource.getComponentByName(panel,
				"basesTotal");
		grandTotal = (JLabel) DialogResource.getComponentByName(panel,
				"grandTotal");

		shipTable = (JTable) DialogResource.getComponentByName(panel,
				"shipTable");
		basesTable = (JTable) DialogResource.getComponentByName(panel,
				"basesTable");

		basesTable.setModel(new RepairBaseTableModel(bases, ship));
		shipTable.setModel(new RepairShipTableModel(faction, ship));

		// Listeners are added after setModel so they watch the models actually shown; a model set
		// later would have no listener and its totals would not refresh.
		basesTable.getModel().addTableModelListener(
				new RepairBaseTableChangeListener());
		shipTable.getModel().addTableModelListener(
				new RepairShipTableChangeListener());

		ok.addActionListener(this);
		cancel.addActionListener(this);

		this.pack();
		this.setLocationRelativeTo(frame);
		getRootPane().setDefaultButton(ok);

		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	}

	class RepairBaseTableChangeListener implements TableModelListener {

		public RepairBaseTableChangeListener() {
		}

		public void tableChanged(TableModelEvent e) {
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			// Column 3 is the bases table's cost column. The grand total sums both models each
			// time, so it stays consistent whichever table changed.
			if (e.getColumn() == RepairBaseTableModel.COST_COLUMN) {
				basesTotal.setText("Total: "
						+ ((RepairBaseTableModel) basesTable.getModel())
								.getTotal());
				grandTotal.setText("Grand Total: "
						+ (((RepairBaseTableModel) basesTable.getModel())
								.getTotal() + ((RepairShipTableModel) shipTable
								.getModel()).getTotal()));
			}
		}
	}

	class RepairShipTableChangeListener implements TableModelListener {

		public RepairShipTableChangeListener() {
		}

		public void tableChanged(TableModelEvent e) {
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			// In the ships table the cost column is 4, one further right than in the bases table.
			if (e.getColumn() == RepairShipTableModel.COST_COLUMN) {
				shipsTotal.setText("Total: "
						+ ((RepairShipTableModel) (shipTable.getModel()))
								.getTotal());
				grandTotal.setText("Grand Total: "
						+ (((RepairBaseTableModel) basesTable.getModel())
								.getTotal() + ((RepairShipTableModel) shipTable
								.getModel()).getTotal()));
			}
		}
	}

	/**
	 * Handle actionPerformed events that result from components in this dlg.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	public void onok() {
		wasCancelled = false;
		dispose();
	}

	public void oncancel() {
		dispose();
	}

	// GETTERS
	public int getTotal() {
		// Sums the live model totals, so the result matches the grand total label. For example,
		// ship repairs totalling 12 and base repairs totalling 5 give 17.
		return ((RepairBaseTableModel) basesTable.getModel()).getTotal()
				+ ((RepairShipTableModel) shipTable.getModel()).getTotal();
	}

	/**
	 * Returns whatever the ship model reports at call time, so it reflects the edits made up to
	 * the moment the dialog closed.
	 */
	public UnitGamePiece[] getShipRepairs() {
		return ((RepairShipTableModel) shipTable.getModel()).getShipRepairs();
	}

	public RepairBaseTableModel.RepairBase[] getBaseRepairs() {
		return ((RepairBaseTableModel) basesTable.getModel()).getBaseRepairs();
	}
}
