/*
 * Shows one ExpendablePanel tab per SFB ship piece, keyed by the piece's label. Two maps follow
 * the tab titles, expendables from label to attributes and expendComps from label to panel; add,
 * rename and remove keep them in step with the titles. Tab selection changes are reported to the
 * game board by piece ID, and a Shift plus hotkey-mask X keystroke returns to the board.
 */
package gub.plugins.game.sfb.expendable;

import gub.GUBUI;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Multiship-Expendable panel, capable of holding an arbitrary number of expendables in a Tabbed View.
 *
 * Each panel consists of an <CODE>ExpendablePanel</CODE>.
 */
public class MultishipExpendPanel extends JPanel implements ActionListener, MultiPiecePanel, ChangeListener {
  private static String BUTTON1 = "button1";
  private static String BUTTON2 = "button2";

  SFBPlugin plugin;
  JTabbedPane tabs;
  /**
   * Both maps are keyed by label, so a second piece with the same label replaces the map entries
   * while still getting its own tab.
   */
  HashMap expendables = new HashMap();
  HashMap expendComps = new HashMap();

  JButton button1 = new JButton("Load");
  JButton button2 = new JButton("Save");

  boolean editMode;

  /**
   * While true, stateChanged reports nothing; addTab sets it because adding a tab to an empty
   * JTabbedPane selects it and fires a change.
   */
  boolean disableNotification;

  /**
   * Constructor.
   * @param plugin the SFB plugin instance
   * @param editMode true if edit mode is entered; not used.
   */
  public MultishipExpendPanel(SFBPlugin plugin, boolean editMode) {
    this.plugin = plugin;
    tabs = new JTabbedPane();
    tabs.addChangeListener(this);
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
  }

  /**
   * Setup hotkeys for this panel.
   * @param title the hotkey title as a String
   */
  public void setupHotKey(String title) {
    // The final true binds the key release, and WHEN_IN_FOCUSED_WINDOW makes it work wherever
    // focus is inside the window.
    registerKeyboardAction(this, "ACTION_CLOSE", KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.SHIFT_MASK + GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Retrieve the current piece count.
   * @return the piece count
   */
  public int getNumOfPieces() {
    return tabs.getTabCount();
  }

  /**
   * Add an expendable game piece attribute.
   * @param pas the piece attributes to be added.
   */
  public void addPiece(GamePieceAttributes pas) {
    // Attributes of any other type are ignored.
    if(! (pas instanceof SFBShipGamePieceAttributes)) return;
    String name = pas.getLabel();

    JPanel jp;
    jp = new JPanel();
    ExpendablePanel ep = new ExpendablePanel(pas, plugin);
    // The attributes go into the map before the tab is added, because addTab here may fire
    // stateChanged, which looks the label up in expendables.
    expendables.put(name, pas);
    expendComps.put(name, ep);
    tabs.addTab(name, ep);
  }

  /**
   * Select a game piece to show up on the board.
   * @param pas the game piece attributes
   */
  public void selectPiece(GamePieceAttributes pas) {
    if(! (pas instanceof SFBShipGamePieceAttributes)) return;
    String name = pas.getLabel();
    int i = 0;
    // Linear search for the tab titled with the piece's label; the loop body is empty.
    for(i=0; i < tabs.getTabCount() && !  name.equals(tabs.getTitleAt(i)); i++); //check titles
    if(i >= tabs.getTabCount()) {
      // After adding, i equals the old tab count, which is the index of the new last tab.
      addPiece(pas); // add the missing piece as the last tab
    }
    tabs.setSelectedIndex(i);
  }


  /**
   * Update the game piece attribute.
   * @param pas the game piece attributes
   * @return true if adding the piece was successful, false otherwise.
   */
  public boolean updatePiece(GamePieceAttributes pas) {
    if(! (pas instanceof SFBShipGamePieceAttributes)) return false;
    String name = pas.getLabel();
    // A null label returns false without adding anything.
    if(name == null || pas == null) {
      return false;
    }
    boolean added = false;
    // A panel is created only when none exists for this label.
    if(((ExpendablePanel)expendComps.get(name)) == null) {
      addPiece(pas);
      added = true;
    }

    ExpendablePanel ep = (ExpendablePanel)expendComps.get(name);
    // Only the attributes map entry is replaced; the existing panel is repainted, not built again
    // from the new attributes.
    expendables.put(name, pas);  //overwrite object for this name
    ep.repaint();  // update the expendable panel.

    return added;
  }

  /**
   * Rename a game piece.
   * @param oldValue the old piece's name
   * @param newValue the new piece's name
   */
  public void renamePiece(String oldValue, String newValue) {
    // Both names are required; when either is null nothing changes.
    if(oldValue == null || newValue == null) return;
    if(newValue == null) { //delete the piece
      expendComps.remove(oldValue);
      expendables.remove(oldValue);
      return;
    }
    // Both map entries move to the new key before the tab is retitled, so the maps are renamed
    // even when no tab has the old title.
    Object j = expendComps.get(oldValue);
    expendComps.remove(oldValue);
    expendComps.put(newValue, j);
    j = expendables.get(oldValue);
    expendables.remove(oldValue);
    expendables.put(newValue, j);
    int i;
    for(i=0; i < tabs.getTabCount() && !  oldValue.equals(tabs.getTitleAt(i)); i++); //check titles
    if(i >= tabs.getTabCount()) {
      return;
    }
    tabs.setTitleAt(i, newValue);
  }

  /**
   * Remove a game piece.
   * @param pas the piece attributes to remove
   */
  public void removePiece(GamePieceAttributes pas) {
    if(! (pas instanceof SFBShipGamePieceAttributes)) return;
    String name = pas.getLabel();
    int i = 0;
    for(i=0; i < tabs.getTabCount() && !  name.equals(tabs.getTitleAt(i)); i++); //check titles
    if(i < tabs.getTabCount()) {
      tabs.removeTabAt(i);
    }
    // The map entries are removed even when no tab with that title was found.
    expendComps.remove(name);
    expendables.remove(name);
  }

  /**
   * Called when an action is triggered.
   * @param e the action event received
   */
  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals(BUTTON1)) {

    } else if(e.getActionCommand().equals(BUTTON2)) {

    } else if(e.getActionCommand().equals("ACTION_CLOSE")) {
      // Closing shows the board and hides this ship's expendables window only when the board
      // reports that auxiliary windows should be hidden.
      plugin.getGameBoard().showBoard();
      if (plugin.getGameBoard().hideAuxilaryWindows()) {
        ((SFBGameBoard)plugin.getGameBoard()).hideMyExpendables();
      }
    }
  }

  /**
   * Notifies the game board that another piece's tab was selected.
   * @param e the change event.
   */
  public void stateChanged(ChangeEvent e) {
    if(disableNotification) return;
    // Indices outside the map size are ignored, which relies on the map holding one entry per tab.
    if(tabs.getSelectedIndex() >= expendables.size() || tabs.getSelectedIndex() < 0) return;
    GamePieceAttributes ea = (GamePieceAttributes)expendables.get(tabs.getTitleAt(tabs.getSelectedIndex()));

    plugin.getGameBoard().firePieceAuxilaryWindowSelected(ea.getID());
  }

  /**
   * Add a tab pane to this panel.
   * @param name of the tab
   * @param component to be placed within this pane.
   */
  protected void addTab(String name, JComponent component) {
    try {
      // The finally block clears the flag even if addTab throws, so later selections are still
      // reported.
      disableNotification = true;
      tabs.addTab(name, component);
    }
    finally {
      disableNotification = false;
    }
  }
}
