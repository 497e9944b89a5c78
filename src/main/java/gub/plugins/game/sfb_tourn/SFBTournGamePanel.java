/*
 * Game panel for the tournament variant. Once the channel is set, a one-shot timer adds the ship
 * selection tab, disables the other tabs and selects it. The base floating windows wait until the
 * selection panel calls setupFloatingWindows (ship chosen, game loaded or restored).
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatFrame;
import gub.GUB;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGamePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SFBTournGamePanel extends SFBGamePanel
{
  boolean selectionShown = false;
  Timer timer;

  public SFBTournGamePanel(ChatFrame chatFrame, Configuration config)
  {
    super(chatFrame, config);
  }

  public void initGameBoardController(GamePlugin plugin)
  {
    controller = new SFBTournGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    controller.addPieceListener(this);
    controller.addBoardListener(this);
  }

  public void setChannelName(String chan)
  {
    super.setChannelName(chan);
    if (!selectionShown)
    {
      selectionShown = true;
      timer = new Timer(1000, new ActionListener()
        {
          public void actionPerformed(ActionEvent evt)
          {
            showShipSelection();
          }
        });
      timer.setRepeats(false);
      timer.start();
    }
  }

  /**
   * Adds the ship selection tab last, disables every earlier tab and selects the new one.
   */
  protected void showShipSelection()
  {
    JTabbedPane jtabbedPane = getTabsMain();
    jtabbedPane.addTab(SFBTournShipSelectionPanel.SELECT_SHIP_TITLE,
        new SFBTournShipSelectionPanel((SFBTournPlugin) getGamePlugin()));
    for (int i = 0; i < jtabbedPane.getTabCount() - 1; i++)
    {
      jtabbedPane.setEnabledAt(i, false);
    }
    jtabbedPane.setSelectedIndex(jtabbedPane.getTabCount() - 1);
    getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
  }

  /**
   * Only the message panel is added at start, when the chat area is not shown; the base floating
   * windows come later through setupFloatingWindows.
   */
  protected void initFloatingWindows()
  {
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (!getGameBoard().isChatAreaShown())
            addMessagePanel();
        }
      });
  }

  public void setupFloatingWindows()
  {
    super.initFloatingWindows();
  }
}
