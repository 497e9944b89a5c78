/*
 * Game panel for the cadet variant. Setting the channel starts a one-second timer that requests
 * the room's user list, and SetupGameRunnable then picks the mode from the head count. A lone
 * player gets scenario selection, and a player who finds others present joins as an observer with
 * floating windows. EAFs are shown only when the board uses EAS, either as tabs or as dialog
 * windows, and both forms hold SFBCadetMultishipEafPanel in the shared eafs map.
 */
package gub.plugins.game.sfb_cadet;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GamePanel;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGamePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pd.pfranz.ui.tabwin.TabWindow;

public class SFBCadetGamePanel extends SFBGamePanel
{
  boolean roomSetup = false; 
  class SetupRoomTimer  implements ActionListener 
  {
    String name;

    public SetupRoomTimer(String name)
    {
      this.name = name;
    }
    /**
     * Asks for the user list on the first tick and then stops and clears the shared timer, so the
     * request runs once even though the timer repeats.
     */
    public void actionPerformed(ActionEvent evt)
    {
      requestUserList(new SetupGameRunnable());
      timer.stop();
      timer = null;
    }
  }
Timer timer;
  public SFBCadetGamePanel(ChatFrame chatFrame, Configuration config)
  {
    super(chatFrame, config);
  }

  public void initGameBoardController(GamePlugin plugin)
  {
    controller = new SFBCadetGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    controller.addPieceListener(this);
    controller.addBoardListener(this);
  }

  protected void postInit()
  {
    super.postInit();
  }

  public void setChannelName(String chan)
  {

      super.setChannelName(chan);
      if (roomSetup == false)
      {
	 System.out.println("Room Setup Timer Activated");
         // The timer repeats every second but is stopped by its own listener after the first
         // firing.
         timer = new Timer(1000, new SetupRoomTimer(chan));
         timer.setRepeats(true);
         timer.start();
      }
  }

  class SetupGameRunnable extends ChatPanel.UserListRunnable
  {
      public void run(List uList)
      {
	  // The count starts as the list size and gains one when the local user is not in the list,
	  // comparing canonicalized names; for example, one other user without the local user gives 2,
	  // which takes the observer branch.
	  int numUsers = uList.size();
	  String[] uArray = (String[]) uList.toArray(new String[0]);
	  if (uArray != null)
	  {
	      int userCount = uArray.length;
	      GUB gub = GUB.getGUB();
	      boolean found = false;
	      for (int i = 0; i < uArray.length; i++)
	      {
		  if (gub.canonicalizeUserName(uArray[i]).equals(gub.getUserName()))
		  {
		      found = true;
		      break;
		  }
	      }
	      // count the local user if the list does not contain it
	      if ( found == false)
	      {
		  userCount ++;
	      }
	      numUsers = Math.max(numUsers, userCount) ;
	  }
	  if (numUsers == 0 && !GUB.getGUB().isWorkOffline())
	  {
	      getGameBoard().setCurrentMode("Observer");
	  }
	  else if (numUsers <= 1)
	  {
	      // Single user: the scenario selection tab is added last, every earlier tab is disabled,
	      // and the new tab is selected. The board is not marked initialized, so the pieces list
	      // stays hidden for now.
	      JTabbedPane jtabbedPane = getTabsMain();
	      //show Scenario Selection
	      jtabbedPane.addTab(SFBCadetScenarioSelectionPanel.SELECT_SCENARIO_TITLE, new SFBCadetScenarioSelectionPanel((SFBCadetPlugin) getGamePlugin()));
              for (int i=0; i< jtabbedPane.getTabCount()-1; i++)
              {
                 jtabbedPane.setEnabledAt(i,false);
              }
	      jtabbedPane.setSelectedIndex(jtabbedPane.getTabCount()-1);
	      getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
             

          }
	  else
	  {
	      // Others are present, so this user joins as observer. The board is marked initialized so
	      // the pieces list can show, and the base floating windows are set up now.
	      getGameBoard().setCurrentMode("Observer");
	      ((SFBCadetGameBoard)getGameBoard()).markInitialized();
	      setupFloatingWindows();
	      if (!getGameBoard().isChatAreaShown())
		  removeMessagePanel();
	  }
      }
  }

  /**
   * Replaces the base setup so that at start only the message panel is added, on the event thread,
   * when the chat area is not shown. The base floating windows come later through
   * setupFloatingWindows.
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
    // Runs the base initFloatingWindows that the override above skips; the multi-user branch of
    // SetupGameRunnable calls it.
    super.initFloatingWindows();
  }



  public void showEaf(GamePieceAttributes gpa, boolean touch, boolean local)
  {
    // EAFs are shown only when the board's attributes say EAS is in use; otherwise the call does
    // nothing.
    if (((SFBCadetGameBoard)getGameBoard()).usesEas())
      super.showEaf(gpa, touch, local);
  }


  protected void showEafTab(GamePieceAttributes gpa,
					 boolean touch, boolean local)
    {
      // Tab form: the title is "My EAFs (name)" for the local user and "Opponent EAFs (name)"
      // otherwise. Each SFBCadetMultishipEafPanel sits in a MultiPieceJPanel attached to the main
      // tabs and is tracked in eafs.
      showPanel(gpa, touch, local, new PanelAction(null)
          {
            public String getTitle(String name)
            {
              if (name.equals(GUB.getGUB().getUserName()))
                {
                  return "My EAFs" + " (" + name + ")";
                }
              return "Opponent EAFs" + " (" + name + ")";
            }

            public JComponent createComponent(GamePlugin gp, boolean b)
            {
              return new SFBCadetMultishipEafPanel( (SFBCadetPlugin) gp, b);
            }

            public TabWindow createContainer(String name, JComponent tabs)
            {
               return new MultiPieceJPanel(
                  SFBCadetGamePanel.this.getTabsMain(), 
                  name, 
                  tabs);
            }

            public void setupHotKey(String name, JComponent comp)
            {

            }

            public HashMap getHash()
            {
              return eafs;
            }

          });

    }

  protected void showEafDialog(GamePieceAttributes gpa,
					 boolean touch, boolean local)
    {

      String name;
      // Dialog form: the window name is "MyEaf" for a local piece, otherwise "OppEaf" followed by
      // the board's opponent EAF number for the owner. Titles add the channel name, and the frame
      // uses eafImage as its icon.
      if (gpa.isLocal() )
        name = "MyEaf";
      else
      {
        name = "OppEaf" + ( (SFBGameBoard) getGameBoard()).getOpponentEafNumber(gpa.getOwner());
      }
      showPanel(gpa, touch, local, new PanelAction(name)
         {
           public String getTitle(String user)
           {
             if (user.equals(GUB.getGUB().getUserName()))
               return "My EAFs" + " (" + user + ")" + " - " +
                  getChannelName();
             else
               return "Opponent EAFs" + " (" + user + ")" + " - " +
                  getChannelName();
           }

           public JComponent createComponent(GamePlugin plugin,
                 boolean local)
           {
             return new SFBCadetMultishipEafPanel( (SFBCadetPlugin) plugin, local);
           }

           public TabWindow createContainer(String user, JComponent comp)
           {
             SFBGamePanel.MultiPiecePanelFrame window = new MultiPiecePanelFrame(
               user, comp, name);
             window.setIconImage(eafImage);
             return window;
           }

           public void setupHotKey(String user, JComponent comp)
           {}

           public HashMap getHash()
           {
             return eafs;
           }
         });

    }
}
