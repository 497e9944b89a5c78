/*
 * Applies tournament starting loads to a ship in one static pass. setupDroneRackLoads first resets
 * the ship's expendables, then loads each drone rack by box type and race, and gives Klingon and
 * Kzinti ships a six-drone scatter pack on their first shuttle. It then zeroes size-20 plasma
 * launchers beyond the allowed count and fills every plasma rack to capacity, writing each vector
 * back through its setter.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_tourn.SFBTournPlugin;

import java.util.Vector;

/**
 * Class that handles all the specific setup and rules for Tournament Mode
 */

public class TournamentShipSetup
{

    /**
     * Private, so the class is used only through its static method.
     */
    private TournamentShipSetup()
    {
    }
    
    /**
     * Each section is skipped when the ship returns a null vector for it, and the scatter pack
     * step sits inside the drone rack section, so it runs only when getDroneRacks is non-null.
     */
    public static void setupDroneRackLoads(SFBShipGamePiece aShip)
    {
        //because we might have loaded the ship before, we must clear out all the existing loads
        aShip.setupExpendables();
        
        //setup drone racks
        Vector droneRacks = aShip.getDroneRacks();
        ExpendableBox pExpendableBox;
        ExpendableBoxDef def;
        int boxtype = 0;
        int numLoads;
        int numContainers;
        if (droneRacks != null)
        {
            for (int i = 0; i < droneRacks.size(); i++)
            {
                pExpendableBox = (ExpendableBox)droneRacks.elementAt(i);
                def = ExpendableBoxDef.getDefinition(pExpendableBox.getBoxType());
                // Capacity falls back to 20 when getDefinition returns null, so the Math.min caps
                // below then give their fixed counts of 12, 6 or 5.
                numContainers = 20; //used when the box has no definition
                if (def != null)
                {
                    numContainers = def.getMaxNumOfContainers();
                }

                boxtype = pExpendableBox.getBoxType();

                // Klingon ships get a fixed ten anti-drones plus two dogfight drones, not capped
                // by numContainers; other races get anti-drones up to capacity, at most 12.
                if (boxtype == 38)//drone rack
                {
                    if ("Klingon".equals(aShip.getRace()))
                    {
                        for (int k = 0; k < 10; k++)
                        {
                            pExpendableBox.addExpendable(SFBPlugin.createDefaultAntiDrone());
                        }
                        for (int j = 0; j < 2; j++) //add two dogfight drones
                        {
                            pExpendableBox.addExpendable(SFBTournPlugin.createDefaultDogfightDrone()); 
                        }
                    }
                    else
                    {
                        // For example, a rack defined with 8 containers gets min(8, 12) = 8
                        // anti-drones, while one with no definition gets min(20, 12) = 12.
                        numLoads = Math.min(numContainers, 12);
                        for (int k = 0; k < numLoads; k++)
                        {
                            pExpendableBox.addExpendable(SFBPlugin.createDefaultAntiDrone());
                        }
                    }
                }
                else if (boxtype == 185) //death bolt rack
                {
                    numLoads = Math.min(numContainers, 6);
                    for (int k = 0; k < numLoads; k++)
                    {
                        pExpendableBox.addExpendable(SFBTournPlugin.createDefaultDeathBolt());
                    }
                }
                else if (SSD.isMassDriverBox(boxtype))
                {
                    // Mass driver boxes use the same cap as death bolts, six loads at most; TEM
                    // boxes below cap at five.
                    numLoads = Math.min(numContainers, 6);
                    for (int k = 0; k < numLoads; k++)
                    {
                        pExpendableBox.addExpendable(SFBTournPlugin.createDefaultMassDriver());
                    }
                }
                else if (SSD.isTEMBox(boxtype))
                {
                    numLoads = Math.min(numContainers, 5);
                    for (int k = 0; k < numLoads; k++)
                    {
                        pExpendableBox.addExpendable(SFBTournPlugin.createDefaultTEM());
                    }
                }
                else if (SSD.isTachyonMissleBox(boxtype))
                {
                    //no load needed.
                }
                else if ("Federation".equals(aShip.getRace()) || "Fed".equals(aShip.getRace()))
                {
                    // Any Federation box not matched above, under either race name, gets two
                    // drones and four anti-drones, six items whatever its capacity.
                    for (int j = 0; j < 2; j++) //add two standard drones
                    {
                        pExpendableBox.addExpendable(SFBTournPlugin.createDefaultDrone()); 
                    }
                    for (int j = 0; j < 4; j++) //add four anti-drones
                    {
                        pExpendableBox.addExpendable(SFBTournPlugin.createDefaultAntiDrone()); 
                    }
                   
                }
                //all other races
                else 
                {
                    //These are drone racks. Add standard drones
                    numLoads = Math.min(numContainers, 6);
                    // Remaining box types on other races get standard drones up to capacity, at
                    // most six.
                    for (int j = 0; j < numLoads; j++)
                    {
                        pExpendableBox.addExpendable(SFBTournPlugin.createDefaultDrone());
                    }
                }
                aShip.setDroneRacks(droneRacks);
            }
            
           //Klingons and Kzintis get a scatter pack on their first shuttle
           if ("Klingon".equals(aShip.getRace()) || "Kzinti".equals(aShip.getRace()))
           {
                // Uses the first shuttle box assignment, so the ship needs at least one; the
                // mission is set to Scatter Pack and a fresh six-drone vector replaces the load
                // through setLoad.
                ShuttleBoxAssignment sba = (ShuttleBoxAssignment)aShip.getShuttleBoxAssignments().elementAt(0);
                Vector load = new Vector();
                sba.setMission("Scatter Pack");
                for (int j = 0; j < 6; j++) 
                {
                    load.addElement(SFBTournPlugin.createDefaultDrone());
                }
                sba.setLoad(load);
           }
        }

        //setup plasma launchers
        Vector plasmaLaunchers = aShip.getPlasmaLaunchers();
        if (plasmaLaunchers != null)
        {
            PlasmaLauncher pPL;
            // Counts only size-20 launchers, in list order, so the limit below applies to the
            // first two such launchers found.
            int plasmacount = 0;
            String race = aShip.getRace();
            // TKE is matched on the counter prefix, while Orion and Wyn are matched on race.
            String prefix = aShip.getRelatedCounterPrefix();
            //Plasma-F launchers are emptied, except for the first two on Orions, TKE's or Wyn's.

            for (int i = 0; i < plasmaLaunchers.size(); i++)
            {
                pPL = (PlasmaLauncher)plasmaLaunchers.elementAt(i);
                if (pPL.getLauncherSize() == 20)
                {
                    plasmacount++;
                    //orions, wyn's and tkes cannot have more that two plasma-F
                    if ("Orion".equals(race) || "Wyn".equals(race) || "TKE".equals(prefix))
                    {
                        // For example, an Orion ship with three size-20 launchers keeps the first
                        // two as they are and sets the third to zero points left.
                        if (plasmacount > 2)
                        {
                            pPL.setNumPptsLeft(0);
                        }
                    }
                    else
                    {
                        // Every other race has all its size-20 launchers set to zero points;
                        // launchers of other sizes are never changed.
                        pPL.setNumPptsLeft(0);
                    }
                }
            }
            aShip.setPlasmaLaunchers(plasmaLaunchers);
        }

        //set up plasma racks. Fill every plasma rack to its capacity
        Vector plasmaRacks = aShip.getPlasmaRacks();
        if (plasmaRacks != null)
        {
            for (int i = 0; i < plasmaRacks.size(); i++)
            {
                pExpendableBox = (ExpendableBox)plasmaRacks.elementAt(i);
                def = ExpendableBoxDef.getDefinition(pExpendableBox.getBoxType());

                // Adds one plasma rack ammo item per container up to the definition's maximum, so
                // a definition with 4 containers gets 4 items.
                for (int k = 0; def != null && k < def.getMaxNumOfContainers(); k++)
                {
                    pExpendableBox.addExpendable(SFBPlugin.createDefaultPlasmaRackAmmo());
                }
            }
            aShip.setPlasmaRacks(plasmaRacks);
        }
    }
}
