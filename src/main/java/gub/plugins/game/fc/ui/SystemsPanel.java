/*
 * Lets the player pick one of three system actions (tractor, transport, raid) from a combo box and
 * passes the choice to a nested SysTargetPanel, which builds target rows from SSD box clicks and
 * executes them. Changing the combo calls setKind on the inner panel. setKind removes its SSD
 * listeners, empties the table, switches the box kind it accepts, reattaches the listeners and
 * refills the table. selectPanel and unselectPanel are forwarded to the inner panel, which
 * attaches and detaches its listeners on the ship SSDs. Executing applies the generic system
 * orders first, then runs the step for the chosen action.
 */
package gub.plugins.game.fc.ui;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SystemsPanel extends JPanel implements TabPanel, ItemListener {

    SysTargetPanel panel;
    JComboBox action;

    /**
     * Index order matters: itemStateChanged maps combo index 0, 1 and 2 to kinds 8, 7 and 0, so
     * reordering these labels without changing the switch would send the wrong kind.
     */
    static String[] actions = new String[] { "Tractor", "Transport", "Raid Ship" };

    public SystemsPanel(final GameController gc) {
        init(gc);
    }

    /**
     * Runs from the constructor. The inner panel starts in tractor mode because its own init
     * forces kind 8, which matches the combo's default first entry.
     */
    protected void init(final GameController gc) {
        action = new JComboBox(actions);
        JLabel label = new JLabel("Action: ");
        label.setLabelFor(action);
        label.setDisplayedMnemonic('A');

        final JPanel temp = new JPanel(new BorderLayout());
        temp.add(label, BorderLayout.WEST);
        temp.add(action, BorderLayout.CENTER);
        action.addItemListener(this);

        panel = new SysTargetPanel(gc);
        setLayout(new BorderLayout());
        add(temp, BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void itemStateChanged(final ItemEvent event) {
        // Reads the combo's current index rather than the event's item, and calls clearTargets
        // only after setKind has already refilled the table for the new kind.
        switch (action.getSelectedIndex()) {
        case 0: // tractor
            panel.setKind(8);
            panel.clearTargets();
            break;
        case 1: // transport
            panel.setKind(7);
            panel.clearTargets();
            break;
        case 2: // raid ship
            panel.setKind(0);
            panel.clearTargets();
            break;
        }
    }

    @Override
    public void selectPanel() {
        panel.selectPanel();
    }

    @Override
    public void unselectPanel() {
        panel.unselectPanel();
    }

    // panel for tractoring, transporting and raiding a unit
    // it all depends on the kind variable (an SSD box kind, 0 for raiding)
    public static class SysTargetPanel extends TargettingPanel {

        boolean fromMode;
        /**
         * This initializer runs only after the superclass constructor, which already calls init
         * and fillTable, so init has to set kind itself.
         */
        int kind = 8;

        public SysTargetPanel(final GameController gc) {
            super(gc);
        }

        @Override
        protected void init() {
            // Without this assignment kind would still be 0 while TargettingPanel's constructor
            // runs init and fillTable. validBox would then accept boxes as in raid mode, and the
            // first fill would not be limited to boxes of kind 8.
            kind = 8;
            super.init();
        }

        @Override
        protected MultiTargetTable createTable() {
            return new MultiTargetTable(MultiTargetTableModel.SYSTEM_MODE);
        }

        @Override
        protected String getButtonMessage() {
            return "Execute";
        }

        public void setKind(final int kind) {
            // Listeners are removed while the old kind is still set, because removeBoxListeners
            // re-enables the go control only on panels that shouldAddListener accepts. Switching
            // kind first would re-enable the wrong set, for example own panels instead of enemy
            // ones when leaving raid mode. Rows are dropped before the new listeners go on, so
            // addBoxListeners does not re-mark boxes from the previous kind.
            removeBoxListeners();
            removeAllTargets();
            this.kind = kind;
            setFromMode(kind == 0);
            addBoxListeners();
            // Raid rows need an enemy box click plus a ship from the combo, so nothing is
            // prefilled. For the other kinds, every free own-ship box of the matching kind gets a
            // row with no target yet.
            if (kind != 0) {
                fillTable();
            }
            updateTargets();
        }

        @Override
        protected boolean shouldAddListener(final GamePiece piece) {
            if (GUB.getGUB().isWorkOffline()) {
                return true;
            }
            if (kind == 0) {
                return !piece.isLocalOwner();
            } else {
                return piece.isLocalOwner();
            }
        }

        @Override
        public void updateTargets() {
            Vector list;
            // In raid mode the combo lists the player's own ships, which are the raiding units,
            // and ignores the All Units box. Other kinds list targets as the base class does.
            if (kind == 0) {

                list = ((FCPlugin) gc.getGamePlugin()).getMyShips();
            } else {
                list = ((FCPlugin) gc.getGamePlugin()).getTargets(!allTargets.isSelected());
            }

            targets.setModel(new DefaultComboBoxModel(GamePieceListInfo.createGamePieceListInfo(list)));
            targetTable.setCurrentTarget((GamePieceListInfo) targets.getSelectedItem());
        }

        /**
         * Only the label changes here; the flag itself decides in addTarget which side of a row
         * the clicked ship takes.
         */
        protected void setFromMode(final boolean mode) {
            fromMode = mode;
            if (fromMode) {
                getTargetLabel().setText("From :");
            } else {
                getTargetLabel().setText("Target :");
            }
        }

        @Override
        protected boolean validBox(final GamePiece piece, final SSD.Box box) {
            boolean valid = super.validBox(null, box);

            if (kind == 0) {
                return valid;
            }
            if (!valid) {
                return false;
            }
            return (box.getKind() == kind);
        }

        @Override
        protected void addTarget(final GamePiece piece, final SSD.Box box, final GamePieceListInfo target) {
            // In from mode the clicked SSD belongs to the enemy ship, so the roles swap. The ship
            // chosen in the combo becomes the row's game piece and the clicked ship becomes its
            // target, which keeps the acting unit in getGamePiece() for every kind. With nothing
            // chosen, target is null and the call throws; selectBox's catch swallows that.
            if (!fromMode) {
                super.addTarget(piece, box, target);
            } else {
                super.addTarget(target.getGamePiece(), box, new GamePieceListInfo(piece));
            }
        }

        @Override
        protected void executeAction() {
            // The base step applies the table's system orders and disposes the enclosing frame
            // before the kind-specific work below runs. actionPerformed then clears the targets.
            super.executeAction();
            if (kind == 0) {
                FCPlugin.HitRunRequest request = new FCPlugin.HitRunRequest();
                Iterator list = targetTable.getTargetSelection().iterator();

                // split up all the ships so each ship has its own request
                // done with hashmaps: ID of the target ship is the key
                // data is a list of box positions and a list of the IDs
                // of the units using them.
                HashMap targets = new HashMap();
                // Keyed in step with targets, so index i in both lists describes the same
                // selection.
                HashMap targetsIDs = new HashMap();
                List data;
                List dataIDs;
                MultiTargetSelection sel;

                while (list.hasNext()) {
                    sel = (MultiTargetSelection) list.next();
                    data = (List) targets.get(sel.getTarget().getID());
                    dataIDs = (List) targetsIDs.get(sel.getTarget().getID());
                    if (data == null) {
                        data = new ArrayList();
                        dataIDs = new ArrayList();
                        targets.put(sel.getTarget().getID(), data);
                        targetsIDs.put(sel.getTarget().getID(), dataIDs);
                    }
                    // For example, two rows against ship T1, using boxes at position lines p1 and
                    // p2 from units U1 and U2, give data [p1, p2] and dataIDs [U1, U2].
                    data.add(sel.getBox().getPositionLine());
                    dataIDs.add(sel.getGamePiece().getID());

                    // mark that the unit has used its transporter
                    if (sel.getGamePiece() instanceof FCShipGamePiece) {
                        ((FCShipGamePiece) sel.getGamePiece()).useTransporter();
                    }
                }
                // HashMap key order is unspecified, so the per-ship requests are added in no
                // particular order.
                Iterator keys = targets.keySet().iterator();
                String target;

                // for each key, put it inside a hit or run request, and put it to go
                StringBuffer position;
                StringBuffer positionID;
                while (keys.hasNext()) {
                    target = (String) keys.next();
                    position = new StringBuffer();
                    positionID = new StringBuffer();
                    data = (List) targets.get(target);
                    dataIDs = (List) targetsIDs.get(target);
                    // Joins each list with "|" and no trailing separator: [p1, p2] and [U1, U2]
                    // become "p1|p2" and "U1|U2". This yields one ShipHitRunRequest per target
                    // ship, and all of them go out together in a single attemptHitAndRun call.
                    for (int i = 0; i < data.size(); i++) {
                        if (i > 0) {
                            position.append("|");
                            positionID.append("|");
                        }
                        position.append((String) data.get(i));
                        positionID.append((String) dataIDs.get(i));
                    }
                    request.add(new FCPlugin.ShipHitRunRequest(target, position, positionID));
                }
                ((FCPlugin) gc.getGamePlugin()).attemptHitAndRun(request);
            } else if (kind == 8) {
                Iterator list = targetTable.getTargetSelection().iterator();
                HashMap targets = new HashMap();
                List data;
                MultiTargetSelection sel;

                // group the targets by ship: ID of the tractoring ship is the key
                // data is a list of the units it tractors.
                while (list.hasNext()) {
                    sel = (MultiTargetSelection) list.next();
                    // Keyed by the acting ship's ID. Each target is looked up again in the
                    // controller by ID and skipped if the lookup returns null, so a ship whose
                    // targets all fail still gets a tractor call with an empty list.
                    data = (List) targets.get(sel.getGamePiece().getID());
                    if (data == null) {
                        data = new ArrayList();
                        targets.put(sel.getGamePiece().getID(), data);
                    }
                    GamePiece piece = gc.getGamePiece(sel.getTarget().getID());
                    if (piece != null) {
                        data.add(piece);
                    }
                }
                Iterator keys = targets.keySet().iterator();
                String target;
                // for each key, tractor its targets
                while (keys.hasNext()) {
                    target = (String) keys.next();
                    ((FCPlugin) gc.getGamePlugin()).tractor(gc.getGamePiece(target), (List) targets.get(target));
                }
            } else if (kind == 7) {
                // Transport only marks each acting ship's transporter as used; the transport
                // orders themselves already went through applySystemOrders in the base step.
                Iterator list = targetTable.getTargetSelection().iterator();
                MultiTargetSelection sel;
                while (list.hasNext()) {
                    sel = (MultiTargetSelection) list.next();
                    if (sel.getGamePiece() instanceof FCShipGamePiece) {
                        ((FCShipGamePiece) sel.getGamePiece()).useTransporter();
                    }
                }
            }
        }

    }

}
