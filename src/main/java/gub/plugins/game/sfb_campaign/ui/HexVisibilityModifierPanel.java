/*
 * Provides the "Hex" editor page: a table of per-hex visibility modifiers for the SFB campaign
 * board, loaded from a form resource and seeded from the board's current hex visibility list. The
 * four buttons add one typed hex, remove the selected row, add every hex on the board, or add only
 * the hexes listed in the map overlay's legend, and every change goes through the shared table
 * model. importFile and exportFile read and write that list as one CSV line per modifier. Edits
 * stay in the table model until save hands its list back to the board.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.plugins.game.sfb_campaign.HexVisbilityModifer;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;

public class HexVisibilityModifierPanel extends JPanel implements ActionListener, ModifierRangeUI {
	GameController gc;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnAddAll;
	private JButton btnAddDefined;
	private JTable tableHexModifiers;

	public HexVisibilityModifierPanel(GameController gc) {
		this.gc = gc;
		setLayout(new BorderLayout());
		JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/HexBasedModifiers.gui_xml");
		add(panel, BorderLayout.CENTER);
		SFBCampaignGameBoard gameBoard = (SFBCampaignGameBoard)gc.getGameBoard();

		// These names must match the component names in HexBasedModifiers.gui_xml, because each
		// result is cast straight to the expected Swing type.
		btnAdd = (JButton)DialogResource.getComponentByName(panel, "btnAdd");
		btnRemove = (JButton)DialogResource.getComponentByName(panel, "btnRemove");
		btnAddAll = (JButton)DialogResource.getComponentByName(panel, "btnAddAll");
		btnAddDefined = (JButton)DialogResource.getComponentByName(panel, "btnAddDefined");
		tableHexModifiers = (JTable)DialogResource.getComponentByName(panel, "tableHexModifiers");

		// The model starts from the board's current hex visibility list and uses the board map for
		// hex formatting, so the table opens with the saved modifiers.
		tableHexModifiers.setModel(new HexVisbilityModiferTableModel(gameBoard.getHexVisibility(),
																															 gameBoard.getMap()));
		btnAdd.addActionListener(this);
		btnRemove.addActionListener(this);
		btnAddAll.addActionListener(this);
		btnAddDefined.addActionListener(this);
	}
	public void actionPerformed(ActionEvent evt) {
		// Dispatches through DlgUtils.invokeHandler; the public onbtnX methods below carry the
		// component names of the buttons wired in the constructor.
		DlgUtils.invokeHandler(this, evt);
	}
	public void onbtnAdd() {
		// A cancelled dialog returns null and adds nothing; any other text, including an empty
		// string, goes on to the map parser.
		String input = JOptionPane.showInputDialog(tableHexModifiers, "Enter Hex:", "");
		if (input == null)
			return;
		// The map owns the hex string format, and a null result means the text could not be read
		// as a location.
		BoardLocation loc = gc.getGameBoard().getMap().convertStringToBoardLocation(input);
		if (loc == null) {
			JOptionPane.showMessageDialog(tableHexModifiers, 
																		"Illegal Format for Hex Location", 
																		"Bad Format",
																		JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only the location is set, so the new row keeps whatever defaults HexVisbilityModifer
		// gives its other fields.
		HexVisbilityModifer modifer = new HexVisbilityModifer();
		modifer.setLocation(loc);
		((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).addModifier(modifer);
	}

	public void onbtnRemove() {
		// getSelectedRow is -1 when no row is selected, so the removal is skipped.
		if (tableHexModifiers.getSelectedRow() < 0)
			return;
		((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).
			removeModifier(tableHexModifiers.getSelectedRow());
	}
	public void onbtnAddAll() {
		BoardLocation size = gc.getGameBoard().getBoardSize();
		// Columns and rows are 1-based and inclusive, so a 10 by 5 board adds 50 modifiers; rows
		// already in the table are not checked, so pressing twice lists each hex twice.
		for (int column = 1; column <= size.x; column++) {
			for (int row = 1; row <= size.y; row++) {
				HexVisbilityModifer modifer = new HexVisbilityModifer();
				modifer.setLocation(new BoardLocation(column, row));
				((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).addModifier(modifer);
			}
		}
	}

	public void onbtnAddDefined() {
		BoardLocation size = gc.getGameBoard().getBoardSize();
		// Without a map overlay there is no legend to test against, so nothing is added.
		if (gc.getGameBoard().getMapOverlay() != null) {
			for (int column = 1; column <= size.x; column++) {
				for (int row = 1; row <= size.y; row++) {
					BoardLocation loc = new BoardLocation(column, row);
					HexVisbilityModifer modifer = new HexVisbilityModifer();
					// only hexes that have an entry in the map overlay legend
					if (gc.getGameBoard().getMapOverlay().findLegendEntry(loc) != null) {
						modifer.setLocation(loc);
						((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).addModifier(modifer);
					}
				}
			}
		}
	}
	public String getTitle() {
		return "Hex";
	}

	public JComponent getComponent() {
		return this;
	}

	public void importFile(String name) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(name));
		try {
			// The imported list replaces the whole table rather than merging with it.
			List newModifers = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				HexVisbilityModifer modifer = new HexVisbilityModifer();
				modifer.processCSVString(gc.getGameBoard().getMap(), line);
				// Lines that leave no location after parsing, such as blank or unreadable lines,
				// are dropped without any message.
				if (modifer.getLocation() != null)
					newModifers.add(modifer);
			}
			((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).setModifiers(newModifers);
		}
		finally {
			reader.close();
		}
	}

	public void exportFile(String name) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(name));
		try {
			// Each line uses the same CSV form that importFile reads, with the board map
			// formatting the hex.
			List modifers = ((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).getModifiers();
			for (int loop = 0; loop < modifers.size(); loop++)
				writer.println(((HexVisbilityModifer)modifers.get(loop)).getCSVString(gc.getGameBoard().getMap()));
		}
		finally {
			writer.close();
		}
	}
	/**
	 * Hands the table model's current list to the board; until this runs, the board keeps its
	 * earlier hex visibility.
	 */
	public void save() {
		((SFBCampaignGameBoard)gc.getGameBoard()).
			setHexVisibility(((HexVisbilityModiferTableModel)tableHexModifiers.getModel()).getModifiers());
	}
}
