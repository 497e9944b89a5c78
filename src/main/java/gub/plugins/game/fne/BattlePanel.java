/*
 * Shows one battle hex as a tab per side, each holding that side's BattleBoardPanel, with a bottom
 * strip for the hex's combat state, its VBIR and the sides still waiting. Boards are tracked in
 * the sides map by side name, and every add or remove refreshes the strip. Button presses go to
 * the FNEGamePlugin: Set VBIR, Add Board, and Join, which also sends the current user's eligible
 * ships into the battle. State notifications refresh the strip first and then pass on to every
 * board. refreshStateInformation uses labels that createInfoPanel builds, so init must run before
 * any board is added.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.plugins.game.fne.gp.GamePiecesToUseInBattleFilter;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class BattlePanel extends JPanel implements ActionListener
{
	public static final String ACTION_SET_VBIR = "ACTION_SET_VBIR";
	static final String ACTION_ADD_BOARD = "ACTION_ADD_BOARD";
	static final String ACTION_JOIN = "ACTION_JOIN";

	GameController gc;
	BattleHex hex;

	JTabbedPane tab;
	
	HashMap<String,SideInfo> sides;
	

	JButton btnAddBoard;
	JButton btnJoin;
	JPanel buttonPanel;

	JPanel infoPanel;
	JLabel stateValueLabel;
	JLabel vbirValueLabel;
	
	JLabel commStatusLabel;
	
	public BattlePanel(BattleHex hex, GameController gc)
	{
		this.hex = hex;
		this.gc = gc;
		init();
	}
	
	protected void init()
	{
		// The map must exist before createInfoPanel runs, because its closing refresh calls
		// playingABoard, which iterates sides.
		sides = new HashMap<String,SideInfo>();
		
		tab = new JTabbedPane();

		setLayout(new BorderLayout());
		
		add(tab, BorderLayout.CENTER);
		new JPanel();
		add( createInfoPanel(), BorderLayout.SOUTH );
	}
	
	public void addBattleBoard(String name, BattleBoardPanel b, boolean playing)
	{
		if ( sides == null )
			sides = new HashMap<String, SideInfo>();

		// Adding a name that is already present replaces its SideInfo in the map, but a second tab
		// is still added.
		SideInfo s = new SideInfo();

		s.setName( name );
		// A side that is not being played is read-only; playingABoard relies on this flag to
		// decide whether Join stays enabled.
		s.setReadOnly(!playing);
		s.setBoard( b );

		sides.put(name, s);

		tab.addTab( s.getName(), b );

		refreshStateInformation();
	}
	
	public void removeBattleBoard(String name)
	{
		if ( sides == null )
			return;
		
		// The name must be a side that was added earlier, or info is null.
		SideInfo info = sides.get(name);
		tab.remove( info.getBoard() );
		sides.remove( name );
		
		refreshStateInformation();
	}
	
	/**
	 * Looks up the board by side name and hands the ships to it; the side must already have a
	 * board.
	 */
	public void addShipsToBoard(String name, UnitGamePiece ships[])
	{
		SideInfo info = sides.get(name);
		BattleBoardPanel b = info.getBoard();
		b.addShips(ships);
	}
	
	public void removeShipsFromBoard(String name, UnitGamePiece ships[])
	{
		SideInfo info = sides.get(name);
		BattleBoardPanel b = info.getBoard();
		b.removeShips(ships);
	}
	
	
	/**
	 * Builds the strip and stores the Join button and the three value labels in fields, because
	 * refreshStateInformation writes to them on every change.
	 */
	protected JPanel createInfoPanel()
	{
		JPanel retval = new JPanel();
		retval.setLayout(new FlowLayout());
		
		btnJoin = new JButton("Join");
		btnJoin.addActionListener(this);
		btnJoin.setActionCommand(ACTION_JOIN);
		retval.add( btnJoin );
		
		JLabel stateLabel = new JLabel();
		stateLabel.setText("Current Combat State:");
		retval.add(stateLabel);
		stateValueLabel = new JLabel();
		retval.add(stateValueLabel);

		// An empty panel that keeps the state group apart from the VBIR group.
		JPanel space = new JPanel();
		space.setMinimumSize(new Dimension(10, 1));
		retval.add(space);
	
		stateLabel = new JLabel("VBIR:");
		retval.add(stateLabel);
		vbirValueLabel = new JLabel();
		retval.add(vbirValueLabel);
		
		JButton btnSetVBIR = new JButton("Set VBIR");
		btnSetVBIR.addActionListener(this);
		btnSetVBIR.setActionCommand(ACTION_SET_VBIR);
		retval.add(btnSetVBIR);

		
		btnAddBoard = new JButton("Add Board");
		btnAddBoard.addActionListener(this);
		btnAddBoard.setActionCommand(ACTION_ADD_BOARD);
		retval.add(btnAddBoard);
		
		commStatusLabel = new JLabel();
		retval.add(commStatusLabel);

		refreshStateInformation();
		
		return retval;		
	}

	public void markBattleStateRequest()
	{
		refreshStateInformation();
		
		for( SideInfo s: sides.values() )
		{
			s.getBoard().markBattleStateRequest();
		}
	}

	public void changeBattleState()
	{
		refreshStateInformation();
		
		for( SideInfo s: sides.values() )
		{
			s.getBoard().changeBattleState();
		}
	}
	
	/**
	 * Rebuilds the status text from the hex. Sides with no asked state are joined with ", ", and
	 * the first entry gets no separator. For example, if B and C are unset out of A, B and C, the
	 * text is "Waiting for B, C"; if none are unset, it is "All Positions Set".
	 */
	protected void refreshStateInformation()
	{
		stateValueLabel.setText(hex.getState().getDescription());
		
		if ( hex.vbirAssigned() )
		{
			vbirValueLabel.setText(Integer.toString(hex.getVbir()));
		}
		else
		{
			vbirValueLabel.setText("Not yet Assigned.");
		}

		boolean battleStateNeeded = false;
		String result = "";
		String punc = "";

		Iterator<BattleHex.Side> i = hex.getSideIterator();
		while ( i.hasNext() )
		{
			BattleHex.Side s = i.next();
			if ( s.getAskedState() == null )
			{
				battleStateNeeded = true;
				result = result.concat(punc);
				punc = ", ";
				result = result.concat(s.getName());				
			}
		}
		if ( battleStateNeeded )
		{
			result = "Waiting for ".concat(result);
		}
		else
		{
			result = "All Positions Set";
		}

		commStatusLabel.setText(result);
		
		// Join is enabled only while no side on this panel is being played.
		btnJoin.setEnabled( !playingABoard() );
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if ( e.getActionCommand().equals(ACTION_SET_VBIR) )
		{
			((FNEGamePlugin) gc.getGamePlugin()).setVBIR(hex);
		}

		if ( e.getActionCommand().equals(ACTION_ADD_BOARD) )
		{
			((FNEGamePlugin) gc.getGamePlugin()).addBattleBoard(hex.getLoc(), hex.getSystem(), GUB.getGUB().getUserName(), GUB.getGUB().getUserName(), true, true);
		}

		if ( e.getActionCommand().equals(ACTION_JOIN) )
		{
			((FNEGamePlugin) gc.getGamePlugin()).addBattleBoard(hex.getLoc(), hex.getSystem(), GUB.getGUB().getUserName(), GUB.getGUB().getUserName(), true, true);
			Vector u = gc.getGamePieces(false);
			// The typed toArray throws ArrayStoreException if any piece returned is not a
			// UnitGamePiece.
			UnitGamePiece gps[] = (UnitGamePiece[]) u.toArray( new UnitGamePiece[u.size()] );
			Vector x = gc.filterGamePiecesByFilter(gps, GamePiecesToUseInBattleFilter.createIndividualShipsToUse(hex.getLoc()));
			gps = (UnitGamePiece[]) x.toArray(new UnitGamePiece[x.size()]);
			
			((FNEGamePlugin) gc.getGamePlugin()).addShipsToBattle(hex.getLoc(), hex.getSystem(), GUB.getGUB().getUserName(), gps, true);
		}

	}

	/**
	 * An unknown side name is ignored, with no error.
	 */
	public void assignBattleOrders(String sideName)
	{
		tab.getTabCount();

		SideInfo info = sides.get(sideName);
		if ( info != null )
		{
			BattleBoardPanel board = info.getBoard();
			board.assignBattleOrders();
		}
	}
	
	/**
	 * True as soon as any side is not read-only; false when the map is empty.
	 */
	private boolean playingABoard()
	{
        for ( String key: sides.keySet() )
        {
        	if ( !sides.get(key).readOnly() )
        	{
        		return true;
        	}
        }
        return false;
	}

}
