/*
 * Floating top-level window that hosts a ConflictReportPanel and remembers its screen bounds under
 * the key "ConflictReport". The panel's Close button and the window's close box both run the same
 * teardown: save bounds, unregister from the game panel, clear references, then dispose.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ConflictReportFrame extends JFrame implements ActionListener
{
	GameController gc;
	ConflictReportPanel panel;
	
	public ConflictReportFrame(String title, GameController gc)
	{
		super(title);
		
		init(gc);
	}
	
	protected void init(GameController gce)
	{
		this.gc = gce;
		
		panel = new ConflictReportPanel(gce);
		panel.getCloseButton().addActionListener(this);
		setContentPane(panel);
		pack();
		
		Util.restoreWindowBounds(this, "ConflictReport");
		// The close box does nothing by default, so closing goes only through RestoreBounds and
		// the same cleanup as the Close button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new RestoreBounds());
		this.show();
	}
	
	
	public void actionPerformed(ActionEvent evt)
	{
		// Bounds are saved before dispose so the next restoreWindowBounds reopens the window where
		// it was.
		Util.saveWindowBounds(this, "ConflictReport");
		gc.getGamePanel().removeFloatingWindow(this);
		panel.nullify();
		gc = null;
		panel = null;
		dispose();
	}
	
	/**
	 * This handler repeats actionPerformed's teardown for the window close box.
	 */
	class RestoreBounds extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
		Util.saveWindowBounds(ConflictReportFrame.this, "ConflictReport");
		gc.getGamePanel().removeFloatingWindow(ConflictReportFrame.this);
		panel.nullify();
		gc = null;
		panel = null;
		dispose();
		}
	}
}
