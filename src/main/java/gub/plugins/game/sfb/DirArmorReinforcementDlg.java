/*
 * Lets the user enter damage against shields and armor in two editable tables, then applies it to
 * the SSD boxes of every ship on the attached priority list. init builds the shield and armor
 * models from getSSDs, decides whether damage bleeds straight through to armor, and lays out the
 * tables, the total-internals field and the OK and Cancel buttons. Edits reach tableChanged, which
 * in bleed-through mode copies each shield row's damage to the matching armor row and refreshes
 * the total internals. OK defers allocateShieldDamage and dispose to a later event.
 * allocateShieldDamage marks boxes destroyed, stores undo data and sends a text summary through
 * the plugin.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This is a general dialog that should serve for directional and armor
 * reinforcement shields.
 *
 */
public class DirArmorReinforcementDlg extends DamageDlg implements ActionListener,
        TableModelListener {

    JTable shieldTable;
    JTable armorTable;
    ShieldReinforcementModel shieldModel;
    DirArmorTableModel armorModel;
    /**
     * Set once in init. When true, armor damage is copied from the shield table and the armor
     * model is given setAllowEditDamage(false).
     */
    boolean bleedThrough;

    public DirArmorReinforcementDlg(Frame parent, GamePieceAttributes gpa,
            SFBPlugin plugin) {
        super(parent, gpa, plugin);
        // init runs after the superclass constructor because getSSDs needs the attribs and plugin
        // fields set there.
        init();
    }

    public void init() {
        // Each model gets its own list from getSSDs, which is null for a piece without a priority
        // list.
        shieldModel = new ShieldReinforcementModel(getSSDs());
        shieldModel.setInternalName("Pass Thru");
        armorModel = new DirArmorTableModel(getSSDs());
        shieldTable = new ShieldTable(shieldModel);
        shieldTable.setToolTipText("Shield Reinforcement");
        JScrollPane shieldPane = new JScrollPane(shieldTable);

        shieldTable.setPreferredScrollableViewportSize(shieldTable.getPreferredSize());

        // Bleed through is assumed when the shield and armor tables have the
        // same row count, when only shield 0 is allocated, or when no shield
        // is allocated at all.
        if (shieldModel.getRowCount() == armorModel.getRowCount()) {
            bleedThrough = true;
        } else {
            ShieldReinforcementModel.Shield[] sa = shieldModel.getShieldAllocation();
            // For example, a single allocated shield that starts at shield 0 still counts as
            // bleed-through even though the row counts differ, while a single shield starting at 3
            // keeps the armor table editable.
            if (sa != null && sa.length == 1 && shieldModel.startingShield == 0) {
                bleedThrough = true;
            } else if (sa == null || sa.length == 0) {
                bleedThrough = true;
            }
        }

        armorModel.setAllowEditDamage(!bleedThrough);

        if (bleedThrough) {
            armorTable = new JTable(armorModel);
            armorTable.setToolTipText("Bleed Through");
        } else {
            armorTable = new ShieldTable(armorModel);
            // Only the editable armor table reports to this dialog. In bleed-through mode
            // tableChanged therefore hears only shield edits, while it writes into the armor model
            // itself.
            armorModel.addTableModelListener(this);
            armorTable.setToolTipText("Armor");
        }

        armorTable.setPreferredScrollableViewportSize(armorTable.getPreferredSize());

        shieldModel.addTableModelListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel table = new JPanel();
        JPanel shieldLabelPanel = new JPanel();

        table.setLayout(new BoxLayout(table, BoxLayout.Y_AXIS));

        shieldLabelPanel.setLayout(new BorderLayout());
        JLabel shieldLabel = new JLabel("Shield:");
        shieldLabelPanel.add(shieldLabel, BorderLayout.WEST);
        table.add(shieldLabelPanel);
        table.add(shieldPane);

        JPanel armorLabelPanel = new JPanel();
        armorLabelPanel.setLayout(new BorderLayout());
        JLabel label = new JLabel("Armor:");
        armorLabelPanel.add(label, BorderLayout.WEST);
        table.add(armorLabelPanel);
        table.add(new JScrollPane(armorTable));

        JLabel totalIntLabel = new JLabel("Total Internals:");
        totalIntLabel.setLabelFor(totalInternals);

        // The total field sits with the buttons below both tables, and tableChanged keeps it up to
        // date.
        JPanel totalPanel = new JPanel();
        totalPanel.setLayout(new BoxLayout(totalPanel, BoxLayout.X_AXIS));
        totalPanel.add(totalIntLabel);
        totalPanel.add(totalInternals);
        totalPanel.add(Box.createHorizontalGlue());
        panel.add(totalPanel);

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        okButton.setDefaultCapable(true);
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalGlue());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("CANCEL");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());
        panel.add(buttonPanel);

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        getContentPane().add(table);
        getContentPane().add(panel);

        // pack sizes the dialog from the preferred viewport sizes set above, which follow each
        // table's row count.
        pack();
    }

    class FieldSelect extends KeyAdapter {
        public void keyReleased(KeyEvent ke) {
            // Enter is included here, unlike in ShieldTable's own key listener.
            if (ke.getKeyCode() == KeyEvent.VK_UP || ke.getKeyCode() == KeyEvent.VK_DOWN
                    || ke.getKeyCode() == KeyEvent.VK_LEFT
                    || ke.getKeyCode() == KeyEvent.VK_RIGHT
                    || ke.getKeyCode() == KeyEvent.VK_PAGE_UP
                    || ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN
                    || ke.getKeyCode() == KeyEvent.VK_ENTER) {

                shieldTable.editCellAt(shieldTable.getSelectedRow(), shieldTable.getSelectedColumn());
                JTextField tf = (JTextField) shieldTable.getEditorComponent();
                if (tf != null) {
                    tf.selectAll();
                }
            }
        }
    }

    /**
     * Every attached SSD gets a fresh change buffer before any box is marked. On every return path
     * each buffer is handed to that ship's setUndoDamage and then cleared from the SSD.
     */
    protected void allocateShieldDamage() {
        // Go for the shields
        ShieldReinforcementModel.Shield[] sa = shieldModel.getShieldAllocation();
        Hashtable hash = getSSDHash();
        Enumeration ssds = hash.keys();

        while (ssds.hasMoreElements()) {
            SSD ssd = (SSD) ssds.nextElement();
            ssd.setChangeBuffer(new StringBuffer());
        }

        // With no shield allocation nothing is marked, and only the fresh buffers are stored as
        // undo data.
        if (sa == null) {
            ssds = hash.keys();
            while (ssds.hasMoreElements()) {
                SSD ssd = (SSD) ssds.nextElement();
                SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) hash.get(ssd);
                attribs.setUndoDamage(ssd.getChangeBuffer());
                ssd.setChangeBuffer(null);
            }
            return;
        }

        // Box groups are searched across all attached ships with hit code 29 here, and with 30 for
        // armor below.
        SSD.Box[] damageBoxes = MultiSSD.findBoxByHit(getSSDs(), 29, true,
                true);
        if (damageBoxes == null || damageBoxes.length == 0)
         {
            // No shield boxes were found; no shield box is marked, armor is still applied.
            damageBoxes = new SSD.Box[0];
        }

        StringBuffer startingShield = new StringBuffer();
        StringBuffer armor = new StringBuffer();
        StringBuffer damage = new StringBuffer();
        StringBuffer reinforcement = new StringBuffer();
        StringBuffer remainingShield = new StringBuffer();
        int totalShieldDamage = 0;

        startingShield.append("Starting Shield: ");
        armor.append("Armor: ");
        damage.append("Damage: ");
        reinforcement.append("Shield Reinforcement: ");
        remainingShield.append("Remaining Shield: ");
        // Each shield index i adds one "/"-separated entry to every report line, for example
        // "Damage: 3/0/5". Its destroyed count is spent on box groups whose designation equals i
        // plus the starting shield.
        for (int i = 0; i < sa.length; i++) {
            // The number of boxes to mark comes from getShieldDamage, while the report and
            // totalShieldDamage use the damage field.
            int destroyed = sa[i].getShieldDamage();
            int counter = 0;

            totalShieldDamage += sa[i].damage;
            if (sa[i].active) {
                startingShield.append(sa[i].strength);
            } else {
                startingShield.append("Off");
            }
            damage.append(sa[i].damage);
            reinforcement.append(sa[i].reinforcement);
            if (sa[i].active) {
                remainingShield.append(sa[i].getRemainingShield());
            } else {
                remainingShield.append("Off");
            }

            if (i + 1 < sa.length) {
                startingShield.append("/");
                damage.append("/");
                reinforcement.append("/");
                remainingShield.append("/");
            }

            // Example: shield i=1 with starting shield 2 looks for designation "3". With 5 to
            // destroy, a first matching group of 4 boxes gets 4 marked (counter 4) and the search
            // continues. A later "3" group of 2 boxes then gets 1, reaching 5 and stopping.
            if (destroyed > 0) {
                for (int j = 0; j < damageBoxes.length; j++) {
                    String[] names = damageBoxes[j].getDesignations().toArray(new String[0]);
                    boolean found = false;
                    for (int k = 0; k < names.length; k++) {
                        int val;
                        try {
                            // A designation that is not a number counts as 0, so it matches only
                            // index 0 when the starting shield is 0.
                            val = Integer.valueOf(names[k]);
                        } catch (Throwable th) {
                            val = 0;
                        }
                        if (val == i + shieldModel.getStartingShield()) {
                            // Destroy as many boxes of this group as still needed
                            int count = destroyed - counter;
                            // No group is asked to mark more boxes than it holds.
                            if (count > damageBoxes[j].getNumOfBoxes()) {
                                count = damageBoxes[j].getNumOfBoxes();
                            }
                            counter += count;
                            for (; count > 0; count--) {
                                damageBoxes[j].markDestroyed();
                            }
                            // If the matching groups hold fewer boxes than destroyed, all of them
                            // are marked and the loops end without reaching the count.
                            if (counter == destroyed) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }

        // Now for the Armor
        SSD.Box[] armorBoxes = MultiSSD.findBoxByHit(getSSDs(), 30, true,
                true);
        DirArmorTableModel.Armor[] aa = armorModel.getArmorAllocation();
        if (aa != null) {
            for (int i = 0; i < aa.length; i++) {
                int destroyed = aa[i].getArmorDamage();
                int counter = 0;

                // The armor report line shows the remaining armor for each entry, not the damage
                // taken.
                armor.append(aa[i].getRemainingArmorNum());
                if (i + 1 < aa.length) {
                    armor.append("/");
                }

                if (destroyed > 0) {
                    for (int j = 0; j < armorBoxes.length; j++) {
                        String[] names = armorBoxes[j].getDesignations().toArray(new String[0]);
                        boolean found = false;
                        for (int k = 0; k < names.length; k++) {
                            int val;
                            try {
                                val = Integer.valueOf(names[k]);
                            } catch (Throwable th) {
                                val = 0;
                            }
                            // Armor entries use the same matching scheme, offset by the starting
                            // armor number instead of the starting shield.
                            if (val == i + armorModel.getStartingArmorNum()) {
                                // Destroy as many boxes of this group as still needed
                                int count = destroyed - counter;
                                if (count > armorBoxes[j].getNumOfBoxes()) {
                                    count = armorBoxes[j].getNumOfBoxes();
                                }
                                counter += count;
                                for (; count > 0; count--) {
                                    armorBoxes[j].markDestroyed();
                                }
                                if (counter == destroyed) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                }
            }
        }

        // Undo data is stored only after both shield and armor boxes are marked, so one undo entry
        // per ship covers both.
        ssds = hash.keys();
        while (ssds.hasMoreElements()) {
            SSD ssd = (SSD) ssds.nextElement();
            SFBShipGamePieceAttributes attribs = (SFBShipGamePieceAttributes) hash.get(ssd);

            attribs.setUndoDamage(ssd.getChangeBuffer());
            ssd.setChangeBuffer(null);
        }

        // This attribs is the field, the piece the dialog was opened for. The lines go out as
        // heading, starting shield, reinforcement, damage with total, armor and remaining shield.
        plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(),
                "Damage Allocation");
        plugin.sendMessage(startingShield.toString(), "Damage Allocation");
        plugin.sendMessage(reinforcement.toString(), "Damage Allocation");
        plugin.sendMessage(damage.toString() + " (Total: " + totalShieldDamage + ")",
                "Damage Allocation");
        plugin.sendMessage(armor.toString(), "Damage Allocation");
        plugin.sendMessage(remainingShield.toString(), "Damage Allocation");

    }

    /**
     * A JTable that puts the selected cell into edit mode with its text selected whenever the row
     * selection changes or an arrow or page key is released, so typed digits replace the old
     * value.
     */
    class ShieldTable extends JTable {
        /**
         * Creates a table for the given model that starts editing the selected
         * cell and selects its text when the selection moves.
         */
        public ShieldTable(TableModel r) {
            super(r);
            addFieldSelectListener();
        }

        public void addFieldSelectListener() {
            addKeyListener(new FieldSelect());
        }

        /**
         * Overrides JTable's row-selection listener. The cast to JTextField relies on the table
         * using a text field as its cell editor.
         */
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            editCellAt(getSelectedRow(), getSelectedColumn());
            JTextField tf = (JTextField) getEditorComponent();
            if (tf != null) {
                tf.selectAll();
            }
        }

        class FieldSelect extends KeyAdapter {
            public void keyReleased(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_UP
                        || ke.getKeyCode() == KeyEvent.VK_DOWN
                        || ke.getKeyCode() == KeyEvent.VK_RIGHT
                        || ke.getKeyCode() == KeyEvent.VK_LEFT
                        || ke.getKeyCode() == KeyEvent.VK_PAGE_UP
                        || ke.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {

                    // Acting on key release means the selection has already moved to the new cell.
                    editCellAt(getSelectedRow(), getSelectedColumn());
                    JTextField tf = (JTextField) getEditorComponent();
                    if (tf != null) {
                        tf.selectAll();
                    }
                }
            }
        }
    }

    /**
     * Only "OK" confirms. "CANCEL" or any other command disposes with cancelled still true, so
     * getTotalInternals returns 0.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("OK")) {
            // The priority list is settled first, since getSSDHash and getSSDs read it during
            // allocation.
            choosePriority();
            // So the user can hit the OK button w/o hitting the enter key
            JTextField tf = (JTextField) shieldTable.getEditorComponent();
            if (tf != null) {
                // Writes the editor's text straight into the model, so a value still being typed
                // is counted.
                shieldTable.getModel().setValueAt(tf.getText(),
                        shieldTable.getSelectedRow(),
                        shieldTable.getSelectedColumn());
            }
            totalInternals.requestFocus();
            cancelled = false;
            // Allocation and dispose run on a later pass of the event queue, after the events
            // already queued, including the focus request above.
            SwingUtilities.invokeLater(new DisposeWindow());
        } else {
            dispose();
        }
    }

    class DisposeWindow implements Runnable {
        public void run() {
            // allocateShieldDamage must run before dispose. A caller reading getTotalInternals
            // afterwards sees cancelled already false.
            allocateShieldDamage();
            dispose();
        }
    }

    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
            // Only UPDATE events are handled. In bleed-through mode only the first changed row is
            // copied, so a multi-row update copies just that row.
            if (bleedThrough) {
                armorModel.setDamage(e.getFirstRow(),
                        shieldModel.getDamage(e.getFirstRow()));
            }
            // The total is recomputed from the armor model on every update and overwrites anything
            // typed into the field.
            totalInternals.setText(armorModel.getTotalInternals() + "");
        }
    }

}
