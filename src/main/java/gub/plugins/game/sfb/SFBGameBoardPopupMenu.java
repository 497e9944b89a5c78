/*
 * Builds the game board's right-click menu and toolbar from an XML menu file, keeps their check
 * boxes in step with the board's popup-window and suppression flags, and sends each chosen command
 * to the board, its game plugin or a dialog. The constructor looks up check-box items by action
 * command once the base class has built the menu. `show` and the `SetState` listener copy the
 * board's current flags into those items just before they appear. `actionPerformed` lets the base
 * class act first, then dispatches on the command string, creating each chart frame on first use
 * and caching it in a field. The turn and impulse setters redraw a toolbar label, but only once
 * `getToolbarItems` has created it.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.charts.WeaponChartsDlg;
import gub.plugins.game.sfb.gp.MultiShipShuttleLaunchDlg;
import gub.plugins.game.sfb.gp.MultiUnitLaunchSeekingWeaponDlg;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.MenuUtil;

/**
 * Every cast of `board` to `SFBGameBoard` or of the plugin to `SFBPlugin` below throws
 * `ClassCastException` if this menu is attached to another board or plugin type.
 */
public class SFBGameBoardPopupMenu extends GameBoardPopupMenu
{
    /**
     * Action command strings that `MenuUtil.findActionItem` searches for and `actionPerformed`
     * compares against, so each must match the command given to the item in the menu file.
     */
    public static final String TOGGLE_POPUP_IMP_CHART = "TOGGLE_POPUP_IMP_CHART";
    public static final String TOGGLE_POPUP_SSD = "TOGGLE_POPUP_SSD";
    public static final String TOGGLE_POPUP_EAF = "TOGGLE_POPUP_EAF";
    public static final String TOGGLE_POPUP_EXPENDABLE = "TOGGLE_POPUP_EXPENDABLE";
    public static final String TOGGLE_POPUP_SQUADRONS = "TOGGLE_POPUP_SQUADRONS";
    public static final String TOGGLE_POPUP_SYSTEM_STATUS = "TOGGLE_POPUP_SYSTEM_STATUS";
    public static final String TOGGLE_POPUP_OPP_SYSTEM_STATUS = "TOGGLE_POPUP_OPP_SYSTEM_STATUS";
    public static final String FLOATING_WINDOWS = "FLOATING_WINDOWS";
    public static final String ACTION_WEAPON_CHART_POPUP = "ACTION_WEAPON_CHART_POPUP";
    public static final String ACTION_OMEGA_WEAPON_CHART_POPUP = "ACTION_OMEGA_WEAPON_CHART_POPUP";
    public static final String ACTION_LMC_WEAPON_CHART_POPUP = "ACTION_LMC_WEAPON_CHART_POPUP";
    public static final String ACTION_E2_WEAPON_CHART_POPUP = "ACTION_E2_WEAPON_CHART_POPUP";
    public static final String ACTION_E3_WEAPON_CHART_POPUP = "ACTION_E3_WEAPON_CHART_POPUP";
    public static final String ACTION_Y_WEAPON_CHART_POPUP = "ACTION_Y_WEAPON_CHART_POPUP";
    public static final String ACTION_C6_WEAPON_CHART_POPUP = "ACTION_C6_WEAPON_CHART_POPUP";
    public static final String ACTION_ROLL_2DICE = "ACTION_ROLL_2DICE";
    public static final String ACTION_ROLL_1DIE = "ACTION_ROLL_1DIE";
    public static final String ACTION_SUPPRESS_WAITING = "ACTION_SUPPRESS_WAITING";
    public static final String ACTION_FLEET_INFO = "ACTION_FLEET_INFO";
    public static final String ACTION_SUPPRESS_MOVEMENT_ECHO = "ACTION_SUPPRESS_MOVEMENT_ECHO";
    public static final String ACTION_MISC_CHART_POPUP = "ACTION_MISC_CHART_POPUP";
    public static final String ACTION_SNAPSHOT = "ACTION_SNAPSHOT";
    public static final String ACTION_START_TURN = "ACTION_START_TURN";

