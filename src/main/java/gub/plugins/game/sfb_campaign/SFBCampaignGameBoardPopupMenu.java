/*
 * Right-click menu and toolbar for the campaign board, built from a menu XML file, that dispatches
 * campaign commands by action string and passes all others to GameBoardPopupMenu. Four owner-only
 * items are disabled in show each time the menu opens, and those plus the visibility calculation
 * are refused in actionPerformed for anyone but the game owner. Anyone may claim an unassigned
 * board, but only the current owner can hand it on. Rule changes confirmed in DlgRules are written
 * straight into the board's attributes.
 */
package gub.plugins.game.sfb_campaign;

import gub.GUB;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.MasterShipChartFrame;
import gub.plugins.game.sfb_campaign.ui.ApplyVisibilityRulesDlg;
import gub.plugins.game.sfb_campaign.ui.DlgModifiers;
import gub.plugins.game.sfb_campaign.ui.DlgRules;
import gub.plugins.game.sfb_campaign.ui.DlgVisibility;
import gub.plugins.game.sfb_campaign.ui.EnterMovesDlg;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import pd.pfranz.ui.MenuUtil;

public class SFBCampaignGameBoardPopupMenu extends GameBoardPopupMenu
{
	public static final String ACTION_CONFLICT_REPORT = "ACTION_CONFLICT_REPORT";
	public static final String ACTION_GAME_MASTER = "ACTION_GAME_MASTER";
	public static final String ACTION_CHANGE_GAME_MASTER = "ACTION_CHANGE_GAME_MASTER";
	public static final String ACTION_RULES = "ACTION_RULES";
	public static final String ACTION_CALC_VISIBILITY = "ACTION_CALC_VISIBILITY";
	public static final String ACTION_ENTER_MOVES = "ACTION_ENTER_MOVES";
	public static final String ACTION_MODIFIERS = "ACTION_MODIFIERS";
	public static final String ACTION_VISIBILITY = "ACTION_VISIBILITY";
	public static final String ACTION_SHOW_MSC = "ACTION_SHOW_MSC";
	/**
	 * Created on first request and reused, so one chart window exists per menu.
	 */
	MasterShipChartFrame mscChart;

	public SFBCampaignGameBoardPopupMenu(GameBoard board)
	{
		super(board);
	}
	
	@Override
	public String getMenuFilename()
	{
		return "data/sfb_campaign/menu/campaign_board_popup.xml";
	}

