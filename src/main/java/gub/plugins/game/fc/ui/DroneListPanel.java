/*
 * Seeking-weapons list limited to seeking-weapon pieces whose type is exactly "Drone", shown under
 * a drone image.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;

import javax.swing.ImageIcon;

public class DroneListPanel extends SeekingWeaponsPanel
{
   public DroneListPanel(GameController gc)
   { super(gc);
   }

   protected boolean matchesListFilter(GamePiece gp)
   { 
      if (!(gp instanceof FCSeekingWeaponGamePiece))
         return false;
      
      if ("Drone".equals( ((FCSeekingWeaponGamePiece)gp).getSeekingWeaponType()))
         return true;
      return false;
   }
   
   protected ImageIcon getTopImage()
   { 
      try
      { return Util.loadImage("data/fc/drone.gif", true);
      }
      catch (Throwable t)
      { t.printStackTrace();
        return null;
      }
   }

}
