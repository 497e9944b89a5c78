/*
 * Modal dialog that lets the user name and aim the drones released from a scatter pack. The rows
 * come from the choices vector through ScatterPackTableModel. The prefix, starting number and
 * unit-name checkbox rewrite every row name live, through the document and item listeners. On OK
 * the names are checked against existing pieces, the prefix and next free number are saved as
 * board properties, and wasCancelled is cleared; callers read wasCancelled and getTargetSelection
 * after the constructor returns.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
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
import pd.sgbeal.ui.UIUtils;

public class ScatterPackBlossomDlg extends JDialog 
                                   implements ActionListener, DocumentListener, ItemListener
{
    GameController gc;
    JTable blossomTable;
    JTextField prefix;
    JTextField starting;
    JCheckBox includeUnitName;
    String turnImpulse;

    /**
     * Starts true, so closing the window without pressing OK counts as a cancel.
     */
    boolean wasCancelled = true;

    public ScatterPackBlossomDlg( Frame f, String unitName, GameController gc, Vector choices)
    {
	super( f, "Scatter Pack Blossom - " + unitName, true );
	this.gc = gc;

	// Because init ends by showing a modal dialog, the constructor does not return until the
	// dialog is disposed.
	init(unitName, choices );
    }

    protected void init(String unitName, Vector choices )
    {
	ScatterPackTableModel sptm = new ScatterPackTableModel( unitName, choices);
	String facings[] = {"A", "B", "C", "D", "E", "F" };
	Vector targets = getTargets();

	// Retreive the turn impulse for re-naming drones
	SFBGameBoard b = (SFBGameBoard)gc.getGameBoard();

	// Prefixed with a dot so it can be appended directly after the drone number in each name.
	turnImpulse = "." + b.getCurrentTurnImpulse().toUserString();
	
	blossomTable = new JTable( sptm );

	TableColumn col = blossomTable.getTableHeader().getColumnModel().getColumn(2);

	blossomTable.setPreferredScrollableViewportSize( blossomTable.getPreferredSize() );

	// The direction column is edited through a fixed list of the six facings A to F.
	col.setCellEditor(new ListCellEditor( facings ));

	col = blossomTable.getTableHeader().getColumnModel().getColumn(3);
	// The target column offers every piece that getTargets returns.
	col.setCellEditor(new ListCellEditor(GamePieceSelectInfo.createGamePieceSelectInfo(targets)));

	getContentPane().setLayout( new BorderLayout() );
	getContentPane().add( new JScrollPane( blossomTable), BorderLayout.CENTER);

	JPanel jp = new JPanel( new BorderLayout() );
	jp.add( UIUtil.getVerticalOkCancelButtons( this, this), BorderLayout.NORTH);

	getContentPane().add( jp, BorderLayout.EAST);

	JPanel up = new JPanel();

	up.setLayout( new BoxLayout(up, BoxLayout.X_AXIS));
	prefix = new JTextField(10);
	starting = new JTextField(4);

	// Read previous values stored in GameBoard
	prefix.setText( (String)gc.getGameBoard().getProperty("SFB.ScatterPackBlossom.prefix", "SP") );
	starting.setText( (String)gc.getGameBoard().getProperty("SFB.ScatterPackBlossom.startingWith", "1") );

	// A stored "1" means checked; a missing value or any other value means unchecked.
	boolean inc = "1".equals(gc.getGameBoard().getProperty("SFB.ScatterPackBlossom.includeShipName", "0"));

	// Listeners are attached after the fields are filled, so the setText calls above fire no
	// rename. includeUnitName does not exist yet at this point, and updateDroneNames would fail on
	// it if a text event came now.
	prefix.getDocument().addDocumentListener(this);
	starting.getDocument().addDocumentListener(this);
	includeUnitName = new JCheckBox("Include Unit Name", inc);
	includeUnitName.addItemListener(this);

	up.add(new JLabel("Prefix: "));
	up.add(prefix);
	up.add(new JLabel("Starting Number: "));
	up.add(starting);
	up.add( includeUnitName );
	
	getContentPane().add(up, BorderLayout.NORTH);

	// Set the initial drone names
	updateDroneNames();

	pack();
	UIUtils.centerDialog(this);
	// show blocks here until actionPerformed disposes the dialog.
	show();
    }

    public boolean wasCancelled()
    {
	return wasCancelled;
    }

    public ScatterPackTargetSelection[] getTargetSelection()
    {
	ScatterPackTableModel sptm = (ScatterPackTableModel)blossomTable.getModel();
	return sptm.getTargetSelection();
    }

    /**
     * Excludes turn and slip markers so they cannot be picked as targets.
     */
    protected Vector getTargets()
    {
	Vector v = gc.getGamePieces( true );
	Vector targets = new Vector();

	for(int idx = 0; idx < v.size(); idx++) {
	    /* no turns or slips */
	    if( v.elementAt(idx) instanceof SFBMiscGamePiece ) {
		String t = ((SFBMiscGamePiece)v.elementAt(idx)).getType();

		if( "Point of Turn".equals(t) || "Point of Slip".equals(t))
		    continue;
	    }

	    targets.addElement( v.elementAt(idx));
	}

	return targets;
    }

    /**
     * 
     * Implements ActionListener
     */
    public void actionPerformed(ActionEvent ae)
    {
	if( ae.getActionCommand().equals("OK") ) {
	    // OK is rejected when any generated name matches an existing piece label, and the dialog
	    // stays open so the user can change the prefix or number.
	    if( !checkDupNames() ) {
		JOptionPane.showMessageDialog(blossomTable,
			                      "One or more names already in use. Please use a different prefix or starting number",
			                      "Duplicate Names",
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    gc.getGameBoard().setProperty("SFB.ScatterPackBlossom.prefix", prefix.getText());
	    gc.getGameBoard().setProperty("SFB.ScatterPackBlossom.includeShipName", includeUnitName.isSelected() ? "1" : "0");
	    // Saves the number after the last one used, e.g. start 5 with 6 rows stores 11, so the
	    // next blossom continues without reusing names.
	    gc.getGameBoard().setProperty("SFB.ScatterPackBlossom.startingWith", 
                                      "" + (getStartingWith() + blossomTable.getModel().getRowCount()));
	    wasCancelled = false;
	    dispose();
	} else if(ae.getActionCommand().equals("CANCEL") ) {
	    dispose();
	}
    }

    protected boolean checkDupNames()
    {
	ScatterPackTableModel sptm = (ScatterPackTableModel)blossomTable.getModel();

	return sptm.checkDupNames( gc );
    }
    protected int getStartingWith()
    {
	int num = 0;

	try { 
	    // Blank or non-numeric input counts as 0, so the live rename keeps working while the user
	    // types.
	    num = Integer.valueOf( starting.getText() ).intValue();
	} catch (Throwable t) { }

	return num;
    }
    /**
     * Runs on every keystroke and checkbox toggle, so the table names always match the current
     * fields.
     */
    protected void updateDroneNames()
    {
	ScatterPackTableModel sptm = (ScatterPackTableModel)blossomTable.getModel();
	sptm.rename( prefix.getText(), getStartingWith(), turnImpulse, includeUnitName.isSelected());
    }
 
    /**
     * 
     * Implements DocumentListener
     */
    public void insertUpdate(DocumentEvent e)
    {
	updateDroneNames();
    }
    public void removeUpdate(DocumentEvent e)
    {
	updateDroneNames();
    }
    public void changedUpdate(DocumentEvent e)
    {
	updateDroneNames();
    }

    /**
     * 
     * Implements ItemListener
     */
    public void itemStateChanged(ItemEvent e)
    {
	updateDroneNames();
    }
 }
