/*
 * Modal dialog for ordering new construction and conversions for one race, with a table for each
 * and running cost totals. Ship choices and their costs come from the ShipInfoTable. List editors
 * offer the race's designators, and a second editor per table lists only the conversions available
 * from the ship chosen in another column of the same row. Listeners on each table model fill in
 * costs when a ship is chosen and refresh the totals when a cost column changes. Callers check
 * wasCancelled, then read entries and totals from the models.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.fne.ActivationConstructionEntry;
import gub.plugins.game.fne.ActivationConstructionTableModel;
import gub.plugins.game.fne.ConversionEntry;
import gub.plugins.game.fne.ConversionTableModel;
import gub.plugins.game.fne.ShipInfoTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;
import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class DlgBuild extends JDialog implements ActionListener {
	private JButton ok;
	private JButton cancel;
	private JButton addConstruction;
	private JButton removeConstruction;
	private JButton addConversion;
	private JButton removeConversion;
	private JTable constructionTable;
	private JTable conversionTable;
	private JLabel constructionTotal;
	private JLabel conversionTotal;
	private JLabel grandTotal;

	private ActivationConstructionTableModel constructionModel;
	private ConversionTableModel conversionModel;
	private String race;
	private ShipInfoTable sit;
	/**
	 * Stays true until onOk runs, so closing any other way counts as cancelled.
	 */
	private boolean wasCancelled = true;

	public DlgBuild(Frame frame, String race, ShipInfoTable sit) {
		super(frame, "Build/Activate Fleets - " + race, true);
		this.race = race;
		this.sit = sit;

		JPanel panel = FoamLoader
				.loadResource("forms/fne/Build.gui_xml");
		setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "Ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "Cancel");

		addConstruction = (JButton) DialogResource.getComponentByName(panel,
				"AddConstruction");
		removeConstruction = (JButton) DialogResource.getComponentByName(panel,
				"RemoveConstruction");
		addConversion = (JButton) DialogResource.getComponentByName(panel,
				"AddConversion");
		removeConversion = (JButton) DialogResource.getComponentByName(panel,
				"RemoveConversion");

		constructionTable = (JTable) DialogResource.getComponentByName(panel,
				"constructionTable");
		conversionTable = (JTable) DialogResource.getComponentByName(panel,
				"conversionTable");

		constructionTotal = (JLabel) DialogResource.getComponentByName(panel,
				"constructionTotal");
		conversionTotal = (JLabel) DialogResource.getComponentByName(panel,
				"conversionTotal");
		grandTotal = (JLabel) DialogResource.getComponentByName(panel,
				"grandTotal");

		constructionModel = new ActivationConstructionTableModel(race);
		constructionTable.setModel(constructionModel);

		conversionModel = new ConversionTableModel();
		conversionTable.setModel(conversionModel);

		ok.addActionListener(this);
		cancel.addActionListener(this);
		addConstruction.addActionListener(this);
		removeConstruction.addActionListener(this);
		addConversion.addActionListener(this);
		removeConversion.addActionListener(this);

		ListCellEditor lce = createShipCellEditor();
		// Column 2 of the construction table picks the ship to build; column 4 then lists the
		// conversions keyed on the ship in column 2.
		constructionTable.getTableHeader().getColumnModel().getColumn(ActivationConstructionTableModel.TYPE_COLUMN)
				.setCellEditor(lce);
		constructionTable.getTableHeader().getColumnModel().getColumn(ActivationConstructionTableModel.CONVERT_TO_COLUMN)
				.setCellEditor(createConversionCellEditor(constructionTable, ActivationConstructionTableModel.TYPE_COLUMN));
		constructionModel
				.addTableModelListener(new ConstructionTableChangeListener());

		lce = createShipCellEditor();
		conversionTable.getTableHeader().getColumnModel().getColumn(ConversionTableModel.TYPE_COLUMN)
				.setCellEditor(lce);
		// In the conversion table, column 1 holds the source ship and column 2 lists the
		// conversions from it.
		conversionTable.getTableHeader().getColumnModel().getColumn(ConversionTableModel.CONVERT_TO_COLUMN)
				.setCellEditor(createConversionCellEditor(conversionTable, ConversionTableModel.TYPE_COLUMN));
		conversionModel
				.addTableModelListener(new ConversionTableChangeListener());

		this.pack();
		this.setLocationRelativeTo(frame);
		getRootPane().setDefaultButton(ok);

		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	protected ListCellEditor createShipCellEditor() {
		// The leading empty name lets a cell be left without a ship. For a race with three ship
		// entries, the list has four items.
		Vector shipForRace = sit.getEntriesForRace(race);
		Vector names = new Vector();
		names.addElement("");
		for (int i = 0; i < shipForRace.size(); i++) {
			names.addElement(((ShipInfoTable.Entry) shipForRace.elementAt(i))
					.getDesignator());
		}
		return new ListCellEditor(names);
	}

	protected DynamicListCellEditor createConversionCellEditor(JTable table,
			int convertFromCol) {
		return new DynamicListCellEditor(new GetConversionList(table,
				convertFromCol));
	}

	/**
	 * Builds the choices for a conversion cell from the value in fromColumn of the same row. It
	 * caches the last list together with the source value it was built for, so repeated edits with
	 * the same source reuse the array, while a different source rebuilds it. One instance serves
	 * every row of its table, so alternating between rows with different sources rebuilds the list
	 * each time.
	 */
	class GetConversionList implements DynamicListCellEditor.ListChooser {

		JTable table;
		int fromColumn;
		String lastValue;
		String[] convs;

		public GetConversionList(JTable table, int fromColumn) {
			this.table = table;
			this.fromColumn = fromColumn;
		}

		public Object[] getList(int row, int col) {
			if (convs != null
					&& lastValue.equals(table.getValueAt(row, fromColumn)))
				return convs;

			lastValue = (String) table.getValueAt(row, fromColumn);

			// Each Cost returned here contributes its getFrom name, with an empty entry again
			// placed first.
			Vector shipForRace = sit.getEntriesForConversion(race,
					(String) table.getValueAt(row, fromColumn));
			Vector names = new Vector();
			names.addElement("");
			for (int i = 0; i < shipForRace.size(); i++) {
				names.addElement(((ShipInfoTable.Cost) shipForRace.elementAt(i))
						.getFrom());
			}
			convs = new String[names.size()];
			names.copyInto(convs);

			return convs;
		}

	}

	class ConstructionTableChangeListener implements TableModelListener {
		public ConstructionTableChangeListener() {

		}

		/**
		 * Reacts only to cell updates, not to inserts or deletes. Column 6 is the cost column that
		 * feeds the totals. Columns 2 and 4 are the ship and conversion choices whose costs are
		 * looked up here and written back to the model.
		 */
		public void tableChanged(TableModelEvent e) {
			JTable table = constructionTable;
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			// The grand total is recomputed from both models, so it stays right whichever table
			// changed.
			if (e.getColumn() == ActivationConstructionTableModel.TOTAL_COLUMN) {
				constructionTotal.setText("Total: "
						+ constructionModel.getTotal());
				grandTotal.setText("Grand Total: "
						+ (constructionModel.getTotal() + conversionModel
								.getTotal()));
			} else if (e.getColumn() == ActivationConstructionTableModel.TYPE_COLUMN) {
				int row = e.getFirstRow();
				// Uses the first build cost of the chosen designator. An unknown or empty
				// designator finds no entry and leaves the row's cost unchanged.
				ShipInfoTable.Entry entry = sit.getEntry(race,
						(String) table.getValueAt(row, ActivationConstructionTableModel.TYPE_COLUMN));
				if (entry != null) {
					ShipInfoTable.Cost cost[] = entry.getBuildCosts();
					constructionModel.setBuildCost(row, cost[0].getCost(),
							cost[0].getFighterCost());
				}
			} else if (e.getColumn() == ActivationConstructionTableModel.CONVERT_TO_COLUMN) {
				int row = e.getFirstRow();
				// Looks up the chosen conversion target and asks it for the cost of converting
				// from the ship in column 2. If no cost matches, the row keeps its previous cost.
				ShipInfoTable.Entry entry = sit.getEntry(race,
						(String) table.getValueAt(row, ActivationConstructionTableModel.CONVERT_TO_COLUMN));
				if (entry != null) {
					ShipInfoTable.Cost cost = entry
							.findConversionCost((String) table.getValueAt(row,
									ActivationConstructionTableModel.TYPE_COLUMN));
					if (cost != null) {
						constructionModel.setConversionCost(row,
								cost.getCost(), cost.getFighterCost());
					}
				}
			}
		}
	}

	class ConversionTableChangeListener implements TableModelListener {
		public ConversionTableChangeListener() {

		}

		/**
		 * Follows the same scheme as the construction listener, but with the conversion table's
		 * columns: column 4 drives the totals, and column 2 is the target whose cost from the
		 * column 1 ship is looked up.
		 */
		public void tableChanged(TableModelEvent e) {
			JTable table = conversionTable;
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			if (e.getColumn() == ConversionTableModel.TOTAL_COLUMN) {
				conversionTotal.setText("Total: " + conversionModel.getTotal());
				grandTotal.setText("Grand Total: "
						+ (constructionModel.getTotal() + conversionModel
								.getTotal()));
			} else if (e.getColumn() == ConversionTableModel.CONVERT_TO_COLUMN) {
				int row = e.getFirstRow();
				ShipInfoTable.Entry entry = sit.getEntry(race,
						(String) table.getValueAt(row, ConversionTableModel.CONVERT_TO_COLUMN));
				if (entry != null) {
					ShipInfoTable.Cost cost = entry
							.findConversionCost((String) table.getValueAt(row,
									ConversionTableModel.TYPE_COLUMN));
					if (cost != null) {
						conversionModel.setConversionCost(row, cost.getCost(),
								cost.getFighterCost());
					}
				}
			}
		}
	}

	/**
	 * Handle actionPerformed events that result from components in this dlg.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	/**
	 * Handler method for the ok button, when clicked.
	 */
	public void onOk() {
		wasCancelled = false;
		dispose();
	}

	/**
	 * Handler method for the cancel button, when clicked.
	 */
	public void onCancel() {
		dispose();
	}

	public void onAddConstruction() {
		constructionModel.addRow();
	}

	public void onRemoveConstruction() {
		// getSelectedRow gives -1 when no row is selected, and deleteRow receives that value as
		// is.
		constructionModel.deleteRow(constructionTable.getSelectedRow());
	}

	public void onAddConversion() {
		conversionModel.addRow();
	}

	public void onRemoveConversion() {
		conversionModel.deleteRow(conversionTable.getSelectedRow());
	}

	// Getters
	public boolean wasCancelled() {
		return wasCancelled;
	}

	public ConversionEntry[] getConversions() {
		Vector ships = conversionModel.getShips();
		ConversionEntry[] entries = new ConversionEntry[ships.size()];
		// copyInto requires every element of the model's Vector to be a ConversionEntry; otherwise
		// it throws ArrayStoreException.
		ships.copyInto(entries);
		return entries;
	}

	public ActivationConstructionEntry[] getConstructions() {
		Vector ships = constructionModel.getShips();
		ActivationConstructionEntry[] entries = new ActivationConstructionEntry[ships
				.size()];
		ships.copyInto(entries);
		return entries;
	}

	public int getConstructionTotalCost() {
		return constructionModel.getTotal();
	}

	public int getConversionTotalCost() {
		return conversionModel.getTotal();
	}

	/**
	 * Both totals are read from the models at call time, so this matches the grand total label.
	 */
	public int getTotalCost() {
		return getConversionTotalCost() + getConstructionTotalCost();
	}

}
