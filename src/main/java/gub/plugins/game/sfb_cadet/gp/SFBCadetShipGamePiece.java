/*
 * Cadet ship piece that trims the inherited popup menu, fills drone and plasma racks with default
 * ammunition, and fixes the speed of launched seeking weapons. setupDroneRackLoads calls
 * setupExpendables before reading any rack, and it writes each filled rack list back through its
 * setter. Launches go through the base ship, and every returned piece then has its speed
 * overwritten with the cadet board's impulse count.
 */
package gub.plugins.game.sfb_cadet.gp;

import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.ShipTargetSelection;
import gub.plugins.game.sfb_cadet.SFBCadetGameBoard;
import gub.plugins.game.sfb_cadet.SFBCadetPlugin;

import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;

import pd.pfranz.ui.MenuUtil;

public class SFBCadetShipGamePiece extends SFBShipGamePiece
{
    
    public SFBCadetShipGamePiece(String type, String orcs, String cargo)
    {
        super(type, orcs, cargo);
    }
    public SFBCadetShipGamePiece(GamePieceAttributes attribs)
    {
        super(attribs);
    }
    public SFBCadetShipGamePiece()
    {
        
    }
    
    protected GamePiecePopupMenu createPopupMenu()
    {
        GamePiecePopupMenu m;
        
        // drop the change speed plot item from the inherited menu
        m = super.createPopupMenu();
        // The item is found by action command; if the base menu has no such item, the menu comes
        // back unchanged.
        JMenuItem i = MenuUtil.findActionItem(m, ACTION_CHANGE_SPEED_PLOT);
        if (i != null)
        {
            m.remove(i);
        }
        return m;
    }



    public void setupDroneRackLoads()
    {
        setupExpendables();
        
        // add drones to drone racks
        Vector dr = getDroneRacks();
        if (dr != null)
        {
            for (int z=0; z < dr.size(); z++)
            {
                ExpendableBox box = (ExpendableBox) dr.elementAt(z);
                // Boxes of type 38 get 12 default anti-drones; every other drone rack gets 6 cadet
                // default drones.
                if (box.getBoxType() == 38)
                {
                    for (int z1 = 0; z1 < 12; z1++)
                    {
                        box.addExpendable(SFBPlugin.createDefaultAntiDrone());
                    }                                    
                }
                else
                {
                    for (int z1 = 0; z1 < 6; z1++)
                    {
                        box.addExpendable(SFBCadetPlugin.createDefaultDrone());
                    }                                
                }
                setDroneRacks(dr);
            }            
        }
        
        // add plasma to racks
        getPlasmaLaunchers();
        Vector pr = getPlasmaRacks();
        if (pr != null)
        {
            for (int z=0; z < pr.size(); z++)
            {
                ExpendableBox box = (ExpendableBox) pr.elementAt(z); 
                ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
                // Each plasma rack is filled to the container count from its box type's
                // definition, e.g. a definition allowing 2 containers gets 2 ammo.
                for (int z1 = 0; def != null && z1 < def.getMaxNumOfContainers(); z1++)
                {
                    box.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
                }
            }
            setPlasmaRacks(pr);        
        }
    }

    @Override
    public List<SFBSeekingWeaponGamePiece> launchExpendables(ShipTargetSelection[] targets, String type, int spd) 
    {
        // launched seeking weapons take the board's number of impulses as their speed
        List<SFBSeekingWeaponGamePiece> drones = super.launchExpendables(targets, type, spd);
        for (SFBSeekingWeaponGamePiece drone : drones)
        {
            // The spd argument reaches the base launch but is then replaced; the board must be an
            // SFBCadetGameBoard or the cast throws ClassCastException. With an 8-impulse board,
            // every launched piece gets speed 8.
            drone.setCurrentSpeed(((SFBCadetGameBoard)getGameBoard()).getNumberOfImpulses());
        }
        return drones;
    }    
    
    
    
    
}
