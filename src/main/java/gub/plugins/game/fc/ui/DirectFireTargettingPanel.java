/*
 * Lets the player pick direct-fire weapons and their targets, then checks that each firing piece
 * has enough energy before executing the shots and announcing them. Each row added to the table
 * gets a default fire mode. executeAction builds a text announcement and a per-piece energy total,
 * and stops if any total exceeds that piece's remaining energy. Otherwise it hands off to the base
 * class and then sends the announcement.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import pd.pfranz.util.HexMapUtil;

public class DirectFireTargettingPanel extends TargettingPanel
{
   public DirectFireTargettingPanel(GameController gc)
   { super(gc);
   }
   
   protected MultiTargetTable createTable()
   { return new MultiTargetTable(MultiTargetTableModel.DIRECT_FIRE_MODE);
   }
   
   protected String getButtonMessage()
   { return "Fire !!";
   }
   
   protected boolean validBox(GamePiece gp, SSD.Box box)
   { 
      if (!super.validBox(gp, box))
         return false;
      
      return SSD.isDirectFire(box.getKind());
   }
   
   protected void addTarget(GamePiece gp, SSD.Box box, GamePieceListInfo info)
   { 
      super.addTarget(gp, box, info);
      
      // set default fire mode
      String[] modes = targetTable.getModes(targetTable.getRowCount() - 1);
      // Default mode order: a mode named like the weapon kind, then "Standard" or "Fire", then the
      // first listed mode. If the weapon has no modes at all, only an error line is printed and no
      // mode is set.
      String kind = SSD.getKindName(box.getKind());
      boolean found = false;
      for (int i = 0; i < modes.length; i++)
      { 
         if (kind.equals(modes[i]))
         {
            targetTable.setMode(targetTable.getRowCount() - 1, kind);
            found = true;
            break;
         }
      }
      if (!found)
      { 
         for (int i = 0; i < modes.length; i++)
         { 
            if ("Standard".equals(modes[i]) || "Fire".equals(modes[i]))
            {
               targetTable.setMode(targetTable.getRowCount() - 1, modes[i]);
               found = true;
               break;
            }
         }
         if (!found)
         { 
            if (modes.length > 0)
               targetTable.setMode(targetTable.getRowCount() - 1, modes[0]);
            else
               System.err.println("DirectFireTargetting: Weapon " + kind + " (" + box.getKind() + ") has no firing modes");
         }
      }
   }
   
   protected void executeAction()
   { 
      List targets = targetTable.getTargetSelection();
      
      StringBuffer msg = new StringBuffer();
      Iterator itr = targets.iterator();
      // Maps each firing game piece to the summed energy cost of all its selected weapons, so
      // several weapons on one ship are checked against its energy together.
      Map requiredEnergy = new HashMap();
      while (itr.hasNext())
      { 
         MultiTargetSelection mts = (MultiTargetSelection) itr.next();
         FCMovingGamePiece gpaFiring = (FCMovingGamePiece) mts.getGamePiece();
         SystemBoxStatus status = null;
         SystemBoxStatus[] syss = gpaFiring.getSystemBoxStatus();
         // Finds the live status of the chosen weapon by matching both label and kind. If nothing
         // matches, status stays null and is passed as is to the cost call.
         for (int i = 0; i < syss.length; i++)
         { 
            if (syss[i].getLabel().equals(mts.getBox().getLabel()) &&
                syss[i].getKind() == mts.getBox().getKind())
            { 
               status = syss[i];
               break;
            }
         }
         double required = 0.0;
         if (requiredEnergy.containsKey(mts.getGamePiece()))
            required = ((Double) requiredEnergy.get(mts.getGamePiece())).doubleValue();
         
         msg.append(mts.getGamePiece().getLabel());
         msg.append(" fires ");
         msg.append(mts.getBox().getLabel());
         msg.append(" at ");
         msg.append(mts.getTarget().getGamePiece().getLabel());
         boolean showMode = true;
         msg.append(" using ");
         if (SSD.isPlasmaBox(mts.getBox().getKind()))
         { 
            msg.append("Bolt (");
            msg.append(WeaponStateDiagram.getFireMode(mts.getBox().getKind(), mts.getStatus()));
            msg.append(")");
         }
         else
         {
           msg.append(WeaponStateDiagram.getFireMode(mts.getBox().getKind(), mts.getStatus()));
         }
         if (showMode)
            msg.append(" mode");

         
         // Range is the hex distance between the firer's and the target's board locations,
         // computed by HexMapUtil.
         msg.append("(Range: " + HexMapUtil.range(mts.getGamePiece().getBoardLocation(), mts.getTarget().getGamePiece().getBoardLocation()) + ")\n");
         // Adds the cost of moving this weapon from its current status to the selected one.
         // Example: two weapons costing 1.0 and 2.0 on the same ship leave a stored total of 3.0.
         required += gpaFiring.costOfChangeSystemBoxState(status, mts.getStatus(), 2);
         requiredEnergy.put(mts.getGamePiece(), new Double(required));
      }
      
      Iterator itr2 = requiredEnergy.keySet().iterator();
      while (itr2.hasNext())
      { 
         FCMovingGamePiece gpa = (FCMovingGamePiece) itr2.next();
         double req = ((Double) requiredEnergy.get(gpa)).doubleValue();
         System.out.println("Firing " + gpa.getLabel() + ": Cost = " + req + " energy Left = " + gpa.getTotalEnergyLeft());
         // This check runs for every piece before any shot is executed, so one short piece stops
         // the whole volley. The dialog is shown, and the exception leaves super.executeAction and
         // the announcement unreached.
         if (req > gpa.getTotalEnergyLeft())
         { 
            JOptionPane.showMessageDialog(this, gpa.getLabel() + " does not have energy to fire the weapons selected.");
            throw new IllegalArgumentException("Not Energy Energy to fire selected weapons from " + gpa.getLabel());
         }
      }
      
      super.executeAction();
      
      // The announcement is sent only after the base action returns normally.
      gc.getGamePlugin().sendMessage(msg.toString(), "Fire Announcements", true);
   }

}
