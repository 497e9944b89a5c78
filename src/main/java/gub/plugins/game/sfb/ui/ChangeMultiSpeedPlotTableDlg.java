/*
 * Speed plot dialog for changing the plots of several ships, building its plot panel and table
 * model from the Change variants. Selecting one row loads that ship's original and current plots,
 * impulse flags, movement cost and turn mode into the plot panel and turn mode table. Selecting
 * several rows clears the plot and shows a turn mode only when all selected ships share it.
 */
package gub.plugins.game.sfb.ui;

import gub.board.GameBoard;
import gub.plugins.game.sfb.ChangeSpeedPlotPanel;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SpeedPlotPanel;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

public class ChangeMultiSpeedPlotTableDlg extends MultiSpeedPlotTableDlg
{
  /**
   * Same as the full constructor, with readonly false.
   */
  public ChangeMultiSpeedPlotTableDlg( Frame parent, String title, boolean modal, GameBoard board, Vector ships, NotifyChange notify, int speed, String turnMode )
    {
      this( parent, title, modal, false, board, ships, notify, speed, turnMode );
    }

  
  public ChangeMultiSpeedPlotTableDlg( Frame parent, String title, boolean modal, boolean readonly, GameBoard board, Vector ships, NotifyChange notify, int speed, String turnMode )
    {
      super( parent, title, modal, readonly, board, ships, notify, speed, turnMode );
    }

  
  protected SpeedPlotPanel createSpeedPlotPanel( int speed )
    { return new ChangeSpeedPlotPanel( "", (readonly?33:speed), 1d, false ); }

  
  protected TableModel createTableModel( List ships )
    { return new ChangeMultiSpeedPlotTableModel( ships ); }

  
  /**
   * Updates the plot panel and the turn mode display for the selected ship rows.
   * With several rows selected only the common turn mode is shown.
   */
  
  public void valueChanged( ListSelectionEvent ev )
    {
      MultiSpeedPlotTableModel ships = (MultiSpeedPlotTableModel)shipTable.getModel();
      ChangeSpeedPlotPanel plot = (ChangeSpeedPlotPanel)plotPanel;
      TurnModeTableModel turnMode = (TurnModeTableModel)turnModeTable.getModel();
      int[] rows;
      
      rows = shipTable.getSelectedRows();
      
      // An empty selection leaves the panel showing whatever it last showed.
      if ( ( rows == null ) || ( rows.length == 0 ) )
        return;
      
      if ( rows.length > 1 )
      {
        // With several rows selected, no single ship's plot or cost is shown: the cost is set to
        // -1 and the initial plot is cleared.
        plot.setMovementCost( -1 );
        plot.setInitialSpeedPlot( "" );
        // get the common turn mode
        String turnModeName = ((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)ships.getShips().get( rows[0] )).getPiece()).getTurnMode();
        // Any ship whose turn mode differs clears the name; for modes A, A, B the result is "" and
        // the turn mode table is emptied.
        for ( int s = 1; s < rows.length; s++ )
        {
          if ( !((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)ships.getShips().get( rows[s] )).getPiece()).getTurnMode().equals( turnModeName ) )
            turnModeName = "";
        }
        turnModeLabel.setText( "Turn Mode: " + turnModeName );
        if ( turnModeName.length() > 0 )
          turnMode.setTurnMode( SFBPlugin.getTurnModeChart().getMode( turnModeName ) );
        else
          turnMode.setTurnMode( null );
        return;
      }
      
      try
      {
        // The flag is true only while the plot panel is being filled, and finally clears it even
        // if a setter throws.
        processingValueChange = true;
        plot.setInitialSpeedPlot( ships.getOriginalSpeedPlot( rows[0] ) );
        plot.setInitialUseImpulse( ships.isOriginalUsingImpulse( rows[0] ) );
        plot.setSpeedPlot( ships.getSpeedPlot( rows[0] ) );
        plot.setUseImpulseForMovement( ships.isUsingImpulse( rows[0] ) );
        plot.setMovementCost( ships.getMovementCost( rows[0] ) );
        // The turn mode is read from the ship's game piece, not from the table model.
        String turnModeName = ((SFBMovingGamePiece)((MultiSpeedPlotTableModel.Ship)ships.getShips().get( rows[0] )).getPiece()).getTurnMode();
        turnModeLabel.setText( "Turn Mode: " + turnModeName );
        turnMode.setTurnMode( SFBPlugin.getTurnModeChart().getMode( turnModeName ) );
      }
      finally
      {
        processingValueChange = false;
      }
    }
}
