/*
 * Shows the drone definition library for one expendable type as a two-column table, with Add, Edit
 * and Remove buttons beside it. setType asks the plugin to load that type's library and whether it
 * may be edited, then hands the library to the inner table model. Each button action changes the
 * shared library, fires the matching table event and then writes the whole library back to disk.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class DroneDefLibraryPanel extends	JPanel implements ActionListener {
    static final String ACTION_ADD = "ACTION_ADD";
    static final String ACTION_EDIT = "ACTION_EDIT";
    static final String ACTION_REMOVE = "ACTION_REMOVE";

    DroneDefLibrary lib;
    JTable libTable;
    JButton addBtn;
    JButton removeBtn;
    JButton editBtn;
    String type;

    SFBPlugin	plugin;
    public DroneDefLibraryPanel(String type, SFBPlugin plugin) {
	super();
	this.type = type;
	this.plugin = plugin;
	init();
    }
    protected void init() {
	setLayout(new BorderLayout());

	add(new JLabel("Drone Packages Available:"), BorderLayout.NORTH);
	JPanel p = new JPanel(new BorderLayout());

	// The lib field is still null here; the model reports zero rows until setType gives it a
	// library.
	libTable = new JTable(new DroneDefModel(lib));
	p.add(new JScrollPane(libTable), BorderLayout.CENTER);
	add(p, BorderLayout.CENTER);
	libTable.setPreferredScrollableViewportSize(libTable.getPreferredSize());
	libTable.setToolTipText("Drone Library List");

	JPanel btnPnl = new JPanel();
	btnPnl.setLayout(new BorderLayout());
	p.add(btnPnl, BorderLayout.EAST);

	//add the buttons in a vertical orientation
	JPanel btnPnl2 = new JPanel();
	btnPnl2.setLayout(new GridLayout(3,1));

	JButton btn = new JButton("Add");
	btn.setActionCommand(ACTION_ADD);
	btn.addActionListener(this);
	btnPnl2.add(btn);
	Font f = btn.getFont();
	if (f != null) {
	    f = new Font(f.getName(), f.getStyle(), 10);
	    btn.setFont(f);
	}
	btn.setMargin(new Insets(0,0,0,0));
	addBtn = btn;

	btn = new JButton("Edit");
	btn.setActionCommand(ACTION_EDIT);
	btn.addActionListener(this);
	btnPnl2.add(btn);
	if (f != null) {
	    f = new Font(f.getName(), f.getStyle(), 10);
	    btn.setFont(f);
	}
	btn.setMargin(new Insets(0,0,0,0));
	editBtn = btn;

	btn = new JButton("Remove");
	btn.setActionCommand(ACTION_REMOVE);
	btn.addActionListener(this);
	if (f != null) {
	    f = new Font(f.getName(), f.getStyle(), 10);
	    btn.setFont(f);
	}
	btn.setMargin(new Insets(0,0,0,0));
	removeBtn = btn;
	btnPnl2.add(btn);

	btnPnl.add(btnPnl2, BorderLayout.NORTH);

	// All buttons start disabled, and setType enables them only when the plugin says the type's
	// library is editable.
	addBtn.setEnabled(false);
	editBtn.setEnabled(false);
	removeBtn.setEnabled(false);
	reload();
    }
    public ExpendableTypeDef getDefinition() {
	return lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef();
    }
    public JTable getLibraryTable() {
	return libTable;
    }
    public DroneDefLibrary getLibrary() {
	return lib;
    }
    /**
     * Clearing type first gets past the equality check at the top of setType, so the library is
     * read again even though the type has not changed.
     */
    public void reload() {
	String s = type;
	type = null;
	setType(s);

    }
    public void setType(String type) {
	if (this.type != null && this.type.equals(type)) return;
	// A null type leaves an empty library in the field and every button disabled.
	if (type == null) {
	    lib = new DroneDefLibrary();
	    this.type = type;
	    addBtn.setEnabled(false);
	    editBtn.setEnabled(false);
	    removeBtn.setEnabled(false);
	    return;
	}
	addBtn.setEnabled(plugin.isDroneLibraryEditable(type));
	editBtn.setEnabled(plugin.isDroneLibraryEditable(type));
	removeBtn.setEnabled(plugin.isDroneLibraryEditable(type));

	// Any failure while loading, not only an I/O error, falls back to an empty library and prints
	// the trace, so the panel still opens.
	try {
	    lib = plugin.loadDroneLibrary(type);
	}catch(Throwable t) {
	    lib = new DroneDefLibrary();
	    t.printStackTrace();
	}
	((DroneDefModel)libTable.getModel()).setLibrary(lib);
	libTable.setPreferredScrollableViewportSize(libTable.getPreferredSize());
	this.type = type;
    }
    /**
     * Column 0 shows the definition's name, and every other column shows the definition's text, or
     * an empty string when there is none. Rows map directly to library indices.
     */
    class DroneDefModel	 extends AbstractTableModel {
	DroneDefLibrary lib;
	public DroneDefModel(DroneDefLibrary lib) {
	    super();
	    this.lib = lib;
	}
	public void setLibrary(DroneDefLibrary lib) {
	    this.lib = lib;
	    fireTableDataChanged();
	}
	public String getColumnName(int c) {
	    if (c == 0) return "Name";
	    else return "Drone Type";
	}
	public int getColumnCount() {
	    return 2;
	}
	public int getRowCount() {
	    if (lib == null) return 0;
	    return lib.getNumOfDefinitions();
	}
	public Object getValueAt(int r, int c) {
	    DroneDefLibrary.DroneDefinition def = lib.getDefinition(r);
	    if (c == 0) return def.getName();
	    else {
		return (def.getExpendableTypeDef() != null?def.getExpendableTypeDef().toString():"");
	    }
	}
 
    }
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals(ACTION_ADD)) {
		DroneDefDlg dlg = new DroneDefDlg(Util.getFirstFrame(this), "Add Drone", ExpendableType.getType(type), null);
	    ExpendableTypeDef dute = dlg.getDefinition();
	    // A null definition from the dialog ends the action with the library untouched and nothing
	    // saved.
	    if (dute == null) return;
	    lib.addDefinition(dlg.getExpendableName(), dute);
	    ((DroneDefModel)libTable.getModel()).fireTableRowsInserted(lib.getNumOfDefinitions()-1, lib.getNumOfDefinitions()-1);
	    //save
	    saveLibDefinitions();
	}else if (e.getActionCommand().equals(ACTION_EDIT)) {
	    // Edit and Remove do nothing when no row is selected, and they use the selected index
	    // directly as the library index.
	    if ( libTable.getSelectedRow() < 0) return;
	    DroneDefDlg dlg = new DroneDefDlg(Util.getFirstFrame(this), "Edit Drone", ExpendableType.getType(type), lib.getDefinition(libTable.getSelectedRow()).getExpendableTypeDef(), lib.getDefinition(libTable.getSelectedRow()).getName());
	    ExpendableTypeDef dute = dlg.getDefinition();
	    if (dute == null) return;
	    lib.getDefinition(libTable.getSelectedRow()).setExpendableTypeDef(dute);
	    ((DroneDefModel)libTable.getModel()).fireTableRowsUpdated(libTable.getSelectedRow(), libTable.getSelectedRow());
	    //save
	    saveLibDefinitions();
	}else if (e.getActionCommand().equals(ACTION_REMOVE)) {
	    if (libTable.getSelectedRow() < 0) return;
	    // Removal happens only on an explicit Yes; No or closing the dialog leaves the library
	    // unchanged.
	    if (JOptionPane.showConfirmDialog(libTable, "Are you sure you want to remove " + lib.getDefinition(libTable.getSelectedRow()).getName()+" ?", "Removal Confirmation", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
		lib.removeDefinitionAt(libTable.getSelectedRow()) ;
		((DroneDefModel)libTable.getModel()).fireTableRowsDeleted(libTable.getSelectedRow(), libTable.getSelectedRow());
		//save
		saveLibDefinitions();
	    }
	}
    }
    /**
     * Writes the whole library to a file named after the type with a .lib suffix, in the plugin's
     * expendable library directory. On an IOException only an error dialog appears, and the
     * in-memory change stays.
     */
    public void saveLibDefinitions() {
	try {
	    lib.save(Util.getFullPath(SFBPlugin.getExpendableLibDir(),type+".lib", false));
	}catch(IOException ioex) {
	    JOptionPane.showMessageDialog(this, "Problems saving library", "Error Saving", JOptionPane.ERROR_MESSAGE);
	}
    }
}
