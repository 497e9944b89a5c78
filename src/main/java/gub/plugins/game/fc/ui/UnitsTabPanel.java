/*
 * Shows game pieces in one tabbed panel, with a tab per ship ahead of three fixed tabs (Shuttle,
 * Drones, Plasmas) and a row of command buttons above. Ship tabs always occupy indices 0 to
 * ships.size()-1, so the position of a ship in ships is also its tab index, and every add, remove
 * or reload must change both together. Non-ship pieces are passed to all three list panels, which
 * each decide what to show. loadPieces rebuilds everything from the controller, while addPiece,
 * updatePiece, removePiece, selectPiece and renamePiece apply single changes.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class UnitsTabPanel extends JPanel implements MultiPiecePanel, ActionListener
{
    PlasmaListPanel plasmas;
    DroneListPanel drones;
    ShuttleSSDListPanel shuttles;
    JTabbedPane tabs;
    /**
     * Entry a must describe the ShipPanel at tab a; findShip relies on this to turn an ID into a
     * tab index.
     */
    ArrayList ships; // list of GamePieceAttributes
    JPanel btnPanel;

    public UnitsTabPanel(GameController gc)
    {
	init(gc);
    }


    protected void init(GameController gc)
    {
	ships = new ArrayList();
	tabs = new JTabbedPane();
	shuttles = new ShuttleSSDListPanel(gc);
	drones = new DroneListPanel(gc);
	plasmas = new PlasmaListPanel(gc);
	
	btnPanel = new JPanel();

	JButton button=null;
	GridLayout gridLayout = new GridLayout(1, 3);
	
	btnPanel.setLayout(gridLayout);
	button = new JButton("Fire");
        button.setActionCommand("FIRE");
	button.addActionListener(this);
    	btnPanel.add(button);

	button = new JButton("Launch");
        button.setActionCommand("LAUNCH");
	button.addActionListener(this);
    	btnPanel.add(button);

	button = new JButton("Transport/Tractor");
        button.setActionCommand("TT");
	button.addActionListener(this);
    	btnPanel.add(button);

	tabs.addTab("Shuttle", shuttles);
	tabs.addTab("Drones", drones);
	tabs.addTab("Plasmas", plasmas);

	
	setLayout(new BorderLayout());
	add(btnPanel, BorderLayout.NORTH);
	
	add(new JScrollPane(tabs), BorderLayout.CENTER);

	
	// Runs last, because it removes and inserts ship tabs in front of the three fixed tabs added
	// above.
	loadPieces(gc);
    }

    
    public List getShipPanels()
    {
	ArrayList list = new ArrayList(); 
	
	// Only the first ships.size() tabs are ship panels; the fixed tabs after them are left out.
	for (int a=0; a<ships.size(); a++) 
	    { list.add(tabs.getComponentAt(a)); }
	return list;
    }

    public void loadPieces(GameController gc)
    {
	Vector pieces = gc.getGamePieces(true);
	
	// Removing tab 0 once per known ship drops every old ship tab, and this must happen before
	// ships.clear() resets the count.
	for (int a=0; a<ships.size(); a++) 
	    { tabs.removeTabAt(0); }
	ships.clear();
	
	shuttles.clearPieceList();
	drones.clearPieceList();
	plasmas.clearPieceList();
	
	for (int a=0; a<pieces.size(); a++)
	{
	    GamePiece piece = (GamePiece)pieces.elementAt(a);
	    if (piece instanceof FCShipGamePiece)
	    {
		ships.add(piece.getAttributeObject());
		ShipPanel panel = new ShipPanel((FCShipGamePiece)piece);
		// Ships are appended after the previous ship and before the fixed tabs, in controller
		// order, with the plain label as title.
		tabs.insertTab(piece.getLabel(), null, panel,"Show SSD for " + piece.getLabel(), ships.size()-1);
	    }
	    else
	    {
		shuttles.addPiece(piece.getAttributeObject());
		drones.addPiece(piece.getAttributeObject());
		plasmas.addPiece(piece.getAttributeObject());
	    }
	}
    }
    
    public int getNumOfPieces()
    {
	return shuttles.getNumOfPieces() + drones.getNumOfPieces() + plasmas.getNumOfPieces() + ships.size();
    }

    
    /**
     * Returns the ship's tab index, or -1 if no ship has that ID.
     */
    protected int findShip(String id)
    {
	for (int a=0; a<ships.size(); a++)
	{
	    GamePieceAttributes pieceA = (GamePieceAttributes)ships.get(a);
	    if (pieceA.getID().equals(id)) { return a; }
	}
	return -1;
    }

    /**
     * Finds the first ship that should come after the new one, with ships ordered by owner and
     * then label; for example, given ships (A,b) and (B,a), adding (A,c) returns 1. A result of -1
     * means the new ship goes after all current ships.
     */
    protected int findInsertLocation(String owner, String label)
    {
	for (int a=0; a<ships.size(); a++)
	{
	    GamePieceAttributes pieceA = (GamePieceAttributes)ships.get(a);
	    if (pieceA.getOwner().compareTo(owner)==0)
	    {
		if (pieceA.getLabel().compareTo(label)>0)
		    { return a; }
	    }
	    else if (pieceA.getOwner().compareTo(owner)>0)
		{ return a; }
	}
	return -1;
    }

    public void addPiece(GamePieceAttributes piece)
    {
	if (piece instanceof FCShipGamePieceAttributes)
	{
	    // make sure we don't already have this piece...
	    int location = findShip(piece.getID());
	    // A ship that is already known only has its panel refreshed, so no duplicate tab is
	    // created.
	    if (location>=0)
	    {
		ShipPanel panel = (ShipPanel)tabs.getComponentAt(location);
		panel.updatePiece((FCShipGamePieceAttributes)piece);
		return;
	    }
	    location = findInsertLocation(piece.getOwner(), piece.getLabel());
	    // Inserting at ships.size() places the new tab just before the fixed Shuttle tab.
	    if (location<0) { location = ships.size(); }
	    ships.add(location, piece);
	    
	    ShipPanel panel = new ShipPanel((FCShipGamePiece)piece.getGamePiece());
	    tabs.insertTab(piece.getOwner() + ":" + piece.getLabel(), null, panel,"Show SSD for " + piece.getLabel(), location);
	}
	else
	{
	    drones.addPiece(piece);
	    shuttles.addPiece(piece);
	    plasmas.addPiece(piece);
	}
    }

    public void selectPiece(GamePieceAttributes piece)
    {
	if (piece instanceof FCShipGamePieceAttributes)
	{
	    int location = findShip(piece.getID());
	    if (location<0) { return; }
	    tabs.setSelectedIndex(location);
	}
	else
	{      
	    drones.selectPiece(piece);
	    plasmas.selectPiece(piece);
	    shuttles.selectPiece(piece);
	}
    }


    public void renamePiece(String oldName, String newName)
    {
	for (int a=0; a<ships.size(); a++)
	{
	    // Only ship tab titles are searched; the first match stops the search, and the list panels
	    // are asked only when no ship tab matches.
	    if (tabs.getTitleAt(a).equals(oldName))
	    {
		tabs.setTitleAt(a, newName); return;
	    }
	}
	drones.renamePiece(oldName, newName);
	plasmas.renamePiece(oldName, newName);
	shuttles.renamePiece(oldName, newName);
    }
    
    /**
     * Returns true only when an unknown ship had to be added; known ships are refreshed, and
     * non-ship pieces are ignored and give false.
     */
    public boolean updatePiece(GamePieceAttributes piece)
    {
	if (piece instanceof FCShipGamePieceAttributes)
	{
	    int location = findShip(piece.getID());
	    if (location<0) // need to add this piece
	    {
		addPiece(piece);
		return true;
	    }
	    ShipPanel panel = (ShipPanel)tabs.getComponentAt(location);
	    panel.updatePiece((FCShipGamePieceAttributes)piece);
	    
	}
	return false;
    }
    
    /**
     * remove the specified piece from the panel
     */
    public void removePiece(GamePieceAttributes piece)
    {
	if (piece instanceof FCShipGamePieceAttributes)
	{
	    int location = findShip(piece.getID());
	    if (location<0) { return; }
	    // The list entry and the tab share one index, so both are removed at the same position.
	    ships.remove(location);
	    tabs.removeTabAt(location);
	}
	else
	{
    	    plasmas.removePiece(piece);
	    drones.removePiece(piece);
	    shuttles.removePiece(piece);
	}
    }
    
    public void actionPerformed(ActionEvent e)
    {
	TabPanel panel;

	if ("FIRE".equals(e.getActionCommand()))
	{
	    panel = new DirectFireTargettingPanel(plasmas.getGameController());
    	    new TabPanelWindows(UnitsTabPanel.this, panel, "Fire");
	    // The buttons stay disabled after a window is opened until setEnabledCommandButton(true)
	    // is called.
	    setEnabledCommandButton(false);
	}
	else if ("LAUNCH".equals(e.getActionCommand()))
	{
	    panel = new LaunchPanel(plasmas.getGameController());
    	    new TabPanelWindows(UnitsTabPanel.this, panel, "Launch");
	    setEnabledCommandButton(false);
	}
	else if ("TT".equals(e.getActionCommand()))
	{
	    panel = new SystemsPanel(plasmas.getGameController());
    	    new TabPanelWindows(UnitsTabPanel.this, panel, "Transporter/Tractor");
	    setEnabledCommandButton(false);
	}
    }
    
    /**
     * Enable/disable the command buttons
     * @param value - true to enable the command buttons
     */
    public void setEnabledCommandButton(boolean value)
    {
	for (int i=0; i<btnPanel.getComponentCount(); i++)
	{
	    btnPanel.getComponent(i).setEnabled(value);
	}
    }
}
