/*
 * Shows the local player's ships in an energy allocation table and gates editing behind a
 * Begin/Commit button pair. Board events add, remove or reload ship rows, keeping only pieces that
 * exist, are locally owned, are on the board and are ships. Owner changes re-sort ships the same
 * way. Begin checks player mode and that the current phase is 0. On turn 0 it offers weapon
 * preloads, then opens the table and notifies the plugin. Commit asks for confirmation, closes the
 * allocation for the current turn, locks the table and notifies the plugin.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Panel for starting and committing energy allocation
 */
public class EnergyAllocationPanel extends JPanel
	implements TabPanel, ActionListener, PieceListener, BoardListener
{
	/**
	 * Action commands set on the two buttons; actionPerformed branches on them to tell Begin from
	 * Commit.
	 */
	public final static String START = "START";
	public final static String END = "END";

	JLabel turnLabel;
	JButton startBtn;
	JButton endBtn;

	/**
	 * The panel and table share one controller; the table's model is filled from it on load.
	 */
	EnergyAllocationTable eaTable;
	GameController gc;

	public EnergyAllocationPanel(GameController gc)
	{
		super();
		this.gc = gc;
		init(gc);
	}

	protected void init(GameController gc)
	{
		setLayout(new BorderLayout());

		startBtn = new JButton("Begin EA");
		startBtn.setActionCommand(START);
		startBtn.addActionListener(this);

		endBtn = new JButton("Commit EA");
		// Commit starts disabled and the table is disabled at the end of init, so editing is
		// possible only between a successful Begin and Commit.
		endBtn.setEnabled(false);
		endBtn.setActionCommand(END);
		endBtn.addActionListener(this);

		turnLabel = new JLabel("Turn 0", SwingConstants.CENTER);

		eaTable = new EnergyAllocationTable(gc);

		JPanel top = new JPanel(new BorderLayout());
		top.add(startBtn, BorderLayout.WEST);
		top.add(turnLabel, BorderLayout.CENTER);
		top.add(endBtn, BorderLayout.EAST);

		add(top, BorderLayout.NORTH);
		add(new JScrollPane(eaTable), BorderLayout.CENTER);
		eaTable.setEnabled(false);

		// Registering here means the panel receives board and piece events for its whole lifetime
		// once it is constructed.
		gc.addBoardListener(this);
		gc.addPieceListener(this);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	@Override
	public void boardEvent(BoardEvent e)
	{
		// Added and re-added pieces pass the same four filters: the piece must resolve by ID, be
		// locally owned, be on the board and be a ship; anything else is ignored.
		if ("MsgBoardPcAdded".equals(e.getType()))
		{
			GamePieceAttributes att = (GamePieceAttributes) e
				.getObject();
			GamePiece p = gc.getGamePiece(att.getID());
			if (p == null)
			{
				return;
			}

			if (!p.isLocalOwner())
			{
				return;
			}

			if (!gc.isOnBoard(att.getID()))
			{
				return;
			}

			if (p instanceof FCShipGamePiece)
			{
				eaTable.addShip((FCShipGamePiece) p);
			}
		}
		else if ("MsgBoardPcReAdded".equals(e.getType()))
		{
			GamePieceAttributes att = (GamePieceAttributes) e
				.getObject();
			GamePiece p = gc.getGamePiece(att.getID());
			if (p == null)
			{
				return;
			}

			if (!p.isLocalOwner())
			{
				return;
			}

			if (!gc.isOnBoard(att.getID()))
			{
				return;
			}

			if (p instanceof FCShipGamePiece)
			{
				eaTable.addShip((FCShipGamePiece) p);
			}
		}
		else if ("MsgBoardPcRemoved".equals(e.getType()))
		{
			// Removal goes by ID with no ownership check, so it also covers IDs that never had a
			// row.
			GamePieceAttributes att = (GamePieceAttributes) e
				.getObject();
			eaTable.removeShip(att.getID());
		}
		else if ("MsgBoardLoaded".equals(e.getType()))
		{
			// A full board load rebuilds every row from the controller instead of handling pieces
			// one at a time.
			eaTable.loadShips(gc);
		}
	}

	@Override
	public void pieceEvent(PieceEvent e)
	{
		if (PieceEvent.PIECE_UPDATE.equals(e.getType()) ||
			PieceEvent.PIECE_CHANGE.equals(e.getType()))
		{

			GamePiece p = gc.getGamePiece(e.getId());
			if (p == null)
			{
				return;
			}

			// An ownership change always drops the row first and re-adds it only if the piece is
			// now local and a ship, so ships traded away disappear and ships gained appear.
			if ("owner".equals(e.getAttribute()))
			{
				GamePieceAttributes attr = p.getAttributeObject();

				eaTable.removeShip(attr.getID());

				if (attr.isLocal() && gc.isOnBoard(attr.getID()) &&
					p instanceof FCShipGamePiece)
				{
					eaTable.addShip((FCShipGamePiece) p);
				}
				String ownerid = null;
			}
		}
	}

	public void actionPerformed(ActionEvent aev)
	{
		if (aev.getActionCommand().equals(START))
		{
			FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
			// Outside player mode both buttons do nothing at all, with no message shown.
			if (!plugin.isInPlayerMode())
			{
				return;
			}
			try
			{
				FCGameBoardAttributes.TurnImpulse ti = plugin.getCurrentTurnImpulse();
				turnLabel.setText("Turn " + ti.getTurn());
				if (ti.getPhase() != FCGameBoardAttributes.EA_PHASE)
				{
					JOptionPane
						.showMessageDialog(
							eaTable,
							"Energy Allocation can only be done during the Energy Allocation Phase.",
							"Incorrect Phase",
							JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					int command;
					// The preload questions are asked only on turn 0 and only if some listed ship
					// carries that weapon. Answering No leaves the weapon unarmed.
					if ((ti.getTurn() == 0) && (eaTable.shipHasPhotons()))
					{
						command = JOptionPane.showConfirmDialog(
							eaTable,
							"Do you want to pre-load all Photons?",
							"Pre-Load Photons",
							JOptionPane.YES_NO_OPTION);
						if (command == JOptionPane.YES_OPTION)
						{
							eaTable.preloadPhotons();
						}
					}
					if ((ti.getTurn() == 0) && (eaTable.shipHasHellbores()))
					{
						command = JOptionPane.showConfirmDialog(
							eaTable,
							"Do you want to pre-load all Hellbores?",
							"Pre-Load Hellbores",
							JOptionPane.YES_NO_OPTION);
						if (command == JOptionPane.YES_OPTION)
						{
							eaTable.preloadHellbores();
						}
					}
					if ((ti.getTurn() == 0) &&
						(eaTable.shipHasPlasma()))
					{
						command = JOptionPane
							.showConfirmDialog(
								eaTable,
								"Do you want to start with all Plasma (G/S/R) Tubes with the 2nd Turn of Arming?",
								"Second Turn of Arming",
								JOptionPane.YES_NO_OPTION);
						if (command == JOptionPane.YES_OPTION)
						{
							eaTable.preloadPlasma();
						}
					}
					// ESGs are preloaded on turn 0 without asking, unlike the other weapons.
					if ((ti.getTurn() == 0) && (eaTable.shipHasESGs()))
					{
						eaTable.preloadESGs();
					}
					// The button swap and table enabling come after startEa. If anything before
					// them throws, the catch below only prints the trace and the panel stays in
					// its pre-Begin state.
					eaTable.startEa();
					startBtn.setEnabled(false);
					endBtn.setEnabled(true);
					eaTable.setEnabled(true);
					plugin.sendStartEnergyAllocation();
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		else if (aev.getActionCommand().equals(END))
		{
			FCPlugin plugin = (FCPlugin) gc.getGamePlugin();
			if (!plugin.isInPlayerMode())
			{
				return;
			}

			// Any answer other than Yes, including closing the dialog, cancels the commit with no
			// state changed.
			int command = JOptionPane.showConfirmDialog(this,
				"No changes can be made after your EAF(s) are committed. Are you sure?",
				"Commit EAF",
				JOptionPane.YES_NO_OPTION);
			if (command != JOptionPane.YES_OPTION)
			{
				return;
			}
			try
			{
				FCGameBoardAttributes.TurnImpulse ti = plugin.getCurrentTurnImpulse();
				// The model closes the allocation for the current turn number. If it throws
				// IllegalStateException, the lines after it are skipped, so the allocation remains
				// open and editable.
				eaTable.endEa(ti.getTurn());
				startBtn.setEnabled(true);
				endBtn.setEnabled(false);
				// JTable stops any cell edit still in progress before rejecting the invalid (-1,
				// -1) position, so no live editor is left on the table after it is disabled.
				eaTable.editCellAt(-1, -1);
				eaTable.setEnabled(false);
				plugin.sendEndEnergyAllocation();
			}
			catch (IllegalStateException e)
			{
				JOptionPane.showMessageDialog(this,
					"Problem Occurred: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Tab selection hooks required by TabPanel; the panel needs no work when shown or hidden.
	 */
	public void selectPanel()
	{
	}

	public void unselectPanel()
	{
	}
}
