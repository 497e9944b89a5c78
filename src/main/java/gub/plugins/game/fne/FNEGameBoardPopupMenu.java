/*
 * Supplies the right-click and toolbar menu for the FNE game board. It builds on the generic board
 * popup and routes its own action commands to the FNE plugin, the board and a few local helpers.
 * Every command first goes through the superclass handler, and then through a chain of string
 * comparisons in actionPerformed. Hex and ship actions act on the board location under the popup
 * point, or on every piece the controller reports as the player's own. The misc chart window is
 * created once and kept in a field so later requests reuse it.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fne.dlg.GameLogin;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.server.FNEServer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.util.ExtensionFilter;
import pd.sgbeal.ui.JFileSaver;

public class FNEGameBoardPopupMenu extends GameBoardPopupMenu {

    public static final String ACTION_CONNECT_TO_FNE_SERVER = "ACTION_CONNECT_TO_FNE_SERVER";
    public static final String ACTION_CHANGE_OWNERSHIP = "ACTION_CHANGE_OWNERSHIP";
    public static final String ACTION_ADD_GAME_READER_FILE = "ACTION_ADD_GAME_READER_FILE";
    public static final String TOGGLE_BATTLEBOARD_FLOATING = "TOGGLE_BATTLEBOARD_FLOATING";
    public static final String TOGGLE_INFOPANEL_FLOATING = "TOGGLE_INFOPANEL_FLOATING";
    public static final String TOGGLE_SHOW_BASES = "TOGGLE_SHOW_BASES";
    public static final String TOGGLE_SHOW_PLANETS = "TOGGLE_SHOW_PLANETS";
    public static final String TOGGLE_SHOW_HEX_OWNERSHIP = "TOGGLE_SHOW_HEX_OWNERSHIP";
    public static final String TOGGLE_SHOW_QUERY = "TOGGLE_SHOW_QUERY";
    public static final String ACTION_RESUPPLY_FIGHTERS = "ACTION_RESUPPLY_FIGHTERS";
    public static final String ACTION_SET_ALL_SHIPS_IN_SUPPLY = "ACTION_SET_ALL_SHIPS_IN_SUPPLY";
    public static final String ACTION_MISC_CHART_POPUP = "ACTION_MISC_CHART_POPUP";
    public static final String ACTION_NEW_MANAGE_FLEET = "ACTION_NEW_MANAGE_FLEET";

    /**
     * Field initializers run after super(gameboard) returns, so these lookups only see items the
     * superclass constructor has already added; a null result casts without error, but a
     * non-checkbox item under the same command would throw ClassCastException.
     */
    JCheckBoxMenuItem jcmShowBases = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_BASES);
    JCheckBoxMenuItem jcmShowPlanets = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_PLANETS);
    JCheckBoxMenuItem jcmShowHexOwnership = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_HEX_OWNERSHIP);
    JCheckBoxMenuItem jcmShowQuery = (JCheckBoxMenuItem) MenuUtil.findActionItem(this, TOGGLE_SHOW_QUERY);

    /**
     * Created lazily by miscChartPopup and kept for the life of this menu, so it is registered as
     * a floating window only once.
     */
    JFrame miscDlg;

    public FNEGameBoardPopupMenu(GameBoard gameboard) {
        super(gameboard);
    }

    public String getMenuFilename() {
        return "data/fne/menus/fne_board_popup.xml";
    }

    @Override
    public void show(Component parent, int x, int y) {
        super.show(parent, x, y);
    }

    /**
     * Appends the fleet-management and feedback buttons after the inherited toolbar items; if
     * loading an image throws, the trace is printed and the list is returned with whatever was
     * added before the failure.
     */
    protected Vector getToolbarItems() {
        Vector items = super.getToolbarItems();
        try {
            addToolbarNonMenuItem(items, ACTION_NEW_MANAGE_FLEET, "Manage all fleets at this location", Util.loadImage("data/fne/toolbar/ManageFleet.jpg", true));
            addToolbarItemSeparator(items);
            addToolbarNonMenuItem(items, "ACTION_FEEDBACK", "Send Feedback", Util.loadImage("toolbar/Feedback.jpg", true));
        }
        catch (Throwable T) {
            T.printStackTrace();
        }
        return items;
    }

    public JMenu createMenu() {
        return super.createMenu();
    }

    public void actionPerformed(ActionEvent e) {
        // The superclass sees every command first, so inherited actions keep working; only the
        // connect and floating-panel branches return early, and every other branch below is still
        // checked after one has run.
        super.actionPerformed(e);
        if (e.getActionCommand().equals(ACTION_CONNECT_TO_FNE_SERVER)) {
            ((FNEGamePlugin) board.getGamePlugin()).connectToFNEServer();
            // Stays null unless the game list arrives; on failure the user is told and no login
            // dialog is shown.
            FNEServer.GameInfo[] infos = null;
            try {
                infos = ((FNEGamePlugin) board.getGamePlugin()).getGameListFromFNEServer();
            }
            catch (LoadFailedException lfe) {
                JOptionPane.showMessageDialog(null, "Problem getting game list from server");
                return;
            }
            GameLogin login = new GameLogin(board.getGameBoardFrame(), infos);
            login.show();
            // Login is tried only when a game was selected after the dialog returns; a failed
            // login is reported but not retried.
            if (login.getSelectedGame() != null) {
                try {
                    ((FNEGamePlugin) board.getGamePlugin()).logIntoFNEServer(login.getUsername(), login.getPassword(), login.getSelectedGame());
                }
                catch (LoadFailedException lfe) {
                    JOptionPane.showMessageDialog(null, "Problem loading game " + login.getSelectedGame());
                }
            }
            return;
        }
        if (e.getActionCommand().equals(ACTION_CHANGE_OWNERSHIP)) {
            // Uses the coordinates where the popup was opened, not the point of the menu click, to
            // find the hex.
            BoardLocation bloc = board.calcBoardLocation(popupX, popupY);
            String currentOwner = ((FNEGameBoard) board).getHexOwner(bloc);
            String msg = "The owner of this hex is currently undefined.";
            if (currentOwner != null) {
                msg = "The owner of this hex is currently " + currentOwner + ".";
            }
            // "No one" is always offered first and is the default choice; if picked, that exact
            // string is passed to changeHexOwner.
            ArrayList factions = new ArrayList();
            factions.add("No one");
            factions.addAll(((FNEGameBoardAttributes) board.getBoardAttributeObject()).getFactionList());
            String faction = (String) JOptionPane.showInputDialog(board.getFrame(),
                    msg + " Change the hex owner to the following:",
                    "Which race?",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    factions.toArray(),
                    factions.get(0));
            // A null result comes from cancelling or closing the input dialog.
            if (faction == null || faction.length() <= 0) {
                return;
            }

            // Choosing the current owner changes nothing. A null current owner never equals a
            // choice, so even "No one" on an undefined hex goes through.
            if (faction.equals(currentOwner)) {
                return;
            }
            ((FNEGamePlugin) board.getGamePlugin()).changeHexOwner(bloc, faction);
            // After the owner changes, the whole overlay is rebuilt from the hex data and
            // installed, so the map shows the new owner.
            MapOverlay overlay = ((FNEGameBoard) board).createOverlayFromHexInfo();
            board.setMapOverlay(overlay);
        }

        if (e.getActionCommand().equals(ACTION_ADD_GAME_READER_FILE)) {
            addGameReaderFile(e);
        }

        if (e.getActionCommand().equals(ACTION_NEW_MANAGE_FLEET)) {
            ((FNEGameBoard) board).newManageFleet();
        }

        if (e.getActionCommand().equals(TOGGLE_SHOW_BASES)) {
            BoardLocation bloc = board.calcBoardLocation(popupX, popupY);
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Bases will be shown.");
        }
        if (e.getActionCommand().equals(TOGGLE_SHOW_PLANETS)) {
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Planets will be shown.");
        }
        if (e.getActionCommand().equals(TOGGLE_INFOPANEL_FLOATING) &&
                e.getSource() instanceof JCheckBoxMenuItem) {
            // Reads the checkbox state after Swing has toggled it, so true means the panel should
            // now float.
            JCheckBoxMenuItem menu = (JCheckBoxMenuItem) e.getSource();
            ((FNEGameBoard) board).setInfoPanelFloating(menu.getState());
            return;
        }
        if (e.getActionCommand().equals(TOGGLE_BATTLEBOARD_FLOATING) &&
                e.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem menu = (JCheckBoxMenuItem) e.getSource();
            ((FNEGameBoard) board).setBattleBoardFloating(menu.getState());
            return;
        }
        if (e.getActionCommand().equals(TOGGLE_SHOW_HEX_OWNERSHIP)) {
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Hex Ownership will be shown.");
        }
        if (e.getActionCommand().equals(TOGGLE_SHOW_QUERY)) {
            JOptionPane.showMessageDialog(null, "Feature not implemented yet - Query will not be shown.");
        }
        if (e.getActionCommand().equals(ACTION_SET_ALL_SHIPS_IN_SUPPLY)) {
            setAllShipsInSupply(e);
        }
        if (e.getActionCommand().equals(ACTION_RESUPPLY_FIGHTERS)) {
            resupplyFighters(e);
        }
        if (e.getActionCommand().equals(ACTION_MISC_CHART_POPUP)) {
            miscChartPopup(e);
        }
    }

    /**
     * The first call builds the chart window with the current channel name in its title; later
     * calls only show it and bring it to the front.
     */
    protected void miscChartPopup(ActionEvent e) {

        if (miscDlg == null) {
            miscDlg = new ChartsDlg("Miscellaneous Charts - " + board.getGamePanel().getChannelName(), "FNE:misc_chart");
            board.getGamePanel().addFloatingWindow(miscDlg);
        }
        miscDlg.setVisible(true);
        miscDlg.toFront();


    }

    /**
     * Opens a file chooser at the last directory used, or at the default from an empty path the
     * first time, then loads the chosen file into the running game through GameReader.
     */
    protected void addGameReaderFile(ActionEvent e) {
        String dir = GUB.getUserInfoProp("FNE.GameReaderDirectory", "");
        JFileSaver jfs = new JFileSaver(dir);
        jfs.setFileFilter(new ExtensionFilter(((FNEGamePlugin) board.getGamePlugin()).getGameReaderExtension(), "FNE Game Reader File"));
        int returnVal = jfs.showOpenDialog(board.getGameBoardFrame());
        // 1 means the dialog was cancelled
        if (returnVal == 1) {
            return;
        }

        // The name and parent directory are passed separately to readFileIntoGame, and the
        // directory is saved before loading, so it is remembered even when the load fails.
        String filename = jfs.getSelectedFile().getName();
        dir = jfs.getSelectedFile().getParent();
        GUB.setUserInfoProp("FNE.GameReaderDirectory", dir);
        GameReader greader = new GameReader(board.getGameController());
        try {
            greader.readFileIntoGame(filename, dir, false);
        }
        catch (Exception iae) {
            System.err.println(iae.toString());
            iae.printStackTrace(System.err);
            System.err.println("Unable to load file " + filename + "." + iae.getMessage());
            JOptionPane.showMessageDialog(board.getGameBoardFrame(), "Unable to load file " + filename + ". " + iae.getMessage());
        }
    }

    /**
     * Sets every UnitGamePiece among the player's own pieces to in supply; other piece types are
     * skipped, and an empty list does nothing.
     */
    protected void setAllShipsInSupply(ActionEvent e) {
        Vector pieces = board.getGameController().getMyGamePieces(false);
        for (int i = 0; i < pieces.size(); i++) {
            if (pieces.elementAt(i) instanceof UnitGamePiece) {
                ((UnitGamePiece) pieces.elementAt(i)).setInSupply(true);
            }
        }
    }

    /**
     * Refills fighters on each of the player's own UnitGamePieces in the order the controller
     * returns them; other piece types are left unchanged.
     */
    protected void resupplyFighters(ActionEvent e) {
        Vector pieces = board.getGameController().getMyGamePieces(false);
        for (int i = 0; i < pieces.size(); i++) {
            if (pieces.elementAt(i) instanceof UnitGamePiece) {
                ((UnitGamePiece) pieces.elementAt(i)).refillFighters();
            }
        }
    }

}
