/*
 * Extends the board's popup menu and toolbar with FC items: weapon and miscellaneous chart
 * windows, dice-roll buttons with a count selector, a feedback button, and two checkboxes that
 * toggle whether the units and energy allocation panels pop up. The constructor copies the board's
 * stored popup settings into the checkboxes. actionPerformed handles the FC commands and passes
 * anything else to the superclass. The chart windows are created on first use and then reused.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.charts.WeaponChartsDlg;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import pd.pfranz.ui.MenuUtil;

public class FCGameBoardPopupMenu extends GameBoardPopupMenu {
    
    public static final String TOGGLE_POPUP_UNITS = "TOGGLE_POPUP_UNITS";
    public static final String TOGGLE_POPUP_ACTION = "TOGGLE_POPUP_ACTION";
    
    public static final String ACTION_WEAPON_CHART_POPUP = "ACTION_WEAPON_CHART_POPUP";
    public static final String ACTION_MISC_CHART_POPUP = "ACTION_MISC_CHART_POPUP";
    public static final String ACTION_ROLL_2DICE = "ACTION_ROLL_2DICE";
    public static final String ACTION_ROLL_1DIE = "ACTION_ROLL_1DIE";
    
    JFrame weaponsDlg;
    JFrame miscDlg;
    JComboBox numOfDice;
    
    public FCGameBoardPopupMenu(GameBoard board) {
        super(board);
        
        JCheckBoxMenuItem mi;
        // findActionItem returns null when the loaded menu has no item with this command, so each
        // checkbox is set only if present. Its initial state mirrors the board setting.
        mi = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_UNITS);
        if (mi != null) {
            mi.setSelected(((FCGameBoard)board).isUnitsPanelWindowPopup());
        }
        
        mi = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_ACTION);
        if (mi != null) {
        	mi.setSelected(((FCGameBoard)board).isEaPanelWindowPopup());
        }
    }
    
    /**
     * The menu layout is loaded from this resource path.
     */
    public String getMenuFilename() { return "data/fc/menu/fc_board_popup.xml"; }

    @Override
    protected Vector getToolbarItems() {
        // Builds the dice-count selector here, so numOfDice stays null until the toolbar is built.
        Vector vmis = super.getToolbarItems();

        // num of dice
        Vector cs = new Vector();
        for(int i = 0; i < 10; i++) {
            cs.addElement(""+(i + 1));
        }
        numOfDice = new JComboBox(cs);
        // Fixing the maximum and preferred size to the minimum size keeps the combo box from
        // stretching across the toolbar.
        numOfDice.setMaximumSize(numOfDice.getMinimumSize());
        numOfDice.setPreferredSize(numOfDice.getMinimumSize());
        // Not focusable, so clicking it does not take keyboard focus from the board.
        numOfDice.setFocusable(false);

        // Any failure while editing the list or loading an icon is printed, and the list is still
        // returned with whatever changes were made up to that point.
        try {
        	// toolbar
            removeToolbarItem(vmis, "ACTION_ROLL_DICE");
            removeToolbarItemSeparator(vmis, 3);
            
            addToolbarItemSeparator(vmis);
            addToolbarItem(vmis, ACTION_WEAPON_CHART_POPUP, Util.loadImage("toolbar/WeaponsChart.jpg", true));
            
            addToolbarItemSeparator(vmis);
            addToolbarNonMenuItem(vmis, ACTION_ROLL_1DIE, "Roll 1 6-sided die", Util.loadImage("toolbar/Dice1.jpg", true));
            addToolbarNonMenuItem(vmis, ACTION_ROLL_2DICE, "Roll 2 6-sided dice", Util.loadImage("toolbar/Dice.jpg", true));
            addToolbarItem(vmis, "", numOfDice);
            
            addToolbarItemSeparator(vmis);
            addToolbarNonMenuItem(vmis, "ACTION_FEEDBACK", "Send Feedback", Util.loadImage("toolbar/Feedback.jpg", true));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return vmis;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_ROLL_1DIE) || e.getActionCommand().equals(ACTION_ROLL_2DICE)) {
            // num starts at 2 but is always replaced by the combo selection before rolling. If
            // numOfDice was never built, no roll happens. Example: with "3" selected, the two-dice
            // button calls rollDice(3, 2, 6).
            int num = 2;
            int face = 6;
            int code = 1;
            
            if (e.getActionCommand().equals(ACTION_ROLL_2DICE)) {
                code = 2;
            }

            if (numOfDice != null) {
                String str = (String)numOfDice.getSelectedItem();
                num = Integer.valueOf(str).intValue();
                board.getGamePlugin().rollDice(num, code, face);
            }

        } else if (e.getActionCommand().equals(ACTION_WEAPON_CHART_POPUP)) {
            // Each chart window is built once, registered as a floating window of the game panel,
            // and then shown and brought to the front on every request.
            if (weaponsDlg == null) {
                weaponsDlg = new WeaponChartsDlg("Weapon Charts - "+board.getGamePanel().getChannelName(), "FC:weapons", board.getGamePlugin(), "Damage Allocation");
                board.getGamePanel().addFloatingWindow(weaponsDlg);
            }
            
            weaponsDlg.show();
            weaponsDlg.toFront();
        } else if (e.getActionCommand().equals(ACTION_MISC_CHART_POPUP)) {
            if (miscDlg == null) {
                miscDlg = new ChartsDlg("Miscellaneous Charts - "+board.getGamePanel().getChannelName(), "FC:misc");
                board.getGamePanel().addFloatingWindow(miscDlg);
            }
            
            miscDlg.show();
            miscDlg.toFront();
        } else if (e.getActionCommand().equals(TOGGLE_POPUP_UNITS)) {
            // Swing has already toggled the checkbox by the time the action fires, so getState
            // gives the new value to store on the board.
            if (e.getSource() instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem)e.getSource();
                ((FCGameBoard)board).setUnitsPanelWindowPopup(mi.getState());
            }
        } else if (e.getActionCommand().equals(TOGGLE_POPUP_ACTION)) {
            if (e.getSource() instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem mi = (JCheckBoxMenuItem)e.getSource();
                ((FCGameBoard)board).setEaPanelWindowPopup(mi.getState());
            }
        } else {
            super.actionPerformed(e);
        }
    }

}
