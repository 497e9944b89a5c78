/*
 * Shows one energy allocation form per ship as a tab of editable tables and drives the per-turn
 * cycle of those forms. The lists attribs and eafs run parallel to the tabs, so index i in each
 * always refers to the same piece, and every add, update and remove keeps the three in step. Start
 * Turn opens a new turn on every form and seeds its power, battery, phaser and support lines from
 * each ship's SSD and from last turn's values. Submit then validates power and movement, applies
 * plasma choices, and sets doubling and EW status. enableButtons flips the two buttons so only the
 * next step of that cycle is available, and speed plots can be set in between, with the movement
 * line recomputed from them.
 */
package gub.plugins.game.sfb;

import gub.GUBUI;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.ui.ChangeMultiSpeedPlotTableDlg;
import gub.plugins.game.sfb.ui.MultiSpeedPlotTableDlg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ValueUtil;

/**
 * Acts as its own ActionListener only for the close hot key, and as its own ChangeListener for tab
 * selection; the turn buttons and the speed-plot button use the inner listener classes.
 */
public class MultishipEafPanel extends JPanel implements MultiPiecePanel, ChangeListener, ActionListener {
    protected SFBPlugin plugin;
    protected JTabbedPane tabs;
    /**
     * One EafTable per tab, in tab order; entries are cast back to JTable or EafTable wherever
     * they are read.
     */
    protected ArrayList eafs = new ArrayList();
    /**
     * The GamePieceAttributes behind each tab, in the same order as eafs; lookups match on
     * getID(), not on the tab title.
     */
    protected ArrayList attribs = new ArrayList();
    protected JButton button = new JButton("Start Turn");
    protected JButton submit = new JButton("Submit EAF");
    JButton middleBtn;
    JButton batteries = new JButton("Use Batteries");
    /**
     * Turn number given to forms that have no turns yet; it is taken over from an existing form
     * when one is added, and incremented after each Start Turn.
     */
    protected int currentTurnOffset = 0; //current game turn
    /**
     * While true, tab selection changes made by this class are not reported to the game board as
     * piece selections.
     */
    boolean disableNotification;

    public MultishipEafPanel(SFBPlugin plugin, boolean withControls){
        this.plugin = plugin;        

        // Starts from the plugin's current turn; when the current impulse is 31, the next turn is
        // used instead.
        currentTurnOffset = this.plugin.getCurrentTurnImpulse().turn;
        if (this.plugin.getCurrentTurnImpulse().impulse == 31) {
            ++currentTurnOffset;
        }

        tabs = new JTabbedPane();
        tabs.addChangeListener(this);

        setLayout(new BorderLayout());

        add(tabs, BorderLayout.CENTER);
        // Without controls the panel shows tabs only, but the buttons still exist as fields, so
        // enableButtons and the speed-plot dialog choice keep working.
        if (withControls) {
            JPanel p1 = new JPanel();
            JPanel p2 = new JPanel();

            p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
            middleBtn = createMiddleButton();
            p2.add(Box.createHorizontalGlue());              
            p2.add(middleBtn);
            p2.add(Box.createHorizontalGlue());

            p1.setLayout(new BorderLayout());
            p1.add(p2, BorderLayout.CENTER);
            button.setMnemonic('T');
            button.addActionListener(new StartTurn());
            p1.add(button, BorderLayout.WEST);

            submit.setMnemonic('S');
            submit.addActionListener(new Submit());
            p1.add(submit, BorderLayout.EAST);
            // Submit starts disabled; enableButtons enables it after Start Turn, or when an added
            // form with turns is not during a turn.
            submit.setEnabled(false);

            add(p1, BorderLayout.NORTH);
        }
    }

