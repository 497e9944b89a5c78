/*
 * Builds a Swing panel with a table of terrain visibility modifiers. The constructor takes the
 * terrains found in the board's map overlay and merges them with the board's stored
 * TerrainVisibility list, so every terrain on the map gets a row and keeps any modifier it already
 * had. Import replaces the table's list with records parsed from CSV lines, and export writes each
 * record's CSV string. save hands the model's list back to the game board, so the board sees edits
 * only after save.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.TerrainVisibility;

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

public class TerrainModifierPanel
	extends JPanel
	implements
		ModifierRangeUI
{
	GameController gc;
	JTable table;

	public TerrainModifierPanel(GameController gc)
	{
		this.gc = gc;
		// This list is derived from the map overlay itself, not read from stored settings.
		List modifiers = TerrainVisibility.createTerrainList(this.gc.getGameBoard().getMapOverlay());
		List newTerrains = TerrainVisibility.mergeTerrainList(((SFBCampaignGameBoard) this.gc.getGameBoard()).getTerrainVisibility(), modifiers);
		
		table = new JTable(new TerrainModifierTableModel(newTerrains));
		
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	public JComponent getComponent()
	{
		return this;
	}
	public String getTitle()
	{
		return "Terrain";
	}
	public void importFile(String fileName)
		throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(fileName));

		try {
			String line;
			List terrains = new ArrayList();
			
			while((line = br.readLine()) != null) {
				TerrainVisibility tv = new TerrainVisibility();
				// Unlike ship import, a parse failure here is not caught; it ends the import and
				// leaves the table's list unchanged, and the finally block still closes the
				// reader.
				tv.processCSVString(line);
				// A line that leaves no name is dropped.
				if(tv.getName() != null) terrains.add(tv);
			}
			((TerrainModifierTableModel) table.getModel()).setTerrainModifiers(terrains);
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
			List terrains = ((TerrainModifierTableModel) table.getModel()).getTerrainModifiers();
			
			for(int i = 0; i < terrains.size(); ++i) {
				pw.println(((TerrainVisibility) terrains.get(i)).getCSVString());
			}
		}
		finally {
			pw.close();
		}
	}
	public void save()
	{
		((SFBCampaignGameBoard) gc.getGameBoard()).setTerrainVisibility(((TerrainModifierTableModel) table.getModel()).getTerrainModifiers());
	}
}
