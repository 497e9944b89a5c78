/*
 * Dialog for setting up a shuttle launch: the squadron name, the shuttle mission, the launching
 * unit, special orders and, for seeking missions, a target. The mission list depends on the chosen
 * launching unit: for a ship it lists the free shuttle bay assignments that have a mission. Item
 * listeners refill that list, show the target fields only for Scatter Pack and Suicide Shuttle
 * missions, and switch the target between a hex text field and a unit list. handleOk copies the
 * choices into the shuttle piece before the parent dialog handles the rest.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.expendable.ShuttleBoxAssignment;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class FCShuttlePromptDlg extends FCMovingPromptDlg implements ItemListener {

    /**
     * Mission names compared with the chosen ShuttleType's mission to decide whether targeting
     * applies.
     */
    public final static String SHUTTLE_SP = "Scatter Pack";
    public final static String SHUTTLE_SS = "Suicide Shuttle";
    public final static String SHUTTLE_MANNED = "Manned";
    public final static String SHUTTLE_WW = "Wild Weasel";

    protected JTextField targetHex;
    protected JTextField squadron;
    protected JComboBox targetUnit;
    protected JComboBox launchingUnit;
    protected JCheckBox ballistic;
    protected JComboBox type;
    protected JTextArea special_orders;
    protected JPanel targetPanel;
    protected JPanel outerTargetPanel;
    protected JPanel ballisticPanel;

    /**
     * @param parent owner frame of the prompt
     * @param title for this prompt
     * @param game to change attributes
     * @param gp non-null game piece to present attributes for
     */
    public FCShuttlePromptDlg(Frame parent, String title, GameController game, GamePiece gp) {
        super(parent, title, game, gp);
    }

    /** Returns a panel with the title label west of the component. */
    protected JPanel addFieldCenter(String title, JComponent c) {
        JPanel p = new JPanel();
        if (title == null) {
            addField(null, c);
        } else {
            p.setLayout(new BorderLayout());
            p.add(new JLabel(title), BorderLayout.WEST);
            p.add(c, BorderLayout.CENTER);
        }
        return p;
    }

    protected JComponent getAdditionalFields() {
       // The dialog only works for shuttle pieces; any other piece fails this cast.
       FCShuttleGamePiece fgp = (FCShuttleGamePiece) gp;
       JPanel combos = new JPanel();
       JPanel orders = new JPanel();

       ballistic = new JCheckBox();
       squadron = new JTextField();
       targetHex = new JTextField(4);
       targetUnit = new JComboBox();
       launchingUnit = new JComboBox();
       type = new JComboBox();
       special_orders = new JTextArea();
       targetPanel = new JPanel();
       targetPanel.setLayout(new BorderLayout());
       targetPanel.add(targetUnit, BorderLayout.CENTER);

       if (fgp.getSquadronName() != null) {
           squadron.setText(fgp.getSquadronName());
       }

       // The launching units are filled before the types, so the mission list can start from the
       // unit that was preselected.
       fillTargetUnit(targetUnit);
       fillLaunchingUnit(launchingUnit);
       if (launchingUnit.getSelectedItem() != null) {
           fillTypes(type, ((GamePieceListInfo) launchingUnit.getSelectedItem()).
               getGamePiece());
       }
       else {
           fillTypes(type, null);
       }

       // Listeners are added after the combos are filled, so filling them does not trigger refills
       // or visibility changes.
       launchingUnit.addItemListener(this);
       type.addItemListener(new ToggleSeeking());
       ballistic.addItemListener(new ToggleBallistic());

       ballisticPanel = this.addFieldCenter("Ballistic ?  ", ballistic);
       this.outerTargetPanel = this.addField("Target :", targetPanel);
       // The target fields start hidden unless the preselected mission is a seeking one, and are
       // shown by ToggleSeeking when a seeking mission is picked.
       ballisticPanel.setVisible(false);
       outerTargetPanel.setVisible(false);
       ShuttleType initialType = (ShuttleType) type.getSelectedItem();
       if (initialType != null &&
               (SHUTTLE_SP.equals(initialType.mission) ||
                SHUTTLE_SS.equals(initialType.mission))) {
           ballisticPanel.setVisible(true);
           outerTargetPanel.setVisible(true);
       }

       combos.setLayout(new BorderLayout());
       orders.setLayout(new BoxLayout(orders, BoxLayout.Y_AXIS));
       orders.add(addField("Squadron Name :", squadron));
       orders.add(addField("Select type :", type));
       orders.add(addField("Select Launching Unit :", launchingUnit));
       orders.add(ballisticPanel);
       orders.add(outerTargetPanel);

       combos.add(orders, BorderLayout.NORTH);
       combos.add(special_orders, BorderLayout.CENTER);
       return addSuperComponent(super.getAdditionalFields(), combos);
    }

    void fillTypes(JComboBox box, GamePiece gp) {
        box.removeAllItems();

        if (gp instanceof FCShipGamePiece) {
            FCShipGamePiece sgp = (FCShipGamePiece) gp;
            Vector shipTypes = sgp.getShuttleBoxAssignments();
            if (shipTypes == null) {
                box.addItem(new ShuttleType(0, ""));
            }
            else {
                ShuttleBoxAssignment shuttle;
                for (int i = 0; i < shipTypes.size(); i++) {
                    shuttle = (ShuttleBoxAssignment) shipTypes.elementAt(i);
                    // Only assignments with no unit assigned and a mission set are offered; the
                    // entry number is the assignment's position plus one, so the third assignment
                    // shows as "#3".
                    if (shuttle.getUnitId() == null && shuttle.getMission() != null) {
                       box.addItem(new ShuttleType(i+1, shuttle.getMission()));
                    }
                }
                if (box.getItemCount() == 0) {
                    //Not even free bays, so just tack on a "No Shuttle" answer.
                    box.addItem(new ShuttleType(0, ""));
                }
            }
        }
        else {
            // Not a ship: offer a generic manned shuttle.
            box.addItem(new ShuttleType(0, SHUTTLE_MANNED));
        }
    }

    void fillTargetUnit(JComboBox target) {
        // The target list holds the display labels of the pieces, and handleOk stores the chosen
        // label as the target.
        Vector units = game.getGamePieces(true);
        if (units == null) return;
        for (int i = 0; i < units.size(); i++) {
            target.addItem(((GamePiece)units.elementAt(i)).getLabel());
        }
    }

    void fillLaunchingUnit(JComboBox units) {
        // Lists the pieces owned by the current user.
        Vector gpo = game.findGamePieceExistsByAttribute(
            "owner", GUB.getGUB().getUserName(), 2);
        FCShuttleGamePiece fcsp = (FCShuttleGamePiece) gp;
        int selectedIndex = -1;
        if (gpo == null) {
            return;
        }
        for (int i = 0; i < gpo.size(); i++) {
            GamePiece piece = (GamePiece) gpo.elementAt(i);

            // Preselects the piece whose ID matches the shuttle's stored launch unit; if several
            // match, the last one wins.
            if (fcsp.getLaunchUnitId() != null) {
                if(piece.getID().equals(fcsp.getLaunchUnitId()))
                   selectedIndex = i;
            }

            units.addItem(new GamePieceListInfo(piece));
        }

        if (selectedIndex >= 0) {
            units.setSelectedIndex(selectedIndex);
        }
    }

    public void initSize() {
        setSize(200, 300);
    }

    public void itemStateChanged(ItemEvent e) {
        // For a launchingUnit event the first test already holds, so the mission list is refilled
        // on both the deselect and the select event of one change.
        if (e.getSource() == launchingUnit ||
                e.getStateChange() == ItemEvent.SELECTED) {
            fillTypes(type, ((GamePieceListInfo) launchingUnit.getSelectedItem()).getGamePiece());
        }
    }

    public void handleOk(ActionEvent ae) {
        FCShuttleGamePiece fgp = (FCShuttleGamePiece) gp;
        FCPlugin sfb = (FCPlugin) game.getGamePlugin();
        ShuttleType type = (ShuttleType) this.type.getSelectedItem();

        //Only set the shuttle target if it is a seeking shuttle, otherwise it is
        //not a mission a unit can have targets on.
        if (type != null &&
                (SHUTTLE_SP.equals(type.mission) ||
                 SHUTTLE_SS.equals(type.mission))) {
            // When ballistic is ticked, the target is the hex typed by the user; otherwise it is
            // the label chosen in the unit list.
            if (((JToggleButton.ToggleButtonModel)ballistic.getModel()).isSelected()) {
                fgp.setTarget(targetHex.getText()); //Set the hex string.
            } else {
                fgp.setTarget((String) targetUnit.getSelectedItem());
            }
        }
        try {
            Document doc = special_orders.getDocument();
                fgp.setSpecialOrders(doc.getText(0, doc.getLength()));
        } catch (BadLocationException e) {  }
        if (launchingUnit.getSelectedItem() != null)
            fgp.setLaunchUnitId(((GamePieceListInfo)launchingUnit.
                getSelectedItem()).getID()
                );
        if (type != null) {
           fgp.setMission(type.mission);
           //Tell the ship which shuttle bay is being used to launch this
           //shuttle.
           fgp.setShuttleBay(type.num);
        }
        if (squadron.getText() != null) {
            fgp.setSquadronName(squadron.getText());
        }
        // Records the impulse that is current at the moment the dialog is confirmed.
        fgp.setImpulseLaunched(sfb.getCurrentTurnImpulse().toUserString());

        // Runs last, so the parent sees every shuttle attribute already set.
        super.handleOk(ae);

    }


    class ToggleBallistic implements ItemListener {
        boolean isBallistic;
        public void itemStateChanged(ItemEvent e) {
            // Flips its own flag instead of reading the checkbox, which keeps it in step because a
            // check box fires one item event per change of state.
            isBallistic = !isBallistic;
            if (isBallistic) {
                targetPanel.remove(targetUnit);
                targetPanel.add(targetHex, BorderLayout.CENTER);
            } else {
                targetPanel.remove(targetHex);
                targetPanel.add(targetUnit, BorderLayout.CENTER);
            }
            // After the swap, the panel is validated and the dialog is invalidated and repainted
            // so the new field shows.
            targetPanel.validate();
            FCShuttlePromptDlg.this.invalidate();
            FCShuttlePromptDlg.this.repaint();
        }
    }

    class ToggleSeeking implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Only selection events matter; the deselect event of the old entry is ignored.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (!(SHUTTLE_SP.equals( ((ShuttleType)e.getItem()).mission) ||
                      SHUTTLE_SS.equals( ((ShuttleType)e.getItem()).mission)) ) {
                   ballisticPanel.setVisible(false);
                   outerTargetPanel.setVisible(false);
                } else {
                   ballisticPanel.setVisible(true);
                   outerTargetPanel.setVisible(true);
                }
            }
        }
    }

    static class ShuttleType {
        public int num;
        public String mission; // This is the mission.. not the type...

        public ShuttleType(int num, String mission) {
            this.num = num;
            this.mission = mission;
        }

        /**
         * Numbered entries show as "#2 - Manned"; entries numbered 0 show the bare mission, which
         * can be empty.
         */
        public String toString() {
            if (num == 0) {
                return mission;
            } else {
                return "#"+num + " - " + mission;
            }
        }
    }
}
