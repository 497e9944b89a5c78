// Stand-in for an outside library that no registry serves, written from its callers in this program.
package com.cim.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Default keys of a dialog: Enter clicks the OK button and Escape the Cancel button.
 */
public class DlgKeyHandler {

	public static void addDefaultKeysHandler(JDialog dlg, final AbstractButton ok, final AbstractButton cancel) {
		JComponent root = dlg.getRootPane();
		bind(root, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "DlgKeyHandler.ok", ok);
		bind(root, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "DlgKeyHandler.cancel", cancel);
	}

	static void bind(JComponent root, KeyStroke key, String name, final AbstractButton button) {
		if (button == null)
			return;
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, name);
		root.getActionMap().put(name, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (button.isEnabled())
					button.doClick();
			}
		});
	}
}
