/*
 * Launch step shared by the seeking-weapon targeting panels; only rows with a target take part.
 * executeAction first totals, for each firing ship, the energy needed to move each selected box
 * from its current status to the status chosen in the table. If any ship can't afford its total,
 * the whole launch is refused. Only then does the parent apply the state changes, after which each
 * selected weapon is launched from its ship.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public abstract class SeekingWeaponTargettingPanel extends TargettingPanel {
  public SeekingWeaponTargettingPanel(GameController controller) {
    super(controller);
  }
  protected String getButtonMessage() {
    return "Launch !!";
  }
  protected void executeAction() {
    List selections = targetTable.getTargetSelection();
    StringBuffer sb = new StringBuffer();
    Iterator iter = selections.iterator();    
    Map costsPerShip = new HashMap();
    System.out.println("targets = " + selections.size());
    while (iter.hasNext()) {
      MultiTargetSelection mts = (MultiTargetSelection) iter.next();
      FCMovingGamePiece gp = (FCMovingGamePiece)mts.getGamePiece();
      SystemBoxStatus oldState = null;
      // find old state
      SystemBoxStatus[] s = gp.getSystemBoxStatus();
      // The current status is matched on both label and kind; if none matches, null goes to the
      // cost calculation as the old state.
      for (int n=0; n < s.length; n++) {
        if (s[n].getLabel().equals(mts.getBox().getLabel()) && s[n].getKind() == mts.getBox().getKind()) {
          oldState = s[n];
          break;
        }
      }     
      // get cost
      double energyCost = 0.0;
      // Costs add up per ship, so two launches from one ship are checked against that ship's
      // energy together.
      if (costsPerShip.containsKey(mts.getGamePiece())) energyCost = ((Double) costsPerShip.get(mts.getGamePiece())).doubleValue();
      energyCost+=((FCMovingGamePiece)mts.getGamePiece()).costOfChangeSystemBoxState(oldState,mts.getStatus(),2);    
      costsPerShip.put(mts.getGamePiece(), new Double(energyCost));
    }
    // check costs
    for (Iterator iter2 = costsPerShip.keySet().iterator(); iter2.hasNext();) {
      FCMovingGamePiece gp = (FCMovingGamePiece) iter2.next(); 
      double energyCost = ((Double) costsPerShip.get(gp)).doubleValue();
      System.out.println("Launching " + gp.getLabel() + ": Cost = " + energyCost + " energy Left = " + gp.getTotalEnergyLeft());
      // Throwing stops executeAction before any state change or launch, so a failed check changes
      // nothing on any ship.
      if (energyCost > gp.getTotalEnergyLeft()) {
        JOptionPane.showMessageDialog(this, gp.getLabel() + " does not have energy to launch the weapons selected.");
        throw new IllegalArgumentException("Not Energy Energy to launch selected weapons from " + gp.getLabel());
      }     
    }          
    // change state of weapon
    super.executeAction();
    // launch weapons
    for (Iterator iter2 = selections.iterator(); iter2.hasNext();) {
      MultiTargetSelection t = (MultiTargetSelection) iter2.next();
      ((FCMovingGamePiece)t.getGamePiece()).launchExpendable(t);
    }
  }
}
