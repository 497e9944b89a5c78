/*
 * Panel that finds board locations holding pieces of more than one race or owner, and writes a
 * text report of them. The form is loaded from a GUI resource and its controls are looked up by
 * name. onbtnRun groups all pieces by BoardLocation and keeps the groups that hold a mismatch. It
 * then sorts those locations and prints one line per location, shaped by the four checkboxes. The
 * enclosing frame closes the panel through getCloseButton and calls nullify.
 */
package gub.plugins.game.sfb_campaign;

import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;

public class ConflictReportPanel extends JPanel implements ActionListener
{	
	/**
	 * These strings fill the conflictBasedOn combo box, and onbtnRun compares the selection with
	 * "Race" exactly; any other choice compares owners.
	 */
	protected static String[] basedOn = new String[] { "Race", "Player" };
	
	/* GUI Controls */
	private JButton btnRun;
	private JButton copyToClipboard;
	private JButton btnClose;
	private JCheckBox reportLocation;
	private JCheckBox reportUnits;
	private JCheckBox reportPlayer;
	private JCheckBox reportRace;
	private JComboBox conflictBasedOn;
	private JTextArea report;
	
	/*
	* the controller.
	*/
	GameController gc;
	
	public ConflictReportPanel(GameController gce)
	{
		super();
		gc = gce;
		init();
	}
	
	protected void init()
	{
	 	// The casts below depend on the form containing components with exactly these names and
	 	// types.
	 	JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/ConflictReport.gui_xml");
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		
		btnRun = 
		(JButton)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "btnRun");

