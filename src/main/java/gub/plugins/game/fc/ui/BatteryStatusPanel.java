/*
 * Shows a ship piece's battery as a progress bar. The maximum is the available battery and the
 * value is the battery left, and listening for piece events keeps both current. Full updates and
 * piece changes reload both numbers, while a single-attribute update touches only the value or
 * maximum it names.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class BatteryStatusPanel extends ProgressPanel implements PieceListener
{
   FCShipGamePiece gp;
   
   public BatteryStatusPanel(FCShipGamePiece gp)
   { 
      super("Battery :", 'B');
      gp.addPieceListener(this);
      
      this.gp = gp;
      
      init();
   }
   
   protected void init()
   { 
      // Available battery is cast to int, so a fractional capacity such as 4.5 gives a maximum of
      // 4.
      setMaximum((int) gp.getBatteryAvailable());
      setValue(gp.getBatteryLeft());
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   }
   
   public void pieceEvent(PieceEvent evt)
   { 
      if (PieceEvent.PIECE_UPDATE.equals(evt.getType()))
      { 
         if ("hidden".equals(evt.getAttribute()))
         { 
            String prevHidden = (String) evt.getOldValue();
            String currentHidden = (String) evt.getNewValue();
            // Both hidden values must be present before the substring checks below, which would
            // otherwise dereference null.
            if (evt.getOldValue() == null || evt.getNewValue() == null)
               return;
            
            // A name disappearing from the hidden string means that value just became visible, so
            // the bar is reloaded from the piece.
            if (prevHidden.indexOf("btty_available") >= 0 && currentHidden.indexOf("btty_available") < 0)
            { 
               setMaximum((int) gp.getBatteryAvailable());
               setValue(gp.getBatteryLeft());
            }
            if (prevHidden.indexOf("btty_left") >= 0 && currentHidden.indexOf("btty_left") < 0)
            { 
               setMaximum((int) gp.getBatteryAvailable());
               setValue(gp.getBatteryLeft());
            }
         }
         else if ("btty_available".equals(evt.getAttribute()))
         { 
            Double total = (Double) evt.getNewValue();
            setMaximum((int) gp.getBatteryAvailable());
         }
         else if ("btty_left".equals(evt.getAttribute()))
         { 
            // A btty_left update takes the new value straight from the event, which must be a
            // Double.
            setValue(((Double) evt.getNewValue()).doubleValue());
         }
      }
      else if (PieceEvent.PIECE_UPDATE_ALL.equals(evt.getType()) ||
               PieceEvent.PIECE_CHANGE.equals(evt.getType()))
      { 
         setMaximum((int) gp.getBatteryAvailable());
         setValue(gp.getBatteryLeft());
      }
   }
}
