/*
 * Shows a modal dialog in which the player picks which of a ship's bay entries to launch and sets
 * each one's direction, speed, target and special instructions. The dialog wraps a
 * ShuttleLaunchTableModel in a JTable. The prefix, starting-number and include-unit-name controls
 * call the model's rename on every edit, so the Name column always shows the current scheme. The
 * constructor blocks in show() until OK or Cancel disposes the dialog. The caller then reads
 * wasCancelled and getTargetSelection. OK checks the names against existing pieces first, then
 * saves the prefix and the next starting number as board properties.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBGameBoard;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;
import pd.sgbeal.ui.UIUtils;

public class ShuttleLaunchDlg extends JDialog implements ActionListener, DocumentListener, ButtonEditor.Action, ItemListener {
	GameController gc;
	JTable shuttleTable;
	JTextField prefix;
	JTextField starting;
	JCheckBox includeShipName;
	/**
	 * Suffix added to every non-Wild-Weasel name: a dot followed by the board's current
	 * turn/impulse in user form. It is read once when the dialog opens.
	 */
	String turnImpulse;
	/**
	 * Starts true, so closing the window any way other than OK counts as a cancel. Only a
	 * successful OK clears it.
	 */
	boolean wasCancelled = true;
	
	/**
	 * Returns only after the user closes the dialog, because init ends by showing this modal
	 * dialog. The results can be read as soon as the constructor returns.
	 */
	public ShuttleLaunchDlg(SFBShipGamePiece ship, Frame owner, String title, GameController controller, Vector assignments, String type, String name) {
		super(owner, title, true);
		gc = controller;
		init(ship, assignments, type, name);
	}
	
	protected void init(SFBShipGamePiece ship, Vector assignments, String type, String name) {
		ShuttleLaunchTableModel model = new ShuttleLaunchTableModel(ship, assignments, type, name);
		String[] facings = {"A", "B", "C", "D", "E", "F"};
		Vector targets = getTargets();
		// Computed before updateShuttleNames runs at the end of init, because that call passes it
		// to the model as the name postfix.
		turnImpulse = "." + ((SFBGameBoard)gc.getGameBoard()).getCurrentTurnImpulse().toUserString();
		Vector speeds = new Vector();
		
		shuttleTable = new JTable(model);
		shuttleTable.setPreferredScrollableViewportSize(shuttleTable.getPreferredSize());
		shuttleTable.getTableHeader().getColumnModel().getColumn(ShuttleLaunchTableModel.FACING_COLUMN).setCellEditor(new ListCellEditor(facings));
		
		// Offers speeds 0 through 32 as strings. The model parses the chosen string back to an
		// int.
		for(int i = 0; i < 33; i++) {
			speeds.addElement(""+i);
		}
		shuttleTable.getTableHeader().getColumnModel().getColumn(ShuttleLaunchTableModel.SPEED_COLUMN).setCellEditor(new ListCellEditor(speeds));
		
		Vector targetChoices = GamePieceSelectInfo.createGamePieceSelectInfo(targets);
		// The EMPTY entry at the top lets the user clear a target. The model's setValueAt turns an
		// empty choice back into a null target.
		targetChoices.insertElementAt(GamePieceSelectInfo.EMPTY, 0);
		shuttleTable.getTableHeader().getColumnModel().getColumn(ShuttleLaunchTableModel.TARGET_COLUMN).setCellEditor(new ListCellEditor(targetChoices));

		TableColumn instructionsColumn = shuttleTable.getTableHeader().getColumnModel().getColumn(ShuttleLaunchTableModel.INSTRUCTIONS_COLUMN);
        // The Edit button in each row calls back into execute on this dialog, which implements
        // ButtonEditor.Action.
        instructionsColumn.setCellEditor(new ButtonEditor(this));
        instructionsColumn.setCellRenderer(new ButtonRenderer());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(shuttleTable), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
		getContentPane().add(buttonPanel, BorderLayout.EAST);

		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		prefix = new JTextField(10);
		starting = new JTextField(4);
		// Prefix and starting number come from board properties saved by an earlier OK, or default
		// to "S" and "1". The checkbox is on only when its property is exactly "1".
		prefix.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.prefix", "S"));
		starting.setText((String)gc.getGameBoard().getProperty("SFB.ShuttleLaunch.startingWith", "1"));
		boolean includeShipNameFlag = "1".equals(gc.getGameBoard().getProperty("SFB.ShuttleLaunch.includeShipName", "0"));
		// The listeners are attached after setText, so filling in the saved values does not
		// trigger a rename before the layout is built.
		prefix.getDocument().addDocumentListener(this);
		starting.getDocument().addDocumentListener(this);
		includeShipName = new JCheckBox("Include Unit Name", includeShipNameFlag);
		includeShipName.addItemListener(this);
		optionsPanel.add(new JLabel("Prefix: "));
		optionsPanel.add(prefix);
		optionsPanel.add(new JLabel("Starting Number: "));
		optionsPanel.add(starting);
		optionsPanel.add(includeShipName);
		getContentPane().add(optionsPanel, BorderLayout.NORTH);
		// This first rename also stores the prefix, start and postfix in the model. Later
		// Launch-checkbox edits reuse those stored values through the model's setValueAt.
		updateShuttleNames();
		pack();
		UIUtils.centerDialog(this);
		// For a modal dialog this call blocks until dispose is called from actionPerformed.
		show();
	}

  public boolean wasCancelled() {
    return wasCancelled;
  }

  public ShuttleTargetSelection[] getTargetSelection() {
		return ((ShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelection();
	}

	/**
	 * Collects candidate targets from the controller's piece list. It drops misc pieces whose type
	 * is "Point of Turn" or "Point of Slip" and keeps every other piece.
	 */
	protected Vector getTargets() {
		Vector gamePieces = gc.getGamePieces(true);
		Vector targets = new Vector();

		for(int i = 0; i < gamePieces.size(); i++) {
			if(gamePieces.elementAt(i) instanceof SFBMiscGamePiece) {
				String type = ((SFBMiscGamePiece)gamePieces.elementAt(i)).getType();
				
				if("Point of Turn".equals(type) || "Point of Slip".equals(type)) {
					continue;
				}
			}
			targets.addElement(gamePieces.elementAt(i));			
		}
		return targets;
	}
	
	/**
	 * Runs when a row's Edit button is pressed. It opens the special-instructions editor for the
	 * selected row and does nothing if no row is selected.
	 */
	public void execute() {
		if(shuttleTable.getSelectedRow() < 0) {
			return;
		}
		ShuttleTargetSelection targetSelection = ((ShuttleLaunchTableModel)shuttleTable.getModel()).getTargetSelection(shuttleTable.getSelectedRow());
		EditOrders orders = new EditOrders(Util.getFirstFrame(this), "Edit Special Instructions", targetSelection.getSpecialInstructions());
		
		// Existing instructions are replaced only when the editor returns non-null text.
		if(orders.getOrders() != null) {
			targetSelection.setSpecialInstructions(orders.getOrders());
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		if(event.getActionCommand().equals("OK")) {
      // Any launched name that already labels a game piece keeps the dialog open, so the user can
      // change the prefix or starting number.
      if(!checkDupNames()) {
        JOptionPane.showMessageDialog(shuttleTable, "One or more names already in use. Please use a different prefix or starting number", "Duplicate Names", JOptionPane.ERROR_MESSAGE);
        return;
      }
			gc.getGameBoard().setProperty("SFB.ShuttleLaunch.prefix", prefix.getText());
			gc.getGameBoard().setProperty("SFB.ShuttleLaunch.includeShipName", includeShipName.isSelected() ? "1" : "0");
			// Stores the number after the last one used. For example, a start of 1 with 3 launches
			// uses 1 to 3 and stores 4, so the next launch continues the series.
			gc.getGameBoard().setProperty("SFB.ShuttleLaunch.startingWith", ""+(getStartingWith()+launchCount()));
			wasCancelled = false;
			dispose();
		} else if(event.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}
  
  protected int launchCount() {
    return ((ShuttleLaunchTableModel)shuttleTable.getModel()).getLaunchCount();
	}
  
  protected boolean checkDupNames() {
    return ((ShuttleLaunchTableModel)shuttleTable.getModel()).checkDupNames(gc);
	}

	/**
	 * Empty or non-numeric text gives 0 rather than an error, so typing in the field never throws.
	 */
	protected int getStartingWith() {
		int startingWith = 0;
		
		try {
			startingWith = Integer.valueOf(starting.getText()).intValue();
		} catch(Throwable t) {}
		
		return startingWith;
	}
	
	/**
	 * Called on every edit of the prefix or starting field and every toggle of the checkbox. All
	 * rows are renamed from the current control values.
	 */
	protected void updateShuttleNames() {
		((ShuttleLaunchTableModel)shuttleTable.getModel()).rename(prefix.getText(), getStartingWith(), turnImpulse, includeShipName.isSelected());
	}

	public void insertUpdate(DocumentEvent event) {
		updateShuttleNames();		
	}
	
	public void removeUpdate(DocumentEvent event) {
		updateShuttleNames();				
	}
	
	public void changedUpdate(DocumentEvent event) {
		updateShuttleNames();						
	}

	public void itemStateChanged(ItemEvent event) {
		updateShuttleNames();
	}
}