    public static final String ACTION_LAUNCH_DRONES = "ACTION_LAUNCH_DRONES";
    public static final String ACTION_LAUNCH_PLASMA = "ACTION_LAUNCH_PLASMA";
    public static final String ACTION_LAUNCH_MISSILE = "ACTION_LAUNCH_MISSILE";
    public static final String ACTION_LAUNCH_MASS_DRIVER = "ACTION_LAUNCH_MASS_DRIVER";
    public static final String ACTION_LAUNCH_PLASMA_RACK = "ACTION_LAUNCH_PLASMA_RACK";
    public static final String ACTION_LAUNCH_SHUTTLE = "ACTION_LAUNCH_SHUTTLE";
    public static final String ACTION_LAUNCH_FIGHTER = "ACTION_LAUNCH_FIGHTER";

    public static final String ACTION_ARROW_COLOR_POPUP = "ACTION_ARROW_COLOR_POPUP";
    /**
     * Passed to `colorHandler.addMenu` as the command for the arrow-colour items, and compared for
     * equality in `actionPerformed`.
     */
    public static final String ACTION_ARROW_COLOR = "ACTION_ARROW_COLOR_";
    
    JCheckBoxMenuItem jcmSuppressMovementEcho;
    /**
     * This initializer runs after `super(board)` returns and before the constructor body, so the
     * base menu already exists when the item is searched for.
     */
    JCheckBoxMenuItem jcmSuppressWaiting = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, ACTION_SUPPRESS_WAITING);
    JCheckBoxMenuItem jcmImpChartPopup;
    JCheckBoxMenuItem jcmSsdPopup;
    JCheckBoxMenuItem jcmEafPopup;
    JCheckBoxMenuItem jcmExpendablePopup;
    JCheckBoxMenuItem jcmSquadronPopup;
    JCheckBoxMenuItem jcmWeaponStatusPopup;
    /**
     * Stays null until `getToolbarItems` runs, which is why the dice branch of `actionPerformed`
     * checks it before reading the selection.
     */
    JComboBox numOfDice;
    /**
     * Stays null until `getToolbarItems` runs, and both turn and impulse setters skip the text
     * update while it is null.
     */
    JLabel imp;
    /**
     * Chart frames are built on first request, registered as floating windows and reused on later
     * requests, so each chart has at most one frame per menu.
     */
    JFrame weaponsDlg;
    JFrame omegaWeaponsDlg;
    JFrame lmcWeaponsDlg;
    JFrame e2WeaponsDlg;
    JFrame e3WeaponsDlg;
    JFrame c6WeaponsDlg;
    JFrame yWeaponsDlg;
    JFrame miscDlg;

    /**
     * Both parts are kept so that either setter can rebuild the whole label, e.g. turn 3 and
     * impulse 17 give " Imp : 3.17".
     */
    int currentImpulse;
    int currentTurn;

    public SFBGameBoardPopupMenu(GameBoard board)
      {
        super(board);
        // The cast assumes the item found for this command is a `JCheckBoxMenuItem`.
        jcmSuppressMovementEcho = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, ACTION_SUPPRESS_MOVEMENT_ECHO);
        jcmImpChartPopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_IMP_CHART);
        jcmSsdPopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_SSD);
        jcmEafPopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_EAF);
        jcmExpendablePopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_EXPENDABLE);
        jcmSquadronPopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_SQUADRONS);
        jcmWeaponStatusPopup = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_SYSTEM_STATUS);

        // The arrow-colour submenu found by its command is handed to `colorHandler`, which fills
        // it with colour items that fire `ACTION_ARROW_COLOR`.
        JMenu menu = (JMenu)MenuUtil.findActionItem(this, ACTION_ARROW_COLOR_POPUP);
        colorHandler.addMenu(menu, this, ACTION_ARROW_COLOR);
      }

    public String getMenuFilename()
      {
	// A relative path, so it is resolved against the process's working directory.
	return "data/sfbol/menu/sfb_board_popup.xml";
      }

    public void show(Component invoker, int x, int y)
      {
        // Each check box is set from the board's stored flag right before display, so the menu
        // shows the current settings even if they were changed elsewhere.
        jcmImpChartPopup.setState(((SFBGameBoard)board).isImpChartWindowPopup());
        jcmSsdPopup.setState(((SFBGameBoard)board).isSsdWindowPopup());
        jcmEafPopup.setState(((SFBGameBoard)board).isEafWindowPopup());
        jcmExpendablePopup.setState(((SFBGameBoard)board).isExpendableWindowPopup());
        jcmSquadronPopup.setState(((SFBGameBoard)board).isSquadronWindowPopup());
        jcmWeaponStatusPopup.setState(((SFBGameBoard)board).isWeaponStatusWindowPopup());
        jcmSuppressWaiting.setState(((SFBGameBoard)board).isSuppressWaiting());
        jcmSuppressMovementEcho.setState(((SFBGameBoard)board).isSuppressMovementEcho());
        // The base class shows the popup only after every state is set, so the user never sees
        // stale check marks.
        super.show(invoker, x, y);
      }
    
    public void setCurrentImpulse(int impulse)
      {
        // Stored even when the label does not exist yet, so the first label text after creation
        // can use it.
        currentImpulse = impulse;
        if (imp != null)
          imp.setText(" Imp : " + currentTurn + "." + currentImpulse);
      }

    public void setCurrentTurn(int turn)
      {
        currentTurn = turn;
        if (imp != null)
          imp.setText(" Imp : " + currentTurn + "." + currentImpulse);
      }

    
    /**
     * Extends the base toolbar list with chart, snapshot, turn-start, dice, impulse and feedback
     * entries; it also creates `numOfDice` and `imp`, which other methods depend on.
     */
    protected Vector getToolbarItems()
      {
        Vector toolbarItems = super.getToolbarItems();

        Vector numOfDiceList = new Vector();
        // Fills the combo with the strings "1" to "10"; `actionPerformed` later parses the chosen
        // string back to an int.
        for (int i = 0; i < 10; i++)
          numOfDiceList.addElement("" + (i + 1));
        numOfDice = new JComboBox(numOfDiceList);
        // Limiting the maximum and preferred size to the minimum keeps the combo from stretching
        // across the toolbar.
        numOfDice.setMaximumSize(numOfDice.getMinimumSize());
        numOfDice.setPreferredSize(numOfDice.getMinimumSize());
        // Not focusable, so clicking it does not take keyboard focus away from the board.
        numOfDice.setFocusable(false);

        imp = new JLabel(" Imp : " + currentTurn + "." + currentImpulse);
        
        // Any failure while loading images or editing the list is printed and ignored, so the list
        // is returned with whatever was added before the failure.
        try
          {
            // Replace the base die-rolling item with the 1-die and 2-dice buttons below
            removeToolbarItem(toolbarItems, "ACTION_ROLL_DICE");
            removeToolbarItemSeparator(toolbarItems, 3);

            addToolbarItemSeparator(toolbarItems);
            
            addToolbarItem(toolbarItems, ACTION_WEAPON_CHART_POPUP, Util.loadImage("toolbar/WeaponsChart.jpg", true));
            addToolbarNonMenuItem(toolbarItems, ACTION_SNAPSHOT, "Take a snapshot",
                                  Util.loadImage("toolbar/SaveImage.jpg", true));

            addToolbarItem(toolbarItems, ACTION_START_TURN, Util.loadImage("toolbar/RevealEW.jpg", true));
            addToolbarItemSeparator(toolbarItems);

            addToolbarNonMenuItem(toolbarItems, ACTION_ROLL_1DIE, "Roll 1 6-sided die",
                                  Util.loadImage("toolbar/Dice1.jpg", true));
            addToolbarNonMenuItem(toolbarItems, ACTION_ROLL_2DICE, "Roll 2 6-sided dice",
                                  Util.loadImage("toolbar/Dice.jpg", true));
            // The combo and the label are added with an empty command, because they are components
            // rather than menu actions.
            addToolbarItem(toolbarItems, "", numOfDice);
            addToolbarItem(toolbarItems, "", imp);
            
            addToolbarItemSeparator(toolbarItems);
         
            addToolbarNonMenuItem(toolbarItems, "ACTION_FEEDBACK", "Send Feedback",
                                  Util.loadImage("toolbar/Feedback.jpg", true));
          }
        catch(Throwable t)
          {
            t.printStackTrace();
          }
        
        return toolbarItems;
      }

    public JMenu createMenu()
      {
        // Every menu built here gets a `SetState` listener, so its check boxes are refreshed each
        // time the menu is opened, the same way `show` does for the popup.
        JMenu ret = super.createMenu();
        ret.addMenuListener(new SetState((SFBGameBoard)board));

        return ret;
      }
    
    /**
     * Inner class, so it writes to the enclosing menu's check-box fields while reading flags from
     * its own reference to the board.
     */
    class SetState implements MenuListener
      {
        SFBGameBoard board;

        public SetState(SFBGameBoard board)
          {
            this.board = board;
          }

        /**
         * Runs when the menu is selected, before its items are painted, and copies each board flag
         * into the matching check box.
         */
        public void menuSelected(MenuEvent e)
          {
            jcmImpChartPopup.setState(board.isImpChartWindowPopup());
            jcmSsdPopup.setState(board.isSsdWindowPopup());
            jcmEafPopup.setState(board.isEafWindowPopup());
            jcmExpendablePopup.setState(board.isExpendableWindowPopup());
            jcmSquadronPopup.setState(board.isSquadronWindowPopup());
            jcmWeaponStatusPopup.setState(board.isWeaponStatusWindowPopup());
            
            jcmSuppressWaiting.setState(board.isSuppressWaiting());
            jcmSuppressMovementEcho.setState(board.isSuppressMovementEcho());
          }
        
        /**
         * Closing or cancelling the menu needs no work, because state is copied only on opening
         * and written by `actionPerformed`.
         */
        public void menuDeselected(MenuEvent e)
          {
          }
        
        public void menuCanceled(MenuEvent e)
          {
          }
      }
    
    /**
     * The base class handles the command first; then one chain of string comparisons picks this
     * class's handling, and an unmatched command does nothing more here.
     */
    public void actionPerformed(ActionEvent event)
      {
        super.actionPerformed(event);
        
        JComponent item = (JComponent)event.getSource();
        // The colour is read from whatever component fired the event, and the arrow-colour branch
        // uses it as the chosen colour.
        Color color = item.getBackground();

        if (event.getActionCommand().equals(ACTION_FLEET_INFO))
          {
            ((SFBGameBoard)board).showFleetInfoDlg();
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_SHUTTLE))
          {
            // Shuttle and fighter launches share one dialog class, told apart by title and the
            // last string argument; the launch runs only if the dialog reports it was not
            // cancelled.
            MultiShipShuttleLaunchDlg act =
              new MultiShipShuttleLaunchDlg(board.getFrame(), "Launch Shuttles",
                                                                      board.getGameController(), "Shuttle");

            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_FIGHTER))
          {
            MultiShipShuttleLaunchDlg act =
              new MultiShipShuttleLaunchDlg(board.getFrame(), "Launch Fighters",
                                                                      board.getGameController(), "Fighter");

            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_ARROW_COLOR))
          {
            ((SFBGameBoard)getGameBoard()).setArrowColor(color);
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_DRONES))
          {
            // Seeking-weapon launches share one dialog class, and each branch passes its own title
            // and integer code; the selected targets go to `launchExpendables` unless the dialog
            // was cancelled.
            MultiUnitLaunchSeekingWeaponDlg act =
              new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Drones",
                                                  (SFBPlugin)(board.getGamePlugin()), 3);
            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_MASS_DRIVER))
          {
            MultiUnitLaunchSeekingWeaponDlg act =
              new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Mass Drivers",
                                                  (SFBPlugin)(board.getGamePlugin()), 15);
            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_PLASMA))
          {
            MultiUnitLaunchSeekingWeaponDlg act =
              new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Plasma",
                                                  (SFBPlugin)(board.getGamePlugin()), 2);
            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_PLASMA_RACK))
          {
            MultiUnitLaunchSeekingWeaponDlg act =
              new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch from Plasma Rack(s)",
                                                  (SFBPlugin)(board.getGamePlugin()), 13);
            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_LAUNCH_MISSILE))
          {
            MultiUnitLaunchSeekingWeaponDlg act =
              new MultiUnitLaunchSeekingWeaponDlg(board.getFrame(), "Launch Missile(s)",
                                                  (SFBPlugin)(board.getGamePlugin()), 4);
            if (!act.wasCancelled())
              {
                act.launchExpendables(act.getTargetSelection());
              }
          }
        else if (event.getActionCommand().equals(ACTION_SNAPSHOT))
          {
            ((SFBGameBoard)board).takeSnapshot();
          }
        else if (event.getActionCommand().equals(ACTION_ROLL_1DIE)
                 ||event.getActionCommand().equals(ACTION_ROLL_2DICE))
          {
            // The 1-die button gives a count of 1 and the 2-dice button a count of 2.
            int count = 1;
            if (event.getActionCommand().equals(ACTION_ROLL_2DICE))
              count = 2;
            
            if (numOfDice != null)
              {
                // Parses the combo string, e.g. "3" becomes 3, so the 2-dice button with "3"
                // selected calls `rollDice(3, 2, 6)`; if the toolbar was never built, nothing is
                // rolled.
                int num = Integer.valueOf((String)numOfDice.getSelectedItem());
                board.getGamePlugin().rollDice(num, count, 6);
              }
          }
        else if (event.getActionCommand().equals(ACTION_START_TURN))
          {
            // 0 is `JOptionPane.OK_OPTION`, so the three reveal calls run only when the user
            // presses OK, and in this order.
            if (JOptionPane.showConfirmDialog(board,
                                              "Are you sure you are ready to" +
                                              " reveal Initial EW and Speeds?",
                                              "Confirm Action",
                                              JOptionPane.OK_CANCEL_OPTION) == 0)
              {
                // Reveal EW
                ((SFBPlugin)board.getGamePlugin()).revealEW();
                ((SFBPlugin)board.getGamePlugin()).revealDoublingStatus();
                ((SFBPlugin)board.getGamePlugin()).revealInitialSpeed();
              }
            
          }
        else if (event.getActionCommand().equals(ACTION_MISC_CHART_POPUP))
          {
            // Created once and registered as a floating window of the game panel; later requests
            // reuse the same frame.
            if (miscDlg == null)
              {
                miscDlg = new ChartsDlg("Miscellaneous Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:misc_chart");

                this.board.getGamePanel().addFloatingWindow(miscDlg);
              }
            // Showing and bringing to front on every request raises a frame that already exists
            // but is hidden or behind other windows.
            miscDlg.show();
            miscDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_WEAPON_CHART_POPUP))
          {
            if (weaponsDlg == null)
              {
                // Every weapon chart frame below follows the same pattern: a title with the
                // channel name, its own chart key, the game plugin and the "Damage Allocation"
                // label.
                weaponsDlg = new WeaponChartsDlg("Weapon Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(weaponsDlg);
              }

            // The frame is hidden and then shown again, so each request re-shows it before
            // `toFront`.
            weaponsDlg.setVisible(false);
            weaponsDlg.setVisible(true);
            weaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_Y_WEAPON_CHART_POPUP))
          {
            if (yWeaponsDlg == null)
              {
                yWeaponsDlg = new WeaponChartsDlg("Early Years Weapon Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:y_weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(yWeaponsDlg);
              }

            yWeaponsDlg.show();
            yWeaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_E2_WEAPON_CHART_POPUP))
          {
            if (e2WeaponsDlg == null)
              {
                e2WeaponsDlg = new WeaponChartsDlg("Module E2 Weapon Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:e2_weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(e2WeaponsDlg);
              }

            e2WeaponsDlg.show();
            e2WeaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_E3_WEAPON_CHART_POPUP))
          {
            if (e3WeaponsDlg == null)
              {
                e3WeaponsDlg = new WeaponChartsDlg("Module E3 Weapon Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:e3_weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(e3WeaponsDlg);
              }

            e3WeaponsDlg.setVisible(true);
            e3WeaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_C6_WEAPON_CHART_POPUP))
          {
            if (c6WeaponsDlg == null)
              {
                c6WeaponsDlg = new WeaponChartsDlg("Module C6 Weapon Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:c6_weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(c6WeaponsDlg);
              }

            c6WeaponsDlg.setVisible(true);
            c6WeaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_LMC_WEAPON_CHART_POPUP))
          {
            if (lmcWeaponsDlg == null)
              {
                lmcWeaponsDlg = new WeaponChartsDlg("LMC Weapon Charts - " + this.board.getGamePanel().getChannelName(), 
                                                          "SFB:lmc_weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(lmcWeaponsDlg);
              }

            lmcWeaponsDlg.show();
            lmcWeaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals(ACTION_OMEGA_WEAPON_CHART_POPUP))
          {
            if (omegaWeaponsDlg == null)
              {
                omegaWeaponsDlg = new WeaponChartsDlg("Omega Weapon Charts - " + this.board.getGamePanel().getChannelName(),
                                                          "SFB:omega_weapons", this.board.getGamePlugin(),
                                                          "Damage Allocation");
                this.board.getGamePanel().addFloatingWindow(omegaWeaponsDlg);
              }

            omegaWeaponsDlg.show();
            omegaWeaponsDlg.toFront();
          }
        else if (event.getActionCommand().equals("TO_FRONT_POPUP_IMP_CHART"))
          {
            SFBGameBoard gb = ((SFBGameBoard)board);
            
            if (gb.isTabSelectd("Impulse Chart"))
              gb.showBoard();
            else
              gb.showImpChart();
          }
        else if (event.getActionCommand().equals(TOGGLE_POPUP_IMP_CHART)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            // The new state is read from the check box that fired the event and stored on the
            // board, which `show` and `SetState` later read back.
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setImpChartWindowPopup(mi.getState());
          }

        else if (event.getActionCommand().equals("TO_FRONT_POPUP_SYSTEM_STATUS"))
          {
            SFBGameBoard gb = ((SFBGameBoard)board);
            
            if (gb.isTabSelectd("Weapon Status"))
              gb.showBoard();
            else
              gb.showWeaponStatus();
          }
        else if (event.getActionCommand().equals(TOGGLE_POPUP_SYSTEM_STATUS)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setWeaponStatusWindowPopup(mi.getState());
          }

        // OPP
        else if (event.getActionCommand().equals("TO_FRONT_POPUP_OPP_SYSTEM_STATUS"))
          {
            SFBGameBoard gb = ((SFBGameBoard)board);
            
            if (gb.isTabSelectd("Opponent Weapon Status"))
              gb.showBoard();
            else
              gb.showOppWeaponStatus();
          }
        
        
        else if (event.getActionCommand().equals(TOGGLE_POPUP_OPP_SYSTEM_STATUS)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setOppWeaponStatusWindowPopup(mi.getState());
          }
        

        else if (event.getActionCommand().equals("TO_FRONT_POPUP_SSD"))
          {
            SFBGameBoard gb = ((SFBGameBoard)board);
            
            // The tab title is built from the current user name, so this test matches only the tab
            // title that contains that exact name.
            if (gb.isTabSelectd("My SSDs (" + GUB.getGUB().getUserName() + ")"))
              gb.showBoard();
            else
              gb.showMySsd();
          }
        // Stores the SSD popup setting from the check box that fired the event.
        if (event.getActionCommand().equals(TOGGLE_POPUP_SSD)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setSsdWindowPopup(mi.getState());
          }


        else if (event.getActionCommand().equals("TO_FRONT_POPUP_EAF"))
          {
            SFBGameBoard gb = ((SFBGameBoard)board);
            
            if (gb.isTabSelectd("My EAFs (" + GUB.getGUB().getUserName() + ")"))
              gb.showBoard();
            else
              gb.showMyEaf();
          }
        // Stores the EAF popup setting from the check box that fired the event.
        if (event.getActionCommand().equals(TOGGLE_POPUP_EAF)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setEafWindowPopup(mi.getState());
          }
        else if (event.getActionCommand().equals("TO_FRONT_POPUP_EXPENDABLE"))
          {
            SFBGameBoard gb = ((SFBGameBoard)board);
            
            if (gb.isTabSelectd("My Expendables (" + GUB.getGUB().getUserName() + ")"))
              gb.showBoard();
            else
              gb.showMyExpendables();
          }
        // Stores the expendables popup setting from the check box that fired the event.
        if (event.getActionCommand().equals(TOGGLE_POPUP_EXPENDABLE)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setExpendableWindowPopup(mi.getState());
          }
        else if (event.getActionCommand().equals(TOGGLE_POPUP_SQUADRONS)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            
            ((SFBGameBoard)board).setSquadronWindowPopup(mi.getState());
          }
        else if (event.getActionCommand().equals(ACTION_SUPPRESS_WAITING)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            // The `instanceof` test guards the cast, so a toolbar button firing the same command
            // changes nothing here.
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            ((SFBGameBoard)board).setSuppressWaiting(mi.getState());
          }
        else if (event.getActionCommand().equals(ACTION_SUPPRESS_MOVEMENT_ECHO)
                 && event.getSource() instanceof JCheckBoxMenuItem)
          {
            JCheckBoxMenuItem mi = (JCheckBoxMenuItem)event.getSource();
            ((SFBGameBoard)board).setSuppressMovementEcho(mi.getState());
          }
      }
  }
