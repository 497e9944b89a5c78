/*
 * Shows a modal table for launching seeking weapons from a unit's launchers or racks. Each row
 * holds a launcher's facing, target, expendable type and special orders. Generated weapon names
 * are rebuilt from a prefix, a starting number, the current turn impulse and two checkboxes every
 * time one of those controls changes. On OK, the table model checks targets, types and duplicate
 * names. The naming settings are then saved as game-board properties so the next launch continues
 * the numbering. Callers read wasCancelled and getTargetSelection after the blocking constructor
 * returns.
 */
package gub.plugins.game.sfb.gp;

import gub.Util;
import gub.gp.GamePieceSelectInfo;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;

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

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.table.ButtonEditor;
import pd.pfranz.ui.table.ButtonRenderer;
import pd.sgbeal.ui.UIUtils;

public class LaunchSeekingWeaponDlg extends JDialog implements ActionListener, ButtonEditor.Action, DocumentListener, ItemListener {
    SFBMovingGamePiece gp;
    JTable launchersTable;
    JTextField prefix;
    JTextField starting;
    JCheckBox includeLauncher;
    JCheckBox includeShipName;
    String turnImpulse;
    boolean wasCancelled = true;
    /**
     * Chooses the table model and also keys the saved starting number, so each box type keeps its
     * own numbering sequence.
     */
    int boxType;
    
    public LaunchSeekingWeaponDlg(Frame frame, String title, SFBMovingGamePiece gp, Vector launchers, int boxType) {
        super(frame, title, true);
        this.gp = gp;
        this.boxType = boxType;
        init(launchers);
    }
    
    protected void init(Vector launchers) {
        TargetSelectionTableModel tableModel;
        // box type 15 uses the mass driver table
        if (boxType==15) {
            tableModel = new MassDriverTableModel(launchers, gp);
        } else {
            tableModel = new LauncherTableModel(launchers, boxType, gp);
        }
        String[] facingChoices = new String[] { "A", "B", "C", "D", "E", "F" };
        ((SFBPlugin) gp.getGamePlugin()).getTargets(false);
        // The current turn and impulse, with a leading dot, is handed to the table model's rename
        // together with the other naming settings.
        turnImpulse = "."+((SFBGameBoard) gp.getGameBoard()).getCurrentTurnImpulse().toUserString();
        // Runs before the table is built so that rows with only one launchable type already show
        // it.
        autoSelectExpendableTypeDef(tableModel, launchers);
            launchersTable = new JTable(tableModel);
            TableColumn column = launchersTable.getTableHeader().getColumnModel().getColumn(tableModel.getFacingColumnNo());
            launchersTable.setPreferredScrollableViewportSize(launchersTable.getPreferredSize());
            column.setCellEditor(new ListCellEditor(facingChoices));
            // Every row chooses from the same target list, which is built from the plugin's
            // targets.
            launchersTable.getTableHeader().getColumnModel().getColumn(tableModel.getTargetColumnNo()).setCellEditor(
                    new ListCellEditor(GamePieceSelectInfo.createGamePieceSelectInfo(((SFBPlugin) gp.getGamePlugin()).getTargets(false))));
            // The type choices differ per row, so the editor asks LauncherExpendables for the list
            // of the row being edited.
            launchersTable.getTableHeader().getColumnModel().getColumn(tableModel.getTypeColumnNo()).setCellEditor(
                    new DynamicListCellEditor(new LauncherExpendables(launchers)));
            column = launchersTable.getTableHeader().getColumnModel().getColumn(tableModel.getInstructionsColumnNo());
            // The instructions column shows a button; clicking it runs execute for the selected
            // row.
            column.setCellEditor(new ButtonEditor(this));
            column.setCellRenderer(new ButtonRenderer());
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new JScrollPane(launchersTable), BorderLayout.CENTER);

            JPanel temp = new JPanel(new BorderLayout());
            temp.add(UIUtil.getVerticalOkCancelButtons(this, this), BorderLayout.NORTH);
            getContentPane().add(temp, BorderLayout.EAST);
        
            JPanel controls = new JPanel();
            controls.setLayout(new BoxLayout(controls, BoxLayout.X_AXIS));