	protected Vector getToolbarItems()
	{
		Vector toolbarItems = super.getToolbarItems();
		addToolbarItemSeparator(toolbarItems);
		try
		{
			// If the image cannot be loaded, the error is logged and the toolbar is returned
			// without the Feedback button.
			addToolbarNonMenuItem(toolbarItems, "ACTION_FEEDBACK", "Send Feedback", Util.loadImage("toolbar/Feedback.jpg", true));
		}
		catch (FileNotFoundException ex)
		{
			Logger.getLogger(SFBCampaignGameBoardPopupMenu.class.getName()).log(Level.SEVERE, null, ex);
		}
		return toolbarItems;
	}

	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getActionCommand().equals(ACTION_CONFLICT_REPORT))
		{
			ConflictReportFrame crf = new ConflictReportFrame("Conflict Report",board.getGameController());
			board.getGamePanel().addFloatingWindow(crf);
		}
		else if (ae.getActionCommand().equals(ACTION_GAME_MASTER))
		{
			// A board counts as unassigned when its owner is null or "nobody".
			if (board.getGameOwner() != null && !"nobody".equals(board.getGameOwner()))
			{
				JOptionPane.showMessageDialog(board, "Sorry Game Master is already assigned to " + board.getGameOwner(), "Error Assigning Game Master", JOptionPane.WARNING_MESSAGE);
				return;
			}
			board.setGameOwner(GUB.getGUB().getUserName());
		}
		else if (ae.getActionCommand().equals(ACTION_CHANGE_GAME_MASTER))
		{
			if (!board.isGameOwner())
			{
				JOptionPane.showMessageDialog(board, "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.", "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}
                        String gameOwner = JOptionPane.showInputDialog(board, "Enter New Game Master:", "Change Game Master", JOptionPane.QUESTION_MESSAGE);
                        // Cancelling the input dialog returns null and leaves the owner unchanged;
                        // any other text is used as entered.
                        if(gameOwner==null)
                            return;
                        board.setGameOwner(gameOwner);
		}		
		else if (ae.getActionCommand().equals(ACTION_ENTER_MOVES))
		{
                    SFBCampaignGameBoard campaignBoard = (SFBCampaignGameBoard) board;
                    // The dialog gets the local player's pieces and the pulses per turn from the
                    // rules.
                    new EnterMovesDlg(board.getFrame(), board.getGameController().getMyGamePieces(true),
                        campaignBoard.getPulsesPerTurn());
		}
		else if (ae.getActionCommand().equals(ACTION_MODIFIERS))
		{
			if (!board.isGameOwner())
			{
				JOptionPane.showMessageDialog(board, "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.", "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}
                        new DlgModifiers(board.getFrame(), board.getGameController());
		}
		else if (ae.getActionCommand().equals(ACTION_VISIBILITY))
		{
			if (!board.isGameOwner())
			{
				JOptionPane.showMessageDialog(board, "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.", "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}
                        new DlgVisibility(board.getFrame(), board.getGameController());
		}
		else if (ae.getActionCommand().equals(ACTION_CALC_VISIBILITY))
		{
			// This action is not disabled in show, so the owner check here is its only guard.
			if (!board.isGameOwner())
			{
				JOptionPane.showMessageDialog(board, "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.", "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}
                        new ApplyVisibilityRulesDlg(board.getFrame(), board.getGameController());
		}
		else if (ae.getActionCommand().equals(ACTION_SHOW_MSC))
		{
			// Reuses the single chart window, bringing it to the front if it is already open.
			if(mscChart==null)
			{
				mscChart = new MasterShipChartFrame();
				board.getGamePanel().addFloatingWindow(mscChart);
			}
			mscChart.show();
			mscChart.toFront();
		}
		else if (ae.getActionCommand().equals(ACTION_RULES))
		{
			if (!board.isGameOwner())
			{
				JOptionPane.showMessageDialog(board, "Sorry, you are not the Gane Master. Only the Game Master can assign the rules.", "Error Assigning the Rules", JOptionPane.WARNING_MESSAGE);
				return;
			}
			SFBCampaignGameBoard campaignBoard = (SFBCampaignGameBoard) board;
			// The dialog is seeded with the current rule values; cancelling leaves every rule
			// untouched.
			DlgRules dlg = new DlgRules(board.getFrame(), campaignBoard.getPulsesPerTurn(), campaignBoard.getMovesPerPulse(), campaignBoard.getNumOfRanges(), campaignBoard.getActions(), campaignBoard.getTerrainModOption());
			if(dlg.wasCancelled())
				return;
			
			// The dialog's distance per pulse is stored as moves per pulse.
			campaignBoard.setMovesPerPulse(dlg.getDistancePerPulse());
			campaignBoard.setPulsesPerTurn(dlg.getPulsesPerTurn());
			campaignBoard.setNumOfRanges(dlg.getNumberOfRanges());
			campaignBoard.setActions(dlg.getRangeActions());
			campaignBoard.setTerrainModOption(dlg.getTerrainModifierOption());
		}
		else
		{
			// Unrecognized commands fall through to the base menu.
			super.actionPerformed(ae);
		}
	}

	public void show(Component invoker, int x, int y)
	{
		// Enabled state is recomputed on every opening, so a change of game owner takes effect the
		// next time the menu is shown.
		MenuUtil.findActionItem(this, ACTION_MODIFIERS).setEnabled(board.isGameOwner());
		MenuUtil.findActionItem(this, ACTION_VISIBILITY).setEnabled(board.isGameOwner());
		MenuUtil.findActionItem(this, ACTION_RULES).setEnabled(board.isGameOwner());
		MenuUtil.findActionItem(this, ACTION_CHANGE_GAME_MASTER).setEnabled(board.isGameOwner());
		super.show(invoker, x, y);
	}
}
