/*
 * Builds a Swing panel with a table of ship visibility rows, one per ship from
 * ShipVisibility.getShipList, and one column per range of the game board. Import reads CSV lines
 * into new ShipVisibility records and merges them with ShipVisibility.updateShipList into the list
 * the table model holds. Export writes the model's list back out as CSV lines. save copies each
 * row's ranges onto the UnitGamePiece with the same id, so table edits reach the game only when
 * save is called.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipVisibility;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ShipVisibilityPanel
	extends JPanel
	implements
		ModifierRangeUI
{
	GameController gc;
	JTable table;
	
	public ShipVisibilityPanel(GameController gc)
	{
		List shipList = ShipVisibility.getShipList(gc);
		this.gc = gc;
		
		SFBCampaignGameBoard gameBoard = (SFBCampaignGameBoard) gc.getGameBoard();
		// The board's range count fixes the column count, and import builds its records with the
		// same count so imported rows line up with the columns.
		table = new JTable(new ShipVisibilityTableModel(shipList, gameBoard.getNumOfRanges()));
		
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	public JComponent getComponent()
	{
		return this;
	}

	public String getTitle()
	{
		return "Ships";
	}
	public void importFile(String fileName)
		throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		SFBCampaignGameBoard gameBoard = (SFBCampaignGameBoard) gc.getGameBoard();

		try {
			String line;
			List newShipList = new ArrayList();
			
			while((line = br.readLine()) != null) {
				ShipVisibility sv = new ShipVisibility(gameBoard.getNumOfRanges());
				try {
					sv.processCSVString(line, gc);
					// A line that fails to parse is printed and skipped, so one bad line does not
					// stop the import; a line that leaves no name is dropped as well.
					if(sv.getName() != null) newShipList.add(sv);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
			List updatedList = ((ShipVisibilityTableModel) table.getModel()).getShipList();
			// The entries read from the file are merged into the model's own list, and that list
			// is set again so the model re-sorts it and refreshes the table.
			ShipVisibility.updateShipList(updatedList, newShipList);
			((ShipVisibilityTableModel) table.getModel()).setShipList(updatedList);
		}
		finally {
			br.close();
		}
	}
	public void exportFile(String fileName)
		throws IOException
	{
		PrintWriter pw = new PrintWriter(new FileWriter(fileName));

		try {
			List shipList = ((ShipVisibilityTableModel) table.getModel()).getShipList();
			
			for(int i = 0; i < shipList.size(); ++i) {
				pw.println(((ShipVisibility) shipList.get(i)).getCSVString());
			}
		}
		finally {
			pw.close();
		}
	}
	public void save()
	{
		List shipList = ((ShipVisibilityTableModel) table.getModel()).getShipList();
		for(int i = 0; i < shipList.size(); ++i) {
			ShipVisibility sv = (ShipVisibility) shipList.get(i);
			// A row whose id matches no game piece is skipped.
			UnitGamePiece ugp = (UnitGamePiece) gc.getGamePiece(sv.getId());
			
			if(ugp != null) {
				ugp.setVisibility(sv.getRanges());
			}
		}
	}
}