            prefix = new JTextField(10);
            starting = new JTextField(4);
            // The defaults apply only when nothing has been saved yet. The prefix is P for box
            // type 2 and D otherwise, and numbering starts at 1.
            prefix.setText((String) gp.getGameBoard().getProperty("SFB.LaunchSeekingWeapon.prefix", boxType==2 ? "P" : "D"));
            starting.setText((String) gp.getGameBoard().getProperty("SFB.LaunchSeekingWeapon.startingWith."+boxType, "1"));
            // Checkbox states are stored as "1" or "0". The launcher is included by default and
            // the unit name is left out.
            boolean includeLauncherOn = "1".equals(gp.getGameBoard().getProperty("SFB.LaunchSeekingWeapon.includeLauncher", "1"));
            boolean includeShipNameOn = "1".equals(gp.getGameBoard().getProperty("SFB.LaunchSeekingWeapon.includeShipName", "0"));
            // Listeners are attached only after the initial setText calls. updateDroneNames reads
            // both checkboxes, and they are not created until further down, so an earlier rename
            // would fail.
            prefix.getDocument().addDocumentListener(this);
            starting.getDocument().addDocumentListener(this);
            JLabel lbl = new JLabel("Prefix: ");
            lbl.setLabelFor(prefix);
            controls.add(lbl);
            controls.add(prefix);
            lbl = new JLabel("Starting Number: ");
            lbl.setLabelFor(starting);
            controls.add(lbl);
            controls.add(starting);
            includeLauncher = new JCheckBox("Include Launcher/Rack", includeLauncherOn);
            includeLauncher.addItemListener(this);
            includeLauncher.setToolTipText("Include Launcher/Rack in Name");
            controls.add(includeLauncher);
            includeShipName = new JCheckBox("Unit Name", includeShipNameOn);
            includeShipName.addItemListener(this);
            includeShipName.setToolTipText("Include Unit Name in Name");
            controls.add(includeShipName);
            getContentPane().add(controls, BorderLayout.NORTH);
        // Performs the first naming pass once every control exists, because the document and item
        // listeners only react to later edits.
        updateDroneNames();
        pack();
        UIUtils.centerDialog(this);
        show();
    }
    
    /**
     * Opens the special orders editor for the selected row.
     */
    public void execute() {
        // Returns when no row is selected. The EditOrders dialog blocks, and a null result means
        // Cancel, in which case the row's note is left unchanged.
        int index = launchersTable.getSelectedRow();
        if (index<0) return;
        ShipTargetSelection selected = ((TargetSelectionTableModel) launchersTable.getModel()).getTargetSelection(launchersTable.getSelectedRow());
        EditOrders dlg = new EditOrders(Util.getFirstFrame(this),"Edit Special Orders", selected.getNote());
        if (dlg.getOrders()!=null) {
            selected.setNote(dlg.getOrders());
        }
    }
    
    public boolean wasCancelled() {
        return wasCancelled;
    }
    
    public ShipTargetSelection[] getTargetSelection() {
        return ((TargetSelectionTableModel) launchersTable.getModel()).getTargetSelection();
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            // The three checks run in order and stop at the first failure, leaving the dialog open
            // so the user can correct it.
            if (!checkNotTargeted()) {
                JOptionPane.showMessageDialog(launchersTable, "One or more racks/launchers marked for launch have no targets selected for it. Please resolve.", "Target(s) not selected", JOptionPane.ERROR_MESSAGE);
                return;
            }    
            if (!checkNotTypeSelected()) {
                JOptionPane.showMessageDialog(launchersTable, "One or more racks/launchers marked for launch have no type selected for it. Please resolve.", "Type not selected", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!checkDupNames()) {
                JOptionPane.showMessageDialog(launchersTable, "One or more names already in use. Please use a different prefix or starting number", "Duplicate Names", JOptionPane.ERROR_MESSAGE);
                return;
            }    
            gp.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.prefix", prefix.getText());
            // Saves the next free number. For example, with starting number 3 and two weapons
            // marked for launch, 5 is stored for this box type.
            gp.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.startingWith."+boxType, ""+(getStartingWith()+launchCount()));
            gp.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.includeLauncher", (includeLauncher.getModel().isSelected() ? 
                    "1" : "0"));
            gp.getGameBoard().setProperty("SFB.LaunchSeekingWeapon.includeShipName", (includeShipName.getModel().isSelected() ? 
                    "1" : "0"));
            wasCancelled = false;
            dispose();
        }
        else if (e.getActionCommand().equals("CANCEL")) {
            dispose();
        }
    }
    
    
    /**
     * Relies on table row i matching launchers element i. Only a box offering exactly one type
     * gets a preselection; for none or several, the type is left for the user.
     */
    protected void autoSelectExpendableTypeDef(TargetSelectionTableModel tableModel, Vector launchers) {
        ExpendableBox box;
        Vector types;
        for (int i = 0; i < launchers.size(); i++) {
            box = (ExpendableBox) launchers.elementAt(i);
            types = box.getAvailableToLaunch();
            if (types != null && types.size()==1) {
                /** 
                 * automatically select if only one type present
                 */
                tableModel.setExpendableTypeDef(i, (ExpendableTypeDef) types.elementAt(0));
            }
        }
    }

    protected int launchCount() {
        return ((TargetSelectionTableModel) launchersTable.getModel()).getLaunchCount();
    }
    
    protected boolean checkDupNames() {
        return ((TargetSelectionTableModel) launchersTable.getModel()).checkDupNames(gp.getGameController());
    }
    
    protected boolean checkNotTypeSelected() {
        return ((TargetSelectionTableModel) launchersTable.getModel()).checkNotTypeSelected();
    }
    
    protected boolean checkNotTargeted() {
        return ((TargetSelectionTableModel) launchersTable.getModel()).checkNotTargeted();
    }
    
    protected int getStartingWith() {
        int starting = 0;
        // An empty or non-numeric entry gives 0, so naming and the saved counter continue from 0
        // instead of raising an error.
        try { starting = Integer.valueOf(this.starting.getText()); } catch (Throwable t) {}
        return starting;
    }
    
    /**
     * Called by every document and item event, so the names in the table always reflect the
     * current prefix, number and checkbox states.
     */
    protected void updateDroneNames() { 
        boolean includeLauncher = this.includeLauncher.getModel().isSelected();
        boolean includeShipName = this.includeShipName.getModel().isSelected();
        ((TargetSelectionTableModel) launchersTable.getModel()).rename(prefix.getText(),getStartingWith(),turnImpulse, includeLauncher, includeShipName); 
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
        updateDroneNames();
    }
    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {
        updateDroneNames();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
        updateDroneNames();
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        updateDroneNames();        
    }
       
    /**
     * Holds one array of type choices per launcher, in the same order as the table rows.
     */
    static class LauncherExpendables implements DynamicListCellEditor.ListChooser {
        Vector ordinance = new Vector();
        
        public LauncherExpendables(Vector launchers) {
           init(launchers); 
        }
        
        protected void init(Vector launchers) {
            ExpendableBox launcher;
            Vector types;
            for (int i = 0; i < launchers.size(); i++) {
                launcher = (ExpendableBox) launchers.elementAt(i);
                types = launcher.getAvailableToLaunch();
                // A launcher with nothing to launch gets a one-slot array whose only entry is
                // null.
                if (types==null) {
                    ordinance.addElement(new ExpendableTypeDef[1]);
                }
                else {
                    Vector tmp = new Vector();
                    // The first entry is a default ExpendableTypeDef, placed ahead of the
                    // launcher's available types.
                    tmp.addElement(new ExpendableTypeDef());
                    for (int j = 0; j < types.size(); j++) { 
                        tmp.addElement(types.elementAt(j));
                    }
                    ExpendableTypeDef[] chooser = new ExpendableTypeDef[tmp.size()];
                    tmp.copyInto(chooser);
                    ordinance.addElement(chooser);
                }
            }
        }
        
        /* (non-Javadoc)
         * @see pd.pfranz.ui.DynamicListCellEditor.ListChooser#getList(int, int)
         */
        public Object[] getList(int row, int col) {
            // Ignores the column and picks the array by row index alone, so it depends on table
            // rows staying in launcher order.
            return (Object[]) ordinance.elementAt(row);
        }
        
    }

    
}