    /**
     * Registers the hot key that closes this panel.
     * 
     * @param hotKey the name for the hot key (not used)
     */
    public void setupHotKey(String hotKey){
        // Shift plus the platform hot-key mask plus E, fired on key release while the window has
        // focus, delivers ACTION_CLOSE to actionPerformed below.
        registerKeyboardAction(this, "ACTION_CLOSE", KeyStroke.getKeyStroke(KeyEvent.VK_E, 
                GUBUI.getHotKeyMask() + ActionEvent.SHIFT_MASK, true), 
                WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Handles the close action.
     */
    public void actionPerformed(ActionEvent ev){
        // Returns to the board and, only when hideAuxilaryWindows returns true, also hides this
        // EAF view.
        if (ev.getActionCommand().equals("ACTION_CLOSE")) {
            plugin.getGameBoard().showBoard();
            if (plugin.getGameBoard().hideAuxilaryWindows()) {
                ((SFBGameBoard)plugin.getGameBoard()).hideMyEaf();
            }
        }
    }

    /**
     * Overridable hook for the button placed between Start Turn and Submit; here it opens the
     * speed-plot dialogs.
     */
    protected JButton createMiddleButton(){
        JButton middleBtn = new JButton("Set Speed Plot(s)");
        middleBtn.setMnemonic('P');
        middleBtn.addActionListener(new SetSpeedPlot());

        return middleBtn;
    }

    /**
     * Opens a speed-plot dialog over all pieces, preselecting the piece whose tab is selected by
     * its title.
     */
    class SetSpeedPlot implements ActionListener {
        /**
         * Created on first use and reused for every later Set dialog.
         */
        MultiSpeedPlotTableDlg.NotifyChange listener;
        public void actionPerformed(ActionEvent ev){
            Vector v = new Vector();
            String selectID = null;
            if (tabs.getSelectedIndex() >= 0)
                selectID = tabs.getTitleAt(tabs.getSelectedIndex());
            v.addAll(attribs);
            // Start Turn is enabled after Submit, or for forms already during a turn, so plots are
            // then changed from the current impulse. Otherwise plots are being set for the coming
            // turn, and the movement line is recomputed when the dialog is confirmed.
            if (button.isEnabled()) {
                new ChangeMultiSpeedPlotTableDlg(Util.getFirstFrame(MultishipEafPanel.this),
                        "Change Ship Speed Plot(s)", false,
                        plugin.getGameBoard(), v, null,
                        plugin.getCurrentImpulse(), selectID);
            } else {
                if (listener == null) {
                    listener = new SetMovementCost();
                }
                new MultiSpeedPlotTableDlg(Util.getFirstFrame(MultishipEafPanel.this),
                        "Set Ship Speed Plot(s)", false,
                        plugin.getGameBoard(), v,
                        listener, selectID);
            }
        }
    }

    /**
     * Writes each piece's movement energy into its form's Movement line after the speed-plot
     * dialog is confirmed.
     */
    class SetMovementCost implements MultiSpeedPlotTableDlg.NotifyChange {

        public void cancelPressed(){
        }

        public void okPressed(){
            // Index i addresses attribs and eafs together, relying on their parallel order.
            for (int i = 0; i < attribs.size(); i++) {
                JTable table = (JTable)eafs.get(i);
                SFBMovingGamePieceAttributes attr =
                        (SFBMovingGamePieceAttributes)attribs.get(i);
                double cost = 0.0;
                // Counts the moves in the piece's current speed plot.
                double p = new SpeedPlot(attr.getSpeedPlot()).numOfMoves();

                if (table == null) continue;

                // With impulse, the first move costs a flat 1 and the rest cost the unit cost;
                // otherwise every move costs the unit cost. For example, 4 moves at 0.5 give
                // (4-1)*0.5+1 = 2.5 with impulse and 4*0.5 = 2.0 without, each rounded to 3
                // places.
                if (attr.getUseImpulse()) {
                    cost = Util.round((p - 1) * attr.getMovementCost() + 1, 3);
                } else {
                    cost = Util.round(p * attr.getMovementCost(), 3);
                }
                EafTableModel model =
                        (EafTableModel)table.getModel();
                Eaf eaf = model.getEaf();
                int row = -1;
                int col = -1;
                // If the user is editing the Movement row, that edit is stopped first so the open
                // editor does not overwrite the new value, and the same cell is reopened
                // afterwards.
                if (table.isEditing()) {
                    if (eaf.getLineNo("Movement") ==
                        table.getSelectedRow()) {
                        row = table.getSelectedRow();
                        col = table.getSelectedColumn();
                        table.getCellEditor().stopCellEditing();
                    }
                }
                // A trailing i marks an impulse move, which Submit looks for; for example, 2.5
                // becomes 2.5i.
                if (attr.getUseImpulse())
                    eaf.setValue("Movement", cost + "i");
                else
                    eaf.setValue("Movement", cost + "");
                if (row >= 0 && col >= 0) table.editCellAt(row, col);
                table.repaint();
            }

        }

    }

    /**
     * Counts the tabs, which equals the number of pieces kept in attribs.
     */
    public int getNumOfPieces(){
        return tabs.getTabCount();
    }

    /**
     * Adds a tab for a piece that carries an Eaf attribute; pieces without one are ignored.
     */
    public void addPiece(GamePieceAttributes attrib){
        int[] colWidths;
        if (attrib == null) {
            return;
        }
        Eaf eaf = (Eaf)attrib.getAttribute("Eaf");
        if (eaf == null) return;

        // Widths stored earlier by saveColumnsWidths, if any.
        colWidths = (int[])attrib.getAttribute("eaColumnWidths");

        String label = attrib.getLabel();

        EafTableModel model = new EafTableModel(eaf);
        JTable table = new EafTable(model, colWidths);
        table.setToolTipText("Energy Allocation Form for " + label);

        JPanel panel = new JPanel();
        // A form with no turns yet takes this panel's turn offset. A form with turns instead sets
        // the panel's offset and button state from itself, so the last such form added wins.
        if (eaf.getNumberOfTurns() == 0) {
            eaf.setTurnOffset(currentTurnOffset);
        } else {
            currentTurnOffset = eaf.getTurnOffset();
            enableButtons(eaf.getDuringTurn());
        }
        JScrollPane scrollPane = new JScrollPane(table);

        panel.setLayout(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Both lists are appended before the tab exists, so the three stay aligned at the new
        // index.
        attribs.add(attrib);
        eafs.add(table);
        addTab(label, panel);
        // Column sizing runs once the table is placed in a tab, and the resulting widths are then
        // recorded with saveWidths.
        UIUtil.optimizeTable(table);
        ((EafTable)table).saveWidths();
    }

    /**
     * Selects the tab for the piece with the same ID, adding a tab first when none exists; this
     * selection is not echoed back to the board.
     */
    public void selectPiece(GamePieceAttributes attrib){
        if (attrib == null) {
            return;
        }
        Eaf eaf = (Eaf)attrib.getAttribute("Eaf");
        if (eaf == null) return;
        int index;
        for (index = 0; index < attribs.size(); index++) {
            if (((GamePieceAttributes)attribs.get(index)).getID().equals(attrib.getID()))
                break;
        }

        // When no ID matched, index equals attribs.size(), which after addPiece is exactly the new
        // tab's index.
        if (index >= tabs.getTabCount()) {
            addPiece(attrib);
        }
        // The previous flag is restored in finally, so a caller that had already disabled
        // notification keeps it disabled.
        boolean old = disableNotification;
        try {
            disableNotification = true;

            tabs.setSelectedIndex(index);
        } finally {
            disableNotification = old;
        }
    }

    //This routien return true if we added a piece
    public boolean updatePiece(GamePieceAttributes attrib){
        // Finds the piece by ID and replaces its stored attributes, or else adds a tab and returns
        // true. In both cases the table is rebound to the attribute's current Eaf and its saved
        // column widths.
        JTable table = null;
        boolean added = false;

        if (attrib == null) {
            return added;
        }
        Eaf eaf = (Eaf)attrib.getAttribute("Eaf");
        if (eaf == null) return added;
        int index;
        for (index = 0; index < attribs.size(); index++) {
            if (((GamePieceAttributes)attribs.get(index)).getID().equals(attrib.getID())) {
                attribs.set(index, attrib);
                table = (JTable)eafs.get(index);
                break;
            }
        }

        // table stays null only when no ID matched; addPiece appends, so the new table is the last
        // entry in eafs.
        if (table == null) {
            addPiece(attrib);
            table = (JTable)eafs.get(eafs.size() - 1);
            added = true;
        }


        EafTableModel model = (EafTableModel)table.getModel();
        model.setEaf((Eaf)attrib.getAttribute("Eaf"));
        ((EafTable)table).setColumnWidths((int[])attrib.getAttribute("eaColumnWidths"));

        return added;
    }

    /**
     * Copies each table's current column widths back onto its piece under eaColumnWidths, where
     * addPiece and updatePiece read them.
     */
    public void saveColumnsWidths(){
        for (int i = 0; i < attribs.size(); i++) {
            ((GamePieceAttributes)attribs.get(i)).setAttribute("eaColumnWidths", ((EafTable)eafs.get(i)).getColumnWidths());
        }
    }

    /**
     * Matches by tab title and renames only the first tab with the old name; a null argument
     * changes nothing.
     */
    public void renamePiece(String oldName, String newName){
        if (oldName == null || newName == null) return;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (oldName.equals(tabs.getTitleAt(i))) {
                tabs.setTitleAt(i, newName);
                return;
            }
        }

        //we could not find the name, but we can update all the names anyway
        updateAllTabs();
    }

    /**
     * Resets every tab title from its piece's label, relying on attribs and tabs sharing the same
     * order.
     */
    protected void updateAllTabs(){
        for (int i = 0; i < attribs.size(); i++) {
            GamePieceAttributes attr = (GamePieceAttributes)attribs.get(i);
            tabs.setTitleAt(i, attr.getLabel());
        }
    }

    /**
     * Removes the tab and both parallel entries at the index whose piece ID matches; an unknown ID
     * changes nothing.
     */
    public void removePiece(GamePieceAttributes attrib){
        if (attrib == null) return;
        String id = null;
        id = attrib.getLabel();
        int i;
        for (i = 0; i < tabs.getTabCount(); i++) {
            if (((GamePieceAttributes)attribs.get(i)).getID().equals(attrib.getID())) {
                tabs.removeTabAt(i);
                attribs.remove(i);
                eafs.remove(i);
                break;
            }
        }
    }

    /**
     * true enables only Start Turn and false enables only Submit, so the two steps alternate.
     */
    protected void enableButtons(boolean t){
        submit.setEnabled(!t);
        button.setEnabled(t);
    }

    public void stateChanged(ChangeEvent ev){
        // The bounds check skips the -1 index of an empty tab pane and any index without an
        // attribs entry; the board is told the selected piece's ID.
        if (!disableNotification && tabs.getSelectedIndex() < attribs.size() && tabs.getSelectedIndex() >= 0) {
            GamePieceAttributes attr = (GamePieceAttributes)attribs.get(tabs.getSelectedIndex());
            plugin.getGameBoard().firePieceAuxilaryWindowSelected(attr.getID());
        }
    }

    /**
     * Adding the first tab selects it, which would fire stateChanged, so notification is off
     * meanwhile and reset to false afterwards.
     */
    protected void addTab(String title, JComponent comp){
        try {
            disableNotification = true;
            tabs.addTab(title, comp);
        } finally {
            disableNotification = false;
        }
    }

    /**
     * After confirmation, opens a new turn on every form and fills its start-of-turn lines, then
     * advances the panel's turn offset and enables Submit.
     */
    class StartTurn implements ActionListener {

        public void actionPerformed(ActionEvent ev){
            int response = JOptionPane.showConfirmDialog(MultishipEafPanel.this,
                    "Are you ready to start a new turn?",
                    "Start Turn",
                    JOptionPane.YES_NO_OPTION
                    );
            if (response != JOptionPane.YES_OPTION) {
                return;
            }
            // Index i reads eafs and attribs in step, and every piece here is cast to ship
            // attributes.
            for (int i = 0; i < tabs.getTabCount(); i++) {

                JTable table = (JTable)eafs.get(i);
                SFBShipGamePieceAttributes attr =
                        (SFBShipGamePieceAttributes)attribs.get(i);
                SSD ssd = (SSD)attr.getAttribute("SSD");
                if (table == null) continue;
                // Clears the EW and doubling status shown since the last Submit.
                attr.hideEWStatus();
                attr.hideDoublingStatus();
                EafTableModel model =
                        (EafTableModel)table.getModel();
                Eaf eaf = model.getEaf();
                // A negative offset means none was set, so the panel's current offset is used.
                if (eaf.getTurnOffset() < 0) eaf.setTurnOffset(currentTurnOffset);
                // The piece's speed plot is stored as EndingSpeedPlot before model.startTurn(),
                // while the turn being closed is still current; a form with no turns has nothing
                // to close.
                if (eaf.getNumberOfTurns() > 0 && ((SFBMovingGamePieceAttributes)attr).getSpeedPlot() != null) {
                    eaf.setValue("EndingSpeedPlot",
                            ((SFBMovingGamePieceAttributes)attr).getSpeedPlot());
                }
                model.startTurn();
                if (attr instanceof SFBShipGamePieceAttributes) {
                    // Exactly one turn after startTurn means this is the form's first turn, so
                    // values come from the SSD and the ship attributes; on later turns they carry
                    // forward from the previous turn.
                    if (eaf.getNumberOfTurns() == 1) {
                        double points = 0.0;
                        SSD.Box boxes[];
                        //battery boxes; kind 305 counts three per box
                        if (ssd != null) {
                            // Battery points count one per box of kinds 18 and 96. For example, 2
                            // boxes of kind 18 and 1 of kind 305 give 2 + 3 = 5 points, which are
                            // multiplied by the per-box capacity.
                            boxes = ssd.findBoxByKind(18, true);
                            if (boxes != null) {
                                for (SSD.Box b: boxes)
                                    points += b.getNumOfBoxes();
                            }
                            boxes = ssd.findBoxByKind(96, true);
                            if (boxes != null) {
                                for (SSD.Box b: boxes)
                                    points += b.getNumOfBoxes();
                            }
                            boxes = ssd.findBoxByKind(305, true);
                            if (boxes != null) {
                                for (SSD.Box b: boxes)
                                    points += (b.getNumOfBoxes() * 3);
                            }
                        }
                        // On the first turn the battery starts at full capacity; with no SSD this
                        // is 0.
                        eaf.setValue("Btty", "" + (points * attr.getBatteryCapacityPer()));
                        //Do the phaser capacitors now
                        if (ssd != null) {
                            // The phaser capacitor starts as each box definition's starting
                            // capacity times its box count. Kinds without a definition add
                            // nothing, and with no SSD the PhaserCap line is left unset.
                            boxes = ssd.findPhaserBoxes(true);
                            points = 0.0;
                            if (boxes != null) {
                                for (SSD.Box b: boxes) {
                                    SSD.BoxDefinition def = SSD.getBoxDefinition(b.getKind());
                                    if (def != null) {
                                        points += (def.getPhaserStartingCapacity() * b.getNumOfBoxes());
                                    }
                                }
                            }

                            eaf.setValue("PhaserCap", "" + points);
                        }
                        // Life support, shield activation and AFC are seeded only on the first
                        // turn; later turns copy them from the previous turn.
                        eaf.setValue("LifeSup", "" + attr.getLifesupportCost());
                        eaf.setValue("ActivateShields", "" + attr.getFullShieldCost());
                        eaf.setValue("AFC", "1");
                    } else {
                        int points = 0;
                        // Carries last turn's value forward by reading turn getCurrentTurn() - 1.
                        eaf.setValue("LifeSup",
                                eaf.getValue("LifeSup",
                                eaf.getCurrentTurn() - 1));
                        eaf.setValue("ActivateShields",
                                eaf.getValue("ActivateShields",
                                eaf.getCurrentTurn() - 1));
                        eaf.setValue("AFC",
                                eaf.getValue("AFC",
                                eaf.getCurrentTurn() - 1));

                        SSD.Box boxes[];
                        //battery boxes; kind 305 counts three per box
                        if (ssd != null) {
                            boxes = ssd.findBoxByKind(18, true);
                            if (boxes != null) {
                                for (SSD.Box b: boxes)
                                    points += b.getNumOfBoxes();
                            }
                            boxes = ssd.findBoxByKind(96, true);
                            if (boxes != null) {
                                for (SSD.Box b: boxes)
                                    points += b.getNumOfBoxes();
                            }
                            boxes = ssd.findBoxByKind(305, true);
                            if (boxes != null) {
                                for (SSD.Box b: boxes)
                                    points += (b.getNumOfBoxes() * 3);
                            }
                        }
                        // The battery level is last turn's RPA, capped at capacity; for example,
                        // with capacity 5, an RPA of 7 gives 5 and an RPA of 3 gives 3. A missing
                        // or unparsable RPA gives 0.
                        double batt = 0.0;
                        try {
                            batt = Double.valueOf(eaf.getValue("RPA",
                                    eaf.getCurrentTurn() - 1)).doubleValue();
                        } catch (Throwable t) {
                        }
                        if ((points * attr.getBatteryCapacityPer()) < batt) //if rpa > battery capacity
                            batt = points * attr.getBatteryCapacityPer();
                        eaf.setValue("Btty", "" + batt);

                        double phaser = 0.0;

                        // Prefers last turn's EndPhaserCap. Without it, the value is last turn's
                        // PhaserCap minus PhaserCapUsed, for example 6 - 2.5 = 3.5, with each
                        // unparsable value taken as 0.
                        if (eaf.getValue("EndPhaserCap", eaf.getCurrentTurn() - 1) == null) {
                            //There is no end phaser capacity for last turn..Use pre computed value
                            double storage = 0.0;
                            double usage = 0.0;
                            try {
                                storage =
                                        Double.valueOf(eaf.getValue("PhaserCap",
                                        eaf.getCurrentTurn() - 1)).doubleValue();
                            } catch (Throwable ce) {
                            }
                            try {
                                usage =
                                        Double.valueOf(eaf.getValue("PhaserCapUsed",
                                        eaf.getCurrentTurn() - 1)).doubleValue();
                            } catch (Throwable ce) {
                            }
                            phaser = storage - usage;
                        } else {
                            // A present but unparsable EndPhaserCap leaves phaser at 0.
                            try {
                                phaser =
                                        Double.valueOf(eaf.getValue("EndPhaserCap",
                                        eaf.getCurrentTurn() - 1)).doubleValue();
                            } catch (Throwable tt) {
                                //There some bad value there
                            }
                        }
                        eaf.setValue("PhaserCap", "" + phaser);
                    }
                }
                // Power lines are refilled every turn from the SSD's box counts, so they follow
                // the SSD's current state; with no SSD they are left as they are.
                if (ssd != null) {
                    String components[] = {"Warp", "Impulse", "APR"};

                    for (int i1 = 0; i1 < components.length; i1++) {
                        // SSD.getPowerBoxes lists the box kinds that feed each component, and
                        // their counts are summed.
                        Vector pw = SSD.getPowerBoxes(components[i1]);
                        int poweravail = 0;
                        for (int j = 0; j < pw.size(); j++) {
                            SSD.Box[] myboxes =
                                    ssd.findBoxByKind(((Integer)pw.elementAt(j)).intValue(),
                                    true);
                            if (myboxes != null) {
                                for (SSD.Box b: myboxes)
                                    poweravail += b.getNumOfBoxes();
                            }
                        }
                        // Warp also adds two per kind 306 box; this total is written only when the
                        // form has a single Warp line.
                        if (components[i1] == "Warp") {
                            //kind 306 counts two per box
                            SSD.Box myboxes[] = ssd.findBoxByKind(306,
                                    true);
                            if (myboxes != null) {
                                for (SSD.Box b: myboxes)
                                    poweravail += b.getNumOfBoxes() * 2;
                            }
                        }

                        // With no single Warp line, the first component fills separate LWarp,
                        // CWarp and RWarp lines, each counting its own two kinds, and the Warp
                        // total above is not written.
                        if (i1 == 0 && eaf.getLineNo("Warp") < 0) {
                            //kind 306 boxes are added only to the first split warp line present
                            boolean asdoubled = false;
                            // LWarp counts kinds 6 and 189; for example, 4 + 2 boxes plus 1 box of
                            // kind 306 give 4 + 2 + 2 = 8.
                            if (eaf.getLineNo("LWarp") >= 0) {
                                SSD.Box[] myboxes;
                                int l =
                                        0;
                                myboxes = ssd.findBoxByKind(6, true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes)
                                        l += b.getNumOfBoxes();
                                }
                                myboxes =
                                        ssd.findBoxByKind(189,
                                        true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes)
                                        l += b.getNumOfBoxes();
                                }

                                myboxes =
                                        ssd.findBoxByKind(306,
                                        true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes) {
                                        l += b.getNumOfBoxes() * 2;
                                    }
                                    asdoubled = true;
                                }
                                eaf.setValue("LWarp", "" + l);
                            }
                            // CWarp counts kinds 17 and 191, and takes the kind 306 boxes only
                            // when LWarp has not already taken them.
                            if (eaf.getLineNo("CWarp") >= 0) {
                                SSD.Box myboxes[];
                                int l = 0;
                                myboxes = ssd.findBoxByKind(17, true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes)
                                        l += b.getNumOfBoxes();
                                }
                                myboxes =
                                        ssd.findBoxByKind(191,
                                        true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes)
                                        l += b.getNumOfBoxes();
                                }

                                myboxes =
                                        ssd.findBoxByKind(306,
                                        true);
                                if (myboxes != null && asdoubled == false) {
                                    for (SSD.Box b: myboxes) {
                                        l += b.getNumOfBoxes() * 2;
                                    }
                                    asdoubled = true;
                                }
                                eaf.setValue("CWarp", "" + l);
                            }
                            // RWarp counts kinds 12 and 190 in the same way.
                            if (eaf.getLineNo("RWarp") >= 0) {
                                SSD.Box myboxes[];
                                int r = 0;
                                myboxes = ssd.findBoxByKind(12, true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes)
                                        r += b.getNumOfBoxes();
                                }
                                myboxes =
                                        ssd.findBoxByKind(190,
                                        true);
                                if (myboxes != null) {
                                    for (SSD.Box b: myboxes)
                                        r += b.getNumOfBoxes();
                                }

                                myboxes =
                                        ssd.findBoxByKind(306,
                                        true);
                                if (myboxes != null && !asdoubled) {
                                    for (SSD.Box b: myboxes) {
                                        r += b.getNumOfBoxes() * 2;
                                    }
                                    asdoubled = true;
                                }
                                eaf.setValue("RWarp", "" + r);
                            }
                        } else if (components[i1]=="APR"){                        
                        	
                        	// For APR, kind 108 is looked up once with the flag false and once
                        	// with it true, and two per kind 307 box are added to the APR total.
                        	SSD.Box myboxes[] = ssd.findBoxByKind(108,
                                    false);
                        	int avail = 0;
                            SSD.Box myboxes1[] = ssd.findBoxByKind(108,
                                    true);
                            int dedicated = 0;
                            SSD.Box myboxes2[] = ssd.findBoxByKind(307, true);
                            if (myboxes2 != null) {
                                for (SSD.Box b: myboxes2)
                                    poweravail += b.getNumOfBoxes() * 2;
                            }
                            if (myboxes1 != null) {
                                for (SSD.Box b: myboxes1)
                                    dedicated += b.getNumOfBoxes();
                            }
                            if (myboxes != null) {
                                for (SSD.Box b: myboxes)
                                    avail += b.getNumOfBoxes();
                            }
                            
                            // The value gets a parenthesized count only when the false lookup
                            // finds boxes: the count from the true lookup, or else (0). For
                            // example, a total of 4 with a count of 2 gives 4(2); with no such
                            // boxes it is the plain total 4.
                            if (myboxes != null && avail > 0) {
                                if (myboxes1 != null && dedicated > 0) {
                                	eaf.setValue(components[i1],
                                			poweravail + "(" + dedicated + ")");
                                } else {                                    
                                	eaf.setValue(components[i1], poweravail + "(0)");
                                }
                            } else {
                                eaf.setValue(components[i1], "" + poweravail);
                            }
                        } else {
                            // Impulse, and Warp when the form has a single Warp line, take the
                            // plain total.
                            eaf.setValue(components[i1], "" + poweravail);
                        }
                    }

                }
                // Listeners are told of the form change once per piece, after all its lines are
                // set.
                attr.fireEafChange();
            }
            // Runs once per Start Turn, after every form is opened, and leaves Submit as the only
            // available step.
            currentTurnOffset++;
            enableButtons(false);
            plugin.sendStartOfEafMessage();
            plugin.cleanupSpeedAlarms();
        }
    }

    static final int warpPower[] = new int[0];
    static final int impulsePower[] = new int[0];

    /**
     * Commits any open edit and validates every form; only if all pass does it apply plasma
     * choices, set each piece's doubling and EW status, and mark the forms during turn.
     */
    class Submit implements ActionListener {

        public void actionPerformed(ActionEvent ev){
            // The open cell editor's text is written into the model first, so a value typed but
            // not yet committed is what gets validated; getEditorComponent is null when nothing is
            // being edited.
            if (tabs.getSelectedIndex() >= 0) {
                JTable table = (JTable)eafs.get(tabs.getSelectedIndex());

                JTextField tf = (JTextField)table.getEditorComponent();
                if (tf != null) table.getModel().setValueAt(tf.getText(), table.getEditingRow(), table.convertColumnIndexToModel(table.getEditingColumn()));
            }
            int response = JOptionPane.showConfirmDialog(MultishipEafPanel.this,
                    "No changes can be made after submitting your EAF(s). Are you sure?",
                    "Submit EAF",
                    JOptionPane.YES_NO_OPTION
                    );
            if (response != JOptionPane.YES_OPTION) {
                return;
            }
            // First pass: any unit over its power or short on movement energy is reported and
            // marks errors, but the loop continues so every faulty unit is shown.
            boolean errors = false;
            for (int i = 0; i < tabs.getTabCount(); i++) {

                JTable table = (JTable)eafs.get(i);
                if (table == null) continue;
                EafTableModel model =
                        (EafTableModel)table.getModel();
                Eaf eaf = model.getEaf();
                // ValueUtil parses both lines, and the check fails when TPU is above TPA.
                double tpa = ValueUtil.getDoubleValue(eaf.getValue("TPA"));
                double tpu = ValueUtil.getDoubleValue(eaf.getValue("TPU"));
                if (tpu > tpa) {
                    errors = true;
                    JOptionPane.showMessageDialog(MultishipEafPanel.this,
                            "The total power used (" + tpu + ") is more then the total power available (" +
                            tpa + ")\n" +
                            "for unit " + tabs.getTitleAt(i) +
                            "\nPlease correct and re-submit EAF",
                            "EAF Error",
                            JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                SFBMovingGamePieceAttributes attr =
                        (SFBMovingGamePieceAttributes)attribs.get(i);
                // Without a speed plot, movement energy is not checked and no StartingSpeedPlot is
                // recorded.
                if (attr.getSpeedPlot() == null ||
                        "".equals(attr.getSpeedPlot())) {
                    continue;
                }
                SpeedPlot plot = new SpeedPlot(attr.getSpeedPlot());
                int numOfMoves = plot.numOfMoves();
                int extra = 0;
                double extra1 = 0.0;
                double minPower = 0.0;
                String val = eaf.getValue("Movement");
                double power = ValueUtil.getDoubleValue(val);
                //an 'i' in the movement value marks an impulse move
                if (val != null && (val.indexOf('i') >= 0 || val.indexOf('I') >= 0)) {
                    //check for power value
                    if (power < 1.0) {
                        JOptionPane.showMessageDialog(MultishipEafPanel.this,
                                "You need at least 1 point of power needs to entered for \"Energy for Movement\" to use \n" +
                                "impulse for unit " + tabs.getTitleAt(i) +
                                "\nPlease correct and re-submit EAF",
                                "EAF Error",
                                JOptionPane.ERROR_MESSAGE);
                        errors = true;
                        continue;
                    }
                    // An impulse move reduces the plot's paid moves by one and adds a flat 1
                    // point, and the piece is switched to impulse movement.
                    extra = 1;
                    extra1 = 1.0;
                    attr.setUseImpulse(true);
                }

                // This is the same formula SetMovementCost writes; for example, 4 moves at cost
                // 0.5 need 2.5 with impulse and 2.0 without. The entered power fails when
                // Util.compare at 2 places reports the minimum as larger.
                minPower = (numOfMoves - extra) * attr.getMovementCost() + extra1;
                if (Util.compare(minPower, power, 2) > 0) {
                    JOptionPane.showMessageDialog(MultishipEafPanel.this,
                            "You need at least " + minPower + " point(s) of power needs to entered for \"Energy for Movement\"\n" +
                            " for the current speed plot for unit " + tabs.getTitleAt(i) +
                            ". Please correct and re-submit EAF",
                            "EAF/Speed Plot Error",
                            JOptionPane.ERROR_MESSAGE);
                    errors = true;
                    continue;
                }
                // Recorded during the checking pass, so units that pass keep it even when another
                // unit's error stops the submit.
                eaf.setValue("StartingSpeedPlot", attr.getSpeedPlot());
            }
            // Any error stops here, leaving buttons and status unchanged so the user can correct
            // the forms and submit again.
            if (errors) {
                return;
            }
            // Second pass, reached only when every form passed.
            for (int h = 0; h < tabs.getTabCount(); h++) {

                JTable table = (JTable)eafs.get(h);
                SFBShipGamePieceAttributes attr = (SFBShipGamePieceAttributes)
                        attribs.get(h);
                if (table == null || table == null) continue;
                SSD ssd = attr.getSSD();
                EafTableModel model =
                        (EafTableModel)table.getModel();
                Eaf eaf = model.getEaf();
                attr.hideEWStatus();
                attr.hideDoublingStatus();
                // ECM and ECCM default to 0 when missing or not integers; they become the EW
                // status, for example 3/1.
                int ecm = 0, eccm = 0;

                try {
                    ecm =
                            Integer.valueOf(eaf.getValue("ECM")).intValue();
                } catch (Throwable tt) {
                    //Dont'care
                }
                try {
                    eccm =
                            Integer.valueOf(eaf.getValue("ECCM")).intValue();
                } catch (Throwable tt) {
                    //Dont'care
                }

                int end = eaf.getNumberOfLines();
                boolean plasmaChanged = false;

                SFBShipGamePiece gp = (SFBShipGamePiece)attr.getGamePiece();

                // Scans every line for plasma weapon or torpedo lines named Plasma- whose value
                // contains s, r or e.
                for (int i = 0; i < end; i++) {
                    String name = eaf.getLine(i).getName();
                    String refName = eaf.getLine(i).getRefName();
                    String val = eaf.getValue(i);
                    if (val == null) continue;
                    String lcVal = val.toLowerCase();
                    if ((refName.startsWith("Weapon") ||
                         refName.startsWith("Torp")) &&
                        name.startsWith("Plasma-") &&
                        (lcVal.indexOf('s') >= 0 || lcVal.indexOf('r') >= 0 ||
                         lcVal.indexOf('e') >= 0
                        )                      
                    ) {
                        String desig = null;

                        int pos1 = -1;
                        int pos3 = -1;
                        int p = name.indexOf('(');
                        int p1 = name.lastIndexOf(" -");
                        String kind, type = null;
                        // The container letter is the first s, else r, else e; the warhead letter
                        // is the first f, g, s or r after it, tried in that order. For the value
                        // sf, the container is at 0 and the warhead f at 1, giving Standard and
                        // Plasma-F.
                        pos1 = lcVal.indexOf('s');
                        if (pos1 < 0) pos1 = lcVal.indexOf('r');
                        if (pos1 < 0) pos1 = lcVal.indexOf('e');

                        pos3 = lcVal.indexOf('f', pos1 + 1);
                        if (pos3 < 0) pos3 = lcVal.indexOf('g', pos1 + 1);
                        if (pos3 < 0) pos3 = lcVal.indexOf('s', pos1 + 1);
                        if (pos3 < 0) pos3 = lcVal.indexOf('r', pos1 + 1);
                        kind = null;
                        if (pos3 >= 0) {
                            val = lcVal.substring(pos3, pos3 + 1);
                            if ("f".equals(val)) kind = "Plasma-F";
                            if ("g".equals(val)) kind = "Plasma-G";
                            if ("s".equals(val)) kind = "Plasma-S";
                            if ("r".equals(val)) kind = "Plasma-R";
                        }

                        // The type is decided by which letter appears anywhere in the value, s
                        // first, so any value containing an s is Standard.
                        if (lcVal.indexOf('s') >= 0) type = "Standard";
                        else if (lcVal.indexOf('r') >= 0) type = "Rolling Delay";
                        else if (lcVal.indexOf('e') >= 0) type = "Envelope";
                        // The designator is the text inside the first parentheses, so Plasma-G (A)
                        // gives A, or else everything after the last ' -', so Plasma-F - B gives
                        // B. A line with neither, or with an empty designator, is skipped.
                        if (p >= 0 || p1 >= 0) {
                            if (p > 0) {
                                int p2 = name.indexOf(")", p + 1);
                                if (p2 >= 0) {
                                    desig = name.substring(p + 1, p2).trim();
                                }
                            } else {
                                desig = name.substring(p1 + 2).trim();
                            }
                            System.out.println("desig = " + desig + " container = " + type);
                            if (desig == null || desig.length() <= 0) {
                                continue;
                            }
                            List l = gp.getPlasmaLaunchers();
                            // Every launcher with that designator gets the choice; plasmaChanged
                            // becomes true once any selectPlasmaKind returns true, and then stays
                            // true.
                            for (int j = 0; j < l.size(); j++) {
                                ExpendableBox b = (ExpendableBox)l.get(j);
                                if (b.getDesignator().equals(desig)) {
                                    boolean ret = ((PlasmaLauncher)b).selectPlasmaKind(type, kind);
                                    plasmaChanged = (!plasmaChanged && !ret) ? false : true;
                                }
                            }

                        }
                    }

                }
                // Launcher listeners are notified once per piece, and only if a selection changed.
                if (plasmaChanged) {
                    attr.firePlasmaLaunchersChange();
                }
                // Doubling compares the energy allocated to each engine line with that engine's
                // box count, and allocating more than the boxes marks the engine doubled; split
                // warp forms check LWarp, CWarp and RWarp separately.
                if (ssd != null && eaf.getLineNo("Warp") < 0) {
                    int r = 0;
                    StringBuffer b = new StringBuffer();
                    // For example, 10 boxes of kinds 6 and 189 with 12 allocated gives Left Warp
                    // Doubled; an unparsable allocation counts as 0.
                    if (eaf.getLineNo("LWarp") >= 0) {
                        int l = 0;
                        double ea = 0;
                        SSD.Box[] myboxes = ssd.findBoxByKind(6, true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        myboxes =
                                ssd.findBoxByKind(189,
                                true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        try {
                            ea = Double.valueOf(eaf.getValue("LWarp")).doubleValue();
                        } catch (Throwable tt) {
                            //Dont'care
                        }
                        if (ea > l) {
                            b.append("Left Warp Doubled");
                        }
                    }
                    if (eaf.getLineNo("CWarp") >= 0) {
                        int l = 0;
                        double ea = 0;
                        SSD.Box[] myboxes = ssd.findBoxByKind(17, true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        myboxes =
                                ssd.findBoxByKind(191,
                                true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        try {
                            ea = Double.valueOf(eaf.getValue("CWarp")).doubleValue();
                        } catch (Throwable tt) {
                            //Dont'care
                        }
                        if (ea > l) {
                            // Further entries are joined with commas, for example Left Warp
                            // Doubled,Impulse Doubled.
                            if (b.length() > 0) b.append(",");
                            b.append("Center Warp Doubled");
                        }
                    }
                    if (eaf.getLineNo("RWarp") >= 0) {
                        int l = 0;
                        double ea = 0;
                        SSD.Box[] myboxes = ssd.findBoxByKind(12, true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        myboxes =
                                ssd.findBoxByKind(190, true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        try {
                            ea = Double.valueOf(eaf.getValue("RWarp")).doubleValue();
                        } catch (Throwable tt) {
                            //Dont'care
                        }
                        if (ea > l) {
                            if (b.length() > 0) b.append(",");
                            b.append("Right Warp Doubled");
                        }
                    }
                    // Here impulse counts only kind 16 boxes.
                    if (eaf.getLineNo("Impulse") >= 0) {
                        int l = 0;
                        double ea = 0;
                        SSD.Box[] myboxes = ssd.findBoxByKind(16, true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                        try {
                            ea = Double.valueOf(eaf.getValue("Impulse")).doubleValue();
                        } catch (Throwable tt) {
                            //Dont'care
                        }
                        System.out.println("imp: boxes = " + l + " ea = " + ea);
                        if (ea > l) {
                            if (b.length() > 0) b.append(",");
                            b.append("Impulse Doubled");
                        }
                    }
                    attr.setDoublingStatus(b.toString());

                    // For race Orion, an empty status is replaced by an explicit none-doubled
                    // message; other races keep the empty string.
                    if ("Orion".equals(attr.getRace())) {
                        if (b.length() == 0) {
                            attr.setDoublingStatus("No Engines are Doubled");
                        }
                    }
                } else if (ssd != null) {
                    // With a single Warp line, its allocation is compared with the box total over
                    // the kinds from SSD.getPowerBoxes("Warp").
                    int r = 0;
                    double ea = 0;
                    StringBuffer b = new StringBuffer();
                    int l = 0;
                    Vector pw = SSD.getPowerBoxes("Warp");

                    for (int k = 0; k < pw.size(); k++) {
                        SSD.Box[] myboxes =
                                ssd.findBoxByKind(((Integer)pw.elementAt(k)).intValue(),
                                true);
                        if (myboxes != null) {
                            for (SSD.Box bb: myboxes)
                                l += bb.getNumOfBoxes();
                        }
                    }
                    try {
                        ea = Double.valueOf(eaf.getValue("Warp")).doubleValue();
                    } catch (Throwable tt) {
                        //Dont'care
                    }
                    if (ea > l) {
                        b.append("Warp Engines Doubled");
                    }
                    // Impulse is checked only when the form has that line, using the kinds from
                    // SSD.getPowerBoxes("Impulse").
                    if (eaf.getLineNo("Impulse") >= 0) {
                        int ll = 0;
                        double ea1 = 0;
                        pw = SSD.getPowerBoxes("Impulse");
                        for (int k = 0; k < pw.size(); k++) {
                            SSD.Box[] myboxes =
                                    ssd.findBoxByKind(((Integer)pw.elementAt(k)).intValue(),
                                    true);
                            if (myboxes != null) {
                                for (SSD.Box bb: myboxes)
                                    ll += bb.getNumOfBoxes();
                            }
                        }
                        try {
                            ea1 = Double.valueOf(eaf.getValue("Impulse")).doubleValue();
                        } catch (Throwable tt) {
                            //Dont'care
                        }
                        System.out.println("imp: boxes = " + ll + " ea = " + ea1);
                        if (ea1 > ll) {
                            if (b.length() > 0) b.append(",");
                            b.append("Impulse Doubled");
                        }

                    }

                    attr.setDoublingStatus(b.toString());

                    if ("Orion".equals(attr.getRace())) {
                        if (b.length() == 0) {
                            attr.setDoublingStatus("No Engines are Doubled");
                        }
                    }
                }
                // The EW status, marking the form during turn, and the listener and alarm refresh
                // come last, once doubling is known.
                attr.setEWStatus("" + ecm + '/' + eccm);
                model.setDuringTurn(true);
                attr.fireEafChange();
                attr.recreateBaseRotationAlarms();
            }
            // Re-enables Start Turn and disables Submit for the next cycle, then tells the plugin
            // the forms are submitted.
            enableButtons(true);
            plugin.sendSubmitEafMessage();
        }
    }

}
