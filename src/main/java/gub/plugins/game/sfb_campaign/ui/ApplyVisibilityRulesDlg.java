/*
 * Recomputes, for every game piece, which other owners can see it and with which actions. It uses
 * each observer's visible range for each range band plus the board's hex terrain modifiers. The
 * modal dialog's Start button runs ProcessShips on a new thread over the list from
 * getGamePieces(false). The worker posts progress to the bar through UpdateProgress on the Swing
 * event thread and checks a synchronized cancel flag after each target. The shared process field
 * is non-null only while a run is active, and it decides whether Cancel stops the run or closes
 * the dialog.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pd.foam.FoamLoader;
import pd.pfranz.util.HexMapUtil;

public class ApplyVisibilityRulesDlg extends JDialog implements ActionListener
{
	private JButton btnStart;

	private JButton btnCancel;

	private JLabel lblProgress;

	private JProgressBar progressBar;

	GameController gc;
	/**
	 * Set by onbtnStart and cleared on the event thread once the worker's finally block has run.
	 */
	ProcessShips process;
	//	+----------------------------------------------------------------------+
	//	|                           ApplyVisibilityRulesDlg                    |
	//	+----------------------------------------------------------------------+
	public ApplyVisibilityRulesDlg( java.awt.Frame parent, GameController gc )
	{
		// The dialog is modal, so the show() at the end of the constructor blocks the caller until
		// the dialog is disposed.
		super(parent, "Apply Visibility Rules", true);
		this.gc = gc;
		JPanel panel = FoamLoader.loadResource( "forms/sfb_campaign/AssignVisibilityRules.gui_xml");
		setContentPane(panel);
		btnStart = (JButton) DialogResource.getComponentByName(panel, "btnStart");
		btnCancel = (JButton) DialogResource.getComponentByName(panel, "btnCancel");
		lblProgress = (JLabel) DialogResource.getComponentByName(panel, "lblProgress");
		progressBar = (JProgressBar) DialogResource.getComponentByName(panel, "progressBar");
		btnStart.addActionListener(this);
		btnCancel.addActionListener(this);
		pack();
		setLocationRelativeTo(parent);
		getRootPane().setDefaultButton(btnStart);
		DlgKeyHandler.addDefaultKeysHandler(this, btnStart, btnCancel);
		// The window close button does nothing; the dialog is disposed only by Cancel while no run
		// is active.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		show();
	}
	//	+----------------------------------------------------------------------+
	//	|                          actionPerformed                             |
	//	+----------------------------------------------------------------------+
	public void actionPerformed(ActionEvent e)
	{
		DlgUtils.invokeHandler(this, e);
	}
	//	+----------------------------------------------------------------------+
	//	|                          onbtnStart                                  |
	//	+----------------------------------------------------------------------+
	public void onbtnStart()
	{
		Vector gps = gc.getGamePieces(false);
		progressBar.setMinimum(0);
		// The bar runs from 0 to the piece count and each target posts i+1, so the bar reaches its
		// maximum at the last target.
		progressBar.setMaximum(gps.size());
		System.out.println("min = 0, max = " +gps.size());
		process = new ProcessShips(progressBar, gps, gc);
		// Start stays disabled until the worker's finally block re-enables it.
		btnStart.setEnabled(false);
		new Thread(process).start();
	}
	//	+----------------------------------------------------------------------+
	//	|                           onbtnCancel                                |
	//	+----------------------------------------------------------------------+
	public void onbtnCancel()
	{
		// During a run, Cancel only raises the flag and keeps the dialog open. The worker stops
		// after the current target and clears process, so a second Cancel closes the dialog.
		if (process != null)
			process.cancel();
		else
			dispose();
	}
	//	+----------------------------------------------------------------------+
	//	|                               ProcessShips                           |
	//	+----------------------------------------------------------------------+
	class ProcessShips implements Runnable
	{
		JProgressBar bar;
		GameController gc;
		Vector gps;
		/**
		 * Written by cancel on the event thread and read through isCancelled on the worker thread.
		 * Both methods are synchronized, so the worker sees the change.
		 */
		boolean cancelled;
		//	+------------------------------------------------------------------+
		//	|                              ProcessShips                        |
		//	+------------------------------------------------------------------+
		public ProcessShips( JProgressBar bar, Vector gps, GameController gc )
		{
			this.bar = bar;
			this.gps = gps;
			this.gc = gc;
		}
		//	+------------------------------------------------------------------+
		//	|                                  run                             |
		//	+------------------------------------------------------------------+
		public void run()
		{
			// The actions and the terrain option are read once before the loop, so board changes
			// made during the run are not picked up.
			SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
			int actions[] = board.getActions();
			int option = board.getTerrainModOption();
			try
			{
				System.out.println("Number Of Pieces= "+ gps.size());
				for (int i = 0; i < gps.size(); i++)
				{
					GamePiece gp = (GamePiece) gps.elementAt(i);
					String gp_owner = gp.getOwner();
					int terr_mod_q = board.calcVisibilityModifierForHex(gp.getBoardLocation());
					// Cleared before the observer loop adds entries, so the target's visibility is
					// rebuilt from this run's checks.
					gp.clearVisibleTo();
					System.out.println("target = "+ gp.getLabel());
					// Progress is posted before this target's checks run. It goes through
					// invokeLater because the bar is a Swing component.
					SwingUtilities.invokeLater( new UpdateProgress(bar, i+1) );
					// the viewer option ignores the target's hex modifier, the target option the observer's
					if ( option == SFBCampaignGameBoardAttributes.TERRAIN_MOD_VIEWER)
						terr_mod_q = 0;
					for (int j = 0; j < gps.size(); j++)
					{
						UnitGamePiece ugp = (UnitGamePiece) gps.elementAt(j);
						// Observers with the target's own owner are skipped, so this loop never
						// adds a piece's own side.
						if (gp_owner.equals(ugp.getOwner()))
							continue;

						int terr_mod_ugp = board.calcVisibilityModifierForHex(ugp.getBoardLocation());
						if ( option == SFBCampaignGameBoardAttributes.TERRAIN_MOD_TARGET)
							terr_mod_ugp = 0;
						// With TERRAIN_MOD_BOTH, both modifiers count; for example, a
						// target hex modifier of 1 and an observer hex modifier of 2 give 3.
						int terr_mod = terr_mod_q + terr_mod_ugp;
						int range = HexMapUtil.range(gp.getBoardLocation(), ugp.getBoardLocation());
						// Every band is tested, from the last down to 0, and each band whose reach
						// covers the distance adds its own action, so one observer can grant
						// several. For example, distance 4, band range 3 and total modifier 1 give
						// 4 <= 4, so actions[q] is added for the observer's owner.
						for (int q= board.getNumOfRanges()-1; q >=0; q--)
						{
							int r = ugp.getVisibleRange(q);
							System.out.println("  from = " + ugp.getLabel() + " range = "+range +
									" visibility = " +(r + terr_mod ));
						if (range <= (r + terr_mod))
								gp.addToVisibleTo(ugp.getOwner(), actions[q]);
						}
					}
					// Checked only after a whole target is done, so a cancel takes effect between
					// targets.
					if (isCancelled())
						break;

				}
			} finally
			{
				// Runs whether the loop ends, breaks or throws, and posts the reset to the event
				// thread. Start comes back, and the next Cancel closes the dialog.
				SwingUtilities.invokeLater( new Runnable()
				{
					public void run()
					{
						btnStart.setEnabled(true);
						process = null;
					}
				});
			}
		}
		//	+------------------------------------------------------------------+
		//	|                            isCancelled                           |
		//	+------------------------------------------------------------------+
		public synchronized boolean isCancelled()
		{
			return cancelled;
		}
		//	+------------------------------------------------------------------+
		//	|                               cancel                             |
		//	+------------------------------------------------------------------+
		public synchronized void cancel()
		{
			cancelled = true;
		}
	}
	//	+----------------------------------------------------------------------+
	//	|                              UpdateProgress                          |
	//	+----------------------------------------------------------------------+
	static class UpdateProgress implements Runnable
	{
		/**
		 * Carries one progress value to the event thread. The class is static because it needs
		 * only the bar.
		 */
		int value;
		JProgressBar bar;
		//	+------------------------------------------------------------------+
		//	|                                  UpdateProgress                  |
		//	+------------------------------------------------------------------+
		public UpdateProgress( JProgressBar bar, int value )
		{
			this.bar = bar;
			this.value = value;
		}
		//	+------------------------------------------------------------------+
		//	|                                    run                           |
		//	+------------------------------------------------------------------+
		public void run()
		{
			bar.setValue(value);
		}
	}
}