		copyToClipboard = 
		(JButton)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "copyToClipboard");

		btnClose = 
		(JButton)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "btnClose");

		reportLocation = 
		(JCheckBox)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "reportLocation");

		reportUnits = 
		(JCheckBox)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "reportUnits");

		reportPlayer = 
		(JCheckBox)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "reportPlayer");

		reportRace = 
		(JCheckBox)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "reportRace");

		conflictBasedOn = 
		(JComboBox)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "conflictBasedOn");

		report = 
		(JTextArea)com.cim.dlgedit.loader.DialogResource.getComponentByName(panel, "report");
	
		conflictBasedOn.setModel(new DefaultComboBoxModel(basedOn));
		reportLocation.setSelected(true);
		reportRace.setSelected(true);
		reportUnits.setSelected(true);
		
		btnRun.addActionListener(this);
		copyToClipboard.addActionListener(this);
		btnClose.addActionListener(this);
		reportLocation.addActionListener(this);
		reportUnits.addActionListener(this);
		reportPlayer.addActionListener(this);
		reportRace.addActionListener(this);
	}

	public JButton getCloseButton()
	{
		return btnClose;
	}
	
	/**
	 * Each control registered in init has a matching public on<name> method below.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		DlgUtils.invokeHandler(this, evt);
	}
	
	/**
	 * Rebuilds the report from scratch on each run by replacing the text area's contents.
	 */
	public void onbtnRun()
	{
      	Vector /* <GamePiece> */ pieces = gc.getGamePieces(true);
		HashMap byLoc = new HashMap();
		if (pieces.size() == 0)
		{
			report.setText("No Pieces To Process.");
			return;
		}
		report.setText("");
		for (int i = 0; i < pieces.size(); i++)
		{
			GamePiece gp = (GamePiece)pieces.elementAt(i);
			// Grouping relies on BoardLocation's equals and hashCode, so pieces on the same hex
			// share one list.
			if (!byLoc.containsKey(gp.getBoardLocation()))
			{
				byLoc.put(gp.getBoardLocation(), new ArrayList());
			}
			ArrayList vec = (ArrayList)byLoc.get(gp.getBoardLocation());
			vec.add(gp);
		}
		Iterator it = byLoc.keySet().iterator();
		ArrayList conflict = new ArrayList();
		while (it.hasNext())
		{
			Object key = it.next();
			ArrayList val = (ArrayList)byLoc.get(key);
			boolean isConflict = false;
			// A location with one piece cannot conflict.
			if (val.size() == 1)
				continue;
			// Every other piece is compared with the first one. Any difference in race (or owner)
			// marks the location, and the loop stops at the first mismatch. The casts assume every
			// piece is a UnitGamePiece.
			UnitGamePiece ugp1 = (UnitGamePiece)val.get(0);
			for (int i = 1; i < val.size(); i++)
			{
				UnitGamePiece ugp2 = (UnitGamePiece)val.get(i);
				if ("Race".equals(conflictBasedOn.getSelectedItem()))
				{
					if (!ugp1.getRace().equals(ugp2.getRace()))
					{
						isConflict = true;
						break;
					}
				}
				else
				{
					if (!ugp1.getOwner().equals(ugp2.getOwner()))
					{
						isConflict = true;
						break;
					}
				}
			}
			if (isConflict)
				conflict.add(key);
		}
		
		if (conflict.size() == 0)
		{
			report.setText("No Conflicts.");
			return;
		}
		
		report.setText("Conflicts:\n");
		
		// Sorting the conflicting locations makes the output order stable, because HashMap
		// iteration order is not.
		SortUtil.bubbleSort(conflict, SortUtil.comparableCompare);
		for (int i = 0; i < conflict.size(); i++)
		{
			String elem = gc.getGameBoard().getMap().formatBoardLocation((BoardLocation)conflict.get(i));
			ArrayList val = (ArrayList)byLoc.get(conflict.get(i));
			// The TreeMap keeps the grouping keys in sorted order within each location's line.
			TreeMap unitsByKey = new TreeMap();
			if (reportLocation.isSelected())
			{
				try
				{
					report.getDocument().insertString(report.getDocument().getLength(), elem + " : ", null);
				}
				catch (Throwable t) {}
			}
			
			for (int j = 0; j < val.size(); j++)
			{
				UnitGamePiece ugp = (UnitGamePiece)val.get(j);
				// Example: with Player and Race both checked, an owner P1 with race Red gives the
				// key "P1 - Red". With only Race checked, the key is "Red".
				String key = null;
				if (reportPlayer.isSelected())
				{
					key = ugp.getOwner();
				}
				if (reportRace.isSelected())
				{
					if (key == null)
						key = ugp.getRace();
					else
						key = key + " - " + ugp.getRace();
				}
				// With neither Player nor Race checked, all units fall into one group under the
				// empty key, which is printed with no label or parentheses.
				if (key == null)
				{
					key = "";
				}
				if (!unitsByKey.containsKey(key))
				{
					unitsByKey.put(key, new ArrayList());
				}
				ArrayList content = (ArrayList)unitsByKey.get(key);
				content.add(ugp);
			}
			
			Iterator keyItr = unitsByKey.keySet().iterator();
			while (keyItr.hasNext())
			{
				String key = (String)keyItr.next();
				// Example: a group "Red" holding units A and B prints "Red (A,B) ". With Units
				// unchecked, only "Red " is printed.
				if (reportUnits.isSelected())
				{
					ArrayList content = (ArrayList)unitsByKey.get(key);
					if (!"".equals(key))
					{
						try
						{
							report.getDocument().insertString(report.getDocument().getLength(), key + " (", null);
						}
						catch (Throwable t) {}
					}
					for (int x = 0; x < content.size(); x++)
					{
						GamePiece ugp = (GamePiece)content.get(x);
						if (x > 0)
						{
							try
							{
								report.getDocument().insertString(report.getDocument().getLength(), ",", null);
							}
							catch (Throwable t) {}
						}
						try
						{
							report.getDocument().insertString(report.getDocument().getLength(), ugp.getLabel(), null);
						}
						catch (Throwable t) {}
					}
					if (!"".equals(key))
					{
						try
						{
							report.getDocument().insertString(report.getDocument().getLength(), ") ", null);
						}
						catch (Throwable t) {}
					}
				}
				else
				{
					try
					{
						report.getDocument().insertString(report.getDocument().getLength(), key + " ", null);
					}
					catch (Throwable t) {}
				}
				
			}
			
			// Each conflicting location ends its line here, even when every part of the line was
			// switched off.
			try
			{
				report.getDocument().insertString(report.getDocument().getLength(), "\n", null);
			}
			catch (Throwable t) {}
		}
	}
	
	/**
	 * Selecting all the text first makes copy() put the whole report on the system clipboard.
	 */
	public void oncopyToClipboard()
	{
		this.report.selectAll();
		this.report.copy();
	}

	public void onbtnClose()
	{
	}

	public void onreportLocation()
	{
		
	}
	
	public void onreportUnits()
	{
		
	}
	
	public void onreportPlayer()
	{
		
	}
	
	public void onreportRace()
	{
		
	}
	
	/**
	 * Drops the controller reference so the closed frame no longer holds the game controller.
	 */
	public void nullify()
	{
		gc = null;
	}
}
