/*
 * Extends XJPopupMenu with state for whoever shows it: the game piece the menu was opened for and
 * an assigned parent component. cleanUp drops the parent and every menu item so the popup can be
 * refilled for its next use. The static removeListeners helpers walk the menu's components and
 * detach a single ActionListener from each item.
 */
package gub.gp;

import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.XJPopupMenu;

/** 
Extension of the XJPopupMenu that remembers the game piece it was opened for,
so listeners can find out which piece to act on.

@see XJPopupMenu
*/
public class GamePiecePopupMenu 
extends XJPopupMenu
implements Serializable {
	protected GamePiece gpSelected; protected JComponent parent;

  /** set the from value for listeners */
  public void setGamePiece(GamePiece g) { gpSelected = g; }
  /** retrieve game piece that popup came from */
  public GamePiece getGamePiece() { return gpSelected; }

  /** create a menu version of this popup */
  public JMenu createMenu() { return UIUtil.createMenuFromPopup(this); }

  /** make sure we don't leave anything laying around from recent use */
	public void cleanUp() { parent = null; removeAll(); }
	public JComponent getAssignedParent() { return parent; }
	public void setAssignedParent(final JComponent parent) { this.parent = parent; }

	/** recursive methods to remove listeners on all submenus/menus */
	public static void removeListeners(final JMenu menu,final ActionListener l) {
		for(int n=0;n<menu.getComponentCount();n++) {
			// JMenu extends JMenuItem, so a submenu entry passes both tests: it is handed to this
			// method again, and the listener is also removed from the submenu itself.
			if(menu.getComponent(n) instanceof JMenu) removeListeners((JMenu)menu.getComponent(n),l);
			if(menu.getComponent(n) instanceof JMenuItem) ((JMenuItem)menu.getComponent(n)).removeActionListener(l);
		}
	}
	public static void removeListeners(final JPopupMenu menu,final ActionListener l) {
		for(int n=0;n<menu.getComponentCount();n++) {
			// Same two tests as the JMenu overload; a submenu entry is passed to that overload and
			// also has the listener removed from it directly.
			if(menu.getComponent(n) instanceof JMenu) removeListeners((JMenu)menu.getComponent(n),l);
			if(menu.getComponent(n) instanceof JMenuItem) ((JMenuItem)menu.getComponent(n)).removeActionListener(l);
		}
	}

}
