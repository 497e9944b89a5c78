/*
 * Splits the window into a units panel on the left and an actions panel on the right, and keeps
 * both in step with the game controller. It registers itself with the controller for board and
 * piece events. It turns those events into add, remove, rename and update calls on the units
 * panel. The piece-list methods from MultiPiecePanel go to the units panel, and the turn, impulse,
 * phase and speed setters go to the actions panel. Each piece event is looked up by ID in the
 * controller, and the event is dropped if the piece is no longer there.
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.ui.ActionTabsPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Main Panel
 */

public class FCMainPanel extends JPanel implements MultiPiecePanel, BoardListener, PieceListener
{
  GameController gameController;

  JSplitPane splitter;
  UnitsTabPanel units;
  ActionTabsPanel actions;

  public FCMainPanel(GameController gc)
  {
    init(gc);
  }
  protected void init(GameController controller)
  {
    // Both child panels must exist before the listeners are registered, because any event that
    // arrives passes straight through to them.
    units = new UnitsTabPanel(controller);
    actions = new ActionTabsPanel(controller);

    this.gameController = controller;
    controller.addBoardListener(this);
    controller.addPieceListener(this);

    splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, units, actions);

    setLayout(new BorderLayout());
    this.add(splitter, BorderLayout.CENTER);

    splitter.setOneTouchExpandable(true);

    // Runs later on the event thread, once the split pane has been laid out. A proportional
    // divider location of 0.5 can only be worked out from a real size.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        splitter.setDividerLocation(.5);
      }
    });
  }
  public UnitsTabPanel getUnitsPanel()
  {
    return units;
  }
  public ActionTabsPanel getActionPanel()
  {
    return actions;
  }
  public void loadPieces(GameController controller)
  {
    units.loadPieces(controller);
  }
  public int getNumOfPieces()
  {
    return units.getNumOfPieces();
  }
  public void addPiece(GamePieceAttributes pca)
  {
    units.addPiece(pca);
  }
  public void selectPiece(GamePieceAttributes pca)
  {
    units.selectPiece(pca);
  }
  public void renamePiece(String oldName, String newName)
  {
    units.renamePiece(oldName, newName);
  }
  public boolean updatePiece(GamePieceAttributes pca)
  {
    return units.updatePiece(pca);
  }
  public void removePiece(GamePieceAttributes pca)
  {
    units.removePiece(pca);
  }
  public void setCurrentSpeeds(List speeds)
  {
    actions.setCurrentSpeeds(speeds);
  }
  public void setCurrentPhase(int phase)
  {
    actions.setCurrentPhase(phase);
  }
  public void setCurrentImpulse(int pulse)
  {
    actions.setCurrentImpulse(pulse);
  }
  public void setCurrentTurn(int turn)
  {
    actions.setCurrentTurn(turn);
  }
  public void boardEvent(BoardEvent be)
  {
    // For additions the piece is read again from the controller by ID rather than taking the
    // event's attributes directly, and it is ignored if the controller no longer holds it.
    if ("MsgBoardPcAdded".equals(be.getType()))
    {
      GamePieceAttributes gpca = (GamePieceAttributes)be.getObject();

      GamePiece gp = getGameController().getGamePiece(gpca.getID());
      
      if( gp == null )
        return;

      addPiece( gp.getAttributeObject());
    }
    else if ("MsgBoardPcReAdded".equals(be.getType()))
    {
      // Re-additions are handled only when they come from elsewhere, not from a local change.
      if(!be.isLocal())
      {
        GamePieceAttributes gpca = (GamePieceAttributes)be.getObject();

        GamePiece gp = getGameController().getGamePiece(gpca.getID());
      
        if( gp == null )
          return;

        addPiece( gp.getAttributeObject());
      }
    }
    else if ("MsgBoardPcRemoved".equals(be.getType()))
    {
      removePiece((GamePieceAttributes)be.getObject());
    }
    else if( "MsgBoardLoaded".equals(be.getType()) )
    {
      // A full reload of the piece list happens only when the board was loaded locally.
      if( be.isLocal() )
        loadPieces(getGameController());
    }
  }
  public void pieceEvent(PieceEvent e)
  {
    if (PieceEvent.PIECE_UPDATE_ALL.equals(e.getType()))
    {
      // From the gameController, get the piece
      GamePiece gp = getGameController().getGamePiece(e.getId());
      if( gp == null )
        return;

      GamePieceAttributes pca = gp.getAttributeObject();

      {
        // The piece is removed and then added again, so the units panel rebuilds its entry from
        // the current attributes.
        removePiece(pca);
        addPiece(pca);
      }
    }

    else if (PieceEvent.PIECE_UPDATE.equals(e.getType()) || PieceEvent.PIECE_CHANGE.equals(e.getType()))
    {
      // From the gameController, get the piece
      GamePiece gp = getGameController().getGamePiece(e.getId());
      
      if( gp == null )
        return;

      GamePieceAttributes pca = null;

      // When the owner changes, the piece is removed and added again rather than updated in place,
      // so it appears again wherever its new owner puts it.
      if( "owner".equals(e.getAttribute()) )
      {
        pca = gp.getAttributeObject();
        removePiece(pca);
        addPiece(pca);
      }
      else if ("Label".equals(e.getAttribute()))
      {
	      pca = gp.getAttributeObject();
	      // A rename is looked up by the event's old and new label values, not by the piece's
	      // attributes.
	      renamePiece((String)e.getOldValue(),(String)e.getNewValue());
      }
      else if ("SSD".equals(e.getAttribute()))
      {
         pca = gp.getAttributeObject();
	      // Changes to the SSD only update the existing entry; the boolean result is not used.
	      updatePiece(pca);
      }
    }
  }
  private GameController getGameController()
  {
    return gameController;
  }
}
