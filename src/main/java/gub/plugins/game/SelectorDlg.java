/*
 * Abstract dialog base; subclasses define what selectAddPosition does with the board location
 * given.
 */
package gub.plugins.game;

import java.awt.Frame;

import javax.swing.JDialog;

import pd.pfranz.map.BoardLocation;

public abstract class SelectorDlg extends JDialog {
	public SelectorDlg(Frame f, String s, boolean b)
	{
		super(f, s, b);
	}
	
	public abstract void selectAddPosition(BoardLocation hl);
}
