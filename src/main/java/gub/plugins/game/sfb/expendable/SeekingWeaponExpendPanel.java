/*
 * Builds a Swing panel for a ship's seeking-weapon expendables: a drone/missile rack table with
 * transfer, fill and clear buttons and a drone library panel, plus plasma launcher and plasma rack
 * tables when the ship has them. init assembles only the sections whose lists on the attributes
 * are non-empty, then registers the panel as a piece listener on the game controller. Edits in any
 * table reach the panel through tableChanged, which calls the matching fire method on the shared
 * attributes object. Drone cell editors ask GetDroneAmmo for choices, and it points the shared
 * libPanel at the box type of the edited row. The buttons move drone definitions between rack
 * slots and the ship's drone storage vector.
 */
package gub.plugins.game.sfb.expendable;

import gub.Util;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class SeekingWeaponExpendPanel extends JPanel implements ActionListener, PieceListener, ListSelectionListener,
        TableModelListener {
    private static final String ACTION_XFER_TO = "ACTION_XFER_TO";
    private static final String ACTION_XFER_FROM = "ACTION_XFER_FROM";
    private static final String ACTION_CLEAR = "ACTION_CLEAR";
    private static final String ACTION_FILL = "ACTION_FILL";
    private static final int MAX_TYPE_DRONES = 99;
    /**
     * Shared with every table model and the storage transfers; the constructor casts its argument
     * to this type, so any other attributes class throws a ClassCastException there.
     */
    SFBShipGamePieceAttributes attribs;
    /**
     * Stays null when the ship has no drone racks; the button, library and selection code all
     * assume it is set, so they are reached only through the drone section.
     */
    javax.swing.JTable droneRacks;
    javax.swing.JTable plasmaRacks;
    javax.swing.JTable plasmaLaunchers;
    /**
     * Created in createButtons and shared between the drone cell editor and the selection
     * listener, which both call setType on it before reading its library.
     */
    DroneDefLibraryPanel libPanel;
    JButton xferToBtn;
    JButton xferFromBtn;
    JButton fillBtn;
    JButton clearBtn;
    GetDroneAmmo droneAmmo;
    JPanel btnPanel;

    public SeekingWeaponExpendPanel(GamePieceAttributes attribs) {
        this.attribs = (SFBShipGamePieceAttributes) attribs;
        init();
    }

    /**
     * Layout is a BorderLayout: plasma launcher and plasma rack tables sit side by side in
     * topPanel (NORTH), and the drone section fills westPanel (CENTER). Each section is built only
     * when its list on the attributes is non-null and non-empty.
     */
    protected void init() {
        SFBPlugin plugin = (SFBPlugin) attribs.getGameController().getGamePlugin();
        Vector boxDefs = new Vector();
        JPanel topPanel = new JPanel();
        JPanel westPanel = new JPanel(new BorderLayout());
        JPanel eastPanel = new JPanel();
        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        add(westPanel, BorderLayout.CENTER);
        if (attribs.getDroneRacks() != null && attribs.getDroneRacks().size() > 0) {
            JPanel droneRackTop = new JPanel();
            droneRackTop.setLayout(new javax.swing.BoxLayout(droneRackTop, javax.swing.BoxLayout.Y_AXIS));
            JPanel drTopPanel = new JPanel(new BorderLayout());
            // The panel listens to both selection and model changes, so selecting a row retargets
            // the library panel and every edit is passed on to the attributes.
            droneRacks = new ExpendableTable(new ExpendableTableModel(plugin, attribs.getDroneRacks()));
            droneRacks.getSelectionModel().addListSelectionListener(this);
            droneRacks.getModel().addTableModelListener(this);
            droneRacks.setToolTipText("Drone Racks");
            ((ExpendableTable) droneRacks).initMappings();
            TableColumnModel cm = droneRacks.getTableHeader().getColumnModel();
            droneAmmo = new GetDroneAmmo();
            DynamicListCellEditor dedt = new DynamicListCellEditor(droneAmmo);
            // Column 0 keeps the default editor; only the slot columns, index 1 upward, get the
            // dynamic drone chooser, so all slots of a row share one list of choices.
            for (int i = 1; i < cm.getColumnCount(); i++) {
                cm.getColumn(i).setCellEditor(dedt);
            }
            droneRackTop.add(drTopPanel);
            drTopPanel.add(new javax.swing.JLabel("Drone Racks/Missile Launchers : "), BorderLayout.NORTH);
            drTopPanel.add(new javax.swing.JScrollPane(droneRacks), BorderLayout.CENTER);
            // createButtons also creates libPanel, so GetDroneAmmo and valueChanged can use it
            // only when this branch has run.
            btnPanel = createButtons();
            westPanel.add(droneRackTop, BorderLayout.CENTER);
            westPanel.add(btnPanel, BorderLayout.EAST);
            // Sizing the viewport to the table's preferred size lets the scroll pane show every
            // rack row before it scrolls.
            droneRacks.setPreferredScrollableViewportSize(droneRacks.getPreferredSize());
        }
        topPanel.setLayout(new javax.swing.BoxLayout(topPanel, javax.swing.BoxLayout.X_AXIS));
        if (attribs.getPlasmaLaunchers() != null && attribs.getPlasmaLaunchers().size() > 0) {
            JPanel panel = new JPanel(new BorderLayout());
            topPanel.add(panel);
            panel.add(new javax.swing.JLabel("Plasma Launchers : "), BorderLayout.NORTH);
            plasmaLaunchers = new javax.swing.JTable(new PlasmaLauncherTableModel(attribs.getPlasmaLaunchers()));
            // Column 1 of the launcher table gets a per-row chooser built once from each
            // launcher's ammo list; GetAmmo indexes its lists by row, so rows must stay in the
            // order of getPlasmaLaunchers.
            plasmaLaunchers
                    .getTableHeader()
                    .getColumnModel()
                    .getColumn(1)
                    .setCellEditor(
                            new DynamicListCellEditor(new GetAmmo(attribs.getPlasmaLaunchers())));
            panel.add(new javax.swing.JScrollPane(plasmaLaunchers), BorderLayout.CENTER);
            plasmaLaunchers.setPreferredScrollableViewportSize(plasmaLaunchers.getPreferredSize());
            plasmaLaunchers.getModel().addTableModelListener(this);
            plasmaLaunchers.setToolTipText("Plasma Launchers");
        }
        if (attribs.getPlasmaRacks() != null && attribs.getPlasmaRacks().size() > 0) {
            JPanel panel = new JPanel(new BorderLayout());
            topPanel.add(panel);
            panel.add(new javax.swing.JLabel("Plasma Racks : "), BorderLayout.NORTH);
            plasmaRacks = new javax.swing.JTable(new ExpendableTableModel(plugin, attribs.getPlasmaRacks()));
            TableColumnModel cm = plasmaRacks.getTableHeader().getColumnModel();
            // Unlike the drone table, plasma rack choices are fixed: the list is loaded once here
            // and is not rebuilt per row.
            ListCellEditor ed = new ListCellEditor(getPlasmaRackAmmo());
            for (int i = 1; i < cm.getColumnCount(); i++) {
                cm.getColumn(i).setCellEditor(ed);
            }
            panel.add(new javax.swing.JScrollPane(plasmaRacks), BorderLayout.CENTER);
            plasmaRacks.setPreferredScrollableViewportSize(plasmaRacks.getPreferredSize());
            plasmaRacks.getModel().addTableModelListener(this);
            plasmaRacks.setToolTipText("Plasma Racks");
            // Runs setupButtons again after the plasma racks exist, so their model becomes
            // editable even when the ship has no drone racks.
            setupButtons();
        }
        // Registration is keyed by the piece ID; pieceEvent then calls setupButtons on matching
        // changes.
        if (this.attribs.getGameController() != null) {
            this.attribs.getGameController().addPieceListener(this.attribs.getID(), this);
        }
    }

    /**
     * Returns one wrapper per type in the library named "AlphaPlasmaRack", plus an empty
     * DroneTypeWrapper at the end; for example three types give an array of length four with the
     * empty choice at index 3. A null type list gives a single empty choice. If loading throws, an
     * error dialog is shown and an empty array is returned, so the editor offers nothing.
     */
    protected DroneTypeWrapper[] getPlasmaRackAmmo() {
        DroneDefLibrary lib = new DroneDefLibrary();
        try {
            lib = ((SFBPlugin) this.attribs.getGameController().getGamePlugin()).loadDroneLibrary("AlphaPlasmaRack");
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, "Error Loading Plasma Rack Library", "Loading Error",
                    JOptionPane.ERROR_MESSAGE);
            t.printStackTrace();
            return new DroneTypeWrapper[0];
        }
        Vector types = lib.getPossibleTypeDefs();
        DroneTypeWrapper[] rv;
        if (types == null) {
            rv = new DroneTypeWrapper[1];
        } else {
            rv = new DroneTypeWrapper[types.size() + 1];
            for (int i = 0; i < types.size(); i++) {
                rv[i] = new DroneTypeWrapper((ExpendableTypeDef) types.elementAt(i));
            }
        }
        rv[rv.length - 1] = new DroneTypeWrapper();
        return rv;
    }

    /**
     * Chooser for the drone slot columns; it rebuilds its list on every call, so choices follow
     * the box type of the row being edited.
     */
    class GetDroneAmmo implements DynamicListCellEditor.ListChooser {
        DroneTypeWrapper[] defs;

        public GetDroneAmmo() {
            this(null);
        }

        public GetDroneAmmo(Vector v) {
            setAmmo(v);
        }

        /**
         * Same layout as getPlasmaRackAmmo: one wrapper per definition plus a trailing empty
         * wrapper, so a two-element vector gives three entries and null gives only the empty one.
         */
        public void setAmmo(Vector v) {
            if (v == null) {
                defs = new DroneTypeWrapper[1];
            } else {
                defs = new DroneTypeWrapper[v.size() + 1];
                for (int i = 0; i < v.size(); i++) {
                    defs[i] = new DroneTypeWrapper((ExpendableTypeDef) v.elementAt(i));
                }
            }
            defs[defs.length - 1] = new DroneTypeWrapper();
        }

        /**
         * As a side effect this switches libPanel to the row's expendable type before reading its
         * possible definitions; a box type with no definition gives only the empty choice.
         */
        public Object[] getList(int row, int col) {
            ExpendableTableModel m = (ExpendableTableModel) droneRacks.getModel();
            ExpendableBoxDef def = ExpendableBoxDef.getDefinition(m.getExpendableBox(row).getBoxType());
            if (def != null) {
                libPanel.setType(def.getExpendableType());
                setAmmo(libPanel.getLibrary().getPossibleTypeDefs());
            } else {
                setAmmo(null);
            }
            return defs;
        }
    }

    /**
     * Chooser for the plasma launcher column, holding one array of choices per launcher, in
     * launcher order.
     */
    class GetAmmo implements DynamicListCellEditor.ListChooser {
        Vector launchers;

        public GetAmmo(Vector launchers) {
            init(launchers);
        }

        /**
         * Each array starts with a new default ExpendableTypeDef, followed by the launcher's own
         * ammo in order; for example two ammo entries give an array of three. A launcher with null
         * or empty ammo gets a one-element array whose only slot is null.
         */
        protected void init(Vector launchers) {
            this.launchers = new Vector();
            for (int i = 0; i < launchers.size(); i++) {
                PlasmaLauncher launcher = (PlasmaLauncher) launchers.elementAt(i);
                Vector ammo = launcher.getAmmo();
                ExpendableTypeDef[] defs;
                if (ammo != null && ammo.size() != 0) {
                    Vector v = new Vector();
                    v.addElement(new ExpendableTypeDef());
                    for (int j = 0; j < ammo.size(); j++) {
                        v.addElement(ammo.elementAt(j));
                    }
                    defs = new ExpendableTypeDef[v.size()];
                    v.copyInto(defs);
                } else {
                    defs = new ExpendableTypeDef[1];
                }
                this.launchers.addElement(defs);
            }
        }

        /**
         * The row index picks the launcher's array directly; a row outside the launcher count
         * would throw from elementAt.
         */
        public Object[] getList(int row, int col) {
            return (Object[]) launchers.elementAt(row);
        }

    }

    /**
     * The buttons are disabled first and then enabled by setupButtons, which calls startGame. The
     * library panel starts with a null argument and is given a type only when a row is selected or
     * a drone cell is edited.
     */
    protected JPanel createButtons() {
        SFBPlugin plugin = (SFBPlugin) attribs.getGameController().getGamePlugin();
        JPanel top = new JPanel(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        // xferToBtn is labelled for moving drones out of storage and sends ACTION_XFER_FROM;
        // xferFromBtn sends ACTION_XFER_TO. actionPerformed branches on the command string, not on
        // the field.
        xferToBtn = createButton("Xfer from Storage", ACTION_XFER_FROM, 'F');
        xferFromBtn = createButton("Xfer to Storage", ACTION_XFER_TO, 'X');
        clearBtn = createButton("Clear Rack", ACTION_CLEAR, 'C');
        fillBtn = createButton("Fill Rack", ACTION_FILL, 'I');
        panel.add(createButtonPanel(xferToBtn));
        panel.add(createButtonPanel(xferFromBtn));
        panel.add(createButtonPanel(clearBtn));
        panel.add(createButtonPanel(fillBtn));
        xferToBtn.setEnabled(false);
        xferFromBtn.setEnabled(false);
        fillBtn.setEnabled(false);
        clearBtn.setEnabled(false);
        setupButtons();
        top.add(panel, BorderLayout.NORTH);
        libPanel = new DroneDefLibraryPanel(null, plugin);
        top.add(libPanel, BorderLayout.CENTER);
        return top;
    }

    protected JButton createButton(String label, String actionCommand, char mnemonic) {
        JButton btn = new JButton(label);
        btn.setMnemonic(mnemonic);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(this);
        // The tooltip expands the first "Xfer" in the label, so "Xfer to Storage" shows "Transfer
        // to Storage"; labels without it keep their text.
        btn.setToolTipText(label.replaceFirst("Xfer", "Transfer"));
        return btn;
    }

    public void pieceEvent(PieceEvent e) {
        // Only a PIECE_CHANGE of the attribute "Eaf" resets the buttons; every other piece event
        // is ignored.
        if (PieceEvent.PIECE_CHANGE.equals(e.getType()) && "Eaf".equals(e.getAttribute())) {
            setupButtons();
        }
    }

    /**
     * Returns early when neither rack table exists. Otherwise it always defers to startGame, which
     * makes the rack models editable and enables the drone buttons.
     */
    protected void setupButtons() {
        if (droneRacks == null && plasmaRacks == null) {
            return;
        }
        startGame();
    }

    /**
     * Enables the four drone buttons but makes the drone table non-editable, so during this phase
     * drones change only through the buttons; the plasma rack table is left unchanged.
     */
    public void startEnergyAllocation() {
        if (droneRacks != null) {
            ((ExpendableTableModel) droneRacks.getModel()).setEditable(false);
            xferToBtn.setEnabled(true);
            xferFromBtn.setEnabled(true);
            fillBtn.setEnabled(true);
            clearBtn.setEnabled(true);
        }
    }

    /**
     * Freezes both rack tables and disables every drone button; the plasma launcher table has no
     * editable flag here.
     */
    public void finishEnergyAllocation() {
        if (droneRacks != null) {
            ((ExpendableTableModel) droneRacks.getModel()).setEditable(false);
            xferToBtn.setEnabled(false);
            xferFromBtn.setEnabled(false);
            fillBtn.setEnabled(false);
            clearBtn.setEnabled(false);
        }
        if (plasmaRacks != null) {
            ((ExpendableTableModel) plasmaRacks.getModel()).setEditable(false);
        }
    }

    public void startGame() {
        if (droneRacks != null) {
            ((ExpendableTableModel) droneRacks.getModel()).setEditable(true);
            xferToBtn.setEnabled(true);
            xferFromBtn.setEnabled(true);
            fillBtn.setEnabled(true);
            clearBtn.setEnabled(true);
        }
        if (plasmaRacks != null) {
            ((ExpendableTableModel) plasmaRacks.getModel()).setEditable(true);
        }
    }

    protected JPanel createButtonPanel(JButton btn) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(btn, BorderLayout.CENTER);
        return panel;
    }

    // ----------------------------------------------------------------
    // 
    // ActionListener implementation
    // 
    // ----------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_CLEAR)) {
            // Clears only the lead selected row, even when several rows are selected.
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to clear this rack?", "Confirm Clear",
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                ((ExpendableTableModel) droneRacks.getModel()).clearExpendables(droneRacks.getSelectedRow());
            }

        } else if (e.getActionCommand().equals(ACTION_FILL)) {
            // The list of choices comes from whatever type libPanel was last set to by a row
            // selection or a cell edit.
            Vector types = libPanel.getLibrary().getPossibleTypeDefs();
            DroneTypeWrapper[] wrappers = new DroneTypeWrapper[types.size()];
            for (int i = 0; i < types.size(); i++) {
                wrappers[i] = new DroneTypeWrapper((ExpendableTypeDef) types.elementAt(i));
            }
            DroneTypeWrapper wrapper = (DroneTypeWrapper) JOptionPane.showInputDialog(this, "Fill With:",
                    "Select Type", JOptionPane.QUESTION_MESSAGE, null, wrappers, null);
            if (wrapper == null)
                return;
            // Committing an open cell edit first keeps the editor from writing an old value over
            // the filled slots.
            if (droneRacks.isEditing()) {
                droneRacks.getCellEditor().stopCellEditing();
            }
            ExpendableTableModel m = (ExpendableTableModel) droneRacks.getModel();
            int[] rows = droneRacks.getSelectedRows();
            if (rows == null)
                return;
            for (int i = 0; i < rows.length; i++) {
                boolean added;
                int ctr = 0;
                int droneCtr = 0;
                int row = rows[i];
                // At least one addDrone call is made per selected row; the loop stops when a drone
                // is refused or no room is left, so a row with room for three drones gets three
                // calls and one update event.
                do {
                    added = m.addDrone(row, wrapper.getDef());
                    if (added){
                        droneCtr++;
                    }
                } while( added && m.isRoomForDrone(row, wrapper.getDef()));
                // A row that accepted nothing fires no update, so tableChanged does not notify the
                // attributes for it.
                if (droneCtr > 0){
                    m.fireTableRowsUpdated(row, row);
                }
                    
            }

        } else if (e.getActionCommand().equals(ACTION_XFER_TO)) {
            // Moves the drone in the selected cell back to the ship's drone storage.
            int row = this.droneRacks.getSelectedRow();
            int col = this.droneRacks.getSelectedColumn();
            // A selection in column 0 (the Name column) or no selection does nothing, and a row
            // whose box type has no definition is also skipped.
            if (row < 0 || col < 1) { // col less then one means Name column
                return;
            }
            ExpendableTableModel dlgModel = (ExpendableTableModel) this.droneRacks.getModel();
            ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(
                    dlgModel.getExpendableBox(this.droneRacks.getSelectedRow()).getBoxType());
            if (boxDef == null) {
                return;
            }
            if(col == 0)
                return;
            // Table column col maps to rack slot col - 1 because column 0 holds the name; for
            // example column 3 is slot 2. An empty slot returns null and nothing moves.
            ExpendableTypeDef def = ((ExpendableTableModel) droneRacks.getModel()).getExpendableTypeDef( row, col - 1);
            if(def != null){
                ((ExpendableTableModel) droneRacks.getModel()).removeExpendableTypeDef(row, col - 1);
                attribs.getDroneStorage().addElement(def);
                attribs.fireDroneStorageChange();
            }

        } else if (e.getActionCommand().equals(ACTION_XFER_FROM)) {
            // Moves drones chosen from storage into the lead selected row.
            ExpendableTableModel dlgModel = (ExpendableTableModel) this.droneRacks.getModel();
            int row = this.droneRacks.getSelectedRow();
            if (row < 0) {
                return;
            }
            ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(dlgModel.getExpendableBox(row).getBoxType());
            Vector drones = attribs.getDroneStorage();
            // The dialog lists the vector returned by getDroneStorage; a null result (no choice)
            // leaves rack and storage unchanged.
            ExpendableTypeDef[] defs = new DroneSelectionDlg(
                    Util.getFirstFrame(this),
                    "Select Drone Definition", drones).getDefinitions();
            if (defs != null) {
                // Each chosen definition that addDrone accepts is removed from storage, and
                // one storage-change event is fired after the whole batch.
                for (int i = 0; i < defs.length; i++) {
                    if (((ExpendableTableModel) droneRacks.getModel()).addDrone(row, defs[i])) {
                        drones.removeElement(defs[i]);
                    }
                }
                attribs.fireDroneStorageChange();
            }
        }
    }

    // ----------------------------------------------------------------
    // 
    // ListSelectionListener implementation
    // 
    // ----------------------------------------------------------------

    public void valueChanged(ListSelectionEvent e) {
        ExpendableBoxDef boxDef;
        // This listener is registered only on the drone table, so droneRacks is set whenever it
        // runs.
        ExpendableTableModel dlgModel = (ExpendableTableModel) this.droneRacks.getModel();
        int row = this.droneRacks.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Retargets the library panel to the selected rack's expendable type, then revalidates and
        // repaints the button column because the panel's contents may change size.
        boxDef = ExpendableBoxDef.getDefinition(dlgModel.getExpendableBox(row).getBoxType());
        if (boxDef != null) {
            libPanel.setType(boxDef.getExpendableType());
            btnPanel.validate();
            btnPanel.repaint();
        }
    }

    // ----------------------------------------------------------------
    // 
    // TableModelListener implementation
    // 
    // ----------------------------------------------------------------

    public void tableChanged(TableModelEvent e) {
        // Routes by comparing the event source to each model by identity, so each table notifies
        // only its own list on the attributes; a table that was never built is skipped by its null
        // check.
        if (droneRacks != null && e.getSource() == droneRacks.getModel()) {
            attribs.fireDroneRacksChange();
        } else if (plasmaRacks != null && e.getSource() == plasmaRacks.getModel()) {
            attribs.firePlasmaRacksChange();
        } else if (plasmaLaunchers != null && e.getSource() == plasmaLaunchers.getModel()) {
            attribs.firePlasmaLaunchersChange();
        }
    }

}
