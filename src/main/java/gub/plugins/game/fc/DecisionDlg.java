/*
 * Provides a base window for decision states that records how it was closed. cancelDlg marks an
 * outside cancel, runs the saveOrders hook and then closes the window. The title-bar close goes
 * straight to closeDlg, without saving or setting a code. Subclasses override saveOrders and
 * closeDlg.
 */
package gub.plugins.game.fc;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * This class represents the skeleton for all the decision making states.
 */
class DecisionDlg extends JFrame {
 

	/**
	 * This window is closing from the Cancel button.
	 */
	public static int CANCEL_DLG = 0;


	/**
	 * This window is closing from an event from the game.
	 */
	public static int OUTSIDE_CANCEL_DLG = 1;

	/**
	 * How was this window ended ?
	 */
	protected int actionCode;

	/**
	 * Constructor with a parent and modal flag; only the title is used.
	 * @param parent the owner frame of the window.
	 * @param title the title of this window.
	 * @param modal yes/no.
	 */
	public DecisionDlg(Frame parent, String title, boolean modal) {
		// A JFrame has no owner or modality, so this window neither follows the parent nor blocks
		// other input.
		super(title);
		
	   // Routes the title-bar close through closeDlg so subclass overrides also run on that path.
	   addWindowListener(new CloseListener());
	}
	
	/**
	 * Get the action code.
	 * @return the action code.
	 */
	public int getActionCode() {
		// Until a code is set, this returns 0, which equals CANCEL_DLG.
		return actionCode;
	}

	/**
	 * Set the action code.
	 * @param i
	 */
	protected void setActionCode(int i) {
		actionCode = i;
	}

	/**
	 * Intercept a cancelation from outside and save accordingly.
	 */
	public void cancelDlg() {
		setActionCode(OUTSIDE_CANCEL_DLG);
		// Orders are saved before closeDlg so the hook runs while the window still exists.
		saveOrders();
		closeDlg();
	}

	/**
	 * Not the cancel call but save anyway.
	 */
	protected void saveOrders() {
		//to be overridden.
		return;
	}

	/**
	 * Close this window in case of an outside call.
	 */
	public void closeDlg() {
		dispose();
	}
	
	class CloseListener extends WindowAdapter {
      public void windowClosing(WindowEvent e) {
      	closeDlg();
      }
	}
}
