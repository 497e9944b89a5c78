/*
 * Shows a dialog for setting the speed plots of several moving pieces at once, with a ship table
 * and turn-mode chart on top, a shared SpeedPlotPanel in the middle and OK/Cancel buttons below.
 * Selecting one row loads that ship's plot into the panel. Edits in the panel, or picking a stored
 * quick plot, are copied into every selected row of the table model. Nothing reaches the piece
 * attributes until OK, which copies each row back to the attribute at the same index. Quick plots
 * live in user properties and are rewritten whenever a button is pressed, and the window bounds
 * are saved on the board under one key.
 */
package gub.plugins.game.sfb.ui;

import gub.GUB;
import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlotPanel;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class MultiSpeedPlotTableDlg extends JDialog implements ActionListener, ItemListener, SpeedPlotPanel.SpeedPlotListener, ListSelectionListener {
	static final String ACTION_SELECT_CELL = "SELECT_CELL";
	SpeedPlotPanel plotPanel;
	JTable shipTable;
	JTable turnModeTable;
	JLabel turnModeLabel;
	/**
	 * Elements are SFBMovingGamePieceAttributes, and their order sets the ship table's row order,
	 * which OK relies on when it copies rows back by index.
	 */
	Vector attribs;
	GameBoard board;
	boolean readonly;

	NotifyChange changeListener;
	JComboBox quickPlots;
	JPanel topPanel;

	public MultiSpeedPlotTableDlg(Frame owner, String title, boolean modal,
			GameBoard board, Vector attribs, NotifyChange changeListener, int firstShip, String shipID) {
		this(owner, title, modal, false, board, attribs, changeListener, firstShip, shipID);
	}

	public MultiSpeedPlotTableDlg(Frame owner, String title, boolean modal,
			GameBoard board, Vector attribs, NotifyChange changeListener, String shipID) {
		this(owner, title, modal, false, board, attribs, changeListener, shipID);
	}

	public MultiSpeedPlotTableDlg(Frame owner, String title, boolean modal,
			boolean readOnly, GameBoard board, Vector attribs, NotifyChange changeListener, String shipID) {
		this(owner, title, modal, readOnly, board, attribs, changeListener, -1, shipID);
	}

	/**
	 * Items of the quick-plot combo box, which was built on this same Vector: index 0 is a blank
	 * entry, 1 to size-3 are stored plots, and the last two are the Add and Delete commands.
	 */
	Vector list;

	public MultiSpeedPlotTableDlg(Frame owner, String title, boolean modal,
			boolean readOnly, GameBoard board, Vector attribs, NotifyChange changeListener, int firstPlot, String shipID) {
		super(owner, title, modal);
		this.attribs = attribs;
		this.readonly = readOnly;
		this.board = board;
		this.changeListener = changeListener;
		init(firstPlot, shipID);
	}

	protected void init(int firstPlot, String shipID) {
		topPanel = new JPanel(new BorderLayout());
		// quick plots
		int numQuickPlots = GUB.getUserInfoPropInt("SFB:numOfQuickPlots", 0);
		// With two stored plots, for example, the list becomes blank, plot0, plot1, "Add Current
		// Plot", "Delete...", so size 5.
		list = new Vector<String>();
		list.add(""); // add empty one
		for (int i = 0; i < numQuickPlots; i++) {
			String plot = GUB.getUserInfoProp("SFB:quickPlot" + i, "");
			list.add(plot);
		}
		list.add("Add Current Plot");
		list.add("Delete...");
		turnModeTable = new JTable(new TurnModeTableModel(null));
		turnModeLabel = new JLabel("Turn Mode:");
		JPanel eastPanel = new JPanel(new GridBagLayout());
		JPanel quickPanel = new JPanel(new BorderLayout());		
		JPanel turnModePanel = new JPanel(new GridLayout(2, 1));
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel strut = new JPanel();
		
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		eastPanel.add(quickPanel, gbc);
		quickPanel.add(new JLabel("Quick Plots:", SwingConstants.LEFT), BorderLayout.WEST);
		quickPlots = new JComboBox(list);
		quickPlots.addItemListener(this);
		quickPlots.setEnabled(!readonly);		
		quickPanel.add(quickPlots, BorderLayout.CENTER);
		turnModePanel.add(turnModeLabel);
		turnModePanel.add(new JScrollPane(turnModeTable));
		topPanel.add(eastPanel, BorderLayout.EAST);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		strut.setPreferredSize(new Dimension(300,20));
		eastPanel.add(strut, gbc);		
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		eastPanel.add(turnModePanel, gbc);
		// The turn-mode table's visible area is given the combo box's preferred size.
		Dimension size = quickPlots.getPreferredSize();
		size.setSize(size.getWidth(), size.getHeight());
		turnModeTable.setPreferredScrollableViewportSize(size);		

		plotPanel = createSpeedPlotPanel(firstPlot);
		plotPanel.addListener(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(plotPanel, BorderLayout.CENTER);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this),
				BorderLayout.SOUTH);

		List ships = new ArrayList();
		// If no label matches shipID, found stays 0 and the first row is selected.
		int found = 0; 
		for (int i = 0; i < attribs.size(); i++) {
			SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes) attribs
					.elementAt(i);
			if (shipID != null && shipID.equals(attrib.getLabel())) {
				found = i;
			}
			ships.add(attrib.getGamePiece());
		}
		shipTable = new JTable(createTableModel(ships));
		JScrollPane scrollPane = new JScrollPane(shipTable);
		// Shows one row more than there are ships, but at most 6; with 3 ships and a row height of
		// 16 the height is 16*4+10 = 74.
		int rows = (ships.size()<5)?ships.size()+1:6;
		int height = shipTable.getRowHeight()*rows+10;
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension  pref = new Dimension();
		pref.height = height;
		// The ship table is given half the screen width.
		pref.width = (int) scr.getWidth()/2;
		scrollPane.setMaximumSize(pref);
		scrollPane.setPreferredSize(pref);
		topPanel.add(scrollPane, BorderLayout.CENTER);
		shipTable.setPreferredScrollableViewportSize(pref );
		shipTable.getSelectionModel().addListSelectionListener(this);
		
		// pack must run before getSize below, which uses the packed size as the base for a
		// first-time layout.
		pack();

		// A stored position from an earlier close wins; only when none exists is the size derived.
		Rectangle bounds = board.getWindowPosition("SFB:MultiSpeedPlotDlg");
		if (bounds == null) {
			Dimension dim = getSize();
			// Widens the packed size by half, capped at two thirds of the screen: packed width 600
			// on a 1280 screen gives 900, cut to 853.
			int adjust = (dim.width * 1) / 2;
			int width = dim.width + adjust;
			int height2 = dim.height;
			if (width > (scr.width * 2) / 3) {
				width = (scr.width * 2) / 3;
				}
			if (height2 > scr.height) {
				height2 = scr.height;
			}
			setSize(width, height2);
			UIUtils.centerDialog(this);
		} else {
			setBounds(bounds);
		}
		if (found >= 0) {
			shipTable.setRowSelectionInterval(found, found);
		}
		// The constructor shows the dialog itself, so for a modal dialog the constructor does not
		// return until the dialog closes.
		setVisible(true);
	}

	/**
	 * Hook for subclasses; this version starts the panel with an empty plot string, and a
	 * read-only dialog passes a different option value.
	 */
	protected SpeedPlotPanel createSpeedPlotPanel(int firstPlot) {
		int opts = readonly ? 33 : 0;
		return new SpeedPlotPanel("", opts, 1.0, false);
	}

	/**
	 * Hook for subclasses; the rest of the dialog casts the model to MultiSpeedPlotTableModel, so
	 * an override must return that type or a subclass.
	 */
	protected TableModel createTableModel(List ships) {
		return new MultiSpeedPlotTableModel(ships);
	}

	public void actionPerformed(ActionEvent ev) {
		// Quick plots are persisted for every button, not only for OK.
		saveQuickPlots();
		if (ev.getActionCommand().equals("OK")) {
			MultiSpeedPlotTableModel m = (MultiSpeedPlotTableModel) shipTable
					.getModel();
			List ships = m.getShips();
			// Row i is written to attribs element i, relying on both lists keeping the order built
			// in init.
			for (int i = 0; i < ships.size(); i++) {
				MultiSpeedPlotTableModel.Ship ship = (MultiSpeedPlotTableModel.Ship) ships
						.get(i);
				SFBMovingGamePieceAttributes attrib = (SFBMovingGamePieceAttributes) attribs
						.elementAt(i);
				System.out.println("Speed Plot = "+ ship.getSpeedPlot());
				attrib.setSpeedPlot(ship.getSpeedPlot());
				attrib.setUseImpulse(ship.isUsingImpulse());
			}
			this.board.setWindowPosition("SFB:MultiSpeedPlotDlg", getBounds());
			// The panel stops calling changeEvent before the dialog is disposed; the caller's
			// callback runs only after disposal.
			plotPanel.removeListener(this);
			dispose();
			if (changeListener != null) {
				changeListener.okPressed();
			}
		} else if (ev.getActionCommand().equals("CANCEL")) {
			saveQuickPlots();
			this.board.setWindowPosition("SFB:MultiSpeedPlotDlg", getBounds());
			plotPanel.removeListener(this);
			dispose();
			if (changeListener != null) {
				changeListener.cancelPressed();
			}
		}
	}

	/**
	 * Stores the entries between the blank one and the two commands: with list size 5, the count
	 * is 2 and entries 1 and 2 become quickPlot0 and quickPlot1.
	 */
	protected void saveQuickPlots() {
		GUB.setUserInfoProp("SFB:numOfQuickPlots", list
				.size() - 3);
		for (int i = 0; i < list.size() - 3; i++) {
			GUB.setUserInfoProp("SFB:quickPlot" + i, (String) list
					.get(i + 1));
		}
	}

	/**
	 * processing stops itemStateChanged from re-entering when it changes the combo selection
	 * itself; processingValueChange makes changeEvent ignore panel events while valueChanged loads
	 * a row.
	 */
	boolean processing = false;
	boolean processingValueChange; 
	
	public void itemStateChanged(ItemEvent ev) {
		int selected = quickPlots.getSelectedIndex();
		if (processing)
			return;
		try {
			processing = true;
			if (selected == 0) {
				return;
			} else if (selected == list.size() - 2) {
				list.add(selected, plotPanel.getSpeedPlot());
				quickPlots.setSelectedIndex(selected);
				topPanel.invalidate();
				return;
			} else if (selected == list.size() - 1) {
				ArrayList list2 = new ArrayList();
				for (int i=0; i < list.size()-3; i++) {
					list2.add(list.get(i+1));
				}
				if (list2.size() == 0)
					return;
				String selectedItem = (String) list2.get(0);
				String ans = (String) JOptionPane.showInputDialog(this,
						"Select Plot", "Delete Quick Plot",
						JOptionPane.PLAIN_MESSAGE, null,
						list2.toArray(new String[0]),
						selectedItem);
				if (ans != null) {
					// Resets the combo to the blank entry, then removes the first entry equal to
					// the chosen string.
					for (int i=0; i < list.size(); i++) {
						if (ans.equals(list.get(i))) {
							quickPlots.setSelectedIndex(0);
							list.remove(i);
							return;
						}
					}
				}
				return;				
			}
			// A stored plot was chosen: it is loaded into the panel and then copied to every
			// selected row.
			plotPanel.setSpeedPlot((String) quickPlots.getSelectedItem());
			updateSpeedPlots();
		} finally {
			processing = false;
		}
	}
	
	/**
	 * Copies the panel's plot and impulse flag into every selected row; with no selection nothing
	 * changes.
	 */
	protected void updateSpeedPlots() {
		MultiSpeedPlotTableModel m = (MultiSpeedPlotTableModel) shipTable
				.getModel();
		int[] rows = shipTable.getSelectedRows();
		if (rows == null || rows.length == 0)
			return;
		for (int i = 0; i < rows.length; i++) {
			m.setSpeedPlot(rows[i], plotPanel.getSpeedPlot());
			m.setUsingImpulse(rows[i], plotPanel.useImpulseForMovement());
		}
	}
	
	/**
	 * Any edit in the panel is pushed to all selected rows, unless valueChanged is the one filling
	 * the panel.
	 */
	public void changeEvent(SpeedPlotPanel.SpeedPlotEvent ev) {
		if (processingValueChange)
			return;
		updateSpeedPlots();
	}

	public void valueChanged(ListSelectionEvent e) {
		MultiSpeedPlotTableModel m = (MultiSpeedPlotTableModel) shipTable
		.getModel();
		TurnModeTableModel tableModel = (TurnModeTableModel) this.turnModeTable.getModel();
		int[] rows = shipTable.getSelectedRows();
		String turnMode = null;
		if (rows == null || rows.length == 0) {
			return;
		}
		// Several rows are selected: the panel gets a movement cost of -1 and the turn mode is
		// shown only if every row agrees. Modes A, A, B make turnMode empty, so the label shows no
		// mode and the chart model is cleared.
		if (rows.length > 1) {
			plotPanel.setMovementCost(-1);
			turnMode = ((SFBMovingGamePiece) ((MultiSpeedPlotTableModel.Ship) m
					.getShips().get(rows[0])).getPiece()).getTurnMode();
			for (int i = 1; i < rows.length; i++) {
				SFBMovingGamePiece gpi = ((SFBMovingGamePiece) ((MultiSpeedPlotTableModel.Ship) m
						.getShips().get(rows[i])).getPiece());
				if (!gpi.getTurnMode().equals(turnMode)) {
					turnMode = "";
				}
			}
			turnModeLabel.setText("Turn Mode: " + turnMode);
			if (turnMode.length() > 0) {
				tableModel.setTurnMode(SFBPlugin.getTurnModeChart().getMode(turnMode));					
			} else {
				tableModel.setTurnMode(null);
			}
		} else {
			try {
				// One row is selected: its plot, impulse flag and movement cost are loaded into
				// the panel with the flag set, so the panel's change events are not copied back
				// onto the selection.
				processingValueChange = true;
				plotPanel.setSpeedPlot(m.getSpeedPlot(rows[0]));
				plotPanel.setUseImpulseForMovement(m.isUsingImpulse(rows[0]));
				plotPanel.setMovementCost(m.getMovementCost(rows[0]));
				turnMode = (((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)m.getShips().get(rows[0])).getPiece()).getTurnMode());
				turnModeLabel.setText("Turn Mode: " + turnMode);
				tableModel.setTurnMode(SFBPlugin.getTurnModeChart().getMode(turnMode));
			} finally  {
				processingValueChange  = false;
			}
		}

	}

	/**
	 * Callbacks for the caller, run after the dialog has saved its state and been disposed.
	 */
	public interface NotifyChange {
		public void okPressed();

		public void cancelPressed();
	}

}
