/*
 * Builds and runs the battle board for one side of a battle hex, where ship icons sit in named
 * slots or in a reserve strip. The slot grids are built from compact spec strings. Each slot is a
 * CardLayout panel whose "bkgd" card shows caption text and whose "ship" card holds an icon once
 * one is placed there. Icons move between slots by dragging, by double-clicking, or when
 * assignBattleOrders replays the orders stored on the hex side. After a user move,
 * createBattleOrders writes every icon's slot name back to the side. Piece events and the action
 * buttons keep the info panel totals, the resolved-damage counter and the requested next state
 * current.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.filter.PieceIDFilter;
import gub.plugins.game.fne.battle.BattleBoardIcon;
import gub.plugins.game.fne.battle.BattleBoardSort;
import gub.plugins.game.fne.dlg.RollDamageDlg;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.GamePiecesToUseInBattleFilter;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import pd.pfranz.util.SortUtil;

/**
 * Swing panel that is also the mouse listener for every ship icon (double-click and popup), the
 * action listener for its buttons, and a piece listener registered with the game controller.
 */
public class BattleBoardPanel
	extends JPanel
	implements MouseListener, ActionListener, PieceListener
{
	/**
	 * Pieces on this board, kept index-aligned with ships: element i of gps is the piece drawn by
	 * icon i of ships, and findShip and pieceEvent depend on that pairing.
	 */
	Vector gps;
	/**
	 * May be null at construction; the constructor only registers the listener when it is
	 * non-null, but most actions call it without a check.
	 */
	GameController gc;
	/**
	 * Size of one counter and of every slot (45x45). Strut widths are taken from it, so
	 * counterSize.width/4 is 11 px and counterSize.width/2 is 22 px.
	 */
	Dimension counterSize=new Dimension(45,45);

	// Icons
	Vector ships=new Vector();
	/**
	 * Every drop target: all slot panels made by fill, in the order they were built, followed by
	 * the reserve panel, which init appends last. Drops are tested in this order and slots are
	 * looked up here by component name.
	 */
	Vector panels=new Vector();

	/**
	 * Null-layout, transparent layer stacked over the board by an OverlayLayout. It is hidden
	 * except while an icon is being dragged, and the dragged icon is placed on it by absolute
	 * location.
	 */
	JPanel overlayPanel;
	JPanel battleBoardPanel;

	// Reserve Panel
	JPanel reservePanel;

	// Upper Panels
	// Flag
	JPanel flagshipCandidatePanel;
	// SubLine Units
	JPanel pduPanel;
	JPanel basePanel;
	JPanel frdPanel;
	JPanel ltfPanel;
	JPanel safPanel;
	// Battle Force
	JPanel convoyPanel;

	JPanel battleForcePanel;
	JPanel generalSpotPanel;
	// Battle Line
	JPanel battleLinePanel;
	JPanel aptPanel;
	JPanel hospitalPanel;
	JPanel commandPointPanel;
	JPanel scoutPanel;
	JPanel formationBonusPanel;
	JPanel carrierDronePanel;

	// Info Panel
	JPanel infoPanel;
	JPanel infoActionPanel;

	/**
	 * Battle hex whose state and per-side data (orders, BIR, requested state, force totals) this
	 * panel reads and writes.
	 */
	BattleHex hex;
	/**
	 * Key passed to hex.getSide and hex.getOpposingSide to pick this panel's side.
	 */
	String side;
	boolean readOnly;
	/**
	 * Single drag handler shared by all icons; it must exist before any icon is created, which is
	 * why init builds it first.
	 */
	BattleBoardPieceIconMouseAdapter draggingMouseAdapter;
	JPopupMenu popup;

	/**
	 * Running totals over all pieces in gps, shown in the "Total:" row. Pieces are added in
	 * createInfoPanel and addShips, removed in removeShips, and recomputed on piece events.
	 */
	FNEPiecesSummary totalSummary=new FNEPiecesSummary();
	JLabel forceShipsLabel;
	JLabel forceAttackLabel;
	JLabel forceFightersLabel;
	JLabel forceHvyFightersLabel;
	JLabel forcePFsLabel;
	JLabel forceEWLabel;
	JLabel forceDroneLabel;
	JLabel totalShipsLabel;
	JLabel totalAttackLabel;
	JLabel totalFightersLabel;
	JLabel totalHvyFightersLabel;
	JLabel totalPFsLabel;
	JLabel totalEWLabel;
	JLabel totalDroneLabel;
	JLabel damageResolvedLabel;
	/**
	 * Damage resolved since the last state change, accumulated by editDamageResolved and reset to
	 * zero by changeBattleState.
	 */
	int damageResolved;
	/**
	 * Snapshot-based damage report used by changeBattleState to announce what changed on this
	 * side.
	 */
	DamageResolver damageResolver=new DamageResolver();

	JLabel sideStatusLabel;
	/**
	 * Next-state choices. This combo box and the action buttons below exist only when the panel is
	 * not read-only, so code that touches them checks readOnly first.
	 */
	JComboBox cbNextStates;
	JButton bSubmit;
	JButton bRollDamage;
	/**
	 * Item index equals the BIR value: index 0 is "Not Selected" and indexes 1 to 4 are the BIR
	 * numbers.
	 */
	JComboBox cbBIR;
	JButton bAddFleet;
	JButton bRemoveFleet;


	/**
	 * Action commands routed through actionPerformed. bSubmit switches between ACTION_SUBMIT and
	 * ACTION_CANCEL depending on whether a state has already been requested.
	 */
	public static final String ACTION_SUBMIT = "ACTION_SUBMIT";
	public static final String ACTION_CANCEL = "ACTION_CANCEL";
	public static final String ACTION_DONE = "ACTION_DONE";
	public static final String ACTION_ROLL_DAMAGE = "ACTION_ROLL_DAMAGE";
	final static String ACTION_ADD_FLEET = "ACTION_ADD_FLEET";
	final static String ACTION_REMOVE_FLEET = "ACTION_REMOVE_FLEET";
	final static String ACTION_SORT_RESERVES = "ACTION_SORT_RESERVES";

	/**
	 * Fields are stored before init runs because init and the panel builders read hex, side, gps
	 * and readOnly. A listener added here has to be removed again with clear().
	 */
	public BattleBoardPanel(Vector gps,GameController gc,boolean readOnly,BattleHex hex,String side)
	{
		this.gps=gps;
		this.gc=gc;
		this.hex=hex;
		this.side=side;
		this.readOnly=readOnly;
		if (gc!= null) {
			gc.addPieceListener(this);
		}
		init(readOnly);
	}

	/** Adds further ships to the reserve after initialization **/
	public void addShips(UnitGamePiece[] blob) {
		// Appends pieces after construction. Each one gets an icon in the reserve and is added to
		// ships, gps and totalSummary in the same order, which keeps ships and gps index-aligned.
		// Null entries are logged and skipped, and the totals are redrawn once at the end.
		for (int i=0;i<blob.length;i++) {
			UnitGamePiece currentPiece = blob[i];
			if (currentPiece == null) {
				System.err.println("Somehow an error occurred that allowed a null object enter the array.");
				System.err.println("The length of the array is " + blob.length);
				System.err.println("The index that is flawed is " + i);
			} else {
				BattleBoardIcon icon=new BattleBoardIcon(currentPiece,counterSize);
				icon.addMouseListener(draggingMouseAdapter);
				icon.addMouseListener(this);
				icon.addMouseMotionListener(draggingMouseAdapter);
				ships.addElement(icon);
				gps.addElement(currentPiece);
				damageResolver.addPiece(currentPiece);
				reservePanel.add(icon);
				totalSummary.addShip(currentPiece);
			}
		}
		refreshInfoPanel();
	}

	/**
	 * For each piece, every icon whose component name equals the piece ID is detached from its
	 * current slot or reserve. Each parent is repainted once. The icons are then dropped from
	 * ships, and the piece from gps and the totals. The contains checks keep a parent or icon from
	 * being collected twice when several icons match one ID.
	 */
	public void removeShips(UnitGamePiece[] blob) {
		for (int i=0;i<blob.length;i++) {
			UnitGamePiece piece = blob[i];
			Vector removedComponents = new Vector();
			Vector componentParents = new Vector();
			for (int j=0;j<ships.size();j++) {
				JLabel currentIcon = (JLabel)ships.get(j);
				if (currentIcon.getName().equals(piece.getID())) {
					System.out.println("Attempting to remove " + piece.getDesignator());
					if (!componentParents.contains(currentIcon.getParent()) && currentIcon.getParent() != null) {
						componentParents.add(currentIcon.getParent());
					}
					if (!removedComponents.contains(currentIcon)) {
						removedComponents.add(currentIcon);
					}
					currentIcon.getParent().remove(currentIcon);
				}
			}
			for (int k=0;k<componentParents.size();k++) {
				((Component)componentParents.get(k)).repaint();
			}
			ships.removeAll(removedComponents);
			gps.removeElement(piece);
			totalSummary.removeShip(piece);
		}
		refreshInfoPanel();
	}

	/**
	 * Order matters here: the upper and lower panels must be built first so that fill has
	 * registered every slot and reservePanel exists. createInfoPanel follows, and only then are
	 * the initial icons placed. The reserve goes into panels last so drop tests check real slots
	 * before it.
	 */
	protected void init(boolean readOnly) {
		draggingMouseAdapter=new BattleBoardPieceIconMouseAdapter(this);
		System.out.println("STBTMP:readOnly = " + readOnly);
		overlayPanel=new JPanel();
		overlayPanel.setLayout(null);
		overlayPanel.setOpaque(false);
		overlayPanel.setVisible(false);

		JPanel upperPanel;
		JPanel lowerPanel;
		battleBoardPanel=new JPanel(new BorderLayout());
		upperPanel=createUpperPanel();
		battleBoardPanel.add(upperPanel,BorderLayout.NORTH);
		lowerPanel=createLowerPanel();
		battleBoardPanel.add(lowerPanel,BorderLayout.CENTER);

		JPanel battleBoardOverlayPanel=new JPanel();
		// The overlay is added before the board, so it is drawn on top of it when made visible
		// during a drag.
		battleBoardOverlayPanel.setLayout(new OverlayLayout(battleBoardOverlayPanel));
		battleBoardOverlayPanel.add(overlayPanel);
		battleBoardOverlayPanel.add(battleBoardPanel);

		infoPanel=createInfoPanel();
		setLayout(new BorderLayout());
		add(battleBoardOverlayPanel,BorderLayout.CENTER);
		add(infoPanel,BorderLayout.SOUTH);
		// Add ships
		Iterator itr=gps.iterator();
		while (itr.hasNext()) {
			UnitGamePiece gp=(UnitGamePiece)itr.next();
			BattleBoardIcon icon=new BattleBoardIcon(gp,counterSize);
			damageResolver.addPiece(gp);
			icon.addMouseListener(draggingMouseAdapter);
			icon.addMouseListener(this);
			icon.addMouseMotionListener(draggingMouseAdapter);
			ships.addElement(icon);
			reservePanel.add(icon);
		}
		System.out.println("STB - Finished with gamepieces");
		// Panels
		panels.addElement(reservePanel);
	}

	/**
	 * Builds the "Other Battle Force Units" box in two rows: convoy (3 slots), base (3) and PDU
	 * (3x2) above, then SAF, LTF and FRD (1x2) below. Slots are named from the spec prefix, for
	 * example pdu0 to pdu5.
	 */
	protected JPanel createOtherUnitsPanel()
	{
		JPanel otherUnitsPanel;
		JPanel panel;

		otherUnitsPanel=new JPanel();
		otherUnitsPanel.setLayout(new BoxLayout(otherUnitsPanel,BoxLayout.Y_AXIS));
		otherUnitsPanel.setBorder(LineBorder.createBlackLineBorder());
		otherUnitsPanel.setBackground(Color.white);
		panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label=new JLabel("Other Battle Force Units");
label.setBackground(Color.white);
		panel.add(label);
panel.setBackground(Color.white);
		otherUnitsPanel.add(panel);

		JPanel otherUnitsSubPanelOuter=new JPanel();
		otherUnitsSubPanelOuter.setLayout(new BoxLayout(otherUnitsSubPanelOuter,BoxLayout.X_AXIS));
otherUnitsSubPanelOuter.setBackground(Color.white);
		otherUnitsPanel.add(otherUnitsSubPanelOuter);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/4));
		// The spec " |Convoy| " yields a blank top line, the word Convoy in the middle and a blank
		// bottom line. The spaces keep the "|" tokens in position, since StringTokenizer does not
		// return empty tokens.
		convoyPanel=createPanel(3,1,false,"convoy: |Convoy| , |Convoy| , |Convoy| ");
		otherUnitsSubPanelOuter.add(convoyPanel);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/2));
		basePanel=createPanel(3,1,false,"base:Prime|++Base| ,Added|++Base| ,Added|++Base| ");
		otherUnitsSubPanelOuter.add(basePanel);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/2));
		pduPanel=createPanel(3,2,false,"pdu: |++++PDU| , |++++PDU| , |++++PDU| , |++++PDU| , |++++PDU| , |++++PDU| ");
		otherUnitsSubPanelOuter.add(pduPanel);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/4));

		otherUnitsSubPanelOuter=new JPanel();
		otherUnitsSubPanelOuter.setLayout(new BoxLayout(otherUnitsSubPanelOuter,BoxLayout.X_AXIS));
