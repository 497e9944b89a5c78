/*
 * Base for panels that build a list of system orders from clicks on boxes in ship SSD displays.
 * While selected, the panel registers as box listener on the SSD components of accepted ships,
 * recolors their selection and disables their go control. Each valid click becomes a
 * MultiTargetSelection row linking the clicked piece, the box and the current combo target. Chosen
 * boxes stay marked on their SSD so they can't be picked twice, and table changes repaint the
 * affected SSDs. Executing sends all rows to the plugin as system orders and closes the enclosing
 * frame; unselecting restores every SSD.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCGameBoardController;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SSDComponent;
import gub.plugins.game.fc.SSDPanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.sfb.event.SSDBoxSelectionEvent;
import gub.plugins.game.sfb.event.SSDBoxSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;

// panel used for defining an action and the targets.
public abstract class TargettingPanel extends JPanel implements TabPanel, ActionListener, SSDBoxSelectionListener, ChangeListener,
        ItemListener, TableModelListener {

    GameController gc;
    JLabel targetLabel;
    JLabel msgLabel;
    JComboBox targets;
    JCheckBox allTargets;
    // selection state of the All Units box when the target list was last rebuilt from it
    private boolean allTargetsSelected;
    MultiTargetTable targetTable;

    // SSD component -> its game piece, and SSD component -> its previous selection color
    HashMap ssdComps = new HashMap();
    /**
     * Both maps are cleared only in addBoxListeners, so it must follow a removeBoxListeners that
     * has restored the colors. Two adds in a row would save green as the color to restore.
     */
    HashMap ssdCompsColor = new HashMap();

    protected static final String ACTION_REMOVE = "ACTION_REMOVE";
    protected static final String ACTION_EXECUTE = "ACTION_EXECUTE";

    public TargettingPanel(final GameController gc) {
        this.gc = gc;
        // init runs from the constructor, so subclass overrides of init, getTopMessage,
        // getButtonMessage, createTable, validBox and addTarget run before the subclass's field
        // initializers.
        init();
    }

    protected void init() {
        JPanel temp = new JPanel(new BorderLayout());
        JPanel buttonPanel;
        targetLabel = new JLabel("Target :");

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        allTargets = new JCheckBox("All Units");
        allTargets.addChangeListener(this);

        targets = new JComboBox();
        targets.addItemListener(this);
        targetLabel.setLabelFor(targets);

        // getTopMessage is called twice. If it returns null, msgLabel stays null and
        // getMessagetLabel returns null.
        if (getTopMessage() != null) {
            msgLabel = new JLabel(getTopMessage());
            msgLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            temp.add(msgLabel, BorderLayout.NORTH);
        }

        temp.add(targetLabel, BorderLayout.WEST);
        temp.add(targets, BorderLayout.CENTER);
        temp.add(allTargets, BorderLayout.EAST);

        buttonPanel = new JPanel(new BorderLayout());
        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton button;

        button = new JButton(getButtonMessage());
        button.addActionListener(this);
        button.setActionCommand(ACTION_EXECUTE);
        Font f = button.getFont();
        // Doubles the point size of the button's current font, keeping its name and style.
        button.setFont(new Font(f.getFontName(), f.getStyle(), f.getSize() * 2));
        buttonRow.add(button);

        buttonPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
        buttonPanel.add(buttonRow, BorderLayout.CENTER);
        buttonPanel.add(Box.createVerticalStrut(20), BorderLayout.SOUTH);

        temp.add(buttonPanel, BorderLayout.SOUTH);

        // The table is created before fillTable so that it exists when rows are added. The model
        // listener links row changes to the SSD repaints in tableChanged.
        targetTable = createTable();
        targetTable.getModel().addTableModelListener(this);
        add(temp, BorderLayout.NORTH);
        add(new JScrollPane(targetTable), BorderLayout.CENTER);

        fillTable();
    }

    //one label (with message) to the left of the combobox
    public JLabel getTargetLabel() {
        return targetLabel;
    }

    //can have a top message
    public JLabel getMessagetLabel() {
        return msgLabel;
    }

    protected String getTopMessage() {
        return "Please click on the system to use";
    }

    protected void executeAction() {
        ((FCPlugin) gc.getGamePlugin()).applySystemOrders(targetTable.getTargetSelection());
        // If this frame is a TabPanelWindows, disposing it fires windowClosed, which unselects
        // this panel and removes the box listeners.
        UIUtil.getFirstFrame(this).dispose();
    }

    protected abstract String getButtonMessage();

    protected abstract MultiTargetTable createTable();

    protected void fillTable() {
        // Only FCShipGamePiece pieces contribute. Ships are taken in label order and each ship's
        // boxes in its SSD's sorted order, and every box that validBox accepts becomes a row with
        // a null target. Boxes are not marked selected here; addBoxListeners marks them later from
        // the table.
        Vector list = gc.getMyGamePieces(true);
        SortUtil.bubbleSort(list, new GamePiece.LabelCompartor());
        Iterator iter = list.iterator();
        Iterator boxes;
        Object o;
        GamePiece piece;
        SSD.Box box;
        while (iter.hasNext()) {
            o = iter.next();
            if (!(o instanceof FCShipGamePiece)) {
                continue;
            }
            piece = (GamePiece) o;
            boxes = ((FCShipGamePiece) piece).getSSD().getSortedBoxes().iterator();
            while (boxes.hasNext()) {
                box = (SSD.Box) boxes.next();
                if (!validBox(piece, box)) {
                    continue;
                }
                addTarget(piece, box, null);
            }
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (event.getActionCommand().equals(ACTION_REMOVE)) {
            removeAction();
        } else if (event.getActionCommand().equals(ACTION_EXECUTE)) {
            try {
                // executeAction runs before clearTargets. Any Throwable ends the sequence
                // and, unless a subclass stopped after its own message, is shown to the user, so a
                // failed execute leaves the rows in place.
                executeAction();
                clearTargets();
            } catch (IllegalArgumentException | IllegalStateException t) {
                // the subclasses have already told the user why they stopped
            } catch (Throwable t) {
                // errors are shown to the user
                JOptionPane.showMessageDialog(this, String.valueOf(t));
            }
        }
    }

    protected void removeAction() {
        int[] row = targetTable.getSelectedRows();
        if (row == null) {
            return;
        }
        Iterator iter;
        MultiTargetSelection mts;
        // Walks the selected rows from last to first so that each removal doesn't shift rows still
        // to be removed: with rows [1, 3], row 3 goes first and row 1 keeps its index. Each box is
        // unmarked on its SSD, and only its rectangle is repainted, on the first component showing
        // that SSD.
        for (int i = row.length - 1; i >= 0; i--) {
            mts = targetTable.getTarget(row[i]);
            mts.getBox().getSSD().removeSelectedBoxList(mts.getBox());
            targetTable.removeTarget(row[i]);

            iter = ssdComps.keySet().iterator();
            while (iter.hasNext()) {
                SSDComponent comp = (SSDComponent) iter.next();
                if (comp.getSSD() == mts.getBox().getSSD()) {
                    comp.repaint(mts.getBox().getBoundRectangle(comp.getScaleX(), comp.getScaleY()));
                    break;
                }
            }
        }
    }

    public void clearTargets() {
        targetTable.clearTargets();
    }

    public void removeAllTargets() {
        targetTable.removeAllTargets();
    }

    protected boolean validBox(final GamePiece piece, final SSD.Box box) {
        // A box passes when it exists, isn't already marked selected on its SSD and can be edited.
        // The mark set in selectBox is what stops the same box being added twice. The piece
        // argument is not used here.
        if (box == null) {
            return false;
        }
        if (!box.getSSD().isSelectedBox(box) && box.canBeEditted()) {
            return true;
        }
        return false;
    }

    @Override
    public void selectBox(final SSDBoxSelectionEvent event) {
        SSDComponent comp = (SSDComponent) event.getSource();
        // Maps the click to the box at that exact location; a miss gives null, which validBox
        // rejects. The box is marked only after addTarget returns. If addTarget throws, the catch
        // shows the error and the box stays unmarked.
        SSD.Box box = comp.getSSD().findBoxByExactLocation(event.getX(), event.getY());
        if (!validBox((GamePiece) ssdComps.get(comp), box)) {
            return;
        }
        try {
            addTarget((GamePiece) ssdComps.get(comp), box, (GamePieceListInfo) targets.getSelectedItem());
            box.getSSD().addSelectedBoxList(box);

            comp.repaint(box.getBoundRectangle(comp.getScaleX(), comp.getScaleY()));
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(this, String.valueOf(t));
        }
    }

    protected void addTarget(final GamePiece piece, final SSD.Box box, final GamePieceListInfo target) {
        MultiTargetSelection mts = new MultiTargetSelection(piece, box, target);
        targetTable.addTarget(mts);
    }

    protected boolean shouldAddListener(final GamePiece piece) {
        // By default, listeners go only on ships owned by the local player.
        return piece.isLocalOwner();
    }

    //get the ship panel, set the mode to make us stop, and add a listener.
    public void addBoxListeners() {
        // gc must be an FCGameBoardController, since the ship panels come from its units tab
        // panel.
        List list = ((FCGameBoardController) gc).getUnitsTabPanel().getShipPanels();
        ShipPanel panel;
        SSDComponent comp;
        SSDPanel p;
        List selList = targetTable.getTargetSelection();
        MultiTargetSelection mts;

        ssdComps.clear();
        ssdCompsColor.clear();
        for (int i = 0; i < list.size(); i++) {
            panel = (ShipPanel) list.get(i);
            p = panel.getSSDPanel();
            comp = (SSDComponent) p.getSSDComponent();
            // Each accepted ship gets the following: its go control is disabled, its SSD is set to
            // mode 3 with this panel as box listener, and its selection color is saved and set to
            // green. Boxes already in the table for that piece are then re-marked, so rows from
            // fillTable show up and can't be clicked again.
            if (shouldAddListener(p.getGamePiece())) {
                p.setEnableGo(false);
                comp.addSSDBoxSelectionListener(this);
                comp.setMode(3);
                ssdComps.put(comp, p.getGamePiece());
                ssdCompsColor.put(comp, comp.getSSD().getSelectionColor());
                comp.getSSD().setSelectionColor(Color.green);
                for (int j = 0; j < selList.size(); j++) {
                    mts = (MultiTargetSelection) selList.get(j);
                    if (mts.getGamePiece() == p.getGamePiece()) {
                        comp.getSSD().addSelectedBoxList(mts.getBox());
                    }
                }
            }
        }
    }

    //reverse of addBoxListeners, also clearing the selected boxes
    public void removeBoxListeners() {
        // Works only on the components saved by addBoxListeners; the maps themselves are left for
        // the next addBoxListeners to clear. Clearing each SSD's selected boxes also removes the
        // marks for rows still in the table.
        Iterator iter = ssdComps.keySet().iterator();
        SSDComponent comp;
        Color c;
        while (iter.hasNext()) {
            comp = (SSDComponent) iter.next();
            c = (Color) ssdCompsColor.get(comp);
            comp.setMode(0);
            comp.removeSSDBoxSelectionListener(this);
            comp.getSSD().clearSelectedBoxList();
            if (c != null) {
                comp.getSSD().setSelectionColor(c);
            }
            comp.repaint();
        }

        List list = ((FCGameBoardController) gc).getUnitsTabPanel().getShipPanels();
        ShipPanel panel;
        SSDPanel p;

        // Re-enables go on the panels that pass shouldAddListener now. It therefore has to run
        // under the same rules (kind, offline mode) that addBoxListeners used, or a different set
        // of panels gets re-enabled.
        for (int i = 0; i < list.size(); i++) {
            panel = (ShipPanel) list.get(i);
            p = panel.getSSDPanel();
            System.out.println("label = " + p.getGamePiece().getLabel() + " local = " + p.getGamePiece().isLocalOwner());
            if (shouldAddListener(p.getGamePiece())) {
                p.setEnableGo(true);
            }
        }
    }

    @Override
    public void stateChanged(final ChangeEvent event) {
        // Listens to the All Units box. Swing fires a ChangeEvent on any button model change,
        // including rollover and press, so the target list is rebuilt only when the selected
        // state has changed.
        if (allTargets.isSelected() == allTargetsSelected) {
            return;
        }
        allTargetsSelected = allTargets.isSelected();
        updateTargets();
    }

    @Override
    public void itemStateChanged(final java.awt.event.ItemEvent e) {
        // Ignores the DESELECTED event for the old item, so the table's current target is set
        // once, to the new selection.
        if (e.getStateChange() == e.SELECTED) {
            targetTable.setCurrentTarget((GamePieceListInfo) targets.getSelectedItem());
        }
    }

    public void updateTargets() {
        // With All Units unchecked, getTargets receives true. The new model selects its first
        // entry when the list isn't empty, so that entry becomes the table's current target; an
        // empty list gives null.
        Vector list = ((FCPlugin) gc.getGamePlugin()).getTargets(!allTargets.isSelected());
        this.targets.setModel(new DefaultComboBoxModel(GamePieceListInfo.createGamePieceListInfo(list)));
        targetTable.setCurrentTarget((GamePieceListInfo) targets.getSelectedItem());
    }

    @Override
    public void selectPanel() {
        // Pairs with unselectPanel: TabPanelWindows calls this when its frame opens and
        // unselectPanel when the frame closes.
        updateTargets();
        addBoxListeners();
    }

    @Override
    public void unselectPanel() {
        removeBoxListeners();
    }

    /** repaint the SSDs of the changed rows **/
    @Override
    public void tableChanged(final TableModelEvent e) {
        Iterator iter;
        MultiTargetSelection mts;
        // For each changed row that holds a selection, repaints the whole first SSD component
        // showing that row's SSD; rows without a selection are skipped.
        for (int row = e.getFirstRow(); row <= e.getLastRow(); row++) {
            mts = targetTable.getTarget(row);
            if (mts == null) {
                continue;
            }
            iter = ssdComps.keySet().iterator();
            while (iter.hasNext()) {
                SSDComponent comp = (SSDComponent) iter.next();
                if (comp.getSSD() == mts.getBox().getSSD()) {
                    comp.repaint();
                    break;
                }
            }
        }
    }

}
