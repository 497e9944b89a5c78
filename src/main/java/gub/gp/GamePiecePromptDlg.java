/*
 * Modal dialog that asks for a game piece's label, either as a single text field or, when a
 * subclass makes useAttributeTable return true, as an editable table of attributes defined by the
 * game plugin. The constructor stores the controller and piece and then builds one of the two
 * layouts. OK checks that the label is not blank, writes it back to the piece and clears the
 * cancelled flag, while Cancel only closes the dialog. Subclasses extend it through
 * getAdditionalFields, getTableAttributes and the typed attribute getters, which read from the
 * edit table and so work only in table mode.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class GamePiecePromptDlg extends JDialog implements ActionListener {
    JTextField label = new JTextField(10);
    GamePieceEditTable editTable;

    /**
     * Starts true, so closing the window or pressing Cancel reports cancellation; only a
     * successful OK sets it to false.
     */
    protected boolean cancelled = true;
    protected GameController game;
    protected GamePiece gp;

    public GamePiecePromptDlg(Frame f, String name, GameController controller, GamePiece piece) {
        super(f, name, true);
		game = controller;
		gp = piece;
		// Runs after game and gp are assigned because both layouts read them; an overriding
		// useAttributeTable is called here during super construction, before any subclass field
		// initialisers run.
		initDialog();
    }

	protected JPanel addField(String labelText, JComponent field) {
		return UIUtil.addField(labelText, field);
	}

	/**
	 * In table mode the label comes from the "Label" attribute cell, and the cast requires that
	 * value to be a String; otherwise it comes from the text field.
	 */
	public String getLabel() {
		if (useAttributeTable())
			return (String)getAttributeValue("Label");
		return label.getText();
	}

	/**
	 * Must give the same answer every time, because it picks the layout at construction and picks
	 * the label source again on OK.
	 */
	protected boolean useAttributeTable() {
		return false;
	}

	protected void initDialog() {
		if (useAttributeTable())
			initTable();
		else
			init();
	}

    protected void init() {
        JPanel panel1 = new JPanel();
		JComponent fields = getAdditionalFields();
        JLabel label1 = new JLabel("Enter name of piece: ");

        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));

        panel1.add(label1);
        panel1.add(label);
		// Prefills the field with the piece's current label, so OK without editing keeps that
		// label.
		label.setText(gp.getLabel());
        label1.setLabelFor(label);		
		
        getContentPane().setLayout(new BorderLayout());
		
		JPanel top = new JPanel();
		top.setLayout(new BorderLayout());
		top.add(panel1, BorderLayout.NORTH);
		if(fields != null)
			top.add(fields, BorderLayout.CENTER);
        getContentPane().add(top,BorderLayout.CENTER);	
		// The dialog is both owner and listener, so the buttons route to actionPerformed, which
		// acts only on the commands OK and CANCEL.
		JPanel buttonpanel = UIUtil.getOkCancelButtons(this,this);
		if(buttonpanel != null)
			getContentPane().add(buttonpanel, BorderLayout.SOUTH);
		
		initSize();
	}

	protected void initTable() {
		getContentPane().setLayout(new BorderLayout());
		editTable = new GamePieceEditTable(game,getTableAttributes());
		// Fills the "Label" row through the text field, as init does, so a piece without a label
		// starts with an empty name rather than null.
		label.setText(gp.getLabel());
		setAttributeValue("Label", label.getText());
		getContentPane().add(new JScrollPane(editTable), BorderLayout.CENTER);
		
		JPanel buttonpanel = UIUtil.getOkCancelButtons(this,this);
		if(buttonpanel != null)
			getContentPane().add(buttonpanel, BorderLayout.SOUTH);
		
		initSize();
	}
			
	/**
	 * The default column set is just the label; subclasses add more columns by calling
	 * addTableAttribute.
	 */
	protected List getTableAttributes() {
		ArrayList list = new ArrayList();
		addTableAttribute(list, "Label");
		return list;
	}
	
	protected void addTableAttribute(List list,String columnName) {
		// A column name not found in the game plugin's column list is skipped rather than raising
		// an error, so the table may hold fewer columns than requested.
		GamePlugin.ColumnDescription description = game.getGamePlugin().getColumnsList().findColumn(columnName);
		if(description != null)
			list.add(GamePieceAttributeEditor.createEditor(description));
	}

	public Object getAttributeValue(String name) {
		return editTable.getAttributeValue(name);
	}

	public String getStringAttributeValue(String name) {
		return (String)getAttributeValue(name);
	}

	/**
	 * A null value gives 0; any other value must be an Integer, or the cast throws
	 * ClassCastException.
	 */
	public int getIntAttributeValue(String name) {
		Object value = getAttributeValue(name);
		if(value == null)
			return 0;
		return ((Integer)value).intValue();
	}

	/**
	 * A null value gives 0.0; any other value must be a Double, so an Integer stored under the
	 * name fails the cast.
	 */
	public double getDoubleAttributeValue(String name) {
		Object value = getAttributeValue(name);
		if(value == null)
			return 0;
		return ((Double)value).doubleValue();
	}
	
	public void setAttributeValue(String name, Object value) {
		editTable.setAttributeValue(name,value);
	}

	protected void initSize() {
		pack();
		// pack runs first so that centring uses the dialog's final size.
		UIUtils.centerDialog(this);
	}

	protected JComponent getAdditionalFields() {
		return null;
	}

	/**
	 * Stacks c above d in one panel; when c is null, d is returned unchanged, which lets
	 * subclasses chain optional panels.
	 */
	protected JComponent addSuperComponent(JComponent c, JComponent d) {
		if(c != null) {
			JPanel top = new JPanel();
			top.setLayout(new BorderLayout());
			top.add(c, BorderLayout.NORTH);
			top.add(d, BorderLayout.CENTER);
			return top;
		} else
			return d;
	}

    public boolean wasCancelled() {
        return cancelled;
    }

    public void handleOk(ActionEvent e) {
		// Commits a cell that is still being edited; otherwise the typed value would not yet be in
		// the table when the label is read.
		if(editTable != null && editTable.isEditing()) {
			editTable.getCellEditor().stopCellEditing();
		}
		// A blank or whitespace-only label keeps the dialog open, and cancelled stays true.
		if (getLabel().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, "Sorry, but you need to enter a label for your piece");
			return;
		}
        cancelled = false;
		// The label is read again without trimming, so any leading or trailing spaces are stored
		// on the piece.
		gp.setLabel(getLabel());
		
        dispose();
    }

    public void handleCancel(ActionEvent e) {
        dispose();
    }

    public void actionPerformed(ActionEvent e) {
        // Any command other than OK or CANCEL is ignored.
        if (e.getActionCommand().equals("OK"))
            handleOk(e);
        else if (e.getActionCommand().equals("CANCEL"))
            handleCancel(e);
    }
}