otherUnitsSubPanelOuter.setBackground(Color.white);
		otherUnitsPanel.add(createVerticalStrut(counterSize.height/2));
		otherUnitsPanel.add(otherUnitsSubPanelOuter);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/4));
		safPanel=createPanel(1,1,false,"saf: |++++SAF| ");
		otherUnitsSubPanelOuter.add(safPanel);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/2));
		ltfPanel=createPanel(1,1,false,"ltf: |++++LTF| ");
		otherUnitsSubPanelOuter.add(ltfPanel);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/2));
		frdPanel=createPanel(1,2,false,"frd: |++++FRD| , |++++FRD| ");
		otherUnitsSubPanelOuter.add(frdPanel);
		otherUnitsSubPanelOuter.add(createHorizontalStrut(counterSize.width/4));
		otherUnitsPanel.add(createVerticalStrut(counterSize.height/4));

		return (otherUnitsPanel);
	}

	/**
	 * Builds the flagship box with three flagshipCandidate slots, named flagshipCandidate0 to
	 * flagshipCandidate2 because their spec entries carry no explicit slot name.
	 */
	protected JPanel createFlagshipPanel()
	{
		JPanel flagshipPanel;
		JPanel panel;

		flagshipPanel=new JPanel();
		flagshipPanel.setLayout(new BoxLayout(flagshipPanel,BoxLayout.Y_AXIS));
		flagshipPanel.setBorder(LineBorder.createBlackLineBorder());
		flagshipPanel.setBackground(Color.white);
		panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label=new JLabel("Flagships");
label.setBackground(Color.white);
		panel.add(label);
panel.setBackground(Color.white);
		flagshipPanel.add(panel);

		panel=new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
panel.setBackground(Color.white);
		panel.add(createHorizontalStrut(counterSize.width/4));
		flagshipCandidatePanel=createPanel(3,1,false,"flagshipCandidate:++Flagship|++++++++++F|++Candidate,++Flagship|++++++++++F|++Candidate,++Flagship|++++++++++F|++Candidate");
		panel.add(flagshipCandidatePanel);
		panel.add(createHorizontalStrut(counterSize.width/4));
		flagshipPanel.add(panel);
		flagshipPanel.add(Box.createVerticalGlue());
		return(flagshipPanel);
	}

	/**
	 * Syncs the controls with whether this side already has a requested state. When it does, the
	 * state choice is locked and the submit button becomes "Cancel" with ACTION_CANCEL. When it
	 * does not, the choice is enabled and the button is "Submit" again. Read-only panels only
	 * update the status label.
	 */
	public void markBattleStateRequest()
	{
		BattleHex.Side side= hex.getSide(this.side);

		if (side.getAskedState()!=null) {
			sideStatusLabel.setText("New State has been Set");
			if (!readOnly)
				cbNextStates.setEnabled( false );
		} else {
			sideStatusLabel.setText("Waiting on state to be set");
			if (!readOnly)
				cbNextStates.setEnabled( true );
		}
		if (!readOnly) {
			if (side.getAskedState()==null) {
				bSubmit.setText("Submit");
				bSubmit.setActionCommand(ACTION_SUBMIT);
			} else {
				bSubmit.setText("Cancel");
				bSubmit.setActionCommand(ACTION_CANCEL);
			}
		}
	}

	/**
	 * Called when the battle state changes. The damage message has to be built before
	 * damageResolver.clear(), because the message compares current pieces against the stored
	 * snapshots. The counter is then reset and the snapshots retaken, and the BIR, state choices, totals and
	 * submit button are refreshed in turn.
	 */
	public void changeBattleState()
	{
		if (damageResolved>0) {
			gc.getGamePanel().message(side+" resolved damage: " + damageResolver.getDamageResolvedMessage(gc),"Battle Board Style");
		}
		damageResolved=0;
		damageResolver.clear();
		Iterator snapItr=gps.iterator();
		while (snapItr.hasNext()) {
			damageResolver.addPiece((UnitGamePiece)snapItr.next());
		}
		showOtherStateInfo();
		if (!readOnly) 
		{
			setStateComboBoxItems();
		}
		refreshInfoPanel();
		markBattleStateRequest();
	}

	public void showOrders()
	{
		assignBattleOrders();
	}

	protected void showOtherStateInfo()
	{
		BattleHex.Side side= hex.getSide(this.side);
		// Works only because combo index equals BIR value; a BIR of 0 shows "Not Selected". A
		// value outside 0 to 4 would be outside the combo's range.
		cbBIR.setSelectedIndex( side.getBir() );
	}

	/**
	 * Builds the totals grid and the action column. Each GridBag row ends with a
	 * GridBagConstraints.REMAINDER cell, so there are three rows: battle-force figures, overall
	 * totals, and the damage-resolved count. The placeholder texts such as "000" only set initial
	 * widths until refreshInfoPanel fills real values.
	 */
	protected JPanel createInfoPanel()
	{
		JPanel panel;
		JPanel innerPanel;
		panel=new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.LINE_AXIS));
		// Fleet summary
		innerPanel=new JPanel();
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		innerPanel.setLayout(layout);
		c.weightx=0.0;
		c.gridwidth=1;
		// -- Battle Force Ships
		innerPanel.add(new JLabel("In Battle Force:"),c);
		innerPanel.add(new JLabel("Ships:"),c);
		forceShipsLabel=new JLabel("000");
		innerPanel.add(forceShipsLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Battle Force Attack
		innerPanel.add(new JLabel("Attack:"),c);
		forceAttackLabel=new JLabel("000");
		innerPanel.add(forceAttackLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Battle Force Fighters
		innerPanel.add(new JLabel("Ftrs:"),c);
		forceFightersLabel=new JLabel("000");
		innerPanel.add(forceFightersLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Battle Force Heavy Fighters
		innerPanel.add(new JLabel("Heavy:"),c);
		forceHvyFightersLabel=new JLabel("000");
		innerPanel.add(forceHvyFightersLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Battle Force PFs
		innerPanel.add(new JLabel("PFs:"),c);
		forcePFsLabel=new JLabel("00");
		innerPanel.add(forcePFsLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Battle Force EW
		innerPanel.add(new JLabel("EW:"),c);
		forceEWLabel=new JLabel("0");
		innerPanel.add(forceEWLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Battle Force Drones
		innerPanel.add(new JLabel("Drones:"),c);
		forceDroneLabel=new JLabel("0");
		innerPanel.add(forceDroneLabel,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		innerPanel.add(new JLabel(" "),c);

		c.gridwidth=1;

		// -- Total Ships
		innerPanel.add(new JLabel("Total:"),c);
		innerPanel.add(new JLabel("Ships:"),c);
		totalShipsLabel=new JLabel("000");
		innerPanel.add(totalShipsLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Attack
		innerPanel.add(new JLabel("Attack:"),c);
		totalAttackLabel=new JLabel("000");
		innerPanel.add(totalAttackLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Fighters
		innerPanel.add(new JLabel("Ftrs:"),c);
		totalFightersLabel=new JLabel("000");
		innerPanel.add(totalFightersLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Heavy Fighters
		innerPanel.add(new JLabel("Heavy:"),c);
		totalHvyFightersLabel=new JLabel("000");
		innerPanel.add(totalHvyFightersLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- PFs
		innerPanel.add(new JLabel("PFs:"),c);
		totalPFsLabel=new JLabel("00");
		innerPanel.add(totalPFsLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Total EW
		innerPanel.add(new JLabel("EW:"),c);
		totalEWLabel=new JLabel("0");
		innerPanel.add(totalEWLabel,c);
		innerPanel.add(new JLabel(" "),c);
		// -- Total Drones
		innerPanel.add(new JLabel("Drones:"),c);
		totalDroneLabel=new JLabel("0");
		innerPanel.add(totalDroneLabel,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		innerPanel.add(new JLabel(" "),c);




		// Total Summary
		totalSummary.addShips(gps);
		c.gridwidth=2;
		innerPanel.add(new JLabel("Damage Resolved:"),c);
		damageResolvedLabel=new JLabel(""+0);
		c.gridwidth=1;
		innerPanel.add(damageResolvedLabel,c);

		panel.add(innerPanel);

		refreshInfoPanel();

		// This column grows vertically as its flowed buttons wrap, instead of clipping them.
		infoActionPanel=new VerticalGrowingPanel();
		sideStatusLabel=new JLabel();
		infoActionPanel.add(sideStatusLabel);
		// Only an editable board gets the state choice and the roll, submit, done and fleet
		// buttons. The BIR box and Sort button are built in either mode, but the BIR box is
		// disabled when read-only.
		if (!readOnly) {
			cbNextStates=new JComboBox();
			setStateComboBoxItems();
			infoActionPanel.add(cbNextStates);
			bRollDamage=new JButton("Roll Damage");
			infoActionPanel.add(bRollDamage);
			bRollDamage.setActionCommand(ACTION_ROLL_DAMAGE);bRollDamage.addActionListener(this);
			bSubmit=new JButton("Submit");
			infoActionPanel.add(bSubmit);
			bSubmit.setActionCommand(ACTION_SUBMIT);bSubmit.addActionListener(this);
			JButton bDone=new JButton("Done");
			infoActionPanel.add(bDone);
			bDone.setActionCommand(ACTION_DONE);bDone.addActionListener(this);
			bAddFleet=new JButton("Add Fleet");
			infoActionPanel.add(bAddFleet);
			bAddFleet.setActionCommand(ACTION_ADD_FLEET);bAddFleet.addActionListener(this);
			bRemoveFleet=new JButton("Remove Fleet");
			infoActionPanel.add(bRemoveFleet);
			bRemoveFleet.setActionCommand(ACTION_REMOVE_FLEET);bRemoveFleet.addActionListener(this);
		}
		JPanel bbPanel;
		bbPanel= new JPanel();
		bbPanel.add(new JLabel("BIR:"));
		cbBIR=new JComboBox();
		cbBIR.addItem("Not Selected");
		cbBIR.addItem("1");
		cbBIR.addItem("2");
		cbBIR.addItem("3");
		cbBIR.addItem("4");
		bbPanel.add(cbBIR);
		if (readOnly)
			cbBIR.setEnabled( false );
		infoActionPanel.add(bbPanel);

		JButton bSort = new JButton("Sort");
		infoActionPanel.add(bSort);
		bSort.setActionCommand(ACTION_SORT_RESERVES);
		bSort.addActionListener(this);

		// Both calls need sideStatusLabel and cbBIR, so they come after those are created.
		markBattleStateRequest();
		showOtherStateInfo();
		panel.add(infoActionPanel,BorderLayout.CENTER);
		return(panel);
	}
	
	/**
	 * Copies the chosen next state and, unless "Not Selected" (index 0) is chosen, the BIR onto
	 * this side. It then asks the state whether it is ready. Only when it is ready does it update
	 * this panel and the game panel, record the current icon positions as orders, and send the
	 * state change request through the plugin.
	 */
	private void performSubmit()
	{
		System.out.println("STBTMP:BattleBoardPanel:actionPerformed:Hex="+gc.getGameBoard().formatBoardLocation(hex.getLoc() ) );
		BattleHex.Side side= hex.getSide(this.side);
		System.out.println("STBTMP:BattleBoardPanel:actionPerformed:Side="+side.getName() );
		BattleBoardState bbState=BattleBoardState.getStateByDesc( (String)cbNextStates.getSelectedItem() );
		side.setAskedState( bbState );
		System.out.println("STBTMP:BattleBoardPanel:actionPerformed:bbState="+bbState.getDescription() );
		if (cbBIR.getSelectedIndex()!=0) {
			side.setBir( cbBIR.getSelectedIndex() );
		}

		if (!bbState.isReadyForSubmit( this,hex,side ))
		{
			return;
		}
		markBattleStateRequest();
		((FNEGamePanel)gc.getGamePanel()).markBattleStateRequest( hex.getLoc(),hex.getSystem(),this.side, bbState.getDescription() );
		createBattleOrders(side);
		((FNEGamePlugin)gc.getGamePlugin()).sendStateChangeRequest( hex, side );
	}

	/**
	 * Panel whose preferred and minimum heights reach down to the bottom edge of its lowest child,
	 * so a wrapped second row of buttons is included in the size it reports.
	 */
	class VerticalGrowingPanel extends JPanel {
		Dimension lastPreferredSizeValidated;
		Dimension lastMinimumSizeValidated;
		public VerticalGrowingPanel() {
			super();
		}
		/**
		 * When the reported sizes change, every ancestor up to the root is invalidated and
		 * validated so the enclosing layout makes room for the new height.
		 */
		public void doLayout() {
			super.doLayout();
			// Only revalidate the parents when the sizes changed,
			// which prevents endless looping between validate and doLayout
			if (lastPreferredSizeValidated!=null && lastPreferredSizeValidated.equals( getPreferredSize() ) && lastMinimumSizeValidated!=null && lastMinimumSizeValidated.equals( getMinimumSize() ) )
			{
				return;
			}
			lastPreferredSizeValidated=getPreferredSize(); 
			lastMinimumSizeValidated=getMinimumSize(); 
			Container container=getParent();
			while (container!=null)
			{
				container.invalidate();
				container.validate();
				container=container.getParent();
			}
			repaint();
		}

		/**
		 * Height is the larger of the layout's answer and the largest child y plus height. For
		 * example, a child at y=30 that is 25 high raises a 28-pixel preferred height to 55.
		 */
		public Dimension getPreferredSize()
		{
			Dimension dim=super.getPreferredSize();
			if (getComponents()==null)
			{
				return dim;
			}
 			for (int i=0;i<getComponents().length;i++)
			{
				Component comp=getComponent(i);
				int compHeight=comp.getY()+comp.getHeight();
				if (dim.height<compHeight)
					dim.height=compHeight;
			}
			return dim;
		}

		/**
		 * Same height rule as getPreferredSize, but the minimum width is forced to 0 so the column
		 * can be squeezed horizontally and let its contents wrap.
		 */
		public Dimension getMinimumSize()
		{
			Dimension dim=super.getMinimumSize();
			if (getComponents()==null)
			{
				return dim;
			}
			for (int i=0;i<getComponents().length;i++)
			{
				Component comp=getComponent(i);
				int compHeight=comp.getY()+comp.getHeight();
				if (dim.height<compHeight)
					dim.height=compHeight;
			}
			dim.width=0;
			return dim;
		}
	}

	/**
	 * Diagnostic modal dialog listing the current, maximum, preferred and minimum sizes of the
	 * info, action, board and reserve panels. It blocks until OK disposes it.
	 */
	protected void showPanelSizes()
	{
		JDialog dlg=new JDialog(gc.getGameBoardFrame(),"Debug Sizes",true);
		JPanel panel=new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.PAGE_AXIS));
		panel.add(showPanelSize("Info Panel",infoPanel));
		panel.add(showPanelSize("Info Action Panel",infoActionPanel));
		panel.add(showPanelSize("Battle Board",battleBoardPanel));
		panel.add(showPanelSize("Reserve",reservePanel));
		JButton btn=new JButton("OK");
		btn.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { dlg.dispose(); } } );
		panel.add(btn);
		dlg.add(panel);
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}

	/**
	 * One two-column grid for a panel: captions in column 0 and "(width,height)" values in column
	 * 1, one row each for size, maximum, preferred and minimum.
	 */
	protected JPanel showPanelSize(String text,JPanel infoPanel)
	{
		JPanel panel= new JPanel(new GridBagLayout());
		GridBagConstraints constr=new GridBagConstraints();

		JLabel label=new JLabel(text+" Size");
		constr.fill=GridBagConstraints.HORIZONTAL;
		constr.gridx=0;constr.gridy=0;
		constr.anchor=GridBagConstraints.LINE_END;
		panel.add(label,constr);
		Dimension dim=infoPanel.getSize();
		label=new JLabel( "("+dim.width+","+dim.height+")");
		constr.gridx=1;constr.gridy=0;
		panel.add(label,constr);

		label=new JLabel(text+" Maximum");
		constr.gridx=0;constr.gridy=1;
		panel.add(label,constr);
		dim=infoPanel.getMaximumSize();
		label=new JLabel( "("+dim.width+","+dim.height+")");
		constr.gridx=1;constr.gridy=1;
		panel.add(label,constr);

		label=new JLabel(text+" Preferred");
		constr.gridx=0;constr.gridy=2;
		panel.add(label,constr);
		dim=infoPanel.getPreferredSize();
		label=new JLabel( "("+dim.width+","+dim.height+")");
		constr.gridx=1;constr.gridy=2;
		panel.add(label,constr);

		label=new JLabel(text+" Minimum");
		constr.gridx=0;constr.gridy=3;
		panel.add(label,constr);
		dim=infoPanel.getMinimumSize();
		label=new JLabel( "("+dim.width+","+dim.height+")");
		constr.gridx=1;constr.gridy=3;
		panel.add(label,constr);
		
		return panel;
	}

	/**
	 * Refills the choices from the states reachable from the hex's current state for this side and
	 * preselects the last one. With no next states, setSelectedIndex(-1) leaves nothing selected,
	 * and performSubmit would then look up a null description.
	 */
	protected void setStateComboBoxItems()
	{
		cbNextStates.removeAllItems();
		ArrayList nextStates=hex.getState().getPossibleNextStates( hex, hex.getSide( side ) );
		for (int i=0;i<nextStates.size();i++)
		{
			BattleBoardState state=(BattleBoardState)nextStates.get(i);
			cbNextStates.addItem( state.getDescription() );
		}
		cbNextStates.setSelectedIndex( nextStates.size()-1 );
	}

	/**
	 * The overall PF total is shown as twice the summary's PF count, in line with
	 * editDamageResolved counting each lost PF as 2. The battle-force figures come from the hex
	 * side and show zeros when the hex or the side is missing.
	 */
	protected void refreshInfoPanel()
	{
		// Total
		totalShipsLabel.setText(""+totalSummary.getShipEquivalents());
		totalAttackLabel.setText(""+totalSummary.getAttack());
		totalFightersLabel.setText(""+totalSummary.getFighters());
		totalHvyFightersLabel.setText(""+totalSummary.getTotalHeavyFighters());
		totalPFsLabel.setText(""+2*totalSummary.getPFs());
		totalEWLabel.setText(""+totalSummary.getEW());
		totalDroneLabel.setText(""+totalSummary.getDrones());

		// Force
		if (hex == null || hex.getSide(this.side) == null) {
			forceShipsLabel.setText("0");
			forceAttackLabel.setText("0");
			forceFightersLabel.setText("0");
			forceHvyFightersLabel.setText("0");
			forcePFsLabel.setText("0");
			forceEWLabel.setText("0");
			forceDroneLabel.setText("0");
		} else {
			forceShipsLabel.setText(""+hex.getSide(this.side).getShips(gc));
			forceAttackLabel.setText(""+hex.getSide(this.side).getAttack(gc));
			forceFightersLabel.setText(""+hex.getSide(this.side).getFighters(gc));
			forceHvyFightersLabel.setText(""+hex.getSide(this.side).getHeavyFighters(gc));
			forcePFsLabel.setText(""+hex.getSide(this.side).getPFs(gc));
			forceEWLabel.setText(""+hex.getSide(this.side).getEw(gc));
			forceDroneLabel.setText(""+hex.getSide(this.side).getDrones(gc));
		}
		damageResolvedLabel.setText(""+damageResolved);
	}


	/**
	 * Builds the battle line block: flagship column, command column, the 3x6 battleline grid and
	 * the APT column, above a row with form bonus, scout, carrier/drone and hospital slots.
	 * GridLayout fills row by row, so in the battleline grid the first row is battleline0 to
	 * battleline4 plus groupBonus0, the second is prime1 to prime3, swac0, swac1 and diplomacy0,
	 * and the third is battleline5 to battleline9 plus groupBonus1.
	 */
	protected JPanel createBattleLinePanel()
	{
		JPanel btlLinePanel;
		JPanel formationPanel;

		btlLinePanel=new JPanel();
		formationPanel=new JPanel();
		formationPanel.setBorder(LineBorder.createBlackLineBorder());
		formationPanel.setLayout(new BoxLayout(formationPanel,BoxLayout.Y_AXIS));
		formationPanel.setBackground(Color.white);
		btlLinePanel.setBorder(LineBorder.createBlackLineBorder());
		btlLinePanel.setLayout(new BoxLayout(btlLinePanel,BoxLayout.Y_AXIS));
		btlLinePanel.setBackground(Color.white);


		JPanel panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		JLabel label=new JLabel("Ships of the Battle Line");
label.setBackground(Color.white);
		panel.add(label);
panel.setBackground(Color.white);
		btlLinePanel.add(panel);

		JPanel btlLineSubPanel=new JPanel();
btlLineSubPanel.setBackground(Color.white);
		btlLineSubPanel.setLayout(new BoxLayout(btlLineSubPanel,BoxLayout.X_AXIS));
		btlLineSubPanel.add(createHorizontalStrut(counterSize.width/4));
		
		// Space for Flagship
		battleForcePanel=createPanel(3,1,false,"flagship: |++++++++++++F|++++Flagship, |+++++++\u2605|++++Admiral, Marine|++++++++++++G|General:general0");
		btlLineSubPanel.add(battleForcePanel);
		// Space for Command Point
		btlLineSubPanel.add(createHorizontalStrut(counterSize.width/4));
		// Explicit names override the default naming, so these three slots become command0, prime0
		// and command2 rather than command0 to command2.
		commandPointPanel=createPanel(3,1,false,"command:++Command|++++++++\u2730|++Point,Prime| |Team:prime0,++Command|++++++++\u2730|++Point:command2");
		btlLineSubPanel.add(commandPointPanel);
		btlLineSubPanel.add(createHorizontalStrut(counterSize.width/4));
		battleLinePanel=createPanel(3,6,false,"battleline:Battle Line|++++++++1|Ship:battleline0,Battle Line|++++++++2|Ship:battleline1,Battle Line|++++++++3|Ship:battleline2,Battle Line|++++++++4|Ship:battleline3,Battle Line|++++++++5|Ship:battleline4,++Btl Group|++++++++\u2605|++Bonus:groupBonus0,Prime| |Team:prime1,Prime| |Team:prime2,Prime| |Team:prime3,SWAC|---CLOAK|DECOY:swac0,SWAC|---CLOAK|DECOY:swac1,Dip|++D| :diplomacy0,Battle Line|++++++++6|Ship:battleline5,Battle Line|++++++++7|Ship:battleline6,Battle Line|++++++++8|Ship:battleline7,Battle Line|++++++++9|Ship:battleline8,Battle Line|++++++++10|Ship:battleline9,++CVBG|++++++++\u2605|++Bonus:groupBonus1");
		btlLineSubPanel.add(battleLinePanel);
		btlLineSubPanel.add(createHorizontalStrut(counterSize.width/4));
		aptPanel=createPanel(3,1,false,"apt:+APT|--PRT| ,+APT|--PRT| ,+APT|--PRT| ");
		btlLineSubPanel.add(aptPanel);
		btlLineSubPanel.add(createHorizontalStrut(counterSize.width/4));
		btlLinePanel.add(btlLineSubPanel);
		btlLinePanel.add(createVerticalStrut(counterSize.height/4));

		formationPanel.add(btlLinePanel);

		JPanel formationSubPanel=new JPanel();
		formationSubPanel.setBorder(LineBorder.createBlackLineBorder());
		formationSubPanel.setLayout(new BoxLayout(formationSubPanel,BoxLayout.Y_AXIS));
		formationSubPanel.add(createVerticalStrut(counterSize.height/4));
formationSubPanel.setBackground(Color.white);

		JPanel formationSubPanelInner;
		formationSubPanelInner=new JPanel();
		formationSubPanelInner.setLayout(new BoxLayout(formationSubPanelInner,BoxLayout.X_AXIS));
formationSubPanelInner.setBackground(Color.white);
		formationSubPanelInner.add(createHorizontalStrut(counterSize.width/4));
		// Formation Bonus
		formationBonusPanel=createPanel(1,1,false,"formBonus:+++Form|++++++++\u2042|+++Bonus");
		formationSubPanelInner.add(formationBonusPanel);
		formationSubPanelInner.add(createHorizontalStrut(counterSize.width/4));
		// Scout Panel
		scoutPanel=createPanel(1,1,false,"scout:+++Free|++++++++S|+++Scout");
		formationSubPanelInner.add(scoutPanel);
		// Drone and Carrier Panel
		formationSubPanelInner.add(createHorizontalStrut(counterSize.width/4));
		carrierDronePanel = createPanel(1,6,"carrierDrone:++Carrier|++++++++\u25B2|++PFT,++Carrier|++++++++\u25B2|++PFT,++Carrier|++++++++\u25B2|++PFT,++Drone|++++++++D|++Ship,++Drone|++++++++D|++Ship,++Drone|++++++++D|++Ship");
		formationSubPanelInner.add(carrierDronePanel);
		formationSubPanelInner.add(createHorizontalStrut(counterSize.width/4));
		// Hospital
		hospitalPanel=createPanel(1,1,false,"hospital:+Hospital|+++H|+Ship");
		formationSubPanelInner.add(hospitalPanel);
		formationSubPanelInner.add(createHorizontalStrut(counterSize.width/4));

		formationSubPanel.add(formationSubPanelInner);
		formationSubPanel.add(createVerticalStrut(counterSize.height/4));

		formationPanel.add(formationSubPanel);

		return(formationPanel);
	}

	/**
	 * Places the battle line, other units and flagship boxes side by side. They are wrapped in a
	 * centered FlowLayout panel, so the group keeps its preferred size instead of stretching over
	 * the board's NORTH area.
	 */
	protected JPanel createUpperPanel()
	{
		JPanel upperPanel=new JPanel();
		upperPanel.setBorder(LineBorder.createBlackLineBorder());
		upperPanel.setLayout(new BoxLayout(upperPanel,BoxLayout.X_AXIS));
		upperPanel.setBackground(Color.white);
		upperPanel.add(createBattleLinePanel());

		upperPanel.add( createOtherUnitsPanel() );
		
		upperPanel.add( createFlagshipPanel() );
			
		JPanel outerPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		outerPanel.add(upperPanel);
		return outerPanel; 
	}

	protected JPanel createPanel(int rows,int columns)
	{
		return createPanel(rows,columns,false,null, null);
	}

	protected JPanel createPanel(int rows,int columns,String spec)
	{
		return createPanel(rows,columns,false,spec, null);
	}

	protected JPanel createPanel(int rows,int columns,boolean etched)
	{
		return createPanel( rows,columns,etched,null, null);
	}

	protected JPanel createPanel(int rows,int columns,boolean etched,String spec)
	{
		return createPanel( rows,columns,etched,spec, null);
	}

	/**
	 * Every overload ends here. It makes a rows x columns GridLayout grid with a gray border when
	 * etched and a black one otherwise, then fills it with rows*columns slots. The summaries
	 * argument is accepted but not read.
	 */
	protected JPanel createPanel(int rows,int columns,boolean etched,String spec,FNEPiecesSummary[] summaries)
	{
		JPanel otherUnitsPanel=new JPanel(new GridLayout(rows,columns));
		if (etched) {
			otherUnitsPanel.setBorder(LineBorder.createGrayLineBorder());
		} else {
			otherUnitsPanel.setBorder(LineBorder.createBlackLineBorder());
		}
		fill(otherUnitsPanel,rows*columns,spec);
		return(otherUnitsPanel);
	}

	/**
	 * Strut factories; the white colours are set on the returned strut components.
	 */
	protected Component createVerticalStrut(int height)
	{
		Component component;
		component=Box.createVerticalStrut(height);
component.setBackground(Color.white);
component.setForeground(Color.white);
		return component;
	}

	protected Component createHorizontalStrut(int width)
	{
		Component component;
		component=Box.createHorizontalStrut(width);
component.setBackground(Color.white);
component.setForeground(Color.white);
		return component;
	}

	/**
	 * Fills the panel with slots. The spec is "name:entry,entry,..." where each
	 * entry is "top|center|bottom" text, optionally followed by ":slotName".
	 */
	protected void fill(JPanel panel,int size,String str)
	{
		// Slots default to the spec prefix plus their index, for example "pdu: ..." gives pdu0 to
		// pdu5. An entry ending in ":slotName" renames its slot. When the spec has fewer entries
		// than slots, the rest keep a blank background. A null spec leaves slots unnamed, and the
		// name-based lookups elsewhere call getName() on slots.
		StringTokenizer st=null;
		JPanel innerPanel;
		boolean processTokens=false;
		String name=null;

		if (str!=null) {
			// The first colon separates the prefix. Later colons in the entries are split off per
			// token below.
			int index=str.indexOf(':');
			name=str.substring(0,index);
			str=str.substring(index+1);
			st=new StringTokenizer(str,",");
			processTokens=true;
		}			

		for (int i=0;i<size;i++) {
			innerPanel=new JPanel(new CardLayout());
			FixedSizePanel fixedSizePanel = new FixedSizePanel();
			innerPanel.add(fixedSizePanel,"bkgd");
			if (name!=null) {
				innerPanel.setName(name+i);
			}
			panels.addElement(innerPanel);
			// Use preloaded panels from string
			if (processTokens) {
				// Once the entries run out, processTokens stays false, so every remaining slot
				// gets no caption.
				processTokens=st.hasMoreTokens();
				if (processTokens)
				{
					String token=st.nextToken();
					StringTokenizer tokenSt=new StringTokenizer(token,":");
					// The token position picks its role: position 0 is the caption text and
					// position 1 replaces the slot name. Any further ":" parts are consumed but
					// ignored.
					int num=0;
					while (tokenSt.hasMoreTokens() ) {
						switch (num)
						{
							case 0: processTextInFill( fixedSizePanel, tokenSt.nextToken() );break;
							case 1: innerPanel.setName(tokenSt.nextToken());break;
						}
						num++;
					}
				}
			}
			panel.add(innerPanel);
		}
	}

	/**
	 * Background card with every size query pinned to counterSize, so each slot in a GridLayout
	 * keeps the footprint of one counter whatever text it holds.
	 */
	class FixedSizePanel extends JPanel {
		public FixedSizePanel() {
			super();
			setBorder(LineBorder.createBlackLineBorder());
		}
		public Dimension getPreferredSize() {
			return counterSize;
		}
		public Dimension getMinimumSize() {
			return counterSize;
		}
		public Dimension getMaximumSize() {
			return counterSize;
		}
		public Dimension getSize() {
			return counterSize;
		}
	}

	protected void fill(JPanel panel,int size)
	{
		fill(panel,size,null);
	}

	/** Each leading '+' enlarges and each leading '-' shrinks the font of a text line */
	protected void processTextInFill( JPanel outerPanel, String str )
	{
		// Up to three "|"-separated lines go to NORTH, CENTER and SOUTH. The top and bottom lines
		// start at 7 points and the middle line at the label's default font size. Leading '+'
		// characters are stripped first, then '-' characters: "++Flagship" is a 9-point top line
		// and "---CLOAK" in the middle is three points below default. A trimmed empty line adds no
		// label but still takes its position.
		StringTokenizer st=new StringTokenizer(str,"|");
		String textLine;
		int fontSize;

		JLabel label=null;
		outerPanel.setLayout(new BorderLayout());
		if (st.hasMoreTokens()) {
			textLine=st.nextToken().trim();
			if (textLine.length()>0) {
				fontSize=7;
				while (textLine.startsWith("+")) {
					fontSize++;
					textLine=textLine.substring(1);
				}
				while (textLine.startsWith("-")) {
					fontSize--;
					textLine=textLine.substring(1);
				}
				label=new JLabel(textLine);
				label.setFont(new Font(label.getFont().getName(),Font.BOLD,fontSize));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				outerPanel.add(label,BorderLayout.NORTH);
			}
		}
		if (st.hasMoreTokens()) {
			textLine=st.nextToken().trim();
			if (textLine.length()>0) {
				label=new JLabel();
				int size=label.getFont().getSize();
				while (textLine.startsWith("+")) {
					size++;
					textLine=textLine.substring(1);
				}
				while (textLine.startsWith("-")) {
					size--;
					textLine=textLine.substring(1);
				}
				label.setText(textLine);
				label.setFont(new Font(label.getFont().getName(),Font.BOLD,size));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				label.setVerticalAlignment(SwingConstants.CENTER);
				outerPanel.add(label,BorderLayout.CENTER);
			}
		}
		if (st.hasMoreTokens()) {
			textLine=st.nextToken().trim();
			if (textLine.length()>0) {
				fontSize=7;
				while (textLine.startsWith("+")) {
					fontSize++;
					textLine=textLine.substring(1);
				}
				while (textLine.startsWith("-")) {
					fontSize--;
					textLine=textLine.substring(1);
				}
				label=new JLabel(textLine);
				label.setFont(new Font(label.getFont().getName(),Font.BOLD,fontSize));
				label.setHorizontalAlignment(SwingConstants.CENTER);
				outerPanel.add(label,BorderLayout.SOUTH);
			}
		}
	}

	/**
	 * The reserve uses FlowLayout, so icons are added to it without a card constraint. Its name
	 * "reserve" is the key used by the sort, double-click, drop and order code.
	 */
	protected JPanel createLowerPanel()
	{
		JPanel lowerPanel=new JPanel(new BorderLayout());
		lowerPanel.setBorder(LineBorder.createBlackLineBorder());
 

		reservePanel=new JPanel();
		reservePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
reservePanel.setBackground(Color.white);
reservePanel.setName("reserve");
		lowerPanel.add(reservePanel,BorderLayout.CENTER);
		return lowerPanel;
	}

	/**
	 * Returns the piece whose icon is this exact component, by reference. It relies on ships and
	 * gps being index-aligned and returns null for a component that is not a ship icon.
	 */
	protected UnitGamePiece findShip(JComponent name) 
	{
		for (int i=0;i<ships.size();i++) {
			JComponent comp=(JComponent)ships.elementAt(i);
			if (name==comp) 
			{
				return (UnitGamePiece)gps.elementAt(i);
			}
		}
		return null;
	}

	/** Looks at the state of the hex and moves units so that they match it */
	public void assignBattleOrders()
	{
		// The orders map piece IDs to slot names for the hex's current state. Each pair is applied
		// by moving the icon, and the totals are redrawn once at the end.
		Hashtable shipToCompIndex=hex.getSide(side).getOrders(hex.getState());
		Enumeration keys=shipToCompIndex.keys();
		while (keys.hasMoreElements()) {
			String gpId=(String)keys.nextElement();
			assignBattleOrder(gpId,(String)shipToCompIndex.get(gpId));
		}
		refreshInfoPanel();
	}

	/**
	 * Finds icons whose name equals gpId. An icon already in the target slot ends the whole
	 * method. Otherwise the icon is moved to each panel named newCompName: into the reserve's
	 * flow, or as the "ship" card of a slot, which is then shown. No orders are written here;
	 * callers call createBattleOrders when the move came from the user.
	 */
	protected void assignBattleOrder(String gpId,String newCompName)
	{
		JPanel panel;
		JComponent comp;
		JPanel currPanel;

		System.out.println("BattleBoardPanel:assignBattleOrder:Attempting to assign the order for " + gpId + " and " + newCompName);
		for (int j=0;j<ships.size();j++)
		{
			comp=(JComponent)ships.elementAt(j);
			if (gpId.equals(comp.getName())) {
				currPanel=(JPanel)comp.getParent();
				System.out.println("BattleBoardPanel:assignBattleOrder:Current Panel is " + currPanel.getName());
				if (currPanel.getName().equals(newCompName)) {
					return;
				}
				for (int i=0;i<panels.size();i++) {
					panel=(JPanel)panels.elementAt(i);
					if (panel.getName().equals(newCompName)) {
						// Remove ship from panel
						System.out.println("BattleBoardPanel:assignBattleOrder:Moving ship");
						currPanel.remove(comp);
						currPanel.repaint();
						comp.setLocation(0,0);
						comp.setVisible(true);
						if (reservePanel==panel)
						{
							panel.add(comp);
						} else {
							panel.add(comp,"ship");
							((CardLayout)panel.getLayout() ).show(panel,"ship");
						}
					}
				}
			}
		}
	}

	/**
	 * Groups icons by the name of their current parent, for example "battleline0" mapped to the
	 * icons in that slot. Slots with no icon have no key. Used by mouseClicked to find an empty
	 * battle line slot.
	 */
	public Hashtable buildPositionHash()
	{
		Hashtable compToShipIndex=new Hashtable();
		for (int j=0;j<ships.size();j++)
		{
			JComponent ship=(JComponent)ships.elementAt(j);
			String panelName= ship.getParent().getName();
			ArrayList objToAttach=(ArrayList)compToShipIndex.get(panelName);
			if (objToAttach==null) {
				objToAttach=new ArrayList();
				compToShipIndex.put(panelName,objToAttach);
			}
			objToAttach.add(ship);
		}
		return compToShipIndex;
	}

	public void createBattleOrders()
	{
		createBattleOrders( hex.getSide(side) );
	}

	/**
	 * Replaces the side's orders with one entry per icon naming its current parent panel, so
	 * reserve icons are recorded with "reserve" as well.
	 */
	public void createBattleOrders(BattleHex.Side side)
	{
		Hashtable compToShipIndex=new Hashtable();
		side.clearOrders();
		for (int j=0;j<ships.size();j++) {
			JComponent ship=(JComponent)ships.elementAt(j);
			JPanel panel=(JPanel)ship.getParent();
			System.out.println("STBTMP:BattleBoardPanel: Attempted to set position "+panel.getName()+" for ship "+ship.getName() );
			side.addShipToPosition( panel.getName(), ship.getName() );
		}
	}

	/**
	 * Undoes the constructor's addPieceListener registration.
	 */
	public void clear()
	{
		gc.removePieceListener( this );
	}

	/** PieceListener implementation to watch for ship
	 * status changes (to update the display)
	 */
	public void pieceEvent( PieceEvent ev )
	{
		// Only update and change events are handled, and only for pieces on this board. A "status"
		// change redraws that piece's icon, found through the ships and gps index pairing. Every
		// handled event then feeds the damage counter and refreshes the totals.
		if (PieceEvent.PIECE_UPDATE.equals( ev.getType())
			||
			(PieceEvent.PIECE_CHANGE.equals( ev.getType() ))
		   ) {
			UnitGamePiece gp = (UnitGamePiece)gc.getGamePiece(ev.getId());
			if (!gps.contains(gp)) return;
			if (ev.getAttribute().equals("status")) {
				((BattleBoardIcon)ships.get(gps.indexOf(gp))).refresh();
			}
			editDamageResolved( gp,ev );
			totalSummary.refresh();
			refreshInfoPanel();
		}
	}

	/**
	 * Adds the loss in each watched attribute to damageResolved; gains subtract. Fighter values
	 * are Doubles rounded first: 11.6 to 8.4 adds 12-8=4. Each PF lost adds 2. Lost PDUs add their
	 * share of the piece's damage-resolve figure: with 12 over 6 PDUs, losing 2 adds
	 * round(2*2.0)=4. Status changes use the piece's own rule.
	 */
	void editDamageResolved( UnitGamePiece piece, PieceEvent ev )
	{
		if (ev.getAttribute().equals("status"))
		{
			String oldValue=(String)ev.getOldValue();
			String newValue=(String)ev.getNewValue();
			damageResolved+=piece.getStatusChangeDamageResolved(oldValue,newValue);
		}
		if (ev.getAttribute().equals("fighters"))
		{
			int oldValue=(int)Math.round( ((Double)ev.getOldValue()).doubleValue() );
			int newValue=(int)Math.round( ((Double)ev.getNewValue()).doubleValue() );
			damageResolved+=(oldValue-newValue);
		}
		if (ev.getAttribute().equals("heavy_fighters"))
		{
			int oldValue=(Integer)ev.getOldValue(); 
			int newValue=(Integer)ev.getNewValue(); 
			damageResolved+=(oldValue-newValue);
		}
		if (ev.getAttribute().equals("num_of_pfs"))
		{
			int oldValue=(Integer)ev.getOldValue(); 
			int newValue=(Integer)ev.getNewValue(); 
			damageResolved+=2*(oldValue-newValue);
		}
		if (ev.getAttribute().equals("num_of_pdus"))
		{
			int oldValue=(Integer)ev.getOldValue(); 
			int newValue=(Integer)ev.getNewValue(); 
			damageResolved+=Math.round( (oldValue-newValue)*(piece.getDamageResolvePossibility()/(double)piece.getNumberOfPDUs() ) );
		}
	}


	/** Handle user input */
	public void actionPerformed(ActionEvent e) {
		// Each command is tested independently, and a command that matches none of them does
		// nothing. "Done" asks the plugin to remove this board for the current user.
		if (e.getActionCommand().equals(ACTION_SUBMIT)) { performSubmit(); }
		if (e.getActionCommand().equals(ACTION_DONE)) {
			((FNEGamePlugin)gc.getGamePlugin()).removeBattleBoard( hex.getLoc(),hex.getSystem(),this.side, GUB.getGUB().getUserName(), true,true );
		}
		if (e.getActionCommand().equals(ACTION_ROLL_DAMAGE)) { performActionRollDamage(); }
		if (e.getActionCommand().equals(ACTION_ADD_FLEET)) { performActionAddFleet(); }
		if (e.getActionCommand().equals(ACTION_REMOVE_FLEET)) { performActionRemoveFleet(); }
		if (e.getActionCommand().equals(ACTION_SORT_RESERVES)) { performActionSortReserves(); }
	}

	/**
	 * Needs an opposing side, because the dialog takes both sides' BIR. The compot offered is this
	 * side's attack plus fighters, heavy fighters, PFs and drones. On OK the adjustments, comment
	 * and grounded fighters are stored on the side even when no roll is asked for, and the plugin
	 * rolls only when the dialog requests it.
	 */
	private void performActionRollDamage()
	{
		if (hex.getOpposingSide( this.side ) == null) {
			JOptionPane.showMessageDialog(gc.getGameBoardFrame(), "An opposing side has not joined the battle.");
			return;
		}
		RollDamageDlg dlg = new RollDamageDlg(gc.getGameBoardFrame(),
				hex.getSide( this.side ).getBir(), hex.getOpposingSide( this.side ).getBir(), 
				hex.getVbir(), hex.getEwShift( gc, side ), "",
				hex.getSide( this.side ).getAttack( gc ) + hex.getSide( this.side ).getFighters( gc ) +  hex.getSide( this.side ).getHeavyFighters( gc ) + hex.getSide( this.side ).getPFs( gc ) + hex.getSide( this.side ).getDrones( gc ),
				hex.getSide( this.side ).getBirAdjustment(), 
				hex.getSide( this.side ).getCompotAdjustment(), 
				hex.getSide( this.side ).getPlusMinus(), 
				hex.getSide( this.side ).getDamageComment(),
				hex.getSide( this.side ).getGroundedFighters()
		);
		dlg.setModal( true );
		dlg.pack();
		dlg.setVisible( true );
		if (dlg.dialogOK()) {
			hex.getSide( this.side ).setBirAdjustment( dlg.getBIRAdjustment() );
			hex.getSide( this.side ).setCompotAdjustment( dlg.getCompotAdjustment() );
			hex.getSide( this.side ).setPlusMinus( dlg.getPlusMinus() );
			hex.getSide( this.side ).setDamageComment( dlg.getComments() );
			hex.getSide( this.side ).setGroundedFighters( dlg.getGroundedFighters() );
			if (dlg.rollRequested()) {
				((FNEGamePlugin)gc.getGamePlugin()).rollForDamage(hex, this.side, dlg.getTotalCompot(), dlg.getEffectiveBIR(), dlg.getPlusMinus(), dlg.getComments());
			}
		}
		dlg.dispose();
	}

	/**
	 * Lets the user pick one of the fleets the filter allows to be added. The pick is expanded to
	 * every piece stacked with it plus the fleet piece itself, narrowed to the individual ships
	 * usable at this hex, and handed to the plugin. No icons are created here; addShips is where
	 * new pieces get icons.
	 */
	private void performActionAddFleet()
	{
		UnitGamePiece[] fleets=gc.getGamePieces( false ).toArray(new UnitGamePiece[0] );
		Vector fleetsToUse=gc.filterGamePiecesByFilter(fleets,GamePiecesToUseInBattleFilter.createFleetsThatCanBeAdded(hex,gc));
		if (fleetsToUse.size()==0) {
			JOptionPane.showMessageDialog( gc.getGameBoardFrame(),"There are no available fleets to add.");
			return;
		}
		PieceSelectionAdapter[] arr=new PieceSelectionAdapter[fleetsToUse.size()];
		for (int i=0;i<fleetsToUse.size();i++)
		{
			arr[i]=new PieceSelectionAdapter((UnitGamePiece)fleetsToUse.get(i));
		}
		PieceSelectionAdapter selected=(PieceSelectionAdapter)JOptionPane.showInputDialog(gc.getGameBoardFrame(),
				"Choose the fleet to add.",
				"Add Fleet",
				JOptionPane.PLAIN_MESSAGE,
				null,arr,arr[0]);
		if (selected==null) {
			return;
		}
		UnitGamePiece gp=selected.getGamePiece();

		Vector gpIDs=gp.getAllStackPieceIds();
		gpIDs.add(gp.getID());
		Vector gps= gc.filterGamePiecesByFilter(
				PieceIDFilter.createPiecesFromIDs( (String[])gpIDs.toArray(new String[0]), gc ),
				GamePiecesToUseInBattleFilter.createIndividualShipsToUse(hex.getLoc() ) 
		);
		((FNEGamePlugin)gc.getGamePlugin()).addShipsToBattle(hex.getLoc(),hex.getSystem(), this.side,(UnitGamePiece[])gps.toArray(new UnitGamePiece[0]),true);
	}

	/**
	 * Mirror of performActionAddFleet: offers only fleets the filter allows this side to remove,
	 * expands the choice to its stack plus itself, keeps the ships usable at this hex, and asks
	 * the plugin to remove them from the battle.
	 */
	private void performActionRemoveFleet()
	{
		UnitGamePiece[] fleets=gc.getGamePieces( false ).toArray(new UnitGamePiece[0] );
		Vector fleetsToUse=gc.filterGamePiecesByFilter(fleets,GamePiecesToUseInBattleFilter.createFleetsThatCanBeDeleted(hex, hex.getSide( this.side ),gc));
		if (fleetsToUse.size()==0) {
			JOptionPane.showMessageDialog( gc.getGameBoardFrame(),"There are no fleets to remove");
			return;
		}
		PieceSelectionAdapter[] arr=new PieceSelectionAdapter[fleetsToUse.size()];
		for (int i=0;i<fleetsToUse.size();i++)
		{
			arr[i]=new PieceSelectionAdapter((UnitGamePiece)fleetsToUse.get(i));
		}
		PieceSelectionAdapter selected=(PieceSelectionAdapter)JOptionPane.showInputDialog(gc.getGameBoardFrame(),
				"Choose the fleet to remove.",
				"Remove Fleet",
				JOptionPane.PLAIN_MESSAGE,
				null,arr,arr[0]);
		if (selected==null) {
			return;
		}
		UnitGamePiece gp=selected.getGamePiece();
		Vector gpIDs=gp.getAllStackPieceIds();
		gpIDs.add(gp.getID());
		Vector gps= gc.filterGamePiecesByFilter(
				PieceIDFilter.createPiecesFromIDs( (String[])gpIDs.toArray(new String[0]), gc ),
				GamePiecesToUseInBattleFilter.createIndividualShipsToUse(hex.getLoc() ) 
		);
		((FNEGamePlugin)gc.getGamePlugin()).removeShipsFromBattle(hex.getLoc(),hex.getSystem(), this.side,(UnitGamePiece[])gps.toArray(new UnitGamePiece[0]),true);
	}

	/**
	 * Wraps a piece for JOptionPane, which shows each choice through toString: unit type 3 shows
	 * race/designator, type 1 shows "race Fleet: label", and any other type shows the chat line
	 * ID.
	 */
	class PieceSelectionAdapter {
		UnitGamePiece gp;
		public PieceSelectionAdapter( UnitGamePiece gp )
		{
			this.gp=gp;
		}

		public UnitGamePiece getGamePiece() {
			return this.gp;
		}

		public String toString()
		{
			if (gp.getUnitType()==3) {
				return gp.getRace()+"/"+gp.getDesignator();
			} else if (gp.getUnitType()==1) {
				return gp.getRace()+" Fleet: "+gp.getLabel();
			} else {
				return gp.getChatLineID();
			}
		}
	}

	/**
	 * Only icons currently in the reserve are sorted. They are detached and hidden, keyed by their
	 * piece, sorted with BattleBoardSort and re-added in that order. Icons in slots are untouched,
	 * and the previous cursor is restored when done.
	 */
	private void performActionSortReserves()
	{
		Cursor wait=getCursor();
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Hashtable icons=new Hashtable();
		for (int i=0;i<ships.size();i++) {
			JComponent icon=(JComponent)ships.elementAt(i);
			if ((icon.getParent().getName()).equals("reserve")) {
				icon.setVisible(false);
				reservePanel.remove(icon);
				icons.put(findShip(icon),icon);
			}
		}
		UnitGamePiece[] gameshipPieceArr=(UnitGamePiece[])icons.keySet().toArray(new UnitGamePiece[icons.size()]);
		SortUtil.bubbleSort(gameshipPieceArr,BattleBoardSort.instance());
		for (int i=0;i<gameshipPieceArr.length;i++)
		{
			JComponent icon=(JComponent)icons.get(gameshipPieceArr[i]);
			reservePanel.add(icon);
			icon.setVisible(true);
		}
		reservePanel.repaint();
		setCursor(wait);
	}

	/**
	 * Reacts only to a plain left double-click. From the reserve, the icon goes to the first empty
	 * slot from battleline0 to battleline9, and nothing happens when all ten are filled. From any
	 * slot, it goes back to the reserve. Either move is then recorded as orders and the totals
	 * refreshed.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getButton()!=MouseEvent.BUTTON1) return;
		if ((e.getModifiersEx() & (MouseEvent.ALT_DOWN_MASK | MouseEvent.ALT_GRAPH_DOWN_MASK | MouseEvent.META_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK))>0) return;
		if (e.getClickCount()<2) return;
		JComponent component=(JComponent)e.getComponent();
		if (component==null) return;
		if ((component.getParent().getName()).equals("reserve")) 
		{
			Hashtable compToShipIndex=buildPositionHash();
			// Move the ship to the first free battle line slot
			for (int i=0;i<10;i++) {
				String comp="battleline"+i;
				ArrayList ships=(ArrayList)compToShipIndex.get(comp);
				if (ships==null || ships.size()==0) {
					assignBattleOrder(component.getName(),comp);
					createBattleOrders();
					refreshInfoPanel();
					return;
				}
			}
		} else {
			assignBattleOrder(component.getName(),"reserve");
			createBattleOrders();
			refreshInfoPanel();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * A right-button press shows the piece's own battle-board popup at the press point converted
	 * into this panel's coordinates. Other buttons are left to the drag adapter.
	 */
	public void mousePressed(MouseEvent e) {
		JComponent component=(JComponent)e.getComponent();
		if (component==null) return;
		Point point=SwingUtilities.convertPoint(component,e.getX(),e.getY(),this);
		if ((e.getButton() == MouseEvent.BUTTON3) ) {
			popup=findShip(component).createBattleBoardPopupMenu();
			popup.show(this,point.x,point.y); 
			return;
		}
	}

	public void mouseReleased(MouseEvent e) {
	}


	/**
	 * Keeps a snapshot of status, fighters and heavy fighters per piece ID and reports the
	 * differences from the pieces' current values as one text line.
	 */
	class DamageResolver {
		class AttributesToWatch {
			String status;
			float fighters;
			int heavyFighters;
			public AttributesToWatch( UnitGamePiece gp )
			{
				this.status=gp.getStatus();
				this.fighters=(float)gp.getFighters();
				this.heavyFighters=gp.getHeavyFighters();
			}
		}

		/**
		 * Keys are piece IDs and values their snapshots. addPiece keeps the first snapshot for an
		 * ID and ignores later calls, so changes are measured from when a piece was first added.
		 */
		private HashMap pieces=new HashMap();
		public void addPiece( UnitGamePiece gp )
		{
			if (pieces.containsKey(gp.getID() ))
			{
				// Already attached
				return;
			}
			pieces.put( gp.getID(),new AttributesToWatch(gp) );
		}

		public void clear()
		{
			pieces.clear();
		}

		/**
		 * Pieces whose status now differs from the snapshot are counted by "race-designator" under
		 * Restored (now "Normal"), Crippled or Destroyed, and a count above 1 is prefixed as "3X".
		 * Fighter and heavy-fighter losses are summed over all pieces. For example, three
		 * destroyed pieces of one type give "Destroyed 3X<race-designator>". HashMap iteration
		 * order decides the order of the types.
		 */
		public String getDamageResolvedMessage( GameController controller )
		{
			String str="";
			String append="";
			float damageFighters=0.0f;
			int damageHeavyFighters=0;
			HashMap restored=new HashMap();
			HashMap crippled=new HashMap();
			HashMap destroyed=new HashMap();
			Iterator itr=pieces.keySet().iterator();
			while (itr.hasNext())
			{
				String gpID=(String)itr.next();
				UnitGamePiece gp= (UnitGamePiece)controller.getGamePiece( gpID );
				if (gp==null || !gps.contains(gp)) continue;
				AttributesToWatch a2w=(AttributesToWatch)pieces.get(gpID);
				if (!gp.getStatus().equals(a2w.status))
				{
					String gpType=gp.getRace()+"-"+gp.getDesignator();
					if (gp.getStatus().equals("Normal")) {
						if (restored.containsKey(gpType)) {
							Integer num=(Integer)restored.get(gpType);
							restored.put( gpType, new Integer(num.intValue()+1));
						} else {
							restored.put( gpType, new Integer(1));
						}
					}
					if (gp.getStatus().equals("Crippled")) {
						if (crippled.containsKey(gpType)) {
							Integer num=(Integer)crippled.get(gpType);
							crippled.put( gpType, new Integer(num.intValue()+1));
						} else {
							crippled.put( gpType, new Integer(1));
						}
					}
					if (gp.getStatus().equals("Destroyed")) {
						if (destroyed.containsKey(gpType)) {
							Integer num=(Integer)destroyed.get(gpType);
							destroyed.put( gpType, new Integer(num.intValue()+1));
						} else {
							destroyed.put( gpType, new Integer(1));
						}
					}
				}
				damageFighters+=(a2w.fighters-gp.getFighters());
				damageHeavyFighters+=(a2w.heavyFighters-gp.getHeavyFighters());
			}
			if (restored.size()>0) {
				str+=append+"Restored ";append="";
				itr=restored.keySet().iterator();
				while (itr.hasNext())
				{
					String gpType=(String)itr.next();
					Integer num=(Integer)restored.get(gpType);
					str+=append;
					if (num.intValue()>1)
						str+=num.intValue()+"X";
					str+=gpType;append=", ";
				}
			}
			if (crippled.size()>0) {
				str+=append+"Crippled ";append="";
				itr=crippled.keySet().iterator();
				while (itr.hasNext())
				{
					String gpType=(String)itr.next();
					Integer num=(Integer)crippled.get(gpType);
					str+=append;
					if (num.intValue()>1)
						str+=num.intValue()+"X";
					str+=gpType;append=", ";
				}
			}
			if (destroyed.size()>0) {
				str+=append+"Destroyed ";append="";
				itr=destroyed.keySet().iterator();
				while (itr.hasNext())
				{
					String gpType=(String)itr.next();
					Integer num=(Integer)destroyed.get(gpType);
					str+=append;
					if (num.intValue()>1)
						str+=num.intValue()+"X";
					str+=gpType;append=", ";
				}
			}
			if (damageFighters!=0.0f) {
				str+=append+damageFighters+" Fighters";append=", ";
			}
			if (damageHeavyFighters!=0) {
				str+=append+damageHeavyFighters+" Heavy Fighters";append=", ";
			}
			return str;
		}
	}

	/** Drags ship icons between the slots of the battle board */
	class BattleBoardPieceIconMouseAdapter implements MouseMotionListener, MouseListener {
		/**
		 * Drag state: the icon pressed, the name of the panel it was lifted from ("" until the
		 * first move, so an unmoved press is treated as a click), and the offset from the mouse to
		 * the icon's top-left corner.
		 */
		JComponent dragPiece;
		String fromPanel="";
		Point offset;
		BattleBoardPanel bbPanel;

		public BattleBoardPieceIconMouseAdapter( BattleBoardPanel bbPanel )
		{
			this.bbPanel=bbPanel;
		}

		/** On the first move the icon is lifted onto the overlay, then it follows the mouse */
		protected void dragComponent( MouseEvent e )
		{
			// The first move after a press removes the icon from its slot, records that slot's
			// name and puts the icon on the visible overlay. Every move then places it at the
			// mouse point plus the offset: a press at (10,12) inside the icon gives offset
			// (-10,-12), so the mouse at (200,150) puts the icon at (190,138) and the grab point
			// stays under the cursor.
			if (dragPiece==null) return;
			if (fromPanel.equals("")) {
				JPanel parent=(JPanel)dragPiece.getParent();
				parent.remove(dragPiece);
				fromPanel=parent.getName();
				overlayPanel.setVisible(true);
				overlayPanel.add(dragPiece);
				dragPiece.setVisible(true);
				overlayPanel.repaint();
			}
			Point point=SwingUtilities.convertPoint(e.getComponent(),e.getPoint(),bbPanel);
			dragPiece.setLocation(point.x+offset.x,point.y+offset.y);
		}

		public void mouseDragged(MouseEvent e) {
			dragComponent(e);
		}

		public void mouseMoved(MouseEvent e) {
			dragComponent(e);
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Only a plain left press arms a drag. The negative press point becomes the offset that
		 * dragComponent adds to keep the icon under the same grab point.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.getButton()!=MouseEvent.BUTTON1) return;
			if ((e.getModifiersEx() & (MouseEvent.ALT_DOWN_MASK | MouseEvent.ALT_GRAPH_DOWN_MASK | MouseEvent.META_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK))>0) return;
			JComponent component=(JComponent)e.getComponent();
			SwingUtilities.convertPoint(component,0,0,bbPanel);
			dragPiece=component;
			fromPanel="";
			offset=new Point(0-e.getX(),0-e.getY());
		}

		/**
		 * The drop goes to the first panel in panels whose bounds contain the release point, with
		 * the reserve tested last. Icons already in that slot go back to the reserve first. A drop
		 * outside every panel sends the icon back to the panel it came from. Afterwards the
		 * overlay is hidden, the drag state is cleared, and the new positions are written as
		 * orders.
		 */
		public void mouseReleased(MouseEvent e) {
			if (dragPiece==null) return;
			if (fromPanel.equals("")) {
				// Never dragged
				dragPiece=null;
				offset=null;
				return;
			}
			JPanel panel=null;
			for (int i=0;i<bbPanel.panels.size();i++) {
				panel=(JPanel)panels.elementAt(i);
				Point panelPoint=SwingUtilities.convertPoint(panel,0,0,bbPanel);
				Point dropPoint=SwingUtilities.convertPoint(e.getComponent(),e.getX(),e.getY(),bbPanel);
				// Bounds test in board coordinates; points on the panel's edge count as inside.
				if (panelPoint.x>dropPoint.x || panelPoint.y>dropPoint.y || dropPoint.x>panelPoint.x+panel.getWidth() || dropPoint.y>panelPoint.y+panel.getHeight()) {
					panel=null;
					continue;
				}
				// Send any other ship in the target slot back to the reserve
				for (int j=0;j<bbPanel.ships.size();j++) {
					JComponent ship=(JComponent)ships.elementAt(j);
					JPanel parent=(JPanel)ship.getParent();
					if (ship!=dragPiece) {
						// Occupants are found by slot name, and the reserve is never emptied,
						// since it holds any number of icons.
						if (panel.getName().equals(parent.getName()) && parent!=bbPanel.reservePanel) {
							parent.remove(ship);
							ship.setLocation(0,0);
							ship.setVisible(true);
							reservePanel.add(ship);
						}
					}
				}
				break;
			}
			if (panel==null) {
				// Dropped outside of any slot: return to the panel it came from
				for (int i=0;i<bbPanel.panels.size();i++) {
					panel=(JPanel)bbPanel.panels.elementAt(i);
					if (fromPanel.equals(panel.getName())) {
						break;
					}
					panel=null;
				}
			}
			if (panel==null) return;
			overlayPanel.remove(dragPiece);
			overlayPanel.setVisible(false);
			dragPiece.setLocation(0,0);
			// The reserve takes icons by flow; any other slot needs the "ship" card constraint and
			// must then be switched to that card, or the background caption would stay in front.
			if (reservePanel==panel) {
				panel.add(dragPiece);
			} else {
				panel.add(dragPiece,"ship");
				((CardLayout)panel.getLayout()).show(panel,"ship");
			}
			dragPiece.setVisible(true);
			dragPiece=null;
			offset=null;
			fromPanel=null;
			bbPanel.createBattleOrders();
			bbPanel.refreshInfoPanel();
			bbPanel.repaint();
		}
	}

}
