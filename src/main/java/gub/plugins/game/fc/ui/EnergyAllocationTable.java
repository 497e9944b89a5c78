/*
 * A JTable over an EnergyAllocationTableModel that installs drop-down editors for the speed,
 * battery and weapon box columns and a text editor for repairs. Ship, preload and start/commit
 * calls are passed straight to the model. Editors are reattached whenever ships are loaded or
 * added. The list editors ask the model for their choices per cell at edit time, so each cell
 * offers options for its own ship and state.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

/**
 * This class basically represents the central panel of the EA interface
 */
public class EnergyAllocationTable extends JTable
{

	/**
	 * Choices offered in the speed column, in this order from full reverse to full forward.
	 */
	final static String[] speeds =
		{ "-24", "-16", "-8", "Stopped", "0", "8", "16", "24" };

	public EnergyAllocationTable(GameController gc)
	{
		super(new EnergyAllocationTableModel(gc));

		initEditors();
	}

	protected void initEditors()
	{
		// Column 4 is the speed column; its editor is a fixed list taken from speeds.
		TableColumn speed = getTableHeader().getColumnModel().getColumn(EnergyAllocationTableModel.BASE_SPEED_COLUMN);

		EnergyAllocationTableModel model = (EnergyAllocationTableModel) getModel();

		speed.setCellEditor(new ListCellEditor(speeds));

		// The bounds are inclusive, so every column from the model's start box-type column to its
		// end column gets a per-cell weapon state list.
		for (int i = model.getStartBoxTypeColumn();
			 i <= model.getEndBoxTypeColumn();
			 i++)
		{
			TableColumn box = getTableHeader().getColumnModel()
				.getColumn(i);

			model.findColumnType(i);

			box.setCellEditor(new DynamicListCellEditor(
				new WeaponStatusListChoose()));
		}

		getTableHeader().getColumnModel().getColumn(
			model.getRepairColumn()).setCellEditor(
			new DefaultCellEditor(new JTextField()));

		// Battery Box Available Box constraints
		getTableHeader().getColumnModel().getColumn(EnergyAllocationTableModel.BTTY_COLUMN).setCellEditor(
			new DynamicListCellEditor(new BttyAvailableChoose()));

	}

	public void loadShips(GameController gc)
	{
		((EnergyAllocationTableModel) getModel()).loadShips(gc);

		// Editors are reinstalled after the ship set changes so the current box-type column range
		// from the model is covered; removeShip does not do this.
		initEditors();
	}

	/**
	 * add a ship row
	 */
	public void addShip(FCShipGamePiece fcsgp)
	{
		((EnergyAllocationTableModel) getModel()).addShip(fcsgp);

		initEditors();
	}

	/**
	 * remove a ship row
	 */
	public void removeShip(String id)
	{
		((EnergyAllocationTableModel) getModel()).removeShip(id);
	}

	/* Pre-load ESGs */
	public void preloadESGs()
	{
		((EnergyAllocationTableModel) getModel()).preloadESGs();
	}

	/**
	 * These queries and preload actions delegate to the model; the panel uses them only on turn 0,
	 * before startEa.
	 */
	public boolean shipHasESGs()
	{
		return ((EnergyAllocationTableModel) getModel()).shipHasESGs();
	}

	public void preloadPhotons()
	{
		((EnergyAllocationTableModel) getModel()).preloadPhotons();
	}

	public boolean shipHasPhotons()
	{
		return ((EnergyAllocationTableModel) getModel()).shipHasPhotons();
	}

	public void preloadHellbores()
	{
		((EnergyAllocationTableModel) getModel()).preloadHellbores();
	}

	public boolean shipHasHellbores()
	{
		return ((EnergyAllocationTableModel) getModel())
			.shipHasHellbores();
	}

	public void preloadPlasma()
	{
		((EnergyAllocationTableModel) getModel()).preloadPlasma();
	}

	public boolean shipHasPlasma()
	{
		return ((EnergyAllocationTableModel) getModel()).shipHasPlasma();
	}

	public void startEa()
	{
		((EnergyAllocationTableModel) getModel()).startEa();
	}

	/**
	 * The turn number is passed so the model can record the commit against that turn.
	 */
	public void endEa(int turn)
	{
		((EnergyAllocationTableModel) getModel()).endEa(turn);
	}

	/**
	 * Called by the editor whenever a box cell is opened, it returns the model's allowed states
	 * for that row and column as a String array.
	 */
	class WeaponStatusListChoose
		implements DynamicListCellEditor.ListChooser
	{
		public Object[] getList(int row, int col)
		{
			return ((EnergyAllocationTableModel) getModel()).getStates(
				row, col).toArray(new String[0]);
		}
	}

	/**
	 * Builds the battery column's choices from the model's battery level list for the cell's row.
	 */
	class BttyAvailableChoose
		implements DynamicListCellEditor.ListChooser
	{
		public Object[] getList(int row, int col)
		{
			return ((EnergyAllocationTableModel) getModel())
				.getBttyLevel(row, col).toArray(new String[0]);
		}
	}

}
